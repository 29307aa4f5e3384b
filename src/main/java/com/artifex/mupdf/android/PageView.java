/*
 * Shows one document page as layered child views: a full-page image at minimum zoom, a
 * high-resolution patch over the visible area when zoomed, a search overlay and a busy spinner
 * while the page is blank. Subclasses do the actual rendering through drawPage and updatePage,
 * which run in AsyncTask background threads, and the results are applied on the UI thread. Patch
 * results are applied only if they still belong to the current patch holder. Callers set up the
 * page with blank or setPage, then setPageSize, setPageLinks and setScale, and then call update or
 * addHq. Link float views are painted into the patch bitmap, and the screen coordinates recorded
 * while painting are later used by onTap and the rect lookups.
 */
package com.artifex.mupdf.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sellebex.CONFIG;
import com.tallalin.Analytics;
import com.tallalin.IPDFView;
import com.tallalin.PageLink;
import com.model.ArticleArticle;
import com.model.BitmapHolder;
import com.dorvinor.smedia_sdk.R;
import com.util.DatabaseHelper;
import com.view.floatview.AdFloatView;
import com.view.floatview.ArticleFloatView;
import com.view.floatview.ContinuationFloatView;
import com.view.floatview.FloatView;
import com.view.floatview.GalleryFloatView;
import com.view.floatview.PicFloatView;
import com.view.floatview.UrlFloatView;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.SynchronousQueue;

public abstract class PageView extends ViewGroup implements IPDFView {

    private static final String TAG = "PageView";
    /**
     * The alpha is zero, so the background is fully transparent until a bitmap is shown.
     */
    private static final int BACKGROUND_COLOR = 0x00000000;
    /**
     * 同时运行的绘制任务为1
     */
    private static final int DRAW_TASK_LIMIT = 1;
    /**
     * 绘图任务队列
     */
    private static Queue<AsyncTask> mDrawTaskQueue = new SynchronousQueue<>();
    /**
     * Set by the patch task to half the gap between the parent height and the patch height. onTap
     * and getArticleIdByRect subtract it from y coordinates.
     */
    public int mHeightMargin = 0;
    /**
     * Index of the page shown; reinit resets it to 0. The separate pageNumber field keeps the
     * constructor value and is only passed to URL float views.
     */
    protected int mPageNumber;
    /**
     * Page size in pixels at minimum zoom.
     */
    protected Point mSize;
    /**
     * Pixels per page unit at minimum zoom: the smaller of the width ratio and the height ratio,
     * so the whole page fits the parent.
     */
    protected float mSourceScale;
    protected boolean mIsPagesSizeDifferent = false;
    protected PointF mLeftPageSize;
    protected PointF mRightPageSize;
    private AsyncTask<Void, Void, Bitmap> mDrawEntire;
    private Point mPatchViewSize; // view size on the basis of which the patch was created
    /**
     * Patch rectangle in view coordinates, always paired with mPatchViewSize; both are null while
     * no patch is shown.
     */
    private Rect mPatchArea;
    private ImageView mEntire; // Image rendered at minimum zoom
    private ImageView mPatch;
    private AsyncTask<PatchInfo, Void, PatchInfo> mDrawPatch;
    /**
     * Placeholder that setPage puts in mEntire until a render arrives. It is recycled when
     * setPageThumbnail replaces it.
     */
    private Bitmap mThumbnail;
    private View mSearchView;
    private ProgressBar mBusyIndicator;
    private final Context mContext;
    /**
     * Screen area in pixels, used for the fit scale, the visible patch area, the margins and the
     * spinner limit.
     */
    private Point mParentSize;
    /**
     * Zoom factor from setScale; 1 means unzoomed. It is read by onLayout and by both patch
     * callbacks.
     */
    private float mParentScale = 1;
    /**
     * Rebuilt by setPageLinks; list order decides which link wins when several contain a tap.
     */
    private List<FloatView> mFloatViews = new ArrayList<>();
    /**
     * 是否绘制text rect
     */
    private boolean mDrawRect = false;
    /**
     * Horizontal counterpart of mHeightMargin, subtracted from tap x coordinates.
     */
    private int mWidthMargin = 0;
    /**
     * Page size in page units, used to map link rectangles to patch pixels. It must be set before
     * a patch is drawn while mDrawRect is true.
     */
    private PointF mPageSize;
    private Point mNormalPatchViewSize = null;
    private RectF[] mSearchBoxes = null;
    /**
     * Holders of the bitmaps currently shown. updatePage may render into a holder's bitmap in
     * place.
     */
    private BitmapHolder mEntireBmh;
    private BitmapHolder mPatchBmh;
    private PointF realSizeOfPDF = new PointF(1, 1);
    private Analytics analytics;
    private String newsFeedId = "";
    private int pageNumber;

