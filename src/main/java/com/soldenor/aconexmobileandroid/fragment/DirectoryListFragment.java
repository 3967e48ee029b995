/*
 * Shows a searchable list of directory users, filled by one of two remote searches, or from a
 * local database cache when the network is down, and lets the user refine, filter and open
 * entries. Search criteria held in a DirectorySearchModel become a query-string suffix in
 * prepareSearchQuery. getData stores that suffix, pairs it with a fresh WSDirectoryUser and
 * adapter, and hands it to an AsyncDirectory task. The task picks the service call from the shared
 * type field and, when it finishes, updates the list, the count and the dialogs. The spinner, the
 * refine screen (which reports back through onActivityResult with request code 501) and the clear
 * button all feed that path, while typing in the search box only filters the current adapter, and
 * row clicks pass the chosen user or group to sibling fragments of the host activity.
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
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.adpter.DirectoryUserAdapter;
import com.soldenor.aconexmobileandroid.database.DatabaseField;
import com.soldenor.aconexmobileandroid.model.DirectorySearchModel;
import com.soldenor.aconexmobileandroid.model.DirectoryUserModel;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.soldenor.aconexmobileandroid.view.DirectoryActivity;
import com.soldenor.aconexmobileandroid.view.NewMailDirectoryActivity;
import com.soldenor.aconexmobileandroid.webservice.WSDirectoryUser;
import com.soldenor.aconexmobileandroid.webservice.WebService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Serves as the click listener for list rows and for the footer, Done, refine, clear and prompt
 * views, and onClick tells those views apart by comparing references.
 */
