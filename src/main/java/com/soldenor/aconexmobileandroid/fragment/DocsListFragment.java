/*
 * Lists project documents on a screen hosted by DocsActivity, AttachemntDocsActivity or
 * TasksActivity. Documents come page by page from the web service through the AsyncDocList task,
 * from the offline cache once the user agrees, or from favorites stored in the local database.
 * Search input from the search box and from DocsOptionDialogFragment is kept in docSearchModel.
 * prepareSearchQuery turns that model into refine chips and a URL-encoded query string, then hands
 * the string to loadData, which resets the list and starts the task. The docsFrom field records
 * which source is on screen, and that decides how paging, transmitting, favorites and clearing
 * behave. Selected rows go to NewMailActivity or back to the attachment caller, while files picked
 * from the upload dialog return through onActivityResult and are sent on to DocsSupersedeActivity.
 */
package com.soldenor.aconexmobileandroid.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.adpter.DocsListAdapter;
import com.soldenor.aconexmobileandroid.asynctask.AsyncDocDetailForCache;
import com.soldenor.aconexmobileandroid.database.DatabaseField;
import com.soldenor.aconexmobileandroid.interfaces.OnFavoriteClick;
import com.soldenor.aconexmobileandroid.model.DocSearchModel;
import com.soldenor.aconexmobileandroid.model.DocsListModel;
import com.soldenor.aconexmobileandroid.model.FileModel;
import com.soldenor.aconexmobileandroid.model.MediaCaptureModel;
import com.soldenor.aconexmobileandroid.utils.AppPermissions;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.soldenor.aconexmobileandroid.view.AttachemntDocsActivity;
import com.soldenor.aconexmobileandroid.view.DocsActivity;
import com.soldenor.aconexmobileandroid.view.DocsSupersedeActivity;
import com.soldenor.aconexmobileandroid.view.ImageGalleryActivity;
import com.soldenor.aconexmobileandroid.view.MMFActivity;
import com.soldenor.aconexmobileandroid.view.NewMailActivity;
import com.soldenor.aconexmobileandroid.view.TasksActivity;
import com.soldenor.aconexmobileandroid.webservice.WSDocList;
import com.soldenor.aconexmobileandroid.webservice.WebService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Document List Fragment
 *
 */
public class DocsListFragment extends Fragment implements OnClickListener, OnCheckedChangeListener, OnFavoriteClick {

    /**
     * Switches between all documents and favorite documents. It is shown, and given a listener,
     * only when the host is DocsActivity.
     */
    private RadioGroup rgDocuments;
    private ListView lvDocList;
    private TextView tvHeader, tvTotalDoc, tvRefineSearch, tvNoDoc;
    private Button btnTransmit, btnCancel, btnEdit, btnRemove, btnCancelEdit;
    private ImageButton btnSelect, btnUpload, ibClearSearch;
    private LinearLayout llParent, llRefineData, llTotalDocs, llTransmitAction, llSuperSearch;
    private SoldenorApp soldenorApp;
    /**
     * Web service client whose parsed rows, page numbers, totals and error state are read by
     * AsyncDocList after executeService. setAdapterToListView replaces it on every new load, and
     * it is set to null when offline.
     */
    private WSDocList wsDocList;
    private ProgressDialog mProgressDialog;
    /**
     * The single load task. A new one is created only when none exists or the last one has
     * finished, so a load asked for while one is still running does not start.
     */
    private AsyncDocList asyncDocList;
    private DocsListAdapter docsListAdapter;
    private AppPermissions appPermissions;

    private EditText etSuperSearch;
    /**
     * List footer that loads the next page when tapped. It stays attached to the list and is only
     * shown or hidden.
     */
    private View footerView;

    /**
     * Page to request next. New favorite searches and removals reset it to 0, the footer increases
     * it, and onPostExecute overwrites it with the page number the web service reports.
     */
    private int currentPage;
    /**
     * Current search criteria. Null means no refine search, and prepareSearchQuery does nothing
     * while it is null.
     */
    private DocSearchModel docSearchModel;
    /**
     * Number of favorite documents matching the current favorites search, read from the database.
     * It is compared with the number of loaded rows to decide whether the footer shows.
     */
    private int favoriteDocsCount = 0;
    /**
     * Rows for favorites and for offline cache results. The adapter is built over this same list,
     * so rows appended by paging or removed on unfavorite appear after notifyDataSetChanged.
     */
    private ArrayList<DocsListModel> docsModelList;
    // The rows the list shows; web results are copied in on the UI thread, never parsed into it.
    private ArrayList<DocsListModel> shownDocs;
    private RadioButton rbAll, rbFavorites;
    /**
     * Source tags passed to AsyncDocList and returned from doInBackground. Being final strings set
     * from literals, they are constant expressions and can serve as switch labels in
     * onPostExecute.
     */
    private final String DOC_FROM_WS = "doc_from_ws", DOC_FROM_CACHE = "doc_from_cache",
            DOC_FROM_FAVORITE = "doc_from_favorite";
    /**
     * Source the list shows now, one of the three tags above. Search, clear, transmit, paging and
     * favorite removal all branch on it.
     */
    private String docsFrom = DOC_FROM_WS;

    /**
     * Set once the project's cached documents have been deleted, so later calls to
     * insertMailIntoCache add to the cache instead of clearing it again.
     */
    private boolean isDocCacheStored = false;
    /**
     * Shared file handed over in the host intent; its file name becomes the starting search.
     */
    private FileModel fileModel;
    /**
     * Last encoded query given to loadData. The offline dialog and footer paging reuse it, so
     * later pages and the cache search run with the same criteria.
     */
    private String strQuery;

    /**
     * Inflates the layout, wires the views and listeners, fits the controls to the host activity
     * and starts the first load from the intent extras. A host other than the three known
     * activities keeps the default control layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.docs_list_fragment, null);

        soldenorApp = (SoldenorApp) getActivity().getApplicationContext();
        appPermissions = new AppPermissions(getActivity());


        lvDocList = (ListView) view.findViewById(R.id.docs_list_fragment_lv);
        tvTotalDoc = (TextView) view.findViewById(R.id.docs_list_fragment_tv_total_doc);
        tvHeader = (TextView) view.findViewById(R.id.docs_list_fragment_tv_header);
        tvRefineSearch = (TextView) view.findViewById(R.id.docs_list_fragment_tv_refine_search);
        tvNoDoc = (TextView) view.findViewById(R.id.docs_list_fragment_tv_no_doc);
        btnTransmit = (Button) view.findViewById(R.id.docs_list_fragment_btn_transmit);
        btnCancel = (Button) view.findViewById(R.id.docs_list_fragment_btn_cancel);
        btnEdit = (Button) view.findViewById(R.id.docs_list_fragment_btn_edit);
        btnRemove = (Button) view.findViewById(R.id.docs_list_fragment_btn_remove);
        btnCancelEdit = (Button) view.findViewById(R.id.docs_list_fragment_btn_cancel_edit);
        btnSelect = (ImageButton) view.findViewById(R.id.docs_list_fragment_ib_select);
        btnUpload = (ImageButton) view.findViewById(R.id.docs_list_fragment_ib_upload_doc);
        llParent = (LinearLayout) view.findViewById(R.id.docs_list_fragment_ll_parent);
        llRefineData = (LinearLayout) view.findViewById(R.id.docs_list_fragment_ll_refine_data);
        llTotalDocs = (LinearLayout) view.findViewById(R.id.docs_list_fragment_ll_total_docs);
        llTransmitAction = (LinearLayout) view.findViewById(R.id.docs_list_fragment_ll_transmit_actions);
        llSuperSearch = (LinearLayout) view.findViewById(R.id.docs_list_fragment_ll_super_search);
        // A separate inflater builds the footer, because the footer is not part of the fragment
        // layout.
        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(
                Activity.LAYOUT_INFLATER_SERVICE);
        footerView = mInflater.inflate(R.layout.mail_list_footer, null);

        etSuperSearch = (EditText) view.findViewById(R.id.docs_list_fragment_et_super_search);
        ibClearSearch = (ImageButton) view.findViewById(R.id.docs_list_fragment_ibtn_search_clear);
        rgDocuments = (RadioGroup) view.findViewById(R.id.docs_list_fragment_rg_documents);
        rbAll = (RadioButton) view.findViewById(R.id.docs_list_fragment_rb_all);
        rbFavorites = (RadioButton) view.findViewById(R.id.docs_list_fragment_rb_favorites);


        // Every control is routed to onClick, which tells them apart by comparing view identity.
        tvRefineSearch.setOnClickListener(this);
        btnSelect.setOnClickListener(this);
        btnTransmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnUpload.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        btnRemove.setOnClickListener(this);
        btnCancelEdit.setOnClickListener(this);
        ibClearSearch.setOnClickListener(this);
        llRefineData.setOnClickListener(this);
        footerView.setOnClickListener(this);


        // On the keyboard's search action with non-blank text, it either searches favorites in the
        // local database or rebuilds the web query. Returning false lets the editor keep its
        // default handling of the action.
        etSuperSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (etSuperSearch.getText().toString().trim().length() > 0) {
                        hideDocsDetailData();
                        Utils.hideSoftKeyBoard(getActivity(), etSuperSearch);
                        // In favorites mode paging restarts at page 0, and the footer stays hidden
                        // until loadFavoriteDocuments knows whether more rows exist.
                        if (docsFrom.equalsIgnoreCase(DOC_FROM_FAVORITE)) {

                            currentPage = 0;
                            footerView.setVisibility(View.GONE);
                            setFavoriteDocumentCount(etSuperSearch.getText().toString().trim());
                            loadFavoriteDocuments(etSuperSearch.getText().toString().trim());
                        } else {
                            // A blank model is created because prepareSearchQuery ignores a null
                            // model; this way a search still runs with only the search box text.
                            if (docSearchModel == null) {
                                docSearchModel = new DocSearchModel();
                            }
                            prepareSearchQuery();
                        }
                    }
                }
                return false;
            }
        });

        // The clear button is visible only while the box holds non-blank text.
        etSuperSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() > 0) {
                    ibClearSearch.setVisibility(View.VISIBLE);
                } else {
                    ibClearSearch.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Only DocsActivity gets the all/favorites switch and a starting favorite count.
        // TasksActivity also loses the refine search link.
        if (getActivity() instanceof DocsActivity) {
            rgDocuments.setVisibility(View.VISIBLE);
            rgDocuments.setOnCheckedChangeListener(this);
            // The count is loaded into favoriteDocsCount, then the total label is blanked until a
            // list result fills it.
            setFavoriteDocumentCount(null);
            tvTotalDoc.setText("");
        } else if (getActivity() instanceof AttachemntDocsActivity) {
            rgDocuments.setVisibility(View.GONE);
        } else if (getActivity() instanceof TasksActivity) {
            tvRefineSearch.setVisibility(View.GONE);
            rgDocuments.setVisibility(View.GONE);
        }

        // The footer is added before any adapter is set, which older ListView versions require,
        // and it starts hidden.
        lvDocList.addFooterView(footerView);
        footerView.setVisibility(View.GONE);


        /**
         * Documents are not loaded here when shown from the Tasks module.
         */
        if (!(getActivity() instanceof TasksActivity)) {
            // If doc no for search present then we will search for superseded document,
            // if a shared file is present we search with its file name.
            // If no extras are passed then we need to load all documents.
            if (getActivity().getIntent().getExtras() != null) {
                // A document number extra takes precedence over a shared file. When extras exist
                // but hold neither key, nothing is loaded.
                if (getActivity().getIntent().hasExtra(getString(R.string.intent_doc_no_for_search))) {
                    searchSupersededDocument(getActivity().getIntent().getStringExtra(getString(R.string.intent_doc_no_for_search)));
                } else if (getActivity().getIntent().hasExtra(getString(R.string.intent_shared_file_model))) {
                    fileModel = getActivity().getIntent().getParcelableExtra(getString(R.string.intent_shared_file_model));
                    // A shared file without a name leaves the list empty.
                    if (fileModel != null && !TextUtils.isEmpty(fileModel.getFileName())) {
                        searchWithFileName(fileModel.getFileName());
                    }
                }

            } else {
                // An empty query loads all documents of the project.
                loadData("");
            }
        }

