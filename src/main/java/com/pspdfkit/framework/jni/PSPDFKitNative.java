package com.pspdfkit.framework.jni;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;

import com.pspdfkit.document.DataProvider;
import com.pspdfkit.document.PageSize;
import com.pspdfkit.exceptions.PSPDFKitInvalidLicenseException;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.List;

/**
 * Bridge to the native PSPDFKit library.
 */
public class PSPDFKitNative {

    private static final Charset utf16LeCharset;

    static {
        try {
            // UTF-16LE is a charset every Java platform must support. A failure here surfaces as a
            // class initialization error, which makes every method of this class unusable.
            utf16LeCharset = Charset.forName("UTF-16LE");
        } catch (UnsupportedCharsetException | IllegalCharsetNameException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Closes the current document opened.
     *
     * @param handle The handle of the document returned when it was opened.
     */
    public static native void closeDocument(long handle);

    /**
     * Opens a PDF for reading.
     *
     * @param path     Path to the filename that needs to be opened.
     * @param password Password of the document.
     * @return Returns a handle that can be used to do further activity on the document.
     */
    public static native long openDocumentFromFile(String path, String password);

    /**
     * Opens a document from a custom data source.
     *
     * @param dataSource DataProvider representing some custom kind of data source.
     * @param password   Password of the document.
     * @return handle of the opened document.
     */
    public static native long openDocumentFromCustomSource(DataProvider dataSource, String password);

    public static native int renderPageToBitmap(
            long pageHandle,
            Bitmap bitmap,
            int offsetX,
            int offsetY,
            int width,
            int height);

    /**
     * Returns the number of pages.
     *
     * @param handle The handle to the document.
     * @return The number of pages of the document.
     */
    public static native int getDocumentPageCount(long handle);

    /**
     * Returns the dimensions of a page.
     *
     * @param handle     The handle to the document.
     * @param pageNumber The page number.
     * @return Returns a {@link PageSize} object which contains the dimensions of the page.
     */
    @Nullable
    public static native PageSize getPageSize(long handle, int pageNumber);


    /**
     * Returns the raw tag, if it exists, from a PDF document.
     *
     * @param handle The handle to the document.
     * @param tag    The name of the tag.
     * @return The tag or null if the document doesn't have this tag.
     */
    @Nullable
    public static native byte[] getRawDocumentTag(long handle, String tag);

    /**
     * Returns the decoded and trimmed tag, or null if it is missing or empty.
     *
     * @see #getRawDocumentTag(long, String)
     */
    @Nullable
    public static String getDocumentTag(long handle, String tag) {
        // decodeUtf16 passes null through, so a missing tag leads to null instead of an exception.
        final String rawBytes = decodeUtf16(getRawDocumentTag(handle, tag));
        String tagString = rawBytes != null ? rawBytes.trim() : null;
        // Whitespace-only values become null, so callers see only null or non-empty text. For
        // example, "  " returns null.
        return ((tagString == null) || (tagString.length() == 0)) ? null : tagString.trim();
    }

    /**
     * Loads a page.
     *
     * @param handle       The handle to the document.
     * @param pageNumIndex The page number.
     * @return A handle to a page.
     */
    public static native long loadPage(long handle, int pageNumIndex);

    /**
     * Unloads a page previously loaded with {@link #loadPage(long, int)}.
     *
     * @param handle The handle to the page.
     */
    public static native long closePage(long handle);

    /**
     * Returns annotations for the given page.
     *
     * @param handle       The handle to the document.
     * @param pageNumIndex The page number.
     */
    public static native byte[] getPageAnnotations(long handle, long pageNumIndex);

    /**
     * Returns the bookmarks of the document.
     *
     * @param handle The handle to the document.
     */
    public static native byte[] getDocumentBookmarks(long handle);

    /**
     * Returns the text of the specified page.
     *
     * @param handle The handle to the page.
     * @return All the text as bytes that is present on the page.
     */
    public static native byte[] getPageText(long handle);

    /**
     * Returns the bounding rectangle of a range of characters on the page.
     *
     * @param handle     The handle to the page.
     * @param startIndex Start index into the character array of the page.
     * @param endIndex   End index into the character array of the page.
     * @return Encoded rectangle.
     */
    public static native byte[] getPageTextRect(long handle, int startIndex, int endIndex);

    public static native byte[] getAllPageTextRects(long handle);

    public static native boolean initialize(final Context context, final byte[] license);

    public static native boolean isDemoLicense();

    public static native int lid();

    public static native void initCache(final int cacheSize);

    public static native boolean getFromCache(final long pagePtr, @NonNull final Bitmap outBitmap);

    public static native void putToCache(final long pagePtr, @NonNull final Bitmap bitmap);

    public static native void clearCache();

    public static native void destroy();

    /**
     * Decodes a byte array with UTF-16 Little Endian charset to a String.
     *
     * @param utf16LeBytes UTF-16 Little Endian bytes of text.
     * @return String containing the text, or null if the bytes are null.
     */
    @Nullable
    public static String decodeUtf16(@Nullable final byte[] utf16LeBytes) {
        // A null input returns null instead of throwing, which lets getDocumentTag treat missing
        // tags uniformly.
        if (utf16LeBytes == null) {
            return null;
        }

        // All decoding synchronizes on the single shared charset instance, so concurrent callers
        // decode one at a time.
        synchronized (utf16LeCharset) {
            return new String(utf16LeBytes, utf16LeCharset);
        }
    }

    /**
     * Loads the native library and initializes it with the given license.
     *
     * @param context    used to obtain package information.
     * @param cypherText is the Base64-encoded license string.
     * @return whether the native library accepted the license.
     */
    public static boolean verifyLicense(final Context context, final String cypherText) {
        // Maps the URL-safe Base64 alphabet back to the standard one, because Base64.DEFAULT
        // rejects '-' and '_'. Malformed input makes decode throw IllegalArgumentException.
        final String correctedCypherText = cypherText.replace('_', '/').replace('-', '+');
        byte[] license = Base64.decode(correctedCypherText, Base64.DEFAULT);

        // Only a single launcher activity is supported.
        final PackageManager packageManager = context.getPackageManager();
        // The intent matches this package's MAIN/LAUNCHER activities, and the count of matches
        // decides whether the app is supported.
        Intent launchIntent = new Intent();
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.setPackage(context.getPackageName());

        final List<ResolveInfo> mainActivities = packageManager.queryIntentActivities(launchIntent, 0);

        // This check runs before the native library is loaded. An app with two launcher activities
        // fails with an exception even on a compatible ABI.
        if (mainActivities.size() > 1) {
            throw new PSPDFKitInvalidLicenseException("Apps with multiple LAUNCH intents currently aren't supported, contact PSPDFKit support.");
        }

        try {
            // Loading happens only here, and it has to precede the initialize call below because
            // initialize is native.
            System.loadLibrary("pspdfkit");
        } catch (UnsatisfiedLinkError e) {
            Log.e("PSPDFKit", "Current platform ABI is not compatible with PSPDFKit!");
            // An incompatible ABI is reported as false instead of propagating the
            // UnsatisfiedLinkError.
            return false;
        }

        return initialize(context, license);
    }
}
