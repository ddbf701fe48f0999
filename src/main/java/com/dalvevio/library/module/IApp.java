/*
 * Implemented by the app so library code, through AppMaster, reaches its context.
 */
package com.dalvevio.library.module;

import android.content.Context;

public interface IApp {
    Context getAppContext();

    String getApplicationId();
}
