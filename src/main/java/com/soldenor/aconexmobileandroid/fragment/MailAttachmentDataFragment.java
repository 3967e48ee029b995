/*
 * Builds one row for each attachment of a mail inside a linear layout and handles taps on those
 * rows. loadData must run after onCreateView, which finds the layout, gets the DownloadManager and
 * registers the download-complete receiver; onDestroyView unregisters that receiver. A tap on a
 * local file row looks for a cached copy through getAttachmentFile and opens it. If there is no
 * copy and the device is online, the tap enqueues a download that carries the web service headers
 * and stores the row in downloadHasMap under its download id. When the download ends, the receiver
 * removes that entry and relabels the row as viewable or failed, so a later tap finds the file and
 * opens it.
 */
package com.soldenor.aconexmobileandroid.fragment;

import android.app.DownloadManager;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.model.MailDetailModel;
import com.soldenor.aconexmobileandroid.utils.FileUtil;
import com.soldenor.aconexmobileandroid.utils.SimpleCrypto;
import com.soldenor.aconexmobileandroid.utils.SimpleCryptoAndroidPie;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.soldenor.aconexmobileandroid.view.DocsDetailForMailAttachmentActivity;
import com.soldenor.aconexmobileandroid.webservice.WSConstants;
import com.soldenor.aconexmobileandroid.webservice.WebService;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.configuration.sharing.ShareFeatures;
import com.pspdfkit.exceptions.PSPDFKitInitializationFailedException;
import com.pspdfkit.ui.PdfActivityIntentBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists every attachment of one mail: local files (tap downloads, then opens the cached file),
 * attached mails, and registered documents (tap opens DocsDetailForMailAttachmentActivity).
 */
public class MailAttachmentDataFragment extends Fragment {

	/**
	 * Set in onCreateView and read later for tap handling.
	 */
	private LinearLayout llAttachment;
	private SoldenorApp soldenorApp;
	/**
	 * Kept by loadData so that downloadAttachment can build the URL from the mail id of the mail
	 * that is now shown.
	 */
	private MailDetailModel mailDetailModel;
	private DownloadManager downloadManager;
	/**
	 * Row of each running download, by download id.
	 */
	private HashMap<Long, View> downloadHasMap = new HashMap<>();

