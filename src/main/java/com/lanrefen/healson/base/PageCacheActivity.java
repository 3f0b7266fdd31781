/*
 * Paged list screen backed by a local cache keyed by saveUrl and saveParams. loadData checks
 * whether the cached entry is still fresh, then either appends the cached rows or asks the
 * subclass for the first or next page. loadCloudSuccess, loadLocalSuccess and loadError update
 * datas, the adapter and the list's indicators after a load. first and last mark the ends of the
 * rows shown, and a null first means nothing is shown yet.
 */
package com.lanrefen.healson.base;

import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.lanrefen.healson.db.base.BaseDBServer;
import com.lanrefen.healson.db.cache.UrlCache;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.util.CalendarUtils;
import com.lanrefen.healson.widget.MListView;

import java.util.ArrayList;
import java.util.List;

public abstract class PageCacheActivity<T> extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	protected BaseAdapter adapter;
	protected MListView listView;
	protected BaseDBServer baseDBServer;
	protected T first;
	protected T last;
	protected UrlCache urlCache;
	/**
	 * Rows per page; a cached batch shorter than this is treated as the last page.
	 */
	protected int pageSize = 10;
	protected String saveUrl = "";
	protected String saveParams = "";
	protected List<T> datas = new ArrayList<T>();
	protected boolean isRefresh = false;
	/**
	 * getConfig passes this to LoadConfig, while the freshness checks compare against the cache
	 * time stored in the UrlCache entry.
	 */
	protected long cacheTime = 600;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseDBServer = BaseDBServer.getInstance(this);
	}

	/**
	 * listView and adapter must be assigned before this is called.
	 */
	protected void initListView(final boolean isLoadRefresh, final boolean isLoadMore) {
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(isLoadMore);
		listView.setPullRefreshEnable(isLoadRefresh);
		if (isLoadRefresh) {
			listView.setRefreshTime(CalendarUtils.getFormatNowTime());
		}
		listView.setXListViewListener(new MListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				if (isLoadRefresh)
					loadRefreshDatas();

			}

			@Override
			public void onLoadMore() {
				if (isLoadMore)
					loadData();

			}
		});
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	protected abstract void loadNewDatas();

	protected abstract void loadRefreshDatas();

	protected abstract void loadMoreDatas();

	protected abstract List<T> getCacheDatas();

	protected abstract void initLoader();

	protected void loadData() {
		// initLoader runs at the start of every call, before the cache lookup, and saveUrl and
		// saveParams must already be set because they key that lookup.
		initLoader();
		urlCache = baseDBServer.queryUrl(saveUrl, saveParams);
		if (urlCache != null) {
			// The entry is fresh when its overdue time is within its cache time of now, in either
			// direction. For example, with cache time 600, an overdue of 1000 and a now of 1400
			// differ by 400, so the entry counts as fresh.
			if (Math.abs(urlCache.getOverdue() - System.currentTimeMillis()) <= urlCache.getCacheTime()) {
				List<T> cacheDatas = getCacheDatas();
				// With no cached rows, the first page is fetched when nothing is shown yet;
				// otherwise the next page is fetched.
				if (cacheDatas.isEmpty()) {
					if (first == null)
						loadNewDatas();
					else
						loadMoreDatas();
				} else {
					if (first == null)
						this.first = cacheDatas.get(0);
					last = cacheDatas.get(cacheDatas.size() - 1);
					// A short batch, such as 7 rows with pageSize 10, is shown and the next page
					// is requested as well.
					if (cacheDatas.size() < pageSize)
						loadMoreDatas();
					datas.addAll(cacheDatas);
					adapter.notifyDataSetChanged();
					listView.stopLoadMore();
				}
			} else {
				loadNewDatas();
			}
		} else {
			loadNewDatas();
		}
	}

	protected void loadCloudSuccess(List<T> cloudDatas) {
		dismissLoading();
		listView.setRefreshTime(CalendarUtils.getFormatNowTime());
		listView.stopRefresh();
		if (cloudDatas.isEmpty())
			showToast("没有更多数据了");
		else {
			// Cloud rows go to the front of the list, ahead of the rows already shown.
			datas.addAll(0, cloudDatas);
			adapter.notifyDataSetChanged();
		}
	}

	protected void loadLocalSuccess(UrlCache urlCache) {
		dismissLoading();
		listView.stopLoadMore();
		// A refresh clears the shown rows and both ends, so the cache is read again as a first
		// page.
		if (isRefresh) {
			isRefresh = false;
			this.first = null;
			last = null;
			datas.clear();
		}
		this.urlCache = baseDBServer.queryUrl(saveUrl, saveParams);
		if (this.urlCache != null) {
			if (Math.abs(this.urlCache.getOverdue() - System.currentTimeMillis()) <= this.urlCache.getCacheTime()) {
				List<T> cacheDatas = getCacheDatas();
				if (!cacheDatas.isEmpty()) {
					last = cacheDatas.get(cacheDatas.size() - 1);
					// On later pages, an empty batch or one shorter than pageSize shows the
					// no-more-data toast; a stale or missing cache entry adds nothing.
					if (first == null)
						this.first = cacheDatas.get(0);
					else if (cacheDatas.size() < pageSize)
						showToast("没有更多数据了");
					datas.addAll(cacheDatas);
					adapter.notifyDataSetChanged();
				} else {
					if (first != null)
						showToast("没有更多数据了");
				}
			}
		}
	}

	protected LoadConfig getConfig(boolean isCheckLogin) {
		// Builds the loader settings from this screen's cache key, its cacheTime and the
		// login-check flag.
		return LoadConfig.getInstance().setSaveUrl(saveUrl).setSaveParams(saveParams).setCheckLogin(isCheckLogin).setCacheTime(cacheTime);
	}

	protected void loadError(String errMsg) {
		// Both indicators are stopped because an error can end either a refresh or a load-more.
		listView.stopLoadMore();
		listView.stopRefresh();
		dismissLoading();
		showToast(errMsg);
	}
}
