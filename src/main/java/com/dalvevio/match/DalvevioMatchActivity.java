/*
 * Runs a three-stage voice match flow on one screen: type choice, matching, and the matched call.
 * It shows one of three child views and records the stage in currnetState. The starting stage
 * comes from createIntent's extra; initView reads it and initData needs that read before it shows
 * the matching page. initView also gives the MatchHelper singleton a MatchingListener for success,
 * start and stop messages and a MatchViewListener for page events, so the helper drives this
 * screen; onDestroy removes them only while they are still this instance's. The back control acts
 * by stage: leave and tear down, confirm a cancel, or hand the call to a float window.
 */
package com.dalvevio.match;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalvevio.api.MatchApi;
import com.dalvevio.library.base.BaseActivity;
import com.dalvevio.live.activity.ViiLiveUserReportActivity;
import com.dalvevio.match.listener.MatchViewListener;
import com.dalvevio.match.listener.MatchingListener;
import com.dalvevio.match.view.MatchView;
import com.dalvevio.match.view.MatchedView;
import com.dalvevio.match.view.MatchingView;
import com.dalvevio.match.view.ViiMatchFloatView;
import com.dalvevio.netty.client.bean.AudioMatchStartMessage;
import com.dalvevio.netty.client.bean.AudioMatchStopMessage;
import com.dalvevio.netty.client.bean.AudioMatchSuccessMessage;

public class DalvevioMatchActivity extends BaseActivity implements View.OnClickListener {

    private MatchView matchView;
    private MatchingView matchingView;
    private MatchedView matchedView;

    private RelativeLayout iv_back_layout;
    /**
     * Kept so onDestroy can check whether the helper still holds this screen's listener before
     * clearing both.
     */
    private MatchViewListener matchViewListener;

    // 当前状态,1-选择类型页面,2-匹配中页面,3-匹配成功页面
    private int currnetState = 1;

