/*
 * Shows a captured image for preview and lets the user save it to the device media index or pass
 * its path on to mail composition or document upload. onCreate reads the image path from the
 * launching intent, decodes a preview (downsampled on phones, full size on tablets), keeps the
 * path as mImageUri, prepares the gallery folder and registers a receiver for project changes.
 * That receiver only sets isProjectChange, which onResume then consumes to restart
 * CaptureActivity. Button clicks arrive through onCaptureButtonClick, and each forwarding path
 * prefers a non-blank mOutputFilePath over mImageUri.
 */
package com.soldenor.aconexmobileandroid.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.utils.FileUtil;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.heapanalytics.android.internal.HeapInternal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CaptureEditImageActivity extends BaseActivity
{
    /**
     * Log tag shared by handleIntent, loadAsync, updateMedia, createFolders and setImageURI.
     */
    public static final String LOG_TAG = "feather-launcher";
    private ImageView ivPreview;
    /**
     * Subfolder that createFolders makes under the app-named folder on external storage.
     */
    private final static String FOLDER_NAME = "Images";
    /**
     * Set in onCreate to two thirds of the display width; imageHeight gets the same from the
     * display height.
     */
    int imageWidth;
    int imageHeight;
    private View mImageContainer;
    /**
     * Dialog id that onCreateDialog turns into the storage-unavailable alert.
     */
    private static final int EXTERNAL_STORAGE_UNAVAILABLE = 1;
    /**
     * Parsed from the path extra in onCreate, used by save-for-later and as the fallback path when
     * forwarding; loadAsync sets it to null and setImageURI replaces it.
     */
    private Uri mImageUri;
    /**
     * Preferred over mImageUri whenever it is non-blank; on a cancelled ACTION_REQUEST_FEATHER
     * result its file is deleted and it is reset to null.
     */
    private String mOutputFilePath;
    private File mGalleryFolder;
    /**
     * When non-null after a successful ACTION_REQUEST_FEATHER result, onSaveCompleted shows the
     * hi-res prompt; either answer sets it back to null.
     */
    private String mSessionId;
    private final static int ACTION_REQUEST_FEATHER = 100;
    /**
     * When true, the "use" button returns the path to the caller as a result instead of offering
     * the mail/upload dialog.
     */
    private boolean isFromNewMail = false;
    /**
     * Written by mBroadCastReceiver and read and cleared in onResume.
     */
    private boolean isProjectChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_edit_image_activity);
        ivPreview = (ImageView) findViewById(R.id.capture_edit_image_activity_iv_preview);
        // Without extras no preview is decoded and mImageUri stays null.
        if (getIntent().getExtras() != null)
        {
            Bitmap bi = null;
            // Phones go through decodeFile, which subsamples the image heavily; tablets decode the
            // file at full resolution.
            if (!Utils.isTablet(this))
            {
                bi = decodeFile(getIntent().getStringExtra(getString(R.string.intent_edit_image_path)));

                ivPreview.setImageBitmap(bi);
            }
            else
            {
                final Bitmap bm = BitmapFactory.decodeFile(getIntent().getStringExtra(getString(R.string.intent_edit_image_path)));
                ivPreview.setImageBitmap(bm);
            }

            // For a plain file path the parsed Uri keeps the same string, so getPath() in
            // save-for-later and toString() when forwarding both give back the original path.
            mImageUri = Uri.parse(getIntent().getStringExtra(getString(R.string.intent_edit_image_path)));
            Log.v("EDIT URI", getIntent().getStringExtra(getString(R.string.intent_edit_image_path)) + "");
            // The flag is read only when the extra is present; otherwise it keeps its false
            // initial value.
            if (getIntent().getExtras().get(getString(R.string.intent_edit_image_is_from_new_mail)) != null)
                isFromNewMail = getIntent().getBooleanExtra(getString(R.string.intent_edit_image_is_from_new_mail), false);
            if (getIntent().getExtras().get(getString(R.string.intent_edit_image_is_from_super_seed)) != null)
            {
                final boolean isFromSuperSeed = getIntent().getBooleanExtra(getString(R.string.intent_edit_image_is_from_super_seed), false);
            }
        }
        final DisplayMetrics display = getResources().getDisplayMetrics();
        final float width = display.widthPixels;
        final float height = display.heightPixels;
        // Dividing by 1.5 gives two thirds of each dimension, e.g. a 1080x1920 display yields
        // 720x1280.
        imageWidth = (int) (width / 1.5);
        imageHeight = (int) (height / 1.5);
        // createFolders falls back to the external storage root when the Images folder cannot be
        // created, so this is non-null.
        mGalleryFolder = createFolders();
        IntentFilter intentFilter = new IntentFilter("BROADCAST_PROJECT_CHANGE");
        // Must stay paired with the unregisterReceiver call in onDestroy.
        registerReceiver(mBroadCastReceiver, intentFilter);
    }

    BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only records the event; the relaunch is left to onResume so it happens when the
            // activity is back in the foreground.
            isProjectChange = true;
        }
    };

    /**
     * Reads the EXIF orientation tag and, for values 6, 3 and 8, decodes the file at half size,
     * rotates it by 90, 180 or 270 degrees about its centre and writes the result back over the
     * same path as PNG. Returns null when the tag is missing or any other value, when reading EXIF
     * fails, or when decoding fails.
     */
    private Bitmap rotateImage(String path)
    {
        Bitmap img = null;
        int rotate = 0;
        try
        {
            ExifInterface exif = new ExifInterface(path);
            String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

            if (orientString != null)
            {
                switch (orientString)
                {
                    case "6":
                        rotate = 90;
                        break;
                    case "3":
                        rotate = 180;
                        break;
                    case "8":
                        rotate = 270;
                        break;
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        //set Image Rotate
        if (rotate != 0)
        {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A sample size of 2 halves each side, e.g. a 4000x3000 file decodes to 2000x1500.
            opts.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeFile(path, opts);

            // Getting width & height of the given image.
            if (bitmap != null)
            {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();

                // Setting pre rotate
                Matrix mtx = new Matrix();
                mtx.setRotate(rotate, w / 2, h / 2);

                // The target bitmap keeps the source width and height; the rotation is applied
                // only by the matrix when drawing.
                Bitmap b = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(b);
                canvas.drawBitmap(bitmap, mtx, new Paint());

                try
                {
                    // Replaces the file content at path with PNG bytes at quality 100, whatever
                    // the file name's extension.
                    FileOutputStream FOS = new FileOutputStream(path);
                    b.compress(Bitmap.CompressFormat.PNG, 100, FOS);
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                //rotate Image
                img = b;
            }
        }
        return img;
    }

    /**
     * Click handler for the save-for-later and use buttons, selected by view id.
     */
    public void onCaptureButtonClick(View view)
    {
        // Reports the click to the Heap analytics library before acting on it.
        HeapInternal.capture_android_view_View_xml_onClick(this, view, "onCaptureButtonClick");
        switch (view.getId())
        {
            case R.id.capture_edit_image_activity_imgbtn_save_for_later:
                // Asks the media scanner to index the file so it shows up in the gallery, then
                // confirms with a dialog.
                updateMedia(mImageUri.getPath());
                Utils.displayDialog(getString(R.string.app_name),
                        getString(R.string.alert_image_file_saved), this);
                break;
            case R.id.capture_edit_image_activity_btn_use:
                if (isFromNewMail)
                {
                    Intent intent = new Intent();
                    // A blank or whitespace-only output path counts as absent, so the original
                    // image path is sent instead.
                    if (mOutputFilePath != null && mOutputFilePath.trim().length() > 0)
                        intent.putExtra(getString(R.string.intent_edit_image_path), mOutputFilePath);
                    else
                        intent.putExtra(getString(R.string.intent_edit_image_path), mImageUri.toString());
                    // The caller receives the path under the same extra key that it used to launch
                    // this activity.
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else
                    showDialogForUseImage();
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Show dialog for use image
     */
    private void showDialogForUseImage()
    {
        // Title-less dialog offering send-mail, upload-document or cancel; the first two start the
        // next screen with the chosen path and finish this activity.
        final Dialog mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.capture_activity_use_media_as_dialog);
        Button mBtnSendMail = (Button) mDialog.findViewById(R.id.capture_activity_use_media_as_dialog_btn_send_mail);
        Button mBtnDocument = (Button) mDialog.findViewById(R.id.capture_activity_use_media_as_dialog_btn_upload_document);
        Button mBtnCancel = (Button) mDialog.findViewById(R.id.capture_activity_use_media_as_dialog_btn_cancel);
        mBtnSendMail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                HeapInternal.capture_android_view_View_OnClickListener_onClick(v);
                mDialog.dismiss();
                Intent intent = new Intent(CaptureEditImageActivity.this, NewMailActivity.class);
                if (mOutputFilePath != null && mOutputFilePath.trim().length() > 0)
                {
                    intent.putExtra(getString(R.string.intent_edit_image_path), mOutputFilePath);
                }
                else
                    intent.putExtra(getString(R.string.intent_edit_image_path),
                            mImageUri.toString());
                startActivity(intent);
                // Finishing after startActivity removes this screen from the back stack, so Back
                // from the new screen skips it.
                CaptureEditImageActivity.this.finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        mBtnDocument.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                HeapInternal.capture_android_view_View_OnClickListener_onClick(v);
                mDialog.dismiss();
                // Same path choice as send-mail, but hands the image to DocsSupersedeActivity.
                Intent intent = new Intent(CaptureEditImageActivity.this, DocsSupersedeActivity.class);
                if (mOutputFilePath != null && mOutputFilePath.trim().length() > 0)
                {
                    intent.putExtra(getString(R.string.intent_edit_image_path), mOutputFilePath);
                }
                else
                    intent.putExtra(getString(R.string.intent_edit_image_path),
                            mImageUri.toString());
                startActivity(intent);
                CaptureEditImageActivity.this.finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                HeapInternal.capture_android_view_View_OnClickListener_onClick(v);
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without adding items, so the menu is empty.
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The flag is cleared first so a later resume does not relaunch again; CLEAR_TOP brings an
        // existing CaptureActivity to the front and removes the activities above it, and the zero
        // animations hide the switch.
        if (isProjectChange)
        {
            isProjectChange = false;
            final Intent intent = new Intent(CaptureEditImageActivity.this, CaptureActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(intent);
            overridePendingTransition(0, 0);
        }

        // Replacing the intent with an empty one means the same action is not processed again on
        // the next resume.
        if (getIntent() != null)
        {
            handleIntent(getIntent());
            setIntent(new Intent());
        }
    }

    private void handleIntent(final Intent startingIntent)
    {
        // Only ACTION_SEND (image in EXTRA_STREAM) and ACTION_VIEW (image in the data Uri) are
        // acted on; any other action or a null action is ignored.
        final String action = startingIntent.getAction();
        if (action != null)
        {
            if (Intent.ACTION_SEND.equals(action))
            {
                final Bundle extras = startingIntent.getExtras();
                if (extras != null && extras.containsKey(Intent.EXTRA_STREAM))
                {
                    loadAsync((Uri) extras.get(Intent.EXTRA_STREAM));
                }
            }
            else if (Intent.ACTION_VIEW.equals(action))
            {
                final Uri data = startingIntent.getData();
                Log.d(LOG_TAG, "data: " + data);
                loadAsync(data);
            }
        }
    }

    /**
     * Logs the given uri, recycles the bitmap currently shown in the preview, clears the view and
     * sets mImageUri to null; nothing is read from imageUri.
     */
    private void loadAsync(final Uri imageUri)
    {
        Log.i(LOG_TAG, "loadAsync: " + imageUri);
        final Drawable oldDrawable = ivPreview.getDrawable();
        // Recycling applies only to a BitmapDrawable that holds a bitmap, and the view is cleared
        // right after so it never draws the recycled bitmap.
        if (oldDrawable != null && oldDrawable instanceof BitmapDrawable
                && ((BitmapDrawable) ivPreview.getDrawable()).getBitmap() != null)
        {
            ((BitmapDrawable) ivPreview.getDrawable()).getBitmap().recycle();
        }
        ivPreview.setImageDrawable(null);
        mImageUri = null;

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The receiver is assigned in its field initializer and never reassigned here, so this
        // unregisters the registration made in onCreate.
        if (mBroadCastReceiver != null)
            unregisterReceiver(mBroadCastReceiver);
        ivPreview.setImageBitmap(null);
    }

    /**
     * Same as File#delete(), but returns false for a null path instead of throwing.
     */
    private boolean deleteFileNoThrow(final String filePath)
    {
        boolean result = false;
        try
        {
            final File file = new File(filePath);
            if (file.exists())
            {
                result = file.delete();
            }
        }
        catch (final NullPointerException e)
        {
        }
        return result;
    }

    @Override
    protected Dialog onCreateDialog(final int id)
    {
        // Only EXTERNAL_STORAGE_UNAVAILABLE builds a dialog; every other id returns null.
        switch (id)
        {
            case EXTERNAL_STORAGE_UNAVAILABLE:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.external_storage_na_title)
                        .setMessage(R.string.external_storage_na_message).create();
        }
        return null;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Dispatches on the result code first, then on the request code, so only
        // ACTION_REQUEST_FEATHER results are handled.
        switch (resultCode)
        {
            case RESULT_OK:
            {
                switch (requestCode)
                {
                    case ACTION_REQUEST_FEATHER:
                        // On success the output file is indexed, the preview is cleared, and the
                        // hi-res prompt is shown if a session id is set.
                        updateMedia(mOutputFilePath);
                        loadAsync(data.getData());
                        onSaveCompleted(mOutputFilePath);
                        break;
                }
                break;
            }
            case RESULT_CANCELED:
            {
                switch (requestCode)
                {
                    case ACTION_REQUEST_FEATHER:
                        // On cancel the prepared output file is removed and the path cleared, so a
                        // later "use" falls back to mImageUri.
                        if (mOutputFilePath != null)
                        {
                            deleteFileNoThrow(mOutputFilePath);
                            mOutputFilePath = null;
                        }
                }
                break;
            }
        }
    }

    /**
     * Does nothing unless mSessionId is set; the dialog is not cancelable, so one of its two
     * buttons must be pressed, and each of them clears mSessionId.
     */
    private void onSaveCompleted(final String outputPath)
    {
        if (mSessionId != null)
        {
            final DialogInterface.OnClickListener HELLO = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialog, final int which)
                {
                    HeapInternal.capture_android_content_DialogInterface_OnClickListener_onClick(dialog, which);
                    mSessionId = null;
                }
            };
            final DialogInterface.OnClickListener NO_THANKS = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialog, final int which)
                {
                    HeapInternal.capture_android_content_DialogInterface_OnClickListener_onClick(dialog, which);
                    // Dismissal is skipped while the activity is finishing.
                    if (!isFinishing())
                    {
                        dialog.dismiss();
                    }
                    mSessionId = null;
                }
            };
            new AlertDialog.Builder(this)
                    .setTitle("HiRes")
                    .setMessage("A low-resolution image was created. Do you want to save the hi-res image too?")
                    .setPositiveButton(android.R.string.yes, HELLO)
                    .setNegativeButton(android.R.string.no, NO_THANKS)
                    .setCancelable(false).create().show();
        }
    }

    /**
     * Shows the bitmap, removes the view background and records the uri; it always returns true.
     */
    private boolean setImageURI(final Uri imageUri, final Bitmap bitmap)
    {
        Log.d(LOG_TAG, "image size: " + bitmap.getWidth() + "x" + bitmap.getHeight());
        ivPreview.setImageBitmap(bitmap);
        ivPreview.setBackgroundDrawable(null);
        mImageUri = imageUri;
        return true;
    }

    /**
     * Update the media content.
     */
    private void updateMedia(final String mediaPath)
    {
        Log.i(LOG_TAG, "updateMedia: " + mediaPath);
        // Indexes the path directly and also sends a scan broadcast, so the file is submitted to
        // the scanner twice.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{mediaPath}, null, null);
        broadCastToMediaScanner(new File(mediaPath));
    }

    public void broadCastToMediaScanner(final File file)
    {
        // The content Uri comes from the FileProvider registered under the package name plus
        // ".provider".
        final Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
        final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(contentUri);
        sendBroadcast(intent);
    }

    /**
     * Returns null when the gallery folder is missing; otherwise names the file from the current
     * time in milliseconds, e.g. 12345 gives Snapshot_12345.jpg.
     */
    private File getNextFileName()
    {
        if (mGalleryFolder == null || !mGalleryFolder.exists())
        {
            return null;
        }
        final long dateTaken = System.currentTimeMillis();
        final String filename = "Snapshot" + "_" + dateTaken + ".jpg";
        return new File(mGalleryFolder, filename);
    }

    private boolean isExternalStorageAvilable()
    {
        // True only for the fully mounted state; other states, including a read-only mount, return
        // false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private File createFolders()
    {
        File baseFolder;
        // The base folder is made with mkdir, which creates only this single level.
        baseFolder = new File(FileUtil.getExternalStorageDirectoryPath() + File.separator + getString(R.string.app_name));
        if (!baseFolder.exists())
        {
            baseFolder.mkdir();
        }
        Log.d(LOG_TAG, "Pictures folder: " + baseFolder.getAbsolutePath());
        final File aviaryFolder = new File(FileUtil.getExternalStorageDirectoryPath() + File.separator + getString(R.string.app_name), FOLDER_NAME);
        if (aviaryFolder.exists())
        {
            return aviaryFolder;
        }
        // mkdirs also creates any missing parents; if it fails the storage root itself is
        // returned.
        if (aviaryFolder.mkdirs())
        {
            return aviaryFolder;
        }
        return new File(FileUtil.getExternalStorageDirectoryPath());
    }

    /**
     * Two-pass decode: the first pass reads only the image bounds, the second decodes with a
     * sample size derived from them. An empty path, a missing file, an I/O error or running out of
     * memory all lead to null.
     */
    private Bitmap decodeFile(final String imgPath)
    {
        // Decode image size
        if (!imgPath.equals(""))
        {
            try
            {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                try (FileInputStream fis = new FileInputStream(imgPath))
                {
                    BitmapFactory.decodeStream(fis, null, o);
                }

                int width = o.outWidth;
                int height = o.outHeight;
                int scale = 2;
                // Each loop pass halves both sides and adds one to the scale, stopping once either
                // halved side would drop below 70. For a 4000x3000 image the sides go 2000x1500,
                // 1000x750, 500x375, 250x187, 125x93, leaving scale at 7.
                while (width / 2 >= 70 && height / 2 >= 70)
                {
                    width /= 2;
                    height /= 2;
                    scale++;
                }

                //Decode with inSampleSize
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;
                Bitmap bmp;
                try (FileInputStream fis2 = new FileInputStream(imgPath))
                {
                    bmp = BitmapFactory.decodeStream(fis2, null, o2);
                }
                return bmp;
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (OutOfMemoryError e)
            {
                Log.d("memorry", "out memory");
            }
        }
        return null;
    }
}
