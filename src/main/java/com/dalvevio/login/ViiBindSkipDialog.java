/*
 * Centered two-button dialog that confirms skipping phone binding. The owner registers a callback
 * with setLeftAction before calling show. The left button runs that callback and then dismisses
 * the dialog. The right button, or a tap outside the dialog, closes it without running the
 * callback.
 */
package com.dalvevio.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 绑定手机号跳过的弹窗
 */
public class ViiBindSkipDialog extends Dialog {
    private Context mContext;

    private TextView tv_left;
    private TextView tv_right;

    public ViiBindSkipDialog(Context context) {
        super(context, R.style.DialogExitStyle);
        Window window = getWindow();
        mContext = context;
        // Padding on the decor view is cleared so the layout fills the window area that the style
        // gives it.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;

        window.setAttributes(lp);
    }
    /**
     * Must be set before the left button is tapped, because its click handler calls this callback
     * without a null check.
     */
    private ViiBindSkipDialog.ActionCallback leftAction;

    public void  setLeftAction(ViiBindSkipDialog.ActionCallback action) {
        leftAction = action;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login_bind_skip);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        tv_left = findViewById(R.id.tv_left);
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so the caller's request starts while the
                // dialog is still on screen.
                leftAction.onAction();
                dismiss();
            }
        });
        tv_right = findViewById(R.id.tv_right);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface ActionCallback {
        void onAction();
    }
}
