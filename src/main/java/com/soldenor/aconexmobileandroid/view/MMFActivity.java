/*
 * Hosts a screen whose pages live in a ViewFlipper when the layout provides
 * activity_mmf_container. Fragments move forward with setDisplayFragment, and Back or Up returns
 * from page 1 to page 0 before leaving the activity. The launching module's name is read once from
 * an intent extra and exposed through getFromModule. Like the other activities, a
 * BROADCAST_PROJECT_CHANGE broadcast sets a flag, and onResume then restarts the activity without
 * a transition.
 */
package com.soldenor.aconexmobileandroid.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.utils.AppPermissions;
import com.heapanalytics.android.internal.HeapInternal;

public class MMFActivity extends Activity {

    /**
     * Null in layouts without the container; back and forward navigation then skip paging.
     */
    private ViewFlipper vf;
    /**
     * Stays an empty string unless the intent carries the module extra.
     */
    private String fromModule = "";
    private AppPermissions appPermissions;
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
        setContentView(R.layout.activity_mmf);

        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        appPermissions = new AppPermissions(this);
        if (findViewById(R.id.activity_mmf_container) != null) {
            vf = (ViewFlipper) findViewById(R.id.activity_mmf_container);
        }
        IntentFilter filter = new IntentFilter("BROADCAST_PROJECT_CHANGE");
        registerReceiver(mBroadCastReceiver, filter);
        // Checks for the key before reading it, so a missing extra keeps the default rather than
        // storing null.
        if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey(getString(R.string.intent_mmf_from_which_module)))
            fromModule = getIntent().getStringExtra(getString(R.string.intent_mmf_from_which_module));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isProjectChange) {
            isProjectChange = false;
            // Restarts with CLEAR_TOP and no transition, so the new instance registers a fresh
            // receiver and starts with the flag false.
            Intent intent = new Intent(this, MMFActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    public String getFromModule() {
        return fromModule;
    }

    @Override
    public void onBackPressed() {
        if (vf != null) {
            vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
            vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.right_out));
            // Only page 1 steps back, to page 0; page 0 or any other page leaves the activity.
            if (vf.getDisplayedChild() == 1) {
                vf.setDisplayedChild(0);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Does nothing without a flipper; ViewFlipper wraps an index past the last child to 0 and a
     * negative index to the last child.
     */
    public void setDisplayFragment(int currentPosition) {
        if (vf != null) {
            vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
            vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.left_out));
            vf.setDisplayedChild(currentPosition);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The analytics capture runs before the item is handled.
        HeapInternal.capture_android_app_Activity_onOptionsItemSelected(this,item);
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Consumes every item, including ones other than home.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; an activity must unregister its receiver before
        // it is destroyed.
        if (mBroadCastReceiver != null) {
            unregisterReceiver(mBroadCastReceiver);
        }
        super.onDestroy();
    }
}
