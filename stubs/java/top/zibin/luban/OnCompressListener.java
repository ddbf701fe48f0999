// Stands in for Luban's (top.zibin.luban) compression callback; the app's ImageUtils does the compressing.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
