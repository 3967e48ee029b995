/*
 * Builds a mail search form, shown either as a dialog or embedded over the activity with a dimmed
 * backdrop, and hands a MailSearchModel to its target fragment. On creation it reads the project's
 * search schema, custom fields and restricted fields from the local Database. It uses them to show
 * fixed rows and to inflate dynamic rows, then refills everything from a model passed in the
 * arguments. Pick-list buttons open list dialogs that share one CommonListAdapter and one
 * attributeList, and write choices back into button text, button tags and per-button selected
 * lists. searchClick reads every widget into a fresh model, delivers it through onActivityResult
 * with request code 501 and closes the form. Dynamic rows rely on their view id equalling their
 * child index, which is how saved custom and restricted values find their rows again.
 */
package com.soldenor.aconexmobileandroid.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.adpter.CommonListAdapter;
import com.soldenor.aconexmobileandroid.adpter.SingleChoiceListAdapter;
import com.soldenor.aconexmobileandroid.database.Database;
import com.soldenor.aconexmobileandroid.database.DatabaseField;
import com.soldenor.aconexmobileandroid.model.MailSearchModel;
import com.soldenor.aconexmobileandroid.model.SchemaValuesModel;
import com.soldenor.aconexmobileandroid.utils.CustomDatePicker;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.soldenor.aconexmobileandroid.view.MailActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

public class MailOptionDialogFragment extends DialogFragment implements OnClickListener, TextView.OnEditorActionListener {

    /**
     * Dimmed backdrop used only when the form is embedded rather than shown as a dialog. It fades
     * in on open, and a tap on it fades it out and closes the form.
     */
    private FrameLayout backView;
    private RelativeLayout rlParent;
    private Button btnSearch, btnReset, btnAttribute1, btnAttribute2, btnAttribute3, btnAttribute4, btnDueDate, btnSentDate, btnClosedOutDate, btnType, btnStatus, btnReasonForIssue;
    /**
     * attributeList holds the options of whichever pick-list dialog is open and backs
     * commonListAdapter, so each dialog clears and refills it. The selectedList fields keep the
     * names chosen for each pick-list button between openings, and searchClick copies them into
     * the model.
     */
    private ArrayList<String> attributeList, selectedListAttribute1, selectedListAttribute2, selectedListAttribute3, selectedListAttribute4, selectedListStatus, selectedListType, selectedListReasonForIssue;
    /**
     * One adapter is shared by the attribute, type, status and reason dialogs. Each click handler
     * loads that button's selected list into it before the dialog opens.
     */
    private CommonListAdapter commonListAdapter;
    private Database mDatabase;
    private SoldenorApp soldenorApp;
    private DatabaseField databaseField;
    private Switch switchMyMailOnly;
    private EditText etMailNo, etSubject, etBody, etFrom, etTo, etFromOrgName, etToOrgName;
    /**
     * Restored from the arguments on creation, then replaced by a new instance on every search and
     * filled by searchClick, getCustomFieldSearch and getRestrictedFieldSearch.
     */
    private MailSearchModel mailSearchModel;
    /**
     * llDynamicFields holds one row per custom field, and llRestrictedFields holds a header plus
     * one row per restricted field. In both, a row's id equals its child index at insertion.
     */
    private LinearLayout llMailNo, llSubject, llType, llBody, llStatus, llDueDate, llSentDate, llAttribute1, llAttribute2, llAttribute3, llAttribute4, llFrom, llTo, llFromOrgName, llToOrgName, llReasonForIssue, llClosedOutDate, llDynamicFields, llRestrictedFields;
    /**
     * Label views whose text comes from the schema field names. searchClick stores each label
     * beside its value, and several serve as dialog titles.
     */
    private TextView tvMailNo, tvSubject, tvType, tvBody, tvStatus, tvDueDate, tvSentDate, tvAttribute1, tvAttribute2, tvAttribute3, tvAttribute4, tvFrom, tvTo, tvFromOrgName, tvToOrgName, tvReasonForIssue, tvClosedOutDate;

    /**
     * Records whether a date has been picked for a restricted field.
     * showRestrictedFieldDateDialog and its Clear button toggle it.
     */
    private boolean isDataSelected = false;

    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment. Input
     * arrives through getArguments instead.
     */
    public MailOptionDialogFragment() {
    }

