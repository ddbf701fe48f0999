/*
 * Keeps at most one overlay window showing the other user's round avatar at the top end of the
 * screen; a tap opens the match screen with 3 in a new task. show adds the window once and
 * afterwards only reloads the avatar. destroy removes the window but keeps the last message, so
 * back2Front can show it again while MatchHelper still holds a match. havaFloatPermission checks
 * the overlay permission and opens the system settings page when it is missing.
 */
package com.dalvevio.match.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalvevio.library.module.AppMaster;
import com.dalvevio.library.util.ImageViewUtil;
import com.dalvevio.match.DalvevioMatchActivity;
import com.dalvevio.match.MatchHelper;
import com.dalvevio.match.R;
import com.dalvevio.netty.client.bean.AudioMatchSuccessMessage;

/**
 * 语音通话浮窗: a small window over the app with the other user's avatar; a tap goes back to the call.
 */
public class ViiMatchFloatView {

    private static ViiMatchFloatView mInstance;

    /**
     * Synchronized, so two threads cannot each create an instance.
     */
    public static synchronized ViiMatchFloatView getInstance() {
        if (mInstance == null) {
            mInstance = new ViiMatchFloatView();
        }
        return mInstance;
    }

    public interface FloatPermission {
        void confirmResult(boolean yesNo);
    }

    // The window's view while it is shown
    private ImageView floatView;
    // The message shown; kept after destroy removed the window, so back2Front can show it again
    private AudioMatchSuccessMessage message;

    private ViiMatchFloatView() {
    }

    public void show(AudioMatchSuccessMessage message) {
        if (null == message) return;
        this.message = message;

        // The application context is used, so the window is tied to no single activity and the tap
        // needs a new task to start one.
        final Context context = AppMaster.getInstance().getAppContext();
        if (null == floatView) {
            floatView = (ImageView) LayoutInflater.from(context).inflate(R.layout.match_float_layout, null);
            floatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(DalvevioMatchActivity.createIntent(context, 3).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            });
            int size = context.getResources().getDimensionPixelSize(R.dimen.match_float_size);
            // From Android O the overlay type is TYPE_APPLICATION_OVERLAY, and earlier versions
            // use TYPE_PHONE; because the window is not focusable, key input still goes to the app
            // below.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(size, size,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            lp.gravity = Gravity.END | Gravity.TOP;
            // Moved down by two sizes: with a size of 60 px, the window's top sits 120 px below
            // the top edge.
            lp.y = size * 2;
            windowManager(context).addView(floatView, lp);
        }
        ImageViewUtil.getInstance().loadCircleImage(context, message.otherUser.getUserIcon(), floatView);
    }

    /**
     * Removes the window. The message it showed is kept for back2Front; with no window shown the
     * kept message is dropped.
     */
    public void destroy() {
        // The first call removes the window and keeps message; a second call with no window shown
        // drops message, so back2Front then shows nothing.
        if (null != floatView) {
            windowManager(floatView.getContext()).removeView(floatView);
            floatView = null;
        } else {
            message = null;
        }
    }

    /**
     * Shows again the window that destroy removed, while MatchHelper still holds the call.
     */
    public void back2Front() {
        AudioMatchSuccessMessage current = MatchHelper.getInstance().getMatchSuccessMessage();
        // Shows the match MatchHelper holds now rather than the kept message; when either one is
        // missing, the kept message is dropped.
        if (null != message && null != current) {
            show(current);
        } else {
            message = null;
        }
    }

    public void havaFloatPermission(Activity activity, FloatPermission floatPermission) {
        // Below Android M the overlay permission is granted at install, so no runtime check is
        // needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)) {
            floatPermission.confirmResult(true);
            return;
        }
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
        // Reports false at once without waiting for the settings page, so the caller has to check
        // again later.
        floatPermission.confirmResult(false);
    }

    private static WindowManager windowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
