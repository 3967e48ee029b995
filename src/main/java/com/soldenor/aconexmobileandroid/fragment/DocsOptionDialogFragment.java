/*
 * Presents a document search "Refine" form, either as a dialog or embedded in the host activity's
 * container, and returns the chosen criteria to a target fragment. Fixed fields (text boxes,
 * single-choice and multi-choice pickers, date pickers) sit beside rows built at runtime from the
 * project's stored search schema, which fieldOrderMap filters and orders. Choice values come from
 * the local Database for the project id held in shared preferences. Built-in multi-choice
 * selections live in the selectedList fields, while dynamic rows keep their selections in view
 * tags. searchClick gathers everything into a new DocSearchModel, passes it to the target
 * fragment's onActivityResult and closes the form, and a model supplied as an argument is shown
 * again when the form is rebuilt.
 */
package com.soldenor.aconexmobileandroid.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.adpter.CommonListAdapter;
import com.soldenor.aconexmobileandroid.adpter.SingleChoiceListAdapter;
import com.soldenor.aconexmobileandroid.database.Database;
import com.soldenor.aconexmobileandroid.database.DatabaseField;
import com.soldenor.aconexmobileandroid.model.DocSearchModel;
import com.soldenor.aconexmobileandroid.model.DocSearchSchemaModel;
import com.soldenor.aconexmobileandroid.utils.CustomDatePicker;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.soldenor.aconexmobileandroid.view.AttachemntDocsActivity;
import com.soldenor.aconexmobileandroid.view.DocsActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Handles its own clicks and keyboard actions. Every fixed button, including the dimmed backdrop,
 * goes through onClick, and the seven text boxes send the keyboard search action to
 * onEditorAction; dynamic rows use their own anonymous listeners.
 */
