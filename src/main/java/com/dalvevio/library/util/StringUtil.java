package com.dalvevio.library.util;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Also true for the text "null", as a null turned into text reads.
     */
    public static boolean isEmptyOrNullStr(String s) {
        return isEmpty(s) || "null".equalsIgnoreCase(s.trim());
    }
}
