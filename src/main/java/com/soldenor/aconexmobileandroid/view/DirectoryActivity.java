/*
 * Directory screen that hosts three fragments (a directory list, a group list and a detail pane)
 * and moves between them in one of two ways, depending on the inflated layout. When the layout has
 * the directory_container ViewFlipper, one pane shows at a time and setDisplayFragment and
 * onBackPressed flip between children 0, 1 and 2. Without it, all three fragments share a
 * LinearLayout, and togglePanel reweights their widths from the prevPosition/newPosition pair. A
 * project-change broadcast sets a flag, and the next onResume uses it to restart the activity so
 * it reloads for the new project.
 */
package com.soldenor.aconexmobileandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.fragment.DirectoryDetailFragment;
import com.soldenor.aconexmobileandroid.fragment.DirectoryGroupListFragment;
import com.soldenor.aconexmobileandroid.fragment.DirectoryListFragment;
import com.soldenor.aconexmobileandroid.fragment.DirectoryOptionsDialogFragment;
import com.soldenor.aconexmobileandroid.utils.AppPermissions;

public class DirectoryActivity extends BaseActivity {

    /**
     * These are looked up once in onCreate; togglePanel dereferences them without null checks, so
     * the layout must declare all three fragments.
     */
    private DirectoryGroupListFragment directoryGroupListFragment;
    private DirectoryDetailFragment directoryDetailFragment;
    private DirectoryListFragment directoryListFragment;

    private AppPermissions appPermissions;
    private FrameLayout flContainer;

