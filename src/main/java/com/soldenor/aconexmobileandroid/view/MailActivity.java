/*
 * Shows the mail list, mail detail and attachment fragments, either as ViewFlipper pages or as
 * weighted side-by-side panels. setDisplayFragment records the previous and new positions. In
 * flipper mode, Back uses the previous position to return from child 3; in panel mode, togglePanel
 * uses both to pick weights. When a MailOptionDialogFragment is added, Back pops it first and
 * hides its container half a second later. A BROADCAST_PROJECT_CHANGE broadcast flags the activity
 * to restart itself in onResume.
 */
package com.soldenor.aconexmobileandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.fragment.MailAttachmentDataFragment;
import com.soldenor.aconexmobileandroid.fragment.MailDetailFragment;
import com.soldenor.aconexmobileandroid.fragment.MailListFragment;
import com.soldenor.aconexmobileandroid.fragment.MailOptionDialogFragment;

public class MailActivity extends BaseActivity {

    private MailListFragment mailListFragment;
    private MailDetailFragment mailDetailFragment;
    private MailAttachmentDataFragment mailAttachmentDataFragment;

    public ViewFlipper vf;
    /**
     * Null when the layout has no mail_option_container, which makes setContainerVisibility a
     * no-op.
     */
    private FrameLayout flContainer;

    /**
     * Both are set by setDisplayFragment; in panel mode, onBackPressed rolls newPosition back to
     * prevPosition and decrements prevPosition.
     */
    private int newPosition = 0, prevPosition = 0;
    private boolean isProjectChange = false;
    BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isProjectChange = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_activity);


        if (findViewById(R.id.mail_container) != null) {
            vf = (ViewFlipper) findViewById(R.id.mail_container);
        }
        if (findViewById(R.id.mail_option_container) != null) {
            flContainer = (FrameLayout) findViewById(R.id.mail_option_container);
        }
        mailListFragment = (MailListFragment) getFragmentManager().findFragmentById(R.id.mail_list_fragment);
        mailDetailFragment = (MailDetailFragment) getFragmentManager().findFragmentById(R.id.mail_detail_fragment);
        mailAttachmentDataFragment = (MailAttachmentDataFragment) getFragmentManager().findFragmentById(R.id.mail_detail_fragment_attachment);

        IntentFilter filter = new IntentFilter("BROADCAST_PROJECT_CHANGE");
        registerReceiver(mBroadCastReceiver, filter);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setContainerVisibility(int visibility) {
        if (flContainer != null) {
            flContainer.setVisibility(visibility);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isProjectChange) {
            isProjectChange = false;
            Intent intent = new Intent(this, MailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        if (vf != null) {
            // While the mail option fragment is added, back press pops it instead of leaving the activity
            MailOptionDialogFragment mailOptionDialogFragment = (MailOptionDialogFragment) getFragmentManager().findFragmentByTag(MailOptionDialogFragment.class
                    .getSimpleName());
            if (mailOptionDialogFragment != null && mailOptionDialogFragment.isAdded()) {
                Log.e("Mail Activity", "Fragment is added");
                // popBackStack is asynchronous; hiding the container 500 ms later lets the pop run
                // before the frame disappears.
                getFragmentManager().popBackStack();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setContainerVisibility(View.GONE);
                    }
                }, 500);
            } else {
                Log.e("Mail Activity", "Fragment is not added");
                vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
                vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.right_out));

                Log.i("TAG", "displayed child " + vf.getDisplayedChild());
                // Child 3 returns to whatever child setDisplayFragment last recorded; for example,
                // after setDisplayFragment(1, 3), Back shows child 1. Children 2 and 1 step down
                // by one, and child 0 leaves the activity.
                if (vf.getDisplayedChild() == 3) {
                    vf.setDisplayedChild(prevPosition);
                } else if (vf.getDisplayedChild() == 2) {
                    vf.setDisplayedChild(1);
                } else if (vf.getDisplayedChild() == 1) {
                    vf.setDisplayedChild(0);
                } else {
                    super.onBackPressed();
                }
            }
        } else {
            // For example, after setDisplayFragment(1, 2), the first Back gives newPosition 1 and
            // prevPosition 0, restoring the list-and-detail panels. The next Back makes
            // newPosition 0, which leaves the activity.
            newPosition = prevPosition;
            prevPosition--;
            if (newPosition <= 0) {
                super.onBackPressed();
            } else {
                togglePanel();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Highlights the second item of the menu filled by the superclass call; getItem throws if
        // that menu has fewer than two items.
        MenuItem item = menu.getItem(1);
        item.setIcon(R.drawable.menu_mail_hvoer);
        return true;
    }

    public void setDisplayFragment(int previousPosition, int currentPosition) {
        prevPosition = previousPosition;
        newPosition = currentPosition;
        if (vf != null) {
            vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
            vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.left_out));
            vf.setDisplayedChild(newPosition);
        } else {
            // In panel mode only positions 2 and up re-lay out; togglePanel then acts only for the
            // step from 1 to 2.
            if (newPosition >= 2)
                togglePanel();
        }
    }

    /**
     * Width 0 plus a weight lets the weights split the row, and weight 0 collapses a pane.
     * Positions 0 and 1 give list 40% and detail 60%, with the attachment hidden. Moving from 1 to
     * 2 hides the list and gives detail 40% and attachment 60%. Any other pair, such as
     * prevPosition 0 with newPosition 2, leaves the panels unchanged.
     */
    public void togglePanel() {
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams mailParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        mailParam.weight = 4;
        LinearLayout.LayoutParams mailDetailParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        mailDetailParam.weight = 6;
        if (newPosition == 0 || newPosition == 1) {
            mailListFragment.getView().setLayoutParams(mailParam);
            mailDetailFragment.getView().setLayoutParams(mailDetailParam);
            mailAttachmentDataFragment.getView().setLayoutParams(param);
            mailDetailFragment.setDividerVisibility(View.VISIBLE);
        } else if ((prevPosition == 1 && newPosition == 2)) {
            mailListFragment.getView().setLayoutParams(param);
            mailDetailFragment.getView().setLayoutParams(mailParam);
            mailAttachmentDataFragment.getView().setLayoutParams(mailDetailParam);
            mailDetailFragment.hideHeaderTitle();
            mailDetailFragment.setDividerVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate before the activity is destroyed.
        if (mBroadCastReceiver != null) {
            unregisterReceiver(mBroadCastReceiver);
        }
        super.onDestroy();
    }
}
