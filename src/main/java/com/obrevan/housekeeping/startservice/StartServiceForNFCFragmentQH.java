/*
 * Same NFC prompt fragment as the single-id version. The difference is that swrId is a list of
 * integers, passed through the Bundle as an Integer ArrayList. newInstance packs the arguments,
 * fillData unpacks them under the same keys, and setText changes the prompt once the view is
 * bound.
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

import java.util.ArrayList;

public class StartServiceForNFCFragmentQH extends BaseFrg {

    private TextView prompt;
    private ImageView imgNfc;

    private int uid;
    private int pvsId;
    private String jumpFrom;
    private Loader<EmptyRequest> submitLoader;
    private Loader<MemberInforBean> orgLoader;
    /**
     * A list of ids rather than one int; it is filled from the Bundle in fillData.
     */
    private ArrayList<Integer> swrId;

    private PopupWindow popupWindow = null;

    private Context mContext;

    private long iTen;
    private long exitTime = 0;

    /**
     * The Bundle keys must match fillData. For example, newInstance("a", [3, 7], 2, 9) makes
     * fillData set swrId to [3, 7], pvsId to 2 and uid to 9.
     */
    public static StartServiceForNFCFragmentQH newInstance(String jumpFrom, ArrayList<Integer> swrId, int pvsId, int uid) {
        StartServiceForNFCFragmentQH ssnfrag = new StartServiceForNFCFragmentQH();
        Bundle bundle = new Bundle();
        bundle.putString("JUMP_FROM_STRING", jumpFrom);
        // Bundle keeps the list object as given, so a null list comes back as null in fillData.
        bundle.putIntegerArrayList("swrId", swrId);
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
        prompt = view.findViewById(R.id.text_nfc_no);
        imgNfc = view.findViewById(R.id.img_nfc_no);

    }
    @Override
    public void fillData() {
        // Relies on arguments set by newInstance; otherwise getArguments returns null.
        jumpFrom = getArguments().getString("JUMP_FROM_STRING");
        uid = getArguments().getInt("uid");
        pvsId = getArguments().getInt("pvsId");
        // Read with the list getter to match putIntegerArrayList; an int getter would not return
        // this value.
        swrId = getArguments().getIntegerArrayList("swrId");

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
