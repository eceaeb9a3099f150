// Stand-in of an arc-shaped seek view: draws the arc and its progress, turns a touch into
// progress 0..100 and reports it.
package com.triggertrap.seekarc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SeekArc extends View {

    public interface OnSeekArcChangeListener {
        void onStartTrackingTouch(SeekArc seekArc);

        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    private static final int MAX = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;
    private OnSeekArcChangeListener listener;

    /**
     * XML attributes such as arc angles, colours or maximum are not read here; the library's view
     * takes them from attrs.
     */
    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        update(progress, false);
    }

    private void update(int value, boolean fromUser) {
        progress = Math.max(0, Math.min(MAX, value));
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(bounds, -90, 360, false, paint);
        paint.setColor(isEnabled() ? Color.rgb(255, 152, 0) : Color.GRAY);
        canvas.drawArc(bounds, -90, 360f * progress / MAX, false, paint);
    }

    /** The angle of the touch clockwise from the top gives the progress. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onStartTrackingTouch(this);
        }
        double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        update((int) Math.round((angle + 360) % 360 / 360 * MAX), true);
        // Only ACTION_UP ends tracking here; the library's view also ends it on ACTION_CANCEL and
        // ignores touches near the centre.
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onStopTrackingTouch(this);
        }
        return true;
    }
}
