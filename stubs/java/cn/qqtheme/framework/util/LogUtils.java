// Stands in for AndroidPicker's LogUtils (cn.qqtheme.framework), which is not served: writes to the Android log.
package cn.qqtheme.framework.util;

import android.util.Log;

public class LogUtils {
    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
