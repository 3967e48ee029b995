package com.pspdfkit.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.pspdfkit.configuration.rendering.PageRenderConfiguration;
import com.pspdfkit.framework.document.DocumentRenderer;
import com.pspdfkit.framework.model.InternalDocument;
import com.pspdfkit.framework.model.PageText;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * Encapsulates the PDF document.
 */
public class PSPDFDocument {

    /**
     * Default render configuration used when no configuration is passed.
     */
    private static PageRenderConfiguration defaultRenderConfiguration = new PageRenderConfiguration.Builder().build();

    /**
     * Internal document backing this instance.
     */
    private final InternalDocument internalDocument;

    /**
     * Private so that instances are only created through createFromInternalDocument.
     */
    private PSPDFDocument(InternalDocument internalDocument) {
        this.internalDocument = internalDocument;
    }

    /**
     * Creates PSPDFDocument from provided InternalDocument.
     */
    public static PSPDFDocument createFromInternalDocument(InternalDocument internalDocument) {
        return new PSPDFDocument(internalDocument);
    }

    /**
     * Closes the document.
     * Document object should not be used after closing it.
     */
    public void close() {
        // Only delegates; this object keeps its reference to the internal document after closing.
        internalDocument.close();
    }

    /**
     * Internal representation of the document.
     */
    public InternalDocument getInternal() {
        return internalDocument;
    }

    /**
     * Returns the document's metadata.
     *
     * @return metadata of this document.
     */
    public PSPDFDocumentMetadata getMetadata() {
        return getInternal().getMetadata();
    }

    /**
     * Returns number of pages document has.
     */
    public int getPageCount() {
        return internalDocument.getPageCount();
    }

    /**
     * Retrieves PageSize of the page with the specified page number.
     * Throws IllegalArgumentException if the page number is invalid.
     *
     * @param pageNumber 0-based number of the document page (< pageCount).
     * @return PageSize of the page.
     */
    public PageSize getPageSize(int pageNumber) {
        // Valid page numbers are 0 to pageCount - 1, so a 10-page document accepts 0..9.
        if (pageNumber < 0 || pageNumber >= getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed.");
        }

        return internalDocument.getPageSize(pageNumber);
    }

    /**
     * Synchronously extracts the text from the document. Throws IllegalArgumentException if the page number is invalid.
     *
     * @param pageNumber 0-based number of the page.
     * @return extracted text from the page.
     */
    public String getPageText(int pageNumber) {
        if (pageNumber < 0 || pageNumber >= getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed.");
        }

        // The text is read before release(), and release() must stay after that read.
        final PageText pageText = internalDocument.getPageText(pageNumber);
        final String text = pageText.getText();
        pageText.release();
        return text;
    }

    /**
     * Get the bounding rectangle of a range of characters on the page.
     * Throws IllegalArgumentException if the page number is invalid.
     *
     * @param pageNumber page number the search occurs on.
     * @param startIndex Start index into the character array of the page.
     * @param endIndex   End index into the character array of the page.
     * @return The bounding rectangle.
     */
    public RectF getPageTextRect(int pageNumber, int startIndex, int endIndex) {
        // Only the page number is validated here; startIndex and endIndex are passed on as given.
        if (pageNumber < 0 || pageNumber >= getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed.");
        }

        return getInternal().getPageTextRect(pageNumber, startIndex, endIndex);
    }

    /**
     * Synchronously renders the page into a Bitmap using the default render configuration.
     * Throws IllegalArgumentException if the arguments passed to this method are invalid.
     * In most cases {@link #renderPageToBitmapAsync(Context, int, int, int)} should be used.
     *
     * @param context    of the application.
     * @param pageNumber number of the page to be rendered.
     * @return Bitmap render of the page.
     */
    public Bitmap renderPageToBitmap(@NonNull Context context, final int pageNumber, final int width, final int height) {
        return renderPageToBitmap(context, pageNumber, width, height, defaultRenderConfiguration);
    }

