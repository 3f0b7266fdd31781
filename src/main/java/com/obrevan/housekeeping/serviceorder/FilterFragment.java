/*
 * Shows a grid of service items fetched from the server as toggleable filters inside a side
 * drawer, and hands the selection to other screens by posting it as a sticky EventBus event.
 * initView binds the buttons and looks up the drawer in the host activity. fillData builds the
 * adapter over the shared list before starting the load, because the loader's success callback
 * refreshes that adapter. Grid taps flip an item's click flag in place, and the reset and complete
 * buttons both post the same list object and close the drawer.
 */
package com.obrevan.housekeeping.serviceorder;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.obrevan.housekeeping.serviceorder.adapter.FilterFragmentAdapter;
import com.obrevan.housekeeping.serviceorder.bean.FilterOrderItemBean;
import com.lanrefen.healson.base.BaseFrg;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.talbeza.housekeeping.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FilterFragment extends BaseFrg implements View.OnClickListener {

    private GridView gridView;
    private FilterFragmentAdapter adapter;
    /**
     * The one list instance shared by the adapter, the loader callback and the EventBus posts; it
     * is only ever mutated, never reassigned.
     */
    private ArrayList<FilterOrderItemBean> list = new ArrayList<FilterOrderItemBean>();
    private TextView txReset;
    private TextView txComplete;
    private DrawerLayout mDrawerLayout;
    private FrameLayout mDrawerContent;

    /**
     * putParcelableArrayList needs an ArrayList of Parcelable elements, so FilterOrderItemBean
     * must implement Parcelable for this to compile.
     */
    public static FilterFragment newInstance(ArrayList<FilterOrderItemBean> list) {
        FilterFragment filterFragment = new FilterFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("FILTER_LIST", list);
        filterFragment.setArguments(bundle);
        return filterFragment;
    }

    @Override
    public void initView(View v) {
        setFrgTitle("服务项目筛选");
        gridView = v.findViewById(R.id.gridview);
        txReset = v.findViewById(R.id.tx_reset);
        txComplete = v.findViewById(R.id.tx_complete);
        // Both drawer views come from the host activity's layout, not this fragment's, so the host
        // must contain drawer_layout and drawer_content or the button handlers call closeDrawer on
        // null.
        mDrawerLayout = getActivity().findViewById(R.id.drawer_layout);
        mDrawerContent = getActivity().findViewById(R.id.drawer_content);
        txReset.setOnClickListener(this);
        txComplete.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initGridview() {
        adapter = new FilterFragmentAdapter(getActivity(), list);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Toggles the tapped item: a selected item becomes unselected and the reverse,
                // then the grid redraws.
                if (list.get(i).isClick()){
                    list.get(i).setClick(false);
                }else {
                    list.get(i).setClick(true);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void fillData() {
        // The adapter must exist before loading starts, since onSuccess calls
        // adapter.notifyDataSetChanged.
        initGridview();
        loadFilterDatas();
    }

    private Loader<FilterOrderItemBean> loader;

    private void loadFilterDatas() {
        // The loader is created once and reused by later calls.
        if (loader == null){
            loader = new Loader<FilterOrderItemBean>() {
                @Override
                public void onSuccess(List<FilterOrderItemBean> datas) {
                    super.onSuccess(datas);
                    // Clears and refills the existing list rather than assigning a new one, so the
                    // object handed to the adapter and posted on EventBus stays the same.
                    list.clear();
                    list.addAll(datas);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String errorString) {
                    super.onError(errorString);
                }
            };
        }
        String url = HttpOperation.BASE_URL + "/housekeeping/record/serviceitemsimpel/list";
        // Caching is off so each load hits the server, and the login check is on.
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        loader.loadAssessByAsync(url, getActivity(), config);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tx_reset:
                // Reset clears every flag but still posts, so subscribers receive a list with
                // nothing selected.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setClick(false);
                }
                adapter.notifyDataSetChanged();
                // postSticky keeps this event for subscribers that register later; because the
                // live list is posted, later toggles also change the object those subscribers
                // hold.
                EventBus.getDefault().postSticky(list);
                mDrawerLayout.closeDrawer(mDrawerContent);
                break;
            case R.id.tx_complete:
                // Complete posts the selection exactly as the user left it.
                EventBus.getDefault().postSticky(list);
                mDrawerLayout.closeDrawer(mDrawerContent);
                break;
        }
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.frg_filterfragment;
    }
}
