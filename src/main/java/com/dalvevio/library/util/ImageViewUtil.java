/*
 * Shows avatars as circles through Glide, tied to the application context so the request does not
 * follow an activity or fragment lifecycle.
 */
package com.dalvevio.library.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalvevio.library.R;

public class ImageViewUtil {
    private static final ImageViewUtil instance = new ImageViewUtil();

    public static ImageViewUtil getInstance() {
        return instance;
    }

    /**
     * Loads the picture cut to a circle; an empty url shows the default avatar.
     */
    public void loadCircleImage(Context context, String url, ImageView imageView) {
        // Skips Glide entirely; the icon is shown at once.
        if (StringUtil.isEmptyOrNullStr(url)) {
            imageView.setImageResource(R.drawable.vii_default_icon);
            return;
        }
        // The same icon stands in while loading and after a failed load.
        Glide.with(context.getApplicationContext())
                .load(url)
                .apply(RequestOptions.circleCropTransform()
                        .placeholder(R.drawable.vii_default_icon)
                        .error(R.drawable.vii_default_icon))
                .into(imageView);
    }
}