    /**
     * Inflates the form, wires the listeners, builds rows from the schema and then restores any
     * saved search. The schema methods must run before the restore methods, because
     * setCustomFieldSearchData and setRestrictedFieldSearchData look rows up by child index. The
     * selected lists are created before the restore so that setMailSearchDataToView can replace
     * them with the model's lists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is non-null only when shown as a dialog. In that case the dialog gets a title,
        // and the keyboard is kept hidden for both the dialog window and the activity.
        if (getDialog() != null) {
            getDialog().setTitle("Refine");
            getDialog().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        // Inflated with a null root, so layout attributes on the root element are not applied from
        // any parent container.
        View view = inflater.inflate(R.layout.mail_option_dialog_fragment, null);
        // The application object supplies the database and the shared preferences that hold the
        // current project id.
        soldenorApp = (SoldenorApp) getActivity().getApplicationContext();

        backView = (FrameLayout) view.findViewById(R.id.mail_option_dialog_fragment_fl_bg);

        // Embedded mode: the backdrop starts invisible and fades from 0 to 0.7 alpha after a 250
        // ms delay over 500 ms, and fillAfter keeps it at 0.7. The in-layout title is shown
        // because there is no dialog title bar.
        if (getDialog() == null) {
            AlphaAnimation anim = getAlphaAnimation(0f, .7f, true);
            backView.setVisibility(View.INVISIBLE);
            backView.startAnimation(anim);
            backView.setOnClickListener(this);
            ((TextView) view.findViewById(R.id.mail_options_dialog_fragment_tv_title)).setVisibility(View.VISIBLE);
        } else {
            // Dialog mode hides the backdrop and the in-layout title, since the title was already
            // set on the dialog above.
            backView.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.mail_options_dialog_fragment_tv_title)).setVisibility(View.GONE);
        }

        tvMailNo = (TextView) view.findViewById(R.id.mail_options_dialog_fragment_tv_mail_no);
        tvSubject = (TextView) view.findViewById(R.id.mail_options_dialog_fragment_tv_subject);
        tvType = (TextView) view.findViewById(R.id.mail_options_dialog_fragment_tv_type);
        tvBody = (TextView) view.findViewById(R.id.mail_options_dialog_fragment_tv_body);
        tvStatus = (TextView) view.findViewById(R.id.mail_options_dialog_fragment_tv_status);
        tvDueDate = (TextView) view.findViewById(R.id.mail_options_dialog_fragment_tv_due_date);
        tvSentDate = (TextView) view.findViewById(R.id.mail_options_dialog_fragment_tv_sent_date);
        tvAttribute1 = (TextView) view.findViewById(R.id.mail_options_dialog_fragment_tv_attribute_1);
        tvAttribute2 = (TextView) view.findViewById(R.id.mail_options_dialog_fragment_tv_attribute_2);
        tvAttribute3 = (TextView) view.findViewById(R.id.mail_options_dialog_fragment_tv_attribute_3);
        tvAttribute4 = (TextView) view.findViewById(R.id.mail_options_dialog_fragment_tv_attribute_4);
        tvFrom = (TextView) view.findViewById(R.id.mail_options_dialog_fragment_tv_from);
        tvTo = (TextView) view.findViewById(R.id.mail_options_dialog_fragment_tv_to);
        tvFromOrgName = (TextView) view.findViewById(R.id.mail_options_dialog_fragment_tv_from_org_name);
        tvToOrgName = (TextView) view.findViewById(R.id.mail_options_dialog_fragment_tv_to_org_name);
        tvReasonForIssue = (TextView) view.findViewById(R.id.mail_options_dialog_fragment_tv_reason_for_issue);
        tvClosedOutDate = (TextView) view.findViewById(R.id.mail_options_dialog_fragment_tv_closed_out_date);

        switchMyMailOnly = (Switch) view.findViewById(R.id.mail_options_dialog_fragment_switch_my_mail_only);

        llMailNo = (LinearLayout) view.findViewById(R.id.mail_options_dialog_fragment_ll_mail_no);
        llSubject = (LinearLayout) view.findViewById(R.id.mail_options_dialog_fragment_ll_subject);
        llType = (LinearLayout) view.findViewById(R.id.mail_options_dialog_fragment_ll_type);
        llBody = (LinearLayout) view.findViewById(R.id.mail_options_dialog_fragment_ll_body);
        llStatus = (LinearLayout) view.findViewById(R.id.mail_options_dialog_fragment_ll_status);
        llDueDate = (LinearLayout) view.findViewById(R.id.mail_options_dialog_fragment_ll_due_date);
        llSentDate = (LinearLayout) view.findViewById(R.id.mail_options_dialog_fragment_ll_sent_date);
        llAttribute1 = (LinearLayout) view.findViewById(R.id.mail_options_dialog_fragment_ll_attribute_1);
        llAttribute2 = (LinearLayout) view.findViewById(R.id.mail_options_dialog_fragment_ll_attribute_2);
        llAttribute3 = (LinearLayout) view.findViewById(R.id.mail_options_dialog_fragment_ll_attribute_3);
        llAttribute4 = (LinearLayout) view.findViewById(R.id.mail_options_dialog_fragment_ll_attribute_4);
        llFrom = (LinearLayout) view.findViewById(R.id.mail_options_dialog_fragment_ll_from);
        llTo = (LinearLayout) view.findViewById(R.id.mail_options_dialog_fragment_ll_to);
        llFromOrgName = (LinearLayout) view.findViewById(R.id.mail_options_dialog_fragment_ll_from_org_name);
        llToOrgName = (LinearLayout) view.findViewById(R.id.mail_options_dialog_fragment_ll_to_org_name);
        llReasonForIssue = (LinearLayout) view.findViewById(R.id.mail_options_dialog_fragment_ll_reason_for_issue);
        llClosedOutDate = (LinearLayout) view.findViewById(R.id.mail_options_dialog_fragment_ll_closed_out_date);
        llDynamicFields = (LinearLayout) view.findViewById(R.id.mail_options_dialog_fragment_ll_dynamic_fields);
        llRestrictedFields = (LinearLayout) view.findViewById(R.id.mail_options_dialog_fragment_ll_restricted_fields);

        rlParent = (RelativeLayout) view.findViewById(R.id.mail_option_dialog_fragment_rl_parent);

        btnSearch = (Button) view.findViewById(R.id.mail_options_dialog_fragment_btn_search);
        btnReset = (Button) view.findViewById(R.id.mail_options_dialog_fragment_btn_reset);
        btnAttribute1 = (Button) view.findViewById(R.id.mail_options_dialog_fragment_btn_attribue_1);
        btnAttribute2 = (Button) view.findViewById(R.id.mail_options_dialog_fragment_btn_attribue_2);
        btnAttribute3 = (Button) view.findViewById(R.id.mail_options_dialog_fragment_btn_attribue_3);
        btnAttribute4 = (Button) view.findViewById(R.id.mail_options_dialog_fragment_btn_attribue_4);
        btnDueDate = (Button) view.findViewById(R.id.mail_options_dialog_fragment_btn_due_date);
        btnSentDate = (Button) view.findViewById(R.id.mail_options_dialog_fragment_btn_sent_date);
        btnClosedOutDate = (Button) view.findViewById(R.id.mail_options_dialog_fragment_btn_closed_out_date);
        btnType = (Button) view.findViewById(R.id.mail_options_dialog_fragment_btn_type);
        btnStatus = (Button) view.findViewById(R.id.mail_options_dialog_fragment_btn_status);
        btnReasonForIssue = (Button) view.findViewById(R.id.mail_options_dialog_fragment_btn_reason_for_issue);

        etMailNo = (EditText) view.findViewById(R.id.mail_options_dialog_fragment_et_mail_no);
        etSubject = (EditText) view.findViewById(R.id.mail_options_dialog_fragment_et_subject);
        etBody = (EditText) view.findViewById(R.id.mail_options_dialog_fragment_et_body);
        etFrom = (EditText) view.findViewById(R.id.mail_options_dialog_fragment_et_from);
        etTo = (EditText) view.findViewById(R.id.mail_options_dialog_fragment_et_to);
        etFromOrgName = (EditText) view.findViewById(R.id.mail_options_dialog_fragment_et_from_org_name);
        etToOrgName = (EditText) view.findViewById(R.id.mail_options_dialog_fragment_et_to_org_name);

        // Every fixed button routes to this fragment's onClick, which switches on the view id.
        btnSearch.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        btnAttribute1.setOnClickListener(this);
        btnAttribute2.setOnClickListener(this);
        btnAttribute3.setOnClickListener(this);
        btnAttribute4.setOnClickListener(this);
        btnDueDate.setOnClickListener(this);
        btnSentDate.setOnClickListener(this);
        btnClosedOutDate.setOnClickListener(this);
        btnType.setOnClickListener(this);
        btnStatus.setOnClickListener(this);
        btnReasonForIssue.setOnClickListener(this);

        // Pressing the keyboard's search action in any of these seven boxes runs the search at
        // once through onEditorAction.
        etMailNo.setOnEditorActionListener(this);
        etSubject.setOnEditorActionListener(this);
        etBody.setOnEditorActionListener(this);
        etFrom.setOnEditorActionListener(this);
        etTo.setOnEditorActionListener(this);
        etFromOrgName.setOnEditorActionListener(this);
        etToOrgName.setOnEditorActionListener(this);

        // databaseField only supplies column-name constants, used for cursor lookups and as
        // hash-map keys.
        mDatabase = soldenorApp.getDatabase();
        databaseField = new DatabaseField();

        // Fixed rows are made visible from the schema first, then custom and restricted rows are
        // inflated. All three read the database synchronously during view creation.
        setAdvancedSearchFieldFromSchema();
        setCustomSearchFieldFromSchema();
        setRestrictedSearchFieldFromSchema();

        // These lists start empty here; setMailSearchDataToView may swap them for the model's
        // lists below.
        attributeList = new ArrayList<>();
        selectedListAttribute1 = new ArrayList<>();
        selectedListAttribute2 = new ArrayList<>();
        selectedListAttribute3 = new ArrayList<>();
        selectedListAttribute4 = new ArrayList<>();
        selectedListStatus = new ArrayList<>();
        selectedListType = new ArrayList<>();
        selectedListReasonForIssue = new ArrayList<>();
        commonListAdapter = new CommonListAdapter(getActivity(), attributeList);

        // On tablets the parent padding and the divider are removed. The cast requires the host
        // activity to be a MailActivity.
        if (((MailActivity) getActivity()).isTablet()) {
            rlParent.setPadding(0, 0, 0, 0);
            view.findViewById(R.id.mail_option_dialog_fragment_view_divider).setVisibility(View.GONE);
        }

        // A previous search arrives serialized under the intent_mail_search_model key and is
        // written back into the fixed fields, custom rows and restricted rows. Without arguments a
        // blank model is used.
        if (getArguments() != null) {
            mailSearchModel = (MailSearchModel) getArguments().getSerializable(getString(R.string.intent_mail_search_model));
            setMailSearchDataToView();
            setCustomFieldSearchData();
            setRestrictedFieldSearchData();
        } else {
            mailSearchModel = new MailSearchModel();
        }

        return view;
    }

    /**
     * Copies a saved model into the fixed widgets. Text values are set only when non-empty, so
     * blanks keep the layout defaults. List values are joined with a bare comma for the button
     * text, e.g. ["A", "B"] becomes "A,B". The matching selected-list field takes the model's
     * list, so the next dialog opens with those items ticked.
     */
    private void setMailSearchDataToView() {

        if (mailSearchModel != null) {
            if (!TextUtils.isEmpty(mailSearchModel.getMailNo())) {
                etMailNo.setText(mailSearchModel.getMailNo());
            }

            // The switch is set unconditionally, unlike the text fields, since a boolean has no
            // empty case.
            switchMyMailOnly.setChecked(mailSearchModel.isMyMailOnly());

            if (!TextUtils.isEmpty(mailSearchModel.getMailTo())) {
                etTo.setText(mailSearchModel.getMailTo());
            }

            if (!TextUtils.isEmpty(mailSearchModel.getMailFrom())) {
                etFrom.setText(mailSearchModel.getMailFrom());
            }

            if (!TextUtils.isEmpty(mailSearchModel.getSubject())) {
                etSubject.setText(mailSearchModel.getSubject());
            }

            if (!TextUtils.isEmpty(mailSearchModel.getBody())) {
                etBody.setText(mailSearchModel.getBody());
            }

            if (!TextUtils.isEmpty(mailSearchModel.getToOrganizationName())) {
                etToOrgName.setText(mailSearchModel.getToOrganizationName());
            }

            if (!TextUtils.isEmpty(mailSearchModel.getFromOrganizationName())) {
                etFromOrgName.setText(mailSearchModel.getFromOrganizationName());
            }

            if (!TextUtils.isEmpty(mailSearchModel.getMailDueDate())) {
                btnDueDate.setText(mailSearchModel.getMailDueDate());
            }

            if (!TextUtils.isEmpty(mailSearchModel.getMailSentDate())) {
                btnSentDate.setText(mailSearchModel.getMailSentDate());
            }

            if (!TextUtils.isEmpty(mailSearchModel.getMailCloseOutDate())) {
                btnClosedOutDate.setText(mailSearchModel.getMailCloseOutDate());
            }

            // Type is restored only when both its id string and its name list are present. The id
            // string goes into the button tag because searchClick reads the tag, not the text, to
            // get the ids.
            if (!TextUtils.isEmpty(mailSearchModel.getMailTypeId()) && mailSearchModel.getMailTypeList() != null && mailSearchModel.getMailTypeList().size() > 0) {
                // data starts null and the first item replaces it, so the joined text never begins
                // with a comma.
                String data = null;

                for (int i = 0, size = mailSearchModel.getMailTypeList().size(); i < size; i++) {
                    if (i == 0) {
                        data = mailSearchModel.getMailTypeList().get(i);
                    } else {
                        data += "," + mailSearchModel.getMailTypeList().get(i);
                    }
                }

                btnType.setTag(mailSearchModel.getMailTypeId());
                btnType.setText(data);
                selectedListType = mailSearchModel.getMailTypeList();
            }

            // Attributes have no id tag. Only the names are kept, and searchClick sends those
            // names.
            if (mailSearchModel.getAttribute1() != null && mailSearchModel.getAttribute1().size() > 0) {
                String data = null;

                for (int i = 0, size = mailSearchModel.getAttribute1().size(); i < size; i++) {
                    if (i == 0) {
                        data = mailSearchModel.getAttribute1().get(i);
                    } else {
                        data += "," + mailSearchModel.getAttribute1().get(i);
                    }
                }

                btnAttribute1.setText(data);
                selectedListAttribute1 = mailSearchModel.getAttribute1();
            }

            if (mailSearchModel.getAttribute2() != null && mailSearchModel.getAttribute2().size() > 0) {
                String data = null;

                for (int i = 0, size = mailSearchModel.getAttribute2().size(); i < size; i++) {
                    if (i == 0) {
                        data = mailSearchModel.getAttribute2().get(i);
                    } else {
                        data += "," + mailSearchModel.getAttribute2().get(i);
                    }
                }

                btnAttribute2.setText(data);
                selectedListAttribute2 = mailSearchModel.getAttribute2();
            }

            if (mailSearchModel.getAttribute3() != null && mailSearchModel.getAttribute3().size() > 0) {
                String data = null;

                for (int i = 0, size = mailSearchModel.getAttribute3().size(); i < size; i++) {
                    if (i == 0) {
                        data = mailSearchModel.getAttribute3().get(i);
                    } else {
                        data += "," + mailSearchModel.getAttribute3().get(i);
                    }
                }

                btnAttribute3.setText(data);
                selectedListAttribute3 = mailSearchModel.getAttribute3();
            }

            if (mailSearchModel.getAttribute4() != null && mailSearchModel.getAttribute4().size() > 0) {
                String data = null;

                for (int i = 0, size = mailSearchModel.getAttribute4().size(); i < size; i++) {
                    if (i == 0) {
                        data = mailSearchModel.getAttribute4().get(i);
                    } else {
                        data += "," + mailSearchModel.getAttribute4().get(i);
                    }
                }

                btnAttribute4.setText(data);
                selectedListAttribute4 = mailSearchModel.getAttribute4();
            }

            // Status follows the same rule as type: the id string goes to the tag, and the names
            // go to the text and to selectedListStatus.
            if (!TextUtils.isEmpty(mailSearchModel.getMailStatusId()) && mailSearchModel.getMailStatusList() != null && mailSearchModel.getMailStatusList().size() > 0) {
                String data = null;

                for (int i = 0, size = mailSearchModel.getMailStatusList().size(); i < size; i++) {
                    if (i == 0) {
                        data = mailSearchModel.getMailStatusList().get(i);
                    } else {
                        data += "," + mailSearchModel.getMailStatusList().get(i);
                    }
                }

                btnStatus.setTag(mailSearchModel.getMailStatusId());
                btnStatus.setText(data);
                selectedListStatus = mailSearchModel.getMailStatusList();
            }

            // Reason for issue is restored the same way as type and status, with its ids in the
            // button tag.
            if (!TextUtils.isEmpty(mailSearchModel.getReasonForIssueId()) && mailSearchModel.getReasonForIssueList() != null && mailSearchModel.getReasonForIssueList().size() > 0) {
                String data = null;

                for (int i = 0, size = mailSearchModel.getReasonForIssueList().size(); i < size; i++) {
                    if (i == 0) {
                        data = mailSearchModel.getReasonForIssueList().get(i);
                    } else {
                        data += "," + mailSearchModel.getReasonForIssueList().get(i);
                    }
                }

                btnReasonForIssue.setTag(mailSearchModel.getReasonForIssueId());
                btnReasonForIssue.setText(data);
                selectedListReasonForIssue = mailSearchModel.getReasonForIssueList();
            }
        }
    }

