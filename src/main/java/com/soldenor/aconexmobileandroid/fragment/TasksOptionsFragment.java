package com.soldenor.aconexmobileandroid.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.database.DatabaseField;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.soldenor.aconexmobileandroid.view.CaptureActivity;
import com.soldenor.aconexmobileandroid.view.DirectoryActivity;
import com.soldenor.aconexmobileandroid.view.FavoritesActivity;
import com.soldenor.aconexmobileandroid.view.TasksActivity;
import com.soldenor.aconexmobileandroid.webservice.WSTasks;
import com.soldenor.aconexmobileandroid.webservice.WebService;

import java.util.HashMap;

/**
 * Tasks home pane: the mail task categories with their counts (WSTasks), the documents with the
 * status chosen in Settings, and the entries into Directory, Favorites and Capture.
 */
public class TasksOptionsFragment extends Fragment implements View.OnClickListener {

	/**
	 * Message 1 (sent by TasksActivity when the user comes back to this pane) reloads the counts.
	 */
	public static Handler mHandler;
	private Handler reloadHandler;

	/**
	 * The labels TasksListFragment.getData maps to task types, and those task types, whose counts
	 * WSTasks stores under the type name.
	 */
	private final int[] TASK_LABELS = {R.string.tasks_option_fragment_unread, R.string.tasks_option_fragment_outStanding,
			R.string.tasks_option_fragment_overdue, R.string.tasks_option_fragment_unread_transmittals,
			R.string.tasks_option_fragment_outstanding_transmittals, R.string.tasks_option_fragment_overdue_transmittals};
	private final String[] TASK_TYPES = {"unreadto", "responserequired-OUTSTANDING", "responserequired-OVERDUE",
			"unreadtransmittalto", "responserequiredtransmittal-OUTSTANDING", "responserequiredtransmittal-OVERDUE"};

