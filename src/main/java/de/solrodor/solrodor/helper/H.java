/*
 * Static helpers shared across the app. Favourites are kept as one XML file per event in
 * FAV_FOLDER, so isFavorite only checks that the file exists, while setFavorite and removeFavorite
 * write or delete it. Categories are read back from CATEGORIES_FILE in the app's internal storage.
 * Toasts and the category file use MainActivity's context. http is the one network path, and
 * httpText wraps it for text. The date defaults are fixed once, when the class loads.
 */
package de.solrodor.solrodor.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import de.solrodor.solrodor.MainActivity;
import de.solrodor.solrodor.R;
import de.solrodor.solrodor.xmlparser.kategorien.Categories;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Veranstaltung;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.simpleframework.xml.core.Persister;

/**
 * Shared constants and helpers: logging, toasts, the stored categories and favourites, sizes,
 * animations, the detail menu and HTTP.
 */
public final class H {

    private static final String TAG = "solrodor";

    /** One file per favourite, named by the event id. */
    public static final String FAV_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/solrodor_favoriten";
    /** Internal file that RefreshKategorienRequest writes and readCategoriesFile reads. */
    public static final String CATEGORIES_FILE = "kategorien.xml";

    /**
     * The deprecation warning is suppressed only here; other code uses this constant instead of
     * the deprecated one.
     */
    @SuppressWarnings("deprecation")
    public static final int CONTEXT_MODE_MULTI_PROCESS = Context.MODE_MULTI_PROCESS;

    /**
     * Computed once at class load, so a process still running after midnight keeps the earlier
     * day's start; both search defaults below are derived from it.
     */
    public static final DateTime DATE_TIME_THIS_MORNING = DateTime.now().withTimeAtStartOfDay();
    public static final long PREFS_SUCHKRIT_ZEITRAUM_VON_DEFAULT = DATE_TIME_THIS_MORNING.getMillis();
    /**
     * Midnight fourteen days after DATE_TIME_THIS_MORNING, e.g. a class load on a Monday gives the
     * start of the Monday two weeks later.
     */
    public static final long PREFS_SUCHKRIT_ZEITRAUM_BIS_DEFAULT = DATE_TIME_THIS_MORNING.plusDays(14).getMillis();

    public static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormat.forPattern("dd.MM.yyyy");
    /**
     * Always uses German day and month names, whatever the device locale is.
     */
    public static final DateTimeFormatter DATE_TIME_FORMATTER_LONG = DateTimeFormat.forPattern("EEEE, d. MMMM yyyy").withLocale(Locale.GERMANY);
    public static final DateTimeFormatter DATE_TIME_FORMATTER_XML = DateTimeFormat.forPattern("yyyy-MM-dd");
    public static final DateTimeFormatter DATE_TIME_FORMATTER_XML_TIME = DateTimeFormat.forPattern("HH:mm");

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void toast(int resId) {
        toast(resId, false);
    }

