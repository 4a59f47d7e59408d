package de.solrodor.solrodor.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

/**
 * The main screen's TabHost, declared in the layout under this name.
 */
public class TabHostExt extends TabHost {

    public TabHostExt(Context context) {
        super(context);
    }

    public TabHostExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
