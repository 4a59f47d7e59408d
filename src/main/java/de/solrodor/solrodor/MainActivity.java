/*
 * Hosts the app's four tab screens and routes shared actions between them. onCreate stores the
 * application context in a static field, starts the category and favorite refresh requests, and
 * wires a TabHostExt and a NonSwipeViewPager together through a TabsAdapter. The static getters
 * then hand these objects to other classes until onDestroy clears them. onResume keeps the saved
 * search period current. Back presses and detail requests go to whichever tab fragment is current,
 * and the detail menu actions for a Veranstaltung open the stand request flow, the browser, the
 * dialer or a map app.
 */
package de.solrodor.solrodor;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import de.solrodor.solrodor.adapter.NonSwipeViewPager;
import de.solrodor.solrodor.adapter.TabsAdapter;
import de.solrodor.solrodor.fragments.FavoritenFragment;
import de.solrodor.solrodor.fragments.HomeFragment;
import de.solrodor.solrodor.fragments.SucheFragment;
import de.solrodor.solrodor.fragments.UmkreisFragment;
import de.solrodor.solrodor.helper.H;
import de.solrodor.solrodor.helper.TabHostExt;
import de.solrodor.solrodor.interfaces.BackPressedListener;
import de.solrodor.solrodor.interfaces.DetailansichtOptionSelectedListener;
import de.solrodor.solrodor.interfaces.ShowDetailListener;
import de.solrodor.solrodor.tasks.RefreshFavoritesRequest;
import de.solrodor.solrodor.tasks.RefreshKategorienRequest;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Termin;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Veranstaltung;

import java.io.File;
import java.util.ArrayList;

import org.joda.time.DateTime;

public class MainActivity extends AppCompatActivity implements ShowDetailListener, DetailansichtOptionSelectedListener {

    /**
     * Tab positions. Each value indexes tabTags and tabIcons, and it must match the order of the
     * addTab calls in onCreate, because the pager item is compared against TAB_HOME.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_SUCHE = 1;
    public static final int TAB_UMKREIS = 2;
    public static final int TAB_FAVORITEN = 3;

    // TabHost
    private static TabHostExt mTabHost;
    // ViewPager
    private static NonSwipeViewPager mViewPager;
    // TabsAdapter
    private static TabsAdapter mTabsAdapter;

    // uniform access to context without having to pass it as parameter
    private static Context mContext;

    /**
     * Parallel to tabIcons and indexed by the TAB_ constants; for example, TAB_UMKREIS = 2 picks
     * "umkreis" and the umkreis icon.
     */
    private final String[] tabTags = {"home", "suche", "umkreis", "favoriten"};
    private final int[] tabIcons = {R.drawable.ic_action_tab_home, R.drawable.ic_action_tab_suche, R.drawable.ic_action_tab_umkreis, R.drawable.ic_action_tab_favoriten};

