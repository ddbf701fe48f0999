// Stands in for YPX ImagePicker's presenter type: the app supplies how the picker draws a thumbnail.
package com.ypx.imagepicker.presenter;

import android.widget.ImageView;

public interface IPickerPresenter {
    void displayImage(ImageView imageView, String path);
}
