package de.solrodor.solrodor;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host set-up: lets the real TabHost run under Robolectric, whose own TabHost shadow keeps the tab
 * indicators out of the TabWidget.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

    /** The same for the TabHost's TabSpec. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpecShadow {
    }
}
