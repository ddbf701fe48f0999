/*
 * Broadcast action names and server settings. Each setting is read once at class load from a JVM
 * system property, with a built-in default when the property is unset.
 */
package com.dalvevio.library.util;

/**
 * Broadcast actions and the settings that point the app at its server (this machine by default).
 */
public class ConstantUtil {
    public static final String LOGINSUCCESS = "com.dalvevio.action.LOGIN_SUCCESS";
    public static final String LOGINOUT = "com.dalvevio.action.LOGIN_OUT";
    public static final String TAB_SELECT = "com.dalvevio.action.TAB_SELECT";

    public static final String API_BASE_URL = System.getProperty("dalvevio.api", "http://127.0.0.1:18080/");
    public static final String IM_HOST = System.getProperty("dalvevio.im.host", "127.0.0.1");
    /**
     * Integer.getInteger also uses the default when the property is not a valid integer.
     */
    public static final int IM_PORT = Integer.getInteger("dalvevio.im.port", 18081);
    public static final String OSS_ENDPOINT = System.getProperty("dalvevio.oss", "http://127.0.0.1:18080");
    public static final String OSS_BUCKET = System.getProperty("dalvevio.oss.bucket", "dalvevio");
    /**
     * Plain concatenation, so API_BASE_URL must end with a slash, as its default does.
     */
    public static final String USER_PROTOCOL = API_BASE_URL + "protocol/user.html";
    public static final String PRIVATE_PROTOCOL = API_BASE_URL + "protocol/private.html";
}
