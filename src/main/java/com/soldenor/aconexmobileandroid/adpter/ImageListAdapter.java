/*
 * Shows captured pictures or videos with their name, size, a thumbnail and a check box. Thumbnails
 * come from the shared ImageLoader, which is given the file path as a local URI. Tapping a row
 * opens CaptureEditImageActivity with the file path; it is started for a result when the
 * CaptureListFragment flags say the list came from a new mail or a document supersede. Check box
 * clicks update both the model's selected flag and a list of selected positions kept as strings,
 * which getSelectedItemPositionList hands out.
 */
package com.soldenor.aconexmobileandroid.adpter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.fragment.CaptureListFragment;
import com.soldenor.aconexmobileandroid.model.MediaCaptureModel;
import com.soldenor.aconexmobileandroid.view.CaptureEditImageActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/** Adapter class to show the list of captured images */
public class ImageListAdapter extends ArrayAdapter<MediaCaptureModel> {

	private LayoutInflater inflater = null;
	private ArrayList<MediaCaptureModel> mediaFileList;
	private Context mContext;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Positions of checked rows as decimal strings, such as "3"; a position appears at most once
	 * because each click either removes it or adds it.
	 */
	private ArrayList<String> selectedFileList;
	private CaptureListFragment captureListFragment;

	/**
	 * Instantiates a new image list adapter.
	 * 
	 * @param context
	 *            the context
	 * @param documentModel
	 *            the captured media files
	 * @param captureListFragment
	 *            the capture list fragment
	 */
	public ImageListAdapter(Context context, ArrayList<MediaCaptureModel> documentModel,
			CaptureListFragment captureListFragment) {
		// The same list is given to ArrayAdapter and kept in mediaFileList, which the overridden
		// count and item methods read.
		super(context, R.layout.row_capture_picture_video, documentModel);
		this.mContext = context;
		this.mediaFileList = documentModel;
		selectedFileList = new ArrayList<String>();

		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageLoader = ImageLoader.getInstance();

		// A stub icon shows until the thumbnail loads, and decoded images are cached in memory and
		// on disk so scrolling does not reload them.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_launcher_qa).cacheInMemory()
				.cacheOnDisc().build();
		this.captureListFragment = captureListFragment;
	}

	@Override
	public int getCount() {
		return mediaFileList.size();
	}

	@Override
	public MediaCaptureModel getItem(int position) {
		return mediaFileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Gets the selected item position list.
	 * 
	 * @return the selected item position list
	 */
	public ArrayList<String> getSelectedItemPositionList() {
		// Returns the live list, not a copy, so callers see later clicks and any change they make
		// affects the adapter.
		return selectedFileList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Fetched on each bind and captured by the row click listener below; that listener is
		// replaced on every bind, so it opens the file this row now shows.
		final MediaCaptureModel mediaCaptureModel = mediaFileList.get(position);

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.row_capture_picture_video, null);

			holder.tvFileName = (TextView) convertView.findViewById(R.id.row_capture_picture_video_tv_file_name);
			holder.tvFileSize = (TextView) convertView.findViewById(R.id.row_capture_picture_video_tv_file_size);
			holder.ivFileIcon = (ImageView) convertView.findViewById(R.id.row_capture_picture_video_iv_img);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.row_capture_picture_video_cbox_select);

			convertView.setTag(holder);
			// The tag holds the current position for the check box listener and is set again on
			// recycled rows.
			holder.checkBox.setTag(position);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.checkBox.setTag(position);
		}

		holder.tvFileName.setText(mediaCaptureModel.getFileName());
		holder.tvFileSize.setText(mediaCaptureModel.getFileSize());
		holder.checkBox.setChecked(mediaCaptureModel.isSelected());

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext, CaptureEditImageActivity.class);

				// Both flagged branches add the same new-mail extra and start the editor with
				// request code 0, so the result returns to the hosting Activity; the last branch
				// starts it without a result. These casts require the context to be an Activity.
				if (captureListFragment.isFromNewMail) {
					intent.putExtra(mContext.getString(R.string.intent_edit_image_is_from_new_mail), true);
					intent.putExtra(mContext.getString(R.string.intent_edit_image_path),
							mediaCaptureModel.getFilePath());
					((Activity) mContext).startActivityForResult(intent, 0);
					((Activity) mContext).overridePendingTransition(R.anim.right_in, R.anim.left_out);
				} else if (captureListFragment.isFromDocsSupersede) {
					intent.putExtra(mContext.getString(R.string.intent_edit_image_is_from_new_mail), true);
					intent.putExtra(mContext.getString(R.string.intent_edit_image_path), mediaCaptureModel
							.getFilePath());
					((Activity) mContext).startActivityForResult(intent, 0);
					((Activity) mContext).overridePendingTransition(R.anim.right_in, R.anim.left_out);
				} else {
					intent.putExtra(mContext.getString(R.string.intent_edit_image_path),
							mediaCaptureModel.getFilePath());
					mContext.startActivity(intent);

					((Activity) mContext).overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
			}
		});

		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is read instead of the bound position, so a recycled row acts on the row
				// it shows now. Example: a first click on row 3 adds "3" and a second click
				// removes it.
				int position = (Integer) v.getTag();
				mediaFileList.get(position).setSelected(((CheckBox) v).isChecked());

				// Because the positions are Strings, remove(String) removes the matching element
				// rather than the element at an index.
				if (selectedFileList.contains(String.valueOf(position))) {
					selectedFileList.remove(String.valueOf(position));
				} else {
					selectedFileList.add(String.valueOf(position));
				}
			}
		});

		// load image
		String imageUrl = mediaCaptureModel.getFilePath().replaceAll(" ", "%20");
		imageLoader.displayImage("file://" + imageUrl, holder.ivFileIcon, options);

		return convertView;
	}

	private class ViewHolder {
		private TextView tvFileName;
		private TextView tvFileSize;
		private ImageView ivFileIcon;
		private CheckBox checkBox;
	}

}
