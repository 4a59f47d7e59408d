/*
 * Robolectric tests of the nearby tab (UmkreisFragment), which searches around a position. setUp
 * starts the test server, grants both location permissions and keeps the shadow LocationManager,
 * so tests can switch providers and feed a GPS fix; it then shows the tab and keeps its result
 * list. Three tests first run searchFromGpsInKoeln, then check the marked position, the Heute and
 * Zeitraum switches, and a long press on the map. One checks the toast when no provider is on, and
 * one destroys the activity while a search runs.
 */
package de.solrodor.solrodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import de.solrodor.solrodor.fragments.UmkreisFragment;
import de.solrodor.solrodor.helper.H;
import de.solrodor.solrodor.views.MyMapView;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Termin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class UmkreisTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private View umkreis;
    private StickyListHeadersListView results;
    private ShadowLocationManager locations;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        // The permissions are granted before launch, so they are in place when the activity and
        // tab start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        controller = AppTestSupport.launch();
        main = controller.get();
        umkreis = AppTestSupport.<UmkreisFragment>showTab(MainActivity.TAB_UMKREIS).getView();
        results = AppTestSupport.results(umkreis);
    }

    /**
     * The GPS button and the list/map, Heute and Zeitraum radio buttons sit in the action bar's
     * custom view, not in the fragment.
     */
    private View bar(int id) {
        return main.getSupportActionBar().getCustomView().findViewById(id);
    }

    /** GPS fix in Köln through the GPS button; waits for the results. */
    private void searchFromGpsInKoeln() throws Exception {
        // simulateLocation delivers the fix to the listeners registered by then, so the provider
        // is enabled and the button clicked before the fix is sent.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        bar(R.id.buttonGps).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // These coordinates lie in Köln, the same point used for the direct search further down.
        fix.setLatitude(50.9375);
        fix.setLongitude(6.9603);
        fix.setTime(System.currentTimeMillis());
        locations.simulateLocation(fix);
        AppTestSupport.waitFor(() -> results.getCount() > 0);
    }

    @Test
    public void gpsFixMarksThePositionAndSearchesAroundIt() throws Exception {
        searchFromGpsInKoeln();
        assertEquals(7, results.getAdapter().getCount());
        View row = results.getAdapter().getView(0, null, results);
        assertTrue(((TextView) row.findViewById(R.id.textViewThirdLine)).getText().toString().endsWith("km von Ihrer Position"));
        bar(R.id.radioButtonMap).performClick();
        MyMapView map = (MyMapView) umkreis.findViewById(R.id.mapView);
        assertTrue(AppTestSupport.showsText(map, "Ihre Position"));
        assertEquals(3, map.getChildCount());
    }

    @Test
    public void withoutAFixOnlyToasts() throws Exception {
        // With both the GPS and network providers off, the button gets no fix, so only a toast
        // appears and no search runs.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        bar(R.id.buttonGps).performClick();
        assertEquals("Ihre Position konnte nicht bestimmt werden.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, results.getCount());
    }

    @Test
    public void heuteSearchesAgainAtTheLastPositionForToday() throws Exception {
        searchFromGpsInKoeln();
        // Heute repeats the search at the last fix for today only, which leaves one event;
        // Zeitraum brings back all seven.
        bar(R.id.radioButtonHeute).performClick();
        AppTestSupport.waitFor(() -> results.getCount() == 1);
        assertEquals("1031", ((Termin) results.getAdapter().getItem(0)).getTerminId());
        bar(R.id.radioButtonZeitraum).performClick();
        AppTestSupport.waitFor(() -> results.getCount() == 7);
    }

    @Test
    public void leavingWhileASearchRunsDropsItsResult() throws Exception {
        AppTestSupport.destroyBeforeBackgroundRuns(controller,
                () -> AppTestSupport.<UmkreisFragment>showTab(MainActivity.TAB_UMKREIS).searchAround(new LatLng(50.9375, 6.9603)));
        assertTrue(main.isDestroyed());
    }

    @Test
    public void longPressOnTheMapSearchesAroundThatPoint() throws Exception {
        searchFromGpsInKoeln();
        bar(R.id.radioButtonMap).performClick();
        // Idling lets the switch to the map take effect before the toggle is checked to show child
        // 1, the map.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        MyMapView map = (MyMapView) umkreis.findViewById(R.id.mapView);
        assertEquals(1, ((android.widget.ViewAnimator) umkreis.findViewById(R.id.viewAnimatorListMapToggle)).getDisplayedChild());
        // A long press searches around a map point. The test waits for the marker of an event
        // three days ahead in Köln and checks that the position marker is still shown.
        map.performLongClick();
        String marker = "Antikmarkt im Stadtgarten\n" + H.DATE_TIME_FORMATTER.print(H.DATE_TIME_THIS_MORNING.plusDays(3)) + ", Köln";
        AppTestSupport.waitFor(() -> AppTestSupport.showsText(map, marker));
        assertEquals("Veranstaltungen in der Nähe", ((TextView) umkreis.findViewById(R.id.textViewSuchinfoFirstLine)).getText().toString());
        assertTrue(AppTestSupport.showsText(map, "Ihre Position"));
    }
}
