package com.soldenor.aconexmobileandroid.view;

import android.os.Bundle;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.fragment.DocsDetailFragment;

/**
 * Shows a registered document attached to a mail. The document id comes in the
 * intent_doc_attachment_id extra; offline, the copy stored with the mail is shown.
 */
public class DocsDetailForMailAttachmentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.docs_detail_for_mail_attachment_activity);
		String docId = getIntent().getStringExtra(getString(R.string.intent_doc_attachment_id));
		// A relaunch after a project change carries no document, so there is nothing to show.
		if (docId == null) {
			finish();
			return;
		}
		DocsDetailFragment docsDetailFragment = (DocsDetailFragment) getFragmentManager()
				.findFragmentById(R.id.docs_detail_for_mail_attachment_fragment);
		docsDetailFragment.loadDocumentData(docId, docsDetailFragment.LOAD_FROM_MAIL_ATTACHMENT, null, -1);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}
}
