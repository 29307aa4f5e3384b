package com.tallalin;

import android.graphics.Rect;

/**
 * A tappable area of a page, in database units, with the id it links to and its type code.
 */
public interface PageLink {
    Rect getRect();

    String getLinkId();

    int getType();
}
