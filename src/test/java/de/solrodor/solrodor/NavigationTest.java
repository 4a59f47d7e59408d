/*
 * Robolectric test of the back-button chain in MainActivity. After a PLZ-area search it switches
 * the search tab to the map and opens an event's details from a marker. It then presses back step
 * by step and checks which child each ViewAnimator shows. Back presses are expected to lead to the
 * home tab rather than finishing the activity, and only a back press on the home tab finishes it.
 */
package de.solrodor.solrodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ViewAnimator;

import de.solrodor.solrodor.views.MyMapView;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Veranstaltung;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Gives the index of the child that the given ViewAnimator inside the tab displays; 0 is its
     * first screen.
     */
    private static int shown(View tab, int animator) {
        return ((ViewAnimator) tab.findViewById(animator)).getDisplayedChild();
    }

    @Test
    public void mapMarkersOpenDetailsAndBackStepsOutToHomeThenLeaves() throws Exception {
        AppTestSupport.startServer();
        MainActivity main = AppTestSupport.launch().get();
        View suche = AppTestSupport.searchPlzArea(5);

        main.getSupportActionBar().getCustomView().findViewById(R.id.radioButtonMap).performClick();
        assertEquals(1, shown(suche, R.id.viewAnimatorListMapToggle));
        MyMapView map = (MyMapView) suche.findViewById(R.id.mapView);
        assertEquals(2, map.getChildCount());
        map.getChildAt(1).performClick();
        // Idles the main looper so work posted by the click has run before child 2 of
        // viewAnimatorMain, the details screen, is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, shown(suche, R.id.viewAnimatorMain));
        Veranstaltung v = (Veranstaltung) ((StickyListHeadersListView) suche.findViewById(R.id.listViewDetailansicht)).getAdapter().getItem(0);
        assertTrue(v.isAdresseExakt());

        // Each back press steps out one level: from the details back to the result level, then
        // from the map back to the list, then out of the result to child 0.
        main.onBackPressed();
        assertEquals(1, shown(suche, R.id.viewAnimatorMain));
        main.onBackPressed();
        assertEquals(0, shown(suche, R.id.viewAnimatorListMapToggle));
        main.onBackPressed();
        assertEquals(0, shown(suche, R.id.viewAnimatorMain));
        // After a fresh search, two back presses are expected to bring the pager to the home tab
        // without finishing the activity.
        AppTestSupport.searchPlzArea(2);
        main.onBackPressed();
        main.onBackPressed();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(MainActivity.TAB_HOME, pager.getCurrentItem());
        assertFalse(main.isFinishing());

        // From another tab, back first returns to the home tab; only back on the home tab finishes
        // the activity.
        AppTestSupport.showTab(MainActivity.TAB_FAVORITEN);
        main.onBackPressed();
        assertEquals(MainActivity.TAB_HOME, pager.getCurrentItem());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
