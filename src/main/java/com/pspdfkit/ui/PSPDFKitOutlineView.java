package com.pspdfkit.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.pspdfkit.R;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.framework.document.OutlineElement;
import com.pspdfkit.framework.external.de.greenrobot.event.c;
import com.pspdfkit.framework.utilities.ViewUtils;
import com.pspdfkit.framework.views.adapters.OutlineAdapter;

/**
 * View used to show the outline of a document.
 */
public class PSPDFKitOutlineView extends FrameLayout implements AdapterView.OnItemClickListener {

    /**
     * Shadow drawable used to indicate the border of this document.
     */
    private static final GradientDrawable shadowDrawable = ViewUtils.createShadowDrawable();

    /**
     * The {@link ListView} showing the outline contents of the document.
     */
    @NonNull
    ListView listView;

    /**
     * The {@link PSPDFDocument} to show the outline of.
     */
    @Nullable
    private PSPDFDocument document;

    public PSPDFKitOutlineView(Context context) {
        super(context);
        initViews(context);
    }

    public PSPDFKitOutlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PSPDFKitOutlineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PSPDFKitOutlineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Initializes different sub-views for this view.
     *
     * @param context The {@link Context} to be used.
     */
    @SuppressLint("RtlHardcoded")
    private void initViews(Context context) {
        View layout = View.inflate(context, R.layout.pspdf__outline_view, this);
        listView = (ListView) layout.findViewById(R.id.pspdf__outline_list);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Runs once, after the first layout, because getHeight() is 0 before then and the
                // offset would be wrong.
                ViewUtils.removeOnGlobalLayoutListener(getViewTreeObserver(), this);
                // Move the outline view out of sight above its top edge.
                setTranslationY(-getHeight());
            }
        });
        listView.setOnItemClickListener(this);
        // On API 21 and later onDraw is skipped, so the shadow border is drawn only on older
        // versions.
        setWillNotDraw(Build.VERSION.SDK_INT >= 21);
        // If we know the width of the screen and it's bigger than 480dp, we make it fill 480dp and align it to the right side.
        if (getResources().getDisplayMetrics().widthPixels > 480 * getResources().getDisplayMetrics().density) {
            // On wide screens the panel is 480dp wide and aligned to the right. At density 2 on a
            // 1080px screen it is 960px wide with its left edge at 120px, which leaves a strip on
            // the left.
            View child = getChildAt(0);
            LayoutParams layoutParams = new LayoutParams((int) (480 * getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.RIGHT;
            child.setLayoutParams(layoutParams);
        }
    }

    /**
     * Hides the outline overlay view with an animation.
     */
    public void hide() {
        // The view becomes INVISIBLE only when the slide ends, so the whole movement stays
        // visible.
        animate().translationY(-getHeight()).setInterpolator(new AccelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw the border as a shadow on the left side of the document view.
        int left = getChildAt(0).getLeft();
        // A left edge of 0 means the panel fills the width, so there is no strip to shade.
        if (left > 0) {
            // The shadow is 5dp wide; at density 2 it is a 10px strip just left of the panel.
            int insetPx = (int) (5 * getResources().getDisplayMetrics().density);
            shadowDrawable.setBounds(left - insetPx, 0, left, canvas.getHeight());
            shadowDrawable.draw(canvas);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // This assumes the adapter is the OutlineAdapter installed by setDocument.
        OutlineElement outlineElement = ((OutlineAdapter) listView.getAdapter()).getElement(i);
        // Entries without an action do nothing, and the panel stays open.
        if (outlineElement.action != null) {
            c.a().c(outlineElement.action);
            hide();
        }
    }

    /**
     * Hides the view when a touch is released on the transparent part of the view. All touch events are consumed.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // A touch on the left of the current inner view is on the left of the border, so it was on the darkened semi-transparent part.
            if (event.getX() < getChildAt(0).getLeft()) {
                hide();
            }
        }
        // Every touch is consumed, so none reaches the views behind the overlay.
        return true;
    }

    /**
     * Sets the PSPDF document which will be used by the outline view to populate itself and create the outline tree.
     *
     * @param document The document to be used.
     */
    public void setDocument(PSPDFDocument document) {
        this.document = document;
        // document must not be null, since its outline is read at once.
        listView.setAdapter(new OutlineAdapter(getContext(), document.getInternal().getOutline()));
    }

    /**
     * Shows the view with an animation.<br/>
     * The outline view starts out hidden and offset vertically up the required amount so as to be able to show the view starting from the hidden position.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        // The listener is cleared; otherwise an end callback left by hide() would make the view
        // invisible again after showing.
        animate().translationY(0).setInterpolator(new DecelerateInterpolator()).setListener(null);
    }

}
