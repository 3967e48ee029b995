// Stand-in for the analytics SDK, which no registry serves: it records nothing.
package com.heapanalytics.android;

import android.content.Context;

public class Heap {
    public static void init(Context context, String appId) {
    }
}
