package com.dalvevio.library.module;

import android.app.Activity;
import android.content.Context;

import com.dalvevio.library.interfaces.ActivityStack;

/**
 * Gives library code the app context (from the IApp the app sets) and the top activity.
 */
public class AppMaster {

    private static final AppMaster instance = new AppMaster();
    private IApp app;

    public static AppMaster getInstance() {
        return instance;
    }

    public void setApp(IApp app) {
        this.app = app;
    }

    public Context getAppContext() {
        return app == null ? null : app.getAppContext();
    }

    public Activity getActivity() {
        return ActivityStack.getAppStack().currentActivity();
    }
}
