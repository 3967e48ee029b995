/*
 * Builds path strings under the primary external storage root: either the root itself, or a
 * standard Downloads, Movies, Music or Pictures folder joined with File.separator.
 */
package com.soldenor.aconexmobileandroid.utils;

import android.os.Environment;

import java.io.File;

/**
 * This class is used to get external storage directory paths.
 *
 */
public class FileUtil {
    public static String getExternalStorageDirectoryPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getExternalDownloadDirectoryPath() {
        // Only the path string is built; the directory is neither checked nor created.
        return Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS;
    }

    public static String getExternalVideoDirectoryPath() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_MOVIES;
    }

    public static String getExternalAudioDirectoryPath() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_MUSIC;
    }

    public static String getExternalPictureDirectoryPath() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_PICTURES;
    }
}
