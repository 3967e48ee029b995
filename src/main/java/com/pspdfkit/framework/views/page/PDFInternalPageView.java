/*
 * Displays one document page in a scrollable, zoomable Android view. setPage creates a PageState,
 * asynchronously renders the page into a bitmap sized to the page as fitted in the view, and loads
 * the page's annotations and text rectangles. Once zoomed past 1.1, the PageState's TileLayer
 * renders a sharper tile of the visible area, which is drawn over that bitmap. GestureHandler and
 * AnimationListener edit PageState.matrix, and each edit must be followed by refreshView, which
 * snapshots the matrix values, updates the tile and maps annotation and highlight rectangles to
 * the screen. After scrolling or zooming, settlePage animates the page to a rest position, and
 * recycle cancels the page render and data loads and drops the page state.
 */
package com.pspdfkit.framework.views.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.ConditionVariable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.activity.PageFitMode;
import com.pspdfkit.document.PageSize;
import com.pspdfkit.framework.Framework;
import com.pspdfkit.framework.document.AnnotationProvider$1;
import com.pspdfkit.framework.document.AnnotationProvider$2;
import com.pspdfkit.framework.document.AnnotationProvider$3;
import com.pspdfkit.framework.document.DocumentRenderer;
import com.pspdfkit.framework.events.TextHighlightEvents;
import com.pspdfkit.framework.external.de.greenrobot.event.EventBus;
import com.pspdfkit.framework.model.InternalDocument;
import com.pspdfkit.framework.model.PageElement;
import com.pspdfkit.framework.text.TextHighlight;
import com.pspdfkit.framework.text.TextRectProvider$3;
import com.pspdfkit.framework.utilities.BitmapUtils;
import com.pspdfkit.framework.utilities.SchedulerProvider;
import com.pspdfkit.framework.utilities.ViewUtils;
import com.pspdfkit.framework.views.utils.PageAnimator;
import com.pspdfkit.framework.views.utils.Recyclable;
import com.pspdfkit.framework.views.utils.TileLayer;
import com.pspdfkit.framework.views.utils.TileLayer$1;
import com.pspdfkit.framework.views.utils.TileLayer$2;
import com.pspdfkit.listeners.OnPageTapListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PDFInternalPageView extends View implements Recyclable {
    /**
     * The one listener handed to every PageAnimator this view creates, so zoom, pan and end
     * callbacks from any animation land in AnimationListener.
     */
    private PageAnimator.Listener pageAnimationListener;
    /**
     * The animation currently driving the matrix, or null. settlePage flags the previous one as
     * cancelled before starting another, and AnimationListener clears it when an animation ends or
     * finds no page state.
     */
    private PageAnimator pageAnimator;
    /**
     * Read by renderPage, settlePage and the gesture handlers. renderPage rewrites it after
     * fitting, so a FIT_TO_WIDTH request becomes FIT_TO_SCREEN when the fitted page is shorter
     * than the view.
     */
    private PageFitMode pageFitMode;
    @Nullable
    public PageState pageState;
    @Nullable
    private OnPageTapListener pageListener;
    /**
     * The color as given, used for canvas fills under the fading bitmap and behind the loading
     * text.
     */
    private int paperColor;
    /**
     * Channel-swapped copy of paperColor, passed to DocumentRenderer and to each TileLayer.
     */
    private int paperColorRgb;
    /**
     * Start of the page bitmap fade-in, in animation time millis; -1 means no fade is running and
     * the bitmap is drawn at the paint's current alpha.
     */
    long animationStartTime = -1;
    private final Paint textPaint = new Paint(1);
    private final Paint bitmapPaint = new Paint(2);
    /**
     * Created closed and opened after every layout pass, so a thread waiting on it with block() is
     * released once the view has been laid out.
     */
    private final ConditionVariable layoutOpened = new ConditionVariable(false);
    /**
     * Gesture state: onDown sets 1, settlePage sets 2 while it settles or animates, and 0 marks
     * idle. While it is 2, scale, scroll and fling gestures are ignored and computeScroll stops
     * applying scroller steps.
     */
    private int scrollState = 0;
    /**
     * Reused by onDraw for the page's on-screen bounds, so drawing allocates no rectangle per
     * frame.
     */
    private final RectF tempRect = new RectF();
    private final Interpolator interpolator = new DecelerateInterpolator();
    @Nullable
    Subscription renderSubscription = null;
    @Nullable
    private Bitmap pageBitmap = null;
    @NonNull
    private List<Subscription> subscriptions = new ArrayList();
    @NonNull
    private Set<PageElement> selectedElements = new HashSet();
    @Nullable
    List<Annotation> annotations = null;
    @Nullable
    List<RectF> textRects = null;
    /**
     * Feeds scroll and fling positions to computeScroll. Its coordinates are scroll offsets, which
     * are the negated matrix translation.
     */
    private OverScroller scroller = null;
    private ScaleGestureDetector scaleDetector = null;
    private GestureDetectorCompat gestureDetector = null;
    /**
     * Calls settlePage. computeScroll reposts it with a 50 ms delay on every frame, so settling
     * starts 50 ms after the last scroll frame.
     */
    private Runnable scrollRunnable = null;

    public PDFInternalPageView(Context context) {
        super(context);
        setUp(context);
    }

    public PDFInternalPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    public PDFInternalPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUp(context);
    }

    /**
     * Shared by all three constructors: prepares the paints, detectors, scroller and callbacks
     * used by the rest of the view.
     */
    private void setUp(Context context) {
        // The view restores nothing itself; the page, matrix and data come only from setPage.
        setSaveEnabled(false);
        setSaveFromParentEnabled(false);
        setHorizontalScrollBarEnabled(true);
        setVerticalScrollBarEnabled(true);
        setPaperColor(-1);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(-12303292);
        // Size of the loading text drawn in onDraw: 30 units converted through the display
        // metrics.
        this.textPaint.setTextSize(TypedValue.applyDimension(2, 30.0f, context.getResources().getDisplayMetrics()));
        // One handler serves as the scale, gesture and double-tap listener, so all three act on
        // the same view state.
        GestureHandler gestureHandler = new GestureHandler();
        this.scaleDetector = new ScaleGestureDetector(context, gestureHandler);
        this.gestureDetector = new GestureDetectorCompat(context, gestureHandler);
        this.gestureDetector.setOnDoubleTapListener(gestureHandler);
        this.scroller = new OverScroller(getContext());
        this.pageAnimationListener = new AnimationListener();
        this.scrollRunnable = new Runnable() {
            @Override
            public final void run() {
                PDFInternalPageView.this.settlePage();
            }
        };
    }

    /**
     * Maps a rectangle in page coordinates to screen coordinates. scaleMatrix converts page units
     * to fitted-bitmap pixels, the y axis is flipped against the bitmap height so page y counts
     * from the bottom, and the page matrix then applies zoom and pan. Before renderPage has set
     * pageBounds it does nothing, leaving target unchanged.
     */
    private void mapRectToPage(RectF source, RectF target) {
        if (this.pageState == null || this.pageState.pageBounds == null) {
            return;
        }
        // source is left untouched and target receives the result, so callers pass an element's
        // page rect and its screen rect.
        this.pageState.scaleMatrix.mapRect(target, source);
        target.top = this.pageState.pageBounds.height() - target.top;
        target.bottom = this.pageState.pageBounds.height() - target.bottom;
        this.pageState.matrix.mapRect(target);
    }

    // Animates the page back into its resting position after scrolling or zooming.
    private void settlePage() {
        // Returns early while a settle is already running, so repeated calls from the scroll
        // runnable, scale end and animation end start only one animation.
        if (this.pageState == null || this.scrollState == 2) {
            return;
        }
        this.scrollState = 2;
        // Without a fitted rect there is no rest position yet, so the state goes straight back to
        // idle.
        if (this.pageState.visibleRect == null) {
            this.scrollState = 0;
            return;
        }
        // Current translation from the matrix snapshot; refreshView must have run since the last
        // matrix change for these values to be current.
        int currentX = (int) this.pageState.matrixValues[2];
        int currentY = (int) this.pageState.matrixValues[5];
        int left;
        int top;
        // At a scale of 1, FIT_TO_SCREEN returns the page to its fitted position and FIT_TO_WIDTH
        // restores only the horizontal offset, keeping the vertical scroll. Any other mode keeps
        // the current position.
        if (Math.abs(this.pageState.matrixValues[0] - 1.0f) < 1e-05) {
            if (this.pageFitMode == PageFitMode.FIT_TO_SCREEN) {
                left = this.pageState.visibleRect.left;
                top = this.pageState.visibleRect.top;
            } else {
                top = currentY;
                left = currentX;
            }
            if (this.pageFitMode == PageFitMode.FIT_TO_WIDTH) {
                left = this.pageState.visibleRect.left;
            }
        } else {
            // When zoomed, an axis on which the scaled page is smaller than the view is centered,
            // and a larger axis keeps its offset. Example: a view 1080 wide with the page scaled
            // to 900 gives left = (1080 - 900) / 2 = 90.
            int scaledPageHeight = getScaledPageHeight();
            int scaledPageWidth = getScaledPageWidth();
            if (scaledPageHeight < getHeight()) {
                top = (getHeight() - scaledPageHeight) / 2;
            } else {
                top = currentY;
            }
            if (scaledPageWidth < getWidth()) {
                left = (getWidth() - scaledPageWidth) / 2;
            } else {
                left = currentX;
            }
        }
        // Flagging the previous animator keeps it from competing with the new one over the matrix.
        if (this.pageAnimator != null) {
            this.pageAnimator.cancelled = true;
        }
        // A new animator pans from the current offset to the target offset. If nothing moves, no
        // animation starts and the state returns to idle here, because no onAnimationEnd will do
        // it.
        if (currentX != left || currentY != top) {
            this.pageAnimator = new PageAnimator(this, currentX, currentY, left, top, this.pageAnimationListener);
        } else {
            this.scrollState = 0;
        }
    }

    /**
     * Fits the page into the view, rebuilds the TileLayer and the PageState geometry for that fit,
     * and starts rendering the full page into pageBitmap. The result callback marks the page
     * rendered and invalidates, so onDraw swaps the loading text for the bitmap. It needs a
     * laid-out view and throws otherwise.
     */
    private void renderPage() {
        if (this.pageState == null) {
            return;
        }
        // Cancels an earlier render still in flight, so only the latest fit delivers.
        if (this.renderSubscription != null) {
            this.renderSubscription.unsubscribe();
        }
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            throw new IllegalStateException("Render page has been called before layout!");
        }
        PageSize pageSize = this.pageState.document.getPageSize(this.pageState.pageIndex);
        Rect viewRect = new Rect(0, 0, width, height);
        Rect pageRect = new Rect(0, 0, pageSize.getWidth(), pageSize.getHeight());
        PageFitMode pageFitMode = this.pageFitMode;
        Rect fittedRect = new Rect();
        // Ratios are height over width. The page is fitted to width when the view is relatively
        // taller than the page in FIT_TO_SCREEN, or always in FIT_TO_WIDTH; otherwise it is fitted
        // to height. Example: view 1080 x 1920 (1.78), page 612 x 792 (1.29), FIT_TO_SCREEN:
        // fitted height = 1080 / 612 * 792 = 1397 and the leftover is 523, so the page spans y 261
        // to 1658.
        double viewRatio = (double) viewRect.height() / viewRect.width();
        double pageRatio = (double) pageRect.height() / pageRect.width();
        if ((viewRatio > pageRatio && pageFitMode == PageFitMode.FIT_TO_SCREEN) || pageFitMode == PageFitMode.FIT_TO_WIDTH) {
            fittedRect.left = 0;
            fittedRect.right = viewRect.right;
            double fittedHeight = (double) viewRect.width() / pageRect.width() * pageRect.height();
            int remainingHeight = viewRect.height() - ((int) fittedHeight);
            // In FIT_TO_WIDTH a page relatively taller than the view starts at the top, so it can
            // scroll down; a shorter one is centered vertically.
            if (viewRatio < pageRatio) {
                fittedRect.top = 0;
                fittedRect.bottom = (int) fittedHeight;
            } else {
                fittedRect.top = remainingHeight / 2;
                fittedRect.bottom = remainingHeight / 2 + ((int) fittedHeight);
            }
        } else {
            fittedRect.top = 0;
            fittedRect.bottom = viewRect.bottom;
            double fittedWidth = (double) viewRect.height() / pageRect.height() * pageRect.width();
            int remainingWidth = viewRect.width() - ((int) fittedWidth);
            // Mirror case of fitting to height: a page relatively narrower than the view is
            // centered horizontally. The left-aligned branch is reached only when neither fit mode
            // is set.
            if (viewRatio > pageRatio) {
                fittedRect.left = 0;
                fittedRect.right = (int) fittedWidth;
            } else {
                fittedRect.left = remainingWidth / 2;
                fittedRect.right = remainingWidth / 2 + ((int) fittedWidth);
            }
        }
        if (this.pageFitMode != PageFitMode.FIT_TO_SCREEN && getHeight() <= fittedRect.height()) {
            this.pageFitMode = PageFitMode.FIT_TO_WIDTH;
        } else {
            this.pageFitMode = PageFitMode.FIT_TO_SCREEN;
        }
        // A zero-sized fit would give an empty bitmap and a zero scale, so it is rejected.
        if (fittedRect.width() == 0 || fittedRect.height() == 0) {
            throw new IllegalArgumentException("Invalid size rect " + fittedRect.toString());
        }
        // The old tile layer belongs to the previous fit, so it is released before one is built
        // for the new fitted rect.
        if (this.pageState.tileLayer != null) {
            this.pageState.tileLayer.release();
        }
        this.pageState.tileLayer = new TileLayer(this, this.pageState.document, this.pageState.pageIndex, this.paperColorRgb, fittedRect);
        PageState pageState = this.pageState;
        pageState.visibleRect = fittedRect;
        // pageBounds is the fitted page moved to the origin; onDraw maps it through the matrix to
        // clip drawing to the page.
        pageState.pageBounds = new RectF(0.0f, 0.0f, pageState.visibleRect.width(), pageState.visibleRect.height());
        PageSize statePageSize = pageState.document.getPageSize(pageState.pageIndex);
        // scaleMatrix converts page units into fitted pixels. Example: a page 612 wide in a
        // 1080-pixel fit gives a horizontal factor of about 1.76.
        pageState.scaleMatrix.setScale((float) fittedRect.width() / statePageSize.getWidth(), (float) fittedRect.height() / statePageSize.getHeight());
        ViewCompat.postInvalidateOnAnimation(this);
        // The bitmap matches the fitted rect, so at scale 1 one bitmap pixel covers one screen
        // pixel.
        this.pageBitmap = BitmapUtils.obtainBitmap(this.pageBitmap, fittedRect.width(), fittedRect.height());
        // The render result is delivered on the main thread, where the callback sets rendered and
        // invalidates. On failure it only logs, so the loading text stays.
        this.renderSubscription = DocumentRenderer.renderPage(getContext(), this.pageState.document, this.pageState.pageIndex, this.pageBitmap, this.paperColorRgb).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
            @Override
            public final void call(Bitmap bitmap) {
                PDFInternalPageView.this.pageState.rendered.set(true);
                PDFInternalPageView.this.invalidate();
            }
        }, new Action1<Throwable>() {
            @Override
            public final void call(Throwable throwable) {
                Log.d("PSPDFKit.PDFPageView", "Failed to render page: " + throwable.getMessage());
            }
        });
    }

    /**
     * Height of the page at the current zoom: the fitted height times the matrix scale. Both size
     * getters require a page state with a fitted rect. Example: a fitted height of 1397 at scale 2
     * gives 2794.
     */
    private int getScaledPageHeight() {
        assert this.pageState != null && this.pageState.visibleRect != null;
        return (int) (this.pageState.visibleRect.height() * this.pageState.matrixValues[0]);
    }

    private int getScaledPageWidth() {
        assert this.pageState != null && this.pageState.visibleRect != null;
        return (int) (this.pageState.visibleRect.width() * this.pageState.matrixValues[0]);
    }

    /**
     * These scroll metrics drive the scrollbars. The extent is the view size, the offset is the
     * negated matrix translation and the range is the scaled page size; without a page the range
     * equals the extent.
     */
    @Override
    protected int computeHorizontalScrollExtent() {
        return getWidth();
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        if (this.pageState == null) {
            return 0;
        }
        return -((int) this.pageState.matrixValues[2]);
    }

    @Override
    protected int computeHorizontalScrollRange() {
        if (this.pageState == null) {
            return getWidth();
        }
        return getScaledPageWidth();
    }

    /**
     * Called on each frame. While the scroller runs and no settle is in progress, it takes the
     * scroller's step, limits it so the page edges stay within the view, and applies it to the
     * matrix. Every call then reschedules the settle runnable.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (this.pageState == null) {
            return;
        }
        if (this.scroller.computeScrollOffset() && this.scrollState != 2) {
            int currentX = (int) this.pageState.matrixValues[2];
            int currentY = (int) this.pageState.matrixValues[5];
            // getCurrX is an absolute scroll offset and the current offset is the negated
            // translation, so these sums are the step since the last frame. After a zero-length
            // startScroll from onScroll, that step is the whole scroll distance.
            int targetX = currentX + this.scroller.getCurrX();
            int targetY = currentY + this.scroller.getCurrY();
            // Keep the scroll step within the page bounds.
            int clampedY;
            if (getScaledPageHeight() < getHeight()) {
                if (currentY - targetY < 0) {
                    clampedY = currentY;
                } else {
                    clampedY = targetY;
                }
                if (currentY - clampedY > getHeight() - getScaledPageHeight()) {
                    clampedY = -(getHeight() - getScaledPageHeight() - currentY);
                }
            } else {
                if (currentY - targetY > 0) {
                    clampedY = currentY;
                } else {
                    clampedY = targetY;
                }
                // Example: view 1000 tall, page scaled to 2000, translation -900 and a step of 300
                // would pass the bottom edge. The step is cut to -(1000 - 2000 + 900) = 100, which
                // leaves the translation at -1000 with the page bottom on the view bottom.
                if (currentY - clampedY < -(getScaledPageHeight() - getHeight())) {
                    clampedY = -(getHeight() - getScaledPageHeight() - currentY);
                }
            }
            int clampedX;
            if (getScaledPageWidth() < getWidth()) {
                if (currentX - targetX < 0) {
                    clampedX = currentX;
                } else {
                    clampedX = targetX;
                }
                if (currentX - clampedX > getWidth() - getScaledPageWidth()) {
                    clampedX = -(getWidth() - getScaledPageWidth() - currentX);
                }
            } else {
                if (currentX - targetX > 0) {
                    clampedX = currentX;
                } else {
                    clampedX = targetX;
                }
                if (currentX - clampedX < -(getScaledPageWidth() - getWidth())) {
                    clampedX = -(getWidth() - getScaledPageWidth() - currentX);
                }
            }
            // When limiting cut more than twice the touch slop, the page has hit its edge. The
            // parent is then allowed to intercept again, so it can take over the drag.
            int scaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 2;
            if (Math.abs(targetX - clampedX) > scaledTouchSlop || Math.abs(targetY - clampedY) > scaledTouchSlop) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
            // The matrix moves opposite to the scroll offset, hence the negated step; refreshView
            // then snapshots the new values.
            this.pageState.matrix.postTranslate(-clampedX, -clampedY);
            refreshView();
        }
        // Debounces settling: each frame pushes it back, so it runs 50 ms after the last frame. In
        // FIT_TO_WIDTH no settle is scheduled after scrolling.
        removeCallbacks(this.scrollRunnable);
        if (this.pageFitMode != PageFitMode.FIT_TO_WIDTH) {
            postDelayed(this.scrollRunnable, 50L);
        }
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return getHeight();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        if (this.pageState == null) {
            return 0;
        }
        return -((int) this.pageState.matrixValues[5]);
    }

    @Override
    protected int computeVerticalScrollRange() {
        if (this.pageState == null) {
            return getHeight();
        }
        return getScaledPageHeight();
    }

    /**
     * Releases everything tied to the current page: cancels the render and data loads, resets the
     * matrix and its snapshot, releases the tile layer, and drops the state and page data. setPage
     * calls this first before taking a new page.
     */
    @Override
    public final void recycle() {
        if (this.renderSubscription != null) {
            this.renderSubscription.unsubscribe();
            this.renderSubscription = null;
        }
        for (Subscription subscription : this.subscriptions) {
            subscription.unsubscribe();
        }
        this.subscriptions.clear();
        if (this.pageState != null) {
            PageState pageState = this.pageState;
            pageState.matrix.reset();
            pageState.updateMatrixValues();
            if (pageState.tileLayer != null) {
                pageState.tileLayer.release();
                pageState.tileLayer = null;
            }
            this.pageState = null;
        }
        this.selectedElements.clear();
        this.annotations = null;
        this.textRects = null;
    }

    /**
     * Registration lets EventBus deliver highlight events to the onEvent methods only while the
     * view is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Before the page is rendered, it fills with the paper color and centers a loading text.
     * Afterwards it clips to the page's screen bounds and draws, in order, the page bitmap
     * (skipped when a zoomed tile covers the whole page), the tile, the annotations and the
     * selected highlights.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        boolean tilesCoverPage = false;
        super.onDraw(canvas);
        if (this.pageState != null && this.pageState.rendered.get()) {
            this.pageState.matrix.mapRect(this.tempRect, this.pageState.pageBounds);
            canvas.clipRect(this.tempRect);
            PageState pageState = this.pageState;
            if (pageState.tileLayer != null) {
                TileLayer tileLayer = pageState.tileLayer;
                // The page bitmap is not needed when the zoomed tile covers the whole page.
                if (tileLayer.scale > 1.1f && tileLayer.bitmapReady.get() && tileLayer.fadeStartTime == -1 && tileLayer.offsetX - tileLayer.renderOffsetX <= 0 && tileLayer.offsetY - tileLayer.renderOffsetY <= 0 && tileLayer.offsetX - tileLayer.renderOffsetX + tileLayer.bitmap.getWidth() >= tileLayer.pageRect.width() && tileLayer.offsetY - tileLayer.renderOffsetY + tileLayer.bitmap.getHeight() >= tileLayer.pageRect.height()) {
                    tilesCoverPage = true;
                }
            }
            if (!tilesCoverPage) {
                // Fades in the page bitmap over 150 ms with a decelerating curve over the paper
                // color. Example: 75 ms in, progress 0.5 interpolates to 0.75, giving alpha 191.
                // At 150 ms or later, alpha is 255 and the fade is cleared.
                if (this.animationStartTime != -1) {
                    float fadeProgress = (((float) (AnimationUtils.currentAnimationTimeMillis() - this.animationStartTime)) * 1.0f) / 150.0f;
                    if (fadeProgress >= 1.0d) {
                        this.animationStartTime = -1L;
                        this.bitmapPaint.setAlpha(255);
                    } else {
                        canvas.drawColor(this.paperColor);
                        this.bitmapPaint.setAlpha((int) (this.interpolator.getInterpolation(fadeProgress) * 255.0f));
                        ViewCompat.postInvalidateOnAnimation(this);
                    }
                }
                // Drawing with the page matrix applies zoom and pan to the bitmap.
                canvas.drawBitmap(this.pageBitmap, this.pageState.matrix, this.bitmapPaint);
            }
            PageState pageState2 = this.pageState;
            if (pageState2.tileLayer != null) {
                TileLayer tileLayer2 = pageState2.tileLayer;
                // Canvas bitmap limits are recorded on first draw, because refreshView sizes tiles
                // by them and -1 means they are not yet known.
                if (tileLayer2.maxBitmapHeight == -1) {
                    tileLayer2.maxBitmapHeight = canvas.getMaximumBitmapHeight();
                }
                if (tileLayer2.maxBitmapWidth == -1) {
                    tileLayer2.maxBitmapWidth = canvas.getMaximumBitmapWidth();
                }
                // The tile is drawn only at scales of 1.1 and above, once its bitmap is ready. It
                // is shifted by the difference between the current offset and the offset it was
                // rendered at.
                if (!(tileLayer2.scale < 1.1f) && tileLayer2.bitmapReady.get()) {
                    canvas.save();
                    canvas.translate(tileLayer2.offsetX - tileLayer2.renderOffsetX, tileLayer2.offsetY - tileLayer2.renderOffsetY);
                    // A new tile fades in linearly over 80 ms; at 40 ms its alpha is 127.
                    if (tileLayer2.fadeStartTime != -1) {
                        long fadeElapsed = AnimationUtils.currentAnimationTimeMillis() - tileLayer2.fadeStartTime;
                        if (fadeElapsed > 80) {
                            tileLayer2.fadeStartTime = -1L;
                            tileLayer2.paint.setAlpha(255);
                        } else {
                            tileLayer2.paint.setAlpha((int) ((((float) fadeElapsed) / 80.0f) * 255.0f));
                            ViewCompat.postInvalidateOnAnimation(tileLayer2.view);
                        }
                    }
                    canvas.drawBitmap(tileLayer2.bitmap, 0.0f, 0.0f, tileLayer2.paint);
                    canvas.restore();
                }
            }
            // refreshView keeps the annotations' and highlights' screen rects in step with the
            // matrix before they are drawn here.
            if (this.annotations != null) {
                for (Annotation annotation : this.annotations) {
                    annotation.draw(getContext(), canvas);
                }
            }
            for (PageElement pageElement : this.selectedElements) {
                pageElement.draw(getContext(), canvas);
            }
        } else {
            // Clipping to the fitted rect limits the paper fill to the page area once that area is
            // known.
            if (this.pageState != null && this.pageState.visibleRect != null) {
                canvas.clipRect(this.pageState.visibleRect);
            }
            canvas.drawColor(this.paperColor);
            Paint paint = this.textPaint;
            String string = getResources().getString(R.string.pspdf_page_loading);
            Rect rect = new Rect();
            paint.getTextBounds(string, 0, string.length(), rect);
            // The x position centers the text width, and y offsets the canvas middle by half the
            // text height.
            canvas.drawText(string, (canvas.getWidth() / 2) - (rect.width() / 2), (canvas.getHeight() / 2) - (rect.height() / 2), paint);
        }
    }

    /**
     * EventBus handler: a clear event removes every highlight from this page and redraws.
     */
    public void onEvent(TextHighlightEvents.Cleared event) {
        this.selectedElements.clear();
        refreshView();
    }

    /**
     * Keeps only highlights whose page index matches this view's page; with no page shown, the
     * event is ignored.
     */
    public void onEvent(TextHighlightEvents.Highlighted event) {
        if (getPageNumber() != null) {
            for (TextHighlight highlight : event.highlights) {
                if (highlight.pageIndex == getPageNumber().intValue()) {
                    this.selectedElements.add(highlight);
                }
            }
            refreshView();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Releases any thread waiting for layout.
        this.layoutOpened.open();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the full size offered by each measure spec, whatever its mode.
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // A new size needs a new fit, tile layer and bitmap, so the page is rendered again.
        if (width != oldWidth || height != oldHeight) {
            renderPage();
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        boolean handled = true;
        if (this.pageState != null) {
            // The parent may not intercept while the page is zoomed in or in FIT_TO_WIDTH, so
            // drags pan the page instead of moving the parent.
            getParent().requestDisallowInterceptTouchEvent(this.pageState.matrixValues[0] > 1.0f || this.pageFitMode == PageFitMode.FIT_TO_WIDTH);
            // Both detectors see every event; the return value comes from the gesture detector
            // alone.
            this.scaleDetector.onTouchEvent(motionEvent);
            handled = this.gestureDetector.onTouchEvent(motionEvent);
            switch (MotionEventCompat.getActionMasked(motionEvent)) {
                // On up (1) or cancel (3), each annotation gets onRelease, and a redraw is posted
                // for each one that reports a change.
                case 1:
                case 3:
                    if (this.annotations != null) {
                        for (Annotation annotation : this.annotations) {
                            if (annotation.onRelease()) {
                                ViewCompat.postInvalidateOnAnimation(this);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return handled;
    }

    @Override
    public boolean isOpaque() {
        // Declares the view opaque, so the framework need not draw what lies behind it.
        return true;
    }

    /**
     * Resets the matrix to the fitted position and refreshes, but only when PageState allows the
     * reset.
     */
    public final void refreshIfReady() {
        if (this.pageState == null || !this.pageState.resetMatrixIfDirty()) {
            return;
        }
        refreshView();
    }

    /**
     * Must follow every matrix change. It snapshots the matrix, toggles the scrollbars, moves the
     * tile layer and requests a new tile when zoomed, and maps annotation and highlight rects to
     * the screen.
     */
    public final void refreshView() {
        if (this.pageState == null) {
            return;
        }
        PageState pageState = this.pageState;
        pageState.updateMatrixValues();
        // Scrollbars appear only when zoomed beyond 1.
        setHorizontalScrollBarEnabled(pageState.matrixValues[0] > 1.0f);
        setVerticalScrollBarEnabled(pageState.matrixValues[0] > 1.0f);
        PageState pageState2 = this.pageState;
        if (pageState2.tileLayer != null) {
            TileLayer tileLayer = pageState2.tileLayer;
            tileLayer.offsetX = (int) pageState2.matrixValues[2];
            tileLayer.offsetY = (int) pageState2.matrixValues[5];
            float scale = pageState2.matrixValues[0];
            // A scale change beyond 0.001 makes the current tile useless, so it is dropped and
            // nothing is drawn from it until a new one is ready.
            if (Math.abs(scale - tileLayer.scale) > 0.001d) {
                tileLayer.bitmap = null;
                tileLayer.bitmapReady.set(false);
            }
            tileLayer.scale = scale;
            // Tiles are requested only past a scale of 1.1 and while part of the view is visible
            // on screen.
            if (tileLayer.scale > 1.1f && tileLayer.view.getLocalVisibleRect(tileLayer.visibleRect)) {
                float tileScale = tileLayer.scale;
                // Cancels the previous tile request, so during a gesture only the latest request
                // renders.
                if (tileLayer.renderSubscription != null) {
                    tileLayer.renderSubscription.unsubscribe();
                    tileLayer.renderSubscription = null;
                }
                int width = (int) (tileLayer.pageRect.width() * tileScale);
                int height = (int) (tileScale * tileLayer.pageRect.height());
                int doubleWidth = tileLayer.visibleRect.width() * 2;
                int tileWidth;
                // Tile size is twice the visible size on each axis. It is capped by the canvas
                // limit when that is known and below 30000; otherwise by 4096 when the visible
                // size exceeds 2048, or by 2048. Example: a visible area of 1080 x 1920 with no
                // known limit gives a 2048 x 2048 tile.
                if (tileLayer.maxBitmapWidth != -1 && tileLayer.maxBitmapWidth < 30000) {
                    tileWidth = Math.min(doubleWidth, tileLayer.maxBitmapWidth);
                } else if (Math.max(tileLayer.visibleRect.width(), tileLayer.visibleRect.height()) > 2048) {
                    tileWidth = Math.min(4096, doubleWidth);
                } else {
                    tileWidth = Math.min(2048, doubleWidth);
                }
                int doubleHeight = tileLayer.visibleRect.height() * 2;
                int tileHeight;
                if (tileLayer.maxBitmapHeight != -1 && tileLayer.maxBitmapHeight < 30000) {
                    tileHeight = Math.min(doubleHeight, tileLayer.maxBitmapHeight);
                } else if (Math.max(tileLayer.visibleRect.width(), tileLayer.visibleRect.height()) > 2048) {
                    tileHeight = Math.min(4096, doubleHeight);
                } else {
                    tileHeight = Math.min(2048, doubleHeight);
                }
                // The margin by which the tile exceeds the visible area is split evenly between
                // both sides. Example: a 2048 tile over 1080 visible pixels leaves 484 on each
                // side.
                int tileLeft = tileLayer.offsetX - tileLayer.visibleRect.left + (tileWidth - tileLayer.visibleRect.width()) / 2;
                int tileTop = tileLayer.offsetY - tileLayer.visibleRect.top + (tileHeight - tileLayer.visibleRect.height()) / 2;
                Observable tileBitmapObservable = Observable.defer(new TileLayer$1(tileLayer, tileWidth, tileHeight));
                // Subscription is delayed 32 ms, so in a burst of refreshes during a gesture,
                // earlier requests are cancelled before they start rendering.
                tileLayer.renderSubscription = DocumentRenderer.renderTile(tileLayer.document, tileLayer.pageIndex, tileLayer.paperColor, tileBitmapObservable, tileLeft, tileTop, width, height).delaySubscription(32L, TimeUnit.MILLISECONDS).subscribe(new TileLayer$2(tileLayer, tileLeft, tileTop));
            }
        }
        if (this.annotations != null) {
            for (Annotation annotation : this.annotations) {
                mapRectToPage(annotation.getPageRect(), annotation.getScreenRect());
            }
        }
        for (PageElement pageElement : this.selectedElements) {
            mapRectToPage(pageElement.getPageRect(), pageElement.getScreenRect());
        }
        // awakenScrollBars invalidates when it shows the bars; otherwise an invalidation is posted
        // here.
        if (!awakenScrollBars()) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void setListener(OnPageTapListener listener) {
        this.pageListener = listener;
    }

    /**
     * Shows a page. It clears the previous one through recycle and creates a fresh PageState. It
     * renders at once if the view already has a size, and otherwise leaves this to onSizeChanged.
     * It then starts loading annotations and text rectangles. A null document leaves the view
     * empty.
     */
    public final void setPage(InternalDocument document, int pageIndex) {
        this.animationStartTime = -1L;
        recycle();
        if (document == null) {
            this.pageState = null;
            postInvalidate();
            return;
        }
        this.pageState = new PageState(getContext(), document, pageIndex);
        if (getWidth() > 0 && getHeight() > 0) {
            renderPage();
        }
        Observable annotationsObservable = Observable.defer(new AnnotationProvider$3(document, pageIndex));
        Framework.checkInitialized();
        // Annotations are gathered into one list delivered on the main thread. onNext stores the
        // list and onCompleted refreshes, which maps their screen rects before the redraw.
        Subscription annotationsSubscription = annotationsObservable.subscribeOn(SchedulerProvider.Holder.getInstance().getScheduler(5)).flatMap(new AnnotationProvider$2()).map(new AnnotationProvider$1()).subscribeOn(Schedulers.computation()).toList().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<Annotation>>() {
            @Override
            public final void onCompleted() {
                PDFInternalPageView.this.refreshView();
            }

            @Override
            public final void onError(Throwable throwable) {
                Log.d("PSPDFKit.PDFPageView", "Failed to retrieve page annotations.", throwable);
            }

            @Override
            public final void onNext(List<Annotation> list) {
                PDFInternalPageView.this.annotations = list;
            }
        });
        this.subscriptions.add(annotationsSubscription);
        Observable textObservable = Observable.defer(new TextRectProvider$3(document, pageIndex));
        Framework.checkInitialized();
        // Text rects are only stored here, for use by onDoubleTap. An error clears them, so a
        // double tap falls back to plain zooming.
        Subscription textSubscription = textObservable.subscribeOn(SchedulerProvider.Holder.getInstance().getScheduler(3)).observeOn(AndroidSchedulers.mainThread()).toList().subscribe(new Action1<List<RectF>>() {
            @Override
            public final void call(List<RectF> list) {
                PDFInternalPageView.this.textRects = list;
            }
        }, new Action1<Throwable>() {
            @Override
            public final void call(Throwable throwable) {
                Log.e("PSPDFKit.PDFPageView", "Could not load text information of a page.", throwable);
                PDFInternalPageView.this.textRects = null;
            }
        });
        this.subscriptions.add(textSubscription);
    }

    public void setPageFitMode(PageFitMode pageFitMode) {
        this.pageFitMode = pageFitMode;
    }

    /**
     * Example: 0xFF112233 is stored unchanged in paperColor and as 0xFF332211 in paperColorRgb.
     */
    public void setPaperColor(int color) {
        this.paperColor = color;
        // Same color with the red and blue channels swapped.
        this.paperColorRgb = ~0xff00ff & color | color << 16 & 0xff0000 | color >> 16 & 0xff;
    }

    @Nullable
    public Integer getPageNumber() {
        if (this.pageState == null) {
            return null;
        }
        return Integer.valueOf(this.pageState.pageIndex);
    }

    @Override
    public boolean performClick() {
        if (this.pageListener != null) {
            this.pageListener.onPageTap(null, null, null);
        }
        return true;
    }

    /**
     * Per-page geometry and render state, replaced on every setPage. matrix places the fitted
     * bitmap on screen and carries zoom and pan.
     */
    public static final class PageState {
        @NonNull
        public final Matrix matrix;
        @NonNull
        public final float[] matrixValues;
        @Nullable
        public TileLayer tileLayer;
        final int pageIndex;
        @NonNull
        final AtomicBoolean rendered = new AtomicBoolean(false);
        @Nullable
        Rect visibleRect = null;
        @Nullable
        RectF pageBounds = null;
        @NonNull
        final InternalDocument document;
        @NonNull
        public final Matrix scaleMatrix;
        /**
         * Set after a reset and cleared by each updateMatrixValues; while it is set,
         * resetMatrixIfDirty does nothing.
         */
        private boolean matrixDirty = false;
        private final Context appContext;

        public PageState(@NonNull Context context, @NonNull InternalDocument document, int pageIndex) {
            this.appContext = context.getApplicationContext();
            this.document = document;
            this.pageIndex = pageIndex;
            this.matrix = new Matrix();
            this.matrixValues = new float[9];
            this.matrix.getValues(this.matrixValues);
            this.scaleMatrix = new Matrix();
        }

        /**
         * Must follow every change to matrix.
         */
        public final void updateMatrixValues() {
            this.matrix.getValues(this.matrixValues);
            this.matrixDirty = false;
        }

        /**
         * Puts the matrix back to the fitted position with no zoom. While the flag is set, it
         * returns false without changing anything; otherwise it resets, snapshots, sets the flag
         * and returns true.
         */
        public final boolean resetMatrixIfDirty() {
            if (this.matrixDirty) {
                return false;
            }
            this.matrix.reset();
            if (this.visibleRect != null) {
                this.matrix.setTranslate(this.visibleRect.left, this.visibleRect.top);
            }
            updateMatrixValues();
            this.matrixDirty = true;
            return true;
        }
    }

    /**
     * Turns touch gestures into matrix edits or annotation callbacks. While scrollState is 2
     * (settling), scale, scroll and fling are blocked.
     */
    private final class GestureHandler implements ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
        private GestureHandler() {
        }

        @Override
        public final boolean onDown(MotionEvent motionEvent) {
            // Marks a touch in progress; returning true lets the detector report the later
            // gestures.
            PDFInternalPageView.this.scrollState = 1;
            return true;
        }

        @Override
        public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            if (PDFInternalPageView.this.pageState == null || PDFInternalPageView.this.scrollState == 2) {
                return false;
            }
            float scaleFactor = scaleGestureDetector.getScaleFactor();
            if (PDFInternalPageView.this.pageState.matrixValues[0] * scaleGestureDetector.getScaleFactor() < 1.0f) {
                scaleFactor = 1.0f / PDFInternalPageView.this.pageState.matrixValues[0];
            } else if (PDFInternalPageView.this.pageState.matrixValues[0] * scaleGestureDetector.getScaleFactor() > 15.0f) {
                scaleFactor = 15.0f / PDFInternalPageView.this.pageState.matrixValues[0];
            }
            // Factors within 0.0001 of 1 or of 15 are snapped to exactly those values.
            if (Math.abs(1.0f - scaleFactor) < 0.0001) {
                scaleFactor = 1.0f;
            }
            if (Math.abs(15.0f - scaleFactor) < 0.0001) {
                scaleFactor = 15.0f;
            }
            float focusX = scaleGestureDetector.getFocusX();
            float focusY = scaleGestureDetector.getFocusY();
            // Translating the focus to the origin, scaling, and translating back keeps the content
            // under the fingers in place.
            PDFInternalPageView.this.pageState.matrix.postTranslate(-focusX, -focusY);
            PDFInternalPageView.this.pageState.matrix.postScale(scaleFactor, scaleFactor);
            PDFInternalPageView.this.pageState.matrix.postTranslate(focusX, focusY);
            PDFInternalPageView.this.refreshView();
            return true;
        }

        @Override
        public final boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            // Refuses to begin a pinch while the page is settling.
            return PDFInternalPageView.this.scrollState != 2;
        }

        @Override
        public final void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            // Settles after a pinch, so a page zoomed out to 1 returns to its rest position and
            // any axis smaller than the view is centered.
            PDFInternalPageView.this.settlePage();
        }

        @Override
        public final boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
            if (PDFInternalPageView.this.pageState == null || PDFInternalPageView.this.scrollState == 2) {
                return false;
            }
            // Only zoomed pages, or pages in FIT_TO_WIDTH, fling; otherwise the fling is consumed
            // without moving anything.
            if (PDFInternalPageView.this.pageState.matrixValues[0] > 1.0f || PDFInternalPageView.this.pageFitMode == PageFitMode.FIT_TO_WIDTH) {
                PDFInternalPageView.this.scroller.forceFinished(true);
                int minX;
                int maxX;
                int minY;
                int maxY;
                // Bounds are scroll offsets. A page narrower than the view may move between the
                // negative leftover and 0; a wider one may move between 0 and its overflow.
                if (PDFInternalPageView.this.getScaledPageWidth() < PDFInternalPageView.this.getWidth()) {
                    minX = -(PDFInternalPageView.this.getWidth() - PDFInternalPageView.this.getScaledPageWidth());
                    maxX = 0;
                } else {
                    maxX = PDFInternalPageView.this.getScaledPageWidth() - PDFInternalPageView.this.getWidth();
                    minX = 0;
                }
                if (PDFInternalPageView.this.getScaledPageHeight() < PDFInternalPageView.this.getHeight()) {
                    minY = -(PDFInternalPageView.this.getHeight() - PDFInternalPageView.this.getScaledPageHeight());
                    maxY = 0;
                } else {
                    maxY = PDFInternalPageView.this.getScaledPageHeight() - PDFInternalPageView.this.getHeight();
                    minY = 0;
                }
                // Start position and velocity are negated because the scroller works in scroll
                // offsets, the opposite of the matrix translation. computeScroll then applies the
                // motion frame by frame.
                PDFInternalPageView.this.scroller.fling(-((int) PDFInternalPageView.this.pageState.matrixValues[2]), -((int) PDFInternalPageView.this.pageState.matrixValues[5]), -((int) velocityX), -((int) velocityY), minX, maxX, minY, maxY);
                ViewCompat.postInvalidateOnAnimation(PDFInternalPageView.this);
            }
            return true;
        }

        @Override
        public final void onLongPress(MotionEvent motionEvent) {
        }

        @Override
        public final boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
            if (PDFInternalPageView.this.pageState == null || PDFInternalPageView.this.scrollState == 2) {
                return false;
            }
            if (PDFInternalPageView.this.pageState.matrixValues[0] > 1.0f || PDFInternalPageView.this.pageFitMode == PageFitMode.FIT_TO_WIDTH) {
                PDFInternalPageView.this.scroller.forceFinished(true);
                // A zero-duration scroll makes the next computeScroll apply the whole distance at
                // once, within the same edge limits as flings.
                PDFInternalPageView.this.scroller.startScroll(-((int) PDFInternalPageView.this.pageState.matrixValues[2]), -((int) PDFInternalPageView.this.pageState.matrixValues[5]), (int) distanceX, (int) distanceY, 0);
                ViewCompat.postInvalidateOnAnimation(PDFInternalPageView.this);
                return true;
            }
            return true;
        }

        @Override
        public final void onShowPress(MotionEvent motionEvent) {
            // Press feedback: every annotation whose touch rect contains the finger gets onPress.
            if (PDFInternalPageView.this.annotations != null) {
                for (Annotation annotation : PDFInternalPageView.this.annotations) {
                    if (ViewUtils.getTouchRect(PDFInternalPageView.this.getContext(), annotation.getScreenRect()).contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                        annotation.onPress();
                        PDFInternalPageView.this.postInvalidate();
                    }
                }
            }
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent motionEvent) {
            // Calls onTapUp on every annotation that was hit and reports whether any was.
            if (PDFInternalPageView.this.annotations == null) {
                return false;
            }
            boolean handled = false;
            for (Annotation annotation : PDFInternalPageView.this.annotations) {
                if (ViewUtils.getTouchRect(PDFInternalPageView.this.getContext(), annotation.getScreenRect()).contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                    annotation.onTapUp();
                    handled = true;
                    PDFInternalPageView.this.postInvalidate();
                }
            }
            return handled;
        }

        @Override
        public final boolean onDoubleTap(@NonNull MotionEvent motionEvent) {
            // Above a scale of 1.05, a double tap zooms back to 1. Otherwise it zooms a tapped
            // text block to the view width, or else adds 1.5 to the scale, capped at 15. Example:
            // at scale 1, a tap outside any text animates to 2.5.
            if (PDFInternalPageView.this.pageState == null) {
                return false;
            }
            float currentScale = PDFInternalPageView.this.pageState.matrixValues[0];
            if (currentScale > 1.05f) {
                // The pivot puts the horizontal scroll fraction onto the view width, and the
                // vertical pivot does the same. Example: view 1000 wide, page scaled to 3000,
                // translation -1000 gives 1000 * 1000 / 2000 = 500, the middle of the view.
                int pivotX = (int) (-PDFInternalPageView.this.pageState.matrixValues[2] * PDFInternalPageView.this.getWidth() / (PDFInternalPageView.this.pageState.matrixValues[2] + PDFInternalPageView.this.getScaledPageWidth() - PDFInternalPageView.this.pageState.matrixValues[2] - PDFInternalPageView.this.getWidth()));
                int pivotY = (int) (-PDFInternalPageView.this.pageState.matrixValues[5] * PDFInternalPageView.this.getHeight() / (PDFInternalPageView.this.pageState.matrixValues[5] + PDFInternalPageView.this.getScaledPageHeight() - PDFInternalPageView.this.pageState.matrixValues[5] - PDFInternalPageView.this.getHeight()));
                PDFInternalPageView.this.pageAnimator = new PageAnimator(PDFInternalPageView.this, pivotX, pivotY, currentScale, 1.0f, PDFInternalPageView.this.pageAnimationListener);
                return true;
            }
            RectF mappedRect = new RectF();
            if (PDFInternalPageView.this.textRects != null) {
                // Zoom to the width of the tapped text block, if any.
                for (RectF textRect : PDFInternalPageView.this.textRects) {
                    PDFInternalPageView.this.mapRectToPage(textRect, mappedRect);
                    // A negative inset grows each mapped rect by 4 dp on every side, which widens
                    // the area that counts as a hit.
                    int inset = -ViewUtils.dpToPx(PDFInternalPageView.this.getContext(), 4);
                    mappedRect.inset(inset, inset);
                    if (mappedRect.contains(motionEvent.getX(), motionEvent.getY())) {
                        // The zoom makes the block as wide as the view, at most 15 times. The
                        // pivot is the point that stays fixed while the block's edges move onto
                        // the view's edges. Example: view 1000 wide, block from 100 to 600: zoom
                        // 2, pivot 1000 * 100 / 500 = 200, and scaling by 2 about 200 sends 100 to
                        // 0 and 600 to 1000.
                        float zoom = Math.min(PDFInternalPageView.this.getWidth() / mappedRect.width(), 15.0f);
                        int pivotX = (int) (PDFInternalPageView.this.getWidth() * mappedRect.left / (PDFInternalPageView.this.getWidth() + mappedRect.left - mappedRect.right));
                        // PageAnimator receives absolute start and end scales; onZoom turns each
                        // step into a relative factor.
                        PDFInternalPageView.this.pageAnimator = new PageAnimator(PDFInternalPageView.this, pivotX, (int) motionEvent.getY(), currentScale, zoom * currentScale, PDFInternalPageView.this.pageAnimationListener);
                        return true;
                    }
                }
            }
            float min = Math.min(1.5f + currentScale, 15.0f);
            PDFInternalPageView.this.pageAnimator = new PageAnimator(PDFInternalPageView.this, (int) motionEvent.getX(), (int) motionEvent.getY(), currentScale, min, PDFInternalPageView.this.pageAnimationListener);
            return true;
        }

        @Override
        public final boolean onDoubleTapEvent(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            // The loop keeps the last annotation whose touch rect contains the tap, or null when
            // none does.
            Annotation tappedAnnotation = null;
            if (PDFInternalPageView.this.annotations != null) {
                for (Annotation annotation : PDFInternalPageView.this.annotations) {
                    if (!ViewUtils.getTouchRect(PDFInternalPageView.this.getContext(), annotation.getScreenRect()).contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                        annotation = tappedAnnotation;
                    }
                    tappedAnnotation = annotation;
                }
            }
            if (PDFInternalPageView.this.pageListener != null) {
                RectF tapRect = new RectF(motionEvent.getX(), motionEvent.getY(), motionEvent.getX(), motionEvent.getY());
                // Map the tap position from view coordinates back to page coordinates.
                if (PDFInternalPageView.this.pageState != null && PDFInternalPageView.this.pageState.pageBounds != null) {
                    tapRect.set(tapRect);
                    Matrix matrix = new Matrix();
                    // Inverting the page matrix, flipping y against the page height and then
                    // inverting scaleMatrix turns the tap into page units, the reverse of
                    // mapRectToPage. If an inversion fails, it is logged and the point stays
                    // partly or wholly in view coordinates.
                    if (PDFInternalPageView.this.pageState.matrix.invert(matrix)) {
                        matrix.mapRect(tapRect);
                        tapRect.top = PDFInternalPageView.this.pageState.pageBounds.height() - tapRect.top;
                        tapRect.bottom = PDFInternalPageView.this.pageState.pageBounds.height() - tapRect.bottom;
                        if (PDFInternalPageView.this.pageState.scaleMatrix.invert(matrix)) {
                            matrix.mapRect(tapRect);
                        } else {
                            Log.e("PSPDFKit.PDFPageView", "Could not invert matrix!");
                        }
                    } else {
                        Log.e("PSPDFKit.PDFPageView", "Could not invert matrix!");
                    }
                }
                // The annotation gets onClick only if the listener does not consume the tap;
                // without a listener, a hit annotation always gets it.
                if (!PDFInternalPageView.this.pageListener.onPageTap(motionEvent, new PointF(tapRect.left, tapRect.top), tappedAnnotation) && tappedAnnotation != null) {
                    tappedAnnotation.onClick();
                }
            } else if (tappedAnnotation != null) {
                tappedAnnotation.onClick();
            }
            return true;
        }
    }

    private final class AnimationListener implements PageAnimator.Listener {
        private AnimationListener() {
        }

        /**
         * Converts the animator's absolute scale into a factor on the current scale and applies it
         * about the pivot. Example: a matrix at 2.5 and a requested 2.0 give a factor of 0.8. If
         * the page was dropped mid-animation, the animator reference is cleared instead.
         */
        @Override
        public final void onZoom(int x, int y, float scale) {
            if (PDFInternalPageView.this.pageState == null) {
                PDFInternalPageView.this.pageAnimator = null;
                return;
            }
            float relativeScale = scale / PDFInternalPageView.this.pageState.matrixValues[0];
            PDFInternalPageView.this.pageState.matrix.postTranslate(-x, -y);
            PDFInternalPageView.this.pageState.matrix.postScale(relativeScale, relativeScale);
            PDFInternalPageView.this.pageState.matrix.postTranslate(x, y);
            PDFInternalPageView.this.refreshView();
        }

        @Override
        public final void onPan(int x, int y) {
            if (PDFInternalPageView.this.pageState == null) {
                PDFInternalPageView.this.pageAnimator = null;
                return;
            }
            // Moves by the difference between the requested and current translation, so x and y
            // are absolute positions.
            PDFInternalPageView.this.pageState.matrix.postTranslate(x - PDFInternalPageView.this.pageState.matrixValues[2], y - PDFInternalPageView.this.pageState.matrixValues[5]);
            PDFInternalPageView.this.refreshView();
        }

        @Override
        public final void onAnimationEnd(boolean settle) {
            // Returns to idle before any settling, because settlePage returns early while the
            // state is 2.
            PDFInternalPageView.this.scrollState = 0;
            PDFInternalPageView.this.pageAnimator = null;
            if (settle) {
                PDFInternalPageView.this.settlePage();
            }
        }
    }
}
