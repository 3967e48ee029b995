/*
 * Shows the users of one directory group in a list and opens the selected user in a detail pane. A
 * caller invokes getData after the view exists. It sets the header, binds a fresh adapter over a
 * new WSGroupUser's list and starts a background task. That task loads rows into its own
 * WSGroupUser and, on success, copies them into the displayed list and refreshes the adapter. The
 * task and the progress dialog live in fields so the back key and onDestroyView can cancel or
 * close them.
 */
package com.soldenor.aconexmobileandroid.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.adpter.DirectoryUserAdapter;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.soldenor.aconexmobileandroid.view.DirectoryActivity;
import com.soldenor.aconexmobileandroid.webservice.WSGroupUser;
import com.soldenor.aconexmobileandroid.webservice.WebService;
import com.heapanalytics.android.internal.HeapInternal;

public class DirectoryGroupListFragment extends Fragment implements AdapterView.OnItemClickListener {
	private ListView lvDirectoryUserList;
	/**
	 * Kept between calls so startAsyncTask can tell a pending, running or finished load apart, and
	 * so the back-key handler and onDestroyView can cancel it.
	 */
	private AsyncDirectoryGroupUser asyncDirectoryGroupUser;
	/**
	 * Shared between the task's callbacks and onDestroyView; it is replaced on each task start.
	 */
	private ProgressDialog progressDialog;
	private DirectoryUserAdapter directoryUserAdapter;
	public View viewDivider;
	/**
	 * Owns the list the adapter displays and onItemClick indexes; setAdapterOnListview replaces it
	 * on every getData call.
	 */
	private WSGroupUser wsGroupUser;
	private TextView tvHeader;
	/**
	 * Remembered so showHeaderTitle can restore the header after hideHeaderTitle blanks it.
	 */
	private String groupName;
	private RelativeLayout rlParent;

	@Override
	public View onCreateView(LayoutInflater i, ViewGroup conatiner,
			Bundle savedInstanceState) {
		View v = i.inflate(R.layout.directory_list_fragment, null);
		lvDirectoryUserList = (ListView) v
				.findViewById(R.id.directory_list_fragment_lv);
		TextView tvTotalResult = (TextView) v
				.findViewById(R.id.directory_list_fragment_tv_total_result);
		tvHeader = (TextView) v
				.findViewById(R.id.directory_list_fragment_tv_headder);
		viewDivider = (View) v
				.findViewById(R.id.directory_list_fragment_view_divider);
		rlParent = (RelativeLayout) v
				.findViewById(R.id.directory_list_fragment_rl_parent);
		lvDirectoryUserList.setOnItemClickListener(this);
		lvDirectoryUserList.setSelector(R.drawable.listview_selector);
		// The shared list layout also carries a directory spinner, a search box and refine
		// controls; all are hidden so only the header and the user list show.
		v.findViewById(R.id.directory_list_fragment_spnr_directory)
				.setVisibility(View.GONE);
		v.findViewById(R.id.directory_list_fragment_ll_search).setVisibility(
				View.GONE);
		v.findViewById(R.id.directory_list_fragment_view_search_divider)
				.setVisibility(View.GONE);
		v.findViewById(R.id.directory_list_fragment_ll_refine_parent)
				.setVisibility(View.GONE);
		tvHeader.setVisibility(View.VISIBLE);

		// On tablets the header starts blank until getData or showHeaderTitle fills it.
		if (Utils.isTablet(getActivity())) {

			HeapInternal.suppress_android_widget_TextView_setText(tvHeader, "");
		}

		return v;
	}

	/**
	 * The adapter must be bound before the task starts, because onPostExecute fills the list of
	 * the wsGroupUser created there. Each call builds a new WSGroupUser, so an earlier group's
	 * rows are not reused.
	 */
	public void getData(String groupId, String groupName) {
		this.groupName = groupName;
		HeapInternal.suppress_android_widget_TextView_setText(tvHeader, groupName);
		setAdapterOnListview();
		startAsyncTask(groupId);
	}

	public void showHeaderTitle() {
		HeapInternal.suppress_android_widget_TextView_setText(tvHeader, groupName);
	}

