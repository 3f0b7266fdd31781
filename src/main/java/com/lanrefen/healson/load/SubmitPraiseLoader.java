/*
 * Submits a praise on a worker thread, reads status and errMsg from the reply and passes errMsg to
 * SubmitPraiseSuccess or SubmitPraiseFailed through a Handler. Status success maps to message 0
 * and any other non-empty status to 1, while an exception in the request or in parsing becomes 1
 * with a fixed text.
 */
package com.lanrefen.healson.load;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lanrefen.healson.util.HealLog;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitPraiseLoader {
	/**
	 * Tied to the constructing thread's Looper; parseResult runs on the worker thread and posts to
	 * it.
	 */
	private SubmitPraiseHandler mHandler;
	private Context mContext;

	public SubmitPraiseLoader(Context ctx, SubmitPraiseListener mListener) {
		mHandler = new SubmitPraiseHandler(mListener);
		mContext = ctx.getApplicationContext();
	}
	public void loadSubmitPraiseByAsync(int topicid, String author, String date) {
		new Thread(new SubmitPraiseRunnable(topicid, author, date)).start();
	}

	private class SubmitPraiseRunnable implements Runnable {

		private int topicid;
		private String author;
		private String date;

		public SubmitPraiseRunnable(int topicid, String author, String date) {
			this.topicid = topicid;
			this.author = author;
			this.date = date;
		}

		@Override
		public void run() {
			try {
				String response = new SubmitPraiseRequest(mContext).toSubmit(topicid, author, date);
				parseResult(response);
			} catch (Exception e) {
				mHandler.sendMessage(mHandler.obtainMessage(1, "出错了!"));
			}
		}
	}

	private void parseResult(String response) throws JSONException {
		if (HealLog.DEBUG) {
			HealLog.debugLog("parseResult:" + response);
		}

		// A null or empty reply, or an empty status, sends no message, so the listener gets no
		// callback for that submit.
		if (response != null && response.length() > 0) {
			JSONObject jsonObj = new JSONObject(response);
			String status = jsonObj.getString("status");
			String errMsg = jsonObj.getString("errMsg");
			if (!TextUtils.isEmpty(status)) {
				Message msg=Message.obtain();
				msg.what=status.equals("success")?0:1;
				msg.obj=errMsg;
				mHandler.sendMessage(msg);
			}
		}

	}

	private static class SubmitPraiseHandler extends Handler {
		/**
		 * Weak, so results for a listener that has been collected are dropped.
		 */
		private WeakReference<SubmitPraiseListener> mListenerRef;

		public SubmitPraiseHandler(SubmitPraiseListener listener) {
			this.mListenerRef = new WeakReference<SubmitPraiseListener>(
					listener);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				SubmitPraiseListener listener = mListenerRef.get();
				if (listener != null) {
					listener.SubmitPraiseSuccess((String)msg.obj);
				}
				break;
			case 1:
				SubmitPraiseListener loadListener = mListenerRef.get();
				if (loadListener != null) {
					loadListener.SubmitPraiseFailed((String)msg.obj);
				}
				break;
			}
		}
	}

	public interface SubmitPraiseListener {
		public void SubmitPraiseSuccess(String info);

		public void SubmitPraiseFailed(String info);
	}

}
