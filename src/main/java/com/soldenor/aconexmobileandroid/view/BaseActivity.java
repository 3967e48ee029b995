/*
 * Base activity for the app's screens. It sets up an action-bar drop-down of projects loaded from
 * the database and keeps the selected project id and position in the application's shared
 * preferences. A navigation listener validates each later selection: it reverts invalid ones with
 * an error dialog, and for a changed project it starts parallel schema and directory downloads.
 * The main menu handles navigation between sections, home-as-back for listed subclasses, and
 * logout. Each instance registers for a local broadcast that finishes it, and unregisters in
 * onDestroy.
 */
package com.soldenor.aconexmobileandroid.view;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewConfiguration;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.adpter.ProjectListAdapter;
import com.soldenor.aconexmobileandroid.asynctask.AsyncDocSchema;
import com.soldenor.aconexmobileandroid.asynctask.AsyncMailCreationSchema;
import com.soldenor.aconexmobileandroid.asynctask.AsyncMailSearchSchema;
import com.soldenor.aconexmobileandroid.asynctask.AsyncTaskUserDirectory;
import com.soldenor.aconexmobileandroid.dialog.SynchronizationDialog;
import com.soldenor.aconexmobileandroid.fragment.AppUpdateFragment;
import com.soldenor.aconexmobileandroid.model.ProjectDetailModel;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.soldenor.aconexmobileandroid.webservice.WebService;
import com.heapanalytics.android.internal.HeapInternal;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class BaseActivity extends Activity {

	/**
	 * Starts false, so the listener skips validation on the first callback, which arrives while
	 * onCreate installs the adapter and restores the selection; it is true from then on.
	 */
	private boolean isFirstTime = false;
	private ActionBar actionBar;
	private SoldenorApp soldenorApp;
	/**
	 * Public because subclasses read and assign it; this class itself works through
	 * soldenorApp.sharedPreferences.
	 */
	public SharedPreferences sharedPreferences;
	private ProjectListAdapter projectListAdapter;
	private ArrayList<ProjectDetailModel> projectDetailList;
	/**
	 * Created by displayDialog, which onCreate calls only when an action bar exists; shown when a
	 * project switch is tried offline.
	 */
	private AlertDialog alertDialog;
	private AppUpdateFragment appUpdateFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		soldenorApp = (SoldenorApp) getApplicationContext();
		actionBar = getActionBar();
		// Runs before the action bar is configured, so the overflow menu forcing is in place when
		// the menu is built.
		getOverflowMenu();

		soldenorApp = (SoldenorApp) getApplicationContext();
		if (actionBar != null) {
			Log.d("called","called");
			displayDialog();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			actionBar.setDisplayShowTitleEnabled(false);

			// Get list of project details from physical database
			projectDetailList = soldenorApp.getDatabase().getProjectList();

			// Initialize adapter to set project details
			projectListAdapter = new ProjectListAdapter(this,
					projectDetailList);

			actionBar.setListNavigationCallbacks(projectListAdapter,
					new spinnerCustomize());

			// Example: with projects [A, B, C] and stored id "b", the case-insensitive match gives
			// position 1, which is saved and selected; no match leaves position 0.
			if (projectDetailList != null && projectDetailList.size() > 0) {
				int projectCount = projectDetailList.size();
				int len = projectCount;
				int tempPosition = 0;
				String projectId = soldenorApp.sharedPreferences.getString(
						getString(R.string.pref_project_id), "");
				for (int i = 0; i < len; i++) {
					if (projectDetailList.get(i).getId()
							.equalsIgnoreCase(projectId)) {
						tempPosition = i;
						break;
					}
				}
				SharedPreferences.Editor editor = soldenorApp.sharedPreferences.edit();
				editor.putInt(getString(R.string.pref_project_selected_position),
						tempPosition);
				editor.apply();
				getActionBar().setSelectedNavigationItem(tempPosition);
			} else {
				// With an empty or null list, the last stored position is reused, 0 if none was
				// stored.
				getActionBar().setSelectedNavigationItem(
						soldenorApp.sharedPreferences.getInt(
								getString(R.string.pref_project_selected_position),
								0));
			}

		}
		// Registered on every instance and paired with the unregister in onDestroy, so one
		// broadcast finishes every live activity of this type.
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_OPEN_NOTIFICATION_LINK"));
	}

	@Override
	protected void onDestroy() {
		//Unregister broadcast receiver
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			//finish this activity (so that it will be finished on clicking of notification)
			finish();

		}
	};

	/**
	 * Assumes an action bar exists; actionBar is null for themes without one.
	 */
	public void hideBackOnActionBar()
	{
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
	}
	
	public void showBackOnActionBar()
	{
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}

	/**
	 * Set menu options as per requirement.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	/**
	 * Action bar menu click event.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		HeapInternal.capture_android_app_Activity_onOptionsItemSelected(this, item);
		switch (item.getItemId()) {

		// Home acts as back only for the listed activity types; any other subclass ignores the
		// home button.
		case android.R.id.home:
			// app icon in action bar clicked; go back
			if (this instanceof TasksActivity) {
				((TasksActivity) this).onBackPressed();
			}
			if (this instanceof NewMailActivity) {
				((NewMailActivity) this).onBackPressed();
			}
			if (this instanceof DocsSupersedeActivity) {
				((DocsSupersedeActivity) this).onBackPressed();
			}
			if (this instanceof MailActivity) {
				((MailActivity) this).onBackPressed();
			}
			if (this instanceof DocsDetailForMailAttachmentActivity) {
				((DocsDetailForMailAttachmentActivity) this).onBackPressed();
			}
			if (this instanceof FavoritesActivity) {
				((FavoritesActivity) this).onBackPressed();
			}
			if (this instanceof CaptureActivity) {
				((CaptureActivity) this).onBackPressed();
			}
			if (this instanceof DirectoryActivity) {
				((DirectoryActivity) this).onBackPressed();
			}
			if (this instanceof NewMailDirectoryActivity) {
				((NewMailDirectoryActivity) this).onBackPressed();
			}
			if (this instanceof DocsActivity) {
				((DocsActivity) this).onBackPressed();
			}
			if (this instanceof SettingsActivity) {
				((SettingsActivity) this).onBackPressed();
			}

			if (this instanceof RecordAudioActivity) {
				((RecordAudioActivity) this).onBackPressed();
			}

			if (this instanceof PlayAudioActivity) {
				((PlayAudioActivity) this).onBackPressed();
			}
			if (this instanceof AttachemntDocsActivity) {
				((AttachemntDocsActivity) this).onBackPressed();
			}
			if (this instanceof CaptureEditImageActivity) {
				((CaptureEditImageActivity) this).onBackPressed();
			}
			if (this instanceof EventLogActivity) {
				((EventLogActivity) this).onBackPressed();
			}
			break;

		case R.id.menu_task:
			
			Intent intent = new Intent(this, TasksActivity.class);
			// CLEAR_TOP reuses an existing TasksActivity in the stack and removes the screens
			// above it; the current screen is not finished explicitly.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(0, 0);

			break;
		case R.id.menu_docs:
			startActivity(new Intent(this, DocsActivity.class));
			overridePendingTransition(0, 0);

			// Every screen except TasksActivity finishes itself here, so TasksActivity stays at
			// the bottom of the stack.
			if (!(this instanceof TasksActivity))
				finish();
			break;
		case R.id.menu_mail:
			startActivity(new Intent(this, MailActivity.class));
			overridePendingTransition(0, 0);

			if (!(this instanceof TasksActivity))
				finish();
			break;
		case R.id.menu_async:
			// Opens Sync Status Dialog
			new SynchronizationDialog(this).show();
			break;
		case R.id.menu_settings:
			startActivity(new Intent(this, SettingsActivity.class));
			overridePendingTransition(0, 0);

			if (!(this instanceof TasksActivity))
				finish();
			break;
		// Logout clears the shared file path, marks the user logged out, resets the project
		// position and token, increments the logout counter (for example 3 becomes 4), and sets
		// "DialogIntialized" to "ShowDialog".
		case R.id.menu_logout:
			soldenorApp.setSharedFilePath("");

			SharedPreferences.Editor editor = soldenorApp.sharedPreferences.edit();
			editor.putBoolean(getString(R.string.pref_is_login), false);
			editor.putInt(getString(R.string.pref_project_selected_position), 0);
			editor.putString(getString(R.string.pref_access_token), "");
			editor.putInt(getString(R.string.pref_logout_number),
					soldenorApp.sharedPreferences.getInt(
							getString(R.string.pref_logout_number), 0) + 1);
			editor.putString("DialogIntialized", "ShowDialog");
			editor.apply();

			// A new cleared task with the log-out extra makes the login screen the only activity
			// left.
			Intent intentLogout = new Intent(this, LoginActivity.class);
			intentLogout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intentLogout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentLogout.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
			intentLogout.putExtra(getString(R.string.intent_log_out),
					getString(R.string.intent_log_out));
			startActivity(intentLogout);
			overridePendingTransition(0, 0);

			finish();
			break;
		}

		return true;
	}

	/**
	 * Uses reflection to set the private static sHasPermanentMenuKey flag to false, so the
	 * overflow menu shows in the action bar even on devices with a hardware menu key; any failure
	 * is only printed.
	 */
	private void getOverflowMenu() {

		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return boolean True, if handset as Tablet else false
	 */
	public boolean isTablet() {
		// Masks the size bits of screenLayout; only XLARGE qualifies, so LARGE screens return
		// false.
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	/** handling project selection mechanism **/
	public class spinnerCustomize implements ActionBar.OnNavigationListener {

		/**
		 * Rejects a disconnected project, a project without mobile access, or, outside the
		 * enterprise build, a project that requires MDM. A rejection restores the stored position
		 * in the drop-down and shows an error. Accepted picks go on to save and download.
		 */
		@Override
		public boolean onNavigationItemSelected(int position, long itemId) {

			if (isFirstTime && projectDetailList != null
					&& projectDetailList.size() > 0) {
				String grantMobileAppAccess = projectDetailList
						.get(position).getGrantMobileAppAccess();
				String mdmRequired = projectDetailList.get(position)
						.getMdmRequired();
				String disconnectStatus = projectDetailList.get(position)
						.getDisconnectionStatus();
				if (disconnectStatus
						.equalsIgnoreCase(getString(R.string.project_disconnected))) {
					getActionBar().setSelectedNavigationItem(
							soldenorApp.sharedPreferences.getInt(
									getString(R.string.pref_project_selected_position),
									0));
					Utils.showErrorDialog(
							BaseActivity.this,
							getString(R.string.alert_login_project_disconnected_line_1),
							getString(R.string.alert_login_contact_org_or_helpdesk),
							null);
				} else if (soldenorApp.isEnterpriseVersion()) {
					// Enterprise version
					if (!TextUtils.isEmpty(grantMobileAppAccess)
							&& grantMobileAppAccess.equalsIgnoreCase("false")) {
						getActionBar().setSelectedNavigationItem(
								soldenorApp.sharedPreferences.getInt(
										getString(R.string.pref_project_selected_position),
										0));
						Utils.showErrorDialog(
								BaseActivity.this,
								getString(R.string.alert_project_selection_mobile_access_line_1),
								getString(R.string.alert_project_selection_mobile_access_line_2),
								null);

					} else {
						saveSelectedProjectAndDownloadSchema(position);
					}

				} else {
					// Same access check as the enterprise branch, with an added block on
					// MDM-required projects.
					if (!TextUtils.isEmpty(grantMobileAppAccess)
							&& grantMobileAppAccess.equalsIgnoreCase("false")) {
						getActionBar().setSelectedNavigationItem(
								soldenorApp.sharedPreferences.getInt(
										getString(R.string.pref_project_selected_position),
										0));
						Utils.showErrorDialog(
								BaseActivity.this,
								getString(R.string.alert_project_selection_mobile_access_line_1),
								getString(R.string.alert_project_selection_mobile_access_line_2),
								null);

					} else if (!TextUtils.isEmpty(mdmRequired)
							&& mdmRequired.equalsIgnoreCase("true")) {
						// Mdm require is true
						getActionBar().setSelectedNavigationItem(
								soldenorApp.sharedPreferences.getInt(
										getString(R.string.pref_project_selected_position),
										0));
						Utils.showErrorDialog(
								BaseActivity.this,
								getString(R.string.alert_project_selection_mdm_require_line_1),
								getString(R.string.alert_project_selection_mdm_require_line_2),
								null);
					} else {
						saveSelectedProjectAndDownloadSchema(position);
					}
				}

			}
			// Set after the check, so only the first callback is exempt from validation.
			isFirstTime = true;

			return true;
		}
	}

	/** save positon of selected projects ***/
	private void saveSelectedProjectAndDownloadSchema(int position) {

		// Offline, the selection is reverted and nothing is saved; the alert shows only if the
		// pick differs from the stored position.
		if (WebService.isNetworkAvailable(this)) {
			String projectId = projectDetailList.get(position).getId();
			// A null or empty id saves nothing and leaves the stored position unchanged.
			if (projectId != null && !projectId.equals("")) {
				// ***Save project id of selected project in shared
				// preference for accessing whole project module ***//
				SharedPreferences.Editor editor = soldenorApp.sharedPreferences
						.edit();
				editor.putString(getString(R.string.pref_project_id), projectId);
				editor.apply();

				// Read before the position is overwritten below, so it still holds the previous
				// project's position for the comparison.
				int tempPosition = soldenorApp.sharedPreferences.getInt(
						getString(R.string.pref_project_selected_position), 0);

				// ***If user selected another project other than previous
				// project then save that project shared preference and download
				// schema of selected project***//
				if (tempPosition != position) {

					// The progress dialog is handed to the three schema tasks; each task also
					// receives the other two before it starts.
					ProgressDialog progresDialog = ProgressDialog.show(this,
							"", getString(R.string.pdialog_schema));

					boolean isProjectWarning = false;
					String disconnectStatus = projectDetailList.get(position)
							.getDisconnectionStatus();
					// Exact, case-sensitive comparison, unlike the case-insensitive disconnected
					// check in the listener.
					if (!TextUtils.isEmpty(disconnectStatus)
							&& disconnectStatus
									.equals(getString(R.string.project_warning_activated)))
						isProjectWarning = true;

					AsyncDocSchema docSchemaTask = new AsyncDocSchema(this,
							isProjectWarning);
					AsyncMailCreationSchema mailCreationTask = new AsyncMailCreationSchema(
							this, isProjectWarning);
					AsyncMailSearchSchema mailSearchTask = new AsyncMailSearchSchema(
							this, isProjectWarning);

					// Execute all async request for getting doc, mail, user
					// directory and schema for mail creation & search
					mailCreationTask.getObject(progresDialog, docSchemaTask,
							mailSearchTask);
					// THREAD_POOL_EXECUTOR runs the four tasks in parallel instead of on the
					// serial default executor.
					mailCreationTask
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					mailSearchTask.getObject(progresDialog, docSchemaTask,
							mailCreationTask);
					mailSearchTask
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					docSchemaTask.getObject(progresDialog, mailCreationTask,
							mailSearchTask);
					docSchemaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					AsyncTaskUserDirectory asyncDir = new AsyncTaskUserDirectory(
							this);
					asyncDir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				}

				// The new position is stored whether or not downloads were started.
				editor.putInt(getString(R.string.pref_project_selected_position),
						position);
				editor.apply();
			}
		} else {

			getActionBar().setSelectedNavigationItem(
					soldenorApp.sharedPreferences.getInt(
							getString(R.string.pref_project_selected_position),
							0));
			int tempPosition = soldenorApp.sharedPreferences.getInt(
					getString(R.string.pref_project_selected_position), 0);

			if (tempPosition != position) {
				// Skipped while already showing or when the activity is finishing, because showing
				// a dialog on a finishing activity fails.
				if (!alertDialog.isShowing()&&!isFinishing())
					alertDialog.show();
			}
		}
	}

	private void displayDialog() {
		// Alert Dialog box for no network connectivity
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(R.string.app_name));
		alertDialog.setCancelable(false);

		alertDialog.setMessage(getString(R.string.alert_no_internet_connection));

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
				getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						HeapInternal.capture_android_content_DialogInterface_OnClickListener_onClick(dialog, which);
						dialog.dismiss();
					}
				});

	}


}
