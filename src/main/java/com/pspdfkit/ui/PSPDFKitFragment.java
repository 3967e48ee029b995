package com.pspdfkit.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pspdfkit.PSPDFKit;
import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.actions.PageClickedEvent;
import com.pspdfkit.annotations.actions.UriClickedEvent;
import com.pspdfkit.configuration.PSPDFKitConfiguration;
import com.pspdfkit.configuration.activity.PageScrollDirection;
import com.pspdfkit.document.DataProvider;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.exceptions.PSPDFKitInvalidLicenseException;
import com.pspdfkit.exceptions.PSPDFKitInvalidPasswordException;
import com.pspdfkit.framework.utilities.ThreadUtils;
import com.pspdfkit.framework.views.document.HorizontalDocumentView;
import com.pspdfkit.framework.views.document.VerticalDocumentView;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.listeners.DocumentListener;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Fragment for displaying PDF documents
 */
public class PSPDFKitFragment extends Fragment implements DocumentListener {

    /**
     * Constant used for storing the currently displayed pages
     */
    private static final String STATE_DISPLAYED_PAGE = "PSPDFKit.DisplayedPage";

    /**
     * Constant to save the passwords in the state of the view
     */
    private static final String STATE_PASSWORDS = "PSPDFKit.P";

    /**
     * Constant to store the PDF-Document path argument
     */
    public static final String PARAM_DOCUMENT_PATHS = "PSPDFKit.Document";

    /**
     * Constant to store the document password argument
     */
    public static final String PARAM_PASSWORD = "PSPDFKit.P";

    /**
     * Constant to store the configuration arguments
     */
    public static final String PARAM_CONFIGURATION = "PSPDFKit.Configuration";

    /**
     * Constant to store the custom dataprovider argument
     */
    public static final String PARAM_SOURCE = "PSPDFKit.Source";

    /**
     * The id used for the view.
     */
    public static final int DOCUMENT_VIEW_ID;

    /**
     * The currently displayed document.
     * It will be null if no document is loaded.
     */
    @Nullable
    PSPDFDocument document;

    /**
     * The {@link DocumentView} used to display the PDF contents.
     */
    DocumentView documentView;

    /**
     * Password entry {@link EditText}.
     * Will only be visible if an incorrect password has been typed.
     */
    EditText passwordField;

    /**
     * Loading throbber.
     */
    ProgressBar throbber;

    // An InputMethodManager instance used to show the password keyboard.
    InputMethodManager inputMethodManager;

    /**
     * The root layout used for the inflated view layout.
     */
    private FrameLayout rootLayout;

    /**
     * The configuration used.
     */
    @NonNull
    private PSPDFKitConfiguration configuration;

    /**
     * An array containing the document URIs to load.
     */
    @Nullable
    private List<Uri> documentUris;

    /**
     * An array containing the passwords to try on the upcoming documents.
     */
    @Nullable
    List<String> passwords;

    /**
     * The {@link DataProvider} to get the PDF from.
     */
    @Nullable
    private DataProvider dataProvider;

    /**
     * Document listener passed from the hosting activity.
     */
    @Nullable
    DocumentListener documentListener;

    /**
     * The page near to which the document will be scrolled once the activity has been recreated.
     */
    private int displayedPage = 0;

    /**
     * The subscription of the running document open, if any.
     */
    @Nullable
    private Subscription loadSubscription;

    static {
        // We don't use View#generateViewId() for API levels < 17!
        DOCUMENT_VIEW_ID = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? View.generateViewId() : 22343216;
    }

