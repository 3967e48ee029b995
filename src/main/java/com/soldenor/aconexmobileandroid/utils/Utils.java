package com.soldenor.aconexmobileandroid.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Helpers shared by the screens: dialogs, keyboard, dates, file sizes and icons, cache cleanup.
 */
public class Utils {

    /**
     * Date form the server emits and the search queries send (UTC).
     */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static void displayDialog(String title, String message, Context context) {
        displayDialog(context, title, message, context.getString(android.R.string.ok), null, null);
    }

    /**
     * A null negative listener shows no negative button.
     */
    public static void displayDialog(Context context, String title, String message, String buttonText,
                                     DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(buttonText, positive);
        if (negative != null) {
            builder.setNegativeButton(android.R.string.cancel, negative);
        }
        builder.show();
    }

    public static void showErrorDialog(Activity activity, String errorLine1, String errorLine2, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.login_error_message_dialog, null);
        builder.setView(view);
        builder.setCancelable(true);
        builder.setTitle(activity.getString(R.string.app_name));
        ((TextView) view.findViewById(R.id.login_error_message_dialog_tv_title)).setText(errorLine1);
        ((TextView) view.findViewById(R.id.login_error_message_dialog_tv_link)).setText(errorLine2);
        builder.setPositiveButton(android.R.string.ok, listener);
        builder.create().show();
    }

    public static void hideSoftKeyBoard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Same rule as BaseActivity.isTablet: only the XLARGE size bucket counts.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Byte count as text to "512 B", "2.0 KB", "1.5 MB"... Text that is not a number gives "".
     */
    public static String getFileSize(String bytes) {
        try {
            double size = Long.parseLong(bytes.trim());
            String[] units = {"B", "KB", "MB", "GB"};
            int unit = 0;
            while (size >= 1024 && unit < units.length - 1) {
                size /= 1024;
                unit++;
            }
            return unit == 0 ? (long) size + " B" : String.format(Locale.US, "%.1f %s", size, units[unit]);
        } catch (Exception e) {
            return "";
        }
    }

    public static Drawable getFileTypeImage(Context context, String fileName) {
        String ext = fileName != null && fileName.lastIndexOf('.') >= 0 ? fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.US) : "";
        int id = R.drawable.icon_file_placeholder;
        if (ext.equals("pdf")) {
            id = R.drawable.file_type_pdf;
        } else if (ext.matches("jpe?g|png|gif|bmp|webp|tiff?")) {
            id = R.drawable.file_type_image;
        } else if (ext.matches("mp3|m4a|aac|amr|wav|ogg|3gpp")) {
            id = R.drawable.file_type_audio;
        } else if (ext.matches("mp4|3gp|avi|mov|mkv|wmv|webm")) {
            id = R.drawable.file_type_video;
        } else if (ext.matches("docx?|xlsx?|pptx?|txt|rtf|csv|odt|ods")) {
            id = R.drawable.file_type_office;
        }
        return context.getResources().getDrawable(id);
    }

    /**
     * Server date (UTC) to the given display pattern in local time. Text that does not parse is
     * returned as it is.
     */
    public static String getFormatedDate(String serverDate, String outputPattern) {
        try {
            SimpleDateFormat input = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
            input.setTimeZone(TimeZone.getTimeZone("UTC"));
            return new SimpleDateFormat(outputPattern).format(input.parse(serverDate));
        } catch (Exception e) {
            return serverDate;
        }
    }

    /**
     * "dd-MM-yyyy" from the date picker to the server form at midnight of that day, URL-encoded
     * when isEncoded (the rest of the query is encoded too). Unparsable text gives "".
     */
    public static String getSearchFormatedDate(String date, boolean isEncoded) {
        try {
            SimpleDateFormat output = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
            output.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat input = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            input.setTimeZone(TimeZone.getTimeZone("UTC"));
            String result = output.format(input.parse(date.trim()));
            return isEncoded ? URLEncoder.encode(result, "UTF-8") : result;
        } catch (ParseException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Creation date of a draft or outbox row (server form) to the text shown in the list.
     */
    public static String getMailListFormattedDate(String creationDate) {
        return getFormatedDate(creationDate, "dd-MMM-yyyy HH:mm");
    }

    /**
     * Milliseconds to "mm:ss".
     */
    public static String mediaTime(int milliseconds) {
        int seconds = milliseconds / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A stable id for this device and app.
     */
    public static String getUUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes((context.getPackageName() + androidId).getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Deletes the cached mail attachments in the folder; favorite-prefixed files stay.
     */
    public static void deleteMailAppFolder(Context context, File folder) throws IOException {
        deleteCachedFiles(context, folder, false);
    }

    /**
     * Deletes the cached document files in the app folder; mail attachments and favorite-prefixed
     * files stay.
     */
    public static void deleteDocumentAppFolder(Context context, File folder) throws IOException {
        deleteCachedFiles(context, folder, true);
    }

    private static void deleteCachedFiles(Context context, File file, boolean keepMailAttachments) throws IOException {
        File[] files = file.listFiles();
        if (files != null) {
            for (File aFile : files) {
                deleteCachedFiles(context, aFile, keepMailAttachments);
            }
        }
        if (file.isFile() && !file.getName().startsWith(context.getString(R.string.favorite_file_prefix))
                && !(keepMailAttachments && file.getAbsolutePath().contains(File.separator + context.getString(R.string.folder_mail_attachment) + File.separator))
                && !file.delete()) {
            throw new FileNotFoundException("Failed to delete file: " + file);
        }
    }

    public byte[] encodeUTF8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * @return path, name, formatted size and MediaStore id of the audio file
     */
    public String[] getAudioFileData(Activity activity, Uri uri) {
        return getMediaFileData(activity, uri);
    }

    /**
     * @return path, name, formatted size and MediaStore id of the video file
     */
    public String[] getVideoFileData(Activity activity, Uri uri) {
        return getMediaFileData(activity, uri);
    }

    private String[] getMediaFileData(Activity activity, Uri uri) {
        String[] data = {uri.getPath(), uri.getLastPathSegment(), String.valueOf(new File(uri.getPath()).length()), ""};
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns._ID}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < data.length; i++) {
                    data[i] = cursor.getString(i);
                }
            }
            cursor.close();
        }
        data[2] = getFileSize(data[2]);
        return data;
    }
}
