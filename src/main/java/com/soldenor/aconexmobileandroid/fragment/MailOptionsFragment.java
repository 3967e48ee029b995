/*
 * Builds a mail search query from a form of free-text fields, date-range buttons, list-choice
 * buttons, a "my mail only" switch and a mailbox spinner, and hands that query to the mail list
 * fragment. When the view is created, the current project's mail search schema is read from the
 * database and decides which advanced rows are shown and what their labels say. Each choice button
 * opens a dialog backed by one shared adapter and list, filled from the schema values of one
 * identifier. On Done, the selection is written back into the button's text, into its tag for
 * id-valued fields, and into a per-field list. searchClick turns those texts, tags and lists into
 * "+field:value" clauses, and clearData empties them.
 */
package com.soldenor.aconexmobileandroid.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.adpter.CommonListAdapter;
import com.soldenor.aconexmobileandroid.database.Database;
import com.soldenor.aconexmobileandroid.database.DatabaseField;
import com.soldenor.aconexmobileandroid.utils.CustomDatePicker;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.soldenor.aconexmobileandroid.view.MailActivity;
import com.soldenor.aconexmobileandroid.view.NewMailActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Acts as the click listener for every button and the editor-action listener for every text field,
 * so both callbacks work out the source from the view they receive.
 */
public class MailOptionsFragment extends Fragment implements OnClickListener, OnEditorActionListener {

