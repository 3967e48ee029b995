/*
 * Wraps runtime-permission checks and requests for location, storage, camera, microphone and
 * contacts around one activity. Each check method returns true when the permission is missing. The
 * matching request method then asks the system for it under a fixed request code, or, for storage,
 * under a code the caller passes in. The activity receives the answer in its permission-result
 * callback with that code, which is how callers tell the requests apart.
 */
package com.soldenor.aconexmobileandroid.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class AppPermissions {

    /**
     * Every check and request goes through this activity, so it must be non-null.
     */
    private Activity mActivity;
    private Fragment mFragment;
    /**
     * Codes 0 to 13 are all distinct instance fields, not static ones, so they are read through an
     * instance; each action gets its own value so its result can be matched.
     */
    public final int REQUEST_CAMERA = 0;
    public final int REQUEST_CONTACTS = 1;
    public final int REQUEST_LOCATIONS = 2;
    public final int REQUEST_SDCARD = 3;
    public final int REQUEST_MICROPHONE = 4;
    public final int REQUEST_VIDEO = 5;
    public final int REQUEST_SDCARD_CHOOSE_PICTURE = 6;
    public final int REQUEST_SDCARD_CHOOSE_AUDIO = 7;
    public final int REQUEST_SDCARD_CHOOSE_VIDEO = 8;
    public final int REQUEST_SDCARD_FOR_SUPERSEED = 9;
    public final int REQUEST_SDCARD_FOR_FAVOURITE = 10;
    public final int REQUEST_SDCARD_FOR_DOWNLOAD_ATTACHMENT = 11;
    public final int REQUEST_SDCARD_FOR_DOWNLOAD_ALL = 12;
    public final int REQUEST_SDCARD_FOR_MMF = 13;

    public AppPermissions(Fragment fragment, Activity activity) {
        mFragment = fragment;
        mActivity = activity;
    }

    /**
     * This constructor leaves mFragment null.
     */
    public AppPermissions(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Coarse and fine location are asked for together in one request under REQUEST_LOCATIONS.
     */
    private final String[] PERMISSIONS_LOCATION = {
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Returns true if either location permission is missing; for example, coarse granted but fine
     * denied gives true.
     */
    public boolean isLocationPermissionsNotGranted() {
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * The answer may grant one location permission and not the other, so recheck with
     * isLocationPermissionsNotGranted.
     */
    public void requestLocationPermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                || ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(mActivity, PERMISSIONS_LOCATION, REQUEST_LOCATIONS);
        } else {
            // Location permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(mActivity, PERMISSIONS_LOCATION, REQUEST_LOCATIONS);
        }
    }

    /**
     * True means WRITE_EXTERNAL_STORAGE is not granted, so callers request it when this returns
     * true.
     */
    public boolean checkSdCardPermissions() {

        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * The requestCode is passed through unchanged, so callers choose one of the REQUEST_SDCARD
     * codes to know in the result which storage action asked.
     */
    public void requestSdCardPermissions(int requestCode, boolean isFromActivityResul) {

        if (isFromActivityResul) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            } else {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {

            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);

            } else {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        }
    }

    /**
     * True means CAMERA is not granted.
     */
    public boolean checkCameraPermissions() {
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Asks for CAMERA under REQUEST_CAMERA.
     */
    public void requestCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA);
        } else {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    /**
     * Asks for the same CAMERA permission as requestCameraPermission, but under REQUEST_VIDEO, so
     * the result can be told apart from a photo request.
     */
    public void requestVideoPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA},
                    REQUEST_VIDEO);
        } else {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, REQUEST_VIDEO);
        }
    }

    /**
     * True means RECORD_AUDIO is not granted.
     */
    public boolean checkMicroPhonePermissions() {
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    public void requestMicroPhonePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.RECORD_AUDIO)) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.RECORD_AUDIO},
                    REQUEST_MICROPHONE);
        } else {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_MICROPHONE);
        }
    }

    /**
     * Only WRITE_CONTACTS is checked here, not READ_CONTACTS.
     */
    public boolean checkContactPermissions() {
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Asks for WRITE_CONTACTS only, under REQUEST_CONTACTS.
     */
    public void requestContactsPermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_CONTACTS)) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_CONTACTS},
                    REQUEST_CONTACTS);
        } else {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_CONTACTS}, REQUEST_CONTACTS);
        }
    }
}
