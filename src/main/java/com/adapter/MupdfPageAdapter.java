/*
 * Builds one page view per adapter position for a PDF reader, taking page sizes, tappable regions
 * and thumbnails from DatabaseHelper and handing them to a SmediaPDFPageView. In landscape with
 * two display pages, a position stands for a spread. The right-hand page's regions are shifted
 * right by half the spread width and merged with the left-hand page's, and the two thumbnails are
 * joined into one. When no stored size exists, the size comes from the core, scaled by
 * CONFIG.SIZE_RATIO_REAL_TO_DB. If no size is found at all, the view is blanked and a background
 * lookup sets the page once the size arrives.
 */
package com.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.artifex.mupdf.android.SmediaMuPDFCore;
import com.artifex.mupdf.android.SmediaPDFPageView;
import com.sellebex.CONFIG;
import com.helper.SafeAsyncTask;
import com.tallalin.Analytics;
import com.tallalin.PageLink;
import com.util.DatabaseHelper;
import com.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies PDF page views. In landscape with two display pages, position 0 is a single page. Every
 * later position p is a spread of pages 2p and 2p+1.
 */
public class MupdfPageAdapter extends BaseAdapter {
    private final Context mContext;
    private final SmediaMuPDFCore mCore;
    private final SparseArray<PointF> mPageSizes = new SparseArray<PointF>();
    /**
     * Holds the view last returned by getView. The background task below checks this view's page
     * against the position the task was started for.
     */
    private SmediaPDFPageView pageView = null;
    private DatabaseHelper mHelper;
    private final Analytics analytics;
    private String newsFeedId;
    private int pageNumber;

    public MupdfPageAdapter(Context c, SmediaMuPDFCore core, DatabaseHelper helper, Analytics analytics, String newsFeedId, int pageNumber) {
        mContext = c;
        mCore = core;
        mHelper = helper;
        this.analytics= analytics;
        this.newsFeedId=newsFeedId;
        this.pageNumber=pageNumber;
    }

