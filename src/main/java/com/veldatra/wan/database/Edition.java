/*
 * Room entity for one edition row, holding its identity, catalogue details, entitlement flags,
 * download state and progress, and owning publication. Room reads and writes each stored field
 * through its getter and setter, and editionState goes through the converters as text. The
 * attached download object lives only in memory. Every date helper starts from the publication
 * date text and returns an empty string when parsing fails, except the weekday helper, which falls
 * back to the current date.
 */
package com.veldatra.wan.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.veldatra.wan.network.BackDownloadEdition;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Entity
public class Edition {

    /**
     * Stored by constant name, so renaming a constant orphans saved rows and breaks the DAO
     * queries that match 'DOWNLOADING', 'PROCESSING', 'DOWNLOADED', 'READ' and 'ERROR' as literal
     * text.
     */
    public enum EditionState {
        LOCK,
        NOT_ENTITLED,
        ENTITLED,
        QUEUED,
        PAUSE,
        DOWNLOADING,
        DOWNLOADED,
        PROCESSING,
        READ,
        ERROR,
    }

    /**
     * Primary key: a plain insert of an existing ID aborts with a constraint error rather than
     * replacing the row.
     */
    @PrimaryKey
    @NonNull
    private String editionID;
    private String name;
    private int version;
    private String coverURL;
    private String description;
    private boolean hasInserts;
    private boolean isSpecialEdition;
    private boolean isSubscriptionContent;
    private boolean isFree;
    private int pageCount;
    private double fileSize;
    private String iapAndroidID;
    /**
     * Text read by every date helper; when it starts with yyyy/MM/dd, the DAO's descending text
     * sort also puts newer editions first.
     */
    private String publicationDate;
    private String releaseDate;
    private EditionState editionState;
    /**
     * Orders the DAO's list of downloaded editions, newest first; the column is NOT NULL, so an
     * unset value is stored as 0.
     */
    private long downloadDate;
    private int progress;
    private String publicationCode;
    private String publicationName;

    /**
     * Not a table column, so it is null on every Edition that Room loads and must be set again
     * after each read.
     */
    @Ignore
    private BackDownloadEdition downloadEdition;


    public Edition() {

    }

    public Edition(@NonNull String editionID, String name, int version, String coverURL, String description, boolean hasInserts, boolean isSpecialEdition, boolean isSubscriptionContent, boolean isFree, int pageCount, double fileSize, String iapAndroidID, String publicationDate, String releaseDate, EditionState editionState, long downloadDate, int progress, String publicationCode, String publicationName) {
        this.editionID = editionID;
        this.name = name;
        this.version = version;
        this.coverURL = coverURL;
        this.description = description;
        this.hasInserts = hasInserts;
        this.isSpecialEdition = isSpecialEdition;
        this.isSubscriptionContent = isSubscriptionContent;
        this.isFree = isFree;
        this.pageCount = pageCount;
        this.fileSize = fileSize;
        this.iapAndroidID = iapAndroidID;
        this.publicationDate = publicationDate;
        this.releaseDate = releaseDate;
        this.editionState = editionState;
        this.downloadDate = downloadDate;
        this.progress = progress;
        this.publicationCode = publicationCode;
        this.publicationName = publicationName;
    }

