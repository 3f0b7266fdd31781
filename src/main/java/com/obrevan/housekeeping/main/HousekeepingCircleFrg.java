/*
 * Shows the housekeeping circle feed as a paged list with pull-to-refresh and pull-to-load-more,
 * and opens a detail screen when a post is tapped. Refresh and load-more each use their own
 * loader, created on first use, and both call the same listing endpoint. Refresh replaces the
 * shared dtos list starting from offset 0; load-more appends starting at pageIndex. Both then
 * notify the adapter that wraps that same list. pageIndex holds the number of posts loaded so far
 * and is sent as the next request's pageIndex. A tap copies the post's fields into a Bundle for
 * CircleContentInfoActivity.
 */
package com.obrevan.housekeeping.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obrevan.housekeeping.circle.CircleContentInfoActivity;
import com.obrevan.housekeeping.circle.HouseKeepingCircleDto;
import com.lanrefen.healson.base.BaseFrg;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.CalendarUtils;
import com.lanrefen.healson.widget.MListView;
import com.talbeza.housekeeping.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HousekeepingCircleFrg extends BaseFrg {
	/**
	 * Number of posts asked for per request; initListView resets it to 5.
	 */
	private int pageSize = 5;
	/**
	 * Count of posts loaded so far, not a page number. For example, a refresh that returns 5 posts
	 * sets it to 5, a load-more returning 3 raises it to 8, and the next load-more sends
	 * pageIndex=8.
	 */
	private int pageIndex = 0;
	private HouseKeepingCircleAdapter adapter;
	private Loader<HousekeepingPager> recordLoader;
	private Loader<HousekeepingPager> refreshLoader;
	/**
	 * Shared with the adapter by reference. The loader callbacks change it in place and then
	 * notify the adapter.
	 */
	private List<HouseKeepingCircleDto> dtos = new ArrayList<HouseKeepingCircleDto>();
	private MListView listView;

	@Override
	public void initView(View view) {
		setFrgTitle("家政圈");
		initListView(true, true, view);
	}

	/**
	 * The adapter is set before the first refresh because the success callback calls
	 * notifyDataSetChanged on it. The two flags control both whether the list allows each pull
	 * gesture and whether the listener acts on it.
	 */
	private void initListView(final boolean isLoadMore, final boolean isLoadRefresh, View view) {
		listView = view.findViewById(R.id.mlv_housekeepingcircle);

		pageIndex = 0;
		pageSize = 5;
		adapter = new HouseKeepingCircleAdapter(dtos);
		listView.setAdapter(adapter);
		loadRefreshDatas();
		listView.setPullLoadEnable(isLoadMore);
		listView.setPullRefreshEnable(isLoadRefresh);
		if (isLoadRefresh) {
			listView.setRefreshTime(CalendarUtils.getFormatNowTime());
		}
		listView.setXListViewListener(new MListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if (isLoadRefresh) {
					// Reset before the request so the offset starts over; the success callback
					// then sets it to the size of the returned batch.
					pageIndex = 0;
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
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows are counted in position, so they are subtracted to index into dtos.
				// With one header, position 1 maps to dtos[0].
				int p = position - listView.getHeaderViewsCount();
				HouseKeepingCircleDto dto = dtos.get(p);

				Bundle b = new Bundle();
				b.putInt("position", p);

				b.putInt("id", dto.getId());
				b.putString("title", dto.getTitle());

				Date curDate = new Date();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd" + " " + "HH:mm:ss");
				String str = formatter.format(curDate);

				// A missing publish date is sent as the current time, formatted with the same
				// pattern the adapter parses, so the detail screen always gets a time string.
				String date = dto.getPublishDate();
				if (date == null) {
					date = str;
				}
				b.putString("time", date);

				b.putString("origin", dto.getAuthor());

				b.putString("PicUrl", dto.getPicUrl());
				b.putString("Content", dto.getContent());
				b.putString("PraiseCount", dto.getPraiseCount());
				// Bundle keys match by exact string, so these keys, including their case and
				// spelling, must stay exactly as they are for any reader of these extras.
				b.putString("comentCount", dto.getCommentCount());
				b.putString("summary", dto.getSummary());
				b.putString("refurl", dto.getRefUrl());
				if (dto != null) {
					Intent it = new Intent(getActivity(), CircleContentInfoActivity.class);
					it.putExtras(b);

					startActivity(it);
				}
			}
		});
	}

	/**
	 * 加载顶部数据
	 */
	public void loadRefreshDatas() {
		// Created once and reused, so every later refresh goes through the same callbacks.
		if (refreshLoader == null) {
			refreshLoader = new Loader<HousekeepingPager>() {
				@Override
				public void onSuccess(HousekeepingPager dto) {
					super.onSuccess(dto);
					if (dto != null) {
						dtos.clear();
						// A refresh replaces the whole list, so the offset becomes the size of
						// this first batch.
						pageIndex = dto.getDatas().size();
						dtos.addAll(dto.getDatas());
						adapter.notifyDataSetChanged();

					}
					// The refresh indicator is stopped on every outcome, including a null result.
					listView.stopRefresh();
				}

				@Override
				public void onError(String message) {
					super.onError(message);
					showToast(message);
					listView.stopRefresh();
				}
			};
		}

		// Refresh always requests offset 0, whatever pageIndex holds.
		String url = HttpOperation.BASE_URL + "/topic/listByChannelIDV3?pageSize=" + pageSize + "&pageIndex=" + 0;
		LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
		refreshLoader.loadAssessByAsync(url, getActivity(), config);
	}

	/**
	 * 加载更多
	 */
	private void loadMore() {
		if (recordLoader == null) {
			recordLoader = new Loader<HousekeepingPager>() {
				@Override
				public void onSuccess(HousekeepingPager dto) {
					super.onSuccess(dto);
					dismissLoading();
					if (dto != null) {
						// An empty batch leaves pageIndex unchanged, so the next load-more asks
						// for the same offset again.
						if (dto.getDatas().size() == 0) {
							// 没有更多数据了
							showToast("没有更多数据了");
						} else {
							pageIndex += dto.getDatas().size();
							dtos.addAll(dto.getDatas());
							adapter.notifyDataSetChanged();
						}

					}
					listView.stopLoadMore();
				}

				@Override
				public void onError(String message) {
					super.onError(message);
					dismissLoading();
					showToast(message);
					listView.stopLoadMore();
				}
			};
		}

		String url = HttpOperation.BASE_URL + "/topic/listByChannelIDV3?pageSize=" + pageSize + "&pageIndex=" + pageIndex;
		// Only load-more shows a loading indicator; both of its callbacks dismiss it.
		showLoading();
		LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
		recordLoader.loadAssessByAsync(url, getActivity(), config);
	}

	@Override
	public void fillData() {
		loadRefreshDatas();

	}

	@Override
	public int getViewLayoutId() {
		return R.layout.activity_housekeepingcircle;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private static HousekeepingCircleFrg housekeepingCircleFrg;

	/**
	 * Returns one shared instance for the whole process, created on the first call under
	 * double-checked locking. MainActivity uses it for the circle tab when no restored fragment
	 * exists.
	 */
	public static HousekeepingCircleFrg newInstance() {
		if (housekeepingCircleFrg == null) {
			synchronized (HousekeepingCircleFrg.class) {
				if (housekeepingCircleFrg == null) {
					housekeepingCircleFrg = new HousekeepingCircleFrg();
				}
			}
		}
		return housekeepingCircleFrg;
	}
}
