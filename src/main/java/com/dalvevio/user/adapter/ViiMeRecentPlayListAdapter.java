/*
 * Binds each recent-play entry to a row: a circular avatar, the nickname, the viewing-time text,
 * and, when the live status equals 1, the status label, the live ring and the live icon. The whole
 * bind sits in one try block, so an exception in a row prints a stack trace and leaves that row
 * partly bound rather than ending the app.
 */
package com.dalvevio.user.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalvevio.bean.RecentPlayModel;
import com.dalvevio.library.util.ImageViewUtil;
import com.dalvevio.user.R;

public class ViiMeRecentPlayListAdapter extends BaseQuickAdapter<RecentPlayModel, BaseViewHolder> {

    public ViiMeRecentPlayListAdapter() {
        super(R.layout.item_recentplay_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecentPlayModel item) {
        // Any exception from a view lookup or a model getter stops the rest of this row's bind
        // here.
        try {
            ImageView mImageView = helper.getView(R.id.img_avatae);
            ImageViewUtil.getInstance().loadCircleImage(mContext, item.getUserIcon(), mImageView);

            TextView mLiveTextView = helper.getView(R.id.tv_status);
            // Only the value 1 counts as live; 0 or any other value hides the label.
            if (item.getLiveStatus() == 1) {
                mLiveTextView.setVisibility(View.VISIBLE);
            } else {
                mLiveTextView.setVisibility(View.GONE);
            }

            TextView mDataTextView = helper.getView(R.id.tv_time);
            mDataTextView.setText(item.getViewHistoryTime());

            helper.setText(R.id.tv_name, item.getNickName());

            RelativeLayout rr_head = helper.getView(R.id.rr_head);
            ImageView liveView = helper.getView(R.id.img_live);
            // The same live test as the label above drives the ring and icon, so all three agree;
            // setting both branches clears state left by a recycled row.
            if (item.getLiveStatus()==1){
                rr_head.setBackgroundResource(R.drawable.vii_live_circle);
                liveView.setVisibility(View.VISIBLE);
            }else{
                rr_head.setBackgroundColor(Color.TRANSPARENT);
                liveView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
