package com.pspdfkit.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.activity.PSPDFKitActivityConfiguration;
import com.pspdfkit.document.DataProvider;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.framework.actions.GestureActions;
import com.pspdfkit.listeners.DocumentListener;

import java.util.ArrayList;

/**
 * Implementation behind PSPDFKitActivity.
 *
 * This class manages UI elements such as the thumbnail bar, thumbnail grid, search and outline views,
 * and reports its events to the hosting activity.
 */
public class PSPDFKitActivityImpl implements DocumentListener, View.OnSystemUiVisibilityChangeListener {

    /**
     * This extra key holds a DataProvider. It is used only when PARAM_DOCUMENT_PATHS is absent.
     */
    public static final String PARAM_SOURCE = "PSPDFKit.Source";

    /**
     * This extra key holds the list of document paths. When present, it takes precedence over
     * PARAM_SOURCE.
     */
    public static final String PARAM_DOCUMENT_PATHS = "PSPDFKit.Document";

    /**
     * This extra key holds an optional password list. With PARAM_SOURCE only the first entry is
     * used.
     */
    public static final String PARAM_PASSWORDS = "PSPDFKit.P";

    /**
     * This extra key holds the parcelable configuration. It is required, and initialize() throws
     * without it.
     */
    public static final String PARAM_CONFIGURATION = "PSPDFKit.Configuration";

    /**
     * Whether thumbnail grid is displayed or not.
     */
    private boolean thumbnailGridShown;

    /**
     * Whether or not the bars are visible.
     */
    private boolean controlsVisible = true;

    @NonNull private final FragmentActivity activity;

    /**
     * Action listener that carries data to host activity.
     */
    @NonNull private final PSPDFKitActivityListener listener;

    /**
     * PSPDFKit configuration instance.
     */
    @NonNull private PSPDFKitActivityConfiguration configuration;

    @NonNull private RelativeLayout contentLayout;
    @NonNull private PSPDFKitThumbnailBar thumbnailBar;
    @NonNull private TextView pageOverlay;
    @NonNull private PSPDFKitThumbnailGrid thumbnailGrid;
    @NonNull private PSPDFKitSearchView searchView;
    @NonNull private PSPDFKitOutlineView outlineView;

    /**
     * Each item is null until onCreateOptionsMenu adds it, and stays null when its feature is
     * disabled in the configuration.
     */
    @Nullable private MenuItem outlineMenuItem;
    @Nullable private MenuItem searchMenuItem;
    @Nullable private MenuItem thumbnailGridMenuItem;

    /**
     * Document that this activity renders, once it is loaded.
     */
    @Nullable private PSPDFDocument document;

    /**
     * Creates new internal implementation of PSPDFKitActivity.
     *
     * @param activeActivity An activity using implementation.
     */
    public PSPDFKitActivityImpl(@NonNull FragmentActivity activeActivity) {
        activity = activeActivity;

        //The activity must implement PSPDFKitActivityListener, since this class reports its events to it.
        if (!(activity instanceof PSPDFKitActivityListener)) {
            throw new IllegalArgumentException(
                    "Activity passed to implementation must implement PSPDFKitActivityListener callback."
            );
        }

        // The same object is used both for Android calls and for event callbacks.
        listener = (PSPDFKitActivityListener) activity;
    }

