/*
 * Binds each followed-user entry to one list row: a circular avatar, the nickname, a line with the
 * fan count and user ID, and a button whose label depends on the friend flag. The live ring and
 * live icon show only when the live flag equals 1.
 */
package com.dalvevio.user.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalvevio.bean.FollowListModel;
import com.dalvevio.library.util.ImageViewUtil;
import com.dalvevio.user.R;

public class ViiMeMyFollowAdapter extends BaseQuickAdapter<FollowListModel.ItemsBean, BaseViewHolder> {

    public ViiMeMyFollowAdapter() {
        super(R.layout.item_me_my_follow);
    }

    @Override
    protected void convert(BaseViewHolder helper, FollowListModel.ItemsBean item) {


        ImageView mImageView = helper.getView(R.id.img_avatae);
        ImageViewUtil.getInstance().loadCircleImage(mContext, item.getUserIcon(), mImageView);

        TextView mNameTextView = helper.getView(R.id.tv_name);
        mNameTextView.setText(item.getNickName());

        TextView mFensTextView = helper.getView(R.id.tv_fengsi_num);
        mFensTextView.setText("粉丝："+item.getFollowSize()+"  ID："+item.getUserId());

        // Rows are recycled, so the default label is set on every bind; without it a reused row
        // that once showed mutual follow would keep that label.
        helper.setText(R.id.tv_cancel_follow, "取消关注");
        if(item.getIsFriend()==1){
            TextView tv_attentionAll = helper.getView(R.id.tv_cancel_follow);
            tv_attentionAll.setText("相互关注");
        }

        // Taps on the button go to the adapter's child-click listener, which decides what unfollow
        // or mutual does.
        helper.addOnClickListener(R.id.tv_cancel_follow);

        ImageView liveView = helper.getView(R.id.img_live);
        RelativeLayout rr_head = helper.getView(R.id.rr_head);
        // Both branches set the background and the icon, so a recycled row never carries the live
        // state of the item it showed before.
        if (item.getIsLive()==1){
            rr_head.setBackgroundResource(R.drawable.vii_live_circle);
            liveView.setVisibility(View.VISIBLE);
        }else{
            rr_head.setBackgroundColor(Color.TRANSPARENT);
            liveView.setVisibility(View.GONE);
        }

    }
}
