/*
 * Plays one audio file whose path comes from the launching intent, and lets the user pause, seek,
 * keep the file, or hand it on to mail or document upload. Progress reaches the views by
 * broadcast: `run()` polls the `MediaPlayer` on a background thread and sends each position under
 * the `AUDIO_PLAY` action. The receiver registered in `onCreate` then applies it to the
 * elapsed-time label and seek bar on the main thread. `isPause` and `pausePosition` carry the
 * resume point between play-button clicks and are reset on completion. Leaving with back deletes
 * the file unless "save for later" was pressed, and `onDestroy` unregisters the receiver and
 * releases the player.
 */
package com.soldenor.aconexmobileandroid.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.utils.Utils;

import java.io.File;
import java.io.IOException;

@SuppressWarnings("unused")
public class PlayAudioActivity extends BaseActivity implements Runnable, SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    private TextView tvPlay, tvTotalTime, tvElapsedTime;
    private ImageButton btnPlay;
    private MediaPlayer mediaPlayer;
    /**
     * The same action string registers the receiver and tags the intents built in `callBroadcast`,
     * so the two must stay equal.
     */
    private final String BROADCAST_CURRENT_POSITION = "AUDIO_PLAY";
    private String filePath = null;
    private String audioFileUri = null;
    /**
     * `isSaved` is set only by the save-for-later button and is what stops `onBackPressed` from
     * deleting the file.
     */
    private boolean isSaved = false, isPause = false;
    /**
     * Resume point in milliseconds, taken from `getCurrentPosition` on pause or from a user drag
     * on the seek bar.
     */
    private int pausePosition = 0;

    private SeekBar sbProgress;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_audio_activity);

        tvPlay = (TextView) findViewById(R.id.play_audio_activity_tv_play);
        tvTotalTime = (TextView) findViewById(R.id.play_audio_activity_tv_total_time);
        tvElapsedTime = (TextView) findViewById(R.id.play_audio_activity_tv_elapsed_time);
        btnPlay = (ImageButton) findViewById(R.id.play_audio_activity_imgbtn_play);

        sbProgress = (SeekBar) findViewById(R.id.play_audio_activity_sb_progress);
        sbProgress.setOnSeekBarChangeListener(this);

        IntentFilter intentFilter = new IntentFilter(BROADCAST_CURRENT_POSITION);
        // Registered whether or not the intent has extras, and unregistered in `onDestroy`.
        registerReceiver(mBroadCastReceiver, intentFilter);

        // The player is created only when the intent carries extras, which is why `onDestroy`
        // checks it for null before `release`.
        if (getIntent().getExtras() != null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            filePath = getIntent().getStringExtra(getString(R.string.intent_audio_file_path));
            audioFileUri = getIntent().getStringExtra(getString(R.string.intent_audio_file_uri));
            if (filePath != null) {
                // prepare() is synchronous. Failures are printed and the play button is disabled,
                // since the player stays unprepared.
                try {
                    mediaPlayer.setDataSource(filePath);
                    mediaPlayer.prepare();
                } catch(IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                    e.printStackTrace();
                    btnPlay.setClickable(false);
                }
            } else {
                // With no path, the play button is disabled and an alert is shown, but the
                // prepared-state player is never given a source.
                btnPlay.setClickable(false);
                Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_unable_to_play), this);
            }
        }

    }

    /**
     * `super.onBackPressed` already finishes the activity. Playback is stopped and an unsaved
     * recording is deleted from disk before the transition animation is applied.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (!isSaved) {
            deleteFile();
        }
        finish();
        if (!isTablet()) {
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Gives the fourth item (index 3) of the menu built by the superclass its hover icon. The
        // menu must have at least four items.
        menu.getItem(3).setIcon(R.drawable.menu_capture_hover);
        return true;
    }

    public void onButtonClick(android.view.View view) {

        switch (view.getId()) {

            case R.id.play_audio_activity_imgbtn_play:
                // Three paths: if playing, pause and store the position. If paused earlier, seek
                // to that position and resume. Otherwise start and fill in the total time. Each
                // start launches a new polling thread, and the previous one exits once `isPlaying`
                // turns false.
                if (mediaPlayer.isPlaying()) {
                    isPause = true;
                    pausePosition = mediaPlayer.getCurrentPosition();
                    mediaPlayer.pause();
                    btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.btn_play));
                    tvPlay.setText(getString(R.string.take_audio_play));
                } else {
                    if (isPause) {
                        btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.btn_pause));
                        mediaPlayer.seekTo(pausePosition);
                        mediaPlayer.start();
                        tvPlay.setText(getString(R.string.take_audio_pause));
                        sbProgress.setMax(mediaPlayer.getDuration());
                        // The resume path leaves `tvTotalTime` as it is, since the first start
                        // already filled it in.
                        new Thread(this).start();
                    } else {
                        btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.btn_pause));
                        mediaPlayer.start();
                        tvPlay.setText(getString(R.string.take_audio_pause));
                        tvTotalTime.setText(Utils.mediaTime(mediaPlayer.getDuration()));
                        sbProgress.setMax(mediaPlayer.getDuration());
                        new Thread(this).start();
                    }

                }
                break;

            case R.id.play_audio_activity_imgbtn_save_for_later:
                isSaved = true;
                Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_audio_file_saved), this);
                break;

            case R.id.play_audio_activity_btn_use:
                showDialogForUseMedia();
                break;

            default:
                break;
        }

    }

    /**
     * Removes the recorded file if it is still on disk. A null path means there is nothing to
     * delete.
     */
    private void deleteFile() {
        if (filePath == null) {
            return;
        }
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadCastReceiver);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // Reads the position with no delay between reads and sends one broadcast per read. The
        // loop ends when playback stops or the position reaches the duration.
        int total = mediaPlayer.getDuration();
        int currPosition = 0;
        try {
            while (mediaPlayer.isPlaying() && currPosition < total) {
                currPosition = mediaPlayer.getCurrentPosition();
                callBroadcast(currPosition);
            }
        } catch (IllegalStateException e) {
            // The player was released in onDestroy; polling ends here.
        }
    }

    /**
     * Runs on the main thread, so it may update views. Intents without extras are ignored, and a
     * missing position defaults to 0.
     */
    BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getExtras() != null) {
                final int position = intent.getIntExtra(getString(R.string.intent_current_position), 0);
                tvElapsedTime.setText(Utils.mediaTime(position));
                sbProgress.setProgress(position);
            }
        }
    };

    /**
     * Sends the current playback position to the broadcast receiver
     * for the elapsed time and seek bar progress.
     * @param currPosition :current position
     */
    private void callBroadcast(final int currPosition) {
        // The intent is addressed by action only, so it reaches the receiver registered under
        // `BROADCAST_CURRENT_POSITION`.
        Intent intent = new Intent();
        intent.putExtra(getString(R.string.intent_current_position), (currPosition));
        intent.setAction(BROADCAST_CURRENT_POSITION);
        sendBroadcast(intent);
    }

    /**
     * Resets the play state so the next click takes the fresh-start path. `start()` after
     * completion plays again from the beginning.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        tvPlay.setText(getString(R.string.take_audio_play));
        btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.btn_play));
        isPause = false;
        pausePosition = 0;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_file_not_supported), this);
        return false;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
        // `setProgress` in the receiver also fires this callback with `fromUser` false. Filtering
        // on it means only drags seek. Storing the drag in `pausePosition` makes a later resume
        // start from the dragged point.
        if (fromUser) {
            pausePosition = progress;
            mediaPlayer.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Shows a title-less dialog with send-mail, upload and cancel buttons. Both send-mail and
     * upload pass the file path and URI on and wait for request code 501.
     */
    private void showDialogForUseMedia() {

        final Dialog mDialog;
        mDialog = new Dialog(PlayAudioActivity.this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.capture_activity_use_media_as_dialog);
        Button sendMail = (Button) mDialog.findViewById(R.id.capture_activity_use_media_as_dialog_btn_send_mail);
        Button uploadDoc = (Button) mDialog.findViewById(R.id.capture_activity_use_media_as_dialog_btn_upload_document);
        Button cancel = (Button) mDialog.findViewById(R.id.capture_activity_use_media_as_dialog_btn_cancel);

        sendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                Intent intent = new Intent(PlayAudioActivity.this, NewMailActivity.class);
                intent.putExtra(getString(R.string.intent_audio_file_path), filePath);
                intent.putExtra(getString(R.string.intent_audio_file_uri), audioFileUri);
                PlayAudioActivity.this.startActivityForResult(intent, 501);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);

            }
        });

        uploadDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                Intent intent = new Intent(PlayAudioActivity.this, DocsSupersedeActivity.class);
                intent.putExtra(getString(R.string.intent_audio_file_path), filePath);
                intent.putExtra(getString(R.string.intent_audio_file_uri), audioFileUri);
                PlayAudioActivity.this.startActivityForResult(intent, 501);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return from mail or upload is passed up as `RESULT_OK` and this screen
        // closes. A caller that started it with code 501, such as `RecordAudioActivity`, then
        // finishes too.
        if (RESULT_OK == resultCode && requestCode == 501) {
            setResult(RESULT_OK);
            finish();
        }
    }

}
