package com.tallalin;

/**
 * What the reader view asks of each page view: scale, high-quality patch and resource release.
 */
public interface IPDFView {
    void releaseBitmaps();

    void addHq(boolean update);

    void removeHq();

    void releaseResources();

    void setScale(float scale);
}
