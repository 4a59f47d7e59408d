/*
 * Tests the detail view of an event against the local server. Each test launches the app without
 * favourites and runs a PLZ area search for row 5 of the Suche tab. It then opens an event's
 * details from the results, or builds a DetailansichtBaseAdapter from parsed XML. The checks cover
 * the adapter's rows (infos, dates, pictures, description) and the favourite file under
 * H.FAV_FOLDER. They also cover the started intents for calendar, gallery, dial, map and browser,
 * the Stellplatz request form with its validation and server answer, and ad reloading while
 * scrolling.
 */
package de.solrodor.solrodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import de.solrodor.solrodor.adapter.DetailansichtBaseAdapter;
import de.solrodor.solrodor.adapter.SuchergebnisseStadtAdapter;
import de.solrodor.solrodor.helper.H;
import de.solrodor.solrodor.helper.XmlTools;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Veranstaltung;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Veranstaltungen;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * setUp sets these fresh before each test; suche is the Suche tab's root view, which holds
     * both the result list and the detail list.
     */
    private MainActivity main;
    private View suche;
    private StickyListHeadersListView results;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        main = AppTestSupport.launch().get();
        // 5 is a row position in the PLZ area list, not a postcode; searchPlzArea returns only
        // once the result list has at least one row.
        suche = AppTestSupport.searchPlzArea(5);
        results = AppTestSupport.results(suche);
    }

    private DetailansichtBaseAdapter openDetails(String name) {
        return AppTestSupport.openDetails(suche, name);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Uses the application's shadow rather than one activity's, so intents started from views of
     * the detail adapter are found too; each call takes the intent off the queue, so every
     * expected start is read once and in order.
     */
    private Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void detailsShowTheEventItsFavouriteDatesPicturesAndDescription() throws Exception {
        DetailansichtBaseAdapter adapter = openDetails("Trödelmarkt am Rheinufer");
        ViewGroup parent = (ViewGroup) suche.findViewById(R.id.listViewDetailansicht);
        // Four rows for this event: infos, dates, pictures and description; the fixed indexes 0 to
        // 3 below rely on this order.
        assertEquals(4, adapter.getCount());

        View infos = adapter.getView(0, null, parent);
        assertEquals("Trödelmarkt am Rheinufer", text(infos, R.id.textViewName));
        assertEquals("Rheinmärkte GmbH", text(infos, R.id.textViewVeranstalterFirma));
        assertEquals("50667 Köln", text(infos, R.id.textViewPlzUndStadt));
        assertEquals("0221 123456", text(infos, R.id.textViewVeranstalterTelefon));
        assertEquals("Unter freiem Himmel", text(infos, R.id.textViewDach));
        assertEquals("Flohmarkt", text(infos, R.id.textViewKategorie));
        // Both colours come from the event's data; Color.parseColor turns the expected hex strings
        // into ints for comparison with the drawn values.
        assertEquals(Color.parseColor("#FFF59D"), ((ColorDrawable) infos.findViewById(R.id.layoutHeadline).getBackground()).getColor());
        assertEquals(Color.parseColor("#BF360C"), ((TextView) infos.findViewById(R.id.textViewName)).getCurrentTextColor());
        WebView banner = (WebView) infos.findViewById(R.id.webViewVeranstalterAd);
        // The organiser banner is visible while the regular ad view is gone; the infos row shows
        // one or the other.
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("http://localhost:8089/bilder/banner_rheinmaerkte.png", shadowOf(banner).getLastLoadedUrl());
        assertEquals(View.GONE, infos.findViewById(R.id.adView).getVisibility());

        CheckBox favorit = (CheckBox) infos.findViewById(R.id.buttonFavorit);
        // Checking writes a file named after the event id, 101, into the favourites folder; a
        // freshly built row for position 0 must show the check, and unchecking deletes the file
        // again.
        favorit.performClick();
        File file = new File(H.FAV_FOLDER, "101");
        assertTrue(file.exists());
        assertTrue(((CheckBox) adapter.getView(0, null, parent).findViewById(R.id.buttonFavorit)).isChecked());
        favorit.performClick();
        assertFalse(file.exists());

        LinearLayout termine = (LinearLayout) adapter.getView(1, null, parent).findViewById(R.id.layoutTermine);
        // Five children in the dates layout: child 3 stays hidden until child 4 is clicked, after
        // which child 4 itself disappears.
        assertEquals(5, termine.getChildCount());
        assertEquals(View.GONE, termine.getChildAt(3).getVisibility());
        termine.getChildAt(4).performClick();
        assertEquals(View.VISIBLE, termine.getChildAt(3).getVisibility());
        assertEquals(View.GONE, termine.getChildAt(4).getVisibility());
        // Clicking the first date starts a calendar insert; begin is this morning plus 2 days plus
        // 8 hours, and the end is 8 × 3600 × 1000 = 28,800,000 ms later.
        termine.getChildAt(0).performClick();
        Intent calendar = nextIntent();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        long begin = calendar.getLongExtra("beginTime", 0);
        assertEquals(H.DATE_TIME_THIS_MORNING.plusDays(2).plusHours(8).getMillis(), begin);
        assertEquals(begin + 8 * 3600 * 1000L, calendar.getLongExtra("endTime", 0));

        final LinearLayout bilder = (LinearLayout) adapter.getView(2, null, parent).findViewById(R.id.layoutBilder);
        // Ads share the pictures layout: child 2 is an ad view and child 1 is the second picture.
        assertTrue(bilder.getChildAt(2) instanceof PublisherAdView);
        final ImageView bild = (ImageView) bilder.getChildAt(1).findViewById(R.id.imageViewBild);
        // The picture loads in the background; until it arrives the view's background is a plain
        // ColorDrawable, which is what waitFor polls on.
        AppTestSupport.waitFor(() -> !(bild.getBackground() instanceof ColorDrawable));
        bild.performClick();
        Intent gallery = nextIntent();
        // The gallery opens at the clicked picture's index, 1, and its pager holds both pictures
        // of the event.
        assertEquals(1, gallery.getIntExtra("extra current img pos", -1));
        ImageGalleryActivity galleryActivity = Robolectric.buildActivity(ImageGalleryActivity.class, gallery).setup().get();
        ViewPager pager = (ViewPager) galleryActivity.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());

        WebView beschreibung = (WebView) adapter.getView(3, null, parent).findViewById(R.id.webViewBeschreibung);
        // The description HTML goes through loadData, so the test looks for the bold markup in the
        // loaded data.
        assertTrue(shadowOf(beschreibung).getLastLoadData().data.contains("<b>Trödelmarkt</b>"));
    }

    @Test
    public void withoutPicturesAndDatesTheDescriptionMovesUp() throws Exception {
        // Minimal XML with no dates, pictures or colours gives a three-row adapter whose row 2 is
        // the description under a "Beschreibung" header.
        Veranstaltung v = XmlTools.parseVeranstaltungen("<veranstaltungen><veranstaltung><event_id>5</event_id><name>Ohne</name>"
                + "<beschreibung>Nur Text</beschreibung></veranstaltung></veranstaltungen>").get(0);
        DetailansichtBaseAdapter adapter = new DetailansichtBaseAdapter(v);
        ViewGroup parent = (ViewGroup) suche.findViewById(R.id.listViewDetailansicht);
        assertEquals(3, adapter.getCount());
        assertEquals("Beschreibung", ((TextView) adapter.getHeaderView(2, null, parent).findViewById(R.id.text)).getText().toString());
        LinearLayout termine = (LinearLayout) adapter.getView(1, null, parent).findViewById(R.id.layoutTermine);
        assertEquals("Keine Termine", ((TextView) termine.getChildAt(0)).getText().toString());
        // With no dates the dates row shows a placeholder text followed by an ad view; both that
        // ad view and the infos row's ad view must have a tag set.
        assertTrue(termine.getChildAt(1) instanceof PublisherAdView);
        assertNotNull(termine.getChildAt(1).getTag());
        assertNotNull(adapter.getView(2, null, parent).findViewById(R.id.webViewBeschreibung));
        assertNotNull(adapter.getView(0, null, parent).findViewById(R.id.adView).getTag());
    }

    @Test
    public void unreadableColoursAreLeftOutAndHttpsPicturesLoad() throws Exception {
        // These https addresses reach the plain-HTTP server through the URL stream handler that
        // AppTestSupport installs.
        String https = "https://localhost:8089/bilder/";
        // Neither colour value parses as a colour; the list row and the detail row must still
        // render the event's name.
        Veranstaltungen all = XmlTools.parseVeranstaltungen("<veranstaltungen><veranstaltung><event_id>6</event_id><name>Sicher</name>"
                + "<schmuckeintrag><hintergrundfarbe>hellgelb</hintergrundfarbe><schriftfarbe>#12</schriftfarbe></schmuckeintrag>"
                + "<bilder><bild><medium>" + https + "sicher_mittel.png</medium><big>" + https + "sicher_gross.png</big></bild></bilder>"
                + "</veranstaltung></veranstaltungen>");
        ViewGroup parent = (ViewGroup) suche.findViewById(R.id.listViewDetailansicht);
        assertEquals("Sicher", text(new SuchergebnisseStadtAdapter(all, all.getVeranstaltungenSortedByStadt()).getView(0, null, parent), R.id.textViewSecondLine));
        DetailansichtBaseAdapter adapter = new DetailansichtBaseAdapter(all.get(0));
        assertEquals("Sicher", text(adapter.getView(0, null, parent), R.id.textViewName));

        LinearLayout bilder = (LinearLayout) adapter.getView(2, null, parent).findViewById(R.id.layoutBilder);
        final ImageView bild = (ImageView) bilder.getChildAt(0).findViewById(R.id.imageViewBild);
        AppTestSupport.waitFor(() -> !(bild.getBackground() instanceof ColorDrawable));
        bild.performClick();
        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, nextIntent()).setup().get();
        final ImageView page = (ImageView) gallery.findViewById(R.id.img_prev);
        // The gallery page's background is set once its picture has loaded; the test only waits
        // for it to become non-null.
        AppTestSupport.waitFor(() -> page.getBackground() != null);
    }

    @Test
    public void detailMenuStartsWebPageCallAndMap() throws Exception {
        openDetails("Trödelmarkt am Rheinufer");
        // performIdentifierAction runs an item's handler as if it were tapped; each action starts
        // one activity, whose intent is read straight away.
        AppTestSupport.toolbarMenu(main).performIdentifierAction(R.id.menu_item_seite_des_veranstalters, 0);
        assertEquals("http://www.rheinmaerkte.example", shadowOf(main).getNextStartedActivity().getDataString());
        AppTestSupport.toolbarMenu(main).performIdentifierAction(R.id.menu_item_veranstalter_anrufen, 0);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0221 123456", dial.getDataString());
        AppTestSupport.toolbarMenu(main).performIdentifierAction(R.id.menu_item_show_on_map, 0);
        // The geo URI uses 0,0 as its centre and puts the event's coordinates in the query.
        assertEquals("geo:0,0?q=50.9386,6.9617", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** Fills the form with a name and PLZ and this e-mail address, and sends it. */
    private void send(StellplatzanfrageActivity form, String email) {
        ((EditText) form.findViewById(R.id.editTextVorname)).setText("Anna");
        ((EditText) form.findViewById(R.id.editTextNachname)).setText("Meier");
        ((EditText) form.findViewById(R.id.editTextPlz)).setText("50667");
        ((EditText) form.findViewById(R.id.editTextEmail)).setText(email);
        // Every send uses the same first name, last name and PLZ, so only the e-mail address and
        // the Warenart choice differ between calls.
        form.findViewById(R.id.buttonSend).performClick();
    }

    @Test
    public void stellplatzRequestPicksADateAndSendsTheForm() throws Exception {
        openDetails("Trödelmarkt am Rheinufer");
        AppTestSupport.toolbarMenu(main).performIdentifierAction(R.id.menu_item_anfrage_fur_stellplatz, 0);
        StellplatzanfrageTerminActivity termine = Robolectric.buildActivity(StellplatzanfrageTerminActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = (ListView) termine.findViewById(R.id.listView);
        // Four dates are offered for the event; clicking row 1 passes that date's termin id on to
        // the form.
        assertEquals(4, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        Intent formIntent = shadowOf(termine).getNextStartedActivity();
        assertEquals("1012", formIntent.getStringExtra("extra selected termin id"));
        StellplatzanfrageActivity form = Robolectric.buildActivity(StellplatzanfrageActivity.class, formIntent).setup().get();

        // This first send has no Warenart chosen and an address without a top-level part; the form
        // answers with the validation toast.
        send(form, "anna@example");
        assertEquals("Bitte Vorname, Nachname, PLZ und eine gültige E-Mail-Adresse angeben.", ShadowToast.getTextOfLatestToast());

        Spinner warenart = (Spinner) form.findViewById(R.id.spinnerWarenart);
        // Six entries, with the prompt at position 0; selecting 1 picks the first real kind.
        assertEquals(6, warenart.getAdapter().getCount());
        assertEquals("Warenart wählen", warenart.getSelectedItem());
        warenart.setSelection(1);
        send(form, "anna@example.org");
        // ProgressDialog is itself an AlertDialog, so it is excluded; the wait ends only when the
        // answer dialog replaces the progress dialog.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog answer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Anfrage erfolgreich", shadowOf(answer).getTitle().toString());
        assertEquals("Vielen Dank, Anna! Ihre Anfrage wurde an Rheinmärkte GmbH gesendet.", shadowOf(answer).getMessage().toString());
        // Confirming the success dialog finishes the form activity once the main looper has run.
        answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
    }

    @Test
    public void refusedStellplatzRequestShowsTheFailureDialog() throws Exception {
        // Builds the form directly with termin id 9999 and skips the date list; the same send path
        // then ends in the failure dialog.
        Intent intent = new Intent(main, StellplatzanfrageActivity.class).putExtra("extra selected termin day", 0L)
                .putExtra("extra event id", 101).putExtra("extra selected termin id", "9999");
        StellplatzanfrageActivity form = Robolectric.buildActivity(StellplatzanfrageActivity.class, intent).setup().get();
        send(form, "anna@example.org");
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals("Anfrage fehlgeschlagen", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void scrollingFarLoadsANewAdOrAnOwnBanner() throws Exception {
        PublisherAdView adView = (PublisherAdView) suche.findViewById(R.id.adView);
        WebView banner = (WebView) suche.findViewById(R.id.webViewVeranstalterAd);
        Object firstRequest = adView.getTag();
        assertNotNull(firstRequest);
        // The scroll listener is read from the wrapped ListView's private field by reflection,
        // since the test needs to call it directly.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(results.getWrappedList(), "mOnScrollListener");
        for (int i = 1; i <= 41; i++) {
            // 41 calls alternate the first visible item between 1 and 0, with 5 of 7 rows visible;
            // the idle state that follows lets the listener decide on a new ad.
            listener.onScroll(results.getWrappedList(), i % 2, 5, 7);
        }
        listener.onScrollStateChanged(results.getWrappedList(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The outcome is either a new ad request in the ad view's tag or the organiser banner
        // loaded instead, so both are accepted.
        assertTrue(adView.getTag() != firstRequest
                || "http://localhost:8089/bilder/banner_rheinmaerkte.png".equals(shadowOf(banner).getLastLoadedUrl()));
    }
}
