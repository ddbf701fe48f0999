/*
 * Binds one private-chat session item into a row of the item_system_message layout. The item's
 * icon is loaded as a circle into img_icon, and its title, content and time fields fill the three
 * text views; the list library calls convert for each row it shows.
 */
package com.dalvevio.message.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalvevio.bean.MessagePrivateChatModel;
import com.dalvevio.library.util.ImageViewUtil;
import com.dalvevio.message.R;

public class ViiMessagePrivateChatAdapter extends BaseQuickAdapter<MessagePrivateChatModel.ItemsBean, BaseViewHolder> {
    public ViiMessagePrivateChatAdapter() {
        super(R.layout.item_system_message);
    }

    @Override
    protected void convert(BaseViewHolder helper, MessagePrivateChatModel.ItemsBean item) {
        // Any exception while binding is printed and swallowed, so one bad item leaves its row
        // partly filled instead of breaking the list.
        try {
            ImageView img_icon =  helper.getView(R.id.img_icon);
            ImageViewUtil.getInstance().loadCircleImage(mContext, item.icon , img_icon);
            helper.setText(R.id.tv_title,item.title);
            helper.setText(R.id.tv_message,item.content);
            helper.setText(R.id.tv_message2,item.time);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
