/*
 * Shows the native "me" tab: a profile header with avatar, name, fan, follow and message counts, a
 * live-in-follows badge, profile completion and verification state. initData fills it from the
 * cached user info in UserInfoHelp; refreshData, run on each resume and when the tab is shown
 * again, fetches fresh info from UserApi, caches it and redraws, or resets the header when logged
 * out. Clicks open the user info screen, the follow lists, the message tab through a local
 * broadcast or verification, and the user info screen's result updates the cache, name and avatar.
 */
package com.dalvevio.user.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalvevio.api.ApiCallBack;
import com.dalvevio.api.UserApi;
import com.dalvevio.api.http.ViiApiResponse;
import com.dalvevio.bean.UserInfoModel;
import com.dalvevio.library.base.BaseFragment;
import com.dalvevio.library.module.LoginModule;
import com.dalvevio.library.module.ModuleMaster;
import com.dalvevio.library.util.ConstantUtil;
import com.dalvevio.library.util.ImageViewUtil;
import com.dalvevio.umeng.DalvevioUmeng;
import com.dalvevio.user.R;
import com.dalvevio.user.UserInfoHelp;
import com.dalvevio.user.activity.ViiMeMyFollowActivity;
import com.dalvevio.user.activity.ViiMeUserInfoActivity;

import java.util.HashMap;
import java.util.Map;

public class ViiMeFragment extends BaseFragment implements View.OnClickListener {

    public static ViiMeFragment createInstance(){
        return new ViiMeFragment();
    }
    
    private RelativeLayout rr_go_userinfo;
    private ImageView img_avatae;
    private TextView tv_name;
    private TextView tv_follow_num;
    private TextView tv_fans_num;
    private TextView tv_message_num;
    private TextView tv_live_num;
    private LinearLayout ll_follows;
    private LinearLayout ll_fans;
    private LinearLayout ll_messages;
    /**
     * The model on screen; it comes from the cache, the network or the user info screen's result,
     * and the user info click needs it to be non-null.
     */
    private UserInfoModel mUserInfoModel;
    /**
     * Set only in initData; refreshData reads this field, so if it is null every refresh shows the
     * logged-out header.
     */
    private LoginModule loginModule;

