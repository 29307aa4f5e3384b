/*
 * Wraps one Bitmap behind synchronized accessors; replacing it through setBm recycles the old
 * bitmap, while drop only forgets the reference without recycling.
 */
package com.model;

import android.graphics.Bitmap;

public class BitmapHolder {
    private Bitmap bm = null;

    public synchronized void setBm(Bitmap bm) {
        if(this.bm != null && this.bm != bm && !this.bm.isRecycled()) {
            this.bm.recycle();
            this.bm = null;
        }
        this.bm = bm;
    }

    public synchronized void drop(){
        this.bm = null;
    }

    public synchronized Bitmap getBm() {
        return bm;
    }
}
