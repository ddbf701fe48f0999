/*
 * Each option closes the sheet and passes its type to the listener; cancel or a tap outside closes
 * it with no callback.
 */
package com.dalvevio.library.dialog;

import android.app.Activity;

import com.dalvevio.library.R;

/**
 * Bottom sheet offering the album (type 1), the camera (type 2) or cancel.
 */
public class SelectPhotoDialog extends BottomDialog
{
    public interface onSelectListener
    {
        void onSelectType(int type);
    }

    /**
     * Optional; with none set, a choice only closes the dialog.
     */
    private onSelectListener onSelectListener;

    public SelectPhotoDialog(Activity activity)
    {
        super(activity, R.layout.dialog_select_phote);
        setCanceledOnTouchOutside(true);

        findViewById(R.id.ll_photo).setOnClickListener(v -> select(1));
        findViewById(R.id.ll_camera).setOnClickListener(v -> select(2));
        findViewById(R.id.ll_cancel).setOnClickListener(v -> dismiss());
    }

    public void setOnSelectListener(onSelectListener onSelectListener)
    {
        this.onSelectListener = onSelectListener;
    }

    private void select(int type)
    {
        // Closed before the callback runs, so the listener sees the dialog already gone.
        dismiss();
        if (onSelectListener != null) {
            onSelectListener.onSelectType(type);
        }
    }
}
