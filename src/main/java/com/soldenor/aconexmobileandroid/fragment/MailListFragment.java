/*
 * Shows one project's mail for the mailbox picked in a spinner. Web-service pages are fetched when
 * online, the local cache is offered when offline, and drafts, the outbox and starred mails are
 * read from the local database. The spinner, the search box, the refine result and the All radio
 * all end in prepareSearchQuery. It builds an encoded query from the search text and the
 * MailSearchModel, maps the spinner text to mailboxTypeId and calls loadMails. loadMails chooses
 * the source from mailboxTypeId and the two radio groups and records it in mailsFrom, which the
 * footer, the search box and the star callback later consult. The sync button sends queued outbox
 * rows through AsyncTaskSendMail and refreshes the list after each success.
 */
package com.soldenor.aconexmobileandroid.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.adpter.MailListAdapter;
import com.soldenor.aconexmobileandroid.adpter.MailListDraftBoxAdapter;
import com.soldenor.aconexmobileandroid.adpter.MailListOutBoxAdapter;
import com.soldenor.aconexmobileandroid.asynctask.AsyncMailDetailForCache;
import com.soldenor.aconexmobileandroid.asynctask.AsyncMailForwardSchema;
import com.soldenor.aconexmobileandroid.asynctask.AsyncMailReplySchema;
import com.soldenor.aconexmobileandroid.database.DatabaseField;
import com.soldenor.aconexmobileandroid.interfaces.OnFavoriteClick;
import com.soldenor.aconexmobileandroid.model.MailSearchModel;
import com.soldenor.aconexmobileandroid.model.TaskListMailModel;
import com.soldenor.aconexmobileandroid.swipetodismiss.ListViewAdapter;
import com.soldenor.aconexmobileandroid.swipetodismiss.SwipeToDismissTouchListener;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.soldenor.aconexmobileandroid.view.MailActivity;
import com.soldenor.aconexmobileandroid.view.NewMailActivity;
import com.soldenor.aconexmobileandroid.webservice.WSMailList;
import com.soldenor.aconexmobileandroid.webservice.WebService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Implements the radio-group and favorite-star callbacks itself, so one onCheckedChanged serves
 * both rgDrafts and rgMails, and one onClick serves every button, the chips' target and the list
 * footer.
 */
public class MailListFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, OnFavoriteClick {
    private ListView lvMailList;
    private WSMailList wsMailList;
    private MailListAdapter listAdapter;
    private MailListDraftBoxAdapter mailListDraftBoxAdapter;
    private MailListOutBoxAdapter mailListOutBoxAdapter;
    private Spinner spnrMailList;
    private EditText etSuperSearch;
    private TextView tvTotalMail, tvRefineSearch, tvNoMail, tvDraftMessage;
    private ImageButton ibSync, ibClearSearch;
    private LinearLayout llParent, llRefineData, llSuperSearch;
    private AsyncTaskSendMail asyncTaskSendMail;
    private LinearLayout llTotalResults;
    private AsyncMailList asyncMailList;
    private DatabaseField databaseField;
    private SoldenorApp soldenorApp;
    private ProgressDialog mProgressDialog;
    private MailSearchModel mailSearchModel;
    private Button btnCancel, btnEdit, btnRemove;
    private View footerView;
    private ImageButton ibNewMail;
    private RadioGroup rgDrafts, rgMails;
    private RadioButton rbAll, rbFavorites;
    /**
     * Rows of the starred-mail list built from the local database. btnRemove and
     * onRemoveFromFavorite treat list positions as indexes into it, so it must stay in step with
     * listAdapter while in favorites mode.
     */
    private ArrayList<TaskListMailModel> mailModelList;
    /**
     * Filled on the background thread by AsyncMailList in cache mode and read back in its
     * onPostExecute, where it becomes the adapter's data.
     */
    private ArrayList<TaskListMailModel> cacheListModel;
    /**
     * For web results currentPage is overwritten with the server's page number after each
     * response. For favorites it is a local page index that starts at 0 after clearView and is
     * raised by one for each footer tap.
     */
    private int currentPage, totalPages;
    private String userId;
    /**
     * Query last handed to loadMails. The footer's next-page request, the rgDrafts web radio and
     * the offline cache dialog reuse it, so it must be set before any of them runs.
     */
    private String strQuery;
    /**
     * Spinner entries from the mail_box_type resource. Positions 0 and 1 equal INBOX and SENT,
     * while positions 2, 3 and 4 map to OUTBOX, WEB_DRAFT and MOBILE_DRAFT in prepareSearchQuery
     * and searchMails.
     */
    private String[] mailBoxTypeArray;
    private final String MAIL_FROM_WS = "mail_from_ws";
    private final String MAIL_FROM_CACHE = "mail_from_cache";
    private final String MAIL_FROM_FAVORITE = "mail_from_favorite";
    /**
     * Which source the visible list came from. The footer pages the web or the local favorites
     * depending on it, and star removal and the search box act only in favorites mode.
     */
    private String mailsFrom = MAIL_FROM_WS;

