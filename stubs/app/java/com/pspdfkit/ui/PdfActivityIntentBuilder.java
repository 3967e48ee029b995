// Stand-in for the PDF SDK (a renderer, not served here): builds the intent that opens the
// plain viewer PdfActivity on the given file with the configured title.
package com.pspdfkit.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;

public class PdfActivityIntentBuilder {
    private final Intent intent;

    private PdfActivityIntentBuilder(Context context, Uri uri) {
        intent = new Intent(context, PdfActivity.class).setData(uri);
    }

    public static PdfActivityIntentBuilder fromUri(Context context, Uri uri) {
        return new PdfActivityIntentBuilder(context, uri);
    }

    public PdfActivityIntentBuilder configuration(PdfActivityConfiguration configuration) {
        intent.putExtra(PdfActivity.EXTRA_TITLE, configuration.getTitle());
        return this;
    }

    public Intent build() {
        return intent;
    }
}
