package com.pspdfkit.ui;

import com.pspdfkit.document.PSPDFDocument;

/**
 * Receives the PSPDFDocument after it has finished loading.
 */
public interface OnDocumentChangeListener {

    /**
     * Notification for documents that were loaded.
     */
    public void onDocumentLoaded(PSPDFDocument document);
}
