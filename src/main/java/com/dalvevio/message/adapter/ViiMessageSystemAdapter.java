/*
 * Binds one MessageHomeModel item into a row of the item_system_message layout. The icon is loaded
 * as a circle into img_icon, and the nickname, content and time are read through getters into the
 * three text views as each row is shown.
 */
package com.dalvevio.message.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalvevio.bean.MessageHomeModel;
import com.dalvevio.library.util.ImageViewUtil;
import com.dalvevio.message.R;

public class ViiMessageSystemAdapter extends BaseQuickAdapter<MessageHomeModel.ItemsBean, BaseViewHolder> {
    public ViiMessageSystemAdapter() {
        super(R.layout.item_system_message);
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageHomeModel.ItemsBean item) {
        // Any exception while binding is printed and swallowed, so one bad item leaves its row
        // partly filled instead of breaking the list.
        try {
            ImageView img_icon =  helper.getView(R.id.img_icon);
            ImageViewUtil.getInstance().loadCircleImage(mContext, item.getIcon() , img_icon);
            helper.setText(R.id.tv_title,item.getNickName());
            helper.setText(R.id.tv_message,item.getContent());
            helper.setText(R.id.tv_message2,item.getTime());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
