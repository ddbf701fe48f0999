/*
 * Splash screen that asks for storage, location and phone-state permissions as soon as it is
 * created. When all are granted, a handler counts down on the skip button and then moves on. When
 * any is refused, a dialog offers quitting or opening the app settings, and coming back from
 * settings asks again. Moving on, by countdown or by tapping skip, happens once and goes to the
 * main screen when logged in, or to the pre-login screen otherwise. A VIEW intent naming a live
 * room also opens the live player directly.
 */
package com.dalvevio.liveguo;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.dalvevio.bean.LiveItemModel;
import com.dalvevio.library.ViiLiveManage;
import com.dalvevio.library.base.BaseActivity;
import com.dalvevio.library.util.Log;
import com.dalvevio.library.util.StringUtil;
import com.dalvevio.library.view.SimpleButton;
import com.dalvevio.login.DalvevioLogin;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ViiSplashActivity extends BaseActivity {

    SimpleButton mSbSkip;
    /**
     * Guards _doSkip so that the countdown and the skip button together still start only one next
     * screen.
     */
    private boolean mIsSkip = false;
    /**
     * Worked through handleMessage: the first tick makes it 3 and shows 3s, then 2 after one
     * second, then 1 after another, where it calls _doSkip, about two seconds after the
     * permissions are settled.
     */
    private int recLen = 4;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the activity, the main thread, and may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                recLen--;
                if (mSbSkip != null) {
                    mSbSkip.setText("跳过 " + recLen + "s");
                }
                // Ticks reschedule themselves one second apart while the count is above 1; at 1
                // the queue is cleared and the splash moves on.
                if (recLen > 1) {
                    Message message = handler.obtainMessage(1);
                    handler.sendMessageDelayed(message, 1000);
                } else if (recLen <= 1) {
                    handler.removeCallbacksAndMessages(null);
                    _doSkip();
                }
            }
        }

    };
    /**
     * Set by any refusal and cleared only in onActivityResult before asking again, so an earlier
     * refusal does not stick after a visit to settings.
     */
    boolean isLackPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions();
        Intent intent = getIntent();
        String action = intent.getAction();
        // Only VIEW intents whose URI contains "//live?" and carries a non-empty anchorId open a
        // live player; the permission request and countdown go on either way.
        if (!StringUtil.isEmptyOrNullStr(action) && Intent.ACTION_VIEW.equals(action) && intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                Log.e("ViiSplashActivity====>", data.toString());
                if (data.toString().contains("//live?")) {
                    String anchorId = data.getQueryParameter("anchorId");
                    if (!StringUtil.isEmptyOrNullStr(anchorId)) {
                        ViiLiveManage.goLivePlay(ViiSplashActivity.this, schemaLiveItemModel(anchorId), 0, 12);
                    }
                }

            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A closed splash counts down no more, so only the live one moves on.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Builds a one-element list whose only item has just the anchor id set, the form goLivePlay is
     * given here.
     */
    private List<LiveItemModel> schemaLiveItemModel(String anchorId) {
        List<LiveItemModel> mLiveItemModels = new ArrayList<>();
        LiveItemModel liveItemModel = new LiveItemModel();
        liveItemModel.setAnchorId(anchorId);
        mLiveItemModels.add(liveItemModel);
        return mLiveItemModels;
    }

    @Override
    protected void initView() {
        mSbSkip = findViewById(R.id.sb_skip);
        mSbSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _doSkip();
            }
        });
    }

    private void _doSkip() {
        if (!mIsSkip) {
            mIsSkip = true;
            if (DalvevioLogin.isLogin()) {
                startActivity(ViiMainActivity.createIntent(getBaseContext()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } else {
                startActivity(ViiPreLoginActivity.createIntent(getBaseContext()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
            // Finishing after the start removes the splash; with mIsSkip already true, later calls
            // do nothing.
            finish();
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_splash;
    }

    @Override
    protected CharSequence setTitle() {
        return null;
    }

    private static final String PACKAGE_URL_SCHEME = "package:";
    private static final String[] permissionsGroup = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE};

    private void requestPermissions() {
        RxPermissions rxPermissions = new RxPermissions(this);

        // RxPermissions emits a single Boolean for the whole group, true only when every
        // permission is granted, and then completes.
        rxPermissions
                .request(permissionsGroup)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (!aBoolean) {
                            isLackPermission = true;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Decided on completion, after the one result has been seen: a refusal
                        // shows the dialog, otherwise the countdown starts with an immediate first
                        // tick.
                        if (isLackPermission) {
                            showMissingPermissionDialog();
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    }
                });
    }

    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.help);
        builder.setMessage(R.string.string_help_text);

        // 拒绝, 退出应用
        builder.setNegativeButton(R.string.quit,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        builder.setPositiveButton(R.string.settings,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });

        AlertDialog dialog = builder.create();
        // The dialog cannot be dismissed by back or by touching outside, so the user must pick
        // quit or settings.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        // Opens this app's details page in system settings; the result, with any code, lands in
        // onActivityResult.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every returning result, whatever its code, clears the flag and asks again, so
        // permissions granted in settings lead on to the countdown.
        isLackPermission = false;
        requestPermissions();

    }

}
