package com.talbeza.mobilepos.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Indents a JSON text for the log.
 */
public class LogParserJson {

    /**
     * An object or array indented by 4; any other text is returned unchanged.
     */
    public static String json(String json) throws JSONException {
        // Trimmed only for the check, so unchanged text keeps its spaces. A leading { or [ that is
        // not valid JSON throws JSONException.
        String text = json.trim();
        if (text.startsWith("{")) {
            return new JSONObject(text).toString(4);
        }
        if (text.startsWith("[")) {
            return new JSONArray(text).toString(4);
        }
        return json;
    }
}
