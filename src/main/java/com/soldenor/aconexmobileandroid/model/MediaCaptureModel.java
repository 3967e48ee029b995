/*
 * Carries one media file's id, name, path, size text and duration text, plus a selection flag, as
 * plain fields with no checks; all five text fields start as null.
 */
package com.soldenor.aconexmobileandroid.model;

import java.io.Serializable;

/**
 * A picture, video or audio file of the media store. fileSize is formatted text, fileDuration
 * milliseconds as text (audio only).
 */
public class MediaCaptureModel implements Serializable {

    /**
     * Size and duration are already text, so sorting or summing them needs parsing first; nothing
     * here converts them back to numbers.
     */
    private String fileId, fileName, filePath, fileSize, fileDuration;
    /**
     * Starts false, and setSelected stores the flag as given, so an item can be toggled in place.
     */
    private boolean selected;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileDuration() {
        return fileDuration;
    }

    public void setFileDuration(String fileDuration) {
        this.fileDuration = fileDuration;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
