/*
 * Shows the current user's avatar as a circle plus a pair of buttons that turn a server-side "put
 * up" state on or off through MatchApi, keeping the putUp flag in step with which button is
 * visible. Every constructor runs initView, so the child views are found before onClick, readyData
 * or hiddenAllView can use them. readyData asks the server for the current state and then sets the
 * buttons, and it also sends an audioMatch request. hiddenAllView clears the flag and hides
 * everything until readyData shows it again. When the user's sex value is 1, both buttons are kept
 * hidden and only the avatar shows.
 */
package com.dalvevio.match.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvevio.api.ApiCallBack;
import com.dalvevio.api.MatchApi;
import com.dalvevio.api.http.ViiApiResponse;
import com.dalvevio.bean.match.MatchPutup;
import com.dalvevio.image.glide.XLImageView;
import com.dalvevio.match.R;
import com.dalvevio.user.UserInfoHelp;

public class MatchingView extends RelativeLayout implements View.OnClickListener {

    private TextView tv_putup;
    private TextView tv_cancel_putup;
    private ImageView iv_icon;


    /**
     * Local copy of the put-up state. The API callbacks, readyData and hiddenAllView write it,
     * while setPutUp changes only the flag and leaves button visibility as it is.
     */
    private boolean putUp = false;

    public MatchingView(Context context) {
        super(context);
        initView(context);
    }

    public MatchingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MatchingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public MatchingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public boolean isPutUp() {
        return putUp;
    }

    public void setPutUp(boolean putUp) {
        this.putUp = putUp;
    }

    private void initView(Context context) {
        // Inflating with attachToRoot true makes the layout's views children of this view, so the
        // findViewById calls below search this view itself.
        LayoutInflater.from(context).inflate(R.layout.matching_layout,this,true);

        iv_icon = findViewById(R.id.iv_icon);
        tv_putup = findViewById(R.id.tv_putup);
        tv_cancel_putup = findViewById(R.id.tv_cancel_putup);
        tv_putup.setOnClickListener(this);
        tv_cancel_putup.setOnClickListener(this);

        // With sex value 1 both buttons are hidden; otherwise their visibility is whatever the
        // layout declares.
        if (UserInfoHelp.getInstance().getUserInfo().getSex() == 1) {
            tv_putup.setVisibility(GONE);
            tv_cancel_putup.setVisibility(GONE);
        }

        if (iv_icon != null) {
            iv_icon.setVisibility(VISIBLE);
            // Without an icon, the image view keeps whatever the layout gives it.
            if (UserInfoHelp.getInstance().getUserInfo().getUserIcon()!= null)
                XLImageView.source(UserInfoHelp.getInstance().getUserInfo().getUserIcon())
                        .imageConfig()
                        .asCircle()
                        .configImage()
                        .into(iv_icon);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_putup) {
            // The buttons change only when the callback runs: success swaps to the cancel button,
            // and failure restores the put-up button and flag.
            MatchApi.audioPutup(new ApiCallBack<Object>() {
                @Override
                public void apiSuccess(ViiApiResponse<Object> response) {
                    System.out.println();
                    putUp = true;
                    tv_putup.setVisibility(GONE);
                    tv_cancel_putup.setVisibility(VISIBLE);
                }

                @Override
                public void apiFailed(String msg) {
                    putUp = false;
                    tv_putup.setVisibility(VISIBLE);
                    tv_cancel_putup.setVisibility(GONE);
                }
            });
        } else if (v.getId() == R.id.tv_cancel_putup) {
            // Mirror of the put-up branch: success shows the put-up button again, and failure
            // keeps the cancel button and leaves putUp true.
            MatchApi.audioCancel(new ApiCallBack<Object>() {
                @Override
                public void apiSuccess(ViiApiResponse<Object> response) {
                    putUp = false;
                    tv_putup.setVisibility(VISIBLE);
                    tv_cancel_putup.setVisibility(GONE);
                }

                @Override
                public void apiFailed(String msg) {
                    putUp = true;
                    tv_putup.setVisibility(GONE);
                    tv_cancel_putup.setVisibility(VISIBLE);
                }
            });
        }
    }

    /**
     * After this, only readyData brings views back: it shows the avatar at once, and the buttons
     * only once getPutUp succeeds with data.
     */
    public void hiddenAllView() {
        putUp = false;
        tv_putup.setVisibility(GONE);
        tv_cancel_putup.setVisibility(GONE);
        iv_icon.setVisibility(GONE);
    }

    public void readyData() {

        if (UserInfoHelp.getInstance().getUserInfo().getSex() == 1) {
            tv_putup.setVisibility(GONE);
            tv_cancel_putup.setVisibility(GONE);
        }

        if (iv_icon != null) {
            iv_icon.setVisibility(VISIBLE);
            if (UserInfoHelp.getInstance().getUserInfo().getUserIcon()!= null)
                XLImageView.source(UserInfoHelp.getInstance().getUserInfo().getUserIcon())
                        .imageConfig()
                        .asCircle()
                        .configImage()
                        .into(iv_icon);
        }

        // A null response or null data changes nothing, and a failure is ignored, so the buttons
        // keep their previous visibility, e.g. both hidden after hiddenAllView.
        MatchApi.getPutUp(new ApiCallBack<MatchPutup>() {
            @Override
            public void apiSuccess(ViiApiResponse<MatchPutup> response) {
                if (response != null) {
                    MatchPutup model = response.data;
                    if (model != null) {
                        // The sex check is repeated here so the server state cannot reveal the
                        // buttons for users with sex value 1.
                        if (UserInfoHelp.getInstance().getUserInfo().getSex() == 1) {
                            tv_putup.setVisibility(GONE);
                            tv_cancel_putup.setVisibility(GONE);
                        } else {
                            if (model.isPutUp()) {
                                putUp = true;
                                tv_putup.setVisibility(GONE);
                                tv_cancel_putup.setVisibility(VISIBLE);
                            } else {
                                putUp = false;
                                tv_putup.setVisibility(VISIBLE);
                                tv_cancel_putup.setVisibility(GONE);
                            }
                        }

                    }
                }
            }

            @Override
            public void apiFailed(String msg) {

            }
        });

        MatchApi.audioMatch(new ApiCallBack<Object>() {
            @Override
            public void apiSuccess(ViiApiResponse<Object> response) {
                System.out.println();
            }

            @Override
            public void apiFailed(String msg) {

            }
        });
    }

}
