package com.dalvevio.image.photo;

import android.app.Activity;

import java.io.File;
import java.util.List;

/**
 * Receives the images an IPicture chose: the files and their paths, index for index.
 */
public interface IPictureListener
{
    void uploadPhoto(Activity activity, List<File> files, List<String> photoStrPaths);
}
