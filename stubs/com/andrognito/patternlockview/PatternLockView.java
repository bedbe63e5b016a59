/* Stand-in for PatternLockView: a 3x3 grid of dots drawn on a Canvas; a touch drag joins the dots it passes through
 * (a skipped middle dot included) and tells the listeners. */
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a fixed 3x3 grid of dots centred in a square of the view's shorter side, and turns a drag
 * into an ordered dot list. ACTION_DOWN clears it and falls into the move handling, each move adds
 * dots within 0.35 cell of the touch plus any skipped middle dot, and ACTION_UP hands listeners a
 * copy if it is non-empty. Listeners hear start, each added dot, completion and clearing.
 */
public class PatternLockView extends View {
    private final Dot[] dots = new Dot[9];
    private final long[] selectedAt = new long[9];
    private final List<Dot> pattern = new ArrayList<>();
    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dotAnimationDuration = 190, dotNormalSize = 30, dotSelectedSize = 60;
    private boolean tactileFeedback = true, drawing;
    private float touchX, touchY;

    public PatternLockView(Context context) {
        this(context, null);
    }

    /**
     * This stub passes attrs on to View and otherwise ignores it, unlike the library's view, which
     * reads its own XML attributes such as dotCount, dotNormalSize and dotSelectedSize from it.
     */
    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < 9; i++) dots[i] = new Dot(i);
        paint.setColor(Color.WHITE);
    }

    public void setDotAnimationDuration(int dotAnimationDuration) {
        this.dotAnimationDuration = dotAnimationDuration;
    }

    public void setDotNormalSize(int dotNormalSize) {
        this.dotNormalSize = dotNormalSize;
    }

    public void setDotSelectedSize(int dotSelectedSize) {
        this.dotSelectedSize = dotSelectedSize;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        tactileFeedback = tactileFeedbackEnabled;
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public void clearPattern() {
        pattern.clear();
        drawing = false;
        invalidate();
        for (PatternLockViewListener listener : listeners) listener.onCleared();
    }

    private float cell() {
        return Math.min(getWidth(), getHeight()) / 3F;
    }

    private float centerX(int id) {
        return (getWidth() - 3 * cell()) / 2 + (id % 3 + 0.5F) * cell();
    }

    private float centerY(int id) {
        return (getHeight() - 3 * cell()) / 2 + (id / 3 + 0.5F) * cell();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                drawing = true;
                for (PatternLockViewListener listener : listeners) listener.onStarted();
                // falls through: the touch point may already be on a dot
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) hit(event.getHistoricalX(i), event.getHistoricalY(i));
                hit(event.getX(), event.getY());
                touchX = event.getX();
                touchY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                drawing = false;
                invalidate();
                if (!pattern.isEmpty()) {
                    List<Dot> complete = new ArrayList<>(pattern);
                    for (PatternLockViewListener listener : listeners) listener.onComplete(complete);
                }
                return true;
        }
        return false;
    }

    /** Adds the dot within reach of the point, and the dot half way from the last one if it was passed over. */
    private void hit(float x, float y) {
        for (Dot dot : dots) {
            if (pattern.contains(dot) || Math.hypot(x - centerX(dot.id), y - centerY(dot.id)) > cell() * 0.35F) continue;
            if (!pattern.isEmpty()) {
                int last = pattern.get(pattern.size() - 1).id;
                int rows = last / 3 + dot.id / 3, columns = last % 3 + dot.id % 3;
                if (rows % 2 == 0 && columns % 2 == 0 && !pattern.contains(dots[rows / 2 * 3 + columns / 2]))
                    select(dots[rows / 2 * 3 + columns / 2]);
            }
            select(dot);
        }
    }

    private void select(Dot dot) {
        pattern.add(dot);
        selectedAt[dot.id] = SystemClock.uptimeMillis();
        if (tactileFeedback) performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        List<Dot> progress = new ArrayList<>(pattern);
        for (PatternLockViewListener listener : listeners) listener.onProgress(progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStrokeWidth(dotNormalSize / 3F);
        for (int i = 1; i < pattern.size(); i++) {
            int from = pattern.get(i - 1).id, to = pattern.get(i).id;
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), paint);
        }
        if (drawing && !pattern.isEmpty()) {
            int last = pattern.get(pattern.size() - 1).id;
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
        }
        boolean animating = false;
        for (Dot dot : dots) {
            float size = dotNormalSize;
            if (pattern.contains(dot)) {
                // A selected dot grows from the normal to the selected size over the animation's duration.
                float t = Math.min(1, (SystemClock.uptimeMillis() - selectedAt[dot.id]) / (float) dotAnimationDuration);
                size += (dotSelectedSize - dotNormalSize) * t;
                animating |= t < 1;
            }
            canvas.drawCircle(centerX(dot.id), centerY(dot.id), size / 2, paint);
        }
        if (animating) postInvalidateOnAnimation();
    }

    /** One of the nine dots, id = row * 3 + column. */
    public static class Dot {
        public final int id;

        private Dot(int id) {
            this.id = id;
        }
    }
}
