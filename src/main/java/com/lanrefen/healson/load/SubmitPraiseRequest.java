/*
 * Sends a praise for one published item: it adds the id, author and publish date to the JSON
 * object from the base request, posts it to the community praise path ending in that id, and
 * returns the raw response text.
 */
package com.lanrefen.healson.load;

import android.content.Context;

import com.lanrefen.healson.util.HealLog;

import org.json.JSONObject;

public class SubmitPraiseRequest extends BaseRequest{

	public SubmitPraiseRequest(Context context) {
		super(context);
	}
	
	public String toSubmit(int publishId,String author,String publishDate) {
		JSONObject jsonObject=getJsonObject();
		try {
			jsonObject.put("id", publishId);
			jsonObject.put("author", author);
			jsonObject.put("publishDate", publishDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpOperation operate=new HttpOperation();
        String param = jsonObject.toString();
        String result = operate.getDatabyNet("POST", HttpOperation.BASE_URL + "/community/praise/"+publishId, param);
        if(HealLog.DEBUG)
        	HealLog.debugLog(result);
		return result;
	}
}
