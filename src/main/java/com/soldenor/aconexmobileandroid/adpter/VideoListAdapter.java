/*
 * Lists captured videos, each row showing the file's name, size, a small thumbnail read from the
 * media store by the file's id, and a checkbox. Rows are recycled through a ViewHolder kept in the
 * row's tag. On every bind the checkbox's own tag is set to the current position, so its click
 * handler reads the right item. Tapping a row opens the file in an outside video viewer through a
 * FileProvider URI. Tapping the checkbox sets the model's selected flag and toggles that position,
 * as a string, in a list that callers read through getSelectedItemPositionList.
 */
package com.soldenor.aconexmobileandroid.adpter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.model.MediaCaptureModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class VideoListAdapter extends ArrayAdapter<MediaCaptureModel> {
    private Context mContext;
    /**
     * This is the same list handed to the superclass, and getCount and getItem read it directly,
     * so changes to it appear on the next bind.
     */
    private ArrayList<MediaCaptureModel> mediaFileList;
    private LayoutInflater inflater = null;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Holds the positions of ticked rows as decimal strings, such as "3". It starts empty and only
     * the checkbox click handler changes it.
     */
    private ArrayList<String> selectedFileList;

    public VideoListAdapter(Context mContext, ArrayList<MediaCaptureModel> mediaFileList) {
        super(mContext, R.layout.row_capture_picture_video, mediaFileList);
        this.mContext = mContext;
        this.mediaFileList = mediaFileList;
        selectedFileList = new ArrayList<>();
        inflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_launcher_qa)
                .cacheInMemory().cacheOnDisc().build();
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
        // The id is the position itself, so ids move when items are inserted or removed.
        return position;
    }

    /**
     * Returns the live list, not a copy, so callers see later toggles and any change they make
     * reaches the adapter.
     */
    public ArrayList<String> getSelectedItemPositionList() {
        return selectedFileList;
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final MediaCaptureModel captureModel = mediaFileList.get(position);
        final View rowView;
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.row_capture_picture_video, null);
            holder.tvFileName = rowView.findViewById(R.id.row_capture_picture_video_tv_file_name);
            holder.tvFileSize = rowView.findViewById(R.id.row_capture_picture_video_tv_file_size);
            holder.ivFileIcon = rowView.findViewById(R.id.row_capture_picture_video_iv_img);
            holder.checkBox = rowView.findViewById(R.id.row_capture_picture_video_cbox_select);
            rowView.setTag(holder);
            // The handler reads this tag when the click happens instead of capturing the position,
            // so a recycled row always acts on the item it currently shows.
            holder.checkBox.setTag(position);
        } else {
            holder = (ViewHolder) view.getTag();
            ((ViewHolder) view.getTag()).checkBox.setTag(position);
            rowView = view;
        }
        holder.tvFileName.setText(captureModel.getFileName());
        holder.tvFileSize.setText(captureModel.getFileSize());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of the width and height, a sixteenth of the pixels.
        options.inSampleSize = 4;
        // The file id string is parsed as a long media-store id; a non-numeric id throws
        // NumberFormatException here.
        Bitmap thumb = MediaStore.Video.Thumbnails.getThumbnail(
                mContext.getContentResolver(), Long.valueOf(captureModel.getFileId()),
                MediaStore.Video.Thumbnails.MICRO_KIND, options);
        holder.ivFileIcon.setImageBitmap(thumb);
        // The tick comes from the model, not from the reused view, so a recycled row does not keep
        // the previous item's state.
        holder.checkBox.setChecked(captureModel.isSelected());
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(captureModel.getFilePath());

                // The authority is the package name plus ".provider" and must match a provider the
                // app declares. The read grant lets the receiving viewer open the content URI.
                Uri uriSavedImage = FileProvider.getUriForFile(getContext()
                        .getApplicationContext(), getContext()
                        .getPackageName() + ".provider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uriSavedImage, "video/*");
                mContext.startActivity(intent);

            }
        });

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local shadows the enclosing position on purpose: the tag gives the row's
                // current position at click time.
                int position = (int) view.getTag();
                Log.e("Position", position + "");
                MediaCaptureModel model = mediaFileList.get(position);
                CheckBox checkBox = (CheckBox) view;
                model.setSelected(checkBox.isChecked());

                // Toggles by membership, not by the checkbox state. For example, clicking position
                // 2 twice takes the list from [] to ["2"] and back to [].
                if(selectedFileList.contains(String.valueOf(position))){
                    selectedFileList.remove(String.valueOf(position));
                }
                else{
                    selectedFileList.add(String.valueOf(position));
                }
            }
        });

        return rowView;
    }

    private class ViewHolder {
        private ImageView ivFileIcon;
        private TextView tvFileName, tvFileSize;
        private CheckBox checkBox;
    }

}