public class DocsOptionDialogFragment extends DialogFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Application object reached through the activity's application context. It supplies the
     * Database and the sharedPreferences holding the current project id, and every schema lookup
     * in this class uses that id.
     */
    private SoldenorApp soldenorApp;

    /**
     * Captions of the fixed fields. In searchClick each caption's text is stored as the label
     * beside its value, and the multi-choice captions also serve as dialog titles.
     */
    private TextView tvCategory, tvVDRCode, tvWorkPackageNo, tvAttribute1,
            tvAttribute2, tvAttribute3, tvAttribute4, tvDiscipline,
            tvDocumentNo, tvType, tvTitle, tvStatus, tvRevision,
            tvRevisionDate, tvDateModified, tvReviewStatus,
            tvContractNo, tvDateUploaded,
            tvCreatedBy, tvVendorDocNo, tvContractorDocNo, tvContractorRev;

    /**
     * Fixed pickers whose visible text is the chosen value. For Type, Status and Review status the
     * matching id is kept in the button's tag, and searchClick reads that tag only when the
     * button's text is non-empty.
     */
    private Button btnCategory, btnVDRCode,
            btnWorkPackageNo, btnAttribute1, btnAttribute2,
            btnAttribute3, btnAttribute4, btnDiscipline, btnStatus,
            btnType, btnRevisionDate, btnReviewStatus, btnDateModified,
            btnContractNo, btnDateUploaded, btnReset, btnSearch;

    /**
     * Free-text criteria; searchClick copies each one into the model only when its text is
     * non-empty, and pressing the keyboard search key in any of them starts a search.
     */
    private EditText etTitle, etRevision, etDocNo, etCreatedBy,
            etVendorDocNo,etContractorDocNo,etContractorRev;

    private Database mDatabase;

    private Switch switchContentSearch;

    private ScrollView svOptions;

    /**
     * Holds the schema-driven rows. Each row's id is its child index at insertion time, and
     * setCustomFieldSearchData uses that id to find the row again, so rows must stay in insertion
     * order and none may be removed.
     */
    private LinearLayout llDynamicFields;

    private RelativeLayout rlParent;

    /**
     * Dimmed backdrop, used only in embedded mode. It fades in when the form opens, fades out
     * before the form closes, and tapping it closes the form without searching.
     */
    private FrameLayout backView;

    private DatabaseField databaseField;

    /**
     * Criteria tied to the form: the argument model, or a blank one, after creation, and then a
     * fresh model each time searchClick runs. The six-argument multi-choice dialog reads its
     * preselected items from it.
     */
    private DocSearchModel docSearchModel;

    /**
     * The type check in onCreateView sets at most one of these two host references. In embedded
     * mode searchClick uses whichever is non-null to hide the host's container after closing.
     */
    private DocsActivity docsActivity;

    private AttachemntDocsActivity attachemntDocsActivity;

    /**
     * Current selections for the six built-in multi-choice fields. Each is given to the shared
     * adapter to preselect items, replaced by the adapter's selection on Done, and copied into the
     * model by searchClick when the matching button shows text.
     */
    private ArrayList<String> selectedListAttribute1, selectedListAttribute2, selectedListAttribute3,
            selectedListAttribute4, selectedListWorkPackageNo, selectedListContractNo;

    /**
     * One adapter shared by all built-in multi-choice dialogs, built over attributeList in
     * onCreateView; onClick sets its preselected items before each dialog opens.
     */
    private CommonListAdapter commonListAdapter;

    /**
     * Backing list for commonListAdapter. The three-argument showMultiChoiceDialog clears it and
     * fills it again with the chosen field's values each time a dialog opens, so only one such
     * dialog's values are held at a time.
     */
    private ArrayList<String> attributeList = new ArrayList<>();

    /**
     * Serves both as a whitelist and as the display order. Schema rows whose identifier is not a
     * key are dropped, and the rest are sorted by their number. containsKey compares
     * case-sensitively, so each key must match the identifier exactly as stored in the schema.
     */
    private static Map<String, Integer> fieldOrderMap = new HashMap<>();

    static {
        // Lower numbers appear higher in the form. For example docno (1) is added before title
        // (2), and markupdate (58) comes last.
        fieldOrderMap.put("docno", 1);
        fieldOrderMap.put("title", 2);
        fieldOrderMap.put("revision", 3);
        fieldOrderMap.put("doctype", 4);
        fieldOrderMap.put("statusid", 5);
        fieldOrderMap.put("discipline", 6);
        fieldOrderMap.put("vdrcode", 7);
        fieldOrderMap.put("category", 8);
        fieldOrderMap.put("selectList1", 9);
        fieldOrderMap.put("selectList2", 10);
        fieldOrderMap.put("selectList3", 11);
        fieldOrderMap.put("selectList4", 12);
        fieldOrderMap.put("selectList5", 13);
        fieldOrderMap.put("selectList6", 14);
        fieldOrderMap.put("selectList7", 15);
        fieldOrderMap.put("selectList8", 16);
        fieldOrderMap.put("selectList9", 17);
        fieldOrderMap.put("selectList10", 18);
        fieldOrderMap.put("attribute1", 19);
        fieldOrderMap.put("attribute2", 20);
        fieldOrderMap.put("attribute3", 21);
        fieldOrderMap.put("attribute4", 22);
        fieldOrderMap.put("accessList", 23);
        fieldOrderMap.put("printSize", 24);
        fieldOrderMap.put("scale", 25);
        fieldOrderMap.put("percentComplete", 26);
        fieldOrderMap.put("reference", 27);
        fieldOrderMap.put("received", 28);
        fieldOrderMap.put("revisiondate", 29);
        fieldOrderMap.put("forreview", 30);
        fieldOrderMap.put("reviewed", 31);
        fieldOrderMap.put("toclient", 32);
        fieldOrderMap.put("approved", 33);
        fieldOrderMap.put("date1", 34);
        fieldOrderMap.put("date2", 35);
        fieldOrderMap.put("authorisedBy", 36);
        fieldOrderMap.put("author", 37);
        fieldOrderMap.put("reviewstatus", 38);
        fieldOrderMap.put("reviewSource", 39);
        fieldOrderMap.put("comments", 40);
        fieldOrderMap.put("comments2", 41);
        fieldOrderMap.put("tagNumber", 42);
        fieldOrderMap.put("contractnumber", 43);
        fieldOrderMap.put("vendordocumentnumber", 44);
        fieldOrderMap.put("vendorrev", 45);
        fieldOrderMap.put("contractordocumentnumber", 46);
        fieldOrderMap.put("contractorrev", 47);
        fieldOrderMap.put("packagenumber", 48);
        fieldOrderMap.put("asBuiltRequired", 49);
        fieldOrderMap.put("contractDeliverable", 50);
        fieldOrderMap.put("projectField1", 51);
        fieldOrderMap.put("projectField2", 52);
        fieldOrderMap.put("projectField3", 53);
        fieldOrderMap.put("check1", 54);
        fieldOrderMap.put("check2", 55);
        fieldOrderMap.put("uploaddate", 56);
        fieldOrderMap.put("registered", 57);
        fieldOrderMap.put("markupdate", 58);
    }

    /**
     * Builds the form, and the order of steps matters. Dynamic rows are created before the
     * argument model is applied, because setCustomFieldSearchData finds rows by child index. The
     * selection lists and the shared adapter are also created before any listener can use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A non-null dialog means the fragment is shown as a dialog. Null means it was added as an
        // embedded fragment, and the two modes differ in title, backdrop and the way they close.
        if (getDialog() != null) {
            getDialog().setTitle("Refine");
            // Hidden soft input is requested for both the dialog window and the activity window,
            // so the keyboard stays closed when the form appears until the user taps a text box.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        View v = inflater.inflate(R.layout.docs_option_dialog_fragment, null);
        soldenorApp = (SoldenorApp) getActivity().getApplicationContext();
        databaseField = new DatabaseField();

        backView = (FrameLayout) v.findViewById(R.id.docs_option_dialog_fragment_fl_bg);
        // Embedded mode: the backdrop fades from transparent to 0.7 alpha, starting after 250 ms
        // and lasting 500 ms. It is made clickable so it can close the form, and the in-layout
        // title is shown because there is no dialog title bar.
        if (getDialog() == null) {
            AlphaAnimation animation = getAlphaAnimation(0.0f, 0.7f, true);
            backView.setVisibility(View.INVISIBLE);
            backView.startAnimation(animation);
            backView.setOnClickListener(this);
            ((TextView) v.findViewById(R.id.docs_options_dialog_fragment_tv_title)).setVisibility(View.VISIBLE);
        } else {
            // Dialog mode relies on the dialog's own "Refine" title, so the backdrop and the
            // in-layout title are removed from the layout.
            backView.setVisibility(View.GONE);
            ((TextView) v.findViewById(R.id.docs_options_dialog_fragment_tv_title)).setVisibility(View.GONE);
        }

        // The form can be hosted by either of two activities. The host is remembered so that
        // searchClick can hide that host's fragment container in embedded mode.
        if (getActivity() instanceof DocsActivity) {
            docsActivity = (DocsActivity) getActivity();
        } else if (getActivity() instanceof AttachemntDocsActivity) {
            attachemntDocsActivity = (AttachemntDocsActivity) getActivity();
        }

        llDynamicFields = (LinearLayout) v.findViewById(R.id.docs_options_dialog_fragment_ll_dynamic_fields);
        rlParent = (RelativeLayout) v.findViewById(R.id.docs_option_dialog_fragment_rl_parent);
        svOptions = (ScrollView) v.findViewById(R.id.docs_option_dialog_fragment_sv);

        btnAttribute1 = (Button) v.findViewById(R.id.docs_option_dialog_fragment_btn_attribue_1);
        btnAttribute2 = (Button) v.findViewById(R.id.docs_option_dialog_fragment_btn_attribue_2);
        btnAttribute3 = (Button) v.findViewById(R.id.docs_option_dialog_fragment_btn_attribue_3);
        btnAttribute4 = (Button) v.findViewById(R.id.docs_option_dialog_fragment_btn_attribute_4);
        btnCategory = (Button) v.findViewById(R.id.docs_option_dialog_fragment_btn_category);
        btnContractNo = (Button) v.findViewById(R.id.docs_option_dialog_fragment_btn_contract_no);
        btnDateModified = (Button) v.findViewById(R.id.docs_option_dialog_fragment_btn_date_modified);
        btnDateUploaded = (Button) v.findViewById(R.id.docs_option_dialog_fragment_btn_date_uploaded);
        btnDiscipline = (Button) v.findViewById(R.id.docs_option_dialog_fragment_btn_discipline);
        btnReset = (Button) v.findViewById(R.id.docs_option_dialog_fragment_btn_reset);
        btnReviewStatus = (Button) v.findViewById(R.id.docs_option_dialog_fragment_btn_review_status);
        btnRevisionDate = (Button) v.findViewById(R.id.docs_option_dialog_fragment_btn_revision_date);
        btnSearch = (Button) v.findViewById(R.id.docs_option_dialog_fragment_btn_search);
        btnStatus = (Button) v.findViewById(R.id.docs_option_dialog_fragment_btn_status);
        btnType = (Button) v.findViewById(R.id.docs_option_dialog_fragment_btn_type);
        btnVDRCode = (Button) v.findViewById(R.id.docs_option_dialog_fragment_btn_vdr_code);
        btnWorkPackageNo = (Button) v.findViewById(R.id.docs_option_dialog_fragment_btn_work_package_no);

        etContractorDocNo = (EditText) v.findViewById(R.id.docs_option_dialog_fragment_et_contractor_doc_no);
        etContractorRev = (EditText) v.findViewById(R.id.docs_option_dialog_fragment_et_contractor_rev);
        etCreatedBy = (EditText) v.findViewById(R.id.docs_option_dialog_fragment_et_created_by);
        etDocNo = (EditText) v.findViewById(R.id.docs_option_dialog_fragment_et_doc_no);
        etRevision = (EditText) v.findViewById(R.id.docs_option_dialog_fragment_et_revision);
        etTitle = (EditText) v.findViewById(R.id.docs_option_dialog_fragment_et_title);
        etVendorDocNo = (EditText) v.findViewById(R.id.docs_option_dialog_fragment_et_vendor_doc_no);

        tvDocumentNo = (TextView) v.findViewById(R.id.docs_option_dialog_fragment_tv_doc_no);
        tvRevision = (TextView) v.findViewById(R.id.docs_option_dialog_fragment_tv_revision);
        tvType = (TextView) v.findViewById(R.id.docs_option_dialog_fragment_tv_type);
        tvTitle = (TextView) v.findViewById(R.id.docs_option_dialog_fragment_tv_title);
        tvStatus = (TextView) v.findViewById(R.id.docs_option_dialog_fragment_tv_status);
        tvDiscipline = (TextView) v.findViewById(R.id.docs_option_dialog_fragment_tv_discipline);
        tvAttribute1 = (TextView) v.findViewById(R.id.docs_option_dialog_fragment_tv_attribute_1);
        tvAttribute2 = (TextView) v.findViewById(R.id.docs_option_dialog_fragment_tv_attribute_2);
        tvAttribute3 = (TextView) v.findViewById(R.id.docs_option_dialog_fragment_tv_attribute_3);
        tvAttribute4 = (TextView) v.findViewById(R.id.docs_option_dialog_fragment_tv_attribute_4);
        tvWorkPackageNo = (TextView) v.findViewById(R.id.docs_option_dialog_fragment_tv_work_package_no);
        tvRevisionDate = (TextView) v.findViewById(R.id.docs_option_dialog_fragment_tv_revision_date);
        tvDateModified = (TextView) v.findViewById(R.id.docs_option_dialog_fragment_tv_date_modified);
        tvCreatedBy = (TextView) v.findViewById(R.id.docs_option_dialog_fragment_tv_created_by);
        tvVDRCode = (TextView) v.findViewById(R.id.docs_option_dialog_fragment_tv_vdr_code);
        tvCategory = (TextView) v.findViewById(R.id.docs_option_dialog_fragment_tv_category);
        tvReviewStatus = (TextView) v.findViewById(R.id.docs_option_dialog_fragment_tv_review_status);
        tvContractNo = (TextView) v.findViewById(R.id.docs_option_dialog_fragment_tv_contract_no);
        tvVendorDocNo = (TextView) v.findViewById(R.id.docs_option_dialog_fragment_tv_vendor_doc_no);
        tvContractorDocNo = (TextView) v.findViewById(R.id.docs_option_dialog_fragment_tv_contractor_doc_no);
        tvContractorRev = (TextView) v.findViewById(R.id.docs_option_dialog_fragment_tv_contractor_rev);
        tvDateUploaded = (TextView) v.findViewById(R.id.docs_option_dialog_fragment_tv_date_uploaded);

        switchContentSearch = (Switch) v.findViewById(R.id.docs_options_dialog_fragment_switch_content_search);

        // The database must be available before setAdvancedSearchFieldFromSchema reads the schema
        // on the next call.
        mDatabase = soldenorApp.getDatabase();

        // Adds one row per searchable schema field to llDynamicFields. It must run before
        // setCustomFieldSearchData below, which looks rows up by index.
        setAdvancedSearchFieldFromSchema();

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

        etDocNo.setOnEditorActionListener(this);
        etRevision.setOnEditorActionListener(this);
        etContractorDocNo.setOnEditorActionListener(this);
        etContractorRev.setOnEditorActionListener(this);
        etCreatedBy.setOnEditorActionListener(this);
        etTitle.setOnEditorActionListener(this);
        etVendorDocNo.setOnEditorActionListener(this);

        // Fresh empty selections. setMailSearchDataToView may replace them with the argument
        // model's lists when criteria were passed in.
        selectedListAttribute1 = new ArrayList<>();
        selectedListAttribute2 = new ArrayList<>();
        selectedListAttribute3 = new ArrayList<>();
        selectedListAttribute4 = new ArrayList<>();
        selectedListWorkPackageNo = new ArrayList<>();
        selectedListContractNo = new ArrayList<>();

        // The adapter is bound to attributeList itself, so filling that list in
        // showMultiChoiceDialog changes what this adapter shows.
        commonListAdapter = new CommonListAdapter(getActivity(), attributeList);

        // On tablets the parent's padding is removed and the divider is hidden.
        if (Utils.isTablet(getActivity())) {
            rlParent.setPadding(0, 0, 0, 0);
            v.findViewById(R.id.docs_option_dialog_fragment_view_divider).setVisibility(View.GONE);
        }

        if (getArguments() != null) {
            // The model is read under the intent_doc_search_model string key, the same key
            // searchClick uses for its result extra, so a previous result can be passed straight
            // back in to reopen the form with it.
            docSearchModel = (DocSearchModel) getArguments().getSerializable(getString(R.string.intent_doc_search_model));
            setMailSearchDataToView();
            setCustomFieldSearchData();
        } else {
            // With no arguments a blank model is used, so the preselection lookups in the
            // six-argument showMultiChoiceDialog never dereference null.
            docSearchModel = new DocSearchModel();
        }

        return v;
    }

    /**
     * Runs the search when the keyboard's search action fires in any of the seven fixed text
     * boxes; other actions are ignored. Returning false lets the system handle the action as well.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (v.getId()) {
            case R.id.docs_option_dialog_fragment_et_doc_no:
            case R.id.docs_option_dialog_fragment_et_title:
            case R.id.docs_option_dialog_fragment_et_revision:
            case R.id.docs_option_dialog_fragment_et_contractor_doc_no:
            case R.id.docs_option_dialog_fragment_et_contractor_rev:
            case R.id.docs_option_dialog_fragment_et_vendor_doc_no:
            case R.id.docs_option_dialog_fragment_et_created_by:
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideSoftKeyBoard(getActivity(), v);
                    searchClick();
                }
                break;
        }
        return false;
    }

    /**
     * Public entry that searches for one document number at once. It fills the number, makes the
     * options visible and calls searchClick, so every other field keeps its current value and is
     * included in the search too.
     */
    public void searchSupersededDocument(String docNo) {
        etDocNo.setText(docNo);
        svOptions.setVisibility(View.VISIBLE);
        searchClick();
    }

    /**
     * Loads the schema for the current project, sorted by fieldOrderMap, and adds a row for each
     * searchable field. Single-value fields become text, date or switch rows by data type.
     * Multi-value fields with stored values become single-select or multi-select rows. Each row is
     * given the current child count as its position, which is the index it will occupy.
     */
    private void setAdvancedSearchFieldFromSchema() {
        ArrayList<DocSearchSchemaModel> docSearchSchemaModels = getSortedDocSearchSchemaModels(mDatabase.getDocumentSearchSchema(soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), "")));

        for (DocSearchSchemaModel docSearchSchemaModel : docSearchSchemaModels) {
            // A searchable flag of 0 skips the field. Both branches below also require exactly 1,
            // so any other value adds no row.
            if (docSearchSchemaModel.getSearchableField() == 0) {
                continue;
            }

            if (docSearchSchemaModel.getValueSchemaField().equalsIgnoreCase("SingleValueSchemaField") && docSearchSchemaModel.getSearchableField() == 1) {
                // STRING, INTEGER and RATIO fields get a text row, DATE a date button and BOOLEAN
                // a switch; a single-value field of any other type adds nothing.
                if (!docSearchSchemaModel.getDataType().equalsIgnoreCase("STRING") && !docSearchSchemaModel.getDataType().equalsIgnoreCase("INTEGER") && !docSearchSchemaModel.getDataType().equalsIgnoreCase("RATIO")) {
                    if (docSearchSchemaModel.getDataType().equalsIgnoreCase("DATE")) {
                        addDateView(llDynamicFields.getChildCount(), docSearchSchemaModel.getDataType(), docSearchSchemaModel.getIdentifier(), docSearchSchemaModel.getFieldName());
                        Log.i("Date View",docSearchSchemaModel.getFieldName());
                    } else if (docSearchSchemaModel.getDataType().equalsIgnoreCase("BOOLEAN")) {
                        addSwitchView(llDynamicFields.getChildCount(), docSearchSchemaModel.getDataType(), docSearchSchemaModel.getIdentifier(), docSearchSchemaModel.getFieldName());
                        Log.i("Switch View", docSearchSchemaModel.getIdentifier());
                    }
                } else {
                    addStringView(llDynamicFields.getChildCount(), docSearchSchemaModel.getDataType(), docSearchSchemaModel.getIdentifier(), docSearchSchemaModel.getFieldName());
                    Log.i("String View", docSearchSchemaModel.getIdentifier());
                }
            }

            if (docSearchSchemaModel.getValueSchemaField().equalsIgnoreCase("MultiValueSchemaField") && docSearchSchemaModel.getSearchableField() == 1) {
                // A multi-value field with blank stored values gets no row, because its picker
                // would have nothing to offer.
                if (docSearchSchemaModel.getSchemaValues().toString().trim().length() > 0) {

                    // Status, Type and Discipline are matched by field name and SelectList1 to
                    // SelectList10 by identifier; these allow one pick. Every other multi-value
                    // field, for example attribute1 or contractnumber, gets a multi-select row.
                    if ((docSearchSchemaModel.getFieldName().equalsIgnoreCase("Status")) ||
                            (docSearchSchemaModel.getFieldName().equalsIgnoreCase("Type")) ||
                            (docSearchSchemaModel.getFieldName().equalsIgnoreCase("Discipline")) ||
                            (docSearchSchemaModel.getIdentifier().equalsIgnoreCase("SelectList1")) ||
                            (docSearchSchemaModel.getIdentifier().equalsIgnoreCase("SelectList2")) ||
                            (docSearchSchemaModel.getIdentifier().equalsIgnoreCase("SelectList3")) ||
                            (docSearchSchemaModel.getIdentifier().equalsIgnoreCase("SelectList4")) ||
                            (docSearchSchemaModel.getIdentifier().equalsIgnoreCase("SelectList5")) ||
                            (docSearchSchemaModel.getIdentifier().equalsIgnoreCase("SelectList6")) ||
                            (docSearchSchemaModel.getIdentifier().equalsIgnoreCase("SelectList7")) ||
                            (docSearchSchemaModel.getIdentifier().equalsIgnoreCase("SelectList8")) ||
                            (docSearchSchemaModel.getIdentifier().equalsIgnoreCase("SelectList9")) ||
                            (docSearchSchemaModel.getIdentifier().equalsIgnoreCase("SelectList10"))) {
                        Log.i("Single Select View", docSearchSchemaModel.getIdentifier());
                        singleSelectView(llDynamicFields.getChildCount(), docSearchSchemaModel.getDataType(), docSearchSchemaModel.getFieldName(), docSearchSchemaModel.getSchemaValues(), docSearchSchemaModel.getIdentifier());
                    } else {
                        Log.i("Multi Select View", docSearchSchemaModel.getIdentifier());
                        multiSelectView(llDynamicFields.getChildCount(), docSearchSchemaModel.getDataType(), docSearchSchemaModel.getFieldName(), docSearchSchemaModel.getSchemaValues(), docSearchSchemaModel.getIdentifier());
                    }
                }
            }
        }
    }

    /**
     * Reads every cursor row into a model, keeps only those whose identifier is a fieldOrderMap
     * key, closes the cursor and sorts the kept models by the map's numbers. An empty cursor gives
     * an empty list, because isAfterLast is true straight away.
     */
    private ArrayList<DocSearchSchemaModel> getSortedDocSearchSchemaModels(Cursor cursor) {
        ArrayList<DocSearchSchemaModel> docSearchSchemaModels = new ArrayList<>();
        HashMap<String, String> docSearchSchemaMap = new HashMap<>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DocSearchSchemaModel docSearchSchemaModel = getDocCreationSchemaModel(cursor);
            // Filtering here is what lets the comparator unbox fieldOrderMap.get without risk; an
            // identifier missing from the map would return null and throw during sorting.
            if (fieldOrderMap.containsKey(docSearchSchemaModel.getIdentifier())) {
                docSearchSchemaModels.add(docSearchSchemaModel);
                docSearchSchemaMap.put(docSearchSchemaModel.getIdentifier(), docSearchSchemaModel.getFieldName());
            }
            cursor.moveToNext();
        }
        // The cursor is closed here, so the caller must not use it after this call.
        cursor.close();
        Collections.sort(docSearchSchemaModels, new Comparator<DocSearchSchemaModel>() {
            @Override
            public int compare(DocSearchSchemaModel lhs, DocSearchSchemaModel rhs) {
                int order1 = fieldOrderMap.get(lhs.getIdentifier());
                int order2 = fieldOrderMap.get(rhs.getIdentifier());
                // The orders run from 1 to 58, so the subtraction cannot overflow. For example,
                // title (2) against docno (1) returns 1, which places docno first.
                return order1 - order2;
            }
        });
        return docSearchSchemaModels;
    }

    /**
     * Copies the cursor's current row into a new model, finding each column by its DatabaseField
     * name; the cursor's position is not changed.
     */
    private DocSearchSchemaModel getDocCreationSchemaModel(Cursor cursor) {
        DocSearchSchemaModel docSearchSchemaModel = new DocSearchSchemaModel();
        docSearchSchemaModel.setProjectId(cursor.getInt(cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_PROJECT_ID)));
        docSearchSchemaModel.setSearchResultFieldSortable(cursor.getString(cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_SEARCH_RESULT_FIELD_SORTABLE)));
        docSearchSchemaModel.setDataType(cursor.getString(cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_DATA_TYPE)));
        docSearchSchemaModel.setFieldName(cursor.getString(cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_FIELDNAME)));
        docSearchSchemaModel.setIdentifier(cursor.getString(cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_IDENTIFIER)));
        docSearchSchemaModel.setSchemaValues(cursor.getString(cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_SCHEMA_VALUES)));
        docSearchSchemaModel.setValueSchemaField(cursor.getString(cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_VALUE_SCHEMA_FIELD)));
        docSearchSchemaModel.setSearchableField(cursor.getInt(cursor.getColumnIndex(databaseField.DOCUMENT_SCHEMA_SEARCH_SEARCHABLE_FIELD)));
        return docSearchSchemaModel;
    }

    /**
     * Adds a row that lets the user pick one value. The row's tag records the field description,
     * the value view's tag keeps the raw schema values for the picker, and the label view's tag
     * later receives the picked value as a one-item list.
     */
    private void singleSelectView(int position, String datatype, final String fieldname, final String schemaValues, final String identifier) {
        View row = LayoutInflater.from(getActivity()).inflate(R.layout.row_search_custom_field_spinner, null);
        final TextView lableTextView = (TextView) row.findViewById(R.id.row_search_custom_field_spinner_tv_label);
        final TextView valueTextView = (TextView) row.findViewById(R.id.row_search_custom_field_spinner_tv_spnr);
        lableTextView.setText(fieldname);
        row.setId(position);
        // The tag joins data type, identifier, field name and schema kind with the split string.
        // getCustomFieldSearch, setCustomFieldSearchData and clearCustomFieldData split it again
        // and read positions 0 to 3, so these four parts and their order must not change.
        row.setTag(datatype + getString(R.string.split) + identifier + getString(R.string.split) + fieldname + getString(R.string.split) + "MultiValueSchemaField");
        // Raw values are kept on the value view so that both the click handler and
        // getCustomFieldSearch can parse them again later.
        valueTextView.setTag(schemaValues);
        valueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String values = (String) v.getTag();
                showSingleChoiceDialog(values, (TextView) v, fieldname,lableTextView, identifier);
            }
        });
        llDynamicFields.addView(row);
    }

    /**
     * Single-pick dialog for a dynamic row. The picked label is written to the row's value view,
     * and a one-item list holding that label goes into the label view's tag.
     */
    private void showSingleChoiceDialog(String values, final TextView option, final String title, final TextView titleTextView, String identifier) {

        final ArrayList<String> ids = new ArrayList<>();
        final ArrayList<String> labels = new ArrayList<>();

        String[] statuses = values.split(getString(R.string.split));
        for (int i = 0; i < statuses.length; i++) {
            // For Discipline and SelectList fields every piece is a label. For other fields the
            // pieces alternate id and label, so "10,Open,20,Closed" (split on the split string)
            // gives the labels Open and Closed.
            if(identifier.equalsIgnoreCase("Discipline") || identifier.equalsIgnoreCase("SelectList1") || identifier.equalsIgnoreCase("SelectList2") || identifier.equalsIgnoreCase("SelectList3")|| identifier.equalsIgnoreCase("SelectList4")
                    || identifier.equalsIgnoreCase("SelectList5") || identifier.equalsIgnoreCase("SelectList6") || identifier.equalsIgnoreCase("SelectList7") || identifier.equalsIgnoreCase("SelectList8")
                    || identifier.equalsIgnoreCase("SelectList9") || identifier.equalsIgnoreCase("SelectList10")) {
                labels.add(statuses[i]);
            }else {
                if (i % 2 != 0) {
                    labels.add(statuses[i]);
                } else {
                    ids.add(statuses[i]);
                }
            }
        }

        SingleChoiceListAdapter singleChoiceListAdapter = new SingleChoiceListAdapter(getActivity(), labels);
        // The item matching the row's current text is shown as selected when the dialog opens.
        singleChoiceListAdapter.selectedItem(option.getText().toString());

        final Dialog mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.common_list);

        ListView productTypeLV = (ListView) mDialog.findViewById(R.id.common_list_lv);
        TextView dialogTitleTextView = (TextView) mDialog.findViewById(R.id.common_list_tv_title);
        Button btnCancel = (Button) mDialog.findViewById(R.id.common_list_btn_cancel);
        Button btnDone = (Button) mDialog.findViewById(R.id.common_list_btn_done);
        btnDone.setVisibility(View.GONE);
        EditText etSearch = (EditText) mDialog.findViewById(R.id.common_list_et_search);
        etSearch.setVisibility(View.GONE);

        dialogTitleTextView.setText(title);

        // Cancel clears both the text and the label tag. getCustomFieldSearch then finds an empty
        // value and skips the row.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                option.setText("");
                titleTextView.setTag(null);
            }
        });

        productTypeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getCustomFieldSearch reads the label tag as the list of selected labels, so it
                // is set together with the visible text.
                option.setText(labels.get(position));
                ArrayList<String> selectedlist = new ArrayList<>();
                selectedlist.add(labels.get(position));
                titleTextView.setTag(selectedlist);
                mDialog.dismiss();
            }
        });
        productTypeLV.setAdapter(singleChoiceListAdapter);
        mDialog.show();
    }

    /**
     * Adds a row whose value view opens a searchable multi-select dialog. It uses the same tag
     * layout as singleSelectView, and the selected items end up in the label view's tag.
     */
    private void multiSelectView(int position, String datatype, final String fieldname, final String schemaValues, final String identifier) {
        final View row = LayoutInflater.from(getActivity()).inflate(R.layout.row_search_custom_field_spinner, null);
        final TextView lableTextView = (TextView) row.findViewById(R.id.row_search_custom_field_spinner_tv_label);
        final TextView valueTextView = (TextView) row.findViewById(R.id.row_search_custom_field_spinner_tv_spnr);

        lableTextView.setText(fieldname);
        row.setId(position);
        row.setTag(datatype + getString(R.string.split) + identifier + getString(R.string.split) + fieldname + getString(R.string.split) + "MultiValueSchemaField");
        valueTextView.setTag(schemaValues);
        valueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Identifier and field name are taken from positions 1 and 2 of the row tag, split
                // on "##&". If splitting fails, both stay empty strings.
                String fielName = "";
                String rowValue = (String) row.getTag();
                String rowIdentifier = "";
                try {
                    rowIdentifier = rowValue.split("##&")[1];
                    fielName = rowValue.split("##&")[2];
                } catch (Exception e) {

                }

                // The stored values are split on the comma resource, and only the first piece is
                // passed on as the value list.
                String[] values = ((String) v.getTag()).split(getString(R.string.comma));

                showMultiChoiceDialog(rowIdentifier, fielName, values[0], (TextView) v, lableTextView, fieldname);
            }
        });
        llDynamicFields.addView(row);
    }

    /**
     * Searchable multi-select for a dynamic row. Null or blank values show the no-data alert
     * instead. Done writes the comma-joined picks to the row and puts the selected list into the
     * label view's tag.
     */
    private void showMultiChoiceDialog(String identifier, String filedName, String values, final TextView option, final TextView labelTV, final String fieldname) {

        if (values != null && values.trim().length() > 0) {
            final ArrayList<String> list = new ArrayList<>();
            final ArrayList<String> selectedList = new ArrayList<>();

            // For reviewstatus only the labels are kept; for other identifiers every piece is
            // kept. See filterAttributes.
            final String[] items = filterAttributes(identifier, values);
            // The six built-in identifiers preselect from the current model's list for that field.
            // Any other identifier falls back to the row's current text, taken as a single item.
            if ("attribute1".equals(identifier) && docSearchModel.getAttribute1() != null) {
                selectedList.addAll(docSearchModel.getAttribute1());
            } else if ("attribute2".equals(identifier) && docSearchModel.getAttribute2() != null) {
                selectedList.addAll(docSearchModel.getAttribute2());
            } else if ("attribute3".equals(identifier) && docSearchModel.getAttribute3() != null) {
                selectedList.addAll(docSearchModel.getAttribute3());
            } else if ("attribute4".equals(identifier) && docSearchModel.getAttribute4() != null) {
                selectedList.addAll(docSearchModel.getAttribute4());
            } else if ("packagenumber".equals(identifier) && docSearchModel.getWorkPackageNo() != null) {
                selectedList.addAll(docSearchModel.getWorkPackageNo());
            } else if ("contractnumber".equals(identifier) && docSearchModel.getContractNo() != null) {
                selectedList.addAll(docSearchModel.getContractNo());
            }else {
                // Current text used as a single preselected item, only when it isn't blank.
                if(!TextUtils.isEmpty(option.getText().toString().trim()))
                selectedList.add(option.getText().toString().trim());
            }

            for (int i = 0; i < items.length; i++) {
                list.add(items[i]);
            }

            final CommonListAdapter commonListAdapter = new CommonListAdapter(getActivity(), list);
            commonListAdapter.selectedItemList(selectedList);

            final Dialog mDialog = new Dialog(getActivity());
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.common_list);

            ListView productTypeLV = (ListView) mDialog.findViewById(R.id.common_list_lv);
            Button btnCancel = (Button) mDialog.findViewById(R.id.common_list_btn_cancel);
            Button btnDone = (Button) mDialog.findViewById(R.id.common_list_btn_done);
            TextView titleTextView = (TextView) mDialog.findViewById(R.id.common_list_tv_title);
            final EditText etSearch = (EditText) mDialog.findViewById(R.id.common_list_et_search);

            // Any "*" in the field name is removed before it is used as the title.
            titleTextView.setText(fieldname.replace("*",""));

            // The keyboard's Done action only hides the keyboard and closes the dialog; the row's
            // text and tag are updated only by the Done button.
            etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        Utils.hideSoftKeyBoard(getActivity(), etSearch);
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
                    // Case-insensitive substring filter: typing "ar" keeps "Area 1" and "Boards".
                    // If nothing matches, the list shown stays as it was, and an empty query
                    // restores the full list. The length test is on the untrimmed text, so a
                    // single space filters on that space.
                    if (s.toString().trim() != null && s.toString().length() > 0) {
                        ArrayList<String> searchlist = new ArrayList<String>();
                        String searchValue = String.valueOf(s).toLowerCase();

                        for (int i = 0; i < items.length; i++) {
                            if (items[i].toLowerCase().contains(searchValue)) {
                                searchlist.add(items[i]);
                            }
                        }
                        if (searchlist.size() > 0) {
                            commonListAdapter.searchedItem(searchlist);
                            commonListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        commonListAdapter.searchedItem(list);
                        commonListAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Cancel resets the adapter's searched-item state and redraws the list.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonListAdapter.clearSearchedItems();
                    commonListAdapter.notifyDataSetChanged();
                }
            });

            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Joins the adapter's selected items with commas; for example "A" and "B"
                    // become "A,B". An empty selection gives an empty string, and the row is then
                    // skipped by getCustomFieldSearch.
                    String selectListItem = "";
                    for (int i = 0; i < commonListAdapter.getSelectedItems().size(); i++) {
                        if (i == 0) {
                            selectListItem = selectListItem + commonListAdapter.getSelectedItems().get(i);
                        } else {
                            selectListItem = selectListItem + "," + commonListAdapter.getSelectedItems().get(i);
                        }
                    }
                    option.setText(selectListItem);

                    // For the six built-in identifiers the matching fixed button, selection list
                    // and caption are also updated, with the field name passed as the caption
                    // text.
                    if ("attribute1".equals(identifier) || "attribute2".equals(identifier) || "attribute3".equals(identifier) || "attribute4".equals(identifier) || "contractnumber".equals(identifier) || "packagenumber".equals(identifier)){
                        setMultiChoiceDialogData(identifier, filedName, commonListAdapter);
                    }
                    // The label tag receives the adapter's selected-items list, which
                    // getCustomFieldSearch later reads with an ArrayList check.
                    labelTV.setTag(commonListAdapter.getSelectedItems());
                    mDialog.dismiss();
                }
            });
            // The dialog opens showing every item.
            commonListAdapter.searchedItem(list);
            productTypeLV.setAdapter(commonListAdapter);
            mDialog.show();
            // Hidden soft input is requested again after show, so the search box doesn't bring up
            // the keyboard when the dialog appears.
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_no_data), getActivity());
        }
    }

    /**
     * Splits the stored values on the split string. For reviewstatus the pieces alternate id and
     * label, so only odd positions are kept: "1,Accepted,2,Rejected" gives Accepted and Rejected.
     * Every other identifier keeps all pieces in order.
     */
    private String[] filterAttributes(String identifier, String values) {
        String[] items = values.split(getString(R.string.split));
        ArrayList<String> attributes = new ArrayList<>();
        if (identifier.equals("reviewstatus")) {
            for (int i = 0; i < items.length; i++) {
                if (i % 2 != 0) {
                    attributes.add(items[i]);
                }
            }
        } else {
            for (int i = 0; i < items.length; i++) {
                attributes.add(items[i]);
            }
        }
        String[] attArray = new String[attributes.size()];
        attArray = attributes.toArray(attArray);
        return attArray;
    }

    /**
     * Adds a free-text row. At search time its value is the EditText's text, and an empty box
     * leaves the field out.
     */
    private void addStringView(int position, String datatype, String identifier, String fieldname) {

        View row = LayoutInflater.from(getActivity()).inflate(R.layout.row_search_custom_field_text, null);
        TextView lableTextView = (TextView) row.findViewById(R.id.row_search_custom_field_text_tv_label);
        EditText valueEditText = (EditText) row.findViewById(R.id.row_search_custom_field_text_et_value);
        row.setId(position);
        lableTextView.setText(fieldname);
        String tag = datatype + getString(R.string.split) + identifier + getString(R.string.split) + fieldname + getString(R.string.split) + "SingleValueSchemaField";

        if (datatype.equalsIgnoreCase("NUMBER")) {
            valueEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        row.setTag(tag);
        llDynamicFields.addView(row);
    }

    /**
     * Adds a date row whose button opens a CustomDatePicker, seeded with the button's current text
     * and writing back into that button. The button text is the value read at search time.
     */
    private void addDateView(int position, String datatype, String identifier, final String fieldname) {
        View row = LayoutInflater.from(getActivity()).inflate(R.layout.row_search_custom_field_date, null);
        TextView lableTextview = (TextView) row.findViewById(R.id.row_search_custom_field_date_tv_label);
        Button button = (Button) row.findViewById(R.id.row_search_custom_field_date_btn_calender);
        lableTextview.setText(fieldname);
        String tag = datatype + getString(R.string.split) + identifier + getString(R.string.split) + fieldname + getString(R.string.split) + "SingleValueSchemaField";
        row.setId(position);
        row.setTag(tag);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomDatePicker datePicker = new CustomDatePicker(getActivity(), ((Button) view).getText().toString(), (Button) view, fieldname);
                datePicker.show();
            }
        });
        llDynamicFields.addView(row);
    }

    /**
     * Adds an on/off row. Its value at search time is the switch state, read again from the row by
     * getCustomFieldSearch.
     */
    private void addSwitchView(int position, String datatype, String identifier, String fieldname) {
        View row = LayoutInflater.from(getActivity()).inflate(R.layout.row_search_custom_field_switch, null);
        TextView lableTextView = (TextView) row.findViewById(R.id.row_search_custom_field_switch_tv_label);
        Switch valueSwitch = (Switch) row.findViewById(R.id.row_search_custom_field_switch);
        lableTextView.setText(fieldname);
        String tag = datatype + getString(R.string.split) + identifier + getString(R.string.split) + fieldname + getString(R.string.split) + "SingleValueSchemaField";
        row.setId(position);
        row.setTag(tag);
        llDynamicFields.addView(row);
    }

    /**
     * Turns each dynamic row into a map of its description and value and stores the list on the
     * model. "Value" is the displayed text, and for multi-value rows "fieldId" holds a query form
     * of the picks. Rows with an empty value are skipped.
     */
    private void getCustomFieldSearch() {
        int numberOfChilds = llDynamicFields.getChildCount();
        ArrayList<HashMap<String, String>> customFields = new ArrayList<>();
        String fieldValue = "";

        for (int i = 0; i < numberOfChilds; i++) {
            String value = null;
            fieldValue = "";
            View row = llDynamicFields.getChildAt(i);
            // Recovers data type, identifier, field name and schema kind from the tag set when the
            // row was created.
            String[] tags = row.getTag().toString().split(getString(R.string.split));
            String identifier = tags[1];
            HashMap<String, String> customField = new HashMap<>();
            if (tags[3].equalsIgnoreCase("SingleValueSchemaField")) {
                if (!tags[0].equalsIgnoreCase("STRING") && !tags[0].equalsIgnoreCase("INTEGER") && !tags[0].equalsIgnoreCase("RATIO")) {
                    if (tags[0].equalsIgnoreCase("DATE")) {
                        value = ((Button) row.findViewById(R.id.row_search_custom_field_date_btn_calender)).getText().toString();
                    } else if (tags[0].equalsIgnoreCase("BOOLEAN")) {
                        // A switch always yields "true" or "false", never empty, so every switch
                        // row is sent, including switches left off.
                        value = String.valueOf(((Switch) row.findViewById(R.id.row_search_custom_field_switch)).isChecked());
                    }
                } else {
                    value = ((EditText) row.findViewById(R.id.row_search_custom_field_text_et_value)).getText().toString();
                }
            } else if (tags[3].equalsIgnoreCase("MultiValueSchemaField")) {
                // the value view's tag holds the schema values, alternating id and label
                String values = ((TextView) row.findViewById(R.id.row_search_custom_field_spinner_tv_spnr)).getTag().toString();
                final ArrayList<String> ids = new ArrayList<>();
                final ArrayList<String> labels = new ArrayList<>();

                // Even positions are taken as ids and odd positions as labels, matching the layout
                // of stored id/label pairs.
                String[] statuses = values.split(getString(R.string.split));
                for (int j = 0; j < statuses.length; j++) {
                    if (j % 2 != 0) {
                        labels.add(statuses[j]);
                    } else {
                        ids.add(statuses[j]);
                    }
                }
                value = ((TextView) row.findViewById(R.id.row_search_custom_field_spinner_tv_spnr)).getText().toString();
                // The label tag is an ArrayList only after the user has picked something; a
                // reopened form's restored text has no tag.
                if (((TextView) row.findViewById(R.id.row_search_custom_field_spinner_tv_label)).getTag() instanceof ArrayList) {
                    ArrayList<String> selected = (ArrayList<String>) ((TextView) row.findViewById(R.id.row_search_custom_field_spinner_tv_label)).getTag();
                    // When every id parses as a number and something is shown, the ids of the
                    // selected labels are URL-encoded and joined with +OR+ inside parentheses. For
                    // example, ids 3 and 7 with labels Alpha and Beta, both picked, give (3+OR+7).
                    // A label not found in the list contributes nothing.
                    if (isIdsValid(ids) && value.length() > 0) {
                        fieldValue = "(";
                        for (int k = 0; k < selected.size(); k++) {
                            if (k == 0) {

                                int index = labels.indexOf(selected.get(k));
                                if (index != -1) {
                                    String value1 = "";
                                    try {
                                        value1 = URLEncoder.encode(ids.get(index), "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    fieldValue = fieldValue + value1;
                                }

                            } else {
                                int index = labels.indexOf(selected.get(k));
                                if (index != -1) {
                                    String value1 = "";
                                    try {
                                        value1 = URLEncoder.encode(ids.get(index), "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    fieldValue = fieldValue + "+OR+" + value1;
                                }
                            }
                        }
                        fieldValue = fieldValue + ")";
                    } else if (selected != null && selected.size() > 1){
                        fieldValue = "(";
                        for (int l = 0; l < selected.size(); l++) {

                            if (l == 0) {
                                String value1 = "";
                                try {
                                    value1 = URLEncoder.encode(selected.get(l).replace(" ", "?"), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                fieldValue = fieldValue + value1;
                            } else {
                                String value1 = "";
                                try {
                                    value1 = URLEncoder.encode(selected.get(l).replace(" ", "?"), "UTF-8");
                                }catch (UnsupportedEncodingException e){
                                    e.printStackTrace();
                                }
                                fieldValue = fieldValue + "+OR+" + value1;
                            }
                        }
                        fieldValue = fieldValue + ")";
                    } else {
                        fieldValue = value;
                    }
                }else {
                    // With no pick recorded, fieldId is stored as null.
                    fieldValue = null;
                }
            }
            // Only rows with a non-empty value are sent; an empty text box, a blank date or a
            // cleared picker leaves the field out.
            if (!TextUtils.isEmpty(value)) {
                Log.e("Value", value);
                customField.put("DataType", tags[0]);
                customField.put("Identifier", tags[1]);
                customField.put("Label", tags[2]);
                customField.put("SchemaField", tags[3]);
                customField.put("Value", value);
                // The row id is stored so that setCustomFieldSearchData can find the same row by
                // child index when the form is rebuilt.
                customField.put("Id", String.valueOf(row.getId()));
                customField.put("fieldId",fieldValue);

                customFields.add(customField);
            }
        }
        // If no row has a value, the fresh model keeps whatever default it has for custom fields.
        if (customFields.size() > 0) {
            docSearchModel.setCustomFields(customFields);
        }
    }

    /**
     * True when every id passes NumberUtils.isParsable, for example "12" or "-3.5"; false for text
     * such as "A1" or an empty string. An empty list returns true.
     */
    boolean isIdsValid(ArrayList<String> ids){
        for (String s : ids){
            if (!NumberUtils.isParsable(s)){
                return false;
            }
        }
        return true;
    }

    /**
     * Writes saved custom values back into their rows: date text, switch state, text box content
     * or picker display text. Label tags are not restored, so a reopened multi-value row sends its
     * displayed text until the user picks again.
     */
    private void setCustomFieldSearchData() {
        if (docSearchModel != null && docSearchModel.getCustomFields() != null && docSearchModel.getCustomFields().size() > 0) {
            int size = docSearchModel.getCustomFields().size();
            for (int i = 0; i < size; i++) {
                HashMap<String, String> customField = docSearchModel.getCustomFields().get(i);
                // "Id" is used as a child index, so the schema must produce the same rows in the
                // same order as when the values were saved.
                View row = llDynamicFields.getChildAt(Integer.parseInt(customField.get("Id")));
                if (customField.get("SchemaField").equalsIgnoreCase("SingleValueSchemaField")) {
                    if (!customField.get("DataType").equalsIgnoreCase("STRING") && !customField.get("DataType").equalsIgnoreCase("INTEGER") && !customField.get("DataType").equalsIgnoreCase("RATIO")) {
                        if (customField.get("DataType").equalsIgnoreCase("DATE")) {
                            ((Button) row.findViewById(R.id.row_search_custom_field_date_btn_calender)).setText(customField.get("Value"));
                        } else if (customField.get("DataType").equalsIgnoreCase("BOOLEAN")) {
                            ((Switch) row.findViewById(R.id.row_search_custom_field_switch)).setChecked(Boolean.parseBoolean(customField.get("Value")));
                        }
                    } else {
                        ((EditText) row.findViewById(R.id.row_search_custom_field_text_et_value)).setText(customField.get("Value"));
                    }
                } else if (customField.get("SchemaField").equalsIgnoreCase("MultiValueSchemaField")) {
                    ((TextView) row.findViewById(R.id.row_search_custom_field_spinner_tv_spnr)).setText(customField.get("Value"));
                }
            }
        }
    }

    /**
     * Blanks every dynamic row. For multi-value rows clearing the display text is enough, because
     * getCustomFieldSearch skips rows whose value is empty.
     */
    private void clearCustomFieldData() {
        int numberOfChilds = llDynamicFields.getChildCount();
        for (int i = 0; i < numberOfChilds; i++) {
            View row = llDynamicFields.getChildAt(i);
            String[] tags = row.getTag().toString().split(getString(R.string.split));

            if (tags[3].equalsIgnoreCase("SingleValueSchemaField")) {
                if (!tags[0].equalsIgnoreCase("STRING") && !tags[0].equalsIgnoreCase("INTEGER") && !tags[0].equalsIgnoreCase("RATIO")) {
                    if (tags[0].equalsIgnoreCase("DATE")) {
                        ((Button) row.findViewById(R.id.row_search_custom_field_date_btn_calender)).setText("");
                    } else if (tags[0].equalsIgnoreCase("BOOLEAN")) {
                        ((Switch) row.findViewById(R.id.row_search_custom_field_switch)).setChecked(false);
                    }
                } else {
                    ((EditText) row.findViewById(R.id.row_search_custom_field_text_et_value)).setText("");
                }
            } else if (tags[3].equalsIgnoreCase("MultiValueSchemaField")) {
                ((TextView) row.findViewById(R.id.row_search_custom_field_spinner_tv_spnr)).setText("");
            }
        }
    }

    /**
     * Reset: empties every fixed field, the six selection lists and the dynamic rows. The
     * content-search switch is left unchanged.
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
        etTitle.setText("");
        etVendorDocNo.setText("");

        // The tags on the Type, Status and Review status buttons keep their ids, but searchClick
        // reads a tag only when the button's text is non-empty.
        selectedListAttribute1.clear();
        selectedListAttribute2.clear();
        selectedListAttribute3.clear();
        selectedListAttribute4.clear();
        selectedListContractNo.clear();
        selectedListWorkPackageNo.clear();

        clearCustomFieldData();
    }

    /**
     * The keyboard is hidden first, so closing the form or opening a picker never leaves it on
     * screen.
     */
    @Override
    public void onClick(final View v) {
        Utils.hideSoftKeyBoard(getActivity(), v);
        switch (v.getId()) {
            case R.id.docs_option_dialog_fragment_fl_bg:
                // Embedded close: the backdrop fades from 0.7 to 0 over 250 ms, and only when the
                // fade ends is the fragment popped and the container hidden. In dialog mode the
                // dialog is simply dismissed.
                if (getDialog() == null) {
                    AlphaAnimation animation = getAlphaAnimation(0.7f, 0.0f, false);
                    animation.setFillAfter(true);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The container is hidden 500 ms after the pop. getActivity is checked
                            // because the fragment may already be detached by then.
                            getFragmentManager().popBackStack();

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null && getActivity() instanceof DocsActivity) {
                                        ((DocsActivity) getActivity()).setContainerVisibility(View.GONE);
                                    } else if (getActivity() != null && getActivity() instanceof AttachemntDocsActivity) {
                                        ((AttachemntDocsActivity) getActivity()).setContainerVisibility(View.GONE);
                                    }
                                }
                            }, 500);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    backView.startAnimation(animation);
                } else {
                    getDialog().dismiss();
                }
                break;
            // The built-in multi-choice fields first give the shared adapter their current
            // selection, so the dialog opens with those items selected.
            case R.id.docs_option_dialog_fragment_btn_attribute_4:
                commonListAdapter.selectedItemList(selectedListAttribute4);
                showMultiChoiceDialog("attribute4", commonListAdapter, tvAttribute4.getText().toString());
                break;
            case R.id.docs_option_dialog_fragment_btn_attribue_1:
                commonListAdapter.selectedItemList(selectedListAttribute1);
                showMultiChoiceDialog("attribute1", commonListAdapter, tvAttribute1.getText().toString());
                break;
            case R.id.docs_option_dialog_fragment_btn_attribue_2:
                commonListAdapter.selectedItemList(selectedListAttribute2);
                showMultiChoiceDialog("attribute2", commonListAdapter, tvAttribute2.getText().toString());
                break;
            case R.id.docs_option_dialog_fragment_btn_attribue_3:
                commonListAdapter.selectedItemList(selectedListAttribute3);
                showMultiChoiceDialog("attribute3", commonListAdapter, tvAttribute3.getText().toString());
                break;
            case R.id.docs_option_dialog_fragment_btn_category:
                // Category, discipline and VDR code store only labels (hasTag false). Status, type
                // and review status store id/label pairs and keep the id in the button tag.
                showSingleChoiceDialog("category", (Button) v, false, tvCategory.getText().toString());
                break;
            case R.id.docs_option_dialog_fragment_btn_contract_no:
                commonListAdapter.selectedItemList(selectedListContractNo);
                showMultiChoiceDialog("contractnumber", commonListAdapter, tvContractNo.getText().toString());
                break;
            case R.id.docs_option_dialog_fragment_btn_date_modified:
                // Each date picker starts from the button's current text and writes the chosen
                // date back to that button, which searchClick then reads.
                new CustomDatePicker(getActivity(), btnDateModified.getText().toString(), (Button) v, tvDateModified.getText().toString()).show();
                break;
            case R.id.docs_option_dialog_fragment_btn_date_uploaded:
                new CustomDatePicker(getActivity(), btnDateUploaded.getText().toString(), (Button) v, tvDateUploaded.getText().toString()).show();
                break;
            case R.id.docs_option_dialog_fragment_btn_discipline:
                showSingleChoiceDialog("discipline", (Button) v, false, tvDiscipline.getText().toString());
                break;
            case R.id.docs_option_dialog_fragment_btn_reset:
                clearData();
                break;
            case R.id.docs_option_dialog_fragment_btn_review_status:
                showSingleChoiceDialog("reviewstatus", (Button) v, true, tvReviewStatus.getText().toString());
                break;
            case R.id.docs_option_dialog_fragment_btn_revision_date:
                new CustomDatePicker(getActivity(), btnRevisionDate.getText().toString(), (Button) v, tvRevisionDate.getText().toString()).show();
                break;
            case R.id.docs_option_dialog_fragment_btn_search:
                // In embedded mode the backdrop fades out before searching, and searchClick runs
                // in onAnimationEnd; in dialog mode the search runs at once.
                if (getDialog() == null) {
                    AlphaAnimation animation = getAlphaAnimation(0.7f, 0.0f, false);
                    animation.setFillAfter(true);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            searchClick();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    backView.startAnimation(animation);
                } else {
                    searchClick();
                }
                break;
            case R.id.docs_option_dialog_fragment_btn_status:
                showSingleChoiceDialog("statusid", (Button) v, true, tvStatus.getText().toString());
                break;
            case R.id.docs_option_dialog_fragment_btn_type:
                showSingleChoiceDialog("doctype", (Button) v, true, tvType.getText().toString());
                break;
            case R.id.docs_option_dialog_fragment_btn_vdr_code:
                showSingleChoiceDialog("vdrcode", (Button) v, false, tvVDRCode.getText().toString());
                break;
            case R.id.docs_option_dialog_fragment_btn_work_package_no:
                commonListAdapter.selectedItemList(selectedListWorkPackageNo);
                showMultiChoiceDialog("packagenumber", commonListAdapter, tvWorkPackageNo.getText().toString());
                break;
        }
    }

    /**
     * Fades alpha from v to v1 and holds the final value. With hasDelay it waits 250 ms and runs
     * for 500 ms (used for fading in); otherwise it runs for 250 ms with no delay.
     */
    private AlphaAnimation getAlphaAnimation(float v, float v1, boolean hasDelay) {
        AlphaAnimation animation = new AlphaAnimation(v, v1);
        animation.setFillAfter(true);
        if (hasDelay) {
            animation.setStartOffset(250);
            animation.setDuration(500);
        } else {
            animation.setDuration(250);
        }
        return animation;
    }

    /**
     * Copies an incoming model into the fixed fields. Each value is written only when present, so
     * absent values leave the field as inflated. Multi-value lists are joined with commas for
     * display and become the current selections.
     */
    private void setMailSearchDataToView() {
        if (docSearchModel != null) {
            int i;
            switchContentSearch.setChecked(docSearchModel.isContentSearch());
            if (!TextUtils.isEmpty(docSearchModel.getDocNo())) {
                etDocNo.setText(docSearchModel.getDocNo());
            }
            if (!TextUtils.isEmpty(docSearchModel.getDocRevision())) {
                etRevision.setText(docSearchModel.getDocRevision());
            }
            if (!TextUtils.isEmpty(docSearchModel.getDocTitle())) {
                etTitle.setText(docSearchModel.getDocTitle());
            }
            if (!TextUtils.isEmpty(docSearchModel.getDocCreatedBy())) {
                etCreatedBy.setText(docSearchModel.getDocCreatedBy());
            }
            if (!TextUtils.isEmpty(docSearchModel.getVendorDocNo())) {
                etVendorDocNo.setText(docSearchModel.getVendorDocNo());
            }
            if (!TextUtils.isEmpty(docSearchModel.getContractorDocNo())) {
                etContractorDocNo.setText(docSearchModel.getContractorDocNo());
            }
            if (!TextUtils.isEmpty(docSearchModel.getContractorRevision())){
                etContractorRev.setText(docSearchModel.getContractorRevision());
            }
            // Type is shown only when its id is present, and the id goes into the button tag
            // because searchClick reads the tag as the type id. Status and review status follow
            // the same pattern.
            if (!TextUtils.isEmpty(docSearchModel.getDocTypeID())) {
                btnType.setText(docSearchModel.getDocType());
                btnType.setTag(docSearchModel.getDocTypeID());
            }
            if (!TextUtils.isEmpty(docSearchModel.getDocDiscipline())) {
                btnDiscipline.setText(docSearchModel.getDocDiscipline());
            }
            if (!TextUtils.isEmpty(docSearchModel.getDocStatusID())) {
                btnStatus.setText(docSearchModel.getDocStatus());
                btnStatus.setTag(docSearchModel.getDocStatusID());
            }
            if (!TextUtils.isEmpty(docSearchModel.getReviewStatusID())) {
                btnReviewStatus.setText(docSearchModel.getReviewStatus());
                btnReviewStatus.setTag(docSearchModel.getReviewStatusID());
            }
            if (!TextUtils.isEmpty(docSearchModel.getVdrCode())) {
                btnVDRCode.setText(docSearchModel.getVdrCode());
            }
            if (!TextUtils.isEmpty(docSearchModel.getDocCategory())) {
                btnCategory.setText(docSearchModel.getDocCategory());
            }
            if (!TextUtils.isEmpty(docSearchModel.getRevisionDate())) {
                btnRevisionDate.setText(docSearchModel.getRevisionDate());
            }
            if (!TextUtils.isEmpty(docSearchModel.getDateUploaded())) {
                btnDateUploaded.setText(docSearchModel.getDateUploaded());
            }
            if (!TextUtils.isEmpty(docSearchModel.getDateModified())) {
                btnDateModified.setText(docSearchModel.getDateModified());
            }
            // Joins the list with commas, so "X" and "Y" become "X,Y", and takes the model's list
            // as the current selection for this field.
            if (docSearchModel.getAttribute1() != null && docSearchModel.getAttribute1().size() > 0) {
                String text1 = null;
                int size1 = docSearchModel.getAttribute1().size();
                for (int i1 = 0; i1 < size1; i1++) {
                    if (i1 == 0) {
                        text1 = docSearchModel.getAttribute1().get(i1);
                    } else {
                        text1 = text1 + "," + docSearchModel.getAttribute1().get(i1);
                    }
                }
                btnAttribute1.setText(text1);
                selectedListAttribute1 = docSearchModel.getAttribute1();
            }

            if (docSearchModel.getAttribute2() != null && docSearchModel.getAttribute2().size() > 0) {
                String text2 = null;
                int size2 = docSearchModel.getAttribute2().size();
                for (int i2 = 0; i2 < size2; i2++) {
                    if (i2 == 0) {
                        text2 = docSearchModel.getAttribute2().get(i2);
                    } else {
                        text2 = text2 + "," + docSearchModel.getAttribute2().get(i2);
                    }
                }
                btnAttribute2.setText(text2);
                selectedListAttribute2 = docSearchModel.getAttribute2();
            }

            if (docSearchModel.getAttribute3() != null && docSearchModel.getAttribute3().size() > 0) {
                String text3 = null;
                int size3 = docSearchModel.getAttribute3().size();
                for (int i3 = 0; i3 < size3; i3++) {
                    if (i3 == 0) {
                        text3 = docSearchModel.getAttribute3().get(i3);
                    } else {
                        text3 = text3 + "," + docSearchModel.getAttribute3().get(i3);
                    }
                }
                btnAttribute3.setText(text3);
                selectedListAttribute3 = docSearchModel.getAttribute3();
            }

            if (docSearchModel.getAttribute4() != null && docSearchModel.getAttribute4().size() > 0) {
                String text4 = null;
                int size4 = docSearchModel.getAttribute4().size();
                for (int i4 = 0; i4 < size4; i4++) {
                    if (i4 == 0) {
                        text4 = docSearchModel.getAttribute4().get(i4);
                    } else {
                        text4 = text4 + "," + docSearchModel.getAttribute4().get(i4);
                    }
                }
                btnAttribute4.setText(text4);
                selectedListAttribute4 = docSearchModel.getAttribute4();
            }

            if (docSearchModel.getContractNo() != null && docSearchModel.getContractNo().size() > 0) {
                String textC = null;
                int size = docSearchModel.getContractNo().size();
                for (i = 0; i < size; i++) {
                    if (i == 0) {
                        textC = docSearchModel.getContractNo().get(i);
                    } else {
                        textC = textC + "," + docSearchModel.getContractNo().get(i);
                    }
                }
                btnContractNo.setText(textC);
                selectedListContractNo = docSearchModel.getContractNo();
            }

            if (docSearchModel.getWorkPackageNo() != null && docSearchModel.getWorkPackageNo().size() > 0) {
                String textW = null;
                int size = docSearchModel.getWorkPackageNo().size();
                for (i = 0; i < size; i++) {
                    if (i == 0) {
                        textW = docSearchModel.getWorkPackageNo().get(i);
                    } else {
                        textW = textW + "," + docSearchModel.getWorkPackageNo().get(i);
                    }
                }
                btnWorkPackageNo.setText(textW);
                selectedListWorkPackageNo = docSearchModel.getWorkPackageNo();
            }
        }
    }

    /**
     * Builds the result from what the views show, sends it to the target fragment and closes the
     * form. Each fixed field is copied, with its caption as label, only when its text is
     * non-empty; custom rows are added by getCustomFieldSearch.
     */
    private void searchClick() {
        // A fresh model is used, so the result holds only what the views show now and nothing else
        // from the argument model.
        docSearchModel = new DocSearchModel();

        docSearchModel.setContentSearch(switchContentSearch.isChecked());

        if (etDocNo.getText().toString().length() > 0) {
            docSearchModel.setDocNo(etDocNo.getText().toString());
            docSearchModel.setLbldocNo(tvDocumentNo.getText().toString());
        }
        if (etRevision.getText().toString().length() > 0) {
            docSearchModel.setDocRevision(etRevision.getText().toString());
            docSearchModel.setLblDocRevision(tvRevision.getText().toString());
        }
        if (etTitle.getText().toString().length() > 0) {
            docSearchModel.setDocTitle(etTitle.getText().toString());
            docSearchModel.setLblDocTitle(tvTitle.getText().toString());
        }
        if (etCreatedBy.getText().toString().length() > 0) {
            docSearchModel.setDocCreatedBy(etCreatedBy.getText().toString());
            docSearchModel.setLblDocCreatedBy(tvCreatedBy.getText().toString());
        }
        if (etVendorDocNo.getText().toString().length() > 0) {
            docSearchModel.setVendorDocNo(etVendorDocNo.getText().toString());
            docSearchModel.setLblVendorDocNo(tvVendorDocNo.getText().toString());
        }
        if (etContractorDocNo.getText().toString().length() > 0) {
            docSearchModel.setContractorDocNo(etContractorDocNo.getText().toString());
            docSearchModel.setLblContractorDocNo(tvContractorDocNo.getText().toString());
        }
        if (etContractorRev.getText().toString().length() > 0){
            docSearchModel.setContractorRevision(etContractorRev.getText().toString());
            docSearchModel.setLblContractorRevision(tvContractorRev.getText().toString());
        }
        // The id comes from the button tag set by the picker or by setMailSearchDataToView; the
        // visible label is stored as well.
        if (btnType.getText().toString().length() > 0) {
            docSearchModel.setDocTypeID(btnType.getTag().toString());
            docSearchModel.setLblDocTypeID(tvType.getText().toString());
            docSearchModel.setDocType(btnType.getText().toString());
        }
        if (btnDiscipline.getText().toString().length() > 0) {
            docSearchModel.setDocDiscipline(btnDiscipline.getText().toString());
            docSearchModel.setLblDocDiscipline(tvDiscipline.getText().toString());
        }
        if (btnStatus.getText().toString().length() > 0) {
            docSearchModel.setDocStatusID(btnStatus.getTag().toString());
            docSearchModel.setLblDocStatusID(tvStatus.getText().toString());
            docSearchModel.setDocStatus(btnStatus.getText().toString());
        }
        if (btnReviewStatus.getText().toString().length() > 0) {
            docSearchModel.setReviewStatusID(btnReviewStatus.getTag().toString());
            docSearchModel.setLblReviewStatusID(tvReviewStatus.getText().toString());
            docSearchModel.setReviewStatus(btnReviewStatus.getText().toString());
        }
        if (btnVDRCode.getText().toString().length() > 0) {
            docSearchModel.setVdrCode(btnVDRCode.getText().toString());
            docSearchModel.setLblVdrCode(tvVDRCode.getText().toString());
        }
        if (btnCategory.getText().toString().length() > 0) {
            docSearchModel.setDocCategory(btnCategory.getText().toString());
            docSearchModel.setLblDocCategory(tvCategory.getText().toString());
        }
        if (btnRevisionDate.getText().toString().length() > 0) {
            docSearchModel.setRevisionDate(btnRevisionDate.getText().toString());
            docSearchModel.setLblRevisionDate(tvRevisionDate.getText().toString());
        }
        if (btnDateModified.getText().toString().length() > 0) {
            docSearchModel.setDateModified(btnDateModified.getText().toString());
            docSearchModel.setLblDateModified(tvDateModified.getText().toString());
        }
        if (btnDateUploaded.getText().toString().length() > 0) {
            docSearchModel.setDateUploaded(btnDateUploaded.getText().toString());
            docSearchModel.setLblDateUploaded(tvDateUploaded.getText().toString());
        }
        // Multi-value criteria are taken from the selection lists, not parsed from the button
        // text; the text only decides whether the field is included.
        if (btnAttribute1.getText().toString().length() > 0) {
            docSearchModel.setAttribute1(selectedListAttribute1);
            docSearchModel.setLblAttribute1(tvAttribute1.getText().toString());
        }
        if (btnAttribute2.getText().toString().length() > 0) {
            docSearchModel.setAttribute2(selectedListAttribute2);
            docSearchModel.setLblAttribute2(tvAttribute2.getText().toString());
        }
        if (btnAttribute3.getText().toString().length() > 0) {
            docSearchModel.setAttribute3(selectedListAttribute3);
            docSearchModel.setLblAttribute3(tvAttribute3.getText().toString());
        }
        if (btnAttribute4.getText().toString().length() > 0) {
            docSearchModel.setAttribute4(selectedListAttribute4);
            docSearchModel.setLblAttribute4(tvAttribute4.getText().toString());
        }
        if (btnContractNo.getText().toString().length() > 0) {
            docSearchModel.setContractNo(selectedListContractNo);
            docSearchModel.setLblContractNo(tvContractNo.getText().toString());
        }
        if (btnWorkPackageNo.getText().toString().length() > 0) {
            docSearchModel.setWorkPackageNo(selectedListWorkPackageNo);
            docSearchModel.setLblWorkPackageNo(tvWorkPackageNo.getText().toString());
        }
        // Custom rows are added after the fixed fields, onto the same new model.
        getCustomFieldSearch();
        Intent intent = new Intent();
        intent.putExtra(getString(R.string.intent_doc_search_model), docSearchModel);
        // The result goes directly to the target fragment's onActivityResult with request code 501
        // and RESULT_OK, so the caller must set a target fragment before showing this one.
        getTargetFragment().onActivityResult(501, Activity.RESULT_OK, intent);
        // Embedded mode pops the fragment and hides the host's container 500 ms later; dialog mode
        // just dismisses.
        if (getDialog() == null) {
            getFragmentManager().popBackStack();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (docsActivity != null) {
                        docsActivity.setContainerVisibility(View.GONE);
                    } else if (attachemntDocsActivity != null) {
                        attachemntDocsActivity.setContainerVisibility(View.GONE);
                    }
                }
            }, 500);
        } else {
            getDialog().dismiss();
        }
    }

    /**
     * Single-pick dialog for a fixed button. It loads the stored values for the identifier and
     * shows the no-data alert when they are null or blank. The item matching the button's current
     * text starts selected.
     */
    private void showSingleChoiceDialog(String identifier, final Button option, final boolean hasTag, String labelName) {
        String values = soldenorApp.getDatabase().getDocumentSchemaValues(soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), ""), identifier);

        if (values != null && values.trim().length() > 0) {
            final ArrayList<String> ids = new ArrayList<>();
            final ArrayList<String> labels = new ArrayList<>();

            String[] statuses = values.split(getString(R.string.split));
            // With hasTag the pieces alternate id and label, so "5,Draft,6,Final" gives ids 5 and
            // 6 and labels Draft and Final. Without it every piece is a label.
            if (hasTag) {
                for (int i = 0; i < statuses.length; i++) {
                    if (i % 2 == 0) {
                        ids.add(statuses[i]);
                    } else {
                        labels.add(statuses[i]);
                    }
                }
            } else {
                for (String label : statuses) {
                    labels.add(label);
                }
            }

            SingleChoiceListAdapter singleChoiceListAdapter = new SingleChoiceListAdapter(getActivity(), labels);
            singleChoiceListAdapter.selectedItem(option.getText().toString());

            final Dialog mDialog = new Dialog(getActivity());
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.common_list);

            ListView productTypeLV = (ListView) mDialog.findViewById(R.id.common_list_lv);
            Button btnCancel = (Button) mDialog.findViewById(R.id.common_list_btn_cancel);
            TextView titleTextView = (TextView) mDialog.findViewById(R.id.common_list_tv_title);
            Button btnDone = (Button) mDialog.findViewById(R.id.common_list_btn_done);
            btnDone.setVisibility(View.GONE);
            EditText etSearch = (EditText) mDialog.findViewById(R.id.common_list_et_search);
            etSearch.setVisibility(View.GONE);
            titleTextView.setText(labelName.toString());
            productTypeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The button shows the label; with hasTag the id at the same position goes
                    // into the tag, because ids and labels were filled in step.
                    option.setText(labels.get(position));
                    if (hasTag) {
                        option.setTag(ids.get(position));
                    }
                    mDialog.dismiss();
                }
            });

            // Cancel clears the choice. The tag is emptied too, so a stale id isn't read later.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    option.setText("");
                    if (hasTag) {
                        option.setTag("");
                    }
                }
            });
            productTypeLV.setAdapter(singleChoiceListAdapter);
            mDialog.show();
        } else {
            Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_no_data), getActivity());
        }
    }

    /**
     * Searchable multi-select for a built-in field. It fills attributeList with the stored values;
     * the caller has already set the adapter's preselection. Done or the keyboard's Done action
     * copies the selection back through setMultiChoiceDialogData.
     */
    private void showMultiChoiceDialog(String identifier, final CommonListAdapter commonListAdapter, String labelName) {
        // attributeList belongs to the shared adapter, so it is emptied first, leaving only this
        // field's values in it.
        attributeList.clear();

        String values = soldenorApp.getDatabase().getDocumentSchemaValues(soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), ""), identifier);

        if (values != null && values.trim().length() > 0) {
            final String[] attribute = values.split(getString(R.string.split));
            for (String anAttribute : attribute) {
                attributeList.add(anAttribute);
            }

            final Dialog mDialog = new Dialog(getActivity());
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.common_list);

            ListView listView = (ListView) mDialog.findViewById(R.id.common_list_lv);
            Button btnCancel = (Button) mDialog.findViewById(R.id.common_list_btn_cancel);
            Button btnDone = (Button) mDialog.findViewById(R.id.common_list_btn_done);
            TextView titleTextView = (TextView) mDialog.findViewById(R.id.common_list_tv_title);
            final EditText etSearch = (EditText) mDialog.findViewById(R.id.common_list_et_search);

            titleTextView.setText(labelName);

            // Unlike the dynamic-row dialog, the keyboard's Done action here also applies the
            // selection before closing.
            etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        Utils.hideSoftKeyBoard(getActivity(), etSearch);
                        setMultiChoiceDialogData(identifier, null, commonListAdapter);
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
                    // Case-insensitive substring match against the field's values. A query with no
                    // matches leaves the current list shown, and an empty query restores the full
                    // attributeList.
                    if (s.toString().trim() != null && s.toString().length() > 0) {
                        ArrayList<String> searchlist = new ArrayList<String>();
                        String searchValue = String.valueOf(s).toLowerCase();

                        for (int i = 0; i < attribute.length; i++) {
                            if (attribute[i].toLowerCase().contains(searchValue)) {
                                searchlist.add(attribute[i]);
                            }
                        }
                        if (searchlist.size() > 0) {
                            commonListAdapter.searchedItem(searchlist);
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

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonListAdapter.clearSearchedItems();
                    commonListAdapter.notifyDataSetChanged();
                }
            });

            // Applies the selection with a null caption, so only the selection list and the button
            // text change.
            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMultiChoiceDialogData(identifier, null, commonListAdapter);
                    mDialog.dismiss();
                }
            });
            // The dialog opens showing every value.
            commonListAdapter.searchedItem(attributeList);
            listView.setAdapter(commonListAdapter);
            mDialog.show();
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_no_data), getActivity());
        }
    }

    /**
     * Stores a multi-choice selection for one of the six built-in identifiers. A non-null text
     * replaces that field's caption. The adapter's selected items then become the field's
     * selection list, joined with commas onto its button; any other identifier changes nothing.
     */
    private void setMultiChoiceDialogData(String identifier, String text, CommonListAdapter commonListAdapter) {
        // Only the dynamic-row dialog passes a non-null text (the field name); the built-in
        // dialogs pass null and leave the caption unchanged.
        if (text != null) {
            if (identifier.equals("attribute1")) {
                tvAttribute1.setText(text);
            } else if (identifier.equals("attribute2")) {
                tvAttribute2.setText(text);
            } else if (identifier.equals("attribute3")) {
                tvAttribute3.setText(text);
            } else if (identifier.equals("attribute4")) {
                tvAttribute4.setText(text);
            } else if (identifier.equals("packagenumber")) {
                tvWorkPackageNo.setText(text);
            } else if (identifier.equals("contractnumber")) {
                tvContractNo.setText(text);
            }
        }

        String selectListItem = "";

        // Example: selecting "A", "B" and "C" for attribute1 sets selectedListAttribute1 to the
        // adapter's list and shows "A,B,C" on btnAttribute1. An empty selection leaves the button
        // blank, so searchClick omits the field.
        if (identifier.equals("attribute1")) {
            selectedListAttribute1 = new ArrayList<>();
            selectedListAttribute1 = commonListAdapter.getSelectedItems();
            for (int i = 0; i < commonListAdapter.getSelectedItems().size(); i++) {
                if (i == 0) {
                    selectListItem = selectListItem + commonListAdapter.getSelectedItems().get(i);
                } else {
                    selectListItem = selectListItem + "," + commonListAdapter.getSelectedItems().get(i);
                }
            }
            btnAttribute1.setText(selectListItem);
        } else if (identifier.equals("attribute2")) {
            selectedListAttribute2 = new ArrayList<>();
            selectedListAttribute2 = commonListAdapter.getSelectedItems();
            for (int i = 0; i < commonListAdapter.getSelectedItems().size(); i++) {
                if (i == 0) {
                    selectListItem = selectListItem + commonListAdapter.getSelectedItems().get(i);
                } else {
                    selectListItem = selectListItem + "," + commonListAdapter.getSelectedItems().get(i);
                }
            }
            btnAttribute2.setText(selectListItem);
        } else if (identifier.equals("attribute3")) {
            selectedListAttribute3 = new ArrayList<>();
            selectedListAttribute3 = commonListAdapter.getSelectedItems();
            for (int i = 0; i < commonListAdapter.getSelectedItems().size(); i++) {
                if (i == 0) {
                    selectListItem = selectListItem + commonListAdapter.getSelectedItems().get(i);
                } else {
                    selectListItem = selectListItem + "," + commonListAdapter.getSelectedItems().get(i);
                }
            }
            btnAttribute3.setText(selectListItem);
        } else if (identifier.equals("attribute4")) {
            selectedListAttribute4 = new ArrayList<>();
            selectedListAttribute4 = commonListAdapter.getSelectedItems();
            for (int i = 0; i < commonListAdapter.getSelectedItems().size(); i++) {
                if (i == 0) {
                    selectListItem = selectListItem + commonListAdapter.getSelectedItems().get(i);
                } else {
                    selectListItem = selectListItem + "," + commonListAdapter.getSelectedItems().get(i);
                }
            }
            btnAttribute4.setText(selectListItem);
        } else if (identifier.equals("packagenumber")) {
            selectedListWorkPackageNo = new ArrayList<>();
            selectedListWorkPackageNo = commonListAdapter.getSelectedItems();
            for (int i = 0; i < commonListAdapter.getSelectedItems().size(); i++) {
                if (i == 0) {
                    selectListItem = selectListItem + commonListAdapter.getSelectedItems().get(i);
                } else {
                    selectListItem = selectListItem + "," + commonListAdapter.getSelectedItems().get(i);
                }
            }
            btnWorkPackageNo.setText(selectListItem);
        } else if (identifier.equals("contractnumber")) {
            selectedListContractNo = new ArrayList<>();
            selectedListContractNo = commonListAdapter.getSelectedItems();
            for (int i = 0; i < commonListAdapter.getSelectedItems().size(); i++) {
                if (i == 0) {
                    selectListItem = selectListItem + commonListAdapter.getSelectedItems().get(i);
                } else {
                    selectListItem = selectListItem + "," + commonListAdapter.getSelectedItems().get(i);
                }
            }
            btnContractNo.setText(selectListItem);
        }
    }
}
