package com.soldenor.aconexmobileandroid.utils;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * This class is used to remove underline when display link in Textview.
 *
 */
public class URLSpanNoUnderline extends URLSpan {
    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super runs first so the link colour is kept, and only the underline is turned off.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
