/*
 * Applies one typeface to both the closed spinner row and its drop-down rows. It does this by
 * restyling the views that ArrayAdapter builds, so the layout and item handling stay
 * ArrayAdapter's own.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Spinner rows in the given typeface.
 */
public class PresetSpinnerAdapter extends ArrayAdapter<String> {

    private final Typeface typeface;

    public PresetSpinnerAdapter(Context context, int layout, String[] items, Typeface typeface) {
        super(context, layout, items);
        this.typeface = typeface;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setTypeface(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setTypeface(super.getDropDownView(position, convertView, parent));
    }

    /**
     * The cast requires the row layout's root view to be a TextView; any other root throws
     * ClassCastException. Recycled views are simply given the typeface again.
     */
    private View setTypeface(View view) {
        ((TextView) view).setTypeface(typeface);
        return view;
    }
}
