package com.dalvevio.liveguo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalvevio.api.ApiCallBack;
import com.dalvevio.api.UserApi;
import com.dalvevio.api.http.ViiApiResponse;
import com.dalvevio.bean.UserInfoModel;
import com.dalvevio.library.base.BaseActivity;
import com.dalvevio.library.util.ConstantUtil;
import com.dalvevio.login.DalvevioLogin;
import com.dalvevio.match.DalvevioMatchActivity;
import com.dalvevio.message.fragment.ViiMessageFragmentManager;
import com.dalvevio.near.fragment.PeopleListFragment;
import com.dalvevio.near.fragment.ViiFateFlutterFragment;
import com.dalvevio.user.UserInfoHelp;
import com.dalvevio.user.fragment.ViiMeFlutterFragment;
import com.dalvevio.user.fragment.ViiMeFragment;

/**
 * 主页: six tabs in one container (0 附近, 1 新人, 2 消息, 3 缘分, 4 我的, 5 空间), each added on its first
 * selection and afterwards only shown or hidden, plus the 匹配 item that opens voice match.
 */
public class ViiMainActivity extends BaseActivity {

    private static final int[] TAB_IDS = {R.id.main_tab_near, R.id.main_tab_new, R.id.main_tab_message,
            R.id.main_tab_fate, R.id.main_tab_me, R.id.main_tab_space};

    private static final int ME_TAB = 4;

    private final Fragment[] fragments = {new PeopleListFragment(0), new PeopleListFragment(1),
            new ViiMessageFragmentManager(), new ViiFateFlutterFragment(), ViiMeFragment.createInstance(),
            new ViiMeFlutterFragment()};
    private final boolean[] added = new boolean[TAB_IDS.length];
    private final TextView[] tabs = new TextView[TAB_IDS.length];

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConstantUtil.TAB_SELECT.equals(action)) {
                int position = intent.getIntExtra("position", 0);
                if (position >= 0 && position < fragments.length) {
                    changeTo(position);
                }
            } else if (ConstantUtil.LOGINSUCCESS.equals(action)) {
                ViiMeFragment me = (ViiMeFragment) fragments[ME_TAB];
                // An attached 我的 tab fetches and caches the profile itself; one request is enough.
                if (me.getActivity() != null) {
                    me.loginChange(true);
                } else {
                    cacheUserInfo();
                }
            } else if (ConstantUtil.LOGINOUT.equals(action)) {
                ((ViiMeFragment) fragments[ME_TAB]).loginChange(false);
            }
        }
    };

    public static Intent createIntent(Context context) {
        return new Intent(context, ViiMainActivity.class);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int page = i;
            tabs[i] = findViewById(TAB_IDS[i]);
            tabs[i].setOnClickListener(v -> changeTo(page));
        }
        findViewById(R.id.main_tab_match).setOnClickListener(v ->
                startActivity(DalvevioMatchActivity.createIntent(this, 1)));
    }

    @Override
    protected void initData() {
        IntentFilter filter = new IntentFilter(ConstantUtil.TAB_SELECT);
        filter.addAction(ConstantUtil.LOGINSUCCESS);
        filter.addAction(ConstantUtil.LOGINOUT);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        // Tabs restored with a recreated screen take their places, so none is added twice.
        for (int i = 0; i < fragments.length; i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (restored != null) {
                fragments[i] = restored;
                added[i] = true;
            }
        }
        changeTo(0);
        cacheUserInfo();
    }

    /**
     * Every login ends here, so the logged-in user's profile is fetched and cached, as the 我的 tab
     * does, for every screen that reads UserInfoHelp.
     */
    private void cacheUserInfo() {
        if (DalvevioLogin.isLogin()) {
            UserApi.getUserInfo(this, new ApiCallBack<UserInfoModel>() {
                @Override
                public void apiSuccess(ViiApiResponse<UserInfoModel> json) {
                    if (json != null) {
                        UserInfoHelp.getInstance().setUserInfo(json.data);
                    }
                }

                @Override
                public void apiFailed(String msg) {
                }
            });
        }
    }

    /**
     * Shows tab page and hides every other tab added so far; the selected word takes the select
     * colour.
     */
    public void changeTo(int page) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == page) {
                if (!added[i]) {
                    ft.add(R.id.main_container, fragments[i], "tab" + i);
                    added[i] = true;
                }
                ft.show(fragments[i]);
            } else if (added[i]) {
                ft.hide(fragments[i]);
            }
            tabs[i].setTextColor(getResources().getColor(i == page ? R.color.main_font_select_color : R.color.font1));
        }
        // A broadcast may arrive after the state is saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected CharSequence setTitle() {
        return null;
    }
}
