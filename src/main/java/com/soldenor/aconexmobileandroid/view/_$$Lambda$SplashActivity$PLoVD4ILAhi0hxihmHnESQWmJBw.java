/*
 * A dialog click listener that holds a SplashActivity. Each click is reported to HeapInternal,
 * then passed with its dialog and button index to onClearPermissionAlertConfirmed.
 */
package com.soldenor.aconexmobileandroid.view;

import android.content.DialogInterface;

import com.heapanalytics.android.internal.HeapInternal;

public final class _$$Lambda$SplashActivity$PLoVD4ILAhi0hxihmHnESQWmJBw implements DialogInterface.OnClickListener {
    private final SplashActivity f$0;

    public _$$Lambda$SplashActivity$PLoVD4ILAhi0hxihmHnESQWmJBw(SplashActivity splashActivity) {
        this.f$0 = splashActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        HeapInternal.capture_android_content_DialogInterface_OnClickListener_onClick(dialogInterface, i);
        this.f$0.onClearPermissionAlertConfirmed(dialogInterface, i);
    }
}
