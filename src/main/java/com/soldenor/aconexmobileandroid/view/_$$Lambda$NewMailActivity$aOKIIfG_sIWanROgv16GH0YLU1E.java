/*
 * A dialog click listener that stores a NewMailActivity and three ints. Each click is first
 * reported to HeapInternal, then _lambda$showDefaultDateChangeAlert$0$NewMailActivity receives the
 * ints in constructor order, followed by the dialog and button index.
 */
package com.soldenor.aconexmobileandroid.view;

import android.content.DialogInterface;

import com.heapanalytics.android.internal.HeapInternal;

public final class _$$Lambda$NewMailActivity$aOKIIfG_sIWanROgv16GH0YLU1E implements DialogInterface.OnClickListener {
    private final NewMailActivity f$0;
    private final int f$1;
    private final int f$2;
    private final int f$3;

    public _$$Lambda$NewMailActivity$aOKIIfG_sIWanROgv16GH0YLU1E(NewMailActivity newMailActivity, int i, int i2, int i3) {
        this.f$0 = newMailActivity;
        this.f$1 = i;
        this.f$2 = i2;
        this.f$3 = i3;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        HeapInternal.capture_android_content_DialogInterface_OnClickListener_onClick(dialog, which);
        this.f$0._lambda$showDefaultDateChangeAlert$0$NewMailActivity(this.f$1, this.f$2, this.f$3, dialog, which);
    }
}
