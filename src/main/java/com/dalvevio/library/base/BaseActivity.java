/*
 * Base for the app's screens: subclasses supply a layout id, a title and view and data setup, and
 * onCreate runs them in a fixed order after registering the activity in ActivityStack and setting
 * up a translucent status bar with dark icons. Result, pause, resume and destroy callbacks are
 * passed to DalvevioUmeng, and destroy also removes the activity from ActivityStack. It also
 * offers two toasts shared by every instance, keyboard show and hide, and click listener bases.
 */
package com.dalvevio.library.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvevio.library.R;
import com.dalvevio.library.interfaces.ActivityStack;
import com.dalvevio.library.util.StatusBarUtil;
import com.dalvevio.umeng.DalvevioUmeng;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class BaseActivity extends AppCompatActivity
{
    protected final String TAG = getClass().getSimpleName();
    protected abstract int initLayout();
    protected abstract void initView();
    protected abstract void initData();

    private static Toast toast;
    private static Toast toastCenter;

    protected abstract CharSequence setTitle();
    public Context context;

    private boolean isUseBackClick = true;       //是否使用默认返回按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Only on API 26 exactly and only for a translucent or floating theme is the orientation
        // reset, and it runs before super.onCreate so the activity's info is already changed when
        // the framework sets the activity up.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            fixOrientation();
        }
        super.onCreate(savedInstanceState);
        // Set before initView and initData so subclasses can use it there; the showToast fallback
        // also uses it.
        this.context = this;
        ActivityStack.getAppStack().addActivity(this);
        setContentView(initLayout());
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        StatusBarUtil.setStatusBarDarkTheme(this, true);
        initView();
        initData();
        // Runs last, so setUseBackClick(false) called from initView or initData still takes
        // effect, and setTitle may rely on data loaded in initData.
        setUpActionBarView();
    }

    /**
     * 判断是否是透明主题
     * @return 是否透明或浮动
     */
    private boolean isTranslucentOrFloating()
    {
        boolean result = false;
        try {
            // Any failure here, such as a missing or blocked class, field or method, is printed
            // and result stays false, so the orientation fix is skipped.
            Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");
            Field windowField = styleableClass.getField("Window");
            int[] windowStyleable = (int[]) windowField.get(null);
            TypedArray typedArray = obtainStyledAttributes(windowStyleable);
            Method isTranslucentOrFloatingMethod = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            isTranslucentOrFloatingMethod.setAccessible(true);
            // invoke with a null target works because the looked-up method is static.
            result = (boolean) isTranslucentOrFloatingMethod.invoke(null, typedArray);
            typedArray.recycle();
            isTranslucentOrFloatingMethod.setAccessible(false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean fixOrientation()
    {
        try {
            // Changes the activity's own ActivityInfo through Activity's private field; it returns
            // false when the field can't be read, and the caller ignores the result.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //顶部栏
    protected void setUpActionBarView()
    {

        TextView titleView = findViewById(R.id.tv_title);
        RelativeLayout rrBackLayout = findViewById(R.id.rr_back);

        if (titleView != null) {
            // A null title shows as empty text rather than the string "null".
            titleView.setText(setTitle() == null ? "" : setTitle());
        }

        // The back row is wired only when it exists and is visible at this moment; making it
        // visible later adds no listener.
        if (isUseBackClick && (rrBackLayout != null && rrBackLayout.getVisibility() == View.VISIBLE)) {
            rrBackLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void setUseBackClick(boolean useBackClick) {
        isUseBackClick = useBackClick;
    }

    /**
     * An inner class, so each listener holds this activity and can only be made from a
     * BaseActivity instance.
     */
    abstract public class OnSingleClickListener implements View.OnClickListener {

        /**
         * Per listener instance, starting at 0, so the first click passes. Clicks at 5000, 5600
         * and 6100 ms: 5000 runs, 5600 is dropped (600 < 1000), 6100 runs (1100 >= 1000).
         */
        private long lastClickTime;
        private static final int MIN_CLICK_DELAY_TIME = 1000;

        @Override
        public void onClick(View v) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                onSingleClick(v);
            }
        }

        public abstract void onSingleClick(View v);
    }

    abstract public class OnMultiClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Every click is passed through with no delay check.
            onMultiClick(v);
        }

        public abstract void onMultiClick(View v);
    }

    /**
     * Toast 显示
     *
     * @param msg 显示内容
     */
    public void showToast(final String msg) {
        try {
            // The toast is static, so all BaseActivity instances share it. Reusing it replaces the
            // text of a toast already on screen instead of stacking a new one. It holds the
            // application context, so it keeps no closed activity alive.
            if (toast == null) {
                toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
            } else {
                toast.setText(msg);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toast.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback for a thread without a Looper: the toast is made and shown on the UI
            // thread, and the calling thread goes on.
            runOnUiThread(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view nothing happens, since hiding needs a window token from a view.
        if (null != getCurrentFocus() && null != imm) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * 显示键盘
     */
    public void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != getCurrentFocus() && null != imm) {
            imm.showSoftInput(getCurrentFocus(), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first, then the same result is passed to DalvevioUmeng.
        DalvevioUmeng.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getAppStack().removeActivity(this);
        DalvevioUmeng.onDestroy(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DalvevioUmeng.analysisOnPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DalvevioUmeng.analysisOnResume(this);
    }

    public void showToastCenter(final String message) {
        try {
            // Gravity is set only when the toast is made; reuse keeps it centred because only the
            // text changes.
            if (toastCenter == null) {
                toastCenter = Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_SHORT);
                toastCenter.setGravity(Gravity.CENTER, 0, 0);
            } else {
                toastCenter.setText(message);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toastCenter.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Made on the UI thread, as a thread without a Looper cannot make one. Replaces the
            // shared instance, so later calls on any thread reuse this toast.
            runOnUiThread(() -> {
                toastCenter = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                toastCenter.setGravity(Gravity.CENTER, 0, 0);
                toastCenter.show();
            });
        }
    }

}
