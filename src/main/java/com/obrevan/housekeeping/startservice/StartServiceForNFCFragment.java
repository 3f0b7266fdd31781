/*
 * Fragment that shows an NFC prompt made of a text and an image. newInstance stores a string and
 * three ints in the argument Bundle. fillData reads them back into fields under the same keys.
 * setText changes the prompt text once the view is bound.
 */
package com.obrevan.housekeeping.startservice;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrevan.housekeeping.startservice.bean.MemberInforBean;
import com.lanrefen.healson.base.BaseFrg;
import com.lanrefen.healson.load.EmptyRequest;
import com.lanrefen.healson.load.Loader;
import com.talbeza.housekeeping.R;

public class StartServiceForNFCFragment extends BaseFrg {

    private TextView prompt;
    private ImageView imgNfc;

    private int uid;
    private int pvsId;
    private String jumpFrom;
    private Loader<EmptyRequest> submitLoader;
    private Loader<MemberInforBean> orgLoader;
    private int swrId;
    private PopupWindow popupWindow = null;

    private Context mContext;

    private long iTen;
    private long exitTime = 0;

    /**
     * The Bundle keys here must match the ones fillData reads. For example, newInstance("a", 4, 2,
     * 9) makes fillData set swrId 4, pvsId 2 and uid 9.
     */
    public static StartServiceForNFCFragment newInstance(String jumpFrom, int swrId, int pvsId, int uid) {
        StartServiceForNFCFragment ssnfrag = new StartServiceForNFCFragment();
        Bundle bundle = new Bundle();
        bundle.putString("JUMP_FROM_STRING", jumpFrom);
        bundle.putInt("swrId", swrId);
        bundle.putInt("pvsId", pvsId);
        bundle.putInt("uid", uid);
        ssnfrag.setArguments(bundle);
        return ssnfrag;
    }

    @Override
    public void onAttach(Activity mContext) {
        super.onAttach(mContext);
        // Keeps the host activity as a context for later use.
        this.mContext = mContext;
    }

    @Override
    public void initView(View view) {
        // Binds the prompt views; setText uses prompt afterwards.
        prompt = view.findViewById(R.id.text_nfc_no);
        imgNfc = view.findViewById(R.id.img_nfc_no);
    }
    @Override
    public void fillData() {
        // Relies on arguments set by newInstance; a fragment built another way has no arguments,
        // so getArguments returns null here.
        jumpFrom = getArguments().getString("JUMP_FROM_STRING");
        uid = getArguments().getInt("uid");
        pvsId = getArguments().getInt("pvsId");
        swrId = getArguments().getInt("swrId");
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.fragment_start_service_nfc;
    }

    /**
     * Works only after initView has run; before that prompt is null.
     */
    public void setText(String text){
        prompt.setText(text);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
