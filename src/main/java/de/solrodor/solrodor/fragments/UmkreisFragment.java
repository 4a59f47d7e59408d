/*
 * Shows events found around a position, either as a list with sticky headers or as markers on a
 * map, plus a detail view for one event, all inside one fragment. The GPS button in a custom
 * action bar gets the device location and calls searchAround, which runs a SearchByOriginRequest.
 * Before it runs, that request reads the saved search criteria, disables the action-bar buttons
 * and clears the list; when it completes, it parses the XML reply into mVeranstaltungen and
 * mTermine and fills both the list and the map. The time mode and the last position are kept in
 * fields, so changing the mode repeats the last search. The action-bar buttons are only looked up
 * in onCreateOptionsMenu, so a search needs that menu to have been built in list/map state first.
 */
package de.solrodor.solrodor.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.maps.model.LatLng;

import de.solrodor.solrodor.MainActivity;
import de.solrodor.solrodor.R;
import de.solrodor.solrodor.adapter.DetailansichtBaseAdapter;
import de.solrodor.solrodor.adapter.SuchergebnisseOriginAdapter;
import de.solrodor.solrodor.helper.H;
import de.solrodor.solrodor.helper.HtmlTools;
import de.solrodor.solrodor.helper.MyLocation;
import de.solrodor.solrodor.helper.XmlTools;
import de.solrodor.solrodor.interfaces.BackPressedListener;
import de.solrodor.solrodor.interfaces.DetailansichtOptionSelectedListener;
import de.solrodor.solrodor.interfaces.ShowDetailListener;
import de.solrodor.solrodor.tasks.SearchVeranstaltungenRequest;
import de.solrodor.solrodor.views.MyMapView;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Termin;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Veranstaltung;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Veranstaltungen;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class UmkreisFragment extends Fragment implements BackPressedListener, ShowDetailListener {
    /**
     * Child indices of mViewAnimatorMain: 0 holds the list/map toggle, 1 holds the detail list.
     * onCreateOptionsMenu and onBackPressed switch on these values.
     */
    private static final int VIEW_LIST_MAP          = 0;
    private static final int VIEW_DETAILANSICHT     = 1;

    private AppCompatActivity activity;
    private Context mContext;
    private DetailansichtOptionSelectedListener mDetailansichtOptionSelectedListener;
    private ActionBar actionBar;
    private ViewAnimator mViewAnimatorMain;
    private ViewAnimator mViewAnimatorListMapToggle;
    private PublisherAdView mAdView;
    private WebView mWebViewVeranstalterAd;
    /**
     * Starts empty in onCreateView and is replaced by each successful search; item clicks and ad
     * loading read it.
     */
    private Veranstaltungen mVeranstaltungen;
    private StickyListHeadersListView mListSuchergebnisse;
    private StickyListHeadersListView mListDetailansicht;
    private ImageButton mButtonGps;
    private RadioButton mButtonHeute;
    private RadioButton mButtonZeitraum;
    private RadioButton mButtonMap;
    private RadioButton mButtonList;
    private MyMapView mMapView;
    /**
     * Dates sorted by date, in the same order as the rows of the result adapter, so a clicked list
     * position indexes straight into it.
     */
    private ArrayList<Termin> mTermine;
    private RelativeLayout mSuchinfo;
    private ProgressBar mSuchinfoProgress;
    private TextView mSuchinfoFirstLine;
    private TextView mSuchinfoSecondLine;
    /**
     * The host activity, handed to the map view so it can be told which event to show.
     */
    private ShowDetailListener mMapShowDetailListener;
    /**
     * True means use the saved von/bis range; false means search today only. It also selects which
     * time radio button is checked when the menu is rebuilt.
     */
    private boolean mSuchmodusZeitraum = true; //heute oder zeitraum
    /**
     * Set by every searchAround call and by a GPS fix; a change of time mode searches here again.
     */
    private LatLng mLastPos;
    // The search running last; cancelled at destroy, so it never updates a detached fragment.
    private SearchAndUpdateUiRequest mSearchRequest;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (AppCompatActivity) activity;
        actionBar = ((AppCompatActivity)activity).getSupportActionBar();
        mMapShowDetailListener = (ShowDetailListener)activity;
        mDetailansichtOptionSelectedListener = (DetailansichtOptionSelectedListener) activity;
        mContext = activity.getApplicationContext();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            mMapView = (MyMapView) getView().findViewById(R.id.mapView);
            mMapView.onCreate(savedInstanceState);
            mAdView = (PublisherAdView) getView().findViewById(R.id.adView);
            mAdView.loadAd(HtmlTools.generateAdRequest());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        mVeranstaltungen = new Veranstaltungen();
        return inflater.inflate(R.layout.fragment_umkreis, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        initView(getView());
        mAdView.resume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        mAdView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mSearchRequest != null) {
            mSearchRequest.cancel(true);
        }
        mMapView.onDestroy();
        mAdView.destroy();
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // clear old menu layout
        menu.clear();

        int currentlyShowing = mViewAnimatorMain.getDisplayedChild();
        switch (currentlyShowing) {
            case VIEW_LIST_MAP:
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setCustomView(R.layout.menu_umkreis_karte);
                View actionBarView = actionBar.getCustomView();

                mButtonGps = (ImageButton) actionBarView.findViewById(R.id.buttonGps);
                mButtonGps.setOnClickListener(new GpsOnClickListener());

                mButtonHeute     = (RadioButton) actionBarView.findViewById(R.id.radioButtonHeute);
                mButtonZeitraum  = (RadioButton) actionBarView.findViewById(R.id.radioButtonZeitraum);
                RadioGroup radioGroupZeitraum   = (RadioGroup) actionBarView.findViewById(R.id.radioGroupZeitraum);
                mButtonList      = (RadioButton) actionBarView.findViewById(R.id.radioButtonList);
                mButtonMap       = (RadioButton) actionBarView.findViewById(R.id.radioButtonMap);
                RadioGroup radioGroupListMap    = (RadioGroup) actionBarView.findViewById(R.id.radioGroupListMap);

                // initializing to correct value
                RadioButton zeitraumChildAt = (RadioButton) radioGroupZeitraum.getChildAt(mSuchmodusZeitraum ? 1 : 0);
                zeitraumChildAt.setChecked(true);
                // For this transformation to work, the map view has to be index 1 and the list suchergebnisse index 0
                // List has index 0, Map has index 1 --- DON'T CHANGE THIS!
                // this (be it very ugly) line of code, evades unnecessary branching code. TRANSFORMS 1 -> 0 and 0 -> 1
                int listOrMapChild = Math.abs(mViewAnimatorListMapToggle.getDisplayedChild() - 1);
                RadioButton listOrMapChildAt = (RadioButton) radioGroupListMap.getChildAt(listOrMapChild);
                listOrMapChildAt.setChecked(true);

                // Listeners are attached only after the buttons are checked, so restoring the
                // checked state on a rebuild does not fire a new search or a flip.
                radioGroupZeitraum.setOnCheckedChangeListener(new ZeitraumChangedListener());
                radioGroupListMap.setOnCheckedChangeListener(new ListMapToggle());

                break;

            case VIEW_DETAILANSICHT:
                H.initMenuForDetailansicht(getCurrentVeranstaltung(), menu, inflater, actionBar);
                break;

            default:
                // Any other displayed child falls back to the plain action bar and logs an error.
                actionBar.setDisplayShowCustomEnabled(false);
                H.error(this.getClass().getSimpleName() + ".onCreateOptionsMenu: no matching case in switch statement. Disabling custom action bar");
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mDetailansichtOptionSelectedListener.onOptionsItemSelected(item, getCurrentVeranstaltung());
    }

    /**
     * The detail adapter holds a single event at position 0; onBackPressed sets the adapter to
     * null when leaving the detail view, and then this returns null.
     */
    private Veranstaltung getCurrentVeranstaltung() {
        StickyListHeadersAdapter adapter = mListDetailansicht.getAdapter();
        if (adapter == null) {
            return null;
        } else {
            return (Veranstaltung) adapter.getItem(0);
        }
    }

    private void initView(View view) {
        // Slide-in and fade-out animations are set here, so every main switch (list/map to detail
        // and back) is animated.
        mViewAnimatorMain = (ViewAnimator) view.findViewById(R.id.viewAnimatorMain);
        mViewAnimatorMain.setInAnimation(H.slideInAnim());
        mViewAnimatorMain.setOutAnimation(H.fadeOutAnim());
        mViewAnimatorListMapToggle = (ViewAnimator) view.findViewById(R.id.viewAnimatorListMapToggle);
        mWebViewVeranstalterAd = (WebView) view.findViewById(R.id.webViewVeranstalterAd);
        mSuchinfo = (RelativeLayout) view.findViewById(R.id.layoutSuchinfo);
        mSuchinfoProgress = (ProgressBar) view.findViewById(R.id.progressBar);
        mSuchinfoFirstLine = (TextView) view.findViewById(R.id.textViewSuchinfoFirstLine);
        mSuchinfoSecondLine = (TextView) view.findViewById(R.id.textViewSuchinfoSecondLine);
        // The persisting slide-out animation keeps the search-info banner hidden until a search
        // slides it back in.
        Animation outAnim = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_top_persist);
        mSuchinfo.startAnimation(outAnim);
        mListSuchergebnisse = (StickyListHeadersListView) view.findViewById(R.id.listViewSuchrgebnisse);
        mListSuchergebnisse.setOnItemClickListener(new SuchergebnisseListOnItemClickListener());
        mListSuchergebnisse.setOnScrollListener(new AdScrollListener());
        mListDetailansicht = (StickyListHeadersListView) view.findViewById(R.id.listViewDetailansicht);
        mMapView = (MyMapView) view.findViewById(R.id.mapView);
        mMapView.onResume();
        mMapView.setUpMapIfNeeded();
        mMapView.setMapShowDetailListener(mMapShowDetailListener);
    }

    /**
     * Does nothing until a first position has been found by GPS or passed to searchAround.
     */
    public void searchAroundLastPos() {
        if (mLastPos != null) {
            searchAround(mLastPos);
        }
    }

    public void searchAround(LatLng pos) {
        // save last position -> it is used to search again when the search criteria change
        mLastPos = pos;

        // start asynchronous task to search in background and update the UI
        SearchByOriginRequest searchByOriginRequest = new SearchByOriginRequest();
        // The origin is sent as "lat,lng"; for example, a position of 52.52 and 13.405 becomes
        // "52.52,13.405". A new request object is built on each call, so each search runs its own
        // request.
        searchByOriginRequest.addParam("origin", pos.latitude + "," + pos.longitude);
        // start search
        searchByOriginRequest.execute();

        // update text
        mSuchinfoFirstLine.setText(getResources().getString(R.string.suchinfo_zeile_1_origin));
    }

    /**
     * Counts how often the first visible row changes while scrolling and asks for a new ad once
     * the count passes eight times the number of visible rows. The ad is only loaded once
     * scrolling has stopped.
     */
    private class AdScrollListener implements AbsListView.OnScrollListener {
        private final int SCROLL_DISTANCE_MOD   = 8;
        private int scrollDist                  = 0;
        private int tempFirstItem               = 0;
        private boolean loadNewAd               = false;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Once the threshold is hit, counting stops until the idle callback resets it. Calls
            // with no visible rows are ignored.
            if (visibleItemCount != 0 && !loadNewAd) {
                if (tempFirstItem != firstVisibleItem) {
                    tempFirstItem = firstVisibleItem;
                    scrollDist++;
                }
                // Example: with 6 rows visible, the 49th change of the first visible row sets the
                // flag, since 49 > 6 * 8 = 48.
                if (scrollDist > visibleItemCount * SCROLL_DISTANCE_MOD) {
                    loadNewAd = true;
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loading waits for the idle state, so the ad views are not swapped mid-scroll. Both
            // counters are reset, so the next ad needs a full threshold again.
            if (loadNewAd && scrollState == SCROLL_STATE_IDLE) {
                H.info("scrolled " + scrollDist + " entries -> loading new ad...");
                loadNewAd = false; // RESET
                scrollDist = 0;
                HtmlTools.loadNewAd(mVeranstaltungen, mAdView, mWebViewVeranstalterAd);
            }
        }
    }

    private class GpsOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            MyLocation myLocation = new MyLocation();
            // The location arrives in the callback. A fix is stored as the last position, marked
            // on the map and searched around; a null fix only shows a toast and logs.
            myLocation.getLocation(MainActivity.getContext(), new MyLocation.LocationResult(){
                @Override
                public void gotLocation(Location location){
                    // Got the location!
                    if (location != null) {
                        mLastPos = new LatLng(location.getLatitude(), location.getLongitude());

                        // set marker for our position
                        mMapView.addPositionMarker(mLastPos);

                        // search for our events around
                        searchAround(mLastPos);
                    } else {
                        H.toast(R.string.umkreis_error_retrieving_location);
                        H.error(this.getClass().getSimpleName() + ".gotLocation(location == null)");
                    }
                }
            });
        }
    }

    private class SuchergebnisseListOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked position indexes mTermine, and the date's id finds the event it belongs
            // to in mVeranstaltungen.
            Veranstaltung veranstaltung = mVeranstaltungen.getByTerminId(mTermine.get(position).getTerminId());
            showDetails(veranstaltung);
        }
    }

    private class ListMapToggle implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The list is child 0 and the map child 1 of the toggle animator, so showPrevious and
            // showNext each move one step between them. The camera is animated after the map
            // becomes visible.
            if (checkedId == mButtonList.getId()) {
                showPrevious();
            } else if (checkedId == mButtonMap.getId()) {
                showNext();
                mMapView.animateCam();
            }
        }
    }

    private void showNext() {
        // The card-flip animations are used only on API level 11 and up. They are cleared right
        // after the switch, so the animator holds no animations between toggles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mViewAnimatorListMapToggle.setInAnimation(H.cardFlipInAnim());
            mViewAnimatorListMapToggle.setOutAnimation(H.cardFlipOutAnim());
        }
        mViewAnimatorListMapToggle.showNext();
        mViewAnimatorListMapToggle.setInAnimation(null);
        mViewAnimatorListMapToggle.setOutAnimation(null);
    }
    private void showPrevious() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mViewAnimatorListMapToggle.setInAnimation(H.cardFlipInAnim());
            mViewAnimatorListMapToggle.setOutAnimation(H.cardFlipOutAnim());
        }
        mViewAnimatorListMapToggle.showPrevious();
        mViewAnimatorListMapToggle.setInAnimation(null);
        mViewAnimatorListMapToggle.setOutAnimation(null);
    }

    /**
     * Shared behaviour of every search: it builds the query from saved criteria before running and
     * restores the buttons and banner afterwards. Subclasses add their own parameters and handle
     * the parsed result.
     */
    private abstract class SearchAndUpdateUiRequest extends SearchVeranstaltungenRequest {
        private final boolean animateSearchViewIn;

        public SearchAndUpdateUiRequest(boolean animateSearchViewIn) {
            this.animateSearchViewIn = animateSearchViewIn;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Recording the request here lets onDestroy cancel it. The buttons are disabled so
            // that no second search, mode change or flip can start while this one runs.
            mSearchRequest = this;
            setMenuButtonsEnabled(false);

            SharedPreferences sp = MainActivity.getContext().getSharedPreferences("prefs suchkrit", H.CONTEXT_MODE_MULTI_PROCESS);

            // -1 means no category was saved, and then the parameter is left out.
            int kategorie = sp.getInt("prefs suchkrit kategorie", -1);
            if (kategorie != -1) {
                addParam("kategorie", kategorie);
            }

            long von;
            long bis;
            // In Heute mode both ends are the default start value, so begin and end are the same
            // point.
            if (mSuchmodusZeitraum) {
                von = sp.getLong("prefs suchkrit zeitraum von", H.PREFS_SUCHKRIT_ZEITRAUM_VON_DEFAULT);
                bis = sp.getLong("prefs suchkrit zeitraum bis", H.PREFS_SUCHKRIT_ZEITRAUM_BIS_DEFAULT);
            } else {
                von = H.PREFS_SUCHKRIT_ZEITRAUM_VON_DEFAULT; // heute
                bis = von;
            }
            addParam("begin", von);
            addParam("ende", bis);

            mSuchinfoProgress.setVisibility(View.VISIBLE);
            // continually update the search info thing
            int radius = sp.getInt("prefs suchkrit radius", 20);
            if (mSuchmodusZeitraum) {
                mSuchinfoSecondLine.setText(getResources().getString(R.string.suchinfo_zeile_2_umkreis_von_bis, radius, H.DATE_TIME_FORMATTER.print(von), H.DATE_TIME_FORMATTER.print(bis)));
            } else {
                mSuchinfoSecondLine.setText(getResources().getString(R.string.suchinfo_zeile_2_umkreis_am,    radius, H.DATE_TIME_FORMATTER.print(von)));
            }

            // clear previous search results (an empty adapter: after setAdapter(null) the list's
            // next layout fails on the emptied wrapper)
            mListSuchergebnisse.setAdapter(new SuchergebnisseOriginAdapter(new Veranstaltungen(), new ArrayList<Termin>()));
            mListSuchergebnisse.invalidate();

            // The banner slides back in only when the subclass asks for it; SearchByOriginRequest
            // always does.
            if (animateSearchViewIn) {
                Animation inAnim = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_top);
                mSuchinfoProgress.setVisibility(View.VISIBLE);
                mSuchinfo.startAnimation(inAnim);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            setMenuButtonsEnabled(true);

            Animation outAnim = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_top_persist);
            mSuchinfo.startAnimation(outAnim);

            invalidateOptionsMenuSafe(); // refresh menu with the new found settings

            // A null result means the request failed, which is reported as having no internet
            // connection.
            if (result == null) {
                H.toast(R.string.error_no_internet_connection);
            }
        }

        /**
         * Dereferences the buttons found in onCreateOptionsMenu, so the list/map menu must have
         * been built before any search starts.
         */
        private void setMenuButtonsEnabled(boolean enabled) {
            mButtonGps.setEnabled(enabled);
            mButtonHeute.setEnabled(enabled);
            mButtonZeitraum.setEnabled(enabled);
            mButtonList.setEnabled(enabled);
            mButtonMap.setEnabled(enabled);
        }
    }

    private class SearchByOriginRequest extends SearchAndUpdateUiRequest {
        /**
         * The constructor runs before execute, when searchAround builds the request, so the radius
         * parameter is in place and the old markers are gone before the search starts.
         */
        public SearchByOriginRequest() {
            super(true);

            int radius = MainActivity.getContext().getSharedPreferences("prefs suchkrit", H.CONTEXT_MODE_MULTI_PROCESS).getInt("prefs suchkrit radius", 20);
            addParam("radius", radius);

            mMapView.clearVeranstaltungen();
        }

        @Override
        protected void onPostExecute(String result) {
            // The base class first slides the banner out and rebuilds the menu. Only after that
            // are the results parsed, so showErrorInfo can slide the banner back in.
            super.onPostExecute(result);

            if (result != null) { // no connection error occurred
                // parse result
                mVeranstaltungen = XmlTools.parseVeranstaltungen(result);

                // No events found: the list keeps the empty adapter set in onPreExecute, and only
                // the message is shown.
                if (mVeranstaltungen.size() == 0) {
                    showErrorInfo();
                } else {
                    mTermine = mVeranstaltungen.getTermineSortedByDate();
                    // The position label string is passed to the adapter together with the events
                    // and the sorted dates.
                    mListSuchergebnisse.setAdapter(new SuchergebnisseOriginAdapter(mVeranstaltungen, mTermine, getResources().getString(R.string.position)));
                    mListSuchergebnisse.invalidate();
                    // Markers are cleared again before the new events are placed, then the camera
                    // is moved to them.
                    mMapView.clearVeranstaltungen();
                    mMapView.setVeranstaltungen(mVeranstaltungen);
                    mMapView.animateCam();
                }
            }
        }

        /**
         * Shows the banner without the progress bar, with the "nothing found" line, so it stays
         * visible as a message.
         */
        private void showErrorInfo() {
            Animation inAnim = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_top);
            mSuchinfoProgress.setVisibility(View.GONE);
            mSuchinfo.startAnimation(inAnim);
            mSuchinfoFirstLine.setText(R.string.suchinfo_zeile_1_origin_none);
        }
     }

    private class ZeitraumChangedListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Sets the mode from whichever button is now checked and then searches again at the
            // last position. Before the first position is known, only the flag changes.
            if (checkedId == mButtonHeute.getId()) {
                mSuchmodusZeitraum = false;
            } else if (checkedId == mButtonZeitraum.getId()) {
                mSuchmodusZeitraum = true;
            }
            searchAroundLastPos();
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean handled = true;
        if (mViewAnimatorMain.getDisplayedChild() == VIEW_LIST_MAP
                && mViewAnimatorListMapToggle.getDisplayedChild() == 1) {

            showPrevious();
            invalidateOptionsMenuSafe(); // show map menu

        } else if (mViewAnimatorMain.getDisplayedChild() == VIEW_DETAILANSICHT) {
            // Dropping the detail adapter makes getCurrentVeranstaltung return null once the
            // detail view is left.
            mListDetailansicht.setAdapter(null);
            mViewAnimatorMain.showPrevious();
            invalidateOptionsMenuSafe(); // show list or map menu
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void showDetails(Veranstaltung veranstaltung) {
        mListDetailansicht.setAdapter(new DetailansichtBaseAdapter(veranstaltung));
        mListDetailansicht.invalidate();

        mViewAnimatorMain.showNext();
        invalidateOptionsMenuSafe();  // show detailansicht menu
    }

    /**
     * activity is only set in onAttach, so before that the menu is simply not rebuilt.
     */
    private void invalidateOptionsMenuSafe() {
        // detach from window guard
        if (activity != null) {
            activity.supportInvalidateOptionsMenu();
        }
    }
}
