/*
 * Runs the tasks screen, which is built from several fragments that the layout declares. When the
 * layout has a ViewFlipper, one child (0 to 5) is shown at a time, and back navigation maps the
 * current child to an earlier one. Without a flipper, newPosition and prevPosition choose which
 * two panes togglePanel widens. A "BROADCAST_PROJECT_CHANGE" broadcast only sets a flag, and
 * onResume turns that flag into a restart of the activity. A non-empty shared file path in the
 * application opens the file option fragment when the activity is created.
 */
package com.soldenor.aconexmobileandroid.view;

import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ViewFlipper;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.fragment.DocsDetailFragment;
import com.soldenor.aconexmobileandroid.fragment.DocsListFragment;
import com.soldenor.aconexmobileandroid.fragment.FileOptionDialogFragment;
import com.soldenor.aconexmobileandroid.fragment.MailAttachmentDataFragment;
import com.soldenor.aconexmobileandroid.fragment.MailDetailFragment;
import com.soldenor.aconexmobileandroid.fragment.TasksListFragment;
import com.soldenor.aconexmobileandroid.fragment.TasksOptionsFragment;
import com.soldenor.aconexmobileandroid.utils.Utils;

public class TasksActivity extends BaseActivity {
	private ViewFlipper vf;
	private TasksOptionsFragment tasksOptionsFragment;
	private TasksListFragment tasksListFragment;
	private MailDetailFragment mailDetailFragment;
	private DocsDetailFragment docsDetailFragment;
	private DocsListFragment docsListFragment;
	/**
	 * Indexes of the current and previous pane. setDisplayFragment sets them, and the flipper-less
	 * branch of onBackPressed rewinds them. togglePanel reads them, and with a flipper
	 * prevPosition is the target of back from children 3, 4 and 5.
	 */
	private int newPosition = 0, prevPosition = 0;
	private MailAttachmentDataFragment mailAttachmentDataFragment;
	private FileOptionDialogFragment fileOptionDialogFragment;
	private FrameLayout flContainer;
	private SoldenorApp soldenorApp;
	/**
	 * Set by mBroadCastReceiver and cleared by onResume before the restart, so a single broadcast
	 * causes only one relaunch.
	 */
	private boolean isProjectChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_activity);
		hideBackOnActionBar();
		soldenorApp = (SoldenorApp) getApplicationContext();

		// These views exist only in some layouts; a null vf sends every other method down its
		// multi-pane branch, and a null flContainer makes setContainerVisibility do nothing.
		if (findViewById(R.id.task_container) != null) {
			vf = (ViewFlipper) findViewById(R.id.task_container);
		}

		if (findViewById(R.id.task_file_option_container) != null) {
			flContainer = (FrameLayout) findViewById(R.id.task_file_option_container);
		}

		tasksOptionsFragment = (TasksOptionsFragment) getFragmentManager()
				.findFragmentById(R.id.tasks_option_fragment);
		tasksListFragment = (TasksListFragment) getFragmentManager().findFragmentById(R.id.tasks_list_fragment);
		mailDetailFragment = (MailDetailFragment) getFragmentManager().findFragmentById(R.id.tasks_detail_fragment);
		docsDetailFragment = (DocsDetailFragment) getFragmentManager().findFragmentById(R.id.tasks_docs_detail_fragment);
		docsListFragment = (DocsListFragment) getFragmentManager().findFragmentById(R.id.tasks_docs_list_fragment);
		mailAttachmentDataFragment = (MailAttachmentDataFragment) getFragmentManager().findFragmentById(R.id.tasks_maill_detail_attachment_fragment);

		// The warning flag is passed on only when the extra is present; the default of false is
		// never used because of the containsKey check.
		if (getIntent().getExtras()!=null && getIntent().getExtras().containsKey(getString(R.string.intent_is_warning_activated)))
			tasksOptionsFragment.setProjectWarningActivated(getIntent().getBooleanExtra(getString(R.string.intent_is_warning_activated),false));

		// A shared file path left in the application opens the file option screen right away.
		if (!TextUtils.isEmpty(soldenorApp.getSharedFilePath()))
			showFileOptionScreen();

		// Registered here and unregistered in onDestroy; the action string must match the one the
		// sender uses.
		IntentFilter intentFilter = new IntentFilter("BROADCAST_PROJECT_CHANGE");
		registerReceiver(mBroadCastReceiver,intentFilter);
	}

	/**
	 * Only records the change; the restart happens in onResume, not here.
	 */
	BroadcastReceiver mBroadCastReceiver =new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			isProjectChange = true;
		};
	};

	/**
	 * On a tablet the fragment is shown as a dialog; otherwise it goes into
	 * task_file_option_container on the back stack, so that a later pop removes it.
	 */
	private void showFileOptionScreen(){
		fileOptionDialogFragment = new FileOptionDialogFragment();
		if (Utils.isTablet(TasksActivity.this)) {
			fileOptionDialogFragment.show(getFragmentManager(), FileOptionDialogFragment.class.getSimpleName());
		} else {
			setContainerVisibility(View.VISIBLE);
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.task_file_option_container, fileOptionDialogFragment, FileOptionDialogFragment.class.getSimpleName());
			fragmentTransaction.addToBackStack(FileOptionDialogFragment.class.getSimpleName());
			fragmentTransaction.commit();
			showBackOnActionBar();
		}
	}

	public void setContainerVisibility(int visibility){
		if(flContainer != null){
			flContainer.setVisibility(visibility);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// finish plus startActivity with CLEAR_TOP and overridePendingTransition(0, 0) replaces
		// this instance with a fresh one that reruns onCreate, with no visible transition.
		if (isProjectChange) {
			isProjectChange = false;
			Intent intent = new Intent(this, TasksActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Relies on the menu filled by BaseActivity having at least one item; getItem(0) throws on
		// an empty menu.
		MenuItem menuItem = menu.getItem(0);
		menuItem.setIcon(R.drawable.menu_task_hover);

		return true;
	}

	@Override
	public void onBackPressed() {
		if (vf != null) {
			// These animations are the reverse of the right_in/left_out pair that
			// setDisplayFragment uses for forward moves.
			vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
			vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.right_out));
			// Closing the file option container also clears the shared path so that onCreate won't
			// reopen it; the flipper step below still runs in the same press.
			if(flContainer.getVisibility() == View.VISIBLE){
				flContainer.setVisibility(View.GONE);
				hideBackOnActionBar();
				soldenorApp.setSharedFilePath("");
			}
			// Children 4 and 3 go back to prevPosition, children 2 and 1 go to 0, child 5 goes to
			// prevPosition and then sets prevPosition to 1, and child 0 falls through to the
			// default back.
			if(vf.getDisplayedChild() == 4){
				vf.setDisplayedChild(prevPosition);
				showBackOnActionBar();
			}else if(vf.getDisplayedChild() == 2){
				vf.setDisplayedChild(0);
				hideBackOnActionBar();
				// Message what 1 is posted to the static handler of TasksOptionsFragment whenever
				// the flipper returns to child 0.
				Message msg = new Message();
				msg.what = 1 ;
				TasksOptionsFragment.mHandler.sendMessage(msg);
			}else if(vf.getDisplayedChild() == 1){
				vf.setDisplayedChild(0);
				hideBackOnActionBar();
				Message msg = new Message();
				msg.what = 1 ;
				TasksOptionsFragment.mHandler.sendMessage(msg);
			}else if(vf.getDisplayedChild() == 5){
				vf.setDisplayedChild(prevPosition);
				// Back from 5 lands on prevPosition (3 in the forward path 1→3→5); resetting
				// prevPosition to 1 makes the next back from 3 land on 1.
				prevPosition = 1;
			}else if(vf.getDisplayedChild() == 3){
				vf.setDisplayedChild(prevPosition);
				showBackOnActionBar();
			}else{
				super.onBackPressed();
			}
		} else {
			// Example: at 4 with prev 2 the result is new 2, prev 0; at 3 with prev 1 it is new 1,
			// prev 0; at 5 with prev 3 it is new 3, prev 1. Each result is a pair that togglePanel
			// lays out.
			if (newPosition == 4) {
				newPosition = prevPosition;
				prevPosition = newPosition - 2;
				Message msg = new Message();
				msg.what = 1 ;
				TasksOptionsFragment.mHandler.sendMessage(msg);
			} else if (newPosition == 3) {
				newPosition = prevPosition;
				prevPosition = newPosition - 1;
				Message msg = new Message();
				msg.what = 1 ;
				TasksOptionsFragment.mHandler.sendMessage(msg);
			} else if (newPosition == 1 || newPosition == 2) {
				newPosition = 0;
				prevPosition = 0;
			} else if (newPosition == 5) {
				newPosition = prevPosition;
				prevPosition = newPosition - 2;
			}
			if (prevPosition == 0) {
				hideBackOnActionBar();
			}
			// Reaching 0 (from 1 or 2) leaves pane handling and uses the default back action.
			if (newPosition <= 0) {
				super.onBackPressed();
			} else {
				togglePanel(true);
			}
		}
	}

	/**
	 * Jumps the flipper to child 0 without touching newPosition or prevPosition, so a later back
	 * starts from whatever they last held; does nothing without a flipper.
	 */
	public void backMethodTop() {
		if (vf != null) {
			vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
			vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.right_out));
			vf.setDisplayedChild(0);
			hideBackOnActionBar();
		}
	}

	/**
	 * Callers pass the transition pair, and both branches use it. The flipper shows child next,
	 * while the multi-pane layout re-weights the pair (prev, next).
	 */
	public void setDisplayFragment(int prev, int next) {
		prevPosition = prev;
		newPosition = next;
		if (vf != null) {
			if (newPosition > 0) {
				showBackOnActionBar();
			} else {
				hideBackOnActionBar();
			}
			vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
			vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.left_out));
			vf.setDisplayedChild(newPosition);
		} else {
			// In the multi-pane layout the left pane is prev, so back is hidden only when that
			// pane is the first one (0).
			if (prevPosition == 0) {
				hideBackOnActionBar();
			} else {
				showBackOnActionBar();
			}
			togglePanel(false);
		}
	}

	// Tablet layout: shows two panes side by side (4:6) for the current transition and collapses the rest
	public void togglePanel(boolean prevTrue) {
		// Width 0 with weight 0 collapses a pane, and weights 4 and 6 split the row 40/60. A pair
		// not listed, such as (1, 2), leaves the current layout as it is.
		LayoutParams normalParam = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		LayoutParams weightNewParam = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		weightNewParam.weight = 4;
		LayoutParams weightNew1Param = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		weightNew1Param.weight = 6;
		if (prevPosition == 0 && newPosition == 1) {
			// getView() must be non-null for all six fragments, which holds only when the layout
			// declares each of them.
			tasksOptionsFragment.getView().setLayoutParams(weightNewParam);
			tasksListFragment.getView().setLayoutParams(weightNew1Param);
			docsListFragment.getView().setLayoutParams(normalParam);
			mailDetailFragment.getView().setLayoutParams(normalParam);
			docsDetailFragment.getView().setLayoutParams(normalParam);
			mailAttachmentDataFragment.getView().setLayoutParams(normalParam);
			tasksListFragment.hideHeaderTitle();
		} else if (prevPosition == 2 && newPosition == 4) {
			tasksOptionsFragment.getView().setLayoutParams(normalParam);
			tasksListFragment.getView().setLayoutParams(normalParam);
			docsListFragment.getView().setLayoutParams(weightNewParam);
			mailDetailFragment.getView().setLayoutParams(normalParam);
			docsDetailFragment.getView().setLayoutParams(weightNew1Param);
			mailAttachmentDataFragment.getView().setLayoutParams(normalParam);
			tasksListFragment.showHeaderTitle();
		} else if (prevPosition == 0 && newPosition == 2) {
			tasksOptionsFragment.getView().setLayoutParams(weightNewParam);
			tasksListFragment.getView().setLayoutParams(normalParam);
			docsListFragment.getView().setLayoutParams(weightNew1Param);
			mailDetailFragment.getView().setLayoutParams(normalParam);
			docsDetailFragment.getView().setLayoutParams(normalParam);
			mailAttachmentDataFragment.getView().setLayoutParams(normalParam);
			tasksListFragment.showHeaderTitle();
		} else if (prevPosition == 1 && newPosition == 3) {
			tasksOptionsFragment.getView().setLayoutParams(normalParam);
			tasksListFragment.getView().setLayoutParams(weightNewParam);
			docsListFragment.getView().setLayoutParams(normalParam);
			mailDetailFragment.getView().setLayoutParams(weightNew1Param);
			docsDetailFragment.getView().setLayoutParams(normalParam);
			mailAttachmentDataFragment.getView().setLayoutParams(normalParam);
			tasksListFragment.showHeaderTitle();
		} else if (prevPosition == 3 && newPosition == 5) {
			tasksOptionsFragment.getView().setLayoutParams(normalParam);
			tasksListFragment.getView().setLayoutParams(normalParam);
			docsListFragment.getView().setLayoutParams(normalParam);
			mailDetailFragment.getView().setLayoutParams(weightNewParam);
			mailAttachmentDataFragment.getView().setLayoutParams(weightNew1Param);
			docsDetailFragment.getView().setLayoutParams(normalParam);
		}
	}

	@Override
	protected void onDestroy() {
		// Balances the registerReceiver call in onCreate.
		if (mBroadCastReceiver!=null)
		unregisterReceiver(mBroadCastReceiver);
		Log.i(TasksActivity.class.getSimpleName(),"ONDestroy");
		super.onDestroy();
	}
}
