/*
 * Callbacks for a load's outcome, in single-entity and list forms for network and cache results,
 * plus login-check and local-cache outcomes.
 */
package com.lanrefen.healson.load;

import com.lanrefen.healson.db.cache.UrlCache;

import java.util.List;

/**
 * 加载结果回调
 */
public interface LoadListener<T> {

	void onSuccess(T entity);

	void onSuccess(List<T> list);

	void onError(String error);

	void onLoginCheckError(String error);

	void onLoginCheckSuccess(Object object);

	void onCacheSuccess(T entity);

	void onCacheSuccess(List<T> list);

	void onCacheError(String error);

	void onCacheLocal(UrlCache cache);

	void onSuccessLocal(UrlCache cache);

}