	private int[] taskCounts = new int[TASK_TYPES.length];
	private LinearLayout llTasks;
	private TextView tvWarning;
	private TasksActivity tasksActivity;
	private SoldenorApp soldenorApp;
	private DatabaseField databaseField;
	private AsyncTasks asyncTasks;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tasks_options_fragment, null);
		tasksActivity = (TasksActivity) getActivity();
		soldenorApp = (SoldenorApp) getActivity().getApplicationContext();
		databaseField = new DatabaseField();
		llTasks = (LinearLayout) view.findViewById(R.id.tasks_options_fragment_ll_tasks);
		tvWarning = (TextView) view.findViewById(R.id.tasks_options_fragment_tv_warning);
		view.findViewById(R.id.tasks_options_fragment_tv_directory).setOnClickListener(this);
		view.findViewById(R.id.tasks_options_fragment_tv_favorites).setOnClickListener(this);
		view.findViewById(R.id.tasks_options_fragment_tv_capture).setOnClickListener(this);

		mHandler = reloadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					loadTasks();
				}
			}
		};
		loadTasks();
		return view;
	}

	/**
	 * Shows the warning for a project whose status is "warning activated".
	 */
	public void setProjectWarningActivated(boolean isProjectWarningActivated) {
		tvWarning.setVisibility(isProjectWarningActivated ? View.VISIBLE : View.GONE);
	}

	/**
	 * Online the counts are fetched again; offline the last stored counts are shown.
	 */
	private void loadTasks() {
		if (WebService.isNetworkAvailable(getActivity())) {
			if (asyncTasks == null || asyncTasks.getStatus() == AsyncTask.Status.FINISHED) {
				asyncTasks = new AsyncTasks();
				asyncTasks.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			showTasks();
		}
	}

	private void showTasks() {
		String projectId = soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), "");
		HashMap<String, String> typeCounts = new HashMap<>();
		Cursor cursor = soldenorApp.getDatabase().getTask();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				if (projectId.equals(cursor.getString(cursor.getColumnIndex(databaseField.TASKS_PROJECT_ID)))) {
					typeCounts.put(cursor.getString(cursor.getColumnIndex(databaseField.TASKS_TYPE_NAME)),
							cursor.getString(cursor.getColumnIndex(databaseField.TASKS_TYPE_COUNT)));
				}
			}
			cursor.close();
		}
		llTasks.removeAllViews();
		for (int i = 0; i < TASK_TYPES.length; i++) {
			try {
				taskCounts[i] = Integer.parseInt(typeCounts.get(TASK_TYPES[i]));
			} catch (NumberFormatException e) {
				taskCounts[i] = 0;
			}
			addRow(getString(TASK_LABELS[i]), String.valueOf(taskCounts[i]), i);
		}
		// Documents of the status chosen in Settings for this project
		cursor = soldenorApp.getDatabase().getSettingsCurrentProjectStatus(projectId);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				addRow(getString(R.string.tasks_options_documents,
						cursor.getString(cursor.getColumnIndex(databaseField.SETTINGS_PROJECT_STATUS_INFO_STATUS_NAME))),
						"", cursor.getString(cursor.getColumnIndex(databaseField.SETTINGS_PROJECT_STATUS_INFO_STATUS_ID)));
			}
			cursor.close();
		}
	}

	/**
	 * The tag tells onClick what the row opens: an Integer is a mail category, a String a document
	 * status id.
	 */
	private void addRow(String label, String count, Object tag) {
		View row = getActivity().getLayoutInflater().inflate(R.layout.row_tasks_option, null);
		((TextView) row.findViewById(R.id.row_tasks_option_tv_label)).setText(label);
		((TextView) row.findViewById(R.id.row_tasks_option_tv_count)).setText(count);
		row.setTag(tag);
		row.setOnClickListener(this);
		llTasks.addView(row);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < llTasks.getChildCount(); i++) {
			llTasks.getChildAt(i).setSelected(false);
		}
		v.setSelected(true);
		if (v.getId() == R.id.tasks_options_fragment_tv_directory) {
			openSection(DirectoryActivity.class);
		} else if (v.getId() == R.id.tasks_options_fragment_tv_favorites) {
			openSection(FavoritesActivity.class);
		} else if (v.getId() == R.id.tasks_options_fragment_tv_capture) {
			openSection(CaptureActivity.class);
		} else if (v.getTag() instanceof Integer) {
			int position = (Integer) v.getTag();
			tasksActivity.setDisplayFragment(0, 1);
			((TasksListFragment) getFragmentManager().findFragmentById(R.id.tasks_list_fragment))
					.getData(getString(TASK_LABELS[position]), taskCounts[position]);
		} else if (v.getTag() instanceof String) {
			tasksActivity.setDisplayFragment(0, 2);
			((DocsListFragment) getFragmentManager().findFragmentById(R.id.tasks_docs_list_fragment))
					.loadData("+statusid:" + v.getTag());
		}
	}

	private void openSection(Class<?> activityClass) {
		startActivity(new Intent(getActivity(), activityClass));
		getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (asyncTasks != null && asyncTasks.getStatus() == AsyncTask.Status.RUNNING)
			asyncTasks.cancel(true);
		reloadHandler.removeCallbacksAndMessages(null);
		// A plain handler drops reload messages until a view is created again. A newer view's
		// handler, set when the activity was restarted before this one went, is kept.
		if (mHandler == reloadHandler) {
			mHandler = new Handler();
		}
	}

	private class AsyncTasks extends AsyncTask<Void, Void, String> {
		private WSTasks wsTasks;

		@Override
		protected String doInBackground(Void... params) {
			// The stored counts are replaced by the fresh ones (see WSTasks.xmlParsingTask).
			wsTasks = new WSTasks(soldenorApp);
			return wsTasks.executeService();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				showTasks();
				if (wsTasks.isError) {
					Utils.displayDialog(getString(R.string.app_name), wsTasks.errorDesc, getActivity());
				} else if (!result.equals(getString(R.string.success))) {
					Utils.displayDialog(getString(R.string.app_name), result, getActivity());
				}
			}
		}
	}
}
