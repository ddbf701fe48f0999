/*
 * Opens ImagePicker's multi-select gallery with WeChatPresenter for images only, with GIFs
 * filtered out, up to nine picks in four columns, no camera tile, and preview and original-image
 * options off. On completion each picked item yields both a File and its path string, and both
 * lists go to the listener's uploadPhoto together with the activity. Unlike CameraImp there is no
 * permission request and no crop.
 */
package com.dalvevio.image.photo;

import android.app.Activity;

import com.ypx.imagepicker.ImagePicker;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.MimeType;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureImp implements IPicture
{
    @Override
    public void selectPhoto(Activity context, IPictureListener pictureListener)
    {

        ImagePicker
                .withMulti(new WeChatPresenter())//指定presenter
                .setMaxCount(9)//设置选择的最大数
                .setColumnCount(4)// 设置列数
                .mimeTypes(MimeType.ofImage())// 设置要加载的文件类型, 可指定单一类型
                .filterMimeTypes(MimeType.GIF)// 设置要过滤的文件类型
                .showCamera(false)//显示拍照
                .setPreview(false)//是否开启预览
                .setPreviewVideo(false)//开启视频预览
                .setVideoSinglePick(false)//开启选择视频时单选
                .setSinglePickImageOrVideoType(false)//开启图片视频单一选择模式，不能同时选图片视频
                .setSinglePickWithAutoComplete(false)//自动识别图片视频进行单选
                .setOriginal(false)//开启原图功能
                .setDefaultOriginal(false)//开启默认原图功能
                .setSelectMode(1)//设置模式
                .setMaxVideoDuration(20 * 60 * 1000L)//设置最大视频时长(ms)
                .setMinVideoDuration(60 * 1000L)//设置最小视频时长(ms)
                .setLastImageList(null)//设置默认选中列表
                .setShieldList(null)//设置要屏蔽的单个文件id列表
                .pick(context, new OnImagePickCompleteListener() {
                    @Override
                    public void onImagePickComplete(ArrayList<ImageItem> items) {
                        // The two lists stay index-aligned: entry i of each comes from
                        // items.get(i), in the order the picker returns them.
                        List<File> mSelectFile = new ArrayList<>();
                        List<String> mSelectPath = new ArrayList<>();
                        for (ImageItem filePath: items
                                ) {
                            // getPath is the picked file itself, whereas CameraImp uses getCropUrl
                            // of the cropped copy.
                            File file = new File(filePath.getPath());
                            mSelectFile.add(file);
                            String imageUrl=filePath.getPath();
                            mSelectPath.add(imageUrl);
                        }

                        // With a null listener the picks are dropped without any notice.
                        if (pictureListener!=null){
                            pictureListener.uploadPhoto(context,mSelectFile,mSelectPath);
                        }
                    }
                });
    }

}
