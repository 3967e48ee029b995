/*
 * Documents screen with a list fragment and a detail fragment. On layouts with the doc_container
 * ViewFlipper, it flips between panes by child index. Otherwise it tracks a single position
 * counter that setDisplayFragment sets and onBackPressed decrements. As in the directory screen, a
 * project-change broadcast flags the activity so the next onResume restarts it with no transition.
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
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.fragment.DocsDetailFragment;
import com.soldenor.aconexmobileandroid.fragment.DocsListFragment;
import com.soldenor.aconexmobileandroid.fragment.DocsOptionDialogFragment;

public class DocsActivity extends BaseActivity {

    private FrameLayout flContainer;
    public ViewFlipper vf;
    private boolean isProjectChange=false;

    /**
     * Pane index used only when there is no ViewFlipper. The back key decrements it, and at zero
     * or below the activity exits.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.docs_activity);
        if (findViewById(R.id.doc_container) != null) {
            vf = (ViewFlipper) findViewById(R.id.doc_container);
        }

        if (findViewById(R.id.doc_option_container) != null) {
            flContainer = (FrameLayout) findViewById(R.id.doc_option_container);
        }

        DocsListFragment docsListFragment = (DocsListFragment)
                getFragmentManager().findFragmentById(R.id.doc_list_fragment);

        DocsDetailFragment docsListDeatilFragment = (DocsDetailFragment)
                getFragmentManager().findFragmentById(R.id.doc_detail_fragment);

        IntentFilter intentFilter = new IntentFilter("BROADCAST_PROJECT_CHANGE");
        registerReceiver(mBroadCastReceiver, intentFilter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first so the restarted instance does not restart again.
        if (isProjectChange) {
            isProjectChange = false;
            Intent docsActivity = new Intent(DocsActivity.this, DocsActivity.class);
            docsActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(docsActivity);
            overridePendingTransition(0, 0);

        }
    }


    BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isProjectChange=true;
        }
    };

    @Override
    protected void onDestroy() {
        if (mBroadCastReceiver != null)
            unregisterReceiver(mBroadCastReceiver);
        super.onDestroy();
    }

    public void setContainerVisibility(int visibility) {
        if (flContainer != null) {
            flContainer.setVisibility(visibility);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Highlights the third menu item as the current section, so the base class menu needs at
        // least three items.
        menu.getItem(2).setIcon(R.drawable.menu_doc_hover);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (vf != null) {
            DocsOptionDialogFragment optionFragment = (DocsOptionDialogFragment) getFragmentManager()
                    .findFragmentByTag(DocsOptionDialogFragment.class.getSimpleName());
            // popBackStack is asynchronous, so the option container is hidden after a 500 ms delay
            // instead of at once.
            if (optionFragment != null && optionFragment.isAdded()) {
                Log.e("Docs Activity", "Fragment is added");
                getFragmentManager().popBackStack();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setContainerVisibility(View.GONE);
                    }
                }, 500);

            } else {
                Log.e("Docs Activity", "Fragment is not added");
                vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
                vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.right_out));
                Log.i("TAG", "displayed child " + vf.getDisplayedChild());
                // Back walks the flipper down one child at a time (2 to 1, 1 to 0), and from child
                // 0 it leaves the activity.
                if (vf.getDisplayedChild() == 2) {
                    vf.setDisplayedChild(1);
                } else if (vf.getDisplayedChild() == 1) {
                    vf.setDisplayedChild(0);
                } else
                    super.onBackPressed();
            }
        } else {
            // For example, a position of 2 becomes 1 and calls togglePanel; a further back press
            // makes it 0 and exits.
            position--;
            if (position <= 0) {
                super.onBackPressed();
            } else {
                togglePanel();
            }
        }
    }

    public void setDisplayFragment(int position) {
        this.position = position;
        if (vf != null) {
            vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
            vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.left_out));
            vf.setDisplayedChild(position);
        } else {

            // Without a ViewFlipper, only a move to position 2 calls togglePanel. Other positions
            // are just recorded for back handling.
            if (position == 2) {
                togglePanel();
            }
        }
    }

    public void togglePanel() {

    }
}