    /**
     * Returns the context stored in onCreate. It is null before the first onCreate, and onDestroy
     * does not clear it.
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The application context outlives the activity, so keeping it in a static field does not
        // hold on to this activity.
        mContext = getApplicationContext();

        // create the favorites folder if it does not exist
        File dir = new File(H.FAV_FOLDER);
        // The boolean result is ignored. mkdir returns false both when the folder already exists
        // and when creation fails.
        dir.mkdir();

        // update categories and favorites
        RefreshKategorienRequest kategorienRequest = new RefreshKategorienRequest(mContext);
        kategorienRequest.execute();

        RefreshFavoritesRequest refreshFavoritesRequest = new RefreshFavoritesRequest(mContext);
        refreshFavoritesRequest.execute();

        mTabHost = (TabHostExt) findViewById(android.R.id.tabhost);
        // setup() must run before any tab spec is added, and the addTab calls below add them.
        mTabHost.setup();

        mViewPager = (NonSwipeViewPager) findViewById(R.id.pager);
        // A limit of 3 with four tabs keeps every other page alive, so no tab's fragment is
        // destroyed when the user switches between tabs.
        mViewPager.setOffscreenPageLimit(3);

        // Each addTab below pairs an indicator view with the fragment class shown on the matching
        // pager page, passing no arguments.
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
        mTabsAdapter.addTab(mTabHost.newTabSpec(tabTags[TAB_HOME]).setIndicator(buildTabLayout(tabIcons[TAB_HOME])), HomeFragment.class, null);
        mTabsAdapter.addTab(mTabHost.newTabSpec(tabTags[TAB_SUCHE]).setIndicator(buildTabLayout(tabIcons[TAB_SUCHE])), SucheFragment.class, null);
        mTabsAdapter.addTab(mTabHost.newTabSpec(tabTags[TAB_UMKREIS]).setIndicator(buildTabLayout(tabIcons[TAB_UMKREIS])), UmkreisFragment.class, null);
        mTabsAdapter.addTab(mTabHost.newTabSpec(tabTags[TAB_FAVORITEN]).setIndicator(buildTabLayout(tabIcons[TAB_FAVORITEN])), FavoritenFragment.class, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // if last time the app was being used was yesterday or some days ago, set zeitraum suchkrit to two weeks from today
        SharedPreferences prefSuchkrit = getSharedPreferences("prefs suchkrit", H.CONTEXT_MODE_MULTI_PROCESS);
        SharedPreferences.Editor prefsEditor = prefSuchkrit.edit();

        // Both ends fall back to the H defaults when nothing is stored yet. The values are epoch
        // milliseconds.
        long suchkritTimeVon = prefSuchkrit.getLong("prefs suchkrit zeitraum von", H.PREFS_SUCHKRIT_ZEITRAUM_VON_DEFAULT);
        long suchkritTimeBis = prefSuchkrit.getLong("prefs suchkrit zeitraum bis", H.PREFS_SUCHKRIT_ZEITRAUM_BIS_DEFAULT);

        DateTime suchkritVon = new DateTime(suchkritTimeVon);
        DateTime suchkritBis = new DateTime(suchkritTimeBis);

        H.info("savedFrom: " + suchkritTimeVon);
        H.info("this morn: " + H.DATE_TIME_THIS_MORNING.getMillis());

        //noinspection ConstantConditions
        if (suchkritVon.isBefore(H.DATE_TIME_THIS_MORNING)) {
            H.info("saved from is before this morning, setting it to today and setting to to two weeks later");
            suchkritTimeVon = DateTime.now().getMillis();
            // 14*24*60*60*1000 is computed in int as 1,209,600,000 ms, which stays below
            // Integer.MAX_VALUE, and it is only widened when added to the long.
            suchkritTimeBis = suchkritTimeVon + 14 * 24 * 60 * 60 * 1000; // two weeks later
            prefsEditor.putLong("prefs suchkrit zeitraum von", suchkritTimeVon);
            prefsEditor.putLong("prefs suchkrit zeitraum bis", suchkritTimeBis);
            // apply() writes to disk asynchronously, but the in-memory preferences already hold
            // the new values.
            prefsEditor.apply();
        }
        else if(suchkritBis.isBefore(suchkritVon)) {
            // Reached only when "from" is today or later. "bis" is rebuilt from the saved "from",
            // not from now, so a future start keeps its own two-week window.
            H.info("saved to is before saved from, setting it to two weeks after from");
            suchkritTimeBis = suchkritTimeVon + 14 * 24 * 60 * 60 * 1000; // two weeks later
            prefsEditor.putLong("prefs suchkrit zeitraum bis", suchkritTimeBis);
            prefsEditor.apply();
        }
        else {
            H.info("not outdated!");
        }
    }

    @Override
    protected void onDestroy() {
        // The static views belong to this activity and must not keep it alive once destroyed.
        mTabHost = null;
        mViewPager = null;
        mTabsAdapter = null;
        super.onDestroy();
    }

    /**
     * Creates a tab layout with the specified image.
     *
     * @param tabIconRes The drawable ressource ID to set
     * @return The tab layout as a view
     */
    private View buildTabLayout(int tabIconRes) {
        // With a null root, the inflated view gets no parent layout params; the tab widget
        // attaches it once it is set as the indicator.
        View tab = getLayoutInflater().inflate(R.layout.layout_tab, null);
        ImageView iconView = (ImageView) tab.findViewById(R.id.imageViewIcon);
        // The icon is set as the background, so it is scaled to fill the image view's bounds.
        iconView.setBackgroundResource(tabIconRes);
        return tab;
    }

