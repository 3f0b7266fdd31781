/*
 * Holds the options of a load request in one lazily created instance that every getInstance caller
 * shares. Each setter returns that same object, so calls chain, and each getter reads back the
 * last value written. The fields add, local and prepared keep their defaults because nothing here
 * assigns them.
 */
package com.lanrefen.healson.load;

/**
 * 加载配置。getInstance() 返回共享的实例，设置的值会保留到之后的请求。
 */
public class LoadConfig {

	/**
	 * Null until the first getInstance call, and the same object after that.
	 */
	private static LoadConfig instance;

	private boolean cache = false; // 先读未过期的缓存
	private boolean cacheResult = false; // 失败后再读缓存
	private boolean checkLogin = false;
	private boolean saveCache = true;
	private boolean showLog = false;
	private boolean add = false;
	private boolean local = false;
	private boolean prepared = false;
	private long cacheTime; // 秒
	private String saveUrl;
	private String saveParams;
	private String jsonResult;

	/**
	 * Synchronized so two threads calling at once can't each create an instance and lose the
	 * other's settings.
	 */
	public static synchronized LoadConfig getInstance() {
		if (instance == null) {
			instance = new LoadConfig();
		}
		return instance;
	}

	public boolean isCache() {
		return cache;
	}

	/**
	 * Returns this so options chain, e.g. getInstance().setCache(true).setCacheTime(60) sets both
	 * on the shared object.
	 */
	public LoadConfig setCache(boolean cache) {
		this.cache = cache;
		return this;
	}

	public boolean isCacheResult() {
		return cacheResult;
	}

	public LoadConfig setCacheResult(boolean cacheResult) {
		this.cacheResult = cacheResult;
		return this;
	}

	public boolean isCheckLogin() {
		return checkLogin;
	}

	public LoadConfig setCheckLogin(boolean checkLogin) {
		this.checkLogin = checkLogin;
		return this;
	}

	public boolean isSaveCache() {
		return saveCache;
	}

	public LoadConfig setSaveCache(boolean saveCache) {
		this.saveCache = saveCache;
		return this;
	}

	public boolean isShowLog() {
		return showLog;
	}

	public LoadConfig setShowLog(boolean showLog) {
		this.showLog = showLog;
		return this;
	}

	public boolean isAdd() {
		return add;
	}

	public boolean isLocal() {
		return local;
	}

	public boolean isPrepared() {
		return prepared;
	}

	public long getCacheTime() {
		return cacheTime;
	}

	public LoadConfig setCacheTime(long cacheTime) {
		this.cacheTime = cacheTime;
		return this;
	}

	public String getSaveUrl() {
		return saveUrl;
	}

	public LoadConfig setSaveUrl(String saveUrl) {
		this.saveUrl = saveUrl;
		return this;
	}

	public String getSaveParams() {
		return saveParams;
	}

	public LoadConfig setSaveParams(String saveParams) {
		this.saveParams = saveParams;
		return this;
	}

	public String getJsonResult() {
		return jsonResult;
	}

	public LoadConfig setJsonResult(String jsonResult) {
		this.jsonResult = jsonResult;
		return this;
	}

}
