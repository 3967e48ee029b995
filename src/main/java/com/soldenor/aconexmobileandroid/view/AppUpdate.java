/*
 * Shows the app-update screen, with a download link and an optional close icon. The boolean
 * preference "DisableAlertClose" (true when absent) decides whether the icon shows and what back
 * does: stay blocked and restart at login, or dismiss. Opening the screen stores "DialogShowing"
 * under "DialogIntialized". Dismissing it through the icon or back stores "DialogDismissed" and
 * may route to login. The preference file is the one named by the app_name string, held in the
 * sharedPreferences field inherited from BaseActivity.
 */
package com.soldenor.aconexmobileandroid.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.R;
import com.heapanalytics.android.internal.HeapInternal;

public class AppUpdate extends BaseActivity implements View.OnClickListener {

	private TextView appDownloadText;
	private ImageView closeAlert;
	private ProgressDialog mProgressDialog;
	private View viewDivider;
	
	private View view;

	/**
	 * Inflates the update layout with no parent and keeps it in view; the activity's visible
	 * screen comes from setContentView in onCreate.
	 */
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {

			view = inflater.inflate(R.layout.activity_app_update,
					null);

		return view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_update);
		// Each view is looked up and wired only if the layout contains it, so a layout without the
		// link or icon still loads.
		if (findViewById(R.id.txt_download) != null) {
			appDownloadText = (TextView) findViewById(R.id.txt_download);
			appDownloadText.setOnClickListener(this);
		}

		if (findViewById(R.id.cross_icon) != null) {
			closeAlert = (ImageView) findViewById(R.id.cross_icon);
			closeAlert.setOnClickListener(this);
		}


		sharedPreferences = getApplicationContext()
				.getSharedPreferences(
						getString(R.string.app_name), Context.MODE_PRIVATE);
		// The default of true means a missing key hides the close icon; INVISIBLE keeps the icon's
		// layout space, so the layout does not shift.
		final boolean isAlertClose = sharedPreferences.getBoolean("DisableAlertClose", true);
		if(isAlertClose) {
			closeAlert.setVisibility(View.INVISIBLE);
		}else{
			closeAlert.setVisibility(View.VISIBLE);
		}

		// Written after the views are set up, so other screens reading "DialogIntialized" see the
		// update screen as showing.
		updateDialogStatusInSharedPreference(sharedPreferences);
	}

	private void updateDialogStatusInSharedPreference(SharedPreferences sharedPref) {
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("DialogIntialized", "DialogShowing");
		editor.apply();
	}

	@Override
	public void onBackPressed() {
		// The flag is read again on each back press, so a preference change made after onCreate is
		// respected.
		final boolean isAlertClose = sharedPreferences.getBoolean("DisableAlertClose", true);
		if(isAlertClose){
			// When closing is disabled, back does not dismiss this screen; it starts login with
			// the finish_activity extra instead.
			closeApp();
		}else{
			handleAlertClose();
			super.onBackPressed();
		}

	}

	/**
	 * CLEAR_TASK with NEW_TASK makes LoginActivity the root of a fresh task, which drops this
	 * screen from the back stack; the zero transition suppresses the animation.
	 */
	private void closeApp() {
		Intent loginIntent = new Intent(AppUpdate.this, LoginActivity.class);
		loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		loginIntent.putExtra("finish_activity", true);
		startActivity(loginIntent);
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View view) {
		HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
		// The close icon takes the same path as back when closing is allowed: record dismissal,
		// maybe go to login, then finish.
		if (view == closeAlert) {
			handleAlertClose();
			super.onBackPressed();
		}
		if (view == appDownloadText) {
			// Opens the store listing link through whatever app handles ACTION_VIEW for it; this
			// screen stays open.
			startActivity(
					new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=com.oracle.soldenor&hl=en_IN"))
			);
		}
	}


	private void handleAlertClose() {
		// Reopens the same preference file as onCreate, so this works even if the field was
		// reassigned elsewhere.
		sharedPreferences = getApplicationContext()
				.getSharedPreferences(
						getString(R.string.app_name), Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("DialogIntialized", "DialogDismissed");
		editor.apply();

		final boolean isLogin = sharedPreferences.getBoolean("is_login", false);
		final boolean isResumedToTask = sharedPreferences.getBoolean("app_resumed_to_task", false);

		// Example: is_login false goes to login whatever the resume flag is; is_login true with
		// app_resumed_to_task false only finishes, returning to the previous screen.
		if (!isLogin || isResumedToTask) {
			navigateToLogin();
		}

		finish();
	}

	/**
	 * Same task-clearing start as closeApp but without the finish_activity extra.
	 */
	private void navigateToLogin() {
		Intent loginIntent = new Intent(AppUpdate.this, LoginActivity.class);
		loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(loginIntent);
		overridePendingTransition(0, 0);
	}

}
