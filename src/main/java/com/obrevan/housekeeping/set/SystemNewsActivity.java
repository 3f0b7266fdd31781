/*
 * Shows the logged-in user's system messages in a paged list with pull-to-refresh and
 * pull-to-load-more. onCreate calls initListView, which fetches the first batch at once. A
 * pull-down re-requests offset 0 and replaces the list. A pull-up requests the batch after the
 * items already held and appends it. Both loaders write into the dtos list that the adapter also
 * reads, and each change is followed by notifyDataSetChanged. pageIndex holds how many items are
 * loaded.
 */
package com.obrevan.housekeeping.set;

import android.os.Bundle;

import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.CalendarUtils;
import com.lanrefen.healson.util.LogUtils;
import com.lanrefen.healson.widget.MListView;
import com.talbeza.housekeeping.R;

import java.util.ArrayList;
import java.util.List;

public class SystemNewsActivity extends BaseActivity {

	/**
	 * Sent as pageSize in every request; initListView sets it back to 5.
	 */
	private int pageSize = 5;
	/**
	 * Holds the count of items currently loaded, not a page number, and loadMore sends it as
	 * pageIndex. For example, a refresh returning 5 items sets it to 5, and a load-more returning
	 * 3 raises it to 8.
	 */
	private int pageIndex = 0;

	private MListView listView;
	/**
	 * This is the same list instance the adapter reads, so the loaders mutate it in place rather
	 * than replacing it.
	 */
	private List<SystemNewsDto> dtos;
	private SystemNewsAdapter adapter;
	/**
	 * Both loaders are created on first use and reused for later pulls.
	 */
	private Loader<SystemNewsPager> recordLoader;
	private Loader<SystemNewsPager> refreshLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_news);
		setActivityTitle("系统消息");
		registerBackBtn();
		initListView(true, true);

	}

	/**************************************************************************************
	 * -------------------------------初始化ListView-----------------------------------------
	 **************************************************************************************/

	private void initListView(final boolean isLoadMore,
			final boolean isLoadRefresh) {
		listView = findViewById(R.id.mlv_sys_news);

		// A new empty list with a reset offset, handed to a new adapter; reassigning dtos later
		// without a new adapter would leave the view showing the old list.
		dtos = new ArrayList<SystemNewsDto>();
		pageIndex = 0;
		pageSize = 5;
		adapter = new SystemNewsAdapter(dtos);
		listView.setAdapter(adapter);

		// The first batch is requested before the pull listeners are attached.
		loadRefreshDatas();
		listView.setPullLoadEnable(isLoadMore);
		listView.setPullRefreshEnable(isLoadRefresh);
		if (isLoadRefresh) {
			listView.setRefreshTime(CalendarUtils.getFormatNowTime());
		}

		listView.setXListViewListener(new MListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// The final flags captured from initListView decide whether a pull is honoured.
				if (isLoadRefresh) {
					loadRefreshDatas();
				}

			}

			@Override
			public void onLoadMore() {
				if (isLoadMore) {
					loadMore();
				}

			}

		});

	}

	private void loadMore() {
		if (recordLoader == null) {
			recordLoader = new Loader<SystemNewsPager>() {
				public void onSuccess(SystemNewsPager arg) {
					super.onSuccess(arg);
					dismissLoading();
					if (arg != null) {
						// An empty batch leaves pageIndex unchanged, so the next pull-up asks for
						// the same offset again.
						if (arg.getDatas().size() != 0) {
							pageIndex = pageIndex + arg.getDatas().size();
							dtos.addAll(arg.getDatas());
							adapter.notifyDataSetChanged();
						} else {
							showToast("没有更多数据了");
						}
					}

					// Reached on every success, even when arg is null, so the load-more footer
					// always stops spinning.
					listView.stopLoadMore();

				};

				public void onError(String err) {
					super.onError(err);
					dismissLoading();
					showToast(err);
					listView.stopLoadMore();
				};

			};
		}

		// The offset comes from pageIndex as it stands when the call is made. The recipient id is
		// read from the login record on each call.
		String url = HttpOperation.BASE_URL
				+ "/messagecenter/listjzmessagebypage?pageSize=" + pageSize
				+ "&pageIndex=" + pageIndex
				+ "&status=0&fromUID=1&toUID="
				+ HousekeepingApplication.getLoginDto().getUser().getId();

		showLoading();
		LogUtils.e(url);
		// Caching is off so every pull goes to the server, and the login check is on.
		LoadConfig cf = LoadConfig.getInstance().setCache(false)
				.setCheckLogin(true);
		recordLoader.loadAssessByAsync(url, this, cf);
	}

	private void loadRefreshDatas() {
		if (refreshLoader == null) {
			refreshLoader = new Loader<SystemNewsPager>() {
				public void onSuccess(SystemNewsPager arg) {
					super.onSuccess(arg);
					dismissLoading();
					if (arg != null) {
						// The list is cleared and refilled, and pageIndex is reset to the
						// refreshed count, so a later load-more continues after this batch. A null
						// result leaves the list as it was.
						dtos.clear();
						pageIndex = arg.getDatas().size();
						dtos.addAll(arg.getDatas());
						adapter.notifyDataSetChanged();
					}
					listView.stopRefresh();

				};

				public void onError(String err) {
					super.onError(err);
					dismissLoading();
					showToast(err);
					listView.stopRefresh();

				};

			};
		}

		// Always offset 0, whatever pageIndex holds.
		String url = HttpOperation.BASE_URL
				+ "/messagecenter/listjzmessagebypage?pageSize=" + pageSize
				+ "&pageIndex=0" + "&status=0&fromUID=1&toUID="
				+ HousekeepingApplication.getLoginDto().getUser().getId();

		showLoading();

		LoadConfig cf = LoadConfig.getInstance().setCache(false)
				.setCheckLogin(true);
		refreshLoader.loadAssessByAsync(url, this, cf);
	}

}