    /**
     * Loads correct grid icon, from configuration.
     *
     * @param selected If true, selected icon will be loaded.
     * @return A loaded drawable grid icon.
     */
    private Drawable loadGridIcon(boolean selected) {
        Drawable drawable;
        if (!selected) {
            drawable = activity.getResources().getDrawable(configuration.getThumbnailGridConfiguration()
                    .getGridIcon());
            // Only the built-in icon is tinted with the action bar color, and custom icons keep
            // their own colors. SRC_ATOP keeps the icon's shape.
            if (configuration.getThumbnailGridConfiguration().useDefaultIcons()) {
                drawable.setColorFilter(configuration.getActionBarIconColor(), PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            drawable = activity.getResources().getDrawable(configuration.getThumbnailGridConfiguration()
                    .getGridIconSelected());
            if (configuration.getThumbnailGridConfiguration().useDefaultIcons()) {
                drawable.setColorFilter(configuration.getActionBarIconColor(), PorterDuff.Mode.SRC_ATOP);
            }
        }
        return drawable;
    }

    /**
     * Toggles search view, hides it if visible, displays if invisible.
     */
    private void toggleSearchView() {
        // INVISIBLE and GONE both count as hidden. Opening search first closes the outline and the
        // grid, so at most one panel is open.
        if (searchView.getVisibility() == View.INVISIBLE || searchView.getVisibility() == View.GONE) {
            if (outlineView.getVisibility() == View.VISIBLE) {
                toggleOutlineView();
            }

            if (thumbnailGridShown) {
                toggleThumbnailGrid();
            }

            searchView.show();
        } else {
            searchView.hide();
        }
    }

    /**
     * Toggles outline view, hides it if visible, displays if invisible.
     */
    private void toggleOutlineView() {
        // This keeps the same one-panel rule as toggleSearchView. Search is hidden directly rather
        // than toggled.
        if (outlineView.getVisibility() == View.INVISIBLE || outlineView.getVisibility() == View.GONE) {
            if (searchView.getVisibility() == View.VISIBLE) {
                searchView.hide();
            }

            if (thumbnailGridShown) {
                toggleThumbnailGrid();
            }

            outlineView.show();
        } else {
            outlineView.hide();
        }
    }

    /**
     * Hides bar at top and bottom, including thumbnail bar.
     */
    private void hideBars() {
        // The host hides the action bar through this callback. This class only animates the
        // thumbnail bar and the page overlay.
        listener.onToggleActionbarVisibility(false);

        //Animate thumbnail bar out of screen.
        if (configuration.showThumbnailBar()) {
            // Both views slide down by the thumbnail bar's height, so the page overlay moves with
            // the bar: a 120 px bar animates translationY from 0 to 120. The start value is fixed
            // at 0 rather than the current offset.
            ObjectAnimator thumbnailOut =
                    ObjectAnimator.ofFloat(thumbnailBar, "translationY", 0, thumbnailBar.getHeight());
            ObjectAnimator pageIndicatorOut =
                    ObjectAnimator.ofFloat(pageOverlay, "translationY", 0, thumbnailBar.getHeight());
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(thumbnailOut, pageIndicatorOut);
            animatorSet.start();
        }

        // The flag flips before the animation ends, so a quick second click reverses the bars
        // mid-animation.
        controlsVisible = false;
    }

    /**
     * Show previously hidden bars on the activity, which are at the top and bottom of the activity.
     */
    private void showBars() {
        //Show action bar again.
        listener.onToggleActionbarVisibility(true);

        //Animate thumbnail bar back into screen.
        if (configuration.showThumbnailBar()) {
            // The animation starts from the current translationY, so showing while a hide is still
            // running continues from where the views are.
            ObjectAnimator thumbnailIn = ObjectAnimator.ofFloat(thumbnailBar, "translationY",
                    thumbnailBar.getTranslationY(), 0);
            ObjectAnimator pageIndicatorIn = ObjectAnimator.ofFloat(pageOverlay, "translationY",
                    pageOverlay.getTranslationY(), 0);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(thumbnailIn, pageIndicatorIn);
            animatorSet.start();
        }

        controlsVisible = true;
    }

    /**
     * Fades the grid in or out after closing search and outline. The open state is kept in
     * thumbnailGridShown rather than read from the view, because during fade-out the view stays
     * VISIBLE until the animation ends.
     */
    protected final void toggleThumbnailGrid() {
        if (searchView.getVisibility() == View.VISIBLE) {
            searchView.hide();
        }

        if (outlineView.getVisibility() == View.VISIBLE) {
            toggleOutlineView();
        }

        if (!thumbnailGridShown) {
            // The grid must be VISIBLE before it fades in. Clearing the listener stops a pending
            // fade-out end callback from setting INVISIBLE after the grid was reopened.
            thumbnailGrid.setVisibility(View.VISIBLE);
            thumbnailGrid.animate()
                    .alpha(1.0f)
                    .setListener(null);
            thumbnailGridShown = true;
        } else {
            thumbnailGrid.animate()
                    .alpha(0.0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // The grid becomes INVISIBLE only once the fade ends. The listener is
                            // then removed so later animations on this view don't run it again.
                            thumbnailGrid.setVisibility(View.INVISIBLE);
                            thumbnailGrid.animate().setListener(null);
                        }
                    });
            // The flag flips at once, so back presses and grid clicks treat the grid as closed
            // while it is still fading.
            thumbnailGridShown = false;
        }

        if (thumbnailGridMenuItem != null) {
            // The icon switches between the selected and plain variants to match the grid state.
            thumbnailGridMenuItem.setIcon(loadGridIcon(thumbnailGridShown));
        }
    }

