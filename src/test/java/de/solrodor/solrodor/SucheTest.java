/*
 * Robolectric tests of the search tab (SucheFragment) against the local test server that
 * AppTestSupport starts before each test. setUp launches MainActivity, switches to the search tab,
 * and keeps its view and result list. The helpers read a TextView, poll until results arrive, and
 * expand the toolbar search field. The tests cover a PLZ-area tap, an area with no events, a
 * stopped server, place suggestions, a submitted place, an organizer search, and leaving during a
 * search. They check the result count, order, date headers, row texts and the info line.
 */
package de.solrodor.solrodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import de.solrodor.solrodor.fragments.SucheFragment;
import de.solrodor.solrodor.helper.H;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Termin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class SucheTest {

    /**
     * Kept so a test can drive the activity's lifecycle, as the leaving-while-searching test does.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private View suche;
    private StickyListHeadersListView results;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        controller = AppTestSupport.launch();
        main = controller.get();
        SucheFragment fragment = AppTestSupport.showTab(MainActivity.TAB_SUCHE);
        suche = fragment.getView();
        // The result list is taken once here; tests read its count and adapter after each search.
        results = AppTestSupport.results(suche);
    }

    private String text(int id) {
        return ((TextView) suche.findViewById(id)).getText().toString();
    }

    /**
     * Searches finish later than the click that starts them, so tests poll until the list has at
     * least one row instead of checking at once.
     */
    private void waitForResults() throws Exception {
        AppTestSupport.waitFor(() -> results.getCount() > 0);
    }

    /**
     * Expanding the action item gives the SearchView; setQuery with false only types the text, and
     * with true it also submits it.
     */
    private SearchView openSearchField() {
        MenuItem item = AppTestSupport.toolbarMenu(main).findItem(R.id.search);
        item.expandActionView();
        return (SearchView) MenuItemCompat.getActionView(item);
    }

    @Test
    public void plzAreaTapListsResultsSortedUnderDateHeaders() throws Exception {
        // Item 5 is PLZ area 5, as the info line checked at the end shows; the test server's data
        // gives seven events for it.
        shadowOf((ListView) suche.findViewById(R.id.listViewPlzGebiete)).performItemClick(5);
        waitForResults();

        StickyListHeadersAdapter adapter = results.getAdapter();
        assertEquals(7, adapter.getCount());
        // Each neighbouring pair must be in Termin order, so the list is ascending, with equal
        // items allowed.
        for (int i = 1; i < adapter.getCount(); i++) {
            assertTrue(((Termin) adapter.getItem(i - 1)).compareTo((Termin) adapter.getItem(i)) <= 0);
        }
        TextView header = (TextView) adapter.getHeaderView(0, null, results);
        assertEquals(H.DATE_TIME_FORMATTER_LONG.print(H.DATE_TIME_THIS_MORNING), header.getText().toString());
        // Two rows share a header id exactly when their dates are equal, whichever case the data
        // gives.
        assertEquals(adapter.getHeaderId(1) == adapter.getHeaderId(0), ((Termin) adapter.getItem(1)).getDatum().equals(((Termin) adapter.getItem(0)).getDatum()));
        View row = adapter.getView(0, null, results);
        assertEquals("Kinderflohmarkt Leverkusen", ((TextView) row.findViewById(R.id.textViewSecondLine)).getText().toString());
        assertEquals("Veranstaltungen im PLZ-Gebiet 5", text(R.id.textViewSuchinfoFirstLine));
    }

    @Test
    public void leavingWhileASearchRunsDropsItsResult() throws Exception {
        // The helper runs the click that starts a search, and the activity must end up destroyed
        // without the test failing.
        AppTestSupport.destroyBeforeBackgroundRuns(controller,
                () -> shadowOf((ListView) suche.findViewById(R.id.listViewPlzGebiete)).performItemClick(3));
        assertTrue(main.isDestroyed());
    }

    @Test
    public void plzAreaWithoutEventsShowsInfoLine() throws Exception {
        shadowOf((ListView) suche.findViewById(R.id.listViewPlzGebiete)).performItemClick(3);
        // The empty result gives no rows to wait for, so the test polls for the info line to
        // change to a text starting with Keine.
        AppTestSupport.waitFor(() -> text(R.id.textViewSuchinfoFirstLine).startsWith("Keine"));
        assertEquals("Keine Veranstaltungen in diesem PLZ-Gebiet gefunden", text(R.id.textViewSuchinfoFirstLine));
        assertEquals(0, results.getCount());
    }

    @Test
    public void withoutServerToastsAndReturnsToSearch() throws Exception {
        // With the server down, the search must end in a toast, and viewAnimatorMain must be back
        // on its first child. The server is restarted in finally so later tests find it running.
        AppTestSupport.stopServer();
        try {
            shadowOf((ListView) suche.findViewById(R.id.listViewPlzGebiete)).performItemClick(5);
            AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Keine Verbindung zum Server.", ShadowToast.getTextOfLatestToast());
            assertEquals(0, ((ViewAnimator) suche.findViewById(R.id.viewAnimatorMain)).getDisplayedChild());
        } finally {
            AppTestSupport.startServer();
        }
    }

    @Test
    public void placeSuggestionSearchesAroundThatPlace() throws Exception {
        SearchView searchView = openSearchField();
        // Typing Kö without submitting fills the area list with place suggestions, and the test
        // waits for exactly one.
        searchView.setQuery("Kö", false);
        final ListView list = (ListView) suche.findViewById(R.id.listViewPlzGebiete);
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("Köln, Deutschland", list.getAdapter().getItem(0));

        shadowOf(list).performItemClick(0);
        waitForResults();
        // A place search uses a 20 km radius, and each row gives its distance from that place.
        assertEquals("Umkreis von 20 km um Köln", text(R.id.textViewSuchinfoFirstLine));
        View row = results.getAdapter().getView(0, null, results);
        assertTrue(((TextView) row.findViewById(R.id.textViewThirdLine)).getText().toString().endsWith("km von Köln"));
    }

    @Test
    public void submittedPlaceTextSearchesAroundIt() throws Exception {
        openSearchField().setQuery("Hamburg", true);
        waitForResults();
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("Umkreis von 20 km um Hamburg", text(R.id.textViewSuchinfoFirstLine));
    }

    @Test
    public void submittedOrganizerNameListsThatOrganizersEvents() throws Exception {
        SearchView searchView = openSearchField();
        // Choosing the organizer radio button before submitting makes the query an organizer name
        // rather than a place.
        suche.findViewById(R.id.radioButtonVeranstalter).performClick();
        searchView.setQuery("Nordmarkt", true);
        waitForResults();
        StickyListHeadersAdapter adapter = results.getAdapter();
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(0, null, results);
        assertEquals("Nordmarkt KG", ((TextView) row.findViewById(R.id.textViewFirstLine)).getText().toString());
        assertEquals("Veranstaltungen von Nordmarkt", text(R.id.textViewSuchinfoFirstLine));
    }
}
