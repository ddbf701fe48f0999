/*
 * Fills one container with a single fate fragment and leaves the title empty.
 */
package com.dalvevio.match;

import com.dalvevio.library.base.BaseActivity;

/**
 * Hosts the "/match/fate" Flutter page (ViiFateFlutterFragment); the page has its own title and close.
 */
public class ViiFateActivity extends BaseActivity {

    @Override
    protected int initLayout() {
        return R.layout.fl_activity_fate;
    }

    @Override
    protected void initView() {
        // After the activity is recreated, the fragment manager restores the fragment it already
        // held, so adding only when the container is empty avoids two stacked copies.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_fate_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_fate_container, new ViiFateFlutterFragment())
                    .commit();
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected CharSequence setTitle() {
        return null;
    }
}
