/*
 * Shows the details of one directory entry and can save it as a device contact. A caller passes an
 * id to loadData or loadGroupUserData, which sets the icon, creates a WSUser and starts AsyncUser
 * to fetch the entry on a pool thread. When the fetch reports success, AsyncUser copies the WSUser
 * fields into the text views; any other result is shown as a toast and the screen goes back. The
 * add-contact button leads through a confirm dialog to AsyncSaveContact, which searches the device
 * contacts for the same display name and then either offers create-or-merge or inserts a new
 * contact in one batch. Both tasks share one progressDialog field, and onDestroyView cancels
 * running tasks and dismisses that dialog.
 */
package com.soldenor.aconexmobileandroid.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.utils.AppPermissions;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.soldenor.aconexmobileandroid.view.NewMailActivity;
import com.soldenor.aconexmobileandroid.webservice.WSUser;
import com.soldenor.aconexmobileandroid.webservice.WebService;

import java.util.ArrayList;

public class DirectoryDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Filled by executeService during AsyncUser; read by the reply button, addContact and both
     * tasks, so loadData or loadGroupUserData must run before any of them.
     */
    private WSUser wsUser;
    /**
     * Shared by both tasks: each onPreExecute replaces it, so only the most recently started
     * task's dialog is reachable here and from onDestroyView.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept as fields because doInBackground reads id on the worker thread and the reply button
     * sends it on.
     */
    private String id, userType;
    private ImageView ivUserIcon;
    private TextView tvMobile, tvPhone, tvFax, tvOrgAddress, tvUserAddress, tvUserName, tvOrgName, tvNoData;
    private RelativeLayout rlParent;
    private LinearLayout llDataContainer;
    /**
     * Task handles are kept so a later load can tell whether a task is pending, running or
     * finished, and so onDestroyView can cancel them.
     */
    private AsyncUser asyncUser;
    private AsyncSaveContact asyncSaveContact;
    private AppPermissions appPermissions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root element's layout parameters are not resolved
        // against the container.
        View rootView = inflater.inflate(R.layout.directory_detail_fragment, null);

        appPermissions = new AppPermissions(getActivity());

        ivUserIcon = (ImageView) rootView.findViewById(R.id.directory_detail_fragment_iv_user_icon);
        tvMobile = (TextView) rootView.findViewById(R.id.directory_detail_fragment_tv_mobile_no);
        tvPhone = (TextView) rootView.findViewById(R.id.directory_detail_fragment_tv_phone);
        tvFax = (TextView) rootView.findViewById(R.id.directory_detail_fragment_tv_fax);
        tvOrgAddress = (TextView) rootView.findViewById(R.id.directory_detail_fragment_tv_organization_address);
        tvUserAddress = (TextView) rootView.findViewById(R.id.directory_detail_fragment_tv_user_address);
        tvUserName = (TextView) rootView.findViewById(R.id.directory_detail_fragment_tv_user_name);
        tvOrgName = (TextView) rootView.findViewById(R.id.directory_detail_fragment_tv_organization_name);
        tvNoData = (TextView) rootView.findViewById(R.id.directory_detail_fragment_tv_no_data);

        ImageButton imgbtnRply = (ImageButton) rootView.findViewById(R.id.directory_detail_fragment_imgbtn_rply);
        ImageButton imgbtnAdd = (ImageButton) rootView.findViewById(R.id.directory_detail_fragment_imgbtn_add_contact);
        ImageButton imgbtnMap = (ImageButton) rootView.findViewById(R.id.directory_detail_fragment_imgbtn_map);

        View vDivider = rootView.findViewById(R.id.directory_detail_fragment_view_divider);

        rlParent = (RelativeLayout) rootView.findViewById(R.id.directory_detail_fragment_rl_parent);
        llDataContainer = (LinearLayout) rootView.findViewById(R.id.directory_detail_fragment_ll_detail_data);

        imgbtnRply.setOnClickListener(this);
        imgbtnAdd.setOnClickListener(this);
        imgbtnMap.setOnClickListener(this);

        TableRow trUserAddress = (TableRow) rootView.findViewById(R.id.directory_detail_fragment_tblrw_user_address);
        trUserAddress.setOnClickListener(this);

        TableRow trOrgAddress = (TableRow) rootView.findViewById(R.id.directory_detail_fragment_tblrw_organization_address);
        trOrgAddress.setOnClickListener(this);

        // On a tablet the details start hidden behind the no-data label and the divider is shown;
        // AsyncUser reveals the details after its first successful fetch. On a phone the detail
        // area is visible from the start.
        if (Utils.isTablet(getActivity())) {
            tvNoData.setVisibility(View.VISIBLE);
            llDataContainer.setVisibility(View.GONE);
            vDivider.setVisibility(View.VISIBLE);
        } else {
            tvNoData.setVisibility(View.GONE);
            llDataContainer.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    public void setWhiteBG() {
        rlParent.setBackgroundColor(getResources().getColor(R.color.White));
    }

    public void setGrayBG() {
        rlParent.setBackgroundColor(getResources().getColor(R.color.common_bg_gray));
    }

    /**
     * The userType string only chooses the icon: "USER_TYPE", "GUEST_TYPE" and "GROUP_TYPE" each
     * map to a drawable, and any other value leaves the current icon. A null userType makes the
     * String switch throw NullPointerException.
     */
    public void loadData(String id, String userType) {
        this.userType = userType;

        switch (userType) {
            case "USER_TYPE":
                ivUserIcon.setImageResource(R.drawable.icon_branding_logo);
                break;
            case "GUEST_TYPE":
                ivUserIcon.setImageResource(R.drawable.directory_guest_type_logo);
                break;
            case "GROUP_TYPE":
                ivUserIcon.setImageResource(R.drawable.directory_group_type_logo);
                break;
        }

        // id must be set before startAsyncTask, because doInBackground reads it from the field
        // rather than taking it as a parameter.
        this.id = id;
        wsUser = new WSUser(getActivity());
        startAsyncTask();
    }

    /**
     * Always uses the user icon and leaves userType unchanged.
     */
    public void loadGroupUserData(String id) {
        ivUserIcon.setImageResource(R.drawable.icon_branding_logo);
        this.id = id;
        wsUser = new WSUser(getActivity());
        startAsyncTask();
    }

    /**
     * An AsyncTask can run only once, so a PENDING task is executed, while a missing or FINISHED
     * one is replaced by a new task. A call made while a fetch is RUNNING starts nothing.
     */
    private void startAsyncTask() {
        // Without a network the fetch is skipped and only a dialog is shown, so the views keep
        // whatever they showed before.
        if (WebService.isNetworkAvailable(getActivity())) {
            if (asyncUser != null && asyncUser.getStatus() == AsyncTask.Status.PENDING) {
                asyncUser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (asyncUser == null || asyncUser.getStatus() == AsyncTask.Status.FINISHED) {
                asyncUser = new AsyncUser();
                asyncUser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else
            Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_no_internet_connection), getActivity());
    }

    @Override
    public void onClick(View view) {
        Intent intent;

        switch (view.getId()) {
            case R.id.directory_detail_fragment_imgbtn_rply:
                intent = new Intent(getActivity(), NewMailActivity.class);
                // The extra is the user name and the id joined by the R.string.split text, so the
                // receiver can split it back into both parts.
                intent.putExtra(getString(R.string.intent_from_user_info), wsUser.userName + getString(R.string.split) + id);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;

            case R.id.directory_detail_fragment_imgbtn_add_contact:
                // When checkContactPermissions returns false, the confirm dialog is shown. When it
                // returns true, the contacts permission request is made instead and no dialog
                // appears.
                if (!appPermissions.checkContactPermissions()) {
                    AddContactDialog();
                } else {
                    appPermissions.requestContactsPermissions();
                }
                break;

            case R.id.directory_detail_fragment_imgbtn_map:
                break;

            case R.id.directory_detail_fragment_tblrw_user_address:

                break;

            case R.id.directory_detail_fragment_tblrw_organization_address:

                break;

        }
    }

    /**
     * Builds one batch for the contacts provider. Operation 0 inserts a raw contact with no
     * account type or name, and every later insert uses withValueBackReference with index 0 to
     * take the id of that new raw contact. Empty fields are left out. For example, with phone ""
     * and mobile "0412", the batch holds three operations: the raw contact, the name and the
     * mobile number.
     */
    private void addContact() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        ops.add(ContentProviderOperation.newInsert(
                ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        ops.add(ContentProviderOperation.
                newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, wsUser.userName)
                .build());

        // The same Phone MIME type is used three times; only TYPE tells main, mobile and work fax
        // apart.
        if (wsUser.phone.length() > 0) {
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, wsUser.phone)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MAIN)
                    .build());
        }
        if (wsUser.mobile.length() > 0) {
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, wsUser.mobile)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
        }
        if (wsUser.fax.length() > 0) {
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, wsUser.fax)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)
                    .build());
        }
        // The organisation address is stored as a work postal address and the user address as a
        // home postal address, each as one formatted string.
        if (wsUser.orgAddress.length() > 0) {
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, wsUser.orgAddress)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK)
                    .build());
        }
        if (wsUser.userAddress.length() > 0) {
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, wsUser.userAddress)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME)
                    .build());
        }

        // Any failure from applyBatch is caught here and its message is shown in a toast, so the
        // caller never sees an exception.
        try {
            getActivity().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            Toast.makeText(getActivity(), "Contact saved", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Exception: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * OK starts AsyncSaveContact using the same pending, missing or finished rule as
     * startAsyncTask, so a second tap while a save is running starts nothing. Cancel only closes
     * the dialog.
     */
    public void AddContactDialog() {
        AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(getActivity());
        alertdialogbuilder.setTitle(getString(R.string.app_name));
        alertdialogbuilder.setMessage(R.string.directory_add_contact);
        alertdialogbuilder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (asyncSaveContact != null && asyncSaveContact.getStatus() == AsyncTask.Status.PENDING) {
                    asyncSaveContact.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (asyncSaveContact == null || asyncSaveContact.getStatus() == AsyncTask.Status.FINISHED) {
                    asyncSaveContact = new AsyncSaveContact();
                    asyncSaveContact.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                dialogInterface.dismiss();
            }
        });
        alertdialogbuilder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        alertdialogbuilder.show();
    }

    private void addOrMergeContact() {

        AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(getActivity());
        alertdialogbuilder.setTitle(getString(R.string.app_name));
        alertdialogbuilder.setMessage(R.string.directory_add_or_merge_contact);
        alertdialogbuilder.setPositiveButton(getString(R.string.directory_create_new_contact), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Choosing create adds a second contact even though one with the same display name
                // was found.
                addContact();
                dialogInterface.dismiss();
            }
        });
        alertdialogbuilder.setNegativeButton(getString(R.string.directory_merge_contact), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Toast.makeText(getActivity(), "Contact Merge ", Toast.LENGTH_SHORT).show();
                dialogInterface.dismiss();
            }
        });
        alertdialogbuilder.show();
    }

    private void checkContact() {
        boolean isExist = false;
        Cursor curUrl = getActivity().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC ");
        if (curUrl != null && curUrl.getCount() > 0) {
            if (curUrl.moveToFirst()) {
                do {
                    long contactId = curUrl.getLong(curUrl.getColumnIndex("_ID"));
                    String where = ContactsContract.Data.CONTACT_ID + "=" + contactId;
                    Cursor curData = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, where, null, null);

                    if (curData != null && curData.getCount() > 0) {
                        if (curData.moveToFirst()) {
                            String userName = curData.getString(curData.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                            if (userName.equals(wsUser.userName)) {
                                isExist = true;
                                break;
                            }
                        }
                    }
                    if (curData != null)
                        curData.close();
                } while (curUrl.moveToNext());
            }
        }
        if (curUrl != null)
            curUrl.close();

        if (isExist)
            addOrMergeContact();
        else
            addContact();
    }

    /**
     * Only RUNNING tasks are cancelled; cancel(true) may interrupt the worker, and a cancelled
     * task skips onPostExecute. The dialog is dismissed so it does not outlive the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (asyncUser != null && asyncUser.getStatus() == AsyncTask.Status.RUNNING) {
            asyncUser.cancel(true);
        }

        if (asyncSaveContact != null && asyncSaveContact.getStatus() == AsyncTask.Status.RUNNING) {
            asyncSaveContact.cancel(true);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Fetches the entry for the current id and fills the views. The progress dialog blocks the
     * screen until the fetch ends or the back key cancels it.
     */
    private class AsyncUser extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is created even when the activity is finishing, but it is configured and
            // shown only when the activity is not finishing.
            progressDialog = new ProgressDialog(getActivity());
            if (!getActivity().isFinishing()) {
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.progress_dialog_wait));
                progressDialog.show();
                // setCancelable(false) stops back from closing the dialog by itself, so this
                // listener handles it: on key down it cancels the fetch, goes back on phones only
                // (the tablet pane stays), and dismisses. Returning true consumes every key while
                // the dialog is up.
                progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (asyncUser != null) {
                                asyncUser.cancel(true);
                                if (!Utils.isTablet(getActivity())) {
                                    getActivity().onBackPressed();
                                }
                                progressDialog.dismiss();
                            }
                        }
                        return true;
                    }
                });
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            // executeService fills the wsUser fields as a side effect and returns a status string,
            // which onPostExecute compares with R.string.success.
            return wsUser.executeService(id);
        }

        @Override
        protected void onPostExecute(String successMessage) {
            super.onPostExecute(successMessage);
            // Guards against updating views after a cancel, as onDestroyView or the back key may
            // have ended the task.
            if (isCancelled())
                return;
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            if (successMessage.equals(getActivity().getString(R.string.success))) {
                if (Utils.isTablet(getActivity())) {
                    tvNoData.setVisibility(View.GONE);
                    llDataContainer.setVisibility(View.VISIBLE);
                }

                tvMobile.setText(wsUser.mobile);
                tvPhone.setText(wsUser.phone);
                tvFax.setText(wsUser.fax);
                tvOrgAddress.setText(wsUser.orgAddress);
                tvUserAddress.setText(wsUser.userAddress);
                // A non-empty title is joined to the name with ". ", so title "Dr" and name "N"
                // are shown as "Dr. N"; a null or empty title shows the name alone.
                if (wsUser.userTitle != null && wsUser.userTitle.length() > 0) {
                    tvUserName.setText(wsUser.userTitle + ". " + wsUser.userName);
                } else
                    tvUserName.setText(wsUser.userName);
                tvOrgName.setText(wsUser.orgName);
            } else {
                // Any status other than the success text is shown to the user as the error and the
                // screen goes back.
                Toast.makeText(getActivity(), successMessage, Toast.LENGTH_LONG).show();
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Checks on a pool thread whether the device already has a contact with the fetched user's
     * name, then on the UI thread either asks create-or-merge or inserts a new contact.
     */
    private class AsyncSaveContact extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(getActivity());
            if (!getActivity().isFinishing()) {
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.progress_dialog_wait));
                progressDialog.show();
                // Like AsyncUser, back on key down cancels the task and dismisses the dialog, but
                // here it never navigates back.
                progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (asyncSaveContact != null) {
                                asyncSaveContact.cancel(true);
                                progressDialog.dismiss();
                            }
                        }
                        return true;
                    }
                });
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean isExist = false;
            Cursor curUrl = getActivity().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC ");
            if (curUrl != null && curUrl.getCount() > 0) {
                if (curUrl.moveToFirst()) {
                    do {
                        long contactId = curUrl.getLong(curUrl.getColumnIndex("_ID"));
                        String where = ContactsContract.Data.CONTACT_ID + "=" + contactId;
                        Cursor curData = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, where, null, null);

                        if (curData != null && curData.getCount() > 0) {
                            if (curData.moveToFirst()) {
                                String userName = curData.getString(curData.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                                if (userName.equals(wsUser.userName)) {
                                    isExist = true;
                                    // The break skips the close below, so the matching cursor is
                                    // closed here first.
                                    curData.close();
                                    break;
                                }
                            }
                        }
                        if (curData != null)
                            curData.close();
                    } while (curUrl.moveToNext());
                }
            }
            if (curUrl != null)
                curUrl.close();
            return isExist;
        }

        @Override
        protected void onPostExecute(Boolean isExist) {
            super.onPostExecute(isExist);
            if (isCancelled())
                return;
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // A match leads to the create-or-merge dialog. No match inserts the contact directly,
            // and addContact then runs on the UI thread.
            if (isExist)
                addOrMergeContact();
            else
                addContact();
        }
    }
}
