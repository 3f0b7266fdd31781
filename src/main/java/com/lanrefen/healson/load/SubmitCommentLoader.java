/*
 * Posts a topic comment on a new worker thread and reports the outcome to a listener through a
 * Handler. The runnable sends message 0 when SubmitCommentRequest.toSubmit returns true and 1 when
 * it returns false or throws; the handler maps these to SubmitCommentSuccess and
 * SubmitCommentFailed.
 */
package com.lanrefen.healson.load;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SubmitCommentLoader {
	/**
	 * Bound to the Looper of the thread that builds the loader, so listener callbacks run on that
	 * thread.
	 */
	private SubmitCommentHandler mHandler;
	private Context mContext;

	public SubmitCommentLoader(Context ctx, SubmitCommentListener mListener) {
		mHandler = new SubmitCommentHandler(mListener);
		// The application context is kept rather than ctx, so a pending submit does not hold an
		// activity.
		mContext = ctx.getApplicationContext();
	}

	public void loadSubmitCommentByAsync(int topicid, String comment,
			String author, String date, int isAnonymous) {
		new Thread(new SubmitCommentRunnable(topicid, comment, author, date,
				isAnonymous)).start();
	}

	private class SubmitCommentRunnable implements Runnable {
		private int topicid;
		private String comment;
		private String author;
		private String date;
		private int isAnonymous;

		public SubmitCommentRunnable(int topicid, String comment,
				String author, String date, int isAnonymous) {
			this.topicid = topicid;
			this.comment = comment;
			this.author = author;
			this.date = date;
			this.isAnonymous = isAnonymous;
			System.out.println("SubmitCommentRunnable："+isAnonymous);
		}

		@Override
		public void run() {
			try {
				boolean flag = new SubmitCommentRequest(mContext).toSubmit(
						topicid, comment, author, date, isAnonymous);
				if (flag) {
					mHandler.sendEmptyMessage(0);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(1);
			}

		}
	}

	private static class SubmitCommentHandler extends Handler {
		/**
		 * Weak, so a listener collected before the reply arrives simply gets no callback.
		 */
		private WeakReference<SubmitCommentListener> mListenerRef;

		public SubmitCommentHandler(SubmitCommentListener listener) {
			this.mListenerRef = new WeakReference<SubmitCommentListener>(
					listener);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				SubmitCommentListener listener = mListenerRef.get();
				if (listener != null) {
					listener.SubmitCommentSuccess();
				}
				break;
			case 1:
				SubmitCommentListener loadListener = mListenerRef.get();
				if (loadListener != null) {
					loadListener.SubmitCommentFailed();
				}
				break;
			}
		}
	}

	public interface SubmitCommentListener {
		public void SubmitCommentSuccess();

		public void SubmitCommentFailed();
	}

}
