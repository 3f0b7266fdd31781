/*
 * One cached response: the json stored for a url and params pair, with cacheTime and overdue both
 * in milliseconds.
 */
package com.lanrefen.healson.db.cache;

/**
 * T_urlcache 的一行：按 url 和 params 缓存的响应 json
 */
public class UrlCache {

    /**
     * Has a getter but no setter, so it can only be set through reflection, such as
     * DBBeanUtils.createBean matching a column named "_id".
     */
    private int _id;
    private String url;
    private String params;
    private long overdue; // 过期时间，毫秒
    private long cacheTime; // 毫秒
    private String json;

    public int get_id() {
        return _id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public long getOverdue() {
        return overdue;
    }

    public void setOverdue(long overdue) {
        this.overdue = overdue;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
