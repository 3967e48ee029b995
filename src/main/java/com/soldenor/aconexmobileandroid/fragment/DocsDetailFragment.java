/*
 * Shows the metadata and attachment of one document, and lets the user favorite it, supersede it,
 * hand it back to the calling screen, or download and open its file. A host calls
 * loadDocumentData, which resets the views and starts AsyncDocDetail. That task fetches the detail
 * from the web service when online, or parses a stored response from the local database when
 * offline. Its onPostExecute builds the field rows through setDataToView and then starts
 * AsyncCheckDocLocStatus. Attachment downloads go through the system DownloadManager, and a
 * receiver registered while pendingDownloads is above zero updates the attachment row and can
 * continue a supersede. Permission-gated actions resume in onRequestPermissionsResult by request
 * code, and the fields model, file, isFavorite, isSupersede and isAddToFav carry state between
 * these callbacks.
 */
package com.soldenor.aconexmobileandroid.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.database.Database;
import com.soldenor.aconexmobileandroid.interfaces.OnFavoriteClick;
import com.soldenor.aconexmobileandroid.model.DocsDetailModel;
import com.soldenor.aconexmobileandroid.model.DocsListModel;
import com.soldenor.aconexmobileandroid.model.FileModel;
import com.soldenor.aconexmobileandroid.utils.AppPermissions;
import com.soldenor.aconexmobileandroid.utils.FileUtil;
import com.soldenor.aconexmobileandroid.utils.SimpleCrypto;
import com.soldenor.aconexmobileandroid.utils.SimpleCryptoAndroidPie;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.soldenor.aconexmobileandroid.view.AttachemntDocsActivity;
import com.soldenor.aconexmobileandroid.view.DocsActivity;
import com.soldenor.aconexmobileandroid.view.DocsDetailForMailAttachmentActivity;
import com.soldenor.aconexmobileandroid.view.DocsSupersedeActivity;
import com.soldenor.aconexmobileandroid.view.EventLogActivity;
import com.soldenor.aconexmobileandroid.view.FavoritesActivity;
import com.soldenor.aconexmobileandroid.view.TasksActivity;
import com.soldenor.aconexmobileandroid.webservice.WSDocDetail;
import com.soldenor.aconexmobileandroid.webservice.WSDocList;
import com.soldenor.aconexmobileandroid.webservice.WebService;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.configuration.sharing.ShareFeatures;
import com.pspdfkit.exceptions.PSPDFKitInitializationFailedException;
import com.pspdfkit.ui.PdfActivityIntentBuilder;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as its own click listener for the event-log text, favorite, supersede and select buttons,
 * and as the permission callback, so every request code passed to AppPermissions here must be
 * matched in onRequestPermissionsResult.
 */
