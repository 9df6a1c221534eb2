/*
 * Holds one video entry for a list, implementing VideoList as an ordinary row whose title is its
 * file name. The fields are plain get and set pairs with no checks. The no-argument constructor
 * starts with an empty name, and both constructors set eventTime to the moment the object is
 * created, so it is never null unless setEventTime is given null.
 */
package com.fenrinia.rtspplayer3;

import java.util.Date;

/**
 * A cloud or stored video; its title in the list is its file name.
 */
public class VideoFile implements VideoList {
    private String fileName;
    private Date eventTime;
    private int eventType;
    /**
     * As an int this holds sizes up to 2,147,483,647 bytes, about 2 GiB.
     */
    private int fileSize;
    private float latitude;
    private float longitude;
    private boolean viewable;
    private boolean playable;
    private boolean download;

    public VideoFile() {
        this("");
    }

    public VideoFile(String fileName) {
        this.fileName = fileName;
        this.eventTime = new Date();
    }

    @Override
    public String getTitle() {
        return fileName;
    }

    @Override
    public boolean isSection() {
        // Always false: every VideoFile is an ordinary row, never a section.
        return false;
    }

    public String getFileName() { return fileName; }

    public void setFileName(String fileName) { this.fileName = fileName; }

    public Date getEventTime() { return eventTime; }

    public void setEventTime(Date eventTime) { this.eventTime = eventTime; }

    public int getEventType() { return eventType; }

    public void setEventType(int eventType) { this.eventType = eventType; }

    public int getFileSize() { return fileSize; }

    public void setFileSize(int fileSize) { this.fileSize = fileSize; }

    public float getLatitude() { return latitude; }

    public void setLatitude(float latitude) { this.latitude = latitude; }

    public float getLongitude() { return longitude; }

    public void setLongitude(float longitude) { this.longitude = longitude; }

    public boolean isViewable() { return viewable; }

    public void setViewable(boolean viewable) { this.viewable = viewable; }

    public boolean isPlayable() { return playable; }

    public void setPlayable(boolean playable) { this.playable = playable; }

    public boolean isDownload() { return download; }

    public void setDownload(boolean download) { this.download = download; }
}
