// Stands in for YPX ImagePicker's MimeType: the image types the picker lists, told by file extension.
package com.ypx.imagepicker.bean;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

public enum MimeType {
    JPEG("jpg", "jpeg"), PNG("png"), GIF("gif"), BMP("bmp"), WEBP("webp");

    private final String[] extensions;

    MimeType(String... extensions) {
        this.extensions = extensions;
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.allOf(MimeType.class);
    }

    /** The type of a file name, or null when it is no image. */
    public static MimeType ofFileName(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        for (MimeType type : values()) {
            for (String e : type.extensions) {
                if (e.equals(extension)) return type;
            }
        }
        return null;
    }
}
