/*
 * A Room entity keyed by publicationCode. Every field is set through the all-argument constructor,
 * whose parameter names match the fields. Afterwards only receiveNotification and autoDownload can
 * change. equals and hashCode look at the code alone, so instances with the same code but
 * different names or flags count as equal.
 */
package com.veldatra.wan.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One publication of the news stand (table Publication). Rows come from the news stand reply; the
 * user's choices for auto-download and notifications are kept on the same row.
 */
@Entity
public class Publication {

    /**
     * equals and hashCode dereference this field, so it must never be null.
     */
    @PrimaryKey
    @NonNull
    private String publicationCode;
    private String name;
    private String type;
    private String sectionName;
    private String sectionMode;
    private String phone;
    private String email;
    private String webURL;
    private String logoURL;
    private String copyright;
    private boolean isAvailable;
    private boolean isSelected;
    private boolean receiveNotification;
    private boolean autoDownload;

    /**
     * Parameter names match the field names one to one, so Room can build rows through this
     * constructor.
     */
    public Publication(@NonNull String publicationCode, String name, String type, String sectionName, String sectionMode, String phone, String email, String webURL, String logoURL, String copyright, boolean isAvailable, boolean isSelected, boolean receiveNotification, boolean autoDownload) {
        this.publicationCode = publicationCode;
        this.name = name;
        this.type = type;
        this.sectionName = sectionName;
        this.sectionMode = sectionMode;
        this.phone = phone;
        this.email = email;
        this.webURL = webURL;
        this.logoURL = logoURL;
        this.copyright = copyright;
        this.isAvailable = isAvailable;
        this.isSelected = isSelected;
        this.receiveNotification = receiveNotification;
        this.autoDownload = autoDownload;
    }

    @NonNull
    public String getPublicationCode() {
        return publicationCode;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getSectionMode() {
        return sectionMode;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getWebURL() {
        return webURL;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public String getCopyright() {
        return copyright;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isReceiveNotification() {
        return receiveNotification;
    }

    public boolean isAutoDownload() {
        return autoDownload;
    }

    /**
     * Changes the object in memory only; nothing in this class writes it back to the table.
     */
    public void setReceiveNotification(boolean receiveNotification) {
        this.receiveNotification = receiveNotification;
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    /**
     * The same publication read twice from the database is one publication, so the news stand's
     * section lists can be compared with contains.
     */
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        return o instanceof Publication && publicationCode.equals(((Publication) o).publicationCode);
    }

    @Override
    public int hashCode() {
        // Derived from the same field as equals, so equal publications hash alike and work as keys
        // in hash sets and maps.
        return publicationCode.hashCode();
    }
}
