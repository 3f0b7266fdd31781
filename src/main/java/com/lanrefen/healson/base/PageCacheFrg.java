/*
 * Fills a pull-to-refresh list from a local cache entry keyed by saveUrl and saveParams, and falls
 * back to network loads that subclasses supply. initListView wires the refresh gesture to
 * loadRefreshDatas and the load-more gesture to loadData. loadData checks the cache entry's age
 * and either shows cached rows or asks the subclass for new or more data. Subclasses report back
 * through loadCloudSuccess, which prepends rows, loadLocalSuccess, which re-reads the cache, or
 * loadError. The fields first and last mark the ends of what has been loaded so far, and a null
 * first means nothing is loaded yet.
 */
package com.lanrefen.healson.base;

import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.lanrefen.healson.db.base.BaseDBServer;
import com.lanrefen.healson.db.cache.UrlCache;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.util.CalendarUtils;
import com.lanrefen.healson.widget.MListView;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 1.获取本地缓冲数据尝试
 * 2.刷新，添加（缓冲），更新（缓冲表字段）（显示）
 * 3.加载更多，添加（缓冲），更新（缓冲表字段）（显示）
 * </pre>
 */

public abstract class PageCacheFrg<T> extends BaseFrg implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    protected MListView listView;
    /**
     * 分页请求条数
     */
    protected int pageSize = 10;
    /**
     * first == null is how loadData and loadLocalSuccess tell a first load apart from a later
     * page.
     */
    protected T first;
    protected T last;
    /**
     * 请求带缓冲的URL
     */
    protected String saveUrl = "";
    /**
     * 请求带缓冲的参数
     */
    protected String saveParams = "";
    /**
     * 当前缓冲对象
     */
    protected UrlCache urlCache;
    /**
     * 当前缓冲数据
     */
    protected List<T> datas = new ArrayList<T>();
    /**
     * 标识刷新中
     */
    protected boolean isRefresh = false;
    /**
     * 缓冲时间
     */
    protected long cacheTime = 10 * 60;
    /**
     * 数据库管理工具
     */
    protected BaseDBServer baseDBServer;

    protected BaseAdapter adapter;

    /**
     * listView and adapter must be assigned before this call, because the adapter field is
     * attached as it stands. Each flag both enables its pull gesture and guards its listener
     * callback.
     */
    protected void initListView(boolean isLoadRefresh, boolean isLoadMore) {
        baseDBServer = BaseDBServer.getInstance(getActivity());
        listView.setAdapter(adapter);

        listView.setPullLoadEnable(isLoadMore);
        listView.setPullRefreshEnable(isLoadRefresh);

        if (isLoadRefresh) {
            listView.setRefreshTime(CalendarUtils.getFormatNowTime());
        }

        listView.setXListViewListener(new MListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                if (isLoadRefresh) {
                    loadRefreshDatas();
                }
            }

            @Override
            public void onLoadMore() {
                if (isLoadMore) {
                    loadData();
                }
            }
        });

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

    }

    protected void loadData() {
        initLoader();
        urlCache = baseDBServer.queryUrl(saveUrl, saveParams);
        if (urlCache != null) {
            // The entry is stale when the gap between its overdue time and now exceeds its cache
            // time, in either direction because of abs. For example, a gap of 700000 against a
            // cache time of 600000 is stale, so a fresh load is started.
            if ((Math.abs(urlCache.getOverdue() - System.currentTimeMillis()) > urlCache.getCacheTime())) {
                loadNewDatas();
            } else {
                // 本地数据库数据 尝试
                List<T> cacheDatas = getCacheDatas();
                if (cacheDatas.isEmpty()) {
                    // An empty cache with no first item means nothing has been shown yet, so new
                    // data is fetched. Otherwise the cached pages are used up, so more data is
                    // fetched.
                    if (first == null) {// 第一次加载
                        loadNewDatas();
                    } else {
                        loadMoreDatas();
                    }
                } else {
                    if (first == null) {
                        first = cacheDatas.get(0);
                    }
                    last = cacheDatas.get(cacheDatas.size() - 1);

                    // A short page, such as 4 rows with pageSize 10, means the cache has run out,
                    // so more rows are requested while the cached rows are still shown.
                    if (cacheDatas.size() < pageSize) {
                        loadMoreDatas();
                    }
                    datas.addAll(cacheDatas);
                    adapter.notifyDataSetChanged();
                    listView.stopLoadMore();

                }
            }
        } else {
            loadNewDatas();
        }
    }

    protected abstract void loadNewDatas();

    protected abstract void loadMoreDatas();

    protected abstract void loadRefreshDatas();

    protected abstract void initLoader();

    protected abstract List<T> getCacheDatas();

    /**
     * Network rows go in at index 0, ahead of the existing rows. An empty list only shows a toast
     * and leaves datas unchanged.
     */
    protected void loadCloudSuccess(List<T> cloudList) {
        dismissLoading();
        listView.setRefreshTime(CalendarUtils.getFormatNowTime());
        listView.stopRefresh();
        if (cloudList.isEmpty()) {
            showToast("没有更多数据了");
        } else {
            datas.addAll(0, cloudList);
            adapter.notifyDataSetChanged();
        }
    }

    protected void loadLocalSuccess(UrlCache urlCache) {
        dismissLoading();
        listView.stopLoadMore();
        // A pending refresh resets both page markers and the rows before the cache is read again,
        // so the reload starts from the first page.
        if (isRefresh) {
            isRefresh = false;
            first = null;
            last = null;
            datas.clear();
        }

        // 本地数据库数据
        this.urlCache = baseDBServer.queryUrl(saveUrl, saveParams);
        if (this.urlCache != null) {
            // This is the opposite test to loadData: only a fresh entry is read, and a stale or
            // missing entry leaves the list as it was.
            if ((Math.abs(this.urlCache.getOverdue() - System.currentTimeMillis()) <= this.urlCache.getCacheTime())) {
                List<T> cacheDatas = getCacheDatas();
                if (!cacheDatas.isEmpty()) {
                    last = cacheDatas.get(cacheDatas.size() - 1);
                    if (first == null) {
                        first = cacheDatas.get(0);
                    } else {
                        // With first already set this is a later page, and fewer than pageSize
                        // rows means it is the last one.
                        if (cacheDatas.size() < pageSize) {
                            showToast("没有更多数据了");
                        }
                    }
                    datas.addAll(cacheDatas);
                    adapter.notifyDataSetChanged();
                } else {
                    if (first != null) {
                        showToast("没有更多数据了");
                    }
                }
            }
        }
    }

    /**
     * Configures the shared LoadConfig instance with this fragment's cache key and cacheTime.
     * isHost becomes the login-check flag.
     */
    protected LoadConfig getConfig(boolean isHost) {
        return LoadConfig.getInstance().setSaveUrl(saveUrl).setSaveParams(saveParams).setCheckLogin(isHost)
                .setShowLog(true).setCacheTime(cacheTime);
    }

    /**
     * Both indicators are stopped so the list is not left spinning after a failed refresh or
     * load-more.
     */
    protected void loadError(String errMsg) {
        listView.stopLoadMore();
        listView.stopRefresh();
        dismissLoading();
        showToast(errMsg);
    }
}
