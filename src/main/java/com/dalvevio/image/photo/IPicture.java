/*
 * Contract for starting a photo pick that ends in IPictureListener.
 */
package com.dalvevio.image.photo;

import android.app.Activity;

public interface IPicture
{
    void selectPhoto(Activity context, IPictureListener pictureListener);
}