    /**
     * Synchronously renders the page into a Bitmap, blocking until rendering is done.
     * Throws IllegalArgumentException if the arguments passed to this method are invalid.
     * In most cases {@link #renderPageToBitmapAsync(Context, int, int, int, PageRenderConfiguration)} should be used.
     *
     * @param context    of the application.
     * @param pageNumber number of the page to be rendered.
     * @return Bitmap render of the page.
     */
    public Bitmap renderPageToBitmap(@NonNull Context context, final int pageNumber, final int width, final int height, @NonNull final PageRenderConfiguration configuration) {
        // This is checked before building the observable, so a bad page number throws directly
        // instead of being wrapped by the blocking call.
        if (pageNumber < 0 || pageNumber >= getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed.");
        }

        try {
            // single() blocks until the observable completes. It fails if the render emits no
            // Bitmap or more than one.
            return renderPageToBitmapAsync(context, pageNumber, width, height, configuration).toBlocking().single();
        } catch (RuntimeException e) {
            // Unwrap and rethrow a wrapped IllegalArgumentException.
            if (e.getCause() instanceof IllegalArgumentException) {
                // Rethrows the cause so callers get the same IllegalArgumentException type as from
                // the direct checks.
                throw (IllegalArgumentException) e.getCause();
            } else {
                throw e;
            }
        }
    }

    /**
     * Returns an observable which renders page into a newly created Bitmap, using the default render configuration.
     * Throws IllegalArgumentException if the page number is invalid.
     *
     * @param context    of the application.
     * @param pageNumber number of the page to be rendered.
     * @param width      width of the Bitmap created.
     * @param height     height of the Bitmap created.
     * @return Observable<Bitmap> containing the Bitmap with page render.
     */
    public Observable<Bitmap> renderPageToBitmapAsync(@NonNull Context context,
                                                      final int pageNumber,
                                                      final int width,
                                                      final int height) {
        return renderPageToBitmapAsync(context, pageNumber, width, height, defaultRenderConfiguration);

    }

    /**
     * Returns an observable which renders page into the created or reused Bitmap. If the configuration holds a reuseBitmap,
     * it is used instead of creating a new Bitmap.
     * Throws IllegalArgumentException if the page number is invalid or the reusable bitmap has the wrong size.
     *
     * @param context    of the application.
     * @param pageNumber number of the page to be rendered.
     * @param width      width of the Bitmap created.
     * @param height     height of the Bitmap created.
     * @return Observable<Bitmap> containing (re)used Bitmap with page render.
     */
    public Observable<Bitmap> renderPageToBitmapAsync(@NonNull final Context context,
                                                      final int pageNumber,
                                                      final int width,
                                                      final int height,
                                                      @NonNull final PageRenderConfiguration configuration) {

        // These checks run at call time rather than on subscription, so invalid arguments throw
        // synchronously before any Observable is returned.
        if (pageNumber < 0 || pageNumber >= getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed.");
        }

        // A reused bitmap must match the requested size exactly; for example, a 200x300 bitmap
        // fails for width 300 and height 200.
        if (configuration.reuseBitmap != null) {
            if (configuration.reuseBitmap.getWidth() != width ||
                    configuration.reuseBitmap.getHeight() != height) {

                throw new IllegalArgumentException("Reusable bitmap has to be the same size as passed width and height.");
            }
        }

        // defer postpones bitmap allocation until subscription. Each subscription without a
        // reuseBitmap allocates its own ARGB_8888 bitmap, while every subscription shares the same
        // reuseBitmap.
        final Observable<Bitmap> outputBitmapObservable = Observable.defer(new Func0<Observable<Bitmap>>() {
            @Override
            public Observable<Bitmap> call() {
                if (configuration.reuseBitmap == null) {
                    return Observable.just(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
                } else {
                    return Observable.just(configuration.reuseBitmap);
                }
            }
        });

        // Region rendering is checked first and returns early, so a region render never goes
        // through the cache, even when useCache is set.
        if (configuration.renderRegion) {
            return DocumentRenderer.renderPage(getInternal(), pageNumber, configuration.paperColor, outputBitmapObservable,
                    configuration.regionX, configuration.regionY, configuration.regionFullPageWidth, configuration.regionFullPageHeight);
        }

        if (configuration.useCache) {
            // flatMap passes the bitmap from the deferred source to the cached renderer once it is
            // produced on subscription.
            return outputBitmapObservable.flatMap(new Func1<Bitmap, Observable<Bitmap>>() {
                @Override
                public Observable<Bitmap> call(Bitmap bitmap) {
                    return DocumentRenderer.renderPageUsingCache(context, getInternal(), pageNumber, bitmap, configuration.paperColor);
                }
            });
        }

        // The full-page path renders with offset 0,0 and the bitmap's own width and height. The
        // region path passes regionFullPageWidth and regionFullPageHeight in those positions
        // instead.
        return DocumentRenderer.renderPage(getInternal(), pageNumber, configuration.paperColor, outputBitmapObservable, 0, 0, width, height);
    }
}
