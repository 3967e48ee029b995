/*
 * Binds each MediaCaptureModel row to a recycled row view held in a ViewHolder, and routes taps on
 * the play button and checkbox to two listeners that all rows share; each listener reads the row
 * position from the view's tag. Play taps record the row in playingPosition and ask the fragment
 * to play or stop, and the fragment calls changeFileAfterCompletion to clear that row again.
 * Selection is kept twice: in the model's selected flag and as position strings in
 * selectedFileList.
 */
package com.soldenor.aconexmobileandroid.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.fragment.CaptureListFragment;
import com.soldenor.aconexmobileandroid.model.MediaCaptureModel;
import com.soldenor.aconexmobileandroid.utils.Utils;

import java.util.ArrayList;

/**
 * Lists device audio files. Each row shows the name, the size and the duration, a play/stop
 * button that plays the file through the fragment's player, and a checkbox that toggles selection.
 */
public class AudioListAdapter extends ArrayAdapter<MediaCaptureModel> {
    /**
     * The same list handed to the superclass, so getCount and getItem read it directly rather than
     * the ArrayAdapter copy.
     */
    private ArrayList<MediaCaptureModel> mediaFileList;
    private LayoutInflater inflater;
    private CaptureListFragment fragment;
    /**
     * Row positions as decimal strings, for example row 3 is kept as "3"; each checkbox tap adds
     * or removes that string.
     */
    private ArrayList<String> selectedFileList;
    /**
     * Row of the file now playing, -1 when nothing plays.
     */
    private int playingPosition = -1;

    public AudioListAdapter(Context mContext, ArrayList<MediaCaptureModel> mediaFileList, CaptureListFragment fragment) {
        super(mContext, R.layout.row_capture_audio, mediaFileList);
        this.mediaFileList = mediaFileList;
        this.fragment = fragment;
        selectedFileList = new ArrayList<>();
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
     * Returns the adapter's own list, so the caller sees toggles made after the call.
     */
    public ArrayList<String> getSelectedFileList() {
        return selectedFileList;
    }

    /**
     * Called by the fragment when playback ends or fails: no row shows as playing any more.
     */
    public void changeFileAfterCompletion() {
        playingPosition = -1;
        // Redraws every visible row so the one that showed the pause icon goes back to play.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        MediaCaptureModel captureModel = mediaFileList.get(position);
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.row_capture_audio, null);
            holder.tvFileName = view.findViewById(R.id.row_capture_audio_tv_file_name);
            holder.tvFileSize = view.findViewById(R.id.row_capture_audio_tv_file_size);
            holder.tvDuration = view.findViewById(R.id.row_capture_audio_tv_duration);
            holder.ibtnPlay = view.findViewById(R.id.row_capture_audio_ibtn_play);
            holder.checkBox = view.findViewById(R.id.row_capture_audio_cbox_select);
            // The listeners are attached once, when the row is inflated; a recycled row keeps them
            // and only gets new position tags below.
            holder.ibtnPlay.setOnClickListener(playClickListener);
            holder.checkBox.setOnClickListener(checkClickListener);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The button and the checkbox carry the row position for the shared listeners.
        holder.ibtnPlay.setTag(position);
        holder.checkBox.setTag(position);
        holder.tvFileName.setText(captureModel.getFileName());
        holder.tvFileSize.setText(captureModel.getFileSize());
        // Duration is read as milliseconds, for example "83000" gives mediaTime(83000), which is
        // 83 seconds and shows "01:23"; an empty value shows nothing.
        holder.tvDuration.setText(TextUtils.isEmpty(captureModel.getFileDuration()) ? ""
                : Utils.mediaTime(Integer.parseInt(captureModel.getFileDuration())));
        // Only the row whose position equals playingPosition shows pause, so at most one row does.
        holder.ibtnPlay.setImageResource(position == playingPosition ? R.drawable.btn_pause : R.drawable.btn_play);
        // Set on every bind because a recycled view still carries the check state of the row it
        // showed before.
        holder.checkBox.setChecked(captureModel.isSelected());
        return view;
    }

    /**
     * Plays the tapped row, or stops it when it is the one playing.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (position == playingPosition) {
                playingPosition = -1;
                // An empty path with false asks the fragment to stop rather than play.
                fragment.playAudioFile("", false);
            } else {
                // Tapping another row while one plays moves the mark to that row;
                // notifyDataSetChanged then redraws both rows' icons.
                playingPosition = position;
                fragment.playAudioFile(mediaFileList.get(position).getFilePath(), true);
            }
            notifyDataSetChanged();
        }
    };

    private View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            // The model flag follows the checkbox so that a rebind shows the same state.
            mediaFileList.get(position).setSelected(((CheckBox) view).isChecked());
            // Toggles by list membership, as the video list does.
            if (selectedFileList.contains(String.valueOf(position))) {
                selectedFileList.remove(String.valueOf(position));
            } else {
                selectedFileList.add(String.valueOf(position));
            }
        }
    };

    private class ViewHolder {
        private TextView tvFileName, tvFileSize, tvDuration;
        private ImageButton ibtnPlay;
        private CheckBox checkBox;
    }
}