    /**
     * The hosting activity, cast once in onCreateView. Its isTablet and setDisplayFragment are the
     * only calls made on it here.
     */
    private MailActivity mailActivity;
    private Switch switchMyMailOnly;
    /**
     * All eight fields are registered with onEditorAction, so the keyboard's search key on any of
     * them runs searchClick. Only etSuperSearch adds a term with no field prefix.
     */
    private EditText etSuperSearch, etMailNo, etSubject, etBody, etFrom, etTo, etToOrgName, etFromOrgName;
    /**
     * Labels whose text comes from the schema's field name. The date pickers and list dialogs
     * reuse this label text as their title.
     */
    private TextView tvMailNo, tvSubject, tvType, tvBody, tvStatus, tvDueDate, tvSentDate,
            tvAttribute1, tvAttribute2, tvAttribute3, tvAttribute4, tvFrom, tvTo, tvFromOrgName, tvToOrgName,
            tvReasonForIssue, tvClosedOutDate, tvShowSearchOptionLink;
    /**
     * Date buttons keep the chosen range as their own text, which searchClick splits on a comma.
     * Choice buttons show the chosen names joined by commas. The type, status and reason buttons
     * also keep a comma-terminated id list in their tag.
     */
    private Button btnAttribute1, btnAttribute2, btnAttribute3, btnAttribute4, btnDueDate, btnSentDate, btnSearch, btnReset,
            btnClosedOutDate, btnType, btnStatus, btnReasonForIssue;
    private ImageButton btnNewMail;
    private Spinner spnrMailBox;
    /**
     * Spinner entries loaded from R.array.mail_box_type. searchClick compares the selected entry
     * with "Mail Inbox" by name, so that label must stay in the array for the inbox logic to
     * apply.
     */
    private String[] mailBoxType;
    /**
     * The last selection for each choice field. searchClick reads the attribute lists directly as
     * names. The type, status and reason lists are only handed back to the adapter when the dialog
     * reopens, because the search reads ids from the button tag instead.
     */
    private ArrayList<String> selectedListAttribute1, selectedListAttribute2, selectedListAttribute3, selectedListAttribute4, selectedListType, selectedListStatus, selectedListReasonForIssue;
    /**
     * Rows that setAdvancedSearchFieldFromSchema makes visible. llAdvanceSearchOptions is the
     * container that hideOrShowAdvancedSearchFields shows and hides as a whole.
     */
    private LinearLayout llMailNo, llSubject, llType, llBody, llStatus, llDueDate, llSentDate,
            llAttribute1, llAttribute2, llAttribute3, llAttribute4, llFrom, llTo, llFromOrgName, llToOrgName,
            llReasonForIssue, llClosedOutDate, llAdvanceSearchOptions;
    /**
     * Backing list for every dialog. It is cleared and refilled each time a dialog opens, so it
     * only ever holds the values of the dialog opened most recently.
     */
    private ArrayList<String> attributeList;
    /**
     * One adapter shared by all seven choice dialogs. onClick gives it the field's stored
     * selection before a dialog opens, and the dialog reads getSelectedItems back when the user
     * confirms.
     */
    private CommonListAdapter commonListAdapter;
    private RelativeLayout rlShowAdvacedSearchOptions;
    private ImageView ivShowMoreOptions;
    /**
     * Panel state. False means the next tap on rlShowAdvacedSearchOptions shows the panel. The
     * flag is negated after each toggle so it always matches what is on screen.
     */
    private boolean isAdvancedSearchLinkShown = false;
    private Database mDatabase;
    private SoldenorApp soldenorApp;
    private View viewDivider;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent root. The fragment framework attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.mail_options_fragment, null);
        // The application object supplies both the database and the shared preferences that hold
        // the current project id.
        soldenorApp = ((SoldenorApp) getActivity().getApplicationContext());
        mailActivity = ((MailActivity) getActivity());
        spnrMailBox = (Spinner) view.findViewById(R.id.mail_option_fragment_spnr_mail_box);
        btnNewMail = (ImageButton) view.findViewById(R.id.mail_option_fragment_imgbtn_new_mail);
        ivShowMoreOptions = (ImageView) view.findViewById(R.id.mail_option_fragment_iv_show_more_options);
        rlShowAdvacedSearchOptions = (RelativeLayout) view.findViewById(R.id.mail_option_fragment_rl_show_more_options);
        tvMailNo = (TextView) view.findViewById(R.id.mail_option_fragment_tv_mail_no);
        tvSubject = (TextView) view.findViewById(R.id.mail_option_fragment_tv_subject);
        tvType = (TextView) view.findViewById(R.id.mail_option_fragment_tv_type);
        tvBody = (TextView) view.findViewById(R.id.mail_option_fragment_tv_body);
        tvStatus = (TextView) view.findViewById(R.id.mail_option_fragment_tv_status);
        tvDueDate = (TextView) view.findViewById(R.id.mail_option_fragment_tv_due_date);
        tvSentDate = (TextView) view.findViewById(R.id.mail_option_fragment_tv_sent_date);
        tvAttribute1 = (TextView) view.findViewById(R.id.mail_option_fragment_tv_attribute_1);
        tvAttribute2 = (TextView) view.findViewById(R.id.mail_option_fragment_tv_attribute_2);
        tvAttribute3 = (TextView) view.findViewById(R.id.mail_option_fragment_tv_attribute_3);
        tvAttribute4 = (TextView) view.findViewById(R.id.mail_option_fragment_tv_attribute_4);
        tvFrom = (TextView) view.findViewById(R.id.mail_option_fragment_tv_from);
        tvTo = (TextView) view.findViewById(R.id.mail_option_fragment_tv_to);
        tvFromOrgName = (TextView) view.findViewById(R.id.mail_option_fragment_tv_from_org_name);
        tvToOrgName = (TextView) view.findViewById(R.id.mail_option_fragment_tv_to_org_name);
        tvReasonForIssue = (TextView) view.findViewById(R.id.mail_option_fragment_tv_reason_for_issue);
        tvClosedOutDate = (TextView) view.findViewById(R.id.mail_option_fragment_tv_closed_out_date);
        tvShowSearchOptionLink = (TextView) view.findViewById(R.id.mail_option_fragment_tv_show_more_options);
        switchMyMailOnly = (Switch) view.findViewById(R.id.mail_option_fragment_switch_my_mail_nonly);
        llAdvanceSearchOptions = (LinearLayout) view.findViewById(R.id.mail_option_fragment_ll_advace_search);
        llMailNo = (LinearLayout) view.findViewById(R.id.mail_option_fragment_ll_mail_no);
        llSubject = (LinearLayout) view.findViewById(R.id.mail_option_fragment_ll_subject);
        llType = (LinearLayout) view.findViewById(R.id.mail_option_fragment_ll_type);
        llBody = (LinearLayout) view.findViewById(R.id.mail_option_fragment_ll_body);
        llStatus = (LinearLayout) view.findViewById(R.id.mail_option_fragment_ll_status);
        llDueDate = (LinearLayout) view.findViewById(R.id.mail_option_fragment_ll_due_date);
        llSentDate = (LinearLayout) view.findViewById(R.id.mail_option_fragment_ll_sent_date);
        llAttribute1 = (LinearLayout) view.findViewById(R.id.mail_option_fragment_ll_attribute_1);
        llAttribute2 = (LinearLayout) view.findViewById(R.id.mail_option_fragment_ll_attribute_2);
        llAttribute3 = (LinearLayout) view.findViewById(R.id.mail_option_fragment_ll_attribute_3);
        llAttribute4 = (LinearLayout) view.findViewById(R.id.mail_option_fragment_ll_attribute_4);
        llFrom = (LinearLayout) view.findViewById(R.id.mail_option_fragment_ll_from);
        llTo = (LinearLayout) view.findViewById(R.id.mail_option_fragment_ll_to);
        llFromOrgName = (LinearLayout) view.findViewById(R.id.mail_option_fragment_ll_from_org_name);
        llToOrgName = (LinearLayout) view.findViewById(R.id.mail_option_fragment_ll_to_org_name);
        llReasonForIssue = (LinearLayout) view.findViewById(R.id.mail_option_fragment_ll_reason_for_issue);
        llClosedOutDate = (LinearLayout) view.findViewById(R.id.mail_option_fragment_ll_closed_out_date);
        btnSearch = (Button) view.findViewById(R.id.mail_option_fragment_btn_search);
        btnReset = (Button) view.findViewById(R.id.mail_option_fragment_btn_reset);
        btnAttribute1 = (Button) view.findViewById(R.id.mail_option_fragment_btn_attribue_1);
        btnAttribute2 = (Button) view.findViewById(R.id.mail_option_fragment_btn_attribue_2);
        btnAttribute3 = (Button) view.findViewById(R.id.mail_option_fragment_btn_attribue_3);
        btnAttribute4 = (Button) view.findViewById(R.id.mail_option_fragment_btn_attribue_4);
        btnDueDate = (Button) view.findViewById(R.id.mail_option_fragment_btn_due_date);
        btnSentDate = (Button) view.findViewById(R.id.mail_option_fragment_btn_sent_date);
        btnClosedOutDate = (Button) view.findViewById(R.id.mail_option_fragment_btn_closed_out_date);
        btnType = (Button) view.findViewById(R.id.mail_option_fragment_btn_type);
        btnStatus = (Button) view.findViewById(R.id.mail_option_fragment_btn_status);
        btnReasonForIssue = (Button) view.findViewById(R.id.mail_option_fragment_btn_reason_for_issue);
        etSuperSearch = (EditText) view.findViewById(R.id.mail_option_fragment_et_super_search);
        etMailNo = (EditText) view.findViewById(R.id.mail_option_fragment_et_mail_no);
        etSubject = (EditText) view.findViewById(R.id.mail_option_fragment_et_subject);
        etBody = (EditText) view.findViewById(R.id.mail_option_fragment_et_body);
        etFrom = (EditText) view.findViewById(R.id.mail_option_fragment_et_from);
        etTo = (EditText) view.findViewById(R.id.mail_option_fragment_et_to);
        etFromOrgName = (EditText) view.findViewById(R.id.mail_option_fragment_et_from_org_name);
        etToOrgName = (EditText) view.findViewById(R.id.mail_option_fragment_et_to_org_name);
        viewDivider = (View) view.findViewById(R.id.mail_options_fragment_view_divider);

        // Every button and the expand row share this fragment's onClick, which dispatches on the
        // view id.
        btnSearch.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        btnNewMail.setOnClickListener(this);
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
        rlShowAdvacedSearchOptions.setOnClickListener(this);

        // All text fields share onEditorAction, so the search key behaves the same whichever field
        // has focus.
        etSuperSearch.setOnEditorActionListener(this);
        etMailNo.setOnEditorActionListener(this);
        etSubject.setOnEditorActionListener(this);
        etBody.setOnEditorActionListener(this);
        etFrom.setOnEditorActionListener(this);
        etTo.setOnEditorActionListener(this);
        etFromOrgName.setOnEditorActionListener(this);
        etToOrgName.setOnEditorActionListener(this);

        mailBoxType = getResources().getStringArray(R.array.mail_box_type);
        // Each spinner row uses the custom row layout, and the title is placed in its
        // row_simple_spinner_item_tv_title TextView.
        ArrayAdapter<String> adspnrmailBox = new ArrayAdapter<String>(getActivity(), R.layout.row_simple_spinner_item,
                R.id.row_simple_spinner_item_tv_title, mailBoxType);
        spnrMailBox.setAdapter(adspnrmailBox);
        spnrMailBox.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                // Takes the spinner's first child, the row showing the current selection, and then
                // that row's first child. This only works while row_simple_spinner_item is a
                // LinearLayout whose first child is the TextView. Any other layout breaks the
                // cast.
                TextView selectedText = ((TextView) ((LinearLayout) parent.getChildAt(0))
                        .getChildAt(0));
                // Forces the selected text to white each time a selection is made, which also
                // covers the first selection the spinner reports.
                selectedText.setTextColor(Color.WHITE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Must be assigned before setAdvancedSearchFieldFromSchema runs, because that method
        // queries it.
        mDatabase = soldenorApp.getDatabase();

        // Runs after every findViewById above, because it changes the visibility and labels of
        // those rows. It reads none of the selection lists, so they can be created afterwards.
        setAdvancedSearchFieldFromSchema();
        // The selection lists and the adapter must exist before any click, because onClick passes
        // them to the adapter and searchClick reads them.
        attributeList = new ArrayList<String>();
        selectedListAttribute1 = new ArrayList<String>();
        selectedListAttribute2 = new ArrayList<String>();
        selectedListAttribute3 = new ArrayList<String>();
        selectedListAttribute4 = new ArrayList<String>();
        selectedListStatus = new ArrayList<String>();
        selectedListType = new ArrayList<String>();
        selectedListReasonForIssue = new ArrayList<String>();

        // The adapter is built over attributeList itself. Each dialog refills that list and then
        // passes it in again through searchedItem.
        commonListAdapter = new CommonListAdapter(getActivity(), attributeList);
        // On tablets the divider between this panel and the list is shown; otherwise it keeps its
        // layout visibility.
        if (mailActivity.isTablet()) {
            viewDivider.setVisibility(View.VISIBLE);
        }
        return view;
    }

    // Runs the search on the keyboard search action of any search field.
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_SEARCH triggers the search. etSuperSearch is passed to hideSoftKeyBoard
        // whichever field fired.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            Utils.hideSoftKeyBoard(getActivity(), etSuperSearch);
            searchClick();
        }
        // Returning false tells the framework the action was not consumed, so its default handling
        // still runs after the search.
        return false;
    }

    /**
     * Reads the schema rows for the project id stored in preferences, with "" as the default. For
     * each row it compares the identifier column without regard to case against a fixed set of
     * names, and on a match shows that row and sets its label to the row's field name. The first
     * matching branch wins, and identifiers matching no branch are ignored. A null cursor leaves
     * the form as laid out.
     */
    private void setAdvancedSearchFieldFromSchema() {
        // The instance is used here only for its column-name constants.
        DatabaseField databaseField = new DatabaseField();
        Cursor cursor = mDatabase.getMailSearchSchema(soldenorApp.sharedPreferences.
                getString(getString(R.string.pref_project_id), ""));
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The identifier "docno" maps to the mail number row. searchClick uses the same
                // identifier as the query field name, so the schema name and the query prefix must
                // agree.
                if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER)).equalsIgnoreCase("docno")) {
                    llMailNo.setVisibility(View.VISIBLE);
                    tvMailNo.setText(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_FIELDNAME)));
                } else if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER)).equalsIgnoreCase("subject")) {
                    llSubject.setVisibility(View.VISIBLE);
                    tvSubject.setText(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_FIELDNAME)));
                } else if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER)).equalsIgnoreCase("corrdata")) {
                    llBody.setVisibility(View.VISIBLE);
                    tvBody.setText(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_FIELDNAME)));
                } else if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER)).equalsIgnoreCase("corrtypeid")
                        && cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_SCHEMA_VALUES)).toString().trim().length() > 0) {
                    // Type, status, the four attributes and reason for issue are shown only when
                    // the schema values column has non-blank text, because their dialogs list
                    // those values. A "corrtypeid" row with blank values matches no branch, so the
                    // row stays as laid out.
                    llType.setVisibility(View.VISIBLE);
                    tvType.setText(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_FIELDNAME)));
                } else if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER)).equalsIgnoreCase("tostatusid")
                        && cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_SCHEMA_VALUES)).toString().trim().length() > 0) {
                    llStatus.setVisibility(View.VISIBLE);
                    tvStatus.setText(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_FIELDNAME)));
                } else if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER)).equalsIgnoreCase("responsedate")) {
                    llDueDate.setVisibility(View.VISIBLE);
                    // "Date" is appended with no space, so a field name "Response" gives the label
                    // "ResponseDate". That label is also the date picker's title.
                    tvDueDate.setText(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_FIELDNAME)) + "Date");
                } else if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER)).equalsIgnoreCase("sentdate")) {
                    llSentDate.setVisibility(View.VISIBLE);
                    tvSentDate.setText(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_FIELDNAME)));
                } else if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER)).equalsIgnoreCase("attribute")
                        && cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_SCHEMA_VALUES)).toString().trim().length() > 0) {
                    // The identifiers "attribute", "secondaryattribute", "thirdattribute" and
                    // "fourthattribute" map to attribute rows one to four. The same strings are
                    // passed to showMultiChoiceDialog and used as query prefixes in searchClick.
                    llAttribute1.setVisibility(View.VISIBLE);
                    tvAttribute1.setText(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_FIELDNAME)));
                } else if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER)).equalsIgnoreCase("secondaryattribute")
                        && cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_SCHEMA_VALUES)).toString().trim().length() > 0) {
                    llAttribute2.setVisibility(View.VISIBLE);
                    tvAttribute2.setText(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_FIELDNAME)));
                } else if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER)).equalsIgnoreCase("thirdattribute")
                        && cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_SCHEMA_VALUES)).toString().trim().length() > 0) {
                    llAttribute3.setVisibility(View.VISIBLE);
                    tvAttribute3.setText(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_FIELDNAME)));
                } else if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER)).equalsIgnoreCase("fourthattribute")
                        && cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_SCHEMA_VALUES)).toString().trim().length() > 0) {
                    llAttribute4.setVisibility(View.VISIBLE);
                    tvAttribute4.setText(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_FIELDNAME)));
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
                } else if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER)).equalsIgnoreCase("reasonforissueid")
                        && cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_SCHEMA_VALUES)).toString().trim().length() > 0) {
                    llReasonForIssue.setVisibility(View.VISIBLE);
                    tvReasonForIssue.setText(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_FIELDNAME)));
                } else if (cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_IDENTIFIER)).equalsIgnoreCase("closedoutdate")) {
                    llClosedOutDate.setVisibility(View.VISIBLE);
                    // Closed-out date gets the same "Date" suffix as the due date label.
                    tvClosedOutDate.setText(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_SCHEMA_SEARCH_FIELDNAME)) + "Date");
                }
            }
            // Closed only after every row has been read, and only when the query returned a
            // cursor.
            cursor.close();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mail_option_fragment_imgbtn_new_mail:
                // Opens the compose screen. overridePendingTransition must follow startActivity
                // for the slide animation to apply to this transition.
                startActivity(new Intent(getActivity(), NewMailActivity.class));
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.mail_option_fragment_rl_show_more_options:
                // Toggles the whole advanced panel and its link text.
                hideOrShowAdvancedSearchFields();
                break;
            case R.id.mail_option_fragment_btn_due_date:
                // Each date button passes its current trimmed text, itself and its label text to
                // CustomDatePicker. Whatever text the button holds afterwards is what searchClick
                // splits into the start and end of the range.
                new CustomDatePicker(getActivity(), btnDueDate.getText().toString().trim(), (Button) v, tvDueDate.getText().toString()).show();
                break;
            case R.id.mail_option_fragment_btn_sent_date:
                new CustomDatePicker(getActivity(), btnSentDate.getText().toString().trim(), (Button) v, tvSentDate.getText().toString()).show();
                break;
            case R.id.mail_option_fragment_btn_closed_out_date:
                new CustomDatePicker(getActivity(), btnClosedOutDate.getText().toString().trim(), (Button) v, tvClosedOutDate.getText().toString()).show();
                break;
            case R.id.mail_option_fragment_btn_type:
                // The field's stored selection is handed to the shared adapter before the dialog
                // is built. The identifier decides which schema values are listed, and the label
                // text becomes the title.
                commonListAdapter.selectedItemList(selectedListType);
                showDialogForSearchFieldWithTag("corrtypeid", (Button) v, commonListAdapter, tvType.getText().toString());
                break;
            case R.id.mail_option_fragment_btn_status:
                commonListAdapter.selectedItemList(selectedListStatus);
                showDialogForSearchFieldWithTag("tostatusid", (Button) v, commonListAdapter, tvStatus.getText().toString());
                break;
            case R.id.mail_option_fragment_btn_reason_for_issue:
                commonListAdapter.selectedItemList(selectedListReasonForIssue);
                showDialogForSearchFieldWithTag("reasonforissueid", (Button) v, commonListAdapter, tvReasonForIssue.getText().toString());
                break;
            case R.id.mail_option_fragment_btn_attribue_1:
                // Attribute fields go through showMultiChoiceDialog, which stores only names. The
                // log records how many items the field held before reopening.
                Log.v("Selected A-1 Size", "" + selectedListAttribute1.size());
                commonListAdapter.selectedItemList(selectedListAttribute1);
                showMultiChoiceDialog("attribute", commonListAdapter, tvAttribute1.getText().toString());
                break;
            case R.id.mail_option_fragment_btn_attribue_2:
                Log.v("Selected A-2 Size", "" + selectedListAttribute2.size());
                commonListAdapter.selectedItemList(selectedListAttribute2);
                showMultiChoiceDialog("secondaryattribute", commonListAdapter, tvAttribute2.getText().toString());
                break;
            case R.id.mail_option_fragment_btn_attribue_3:
                Log.v("Selected A-3 Size", "" + selectedListAttribute3.size());
                commonListAdapter.selectedItemList(selectedListAttribute3);
                showMultiChoiceDialog("thirdattribute", commonListAdapter, tvAttribute3.getText().toString());
                break;
            case R.id.mail_option_fragment_btn_attribue_4:
                Log.v("Selected A-4 Size", "" + selectedListAttribute4.size());
                commonListAdapter.selectedItemList(selectedListAttribute4);
                showMultiChoiceDialog("fourthattribute", commonListAdapter, tvAttribute4.getText().toString());
                break;
            case R.id.mail_option_fragment_btn_search:
                // Same path as the keyboard search action.
                searchClick();
                break;
            case R.id.mail_option_fragment_btn_reset:
                // Resets only the form; no search is run.
                clearData();
                break;
        }
    }

    /**
     * Flips the advanced panel. When it is shown, the link offers to hide it and the arrow points
     * up; when it is hidden, the reverse. The flag is negated last, so the branch always tests the
     * state before the tap.
     */
    private void hideOrShowAdvancedSearchFields() {
        if (isAdvancedSearchLinkShown) {
            tvShowSearchOptionLink.setText("Show advanced search fields");
            ivShowMoreOptions.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.down_arrow));
            llAdvanceSearchOptions.setVisibility(View.GONE);

        } else {
            llAdvanceSearchOptions.setVisibility(View.VISIBLE);
            tvShowSearchOptionLink.setText("Hide advanced search fields");
            ivShowMoreOptions.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.up_arrow));
        }
        isAdvancedSearchLinkShown = !isAdvancedSearchLinkShown;
    }

    /**
     * Appends clauses in a fixed order: free text, mail number, to, from, subject, body, the two
     * organisations, three date ranges, type, four attributes, status and reason. Clauses are
     * joined with no separator, and an empty field adds nothing, so a blank form sends an empty
     * string. URLEncoder.encode turns spaces into '+' and escapes quotes and '?', so "a b" becomes
     * "a+b".
     */
    private void searchClick() {
        // The login user cursor is opened once for both the to and from clauses and closed once
        // both are built.
        Cursor cursorLoginUserInfo = mDatabase.getLoginUserInfo();
        DatabaseField databaseField = new DatabaseField();
        StringBuilder stringBuilderSearchQuary = new StringBuilder();

        //  super search
        if (etSuperSearch.getText().toString().length() > 0) {
            // Free text is trimmed and encoded with no field prefix and no leading plus. "pump
            // valve" becomes "pump+valve" at the very start of the query.
            stringBuilderSearchQuary.append(URLEncoder.encode(etSuperSearch.getText().toString().trim()));
        }
        //  docno search
        if (etMailNo.getText().toString().length() > 0) {
            // The asterisk is appended after encoding, so it stays literal. "A12" becomes
            // "+docno:A12*".
            stringBuilderSearchQuary.append("+docno:" + URLEncoder.encode(etMailNo.getText().toString().trim()) + "*");
        }
        //  to user
        if (etTo.getText().toString().length() > 0) {
            // Typed text is wrapped in quotes before encoding, giving a quoted phrase. "Site
            // Manager" becomes "+touserfullname:%22Site+Manager%22".
            stringBuilderSearchQuary.append("+touserfullname:" + URLEncoder.encode("\"" + etTo.getText().toString() + "\""));
        } else if (switchMyMailOnly.isChecked()) {
            if (cursorLoginUserInfo != null && spnrMailBox.getSelectedItem().toString().equalsIgnoreCase("Mail Inbox")) {
                // moveToFirst returns false on an empty cursor, so with no stored login row no
                // clause is added.
                if (cursorLoginUserInfo.moveToFirst()) {
                    cursorLoginUserInfo.moveToFirst();
                    // The recipient name is the stored first and last name joined by one space,
                    // quoted and encoded like typed text.
                    stringBuilderSearchQuary.append("+touserfullname:" + URLEncoder.encode("\""
                            + cursorLoginUserInfo.getString(cursorLoginUserInfo.getColumnIndex(databaseField.LOGIN_USER_INFO_USER_FIRST_NAME))
                            + " " + cursorLoginUserInfo.getString(cursorLoginUserInfo.getColumnIndex(databaseField.LOGIN_USER_INFO_USER_LAST_NAME)) + "\""));
                }
            }
        }
        //  from search
        if (etFrom.getText().toString().length() > 0) {
            // Mirrors the To clause. With the switch on and From empty, the logged-in user becomes
            // the sender for every mailbox except "Mail Inbox". So for a given mailbox at most one
            // of the two switch clauses can be added.
            stringBuilderSearchQuary.append("+fromuserfullname:" + URLEncoder.encode("\"" + etFrom.getText().toString() + "\""));
        } else if (switchMyMailOnly.isChecked()) {
            if (cursorLoginUserInfo != null && !spnrMailBox.getSelectedItem().toString().equalsIgnoreCase("Mail Inbox")) {
                if (cursorLoginUserInfo.moveToFirst()) {
                    cursorLoginUserInfo.moveToFirst();
                    stringBuilderSearchQuary.append("+fromuserfullname:" + URLEncoder.encode("\""
                            + cursorLoginUserInfo.getString(cursorLoginUserInfo.getColumnIndex(databaseField.LOGIN_USER_INFO_USER_FIRST_NAME))
                            + " " + cursorLoginUserInfo.getString(cursorLoginUserInfo.getColumnIndex(databaseField.LOGIN_USER_INFO_USER_LAST_NAME)) + "\""));
                }
            }
        }
        // Closed only after both the to and from branches are done, since either may read it.
        if (cursorLoginUserInfo != null) {
            cursorLoginUserInfo.close();
        }
        // subject
        if (etSubject.getText().toString().length() > 0) {
            // Subject, body and organisation names are encoded unquoted. "site report" becomes
            // "+subject:site+report".
            stringBuilderSearchQuary.append("+subject:" + URLEncoder.encode(etSubject.getText().toString()));
        }
        // body
        if (etBody.getText().toString().length() > 0) {
            stringBuilderSearchQuary.append("+corrdata:" + URLEncoder.encode(etBody.getText().toString()));
        }
        // from Organization
        if (etFromOrgName.getText().toString().length() > 0) {
            stringBuilderSearchQuary.append("+fromtradingname:" + URLEncoder.encode(etFromOrgName.getText().toString()));
        }
        // to Organization
        if (etToOrgName.getText().toString().length() > 0) {
            stringBuilderSearchQuary.append("+totradingname:" + URLEncoder.encode(etToOrgName.getText().toString()));
        }
        //  due date
        if ((btnDueDate.getText().toString()).length() > 0) {
            // The button text must hold two comma-separated parts, a start and an end, and both go
            // through Utils.getSearchFormatedDate with true. " TO " encodes to "+TO+", so the
            // clause reads "+responsedate:[start+TO+end]".
            String splitDate[] = btnDueDate.getText().toString().split(",");
            stringBuilderSearchQuary.append("+responsedate:["
                    + Utils.getSearchFormatedDate(splitDate[0], true)
                    + URLEncoder.encode(" TO ")
                    + Utils.getSearchFormatedDate(splitDate[1], true) + "]");
        }
        //    sent date
        if ((btnSentDate.getText().toString()).length() > 0) {
            // Same range format as the due date, on the sentdate field.
            String splitDate[] = btnSentDate.getText().toString().split(",");
            stringBuilderSearchQuary.append("+sentdate:["
                    + Utils.getSearchFormatedDate(splitDate[0], true)
                    + URLEncoder.encode(" TO ")
                    + Utils.getSearchFormatedDate(splitDate[1], true) + "]");
        }
        //   closed out date
        if ((btnClosedOutDate.getText().toString()).length() > 0) {
            // Same range format again, on the closedoutdate field.
            String splitDate[] = btnClosedOutDate.getText().toString().split(",");
            stringBuilderSearchQuary.append("+closedoutdate:["
                    + Utils.getSearchFormatedDate(splitDate[0], true)
                    + URLEncoder.encode(" TO ")
                    + Utils.getSearchFormatedDate(splitDate[1], true) + "]");
        }
        //    type
        if ((btnType.getText().toString()).length() > 0) {
            // Type uses the ids kept in the button tag, not the shown names. The check is on the
            // button text, so a tag left behind after clearData is never read. A tag like "7,9,"
            // splits into ["7","9"] because split drops trailing empty strings.
            Log.v("Type Tag", "" + btnType.getTag().toString());
            String typesArray[] = btnType.getTag().toString().split(",");
            Log.v("Type Id lenght", "" + typesArray.length);
            // Groups the ids in parentheses, joined by an encoded " OR ". ["7"] gives
            // "(corrtypeid:7)". ["7","9"] gives "(corrtypeid:7+OR++corrtypeid:9)". Middle ids add
            // "+corrtypeid:8+OR+". The first id here has no leading plus, unlike status and
            // reason.
            for (int i = 0; i < typesArray.length; i++) {
                if (i == 0 && typesArray.length == 1) {
                    stringBuilderSearchQuary.append("(corrtypeid:" + typesArray[i] + ")");
                } else if (i == 0) {
                    stringBuilderSearchQuary.append("(corrtypeid:" + typesArray[i] + URLEncoder.encode(" OR "));
                } else if (i == typesArray.length - 1) {
                    stringBuilderSearchQuary.append("+corrtypeid:" + typesArray[i] + ")");
                } else {
                    stringBuilderSearchQuary.append("+corrtypeid:" + typesArray[i] + URLEncoder.encode(" OR "));
                }
            }
        }
        //   attribute -1
        if ((btnAttribute1.getText().toString()).length() > 0) {
            // Attributes use the stored names. Spaces are replaced by '?' before encoding, and "
            // OR " is encoded together with the value. ["Zone A","Zone B"] gives
            // "(+attribute:Zone%3FA+OR++attribute:Zone%3FB)". An empty list adds nothing even when
            // the button shows text.
            for (int i = 0; i < selectedListAttribute1.size(); i++) {
                if (i == 0 && selectedListAttribute1.size() == 1) {
                    stringBuilderSearchQuary.append("(+attribute:" + URLEncoder.encode(selectedListAttribute1.get(i).replace(" ", "?")) + ")");
                } else if (i == 0) {
                    stringBuilderSearchQuary.append("(+attribute:" + URLEncoder.encode(selectedListAttribute1.get(i).replace(" ", "?") + " OR "));
                } else if (i == selectedListAttribute1.size() - 1) {
                    stringBuilderSearchQuary.append("+attribute:" + URLEncoder.encode(selectedListAttribute1.get(i).replace(" ", "?")) + ")");
                } else {
                    stringBuilderSearchQuary.append("+attribute:" + URLEncoder.encode(selectedListAttribute1.get(i).replace(" ", "?") + " OR "));
                }
            }
        }
        //    attribute -2
        if ((btnAttribute2.getText().toString()).length() > 0) {
            // Same grouping as attribute one, using the secondaryattribute prefix and
            // selectedListAttribute2.
            for (int i = 0; i < selectedListAttribute2.size(); i++) {
                if (i == 0 && selectedListAttribute2.size() == 1) {
                    stringBuilderSearchQuary.append("(+secondaryattribute:" + URLEncoder.encode(selectedListAttribute2.get(i).replace(" ", "?")) + ")");
                } else if (i == 0) {
                    stringBuilderSearchQuary.append("(+secondaryattribute:" + URLEncoder.encode(selectedListAttribute2.get(i).replace(" ", "?") + " OR "));
                } else if (i == selectedListAttribute2.size() - 1) {
                    stringBuilderSearchQuary.append("+secondaryattribute:" + URLEncoder.encode(selectedListAttribute2.get(i).replace(" ", "?")) + ")");
                } else {
                    stringBuilderSearchQuary.append("+secondaryattribute:" + URLEncoder.encode(selectedListAttribute2.get(i).replace(" ", "?") + " OR "));
                }
            }
        }
        //   attribute -3
        if ((btnAttribute3.getText().toString()).length() > 0) {
            // Same grouping, using the thirdattribute prefix and selectedListAttribute3.
            for (int i = 0; i < selectedListAttribute3.size(); i++) {
                if (i == 0 && selectedListAttribute3.size() == 1) {
                    stringBuilderSearchQuary.append("(+thirdattribute:" + URLEncoder.encode(selectedListAttribute3.get(i).replace(" ", "?")) + ")");
                } else if (i == 0) {
                    stringBuilderSearchQuary.append("(+thirdattribute:" + URLEncoder.encode(selectedListAttribute3.get(i).replace(" ", "?") + " OR "));
                } else if (i == selectedListAttribute3.size() - 1) {
                    stringBuilderSearchQuary.append("+thirdattribute:" + URLEncoder.encode(selectedListAttribute3.get(i).replace(" ", "?")) + ")");
                } else {
                    stringBuilderSearchQuary.append("+thirdattribute:" + URLEncoder.encode(selectedListAttribute3.get(i).replace(" ", "?") + " OR "));
                }
            }
        }
        //    attribute -4
        if ((btnAttribute4.getText().toString()).length() > 0) {
            // Same grouping, using the fourthattribute prefix and selectedListAttribute4.
            for (int i = 0; i < selectedListAttribute4.size(); i++) {
                if (i == 0 && selectedListAttribute4.size() == 1) {
                    stringBuilderSearchQuary.append("(+fourthattribute:" + URLEncoder.encode(selectedListAttribute4.get(i).replace(" ", "?")) + ")");
                } else if (i == 0) {
                    stringBuilderSearchQuary.append("(+fourthattribute:" + URLEncoder.encode(selectedListAttribute4.get(i).replace(" ", "?") + " OR "));
                } else if (i == selectedListAttribute4.size() - 1) {
                    stringBuilderSearchQuary.append("+fourthattribute:" + URLEncoder.encode(selectedListAttribute4.get(i).replace(" ", "?")) + ")");
                } else {
                    stringBuilderSearchQuary.append("+fourthattribute:" + URLEncoder.encode(selectedListAttribute4.get(i).replace(" ", "?") + " OR "));
                }
            }
        }
        //   status
        if ((btnStatus.getText().toString()).length() > 0) {
            // Status follows the type format and reads ids from the tag. Here the first clause
            // opens with "(+tostatusid:", so ["3"] gives "(+tostatusid:3)".
            Log.v("Type Tag", "" + btnStatus.getTag().toString());
            String typesArray[] = btnStatus.getTag().toString().split(",");
            for (int i = 0; i < typesArray.length; i++) {
                if (i == 0 && typesArray.length == 1) {
                    stringBuilderSearchQuary.append("(+tostatusid:" + typesArray[i] + ")");
                } else if (i == 0) {
                    stringBuilderSearchQuary.append("(+tostatusid:" + typesArray[i] + URLEncoder.encode(" OR "));
                } else if (i == typesArray.length - 1) {
                    stringBuilderSearchQuary.append("+tostatusid:" + typesArray[i] + ")");
                } else {
                    stringBuilderSearchQuary.append("+tostatusid:" + typesArray[i] + URLEncoder.encode(" OR "));
                }
            }
        }
        //    reason for issue
        if ((btnReasonForIssue.getText().toString()).length() > 0) {
            // Reason for issue uses the same id-from-tag format as status, on the reasonforissueid
            // field.
            Log.v("Type Tag", "" + btnReasonForIssue.getTag().toString());
            String typesArray[] = btnReasonForIssue.getTag().toString().split(",");
            for (int i = 0; i < typesArray.length; i++) {
                if (i == 0 && typesArray.length == 1) {
                    stringBuilderSearchQuary.append("(+reasonforissueid:" + typesArray[i] + ")");
                } else if (i == 0) {
                    stringBuilderSearchQuary.append("(+reasonforissueid:" + typesArray[i] + URLEncoder.encode(" OR "));
                } else if (i == typesArray.length - 1) {
                    stringBuilderSearchQuary.append("+reasonforissueid:" + typesArray[i] + ")");
                } else {
                    stringBuilderSearchQuary.append("+reasonforissueid:" + typesArray[i] + URLEncoder.encode(" OR "));
                }
            }
        }
        // setDisplayFragment is called after every clause has been appended. The list then loads
        // the query from the chosen mailbox.
        mailActivity.setDisplayFragment(0, 1);
        ((MailListFragment) getFragmentManager().findFragmentById(R.id.mail_list_fragment))
                .searchMails(stringBuilderSearchQuary.toString(), spnrMailBox.getSelectedItemPosition());

        // The mailbox name built here is passed only to the log. "Mail Inbox" becomes "Inbox".
        Log.v("Mail Box Type", spnrMailBox.getSelectedItem().toString().equalsIgnoreCase("Mail Inbox") ? spnrMailBox.getSelectedItem().toString().replace("Mail ", "") :
                spnrMailBox.getSelectedItem().toString().equalsIgnoreCase("Mail Outbox") ? spnrMailBox.getSelectedItem().toString().replace("Mail ", "") : (spnrMailBox.getSelectedItem().toString() + "box").replace(" Mail", ""));
    }

    /**
     * Empties every text field, the text of every date and choice button, and all seven selection
     * lists, so the next search adds no clause for any of them. The switch, the spinner, the panel
     * state and the button tags are left alone. The tags are not read once the button text is
     * empty.
     */
    private void clearData() {
        btnDueDate.setText("");
        btnSentDate.setText("");
        btnClosedOutDate.setText("");
        btnAttribute1.setText("");
        btnAttribute2.setText("");
        btnAttribute3.setText("");
        btnAttribute4.setText("");
        btnType.setText("");
        btnStatus.setText("");
        btnReasonForIssue.setText("");
        etSuperSearch.setText("");
        etMailNo.setText("");
        etSubject.setText("");
        etBody.setText("");
        etFrom.setText("");
        etTo.setText("");
        etFromOrgName.setText("");
        etToOrgName.setText("");
        selectedListAttribute1.clear();
        selectedListAttribute2.clear();
        selectedListAttribute3.clear();
        selectedListAttribute4.clear();
        selectedListReasonForIssue.clear();
        selectedListStatus.clear();
        selectedListType.clear();
    }

    /**
     * The identifier picks which of the four attribute fields receives the adapter's selection,
     * and that field is then assigned the list getSelectedItems returns. The names are joined with
     * commas into the button text, so ["A","B","C"] shows "A,B,C" and an empty selection shows "",
     * which makes searchClick skip the field. An identifier outside the four changes nothing.
     */
    private void setMultiChoiceDialogData(String identifier, CommonListAdapter commonListAdapter) {
        if (identifier.equals("attribute")) {
            selectedListAttribute1 = new ArrayList<String>();
            selectedListAttribute1 = commonListAdapter.getSelectedItems();
            String selectedAttribute1 = "";
            for (int j = 0; j < commonListAdapter.getSelectedItems().size(); j++) {
                selectedAttribute1 = j == 0 ? selectedAttribute1 + commonListAdapter.getSelectedItems().get(j) :
                        selectedAttribute1 + "," + commonListAdapter.getSelectedItems().get(j);
            }
            btnAttribute1.setText(selectedAttribute1);
        } else if (identifier.equals("secondaryattribute")) {
            selectedListAttribute2 = new ArrayList<String>();
            selectedListAttribute2 = commonListAdapter.getSelectedItems();
            String selectedAttribute2 = "";
            for (int i = 0; i < commonListAdapter.getSelectedItems().size(); i++) {
                selectedAttribute2 = i == 0 ? selectedAttribute2 + commonListAdapter.getSelectedItems().get(i) :
                        selectedAttribute2 + "," + commonListAdapter.getSelectedItems().get(i);
            }
            btnAttribute2.setText(selectedAttribute2);
        } else if (identifier.equals("thirdattribute")) {
            selectedListAttribute3 = new ArrayList<String>();
            selectedListAttribute3 = commonListAdapter.getSelectedItems();
            String selectedAttribute3 = "";
            for (int i = 0; i < commonListAdapter.getSelectedItems().size(); i++) {
                selectedAttribute3 = i == 0 ? selectedAttribute3 + commonListAdapter.getSelectedItems().get(i) :
                        selectedAttribute3 + "," + commonListAdapter.getSelectedItems().get(i);
            }
            btnAttribute3.setText(selectedAttribute3);
        } else if (identifier.equals("fourthattribute")) {
            selectedListAttribute4 = new ArrayList<String>();
            selectedListAttribute4 = commonListAdapter.getSelectedItems();
            String selectedAttribute4 = "";
            for (int i = 0; i < commonListAdapter.getSelectedItems().size(); i++) {
                selectedAttribute4 = i == 0 ? selectedAttribute4 + commonListAdapter.getSelectedItems().get(i) :
                        selectedAttribute4 + "," + commonListAdapter.getSelectedItems().get(i);
            }
            btnAttribute4.setText(selectedAttribute4);
        }
    }

    /**
     * Lists every part of the identifier's schema values for multiple choice, with no ids
     * involved. attributeList is cleared and refilled first because the adapter is shared. Missing
     * or blank values show a no-data alert instead of a dialog.
     */
    private void showMultiChoiceDialog(final String identifier, final CommonListAdapter commonListAdapter, final String dialogTitle) {
        attributeList.clear();
        String values = mDatabase.getMailSchemaValues(soldenorApp.sharedPreferences.
                getString(getString(R.string.pref_project_id), ""), identifier);
        if (values != null && values.trim().length() > 0) {
            // String.split treats R.string.split as a regular expression. Every resulting part is
            // one choice.
            final String attribute[] = values.split(getString(R.string.split));
            Collections.addAll(attributeList, attribute);
            // Dialog listing the schema values for multiple selection
            final Dialog mDialog = new Dialog(getActivity());
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.common_list);
            ListView lvCommonList = (ListView) mDialog.findViewById(R.id.common_list_lv);
            Button btnCancel = (Button) mDialog.findViewById(R.id.common_list_btn_cancel);
            Button btnDone = (Button) mDialog.findViewById(R.id.common_list_btn_done);
            TextView tvDialogTitle = (TextView) mDialog.findViewById(R.id.common_list_tv_title);
            final EditText etSearch = (EditText) mDialog.findViewById(R.id.common_list_et_search);
            tvDialogTitle.setText(dialogTitle);
            // The keyboard's Done key in the filter box acts like the Done button: it stores the
            // selection and closes the dialog.
            etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        Utils.hideSoftKeyBoard(getActivity(), etSearch);
                        setMultiChoiceDialogData(identifier, commonListAdapter);
                        mDialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            etSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filters case-insensitively by substring over the full attribute array, not
                    // the list currently shown. If nothing matches, the adapter keeps its previous
                    // list. Clearing the text restores every value.
                    if (s.toString().trim() != null && s.toString().length() > 0) {
                        ArrayList<String> tempArrayList = new ArrayList<String>();
                        s = String.valueOf(s).toLowerCase();
                        for (int i = 0; i < attribute.length; i++) {
                            if (attribute[i].toLowerCase().contains(s)) {
                                tempArrayList.add(attribute[i]);
                            }
                        }
                        if (tempArrayList.size() > 0) {
                            commonListAdapter.searchedItem(tempArrayList);
                            commonListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        commonListAdapter.searchedItem(attributeList);
                        commonListAdapter.notifyDataSetChanged();
                    }
                }

            });

            // Cancel clears the adapter's searched items and redraws the list. The dialog stays
            // open and the field's stored selection is not updated.
            btnCancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.e("Selected Item Size", "Cancel    " + commonListAdapter.getSelectedItems().size());
                    commonListAdapter.clearSearchedItems();
                    commonListAdapter.notifyDataSetChanged();
                }
            });
            // Done copies the adapter's selection into the attribute field before closing.
            btnDone.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.e("Selected Item Size", "" + commonListAdapter.getSelectedItems().size());
                    setMultiChoiceDialogData(identifier, commonListAdapter);
                    mDialog.dismiss();
                }
            });
            // The adapter gets the full list before it is attached, so the dialog opens
            // unfiltered.
            commonListAdapter.searchedItem(attributeList);
            lvCommonList.setAdapter(commonListAdapter);
            mDialog.show();
            // The soft input mode is set after show so the filter box does not raise the keyboard
            // as soon as the dialog opens.
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_no_data), getActivity());
        }
    }

    /**
     * Works like showMultiChoiceDialog, but for fields whose schema values pair ids with names.
     * Names are shown, and the chosen ids go into the pressed button's tag for searchClick. The
     * same no-data alert covers missing or blank values.
     */
    private void showDialogForSearchFieldWithTag(final String identifier, final Button btnPressed, final CommonListAdapter commonListAdapter, final String dialogTitle) {
        attributeList.clear();
        String values = soldenorApp.getDatabase().getMailSchemaValues(soldenorApp.sharedPreferences.
                getString(getString(R.string.pref_project_id), ""), identifier);
        if (values != null && values.trim().length() > 0) {
            final String attribute[] = values.split(getString(R.string.split));
            // Schema values alternate between id and display name
            final ArrayList<String> valueIdList = new ArrayList<String>();
            // Even positions are ids and odd positions are names. Parts [7, Letter, 9, Memo] give
            // ids [7,9] and names [Letter,Memo], so a name's index in attributeList is also its
            // id's index in valueIdList.
            for (int i = 0; i < attribute.length; i++) {
                if (i % 2 == 0) {
                    valueIdList.add(attribute[i]);
                } else {
                    attributeList.add(attribute[i]);
                }
            }
            final Dialog mDialog = new Dialog(getActivity());
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.common_list);
            ListView lvCommonList = (ListView) mDialog.findViewById(R.id.common_list_lv);
            Button btnCancel = (Button) mDialog.findViewById(R.id.common_list_btn_cancel);
            Button btnDone = (Button) mDialog.findViewById(R.id.common_list_btn_done);
            TextView tvDialogTitle = (TextView) mDialog.findViewById(R.id.common_list_tv_title);
            final EditText etSearch = (EditText) mDialog.findViewById(R.id.common_list_et_search);
            tvDialogTitle.setText(dialogTitle);
            etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The keyboard's Done key runs the same write-back as the Done button below.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        Utils.hideSoftKeyBoard(getActivity(), etSearch);
                        mDialog.dismiss();
                        String names = "";
                        ArrayList<String> selectedType = commonListAdapter.getSelectedItems();
                        String selectedTypeId = "";
                        for (int i = 0; i < selectedType.size(); i++) {
                            // Maps each selected name back to its id by position. Every selected
                            // name must be in attributeList, and a name listed twice maps to the
                            // id of its first occurrence.
                            int typencameIndex = attributeList.indexOf(selectedType.get(i));
                            if (i == 0) {
                                names = names + selectedType.get(i);
                            } else {
                                names = names + "," + selectedType.get(i);
                            }
                            // Every id is followed by a comma, so one choice gives a tag like
                            // "9,". searchClick's split drops the trailing empty part.
                            selectedTypeId = selectedTypeId + valueIdList.get(typencameIndex) + ",";
                        }
                        btnPressed.setTag(selectedTypeId);
                        btnPressed.setText(names);
                        // The pressed button's id decides which stored selection list receives the
                        // adapter's selection.
                        if (btnPressed.getId() == R.id.mail_option_fragment_btn_type) {
                            Log.e("Type Clicked...", "Type Clicked...");
                            selectedListType = new ArrayList<String>();
                            selectedListType = commonListAdapter.getSelectedItems();
                        } else if (btnPressed.getId() == R.id.mail_option_fragment_btn_status) {
                            selectedListStatus = new ArrayList<String>();
                            selectedListStatus = commonListAdapter.getSelectedItems();
                        } else if (btnPressed.getId() == R.id.mail_option_fragment_btn_reason_for_issue) {
                            selectedListReasonForIssue = new ArrayList<String>();
                            selectedListReasonForIssue = commonListAdapter.getSelectedItems();
                        }
                        return true;
                    }
                    return false;
                }
            });
            etSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The filter matches against names only, case-insensitively and by substring.
                    // If nothing matches, the previous list stays.
                    if (s.toString().trim() != null && s.toString().length() > 0) {
                        ArrayList<String> tempArrayList = new ArrayList<String>();
                        s = String.valueOf(s).toLowerCase();
                        for (int i = 0; i < attributeList.size(); i++) {
                            if (attributeList.get(i).toLowerCase().contains(s)) {
                                tempArrayList.add(attributeList.get(i));
                            }
                        }
                        if (tempArrayList.size() > 0) {
                            commonListAdapter.searchedItem(tempArrayList);
                            commonListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        commonListAdapter.searchedItem(attributeList);
                        commonListAdapter.notifyDataSetChanged();
                    }
                }

            });

            // Cancel only resets the filter and redraws. The dialog stays open and the button
            // keeps its text and tag.
            btnCancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    commonListAdapter.clearSearchedItems();
                    commonListAdapter.notifyDataSetChanged();
                }
            });
            // Closes the dialog and then builds the button text and tag in the order
            // getSelectedItems returns. Choosing Memo then Letter gives the text "Memo,Letter" and
            // the tag "9,7,".
            btnDone.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    String names = "";
                    ArrayList<String> selectedType = commonListAdapter.getSelectedItems();
                    String selectedTypeId = "";
                    for (int i = 0; i < selectedType.size(); i++) {
                        int typencameIndex = attributeList.indexOf(selectedType.get(i));
                        if (i == 0) {
                            names = names + selectedType.get(i);
                        } else {
                            names = names + "," + selectedType.get(i);
                        }
                        selectedTypeId = selectedTypeId + valueIdList.get(typencameIndex) + ",";
                    }
                    btnPressed.setTag(selectedTypeId);
                    btnPressed.setText(names);
                    if (btnPressed.getId() == R.id.mail_option_fragment_btn_type) {
                        Log.e("Type Clicked...", "Type Clicked...");
                        selectedListType = new ArrayList<String>();
                        selectedListType = commonListAdapter.getSelectedItems();
                    } else if (btnPressed.getId() == R.id.mail_option_fragment_btn_status) {
                        selectedListStatus = new ArrayList<String>();
                        selectedListStatus = commonListAdapter.getSelectedItems();
                    } else if (btnPressed.getId() == R.id.mail_option_fragment_btn_reason_for_issue) {
                        selectedListReasonForIssue = new ArrayList<String>();
                        selectedListReasonForIssue = commonListAdapter.getSelectedItems();
                    }
                }
            });
            // The adapter starts from the full name list, with ids kept separately in valueIdList.
            commonListAdapter.searchedItem(attributeList);
            lvCommonList.setAdapter(commonListAdapter);
            mDialog.show();
            // The keyboard stays hidden when the dialog opens, as in the multi-choice dialog.
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            // Shown when the schema has no values for this identifier.
            Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_no_data), getActivity());
        }
    }
}
