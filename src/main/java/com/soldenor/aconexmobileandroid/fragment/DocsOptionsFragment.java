/*
 * Builds a document search form whose rows come from a per-project search schema stored in the
 * local database. It collects the user's free text, picked values and date ranges, and turns them
 * into one encoded query string for a document list. onCreateView finds the views, shows the rows
 * the schema names and wires this fragment as the click and editor listener. Button taps open
 * single-choice, multi-choice or date dialogs that write each choice back into that button's text,
 * into its tag for id-backed fields, and into per-field selection lists. searchClick reads those
 * texts, tags and lists, builds the query and hands it to the DocsListFragment of whichever host
 * activity holds this fragment. One CommonListAdapter and its backing list serve every
 * multi-choice field, so each of those dialogs first reloads its own field's earlier selection
 * into the adapter.
 */
package com.soldenor.aconexmobileandroid.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.adpter.CommonListAdapter;
import com.soldenor.aconexmobileandroid.adpter.SingleChoiceListAdapter;
import com.soldenor.aconexmobileandroid.database.Database;
import com.soldenor.aconexmobileandroid.database.DatabaseField;
import com.soldenor.aconexmobileandroid.utils.CustomDatePicker;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.soldenor.aconexmobileandroid.view.AttachemntDocsActivity;
import com.soldenor.aconexmobileandroid.view.DocsActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Serves as the only OnClickListener and OnEditorActionListener for its buttons and text fields;
 * onClick and onEditorAction choose what to do by switching on the view id.
 */
