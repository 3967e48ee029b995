/*
 * Shows an update-required message whose texts depend on SoldenorApp.isEnterpriseVersion.
 * Enterprise builds hide the update button; other builds show it, and a tap opens the app's store
 * page.
 */
package com.soldenor.aconexmobileandroid.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.heapanalytics.android.internal.HeapInternal;

public class VersionInfoActivity extends Activity {
	private TextView tvMessage1, tvMessage2;
	private Button btnUpdate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_info_activity);

		tvMessage1 = (TextView) findViewById(R.id.version_info_activity_tv_text_1);
		tvMessage2 = (TextView) findViewById(R.id.version_info_activity_tv_text_2);
		btnUpdate = (Button) findViewById(R.id.version_info_activity_btn_update_now);
		final SoldenorApp soldenorApp = (SoldenorApp)getApplicationContext();
		if (soldenorApp.isEnterpriseVersion()){
			// Text is set through the HeapInternal wrapper for TextView.setText.
			HeapInternal.suppress_android_widget_TextView_setText(tvMessage1, getString(R.string.version_mdm_update_text_1));
			HeapInternal.suppress_android_widget_TextView_setText(tvMessage2, getString(R.string.version_mdm_update_text_2));
			btnUpdate.setVisibility(View.GONE);
		}else{
			HeapInternal.suppress_android_widget_TextView_setText(tvMessage1, getString(R.string.version_update_text_1));
			HeapInternal.suppress_android_widget_TextView_setText(tvMessage2, getString(R.string.version_update_text_2));
			btnUpdate.setVisibility(View.VISIBLE);
		}

		btnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
				// The enterprise check is repeated here, though the button is hidden in that case.
				if (soldenorApp.isEnterpriseVersion()){
					Toast.makeText(VersionInfoActivity.this,"Contact org admin.",Toast.LENGTH_SHORT).show();
				}else{
					String packageName = VersionInfoActivity.this.getPackageName();
					try {
						// The market: scheme needs an installed store app; when none resolves, the
						// ActivityNotFoundException path opens the same package page on the Google
						// Play website.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
					}
				}
			}
		});
	}
}
