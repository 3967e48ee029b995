/*
 * Slide-down panel that searches a document's pages as the user types and lists the matching
 * snippets. Each text change cancels the running search and hands a ClearSearchEvent to the
 * EventBus. Once the query reaches the configured minimum length, an Rx pipeline maps page indices
 * to pages, searches each page, batches the results every 300 ms and appends them, sorted, to a
 * fresh adapter on the main thread. setConfiguration must be called before typing, and setDocument
 * before a search can run. show and hide animate between offscreen above and translation zero, and
 * the configuration survives view recreation through SavedState.
 */
package com.pspdfkit.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityManagerCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.actions.PageClickedEvent;
import com.pspdfkit.configuration.activity.SearchConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.framework.Framework;
import com.pspdfkit.framework.events.search.ClearSearchEvent;
import com.pspdfkit.framework.events.search.SearchResultsEvent;
import com.pspdfkit.framework.external.de.greenrobot.event.EventBus;
import com.pspdfkit.framework.text.PageMapper;
import com.pspdfkit.framework.text.PageSearcher;
import com.pspdfkit.framework.text.SearchResult;
import com.pspdfkit.framework.text.SearchResultsAdapter;
import com.pspdfkit.framework.utilities.ThreadingUtils;
import com.pspdfkit.framework.utilities.ViewUtils;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;

/**
 * Serves as its own TextWatcher for the search field and its own item click listener for the
 * result list, so typing and result clicks both arrive in methods of this class.
 */
public class PSPDFKitSearchView extends FrameLayout implements TextWatcher, AdapterView.OnItemClickListener {
    /**
     * Set only through setDocument; while null, internalSearch logs an error and returns without
     * searching.
     */
    @Nullable
    private PSPDFDocument document;
    @NonNull
    EditText searchEditText;
    @NonNull
    ListView resultList;
    /**
     * Replaced by a new adapter at the start of each search and null until the first one, which is
     * why show and onItemClick check it before use.
     */
    @Nullable
    SearchResultsAdapter searchAdapter;
    /**
     * onTextChanged and internalSearch throw IllegalArgumentException while this is null; it is
     * also restored from SavedState.
     */
    @Nullable
    SearchConfiguration configuration;
    ProgressBar progressBar;
    TextView footerView;
    /**
     * Handle on the running search pipeline, or null when none runs; cancelSearch unsubscribes it
     * and clears it.
     */
    Subscription searchSubscription;
    /**
     * One drawable shared by every instance, painted by onDraw beside the content on devices below
     * API 21.
     */
    private static final GradientDrawable edgeShadow = ViewUtils.createShadowDrawable();

    /**
     * Every constructor ends in setUp, which inflates the layout and wires the listeners.
     */
    public PSPDFKitSearchView(@NonNull Context context) {
        super(context);
        setUp(context);
    }

