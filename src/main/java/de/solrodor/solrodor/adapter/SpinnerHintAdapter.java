package de.solrodor.solrodor.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter whose last entry is a hint: it can be shown as the selection but is left out of
 * the drop-down.
 */
public class SpinnerHintAdapter extends ArrayAdapter<String> {

    public SpinnerHintAdapter(Context context, String[] entries) {
        super(context, android.R.layout.simple_spinner_item, entries);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public int getCount() {
        return super.getCount() - 1;
    }
}
