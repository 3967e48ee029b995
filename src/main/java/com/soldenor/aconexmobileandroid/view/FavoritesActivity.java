/*
 * Shows the favorites screens (options, list, mail detail, docs detail and mail attachment
 * fragments) in one of two ways. When the layout has fav_container, they are pages of a
 * ViewFlipper. Otherwise they sit side by side, and their widths change through LinearLayout
 * weights. Fragments move forward by calling setDisplayFragment, and onBackPressed steps back
 * through a fixed mapping of positions. A BROADCAST_PROJECT_CHANGE broadcast only sets a flag. The
 * next onResume then restarts the activity without a transition.
 */
package com.soldenor.aconexmobileandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.fragment.DocsDetailFragment;
import com.soldenor.aconexmobileandroid.fragment.FavoritesListFragment;
import com.soldenor.aconexmobileandroid.fragment.FavoritesOptionsFragment;
import com.soldenor.aconexmobileandroid.fragment.MailAttachmentDataFragment;
import com.soldenor.aconexmobileandroid.fragment.MailDetailFragment;

public class FavoritesActivity extends BaseActivity {

    /**
     * Fragments are declared in the layout and looked up by id in onCreate; only togglePanel uses
     * them, to resize their views.
     */
    private FavoritesOptionsFragment favoritesOptionsFragment;
    /**
     * Null when the layout variant has no fav_container; every method tests this to choose between
     * paging and weighted panels.
     */
    public ViewFlipper vf;
    private FavoritesListFragment favoritesListFragment;
    private MailDetailFragment mailDetailFragment;
    private DocsDetailFragment docsDetailFragment;
    private MailAttachmentDataFragment mailAttachmentDataFragment;

    /**
     * Screen index used only in panel mode; setDisplayFragment sets it, onBackPressed steps it
     * back, and togglePanel reads values 0 to 4.
     */
    private int position = 0;
    /**
     * Set by the receiver and consumed in onResume, so the reload happens only once the activity
     * is back in front.
     */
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
        setContentView(R.layout.favorites_activity);

