/*
 * Drives the capture screen and the docs file picker end to end under Robolectric, with the test
 * playing the camera, camcorder, microphone and media library. Each test logs in through the
 * shared runner and clicks its way to a screen. It then fakes the outside answer: a file written
 * under external storage and delivered with receiveResult on the capture activity, or rows added
 * to the in-memory MediaStoreProvider registered in setUp. The helpers click and use press a view
 * and then call runner.settle, while tick presses a list row without settling. Most tests go on
 * through the mail or upload choice dialog and check which activity ends on top and which texts it
 * shows.
 */
package com.soldenor.aconexmobileandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;


import com.soldenor.aconexmobileandroid.AppRunner;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.view.CaptureActivity;
import com.soldenor.aconexmobileandroid.view.CaptureEditImageActivity;
import com.soldenor.aconexmobileandroid.view.DocsSupersedeActivity;
import com.soldenor.aconexmobileandroid.view.MMFActivity;
import com.soldenor.aconexmobileandroid.view.NewMailActivity;
import com.soldenor.aconexmobileandroid.view.PlayAudioActivity;
import com.soldenor.aconexmobileandroid.view.RecordAudioActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/** Capture or pick media and files, and hand them to a new mail or a document upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureAndMediaTest {
    /**
     * JUnit builds a new instance for each test method, so every test starts with its own runner.
     */
    private final AppRunner runner = new AppRunner();
    /**
     * Assigned in setUp before each test; tests add rows through it and read file paths back with
     * path().
     */
    private MediaStoreProvider media;

    @Before
    public void setUp() throws Exception {
        // The external storage state is set to mounted so the screens under test treat it as
        // usable; file() and takePhoto both write under Environment.getExternalStorageDirectory().
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers MediaStoreProvider under MediaStore.AUTHORITY, so the app's media queries are
        // answered from this provider's in-memory rows.
        media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void photoIsPreviewedSavedForLaterAndSentByMail() throws Exception {
        Activity capture = openCapture();
        // takePhoto writes the JPEG at the location the camera intent named, returns RESULT_OK and
        // settles, which leads to the preview screen checked next.
        File photo = takePhoto(capture);
        assertTrue(runner.top() instanceof CaptureEditImageActivity);
        assertNotNull(((ImageView) runner.top().findViewById(R.id.capture_edit_image_activity_iv_preview)).getDrawable());

        click(R.id.capture_edit_image_activity_imgbtn_save_for_later);
        assertTrue(runner.screenTexts().contains("Picture saved."));
        // The save is confirmed through the media scanner shadow: the scanned path must equal the
        // file the fake camera wrote.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));
        // The confirmation dialog is dismissed so that the next click reaches the preview
        // activity.
        AppRunner.dialog().dismiss();

        click(R.id.capture_edit_image_activity_btn_use);
        use(R.id.capture_activity_use_media_as_dialog_btn_send_mail);
        assertTrue(runner.top() instanceof NewMailActivity);
        assertTrue(runner.screenTexts().contains(photo.getName()));
        // The entry just below the top of the stack is still the capture screen, so the mail
        // screen was opened on top of it rather than in its place.
        assertTrue(runner.stack.get(runner.stack.size() - 2).get() instanceof CaptureActivity);
    }

    @Test
    public void recordedVideoOpensTheUploadWithIt() throws Exception {
        Activity capture = openCapture();
        click(R.id.capture_options_fragment_btn_video);
        Intent camcorder = lastExternal(MediaStore.ACTION_VIDEO_CAPTURE);
        // The camcorder's answer is a 4096-byte file registered in the video collection; 4096 /
        // 1024 gives the "4.0 KB" asserted below.
        Uri video = media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file("Movies/site-walk.mp4", 4096));
        // RESULT_OK carries the item Uri as data, which the capture screen resolves through the
        // fake media store's query.
        shadowOf(capture).receiveResult(camcorder, Activity.RESULT_OK, new Intent().setData(video));
        runner.settle();
        use(R.id.capture_activity_use_media_as_dialog_btn_upload_document);
        assertTrue(runner.top() instanceof DocsSupersedeActivity);
        assertTrue(runner.screenTexts().contains("Upload document | Upload | site-walk.mp4 | 4.0 KB"));
    }

    @Test
    public void recordedAudioPlaysSeeksIsSavedAndSentByMail() throws Exception {
        openCapture();
        File recording = recordAudio();
        assertTrue(runner.top() instanceof PlayAudioActivity);
        // The expected prefix is the month, day and year as unpadded numbers joined by dashes,
        // then an underscore.
        java.time.LocalDate today = java.time.LocalDate.now();
        assertTrue(recording.getName(), recording.getName().startsWith(
                "Soldenor_" + today.getMonthValue() + "-" + today.getDayOfMonth() + "-" + today.getYear() + "_"));

        runner.top().findViewById(R.id.play_audio_activity_imgbtn_play).performClick();
        // The total time of "00:03" comes from the 3000 ms MediaInfo that recordAudio registers
        // for the file.
        assertEquals("00:03", text(R.id.play_audio_activity_tv_total_time));
        assertEquals("Pause", text(R.id.play_audio_activity_tv_play));
        SeekBar seekBar = runner.top().findViewById(R.id.play_audio_activity_sb_progress);
        // Calling the listener with fromUser set to true stands in for the user dragging the bar
        // to 2000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
        // the player's thread posts positions without rest while it plays, so the looper is never
        // idled then: its tasks run one by one until the seek took effect and the thread sent the
        // new position; playback stops before the looper settles
        while (lastSentPosition() != 2000) {
            // With no task queued, the player thread has not posted yet, so the test sleeps a
            // millisecond instead of spinning on the looper.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(1);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // A second press on the same button pauses playback, which switches its label back to
        // "Play".
        runner.top().findViewById(R.id.play_audio_activity_imgbtn_play).performClick();
        runner.settle();
        // The elapsed time shows the 2000 ms seek target, formatted as whole seconds.
        assertEquals("00:02", text(R.id.play_audio_activity_tv_elapsed_time));
        assertEquals("Play", text(R.id.play_audio_activity_tv_play));

        click(R.id.play_audio_activity_imgbtn_save_for_later);
        assertTrue(runner.screenTexts().contains("Audio saved."));
        AppRunner.dialog().dismiss();
        click(R.id.play_audio_activity_btn_use);
        use(R.id.capture_activity_use_media_as_dialog_btn_send_mail);
        assertTrue(runner.top() instanceof NewMailActivity);
        // recordAudio writes 6000 bytes, and 6000 / 1024 ≈ 5.86 is shown as "5.9 KB".
        assertTrue(runner.screenTexts().contains(recording.getName() + " | 5.9 KB"));
        // Handing the recording to a mail keeps its file on disk.
        assertTrue(recording.exists());
    }

    /** Leaving the player deletes a recording unless it was saved for later. */
    @Test
    public void onlyASavedRecordingOutlivesThePlayer() throws Exception {
        openCapture();
        File unsaved = recordAudio();
        // Leaving the player without saving should return to the recorder and remove the file.
        runner.top().onBackPressed();
        runner.settle();
        assertTrue(runner.top() instanceof RecordAudioActivity);
        assertFalse(unsaved.exists());

        // The top is now the recorder rather than the capture screen, so recordAudio skips the
        // capture screen's audio button.
        File saved = recordAudio();
        click(R.id.play_audio_activity_imgbtn_save_for_later);
        AppRunner.dialog().dismiss();
        runner.top().onBackPressed();
        runner.settle();
        assertTrue(saved.exists());
    }

    @Test
    public void chosenPicturesGoToOneMailAndChosenAudioToAnUpload() throws Exception {
        // Two image rows of 2048 and 3072 bytes, shown as "2.0 KB" and "3.0 KB"; the audio row
        // goes to a separate collection.
        media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file("DCIM/facade.jpg", 2048));
        media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file("DCIM/roof.jpg", 3072));
        Uri song = media.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file("Music/briefing.mp3", 3072));
        openCapture();
        click(R.id.capture_options_fragment_btn_choose_picture);
        // "2 Images" counts only the rows of the image collection, because the fake query matches
        // a collection Uri row by row.
        assertTrue(runner.screenTexts().contains("Pictures | 2 Images | Use | facade.jpg | 2.0 KB | roof.jpg | 3.0 KB"));
        // tick presses the check box in a freshly built row view and does not settle; the Use
        // click that follows does.
        tick(0, R.id.row_capture_picture_video_cbox_select);
        tick(1, R.id.row_capture_picture_video_cbox_select);
        click(R.id.capture_list_fragment_btn_use);
        use(R.id.capture_activity_use_media_as_dialog_btn_send_mail);
        assertTrue(runner.top() instanceof NewMailActivity);
        assertTrue(runner.screenTexts().contains("facade.jpg | 2.0 KB | Remove | roof.jpg | 3.0 KB | Remove"));
        // Going back from the mail screen returns to the capture screen for the audio half of the
        // test.
        runner.top().onBackPressed();
        runner.settle();

        click(R.id.capture_options_fragment_btn_choose_audio);
        // The shadow player needs a duration for the song's file path, which is read back from the
        // provider row; 3000 ms gives "00:03".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(runner.app, Uri.parse(media.path(song))),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        tick(0, R.id.row_capture_audio_ibtn_play);
        assertEquals("00:03", text(R.id.capture_list_fragment_tv_remaining));
        // The same button stops playback again before settle is called.
        tick(0, R.id.row_capture_audio_ibtn_play); // stopped before the looper settles, as above
        runner.settle();
        tick(0, R.id.row_capture_audio_cbox_select);
        click(R.id.capture_list_fragment_btn_use);
        use(R.id.capture_activity_use_media_as_dialog_btn_upload_document);
        assertTrue(runner.top() instanceof DocsSupersedeActivity);
        assertTrue(runner.screenTexts().contains("Upload document | Upload | briefing.mp3 | 3.0 KB"));
    }

    /** "Use" needs a selection, and an upload takes a single file. */
    @Test
    public void useRefusesNoSelectionAndSeveralFilesForAnUpload() throws Exception {
        // Two 100-byte videos, so the list holds two rows that can both be ticked.
        media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file("Movies/a.mp4", 100));
        media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file("Movies/b.mp4", 100));
        openCapture();
        click(R.id.capture_options_fragment_btn_choose_video);
        assertTrue(runner.screenTexts().contains("Videos | 2 Videos"));
        click(R.id.capture_list_fragment_btn_use);
        // Use with nothing ticked raises a dialog instead of the mail or upload choice.
        assertTrue(runner.screenTexts().contains("[dialog] Soldenor | Select a file."));
        AppRunner.dialog().dismiss();

        tick(0, R.id.row_capture_picture_video_cbox_select);
        tick(1, R.id.row_capture_picture_video_cbox_select);
        click(R.id.capture_list_fragment_btn_use);
        use(R.id.capture_activity_use_media_as_dialog_btn_upload_document);
        // Asking for an upload with two files ticked leaves the capture screen on top and shows a
        // refusal dialog.
        assertTrue(runner.top() instanceof CaptureActivity);
        assertTrue(runner.screenTexts().contains("[dialog] Soldenor | Select only one file to upload."));
    }

    /** Without the camera or microphone grant nothing is started; a cancelled camera leaves no preview. */
    @Test
    public void deniedOrCancelledCaptureStaysOnTheCaptureScreen() throws Exception {
        Activity capture = openCapture();
        // A first photo is taken and its preview is left, so the cancelled attempt below starts
        // from the capture screen.
        takePhoto(capture);
        runner.top().onBackPressed();
        runner.settle();
        click(R.id.capture_options_fragment_btn_picture);
        // A cancelled result with no data must not open a preview.
        shadowOf(capture).receiveResult(lastExternal(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_CANCELED, null);
        runner.settle();
        assertTrue(runner.top() instanceof CaptureActivity);

        // The permissions are revoked on the app shadow, and the runner's own permission flag is
        // turned off as well.
        shadowOf(runner.app).denyPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        runner.allowPermissions = false;
        // The intents started so far are counted, so that only those launched after the denial are
        // checked below.
        int started = runner.external.size();
        click(R.id.capture_options_fragment_btn_video);
        // A denied video capture is reported in a toast, while the audio refusal at the next step
        // appears as a dialog.
        assertEquals("You can enable this later from application settings.", ShadowToast.getTextOfLatestToast());
        click(R.id.capture_options_fragment_btn_audio);
        assertTrue(runner.top() instanceof CaptureActivity);
        assertTrue(runner.screenTexts().contains("[dialog] Soldenor | You can enable this later from application settings."));
        // None of the intents launched after the denial may be a video capture.
        for (Intent intent : runner.external.subList(started, runner.external.size())) {
            assertFalse(MediaStore.ACTION_VIDEO_CAPTURE.equals(intent.getAction()));
        }
    }

    @Test
    public void localFilePickedByFolderAndFilterOpensTheUpload() throws Exception {
        // 5000 bytes is shown as "4.9 KB" (5000 / 1024 ≈ 4.88); notes.txt gives the downloads
        // folder a second file for the filter to hide.
        file("Download/plan.pdf", 5000);
        file("Download/notes.txt", 100);
        openDocsFilePicker();
        // The first folder is empty and the downloads folder counts both files written above.
        assertTrue(runner.screenTexts().contains("Soldenor files | 0 files | Downloads | 2 files"));
        click(R.id.fragment_mmf_folders_ll_download_files);
        ((EditText) runner.top().findViewById(R.id.fragment_mmf_files_et_search)).setText("pla");
        runner.settle();
        // The search text "pla" leaves only plan.pdf in the list, while the header still shows the
        // folder's two files.
        assertTrue(runner.screenTexts().contains("Downloads (2) | pla | plan.pdf | 4.9 KB | Cancel | Upload"));
        // Upload with no radio button selected shows a dialog and stays on the picker.
        click(R.id.fragment_mmf_files_btn_upload);
        assertTrue(runner.screenTexts().contains("[dialog] Soldenor | Select a file to upload."));
        AppRunner.dialog().dismiss();

        ListView files = runner.top().findViewById(R.id.fragment_mmf_files_lv_files);
        // The first row of the filtered adapter is plan.pdf; its radio button is pressed on a
        // freshly built row view.
        files.getAdapter().getView(0, null, files).findViewById(R.id.row_mmf_file_rb_select).performClick();
        click(R.id.fragment_mmf_files_btn_upload);
        assertTrue(runner.top() instanceof DocsSupersedeActivity);
        assertTrue(runner.screenTexts().contains("Upload document | Upload | plan.pdf | 4.9 KB"));
    }

    /** A folder without files does not open. */
    @Test
    public void emptyFolderDoesNotOpen() throws Exception {
        openDocsFilePicker();
        // Pressing the empty first folder leaves the picker on top with both folders still listed
        // at zero files.
        click(R.id.fragment_mmf_folders_ll_soldenor_files);
        assertTrue(runner.top() instanceof MMFActivity);
        assertTrue(runner.screenTexts().contains("Files on this device | Soldenor files | 0 files | Downloads | 0 files"));
    }

    /** The picker is turned twice while its folder scan waits behind other work: the first scan's end finds no screen. */
    @Test
    public void turningThePickerDuringTheScan() throws Exception {
        openDocsFilePicker();
        // The gate task holds AsyncTask.SERIAL_EXECUTOR until countDown, so any scan queued after
        // it cannot run while the picker is recreated.
        CountDownLatch gate = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // The controller of the picker, the top of the runner's stack; get() later returns its
        // latest instance.
        ActivityController<? extends Activity> picker = runner.stack.get(runner.stack.size() - 1);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // While this handler is installed, exceptions from AsyncTask threads are collected, and
        // exceptions from other threads are ignored.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (thread.getName().startsWith("AsyncTask")) {
                crashes.add(e);
            }
        });
        try {
            // Two recreations in a row while the scan is still blocked behind the gate.
            picker.recreate().recreate();
        } finally {
            // The gate opens in finally so the executor never stays blocked; the queued work then
            // runs, and the old handler is put back afterwards.
            gate.countDown();
            runner.settle();
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing with "[]" puts any collected crashes into the failure message.
        assertEquals("[]", crashes.toString());
        TextView downloads = picker.get().findViewById(R.id.fragment_mmf_folders_tv_download_total_files);
        // No download files exist in this test, so the latest picker instance must show "0 files".
        assertEquals("0 files", downloads.getText().toString());
    }

    private Activity openCapture() throws Exception {
        // Logs in and opens the capture screen from the tasks home entry, failing at once if
        // another screen opens.
        runner.login("ann", "ann-pass");
        click(R.id.tasks_options_fragment_tv_capture);
        assertTrue(runner.top() instanceof CaptureActivity);
        return runner.top();
    }

    private void openDocsFilePicker() throws Exception {
        runner.login("ann", "ann-pass");
        // Reaches the docs list through its menu item, presses upload, then chooses the file
        // option in the upload dialog.
        shadowOf(runner.top()).clickMenuItem(R.id.menu_docs);
        runner.settle();
        click(R.id.docs_list_fragment_ib_upload_doc);
        use(R.id.dialog_docs_upload_btn_file);
        assertTrue(runner.top() instanceof MMFActivity);
    }

    /** Plays the camera: writes a JPEG where the capture intent asks (the provider's "external" root), then RESULT_OK. */
    private File takePhoto(Activity capture) throws Exception {
        click(R.id.capture_options_fragment_btn_picture);
        Intent camera = lastExternal(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri's path starts with "/external/"; the remainder is taken relative to
        // external storage, so "/external/x.jpg" becomes x.jpg under that directory.
        File photo = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        // A 200 × 150 bitmap filled with one colour and compressed as a quality-90 JPEG gives the
        // preview something it can decode.
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (OutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data Intent is null, so the photo can only be found at the EXTRA_OUTPUT location
        // written above.
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
        runner.settle();
        return photo;
    }

    /**
     * From the capture screen (or the recorder): record, let the microphone write 6000 bytes
     * where the recorder was pointed, and stop; the player (3 s of sound) opens.
     */
    private File recordAudio() throws Exception {
        // The audio button is pressed only from the capture screen; a second recording starts on
        // the recorder itself.
        if (runner.top() instanceof CaptureActivity) {
            click(R.id.capture_options_fragment_btn_audio);
        }
        click(R.id.record_audio_activity_imgbtn_record);
        // Reflection reads the activity's private mediaRecorder field to learn the output path the
        // app gave it.
        Field recorder = RecordAudioActivity.class.getDeclaredField("mediaRecorder");
        recorder.setAccessible(true);
        String path = shadowOf((MediaRecorder) recorder.get(runner.top())).getOutputPath();
        try (OutputStream out = new FileOutputStream(path)) {
            // The test writes the bytes the microphone would have written: 6000 zero bytes.
            out.write(new byte[6000]);
        }
        // The duration is registered before stop, because stopping opens the player for this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        click(R.id.record_audio_activity_imgbtn_stop);
        return new File(path);
    }

    private void click(int id) {
        // Looks the view up in the current top activity, so the id must belong to that screen.
        runner.top().findViewById(id).performClick();
        runner.settle();
    }

    private void use(int dialogButton) {
        // Presses a button inside the current dialog, such as the mail or upload choice, and then
        // settles.
        AppRunner.dialog().findViewById(dialogButton).performClick();
        runner.settle();
    }

    private void tick(int row, int id) {
        ListView list = runner.top().findViewById(R.id.capture_list_fragment_lv);
        // getView with a null convertView builds a new row for that position, and the row's own
        // listener receives the click.
        list.getAdapter().getView(row, null, list).findViewById(id).performClick();
    }

    /** The position in the player's latest broadcast, or -1. */
    private int lastSentPosition() {
        List<Intent> sent = shadowOf(runner.app).getBroadcastIntents();
        // The extra's key comes from a string resource; the result is -1 when nothing was
        // broadcast or the latest intent lacks the extra.
        return sent.isEmpty() ? -1 : sent.get(sent.size() - 1).getIntExtra(runner.app.getString(R.string.intent_current_position), -1);
    }

    private String text(int id) {
        return ((TextView) runner.top().findViewById(id)).getText().toString();
    }

    private Intent lastExternal(String action) {
        // With no external intents recorded, the get call fails with an index error; the assertion
        // then checks the action of the latest one.
        Intent last = runner.external.get(runner.external.size() - 1);
        assertEquals(action, last.getAction());
        return last;
    }

    private static File file(String path, int bytes) throws Exception {
        // Parent folders are created first, and the file is filled with zero bytes, so its length,
        // and with it the SIZE column, equals the bytes argument.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /** Plays the device's media store: the rows of each collection, kept in memory. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * This list runs parallel to rows: index i holds the collection Uri that row i was
         * inserted into.
         */
        private final List<Uri> collections = new ArrayList<>();
        private final List<ContentValues> rows = new ArrayList<>();

        Uri add(Uri collection, File file) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            // IS_MUSIC is set to 1 on every row whatever its collection, so audio rows pass as
            // music.
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1);
            return insert(collection, values);
        }

        String path(Uri item) {
            // Ids start at 1, so row index = id − 1; the Uri must be one returned by add or
            // insert.
            return rows.get((int) ContentUris.parseId(item) - 1).getAsString(MediaStore.MediaColumns.DATA);
        }

        @Override
        public Uri insert(Uri collection, ContentValues values) {
            ContentValues row = new ContentValues(values);
            // _ID is one more than the row count across all collections, so ids are unique
            // store-wide; two images then a song give the song id 3.
            row.put(MediaStore.MediaColumns._ID, rows.size() + 1);
            // DISPLAY_NAME is derived from DATA, so every insert must carry a DATA path, or new
            // File(null) throws.
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(row.getAsString(MediaStore.MediaColumns.DATA)).getName());
            collections.add(collection);
            rows.add(row);
            return ContentUris.withAppendedId(collection, rows.size());
        }

        /** A collection gives all its rows, an item Uri its row (selections are not applied). */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The projection must not be null, since its length sizes each row; the sort order and
            // selection arguments are not used.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < rows.size(); i++) {
                // A row matches when the Uri is its whole collection, or its own item Uri built
                // from the same collection and id.
                if (collections.get(i).equals(uri) || ContentUris.withAppendedId(collections.get(i), i + 1).equals(uri)) {
                    Object[] values = new Object[projection.length];
                    for (int c = 0; c < projection.length; c++) {
                        // A projected column the row does not hold comes back as null.
                        values[c] = rows.get(i).get(projection[c]);
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
