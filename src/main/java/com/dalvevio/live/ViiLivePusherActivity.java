/*
 * A plain screen whose title bar reads 开播 and which lists its extras.
 */
package com.dalvevio.live;

/**
 * The anchor's broadcasting screen.
 */
public class ViiLivePusherActivity extends ViiPlainScreenActivity {

    @Override
    protected CharSequence setTitle() {
        return "开播";
    }
}
