/*
 * Shows the mail and document choices of the favorites screen and, when the network is up,
 * re-downloads favorite files that the local database lists but the device no longer has. On
 * creation it either requests storage permission with code 3, whose grant re-enters
 * checkMissingAttachments, or calls that method directly. checkMissingAttachments reads stored
 * mail XML through mailParser and document rows, builds each expected file path, and hands every
 * absent file to localAttachmentDownloader, which enqueues a DownloadManager request and records
 * its id in downloadMap as unfinished. The broadcast receiver marks ids finished and dismisses the
 * shared progress dialog once none is unfinished, and onDestroy unregisters it.
 */
package com.soldenor.aconexmobileandroid.fragment;

import android.app.DownloadManager;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.database.DatabaseField;
import com.soldenor.aconexmobileandroid.model.MailDetailModel;
import com.soldenor.aconexmobileandroid.utils.AppPermissions;
import com.soldenor.aconexmobileandroid.utils.FileUtil;
import com.soldenor.aconexmobileandroid.utils.SimpleCrypto;
import com.soldenor.aconexmobileandroid.utils.SimpleCryptoAndroidPie;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.soldenor.aconexmobileandroid.view.FavoritesActivity;
import com.soldenor.aconexmobileandroid.webservice.WebService;
import com.heapanalytics.android.internal.HeapInternal;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FavoritesOptionsFragment extends Fragment implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

	private LinearLayout llMail, llDocument;
	private View viewDivider;
	private FavoritesActivity favoritesActivity;
	private SoldenorApp soldenorApp;
	private ProgressDialog mProgressDialog;
	/**
	 * Maps each enqueued DownloadManager id to whether its completion broadcast has arrived; the
	 * progress dialog is dismissed only when every value is true.
	 */
	private HashMap<Long, Boolean> downloadMap;
	private DownloadManager downloadManager;
	private DatabaseField databaseField;
	private AppPermissions appPermissions;

	/**
	 * Type codes passed to the mail database query and to FavoritesListFragment.loadData;
	 * localAttachmentDownloader also uses them to choose the URL form and the destination folder.
	 */
	private final int MAIL = 1;
	private final int DOCUMENT = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.favorites_options_fragment, null);

		// The host must be a FavoritesActivity; any other host makes this cast throw
		// ClassCastException.
		favoritesActivity = (FavoritesActivity) getActivity();
		soldenorApp = (SoldenorApp) getActivity().getApplicationContext();
		databaseField = new DatabaseField();
		appPermissions = new AppPermissions(this, getActivity());
		
		llMail = (LinearLayout) view.findViewById(R.id.favorites_options_fragment_ll_mail);
		llDocument = (LinearLayout) view.findViewById(R.id.favorites_options_fragment_ll_doc);
		viewDivider = (View) view.findViewById(R.id.favorites_options_fragment_view_divider);

		llMail.setOnClickListener(this);
		llDocument.setOnClickListener(this);

		if (((FavoritesActivity) (getActivity())).isTablet()) {
			viewDivider.setVisibility(View.VISIBLE);
		}

		downloadMap = new HashMap<>();
		downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

		// The sync runs only when online. A true result from checkSdCardPermissions leads to a
		// permission request with code 3, and the sync then waits for onRequestPermissionsResult;
		// otherwise it starts at once.
		if (WebService.isNetworkAvailable(getActivity())) {
			if (appPermissions.checkSdCardPermissions()) {
				appPermissions.requestSdCardPermissions(3, false);
			} else {
				checkMissingAttachments();
			}
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		HeapInternal.capture_android_view_View_OnClickListener_onClick(v);
		// The option is highlighted before the list fragment is asked to reload.
		backgroundLayout(v);
		switch (v.getId()) {
			case R.id.favorites_options_fragment_ll_mail:
				llMail.setSelected(true);
				// The list fragment is looked up by its container id and used directly, so it must
				// already be attached when an option is tapped.
				favoritesActivity.setDisplayFragment(1, 0);
				((FavoritesListFragment) getFragmentManager().findFragmentById(R.id.fav_list_fragment)).loadData(MAIL);
				break;
			case R.id.favorites_options_fragment_ll_doc:
				llDocument.setSelected(true);
				favoritesActivity.setDisplayFragment(1, 0);
				((FavoritesListFragment) getFragmentManager().findFragmentById(R.id.fav_list_fragment)).loadData(DOCUMENT);
				break;
		}
	}

	/**
	 * Keeps one option highlighted: both layouts are cleared before the clicked view is marked
	 * selected.
	 */
	private void backgroundLayout(View v) {
		llMail.setSelected(false);
		llDocument.setSelected(false);
		v.setSelected(true);
	}

	/*
	 * if favorite is available in local then need to check 
	 * file is missing or not on device
	 * if missing then we need to download file again
	 */
	private void checkMissingAttachments(){
		// The dialog cannot be cancelled; it is dismissed either at the end of this method when
		// nothing was enqueued, or by the receiver once every download has finished.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(getString(R.string.progress_dialog_sync));
		mProgressDialog.show();

		boolean download = false;
		
		// The project id comes from preferences, falling back to an empty string when unset.
		Cursor cursor = soldenorApp.getDatabase().getMailDetail(soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), ""), MAIL);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				MailDetailModel mailDetailModel = mailParser(cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DETAIL_RESPONSE)));

				if (mailDetailModel != null) {
					ArrayList<String> localFileAttachmentArrayList = mailDetailModel.getLocalFileAttachment();
					if (localFileAttachmentArrayList != null && localFileAttachmentArrayList.size() > 0) {
						int size = localFileAttachmentArrayList.size();
						for (int i = 0; i < size; i++) {
							// Each entry holds the pieces mailParser joined with the split string,
							// so index 0 is the attachment attribute and index 2 the file name
							// when the XML lists FileSize before FileName; entries with fewer than
							// three pieces are skipped.
							String[] localFileAttachment = localFileAttachmentArrayList.get(i).split(getString(R.string.split));
							if (localFileAttachment.length < 3) {
								continue;
							}

							//<MailAttachmentID><FileName>
							int mailExtIndex = localFileAttachment[2].lastIndexOf(".");
							// Only the extension of the original name is kept, taken from the last
							// dot: attachment id 42 with "plan.v2.pdf" gives the prefix plus
							// "42.pdf", and a name without a dot gives the prefix plus "42".
							String fileName = getString(R.string.favorite_file_prefix) + localFileAttachment[0] + (mailExtIndex >= 0 ? localFileAttachment[2].substring(mailExtIndex) : "");

							// Mail attachments live in the mail attachment subfolder of the app
							// folder, which must match the relative destination given to
							// DownloadManager so that the next sync finds the file.
							File attachmentFile = new File(FileUtil.getExternalDownloadDirectoryPath() + File.separator + getString(R.string.app_name) + File.separator + getString(R.string.folder_mail_attachment) + File.separator, fileName);
							
							if (!attachmentFile.exists()) {
								download = true;
								String mailId = cursor.getString(cursor.getColumnIndex(databaseField.MAIL_DETAIL_MAIL_ID));
								// The mail id from the row and the attachment id from the entry
								// both go into the download URL.
								localAttachmentDownloader(attachmentFile, localFileAttachment[2], MAIL, mailId, localFileAttachment[0]);
							}
						}
					}
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}


		// Documents are queried separately, and their files sit directly in the app folder without
		// a subfolder.
		cursor = soldenorApp.getDatabase().getDocumentDetail(soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), ""), 1);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String documentId = cursor.getString(cursor.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_ID));
				String fileName = cursor.getString(cursor.getColumnIndex(databaseField.DOCUMENT_DETAIL_DOC_FILE));

				// Rows without a stored file name are skipped, because no expected path can be
				// built for them.
				if (!TextUtils.isEmpty(fileName)) {
					int docExtIndex = fileName.lastIndexOf(".");
					String name = getString(R.string.favorite_file_prefix) + documentId + (docExtIndex >= 0 ? fileName.substring(docExtIndex) : "");

					File file = new File(FileUtil.getExternalDownloadDirectoryPath() + File.separator + getString(R.string.app_name) + File.separator, name);
					if (!file.exists()) {
						download = true;
						// The attachment id is left empty here because the document URL is built
						// from the document id alone.
						localAttachmentDownloader(file, fileName, DOCUMENT, documentId, "");
					}
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		
		// The dialog is closed here when no file was missing, or when no request reached
		// downloadMap because each one failed before being recorded; otherwise the receiver closes
		// it.
		if (!download || downloadMap.isEmpty()) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}
	
	/**
	 * Builds the authenticated download URL, enqueues the request so it lands at the same path the
	 * caller checked, and records the id as unfinished. An exception thrown before the id is
	 * recorded leaves downloadMap unchanged and is only printed.
	 */
	private void localAttachmentDownloader(File file, String filename, int type, String id, String mailAttachmentId){
		try{
			soldenorApp.createAppFolderIfNotExist();
			// Existence is checked again here, so a file that is already present is never
			// enqueued.
			if(!file.exists()){
				String url;
				if(type == MAIL){
					// The base URL is a format string filled with the selected location; the mail
					// URL then adds the project, the mail id, the attachment id and the marked-up
					// download suffix.
					url = getString(R.string.base_url, soldenorApp.sharedPreferences.getString(getString(R.string.pref_select_location), null)) + getString(R.string.api_projects) + soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), "") + getString(R.string.api_mail) + "/" + id + getString(R.string.api_mail_attachment_download) + mailAttachmentId + getString(R.string.api_mail_attachment_download_markedup);
				} else {
					// Documents are fetched from the register path using the document id.
					url = getString(R.string.base_url, soldenorApp.sharedPreferences.getString(getString(R.string.pref_select_location), null)) + getString(R.string.api_projects) + soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), "") + getString(R.string.api_register) + id + getString(R.string.api_mail_attachment_download_markedup);
				}

				Log.v("Mail URL", url);

				Utils utils = new Utils();
				Uri downloadUri = Uri.parse(url);
				DownloadManager.Request request = new DownloadManager.Request(downloadUri);

				// The stored login value is decrypted here, but it is only used when there is no
				// access token.
				String pass = SimpleCrypto.decrypt(SimpleCryptoAndroidPie.ENCRYPTION_KEY, soldenorApp.sharedPreferences.getString(getString(R.string.pref_login_usename_password), ""));

				String EASApplicationKey;
				String applicationType;
				// The application key and type headers depend on whether the device counts as a
				// tablet.
				if(Utils.isTablet(getActivity())){
					EASApplicationKey = "TABLET_APPLICATION_KEY_PLACEHOLDER";
					applicationType = "ANDROID TABLET";
				}else{
					EASApplicationKey = "PHONE_APPLICATION_KEY_PLACEHOLDER";
					applicationType = "ANDROID PHONE";
				}

				// A non-empty access token is sent as a Bearer header; otherwise Basic auth
				// carries the Base64 of the UTF-8 bytes of the decrypted value, and NO_WRAP keeps
				// the header on one line.
				if(!TextUtils.isEmpty(soldenorApp.sharedPreferences.getString(getString(R.string.pref_access_token), ""))){
					request.addRequestHeader("Authorization", "Bearer " + soldenorApp.sharedPreferences.getString(getString(R.string.pref_access_token), ""));
				}else{
					request.addRequestHeader("Authorization", "Basic "
							+ Base64.encodeToString(utils.encodeUTF8(pass), Base64.NO_WRAP));
				}

				request.addRequestHeader("x-application-key", EASApplicationKey);
				request.addRequestHeader("key-state", "VALID");
				request.addRequestHeader("application-type", applicationType);

				request.setTitle(filename);
				request.setDescription("Soldenor file Downloading...");

				// These relative paths under the public Downloads directory must match the File
				// paths built in checkMissingAttachments.
				if(type == MAIL ){
					request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getString(R.string.app_name) + File.separator + getString(R.string.folder_mail_attachment) + File.separator + file.getName());
				} else {
					request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getString(R.string.app_name) + File.separator + file.getName());
				}
				final long downloadId = downloadManager.enqueue(request);

				//Setting the  status to false
				downloadMap.put(downloadId, false);

				//Register receiver in order to verify when download is complete
				getActivity().registerReceiver(broadcastReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

				// Caches the attachment id and the local file name with the enqueue time in
				// milliseconds.
				soldenorApp.getDatabase().insertMailAttachmentCache(mailAttachmentId, file.getName(), String.valueOf(System.currentTimeMillis()));
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns a stored mail XML response into a MailDetailModel whose local attachment list holds
	 * one joined string per LocalFileAttachment inside Attachments. It returns at the end tag of
	 * the first Mail element, and returns null on any parse exception, which the caller skips.
	 */
	private MailDetailModel mailParser(String response){
		try {
			MailDetailModel mailModel = new MailDetailModel();
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(response));

			String localFileAttachment = "";
			boolean attachments = false, localFileAttachmentTag = false;
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if(parser.getName().equals("Attachments")){
						attachments = true;
					}
					if(parser.getName().equals("LocalFileAttachment")){
						localFileAttachmentTag = true;
					}

					if(parser.getName().equals("LocalFileAttachment") && attachments && localFileAttachmentTag){
						// Example: LocalFileAttachment with attribute 42, FileSize 1024 and
						// FileName plan.pdf builds "42", "1024", "plan.pdf", each followed by the
						// split string; the attribute read is the first one, whatever its name.
						localFileAttachment = localFileAttachment + parser.getAttributeValue(0) + soldenorApp.getString(R.string.split);
					} else if(parser.getName().equals("FileSize") && attachments && localFileAttachmentTag){
						// nextText leaves the parser on the closing tag, so the following next()
						// moves past the element.
						localFileAttachment = localFileAttachment + parser.nextText() + soldenorApp.getString(R.string.split);
					} else if(parser.getName().equals("FileName") && attachments && localFileAttachmentTag){
						localFileAttachment = localFileAttachment + parser.nextText() + soldenorApp.getString(R.string.split);
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// Anything after the first closing Mail tag is ignored.
					if(parser.getName().equals("Mail")){
						return mailModel;
					} else if(parser.getName().equals("Attachments")){
						attachments = false;
					} else if(parser.getName().equals("LocalFileAttachment")){
						// The joined string is stored only when the element closes, then reset so
						// the next attachment starts empty.
						mailModel.getLocalFileAttachment().add(localFileAttachment);
						localFileAttachment = "";
						localFileAttachmentTag = false;
					}
				}
				eventType = parser.next();
			}
			System.out.println("End document");
			return mailModel;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				// A missing id extra reads as 0. Ids that are not in the map, such as other apps'
				// downloads, are not added, but the completion check still runs.
				long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

				if (downloadMap.containsKey(downloadId)) {
					downloadMap.put(downloadId, true);
				}

				// An empty map counts as complete.
				boolean allDownloadCompleted = true;
				// Test all downloads have been completed or not ?
				for (Map.Entry<Long, Boolean> entry : downloadMap.entrySet()) {
					if(!entry.getValue()) {
						allDownloadCompleted = false;
						break;
					}
				}

				if (allDownloadCompleted) {
					if(mProgressDialog != null && mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
				}
			}
		}
	};

	@Override
	public void onDestroy(){
		try{
			if (broadcastReceiver != null) {
				// Unregistering a receiver that was never registered throws
				// IllegalArgumentException, which the catch absorbs.
				getActivity().unregisterReceiver(broadcastReceiver);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 3: {
				// Only code 3 is handled; if permission is denied or the results are empty, the
				// missing-file sync is skipped.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					checkMissingAttachments();
				}
			}
		}
	}
}
