/*
 * Tests the Favoriten tab in two ways. Favourites marked from the details of PLZ search results
 * appear grouped by place, or one row per date when sorted by date. They also show on the map,
 * where a click opens the details. Favourites stored as XML files named by event id are refreshed
 * from the server when the app starts, and unknown ids are deleted.
 */
package de.solrodor.solrodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewAnimator;

import de.solrodor.solrodor.fragments.FavoritenFragment;
import de.solrodor.solrodor.helper.H;
import de.solrodor.solrodor.helper.XmlTools;
import de.solrodor.solrodor.views.MyMapView;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Termin;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Veranstaltung;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simpleframework.xml.core.Persister;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class FavoritenTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    /**
     * The sort and map radio buttons live in the action bar's custom view, not in the fragment's
     * layout.
     */
    private View bar(int id) {
        return main.getSupportActionBar().getCustomView().findViewById(id);
    }

    /** Marks an event of the PLZ 5 results as favourite in its details and goes back. */
    private void markFavorite(View suche, String name) {
        ViewGroup details = (ViewGroup) suche.findViewById(R.id.listViewDetailansicht);
        View infos = AppTestSupport.openDetails(suche, name).getView(0, null, details);
        ((CheckBox) infos.findViewById(R.id.buttonFavorit)).performClick();
        // Back returns from the details to the result list so that the next event can be opened
        // from it.
        main.onBackPressed();
    }

    @Test
    public void favouritesAreListedByOrtOrDatumAndOnTheMap() throws Exception {
        main = AppTestSupport.launch().get();
        View suche = AppTestSupport.searchPlzArea(5);
        markFavorite(suche, "Trödelmarkt am Rheinufer");
        markFavorite(suche, "Kinderflohmarkt Leverkusen");

        View favoriten = AppTestSupport.<FavoritenFragment>showTab(MainActivity.TAB_FAVORITEN).getView();
        StickyListHeadersListView list = AppTestSupport.results(favoriten);
        StickyListHeadersAdapter byOrt = list.getAdapter();
        // Sorted by place there is one row per event, each under its town's header.
        assertEquals(2, byOrt.getCount());
        assertEquals("Köln", ((TextView) byOrt.getHeaderView(0, null, list)).getText().toString());
        assertEquals("Leverkusen", ((TextView) byOrt.getHeaderView(1, null, list)).getText().toString());

        bar(R.id.radioButtonSortDatum).performClick();
        StickyListHeadersAdapter byDatum = list.getAdapter();
        // Sorted by date, the list has one row for each date of both events, six in all, and the
        // first item is termin 1031.
        assertEquals(6, byDatum.getCount());
        assertEquals("1031", ((Termin) byDatum.getItem(0)).getTerminId());

        bar(R.id.radioButtonMap).performClick();
        // In map mode the place sort button is disabled.
        assertFalse(bar(R.id.radioButtonSortOrt).isEnabled());
        MyMapView map = (MyMapView) favoriten.findViewById(R.id.mapView);
        // The map holds one child view; clicking it switches the animator to child 1, the details,
        // showing event 101.
        assertEquals(1, map.getChildCount());
        map.getChildAt(0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewAnimator) favoriten.findViewById(R.id.viewAnimatorMain)).getDisplayedChild());
        Veranstaltung shown = (Veranstaltung) ((StickyListHeadersListView) favoriten.findViewById(R.id.listViewDetailansicht)).getAdapter().getItem(0);
        assertEquals(101, shown.getEventId());
    }

    @Test
    public void refreshBringsFavouritesUpToDateAndDropsUnknownOnes() throws Exception {
        AppTestSupport.clearFavorites();
        new File(H.FAV_FOLDER).mkdirs();
        Persister persister = new Persister();
        // Simple XML's Persister writes the files in the form the app reads back; event 101 starts
        // with an old name, and 999 is an id whose file the refresh deletes.
        persister.write(XmlTools.parseVeranstaltungen("<veranstaltungen><veranstaltung><event_id>101</event_id><name>Alt</name></veranstaltung></veranstaltungen>").get(0), new File(H.FAV_FOLDER, "101"));
        persister.write(XmlTools.parseVeranstaltungen("<veranstaltungen><veranstaltung><event_id>999</event_id><name>Weg</name></veranstaltung></veranstaltungen>").get(0), new File(H.FAV_FOLDER, "999"));

        // start() rather than launch(), because launch clears the favourites folder and would
        // delete the files just written.
        main = AppTestSupport.start().get();
        // Waits on this flag in the general preferences before the files are checked.
        AppTestSupport.waitFor(() -> main.getSharedPreferences("prefs gerneral", 0).getBoolean("prefs general refresh kategorien", false));
        assertFalse(new File(H.FAV_FOLDER, "999").exists());
        // The false argument turns off Simple XML's strict mode, so elements that Veranstaltung
        // doesn't map are ignored while reading.
        assertEquals("Trödelmarkt am Rheinufer", persister.read(Veranstaltung.class, new File(H.FAV_FOLDER, "101"), false).getName());

        View favoriten = AppTestSupport.<FavoritenFragment>showTab(MainActivity.TAB_FAVORITEN).getView();
        StickyListHeadersListView list = AppTestSupport.results(favoriten);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Trödelmarkt am Rheinufer", ((TextView) row.findViewById(R.id.textViewSecondLine)).getText().toString());
    }
}