    /**
     * Analytics, newsFeedId and pageNumber are only passed on to the float views that setPageLinks
     * creates.
     */
    public PageView(Context c, Point parentSize, Analytics analytics, String newsFeedId, int pageNumber) {
        super(c);
        mContext = c;
        mParentSize = parentSize;
        setBackgroundColor(BACKGROUND_COLOR);
        mEntireBmh = new BitmapHolder();
        mPatchBmh = new BitmapHolder();
        this.analytics = analytics;
        this.newsFeedId = newsFeedId;
        this.pageNumber = pageNumber;
    }

    /**
     * 初始化
     */
    private void reinit() {
        // Cancel pending render task
        if (mDrawEntire != null) {
            // cancel(true) interrupts the background thread, but the task's onCancelled still runs
            // later on the UI thread.
            mDrawEntire.cancel(true);
            mDrawEntire = null;
        }

        if (mDrawPatch != null) {
            mDrawPatch.cancel(true);
            mDrawPatch = null;
        }

        // 0 base
        mPageNumber = 0;
        // Falls back to the parent size only when setPage never computed one, so onMeasure has a
        // size to use in UNSPECIFIED mode.
        if (mSize == null)
            mSize = mParentSize;

        if (mEntire != null) {
            // Detaches the bitmap from both the view and its holder without recycling it.
            mEntire.setImageBitmap(null);
            mEntireBmh.setBm(null);
        }

        if (mPatch != null) {
            mPatch.setImageBitmap(null);
            mPatchBmh.setBm(null);
        }
        mPatchViewSize = null;
        mPatchArea = null;
    }

    public void releaseResources() {
        // Same reset as reinit, plus removal of the spinner view.
        reinit();

        if (mBusyIndicator != null) {
            removeView(mBusyIndicator);
            mBusyIndicator = null;
        }
    }

    public void releaseBitmaps() {
        reinit();

        // recycle bitmap
        if (mEntireBmh.getBm() != null) {
            mEntireBmh.getBm().recycle();
            mEntireBmh.setBm(null);
        }

        if (mPatchBmh.getBm() != null) {
            mPatchBmh.getBm().recycle();
            mPatchBmh.setBm(null);
        }
    }


    /**
     * Shows a page that has no image yet. The spinner is added only once and stays until setPage
     * removes it.
     */
    public void blank(int page) {
        reinit();
        mPageNumber = page;

        if (mBusyIndicator == null) {
            mBusyIndicator = new ProgressBar(mContext);
            mBusyIndicator.setIndeterminate(true);
            mBusyIndicator.setBackgroundResource(R.drawable.smedia_busy);
            addView(mBusyIndicator);
        }
    }

