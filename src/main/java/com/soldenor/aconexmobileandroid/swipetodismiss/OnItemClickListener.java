package com.soldenor.aconexmobileandroid.swipetodismiss;

import android.view.View;

/**
 * Implemented by callers that want clicks on child views of a swipe-to-dismiss list.
 */
public interface OnItemClickListener {
    /**
     * Callback being invoked while the click event is occured.
     *
     * @param view Clicked view.
     * @param position Position of clicked view.
     */
    void onItemClick(View view, int position);
}
