package com.dalvevio.image.photo;

import android.Manifest;
import android.app.Activity;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.dalvevio.library.util.ToastUtil;
import com.ypx.imagepicker.ImagePicker;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.selectconfig.CropConfig;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Takes one photo with the camera, crops it to a square and passes that single image to the
 * listener.
 */
public class CameraImp implements IPicture
{
    @Override
    public void selectPhoto(Activity context, IPictureListener pictureListener)
    {
        // True at this point only if CAMERA was already granted; a pending request's answer
        // arrives later and, once granted, comes back here.
        if (isRxPermission(context, pictureListener).get()) {
            // 声明CropConfig配置属性
            CropConfig cropConfig = new CropConfig();
            // 设置裁剪比例，这里是1:1比例
            cropConfig.setCropRatio(1, 1);
            // 设置裁剪框与屏幕边框的间隔
            cropConfig.setCropRectMargin(0);
            // 裁剪形状
            cropConfig.setCropStyle(1);
            ImagePicker.takePhotoAndCrop(context,new WeChatPresenter(), cropConfig, new OnImagePickCompleteListener() {
                @Override
                public void onImagePickComplete(ArrayList<ImageItem> items) {
                    //裁剪后的图
                    ImageItem cropPath=items.get(0);
                    File file = new File(cropPath.getCropUrl());
                    List<File> selectFile = new ArrayList<>();
                    // The file list and the path list hold the same cropped image at index 0.
                    selectFile.add(file);


                    List<String> mSelectPath=new ArrayList<>();
                    mSelectPath.add(cropPath.getCropUrl());

                    if (pictureListener!=null){
                        pictureListener.uploadPhoto(context,selectFile,mSelectPath);
                    }
                }
            });
        }
    }

    /**
     * The flag starts false and is set true at once only when CAMERA is already granted. Otherwise
     * a grant opens the camera through selectPhoto, and a denial shows a toast.
     */
    private AtomicBoolean isRxPermission(Activity activity, IPictureListener pictureListener)
    {
        final AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        RxPermissions rxPermissions = new RxPermissions(activity);
        if (rxPermissions.isGranted(Manifest.permission.CAMERA)) {
            atomicBoolean.set(true);
        }
        else {
            rxPermissions.request(Manifest.permission.CAMERA).subscribe(granted -> {
                if (granted) {
                    atomicBoolean.set(true);
                    selectPhoto(activity, pictureListener);
                }
                else {
                    atomicBoolean.set(false);
                    ToastUtil.show(activity, "\u8bf7\u6253\u5f00\u6444\u50cf\u5934\u6743\u9650");
                }
            });
        }
        return atomicBoolean;
    }

}
