/*
 * A Switch whose setOncheckListener wraps a one-method listener around the checked-change
 * callback.
 */
package free.mt.music.wood.theme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * On/off switch that reports each change of its state.
 */
public class SwitchCustomView extends Switch {

    public interface OnCheckListener {
        void onCheck(boolean checked);
    }

    public SwitchCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOncheckListener(final OnCheckListener listener) {
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Fires for setChecked calls as well as taps, so code that sets the state also
                // reaches the listener.
                listener.onCheck(checked);
            }
        });
    }
}
