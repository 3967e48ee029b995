/*
 * Hosts a directory list fragment and a detail fragment in one of two layouts. When
 * `directory_container` exists, a `ViewFlipper` pages between children 0, 1 and 2. Otherwise both
 * fragments sit side by side and `togglePanel` sets their widths. `setDisplayFragment` records the
 * page index in `position` and moves forward, while `onBackPressed` steps back one page, closes
 * the options dialog fragment if it is showing, or leaves the activity. `onBackByDoneButton`
 * returns the To, Cc and Bcc name lists gathered by the list fragment as the activity result.
 */
package com.soldenor.aconexmobileandroid.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.fragment.DirectoryDetailFragment;
import com.soldenor.aconexmobileandroid.fragment.DirectoryListFragment;
import com.soldenor.aconexmobileandroid.fragment.DirectoryOptionsDialogFragment;

@SuppressWarnings("unused")
public class NewMailDirectoryActivity extends BaseActivity {

    private DirectoryListFragment directoryListFragment;
    private DirectoryDetailFragment directoryDetailFragment;

    /**
     * Stays null when the layout has no `directory_container`, and that null is what picks the
     * side-by-side branch in `onBackPressed` and `setDisplayFragment`.
     */
    public ViewFlipper vf;
    private FrameLayout flContainer;
    /**
     * The last index passed to `setDisplayFragment`. Without a flipper, `onBackPressed` counts it
     * down to decide when to leave the activity.
     */
    private int position = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.directory_activity);
        // Both container lookups tolerate a layout variant that lacks the view, leaving the field
        // null.
        if (findViewById(R.id.directory_container) != null) {
            vf = (ViewFlipper) findViewById(R.id.directory_container);
        }
        if (findViewById(R.id.directory_option_container) != null) {
            flContainer = (FrameLayout) findViewById(R.id.directory_option_container);
        }
        directoryListFragment = (DirectoryListFragment) getFragmentManager().findFragmentById(R.id.directory_list_fragment);
        directoryDetailFragment = (DirectoryDetailFragment) getFragmentManager().findFragmentById(
                R.id.directory_detail_fragment);
    }

    /**
     * Guarded because `flContainer` is null in layouts without `directory_option_container`.
     */
    public void setContainerVisibility(int visibility) {
        if (null != flContainer){
            flContainer.setVisibility(visibility);
        }
    }

    @Override
    public void onBackPressed() {
        if (vf != null) {
            DirectoryOptionsDialogFragment directoryOptionsDialogFragment = (DirectoryOptionsDialogFragment) getFragmentManager()
                    .findFragmentByTag(DirectoryOptionsDialogFragment.class.getSimpleName());
            // If the options dialog fragment is showing, back only pops it. `popBackStack` is
            // asynchronous, so the container is hidden by a `Runnable` posted 500 ms later rather
            // than right away.
            if (directoryOptionsDialogFragment != null && directoryOptionsDialogFragment.isAdded()) {
                Log.e("Directory Activity", "Fragment is added");
                getFragmentManager().popBackStack();
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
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
                // Back walks the flipper down one child, from 2 to 1 and from 1 to 0. At child 0,
                // or any other index, the activity itself goes back with the reverse slide
                // animation.
                if (vf.getDisplayedChild() == 2) {
                    vf.setDisplayedChild(1);
                } else if (vf.getDisplayedChild() == 1) {
                    vf.setDisplayedChild(0);
                } else {
                    super.onBackPressed();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            }
        } else {
            // Without a flipper, `position` counts down. For example, after
            // `setDisplayFragment(2)` the first back makes it 1 and calls `togglePanel`, and the
            // next makes it 0 and leaves.
            position--;
            if (position <= 0) {
                super.onBackPressed();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            } else {
                togglePanel();
            }
        }
    }

    public void onBackByDoneButton() {
        // The result is set only when the list fragment's adapter exists. Otherwise the activity
        // finishes without `setResult`, so the caller receives the default `RESULT_CANCELED` and
        // no name lists.
        if (directoryListFragment.directoryUserAdapter != null) {
            Intent intentDone = new Intent();
            intentDone.putStringArrayListExtra("nameTo", directoryListFragment.getNameTo());
            intentDone.putStringArrayListExtra("nameCc", directoryListFragment.getNameCc());
            intentDone.putStringArrayListExtra("nameBcc", directoryListFragment.getNameBcc());
            setResult(RESULT_OK, intentDone);
        }
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Stores `index` even without a flipper, so later back presses count down from it. In the
     * side-by-side layout only index 2 triggers `togglePanel`.
     */
    public void setDisplayFragment(int index) {
        position = index;
        if (vf != null) {
            vf.setInAnimation(AnimationUtils.loadAnimation(NewMailDirectoryActivity.this, R.anim.right_in));
            vf.setOutAnimation(AnimationUtils.loadAnimation(NewMailDirectoryActivity.this, R.anim.left_out));
            vf.setDisplayedChild(index);
        } else {
            if (index == 2) {
                togglePanel();
            }
        }
    }

    /**
     * Both branches build fresh params with width 0 and weights 4 for the list and 6 for the
     * detail, so the row is split by weight. Any `position` other than 0, 1 or 2 leaves the layout
     * untouched. The method needs both fragment views to exist.
     */
    public void togglePanel() {
        LinearLayout.LayoutParams leftParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams rightParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);

        if (position == 2) {
            rightParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            leftParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            leftParam.weight = 4;
            rightParam.weight = 6;
            directoryListFragment.getView().setLayoutParams(leftParam);
            directoryDetailFragment.getView().setLayoutParams(rightParam);
        } else if (position == 0 || position == 1) {
            leftParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            rightParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            leftParam.weight = 4;
            rightParam.weight = 6;
            directoryListFragment.getView().setLayoutParams(leftParam);
            directoryDetailFragment.getView().setLayoutParams(rightParam);
        }
    }

}
