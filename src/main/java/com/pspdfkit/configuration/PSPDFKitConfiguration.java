/*
 * Holds the core document viewer settings (license key, scroll direction and mode, page fit, paper
 * color, memory and disk cache sizes) as a Parcelable value with getters only. Instances come from
 * the Builder, which fills in defaults, or from CREATOR, which rebuilds one from a Parcel.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order. Enums
 * travel as their ordinal, with -1 standing for null.
 */
package com.pspdfkit.configuration;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.pspdfkit.configuration.activity.PageFitMode;
import com.pspdfkit.configuration.activity.PageScrollDirection;
import com.pspdfkit.configuration.activity.PageScrollMode;

public class PSPDFKitConfiguration implements Parcelable {

    @NonNull
    public static final Creator<PSPDFKitConfiguration> CREATOR = new Creator<PSPDFKitConfiguration>() {
        @Override
        public PSPDFKitConfiguration createFromParcel(Parcel in) {
            return new PSPDFKitConfiguration(in);
        }

        @Override
        public PSPDFKitConfiguration[] newArray(int size) {
            return new PSPDFKitConfiguration[size];
        }
    };

    private String licenseKey;
    private PageScrollDirection scrollDirection = PageScrollDirection.HORIZONTAL;
    private PageScrollMode scrollMode = PageScrollMode.PER_PAGE;
    private PageFitMode fitMode = PageFitMode.FIT_TO_SCREEN;
    private int paperColor = Color.WHITE;
    private int memoryCacheSize;
    private int diskCacheSize;

    /**
     * Leaves licenseKey null and both cache sizes at 0, because only the Builder supplies the
     * quarter-of-heap and 100 MB defaults; direction, mode, fit and white paper still come from
     * the field initializers.
     */
    public PSPDFKitConfiguration() {
    }

    /**
     * Used by Builder.build; values are stored without checks, and null enums are accepted and
     * later parcelled as -1.
     */
    protected PSPDFKitConfiguration(String licenseKey, PageScrollDirection scrollDirection, PageScrollMode scrollMode,
                                    PageFitMode fitMode, int paperColor, int memoryCacheSize, int diskCacheSize) {
        this.licenseKey = licenseKey;
        this.scrollDirection = scrollDirection;
        this.scrollMode = scrollMode;
        this.fitMode = fitMode;
        this.paperColor = paperColor;
        this.memoryCacheSize = memoryCacheSize;
        this.diskCacheSize = diskCacheSize;
    }

    // Creates a PSPDFKitConfiguration object from parcel.
    private PSPDFKitConfiguration(Parcel in) {
        licenseKey = in.readString();
        int scrollDirectionInt = in.readInt();
        int scrollModeInt = in.readInt();
        int fitModeInt = in.readInt();
        // A -1 maps back to null, and any other value indexes values(), so the order of enum
        // constants is part of the parcel format; for example 1 decodes to VERTICAL.
        scrollDirection = scrollDirectionInt == -1 ? null : PageScrollDirection.values()[scrollDirectionInt];
        scrollMode = scrollModeInt == -1 ? null : PageScrollMode.values()[scrollModeInt];
        fitMode = fitModeInt == -1 ? null : PageFitMode.values()[fitModeInt];
        paperColor = in.readInt();
        memoryCacheSize = in.readInt();
        diskCacheSize = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getDiskCacheSize() {
        return diskCacheSize;
    }

    public PageFitMode getFitMode() {
        return fitMode;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public int getMemoryCacheSize() {
        return memoryCacheSize;
    }

    public int getPaperColor() {
        return paperColor;
    }

    public PageScrollDirection getScrollDirection() {
        return scrollDirection;
    }

    public PageScrollMode getScrollMode() {
        return scrollMode;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(licenseKey);
        // HORIZONTAL is written as 0 and VERTICAL as 1.
        parcel.writeInt(scrollDirection == null ? -1 : scrollDirection.ordinal());
        parcel.writeInt(scrollMode == null ? -1 : scrollMode.ordinal());
        parcel.writeInt(fitMode == null ? -1 : fitMode.ordinal());
        parcel.writeInt(paperColor);
        parcel.writeInt(memoryCacheSize);
        parcel.writeInt(diskCacheSize);
    }

    public static class Builder {

        private final String licenseKey;

        private PageScrollDirection scrollDirection = PageScrollDirection.HORIZONTAL;
        private PageScrollMode scrollMode = PageScrollMode.PER_PAGE;
        private PageFitMode fitMode = PageFitMode.FIT_TO_SCREEN;
        private int paperColor = Color.WHITE;
        /**
         * The cast applies to maxMemory() before the division, so the long is narrowed to int
         * first; a maxMemory of 268,435,456 bytes gives 67,108,864.
         */
        private int memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / 4; // use a quarter of the VM memory for cache by default
        /**
         * 1024 * 100 * 1024 = 104,857,600 bytes.
         */
        private int diskCacheSize =  1024 * 100 * 1024; // 100MB default cache size

        public Builder(String licenseKey) {
            this.licenseKey = licenseKey;
        }

        /**
         * Each call creates a new instance from the current builder values, so setters called
         * later do not change configurations that were already built.
         */
        public PSPDFKitConfiguration build() {
            return new PSPDFKitConfiguration(licenseKey, scrollDirection, scrollMode, fitMode, paperColor, memoryCacheSize, diskCacheSize);
        }

        /**
         * All setters store the value unvalidated and return this so calls can be chained.
         */
        public Builder diskCacheSize(int diskCacheSize) {
            this.diskCacheSize = diskCacheSize;
            return this;
        }

        public Builder fitMode(PageFitMode fitMode) {
            this.fitMode = fitMode;
            return this;
        }

        public Builder memoryCacheSize(int memoryCacheSize) {
            this.memoryCacheSize = memoryCacheSize;
            return this;
        }

        public Builder paperColor(@ColorInt int paperColor) {
            this.paperColor = paperColor;
            return this;
        }

        public Builder scrollDirection(PageScrollDirection scrollDirection) {
            this.scrollDirection = scrollDirection;
            return this;
        }

        public Builder scrollMode(PageScrollMode scrollMode) {
            this.scrollMode = scrollMode;
            return this;
        }
    }
}
