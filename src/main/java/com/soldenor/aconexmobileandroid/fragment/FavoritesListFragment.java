/*
 * Shows a paged list of either mail or document rows read from the app's local database, depending
 * on the flag given to loadData, and lets the user delete selected rows. loadData must run after
 * onCreateView, because it uses the views bound there. It resets the screen through clearView,
 * reads the total count and page 0, and builds a new adapter over a fresh list. Clicking the
 * footer fetches the next page into the same list. Edit and cancel switch the adapter's
 * multi-select mode, and remove deletes the selected rows and then calls loadData again. A single
 * cursor field is shared by all of these and is closed before each new query and in onDestroy.
 */
package com.soldenor.aconexmobileandroid.fragment;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.adpter.DocsListAdapter;
import com.soldenor.aconexmobileandroid.adpter.MailListAdapter;
import com.soldenor.aconexmobileandroid.database.DatabaseField;
import com.soldenor.aconexmobileandroid.model.DocsListModel;
import com.soldenor.aconexmobileandroid.model.TaskListMailModel;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.soldenor.aconexmobileandroid.view.FavoritesActivity;

import java.util.ArrayList;

/**
 * This class is used for display document or mail detail of particular list
 * depending upon flag. It contain Edit, remove and cancel button. On click of
 * edit button it enable multiple selection of list of document or mail and
 * deletion can be perform by clicking remove button to one or more selected
 * item from list. cancel button is used to remove all the edit operation which
 * is performed.
 */
