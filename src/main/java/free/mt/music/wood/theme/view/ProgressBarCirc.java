/*
 * A ProgressBar set to indeterminate in its constructor, so it spins instead of showing a value.
 */
package free.mt.music.wood.theme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A round indeterminate progress bar.
 */
public class ProgressBarCirc extends ProgressBar {

    public ProgressBarCirc(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
