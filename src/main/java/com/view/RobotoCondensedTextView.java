/*
 * TextView subclass that adds nothing of its own: each constructor passes its arguments straight
 * to TextView, so the text's look comes only from the layout's attributes.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text in the SDK's condensed header style.
 */
public class RobotoCondensedTextView extends TextView {

    public RobotoCondensedTextView(Context context) {
        super(context);
    }

    public RobotoCondensedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RobotoCondensedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
