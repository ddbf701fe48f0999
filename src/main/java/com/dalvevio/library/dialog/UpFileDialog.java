/*
 * Title-less, non-cancelable progress dialog. setFileNum writes its text directly, while
 * setProgress clamps its input, converts it to a whole percent and moves the view update onto the
 * main thread when needed.
 */
package com.dalvevio.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvevio.library.R;

/**
 * Upload progress: how many files go up and the part done in percent. Progress may be reported
 * from any thread.
 */
public class UpFileDialog extends Dialog
{
    private final TextView tvFileNum;
    private final TextView tvProgress;
    private final ProgressBar pbProgress;

    public UpFileDialog(Context context)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_up_file);
        // Back cannot close it, so whoever shows it must dismiss it.
        setCancelable(false);
        tvFileNum = findViewById(R.id.tv_up_file_num);
        tvProgress = findViewById(R.id.tv_up_file_progress);
        pbProgress = findViewById(R.id.pb_up_file);
    }

    public void setFileNum(int num)
    {
        tvFileNum.setText("正在上传" + num + "个文件");
    }

    /**
     * @param progress the part done, from 0 to 1
     */
    public void setProgress(float progress)
    {
        // E.g. 0.456 gives 46, 1.3 gives 100 and -0.2 gives 0.
        int percent = Math.round(Math.max(0f, Math.min(1f, progress)) * 100);
        Runnable show = () -> {
            pbProgress.setProgress(percent);
            tvProgress.setText(percent + "%");
        };
        // On the main thread the update runs at once; from any other thread it is posted, so views
        // are only touched on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
