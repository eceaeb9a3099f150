/*
 * A SeekBar fixed to 0..100 that passes only user moves to its listener and takes its colour
 * through setBackgroundColor.
 */
package free.mt.music.wood.theme.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Slider from 0 to 100 that reports the moves of the user.
 */
public class CustomSliderView extends SeekBar {

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    public CustomSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
    }

    public void setValue(int value) {
        setProgress(value);
    }

    /**
     * Replaces any seek bar listener set before; start and stop of a touch are ignored.
     */
    public void setOnValueChangedListener(final OnValueChangedListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made by setValue are not reported, so code can move the slider without
                // its listener firing back.
                if (fromUser) {
                    listener.onValueChanged(progress);
                }
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /** The colour of the slider itself, not of a background. */
    @Override
    public void setBackgroundColor(int color) {
        // Track and thumb both take the colour.
        setProgressTintList(ColorStateList.valueOf(color));
        setThumbTintList(ColorStateList.valueOf(color));
    }
}
