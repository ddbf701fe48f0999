/*
 * A text view used as a button; both constructors pass straight to the parent, so its look comes
 * from XML attributes or the theme.
 */
package com.dalvevio.library.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text button.
 */
public class SimpleButton extends AppCompatTextView {

    public SimpleButton(Context context) {
        super(context);
    }

    public SimpleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
