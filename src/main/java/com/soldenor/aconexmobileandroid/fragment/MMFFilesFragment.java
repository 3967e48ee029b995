/*
 * Shows a searchable list of files and returns the checked ones to the calling activity. A list
 * arrives through loadData, which installs a new FilesListAdapter and a title with the file count;
 * typing in the search box filters that adapter. Upload puts the selected FileModel objects into
 * the result intent and finishes the activity. Cancel finishes it without setting a result.
 */
package com.soldenor.aconexmobileandroid.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.adpter.FilesListAdapter;
import com.soldenor.aconexmobileandroid.model.FileModel;
import com.soldenor.aconexmobileandroid.utils.Utils;

import java.util.ArrayList;

/**
 * Displays list of files to select them for upload and display list.
 * 
 */
public class MMFFilesFragment extends Fragment implements View.OnClickListener {

	private TextView tvTitle, tvNoData;
	private ListView lvFiles;
	private EditText etSearch;
	private FilesListAdapter filesListAdapter;
	private ArrayList<FileModel> fileList;
	private LinearLayout llDataContainer;
	private Button btnCancel, btnUpload;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Defines the xml file for the fragment
		View rootView = inflater.inflate(R.layout.fragment_mmf_files, null);
		// On tablets a divider replaces the header; tvTitle is still looked up and written, just
		// not shown.
		if (Utils.isTablet(getActivity())) {
			rootView.findViewById(R.id.fragment_mmf_files_view_divider).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.fragment_mmf_files_tv_header).setVisibility(View.GONE);
		}
		tvTitle = (TextView) rootView.findViewById(R.id.fragment_mmf_files_tv_header);
		tvNoData = (TextView) rootView.findViewById(R.id.fragment_mmf_files_tv_no_data);
		etSearch = (EditText) rootView.findViewById(R.id.fragment_mmf_files_et_search);
		btnCancel = (Button) rootView.findViewById(R.id.fragment_mmf_files_btn_cancel);
		btnUpload = (Button) rootView.findViewById(R.id.fragment_mmf_files_btn_upload);
		llDataContainer = (LinearLayout) rootView.findViewById(R.id.fragment_mmf_files_ll_data_container);
		lvFiles = (ListView) rootView.findViewById(R.id.fragment_mmf_files_lv_files);
		btnCancel.setOnClickListener(this);
		btnUpload.setOnClickListener(this);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 268435456 is 0x10000000
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == 268435456) {
					// For the two accepted actions the keyboard is hidden and true is returned so
					// the editor skips its default handling; any other action returns false.
					Utils.hideSoftKeyBoard(getActivity(), etSearch);
					return true;
				}
				return false;
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filtering is skipped until loadData has created an adapter.
				if (filesListAdapter != null)
					filesListAdapter.getFilter().filter(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		return rootView;
	}

	/**
	 * Must run after onCreateView, since it writes to views found there. A null or empty list
	 * shows the no-data text and the bare title.
	 */
	public void loadData(ArrayList<FileModel> data, String title) {
		this.fileList = data;
		// Clearing the box fires onTextChanged, which resets the filter of the previous adapter
		// before it is replaced.
		etSearch.setText("");
		if (fileList != null && fileList.size() > 0) {
			llDataContainer.setVisibility(View.VISIBLE);
			tvNoData.setVisibility(View.GONE);
			// The count string is formatted with data.size() and appended to the title.
			tvTitle.setText(title
					+ getString(R.string.fragment_mmf_files_count, data.size()));
			filesListAdapter = new FilesListAdapter(getActivity(), fileList);
			lvFiles.setAdapter(filesListAdapter);
		} else {
			llDataContainer.setVisibility(View.GONE);
			tvNoData.setVisibility(View.VISIBLE);
			tvTitle.setText(title);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnUpload) {
			ArrayList<FileModel> selectedFileList = new ArrayList<FileModel>();
			// fileList must be non-null here, so Upload needs an earlier loadData call with a real
			// list.
			for (int i = 0; i < fileList.size(); i++) {
				if (fileList.get(i).isSelected())
					selectedFileList.add(fileList.get(i));
			}
			if (selectedFileList.size() > 0) {
				Intent intent = new Intent();
				// The ArrayList travels as a Serializable extra, so each FileModel in it must be
				// serializable.
				intent.putExtra(
						getString(R.string.intent_mmf_file_model_list),
						selectedFileList);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			} else {
				// With nothing checked, the activity stays open and a dialog asks for a selection.
				Utils.displayDialog(
						getString(R.string.app_name),
						getString(R.string.alert_select_file_to_upload),
						getActivity());
			}
		} else if (v == btnCancel) {
			getActivity().finish();
		}
	}
}
