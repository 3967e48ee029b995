/*
 * Follows one gesture across onTouch calls. ACTION_DOWN picks the touched row and starts a
 * VelocityTracker. ACTION_MOVE turns the gesture into a swipe once it passes the slop and moves
 * the row's first child with the finger. ACTION_UP decides from distance or fling speed whether to
 * slide that child off or snap it back. A slid-off row becomes the single pending row in
 * mPendingView, and processPendingDismisses shrinks its height to 1, calls onDismiss, and then
 * restores the row's children and height. All gesture state lives in fields shared between these
 * steps, and a main-looper Handler runs the timed dismiss.
 */
package com.soldenor.aconexmobileandroid.swipetodismiss;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Swipe a row sideways to dismiss it, with undo. A row is a ViewGroup with two children: the data
 * view and a GONE undo view. A swiped row shows its undo view until undoPendingDismiss is called,
 * another row is swiped, the list scrolls or the dismiss delay passes; then the row collapses and
 * onDismiss is called. Rows with fewer than two children are not swiped.
 */
public class SwipeToDismissTouchListener<SomeCollectionView extends ViewAdapter> implements View.OnTouchListener {

    /**
     * canDismiss is asked on each ACTION_DOWN, onPendingDismiss when the undo view is shown, and
     * onDismiss after the collapse animation ends; all three get the position from
     * getChildPosition at touch-down.
     */
    public interface DismissCallbacks<SomeCollectionView extends ViewAdapter> {
        boolean canDismiss(int position);

        void onPendingDismiss(SomeCollectionView recyclerView, int position);

        void onDismiss(SomeCollectionView recyclerView, int position);
    }

    /**
     * The minimum fling velocity is the system minimum times 16, so only a clearly fast flick
     * dismisses a row that moved less than half the width.
     */
    private final int mSlop, mMinFlingVelocity, mMaxFlingVelocity;
    private final long mAnimationTime;
    private final SomeCollectionView mRecyclerView;
    private final DismissCallbacks<SomeCollectionView> mCallbacks;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks can cancel exactly the delayed dismiss that
     * setPendingDismiss posted.
     */
    private final Runnable mDismissRunnable = this::processPendingDismisses;
    /**
     * Default -1, so no timer runs until setDismissDelay gives a value of 0 or more.
     */
    private long mDismissDelayMillis = -1;
    /**
     * Starts at 1 so the real width is read on the first touch; onTouch rereads it while it is
     * below 2, for example while the list still reports 0 before layout.
     */
    private int mViewWidth = 1;
    private float mDownX, mDownY;
    private boolean mSwiping, mPaused;
    /**
     * Signed slop subtracted from the finger offset, so the row starts moving from 0 instead of
     * jumping: with slop 16 and a 20 px drag to the right, the translation is 4.
     */
    private int mSwipingSlop;
    private VelocityTracker mVelocityTracker;
    private int mDownPosition;
    private ViewGroup mDownView;
    /**
     * At most one row is pending. mPendingPosition is its position when it was swiped, and that is
     * what onDismiss receives.
     */
    private ViewGroup mPendingView;
    private int mPendingPosition;

    public SwipeToDismissTouchListener(SomeCollectionView recyclerView, DismissCallbacks<SomeCollectionView> callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(recyclerView.getContext());
        mSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        // Platform short animation time in ms, used for slide-off, snap-back and collapse alike.
        mAnimationTime = recyclerView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        mRecyclerView = recyclerView;
        mCallbacks = callbacks;
    }

    /**
     * Time a swiped row waits for undo; negative waits until another row is swiped or the list
     * scrolls.
     */
    public void setDismissDelay(long dismissDelayMillis) {
        mDismissDelayMillis = dismissDelayMillis;
    }

