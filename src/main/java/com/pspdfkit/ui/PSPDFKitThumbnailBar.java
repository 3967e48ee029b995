/*
 * Shows a horizontal strip of page thumbnails for a document, sampling pages evenly when they
 * don't all fit, plus a separate indicator thumbnail that slides over the strip to mark the
 * current page. setConfiguration must run before measure or layout, because it sets the sizes both
 * of them use and they throw without it. setDocument waits until the view has a size, then
 * populateThumbnails builds one ImageView per sampled page, adds the indicator as the last child,
 * and updateCurrentPageIndicator positions the indicator. Each thumbnail renders asynchronously
 * through renderThumbnail, and the subscriptions are kept so they can be cancelled when the strip
 * is rebuilt or detached. Tapping a thumbnail builds a PageClickedEvent for its page and hands it
 * to the default EventBus.
 */
package com.pspdfkit.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.pspdfkit.R;
import com.pspdfkit.annotations.actions.PageClickedEvent;
import com.pspdfkit.configuration.activity.ThumbnailBarConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.PageSize;
import com.pspdfkit.framework.document.DocumentRenderer;
import com.pspdfkit.framework.external.de.greenrobot.event.EventBus;
import com.pspdfkit.framework.utilities.BitmapUtils;
import com.pspdfkit.framework.utilities.ViewUtils;
import com.pspdfkit.framework.views.utils.PlaceholderDrawable;
import com.pspdfkit.framework.views.utils.ThumbnailDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * View group that displays a bar filled with thumbnails to quickly navigate between pages.
 */
public class PSPDFKitThumbnailBar extends ViewGroup {

    private static final String TAG = "PSPDFKit.ThumbnailBar";
    /**
     * Upper bound on thumbnail slots, however many would fit in the width.
     */
    private static final int MAX_THUMBNAIL_COUNT = 25;
    /**
     * Renders that finish within this many milliseconds are built with animate false; slower ones
     * get animate true.
     */
    private static final long CROSS_FADE_TIME = 150L;

    /**
     * Display density, set in setConfiguration and used to scale the border stroke, spacing and
     * padding.
     */
    private float density;
    private Paint borderPaint;
    private int thumbnailWidth;
    private int thumbnailHeight;
    private int thumbnailSpacing;
    /**
     * Gap at the left, right and top of the thumbnails: 8 dp, so 24 px at density 3.
     */
    private int edgePadding;
    /**
     * Zero-based index of the page the indicator marks.
     */
    private int currentPage;
    private int placeholderColor;

    @Nullable private PSPDFDocument document;

    private ImageView pageIndicator;
    @Nullable private Subscription pageSubscription;
    /**
     * One entry per thumbnail created by populateThumbnails, all cancelled before the strip is
     * rebuilt and on detach.
     */
    @Nullable private List<Subscription> thumbnailSubscriptions;
    /**
     * Ascending page indices shown, in the same order as the thumbnail children, so a position in
     * this list is also a child index; updateCurrentPageIndicator relies on both the order and
     * this match.
     */
    private List<Integer> pageIndices;

    /** Saved instance state. */
    private ThumbnailBarConfiguration configuration;

    public PSPDFKitThumbnailBar(Context context) {
        super(context);
        this.currentPage = 0;
    }

    public PSPDFKitThumbnailBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.currentPage = 0;
    }

    public PSPDFKitThumbnailBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.currentPage = 0;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PSPDFKitThumbnailBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.currentPage = 0;
    }

    @Nullable
    private Subscription renderThumbnail(@NonNull final ImageView imageView, final int pageIndex) {
        if (document == null) {
            return null;
        }

        // Determine thumbnail view size.
        final PageSize pageSize = document.getInternal().getPageSize(pageIndex);
        // Example: a 612 by 792 page gives a ratio of about 0.773, so with a thumbnail height of
        // 100 px the bitmap is 77 px wide.
        final double aspectRatio = ((double) pageSize.getWidth()) / ((double) pageSize.getHeight());
        final int fixedHeight = thumbnailHeight;
        final int fixedWidth = (int) (fixedHeight * aspectRatio);

        // Remember when rendering started, to decide whether to cross fade.
        final long startTime = SystemClock.uptimeMillis();

        // Get the existing drawable to cross fade.
        final Drawable placeholder = imageView.getDrawable();
        // The tag holds the bitmap from this view's previous render, or null before the first one,
        // and it is offered for reuse below.
        final Bitmap recycledBitmap = (Bitmap) imageView.getTag();

        // Remember the bitmap from the tag to avoid GC.
        Bitmap destinationBitmap = BitmapUtils.obtainBitmap(recycledBitmap, fixedWidth, fixedHeight);
        imageView.setTag(destinationBitmap);

        return DocumentRenderer
                .renderPage(getContext(), document.getInternal(), pageIndex, destinationBitmap, placeholderColor)
                .map(new Func1<Bitmap, Bitmap>() {
                    @Override
                    public Bitmap call(Bitmap bitmap) {
                        final Canvas canvas = new Canvas(bitmap);
                        // Strokes a rectangle along the full bitmap edge with borderPaint, a black
                        // line one dp wide, framing each thumbnail.
                        canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), borderPaint);
                        return bitmap;
                    }
                })
                .map(new Func1<Bitmap, ThumbnailDrawable>() {
                    @Override
                    public ThumbnailDrawable call(Bitmap bitmap) {
                        final long elapsedTime = SystemClock.uptimeMillis() - startTime;
                        // Time is measured from before the render was requested, so a render done
                        // in 90 ms passes animate false while one taking 400 ms passes true along
                        // with the previous drawable.
                        boolean animate = elapsedTime > CROSS_FADE_TIME;
                        return new ThumbnailDrawable(getContext(), bitmap, placeholder, animate);
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ThumbnailDrawable>() {
                    @Override
                    public void onCompleted() {
                        // No action required.
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Failures are only logged; the view keeps the drawable it already shows,
                        // such as the placeholder.
                        Log.e(TAG, "Failed to render thumbnail image!", throwable);
                    }

                    @Override
                    public void onNext(ThumbnailDrawable bitmap) {
                        imageView.setImageDrawable(bitmap);
                    }
                });
    }

    /**
     * Rebuilds every child. It picks which pages get a slot from the current width, creates a
     * placeholder ImageView for each and starts its render, then appends the page indicator as the
     * final child. It must run after the view has a width, otherwise no slot fits and the strip
     * stays empty.
     */
    private void populateThumbnails() {
        if (document == null) {
            return;
        }

        removeAllViewsInLayout();

        // Example: 1080 px wide at density 3 gives edge padding 24 and spacing 12; with 150 px
        // thumbnails, (1080 - 48) / 162 = 6 slots.
        final int availableWidth = getWidth() - edgePadding - edgePadding;
        final int fittingThumbnails = availableWidth / (thumbnailWidth + thumbnailSpacing);
        int pageCount = document.getPageCount();

        List<Integer> pageIndices;

        // Zero slots means the view is not laid out yet or is too narrow for one thumbnail; either
        // way no pages are shown.
        if (fittingThumbnails == 0) {
            Log.e(TAG, "Tried to render thumbnails before layout!");
            pageIndices = Collections.emptyList();
        } else if (pageCount == 0) {
            pageIndices = Collections.emptyList();
        } else {
            // Some thumbnails fit into the available space.
            final int thumbnailCount = Math.min(fittingThumbnails, MAX_THUMBNAIL_COUNT);
            pageIndices = new ArrayList<>(thumbnailCount);
            // When every page fits, each gets its own slot and the indicator never needs to
            // interpolate.
            if (pageCount <= thumbnailCount) {
                // Just render all pages.
                for (int page = 0; page < pageCount; page++) {
                    pageIndices.add(page);
                }
            } else if (thumbnailCount == 1) {
                // With a single slot only the first page is shown.
                pageIndices.add(0);
            } else {
                // We want to spread out this number of thumbnails evenly over the page count.
                final float step = (float) pageCount / (thumbnailCount - 1);
                // Slot k gets page ceil(k * step), starting at page 0; for example 10 pages and 4
                // slots give step 3.33 and pages 0, 4 and 7, with 9 appended below. Step is above
                // one here, so the indices are distinct and ascending, which the binary search in
                // updateCurrentPageIndicator needs.
                for (int page = 0; page < thumbnailCount - 1; page++) {
                    final int index = (int) Math.ceil(page * step);
                    pageIndices.add(index);
                }
                // It may happen that we leave the last page out because we always round up
                // in the loop above. So we make sure that the last page gets added in all cases.
                final int lastPageIndex = pageCount - 1;
                // The check prevents a duplicate when rounding already reached the last page: 5
                // pages and 4 slots give step 1.67 and pages 0, 2 and 4, so 4 is not added again
                // and only three slots are used.
                if (!pageIndices.contains(lastPageIndex)) {
                    pageIndices.add(lastPageIndex);
                }
            }
        }

        this.pageIndices = pageIndices;

        // Cancels the renders from the previous build, whose image views were removed above.
        if (thumbnailSubscriptions != null) {
            for (Subscription thumbnailSubscription : thumbnailSubscriptions) {
                thumbnailSubscription.unsubscribe();
            }
        }
        thumbnailSubscriptions = new ArrayList<>();
        for (Integer pageIndex : pageIndices) {
            ImageView imageView = new ImageView(getContext());
            ViewUtils.prepareImageView(imageView);
            imageView.setScaleType(ScaleType.FIT_CENTER);
            // Each thumbnail carries its own page index for the click event.
            imageView.setOnClickListener(new ImageViewClickHandler(pageIndex));
            // Pre-initialize with our placeholder.
            final PageSize pageSize = document.getInternal().getPageSize(pageIndex);
            final PlaceholderDrawable placeholderDrawable = new PlaceholderDrawable(placeholderColor, pageSize.getWidth(), pageSize.getHeight());
            placeholderDrawable.setBounds(0, 0, pageSize.getWidth(), pageSize.getHeight());
            imageView.setImageDrawable(placeholderDrawable);
            // The content description uses the one-based page number.
            imageView.setContentDescription(getResources().getString(R.string.pspdf__search_results_page, pageIndex + 1));
            final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(thumbnailWidth, thumbnailHeight);
            // With its last argument true, addViewInLayout requests no layout per child; the
            // single requestLayout at the end covers them all.
            addViewInLayout(imageView, getChildCount(), layoutParams, true);
            // The render starts at once and sets the image whenever it completes, independent of
            // layout.
            thumbnailSubscriptions.add(renderThumbnail(imageView, pageIndex));
        }

        // Page indicator.
        pageIndicator = new ImageView(getContext());
        // Starts hidden; updateCurrentPageIndicator shows it once its slide ends at a positive
        // offset.
        pageIndicator.setVisibility(View.INVISIBLE);
        ViewUtils.prepareImageView(pageIndicator);
        pageIndicator.setScaleType(ScaleType.FIT_CENTER);
        // Until its first render completes, the indicator shows a plain block of the placeholder
        // color.
        pageIndicator.setImageDrawable(new ColorDrawable(placeholderColor));
        // Not focusable, so focus navigation only visits the page thumbnails.
        pageIndicator.setFocusable(false);
        pageIndicator.setFocusableInTouchMode(false);
        addViewInLayout(pageIndicator, getChildCount(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        requestLayout();
    }

    /**
     * Renders the current page into the indicator and slides it over the matching thumbnail, or to
     * an estimated spot between two thumbnails when that page has no slot. Does nothing until
     * populateThumbnails has created the indicator.
     */
    private void updateCurrentPageIndicator() {
        if (document == null || pageIndicator == null) {
            return;
        }

        // Render current page indicator.
        if (pageSubscription != null) {
            // Cancels the render of a previously current page so it cannot overwrite the newer
            // one.
            pageSubscription.unsubscribe();
        }
        pageSubscription = renderThumbnail(pageIndicator, currentPage);

        // But don't draw the indicator as long as the page is not visible.
        int translationX = 0;
        final int page = currentPage;
        if (pageIndices != null && !pageIndices.isEmpty()) {
            // Valid because pageIndices is sorted ascending and its positions match child order.
            final int index = Collections.binarySearch(pageIndices, page);
            // A miss returns minus the insertion point minus one, so -index - 2 below is the slot
            // just before the page; in the evenly spread case page 0 is first and the last page
            // last, so the page has a slot on each side.
            if (index >= 0) {
                // Exact match, thumbnail found.
                final View child = getChildAt(index);
                translationX = child.getLeft();
            } else {
                // We must estimate the thumbnail position, since we don't have a thumbnail
                // there.
                final int previousIndex = -index - 2;
                // Since we have in this case always a left and a right page, we can make a linear interpolation.
                final int leftAnchorX = getChildAt(previousIndex).getLeft();
                final int rightAnchorX = getChildAt(previousIndex + 1).getLeft();
                final int leftPageIndex = pageIndices.get(previousIndex);
                final int rightPageIndex = pageIndices.get(previousIndex + 1);

                final int totalDx = rightAnchorX - leftAnchorX;
                final int totalDp = rightPageIndex - leftPageIndex;
                // Linear interpolation: with page 0 at x 60 and page 10 at x 222, integer division
                // gives 162 / 10 = 16 px per page, so page 3 sits at 60 + 48 = 108.
                translationX = leftAnchorX + (page - leftPageIndex) * (totalDx / totalDp);
            }
        }

        // Shifted left by one spacing because the indicator is laid out one spacing wider on each
        // side than a thumbnail, so it frames it.
        final float offset = translationX - thumbnailSpacing;
        pageIndicator.setContentDescription(getResources().getString(R.string.pspdf__search_results_page, page + 1));
        pageIndicator
                .animate()
                .translationX(offset)
                .setDuration(30)
                .setListener(new AnimatorListenerAdapter() {
                    // Visibility is set only after the 30 ms slide ends; the indicator stays
                    // hidden at a zero or negative offset, e.g. with no thumbnails, where the
                    // offset is minus one spacing.
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Only make it visible, if it's on screen.
                        pageIndicator.setVisibility(currentPage >= 0  && !(offset <= 0) ? VISIBLE : INVISIBLE);
                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels every pending render when the view leaves the window; the list is cleared so
        // nothing is cancelled twice on a later rebuild.
        super.onDetachedFromWindow();

        // Cancel the thumbnail subscriptions.
        if (thumbnailSubscriptions != null) {
            for (Subscription thumbnailSubscription : thumbnailSubscriptions) {
                thumbnailSubscription.unsubscribe();
            }
            thumbnailSubscriptions.clear();
        }
        if (pageSubscription != null) {
            pageSubscription.unsubscribe();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The configuration supplies the thumbnail sizes and spacing used below.
        if (configuration == null) {
            throw new IllegalArgumentException("setConfiguration() was not called on this view before measure!");
        }

        if (document == null) {
            // Nothing to layout.
            return;
        }

        int thumbnailIndex = 0;
        final int childCount = getChildCount();
        // We lay out all thumbnails equally distributed in the center.
        final int thumbnailsWidth = thumbnailWidth * (childCount - 1); // -1 for the page indicator.
        final int totalChildWidth = thumbnailsWidth + (Math.max(childCount - 2, 0) * thumbnailSpacing);
        final int totalWidth = r - l;
        // Centers the thumbnails in the padded width. Example: 1080 px wide with 6 thumbnails of
        // 150 px and spacing 12, the run is 960, so this is 516 - 480 = 36; the first starts at 24
        // + 36 = 60 and the last ends at 1020, leaving 60 px on each side.
        final int preferredChildLeft = (totalWidth - edgePadding - edgePadding) / 2 - totalChildWidth / 2;

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            // The page indicator has it's own positioning requirements.
            if (child == pageIndicator) {
                continue;
            }

            // Layout image view.
            final int imageViewStartX = edgePadding + preferredChildLeft + thumbnailIndex * thumbnailWidth + thumbnailIndex * thumbnailSpacing;
            final int imageViewEndX = imageViewStartX + thumbnailWidth;
            final int imageViewStartY = edgePadding;
            final int imageViewEndY = imageViewStartY + thumbnailHeight;
            // Each slot has the fixed thumbnail size whatever the page's aspect ratio; the image
            // view fits the rendered bitmap inside it.
            child.layout(imageViewStartX, imageViewStartY, imageViewEndX, imageViewEndY);
            thumbnailIndex++;
        }

        // Layout pagination indicator.
        if (pageIndicator != null) {
            // The indicator sits at x 0 and is moved by translationX; it starts one spacing above
            // the thumbnails and is one spacing larger on every side.
            final int startX = 0;
            final int startY = edgePadding - thumbnailSpacing;
            pageIndicator.layout(startX, startY, startX + thumbnailWidth + thumbnailSpacing * 2, startY + thumbnailHeight + thumbnailSpacing * 2);
            // Keeps the layout params in step with the size just laid out.
            pageIndicator.getLayoutParams().height = thumbnailHeight + thumbnailSpacing * 2;
            pageIndicator.getLayoutParams().width = thumbnailWidth + thumbnailSpacing * 2;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (configuration == null) {
            throw new IllegalArgumentException("setConfiguration() was not called on this view before measure!");
        }
        // Height is fixed: thumbnail height plus edge padding twice plus bottom padding, e.g. 200
        // + 48 = 248 px with no bottom padding.
        final int height = MeasureSpec.makeMeasureSpec(thumbnailHeight + edgePadding + edgePadding + getPaddingBottom(), MeasureSpec.EXACTLY);
        setMeasuredDimension(widthMeasureSpec, height);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // States this class did not produce go straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Restore fields.
        this.configuration = ss.configuration;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        // Save fields.
        ss.configuration = this.configuration;
        return ss;
    }

    /**
     * Must be called before the view is measured. It derives the background color, the border
     * paint and the pixel sizes from the configuration and the display density, with spacing 4 dp
     * and edge padding 8 dp, e.g. 12 and 24 px at density 3.
     */
    public void setConfiguration(ThumbnailBarConfiguration configuration) {
        this.configuration = configuration;

        // Initialize metrics and size.
        final DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        density = displayMetrics.density;

        setBackgroundColor(this.configuration.getBackgroundColor());
        borderPaint = new Paint();
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);

        // Initialize thumbnail width, height and spacing.
        thumbnailWidth = this.configuration.getThumbnailWidth(getContext());
        thumbnailHeight = this.configuration.getThumbnailHeight(getContext());
        thumbnailSpacing = (int) (density * 4);
        edgePadding = (int) (density * 8);
        pageSubscription = null;
    }

    /**
     * Moves the indicator at once if the strip is built; otherwise setDocument's call to
     * updateCurrentPageIndicator picks up the stored page.
     */
    public void setCurrentPage(int page) {
        this.currentPage = page;
        updateCurrentPageIndicator();
    }

    /**
     * Does nothing while the view is GONE, and the document is not stored then either. Otherwise
     * it clears old children and builds the strip now if the view has a size, or on the next
     * global layout.
     */
    public void setDocument(@NonNull PSPDFDocument document, int placeholderColor) {
        if (getVisibility() == View.GONE) {
            // Don't bother initializing the thumbnail bar in the background.
            return;
        }

        this.document = document;
        this.placeholderColor = placeholderColor;

        // Clear all thumbnails.
        removeAllViews();

        // Populate thumbnails, after layout is calculated but before rendering.
        if (getWidth() > 0 && getHeight() > 0) {
            populateThumbnails();
            updateCurrentPageIndicator();
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    final ViewTreeObserver observer = getViewTreeObserver();
                    // The listener removes itself first, so the strip is built once and not on
                    // every later layout pass.
                    ViewUtils.removeOnGlobalLayoutListener(observer, this);
                    populateThumbnails();
                    updateCurrentPageIndicator();
                }
            });
        }
    }

    /**
     * Carries the configuration across state save and restore; the static CREATOR is what Android
     * uses to rebuild it from a Parcel.
     */
    static class SavedState extends BaseSavedState {
        ThumbnailBarConfiguration configuration;

        SavedState(Parcel in) {
            super(in);

            // Restore fields.
            final ClassLoader loader = ThumbnailBarConfiguration.class.getClassLoader();
            // Read with ThumbnailBarConfiguration's class loader; reads must stay in the same
            // order as the writes in writeToParcel.
            configuration = in.readParcelable(loader);
        }

        SavedState(Parcelable state) {
            super(state);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            // Save fields.
            out.writeParcelable(configuration, 0);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) { return new SavedState(in); }
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Click listener bound to one page index, set on each thumbnail by populateThumbnails.
     */
    static class ImageViewClickHandler implements View.OnClickListener {

        private final int page;

        public ImageViewClickHandler(int page) {
            this.page = page;
        }

        /**
         * Each click builds a new PageClickedEvent with the stored zero-based page and passes it
         * to the default EventBus.
         */
        @Override
        public void onClick(View v) {
            // Generate event.
            EventBus.getDefault().c(new PageClickedEvent(page));
        }
    }

}
