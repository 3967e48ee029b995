/*
 * Builds the password login screen. It inflates the layout, fills in the version label and the
 * enterprise label, clears the saved access token, and restores the chosen server location from
 * shared preferences. The location is an index into three parallel string arrays of names, host
 * URLs and SSO URLs. The last index stands for a custom host whose address comes from preferences.
 * Tapping the location label hands control to LoginActivity's choice dialog, and the help label
 * opens a web page.
 */
package com.soldenor.aconexmobileandroid.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.utils.SimpleCrypto;
import com.soldenor.aconexmobileandroid.utils.SimpleCryptoAndroidPie;
import com.soldenor.aconexmobileandroid.view.LoginActivity;

public class LoginFragment extends Fragment {
    public EditText etUserName, etPassword;
    public Switch swtAutomaticLogin;
    public TextView tvLocation, tvHelp, tvVersion;
    public String selectLocation, selectSSO;
    public String[] mCountryName;
    /**
     * Stays -1 until init picks a location; afterwards it indexes mCountryName, and the last index
     * means a custom host.
     */
    public int locationPosition = -1;
    public String[] mCountryHostNameUrl;
    public String[] mCountrySSOUrl;
    private SoldenorApp soldenorApp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View rootView = inflater.inflate(R.layout.login_activity, null);
        init(rootView);
        return rootView;
    }

    /**
     * initialization of views variables and set click listener of views.
     *
     * @param view
     */
    private void init(View view) {
        // The application object must be an SoldenorApp, or this cast throws ClassCastException.
        soldenorApp = (SoldenorApp) getActivity().getApplicationContext();
        tvLocation = (TextView) view
                .findViewById(R.id.login_activity_tv_select_location);
        tvHelp = (TextView) view
                .findViewById(R.id.login_activity_tv_need_help);
        tvVersion = (TextView) view
                .findViewById(R.id.login_activity_tv_version_no);
        etUserName = (EditText) view
                .findViewById(R.id.login_activity_et_user_name);
        etPassword = (EditText) view.findViewById(R.id.login_activity_et_pass);
        swtAutomaticLogin = (Switch) view
                .findViewById(R.id.login_activity_switch_automatic_login);
        // Visibility follows isEnterpriseVersion; GONE also removes the label's space from the
        // layout.
        if (soldenorApp.isEnterpriseVersion())
            view.findViewById(R.id.login_activity_tv_enterprise_version).setVisibility(View.VISIBLE);
        else
            view.findViewById(R.id.login_activity_tv_enterprise_version).setVisibility(View.GONE);
        // If the package lookup fails, the version label keeps its layout text and only a stack
        // trace is printed.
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

        // Every time the view is built, the stored access token is overwritten with an empty
        // string; apply() writes it in the background.
        SharedPreferences.Editor editor = soldenorApp.sharedPreferences.edit();
        editor.putString(
                getString(R.string.pref_access_token), "");
        editor.apply();
        swtAutomaticLogin.setChecked(true);

        // The saved position (default 0) picks a preset only when it is below the last index of
        // the host array. Example: with five entries, positions 0 to 3 read the host, SSO and name
        // at that index, while 4 falls to the custom branch.
        if (soldenorApp.sharedPreferences.getInt(
                getString(R.string.pref_select_location_position), 0) < mCountryHostNameUrl.length - 1) {
            locationPosition = soldenorApp.sharedPreferences.getInt(
                    getString(R.string.pref_select_location_position), 0);
            selectLocation = mCountryHostNameUrl[soldenorApp.sharedPreferences.getInt(
                    getString(R.string.pref_select_location_position), 0)];
            selectSSO = mCountrySSOUrl[soldenorApp.sharedPreferences.getInt(
                    getString(R.string.pref_select_location_position), 0)];

            tvLocation.setText(mCountryName[soldenorApp.sharedPreferences.getInt(
                    getString(R.string.pref_select_location_position), 0)]);
        } else {
            // For a custom host the address comes from pref_select_location, which is null if
            // never saved, and the SSO URL is login_dynamic_sso formatted with that address.
            locationPosition = mCountryName.length - 1;
            selectLocation = soldenorApp.sharedPreferences.getString(
                    getString(R.string.pref_select_location), null);
            selectSSO = getString(R.string.login_dynamic_sso,
                    selectLocation);
            tvLocation.setText(mCountryName[mCountryName.length - 1]);
        }
        String usenamePassword = soldenorApp.sharedPreferences.getString(getString(
                        R.string.pref_login_usename_password),
                "");

        // If decryption throws, the stored string is kept unchanged and only a stack trace is
        // printed.
        try {
            usenamePassword = SimpleCrypto.decrypt(SimpleCryptoAndroidPie.ENCRYPTION_KEY, usenamePassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty stored value splits into a single empty element, not an empty array.
        String[] credentials = usenamePassword.split(":");

        // The fragment must sit in a LoginActivity, since this click casts its activity to that
        // type.
        tvLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((LoginActivity) getActivity()).showSingleChoiceDialog();
            }
        });

        tvHelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.help_url_new)));
                startActivity(intent);
            }
        });
    }
}
