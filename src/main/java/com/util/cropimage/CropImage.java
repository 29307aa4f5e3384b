/*
 * Decodes the screenshot and places a CropView, which keeps the frame in bitmap pixels. On Save it
 * cuts that region out and writes it to disk. CropView converts between view coordinates and
 * bitmap pixels through the fitted rect it computes in onDraw. A touch near a corner resizes the
 * frame, a touch elsewhere moves it, and both stay clamped to the bitmap.
 */
package com.util.cropimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dorvinor.smedia_sdk.R;
import com.sellebex.CONFIG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops a screenshot of the reader. Extras: "image-path" (the screenshot) and "scale". The user
 * drags the frame or its corners; Save writes the cropped JPEG beside the screenshot and returns
 * RESULT_OK with that file's path as the intent action and the frame, in screenshot pixels, as
 * "crop-rect". A rotation while cropping returns CONFIG.RESULT_ORIENTATION_CHANGED, since the
 * screenshot no longer matches the screen.
 */
public class CropImage extends Activity {

    private Bitmap bitmap;
    private CropView cropView;
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state exists only when the activity is being recreated, and any such recreation
        // ends here before the screenshot is loaded.
        if (savedInstanceState != null) {
            setResult(CONFIG.RESULT_ORIENTATION_CHANGED);
            finish();
            return;
        }
        setContentView(R.layout.smedia_activity_crop_image);
        imagePath = getIntent().getStringExtra("image-path");
        bitmap = BitmapFactory.decodeFile(imagePath);
        // decodeFile gives null for a missing or unreadable file, so the activity cancels.
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropView = new CropView(this, bitmap);
        ((FrameLayout) findViewById(R.id.crop_container)).addView(cropView);
        findViewById(R.id.btn_crop_save).setOnClickListener(v -> save());
        findViewById(R.id.btn_crop_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    private void save() {
        Rect crop = cropView.getCropRect();
        File source = new File(imagePath);
        String name = source.getName();
        // The screenshot name must contain a dot; for example, shot.png becomes shot_crop.jpg in
        // the same folder.
        File out = new File(source.getParentFile(), name.substring(0, name.lastIndexOf('.')) + "_crop.jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // getCropRect is already clipped to the bitmap, and the touch clamps keep it at least
            // 1 pixel wide and high, so this region is in range.
            Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height())
                    .compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent(out.getAbsolutePath());
        result.putExtra("crop-rect", crop);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Shows the screenshot fitted to the view with a movable frame, at first the middle half.
     */
    static class CropView extends View {
        /**
         * In view pixels. It is divided by the scale to test corners in bitmap pixels; at scale
         * 0.5 the reach is 96 bitmap pixels.
         */
        private static final float HANDLE = 48;
        private final Bitmap bitmap;
        private final Paint frame = new Paint();
        private final Paint shade = new Paint();
        private final RectF crop;
        /**
         * Set only in onDraw, so before the first draw it is empty, scale() returns 0 and touches
         * are ignored.
         */
        private final RectF shown = new RectF();
        /**
         * -1 moves the whole frame; 0 to 3 pick a corner, where an even index moves the left edge
         * and an index below 2 moves the top edge.
         */
        private int dragCorner = -1;
        private float lastX, lastY;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            // For a 1000x800 screenshot the frame starts at (250, 200, 750, 600).
            crop = new RectF(w / 4f, h / 4f, w * 3 / 4f, h * 3 / 4f);
            frame.setColor(Color.WHITE);
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(4);
            shade.setColor(0x88000000);
        }

        Rect getCropRect() {
            Rect r = new Rect();
            // Rounded to whole pixels, then cut to the bitmap bounds so createBitmap gets an
            // in-range region.
            crop.round(r);
            r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            return r;
        }

        private float scale() {
            return shown.width() / bitmap.getWidth();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Fit scale: for a 1000x800 bitmap in a 500x500 view, s is min(0.5, 0.625) = 0.5, so
            // the image shows 500x400 with 50 pixels above and below.
            float s = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            float left = (getWidth() - bitmap.getWidth() * s) / 2, top = (getHeight() - bitmap.getHeight() * s) / 2;
            shown.set(left, top, left + bitmap.getWidth() * s, top + bitmap.getHeight() * s);
            canvas.drawBitmap(bitmap, null, shown, null);
            // The frame converted from bitmap pixels into view coordinates.
            RectF c = new RectF(left + crop.left * s, top + crop.top * s, left + crop.right * s, top + crop.bottom * s);
            // Four bands shade everything outside the frame: above it, below it, left of it and
            // right of it.
            canvas.drawRect(shown.left, shown.top, shown.right, c.top, shade);
            canvas.drawRect(shown.left, c.bottom, shown.right, shown.bottom, shade);
            canvas.drawRect(shown.left, c.top, c.left, c.bottom, shade);
            canvas.drawRect(c.right, c.top, shown.right, c.bottom, shade);
            canvas.drawRect(c, frame);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            float s = scale();
            if (s <= 0) return false;
            // The touch point in bitmap pixels.
            float x = (e.getX() - shown.left) / s, y = (e.getY() - shown.top) / s;
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragCorner = -1;
                    float[][] corners = {{crop.left, crop.top}, {crop.right, crop.top}, {crop.left, crop.bottom}, {crop.right, crop.bottom}};
                    for (int i = 0; i < 4; i++) {
                        // Corners are tested in order and the last hit wins, so in a tiny frame
                        // the bottom-right corner takes precedence.
                        if (Math.abs(corners[i][0] - x) < HANDLE / s && Math.abs(corners[i][1] - y) < HANDLE / s) dragCorner = i;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // lastX and lastY are seeded on ACTION_DOWN, so the first move is measured
                    // from the touch-down point.
                    float dx = x - lastX, dy = y - lastY;
                    if (dragCorner < 0) {
                        // The offset is clamped so the moved frame keeps its size and stays inside
                        // the bitmap.
                        dx = Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, dx));
                        dy = Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, dy));
                        crop.offset(dx, dy);
                    } else {
                        // A dragged edge stays within the bitmap and at least 1 pixel from the
                        // opposite edge.
                        if (dragCorner % 2 == 0) crop.left = Math.max(0, Math.min(crop.right - 1, x));
                        else crop.right = Math.min(bitmap.getWidth(), Math.max(crop.left + 1, x));
                        if (dragCorner < 2) crop.top = Math.max(0, Math.min(crop.bottom - 1, y));
                        else crop.bottom = Math.min(bitmap.getHeight(), Math.max(crop.top + 1, y));
                    }
                    invalidate();
                    break;
                default:
                    break;
            }
            // Updated after every event, including the down event, so each move measures from the
            // previous point.
            lastX = x;
            lastY = y;
            // Returning true for the down event makes the view receive the rest of the gesture.
            return true;
        }
    }
}
