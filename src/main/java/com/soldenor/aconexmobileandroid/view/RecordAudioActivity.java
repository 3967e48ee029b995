/*
 * Records microphone audio to a timestamped 3GP file in an external `Soldenor/Audio` directory and
 * registers it with `MediaStore`. It then either returns the content URI to the caller or opens
 * `PlayAudioActivity` on it. A fresh `MediaRecorder` is configured in every `onResume` and
 * released in `onPause`, so a recorder exists only while the screen is in the foreground. Record
 * chooses the output file, prepares and starts. Stop ends recording, inserts the `MediaStore` row,
 * then shows the Use button when launched for a new-mail attachment, or else launches playback
 * with request code 501. A `CountDownTimer`, restarted each time it finishes, updates the
 * elapsed-time label about once a second.
 */
package com.soldenor.aconexmobileandroid.view;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.utils.FileUtil;
import com.soldenor.aconexmobileandroid.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

@SuppressWarnings("unused")
public class RecordAudioActivity extends BaseActivity {

    private TextView tvRecord, tvStop, tvRecordingProgress;
    private ImageButton btnRecord, btnStop;
    private RecordingTimer mRecordingTimer;
    private String filePath = null;
    private Button btnUse;
    /**
     * Seconds shown in the recording label. It is incremented on each timer tick and reset only in
     * `onPause`.
     */
    private int sec = 0;
    private MediaRecorder mediaRecorder = null;
    /**
     * Read from the intent and decides what stop does next: show the Use button, or open the
     * playback screen.
     */
    private boolean isFromNewMail = false;
    /**
     * `isRecording` guards the stop button, so `stop` is called only after `start` succeeded.
     * `onPause` also clears it.
     */
    private boolean isRecording = false;
    private Uri uriOfAudioFile = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_audio_activity);

        tvRecordingProgress = (TextView) findViewById(R.id.record_audio_activity_tv_recording);
        tvRecord = (TextView) findViewById(R.id.record_audio_activity_tv_record_or_pause);
        tvStop = (TextView) findViewById(R.id.record_audio_activity_tv_stop);

        btnStop = (ImageButton) findViewById(R.id.record_audio_activity_imgbtn_stop);
        btnRecord = (ImageButton) findViewById(R.id.record_audio_activity_imgbtn_record);
        btnUse = (Button) findViewById(R.id.record_audio_activity_btn_use);

        File audioDirectory = new File(FileUtil.getExternalAudioDirectoryPath() + File.separator + "Soldenor"
                + File.separator + "Audio");
        // Creates the directory tree once if missing, so the output path chosen at record time has
        // an existing parent. The `mkdirs` result is not checked.
        if(!audioDirectory.exists()) {
            audioDirectory = new File(FileUtil.getExternalAudioDirectoryPath() + File.separator + "Soldenor"
                    + File.separator + "Audio");
            audioDirectory.mkdirs();
        }

        if (getIntent().getExtras() != null) {
            isFromNewMail = getIntent().getBooleanExtra(getString(R.string.intent_new_mail_attachment), false);
        }

    }

    @Override
    public void onBackPressed() {
        // The timer is cancelled here. The recorder itself is released by `onPause`, which runs as
        // the activity finishes.
        super.onBackPressed();
        if (mRecordingTimer != null) {
            mRecordingTimer.cancel();
        }
        finish();
        if (!isTablet()) {
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.getItem(3).setIcon(R.drawable.menu_capture_hover);
        return true;
    }

    /**
     * Release ends any recording in progress without `stop`. After release the recorder cannot be
     * reused, which is why `onResume` builds a new one and resets the buttons.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.e("OnPasue", "OnPasue");
        sec = 0;
        isRecording = false;
        if (mRecordingTimer != null) {
            mRecordingTimer.cancel();
        }
        mediaRecorder.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("OnResume", "OnResume");
        tvRecordingProgress.setVisibility(View.GONE);
        btnStop.setVisibility(View.GONE);
        tvStop.setVisibility(View.GONE);
        btnRecord.setVisibility(View.VISIBLE);
        tvRecord.setVisibility(View.VISIBLE);

        // `MediaRecorder` requires source, then format, then encoder, in this order. The output
        // file is set later, on the record click, before `prepare`.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
    }

    public void onButtonClick(android.view.View view) {
        switch (view.getId()) {
            case R.id.record_audio_activity_imgbtn_record:
                // Recording needs mounted external storage, since the file goes into the external
                // audio directory.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    btnRecord.setVisibility(View.GONE);
                    tvRecord.setVisibility(View.GONE);
                    btnStop.setVisibility(View.VISIBLE);
                    tvStop.setVisibility(View.VISIBLE);
                    tvRecordingProgress.setVisibility(View.VISIBLE);
                    // Each recording gets a new name from `getDateTimeForFileName`, placed in the
                    // directory prepared in `onCreate`.
                    filePath = FileUtil.getExternalAudioDirectoryPath() + File.separator + "Soldenor" + File.separator
                            + "Audio" + File.separator + getDateTimeForFileName() + ".3gp";
                    mediaRecorder.setOutputFile(filePath);
                    try {
                        mediaRecorder.prepare();
                        mediaRecorder.start();
                        isRecording = true;
                        // 10000 ms with 1000 ms ticks. `onFinish` restarts the timer, so the label
                        // keeps counting for as long as recording lasts.
                        mRecordingTimer = new RecordingTimer(10000, 1000);
                        mRecordingTimer.start();
                    } catch(IllegalStateException | IOException e) {
                        e.printStackTrace();
                        tvRecordingProgress.setVisibility(View.GONE);
                        btnStop.setVisibility(View.GONE);
                        tvStop.setVisibility(View.GONE);
                        btnRecord.setVisibility(View.VISIBLE);
                        tvRecord.setVisibility(View.VISIBLE);
                    }
                } else {
                    Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_no_sd_card), this);
                }
                break;

            case R.id.record_audio_activity_imgbtn_stop:
                if (isRecording) {
                    isRecording = false;
                    try {
                        // `stop` throws if no valid audio was captured. The exception is caught so
                        // the timer is still cancelled and the remaining steps run.
                        mediaRecorder.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mRecordingTimer != null) {
                        mRecordingTimer.cancel();
                    }
                    File file = new File(filePath);
                    ContentResolver resolver = getContentResolver();
                    ContentValues values = new ContentValues();

                    // `SIZE` is read after `stop`, when the file has been written. `DATA` holds
                    // the absolute path that the content URI is derived from.
                    values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
                    values.put(MediaStore.Audio.Media.TITLE, file.getName());
                    values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/3gpp");
                    values.put(MediaStore.Audio.Media.SIZE, file.length());
                    values.put(MediaStore.Audio.Media.ARTIST, "Soldenor");
                    values.put(MediaStore.Audio.Media.IS_MUSIC, true);

                    Uri base = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                    // `insert` may return null. The playback intent and the Use result then carry
                    // no URI.
                    uriOfAudioFile = resolver.insert(base, values);
                    Log.e("Audio file Uri", "" + base);
                    if (isFromNewMail) {
                        btnUse.setVisibility(View.VISIBLE);
                    } else {
                        Intent intent = new Intent(RecordAudioActivity.this, PlayAudioActivity.class);
                        intent.putExtra(getString(R.string.intent_audio_file_path), filePath);
                        intent.putExtra(getString(R.string.intent_audio_file_uri),
                                uriOfAudioFile != null ? uriOfAudioFile.toString() : null);
                        // `onActivityResult` finishes this screen when playback returns
                        // `RESULT_OK` for code 501.
                        RecordAudioActivity.this.startActivityForResult(intent, 501);
                        if (!isTablet()) {
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }

                    }
                }
                break;

            case R.id.record_audio_activity_btn_use:

                // Returns the content URI as a string under the new-mail-attachment key. With no
                // URI the result is still `RESULT_OK`, just without the extra.
                Intent returnIntent = new Intent();
                Log.e("Audio Uri", "" + uriOfAudioFile);
                if (uriOfAudioFile != null) {
                    returnIntent.putExtra(getString(R.string.intent_new_mail_attachment), uriOfAudioFile.toString());
                }
                setResult(RESULT_OK, returnIntent);
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * No field is padded, so January gives month 1 and minute 7 gives "7". Two recordings in the
     * same second get the same name.
     */
    private String getDateTimeForFileName() {

        Calendar mCalendar = Calendar.getInstance();
        String fileName = "";
        fileName += "Soldenor_";
        fileName += String.valueOf(mCalendar.get(Calendar.MONTH) + 1) + "-";
        fileName += String.valueOf(mCalendar.get(Calendar.DATE)) + "-";
        fileName += String.valueOf(mCalendar.get(Calendar.YEAR)) + "_";
        fileName += String.valueOf(mCalendar.get(Calendar.HOUR_OF_DAY)) + "-";
        fileName += String.valueOf(mCalendar.get(Calendar.MINUTE)) + "-";
        fileName += String.valueOf(mCalendar.get(Calendar.SECOND));

        return fileName;
    }

    /**
     * Formats seconds as `HH:MM:SS` with two-digit fields. For example, 3725 gives s=5, m=2, h=1,
     * so "01:02:05". Hours wrap at 24.
     */
    private String timeConverter(int sec) {
        int s = sec % 60;
        int m = (sec / 60) % 60;
        int h = (sec / (60 * 60)) % 24;
        return new StringBuilder().append(h < 10 ? "0" + h: h).append(":")
                .append(m < 10 ? "0" + m : m).append(":").append(s < 10 ? "0" + s : s).toString();
    }

    /**
     * Used only for its ticks, which display and advance `sec`.
     */
    private class RecordingTimer extends CountDownTimer {

        public RecordingTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // restart so the elapsed recording time keeps updating
            start();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows `sec` and then increments it, so a fresh count first reads 00:00:00.
            tvRecordingProgress.setText(getString(R.string.take_audio_recoring) + " " + timeConverter(sec++));
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen once playback reports a successful hand-off through request code 501.
        if (RESULT_OK == resultCode && requestCode == 501) {
            finish();
        }
    }

}
