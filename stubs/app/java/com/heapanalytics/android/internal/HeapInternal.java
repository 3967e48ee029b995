// Stand-in for the analytics SDK's build-time instrumentation hooks: the capture_* hooks record
// nothing; the two that wrap a TextView call do that call, since the screens rely on it.
package com.heapanalytics.android.internal;

import android.app.Activity;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class HeapInternal {
    public static void capture_android_view_View_OnClickListener_onClick(View view) {
    }

    public static void capture_android_view_View_xml_onClick(Object owner, View view, String method) {
    }

    public static void capture_android_content_DialogInterface_OnClickListener_onClick(Object dialog, int which) {
    }

    public static void capture_android_widget_AdapterView_OnItemClickListener_onItemClick(View view) {
    }

    public static void capture_android_app_Activity_onOptionsItemSelected(Activity activity, MenuItem item) {
    }

    public static void suppress_android_widget_TextView_setText(TextView textView, CharSequence text) {
        textView.setText(text);
    }

    public static void instrument_android_widget_TextView_addTextChangedListener(TextView textView, TextWatcher watcher) {
        textView.addTextChangedListener(watcher);
    }
}
