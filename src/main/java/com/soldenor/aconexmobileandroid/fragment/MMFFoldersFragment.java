/*
 * Scans two external-storage folders, one named after the app and the Download folder, into flat
 * file lists on a background task, then shows how many files each holds. Tapping a row whose list
 * has files marks that row selected and calls setDisplayFragment on MMFActivity. It then passes
 * the list to the MMFFilesFragment held by the same fragment manager. The lists are filled on the
 * worker thread while a non-cancelable progress dialog is shown, and the click handler reads them
 * on the UI thread.
 */
package com.soldenor.aconexmobileandroid.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.model.FileModel;
import com.soldenor.aconexmobileandroid.utils.FileUtil;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.soldenor.aconexmobileandroid.view.MMFActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Read the SDCard files & folders.
 * 
 */
public class MMFFoldersFragment extends Fragment implements View.OnClickListener {

	private LinearLayout llSoldenorFiles, llDownloads;
	private ProgressDialog progressDialog;
	private TextView tvSoldenor, tvSoldenorTotalFiles, tvDownload,
			tvDownloadTotalFiles;
	private ArrayList<FileModel> soldenorFilesList, downloadFilesList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Defines the xml file for the fragment
		View rootView = inflater
				.inflate(R.layout.fragment_mmf_folders, null);
		llSoldenorFiles = (LinearLayout) rootView
				.findViewById(R.id.fragment_mmf_folders_ll_soldenor_files);
		llDownloads = (LinearLayout) rootView
				.findViewById(R.id.fragment_mmf_folders_ll_download_files);
		tvSoldenor = (TextView) rootView
				.findViewById(R.id.fragment_mmf_folders_tv_soldenor_files);
		tvSoldenorTotalFiles = (TextView) rootView
				.findViewById(R.id.fragment_mmf_folders_tv_soldenor_total_files);
		tvDownload = (TextView) rootView
				.findViewById(R.id.fragment_mmf_folders_tv_download_files);
		tvDownloadTotalFiles = (TextView) rootView
				.findViewById(R.id.fragment_mmf_folders_tv_download_total_files);
		llSoldenorFiles.setOnClickListener(this);
		llDownloads.setOnClickListener(this);
		// The lists must exist before the task starts, because doInBackground appends to them
		// directly.
		soldenorFilesList = new ArrayList<FileModel>();
		downloadFilesList = new ArrayList<FileModel>();
		new AsyncGetLocalFiles().execute();
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// A row whose list is empty ignores the tap.
		if (v == llSoldenorFiles) {
			if (soldenorFilesList != null && soldenorFilesList.size() > 0) {
				llSoldenorFiles.setSelected(true);
				llDownloads.setSelected(false);
				((MMFActivity) getActivity())
						.setDisplayFragment(1);
				((MMFFilesFragment) getFragmentManager().findFragmentById(R.id.mmf_files_fragment))
						.loadData(soldenorFilesList,
								getString(R.string.fragment_mmf_soldenor_files));

			}
		} else if (v == llDownloads) {
			if (downloadFilesList != null && downloadFilesList.size() > 0) {
				llSoldenorFiles.setSelected(false);
				llDownloads.setSelected(true);
				((MMFActivity) getActivity())
						.setDisplayFragment(1);
				((MMFFilesFragment) getFragmentManager().findFragmentById(R.id.mmf_files_fragment))
						.loadData(downloadFilesList,
								getString(R.string.fragment_mmf_downloads_files));
			}
		}
	}

	private class AsyncGetLocalFiles extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// No dialog is created while the activity is finishing, so progressDialog can stay
			// null.
			if (!getActivity().isFinishing()) {
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setCancelable(false);
				progressDialog.setMessage(MMFFoldersFragment.this
						.getString(R.string.progress_dialog_wait));
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Both folders are scanned in turn on the worker thread; a folder that does not exist
			// adds nothing.
			scanSDCardFolder(new File(FileUtil.getExternalStorageDirectoryPath() + File.separator +
					SoldenorApp.getContext().getString(R.string.app_name)), soldenorFilesList);
			scanSDCardFolder(new File(FileUtil.getExternalStorageDirectoryPath() + File.separator +
					"Download"), downloadFilesList);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			// The screen may have gone while the scan ran: its views and strings are out of reach.
			if (!isAdded())
				return;
			// An empty folder disables its label and shows a count of zero.
			if (soldenorFilesList.size() > 0) {
				tvSoldenorTotalFiles.setText(getString(
						R.string.fragment_mmf_total_files,
						soldenorFilesList.size()));
			} else {
				tvSoldenor.setEnabled(false);
				tvSoldenorTotalFiles.setText(getString(
						R.string.fragment_mmf_total_files, 0));
			}

			if (downloadFilesList.size() > 0) {
				tvDownloadTotalFiles.setText(getString(
						R.string.fragment_mmf_total_files,
						downloadFilesList.size()));
			} else {
				tvDownload.setEnabled(false);
				tvDownloadTotalFiles.setText(getString(
						R.string.fragment_mmf_total_files, 0));
			}
		}
	}

	/**
	 * Fetch files list recursively.
	 * 
	 * @param targetLocation
	 *            File folder location.
	 * @param structuredFileList
	 *            Pass file list.
	 */
	private void scanSDCardFolder(File targetLocation,
			ArrayList<FileModel> structuredFileList) {
		// listFiles returns null when the path is not a readable directory, which ends this branch
		// quietly.
		File[] childFiles = targetLocation.listFiles();
		if (childFiles != null) {
			for (int i = 0; i < childFiles.length; i++) {
				// Subfolders are walked depth first, and their files go into the same flat list,
				// so the result keeps no folder structure.
				if (childFiles[i].isDirectory()) {
					scanSDCardFolder(childFiles[i], structuredFileList);
				} else {
					FileModel fileModel = new FileModel();
					fileModel.setFileName(childFiles[i].getName());
					fileModel.setFilePath(childFiles[i].getPath());
					// The byte length is passed as a string to Utils.getFileSize, and the model
					// stores what that returns.
					fileModel.setFileSize(Utils.getFileSize(String.valueOf(childFiles[i]
							.length())));
					structuredFileList.add(fileModel);
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The dialog is dismissed if the view goes away during the scan, so it is not left on a
		// destroyed screen.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
