/*
 * A plain TextView with no behaviour beyond the constructor that layouts use.
 */
package free.mt.music.wood.theme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view that shows the icon strings.
 */
public class MaterialDsgnIconView extends TextView {

    public MaterialDsgnIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
