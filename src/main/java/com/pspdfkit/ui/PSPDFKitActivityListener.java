package com.pspdfkit.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.configuration.activity.PSPDFKitActivityConfiguration;
import com.pspdfkit.document.PSPDFDocument;

/**
 * Event callback for {@link PSPDFKitActivityImpl} events.
 */
public interface PSPDFKitActivityListener {

    /**
     * This should set the title of the hosting parent UI.
     */
    void onSetActivityTitle(@NonNull PSPDFKitActivityConfiguration configuration,
                            @Nullable PSPDFDocument document);

    /**
     * This is called with false from hideBars and with true from showBars.
     */
    void onToggleActionbarVisibility(boolean actionbarVisible);

    /**
     * This receives the load failure unchanged.
     */
    void onDocumentLoadFailed(Throwable e);
    void onDocumentLoaded(@NonNull PSPDFDocument document);
}
