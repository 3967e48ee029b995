/*
 * Bundles everything a document viewer activity needs. A nested PSPDFKitConfiguration holds the
 * core viewer settings, and this class adds a title, the action bar icon color, immersive and page
 * number flags, and an on/off flag paired with a sub-configuration for each of the thumbnail bar,
 * thumbnail grid, search and outline. The Builder creates default sub-configurations from a
 * Context. build first assembles the nested configuration through its own Builder, then passes
 * everything to the protected constructor. Nested objects are written with writeParcelable, and
 * the field order in writeToParcel must match the Parcel constructor exactly.
 */
package com.pspdfkit.configuration.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.configuration.PSPDFKitConfiguration;

public class PSPDFKitActivityConfiguration implements Parcelable {

    @NonNull
    public static final Creator<PSPDFKitActivityConfiguration> CREATOR = new Creator<PSPDFKitActivityConfiguration>() {
        @Override
        public PSPDFKitActivityConfiguration createFromParcel(Parcel in) {
            return new PSPDFKitActivityConfiguration(in);
        }

        @Override
        public PSPDFKitActivityConfiguration[] newArray(int size) {
            return new PSPDFKitActivityConfiguration[size];
        }
    };

    @NonNull
    private PSPDFKitConfiguration pspdfKitConfiguration;

    @Nullable
    private String activityTitle;

    /**
     * Stored as a packed color int; the Builder's default is white.
     */
    private int actionBarIconColor;

    private boolean immersiveMode;

    private boolean pageNumberOverlay;

    /**
     * Each feature flag is stored apart from its sub-configuration. A disabled feature still keeps
     * its configuration, which is still parcelled and still returned by its getter.
     */
    private boolean thumbnailBarEnabled;

    @NonNull
    private ThumbnailBarConfiguration thumbnailBarConfiguration;

    private boolean thumbnailGridEnabled;

    @NonNull
    private ThumbnailGridConfiguration thumbnailGridConfiguration;

    private boolean searchEnabled;

    @NonNull
    private SearchConfiguration searchConfiguration;

    private boolean outlineEnabled;

    @NonNull
    private OutlineConfiguration outlineConfiguration;

    /**
     * References are stored as passed and not copied, so a mutable sub-configuration changed after
     * build, for example through setOutlineIcon, also changes what this object returns.
     */
    protected PSPDFKitActivityConfiguration(@NonNull PSPDFKitConfiguration pspdfKitConfiguration,
                                            @Nullable String activityTitle,
                                            @ColorInt int actionBarIconColor,
                                            boolean immersiveMode,
                                            boolean pageNumberOverlay,
                                            boolean thumbnailBarEnabled,
                                            @NonNull ThumbnailBarConfiguration thumbnailBarConfiguration,
                                            boolean thumbnailGridEnabled,
                                            @NonNull ThumbnailGridConfiguration thumbnailGridConfiguration,
                                            boolean searchEnabled,
                                            @NonNull SearchConfiguration searchConfiguration,
                                            boolean outlineEnabled,
                                            @NonNull OutlineConfiguration outlineConfiguration) {
        this.pspdfKitConfiguration = pspdfKitConfiguration;
        this.activityTitle = activityTitle;
        this.actionBarIconColor = actionBarIconColor;
        this.immersiveMode = immersiveMode;
        this.pageNumberOverlay = pageNumberOverlay;
        this.thumbnailBarEnabled = thumbnailBarEnabled;
        this.thumbnailBarConfiguration = thumbnailBarConfiguration;
        this.thumbnailGridEnabled = thumbnailGridEnabled;
        this.thumbnailGridConfiguration = thumbnailGridConfiguration;
        this.searchEnabled = searchEnabled;
        this.searchConfiguration = searchConfiguration;
        this.outlineEnabled = outlineEnabled;
        this.outlineConfiguration = outlineConfiguration;
    }