    public int getCount() {
        // One position per PDF page as counted by the core, in both orientations.
        return mCore.countPages();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public Context getContext() {
        return mContext;
    }

    public View getView(final int position, final View convertView, ViewGroup parent) {

        // A new page view is sized to the parent's current width and height. A recycled view keeps
        // the size it was built with and is reconfigured below.
        if(convertView==null) {
            pageView=new SmediaPDFPageView(mContext, mCore,new Point(parent.getWidth(),parent.getHeight()), analytics,newsFeedId,pageNumber);
        }else{
            pageView = (SmediaPDFPageView) convertView;
        }

        int orientation = mContext.getResources().getConfiguration().orientation;
        // Both conditions are checked on every call, so after a rotation the next calls map
        // positions to pages differently.
        boolean doubleSideDisplay = (orientation == Configuration.ORIENTATION_LANDSCAPE) && (mCore.getDisplayPages() == 2);

        PointF pageRealSize;
        if (doubleSideDisplay) {
            // The same two pages as the links and thumbnails below: for position 3 pages 6 and 7.
            // For position 0 the left one is empty.
            PointF pageDBSize2L = mHelper.getPageDimensions(position * 2 - 1);
            PointF pageDBSize2R = mHelper.getPageDimensions(position * 2);
            // Falls back to the core's size for this position only when neither page has a stored
            // size.
            if (pageDBSize2L == null && pageDBSize2R == null) {
                PointF p = mCore.getPageSize(position);
                pageRealSize = new PointF(p.x * CONFIG.SIZE_RATIO_REAL_TO_DB, p.y * CONFIG.SIZE_RATIO_REAL_TO_DB);
            }
            else {
                if (pageDBSize2L == null) {
                    // A missing page borrows the other page's width, so the spread is twice one
                    // page wide: a right page of 600 by 800 alone gives 1200 by 800.
                    pageRealSize = new PointF(pageDBSize2R.x * 2, pageDBSize2R.y);
                }

                else if (pageDBSize2R == null) {
                    pageRealSize = new PointF(pageDBSize2L.x * 2, pageDBSize2L.y);
                }
                else {
                    // Each dimension takes the larger of the two pages: a left page of 600 by 800
                    // and a right page of 620 by 780 give 1240 by 800.
                    pageRealSize = new PointF(
                            Math.max(pageDBSize2L.x, pageDBSize2R.x) * 2,
                            Math.max(pageDBSize2L.y, pageDBSize2R.y)
                    );
                }

                // Unequal heights pass both sizes so the view can lay out each half separately.
                // Equal heights, or a missing page, fall back to fitting by height.
                if ((pageDBSize2L != null) && (pageDBSize2R != null) && (pageDBSize2L.y != pageDBSize2R.y)) {
                    pageView.setPagesSizeDifferent(true, pageDBSize2L, pageDBSize2R);
                } else {
                    //fit with height only
                    pageView.setPagesSizeDifferent(false, null, null);
                }

            }
        }
        else {
            // The stored size is already in stored units, so only the core's size needs scaling.
            pageRealSize = mHelper.getPageDimensions(position);
            if (pageRealSize == null) {
                PointF p = mCore.getPageSize(position);
                pageRealSize = new PointF(p.x * CONFIG.SIZE_RATIO_REAL_TO_DB, p.y * CONFIG.SIZE_RATIO_REAL_TO_DB);
            }
        }

        if (pageRealSize != null){
            pageView.setPageSize(pageRealSize);

            Bitmap thumbnail = null;
            List<PageLink> allLinks = new ArrayList<>();
            if (doubleSideDisplay) {
                List<DatabaseHelper.PageArticle> articles ;
                List<DatabaseHelper.PageUrl> urlLinks ;
                List adsLinks ;
                List continuations ;
                List videoObjs ;
                List galleryPics ;
                List<DatabaseHelper.PagePic> pageLinks ;
                if (position == 0) {
                    // Position 0 has only page 0, placed on the right half, so all its regions are
                    // shifted: with a spread 1240 wide, every x grows by 620.
                    articles = DatabaseHelper.addOffset(mHelper.getArticleDimensionsForPage(position), (int)(pageRealSize.x/2));
                    // Each optional list is fetched only when its CONFIG check passes and is null
                    // otherwise. The same checks guard the addAll calls below, so a null list is
                    // never added.
                    adsLinks = CONFIG.ADS_AVAILABLE ? DatabaseHelper.addOffsetForADS(mHelper.getADSDimensions(position), (int)(pageRealSize.x/2)) : null;
                    urlLinks = DatabaseHelper.addOffsetForUrl(mHelper.getUrlDimensionsForPage(position), (int)(pageRealSize.x/2));
                    continuations = DatabaseHelper.addOffsetForContinuation(mHelper.getContinuationDimensionsForPage(position), (int)(pageRealSize.x/2));
                    videoObjs = CONFIG.IS_FLOAT_VIEW_AVAILABLE(16) ? DatabaseHelper.addOffsetForPageVideo(mHelper.getVideoDimensionsForPage(position), (int)(pageRealSize.x/2)) : null;
                    galleryPics = CONFIG.IS_FLOAT_VIEW_AVAILABLE(8)? DatabaseHelper.addOffsetForPageGallery(mHelper.getGalleryDimensionsForPage(position),(int)(pageRealSize.x/2)) : null;
                    pageLinks = CONFIG.IS_FLOAT_VIEW_AVAILABLE(32) ? DatabaseHelper.addOffsetForPagePic(mHelper.getPictureDimensionsForPage(position),(int)(pageRealSize.x/2)) : null;
                }
                else {
                    // left and right page shown together in landscape
                    int rightPage = position * 2;
                    // For position 3, the left page is 5 and the right page is 6. Left regions
                    // keep their coordinates and right ones are shifted by half the spread width.
                    int leftPage = rightPage - 1;
                    // The list returned for the left page is extended in place with the shifted
                    // right-page entries.
                    articles = mHelper.getArticleDimensionsForPage(leftPage);
                    articles.addAll(DatabaseHelper.addOffset(mHelper.getArticleDimensionsForPage(rightPage), (int)(pageRealSize.x/2)));
                    if (CONFIG.ADS_AVAILABLE) {
                        adsLinks = mHelper.getADSDimensions(leftPage);
                        adsLinks.addAll(DatabaseHelper.addOffsetForADS(mHelper.getADSDimensions(rightPage), (int) (pageRealSize.x / 2)));
                    }
                    else {
                        adsLinks = null;
                    }
                    urlLinks = mHelper.getUrlDimensionsForPage(leftPage);
                    urlLinks.addAll(DatabaseHelper.addOffsetForUrl(mHelper.getUrlDimensionsForPage(rightPage), (int)(pageRealSize.x/2)));
                    continuations = mHelper.getContinuationDimensionsForPage(leftPage);
                    continuations.addAll(DatabaseHelper.addOffsetForContinuation(mHelper.getContinuationDimensionsForPage(rightPage), (int)(pageRealSize.x/2)));
                    if (CONFIG.IS_FLOAT_VIEW_AVAILABLE(16)) {
                        videoObjs = mHelper.getVideoDimensionsForPage(leftPage);
                        videoObjs.addAll(DatabaseHelper.addOffsetForPageVideo(mHelper.getVideoDimensionsForPage(rightPage), (int) (pageRealSize.x / 2)));
                    }else{
                        videoObjs=null;
                    }
                    if (CONFIG.IS_FLOAT_VIEW_AVAILABLE(8)) {
                        galleryPics = mHelper.getGalleryDimensionsForPage(leftPage);
                        galleryPics.addAll(DatabaseHelper.addOffsetForPageGallery(mHelper.getGalleryDimensionsForPage(rightPage),(int)(pageRealSize.x/2)));
                    }else{
                        galleryPics=null;
                    }
                    if (CONFIG.IS_FLOAT_VIEW_AVAILABLE(32)) {
                        pageLinks = mHelper.getPictureDimensionsForPage(leftPage);
                        pageLinks.addAll(DatabaseHelper.addOffsetForPagePic(mHelper.getPictureDimensionsForPage(rightPage),(int)(pageRealSize.x/2)));
                    }else{
                        pageLinks=null;
                    }
                }
                // At position 0 the left thumbnail is requested for page -1, the same index as the
                // left size above.
                Bitmap bitmap1 = mHelper.getPageThumbnail(position * 2 - 1);
                Bitmap bitmap2 = mHelper.getPageThumbnail(position * 2);
                thumbnail = ImageUtil.combineImages(bitmap1, bitmap2);

                // Regions are merged in a fixed order: articles, ads, URLs, continuations, videos,
                // galleries, then pictures. Each optional kind is included only when its CONFIG
                // check passes.
                allLinks.addAll(articles);
                if (CONFIG.ADS_AVAILABLE) {
                    allLinks.addAll(adsLinks);
                }
                allLinks.addAll(urlLinks);
                allLinks.addAll(continuations);
                if (CONFIG.IS_FLOAT_VIEW_AVAILABLE(16)) {
                    allLinks.addAll(videoObjs);
                }
                if (CONFIG.IS_FLOAT_VIEW_AVAILABLE(8)) {
                    allLinks.addAll(galleryPics);
                }
                if (CONFIG.IS_FLOAT_VIEW_AVAILABLE(32)) {
                    allLinks.addAll(pageLinks);
                }
                pageView.setPageLinks(allLinks);
            }
            else {
                // The same kinds in the same order as the spread, for a single page without
                // offsets.
                allLinks.addAll(mHelper.getArticleDimensionsForPage(position));

                if (CONFIG.ADS_AVAILABLE) {
                    allLinks.addAll(mHelper.getADSDimensions(position));
                }
                allLinks.addAll(mHelper.getUrlDimensionsForPage(position));
                allLinks.addAll(mHelper.getContinuationDimensionsForPage(position));
                if (CONFIG.IS_FLOAT_VIEW_AVAILABLE(16)) {
                    allLinks.addAll(mHelper.getVideoDimensionsForPage(position));
                }
                if (CONFIG.IS_FLOAT_VIEW_AVAILABLE(8)) {
                    allLinks.addAll(mHelper.getGalleryDimensionsForPage(position));
                }
                if (CONFIG.IS_FLOAT_VIEW_AVAILABLE(32)) {
                    allLinks.addAll(mHelper.getPictureDimensionsForPage(position));
                }
                pageView.setPageLinks(allLinks);
                thumbnail = mHelper.getPageThumbnail(position);
            }

            pageView.setPageThumbnail(thumbnail);

            // setPage comes after the size, links and thumbnail are in place, and it receives the
            // same size passed to setPageSize.
            pageView.setPage(position, pageRealSize);
        }
        else {
            // Shows an empty page until the size is known.
            pageView.blank(position);

            // The core is asked for the size off the main thread. onPostExecute runs on the main
            // thread and does nothing once the task has been cancelled.
            new SafeAsyncTask<Void,Void,PointF>() {
                protected PointF doInBackground(Void... params) {
                    return mCore.getPageSize(position);
                }

                protected void onPostExecute(PointF result) {
                    if (isCancelled()) {
                        return;
                    }
                    mPageSizes.put(position, result);
                    // pageView may by now hold the view for another position, so the page is set
                    // only if that view still shows the position this task was started for.
                    if (pageView.getPage() == position) {
                        pageView.setPage(position, result);
                    }
                }
            }.safeExecute(new Void[0]);
        }
        return pageView;
    }

    private int getPageNumByPosInLandscape(int position){
        // Maps a landscape position to its first page: 0 stays 0, and any other p gives 2p-1, so
        // position 3 gives page 5.
        return position > 0 ? position*2-1 : 0;
    }

}
