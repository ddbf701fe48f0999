/*
 * Takes a UserInfoModel in the "userInfo" extra and prefills the nickname. On save, it sends the
 * trimmed name through UserApi.nickName. On success, it returns RESULT_OK with the updated model
 * under the same extra key and finishes; on failure, it toasts and stays open.
 */
package com.dalvevio.user.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.dalvevio.api.ApiCallBack;
import com.dalvevio.api.UserApi;
import com.dalvevio.api.http.ViiApiResponse;
import com.dalvevio.bean.UserInfoModel;
import com.dalvevio.library.base.BaseActivity;
import com.dalvevio.library.util.StringUtil;
import com.dalvevio.user.R;

/**
 * Edits the nickname, saves it on the server and hands the updated model back as "userInfo".
 */
public class ViiMeModifyNickNameActivity extends BaseActivity {

    private EditText et_nick_name;
    /**
     * May be null when the caller passed no "userInfo" extra.
     */
    private UserInfoModel mUserInfoModel;

    /**
     * Callers should start this for a result, since the edited model only comes back through
     * setResult.
     */
    public static Intent createIntent(Context context, UserInfoModel info) {
        Intent intent = new Intent(context, ViiMeModifyNickNameActivity.class);
        intent.putExtra("userInfo", info);
        return intent;
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_me_modify_nickname;
    }

    @Override
    protected void initView() {
        et_nick_name = findViewById(R.id.et_nick_name);
        findViewById(R.id.tv_save).setOnClickListener(v -> save());
    }

    @Override
    protected void initData() {
        // May be null. Then the field starts empty, and a save without server data returns a null
        // "userInfo".
        mUserInfoModel = getIntent().getParcelableExtra("userInfo");
        if (mUserInfoModel != null && mUserInfoModel.getNickName() != null) {
            et_nick_name.setText(mUserInfoModel.getNickName());
            // Puts the cursor after the prefilled name.
            et_nick_name.setSelection(et_nick_name.length());
        }
    }

    @Override
    protected CharSequence setTitle() {
        return "修改昵称";
    }

    private void save() {
        // Trimmed, so a name of only spaces counts as empty and is rejected without a request.
        String nickName = et_nick_name.getText().toString().trim();
        if (StringUtil.isEmpty(nickName)) {
            showToast("昵称不能为空");
            return;
        }
        UserApi.nickName(this, nickName, new ApiCallBack<UserInfoModel>() {
            @Override
            public void apiSuccess(ViiApiResponse<UserInfoModel> response) {
                // Prefers the server's model. When the server sends none, it patches only the
                // nickname on the model passed in.
                if (response != null && response.data != null) {
                    mUserInfoModel = response.data;
                } else if (mUserInfoModel != null) {
                    mUserInfoModel.setNickName(nickName);
                }
                Intent intent = new Intent();
                intent.putExtra("userInfo", mUserInfoModel);
                // RESULT_OK is set even when the model is null, as when neither the server nor the
                // caller supplied one.
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void apiFailed(String msg) {
                // The screen stays open with the typed name, so the user can retry.
                showToast(msg);
            }
        });
    }
}
