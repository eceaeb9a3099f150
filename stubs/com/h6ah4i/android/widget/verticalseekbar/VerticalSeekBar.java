// Stand-in of an upright seek bar: an ordinary SeekBar drawn and touched turned by 90 degrees,
// its minimum at the bottom.
package com.h6ah4i.android.widget.verticalseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    /** The listener is kept here, as the touch is turned before SeekBar could report it. */
    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        // The listener is not passed to SeekBar, so it hears only touches, never setProgress or
        // the start and stop of tracking. The library's bar reports all of these.
        this.listener = listener;
    }

    /** The height of the touch above the bottom gives the progress. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getHeight() == 0) {
            return false;
        }
        int progress = Math.round(Math.max(0, Math.min(1, 1 - event.getY() / getHeight())) * getMax());
        setProgress(progress);
        if (listener != null) {
            listener.onProgressChanged(this, progress, true);
        }
        return true;
    }
}
