/*
 * Stores a file's name, path, size text and a selected flag, and flattens them into a Parcel and
 * back so the object can travel in an Intent or Bundle.
 */
package com.soldenor.aconexmobileandroid.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file on the device (fileSize formatted text). Parcelable only: being Serializable as well would
 * make the putExtra calls that pass it ambiguous.
 */
public class FileModel implements Parcelable {

    private String fileName, filePath, fileSize;
    private boolean selected;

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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public FileModel() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them; adding or reordering a field
     * in one method without the other shifts every later read.
     */
    protected FileModel(Parcel in) {
        fileName = in.readString();
        filePath = in.readString();
        fileSize = in.readString();
        // Any non-zero byte reads as true, matching the 1 or 0 that writeToParcel stores for the
        // flag.
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeString(fileSize);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field by name to rebuild objects, calling
     * createFromParcel for each one and newArray for an array of the given size.
     */
    public static final Creator<FileModel> CREATOR = new Creator<FileModel>() {
        @Override
        public FileModel createFromParcel(Parcel in) {
            return new FileModel(in);
        }

        @Override
        public FileModel[] newArray(int size) {
            return new FileModel[size];
        }
    };
}
