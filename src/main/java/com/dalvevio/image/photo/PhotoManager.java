package com.dalvevio.image.photo;

import android.app.Activity;

/**
 * Routes a photo choice to the album (PictureImp) or the camera (CameraImp).
 */
public class PhotoManager
{
    private static final PhotoManager INSTANCE = new PhotoManager();

    public static PhotoManager getInstance()
    {
        return INSTANCE;
    }

    public void selectPic(Activity activity, IPictureListener pictureListener)
    {
        new PictureImp().selectPhoto(activity, pictureListener);
    }

    public void selectCamera(Activity activity, IPictureListener pictureListener)
    {
        new CameraImp().selectPhoto(activity, pictureListener);
    }
}