    @NonNull
    public String getEditionID() {
        return editionID;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public String getCoverURL() {
        return coverURL;
    }

    public String getDescription() {
        return description;
    }

    public boolean isHasInserts() {
        return hasInserts;
    }

    public boolean isSpecialEdition() {
        return isSpecialEdition;
    }

    public boolean isSubscriptionContent() {
        return isSubscriptionContent;
    }

    public boolean isFree() {
        return isFree;
    }

    public int getPageCount() {
        return pageCount;
    }

    public double getFileSize() {
        return fileSize;
    }

    public String getIapAndroidID() {
        return iapAndroidID;
    }

    public String getPublicationDate() {
        return publicationDate;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public EditionState getEditionState() {
        return editionState;
    }

    public long getDownloadDate() {
        return downloadDate;
    }

    public void setEditionID(@NonNull String editionID) {
        this.editionID = editionID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setCoverURL(String coverURL) {
        this.coverURL = coverURL;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHasInserts(boolean hasInserts) {
        this.hasInserts = hasInserts;
    }

    public void setSpecialEdition(boolean specialEdition) {
        isSpecialEdition = specialEdition;
    }

    public void setSubscriptionContent(boolean subscriptionContent) {
        isSubscriptionContent = subscriptionContent;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setFileSize(double fileSize) {
        this.fileSize = fileSize;
    }

    public void setIapAndroidID(String iapAndroidID) {
        this.iapAndroidID = iapAndroidID;
    }

    public void setPublicationDate(String publicationDate) {
        this.publicationDate = publicationDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public void setEditionState(EditionState editionState) {
        this.editionState = editionState;
    }

    public void setDownloadDate(long downloadDate) {
        this.downloadDate = downloadDate;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getPublicationCode() {
        return publicationCode;
    }

    public void setPublicationCode(String publicationCode) {
        this.publicationCode = publicationCode;
    }

    public BackDownloadEdition getDownloadEdition() {
        return downloadEdition;
    }

    public void setDownloadEdition(BackDownloadEdition downloadEdition) {
        this.downloadEdition = downloadEdition;
    }

    public String getPublicationName() {
        return publicationName;
    }

    public void setPublicationName(String publicationName) {
        this.publicationName = publicationName;
    }

    /**
     * Keeps the text before 'T', parses it with dateConverter, then subtracts 1 from Calendar's
     * DAY_OF_WEEK (1 for Sunday to 7 for Saturday) to index the list: 1 gives "Sunday", 7 gives
     * "Saturday". A null date throws, and unparseable text gives the current weekday.
     */
    public String getWeekName() {
        String[] dateValues = getPublicationDate().split("T");
        String publicationDate = dateValues[0];
        List<String> dayList = Arrays.asList("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateConverter(publicationDate));
        return dayList.get(calendar.get(Calendar.DAY_OF_WEEK) - 1);
    }

    /**
     * Keeps the text before 'T' and formats it as abbreviated weekday, two-digit day, abbreviated
     * month and four-digit year, with names in the default locale. Only ParseException is caught,
     * so a null date still throws, while unparseable text returns an empty string.
     */
    public String getLibString() {
        String libString = "";

        try {
            String[] dateValues = getPublicationDate().split("T");
            String publicationDate = dateValues[0];

            // Parsing is lenient by default, so out-of-range fields roll over, for instance month
            // 13 becomes January of the next year, instead of failing.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
            Date date = formatter.parse(publicationDate);

            SimpleDateFormat lastFormat = new SimpleDateFormat("EEE, dd MMM yyyy");
            String editionDate = lastFormat.format(date);

            libString = editionDate;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return libString;
    }

    /**
     * Same parse as getLibString but written with dashes, so for a valid date only the separators
     * change; empty-string and null behaviour match too.
     */
    public String getEditionDateShort() {
        String libString = "";

        try {
            String[] dateValues = getPublicationDate().split("T");
            String publicationDate = dateValues[0];

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
            Date date = formatter.parse(publicationDate);

            SimpleDateFormat lastFormat = new SimpleDateFormat("yyyy-MM-dd");
            String editionDate = lastFormat.format(date);

            libString = editionDate;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return libString;
    }

    /**
     * Same parse, written as two-digit day, full month name in the default locale and four-digit
     * year; parse failure yields an empty string and a null date throws.
     */
    public String getStringDate() {
        String dateString = "";

        try {
            String[] dateValues = getPublicationDate().split("T");
            String publicationDate = dateValues[0];

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
            Date date = formatter.parse(publicationDate);

            SimpleDateFormat lastFormat = new SimpleDateFormat("dd MMMM yyyy");
            String editionDate = lastFormat.format(date);

            dateString = editionDate;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateString;
    }

    /**
     * Parses the whole value, so it needs the time and an RFC 822 offset such as +0000 after 'T';
     * any failure, null included, gives an empty string. The instant is shown in the device time
     * zone, so the day can differ by one from getLibString.
     */
    public String getStringPublicationDate() {
        String libString = "";

        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd'T'HH:mmZ", Locale.getDefault());
            Date date = formatter.parse(getPublicationDate());

            SimpleDateFormat formatterDate = new SimpleDateFormat("EEE, dd MMM yyyy");
            libString = formatterDate.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return libString;
    }

    /**
     * Parses with the English locale; on failure the initial value, the current date and time, is
     * returned, so callers cannot tell a bad date from today.
     */
    private Date dateConverter(String date) {
        Date publicationDate = new Date();

        try {
            publicationDate = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return publicationDate;
    }
}
