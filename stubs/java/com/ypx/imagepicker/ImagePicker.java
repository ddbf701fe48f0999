// Stands in for YPX ImagePicker: picks images from the device's Pictures folder (PickerActivity),
// crops to a ratio, and takes a photo with the camera app and crops it.
package com.ypx.imagepicker;

import android.app.Activity;

import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.MimeType;
import com.ypx.imagepicker.bean.selectconfig.CropConfig;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;
import com.ypx.imagepicker.presenter.IPickerPresenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

public class ImagePicker {

    public static Builder withMulti(IPickerPresenter presenter) {
        return new Builder(presenter);
    }

    public static void takePhotoAndCrop(Activity activity, IPickerPresenter presenter, CropConfig cropConfig,
                                        OnImagePickCompleteListener listener) {
        Builder builder = new Builder(presenter);
        builder.cropConfig = cropConfig;
        PickerActivity.start(activity, builder, PickerActivity.MODE_CAMERA, listener);
    }

    public static class Builder {
        final IPickerPresenter presenter;
        int maxCount = 9;
        int columnCount = 4;
        Set<MimeType> mimeTypes = MimeType.ofImage();
        final Set<MimeType> filterMimeTypes = EnumSet.noneOf(MimeType.class);
        ArrayList<ImageItem> lastImageList;
        ArrayList<ImageItem> shieldList;
        boolean cropSaveInDCIM;
        CropConfig cropConfig = new CropConfig();

        Builder(IPickerPresenter presenter) {
            this.presenter = presenter;
        }

        public Builder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public Builder setColumnCount(int columnCount) {
            this.columnCount = columnCount;
            return this;
        }

        public Builder mimeTypes(Set<MimeType> mimeTypes) {
            this.mimeTypes = new HashSet<>(mimeTypes);
            return this;
        }

        public Builder filterMimeTypes(MimeType... types) {
            filterMimeTypes.addAll(Arrays.asList(types));
            return this;
        }

        /** Images chosen already: shown selected. */
        public Builder setLastImageList(ArrayList<ImageItem> lastImageList) {
            this.lastImageList = lastImageList;
            return this;
        }

        /** Images left out of the list. */
        public Builder setShieldList(ArrayList<ImageItem> shieldList) {
            this.shieldList = shieldList;
            return this;
        }

        /** Crops go to the DCIM folder when true, else to the app's cache. */
        public Builder cropSaveInDCIM(boolean inDCIM) {
            cropSaveInDCIM = inDCIM;
            return this;
        }

        public Builder setCropRatio(int x, int y) {
            cropConfig.setCropRatio(x, y);
            return this;
        }

        public Builder cropRectMinMargin(int margin) {
            cropConfig.setCropRectMargin(margin);
            return this;
        }

        public Builder cropStyle(int style) {
            cropConfig.setCropStyle(style);
            return this;
        }

        // This picker lists still images only, in one mode, with no camera tile, preview,
        // originals or video, so the settings below change nothing.
        public Builder showCamera(boolean show) {
            return this;
        }

        public Builder setPreview(boolean preview) {
            return this;
        }

        public Builder setPreviewVideo(boolean preview) {
            return this;
        }

        public Builder setVideoSinglePick(boolean single) {
            return this;
        }

        public Builder setSinglePickImageOrVideoType(boolean single) {
            return this;
        }

        public Builder setSinglePickWithAutoComplete(boolean auto) {
            return this;
        }

        public Builder setOriginal(boolean original) {
            return this;
        }

        public Builder setDefaultOriginal(boolean original) {
            return this;
        }

        public Builder setSelectMode(int mode) {
            return this;
        }

        public Builder setMaxVideoDuration(long duration) {
            return this;
        }

        public Builder setMinVideoDuration(long duration) {
            return this;
        }

        public Builder setSingleCropCutNeedTop(boolean needTop) {
            return this;
        }

        /** Lets the user choose up to maxCount images; answers them (an empty list when none). */
        public void pick(Activity activity, OnImagePickCompleteListener listener) {
            PickerActivity.start(activity, this, PickerActivity.MODE_PICK, listener);
        }

        /** Lets the user choose one image; answers it cropped to the ratio. */
        public void crop(Activity activity, OnImagePickCompleteListener listener) {
            PickerActivity.start(activity, this, PickerActivity.MODE_CROP, listener);
        }
    }
}