        return view;
    }

    /**
     * Counts the favorite documents of the current project that match the given search text, with
     * null meaning no filter, stores the count and shows it as "(n)". The project id falls back to
     * an empty string when none is stored. The value 1 passed here is the same value used when
     * paging and deleting favorites.
     */
    private void setFavoriteDocumentCount(String searchQuery) {
        favoriteDocsCount = soldenorApp.getDatabase().getDocumentCount(soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), ""), 1, searchQuery);
        tvTotalDoc.setText("(" + favoriteDocsCount + ")");
    }

    /**
     * Adds the file name as a criterion on the current model, or on a new one, labels its chip and
     * runs the search. prepareSearchQuery turns the name into a content: term.
     */
    private void searchWithFileName(String fileName) {
        // search with file name
        if (docSearchModel == null) {
            docSearchModel = new DocSearchModel();
        }
        docSearchModel.setFileName(fileName);
        docSearchModel.setLblFileName("File Name");
        prepareSearchQuery();
    }

    /**
     * Search for superseded document.
     *
     * @param docNo String
     */
    private void searchSupersededDocument(String docNo) {
        // The number becomes a docno: term with a trailing wildcard, so documents whose number
        // starts with it also match. Any criteria already in the model stay in place.
        if (docSearchModel == null) {
            docSearchModel = new DocSearchModel();
        }
        docSearchModel.setDocNo(docNo);
        docSearchModel.setLbldocNo("Document No");
        prepareSearchQuery();
    }

    /**
     * Shows the detail fragment of the current activity and loads the given document into it.
     *
     * @param docid    String.
     * @param position position of doc in array list.
     */
    public void loadDocDetailFragment(String docid, int position) {

        // Each host first switches to its detail display and then hands the document and its list
        // position to the detail fragment it holds. DocsActivity and TasksActivity pass this
        // fragment as the listener; the attachment host passes null.
        if (getActivity() instanceof DocsActivity) {
            ((DocsActivity) getActivity()).setDisplayFragment(1);
            DocsDetailFragment docsDetailFragment = (DocsDetailFragment) getFragmentManager().findFragmentById(R.id.doc_detail_fragment);
            docsDetailFragment.loadDocumentData(docid, 2, this, position);
        } else if (getActivity() instanceof AttachemntDocsActivity) {
            ((AttachemntDocsActivity) getActivity()).setDisplayFragment(1);
            DocsDetailFragment docsDetailFragment = (DocsDetailFragment) getFragmentManager().findFragmentById(R.id.attachment_docs_detail_fragment);
            docsDetailFragment.loadDocumentData(docid, 2, null, position);

        } else if (getActivity() instanceof TasksActivity) {
            ((TasksActivity) getActivity()).setDisplayFragment(2, 4);
            DocsDetailFragment docsDetailFragment = (DocsDetailFragment) getFragmentManager().findFragmentById(R.id.tasks_docs_detail_fragment);
            docsDetailFragment.loadDocumentData(docid, 2, this, position);
        }
    }

    /**
     * Clears the detail fragment's views only when Utils.isTablet reports a tablet; on other
     * devices it does nothing. It runs before new searches, favorite removals and tab switches, so
     * a document from the old list does not stay shown beside a changed list.
     */
    private void hideDocsDetailData() {
        if (Utils.isTablet(getActivity())) {
            DocsDetailFragment docsDetailFragment = null;
            if (getActivity() instanceof DocsActivity) {
                docsDetailFragment = (DocsDetailFragment) getFragmentManager().findFragmentById(R.id.doc_detail_fragment);

            } else if (getActivity() instanceof AttachemntDocsActivity) {
                docsDetailFragment = (DocsDetailFragment) getFragmentManager().findFragmentById(R.id.attachment_docs_detail_fragment);

            } else if (getActivity() instanceof TasksActivity) {
                docsDetailFragment = (DocsDetailFragment) getFragmentManager().findFragmentById(R.id.tasks_docs_detail_fragment);

            }
            if (docsDetailFragment != null)
                docsDetailFragment.hideMailDetailViews();
        }
    }

    public void showHeaderTitle() {
        tvHeader.setVisibility(View.VISIBLE);
    }

    public void hideHeaderTitle() {
        tvHeader.setVisibility(View.GONE);
    }

    // Sets white background
    public void setWhiteBG() {
        llParent.setBackgroundColor(getResources().getColor(R.color.White));
    }

    // Sets gray background
    public void setGrayBG() {
        llParent.setBackgroundColor(getResources().getColor(R.color.common_bg_gray));
    }

    /**
     * Set count of selected documents
     *
     * @param selectedCount int
     */
    public void setSelectedDocumentCount(int selectedCount) {
        // Writes the selected count into the transmit button's formatted label; loadData resets it
        // to 0.
        btnTransmit.setText(getString(R.string.document_list_btn_transmit, selectedCount));
    }

    /**
     * Loads documents for the given search query, from the web service or, when offline, from the cache.
     *
     * @param strQuery search query
     */
    public void loadData(String strQuery) {
        // Stored for the offline dialog and for footer paging, which request later pages of this
        // same query.
        this.strQuery = strQuery;
        setSelectedDocumentCount(0);
        tvTotalDoc.setText("");
        btnSelect.setVisibility(View.GONE);
        llTransmitAction.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        // A new adapter over an empty shownDocs clears the old rows at once. onPostExecute copies
        // the results in later.
        setAdapterToListView();

        // Show check box to select document
        if (getActivity() instanceof AttachemntDocsActivity) {
            // Attachment picking always shows check boxes. The Tasks host hides the total count
            // and the search bar instead.
            docsListAdapter.showMultiSelect(true);
            btnSelect.setVisibility(View.GONE);
            llTransmitAction.setVisibility(View.GONE);
        } else if (getActivity() instanceof TasksActivity) {
            llTotalDocs.setVisibility(View.GONE);
            llSuperSearch.setVisibility(View.GONE);
        }


        // Online, the load starts at page "" with the web source. Offline, the adapter is dropped
        // and the user is asked whether to search cached documents, and docsFrom switches to the
        // cache before the user answers.
        if (WebService.isNetworkAvailable(getActivity())) {
            // A pending task is reused. A running task is left alone and no new one starts, so a
            // search made during a load does not run.
            if (asyncDocList != null && asyncDocList.getStatus() == AsyncTask.Status.PENDING) {
                asyncDocList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", strQuery, DOC_FROM_WS);
            } else if (asyncDocList == null || asyncDocList.getStatus() == AsyncTask.Status.FINISHED) {
                asyncDocList = new AsyncDocList();
                asyncDocList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", strQuery, DOC_FROM_WS);
            }
            docsFrom = DOC_FROM_WS;
        } else {

            wsDocList = null;
            docsListAdapter = null;
            lvDocList.setAdapter(null);
            showDialogForSearchDocCache();
            docsFrom = DOC_FROM_CACHE;
        }

    }


    /**
     * Handles results from the search options, the gallery screens and the MMF screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any successful result refreshes favoriteDocsCount from the database before the request
        // code is checked.
        if (resultCode == Activity.RESULT_OK) {
            setFavoriteDocumentCount(null);
            if (data != null) {
                // Request code 501 comes from DocsOptionDialogFragment, which onClick sets up with
                // this fragment as its target. The returned model replaces the current one, and
                // the search runs again.
                if (requestCode == 501) {
                    docSearchModel = (DocSearchModel) data.getSerializableExtra(getString(R.string.intent_doc_search_model));
                    prepareSearchQuery();
                    hideDocsDetailData();
                } else if (requestCode == 507) {
                    String selectedImagePath = data.getStringExtra(getString(R.string.intent_edit_image_path));
                    File file = new File(selectedImagePath);
                    String[] strData = {file.getPath(), file.getName(), Utils.getFileSize("" + file.length())};
                } else if (requestCode == 504) {
                    // Request codes 504, 505 and 506 belong to the picture, audio and video
                    // pickers started by the access methods. Their chosen media go to the upload
                    // screen.
                    ArrayList<MediaCaptureModel> mediaCaptureModels = (ArrayList<MediaCaptureModel>) data.getSerializableExtra(getString(R.string.intent_new_mail_attachment));
                    openDocumentUploadScreen(mediaCaptureModels);
                } else if (requestCode == 506) {
                    ArrayList<MediaCaptureModel> mediaCaptureModels = (ArrayList<MediaCaptureModel>) data.getSerializableExtra(getString(R.string.intent_new_mail_attachment));
                    openDocumentUploadScreen(mediaCaptureModels);

                } else if (requestCode == 505) {
                    ArrayList<MediaCaptureModel> mediaCaptureModels = (ArrayList<MediaCaptureModel>) data.getSerializableExtra(getString(R.string.intent_new_mail_attachment));
                    openDocumentUploadScreen(mediaCaptureModels);
                } else if (requestCode == 503) {
                    if (data != null) {
                        if (data.getExtras().containsKey(getString(R.string.intent_mmf_file_model_list))) {
                            ArrayList<FileModel> fileModels = data.getParcelableArrayListExtra(getString(R.string.intent_mmf_file_model_list));
                            if (fileModels != null && fileModels.size() > 0) {
                                ArrayList<MediaCaptureModel> mediaCaptureModels = new ArrayList<>();
                                MediaCaptureModel mediaCaptureModel = new MediaCaptureModel();
                                mediaCaptureModel.setFileName(fileModels.get(0).getFileName());
                                mediaCaptureModel.setFilePath(fileModels.get(0).getFilePath());
                                mediaCaptureModel.setFileSize(fileModels.get(0).getFileSize());
                                mediaCaptureModels.add(mediaCaptureModel);
                                openDocumentUploadScreen(mediaCaptureModels);
                            }
                        }
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts DocsSupersedeActivity with the media list and a slide animation, without waiting for
     * a result.
     */
    private void openDocumentUploadScreen(ArrayList<MediaCaptureModel> mediaCaptureModels) {
        Intent intent = new Intent(getActivity(), DocsSupersedeActivity.class);
        intent.putExtra(getString(R.string.intent_media_path_list), mediaCaptureModels);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Prepare query for searching document.
     */
    private void prepareSearchQuery() {
        // Chips are rebuilt first, then each filled criterion adds one term. Free text goes in
        // without a field name; fields go in as "+field:value". Most values are escaped by
        // getStringWithEscapeChar and then URL-encoded in UTF-8. Example: box text "pump" and
        // title "Valve A" give "pump+title:Valve+A*", because URLEncoder turns the space into "+".
        if (docSearchModel != null) {
            prepareRefineDataChips();
            StringBuilder strQuery = new StringBuilder();
            try {

                if (!TextUtils.isEmpty(etSuperSearch.getText().toString().trim())) {
                    strQuery.append(URLEncoder.encode(getStringWithEscapeChar(etSuperSearch.getText().toString().trim()), "UTF-8"));
                }

                if (!TextUtils.isEmpty(docSearchModel.getFileName())) {
                    strQuery.append("+content:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getFileName()), "UTF-8"));
                }
                if (!TextUtils.isEmpty(docSearchModel.getDocNo())) {
                    // Number, revision, title, author, vendor and contractor fields get a trailing
                    // "*" outside the encoded part, so they match by prefix.
                    strQuery.append("+docno:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getDocNo()), "UTF-8") + "*");
                }
                if (!TextUtils.isEmpty(docSearchModel.getDocRevision())) {
                    strQuery.append("+revision:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getDocRevision()), "UTF-8") + "*");
                }
                if (!TextUtils.isEmpty(docSearchModel.getDocTitle())) {
                    strQuery.append("+title:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getDocTitle()), "UTF-8") + "*");
                }
                if (!TextUtils.isEmpty(docSearchModel.getDocCreatedBy())) {
                    strQuery.append("+author:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getDocCreatedBy()), "UTF-8") + "*");
                }
                if (!TextUtils.isEmpty(docSearchModel.getVendorDocNo())) {
                    strQuery.append("+vendordocumentnumber:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getVendorDocNo()), "UTF-8") + "*");
                }
                if (!TextUtils.isEmpty(docSearchModel.getContractorDocNo())) {
                    strQuery.append("+contractordocumentnumber:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getContractorDocNo()), "UTF-8") + "*");
                }
                if (!TextUtils.isEmpty(docSearchModel.getContractorRevision())) {
                    strQuery.append("+contractorrev:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getContractorRevision()), "UTF-8") + "*");
                }
                if (!TextUtils.isEmpty(docSearchModel.getDocTypeID())) {
                    strQuery.append("+typeid:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getDocTypeID()), "UTF-8"));
                }
                if (!TextUtils.isEmpty(docSearchModel.getDocDiscipline())) {
                    // Spaces in the discipline become "+" before escaping, so each one ends up
                    // escaped and encoded as "%5C%2B": "Civil Works" becomes "Civil%5C%2BWorks".
                    strQuery.append("+sortdiscipline:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getDocDiscipline().replace(" ", "+")), "UTF-8"));
                }
                // Status and review status ids are appended as they are, without escaping or
                // encoding.
                if (!TextUtils.isEmpty(docSearchModel.getDocStatusID())) {
                    strQuery.append("+statusid:" + docSearchModel.getDocStatusID());
                }
                if (!TextUtils.isEmpty(docSearchModel.getReviewStatusID())) {
                    strQuery.append("+reviewstatus:" + docSearchModel.getReviewStatusID());
                }
                if (!TextUtils.isEmpty(docSearchModel.getVdrCode())) {
                    // For the VDR code and the category, spaces become "?" before escaping, so the
                    // inserted "?" is escaped as well: "A B" ends up as "A%5C%3FB".
                    strQuery.append("+vdrcode:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getVdrCode().replace(" ", "?")), "UTF-8"));
                }
                if (!TextUtils.isEmpty(docSearchModel.getDocCategory())) {
                    strQuery.append("+category:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getDocCategory().replace(" ", "?")), "UTF-8"));
                }
                // Date ranges are stored as two dates joined by a comma. Both are formatted by
                // Utils.getSearchFormatedDate and joined by " TO ", which encodes to "+TO+",
                // giving "+revisiondate:[start+TO+end]".
                if (!TextUtils.isEmpty(docSearchModel.getRevisionDate())) {
                    String[] strDate = docSearchModel.getRevisionDate().split(",");

                    strQuery.append("+revisiondate:[" + Utils.getSearchFormatedDate(strDate[0], true) + URLEncoder.encode(getStringWithEscapeChar(" TO "), "UTF-8") + Utils.getSearchFormatedDate(strDate[1], true) + "]");
                }
                if (!TextUtils.isEmpty(docSearchModel.getDateModified())) {
                    String[] strDate = docSearchModel.getDateModified().split(",");
                    strQuery.append("+registered:[" + Utils.getSearchFormatedDate(strDate[0], true) + URLEncoder.encode(getStringWithEscapeChar(" TO "), "UTF-8") + Utils.getSearchFormatedDate(strDate[1], true) + "]");
                }
                if (!TextUtils.isEmpty(docSearchModel.getDateUploaded())) {
                    String[] strDate = docSearchModel.getDateUploaded().split(",");
                    strQuery.append("+uploaddate:[" + Utils.getSearchFormatedDate(strDate[0], true) + URLEncoder.encode(getStringWithEscapeChar(" TO "), "UTF-8") + Utils.getSearchFormatedDate(strDate[1], true) + "]");
                }

                // A multi-value list forms one OR group with no leading "+". For values a and b,
                // the first pass writes "(sortattribute:a+OR+" and the last writes
                // "sortattribute:b)", giving "(sortattribute:a+OR+sortattribute:b)". A single
                // value gives "sortattribute:a" without brackets. Spaces become "?" after escaping
                // here, so that "?" stays unescaped and encodes to "%3F".
                if (docSearchModel.getAttribute1() != null && docSearchModel.getAttribute1().size() > 0) {
                    for (int index = 0, count = docSearchModel.getAttribute1().size(); index < count; index++) {
                        if (index == 0 && count == 1) {
                            strQuery.append("sortattribute:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getAttribute1().get(index)).replace(" ", "?").trim(), "UTF-8"));
                        } else if (index == 0) {
                            strQuery.append("(sortattribute:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getAttribute1().get(index)).replace(" ", "?").trim() + " OR ", "UTF-8"));
                        } else if (index == count - 1) {
                            strQuery.append("sortattribute:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getAttribute1().get(index)).replace(" ", "?").trim(), "UTF-8") + ")");
                        } else {
                            strQuery.append("sortattribute:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getAttribute1().get(index)).replace(" ", "?").trim() + " OR ", "UTF-8"));
                        }
                    }
                }
                // The secondary attributes, attributes 3 and 4, contract numbers and package
                // numbers all follow the same OR-group pattern, each under its own field name.
                if (docSearchModel.getAttribute2() != null && docSearchModel.getAttribute2().size() > 0) {
                    for (int index = 0, count = docSearchModel.getAttribute2().size(); index < count; index++) {
                        if (index == 0 && count == 1) {
                            strQuery.append("sortsecondaryattribute:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getAttribute2().get(index)).replace(" ", "?").trim(), "UTF-8"));
                        } else if (index == 0) {
                            strQuery.append("(sortsecondaryattribute:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getAttribute2().get(index)).replace(" ", "?").trim() + " OR ", "UTF-8"));
                        } else if (index == count - 1) {
                            strQuery.append("sortsecondaryattribute:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getAttribute2().get(index)).replace(" ", "?").trim(), "UTF-8") + ")");
                        } else {
                            strQuery.append("sortsecondaryattribute:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getAttribute2().get(index)).replace(" ", "?").trim() + " OR ", "UTF-8"));
                        }
                    }
                }
                if (docSearchModel.getAttribute3() != null && docSearchModel.getAttribute3().size() > 0) {
                    for (int index = 0, count = docSearchModel.getAttribute3().size(); index < count; index++) {
                        if (index == 0 && count == 1) {
                            strQuery.append("attribute3:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getAttribute3().get(index)).replace(" ", "?").trim(), "UTF-8"));
                        } else if (index == 0) {
                            strQuery.append("(attribute3:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getAttribute3().get(index)).replace(" ", "?").trim() + " OR ", "UTF-8"));
                        } else if (index == count - 1) {
                            strQuery.append("attribute3:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getAttribute3().get(index)).replace(" ", "?").trim(), "UTF-8") + ")");
                        } else {
                            strQuery.append("attribute3:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getAttribute3().get(index)).replace(" ", "?").trim() + " OR ", "UTF-8"));
                        }
                    }
                }
                if (docSearchModel.getAttribute4() != null && docSearchModel.getAttribute4().size() > 0) {
                    for (int index = 0, count = docSearchModel.getAttribute4().size(); index < count; index++) {
                        if (index == 0 && count == 1) {
                            strQuery.append("attribute4:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getAttribute4().get(index)).replace(" ", "?").trim(), "UTF-8"));
                        } else if (index == 0) {
                            strQuery.append("(attribute4:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getAttribute4().get(index)).replace(" ", "?").trim() + " OR ", "UTF-8"));
                        } else if (index == count - 1) {
                            strQuery.append("attribute4:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getAttribute4().get(index)).replace(" ", "?").trim(), "UTF-8") + ")");
                        } else {
                            strQuery.append("attribute4:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getAttribute4().get(index)).replace(" ", "?").trim() + " OR ", "UTF-8"));
                        }
                    }
                }

                if (docSearchModel.getContractNo() != null && docSearchModel.getContractNo().size() > 0) {
                    for (int index = 0, count = docSearchModel.getContractNo().size(); index < count; index++) {
                        if (index == 0 && count == 1) {
                            strQuery.append("sortcontractnumber:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getContractNo().get(index)).replace(" ", "?").trim(), "UTF-8"));
                        } else if (index == 0) {
                            strQuery.append("(sortcontractnumber:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getContractNo().get(index)).replace(" ", "?").trim() + " OR ", "UTF-8"));
                        } else if (index == count - 1) {
                            strQuery.append("sortcontractnumber:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getContractNo().get(index)).replace(" ", "?").trim(), "UTF-8") + ")");
                        } else {
                            strQuery.append("sortcontractnumber:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getContractNo().get(index)).replace(" ", "?").trim() + " OR ", "UTF-8"));
                        }
                    }
                }
                if (docSearchModel.getWorkPackageNo() != null && docSearchModel.getWorkPackageNo().size() > 0) {
                    for (int index = 0, count = docSearchModel.getWorkPackageNo().size(); index < count; index++) {
                        if (index == 0 && count == 1) {
                            strQuery.append("sortpackagenumber:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getWorkPackageNo().get(index)).replace(" ", "?").trim(), "UTF-8"));
                        } else if (index == 0) {
                            strQuery.append("(sortpackagenumber:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getWorkPackageNo().get(index)).replace(" ", "?").trim() + " OR ", "UTF-8"));
                        } else if (index == count - 1) {
                            strQuery.append("sortpackagenumber:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getWorkPackageNo().get(index)).replace(" ", "?").trim(), "UTF-8") + ")");
                        } else {
                            strQuery.append("sortpackagenumber:" + URLEncoder.encode(getStringWithEscapeChar(docSearchModel.getWorkPackageNo().get(index)).replace(" ", "?").trim() + " OR ", "UTF-8"));
                        }
                    }
                }

                // Each map is read through the keys Identifier, Value, DataType, SchemaField and
                // fieldId. A field whose value is empty adds nothing.
                if (docSearchModel.getCustomFields() != null && docSearchModel.getCustomFields().size() > 0) {
                    for (int index = 0, size = docSearchModel.getCustomFields().size(); index < size; index++) {
                        HashMap<String, String> customHashmap = docSearchModel.getCustomFields().get(index);

                        String strIdentifier = customHashmap.get("Identifier");


                        if ("attribute1".equals(strIdentifier)
                                || "attribute2".equals(strIdentifier)
                                || "attribute3".equals(strIdentifier)
                                || "attribute4".equals(strIdentifier)
                                || "contractnumber".equals(strIdentifier)
                                || "packagenumber".equals(strIdentifier)) {
                            // Already added from the dedicated lists above
                            continue;
                        }

                        if (TextUtils.isEmpty(customHashmap.get("Value")))
                            continue;

                        // For BOOLEAN fields, "yes" in any letter case maps to 1 and anything else
                        // maps to 0, and the term is wrapped in brackets, for example
                        // "(+field:1)".
                        if (customHashmap.get("DataType").equalsIgnoreCase("BOOLEAN")) {
                            strQuery.append("(+" + customHashmap.get("Identifier") + ":" + (customHashmap.get("Value").equalsIgnoreCase("yes") ? "1" : "0") + ")");
                        } else if (customHashmap.get("DataType").equalsIgnoreCase("DATE")) {
                            // DATE values use the same comma-separated range format as the fixed
                            // date fields.
                            String[] strDate = customHashmap.get("Value").split(",");
                            strQuery.append("+" + customHashmap.get("Identifier") + ":[" + Utils.getSearchFormatedDate(strDate[0], true) + URLEncoder.encode(getStringWithEscapeChar(" TO "), "UTF-8") + Utils.getSearchFormatedDate(strDate[1], true) + "]");
                        } else if (customHashmap.get("DataType").equalsIgnoreCase("RATIO")) {
                            // RATIO values get a trailing "*" before they are escaped and encoded.
                            strQuery.append("+" + customHashmap.get("Identifier") + ":" + URLEncoder.encode(getStringWithEscapeChar(customHashmap.get("Value") + "*"), "UTF-8"));
                        } else {
                            String strValue;

                            // Multi-value fields search by their fieldId when one is present;
                            // otherwise they search by the shown value.
                            if (customHashmap.get("SchemaField").equals("MultiValueSchemaField") && customHashmap.get("fieldId") != null) {
                                strValue = customHashmap.get("fieldId");
                            } else {
                                strValue = customHashmap.get("Value");
                            }

                            String query;
                            if (customHashmap.get("Identifier").equalsIgnoreCase("attribute2")) {
                                query = "sortsecondaryattribute";
                            } else if (customHashmap.get("Identifier").equalsIgnoreCase("attribute1")) {
                                query = "sortattribute";
                            } else {
                                query = customHashmap.get("Identifier");
                            }

                            // Id searches apply to multi-value fields other than doctype, which
                            // shouldUseId excludes. A value that already contains "+OR+" is
                            // appended raw, without escaping or encoding. Any other value gets its
                            // spaces replaced by replaceSpace, then is escaped and encoded.
                            if (customHashmap.get("SchemaField").equalsIgnoreCase("MultiValueSchemaField") && shouldUseId(customHashmap)) {

                                if (strValue.contains("+OR+")) {
                                    strQuery.append("+" + query + ":" + strValue);
                                } else {
                                    strQuery.append("+" + query + ":" + URLEncoder.encode(replaceSpace(customHashmap, getStringWithEscapeChar(strValue)), "UTF-8"));
                                }

                            } else if (query.equals("docno")
                                    || query.equals("revision")
                                    || query.equals("title")
                                    || query.equals("author")
                                    || query.equals("vendordocumentnumber")
                                    || query.equals("contractorrev")) {
                                // Identifiers that match the prefix fields used above also get a
                                // trailing "*", but here it is inside the encoded text. All other
                                // fields match without a wildcard.
                                strQuery.append("+" + query + ":" + URLEncoder.encode(getStringWithEscapeChar(replaceSpace(customHashmap, customHashmap.get("Value"))) + "*", "UTF-8"));
                            } else {
                                strQuery.append("+" + query + ":" + URLEncoder.encode(getStringWithEscapeChar(replaceSpace(customHashmap, customHashmap.get("Value"))), "UTF-8"));
                            }
                        }
                    }
                }

                // The finished query restarts the list through loadData. UTF-8 is a charset every
                // Java platform supports, so the catch is not expected to run; if it did, nothing
                // would load.
                loadData(strQuery.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the selected search options as chips to refine the search.
     */
    private void prepareRefineDataChips() {
        // Old chips are removed so each call shows only the current model.
        if (llRefineData.getChildCount() > 0) {
            llRefineData.removeAllViews();
        }
        // Each filled criterion adds one chip of the form "label:value". Type, status and review
        // status show their names on the chip, while the query uses their ids.
        if (docSearchModel != null) {
            // Content search
            if (docSearchModel.isContentSearch())
                addRefineItem(getString(R.string.docs_option_content_search));

            if (!TextUtils.isEmpty(docSearchModel.getFileName()))
                addRefineItem(docSearchModel.getLblFileName() + ":" + docSearchModel.getFileName());

            // Document No
            if (!TextUtils.isEmpty(docSearchModel.getDocNo()))
                addRefineItem(docSearchModel.getLbldocNo() + ":" + docSearchModel.getDocNo());

            // Document Revision
            if (!TextUtils.isEmpty(docSearchModel.getDocRevision()))
                addRefineItem(docSearchModel.getLblDocRevision() + ":" + docSearchModel.getDocRevision());

            // Document Title
            if (!TextUtils.isEmpty(docSearchModel.getDocTitle()))
                addRefineItem(docSearchModel.getLblDocTitle() + ":" + docSearchModel.getDocTitle());

            // Document Created By
            if (!TextUtils.isEmpty(docSearchModel.getDocCreatedBy()))
                addRefineItem(docSearchModel.getLblDocCreatedBy() + ":" + docSearchModel.getDocCreatedBy());

            // Vendor Doc No
            if (!TextUtils.isEmpty(docSearchModel.getVendorDocNo()))
                addRefineItem(docSearchModel.getLblVendorDocNo() + ":" + docSearchModel.getVendorDocNo());

            // Contractor Doc No
            if (!TextUtils.isEmpty(docSearchModel.getContractorDocNo()))
                addRefineItem(docSearchModel.getLblContractorDocNo() + ":" + docSearchModel.getContractorDocNo());

            // Contractor Revision
            if (!TextUtils.isEmpty(docSearchModel.getContractorRevision()))
                addRefineItem(docSearchModel.getLblContractorRevision() + ":" + docSearchModel.getContractorRevision());

            // Document Type
            if (!TextUtils.isEmpty(docSearchModel.getDocTypeID()))
                addRefineItem(docSearchModel.getLblDocTypeID() + ":" + docSearchModel.getDocType());

            // Discipline
            if (!TextUtils.isEmpty(docSearchModel.getDocDiscipline()))
                addRefineItem(docSearchModel.getLblDocDiscipline() + ":" + docSearchModel.getDocDiscipline());

            // Document Status
            if (!TextUtils.isEmpty(docSearchModel.getDocStatusID()))
                addRefineItem(docSearchModel.getLblDocStatusID() + ":" + docSearchModel.getDocStatus());

            // Review Status
            if (!TextUtils.isEmpty(docSearchModel.getReviewStatusID()))
                addRefineItem(docSearchModel.getLblReviewStatusID() + ":" + docSearchModel.getReviewStatus());

            // VDR Code
            if (!TextUtils.isEmpty(docSearchModel.getVdrCode()))
                addRefineItem(docSearchModel.getLblVdrCode() + ":" + docSearchModel.getVdrCode());

            // Doc Category
            if (!TextUtils.isEmpty(docSearchModel.getDocCategory()))
                addRefineItem(docSearchModel.getLblDocCategory() + ":" + docSearchModel.getDocCategory());

            // Revision Date
            if (!TextUtils.isEmpty(docSearchModel.getRevisionDate()))
                addRefineItem(docSearchModel.getLblRevisionDate() + ":" + docSearchModel.getRevisionDate());

            // Date Modified
            if (!TextUtils.isEmpty(docSearchModel.getDateModified()))
                addRefineItem(docSearchModel.getLblDateModified() + ":" + docSearchModel.getDateModified());

            // Date uploaded
            if (!TextUtils.isEmpty(docSearchModel.getDateUploaded()))
                addRefineItem(docSearchModel.getLblDateUploaded() + ":" + docSearchModel.getDateUploaded());

            // Attribute1
            if ((docSearchModel.getAttribute1() != null && docSearchModel.getAttribute1().size() > 0)) {

                // A list chip shows its first value plus a count of the rest: three values a, b
                // and c give "a +2 other".
                String attr1 = "";
                if (docSearchModel.getAttribute1().size() == 1)
                    attr1 = docSearchModel.getAttribute1().get(0);
                else
                    attr1 = docSearchModel.getAttribute1().get(0) + " +" + (docSearchModel.getAttribute1().size() - 1) + " other";

                addRefineItem(docSearchModel.getLblAttribute1() + ":" + attr1);
            }

            // Attribute 2
            if ((docSearchModel.getAttribute2() != null && docSearchModel.getAttribute2().size() > 0)) {

                String attr2 = "";
                if (docSearchModel.getAttribute2().size() == 1)
                    attr2 = docSearchModel.getAttribute2().get(0);
                else
                    attr2 = docSearchModel.getAttribute2().get(0) + " +" + (docSearchModel.getAttribute2().size() - 1) + " other";

                addRefineItem(docSearchModel.getLblAttribute2() + ":" + attr2);
            }


            // Attribute 3
            if ((docSearchModel.getAttribute3() != null && docSearchModel.getAttribute3().size() > 0)) {

                String attr3 = "";
                if (docSearchModel.getAttribute3().size() == 1)
                    attr3 = docSearchModel.getAttribute3().get(0);
                else
                    attr3 = docSearchModel.getAttribute3().get(0) + " +" + (docSearchModel.getAttribute3().size() - 1) + " other";

                addRefineItem(docSearchModel.getLblAttribute3() + ":" + attr3);
            }


            // Attribute 4
            if ((docSearchModel.getAttribute4() != null && docSearchModel.getAttribute4().size() > 0)) {

                String attr4 = "";
                if (docSearchModel.getAttribute4().size() == 1)
                    attr4 = docSearchModel.getAttribute4().get(0);
                else
                    attr4 = docSearchModel.getAttribute4().get(0) + " +" + (docSearchModel.getAttribute4().size() - 1) + " other";

                addRefineItem(docSearchModel.getLblAttribute4() + ":" + attr4);
            }

            // Contract Number
            if ((docSearchModel.getContractNo() != null && docSearchModel.getContractNo().size() > 0)) {

                String contractNo = "";
                if (docSearchModel.getContractNo().size() == 1)
                    contractNo = docSearchModel.getContractNo().get(0);
                else
                    contractNo = docSearchModel.getContractNo().get(0) + " +" + (docSearchModel.getContractNo().size() - 1) + " other";

                addRefineItem(docSearchModel.getLblContractNo() + ":" + contractNo);
            }

            // Work Package Number
            if ((docSearchModel.getWorkPackageNo() != null && docSearchModel.getWorkPackageNo().size() > 0)) {

                String workPackageNo = "";
                if (docSearchModel.getWorkPackageNo().size() == 1)
                    workPackageNo = docSearchModel.getWorkPackageNo().get(0);
                else
                    workPackageNo = docSearchModel.getWorkPackageNo().get(0) + " +" + (docSearchModel.getWorkPackageNo().size() - 1) + " other";

                addRefineItem(docSearchModel.getLblWorkPackageNo() + ":" + workPackageNo);
            }


            // Custom attributes
            if (docSearchModel.getCustomFields() != null && docSearchModel.getCustomFields().size() > 0) {
                // Custom field chips take their text from the Label key. The identifiers skipped
                // when building the query are skipped here too, as are empty values.
                for (int index = 0, size = docSearchModel.getCustomFields().size(); index < size; index++) {
                    HashMap<String, String> customHashmap = docSearchModel.getCustomFields().get(index);

                    String strIdentifier = customHashmap.get("Identifier");
                    if ("attribute1".equals(strIdentifier)
                            || "attribute2".equals(strIdentifier)
                            || "attribute3".equals(strIdentifier)
                            || "attribute4".equals(strIdentifier)
                            || "contractnumber".equals(strIdentifier)
                            || "packagenumber".equals(strIdentifier)) {
                        // Already shown from the dedicated lists above
                        continue;
                    }
                    String strValue = customHashmap.get("Value");
                    if (TextUtils.isEmpty(customHashmap.get("Value")))
                        continue;

                    addRefineItem(customHashmap.get("Label") + ":" + strValue);
                }
            }
        }
    }

    /**
     * @param strData String - Refine chip data.
     */
    private void addRefineItem(String strData) {
        // Each chip is inflated into llRefineData. Tapping a chip clicks the refine link, which
        // reopens the search options prefilled with the current model.
        View llRefineRow = LayoutInflater.from(getActivity()).inflate(R.layout.row_refine_search_item, null);
        TextView tvRefineData = (TextView) llRefineRow.findViewById(R.id.row_refine_search_item_tv_name);
        tvRefineData.setText(strData);
        tvRefineData.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                tvRefineSearch.performClick();
            }
        });
        llRefineData.addView(llRefineRow);
    }

    /**
     * Add adapter to listview to load data
     */
    private void setAdapterToListView() {
        // A new WSDocList and an adapter over a new, empty shownDocs are created together, so rows
        // from an earlier search or source never mix with the next result.
        wsDocList = new WSDocList(getActivity());
        docsListAdapter = new DocsListAdapter(getActivity(), shownDocs = new ArrayList<>(), this);
        lvDocList.setAdapter(docsListAdapter);
    }

    /**
     * Switches between all documents and favorite documents.
     */
    @Override
    public void onCheckedChanged(RadioGroup arg0, int selectedId) {
        // Clearing resets paging, the search box and the detail pane before either tab loads.
        clearView();
        Utils.hideSoftKeyBoard(getActivity(), etSuperSearch);
        // The all tab drops every search criterion and chip. It then reloads all documents online,
        // or offers the cache offline, the same way loadData does.
        if (selectedId == R.id.docs_list_fragment_rb_all) {
            btnEdit.setVisibility(View.GONE);
            btnRemove.setVisibility(View.GONE);
            btnCancelEdit.setVisibility(View.GONE);
            btnUpload.setVisibility(View.VISIBLE);
            btnSelect.setVisibility(View.VISIBLE);
            llTotalDocs.setVisibility(View.VISIBLE);
            setFavoriteDocumentCount(null);
            strQuery = "";
            docSearchModel = null;
            if (llRefineData.getChildCount() > 0) {
                llRefineData.removeAllViews();
            }
            if (WebService.isNetworkAvailable(getActivity())) {
                setAdapterToListView();
                if (asyncDocList != null && asyncDocList.getStatus() == AsyncTask.Status.PENDING) {
                    asyncDocList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", strQuery, DOC_FROM_WS);
                } else if (asyncDocList == null || asyncDocList.getStatus() == AsyncTask.Status.FINISHED) {
                    asyncDocList = new AsyncDocList();
                    asyncDocList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", strQuery, DOC_FROM_WS);
                }
                docsFrom = DOC_FROM_WS;
            } else {
                wsDocList = null;
                docsListAdapter = null;
                lvDocList.setAdapter(null);
                showDialogForSearchDocCache();
                docsFrom = DOC_FROM_CACHE;
            }
        } else {
            // The favorites tab hides the upload, select and transmit controls and reads the page
            // in currentPage, which clearView has just reset to 0.
            btnUpload.setVisibility(View.GONE);
            btnSelect.setVisibility(View.GONE);
            llTotalDocs.setVisibility(View.GONE);
            llTransmitAction.setVisibility(View.GONE);
            btnSelect.setSelected(false);
            docsFrom = DOC_FROM_FAVORITE;
            loadFavoriteDocuments(null);
        }
    }

    /**
     * Reads one page of favorites, page currentPage, filtered by the search text (null for none),
     * into a new docsModelList bound to a new adapter. The footer shows while fewer rows are
     * loaded than favoriteDocsCount; with 25 favorites and 10 rows loaded it shows. With no rows,
     * the count is zeroed and the empty text appears. The cursor is closed on both paths.
     */
    private void loadFavoriteDocuments(String strQuery) {
        setFavoriteDocumentCount(strQuery);
        btnRemove.setVisibility(View.GONE);
        btnCancelEdit.setVisibility(View.GONE);
        setFavoriteDocumentCount(strQuery);
        Cursor cursor = soldenorApp.getDatabase().getDocumentDetailByPagination(soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), ""), 1, currentPage, strQuery);
        if (cursor != null && cursor.getCount() > 0) {
            btnEdit.setVisibility(View.VISIBLE);
            docsModelList = new ArrayList<>();
            tvNoDoc.setVisibility(View.GONE);
            lvDocList.setVisibility(View.VISIBLE);
            addDocumentDetailsToListFromCursor(cursor);
            docsListAdapter = new DocsListAdapter(getActivity(), docsModelList, this);
            lvDocList.setAdapter(docsListAdapter);
            if (docsModelList.size() < favoriteDocsCount) {
                footerView.setVisibility(View.VISIBLE);
            } else {
                footerView.setVisibility(View.GONE);
            }
        } else {
            favoriteDocsCount = 0;
            tvTotalDoc.setText("");
            lvDocList.setVisibility(View.GONE);
            tvNoDoc.setVisibility(View.VISIBLE);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Appends one model per remaining cursor row to docsModelList, which must already exist. It
     * never clears the list, which is how footer paging adds the next page. The confidential flag
     * is true only when the stored integer is 1.
     */
    private void addDocumentDetailsToListFromCursor(Cursor cursor) {
        DatabaseField databaseField = new DatabaseField();
        while (cursor.moveToNext()) {
            DocsListModel docsListModel = new DocsListModel();
            docsListModel.setDocumentId(cursor.getString(cursor.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_ID)));
            docsListModel.setDocumentNo(cursor.getString(cursor.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_NO)));
            docsListModel.setTitle(cursor.getString(cursor.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_TITLE)));
            docsListModel.setDocumentStatus(cursor.getString(cursor.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_STATUS)));
            docsListModel.setDiscipline(cursor.getString(cursor.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_DISCIPLINE)));
            docsListModel.setAuthor(cursor.getString(cursor.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_AUTHOR)));
            docsListModel.setFileName(cursor.getString(cursor.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_FILE)));
            docsListModel.setRevision(cursor.getString(cursor.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_REVISION)));
            docsListModel.setRevisionDate(cursor.getString(cursor.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_DATE)));
            docsListModel.setConfidential((cursor.getInt(cursor.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_IS_CONFIDENTIAL)) == 1));
            docsModelList.add(docsListModel);
        }
    }

    @Override
    public void onAddToFavorite(int position) {
        // The row's model is marked as a favorite and the adapter refreshed. The count goes up by
        // one, but the label changes only while the favorites tab is checked.
        DocsListModel docsListModel = (DocsListModel) docsListAdapter.getItem(position);
        docsListModel.setFavorite(true);
        docsListAdapter.notifyDataSetChanged();
        favoriteDocsCount++;
        if (rgDocuments.getCheckedRadioButtonId() == R.id.docs_list_fragment_rb_favorites)
            tvTotalDoc.setText("(" + favoriteDocsCount + ")");
    }

    @Override
    public void onRemoveFromFavorite(int position) {
        // Acts only in favorites mode, where position indexes docsModelList, the list the adapter
        // holds. When the last favorite is removed, the switch is hidden and the all tab is
        // checked, which reloads all documents through onCheckedChanged.
        if (docsFrom.equals(DOC_FROM_FAVORITE)) {
            hideDocsDetailData();
            docsModelList.remove(position);
            docsListAdapter.notifyDataSetChanged();
            favoriteDocsCount--;
            if (favoriteDocsCount > 0) {
                tvTotalDoc.setText("(" + favoriteDocsCount + ")");
            } else {
                tvTotalDoc.setText("");
                rgDocuments.setVisibility(View.GONE);
                btnEdit.setVisibility(View.GONE);
                btnRemove.setVisibility(View.GONE);
                btnCancel.setVisibility(View.GONE);
                rbAll.setChecked(true);
            }
        }
    }

    /**
     * Show dialog to search result from local cache documents.
     */
    private void showDialogForSearchDocCache() {
        // On OK, starts or reuses the load task with the cache source and the last query. Cancel
        // only closes the dialog and leaves the list empty.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.alert_title_you_are_offline);
        alert.setMessage(R.string.alert_search_local_documents);
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (asyncDocList != null && asyncDocList.getStatus() == AsyncTask.Status.PENDING) {
                    asyncDocList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", strQuery, DOC_FROM_CACHE);
                } else if (asyncDocList == null || asyncDocList.getStatus() == AsyncTask.Status.FINISHED) {
                    asyncDocList = new AsyncDocList();
                    asyncDocList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", strQuery, DOC_FROM_CACHE);
                }
            }
        });
        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * On its first call with a non-empty list, deletes the project's cached documents. After that,
     * each call with rows starts AsyncDocDetailForCache for them, as long as a nonzero cache limit
     * is set and the database reports the cache is not yet complete. A null or empty list does
     * nothing.
     */
    private void insertMailIntoCache(ArrayList<DocsListModel> docsListModels) {
        if (docsListModels != null && docsListModels.size() > 0) {
            if (!isDocCacheStored) {
                soldenorApp.getDatabase().deleteCacheDocumentFromDocumentDetail(soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), null));
                isDocCacheStored = true;
            }
            boolean isDocCacheCompleted = soldenorApp.getDatabase().checkDocumentCacheStored(
                    soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), null), soldenorApp.sharedPreferences.getInt(getString(R.string.pref_max_doc_stored_in_cache), 0));
            Log.e("Is Doc cache done", "" + isDocCacheCompleted);
            if (soldenorApp.sharedPreferences.getInt(getString(R.string.pref_max_doc_stored_in_cache), 0) != 0 && !isDocCacheCompleted) {
                new AsyncDocDetailForCache(getActivity(), docsListModels).execute();
            }
        }
    }

    /**
     * Handles clicks on the refine search views, the select, transmit, cancel, clear search, upload,
     * edit, remove and cancel edit buttons and the list footer.
     */
    @Override
    public void onClick(View v) {
        // The keyboard is closed on every click, before the view is matched.
        Utils.hideSoftKeyBoard(getActivity(), v);
        // The refine views open DocsOptionDialogFragment with this fragment as its target and
        // request code 501, so its result comes back to onActivityResult. The current model, if
        // there is one, is passed in to prefill it.
        if (v == tvRefineSearch || v == llTotalDocs || v == llRefineData) {
            DocsOptionDialogFragment docsOptionDialogFragment = new DocsOptionDialogFragment();
            docsOptionDialogFragment.setTargetFragment(this, 501);
            if (docSearchModel != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(getString(R.string.intent_doc_search_model), docSearchModel);
                docsOptionDialogFragment.setArguments(bundle);
            }
            // Tablets show the options as a dialog. Phones slide them into the host's option
            // container and add them to the back stack, so Back closes them.
            if (Utils.isTablet(getActivity())) {
                docsOptionDialogFragment.show(getFragmentManager(), DocsOptionDialogFragment.class.getSimpleName());
            } else {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.right_in_fragment, R.animator.right_out_fragment, R.animator.right_in_fragment, R.animator.right_out_fragment);
                if (getActivity() instanceof DocsActivity) {
                    ((DocsActivity) getActivity()).setContainerVisibility(View.VISIBLE);
                    fragmentTransaction.add(R.id.doc_option_container, docsOptionDialogFragment, DocsOptionDialogFragment.class.getSimpleName());
                } else if (getActivity() instanceof AttachemntDocsActivity) {
                    ((AttachemntDocsActivity) getActivity()).setContainerVisibility(View.VISIBLE);
                    fragmentTransaction.add(R.id.attachment_doc_option_container, docsOptionDialogFragment, DocsOptionDialogFragment.class.getSimpleName());
                }
                fragmentTransaction.addToBackStack(DocsOptionDialogFragment.class.getSimpleName());
                fragmentTransaction.commit();
            }
        } else if (v == btnSelect) {
            // Select mode shows the check boxes and the transmit bar.
            docsListAdapter.showMultiSelect(true);
            btnSelect.setSelected(true);
            llTransmitAction.setVisibility(View.VISIBLE);
        } else if (v == btnTransmit) {
            Log.e("Selected positions", "size   " + docsListAdapter.getSelectedFileList().size());
            // Selected positions are stored as strings and index the source list: the web service
            // list online, or docsModelList for cache results. In favorites mode no list is chosen
            // and nothing is sent.
            ArrayList<DocsListModel> mainList = null;
            if (docsFrom.equalsIgnoreCase(DOC_FROM_WS)) {
                mainList = wsDocList.getListOfDocListModelData();
            } else if (docsFrom.equalsIgnoreCase(DOC_FROM_CACHE)) {
                mainList = docsModelList;
            }
            ArrayList<DocsListModel> docsListModels = new ArrayList<>();
            if (mainList != null) {
                if (docsListAdapter.getSelectedFileList().size() > 0) {
                    for (int index = 0, count = docsListAdapter.getSelectedFileList().size(); index < count; index++) {
                        Log.i("Selected positions", "" + docsListAdapter.getSelectedFileList().get(index));
                        docsListModels.add(mainList.get(Integer.valueOf(docsListAdapter.getSelectedFileList().get(index))));
                    }
                    // DocsActivity and TasksActivity open a new mail with the selected documents.
                    // The attachment host returns them as its result and finishes.
                    if (getActivity() instanceof DocsActivity) {
                        Intent newmailIntent = new Intent(getActivity(), NewMailActivity.class);
                        newmailIntent.putExtra(getString(R.string.intent_doc_list_transmittals), docsListModels);
                        startActivity(newmailIntent);
                        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } else if (getActivity() instanceof AttachemntDocsActivity) {
                        Intent intent = new Intent();
                        intent.putExtra(getString(R.string.intent_doc_list_transmittals), docsListModels);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else if (getActivity() instanceof TasksActivity) {
                        Intent newmailIntent = new Intent(getActivity(), NewMailActivity.class);
                        newmailIntent.putExtra(getString(R.string.intent_doc_list_transmittals), docsListModels);
                        startActivity(newmailIntent);
                        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                } else {
                    Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_select_document), getActivity());
                }
            }
        } else if (v == btnCancel) {
            docsListAdapter.showMultiSelect(false);
            btnSelect.setSelected(false);
            llTransmitAction.setVisibility(View.GONE);
        } else if (v == ibClearSearch) {
            // Clearing acts only on non-blank text. Favorites reload from page 0 without a filter;
            // other sources rebuild the query from the model alone.
            if (etSuperSearch.getText().toString().trim().length() > 0) {
                if (docsFrom.equalsIgnoreCase(DOC_FROM_FAVORITE)) {
                    currentPage = 0;
                    setFavoriteDocumentCount(null);
                    loadFavoriteDocuments(null);
                    etSuperSearch.setText("");
                } else {
                    hideDocsDetailData();
                    etSuperSearch.setText("");
                    prepareSearchQuery();
                }
            }
        } else if (v == btnUpload) {
            showUploadDocumentDialog();
        } else if (v == btnEdit) {
            // Edit mode swaps the edit button for remove and cancel and shows check boxes over the
            // favorites.
            btnEdit.setVisibility(View.GONE);
            btnRemove.setVisibility(View.VISIBLE);
            btnCancelEdit.setVisibility(View.VISIBLE);
            docsListAdapter.showMultiSelect(true);
        } else if (v == btnRemove) {
            // Each selected favorite is deleted from the database by its document id. The first
            // page is then reloaded with the current, untrimmed search text.
            if (docsListAdapter.getSelectedFileList().size() > 0) {
                for (int i = 0; i < docsListAdapter.getSelectedFileList().size(); i++) {
                    soldenorApp.getDatabase().deleteDocDetailFromDocumentDetail(docsModelList.get(Integer.valueOf(docsListAdapter.getSelectedFileList().get(i))).getDocumentId(), 1);
                }
                currentPage = 0;
                footerView.setVisibility(View.GONE);
                hideDocsDetailData();
                loadFavoriteDocuments(etSuperSearch.getText().toString());
            } else {
                Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_select_doc_to_remove), getActivity());
            }
        } else if (v == btnCancelEdit) {
            btnEdit.setVisibility(View.VISIBLE);
            btnRemove.setVisibility(View.GONE);
            btnCancelEdit.setVisibility(View.GONE);
            docsListAdapter.showMultiSelect(false);
        } else if (v == footerView) {
            // The footer asks for the next page. Online, the task runs with the saved query, and
            // onPostExecute then stores the page number the server reports. For favorites, the
            // next database page is appended. No other source is paged.
            currentPage++;
            if (docsFrom.equals(DOC_FROM_WS)) {
                if (asyncDocList != null && asyncDocList.getStatus() == AsyncTask.Status.PENDING) {
                    asyncDocList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(currentPage), strQuery, DOC_FROM_WS);
                } else if (asyncDocList == null || asyncDocList.getStatus() == AsyncTask.Status.FINISHED) {
                    asyncDocList = new AsyncDocList();
                    asyncDocList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(currentPage), strQuery, DOC_FROM_WS);
                }
            } else if (docsFrom.equals(DOC_FROM_FAVORITE)) {
                // The favorites page uses the trimmed search box text. The footer stays visible
                // while fewer rows are loaded than favoriteDocsCount.
                Cursor cursor = soldenorApp.getDatabase().getDocumentDetailByPagination(soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), ""), 1, currentPage, etSuperSearch.getText().toString().trim());
                if (cursor != null && cursor.getCount() > 0) {
                    addDocumentDetailsToListFromCursor(cursor);
                    docsListAdapter.notifyDataSetChanged();
                    if (docsModelList.size() < favoriteDocsCount) {
                        footerView.setVisibility(View.VISIBLE);
                    } else {
                        footerView.setVisibility(View.GONE);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Loads documents off the UI thread. Its parameters are page number, encoded query and source
     * tag, in that order, matching the index constants below. The web branch fills wsDocList and
     * the cache branch replaces docsModelList; doInBackground returns the tag, and onPostExecute
     * updates the views from whichever was filled.
     */
    private class AsyncDocList extends AsyncTask<String, Void, String> {
        final int DOCUMENT_PAGE_NO = 0;
        final int DOCUMENT_SEARCH_QUERY = 1;
        final int DOCUMENT_FROM = 2;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is created only while the host is not finishing, and it cannot
            // be dismissed by touch.
            if (!getActivity().isFinishing()) {
                mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setCancelable(false);
                if (WebService.isNetworkAvailable(getActivity())) {
                    mProgressDialog.setMessage(getString(R.string.progress_dialog_wait));
                } else {
                    mProgressDialog.setMessage(getString(R.string.progress_dialog_no_wifi_connection));
                }
                mProgressDialog.show();
                // Back cancels the load, leaves the host screen and closes the dialog. Every key
                // returns true, so other keys do nothing while loading.
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if ((keyCode == android.view.KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                            // Cancel loading and go back when the back-button is pressed.
                            if (asyncDocList != null) {
                                asyncDocList.cancel(true);
                                if (getActivity() instanceof DocsActivity) {
                                    getActivity().onBackPressed();
                                } else if (getActivity() instanceof AttachemntDocsActivity) {
                                    getActivity().onBackPressed();
                                } else if (getActivity() instanceof TasksActivity) {
                                    getActivity().onBackPressed();
                                }
                                mProgressDialog.dismiss();
                            }
                            return true;
                        }
                        // Otherwise, do nothing else
                        else
                            return true;
                    }
                });
            }
        }

        @Override
        protected String doInBackground(final String... params) {

            // The model's content-search flag, false when there is no model, is passed to the
            // service along with the page and the query.
            if (params[DOCUMENT_FROM].equalsIgnoreCase(DOC_FROM_WS)) {
                boolean isFromContentSearch = false;
                if (docSearchModel != null)
                    isFromContentSearch = docSearchModel.isContentSearch();
                wsDocList.executeService(params[DOCUMENT_PAGE_NO], params[DOCUMENT_SEARCH_QUERY], isFromContentSearch);
                return DOC_FROM_WS;
            } else if (params[DOCUMENT_FROM].equalsIgnoreCase(DOC_FROM_CACHE)) {
                // The whole cached list for the project is read at once, not page by page.
                docsModelList = soldenorApp.getDatabase().getCacheDocumentDetail(soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), ""));
                return DOC_FROM_CACHE;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isCancelled())
                return;
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            switch (result) {
                case DOC_FROM_WS:
                    if (wsDocList != null && wsDocList.getListOfDocListModelData().size() > 0) {
                        lvDocList.setVisibility(View.VISIBLE);
                        tvNoDoc.setVisibility(View.GONE);
                        btnSelect.setVisibility(View.VISIBLE);
                        // The footer shows while the reported page is below the total: page 1 of 3
                        // shows it, page 3 of 3 hides it. The reported page becomes currentPage,
                        // so the next footer tap asks for the page after it.
                        int totalPage = Integer.parseInt(wsDocList.totalPage);
                        currentPage = Integer.parseInt(wsDocList.currentPageNo);
                        if (currentPage < totalPage) {
                            footerView.setVisibility(View.VISIBLE);
                        } else {
                            footerView.setVisibility(View.GONE);
                        }
                        tvTotalDoc.setText("(" + wsDocList.totalDocs + ")");
                        // If activity is doc attachment then set multiselect true
                        if (getActivity() instanceof AttachemntDocsActivity) {
                            docsListAdapter.showMultiSelect(true);
                            btnSelect.setVisibility(View.GONE);
                            btnCancel.setVisibility(View.GONE);
                            llTransmitAction.setVisibility(View.VISIBLE);
                        }
                        shownDocs.clear();
                        shownDocs.addAll(wsDocList.getListOfDocListModelData());
                        docsListAdapter.notifyDataSetChanged();
                    } else {
                        // With no rows, a service error shows its description; otherwise a
                        // no-result message appears, and the list gives way to the empty text.
                        if (wsDocList.isError) {
                            displayDialog(getString(R.string.app_name), wsDocList.errorDesc);
                        } else {
                            displayDialog(getString(R.string.app_name), getString(R.string.alert_no_search_result));
                        }
                        lvDocList.setVisibility(View.GONE);
                        tvNoDoc.setVisibility(View.VISIBLE);
                        btnSelect.setVisibility(View.GONE);
                        llTransmitAction.setVisibility(View.GONE);
                        tvNoDoc.setText(getString(R.string.alert_no_result));
                    }
                    break;
                case DOC_FROM_CACHE:
                    if (docsModelList != null && docsModelList.size() > 0) {
                        lvDocList.setVisibility(View.VISIBLE);
                        tvNoDoc.setVisibility(View.GONE);
                        tvTotalDoc.setText("(" + docsModelList.size() + ")");
                        // Cache results get their own adapter over docsModelList, so transmit
                        // positions index that list.
                        docsListAdapter = new DocsListAdapter(getActivity(), docsModelList, DocsListFragment.this);
                        lvDocList.setAdapter(docsListAdapter);
                        if (getActivity() instanceof AttachemntDocsActivity) {
                            docsListAdapter.showMultiSelect(true);
                            btnSelect.setVisibility(View.GONE);
                            btnCancel.setVisibility(View.GONE);
                            llTransmitAction.setVisibility(View.VISIBLE);
                        } else if (getActivity() instanceof DocsActivity) {
                            btnSelect.setVisibility(View.VISIBLE);
                            llTransmitAction.setVisibility(View.GONE);
                        }
                    } else {
                        displayDialog(getString(R.string.app_name), getString(R.string.alert_no_doc_in_cache));
                        lvDocList.setVisibility(View.GONE);
                        tvNoDoc.setVisibility(View.VISIBLE);
                        btnSelect.setVisibility(View.GONE);
                        llTransmitAction.setVisibility(View.GONE);
                        tvNoDoc.setText(getString(R.string.alert_no_result));
                    }
                    break;
                default:
                    displayDialog(getString(R.string.app_name), getString(R.string.alert_no_search_result));
                    lvDocList.setVisibility(View.GONE);
                    tvNoDoc.setVisibility(View.VISIBLE);
                    btnSelect.setVisibility(View.GONE);
                    llTransmitAction.setVisibility(View.GONE);
                    tvNoDoc.setText(getString(R.string.alert_no_result));
                    break;
            }
        }
    }

    /**
     * Resets paging, the transmit count, the search box and its clear button, the detail pane and
     * the footer.
     */
    private void clearView() {
        currentPage = 0;
        btnTransmit.setText(getString(R.string.document_list_btn_transmit, 0));
        etSuperSearch.setText("");
        ibClearSearch.setVisibility(View.GONE);
        hideDocsDetailData();
        footerView.setVisibility(View.GONE);
    }

    /**
     * Shows a message that can be closed only with its OK button.
     */
    private void displayDialog(final String title, final String message) {
        AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
        alert.setTitle(title);
        alert.setCancelable(false);
        alert.setMessage(message);
        alert.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alert.show();
    }

    /**
     * Each option closes the dialog first. Then, if checkSdCardPermissions returns true, it asks
     * for storage permission through AppPermissions with a code of its own; otherwise it opens its
     * picker directly.
     */
    private void showUploadDocumentDialog() {
        final Dialog attachmentDialog = new Dialog(getActivity());
        attachmentDialog.requestWindowFeature(1);
        attachmentDialog.setContentView(R.layout.dialog_docs_upload);
        Button btnFile = (Button) attachmentDialog.findViewById(R.id.dialog_docs_upload_btn_file);
        Button btnChoosePicture = (Button) attachmentDialog.findViewById(R.id.dialog_docs_upload_btn_choose_picture);
        Button btnChooseVideo = (Button) attachmentDialog.findViewById(R.id.dialog_docs_upload_btn_choose_video);
        Button btnChooseAudio = (Button) attachmentDialog.findViewById(R.id.dialog_docs_upload_btn_choose_audio);
        Button btnCancelDialog = (Button) attachmentDialog.findViewById(R.id.dialog_docs_upload_btn_cancel);
        btnFile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                attachmentDialog.dismiss();
                if (appPermissions.checkSdCardPermissions()) {
                    appPermissions.requestSdCardPermissions(13, true);
                } else {
                    accessMMF();
                }
            }
        });
        btnChoosePicture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                attachmentDialog.dismiss();
                if (appPermissions.checkSdCardPermissions()) {
                    appPermissions.requestSdCardPermissions(6, true);
                } else {
                    accessChoosePicture();
                }
            }
        });
        btnChooseVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                attachmentDialog.dismiss();
                if (appPermissions.checkSdCardPermissions()) {
                    appPermissions.requestSdCardPermissions(8, true);
                } else {
                    accessChooseVideo();
                }
            }
        });
        btnChooseAudio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                attachmentDialog.dismiss();
                if (appPermissions.checkSdCardPermissions()) {
                    appPermissions.requestSdCardPermissions(7, true);
                } else {
                    accessChooseAudio();
                }
            }
        });
        btnCancelDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                attachmentDialog.dismiss();
            }
        });
        attachmentDialog.show();
    }

    /**
     * Opens MMFActivity naming DocsSupersedeActivity as the calling module; the chosen file comes
     * back with request code 503.
     */
    private void accessMMF() {
        Intent intent = new Intent(getActivity(), MMFActivity.class);
        intent.putExtra(getString(R.string.intent_mmf_from_which_module), DocsSupersedeActivity.class.getSimpleName());
        startActivityForResult(intent, 503);
    }

    /**
     * The three gallery pickers pair modes 0, 2 and 1 with request codes 504, 505 and 506, and
     * onActivityResult handles all three the same way.
     */
    private void accessChoosePicture() {
        Intent intent = new Intent(getActivity(), ImageGalleryActivity.class);
        intent.putExtra(getString(R.string.intent_new_mail_attachment), 0);
        intent.putExtra(getString(R.string.intent_is_from_new_mail_or_doc_supersede), false);
        startActivityForResult(intent, 504);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    private void accessChooseAudio() {
        Intent intent = new Intent(getActivity(), ImageGalleryActivity.class);
        intent.putExtra(getString(R.string.intent_new_mail_attachment), 2);
        intent.putExtra(getString(R.string.intent_is_from_new_mail_or_doc_supersede), false);
        startActivityForResult(intent, 505);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    private void accessChooseVideo() {
        Intent intent = new Intent(getActivity(), ImageGalleryActivity.class);
        intent.putExtra(getString(R.string.intent_new_mail_attachment), 1);
        intent.putExtra(getString(R.string.intent_is_from_new_mail_or_doc_supersede), false);
        startActivityForResult(intent, 506);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void onDestroyView() {
        // A running load is cancelled and its progress dialog closed, so the task does not update
        // views that no longer exist.
        super.onDestroyView();

        if (asyncDocList != null && asyncDocList.getStatus() == AsyncTask.Status.RUNNING) {
            asyncDocList.cancel(true);
        }

        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    /**
     * Escapes the search query special characters of the given string once; "-" becomes a space.
     */
    public String getStringWithEscapeChar(String givenStr) {
        // Each pass starts again from givenStr, so the result equals a single pass, and an empty
        // string comes back unchanged. Hyphens become spaces before "+" is escaped: "A-1+B" gives
        // "A 1\+B".
        int delCount = givenStr.length();
        String escapedStr = givenStr;
        while (delCount > 0) {
            delCount--;
            escapedStr = givenStr.replace("-", " ");
            escapedStr = escapedStr.replace("+", "\\+");
            escapedStr = escapedStr.replace("&", "\\&");
            escapedStr = escapedStr.replace("|", "\\|");
            escapedStr = escapedStr.replace("!", "\\!");
            escapedStr = escapedStr.replace("(", "\\(");
            escapedStr = escapedStr.replace(")", "\\)");
            escapedStr = escapedStr.replace("{", "\\{");
            escapedStr = escapedStr.replace("}", "\\}");
            escapedStr = escapedStr.replace("[", "\\[");
            escapedStr = escapedStr.replace("]", "\\]");
            escapedStr = escapedStr.replace("^", "\\^");
            escapedStr = escapedStr.replace("~", "\\~");
            escapedStr = escapedStr.replace("*", "\\*");
            escapedStr = escapedStr.replace("?", "\\?");
            escapedStr = escapedStr.replace(":", "\\:");
        }
        return escapedStr;
    }


    /**
     * Replaces spaces with ? in the value of a custom search field.
     * Values of the statusid and discipline fields are kept as they are.
     *
     * @param customHashmap custom field data
     * @param value         value to change
     * @return the changed value
     */
    public String replaceSpace(HashMap<String, String> customHashmap, String value) {

        // The checks run in order. Single-value fields always have spaces turned into "?" first,
        // so statusid and discipline keep their spaces only for other schema kinds. Example: "Main
        // Gate" becomes "Main?Gate".
        if (customHashmap.get("SchemaField").equals("SingleValueSchemaField")) {
            return value.replace(" ", "?");
        }

        if (customHashmap.get("Identifier").equals("statusid")) {
            return value;
        }

        if (customHashmap.get("Identifier").equals("category")) {
            return value.replace(" ", "?");
        }

        if (customHashmap.get("Identifier").equals("discipline")) {
            return value;
        }

        if (customHashmap.get("Identifier").equals("vdrcode")) {
            return value.replace(" ", "?");
        }

        if (customHashmap.get("Identifier").equals("discipline")) {
            return value.replace(" ", "+");
        }

        if (customHashmap.get("SchemaField").equals("MultiValueSchemaField")) {
            return value.replace(" ", "?");
        }


        return value.replace(" ", "?");

    }


    /**
     * The doctype field should not be searched by its id.
     *
     * @param customHashmap custom field data
     * @return false for the doctype field
     */
    public boolean shouldUseId(HashMap<String, String> customHashmap) {


        // Compares the identifier exactly, so only "doctype" is left out of the id searches in
        // prepareSearchQuery.
        if (customHashmap.get("Identifier").equals("doctype")) {
            return false;
        }


        return true;
    }
}
