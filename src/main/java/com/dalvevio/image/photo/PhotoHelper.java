/*
 * A full-width dialog pinned to the bottom of the screen with three rows: the camera row hands the
 * activity and listener to PhotoManager's selectCamera, the photo row to its selectPic, and the
 * cancel row only closes the dialog. The listener must be set through setPictureListener before a
 * row is tapped, because the stored reference is passed on as it is at click time. The context
 * given to the constructor is cast to Activity on each tap, so it must be an Activity.
 */
package com.dalvevio.image.photo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dalvevio.library.R;

public class PhotoHelper extends Dialog
{
    private Context mContext;
    private LinearLayout ll_photo;
    private LinearLayout ll_camera;
    private LinearLayout ll_cancel;
    private IPictureListener pictureListener;

    public void setPictureListener(IPictureListener pictureListener)
    {
        this.pictureListener = pictureListener;
    }

    public PhotoHelper(Context context)
    {
        // The style is applied here, and the window exists once super returns, so it can be sized
        // right away.
        super(context, R.style.DialogTimeRankStyle);
        Window window = getWindow();
        mContext = context;

        //设置充满全屏
        window.getDecorView().setPadding(0, 0, 0, 0);
        // With the decor padding cleared, a width equal to the display width in pixels makes the
        // dialog span the screen edge to edge.
        int screenWidth = window.getWindowManager().getDefaultDisplay().getWidth();

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = screenWidth;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        window.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_select_phote);

        setCanceledOnTouchOutside(true);

        // Rows are looked up only after setContentView, so their listeners exist once the dialog
        // has been created by showing it.
        initView();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    private void initView()
    {
        ll_photo = findViewById(R.id.ll_photo);
        ll_camera = findViewById(R.id.ll_camera);

        ll_cancel = findViewById(R.id.ll_cancel);
        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ll_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss runs after this call returns, so the hand-off happens while the dialog
                // is still showing.
                PhotoManager.getInstance().selectCamera((Activity)mContext,pictureListener);

                dismiss();
            }
        });

        ll_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoManager.getInstance().selectPic((Activity)mContext,pictureListener);

                dismiss();
            }
        });

    }

}
