/*
 * Shows one mail in full inside a host screen. loadData picks a source: the web service when the
 * network is up, otherwise the favorite store or the local mail cache. It runs AsyncMailDetail,
 * whose onPostExecute fills every field through setDataToView. The thread toggle fetches the
 * thread through the same task and adds rows whose clicks re-render that entry; threadSelectedPos
 * then decides which mail reply, reply-all and forward act on. Attachments are fetched with the
 * system DownloadManager, and a receiver uses queue ids kept in downloadHasMap to update their
 * rows. onCreateView must run before loadData, because loadData uses the views and the app object
 * bound there.
 */
package com.soldenor.aconexmobileandroid.fragment;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback;
import androidx.core.content.FileProvider;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.database.DatabaseField;
import com.soldenor.aconexmobileandroid.interfaces.OnFavoriteClick;
import com.soldenor.aconexmobileandroid.model.DocsDetailModel;
import com.soldenor.aconexmobileandroid.model.FileModel;
import com.soldenor.aconexmobileandroid.model.MailDetailModel;
import com.soldenor.aconexmobileandroid.utils.AppPermissions;
import com.soldenor.aconexmobileandroid.utils.FileUtil;
import com.soldenor.aconexmobileandroid.utils.SimpleCrypto;
import com.soldenor.aconexmobileandroid.utils.SimpleCryptoAndroidPie;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.soldenor.aconexmobileandroid.view.DocsDetailForMailAttachmentActivity;
import com.soldenor.aconexmobileandroid.view.FavoritesActivity;
import com.soldenor.aconexmobileandroid.view.MailActivity;
import com.soldenor.aconexmobileandroid.view.NewMailActivity;
import com.soldenor.aconexmobileandroid.view.TasksActivity;
import com.soldenor.aconexmobileandroid.webservice.WSDocDetail;
import com.soldenor.aconexmobileandroid.webservice.WSMailDetail;
import com.soldenor.aconexmobileandroid.webservice.WSMailForwardSchema;
import com.soldenor.aconexmobileandroid.webservice.WSMailMarkAsUnread;
import com.soldenor.aconexmobileandroid.webservice.WSMailMarkRead;
import com.soldenor.aconexmobileandroid.webservice.WSMailReplySchema;
import com.soldenor.aconexmobileandroid.webservice.WSMailViewThread;
import com.soldenor.aconexmobileandroid.webservice.WebService;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.configuration.sharing.ShareFeatures;
import com.pspdfkit.exceptions.PSPDFKitInitializationFailedException;
import com.pspdfkit.ui.PdfActivityIntentBuilder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnClickListener so that every clickable header, toggle and button is handled by view
 * id in one onClick. The permission callback resumes a download after a storage request with code
 * 3 (a single attachment) or code 11 (all attachments of a new favorite).
 */