    public PSPDFKitSearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    public PSPDFKitSearchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp(context);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, hence the target
     * annotation.
     */
    @TargetApi(21)
    public PSPDFKitSearchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setUp(context);
    }

    /**
     * The configuration supplies the minimum query length, highlight color, result view and
     * snippet length read during a search.
     */
    public void setConfiguration(@NonNull SearchConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Called on each text change and on detach, so results of a superseded query stop arriving and
     * the progress bar and footer do not linger.
     */
    private void cancelSearch() {
        if (searchSubscription != null) {
            // In the case we're still searching, stop now.
            searchSubscription.unsubscribe();
            searchSubscription = null;
        }
        progressBar.setVisibility(View.INVISIBLE);
        footerView.setVisibility(View.INVISIBLE);
    }

    @SuppressLint("RtlHardcoded")
    private void setUp(@NonNull Context context) {
        // Inflate the layout.
        View hostView = inflate(context, R.layout.pspdf__search_view, this);

        // Wire up the relevant members.
        searchEditText = (EditText) hostView.findViewById(R.id.pspdf__search_edittext);
        resultList = (ListView) hostView.findViewById(R.id.pspdf__search_resultlist);

        progressBar = (ProgressBar) hostView.findViewById(R.id.pspdf__search_progress);
        searchEditText.addTextChangedListener(this);
        // Enter only hides the soft keyboard and consumes the key, so the field gets no newline;
        // this runs for both key down and key up. Other keys pass through.
        searchEditText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(@NonNull View view, int keyCode, @NonNull KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        // Create the footer of our list.
        final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the list as parent so it gets list layout params, but not attached;
        // addFooterView then adds it as a non-selectable row so taps on it are not treated as
        // result clicks.
        footerView = (TextView) layoutInflater.inflate(R.layout.pspdf__search_footer, resultList, false);
        resultList.addFooterView(footerView, null, false);
        searchSubscription = null;
        // On the first layout the height is known, so the view moves up by its own height to start
        // offscreen, and show later animates it to zero. The listener removes itself so later
        // layouts do not push an open panel back up.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Only ever run this once.
                ViewUtils.removeOnGlobalLayoutListener(getViewTreeObserver(), this);
                setTranslationY(-getHeight());
            }
        });

        // Item click.
        resultList.setOnItemClickListener(this);
        // If < Android 21, we need to draw the shadow ourselves, so this view has to draw.
        setWillNotDraw(Build.VERSION.SDK_INT >= 21);
        // On wide screens, limit this view to 480dp.
        if (getResources().getDisplayMetrics().widthPixels > 480 * getResources().getDisplayMetrics().density) {
            final int widthPixels = (int) (480 * getResources().getDisplayMetrics().density);
            final LayoutParams layoutParams = new LayoutParams(widthPixels, LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.RIGHT;
            getChildAt(0).setLayoutParams(layoutParams);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        // Animate this view down.
        animate().translationY(0f).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                super.onAnimationEnd(animation);
                // With an empty query the user is ready to type; otherwise the existing results
                // are handed to the EventBus again when the panel reappears.
                if (searchEditText.getText().length() == 0) {
                    // Focus the edit field for the user.
                    searchEditText.requestFocus();
                    // Show software keyboard.
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchEditText, 0);
                } else {
                    // Skips the resend when the list shows no results or no adapter exists yet.
                    if (resultList.getAdapter() != null && resultList.getAdapter().getCount() > 0 && searchAdapter != null) {
                        Framework.get();
                        AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                            @Override
                            public void call() {
                                EventBus.getDefault().c(new SearchResultsEvent(searchAdapter.results));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Slides the view up by its height, the same offset set after the first layout, then makes it
     * invisible once the animation ends.
     */
    public void hide() {
        // Hide software keyboard.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        // Animate this view out.
        animate().translationY(-getHeight()).setInterpolator(new AccelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                super.onAnimationEnd(animation);
                setVisibility(INVISIBLE);
            }
        });
    }

    /**
     * TextWatcher
     */

    @Override
    public void beforeTextChanged(@NonNull CharSequence s, int start, int count, int after) {

    }

    /**
     * Clears old results on every change before deciding whether to search. Example: if
     * getStartSearchChars returns 2, typing "a" empties the list and "ab" starts a search.
     */
    @Override
    public void onTextChanged(@NonNull CharSequence s, int start, int before, int count) {
        if (configuration == null) {
            throw new IllegalArgumentException("setConfiguration() has to be called on Search view before using it!");
        }
        cancelSearch();
        // Search cleared.
        EventBus.getDefault().c(new ClearSearchEvent());
        if (s.length() < configuration.getStartSearchChars()) {
            resultList.setAdapter(null);
        } else {
            internalSearch(s.toString());
        }
    }

    /**
     * Internal search methods.
     */

    private void internalSearch(@NonNull String query) {
        // Read into a local and checked again because this method can be reached only after the
        // configuration test in onTextChanged, yet the pipeline below needs a non-null value.
        final SearchConfiguration configuration = this.configuration;
        if (configuration == null) {
            throw new IllegalArgumentException("setConfiguration() has to be called on Search view before using it!");
        }
        final PSPDFDocument document = this.document;
        if (document == null) {
            Log.e("PSPDFKit.SearchView", "No document set on SearchView!");
            return;
        }
        Log.d("PSPDFKit.SearchView", "Searching for " + query);

        // A fresh adapter per search drops the previous query's results from the list.
        searchAdapter = new SearchResultsAdapter(this, configuration.getHighlightColor(), configuration.getSearchResultView());
        resultList.setAdapter(searchAdapter);
        footerView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        final Context context = getContext();
        final String searchQuery = query;
        final int snippetLength = configuration.getSnippetLength();
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The lowercased copy, using the default locale, is passed alongside the original query to
        // PageSearcher.
        final String queryIgnoreCase = searchQuery.toLowerCase(Locale.getDefault());

        // Emits page indices 0 to pageCount - 1, each mapped to a page by PageMapper.
        Observable pageObservable = Observable.range(0, document.getPageCount()).map(new PageMapper(document));
        Framework.get();
        // take caps the total number of results at 350 on low-RAM devices and 500 otherwise,
        // ending the search early once the cap is reached.
        Observable<SearchResult> searchObservable = pageObservable.subscribeOn(ThreadingUtils.provider.get().getScheduler(3))
                .flatMap(new PageSearcher(queryIgnoreCase, document, searchQuery, snippetLength))
                .take(ActivityManagerCompat.isLowRamDevice(am) ? 350 : 500);
        Framework.get();
        // The map step reads the highlight color from the field at emission time, not from the
        // captured local. buffer groups results into lists every 300 ms so the list refreshes in
        // batches, and delaySubscription holds the start by 150 ms, so a query replaced within
        // that time does no page work. Results are then delivered on the main thread.
        searchSubscription = searchObservable.subscribeOn(ThreadingUtils.provider.get().getScheduler(3)).map(new Func1<SearchResult, SearchResult>() {
            @Override
            public SearchResult call(@NonNull SearchResult result) {
                // Patch the color.
                int highlightColor = PSPDFKitSearchView.this.configuration.getHighlightColor();
                result.highlight.setColor(highlightColor);
                return result;
            }
        }).buffer(300, TimeUnit.MILLISECONDS).onBackpressureBuffer()
                .delaySubscription(150, TimeUnit.MILLISECONDS)
                // Fire these results into all of the active listeners.
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<SearchResult>>() {
            @Override
            public void onCompleted() {
                // The footer shows the completion text in bold, with a plural-aware result count
                // on a second line; the span covers only the first line.
                String searchComplete = getResources().getString(R.string.pspdf__search_complete);
                // The count is both the plural selector and the format argument, so 1 and 3
                // results get their own wording.
                String searchFooterText = searchComplete + "\n" + getResources().getQuantityString(R.plurals.pspdf__search_results_found, searchAdapter.getCount(), searchAdapter.getCount());
                SpannableString text = new SpannableString(searchFooterText);
                text.setSpan(new StyleSpan(Typeface.BOLD), 0, searchComplete.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                footerView.setText(text);
                footerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Results already shown stay in the list; only the progress bar is hidden, and the
                // footer stays invisible.
                Log.e("PSPDFKit.SearchView", "Search error!", e);
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onNext(@NonNull List<SearchResult> results) {
                // Each batch is appended and the whole list is re-sorted, so the order follows
                // SearchResult's natural ordering whichever pages finished first. The event
                // carries only this batch, while show and onItemClick send the full list.
                SearchResultsAdapter adapter = searchAdapter;
                adapter.results.addAll(results);
                Collections.sort(adapter.results);
                adapter.notifyDataSetChanged();
                EventBus.getDefault().c(new SearchResultsEvent(results));
            }
        });
    }

    @Override
    public void onItemClick(@NonNull AdapterView<?> parent, @NonNull View view, int position, long id) {
        // Null when the query was shorter than the minimum, since onTextChanged then clears the
        // adapter.
        final ListAdapter adapter = resultList.getAdapter();
        if (adapter == null) {
            return;
        }
        // The footer row is non-selectable, so clicks reaching here are result rows.
        SearchResult item = (SearchResult) adapter.getItem(position);
        // Scroll to the respective result page.
        EventBus.getDefault().c(new PageClickedEvent(item.pageIndex));

        // The full current result list is sent again 500 ms later on the main thread, after
        // the page change has been requested.
        if (searchAdapter != null) {
            // Post the current results again after a short delay.
            Framework.get();
            AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                @Override
                public void call() {
                    EventBus.getDefault().c(new SearchResultsEvent(searchAdapter.results));
                }
            }, 500, TimeUnit.MILLISECONDS);
        }
        // Hides the panel so the page requested above is visible.
        hide();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Hide this view when clicking next to it.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getX() < getChildAt(0).getLeft()) {
            hide();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw the shadow left of the content.
        int left = getChildAt(0).getLeft();
        if (left > 0) {
            // Example: at density 2.0 the shadow is a 10 px strip ending at the content's left
            // edge.
            final int offset = (int) (5 * getResources().getDisplayMetrics().density);
            edgeShadow.setBounds(left - offset, 0, left, canvas.getHeight());
            edgeShadow.draw(canvas);
        }
    }

    @Override
    public void afterTextChanged(@NonNull Editable s) {

    }

    /**
     * Needs to be called again after recreation, since SavedState keeps only the configuration.
     */
    public void setDocument(@Nullable PSPDFDocument document) {
        this.document = document;
    }

    /**
     * Overridden to make sure that the search is cancelled when we are removed from the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a background search once the view has left the window.
        cancelSearch();
    }

    /**
     * This class is needed to make our view retain its state when the view needs to be recreated.
     */
    static class SavedState extends BaseSavedState {
        /**
         * Only the configuration is parceled on top of the superclass state; the document, query
         * results and adapter are not kept.
         */
        SearchConfiguration configuration;
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(@NonNull Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        SavedState(@NonNull Parcelable superState) {
            super(superState);
        }

        SavedState(@NonNull Parcel in) {
            super(in);
            // Read in the same order as writeToParcel writes: superclass state first, then the
            // configuration.
            this.configuration = in.readParcelable(SearchConfiguration.class.getClassLoader());
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeParcelable(this.configuration, 0);
        }
    }

    /**
     * The next two methods save and restore the configuration when the view needs to be recreated.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        // Save the configuration.
        Parcelable superState = super.onSaveInstanceState();
        // The superclass state is wrapped so onRestoreInstanceState can unwrap it before reading
        // the configuration.
        SavedState state = new SavedState(superState);
        state.configuration = this.configuration;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Parcelable state) {
        // States not created by this class go to the superclass unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        configuration = savedState.configuration;
    }
}