    /**
     * This must run before any other method. It reads the intent extras, inflates the layout,
     * binds the views and creates or restores the document fragment. It throws
     * IllegalArgumentException when the configuration is missing or when both the paths and the
     * source are missing.
     */
    protected final void initialize(Bundle savedInstanceState) {
        //Get configuration from bundle.
        Bundle bundle = activity.getIntent().getExtras();

        //Check for required arguments.
        if (bundle == null
                || (!bundle.containsKey(PARAM_DOCUMENT_PATHS) && !bundle.containsKey(PARAM_SOURCE))
                || !bundle.containsKey(PARAM_CONFIGURATION)) {
            throw new IllegalArgumentException(
                    "PSPDFKitActivity was not initialized with proper arguments!"
            );
        }

        // Obtain configuration from intent.
        configuration = (PSPDFKitActivityConfiguration) bundle.getParcelable(PARAM_CONFIGURATION);

        //Hide action bar if the activity should be displayed without distractions.
        if (configuration.useImmersiveMode()) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager
                    .LayoutParams.FLAG_FULLSCREEN);
        }

        //Create view.
        activity.setContentView(com.pspdfkit.R.layout.pspdf__pdf_activity);

        //Load views.
        contentLayout = (RelativeLayout) activity.findViewById(R.id.pspdf__activity_content);
        pageOverlay = (TextView) activity.findViewById(R.id.pspdf__activity_page_overlay);
        thumbnailBar = (PSPDFKitThumbnailBar) activity.findViewById(R.id.pspdf__activity_thumbnail_bar);
        thumbnailGrid = (PSPDFKitThumbnailGrid) activity.findViewById(R.id.pspdf__activity_thumbnail_grid);
        searchView = (PSPDFKitSearchView) activity.findViewById(R.id.pspdf__activity_search_view);
        outlineView = (PSPDFKitOutlineView) activity.findViewById(R.id.pspdf__activity_outline_view);

        //In immersive mode, lay out behind the system UI and listen for its visibility changes.
        if (configuration.useImmersiveMode()) {
            // The layout flags need API 16. Because the visibility listener is registered only
            // here, onSystemUiVisibilityChange never fires below API 16 or outside immersive mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                activity.getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                activity.getWindow()
                        .getDecorView()
                        .setOnSystemUiVisibilityChangeListener(this);
            }
            // Translucent navigation needs API 19.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                activity.getWindow()
                        .setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }

        //This should host fragment with the document.
        FragmentManager fm = activity.getSupportFragmentManager();

        // When the bar is disabled it is GONE, and hideBars and showBars skip animating it under
        // the same check.
        if (configuration.showThumbnailBar()) {
            thumbnailBar.setConfiguration(configuration.getThumbnailBarConfiguration());
        } else {
            thumbnailBar.setVisibility(View.GONE);
        }

        //Setup thumbnail grid.
        if (configuration.isThumbnailGridEnabled()) {
            thumbnailGrid.setBackgroundColor(configuration.getThumbnailGridConfiguration()
                    .getBackgroundColor());
            thumbnailGrid.setCacheColorHint(configuration.getThumbnailGridConfiguration()
                    .getBackgroundColor());
        } else {
            // When the grid is disabled it is GONE and its menu item is never added.
            thumbnailGrid.setVisibility(View.GONE);
        }

        //Setup search view.
        if (configuration.isSearchEnabled()) {
            searchView.setConfiguration(configuration.getSearchConfiguration());
        }

        //Set initial title, before the document is loaded.
        listener.onSetActivityTitle(configuration, null);

        //Load document and display it to user, if this is a fresh start.
        PSPDFKitFragment pdfKitFragment;

        // On recreation the fragment manager has already restored the fragment, so it is looked up
        // by tag instead of being rebuilt from the extras.
        if (savedInstanceState == null) {
            //Bundle contents were already checked when retrieving configuration.
            ArrayList documentDirectories = bundle.getParcelableArrayList(PARAM_DOCUMENT_PATHS);
            ArrayList<String> passwords = bundle.getStringArrayList(PARAM_PASSWORDS);
            DataProvider dataProvider = (DataProvider) bundle.getParcelable(PARAM_SOURCE);

            //Create PDF fragment for this activity.
            // Create a fragment and supply it with the configuration.
            if (documentDirectories != null) {
                pdfKitFragment = PSPDFKitFragment.newInstance(documentDirectories, passwords,
                        configuration.getPSPDFKitConfiguration());
            } else {
                // Check if a document password was passed in and use the first one, ignoring the others.
                String password = passwords != null && passwords.size() > 0 ? passwords.get(0) : null;
                pdfKitFragment = PSPDFKitFragment.newInstance(dataProvider, password,
                        configuration.getPSPDFKitConfiguration());
            }

            // Add the fragment to the fragment container.
            fm.beginTransaction()
                    .replace(R.id.pspdf__activity_fragment_container, pdfKitFragment,
                            "PSPDFKit.Fragment")
                    .commit();
        } else {
            //Restore fragment from last state.
            pdfKitFragment = (PSPDFKitFragment) fm.findFragmentByTag("PSPDFKit.Fragment");
        }
        // A final copy is needed so the anonymous click listener can capture it.
        final PSPDFKitFragment displayedFragment = pdfKitFragment;

        //Catch click events on items.
        thumbnailGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The grid position is used directly as the 0-based page index.
                displayedFragment.setDisplayedPage(position);
                if (thumbnailGridShown) {
                    toggleThumbnailGrid();
                }
            }
        });

        // The listener is set on both fresh and restored fragments so that document and page
        // events reach this instance.
        pdfKitFragment.setDocumentListener(this);
    }

    /**
     * Handles back button press when we need to do custom handling of the activity.
     *
     * @return {@code true} if activity should handle back press itself.
     */
    public boolean onBackPressed() {
        // Only one panel closes per press, checked in order grid, search, outline. The method
        // returns true only when none is open.
        boolean handleByActivity;

        if (thumbnailGridShown) {
            toggleThumbnailGrid();
            handleByActivity = false;
        } else if (searchView.getVisibility() == View.VISIBLE) {
            toggleSearchView();
            handleByActivity = false;
        } else if (outlineView.getVisibility() == View.VISIBLE) {
            toggleOutlineView();
            handleByActivity = false;
        } else {
            handleByActivity = true;
        }

        return handleByActivity;
    }

    /**
     * Creates action menu based on current state.
     *
     * @param menu A menu to populate.
     * @return {@code true} if menu should be displayed, {@code false} otherwise.
     */
    @SuppressLint("AlwaysShowAction")
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 (grid), 2 (search) and 3 (outline) must match the switch in
        // onOptionsItemSelected.
        boolean showActionBar;

        // Clear previously added menu items.
        // This is needed when menu is recreated, otherwise we can end up
        // duplicating menu items.
        menu.clear();

        //If all 3 actions are not available, we skip showing action bar.
        if (configuration.isOutlineEnabled()) {
            showActionBar = true;

            outlineMenuItem = menu.add(Menu.NONE, 3, Menu.NONE,
                    activity.getString(R.string.pspdf__activity_menu_outline));
            assert outlineMenuItem != null;

            Drawable outlineDrawable =
                    activity.getResources().getDrawable(configuration.getOutlineConfiguration().getOutlineIcon());
            if (configuration.getOutlineConfiguration().useDefaultIcon()) {
                outlineDrawable.setColorFilter(configuration.getActionBarIconColor(), PorterDuff.Mode.SRC_ATOP);
            }
            outlineMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            // For a loaded document with no outline entries, the item is retitled, dimmed to alpha
            // 128 (about half of 255) and disabled.
            if (document != null && document.getInternal().getOutline().size() == 0) {
                outlineMenuItem.setTitle(R.string.pspdf__activity_menu_no_outline);
                outlineDrawable.setAlpha(128);
                outlineMenuItem.setEnabled(false);
            } else {
                outlineDrawable.setAlpha(255);
            }

            // Until a document loads, the item is disabled and dimmed. onDocumentLoaded rebuilds
            // the menu.
            if (document == null) {
                outlineMenuItem.setEnabled(false);
                outlineDrawable.setAlpha(128);
            }

            outlineMenuItem.setIcon(outlineDrawable);
        } else {
            // Search or grid may set this back to true, so the method returns false only when all
            // three features are disabled.
            showActionBar = false;
        }

        if (configuration.isSearchEnabled()) {
            searchMenuItem =
                    menu.add(Menu.NONE, 2, Menu.NONE,
                            activity.getString(R.string.pspdf__activity_menu_search));
            assert searchMenuItem != null;

            Drawable searchDrawable =
                    activity.getResources().getDrawable(configuration.getSearchConfiguration().getSearchIcon());
            if (configuration.getSearchConfiguration().useDefaultIcon()) {
                searchDrawable.setColorFilter(configuration.getActionBarIconColor(), PorterDuff.Mode.SRC_ATOP);
            }

            // Search stays disabled and dimmed until a document is loaded.
            if (document == null) {
                searchDrawable.setAlpha(128);
                searchMenuItem.setEnabled(false);
            } else {
                searchMenuItem.setEnabled(true);
                searchDrawable.setAlpha(255);
            }

            searchMenuItem.setIcon(searchDrawable);
            searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            showActionBar = true;
        }

        if (configuration.isThumbnailGridEnabled()) {
            thumbnailGridMenuItem =
                    menu.add(Menu.NONE, 1, Menu.NONE,
                            activity.getString(R.string.pspdf__activity_menu_pagegrid));
            assert thumbnailGridMenuItem != null;

            Drawable gridIcon =
                    loadGridIcon(false);
            if (document == null) {
                gridIcon.setAlpha(128);
                thumbnailGridMenuItem.setEnabled(false);
            } else {
                thumbnailGridMenuItem.setEnabled(true);
                gridIcon.setAlpha(255);
            }
            thumbnailGridMenuItem.setIcon(gridIcon);

            thumbnailGridMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            showActionBar = true;
        }

        return showActionBar;
    }

    public void onDestroy() {

    }

    /**
     * Updates the activity to reflect the newly loaded {@code document}.
     */
    @Override
    public void onDocumentLoaded(@NonNull PSPDFDocument documentToLoad) {
        // The document is stored before the menu is rebuilt, because onCreateOptionsMenu enables
        // items only once it is non-null.
        document = documentToLoad;

        //Update activity to show new document.
        listener.onSetActivityTitle(configuration, documentToLoad);

        //Update thumbnail bar and grid for new document.
        thumbnailBar.setDocument(document, configuration.getPSPDFKitConfiguration().getPaperColor());
        thumbnailGrid.setDocument(document, configuration.getPSPDFKitConfiguration().getPaperColor());
        searchView.setDocument(document);
        outlineView.setDocument(document);

        //Rebuild menu.
        activity.supportInvalidateOptionsMenu();
    }

    /**
     * Hides the system UI in immersive mode, or the bars otherwise, if controls are visible.
     *
     * @param event A gesture event.
     */
    @SuppressLint("InlinedApi")
    public void onEventMainThread(GestureActions event) {
        // This acts only while controls are visible and only ever hides them. Showing happens
        // through page clicks or system UI changes.
        if (controlsVisible) {
            if (configuration.useImmersiveMode()) {
                // The system clears HIDE_NAVIGATION on any touch. IMMERSIVE (API 19 and up) keeps
                // the bars hidden until the user swipes from an edge. The layout and fullscreen
                // flags (API 16 and up) keep content laid out behind the bars.
                int visibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    visibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE;
                }
                // In immersive mode controlsVisible is not changed here. It follows the system UI
                // through onSystemUiVisibilityChange.
                activity.getWindow().getDecorView().setSystemUiVisibility(visibility);
            } else {
                hideBars();
            }
        }
    }

    /**
     * Handles click events on option menu items.
     *
     * @param item Actionbar item that was clicked.
     * @return {@code true} if activity handles these events.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unknown ids return false so the activity can handle them itself.
        boolean handled = true;
        switch (item.getItemId()) {
            case 1:
                toggleThumbnailGrid();
                break;
            case 2:
                toggleSearchView();
                break;
            case 3:
                toggleOutlineView();
                break;
            default:
                handled = false;
        }

        return handled;
    }

    /**
     * Access the listeners to update our activity accordingly.
     *
     * @param newIndex A new internal (0-based) page index.
     */
    @Override
    public void onPageChanged(@NonNull PSPDFDocument document, int newIndex) {
        // The overlay is 1-based: index 0 of a 10-page document shows 1 and 10 through the format
        // string. Cancelling the running animation restarts the fade-in, so fast page changes keep
        // the overlay visible.
        if (configuration.showPageNumberOverlay()) {
            // Show page overlay, 1-based.
            pageOverlay.setText(activity.getString(R.string.pspdf_page_overlay, newIndex + 1, document
                    .getPageCount()));

            pageOverlay.animate().cancel();
            pageOverlay.animate()
                    .alpha(1.0f)
                    .setStartDelay(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            // The fade-out begins 1500 ms after the fade-in ends. Its listener is
                            // null so the chain stops, and the overlay stays at alpha 0 until the
                            // next page change.
                            pageOverlay.animate()
                                    .alpha(0.0f)
                                    .setStartDelay(1500)
                                    .setListener(null);
                        }
                    });
        }

        //Update thumbnail indicator.
        thumbnailBar.setCurrentPage(newIndex);
    }

    /**
     * Handles page clicks. A click outside of annotations toggles the bars, or the system UI in immersive mode.
     *
     * @return {@code true} if the click was handled.
     */
    @Override
    public boolean onPageClick(@NonNull PSPDFDocument document, int pageIndex, @Nullable MotionEvent event,
                               @Nullable PointF pdfCoordinates, @Nullable Annotation clickedAnnotation) {
        // Clicks on annotations return false, which leaves them to other handlers.
        if (clickedAnnotation == null) {
            if (configuration.useImmersiveMode()) {
                if (controlsVisible) {
                    int visibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        visibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE;
                    }
                    activity.getWindow().getDecorView().setSystemUiVisibility(visibility);
                } else {
                    // Showing clears the hide flags but keeps the layout flags on API 16 and up,
                    // so content doesn't shift when the bars return. Below that, 0 clears
                    // everything.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        activity.getWindow().getDecorView()
                                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    } else {
                        activity.getWindow().getDecorView().setSystemUiVisibility(0);
                    }
                }
            } else {
                // Outside immersive mode the bars are toggled directly.
                if (controlsVisible) {
                    hideBars();
                } else {
                    showBars();
                }
            }

            return true;
        }
        return false;
    }

    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * Hides or shows the bars when the system UI visibility changes.
     *
     * @param visibility A new visibility.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // System bars count as hidden if the HIDE_NAVIGATION or FULLSCREEN flag is set.
        if ((visibility & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN)) != 0) {
            hideBars();
        } else {
            showBars();
        }
    }

    @Override
    public void onDocumentLoadFailed(Throwable throwable) {
        listener.onDocumentLoadFailed(throwable);
    }
}
