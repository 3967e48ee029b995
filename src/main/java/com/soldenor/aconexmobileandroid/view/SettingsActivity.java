/*
 * Settings screen that fills its labels from stored preferences and the database, then turns taps
 * into cache clearing, document viewing, location changes and list picks, writing each choice back
 * to the app's shared preferences. buttonClicked receives every tap and routes it by view id to an
 * action or to a dialog builder; the list dialogs then call the cache-trimming helpers, and the
 * sync dialog calls the alarm-scheduling helpers. A location change is confirmed first, then
 * blanks the stored credentials and restarts at the login screen. Every project-scoped database
 * call reads the current project id from preferences at the moment it runs.
 */
package com.soldenor.aconexmobileandroid.view;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.BuildConfig;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.adpter.SettingsProjectListAdapter;
import com.soldenor.aconexmobileandroid.database.Database;
import com.soldenor.aconexmobileandroid.database.DatabaseField;
import com.soldenor.aconexmobileandroid.services.SyncMailAndDocService;
import com.soldenor.aconexmobileandroid.services.SyncProjectService;
import com.soldenor.aconexmobileandroid.utils.FileUtil;
import com.soldenor.aconexmobileandroid.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SettingsActivity extends BaseActivity {
    /**
     * Application object cast in onCreate; it supplies both the shared preferences and the
     * database used throughout.
     */
    private SoldenorApp soldenorApp;
    private final String TAG = getClass().getSimpleName();
    private Database mDatabase;
    /**
     * Parallel to mCountryHostNameUrl: the same index gives a display name here and the host value
     * stored when that row is confirmed.
     */
    private String[] mCountryName;
    private String[] mCountryHostNameUrl;
    private String[] mMaxMailDocInCache;
    /**
     * Numeric values parallel to the mAttachmentPerMail labels; mMaxMailDocInCache plays the same
     * role for both the mail and the document cache labels.
     */
    private String[] mAttachmentValue;
    private String[] mMailCache;
    private String[] mDocCache;
    private String[] mAttachmentPerMail;
    private TextView tvLocation, tvMaxMailInCache, tvAttachPerMail, tvMaxDocInCache;
    private DatabaseField databaseField;
    private TextView tvSetStatus;
    /**
     * Row that currently shows the check mark in its sync group. Tapping a row compares against it
     * to skip rescheduling when the same row is picked again, and clears its mark before marking
     * the new one.
     */
    private TextView tvMailDocPreviousTextViewSelected = null;
    private TextView tvProjectSchemaTextViewSelected = null;
    /**
     * Reused by onCreate and by the status list's item click; each use closes it before moving on.
     */
    private Cursor mCursor;
    /**
     * Type codes passed to showCommonListDialog to pick which preference, label and cache trim a
     * list choice applies to.
     */
    private final int MAX_MAIL_IN_CACHE = 1, ATTACHMENT_PER_MAIL = 2, MAX_DOC_IN_CACHE = 3;
    /**
     * Intervals are in minutes; the scheduling helpers turn them into milliseconds, e.g. 15 gives
     * 15 * 60 * 1000 = 900,000 ms.
     */
    private final int UPDATE_EVERY_15_MIN = 15;
    private final int UPDATE_EVERY_30_MIN = 30;
    private final int UPDATE_EVERY_HOURLY = 60;
    private final int UPDATE_PROJECTS_ONCE_A_DAY = 1440;  //in min - 24 hr
    /**
     * 10080 * 60 * 1000 = 604,800,000 ms, which still fits in the int that the scheduling helpers
     * compute.
     */
    private final int UPDATE_PROJECTS_ONCE_A_WEEK = 10080; //in min - 168 hr

    /**
     * Both fields hold the same system service; they differ only in which PendingIntent is
     * scheduled or cancelled through them.
     */
    private AlarmManager alarmManagerForMailDocSync,alarmManagerForProjectSync;
    /**
     * Assigned only inside the setSyncSettingsFor... helpers, which the cancel calls in the sync
     * dialog rely on.
     */
    private PendingIntent pintentForMailDocSync, pintentForProjectSync;

    /**
     * Index of the row picked in the location list, -1 until a pick; the confirmation and
     * custom-location dialogs read it to index the parallel country arrays and to store it.
     */
    private int locationPosition=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        soldenorApp = (SoldenorApp) getApplicationContext();
        mDatabase = soldenorApp.getDatabase();
        databaseField = new DatabaseField();

        Resources resources = getResources();

        // Labels that onCreate fills from preferences and that the dialogs update after each pick.
        tvLocation = (TextView) findViewById(R.id.settings_activity_tv_show_location);
        tvMaxMailInCache = (TextView) findViewById(R.id.settings_activity_tv_no_of_mail_show);
        tvAttachPerMail = (TextView) findViewById(R.id.settings_activity_tv_no_of_attachment_show);
        tvMaxDocInCache = (TextView) findViewById(R.id.settings_activity_tv_no_of_document_show);
        tvSetStatus = (TextView) findViewById(R.id.settings_activity_tv_status);

        mCountryName = resources.getStringArray(R.array.country_name);
        mCountryHostNameUrl = resources.getStringArray(R.array.country_host_name_url);
        mMaxMailDocInCache = resources.getStringArray(R.array.maximum_mail_doc_store_in_cache);
        mAttachmentValue = resources.getStringArray(R.array.attachments_value_per_mail);
        mMailCache = resources.getStringArray(R.array.maximum_mails_store_in_cache);
        mDocCache = resources.getStringArray(R.array.maximum_docs_store_in_cache);
        mAttachmentPerMail = resources.getStringArray(R.array.attachments_per_mail);
        // Labels are only overwritten when a key exists, so a fresh install keeps the layout's own
        // text; the stored position indexes mCountryName.
        if (soldenorApp.sharedPreferences.contains(getString(R.string.pref_select_location_position))) {
            tvLocation.setText(mCountryName[soldenorApp.sharedPreferences.getInt(getString(R.string.pref_select_location_position), 0)]);
        }
        // Because contains() is checked first, the fallback values 1 and 3 passed to getInt are
        // never used here.
        if (soldenorApp.sharedPreferences.contains(getString(R.string.pref_attachment_shown_per_mail)))
            tvAttachPerMail.setText(soldenorApp.sharedPreferences.getInt(getString(R.string.pref_attachment_shown_per_mail), 1) + "");

        if (soldenorApp.sharedPreferences.contains(getString(R.string.pref_max_mail_stored_in_cache)))
            tvMaxMailInCache.setText(soldenorApp.sharedPreferences.getInt(getString(R.string.pref_max_mail_stored_in_cache), 3) + "");

        if (soldenorApp.sharedPreferences.contains(getString(R.string.pref_max_doc_stored_in_cache)))
            tvMaxDocInCache.setText(soldenorApp.sharedPreferences.getInt(getString(R.string.pref_max_doc_stored_in_cache), 3) + "");
        // getSystemService returns the same alarm service for both fields.
        alarmManagerForMailDocSync = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManagerForProjectSync = (AlarmManager) getSystemService(ALARM_SERVICE);
        // A null project id is passed when none is stored; the first row's name becomes the label
        // and its id is kept as the label's tag, which the status dialog later uses to delete or
        // match the stored status.
        mCursor = mDatabase.getSettingsCurrentProjectStatus(
                soldenorApp.sharedPreferences.getString(
                        getString(R.string.pref_project_id), null));
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            tvSetStatus.setText(mCursor.getString(mCursor
                    .getColumnIndex(databaseField.SETTINGS_PROJECT_STATUS_INFO_STATUS_NAME)));
            tvSetStatus
                    .setTag(mCursor
                            .getString(mCursor
                                    .getColumnIndex(databaseField.SETTINGS_PROJECT_STATUS_INFO_STATUS_ID)));
        }
        // Closed even when empty, since only the first row was needed.
        if (mCursor != null) {
            mCursor.close();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Marks the fourth item (index 3) of the menu built by the superclass as the current
        // screen; the menu must have at least four items or getItem throws.
        menu.getItem(3).setIcon(R.drawable.menu_setting_hover);
        return true;
    }

    public void buttonClicked(View view) {
        // Single entry for taps on this screen; ids not listed in the switch are ignored.
        int viewId = view.getId();

        switch (viewId) {
            // Clears cached mail and attachment rows, the forward and reply schema of the current
            // project (an empty id when none is stored), then the attachment folder under the
            // public Download directory.
            case R.id.settings_activity_btn_clear_mail_cache:
                soldenorApp.getDatabase().deleteAllCacheMail();
                soldenorApp.getDatabase().deleteAllMailAttachmentCache();
                soldenorApp.getDatabase().deleteMailForwardSchema(soldenorApp.sharedPreferences.getString(
                        getString(R.string.pref_project_id), ""));
                soldenorApp.getDatabase().deleteMailReplySchema(soldenorApp.sharedPreferences.getString(
                        getString(R.string.pref_project_id), ""));
                try {
                    Utils.deleteMailAppFolder(SettingsActivity.this, new File(FileUtil.getExternalDownloadDirectoryPath() + File.separator + getString(R.string.app_name) + File.separator + getString(R.string.folder_mail_attachment)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_mail_cache_clear), SettingsActivity.this);
                break;
            case R.id.settings_activity_btn_clear_doc_cache:
                // Clears cached document rows before the files on disk, so the alert below appears
                // even if the folder delete fails.
                soldenorApp.getDatabase().deleteAllCacheDocument();
                try {
                    // This is given the app's folder in Download, where documents are downloaded,
                    // not a documents subfolder.
                    Utils.deleteDocumentAppFolder(this, new File(FileUtil.getExternalDownloadDirectoryPath() + File.separator + getString(R.string.app_name)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_doc_cache_clear), SettingsActivity.this);
                break;

            case R.id.settings_activity_btn_legal:
                // The asset is first copied into the private files directory, because FileProvider
                // can only hand out files, not asset streams; the file name must match the one
                // passed to getUriForFile below.
                copyAssetToLocal("Click Wrap Licence Precedent 100629.docx");
                final Intent intentView = new Intent(Intent.ACTION_VIEW);
                intentView
                        .setDataAndType(
                                FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(getFilesDir(), "Click Wrap Licence Precedent 100629.docx")),
                                "application/msword");
                // Without this flag the viewer app could not open the content uri built from the
                // provider authority packageName + ".provider".
                intentView.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    // startActivity throws when no installed app handles the mime type; the catch
                    // turns that into the no-application alert.
                    startActivity(intentView);
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_no_application_found),
                            SettingsActivity.this);
                }
                break;
            case R.id.settings_activity_btn_licenses:
                // Same copy-then-share steps as the legal document, opened as HTML instead of a
                // Word file.
                copyAssetToLocal("licenseReleaseReport.html");
                Intent intentViewLicense = new Intent(Intent.ACTION_VIEW);
                intentViewLicense.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(getFilesDir(), "licenseReleaseReport.html")), "text/html");
                intentViewLicense.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intentViewLicense);
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_no_application_found),
                            SettingsActivity.this);
                }
                break;
            case R.id.settings_activity_btn_technical_support:
                // The support address comes from a string resource and opens in whatever app
                // handles that uri; unlike the document cases, a missing handler is not caught
                // here.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.technical_support))));
                break;
            case R.id.settings_activity_btn_about_soldenor_mobile:
                showAboutDialog().show();
                break;
            case R.id.settings_activity_ll_max_stored_mail:
                // Mail and document lists use different labels but share the mMaxMailDocInCache
                // values, so a given row stores the same number for either cache.
                showCommonListDialog(mMailCache, mMaxMailDocInCache, MAX_MAIL_IN_CACHE).show();
                break;
            case R.id.settings_activity_ll_aatachment_per_mail:
                showCommonListDialog(mAttachmentPerMail, mAttachmentValue, ATTACHMENT_PER_MAIL).show();
                break;
            case R.id.settings_activity_ll_max_stored_doc:
                showCommonListDialog(mDocCache, mMaxMailDocInCache, MAX_DOC_IN_CACHE).show();
                break;
            case R.id.settings_activity_ll_location:
                showLocationDialog().show();
                break;
            case R.id.settings_activity_ll_document_status:
                showStatusDialog();
                break;
        }
    }

    /**
     * Overwrites the private copy on every call, so the shown file always matches the bundled
     * asset. Any failure is only logged, leaving whatever file (if any) was there before for the
     * caller's viewer intent.
     */
    private void copyAssetToLocal(String assetManagerPath) {
        AssetManager assetManager = getAssets();
        File outFile = new File(getFilesDir(), assetManagerPath);

        try {
            InputStream input = assetManager.open(assetManagerPath);
            // private copy; the viewer gets read access through the FileProvider uri
            OutputStream output = openFileOutput(outFile.getName(), MODE_PRIVATE);
            copyFile(input, output);
            input.close();
            output.flush();
            output.close();
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1, writing only the bytes actually read so the
     * last partial chunk is not padded. Streams stay open; the caller closes them.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private void showStatusDialog() {
        // Status choices for the project come back as one delimited string under the "statusid"
        // schema key; null or empty means the project defines none and only an alert is shown.
        String status = mDatabase.getDocumentSchemaValues(soldenorApp.sharedPreferences.getString(
                getString(R.string.pref_project_id), ""), "statusid");
        if (status != null && status.length() > 0) {
            final Dialog projectStatusDialog = new Dialog(this);
            projectStatusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            projectStatusDialog.setContentView(R.layout.common_list);
            ListView listView = (ListView) projectStatusDialog.findViewById(R.id.common_list_lv);
            Button btnCancel = (Button) projectStatusDialog.findViewById(R.id.common_list_btn_cancel);
            TextView tvTitle = (TextView) projectStatusDialog.findViewById(R.id.common_list_tv_title);
            // The shared list layout also has a done button and a search box that this single-pick
            // list does not need.
            projectStatusDialog.findViewById(R.id.common_list_btn_done).setVisibility(View.GONE);
            projectStatusDialog.findViewById(R.id.common_list_et_search).setVisibility(View.GONE);
            tvTitle.setText("Status");
            final ArrayList<String> statusList = new ArrayList<>();
            final ArrayList<String> statusIdList = new ArrayList<>();
            // values alternate: id, name, id, name, ...
            String[] str = status.split(getString(R.string.split));
            // Example: parts ["7", "Open", "9", "Closed"] give statusIdList ["7", "9"] and
            // statusList ["Open", "Closed"], so list position i maps to statusIdList.get(i). A
            // trailing unpaired id is never reached because the list is built from names.
            for (int i = 0; i < str.length; i++) {
                if (i % 2 != 0) {
                    statusList.add(str[i]);
                } else if (i % 2 == 0) {
                    statusIdList.add(str[i]);
                }
            }
            final SettingsProjectListAdapter adapter = new SettingsProjectListAdapter(SettingsActivity.this, statusList);
            // Marks the row whose name equals the current label, so the stored status shows as
            // selected.
            adapter.selectedText(tvSetStatus.getText().toString().trim());
            listView.setAdapter(adapter);
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel doubles as "clear": when a status is set, its stored row is deleted
                    // and the label and tag are emptied; with no status set it only closes the
                    // dialog.
                    if (tvSetStatus.getTag() != null && !TextUtils.isEmpty(tvSetStatus.getTag().toString())) {
                        mDatabase.deleteSettingProjectStatus(soldenorApp.sharedPreferences.getString(
                                getString(R.string.pref_project_id), null), tvSetStatus.getTag().toString());
                        tvSetStatus.setText("");
                        tvSetStatus.setTag(null);
                    }
                    projectStatusDialog.dismiss();
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The label and tag are updated before the database write so the screen
                    // reflects the pick even while the row is written.
                    projectStatusDialog.dismiss();
                    tvSetStatus.setText(statusList.get(position));
                    tvSetStatus.setTag(statusIdList.get(position));
                    // The choice between update and insert depends on whether the project has a
                    // status row now (an earlier pick or Cancel in this visit changed it).
                    mCursor = mDatabase.getSettingsCurrentProjectStatus(soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), null));
                    boolean hasStatusRow = mCursor != null && mCursor.getCount() > 0;
                    if (mCursor != null) {
                        mCursor.close();
                    }
                    // Update passes null as the second argument while insert passes an empty
                    // string; the remaining arguments are the picked name and its id.
                    if (hasStatusRow) {
                        mDatabase.updateSettingsProjectStatusInfo(soldenorApp.sharedPreferences.getString(
                                getString(R.string.pref_project_id), null),
                                null, statusList.get(position), statusIdList.get(position));
                    } else {
                        mDatabase.insertSettingsProjectStatusInfo(
                                soldenorApp.sharedPreferences.getString(
                                        getString(R.string.pref_project_id), null), "",
                                statusList.get(position), statusIdList.get(position));
                    }
                }
            });
            projectStatusDialog.show();
        } else {
            Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_msg_no_status_found), this);
        }
    }

    /**
     * Writes the stream to a fixed path under external storage only when no file is there yet,
     * returning the existing or new file, or null after an IOException. The loop stops at a read
     * of 0 or less.
     */
    private File createFileFromInputStream(InputStream inputStream) {

        try {
            File f = new File(Environment.getExternalStorageDirectory() + File.separator + "Soldenor" + File.separator + "Click Wrap Licence Precedent 100629.docx");

            if (!f.exists()) {
                OutputStream outputStream = new FileOutputStream(f);
                byte buffer[] = new byte[1024];
                int length = 0;

                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }

                outputStream.close();
                inputStream.close();
                return f;
            }
            return f;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private Dialog showLocationDialog() {
        // The list rows come from the same country_name array as mCountryName, so the tapped index
        // matches both parallel arrays.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.login_spnr_prompt).setItems(R.array.country_name,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int which) {
                        // The confirmation is shown before locationPosition is set, which works
                        // because its buttons read the field only later, when tapped.
                        showConfirmationDialog();
                        locationPosition=which;
                    }
                });
        return builder.create();
    }

    /**
     * The text box is prefilled with the currently stored location value, so an earlier custom
     * entry can be edited rather than retyped.
     */
    public void showDialogForCustomLocation() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getString(R.string.login_location_other));
        alert.setMessage(getString(R.string.login_enter_location));

