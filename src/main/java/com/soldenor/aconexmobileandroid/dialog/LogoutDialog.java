/*
 * Shows a title-less prompt with three buttons that asks the user to rate the app. Rating opens
 * the store listing through a view intent, but only when the network is reachable; otherwise an
 * alert appears and the prompt stays open. The other two buttons close the prompt, and one of them
 * first saves a preference flag.
 */
package com.soldenor.aconexmobileandroid.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.soldenor.aconexmobileandroid.webservice.WebService;
import com.heapanalytics.android.internal.HeapInternal;

public class LogoutDialog extends Dialog implements android.view.View.OnClickListener{

	private Context mContext;
	private SoldenorApp soldenorApp;
	private Button btnRateIt;
	private Button btnDontAskAgain;
	private Button btnRemindLater;

	public LogoutDialog(Context mContext) {
		super(mContext);
		this.mContext = mContext;
		// The application class must be SoldenorApp, otherwise this cast throws ClassCastException.
		soldenorApp = (SoldenorApp) mContext.getApplicationContext();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must run before setContentView, because a window feature cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.logout_dialog);

		btnRateIt = (Button) findViewById(R.id.logout_dialog_btn_rate_it);
		btnDontAskAgain = (Button) findViewById(R.id.logout_dialog_btn_dont_ask_again);
		btnRemindLater = (Button) findViewById(R.id.logout_dialog_btn_remind_later);

		btnRateIt.setOnClickListener(this);
		btnDontAskAgain.setOnClickListener(this);
		btnRemindLater.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		HeapInternal.capture_android_view_View_OnClickListener_onClick(v);

		// Buttons are matched by identity against the views looked up in onCreate, so clicks only
		// resolve after onCreate has run.
		if (v == btnRateIt)
		{
			if (WebService.isNetworkAvailable(mContext))
			{
				dismiss();
				Intent rateIt = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id=com.soldenor.aconexmobileandroid"));
				mContext.startActivity(rateIt);
			}
			else
			{
				// The prompt is not dismissed when offline, so the user can tap again after
				// reconnecting.
				Utils.displayDialog(mContext.getString(R.string.app_name), mContext.getString(R.string.alert_no_internet_connection),
						mContext);
			}
		}
		else if (v == btnDontAskAgain)
		{
			dismiss();
			SharedPreferences.Editor editor = soldenorApp.sharedPreferences.edit();
			// Stores false under the don't-ask-again key. apply updates the in-memory preferences
			// at once and writes to disk in the background.
			editor.putBoolean(mContext.getString(R.string.pref_log_out_dont_ask_again), false);
			editor.apply();
		}
		else if (v == btnRemindLater)
		{
			dismiss();
		}
	}

}
