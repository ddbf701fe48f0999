// Stands in for YPX ImagePicker's CropConfig. The crop here is a centre crop to the ratio with no
// frame on screen, so the frame margin and style (1 = plain crop) change nothing.
package com.ypx.imagepicker.bean.selectconfig;

public class CropConfig {
    private int cropRatioX = 1;
    private int cropRatioY = 1;

    public void setCropRatio(int x, int y) {
        cropRatioX = x;
        cropRatioY = y;
    }

    public void setCropRectMargin(int margin) {
    }

    public void setCropStyle(int style) {
    }

    public int getCropRatioX() {
        return cropRatioX;
    }

    public int getCropRatioY() {
        return cropRatioY;
    }
}