    public static void toast(int resId, boolean longDuration) {
        Toast.makeText(MainActivity.getContext(), resId, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * The categories last stored by RefreshKategorienRequest; none when nothing is stored yet.
     */
    public static Categories readCategoriesFile() {
        try {
            InputStream in = MainActivity.getContext().openFileInput(CATEGORIES_FILE);
            try {
                // The false argument turns strict mode off, so elements that the classes don't map
                // are skipped instead of failing the read.
                return new Persister().read(Categories.class, in, false);
            } finally {
                // Closed in finally, so a parse that fails doesn't leave the file open.
                in.close();
            }
        } catch (Exception e) {
            error("readCategoriesFile: " + e);
            // Any failure, including a file that hasn't been written yet, yields an empty
            // Categories rather than null, so callers can iterate without a check.
            return new Categories();
        }
    }

    private static File favoriteFile(Veranstaltung v) {
        // The event id alone names the file, so storing the same event again overwrites its
        // earlier file.
        return new File(FAV_FOLDER, String.valueOf(v.getEventId()));
    }

    public static boolean isFavorite(Veranstaltung v) {
        return favoriteFile(v).exists();
    }

    public static void setFavorite(Veranstaltung v) {
        try {
            new Persister().write(v, favoriteFile(v));
        } catch (Exception e) {
            error("setFavorite: " + e);
        }
    }

    public static void removeFavorite(Veranstaltung v) {
        // A missing file raises no error here; the event simply stays not a favourite.
        favoriteFile(v).delete();
    }

    public static int convertDpToPixel(float dp) {
        // Uses the system display density and rounds to the nearest pixel, e.g. 16 dp at density
        // 2.0 gives 32 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Scales the bitmap into a newWidth x newHeight bitmap, centred. With crop it fills the whole
     * area and cuts off what sticks out, else it fits inside. A view without a size yet keeps the
     * bitmap as it is.
     */
    public static Bitmap scaleCenter(Bitmap source, int newHeight, int newWidth, boolean crop) {
        // A size of zero or below, as for a view not yet laid out, returns the very same bitmap
        // rather than a copy.
        if (newHeight <= 0 || newWidth <= 0) {
            return source;
        }
        float xScale = (float) newWidth / source.getWidth();
        float yScale = (float) newHeight / source.getHeight();
        // Example: a 200x100 source into 100x100. Crop takes max(0.5, 1) = 1 and draws it 200x100
        // at left -50, cutting 50 px off each side. Fit takes 0.5 and draws it 100x50 at top 25,
        // leaving empty bands above and below.
        float scale = crop ? Math.max(xScale, yScale) : Math.min(xScale, yScale);
        float width = scale * source.getWidth();
        float height = scale * source.getHeight();
        float left = (newWidth - width) / 2;
        float top = (newHeight - height) / 2;
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        // The null source rectangle draws the whole bitmap into the target rectangle; the filter
        // flag smooths the scaled pixels.
        new Canvas(dest).drawBitmap(source, null, new RectF(left, top, left + width, top + height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return dest;
    }

    /**
     * The detail page's action bar: the plain bar with the detail menu, whose items show only when
     * the event has what they need.
     */
    public static void initMenuForDetailansicht(Veranstaltung v, Menu menu, MenuInflater inflater, ActionBar actionBar) {
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(R.drawable.ic_launcher);
        inflater.inflate(R.menu.detailansicht, menu);
        // Because of the && short-circuit, the getters never run on a null event, and every item
        // stays hidden for it.
        boolean shown = v != null;
        menu.findItem(R.id.menu_item_anfrage_fur_stellplatz).setVisible(shown && v.getTermine().size() > 0);
        menu.findItem(R.id.menu_item_seite_des_veranstalters).setVisible(shown && !v.getVeranstalter().getWebseite().equals(""));
        menu.findItem(R.id.menu_item_veranstalter_anrufen).setVisible(shown && !v.getVeranstalter().getTelefon().equals(""));
        // A position of exactly 0,0 is treated as having no position.
        menu.findItem(R.id.menu_item_show_on_map).setVisible(shown && (v.getLat() != 0 || v.getLng() != 0));
    }

    public static Animation slideInAnim() {
        // Slides in from one parent width to the right to the view's own place, horizontally only.
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        anim.setDuration(300);
        return anim;
    }

    public static Animation fadeOutAnim() {
        Animation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(300);
        return anim;
    }

    public static Animation cardFlipInAnim() {
        Animation anim = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(200);
        // Delayed by 200 ms, which is as long as cardFlipOutAnim runs, so when both start together
        // the squeeze to zero width around the centre ends before this widening begins.
        anim.setStartOffset(200);
        return anim;
    }

    public static Animation cardFlipOutAnim() {
        Animation anim = new ScaleAnimation(1f, 0f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(200);
        return anim;
    }

    /**
     * Fetches the URL, as a POST of the form-encoded body when one is given. Null when there is no
     * answer or the server refuses the request.
     */
    public static byte[] http(String url, String postBody) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting must finish within 10 s and each read within 20 s; otherwise an exception
            // lands in the catch, and the result is null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            // Any non-null body, even an empty one, makes this a POST through setDoOutput; null
            // leaves it a GET.
            if (postBody != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(postBody.getBytes("UTF-8"));
                out.close();
            }
            // For an error status of 400 or above, getInputStream throws, which also ends in the
            // catch with null.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads until the stream reports its end with -1; the buffer is never empty, so read
            // doesn't return 0 before that.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            error("http " + url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                // Runs after success and failure alike, so the connection is always released.
                connection.disconnect();
            }
        }
    }

    /** Like http, as UTF-8 text. */
    public static String httpText(String url, String postBody) {
        byte[] bytes = http(url, postBody);
        // Passes on the null of a failed request, so callers see a single null for every kind of
        // failure.
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
