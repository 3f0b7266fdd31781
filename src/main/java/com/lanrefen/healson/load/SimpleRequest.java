/*
 * Requestable base that caches a successful reply as a UrlCache row keyed by the config's saveUrl
 * and saveParams, inserting it or updating the existing row; add and check do nothing.
 */
package com.lanrefen.healson.load;

import android.content.Context;

import com.lanrefen.healson.db.base.BaseDBServer;
import com.lanrefen.healson.db.cache.UrlCache;

public class SimpleRequest implements Requestable{

	@Override
	public void save(Context ctx,LoadConfig config) {
		BaseDBServer dbServer = BaseDBServer.getInstance(ctx);
		UrlCache cache=dbServer.queryUrl(config.getSaveUrl(), config.getSaveParams());
		if(cache==null){
			cache=new UrlCache();
			cache.setUrl(config.getSaveUrl());
			cache.setParams(config.getSaveParams());
			cache.setJson(config.getJsonResult());
			// cacheTime is in seconds, so cacheTime 300 saved at time t gives overdue t + 300000
			// ms.
			cache.setOverdue(System.currentTimeMillis()+config.getCacheTime() * 1000L);
			cache.setCacheTime(config.getCacheTime() * 1000L);
			dbServer.insert(cache);
		}else{
			cache.setJson(config.getJsonResult());
			cache.setOverdue(System.currentTimeMillis()+config.getCacheTime() * 1000L);
			cache.setCacheTime(config.getCacheTime() * 1000L);
			dbServer.updateNew(cache);
		}
	}
	@Override
	public void add(Context ctx, LoadConfig config) {
		
	}
	
	@Override
	public void check(Context ctx, LoadConfig config) {
		
	}

}
