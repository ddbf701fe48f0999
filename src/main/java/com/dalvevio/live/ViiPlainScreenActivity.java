package com.dalvevio.live;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvevio.library.R;
import com.dalvevio.library.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The screens that are only opened (gift, anchor center, youth mode, verification, report ...): a title bar
 * with the title the subclass names, and the extras the screen was given, one "key：value" per line.
 */
public abstract class ViiPlainScreenActivity extends BaseActivity {

    @Override
    protected int initLayout() {
        return R.layout.fl_activity_plain;
    }

    @Override
    protected void initView() {
        TextView tvExtras = findViewById(R.id.fl_tv_extras);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        List<String> keys = new ArrayList<>(extras.keySet());
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            text.append(key).append("：").append(extras.get(key)).append('\n');
        }
        tvExtras.setText(text.toString().trim());
    }

    @Override
    protected void initData() {
    }
}
