/*
 * A titleless dialog configured through chained setters and placed when shown. Its position comes
 * from the tapped view's screen position and the chosen side, with the window anchored at the
 * screen's top left.
 */
package com.dialog.bubble;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A pop-up that opens next to the view that was tapped, for the reader's tablet menus (thumbnails,
 * sections, clippings).
 */
public class BubbleDialog extends Dialog {

    public enum Position {
        LEFT, TOP, RIGHT, BOTTOM
    }

    private Position position = Position.BOTTOM;
    private boolean underStatusBar;
    private View clickedView;

    public BubbleDialog(Context context) {
        super(context);
        // Window features must be requested before any content is set, which is why this happens
        // in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public BubbleDialog setTransParentBackground() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return this;
    }

    /**
     * Whether the status bar's height is taken off the tapped view's screen position.
     */
    public BubbleDialog calBar(boolean underStatusBar) {
        this.underStatusBar = underStatusBar;
        return this;
    }

    public BubbleDialog setPosition(Position position) {
        this.position = position;
        return this;
    }

    public BubbleDialog addContentView(View view) {
        setContentView(view);
        return this;
    }

    public BubbleDialog setClickedView(View view) {
        clickedView = view;
        return this;
    }

    @Override
    public void show() {
        // Without a clicked view, the dialog opens where the platform places it.
        if (clickedView != null) {
            int[] location = new int[2];
            clickedView.getLocationOnScreen(location);
            if (underStatusBar) {
                int id = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
                // The height comes from the platform's status_bar_height dimension; if that
                // resource is missing, nothing is taken off.
                location[1] -= id > 0 ? getContext().getResources().getDimensionPixelSize(id) : 0;
            }
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Top-start gravity makes x and y offsets from the top left of the screen.
            params.gravity = Gravity.TOP | Gravity.START;
            // Example: a 50 x 40 view at (100, 200) gives (150, 200) for RIGHT and (100, 240) for
            // BOTTOM. LEFT and TOP both leave the dialog at (100, 200).
            params.x = location[0] + (position == Position.RIGHT ? clickedView.getWidth() : 0);
            params.y = location[1] + (position == Position.BOTTOM ? clickedView.getHeight() : 0);
            getWindow().setAttributes(params);
        }
        super.show();
    }
}
