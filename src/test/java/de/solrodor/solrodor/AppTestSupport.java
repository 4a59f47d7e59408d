package de.solrodor.solrodor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.solrodor.solrodor.adapter.DetailansichtBaseAdapter;
import de.solrodor.solrodor.helper.H;

import java.io.File;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.Socket;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Test helpers: the stand-in server (stubs/standin) in its own process, waiting for the app's
 * background tasks, and starting the app the way the launcher does.
 */
public final class AppTestSupport {

    private static Process server;

    static {
        // Host set-up: Android's URLConnection.getContent() gives the stream whatever the type;
        // the JDK's turns images into ImageProducers.
        try {
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier sandbox of this JVM
        }
        // The stand-in server speaks plain HTTP only; https addresses reach it over HTTP.
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier sandbox of this JVM
        }
    }

    public static void startServer() throws Exception {
        if (server != null && server.isAlive()) {
            return;
        }
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes", "standin.StandInServer")
                .inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 100 && !serverUp(); i++) {
            Thread.sleep(50);
        }
    }

    public static void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            server.waitFor();
        }
    }

    private static boolean serverUp() {
        try (Socket socket = new Socket("127.0.0.1", 8089)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("condition not reached");
    }

    /**
     * Starts background work, destroys the activity before that work runs, then lets it run and
     * delivers its results to the main looper.
     */
    public static void destroyBeforeBackgroundRuns(ActivityController<MainActivity> controller, Runnable start) {
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        start.run();
        controller.pause().stop().destroy();
        background.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** StartupActivity, then the MainActivity it starts, without favourites from earlier tests. */
    public static ActivityController<MainActivity> launch() throws Exception {
        clearFavorites();
        return start();
    }

    public static void clearFavorites() {
        File[] favorites = new File(H.FAV_FOLDER).listFiles();
        for (int i = 0; favorites != null && i < favorites.length; i++) {
            favorites[i].delete();
        }
    }

    /** StartupActivity, then the MainActivity it starts. */
    public static ActivityController<MainActivity> start() throws Exception {
        StartupActivity startup = Robolectric.setupActivity(StartupActivity.class);
        Intent next = shadowOf(startup).getNextStartedActivity();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The fragment of a tab, after switching to that tab. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T showTab(int tab) {
        MainActivity.getTabHost().setCurrentTab(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return (T) MainActivity.getTabsAdapter().getFragment(tab);
    }

    /** The menu of the action bar's toolbar. */
    public static Menu toolbarMenu(Activity activity) {
        return findView(activity.getWindow().getDecorView(), Toolbar.class).getMenu();
    }

    /** The first view of this type under the view. */
    public static <T> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = findView(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The result list of a Suche, Umkreis or Favoriten tab. */
    public static StickyListHeadersListView results(View tab) {
        return (StickyListHeadersListView) tab.findViewById(R.id.listViewSuchrgebnisse);
    }

    /** PLZ area search in the Suche tab; returns the tab's view once results are listed. */
    public static View searchPlzArea(int area) throws Exception {
        final View suche = AppTestSupport.<Fragment>showTab(MainActivity.TAB_SUCHE).getView();
        shadowOf((ListView) suche.findViewById(R.id.listViewPlzGebiete)).performItemClick(area);
        waitFor(() -> results(suche).getCount() > 0);
        return suche;
    }

    /** Clicks the first result row of the event with this name and returns the detail adapter. */
    public static DetailansichtBaseAdapter openDetails(View tab, String name) {
        StickyListHeadersListView results = results(tab);
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            View row = results.getAdapter().getView(i, null, results);
            if (name.equals(((TextView) row.findViewById(R.id.textViewSecondLine)).getText().toString())) {
                shadowOf(results.getWrappedList()).performItemClick(i);
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return (DetailansichtBaseAdapter) ((StickyListHeadersListView) tab.findViewById(R.id.listViewDetailansicht)).getAdapter();
    }

    /** Whether some TextView under the view shows exactly this text. */
    public static boolean showsText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
