/*
 * Robolectric tests of StartupActivity's hand-off to MainActivity. The first writes a categories
 * file and saved search preferences, runs startup, and follows the started intent into
 * MainActivity. It then checks the tab count and the home screen text built from those stored
 * values. The other two set the Play services status through GooglePlayServicesUtil's test hook:
 * an outdated status leads through the install dialog and its result to MainActivity, and a
 * missing one shows the error dialog, whose cancel finishes startup. Both reset the static status
 * in finally so it cannot carry into later tests.
 */
package de.solrodor.solrodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TabWidget;

import com.google.android.gms.common.GooglePlayServicesUtil;

import de.solrodor.solrodor.helper.H;

import java.io.FileOutputStream;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startupOpensMainWithFourTabsAndHomeShowsStoredCriteria() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Category id 3 is written here so the stored preference kategorie 3 below can resolve to
        // the name Kinderflohmarkt on the home screen.
        FileOutputStream out = context.openFileOutput(H.CATEGORIES_FILE, Context.MODE_PRIVATE);
        out.write("<categories><category><id>3</id><kategorie>Kinderflohmarkt</kategorie></category></categories>".getBytes("UTF-8"));
        out.close();
        // The range starts tomorrow morning and ends three days later, so the home text is
        // expected as both dates joined by a dash.
        DateTime von = H.DATE_TIME_THIS_MORNING.plusDays(1);
        context.getSharedPreferences("prefs suchkrit", 0).edit().putInt("prefs suchkrit radius", 30)
                .putLong("prefs suchkrit zeitraum von", von.getMillis())
                .putLong("prefs suchkrit zeitraum bis", von.plusDays(3).getMillis())
                .putInt("prefs suchkrit kategorie", 3).commit();

        // setupActivity runs create, start and resume; startup must start MainActivity and finish
        // itself.
        StartupActivity startup = Robolectric.setupActivity(StartupActivity.class);
        Intent next = shadowOf(startup).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(startup.isFinishing());

        // MainActivity is built from the very intent that startup produced, so whatever that
        // intent carries is passed along.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(new java.io.File(H.FAV_FOLDER).isDirectory());
        assertEquals(4, ((TabWidget) main.findViewById(android.R.id.tabs)).getTabCount());
        // The first fragment in the manager is taken as the home tab's fragment.
        android.view.View home = main.getSupportFragmentManager().getFragments().get(0).getView();
        assertTrue(AppTestSupport.showsText(home, "30 km"));
        assertTrue(AppTestSupport.showsText(home, H.DATE_TIME_FORMATTER.print(von) + " – " + H.DATE_TIME_FORMATTER.print(von.plusDays(3))));
        assertTrue(AppTestSupport.showsText(home, "Kinderflohmarkt"));
    }

    @Test
    public void backFromInstallingPlayServicesOpensMain() {
        // Status 2 is in the user-recoverable range 1 to 3, so startup shows the error dialog with
        // an install button.
        GooglePlayServicesUtil.setStatusForTest(2);
        try {
            ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class).setup();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // The install button started an activity for result. Its intent is answered with
            // RESULT_OK after the status is set back to 0, so the renewed check succeeds and
            // MainActivity opens.
            Intent install = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
            GooglePlayServicesUtil.setStatusForTest(0);
            shadowOf(controller.get()).receiveResult(install, Activity.RESULT_OK, null);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            GooglePlayServicesUtil.setStatusForTest(0);
        }
    }

    @Test
    public void missingPlayServicesShowTheErrorDialogAndCancelFinishes() {
        GooglePlayServicesUtil.setStatusForTest(1);
        try {
            StartupActivity startup = Robolectric.setupActivity(StartupActivity.class);
            // With status 1 nothing is started, and startup waits on the dialog.
            assertEquals(null, shadowOf(startup).getNextStartedActivity());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.cancel();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(startup.isFinishing());
        } finally {
            GooglePlayServicesUtil.setStatusForTest(0);
        }
    }
}
