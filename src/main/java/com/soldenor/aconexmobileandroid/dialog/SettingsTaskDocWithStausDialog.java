/*
 * Lists the short names of stored projects in a dialog. After any row is tapped, it swaps the
 * whole list for the status values of the currently saved project. Both sets of rows live in one
 * ArrayList that the dialog and its adapter share, so clearing and refilling it in the click
 * handler changes what the adapter reports. The status values are read once in onCreate, before
 * any tap, so a later change to the saved project does not reach them.
 */
package com.soldenor.aconexmobileandroid.dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.database.DatabaseField;
import com.heapanalytics.android.internal.HeapInternal;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 
 * This class serves as a popup window for project list
 * 
 */
public class SettingsTaskDocWithStausDialog extends Dialog{

	private Context mContext;
	private SoldenorApp soldenorApp;
	private ListView lvProjectList;
	private ArrayList<String> projectList;
	private ProjectListAdapter projectListAdapter;

	public SettingsTaskDocWithStausDialog(Context mContext) {
		super(mContext);
		this.mContext = mContext;
		soldenorApp = (SoldenorApp) mContext.getApplicationContext();
		projectList = new ArrayList<>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setTitle("Projects");
		setContentView(R.layout.settings_task_doc_with_status_dialog);

		lvProjectList = (ListView) findViewById(R.id.settings_task_doc_with_status_dialog_lv_project_list);

		Cursor cProject = soldenorApp.getDatabase().getProjectInfo();

		if (cProject != null)
		{
			// Every cursor row is read by absolute position, and the cursor is closed afterwards.
			// A null cursor leaves the list empty.
			for (int i = 0; i < cProject.getCount(); i++)
			{
				cProject.moveToPosition(i);
				projectList.add(cProject.getString(cProject.getColumnIndex(new DatabaseField().PROJECT_SHORT_NAME)));
			}
			cProject.close();
		}

		projectListAdapter = new ProjectListAdapter(projectList);
		lvProjectList.setAdapter(projectListAdapter);

		// Uses an empty project id when none is saved in preferences.
		String val = soldenorApp.getDatabase().getDocumentSchemaValues(soldenorApp.sharedPreferences.getString(mContext.getString(R.string.pref_project_id), ""), "statusid");

		// split treats the separator string as a regular expression. A value with two separators
		// gives three rows, and a value with none gives one row.
		final String[] statusArray = val.split(mContext.getString(R.string.split));

		lvProjectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HeapInternal.capture_android_widget_AdapterView_OnItemClickListener_onItemClick(view);
				// The shared list is cleared and the adapter detached before the list is refilled;
				// reattaching the adapter then makes the list rebuild from the new contents.
				// Tapping again repeats the same replacement.
				projectList.clear();
				lvProjectList.setAdapter(null);

				Collections.addAll(projectList, statusArray);

				lvProjectList.setAdapter(projectListAdapter);
			}
		});
	}

	private class ProjectListAdapter extends BaseAdapter
	{
		private ArrayList<String> projectList = new ArrayList<>();
		private LayoutInflater inflater;

		/**
		 * Keeps the caller's list reference rather than a copy, which is what lets the dialog's
		 * clear and addAll show up in this adapter.
		 */
		public ProjectListAdapter(ArrayList<String> projectList)
		{
			this.projectList = projectList;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return projectList.size();
		}

		@Override
		public Object getItem(int position) {
			return projectList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder;

			View rowView = convertView;

			if (convertView == null)
			{
				holder = new Holder();
				rowView = inflater.inflate(R.layout.row_project_list, null);
				holder.tvProject = (TextView) rowView.findViewById(R.id.row_project_list_tv_project);

				rowView.setTag(holder);
			}
			else
			{
				holder = (Holder) convertView.getTag();
			}

			// Recycled rows can carry an earlier row's styling, so colour, background and typeface
			// are reset on every bind. Any failure is only printed, and the row is still returned.
			try {
				holder.tvProject.setTextColor(getContext().getResources().getColor(R.color.Black));
				holder.tvProject.setBackgroundColor(getContext().getResources().getColor(R.color.White));
				holder.tvProject.setTypeface(null, Typeface.NORMAL);


				HeapInternal.suppress_android_widget_TextView_setText(holder.tvProject, projectList.get(position));

			} catch (Exception e) {
				e.printStackTrace();
			}

			return rowView;
		}

		private class Holder
		{
			private TextView tvProject;
		}
	}
}
