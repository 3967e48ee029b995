/*
 * Treats only a finger lift specially. It turns the touch point into a text offset; if a
 * ClickableSpan covers that offset, it runs that span's onClick and consumes the event. Every
 * other event, and a lift that hits no span, goes to the arrow-key movement handling.
 */
package com.soldenor.aconexmobileandroid.utils;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Keeps the text editable (cursor, selection) and passes a tap on a ClickableSpan chip to the
 * span.
 */
public class MyMovementMethod extends ArrowKeyMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Padding is subtracted and scroll is added, so x and y are in the layout's own
            // coordinates.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout != null) {
                int line = layout.getLineForVertical(y);
                // A tap past the end of a line is ignored; otherwise it would map to the line's
                // last character and could hit a span there.
                if (x <= layout.getLineRight(line)) {
                    int offset = layout.getOffsetForHorizontal(line, x);
                    ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
                    // When several spans cover the offset, only the first one returned is clicked.
                    if (spans.length > 0) {
                        spans[0].onClick(widget);
                        return true;
                    }
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
