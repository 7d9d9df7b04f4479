package com.valmetec.bhajans.wallpaper.app;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Tracks a two-finger touch gesture: the spans, focus point, time delta and
 * pressure sums of the previous and the current event.
 */
public final class TwoFingerGestureDetector {

    MotionEvent previousEvent;
    float previousPressureSum;
    private float previousSpanX;
    private float previousSpanY;
    private float previousSpan;
    private MotionEvent currentEvent;
    private float currentSpanX;
    private float currentSpanY;
    private float currentSpan;
    float focusX;
    float focusY;
    long timeDelta;
    boolean quickScaleStarted;
    boolean inProgress;
    float spanOffset;
    ScaleListener listener;
    float edgeSlop;
    float rawFocusX;
    float rawFocusY;
    float pressureSum;
    Context context;

    /**
     * Creates new scale gesture detector instance.
     *
     * @param context Activity context
     * @param listener Pinch scale listener
     */
    public TwoFingerGestureDetector(Context context, ScaleListener listener) {
        // Edge slop is read once from the view configuration, already scaled for the screen
        // density of this context.
        ViewConfiguration config = ViewConfiguration.get(context);
        this.context = context;
        this.listener = listener;
        edgeSlop = config.getScaledEdgeSlop();
    }

    /**
     * Returns the second pointer's x shifted by the difference between the event's local and raw x.
     */
    static float getFocusX(MotionEvent e) {
        return e.getX() - e.getRawX() + e.getX(1);
    }

    /**
     * Same as getFocusX, but for the y axis.
     */
    static float getFocusY(MotionEvent e) {
        return e.getY() - e.getRawY() + e.getY(1);
    }

    /**
     * Recycles both stored copies so the pooled events go back to the pool. After this,
     * previousEvent is null and must be set again before updateFromEvent is called.
     */
    final void reset() {
        if (previousEvent != null) {
            previousEvent.recycle();
            previousEvent = null;
        }
        if (currentEvent != null) {
            currentEvent.recycle();
            currentEvent = null;
        }
        quickScaleStarted = false;
        inProgress = false;
    }

    /**
     * Returns the span between the two pointers of the current event.
     * @return current span
     */
    public final float getCurrentSpan() {
        // -1 marks the span as not computed yet, so the square root runs at most once per event.
        // For example, spans 3 and 4 give 5.
        if (currentSpan == -1) {
            currentSpan = (float) Math.sqrt(currentSpanX * currentSpanX + currentSpanY * currentSpanY);
        }
        return currentSpan;
    }

    /**
     * Returns the span between the two pointers of the previous event.
     * @return previous span
     */
    public final float getPreviousSpan() {
        if (previousSpan == -1) {
            previousSpan = (float) Math.sqrt(previousSpanX * previousSpanX + previousSpanY * previousSpanY);
        }
        return previousSpan;
    }

    final void updateFromEvent(MotionEvent event) {
        if (currentEvent != null) {
            currentEvent.recycle();
        }
        // The event is copied because the caller's instance may be reused after dispatch. The old
        // copy is recycled first so it is not left out of the pool.
        currentEvent = MotionEvent.obtain(event);
        currentSpan = -1.0f;
        previousSpan = -1.0f;
        spanOffset = -1.0f;
        // previousEvent must be set, and both events need at least two pointers, since index 1 is
        // read unchecked.
        MotionEvent previous = previousEvent;
        float previousX0 = previous.getX(0);
        float previousY0 = previous.getY(0);
        float previousX1 = previous.getX(1);
        float previousY1 = previous.getY(1);
        float currentX0 = event.getX(0);
        float currentY0 = event.getY(0);
        float currentX1 = event.getX(1);
        float currentY1 = event.getY(1);
        float spanX = currentX1 - currentX0;
        float spanY = currentY1 - currentY0;
        previousSpanX = previousX1 - previousX0;
        previousSpanY = previousY1 - previousY0;
        currentSpanX = spanX;
        currentSpanY = spanY;
        // The focus is the midpoint of pointers 0 and 1. For example, x0 100 and x1 300 give 200.
        focusX = spanX * 0.5f + currentX0;
        focusY = spanY * 0.5f + currentY0;
        // Event times are in milliseconds, so the delta is too.
        timeDelta = event.getEventTime() - previous.getEventTime();
        pressureSum = event.getPressure(0) + event.getPressure(1);
        previousPressureSum = previous.getPressure(0) + previous.getPressure(1);
    }
}
