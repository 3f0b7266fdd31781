/*
 * Runs HTTP GET, POST and multipart loads on new worker threads and hands each result back through
 * a Handler as a numbered message that is dispatched to LoadListener callbacks. A LoadConfig
 * decides whether a fresh cached reply cuts the request short, whether login is checked first,
 * whether a successful reply is written to the cache and whether a cached copy is delivered after
 * a failure. Replies are JSON with status and errMsg fields; those two are stripped and the rest
 * is mapped by Gson onto the entity type taken from the subclass's type argument. A logout or
 * useover status clears the saved auto-login and password and moves to login.
 */
package com.lanrefen.healson.load;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.obrevan.housekeeping.login.LoginActivity;
import com.obrevan.housekeeping.main.MainActivity;
import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.base.BaseFrg;
import com.lanrefen.healson.data.GlobalValue;
import com.lanrefen.healson.data.SharedData;
import com.lanrefen.healson.db.base.BaseDBServer;
import com.lanrefen.healson.db.cache.UrlCache;
import com.lanrefen.healson.db.cache.UrlCacheServer;
import com.lanrefen.healson.util.HealLog;
import com.lanrefen.healson.util.LogUtils;
import com.talbeza.mobilepos.utils.LogParserJson;
import com.lanlavio.helper.util.UtilToast;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Loader<T extends Requestable> implements LoadListener<T> {
	/**
	 * Created on the constructing thread, so that thread's Looper runs every callback; building a
	 * Loader on a thread without a Looper fails in Handler's constructor.
	 */
	private LoaderHandler<T> handler;
	/**
	 * Read only by onLoginCheckError; it holds null unless a BaseActivity constructor was used,
	 * and being weak it never keeps the activity alive.
	 */
	private WeakReference<BaseActivity> actRef;

	/**
	 * Results go to this Loader's own callbacks, which do nothing here unless a subclass overrides
	 * them.
	 */
	public Loader() {
		handler = new LoaderHandler<T>(this);
		actRef=new WeakReference<BaseActivity>(null);
	}

	/**
	 * Results go to the given listener instead of to this Loader.
	 */
	public Loader(LoadListener<T> loadListener) {
		handler = new LoaderHandler<T>(loadListener);
		actRef=new WeakReference<BaseActivity>(null);
	}

	public Loader(BaseActivity ac) {
		handler = new LoaderHandler<T>(this);
		actRef=new WeakReference<BaseActivity>(ac);
	}

	public Loader(LoadListener<T> loadListener, BaseFrg frg) {
		actRef=new WeakReference<BaseActivity>(null);
		handler = new LoaderHandler<T>(this);

	}

	public Loader(LoadListener<T> loadListener, BaseActivity ac) {
		handler = new LoaderHandler<T>(loadListener);

		actRef=new WeakReference<BaseActivity>(ac);
	}

	/**
	 * Each load call starts its own thread with no queue or cancellation, so two calls deliver
	 * results in whatever order they finish.
	 */
	public void loadAssessByAsync(String url) {
		new Thread(new LoadRunnable("GET",this.getEntityClass(), url, ""))
				.start();
	}

	/**
	 * Only the forms taking a Context can read or write the cache, because parseCacheData and
	 * parseJson both need ctxRef to be non-null.
	 */
	public void loadAssessByAsync(String url,Context ctx,LoadConfig config) {
		new Thread(new LoadRunnable("GET",this.getEntityClass(), url, "",ctx,config))
				.start();
	}
	public void loadAssessByPostAsync(String url, String params) {
		new Thread(new LoadRunnable("POST",this.getEntityClass(), url, params)).start();
	}

	public void loadAssessByPostAsync(String url, String params,Context ctx,LoadConfig config) {
		new Thread(new LoadRunnable("POST",this.getEntityClass(), url, params,ctx,config)).start();
	}
	
	/**
	 * Multipart uploads get a new LoadConfig rather than a caller's, so no caller cache or
	 * login-check settings apply.
	 */
	public void loadAssessByPostAsyncForFiles(String url, Map<String, String> params,Map<String, File> files) {
		new Thread(new LoadRunnable(this.getEntityClass(), url, params, files)).start();
	}

	/**
	 * Posts what 7 on failure or 8 on success, which become onLoginCheckError and
	 * onLoginCheckSuccess.
	 */
	public void loginCheck() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean islogin = new HttpOperation().loginCheck();
				Message msg = handler.obtainMessage();
				if (islogin==false) {
					msg.what = 7;
					msg.obj = "身份验证失败，请重新登录！";
				} else {
					msg.what = 8;
					msg.obj = "验证成功";
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Carries one request to a worker thread; method is GET, POST or the POST_FILES marker that
	 * picks the multipart path in run.
	 */
	private class LoadRunnable implements Runnable {
		private String method;
		private Class<T> entityClass;
		private String url;
		private String params;
		private Map<String, String> map;
		private Map<String, File> files;
		private LoadConfig config; 
		/**
		 * Weak, so a pending request does not keep an activity alive; once cleared, cache reading
		 * and saving are skipped.
		 */
		private WeakReference<Context> ctxRef;
		
		public LoadRunnable(String method,Class<T> entityClass, String url, String params,Context ctx,final LoadConfig config) {
			this.method=method;
			this.entityClass = entityClass;
			this.url = url;
			this.params = params;
			this.ctxRef=new WeakReference<Context>(ctx);
			// A null config falls back to LoadConfig.getInstance(); saveUrl and saveParams are
			// filled only when unset, so a caller-chosen cache key wins over the request url and
			// params.
			if(config!=null){
				this.config=config;
			}else{
				this.config=LoadConfig.getInstance();
			}
			if(this.config.getSaveUrl()==null){
				this.config.setSaveUrl(url);
			}
			if(this.config.getSaveParams()==null){
				this.config.setSaveParams(params);
			}
		}
		
		public LoadRunnable(String method,Class<T> entityClass, String url, String params) {
			this.method=method;
			this.entityClass = entityClass;
			this.url = url;
			this.params = params;
			this.config=LoadConfig.getInstance();
			this.ctxRef=new WeakReference<Context>(null);
		}
		
		
		public LoadRunnable(Class<T> entityClass, String url, Map<String, String> params,Map<String, File> files) {
			this.method="POST_FILES";
			this.entityClass = entityClass;
			this.url = url;
			this.map=params;
			this.files=files;
			this.config=new LoadConfig();
			this.ctxRef=new WeakReference<Context>(null);
			
		}

		@Override
		public void run() {
			// A fresh cache hit ends the run here, before any login check or network call.
			if(config.isCache()){
				if(parseCacheData(config.isPrepared())){
					return;
				}
			}
			HttpOperation operator = new HttpOperation();
			boolean islogin = false;
			// The login result is acted on only further down, and only when the reply is
			// non-empty.
			if (config.isCheckLogin()) {
				islogin = operator.loginCheck();
			}
			String json=null;
			if("POST_FILES".equals(method)){
				json = operator.connectPostbyFile(url, map, files);
			}else{
				json = operator.getDatabyNetAfterCheck(method, url, params);
			}
			// A null or empty reply skips the log, offline and login checks and goes straight to
			// parseJson, which reports a load error because empty text is not valid JSON.
			if(json!=null&&!"".equals(json)){
				if (config.isShowLog()) {
					LogUtils.e("Url::" + url);
					LogUtils.e("Params::" + params);
					try {
						HealLog.e("Results::\n" + LogParserJson.json(json));
					} catch (Exception e) {
					}
				}
				// 判断网络中断
				if ("socket failed: EACCES (Permission denied)".equals(json)) {
					Message msg = handler.obtainMessage();
					msg.what = Constant.CODE_LOAD_ERROR;
					msg.obj = "联网失败，请检查网络设置！";
					handler.sendMessage(msg);
					return;
				}
				// 判断登录状态
				if (config.isCheckLogin()) {
					if (islogin == false) {
						Message msg = handler.obtainMessage();
						msg.what = 7;
						msg.obj = "身份验证失败，请重新登录！";
						handler.sendMessage(msg);
						return;
					} 
				}
			}
			
			parseJson(json);
		}
		
		/**
		 * Returns true only for a fresh hit, which run treats as done. A stale row is still
		 * delivered when isPrepared is true, but false is returned so the network load goes on.
		 * Example: with cacheTime 60 and overdue set to save time plus 60000 ms, as
		 * SimpleRequest.save does, a read 30000 ms after saving gives |30000| <= 60000, so fresh;
		 * a read 130000 ms after gives |-70000| > 60000, so stale.
		 */
		private boolean parseCacheData(boolean isPrepared){
			Context ctx = ctxRef.get();
			if(ctx!=null){
				BaseDBServer dbServer = BaseDBServer.getInstance(ctx);
				UrlCache cache=dbServer.queryUrl(config.getSaveUrl(), config.getSaveParams());
				if(cache==null){
					return false;
				}else{
					if(Math.abs(cache.getOverdue()-System.currentTimeMillis())<=config.getCacheTime() * 1000L){//未过期
						parseCacheJson(cache.getJson(),cache);
						return true;
					}else{
						if(isPrepared){
							parseCacheJson(cache.getJson(),cache);
						}
					}
				}
			}
			return false;
		}
		
		/**
		 * Local mode sends the raw UrlCache as message 5; otherwise a success status is parsed
		 * like a live reply and sent as message 3, while other statuses and bad JSON send nothing.
		 */
		private void parseCacheJson(String json,UrlCache cache){
			Message msg=handler.obtainMessage();
			if(config.isLocal()){
				msg.what=5;
				msg.obj=cache;
				handler.sendMessage(msg);
			}else{
				try {
					JSONObject jsonObj = new JSONObject(json);
					String status = jsonObj.getString("status");
					String errMsg = jsonObj.getString("errMsg");
					jsonObj.remove("status");
					jsonObj.remove("errMsg");
					json = jsonObj.toString();
					if ("success".equals(status)) {
						msg.what=3;
						parseJsonData(msg, json);
						handler.sendMessage(msg);
					}else if("logout".equals(status)||"useover".equals(status)){
						Looper.prepare();
						UtilToast.show(errMsg);
						if(HousekeepingApplication.basePreferences.readIsAgreement()){
							JPushInterface.deleteAlias(HousekeepingApplication.getContext(),1);
							JPushInterface.stopPush(HousekeepingApplication.getContext());
						}
						SharedPreferences preferences = HousekeepingApplication.getContext()
								.getSharedPreferences("htoh_nuser",
										Context.MODE_PRIVATE);
						SharedData.setAutoLogin(preferences, false);
						UrlCacheServer.getInstance(HousekeepingApplication.getContext()).markOverdue(HttpOperation.BASE_URL+GlobalValue.URL_CODEDIC_LIST_ALL, "");
						SharedData.setLoginPwd(preferences, null);
						Intent intent = new Intent(HousekeepingApplication.getContext(),LoginActivity.class);
						  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						  MainActivity.mainActivity.finish();
						  HousekeepingApplication.getContext().startActivity(intent);
						// Looper.loop() keeps this worker thread inside a message loop, so nothing
						// after it runs until that loop quits.
						Looper.loop();
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Builds one message and sends it at the end: 0 with the unwrapped results, or 6 with the
		 * cache row in local mode, 2 with the server's errMsg for other statuses, and 1 for a null
		 * reply or bad JSON.
		 */
		private void parseJson(String json) {
			Message msg=handler.obtainMessage();
			boolean ok=false;
			if (json!=null) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					String status = jsonObj.getString("status");
					String errMsg = jsonObj.getString("errMsg");
					jsonObj.remove("status");
					jsonObj.remove("errMsg");
					// data is the reply without status and errMsg, e.g.
					// {"status":"success","errMsg":"","x":1} becomes {"x":1}, and it is what Gson
					// maps onto entityClass.
					String data = jsonObj.toString();
					if ("success".equals(status)) {
						msg.what=Constant.CODE_LOAD_OK;
						// The full reply, status included, is kept on config for the entity to
						// store, so a cached copy passes the same status check in parseCacheJson.
						config.setJsonResult(json);
						T entity=parseJsonData(msg, data);
						//执行缓存数据
						Context ctx = ctxRef.get();
						if(ctx!=null){
							if(entity!=null&&config.isSaveCache()){
								// SimpleRequest.add does nothing, so with isAdd set a
								// SimpleRequest entity writes no cache row.
								if(config.isAdd()){
									entity.add(ctx, config);
								}else{
									entity.save(ctx, config);
								}
								// In local mode the callback gets the row just written, read back
								// by the same key, instead of the parsed results.
								if(config.isLocal()){
									BaseDBServer dbServer = BaseDBServer.getInstance(ctx);
									UrlCache cache=dbServer.queryUrl(config.getSaveUrl(), config.getSaveParams());
									msg.what=6;
									msg.obj=cache;
								}
							}
						}
						//成功后不再读取缓存结果
						ok=true;
					}else if("logout".equals(status)||"useover".equals(status)){
						Looper.prepare();
						UtilToast.show(errMsg);
						if(HousekeepingApplication.basePreferences.readIsAgreement()){
							JPushInterface.deleteAlias(HousekeepingApplication.getContext(),1);
							JPushInterface.stopPush(HousekeepingApplication.getContext());
						}
						SharedPreferences preferences = HousekeepingApplication.getContext()
								.getSharedPreferences("htoh_nuser",
										Context.MODE_PRIVATE);
						SharedData.setAutoLogin(preferences, false);
						UrlCacheServer.getInstance(HousekeepingApplication.getContext()).markOverdue(HttpOperation.BASE_URL+GlobalValue.URL_CODEDIC_LIST_ALL, "");
						SharedData.setLoginPwd(preferences, null);
                        Intent intent= new Intent();
                        if(HousekeepingApplication.curActivity!=null){
                            HousekeepingApplication.curActivity.sendBroadcast(intent);
                            HousekeepingApplication.curActivity.returnToLogin();
                        }
						Looper.loop();
					}else {
						msg.what=Constant.CODE_ERROR;
						msg.obj=errMsg;
					}
				} catch (JSONException | JsonSyntaxException e) {
					e.printStackTrace();
					msg.what=Constant.CODE_LOAD_ERROR;
					msg.obj="获取数据失败，请检查网络连接";
				}
			}else{
				msg.what=Constant.CODE_LOAD_ERROR;
				msg.obj="获取数据失败，请检查网络连接";
			}
			
			handler.sendMessage(msg);
			
			// On failure with cacheResult set, the cached copy follows the error message even when
			// stale, since isPrepared is passed as true here.
			if(!ok&&config.isCacheResult()){
				parseCacheData(config.isCacheResult());
			}
		}

		@SuppressWarnings("unchecked")
		private T parseJsonData(Message msg,String json){
			T entity = new Gson().fromJson(json, entityClass);
			if (entity instanceof ArrayRequest) {
				msg.obj = ((ArrayRequest<?>) entity).getResults();
			}else if(entity instanceof ObjectRequest){
				msg.obj=((ObjectRequest<Object>)entity).getResults();
			} else {
				msg.obj=entity;
			}
			return entity;
		}
	}

	/**
	 * 加载成功，失败回调
	 */
	@Override
	public void onSuccess(T entity) {

	}

	@Override
	public void onSuccess(List<T> list) {

	}

	@SuppressWarnings("unchecked")
	private Class<T> getEntityClass() {
		return (Class<T>) ((ParameterizedType) getClass()
				.getGenericSuperclass()).getActualTypeArguments()[0];
	}
	
	

	@Override
	public void onError(String error) {

	}

	@Override
	public void onLoginCheckError(String error) {
		// Acts only when a BaseActivity was given and has not been collected; otherwise a failed
		// check produces no visible effect.
		BaseActivity ctx = actRef.get();
        if(ctx 	!= null){
        	ctx.showToast(error);
        	ctx.dismissLoading();
        	ctx.loginCheckError();
        }
		
	}

	@Override
	public void onLoginCheckSuccess(Object object) {

	}
	
	
	@Override
	public void onCacheSuccess(T entity) {
		
	}
	@Override
	public void onCacheSuccess(List<T> list) {
		
	}
	
	@Override
	public void onCacheError(String error) {
		
	}
	
	@Override
	public void onCacheLocal(UrlCache cache) {
		
	}
	
	
	@Override
	public void onSuccessLocal(UrlCache cache) {
		
	}
	/**
	 * 通过软引用持有回调，分发加载结果
	 * 
	 */
	private static class LoaderHandler<T> extends Handler {
		/**
		 * Soft, so the JVM may clear it under memory pressure; once cleared, every later message
		 * is dropped.
		 */
		private SoftReference<LoadListener<T>> mListenerRef;

		public LoaderHandler(LoadListener<T> listener) {
			mListenerRef = new SoftReference<LoadListener<T>>(listener);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			LoadListener<T> listener = mListenerRef.get();
			if (listener == null) {
				return;
			}
			// Codes 1 and 2 both reach onError and differ only in where their text comes from.
			switch (msg.what) {
			case Constant.CODE_LOAD_OK:
				if (msg.obj instanceof List) {
					listener.onSuccess((List<T>) msg.obj);
				} else {
					listener.onSuccess((T) msg.obj);
				}
				break;
			case Constant.CODE_LOAD_ERROR:
				listener.onError((String) msg.obj);
				break;
			case Constant.CODE_ERROR:
				listener.onError((String) msg.obj);
				break;
			case 3:
				if (msg.obj instanceof List) {
					listener.onCacheSuccess((List<T>) msg.obj);
				} else {
					listener.onCacheSuccess((T) msg.obj);
				}
				break;
			case 4:
				listener.onCacheError((String) msg.obj);
				break;
			case 5:
				listener.onCacheLocal((UrlCache) msg.obj);
				break;
			case 6:
				listener.onSuccessLocal((UrlCache) msg.obj);
				break;
			case 7:
				listener.onLoginCheckError((String)msg.obj);
				break;
			case 8:
				listener.onLoginCheckSuccess(msg.obj);
				break;
			}
		}
	}
}