    /**
     * The pane being moved to and the pane it came from. They are set by setDisplayFragment and
     * walked back one step at a time by onBackPressed when there is no ViewFlipper.
     */
    private int newPosition = 0;
    private int prevPosition = 0;
    public ViewFlipper vf;
    private boolean isProjectChange=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.directory_activity);
        appPermissions = new AppPermissions(this);
        if (findViewById(R.id.directory_container) != null) {
            vf = (ViewFlipper) findViewById(R.id.directory_container);
        }

        if (findViewById(R.id.directory_option_container) != null) {
            flContainer = (FrameLayout) findViewById(R.id.directory_option_container);
        }

        directoryListFragment = (DirectoryListFragment)
                getFragmentManager().findFragmentById(R.id.directory_list_fragment);

        directoryGroupListFragment = (DirectoryGroupListFragment)
                getFragmentManager().findFragmentById(R.id.directory_group_list_fragment);

        directoryDetailFragment = (DirectoryDetailFragment)
                getFragmentManager().findFragmentById(R.id.directory_detail_fragment);

        // Stays registered until onDestroy, so a project change made while this activity is in the
        // background is still seen on return.
        IntentFilter intentFilter = new IntentFilter("BROADCAST_PROJECT_CHANGE");
        registerReceiver(mBroadCastReceiver, intentFilter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before restarting so the new instance does not loop. The restart
        // uses CLEAR_TOP and a zero transition so the reload looks seamless.
        if (isProjectChange) {
            isProjectChange = false;
            Intent docsActivity = new Intent(DirectoryActivity.this, DirectoryActivity.class);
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
        // This highlights the fifth item as the current section, so the menu built by the base
        // class must hold at least five items.
        menu.getItem(4).setIcon(R.drawable.menu_directory_hover);
        return true;
    }

    @Override
    public void onBackPressed() {

        if (vf != null) {
            // The options dialog fragment is found by its simple class name, which must match the
            // tag used when it was added.
            DirectoryOptionsDialogFragment optionFragment = (DirectoryOptionsDialogFragment) getFragmentManager()
                    .findFragmentByTag(DirectoryOptionsDialogFragment.class.getSimpleName());
            if (optionFragment != null && optionFragment.isAdded()) {
                Log.e("Directory Activity", "Fragment is added");
                // popBackStack is asynchronous, so the option container is hidden half a second
                // later, once the dialog fragment has been removed.
                getFragmentManager().popBackStack();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setContainerVisibility(View.GONE);
                    }
                }, 500);
            } else {
                Log.e("Directory Activity", "Fragment is not added");
                vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
                vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.right_out));
                Log.i("TAG", "displayed child " + vf.getDisplayedChild());
                // Back from the detail child returns to whichever pane opened it (prevPosition may
                // be 0 or 1). Back from child 1 always returns to 0, and back from child 0 leaves
                // the activity.
                if (vf.getDisplayedChild() == 2) {
                    vf.setDisplayedChild(prevPosition);
                } else if (vf.getDisplayedChild() == 1) {
                    vf.setDisplayedChild(0);
                } else
                    super.onBackPressed();
            }

        } else {
            // Steps the pair back one pane. For example, prev 1 and new 2 become new 1 and prev 0,
            // and togglePanel then applies its 0→1 layout. Pressing back again gives new 0 and
            // prev -1, so the activity exits.
            newPosition = prevPosition;
            prevPosition = newPosition - 1;
            if (newPosition <= 0) {
                super.onBackPressed();
            } else {
                togglePanel();
            }
        }
    }

    /**
     * Jumps straight to the first child from any deeper pane. On child 0 it falls through to the
     * normal back handling, which leaves the activity; with no ViewFlipper it does nothing.
     */
    public void backMethodTop() {

        if (vf != null) {
            vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
            vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.right_out));
            if (vf.getDisplayedChild() != 0) {
                vf.setDisplayedChild(0);
            } else {
                onBackPressed();
            }
        }
    }

    /**
     * Callers pass where navigation came from and where it goes. Both are stored because
     * onBackPressed needs them later to reverse the move.
     */
    public void setDisplayFragment(int prevPosition, int newPosition) {
        this.prevPosition = prevPosition;
        this.newPosition = newPosition;

        if (vf != null) {
            vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
            vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.left_out));
            vf.setDisplayedChild(this.newPosition);
        } else {
            togglePanel();
        }
    }

    public void togglePanel() {
        // Zero width with zero weight collapses a pane. The 4 and 6 weights split the row 40/60
        // between the two visible panes.
        LinearLayout.LayoutParams firstParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout.LayoutParams secondParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        secondParam.weight = 4;

        LinearLayout.LayoutParams thirdParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        thirdParam.weight = 6;

        // Only the pairs 0→1, 0→2 and 1→2 change the layout; any other pair leaves the widths as
        // they are. For 0→1 the list and group list show and the detail collapses. For 0→2 the
        // list and detail show. For 1→2 the group list and detail show.
        if (prevPosition == 0 && newPosition == 1) {
            directoryGroupListFragment.viewDivider.setVisibility(View.VISIBLE);
            directoryListFragment.getView().setLayoutParams(secondParam);
            directoryGroupListFragment.getView().setLayoutParams(thirdParam);
            directoryDetailFragment.getView().setLayoutParams(firstParam);
            directoryListFragment.hideHeaderTitle();

        } else if (prevPosition == 0 && newPosition == 2) {
            directoryListFragment.getView().setLayoutParams(secondParam);
            directoryGroupListFragment.getView().setLayoutParams(firstParam);
            directoryDetailFragment.getView().setLayoutParams(thirdParam);
            directoryGroupListFragment.hideHeaderTitle();
            directoryListFragment.showHeaderTitle();

        } else if (prevPosition == 1 && newPosition == 2) {
            directoryGroupListFragment.viewDivider.setVisibility(View.GONE);
            directoryListFragment.getView().setLayoutParams(firstParam);
            directoryGroupListFragment.getView().setLayoutParams(secondParam);
            directoryDetailFragment.getView().setLayoutParams(thirdParam);
            directoryListFragment.showHeaderTitle();

        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled. When its first result is a grant, the detail fragment is
        // fetched again and, if it is attached, asked to open its add-contact dialog.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DirectoryDetailFragment directoryDetailFragment = (DirectoryDetailFragment) getFragmentManager()
                        .findFragmentById(R.id.directory_detail_fragment);

                if (directoryDetailFragment != null && directoryDetailFragment.isAdded()) {
                    directoryDetailFragment.AddContactDialog();
                }
            }
        }
    }
}
