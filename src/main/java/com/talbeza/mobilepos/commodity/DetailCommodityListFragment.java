/*
 * Shows the service items held in the local database, either for one category code or for a name
 * search, under a header row, together with the current cart rows. newInstance stores the mode and
 * the code in the fragment arguments. initView reads them back, builds the adapter over the two
 * list fields and registers for cart events. onResume runs the query and reloads the cart, and
 * each sticky cart event reloads the cart again.
 */
package com.talbeza.mobilepos.commodity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.lanrefen.healson.base.BaseFrg;
import com.talbeza.housekeeping.R;
import com.talbeza.mobilepos.commodity.bean.DbProjectBean;
import com.talbeza.mobilepos.commodity.bean.SaleServiceInfoBean;
import com.talbeza.mobilepos.mallorder.bean.EventShopCarBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DetailCommodityListFragment extends BaseFrg {
	private ListView listForDetail;
	private TextView txForEmpty;
	private DetailCommodityListAdapter detailCommodityAdapter;

	/**
	 * Mode selector, not a list index: -1 queries by category code, -2 searches by name, and any
	 * other value runs no query.
	 */
	private int position = 0;
	private String codeNo;

	/**
	 * The adapter keeps references to both lists, so they are cleared and refilled in place, never
	 * reassigned.
	 */
	private List<DbProjectBean> dataForDetail = new ArrayList<DbProjectBean>();
	private List<SaleServiceInfoBean> numForDetail = new ArrayList<SaleServiceInfoBean>();
	private Context mContext;
	private HousekeepingApplication myApplication;

	public static DetailCommodityListFragment newInstance(int position, String codeNo) {
		DetailCommodityListFragment shopFragment = new DetailCommodityListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putString("codeNo", codeNo);
		shopFragment.setArguments(bundle);
		return shopFragment;
	}

	@Override
	public void fillData() {

	}

	@Override
	public void initView(View view) {
		this.mContext = getActivity();
		// getArguments is null unless the fragment was built through newInstance.
		this.position = getArguments().getInt("position");
		this.codeNo = getArguments().getString("codeNo");
		myApplication = HousekeepingApplication.getApplication();
		listForDetail = view.findViewById(R.id.list_fragment_detailcommodity);
		txForEmpty = view.findViewById(R.id.tx_fragment_detailcommodity);
		View inflate = LayoutInflater.from(mContext).inflate(R.layout.head_detailcommodity, null);
		listForDetail.addHeaderView(inflate);
		detailCommodityAdapter = new DetailCommodityListAdapter(numForDetail, dataForDetail, mContext);
		listForDetail.setAdapter(detailCommodityAdapter);
		// A row opens the item's detail screen; position 0 is the header.
		listForDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header takes position 0, so tapping position 3 opens dataForDetail.get(2).
				if (position > 0) {
					startActivity(new Intent(mContext, DetailCommodityActivity.class).putExtra("LISTFORDETAIL", dataForDetail.get(position - 1)));
				}
			}
		});
		// A sticky subscriber receives the last posted event during registration, which calls
		// initData, so the adapter must already exist here.
		EventBus.getDefault().register(this);
	}

	@Subscribe(sticky = true)
	public void shopCarRefresh(EventShopCarBean info) {
		initData();
	}

	private void initData() {
		numForDetail.clear();
		numForDetail.addAll(myApplication.getDBAdapter().getShopCar());
		detailCommodityAdapter.refreshItem(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		searchAndQuery();
		listForDetail.setEmptyView(txForEmpty);
	}

	private void searchAndQuery() {

		/** 按分类查询 */
		if (position == -1) {
			dataForDetail.clear();
			// A null name makes the query match the category code exactly.
			dataForDetail.addAll(myApplication.getDBAdapter().queryProductByItemName(null, codeNo));
			initData();
		}
		/** 按名称模糊搜索 */
		else if (position == -2) {
			dataForDetail.clear();
			dataForDetail.addAll(myApplication.getDBAdapter().queryProductByItemName(codeNo, null));
			initData();
		}

	}

	@Override
	public int getViewLayoutId() {
		return R.layout.fragment_detailcommodity;
	}

	public DetailCommodityListAdapter getAdapter() {
		return this.detailCommodityAdapter;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initView.
		EventBus.getDefault().unregister(this);
	}
}
