/*
 * Signs a user in and decides where a launch goes. onCreate either finishes, jumps straight to
 * Tasks on automatic login, or shows a login form; on a launcher or share start it also opens the
 * splash on top of itself. A click reads the user, location and SSO URL from whichever form
 * fragment is shown, stores the location and starts AsyncIdpName. Its answer opens the SSO URL in
 * the browser, swaps to the password form, or stores the encrypted credentials and runs
 * AsyncLogin. The browser comes back through onResume with a code, which also runs AsyncLogin. A
 * good login reaches selectProject, which may run AsyncSchema before openTasksScreen.
 */
package com.soldenor.aconexmobileandroid.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.adpter.SingleChoiceListAdapter;
import com.soldenor.aconexmobileandroid.asynctask.AsyncDocSchema;
import com.soldenor.aconexmobileandroid.asynctask.AsyncMailCreationSchema;
import com.soldenor.aconexmobileandroid.asynctask.AsyncMailSearchSchema;
import com.soldenor.aconexmobileandroid.asynctask.AsyncTaskUserDirectory;
import com.soldenor.aconexmobileandroid.dialog.LogoutDialog;
import com.soldenor.aconexmobileandroid.fragment.LoginFragment;
import com.soldenor.aconexmobileandroid.fragment.LoginFragmentCompany;
import com.soldenor.aconexmobileandroid.model.ProjectDetailModel;
import com.soldenor.aconexmobileandroid.utils.AppPermissions;
import com.soldenor.aconexmobileandroid.utils.Const;
import com.soldenor.aconexmobileandroid.utils.FileUtil;
import com.soldenor.aconexmobileandroid.utils.SimpleCrypto;
import com.soldenor.aconexmobileandroid.utils.SimpleCryptoAndroidPie;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.soldenor.aconexmobileandroid.webservice.WSGetAccessToken;
import com.soldenor.aconexmobileandroid.webservice.WSGetIdpName;
import com.soldenor.aconexmobileandroid.webservice.WSProjectList;
import com.soldenor.aconexmobileandroid.webservice.WSUserLogin;
import com.soldenor.aconexmobileandroid.webservice.WebService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The launcher. On a fresh start it puts the splash on top of itself. It hosts the user name /
 * password form (LoginFragment) and the work e-mail form (LoginFragmentCompany) and signs in: the
 * identity provider name decides between the password and the browser (SSO) path, then the user
 * details, the project list, the project choice, the schemas, and the Tasks screen.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	/**
	 * Application object that supplies the preferences and the database. handleSharedFile stores
	 * the shared file path on it, so it is assigned before that call in onCreate.
	 */
	private SoldenorApp soldenorApp;
	private SharedPreferences sharedPreferences;
	private TextView tvSwitch;
	/**
	 * One reference is shared by the three tasks: each overwrites it in onPreExecute, and
	 * dismissProgress closes only the dialog it currently points at.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Request code of the splash; onActivityResult reacts only to this code.
	 */
	private static final int REQUEST_SPLASH = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Back on the update prompt that cannot be closed: the app closes.
		if (getIntent().getBooleanExtra(Const.SHOULD_FINISH, false)) {
			finish();
			return;
		}
		// Assigned here, before handleSharedFile and the preference reads below, which both go
		// through it.
		soldenorApp = (SoldenorApp) getApplicationContext();
		sharedPreferences = soldenorApp.sharedPreferences;
		setContentView(R.layout.login_container_activity);
		findViewById(R.id.login_container_activity_btn_login).setOnClickListener(this);
		tvSwitch = (TextView) findViewById(R.id.login_container_activity_tv_switch);
		tvSwitch.setOnClickListener(this);

		// Runs before the login checks, so a shared file is kept even when automatic login leaves
		// this screen at once.
		handleSharedFile(getIntent());
		boolean isLogOut = getIntent().hasExtra(getString(R.string.intent_log_out));
		// Clearing the flag makes the automatic-login test fail on this start and on later ones
		// until openTasksScreen sets it again.
		if (isLogOut) {
			sharedPreferences.edit().putBoolean(getString(R.string.pref_is_login), false).apply();
		}

		// All four must hold. An intent that carries data (the SSO callback) falls through to the
		// form, so onResume can still exchange its code. The warning flag is true only when the
		// stored project's status in the database equals project_warning_activated.
		if (!isLogOut && getIntent().getData() == null
				&& sharedPreferences.getBoolean(getString(R.string.pref_is_login), false)
				&& sharedPreferences.getBoolean(getString(R.string.pref_automatic_login), false)) {
			// Automatic login: the session is still valid, so the form is not built (it would clear
			// the access token).
			openTasksScreen(getString(R.string.project_warning_activated).equals(soldenorApp.getDatabase()
					.getProjectStatus(sharedPreferences.getString(getString(R.string.pref_project_id), ""))));
		} else if (savedInstanceState == null) {
			// First creation shows the user name / password form.
			showFragment(new LoginFragment());
		} else {
			// On recreation the fragment manager has restored the form fragment, so only the
			// switch label has to match it again.
			setSwitchText(getFragmentManager().findFragmentById(R.id.login_container_activity_fl_fragment));
		}

		String action = getIntent().getAction();
		// Only a fresh launcher or share start gets the splash. Recreations and intents with any
		// other action skip it.
		if (savedInstanceState == null && (Intent.ACTION_MAIN.equals(action) || Intent.ACTION_SEND.equals(action))) {
			// The splash checks permissions and versions, then finishes and uncovers this screen.
			startActivityForResult(new Intent(this, SplashActivity.class), REQUEST_SPLASH);
		}
		// Rate-the-app prompt on every third logout until the user chooses "don't ask again".
		if (isLogOut && sharedPreferences.getBoolean(getString(R.string.pref_log_out_dont_ask_again), true)
				&& sharedPreferences.getInt(getString(R.string.pref_logout_number), 0) % 3 == 0) {
			// pref_logout_number is only read here, never changed. For example, a stored 0, 3 or 6
			// shows the dialog, while 4 or 5 does not.
			new LogoutDialog(this).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The splash closes without the storage permission when the user refused it: the app closes.
		if (requestCode == REQUEST_SPLASH && new AppPermissions(this).checkSdCardPermissions()) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes onResume read the callback URI of this new intent instead of the one
		// that started the activity.
		setIntent(intent);
		handleSharedFile(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The identity provider redirects to soldenor://callback?code=...
		Uri uri = getIntent().getData();
		// Only the soldenor scheme is handled; any other data URI is ignored.
		if (uri != null && "soldenor".equals(uri.getScheme())) {
			// Clearing the data stops a later onResume, for example after a dialog or on coming
			// back to this screen, from sending the same code again.
			getIntent().setData(null);
			// If the URI has no code parameter, getQueryParameter returns null and AsyncLogin
			// skips the token exchange, going straight to the user details.
			new AsyncLogin(uri.getQueryParameter("code")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	protected void onDestroy() {
		// Closes any dialog a running task left open before the window goes away.
		dismissProgress();
		super.onDestroy();
	}

	private void showFragment(Fragment fragment) {
		// executePendingTransactions makes the new fragment available from findFragmentById at
		// once. AsyncIdpName relies on this when it fills the user name right after showFragment.
		getFragmentManager().beginTransaction().replace(R.id.login_container_activity_fl_fragment, fragment).commit();
		getFragmentManager().executePendingTransactions();
		setSwitchText(fragment);
	}

	private void setSwitchText(Fragment fragment) {
		// The label always offers the form that is not shown.
		tvSwitch.setText(fragment instanceof LoginFragmentCompany ? R.string.login_switch_user : R.string.login_switch_company);
	}

	/**
	 * Whatever was typed in the password form, including the chosen location, moves to the company
	 * form through its arguments.
	 */
	private void showCompanyFragment(int position, String location, String email) {
		LoginFragmentCompany fragment = new LoginFragmentCompany();
		Bundle bundle = new Bundle();
		bundle.putInt(getString(R.string.intent_current_position), position);
		bundle.putString(getString(R.string.intent_select_location), location);
		bundle.putString(getString(R.string.intent_user_email), email);
		fragment.setArguments(bundle);
		showFragment(fragment);
	}

	@Override
	public void onClick(View v) {
		// Both the login button and the switch label arrive here. The values are read first so the
		// switch can carry them over. Any fragment that is not a LoginFragment is cast to
		// LoginFragmentCompany.
		Fragment fragment = getFragmentManager().findFragmentById(R.id.login_container_activity_fl_fragment);
		String user, location, sso;
		int position;
		boolean isAutomaticLogin;
		if (fragment instanceof LoginFragment) {
			LoginFragment loginFragment = (LoginFragment) fragment;
			user = loginFragment.etUserName.getText().toString().trim();
			location = loginFragment.selectLocation;
			sso = loginFragment.selectSSO;
			position = loginFragment.locationPosition;
			isAutomaticLogin = loginFragment.swtAutomaticLogin.isChecked();
		} else {
			LoginFragmentCompany companyFragment = (LoginFragmentCompany) fragment;
			user = companyFragment.etWorkEmail.getText().toString().trim();
			location = companyFragment.selectLocation;
			sso = companyFragment.selectSSO;
			position = companyFragment.locationPosition;
			isAutomaticLogin = companyFragment.swtAutomaticLogin.isChecked();
		}
		// Switching back from the company form gives an empty LoginFragment; nothing is carried
		// over in that direction.
		if (v == tvSwitch) {
			if (fragment instanceof LoginFragment) {
				showCompanyFragment(position, location, user);
			} else {
				showFragment(new LoginFragment());
			}
			return;
		}
		Utils.hideSoftKeyBoard(this, v);
		// An empty location also covers a custom host that was left blank in
		// showDialogForCustomLocation.
		if (TextUtils.isEmpty(user) || TextUtils.isEmpty(location)) {
			Utils.displayDialog(getString(R.string.app_name), getString(R.string.login_alert_enter_details), this);
		} else if (!WebService.isNetworkAvailable(this)) {
			Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_no_internet_connection), this);
		} else {
			// The web service classes read the location from the preferences.
			sharedPreferences.edit().putString(getString(R.string.pref_select_location), location)
					.putInt(getString(R.string.pref_select_location_position), position)
					.putBoolean(getString(R.string.pref_automatic_login), isAutomaticLogin).apply();
			new AsyncIdpName(user, location, sso, fragment instanceof LoginFragmentCompany || user.contains("@"))
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Location picker; the last entry ("other") asks for a host.
	 */
	public void showSingleChoiceDialog() {
		// The three arrays are read by the same index: a name, its host and its SSO URL.
		final String[] countryNames = getResources().getStringArray(R.array.country_name);
		final String[] hostNames = getResources().getStringArray(R.array.country_host_name_url);
		final String[] ssoUrls = getResources().getStringArray(R.array.country_sso_url);
		SingleChoiceListAdapter adapter = new SingleChoiceListAdapter(this, new ArrayList<>(Arrays.asList(countryNames)));
		int current = sharedPreferences.getInt(getString(R.string.pref_select_location_position), 0);
		// Math.min clamps a stored position beyond the list. For example, a stored 9 with six
		// names marks the last name.
		adapter.selectedItem(countryNames[Math.min(current, countryNames.length - 1)]);
		new AlertDialog.Builder(this).setTitle(R.string.login_spnr_prompt)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The last entry asks for a host instead of taking one from the arrays.
						if (which == countryNames.length - 1) {
							showDialogForCustomLocation(which);
						} else {
							setLocation(which, hostNames[which], ssoUrls[which]);
						}
					}
				}).show();
	}

	private void showDialogForCustomLocation(final int position) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.login_location_other));
		alert.setMessage(getString(R.string.login_enter_location));
		final EditText input = new EditText(this);
		// The field is prefilled with the stored host, which may be a host from the list and not
		// an earlier custom one.
		input.setText(sharedPreferences.getString(getString(R.string.pref_select_location), ""));
		alert.setView(input);
		alert.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String host = input.getText().toString().trim();
				// The SSO URL is built from the typed host with the login_dynamic_sso format. A
				// blank host is stored as it is, and onClick then refuses it as missing details.
				setLocation(position, host, getString(R.string.login_dynamic_sso, host));
			}
		});
		alert.setNegativeButton(R.string.dialog_cancel, null);
		alert.show();
	}

	private void setLocation(int position, String host, String sso) {
		// Stored at once, and also copied into the shown form, whose fields are what onClick
		// reads.
		sharedPreferences.edit().putString(getString(R.string.pref_select_location), host)
				.putInt(getString(R.string.pref_select_location_position), position).apply();
		// The label comes from country_name at the position, so a custom host shows the "other"
		// entry's name, not the host.
		String name = getResources().getStringArray(R.array.country_name)[position];
		Fragment fragment = getFragmentManager().findFragmentById(R.id.login_container_activity_fl_fragment);
		if (fragment instanceof LoginFragment) {
			LoginFragment loginFragment = (LoginFragment) fragment;
			loginFragment.tvLocation.setText(name);
			loginFragment.selectLocation = host;
			loginFragment.selectSSO = sso;
			loginFragment.locationPosition = position;
		} else if (fragment instanceof LoginFragmentCompany) {
			LoginFragmentCompany companyFragment = (LoginFragmentCompany) fragment;
			companyFragment.tvLocation.setText(name);
			companyFragment.selectLocation = host;
			companyFragment.selectSSO = sso;
			companyFragment.locationPosition = position;
		}
	}

	/**
	 * A file shared into the app is kept for TasksActivity, which offers what to do with it. A
	 * content URI is copied into the app folder under its display name.
	 */
	private void handleSharedFile(Intent intent) {
		// Only share intents carry a file. Any other launch leaves the stored shared path
		// untouched.
		if (!Intent.ACTION_SEND.equals(intent.getAction())) {
			return;
		}
		Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (uri == null) {
			return;
		}
		// A file URI already points at a readable path, so nothing is copied.
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			soldenorApp.setSharedFilePath(uri.getPath());
			return;
		}
		// If the provider gives no display name, the last path segment is used as the name.
		String name = uri.getLastPathSegment();
		Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst() && cursor.getString(0) != null) {
				name = cursor.getString(0);
			}
			cursor.close();
		}
		// getName drops any directory part of the name, so the copy always lands directly in the
		// app folder.
		name = new File(name).getName();
		// A file with the same name in the app folder is overwritten, because FileOutputStream
		// truncates it.
		File file = new File(FileUtil.getExternalStorageDirectoryPath() + File.separator + getString(R.string.app_name), name);
		try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int length;
			// Copies in 8 KB chunks until read reports the end.
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			// The path is stored only after the whole copy succeeded. On an exception the
			// previously stored path stays as it was.
			soldenorApp.setSharedFilePath(file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showProgress(String message) {
		// A dialog is not shown on a finishing activity.
		if (!isFinishing()) {
			progressDialog = ProgressDialog.show(this, "", message);
		}
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Picks the last used project if it still passes the gates of the project spinner, else the
	 * first one that does, then fetches the schemas when needed and opens Tasks.
	 */
	private void selectProject(String result) {
		// A whole-account disconnection reported by the project list stops here, without looking
		// at the projects.
		if (result.equals(getString(R.string.project_disconnected))) {
			Utils.showErrorDialog(this, getString(R.string.alert_login_project_disconnected_line_1),
					getString(R.string.alert_login_contact_org_or_helpdesk), null);
			return;
		}
		ArrayList<ProjectDetailModel> projects = soldenorApp.getDatabase().getProjectList();
		// A null list means no projects were stored.
		if (projects == null) {
			Utils.displayDialog(getString(R.string.app_name), getString(R.string.login_alert_no_project), this);
			return;
		}
		String lastProjectId = sharedPreferences.getString(getString(R.string.pref_project_id), "");
		int position = -1;
		// The first project that passes the gates is taken, then replaced by a passing project
		// whose id matches the last used one. For example, with A blocked, B and C open and C last
		// used, position goes 1 and then 2. If C were blocked, B would be kept.
		for (int i = 0; i < projects.size(); i++) {
			if (getProjectError(projects.get(i)) == null
					&& (position == -1 || projects.get(i).getId().equalsIgnoreCase(lastProjectId))) {
				position = i;
			}
		}
		// No project passed, so getProjectError of the first project is not null and its two lines
		// are shown.
		if (position == -1) {
			String[] error = getProjectError(projects.get(0));
			Utils.showErrorDialog(this, error[0], error[1], null);
			return;
		}
		ProjectDetailModel project = projects.get(position);
		// A warning comes either from the login result or from the chosen project's own status.
		boolean isProjectWarning = result.equals(getString(R.string.project_warning_activated))
				|| getString(R.string.project_warning_activated).equals(project.getDisconnectionStatus());
		sharedPreferences.edit().putString(getString(R.string.pref_project_id), project.getId())
				.putInt(getString(R.string.pref_project_selected_position), position).apply();
		// Schemas are downloaded when the project changed, when the app flags a sync, or when sync
		// on login is on, which is the default. Otherwise Tasks opens straight away.
		if (!project.getId().equals(lastProjectId) || soldenorApp.isSchemaSyncRequired()
				|| sharedPreferences.getBoolean(getString(R.string.pref_sync_on_login), true)) {
			new AsyncSchema(isProjectWarning).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			openTasksScreen(isProjectWarning);
		}
	}

	/**
	 * The gates BaseActivity applies when a project is picked: disconnected, no mobile access, and
	 * (outside the enterprise build) MDM required. Returns the two error lines, or null.
	 */
	private String[] getProjectError(ProjectDetailModel project) {
		// The gates are tested in order and the first match wins, so a disconnected project never
		// reports the mobile-access or MDM lines.
		if (getString(R.string.project_disconnected).equalsIgnoreCase(project.getDisconnectionStatus())) {
			return new String[]{getString(R.string.alert_login_project_disconnected_line_1),
					getString(R.string.alert_login_contact_org_or_helpdesk)};
		} else if ("false".equalsIgnoreCase(project.getGrantMobileAppAccess())) {
			return new String[]{getString(R.string.alert_project_selection_mobile_access_line_1),
					getString(R.string.alert_project_selection_mobile_access_line_2)};
		} else if (!soldenorApp.isEnterpriseVersion() && "true".equalsIgnoreCase(project.getMdmRequired())) {
			return new String[]{getString(R.string.alert_project_selection_mdm_require_line_1),
					getString(R.string.alert_project_selection_mdm_require_line_2)};
		}
		return null;
	}

	private void openTasksScreen(boolean isProjectWarning) {
		// With pref_automatic_login also on, this flag makes the next launch skip the form.
		sharedPreferences.edit().putBoolean(getString(R.string.pref_is_login), true).apply();
		Intent intent = new Intent(this, TasksActivity.class);
		intent.putExtra(getString(R.string.intent_is_warning_activated), isProjectWarning);
		startActivity(intent);
		// Finishing keeps Back on Tasks from returning to the login screen.
		finish();
	}

	/**
	 * Asks which login the user needs: a password login goes on here, SSO and two-step
	 * verification sign in on the identity provider's page in the browser.
	 */
	private class AsyncIdpName extends AsyncTask<Void, Void, String> {
		private String user, location, sso;
		private boolean isCorporate;

		AsyncIdpName(String user, String location, String sso, boolean isCorporate) {
			this.user = user;
			this.location = location;
			this.sso = sso;
			this.isCorporate = isCorporate;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(getString(R.string.progress_dialog_wait));
		}

		@Override
		protected String doInBackground(Void... params) {
			// The service receives the location and the typed user. The corporate flag tells it
			// which form the user came from.
			return new WSGetIdpName(LoginActivity.this, location, isCorporate, user).executeService();
		}

		@Override
		protected void onPostExecute(String idp) {
			super.onPostExecute(idp);
			dismissProgress();
			// A result that arrives after the screen closed is dropped.
			if (isFinishing()) {
				return;
			}
			// The comparison ignores case. Any other answer maps to an empty type and ends in the
			// failure dialog.
			String userType = idp.equalsIgnoreCase("SSO") ? Const.USER_TYPE_SSO : idp.equalsIgnoreCase("2SV")
					? Const.USER_TYPE_2SV : idp.equalsIgnoreCase("BASIC") ? Const.USER_TYPE_BASIC : "";
			Fragment fragment = getFragmentManager().findFragmentById(R.id.login_container_activity_fl_fragment);
			if (userType.equals(Const.USER_TYPE_SSO) || userType.equals(Const.USER_TYPE_2SV)) {
				// The browser signs in and comes back with the soldenor callback that onResume
				// handles.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sso)));
			} else if (userType.equals(Const.USER_TYPE_BASIC) && fragment instanceof LoginFragmentCompany) {
				// This user signs in with a password.
				showFragment(new LoginFragment());
				((LoginFragment) getFragmentManager().findFragmentById(R.id.login_container_activity_fl_fragment)).etUserName.setText(user);
			} else if (userType.equals(Const.USER_TYPE_BASIC)) {
				// The company form was handled in the branch above, so the shown fragment here is
				// the password form.
				String password = ((LoginFragment) fragment).etPassword.getText().toString();
				if (TextUtils.isEmpty(password)) {
					Utils.displayDialog(getString(R.string.app_name), getString(R.string.login_alert_enter_details), LoginActivity.this);
					return;
				}
				try {
					// Blanks the access token and stores "user:password" encrypted. If encryption
					// throws, the chain never reaches apply, so neither value is written, and
					// AsyncLogin still runs.
					sharedPreferences.edit().putString(getString(R.string.pref_access_token), "")
							.putString(getString(R.string.pref_login_usename_password),
									SimpleCrypto.encrypt(SimpleCryptoAndroidPie.ENCRYPTION_KEY, user + ":" + password)).apply();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A null code makes AsyncLogin skip the token exchange.
				new AsyncLogin(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_login_fail_try_again), LoginActivity.this);
			}
		}
	}

	/**
	 * With an SSO code, exchanges it for the access token first. Then loads the user details and
	 * the project list.
	 */
	private class AsyncLogin extends AsyncTask<Void, Void, String> {
		private String code;

		AsyncLogin(String code) {
			this.code = code;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(getString(R.string.progress_dialog_wait));
		}

		@Override
		protected String doInBackground(Void... params) {
			// Only the browser path has a code. The exchange uses the stored host, which onClick
			// saved before the login began.
			if (code != null) {
				String token = new WSGetAccessToken(LoginActivity.this, code,
						sharedPreferences.getString(getString(R.string.pref_select_location), null)).executeService();
				// An empty token stops the login with the generic failure text, which
				// onPostExecute shows.
				if (TextUtils.isEmpty(token)) {
					return getString(R.string.alert_login_fail_try_again);
				}
				sharedPreferences.edit().putString(getString(R.string.pref_access_token), token).apply();
			}
			String result = new WSUserLogin(LoginActivity.this).executeService();
			// Any text other than success from the user details call is returned unchanged and
			// shown as the error.
			if (!result.equals(getString(R.string.success))) {
				return result;
			}
			return new WSProjectList(LoginActivity.this).executeService();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgress();
			if (isFinishing()) {
				return;
			}
			// These three results all go on to selectProject; any other text is shown as an error.
			if (result.equals(getString(R.string.success)) || result.equals(getString(R.string.project_disconnected))
					|| result.equals(getString(R.string.project_warning_activated))) {
				selectProject(result);
			} else {
				Utils.displayDialog(getString(R.string.app_name), result, LoginActivity.this);
			}
		}
	}

	/**
	 * Downloads the schemas and the directory of the chosen project with the tasks a project
	 * switch uses, in parallel, and opens Tasks when all have finished.
	 */
	private class AsyncSchema extends AsyncTask<Void, Void, Void> {
		private boolean isProjectWarning;
		private ArrayList<AsyncTask<Void, Void, Void>> tasks = new ArrayList<>();

		AsyncSchema(boolean isProjectWarning) {
			this.isProjectWarning = isProjectWarning;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(getString(R.string.pdialog_schema));
			// The four tasks are built and started here, in onPreExecute, because onPreExecute
			// runs on the main thread.
			tasks.add(new AsyncMailCreationSchema(LoginActivity.this, isProjectWarning));
			tasks.add(new AsyncMailSearchSchema(LoginActivity.this, isProjectWarning));
			tasks.add(new AsyncDocSchema(LoginActivity.this, isProjectWarning));
			tasks.add(new AsyncTaskUserDirectory(LoginActivity.this));
			for (AsyncTask<Void, Void, Void> task : tasks) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (AsyncTask<Void, Void, Void> task : tasks) {
				try {
					// get blocks until each task ends. A task that fails only prints its
					// exception, so Tasks still opens after a failed download.
					task.get();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissProgress();
			// The sync flag is cleared and the sync time is stored as milliseconds in text, even
			// if a download failed.
			soldenorApp.setSchemaSyncRequired(false);
			sharedPreferences.edit().putString(getString(R.string.pref_last_sync_time),
					String.valueOf(System.currentTimeMillis())).apply();
			// A closed screen still records the sync but does not open Tasks.
			if (!isFinishing()) {
				openTasksScreen(isProjectWarning);
			}
		}
	}
}