	/**
	 * Every call registers the receiver, and onDestroyView removes it, so the two stay paired for
	 * each view created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mail_attachment_data, null);
		llAttachment = (LinearLayout) view.findViewById(R.id.fragment_mail_attachment_data_ll_attachment);
		soldenorApp = (SoldenorApp) getActivity().getApplicationContext();
		downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
		// Completion broadcasts for any download reach this receiver; those not started here find
		// no entry in downloadHasMap and are ignored.
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		return view;
	}

	@Override
	public void onDestroyView() {
		// Unregistering comes before the super call, while getActivity() is still the activity the
		// receiver was registered with.
		getActivity().unregisterReceiver(broadcastReceiver);
		super.onDestroyView();
	}

	/**
	 * Fills the pane with all attachments of the mail.
	 */
	public void loadData(MailDetailModel mailDetailModel) {
		// Precondition: onCreateView must already have run, because llAttachment and getActivity()
		// are used below without null checks.
		this.mailDetailModel = mailDetailModel;
		// Clearing first lets the method be called again for another mail without rows piling up
		// from the earlier call.
		llAttachment.removeAllViews();
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Local files: attachmentId<split>fileSize<split>fileName
		for (String attachment : mailDetailModel.getLocalFileAttachment()) {
			// String.split reads the separator resource as a regular expression; each entry needs
			// at least three parts, because indexes 0, 1 and 2 are read below.
			final String[] attachmentData = attachment.split(getString(R.string.split));
			final View view = inflater.inflate(R.layout.row_attachment_detail, null);
			view.findViewById(R.id.row_attachment_detail_rl_parent_multiple).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.row_attachment_detail_tv_file_name)).setText(attachmentData[2]);
			((TextView) view.findViewById(R.id.row_attachment_detail_tv_file_size)).setText(Utils.getFileSize(attachmentData[1]));
			((ImageView) view.findViewById(R.id.row_attachment_detail_iv_attachment))
					.setImageDrawable(Utils.getFileTypeImage(getActivity(), attachmentData[2]));
			TextView tvFileDownload = (TextView) view.findViewById(R.id.row_attachment_detail_tv_tap_to_download);
			tvFileDownload.setVisibility(View.VISIBLE);
			// A cached copy switches the label to the view text at once; otherwise the row keeps
			// the label it has in the layout.
			if (getAttachmentFile(attachmentData[0], attachmentData[2]).exists()) {
				tvFileDownload.setText(getString(R.string.row_attachment_view));
			}
			view.findViewById(R.id.row_attachment_detail_rl_parent).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row view is passed along so that a download can show progress on it and
					// the receiver can relabel it later.
					openOrDownload(view, attachmentData[0], attachmentData[2]);
				}
			});
			llAttachment.addView(view);
		}

		// Attached mails: mailId<split>fromName<split>fromOrg<split>mailNo<split>sentDate<split>subject
		for (String attachment : mailDetailModel.getMailAttachment()) {
			String[] attachmentData = attachment.split(getString(R.string.split));
			View view = inflater.inflate(R.layout.row_attachment_detail, null);
			view.findViewById(R.id.row_attachment_detail_rl_parent_multiple).setVisibility(View.GONE);
			// Only entries with six or more parts get text, the subject in the name field and the
			// mail number in the size field; these rows have no click listener.
			if (attachmentData.length > 5) {
				((TextView) view.findViewById(R.id.row_attachment_detail_tv_file_name)).setText(attachmentData[5]);
				((TextView) view.findViewById(R.id.row_attachment_detail_tv_file_size)).setText(attachmentData[3]);
			}
			llAttachment.addView(view);
		}

		// Registered documents
		for (Map<String, String> map : mailDetailModel.getRegisteredDocumentAttachment()) {
			View view = inflater.inflate(R.layout.row_document_attachment_detail, null);
			view.findViewById(R.id.row_attachment_detail_rl_parent_multiple).setVisibility(View.GONE);
			View rlDocAttachment = view.findViewById(R.id.row_document_attachment_detail_rl_parent);
			rlDocAttachment.setVisibility(View.VISIBLE);
			((ImageView) view.findViewById(R.id.row_document_attachment_detail_iv_attachment))
					.setImageDrawable(Utils.getFileTypeImage(getActivity(), map.get("FileName")));
			((TextView) view.findViewById(R.id.row_document_attachment_detail_tv_doc_no)).setText(map.get("DocumentNo"));
			((TextView) view.findViewById(R.id.row_document_attachment_detail_tv_doc_title)).setText(map.get("Title"));
			((TextView) view.findViewById(R.id.row_document_attachment_detail_tv_date))
					.setText(getString(R.string.mail_attachment_revision, map.get("Revision")));
			// DocumentId first, RegisteredAs as the fallback, as in MailDetailFragment.
			final String docId = map.get("DocumentId") != null ? map.get("DocumentId") : map.get("RegisteredAs");
			rlDocAttachment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// map.get gives null when a key is absent, and the stored value can also be
					// the text "null", so both count as no document.
					if (TextUtils.isEmpty(docId) || docId.equals("null")) {
						Utils.displayDialog(getString(R.string.app_name),
								getString(R.string.alert_mail_doc_attachment_not_found), getActivity());
						return;
					}
					Intent intent = new Intent(getActivity(), DocsDetailForMailAttachmentActivity.class);
					// The extra key comes from a string resource, so the receiving activity must
					// read it with that same resource.
					intent.putExtra(getString(R.string.intent_doc_attachment_id), docId);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
			});
			llAttachment.addView(view);
		}
	}

	/**
	 * Cached copy of a local attachment: <attachmentId><extension> in the mail attachment folder,
	 * the favorite-prefixed copy when there is one.
	 */
	private File getAttachmentFile(String attachmentId, String fileName) {
		String folder = FileUtil.getExternalDownloadDirectoryPath() + File.separator + getString(R.string.app_name)
				+ File.separator + getString(R.string.folder_mail_attachment);
		// The local name keeps only the text after the last dot, so attachment 123 named
		// plan.v2.pdf is cached as 123.pdf, and a name with no dot becomes just 123.
		String localFileName = attachmentId + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "");
		File favoriteFile = new File(folder, getString(R.string.favorite_file_prefix) + localFileName);
		// A copy with the favorite prefix wins over the plain copy; when neither exists, the plain
		// path is returned so that it can serve as the download target.
		return favoriteFile.exists() ? favoriteFile : new File(folder, localFileName);
	}

	private void openOrDownload(View row, String attachmentId, String fileName) {
		File file = getAttachmentFile(attachmentId, fileName);
		if (file.exists()) {
			// Opening a cached file refreshes its access time in the cache, stored as milliseconds
			// in text form.
			soldenorApp.getDatabase().updateMailAttachmentCache(attachmentId, String.valueOf(System.currentTimeMillis()));
			openFile(file, fileName);
		} else if (!WebService.isNetworkAvailable(getActivity())) {
			Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_no_internet_connection), getActivity());
		} else {
			downloadAttachment(row, attachmentId, file, fileName);
		}
	}

	/**
	 * Downloads the attachment through DownloadManager with the same headers the web service
	 * sends, into Download/<app name>/<mail attachment folder>/<file name>.
	 */
	private void downloadAttachment(View row, String attachmentId, File destinationFile, String fileName) {
		soldenorApp.createAppFolderIfNotExist();
		// The URL is made of the base URL formatted with the chosen location, then the project id,
		// the mail id and the attachment id, each placed between fixed path parts from string
		// resources.
		String url = getString(R.string.base_url, soldenorApp.sharedPreferences.getString(getString(R.string.pref_select_location), null))
				+ getString(R.string.api_projects) + soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), "")
				+ getString(R.string.api_mail) + "/" + mailDetailModel.getMailId()
				+ getString(R.string.api_mail_attachment_download) + attachmentId
				+ getString(R.string.api_mail_attachment_download_markedup);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		String token = soldenorApp.sharedPreferences.getString(getString(R.string.pref_access_token), "");
		// A stored access token gives a Bearer header; with no token, the stored credentials are
		// decrypted and sent Base64-encoded as Basic auth, and a failure there leaves the request
		// with no authorization header.
		if (!TextUtils.isEmpty(token)) {
			request.addRequestHeader(WSConstants.HEADER_AUTHORIZATION, WSConstants.HEADER_BEARER + token);
		} else {
			try {
				String usernamePassword = SimpleCrypto.decrypt(SimpleCryptoAndroidPie.ENCRYPTION_KEY,
						soldenorApp.sharedPreferences.getString(getString(R.string.pref_login_usename_password), ""));
				request.addRequestHeader(WSConstants.HEADER_AUTHORIZATION, WSConstants.HEADER_BASIC
						+ Base64.encodeToString(new Utils().encodeUTF8(usernamePassword), Base64.NO_WRAP));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The tablet check picks both the application key header and the application type header.
		boolean isTablet = Utils.isTablet(getActivity());
		request.addRequestHeader(WSConstants.HEADER_X_APPLICATION_KEY,
				isTablet ? WSConstants.APPLICATION_KEY_TABLET : WSConstants.APPLICATION_KEY_PHONE);
		request.addRequestHeader(WSConstants.HEADER_KEY_STATE, WSConstants.HEADER_KEYS_STATE_VALID);
		request.addRequestHeader(WSConstants.HEADER_APPLICATION_TYPE,
				isTablet ? WSConstants.APPLICATION_TYPE_TABLET : WSConstants.APPLICATION_TYPE_PHONE);
		request.setTitle(fileName);
		// destinationFile did not exist when this was called, so its name is the plain attachment
		// id plus extension that getAttachmentFile gave back.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getString(R.string.app_name)
				+ File.separator + getString(R.string.folder_mail_attachment) + File.separator + destinationFile.getName());
		// enqueue returns the download id, which is what the completion broadcast carries, so the
		// receiver can find this row by it.
		downloadHasMap.put(downloadManager.enqueue(request), row);
		// The cache row is written when the download is queued, before it finishes or fails.
		soldenorApp.getDatabase().insertMailAttachmentCache(attachmentId, destinationFile.getName(),
				String.valueOf(System.currentTimeMillis()));
		((TextView) row.findViewById(R.id.row_attachment_detail_tv_tap_to_download)).setText(getString(R.string.mail_detail_fragment_downloading));
		row.findViewById(R.id.row_attachment_detail_pb_indicator).setVisibility(View.VISIBLE);
	}

	/**
	 * PDFs open in the PDF viewer with editing, printing and sharing off; other files go to any app
	 * that views their type.
	 */
	private void openFile(File file, String fileName) {
		// The extension check ignores case, so .PDF also goes to the PDF viewer.
		if (fileName.toLowerCase().endsWith(".pdf")) {
			try {
				PdfActivityConfiguration config = new PdfActivityConfiguration.Builder(getActivity().getApplicationContext())
						.disableAnnotationEditing().disableDocumentEditor().disableBookmarkEditing().disablePrinting()
						.disableAnnotationList().hideSettingsMenu().hideThumbnailGrid()
						.setEnabledShareFeatures(ShareFeatures.none()).disableAnnotationRotation()
						.disableBookmarkList().disableOutline().title(fileName).build();
				// Returning here skips the generic viewer; if the PDF library cannot start,
				// control falls through and the PDF is offered to other apps.
				startActivity(PdfActivityIntentBuilder.fromUri(getActivity(), Uri.fromFile(file)).configuration(config).build());
				return;
			} catch (PSPDFKitInitializationFailedException e) {
				e.printStackTrace();
			}
		}
		// The authority is the package name plus .provider, which must match a FileProvider
		// declared for the app, so other apps get a content URI.
		Uri fileUri = FileProvider.getUriForFile(getActivity().getApplicationContext(),
				getActivity().getPackageName() + ".provider", file);
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileUri.toString()));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(fileUri, mimeType != null ? mimeType : "*/*");
		// Without the read grant, the receiving app could not open the content URI.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivity(intent);
		} catch (Exception e) {
			Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_no_application_found), getActivity());
		}
	}

	/**
	 * Marks the row of a finished download as viewable, or as failed.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// remove handles each download id once; a missing extra becomes 0, which matches no
			// entry.
			View row = downloadHasMap.remove(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
			if (row == null) {
				return;
			}
			Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(
					intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)));
			// The row counts as a success only if the query returns a row whose status is
			// STATUS_SUCCESSFUL; a null or empty cursor counts as a failure.
			boolean isSuccessful = cursor != null && cursor.moveToFirst() && cursor.getInt(
					cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
			if (cursor != null) {
				cursor.close();
			}
			((TextView) row.findViewById(R.id.row_attachment_detail_tv_tap_to_download))
					.setText(getString(isSuccessful ? R.string.row_attachment_view : R.string.row_attachment_fail));
			// The progress indicator is hidden in both outcomes.
			row.findViewById(R.id.row_attachment_detail_pb_indicator).setVisibility(View.GONE);
		}
	};
}