public class MailDetailFragment extends Fragment implements
		OnClickListener, OnRequestPermissionsResultCallback {

	/**
	 * Header, recipient, attribute and section-label views are bound once in onCreateView.
	 * setDataToView writes them for each mail, and removeChildViewFromRow blanks them before the
	 * next one.
	 */
	private TextView tvMailNo, tvMailType, tvTo, tvFrom, tvSentDate,
			tvCc, tvBcc, tvStatus, tvSubject, tvAttributeValue1,
			tvAttributeValue2, tvAttributeValue3, tvAttributeValue4,
			tvAttributeLable1, tvAttributeLable2, tvAttributeLable3,
			tvAttributeLable4, tvResponseTypeByDate, tvViewThread,
			tvResponseTypeBy, tvMailToViewMore, tvMailCcViewMore,
			tvMailBccViewMore, tvAttributeHeader, tvMessageHeader,
			tvRestrictedHeader, tvDetailHeader, tvHeader, tvMessageBody,
			tvNoData;

	/**
	 * Containers for the collapsible sections and for the overflow lists. The To, CC and BCC
	 * "more" layouts hold the recipients after the first one of each distribution type, and they
	 * stay hidden until their "view more" label is tapped.
	 */
	private LinearLayout llMailToViewMore, llAttachment, llViewThread,
			llMailCc, llMailCcMore, llMailBcc, llMailBccMore, llCustomFieldsHeader,
			llMailDetailMessageBodyHeader, llMailMessageBody, llMailAttributeBody,
			llMailAttributeHeader, llMailAttributeBodyAtt1,
			llMailAttributeBodyAtt2, llMailAttributeBodyAtt3,
			llMailAttributeBodyAtt4, llResponseTypeBy, llCustomFields, llRestrictedFields,
			llRestrictedFieldsHeader;
	/**
	 * Shows a body that looks like markup. Plain bodies go to tvMessageBody through Html.fromHtml
	 * instead.
	 */
	private WebView wvMessageBody;
	/**
	 * The recipient map currently being read by the loop in setDataToView; only its Name and
	 * DistributionType entries are used there.
	 */
	private Map<String, String> toUserMap;
	/**
	 * Obtained in loadData. It enqueues local attachment downloads and is queried by the receiver
	 * for the final status of each download.
	 */
	private DownloadManager downloadManager;
	/**
	 * One instance serves the mail-detail, thread and offline loads. A PENDING task is executed,
	 * and a new one is created only when the field is null or FINISHED, so a request made while a
	 * task is RUNNING is dropped.
	 */
	private AsyncMailDetail asyncMailDetail;
	private AsyncDocDetail asyncDocDetail;
	private AsyncForwardSchema asyncForwardSchema;
	private AsyncReplySchema asyncReplySchema;
	private AsyncMailMarkAsUnread asyncMailMarkAsUnread;
	/**
	 * Maps a DownloadManager queue id to the attachment row whose status text, progress bar and
	 * icon change when that download completes. It is recreated in loadData, and the receiver
	 * unregisters itself once the map is empty.
	 */
	private HashMap<Long, View> downloadHasMap;
	private SoldenorApp soldenorApp;
	private View view;
	/**
	 * The attachment file last resolved by setDataToView or by the favorite download. The row
	 * click listeners and the permission callback read this shared field when they run, so they
	 * use whatever value it holds at that moment.
	 */
	private File actualFile;
	private DatabaseField databaseField;
	/**
	 * mailNo is the id given to loadData and sent by mark-read and mark-unread. fileName and
	 * attachmentId carry the last clicked attachment into onRequestPermissionsResult.
	 */
	private String schemaValues = "", mailNo, fileName, attachmentId;
	private final String TAG = getClass().getSimpleName();
	/**
	 * Toolbar buttons. loadData hides compose, reply and mark-unread for mailbox type 3 and always
	 * shows the favorite button.
	 */
	private ImageButton ibMarkUnRead, ibFavorite, ibReply, ibComposeMail;
	/**
	 * Progress bar and status text of the last local attachment row built. The click listener and
	 * onRequestPermissionsResult update these shared references.
	 */
	private ProgressBar pbIndicator;
	private TextView tvFileDownload;
	/**
	 * The three Shown flags track the expanded overflow lists. isThreadServiceCall means the
	 * thread was already requested for this mail, so later taps only toggle visibility. isReplyAll
	 * tells AsyncReplySchema which compose screen to open once the schema arrives.
	 */
	private boolean isFavorite = false, isMailToShown = false,
			isMailCcShown = false, isMailBccShown = false,
			isThreadServiceCall = false, isThreadShown = false,
			isReplyAll = false;
	/**
	 * noOfAttachmentShown comes from preferences in loadData. threadSelectedPos indexes
	 * detailModelsList for reply and forward. The three counters hold how many recipients follow
	 * the first of each type, which drives the "+N" labels.
	 */
	private int noOfAttachmentShown = 0, threadSelectedPos = 0, countTo = 0,
			countCc = 0, countBcc = 0;
	/**
	 * These modes are passed as the first AsyncMailDetail parameter and returned from
	 * doInBackground, so onPostExecute knows which parsed list to read. NO_INTERNET_CONNECTION
	 * also stands for "nothing cached" and for any unknown mode.
	 */
	private final int WS_MAIL_DETAIL = 1, WS_VIEW_MAIL_THREAD = 2,
			DB_FAVORITE_MAIL = 3, DB_CACHE_MAIL = 4, NO_INTERNET_CONNECTION = 5,
			TASK_REFRESH_MAIL_COUNT = 0;
	/**
	 * Parsed models of the loaded mail. After a thread load it holds every mail of the thread;
	 * index 0 is the one used by favorite, unfavorite and the document-attachment insert.
	 */
	private ArrayList<MailDetailModel> detailModelsList;
	/**
	 * The model currently on screen, set by setDataToView. Attachment download URLs and the reply
	 * sender data are read from it.
	 */
	private MailDetailModel mailDetailModel;
	private View viewDivider;
	private RelativeLayout rlParent, rlDataContainer;
	/**
	 * A mailBoxType of 3 hides compose, reply and mark-unread, and the value is also stored with
	 * each cached mail. mailPositionInList is handed back to onFavoriteClick when a favorite is
	 * removed; -1 means no position was given.
	 */
	private int mailBoxType, mailPositionInList = -1;
	/**
	 * A dialog shared by the schema, mark-unread and document tasks. Whichever of them assigns it
	 * last owns it, and onDestroyView dismisses whatever it still holds.
	 */
	private ProgressDialog progressDialog;
	private OnFavoriteClick onFavoriteClick;
	/**
	 * A shared file taken from the host intent. When it is set, the reply and forward screens
	 * receive it and are started for request 508, whose OK result finishes the host.
	 */
	private FileModel fileModel;
	private AppPermissions appPermissions;
	/**
	 * Each flag is true while its section is collapsed. A header tap expands when the flag is true
	 * and collapses when it is false, then flips it, so the first tap on a fresh section collapses
	 * it.
	 */
	private boolean isMessageBodyDisplay = false, isDetailBodyDisplay = false,
			isAttributeBodyDisplay = false, isRestrictedFieldsDisplay = false;

	/**
	 * Inflates and binds the layout, wires the click listeners, names the attribute labels from
	 * the local schema table, and chooses between the empty state and the data state. loadData
	 * depends on everything set up here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout parameters are not resolved against the
		// container.
		View rootView = inflater.inflate(R.layout.mail_detail_fragment, null);
		// The application context is cast to the app class, which owns the database and the shared
		// preferences used throughout this fragment.
		soldenorApp = (SoldenorApp) getActivity().getApplicationContext();
		databaseField = new DatabaseField();

		appPermissions = new AppPermissions(this, getActivity());

		tvMailNo = (TextView) rootView
				.findViewById(R.id.mail_detail_fragment_tv_mail_no);
		tvMailType = (TextView) rootView
				.findViewById(R.id.mail_detail_fragment_tv_mail_type);
		tvTo = (TextView) rootView.findViewById(R.id.mail_detail_fragment_tv_to);
		tvFrom = (TextView) rootView
				.findViewById(R.id.mail_detail_fragment_tv_from);
		tvSentDate = (TextView) rootView
				.findViewById(R.id.mail_detail_fragment_tv_sent_date);
		tvStatus = (TextView) rootView
				.findViewById(R.id.mail_detail_fragment_tv_status);
		tvSubject = (TextView) rootView
				.findViewById(R.id.mail_detail_fragment_tv_subject);
		tvCc = (TextView) rootView.findViewById(R.id.mail_detail_fragment_tv_cc);
		tvMailCcViewMore = (TextView) rootView
				.findViewById(R.id.mail_detail_fragment_tv_cc_view_more);
		tvBcc = (TextView) rootView
				.findViewById(R.id.mail_detail_fragment_tv_bcc);
		tvMailBccViewMore = (TextView) rootView
				.findViewById(R.id.mail_detail_fragment_tv_bcc_view_more);
		tvViewThread = (TextView) rootView
				.findViewById(R.id.mail_detail_fragment_tv_view_thread);
		tvMailToViewMore = (TextView) rootView
				.findViewById(R.id.mail_detail_fragment_tv_to_view_more);
		tvHeader = (TextView) rootView.findViewById(R.id.mail_detail_fragment_tv_mail_result);
		tvMessageBody = (TextView) rootView.findViewById(R.id.mail_detail_fragment_tv_message_body);
		tvNoData = (TextView) rootView.findViewById(R.id.mail_detail_fragment_tv_no_data);

		llMailToViewMore = (LinearLayout) rootView
				.findViewById(R.id.mail_detail_fragment_ll_mail_to_view_more);
		llMailCc = (LinearLayout) rootView
				.findViewById(R.id.mail_detail_fragment_ll_mail_cc);
		llMailCcMore = (LinearLayout) rootView
				.findViewById(R.id.mail_detail_fragment_ll_mail_cc_view_more);
		llMailBcc = (LinearLayout) rootView
				.findViewById(R.id.mail_detail_fragment_ll_mail_bcc);
		llMailBccMore = (LinearLayout) rootView
				.findViewById(R.id.mail_detail_fragment_ll_mail_bcc_view_more);
		llAttachment = (LinearLayout) rootView
				.findViewById(R.id.mail_detail_fragment_ll_attachment);
		llViewThread = (LinearLayout) rootView
				.findViewById(R.id.mail_detail_fragment_ll_view_thread);
		llCustomFieldsHeader = (LinearLayout) rootView.findViewById(R.id.mail_detail_fragment_ll_detail_body_header);
		llRestrictedFieldsHeader = (LinearLayout) rootView.findViewById(R.id.mail_detail_fragment_ll_restricted_body_header);
		llCustomFields = (LinearLayout) rootView.findViewById(R.id.mail_detail_fragment_ll_detail_body);
		llRestrictedFields = (LinearLayout) rootView.findViewById(R.id.mail_detail_fragment_ll_restricted_body);
		llMailDetailMessageBodyHeader = (LinearLayout) rootView.findViewById(R.id.mail_detail_fragment_ll_message_body_header);
		llMailMessageBody = (LinearLayout) rootView.findViewById(R.id.mail_detail_fragment_ll_message_body);
		llMailAttributeHeader = (LinearLayout) rootView.findViewById(R.id.mail_detail_fragment_ll_attribute_body_header);
		llMailAttributeBody = (LinearLayout) rootView.findViewById(R.id.mail_detail_fragment_ll_attribute_body);
		llMailAttributeBodyAtt1 = (LinearLayout) rootView
				.findViewById(R.id.mail_detail_fragment_ll_attribute_1);
		llMailAttributeBodyAtt2 = (LinearLayout) rootView
				.findViewById(R.id.mail_detail_fragment_ll_attribute_2);
		llMailAttributeBodyAtt3 = (LinearLayout) rootView
				.findViewById(R.id.mail_detail_fragment_ll_attribute_3);
		llMailAttributeBodyAtt4 = (LinearLayout) rootView
				.findViewById(R.id.mail_detail_fragment_ll_attribute_4);
		llResponseTypeBy = (LinearLayout) rootView
				.findViewById(R.id.mail_detail_fragment_ll_response_by_value);

		tvAttributeValue1 = (TextView) rootView
				.findViewById(R.id.mail_detail_fragment_tv_arritubute_1);
		tvAttributeValue2 = (TextView) rootView
				.findViewById(R.id.mail_detail_fragment_tv_arritubute_2);
		tvAttributeValue3 = (TextView) rootView
				.findViewById(R.id.mail_detail_fragment_tv_arritubute_3);
		tvAttributeValue4 = (TextView) rootView
				.findViewById(R.id.mail_detail_fragment_tv_arritubute_4);
		tvAttributeLable1 = (TextView) rootView
				.findViewById(R.id.mail_detail_fragment_lbl_arritubute_1);
		tvAttributeLable2 = (TextView) rootView
				.findViewById(R.id.mail_detail_fragment_lbl_arritubute_2);
		tvAttributeLable3 = (TextView) rootView
				.findViewById(R.id.mail_detail_fragment_lbl_arritubute_3);
		tvAttributeLable4 = (TextView) rootView
				.findViewById(R.id.mail_detail_fragment_lbl_arritubute_4);

		tvResponseTypeBy = (TextView) rootView
				.findViewById(R.id.mail_detail_fragment_lbl_response_by);
		tvResponseTypeByDate = (TextView) rootView
				.findViewById(R.id.mail_detail_fragment_tv_response_by);

		tvAttributeHeader = (TextView) rootView.findViewById(R.id.mail_detail_fragment_lbl_arritubute);
		tvMessageHeader = (TextView) rootView.findViewById(R.id.mail_detail_fragment_lbl_message);
		tvDetailHeader = (TextView) rootView.findViewById(R.id.mail_detail_fragment_lbl_detail);
		tvRestrictedHeader = (TextView) rootView.findViewById(R.id.mail_detail_fragment_lbl_restricted);

		ibMarkUnRead = (ImageButton) rootView
				.findViewById(R.id.mail_detail_fragment_imgbtn_unread);
		ibMarkUnRead.setOnClickListener(this);

		// Section headers toggle collapse through onClick. setDataToView later removes the message
		// header's listener when the body is plain text or empty.
		llMailAttributeHeader.setOnClickListener(this);
		llMailDetailMessageBodyHeader.setOnClickListener(this);
		llCustomFieldsHeader.setOnClickListener(this);
		llRestrictedFieldsHeader.setOnClickListener(this);

		rlParent = (RelativeLayout) rootView
				.findViewById(R.id.mail_detail_fragment_rl_parent);
		rlDataContainer = (RelativeLayout) rootView
				.findViewById(R.id.mail_detail_fragment_rl_detail_data);

		wvMessageBody = (WebView) rootView
				.findViewById(R.id.mail_detail_fragment_wv_message_body);

		ibFavorite = (ImageButton) rootView
				.findViewById(R.id.mail_detail_fragment_imgbtn_favorite);
		ibReply = (ImageButton) rootView
				.findViewById(R.id.mail_detail_fragment_imgbtn_rply);
		ibComposeMail = (ImageButton) rootView
				.findViewById(R.id.mail_detail_fragment_imgbtn_compose_mail);

		viewDivider = rootView
				.findViewById(R.id.fragment_mail_attachment_data_view_divider);

		tvMailToViewMore.setOnClickListener(this);
		tvMailCcViewMore.setOnClickListener(this);
		tvMailBccViewMore.setOnClickListener(this);
		tvViewThread.setOnClickListener(this);
		ibFavorite.setOnClickListener(this);
		ibReply.setOnClickListener(this);
		ibComposeMail.setOnClickListener(this);

		// In any of the three hosts running on a tablet, the divider is shown and the header title
		// is cleared. Other hosts and phones keep the layout defaults.
		if (getActivity() instanceof MailActivity
				&& ((MailActivity) getActivity()).isTablet()) {
			viewDivider.setVisibility(View.VISIBLE);
			tvHeader.setText("");
		} else if (getActivity() instanceof TasksActivity
				&& ((TasksActivity) getActivity()).isTablet()) {
			viewDivider.setVisibility(View.VISIBLE);
			tvHeader.setText("");
		} else if (getActivity() instanceof FavoritesActivity
				&& ((FavoritesActivity) getActivity()).isTablet()) {
			viewDivider.setVisibility(View.VISIBLE);
			tvHeader.setText("");
		}

		// Each schema row whose identifier equals an attribute label's tag renames that label to
		// the row's field name, but only when the row's schema-values column is non-empty. Labels
		// with no match keep their text from the layout.
		Cursor cursor = soldenorApp.getDatabase().getMailEntityCreationSchemaValues();
		for (int i = 0; i < cursor.getCount(); i++) {
			// The cursor is moved by index, so every row is checked against all four labels.
			cursor.moveToPosition(i);
			if (tvAttributeLable1
					.getTag()
					.toString()
					.equals(cursor
							.getString(cursor
									.getColumnIndex(databaseField.MAIL_SCHEMA_ENTITY_CREATION_IDENTIFIER)))) {
				if (cursor
						.getString(
								cursor.getColumnIndex(databaseField.MAIL_SCHEMA_ENTITY_CREATION_SCHEMAVALUES))
								.length() > 0) {
					tvAttributeLable1
							.setText(cursor.getString(cursor
									.getColumnIndex(databaseField.MAIL_SCHEMA_ENTITY_CREATION_FIELD_NAME)));
				}
			}

			if (tvAttributeLable2
					.getTag()
					.toString()
					.equals(cursor
							.getString(cursor
									.getColumnIndex(databaseField.MAIL_SCHEMA_ENTITY_CREATION_IDENTIFIER)))) {
				if (cursor
						.getString(
								cursor.getColumnIndex(databaseField.MAIL_SCHEMA_ENTITY_CREATION_SCHEMAVALUES))
								.length() > 0) {
					tvAttributeLable2
							.setText(cursor.getString(cursor
									.getColumnIndex(databaseField.MAIL_SCHEMA_ENTITY_CREATION_FIELD_NAME)));
				}
			}
			if (tvAttributeLable3
					.getTag()
					.toString()
					.equals(cursor
							.getString(cursor
									.getColumnIndex(databaseField.MAIL_SCHEMA_ENTITY_CREATION_IDENTIFIER)))) {
				if (cursor
						.getString(
								cursor.getColumnIndex(databaseField.MAIL_SCHEMA_ENTITY_CREATION_SCHEMAVALUES))
								.length() > 0) {
					tvAttributeLable3
							.setText(cursor.getString(cursor
									.getColumnIndex(databaseField.MAIL_SCHEMA_ENTITY_CREATION_FIELD_NAME)));
				}
			}
			if (tvAttributeLable4
					.getTag()
					.toString()
					.equals(cursor
							.getString(cursor
									.getColumnIndex(databaseField.MAIL_SCHEMA_ENTITY_CREATION_IDENTIFIER)))) {
				if (cursor
						.getString(
								cursor.getColumnIndex(databaseField.MAIL_SCHEMA_ENTITY_CREATION_SCHEMAVALUES))
								.length() > 0) {
					tvAttributeLable4
							.setText(cursor.getString(cursor
									.getColumnIndex(databaseField.MAIL_SCHEMA_ENTITY_CREATION_FIELD_NAME)));
				}
			}
		}
		// The cursor is closed here; the label texts have already been copied out of it.
		cursor.close();

		// Tablets start on the no-data message until a mail loads, while phones show the data
		// container at once. onPostExecute switches both to the container.
		if (Utils.isTablet(getActivity())) {
			tvNoData.setVisibility(View.VISIBLE);
			rlDataContainer.setVisibility(View.GONE);
		} else {
			tvNoData.setVisibility(View.GONE);
			rlDataContainer.setVisibility(View.VISIBLE);
		}

		// A shared file in the launching intent is kept so that a later reply or forward can
		// attach it.
		if (getActivity().getIntent().hasExtra(getString(R.string.intent_shared_file_model))) {
			fileModel = getActivity().getIntent().getParcelableExtra(getString(R.string.intent_shared_file_model));
		}

		return rootView;
	}

	/**
	 * Lets the host show or hide the divider on its own, for example when the layout changes.
	 */
	public void setDividerVisibility(int visiblity) {
		viewDivider.setVisibility(visiblity);
	}

	/**
	 * Background setters for the host. The colors come from the app's color resources.
	 */
	public void setWhiteBG() {
		rlParent.setBackgroundColor(getResources().getColor(R.color.White));
	}

	public void setGrayBG() {
		rlParent.setBackgroundColor(getResources()
				.getColor(R.color.common_bg_gray));
	}

	/**
	 * Resets the screen for a new mail and starts loading it. Online, it uses WS_MAIL_DETAIL;
	 * offline, it uses DB_FAVORITE_MAIL when isFavorite is set and DB_CACHE_MAIL otherwise. For
	 * example, offline with isFavorite false reads the cache, and an empty cache ends in the
	 * no-connection alert.
	 */
	public void loadData(String mailNo, boolean isFavorite,
			boolean isMarkUnread, int mailBoxType,
			OnFavoriteClick onFavoriteClick, int mailPositionInList) {
		// The download manager reference and the queue-id map are replaced for every mail, so rows
		// tracked for an earlier mail are no longer in the map.
		downloadManager = (DownloadManager) getActivity().getSystemService(
				Context.DOWNLOAD_SERVICE);
		downloadHasMap = new HashMap<Long, View>();
		this.onFavoriteClick = onFavoriteClick;
		this.mailPositionInList = mailPositionInList;

		// Local attachment rows at or beyond this index are hidden by setDataToView. With the
		// default of 1, only the first is visible.
		noOfAttachmentShown = soldenorApp.sharedPreferences.getInt(getString(R.string.pref_attachment_shown_per_mail), 1);
		this.mailNo = mailNo;
		this.mailBoxType = mailBoxType;
		// Mailbox type 3 gets a read-only toolbar. Any other type shows compose and reply, and
		// shows mark-unread only when the caller asks for it.
		if (this.mailBoxType == 3) {
			ibComposeMail.setVisibility(View.GONE);
			ibReply.setVisibility(View.GONE);
			ibMarkUnRead.setVisibility(View.GONE);
		} else {
			ibComposeMail.setVisibility(View.VISIBLE);
			ibReply.setVisibility(View.VISIBLE);
			if (isMarkUnread) {
				ibMarkUnRead.setVisibility(View.VISIBLE);
			} else {
				ibMarkUnRead.setVisibility(View.GONE);
			}
		}

		// Favorite and thread state are reset before the views are cleared. The collapsed thread
		// label and arrow are restored only when thread rows exist from a previous mail.
		this.isFavorite = false;
		threadSelectedPos = 0;
		isThreadShown = false;
		// Blanks every field, overflow list, attachment row and custom-field row left from the
		// previous mail.
		removeChildViewFromRow();
		if (llViewThread.getChildCount() > 0) {
			tvViewThread.setText(getString(R.string.mail_detail_fragment_view_thread));
			tvViewThread.setCompoundDrawablesWithIntrinsicBounds(null,
					null, getResources().getDrawable(R.drawable.down_arrow),
					null);
			llViewThread.removeAllViews();
			llViewThread.setVisibility(View.GONE);
		}

		// The favorite icon and the isFavorite field follow the local database. The isFavorite
		// argument only chooses the offline source further down.
		if (soldenorApp.getDatabase().isMailFavorite(this.mailNo)) {
			ibFavorite.setVisibility(View.VISIBLE);
			ibFavorite.setImageDrawable(getActivity().getResources()
					.getDrawable(R.drawable.btn_favorite_hover));
			this.isFavorite = true;
		} else {
			ibFavorite.setVisibility(View.VISIBLE);
			ibFavorite.setImageDrawable(getActivity().getResources()
					.getDrawable(R.drawable.btn_favorite));
		}

		// The three branches differ only in the mode passed. A PENDING task is executed, a null or
		// FINISHED one is replaced, and a RUNNING one is left alone, so this request is then
		// dropped.
		if (WebService.isNetworkAvailable(getActivity())) {
			// Cleared so that the first thread tap on this mail fetches the thread again.
			isThreadServiceCall = false;
			if (asyncMailDetail != null
					&& asyncMailDetail.getStatus() == AsyncTask.Status.PENDING) {
				asyncMailDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(WS_MAIL_DETAIL), mailNo);
			} else if (asyncMailDetail == null
					|| asyncMailDetail.getStatus() == AsyncTask.Status.FINISHED) {
				asyncMailDetail = new AsyncMailDetail();
				asyncMailDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(WS_MAIL_DETAIL), mailNo);
			}
		} else {
			// Offline, favorites are parsed from their stored response and other mails from the
			// per-project cache.
			if (isFavorite) {
				if (asyncMailDetail != null
						&& asyncMailDetail.getStatus() == AsyncTask.Status.PENDING) {
					asyncMailDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(DB_FAVORITE_MAIL), mailNo);
				} else if (asyncMailDetail == null
						|| asyncMailDetail.getStatus() == AsyncTask.Status.FINISHED) {
					asyncMailDetail = new AsyncMailDetail();
					asyncMailDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(DB_FAVORITE_MAIL), mailNo);
				}
			} else {
				if (asyncMailDetail != null
						&& asyncMailDetail.getStatus() == AsyncTask.Status.PENDING) {
					asyncMailDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(DB_CACHE_MAIL), mailNo);
				} else if (asyncMailDetail == null
						|| asyncMailDetail.getStatus() == AsyncTask.Status.FINISHED) {
					asyncMailDetail = new AsyncMailDetail();
					asyncMailDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(DB_CACHE_MAIL), mailNo);
				}
			}
		}
	}

	/**
	 * Handles every click the fragment registered, by view id: recipient overflow toggles, the
	 * thread toggle, section collapse, favorite, reply, mark-unread and compose.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Compose opens an empty new-mail screen with the slide animation; nothing from the
			// current mail is passed.
			case R.id.mail_detail_fragment_imgbtn_compose_mail:
				Intent intentComposeMail = new Intent(getActivity(), NewMailActivity.class);
				startActivity(intentComposeMail);
				getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
				break;
			// Expanding shows the hidden CC rows with a hide label. Collapsing rebuilds "+N view
			// more" from countCc, so 3 extra CC recipients give "+3" followed by the view-more
			// text.
			case R.id.mail_detail_fragment_tv_cc_view_more:
				isMailCcShown = !isMailCcShown;
				if (isMailCcShown) {
					llMailCcMore.setVisibility(View.VISIBLE);
					tvMailCcViewMore.setText(getString(R.string.mail_detail_fragment_hide_more));
				} else {
					llMailCcMore.setVisibility(View.GONE);
					tvMailCcViewMore
							.setText("+" + countCc + " " + getString(R.string.mail_detail_fragment_view_more));
				}

				break;
			// The same toggle for BCC, with its label built from countBcc.
			case R.id.mail_detail_fragment_tv_bcc_view_more:
				isMailBccShown = !isMailBccShown;
				if (isMailBccShown) {
					llMailBccMore.setVisibility(View.VISIBLE);
					tvMailBccViewMore.setText(getString(R.string.mail_detail_fragment_hide_more));
				} else {
					llMailBccMore.setVisibility(View.GONE);
					tvMailBccViewMore.setText("+" + countBcc + " " + getString(R.string.mail_detail_fragment_view_more));
				}

				break;
			// The same toggle for To recipients, with its label built from countTo.
			case R.id.mail_detail_fragment_tv_to_view_more:
				isMailToShown = !isMailToShown;
				if (isMailToShown) {
					llMailToViewMore.setVisibility(View.VISIBLE);
					tvMailToViewMore.setText(getString(R.string.mail_detail_fragment_hide_more));
				} else {
					llMailToViewMore.setVisibility(View.GONE);
					tvMailToViewMore.setText("+" + countTo + " " + getString(R.string.mail_detail_fragment_view_more));
				}

				break;
			// Requires a thread id that is non-null, not the text "null" and not blank. The first
			// tap on a mail starts WS_VIEW_MAIL_THREAD and sets isThreadServiceCall; later taps
			// only show or hide the rows already added.
			case R.id.mail_detail_fragment_tv_view_thread:
				if (mailDetailModel != null && mailDetailModel.getThreadId() != null
						&& !mailDetailModel.getThreadId().equals("null") && mailDetailModel.getThreadId().trim().length() != 0) {
					if (WebService.isNetworkAvailable(getActivity())) {
						// Flipped before the fetch, so the first tap ends with isThreadShown true
						// and the layout visible while the rows are still loading.
						isThreadShown = !isThreadShown;
						// If the detail task is still RUNNING, neither branch starts a task, yet
						// isThreadServiceCall is still set to true.
						if (!isThreadServiceCall) {
							if (asyncMailDetail != null
									&& asyncMailDetail.getStatus() == AsyncTask.Status.PENDING) {
								asyncMailDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String
										.valueOf(WS_VIEW_MAIL_THREAD), mailDetailModel.getThreadId());
							} else if (asyncMailDetail == null
									|| asyncMailDetail.getStatus() == AsyncTask.Status.FINISHED) {
								asyncMailDetail = new AsyncMailDetail();
								asyncMailDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String
										.valueOf(WS_VIEW_MAIL_THREAD), mailDetailModel.getThreadId());
							}
							isThreadServiceCall = true;
							tvViewThread.setText(getString(R.string.mail_detail_fragment_hide_thread));
							tvViewThread.setCompoundDrawablesWithIntrinsicBounds(null, null,
									getResources().getDrawable(R.drawable.up_arrow), null);
						}

						// Visibility and label follow isThreadShown on every tap, including the
						// first, after the fetch has been started.
						if (isThreadShown) {
							llViewThread.setVisibility(View.VISIBLE);
							tvViewThread.setText(getString(R.string.mail_detail_fragment_hide_thread));
							tvViewThread.setCompoundDrawablesWithIntrinsicBounds(null, null,
									getResources().getDrawable(R.drawable.up_arrow), null);
						} else {
							llViewThread.setVisibility(View.GONE);
							tvViewThread.setText(getString(R.string.mail_detail_fragment_view_thread));
							tvViewThread.setCompoundDrawablesWithIntrinsicBounds(null, null,
									getResources().getDrawable(R.drawable.down_arrow), null);
						}
					} else {
						Utils.displayDialog(getString(R.string.app_name),
								getString(R.string.alert_no_internet_connection), getActivity());
					}
				} else {
					Utils.displayDialog(getString(R.string.app_name),
							getString(R.string.alert_mail_thread_not_found), getActivity());
				}
				break;
			// Mark-unread only opens a confirmation dialog; the request itself is sent from that
			// dialog.
			case R.id.mail_detail_fragment_imgbtn_unread:
				showMarkUnReadMailDialog();
				break;
			// For every section header, a true flag means collapsed. A tap then expands the
			// section with an up arrow and clears the flag; otherwise it collapses the section
			// with a down arrow and sets the flag.
			case R.id.mail_detail_fragment_ll_attribute_body_header:
				if (isAttributeBodyDisplay == true) {
					tvAttributeHeader.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(R.drawable.up_arrow), null);
					llMailAttributeBody.setVisibility(View.VISIBLE);
					isAttributeBodyDisplay = false;
				} else {
					tvAttributeHeader.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(R.drawable.down_arrow), null);
					llMailAttributeBody.setVisibility(View.GONE);
					isAttributeBodyDisplay = true;
				}
				break;
			// The message header toggles only while it still has this listener. Plain-text and
			// empty bodies remove it in setDataToView.
			case R.id.mail_detail_fragment_ll_message_body_header:
				if (isMessageBodyDisplay == true) {
					tvMessageHeader.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(R.drawable.up_arrow), null);
					llMailMessageBody.setVisibility(View.VISIBLE);
					isMessageBodyDisplay = false;
				} else {
					tvMessageHeader.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(R.drawable.down_arrow), null);
					llMailMessageBody.setVisibility(View.GONE);
					isMessageBodyDisplay = true;
				}
				break;
			// The custom-fields section uses the same collapse rule with isDetailBodyDisplay.
			case R.id.mail_detail_fragment_ll_detail_body_header:
				if (isDetailBodyDisplay == true) {
					tvDetailHeader.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(R.drawable.up_arrow), null);
					llCustomFields.setVisibility(View.VISIBLE);
					isDetailBodyDisplay = false;
				} else {
					tvDetailHeader.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(R.drawable.down_arrow), null);
					llCustomFields.setVisibility(View.GONE);
					isDetailBodyDisplay = true;
				}
				break;
			// The restricted-fields section uses the same rule. The fixed first child of
			// llRestrictedFields is hidden along with the rows.
			case R.id.mail_detail_fragment_ll_restricted_body_header:
				if (isRestrictedFieldsDisplay == true) {
					tvRestrictedHeader.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(R.drawable.up_arrow), null);
					llRestrictedFields.setVisibility(View.VISIBLE);
					isRestrictedFieldsDisplay = false;
				} else {
					tvRestrictedHeader.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(R.drawable.down_arrow), null);
					llRestrictedFields.setVisibility(View.GONE);
					isRestrictedFieldsDisplay = true;
				}
				break;
			// Add or remove is chosen from the isFavorite field, which loadData set from the
			// database and the add dialog sets to true.
			case R.id.mail_detail_fragment_imgbtn_favorite:
				if (!isFavorite) {
					showFavoriteDialog();
				} else {
					showUnFavoriteDialog();
				}
				break;
			// Reply options appear only after a load has produced at least one model.
			case R.id.mail_detail_fragment_imgbtn_rply:
				if (detailModelsList != null && detailModelsList.size() > 0) {
					showReplyForwardDialog();
				}
				break;
		}
	}

	/**
	 * Switches to the no-data message and hides the detail container. The loaded data and views
	 * are left as they are.
	 */
	public void hideMailDetailViews() {
		tvNoData.setVisibility(View.VISIBLE);
		rlDataContainer.setVisibility(View.GONE);
	}

	/**
	 * On confirm, restores the plain icon and deletes the first model's stored row with flag 1,
	 * the flag used by setMailAsFavorite. It then reports mailPositionInList to the listener and,
	 * on phones, leaves the screen with Back.
	 */
	private void showUnFavoriteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(R.string.dialog_remove_favorite_message);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ibFavorite.setImageDrawable(getResources().getDrawable(
								R.drawable.btn_favorite));
						// The row is matched by the mail id of the first model, not by mailNo.
						soldenorApp
								.getDatabase()
								.deleteMailFromMailDetail(

										detailModelsList.get(0).getMailId(),
										1);
						// The listener is optional; without one only the local row is removed.
						if (onFavoriteClick != null) {
							onFavoriteClick.onRemoveFromFavorite(mailPositionInList);
						}
						// On tablets the detail stays on screen beside the list.
						if (!Utils.isTablet(getActivity())) {
							getActivity().onBackPressed();
						}
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Asks before favoriting; cancel only closes the dialog.
	 */
	private void showFavoriteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(R.string.dialog_add_favorite_message);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Set before storing, so the next tap on the button offers removal.
						isFavorite = true;
						setMailAsFavorite();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Stores the first model as a favorite row, then downloads its attachments. Past 2 MB the user
	 * is asked first; otherwise the download starts at once. Either path may stop at a storage
	 * permission request with code 11, which resumes in onRequestPermissionsResult.
	 */
	private void setMailAsFavorite() {
		// Nothing happens when no model has been loaded.
		if (detailModelsList.size() > 0) {
			MailDetailModel mailDetailModel = detailModelsList.get(0);
			String toName = null, toOrganizationName = null;
			if (mailDetailModel != null) {
				// Only the first recipient is stored, with its name trimmed at the first "(" and
				// its organization taken separately.
				if (mailDetailModel.getToUserList().size() > 0) {
					toName = (String) mailDetailModel.getToUserList().get(0)
							.get("Name");
					// Keeps the text before the first "(", so "Site Lead (North)" gives "Site Lead
					// " with the trailing space.
					toName = toName.substring(0, toName.indexOf("("));
					toOrganizationName = (String) mailDetailModel
							.getToUserList().get(0).get("OrganizationName");
				}
				// Only local files and registered documents count toward the flag; entries from
				// getMailAttachment do not.
				String hasAttachment;
				if (mailDetailModel.getLocalFileAttachment().size() > 0
						|| mailDetailModel.getRegisteredDocumentAttachment()
								.size() > 0) {
					hasAttachment = "1";
				} else {
					hasAttachment = "0";
				}
				// Flag 1 marks a favorite row, while the cache path inserts with 0. The mailbox
				// type is stored as -1 here instead of the current mailBoxType.
				soldenorApp
						.getDatabase()
						.insertMailDetail(

								soldenorApp.sharedPreferences
										.getString(
												getString(R.string.pref_project_id),
												""), mailDetailModel.getMailNo(),
								mailDetailModel.getMailId(),
								mailDetailModel.getMailSubject(),
								mailDetailModel.getMailType(),
								mailDetailModel.getMailSentDate(),
								mailDetailModel.getMailStatus(), toName,
								toOrganizationName, mailDetailModel.getMailFrom(),
								mailDetailModel.getMailFromOrganizationName(),
								mailDetailModel.getResponse(), 1,
								hasAttachment, -1, mailDetailModel.isConfidential());
				ibFavorite.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_favorite_hover));

				// Attachments larger than 2 MB in total need confirmation before downloading.
				if (Long.valueOf(mailDetailModel.getTotalAttachmentFileSize()) > 2L * 1024 * 1024) {
					// Example: a total of 3,145,728 bytes is over 2,097,152, so the size dialog is
					// shown before anything is downloaded.
					showFavoriteAttachmentDialog(mailDetailModel);
				} else {
					// When the check returns true, a request with code 11 is made, and the
					// download continues only from the permission callback.
					if (appPermissions.checkSdCardPermissions()) {
						appPermissions.requestSdCardPermissions(11, false);
					} else {
						downLoadAllAttachmentForAddToFavorite(mailDetailModel);
					}
				}
			}
		}
	}

	/**
	 * Makes each local attachment available under the favorite prefix. Missing files are
	 * downloaded straight to the prefixed name and existing plain files are renamed to it.
	 * Registered documents are then fetched by AsyncDocDetail. Only the first attachment is tied
	 * to its on-screen row.
	 */
	private void downLoadAllAttachmentForAddToFavorite(
			MailDetailModel mailDetailModel) {
		if (mailDetailModel.getLocalFileAttachment().size() > 0) {
			Log.v("Child Count", "" + llAttachment.getChildCount());
			for (int i = 0; i < mailDetailModel.getLocalFileAttachment()
					.size(); i++) {
				// Index 0 uses the first child of llAttachment, which is the one row setDataToView
				// attaches, so its progress views can be updated.
				if (i == 0) {
					Log.v("TAG", "" + llAttachment.getChildAt(i).getTag());
					View attachmentView = llAttachment.getChildAt(i);
					// Each entry is split on the app's split string; position 0 is the id, 1 the
					// size and 2 the file name.
					String[] attachmentData = mailDetailModel
							.getLocalFileAttachment().get(i)
							.split(getString(R.string.split));
					String attachmentFileName = attachmentData[2];
					// Colons become underscores, matching the name setDataToView stores on the
					// row.
					if (attachmentFileName.contains(":")) {
						attachmentFileName = attachmentFileName.replaceAll(":", "_");
					}
					RelativeLayout parent = (RelativeLayout) ((RelativeLayout) attachmentView)
							.getChildAt(0);

					// The stored name is the attachment id plus the last extension of the file
					// name. Id 42 with "plan.v2.pdf" gives "42.pdf"; a name without a dot gives
					// the bare id.
					String attachmentId = attachmentData[0]
							+ ((attachmentFileName.contains(".")) ? attachmentFileName
									.substring(attachmentFileName.lastIndexOf(".")) : "");
					File favoriteFile = new File(
							FileUtil.getExternalDownloadDirectoryPath() + File.separator
									+ getString(R.string.app_name) + File.separator
									+ getString(R.string.folder_mail_attachment)
									+ File.separator, getString(
							R.string.favorite_file_prefix) + attachmentId);
					// An existing favorite copy is preferred; otherwise the plain cached name is
					// tried.
					actualFile = favoriteFile.exists() ? favoriteFile : new File(
							FileUtil.getExternalDownloadDirectoryPath() + File.separator
									+ getString(R.string.app_name) + File.separator
									+ getString(R.string.folder_mail_attachment)
									+ File.separator, attachmentId);
					// Neither copy exists, so the download goes straight to the favorite-prefixed
					// name.
					if (!actualFile.exists()) {
						actualFile = new File(
								FileUtil.getExternalDownloadDirectoryPath() + File.separator
										+ getString(R.string.app_name) + File.separator
										+ getString(R.string.folder_mail_attachment)
										+ File.separator, getString(
								R.string.favorite_file_prefix) + attachmentId);
						// The system download provider is checked first. If it is disabled in any
						// of the three listed ways, an alert replaces the download.
						int state = getActivity().getPackageManager()
								.getApplicationEnabledSetting(
										"com.android.providers.downloads");
						if (state == COMPONENT_ENABLED_STATE_DISABLED
								|| state == COMPONENT_ENABLED_STATE_DISABLED_USER
								|| state == COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
							Utils.displayDialog(getString(R.string.app_name),
									getString(R.string.alert_download_manager_disable),
									getActivity());
						} else {
							// Child 2 of the row's inner layout receives the downloading text, and
							// child 4 is made visible while the download runs.
							TextView tvFileDownload = ((TextView) parent.getChildAt(2));
							tvFileDownload
									.setText(getString(R.string.mail_detail_fragment_downloading));
							parent.getChildAt(4).setVisibility(View.VISIBLE);
							// The inner layout's tag supplies the attachment id, and the row view
							// is passed so the receiver can update it on completion.
							localAttachmentDownloader(
									actualFile,
									parent.getTag().toString(),
									attachmentView,
									attachmentFileName);
						}
					} else if (actualFile != favoriteFile) {
						// Already downloaded: keep it as a favorite copy
						String attachmentOldName = actualFile.getName();
						// A plain copy already exists, so it is renamed to the favorite prefix and
						// actualFile is pointed at the new path.
						File newFile = new File(
								FileUtil.getExternalDownloadDirectoryPath()
										+ File.separator + getString(R.string.app_name)
										+ File.separator
										+ getString(R.string.folder_mail_attachment)
										+ File.separator, getString(
								R.string.favorite_file_prefix) + attachmentOldName);
						actualFile.renameTo(newFile);

						// actualFile now points at the prefixed name, which setDataToView also
						// looks for first.
						actualFile = new File(
								FileUtil.getExternalDownloadDirectoryPath() + File.separator
										+ getString(R.string.app_name) + File.separator
										+ getString(R.string.folder_mail_attachment)
										+ File.separator, getString(
										R.string.favorite_file_prefix) + attachmentOldName);
					}
				} else {
					// Later entries use the same naming but have no attached row, so null is
					// passed as the view and no completion update reaches the screen.
					String[] attachmentData = mailDetailModel
							.getLocalFileAttachment().get(i)
							.split(getString(R.string.split));
					String attachmentFileName = attachmentData[2];
					if (attachmentFileName.contains(":")) {
						attachmentFileName = attachmentFileName.replaceAll(":", "_");
					}
					String attachmentId = attachmentData[0]
							+ ((attachmentFileName.contains(".")) ? attachmentFileName
									.substring(attachmentFileName.lastIndexOf(".")) : "");
					File attachmentFile = new File(
							FileUtil.getExternalDownloadDirectoryPath() + File.separator
									+ getString(R.string.app_name) + File.separator
									+ getString(R.string.folder_mail_attachment)
									+ File.separator, attachmentId);
					// Missing files are downloaded directly to the favorite name after the same
					// download-provider check.
					if (!attachmentFile.exists()) {
						File destinationFile = new File(FileUtil.getExternalDownloadDirectoryPath()
								+ File.separator + getString(R.string.app_name)
								+ File.separator
								+ getString(R.string.folder_mail_attachment)
								+ File.separator, getString(
								R.string.favorite_file_prefix) + attachmentId);
						int state = getActivity().getPackageManager()
								.getApplicationEnabledSetting(
										"com.android.providers.downloads");
						if (state == COMPONENT_ENABLED_STATE_DISABLED
								|| state == COMPONENT_ENABLED_STATE_DISABLED_USER
								|| state == COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
							Utils.displayDialog(getString(R.string.app_name),
									getString(R.string.alert_download_manager_disable),
									getActivity());
						} else {
							// The raw id from the entry is the attachment id in the URL, and the
							// row is null.
							localAttachmentDownloader(destinationFile,
									attachmentData[0], null, attachmentFileName);
						}
					} else {
						// An existing plain copy is renamed to the favorite prefix; unlike index
						// 0, actualFile is not changed here.
						String attachmentOldName = attachmentFile.getName();
						File newFile = new File(
								FileUtil.getExternalDownloadDirectoryPath() + File.separator
										+ getString(R.string.app_name) + File.separator
										+ getString(R.string.folder_mail_attachment)
										+ File.separator, getString(
								R.string.favorite_file_prefix) + attachmentOldName);

						attachmentFile.renameTo(newFile);
					}
				}
			}
		}
		// Registered documents are fetched in the background by AsyncDocDetail, after the local
		// files have been handled.
		if (mailDetailModel.getRegisteredDocumentAttachment().size() > 0) {
			Log.v("Document Size",
					""
							+ mailDetailModel.getRegisteredDocumentAttachment()
									.size());

			// A PENDING task is executed with the list it was built with; a null or FINISHED task
			// is replaced by one built from this model's list.
			if (asyncDocDetail != null
					&& asyncDocDetail.getStatus() == AsyncTask.Status.PENDING) {
				asyncDocDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (asyncDocDetail == null
					|| asyncDocDetail.getStatus() == AsyncTask.Status.FINISHED) {
				asyncDocDetail = new AsyncDocDetail(mailDetailModel
						.getRegisteredDocumentAttachment());
				asyncDocDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	/**
	 * Asks before downloading a large favorite, showing the total size formatted by
	 * Utils.getFileSize. Confirm follows the same permission-then-download path as
	 * setMailAsFavorite; cancel leaves the mail favorited without its files.
	 */
	private void showFavoriteAttachmentDialog(
			final MailDetailModel mailDetailModel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(
				R.string.mail_detail_fragment_fav_attachment_dialog_title,
				Utils.getFileSize(String.valueOf(mailDetailModel
						.getTotalAttachmentFileSize()))));
		builder.setPositiveButton(
				getString(R.string.mail_detail_fragment_fav_attachment_dialog_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A true check leads to a storage request with code 11, and the download
						// resumes in onRequestPermissionsResult.
						if (appPermissions.checkSdCardPermissions()) {
							appPermissions.requestSdCardPermissions(11, false);
						} else {
							downLoadAllAttachmentForAddToFavorite(mailDetailModel);
						}
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(
				getString(R.string.mail_detail_fragment_fav_attachment_dialog_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Offers reply, reply all, forward and cancel. Each action opens the compose screen at once
	 * when its schema is stored locally for the selected thread mail; otherwise it fetches the
	 * schema when online, with the wait dialog and navigation on success.
	 */
	private void showReplyForwardDialog() {
		final Dialog mDialog = new Dialog(getActivity());
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.mail_rply_forward_dialog);
		Button btnReply = (Button) mDialog
				.findViewById(R.id.mail_rply_forward_dialog_btn_rply);
		Button btnReplyAll = (Button) mDialog
				.findViewById(R.id.mail_rply_forward_dialog_btn_rply_all);
		Button btnForward = (Button) mDialog
				.findViewById(R.id.mail_rply_forward_dialog_btn_forward);
		Button btnCancel = (Button) mDialog
				.findViewById(R.id.mail_rply_forward_dialog_btn_cancel);

		// Reply all is offered only when the first model has more than one recipient of any
		// distribution type.
		if (detailModelsList != null && detailModelsList.get(0).getToUserList().size() > 1) {
			btnReplyAll.setVisibility(View.VISIBLE);
		}

		btnReply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// isReplyAll is set before any fetch, so AsyncReplySchema opens the right screen
				// when it finishes.
				isReplyAll = false;
				// The schema check uses the mail at threadSelectedPos, which is 0 unless a thread
				// row was picked.
				if (soldenorApp
						.getDatabase()
						.isReplySchemaAvailable(
								detailModelsList.get(threadSelectedPos)
										.getMailId())) {
					goToReplyMailScreen();
				} else {
					if (WebService.isNetworkAvailable(getActivity())) {
						callReplySchemaAsync(true);
					} else {
						Utils.displayDialog(getString(R.string.app_name),
								getString(R.string.alert_no_internet_connection),
								getActivity());
					}
				}
			}
		});
		btnReplyAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// Reply all shares the reply schema, so its availability check and fetch are the
				// same as for reply.
				isReplyAll = true;
				if (soldenorApp
						.getDatabase()
						.isReplySchemaAvailable(
								detailModelsList.get(threadSelectedPos)
										.getMailId())) {
					goToReplyAllMailScreen();
				} else {
					if (WebService.isNetworkAvailable(getActivity())) {
						callReplySchemaAsync(true);
					} else {
						Utils.displayDialog(getString(R.string.app_name),
								getString(R.string.alert_no_internet_connection),
								getActivity());
					}
				}
			}
		});
		btnForward.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// Forward has its own schema, checked and fetched separately from reply.
				if (soldenorApp
						.getDatabase()
						.isForwardSchemaAvailable(
								detailModelsList.get(threadSelectedPos)
										.getMailId())) {
					goToForwardMailScreen();
				} else {
					if (WebService.isNetworkAvailable(getActivity())) {
						callForwardSchemaAsync(true);
					} else {
						Utils.displayDialog(getString(R.string.app_name),
								getString(R.string.alert_no_internet_connection),
								getActivity());
					}
				}
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog.show();
	}

	/**
	 * Confirms before marking the mail unread; cancel only closes the dialog.
	 */
	private void showMarkUnReadMailDialog() {
		final Dialog mDialog = new Dialog(getActivity());
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.mail_mark_unread_dialog);
		Button btnMarkAsUnread = (Button) mDialog
				.findViewById(R.id.mail_rply_forward_dialog_btn_mark_as_unread);
		Button btnCancel = (Button) mDialog
				.findViewById(R.id.mail_rply_forward_dialog_btn_cancel);

		btnMarkAsUnread.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// Online, the mark-unread task runs for mailNo. A PENDING task is executed, a null
				// or FINISHED one replaced, and a RUNNING one left alone. Offline shows an alert.
				if (WebService.isNetworkAvailable(getActivity())) {
					if (asyncMailMarkAsUnread != null
							&& asyncMailMarkAsUnread.getStatus() == AsyncTask.Status.PENDING) {
						asyncMailMarkAsUnread
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else if (asyncMailMarkAsUnread == null
							|| asyncMailMarkAsUnread.getStatus() == AsyncTask.Status.FINISHED) {
						asyncMailMarkAsUnread = new AsyncMailMarkAsUnread();
						asyncMailMarkAsUnread
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				} else {
					Utils.displayDialog(getString(R.string.app_name),
							getString(R.string.alert_no_internet_connection),
							getActivity());
				}
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog.show();
	}

	/**
	 * Only OK results act. Request 0 comes from compose opened in the tasks host, and 508 from
	 * compose opened with a shared file.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// From the tasks host, the detail is left with Back, and on phones TasksListFragment's
			// handler receives message 1.
			if (requestCode == 0) {
				if (getActivity() instanceof TasksActivity) {
					getActivity().onBackPressed();
					if (!Utils.isTablet(getActivity())) {
						Message message = new Message();
						message.what = 1;
						TasksListFragment.mHandler.sendMessage(message);
					}
				}
			} else 	if(requestCode == 508) {
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		}
	}

	/**
	 * Adds one row per thread mail, marks row 0 as selected, and wires each row to move the
	 * highlight and show that mail through setDataToView. The rows are read from detailModelsList,
	 * which onPostExecute sets to this same list just before the call.
	 */
	private void setMailThreadData(final ArrayList<MailDetailModel> mailModels) {
		for (int i = 0; i < mailModels.size(); i++) {
			// The layout is shown inside the loop, so an empty thread list leaves it as it was.
			llViewThread.setVisibility(View.VISIBLE);
			final View viewRow = ((LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.row_mail_view_thread, null);
			final RelativeLayout rlMailRow = (RelativeLayout) viewRow
					.findViewById(R.id.row_mail_view_thread_rl_mail_thread_view);
			TextView tvMailNo = (TextView) viewRow
					.findViewById(R.id.row_mail_view_thred_tv_mail_no);
			TextView tvFrom = (TextView) viewRow
					.findViewById(R.id.row_mail_view_thread_tv_from);
			TextView tvDate = (TextView) viewRow
					.findViewById(R.id.row_mail_view_thread_tv_date);
			ImageView ivMailIcon = (ImageView) viewRow
					.findViewById(R.id.row_mail_view_thread_iv_mail_icon);
			ImageView ivAttachment = (ImageView) viewRow
					.findViewById(R.id.row_mail_view_thread_iv_attachment);
			tvMailNo.setText(detailModelsList.get(i).getMailNo());
			tvFrom.setText(detailModelsList.get(i).getMailFrom() + " ("
					+ detailModelsList.get(i).getMailFromOrganizationName()
					+ ")");
			tvDate.setText(Utils.getFormatedDate(detailModelsList.get(i).getMailSentDate(),getString(R.string.mail_detail_fragment_date_format_view_thread)));
			// Every mail after the first gets the reply icon; the first keeps the layout's icon.
			if (i != 0) {
				ivMailIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_mail_rply));
			}
			// The attachment icon appears when any of the three attachment lists is non-empty.
			if (detailModelsList.get(i).getLocalFileAttachment().size() > 0
					|| detailModelsList.get(i).getMailAttachment().size() > 0
					|| detailModelsList.get(i).getRegisteredDocumentAttachment().size() > 0) {
				ivAttachment.setVisibility(View.VISIBLE);
			} else {
				ivAttachment.setVisibility(View.GONE);
			}
			// Row 0 starts selected, so reply and forward act on the first mail of the thread.
			if (i == 0) {
				rlMailRow.setBackgroundColor(getResources().getColor(
						(R.color.mail_list_selected)));
				threadSelectedPos = 0;
			}
			// The row's index is stored in its tag, so the click handler can find both its model
			// and, by child position, the row highlighted before it.
			viewRow.setTag(i);
			llViewThread.addView(viewRow);
			rlMailRow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e("Show Thread Detail", "" + viewRow.getTag());
					// Only a change of selection recolors rows. Tapping row 2 while row 0 is
					// selected gives row 2 the selected color, turns row 0 white and sets
					// threadSelectedPos to 2.
					if (threadSelectedPos != Integer.valueOf(viewRow.getTag()
							.toString())) {
						rlMailRow.setBackgroundColor(getResources().getColor(
								R.color.mail_list_selected));
						llViewThread
								.getChildAt(threadSelectedPos)
								.findViewById(
										R.id.row_mail_view_thread_rl_mail_thread_view)
								.setBackgroundColor(Color.WHITE);
						threadSelectedPos = Integer.valueOf(viewRow.getTag()
								.toString());
					}
					// The mail is re-rendered even when the selected row is tapped again.
					setDataToView(Integer.parseInt(viewRow.getTag().toString()));
				}
			});
		}

	}

	/**
	 * Clears every field, overflow list, attachment row and dynamic field row so that the next
	 * mail starts empty. It is called from loadData and at the start of each render.
	 */
	private void removeChildViewFromRow() {
		countTo = 0;
		countCc = 0;
		countBcc = 0;
		isMailToShown = false;
		isMailCcShown = false;
		isMailBccShown = false;
		tvTo.setText("");
		tvCc.setText("");
		tvBcc.setText("");
		tvStatus.setText("");
		tvSubject.setText("");
		tvMailNo.setText("");
		tvMailType.setText("");
		tvFrom.setText("");
		tvSentDate.setText("");
		// Loads empty content into the web view and hides it, together with the plain-text body
		// view.
		wvMessageBody.loadData("", "html/text", "UTF-8");
		wvMessageBody.setVisibility(View.GONE);
		tvMessageBody.setText("");
		tvMessageBody.setVisibility(View.GONE);

		// Labels visible from the previous mail are hidden and reset to the bare view-more text;
		// the "+N" part is rebuilt when recipients are added.
		if (tvMailToViewMore.getVisibility() == View.VISIBLE) {
			tvMailToViewMore.setVisibility(View.GONE);
			tvMailToViewMore
					.setText(getString(R.string.mail_detail_fragment_view_more));
		}
		if (tvMailCcViewMore.getVisibility() == View.VISIBLE) {
			tvMailCcViewMore.setVisibility(View.GONE);
			tvMailCcViewMore
					.setText(getString(R.string.mail_detail_fragment_view_more));
		}
		if (tvMailBccViewMore.getVisibility() == View.VISIBLE) {
			tvMailBccViewMore.setVisibility(View.GONE);
			tvMailBccViewMore
					.setText(getString(R.string.mail_detail_fragment_view_more));
		}
		if (llMailToViewMore.getVisibility() == View.VISIBLE) {
			llMailToViewMore.setVisibility(View.GONE);
		}
		if (llMailCc.getVisibility() == View.VISIBLE
				|| llMailCcMore.getVisibility() == View.VISIBLE) {
			llMailCc.setVisibility(View.GONE);
			llMailCcMore.setVisibility(View.GONE);
		}
		if (llMailBcc.getVisibility() == View.VISIBLE
				|| llMailBccMore.getVisibility() == View.VISIBLE) {
			llMailBcc.setVisibility(View.GONE);
			llMailBccMore.setVisibility(View.GONE);
		}
		// Attachment rows and overflow recipient rows are inflated fresh for each mail, so the old
		// ones are removed.
		if (llAttachment.getChildCount() > 0) {
			llAttachment.removeAllViews();
		}
		if (llMailToViewMore.getChildCount() > 0) {
			llMailToViewMore.removeAllViews();
		}
		if (llMailCcMore.getChildCount() > 0) {
			llMailCcMore.removeAllViews();
		}
		if (llMailBccMore.getChildCount() > 0) {
			llMailBccMore.removeAllViews();
		}
		if (llCustomFields.getChildCount() > 0) {
			llCustomFields.removeAllViews();
		}
		// Child 0 of the restricted section is kept and only the rows after it are removed, which
		// matches setDataToView's check for more than one child.
		if (llRestrictedFields.getChildCount() > 1) {
			int size = llRestrictedFields.getChildCount();
			llRestrictedFields.removeViews(1, size - 1);
		}
	}

	/**
	 * Enqueues a registered document by id, saved under the app folder in the public Downloads
	 * directory at destinationFilePath. It uses Basic credentials only and does not track
	 * completion. Any exception is printed and swallowed. It is called from AsyncDocDetail's
	 * background thread.
	 */
	private void documentAttachmentDownloader(String data, String title,
			String destinationFilePath) {
		try {
			// Makes sure the app folder exists before the download manager writes into it.
			soldenorApp.createAppFolderIfNotExist();

			// The URL is the base for the stored location, then the project path, the register
			// path, the document id and the download suffix.
			String mUrl = getString(
					R.string.base_url,
					soldenorApp.sharedPreferences.getString(
							getString(R.string.pref_select_location), null))
					+ getString(R.string.api_projects)
					+ soldenorApp.sharedPreferences.getString(
							getString(R.string.pref_project_id), "")
					+ getString(R.string.api_register)
					+ data
					+ getString(R.string.api_mail_attachment_download_markedup);

			Log.v("Docs URL --- >", mUrl);

			Utils utils = new Utils();
			Uri download_uri = Uri.parse(mUrl);
			DownloadManager.Request request = new DownloadManager.Request(
					download_uri);
			// A decryption failure is printed and leaves usernamePswd null.
			String usernamePswd = null;
			try {
				usernamePswd = SimpleCrypto
						.decrypt(SimpleCryptoAndroidPie.ENCRYPTION_KEY,
								soldenorApp.sharedPreferences
										.getString(
												getString(R.string.pref_login_usename_password),
												""));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The application key and type headers depend on whether the device counts as a
			// tablet.
			String testingPadKey = "";
			String applicationType = "";
			if (Utils.isTablet(getActivity())) {
				testingPadKey = "YOUR_TABLET_APPLICATION_KEY";
				applicationType = "ANDROID TABLET";
			} else {
				testingPadKey = "YOUR_PHONE_APPLICATION_KEY";
				applicationType = "ANDROID PHONE";
			}
			// Basic credentials are the decrypted stored login value, encoded as UTF-8 and then as
			// Base64 without line wraps.
			request.addRequestHeader("Authorization", "Basic "
					+ Base64.encodeToString(utils.encodeUTF8(usernamePswd),
							Base64.NO_WRAP));
			request.addRequestHeader("x-application-key", testingPadKey);
			request.addRequestHeader("key-state", "VALID");
			request.addRequestHeader("application-type", applicationType);

			request.setTitle(title);
			request.setDescription("Soldenor file Downloading...");
			// The path is relative to the public Downloads directory: the app name folder, then
			// destinationFilePath.
			request.setDestinationInExternalPublicDir(
					Environment.DIRECTORY_DOWNLOADS, getString(
							R.string.app_name)
							+ File.separator + destinationFilePath);

			DownloadManager downloadManager = (DownloadManager) getActivity()
					.getSystemService(Context.DOWNLOAD_SERVICE);
			// The queue id is not kept, so the receiver never updates any row for documents.
			downloadManager.enqueue(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If the file is missing, this enqueues its download and records it in the attachment cache.
	 * If it exists, this refreshes the cache timestamp and opens the file in an external viewer.
	 * Any failure is logged, and a given row is shown as failed.
	 */
	private void localAttachmentDownloader(File destinationFile,
			String attachmentId, View view, String title) {
		try {
			soldenorApp.createAppFolderIfNotExist();
			// Whether to download or to open is decided only by whether the file exists on disk.
			if (!destinationFile.exists()) {
				// The URL is the base for the stored location, then the project, the mail path
				// with the current model's mail id, the attachment segment, the attachment id and
				// the download suffix.
				String mUrl = getString(
						R.string.base_url,
						soldenorApp.sharedPreferences.getString(
								getString(R.string.pref_select_location),
								null))
						+ getString(R.string.api_projects)
						+ soldenorApp.sharedPreferences.getString(
								getString(R.string.pref_project_id), "")
						+ getString(R.string.api_mail)
						+ "/"
						+ mailDetailModel.getMailId()
						+ getString(R.string.api_mail_attachment_download)
						+ attachmentId
						+ getString(R.string.api_mail_attachment_download_markedup);

				Log.v("Mail URL", mUrl);

				Utils utils = new Utils();
				Uri download_uri = Uri.parse(mUrl);
				DownloadManager.Request request = new DownloadManager.Request(
						download_uri);

				// Unlike documentAttachmentDownloader, a decryption failure here goes to the outer
				// catch and marks the row as failed.
				String usernamePswd = SimpleCrypto
						.decrypt(SimpleCryptoAndroidPie.ENCRYPTION_KEY,
								soldenorApp.sharedPreferences
										.getString(
												getString(R.string.pref_login_usename_password),
												""));

				String testingPadKey = "";
				String applicationType = "";
				if (Utils.isTablet(getActivity())) {
					testingPadKey = "YOUR_TABLET_APPLICATION_KEY";
					applicationType = "ANDROID TABLET";
				} else {
					testingPadKey = "YOUR_PHONE_APPLICATION_KEY";
					applicationType = "ANDROID PHONE";
				}

				// A stored access token wins and is sent as Bearer; without one, Basic credentials
				// are sent.
				if (!TextUtils.isEmpty(soldenorApp.sharedPreferences.getString(getString(R.string.pref_access_token), ""))) {
					request.addRequestHeader("Authorization", "Bearer " + soldenorApp.sharedPreferences.getString(getString(R.string.pref_access_token), ""));
				} else {
					request.addRequestHeader("Authorization", "Basic " +
							Base64.encodeToString(utils.encodeUTF8(usernamePswd), Base64.NO_WRAP));
				}
				request.addRequestHeader("x-application-key", testingPadKey);
				request.addRequestHeader("key-state", "VALID");
				request.addRequestHeader("application-type", applicationType);

				request.setTitle(title);
				request.setDescription("Soldenor file Downloading...");
				// Only the name of destinationFile is used. Its folder is rebuilt under the public
				// Downloads directory from the app name and the mail-attachment folder.
				request.setDestinationInExternalPublicDir(
						Environment.DIRECTORY_DOWNLOADS, getString(
								R.string.app_name)
								+ File.separator
								+ getString(R.string.folder_mail_attachment)
								+ File.separator + destinationFile.getName());

				// Only downloads with a row are tracked, so the receiver ignores those started
				// without one.
				long queueId = downloadManager.enqueue(request);
				if (view != null) {
					downloadHasMap.put(queueId, view);
				}
				// The receiver is registered on every enqueue and unregisters itself once the
				// tracked map empties.
				getActivity().registerReceiver(
						broadcastReceiver,
						new IntentFilter(
								DownloadManager.ACTION_DOWNLOAD_COMPLETE));
				// Records the attachment id, the stored file name and the current time in
				// milliseconds in the attachment cache.
				soldenorApp
						.getDatabase()
						.insertMailAttachmentCache(
								attachmentId,
								destinationFile.getName(),
								String.valueOf(System.currentTimeMillis()));
			} else {
				// The file is already present, so its cache time is refreshed and it is opened in
				// an external viewer.
				soldenorApp.getDatabase().updateMailAttachmentCache(attachmentId,
						String.valueOf(System.currentTimeMillis()));
				// The content URI uses the package name plus ".provider" as the authority, so a
				// provider with that authority must be declared in the app manifest.
				final Uri fileUri = FileProvider.getUriForFile(
						getActivity().getApplicationContext(), getActivity()
								.getPackageName() + ".provider", destinationFile);
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				final MimeTypeMap myMime = MimeTypeMap.getSingleton();

				String mimeType;
				if (myMime
						.hasExtension(MimeTypeMap.getFileExtensionFromUrl(fileUri
								.toString()))) {
					mimeType = myMime
							.getMimeTypeFromExtension(MimeTypeMap
									.getFileExtensionFromUrl(fileUri.toString()));
				} else {
					mimeType = "*/*";
				}

				intent.setDataAndType(fileUri, mimeType);
				// Grants the chosen viewer read access to the content URI.
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// When no app can handle the type, an alert is shown instead of a crash.
				try {
					startActivity(intent);
				} catch (Exception e) {
					Utils.displayDialog(getString(R.string.app_name),
							getString(R.string.alert_no_application_found),
							getActivity());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure resets a given row to the fail text with the status re-enabled, so the
			// user can retry.
			if (view != null) {
				TextView tvRowStatus = (TextView) view
						.findViewById(R.id.row_attachment_detail_tv_tap_to_download);
				tvRowStatus.setText(getString(R.string.row_attachment_fail));
				tvRowStatus.setEnabled(true);
				view.findViewById(R.id.row_attachment_detail_pb_indicator)
						.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Renders detailModelsList at pos: header fields, body, recipients, the three attachment
	 * kinds, response-by, the four attributes, custom fields and restricted fields. An empty list
	 * does nothing, and a model whose id is null or "null" gets a not-found alert.
	 */
	private void setDataToView(int pos) {
		if (detailModelsList.size() > 0) {
			// Clearing first lets a thread row tap reuse the same views without leftover rows.
			removeChildViewFromRow();
			mailDetailModel = detailModelsList.get(pos);
			Log.v("Model List", "Size" + detailModelsList.size());

			// The model at pos becomes the current one before the check, so the download URL and
			// the reply data follow it even when the alert is shown.
			if (mailDetailModel != null && mailDetailModel.getMailId() != null
					&& !mailDetailModel.getMailId().equals("null")) {
				tvMailNo.setText(mailDetailModel.getMailNo());
				// Confidential mails get a marker after the number, separated by two spaces.
				if (mailDetailModel.isConfidential()) {
					tvMailNo.append("  " + getString(R.string.mail_detail_fragment_confidential));
				}
				// The mail type is shown in upper case.
				tvMailType.setText(mailDetailModel.getMailType().toUpperCase());
				tvFrom.setText(mailDetailModel.getMailFrom() + " ("
						+ mailDetailModel.getMailFromOrganizationName() + ")");
				tvSentDate.setText(Utils.getFormatedDate(
						mailDetailModel.getMailSentDate(),
						getString(R.string.mail_detail_fragment_date_format)));
				tvStatus.setText(mailDetailModel.getMailStatus());
				tvSubject.setText(mailDetailModel.getMailSubject());

				// A body counts as present only when it is non-null, non-empty and not the text
				// "null".
				if (mailDetailModel.getMailBody() != null
						&& mailDetailModel.getMailBody().toString().length() > 0 && !mailDetailModel.getMailBody().toString().equalsIgnoreCase("null")) {
					llMailDetailMessageBodyHeader.setVisibility(View.VISIBLE);
					llMailMessageBody.setVisibility(View.VISIBLE);
					Log.v("MailDetailFragment", mailDetailModel.getMailBody().toString());
					tvMessageHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.up_arrow), null);
					// The collapse listener is restored here because an earlier plain-text or
					// empty mail may have removed it.
					llMailDetailMessageBodyHeader.setOnClickListener(this);
					// A body containing "/>" or "</" is treated as HTML and goes to the web view.
					// Anything else goes through Html.fromHtml into the text view, with the
					// header's arrow and listener removed.
					if (mailDetailModel.getMailBody().toString().contains("/>") || mailDetailModel.getMailBody().toString().contains("</")) {
						wvMessageBody.setVisibility(View.VISIBLE);
						tvMessageBody.setVisibility(View.GONE);
						String encodedHtml;
						try {
							// The body is wrapped in html and body tags, then URL-encoded, because
							// loadData reads percent-encoded data.
							encodedHtml = URLEncoder.encode("<html><body>" +
									mailDetailModel.getMailBody() + "</body></html>", "utf-8");
							// URLEncoder writes spaces as "+", which loadData would show
							// literally, so each one becomes %20.
							String html = encodedHtml.replaceAll("\\+", "%20");
							wvMessageBody.loadData(html, "text/html; charset=utf-8",
									"UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						tvMessageHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						llMailDetailMessageBodyHeader.setOnClickListener(null);
						llMailDetailMessageBodyHeader.setVisibility(View.VISIBLE);
						llMailMessageBody.setVisibility(View.VISIBLE);
						// Both views are made visible here; the web view still holds the empty
						// content loaded by removeChildViewFromRow.
						wvMessageBody.setVisibility(View.VISIBLE);
						tvMessageBody.setVisibility(View.VISIBLE);
						if (!TextUtils.isEmpty(mailDetailModel.getMailBody())) {
							tvMessageBody.setText(Html.fromHtml(mailDetailModel.getMailBody().toString()));
						}
					}
				} else {
					// With no body, the header stays visible but cannot be collapsed.
					tvMessageHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					llMailDetailMessageBodyHeader.setVisibility(View.VISIBLE);
					llMailDetailMessageBodyHeader.setOnClickListener(null);
					llMailMessageBody.setVisibility(View.VISIBLE);
				}

				Log.v("ToUserMapList",
						"Size= " + mailDetailModel.getToUserList().size());
				// The first recipient of each type (TO, CC, BCC) fills the main line. Each later
				// one raises its counter, updates the "+N" label and adds a row to the hidden
				// overflow list. Types TO, TO, CC, TO give tvTo the first name, countTo 2 with two
				// overflow rows, and tvCc the third name.
				if (mailDetailModel.getToUserList().size() > 0) {
					boolean isToSet = false, isCcSet = false, isBccSet = false;
					for (int i = 0; i < mailDetailModel.getToUserList().size(); i++) {
						toUserMap = mailDetailModel.getToUserList().get(i);
						Log.v("Name and Distribution", (String) toUserMap
								.get("Name")
								+ "---"
								+ (String) toUserMap.get("DistributionType"));
						// A recipient with another or a missing type matches none of the three
						// branches. A missing DistributionType would throw on equals.
						if (toUserMap.get("DistributionType").equals("TO")
								&& !isToSet) {
							isToSet = true;
							tvTo.setText((String) toUserMap.get("Name"));
						} else if (toUserMap.get("DistributionType").equals(
								"TO")
								&& isToSet) {
							countTo += 1;
							tvMailToViewMore.setText("+" + countTo + " "
									+ getString(R.string.mail_detail_fragment_view_more));
							tvMailToViewMore.setVisibility(View.VISIBLE);
							final View viewToUser = ((LayoutInflater) getActivity()
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
									.inflate(R.layout.row_mail_detail_table, null);
							((TextView) viewToUser
									.findViewById(R.id.row_mail_detail_table_tv_name))
									.setText((String) toUserMap.get("Name"));
							// The overflow row is tagged with the recipient's index in the full
							// list.
							viewToUser.setTag(i);
							llMailToViewMore.addView(viewToUser);
						}
						if (toUserMap.get("DistributionType").equals("CC")
								&& !isCcSet) {
							isCcSet = true;

							llMailCc.setVisibility(View.VISIBLE);
							tvCc.setText((String) toUserMap.get("Name"));
						} else if (toUserMap.get("DistributionType").equals(
								"CC")
								&& isCcSet) {
							countCc += 1;
							tvMailCcViewMore.setText("+" + countCc + " "
									+ getString(R.string.mail_detail_fragment_view_more));
							tvMailCcViewMore.setVisibility(View.VISIBLE);

							final View viewCcUser = ((LayoutInflater) getActivity()
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
									.inflate(R.layout.row_mail_detail_table, null);
							((TextView) viewCcUser
									.findViewById(R.id.row_mail_detail_table_tv_name))
									.setText((String) toUserMap.get("Name"));
							viewCcUser.setTag(i);
							llMailCcMore.addView(viewCcUser);

						}
						if (toUserMap.get("DistributionType").equals("BCC")
								&& !isBccSet) {
							isBccSet = true;
							llMailBcc.setVisibility(View.VISIBLE);
							tvBcc.setText((String) toUserMap.get("Name"));
						} else if (toUserMap.get("DistributionType").equals(
								"BCC")
								&& isBccSet) {
							countBcc += 1;
							tvMailBccViewMore.setText("+" + countBcc + " "
									+ getString(R.string.mail_detail_fragment_view_more));
							tvMailBccViewMore.setVisibility(View.VISIBLE);

							final View viewBccUser = ((LayoutInflater) getActivity()
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
									.inflate(R.layout.row_mail_detail_table, null);
							((TextView) viewBccUser
									.findViewById(R.id.row_mail_detail_table_tv_name))
									.setText((String) toUserMap.get("Name"));
							viewBccUser.setTag(i);
							llMailBccMore.addView(viewBccUser);
						}
					}
				}

				// Each local attachment gets a row with a single or a multiple layout. With one
				// attachment the single layout can be tapped to download or open; with several, a
				// count opens the attachment fragment.
				if (mailDetailModel.getLocalFileAttachment().size() > 0) {
					llAttachment.setVisibility(View.VISIBLE);
					Log.e("Local Attachment", ""
							+ mailDetailModel.getLocalFileAttachment().size());
					// isNextLayoutSet only records that a hidden row was reached; nothing else
					// reads it.
					boolean isNextLayoutSet = false;
					for (int i = 0; i < mailDetailModel.getLocalFileAttachment()
							.size(); i++) {
						Log.e("Local Attachment", ""
								+ mailDetailModel.getLocalFileAttachment().get(
										i));
						String[] attachmentData = mailDetailModel
								.getLocalFileAttachment().get(i)
								.split(getString(R.string.split));
						Log.v("String Array", "" + attachmentData.length);
						// Assigned to the fragment's view field, which the click listener and the
						// permission callback read when they run.
						view = ((LayoutInflater) getActivity()
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
								.inflate(R.layout.row_attachment_detail, null);
						RelativeLayout rlAttachmentSingle = (RelativeLayout) view
								.findViewById(R.id.row_attachment_detail_rl_parent);
						RelativeLayout rlAttachmentMultiple = (RelativeLayout) view
								.findViewById(R.id.row_attachment_detail_rl_parent_multiple);
						TextView tvFileName = (TextView) view
								.findViewById(R.id.row_attachment_detail_tv_file_name);
						TextView tvFileSize = (TextView) view
								.findViewById(R.id.row_attachment_detail_tv_file_size);
						// tvFileDownload and pbIndicator are fields too, so after the loop they
						// refer to the last row built.
						tvFileDownload = (TextView) view
								.findViewById(R.id.row_attachment_detail_tv_tap_to_download);
						ImageView ivAttachment = (ImageView) view
								.findViewById(R.id.row_attachment_detail_iv_attachment);
						pbIndicator = (ProgressBar) view
								.findViewById(R.id.row_attachment_detail_pb_indicator);
						TextView tvTotalAttachments = (TextView) view
								.findViewById(R.id.row_attachment_detail_tv_no_attachments);

						// With one attachment only the single layout shows. With several, the
						// count adds mail attachments when there are any, so 2 local plus 1 mail
						// gives 3.
						if (mailDetailModel.getLocalFileAttachment().size() == 1) {
							rlAttachmentSingle.setVisibility(View.VISIBLE);
							rlAttachmentMultiple.setVisibility(View.GONE);
						} else {
							rlAttachmentSingle.setVisibility(View.GONE);
							rlAttachmentMultiple.setVisibility(View.VISIBLE);
							if (mailDetailModel.getMailAttachment().size() > 0) {
								tvTotalAttachments.setText(getString(R.string.mail_detail_fragment_total_attachments,
										String.valueOf(mailDetailModel.getLocalFileAttachment().size()
												+ mailDetailModel.getMailAttachment().size())));
							} else {
								tvTotalAttachments.setText(getString(R.string.mail_detail_fragment_total_attachments,
										String.valueOf(mailDetailModel.getLocalFileAttachment().size())));
							}
						}
						tvFileDownload.setVisibility(View.VISIBLE);
						String fileSize = attachmentData[1];
						fileSize = Utils.getFileSize(fileSize);

						// The single layout's tag is the attachment id, which the click listener
						// reads back as v.getTag().
						rlAttachmentSingle.setTag(attachmentData[0]);

						tvFileSize.setText(fileSize);
						// The fileName field keeps the shown name with colons replaced; the
						// listener and the permission callback use its latest value.
						fileName = attachmentData[2];
						tvFileName.setText(fileName);
						if (fileName.contains(":")) {
							fileName = fileName.replaceAll(":", "_");
						}
						tvFileName.setTag(fileName);
						try {
							// Stored name: attachment id plus the original extension
							String localFileName = attachmentData[0]
									+ ((fileName.contains(".")) ? fileName
											.substring(fileName.lastIndexOf("."))
											: "");

							// A favorite-prefixed copy is preferred over the plain one, the same
							// lookup the favorite download uses.
							File checkFavoriteExists = new File(
									FileUtil.getExternalDownloadDirectoryPath() + File.separator
											+ getString(R.string.app_name) + File.separator
											+ getString(R.string.folder_mail_attachment)
											+ File.separator, getString(
									R.string.favorite_file_prefix) + localFileName);

							if (checkFavoriteExists.exists()) {
								actualFile = new File(
										FileUtil.getExternalDownloadDirectoryPath() +
												File.separator + getString(R.string.app_name) + File.separator
												+ getString(R.string.folder_mail_attachment)
												+ File.separator, getString(
										R.string.favorite_file_prefix) + localFileName);
							} else {
								actualFile = new File(
										FileUtil.getExternalDownloadDirectoryPath() +
												File.separator + getString(R.string.app_name) + File.separator
												+ getString(R.string.folder_mail_attachment)
												+ File.separator, localFileName);
							}

							// An existing file switches the row to its view label and disables the
							// status text.
							if (actualFile.exists()) {
								tvFileDownload
										.setText(getString(R.string.row_attachment_view));
								tvFileDownload.setEnabled(false);
							}
							// The row icon is chosen from the stored name's extension.
							ivAttachment.setImageDrawable(Utils.getFileTypeImage(getActivity(), localFileName));
							view.setTag(i);
							// Rows from noOfAttachmentShown onward are hidden and forced to the
							// multiple layout; with the default of 1, every row after the first is
							// hidden.
							if (i >= noOfAttachmentShown) {
								view.setVisibility(View.GONE);
								if (!isNextLayoutSet) {
									int nextRow = mailDetailModel
											.getLocalFileAttachment().size();
									isNextLayoutSet = true;
								}
								rlAttachmentSingle.setVisibility(View.GONE);
								rlAttachmentMultiple.setVisibility(View.VISIBLE);
							}
							// Only row 0 is added to llAttachment. The others are built and wired
							// but not attached, and the multiple layout's count leads to the full
							// list in the attachment fragment.
							if (i == 0) {
								llAttachment.addView(view);
							}

							// The listener reads actualFile, fileName, view, tvFileDownload and
							// pbIndicator from fields at click time.
							rlAttachmentSingle
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											// For a missing file it needs a non-empty tag, the
											// network and an enabled download provider. It then
											// either requests storage permission with code 3 or
											// starts the download with the row's progress shown.
											// An existing file has its cache time refreshed and is
											// opened.
											if (!actualFile.exists()) {
												// A tag that is null, the text "null" or blank means
												// the id is unknown, so the not-found alert is
												// shown.
												if (v.getTag() != null
														&& !v.getTag()
																.toString()
																.equals("null")
														&& v.getTag()
																.toString()
																.trim().length() > 0) {
													if (WebService
															.isNetworkAvailable(getActivity())) {
														// Download-provider state is checked on each tap
														// because the user can disable it at any time.
														int state = getActivity()
																.getPackageManager()
																.getApplicationEnabledSetting(
																		"com.android.providers.downloads");
														if (state == COMPONENT_ENABLED_STATE_DISABLED
																|| state == COMPONENT_ENABLED_STATE_DISABLED_USER
																|| state == COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
															Utils.displayDialog(
																	getString(R.string.app_name),
																	getString(R.string.alert_download_manager_disable),
																	getActivity());
														} else {
															// Saved so onRequestPermissionsResult can resume the
															// same download after the grant.
															attachmentId = v.getTag().toString();
															// A true check means a request with code 3 is made
															// and the download waits for the callback.
															if (appPermissions.checkSdCardPermissions()) {
																appPermissions.requestSdCardPermissions(3, false);
															} else {
																tvFileDownload
																		.setText(getString(R.string.mail_detail_fragment_downloading));
																tvFileDownload
																		.setEnabled(false);
																pbIndicator
																		.setVisibility(View.VISIBLE);
																localAttachmentDownloader(
																		actualFile,
																		v.getTag()
																				.toString(),
																		view,
																		fileName);
															}
														}
													} else {
														Utils.displayDialog(
																getString(R.string.app_name),
																getString(R.string.alert_no_internet_connection),
																getActivity());
													}
												} else {
													Utils.displayDialog(
															getString(R.string.app_name),
															getString(R.string.alert_mail_doc_attachment_not_found),
															getActivity());
												}
											} else {
												// Opening also refreshes the cache time under the
												// tag's attachment id.
												tvFileDownload.setEnabled(false);
												tvFileDownload
														.setText(getString(R.string.row_attachment_view));
												soldenorApp
														.getDatabase()
														.updateMailAttachmentCache(
																v.getTag().toString(),
																String.valueOf(System.currentTimeMillis()));
												// Matched by substring in either case, so "Plan.PDF"
												// goes to the PDF viewer.
												if (fileName.contains(".pdf")
														|| fileName.contains(".PDF")) {
													try {
														// The PDF viewer gets a plain file URI and a
														// configuration with editing, printing, sharing,
														// annotation and bookmark lists, thumbnails, outline
														// and settings disabled. The file name is used as
														// the title.
														Uri uri = Uri.fromFile(actualFile);
														PdfActivityConfiguration config = new PdfActivityConfiguration.Builder(
																getActivity().getApplicationContext())
																.disableAnnotationEditing()
																.disableDocumentEditor()
																.disableBookmarkEditing()
																.disablePrinting()
																.disableAnnotationList()
																.hideSettingsMenu()
																.hideThumbnailGrid()
																.setEnabledShareFeatures(ShareFeatures.none())
																.disableAnnotationRotation()
																.disableBookmarkList()
																.disableOutline()
																.title(fileName)
																.build();
														Intent intent = PdfActivityIntentBuilder.fromUri(getActivity(), uri)
																.configuration(config)
																.build();
														startActivity(intent);
													} catch (PSPDFKitInitializationFailedException e) {
														Uri path = FileProvider
																.getUriForFile(
																		getActivity()
																				.getApplicationContext(),
																		getActivity()
																				.getPackageName()
																				+ ".provider",
																		actualFile);
														Intent pdfOpenintent = new Intent(
																Intent.ACTION_VIEW);
														MimeTypeMap myMime = MimeTypeMap
																.getSingleton();
														String mimeType;
														if (myMime
																.hasExtension(MimeTypeMap
																		.getFileExtensionFromUrl(path
																				.toString()))) {
															mimeType = myMime
																	.getMimeTypeFromExtension(MimeTypeMap
																			.getFileExtensionFromUrl(path
																					.toString()));
														} else {
															mimeType = "*/*";
														}
														pdfOpenintent
																.setDataAndType(path,
																		mimeType);
														pdfOpenintent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
														try {
															startActivity(pdfOpenintent);
														} catch (Exception ae) {
															Utils.displayDialog(
																	getString(R.string.app_name),
																	getString(R.string.alert_no_application_found),
																	getActivity());
														}
													}
												} else {
													Uri fileUri = FileProvider
															.getUriForFile(
																	getActivity()
																			.getApplicationContext(),
																	getActivity()
																			.getPackageName()
																			+ ".provider",
																	actualFile);
													Intent intent = new Intent(
															Intent.ACTION_VIEW);
													MimeTypeMap myMime = MimeTypeMap
															.getSingleton();

													String mimeType;
													if (myMime
															.hasExtension(MimeTypeMap
																	.getFileExtensionFromUrl(fileUri
																			.toString()))) {
														mimeType = myMime
																.getMimeTypeFromExtension(MimeTypeMap
																		.getFileExtensionFromUrl(fileUri
																				.toString()));
													} else {
														mimeType = "*/*";
													}

													intent.setDataAndType(
															fileUri, mimeType);
													intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
													try {
														startActivity(intent);
													} catch (Exception ae) {
														Utils.displayDialog(
																getString(R.string.app_name),
																getString(R.string.alert_no_application_found),
																getActivity());
													}
												}
											}

										}
									});

							// Tapping the multiple layout hands the current mail to the attachment
							// fragment.
							rlAttachmentMultiple
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											loadAttachmentDetailFragment();
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Mail attachments get a row showing the name at index 5, with the id at index 0
				// kept on the status text's tag. The row's parent layout is visible only when
				// there is exactly one, and no click handler is set.
				if (mailDetailModel.getMailAttachment().size() > 0) {
					llAttachment.setVisibility(View.VISIBLE);
					Log.e("Local Attachment", ""
							+ mailDetailModel.getMailAttachment().size());
					for (int i = 0; i < mailDetailModel.getMailAttachment()
							.size(); i++) {
						Log.e("Local Attachment", ""
								+ mailDetailModel.getMailAttachment().get(i));
						String[] attachmentData = mailDetailModel
								.getMailAttachment().get(i)
								.split(getString(R.string.split));
						Log.v("String Array", "mailAttachment "
								+ attachmentData.length);
						View view = ((LayoutInflater) getActivity()
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
								.inflate(R.layout.row_attachment_detail, null);
						RelativeLayout rlLocalAttachment = (RelativeLayout) view
								.findViewById(R.id.row_attachment_detail_rl_parent);
						TextView tvFileName = (TextView) view
								.findViewById(R.id.row_attachment_detail_tv_file_name);
						TextView tvFileDownload = (TextView) view
								.findViewById(R.id.row_attachment_detail_tv_tap_to_download);
						ImageView ivAttachment = (ImageView) view
								.findViewById(R.id.row_attachment_detail_iv_attachment);

						// Every mail-attachment row is attached to llAttachment, unlike the local
						// and document rows.
						if (mailDetailModel.getMailAttachment().size() == 1) {
							rlLocalAttachment.setVisibility(View.VISIBLE);
						} else {
							rlLocalAttachment.setVisibility(View.GONE);
						}
						// The id on the status text's tag is not read anywhere in this class.
						tvFileDownload.setTag(attachmentData[0]);
						tvFileName.setText(attachmentData[5]);
						view.setTag(i);
						llAttachment.addView(view);
					}
				}

				// Registered documents follow the local pattern: one shows a tappable row, several
				// show a count that opens the attachment fragment. The count adds mail attachments
				// when there are any, so 3 documents plus 2 mail attachments give 5.
				if (mailDetailModel.getRegisteredDocumentAttachment().size() > 0) {
					llAttachment.setVisibility(View.VISIBLE);
					Log.e("Local Attachment",
							""
									+ mailDetailModel
											.getRegisteredDocumentAttachment()
											.size());
					for (int i = 0; i < mailDetailModel
							.getRegisteredDocumentAttachment().size(); i++) {
						final Map<String, String> map = mailDetailModel
								.getRegisteredDocumentAttachment().get(i);
						View view = ((LayoutInflater) getActivity()
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
								.inflate(R.layout.row_document_attachment_detail, null);
						RelativeLayout rlDocAttachment = (RelativeLayout) view
								.findViewById(R.id.row_document_attachment_detail_rl_parent);
						RelativeLayout rlAttachmentMultiple = (RelativeLayout) view
								.findViewById(R.id.row_attachment_detail_rl_parent_multiple);
						TextView tvDocNo = (TextView) view
								.findViewById(R.id.row_document_attachment_detail_tv_doc_no);
						TextView tvDocTitle = (TextView) view
								.findViewById(R.id.row_document_attachment_detail_tv_doc_title);
						TextView tvDocDate = (TextView) view
								.findViewById(R.id.row_document_attachment_detail_tv_date);
						ImageView ivDocAttachment = (ImageView) view
								.findViewById(R.id.row_document_attachment_detail_iv_attachment);
						TextView tvTotalAttachments = (TextView) view.findViewById(R.id.row_attachment_detail_tv_no_attachments);

						// The icon comes from the document's FileName entry.
						ivDocAttachment.setImageDrawable(Utils.getFileTypeImage(getActivity(), map.get("FileName")));
						// One document shows its own row; several show only the count layout.
						if (mailDetailModel.getRegisteredDocumentAttachment().size() == 1) {
							rlDocAttachment.setVisibility(View.VISIBLE);
							rlAttachmentMultiple.setVisibility(View.GONE);
						} else {
							rlDocAttachment.setVisibility(View.GONE);
							rlAttachmentMultiple.setVisibility(View.VISIBLE);
							if (mailDetailModel.getMailAttachment().size() > 0) {
								tvTotalAttachments.setText(getString(R.string.mail_detail_fragment_total_attachments,
										String.valueOf(mailDetailModel.getRegisteredDocumentAttachment().size()
												+ mailDetailModel.getMailAttachment().size())));
							} else {
								tvTotalAttachments.setText(getString(R.string.mail_detail_fragment_total_attachments,
										String.valueOf(mailDetailModel.getRegisteredDocumentAttachment().size())));
							}
						}
						tvDocNo.setText(map.get("DocumentNo"));
						// DocumentId is preferred as the tag, then RegisteredAs; with neither, the
						// tag stays unset and a tap shows the not-found alert.
						if (map.get("DocumentId") != null) {
							rlDocAttachment.setTag(map.get("DocumentId"));
						} else if (map.get("RegisteredAs") != null) {
							rlDocAttachment.setTag(map.get("RegisteredAs"));
						}
						tvDocDate.setText(getString(
								R.string.mail_attachment_revision,
								map.get("Revision")));
						tvDocTitle.setText(map.get("Title"));
						view.setTag(i);
						// As with local files, only the first document row is attached.
						if (i == 0) {
							llAttachment.addView(view);
						}
						// A tap opens the document detail screen with the tag as the attachment id
						// extra.
						rlDocAttachment.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The same non-null, not-"null", non-blank rule guards the
								// document id.
								if (v.getTag() != null
										&& !v.getTag().toString()
												.equals("null")
										&& v.getTag().toString().trim().length() > 0) {
									Intent intent = new Intent(getActivity(),
											DocsDetailForMailAttachmentActivity.class);
									intent.putExtra(
											getString(R.string.intent_doc_attachment_id),
											v.getTag().toString());
									startActivity(intent);
									getActivity()
											.overridePendingTransition(R.anim.right_in, R.anim.left_out);
								} else {
									Utils.displayDialog(
											getString(R.string.app_name),
											getString(R.string.alert_mail_doc_attachment_not_found),
											getActivity());
								}
							}
						});

						rlAttachmentMultiple.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								loadAttachmentDetailFragment();
							}
						});
					}
				}

				// A response-required message is joined with splitString and shown with its
				// formatted date.
				if (!TextUtils.isEmpty(mailDetailModel
						.getResponseRequiredMessage())) {
					tvResponseTypeBy.setText(splitString(mailDetailModel
							.getResponseRequiredMessage()));
					tvResponseTypeByDate.setText(Utils.getFormatedDate(
							mailDetailModel.getResponseRequiredDate(),
							getString(R.string.mail_detail_fragment_date_format_view_thread)));
				} else {
					// Without a message, the default label is shown and the date is cleared,
					// leaving only its hint.
					tvResponseTypeBy.setText(getString(R.string.mail_detail_fragment_response_by));
					tvResponseTypeByDate.setText("");
					tvResponseTypeByDate.setHint("No Response Date");
				}

				// The attribute section is hidden when all four values are empty. Otherwise it is
				// expanded, and each row is shown only when its value is non-empty, with parts
				// joined by splitString.
				if (TextUtils.isEmpty(mailDetailModel.getAttribute1())
						&& TextUtils.isEmpty(mailDetailModel.getAttribute2())
						&& TextUtils.isEmpty(mailDetailModel.getAttribute3())
						&& TextUtils.isEmpty(mailDetailModel.getAttribute4())) {
					llMailAttributeHeader.setVisibility(View.GONE);
					llMailAttributeBody.setVisibility(View.GONE);
				} else {
					tvAttributeHeader.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(R.drawable.up_arrow), null);
					llMailAttributeHeader.setVisibility(View.VISIBLE);
					llMailAttributeBody.setVisibility(View.VISIBLE);
					// Rows hidden for one mail are shown again for the next when the value exists.
					if(!TextUtils.isEmpty(mailDetailModel.getAttribute1())){
						llMailAttributeBodyAtt1.setVisibility(View.VISIBLE);
						tvAttributeValue1
								.setText(splitString(mailDetailModel.getAttribute1()));
					}else{
						llMailAttributeBodyAtt1.setVisibility(View.GONE);
					}
					if(!TextUtils.isEmpty(mailDetailModel.getAttribute2())){
						llMailAttributeBodyAtt2.setVisibility(View.VISIBLE);
						tvAttributeValue2
								.setText(splitString(mailDetailModel.getAttribute2()));
					}else{
						llMailAttributeBodyAtt2.setVisibility(View.GONE);
					}
					if(!TextUtils.isEmpty(mailDetailModel.getAttribute3())){
						llMailAttributeBodyAtt3.setVisibility(View.VISIBLE);
						tvAttributeValue3
								.setText(splitString(mailDetailModel.getAttribute3()));
					}else{
						llMailAttributeBodyAtt3.setVisibility(View.GONE);
					}
					if(!TextUtils.isEmpty(mailDetailModel.getAttribute4())){
						llMailAttributeBodyAtt4.setVisibility(View.VISIBLE);
						tvAttributeValue4
								.setText(splitString(mailDetailModel.getAttribute4()));
					}else{
						llMailAttributeBodyAtt4.setVisibility(View.GONE);
					}
				}

				//Custom Fields
				if (mailDetailModel.getCustomFieldsList() != null
						&& mailDetailModel.getCustomFieldsList().size() > 0) {
					// Each custom field with a DataType becomes a label and value row. Empty or
					// "none" values show blank; unlisted types and maps without DataType add no
					// row.
					ArrayList<Map<String, String>> customFieldsList = mailDetailModel.getCustomFieldsList();
					int size = customFieldsList.size();
					for (int i = 0; i < size; i++) {
						View customFieldView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_custom_field_mail_detail, null);
						TextView tvLbl = (TextView) customFieldView.findViewById(R.id.row_custom_field_lbl);
						TextView tvData = (TextView) customFieldView.findViewById(R.id.row_custom_field_tv_data);

						Map<String, String> fieldMap = customFieldsList.get(i);
						// Fields without a DataType key are skipped, so they do not count toward
						// the section being shown.
						if (fieldMap.containsKey("DataType")) {
							String dataType = fieldMap.get("DataType");
							// BOOLEAN shows YES for "true" in any case and NO for any other
							// non-empty value.
							if (dataType.equalsIgnoreCase("BOOLEAN")) {
								String lable = fieldMap.get("Label");
								String value = fieldMap.get("Value");
								lable = TextUtils.isEmpty(lable) ? "" : lable;
								tvLbl.setText(lable);

								// A null label shows as empty, and a value of "none" in any case
								// counts as empty.
								if (!TextUtils.isEmpty(value) && !value.equalsIgnoreCase("none")) {
									if (value.equalsIgnoreCase("true")) {
										tvData.setText("YES");
									} else {
										tvData.setText("NO");
									}
								} else {
									tvData.setText("");
								}
								llCustomFields.addView(customFieldView);
							} else if (dataType.equalsIgnoreCase("SINGLE_SELECT") ||
									dataType.equalsIgnoreCase("SINGLE_LINE_TEXT") ||
									dataType.equalsIgnoreCase("USER") ||
									dataType.equalsIgnoreCase("MULTI_SELECT")) {
								String lable = fieldMap.get("Label");
								String value = fieldMap.get("Value");
								lable = TextUtils.isEmpty(lable) ? "" : lable;
								tvLbl.setText(lable);

								if (!TextUtils.isEmpty(value) && !value.equalsIgnoreCase("none")) {
									tvData.setText(value);
								} else {
									tvData.setText("");
								}
								llCustomFields.addView(customFieldView);
							} else if (dataType.equalsIgnoreCase("NUMBER")) {
								String lable = fieldMap.get("Label");
								String value = fieldMap.get("Value");
								lable = TextUtils.isEmpty(lable) ? "" : lable;
								tvLbl.setText(lable);

								if (!TextUtils.isEmpty(value) && !value.equalsIgnoreCase("none")) {
									// NUMBER values get the unit name appended after a space, so
									// "12" with unit "m" shows "12 m".
									if (!TextUtils.isEmpty(fieldMap.get("unitName"))) {
										tvData.setText(value + " " + fieldMap.get("unitName"));
									} else {
										tvData.setText(value);
									}
								} else {
									tvData.setText("");
								}
								llCustomFields.addView(customFieldView);
							} else if (dataType.equalsIgnoreCase("MULTI_LINE_TEXT")) {
								String lable = fieldMap.get("Label");
								String value = fieldMap.get("Value");
								lable = TextUtils.isEmpty(lable) ? "" : lable;
								tvLbl.setText(lable);

								if (!TextUtils.isEmpty(value) && !value.equalsIgnoreCase("none")) {
									tvData.setText(value);
								} else {
									tvData.setText("");
								}
								llCustomFields.addView(customFieldView);
							} else if (dataType.equalsIgnoreCase("DATE")) {
								String lable = fieldMap.get("Label");
								String value = fieldMap.get("Value");
								lable = TextUtils.isEmpty(lable) ? "" : lable;
								tvLbl.setText(lable);

								if (!TextUtils.isEmpty(value) && !value.equalsIgnoreCase("none")) {
									// DATE values are split on "-" and shown reversed with dots,
									// so "x-y-z" shows as "z.y.x". Fewer than three parts show
									// blank.
									String arr[] = value.split("-");
									if (arr != null && arr.length > 2) {
										tvData.setText(arr[2] + "." + arr[1] + "." + arr[0]);
									} else {
										tvData.setText("");
									}
								} else {
									tvData.setText("");
								}
								llCustomFields.addView(customFieldView);
							}
						}
					}

					// The header and section are shown expanded only when at least one row was
					// added; otherwise they keep their earlier visibility.
					if (llCustomFields.getChildCount() > 0) {
						tvDetailHeader.setCompoundDrawablesWithIntrinsicBounds(null, null,
								getResources().getDrawable(R.drawable.up_arrow), null);
						llCustomFieldsHeader.setVisibility(View.VISIBLE);
						llCustomFields.setVisibility(View.VISIBLE);
					}
				} else {
					// A null or empty list hides the whole custom-fields section.
					llCustomFieldsHeader.setVisibility(View.GONE);
					llCustomFields.setVisibility(View.GONE);
				}

				//Restricted fields
				Cursor userCursor = soldenorApp.getDatabase().getLoginUserInfo();
				// Restricted fields are shown only when the sender's organization id equals the
				// logged-in user's, ignoring case. Otherwise, or without a user cursor, the
				// section is hidden.
				if (userCursor != null) {
					userCursor.moveToFirst();
					// The organization id is read from the first row; the cursor is closed before
					// the comparison.
					String loggedInUserOrgId = userCursor.getString(userCursor.getColumnIndex(databaseField.LOGIN_USER_INFO_ORG_ID));
					userCursor.close();

					// A null sender organization id would throw here, before any restricted row is
					// built.
					if (mailDetailModel.getMailFromOrganizationId().equalsIgnoreCase(loggedInUserOrgId)) {
						if (mailDetailModel.getRestrictedFieldsList() != null && mailDetailModel.getRestrictedFieldsList().size() > 0) {
							ArrayList<Map<String, String>> customFieldsList = mailDetailModel.getRestrictedFieldsList();
							int size = customFieldsList.size();
							for (int i = 0; i < size; i++) {
								View restrictedView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_restricted_field_mail_detail, null);
								TextView tvLbl = (TextView) restrictedView.findViewById(R.id.row_restricted_field_lbl);
								TextView tvData = (TextView) restrictedView.findViewById(R.id.row_restricted_field_tv_data);

								Map<String, String> fieldMap = customFieldsList.get(i);
								if (fieldMap.containsKey("DataType")) {
									String dataType = fieldMap.get("DataType");
									if (dataType.equalsIgnoreCase("BOOLEAN")) {
										String lable = fieldMap.get("Label");
										String value = fieldMap.get("Value");
										lable = TextUtils.isEmpty(lable) ? "" : lable;
										tvLbl.setText(lable);

										if (!TextUtils.isEmpty(value) && !value.equalsIgnoreCase("none")) {
											if (value.equalsIgnoreCase("true")) {
												tvData.setText("YES");
											} else {
												tvData.setText("NO");
											}
										} else {
											tvData.setText("");
										}
										llRestrictedFields.addView(restrictedView);
									} else if (dataType.equalsIgnoreCase("SINGLE_SELECT") ||
											dataType.equalsIgnoreCase("SINGLE_LINE_TEXT") ||
											dataType.equalsIgnoreCase("USER") ||
											dataType.equalsIgnoreCase("MULTI_SELECT")) {
										String lable = fieldMap.get("Label");
										String value = fieldMap.get("Value");
										lable = TextUtils.isEmpty(lable) ? "" : lable;
										tvLbl.setText(lable);

										if (!TextUtils.isEmpty(value) && !value.equalsIgnoreCase("none")) {
											tvData.setText(value);
										} else {
											tvData.setText("");
										}
										llRestrictedFields.addView(restrictedView);
									} else if (dataType.equalsIgnoreCase("NUMBER")) {
										String lable = fieldMap.get("Label");
										String value = fieldMap.get("Value");
										lable = TextUtils.isEmpty(lable) ? "" : lable;
										tvLbl.setText(lable);

										if (!TextUtils.isEmpty(value) && !value.equalsIgnoreCase("none")) {
											if (!TextUtils.isEmpty(fieldMap.get("unitName"))) {
												tvData.setText(value + " " + fieldMap.get("unitName"));
											} else {
												tvData.setText(value);
											}
										} else {
											tvData.setText("");
										}
										llRestrictedFields.addView(restrictedView);
									} else if (dataType.equalsIgnoreCase("MULTI_LINE_TEXT")) {
										String lable = fieldMap.get("Label");
										String value = fieldMap.get("Value");
										lable = TextUtils.isEmpty(lable) ? "" : lable;
										tvLbl.setText(lable);

										if (!TextUtils.isEmpty(value) && !value.equalsIgnoreCase("none")) {
											tvData.setText(value);
										} else {
											tvData.setText("");
										}
										llRestrictedFields.addView(restrictedView);
									} else if (dataType.equalsIgnoreCase("DATE")) {
										String lable = fieldMap.get("Label");
										String value = fieldMap.get("Value");
										lable = TextUtils.isEmpty(lable) ? "" : lable;
										tvLbl.setText(lable);

										if (!TextUtils.isEmpty(value) && !value.equalsIgnoreCase("none")) {
											String arr[] = value.split("-");
											if (arr != null && arr.length > 2) {
												tvData.setText(arr[2] + "." + arr[1] + "." + arr[0]);
											} else {
												tvData.setText("");
											}
										} else {
											tvData.setText("");
										}
										llRestrictedFields.addView(restrictedView);
									}
								}
							}

							// Child 0 is a fixed first child kept by removeChildViewFromRow, so
							// more than one child means at least one field row was added.
							if (llRestrictedFields.getChildCount() > 1) {
								tvRestrictedHeader.setCompoundDrawablesWithIntrinsicBounds(null, null,
										getResources().getDrawable(R.drawable.up_arrow), null);
								llRestrictedFieldsHeader.setVisibility(View.VISIBLE);
								llRestrictedFields.setVisibility(View.VISIBLE);
							}
						} else {
							llRestrictedFieldsHeader.setVisibility(View.GONE);
							llRestrictedFields.setVisibility(View.GONE);
						}
					} else {
						llRestrictedFieldsHeader.setVisibility(View.GONE);
						llRestrictedFields.setVisibility(View.GONE);
					}
				} else {
					llRestrictedFieldsHeader.setVisibility(View.GONE);
					llRestrictedFields.setVisibility(View.GONE);
				}

			} else {
				Utils.displayDialog(getString(R.string.app_name),
						getString(R.string.alert_mail_detail_not_found),
						getActivity());
			}
		}
	}

	/**
	 * Passes the current mail to the attachment fragment found by each host's container id, then
	 * asks the host to switch the display. The two numbers passed differ by host and are read only
	 * by the host.
	 */
	private void loadAttachmentDetailFragment() {
		// A host that is none of the three makes the tap do nothing.
		if (getActivity() instanceof MailActivity) {
			MailAttachmentDataFragment attachmentFragment = ((MailAttachmentDataFragment) getFragmentManager()
					.findFragmentById(R.id.mail_detail_fragment_attachment));
			attachmentFragment.loadData(mailDetailModel);
			((MailActivity) getActivity()).setDisplayFragment(1, 2);
		} else if (getActivity() instanceof TasksActivity) {
			MailAttachmentDataFragment attachmentFragment = ((MailAttachmentDataFragment) getFragmentManager()
					.findFragmentById(R.id.tasks_maill_detail_attachment_fragment));
			attachmentFragment.loadData(mailDetailModel);
			((TasksActivity) getActivity()).setDisplayFragment(3, 5);
		} else if (getActivity() instanceof FavoritesActivity) {
			MailAttachmentDataFragment attachmentFragment = ((MailAttachmentDataFragment) getFragmentManager().findFragmentById(R.id.fav_mail_attachment_fragment));
			attachmentFragment.loadData(mailDetailModel);
			((FavoritesActivity) getActivity()).setDisplayFragment(2, 2);
		}
	}

	/**
	 * Updates the attachment row when a tracked download completes. On success it shows "view" and
	 * disables the row. On failure it shows the fail text and re-enables it. The icon is chosen
	 * from the download title, which is the attachment's file name. The receiver unregisters
	 * itself once no tracked download is pending.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				// Downloads not in the map are ignored, including those started without a row and
				// those from an earlier mail.
				long downloadId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				// A missing id falls back to 0, which never matches a queue id in the map.
				if (downloadHasMap.containsKey(downloadId)) {
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(downloadId);
					Cursor c = downloadManager.query(query);
					// If the query finds no row, the entry is still removed and the cursor closed.
					if (c.moveToFirst()) {
						int columnIndex = c
								.getColumnIndex(DownloadManager.COLUMN_STATUS);
						int columnIndexTitle = c
								.getColumnIndex(DownloadManager.COLUMN_TITLE);
						// Any status other than successful, including a paused or pending one,
						// shows the fail text with the row re-enabled.
						if (DownloadManager.STATUS_SUCCESSFUL == c
								.getInt(columnIndex)) {
							((TextView) downloadHasMap.get(downloadId)
									.findViewById(R.id.row_attachment_detail_tv_tap_to_download))
									.setText(getString(R.string.row_attachment_view));
							((TextView) downloadHasMap.get(downloadId)
									.findViewById(R.id.row_attachment_detail_tv_tap_to_download))
									.setEnabled(false);
							((ProgressBar) downloadHasMap.get(downloadId)
									.findViewById(R.id.row_attachment_detail_pb_indicator))
									.setVisibility(View.GONE);
							((ImageView) downloadHasMap.get(downloadId)
									.findViewById(R.id.row_attachment_detail_iv_attachment))
									.setImageDrawable(Utils.getFileTypeImage(
											getActivity(),
											c.getString(columnIndexTitle)));
						} else {
							((TextView) downloadHasMap.get(downloadId)
									.findViewById(R.id.row_attachment_detail_tv_tap_to_download))
									.setText(getString(R.string.row_attachment_fail));
							((TextView) downloadHasMap.get(downloadId)
									.findViewById(R.id.row_attachment_detail_tv_tap_to_download))
									.setEnabled(true);
							((ProgressBar) downloadHasMap.get(downloadId)
									.findViewById(R.id.row_attachment_detail_pb_indicator))
									.setVisibility(View.GONE);
							((ImageView) downloadHasMap.get(downloadId)
									.findViewById(R.id.row_attachment_detail_iv_attachment))
									.setImageDrawable(Utils.getFileTypeImage(
											getActivity(),
											c.getString(columnIndexTitle)));
						}
					}
					// The cursor is closed before the map entry is removed.
					c.close();
					downloadHasMap.remove(downloadId);
					// Unregistering only when the map is empty keeps the receiver alive while
					// other tracked downloads are still running.
					if (downloadHasMap.isEmpty()) {
						getActivity().unregisterReceiver(this);
					}
				}
			}
		}
	};

	public void hideHeaderTitle() {
		tvHeader.setVisibility(View.GONE);
	}

	public void showHeaderTitle() {
		tvHeader.setVisibility(View.VISIBLE);
	}

	/**
	 * Joins the parts of a value split on the app's split string with ", ". Parts A and B give "A,
	 * B, ", and the trailing two characters are then cut to give "A, B".
	 */
	private String splitString(String mergeString) {
		String[] data = mergeString.split(getString(R.string.split));
		String splitString = "";
		for (int i = 0; i < data.length; i++) {
			splitString = splitString + data[i] + ", ";
		}
		// The loop always adds ", ", so the cut runs for any input; an empty value gives an empty
		// string.
		if (splitString.contains(",")) {
			splitString = splitString.substring(0, splitString.length() - 2);
		}
		return splitString;
	}

	/**
	 * Passes the sender as name, split string and user id, together with the selected thread
	 * model. The tasks host starts for request 0, a shared file starts for 508 with the file, and
	 * otherwise the screen is started plainly.
	 */
	private void goToReplyAllMailScreen() {
		Intent intent = new Intent(getActivity(), NewMailActivity.class);
		// The sender comes from the mail on screen, while the model passed comes from
		// threadSelectedPos.
		intent.putExtra(getString(R.string.intent_mail_reply_all_from_user_info), mailDetailModel.getMailFrom()
				+ getString(R.string.split) + mailDetailModel.getMailFromUserId());
		intent.putExtra(getString(R.string.intent_mail_reply_detail_model),
				detailModelsList.get(threadSelectedPos));
		// Request 0 lets onActivityResult close the detail and refresh the tasks list after
		// sending.
		if (getActivity() instanceof TasksActivity) {
			startActivityForResult(intent, 0);
		} else if (fileModel != null) {
			intent.putExtra(getString(R.string.intent_shared_file_model), fileModel);
			startActivityForResult(intent, 508);
		} else {
			startActivity(intent);
		}
		getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	/**
	 * Opens reply with the same sender data and the same start rules as reply all, under the reply
	 * extra keys.
	 */
	private void goToReplyMailScreen() {
		Intent intent = new Intent(getActivity(), NewMailActivity.class);
		intent.putExtra(getString(R.string.intent_from_user_info), mailDetailModel.getMailFrom()
				+ getString(R.string.split) + mailDetailModel.getMailFromUserId());
		intent.putExtra(getString(R.string.intent_mail_replay),
				detailModelsList.get(threadSelectedPos));
		if (getActivity() instanceof TasksActivity) {
			startActivityForResult(intent, 0);
		} else if (fileModel != null) {
			intent.putExtra(getString(R.string.intent_shared_file_model), fileModel);
			startActivityForResult(intent, 508);
		} else {
			startActivity(intent);
		}
		getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	/**
	 * Opens forward with only the selected model; no sender data is passed.
	 */
	private void goToForwardMailScreen() {
		Intent intent = new Intent(getActivity(), NewMailActivity.class);
		intent.putExtra(getString(R.string.intent_mail_forward),
				detailModelsList.get(threadSelectedPos));
		if (getActivity() instanceof TasksActivity) {
			startActivityForResult(intent, 0);
		} else 	if(fileModel != null) {
			intent.putExtra(getString(R.string.intent_shared_file_model), fileModel);
			startActivityForResult(intent, 508);
		} else {
			startActivity(intent);
		}
		getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	/**
	 * Starts or reuses the forward-schema task. With isTaskRequired, it shows the wait dialog and
	 * turns on navigation, so the compose screen opens on success. Without it, as when called from
	 * insertMailIntoCache, it fetches silently. A running task only gets the dialog and navigation
	 * attached.
	 */
	private void callForwardSchemaAsync(boolean isTaskRequired) {
		if (asyncForwardSchema != null
				&& asyncForwardSchema.getStatus() == AsyncTask.Status.PENDING) {
			if (isTaskRequired) {
				showProgressDialogForForwardSchema();
			}
			asyncForwardSchema.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else if ((asyncForwardSchema == null || asyncForwardSchema.getStatus() == AsyncTask.Status.FINISHED)) {
			asyncForwardSchema = new AsyncForwardSchema();
			if (isTaskRequired) {
				showProgressDialogForForwardSchema();
			}
			asyncForwardSchema.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else if (isTaskRequired && asyncForwardSchema.getStatus() == AsyncTask.Status.RUNNING) {
			showProgressDialogForForwardSchema();
		}
	}

	/**
	 * Same rules as callForwardSchemaAsync, for the reply schema that both reply and reply all
	 * use.
	 */
	private void callReplySchemaAsync(boolean isTaskRequired) {
		if (asyncReplySchema != null
				&& asyncReplySchema.getStatus() == AsyncTask.Status.PENDING) {
			if (isTaskRequired) {
				showProgressDialogForReplySchema();
			}
			asyncReplySchema.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else if ((asyncReplySchema == null || asyncReplySchema.getStatus() == AsyncTask.Status.FINISHED)) {
			asyncReplySchema = new AsyncReplySchema();
			if (isTaskRequired) {
				showProgressDialogForReplySchema();
			}
			asyncReplySchema.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else if (isTaskRequired && asyncReplySchema.getStatus() == AsyncTask.Status.RUNNING) {
			showProgressDialogForReplySchema();
		}
	}

	/**
	 * Skipped while the activity is finishing. Besides showing the dialog, it sets navigation on
	 * the current reply task.
	 */
	private void showProgressDialogForReplySchema() {
		// Without this check, showing a dialog on a finishing activity can throw a window error.
		if (!getActivity().isFinishing()) {
			if (asyncReplySchema != null) {
				asyncReplySchema.setNavigationRequired(true);
			}
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.progress_dialog_wait));
			progressDialog.show();
			// Back cancels the reply task and closes the dialog. Returning true consumes every
			// key, including Back on key-up.
			progressDialog.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						if (asyncReplySchema != null) {
							asyncReplySchema.cancel(true);
							progressDialog.dismiss();
						}
					}
					// Consuming every key also keeps the non-cancelable dialog from reacting to
					// any other key.
					return true;
				}
			});
		}
	}

	/**
	 * Same as the reply version, for the forward task.
	 */
	private void showProgressDialogForForwardSchema() {
		if (!getActivity().isFinishing()) {
			if (asyncForwardSchema != null) {
				asyncForwardSchema.setNavigationRequired(true);
			}
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.progress_dialog_wait));
			progressDialog.show();
			progressDialog.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						if (asyncForwardSchema != null) {
							asyncForwardSchema.cancel(true);
							progressDialog.dismiss();
						}
					}
					return true;
				}
			});
		}
	}

	/**
	 * A single task type for every detail load. params[0] is the mode and params[1] the mail
	 * number or thread id. Parsed results stay in the web-service objects, which onPostExecute
	 * reads on the main thread.
	 */
	private class AsyncMailDetail extends AsyncTask<String, Void, Integer> {
		/**
		 * Kept as fields so that onPostExecute can read the lists that doInBackground filled.
		 */
		private WSMailDetail wsMailDetail;
		private WSMailViewThread wsMailViewThread;
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created even when the activity is finishing, but shown only when it is
			// not; onPostExecute cancels it only if it is showing.
			mProgressDialog = new ProgressDialog(getActivity());
			if (!getActivity().isFinishing()) {
				mProgressDialog.setCancelable(false);
				mProgressDialog
						.setMessage(getString(R.string.progress_dialog_wait));
				mProgressDialog.show();
				mProgressDialog.setOnKeyListener(new OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Back while loading cancels the task, sends Back to any of the three
						// hosts and closes the dialog.
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getAction() == KeyEvent.ACTION_DOWN) {
							if (asyncMailDetail != null) {
								asyncMailDetail.cancel(true);
								if (getActivity() instanceof MailActivity) {
									getActivity().onBackPressed();
								} else if (getActivity() instanceof FavoritesActivity) {
									getActivity().onBackPressed();
								} else if (getActivity() instanceof TasksActivity) {
									getActivity().onBackPressed();
								}
								mProgressDialog.dismiss();
							}
						}
						return true;
					}
				});
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			// The mode arrives as text and is parsed back to an int.
			int data = Integer.valueOf(params[0]);
			// Online detail and thread loads call the web services on this background thread.
			if (data == WS_MAIL_DETAIL) {
				wsMailDetail = new WSMailDetail(getActivity());
				wsMailDetail.executeService(String.valueOf(params[1]));
				return WS_MAIL_DETAIL;
			} else if (data == WS_VIEW_MAIL_THREAD) {
				wsMailViewThread = new WSMailViewThread(getActivity());
				wsMailViewThread.executeService(String.valueOf(params[1]));
				return WS_VIEW_MAIL_THREAD;
			} else if (data == DB_FAVORITE_MAIL) {
				wsMailDetail = new WSMailDetail(getActivity());
				wsMailDetail.xmlParsingMailDetail(soldenorApp.getDatabase()
						.getResponseFromMailDetail(String.valueOf(params[1])));
				return DB_FAVORITE_MAIL;
			} else if (data == DB_CACHE_MAIL) {
				wsMailDetail = new WSMailDetail(getActivity());
				String responseXML = soldenorApp.getDatabase().getCacheMailDetail(
						soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), null),
						String.valueOf(params[1]));
				if (!(responseXML == null || responseXML.length() <= 0)) {
					wsMailDetail.xmlParsingMailDetail(responseXML);
					return DB_CACHE_MAIL;
				} else {
					return NO_INTERNET_CONNECTION;
				}
			} else {
				return NO_INTERNET_CONNECTION;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// A cancelled task returns early; its dialog was already closed by the Back handler.
			if (isCancelled()) {
				return;
			}
			// Progress is closed before rendering so the populated screen is visible at once.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}

			// Both branches switch to the data container.
			if (Utils.isTablet(getActivity())) {
				tvNoData.setVisibility(View.GONE);
				rlDataContainer.setVisibility(View.VISIBLE);
			} else {
				tvNoData.setVisibility(View.GONE);
				rlDataContainer.setVisibility(View.VISIBLE);
			}

			// An online detail load marks the mail read on the server, renders the first model
			// and, when there is one, writes it to the local cache.
			if (result.intValue() == WS_MAIL_DETAIL) {
				// Mark-read runs on the default serial executor and its result is ignored.
				new AsyncMarkRead().execute();
				detailModelsList = wsMailDetail.detailModelsList;
				setDataToView(0);
				// The first model is cached only after it has been rendered.
				if (result.intValue() == WS_MAIL_DETAIL && detailModelsList != null && detailModelsList.size() > 0) {
					insertMailIntoCache(detailModelsList.get(0));
				}
			} else if (result.intValue() == DB_FAVORITE_MAIL) {
				detailModelsList = wsMailDetail.detailModelsList;
				setDataToView(0);
			} else if (result.intValue() == DB_CACHE_MAIL) {
				detailModelsList = wsMailDetail.detailModelsList;
				setDataToView(0);
			} else if (result.intValue() == WS_VIEW_MAIL_THREAD) {
				// A thread load replaces detailModelsList with the whole thread, so reply and
				// forward index into it through threadSelectedPos.
				detailModelsList = wsMailViewThread.wsMailDetail.detailModelsList;
				setMailThreadData(wsMailViewThread.wsMailDetail.detailModelsList);
			} else {
				Utils.displayDialog(getString(R.string.app_name),
						getString(R.string.alert_no_internet_connection),
						getActivity());
			}
		}
	}

	/**
	 * Sends mark-read for mailNo in the background and ignores the outcome.
	 */
	private class AsyncMarkRead extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			WSMailMarkRead mWSMailMarkRead = new WSMailMarkRead(getActivity());
			// mailNo is read when the task runs, so a newer loadData before it starts changes
			// which mail is marked.
			mWSMailMarkRead.executeService(mailNo);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Sends mark-unread for mailNo behind the shared wait dialog.
	 */
	private class AsyncMailMarkAsUnread extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The shared progressDialog field is replaced here, so any dialog it held before is no
			// longer referenced.
			if (!getActivity().isFinishing()) {
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setCancelable(false);
				progressDialog
						.setMessage(getString(R.string.progress_dialog_wait));
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The web-service call runs on the background thread; its result is not checked.
			WSMailMarkAsUnread wsMailMarkAsUnread = new WSMailMarkAsUnread(getActivity());
			wsMailMarkAsUnread.executeService(mailNo);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A cancelled task returns early; onDestroyView dismisses the shared dialog instead.
			if (isCancelled()) {
				return;
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
		}
	}

	/**
	 * For each registered document, fetches its detail, enqueues the file when it is not already
	 * in the app folder, and stores the attachment row with favorite flag 1 and the detail
	 * response.
	 */
	private class AsyncDocDetail extends AsyncTask<String, Void, Void> {
		WSDocDetail wsDocDetail;
		ArrayList<Map<String, String>> docDetailList;
		Map<String, String> map;
		File mFile;

		public AsyncDocDetail(
				ArrayList<Map<String, String>> docDetailList) {
			// The list is kept from construction, so a PENDING task later executed still uses the
			// list it was built with.
			this.docDetailList = docDetailList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog uses the downloading text and stays cancelable by Back, since
			// setCancelable is not called.
			progressDialog = new ProgressDialog(getActivity());
			if (!getActivity().isFinishing()) {
				progressDialog
						.setMessage(getString(R.string.mail_detail_fragment_downloading));
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			// Documents are handled one by one on the background thread, each with its own
			// web-service call.
			for (int i = 0; i < docDetailList.size(); i++) {
				map = docDetailList.get(i);
				String messageId = null;
				// DocumentId is preferred, then RegisteredAs, the same order setDataToView uses
				// for the row tag.
				if (map.get("DocumentId") != null) {
					messageId = map.get("DocumentId");
				} else if (map.get("RegisteredAs") != null) {
					messageId = map.get("RegisteredAs");
				}
				wsDocDetail = new WSDocDetail(getActivity());
				wsDocDetail.executeService(messageId);
				DocsDetailModel docsDetailModel = wsDocDetail
						.getDocsDetailModel();
				// Without a file name nothing is downloaded, but the attachment row is still
				// stored.
				if (!TextUtils.isEmpty(docsDetailModel.getFileName())) {
					// The local name is the id plus the file's last extension, so "D7" with
					// "spec.dwg" gives "D7.dwg".
					String actualName = messageId
							+ docsDetailModel.getFileName().substring(
									docsDetailModel.getFileName()
											.lastIndexOf("."));
					mFile = new File(
							FileUtil.getExternalDownloadDirectoryPath() + File.separator
									+ getString(R.string.app_name)
									+ File.separator, actualName);
					// The check looks directly in the app folder, which is the folder
					// documentAttachmentDownloader writes to.
					if (!mFile.exists()) {
						documentAttachmentDownloader(messageId,
								docsDetailModel.getFileName(), actualName);
					}
				}
				// The row is keyed by the first model's mail id and stores the detail response for
				// offline use.
				soldenorApp
						.getDatabase()
						.insertMailDocumentAttachmentDetail(
								detailModelsList.get(0).getMailId(), map.get("AttachmentId"),
								null, messageId,
								map.get("DocumentNo"), map.get("Title"),
								map.get("Status"), map.get("Revision"),
								1, 0, docsDetailModel.getResponse());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (isCancelled()) {
				return;
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
		}
	}

	/**
	 * Fetches the forward schema for the selected thread mail. A result equal to the success text
	 * opens forward; any other result is shown as the alert message, but only when navigation was
	 * requested.
	 */
	private class AsyncForwardSchema extends AsyncTask<Void, Void, String> {
		/**
		 * Stays false for silent fetches, so they neither navigate nor alert.
		 */
		private boolean isNavigationRequired = false;

		public void setNavigationRequired(boolean isNavigationRequired) {
			this.isNavigationRequired = isNavigationRequired;
		}

		@Override
		protected String doInBackground(Void... params) {
			// The mail id is read when the task runs, so a selection change before then changes
			// the mail fetched.
			return new WSMailForwardSchema(getActivity()).executeService(detailModelsList
					.get(threadSelectedPos).getMailId());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (isCancelled()) {
				return;
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// Silent fetches only store the schema through the web service and end here.
			if (isNavigationRequired) {
				if (result.equalsIgnoreCase(getString(R.string.success))) {
					goToForwardMailScreen();
				} else {
					Utils.displayDialog(getString(R.string.app_name), result, getActivity());
				}
			}
		}
	}

	/**
	 * Same as the forward task, for the reply schema; on success isReplyAll chooses reply all or
	 * reply.
	 */
	private class AsyncReplySchema extends AsyncTask<Void, Void, String> {
		private boolean isNavigationRequired = false;

		public void setNavigationRequired(boolean isNavigationRequired) {
			this.isNavigationRequired = isNavigationRequired;
		}

		@Override
		protected String doInBackground(Void... params) {
			return new WSMailReplySchema(getActivity()).executeService(detailModelsList
					.get(threadSelectedPos).getMailId());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (isCancelled()) {
				return;
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// Silent fetches end here without opening a screen or showing an alert.
			if (isNavigationRequired) {
				if (result.equalsIgnoreCase(getString(R.string.success))) {
					if (isReplyAll) {
						goToReplyAllMailScreen();
					} else {
						goToReplyMailScreen();
					}
				} else {
					Utils.displayDialog(getString(R.string.app_name), result, getActivity());
				}
			}
		}
	}

	/**
	 * Keeps a capped per-project cache of viewed mails. A max of zero, the default, turns caching
	 * off and deletes this mail's cached row. Online, stored reply and forward schemas are dropped
	 * and both are refetched silently.
	 */
	private void insertMailIntoCache(MailDetailModel mailDetailModel) {
		// The cap is read on every call, so a changed preference takes effect at the next viewed
		// mail.
		int maxCacheMailCount = soldenorApp.sharedPreferences.getInt(getString(R.string.pref_max_mail_stored_in_cache), 0);
		if (maxCacheMailCount > 0) {
			String projectId = soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), null);
			// Without a project id nothing is cached and no schema is refetched.
			if (!TextUtils.isEmpty(projectId)) {
				String toName = null, toOrganizationName = null;
				// As in setMailAsFavorite, only the first recipient is stored, with the name cut
				// at the first "(".
				if (mailDetailModel.getToUserList().size() > 0) {
					toName = (String) mailDetailModel.getToUserList().get(0).get("Name");
					toName = toName.substring(0, toName.indexOf("("));
					toOrganizationName = (String) mailDetailModel.getToUserList().get(0).get("OrganizationName");
				}
				String hasAttachment;
				if (mailDetailModel.getLocalFileAttachment().size() > 0
						|| mailDetailModel.getRegisteredDocumentAttachment().size() > 0) {
					hasAttachment = "1";
				} else {
					hasAttachment = "0";
				}

				// A new mail is inserted with flag 0. If the cache has reached its cap,
				// deleteCachedMail runs first to make room.
				if (!soldenorApp.getDatabase().isMailCached(projectId, mailDetailModel.getMailId())) {
					// What deleteCachedMail removes is decided by the database layer.
					if (soldenorApp.getDatabase().checkMailCacheSizeExceed(projectId, maxCacheMailCount)) {
						soldenorApp.getDatabase().deleteCachedMail(projectId);
						soldenorApp.getDatabase().insertMailDetail(
								soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), ""),
								mailDetailModel.getMailNo(),
								mailDetailModel.getMailId(),
								mailDetailModel.getMailSubject(),
								mailDetailModel.getMailType(),
								mailDetailModel.getMailSentDate(),
								mailDetailModel.getMailStatus(), toName, toOrganizationName,
								mailDetailModel.getMailFrom(),
								mailDetailModel.getMailFromOrganizationName(),
								mailDetailModel.getResponse(), 0,
								hasAttachment, mailBoxType, mailDetailModel.isConfidential());
					} else {
						soldenorApp.getDatabase().insertMailDetail(
								soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), ""),
								mailDetailModel.getMailNo(),
								mailDetailModel.getMailId(),
								mailDetailModel.getMailSubject(),
								mailDetailModel.getMailType(),
								mailDetailModel.getMailSentDate(),
								mailDetailModel.getMailStatus(), toName, toOrganizationName,
								mailDetailModel.getMailFrom(),
								mailDetailModel.getMailFromOrganizationName(),
								mailDetailModel.getResponse(), 0, hasAttachment,
								mailBoxType, mailDetailModel.isConfidential());
					}
				} else {
					// An already cached mail is deleted and inserted again, so its stored response
					// and fields are refreshed.
					soldenorApp.getDatabase().deleteMailFromMailDetail(mailDetailModel.getMailId(), 0);
					soldenorApp.getDatabase().insertMailDetail(
							soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), ""),
							mailDetailModel.getMailNo(),
							mailDetailModel.getMailId(),
							mailDetailModel.getMailSubject(),
							mailDetailModel.getMailType(),
							mailDetailModel.getMailSentDate(),
							mailDetailModel.getMailStatus(), toName, toOrganizationName,
							mailDetailModel.getMailFrom(),
							mailDetailModel.getMailFromOrganizationName(),
							mailDetailModel.getResponse(), 0, hasAttachment,
							mailBoxType, mailDetailModel.isConfidential());
				}

				// Both branches refetch the reply and forward schemas; the first one also deletes
				// the stored copies beforehand.
				if (WebService.isNetworkAvailable(getActivity())) {
					if (soldenorApp.getDatabase().isReplySchemaAvailable(mailDetailModel.getMailId())) {
						soldenorApp.getDatabase().deleteMailReplySchema(
								soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), ""),
								mailDetailModel.getMailId());
						soldenorApp.getDatabase().deleteMailForwardSchema(
								soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), ""),
								mailDetailModel.getMailId());
						callReplySchemaAsync(false);
						callForwardSchemaAsync(false);
					} else {
						callReplySchemaAsync(false);
						callForwardSchemaAsync(false);
					}
				}
			}
		} else {
			// With caching off, any copy cached earlier for this mail is removed.
			soldenorApp.getDatabase().deleteMailFromMailDetail(mailDetailModel.getMailId(),
					0);
		}
	}

	/**
	 * Cancels any running detail, document, mark-unread and schema task, so their onPostExecute
	 * returns early, and closes the shared dialog. PENDING tasks and mark-read are left as they
	 * are.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (asyncMailDetail != null
				&& asyncMailDetail.getStatus() == AsyncTask.Status.RUNNING) {
			asyncMailDetail.cancel(true);
		}

		if (asyncDocDetail != null
				&& asyncDocDetail.getStatus() == AsyncTask.Status.RUNNING) {
			asyncDocDetail.cancel(true);
		}

		if (asyncMailMarkAsUnread != null && asyncMailMarkAsUnread.getStatus() == AsyncTask.Status.RUNNING) {
			asyncMailMarkAsUnread.cancel(true);
		}
		if (asyncReplySchema != null && asyncReplySchema.getStatus() == AsyncTask.Status.RUNNING) {
			asyncReplySchema.cancel(true);
		}
		if (asyncForwardSchema != null && asyncForwardSchema.getStatus() == AsyncTask.Status.RUNNING) {
			asyncForwardSchema.cancel(true);
		}
		// Only the shared dialog is closed here; the detail task's own dialog is closed in its
		// Back handler or in onPostExecute.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Resumes a download after storage access is granted. A denial leaves the row and the favorite
	 * as they were.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 3 resumes the single-attachment download with the file, id, row and name saved by
		// the click.
		if (requestCode == 3) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				tvFileDownload
						.setText(getString(R.string.mail_detail_fragment_downloading));
				pbIndicator.setVisibility(View.VISIBLE);
				localAttachmentDownloader(actualFile, attachmentId, view, fileName);
			}
		}

		// Code 11 resumes the favorite download for the first loaded model.
		if (requestCode == 11) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				downLoadAllAttachmentForAddToFavorite(detailModelsList.get(0));
			}
		}
	}
}