    /**
     * The stage is stored under "currnetState", the key initView reads back; a value other than 1,
     * 2 or 3 makes initData show no page at all.
     */
    public static Intent createIntent(Context context, int currnetState) {
        Intent i = new Intent(context, DalvevioMatchActivity.class);
        i.putExtra("currnetState", currnetState);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int initLayout() {
        return R.layout.activity_match;
    }

    @Override
    protected CharSequence setTitle() {
        return null;
    }

    @Override
    protected void initView() {
        // Falls back to 1, the type page, when the Intent has no such extra.
        currnetState = getIntent().getIntExtra("currnetState", 1);

        iv_back_layout = findViewById(R.id.iv_back_layout);
        iv_back_layout.setOnClickListener(this);

        matchView = findViewById(R.id.match_view);
        matchingView = findViewById(R.id.matching_view);
        matchedView = findViewById(R.id.matched_view);

        // Runs after the three views are looked up, so helper callbacks that arrive later find
        // them set.
        cmdMessageHandler();
    }

    @Override
    protected void initData() {
        // 切换到相应的页面
        if (currnetState == 1) {
            switchToMacthView(true);

        } else if (currnetState == 2) {
            switchToMacthingView();

        } else if (currnetState == 3) {
            // Redraws from the success message the helper kept when the broadcast came in, for
            // example when the screen is reopened during a call; it is null once the helper was
            // destroyed or no match has arrived.
            switchToMacthedView(MatchHelper.getInstance().getMatchSuccessMessage());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applied again each time focus returns, so the bars hide again after a window such as the
        // exit dialog closes.
        if (hasFocus) {
            hideNavigationBar();
        }
    }

    private void hideNavigationBar() {
        final View decorView = getWindow().getDecorView();
        // IMMERSIVE_STICKY lets a swipe show the bars only for a moment; the LAYOUT_ flags lay the
        // content out as if the bars were gone, so it does not jump when they show or hide.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);

        // Puts back the same flags whenever the FULLSCREEN bit is dropped; each call replaces the
        // previous listener on the decor view.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // 全屏状态被退出时重新隐藏
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

                    decorView.setSystemUiVisibility(uiOptions);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper outlives this screen (the call may go on in the float window), so it keeps
        // no listener of a closed one; a newer screen's listeners stay.
        if (MatchHelper.getInstance().getMatchViewListener() == matchViewListener) {
            MatchHelper.getInstance().setMatchingListener(null);
            MatchHelper.getInstance().setMatchViewListener(null);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_back_layout) {
            // On the type page, destroy ends any call, drops the listeners and the broadcast, and
            // clears the singleton, so the next getInstance starts fresh.
            if (currnetState == 1) {
                MatchHelper.getInstance().destroy();
                finish();
            } else if (currnetState == 2) {
                if (null != matchingView) {
                    // When matchingView.isPutUp() is true the screen just finishes: no cancel call
                    // is made and the helper keeps running.
                    if (matchingView.isPutUp()) {
                        finish();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("正在匹配，确认要退出吗？")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // 未收起时取消匹配
                                        if (!matchingView.isPutUp()) {
                                            MatchApi.audioCancel(null);
                                        }
                                        // Returns to the type page with false, where initData
                                        // passes true.
                                        switchToMacthView(false);

                                    }
                                })
                                .setNegativeButton("取消", null);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            } else if (currnetState == 3) {
                // On the call page the user either keeps the call in a float window or ends it.
                // Yes finishes and shows the float window with the stored success message, leaving
                // the helper alive; a new match screen later closes that window in
                // cmdMessageHandler. No destroys the helper, which leaves the room through
                // trtcCloudClose.
                ViiMatchFloatView.getInstance().havaFloatPermission(this, new ViiMatchFloatView.FloatPermission() {
                    @Override
                    public void confirmResult(boolean yesNo) {
                        if (yesNo) {
                            finish();
                            ViiMatchFloatView.getInstance().show(MatchHelper.getInstance().getMatchSuccessMessage());
                        } else {
                            MatchHelper.getInstance().destroy();
                            finish();
                        }
                    }
                });
            }
        }
    }

    /**
     * Each switch method calls this first, so the previous page's view is hidden and reset before
     * the new one is shown.
     */
    public void hiddenAllView() {
        if (null != matchView) {
            matchView.setVisibility(View.GONE);
            matchView.hiddenAllView();
        }

        if (null != matchingView) {
            matchingView.setVisibility(View.GONE);
            matchingView.hiddenAllView();
        }

        if (null != matchedView) {
            matchedView.setVisibility(View.GONE);
            matchedView.hiddenAllView();
        }

    }

    /**
     * The switch methods set currnetState even when the view is null, so the back control always
     * follows the stage last chosen.
     */
    public void switchToMacthView(boolean isReadyData) {
        hiddenAllView();

        currnetState = 1;

        if (null != matchView) {
            matchView.setVisibility(View.VISIBLE);
            matchView.readyData(isReadyData);
        }

    }

    public void switchToMacthingView() {
        hiddenAllView();

        currnetState = 2;

        if (null != matchingView) {
            matchingView.setVisibility(View.VISIBLE);
            matchingView.readyData();
        }

    }

    public void switchToMacthedView(AudioMatchSuccessMessage matchSuccessMessage) {
        hiddenAllView();

        currnetState = 3;

        if (null != matchedView) {
            matchedView.setVisibility(View.VISIBLE);
            matchedView.readyData(matchSuccessMessage);
        }

    }

    // 启动消息监听
    private void cmdMessageHandler() {

        // 隐藏浮窗
        ViiMatchFloatView.getInstance().destroy();

        // 监听是否有消息需要显示此相关界面的消息
        MatchHelper.getInstance().registerMatching();
        // A success message moves to page 3. Start and stop messages only make matchedView
        // visible: they neither hide the other views nor change currnetState, so they expect page
        // 3 to be showing.
        MatchHelper.getInstance().setMatchingListener(new MatchingListener() {
            @Override
            public void matchSuccessMessage(AudioMatchSuccessMessage matchSuccessMessage) {
                switchToMacthedView(matchSuccessMessage);
            }

            @Override
            public void matchStartMessage(AudioMatchStartMessage startMessage) {
                if (null != matchedView) {
                    matchedView.setVisibility(View.VISIBLE);
                    matchedView.readyAudioStart(startMessage);
                }
            }

            @Override
            public void matchStopMessage(AudioMatchStopMessage stopMessage) {
                if (null != matchedView) {
                    matchedView.setVisibility(View.VISIBLE);
                    matchedView.readyAudioStop(stopMessage);
                }
            }
        });

        // 匹配页面切换事件监听
        MatchHelper.getInstance().setMatchViewListener(matchViewListener = new MatchViewListener() {
            @Override
            public void matchType(int type) {
                // Type 1 moves to the matching page; type 2 opens ViiFateActivity and leaves this
                // screen on its current stage; any other value does nothing.
                if (type == 1) {
                    switchToMacthingView();
                } else if (type == 2) {
                    Intent intent = new Intent(DalvevioMatchActivity.this, ViiFateActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void matchFinished() {
                // The helper calls this after its audioStop request answers, whether it succeeded
                // or failed.
                switchToMacthView(false);
            }

            @Override
            public void report(long userid) {
                // The user id is turned into a string by concatenation, because createIntent takes
                // it as text.
                startActivity(ViiLiveUserReportActivity.createIntent(DalvevioMatchActivity.this, userid + ""));
            }
        });
    }

}