public class FavoritesListFragment extends Fragment implements
		OnClickListener {

	/**
	 * Values compared against type; callers of loadData must pass 1 for mail or 2 for documents,
	 * and any other value leaves the cleared, no-data screen.
	 */
	private final int MAIL = 1;
	private final int DOCUMENT = 2;
	private SoldenorApp soldenorApp;
	private ListView listView;
	private TextView tvTotalData, tvNodata, tvHeader;
	private Button btnEdit, btnRemove, btnCancel;
	private View footerView;
	/**
	 * type stays 0 until loadData runs; pageNo is the page index passed to the pagination queries
	 * and is reset to 0 by clearView; totalCount comes from the count query and is compared with
	 * the loaded list size to decide whether the footer shows.
	 */
	private int type, pageNo = 0, totalCount = 0;
	private MailListAdapter mailListAdapter;
	private DocsListAdapter docsListAdapter;
	private DatabaseField databaseField;
	private TaskListMailModel mailListModel;
	/**
	 * These lists back the adapters, and the positions reported by the adapters' selections index
	 * into them, so they must stay in the same order as the rows shown.
	 */
	private ArrayList<TaskListMailModel> detailMailModelList;
	private ArrayList<DocsListModel> detailDocsModelList;
	private DocsListModel docsListModel;
	/**
	 * Holds only the most recent query result; each new query first closes the previous cursor.
	 */
	private Cursor cursor = null;
	private FavoritesActivity favoritesActivity;
	private RelativeLayout rlParent;

	/**
	 * Inflate the FavoritesListFragment view and assign the reference to its
	 * innercomponent. Also it register click listener for edit, cancel, remove
	 * button and load footer view initially.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.favorites_list_fragment, null);
		// The cast requires the application class to be SoldenorApp, and the host activity to be
		// FavoritesActivity.
		soldenorApp = (SoldenorApp) getActivity().getApplicationContext();
		databaseField = new DatabaseField();
		favoritesActivity = (FavoritesActivity) getActivity();
		listView = (ListView) view
				.findViewById(R.id.favorites_list_fragment_lv);
		tvTotalData = (TextView) view
				.findViewById(R.id.favorites_list_fragment_tv_last_sync);
		tvNodata = (TextView) view
				.findViewById(R.id.favorites_list_fragment_tv_no_data);
		tvHeader = (TextView) view
				.findViewById(R.id.favorites_list_fragment_tv_header);
		btnEdit = (Button) view
				.findViewById(R.id.favorites_list_fragment_btn_edit);
		btnRemove = (Button) view
				.findViewById(R.id.favorites_list_fragment_btn_remove);
		btnCancel = (Button) view
				.findViewById(R.id.favorites_list_fragment_btn_cancel);
		rlParent = (RelativeLayout) view
				.findViewById(R.id.favorites_list_fragment_rl_parent);
		// The footer is added before any adapter is set, which older ListView versions require; it
		// starts hidden and only loadData or paging makes it visible.
		footerView = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.mail_list_footer, null);
		btnEdit.setOnClickListener(this);
		btnRemove.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// Footer clicks reach onClick and are matched by the case for mail_list_footer_rl_mail, so
		// the footer layout's root must carry that id.
		footerView.setOnClickListener(this);
		listView.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		// On tablets the header is hidden and the background is white; showHeaderTitle and
		// setGrayBG can change this later.
		if (Utils.isTablet(getActivity())) {
			tvHeader.setVisibility(View.GONE);
			setWhiteBG();
		}
		return view;
	}

	@Override
	public void onDestroy() {
		// Releases the last query result so the cursor is not leaked when the fragment goes away.
		if (cursor != null)
			cursor.close();
		cursor = null;
		super.onDestroy();
	}

	/**
	 * Overridden method of OnClickListener. On click of edit, remove,cancel
	 * button and footer view it perform operation as per flag specified
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.favorites_list_fragment_btn_edit:
			// The edit button becomes visible only after loadData found rows, so the adapter for
			// the current type exists by the time it can be clicked.
			btnEdit.setVisibility(View.GONE);
			btnRemove.setVisibility(View.VISIBLE);
			btnCancel.setVisibility(View.VISIBLE);
			if (type == DOCUMENT) {
				docsListAdapter.showMultiSelect(true);
				break;
			}
			if (type == MAIL)
				mailListAdapter.showMultiSelect(true);
			break;
		// Leaves multi-select mode without deleting anything; the selection itself is left to the
		// adapter.
		case R.id.favorites_list_fragment_btn_cancel:
			btnEdit.setVisibility(View.VISIBLE);
			btnRemove.setVisibility(View.GONE);
			btnCancel.setVisibility(View.GONE);
			if (type == DOCUMENT) {
				docsListAdapter.showMultiSelect(false);
				break;
			}
			if (type == MAIL)
				mailListAdapter.showMultiSelect(false);
			break;
		case R.id.favorites_list_fragment_btn_remove:
			if (type == DOCUMENT) {
				// Each selected entry is converted with Integer.valueOf into a list position. For
				// example, selections 0 and 3 delete the documents at positions 0 and 3 by their
				// document id, always passing the constant 1 as the second argument.
				if (docsListAdapter.getSelectedFileList().size() > 0) {
					for (int i = 0; i < docsListAdapter.getSelectedFileList()
							.size(); i++) {
						soldenorApp
								.getDatabase()
								.deleteDocDetailFromDocumentDetail(
										detailDocsModelList.get(
												Integer.valueOf(docsListAdapter
														.getSelectedFileList()
														.get(i)))
												.getDocumentId(), 1);
					}
					// Reloading from page 0 rebuilds the list and adapter and, through clearView,
					// hides remove and cancel, so edit mode ends after a delete.
					loadData(DOCUMENT);
				} else
					Utils.displayDialog(getString(R.string.app_name),
							getString(R.string.alert_select_doc_to_remove),
							getActivity());
			} else if (type == MAIL) {
				// Same flow as the document branch: ids come from detailMailModelList at the
				// selected positions, and an empty selection only shows an alert.
				if (mailListAdapter.getSelectedMailList().size() > 0) {
					for (int i = 0; i < mailListAdapter.getSelectedMailList()
							.size(); i++) {
						soldenorApp
								.getDatabase()
								.deleteMailFromMailDetail(
										detailMailModelList.get(
												Integer.valueOf(mailListAdapter
														.getSelectedMailList()
														.get(i))).getMailId(),
										1);
					}
					loadData(MAIL);
				} else
					Utils.displayDialog(getString(R.string.app_name),
							getString(R.string.alert_select_mail_to_remove),
							getActivity());
			}
			break;
		case R.id.mail_list_footer_rl_mail:
			if (v == footerView) {
				// The page is advanced before the query, so the first footer click asks for page 1
				// after loadData loaded page 0.
				pageNo++;
				if (cursor != null)
					cursor.close();
				if (type == MAIL) {
					cursor = soldenorApp
							.getDatabase()
							.getMailDetailByPagination(
									soldenorApp.sharedPreferences.getString(
											getString(R.string.pref_project_id),
											""), 1, pageNo, null);
					// New rows are appended to the existing list, and the adapter is told to
					// redraw. With totalCount 45 and 20 rows loaded, the footer stays; once all 45
					// are loaded it hides. An empty page leaves the footer's visibility unchanged.
					if (cursor != null && cursor.getCount() > 0) {
						addMailDetailsToListFromCursor();
						mailListAdapter.notifyDataSetChanged();
						if (detailMailModelList.size() < totalCount)
							footerView.setVisibility(View.VISIBLE);
						else
							footerView.setVisibility(View.GONE);
					}
				} else if (type == DOCUMENT) {
					cursor = soldenorApp
							.getDatabase()
							.getDocumentDetailByPagination(
									soldenorApp.sharedPreferences.getString(
											getString(R.string.pref_project_id),
											""), 1, pageNo, null);
					if (cursor != null && cursor.getCount() > 0) {
						addDocumentDetailsToListFromCursor();
						docsListAdapter.notifyDataSetChanged();
						if (detailDocsModelList.size() < totalCount)
							footerView.setVisibility(View.VISIBLE);
						else
							footerView.setVisibility(View.GONE);
					}
				}
			}
			break;
		}
	}

	/**
	 * It is external function which called from other class to load mail and
	 * document detail for specified flag.
	 * @param flag: Mail or Document flag
	 */
	public void loadData(int flag) {
		// Setting type first lets onClick and loadMailOrDocumentDetailFragment know which list is
		// showing.
		type = flag;
		clearView();
		if (type == MAIL) {
			// The count and the page query use the same stored project id, with an empty string
			// when none is stored.
			totalCount = soldenorApp
					.getDatabase()
					.getMailCount(
							soldenorApp.sharedPreferences.getString(
									getString(R.string.pref_project_id), ""), 1,
							null);
			tvTotalData.setText(getString(R.string.fav_total_mails,
					String.valueOf(totalCount)));
			cursor = soldenorApp
					.getDatabase()
					.getMailDetailByPagination(
							soldenorApp.sharedPreferences.getString(
									getString(R.string.pref_project_id), ""), 1,
							pageNo, null);
			// Only a non-empty result replaces the no-data state set by clearView; otherwise the
			// list stays hidden and the edit button stays gone.
			if (cursor != null && cursor.getCount() > 0) {
				btnEdit.setVisibility(View.VISIBLE);
				// The list must exist before the cursor is read, because the reader appends to it.
				detailMailModelList = new ArrayList<TaskListMailModel>();
				tvNodata.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				addMailDetailsToListFromCursor();
				mailListAdapter = new MailListAdapter(getActivity(),
						detailMailModelList, this);
				listView.setAdapter(mailListAdapter);
				if (detailMailModelList.size() < totalCount)
					footerView.setVisibility(View.VISIBLE);
				else
					footerView.setVisibility(View.GONE);
			}
		} else if (type == DOCUMENT) {
			totalCount = soldenorApp
					.getDatabase()
					.getDocumentCount(
							soldenorApp.sharedPreferences.getString(
									getString(R.string.pref_project_id), ""), 1,
							null);
			tvTotalData.setText(getString(R.string.fav_total_documents,
					String.valueOf(totalCount)));
			cursor = soldenorApp
					.getDatabase()
					.getDocumentDetailByPagination(
							soldenorApp.sharedPreferences.getString(
									getString(R.string.pref_project_id), ""), 1,
							pageNo, null);
			if (cursor != null && cursor.getCount() > 0) {
				btnEdit.setVisibility(View.VISIBLE);
				detailDocsModelList = new ArrayList<DocsListModel>();
				tvNodata.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				addDocumentDetailsToListFromCursor();
				docsListAdapter = new DocsListAdapter(getActivity(),
						detailDocsModelList, this);
				listView.setAdapter(docsListAdapter);
				if (detailDocsModelList.size() < totalCount)
					footerView.setVisibility(View.VISIBLE);
				else
					footerView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * It is used to add document detail to list which load from cursor.
	 */
	private void addDocumentDetailsToListFromCursor() {
		// Walks every remaining row of the shared cursor, appending one model per row. It looks up
		// each column by name on every row and requires detailDocsModelList to be non-null.
		while (cursor.moveToNext()) {
			docsListModel = new DocsListModel();
			docsListModel.setDocumentId(cursor.getString(cursor
					.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_ID)));
			docsListModel.setDocumentNo(cursor.getString(cursor
					.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_NO)));
			docsListModel.setTitle(cursor.getString(cursor
					.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_TITLE)));
			docsListModel.setDocumentStatus(cursor.getString(cursor
					.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_STATUS)));
			docsListModel.setDiscipline(cursor
					.getString(cursor
							.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_DISCIPLINE)));
			docsListModel.setAuthor(cursor.getString(cursor
					.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_AUTHOR)));
			docsListModel.setFileName(cursor.getString(cursor
					.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_FILE)));
			docsListModel.setRevision(cursor.getString(cursor
					.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_REVISION)));
			docsListModel.setRevisionDate(cursor.getString(cursor
					.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_DATE)));
			int confidentialStatus = cursor
					.getInt(cursor
							.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_IS_CONFIDENTIAL));
			// Only a stored value of exactly 1 counts as confidential; any other value gives
			// false.
			docsListModel.setConfidential(confidentialStatus == 1 ? true
					: false);
			detailDocsModelList.add(docsListModel);
		}
	}

	/**
	 * It is used to add mail detail to list which load from cursor.
	 */
	private void addMailDetailsToListFromCursor() {
		// Mirrors the document reader for mail rows, appending to detailMailModelList, which must
		// already exist.
		while (cursor.moveToNext()) {
			mailListModel = new TaskListMailModel();
			mailListModel.setMailId(cursor.getString(cursor
					.getColumnIndex(databaseField.MAIL_DETAIL_MAIL_ID)));
			mailListModel.setMailNo(cursor.getString(cursor
					.getColumnIndex(databaseField.MAIL_DETAIL_MAIL_NO)));
			mailListModel.setSubject(cursor.getString(cursor
					.getColumnIndex(databaseField.MAIL_DETAIL_SUBJECT)));
			mailListModel.setCorrespondenceType(cursor.getString(cursor
					.getColumnIndex(databaseField.MAIL_DETAIL_TYPE)));
			mailListModel.setSentDate(cursor.getString(cursor
					.getColumnIndex(databaseField.MAIL_DETAIL_DATE)));
			mailListModel.setStatus(cursor.getString(cursor
					.getColumnIndex(databaseField.MAIL_DETAIL_STATUS)));
			mailListModel.setToUserName(cursor.getString(cursor
					.getColumnIndex(databaseField.MAIL_DETAIL_TO_USER)));
			mailListModel.setToUserOrganizationName(cursor.getString(cursor
					.getColumnIndex(databaseField.MAIL_DETAIL_TO_USER_ORG)));
			mailListModel.setFromUserName(cursor.getString(cursor
					.getColumnIndex(databaseField.MAIL_DETAIL_FROM_USER)));
			mailListModel
					.setFromUserOrganizationName(cursor.getString(cursor
							.getColumnIndex(databaseField.MAIL_DETAIL_FROM_USER_ORG)));
			mailListModel.setResponse(cursor.getString(cursor
					.getColumnIndex(databaseField.MAIL_DETAIL_RESPONSE)));
			// The favorite column is passed through as a raw int, unlike the confidential column,
			// which becomes a boolean.
			mailListModel
					.setFavoriteStatus(cursor.getInt(cursor
							.getColumnIndex(databaseField.MAIL_DETAIL_IS_FAVORITE)));
			// The value stored under MAIL_DETAIL_HAS_ATTACHMENT is passed as a string to
			// setAttachmentFileSize.
			mailListModel.setAttachmentFileSize(cursor.getString(cursor
					.getColumnIndex(databaseField.MAIL_DETAIL_HAS_ATTACHMENT)));
			int confidentialStatus = cursor.getInt(cursor
					.getColumnIndex(databaseField.MAIL_DETAIL_IS_CONFIDENTIAL));
			mailListModel.setConfidential(confidentialStatus == 1 ? true
					: false);
			detailMailModelList.add(mailListModel);
		}
	}

	/**
	 * It make title visible of this fragment from other class.
	 */
	public void showHeaderTitle() {
		// Called from outside to show the header again, for example after it was hidden on
		// tablets.
		tvHeader.setVisibility(View.VISIBLE);
	}

	/**
	 * It make title invisible of this fragment from other class.
	 */
	public void hideHeaderTitle() {
		tvHeader.setVisibility(View.GONE);
	}

	/**
	 * It set white color for background.
	 */
	public void setWhiteBG() {
		// Needs rlParent, so it works only after onCreateView has bound the views.
		this.rlParent.setBackgroundColor(getResources().getColor(R.color.White));
	}
	
	/**
	 * It set gray color for background.
	 */
	public void setGrayBG() {
		this.rlParent.setBackgroundColor(getResources().getColor(
				R.color.common_bg_gray));
	}

	/**
	 * It is used to clear all the view of this fragment.
	 */
	private void clearView() {
		// Returns the screen to its no-data state: closes the cursor, zeroes the paging counters,
		// clears the total text and hides the list, buttons and footer. loadData then shows only
		// what the new data supports.
		if (cursor != null)
			cursor.close();
		cursor = null;
		pageNo = 0;
		totalCount = 0;
		tvTotalData.setText("");
		listView.setVisibility(View.GONE);
		tvNodata.setVisibility(View.VISIBLE);
		btnEdit.setVisibility(View.GONE);
		btnRemove.setVisibility(View.GONE);
		btnCancel.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
	}

	/**
	 * It is used for calling fragment from this class which load corresponding
	 * fragment and display its related detail.
	 */
	public void loadMailOrDocumentDetailFragment(String itemId, int position) {
		// Any type other than MAIL, including the initial 0, takes the document branch.
		if (type == MAIL) {
			// Asks the host activity to switch its display first, then finds the mail detail
			// fragment by id. The lookup gives null if that fragment is not in the current layout,
			// so the activity must host it.
			favoritesActivity.setDisplayFragment(2, 0);
			MailDetailFragment mailDetailFragment = (MailDetailFragment) getFragmentManager()
					.findFragmentById(R.id.fav_mail_detail_fragment);
			mailDetailFragment.loadData(itemId, true, false, -1, null, -1);
		} else {
			// The document path uses the same switch with 1 as the second argument and passes
			// along the clicked position.
			favoritesActivity.setDisplayFragment(2, 1);
			DocsDetailFragment docsDetailFragment = (DocsDetailFragment) getFragmentManager()
					.findFragmentById(R.id.fav_docs_detail_fragment);
			docsDetailFragment.loadDocumentData(String.valueOf(itemId), 1,
					null, position);
		}
	}
}
