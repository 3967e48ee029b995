/*
 * Holds the eight PDF metadata tags read from a native document and carries them across Android
 * Parcels. The public constructor, or get, fetches each tag through PSPDFKitNative.getDocumentTag,
 * which decodes the bytes, trims them and turns a missing or blank tag into null, so every getter
 * may return null. writeToParcel and the private Parcel constructor must keep the same field
 * order, because Parcel strings are read back by position. PDFMetadataTag lists the accepted tag
 * names for compile-time checks only.
 */
package com.pspdfkit.document;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;

import com.pspdfkit.framework.jni.PSPDFKitNative;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PSPDFDocumentMetadata implements Parcelable {

    @Nullable private final String title;
    @Nullable private final String author;
    @Nullable private final String subject;
    @Nullable private final String keywords;
    @Nullable private final String creator;
    @Nullable private final String producer;
    @Nullable private final String creationDate;
    @Nullable private final String modDate;

    /**
     * Makes one native lookup per tag; present values arrive trimmed, so a title of "  Report " is
     * stored as "Report", and one of only spaces is stored as null.
     */
    public PSPDFDocumentMetadata(long documentHandle) {
        title = PSPDFKitNative.getDocumentTag(documentHandle, "Title"   );
        author = PSPDFKitNative.getDocumentTag(documentHandle, "Author"  );
        subject = PSPDFKitNative.getDocumentTag(documentHandle, "Subject" );
        keywords = PSPDFKitNative.getDocumentTag(documentHandle, "Keywords");
        creator = PSPDFKitNative.getDocumentTag(documentHandle, "Creator" );
        producer = PSPDFKitNative.getDocumentTag(documentHandle, "Producer");
        // Both dates stay as the raw strings from the document and are not parsed.
        creationDate = PSPDFKitNative.getDocumentTag(documentHandle, "CreationDate");
        modDate = PSPDFKitNative.getDocumentTag(documentHandle, "ModDate"     );
    }

    /**
     * Retrieves the metadata of a native document.
     *
     * @param handle The native handle of the document to retrieve the metadata from.
     * @return A {@link PSPDFDocumentMetadata} instance with the values of the tags from the document.
     */
    public static PSPDFDocumentMetadata get(long handle) {
        return new PSPDFDocumentMetadata(handle);
    }

    /**
     * Null when the document has no Title tag or only whitespace in it.
     */
    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getAuthor() {
        return author;
    }

    @Nullable
    public String getSubject() {
        return subject;
    }

    @Nullable
    public String getKeywords() {
        return keywords;
    }

    @Nullable
    public String getCreator() {
        return creator;
    }

    @Nullable
    public String getProducer() {
        return producer;
    }

    @Nullable
    public String getCreationDate() {
        return creationDate;
    }

    @Nullable
    public String getModDate() {
        return modDate;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcelled content holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null, so absent tags round-trip as null; this order must
        // match the Parcel constructor.
        dest.writeString(title        );
        dest.writeString(author       );
        dest.writeString(subject      );
        dest.writeString(keywords     );
        dest.writeString(creator      );
        dest.writeString(producer     );
        dest.writeString(creationDate );
        dest.writeString(modDate      );
    }

    /**
     * Reads in exactly the order writeToParcel wrote; swapping two lines would silently exchange
     * fields.
     */
    private PSPDFDocumentMetadata(Parcel in) {
        title        = in.readString();
        author       = in.readString();
        subject      = in.readString();
        keywords     = in.readString();
        creator      = in.readString();
        producer     = in.readString();
        creationDate = in.readString();
        modDate      = in.readString();
    }

    /**
     * Android requires this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<PSPDFDocumentMetadata> CREATOR = new Parcelable.Creator<PSPDFDocumentMetadata>() {
        @Override
        public PSPDFDocumentMetadata createFromParcel(Parcel in) {
            return new PSPDFDocumentMetadata(in);
        }

        @Override
        public PSPDFDocumentMetadata[] newArray(int size) {
            return new PSPDFDocumentMetadata[size];
        }
    };

    @SuppressWarnings("NullableProblems")
    @Override
    public String toString() {
        // Null fields appear as the text null inside the quotes.
        return "PDFDocumentMetadata{" +
               "title='" + title + '\'' +
               ", author='" + author + '\'' +
               ", subject='" + subject + '\'' +
               ", keywords='" + keywords + '\'' +
               ", creator='" + creator + '\'' +
               ", producer='" + producer + '\'' +
               ", creationDate='" + creationDate + '\'' +
               ", modDate='" + modDate + '\'' +
               '}';
    }

    /**
     * These match the tag names passed in the constructor; SOURCE retention means nothing is
     * checked at runtime.
     */
    @StringDef({"Author", "CreationDate", "Creator", "Keywords", "ModDate", "Producer", "Subject", "Title"})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PDFMetadataTag {}
}
