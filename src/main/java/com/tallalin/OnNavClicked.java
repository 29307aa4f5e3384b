package com.tallalin;

/**
 * Navigation from outside the news stand to its library panel.
 */
public interface OnNavClicked {
    void goLibrary();
}
