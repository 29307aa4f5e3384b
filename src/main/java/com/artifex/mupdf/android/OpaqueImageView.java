package com.artifex.mupdf.android;

import android.content.Context;
import android.widget.ImageView;

/**
 * An image view that covers everything behind it, so the framework skips drawing what it hides.
 */
public class OpaqueImageView extends ImageView {

    public OpaqueImageView(Context context) {
        super(context);
    }

    @Override
    public boolean isOpaque() {
        return true;
    }
}
