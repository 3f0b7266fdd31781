package com.lanrefen.healson.load;

import android.content.Context;
import android.text.TextUtils;

import com.lanrefen.healson.util.HealLog;

import org.json.JSONObject;

public class SubmitCommentRequest extends BaseRequest {

	public SubmitCommentRequest(Context context) {
		super(context);
	}

	/**
	 * Values are joined without URL encoding, so a comment containing & or = changes the form
	 * fields sent.
	 */
	public boolean toSubmit(int topicid, String comment, String author,
			String date, int isAnonymous) {
		HttpOperation operator = new HttpOperation();
		String url = HttpOperation.BASE_URL + "/topic/comment/add/" + topicid;
		String parmas = "comment=" + comment + "&author=" + author
				+ "&publishDate=" + date + "&isAnonymous=" + isAnonymous;
		String response = operator.connectPostbyForm(url, parmas);
		if (HealLog.DEBUG) {
			HealLog.debugLog(response);
		}
		return parseResult(response);
	}

	/**
	 * True only for a non-empty body with status "success"; bad json or a missing status yields
	 * false.
	 */
	private boolean parseResult(String response) {
		if (HealLog.DEBUG) {
			HealLog.debugLog("parseResult:" + response);
		}
		boolean flag = false;
		if (response != null && response.length() > 0) {
			try {
				JSONObject jsonObj = new JSONObject(response);
				String status = jsonObj.getString("status");
				if (!TextUtils.isEmpty(status)) {
					if (status.equals("success")) {
						flag = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

}
