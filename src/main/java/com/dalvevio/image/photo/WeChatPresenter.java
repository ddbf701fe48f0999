package com.dalvevio.image.photo;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ypx.imagepicker.presenter.IPickerPresenter;

import java.io.File;

/**
 * The image picker's presenter: draws the picker's thumbnails with Glide.
 */
public class WeChatPresenter implements IPickerPresenter
{
    @Override
    public void displayImage(ImageView imageView, String path)
    {
        Glide.with(imageView).load(new File(path)).centerCrop().into(imageView);
    }
}