    private int previousMailBoxTypeId = -1;
    /**
     * Number of starred rows (flag 1) in the local mail table for the project, optionally filtered
     * by the search text. It decides the footer for favorites and the counter beside the title.
     */
    private int favoriteMailCount = 0;
    /**
     * Holds one of the five constants below. WEB_DRAFT lists the local outbox table, OUTBOX
     * fetches from the web with the rgDrafts group shown, and MOBILE_DRAFT lists device drafts.
     */
    private int mailboxTypeId;
    private final int INBOX = 0;
    private final int SENT = 1;
    private final int WEB_DRAFT = 2;
    private final int OUTBOX = 3;
    private final int MOBILE_DRAFT = 4;
    private boolean isMailCacheStored = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The footer at 122 is inflated separately because it is attached to the ListView as a
        // footer, not placed in this layout.
        View view = inflater.inflate(R.layout.mail_list_fragment, null);
        soldenorApp = ((SoldenorApp) getActivity().getApplicationContext());
        databaseField = new DatabaseField();
        lvMailList = view.findViewById(R.id.mail_list_fragment_lv);
        tvTotalMail = view.findViewById(R.id.mail_list_fragment_tv_total_mail);
        tvNoMail = view.findViewById(R.id.mail_list_fragment_tv_no_mail);
        tvRefineSearch = view.findViewById(R.id.mail_list_fragment_tv_refine_search);
        tvDraftMessage = view.findViewById(R.id.mail_list_fragment_tv_draft_message);
        llTotalResults = view.findViewById(R.id.mail_list_fragment_ll_total_results);
        llParent = view.findViewById(R.id.mail_list_fragment_ll_parent);
        llRefineData = view.findViewById(R.id.mail_list_fragment_ll_refine_data);
        llSuperSearch = view.findViewById(R.id.mail_list_fragment_ll_super_search);
        // Acts as the "load more" row. It is hidden until a result says more pages or rows remain,
        // and its clicks are routed to onClick.
        footerView =  (((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mail_list_footer, null));
        spnrMailList = view.findViewById(R.id.mail_list_fragment_spnr_mail_box);
        etSuperSearch = view.findViewById(R.id.mail_list_fragment_et_super_search);
        ibClearSearch = view.findViewById(R.id.mail_list_fragment_ibtn_search_clear);
        ibNewMail = view.findViewById(R.id.mail_list_fragment_ib_new_mail);
        ibSync = view.findViewById(R.id.mail_list_fragment_ib_sync);
        btnRemove = view.findViewById(R.id.mail_list_fragment_btn_remove);
        btnCancel = view.findViewById(R.id.mail_list_fragment_btn_cancel);
        btnEdit = view.findViewById(R.id.mail_list_fragment_btn_edit);
        rgDrafts = view.findViewById(R.id.mail_list_fragment_rg_drafts);
        rgMails = view.findViewById(R.id.mail_list_fragment_rg_mails);
        rbAll = view.findViewById(R.id.mail_list_fragment_rb_all);
        rbFavorites = view.findViewById(R.id.mail_list_fragment_rb_favorites);
        mailBoxTypeArray = getResources().getStringArray(R.array.mail_box_type);
        // Items are drawn in row_simple_spinner_item's title TextView, which onItemSelected later
        // recolours.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.row_simple_spinner_item, R.id.row_simple_spinner_item_tv_title,mailBoxTypeArray);
        spnrMailList.setAdapter(spinnerAdapter);

        // Spinner also fires this for its initial selection, so this is what loads the first list
        // once the view is laid out.
        spnrMailList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Utils.hideSoftKeyBoard(getActivity(), spnrMailList);
                // Repaints the selected title white. The lookup is null-checked because the row
                // may not be present when the callback fires.
                if (parent != null && parent.findViewById(R.id.row_simple_spinner_item_tv_title) != null) {
                    ((TextView) parent.findViewById(R.id.row_simple_spinner_item_tv_title)).setTextColor(Color.WHITE);
                }
                hideMailDetailData();
                // Picking another mailbox drops every refine filter but keeps the search text,
                // which prepareSearchQuery reads straight from etSuperSearch.
                mailSearchModel = new MailSearchModel();
                prepareSearchQuery();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        etSuperSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action with non-blank text starts a search. Blank
                // text is ignored here, and the clear button handles going back to an unfiltered
                // list.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && etSuperSearch.getText().toString().trim().length() > 0) {
                    hideMailDetailData();
                    Utils.hideSoftKeyBoard(getActivity(), etSuperSearch);
                    // In favorites mode the search runs against the local table. The count is
                    // taken first so loadFavoriteMails shows the filtered total, and paging
                    // restarts at 0.
                    if (mailsFrom.equals(MAIL_FROM_FAVORITE)) {
                        currentPage = 0;
                        footerView.setVisibility(View.GONE);
                        setFavoriteMailCount(etSuperSearch.getText().toString().trim());
                        loadFavoriteMails(etSuperSearch.getText().toString().trim());
                    } else {
                        // prepareSearchQuery returns at once on a null model, so a fresh empty
                        // model lets a search-box query run even before any refine dialog result.
                        if (mailSearchModel == null) {
                            mailSearchModel = new MailSearchModel();
                        }
                        prepareSearchQuery();
                    }
                }
                // Returning false leaves the editor's default action handling in place.
                return false;
            }
        });
        etSuperSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the box holds non-blank text. Calling
                // setText("") elsewhere hides it through this watcher.
                if (s.toString().trim().length() > 0) {
                    ibClearSearch.setVisibility(View.VISIBLE);
                } else {
                    ibClearSearch.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tvRefineSearch.setOnClickListener(this);
        footerView.setOnClickListener(this);
        ibSync.setOnClickListener(this);
        ibClearSearch.setOnClickListener(this);
        ibNewMail.setOnClickListener(this);
        llTotalResults.setOnClickListener(this);
        llRefineData.setOnClickListener(this);
        btnRemove.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        // The footer is attached once here, before any adapter is set, and only its visibility
        // changes afterwards.
        lvMailList.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
        rgDrafts.setOnCheckedChangeListener(this);
        rgMails.setOnCheckedChangeListener(this);
        // mailboxTypeId is still 0 (INBOX) here, so the favorites radio group shows at start only
        // if the project already has starred mail.
        setFavoriteViewVisibility(null);
        // Installs swipe-to-delete and the row-click handler, which share one touch listener so a
        // tap can undo a pending swipe.
        setSwipeToList();
        return view;
    }


    /**
     * Every row may be swiped, but onDismiss only deletes in the two draft-style mailboxes, where
     * deleteDraftOrOutboxMail acts.
     */
    private void setSwipeToList() {
        final SwipeToDismissTouchListener<ListViewAdapter> touchListener =
                new SwipeToDismissTouchListener<>(
                        new ListViewAdapter(lvMailList),
                        new SwipeToDismissTouchListener.DismissCallbacks<ListViewAdapter>() {
                            @Override
                            public boolean canDismiss(int position) {
                                return true;
                            }

                            @Override
                            public void onPendingDismiss(ListViewAdapter recyclerView, int position) {
                            }

                            @Override
                            public void onDismiss(ListViewAdapter view, int position) {
                                deleteDraftOrOutboxMail(position);
                            }
                        });
        // A swiped row waits 3000 ms before onDismiss runs. A tap on the list within that time
        // undoes it through the item-click handler below.
        touchListener.setDismissDelay(3000);
        lvMailList.setOnTouchListener(touchListener);
        // The scroll listener from the same touch listener is needed so scrolling and swipe
        // tracking do not conflict.
        lvMailList.setOnScrollListener((AbsListView.OnScrollListener) touchListener.makeScrollListener());

        lvMailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

                Utils.hideSoftKeyBoard(getActivity(), lvMailList);
                // A tap while a swipe is pending only undoes that swipe and opens nothing.
                if (touchListener.existPendingDismisses()) {
                    touchListener.undoPendingDismiss();
                } else {
                    openDraftOrOutboxtMail(position);
                }
            }
        });

    }

    /**
     * Rows open only in the device-draft list, where the row's draft id is handed to the editor
     * screen.
     */
    private void openDraftOrOutboxtMail(int position) {
        if (mailboxTypeId == WEB_DRAFT) {

        } else if (mailboxTypeId == MOBILE_DRAFT) {
            loadDraftMailScreen(mailListDraftBoxAdapter.getListMailModels().get(position).getMailId());
        }
    }
    /**
     * Swipe deletion for the two locally stored lists. After each delete the list is reloaded from
     * the database, so adapter positions match the new rows.
     */
    private void deleteDraftOrOutboxMail(int position) {
        if(mailboxTypeId == WEB_DRAFT){
            // The WEB_DRAFT list is built from the outbox table by loadOutboxMail, so its id is
            // parsed as an integer and removed from that table for the current project.
            soldenorApp.getDatabase().deleteOutBoxMail(Integer.parseInt(mailListOutBoxAdapter.getListMailModels().get(position).getMailId()),soldenorApp.sharedPreferences.getString(getActivity().getString(R.string.pref_project_id), ""));
            loadOutboxMail();
        }else if(mailboxTypeId == MOBILE_DRAFT){
            // userId was set by the last loadDratMails call, which is what filled this list.
            soldenorApp.getDatabase().deleteDraftMail(mailListDraftBoxAdapter.getListMailModels().get(position).getMailId(), userId,soldenorApp.sharedPreferences.getString(getActivity().getString(R.string.pref_project_id), ""));
            loadDratMails();
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click before the branch is chosen.
        Utils.hideSoftKeyBoard(getActivity(), v);
        // The refine link, the results counter and the chips area all open the same filter screen.
        // Request code 501 is the one onActivityResult reads the returned model from.
        if (v == tvRefineSearch || v == llTotalResults || v == llRefineData) {
            MailOptionDialogFragment mailOptionDialogFragment = new MailOptionDialogFragment();
            mailOptionDialogFragment.setTargetFragment(this, 501);
            if (mailSearchModel != null) {
                Bundle bundle = new Bundle();
                // The current filters are passed in so the screen opens with them filled. With a
                // null model it opens empty.
                bundle.putSerializable(getString(R.string.intent_mail_search_model), mailSearchModel);
                mailOptionDialogFragment.setArguments(bundle);
            }
            // Tablets show the filter as a dialog. Phones slide it into the activity's option
            // container and put it on the back stack, so back closes it.
            if (Utils.isTablet(getActivity())) {
                mailOptionDialogFragment.show(getFragmentManager(), MailOptionDialogFragment.class.getSimpleName());
            } else {
                ((MailActivity) getActivity()).setContainerVisibility(View.VISIBLE);
                FragmentTransaction filterTransaction = getFragmentManager().beginTransaction();
                filterTransaction.setCustomAnimations(R.animator.right_in_fragment, R.animator.right_out_fragment, R.animator.right_in_fragment, R.animator.right_out_fragment);
                filterTransaction.add(R.id.mail_option_container, mailOptionDialogFragment, MailOptionDialogFragment.class.getSimpleName());
                filterTransaction.addToBackStack(MailOptionDialogFragment.class.getSimpleName());
                filterTransaction.commit();
            }
        } else if (v == footerView) {
            // For web results this is the next page number to request. The response then
            // overwrites currentPage with the server's own page number.
            currentPage += 1;
            if (mailsFrom.equals(MAIL_FROM_WS)) {
                if (WebService.isNetworkAvailable(getActivity())) {
                    // An AsyncTask instance runs only once, so a task that has finished is
                    // replaced before the next page is requested, while a never-started one is run
                    // as is.
                    if (asyncMailList.getStatus() == AsyncTask.Status.PENDING) {
                        asyncMailList.execute(String.valueOf(mailboxTypeId), String.valueOf(currentPage), strQuery, MAIL_FROM_WS);
                    } else if (asyncMailList.getStatus() == AsyncTask.Status.FINISHED) {
                        asyncMailList = new AsyncMailList();
                        asyncMailList.execute(String.valueOf(mailboxTypeId), String.valueOf(currentPage), strQuery, MAIL_FROM_WS);
                    }
                } else {
                    Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_no_internet_connection), getActivity());
                }
            } else if (mailsFrom.equals(MAIL_FROM_FAVORITE)) {
                // Uses the same 1 argument and search text as getMailCount in setFavoriteMailCount.
                // The page of rows and the count that decides the footer therefore come from the
                // same selection.
                String strSearch = etSuperSearch.getText().toString().trim();
                Cursor cursor = soldenorApp.getDatabase().getMailDetailByPagination(soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), ""), 1, currentPage, strSearch.length() > 0 ? strSearch : null);
                if (cursor != null && cursor.getCount() > 0) {
                    addMailDetailsToListFromCursor(cursor);
                    listAdapter.notifyDataSetChanged();
                    if (mailModelList.size() < favoriteMailCount) {
                        footerView.setVisibility(View.VISIBLE);
                    } else {
                        footerView.setVisibility(View.GONE);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (v == ibSync) {
            // When a send starts, the cursor is handed to AsyncTaskSendMail, which reads and
            // closes it. Otherwise it is closed here.
            Cursor cursor = soldenorApp.getDatabase().getOutBoxMail(soldenorApp.sharedPreferences.getString(getActivity().getString(R.string.pref_project_id), ""));
            // Nothing is sent when the outbox is empty, and the cursor is closed.
            if (cursor.getCount() > 0) {
                if (WebService.isNetworkAvailable(getActivity())) {
                    asyncTaskSendMail = new AsyncTaskSendMail(cursor);
                    asyncTaskSendMail.execute();
                } else {
                    Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_no_internet_connection), getActivity());
                    cursor.close();
                }
            } else {
                cursor.close();
            }
        } else if(v == ibNewMail){
            Intent intent = new Intent(getActivity(), NewMailActivity.class);
            // Request code 502 is the one onActivityResult uses to reload device drafts when that
            // list is showing.
            startActivityForResult(intent, 502);
            getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else if (v == ibClearSearch) {
            // In favorites mode the local list is recounted and reloaded unfiltered. Otherwise the
            // text must be cleared before prepareSearchQuery runs, because it reads the search
            // text from the box.
            if (etSuperSearch.getText().toString().trim().length() > 0) {
                hideMailDetailData();
                if (mailsFrom.equalsIgnoreCase(MAIL_FROM_FAVORITE)) {
                    currentPage = 0;
                    setFavoriteMailCount(null);
                    loadFavoriteMails(null);
                    etSuperSearch.setText("");
                } else {
                    etSuperSearch.setText("");
                    prepareSearchQuery();
                }
            }
        } else if (v == btnEdit) {
                // Multi-select editing exists only while the Favorites radio is visible and
                // checked, and then swaps Edit for Remove and Cancel.
                if (rgMails.getVisibility() == View.VISIBLE && rgMails.getCheckedRadioButtonId() == R.id.mail_list_fragment_rb_favorites){
                    listAdapter.showMultiSelect(true);
                    btnEdit.setVisibility(View.GONE);
                    btnRemove.setVisibility(View.VISIBLE);
                    btnCancel.setVisibility(View.VISIBLE);
                }

        } else if (v == btnRemove) {
                // Selected entries are positions, stored as strings, into mailModelList. Deletion
                // goes by mail id and the list is not changed inside the loop, so the order of
                // selection does not matter. The count is refreshed and the whole favorites page
                // reloaded afterwards; with none left the inbox's list returns, as for the star.
                if (listAdapter.getSelectedMailList().size() > 0) {
                    for (int i = 0; i < listAdapter.getSelectedMailList().size(); i++) {
                        soldenorApp.getDatabase().deleteMailFromMailDetail(mailModelList.get(Integer.valueOf(listAdapter.getSelectedMailList().get(i))).getMailId(), 1);
                    }
                    setFavoriteMailCount(null);
                    if (favoriteMailCount > 0) {
                        currentPage = 0;
                        loadFavoriteMails(null);
                    } else {
                        rbAll.setChecked(true);
                    }
                } else {
                    // With nothing ticked, the user is asked to select a mail to remove.
                    Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_select_mail_to_remove), getActivity());
                }

        } else if (v == btnCancel) {
                // Leaves multi-select and restores the Edit button, but only in favorites mode,
                // the only place Edit is ever shown.
                if (rgMails.getVisibility() == View.VISIBLE && rgMails.getCheckedRadioButtonId() == R.id.mail_list_fragment_rb_favorites) {
                    listAdapter.showMultiSelect(false);
                    btnEdit.setVisibility(View.VISIBLE);
                    btnRemove.setVisibility(View.GONE);
                    btnCancel.setVisibility(View.GONE);
                }

        }
    }

    /**
     * On tablets the detail pane sits beside the list and is cleared so it does not keep showing a
     * mail that left the list. Phones have no such pane, so nothing happens.
     */
    private void hideMailDetailData() {
        if (Utils.isTablet(getActivity())) {
            ((MailDetailFragment) getFragmentManager().findFragmentById(R.id.mail_detail_fragment)).hideMailDetailViews();
        }
    }

    /**
     * Rebuilds the row of filter chips from mailSearchModel, one "label:value" chip per filled
     * field. A null model leaves the row empty.
     */
    private void prepareRefineDataChips() {
        if (llRefineData.getChildCount() > 0) {
            llRefineData.removeAllViews();
        }
        if(mailSearchModel == null){
            return;
        }
        if (mailSearchModel.isMyMailOnly()) {
            addRefineItem(getString(R.string.mail_list_my_mail_only));
        }
        if (!TextUtils.isEmpty(mailSearchModel.getMailNo())) {
            addRefineItem(mailSearchModel.getLblMailNo() + ":" + mailSearchModel.getMailNo());
        }
        if (!TextUtils.isEmpty(mailSearchModel.getBody())) {
            addRefineItem(mailSearchModel.getLblBody() + ":" + mailSearchModel.getBody());
        }
        if (!TextUtils.isEmpty(mailSearchModel.getMailTo())) {
            addRefineItem(mailSearchModel.getLblMailTo() + ":" + mailSearchModel.getMailTo());
        }
        if (!TextUtils.isEmpty(mailSearchModel.getMailFrom())) {
            addRefineItem(mailSearchModel.getLblMailFrom() + ":" + mailSearchModel.getMailFrom());
        }
        if (!TextUtils.isEmpty(mailSearchModel.getSubject())) {
            addRefineItem(mailSearchModel.getLblSubject() + ":" + mailSearchModel.getSubject());
        }
        if (!TextUtils.isEmpty(mailSearchModel.getToOrganizationName())) {
            addRefineItem(mailSearchModel.getLblToOrganizationName() + ":" + mailSearchModel.getToOrganizationName());
        }
        if (!TextUtils.isEmpty(mailSearchModel.getFromOrganizationName())) {
            addRefineItem(mailSearchModel.getLblFromOrganizationName() + ":" + mailSearchModel.getFromOrganizationName());
        }
        if (!TextUtils.isEmpty(mailSearchModel.getMailDueDate())) {
            addRefineItem(mailSearchModel.getLblMailDueDate() + ":" + mailSearchModel.getMailDueDate());
        }
        if (!TextUtils.isEmpty(mailSearchModel.getMailSentDate())) {
            addRefineItem(mailSearchModel.getLblMailSentDate() + ":" + mailSearchModel.getMailSentDate());
        }
        if (!TextUtils.isEmpty(mailSearchModel.getMailCloseOutDate())) {
            addRefineItem(mailSearchModel.getLblMailCloseOutDate() + ":" + mailSearchModel.getMailCloseOutDate());
        }
        // Shown when the id string is non-empty, while the visible text comes from the parallel
        // name list. A list holding ["A","B","C"] gives "A +2 other", and an empty list gives a
        // label with no value.
        if (!TextUtils.isEmpty(mailSearchModel.getMailTypeId())) {
            String mailType = "";
            if (mailSearchModel.getMailTypeList().size() > 0) {
                if (mailSearchModel.getMailTypeList().size() == 1) {
                    mailType = mailSearchModel.getMailTypeList().get(0);
                } else {
                    mailType = mailSearchModel.getMailTypeList().get(0) + " +" + (mailSearchModel.getMailTypeList().size() - 1) + " other";
                }
            }
            addRefineItem(mailSearchModel.getLblMailTypeId() + ":" + mailType);
        }
        // Each attribute list gets the same short form: one value shown as is, several as the
        // first plus a count, so ["A","B"] becomes "A +1 other".
        if (mailSearchModel.getAttribute1() != null && mailSearchModel.getAttribute1().size() > 0) {
            String attributeValues = "";
            if (mailSearchModel.getAttribute1().size() == 1) {
                attributeValues = mailSearchModel.getAttribute1().get(0);
            } else {
                attributeValues = mailSearchModel.getAttribute1().get(0) + " +" + (mailSearchModel.getAttribute1().size() - 1) + " other";
            }
            addRefineItem(mailSearchModel.getLblAttribute1() + ":" + attributeValues);
        }

        if (mailSearchModel.getAttribute2() != null && mailSearchModel.getAttribute2().size() > 0) {
            String attributeValues = "";
            if (mailSearchModel.getAttribute2().size() == 1) {
                attributeValues = mailSearchModel.getAttribute2().get(0);
            } else {
                attributeValues = mailSearchModel.getAttribute2().get(0) + " +" + (mailSearchModel.getAttribute2().size() - 1) + " other";
            }
            addRefineItem(mailSearchModel.getLblAttribute2() + ":" + attributeValues);
        }

        if (mailSearchModel.getAttribute3() != null && mailSearchModel.getAttribute3().size() > 0) {
            String attributeValues = "";
            if (mailSearchModel.getAttribute3().size() == 1) {
                attributeValues = mailSearchModel.getAttribute3().get(0);
            } else {
                attributeValues = mailSearchModel.getAttribute3().get(0) + " +" + (mailSearchModel.getAttribute3().size() - 1) + " other";
            }
            addRefineItem(mailSearchModel.getLblAttribute3() + ":" + attributeValues);
        }

        if (mailSearchModel.getAttribute4() != null && mailSearchModel.getAttribute4().size() > 0) {
            String attributeValues = "";
            if (mailSearchModel.getAttribute4().size() == 1) {
                attributeValues = mailSearchModel.getAttribute4().get(0);
            } else {
                attributeValues = mailSearchModel.getAttribute4().get(0) + " +" + (mailSearchModel.getAttribute4().size() - 1) + " other";
            }
            addRefineItem(mailSearchModel.getLblAttribute4() + ":" + attributeValues);
        }

        if (!TextUtils.isEmpty(mailSearchModel.getMailStatusId())) {
            String mailStatus = "";
            if (mailSearchModel.getMailStatusList().size() > 0) {
                if (mailSearchModel.getMailStatusList().size() == 1) {
                    mailStatus = mailSearchModel.getMailStatusList().get(0);
                } else {
                    mailStatus = mailSearchModel.getMailStatusList().get(0) + " +" + (mailSearchModel.getMailStatusList().size() - 1) + " other";
                }
            }
            addRefineItem(mailSearchModel.getLblMailStatusId() + ":" + mailStatus);
        }
        if (!TextUtils.isEmpty(mailSearchModel.getReasonForIssueId())) {
            String reasonForIssue = "";
            if (mailSearchModel.getReasonForIssueList().size() > 0) {
                if (mailSearchModel.getReasonForIssueList().size() == 1) {
                    reasonForIssue = mailSearchModel.getReasonForIssueList().get(0);
                } else {
                    reasonForIssue = mailSearchModel.getReasonForIssueList().get(0) + " +" + (mailSearchModel.getReasonForIssueList().size() - 1) + " other";
                }
            }
            addRefineItem(mailSearchModel.getLblReasonForIssueId() + ":" + reasonForIssue);
        }
        // Custom and restricted fields are maps with "Label" and "Value" keys. Fields with an
        // empty value get no chip.
        if (mailSearchModel.getCustomFields() != null && mailSearchModel.getCustomFields().size() > 0) {
            for (int i = 0, count = mailSearchModel.getCustomFields().size(); i < count; i++) {
                final HashMap<String, String> customField = mailSearchModel.getCustomFields().get(i);
                if (!TextUtils.isEmpty(customField.get("Value"))) {
                    addRefineItem(customField.get("Label") + ":" + customField.get("Value"));
                }
            }
        }
        if (mailSearchModel.getArrRestrictedFields() != null && mailSearchModel.getArrRestrictedFields().size() > 0) {
            for (int i = 0, count = mailSearchModel.getArrRestrictedFields().size(); i < count; i++) {
                final HashMap<String, String> customField = mailSearchModel.getArrRestrictedFields().get(i);
                if (!TextUtils.isEmpty(customField.get("Value"))) {
                    addRefineItem(customField.get("Label") + ":" + customField.get("Value"));
                }
            }
        }

    }

    /**
     * A chip tap is forwarded to the refine link, so every chip opens the filter screen rather
     * than removing its own filter.
     */
    private void addRefineItem(final String strItem) {
        View refineItem = LayoutInflater.from(getActivity()).inflate(R.layout.row_refine_search_item, null);
        TextView tvItem = refineItem.findViewById(R.id.row_refine_search_item_tv_name);
        tvItem.setText(strItem);
        tvItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvRefineSearch.performClick();
            }
        });
        llRefineData.addView(refineItem);
    }

    /**
     * Turns the search text and every filled filter into one URL-encoded query string, works out
     * mailboxTypeId from the spinner, and loads the list. A null model stops before any of this,
     * so nothing reloads.
     */
    private void prepareSearchQuery() {
        if(mailSearchModel == null){
            return;
        }
        prepareRefineDataChips();
        // The login row is read only for "My mail only". In the inbox that adds the user's full
        // name as the recipient, and in other mailboxes as the sender. An explicit To or From
        // filter takes precedence over it.
        Cursor cursor = soldenorApp.getDatabase().getLoginUserInfo();
        StringBuilder stringBuilder = new StringBuilder();
        try {
            if (etSuperSearch.getText().toString().length() > 0) {
                // The free text goes first with no field prefix, and every later clause starts
                // with "+". So text "pump" with subject "valve" yields "pump+subject:valve".
                stringBuilder.append(URLEncoder.encode(etSuperSearch.getText().toString().trim(), "UTF-8"));
            }
            if (!TextUtils.isEmpty(mailSearchModel.getMailNo())) {
                // Mail numbers get a trailing wildcard, so "12" becomes "+docno:12*".
                stringBuilder.append("+docno:" + URLEncoder.encode(mailSearchModel.getMailNo(), "UTF-8") + "*");
            }
            if (!TextUtils.isEmpty(mailSearchModel.getMailTo())) {
                stringBuilder.append("+touserfullname:" + URLEncoder.encode("\"" + mailSearchModel.getMailTo() + "\"", "UTF-8"));
            } else if (mailSearchModel.isMyMailOnly()) {
                // The mailbox is checked against the literal text "Inbox", not against
                // mailBoxTypeArray.
                if (cursor != null && spnrMailList.getSelectedItem().toString().equalsIgnoreCase("Inbox")) {
                    if (cursor.moveToFirst()) {
                        cursor.moveToFirst();
                        stringBuilder.append("+touserfullname:" + URLEncoder.encode("\"" + cursor.getString(cursor.getColumnIndex(databaseField.LOGIN_USER_INFO_USER_FIRST_NAME)) + " " + cursor.getString(cursor.getColumnIndex(databaseField.LOGIN_USER_INFO_USER_LAST_NAME)) + "\"", "UTF-8"));
                    }
                }
            }
            if (!TextUtils.isEmpty(mailSearchModel.getMailFrom())) {
                stringBuilder.append("+fromuserfullname:" + URLEncoder.encode("\"" + mailSearchModel.getMailFrom() + "\"", "UTF-8"));
            } else if (mailSearchModel.isMyMailOnly()) {
                if (cursor != null && !spnrMailList.getSelectedItem().toString().equalsIgnoreCase("Inbox")) {
                    if (cursor.moveToFirst()) {
                        cursor.moveToFirst();
                        stringBuilder.append("+fromuserfullname:" + URLEncoder.encode("\"" + cursor.getString(cursor.getColumnIndex(databaseField.LOGIN_USER_INFO_USER_FIRST_NAME)) + " " + cursor.getString(cursor.getColumnIndex(databaseField.LOGIN_USER_INFO_USER_LAST_NAME)) + "\"", "UTF-8"));
                    }
                }
            }
            if (!TextUtils.isEmpty(mailSearchModel.getSubject())) {
                stringBuilder.append("+subject:" + URLEncoder.encode(mailSearchModel.getSubject(), "UTF-8"));
            }
            if (!TextUtils.isEmpty(mailSearchModel.getBody())) {
                stringBuilder.append("+corrdata:" + URLEncoder.encode(mailSearchModel.getBody(), "UTF-8"));
            }
            if (!TextUtils.isEmpty(mailSearchModel.getFromOrganizationName())) {
                stringBuilder.append("+fromtradingname:" + URLEncoder.encode(mailSearchModel.getFromOrganizationName(), "UTF-8"));
            }
            if (!TextUtils.isEmpty(mailSearchModel.getToOrganizationName())) {
                stringBuilder.append("+totradingname:" + URLEncoder.encode(mailSearchModel.getToOrganizationName(), "UTF-8"));
            }
            if (!TextUtils.isEmpty(mailSearchModel.getMailDueDate())) {
                // Date filters are stored as "start,end". The range encodes to
                // "+responsedate:[start+TO+end]", with each end passed through
                // Utils.getSearchFormatedDate, so a value without a comma leaves no second element
                // to read.
                String[] sDate = mailSearchModel.getMailDueDate().split(",");
                stringBuilder.append("+responsedate:[" + Utils.getSearchFormatedDate(sDate[0],true) + URLEncoder.encode(" TO ", "UTF-8") + Utils.getSearchFormatedDate(sDate[1],true) + "]");
            }
            if (!TextUtils.isEmpty(mailSearchModel.getMailSentDate())) {
                String[] sDate = mailSearchModel.getMailSentDate().split(",");
                stringBuilder.append("+sentdate:[" + Utils.getSearchFormatedDate(sDate[0],true) + URLEncoder.encode(" TO ", "UTF-8") + Utils.getSearchFormatedDate(sDate[1],true) + "]");
            }
            if (!TextUtils.isEmpty(mailSearchModel.getMailCloseOutDate())) {
                String[] sDate = mailSearchModel.getMailCloseOutDate().split(",");
                stringBuilder.append("+closedoutdate:[" + Utils.getSearchFormatedDate(sDate[0],true) + URLEncoder.encode(" TO ", "UTF-8") + Utils.getSearchFormatedDate(sDate[1],true) + "]");
            }
            // A comma-separated id list becomes one bracketed OR group. For "5,7,9" the trace is
            // i=0 "(corrtypeid:5+OR+", i=1 "+corrtypeid:7+OR+", i=2 "+corrtypeid:9)", and a single
            // id gives "(corrtypeid:5)".
            if (!TextUtils.isEmpty(mailSearchModel.getMailTypeId())) {
                String[] sMailTypeIds = mailSearchModel.getMailTypeId().split(",");
                for (int i = 0; i < sMailTypeIds.length; i++) {
                    if (i == 0 && sMailTypeIds.length == 1) {
                        stringBuilder.append("(corrtypeid:" + sMailTypeIds[i] + ")");
                    } else if (i == 0) {
                        stringBuilder.append("(corrtypeid:" + sMailTypeIds[i] + URLEncoder.encode(" OR ", "UTF-8"));
                    } else if (i == sMailTypeIds.length - 1) {
                        stringBuilder.append("+corrtypeid:" + sMailTypeIds[i] + ")");
                    } else {
                        stringBuilder.append("+corrtypeid:" + sMailTypeIds[i] + URLEncoder.encode(" OR ", "UTF-8"));
                    }
                }
            }
            // Spaces inside a value become "?" before encoding, and " OR " is encoded together
            // with every value except the last. So ["A","B C"] becomes
            // "(+attribute:A+OR++attribute:B%3FC)".
            if (mailSearchModel.getAttribute1() != null && mailSearchModel.getAttribute1().size() > 0) {
                for (int i = 0, count = mailSearchModel.getAttribute1().size(); i < count; i++) {
                    if (i == 0 && count == 1) {
                        stringBuilder.append("(+attribute:" + URLEncoder.encode(mailSearchModel.getAttribute1().get(i).replace(" ", "?"), "UTF-8") + ")");
                    } else if (i == 0) {
                        stringBuilder.append("(+attribute:" + URLEncoder.encode(mailSearchModel.getAttribute1().get(i).replace(" ", "?") + " OR ", "UTF-8"));
                    } else if (i == count - 1) {
                        stringBuilder.append("+attribute:" + URLEncoder.encode(mailSearchModel.getAttribute1().get(i).replace(" ", "?"), "UTF-8") + ")");
                    } else {
                        stringBuilder.append("+attribute:" + URLEncoder.encode(mailSearchModel.getAttribute1().get(i).replace(" ", "?") + " OR ", "UTF-8"));
                    }
                }
            }
            if (mailSearchModel.getAttribute2() != null && mailSearchModel.getAttribute2().size() > 0) {
                for (int i = 0, count = mailSearchModel.getAttribute2().size(); i < count; i++) {
                    if (i == 0 && count == 1) {
                        stringBuilder.append("(+secondaryattribute:" + URLEncoder.encode(mailSearchModel.getAttribute2().get(i).replace(" ", "?"), "UTF-8") + ")");
                    } else if (i == 0) {
                        stringBuilder.append("(+secondaryattribute:" + URLEncoder.encode(mailSearchModel.getAttribute2().get(i).replace(" ", "?") + " OR ", "UTF-8"));
                    } else if (i == count - 1) {
                        stringBuilder.append("+secondaryattribute:" + URLEncoder.encode(mailSearchModel.getAttribute2().get(i).replace(" ", "?"), "UTF-8") + ")");
                    } else {
                        stringBuilder.append("+secondaryattribute:" + URLEncoder.encode(mailSearchModel.getAttribute2().get(i).replace(" ", "?") + " OR ", "UTF-8"));
                    }
                }
            }
            if (mailSearchModel.getAttribute3() != null && mailSearchModel.getAttribute3().size() > 0) {
                for (int i = 0, count = mailSearchModel.getAttribute3().size(); i < count; i++) {
                    if (i == 0 && count == 1) {
                        stringBuilder.append("(+thirdattribute:" + URLEncoder.encode(mailSearchModel.getAttribute3().get(i).replace(" ", "?"), "UTF-8") + ")");
                    } else if (i == 0) {
                        stringBuilder.append("(+thirdattribute:" + URLEncoder.encode(mailSearchModel.getAttribute3().get(i).replace(" ", "?") + " OR ", "UTF-8"));
                    } else if (i == count - 1) {
                        stringBuilder.append("+thirdattribute:" + URLEncoder.encode(mailSearchModel.getAttribute3().get(i).replace(" ", "?"), "UTF-8") + ")");
                    } else {
                        stringBuilder.append("+thirdattribute:" + URLEncoder.encode(mailSearchModel.getAttribute3().get(i).replace(" ", "?") + " OR ", "UTF-8"));
                    }
                }
            }

            if (mailSearchModel.getAttribute4() != null && mailSearchModel.getAttribute4().size() > 0) {
                for (int i = 0, count = mailSearchModel.getAttribute4().size(); i < count; i++) {
                    if (i == 0 && count == 1) {
                        stringBuilder.append("(+fourthattribute:" + URLEncoder.encode(mailSearchModel.getAttribute4().get(i).replace(" ", "?"), "UTF-8") + ")");
                    } else if (i == 0) {
                        stringBuilder.append("(+fourthattribute:" + URLEncoder.encode(mailSearchModel.getAttribute4().get(i).replace(" ", "?") + " OR ", "UTF-8"));
                    } else if (i == count - 1) {
                        stringBuilder.append("+fourthattribute:" + URLEncoder.encode(mailSearchModel.getAttribute4().get(i).replace(" ", "?"), "UTF-8") + ")");
                    } else {
                        stringBuilder.append("+fourthattribute:" + URLEncoder.encode(mailSearchModel.getAttribute4().get(i).replace(" ", "?") + " OR ", "UTF-8"));
                    }
                }
            }
            // Status ids and, below, reason-for-issue ids follow the same bracketed OR pattern as
            // the mail types, with a "+" before the first field name.
            if (!TextUtils.isEmpty(mailSearchModel.getMailStatusId())) {
                String[] sMailTypeIds = mailSearchModel.getMailStatusId().split(",");
                for (int i = 0; i < sMailTypeIds.length; i++) {
                    if (i == 0 && sMailTypeIds.length == 1) {
                        stringBuilder.append("(+tostatusid:" + sMailTypeIds[i] + ")");
                    } else if (i == 0) {
                        stringBuilder.append("(+tostatusid:" + sMailTypeIds[i] + URLEncoder.encode(" OR ", "UTF-8"));
                    } else if (i == sMailTypeIds.length - 1) {
                        stringBuilder.append("+tostatusid:" + sMailTypeIds[i] + ")");
                    } else {
                        stringBuilder.append("+tostatusid:" + sMailTypeIds[i] + URLEncoder.encode(" OR ", "UTF-8"));
                    }
                }
            }
            if (!TextUtils.isEmpty(mailSearchModel.getReasonForIssueId())) {
                String[] sReason = mailSearchModel.getReasonForIssueId().split(",");
                for (int i = 0; i < sReason.length; i++) {
                    if (i == 0 && sReason.length == 1) {
                        stringBuilder.append("(+reasonforissueid:" + sReason[i] + ")");
                    } else if (i == 0) {
                        stringBuilder.append("(+reasonforissueid:" + sReason[i] + URLEncoder.encode(" OR ", "UTF-8"));
                    } else if (i == sReason.length - 1) {
                        stringBuilder.append("+reasonforissueid:" + sReason[i] + ")");
                    } else {
                        stringBuilder.append("+reasonforissueid:" + sReason[i] + URLEncoder.encode(" OR ", "UTF-8"));
                    }
                }
            }

            // Each custom field with a value must carry "DataType" and "Identifier" entries.
            // BOOLEAN maps "yes" to 1 and anything else to 0, USER keeps only the names, DATE
            // swaps dashes for slashes without encoding, and other types are added without
            // brackets.
            if (mailSearchModel.getCustomFields() != null && mailSearchModel.getCustomFields().size() > 0) {
                for (int i = 0, count = mailSearchModel.getCustomFields().size(); i < count; i++) {
                    final HashMap<String, String> customField = mailSearchModel.getCustomFields().get(i);
                    if (!TextUtils.isEmpty(customField.get("Value"))) {
                        if (customField.get("DataType").equalsIgnoreCase("BOOLEAN")) {
                            stringBuilder.append("(+" + customField.get("Identifier") + ":" + (customField.get("Value").equalsIgnoreCase("yes") ? "1" : "0") + ")");
                        } else if (customField.get("DataType").equalsIgnoreCase("SINGLE_SELECT")) {
                            stringBuilder.append("(+" + customField.get("Identifier") + ":" + URLEncoder.encode(customField.get("Value"), "UTF-8") + ")");
                        } else if (customField.get("DataType").equalsIgnoreCase("MULTI_SELECT")) {
                            stringBuilder.append("(+" + customField.get("Identifier") + ":" + URLEncoder.encode(customField.get("Value"), "UTF-8") + ")");
                        } else if (customField.get("DataType").equalsIgnoreCase("USER")) {
                            String userListForCustomField = getUserListForCustomField(customField);
                            stringBuilder.append("(+" + customField.get("Identifier") + ":" + URLEncoder.encode(userListForCustomField, "UTF-8") + ")");
                        } else if (customField.get("DataType").equalsIgnoreCase("DATE")) {
                            stringBuilder.append("(+" + customField.get("Identifier") + ":" + customField.get("Value").replaceAll("-", "/") + ")");
                        } else {
                            stringBuilder.append("+" + customField.get("Identifier") + ":" + URLEncoder.encode(customField.get("Value"), "UTF-8"));
                        }
                    }
                }
            }

            // Restricted fields take their identifier from the map key named by
            // MAIL_SCHEMA_RESTRICTED_FIELDS_IDENTIFIER and have no USER or MULTI_SELECT branch, so
            // those types fall through to the plain encoded form.
            if (mailSearchModel.getArrRestrictedFields() != null && mailSearchModel.getArrRestrictedFields().size() > 0) {
                for (int i = 0, count = mailSearchModel.getArrRestrictedFields().size(); i < count; i++) {
                    final HashMap<String, String> restrictedField = mailSearchModel.getArrRestrictedFields().get(i);
                    if (!TextUtils.isEmpty(restrictedField.get("Value"))) {
                        if (restrictedField.get("DataType").equalsIgnoreCase("BOOLEAN")) {
                            stringBuilder.append("(+" + restrictedField.get(databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_IDENTIFIER) + ":" + (restrictedField.get("Value").equalsIgnoreCase("yes") ? "1" : "0") + ")");
                        } else if (restrictedField.get("DataType").equalsIgnoreCase("SINGLE_SELECT")) {
                            stringBuilder.append("(+" + restrictedField.get(databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_IDENTIFIER) + ":" + URLEncoder.encode(restrictedField.get("Value"), "UTF-8") + ")");
                        } else if (restrictedField.get("DataType").equalsIgnoreCase("DATE")) {
                            stringBuilder.append("(+" + restrictedField.get(databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_IDENTIFIER) + ":" + restrictedField.get("Value").replaceAll("-", "/") + ")");
                        } else {
                            stringBuilder.append("+" + restrictedField.get(databaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_IDENTIFIER) + ":" + URLEncoder.encode(restrictedField.get("Value"), "UTF-8"));
                        }
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The login cursor stays open through the whole build because both the To and From
        // branches may read it.
        if (cursor != null) {
            cursor.close();
        }

        // Maps spinner text to the mailbox. Positions 2 and 3 cross over, to OUTBOX (3) and
        // WEB_DRAFT (2), and text matching no entry leaves the previous mailboxTypeId in place.
        String strMailBoxType = spnrMailList.getSelectedItem().toString();
        if (strMailBoxType.equalsIgnoreCase(mailBoxTypeArray[INBOX])) {
            mailboxTypeId = INBOX;
        } else if (strMailBoxType.equalsIgnoreCase(mailBoxTypeArray[SENT])) {
            mailboxTypeId = SENT;
        } else if (strMailBoxType.equalsIgnoreCase(mailBoxTypeArray[2])) {
            mailboxTypeId = OUTBOX;
        } else if (strMailBoxType.equalsIgnoreCase(mailBoxTypeArray[3])) {
            mailboxTypeId = WEB_DRAFT;

        } else if (strMailBoxType.equalsIgnoreCase(mailBoxTypeArray[4])) {
            mailboxTypeId = MOBILE_DRAFT;

        }
        // Recomputed after the mailbox is known, because the favorites radio group is shown only
        // in the inbox.
        setFavoriteViewVisibility(null);
        loadMails(stringBuilder.toString());
    }

    /**
     * The value holds entries joined by ", ", each of the form "name - rest". Only the part before
     * " - " is kept, so "u1 - X, u2 - Y" yields "u1, u2", and a missing value yields "".
     */
    private String getUserListForCustomField(HashMap<String, String> user) {
        String strUsers = user.get("Value");
        if (strUsers != null) {
            String[] sUsers = strUsers.split(", ");
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < sUsers.length; i++) {
                String[] sUser = sUsers[i].split(" - ");
                // An entry that splits into no parts adds nothing.
                if (sUser.length > 0) {
                    stringBuilder.append(sUser[0]);
                    if (i < sUsers.length - 1) {
                        stringBuilder.append(", ");
                    }
                }
            }
            return stringBuilder.toString();
        }
        return "";
    }

    /**
     * Stores the starred-row count for the project, filtered by strQuery when it is non-null, and
     * shows the All/Favorites group only in the inbox when that count is above 0.
     */
    private void setFavoriteViewVisibility(String strQuery) {
        favoriteMailCount = soldenorApp.getDatabase().getMailCount(soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), ""), 1, strQuery);
        if (mailboxTypeId == INBOX && favoriteMailCount > 0) {
            rgMails.setVisibility(View.VISIBLE);
        } else {
            rgMails.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the same count as setFavoriteViewVisibility but shows it in the counter instead, in
     * the inbox only. Callers use the same filter text they then pass to loadFavoriteMails.
     */
    private void setFavoriteMailCount(String strQuery) {
        favoriteMailCount = soldenorApp.getDatabase().getMailCount(soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), ""), 1, strQuery);
        if (mailboxTypeId == INBOX && favoriteMailCount > 0) {
            tvTotalMail.setText("(" + favoriteMailCount + ")");
        } else {
            tvTotalMail.setText("");
        }
    }

    /**
     * Loads the mails that match a query MailOptionsFragment built, from the mailbox at the given
     * position of mail_box_type (mapped as in prepareSearchQuery).
     */
    public void searchMails(String strQuery, int mailBoxPosition) {
        // Applies the same crossed mapping as prepareSearchQuery: position 2 becomes OUTBOX (3),
        // position 3 becomes WEB_DRAFT (2), and 0, 1 and 4 are kept.
        mailboxTypeId = mailBoxPosition == 2 ? OUTBOX : mailBoxPosition == 3 ? WEB_DRAFT : mailBoxPosition;
        loadMails(strQuery);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only successful results are handled. 501 carries the refined MailSearchModel and
        // rebuilds the query, and 502 comes back from the mail editor.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 501 && intent != null) {
                mailSearchModel = (MailSearchModel) intent.getSerializableExtra(getString(R.string.intent_mail_search_model));
                prepareSearchQuery();
                hideMailDetailData();
            }else if (requestCode == 502 && mailboxTypeId == MOBILE_DRAFT) {
                loadDratMails();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Shows the detail pane and loads the mail into it. The third flag is false only for SENT, and
     * this fragment and the row position go along with it.
     */
    public void loadMailDetailFragment(String mailId, int position) {
        ((MailActivity) getActivity()).setDisplayFragment(0, 1);
        MailDetailFragment mailDetailFragment = (MailDetailFragment) getFragmentManager().findFragmentById(R.id.mail_detail_fragment);
        if(mailboxTypeId ==SENT){
            mailDetailFragment.loadData(mailId, false, false, mailboxTypeId, this, position);
        }else {
            mailDetailFragment.loadData(mailId, false, true, mailboxTypeId, this, position);
        }

    }

    /**
     * Opens the editor on an existing device draft. Code 502 makes the draft list reload on
     * return.
     */
    public void loadDraftMailScreen(String mailId){
        Intent intent = new Intent(getActivity(), NewMailActivity.class);
        intent.putExtra(getString(R.string.intent_mail_draft_id), mailId);
        startActivityForResult(intent, 502);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public void setWhiteBG() {
        llParent.setBackgroundColor(getResources().getColor(R.color.White));
    }

    public void setGrayBG() {
        llParent.setBackgroundColor(getResources().getColor(R.color.common_bg_gray));
    }

    /**
     * Resets the shared buttons and footer, remembers the query for paging, and chooses a source.
     * WEB_DRAFT reads the outbox table, OUTBOX reads device drafts or the web depending on
     * rgDrafts, and every other mailbox reads favorites, the web or the cache.
     */
    private void loadMails(String strQuery) {
        tvTotalMail.setText("");
        // Run before the branches so the favorites group reflects the current mailbox when the
        // rgMails check below reads its visibility.
        setFavoriteViewVisibility(null);
        footerView.setVisibility(View.GONE);
        ibNewMail.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.GONE);
        btnRemove.setVisibility(View.GONE);
        btnEdit.setVisibility(View.GONE);
        this.strQuery = strQuery;
        if (mailboxTypeId == WEB_DRAFT) {
            llTotalResults.setVisibility(View.VISIBLE);
            llSuperSearch.setVisibility(View.VISIBLE);
            rgDrafts.setVisibility(View.GONE);
            tvDraftMessage.setVisibility(View.GONE);
            loadOutboxMail();
        } else if (mailboxTypeId == OUTBOX) {
            ibSync.setVisibility(View.GONE);
            llTotalResults.setVisibility(View.GONE);
            llSuperSearch.setVisibility(View.GONE);
            rgDrafts.setVisibility(View.VISIBLE);
            // The device radio switches mailboxTypeId to MOBILE_DRAFT, which the swipe and
            // row-click handlers check before acting on the rows.
            if (rgDrafts.getCheckedRadioButtonId() == R.id.mail_list_fragment_rb_device) {
                loadDratMails();
                mailboxTypeId = MOBILE_DRAFT;
            } else {
                mailboxTypeId = OUTBOX;
                tvDraftMessage.setVisibility(View.VISIBLE);
                if (WebService.isNetworkAvailable(getActivity())) {
                    // A fresh WSMailList and adapter must exist before the task starts, because
                    // the task fills that object's list in the background and only refreshes the
                    // adapter afterwards.
                    setAdapterToListView();
                    asyncMailList = new AsyncMailList();
                    // An empty page argument asks for the first page. The footer later passes
                    // explicit page numbers.
                    asyncMailList.execute(String.valueOf(mailboxTypeId), "", strQuery, MAIL_FROM_WS);
                } else {
                    // Offline: the web list and adapter are dropped and the user is asked whether
                    // to show cached mail instead.
                    wsMailList = null;
                    listAdapter = null;
                    lvMailList.setAdapter(null);
                    showDialogForSearchMailCache();
                }
            }
        } else {
            ibSync.setVisibility(View.GONE);
            llTotalResults.setVisibility(View.VISIBLE);
            llSuperSearch.setVisibility(View.VISIBLE);
            rgDrafts.setVisibility(View.GONE);
            tvDraftMessage.setVisibility(View.GONE);
            // Favorites mode survives a reload only while the group is visible, that is, in the
            // inbox with at least one starred mail.
            if (rgMails.getVisibility() == View.VISIBLE && rgMails.getCheckedRadioButtonId() == R.id.mail_list_fragment_rb_favorites) {
                // clearView resets currentPage to 0 and empties the search box, so the favorites
                // load starts from the first unfiltered page.
                clearView();
                llTotalResults.setVisibility(View.GONE);
                mailsFrom = MAIL_FROM_FAVORITE;
                loadFavoriteMails(null);
            } else {
                if (WebService.isNetworkAvailable(getActivity())) {
                    mailsFrom = MAIL_FROM_WS;
                    setAdapterToListView();
                    asyncMailList = new AsyncMailList();
                    asyncMailList.execute(String.valueOf(mailboxTypeId), "", strQuery, MAIL_FROM_WS);
                } else {
                    mailsFrom = MAIL_FROM_CACHE;
                    wsMailList = null;
                    listAdapter = null;
                    lvMailList.setAdapter(null);
                    showDialogForSearchMailCache();
                }
            }

        }
    }

    /**
     * Lists the logged-in user's device drafts for the project, each time into a new adapter. If
     * there is no login row, nothing changes and userId keeps its old value.
     */
    private void loadDratMails() {
        Cursor loginCursor = soldenorApp.getDatabase().getLoginUserInfo();
        if (loginCursor != null && loginCursor.getCount() > 0) {
            loginCursor.moveToFirst();
            // Stored in the field because deleteDraftOrOutboxMail needs the same user id to delete
            // a swiped draft.
            userId = (loginCursor.getString(loginCursor.getColumnIndex(databaseField.LOGIN_USER_INFO_USER_ID)));
            Cursor cursor = soldenorApp.getDatabase().getDraftMail(userId, soldenorApp.sharedPreferences.getString(getActivity().getString(R.string.pref_project_id), ""));
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    lvMailList.setVisibility(View.VISIBLE);
                    tvNoMail.setVisibility(View.GONE);
                    tvTotalMail.setText("(" + cursor.getCount() + ")");
                    // This local list shadows the field of the same name, so loading drafts leaves
                    // the favorites rows untouched.
                    ArrayList<TaskListMailModel> mailModelList = new ArrayList<>();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        TaskListMailModel taskListMailModel = new TaskListMailModel();
                        taskListMailModel.setMailNo("N/A");
                        taskListMailModel.setMailId(cursor.getString(cursor.getColumnIndex(databaseField.DRAFT_MAIL_ID)));
                        taskListMailModel.setSubject(cursor.getString(cursor.getColumnIndex(databaseField.DRAFT_MAIL_SUBJECT)));
                        taskListMailModel.setSentDate(Utils.getMailListFormattedDate(cursor.getString(cursor.getColumnIndex(databaseField.DRAFT_MAIL_CREATION_DATE))));
                        taskListMailModel.setToUserName(cursor.getString(cursor.getColumnIndex(databaseField.DRAFT_MAIL_TO_USER)));
                        taskListMailModel.setFromUserName(cursor.getString(cursor.getColumnIndex(databaseField.DRAFT_MAIL_FROM_USER)));
                        taskListMailModel.setStatus("N/A");
                        taskListMailModel.setCorrespondenceType(cursor.getString(cursor.getColumnIndex(databaseField.DRAFT_MAIL_MAIL_TYPE)));
                        // The attachment count column is read as text and parsed, so it must hold
                        // a number.
                        taskListMailModel.setTotalAttachment(Integer.valueOf(cursor.getString(cursor.getColumnIndex(databaseField.DRAFT_MAIL_ATTACHMENT))));
                        taskListMailModel.setConfidential(cursor.getInt(cursor.getColumnIndex(databaseField.DRAFT_MAIL_IS_CONFIDENTIAL)) == 1 ? true : false);
                        mailModelList.add(taskListMailModel);
                    }
                    mailListDraftBoxAdapter = new MailListDraftBoxAdapter(getActivity(), mailModelList, this);
                    lvMailList.setAdapter(mailListDraftBoxAdapter);
                } else {
                    tvNoMail.setVisibility(View.VISIBLE);
                    lvMailList.setVisibility(View.GONE);
                    tvTotalMail.setText("");
                }
                cursor.close();
            } else {
                tvNoMail.setVisibility(View.VISIBLE);
                lvMailList.setVisibility(View.GONE);
                tvTotalMail.setText("");
            }
            loginCursor.close();

        }
    }

    /**
     * Lists the project's outbox rows. It also runs after every successful send, so the adapter's
     * count always equals the rows still queued, which AsyncTaskSendMail's onPostExecute reads.
     */
    private void loadOutboxMail() {
        ArrayList<TaskListMailModel> outBoxMailList = new ArrayList<>();
        Cursor cursor = soldenorApp.getDatabase().getOutBoxMail(soldenorApp.sharedPreferences.getString(getActivity().getString(R.string.pref_project_id), ""));
        if (cursor.getCount() > 0) {
            lvMailList.setVisibility(View.VISIBLE);
            ibSync.setVisibility(View.VISIBLE);
            tvNoMail.setVisibility(View.GONE);
            tvTotalMail.setText("(" + cursor.getCount() + ")");
        } else {
            // With an empty outbox the sync button stays INVISIBLE, keeping its space, and the
            // counter is cleared.
            ibSync.setVisibility(View.INVISIBLE);
            tvTotalMail.setText("");
        }
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            TaskListMailModel taskListMailModel = new TaskListMailModel();
            taskListMailModel.setMailNo("");
            taskListMailModel.setMailId(cursor.getString(cursor.getColumnIndex(databaseField.OUT_BOX_MAIL_ID)));
            taskListMailModel.setSubject(cursor.getString(cursor.getColumnIndex(databaseField.OUT_BOX_SUBJECT)));
            taskListMailModel.setSentDate(Utils.getMailListFormattedDate(cursor.getString(cursor.getColumnIndex(databaseField.OUT_BOX_CREATION_DATE))));
            taskListMailModel.setToUserName(cursor.getString(cursor.getColumnIndex(databaseField.OUT_BOX_TO_USER)));
            taskListMailModel.setStatus("N/A");
            taskListMailModel.setCorrespondenceType(cursor.getString(cursor.getColumnIndex(databaseField.OUT_BOX_MAIL_TYPE)));
            taskListMailModel.setTotalAttachment(cursor.getInt(cursor.getColumnIndex(databaseField.OUT_BOX_ATTACHMENT_COUNT)));
            outBoxMailList.add(taskListMailModel);
        }
        mailListOutBoxAdapter = new MailListOutBoxAdapter(getActivity(), outBoxMailList);
        lvMailList.setAdapter(mailListOutBoxAdapter);
        cursor.close();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // rgDrafts switches between device drafts and the web's draft-style mailbox. The web path
        // reuses the stored strQuery and a fresh adapter, as loadMails does.
        if (group == rgDrafts) {
            if (checkedId == R.id.mail_list_fragment_rb_device) {
                tvTotalMail.setText("");
                footerView.setVisibility(View.GONE);
                mailboxTypeId = MOBILE_DRAFT;
                loadDratMails();
                tvDraftMessage.setVisibility(View.GONE);
                hideMailDetailData();
            } else {
                tvTotalMail.setText("");
                footerView.setVisibility(View.GONE);
                mailboxTypeId = OUTBOX;
                tvDraftMessage.setVisibility(View.VISIBLE);
                if (WebService.isNetworkAvailable(getActivity())) {
                    setAdapterToListView();
                    asyncMailList = new AsyncMailList();
                    asyncMailList.execute(String.valueOf(mailboxTypeId), "", strQuery, MAIL_FROM_WS);
                } else {
                    wsMailList = null;
                    listAdapter = null;
                    lvMailList.setAdapter(null);
                    showDialogForSearchMailCache();
                }
            }
        } else if (group == rgMails) {
            // Every change in rgMails starts from a clean view, with page 0, an empty search box
            // and a hidden footer.
            clearView();
            Utils.hideSoftKeyBoard(getActivity(), etSuperSearch);
            if (checkedId == R.id.mail_list_fragment_rb_all) {
                ibNewMail.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.GONE);
                btnRemove.setVisibility(View.GONE);
                btnEdit.setVisibility(View.GONE);
                hideMailDetailData();
                // Going back to All drops every filter and rebuilds the query, which reloads the
                // web or cache list for the current mailbox.
                mailSearchModel = new MailSearchModel();
                prepareSearchQuery();
                llTotalResults.setVisibility(View.VISIBLE);
                setFavoriteViewVisibility(null);
            } else {
                ibNewMail.setVisibility(View.GONE);
                llTotalResults.setVisibility(View.GONE);
                // mailsFrom is set before the load so the footer and star callbacks act on the
                // local favorites from then on.
                mailsFrom = MAIL_FROM_FAVORITE;
                loadFavoriteMails(null);
            }
        }
    }

    /**
     * Shows one page of starred mail, starting at currentPage, for strQuery. favoriteMailCount
     * must already hold the count for the same filter, since the counter and footer are taken from
     * it.
     */
    private void loadFavoriteMails(String strQuery) {
        btnRemove.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
        tvTotalMail.setText("(" + favoriteMailCount + ")");
        Cursor cursor = soldenorApp.getDatabase().getMailDetailByPagination(soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), ""), 1, currentPage, strQuery);
        if (cursor != null && cursor.getCount() > 0) {
            btnEdit.setVisibility(View.VISIBLE);
            mailModelList = new ArrayList<>();
            tvNoMail.setVisibility(View.GONE);
            lvMailList.setVisibility(View.VISIBLE);
            addMailDetailsToListFromCursor(cursor);
            listAdapter = new MailListAdapter(getActivity(), mailModelList, this);
            lvMailList.setAdapter(listAdapter);
            // The footer stays while fewer rows are loaded than the count. With 25 starred mails
            // and 20 on the first page, it is shown.
            if (mailModelList.size() < favoriteMailCount) {
                footerView.setVisibility(View.VISIBLE);
            } else {
                footerView.setVisibility(View.GONE);
            }
            lvMailList.setVisibility(View.VISIBLE);
            tvNoMail.setVisibility(View.GONE);
        } else {
            // An empty page zeroes the count, so later footer and removal logic see no favorites.
            favoriteMailCount = 0;
            lvMailList.setVisibility(View.GONE);
            tvNoMail.setVisibility(View.VISIBLE);
            tvTotalMail.setText("");
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Appends every row from the cursor's current position onward to the mailModelList field, so a
     * freshly opened cursor (before its first row) adds all its rows. The field must already
     * exist.
     */
    private void addMailDetailsToListFromCursor(Cursor cursor) {
        while (cursor.moveToNext()) {
            TaskListMailModel taskListMailModel = new TaskListMailModel();
            taskListMailModel.setMailId(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DETAIL_MAIL_ID)));
            taskListMailModel.setMailNo(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DETAIL_MAIL_NO)));
            taskListMailModel.setSubject(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DETAIL_SUBJECT)));
            taskListMailModel.setCorrespondenceType(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DETAIL_TYPE)));
            taskListMailModel.setSentDate(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DETAIL_DATE)));
            taskListMailModel.setStatus(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DETAIL_STATUS)));
            taskListMailModel.setToUserName(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DETAIL_TO_USER)));
            taskListMailModel.setToUserOrganizationName(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DETAIL_TO_USER_ORG)));
            taskListMailModel.setFromUserName(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DETAIL_FROM_USER)));
            taskListMailModel.setFromUserOrganizationName(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DETAIL_FROM_USER_ORG)));
            taskListMailModel.setResponse(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DETAIL_RESPONSE)));
            taskListMailModel.setFavoriteStatus(cursor.getInt(cursor.getColumnIndex(databaseField.MAIL_DETAIL_IS_FAVORITE)));
            taskListMailModel.setAttachmentFileSize(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DETAIL_HAS_ATTACHMENT)));
            taskListMailModel.setConfidential(cursor.getInt(cursor.getColumnIndex(databaseField.MAIL_DETAIL_IS_CONFIDENTIAL)) == 1 ? true : false);
            mailModelList.add(taskListMailModel);
        }
    }

    @Override
    public void onAddToFavorite(int position) {

    }

    /**
     * Only the favorites list reacts to a removed star. The row leaves mailModelList at that
     * position and the count drops by one without a new query, and at zero the All radio is
     * checked, which reloads the inbox.
     */
    @Override
    public void onRemoveFromFavorite(int position) {
        if (mailsFrom.equals(MAIL_FROM_FAVORITE)) {
            hideMailDetailData();
            mailModelList.remove(position);
            listAdapter.notifyDataSetChanged();
            favoriteMailCount--;
            if (favoriteMailCount > 0) {
                tvTotalMail.setText("(" + favoriteMailCount + ")");
            } else {
                tvTotalMail.setText("");
                rgMails.setVisibility(View.GONE);
                btnEdit.setVisibility(View.GONE);
                btnRemove.setVisibility(View.GONE);
                btnCancel.setVisibility(View.GONE);
                rbAll.setChecked(true);
            }
        }

    }

    /**
     * params are the mailbox id as text, the page ("" for the first), the query and the source
     * tag. doInBackground reads the mailbox from the mailboxTypeId field, so that field must hold
     * the right value while the task runs.
     */
    private class AsyncMailList extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shares mProgressDialog with AsyncTaskSendMail and onDestroyView, which dismiss
            // whatever dialog the field holds. It is shown only if the activity is not finishing.
            mProgressDialog = new ProgressDialog(getActivity());
            if (!getActivity().isFinishing()) {
                mProgressDialog.setCancelable(false);
                if (WebService.isNetworkAvailable(getActivity())) {
                    mProgressDialog.setMessage(getString(R.string.progress_dialog_wait));
                } else {
                    mProgressDialog.setMessage(getString(R.string.progress_dialog_no_wifi_connection));
                }
                mProgressDialog.show();
                // The dialog is not cancelable, so this key listener handles back instead. Back
                // cancels the load, leaves the screen and closes the dialog, and every key is
                // consumed by returning true.
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && asyncMailList != null) {
                            asyncMailList.cancel(true);
                            ((MailActivity) getActivity()).onBackPressed();
                            mProgressDialog.dismiss();
                        }
                        return true;
                    }
                });
            }

        }

        @Override
        protected String doInBackground(String... params) {
            if(params[3].equals(MAIL_FROM_WS)){
                // Runs off the main thread and fills the list inside wsMailList, which
                // setAdapterToListView created before the task started.
                wsMailList.executeService(mailboxTypeId, params[1], params[2]);
                return MAIL_FROM_WS;
            }else if(params[3].equals(MAIL_FROM_CACHE)){
                cacheListModel = soldenorApp.getDatabase().getCacheMailList(soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), null),mailboxTypeId);
                return MAIL_FROM_CACHE;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String strResult) {
            super.onPostExecute(strResult);
            // A cancelled load must not touch views, since cancellation comes from back or from
            // onDestroyView.
            if (isCancelled()) {
                return;
            }
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            if(strResult.equals(MAIL_FROM_WS)){
                if (wsMailList != null && wsMailList.taskListMailModelArrayList.size() > 0) {
                    lvMailList.setVisibility(View.VISIBLE);
                    tvNoMail.setVisibility(View.GONE);
                    // The server's page numbers decide the footer. totalPage "3" with
                    // currentPageNo "1" shows it, and currentPageNo "3" hides it.
                    totalPages = Integer.parseInt(wsMailList.totalPage);
                    currentPage = Integer.parseInt(wsMailList.currentPageNo);
                    if (currentPage < totalPages) {
                        footerView.setVisibility(View.VISIBLE);
                    } else {
                        footerView.setVisibility(View.GONE);
                    }
                    tvTotalMail.setText("(" + wsMailList.totalMails + ")");
                    // The adapter already wraps wsMailList's list, so a refresh is enough and no
                    // new adapter is set.
                    listAdapter.notifyDataSetChanged();
                } else {
                    lvMailList.setVisibility(View.GONE);
                    tvNoMail.setVisibility(View.VISIBLE);
                    tvNoMail.setText(getString(R.string.alert_no_result));
                    // An empty web result shows the service's error text when it reported an
                    // error, and a generic no-result message otherwise.
                    if (wsMailList.isError) {
                        displayDialog(getString(R.string.app_name), wsMailList.errorDesc);
                    } else {
                        displayDialog(getString(R.string.app_name), getString(R.string.alert_no_search_result));
                    }
                }
            }else if(strResult.equals(MAIL_FROM_CACHE)){
                if (cacheListModel != null && cacheListModel.size() > 0) {
                    lvMailList.setVisibility(View.VISIBLE);
                    tvNoMail.setVisibility(View.GONE);
                    tvTotalMail.setText("(" + cacheListModel.size() + ")");
                    // Cached rows get their own adapter. mailsFrom is then MAIL_FROM_CACHE, which
                    // the footer does not page.
                    listAdapter = new MailListAdapter(getActivity(), cacheListModel,MailListFragment.this);
                    lvMailList.setAdapter(listAdapter);
                } else {
                    lvMailList.setVisibility(View.GONE);
                    tvNoMail.setVisibility(View.VISIBLE);
                    tvNoMail.setText(getString(R.string.alert_no_result));
                    displayDialog(getString(R.string.app_name), getString(R.string.alert_no_mail_in_cache));
                }
            }else{
                lvMailList.setVisibility(View.GONE);
                tvNoMail.setVisibility(View.VISIBLE);
                tvNoMail.setText(getString(R.string.alert_no_result));
                displayDialog(getString(R.string.app_name), getString(R.string.alert_no_search_result));
            }
        }
    }

    /**
     * Plain one-button alert that cannot be cancelled, used for the web and cache results.
     */
    public void displayDialog(String strTitle, String strMessage) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(strTitle);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(strMessage);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling keeps onPostExecute from running against destroyed views. The send task's
        // onCancelled still closes its cursor.
        if (asyncMailList != null && asyncMailList.getStatus() == AsyncTask.Status.RUNNING) {
            asyncMailList.cancel(true);
        }
        if (asyncTaskSendMail != null && asyncTaskSendMail.getStatus() == AsyncTask.Status.RUNNING) {
            asyncTaskSendMail.cancel(true);
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Sends every queued outbox row in turn. It takes ownership of the cursor and closes it in
     * onPostExecute, or in onCancelled when the task is cancelled.
     */
    private class AsyncTaskSendMail extends AsyncTask<Void, Void, String[]> {
        /**
         * Owned by this task from construction on and closed exactly once, in onPostExecute or
         * onCancelled.
         */
        private Cursor cursor;
        /**
         * Indexes into the outbox category value after splitting it on R.string.split: the
         * category code first, the original mail id second.
         */
        private final int MAIL_CATEGORY = 0;
        private final int MAIL_ID = 1;

        public AsyncTaskSendMail(Cursor cursor) {
            this.cursor = cursor;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(getActivity());
            if (!getActivity().isFinishing()) {
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage(getString(R.string.progress_dialog_wait));
                mProgressDialog.show();
            }
        }

        @Override
        protected String[] doInBackground(Void... params) {
            String[] returnData = null;
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String url = "";
                String mailType = cursor.getString(cursor.getColumnIndex(databaseField.OUT_BOX_MAIL_CATEGORY));
                if (!TextUtils.isEmpty(mailType)) {
                    String sMailType[] = mailType.split(getString(R.string.split));
                    // category 101: new mail, 103: forward, 102: reply
                    if (Integer.valueOf(sMailType[MAIL_CATEGORY]) == 101) {
                        url = getString(R.string.base_url, soldenorApp.sharedPreferences.getString(getString(R.string.pref_select_location), null)) + "projects/" + soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), "") + "/mail";
                    } else if (Integer.valueOf(sMailType[MAIL_CATEGORY]) == 103) {
                        url = getString(R.string.base_url, soldenorApp.sharedPreferences.getString(getString(R.string.pref_select_location), null)) + "projects/" + soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), "") + "/mail/" + sMailType[MAIL_ID] + "/forward";
                    } else if (Integer.valueOf(sMailType[MAIL_CATEGORY]) == 102) {
                        url = getString(R.string.base_url, soldenorApp.sharedPreferences.getString(getString(R.string.pref_select_location), null)) + "projects/" + soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), "") + "/mail/" + sMailType[MAIL_ID] + "/reply";
                    }
                } else {
                    url = getString(R.string.base_url, soldenorApp.sharedPreferences.getString(getString(R.string.pref_select_location), null)) + "projects/" + soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), "") + "/mail";
                }
                ArrayList<String> attachments = new ArrayList<>();
                // Local attachment paths are stored in one column joined by R.string.split. An
                // empty column sends no attachments.
                if (cursor.getString(cursor.getColumnIndex(databaseField.OUT_BOX_LOCAL_FILE)).length() > 0) {
                    Collections.addAll(attachments, cursor.getString(cursor.getColumnIndex(databaseField.OUT_BOX_LOCAL_FILE)).split(getString(R.string.split)));
                }
                WebService webService = new WebService(getActivity());
                returnData = webService.webserviceSendMail(url, new StringBuffer(cursor.getString(cursor.getColumnIndex(databaseField.OUT_BOX_MAIL_DATA))), attachments, 1002);
                // A non-null first element means the send worked: the row is deleted and
                // publishProgress makes the main thread reload the outbox list. A failed row stays
                // queued for the next sync.
                if (returnData[0] != null) {
                    soldenorApp.getDatabase().deleteOutBoxMail(Integer.parseInt(cursor.getString(cursor.getColumnIndex(databaseField.OUT_BOX_MAIL_ID))), soldenorApp.sharedPreferences.getString(getActivity().getString(R.string.pref_project_id), ""));
                    publishProgress();
                } else {
                    String errorMessage = returnData[1];
                    returnData = null;
                }
            }
            return returnData;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // Reloads from the database, so the list shrinks as each mail is sent.
            loadOutboxMail();
        }

        @Override
        protected void onCancelled(String[] strings) {
            super.onCancelled(strings);
            if (cursor != null) {
                cursor.close();
            }
        }

        @Override
        protected void onPostExecute(String[] strings) {
            super.onPostExecute(strings);
            if (isCancelled()) {
                return;
            }
            if (cursor != null) {
                cursor.close();
            }
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // The outcome is judged by what is left in the outbox. Any remaining row means at
            // least one send failed, and the sync button stays available.
            if (mailListOutBoxAdapter.getCount() > 0) {
                ibSync.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), R.string.alert_mail_not_send, Toast.LENGTH_LONG).show();
            } else {
                ibSync.setVisibility(View.GONE);
                Toast.makeText(getActivity(), R.string.alert_mail_sent, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void clearView() {
        // Resets paging and the search box before a mode change. Calling setText("") also hides
        // the clear button through the text watcher.
        currentPage = 0;
        etSuperSearch.setText("");
        ibClearSearch.setVisibility(View.GONE);
        hideMailDetailData();
        footerView.setVisibility(View.GONE);
    }

    private void setAdapterToListView() {
        // Creates the result holder and an adapter bound to its list, which AsyncMailList fills
        // and then refreshes.
        wsMailList = new WSMailList(getActivity());
        listAdapter = new MailListAdapter(getActivity(), wsMailList.taskListMailModelArrayList, this);
        lvMailList.setAdapter(listAdapter);
    }

    /**
     * Offline fallback. OK loads cached mail for the current mailbox, and Cancel leaves the list
     * empty, since the caller already removed the adapter.
     */
    private void showDialogForSearchMailCache() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.alert_offline_title);
        builder.setMessage(R.string.alert_msg_local_cached_mail);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                asyncMailList = new AsyncMailList();
                asyncMailList.execute(String.valueOf(mailboxTypeId), "", strQuery, MAIL_FROM_CACHE);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    private void insertMailIntoCache(ArrayList<TaskListMailModel> mailModelList) {
        if (mailModelList != null && mailModelList.size() > 0) {
            if (!isMailCacheStored || previousMailBoxTypeId != mailboxTypeId) {
                soldenorApp.getDatabase().deleteCacheMailsFromMailDetail(soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), null));
                soldenorApp.getDatabase().deleteMailReplySchema(soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), null));
                soldenorApp.getDatabase().deleteMailForwardSchema(soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), null));
                isMailCacheStored = true;
                previousMailBoxTypeId = mailboxTypeId;
            }
            boolean isAlreadyExist = soldenorApp.getDatabase().checkMailCacheStored(soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), null), 0, soldenorApp.sharedPreferences.getInt(getString(R.string.pref_max_mail_stored_in_cache), 0));
            if (soldenorApp.sharedPreferences.getInt(getString(R.string.pref_max_mail_stored_in_cache), 0) != 0 && !isAlreadyExist) {
                AsyncMailDetailForCache asyncMailDetailForCache = new AsyncMailDetailForCache(getActivity(), mailModelList, mailboxTypeId);
                asyncMailDetailForCache.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                AsyncMailReplySchema asyncMailReplySchema = new AsyncMailReplySchema(getActivity(), mailModelList);
                asyncMailReplySchema.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                AsyncMailForwardSchema asyncMailForwardSchema = new AsyncMailForwardSchema(getActivity(), mailModelList);
                asyncMailForwardSchema.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }
}
