/*
 * Lists the device's images, videos or audio tracks from the media store so the user can pick some
 * and use them. loadData resets the screen and, by a type code (0 images, 1 videos, 2 audio),
 * fills the matching list: images and audio are queried on the calling thread, videos in a
 * background task that shows a progress dialog. Audio rows can be played through one shared
 * MediaPlayer. A worker thread broadcasts the playback position, and a receiver moves the seek bar
 * and time label. The use button turns the selected row positions into MediaCaptureModel objects.
 * It either returns them to the calling activity or offers a dialog to mail or upload them.
 */
package com.soldenor.aconexmobileandroid.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.adpter.AudioListAdapter;
import com.soldenor.aconexmobileandroid.adpter.ImageListAdapter;
import com.soldenor.aconexmobileandroid.adpter.VideoListAdapter;
import com.soldenor.aconexmobileandroid.model.MediaCaptureModel;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.soldenor.aconexmobileandroid.view.DocsSupersedeActivity;
import com.soldenor.aconexmobileandroid.view.NewMailActivity;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as the click listener for the use button and the adapters, as the player's error and
 * completion listener, and as the Runnable body of the progress thread.
 */
public class CaptureListFragment extends Fragment implements OnClickListener, OnErrorListener, OnCompletionListener,
		Runnable {

	/**
	 * Media kind shown by the last loadData call: 0 images, 1 videos, 2 audio; buttonUseAction and
	 * the dialog use it to pick which list to index.
	 */
	private int type;

	/**
	 * Kept across loads so loadData can reuse a pending task or replace a finished one, and
	 * onDestroyView can cancel a running one.
	 */
	private AsyncListLoad asyncListLoad;

	private ListView lvMediaList;
	private TextView tvNoData, tvCaptureListHeader, tvTotalItems;

	private RelativeLayout rlPlayProgress, rlParent;

	/**
	 * Built once in the constructor, so the same instance is registered in setAdapterForAudios and
	 * unregistered in onDestroy.
	 */
	BroadcastReceiver mReceiver;
	/**
	 * Guards onDestroy so it unregisters only after an audio load has registered the receiver.
	 */
	private boolean isReceiverRegistered;
	private SeekBar sbPlayProgress;
	private TextView tvTimeReached, tvTimeRemaining;
	private Button btnUse;

	private ImageListAdapter imageListAdapter;
	private VideoListAdapter videoListAdapter;
	private AudioListAdapter audioListAdapter;

	/**
	 * Each list is replaced by a new empty list on every load of its type; adapters report
	 * selections as positions into these lists.
	 */
	private ArrayList<MediaCaptureModel> imageFileList;
	private ArrayList<MediaCaptureModel> videoFileList;
	ArrayList<MediaCaptureModel> audioFileList;

	/**
	 * Action string shared by callBroadcast and the receiver's IntentFilter; both must match for
	 * position updates to arrive.
	 */
	private final String BROADCAST_CURRENT_POSITION = "PLAY";

	/**
	 * When one of these flags is set, the use button returns the selection to the calling activity
	 * instead of opening the use-media dialog; isFromNewMail is checked first.
	 */
	public boolean isFromNewMail, isFromDocsSupersede;

	/**
	 * One player for the fragment's whole life; playAudioFile resets it before each new source
	 * instead of creating a new one.
	 */
	private MediaPlayer mp;
	private ProgressDialog progressDialog;

	public CaptureListFragment() {
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getExtras() != null) {
					// The position is in milliseconds, the same unit as the seek bar's max set
					// from getDuration, so it can be passed straight to setProgress.
					int currentTime = intent.getIntExtra(getString(R.string.intent_current_position), 0);

					tvTimeReached.setText(Utils.mediaTime(currentTime));
					// setProgress from code arrives in onProgressChanged with fromUser false, so
					// these updates never trigger a seek.
					sbPlayProgress.setProgress(currentTime);
				}

			}

		};

		// Created here rather than in onCreateView so it exists before any adapter calls
		// playAudioFile.
		mp = new MediaPlayer();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.capture_list_fragment, null);
		lvMediaList = (ListView) v.findViewById(R.id.capture_list_fragment_lv);
		tvNoData = (TextView) v.findViewById(R.id.capture_list_fragment_tv_no_data);

		tvCaptureListHeader = (TextView) v.findViewById(R.id.capture_list_fragment_tv_headder);
		rlPlayProgress = (RelativeLayout) v.findViewById(R.id.capture_list_fragment_rl_play_progress);
		rlParent = (RelativeLayout) v.findViewById(R.id.capture_list_fragment_rl_parent);

		sbPlayProgress = (SeekBar) v.findViewById(R.id.capture_list_fragment_pb);

		tvTimeReached = (TextView) v.findViewById(R.id.capture_list_fragment_tv_progress);
		tvTimeRemaining = (TextView) v.findViewById(R.id.capture_list_fragment_tv_remaining);
		btnUse = (Button) v.findViewById(R.id.capture_list_fragment_btn_use);

		tvTotalItems = (TextView) v.findViewById(R.id.capture_list_fragment_tv_total_items);

		btnUse.setOnClickListener(this);

		sbPlayProgress.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek, and only during playback; for a 90000 ms track, dragging
				// to progress 45000 jumps to the middle.
				if (fromUser) {
					if (mp.isPlaying())
						mp.seekTo(progress);
				}

			}
		});

		// Tablets hide the header and use a white background; setWhiteBG and setGrayBG let the
		// host switch it later.
		if (Utils.isTablet(getActivity())) {
			tvCaptureListHeader.setVisibility(View.GONE);
			setWhiteBG();
		}

		return v;
	}

	public void setWhiteBG() {
		rlParent.setBackgroundColor(getResources().getColor(R.color.White));
	}

	public void setGrayBG() {
		rlParent.setBackgroundColor(getResources().getColor(R.color.common_bg_gray));
	}

	/**
	 * Callable only after onCreateView, since it touches the views at once; each call resets the
	 * screen to the empty state before loading.
	 */
	public void loadData(int type, boolean isFromNewMail, boolean isFromDocsSupersede) {
		this.isFromDocsSupersede = isFromDocsSupersede;
		this.isFromNewMail = isFromNewMail;
		// Detaching the old adapter and hiding the list and the button first means a load that
		// finds nothing leaves only the no-data text visible.
		lvMediaList.setAdapter(null);
		this.type = type;
		btnUse.setVisibility(View.GONE);
		tvNoData.setVisibility(View.VISIBLE);
		lvMediaList.setVisibility(View.GONE);
		rlPlayProgress.setVisibility(View.GONE);

		// Without mounted external storage, no query runs, and the screen keeps the empty state
		// set above.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			if (type == 2) {
				audioFileList = new ArrayList<MediaCaptureModel>();
				tvCaptureListHeader.setText(getString(R.string.capture_audio));
				setAdapterForAudios();
			} else if (type == 0) {
				imageFileList = new ArrayList<MediaCaptureModel>();
				tvCaptureListHeader.setText(getString(R.string.capture_picture));
				setAdapterForImages();
			} else if (type == 1) {
				videoFileList = new ArrayList<MediaCaptureModel>();
				tvCaptureListHeader.setText(getString(R.string.capture_video));
				// A task still pending is started; a null or finished one is replaced, because an
				// AsyncTask runs only once. While one is running, no second task starts.
				if (asyncListLoad != null && asyncListLoad.getStatus() == Status.PENDING) {
					asyncListLoad.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else if (asyncListLoad == null || asyncListLoad.getStatus() == Status.FINISHED) {
					asyncListLoad = new AsyncListLoad();
					asyncListLoad.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}

			}
		} else {
			Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_no_sd_card), getActivity());
		}
	}

	/**
	 * Runs on the background thread from doInBackground, so it fills videoFileList but touches no
	 * views; onPostExecute builds the adapter from the returned count.
	 */
	private int setAdapterForVideos() {
		String[] colums = { MediaStore.Video.VideoColumns.DISPLAY_NAME, MediaStore.Video.VideoColumns.DATA,
				MediaStore.Video.VideoColumns.SIZE, MediaStore.Video.VideoColumns._ID };

		// Sorted by title ignoring case, ascending.
		Cursor cursor = getActivity().getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI, colums, null, null,
				"LOWER(" + MediaColumns.TITLE + ") ASC");

		MediaCaptureModel capturedModel;

		// The count is read before iterating and returned as-is, so onPostExecute can show, for
		// example, "7 Videos" for seven rows.
		int cursorCount = cursor.getCount();

		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {
				capturedModel = new MediaCaptureModel();

				capturedModel.setFileName(cursor.getString(cursor
						.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME)));
				capturedModel.setFilePath(cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA)));

				// SIZE is read as a string and formatted by Utils.getFileSize before being stored
				// on the model.
				capturedModel.setFileSize(Utils.getFileSize(cursor.getString(cursor
						.getColumnIndex(MediaStore.Video.VideoColumns.SIZE))));
				capturedModel.setFileId(cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID)));
				videoFileList.add(capturedModel);
			}

		}

		cursor.close();
		return cursorCount;

	}

	/**
	 * Runs on the calling thread; the adapter gets this fragment as its listener.
	 */
	private void setAdapterForImages() {
		String[] colums = { MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.SIZE };

		// Newest first: rows are ordered by date added, descending.
		Cursor cursor = getActivity().getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, colums, null, null,
				"LOWER(" + MediaColumns.DATE_ADDED + ") DESC");

		// Shows the raw row count, for example "12 Images", even when it is zero.
		tvTotalItems.setText(cursor.getCount() + " Images");

		MediaCaptureModel capturedModel;

		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {
				capturedModel = new MediaCaptureModel();
				capturedModel.setFileName(cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME)));
				capturedModel.setFilePath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
				capturedModel.setFileId(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID)));
				capturedModel.setFileSize(Utils.getFileSize(cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.ImageColumns.SIZE))));
				imageFileList.add(capturedModel);
			}

			// Only a non-empty list swaps the no-data text for the list and shows the use button;
			// the playback bar stays hidden for images.
			if (imageFileList.size() > 0) {
				tvNoData.setVisibility(View.GONE);
				lvMediaList.setVisibility(View.VISIBLE);
				rlPlayProgress.setVisibility(View.GONE);
				imageListAdapter = new ImageListAdapter(getActivity(), imageFileList, this);
				lvMediaList.setAdapter(imageListAdapter);
				btnUse.setVisibility(View.VISIBLE);
			} else {

				btnUse.setVisibility(View.GONE);

			}
		}
		cursor.close();
	}

	/**
	 * Only rows flagged as music are listed, sorted by title ignoring case; unlike the image
	 * query, the list and the playback bar are set up even for a zero count.
	 */
	private void setAdapterForAudios() {

		Cursor cursor = getActivity().getContentResolver()
				.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Audio.AudioColumns.DISPLAY_NAME,
								MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns._ID,
								MediaStore.Audio.AudioColumns.ALBUM_ID, MediaStore.Audio.AudioColumns.DATA,
								MediaStore.Audio.AudioColumns.SIZE }, "is_music!=0", null,
						"LOWER(" + MediaColumns.TITLE + ") ASC");

		tvTotalItems.setText(cursor.getCount() + " Audios");

		MediaCaptureModel capturedModel;

		while (cursor.moveToNext()) {
			capturedModel = new MediaCaptureModel();
			capturedModel.setFileName(cursor.getString(cursor
					.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME)));
			capturedModel.setFileDuration(cursor.getString(cursor
					.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION)));
			capturedModel.setFileId(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID)));
			capturedModel.setFilePath(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA)));

			capturedModel.setFileSize(Utils.getFileSize(cursor.getString(cursor
					.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE))));
			// Every row starts unselected on each load.
			capturedModel.setSelected(false);
			audioFileList.add(capturedModel);
		}
		cursor.close();

		if (audioFileList.size() > 0) {
			tvNoData.setVisibility(View.GONE);
			lvMediaList.setVisibility(View.VISIBLE);
			// The playback bar is shown only for audio, and only when at least one track was
			// found.
			rlPlayProgress.setVisibility(View.VISIBLE);
			audioListAdapter = new AudioListAdapter(getActivity(), audioFileList, this);
			lvMediaList.setAdapter(audioListAdapter);
			btnUse.setVisibility(View.VISIBLE);

		} else {

			btnUse.setVisibility(View.GONE);
		}

		// The receiver is registered on every audio load. onDestroy unregisters it whenever it
		// was registered.
		IntentFilter mIntentFilter = new IntentFilter(BROADCAST_CURRENT_POSITION);
		getActivity().registerReceiver(mReceiver, mIntentFilter);
		isReceiverRegistered = true;
	}

	/**
	 * With a path and isForplay true, it plays that file from the start. With an empty path and
	 * isForplay false, it clears both time labels. Any current playback is stopped first in both
	 * cases.
	 */
	public void playAudioFile(String filePath, boolean isForplay) {

		mp.setOnErrorListener(this);
		mp.setOnCompletionListener(this);

		try {

			if (mp.isPlaying()) {
				mp.stop();
				mp.reset();
			}

			if (filePath != null && isForplay) {
				// Reset returns the player to the idle state, which setDataSource requires even
				// after a completed or stopped track.
				mp.reset();

				mp.setDataSource(getActivity(), Uri.parse(filePath));

				// prepare is synchronous, so the calling thread waits until the file is ready; an
				// unreadable file throws and is caught below.
				mp.prepare();
				mp.start();

				// Duration is in milliseconds and also sets the seek bar's range, so positions
				// from the progress thread map one-to-one onto it.
				tvTimeRemaining.setText(Utils.mediaTime(mp.getDuration()));
				sbPlayProgress.setMax(mp.getDuration());

				// A new thread is started for each play; it runs run() and exits when the player
				// stops or reaches the end.
				new Thread(this).start();

			} else if (filePath.equals("") && !isForplay) {
				tvTimeRemaining.setText("00:00");

				tvTimeReached.setText("00:00");

				if (mp.isPlaying()) {

					// the progress thread ends by itself once the player stops
					mp.stop();

				}
			}

		} catch (IllegalArgumentException | SecurityException | IOException | IllegalStateException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops playback so the progress thread's loop ends with the fragment.
		if (mp.isPlaying())
			mp.stop();
		if (isReceiverRegistered) {
			getActivity().unregisterReceiver(mReceiver);
			isReceiverRegistered = false;
		}

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Lets the audio adapter update its rows after a failed file, as it does after a finished
		// one.
		audioListAdapter.changeFileAfterCompletion();
		Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_file_not_supported), getActivity());
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		audioListAdapter.changeFileAfterCompletion();

		// Both labels go back to "00:00" whenever a track ends.
		tvTimeRemaining.setText("00:00");
		tvTimeReached.setText("00:00");
	}

	// Broadcasts the playback position while the player runs, so the receiver can update the seek bar
	@Override
	public void run() {
		// Starts at 0 so the loop runs at least once if the player is already playing.
		int currentPosition = 0;
		// Read once, at start; the loop stops as soon as a reported position reaches it.
		int total = mp.getDuration();
		while (mp.isPlaying() && currentPosition < total) {
			currentPosition = mp.getCurrentPosition();

			callBroadcast(currentPosition);

		}
	}

	/**
	 * The views are changed only in the receiver's onReceive, which runs on the main thread, not
	 * on this worker thread.
	 */
	private void callBroadcast(int currentPosition) {
		Intent i = new Intent();
		i.putExtra(getString(R.string.intent_current_position), currentPosition);
		i.setAction(BROADCAST_CURRENT_POSITION);
		getActivity().sendBroadcast(i);
	}

	@Override
	public void onClick(View v) {
		// Only the use button is handled here, although this fragment is also handed to the image
		// and audio adapters.
		if (v.getId() == R.id.capture_list_fragment_btn_use) {
			buttonUseAction();
		}
		
	}

	/**
	 * The same pattern applies to each type: with no selection, it alerts. For new mail, it
	 * returns all selected items. For document supersede, it returns exactly one and alerts if
	 * more are chosen. Otherwise it opens the use-media dialog.
	 */
	private void buttonUseAction() {
		if (type == 0) {
			if (imageListAdapter.getSelectedItemPositionList().size() > 0) {

				if (isFromNewMail) {
					Intent returnIntent = new Intent();

					ArrayList<MediaCaptureModel> mediaPathList = new ArrayList<MediaCaptureModel>();
					// Positions come as strings; for example, a selection ["3", "0"] returns
					// imageFileList items 3 and then 0, in selection order.
					for (int i = 0; i < imageListAdapter.getSelectedItemPositionList().size(); i++) {
						mediaPathList.add(imageFileList.get(Integer.valueOf(imageListAdapter
								.getSelectedItemPositionList().get(i))));
					}

					returnIntent.putExtra(getString(R.string.intent_new_mail_attachment), mediaPathList);
					// RESULT_OK with the model list goes back to the activity that started this
					// screen, which then finishes with the reverse slide animation.
					getActivity().setResult(Activity.RESULT_OK, returnIntent);
					getActivity().finish();
					getActivity().overridePendingTransition(R.anim.left_in, R.anim.right_out);
				} else if (isFromDocsSupersede) {

					Intent returnIntent = new Intent();

					ArrayList<MediaCaptureModel> mediaPathList = new ArrayList<MediaCaptureModel>();

					// Supersede takes a single file, so two or more selected items show an alert,
					// and the screen stays open.
					if (imageListAdapter.getSelectedItemPositionList().size() > 1) {
						Utils.displayDialog(getString(R.string.app_name),
								(getString(R.string.alert_multiple_doc_attach)), getActivity());
					} else {

						if (imageListAdapter.getSelectedItemPositionList().size() > 0) {
							mediaPathList
									.add(imageFileList.get(Integer.valueOf(imageListAdapter
											.getSelectedItemPositionList().get(0))));
						}

						returnIntent.putExtra(getString(R.string.intent_new_mail_attachment), mediaPathList);
						getActivity().setResult(Activity.RESULT_OK, returnIntent);
						getActivity().finish();
						getActivity().overridePendingTransition(R.anim.left_in, R.anim.right_out);
					}

				} else {
					showDialogForUseMedia(imageListAdapter.getSelectedItemPositionList());
				}

			} else {
				Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_select_media),
						getActivity());
			}

		} else if (type == 2) {
			// Images and videos are not checked for a null adapter; for audio, a null adapter
			// makes the click do nothing.
			if (audioListAdapter != null) {

				// Audio selections come from getSelectedFileList and are still read as positions
				// into audioFileList.
				if (audioListAdapter.getSelectedFileList().size() > 0) {
					if (isFromNewMail) {
						Intent returnIntent = new Intent();

						ArrayList<MediaCaptureModel> mediaPathList = new ArrayList<MediaCaptureModel>();
						for (int i = 0; i < audioListAdapter.getSelectedFileList().size(); i++) {
							mediaPathList.add(audioFileList.get(Integer.valueOf(audioListAdapter.getSelectedFileList()
									.get(i))));
						}

						returnIntent.putExtra(getString(R.string.intent_new_mail_attachment), mediaPathList);
						getActivity().setResult(Activity.RESULT_OK, returnIntent);
						getActivity().finish();
						getActivity().overridePendingTransition(R.anim.left_in, R.anim.right_out);

					} else if (isFromDocsSupersede) {
						Intent returnIntent = new Intent();
						ArrayList<MediaCaptureModel> mediaPathList = new ArrayList<MediaCaptureModel>();

						if (audioListAdapter.getSelectedFileList().size() > 1) {
							Utils.displayDialog(getString(R.string.app_name),
									(getString(R.string.alert_multiple_doc_attach)), getActivity());
						} else {

							if (audioListAdapter.getSelectedFileList().size() > 0) {
								mediaPathList.add(audioFileList.get(Integer.valueOf(audioListAdapter
										.getSelectedFileList().get(0))));
							}

							returnIntent.putExtra(getString(R.string.intent_new_mail_attachment), mediaPathList);
							getActivity().setResult(Activity.RESULT_OK, returnIntent);
							getActivity().finish();
							getActivity().overridePendingTransition(R.anim.left_in, R.anim.right_out);
						}

					} else {

						showDialogForUseMedia(audioListAdapter.getSelectedFileList());
					}
				} else {
					Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_select_media),
							getActivity());
				}
			}
		} else if (type == 1) {
			if (videoListAdapter.getSelectedItemPositionList().size() > 0) {

				if (isFromNewMail) {
					Intent returnIntent = new Intent();

					ArrayList<MediaCaptureModel> mediaPathList = new ArrayList<MediaCaptureModel>();
					for (int i = 0; i < videoListAdapter.getSelectedItemPositionList().size(); i++) {
						mediaPathList.add(videoFileList.get(Integer.valueOf(videoListAdapter
								.getSelectedItemPositionList().get(i))));
					}

					returnIntent.putExtra(getString(R.string.intent_new_mail_attachment), mediaPathList);
					getActivity().setResult(Activity.RESULT_OK, returnIntent);
					getActivity().finish();
					getActivity().overridePendingTransition(R.anim.left_in, R.anim.right_out);

				} else if (isFromDocsSupersede) {
					Intent returnIntent = new Intent();

					ArrayList<MediaCaptureModel> mediaPathList = new ArrayList<MediaCaptureModel>();
					if (videoListAdapter.getSelectedItemPositionList().size() > 1) {
						Utils.displayDialog(getString(R.string.app_name),
								(getString(R.string.alert_multiple_doc_attach)), getActivity());
					} else {

						if (videoListAdapter.getSelectedItemPositionList().size() > 0) {
							mediaPathList
									.add(videoFileList.get(Integer.valueOf(videoListAdapter
											.getSelectedItemPositionList().get(0))));
						}

						returnIntent.putExtra(getString(R.string.intent_new_mail_attachment), mediaPathList);
						getActivity().setResult(Activity.RESULT_OK, returnIntent);
						getActivity().finish();
						getActivity().overridePendingTransition(R.anim.left_in, R.anim.right_out);
					}

				} else {
					showDialogForUseMedia(videoListAdapter.getSelectedItemPositionList());
				}

			} else {
				Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_select_media),
						getActivity());
			}

		}
	}

	/**
	 * Takes selected positions as strings and maps them to models with the current type only when
	 * a button is pressed, so the lists must not be reloaded while the dialog is open.
	 */
	private void showDialogForUseMedia(final ArrayList<String> selectedMediaPathList) {
		final Dialog mDialog = new Dialog(getActivity());
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.capture_activity_use_media_as_dialog);

		Button btnSendMail, btnUploadDocument, btnCancel;

		btnSendMail = (Button) mDialog.findViewById(R.id.capture_activity_use_media_as_dialog_btn_send_mail);

		btnUploadDocument = (Button) mDialog.findViewById(R.id.capture_activity_use_media_as_dialog_btn_upload_document);

		btnCancel = (Button) mDialog.findViewById(R.id.capture_activity_use_media_as_dialog_btn_cancel);

		btnSendMail.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				mDialog.dismiss();

				// Starts a new-mail screen on top of this one with all selected items, rather than
				// returning a result.
				Intent intent = new Intent(getActivity(), NewMailActivity.class);

				ArrayList<MediaCaptureModel> mediaPathList = new ArrayList<MediaCaptureModel>();
				for (int i = 0; i < selectedMediaPathList.size(); i++) {

					if (type == 0) {
						mediaPathList.add(imageFileList.get(Integer.valueOf(selectedMediaPathList.get(i))));
					} else if (type == 1) {
						mediaPathList.add(videoFileList.get(Integer.valueOf(selectedMediaPathList.get(i))));
					} else if (type == 2) {
						mediaPathList.add(audioFileList.get(Integer.valueOf(selectedMediaPathList.get(i))));
					}
				}
				intent.putExtra(getString(R.string.intent_new_mail_attachment), mediaPathList);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});

		btnUploadDocument.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				mDialog.dismiss();
				// The dialog is already dismissed, so choosing upload with more than one item
				// shows only the alert, and nothing is uploaded.
				if (selectedMediaPathList.size() > 1) {
					Utils.displayDialog(getString(R.string.app_name),
							(getString(R.string.alert_multiple_doc_attach)), getActivity());
				} else {

					ArrayList<MediaCaptureModel> mediaPathList = new ArrayList<MediaCaptureModel>();
					for (int i = 0; i < selectedMediaPathList.size(); i++) {

						if (type == 0) {
							mediaPathList.add(imageFileList.get(Integer.valueOf(selectedMediaPathList.get(i))));
						} else if (type == 1) {
							mediaPathList.add(videoFileList.get(Integer.valueOf(selectedMediaPathList.get(i))));
						} else if (type == 2) {
							mediaPathList.add(audioFileList.get(Integer.valueOf(selectedMediaPathList.get(i))));
						}
					}

					// A single selected model is sent to the supersede screen under the
					// media-path-list key.
					Intent i = new Intent(getActivity(), DocsSupersedeActivity.class);
					i.putExtra(getString(R.string.intent_media_path_list), mediaPathList);
					startActivity(i);
					getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog.show();
	}

	/**
	 * Loads the video list off the main thread; the progress dialog is created in onPreExecute and
	 * dismissed in onPostExecute or onDestroyView.
	 */
	private class AsyncListLoad extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());

			// The dialog is created in all cases but shown only while the activity is not
			// finishing.
			if (!getActivity().isFinishing()) {
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(R.string.progress_dialog_wait));
				progressDialog.show();
			}

		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Only the video type does work here; any other type returns a count of 0.
			if (type == 1) {
				return setAdapterForVideos();
			}

			return 0;

		}

		@Override
		protected void onPostExecute(Integer count) {
			super.onPostExecute(count);
			// After onDestroyView cancels the task, none of the views is touched.
			if (isCancelled()) {
				return;
			}
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			if (type == 1) {

				if (videoFileList.size() > 0) {
					// The label uses the cursor count returned by doInBackground, while the
					// emptiness test uses the built list.
					tvTotalItems.setText(count + " Videos");
					tvNoData.setVisibility(View.GONE);
					lvMediaList.setVisibility(View.VISIBLE);
					videoListAdapter = new VideoListAdapter(getActivity(), videoFileList);
					lvMediaList.setAdapter(videoListAdapter);
					btnUse.setVisibility(View.VISIBLE);
				} else {
					btnUse.setVisibility(View.GONE);
					tvTotalItems.setText("0 Videos");
				}

			}

		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Only a running task is cancelled; passing true interrupts its thread.
		if (asyncListLoad != null && asyncListLoad.getStatus() == Status.RUNNING)
			asyncListLoad.cancel(true);

		// Dismissing here keeps a shown progress dialog from outliving the fragment's views when
		// the task never reaches onPostExecute.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

	}

}