public class DirectoryListFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Replaced on every getData call and null until the first search, which is why the text
	 * watcher checks it before filtering.
	 */
	public DirectoryUserAdapter directoryUserAdapter;
	/**
	 * Created together with the adapter, and its directoryModelList is the list that adapter was
	 * built on, so filling that list and calling notifyDataSetChanged refreshes the rows.
	 */
	private WSDirectoryUser wsDirectoryUser;
	private TextView tvTotalResult;
	private EditText etSearch;
	private LinearLayout llRefineSearch, llGlobalSearch, llRefineData;
	private RelativeLayout rlParent;
	private TextView tvHeader, tvRefine, tvGlobalLine1;
	private ImageButton ibtnClearSearch;
	private Button btnDone;
	private ListView lvDirectoryUserList;
	private Spinner spnrDirectoryOption;
	/**
	 * Holds PROJECT_DIRECTORY or GLOBAL_DIRECTORY, and these values equal the spinner positions,
	 * so onClick can pass type straight to setSelection.
	 */
	private int type;
	private final int PROJECT_DIRECTORY = 0, GLOBAL_DIRECTORY = 1;
	private AsyncDirectory asyncDirectory;
	private ProgressDialog progressDialog;
	/**
	 * Current refine criteria; null until the spinner picks position 0 or a refine result arrives,
	 * and prepareSearchQuery does nothing while it is null.
	 */
	private DirectorySearchModel directorySearchModel;
	/**
	 * Last query suffix, made of "&key=value" parts; an empty string means no criteria.
	 */
	private String urlEnd = "";
	/**
	 * Extra row under the list, shown only after a project search finishes; clicking it switches
	 * the screen to the global directory.
	 */
	private View footerView;

	/**
	 * Binds the views, fills the spinner from the directory_type array and wires the listeners;
	 * searches start from the spinner's selection callback, not from here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.directory_list_fragment, null);
		lvDirectoryUserList = (ListView) view.findViewById(R.id.directory_list_fragment_lv);
		tvTotalResult = (TextView) view.findViewById(R.id.directory_list_fragment_tv_total_result);
		tvHeader = (TextView) view.findViewById(R.id.directory_list_fragment_tv_headder);
		btnDone = (Button) view.findViewById(R.id.directory_list_fragment_btn_done);
		rlParent = (RelativeLayout) view.findViewById(R.id.directory_list_fragment_rl_parent);
		llRefineSearch = (LinearLayout) view.findViewById(R.id.directory_list_fragment_ll_refine_parent);
		llRefineData = (LinearLayout) view.findViewById(R.id.directory_list_fragment_ll_refine_data);
		llGlobalSearch = (LinearLayout) view.findViewById(R.id.directory_list_fragment_ll_global_search);
		tvGlobalLine1 = (TextView) view.findViewById(R.id.directory_list_fragment_tv_line_1);
		etSearch = (EditText) view.findViewById(R.id.directory_list_fragment_et_super_search);
		tvRefine = (TextView) view.findViewById(R.id.directory_list_fragment_tv_refine_search);
		ibtnClearSearch = (ImageButton) view.findViewById(R.id.directory_list_fragment_ibtn_search_clear);
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated on its own so it can be attached to the list with addFooterView further down.
		footerView = layoutInflater.inflate(R.layout.directory_list_footer, null);
		tvGlobalLine1.setText(Html.fromHtml("<font color='#3189C8'>Refine your search </font>to"));
		spnrDirectoryOption = (Spinner) view.findViewById(R.id.directory_list_fragment_spnr_directory);
		ArrayAdapter<String> directoryOptionAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.row_simple_spinner_item, R.id.row_simple_spinner_item_tv_title, getResources()
						.getStringArray(R.array.directory_type));
		spnrDirectoryOption.setAdapter(directoryOptionAdapter);

		spnrDirectoryOption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long selectedItemId) {
				  // Recolours the selected spinner text white, which relies on the row layout
				  // being a LinearLayout whose first child is a TextView.
				  LinearLayout selectedView = (LinearLayout) parent.getChildAt(0);
			      TextView selectedTextView = (TextView) selectedView.getChildAt(0);
			      selectedTextView.setTextColor(Color.WHITE);
				Utils.hideSoftKeyBoard(getActivity(), spnrDirectoryOption);
				// Clearing the text fires the text watcher, which filters the old adapter with an
				// empty string before the new search replaces it.
				etSearch.setText("");
				// Position 0 starts with an empty model, so prepareSearchQuery builds an empty
				// suffix and runs an unfiltered project search.
				if (position == 0) {
					type = PROJECT_DIRECTORY;
					directorySearchModel = new DirectorySearchModel();
					prepareSearchQuery();
				} else if (position == 1) {
					type = GLOBAL_DIRECTORY;
					lvDirectoryUserList.setVisibility(View.GONE);
					etSearch.setEnabled(false);
					llGlobalSearch.setVisibility(View.VISIBLE);
					tvTotalResult.setText("");
					tvRefine.performClick();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both actions are consumed by returning true; the keyboard is hidden only when
				// the box holds non-blank text.
				if (actionId == EditorInfo.IME_FLAG_NO_EXTRACT_UI || actionId == EditorInfo.IME_ACTION_DONE) {
					if (etSearch.getText().toString().trim().length() > 0) {
						Utils.hideSoftKeyBoard(getActivity(), etSearch);
					}
					return true;
				}
				return false;
			}
		});

		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke filters the adapter's rows locally and makes no network call.
				if (directoryUserAdapter != null) {
					directoryUserAdapter.getFilter().filter(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		footerView.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		tvRefine.setOnClickListener(this);
		llRefineSearch.setOnClickListener(this);
		ibtnClearSearch.setOnClickListener(this);
		tvGlobalLine1.setOnClickListener(this);

		// The footer is attached now, before setAdapterOnListview sets any adapter, and stays
		// hidden until a project search completes.
		lvDirectoryUserList.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		lvDirectoryUserList.setOnItemClickListener(this);
		lvDirectoryUserList.setSelector(R.drawable.listview_selector);
		return view;
	}

	/**
	 * To set title as a per type
	 */
	public void showHeaderTitle() {
		if (type == PROJECT_DIRECTORY) {
			tvHeader.setText(getString(R.string.directory_list_title_project));
		} else if (type == GLOBAL_DIRECTORY) {
			tvHeader.setText(getString(R.string.directory_list_title_global));
		}
	}

	/**
	 * To hide header title
	 */
	public void hideHeaderTitle() {
		tvHeader.setText("");
	}

	/**
	 * To set white background
	 */
	public void setWhiteBG() {
		rlParent.setBackgroundColor(getResources().getColor(R.color.White));
	}

	/**
	 * To set gray background
	 */
	public void setGrayBG() {
		rlParent.setBackgroundColor(getResources().getColor(R.color.common_bg_gray));
	}

	/**
	 * Function to get listing data
	 * 
	 * @param urlEnd
	 */
	private void getData(String urlEnd) {
		this.urlEnd = urlEnd;
		tvTotalResult.setVisibility(View.GONE);
		if (getActivity() instanceof NewMailDirectoryActivity) {
			btnDone.setVisibility(View.VISIBLE);
		} else {
			btnDone.setVisibility(View.GONE);
		}
		if (!Utils.isTablet(getActivity())) {
			showHeaderTitle();
		}
		// Must run before startAsyncTask, because the task and its result handling use the
		// WSDirectoryUser and adapter created here.
		setAdapterOnListview();
		startAsyncTask(urlEnd);
	}

	/**
	 * Function to prepare data for cancel-able chips
	 */
	private void prepareRefineDataChips() {
		// Chips are rebuilt from scratch each time, so criteria that were cleared disappear.
		if (llRefineData.getChildCount() > 0) {
			llRefineData.removeAllViews();
		}
		if (directorySearchModel != null) {
			// Each non-empty field gives one chip, in the order organization, given/group, family,
			// division, job title; a model with only division "Site A" yields the single chip
			// "Division: Site A".
			if (!TextUtils.isEmpty(directorySearchModel.getOrganizationName())) {
				addRefineItem("Organization: " + directorySearchModel.getOrganizationName());
			}
			if (!TextUtils.isEmpty(directorySearchModel.getGroupName())) {
				addRefineItem("Given/Group: " + directorySearchModel.getGroupName());
			}
			if (!TextUtils.isEmpty(directorySearchModel.getFamilyName())) {
				addRefineItem("Family: " + directorySearchModel.getFamilyName());
			}
			if (!TextUtils.isEmpty(directorySearchModel.getDivision())) {
				addRefineItem("Division: " + directorySearchModel.getDivision());
			}
			if (!TextUtils.isEmpty(directorySearchModel.getJobTitle())) {
				addRefineItem("Job Title: " + directorySearchModel.getJobTitle());
			}
		}
	}

	private void addRefineItem(String strRefineName) {
		// Each chip comes from row_refine_search_item and only its name text is set.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.row_refine_search_item, null);
		TextView tvRefineName = (TextView) view.findViewById(R.id.row_refine_search_item_tv_name);
		tvRefineName.setText(strRefineName);
		llRefineData.addView(view);
	}

	/**
	 * Function to prepare search text
	 */
	private void prepareSearchQuery() {
		if (directorySearchModel != null) {
			prepareRefineDataChips();

			/** Generate URL */
			try {
				// Reset first so criteria from an earlier search do not carry over; each present
				// field then appends its encoded part.
				urlEnd = "";
				if (!TextUtils.isEmpty(directorySearchModel.getOrganizationName())) {
					urlEnd += "&org_name=" + URLEncoder.encode(directorySearchModel.getOrganizationName(), "UTF-8");
				}
				if (!TextUtils.isEmpty(directorySearchModel.getGroupName())) {
					// The group name is sent as given_name; a family name "de Vries" plus job
					// title "Site Engineer" gives "&family_name=de+Vries&job_title=Site+Engineer",
					// since URLEncoder turns spaces into "+".
					urlEnd += "&given_name=" + URLEncoder.encode(directorySearchModel.getGroupName(), "UTF-8");
				}
				if (!TextUtils.isEmpty(directorySearchModel.getFamilyName())) {
					urlEnd += "&family_name=" + URLEncoder.encode(directorySearchModel.getFamilyName(), "UTF-8");
				}
				if (!TextUtils.isEmpty(directorySearchModel.getDivision())) {
					urlEnd += "&division=" + URLEncoder.encode(directorySearchModel.getDivision(), "UTF-8");
				}
				if (!TextUtils.isEmpty(directorySearchModel.getJobTitle())) {
					urlEnd += "&job_title=" + URLEncoder.encode(directorySearchModel.getJobTitle(), "UTF-8");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// type is taken from the spinner here, so refined criteria are searched in the
			// directory currently selected.
			if (spnrDirectoryOption.getSelectedItemPosition() == 0) {
				type = PROJECT_DIRECTORY;
			} else if (spnrDirectoryOption.getSelectedItemPosition() == 1) {
				type = GLOBAL_DIRECTORY;
			}

			getData(urlEnd);
		}
	}

	/**
	 * Runs a search whose query DirectoryOptionsFragment built, in the directory it chose.
	 */
	public void searchDirectory(String urlEnd, int type) {
		this.type = type;
		getData(urlEnd);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with request code 501, the code given to setTargetFragment in onClick, is
		// handled; the returned model replaces the current criteria and the search runs again.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 501) {
				if (data != null) {
					directorySearchModel = (DirectorySearchModel) data.getSerializableExtra(getString(R.string.intent_directory_search_model));
					prepareSearchQuery();
				} else {
					Log.e("TAG", "==> data null");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * When offline no task is created and the user is offered the cached contacts instead.
	 */
	private void startAsyncTask(String urlEnd) {
		if (WebService.isNetworkAvailable(getActivity())) {
			asyncDirectory = new AsyncDirectory(urlEnd);
			// THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks rather than
			// queueing behind them on the default serial executor.
			asyncDirectory.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			showDialogForSearchDirectoryUserCache();
		}
	}

	/**
	 * Runs one directory search off the main thread, with a blocking progress dialog that Back can
	 * cancel, and applies the result to the list.
	 */
	private class AsyncDirectory extends AsyncTask<Void, Void, String> {
		/**
		 * The suffix is captured when the task is built, while type is read from the fragment when
		 * the background work starts.
		 */
		private String urlEnd;

		public AsyncDirectory(String urlEnd) {
			this.urlEnd = urlEnd;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog goes into the shared progressDialog field so that onPostExecute and
			// onDestroyView can dismiss it.
			if (!getActivity().isFinishing()) {
				progressDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.progress_dialog_wait));
				progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Back on key-down cancels the task, leaves either host activity and
						// closes the dialog; returning true for every key keeps the dialog from
						// handling keys itself.
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
							if (asyncDirectory != null) {
								asyncDirectory.cancel(true);
								if (getActivity() instanceof DirectoryActivity) {
									getActivity().onBackPressed();
								} else if(getActivity() instanceof NewMailDirectoryActivity) {
									getActivity().onBackPressed();
								}
								progressDialog.dismiss();
							}
						}
						return true;
					}
				});
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			if (type == PROJECT_DIRECTORY) {
				return wsDirectoryUser.executeServiceFromDirectoryOption(urlEnd);
			} else {
				return wsDirectoryUser.executeServiceFromGlobleDirectory(urlEnd);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A cancelled task leaves the UI as it is.
			if (isCancelled()) {
				return;
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// After a project search the footer offers a switch to the global directory; after a
			// global search it is hidden.
			if (type == GLOBAL_DIRECTORY) {
				footerView.setVisibility(View.GONE);
			} else if (type == PROJECT_DIRECTORY) {
				footerView.setVisibility(View.VISIBLE);
			}

			// Only a result equal to the success string updates the list.
			if (result.equals(getActivity().getString(R.string.success))) {
				// With rows present the adapter is refreshed and its count shown, so 12 rows
				// display "(12)"; a count of 0 gives the no-result dialog instead.
				if (wsDirectoryUser.directoryModelList.size() > 0) {
					directoryUserAdapter.notifyDataSetChanged();
					tvTotalResult.setText("(" + directoryUserAdapter.getCount() + ")");
					if (directoryUserAdapter.getCount() == 0) {
						Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_no_search_result),
								getActivity());
					} else {
						tvTotalResult.setVisibility(View.VISIBLE);
						// Brings back the list and search box if the global prompt had hidden
						// them.
						if (lvDirectoryUserList.getVisibility() == View.GONE) {
							lvDirectoryUserList.setVisibility(View.VISIBLE);
							llGlobalSearch.setVisibility(View.GONE);
							etSearch.setEnabled(true);
						}
					}
				} else {
					// An empty global result returns the screen to the global prompt.
					if (type == GLOBAL_DIRECTORY) {
						lvDirectoryUserList.setVisibility(View.GONE);
						llGlobalSearch.setVisibility(View.VISIBLE);
						etSearch.setEnabled(false);
					}

					// The service's own error text is shown when isError is set, otherwise the
					// generic no-result message.
					if (wsDirectoryUser.isError) {
						Utils.displayDialog(getString(R.string.app_name), wsDirectoryUser.errorDesc, getActivity());
					} else {
						Utils.displayDialog(getString(R.string.app_name),
								getString(R.string.alert_no_search_result), getActivity());
					}
				}
			}
		}
	}

	/**
	 * Function will set DirectoryUser data from database
	 */
	public void setDirectoryUserFromDatabase() {
		DatabaseField databaseField = new DatabaseField();
		wsDirectoryUser.directoryModelList.clear();
		Cursor crsrDirectoryUser = ((SoldenorApp) getActivity().getApplicationContext()).getDatabase().getDirectoryUser();
		for (int i = 0; i < crsrDirectoryUser.getCount(); i++) {
			crsrDirectoryUser.moveToPosition(i);
			DirectoryUserModel model = new DirectoryUserModel();
			model.setDivisionName(crsrDirectoryUser.getString(crsrDirectoryUser.getColumnIndex(databaseField.DIRECTORY_DIVISION_NAME)));
			model.setGroupId(crsrDirectoryUser.getString(crsrDirectoryUser.getColumnIndex(databaseField.DIRECTORY_GROUP_ID)));
			model.setGroupName(crsrDirectoryUser.getString(crsrDirectoryUser.getColumnIndex(databaseField.DIRECTORY_GROUP_NAME)));
			model.setJobTitle(crsrDirectoryUser.getString(crsrDirectoryUser.getColumnIndex(databaseField.DIRECTORY_JOBTITLE)));
			model.setOrganizationId(crsrDirectoryUser.getString(crsrDirectoryUser.getColumnIndex(databaseField.DIRECTORY_ORGANIZATION_ID)));
			model.setOrganizationName(crsrDirectoryUser.getString(crsrDirectoryUser.getColumnIndex(databaseField.DIRECTORY_ORGANIZATION_NAME)));
			model.setProjectAddress(crsrDirectoryUser.getString(crsrDirectoryUser.getColumnIndex(databaseField.DIRECTORY_PROJECT_ADDRESS)));
			model.setProjectFax(crsrDirectoryUser.getString(crsrDirectoryUser.getColumnIndex(databaseField.DIRECTORY_PROJECT_FAX)));
			model.setProjectPhone(crsrDirectoryUser.getString(crsrDirectoryUser.getColumnIndex(databaseField.DIRECTORY_PROJECT_PHONE)));
			model.setSearchResultType(crsrDirectoryUser.getString(crsrDirectoryUser.getColumnIndex(databaseField.DIRECTORY_SEARCH_RESULT_TYPE)));
			model.setUserId(crsrDirectoryUser.getString(crsrDirectoryUser.getColumnIndex(databaseField.DIRECTORY_USER_ID)));
			model.setUserName(crsrDirectoryUser.getString(crsrDirectoryUser.getColumnIndex(databaseField.DIRECTORY_USER_NAME)));
			wsDirectoryUser.directoryModelList.add(model);
		}
		// The cursor is closed once every row has been copied.
		crsrDirectoryUser.close();
	}

	/**
	 * To set adapter for Directory list
	 */
	private void setAdapterOnListview() {
		// A new service object and adapter come with each search, so the To/Cc/Bcc lists returned
		// below belong to the adapter of the latest search.
		wsDirectoryUser = new WSDirectoryUser(getActivity());
		directoryUserAdapter = new DirectoryUserAdapter(getActivity(), wsDirectoryUser.directoryModelList);
		lvDirectoryUserList.setAdapter(directoryUserAdapter);

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Utils.hideSoftKeyBoard(getActivity(), lvDirectoryUserList);
		if (WebService.isNetworkAvailable(getActivity())) {
			DirectoryDetailFragment directoryDetailFragment = (DirectoryDetailFragment) getFragmentManager().findFragmentById(
					R.id.directory_detail_fragment);
			// Group rows open the group list, and only inside DirectoryActivity; all other rows go
			// to the detail fragment in either host.
			if (directoryUserAdapter.getFilteredDirectoryUserList().get(position).getSearchResultType().equals("GROUP_TYPE")) {
				if (getActivity() instanceof DirectoryActivity) {
					((DirectoryActivity) getActivity()).setDisplayFragment(0, 1);
					DirectoryGroupListFragment directoryGroupListFragment = (DirectoryGroupListFragment) getFragmentManager()
							.findFragmentById(R.id.directory_group_list_fragment);
					directoryGroupListFragment.getData(directoryUserAdapter.getFilteredDirectoryUserList().get(position).getGroupId(),
							directoryUserAdapter.getFilteredDirectoryUserList().get(position).getGroupName());
				}
			} else {
				if (getActivity() instanceof DirectoryActivity) {
					((DirectoryActivity) getActivity()).setDisplayFragment(0, 2);
				} else if (getActivity() instanceof NewMailDirectoryActivity) {
					((NewMailDirectoryActivity) getActivity()).setDisplayFragment(2);
				}
				// Passes the row's user id and result type so the detail fragment can load that
				// entry.
				directoryDetailFragment.loadData(directoryUserAdapter.getFilteredDirectoryUserList().get(position).getUserId(),
						directoryUserAdapter.getFilteredDirectoryUserList().get(position).getSearchResultType());

			}
		} else {
			Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_no_internet_connection), getActivity());
		}
	}

	/**
	 * Function will manage dialog when no internet connection.
	 */
	private void showDialogForSearchDirectoryUserCache() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(R.string.alert_offline_title);
		dialog.setMessage(R.string.alert_msg_local_cached_contacts);
		dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Works because getData already created the adapter that wraps directoryModelList.
				setDirectoryUserFromDatabase();
				directoryUserAdapter.notifyDataSetChanged();
				tvTotalResult.setText("(" + directoryUserAdapter.getCount() + ")");
				tvTotalResult.setVisibility(View.VISIBLE);
				if (lvDirectoryUserList.getVisibility() == View.GONE) {
					lvDirectoryUserList.setVisibility(View.VISIBLE);
					llGlobalSearch.setVisibility(View.GONE);
					etSearch.setEnabled(true);
				}
			}
		});

		dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.create().show();
	}

	/** Method to return selected people list in TO field */
	public ArrayList<String> getNameTo() {
		return directoryUserAdapter.nameTo;
	}

	/** Method to return selected people list in CC field */
	public ArrayList<String> getNameCc() {
		return directoryUserAdapter.nameCc;
	}

	/** Method to return selected people list in BCC field */
	public ArrayList<String> getNameBcc() {
		return directoryUserAdapter.nameBcc;
	}

	/**
	 * Method to display dialog and perform back operation
	 * 
	 * @param strTitle
	 *            : Dialog title
	 * @param strMsg
	 *            : Dialog message
	 */
	public void displayDialog(String strTitle, String strMsg) {
		tvTotalResult.setVisibility(View.GONE);
		AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getActivity());
		AlertDialog alert = confirmDialog.create();
		alert.setTitle(strTitle);
		alert.setCancelable(false);
		alert.setMessage(strMsg);
		alert.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (getActivity() instanceof DirectoryActivity) {
							getActivity().onBackPressed();
						} else if (getActivity() instanceof NewMailDirectoryActivity) {
							getActivity().onBackPressed();
						}
					}
				});
		alert.show();
	}

	@Override
	public void onClick(View v) {
		Utils.hideSoftKeyBoard(getActivity(), v);
		// setSelection(1) makes the spinner listener run its global branch, which shows the prompt
		// and opens the refine screen.
		if (v == footerView) {
			type = GLOBAL_DIRECTORY;
			spnrDirectoryOption.setSelection(type);
			footerView.setVisibility(View.GONE);
			etSearch.setText("");
		} else if (v == btnDone) {
			((NewMailDirectoryActivity) getActivity()).onBackByDoneButton();
		} else if (v == tvRefine || v == llRefineSearch) {
			DirectoryOptionsDialogFragment directoryOptionsDialogFragment = new DirectoryOptionsDialogFragment();
			// Request code 501 is how onActivityResult recognises the refine result.
			directoryOptionsDialogFragment.setTargetFragment(this, 501);
			// Current criteria and type are passed only once a model exists; otherwise the refine
			// screen opens with no arguments.
			if (directorySearchModel != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable(getString(R.string.intent_directory_search_model), directorySearchModel);
				bundle.putInt(getString(R.string.intent_directory_type), type);
				directoryOptionsDialogFragment.setArguments(bundle);
			}
			// Tablets show the refine screen as a dialog, and phones slide it into
			// directory_option_container on the back stack so that Back removes it.
			if (Utils.isTablet(getActivity())) {
				directoryOptionsDialogFragment.show(getFragmentManager(), DirectoryOptionsDialogFragment.class.getSimpleName());
			} else {
				if (getActivity() instanceof DirectoryActivity) {
					((DirectoryActivity) getActivity()).setContainerVisibility(View.VISIBLE);
				} else if(getActivity() instanceof NewMailDirectoryActivity) {
					((NewMailDirectoryActivity) getActivity()).setContainerVisibility(View.VISIBLE);
				}
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				fragmentTransaction.setCustomAnimations(R.animator.right_in_fragment, R.animator.right_out_fragment,
						R.animator.right_in_fragment, R.animator.right_out_fragment);
				fragmentTransaction.add(R.id.directory_option_container, directoryOptionsDialogFragment,
						DirectoryOptionsDialogFragment.class.getSimpleName());
				fragmentTransaction.addToBackStack(DirectoryOptionsDialogFragment.class.getSimpleName());
				fragmentTransaction.commit();
			}
		} else if (v == ibtnClearSearch) {
			// Only non-blank text is cleared; the search then runs again with the current
			// criteria.
			if (etSearch.getText().toString().trim().length() > 0) {
				etSearch.setText("");
				prepareSearchQuery();
			}
		} else if (v == tvGlobalLine1) {
			// The prompt line works the same as the refine link.
			tvRefine.performClick();
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (asyncDirectory != null && asyncDirectory.getStatus() == AsyncTask.Status.RUNNING) {
			asyncDirectory.cancel(true);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