        final SoldenorApp globalVariable = (SoldenorApp) getApplicationContext();
        // findViewById returns null when the inflated layout lacks the flipper, which leaves vf
        // null.
        if (findViewById(R.id.fav_container) != null) {
            vf = (ViewFlipper) findViewById(R.id.fav_container);
        }
        favoritesOptionsFragment = (FavoritesOptionsFragment) getFragmentManager().findFragmentById(R.id.fav_option_fragment);
        favoritesListFragment = (FavoritesListFragment) getFragmentManager().findFragmentById(R.id.fav_list_fragment);
        mailDetailFragment = (MailDetailFragment) getFragmentManager().findFragmentById(R.id.fav_mail_detail_fragment);
        docsDetailFragment = (DocsDetailFragment) getFragmentManager().findFragmentById(R.id.fav_docs_detail_fragment);
        mailAttachmentDataFragment = (MailAttachmentDataFragment) getFragmentManager().findFragmentById(R.id.fav_mail_attachment_fragment);
        // Registered here and unregistered in onDestroy, so a broadcast that arrives while the
        // activity is stopped still sets the flag.
        IntentFilter filter = new IntentFilter("BROADCAST_PROJECT_CHANGE");
        registerReceiver(mBroadCastReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isProjectChange) {
            isProjectChange = false;
            // Starts a fresh instance and finishes this one; CLEAR_TOP removes activities above an
            // existing instance, and overridePendingTransition(0, 0) suppresses the animation so
            // the reload looks instant.
            Intent intent = new Intent(this, FavoritesActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        if (mBroadCastReceiver != null) {
            unregisterReceiver(mBroadCastReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Highlights the fourth item of the menu filled by the superclass call; getItem throws if
        // that menu has fewer than four items.
        MenuItem item = menu.getItem(3);
        item.setIcon(R.drawable.menu_favorite_hover);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (vf != null) {
            vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
            vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.right_out));
            Log.i("TAG", "displayed child " + vf.getDisplayedChild());
            // Fixed back mapping for flipper children: 4 goes to 2, 3 and 2 go to 1, 1 goes to 0,
            // and child 0 leaves the activity.
            if (vf.getDisplayedChild() == 4) {
                vf.setDisplayedChild(2);
            } else if (vf.getDisplayedChild() == 3) {
                vf.setDisplayedChild(1);
            } else if (vf.getDisplayedChild() == 2) {
                vf.setDisplayedChild(1);
            } else if (vf.getDisplayedChild() == 1) {
                vf.setDisplayedChild(0);
            } else {
                super.onBackPressed();
            }
        } else {
            // Panel mode steps back differently: 4 becomes 2, 3 jumps to 1, and 2 or lower drops
            // by one. For example, position 2 becomes 1 and togglePanel restores the
            // options-and-list layout; position 1 becomes 0, which leaves the activity.
            if (position == 4) {
                position -= 2;
            } else if (position <= 2) {
                position -= 1;
            } else {
                position = 1;
            }
            if (position <= 0) {
                super.onBackPressed();
            } else {
                togglePanel();
            }
        }
    }

    /**
     * The target is the sum of both arguments; for example, (2, 2) gives 4. In panel mode only
     * targets 2, 3 and 4 re-lay out the panels, so moving to 0 or 1 keeps the current widths.
     */
    public void setDisplayFragment(int currentPosition, int changePosition) {
        position = currentPosition + changePosition;
        if (vf != null) {
            vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
            vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.left_out));
            vf.setDisplayedChild(position);
        } else {
            if (position == 4 || position == 3 || position == 2) {
                togglePanel();
            }
        }
    }

    /**
     * Each view gets width 0 and a weight, so the weights alone split the row. A weight of 0
     * collapses a pane, and two visible panes at 4 and 6 share it 40/60. Position 4 shows mail
     * detail and attachment; 3 shows list and docs detail; 2 shows list and mail detail; 0 and 1
     * show options and list.
     */
    public void togglePanel() {
        if (position == 4) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams listParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            listParam.weight = 4;
            LinearLayout.LayoutParams mailParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            mailParam.weight = 6;
            favoritesOptionsFragment.getView().setLayoutParams(param);
            favoritesListFragment.getView().setLayoutParams(param);
            mailDetailFragment.getView().setLayoutParams(listParam);
            docsDetailFragment.getView().setLayoutParams(param);
            mailAttachmentDataFragment.getView().setLayoutParams(mailParam);

            // The list header title is shown whenever the options pane is collapsed (positions 2
            // to 4) and hidden in the 0 and 1 layout.
            favoritesListFragment.showHeaderTitle();
            mailDetailFragment.setDividerVisibility(View.GONE);
        } else if (position == 3) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams listParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            listParam.weight = 4;
            LinearLayout.LayoutParams docsParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            docsParam.weight = 6;
            favoritesOptionsFragment.getView().setLayoutParams(param);
            favoritesListFragment.getView().setLayoutParams(listParam);
            mailDetailFragment.getView().setLayoutParams(param);
            docsDetailFragment.getView().setLayoutParams(docsParam);
            mailAttachmentDataFragment.getView().setLayoutParams(param);

            favoritesListFragment.showHeaderTitle();
            mailDetailFragment.setDividerVisibility(View.GONE);
        } else if (position == 2) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams listParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            listParam.weight = 4;
            LinearLayout.LayoutParams mailParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            mailParam.weight = 6;

            favoritesOptionsFragment.getView().setLayoutParams(param);
            favoritesListFragment.getView().setLayoutParams(listParam);
            mailDetailFragment.getView().setLayoutParams(mailParam);
            docsDetailFragment.getView().setLayoutParams(param);
            mailAttachmentDataFragment.getView().setLayoutParams(param);

            favoritesListFragment.showHeaderTitle();
            // The mail detail divider is visible only in this layout, where mail detail sits
            // beside the list.
            mailDetailFragment.setDividerVisibility(View.VISIBLE);
        } else if (position == 0 || position == 1) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            param.weight = 4;
            LinearLayout.LayoutParams listParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            listParam.weight = 6;
            LinearLayout.LayoutParams mailParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            mailParam.weight = 0;
            favoritesOptionsFragment.getView().setLayoutParams(param);
            favoritesListFragment.getView().setLayoutParams(listParam);
            mailDetailFragment.getView().setLayoutParams(mailParam);
            // One LayoutParams object with weight 0 collapses mail detail, docs detail and
            // attachment together.
            docsDetailFragment.getView().setLayoutParams(mailParam);
            mailAttachmentDataFragment.getView().setLayoutParams(mailParam);
            favoritesListFragment.hideHeaderTitle();
            mailDetailFragment.setDividerVisibility(View.GONE);
        }
    }
}
