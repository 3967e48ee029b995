/*
 * Lets the user capture a photo, video or audio clip, or pick existing media from a list.
 * buttonClicked routes each of six buttons through AppPermissions checks and either opens the
 * capture screen directly or asks for permission, and onRequestPermissionsResult resumes the same
 * action by request code. A photo is written to the path in imageFilePath, which survives
 * recreation through the saved state, and is then passed to the edit screen. A recorded video goes
 * through a dialog that sends it to mail or document upload. With a ViewFlipper in the layout the
 * options and list panels flip; without one both fragments share the row and position tracks Back,
 * while a project-change broadcast makes the activity restart itself on its next resume.
 */
package com.soldenor.aconexmobileandroid.view;

import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.FileProvider;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.fragment.CaptureListFragment;
import com.soldenor.aconexmobileandroid.fragment.CaptureOptionsFragment;
import com.soldenor.aconexmobileandroid.utils.AppPermissions;
import com.soldenor.aconexmobileandroid.utils.FileUtil;
import com.soldenor.aconexmobileandroid.utils.Utils;

import java.io.File;

public class CaptureActivity extends BaseActivity {

    private AppPermissions appPermissions;
    /**
     * Set by accessCamera before the camera starts, restored in onCreate and written in
     * onSaveInstanceState, so onActivityResult can still find the photo if the activity was
     * recreated while the camera app was in front.
     */
    private String imageFilePath;
    /**
     * Stays null when the layout has no capture_container; every use checks for null and falls
     * back to the side-by-side panels handled by togglePanel.
     */
    private ViewFlipper vf;
    /**
     * Used only when vf is null: setDisplayFragment sets it to the shown panel and onBackPressed
     * lowers it, leaving the screen once it reaches zero or below.
     */
    private int position = 0;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult; they are a separate
     * channel from the permission codes in onRequestPermissionsResult, so equal numbers there do
     * not clash.
     */
    private final int CAPTURE_IMAGE = 3;
    private final int CAPTURE_VIDEO = 4;
    private final int CAPTURE_AUDIO = 5;

    /**
     * Kept as fields so backgroundLayout can clear the selected state of all six before marking
     * the pressed one.
     */
    private Button btnCaptureImage, btnCaptureVideo, btnRecordAudio;
    private Button btnChooseImage, btnChooseVideo, btnChooseAudio;