    @Override
    public void onBackPressed() {
        // On the home tab, back leaves the activity.
        if (mViewPager.getCurrentItem() == TAB_HOME) {
            super.onBackPressed();
            return;
        }

        // back was pressed while not inside home tab:
        // check if current fragment offers a potential back handling
        // if this is the case, make the current fragment handle back press
        // else show home tab
        Fragment fragment = mTabsAdapter.getFragment(mTabHost.getCurrentTab());

        // If the fragment does not implement BackPressedListener, the cast throws
        // ClassCastException. That is logged and handling falls through below, the same as when
        // the fragment returns false.
        try {
            BackPressedListener backFragment = (BackPressedListener) fragment;

            boolean consumed = backFragment.onBackPressed();

            if (consumed) {
                return;
            }
        } catch (Exception e) {
            H.error(getClass().getSimpleName() + ".onBackPressed");
            H.error(e.toString());
        }

        if (!(fragment instanceof HomeFragment)) {
            // Switches the pager back to the home tab, with smooth scrolling only from Honeycomb
            // on. If the current fragment is itself a HomeFragment, the activity handles back
            // normally instead.
            mViewPager.setCurrentItem(TAB_HOME, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB));
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * These static accessors return null after onDestroy has run.
     */
    public static TabHostExt getTabHost() {
        return mTabHost;
    }

    public static TabsAdapter getTabsAdapter() {
        return mTabsAdapter;
    }

    @Override
    public void showDetails(Veranstaltung v) {
        // Forwards to the current tab's fragment. If that fragment does not implement
        // ShowDetailListener, the ClassCastException is logged and nothing is shown.
        Fragment fragment = mTabsAdapter.getFragment(mTabHost.getCurrentTab());
        try {
            ShowDetailListener showDetailsFragment = (ShowDetailListener) fragment;
            showDetailsFragment.showDetails(v);
        } catch (Exception e) {
            H.error(getClass().getSimpleName() + ".showDetails");
            H.error(e.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item, Veranstaltung v) {

        switch (item.getItemId()) {
            case (R.id.menu_item_anfrage_fur_stellplatz): {
                Intent intent = new Intent(this, StellplatzanfrageTerminActivity.class);

                // Each Termin is flattened into four parallel arrays with matching indices, since
                // extras carry primitive and string arrays. StellplatzanfrageTerminActivity reads
                // them back under the same keys.
                ArrayList<Termin> termine = v.getTermine();
                long[] termineDays = new long[termine.size()];
                long[] termineTimeFrom = new long[termine.size()];
                long[] termineTimeTo = new long[termine.size()];
                String[] terminIds = new String[termine.size()];

                for (int i = 0; i < termine.size(); i++) {
                    Termin termin = termine.get(i);

                    // Date and times are parsed separately: the day with the XML date formatter,
                    // and start and end with the time-only formatter, each into epoch
                    // milliseconds.
                    termineDays[i] = H.DATE_TIME_FORMATTER_XML.parseDateTime(termin.getDatum()).getMillis();
                    termineTimeFrom[i] = H.DATE_TIME_FORMATTER_XML_TIME.parseDateTime(termin.getStartzeit()).getMillis();
                    termineTimeTo[i] = H.DATE_TIME_FORMATTER_XML_TIME.parseDateTime(termin.getEndzeit()).getMillis();
                    terminIds[i] = termin.getTerminId();
                }

                intent.putExtra("extra termine days", termineDays);
                intent.putExtra("extra termine time from", termineTimeFrom);
                intent.putExtra("extra termine time to", termineTimeTo);
                intent.putExtra("extra termin ids", terminIds);
                intent.putExtra("extra event id", v.getEventId());

                startActivity(intent);
                break;
            }
            case (R.id.menu_item_seite_des_veranstalters): {
                String url = v.getVeranstalter().getWebseite();

                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app can handle the intent. The toast replaces the
                    // ActivityNotFoundException that would otherwise propagate.
                    H.toast(R.string.error_no_activity_found);
                }
                break;
            }
            case (R.id.menu_item_veranstalter_anrufen): {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                intent.setData(Uri.parse("tel:" + v.getVeranstalter().getTelefon()));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    H.toast(R.string.error_no_activity_found);
                }
                break;
            }
            case (R.id.menu_item_show_on_map): {
                float lat = v.getLat();
                float lng = v.getLng();
                // The 0,0 position with a q query asks the map app to search for the coordinates;
                // for example, lat 48.1 and lng 11.5 give "geo:0,0?q=48.1,11.5".
                Uri geo = Uri.parse("geo:0,0?q=" + lat + "," + lng);
                Intent intent = new Intent(Intent.ACTION_VIEW, geo);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    H.toast(R.string.error_no_activity_found);
                }
            }
        }

        // Returns true for every item id, including ids that match no case.
        return true;
    }

}
