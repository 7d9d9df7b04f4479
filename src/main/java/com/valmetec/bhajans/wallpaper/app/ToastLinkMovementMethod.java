package com.valmetec.bhajans.wallpaper.app;

import android.content.ActivityNotFoundException;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A bound TextView with this movement method will display a Toast
 * when it receives an email address or URL it can't handle.
 *
 */
final class ToastLinkMovementMethod extends LinkMovementMethod {
    private static String messageFormat;
    /**
     * One shared instance, created lazily on first use.
     */
    private static ToastLinkMovementMethod instance = null;

    /**
     * Obtains an instance of <code>ToastLinkMovementMethod</code>.
     */
    public static ToastLinkMovementMethod getInstance() {
        // Every call after the first clears the message format, so setMessageFormat must be called
        // after getInstance.
        if (instance == null) {
            instance = new ToastLinkMovementMethod();
        } else {
            messageFormat = null;
        }

        return instance;
    }

    /**
     * Sets a message format for the toast to show.
     *
     * @param format like: "You touched: %s"
     */
    public static ToastLinkMovementMethod setMessageFormat(String format) {
        // Returns null if getInstance has not run yet.
        messageFormat = format;

        return instance;
    }

    @Override
    public final boolean onTouchEvent(TextView widget, Spannable buffer,
                                      MotionEvent event) {
        boolean result = true;
        try {
            // The default handling opens the link. If no activity can take it, the exception is
            // caught below and a toast is shown instead.
            result = super.onTouchEvent(widget, buffer, event);
        } catch (ActivityNotFoundException e) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Find the link under the touch point.
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Moves the touch into layout coordinates. For example, y 120 with top padding 20
                // and scroll 300 gives 400.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
                if (link.length != 0) {
                    String url = link[0].getURL();
                    // No toast is shown unless a format has been set.
                    if (messageFormat != null && url != null) {
                        Toast.makeText(widget.getContext(), String.format(messageFormat, url),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        // Stays true after the caught exception, so the touch still counts as handled.
        return result;
    }
}
