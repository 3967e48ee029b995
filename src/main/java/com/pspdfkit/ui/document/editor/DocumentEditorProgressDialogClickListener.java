/*
 * Routes dialog button clicks through one shared listener that records each click with
 * HeapInternal, then passes the same dialog and button index to DocumentEditorProgressDialog.
 */
package com.pspdfkit.ui.document.editor;

import android.content.DialogInterface;

import com.heapanalytics.android.internal.HeapInternal;

public final class DocumentEditorProgressDialogClickListener implements DialogInterface.OnClickListener {
  /**
   * The listener holds no state, so one shared instance serves every dialog, and the private
   * constructor blocks creating others.
   */
  public static final DocumentEditorProgressDialogClickListener INSTANCE = new DocumentEditorProgressDialogClickListener();

  private DocumentEditorProgressDialogClickListener() {
    // empty
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int n) {
    // Capture runs first, so the click is recorded even if the dialog's own handler throws.
    HeapInternal.capture_android_content_DialogInterface_OnClickListener_onClick(dialogInterface, n);
    DocumentEditorProgressDialog._lambda$JYj5x1q7GBkdzKoBxevscUby0ug(dialogInterface, n);
  }
}
