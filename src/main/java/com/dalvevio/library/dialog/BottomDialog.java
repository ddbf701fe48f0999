/*
 * Sets the style and content, then edits the window so the content spans the full width at the
 * bottom.
 */
package com.dalvevio.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.dalvevio.library.R;

/**
 * A dialog laid out as a full-width sheet along the bottom edge.
 */
public class BottomDialog extends Dialog
{
    public BottomDialog(Context context, int layoutResId)
    {
        super(context, R.style.DialogTimeRankStyle);
        setContentView(layoutResId);
        Window window = getWindow();
        // Without clearing the decor padding, MATCH_PARENT would still leave gaps at the edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        // setAttributes applies the edited width and gravity.
        window.setAttributes(lp);
    }
}
