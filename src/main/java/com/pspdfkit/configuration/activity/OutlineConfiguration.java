/*
 * Carries the outline icon drawable id and a flag saying whether the built-in icon is still in
 * use, parcelled as an int followed by a byte.
 */
package com.pspdfkit.configuration.activity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.pspdfkit.R;

public class OutlineConfiguration implements Parcelable {

    @NonNull
    public static final Creator<OutlineConfiguration> CREATOR = new Creator<OutlineConfiguration>() {
        @Override
        public OutlineConfiguration createFromParcel(Parcel in) {
            return new OutlineConfiguration(in);
        }

        @Override
        public OutlineConfiguration[] newArray(int size) {
            return new OutlineConfiguration[size];
        }
    };

    private int outlineIcon = R.drawable.pspdf__ic_outline;
    /**
     * Starts true and is cleared only by setOutlineIcon; nothing sets it back to true.
     */
    private boolean defaultIcon = true;

    public OutlineConfiguration() {
    }

    // Creates an OutlineConfiguration object from parcel.
    private OutlineConfiguration(Parcel in) {
        outlineIcon = in.readInt();
        // Any nonzero byte reads as true, which matches the 1 or 0 that writeToParcel writes.
        defaultIcon = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getOutlineIcon() {
        return outlineIcon;
    }

    public void setOutlineIcon(@DrawableRes int outlineIcon) {
        // Any call clears the flag, even one that passes the default drawable id, so
        // useDefaultIcon reports whether the setter ran, not which icon is set.
        this.defaultIcon = false;
        this.outlineIcon = outlineIcon;
    }

    public boolean useDefaultIcon() {
        return defaultIcon;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(outlineIcon);
        parcel.writeByte((byte) (defaultIcon ? 1 : 0));
    }
}
