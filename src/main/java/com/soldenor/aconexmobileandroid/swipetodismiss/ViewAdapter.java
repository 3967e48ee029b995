/*
 * Declares the operations a caller needs from a list-like view: counting and fetching children,
 * mapping a child back to its position, width and screen location, forwarding touches, blocking
 * parent interception and wrapping a scroll listener.
 */
package com.soldenor.aconexmobileandroid.swipetodismiss;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

public interface ViewAdapter {
    int getChildCount();

    View getChildAt(int position);

    int getChildPosition(View view);

    int getWidth();

    void requestDisallowInterceptTouchEvent(boolean disallowIntercept);

    void getLocationOnScreen(int[] screenPoint);

    Context getContext();

    void onTouchEvent(MotionEvent event);

    /**
     * The return type is Object, so each implementation can hand back whatever listener type its
     * own view accepts.
     */
    Object makeScrollListener(AbsListView.OnScrollListener scrollListener);
}
