/*
 * Models one edition or magazine in the feed: its identity, download and unzip state, file sizes,
 * thumbnails, purchase info and reading position. It extends Observable so that screens can follow
 * the download lifecycle: setNewsFeedState stores the new state and then calls stateChanged, which
 * marks the object changed and notifies observers, while every other setter changes data silently.
 * Static helpers search, filter and sort lists of these objects, matching by id and ordering by
 * the date string. The downloader and thumbnail bitmap are transient, so after deserialization
 * they are null and must be set again.
 */
package com.model;

import android.graphics.Bitmap;

import com.util.Downloader;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

public class NewsFeedObj extends Observable implements Serializable {

    private static final long serialVersionUID = 1025L;
    /**
     * Lifecycle stages of an edition; this class only compares states for equality, so the
     * declaration order carries no meaning here.
     */
    public enum NewsFeedState {notAvailable, available, authenticating, downloading, pauseDownload, queuedDownload, unzipping, goodToRead ,checking}

    /**
     * Public, so assigning it directly skips the observer notification that setNewsFeedState
     * sends.
     */
    public NewsFeedState newsFeedState = NewsFeedState.notAvailable;
    private String name;
    private String itemThumbPath = null;
    private String itemFileSize = null;
    private int pagesCount = 0;
    private int downloadProgress = 0;
    private int idx = 0;
    public String date = null;
    private String displayDate = null;

    public String id = null;

    public String url = null;

    private String downloadFileName = null;
    private String unzipFilePath = null;
    private String fileKey = null;
    private long fileSizeNum = 0;
    private long finishedFileSizeNum = 0;
    private transient Downloader downloader = null;
    private transient Bitmap thumbnail_bm = null;
    private boolean isSpecial = false;
    /**
     * New objects start locked until setLocked(false) is called.
     */
    private boolean isLocked = true;

    private Date downloadDate;

    private int version = 0;
    private String md5Value = null;
    /**
     * Reading position starts at page 1, not 0.
     */
    private int currentPageNum = 1;
    private boolean isMagazine = false;
    private boolean deleteMode = false;

    private String sku_id = "";
    private String sku_price = "";
    /**
     * Defaults to true, unlike the SKU fields, which start empty.
     */
    private boolean owned = true;
    private String description = "";