    /**
     * Handles editor actions from the seven fixed text boxes. Only the search action triggers
     * searchClick, directly and without the fade that the search button uses. The keyboard is
     * hidden using etMailNo as the token view, whichever box fired. Returning false lets the
     * default editor handling continue.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        int id = v.getId();
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            Utils.hideSoftKeyBoard(getActivity(), etMailNo);
            searchClick();
        }

        return false;
    }

    /**
     * Walks the project's search schema rows and compares each identifier, ignoring case, against
     * the known ones. A match makes the corresponding row visible and labels it with the schema
     * field name. Pick-list fields (type, status, the four attributes and reason) are shown only
     * when their schema values are non-blank after trimming, because their dialogs list those
     * values. Identifiers that match nothing are ignored, and their rows are not made visible
     * here.
     */
    private void setAdvancedSearchFieldFromSchema() {

        // The project id is read from shared preferences each time, and the schema query is
        // limited to that project.
        Cursor cursor = mDatabase.getMailSearchSchema(soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), ""));

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Each branch re-reads the identifier column; the first matching identifier wins,
                // so each cursor row changes at most one form row.
                if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER)).equalsIgnoreCase("docno")) {
                    llMailNo.setVisibility(View.VISIBLE);
                    tvMailNo.setText(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_FIELDNAME)));
                } else if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER)).equalsIgnoreCase("subject")) {
                    llSubject.setVisibility(View.VISIBLE);
                    tvSubject.setText(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_FIELDNAME)));
                } else if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER)).equalsIgnoreCase("corrdata")) {
                    llBody.setVisibility(View.VISIBLE);
                    tvBody.setText(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_FIELDNAME)));
                } else if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER)).equalsIgnoreCase("corrtypeid")) {
                    // The schema values string is trimmed before the length check, so
                    // whitespace-only values keep the row from being shown.
                    if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_SCHEMA_VALUES)).trim().length() > 0) {
                        llType.setVisibility(View.VISIBLE);
                        tvType.setText(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_FIELDNAME)));
                    }
                } else if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER)).equalsIgnoreCase("tostatusid")) {
                    if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_SCHEMA_VALUES)).trim().length() > 0) {
                        llStatus.setVisibility(View.VISIBLE);
                        tvStatus.setText(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_FIELDNAME)));
                    }
                } else if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER)).equalsIgnoreCase("responsedate")) {
                    llDueDate.setVisibility(View.VISIBLE);
                    // The due date label gets "Date" appended with no space, so a field name
                    // "Response" shows as "ResponseDate".
                    tvDueDate.setText(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_FIELDNAME)) + "Date");
                } else if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER)).equalsIgnoreCase("sentdate")) {
                    llSentDate.setVisibility(View.VISIBLE);
                    tvSentDate.setText(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_FIELDNAME)));
                } else if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER)).equalsIgnoreCase("attribute")) {
                    if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_SCHEMA_VALUES)).trim().length() > 0) {
                        llAttribute1.setVisibility(View.VISIBLE);
                        tvAttribute1.setText(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_FIELDNAME)));
                    }
                } else if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER)).equalsIgnoreCase("secondaryattribute")) {
                    if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_SCHEMA_VALUES)).trim().length() > 0) {
                        llAttribute2.setVisibility(View.VISIBLE);
                        tvAttribute2.setText(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_FIELDNAME)));
                    }
                } else if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER)).equalsIgnoreCase("thirdattribute")) {
                    if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_SCHEMA_VALUES)).trim().length() > 0) {
                        llAttribute3.setVisibility(View.VISIBLE);
                        tvAttribute3.setText(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_FIELDNAME)));
                    }
                } else if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER)).equalsIgnoreCase("fourthattribute")) {
                    if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_SCHEMA_VALUES)).trim().length() > 0) {
                        llAttribute4.setVisibility(View.VISIBLE);
                        tvAttribute4.setText(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_FIELDNAME)));
                    }
                } else if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER)).equalsIgnoreCase("fromuserfullname")) {
                    llFrom.setVisibility(View.VISIBLE);
                    tvFrom.setText(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_FIELDNAME)));
                } else if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER)).equalsIgnoreCase("touserfullname")) {
                    llTo.setVisibility(View.VISIBLE);
                    tvTo.setText(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_FIELDNAME)));
                } else if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER)).equalsIgnoreCase("fromtradingname")) {
                    llFromOrgName.setVisibility(View.VISIBLE);
                    tvFromOrgName.setText(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_FIELDNAME)));
                } else if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER)).equalsIgnoreCase("totradingname")) {
                    llToOrgName.setVisibility(View.VISIBLE);
                    tvToOrgName.setText(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_FIELDNAME)));
                } else if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER)).equalsIgnoreCase("reasonforissueid")) {
                    if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_SCHEMA_VALUES)).trim().length() > 0) {
                        llReasonForIssue.setVisibility(View.VISIBLE);
                        tvReasonForIssue.setText(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_FIELDNAME)));
                    }
                } else if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER)).equalsIgnoreCase("closedoutdate")) {
                    llClosedOutDate.setVisibility(View.VISIBLE);
                    // Closed-out date gets the same "Date" suffix as the due date label.
                    tvClosedOutDate.setText(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_FIELDNAME)) + "Date");
                }
            }
            // The cursor is closed after the loop. A null cursor skips the whole method, leaving
            // every row as the layout defines it.
            cursor.close();
        }
    }

    /**
     * Inflates one row into llDynamicFields per distinct custom field, choosing a text, date or
     * picker layout from the data type in the JSON blob stored with each cursor row. Every row
     * gets its child index as id and the parsed SchemaValuesModel as tag. getCustomFieldSearch,
     * clearCustomFieldData and onClick read the type back from that tag. Data types outside the
     * listed ones add no row.
     */
    private void setCustomSearchFieldFromSchema() {
        Cursor cursor = mDatabase.getCustomFields();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = null;
        TextView tvLabel = null;

        if (cursor != null) {
            ArrayList<String> arrIdentifiers = new ArrayList<>();

            // Rows are visited by position. Each blob is turned into a string with the platform
            // default charset and parsed by Gson into a SchemaValuesModel.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                byte[] blob = cursor.getBlob(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_SCHEMA_VALUES_MODEL));
                Gson gsonBin = new Gson();
                SchemaValuesModel valuesModel = gsonBin.fromJson(new String(blob), new TypeToken<SchemaValuesModel>() {
                }.getType());

                // Duplicate fields are skipped. The check uses the model's identifier while the
                // list stores the cursor column's identifier, so deduplication holds when the two
                // agree.
                if (!arrIdentifiers.contains(valuesModel.getIdentifier())) {
                    if (valuesModel.getDataType().equalsIgnoreCase("SINGLE_LINE_TEXT") || valuesModel.getDataType().equalsIgnoreCase("NUMBER")) {
                        view = inflater.inflate(R.layout.row_search_custom_field_text, null);
                        tvLabel = (TextView) view.findViewById(R.id.row_search_custom_field_text_tv_label);
                        EditText etCustomFields = (EditText) view.findViewById(R.id.row_search_custom_field_text_et_value);

                        if (valuesModel.getDataType().equalsIgnoreCase("NUMBER")) {
                            // NUMBER shares the text row with SINGLE_LINE_TEXT but switches the
                            // keyboard to digits.
                            etCustomFields.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }

                        tvLabel.setText(valuesModel.getLabel());
                        // The id is the child count before adding, e.g. the third row gets id 2.
                        // This equals its index and is saved as "Id" by getCustomFieldSearch.
                        view.setId(llDynamicFields.getChildCount());
                        view.setTag(valuesModel);
                        llDynamicFields.addView(view);
                    } else if (valuesModel.getDataType().equalsIgnoreCase("DATE")) {
                        view = inflater.inflate(R.layout.row_search_custom_field_date, null);
                        tvLabel = (TextView) view.findViewById(R.id.row_search_custom_field_date_tv_label);
                        Button btnCalender = (Button) view.findViewById(R.id.row_search_custom_field_date_btn_calender);
                        tvLabel.setText(valuesModel.getLabel());
                        // This flag is set as soon as any DATE custom field exists.
                        // showRestrictedFieldDateDialog writes a picked date whatever its value.
                        // Its Clear button resets the flag to false, and the next pick
                        // after that writes its date and sets the flag back to true.
                        isDataSelected = true;
                        // The calendar button's id is row_search_custom_field_date_btn_calender,
                        // which onClick routes to showCustomFieldDateDialog.
                        btnCalender.setOnClickListener(this);
                        view.setId(llDynamicFields.getChildCount());
                        view.setTag(valuesModel);
                        llDynamicFields.addView(view);
                    } else if (valuesModel.getDataType().equalsIgnoreCase("BOOLEAN")) {
                        view = inflater.inflate(R.layout.row_search_custom_field_spinner, null);
                        tvLabel = (TextView) view.findViewById(R.id.row_search_custom_field_spinner_tv_label);
                        TextView change = (TextView) view.findViewById(R.id.row_search_custom_field_spinner_tv_spnr);
                        tvLabel.setText(valuesModel.getLabel());
                        // Yes and No are appended to the model's single-select list, so the
                        // BOOLEAN row opens the same single-choice dialog as SINGLE_SELECT.
                        // onClick picks that dialog for every picker type other than USER and
                        // MULTI_SELECT.
                        valuesModel.getSingleSelectOptionsList().add("Yes");
                        valuesModel.getSingleSelectOptionsList().add("No");
                        // The picker text view carries the model too, because onClick receives
                        // only that view and needs its type and options.
                        change.setTag(valuesModel);
                        change.setOnClickListener(this);
                        view.setId(llDynamicFields.getChildCount());
                        view.setTag(valuesModel);
                        llDynamicFields.addView(view);
                    } else if (valuesModel.getDataType().equalsIgnoreCase("SINGLE_SELECT")) {
                        view = inflater.inflate(R.layout.row_search_custom_field_spinner, null);
                        tvLabel = (TextView) view.findViewById(R.id.row_search_custom_field_spinner_tv_label);
                        TextView change = (TextView) view.findViewById(R.id.row_search_custom_field_spinner_tv_spnr);
                        tvLabel.setText(valuesModel.getLabel());
                        change.setTag(valuesModel);
                        change.setOnClickListener(this);
                        view.setTag(valuesModel);
                        view.setId(llDynamicFields.getChildCount());
                        llDynamicFields.addView(view);
                    } else if (valuesModel.getDataType().equalsIgnoreCase("MULTI_SELECT")) {
                        view = inflater.inflate(R.layout.row_search_custom_field_spinner, null);
                        tvLabel = (TextView) view.findViewById(R.id.row_search_custom_field_spinner_tv_label);
                        TextView change = (TextView) view.findViewById(R.id.row_search_custom_field_spinner_tv_spnr);
                        tvLabel.setText(valuesModel.getLabel());
                        change.setTag(valuesModel);
                        change.setOnClickListener(this);
                        view.setTag(valuesModel);
                        view.setId(llDynamicFields.getChildCount());
                        llDynamicFields.addView(view);
                    } else if (valuesModel.getDataType().equalsIgnoreCase("MULTI_LINE_TEXT")) {
                        // MULTI_LINE_TEXT reuses the single text row layout with its default input
                        // type.
                        view = inflater.inflate(R.layout.row_search_custom_field_text, null);
                        tvLabel = (TextView) view.findViewById(R.id.row_search_custom_field_text_tv_label);
                        EditText etCustomFields = (EditText) view.findViewById(R.id.row_search_custom_field_text_et_value);
                        tvLabel.setText(valuesModel.getLabel());
                        view.setTag(valuesModel);
                        view.setId(llDynamicFields.getChildCount());
                        llDynamicFields.addView(view);
                    } else if (valuesModel.getDataType().equalsIgnoreCase("USER")) {
                        // USER gets a picker row; onClick opens the multi-choice dialog for it,
                        // listing the model's user map values.
                        view = inflater.inflate(R.layout.row_search_custom_field_spinner, null);
                        tvLabel = (TextView) view.findViewById(R.id.row_search_custom_field_spinner_tv_label);
                        TextView change = (TextView) view.findViewById(R.id.row_search_custom_field_spinner_tv_spnr);
                        tvLabel.setText(valuesModel.getLabel());
                        change.setTag(valuesModel);
                        change.setOnClickListener(this);
                        view.setTag(valuesModel);
                        view.setId(llDynamicFields.getChildCount());
                        llDynamicFields.addView(view);
                    }

                    // Recorded after the type checks, so a field of an unknown type is also marked
                    // as seen.
                    arrIdentifiers.add(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_CUSTOM_FIELDS_IDENTIFIER)));
                }
            }
            cursor.close();
        }
    }

    /**
     * One row per restricted field after a header (child 0, which getRestrictedFieldSearch skips).
     * A row's id is its index and its tag is dataType<split>identifier<split>label, as
     * getRestrictedFieldSearch and setRestrictedFieldSearchData read them.
     */
    private void setRestrictedSearchFieldFromSchema() {
        Cursor cursor = mDatabase.getRestrictedFields();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ArrayList<String> arrIdentifiers = new ArrayList<>();
        // A null cursor ends the loop immediately, and no rows or header are added.
        while (cursor != null && cursor.moveToNext()) {
            String dataType = cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_DATA_TYPE));
            String identifier = cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_IDENTIFIER));
            final SchemaValuesModel valuesModel = new Gson().fromJson(new String(cursor.getBlob(cursor.getColumnIndex(
                    databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_SCHEMA_VALUES_MODEL))), SchemaValuesModel.class);
            View view;
            // USER restricted fields and repeated identifiers get no row.
            if (arrIdentifiers.contains(identifier) || dataType.equalsIgnoreCase("USER")) {
                continue;
            } else if (dataType.equalsIgnoreCase("DATE")) {
                view = inflater.inflate(R.layout.row_search_restricted_field_date, null);
                // Restricted date buttons use their own listener instead of this fragment's
                // onClick, which has no case for them.
                view.findViewById(R.id.row_search_restricted_field_date_btn_calender).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRestrictedFieldDateDialog((Button) v);
                    }
                });
            } else if (dataType.equalsIgnoreCase("BOOLEAN") || dataType.endsWith("_SELECT")) {
                // This branch covers BOOLEAN and any type ending in uppercase "_SELECT". The
                // suffix test is case-sensitive, unlike the other type checks.
                view = inflater.inflate(R.layout.row_search_restricted_field_spinner, null);
                // Options are flattened into one string joined by restricted_field_spit_string,
                // which singleChoiceRestrictedFieldDialog splits back. BOOLEAN uses the fixed
                // "Yes;No". MULTI_SELECT takes the multi-select list, and any other _SELECT type
                // takes the single-select list.
                final String options = dataType.equalsIgnoreCase("BOOLEAN") ? "Yes;No"
                        : TextUtils.join(getString(R.string.restricted_field_spit_string), dataType.equalsIgnoreCase("MULTI_SELECT")
                        ? valuesModel.getMultiSelectOptionsList() : valuesModel.getSingleSelectOptionsList());
                view.findViewById(R.id.row_search_restricted_field_spinner_btn_spnr).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        singleChoiceRestrictedFieldDialog(options, (Button) v, valuesModel.getLabel());
                    }
                });
            } else {
                // All remaining types, such as text, number and multi-line, share one text layout.
                // The restore and read methods pick the widget by the type stored in the tag.
                view = inflater.inflate(R.layout.row_search_restricted_field_text, null);
            }
            // The header is added only before the first kept row, so no kept rows means
            // llRestrictedFields stays empty. Its empty tag makes it match no type when read or
            // cleared.
            if (llRestrictedFields.getChildCount() == 0) {
                View header = inflater.inflate(R.layout.row_search_restricted_field_header, null);
                header.setTag("");
                llRestrictedFields.addView(header);
            }
            arrIdentifiers.add(identifier);
            ((TextView) view.findViewById(R.id.row_search_restricted_field_tv_label)).setText(valuesModel.getLabel());
            // Because the header is child 0, the first field row gets id 1, and ids still equal
            // child indexes.
            view.setId(llRestrictedFields.getChildCount());
            // The tag packs type, identifier and label joined by the split string.
            // getRestrictedFieldSearch and clearRestrictedFieldData split it back into tagData[0],
            // [1] and [2].
            view.setTag(dataType + getString(R.string.split) + identifier + getString(R.string.split) + valuesModel.getLabel());
            llRestrictedFields.addView(view);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Writes saved custom values back into their rows. Each saved map's "Id" is used as a child
     * index, so it depends on setCustomFieldSearchFromSchema having rebuilt rows in the same order
     * as when the search was saved. The widget written is chosen by the saved "DataType", matching
     * the layout that type inflated.
     */
    private void setCustomFieldSearchData() {
        if (mailSearchModel != null && mailSearchModel.getCustomFields() != null && mailSearchModel.getCustomFields().size() > 0) {
            for (int i = 0, size = mailSearchModel.getCustomFields().size(); i < size; i++) {
                HashMap hashMap = mailSearchModel.getCustomFields().get(i);
                // "Id" is stored as a string and parsed back to an int before indexing.
                View view = (View) llDynamicFields.getChildAt(Integer.parseInt((String) hashMap.get("Id")));

                if (((String) hashMap.get("DataType")).equalsIgnoreCase("SINGLE_LINE_TEXT") || ((String) hashMap.get("DataType")).equalsIgnoreCase("NUMBER")) {
                    ((EditText) view.findViewById(R.id.row_search_custom_field_text_et_value)).setText((String) hashMap.get("Value"));
                } else if (((String) hashMap.get("DataType")).equalsIgnoreCase("DATE")) {
                    ((Button) view.findViewById(R.id.row_search_custom_field_date_btn_calender)).setText((String) hashMap.get("Value"));
                } else if (((String) hashMap.get("DataType")).equalsIgnoreCase("BOOLEAN")) {
                    ((TextView) view.findViewById(R.id.row_search_custom_field_spinner_tv_spnr)).setText((String) hashMap.get("Value"));
                } else if (((String) hashMap.get("DataType")).equalsIgnoreCase("SINGLE_SELECT")) {
                    ((TextView) view.findViewById(R.id.row_search_custom_field_spinner_tv_spnr)).setText((String) hashMap.get("Value"));
                } else if (((String) hashMap.get("DataType")).equalsIgnoreCase("MULTI_SELECT")) {
                    ((TextView) view.findViewById(R.id.row_search_custom_field_spinner_tv_spnr)).setText((String) hashMap.get("Value"));
                } else if (((String) hashMap.get("DataType")).equalsIgnoreCase("MULTI_LINE_TEXT")) {
                    ((EditText) view.findViewById(R.id.row_search_custom_field_text_et_value)).setText((String) hashMap.get("Value"));
                } else if (((String) hashMap.get("DataType")).equalsIgnoreCase("USER")) {
                    ((TextView) view.findViewById(R.id.row_search_custom_field_spinner_tv_spnr)).setText((String) hashMap.get("Value"));
                }
            }
        }
    }

    /**
     * Reads every custom row into a map with DataType, Identifier, Label, Value and Id keys,
     * keeping only rows with non-empty text. The list replaces the model's custom fields only when
     * it has at least one entry. Otherwise the model keeps what it held, which for the fresh model
     * from searchClick is its default.
     */
    private void getCustomFieldSearch() {
        int index = llDynamicFields.getChildCount();
        ArrayList<HashMap<String, String>> arrCustom = new ArrayList<>();

        for (int i = 0; i < index; i++) {
            View view = llDynamicFields.getChildAt(i);

            // Children without a model tag are skipped.
            if (view.getTag() != null) {
                SchemaValuesModel valuesModel = (SchemaValuesModel) view.getTag();
                HashMap<String, String> hashMap = new HashMap<>();
                String value = null;

                if (valuesModel.getDataType().equalsIgnoreCase("SINGLE_LINE_TEXT") || valuesModel.getDataType().equalsIgnoreCase("NUMBER")) {
                    value = ((EditText) view.findViewById(R.id.row_search_custom_field_text_et_value)).getText().toString();
                } else if (valuesModel.getDataType().equalsIgnoreCase("DATE")) {
                    value = ((Button) view.findViewById(R.id.row_search_custom_field_date_btn_calender)).getText().toString();
                } else if (valuesModel.getDataType().equalsIgnoreCase("BOOLEAN")) {
                    value = ((TextView) view.findViewById(R.id.row_search_custom_field_spinner_tv_spnr)).getText().toString();
                } else if (valuesModel.getDataType().equalsIgnoreCase("SINGLE_SELECT") || valuesModel.getDataType().equalsIgnoreCase("USER") || valuesModel.getDataType().equalsIgnoreCase("MULTI_SELECT")) {
                    value = ((TextView) view.findViewById(R.id.row_search_custom_field_spinner_tv_spnr)).getText().toString();
                } else if (valuesModel.getDataType().equalsIgnoreCase("MULTI_LINE_TEXT")) {
                    value = ((EditText) view.findViewById(R.id.row_search_custom_field_text_et_value)).getText().toString();
                }

                if (!TextUtils.isEmpty(value)) {
                    hashMap.put("DataType", valuesModel.getDataType());
                    hashMap.put("Identifier", valuesModel.getIdentifier());
                    hashMap.put("Label", valuesModel.getLabel());
                    hashMap.put("Value", value);
                    // Id records the row's child index so setCustomFieldSearchData can find the
                    // row again.
                    hashMap.put("Id", String.valueOf(view.getId()));
                    arrCustom.add(hashMap);
                }
            }
        }

        if (arrCustom.size() > 0) {
            mailSearchModel.setCustomFields(arrCustom);
        }
    }

    /**
     * Empties each custom row's input according to its type. Each child is cast to its
     * SchemaValuesModel tag without a null check; every row inflated by
     * setCustomSearchFieldFromSchema carries one.
     */
    private void clearCustomFieldData() {
        int index = llDynamicFields.getChildCount();

        for (int i = 0; i < index; i++) {
            View view = llDynamicFields.getChildAt(i);
            SchemaValuesModel valuesModel = (SchemaValuesModel) view.getTag();

            if (valuesModel.getDataType().equalsIgnoreCase("SINGLE_LINE_TEXT") || valuesModel.getDataType().equalsIgnoreCase("NUMBER")) {
                ((EditText) view.findViewById(R.id.row_search_custom_field_text_et_value)).setText("");
            } else if (valuesModel.getDataType().equalsIgnoreCase("DATE")) {
                ((Button) view.findViewById(R.id.row_search_custom_field_date_btn_calender)).setText("");
            } else if (valuesModel.getDataType().equalsIgnoreCase("SINGLE_SELECT") || valuesModel.getDataType().equalsIgnoreCase("USER") || valuesModel.getDataType().equalsIgnoreCase("BOOLEAN") || valuesModel.getDataType().equalsIgnoreCase("MULTI_SELECT")) {
                ((TextView) view.findViewById(R.id.row_search_custom_field_spinner_tv_spnr)).setText("");
            } else if (valuesModel.getDataType().equalsIgnoreCase("MULTI_LINE_TEXT")) {
                ((EditText) view.findViewById(R.id.row_search_custom_field_text_et_value)).setText("");
            }
        }
    }

    /**
     * Opens a date picker starting at today and writes the picked date into the given view. The
     * date is built as year-month-day with the month plus one, because DatePicker months count
     * from zero; month 2 becomes 3. It is then parsed and reformatted with the
     * date_format_yyyy_mm_dd pattern, so the stored text takes that pattern's form. A parse
     * failure is only printed and leaves the text as it was.
     */
    private void showCustomFieldDateDialog(final TextView tvLabel) {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format_yyyy_mm_dd));
                    String incomingNewDate = sdf.format(sdf.parse(year + "-" + (month + 1) + "-" + day));
                    tvLabel.setText(incomingNewDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Back or a touch outside closes the picker and leaves the field unchanged.
        datePicker.setCancelable(true);
        datePicker.setCanceledOnTouchOutside(true);
        // The negative button is relabelled Clear, and it empties the field as well as closing.
        datePicker.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.custom_date_picker_btn_clear), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                tvLabel.setText("");
            }
        });
        datePicker.show();
    }

    /**
     * Shows the field's single-select options in a list dialog with the current text pre-selected.
     * Tapping an option writes it and closes the dialog; Cancel closes it and clears the field.
     * The Done button and search box of the shared common_list layout are hidden because one tap
     * completes the choice.
     */
    private void singleChoiceCustomFieldDialog(final TextView tvClicked) {
        final SchemaValuesModel valuesModel = (SchemaValuesModel) tvClicked.getTag();
        // For BOOLEAN rows this list already holds the Yes and No added when the row was built.
        final ArrayList<String> optionsList = valuesModel.getSingleSelectOptionsList();
        final SingleChoiceListAdapter singleChoiceListAdapter = new SingleChoiceListAdapter(getActivity(), optionsList);
        singleChoiceListAdapter.selectedItem(tvClicked.getText().toString());

        final Dialog mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.common_list);

        ListView mLVOption = (ListView) mDialog.findViewById(R.id.common_list_lv);
        TextView tvTitle = (TextView) mDialog.findViewById(R.id.common_list_tv_title);
        Button btnCancel = (Button) mDialog.findViewById(R.id.common_list_btn_cancel);
        Button btnDone = (Button) mDialog.findViewById(R.id.common_list_btn_done);
        EditText etSearch = (EditText) mDialog.findViewById(R.id.common_list_et_search);

        btnDone.setVisibility(View.GONE);
        etSearch.setVisibility(View.GONE);
        tvTitle.setText(valuesModel.getLabel());

        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                tvClicked.setText("");
            }
        });

        mLVOption.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tvClicked.setText(optionsList.get(position));
                mDialog.dismiss();
            }
        });

        mLVOption.setAdapter(singleChoiceListAdapter);
        mDialog.show();
    }

    /**
     * Shows a searchable multi-select list for USER or MULTI_SELECT custom rows and writes the
     * choices back joined by ", ". USER options are the display values of the model's user map;
     * MULTI_SELECT options are the multi-select list. Both are copied into a new list and sorted.
     * Any other type returns before a dialog is built.
     */
    private void multiChoiceCustomFieldDialog(final TextView tvClicked) {
        final SchemaValuesModel valuesModel = (SchemaValuesModel) tvClicked.getTag();
        ArrayList<String> userOptionsList;
        String strValues;
        String[] selectedValues;

        if (valuesModel.getDataType().equalsIgnoreCase("USER")) {
            userOptionsList = new ArrayList(valuesModel.getUserOptionsMap().values());
        } else if (valuesModel.getDataType().equalsIgnoreCase("MULTI_SELECT")) {
            userOptionsList = new ArrayList(valuesModel.getMultiSelectOptionsList());
        } else {
            return;
        }

        Collections.sort(userOptionsList);

        final Dialog mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.common_list);

        ListView mLVOption = (ListView) mDialog.findViewById(R.id.common_list_lv);
        Button btnCancel = (Button) mDialog.findViewById(R.id.common_list_btn_cancel);
        Button btnDone = (Button) mDialog.findViewById(R.id.common_list_btn_done);
        TextView tvTitle = (TextView) mDialog.findViewById(R.id.common_list_tv_title);
        final EditText etSearch = (EditText) mDialog.findViewById(R.id.common_list_et_search);

        tvTitle.setText(valuesModel.getLabel());

        final CommonListAdapter multiChoiceAdapter = new CommonListAdapter(getActivity(), userOptionsList);

        // The current text is split on the comma resource and each part trimmed, so the ", " join
        // written on commit matches again, e.g. "Ann, Bob" preselects Ann and Bob.
        if (!TextUtils.isEmpty(tvClicked.getText().toString())) {
            strValues = tvClicked.getText().toString();
            selectedValues = strValues.split(getString(R.string.comma));

            ArrayList<String> tempList = new ArrayList<>();
            for (int i = 0, len = selectedValues.length; i < len; i++) {
                tempList.add(selectedValues[i].trim());
            }

            multiChoiceAdapter.selectedItemList(tempList);
        }

        // The keyboard's done action in the search box commits the selection the same way as the
        // Done button.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Utils.hideSoftKeyBoard(getActivity(), etSearch);

                    String selectedText = "";

                    // Items are joined with ", " in the order the adapter returns its selection;
                    // an empty selection writes empty text.
                    for (int i = 0, size = multiChoiceAdapter.getSelectedItems().size(); i < size; i++) {
                        if (i == 0) {
                            selectedText += multiChoiceAdapter.getSelectedItems().get(i);
                        } else {
                            selectedText += ", " + multiChoiceAdapter.getSelectedItems().get(i);
                        }
                    }

                    tvClicked.setText(selectedText);
                    mDialog.dismiss();

                    return true;
                }
                return false;
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The trim check never yields null, so the real test is the untrimmed length, and
                // a single space filters on " ". Filtering is case-insensitive substring matching,
                // e.g. "an" keeps "Ann" but not "Bob". When nothing matches, the previous list
                // stays shown.
                if (s.toString().trim() != null && s.toString().length() > 0) {
                    ArrayList<String> searchList = new ArrayList<>();

                    String given = String.valueOf(s).toLowerCase();

                    for (int i = 0, size = userOptionsList.size(); i < size; i++) {
                        if (userOptionsList.get(i).toLowerCase().contains(given)) {
                            searchList.add(userOptionsList.get(i));
                        }
                    }

                    if (searchList.size() > 0) {
                        multiChoiceAdapter.searchedItem(searchList);
                        multiChoiceAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Empty search text restores the full sorted list.
                    multiChoiceAdapter.searchedItem(userOptionsList);
                    multiChoiceAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Cancel here only resets the adapter's search filter. It leaves the dialog open and the
        // field unchanged.
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                multiChoiceAdapter.clearSearchedItems();
                multiChoiceAdapter.notifyDataSetChanged();
            }
        });

        btnDone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String selectedText = "";

                for (int i = 0, size = multiChoiceAdapter.getSelectedItems().size(); i < size; i++) {
                    if (i == 0) {
                        selectedText += multiChoiceAdapter.getSelectedItems().get(i);
                    } else {
                        selectedText += ", " + multiChoiceAdapter.getSelectedItems().get(i);
                    }
                }

                tvClicked.setText(selectedText);
                mDialog.dismiss();
            }
        });

        // The adapter is given the full list before being attached, so every option shows on open.
        multiChoiceAdapter.searchedItem(userOptionsList);
        mLVOption.setAdapter(multiChoiceAdapter);

        mDialog.show();
        // Applied to the shown dialog's window so the keyboard stays hidden when the dialog
        // appears.
        mDialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Writes saved restricted values back by parsing each map's "Id" as a child index of
     * llRestrictedFields, header included. The data-type key is the
     * MAIL_SCHEMA_RESTRICTED_FIELDS_DATA_TYPE column name, as written by getRestrictedFieldSearch.
     * Types without a branch are not written.
     */
    private void setRestrictedFieldSearchData() {
        if (mailSearchModel != null && mailSearchModel.getArrRestrictedFields() != null && mailSearchModel.getArrRestrictedFields().size() > 0) {
            for (int i = 0, size = mailSearchModel.getArrRestrictedFields().size(); i < size; i++) {
                HashMap hashMap = mailSearchModel.getArrRestrictedFields().get(i);
                View view = (View) llRestrictedFields.getChildAt(Integer.parseInt((String) hashMap.get("Id")));

                if (((String) hashMap.get(databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_DATA_TYPE)).equalsIgnoreCase("SINGLE_LINE_TEXT") || ((String) hashMap.get(databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_DATA_TYPE)).equalsIgnoreCase("NUMBER")) {
                    ((EditText) view.findViewById(R.id.row_search_restricted_field_text_et_value)).setText((String) hashMap.get("Value"));
                } else if (((String) hashMap.get(databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_DATA_TYPE)).equalsIgnoreCase("DATE")) {
                    ((Button) view.findViewById(R.id.row_search_restricted_field_date_btn_calender)).setText((String) hashMap.get("Value"));
                } else if (((String) hashMap.get(databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_DATA_TYPE)).equalsIgnoreCase("BOOLEAN")) {
                    ((Button) view.findViewById(R.id.row_search_restricted_field_spinner_btn_spnr)).setText((String) hashMap.get("Value"));
                } else if (((String) hashMap.get(databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_DATA_TYPE)).equalsIgnoreCase("SINGLE_SELECT")) {
                    ((Button) view.findViewById(R.id.row_search_restricted_field_spinner_btn_spnr)).setText((String) hashMap.get("Value"));
                } else if (((String) hashMap.get(databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_DATA_TYPE)).equalsIgnoreCase("MULTI_SELECT")) {
                    ((Button) view.findViewById(R.id.row_search_restricted_field_spinner_btn_spnr)).setText((String) hashMap.get("Value"));
                } else if (((String) hashMap.get(databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_DATA_TYPE)).equalsIgnoreCase("MULTI_LINE_TEXT")) {
                    ((EditText) view.findViewById(R.id.row_search_restricted_field_text_et_value)).setText((String) hashMap.get("Value"));
                }
            }
        }
    }

    /**
     * Reads restricted rows into maps keyed by the data-type and identifier column names, plus
     * Label, Value and Id. Only non-empty values are kept. As with custom fields, the model's list
     * is replaced only when at least one value was found.
     */
    private void getRestrictedFieldSearch() {
        int index = llRestrictedFields.getChildCount();
        ArrayList<HashMap<String, String>> arrRestrictedFields = new ArrayList<>();

        // Starts at 1 to skip the header row at index 0.
        for (int i = 1; i < index; i++) {
            View view = llRestrictedFields.getChildAt(i);
            // Splits the packed tag, so a row built from SINGLE_SELECT, an identifier and a label
            // yields those three parts as type, identifier and label.
            String[] tagData = view.getTag().toString().split(getString(R.string.split));

            if (tagData != null && tagData.length > 0) {
                HashMap<String, String> hashMap = new HashMap<>();
                String value = null;

                if (tagData[0].equalsIgnoreCase("SINGLE_LINE_TEXT") || tagData[0].equalsIgnoreCase("NUMBER")) {
                    value = ((EditText) view.findViewById(R.id.row_search_restricted_field_text_et_value)).getText().toString();
                } else if (tagData[0].equalsIgnoreCase("DATE")) {
                    value = ((Button) view.findViewById(R.id.row_search_restricted_field_date_btn_calender)).getText().toString();
                } else if (tagData[0].equalsIgnoreCase("BOOLEAN")) {
                    value = ((Button) view.findViewById(R.id.row_search_restricted_field_spinner_btn_spnr)).getText().toString();
                } else if (tagData[0].equalsIgnoreCase("SINGLE_SELECT")) {
                    value = ((Button) view.findViewById(R.id.row_search_restricted_field_spinner_btn_spnr)).getText().toString();
                } else if (tagData[0].equalsIgnoreCase("MULTI_SELECT")) {
                    value = ((Button) view.findViewById(R.id.row_search_restricted_field_spinner_btn_spnr)).getText().toString();
                } else if (tagData[0].equalsIgnoreCase("MULTI_LINE_TEXT")) {
                    value = ((EditText) view.findViewById(R.id.row_search_restricted_field_text_et_value)).getText().toString();
                }

                if (!TextUtils.isEmpty(value)) {
                    Log.e("Value", value);
                    hashMap.put(databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_DATA_TYPE, tagData[0]);
                    hashMap.put(databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_IDENTIFIER, tagData[1]);
                    hashMap.put("Label", tagData[2]);
                    hashMap.put("Value", value);
                    hashMap.put("Id", String.valueOf(view.getId()));

                    arrRestrictedFields.add(hashMap);
                }
            }
        }

        if (arrRestrictedFields.size() > 0) {
            mailSearchModel.setArrRestrictedFields(arrRestrictedFields);
        }
    }

    /**
     * Empties each restricted row's input according to the type in its tag. The loop includes the
     * header at index 0; its empty tag splits to a single empty string that matches no type, so
     * the header is left alone.
     */
    private void clearRestrictedFieldData() {
        int index = llRestrictedFields.getChildCount();

        for (int i = 0; i < index; i++) {
            View view = llRestrictedFields.getChildAt(i);
            String[] tagData = view.getTag().toString().split(getString(R.string.split));

            if (tagData[0].equalsIgnoreCase("SINGLE_LINE_TEXT") || tagData[0].equalsIgnoreCase("NUMBER")) {
                ((EditText) view.findViewById(R.id.row_search_restricted_field_text_et_value)).setText("");
            } else if (tagData[0].equalsIgnoreCase("DATE")) {
                ((Button) view.findViewById(R.id.row_search_restricted_field_date_btn_calender)).setText("");
            } else if (tagData[0].equalsIgnoreCase("BOOLEAN")) {
                ((Button) view.findViewById(R.id.row_search_restricted_field_spinner_btn_spnr)).setText("");
            } else if (tagData[0].equalsIgnoreCase("SINGLE_SELECT")) {
                ((Button) view.findViewById(R.id.row_search_restricted_field_spinner_btn_spnr)).setText("");
            } else if (tagData[0].equalsIgnoreCase("MULTI_SELECT")) {
                ((Button) view.findViewById(R.id.row_search_restricted_field_spinner_btn_spnr)).setText("");
            } else if (tagData[0].equalsIgnoreCase("MULTI_LINE_TEXT")) {
                ((EditText) view.findViewById(R.id.row_search_restricted_field_text_et_value)).setText("");
            }
        }
    }

    /**
     * Works like showCustomFieldDateDialog, but for restricted date buttons, and it also updates
     * isDataSelected.
     */
    private void showRestrictedFieldDateDialog(final Button btnCalender) {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format_yyyy_mm_dd));
                    String incomingNewDate = sdf.format(sdf.parse(year + "-" + (month + 1) + "-" + day));

                    // The chosen date is written in both branches. When the flag is false, the
                    // pick also sets it back to true.
                    if (isDataSelected) {
                        btnCalender.setText(incomingNewDate);
                    } else {
                        isDataSelected = true;
                        btnCalender.setText(incomingNewDate);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.setCancelable(true);
        datePicker.setCanceledOnTouchOutside(true);
        // Clear resets the flag and empties the button.
        datePicker.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.custom_date_picker_btn_clear), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.e("Picker", "Cancel!");
                isDataSelected = false;
                btnCalender.setText("");
            }
        });
        datePicker.show();
    }

    /**
     * Splits the packed options string back into a list with the same separator used to join it,
     * and shows a single-choice dialog titled with the field label. The current button text is
     * pre-selected. A tap writes the option and closes the dialog; Cancel closes it and clears the
     * button.
     */
    private void singleChoiceRestrictedFieldDialog(String options, final Button option, String title) {
        final ArrayList<String> optionsList = new ArrayList<>();
        String[] textOptions = options.split(getString(R.string.restricted_field_spit_string));

        for (int i = 0, size = textOptions.length; i < size; i++) {
            optionsList.add(textOptions[i]);
        }

        final SingleChoiceListAdapter singleChoiceListAdapter = new SingleChoiceListAdapter(getActivity(), optionsList);
        // Pre-selection matches the option equal to the button's current text.
        singleChoiceListAdapter.selectedItem(option.getText().toString());

        final Dialog mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.common_list);

        ListView mLVOption = (ListView) mDialog.findViewById(R.id.common_list_lv);
        TextView tvTitle = (TextView) mDialog.findViewById(R.id.common_list_tv_title);
        Button btnCancel = (Button) mDialog.findViewById(R.id.common_list_btn_cancel);
        Button btnDone = (Button) mDialog.findViewById(R.id.common_list_btn_done);
        EditText etSearch = (EditText) mDialog.findViewById(R.id.common_list_et_search);

        btnDone.setVisibility(View.GONE);
        etSearch.setVisibility(View.GONE);
        tvTitle.setText(title);

        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Cancel doubles as a clear for the restricted field, emptying the button before
                // the next search reads it.
                option.setText("");
            }
        });

        mLVOption.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("id:", optionsList.get(position));
                option.setText(optionsList.get(position));
                mDialog.dismiss();
            }
        });

        mLVOption.setAdapter(singleChoiceListAdapter);
        mDialog.show();
    }

    /**
     * Central click handler for the fixed buttons, the backdrop and the custom-field widgets,
     * dispatched on view id. The keyboard is hidden first for every click. Restricted-field
     * buttons never reach here because they have their own listeners.
     */
    @Override
    public void onClick(final View view) {
        Utils.hideSoftKeyBoard(getActivity(), view);

        switch (view.getId()) {
            // Backdrop tap when embedded: fade from 0.7 to 0 over 250 ms, then pop this fragment
            // off the back stack. 500 ms later the activity's container is hidden if the fragment
            // is still attached. In dialog mode the backdrop is gone, so the else branch only
            // dismisses.
            case R.id.mail_option_dialog_fragment_fl_bg:
                if (getDialog() == null) {
                    AlphaAnimation anim = getAlphaAnimation(0.7f, 0f, false);
                    anim.setFillAfter(true);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            getFragmentManager().popBackStack();

                            // The no-argument Handler uses the current thread's looper, here the
                            // main thread, to run the container hiding 500 ms after the pop.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // getActivity returns null once the fragment is detached, so
                                    // the container is hidden only while an activity is still
                                    // reachable.
                                    if (((MailActivity) getActivity()) != null) {
                                        ((MailActivity) getActivity()).setContainerVisibility(View.GONE);
                                    }
                                }
                            }, 500);
                        }
                    });
                    backView.startAnimation(anim);
                } else {
                    getDialog().dismiss();
                }
                break;

            case R.id.mail_options_dialog_fragment_btn_reset:
                // Reset clears the form but sends nothing; the last search stays in effect until
                // Search is pressed.
                clearData();
                break;

            case R.id.mail_options_dialog_fragment_btn_search:
                // Embedded mode runs the search after the fade-out, and searchClick then pops the
                // fragment itself.
                if (getDialog() == null) {
                    AlphaAnimation anim = getAlphaAnimation(0.7f, 0f, false);
                    anim.setFillAfter(true);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            searchClick();
                        }
                    });
                    backView.startAnimation(anim);
                } else {
                    searchClick();
                }
                break;

            case R.id.mail_options_dialog_fragment_btn_attribue_1:
                Log.v("Selected A-1 Size", "" + selectedListAttribute1.size());
                // The shared adapter is loaded with this attribute's ticks before the dialog
                // rebuilds its option list, and the label text becomes the dialog title.
                commonListAdapter.selectedItemList(selectedListAttribute1);
                // The string passed is the schema identifier. It is used both to fetch the options
                // and, in setMultiChoiceDialogData, to choose which attribute button receives the
                // result.
                showMultiChoiceDialog("attribute", commonListAdapter, tvAttribute1.getText().toString());
                break;

            case R.id.mail_options_dialog_fragment_btn_attribue_2:
                Log.v("Selected A-2 Size", "" + selectedListAttribute2.size());
                commonListAdapter.selectedItemList(selectedListAttribute2);
                showMultiChoiceDialog("secondaryattribute", commonListAdapter, tvAttribute2.getText().toString());
                break;

            case R.id.mail_options_dialog_fragment_btn_attribue_3:
                Log.v("Selected A-3 Size", "" + selectedListAttribute3.size());
                commonListAdapter.selectedItemList(selectedListAttribute3);
                showMultiChoiceDialog("thirdattribute", commonListAdapter, tvAttribute3.getText().toString());
                break;

            case R.id.mail_options_dialog_fragment_btn_attribue_4:
                Log.v("Selected A-4 Size", "" + selectedListAttribute4.size());
                commonListAdapter.selectedItemList(selectedListAttribute4);
                showMultiChoiceDialog("fourthattribute", commonListAdapter, tvAttribute4.getText().toString());
                break;

            case R.id.mail_options_dialog_fragment_btn_due_date:
                // CustomDatePicker gets the current trimmed text, the button to write into and the
                // row label.
                CustomDatePicker dueDateDialog = new CustomDatePicker(getActivity(), btnDueDate.getText().toString().trim(), (Button) view, tvDueDate.getText().toString());
                dueDateDialog.show();
                break;

            case R.id.mail_options_dialog_fragment_btn_sent_date:
                CustomDatePicker sentDateDialog = new CustomDatePicker(getActivity(), btnSentDate.getText().toString().trim(), (Button) view, tvSentDate.getText().toString());
                sentDateDialog.show();
                break;

            case R.id.mail_options_dialog_fragment_btn_closed_out_date:
                CustomDatePicker closeOutDateDialog = new CustomDatePicker(getActivity(), btnClosedOutDate.getText().toString().trim(), (Button) view, tvClosedOutDate.getText().toString());
                closeOutDateDialog.show();
                break;

            case R.id.mail_options_dialog_fragment_btn_type:
                // Type, status and reason use the id-tag dialog, which also writes
                // comma-terminated ids into the pressed button's tag.
                commonListAdapter.selectedItemList(selectedListType);
                showDialogForSearchFieldWithTag("corrtypeid", (Button) view, commonListAdapter, tvType.getText().toString());
                break;

            case R.id.mail_options_dialog_fragment_btn_status:
                commonListAdapter.selectedItemList(selectedListStatus);
                showDialogForSearchFieldWithTag("tostatusid", (Button) view, commonListAdapter, tvStatus.getText().toString());
                break;

            case R.id.mail_options_dialog_fragment_btn_reason_for_issue:
                commonListAdapter.selectedItemList(selectedListReasonForIssue);
                showDialogForSearchFieldWithTag("reasonforissueid", (Button) view, commonListAdapter, tvReasonForIssue.getText().toString());
                break;

            // Only custom-field date buttons are wired to this fragment's onClick, so this id
            // always comes from a dynamic row.
            case R.id.row_search_custom_field_date_btn_calender:
                showCustomFieldDateDialog((Button) view);
                break;

            // Picker rows dispatch on the tagged model. USER and MULTI_SELECT open the
            // multi-choice dialog, and every other picker type, BOOLEAN or SINGLE_SELECT, opens
            // the single-choice one.
            case R.id.row_search_custom_field_spinner_tv_spnr:
                if (view.getTag() != null) {
                    SchemaValuesModel valuesModel = (SchemaValuesModel) view.getTag();

                    if (valuesModel.getDataType().equalsIgnoreCase("USER") || valuesModel.getDataType().equalsIgnoreCase("MULTI_SELECT")) {
                        multiChoiceCustomFieldDialog((TextView) view);
                    } else {
                        singleChoiceCustomFieldDialog((TextView) view);
                    }
                }
                break;
        }
    }

    /**
     * Builds a new MailSearchModel from the current form, sends it to the target fragment and
     * closes the form. Text boxes are trimmed and kept only when non-blank, and each kept value
     * stores its row label beside it. Buttons are kept when their text is non-empty, without
     * trimming. For type, status and reason the button tag supplies the id string; every path that
     * sets their text also sets the tag.
     */
    private void searchClick() {
        // A fresh model means any field left blank now is absent, even if the previous search had
        // it.
        mailSearchModel = new MailSearchModel();
        mailSearchModel.setMyMailOnly(switchMyMailOnly.isChecked());

        if (etMailNo.getText().toString().trim().length() > 0) {
            mailSearchModel.setMailNo(etMailNo.getText().toString().trim());
            mailSearchModel.setLblMailNo(tvMailNo.getText().toString());
        }

        if (etTo.getText().toString().trim().length() > 0) {
            mailSearchModel.setMailTo(etTo.getText().toString().trim());
            mailSearchModel.setLblMailTo(tvTo.getText().toString());
        }

        if (etFrom.getText().toString().trim().length() > 0) {
            mailSearchModel.setMailFrom(etFrom.getText().toString().trim());
            mailSearchModel.setLblMailFrom(tvFrom.getText().toString());
        }

        if (etSubject.getText().toString().trim().length() > 0) {
            mailSearchModel.setSubject(etSubject.getText().toString().trim());
            mailSearchModel.setLblSubject(tvSubject.getText().toString());
        }

        if (etBody.getText().toString().trim().length() > 0) {
            mailSearchModel.setBody(etBody.getText().toString().trim());
            mailSearchModel.setLblBody(tvBody.getText().toString());
        }

        if (etFromOrgName.getText().toString().trim().length() > 0) {
            mailSearchModel.setFromOrganizationName(etFromOrgName.getText().toString().trim());
            mailSearchModel.setLblFromOrganizationName(tvFromOrgName.getText().toString());
        }

        if (etToOrgName.getText().toString().trim().length() > 0) {
            mailSearchModel.setToOrganizationName(etToOrgName.getText().toString().trim());
            mailSearchModel.setLblToOrganizationName(tvToOrgName.getText().toString());
        }

        if (btnDueDate.getText().toString().length() > 0) {
            mailSearchModel.setMailDueDate(btnDueDate.getText().toString());
            mailSearchModel.setLblMailDueDate(tvDueDate.getText().toString());
        }

        if (btnSentDate.getText().toString().length() > 0) {
            mailSearchModel.setMailSentDate(btnSentDate.getText().toString());
            mailSearchModel.setLblMailSentDate(tvSentDate.getText().toString());
        }

        if (btnClosedOutDate.getText().toString().length() > 0) {
            mailSearchModel.setMailCloseOutDate(btnClosedOutDate.getText().toString());
            mailSearchModel.setLblMailCloseOutDate(tvClosedOutDate.getText().toString());
        }

        if (btnType.getText().toString().length() > 0) {
            // The tag holds ids each followed by a comma, e.g. choosing two types with ids 7 and 9
            // gives "7,9,".
            mailSearchModel.setMailTypeId(btnType.getTag().toString());
            mailSearchModel.setMailTypeList(selectedListType);
            mailSearchModel.setLblMailTypeId(tvType.getText().toString());
        }

        if (btnAttribute1.getText().toString().length() > 0) {
            // Attributes send the selected names themselves, since their schema values carry no
            // ids.
            mailSearchModel.setAttribute1(selectedListAttribute1);
            mailSearchModel.setLblAttribute1(tvAttribute1.getText().toString());
        }

        if (btnAttribute2.getText().toString().length() > 0) {
            mailSearchModel.setAttribute2(selectedListAttribute2);
            mailSearchModel.setLblAttribute2(tvAttribute2.getText().toString());
        }

        if (btnAttribute3.getText().toString().length() > 0) {
            mailSearchModel.setAttribute3(selectedListAttribute3);
            mailSearchModel.setLblAttribute3(tvAttribute3.getText().toString());
        }

        if (btnAttribute4.getText().toString().length() > 0) {
            mailSearchModel.setAttribute4(selectedListAttribute4);
            mailSearchModel.setLblAttribute4(tvAttribute4.getText().toString());
        }

        if (btnStatus.getText().toString().length() > 0) {
            mailSearchModel.setMailStatusId(btnStatus.getTag().toString());
            mailSearchModel.setMailStatusList(selectedListStatus);
            mailSearchModel.setLblMailStatusId(tvStatus.getText().toString());
        }

        if (btnReasonForIssue.getText().toString().length() > 0) {
            mailSearchModel.setReasonForIssueId(btnReasonForIssue.getTag().toString());
            mailSearchModel.setReasonForIssueList(selectedListReasonForIssue);
            mailSearchModel.setLblReasonForIssueId(tvReasonForIssue.getText().toString());
        }

        // Dynamic rows are read last; each method replaces its model list only when something was
        // entered.
        getCustomFieldSearch();
        getRestrictedFieldSearch();

        Intent resultIntent = new Intent();
        resultIntent.putExtra(getString(R.string.intent_mail_search_model), mailSearchModel);
        // The result goes straight to the target fragment's onActivityResult with request code 501
        // and RESULT_OK. The caller must set a target fragment before showing this one, because
        // getTargetFragment returns null otherwise.
        getTargetFragment().onActivityResult(501, Activity.RESULT_OK, resultIntent);

        // Embedded mode pops the fragment and hides the container after 500 ms, as the backdrop
        // tap does; dialog mode only dismisses.
        if (getDialog() == null) {
            getFragmentManager().popBackStack();

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (((MailActivity) getActivity()) != null) {
                        ((MailActivity) getActivity()).setContainerVisibility(View.GONE);
                    }
                }
            }, 500);
        } else {
            getDialog().dismiss();
        }
    }

    /**
     * Blanks every fixed button and text box and empties the selected lists, so the next dialog
     * opens with nothing ticked. Button tags for type, status and reason keep their ids, but
     * searchClick reads a tag only when the button text is non-empty.
     */
    private void clearData() {
        btnSentDate.setText("");
        btnDueDate.setText("");
        btnClosedOutDate.setText("");
        btnAttribute1.setText("");
        btnAttribute2.setText("");
        btnAttribute3.setText("");
        btnAttribute4.setText("");
        btnType.setText("");
        btnStatus.setText("");
        btnReasonForIssue.setText("");

        etMailNo.setText("");
        etSubject.setText("");
        etBody.setText("");
        etFrom.setText("");
        etTo.setText("");
        etFromOrgName.setText("");
        etToOrgName.setText("");

        // The lists are cleared in place, so any other holder of the same list instance sees it
        // empty too.
        selectedListAttribute1.clear();
        selectedListAttribute2.clear();
        selectedListAttribute3.clear();
        selectedListAttribute4.clear();
        selectedListReasonForIssue.clear();
        selectedListStatus.clear();
        selectedListType.clear();

        // Custom-field and restricted rows are reset too. The "my mail only" switch keeps its
        // state.
        clearCustomFieldData();
        clearRestrictedFieldData();
    }

    /**
     * Copies the adapter's selection into the attribute list field and the button named by
     * schemaField, joining names with a bare comma, e.g. ["X", "Y"] gives "X,Y". An empty
     * selection leaves the button blank, which makes searchClick skip that attribute. An unknown
     * schemaField changes nothing.
     */
    private void setMultiChoiceDialogData(String schemaField, CommonListAdapter commonListAdapter) {

        if (schemaField.equals("attribute")) {
            // The new list is replaced at once by the adapter's selection, so the field refers to
            // whatever list getSelectedItems returns.
            selectedListAttribute1 = new ArrayList<>();
            selectedListAttribute1 = commonListAdapter.getSelectedItems();
            String buttonName = "";

            for (int i = 0; i < commonListAdapter.getSelectedItems().size(); i++) {
                if (i == 0) {
                    buttonName += commonListAdapter.getSelectedItems().get(i);
                } else {
                    buttonName += "," + commonListAdapter.getSelectedItems().get(i);
                }
            }

            btnAttribute1.setText(buttonName);
        } else if (schemaField.equals("secondaryattribute")) {
            selectedListAttribute2 = new ArrayList<>();
            selectedListAttribute2 = commonListAdapter.getSelectedItems();
            String buttonName = "";

            for (int i = 0; i < commonListAdapter.getSelectedItems().size(); i++) {
                if (i == 0) {
                    buttonName += commonListAdapter.getSelectedItems().get(i);
                } else {
                    buttonName += "," + commonListAdapter.getSelectedItems().get(i);
                }
            }

            btnAttribute2.setText(buttonName);
        } else if (schemaField.equals("thirdattribute")) {
            selectedListAttribute3 = new ArrayList<>();
            selectedListAttribute3 = commonListAdapter.getSelectedItems();
            String buttonName = "";

            for (int i = 0; i < commonListAdapter.getSelectedItems().size(); i++) {
                if (i == 0) {
                    buttonName += commonListAdapter.getSelectedItems().get(i);
                } else {
                    buttonName += "," + commonListAdapter.getSelectedItems().get(i);
                }
            }

            btnAttribute3.setText(buttonName);
        } else if (schemaField.equals("fourthattribute")) {
            selectedListAttribute4 = new ArrayList<>();
            selectedListAttribute4 = commonListAdapter.getSelectedItems();
            String buttonName = "";

            for (int i = 0; i < commonListAdapter.getSelectedItems().size(); i++) {
                if (i == 0) {
                    buttonName += commonListAdapter.getSelectedItems().get(i);
                } else {
                    buttonName += "," + commonListAdapter.getSelectedItems().get(i);
                }
            }

            btnAttribute4.setText(buttonName);
        }
    }

    /**
     * Loads the options for an attribute field from the schema, splits them on the split string
     * into attributeList, and shows them in a searchable multi-select dialog backed by the shared
     * adapter. Done, or the keyboard's done action, passes the selection to
     * setMultiChoiceDialogData and closes the dialog. Cancel only resets the search filter and
     * leaves the dialog open. With no stored values, a no-data alert is shown instead.
     */
    private void showMultiChoiceDialog(final String schemaField, final CommonListAdapter commonListAdapter, String title) {
        // attributeList is shared, so it is emptied before the new field's options are added.
        attributeList.clear();

        String attribue_1 = mDatabase.getMailSchemaValues(soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), ""), schemaField);

        if (attribue_1 != null && attribue_1.trim().length() > 0) {
            final String[] attribute = attribue_1.split(getString(R.string.split));

            Collections.addAll(attributeList, attribute);

            final Dialog mDialog = new Dialog(getActivity());
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.common_list);

            ListView mLVOption = (ListView) mDialog.findViewById(R.id.common_list_lv);
            Button btnCancel = (Button) mDialog.findViewById(R.id.common_list_btn_cancel);
            Button btnDone = (Button) mDialog.findViewById(R.id.common_list_btn_done);
            TextView tvTitle = (TextView) mDialog.findViewById(R.id.common_list_tv_title);
            final EditText etSearch = (EditText) mDialog.findViewById(R.id.common_list_et_search);

            tvTitle.setText(title);

            etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        Utils.hideSoftKeyBoard(getActivity(), etSearch);
                        setMultiChoiceDialogData(schemaField, commonListAdapter);
                        mDialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });

            etSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString().trim() != null && s.toString().length() > 0) {
                        ArrayList<String> searchList = new ArrayList<>();

                        String given = String.valueOf(s).toLowerCase();

                        // Filtering walks the split array rather than attributeList, but both hold
                        // the same options for this dialog, e.g. "ab" keeps "Cable" and drops
                        // "Door".
                        for (int i = 0; i < attribute.length; i++) {
                            if (attribute[i].toLowerCase().contains(given)) {
                                searchList.add(attribute[i]);
                            }
                        }

                        // When nothing matches, the last visible list stays rather than an empty
                        // one.
                        if (searchList.size() > 0) {
                            commonListAdapter.searchedItem(searchList);
                            commonListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        commonListAdapter.searchedItem(attributeList);
                        commonListAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("Selected Item Size", "Cancel    " + commonListAdapter.getSelectedItems().size());
                    commonListAdapter.clearSearchedItems();
                    commonListAdapter.notifyDataSetChanged();
                }
            });

            btnDone.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("Selected Item Size", "" + commonListAdapter.getSelectedItems().size());
                    setMultiChoiceDialogData(schemaField, commonListAdapter);
                    mDialog.dismiss();
                }
            });

            // Every option starts visible. The adapter already holds this field's ticks, loaded in
            // onClick.
            commonListAdapter.searchedItem(attributeList);
            mLVOption.setAdapter(commonListAdapter);
            mDialog.show();

            mDialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_no_data), getActivity());
        }
    }

    /**
     * Works like showMultiChoiceDialog, but for schema values stored as id and name pairs. Names
     * go to attributeList for display and ids go to valueIdList at the same position. On commit
     * the button shows the joined names, and its tag gets each chosen name's id followed by a
     * comma. The matching selected-list field is then pointed at the adapter's selection, chosen
     * by the pressed button's id.
     */
    private void showDialogForSearchFieldWithTag(final String schemaIdentifier, final Button btnPressed, final CommonListAdapter commonListAdapter, String title) {
        attributeList.clear();

        String[] selectedData = null;
        final ArrayList<String> valueIdList = new ArrayList<>();

        String typeList = soldenorApp.getDatabase().getMailSchemaValues(soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), ""), schemaIdentifier);

        if (typeList != null && typeList.trim().length() > 0) {
            // Worked example: stored values id1, Open, id2, Closed split into valueIdList [id1,
            // id2] and attributeList [Open, Closed].
            selectedData = typeList.split(getString(R.string.split));

            // Values alternate between id and display name
            for (int i = 0; i < selectedData.length; i++) {
                if (i % 2 == 0) {
                    valueIdList.add(selectedData[i]);
                } else {
                    attributeList.add(selectedData[i]);
                }
            }

            final Dialog mDialog = new Dialog(getActivity());
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.common_list);

            ListView mLVOption = (ListView) mDialog.findViewById(R.id.common_list_lv);
            Button btnCancel = (Button) mDialog.findViewById(R.id.common_list_btn_cancel);
            Button btnDone = (Button) mDialog.findViewById(R.id.common_list_btn_done);
            TextView tvTitle = (TextView) mDialog.findViewById(R.id.common_list_tv_title);
            final EditText etSearch = (EditText) mDialog.findViewById(R.id.common_list_et_search);

            tvTitle.setText(title);

            etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        Utils.hideSoftKeyBoard(getActivity(), etSearch);
                        // The dialog is dismissed first. The selection is still read from the
                        // adapter, which outlives the dialog.
                        mDialog.dismiss();
                        ArrayList<String> selected = commonListAdapter.getSelectedItems();
                        String Ids = "";
                        String buttonName = "";

                        for (int i = 0; i < selected.size(); i++) {
                            // Each name is mapped back to its id by position in attributeList, so
                            // a name listed twice resolves to the first id.
                            int index = attributeList.indexOf(selected.get(i));

                            if (i == 0) {
                                buttonName += selected.get(i);
                            } else {
                                buttonName += "," + selected.get(i);
                            }
                            // Every id is followed by a comma, e.g. choosing Open and Closed gives
                            // tag "id1,id2," and text "Open,Closed".
                            Ids += valueIdList.get(index) + ",";
                        }

                        btnPressed.setTag(Ids);
                        btnPressed.setText(buttonName);

                        // Only the type, status and reason buttons update a selected list; any
                        // other button would get text and tag only.
                        if (btnPressed.getId() == R.id.mail_options_dialog_fragment_btn_type) {
                            Log.e("Type Clicked...", "Type Clicked...");
                            selectedListType = new ArrayList<>();
                            selectedListType = commonListAdapter.getSelectedItems();
                        } else if (btnPressed.getId() == R.id.mail_options_dialog_fragment_btn_status) {
                            selectedListStatus = new ArrayList<>();
                            selectedListStatus = commonListAdapter.getSelectedItems();
                        } else if (btnPressed.getId() == R.id.mail_options_dialog_fragment_btn_reason_for_issue) {
                            selectedListReasonForIssue = new ArrayList<>();
                            selectedListReasonForIssue = commonListAdapter.getSelectedItems();
                        }

                        return true;
                    }
                    return false;
                }
            });

            etSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString().trim() != null && s.toString().length() > 0) {
                        ArrayList<String> searchList = new ArrayList<>();

                        String given = String.valueOf(s).toLowerCase();

                        for (int i = 0; i < attributeList.size(); i++) {
                            if (attributeList.get(i).toLowerCase().contains(given)) {
                                searchList.add(attributeList.get(i));
                            }
                        }

                        if (searchList.size() > 0) {
                            commonListAdapter.searchedItem(searchList);
                            commonListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        commonListAdapter.searchedItem(attributeList);
                        commonListAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonListAdapter.clearSearchedItems();
                    commonListAdapter.notifyDataSetChanged();
                }
            });

            btnDone.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Done repeats the keyboard-done commit above: dismiss, join the names, build
                    // the id tag and update the selected list.
                    mDialog.dismiss();

                    ArrayList<String> selected = commonListAdapter.getSelectedItems();
                    String Ids = "";
                    String buttonName = "";

                    for (int i = 0; i < selected.size(); i++) {
                        int index = attributeList.indexOf(selected.get(i));

                        if (i == 0) {
                            buttonName += selected.get(i);
                        } else {
                            buttonName += "," + selected.get(i);
                        }
                        Ids += valueIdList.get(index) + ",";
                    }

                    btnPressed.setTag(Ids);
                    btnPressed.setText(buttonName);

                    if (btnPressed.getId() == R.id.mail_options_dialog_fragment_btn_type) {
                        Log.e("Type Clicked...", "Type Clicked...");
                        selectedListType = new ArrayList<>();
                        selectedListType = commonListAdapter.getSelectedItems();
                    } else if (btnPressed.getId() == R.id.mail_options_dialog_fragment_btn_status) {
                        selectedListStatus = new ArrayList<>();
                        selectedListStatus = commonListAdapter.getSelectedItems();
                    } else if (btnPressed.getId() == R.id.mail_options_dialog_fragment_btn_reason_for_issue) {
                        selectedListReasonForIssue = new ArrayList<>();
                        selectedListReasonForIssue = commonListAdapter.getSelectedItems();
                    }
                }
            });

            // All names are shown before the adapter is attached; pre-selection comes from the
            // list loaded in onClick.
            commonListAdapter.searchedItem(attributeList);
            mLVOption.setAdapter(commonListAdapter);
            mDialog.show();

            mDialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_no_data), getActivity());
        }
    }

    /**
     * Creates the backdrop fade, and every animation it returns keeps its end alpha. The opening
     * one (isActive true) waits 250 ms and then runs 500 ms. The closing one runs 250 ms with no
     * delay, and the close handlers act in onAnimationEnd after it finishes.
     */
    private AlphaAnimation getAlphaAnimation(float from, float to, boolean isActive) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setFillAfter(true);
        if (isActive) {
            animation.setStartOffset(250);
            animation.setDuration(500);
        } else {
            animation.setDuration(250);
        }
        return animation;
    }
}