// Set an EditText view to get user input
        final EditText input = new EditText(this);
        input.setText(soldenorApp.sharedPreferences.getString(getString(R.string.pref_select_location),""));
        alert.setView(input);

        alert.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The typed text is stored as entered, empty text included.
                String value = input.getText().toString();
                SharedPreferences.Editor editor = soldenorApp.sharedPreferences.edit();

                // clear the stored user credentials
                editor.putString(getString(R.string.pref_login_usename_password), "");
                editor.putString(getString(R.string.pref_select_location), value);
                // Stores the index of the "other" row so onCreate can later show that row's name
                // for this location.
                editor.putInt(getString(R.string.pref_select_location_position),locationPosition);
                editor.apply();
                // Shows the "other" label rather than the typed value, matching what onCreate
                // restores from the stored position.
                tvLocation.setText(getString(R.string.login_location_other));
                // Called after apply so the login screen reads the new location and the blanked
                // credentials.
                logoutAndChangeLocation();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // Hides the keyboard the text box opened; the cancel button does the same, and
                    // changes nothing else.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }

        });

        alert.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        });

        alert.show();

    }

    private void showConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.settings_change_location_confirmation));
        builder.setPositiveButton(R.string.settings_change_location_confirmation_postive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                // Choosing the row whose name equals the "other" string opens free-text entry
                // instead of storing a preset; any other row stores the host value at the same
                // index, e.g. row 2 stores mCountryHostNameUrl[2] and shows mCountryName[2].
                if (mCountryName[locationPosition].equals(
                        getString(R.string.login_location_other))) {
                    showDialogForCustomLocation();
                } else {
                    SharedPreferences.Editor editor = soldenorApp.sharedPreferences.edit();
                    // clear the stored user credentials
                    editor.putString(getString(R.string.pref_login_usename_password), "");
                    editor.putInt(getString(R.string.pref_select_location_position),locationPosition);
                    editor.putString(getString(R.string.pref_select_location), mCountryHostNameUrl[locationPosition]);
                    editor.apply();
                    tvLocation.setText(mCountryName[locationPosition]);
                    logoutAndChangeLocation();
                }
            }
        });

        builder.setNegativeButton(R.string.settings_change_location_confirmation_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                // Declining stores nothing, so the previous location and credentials stay;
                // locationPosition keeps the index of the declined row.
                dialog.dismiss();
            }
        });

        builder.show();
    }


    /**
     * Shows the arr labels; a tap stores the number at the same index of arrayValue, so both
     * arrays must line up. Integer.valueOf throws on a non-numeric value.
     */
    private Dialog showCommonListDialog(final String[] arr, final String[] arrayValue, final int type) {

        // One editor serves the whole dialog; each branch applies its own change.
        final SharedPreferences.Editor editor = soldenorApp.sharedPreferences.edit();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setItems(arr, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                if (type == MAX_MAIL_IN_CACHE) {
                    editor.putInt(getString(R.string.pref_max_mail_stored_in_cache), Integer.valueOf(arrayValue[which]));
                    editor.apply();
                    tvMaxMailInCache.setText(arrayValue[which]);
                    // Trims the cache at once to the new limit, e.g. a value of "10" stores 10,
                    // shows "10" and calls deleteCachedMails(10).
                    deleteCachedMails(Integer.valueOf(arrayValue[which]));
                    dialog.dismiss();
                } else if (type == ATTACHMENT_PER_MAIL) {
                    // Attachments per mail only changes what is shown, so nothing is trimmed.
                    editor.putInt(getString(R.string.pref_attachment_shown_per_mail), Integer.valueOf(arrayValue[which]));
                    editor.apply();
                    tvAttachPerMail.setText(arrayValue[which]);
                    dialog.dismiss();
                } else if (type == MAX_DOC_IN_CACHE) {
                    editor.putInt(getString(R.string.pref_max_doc_stored_in_cache), Integer.valueOf(arrayValue[which]));
                    editor.apply();
                    tvMaxDocInCache.setText(arrayValue[which]);
                    deleteCachedDocuments(Integer.valueOf(arrayValue[which]));
                    dialog.dismiss();
                }
            }
        });

        return builder.create();
    }

    /**
     * A limit of 0 removes all cached mail through a call that takes no project id. Otherwise only
     * the surplus for the current project is deleted: 25 cached with a limit of 20 asks the
     * database to delete 5, while 20 or fewer leaves the cache alone.
     */
    private void deleteCachedMails(int maxCountValue) {
        int cacheMailsCount = 0;
        if (maxCountValue == 0) {
            soldenorApp.getDatabase().deleteAllCacheMail();
        } else {
            cacheMailsCount = soldenorApp.getDatabase().getCacheMailCount(soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), ""));
            if (cacheMailsCount > maxCountValue) {
                soldenorApp.getDatabase().deleteCachedMailsFromSettings(soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), ""), cacheMailsCount - maxCountValue);
            }
        }
    }

    /**
     * Same rule as deleteCachedMails for documents: 0 clears everything, otherwise a count above
     * the limit deletes the difference for the current project, e.g. 12 cached with a limit of 10
     * deletes 2.
     */
    private void deleteCachedDocuments(int maxCountValue) {

        int cacheDocumentsCount = 0;
        if (maxCountValue == 0) {
            soldenorApp.getDatabase().deleteAllCacheDocument();
        } else {
            cacheDocumentsCount = soldenorApp.getDatabase().getCacheDocumentCount(soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), ""));
            if (cacheDocumentsCount > maxCountValue) {
                soldenorApp.getDatabase().deleteCachedDocumentsFromSettings(soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), ""), cacheDocumentsCount - maxCountValue);
            }
        }
    }

    private void logoutAndChangeLocation() {

        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TASK works only together with NEW_TASK; with both, the login screen becomes the
        // only activity, so Back cannot return to the old session.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The extra uses the same string as both key and value, so the login screen only needs to
        // test for the key.
        intent.putExtra(getString(R.string.intent_log_out), getString(R.string.intent_log_out));
        startActivity(intent);
        // Zero resources suppress the transition animation, and finish removes this screen as
        // well.
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Builds the sync dialog without showing it. The switches and interval rows are set from
     * preferences before any listener is attached, so filling in the saved state does not fire the
     * listeners or reschedule alarms.
     */
    private Dialog showDialogForSynchronizationSettings() {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.synchronization_settings_dialog);

        dialog.setTitle(R.string.sync_setting);

        final TextView tvMailDocUpdate = (TextView) dialog.findViewById(R.id.synchronization_settings_dialog_tv_mail_doc_update_manually);
        final TextView tvMailDocUpdateEvery15Min = (TextView) dialog.findViewById(R.id.synchronization_settings_dialog_tv_mail_doc_update_15_min);
        final TextView tvMailDocUpdateEvery30Min = (TextView) dialog.findViewById(R.id.synchronization_settings_dialog_tv_mail_doc_update_30_min);
        final TextView tvMailDocUpdateHourly = (TextView) dialog.findViewById(R.id.synchronization_settings_dialog_tv_mail_doc_update_hourly);
        final TextView tvProjectSchemaUpdate = (TextView) dialog.findViewById(R.id.synchronization_settings_dialog_tv_project_schema_manually);
        final TextView tvProjectSchemaUpdateOnceDay = (TextView) dialog.findViewById(R.id.synchronization_settings_dialog_tv_project_schema_once_a_day);
        final TextView tvProjectSchemaUpdateOnceWeek = (TextView) dialog.findViewById(R.id.synchronization_settings_dialog_tv_project_schema_once_a_week);

        final Switch syncOnLoginSwitch = (Switch) dialog.findViewById(R.id.synchronization_settings_dialog_switch_sync_on_login);
        final Switch mailDocAutomaticSwitch = (Switch) dialog.findViewById(R.id.synchronization_settings_dialog_switch_mail_doc_update_automatic);
        final Switch projectSchemaAutomaticSwitch = (Switch) dialog.findViewById(R.id.synchronization_settings_dialog_switch_project_schema_automatic);

        // Sync on login defaults to on, while both automatic updates default to off.
        if (soldenorApp.sharedPreferences.getBoolean(getString(R.string.pref_sync_on_login), true)) {
            syncOnLoginSwitch.setChecked(true);
        } else {
            syncOnLoginSwitch.setChecked(false);
        }
        if (soldenorApp.sharedPreferences.getBoolean(getString(R.string.pref_sync_update_mail_and_doc_schema), false)) {
            mailDocAutomaticSwitch.setChecked(true);
            tvMailDocUpdate.setVisibility(View.GONE);
            tvMailDocUpdateEvery15Min.setVisibility(View.VISIBLE);
            tvMailDocUpdateEvery30Min.setVisibility(View.VISIBLE);
            tvMailDocUpdateHourly.setVisibility(View.VISIBLE);
            // A stored 15 or 30 ticks that row; any other value, 60 included, ticks the hourly
            // row.
            if (soldenorApp.sharedPreferences.getInt(getString(R.string.pref_sync_update_mail_and_doc_schema_time), 15) == UPDATE_EVERY_15_MIN) {
                tvMailDocUpdateEvery15Min.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_correct_mark), null);
                tvMailDocPreviousTextViewSelected = tvMailDocUpdateEvery15Min;
            } else if (soldenorApp.sharedPreferences.getInt(getString(R.string.pref_sync_update_mail_and_doc_schema_time), 15) == UPDATE_EVERY_30_MIN) {
                tvMailDocUpdateEvery30Min.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_correct_mark), null);
                tvMailDocPreviousTextViewSelected = tvMailDocUpdateEvery30Min;
            } else {
                tvMailDocUpdateHourly.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_correct_mark), null);
                tvMailDocPreviousTextViewSelected = tvMailDocUpdateHourly;
            }
        }
        if (soldenorApp.sharedPreferences.getBoolean(getString(R.string.pref_sync_update_project_schema), false)) {
            projectSchemaAutomaticSwitch.setChecked(true);
            tvProjectSchemaUpdate.setVisibility(View.GONE);
            tvProjectSchemaUpdateOnceDay.setVisibility(View.VISIBLE);
            tvProjectSchemaUpdateOnceWeek.setVisibility(View.VISIBLE);
            // Only 1440 or 10080 tick a row; any other stored value leaves both unticked and the
            // selected row null.
            if (soldenorApp.sharedPreferences.getInt(getString(R.string.pref_sync_update_project_schema_time), 1440) == UPDATE_PROJECTS_ONCE_A_DAY) {
                tvProjectSchemaUpdateOnceDay.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_correct_mark), null);
                tvProjectSchemaTextViewSelected = tvProjectSchemaUpdateOnceDay;
            } else if (soldenorApp.sharedPreferences.getInt(getString(R.string.pref_sync_update_project_schema_time), 1440) == UPDATE_PROJECTS_ONCE_A_WEEK) {
                tvProjectSchemaUpdateOnceWeek.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_correct_mark), null);
                tvProjectSchemaTextViewSelected = tvProjectSchemaUpdateOnceWeek;
            }
        }
        // Shared by every listener below; each change calls apply itself.
        final SharedPreferences.Editor editor = soldenorApp.sharedPreferences.edit();

        syncOnLoginSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editor.putBoolean(getString(R.string.pref_sync_on_login), true);
                    editor.apply();
                } else {
                    editor.putBoolean(getString(R.string.pref_sync_on_login), false);
                    editor.apply();
                }
            }
        });

        // Turning on resets the interval to 15 minutes, moves the tick to that row and schedules
        // the alarm. Turning off hides the rows, stores false with a time of 0 and cancels the
        // alarm through the last PendingIntent the helper built.
        mailDocAutomaticSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tvMailDocUpdate.setVisibility(View.GONE);
                    tvMailDocUpdateEvery15Min.setVisibility(View.VISIBLE);
                    tvMailDocUpdateEvery30Min.setVisibility(View.VISIBLE);
                    tvMailDocUpdateHourly.setVisibility(View.VISIBLE);
                    tvMailDocUpdateEvery15Min.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_correct_mark), null);
                    tvMailDocUpdateEvery30Min.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    tvMailDocUpdateHourly.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    tvMailDocPreviousTextViewSelected = tvMailDocUpdateEvery15Min;
                    setSyncSettingsForMailAndDocUpdate(UPDATE_EVERY_15_MIN);
                    editor.putBoolean(getString(R.string.pref_sync_update_mail_and_doc_schema), true);
                    editor.apply();
                } else {
                    tvMailDocUpdate.setVisibility(View.VISIBLE);
                    tvMailDocUpdateEvery15Min.setVisibility(View.GONE);
                    tvMailDocUpdateEvery30Min.setVisibility(View.GONE);
                    tvMailDocUpdateHourly.setVisibility(View.GONE);
                    editor.putBoolean(getString(R.string.pref_sync_update_mail_and_doc_schema), false);
                    editor.putInt(getString(R.string.pref_sync_update_mail_and_doc_schema_time), 0);
                    editor.apply();
                    alarmManagerForMailDocSync.cancel(pintentForMailDocSync);
                }
            }
        });

        tvMailDocUpdateEvery15Min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already ticked row skips the cancel and reschedule, so the repeating
                // alarm keeps its timing; only the tick is redrawn.
                if (tvMailDocPreviousTextViewSelected != tvMailDocUpdateEvery15Min) {
                    alarmManagerForMailDocSync.cancel(pintentForMailDocSync);
                    setSyncSettingsForMailAndDocUpdate(UPDATE_EVERY_15_MIN);
                }
                // Both branches store this row as selected; the null check only guards clearing
                // the old tick.
                if (tvMailDocPreviousTextViewSelected != null) {
                    tvMailDocPreviousTextViewSelected.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    tvMailDocPreviousTextViewSelected = tvMailDocUpdateEvery15Min;
                } else {
                    tvMailDocPreviousTextViewSelected = tvMailDocUpdateEvery15Min;
                }

                tvMailDocUpdateEvery15Min.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_correct_mark), null);
            }
        });

        tvMailDocUpdateEvery30Min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the 15 minute row: cancel and reschedule only when the choice
                // changes, then move the tick.
                if (tvMailDocPreviousTextViewSelected != tvMailDocUpdateEvery30Min) {
                    alarmManagerForMailDocSync.cancel(pintentForMailDocSync);
                    setSyncSettingsForMailAndDocUpdate(UPDATE_EVERY_30_MIN);
                }

                if (tvMailDocPreviousTextViewSelected != null) {
                    tvMailDocPreviousTextViewSelected.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    tvMailDocPreviousTextViewSelected = tvMailDocUpdateEvery30Min;
                } else {
                    tvMailDocPreviousTextViewSelected = tvMailDocUpdateEvery30Min;
                }
                tvMailDocUpdateEvery30Min.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_correct_mark), null);
            }
        });

        tvMailDocUpdateHourly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hourly uses 60 minutes, which is also the row ticked for any unrecognised stored
                // interval when the dialog opens.
                if (tvMailDocPreviousTextViewSelected != tvMailDocUpdateHourly) {
                    alarmManagerForMailDocSync.cancel(pintentForMailDocSync);
                    setSyncSettingsForMailAndDocUpdate(UPDATE_EVERY_HOURLY);
                }

                if (tvMailDocPreviousTextViewSelected != null) {
                    tvMailDocPreviousTextViewSelected.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    tvMailDocPreviousTextViewSelected = tvMailDocUpdateHourly;
                } else {
                    tvMailDocPreviousTextViewSelected = tvMailDocUpdateHourly;
                }
                tvMailDocUpdateHourly.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_correct_mark), null);
            }
        });

        // Mirrors the mail and document switch: turning on defaults to once a day and schedules
        // it; turning off stores false and 0 and cancels the project alarm.
        projectSchemaAutomaticSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tvProjectSchemaUpdate.setVisibility(View.GONE);
                    tvProjectSchemaUpdateOnceDay.setVisibility(View.VISIBLE);
                    tvProjectSchemaUpdateOnceWeek.setVisibility(View.VISIBLE);
                    tvProjectSchemaUpdateOnceDay.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_correct_mark), null);
                    tvProjectSchemaUpdateOnceWeek.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    tvProjectSchemaTextViewSelected = tvProjectSchemaUpdateOnceDay;
                    editor.putBoolean(getString(R.string.pref_sync_update_project_schema), true);
                    editor.apply();
                    setSyncSettingsForProjectSchemaUpdate(UPDATE_PROJECTS_ONCE_A_DAY);
                } else {
                    tvProjectSchemaUpdate.setVisibility(View.VISIBLE);
                    tvProjectSchemaUpdateOnceDay.setVisibility(View.GONE);
                    tvProjectSchemaUpdateOnceWeek.setVisibility(View.GONE);
                    editor.putBoolean(getString(R.string.pref_sync_update_project_schema), false);
                    editor.putInt(getString(R.string.pref_sync_update_project_schema_time), 0);
                    editor.apply();
                    alarmManagerForProjectSync.cancel(pintentForProjectSync);
                }
            }
        });

        tvProjectSchemaUpdateOnceDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A different row cancels the old project alarm before scheduling the daily one,
                // so the two never run together.
                if (tvProjectSchemaTextViewSelected != tvProjectSchemaUpdateOnceDay) {
                    alarmManagerForProjectSync.cancel(pintentForProjectSync);
                    setSyncSettingsForProjectSchemaUpdate(UPDATE_PROJECTS_ONCE_A_DAY);
                }

                if (tvProjectSchemaTextViewSelected != null) {
                    tvProjectSchemaTextViewSelected.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    tvProjectSchemaTextViewSelected = tvProjectSchemaUpdateOnceDay;
                } else {
                    tvProjectSchemaTextViewSelected = tvProjectSchemaUpdateOnceDay;
                }
                tvProjectSchemaUpdateOnceDay.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_correct_mark), null);
            }
        });

        tvProjectSchemaUpdateOnceWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Weekly schedules a 10080 minute interval after cancelling whatever interval ran
                // before.
                if (tvProjectSchemaTextViewSelected != tvProjectSchemaUpdateOnceWeek) {
                    alarmManagerForProjectSync.cancel(pintentForProjectSync);
                    setSyncSettingsForProjectSchemaUpdate(UPDATE_PROJECTS_ONCE_A_WEEK);
                }

                if (tvProjectSchemaTextViewSelected != null) {
                    tvProjectSchemaTextViewSelected.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    tvProjectSchemaTextViewSelected = tvProjectSchemaUpdateOnceWeek;
                } else {
                    tvProjectSchemaTextViewSelected = tvProjectSchemaUpdateOnceWeek;
                }
                tvProjectSchemaUpdateOnceWeek.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_correct_mark), null);
            }
        });

        return dialog;
    }

    /**
     * Builds the PendingIntent for the project sync service with request code 0, stores the
     * minutes, and sets a repeating alarm whose first run is one interval from now. Example: 1440
     * gives a first trigger 86,400 seconds ahead and a repeat of 86,400,000 ms. RTC_WAKEUP wakes
     * the device when it fires.
     */
    private void setSyncSettingsForProjectSchemaUpdate(int minutes) {
        Intent intentForProjectSync = new Intent(this, SyncProjectService.class);
        pintentForProjectSync = PendingIntent.getService(this, 0, intentForProjectSync, 0);
        SharedPreferences.Editor editor = soldenorApp.sharedPreferences.edit();
        editor.putInt(getString(R.string.pref_sync_update_project_schema_time), minutes);
        editor.apply();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, minutes * 60);
        // Computed in int, so intervals above 35,791 minutes would overflow; the largest interval
        // used, 10080, fits.
        int updateDelay = minutes * 60 * 1000;
        alarmManagerForProjectSync.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), updateDelay, pintentForProjectSync);
    }

    /**
     * Same scheduling as the project helper for the mail and document sync service; 15 minutes
     * gives a first trigger 900 seconds ahead and a repeat every 900,000 ms. An equal intent with
     * the same request code matches the earlier PendingIntent, which lets the stored field cancel
     * alarms set before.
     */
    private void setSyncSettingsForMailAndDocUpdate(int minutes) {
        Intent intent = new Intent(this, SyncMailAndDocService.class);
        pintentForMailDocSync = PendingIntent.getService(this, 0, intent, 0);
        SharedPreferences.Editor editor = soldenorApp.sharedPreferences.edit();
        editor.putInt(getString(R.string.pref_sync_update_mail_and_doc_schema_time), minutes);
        editor.apply();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, minutes * 60);
        int updateDelay = minutes * 60 * 1000;
        alarmManagerForMailDocSync.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), updateDelay, pintentForMailDocSync);
    }

    /**
     * Builds the about dialog without showing it; the caller shows it. A tap anywhere on the main
     * layout dismisses it.
     */
    private Dialog showAboutDialog() {
        final Dialog mDialog = new Dialog(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.about_dialog, null);
        mDialog.setTitle(R.string.about_dialog_title);
        mDialog.setContentView(view);
        TextView tvVersionReleased = (TextView) mDialog.findViewById(R.id.about_dialog_tv_version_released);
        TextView tvVersionNo = (TextView) mDialog.findViewById(R.id.about_dialog_tv_version_no);
        // The enterprise label is shown or hidden explicitly, so the layout's default visibility
        // does not matter.
        if (soldenorApp.isEnterpriseVersion()) {
            view.findViewById(R.id.about_dialog_tv_enterprise_version).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.about_dialog_tv_enterprise_version).setVisibility(View.GONE);
        }

        // The release label formats the build time in the device's default locale, so month names
        // follow the user's language.
        tvVersionReleased.setText(new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(BuildConfig.BUILD_TIME));
        try {
            // If the package lookup fails, the exception is only logged and the version label
            // keeps its layout text.
            tvVersionNo.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RelativeLayout mRlMain = (RelativeLayout) mDialog.findViewById(R.id.about_dialog_rl_main);

        mRlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        return mDialog;
    }
}
