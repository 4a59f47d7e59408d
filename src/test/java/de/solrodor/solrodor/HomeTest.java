/*
 * Tests the home tab and the activities it opens. It covers the stored search period and radius in
 * the "prefs suchkrit" preferences, the date picker's limits and ordering, and the category list
 * built from downloaded categories. It also checks how a chosen category narrows a search, the
 * fallback for an unknown stored category, and the Impressum page.
 */
package de.solrodor.solrodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import de.solrodor.solrodor.helper.H;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        // This is the same preferences file the app reads and writes, so tests can seed values
        // before launch and check them afterwards.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs suchkrit", 0);
    }

    private View home(MainActivity main) {
        // The home tab is the first fragment in the activity's fragment manager.
        return main.getSupportFragmentManager().getFragments().get(0).getView();
    }

    /** Clicks a row of the home tab and starts the activity it asks for. */
    private <T extends Activity> T open(MainActivity main, int row, Class<T> type) {
        // Asserts that the row starts exactly the expected activity class, then builds and runs
        // that activity from the same intent.
        home(main).findViewById(row).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void outdatedPeriodIsResetOnResume() throws Exception {
        // A period starting yesterday is outdated: on resume von is reset to now and bis to von
        // plus 14 × 24 × 60 × 60 × 1000 = 1,209,600,000 ms.
        prefs.edit().putLong("prefs suchkrit zeitraum von", H.DATE_TIME_THIS_MORNING.minusDays(1).getMillis())
                .putLong("prefs suchkrit zeitraum bis", H.DATE_TIME_THIS_MORNING.plusDays(3).getMillis()).commit();
        AppTestSupport.launch();
        long von = prefs.getLong("prefs suchkrit zeitraum von", 0);
        // von is compared with the current time within one minute, not with this morning.
        assertTrue(Math.abs(von - System.currentTimeMillis()) < 60000);
        assertEquals(von + 14L * 24 * 60 * 60 * 1000, prefs.getLong("prefs suchkrit zeitraum bis", 0));

        // A future start is kept even though bis lies before it; only bis is recomputed as von
        // plus 14 days.
        DateTime later = H.DATE_TIME_THIS_MORNING.plusDays(5);
        prefs.edit().putLong("prefs suchkrit zeitraum von", later.getMillis())
                .putLong("prefs suchkrit zeitraum bis", later.minusDays(1).getMillis()).commit();
        AppTestSupport.launch();
        assertEquals(later.getMillis(), prefs.getLong("prefs suchkrit zeitraum von", 0));
        assertEquals(later.getMillis() + 14L * 24 * 60 * 60 * 1000, prefs.getLong("prefs suchkrit zeitraum bis", 0));
    }

    @Test
    public void draggingTheRadiusStoresProgressPlusTen() throws Exception {
        prefs.edit().putInt("prefs suchkrit radius", 50).commit();
        MainActivity main = AppTestSupport.launch().get();
        SeekBar seekBar = (SeekBar) home(main).findViewById(R.id.seekBarUmkreis);
        // A stored radius of 50 shows as progress 40, because the bar's progress is the radius
        // minus 10.
        assertEquals(40, seekBar.getProgress());
        assertEquals("50 km", ((TextView) home(main).findViewById(R.id.textSeekBarUmkreis)).getText().toString());
        // The touch goes down at the middle and moves to a quarter of the width; whatever progress
        // results, the stored radius must be progress + 10 and the label must match it.
        float y = seekBar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 2f, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, seekBar.getWidth() / 4f, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, seekBar.getWidth() / 4f, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int stored = prefs.getInt("prefs suchkrit radius", 0);
        assertEquals(seekBar.getProgress() + 10, stored);
        assertEquals(stored + " km", ((TextView) home(main).findViewById(R.id.textSeekBarUmkreis)).getText().toString());
    }

    @Test
    public void datepickerClampsKeepsOrderAndStoresBothDays() throws Exception {
        MainActivity main = AppTestSupport.launch().get();
        DatepickerActivity picker = open(main, R.id.layZeitraum, DatepickerActivity.class);
        DatePicker from = (DatePicker) picker.findViewById(R.id.datePickerFrom);
        DatePicker to = (DatePicker) picker.findViewById(R.id.datePickerTo);
        DateTime morning = H.DATE_TIME_THIS_MORNING;
        assertEquals(morning.getDayOfMonth(), from.getDayOfMonth());
        // The default period runs from this morning to 14 days later.
        assertEquals(morning.plusDays(14).getDayOfMonth(), to.getDayOfMonth());

        DateTime past = morning.minusDays(3);
        // DatePicker months are zero-based but Joda's are one-based, hence the − 1.
        from.updateDate(past.getYear(), past.getMonthOfYear() - 1, past.getDayOfMonth());
        // A day in the past snaps back to today, and the end is capped at 60 days ahead, so 90
        // days in becomes morning + 60.
        assertEquals(morning.getDayOfMonth(), from.getDayOfMonth());
        DateTime far = morning.plusDays(90);
        to.updateDate(far.getYear(), far.getMonthOfYear() - 1, far.getDayOfMonth());
        assertEquals(morning.plusDays(60).getDayOfMonth(), to.getDayOfMonth());

        DateTime day10 = morning.plusDays(10);
        DateTime day4 = morning.plusDays(4);
        from.updateDate(day10.getYear(), day10.getMonthOfYear() - 1, day10.getDayOfMonth());
        to.updateDate(day4.getYear(), day4.getMonthOfYear() - 1, day4.getDayOfMonth());
        // Setting the end before the start pulls the start down to the end, so both show day 4.
        assertEquals(day4.getDayOfMonth(), from.getDayOfMonth());

        // OK stores both days as day4's millis and finishes the picker.
        picker.findViewById(R.id.buttonOk).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(day4.getMillis(), prefs.getLong("prefs suchkrit zeitraum von", 0));
        assertEquals(day4.getMillis(), prefs.getLong("prefs suchkrit zeitraum bis", 0));
    }

    @Test
    public void heuteSetsBothPickersToToday() throws Exception {
        MainActivity main = AppTestSupport.launch().get();
        DatepickerActivity picker = open(main, R.id.layZeitraum, DatepickerActivity.class);
        // Heute moves the end picker to today as well; its month is again zero-based.
        picker.findViewById(R.id.buttonHeute).performClick();
        DatePicker to = (DatePicker) picker.findViewById(R.id.datePickerTo);
        assertEquals(H.DATE_TIME_THIS_MORNING.getDayOfMonth(), to.getDayOfMonth());
        assertEquals(H.DATE_TIME_THIS_MORNING.getMonthOfYear() - 1, to.getMonth());
    }

    @Test
    public void downloadedCategoriesArePickedAndSearchedWith() throws Exception {
        final MainActivity main = AppTestSupport.launch().get();
        // Waits until the categories file lists four categories and a file named "4" exists in the
        // app's files.
        AppTestSupport.waitFor(() -> H.readCategoriesFile().getCategories().size() == 4 && main.getFileStreamPath("4").exists());

        KategorieActivity kategorien = open(main, R.id.layKategorie, KategorieActivity.class);
        ListView list = (ListView) kategorien.findViewById(R.id.listView);
        // Five rows: "Alle Kategorien" first and checked by default, then the four downloaded
        // categories.
        assertEquals(5, list.getAdapter().getCount());
        CheckedTextView first = (CheckedTextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView);
        assertEquals("Alle Kategorien", first.getText().toString());
        assertTrue(first.isChecked());

        shadowOf(list).performItemClick(2);
        // A row click stores its position at once, and OK keeps it.
        assertEquals(2, prefs.getInt("prefs suchkrit kategorie", 0));
        assertTrue(((CheckedTextView) list.getAdapter().getView(2, null, list).findViewById(R.id.textView)).isChecked());
        kategorien.findViewById(R.id.buttonOk).performClick();
        assertEquals(2, prefs.getInt("prefs suchkrit kategorie", 0));

        kategorien = open(main, R.id.layKategorie, KategorieActivity.class);
        shadowOf((ListView) kategorien.findViewById(R.id.listView)).performItemClick(3);
        // A click on row 3 followed by back leaves the stored category at 2, so back drops a
        // choice made in that visit.
        kategorien.onBackPressed();
        assertEquals(2, prefs.getInt("prefs suchkrit kategorie", 0));

        View suche = AppTestSupport.<android.support.v4.app.Fragment>showTab(MainActivity.TAB_SUCHE).getView();
        shadowOf((ListView) suche.findViewById(R.id.listViewPlzGebiete)).performItemClick(5);
        final se.emilsjolander.stickylistheaders.StickyListHeadersListView results = AppTestSupport.results(suche);
        AppTestSupport.waitFor(() -> results.getCount() > 0);
        // With category 2 the same PLZ area search lists a single event, and its row has a
        // category icon.
        assertEquals(1, results.getAdapter().getCount());
        View row = results.getAdapter().getView(0, null, results);
        assertEquals("Antikmarkt im Stadtgarten", ((TextView) row.findViewById(R.id.textViewSecondLine)).getText().toString());
        assertNotNull(row.findViewById(R.id.imageViewKategorie).getBackground());
    }

    @Test
    public void withoutDownloadedCategoriesOnlyAllIsListed() throws Exception {
        // The server runs in its own process, so stopping it leaves no categories to download;
        // finally starts it again for later tests.
        AppTestSupport.stopServer();
        try {
            MainActivity main = AppTestSupport.launch().get();
            KategorieActivity kategorien = open(main, R.id.layKategorie, KategorieActivity.class);
            ListView list = (ListView) kategorien.findViewById(R.id.listView);
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("Alle Kategorien", ((CheckedTextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView)).getText().toString());
        } finally {
            AppTestSupport.startServer();
        }
    }

    @Test
    public void unknownStoredCategoryFallsBackToAll() throws Exception {
        // 77 is not a listed category; the home tab falls back to "Alle Kategorien" and stores -1.
        prefs.edit().putInt("prefs suchkrit kategorie", 77).commit();
        MainActivity main = AppTestSupport.launch().get();
        assertTrue(AppTestSupport.showsText(home(main), "Alle Kategorien"));
        assertEquals(-1, prefs.getInt("prefs suchkrit kategorie", 0));
    }

    @Test
    public void impressumShowsItsPageAndOpensLinksInTheBrowser() throws Exception {
        MainActivity main = AppTestSupport.launch().get();
        ImpressumActivity impressum = open(main, R.id.layImpressum, ImpressumActivity.class);
        WebView webView = AppTestSupport.findView(impressum.getWindow().getDecorView(), WebView.class);
        assertEquals("file:///android_asset/html/impressum.html", shadowOf(webView).getLastLoadedUrl());
        // A true return means the WebView does not load the link itself; instead an ACTION_VIEW
        // intent for it is started.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.example.org/"));
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/", browser.getDataString());
    }
}