	public void hideHeaderTitle() {
		HeapInternal.suppress_android_widget_TextView_setText(tvHeader, "");
	}

	public void setWhiteBG() {
		rlParent.setBackgroundColor(getResources().getColor(R.color.White));
	}

	public void setGrayBG() {
		rlParent.setBackgroundColor(getResources().getColor(
				R.color.common_bg_gray));
	}

	private void startAsyncTask(String groupId) {
		if (WebService.isNetworkAvailable(getActivity())) {
			// A task that exists but was never executed is started as is, with the groupId it was
			// built with.
			if (asyncDirectoryGroupUser != null
					&& asyncDirectoryGroupUser.getStatus() == AsyncTask.Status.PENDING) {
				asyncDirectoryGroupUser.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			} else if (asyncDirectoryGroupUser == null
					|| asyncDirectoryGroupUser.getStatus() == AsyncTask.Status.FINISHED) {
				asyncDirectoryGroupUser = new AsyncDirectoryGroupUser(groupId);
				asyncDirectoryGroupUser.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			}
		} else {
			Utils.displayDialog(getString(R.string.app_name),
					getString(R.string.alert_no_internet_connection),
					getActivity());
		}
	}

	private class AsyncDirectoryGroupUser extends
			AsyncTask<Void, Void, String> {
		private String groupId;
		/**
		 * Rows load into this separate instance off the UI thread and reach the displayed list
		 * only in onPostExecute.
		 */
		private WSGroupUser loadingGroupUser;

		public AsyncDirectoryGroupUser(String groupId) {
			this.groupId = groupId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingGroupUser = new WSGroupUser(getActivity());
			progressDialog = new ProgressDialog(getActivity());
			// The dialog is shown only while the activity is not finishing; the field is still
			// assigned, so later isShowing checks find it.
			if (!getActivity().isFinishing()) {
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(R.string.progress_dialog_wait));
				progressDialog.show();
				progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {

						// Back on key-down cancels the task, passes the press to the activity and
						// closes the dialog. Returning true consumes every key on this
						// non-cancelable dialog.
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getAction() == KeyEvent.ACTION_DOWN) {
							if (asyncDirectoryGroupUser != null) {
								asyncDirectoryGroupUser.cancel(true);
								getActivity().onBackPressed();
								progressDialog.dismiss();
							}
						}

						return true;
					}
				});

			}

		}

		@Override
		protected String doInBackground(Void... arg0) {

			return loadingGroupUser.executeService(groupId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (isCancelled())
				return;
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			// Only a result equal to the success string updates the list; any other result closes
			// the dialog and leaves the rows as they were.
			if (result.equals(getActivity().getString(R.string.success))) {

				// The list is refilled in place because the adapter holds this very list object;
				// assigning a new list would leave the adapter showing the old one.
				wsGroupUser.directoryGroupModelList.clear();
				wsGroupUser.directoryGroupModelList
						.addAll(loadingGroupUser.directoryGroupModelList);
				directoryUserAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the same list the adapter shows, so the user id belongs to the
		// tapped row. The host must be a DirectoryActivity holding a DirectoryDetailFragment under
		// that id.
		HeapInternal.capture_android_widget_AdapterView_OnItemClickListener_onItemClick(view);
		((DirectoryActivity) getActivity()).setDisplayFragment(1, 2);
		((DirectoryDetailFragment) getFragmentManager().findFragmentById(
				R.id.directory_detail_fragment)).loadGroupUserData(wsGroupUser.directoryGroupModelList
				.get(position).getUserId());
	}

	private void setAdapterOnListview() {
		wsGroupUser = new WSGroupUser(getActivity());
		directoryUserAdapter = new DirectoryUserAdapter(getActivity(),
				wsGroupUser.directoryGroupModelList);
		directoryUserAdapter.setFlag();
		lvDirectoryUserList.setAdapter(directoryUserAdapter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only a RUNNING task is interrupted. The dialog is dismissed so it does not outlive the
		// view.
		if (asyncDirectoryGroupUser != null
				&& asyncDirectoryGroupUser.getStatus() == AsyncTask.Status.RUNNING) {
			asyncDirectoryGroupUser.cancel(true);
		}
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}
}
