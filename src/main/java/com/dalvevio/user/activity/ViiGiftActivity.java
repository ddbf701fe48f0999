/*
 * A plain screen whose only own behaviour is its title, 礼物.
 */
package com.dalvevio.user.activity;

import com.dalvevio.live.ViiPlainScreenActivity;

/**
 * The gift screen.
 */
public class ViiGiftActivity extends ViiPlainScreenActivity {

    @Override
    protected CharSequence setTitle() {
        return "礼物";
    }
}
