/*
 * Shows every page of a document as a thumbnail in a vertically scrolling grid, each with its page
 * number. The constructors pick the thumbnail size once from screen width and density, and the
 * column width and spacing follow from it. setDocument installs an adapter whose getView reuses
 * recycled cells through a holder, shows a placeholder, then renders the page asynchronously into
 * the holder's bitmap. Each holder keeps its pending render, so a recycled cell cancels the old
 * one before starting its new page.
 */
package com.pspdfkit.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.PageSize;
import com.pspdfkit.framework.document.DocumentRenderer;
import com.pspdfkit.framework.utilities.BitmapUtils;
import com.pspdfkit.framework.views.utils.PlaceholderDrawable;
import com.pspdfkit.framework.views.utils.ThumbnailDrawable;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Arranges thumbnails for a {@link PSPDFDocument} in a vertically scrollable grid. Use {@link #setDocument(PSPDFDocument, int)}
 * to render thumbnails for a document.
 */
public class PSPDFKitThumbnailGrid extends GridView {

    private static final String TAG = "PSPDFKit.ThumbnailGrid";

    public static final int DEFAULT_LARGE_THUMBNAIL_HEIGHT_DP = 312;
    public static final int DEFAULT_LARGE_THUMBNAIL_WIDTH_DP = 224;
    public static final int DEFAULT_THUMBNAIL_HEIGHT_DP = 156;
    public static final int DEFAULT_THUMBNAIL_WIDTH_DP = 112;
    /**
     * Screens at least this many dp wide get the large thumbnail sizes.
     */
    public static final int THUMBNAIL_LARGE_SCREEN_CUTOFF_DP = 600;

    private int thumbnailWidthPx;
    private int thumbnailHeightPx;
    private LayoutInflater layoutInflater;

    public PSPDFKitThumbnailGrid(Context context) {
        super(context);
        configureSizes(context);
    }

    public PSPDFKitThumbnailGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureSizes(context);
    }

    public PSPDFKitThumbnailGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureSizes(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PSPDFKitThumbnailGrid(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        configureSizes(context);
    }

    /**
     * Called by every constructor. Example: a 600 dp wide screen at density 2 counts as large and
     * gets 448 by 624 px thumbnails, while a 360 dp screen gets 224 by 312 px.
     */
    private void configureSizes(Context context) {
        // Initialize thumbnail sizes.
        final float density = context.getResources().getDisplayMetrics().density;
        final Configuration configuration = context.getResources().getConfiguration();
        final boolean largeDevice = configuration.screenWidthDp >= THUMBNAIL_LARGE_SCREEN_CUTOFF_DP;

        if (largeDevice) {
            thumbnailHeightPx = (int) (DEFAULT_LARGE_THUMBNAIL_HEIGHT_DP * density);
            thumbnailWidthPx = (int) (DEFAULT_LARGE_THUMBNAIL_WIDTH_DP * density);
        } else {
            thumbnailHeightPx = (int) (DEFAULT_THUMBNAIL_HEIGHT_DP * density);
            thumbnailWidthPx = (int) (DEFAULT_THUMBNAIL_WIDTH_DP * density);
        }

        // Initialize GridView properties.
        setColumnWidth(thumbnailWidthPx);
        // Columns are one thumbnail wide, as many as fit, with leftover width spread evenly as
        // spacing.
        setStretchMode(STRETCH_SPACING_UNIFORM);
        setNumColumns(AUTO_FIT);
        setVerticalSpacing((int) (4 * density));

        // Initialize cached layout service.
        layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null document removes the adapter and so empties the grid; otherwise the adapter gets the
     * application context.
     */
    public void setDocument(@Nullable PSPDFDocument document, int placeholderColor) {
        if (document == null) {
            setAdapter(null);
        } else {
            setAdapter(new ThumbnailGridAdapter(getContext().getApplicationContext(), document, placeholderColor));
        }
    }

    private class ThumbnailGridAdapter extends BaseAdapter {

        /**
         * Per-cell state kept in the cell view's tag: its views, the bitmap reused for renders,
         * and the render still in flight.
         */
        private class ThumbnailGridHolder {

            final ImageView thumbnailImage;
            final TextView pageLabel;
            public Bitmap pageBitmap;
            Subscription pendingRender;

            private ThumbnailGridHolder(View view) {
                thumbnailImage = (ImageView) view.findViewById(R.id.pspdf__thubnail_image);
                pageLabel = (TextView) view.findViewById(R.id.pspdf__thumbnail_page_label);
            }

            /**
             * Cancels and forgets the render in flight; does nothing when none is pending.
             */
            public void unsubscribe() {
                if (pendingRender != null) {
                    pendingRender.unsubscribe();
                    pendingRender = null;
                }
            }
        }

        private final Context context;
        private final PSPDFDocument document;
        private final int placeholderColor;

        public ThumbnailGridAdapter(Context context, PSPDFDocument document, int placeholderColor) {
            this.context = context;
            this.document = document;
            this.placeholderColor = placeholderColor;
        }

        @Override
        public int getCount() {
            // One cell per page.
            return document.getPageCount();
        }

        @Override
        public Object getItem(int i) {
            // Items are identified by their zero-based page index.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final ThumbnailGridHolder holder;
            // A non-null view is a recycled cell carrying its holder in the tag; its earlier
            // render is cancelled below, so a late result for another page cannot replace this
            // page's image.
            if (view != null) {
                holder = (ThumbnailGridHolder) view.getTag();
            } else {
                view = layoutInflater.inflate(R.layout.pspdf__grid_thumbnail, viewGroup, false);
                holder = new ThumbnailGridHolder(view);
                view.setTag(holder);
            }

            // Potentially cancel already running loads.
            holder.unsubscribe();

            final int page = i + 1;
            final PageSize pageSize = document.getInternal().getPageSize(i);
            final double aspectRatio = ((double) pageSize.getWidth()) / ((double) pageSize.getHeight());
            final int fixedHeight = thumbnailHeightPx;
            // Height is fixed and width follows the page, e.g. 312 px high for a 612 by 792 page
            // gives 241 px wide.
            final int fixedWidth = (int) (fixedHeight * aspectRatio);

            // Resize ImageView bounds.
            final ViewGroup.LayoutParams layoutParams = holder.thumbnailImage.getLayoutParams();
            // Layout params are reset only when the size changes, so recycled cells for same-sized
            // pages cause no layout request.
            if (layoutParams.width != fixedWidth || layoutParams.height != fixedHeight) {
                layoutParams.width = fixedWidth;
                layoutParams.height = fixedHeight;
                holder.thumbnailImage.setLayoutParams(layoutParams);
            }

            // Pre-initialize with our placeholder.
            PlaceholderDrawable placeholderDrawable = new PlaceholderDrawable(placeholderColor, pageSize.getWidth(), pageSize.getHeight());
            // Shown until the render completes; it is also the drawable captured below and passed
            // to ThumbnailDrawable.
            holder.thumbnailImage.setImageDrawable(placeholderDrawable);
            holder.thumbnailImage.setContentDescription(context.getString(R.string.pspdf__search_results_page, page));

            // Set page number label.
            holder.pageLabel.setText(String.valueOf(page));

            // Remember when rendering started, to decide whether to cross fade.
            final long startTime = SystemClock.uptimeMillis();

            // Get the existing drawable to cross fade.
            final Drawable placeholder = holder.thumbnailImage.getDrawable();

            // Reuse the holder's bitmap if possible to avoid GC overhead.
            holder.pageBitmap = BitmapUtils.obtainBitmap(holder.pageBitmap, fixedWidth, fixedHeight);

            // Kick off rendering.
            holder.pendingRender = DocumentRenderer.renderPage(context, document.getInternal(), i, holder.pageBitmap, placeholderColor)
                    .map(new Func1<Bitmap, ThumbnailDrawable>() {
                        @Override
                        public ThumbnailDrawable call(Bitmap bitmap) {
                            final long elapsedTime = SystemClock.uptimeMillis() - startTime;
                            // Renders finishing within 200 ms get animate false and slower ones
                            // true; the threshold is longer than the thumbnail bar's 150 ms.
                            boolean animate = elapsedTime > 200;
                            return new ThumbnailDrawable(context, bitmap, placeholder, animate);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ThumbnailDrawable>() {

                        @Override
                        public void onCompleted() {
                            // No action required.
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors are logged at debug level only, and the placeholder stays.
                            Log.d(TAG, "Failed to render page pageBitmap: " + e.getMessage());
                        }

                        @Override
                        public void onNext(ThumbnailDrawable bitmap) {
                            // Runs on the main thread because of observeOn above; no subscribeOn
                            // is applied here.
                            holder.thumbnailImage.setImageDrawable(bitmap);
                        }
                    });
            // The returned cell still shows the placeholder; the thumbnail arrives later through
            // pendingRender.
            return view;
        }

    }

}