    private ImageView img_verified;
    private LinearLayout ll_unverified;
    private LinearLayout ll_completed;
    private TextView tv_completed;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout must be set before initView, which finds its views in it.
        setStatuBar();
        setContentView(R.layout.tab_me_fragment);
        initView();
        initData();
        initEvent();
        return view;
    }

    @Override
    public void setStatuBar() {
    }

    @Override
    public void initView() {
        rr_go_userinfo = findViewById(R.id.rr_go_userinfo);
        img_avatae = findViewById(R.id.img_avatae);
        tv_name = findViewById(R.id.tv_name);
        tv_follow_num = findViewById(R.id.tv_follow_num);
        tv_fans_num = findViewById(R.id.tv_fans_num);
        tv_message_num = findViewById(R.id.tv_message_num);
        tv_live_num = findViewById(R.id.tv_live_num);

        ll_follows = findViewById(R.id.ll_follows);
        ll_fans = findViewById(R.id.ll_fans);
        ll_messages = findViewById(R.id.ll_messages);

        img_verified = findViewById(R.id.img_verified);
        ll_unverified = findViewById(R.id.ll_unverified);
        ll_completed = findViewById(R.id.ll_completed);
        tv_completed = findViewById(R.id.tv_completed);

        rr_go_userinfo.setOnClickListener(this);
        ll_follows.setOnClickListener(this);
        ll_fans.setOnClickListener(this);
        ll_messages.setOnClickListener(this);
        // Only these five views take clicks; the completion row has no listener.
        ll_unverified.setOnClickListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show and hide transactions do not call onResume, so a tab coming back into view
        // refreshes here.
        if( !hidden){
            refreshData();
        }

    }

    @Override
    public void initData() {

        loginModule = ModuleMaster.getInstance().getLoginModule();
        // Only the cached info is shown at creation; the network fetch happens in refreshData.
        if (loginModule != null && loginModule.isLogin(context)) {
            mUserInfoModel = UserInfoHelp.getInstance().getUserInfo();
            showUserInfo();
        }

    }

    public void refreshData() {
        // The check skips the refresh while the fragment has no activity.
        if (getActivity() != null) {

            boolean isLogin = false;

            if (loginModule != null) {
                isLogin = loginModule.isLogin(context);
            }

            if ( isLogin) {
                // The header is redrawn later, in the request's callback, not by this call.
                loginRequest();
            } else {
                showLogoutUI();
            }

        }
    }

    private void showLogoutUI() {
        // Resets every count to "0" and hides all badges, so nothing from the last account stays
        // visible.
        img_avatae.setImageResource(R.drawable.vii_default_icon);
        tv_name.setText("点击登录");
        tv_fans_num.setText("0");
        tv_follow_num.setText("0");
        tv_message_num.setText("0");

        tv_live_num.setVisibility(View.GONE);

        ll_completed.setVisibility(View.GONE);
        img_verified.setVisibility(View.GONE);
        ll_unverified.setVisibility(View.GONE);
    }


    private void loginRequest() {

        UserApi.getUserInfo(getContext(), new ApiCallBack<UserInfoModel>() {
            @Override
            public void apiSuccess(ViiApiResponse<UserInfoModel> json) {
                if (json != null) {
                    try {
                        mUserInfoModel = json.data;
                        // The fetched model is written to the shared cache, so other screens
                        // reading UserInfoHelp see the same data.
                        UserInfoHelp.getInstance().setUserInfo(mUserInfoModel);
                        showUserInfo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void apiFailed(String msg) {

            }
        });
    }

    private void showUserInfo() {
        // The check is needed because this runs from a network callback, which can arrive after
        // the fragment has left its activity.
        if (getActivity() != null && mUserInfoModel != null) {
            tv_name.setText(mUserInfoModel.getNickName());
            ImageViewUtil.getInstance().loadCircleImage(getContext(), mUserInfoModel.getUserIcon(), img_avatae);
            // Concatenating with "" turns the count into text; passing an int to setText would be
            // read as a string resource ID.
            tv_fans_num.setText("" + mUserInfoModel.getFollowMeNum());
            tv_follow_num.setText("" + mUserInfoModel.getMyFollowNum());
            tv_message_num.setText("" + mUserInfoModel.getReads());


            // A count of 0 hides the badge; for example 3 shows "3直播".
            if (mUserInfoModel.getLiveInMyFollow() == 0) {
                tv_live_num.setVisibility(View.GONE);
            } else {
                tv_live_num.setVisibility(View.VISIBLE);
                tv_live_num.setText(mUserInfoModel.getLiveInMyFollow() + "直播");
            }



            // A rate of 100 hides the completion row and 60 shows "完善资料60%"; 0 or less changes
            // nothing, so the row keeps the state it already had, such as hidden after logout.
            if (mUserInfoModel.getCompleteRate() == 100) {
                if (ll_completed != null) ll_completed.setVisibility(View.GONE);
                if (tv_completed != null) tv_completed.setVisibility(View.GONE);
            } else {
                if (ll_completed != null && tv_completed != null && mUserInfoModel != null && mUserInfoModel.getCompleteRate() > 0) {
                    ll_completed.setVisibility(View.VISIBLE);
                    tv_completed.setVisibility(View.VISIBLE);
                    tv_completed.setText("完善资料" + mUserInfoModel.getCompleteRate() + "%");
                }
            }


            // The verified mark and the unverified link are never shown together.
            if (mUserInfoModel.isVerified()) {
                img_verified.setVisibility(View.VISIBLE);
                ll_unverified.setVisibility(View.GONE);
            } else {
                img_verified.setVisibility(View.GONE);
                ll_unverified.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void initEvent() {

    }


    @Override
    public void onResume() {
        // Each resume, when logged in, sends a new user info request.
        refreshData();
        super.onResume();
    }

    /**
     * Lets a caller push a login change in; true fetches fresh info, false resets the header.
     */
    public void loginChange(boolean loginStatus) {
        if (getActivity() != null) {
            if (loginStatus) {
                loginRequest();
            } else {
                showLogoutUI();
            }

        }
    }



    
    @Override
    public void onClick(View v) {
        // The login module is read again on every click rather than taken from the field.
        LoginModule loginModule = null;
        int id = v.getId();
        boolean isLogin = false;
        loginModule = ModuleMaster.getInstance().getLoginModule();
        if (loginModule != null) {
            isLogin = loginModule.isLogin(getContext());
        }


        if (id == R.id.rr_go_userinfo) {



            Map<String, String> umengMap = new HashMap<>();
            umengMap.put("source", "tab_my");
            // The event is logged before the login check, so logged-out taps are counted too.
            DalvevioUmeng.onEvent("dalvevio_user_center", umengMap);


            if (isLogin) {
                // If the user is logged in but no model has loaded yet, the tap does nothing.
                if (mUserInfoModel!=null) {
                    startActivityForResult(ViiMeUserInfoActivity.createIntent(getContext(),mUserInfoModel).
                            setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),101);
                }
            } else {
                if (loginModule != null) {
                    loginModule.Login(getContext());
                }
            }
        } else if (id == R.id.ll_follows) {
            if (isLogin){
                startActivity(ViiMeMyFollowActivity.createIntent(getContext(),true).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } else {
                if (loginModule != null) {
                    loginModule.Login(getContext());
                }
            }

        } else if (id == R.id.ll_fans) {
            if (isLogin){
                startActivity(ViiMeMyFollowActivity.createIntent(getContext(),false).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } else {
                if (loginModule != null) {
                    loginModule.Login(getContext());
                }
            }

        } else if (id == R.id.ll_messages) {

            // The messages tile needs no login; it asks whatever listens for TAB_SELECT to switch
            // to position 2.
            Intent mIntent = new Intent(ConstantUtil.TAB_SELECT);
            mIntent.putExtra("position", 2);
            LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);

        } else if (id == R.id.ll_unverified) {
            ModuleMaster.getInstance().getVerificationModule().goVerification(context);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 101 with RESULT_OK and data counts; just the name and avatar are redrawn,
        // and the counts wait for the next refresh.
        if (requestCode==101&&resultCode==Activity.RESULT_OK&&data!=null){
            UserInfoModel userInfoModel = data.getParcelableExtra("userInfo");
            if (userInfoModel!=null){
                this.mUserInfoModel = userInfoModel;
                UserInfoHelp.getInstance().setUserInfo(mUserInfoModel);
                tv_name.setText(mUserInfoModel.getNickName());
                ImageViewUtil.getInstance().loadCircleImage(getContext(), mUserInfoModel.getUserIcon(), img_avatae);
            }
        }
    }
}
