/*
 * Shows a paged list of task mails for one category, picked by matching a header string. `getData`
 * resets paging, builds a fresh `WSTasksType` and adapter, maps the header to a service type name
 * and starts `AsyncTasksType`. That task fetches the current page in the background, then rebuilds
 * the adapter from the service's list and updates the footer and count text. The footer advances
 * the page and fetches again. The To and Cc buttons clear the rows and refetch the to or cc
 * variant. `onCreateView` must run before `getData`, because `getData` uses the views and footer
 * it creates.
 */
package com.soldenor.aconexmobileandroid.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.adpter.TaskListMailAdapter;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.soldenor.aconexmobileandroid.view.TasksActivity;
import com.soldenor.aconexmobileandroid.webservice.WSTasksType;
import com.soldenor.aconexmobileandroid.webservice.WebService;

import java.util.ArrayList;

public class TasksListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private View view;
	private ListView lvTaskMailList;
	private TextView tvHeaderTitle;
	private TextView tvTotalMailList;
	private WSTasksType wsTasksType;
	private TaskListMailAdapter taskListMailAdapter;
	private TasksActivity tasksActivity;
	private ImageButton ibtnTo;
	private ImageButton ibtnCc;
	/**
	 * At most one fetch task is kept here; `startAsyncTask` only creates a new one when none
	 * exists or the last one finished.
	 */
	private AsyncTasksType asyncTasksType; 
	private ProgressDialog progressDialog;
	private String typename;
	private String header;
	private RelativeLayout rlParent;
	private View footerView;
	/**
	 * A 1-based page number passed to `executeService`; it is reset to 1 on every category or
	 * To/Cc change.
	 */
	private int currentPage = 1;
	/**
	 * The total mail count handed in by `getData`, compared against `currentCountMail` to decide
	 * whether more pages remain.
	 */
	private int unreadCountMail = 0;
	/**
	 * An estimate of mails loaded so far, raised by a fixed 25 per completed fetch rather than by
	 * the real row count.
	 */
	private int currentCountMail = 0;

	/**
	 * Static, so each `onCreateView` replaces the previous handler; anyone holding it can post
	 * what 1 to trigger a back press while attached.
	 */
	public static Handler mHandler;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.tasks_list_fragment, null);
		tasksActivity = (TasksActivity) getActivity();

		lvTaskMailList = (ListView) view.findViewById(R.id.tasks_list_fragment_lv_mail_list);
		tvHeaderTitle = (TextView) view.findViewById(R.id.tasks_list_fragment_tv_heder_title);
		tvTotalMailList = (TextView) view.findViewById(R.id.tasks_list_fragment_tv_total_unread_mail);
		ibtnTo = (ImageButton) view.findViewById(R.id.tasks_list_fragment_ibtn_to);
		ibtnCc = (ImageButton) view.findViewById(R.id.tasks_list_fragment_ibtn_cc);
		rlParent = (RelativeLayout) view.findViewById(R.id.tasks_list_fragment_rl_parent);

		ibtnTo.setOnClickListener(this);
		ibtnCc.setOnClickListener(this);
		lvTaskMailList.setOnItemClickListener(this);
		lvTaskMailList.setSelector(R.drawable.listview_selector);
		
		LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater1.inflate(R.layout.mail_list_footer, null);
		// Load more: the page is advanced before the fetch, so the task requests the next page.
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.v("Load More", "Click");
				currentPage++;
				Log.e("Page No", "" + currentPage);
				startAsyncTask();
			}
		});
		// The footer is added before any adapter is set and stays hidden until a finished fetch
		// shows that more mails remain.
		lvTaskMailList.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		// On tablets the title is hidden; `showHeaderTitle` and `hideHeaderTitle` let the activity
		// toggle it later.
		if (getActivity() instanceof TasksActivity) {
			if (((TasksActivity)getActivity()).isTablet()) {
				tvHeaderTitle.setVisibility(View.GONE);
			}
		}

		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				switch (msg.what) {
				// The activity is checked because the message may arrive after the fragment has
				// detached.
				case 1:
					if (getActivity() != null)
						getActivity().onBackPressed();
					break;
				}
			}
			
		};
		
		return view;
	}

	/**
	 * A new service object and adapter are made on each call, so rows from the previous category
	 * are dropped. A header that matches no option string leaves `typename` empty, yet the fetch
	 * still runs. For example, the unread header gives "unreadto", with To shown selected.
	 */
	public void getData(String header, int unreadCountMail ) {
		this.unreadCountMail = unreadCountMail;
		currentPage = 1;
		currentCountMail = 0;
		footerView.setVisibility(View.GONE);
		tvHeaderTitle.setText(header);
		this.header = header;
		tvTotalMailList.setText("");
		setAdapterOnListview();
		// To and Cc stay hidden unless the header is one of the two unread categories.
		invisibleToCC();
		if (header.equals(tasksActivity.getString(R.string.tasks_option_fragment_unread))) {
			typename = "unreadto";
			visibleToCC();
			seletedTo();
		}else if (header.equals(tasksActivity.getString(R.string.tasks_option_fragment_outStanding))) {
			typename = "responserequired-OUTSTANDING";
		}
		else if (header.equals(tasksActivity.getString(R.string.tasks_option_fragment_overdue))) {
			typename = "responserequired-OVERDUE";
		}
		else if (header.equals(tasksActivity.getString(R.string.tasks_option_fragment_unread_transmittals))) {
			typename = "unreadtransmittalto";
			visibleToCC();
			seletedTo();
		}
		else if (header.equals(tasksActivity.getString(R.string.tasks_option_fragment_outstanding_transmittals))) {
			typename = "responserequiredtransmittal-OUTSTANDING";
		}
		else if (header.equals(tasksActivity.getString(R.string.tasks_option_fragment_overdue_transmittals))) {
			typename = "responserequiredtransmittal-OVERDUE";
		}
		else {
			typename = "";
		}

		startAsyncTask();
	}
	
	
	public void showHeaderTitle() {
		tvHeaderTitle.setVisibility(View.VISIBLE);
	}
	
	public void hideHeaderTitle() {
		tvHeaderTitle.setVisibility(View.GONE);	
	}

	public void setWhiteBG() {
		rlParent.setBackgroundColor(getResources().getColor(R.color.White));
	}
	
	public void setGrayBG() {
		rlParent.setBackgroundColor(getResources().getColor(R.color.common_bg_gray));
	}

	@Override
	public void onClick(View view) {
		// The current rows are cleared and paging starts over before either To or Cc triggers a
		// refetch with the new type.
		wsTasksType.taskListMailModelArrayList.clear();
		taskListMailAdapter.clearList();
		taskListMailAdapter.notifyDataSetChanged();
		currentPage = 1;
		currentCountMail = 0;
		
		// For unread transmittals, the displayed title text is compared, which `getData` set to
		// the header. Any other header leaves `typename` unchanged, but the buttons are invisible
		// in that case.
		if (view == ibtnCc) {
			selectedCC();
			if (header.equals(tasksActivity.getString(R.string.tasks_option_fragment_unread)) )
				typename = "unreadcc";
			else if (tvHeaderTitle.getText().toString().equals(tasksActivity.getString(R.string.tasks_option_fragment_unread_transmittals)) ) 
				typename = "unreadtransmittalcc";

			startAsyncTask();
		}
		if (view == ibtnTo) {
			seletedTo();
			if (header.equals(tasksActivity.getString(R.string.tasks_option_fragment_unread)) )
				typename = "unreadto";
			else if (tvHeaderTitle.getText().toString().equals(tasksActivity.getString(R.string.tasks_option_fragment_unread_transmittals)) ) 
				typename = "unreadtransmittalto";

			startAsyncTask();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int position,
			long id) {
		// The detail pane is shown first, then it loads the tapped mail. The position indexes the
		// service's list directly.
		tasksActivity.setDisplayFragment(1, 3);
		MailDetailFragment fragment = (MailDetailFragment) getFragmentManager().findFragmentById(R.id.tasks_detail_fragment);
		fragment.loadData(wsTasksType.taskListMailModelArrayList.get(position).getMailId(), false, true, 0, null, -1);
	}

	/**
	 * The footer is hidden up front. If a task is still running, this call does nothing. A task
	 * that was created but not yet executed is started as is. With no network, only an alert
	 * appears and the footer stays hidden.
	 */
	private void startAsyncTask() {
		footerView.setVisibility(View.GONE);
		if(WebService.isNetworkAvailable(getActivity())){
			if (asyncTasksType != null && asyncTasksType.getStatus() == AsyncTask.Status.PENDING)
				asyncTasksType.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else if (asyncTasksType == null || asyncTasksType.getStatus() == AsyncTask.Status.FINISHED) {
				asyncTasksType = new AsyncTasksType();	
				asyncTasksType.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			Utils.displayDialog(getString(R.string.app_name),
					getString(R.string.alert_no_internet_connection),
					getActivity());
		}
	}
	
	private class AsyncTasksType extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog is skipped while the activity finishes. Its key listener returns true, so
			// every key is consumed. Back cancels the task and leaves the screen.
			if(!getActivity().isFinishing()){
				progressDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.progress_dialog_wait));
				progressDialog. setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK &&
								event.getAction() == KeyEvent.ACTION_DOWN) {
							if(asyncTasksType != null){
								asyncTasksType.cancel(true);
								((TasksActivity) getActivity()).onBackPressed();
								progressDialog.dismiss();
							}
						}
						return true;
					}
				});
			}
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Success means the service returned a non-empty response string; the parsed rows are
			// read later from `taskListMailModelArrayList`.
			String str = wsTasksType.executeService(typename, currentPage);
			return (!TextUtils.isEmpty(str)); 
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// A cancelled fetch leaves the list, footer and counters untouched.
			if(isCancelled())
				return;

			// The adapter is emptied and refilled from the service's whole list, so it mirrors
			// whatever that list holds after this page.
			if (result) {
				taskListMailAdapter.clearList();
				taskListMailAdapter.updateData(wsTasksType.taskListMailModelArrayList);
				taskListMailAdapter.notifyDataSetChanged();
			}

			// Counters and footer advance only when the dialog was showing. For a total of 60:
			// after page 1 the count is 25 < 60, so the footer shows "Showing first N of 60". Page
			// 2 gives 50, and page 3 gives 75 ≥ 60, which hides the footer.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();

				// one page holds up to 25 mails
				currentCountMail += 25;
				if(unreadCountMail > currentCountMail){
					footerView.setVisibility(View.VISIBLE);
					tvTotalMailList.setText("Showing first "+wsTasksType.taskListMailModelArrayList.size()+" of "+unreadCountMail+" "+header+" Mails");
				} else {
					footerView.setVisibility(View.GONE);
					tvTotalMailList.setText(wsTasksType.taskListMailModelArrayList.size()+" "+header+" Mails");
				}
				taskListMailAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The adapter receives a copy of the service list, so later results reach it only through
	 * `updateData`.
	 */
	private void setAdapterOnListview() {
		wsTasksType = new WSTasksType(getActivity());
		taskListMailAdapter = new TaskListMailAdapter(new ArrayList<>(wsTasksType.taskListMailModelArrayList), getActivity());
		lvTaskMailList.setAdapter(taskListMailAdapter);
	}
	
	private void visibleToCC() {
		ibtnTo.setVisibility(View.VISIBLE);
		ibtnCc.setVisibility(View.VISIBLE);
	}
	
	private void invisibleToCC() {
		ibtnTo.setVisibility(View.INVISIBLE);
		ibtnCc.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The hover drawable marks To as the active choice; `selectedCC` does the reverse.
	 */
	private void seletedTo() {
		ibtnTo.setBackgroundResource(R.drawable.btn_to_hover);
		ibtnCc.setBackgroundResource(R.drawable.btn_cc);
	}

	private void selectedCC() {
		ibtnTo.setBackgroundResource(R.drawable.btn_to);
		ibtnCc.setBackgroundResource(R.drawable.btn_cc_hover);
	}

	/**
	 * Pending back messages are dropped, a running fetch is cancelled and the dialog is closed, so
	 * none of them act on the destroyed view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mHandler != null)
			mHandler.removeMessages(1);
		if (asyncTasksType != null && asyncTasksType.getStatus() == AsyncTask.Status.RUNNING)
			asyncTasksType.cancel(true);

		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}
}