    /**
     * Pauses swiping while the list scrolls and dismisses a pending row first.
     */
    public Object makeScrollListener() {
        return mRecyclerView.makeScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll pauses swiping; fling and idle clear mPaused, so
                // swiping works again once the drag ends.
                mPaused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
                if (mPaused) {
                    processPendingDismisses();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public boolean existPendingDismisses() {
        return mPendingView != null;
    }

    public void undoPendingDismiss() {
        if (mPendingView != null) {
            // Cancels the delayed dismiss first, so the timer cannot collapse a row that was just
            // restored.
            mHandler.removeCallbacks(mDismissRunnable);
            resetRow(mPendingView);
            mPendingView = null;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (mViewWidth < 2) {
            mViewWidth = mRecyclerView.getWidth();
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mDownView = null;
                // While a touch scroll runs, no row is picked, so MOVE and UP find no tracker and
                // do nothing for this gesture.
                if (mPaused) {
                    return false;
                }
                Rect rect = new Rect();
                int[] listCoords = new int[2];
                mRecyclerView.getLocationOnScreen(listCoords);
                // Raw coordinates minus the list's screen origin give list-relative coordinates,
                // the same space as each child's hit rect.
                int x = (int) event.getRawX() - listCoords[0];
                int y = (int) event.getRawY() - listCoords[1];
                for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                    View child = mRecyclerView.getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains(x, y)) {
                        // The row already showing undo cannot be picked, so it cannot be swiped a
                        // second time.
                        if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() >= 2 && child != mPendingView) {
                            mDownView = (ViewGroup) child;
                        }
                        break;
                    }
                }
                if (mDownView != null) {
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mDownPosition = mRecyclerView.getChildPosition(mDownView);
                    // An invalid position or a false canDismiss drops the row and leaves no
                    // tracker, so the rest of this gesture is ignored.
                    if (mDownPosition != ListView.INVALID_POSITION && mCallbacks.canDismiss(mDownPosition)) {
                        mVelocityTracker = VelocityTracker.obtain();
                        mVelocityTracker.addMovement(event);
                    } else {
                        mDownView = null;
                    }
                }
                // Returns false so the list still gets the down event and can scroll or click
                // normally until a swipe starts.
                return false;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker != null && mSwiping) {
                    mDownView.getChildAt(0).animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
                }
                resetTracking();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // No tracker means no row was accepted on down.
                if (mVelocityTracker == null) {
                    break;
                }
                float deltaX = event.getRawX() - mDownX;
                mVelocityTracker.addMovement(event);
                // Units of 1000 give pixels per second, the unit of the fling limits taken from
                // ViewConfiguration.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // The width is halved with integer division. On a 1080 px list, a drag past 540 px
                // dismisses toward the drag side at any speed.
                if (mSwiping && Math.abs(deltaX) > mViewWidth / 2) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (mSwiping && mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity && absVelocityY < absVelocityX) {
                    // The fling must point the same way as the drag; flicking back toward the
                    // start leaves dismiss false, so the row snaps back.
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    dismissRight = velocityX > 0;
                }
                if (dismiss) {
                    // Copied into finals because resetTracking clears mDownView and mDownPosition
                    // before the slide-off animation ends.
                    final ViewGroup row = mDownView;
                    final int position = mDownPosition;
                    row.getChildAt(0).animate().translationX(dismissRight ? mViewWidth : -mViewWidth).alpha(0)
                            .setDuration(mAnimationTime).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The row becomes pending only after the slide-off finishes, so the
                            // undo view replaces a data view that is already faded out.
                            setPendingDismiss(row, position);
                        }
                    });
                } else if (mSwiping) {
                    mDownView.getChildAt(0).animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
                }
                resetTracking();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null || mPaused) {
                    break;
                }
                mVelocityTracker.addMovement(event);
                float deltaX = event.getRawX() - mDownX;
                float deltaY = event.getRawY() - mDownY;
                // A swipe starts when horizontal travel passes the slop and vertical travel is
                // under half of it. For example, 30 px across with 10 px down qualifies, but 30 px
                // across with 20 px down does not.
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    mSwiping = true;
                    mSwipingSlop = deltaX > 0 ? mSlop : -mSlop;
                    // Stops the list from taking the gesture over as a scroll.
                    mRecyclerView.requestDisallowInterceptTouchEvent(true);
                    // The list gets a cancel so the swipe does not end in a click.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    // Keeps the pointer index bits while turning the action into a cancel.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    mRecyclerView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (mSwiping) {
                    View dataView = mDownView.getChildAt(0);
                    dataView.setTranslationX(deltaX - mSwipingSlop);
                    // Alpha falls linearly and reaches 0 at half the width: 270 px on a 1080 px
                    // list gives 1 - 2 * 270 / 1080 = 0.5.
                    dataView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / mViewWidth)));
                    // Consumes the move so the list does not also scroll with it.
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Clearing the tracker is what turns later MOVE and UP events into no-ops until the next
     * accepted down.
     */
    private void resetTracking() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
        }
        mVelocityTracker = null;
        mDownX = 0;
        mDownY = 0;
        mDownView = null;
        mDownPosition = ListView.INVALID_POSITION;
        mSwiping = false;
    }

    private void setPendingDismiss(ViewGroup row, int position) {
        // Collapses any earlier pending row first, so at most one row shows its undo view.
        processPendingDismisses();
        mPendingView = row;
        mPendingPosition = position;
        row.getChildAt(0).setVisibility(View.GONE);
        row.getChildAt(1).setVisibility(View.VISIBLE);
        mCallbacks.onPendingDismiss(mRecyclerView, position);
        // A negative delay posts nothing, and the row waits.
        if (mDismissDelayMillis >= 0) {
            mHandler.postDelayed(mDismissRunnable, mDismissDelayMillis);
        }
    }

    private void processPendingDismisses() {
        if (mPendingView == null) {
            return;
        }
        mHandler.removeCallbacks(mDismissRunnable);
        final ViewGroup row = mPendingView;
        final int position = mPendingPosition;
        // Cleared before the animation, so a new swipe or undo during the collapse no longer
        // refers to this row.
        mPendingView = null;
        final ViewGroup.LayoutParams lp = row.getLayoutParams();
        // Saved so the row's layout height, such as wrap-content, is put back after the collapse.
        final int originalHeight = lp.height;
        // Animates from the measured height down to 1 px, with the row's layout params following
        // each frame.
        ValueAnimator animator = ValueAnimator.ofInt(row.getHeight(), 1).setDuration(mAnimationTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.height = (Integer) animation.getAnimatedValue();
                row.setLayoutParams(lp);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onDismiss is called while the row is still collapsed; the reset and height
                // restore follow it.
                mCallbacks.onDismiss(mRecyclerView, position);
                resetRow(row);
                lp.height = originalHeight;
                row.setLayoutParams(lp);
            }
        });
        animator.start();
    }

    /**
     * Undoes both the swipe (translation and alpha) and the undo swap, leaving the data view shown
     * and the undo view gone.
     */
    private void resetRow(ViewGroup row) {
        View dataView = row.getChildAt(0);
        dataView.setVisibility(View.VISIBLE);
        dataView.setTranslationX(0);
        dataView.setAlpha(1);
        row.getChildAt(1).setVisibility(View.GONE);
    }
}
