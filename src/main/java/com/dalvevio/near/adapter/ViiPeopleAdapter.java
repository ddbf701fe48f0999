/*
 * Binds nearby-people cards in a BaseQuickAdapter list, one ItemsBean per row. convert fills the
 * avatar, nickname, a single status label, verification badge, location, age line, distance and
 * tag chips. It also makes the whole card open ViiUserSpaceFlutterActivity for that user. Because
 * rows are recycled, each branch sets every view it touches both ways, and the tag container is
 * emptied before it is refilled.
 */
package com.dalvevio.near.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalvevio.bean.MeetNearbyModel;
import com.dalvevio.image.glide.XLImageView;
import com.dalvevio.library.util.StringUtil;
import com.dalvevio.near.R;
import com.dalvevio.near.ViiUserSpaceFlutterActivity;

public class ViiPeopleAdapter extends BaseQuickAdapter<MeetNearbyModel.ItemsBean,BaseViewHolder> {

    public ViiPeopleAdapter() {
        super(R.layout.item_people);
    }

    @Override
    protected void convert(BaseViewHolder helper, final MeetNearbyModel.ItemsBean item) {
        //交友个人资料卡片
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes userId as the "user_id" extra, which the Flutter activity reads with
                // getLongExtra.
                v.getContext().startActivity(new Intent(v.getContext(), ViiUserSpaceFlutterActivity.class).putExtra("user_id", item.userId));
            }
        });
        // XLImageView
        ImageView img_user_icon =helper.getView(R.id.img_user_icon);
        // An empty or null icon URL shows the default icon, after dropping the recycled card's load.
        if (!StringUtil.isEmptyOrNullStr(item.userIcon)) {
            XLImageView.source(item.userIcon).imageConfig().asCircle().configImage().into(img_user_icon);
        } else {
            Glide.with(img_user_icon.getContext().getApplicationContext()).clear(img_user_icon);
            img_user_icon.setImageResource(R.drawable.vii_default_icon);
        }
        // 昵称
        ((TextView) helper.getView(R.id.tv_nick_name)).setText(item.nickName);
        // 直播
        if (item.isLive == 1) {
            // 正在直播
            helper.getView(R.id.tv_live).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_last_active).setVisibility(View.GONE);
            helper.getView(R.id.tv_online).setVisibility(View.GONE);
        } else {
            if (item.isOnline == 1) {
                // 在线
                helper.getView(R.id.tv_live).setVisibility(View.GONE);
                helper.getView(R.id.tv_last_active).setVisibility(View.GONE);
                helper.getView(R.id.tv_online).setVisibility(View.VISIBLE);
            } else {
                // 非上线
                helper.getView(R.id.tv_live).setVisibility(View.GONE);
                helper.getView(R.id.tv_last_active).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_online).setVisibility(View.GONE);
                ((TextView) helper.getView(R.id.tv_last_active)).setText(item.lastActive);
                // An empty or null lastActive hides the label, so an offline user with no time
                // shows no status label.
                if (TextUtils.isEmpty(item.lastActive)) {
                    helper.getView(R.id.tv_last_active).setVisibility(View.GONE);
                }
            }
        }
        // 认证
        if (item.verified) {
            helper.getView(R.id.tv_verified).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.tv_verified).setVisibility(View.GONE);
        }
        //所在地
        if (item.location != null) {
            helper.getView(R.id.tv_location).setVisibility(View.VISIBLE);
            ((TextView) helper.getView(R.id.tv_location)).setText(item.location);
        } else {
            helper.getView(R.id.tv_location).setVisibility(View.GONE);
        }
        ((TextView) helper.getView(R.id.tv_age_constellation)).setText(item.age + "岁·" + item.constellation);
        ((TextView) helper.getView(R.id.tv_dist)).setText(item.dist);
        //偏好
        LinearLayout ll_tags = helper.getView(R.id.ll_tags);
        // Removes the tags of the item this recycled row showed before; without it, tags would
        // pile up.
        ll_tags.removeAllViews();
        if (item.userTags != null) {
            for (int i = 0; i < item.userTags.size(); i++) {
                // Inflated against ll_tags without attaching, so the chip gets the container's
                // layout params before addView attaches it once.
                View itemTag = LayoutInflater.from(helper.itemView.getContext()).inflate(R.layout.item_hobby, ll_tags, false);
                ((TextView) itemTag.findViewById(R.id.tv_tag)).setText(item.userTags.get(i));
                ll_tags.addView(itemTag);
            }
        }
    }
}
