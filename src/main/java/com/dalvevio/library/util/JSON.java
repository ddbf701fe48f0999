package com.dalvevio.library.util;

import com.alibaba.fastjson.JSONObject;

/**
 * fastjson helpers.
 */
public class JSON {
    /**
     * A JSON text is parsed, any other object is turned into a map of its properties; null gives
     * null.
     */
    public static JSONObject parseObject(Object object) {
        if (object == null) {
            return null;
        }
        if (object instanceof String) {
            return com.alibaba.fastjson.JSON.parseObject((String) object);
        }
        return (JSONObject) com.alibaba.fastjson.JSON.toJSON(object);
    }
}