public class DocsDetailFragment extends Fragment implements OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    private TextView tvDocName, tvViewEventLog, tvAttachedFileName, tvAttachedFileSize, tvTapToDownload, tvNoData, tvOffline;
    private Button btnAttach;
    private LinearLayout llDocDetail, llParent, llDataContainer;
    private ImageView ivAttachment;
    private RelativeLayout rlAttachments;
    private ProgressBar pbIndicator;
    private Database mDatabase;
    private AppPermissions appPermissions;
    /**
     * These source codes travel into AsyncDocDetail as a string in the second parameter and come
     * back as its Integer result. The code decides whether the detail is fetched from the server
     * or parsed from a database table. NO_INTERNET_CONNECTION is also the fallback result when no
     * code matches.
     */
    private final int NO_INTERNET_CONNECTION = 0;
    public final int LOAD_FROM_FAVORITE = 1;
    private final int LOAD_FROM_WS = 2;
    public final int LOAD_FROM_MAIL_ATTACHMENT = 3;
    private final int LOAD_FROM_CACHE = 4;
    /**
     * Local path for the current document's attachment, chosen in setDataToView. It may be swapped
     * for the favorite-prefixed name by setDocumentAsFavorite. It stays null when the document has
     * no attachment, and several paths below check for that.
     */
    private File file;
    private String fileName, docIdString;
    /**
     * Detail parsed by the last finished AsyncDocDetail. It is null until the first load succeeds.
     * Most click handlers read it without a null check, so they rely on a load having finished
     * first.
     */
    private DocsDetailModel model;
    private FileModel fileModel;
    private SoldenorApp soldenorApp;
    /**
     * isFavorite mirrors the database state and picks which favorite dialog opens. isAddToFav
     * stops localAttachmentDownloader from opening a viewer while a favorite is being saved.
     * isSupersede makes the download receiver open the supersede screen after a successful
     * download. isLockedDocument starts true and is only cleared by the lock-status task.
     */
    private boolean isFavorite = false, isAddToFav = false, isSupersede = false, isLockedDocument = true;
    private ImageButton btnSuperSeed, btnFavorite;
    private ProgressDialog mProgressDialog;
    /**
     * Starts as NO_INTERNET_CONNECTION and is replaced by each call to loadDocumentData. The
     * offline branch there reads the method argument of the same name rather than this field.
     */
    private int fromType = NO_INTERNET_CONNECTION;
    private String docId;
    /**
     * The file of the most recent enqueued download. The receiver uses its name to pick the
     * file-type icon when a download fails.
     */
    private File fileAttached;
    /**
     * Row index in the host's list, passed back through onFavoriteClick so the list can update the
     * same row. It is -1 until loadDocumentData sets it.
     */
    private int docPositionInList = -1;
    private OnFavoriteClick onFavoriteClick;
    /**
     * Obtained when the first download is enqueued. The receiver queries it for the finished
     * download's status, so it must be set before any completion broadcast arrives.
     */
    private DownloadManager downloadManager;
    /**
     * Held so that a repeated loadDocumentData can reuse a pending task or skip starting one while
     * a load runs. onDestroyView and the progress dialog's back key use it to cancel.
     */
    private AsyncDocDetail asyncDocDetail;
    /**
     * Counts downloads enqueued but not yet reported. Moving from 0 to 1 registers the receiver,
     * and moving back to 0 unregisters it, so the counter and the registration must change
     * together.
     */
    private int pendingDownloads = 0;

    /**
     * Binds the views and wires the click listeners, but loads no data. Content appears only after
     * the host calls loadDocumentData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.docs_detail_fragment, null);
        // The application context is cast to SoldenorApp, which supplies the database and the
        // shared preferences used throughout.
        this.soldenorApp = (SoldenorApp) getActivity().getApplicationContext();
        this.appPermissions = new AppPermissions(this, getActivity());
        this.tvDocName = (TextView) rootView.findViewById(R.id.docs_detail_fragment_tv_doc_title);
        this.tvViewEventLog = (TextView) rootView.findViewById(R.id.docs_detail_fragment_tv_view_event_log);
        this.tvAttachedFileName = (TextView) rootView.findViewById(R.id.docs_detail_fragment_tv_file_name);
        this.tvAttachedFileSize = (TextView) rootView.findViewById(R.id.docs_detail_fragment_tv_file_size);
        this.tvTapToDownload = (TextView) rootView.findViewById(R.id.docs_detail_fragment_tv_tap_to_download);

        TextView tvHeader = (TextView) rootView.findViewById(R.id.docs_detail_fragment_tv_header);

        this.tvNoData = (TextView) rootView.findViewById(R.id.docs_detail_fragment_tv_no_data);
        this.tvOffline = (TextView) rootView.findViewById(R.id.docs_detail_fragment_tv_offline);

        this.ivAttachment = (ImageView) rootView.findViewById(R.id.docs_detail_fragment_iv_attachment);

        this.llDocDetail = (LinearLayout) rootView.findViewById(R.id.docs_detail_fragment_ll_detail_data);
        this.llParent = (LinearLayout) rootView.findViewById(R.id.docs_detail_fragment_ll_parent);
        this.llDataContainer = (LinearLayout) rootView.findViewById(R.id.docs_detail_fragment_ll_detail_data_container);

        this.rlAttachments = (RelativeLayout) rootView.findViewById(R.id.docs_detail_fragment_rl_parent);
        this.btnSuperSeed = (ImageButton) rootView.findViewById(R.id.docs_detail_fragment_imgbtn_super_seed);
        this.btnFavorite = (ImageButton) rootView.findViewById(R.id.docs_detail_fragment_imgbtn_favorite);
        this.btnAttach = (Button) rootView.findViewById(R.id.docs_detail_fragment_btn_select);

        View viewDivider = rootView.findViewById(R.id.docs_detail_fragment_view_divider);
        this.pbIndicator = (ProgressBar) rootView.findViewById(R.id.docs_detail_fragment_pb_indicator);
        // Supersede stays disabled until the lock-status check, or the offline branch of
        // AsyncDocDetail, enables it. This stops a tap from acting on the initial isLockedDocument
        // value.
        this.btnSuperSeed.setEnabled(false);

        tvViewEventLog.setOnClickListener(this);
        btnFavorite.setOnClickListener(this);
        btnSuperSeed.setOnClickListener(this);
        btnAttach.setOnClickListener(this);

        // On a tablet the detail pane first shows the no-data text and hides the content and
        // header until a load succeeds. On a phone the content container is visible at once and
        // the header is shown.
        if (Utils.isTablet(getActivity())) {
            tvNoData.setVisibility(View.VISIBLE);
            llDataContainer.setVisibility(View.GONE);
            viewDivider.setVisibility(View.VISIBLE);
            tvHeader.setVisibility(View.GONE);
        } else {
            tvNoData.setVisibility(View.GONE);
            llDataContainer.setVisibility(View.VISIBLE);
            viewDivider.setVisibility(View.GONE);
            tvHeader.setVisibility(View.VISIBLE);
        }

        // A shared file model handed to the host activity is kept here. Its presence later decides
        // whether the supersede screen is started for a result, using request code 508.
        if (getActivity().getIntent().hasExtra(getString(R.string.intent_shared_file_model))) {
            this.fileModel = getActivity().getIntent().getParcelableExtra(getString(R.string.intent_shared_file_model));
        }

        return rootView;
    }

    /**
     * Dispatches clicks by view id. The select-button case sits last and has no break, so nothing
     * follows it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.docs_detail_fragment_tv_view_event_log:
            if (WebService.isNetworkAvailable(getActivity())) {
                // The event log needs the loaded model for the document number. The transition
                // animation still runs when the model is null and no activity starts.
                if(model != null){
                    Intent intent = new Intent(getActivity(), EventLogActivity.class);
                    intent.putExtra(getString(R.string.intent_event_log_doc_id), docId);
                    intent.putExtra(getString(R.string.intent_event_log_doc_no), model.getDocumentNumber());
                    intent.putExtra(getString(R.string.intent_event_log_doc_title), tvDocName.getText().toString());
                    startActivity(intent);
                }
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else {
                Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_no_internet_connection), getActivity());
            }
            break;
        case R.id.docs_detail_fragment_imgbtn_favorite:
            if (!this.isFavorite) {
                showFavoriteDialog();
            } else {
                showUnFavoriteDialog();
            }
            break;
        case R.id.docs_detail_fragment_imgbtn_super_seed:
            // When checkSdCardPermissions reports true, the storage permission is requested with
            // code 9 and the supersede flow resumes in onRequestPermissionsResult. Otherwise it
            // runs at once.
            if (this.appPermissions.checkSdCardPermissions()) {
                this.appPermissions.requestSdCardPermissions(9, false);
            } else {
                accessSdCardForDownload();
            }
            break;
        case R.id.docs_detail_fragment_btn_select:
            // Builds a one-item list from the loaded model, copying only the optional fields that
            // are non-null and non-empty. The list is returned as the host's result and the host
            // is finished. This case dereferences model directly, so the select button must only
            // be reachable after a successful load.
            ArrayList<DocsListModel> listOfDocsForTransmittals = new ArrayList<DocsListModel>();
            DocsListModel docListModel = new DocsListModel();
            docListModel.setDocumentId(this.model.getDocId());
            if ((this.model.getDocumentNumber() != null) && (this.model.getDocumentNumber().length() > 0)) {
                docListModel.setDocumentNo(model.getDocumentNumber());
            }
            if ((this.model.getTitle() != null) && (this.model.getTitle().length() > 0)) {
                docListModel.setTitle(model.getTitle());
            }
            if ((this.model.getRevision() != null) && (this.model.getRevision().length() > 0)) {
                docListModel.setRevision(model.getRevision());
            }
            if ((this.model.getRevisionDate() != null) && (this.model.getRevisionDate().length() > 0)) {
                docListModel.setRevisionDate(model.getRevisionDate());
            }
            if ((this.model.getDocumentStatus() != null) && (this.model.getDocumentStatus().length() > 0)) {
                docListModel.setDocumentStatus(model.getDocumentStatus());
            }
            listOfDocsForTransmittals.add(docListModel);
            Intent intentAttach = new Intent();
            intentAttach.putExtra(getString(R.string.intent_doc_list_transmittals), listOfDocsForTransmittals);
            // The list goes back to whichever activity started the host for a result. finish right
            // after setResult delivers it.
            getActivity().setResult(Activity.RESULT_OK, intentAttach);
            getActivity().finish();
        }
    }

    /**
     * Checks, in order, that the document has a number, that the network is up and that the
     * document is not locked. Each failed check shows its own alert dialog. When all pass, it
     * either downloads the attachment first or opens the supersede screen straight away.
     */
    private void accessSdCardForDownload() {
        if ((this.model.getDocumentNumber() != null) && (this.model.getDocumentNumber().length() > 0)) {
            if (WebService.isNetworkAvailable(getActivity())) {
                if (!this.isLockedDocument) {
                    // A known but missing attachment is downloaded first. isSupersede tells the
                    // download receiver to open the supersede screen once the file arrives. The
                    // progress dialog shown here is dismissed by that receiver, or by
                    // localAttachmentDownloader if the download manager is disabled.
                    if ((this.file != null) && (!this.file.exists())) {
                        this.isSupersede = true;

                        this.mProgressDialog = new ProgressDialog(getActivity());
                        this.mProgressDialog.setCancelable(false);
                        this.mProgressDialog.setMessage(getString(R.string.progress_dialog_wait));
                        this.mProgressDialog.show();

                        // The attachment row's tag holds the document id set in setDataToView. It
                        // is used to build the download URL.
                        this.localAttachmentDownloader(this.file, this.rlAttachments.getTag().toString());
                    } else {
                        // Reached when the file already exists or the document has no attachment,
                        // in which case file is null. Only an existing path is copied into the
                        // model that goes to the supersede screen.
                        if (file != null) {
                            this.model.setFilePath(file.getAbsolutePath());
                        }
                        Intent intent = new Intent(getActivity(), DocsSupersedeActivity.class);
                        intent.putExtra(getString(R.string.intent_doc_detail_model), this.model);

                        if (fileModel != null) {
                            intent.putExtra(getString(R.string.intent_shared_file_model), fileModel);
                            // With a shared file model, the supersede screen is started for a
                            // result. onActivityResult then finishes the host on RESULT_OK for
                            // code 508.
                            startActivityForResult(intent, 508);
                        } else {
                            startActivity(intent);
                        }
                        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                } else {
                    Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_lock_document), getActivity());
                }

            } else {
                Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_no_internet_connection), getActivity());
            }
        } else {
            Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_doc_for_supersede), getActivity());
        }
    }

    /**
     * Asks before removing the favorite. On OK it resets the icon and flag, deletes the database
     * row stored with the same 1 flag that setDocumentAsFavorite inserts, tells the listener which
     * list row changed, and on a phone leaves the screen.
     */
    private void showUnFavoriteDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setMessage(R.string.dialog_remove_favorite_message);
        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DocsDetailFragment.this.btnFavorite.setImageDrawable(getResources().getDrawable(R.drawable.btn_favorite));
                DocsDetailFragment.this.isFavorite = false;
                DocsDetailFragment.this.mDatabase.deleteDocDetailFromDocumentDetail(DocsDetailFragment.this.model.getDocId(), 1);
                if (DocsDetailFragment.this.onFavoriteClick != null) {
                    DocsDetailFragment.this.onFavoriteClick.onRemoveFromFavorite(docPositionInList);
                }
                if (!Utils.isTablet(getActivity())) {
                    // On a phone the detail is its own screen, so it is closed once the document
                    // is no longer a favorite. On a tablet the pane stays.
                    getActivity().onBackPressed();
                }
            }
        });

        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Asks before adding a favorite. On OK the listener and the icon update at once, and the
     * database insert and file handling run in setDocumentAsFavorite, after the storage permission
     * with code 10 if one is needed.
     */
    private void showFavoriteDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setMessage(R.string.dialog_add_favorite_message);
        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (DocsDetailFragment.this.onFavoriteClick != null) {
                    DocsDetailFragment.this.onFavoriteClick.onAddToFavorite(docPositionInList);
                }
                isFavorite = true;

                // isAddToFav is set only when the attachment is already on disk. That keeps
                // localAttachmentDownloader from opening a viewer during the save.
                // setDocumentAsFavorite clears it again when it returns.
                if ((file != null) && (file.exists())) {
                    isAddToFav = true;
                }

                btnFavorite.setImageDrawable(getResources().getDrawable(R.drawable.btn_favorite_hover));
                if (DocsDetailFragment.this.appPermissions.checkSdCardPermissions()) {
                    DocsDetailFragment.this.appPermissions.requestSdCardPermissions(10, false);
                } else {
                    setDocumentAsFavorite();
                }
                dialog.dismiss();
            }
        });

        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Set Document As Favorite in Local Database
     */
    private void setDocumentAsFavorite() {
        // Stores the document as a favorite, passing 1 as the flag where insertDocumentIntoCache
        // passes 0. It then either downloads the attachment under the favorite-prefixed name or
        // renames the existing local copy to that name.
        if (model != null) {
            boolean isConfidential = false;
            // The confidential text counts as true for any letter case of "true". Any other value
            // stores false.
            if (model.getConfidential().equalsIgnoreCase("true"))
                isConfidential = true;
            mDatabase.insertDocumentDetail(soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), ""),
                    model.getDocId(), model.getDocumentNumber(), model.getTitle(), model.getDocumentStatus(), model.getAuthor(),
                    model.getDateCreated(), model.getRevision(), model.getDiscipline(), model.getFileName(),
                    model.getResponse(), 1, isConfidential);

            // An attachment with a size that is not yet on disk gets its target path rebuilt with
            // the favorite prefix in the same folder. For example, a file named "123.pdf" becomes
            // the prefix followed by "123.pdf".
            if ((model.getFileSize() != null) && (model.getFileSize().length() > 0) && (file != null) && (!file.exists())) {
                String uniqueFileName = file.getName();
                file = new File(FileUtil.getExternalDownloadDirectoryPath() + File.separator + getString(R.string.app_name)
                        + File.separator, getString(R.string.favorite_file_prefix) + uniqueFileName);
                // Attachments larger than 2 MB need confirmation before downloading
                if (Long.valueOf(model.getFileSize()) > 2L * 1024 * 1024) {
                    // The size text is parsed as a byte count and compared with 2097152. For
                    // example, 3145728 asks the user first, while 1048576 is queued at once.
                    showFavoriteAttachmentDialog();
                } else {
                    this.localAttachmentDownloader(file, rlAttachments.getTag().toString());
                }

            } else {
                // Here the file exists, or the model has no size. The existing copy is renamed to
                // the prefixed name, and the field is rebuilt because a Java File object keeps its
                // old path after renameTo.
                if (file != null) {
                    String uniqueFileName = file.getName();
                    file.renameTo(new File(FileUtil.getExternalDownloadDirectoryPath() + File.separator
                            + getString(R.string.app_name) + File.separator, getString(R.string.favorite_file_prefix)
                            + uniqueFileName));
                    file = new File(FileUtil.getExternalDownloadDirectoryPath() + File.separator + getString(R.string.app_name)
                            + File.separator, getString(R.string.favorite_file_prefix) + uniqueFileName);
                }
            }
        }
        // Cleared on every exit so that later taps on the attachment open the viewer again.
        this.isAddToFav = false;
    }

    /**
     * Show Dialog To Download Attachment for Favorite
     */
    private void showFavoriteAttachmentDialog() {
        // Confirms a large favorite download. It reads the file field that setDocumentAsFavorite
        // has just pointed at the prefixed path, and the row tag for the document id.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getString(R.string.app_name));

        // The message template receives the size formatted by Utils.getFileSize.
        alertDialog.setMessage(getString(R.string.document_detail_fragment_fav_attachment_dialog_title,
                Utils.getFileSize(String.valueOf(model.getFileSize()))));
        alertDialog.setPositiveButton(getString(R.string.document_detail_fragment_fav_attachment_dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        localAttachmentDownloader(file, rlAttachments.getTag().toString());
                        dialog.dismiss();
                    }
                });
        alertDialog.setNegativeButton(getString(R.string.document_detail_fragment_fav_attachment_dialog_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Set White Background Color For Fragment
     */
    public void setWhiteBG() {
        // Lets the host switch the pane background, for example to mark it as selected or
        // unselected in a master-detail layout.
        llParent.setBackgroundColor(getResources().getColor(R.color.White));
    }

    /**
     * Set Gray Background Color For Fragment
     */
    public void setGrayBG() {
        llParent.setBackgroundColor(getResources().getColor(R.color.common_bg_gray));
    }

    /**
     * Load Document Data from WS, or from Database when offline
     * 
     * @param docId
     *            : Document Id
     * @param fromType
     *            : Source to load from when offline
     * @param onFavoriteClick
     *            : Favorite change listener
     * @param docPositionInList
     *            : Document position In List
     */
    public void loadDocumentData(String docId, int fromType, OnFavoriteClick onFavoriteClick, int docPositionInList) {
        // Called by the host each time a document is chosen. It stores the arguments, shows or
        // hides buttons for the host type, clears the previous document, reads the favorite state
        // and starts AsyncDocDetail with a source code chosen by connectivity and fromType.
        this.docId = docId;
        this.fromType = fromType;
        this.onFavoriteClick = onFavoriteClick;
        this.docPositionInList = docPositionInList;

        // Documents opened from a mail attachment cannot be superseded here.
        if (fromType == LOAD_FROM_MAIL_ATTACHMENT) {
            btnSuperSeed.setVisibility(View.GONE);
        }

        // In the attach flow only the select button is offered. Favorite, supersede and the event
        // log are hidden.
        if (getActivity() instanceof AttachemntDocsActivity) {
            btnFavorite.setVisibility(View.GONE);
            btnSuperSeed.setVisibility(View.GONE);
            btnAttach.setVisibility(View.VISIBLE);
            tvViewEventLog.setVisibility(View.GONE);
        }

        // Reset before the database lookup so that a document that is not a favorite never
        // inherits the previous document's state.
        this.isFavorite = false;
        removeChildViewFromRow();
        // mDatabase is first assigned here. setDataToView and both favorite dialogs use it, so
        // they depend on this method having run.
        mDatabase = soldenorApp.getDatabase();
        if (mDatabase.isDocumentFavorite(docId)) {
            btnFavorite.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.btn_favorite_hover));
            this.isFavorite = true;
        } else {
            btnFavorite.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.btn_favorite));
        }

        // When online, the detail is always fetched from the server whatever fromType says.
        // fromType only picks the local table when offline.
        if (WebService.isNetworkAvailable(getActivity())) {
            // A created but unstarted task is reused and a finished one is replaced. A task still
            // RUNNING matches neither branch, so a second selection during a load starts nothing
            // and the earlier load's result is the one shown.
            if ((asyncDocDetail != null) && (asyncDocDetail.getStatus() == Status.PENDING)) {
                asyncDocDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, docId, String.valueOf(LOAD_FROM_WS));
            } else if ((asyncDocDetail == null) || (asyncDocDetail.getStatus() == Status.FINISHED)) {
                asyncDocDetail = new AsyncDocDetail();
                asyncDocDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, docId, String.valueOf(LOAD_FROM_WS));
            }
        } else {

            // Offline with a mail-attachment source, the stored response comes from the
            // mail-attachment detail table.
            if (fromType == LOAD_FROM_MAIL_ATTACHMENT) {
                if ((asyncDocDetail != null) && (asyncDocDetail.getStatus() == Status.PENDING)) {
                    asyncDocDetail
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, docId, String.valueOf(LOAD_FROM_MAIL_ATTACHMENT));
                } else if ((asyncDocDetail == null) || (asyncDocDetail.getStatus() == Status.FINISHED)) {
                    asyncDocDetail = new AsyncDocDetail();

                    asyncDocDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, docId,
                            String.valueOf(LOAD_FROM_MAIL_ATTACHMENT));
                }
            } else if (fromType == LOAD_FROM_FAVORITE) {
                if ((asyncDocDetail != null) && (asyncDocDetail.getStatus() == Status.PENDING)) {
                    asyncDocDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, docId, String.valueOf(LOAD_FROM_FAVORITE));
                } else if ((asyncDocDetail == null) || (asyncDocDetail.getStatus() == Status.FINISHED)) {
                    asyncDocDetail = new AsyncDocDetail();
                    asyncDocDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, docId, String.valueOf(LOAD_FROM_FAVORITE));
                }

            } else {
                if ((asyncDocDetail != null) && (asyncDocDetail.getStatus() == Status.PENDING)) {
                    asyncDocDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, docId, String.valueOf(LOAD_FROM_CACHE));
                } else if ((asyncDocDetail == null) || (asyncDocDetail.getStatus() == Status.FINISHED)) {
                    asyncDocDetail = new AsyncDocDetail();

                    asyncDocDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, docId, String.valueOf(LOAD_FROM_CACHE));
                }
            }
        }
    }

    /**
     * Remove All Data When Document is Selected From Master Detail
     */

    private void removeChildViewFromRow() {
        // Returns every part of the pane to its blank state before a new load. This covers button
        // state, texts, the attachment click target and tag, visibility of each section, the
        // placeholder icon and all field rows.
        this.btnSuperSeed.setEnabled(false);
        tvTapToDownload.setText(getString(R.string.row_attachment_download));
        tvTapToDownload.setEnabled(true);
        pbIndicator.setVisibility(View.GONE);
        tvAttachedFileName.setText("");
        tvDocName.setText("");
        tvAttachedFileSize.setText("");
        // The tag and listener are cleared so that a tap during the next load cannot act on the
        // previous document's attachment.
        rlAttachments.setOnClickListener(null);
        rlAttachments.setTag(null);
        tvOffline.setVisibility(View.GONE);
        llDataContainer.setVisibility(View.VISIBLE);
        tvViewEventLog.setVisibility(View.GONE);
        tvTapToDownload.setVisibility(View.GONE);
        llDocDetail.setVisibility(View.GONE);
        ivAttachment.setImageDrawable(getResources().getDrawable(R.drawable.icon_file_placeholder));

        // Field rows are added by setDataToView, so they must be removed here or the next
        // document's rows would stack under these.
        if (llDocDetail.getChildCount() > 0) {
            llDocDetail.removeAllViews();
        }
    }

    /**
     * This receiver is registered once while downloads are pending and unregisters itself when
     * the last pending download completes, or when the view is destroyed.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            // The receiver is registered only for the download-complete action, but other intents
            // are ignored all the same.
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // The download id comes from the broadcast, and 0 is used when the extra is
                // missing. The status is read from the DownloadManager row with that id. If no row
                // matches, no UI is updated, but the download still counts as handled.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = downloadManager.query(query);
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    // Only the status column is read, and a status other than successful is
                    // handled as a failure.
                    if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                        tvTapToDownload.setEnabled(false);
                        tvTapToDownload.setText(getString(R.string.row_attachment_view));
                        pbIndicator.setVisibility(View.GONE);

                        // This continues the flow started in accessSdCardForDownload. It closes
                        // the wait dialog, opens the supersede screen with the model whose file
                        // path localAttachmentDownloader set, and clears the flag so later
                        // downloads do not repeat it.
                        if (isSupersede) {
                            if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
                                mProgressDialog.dismiss();
                            }
                            Intent intentsuperSeed = new Intent(getActivity(), DocsSupersedeActivity.class);
                            intentsuperSeed.putExtra(getString(R.string.intent_doc_detail_model), model);

                            if (fileModel != null) {
                                intentsuperSeed.putExtra(getString(R.string.intent_shared_file_model), fileModel);
                                startActivityForResult(intentsuperSeed, 508);
                            } else {
                                startActivity(intentsuperSeed);
                            }
                            getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            isSupersede = false;
                        }

                    } else {
                        // The row is re-enabled so the user can tap to try again. The icon uses
                        // fileAttached, the file of the most recent enqueue.
                        tvTapToDownload.setEnabled(true);
                        tvTapToDownload.setText(getString(R.string.row_attachment_fail));
                        ivAttachment.setImageDrawable(Utils.getFileTypeImage(getActivity(), fileAttached.getName()));
                        pbIndicator.setVisibility(View.GONE);

                        // A failed supersede download closes the wait dialog, explains the
                        // failure, and drops the flag so the supersede screen is not opened by a
                        // later download.
                        if (isSupersede) {
                            if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
                                mProgressDialog.dismiss();
                            }
                            Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_download_fail_for_doc_supersede),
                                    getActivity());
                            isSupersede = false;
                        }
                    }
                }
                c.close();
                // The receiver unregisters itself once every pending download has been handled.
                if (--pendingDownloads == 0) {
                    getActivity().unregisterReceiver(this);
                }
            }
        }
    };

    /**
     * Local Attachment Downloader For Downloading Attachment
     * 
     * @param fileAttached
     *            : File to download to, or to open if it already exists
     * @param docId
     *            : Document Id used in the download URL
     */
    private void localAttachmentDownloader(File fileAttached, String docId) {
        // Records the target path in the model first, because the supersede screen reads it from
        // there. Missing files are queued with DownloadManager, and existing ones are opened in a
        // viewer unless a favorite is being saved.
        this.model.setFilePath(fileAttached.getAbsolutePath());
        // The app folder is created if absent, before the download destination below is used.
        this.soldenorApp.createAppFolderIfNotExist();
        if (!fileAttached.exists()) {
            if (WebService.isNetworkAvailable(getActivity())) {
                // Looks up the enabled state of the system downloads provider package. All three
                // disabled states lead to an alert instead of an enqueue.
                int state = getActivity().getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");

                if ((state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
                        || (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER)
                        || (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED)) {
                    // A wait dialog may be open from the supersede path. It is closed here because
                    // no completion broadcast will come to close it.
                    if ((this.mProgressDialog != null) && (this.mProgressDialog.isShowing())) {
                        this.mProgressDialog.dismiss();
                    }
                    Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_download_manager_disable),
                            getActivity());
                } else {

                    // The row shows a busy state until the receiver reports the result.
                    tvTapToDownload.setEnabled(false);
                    tvTapToDownload.setText(getString(R.string.mail_detail_fragment_downloading));
                    pbIndicator.setVisibility(View.VISIBLE);

                    this.fileAttached = fileAttached;

                    // The URL is the base URL formatted with the saved location, then the projects
                    // segment, the saved project id, the register segment, the document id and the
                    // download suffix. A missing project id adds an empty segment.
                    String downloadUrl = getString(
                            R.string.base_url,
                            soldenorApp.sharedPreferences.getString(getString(R.string.pref_select_location),
                                    null))
                            + getString(R.string.api_projects)
                            + soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), "")
                            + getString(R.string.api_register)
                            + docId
                            + getString(R.string.api_mail_attachment_download_markedup);

                    Log.v("Docs URL", downloadUrl);
                    Utils utils = new Utils();
                    final Uri uri = Uri.parse(downloadUrl);
                    DownloadManager.Request request = new DownloadManager.Request(uri);

                    // Decrypts the stored login text for Basic authentication. A failure is only
                    // printed, leaving the value null.
                    String decryptedPasswod = null;
                    try {
                        decryptedPasswod = SimpleCrypto.decrypt(SimpleCryptoAndroidPie.ENCRYPTION_KEY,
                                soldenorApp.sharedPreferences.getString(getString(R.string.pref_login_usename_password), ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The application key and type headers depend on whether the device is a
                    // tablet or a phone.
                    String appKey = "APPLICATION_KEY_PHONE_PLACEHOLDER";
                    String appType = "ANDROID PHONE";
                    if (Utils.isTablet(getActivity())) {
                        appKey = "APPLICATION_KEY_TABLET_PLACEHOLDER";
                        appType = "ANDROID TABLET";
                    }

                    // A saved access token is sent as a Bearer header. Without one, the decrypted
                    // login text is UTF-8 encoded and sent as Basic in Base64, with NO_WRAP so
                    // that no line break enters the header.
                    if (!TextUtils.isEmpty(soldenorApp.sharedPreferences.getString(getString(R.string.pref_access_token), ""))) {
                        request.addRequestHeader("Authorization", "Bearer "
                                + soldenorApp.sharedPreferences.getString(getString(R.string.pref_access_token), ""));

                    } else {

                        request.addRequestHeader("Authorization", "Basic " + Base64.encodeToString(utils.encodeUTF8(decryptedPasswod), Base64.NO_WRAP));

                    }
                    request.addRequestHeader("x-application-key", appKey);
                    request.addRequestHeader("key-state", "VALID");
                    request.addRequestHeader("application-type", appType);
                    // An empty Accept-Encoding header is sent with the request.
                    request.addRequestHeader("Accept-Encoding", "");

                    request.setTitle(model.getFileName());
                    request.setDescription("Soldenor file Downloading...");
                    // The file lands in the public Downloads folder, inside a folder named after
                    // the app, under the same name as fileAttached.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getString(R.string.app_name)
                            + File.separator + fileAttached.getName());
                    downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                    downloadManager.enqueue(request);
                    // The receiver is registered after the first enqueue and stays registered
                    // while any enqueued download is still pending.
                    if (pendingDownloads++ == 0) {
                        getActivity().registerReceiver(broadcastReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                    }
                }
            } else {
                Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_no_internet_connection), getActivity());
            }
        } else {
            // Opening the viewer is skipped while a favorite is being saved, so adding a favorite
            // never opens the file.
            if (!isAddToFav) {
                // PDFs go to the PSPDFKit viewer; every other type goes to the platform
                // ACTION_VIEW chooser.
                if (fileAttached.getName().contains(".pdf") || fileName.contains(".PDF")) {
                    try {
                        Uri uri = Uri.fromFile(fileAttached);

                        // The viewer is read-only: editing, annotations, bookmarks, printing,
                        // sharing, settings, thumbnails and outline are all turned off. The title
                        // is the attachment name with any colons already replaced.
                        PdfActivityConfiguration config = new PdfActivityConfiguration.Builder(getActivity().getApplicationContext())
                                .disableAnnotationEditing().disableDocumentEditor().disableBookmarkEditing().disablePrinting()
                                .disableAnnotationList().hideSettingsMenu().hideThumbnailGrid()
                                .setEnabledShareFeatures(ShareFeatures.none()).disableAnnotationRotation().disableBookmarkList()
                                .disableOutline().title(fileName).build();

                        startActivity(PdfActivityIntentBuilder.fromUri(getActivity(), uri).configuration(config).build());
                    } catch (PSPDFKitInitializationFailedException e) {
                        // PSPDFKit could not have been initialized, using Intent
                        Uri uri = FileProvider.getUriForFile(getActivity().getApplicationContext(),
                                getActivity().getPackageName() + ".provider", fileAttached);

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                        MimeTypeMap mime = MimeTypeMap.getSingleton();
                        String type = "*/*";
                        if (mime.hasExtension(extension)) {
                            type = mime.getMimeTypeFromExtension(extension);
                        }
                        intent.setDataAndType(uri, type);
                        // Grants the receiving app read access to the content URI for this one
                        // intent.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        try {
                            startActivity(intent);
                        } catch (Exception exp) {
                            Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_no_application_found),
                                    getActivity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The FileProvider authority is the package name plus ".provider", which must
                    // match the provider declared for the app.
                    Uri uriForFile = FileProvider.getUriForFile(getActivity().getApplicationContext(),
                            getActivity().getPackageName() + ".provider",
                            fileAttached);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String extension = MimeTypeMap.getFileExtensionFromUrl(uriForFile.toString());
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    String type = "*/*";
                    if (mime.hasExtension(extension)) {
                        type = mime.getMimeTypeFromExtension(extension);
                    }
                    intent.setDataAndType(uriForFile, type);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_no_application_found), getActivity());
                    }
                }
            }
        }
    }

    /**
     * Set Data to view after parsing of Document Detail Model Object
     * 
     * @param model
     *            : Detail Model Object of Document Detail Response
     */

    private void setDataToView(final DocsDetailModel model) {
        // Fills the pane from a parsed model. It sets up the attachment row, then adds one row per
        // field in a fixed order. setDataToView is called with a model that has just been loaded
        // and a pane that removeChildViewFromRow has cleared.
        tvDocName.setText(model.getTitle());
        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The attachment row is active only when there is a file name and a non-empty size.
        // Otherwise the download hint is hidden and a generic icon is shown.
        if ((model.getFileName() != null) && (model.getFileSize() != null) && (model.getFileSize().length() > 0)) {
            String docIdToStore = "";
            fileName = model.getFileName();
            ivAttachment.setImageDrawable(Utils.getFileTypeImage(getActivity(), fileName));
            docIdToStore = model.getDocId();
            // The local file name is the document id plus the extension taken from the last dot of
            // the attachment name. For example, id "123" with "plan.v2.pdf" gives "123.pdf". A
            // name without a dot gives the document id alone.
            if (fileName.lastIndexOf(".") >= 0) {
                docIdToStore += (fileName.substring(fileName.lastIndexOf(".")));
            }

            String filesize = Utils.getFileSize(model.getFileSize());
            this.tvTapToDownload.setVisibility(View.VISIBLE);
            // The name shown here is set before colons are replaced below, so the user sees the
            // server name unchanged.
            tvAttachedFileName.setText(fileName);
            tvAttachedFileSize.setText(filesize);
            // The row's tag carries the document id for the click handler and for the supersede
            // download.
            rlAttachments.setTag(model.getDocId());
            // Colons become underscores only in the fileName field, which later titles the PDF
            // viewer. For example, "a:b.pdf" becomes "a_b.pdf". The local file name itself is
            // built from the document id.
            if(fileName.contains(":")){
                fileName = fileName.replaceAll(":", "_");
            }
            // A favorite-prefixed copy is preferred over the plain cached name when both could
            // exist, so favorites open their kept copy.
            if (new File(FileUtil.getExternalDownloadDirectoryPath() + File.separator + getString(R.string.app_name)
                    + File.separator, getString(R.string.favorite_file_prefix) + docIdToStore).exists()) {
                file = new File(FileUtil.getExternalDownloadDirectoryPath() + File.separator + getString(R.string.app_name)
                        + File.separator, getString(R.string.favorite_file_prefix) + docIdToStore);
            } else {
                file = new File(FileUtil.getExternalDownloadDirectoryPath() + File.separator + getString(R.string.app_name)
                        + File.separator, docIdToStore);
            }

            // A file already on disk switches the row straight to its view state, with no download
            // needed.
            if (file.exists()) {
                tvTapToDownload.setEnabled(false);
                tvTapToDownload.setText(getString(R.string.row_attachment_view));
                ivAttachment.setImageDrawable(Utils.getFileTypeImage(getActivity(), file.getName()));
            }

            // The tap reads the document id from the tag. When checkSdCardPermissions reports
            // true, permission is requested with code 11 and the open or download resumes in
            // onRequestPermissionsResult with docIdString.
            rlAttachments.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    docIdString = v.getTag().toString();

                    if (DocsDetailFragment.this.appPermissions.checkSdCardPermissions()) {
                        DocsDetailFragment.this.appPermissions.requestSdCardPermissions(11, false);
                    } else {
                        localAttachmentDownloader(file, docIdString);
                    }
                }
            });

        } else {
            tvTapToDownload.setVisibility(View.GONE);
            ivAttachment.setImageDrawable(Utils.getFileTypeImage(getActivity(), null));
        }
        // Every block below follows one pattern. A row is inflated only when the model value is
        // non-null, and it is added only when the database has a non-empty label for that field
        // identifier. So the project's field configuration decides which rows appear, and the
        // block order fixes the display order.
        if (model.getDocumentNumber() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            // The label comes from the project's field configuration stored in the database, keyed
            // by identifier, rather than from fixed text.
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("DocumentNumber");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getDocumentNumber());
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getTitle() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("Title");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getTitle());
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getRevision() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("Revision");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getRevision());
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getDocumentType() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("DocumentTypeId");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getDocumentType());
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getDocumentStatus() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("DocumentStatusId");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getDocumentStatus());
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getDiscipline() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("Discipline");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getDiscipline());
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getVdrcode() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("Vdrcode");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getVdrcode());
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getCategory() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("Category");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getCategory());
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getSelectList1() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("SelectList1");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getSelectList1());
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getSelectList2() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("SelectList2");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getSelectList2());
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getSelectList3() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("SelectList3");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getSelectList3());
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getSelectList4() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("SelectList4");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getSelectList4());
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getSelectList5() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("SelectList5");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getSelectList5());
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getSelectList6() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("SelectList6");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getSelectList6());
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getSelectList7() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("SelectList7");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getSelectList7());
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getSelectList8() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("SelectList8");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getSelectList8());
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getSelectList9() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("SelectList9");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getSelectList9());
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getSelectList10() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("SelectList10");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getSelectList10());
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getAttribute1() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("Attribute1");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                if ((model.getAttribute1() != null) && (model.getAttribute1().length() > 0)) {
                    // Multi-value attributes are split on the separator from R.string.split, which
                    // String.split reads as a regular expression, and joined with commas. For
                    // example, three parts A, B and C show as "A,B,C". An empty value leaves the
                    // data text blank but still adds the row.
                    String atrributeArray[] = model.getAttribute1().split(getString(R.string.split));
                    for (int i = 0; i < atrributeArray.length; i++) {
                        if (i == 0) {
                            tvData.append(atrributeArray[i]);
                        } else {
                            tvData.append("," + atrributeArray[i]);
                        }
                    }
                }
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getAttribute2() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("Attribute2");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                if ((model.getAttribute2() != null) && (model.getAttribute2().length() > 0)) {
                    String atrributeArray[] = model.getAttribute2().split(getString(R.string.split));
                    for (int i = 0; i < atrributeArray.length; i++) {
                        if (i == 0) {
                            tvData.append(atrributeArray[i]);
                        } else {
                            tvData.append("," + atrributeArray[i]);
                        }
                    }
                }
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getAttribute3() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("Attribute3");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                if ((model.getAttribute3() != null) && (model.getAttribute3().length() > 0)) {
                    String atrributeArray[] = model.getAttribute3().split(getString(R.string.split));
                    for (int i = 0; i < atrributeArray.length; i++) {
                        if (i == 0) {
                            tvData.append(atrributeArray[i]);
                        } else {
                            tvData.append("," + atrributeArray[i]);
                        }
                    }
                }
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getAttribute4() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("Attribute4");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                if ((model.getAttribute4() != null) && (model.getAttribute4().length() > 0)) {
                    String atrributeArray[] = model.getAttribute4().split(getString(R.string.split));
                    for (int i = 0; i < atrributeArray.length; i++) {
                        if (i == 0) {
                            tvData.append(atrributeArray[i]);
                        } else {
                            tvData.append("," + atrributeArray[i]);
                        }
                    }
                }
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getConfidential() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("AccessList");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                // Boolean fields show the localized yes when the text equals "true" in any case,
                // and no for anything else.
                if (model.getConfidential().equalsIgnoreCase("true"))
                    tvData.setText(getString(R.string.yes));
                else
                    tvData.setText(getString(R.string.no));

                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getPrintSize() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("PrintSize");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getPrintSize());
                llDocDetail.addView(rowDocDetail);
            }
        }

        if (model.getScale() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("Scale");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getScale());
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getPercentComplete() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("PercentComplete");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getPercentComplete());
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getReference() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("Reference");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getReference());
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getDateCreated() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("DateCreated");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                if (!TextUtils.isEmpty(model.getDateCreated())) {
                    // Date fields are reformatted with the thread-view date pattern. An empty
                    // string keeps the label with blank data.
                    tvData.setText(Utils
                            .getFormatedDate(model.getDateCreated(),
                                    getString(R.string.mail_detail_fragment_date_format_view_thread)));
                }
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getRevisionDate() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("RevisionDate");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                if (!TextUtils.isEmpty(model.getRevisionDate())) {
                    tvData.setText(Utils
                            .getFormatedDate(model.getRevisionDate(),
                                    getString(R.string.mail_detail_fragment_date_format_view_thread)));
                }
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getDateForReview() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("DateForReview");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                if (!TextUtils.isEmpty(model.getDateForReview())) {
                    tvData.setText(Utils
                            .getFormatedDate(model.getDateForReview(),
                                    getString(R.string.mail_detail_fragment_date_format_view_thread)));
                }
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getDateReviewed() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("DateReviewed");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                if (!TextUtils.isEmpty(model.getDateReviewed())) {
                    tvData.setText(Utils
                            .getFormatedDate(model.getDateReviewed(),
                                    getString(R.string.mail_detail_fragment_date_format_view_thread)));
                }
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getToClientDate() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("ToClientDate");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                if (!TextUtils.isEmpty(model.getToClientDate())) {
                    tvData.setText(Utils
                            .getFormatedDate(model.getToClientDate(),
                                    getString(R.string.mail_detail_fragment_date_format_view_thread)));
                }
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getDateApproved() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("DateApproved");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                if (!TextUtils.isEmpty(model.getDateApproved())) {
                    tvData.setText(Utils
                            .getFormatedDate(model.getDateApproved(),
                                    getString(R.string.mail_detail_fragment_date_format_view_thread)));
                }
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getDate1() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("Date1");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                if (!TextUtils.isEmpty(model.getDate1())) {
                    tvData.setText(Utils
                            .getFormatedDate(model.getDate1(), getString(R.string.mail_detail_fragment_date_format_view_thread)));
                }
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getDate2() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("Date2");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                if (!TextUtils.isEmpty(model.getDate2())) {
                    tvData.setText(Utils
                            .getFormatedDate(model.getDate2(), getString(R.string.mail_detail_fragment_date_format_view_thread)));
                }
                llDocDetail.addView(rowDocDetail);
            }
        }

        if (model.getAuthorisedBy() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("AuthorisedBy");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getAuthorisedBy());
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getAuthor() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("Author");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getAuthor());
                llDocDetail.addView(rowDocDetail);
            }
        }
        // Review status and review source are always shown when present. A fixed English label is
        // used when the project defines none.
        if (model.getReviewStatus() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("ReviewStatus");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
            } else {
                tvLable.setText("Review Status");
            }
            tvData.setText(model.getReviewStatus());
            llDocDetail.addView(rowDocDetail);
        }
        if (model.getReviewSource() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("ReviewSource");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
            } else {
                tvLable.setText("Review Source");
            }
            tvData.setText(model.getReviewSource());
            llDocDetail.addView(rowDocDetail);
        }
        if (model.getComments() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("Comments");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getComments());
                llDocDetail.addView(rowDocDetail);
            }
        }
        if (model.getComments2() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("Comments2");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getComments2());
                llDocDetail.addView(rowDocDetail);
            }
        }

        if ((model.getTagNumber() != null)) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("TagNumber");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getTagNumber());
                llDocDetail.addView(rowDocDetail);
            }
        }
        if ((model.getContractNo() != null)) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("ContractNumber");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);

                // Same comma join as the attributes, written by testing for the last index instead
                // of the first. Each part is also written to the error log.
                String
                    atrributeArray[] = model.getContractNo().split(getString(R.string.split));
                for (int k = 0; k < atrributeArray.length; k++) {
                    Log.e("Attribute 1", atrributeArray[k]);

                    if (k == (atrributeArray.length - 1)) {
                        tvData.append(atrributeArray[k]);
                    } else {
                        tvData.append(atrributeArray[k] + ",");
                    }
                }
                llDocDetail.addView(rowDocDetail);
            }
        }
        if ((model.getVendorDocumentNumber() != null)) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("VendorDocumentNumber");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getVendorDocumentNumber());
                llDocDetail.addView(rowDocDetail);
            }
        }
        if ((model.getVendorRevision() != null)) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("VendorRev");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getVendorRevision());
                llDocDetail.addView(rowDocDetail);
            }
        }
        if ((model.getContractorDocumentNumber() != null)) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("ContractorDocumentNumber");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getContractorDocumentNumber());
                llDocDetail.addView(rowDocDetail);
            }
        }
        if ((model.getContractorRevision() != null)) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("ContractorRev");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getContractorRevision());
                llDocDetail.addView(rowDocDetail);
            }
        }

        if ((model.getPackageNumber() != null)) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("PackageNumber");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);

                // Package numbers are joined the same way as contract numbers, without the
                // logging.
                String
                    atrributeArray[] = model.getPackageNumber().split(getString(R.string.split));
                for (int k = 0; k < atrributeArray.length; k++) {
                    if (k == (atrributeArray.length - 1)) {
                        tvData.append(atrributeArray[k]);
                    } else {
                        tvData.append(atrributeArray[k] + ",");
                    }
                }
                llDocDetail.addView(rowDocDetail);
            }
        }
        if ((model.getAsBuiltRequired() != null)) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("AsBuiltRequired");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                if (model.getAsBuiltRequired().equalsIgnoreCase("true"))
                    tvData.setText(getString(R.string.yes));
                else
                    tvData.setText(getString(R.string.no));

                llDocDetail.addView(rowDocDetail);
            }
        }
        if ((model.getContractDeliverable() != null)) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("ContractDeliverable");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                if (model.getContractDeliverable().equalsIgnoreCase("true"))
                    tvData.setText(getString(R.string.yes));
                else
                    tvData.setText(getString(R.string.no));

                llDocDetail.addView(rowDocDetail);
            }
        }

        if ((model.getProjectField1() != null)) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("ProjectField1");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getProjectField1());
                llDocDetail.addView(rowDocDetail);
            }
        }
        if ((model.getProjectField2() != null)) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("ProjectField2");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getProjectField2());
                llDocDetail.addView(rowDocDetail);
            }
        }
        if ((model.getProjectField3() != null)) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("ProjectField3");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                tvData.setText(model.getProjectField3());
                llDocDetail.addView(rowDocDetail);
            }
        }
        if ((model.getCheck1() != null)) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("Check1");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                if (model.getCheck1().equalsIgnoreCase("true"))
                    tvData.setText(getString(R.string.yes));
                else
                    tvData.setText(getString(R.string.no));

                llDocDetail.addView(rowDocDetail);
            }
        }
        if ((model.getCheck2() != null)) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("Check2");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                if (model.getCheck2().equalsIgnoreCase("true"))
                    tvData.setText(getString(R.string.yes));
                else
                    tvData.setText(getString(R.string.no));
                llDocDetail.addView(rowDocDetail);
            }
        }

        if ((model.getMilestoneDate() != null)) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("MilestoneDate");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                // Unlike the other date rows, the milestone date is formatted without an empty
                // check.
                tvData.setText(Utils
                        .getFormatedDate(model.getMilestoneDate(), getString(R.string.mail_detail_fragment_date_format_view_thread)));
                llDocDetail.addView(rowDocDetail);
            }
        }
        if ((model.getPlannedSubmissionDate() != null)) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("PlannedSubmissionDate");
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                if (!TextUtils.isEmpty(model.getPlannedSubmissionDate())) {
                    tvData.setText(Utils
                            .getFormatedDate(model.getPlannedSubmissionDate(),
                                    getString(R.string.mail_detail_fragment_date_format_view_thread)));
                }
                llDocDetail.addView(rowDocDetail);
            }
        }

        if (model.getDateModified() != null) {
            View rowDocDetail = inflater.inflate(R.layout.row_doc_detail, null);
            TextView tvLable = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_lable);
            TextView tvData = (TextView) rowDocDetail.findViewById(R.id.row_doc_detail_tv_data);
            String objectFieldName = this.mDatabase.getFieldNameForDocIdentifier("DateModified");
            // When the project has no DateModified label, a second lookup by the saved project id
            // and "registered" supplies one. With neither label, the row is left out.
            String projectId = soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), null);
            if (TextUtils.isEmpty(objectFieldName)) {
                objectFieldName = this.mDatabase.getFieldNameForDocIdentifier(projectId, "registered");
            }
            if (!TextUtils.isEmpty(objectFieldName)) {
                tvLable.setText(objectFieldName);
                if (!TextUtils.isEmpty(model.getDateModified())) {
                    tvData.setText(Utils.getFormatedDate(model.getDateModified(),
                            getString(R.string.mail_detail_fragment_date_format_view_thread)));
                }
                llDocDetail.addView(rowDocDetail);
            }
        }

    }

    /**
     * Show Offline Toast to Notify Offline View
     */
    private void showOfflineToast() {
        // Shows a long toast with a custom layout to mark that the detail came from the offline
        // cache.
        Toast toast = new Toast(getActivity());
        toast.setDuration(Toast.LENGTH_LONG);
        LayoutInflater inflaterToast = LayoutInflater.from(getActivity());
        View vToastView = inflaterToast.inflate(R.layout.docs_offline_toast, null);
        toast.setView(vToastView);
        toast.show();
    }

    /**
     * Hide Document Detail Views and Show No Data Message
     */
    public void hideMailDetailViews() {
        // Used by the host to return the pane to its no-data state.
        this.tvNoData.setVisibility(View.VISIBLE);
        this.llDataContainer.setVisibility(View.GONE);
    }

    /**
     * Asks the server whether the document can be superseded by running a list search that
     * combines the document id with a lock term. A non-empty result marks the document as not
     * locked, and an empty result marks it as locked.
     */
    private class AsyncCheckDocLocStatus extends AsyncTask<String, Void, Void> {
        private WSDocList wsDocList;

        @Override
        protected Void doInBackground(String... params) {
            String txtDocDetail = "+id:" + params[0] + "+lock:zzzzzzzzzz";
            wsDocList = new WSDocList(getActivity());
            wsDocList.executeServiceForCheckDocLockStatus(txtDocDetail + "");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The flag changes only when the service object exists, and supersede is enabled
            // afterwards either way, so accessSdCardForDownload reads a settled isLockedDocument.
            if (wsDocList != null) {
                if (wsDocList.getListOfDocListModelData().size() > 0) {
                    isLockedDocument = false;
                    Log.v("Docs Lock Status", "Doc is not Locked");
                } else {
                    isLockedDocument = true;
                    Log.v("Docs Lock Status", "Doc is Locked");
                }
            }
            btnSuperSeed.setEnabled(true);
        }
    }

    /**
     * Loads one document detail off the main thread. onPreExecute shows a blocking wait dialog,
     * doInBackground fetches or parses by the source code in the second parameter, and
     * onPostExecute publishes the model and builds the view.
     */
    private class AsyncDocDetail extends AsyncTask<String, Void, Integer> {
        private WSDocDetail wsDocDetail;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog and the web-service helper are created only while the host is not
            // finishing, because a dialog cannot be shown over a finishing activity.
            if (!getActivity().isFinishing()) {
                mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage(getString(R.string.progress_dialog_wait));
                mProgressDialog.show();
                wsDocDetail = new WSDocDetail(getActivity());
                // The back key cancels the load, sends a back press to the host when it is one of
                // the listed activity types, and closes the dialog.
                mProgressDialog.setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                            if (asyncDocDetail != null) {
                                asyncDocDetail.cancel(true);

                                if (getActivity() instanceof DocsActivity) {
                                    getActivity().onBackPressed();
                                } else if (getActivity() instanceof FavoritesActivity) {
                                    getActivity().onBackPressed();
                                } else if (getActivity() instanceof TasksActivity) {
                                    getActivity().onBackPressed();
                                } else if (getActivity() instanceof DocsDetailForMailAttachmentActivity) {
                                    getActivity().onBackPressed();
                                } else if (getActivity() instanceof AttachemntDocsActivity) {
                                    getActivity().onBackPressed();
                                }
                                mProgressDialog.dismiss();
                            }
                        }
                        // Returning true consumes every key event, so keys other than back do
                        // nothing while the dialog is open.
                        return true;
                    }
                });
            }
        }

        @Override
        protected Integer doInBackground(String... params) {

            // The first parameter is the document id and the second the source code as text.
            // Online loads call the service. The other sources parse a stored response from the
            // mail-attachment table or the document detail table.
            if (Integer.valueOf(params[1]) == LOAD_FROM_WS) {
                wsDocDetail.executeService(params[0]);
                return LOAD_FROM_WS;
            } else if (Integer.valueOf(params[1]) == LOAD_FROM_MAIL_ATTACHMENT) {
                wsDocDetail.xmlParsingDocumentDetail(mDatabase.getResponseFromDocAttachmentDetail(params[0]));
                return LOAD_FROM_MAIL_ATTACHMENT;
            } else if (Integer.valueOf(params[1]) == LOAD_FROM_FAVORITE) {
                wsDocDetail.xmlParsingDocumentDetail(mDatabase.getResponseFromDocumentDetail(params[0]));
                return LOAD_FROM_FAVORITE;
            } else if (Integer.valueOf(params[1]) == LOAD_FROM_CACHE) {
                wsDocDetail.xmlParsingDocumentDetail(mDatabase.getResponseFromDocumentDetail(params[0]));
                return LOAD_FROM_CACHE;
            }
            return NO_INTERNET_CONNECTION;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // A cancelled task touches no views, because the back key or onDestroyView may have
            // already torn the screen down.
            if (isCancelled()) {
                return;
            }
            if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
                mProgressDialog.cancel();
            }

            // An unknown source code ends in the no-connection dialog.
            if (result == NO_INTERNET_CONNECTION) {
                Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_no_internet_connection), getActivity());
            } else {
                // The parsed model replaces the field. It is null when nothing could be fetched or
                // parsed, which shows the offline message instead of the detail.
                model = wsDocDetail.getDocsDetailModel();
                if (model != null) {
                    // Only loads from the cache code show the offline toast. Favorite and
                    // mail-attachment loads do not.
                    if (result == LOAD_FROM_CACHE) {
                        showOfflineToast();
                    }
                    if (Utils.isTablet(getActivity())) {
                        tvNoData.setVisibility(View.GONE);
                        llDataContainer.setVisibility(View.VISIBLE);
                    }
                    if (!(getActivity() instanceof AttachemntDocsActivity)) {
                        tvViewEventLog.setVisibility(View.VISIBLE);
                    }

                    llDocDetail.setVisibility(View.VISIBLE);
                    setDataToView(model);
                    // Only fresh server results are written to the cache. Reloading from the cache
                    // never re-inserts.
                    if (result == LOAD_FROM_WS) {
                        insertDocumentIntoCache(model);
                    }

                    // The lock check needs the network. Offline, supersede is enabled right away,
                    // and accessSdCardForDownload stops offline anyway.
                    if (WebService.isNetworkAvailable(getActivity())) {
                        new AsyncCheckDocLocStatus().execute(model.getDocId());
                    } else {
                        btnSuperSeed.setEnabled(true);
                    }
                } else {
                    tvOffline.setVisibility(View.VISIBLE);
                    llDataContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Stores a freshly fetched detail as a cache row, passing 0 where favorites pass 1, so it can
     * be shown offline later.
     */
    private void insertDocumentIntoCache(DocsDetailModel model) {
        // A maximum of 0, which is also the default when the preference is unset, turns caching
        // off.
        int maximumDocCacheSize = soldenorApp.sharedPreferences.getInt(getString(R.string.pref_max_doc_stored_in_cache), 0);
        if (maximumDocCacheSize > 0) {
            String projectId = soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), null);
            // Nothing is stored without a project id or when this document is already cached for
            // the project, so repeated views add no duplicates.
            if (!TextUtils.isEmpty(projectId) && !(soldenorApp.getDatabase().isDocumentCached(projectId, model.getDocId()))) {
                boolean isConfidential = false;
                if ("true".equalsIgnoreCase(model.getConfidential()))
                    isConfidential = true;
                // When the project's cache is over the maximum, deleteCachedDocument runs first to
                // make room, and the same insert follows in both branches.
                if (soldenorApp.getDatabase().checkDocumentCacheSizeExceed(projectId, maximumDocCacheSize)) {
                    soldenorApp.getDatabase().deleteCachedDocument(projectId);

                    soldenorApp.getDatabase().insertDocumentDetail(projectId, model.getDocId(), model.getDocumentNumber(),
                            model.getTitle(), model.getDocumentStatus(), model.getAuthor(), model.getDateCreated(),
                            model.getRevision(), model.getDiscipline(), model.getFileName(), model.getResponse(), 0, isConfidential);
                } else {
                    soldenorApp.getDatabase().insertDocumentDetail(projectId, model.getDocId(), model.getDocumentNumber(),
                            model.getTitle(), model.getDocumentStatus(), model.getAuthor(), model.getDateCreated(),
                            model.getRevision(), model.getDiscipline(), model.getFileName(), model.getResponse(), 0, isConfidential);
                }
            }
        }
    }

    /**
     * Stops a running detail load, closes any wait dialog and unregisters the download receiver,
     * so no callback runs against the destroyed views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if ((asyncDocDetail != null) && (asyncDocDetail.getStatus() == Status.RUNNING)) {
            asyncDocDetail.cancel(true);
        }

        if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
            mProgressDialog.dismiss();
        }

        // Unregisters only while downloads are pending, matching the registration rule. It resets
        // the count so that a later enqueue registers the receiver again.
        if (pendingDownloads > 0) {
            getActivity().unregisterReceiver(broadcastReceiver);
            pendingDownloads = 0;
        }
    }

    /**
     * Resumes the action that asked for storage permission: code 9 the supersede flow, 11 the
     * attachment open or download, 10 the favorite save. A denial or an empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        if ((requestCode == 9) && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            accessSdCardForDownload();
        }

        if ((requestCode == 11) && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            localAttachmentDownloader(file, docIdString);
        }
        if ((requestCode == 10) && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            setDocumentAsFavorite();
        }
    }

    /**
     * Only code 508 from the supersede screen with RESULT_OK is handled. It passes RESULT_OK on to
     * the host's caller and finishes the host.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 508) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    }

}