public class DocsOptionsFragment extends Fragment implements View.OnClickListener,
		TextView.OnEditorActionListener {
	/**
	 * Made visible only when the host activity reports a tablet; otherwise it keeps whatever
	 * visibility the layout gives it.
	 */
	private View viewDivider;
	/**
	 * Backing list of the shared CommonListAdapter. showMultiChoiceDialog clears it and refills it
	 * with the current field's schema values each time, so it holds one field's options at a time.
	 */
	private ArrayList<String> attributeList = new ArrayList<String>();
	/**
	 * Values chosen in each multi-choice field. setMultiChoiceDialogData replaces them with the
	 * adapter's selection, searchClick turns them into OR groups, and onClick pushes them back
	 * into the adapter before that field's dialog reopens.
	 */
	private ArrayList<String> selectedListAttribute1, selectedListAttribute2,
			selectedListAttribute3, selectedListAttribute4,
			selectedListWorkPackageNo, selectedListContractNo;
	private SoldenorApp soldenorApp;
	/**
	 * Supplies the column names used to read rows from the schema cursor.
	 */
	private DatabaseField databaseField;
	private Database mDatabase;
	/**
	 * At most one of these two is set in onCreateView, depending on the host type. Under any other
	 * host both stay null, so no divider is shown and searchClick builds a query but passes it
	 * nowhere.
	 */
	private DocsActivity docsActivity;
	private AttachemntDocsActivity attachemntDocsActivity;
	/**
	 * One adapter reused by all six multi-choice fields, created over attributeList in
	 * onCreateView.
	 */
	private CommonListAdapter commonListAdapter;
	private ScrollView svOptions;
	private EditText etSuperSearch, etDocNo, etRevision, etTitle, etCreatedBy,
			etVendorDocNo, etContractorDocNo, etContractorRev;
	private LinearLayout llDocNo, llRevision, llType, llTitle, llStatus,
			llDiscipline, llAttribute1, llAttribute2, llAttribute3,
			llAttribute4, llWorkPackageNo, llRevisionDate, llDateModified,
			llCreatedBy, llVDRCode, llCategory, llReviewStatus, llContractNo,
			llVendorDocNo, llContractorDocNo, llContractorRev, llDateUploaded;
	private LinearLayout llActionButtons, llAdvanceSearchOptions;
	private RelativeLayout rlShowAdvancedOptions;
	private TextView tvDocumentNo, tvRevision, tvType, tvTitle, tvStatus,
			tvDiscipline, tvAttribute1, tvAttribute2, tvAttribute3,
			tvAttribute4, tvWorkPackageNo, tvRevisionDate, tvDateModified,
			tvCreatedBy, tvVDRCode, tvCategory, tvReviewStatus, tvContractNo,
			tvVendorDocNo, tvContractorDocNo, tvContractorRev,
			tvDateUploaded, tvShowAdvancedSearchFields,
			tvAdvancedSearchOptions;
	private Button btnSearch, btnReset, btnType, btnDiscipline, btnStatus,
			btnAttribute4, btnAttribute1, btnAttribute2, btnAttribute3,
			btnWorkPackageNo, btnRevisionDate, btnDateModified, btnDateUploaded,
			btnCategory, btnReviewStatus, btnContractNo, btnVDRCode;
	/**
	 * Records whether svOptions is showing. It starts false, so the first tap on the toggle row
	 * takes the show branch.
	 */
	private boolean isAdvancedSearchShow = false;
	private ImageView ivShowMoreOptions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.docs_options_fragment, null);
		// The application object supplies both the database and the shared preferences that hold
		// the current project id.
		soldenorApp = (SoldenorApp) getActivity().getApplicationContext();
		databaseField = new DatabaseField();
		// The host type decides which list fragment container searchClick targets and which
		// activity is asked about tablet layout.
		if (getActivity() instanceof DocsActivity) {
			docsActivity = (DocsActivity) getActivity();
		} else if (getActivity() instanceof AttachemntDocsActivity) {
			attachemntDocsActivity = (AttachemntDocsActivity) getActivity();
		}

		llAdvanceSearchOptions = (LinearLayout) view
				.findViewById(R.id.docs_option_fragment_ll_advace_search);
		llActionButtons = (LinearLayout) view
				.findViewById(R.id.docs_option_fragment_ll_action_buttons);
		llDocNo = (LinearLayout) view
				.findViewById(R.id.docs_option_fragment_ll_doc_no);
		llRevision = (LinearLayout) view
				.findViewById(R.id.docs_option_fragment_ll_revision);
		llType = (LinearLayout) view
				.findViewById(R.id.docs_option_fragment_ll_type);
		llTitle = (LinearLayout) view
				.findViewById(R.id.docs_option_fragment_ll_title);
		llStatus = (LinearLayout) view
				.findViewById(R.id.docs_option_fragment_ll_status);
		llDiscipline = (LinearLayout) view
				.findViewById(R.id.docs_option_fragment_ll_discipline);
		llAttribute1 = (LinearLayout) view
				.findViewById(R.id.docs_option_fragment_ll_attribute_1);
		llAttribute2 = (LinearLayout) view
				.findViewById(R.id.docs_option_fragment_ll_attribute_2);
		llAttribute3 = (LinearLayout) view
				.findViewById(R.id.docs_option_fragment_ll_attribute_3);
		llAttribute4 = (LinearLayout) view
				.findViewById(R.id.docs_option_fragment_ll_attribute_4);
		llWorkPackageNo = (LinearLayout) view
				.findViewById(R.id.docs_option_fragment_ll_work_package_no);
		llRevisionDate = (LinearLayout) view
				.findViewById(R.id.docs_option_fragment_ll_revision_date);
		llDateModified = (LinearLayout) view
				.findViewById(R.id.docs_option_fragment_ll_date_modified);
		llCreatedBy = (LinearLayout) view
				.findViewById(R.id.docs_option_fragment_ll_created_by);
		llVDRCode = (LinearLayout) view
				.findViewById(R.id.docs_option_fragment_ll_vdr_code);
		llCategory = (LinearLayout) view
				.findViewById(R.id.docs_option_fragment_ll_category);
		llReviewStatus = (LinearLayout) view
				.findViewById(R.id.docs_option_fragment_ll_review_status);
		llContractNo = (LinearLayout) view
				.findViewById(R.id.docs_option_fragment_ll_contract_no);
		llVendorDocNo = (LinearLayout) view
				.findViewById(R.id.docs_option_fragment_ll_vendor_doc_no);
		llContractorDocNo = (LinearLayout) view
				.findViewById(R.id.docs_option_fragment_ll_contractor_doc_no);
		llContractorRev = (LinearLayout) view
				.findViewById(R.id.docs_option_fragment_ll_contractor_rev);
		llDateUploaded = (LinearLayout) view
				.findViewById(R.id.docs_option_fragment_ll_date_uploaded);

		ivShowMoreOptions = (ImageView) view.findViewById(R.id.docs_option_fragment_iv_show_more_options);
		rlShowAdvancedOptions = (RelativeLayout) view					
				.findViewById(R.id.docs_option_fragment_rl_show_more_options);
		svOptions = (ScrollView) view
				.findViewById(R.id.docs_option_fragment_sv);

		btnAttribute1 = (Button) view
				.findViewById(R.id.docs_option_fragment_btn_attribue_1);
		btnAttribute2 = (Button) view
				.findViewById(R.id.docs_option_fragment_btn_attribue_2);
		btnAttribute3 = (Button) view
				.findViewById(R.id.docs_option_fragment_btn_attribue_3);
		btnAttribute4 = (Button) view
				.findViewById(R.id.docs_option_fragment_btn_attribute_4);
		btnCategory = (Button) view
				.findViewById(R.id.docs_option_fragment_btn_category);
		btnContractNo = (Button) view
				.findViewById(R.id.docs_option_fragment_btn_contract_no);
		btnDateModified = (Button) view
				.findViewById(R.id.docs_option_fragment_btn_date_modified);
		btnDateUploaded = (Button) view
				.findViewById(R.id.docs_option_fragment_btn_date_uploaded);
		btnDiscipline = (Button) view
				.findViewById(R.id.docs_option_fragment_btn_discipline);
		btnReset = (Button) view
				.findViewById(R.id.docs_option_fragment_btn_reset);
		btnReviewStatus = (Button) view
				.findViewById(R.id.docs_option_fragment_btn_review_status);
		btnRevisionDate = (Button) view
				.findViewById(R.id.docs_option_fragment_btn_revision_date);
		btnSearch = (Button) view
				.findViewById(R.id.docs_option_fragment_btn_search);
		btnStatus = (Button) view
				.findViewById(R.id.docs_option_fragment_btn_status);
		btnType = (Button) view
				.findViewById(R.id.docs_option_fragment_btn_type);
		btnVDRCode = (Button) view
				.findViewById(R.id.docs_option_fragment_btn_vdr_code);
		btnWorkPackageNo = (Button) view
				.findViewById(R.id.docs_option_fragment_btn_work_package_no);

		etContractorDocNo = (EditText) view
				.findViewById(R.id.docs_option_fragment_et_contractor_doc_no);
		etContractorRev = (EditText) view
				.findViewById(R.id.docs_option_fragment_et_contractor_rev);
		etCreatedBy = (EditText) view
				.findViewById(R.id.docs_option_fragment_et_created_by);
		etDocNo = (EditText) view
				.findViewById(R.id.docs_option_fragment_et_doc_no);
		etRevision = (EditText) view
				.findViewById(R.id.docs_option_fragment_et_revision);
		etSuperSearch = (EditText) view
				.findViewById(R.id.docs_option_fragment_et_super_search);
		etTitle = (EditText) view
				.findViewById(R.id.docs_option_fragment_et_title);
		etVendorDocNo = (EditText) view
				.findViewById(R.id.docs_option_fragment_et_vendor_doc_no);

		tvShowAdvancedSearchFields = (TextView) view
				.findViewById(R.id.docs_option_fragment_tv_show_more_options);
		tvDocumentNo = (TextView) view
				.findViewById(R.id.docs_option_fragment_tv_doc_no);
		tvRevision = (TextView) view
				.findViewById(R.id.docs_option_fragment_tv_revision);
		tvType = (TextView) view
				.findViewById(R.id.docs_option_fragment_tv_type);
		tvTitle = (TextView) view
				.findViewById(R.id.docs_option_fragment_tv_title);
		tvStatus = (TextView) view
				.findViewById(R.id.docs_option_fragment_tv_status);
		tvDiscipline = (TextView) view
				.findViewById(R.id.docs_option_fragment_tv_discipline);
		tvAttribute1 = (TextView) view
				.findViewById(R.id.docs_option_fragment_tv_attribute_1);
		tvAttribute2 = (TextView) view
				.findViewById(R.id.docs_option_fragment_tv_attribute_2);
		tvAttribute3 = (TextView) view
				.findViewById(R.id.docs_option_fragment_tv_attribute_3);
		tvAttribute4 = (TextView) view
				.findViewById(R.id.docs_option_fragment_tv_attribute_4);
		tvWorkPackageNo = (TextView) view
				.findViewById(R.id.docs_option_fragment_tv_work_package_no);
		tvRevisionDate = (TextView) view
				.findViewById(R.id.docs_option_fragment_tv_revision_date);
		tvDateModified = (TextView) view
				.findViewById(R.id.docs_option_fragment_tv_date_modified);
		tvCreatedBy = (TextView) view
				.findViewById(R.id.docs_option_fragment_tv_created_by);
		tvVDRCode = (TextView) view
				.findViewById(R.id.docs_option_fragment_tv_vdr_code);
		tvCategory = (TextView) view
				.findViewById(R.id.docs_option_fragment_tv_category);
		tvReviewStatus = (TextView) view
				.findViewById(R.id.docs_option_fragment_tv_review_status);
		tvContractNo = (TextView) view
				.findViewById(R.id.docs_option_fragment_tv_contract_no);
		tvVendorDocNo = (TextView) view
				.findViewById(R.id.docs_option_fragment_tv_vendor_doc_no);
		tvContractorDocNo = (TextView) view
				.findViewById(R.id.docs_option_fragment_tv_contractor_doc_no);
		tvContractorRev = (TextView) view
				.findViewById(R.id.docs_option_fragment_tv_contractor_rev);
		tvDateUploaded = (TextView) view
				.findViewById(R.id.docs_option_fragment_tv_date_uploaded);
		 viewDivider = view.findViewById(R.id.docs_options_fragment_view_divider);
			
		// The database must be fetched before setAdvancedSearchFieldFromSchema queries it. That
		// call must also come after every findViewById, because it changes the visibility and
		// labels of those views.
		mDatabase = soldenorApp.getDatabase();

		setAdvancedSearchFieldFromSchema();
		// Every button and the toggle row route to onClick, where the view id picks the action.
		btnAttribute4.setOnClickListener(this);
		btnAttribute1.setOnClickListener(this);
		btnAttribute2.setOnClickListener(this);
		btnAttribute3.setOnClickListener(this);

		btnCategory.setOnClickListener(this);
		btnContractNo.setOnClickListener(this);
		btnDateModified.setOnClickListener(this);
		btnDateUploaded.setOnClickListener(this);
		btnDiscipline.setOnClickListener(this);
		btnReset.setOnClickListener(this);
		btnReviewStatus.setOnClickListener(this);
		btnRevisionDate.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		btnStatus.setOnClickListener(this);
		btnType.setOnClickListener(this);
		btnVDRCode.setOnClickListener(this);
		btnWorkPackageNo.setOnClickListener(this);
		rlShowAdvancedOptions.setOnClickListener(this);

		// Each text field can start a search from the keyboard's search action through
		// onEditorAction.
		etSuperSearch.setOnEditorActionListener(this);
		etDocNo.setOnEditorActionListener(this);
		etRevision.setOnEditorActionListener(this);
		etContractorDocNo.setOnEditorActionListener(this);
		etContractorRev.setOnEditorActionListener(this);
		etCreatedBy.setOnEditorActionListener(this);
		etTitle.setOnEditorActionListener(this);
		etVendorDocNo.setOnEditorActionListener(this);

		// The selection lists start empty; clearData later empties them again instead of replacing
		// them.
		selectedListAttribute1 = new ArrayList<String>();
		selectedListAttribute2 = new ArrayList<String>();
		selectedListAttribute3 = new ArrayList<String>();
		selectedListAttribute4 = new ArrayList<String>();
		selectedListWorkPackageNo = new ArrayList<String>();
		selectedListContractNo = new ArrayList<String>();
		// The adapter is built over attributeList itself, so when showMultiChoiceDialog refills
		// that list the adapter sees the new values without being handed a new list.
		commonListAdapter = new CommonListAdapter(getActivity(), attributeList);
		
		  // Checks whichever host was found; with neither host present the divider is left alone.
		  if (docsActivity!=null) {
			  if (docsActivity.isTablet()) {
				viewDivider.setVisibility(View.VISIBLE);
			}
		} else if (attachemntDocsActivity!=null) {
			if (attachemntDocsActivity.isTablet()) {
				viewDivider.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}

	/**
	 * Starts a search only for IME_ACTION_SEARCH from the eight listed fields, hiding the soft
	 * keyboard first. Every path returns false, so the action is never reported as consumed.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) {
		case R.id.docs_option_fragment_et_super_search:
		case R.id.docs_option_fragment_et_doc_no:
		case R.id.docs_option_fragment_et_revision:
		case R.id.docs_option_fragment_et_contractor_doc_no:
		case R.id.docs_option_fragment_et_contractor_rev:
		case R.id.docs_option_fragment_et_created_by:
		case R.id.docs_option_fragment_et_title:
		case R.id.docs_option_fragment_et_vendor_doc_no:

			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				Utils.hideSoftKeyBoard(getActivity(), v);
				searchClick();
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Public entry point that fills the document number, forces the options panel visible, hides
	 * the toggle row and searches at once. Other fields keep their current values, so they still
	 * filter the query, and isAdvancedSearchShow is not updated.
	 */
	public void searchSupersededDocument(String docNo) {
		etDocNo.setText(docNo);
		svOptions.setVisibility(View.VISIBLE);
		rlShowAdvancedOptions.setVisibility(View.GONE);
		searchClick();
	}

	/**
	 * Reads the schema rows for the project id saved in preferences, falling back to an empty id
	 * when none is saved. Each row's identifier is matched case-insensitively against fixed names;
	 * a match shows that form row and labels it with the schema's field name. Rows are only ever
	 * switched to visible, never hidden, and unmatched identifiers are skipped. The labels set
	 * here are passed later as dialog titles.
	 */
	private void setAdvancedSearchFieldFromSchema() {

		Cursor cursor = mDatabase
				.getDocumentSearchSchema(soldenorApp.sharedPreferences.getString(
						getString(R.string.pref_project_id), ""));
		// A null cursor leaves every row as the layout defines it.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				if (cursor
						.getString(
								cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_IDENTIFIER))
						.equalsIgnoreCase("docno")) {
					llDocNo.setVisibility(View.VISIBLE);
					tvDocumentNo
							.setText(cursor.getString(cursor
									.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_FIELDNAME)));
				} else if (cursor
						.getString(
								cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_IDENTIFIER))
						.equalsIgnoreCase("revision")) {
					llRevision.setVisibility(View.VISIBLE);
					tvRevision.setText(cursor.getString(cursor
							.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_FIELDNAME)));
				} else if (cursor
						.getString(
								cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_IDENTIFIER))
						.equalsIgnoreCase("doctype")) {
					// Pick-list rows are shown only when their schema values column has non-blank
					// text, since their buttons open dialogs built from those values. Free-text
					// and date rows are shown without that check.
					if (cursor
							.getString(
									cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_SCHEMA_VALUES))
							.toString().trim().length() > 0) {
						llType.setVisibility(View.VISIBLE);
						tvType.setText(cursor.getString(cursor
								.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_FIELDNAME)));
					}

				} else if (cursor
						.getString(
								cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_IDENTIFIER))
						.equalsIgnoreCase("title")) {
					llTitle.setVisibility(View.VISIBLE);
					tvTitle.setText(cursor.getString(cursor
							.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_FIELDNAME)));
				} else if (cursor
						.getString(
								cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_IDENTIFIER))
						.equalsIgnoreCase("statusid")) {
					if (cursor
							.getString(
									cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_SCHEMA_VALUES))
							.toString().trim().length() > 0) {
						llStatus.setVisibility(View.VISIBLE);
						tvStatus.setText(cursor.getString(cursor
								.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_FIELDNAME)));
					}
				} else if (cursor
						.getString(
								cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_IDENTIFIER))
						.equalsIgnoreCase("discipline")) {
					if (cursor
							.getString(
									cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_SCHEMA_VALUES))
							.toString().trim().length() > 0) {
						llDiscipline.setVisibility(View.VISIBLE);
						tvDiscipline
								.setText(cursor.getString(cursor
										.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_FIELDNAME)));
					}
				} else if (cursor
						.getString(
								cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_IDENTIFIER))
						.equalsIgnoreCase("attribute1")) {
					if (cursor
							.getString(
									cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_SCHEMA_VALUES))
							.toString().trim().length() > 0) {
						llAttribute1.setVisibility(View.VISIBLE);
						tvAttribute1.setText(cursor.getString(cursor
								.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_FIELDNAME)));
					}
				} else if (cursor
						.getString(
								cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_IDENTIFIER))
						.equalsIgnoreCase("attribute2")) {
					if (cursor
							.getString(
									cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_SCHEMA_VALUES))
							.toString().trim().length() > 0) {
						llAttribute2.setVisibility(View.VISIBLE);
						tvAttribute2.setText(cursor.getString(cursor
								.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_FIELDNAME)));
					}
				} else if (cursor
						.getString(
								cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_IDENTIFIER))
						.equalsIgnoreCase("attribute3")) {
					if (cursor
							.getString(
									cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_SCHEMA_VALUES))
							.toString().trim().length() > 0) {
						llAttribute3.setVisibility(View.VISIBLE);
						tvAttribute3.setText(cursor.getString(cursor
								.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_FIELDNAME)));
					}
				} else if (cursor
						.getString(
								cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_IDENTIFIER))
						.equalsIgnoreCase("attribute4")) {
					if (cursor
							.getString(
									cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_SCHEMA_VALUES))
							.toString().trim().length() > 0) {
						llAttribute4.setVisibility(View.VISIBLE);
						tvAttribute4.setText(cursor.getString(cursor
								.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_FIELDNAME)));
					}
				} else if (cursor
						.getString(
								cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_IDENTIFIER))
						.equalsIgnoreCase("packagenumber")) {
					if (cursor
							.getString(
									cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_SCHEMA_VALUES))
							.toString().trim().length() > 0) {
						llWorkPackageNo.setVisibility(View.VISIBLE);
						tvWorkPackageNo.setText(cursor.getString(cursor
								.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_FIELDNAME)));
					}
				} else if (cursor
						.getString(
								cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_IDENTIFIER))
						.equalsIgnoreCase("revisiondate")) {
					// Date rows need no values, because their buttons open a date picker instead
					// of a list.
					llRevisionDate.setVisibility(View.VISIBLE);
					tvRevisionDate.setText(cursor.getString(cursor
							.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_FIELDNAME)));
				} else if (cursor
						.getString(
								cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_IDENTIFIER))
						.equalsIgnoreCase("registered")) {
					// The "registered" identifier drives the Date Modified row, and searchClick
					// queries the registered field for it.
					llDateModified.setVisibility(View.VISIBLE);
					tvDateModified.setText(cursor.getString(cursor
							.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_FIELDNAME)));
				} else if (cursor
						.getString(
								cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_IDENTIFIER))
						.equalsIgnoreCase("author")) {
					// The "author" identifier drives the Created By row, and searchClick queries
					// the author field for it.
					llCreatedBy.setVisibility(View.VISIBLE);
					tvCreatedBy.setText(cursor.getString(cursor
							.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_FIELDNAME)));
				} else if (cursor
						.getString(
								cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_IDENTIFIER))
						.equalsIgnoreCase("vdrcode")) {
					if (cursor
							.getString(
									cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_SCHEMA_VALUES))
							.toString().trim().length() > 0) {
						llVDRCode.setVisibility(View.VISIBLE);
						tvVDRCode.setText(cursor.getString(cursor
								.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_FIELDNAME)));
					}
				} else if (cursor
						.getString(
								cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_IDENTIFIER))
						.equalsIgnoreCase("category")) {
					if (cursor
							.getString(
									cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_SCHEMA_VALUES))
							.toString().trim().length() > 0) {
						llCategory.setVisibility(View.VISIBLE);
						tvCategory.setText(cursor.getString(cursor
								.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_FIELDNAME)));
					}
				} else if (cursor
						.getString(
								cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_IDENTIFIER))
						.equalsIgnoreCase("reviewstatus")) {
					if (cursor
							.getString(
									cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_SCHEMA_VALUES))
							.toString().trim().length() > 0) {
						llReviewStatus.setVisibility(View.VISIBLE);
						tvReviewStatus.setText(cursor.getString(cursor
								.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_FIELDNAME)));
					}
				} else if (cursor
						.getString(
								cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_IDENTIFIER))
						.equalsIgnoreCase("contractnumber")) {
					if (cursor
							.getString(
									cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_SCHEMA_VALUES))
							.toString().trim().length() > 0) {
						llContractNo.setVisibility(View.VISIBLE);
						tvContractNo.setText(cursor.getString(cursor
								.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_FIELDNAME)));
					}
				} else if (cursor
						.getString(
								cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_IDENTIFIER))
						.equalsIgnoreCase("vendordocumentnumber")) {
					llVendorDocNo.setVisibility(View.VISIBLE);
					tvVendorDocNo.setText(cursor.getString(cursor
							.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_FIELDNAME)));
				} else if (cursor
						.getString(
								cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_IDENTIFIER))
						.equalsIgnoreCase("contractordocumentnumber")) {
					llContractorDocNo.setVisibility(View.VISIBLE);
					tvContractorDocNo.setText(cursor.getString(cursor
							.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_FIELDNAME)));
				} else if (cursor
						.getString(
								cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_IDENTIFIER))
						.equalsIgnoreCase("contractorrev")) {
					llContractorRev.setVisibility(View.VISIBLE);
					tvContractorRev.setText(cursor.getString(cursor
							.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_FIELDNAME)));
				} else if (cursor
						.getString(
								cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_IDENTIFIER))
						.equalsIgnoreCase("uploaddate")) {
					llDateUploaded.setVisibility(View.VISIBLE);
					tvDateUploaded.setText(cursor.getString(cursor
							.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_FIELDNAME)));
				}
			}
			// Closed only after every row has been read; this line is reached only when the cursor
			// is non-null.
			cursor.close();
		}
	}

	/**
	 * Empties every text field, every button's text and the six selection lists, but leaves button
	 * tags as they are. That is enough for searchClick, which reads a tag only when the button's
	 * text is non-empty. No search is run here.
	 */
	private void clearData() {
		btnAttribute4.setText("");
		btnAttribute1.setText("");
		btnAttribute2.setText("");
		btnAttribute3.setText("");

		btnCategory.setText("");
		btnContractNo.setText("");
		btnDateModified.setText("");
		btnDateUploaded.setText("");
		btnDiscipline.setText("");
		btnReviewStatus.setText("");
		btnRevisionDate.setText("");
		btnStatus.setText("");
		btnType.setText("");
		btnVDRCode.setText("");
		btnWorkPackageNo.setText("");
		etContractorDocNo.setText("");
		etContractorRev.setText("");
		etCreatedBy.setText("");
		etDocNo.setText("");
		etRevision.setText("");
		etSuperSearch.setText("");
		etTitle.setText("");
		etVendorDocNo.setText("");
		// Emptying these lists makes the next multi-choice dialog open with nothing selected,
		// because onClick hands them to the adapter first.
		selectedListAttribute1.clear();
		selectedListAttribute2.clear();
		selectedListAttribute3.clear();
		selectedListAttribute4.clear();
		selectedListContractNo.clear();
		selectedListWorkPackageNo.clear();

	}

	/**
	 * Routes each tap by view id: reset, search, a single-choice or multi-choice dialog for pick
	 * lists, a date picker for date rows, or the advanced-options toggle. Dialog titles come from
	 * the labels the schema set.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.docs_option_fragment_btn_reset:
			clearData();
			break;
		case R.id.docs_option_fragment_btn_search:
			searchClick();
			break;
		case R.id.docs_option_fragment_btn_type:
			// Type, status and review status pass true so the dialog stores the chosen id as the
			// button's tag, which searchClick sends. Discipline, VDR code and category pass false
			// and are searched by their label text.
			showSingleChoiceDialog("doctype",
					(Button) v, true, tvType.getText().toString());
			break;
		case R.id.docs_option_fragment_btn_attribue_1:
			// Loads this field's earlier selection into the shared adapter so the dialog shows it
			// rather than the last field's choices.
			commonListAdapter.selectedItemList(selectedListAttribute1);
			showMultiChoiceDialog(
					"attribute1",
					commonListAdapter, tvAttribute1.getText().toString());
			break;
		case R.id.docs_option_fragment_btn_attribue_2:
			commonListAdapter.selectedItemList(selectedListAttribute2);
			showMultiChoiceDialog(
					"attribute2",
					commonListAdapter, tvAttribute2.getText().toString());
			break;
		case R.id.docs_option_fragment_btn_attribue_3:
			commonListAdapter.selectedItemList(selectedListAttribute3);
			showMultiChoiceDialog(
					"attribute3",
					commonListAdapter, tvAttribute3.getText().toString());
			break;
		case R.id.docs_option_fragment_btn_attribute_4:
			commonListAdapter.selectedItemList(selectedListAttribute4);
			showMultiChoiceDialog(
					"attribute4",
					commonListAdapter, tvAttribute4.getText().toString());
			break;
		case R.id.docs_option_fragment_btn_status:
			showSingleChoiceDialog("statusid",
					(Button) v, true, tvStatus.getText().toString());
			break;
		case R.id.docs_option_fragment_btn_work_package_no:
			commonListAdapter.selectedItemList(selectedListWorkPackageNo);
			showMultiChoiceDialog(
					"packagenumber",
					commonListAdapter, tvWorkPackageNo.getText().toString());
			break;
		case R.id.docs_option_fragment_btn_discipline:
			showSingleChoiceDialog(
					"discipline", (Button) v,
					false, tvDiscipline.getText().toString());
			break;
		case R.id.docs_option_fragment_btn_revision_date:
			// The picker receives the button's current text, which is the "from,to" pair
			// searchClick splits, plus the button itself and the row label as title.
			new CustomDatePicker(getActivity(), btnRevisionDate.getText()
					.toString(), (Button) v, tvRevisionDate.getText()
					.toString()).show();
			break;
		case R.id.docs_option_fragment_btn_date_modified:
			new CustomDatePicker(getActivity(), btnDateModified.getText()
					.toString(), (Button) v, tvDateModified.getText().toString())
					.show();
			break;
		case R.id.docs_option_fragment_btn_date_uploaded:
			new CustomDatePicker(getActivity(), btnDateUploaded.getText()
					.toString(), (Button) v, tvDateUploaded.getText().toString())
					.show();
			break;
		case R.id.docs_option_fragment_btn_vdr_code:
			showSingleChoiceDialog("vdrcode",
					(Button) v, false, tvVDRCode.getText().toString());
			break;
		case R.id.docs_option_fragment_btn_category:
			showSingleChoiceDialog(
					"category", (Button) v,
					false, tvCategory.getText().toString());
			break;
		case R.id.docs_option_fragment_btn_review_status:
			showSingleChoiceDialog(
					"reviewstatus",
					(Button) v, true, tvReviewStatus.getText().toString());
			break;
		case R.id.docs_option_fragment_btn_contract_no:
			commonListAdapter.selectedItemList(selectedListContractNo);
			showMultiChoiceDialog(
					"contractnumber",
					commonListAdapter, tvContractNo.getText().toString());
			break;
		case R.id.docs_option_fragment_rl_show_more_options:
			// Swaps the panel's visibility, the toggle text and the arrow image together, so all
			// three always match.
			if (isAdvancedSearchShow) {
				svOptions.setVisibility(View.GONE);
				tvShowAdvancedSearchFields.setText("Show advanced search fields");
				ivShowMoreOptions.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.down_arrow));
			}else {					
				svOptions.setVisibility(View.VISIBLE);
				tvShowAdvancedSearchFields.setText("Hide advanced search fields");
				ivShowMoreOptions.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.up_arrow));
			}
			
			
			// The flag is flipped after the branch so it records the state just applied.
			isAdvancedSearchShow = !isAdvancedSearchShow;
			break;
		}
	}

	/**
	 * Builds the query by appending a "+field:value" clause for each filled field, in a fixed
	 * order, with no separator between clauses. Only the values go through URLEncoder; field
	 * prefixes, colons, brackets and parentheses are appended raw. Free-text values end in a "*"
	 * wildcard, while pick-list values are matched as given.
	 */
	private void searchClick() {
		StringBuilder searchText = new StringBuilder();
		// Super search adds its trimmed text with no field prefix, so "pump house" becomes
		// "pump+house".
		if (etSuperSearch.getText().toString().length() > 0) {
			searchText.append(URLEncoder.encode(etSuperSearch.getText()
					.toString().trim()));
		}
		// For example, document number "AB 12" appends "+docno:AB+12*". Only this field and super
		// search are trimmed; the other text fields are encoded as typed.
		if (etDocNo.getText().toString().length() > 0) {
			searchText.append("+docno:"
					+ URLEncoder.encode(etDocNo.getText().toString().trim())
					+ "*");
		}
		if (etRevision.getText().toString().length() > 0) {
			searchText.append("+revision:"
					+ URLEncoder.encode(etRevision.getText().toString()) + "*");
		}
		if (etTitle.getText().toString().length() > 0) {
			searchText.append("+title:"
					+ URLEncoder.encode(etTitle.getText().toString()) + "*");
		}
		if (etCreatedBy.getText().toString().length() > 0) {
			searchText.append("+author:"
					+ URLEncoder.encode(etCreatedBy.getText().toString()) + "*");
		}
		if (etVendorDocNo.getText().toString().length() > 0) {
			searchText.append("+vendordocumentnumber:"
					+ URLEncoder
							.encode(etVendorDocNo.getText().toString()) + "*");
		}
		if (etContractorDocNo.getText().toString().length() > 0) {
			searchText.append("+contractordocumentnumber:"
					+ URLEncoder.encode(etContractorDocNo.getText().toString())
							+ "*");
		}
		if (etContractorRev.getText().toString().length() > 0) {
			searchText.append("+contractorrev:"
					+ URLEncoder
							.encode(etContractorRev.getText().toString()) + "*");
		}
		// Type sends the id held in the tag, not the visible label. The single-choice dialog sets
		// that tag because type is opened with isWithTag true.
		if (btnType.getText().toString().length() > 0) {
			searchText.append("+typeid:"
					+ URLEncoder.encode(btnType.getTag().toString()));
		}
		if (btnDiscipline.getText().toString().length() > 0) {
			// Spaces become "?" before encoding, so discipline "Civil Works" appends
			// "+sortdiscipline:Civil%3FWorks". VDR code and category are built the same way.
			searchText.append("+sortdiscipline:"
					+ URLEncoder.encode(btnDiscipline.getText().toString()
							.replace(" ", "?")));
		}
		if (btnStatus.getText().toString().length() > 0) {
			// Status and review status append their tag ids without encoding.
			searchText.append("+statusid:" + btnStatus.getTag().toString());
		}
		if (btnReviewStatus.getText().toString().length() > 0) {
			searchText.append("+reviewstatus:"
					+ btnReviewStatus.getTag().toString());
		}
		if (btnVDRCode.getText().toString().length() > 0) {
			searchText.append("+vdrcode:"
					+ URLEncoder.encode(btnVDRCode.getText().toString()
							.replace(" ", "?")));
		}
		if (btnCategory.getText().toString().length() > 0) {
			searchText.append("+category:"
					+ URLEncoder.encode(btnCategory.getText().toString()
							.replace(" ", "?")));
		}
		// Date buttons hold "from,to"
		if (btnRevisionDate.getText().toString().length() > 0) {
			// Splits the button text on a comma and uses parts 0 and 1 as the range ends. Encoding
			// " TO " gives "+TO+", so text "a,b" appends "+revisiondate:[" + formatted a + "+TO+"
			// + formatted b + "]".
			String revisionDate[] = btnRevisionDate.getText().toString()
					.split(",");
			searchText.append("+revisiondate:["
					+ Utils.getSearchFormatedDate(revisionDate[0], true)
					+ URLEncoder.encode(" TO ")
					+ Utils.getSearchFormatedDate(revisionDate[1], true) + "]");

		}
		if (btnDateModified.getText().toString().length() > 0) {
			String dateModified[] = btnDateModified.getText().toString()
					.split(",");
			searchText.append("+registered:["
					+ Utils.getSearchFormatedDate(dateModified[0], true)
					+ URLEncoder.encode(" TO ")
					+ Utils.getSearchFormatedDate(dateModified[1], true) + "]");
		}
		if (btnDateUploaded.getText().toString().length() > 0) {
			String dateUploaded[] = btnDateUploaded.getText().toString()
					.split(",");
			searchText.append("+uploaddate:["
					+ Utils.getSearchFormatedDate(dateUploaded[0], true)
					+ URLEncoder.encode(" TO ")
					+ Utils.getSearchFormatedDate(dateUploaded[1], true) + "]");
		}
		// Driven by the selection list; the button text only gates the block. One value adds a
		// plain clause. Two or more are wrapped in parentheses, and every value but the last has "
		// OR " encoded with it as "+OR+". For ["A B","C"] this appends "(+sortattribute:A%3FB+OR+"
		// and then "+sortattribute:C)".
		if (btnAttribute1.getText().toString().length() > 0) {
			for (int i = 0; i < selectedListAttribute1.size(); i++) {
				if (i == 0 && selectedListAttribute1.size() == 1) {
					searchText.append("+sortattribute:"
							+ URLEncoder.encode(selectedListAttribute1.get(i)
									.replace(" ", "?").trim()));
				} else if (i == 0) {
					searchText.append("(+sortattribute:"
							+ URLEncoder.encode(selectedListAttribute1.get(i)
									.replace(" ", "?").trim() + " OR "));
				} else if (i == selectedListAttribute1.size() - 1) {
					searchText.append("+sortattribute:"
							+ URLEncoder.encode(selectedListAttribute1.get(i)
									.replace(" ", "?").trim()) + ")");
				} else {
					searchText.append("+sortattribute:"
							+ URLEncoder.encode(selectedListAttribute1.get(i)
									.replace(" ", "?").trim() + " OR "));
				}
			}
		}
		// Same grouping as the first attribute, but the clauses query the sortsecondaryattribute
		// field.
		if (btnAttribute2.getText().toString().length() > 0) {
			for (int i = 0; i < selectedListAttribute2.size(); i++) {
				if (i == 0 && selectedListAttribute2.size() == 1) {
					searchText.append("+sortsecondaryattribute:"
							+ URLEncoder.encode(selectedListAttribute2.get(i)
									.replace(" ", "?").trim()));
				} else if (i == 0) {
					searchText.append("(+sortsecondaryattribute:"
							+ URLEncoder.encode(selectedListAttribute2.get(i)
									.replace(" ", "?").trim()
									+ " OR "));
				} else if (i == selectedListAttribute2.size() - 1) {
					searchText.append("+sortsecondaryattribute:"
							+ URLEncoder.encode(selectedListAttribute2.get(i)
									.replace(" ", "?").trim()) + ")");
				} else {
					searchText.append("+sortsecondaryattribute:"
							+ URLEncoder.encode(selectedListAttribute2.get(i)
									.replace(" ", "?").trim()
									+ " OR "));
				}
			}
		}
		// Attributes 3 and 4 use their own identifiers as query field names, with the same OR
		// grouping.
		if (btnAttribute3.getText().toString().length() > 0) {
			for (int i = 0; i < selectedListAttribute3.size(); i++) {
				if (i == 0 && selectedListAttribute3.size() == 1) {
					searchText.append("+attribute3:"
							+ URLEncoder.encode(selectedListAttribute3.get(i)
									.replace(" ", "?").trim()));
				} else if (i == 0) {
					searchText.append("(+attribute3:"
							+ URLEncoder.encode(selectedListAttribute3.get(i)
									.replace(" ", "?").trim()
									+ " OR "));
				} else if (i == selectedListAttribute3.size() - 1) {
					searchText.append("+attribute3:"
							+ URLEncoder.encode(selectedListAttribute3.get(i)
									.replace(" ", "?").trim()) + ")");
				} else {
					searchText.append("+attribute3:"
							+ URLEncoder.encode(selectedListAttribute3.get(i)
									.replace(" ", "?").trim()
									+ " OR "));
				}
			}
		}
		if (btnAttribute4.getText().toString().length() > 0) {
			for (int i = 0; i < selectedListAttribute4.size(); i++) {
				if (i == 0 && selectedListAttribute4.size() == 1) {
					searchText.append("+attribute4:"
							+ URLEncoder.encode(selectedListAttribute4.get(i)
									.replace(" ", "?").trim()));
				} else if (i == 0) {
					searchText.append("(+attribute4:"
							+ URLEncoder.encode(selectedListAttribute4.get(i)
									.replace(" ", "?").trim()
									+ " OR "));
				} else if (i == selectedListAttribute4.size() - 1) {
					searchText.append("+attribute4:"
							+ URLEncoder.encode(selectedListAttribute4.get(i)
									.replace(" ", "?").trim()) + ")");
				} else {
					searchText.append("+attribute4:"
							+ URLEncoder.encode(selectedListAttribute4.get(i)
									.replace(" ", "?").trim()
									+ " OR "));
				}

			}
		}
		// Contract numbers use the same single-value or parenthesised OR grouping under the
		// contractnumber field.
		if (btnContractNo.getText().toString().length() > 0) {
			for (int i = 0; i < selectedListContractNo.size(); i++) {
				if (i == 0 && selectedListContractNo.size() == 1) {
					searchText.append("+contractnumber:"
							+ URLEncoder.encode(selectedListContractNo.get(i)
									.replace(" ", "?").trim()));
				} else if (i == 0) {
					searchText.append("(+contractnumber:"
							+ URLEncoder.encode(selectedListContractNo.get(i)
									.replace(" ", "?").trim()
									+ " OR "));
				} else if (i == selectedListContractNo.size() - 1) {
					searchText.append("+contractnumber:"
							+ URLEncoder.encode(selectedListContractNo.get(i)
									.replace(" ", "?").trim()) + ")");
				} else {
					searchText.append("+contractnumber:"
							+ URLEncoder.encode(selectedListContractNo.get(i)
									.replace(" ", "?").trim()
									+ " OR "));
				}
			}
		}
		// Work package numbers use the same grouping under the packagenumber field.
		if (btnWorkPackageNo.getText().toString().length() > 0) {
			for (int i = 0; i < selectedListWorkPackageNo.size(); i++) {
				if (i == 0 && selectedListWorkPackageNo.size() == 1) {
					searchText.append("+packagenumber:"
							+ URLEncoder.encode(selectedListWorkPackageNo.get(i)
									.replace(" ", "?").trim()));
				} else if (i == 0) {
					searchText.append("(+packagenumber:"
							+ URLEncoder.encode(selectedListWorkPackageNo.get(i)
									.replace(" ", "?").trim()
									+ " OR "));
				} else if (i == selectedListWorkPackageNo.size() - 1) {
					searchText.append("+packagenumber:"
							+ URLEncoder.encode(selectedListWorkPackageNo.get(i)
									.replace(" ", "?").trim()) + ")");
				} else {
					searchText.append("+packagenumber:"
							+ URLEncoder.encode(selectedListWorkPackageNo.get(i)
									.replace(" ", "?").trim()
									+ " OR "));
				}
			}
		}
		// Switches the host to its list display before passing the query to the list fragment.
		// Each host keeps that fragment under its own container id.
		if (docsActivity != null) {
			docsActivity.setDisplayFragment(1);
			((DocsListFragment) getFragmentManager().findFragmentById(
					R.id.doc_list_fragment)).loadData(searchText.toString());
		} else if (attachemntDocsActivity != null) {
			attachemntDocsActivity.setDisplayFragment(1);
			((DocsListFragment) getFragmentManager().findFragmentById(
					R.id.attachment_docs_list_fragment)).loadData(searchText
					.toString());
		}

	}

	/**
	 * Loads the schema values for the identifier and splits them with the R.string.split pattern,
	 * which String.split treats as a regex. It then shows a tap-to-pick list with no Done button.
	 * Tapping an item writes its label and, if tagged, its id into the button; cancel clears both.
	 * Null or blank values show a no-data alert and no list.
	 */
	private void showSingleChoiceDialog(String identifier,
			final Button optionSelect, final boolean isWithTag, String tittle) {
		String item = soldenorApp.getDatabase().getDocumentSchemaValues(
				soldenorApp.sharedPreferences.getString(
						getString(R.string.pref_project_id), ""), identifier);
		if (item != null && item.trim().length() > 0) {
			final ArrayList<String> tagList = new ArrayList<String>();
			final ArrayList<String> dataList = new ArrayList<String>();
			String[] splitArray = item.split(getString(R.string.split));
			if (isWithTag) {
				// Tagged values come as alternating id, label pairs
				for (int i = 0; i < splitArray.length; i++) {
					// Parts [id1, label1, id2, label2] give tagList [id1, id2] and dataList
					// [label1, label2], so a list position indexes both. With an odd number of
					// parts, the last id has no label and is never listed.
					if (i % 2 == 0) {
						tagList.add(splitArray[i]);
					} else {
						dataList.add(splitArray[i]);
					}
				}
			} else {
				Collections.addAll(dataList, splitArray);
			}
			SingleChoiceListAdapter singleChoiceListAdapter = new SingleChoiceListAdapter(
					getActivity(), dataList);
			// Marks the button's current text as the chosen row when the dialog opens.
			singleChoiceListAdapter.selectedItem(optionSelect.getText()
					.toString());

			final Dialog mDialog = new Dialog(getActivity());
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDialog.setContentView(R.layout.common_list);
			ListView lvDialogList = (ListView) mDialog
					.findViewById(R.id.common_list_lv);
			Button btnCanel = (Button) mDialog
					.findViewById(R.id.common_list_btn_cancel);
			TextView tvTitle = (TextView) mDialog
					.findViewById(R.id.common_list_tv_title);
			 Button btnDone = (Button) mDialog.findViewById(R.id.common_list_btn_done);
 
				 // Search box and Done button are hidden, because this dialog commits on a single
				 // tap.
				 btnDone.setVisibility(View.GONE);
			EditText etSearch = (EditText) mDialog
					.findViewById(R.id.common_list_et_search);
			etSearch.setVisibility(View.GONE);
			tvTitle.setText(tittle.toString());
			lvDialogList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View itemView,
								int position, long id) {
							// The tag at the same position is the id paired with this label when
							// the values were split.
							optionSelect.setText(dataList.get(position));
							if (isWithTag) {
								optionSelect.setTag(tagList.get(position));
							}
							mDialog.dismiss();

						}
					});
			// Cancel empties the field, so it acts as choosing nothing rather than keeping the
			// earlier value.
			btnCanel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					optionSelect.setText("");
					if (isWithTag) {
						optionSelect.setTag("");
					}
				}
			});
			lvDialogList.setAdapter(singleChoiceListAdapter);
			mDialog.show();
		} else {

			Utils.displayDialog(getString(R.string.app_name),
					getString(R.string.alert_no_data),
					getActivity());

		}
	}

	/**
	 * Fills the shared list with the identifier's schema values and shows them in a dialog with a
	 * live filter box. Done, or the keyboard's done action in the filter box, commits the
	 * adapter's selection through setMultiChoiceDialogData and closes the dialog. Null or blank
	 * values show a no-data alert instead.
	 */
	private void showMultiChoiceDialog(final String identifier,
			final CommonListAdapter cdAdapter, String tittle) {
		// Must run before the refill, since this is the adapter's own list; otherwise the previous
		// field's options would stay in it.
		attributeList.clear();
		String item = soldenorApp.getDatabase().getDocumentSchemaValues(
				soldenorApp.sharedPreferences.getString(
						getString(R.string.pref_project_id), ""), identifier);
		if (item != null && item.trim().length() > 0) {
			final String[] splitArray = item.split(getString(R.string.split));
			Collections.addAll(attributeList, splitArray);

			final Dialog mDialog = new Dialog(getActivity());
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDialog.setContentView(R.layout.common_list);
			ListView lvDialogList = (ListView) mDialog
					.findViewById(R.id.common_list_lv);
			Button btnCanel = (Button) mDialog
					.findViewById(R.id.common_list_btn_cancel);
			Button btnDone = (Button) mDialog.findViewById(R.id.common_list_btn_done);
			final EditText etSearch = (EditText) mDialog
					.findViewById(R.id.common_list_et_search);
			TextView tvTitle = (TextView) mDialog
					.findViewById(R.id.common_list_tv_title);
			tvTitle.setText(tittle);
			// The keyboard's done action commits and closes exactly like the Done button.
			etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if (actionId==EditorInfo.IME_ACTION_DONE) {
						Utils.hideSoftKeyBoard(getActivity(), etSearch);
						setMultiChoiceDialogData(identifier, cdAdapter);
						mDialog.dismiss();
						return true;
					}
					return false;
				}
			});
			
			etSearch.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Matches the typed text as a case-insensitive substring against the original
					// split values, so "pu" matches both "Pump" and "Spur". When nothing matches,
					// the adapter keeps its previous list; empty text restores the full list.
					if (s.toString().trim() != null
							&& s.toString().length() > 0) {
						ArrayList<String> searchedDataList = new ArrayList<String>();
						String stringToBeSearched = String.valueOf(s)
								.toLowerCase();
						for (int i = 0; i < splitArray.length; i++) {
							if (splitArray[i].toLowerCase().contains(
									stringToBeSearched)) {
								searchedDataList.add(splitArray[i]);

							}
						}
						if (searchedDataList.size() > 0) {
							cdAdapter.searchedItem(searchedDataList);
							cdAdapter.notifyDataSetChanged();
						}
					} else {
						cdAdapter.searchedItem(attributeList);
						cdAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable editable) {
				}
			});
			// Only resets the adapter's search filter and refreshes the list; the field's saved
			// selection and button text are not touched.
			btnCanel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cdAdapter.clearSearchedItems();
					cdAdapter.notifyDataSetChanged();
				}
			});
			btnDone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setMultiChoiceDialogData(identifier, cdAdapter);
					mDialog.dismiss();

				}
			});
			// Each dialog opens with the full unfiltered list.
			cdAdapter.searchedItem(attributeList);
			lvDialogList.setAdapter(cdAdapter);
			mDialog.show();
			// Set after show so the keyboard stays hidden until the user taps the filter box.
			mDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} else {
			Utils.displayDialog(getString(R.string.app_name),
					getString(R.string.alert_no_data),
					getActivity());

		}

	}

	/**
	 * The identifier picks which selection list and button to update. The list is replaced by the
	 * adapter's getSelectedItems result, and the button text becomes those values joined by
	 * commas, so ["X","Y","Z"] gives "X,Y,Z" and an empty selection gives "". An unknown
	 * identifier changes nothing. searchClick builds clauses from the list, while the text only
	 * gates that step.
	 */
	private void setMultiChoiceDialogData(String identifier,
			CommonListAdapter cdAdapter) {
		if (identifier
				.equals("attribute1")) {
			int i = 0;
			String attritute = "";
			// The new ArrayList is replaced at once, so the field ends up holding whatever list
			// the adapter returns.
			selectedListAttribute1 = new ArrayList<String>();
			selectedListAttribute1 = cdAdapter.getSelectedItems();
			// The first value is added without a leading comma, and each later value gets one in
			// front.
			while (i < cdAdapter.getSelectedItems().size()) {
				if (i == 0) {
					attritute = attritute
							+ cdAdapter.getSelectedItems().get(i);
					i++;
				} else {
					attritute = attritute
							+ ","
							+ cdAdapter.getSelectedItems().get(i);
					i++;
				}
			}
			btnAttribute1.setText(attritute);
		} else if (identifier
				.equals("attribute2")) {
			int i = 0;
			String attritute = "";
			selectedListAttribute2 = new ArrayList<String>();
			selectedListAttribute2 = cdAdapter.getSelectedItems();
			while (i < cdAdapter.getSelectedItems().size()) {
				if (i == 0) {
					attritute = attritute
							+ cdAdapter.getSelectedItems().get(i);
					i++;
				} else {
					attritute = attritute
							+ ","
							+ cdAdapter.getSelectedItems().get(i);
					i++;
				}
			}
			btnAttribute2.setText(attritute);
		} else if (identifier
				.equals("attribute3")) {
			int i = 0;
			String attritute = "";
			selectedListAttribute3 = new ArrayList<String>();
			selectedListAttribute3 = cdAdapter.getSelectedItems();
			while (i < cdAdapter.getSelectedItems().size()) {
				if (i == 0) {
					attritute = attritute
							+ cdAdapter.getSelectedItems().get(i);
					i++;
				} else {
					attritute = attritute
							+ ","
							+ cdAdapter.getSelectedItems().get(i);
					i++;
				}
			}
			btnAttribute3.setText(attritute);
		} else if (identifier
				.equals("attribute4")) {
			int i = 0;
			String attritute = "";
			selectedListAttribute4 = new ArrayList<String>();
			selectedListAttribute4 = cdAdapter.getSelectedItems();
			while (i < cdAdapter.getSelectedItems().size()) {
				if (i == 0) {
					attritute = attritute
							+ cdAdapter.getSelectedItems().get(i);
					i++;
				} else {
					attritute = attritute
							+ ","
							+ cdAdapter.getSelectedItems().get(i);
					i++;
				}
			}
			btnAttribute4.setText(attritute);
		} else if (identifier
				.equals("packagenumber")) {
			int i = 0;
			String attritute = "";
			selectedListWorkPackageNo = new ArrayList<String>();
			selectedListWorkPackageNo = cdAdapter.getSelectedItems();
			while (i < cdAdapter.getSelectedItems().size()) {
				if (i == 0) {
					attritute = attritute
							+ cdAdapter.getSelectedItems().get(i);
					i++;
				} else {
					attritute = attritute
							+ ","
							+ cdAdapter.getSelectedItems().get(i);
					i++;
				}
			}
			btnWorkPackageNo.setText(attritute);
		} else if (identifier
				.equals("contractnumber")) {
			int i = 0;
			String attritute = "";
			selectedListContractNo = new ArrayList<String>();
			selectedListContractNo = cdAdapter.getSelectedItems();
			while (i < cdAdapter.getSelectedItems().size()) {
				if (i == 0) {
					attritute = attritute
							+ cdAdapter.getSelectedItems().get(i);
					i++;
				} else {
					attritute = attritute
							+ ","
							+ cdAdapter.getSelectedItems().get(i);
					i++;
				}
			}
			btnContractNo.setText(attritute);
		}
	}

}
