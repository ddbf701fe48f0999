package com.dalvevio.library.base;

import android.app.Application;

/**
 * Base of the app's Application; the app registers itself with AppMaster and ModuleMaster.
 */
public class BaseApplication extends Application {
}
