/*
 * Lets the swipe listener drive a plain ListView. The listener asks for children, positions,
 * width, screen location and touch handling through ViewAdapter, and this wrapper answers from the
 * one list it was built with, keeping no other state.
 */
package com.soldenor.aconexmobileandroid.swipetodismiss;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ViewAdapter over a ListView: each call goes to the list.
 */
public class ListViewAdapter implements ViewAdapter {
    private final ListView mListView;

    public ListViewAdapter(ListView listView) {
        mListView = listView;
    }

    @Override
    public int getChildCount() {
        return mListView.getChildCount();
    }

    @Override
    public View getChildAt(int position) {
        return mListView.getChildAt(position);
    }

    @Override
    public int getChildPosition(View view) {
        // Gives the adapter position rather than the child index, so once the list has scrolled it
        // differs from the index used in getChildAt. For a view outside the list it returns
        // ListView.INVALID_POSITION.
        return mListView.getPositionForView(view);
    }

    @Override
    public int getWidth() {
        return mListView.getWidth();
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        mListView.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public void getLocationOnScreen(int[] screenPoint) {
        mListView.getLocationOnScreen(screenPoint);
    }

    @Override
    public Context getContext() {
        return mListView.getContext();
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // Feeds an event into the list's own touch handling; the swipe listener uses this to send
        // the list a cancel.
        mListView.onTouchEvent(event);
    }

    @Override
    public Object makeScrollListener(AbsListView.OnScrollListener scrollListener) {
        // A ListView accepts an AbsListView.OnScrollListener directly, so the listener is returned
        // unchanged.
        return scrollListener;
    }
}
