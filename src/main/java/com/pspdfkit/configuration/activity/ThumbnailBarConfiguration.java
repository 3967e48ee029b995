/*
 * Holds the thumbnail bar's background color and an optional thumbnail width and height in pixels.
 * A null dimension means none was fixed, and the getters then compute a size from the current
 * screen height. Setting only one dimension derives the other through a fixed aspect ratio. The
 * color comes either from the caller or from the Context's theme.
 */
package com.pspdfkit.configuration.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.TypedValue;

import com.pspdfkit.R;
import com.pspdfkit.framework.utilities.ViewUtils;

public class ThumbnailBarConfiguration implements Parcelable {

    /**
     * Android finds this field by name when unparcelling; createFromParcel hands the Parcel to the
     * private constructor.
     */
    public static final Creator<ThumbnailBarConfiguration> CREATOR = new Creator<ThumbnailBarConfiguration>() {
        @Override
        public ThumbnailBarConfiguration createFromParcel(Parcel in) {
            return new ThumbnailBarConfiguration(in);
        }

        @Override
        public ThumbnailBarConfiguration[] newArray(int size) {
            return new ThumbnailBarConfiguration[size];
        }
    };

    private int backgroundColor;

    /**
     * Default to inApp dimensions. Override to pin values to requested value. Stored in pixels
     */

    @Nullable private Integer thumbnailWidth;
    @Nullable private Integer thumbnailHeight;

    /**
     * Default constuctor that use theme colorPrimary
     */
    public ThumbnailBarConfiguration(Context context) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // The theme is checked first for the library's colorPrimary, then for the platform's
        // panelColorBackground, and finally falls back to the library color resource. resolveRefs
        // is true, so data holds the final color and not a reference.
        if (theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)) {
            backgroundColor = typedValue.data;
        } else if (theme.resolveAttribute(android.R.attr.panelColorBackground, typedValue, true)) {
            backgroundColor = typedValue.data;
        } else {
            backgroundColor = context.getResources().getColor(R.color.pspdf_color);
        }
    }

    /**
     * Uses the given color; thumbnail dimensions default to pre-defined values depending on screen height.
     */
    public ThumbnailBarConfiguration(Context context, int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Allows to set a requested thumbnail sizes, given in dp.
     */
    public ThumbnailBarConfiguration(Context context, int backgroundColor, int width, int height) {
        this.backgroundColor = backgroundColor;
        // Sizes given in dp are converted to pixels once here, using the Context's density, and
        // the getters then return them unchanged.
        this.thumbnailWidth = ViewUtils.dpToPx(context, width);
        this.thumbnailHeight = ViewUtils.dpToPx(context, height);
    }

    // Creates a ThumbnailBarConfiguration object from parcel.
    private ThumbnailBarConfiguration(Parcel in) {
        backgroundColor = in.readInt();
        // readValue gives null when writeValue wrote null, so an unset dimension stays unset after
        // parcelling.
        thumbnailWidth = (Integer) in.readValue(Integer.class.getClassLoader());
        thumbnailHeight = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getThumbnailHeight(Context context) {
        if (thumbnailHeight != null) {
            return thumbnailHeight;
        }
        // screenHeightDp is read on every call, so the result follows configuration changes such
        // as rotation: 520 dp or more gives 57 dp, and less gives 38 dp, both converted to pixels.
        boolean largeScreen = context.getResources().getConfiguration().screenHeightDp >= 520;
        return largeScreen ? ViewUtils.dpToPx(context, 57) : ViewUtils.dpToPx(context, 38);
    }

    public int getThumbnailWidth(Context context) {
        if (thumbnailWidth != null) {
            return thumbnailWidth;
        }
        boolean largeScreen = context.getResources().getConfiguration().screenHeightDp >= 520;
        // Width uses the same 520 dp threshold: 41 dp or 27 dp, converted to pixels.
        return largeScreen ? ViewUtils.dpToPx(context, 41) : ViewUtils.dpToPx(context, 27);
    }

    public void setThumbnailHeight(int thumbnailHeight) {
        // Stored as given, with no dp conversion, unlike the four-argument constructor.
        this.thumbnailHeight = thumbnailHeight;
        // If width is not set then derive it with thumbnail aspect ratio
        if (this.thumbnailWidth == null) {
            final float THUMBNAIL_RATIO = 1.4074074F;
            // Example: a height of 57 px with no width gives 57 / 1.4074074 ≈ 40.5, which is
            // truncated to 40.
            this.thumbnailWidth = (int) (this.thumbnailHeight / THUMBNAIL_RATIO);
        }
    }

    public void setThumbnailWidth(int thumbnailWidth) {
        this.thumbnailWidth = thumbnailWidth;
        // If height is not set then derive it with thumbnail aspect ratio
        if (this.thumbnailHeight == null) {
            final float THUMBNAIL_RATIO = 1.4074074F;
            // Example: a width of 41 px with no height gives 1.4074074 × 41 ≈ 57.70, which is
            // truncated to 57. Once both dimensions are set, each setter changes only its own.
            this.thumbnailHeight = (int) (THUMBNAIL_RATIO * this.thumbnailWidth);
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(backgroundColor);
        parcel.writeValue(thumbnailWidth);
        parcel.writeValue(thumbnailHeight);
    }
}
