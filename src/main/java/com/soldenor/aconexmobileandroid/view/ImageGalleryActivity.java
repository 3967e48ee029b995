/*
 * Hosts a CaptureListFragment from the layout and loads it from the launching intent's extras.
 * Depending on a boolean extra, it passes one of two opposite flag pairs. When the image editor
 * returns with request code 0 and RESULT_OK, the edited file is wrapped in a one-item
 * MediaCaptureModel list. That list goes back to the caller as this activity's result, and the
 * activity finishes. The Up button and Back both close the screen with a reverse slide animation.
 */
package com.soldenor.aconexmobileandroid.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.fragment.CaptureListFragment;
import com.soldenor.aconexmobileandroid.model.MediaCaptureModel;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.heapanalytics.android.internal.HeapInternal;

import java.io.File;
import java.util.ArrayList;

public class ImageGalleryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_gallery_activity);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Without extras the fragment is never loaded.
		if (getIntent().getExtras() != null) {
			CaptureListFragment captureListFragment = (CaptureListFragment) getFragmentManager().findFragmentById(
					R.id.image_gallery_fragment);
			// The boolean extra picks the two flag arguments: true then false, or false then true.
			// The int extra defaults to 0 when absent.
			if (getIntent().getBooleanExtra(getString(R.string.intent_is_from_new_mail_or_doc_supersede), false)) {
				captureListFragment.loadData(
						getIntent().getIntExtra(getString(R.string.intent_new_mail_attachment), 0), true, false);
			} else {
				captureListFragment.loadData(
						getIntent().getIntExtra(getString(R.string.intent_new_mail_attachment), 0), false, true);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent); 
		// request code 0: returning from the image editor
		if (resultCode == RESULT_OK && requestCode == 0) {
			ArrayList<MediaCaptureModel> imageUrlList = new ArrayList<MediaCaptureModel>();
			// Relies on the editor's result intent carrying the edited image path.
			File imgFile = new File(intent.getStringExtra(getString(R.string.intent_edit_image_path)));
			MediaCaptureModel mediaModel = new MediaCaptureModel();
			mediaModel.setFilePath(intent.getStringExtra(getString(R.string.intent_edit_image_path)));
			mediaModel.setFileName(imgFile.getName());
			// File.length() gives the byte count, which is 0 if the file does not exist;
			// Utils.getFileSize receives it as a string.
			mediaModel.setFileSize(Utils.getFileSize(String.valueOf(imgFile.length())));
			mediaModel.setFileId("");
			imageUrlList.add(mediaModel);
			Intent editImageIntent = new Intent();
			// The result list goes out under the same key that carried the int extra at launch.
			editImageIntent.putExtra(getString(R.string.intent_new_mail_attachment), imageUrlList);
			setResult(RESULT_OK, editImageIntent);
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		HeapInternal.capture_android_app_Activity_onOptionsItemSelected(this,item);
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		// Returns true for every item, so item handling never falls through to the superclass.
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Applies the reverse slide to the exit transition started by finishing.
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

}
