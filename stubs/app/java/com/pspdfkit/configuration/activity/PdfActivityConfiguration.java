// Stand-in for the PDF SDK (a renderer, not served here): keeps the viewer's title; the
// editing, sharing and navigation switches the app turns off have nothing to turn off here.
package com.pspdfkit.configuration.activity;

import android.content.Context;

import com.pspdfkit.configuration.sharing.ShareFeatures;

import java.util.EnumSet;

public class PdfActivityConfiguration {
    private final String title;

    private PdfActivityConfiguration(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public static class Builder {
        private String title;

        public Builder(Context context) {
        }

        public Builder disableAnnotationEditing() { return this; }
        public Builder disableDocumentEditor() { return this; }
        public Builder disableBookmarkEditing() { return this; }
        public Builder disablePrinting() { return this; }
        public Builder disableAnnotationList() { return this; }
        public Builder hideSettingsMenu() { return this; }
        public Builder hideThumbnailGrid() { return this; }
        public Builder setEnabledShareFeatures(EnumSet<ShareFeatures> features) { return this; }
        public Builder disableAnnotationRotation() { return this; }
        public Builder disableBookmarkList() { return this; }
        public Builder disableOutline() { return this; }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public PdfActivityConfiguration build() {
            return new PdfActivityConfiguration(title);
        }
    }
}
