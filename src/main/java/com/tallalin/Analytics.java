/*
 * Callback hooks a host app can implement to observe reader events: downloads, screen views, page
 * and section navigation, article and link opens, clip clicks and sharing. Every method has a
 * default body, so an implementation overrides only the events it tracks. The interface extends
 * Serializable, so implementations must be serializable too.
 */
package com.tallalin;

import android.app.Activity;

import com.sellebex.DownloadStatus;
import com.sellebex.Screen;

import java.io.Serializable;
import java.util.Date;

/**
 * Analytics callbacks; every method defaults to a no-op
 */
public interface Analytics extends Serializable {

    /**
     * Download start
     */
    default void downloadStart(String date) {
    }

    /**
     * current download status and progress
     */
    default void onDownloadProgress(String date, DownloadStatus message, Date start, long currentProgress, String url) {
    }

    default void onExit() {
    }

    /**
     * total time on a screen
     */
    default void onViewed(Screen screen, String date, Date start, long totalTime) {
    }

    /**
     * Receives only the screen and date, while onViewed also carries the start time and total
     * duration.
     */
    default void viewStart(Screen screen, String date) {
    }

    /**
     * delete time
     */

    default void onDeleted(String date, long totalTime) {
    }

    /**
     * openNavigation
     */
    default void openNav() {
    }

    /**
     * openThumbnailList
     */
    default void openThumbnail() {
    }

    /**
     * pageView
     */

    default void pageViewSection(String date, String name, int page) {
    }

    default void pageViewPuzzle(String date, String name, int page) {
    }

    default void pageView(String date, int page) {
    }


    /**
     * openArticle
     */
    default void openArticle(String date, String page, String section) {
    }

    /**
     * jumpToSection
     */
    default void jumpToSection(String date, String name, int page) {
    }


    /**
     * jumpToPage
     */
    default void jumpToPage(String date, int page) {
    }


    /**
     * pageZoom
     */
    default void pageZoom(String date, int page, String ed) {
    }


    /**
     * openArticleView
     */
    default void openArticleView(String date, int page, String ed) {
    }


    /**
     * openWebLink
     */

    default boolean openWebLink(String url, int page, String ed) {
        // The only hook with a return value; the default returns false.
        return false;
    }

    /**
     * The only hook handed an Activity; the default body ignores it.
     */
    default void openPuzzleLink(String url, Activity cx) {

    }

    default void clickedOnClip() {
    }

    default void clickedOnClipShare() {
    }

    default void shareArticle() {
    }
}