    /**
     * Loads the document. If not successful, asks for password.
     */
    final void loadDocument() {
        // The data provider is used only when no URIs were given, so URIs take precedence when
        // both are present.
        if (documentUris == null && dataProvider != null) {
            DataProvider provider = dataProvider;
            // Only the first stored password is tried here; a null or empty list opens the
            // document without a password.
            Observable<PSPDFDocument> observable = PSPDFKit.openDocumentAsync(getActivity(), provider, passwords != null && passwords.size() > 0 ? passwords.get(0) : null);
            com.pspdfkit.framework.Framework.get();
            // Opening runs on a pooled background scheduler, and results are delivered on the main
            // thread because both callbacks touch views.
            loadSubscription = observable.subscribeOn(ThreadUtils.Pool.get().getScheduler(5)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<PSPDFDocument>() {
                @Override
                public void call(PSPDFDocument loadedDocument) {
                    document = loadedDocument;
                    showDocument(document);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // A wrong or missing password turns into a password prompt and is not reported
                    // to the document listener.
                    if (throwable instanceof PSPDFKitInvalidPasswordException) {
                        // If the field is already showing, this failure comes from a typed
                        // password, so the shake marks it as rejected.
                        if (passwordField.getVisibility() == View.VISIBLE) {
                            Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.pspdf__shake_view);
                            passwordField.startAnimation(shake);
                        }
                        throbber.setVisibility(View.INVISIBLE);
                        documentView.setVisibility(View.INVISIBLE);
                        passwordField.setVisibility(View.VISIBLE);
                        passwordField.requestFocus();
                        inputMethodManager.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
                        // The listener is set again on every password failure, each time replacing
                        // the previous one.
                        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                                // Handles both the IME Done action and a hardware Enter key;
                                // keyEvent is null when the action comes from the IME.
                                if (i == EditorInfo.IME_ACTION_DONE || keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                                    // The list is replaced by the typed password alone, so the
                                    // retry tries only that one.
                                    passwords = new ArrayList<String>();
                                    passwords.add(passwordField.getText().toString());
                                    documentView.setVisibility(View.VISIBLE);
                                    // The retry takes the same branch again, so another wrong
                                    // password comes back to this prompt.
                                    loadDocument();
                                    return true;
                                }
                                return false;
                            }
                        });
                    } else {
                        // Any other error goes to the listener, and the password field keeps its
                        // current visibility.
                        if (documentListener != null) {
                            documentListener.onDocumentLoadFailed(throwable);
                        }
                        Log.e("PSPDFKit", "Failed to open document.", throwable);
                    }
                }
            });
        } else if (documentUris != null) {
            final List<Uri> uriList = documentUris;
            // More than one URI is opened as a single document using the full password list, while
            // one URI uses only the first password. The list must hold at least one URI, because
            // get(0) is called whenever the size is not above one.
            Observable<PSPDFDocument> observable = uriList.size() > 1 ? PSPDFKit.openDocumentsAsync(getActivity(), uriList, passwords) : PSPDFKit.openDocumentAsync(getActivity(), uriList.get(0), passwords != null && passwords.size() > 0 ? passwords.get(0) : null);
            com.pspdfkit.framework.Framework.get();
            loadSubscription = observable.subscribeOn(ThreadUtils.Pool.get().getScheduler(5)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<PSPDFDocument>() {
                @Override
                public void call(PSPDFDocument loadedDocument) {
                    document = loadedDocument;
                    showDocument(document);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // The prompt is offered only for a single document, since one field cannot
                    // supply passwords for several documents.
                    if (uriList.size() == 1 && throwable instanceof PSPDFKitInvalidPasswordException) {
                        if (passwordField.getVisibility() == View.VISIBLE) {
                            Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.pspdf__shake_view);
                            passwordField.startAnimation(shake);
                        }
                        throbber.setVisibility(View.INVISIBLE);
                        documentView.setVisibility(View.INVISIBLE);
                        passwordField.setVisibility(View.VISIBLE);
                        passwordField.requestFocus();
                        inputMethodManager.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
                        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                                if (i == EditorInfo.IME_ACTION_DONE || keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                                    passwords = new ArrayList<String>();
                                    passwords.add(passwordField.getText().toString());
                                    documentView.setVisibility(View.VISIBLE);
                                    loadDocument();
                                    return true;
                                }
                                return false;
                            }
                        });
                    } else {
                        Log.e("PSPDFKit", "Failed to open document.", throwable);
                        if (documentListener != null) {
                            documentListener.onDocumentLoadFailed(throwable);
                        }
                    }
                }
            }, new Action0() {
                // The throbber is hidden once the open completes, whether or not a password prompt
                // follows.
                @Override
                public void call() {
                    throbber.setVisibility(View.GONE);
                }
            });
        } else {
            Log.e("PSPDFKit", "No PDF document has been provided to load!");
        }
    }

    /**
     * Displays the given {@link PSPDFDocument} in the {@link DocumentView} contained by this fragment.
     *
     * @param documentToShow The document to show.
     */
    final void showDocument(PSPDFDocument documentToShow) {
        // displayedPage holds the page saved in onDestroyView or restored from state, so the
        // document reopens near that page.
        documentView.setDocument(documentToShow, displayedPage);
        throbber.setVisibility(View.GONE);
        passwordField.setVisibility(View.GONE);
        // Closes any keyboard opened by the password prompt.
        inputMethodManager.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
        if (documentListener != null) {
            documentListener.onDocumentLoaded(documentToShow);
        }
    }

    /**
     * Create PSPDFKitFragment with this method as a shortcut when no password is required.
     *
     * @param documentPath  path to document
     * @param configuration configuration for the view
     * @return a configured PSPDFKitFragment
     */
    public static PSPDFKitFragment newInstance(Uri documentPath, PSPDFKitConfiguration configuration) {
        return newInstance(documentPath, null, configuration);
    }

    /**
     * Use this method to create fragment instance with parameters.
     */
    public static PSPDFKitFragment newInstance(Uri documentPath, String documentPass, PSPDFKitConfiguration configuration) {
        ArrayList<Uri> paths = new ArrayList<Uri>();
        paths.add(documentPath);
        Bundle arguments = new Bundle();
        // A null password leaves the key absent, so passwords reads as null in onCreate.
        if (documentPass != null) {
            ArrayList<String> passwords = new ArrayList<String>();
            passwords.add(documentPass);
            arguments.putStringArrayList(PARAM_PASSWORD, passwords);
        }
        arguments.putParcelableArrayList(PARAM_DOCUMENT_PATHS, paths);
        arguments.putParcelable(PARAM_CONFIGURATION, configuration);
        PSPDFKitFragment fragment = new PSPDFKitFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Creates a new fragment instance with the provided parameters.
     *
     * @param customSource   The custom data source to be used
     * @param documentPass   The password to use
     * @param configuration  The configuration. Consult {@link PSPDFKitConfiguration} for more details.
     * @return The fragment which has been created.
     */
    public static PSPDFKitFragment newInstance(DataProvider customSource, String documentPass, PSPDFKitConfiguration configuration) {
        Bundle arguments = new Bundle();
        if (documentPass != null) {
            ArrayList<String> passwords = new ArrayList<String>();
            passwords.add(documentPass);
            arguments.putStringArrayList(PARAM_PASSWORD, passwords);
        }
        arguments.putParcelable(PARAM_CONFIGURATION, configuration);
        // Only a provider that implements Parcelable can be stored in the arguments.
        if (customSource instanceof Parcelable) {
            arguments.putParcelable(PARAM_SOURCE, (Parcelable) customSource);
        }
        PSPDFKitFragment fragment = new PSPDFKitFragment();
        fragment.setArguments(arguments);
        // This runs before the view exists, so rootLayout is still null and the call only stores
        // the provider without loading.
        fragment.setCustomPdfSource(customSource);
        return fragment;
    }

    /**
     * Use this method to create fragment instance with a list of documents.
     *
     * @param documentList  collection of paths to documents
     * @param configuration configuration for the view
     * @return a configured PSPDFKitFragment
     */
    public static PSPDFKitFragment newInstance(List<Uri> documentList, PSPDFKitConfiguration configuration) {
        return newInstance(documentList, null, configuration);
    }

    /**
     * Use this method to create fragment instance with a list of documents and their passwords.
     *
     * @param documentList   collection of paths to documents
     * @param documentsPass  collection of passwords to documents
     * @param configuration  configuration for the view
     * @return a configured PSPDFKitFragment
     */
    public static PSPDFKitFragment newInstance(List<Uri> documentList, List<String> documentsPass, PSPDFKitConfiguration configuration) {
        // An ArrayList is reused as is and not copied, because the Bundle needs that type. Later
        // changes the caller makes to the list also affect the arguments.
        ArrayList<Uri> paths = documentList instanceof ArrayList ?
                (ArrayList<Uri>) documentList : new ArrayList<Uri>(documentList);
        Bundle arguments = new Bundle();
        if (documentsPass != null) {
            ArrayList<String> passwords = documentsPass instanceof ArrayList ?
                    (ArrayList<String>) documentsPass : new ArrayList<String>(documentsPass);
            arguments.putStringArrayList(PARAM_PASSWORD, passwords);
        }
        arguments.putParcelableArrayList(PARAM_DOCUMENT_PATHS, paths);
        arguments.putParcelable(PARAM_CONFIGURATION, configuration);
        PSPDFKitFragment fragment = new PSPDFKitFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Provides the document contained in the fragment (if any).
     *
     * @return The document being currently displayed or null if no document is being displayed.
     */
    @Nullable
    public PSPDFDocument getDocument() {
        return document;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed by the password prompt and by showDocument to show and hide the keyboard.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (savedInstanceState != null) {
            // The restored page is kept for showDocument, and if the view already exists it is
            // scrolled there immediately.
            displayedPage = savedInstanceState.getInt(STATE_DISPLAYED_PAGE, 0);
            // Saved passwords replace those from the arguments, so a password typed earlier is
            // tried again.
            passwords = savedInstanceState.getStringArrayList(STATE_PASSWORDS);
            if (documentView != null) {
                documentView.scrollToPage(displayedPage, false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a retained instance, the fragment object and its loaded document survive
        // configuration changes; only the views are rebuilt.
        setRetainInstance(true);
        // A configuration argument is required, and getArguments() must not be null here.
        if (!getArguments().containsKey(PARAM_CONFIGURATION)) {
            throw new IllegalArgumentException("PSPDFKitFragment was not initialized with proper arguments!");
        }
        documentUris = getArguments().getParcelableArrayList(PARAM_DOCUMENT_PATHS);
        if (getArguments().containsKey(PARAM_SOURCE)) {
            dataProvider = (DataProvider) getArguments().getParcelable(PARAM_SOURCE);
        }
        configuration = getArguments().getParcelable(PARAM_CONFIGURATION);
        passwords = getArguments().getStringArrayList(PARAM_PASSWORD);
        try {
            // On an invalid license, the host is finished only if it implements
            // PSPDFKitActivityListener. The early return skips the cache setup.
            PSPDFKit.initialize(getActivity(), configuration.getLicenseKey());
        } catch (PSPDFKitInvalidLicenseException e) {
            Log.e("PSPDFKit", "PSPDFKit license is invalid!");
            Activity hostActivity = getActivity();
            if (hostActivity != null && hostActivity instanceof PSPDFKitActivityListener) {
                hostActivity.finish();
            }
            return;
        }
        com.pspdfkit.framework.bitmaps.BitmapCache cache = com.pspdfkit.framework.Framework.getBitmapCache(getActivity());
        int cacheSize = configuration.getMemoryCacheSize();
        // The memory cache is rebuilt only if it is already initialized with another size.
        // Otherwise the new size simply takes effect at the first initialization; for example, a
        // change from 20 to 30 triggers a rebuild, while 30 to 30 does not.
        boolean changedMemoryCacheSize = cache.initialized && cache.memoryCacheSize != cacheSize;
        cache.memoryCacheSize = cacheSize;
        if (changedMemoryCacheSize) {
            cache.reinitialize();
        }
        int diskCacheSize = configuration.getDiskCacheSize();
        // The same rule applies to the disk cache, which is rebuilt only if it exists with a
        // different size, so both changes can cause two rebuilds.
        boolean changedDiskSize = cache.diskCache != null && cache.diskCacheSize != diskCacheSize;
        cache.diskCacheSize = diskCacheSize;
        if (changedDiskSize) {
            cache.reinitialize();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootLayout = (FrameLayout) inflater.inflate(R.layout.pspdf__pdf_fragment, container, false);
        throbber = (ProgressBar) rootLayout.findViewById(R.id.pspdf__fragment_throbber);
        passwordField = (EditText) rootLayout.findViewById(R.id.pspdf__fragment_password);
        // Create the DocumentView which we need to draw the contents of the PDF.
        if (configuration.getScrollDirection() == PageScrollDirection.HORIZONTAL) {
            documentView = new HorizontalDocumentView(getActivity(), configuration);
        } else {
            documentView = new VerticalDocumentView(getActivity(), configuration);
        }
        // The id lets the framework save and restore this view's state when the view is recreated.
        documentView.setId(DOCUMENT_VIEW_ID);
        // The fragment receives the view's callbacks and forwards them to documentListener.
        documentView.setDocumentListener(this);
        rootLayout.addView(documentView);
        // Because the instance is retained, a document loaded before a configuration change is
        // shown again and not reloaded.
        if (document == null) {
            // If no document has been loaded yet, start the loading process.
            loadDocument();
        } else {
            showDocument(document);
        }
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This runs only when the fragment is really destroyed, not on rotation, so the document
        // stays open across configuration changes.
        if (document != null) {
            document.close();
            document = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Remembers the page before the view is dropped, so the next onCreateView can restore it
        // through showDocument.
        displayedPage = documentView.getCurrentPage();
        rootLayout.removeView(documentView);
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
        documentView = null;
        throbber = null;
        rootLayout = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the host's listener, so it is not held after detach.
        documentListener = null;
    }

    @Override
    public void onDocumentLoadFailed(Throwable exception) {
    }

    @Override
    public void onDocumentLoaded(@NonNull PSPDFDocument document) {
    }

    /**
     * Called by the event bus on the main thread when a page event is posted; scrolls to that page.
     */
    public void onEventMainThread(PageClickedEvent event) {
        // Unlike setDisplayedPage, the page is not range-checked here.
        documentView.scrollToPage(event.page, false);
    }

    /**
     * Called by the event bus on the main thread when a URI event is posted; opens the URI.
     */
    public void onEventMainThread(UriClickedEvent event) {
        String localUri = event.uri;
        // startActivity throws ActivityNotFoundException if no installed app handles this URI.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(localUri)));
        } catch (ActivityNotFoundException e) {
            Log.e("PSPDFKit", "No application found to open the link.", e);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.w("PSPDFKit", "Low memory!");
        com.pspdfkit.framework.Framework.getBitmapCache(getActivity());
        // Only the memory cache is cleared; the disk cache is left alone.
        com.pspdfkit.framework.bitmaps.BitmapCache.clearMemoryCache();
    }

    @Override
    public void onPageChanged(@NonNull PSPDFDocument document, int page) {
        if (null != documentListener) {
            documentListener.onPageChanged(document, page);
        }
    }

    @Override
    public boolean onPageClick(@NonNull PSPDFDocument document, int page, @Nullable MotionEvent clickEvent, @Nullable PointF pagePosition, @Nullable Annotation clickedAnnotation) {
        // With no listener the click counts as handled; otherwise the listener decides.
        return null == documentListener || documentListener.onPageClick(document, page, clickEvent, pagePosition, clickedAnnotation);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so page and URI events are handled only while
        // the fragment is resumed.
        com.pspdfkit.framework.external.de.greenrobot.event.c.a().b(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.pspdfkit.framework.external.de.greenrobot.event.c.a().a(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the page remembered in onDestroyView when documentView no longer exists.
        outState.putInt(STATE_DISPLAYED_PAGE, documentView != null ? documentView.getCurrentPage() : displayedPage);
        // Saves the passwords so that a typed one survives recreation.
        outState.putStringArrayList(STATE_PASSWORDS, (ArrayList<String>) passwords);
    }

    /**
     * Sets the custom PDF data source that will be used for the document.
     *
     * @param customSource The custom PDF data source. If null, it will unset the previous one (if any) and
     *                     the fragment will revert to loading datasources that might have been set through
     *                     Uris. If none have been set either, it won't do anything.
     */
    public void setCustomPdfSource(DataProvider customSource) {
        dataProvider = customSource;
        // Without a view, the provider is only stored, and the load happens later in onCreateView.
        if (rootLayout != null) {
            // The previous document is closed before the new source is loaded. A null source with
            // no URIs only logs an error.
            if (document != null) {
                document.close();
                document = null;
            }
            loadDocument();
        }
    }

    /**
     * Programmatically scrolls to the given page of the loaded document.<br/>
     * Does nothing while no document is loaded.
     *
     * @param displayedPage The page to be set as displayed.
     */
    public void setDisplayedPage(int displayedPage) {
        if (document != null) {
            // Valid indexes run from 0 to pageCount - 1; for example, a 10-page document accepts 0
            // to 9.
            if ((displayedPage < 0) || (displayedPage > (document.getPageCount() - 1))) {
                throw new IllegalArgumentException("Invalid page - valid page indexes are [0, " + (document.getPageCount() - 1) + "]");
            }
            this.documentView.scrollToPage(displayedPage, false);
        }
    }

    /**
     * Sets the document listener to be notified of document related events.
     *
     * @param documentListener The document listener to add. If null, the listener will be cleared.
     */
    public void setDocumentListener(@Nullable DocumentListener documentListener) {
        this.documentListener = documentListener;
    }

}
