package com.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Shows and hides the reader's menu and slides its side panels in and out.
 */
public class Animation {

    private static final long DURATION = 250;

    public Animation(Context context) {
    }

    /**
     * Toggles the menu shown over the content: it fades in when hidden and out when shown.
     */
    public void showhideAnimation(View content, View menu) {
        boolean show = menu.getVisibility() != View.VISIBLE;
        AlphaAnimation fade = new AlphaAnimation(show ? 0f : 1f, show ? 1f : 0f);
        fade.setDuration(DURATION);
        menu.setVisibility(show ? View.VISIBLE : View.GONE);
        menu.startAnimation(fade);
    }

    /**
     * Toggles a side panel over the view it was opened from: it slides in from the left when
     * hidden and back out when shown.
     */
    public void leftRightAnimation(View from, View panel) {
        boolean show = panel.getVisibility() != View.VISIBLE;
        TranslateAnimation slide = new TranslateAnimation(
                android.view.animation.Animation.RELATIVE_TO_SELF, show ? -1f : 0f,
                android.view.animation.Animation.RELATIVE_TO_SELF, show ? 0f : -1f,
                android.view.animation.Animation.RELATIVE_TO_SELF, 0f,
                android.view.animation.Animation.RELATIVE_TO_SELF, 0f);
        slide.setDuration(DURATION);
        panel.setVisibility(show ? View.VISIBLE : View.GONE);
        panel.startAnimation(slide);
    }
}
