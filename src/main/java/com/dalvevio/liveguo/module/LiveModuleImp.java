package com.dalvevio.liveguo.module;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.dalvevio.api.ApiCallBack;
import com.dalvevio.api.UserFollowApi;
import com.dalvevio.api.http.ViiApiResponse;
import com.dalvevio.library.interfaces.onFollowListener;
import com.dalvevio.library.module.LiveModule;
import com.dalvevio.library.util.ToastUtil;
import com.dalvevio.liveguo.R;

public class LiveModuleImp extends LiveModule {

    /**
     * A small card of the user with a follow / unfollow button. It is opened from the follow list,
     * so the user starts as followed. Each change the server agrees to is reported as (0 = no
     * longer followed, 1 = followed, position); the card stays open so the user can follow again.
     */
    @Override
    public void openFollowDialog(Activity activity, String userId, String source, int position, onFollowListener listener) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_follow_user);
        ((TextView) dialog.findViewById(R.id.lists_follow_id)).setText("ID：" + userId);
        TextView btn = dialog.findViewById(R.id.lists_follow_btn);
        final boolean[] followed = {true};
        btn.setText("取消关注");
        btn.setOnClickListener(v -> {
            ApiCallBack callBack = new ApiCallBack() {
                @Override
                public void apiSuccess(ViiApiResponse response) {
                    followed[0] = !followed[0];
                    btn.setText(followed[0] ? "取消关注" : "关注");
                    if (listener != null) {
                        listener.onFollowListener(followed[0] ? 1 : 0, position);
                    }
                }

                @Override
                public void apiFailed(String errorMsg) {
                    ToastUtil.showShort(activity, errorMsg);
                }
            };
            if (followed[0]) {
                UserFollowApi.followCancel(activity, userId, callBack);
            } else {
                UserFollowApi.follow(activity, userId, callBack);
            }
        });
        dialog.findViewById(R.id.lists_follow_close).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
