/*
 * A dialog click listener that stores a NewMailActivity and a String when it is built. On click it
 * reports the click to HeapInternal, then calls
 * _lambda$showDefaultDateChangeAlert$1$NewMailActivity with the string, dialog and button index.
 */
package com.soldenor.aconexmobileandroid.view;

import android.content.DialogInterface;

import com.heapanalytics.android.internal.HeapInternal;

public final class _$$Lambda$NewMailActivity$BzuJgrI6eZqvStPuX2uFpM9IAWY implements DialogInterface.OnClickListener {
    private final NewMailActivity f$0;
    private final String f$1;

    public _$$Lambda$NewMailActivity$BzuJgrI6eZqvStPuX2uFpM9IAWY(NewMailActivity newMailActivity, String string) {
        this.f$0 = newMailActivity;
        this.f$1 = string;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        HeapInternal.capture_android_content_DialogInterface_OnClickListener_onClick(dialog, which);
        this.f$0._lambda$showDefaultDateChangeAlert$1$NewMailActivity(this.f$1, dialog, which);
    }
}
