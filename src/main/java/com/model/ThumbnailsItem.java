package com.model;

/**
 * One page thumbnail: its printed page number and the image file.
 */
public class ThumbnailsItem {
    private int imageNum;
    private String imagePath;

    public int getImageNum() {
        return imageNum;
    }

    public void setImageNum(int imageNum) {
        this.imageNum = imageNum;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
