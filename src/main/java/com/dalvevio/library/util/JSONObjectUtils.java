package com.dalvevio.library.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectUtils {
    /**
     * Returns null when the text is empty or not a JSON object.
     */
    public static JSONObject getJSONObject(String json) {
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            Log.e("JSONObjectUtils", e.getMessage());
            return null;
        }
    }
}
