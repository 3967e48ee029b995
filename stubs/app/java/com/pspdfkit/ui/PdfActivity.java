// Stand-in for the PDF SDK's viewer (a renderer, not served here): a plain screen that shows the
// configured title and the file it was given, with the file's size.
package com.pspdfkit.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

public class PdfActivity extends Activity {
    public static final String EXTRA_TITLE = "pdf_title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        setTitle(title);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        String path = uri == null ? "" : uri.getPath();
        text.setText(title + "\n" + path + "\n" + (path == null ? 0 : new File(path).length()) + " bytes");
        setContentView(text);
    }
}
