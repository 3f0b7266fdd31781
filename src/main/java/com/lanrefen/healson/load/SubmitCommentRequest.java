/*
 * Sends a comment form to the topic's add URL and reports whether the JSON reply's status equals
 * success.
 */
package com.lanrefen.healson.load;

import android.content.Context;
import android.text.TextUtils;

import com.lanrefen.healson.util.HealLog;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SubmitCommentRequest extends BaseRequest {

	public SubmitCommentRequest(Context context) {
		super(context);
	}

	/**
	 * Values are URL-encoded as UTF-8, so a comment containing & or = stays one form field.
	 */
	public boolean toSubmit(int topicid, String comment, String author,
			String date, int isAnonymous) throws UnsupportedEncodingException {
		HttpOperation operator = new HttpOperation();
		// The topic id goes in the path, e.g. topicid 42 ends the URL with /topic/comment/add/42.
		String url = HttpOperation.BASE_URL + "/topic/comment/add/" + topicid;
		// String.valueOf turns a null author into the text null, while a null comment or date
		// makes URLEncoder throw out of toSubmit.
		String params = "comment=" + URLEncoder.encode(comment, "UTF-8") + "&author=" + URLEncoder.encode(String.valueOf(author), "UTF-8")
				+ "&publishDate=" + URLEncoder.encode(date, "UTF-8") + "&isAnonymous=" + isAnonymous;
		String response = operator.connectPostbyForm(url, params);
		if (HealLog.DEBUG) {
			HealLog.debugLog(response);
		}
		return parseResult(response);
	}

	private boolean parseResult(String response) {
		if (HealLog.DEBUG) {
			HealLog.debugLog("parseResult:" + response);
		}
		boolean flag = false;
		// A null, empty or unparsable reply, or one without a status field, yields false.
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
