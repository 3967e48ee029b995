/*
 * Holds the thumbnail grid's background color (black by default), the drawable ids for its normal
 * and selected icons, and a flag that stays true until either icon is replaced. It is parcelled as
 * three ints and then a byte, and read back in that same order.
 */
package com.pspdfkit.configuration.activity;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.pspdfkit.R;

public class ThumbnailGridConfiguration implements Parcelable {

    @NonNull
    public static final Creator<ThumbnailGridConfiguration> CREATOR = new Creator<ThumbnailGridConfiguration>() {
        @Override
        public ThumbnailGridConfiguration createFromParcel(Parcel in) {
            return new ThumbnailGridConfiguration(in);
        }

        @Override
        public ThumbnailGridConfiguration[] newArray(int size) {
            return new ThumbnailGridConfiguration[size];
        }
    };

    private int backgroundColor = Color.BLACK;
    private int gridIcon = R.drawable.pspdf__ic_thumbnails;
    private int gridIconSelected = R.drawable.pspdf__ic_thumbnails_active;
    /**
     * Cleared by either icon setter but not by setBackgroundColor; nothing sets it back to true.
     */
    private boolean defaultIcons = true;

    public ThumbnailGridConfiguration() {
    }

    public ThumbnailGridConfiguration(int backgroundColor) {
        // The no-argument constructor has an empty body. The default icons come from the field
        // initializers, and then the given color replaces black.
        this();
        this.backgroundColor = backgroundColor;
    }

    // Creates a ThumbnailGridConfiguration object from parcel.
    private ThumbnailGridConfiguration(Parcel in) {
        backgroundColor = in.readInt();
        gridIcon = in.readInt();
        gridIconSelected = in.readInt();
        // Only a byte of exactly 1 reads as true, which matches the 1 or 0 that writeToParcel
        // writes.
        defaultIcons = in.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @ColorInt
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getGridIcon() {
        return gridIcon;
    }

    public int getGridIconSelected() {
        return gridIconSelected;
    }

    public void setBackgroundColor(@ColorInt int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setGridIcon(@DrawableRes int gridIcon) {
        // Clears the flag even when the default drawable id is passed.
        this.defaultIcons = false;
        this.gridIcon = gridIcon;
    }

    public void setGridIconSelected(@DrawableRes int gridIconSelected) {
        this.defaultIcons = false;
        this.gridIconSelected = gridIconSelected;
    }

    public boolean useDefaultIcons() {
        return defaultIcons;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        parcel.writeInt(backgroundColor);
        parcel.writeInt(gridIcon);
        parcel.writeInt(gridIconSelected);
        parcel.writeByte((byte) (defaultIcons ? 1 : 0));
    }
}