    /**
     * Receives loadData calls whose first argument picks the media type: 0 for images, 1 for video
     * and 2 for audio, as the choose buttons use them.
     */
    private CaptureListFragment captureListFragment;
    /**
     * Written by mBroadCastReceiver and read and cleared in onResume.
     */
    private boolean isProjectChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_activity);

        appPermissions = new AppPermissions(CaptureActivity.this);
        // Restores the pending photo path so a camera result that arrives after recreation still
        // names the right file.
        if (savedInstanceState != null) {
            imageFilePath = savedInstanceState.getString("imageFilePath");
        }

        btnCaptureImage = (Button) findViewById(R.id.capture_options_fragment_btn_picture);
        btnCaptureVideo = (Button) findViewById(R.id.capture_options_fragment_btn_video);
        btnRecordAudio = (Button) findViewById(R.id.capture_options_fragment_btn_audio);

        btnChooseImage = (Button) findViewById(R.id.capture_options_fragment_btn_choose_picture);
        btnChooseVideo = (Button) findViewById(R.id.capture_options_fragment_btn_choose_video);
        btnChooseAudio = (Button) findViewById(R.id.capture_options_fragment_btn_choose_audio);

        if (findViewById(R.id.capture_container) != null) {
            vf = (ViewFlipper) findViewById(R.id.capture_container);
        }

        CaptureOptionsFragment captureOptionsFragment = (CaptureOptionsFragment) getFragmentManager().findFragmentById(R.id.capture_option_fragment);
        captureListFragment = (CaptureListFragment) getFragmentManager().findFragmentById(R.id.capture_list_fragment);

        // Registered here and unregistered in onDestroy, so broadcasts are seen for the whole life
        // of the activity, including while another screen covers it.
        final IntentFilter filter = new IntentFilter("BROADCAST_PROJECT_CHANGE");
        registerReceiver(mBroadCastReceiver, filter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isProjectChange) {
            // Cleared before restarting so this instance does not try to relaunch again. The
            // activity then finishes, starts a fresh copy with CLEAR_TOP, and
            // overridePendingTransition(0, 0) suppresses the transition animation.
            isProjectChange = false;
            Intent intent = new Intent(this, CaptureActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Only raises a flag; the restart waits for onResume, so it happens when the screen is next
     * shown rather than while it is hidden.
     */
    BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isProjectChange = true;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Relies on the superclass having added at least four items, with the capture entry
        // fourth; that entry gets the highlighted icon.
        menu.getItem(3).setIcon(R.drawable.menu_capture_hover);
        return true;
    }

    /**
     * backgroundLayout runs first so only the pressed button stays selected. Capture buttons open
     * the capture screen when no permission request is needed, and otherwise request it. Choose
     * buttons first flip to the list panel and then either load their media type or request
     * storage with code 6, 8 or 7, so a grant resumes the same load.
     */
    public void buttonClicked(View v) {

        backgroundLayout(v);

        switch (v.getId()) {
            case R.id.capture_options_fragment_btn_picture:
                checkPermissionsAndAccessCamera(v);
                break;
            case R.id.capture_options_fragment_btn_video:
                v.setSelected(true);
                if (appPermissions.checkCameraPermissions()) {
                    appPermissions.requestVideoPermission();
                } else {
                    accessVideo();
                }
                break;
            case R.id.capture_options_fragment_btn_audio:
                v.setSelected(true);
                if (appPermissions.checkMicroPhonePermissions()) {
                    appPermissions.requestMicroPhonePermission();
                } else {
                    accessRecorder();
                }
                break;
            case R.id.capture_options_fragment_btn_choose_picture:
                v.setSelected(true);
                setDisplayFragment(1);
                // Example: choose picture when a request is needed sends code 6; a grant under 6
                // calls loadData(0, false, false), the same call made here directly.
                if (appPermissions.checkSdCardPermissions()) {
                    appPermissions.requestSdCardPermissions(6, true);
                } else {
                    captureListFragment.loadData(0, false, false);
                }

                break;
            case R.id.capture_options_fragment_btn_choose_video:
                v.setSelected(true);
                setDisplayFragment(1);
                if (appPermissions.checkSdCardPermissions()) {
                    appPermissions.requestSdCardPermissions(8, true);
                } else {
                    captureListFragment.loadData(1, false, false);
                }

                break;
            case R.id.capture_options_fragment_btn_choose_audio:
                v.setSelected(true);
                setDisplayFragment(1);
                if (appPermissions.checkSdCardPermissions()) {
                    appPermissions.requestSdCardPermissions(7, true);
                } else {
                    captureListFragment.loadData(2, false, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts the app's own recording screen rather than a system one, so no result comes back; the
     * slide animation is applied only when isTablet() is false.
     */
    private void accessRecorder() {
        startActivity(new Intent(this, RecordAudioActivity.class));
        if (!isTablet()) {
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    private void accessVideo() {
        // No EXTRA_OUTPUT is supplied, so the video location comes back as the data URI of the
        // result intent, which onActivityResult reads.
        Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        startActivityForResult(i, CAPTURE_VIDEO);
    }

    private void accessCamera() {
        // Creates the Soldenor folder, with any missing parents, before the camera is asked to
        // write a file into it.
        File file = new File(FileUtil.getExternalStorageDirectoryPath() + File.separator + "Soldenor");
        if (!file.exists()) {
            file.mkdirs();
        }

        // Kept in a field because the camera writes to this path through EXTRA_OUTPUT.
        // onActivityResult reads the file from here rather than from the result intent. Example: a
        // name such as 1700000000000.jpg inside the Soldenor folder.
        imageFilePath = FileUtil.getExternalStorageDirectoryPath() + File.separator + "Soldenor"
                + File.separator + "" + System.currentTimeMillis() + ".jpg";

        File photo = new File(imageFilePath);
        // The authority is the package name plus ".provider" and must match a FileProvider
        // declared for the app; the content URI lets the camera app write to a file it could not
        // reach by path.
        Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", photo);
        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        startActivityForResult(takePicture, CAPTURE_IMAGE);
    }

    /**
     * Storage is checked before the camera. A storage request uses code 3, and a grant there runs
     * the camera check, so both permissions can be obtained one after the other before
     * accessCamera runs.
     */
    private void checkPermissionsAndAccessCamera(View v) {
        v.setSelected(true);
        if (appPermissions.checkSdCardPermissions()) {
            appPermissions.requestSdCardPermissions(3, true);
        } else {
            if (appPermissions.checkCameraPermissions()) {
                appPermissions.requestCameraPermission();
            } else {
                accessCamera();
            }
        }
    }

    private void backgroundLayout(View v) {
        btnCaptureImage.setSelected(false);
        btnCaptureVideo.setSelected(false);
        btnRecordAudio.setSelected(false);
        btnChooseImage.setSelected(false);
        btnChooseVideo.setSelected(false);
        btnChooseAudio.setSelected(false);
        v.setSelected(true);
    }

    /**
     * Maps each request code back to the action that asked for it: 6, 8 and 7 load images, video
     * and audio into the list; 3 continues the picture flow with the camera check; 0, 5 and 4 open
     * the camera, video capture and recorder. A denial shows a toast, or a dialog under code 4,
     * and does nothing else.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == 6) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                captureListFragment.loadData(0, false, false);
            }
        } else if (requestCode == 8) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                captureListFragment.loadData(1, false, false);
            }
        } else if (requestCode == 7) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                captureListFragment.loadData(2, false, false);
            }
        } else if (requestCode == 3) {
            // Storage was granted, so the camera permission is checked next and may still need its
            // own request before the camera opens.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (appPermissions.checkCameraPermissions()) {
                    appPermissions.requestCameraPermission();
                } else {
                    accessCamera();
                }
            } else {
                Toast.makeText(CaptureActivity.this, "You can enable this later from application settings.", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 0) {
            // A grant under this code opens the camera without checking storage again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                accessCamera();
            } else {
                Toast.makeText(CaptureActivity.this, "You can enable this later from application settings.", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 5) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                accessVideo();
            } else {
                Toast.makeText(CaptureActivity.this, "You can enable this later from application settings.", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                accessRecorder();
            } else {
                Utils.displayDialog(getString(R.string.app_name), "You can enable this later from application settings.", CaptureActivity.this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed captures return another result code and are ignored, so nothing
        // opens the edit screen or the dialog.
        if (resultCode == RESULT_OK) {
            Uri uri = null;

            if (requestCode == CAPTURE_VIDEO) {
                uri = data.getData();
                showDialogForUseMedia(uri);
            } else if (requestCode == CAPTURE_IMAGE) {
                // The file comes from the saved field rather than the intent, because the camera
                // wrote to the EXTRA_OUTPUT location chosen in accessCamera.
                File picture = new File(imageFilePath);
                // Let the media scanner pick up the new picture
                sendBroadcast(new Intent(
                        "android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri
                        .fromFile(picture)));
                // The edit screen receives the plain file path under the key named by the
                // intent_edit_image_path string resource.
                Intent nextScreen = new Intent(CaptureActivity.this, CaptureEditImageActivity.class);
                nextScreen.putExtra(getString(R.string.intent_edit_image_path), imageFilePath);
                startActivity(nextScreen);
            }
        }
    }

    /**
     * Offers three choices for a captured video. Mail and upload both close the dialog first and
     * pass the URI as a string under the same intent_video_attachment key; cancel only closes the
     * dialog.
     */
    private void showDialogForUseMedia(final Uri uri) {
        final Dialog mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.capture_activity_use_media_as_dialog);

        Button send_mail = (Button) mDialog
                .findViewById(R.id.capture_activity_use_media_as_dialog_btn_send_mail);
        Button upload_document = (Button) mDialog
                .findViewById(R.id.capture_activity_use_media_as_dialog_btn_upload_document);
        Button cancel = (Button) mDialog
                .findViewById(R.id.capture_activity_use_media_as_dialog_btn_cancel);

        send_mail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                Intent intent = new Intent(CaptureActivity.this, NewMailActivity.class);
                intent.putExtra(getString(R.string.intent_video_attachment), uri.toString());
                startActivity(intent);
            }
        });

        upload_document.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                Intent intent = new Intent(CaptureActivity.this, DocsSupersedeActivity.class);
                intent.putExtra(getString(R.string.intent_video_attachment), uri.toString());
                startActivity(intent);
            }
        });

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }

    /**
     * Queries the DATA column for the URI, moves to the first row and returns its value, so the
     * query must yield at least one row.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    @Override
    public void onBackPressed() {
        // With the flipper, Back from the list panel (child 1) returns to the options panel with a
        // left-in animation and calls the list fragment's playAudioFile with an empty path and
        // false. From the options panel, Back leaves the activity.
        if (vf != null) {
            vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
            vf.setOutAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.right_out));
            if (vf.getDisplayedChild() == 1) {
                vf.setDisplayedChild(0);
                captureListFragment.playAudioFile("", false);
            } else {
                super.onBackPressed();
            }
        } else {
            // Example: after setDisplayFragment(1), position is 1, and Back lowers it to 0 and
            // leaves; from 0 it drops to -1 and also leaves. Only a position above 1 keeps the
            // screen and re-applies the panel layout.
            position--;
            if (position <= 0) {
                super.onBackPressed();
            } else {
                togglePanel();
            }

        }
    }

    /**
     * The argument is the flipper child index, 0 for options and 1 for the list, and is also
     * stored in position for Back handling without a flipper.
     */
    public void setDisplayFragment(int which) {
        position = which;
        if (vf != null) {
            vf.setInAnimation(AnimationUtils
                    .loadAnimation(this, R.anim.right_in));
            vf.setOutAnimation(AnimationUtils
                    .loadAnimation(this, R.anim.left_out));
            vf.setDisplayedChild(which);
        } else {
            togglePanel();
        }

    }

    public void togglePanel() {

        // Width 0 lets the weights split the row: 4 parts for options and 6 for the list, so 40
        // and 60 percent of the width. Each call applies the same split.
        LinearLayout.LayoutParams capturePanelParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.FILL_PARENT);
        capturePanelParams.weight = 4;

        LinearLayout.LayoutParams captureListParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.FILL_PARENT);
        captureListParams.weight = 6;

        Fragment captureOptionsFragment = getFragmentManager()
                .findFragmentById(R.id.capture_option_fragment);
        Fragment captureListFragment = getFragmentManager()
                .findFragmentById(R.id.capture_list_fragment);
        captureOptionsFragment.getView().setLayoutParams(capturePanelParams);
        captureListFragment.getView().setLayoutParams(captureListParams);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; the value may be null if no photo was started.
        outState.putString("imageFilePath", imageFilePath);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate before the activity is destroyed.
        if (mBroadCastReceiver != null) {
            unregisterReceiver(mBroadCastReceiver);
        }
        super.onDestroy();
    }

}
