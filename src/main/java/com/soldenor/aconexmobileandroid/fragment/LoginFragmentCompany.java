/*
 * Builds the work-email login screen and sets its location, email and automatic-login switch from
 * the fragment arguments and shared preferences. Like LoginFragment, it clears the saved access
 * token. It also indexes three parallel arrays of names, host URLs and SSO URLs, with the last
 * index standing for a custom host. Location taps go to LoginActivity's choice dialog, and help
 * taps open the SSO help page.
 */
package com.soldenor.aconexmobileandroid.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.view.LoginActivity;

public class LoginFragmentCompany extends Fragment {
	private SoldenorApp soldenorApp;
	public EditText etWorkEmail;
	public Switch swtAutomaticLogin;
	public TextView tvLocation, tvHelp, tvVersion;
	public String selectLocation, selectSSO;
	public String[] mCountryName;
	public int locationPosition = -1;
	public String[] mCountryHostNameUrl;
	public String[] mCountrySSOUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Defines the xml file for the fragment
		View rootView = inflater.inflate(R.layout.login_activity_company, null);
		// soldenorApp must be set before init, which reads isEnterpriseVersion and the preferences
		// through it.
		soldenorApp = (SoldenorApp) getActivity().getApplicationContext();
		init(rootView);
		return rootView;
	}

	/**
	 * initialization of views variables and set click listener of views.
	 * 
	 * @param view
	 */
	private void init(View view) {
		tvLocation = (TextView) view
				.findViewById(R.id.login_activity_company_tv_select_location);
		tvHelp = (TextView) view
				.findViewById(R.id.login_activity_company_tv_need_help);
		tvVersion = (TextView) view
				.findViewById(R.id.login_activity_company_tv_version_no);
		etWorkEmail = (EditText) view
				.findViewById(R.id.login_activity_company_et_user_name);
		swtAutomaticLogin = (Switch) view
				.findViewById(R.id.login_activity_company_switch_automatic_login);
		if (soldenorApp.isEnterpriseVersion())
			view.findViewById(R.id.login_activity_company_tv_enterprise_version).setVisibility(View.VISIBLE);
		else
			view.findViewById(R.id.login_activity_company_tv_enterprise_version).setVisibility(View.GONE);
		try {
			tvVersion.setText(getString(
					R.string.login_version,
					getActivity().getPackageManager()
							.getPackageInfo(getActivity().getPackageName(), 0).versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mCountryName = getResources().getStringArray(R.array.country_name);
		mCountryHostNameUrl = getResources().getStringArray(
				R.array.country_host_name_url);
		mCountrySSOUrl = getResources().getStringArray(R.array.country_sso_url);

		SharedPreferences.Editor editor = soldenorApp.sharedPreferences.edit();
		editor.putString(
				getString(R.string.pref_access_token), "");
		editor.apply();
		// Without arguments the location stays unset (locationPosition -1), and only the
		// preference can turn automatic login on.
		if (getArguments() != null) {
			// A missing position argument defaults to the last index, and -1 means no preset was
			// passed. Example: with five entries, 2 selects preset 2, while 4 or a missing key
			// selects the custom host saved in preferences.
			if (getArguments().getInt(
					getString(R.string.intent_current_position),
					mCountryName.length - 1) != -1) {
				if (getArguments().getInt(
						getString(R.string.intent_current_position),
						mCountryName.length - 1) < mCountryHostNameUrl.length - 1) {
					locationPosition = getArguments().getInt(
							getString(R.string.intent_current_position),
							mCountryName.length - 1);
					selectLocation = mCountryHostNameUrl[locationPosition];
					selectSSO = mCountrySSOUrl[locationPosition];
					tvLocation.setText(mCountryName[locationPosition]);
				} else {
					locationPosition = mCountryName.length - 1;
					selectLocation = soldenorApp.sharedPreferences.getString(
							getString(R.string.pref_select_location), null);
					tvLocation.setText(mCountryName[mCountryName.length - 1]);
					selectSSO = getString(R.string.login_dynamic_sso,
							selectLocation);
				}
			} else if (!TextUtils.isEmpty(getArguments().getString(
					getString(R.string.intent_select_location)))) {
				locationPosition = mCountryName.length - 1;
				selectLocation = getArguments().getString(
						getString(R.string.intent_select_location));
				tvLocation.setText(mCountryName[mCountryName.length - 1]);
				selectSSO = mCountrySSOUrl[mCountrySSOUrl.length - 1];
			}
			// When arguments exist, the switch starts off and the email field is filled from them;
			// a null email leaves the field empty.
			swtAutomaticLogin.setChecked(false);
			etWorkEmail.setText(getArguments().getString(
					getString(R.string.intent_user_email)));
		}

		// The saved preference can only turn the switch on; a false value leaves it as set above.
		if (soldenorApp.sharedPreferences.getBoolean(
				getString(R.string.pref_automatic_login), false)) {
			swtAutomaticLogin.setChecked(true);
		}

		tvLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((LoginActivity) getActivity()).showSingleChoiceDialog();
			}
		});

		tvHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.help_url_sso)));
				startActivity(intent);
			}
		});
	}

}