    /**
     * @param page     页码
     * @param pageSize 页面大小
     */
    public void setPage(int page, PointF pageSize) {

        // Only the full-page render is cancelled here; a pending patch task keeps running.
        if (mDrawEntire != null) {
            mDrawEntire.cancel(true);
            mDrawEntire = null;
        }

        mPageNumber = page;
        // Created once and reused for later pages; it is the first child, so later children draw
        // above it.
        if (mEntire == null) {
            mEntire = new OpaqueImageView(mContext);
            mEntire.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(mEntire);
        }

        // Calculate scaled mSize that fits within the screen limits
        // This is the size at minimum zoom
        // 手机屏幕尺寸/PDF页面尺寸
        mSourceScale = Math.min(mParentSize.x / pageSize.x, mParentSize.y / pageSize.y);
        // Example: a 1080x1920 parent and a 612x792 page give the ratios 1.7647 and 2.4242. The
        // scale is 1.7647 and mSize is 1080x1397 after truncation.
        mSize = new Point((int) (pageSize.x * mSourceScale), (int) (pageSize.y * mSourceScale));

        /**
         * 清空
         */
        mEntire.setImageBitmap(null);
        mEntireBmh.setBm(null);

        // The thumbnail may be null, which leaves the image empty until update renders it.
        mEntire.setImageBitmap(mThumbnail);
        mEntireBmh.setBm(mThumbnail);

        // Turns on painting of link views into the patch and the margin computation in addHq.
        mDrawRect = true;

        if (mSearchView == null) {
            // Added after mEntire so it lies above the full-page image; its onDraw adds nothing to
            // the default view drawing.
            mSearchView = new View(mContext) {
                @Override
                protected void onDraw(final Canvas canvas) {
                    super.onDraw(canvas);
                }

            };
            addView(mSearchView);
        }

        removeView(mBusyIndicator);
        mBusyIndicator = null;

        // The new mSize only takes effect through a fresh measure and layout pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int x, y;
        // Under UNSPECIFIED the view takes its minimum-zoom size; under EXACTLY or AT_MOST it
        // takes the size the parent offers.
        switch (MeasureSpec.getMode(widthMeasureSpec)) {
            case MeasureSpec.UNSPECIFIED:
                x = mSize.x;
                break;
            default:
                x = MeasureSpec.getSize(widthMeasureSpec);
        }
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.UNSPECIFIED:
                y = mSize.y;
                break;
            default:
                y = MeasureSpec.getSize(heightMeasureSpec);
        }

        // The spinner of a blank page takes its own size, up to half the smaller parent side.
        if (mBusyIndicator != null) {
            // Example: a 1080x1920 parent gives an AT_MOST limit of 540 pixels on both axes.
            int limit = MeasureSpec.makeMeasureSpec(Math.min(mParentSize.x, mParentSize.y) / 2, MeasureSpec.AT_MOST);
            mBusyIndicator.measure(limit, limit);
        }

        setMeasuredDimension(x, y);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;

        if (mEntire != null) {
            // The full-page image and the search overlay always fill the whole view; the zoomed
            // view size is handled by scaling.
            mEntire.layout(0, 0, w, h);
        }

        if (mSearchView != null)
            mSearchView.layout(0, 0, w, h);