    // Creates a PSPDFKitActivityConfiguration object from parcel.
    private PSPDFKitActivityConfiguration(Parcel in) {
        // readParcelable needs a class loader that can find the nested type, so each call passes
        // the loader of the class expected at that position, in the same order that writeToParcel
        // uses.
        pspdfKitConfiguration = in.readParcelable(PSPDFKitConfiguration.class.getClassLoader());
        activityTitle = in.readString();
        actionBarIconColor = in.readInt();
        // Each boolean was written as byte 1 or 0, so a nonzero value reads as true.
        immersiveMode = in.readByte() != 0;
        pageNumberOverlay = in.readByte() != 0;
        thumbnailBarEnabled = in.readByte() != 0;
        thumbnailBarConfiguration = in.readParcelable(ThumbnailBarConfiguration.class.getClassLoader());
        thumbnailGridEnabled = in.readByte() != 0;
        thumbnailGridConfiguration = in.readParcelable(ThumbnailGridConfiguration.class.getClassLoader());
        searchEnabled = in.readByte() != 0;
        searchConfiguration = in.readParcelable(SearchConfiguration.class.getClassLoader());
        outlineEnabled = in.readByte() != 0;
        outlineConfiguration = in.readParcelable(OutlineConfiguration.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @ColorInt
    public int getActionBarIconColor() {
        return actionBarIconColor;
    }

    @NonNull
    public OutlineConfiguration getOutlineConfiguration() {
        return outlineConfiguration;
    }

    @NonNull
    public PSPDFKitConfiguration getPSPDFKitConfiguration() {
        return pspdfKitConfiguration;
    }

    @Nullable
    public String getActivityTitle() {
        return activityTitle;
    }

    @NonNull
    public SearchConfiguration getSearchConfiguration() {
        return searchConfiguration;
    }

    @NonNull
    public ThumbnailBarConfiguration getThumbnailBarConfiguration() {
        return thumbnailBarConfiguration;
    }

    @NonNull
    public ThumbnailGridConfiguration getThumbnailGridConfiguration() {
        return thumbnailGridConfiguration;
    }

    public boolean isOutlineEnabled() {
        return outlineEnabled;
    }

    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    public boolean isThumbnailGridEnabled() {
        return thumbnailGridEnabled;
    }

    public boolean showPageNumberOverlay() {
        return pageNumberOverlay;
    }

    public boolean showThumbnailBar() {
        return thumbnailBarEnabled;
    }

    public boolean useImmersiveMode() {
        return immersiveMode;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // writeParcelable writes the nested object's class name before its contents, which lets
        // readParcelable rebuild the right type on the way back.
        parcel.writeParcelable(pspdfKitConfiguration, 0);
        parcel.writeString(activityTitle);
        parcel.writeInt(actionBarIconColor);
        parcel.writeByte((byte) (immersiveMode ? 1 : 0));
        parcel.writeByte((byte) (pageNumberOverlay ? 1 : 0));
        parcel.writeByte((byte) (thumbnailBarEnabled ? 1 : 0));
        parcel.writeParcelable(thumbnailBarConfiguration, 0);
        parcel.writeByte((byte) (thumbnailGridEnabled ? 1 : 0));
        parcel.writeParcelable(thumbnailGridConfiguration, 0);
        parcel.writeByte((byte) (searchEnabled ? 1 : 0));
        parcel.writeParcelable(searchConfiguration, 0);
        parcel.writeByte((byte) (outlineEnabled ? 1 : 0));
        parcel.writeParcelable(outlineConfiguration, 0);
    }

    public static class Builder {

        /**
         * The license key and core viewer fields mirror PSPDFKitConfiguration.Builder, with the
         * same defaults, because build forwards them there.
         */
        private final String licenseKey;

        private PageScrollDirection scrollDirection = PageScrollDirection.HORIZONTAL;
        private PageScrollMode scrollMode = PageScrollMode.PER_PAGE;
        private PageFitMode fitMode = PageFitMode.FIT_TO_SCREEN;
        private int paperColor = Color.WHITE;
        private String activityTitle;
        private int actionBarIconColor = Color.WHITE;
        private boolean immersiveMode = false;

        /**
         * Every optional UI feature is on by default, while immersive mode is off and the title
         * stays null until title() is called.
         */
        private boolean pageNumberOverlay = true;
        private boolean thumbnailBarEnabled = true;
        private boolean thumbnailGridEnabled = true;
        private boolean searchEnabled = true;
        private boolean outlineEnabled = true;

        /**
         * The cast narrows maxMemory() to int before the division; 268,435,456 bytes gives
         * 67,108,864.
         */
        private int memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / 4; // use a quarter of the VM memory for cache by default
        private int diskCacheSize =  1024 * 100 * 1024; // 100MB default cache size

        private ThumbnailBarConfiguration thumbnailBarConfiguration;
        private ThumbnailGridConfiguration thumbnailGridConfiguration;
        private SearchConfiguration searchConfiguration;
        private OutlineConfiguration outlineConfiguration;

        /**
         * The Context is used only so ThumbnailBarConfiguration can resolve its background color
         * from the theme. A sub-configuration setter replaces the default created here.
         */
        public Builder(Context context, String licenseKey) {
            this.licenseKey = licenseKey;
            thumbnailGridConfiguration = new ThumbnailGridConfiguration();
            thumbnailBarConfiguration = new ThumbnailBarConfiguration(context);
            searchConfiguration = new SearchConfiguration();
            outlineConfiguration = new OutlineConfiguration();
        }

        public Builder actionBarIconColor(@ColorInt int actionBarIconColor) {
            this.actionBarIconColor = actionBarIconColor;
            return this;
        }

        public PSPDFKitActivityConfiguration build() {
            // A new core configuration is built on every call from the builder's current scroll,
            // fit, paper and cache values.
            PSPDFKitConfiguration pspdfKitConfiguration = new PSPDFKitConfiguration.Builder(licenseKey)
                    .scrollMode(scrollMode)
                    .scrollDirection(scrollDirection)
                    .fitMode(fitMode)
                    .paperColor(paperColor)
                    .memoryCacheSize(memoryCacheSize)
                    .diskCacheSize(diskCacheSize)
                    .build();

            // The sub-configuration objects are the builder's own instances, so two build calls on
            // the same builder share them.
            return new PSPDFKitActivityConfiguration(pspdfKitConfiguration, activityTitle, actionBarIconColor, immersiveMode, pageNumberOverlay, thumbnailBarEnabled,
                    thumbnailBarConfiguration, thumbnailGridEnabled, thumbnailGridConfiguration, searchEnabled, searchConfiguration, outlineEnabled,
                    outlineConfiguration);
        }

        /**
         * Enable and disable pairs overwrite a single flag, so the last call wins;
         * disableSearch().enableSearch() leaves search on.
         */
        public Builder disableOutline() {
            outlineEnabled = false;
            return this;
        }

        public Builder disableSearch() {
            searchEnabled = false;
            return this;
        }

        public Builder diskCacheSize(int diskCacheSize) {
            this.diskCacheSize = diskCacheSize;
            return this;
        }

        public Builder enableOutline() {
            outlineEnabled = true;
            return this;
        }

        public Builder enableSearch() {
            searchEnabled = true;
            return this;
        }

        public Builder fitMode(PageFitMode fitMode) {
            this.fitMode = fitMode;
            return this;
        }

        public Builder hidePageNumberOverlay() {
            pageNumberOverlay = false;
            return this;
        }

        public Builder hideThumbnailBar() {
            thumbnailBarEnabled = false;
            return this;
        }

        public Builder hideThumbnailGrid() {
            thumbnailGridEnabled = false;
            return this;
        }

        public Builder memoryCacheSize(int memoryCacheSize) {
            this.memoryCacheSize = memoryCacheSize;
            return this;
        }

        public Builder outlineConfiguration(OutlineConfiguration outlineConfiguration) {
            this.outlineConfiguration = outlineConfiguration;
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

        public Builder searchConfiguration(SearchConfiguration searchConfiguration) {
            this.searchConfiguration = searchConfiguration;
            return this;
        }

        public Builder showPageNumberOverlay() {
            pageNumberOverlay = true;
            return this;
        }

        public Builder showThumbnailBar() {
            thumbnailBarEnabled = true;
            return this;
        }

        public Builder showThumbnailGrid() {
            thumbnailGridEnabled = true;
            return this;
        }

        public Builder thumbnailBarConfiguration(ThumbnailBarConfiguration thumbnailBarConfiguration) {
            this.thumbnailBarConfiguration = thumbnailBarConfiguration;
            return this;
        }

        public Builder thumbnailGridConfiguration(ThumbnailGridConfiguration thumbnailGridConfiguration) {
            this.thumbnailGridConfiguration = thumbnailGridConfiguration;
            return this;
        }

        /**
         * If this is never called the title stays null, and getActivityTitle returns null.
         */
        public Builder title(String title) {
            this.activityTitle = title;
            return this;
        }

        /**
         * Only turns immersive mode on; no builder method clears it again.
         */
        public Builder useImmersiveMode() {
            immersiveMode = true;
            return this;
        }
    }
}