    public NewsFeedObj() {
        super();

    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void deleteMode(boolean state){
        this.deleteMode = state;
    }

    public boolean getDeleteMode(){
        return this.deleteMode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setOwned(boolean owned) {
        this.owned = owned;
    }

    public boolean getOwned() {
        return owned;
    }
    public void setSku_id(String sku_id) {
        this.sku_id = sku_id;
    }

    public String getSku_id() {
        return sku_id;
    }

    public void setSku_price(String sku_price){
        this.sku_price = sku_price;
    }

    public String getSku_price(){
        return this.sku_price;
    }

    public void setMagazine(boolean magazine){
        this.isMagazine = magazine;
    }

    public boolean isMagazine(){
        return this.isMagazine;
    }

    /**
     * Matches by id through equalsTo. A null list or a null object gives false.
     */
    public static boolean hasObj(List<NewsFeedObj> newsFeedObjArry, NewsFeedObj obj) {
        boolean ret = false;
        if (newsFeedObjArry != null && obj != null) {
            for (NewsFeedObj nf : newsFeedObjArry) {
                // equalsTo dereferences the element's id, so a list element that is null or has a
                // null id throws NullPointerException here.
                if (nf.equalsTo(obj)) {
                    ret = true;
                    break;
                }

            }
        }
        return ret;
    }

    public String getBigImageFileName() {
        String ret = null;
        // For example id "42" gives "42_big"; a null id gives "null_big" because string
        // concatenation prints null.
        ret = this.id + "_big";
        return ret;
    }

    public String getImageFileName() {

        return this.id;
    }


    public static NewsFeedObj getObj(List<NewsFeedObj> newsFeedObjArry, String id) {
        NewsFeedObj ret = null;
        // Any exception, including a null list or an element with a null id, is swallowed and
        // yields null; such an element placed before the match therefore hides the match.
        try {
            for (NewsFeedObj nf : newsFeedObjArry) {
                if (nf.getId().equals(id)) {
                    ret = nf;
                    break;

                }

            }

        } catch (Exception e) {

        }
        return ret;
    }

    public static List<NewsFeedObj> getObjList(List<NewsFeedObj> newsFeedObjArry, NewsFeedState state) {
        List<NewsFeedObj> retList = new ArrayList<NewsFeedObj>();
        if (newsFeedObjArry != null) {
            for (NewsFeedObj nf : newsFeedObjArry) {
                // Compares by identity, which is exact for enum constants; a null list gives an
                // empty list, never null.
                if (nf.getNewsFeedState() == state) {
                    retList.add(nf);
                }
            }
        }
        return retList;
    }

    public static void sortObjListByDate(List<NewsFeedObj> newsFeedObjArry) {
        // Sorts the caller's list in place; the guard skips null and empty lists.
        if (newsFeedObjArry != null && newsFeedObjArry.size() > 0) {
            Collections.sort(newsFeedObjArry, new NewsFeedObjComparator());
        }

    }

    // Orders newest date first
    public static class NewsFeedObjComparator implements Comparator<NewsFeedObj> {
        @Override
        public int compare(NewsFeedObj a, NewsFeedObj b) {
            int ret = 0;
            try {
                // Fresh formatters per call avoid sharing SimpleDateFormat, which is not
                // thread-safe; the string must start with a four-digit year, month and day
                // separated by dashes.
                Date aDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(a.getDate());
                Date bDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(b.getDate());

                // Comparing b to a rather than a to b gives the descending order; if either string
                // fails to parse, ret stays 0 and the pair counts as equal.
                ret = bDate.compareTo(aDate);

            } catch (ParseException e) {
                // Only ParseException is caught; a null date string makes parse throw
                // NullPointerException, which escapes from the sort.
                e.printStackTrace();
            }
            return ret;

        }
    }

    public void stateChanged() {
        // setChanged must come first, because Observable.notifyObservers does nothing unless the
        // changed flag is set, and it clears the flag after notifying.
        setChanged();
        notifyObservers();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public String getDownloadFileName() {
        return downloadFileName;
    }

    public void setDownloadFileName(String downloadFileName) {
        this.downloadFileName = downloadFileName;
    }


    public String getUnzipFilePath() {
        return unzipFilePath;
    }

    public void setUnzipFilePath(String unzipFilePath) {
        this.unzipFilePath = unzipFilePath;
    }

    public long getFileSizeNum() {
        return fileSizeNum;
    }

    public void setFileSizeNum(long fileSizeNum) {
        this.fileSizeNum = fileSizeNum;
    }

    public long getFinishedFileSizeNum() {
        return finishedFileSizeNum;
    }

    public void setFinishedFileSizeNum(long finishedFileSizeNum) {
        this.finishedFileSizeNum = finishedFileSizeNum;
    }

    public int getPagesCount() {
        return pagesCount;
    }

    public void setPagesCount(int pagesCount) {
        this.pagesCount = pagesCount;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int progress) {
        this.downloadProgress = progress;
    }

    public NewsFeedState getNewsFeedState() {
        return newsFeedState;
    }

    public void setNewsFeedState(NewsFeedState newsFeedState) {
        this.newsFeedState = newsFeedState;
        // Notifies even when the new state equals the one already held.
        stateChanged();
    }

    public String getItemFileSize() {
        return itemFileSize;
    }

    public void setItemFileSize(String itemFileSize) {
        this.itemFileSize = itemFileSize;
    }

    public String getItemThumbPathBig() {
        String ret = this.itemThumbPath;
        if (ret != null && !ret.isEmpty()) {
            // Replaces every occurrence: "covers/thumb/a.jpg" becomes "covers/thumb_big/a.jpg",
            // and "thumb/thumb1.jpg" becomes "thumb_big/thumb_big1.jpg". Null and empty paths come
            // back unchanged.
            ret = ret.replace("thumb", "thumb_big");

        }

        return ret;
    }
    
    public String getItemThumbPath() {
        // Returns the big variant too, so the stored path is only reachable through
        // getSmallItemThumbPath.
        String ret = getItemThumbPathBig();
        
        return ret;
    }

    public String getSmallItemThumbPath() {
        return this.itemThumbPath;
    }

    public void setItemThumbPath(String itemThumbPath) {
        this.itemThumbPath = itemThumbPath;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDisplayDate() {
        return displayDate;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }


    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public boolean equalsTo(NewsFeedObj other) {
        // Throws NullPointerException when this object's id or the argument is null; a null id on
        // the other object just gives false.
        return this.id.equals(other.id);
    }

    public Downloader getDownloader() {
        return downloader;
    }

    public void setDownloader(Downloader downloader) {
        this.downloader = downloader;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public Bitmap getThumbnail() {
        return thumbnail_bm;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail_bm = thumbnail;
    }

    public boolean isSpecial() {
        return isSpecial;
    }

    public void setSpecial(boolean isSpecial) {
        this.isSpecial = isSpecial;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }


    public int getVersion() {
        return version;
    }
    public void setVersion(int version) {
        this.version = version;
    }

    public String getMd5Value() {
        return md5Value;
    }
    public void setMd5Value(String md5Value) {
        this.md5Value = md5Value;
    }

    public int getCurrentPageNum() {
        return currentPageNum;
    }

    public void setCurrentPageNum(int currentPageNum) {
        this.currentPageNum = currentPageNum;
    }


    public Date getDownloadDate(){
        return this.downloadDate;
    }
    public void setDownloadDate(Date d){
        this.downloadDate = d;
    }



}
