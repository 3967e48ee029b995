/*
 * Backs a list of FileModel rows that a name search can narrow and that the user picks either by
 * check boxes (several at once) or by radio buttons (one at a time). Radio mode is used when the
 * hosting MMFActivity reports that it came from DocsSupersedeActivity. fileList is the full list
 * and filteredFileList the visible one; both start as the same object, and ItemFilter swaps in the
 * visible list. Selection is stored on the shared FileModel objects, so it survives filtering, and
 * every click calls notifyDataSetChanged to redraw the checked states.
 */
package com.soldenor.aconexmobileandroid.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.model.FileModel;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.soldenor.aconexmobileandroid.view.DocsSupersedeActivity;
import com.soldenor.aconexmobileandroid.view.MMFActivity;

import java.util.ArrayList;

/** Adapter class to show a selectable, filterable list of files */
public class FilesListAdapter extends BaseAdapter implements Filterable {

	/**
	 * fileList holds every file, while filteredFileList is what getCount, getItem and getView
	 * read. Both hold the same FileModel objects, so a flag set through one is seen through the
	 * other.
	 */
	private ArrayList<FileModel> fileList, filteredFileList;

	private Context context;

	/**
	 * Index into fileList of the row last chosen by radio button; -1 means none chosen
	 * yet.
	 */
	private int previousPosition = -1;

	/**
	 * One filter instance is reused for every search, because getFilter returns this same object.
	 */
	private ItemFilter itemFilter = new ItemFilter();

	/**
	 * Instantiates a new files list adapter.
	 * 
	 * @param context
	 *            the context
	 * @param fileList
	 *            the file list
	 */
	public FilesListAdapter(Context context, ArrayList<FileModel> fileList) {
		this.context = context;
		this.fileList = fileList;
		// Sharing the reference means no copy is made, so until a search runs the visible list is
		// the full list.
		this.filteredFileList = fileList;
	}

	/**
	 * Gets the file list.
	 * 
	 * @return the file list
	 */
	public ArrayList<FileModel> getFileList() {
		// Returns the visible list, which after a non-empty search holds only the matching files,
		// not all of them.
		return filteredFileList;
	}

	@Override
	public int getCount() {
		return filteredFileList.size();
	}

	@Override
	public Object getItem(int position) {
		return filteredFileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Radio or check box mode is chosen only when a row view is inflated, so recycled rows
		// keep the mode they were created with. The cast requires the context to be an
		// MMFActivity.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.row_mmf_files, null);
			holder = new ViewHolder();
			holder.tvFileName = (TextView) convertView
					.findViewById(R.id.row_mmf_file_tv_file_name);
			holder.tvFileSize = (TextView) convertView
					.findViewById(R.id.row_mmf_file_tv_file_size);
			holder.ivFileType = (ImageView) convertView
					.findViewById(R.id.row_mmf_file_iv_type);
			holder.cbSelect = (CheckBox) convertView
					.findViewById(R.id.row_mmf_file_cb_select);
			holder.rbSelect = (RadioButton) convertView
					.findViewById(R.id.row_mmf_file_rb_select);
			if (((MMFActivity) context).getFromModule().equalsIgnoreCase(
					DocsSupersedeActivity.class.getSimpleName())) {
				holder.cbSelect.setVisibility(View.GONE);
				holder.rbSelect.setVisibility(View.VISIBLE);
			} else {
				holder.cbSelect.setVisibility(View.VISIBLE);
				holder.rbSelect.setVisibility(View.GONE);
			}
			// The tag carries the position the row now shows and is set again for recycled views
			// below, because the listeners read it at click time rather than capturing it.
			holder.rbSelect.setTag(position);
			holder.cbSelect.setTag(position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.rbSelect.setTag(position);
			holder.cbSelect.setTag(position);
		}
		holder.tvFileName.setText(filteredFileList.get(position).getFileName());
		holder.tvFileSize.setText(filteredFileList.get(position).getFileSize());
		holder.ivFileType.setImageDrawable(Utils.getFileTypeImage(context,
				filteredFileList.get(position).getFileName()));

		// Both controls mirror the same isSelected flag, so whichever one is visible shows the
		// stored state.
		holder.cbSelect.setChecked(filteredFileList.get(position).isSelected());
		holder.rbSelect.setChecked(filteredFileList.get(position).isSelected());
		holder.cbSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				// Toggles only the flag of the file at the tagged position in the visible list;
				// other files keep their state, so several can be selected.
				int position = Integer.parseInt(v.getTag().toString());
				filteredFileList.get(position).setSelected(
						!filteredFileList.get(position).isSelected());
				notifyDataSetChanged();
			};

		});

		holder.rbSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Once the list is filtered, positions in the visible list differ from those in
				// fileList, so the chosen file's index in fileList is stored instead. For example,
				// with previousPosition 2, choosing visible row 0 that is fileList index 5 clears
				// fileList item 2, selects item 5 and stores 5.
				FileModel chosen = filteredFileList.get(Integer.parseInt(v.getTag().toString()));
				int currentPosition = fileList.indexOf(chosen);
				// Skipping the clear when the same file is chosen again keeps that file selected.
				if (previousPosition != -1 && previousPosition != currentPosition) {
					fileList.get(previousPosition).setSelected(false);
				}
				chosen.setSelected(true);
				previousPosition = currentPosition;
				notifyDataSetChanged();

			}

		});
		return convertView;
	}

	/**
	 * The Class ViewHolder.
	 */
	private class ViewHolder {
		private TextView tvFileName, tvFileSize;
		private ImageView ivFileType;
		private CheckBox cbSelect;
		private RadioButton rbSelect;
	}

	@Override
	public Filter getFilter() {
		return itemFilter;
	}

	/**
	 * This class has methods to perform filtering of data.
	 */
	private class ItemFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			// Matching is case-insensitive because the query is lowercased here and each name
			// below, so "PDF" matches "plan.pdf".
			String filterString = constraint.toString().toLowerCase();

			FilterResults results = new FilterResults();

			if (!TextUtils.isEmpty(filterString)) {
				final ArrayList<FileModel> list = new ArrayList<FileModel>();

				int count = fileList.size();

				for (int i = 0; i < count; i++) {
					final String filterableString = fileList.get(i)
							.getFileName();

					// Files with an empty name never match a non-empty query.
					if (!TextUtils.isEmpty(filterableString)) {
						if (filterableString.toLowerCase().contains(filterString)) {

							list.add(fileList.get(i));
						}
					}

				}

				results.values = list;
				results.count = list.size();
			} else {
				// An empty query restores the full list itself, not a copy.
				results.values = fileList;
				results.count = fileList.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Android's Filter calls this on the UI thread after performFiltering has run on a
			// worker thread. The cast holds because performFiltering always stores an ArrayList of
			// FileModel in values.
			filteredFileList = (ArrayList<FileModel>) results.values;
			notifyDataSetChanged();
		}
	}

}