        if (mBusyIndicator != null) {
            int bw = mBusyIndicator.getMeasuredWidth();
            int bh = mBusyIndicator.getMeasuredHeight();
            // Example: with w=1080 and bw=96 the spinner spans x from 492 to 588.
            mBusyIndicator.layout((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
        }

        // Keep the patch while its size still matches the view or the page is not zoomed
        if (mPatchViewSize != null)
            if (((Math.abs(mPatchViewSize.x - w) <= 5) && (Math.abs(mPatchViewSize.y - h) <= 5)) || !(mParentScale > 1.0f)) {
                // A 5-pixel tolerance absorbs rounding during zoom. When unzoomed, the patch is
                // kept regardless of size.
                mPatch.layout(mPatchArea.left, mPatchArea.top, mPatchArea.right, mPatchArea.bottom);
            } else {
                // The patch no longer matches the view, so it is cleared; the next addHq sees a
                // changed area and redraws it completely.
                mPatchViewSize = null;
                mPatchArea = null;

                if (mPatch != null) {
                    mPatch.setImageBitmap(null);
                    mPatchBmh.setBm(null);
                }
            }


    }

    public void addHq(boolean update) {
        // The view's position in the parent; when zoomed and panned, left and top go negative.
        Rect viewArea = new Rect(getLeft(), getTop(), getRight(), getBottom());

        if (mNormalPatchViewSize == null)
            mNormalPatchViewSize = new Point(viewArea.width(), viewArea.height());

        // Work out what the subarea in view coordinates will be
        Point viewSize = new Point(viewArea.width(), viewArea.height());
        // Example: the parent is 1080x1920 and the view is at (-500,-200,1660,2594). The
        // intersection is (0,0,1080,1920), and after the offset the patch covers
        // (500,200,1580,2120) in view coordinates.
        Rect patchArea = new Rect(0, 0, mParentSize.x, mParentSize.y);

        // Nothing is drawn when the page is entirely off screen.
        if (!patchArea.intersect(viewArea))
            return;

        patchArea.offset(-viewArea.left, -viewArea.top);

        // False on the first call, since mPatchArea is then null and equals returns false.
        boolean area_unchanged = patchArea.equals(mPatchArea) && viewSize.equals(mPatchViewSize);

        if (area_unchanged && !update)
            return;

        // The only case that is not a complete redraw is the same area and size with update set;
        // it refreshes the existing bitmap through updatePage.
        boolean completeRedraw = !(area_unchanged && update);

        if (mDrawPatch != null) {
            mDrawPatch.cancel(true);
            mDrawPatch = null;
        }

        // completeRedraw 完全重新绘制
        if (completeRedraw) {
            // A new holder makes the identity check in onPostExecute ignore any older task still
            // in flight.
            mPatchBmh.drop();
            mPatchBmh = new BitmapHolder();
        }

        if (mPatch == null) {
            mPatch = new OpaqueImageView(mContext);
            mPatch.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(mPatch);
        }

        /**
         * 绘制放大内容
         */
        mDrawPatch = new AsyncTask<PatchInfo, Void, PatchInfo>() {

            @Override
            protected PatchInfo doInBackground(PatchInfo... v) {
                // drawPage renders the area into a new bitmap; updatePage may draw into the
                // holder's existing one. Both render the area of a page scaled to patchViewSize.
                if (v[0].completeRedraw)
                    v[0].bm = drawPage(v[0].patchViewSize.x, v[0].patchViewSize.y,
                            v[0].patchArea.left, v[0].patchArea.top,
                            v[0].patchArea.width(), v[0].patchArea.height());
                else
                    v[0].bm = updatePage(v[0].bmh, v[0].patchViewSize.x, v[0].patchViewSize.y,
                            v[0].patchArea.left, v[0].patchArea.top,
                            v[0].patchArea.width(), v[0].patchArea.height());

                Canvas canvas = new Canvas();
                // Float views are drawn straight onto the rendered bitmap, so they become part of
                // the patch image.
                canvas.setBitmap(v[0].bm);

                /**
                 *  绘制底层floatView
                 */
                if (mDrawRect) {
                    for (FloatView floatView : mFloatViews) {
                        // Only links whose type has the configured float-view bit set are painted.
                        if ((floatView.getPageLink().getType() & CONFIG.FLOAT_VIEW_FLAG) > 0) {
                            Rect floatRect = floatView.getPageLink().getRect();
                            // Maps page units to zoomed pixels relative to the patch. Example:
                            // left=100, mPageSize.x=612, mSize.x=1080 and scale 2 give 352.9;
                            // minus a patch left of 500 this is -147.1.
                            float l = (floatRect.left * mSize.x * mParentScale) / mPageSize.x - v[0].patchArea.left;
                            float t = (floatRect.top * mSize.y * mParentScale) / mPageSize.y - v[0].patchArea.top;
                            float r = (floatRect.right * mSize.x * mParentScale) / mPageSize.x - v[0].patchArea.left;
                            float b = (floatRect.bottom * mSize.y * mParentScale) / mPageSize.y - v[0].patchArea.top;
                            RectF rectF = new RectF(l, t, r, b);
                            // Stored as the coordinates that onTap and the rect lookups test
                            // against.
                            floatView.setZoomCoords(new Rect((int) l, (int) t, (int) r, (int) b));
                            floatView.drawView(canvas, rectF);
                        }
                    }
                    // Example: a patch 1397 pixels tall in a 1920-pixel parent gives a height
                    // margin of 261. A patch at least as tall as the parent gives 0.
                    int h = Math.abs(v[0].patchArea.top - v[0].patchArea.bottom);
                    int w = Math.abs(v[0].patchArea.left - v[0].patchArea.right);

                    if (h < mParentSize.y) {
                        mHeightMargin = (mParentSize.y - h) / 2;
                    } else {
                        mHeightMargin = 0;
                    }

                    if (w < mParentSize.x) {
                        mWidthMargin = (mParentSize.x - w) / 2;
                    } else {
                        mWidthMargin = 0;
                    }
                }

                return v[0];
            }

            @Override
            protected void onPostExecute(PatchInfo v) {

                if (mSearchView != null)
                    mSearchView.bringToFront();

                /**
                 * 未缩放的时候
                 */
                if (mParentScale == 1.0f && v.bm != null) {
                    // When unzoomed, a bitmap made from the patch also becomes the full-page
                    // image. On OutOfMemoryError it is only logged and the old image stays.
                    try {
                        Bitmap bm = Bitmap.createBitmap(v.bm);
                        mEntire.setImageBitmap(bm);
                        mEntireBmh.setBm(bm);
                    } catch (OutOfMemoryError e) {
                        Log.i(TAG, "onPostExecute: " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                // Results from a superseded holder are dropped.
                if (mPatchBmh == v.bmh) {
                    mPatchViewSize = v.patchViewSize;
                    mPatchArea = v.patchArea;
                    if (v.bm != null) {
                        mPatch.setImageBitmap(v.bm);
                        // The holder now owns the shown bitmap, and the request no longer refers
                        // to it.
                        v.bmh.setBm(v.bm);
                        v.bm = null;
                    }
                    // Laid out directly because no layout pass is requested after the patch
                    // arrives.
                    mPatch.layout(mPatchArea.left, mPatchArea.top, mPatchArea.right, mPatchArea.bottom);
                    invalidate();
                }
            }

            @Override
            protected void onCancelled(PatchInfo v) {
                super.onCancelled(v);

                // A refresh may have drawn into the holder's bitmap, which is still shown.
                if (v != null && v.bm != null && v.bm != v.bmh.getBm()) {
                    // Only a bitmap that is not on screen is recycled.
                    v.bm.recycle();
                }

                String message = "addHQ The task is cancelled and the Num of Task is " + mDrawTaskQueue.size();
                Log.d(TAG, "" + message);
            }
        };

        mDrawPatch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new PatchInfo(viewSize, patchArea, mPatchBmh, completeRedraw));
    }


    /**
     * 重新绘制整个页面
     */
    public void update() {
        // Both renders are cancelled, so neither a full-page result nor a patch result from before
        // this call is applied.
        if (mDrawEntire != null) {
            mDrawEntire.cancel(true);
            mDrawEntire = null;
        }

        if (mDrawPatch != null) {
            mDrawPatch.cancel(true);
            mDrawPatch = null;
        }

        /**
         * 绘制底层
         */
        Log.i(TAG, "update: render 0");
        // Re-renders the whole page at minimum-zoom size into mEntireBmh, possibly reusing its
        // bitmap.
        mDrawEntire = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... v) {
                Log.i(TAG, "doInBackground: render 1");
                return updatePage(mEntireBmh, mSize.x, mSize.y, 0, 0, mSize.x, mSize.y);
            }

            @Override
            protected void onPostExecute(Bitmap bm) {
                Log.i(TAG, "onPostExecute: render 2");
                if (bm != null) {
                    mEntire.setImageBitmap(bm);
                    mEntireBmh.setBm(bm);
                }
                invalidate();
            }

            @Override
            protected void onCancelled(Bitmap bm) {
                super.onCancelled(bm);
                // updatePage may have drawn into the holder's bitmap, which is still shown.
                if (bm != null && bm != mEntireBmh.getBm())
                    bm.recycle();
            }
        };

        // execute() uses AsyncTask's serial executor, while the patch task uses
        // THREAD_POOL_EXECUTOR, so the two can run at the same time.
        mDrawEntire.execute();

        Log.i(TAG, "update: render 3");

        // Refreshes the patch in place if its area is unchanged, otherwise redraws it completely.
        addHq(true);
    }

    /**
     * 检查绘画任务，保持绘画任务数量
     */
    private void checkDrawTaskQueue(AsyncTask newTask) {
        mDrawTaskQueue.offer(newTask);

        if (mDrawTaskQueue.size() > DRAW_TASK_LIMIT) {
            AsyncTask oldTask = mDrawTaskQueue.poll();
            if (oldTask != null)
                oldTask.cancel(true);
        }
    }

    public void removeHq() {
        // Stop the drawing of HQ patch
        if (mDrawPatch != null) {
            mDrawPatch.cancel(true);
            mDrawPatch = null;
        }
        // And get rid of it
        mPatchViewSize = null;
        mPatchArea = null;
        if (mPatch != null) {
            mPatch.setImageBitmap(null);
            mPatchBmh.setBm(null);
        }
    }

    public int getPage() {
        return mPageNumber;
    }

    @Override
    public boolean isOpaque() {
        // Declares that the view covers everything behind it, so the framework need not draw what
        // lies underneath.
        return true;
    }

    public void setScale(float scale) {
        // Nothing is re-rendered here; the new value is used by the next layout and the next patch
        // task.
        mParentScale = scale;
    }

    /**
     * 创建FloatView
     */
    public void setPageLinks(List<PageLink> pageLinks) {
        // Link types 1, 2, 3, 4, 8 and 32 are each cast to their matching link subclass; other
        // types are skipped. A link of the wrong class throws ClassCastException.
        mFloatViews.clear();
        for (PageLink pageLink : pageLinks) {
            switch (pageLink.getType()) {
                case 1:
                    ArticleFloatView articleFloatView = new ArticleFloatView(mContext,
                            (DatabaseHelper.PageArticle) pageLink, analytics, newsFeedId);
                    mFloatViews.add(articleFloatView);
                    break;
                case 2:
                    UrlFloatView urlFloatView = new UrlFloatView(mContext, (DatabaseHelper.PageUrl) pageLink,
                            analytics, pageNumber, newsFeedId);
                    mFloatViews.add(urlFloatView);
                    break;
                case 3:
                    AdFloatView adFloatView = new AdFloatView(mContext, (DatabaseHelper.PageADS) pageLink);
                    mFloatViews.add(adFloatView);
                    break;
                case 4:
                    ContinuationFloatView continuationFloatView = new ContinuationFloatView(mContext,
                            (DatabaseHelper.PageContinuation) pageLink, analytics, newsFeedId);
                    mFloatViews.add(continuationFloatView);
                    break;
                case 8:
                    GalleryFloatView galleryFloatView = new GalleryFloatView(mContext,
                            (DatabaseHelper.PageGallery) pageLink);
                    mFloatViews.add(galleryFloatView);
                    break;
                case 32:
                    PicFloatView picFloatView = new PicFloatView(mContext, (DatabaseHelper.PagePic) pageLink);
                    mFloatViews.add(picFloatView);
                    break;
            }
        }
    }

    public void setPageThumbnail(Bitmap thumbnail) {
        // The previous thumbnail is recycled, so it must no longer be shown or used elsewhere.
        if (mThumbnail != null)
            mThumbnail.recycle();
        mThumbnail = thumbnail;
    }

    /**
     * 点到非touchable区域，返回true
     * 其他返回false
     */
    public boolean onTap(MotionEvent e) {
        // Returns true when no link is hit. The first link in list order that contains the point
        // handles the tap, and the loop stops.
        boolean result = true;
        float x = e.getX();
        float y = e.getY();

        for (int i = 0; i < mFloatViews.size(); i++) {
            FloatView floatView = mFloatViews.get(i);
            /**
             * floatView绘制的是否在放大过程中，如果是就取zoomRect
             * 否则取原始大小
             */
            Rect floatArea;
            // Zoom coordinates exist only after a link has been painted into a patch; otherwise
            // the raw rectangle in page units is tested.
            if (((floatArea = floatView.getZoomCoords()) == null)) {
                floatArea = floatView.getPageLink().getRect();
            }
            /**
             * Rect.contain(int x, int y)
             * 查看点(x，y)是否在Rect之类
             */
            if (floatArea.contains((int) x - mWidthMargin, (int) y - mHeightMargin)) {
                // The centering margins are removed first so the tap point matches the patch
                // coordinates.
                result = false;
                floatView.handleTap();
                break;
            }
        }

        return result;
    }

    /**
     * 返回ArticleArticle
     *
     * @param rect 要查找范围的矩形
     * @return 返回Article
     */
    public ArticleArticle getArticleIdByRect(Rect rect) {

        int l = rect.left;
        // Only the vertical margin is removed from the query rectangle.
        int t = rect.top - mHeightMargin;
        int r = rect.right;
        int b = rect.bottom - mHeightMargin;

        int w = r - l;
        int h = b - t;

        int xCenter = (l + r) / 2;
        int yCenter = (b + t) / 2;

        for (FloatView floatView : mFloatViews) {
            PageLink pageLink = floatView.getPageLink();
            /**
             * 参数的rect与矩形的范围
             */
            Rect __rect = floatView.getZoomCoords();
            // Only article links that have already been painted into a patch are considered.
            if (pageLink.getType() == 1 && __rect != null) {
                int __l = __rect.left;
                int __t = __rect.top;
                int __r = __rect.right;
                int __b = __rect.bottom;

                int __x_Center = (__l + __r) / 2;
                int __y_Center = (__b + __t) / 2;

                int _w = __r - __l;
                int _h = __b - __t;

                // Overlap test on center distances, where touching edges count. Example: query
                // 0..100 (center 50, width 100) and link 80..200 (center 140, width 120): 90 <=
                // 60+50, so they match.
                if (Math.abs(__x_Center - xCenter) <= _w / 2 + w / 2
                        && Math.abs(__y_Center - yCenter) <= _h / 2 + h / 2) {
                    /**
                     * 如果相交，就返回Article
                     */
                    DatabaseHelper.PageArticle pageArticle = (DatabaseHelper.PageArticle) pageLink;

                    // Returns the article for the first overlapping link in list order.
                    return DatabaseHelper.getInstance().getArticleInfo(pageArticle.getArticleId());
                }
            }
        }
        return null;
    }

    public PageLink getPageSegmentByRect(Rect rect) {
        for (FloatView floatView : mFloatViews) {
            PageLink pageLink = floatView.getPageLink();
            Rect __rect = floatView.getZoomCoords();

            if (pageLink.getType() == 2 && __rect != null) {
                // Rect.intersect changes the caller's rect to the intersection when the two
                // rectangles overlap.
                if (rect.intersect(__rect)) {
                    return floatView.getPageLink();
                }
            }
        }
        return null;
    }

    public void setSearchBoxes(RectF searchBoxes[]) {
        mSearchBoxes = searchBoxes;
        // Only the overlay is invalidated; the patch and full-page images are not redrawn.
        if (mSearchView != null)
            mSearchView.invalidate();
    }

    /**
     * Renders the given area of the page, scaled to sizeX by sizeY pixels, into a bitmap. Callers
     * accept a null result.
     */
    abstract protected Bitmap drawPage(int sizeX, int sizeY,
                                       int patchX, int patchY,
                                       int patchWidth, int patchHeight);

    /**
     * Like drawPage, but may reuse and return the bitmap already held by h.
     */
    abstract protected Bitmap updatePage(BitmapHolder h, int sizeX, int sizeY,
                                         int patchX, int patchY,
                                         int patchWidth, int patchHeight);

    abstract protected void addStrikeOut(RectF annot[]);

    public PointF getPageSize() {
        return mPageSize;
    }

    public void setPageSize(PointF size) {
        // Must be set before a patch is drawn with link painting on, because the link mapping
        // divides by it.
        mPageSize = size;
    }

    public int getParentWidth() {
        return mParentSize.x;
    }

    public int getParentHeight() {
        return mParentSize.y;
    }

    public Point getSize() {
        return mSize;
    }

    public void setSize(Point size) {
        // Replaces the fit size computed by setPage; the next onMeasure uses it only under
        // UNSPECIFIED.
        mSize = size;
    }

    public void setPagesSizeDifferent(boolean bool, PointF leftPageSize, PointF rightPageSize) {
        mIsPagesSizeDifferent = bool;
        mLeftPageSize = leftPageSize;
        mRightPageSize = rightPageSize;
    }

    public void setRealSizeOfPDF(PointF size) {
        realSizeOfPDF = size;
    }

    public Point getParentSize() {
        return mParentSize;
    }

    public void setParentSize(Point parentSize) {
        // Stored only; it takes effect at the next setPage, measure or addHq.
        mParentSize = parentSize;
    }

    public ImageView getPatchView() {
        return mPatch;
    }

    public ImageView getThumbnailView() {
        return mEntire;
    }
}
