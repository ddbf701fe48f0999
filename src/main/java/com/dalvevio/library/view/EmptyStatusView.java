/*
 * A layout whose whole area is one click target: a tap anywhere calls the retry listener set last,
 * if there is one.
 */
package com.dalvevio.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The view a list shows while it has no rows (layout widget_status_layout); a tap retries.
 */
public class EmptyStatusView extends LinearLayout {

    private onRetryListener onRetryListener;

    public EmptyStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The listener is read when the tap happens, so one set or replaced after construction
        // still takes effect; with none set, a tap does nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRetryListener != null) {
                    onRetryListener.onRetry();
                }
            }
        });
    }

    public void setOnRetryListener(onRetryListener listener) {
        this.onRetryListener = listener;
    }

    public interface onRetryListener {
        void onRetry();
    }
}
