/*
 * Runs the event search screen: the user picks a predefined postal-code area, types a place with
 * autocomplete suggestions, or types an organizer name, and a background request fetches matching
 * events, which are shown as a date-sorted list or on a map, with a tap opening a detail view.
 * mViewAnimatorMain holds three children (search, results, details), and the back handling, the
 * options menu and several listeners branch on which child is displayed. Every search extends
 * SearchAndUpdateUiRequest, which reads saved criteria and shows progress before the request and
 * hides it afterwards, while subclasses parse the XML into mVeranstaltungen and mTermine. The
 * result click listener and the ad loader read those shared fields. initView re-binds all views on
 * each resume, and onCreateOptionsMenu depends on the fields it assigns.
 */
package de.solrodor.solrodor.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import de.solrodor.solrodor.MainActivity;
import de.solrodor.solrodor.R;
import de.solrodor.solrodor.adapter.DetailansichtBaseAdapter;
import de.solrodor.solrodor.adapter.PlzGebieteArrayAdapter;
import de.solrodor.solrodor.adapter.SuchergebnisseOriginAdapter;
import de.solrodor.solrodor.adapter.SuchergebnisseTerminAdapter;
import de.solrodor.solrodor.helper.H;
import de.solrodor.solrodor.helper.HtmlTools;
import de.solrodor.solrodor.helper.JsonTools;
import de.solrodor.solrodor.helper.XmlTools;
import de.solrodor.solrodor.interfaces.BackPressedListener;
import de.solrodor.solrodor.interfaces.DetailansichtOptionSelectedListener;
import de.solrodor.solrodor.interfaces.ShowDetailListener;
import de.solrodor.solrodor.tasks.AutocompleteRequest;
import de.solrodor.solrodor.tasks.GetReferencePositionRequest;
import de.solrodor.solrodor.tasks.SearchVeranstaltungenRequest;
import de.solrodor.solrodor.views.MyMapView;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Termin;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Veranstaltung;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Veranstaltungen;

import java.util.ArrayList;
import java.util.HashMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SucheFragment extends Fragment implements BackPressedListener,
        ShowDetailListener {

	/**
	 * These are compared with mViewAnimatorMain.getDisplayedChild(), so they are the child indices
	 * of search view, results and details; showNext/showPrevious move between them in that order.
	 */
	private static final int VIEW_PLZ_SUCHE = 0;
	private static final int VIEW_SUCHERGEBNISSE = 1;
	private static final int VIEW_DETAILANSICHT = 2;

	private AppCompatActivity activity;

	private Context mContext;
	private PublisherAdView mAdView;
	private WebView mWebViewVeranstalterAd;
	/**
	 * The autocomplete task started last; it is cancelled before a new one starts, and
	 * Autocomplete.onPostExecute returns early when cancelled, so only the newest request fills
	 * the suggestions.
	 */
	private AsyncTask<Void, Void, String> mAutocomplete;
	// The search or place request running last; cancelled at destroy, so it never updates a
	// detached fragment.
	private AsyncTask<Void, Void, String> mSearchRequest;
	/**
	 * Parallel to the suggestion array built in Autocomplete: suggestion i in
	 * mAutocompleteArrayAdapter has its place reference at index i here.
	 */
	private ArrayList<String> mReferenceList;
	/**
	 * Holds the dates in the same sorted order that the results adapter shows, so a clicked list
	 * position indexes directly into this list.
	 */
	private ArrayList<Termin> mTermine;
	/**
	 * Results of the last successful parse; replaced on each search and also handed to the ad
	 * loader in AdScrollListener.
	 */
	private Veranstaltungen mVeranstaltungen;
	// views
	private ViewAnimator mViewAnimatorMain;
	private RadioButton mRadioButtonOrt;
	private RadioButton mRadioButtonVeranstalter;
	private RadioGroup mRadioGroupSuchmodus;
	/**
	 * Both this and mPlzGebieteArrayAdapter can be set on mListViewPlzGebiete; the item click
	 * listener compares adapter identity to tell a predefined area from an autocomplete
	 * suggestion.
	 */
	private PlzGebieteArrayAdapter mAutocompleteArrayAdapter;
	private ViewAnimator mViewAnimatorListMapToggle;
	private RadioButton mButtonList;
	private RadioButton mButtonMap;
	private PlzGebieteArrayAdapter mPlzGebieteArrayAdapter;
	private MyMapView mMapView;
	private RelativeLayout mSuchinfo;
	private ProgressBar mSuchinfoProgress;
	private TextView mSuchinfoFirstLine;
	private TextView mSuchinfoSecondLine;
	private StickyListHeadersListView mListSuchergebnisse;
	private StickyListHeadersListView mListDetailansicht;
	private ListView mListViewPlzGebiete;
	private ShowDetailListener mMapShowDetailListener;
	private DetailansichtOptionSelectedListener mDetailansichtOptionSelectedListener;

	// animations
	private Animation mExpandFromTopAnim;
	private Animation mCollapseToTopAnim;

	// cached
	private ActionBar actionBar;
	private SearchView mSearchView;
	/**
	 * Last text typed into the search field, kept so that switching back to place mode can restart
	 * autocomplete without new input.
	 */
	private String mQueryText;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The casts require the host to be an AppCompatActivity that implements both
		// ShowDetailListener and DetailansichtOptionSelectedListener; otherwise attaching throws
		// ClassCastException.
		this.activity = (AppCompatActivity) activity;
		this.actionBar = ((AppCompatActivity) activity).getSupportActionBar();
		mMapShowDetailListener = (ShowDetailListener) activity;
		mDetailansichtOptionSelectedListener = (DetailansichtOptionSelectedListener) activity;
		mContext = activity.getApplicationContext();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String[] plzGebiete = getResources().getStringArray(R.array.plz_gebiete);
		// Created once and reused: back navigation, search collapse and menu creation all restore
		// this same instance onto the list.
		mPlzGebieteArrayAdapter = new PlzGebieteArrayAdapter(plzGebiete, true);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without an inflated view there is no map or ad view to set up.
		if (getView() == null) {
			return;
		}
		mMapView = (MyMapView) getView().findViewById(R.id.mapView);
		// The map view gets forwarded lifecycle calls: onCreate here, onResume in initView,
		// onPause and onDestroy below.
		mMapView.onCreate(savedInstanceState);

		mAdView = (PublisherAdView) getView().findViewById(R.id.adView);
		mAdView.loadAd(HtmlTools.generateAdRequest());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		// Starts with an empty collection so the ad loader and result lookups never see null
		// before the first search finishes.
		mVeranstaltungen = new Veranstaltungen();

		// init animations
		mExpandFromTopAnim = AnimationUtils.loadAnimation(mContext, R.anim.expand_from_top);
		mCollapseToTopAnim = AnimationUtils.loadAnimation(mContext, R.anim.collapse_to_top);
		// The radio group is set to GONE only when the collapse animation ends; hiding it earlier
		// would cut the animation short.
		mCollapseToTopAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mRadioGroupSuchmodus.setVisibility(View.GONE);
			}
		});

		return inflater.inflate(R.layout.fragment_suche, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Views are looked up and listeners registered again on every resume, which also resumes
		// the map inside initView.
		initView(getView());
		mAdView.resume();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The whole menu is rebuilt for the displayed child, so entries from another view must not
		// remain.
		menu.clear();

		int currentlyShowing = mViewAnimatorMain.getDisplayedChild();
		switch (currentlyShowing) {
			case VIEW_PLZ_SUCHE:
				// custom action bar aus
				actionBar.setDisplayShowTitleEnabled(false);
				actionBar.setDisplayUseLogoEnabled(true);
				actionBar.setDisplayShowHomeEnabled(true);
				actionBar.setIcon(R.drawable.ic_launcher);
				actionBar.setDisplayShowCustomEnabled(false);
				// menu inflaten
				inflater.inflate(R.menu.suche_plz, menu);

				// Suchfeld initialisieren
				MenuItem menuItemSearch = menu.findItem(R.id.search);
				MenuItemCompat.setOnActionExpandListener(menuItemSearch,
				        new OnSearchActionExpandListener());

				mSearchView = (SearchView) MenuItemCompat.getActionView(menuItemSearch);
				if (mSearchView != null) {
					OnQueryTextChangeListener onQueryTextListener = new OnQueryTextChangeListener(
					        menuItemSearch);
					mSearchView.setOnQueryTextListener(onQueryTextListener);
					mSearchView.setQueryHint(getResources().getString(R.string.ort_suchen));
					mSearchView.clearFocus();
				}
				mListViewPlzGebiete.setAdapter(mPlzGebieteArrayAdapter);
				mRadioGroupSuchmodus.setVisibility(View.GONE);
				break;
			case VIEW_SUCHERGEBNISSE:
				// custom action bar
				actionBar.setDisplayShowTitleEnabled(false);
				actionBar.setDisplayUseLogoEnabled(true);
				actionBar.setDisplayShowHomeEnabled(true);
				actionBar.setIcon(R.drawable.ic_launcher);
				actionBar.setDisplayShowCustomEnabled(true);

				actionBar.setCustomView(R.layout.menu_suche_ergebnisse);
				View actionBarView = actionBar.getCustomView();
				mButtonList = (RadioButton) actionBarView.findViewById(R.id.radioButtonList);
				mButtonMap = (RadioButton) actionBarView.findViewById(R.id.radioButtonMap);
				RadioGroup radioGroupListMap = (RadioGroup) actionBarView
				        .findViewById(R.id.radioGroupListMap);

				// check appropriate child from viewAnimatorListMapToggle
				int displayedChild = mViewAnimatorListMapToggle.getDisplayedChild();
				RadioButton childAt = (RadioButton) radioGroupListMap.getChildAt(displayedChild);
				childAt.setChecked(true);

				radioGroupListMap.setOnCheckedChangeListener(new ListMapToggle());

				break;

			case VIEW_DETAILANSICHT:

				// get the current veranstaltung
				Veranstaltung veranstaltung = getCurrentVeranstaltung();

				H.initMenuForDetailansicht(veranstaltung, menu, inflater, actionBar);

				break;
			default:
				actionBar.setDisplayShowCustomEnabled(false);
				actionBar.setDisplayShowTitleEnabled(false);
				H.error(getClass().getSimpleName()
				        + ".onCreateOptionsMenu: no matching case in switch statement. Disabling custom action bar");
		}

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
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is delegated to the host activity together with the event shown in details,
		// which is null outside the detail view.
		return mDetailansichtOptionSelectedListener.onOptionsItemSelected(item,
		        getCurrentVeranstaltung());
	}

	private Veranstaltung getCurrentVeranstaltung() {
		StickyListHeadersAdapter adapt = mListDetailansicht.getAdapter();
		Veranstaltung veranstaltung;

		if (adapt == null) {
			veranstaltung = null;
		}
		else {
			// Relies on the detail adapter returning the shown Veranstaltung at position 0.
			veranstaltung = (Veranstaltung) adapt.getItem(0);
		}
		return veranstaltung;
	}

	@SuppressWarnings("unchecked")
	private void initView(View view) {

		// ViewAnimator initialisieren
		mViewAnimatorMain = (ViewAnimator) view.findViewById(R.id.viewAnimatorMain);
		mViewAnimatorMain.setInAnimation(H.slideInAnim());
		mViewAnimatorMain.setOutAnimation(H.fadeOutAnim());

		// RadioGroup (Suche nach Ort/Veranstalter) initialisieren
		mRadioButtonOrt = (RadioButton) view.findViewById(R.id.radioButtonOrt);
		mRadioButtonVeranstalter = (RadioButton) view.findViewById(R.id.radioButtonVeranstalter);
		mRadioGroupSuchmodus = (RadioGroup) view.findViewById(R.id.radioGroupSuchmodus);
		mRadioGroupSuchmodus.setOnCheckedChangeListener(new OnSuchmodusChangedListener());

		mListViewPlzGebiete = (ListView) view.findViewById(R.id.listViewPlzGebiete);
		mListViewPlzGebiete.setAdapter(mPlzGebieteArrayAdapter);
		mListViewPlzGebiete.setOnItemClickListener(new PlzGebieteListOnItemClickListener());
		// Returning false leaves scrolling and item clicks to the list itself.
		mListViewPlzGebiete.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// touch events are not consumed here
				return false;
			}
		});

		mViewAnimatorListMapToggle = (ViewAnimator) view
		        .findViewById(R.id.viewAnimatorListMapToggle);

		mWebViewVeranstalterAd = (WebView) view.findViewById(R.id.webViewVeranstalterAd);

		/* Karte */
		mMapView = (MyMapView) view.findViewById(R.id.mapView);
		// The map is found again and resumed here, which pairs with the onPause call in onPause.
		mMapView.onResume();
		mMapView.setUpMapIfNeeded();
		mMapView.setMapShowDetailListener(mMapShowDetailListener);

		// views der Suchinfo initialisieren
		mSuchinfo = (RelativeLayout) view.findViewById(R.id.layoutSuchinfo);
		mSuchinfoProgress = (ProgressBar) view.findViewById(R.id.progressBar);
		mSuchinfoFirstLine = (TextView) view.findViewById(R.id.textViewSuchinfoFirstLine);
		mSuchinfoSecondLine = (TextView) view.findViewById(R.id.textViewSuchinfoSecondLine);

		mListSuchergebnisse = (StickyListHeadersListView) view
		        .findViewById(R.id.listViewSuchrgebnisse);
		mListSuchergebnisse.setOnItemClickListener(new SuchergebnisseListOnItemClickListener());
		// Counts scrolling through the results to trigger loading of a new ad.
		mListSuchergebnisse.setOnScrollListener(new AdScrollListener());

		mListDetailansicht = (StickyListHeadersListView) view
		        .findViewById(R.id.listViewDetailansicht);
	}

	/**
	 * Flips from list (child 0) to map (child 1) with a card flip on API level 11 and above; the
	 * animations are removed afterwards so other child changes of this animator are not animated.
	 */
	private void showNext() {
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

	@Override
	public boolean onBackPressed() {

		// Returns false only in the search view, so the activity handles back there; in every
		// other case the fragment steps back one view and rebuilds the menu.
		boolean consumed = true;

		// if search results are being shown in map view and user presses
		// back, he should be returned to list view of search results
		if (mViewAnimatorMain.getDisplayedChild() == VIEW_SUCHERGEBNISSE
		        && mViewAnimatorListMapToggle.getDisplayedChild() == 1) {
			showPrevious();
			invalidateOptionsMenuSafe();
		}
		// if search results are being shown in list view and user presses
		// back, he should be taken to search view again
		else if (mViewAnimatorMain.getDisplayedChild() == VIEW_SUCHERGEBNISSE) {
			// Leaving results restores the predefined areas and drops the result adapter.
			mListViewPlzGebiete.setAdapter(mPlzGebieteArrayAdapter);
			mListSuchergebnisse.setAdapter(null);
			mViewAnimatorMain.showPrevious();
			invalidateOptionsMenuSafe();
		}
		// if event details are being shown
		else if (mViewAnimatorMain.getDisplayedChild() == VIEW_DETAILANSICHT) {
			// clear adapter of the detail view
			mListDetailansicht.setAdapter(null);
			mViewAnimatorMain.showPrevious();
			invalidateOptionsMenuSafe();
		}
		// if user presses back in search view, the event is not consumed
		else {
			consumed = false;
		}
		return consumed;
	}

	/**
	 * Slides the info panel in again with the progress bar hidden; only the first line changes, so
	 * the second line keeps the period set before the request.
	 */
	private void showErrorInfo(String message) {
		Animation showSuchinfoAnim = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_top);

		mSuchinfoProgress.setVisibility(View.GONE);

		mSuchinfo.startAnimation(showSuchinfoAnim);

		mSuchinfoFirstLine.setText(message);
	}

	@Override
	public void showDetails(Veranstaltung veranstaltung) {
		// Moves one child forward, from results to details, whether called by the result list or
		// by the map through the listener interface.
		mListDetailansicht.setAdapter(new DetailansichtBaseAdapter(veranstaltung));
		mListDetailansicht.invalidate();
		mViewAnimatorMain.showNext();
		invalidateOptionsMenuSafe();
	}

	/* Classes */
	private class SearchByPlzRequest extends SearchAndUpdateUiRequest {

		/**
		 * The clicked row position is sent as the postal-code parameter; the radius comes from the
		 * saved search criteria, defaulting to 20 when none is stored.
		 */
		public SearchByPlzRequest(boolean animateSearchInfoIn, int position) {
			super(animateSearchInfoIn);
			addParam("plz", position);
			int radius = MainActivity.getContext()
			        .getSharedPreferences("prefs suchkrit", H.CONTEXT_MODE_MULTI_PROCESS)
			        .getInt("prefs suchkrit radius", 20);
			addParam("radius", radius);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// super.onPostExecute has already run, so on null the toast and return to the search
			// view happen before this message is set.
			if (result == null) {
				showErrorInfo(getResources().getString(R.string.suchinfo_zeile_1_plz_none));
			}
			else {
				// An empty parse result shows the same message as a failed request; otherwise list
				// and map are both refreshed, the map cleared before new events are added.
				mVeranstaltungen = XmlTools.parseVeranstaltungen(result);

				if (mVeranstaltungen.size() == 0) {
					showErrorInfo(getResources().getString(R.string.suchinfo_zeile_1_plz_none));
				}
				else {
					mTermine = mVeranstaltungen.getTermineSortedByDate();
					mListSuchergebnisse.setAdapter(new SuchergebnisseTerminAdapter(
					        mVeranstaltungen, mTermine));
					mListSuchergebnisse.invalidate();

					// update map
					mMapView.clearVeranstaltungen();
					mMapView.setVeranstaltungen(mVeranstaltungen);
				}
			}
		}

	}

	private class SearchByVeranstalterRequest extends SearchAndUpdateUiRequest {

		private final String query;

		/**
		 * Sends the organizer name with a fixed origin and a radius of 1000; the query is kept for
		 * the no-result message.
		 */
		public SearchByVeranstalterRequest(boolean animateSearchInfoIn, String query) {
			super(animateSearchInfoIn);
			this.query = query;
			addParam("origin", "Frankfurt");
			addParam("radius", 1000);
			addParam("veranstalter", query);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result == null) {
				showErrorInfo(getResources().getString(R.string.suchinfo_zeile_1_veranstalter_none,
				        query));
			}
			else {
				mVeranstaltungen = XmlTools.parseVeranstaltungen(result);

				if (mVeranstaltungen.size() == 0) {
					showErrorInfo(getResources().getString(
					        R.string.suchinfo_zeile_1_veranstalter_none, query));
				}
				else {
					mTermine = mVeranstaltungen.getTermineSortedByDate();
					mListSuchergebnisse.setAdapter(new SuchergebnisseTerminAdapter(
					        mVeranstaltungen, mTermine));
					mListSuchergebnisse.invalidate();

					// update map
					mMapView.clearVeranstaltungen();
					mMapView.setVeranstaltungen(mVeranstaltungen);

				}
			}

		}

	}

	private class SearchByOriginRequest extends SearchAndUpdateUiRequest {

		private final String locality;

		/**
		 * Adds no origin itself: each caller calls addParam("origin", …) after construction, with
		 * coordinates or with the raw query text. The locality is passed on to
		 * SuchergebnisseOriginAdapter.
		 */
		public SearchByOriginRequest(boolean animateSearchInfoIn, String locality) {
			super(animateSearchInfoIn);
			this.locality = locality;
			// see if radius is set in preferences, else provide default
			SharedPreferences prefs = MainActivity.getContext()
			        .getSharedPreferences("prefs suchkrit", H.CONTEXT_MODE_MULTI_PROCESS);
			int radius = prefs.getInt("prefs suchkrit radius", 20);
			addParam("radius", radius);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result == null) {
				showErrorInfo(getResources().getString(R.string.suchinfo_zeile_1_origin_none));
			}
			else {
				mVeranstaltungen = XmlTools.parseVeranstaltungen(result);

				if (mVeranstaltungen.size() == 0) {
					showErrorInfo(getResources().getString(R.string.suchinfo_zeile_1_origin_none));
				}
				else {
					mTermine = mVeranstaltungen.getTermineSortedByDate();
					mListSuchergebnisse.setAdapter(new SuchergebnisseOriginAdapter(
					        mVeranstaltungen, mTermine, locality));
					mListSuchergebnisse.invalidate();

					// update map
					mMapView.clearVeranstaltungen();
					mMapView.setVeranstaltungen(mVeranstaltungen);

				}
			}

		}

	}

	/**
	 * Performs the actual search request for events and updates the UI
	 * accordingly.
	 */
	private abstract class SearchAndUpdateUiRequest extends SearchVeranstaltungenRequest {

		/**
		 * When false, the info panel is not slid in before the request; only the chained search
		 * after a place lookup passes false.
		 */
		private final boolean animateSearchViewIn;

		public SearchAndUpdateUiRequest(boolean animateSearchViewIn) {
			this.animateSearchViewIn = animateSearchViewIn;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Registered as the latest request so onDestroy cancels it.
			mSearchRequest = this;

			// set optional search params
			SharedPreferences sp = MainActivity.getContext().getSharedPreferences("prefs suchkrit",
			        H.CONTEXT_MODE_MULTI_PROCESS);

			// kategorie
			int kategorie = sp.getInt("prefs suchkrit kategorie", -1);
			if (kategorie != -1) {
				addParam("kategorie", kategorie);
			}
			// zeitraum
			long von = sp.getLong("prefs suchkrit zeitraum von",
			        H.PREFS_SUCHKRIT_ZEITRAUM_VON_DEFAULT);
			long bis = sp.getLong("prefs suchkrit zeitraum bis",
			        H.PREFS_SUCHKRIT_ZEITRAUM_BIS_DEFAULT);
			addParam("begin", von);
			addParam("ende", bis);

			// Suchinfo initialisieren
			mSuchinfoProgress.setVisibility(View.VISIBLE);
			mSuchinfoSecondLine.setText(getResources().getString(R.string.suchinfo_zeile_2,
			        H.DATE_TIME_FORMATTER.print(von), H.DATE_TIME_FORMATTER.print(bis)));

			// Old results are cleared before the request, so a failed search never leaves a stale
			// list behind. An empty adapter, since after setAdapter(null) the list's next layout
			// fails on the emptied wrapper.
			mListSuchergebnisse.setAdapter(new SuchergebnisseOriginAdapter(new Veranstaltungen(), new ArrayList<Termin>()));
			mListSuchergebnisse.invalidate();

			if (animateSearchViewIn) {
				// show search view layout
				Animation showSuchinfoAnim = AnimationUtils.loadAnimation(mContext,
				        R.anim.slide_in_top);
				mSuchinfo.startAnimation(showSuchinfoAnim);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The info panel slides out after every request, successful or not.
			Animation hideSuchinfoPersistAnim = AnimationUtils.loadAnimation(mContext,
			        R.anim.slide_out_top_persist);
			mSuchinfo.startAnimation(hideSuchinfoPersistAnim);

			// A null result returns to the search view; subclasses then add their own error
			// message to the info panel.
			if (result == null) {
				H.toast(R.string.error_no_internet_connection);
				mViewAnimatorMain.showPrevious();
				invalidateOptionsMenuSafe();
			}
			else {
				invalidateOptionsMenuSafe();
			}
		}
	}

	private class PlzGebieteListOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Adapter identity picks the flow: a predefined area starts a postal-code search with
			// the row position, while a suggestion starts a place lookup only in place mode.
			if (parent.getAdapter() == mPlzGebieteArrayAdapter) {
				new SearchByPlzRequest(true, position).execute();
				mSuchinfoFirstLine.setText(getResources().getString(R.string.suchinfo_zeile_1_plz,
				        position));
			}
			else if (parent.getAdapter() == mAutocompleteArrayAdapter) {
				if (mRadioButtonOrt.isChecked()) {
					// The suggestion position indexes mReferenceList, which Autocomplete filled in
					// the same order as the suggestions.
					new GetPositionForReferenceRequest(mReferenceList.get(position)).execute();
					int radius = MainActivity
					        .getContext()
					        .getSharedPreferences("prefs suchkrit", H.CONTEXT_MODE_MULTI_PROCESS)
					        .getInt("prefs suchkrit radius", 20);
					mSuchinfoFirstLine.setText(getResources().getString(
					        R.string.suchinfo_zeile_1_origin, radius));
				}
			}

			// Moves to the results view in every case, including a suggestion click in organizer
			// mode.
			mViewAnimatorMain.showNext();
		}
	}

	private class GetPositionForReferenceRequest extends GetReferencePositionRequest {
		public GetPositionForReferenceRequest(String reference) {
			super(reference);
			// Stored as the running request so onDestroy can cancel the place lookup before it
			// chains a search.
			mSearchRequest = this;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The JSON reply yields coordinates and a locality name; the chained origin search
			// uses the coordinates as origin, the locality for the result adapter and the info
			// text, and runs without the slide-in.
			String latLngFromReference = JsonTools.getLatLngFromReference(result);
			String locality = JsonTools.getLocalityFromReference(result);

			SearchByOriginRequest r = new SearchByOriginRequest(false, locality);
			r.addParam("origin", latLngFromReference);
			r.execute();

			int radius = MainActivity.getContext()
			        .getSharedPreferences("prefs suchkrit", H.CONTEXT_MODE_MULTI_PROCESS)
			        .getInt("prefs suchkrit radius", 20);

			mSuchinfoFirstLine.setText(getResources().getString(
			        R.string.suchinfo_zeile_1_origin_with_locality, radius, locality));
		}
	}

	/**
	 * 
	 * Registers clicks on events list, displays event details onto screen.
	 */
	private class SuchergebnisseListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			/*
			 * Based on terminId, the corresponding event is looked up in
			 * mVeranstaltungen.
			 */
			Veranstaltung veranstaltung = mVeranstaltungen.getByTerminId(mTermine.get(position)
			        .getTerminId());

			showDetails(veranstaltung);
		}
	}

	private class ListMapToggle implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The list button returns to child 0; the map button moves to child 1 and then moves
			// the map camera.
			if (checkedId == mButtonList.getId()) {
				showPrevious();
			}
			else if (checkedId == mButtonMap.getId()) {
				showNext();

				mMapView.animateCam();
			}

		}

	}

	private class Autocomplete extends AutocompleteRequest {
		public Autocomplete(String query) {
			super(query);
		}

		@Override
		protected void onPostExecute(String result) {
			// check sicherheitshalber, ob Ergebnis noch aktuell
			if (isCancelled()) {
				return;
			}

			super.onPostExecute(result);

			// map all [placeAsString -> refAsString]
			HashMap<String, String> predictionReferenceMap = JsonTools
			        .getPredictionReferenceMapFromAutocomplete(result);

			// create overall list of place references
			mReferenceList = new ArrayList<String>();

			// create list of [placeAsString]
			String[] predictionsArray = new String[predictionReferenceMap.size()];

			int i = 0;
			// Both arrays are filled in one loop, so index i pairs a suggestion with its
			// reference; the order follows HashMap iteration and is not predictable.
			for (String placeAsString : predictionReferenceMap.keySet()) {
				mReferenceList.add(predictionReferenceMap.get(placeAsString));
				predictionsArray[i++] = placeAsString;
			}

			// use it to create an adapter that will be used to add
			// suggestions, and set adapter
			mAutocompleteArrayAdapter = new PlzGebieteArrayAdapter(predictionsArray, false);
			// Setting this new adapter makes the click listener's identity check route clicks to
			// the place lookup.
			mListViewPlzGebiete.setAdapter(mAutocompleteArrayAdapter);
		}
	}

	private final class OnQueryTextChangeListener implements SearchView.OnQueryTextListener {
		/**
		 * Guards against a second submit: while true, further submits start nothing; a background
		 * task clears it 250 ms after each submit.
		 */
		private boolean alreadyClicked;
		private final MenuItem menuItem;

		public OnQueryTextChangeListener(MenuItem menuItem) {
			this.menuItem = menuItem;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			if (!alreadyClicked) {

				if (mRadioButtonOrt.isChecked()) {
					// In place mode the raw query serves as both origin and locality.
					SearchByOriginRequest r = new SearchByOriginRequest(true, query);
					r.addParam("origin", query);
					r.execute();
					int radius = getActivity()
					        .getSharedPreferences("prefs suchkrit", H.CONTEXT_MODE_MULTI_PROCESS)
					        .getInt("prefs suchkrit radius", 20);
					mSuchinfoFirstLine.setText(getResources().getString(
					        R.string.suchinfo_zeile_1_origin_with_locality, radius, query));
				}
				else if (mRadioButtonVeranstalter.isChecked()) {
					new SearchByVeranstalterRequest(true, query).execute();
					mSuchinfoFirstLine.setText(getResources().getString(
					        R.string.suchinfo_zeile_1_veranstalter, query));
				}
				// collapse searchview in actionbar
				MenuItemCompat.collapseActionView(menuItem);

				mViewAnimatorMain.showNext();

			}
			alreadyClicked = true;

			new ResetAlreadyClicked().execute();

			return true;
		}

		@Override
		public boolean onQueryTextChange(String newText) {

			// Stored in both modes, so switching to place mode can reuse it.
			mQueryText = newText;
			if (mRadioButtonOrt.isChecked()) {
				// cancel a running autocomplete request
				if (mAutocomplete == null || mAutocomplete.isCancelled()) {}
				else {
					mAutocomplete.cancel(true);
				}
				// only start searching if at least two chars are entered
				if (newText.length() >= 2) {
					mAutocomplete = new Autocomplete(mQueryText).execute();
				}
			}

			return true;
		}

		private final class ResetAlreadyClicked extends AsyncTask<Void, Void, Void> {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Sleeps on the background thread, so the UI thread is not blocked during the
					// 250 ms.
					Thread.sleep(250);
					alreadyClicked = false;
				}
				catch (InterruptedException e) {
					H.error(getClass().getSimpleName() + ".onQueryTextSubmit()");
					H.error(e.toString());
				}
				return null;
			}
		}
	}

	/**
	 * Gets called when action bar search option is clicked and when it is
	 * closed again. Expands radio group in search view, within search
	 * view.
	 */
	private final class OnSearchActionExpandListener implements MenuItemCompat.OnActionExpandListener {
		@Override
		public boolean onMenuItemActionExpand(MenuItem item) {
			// only expand radio button group and make suggestion list empty
			// if current active view is actually search view
			boolean shouldExpandRadioGroup = mViewAnimatorMain.getDisplayedChild() == VIEW_PLZ_SUCHE;

			if (shouldExpandRadioGroup) {
				// make suggestion list empty
				mListViewPlzGebiete.setAdapter(null);
				// show radio group for suchmodus
				mRadioGroupSuchmodus.setVisibility(View.VISIBLE);
				mRadioGroupSuchmodus.startAnimation(mExpandFromTopAnim);
			}

			return shouldExpandRadioGroup;
		}

		@Override
		public boolean onMenuItemActionCollapse(MenuItem item) {

			// restore suggestion list
			mListViewPlzGebiete.setAdapter(mPlzGebieteArrayAdapter);

			// collapse radio group to top
			mRadioGroupSuchmodus.startAnimation(mCollapseToTopAnim);

			return true;
		}

	}

	private final class OnSuchmodusChangedListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Switching to place mode restarts autocomplete with the stored text if it has at
			// least two characters; switching to organizer mode cancels autocomplete and empties
			// the list.
			if (mRadioButtonOrt.isChecked()) {
				mSearchView.setQueryHint(getResources().getString(R.string.ort_suchen));

				// restart search if string is long enough to begin with
				if (mAutocomplete == null || mAutocomplete.isCancelled()) {
				}
				else {
					mAutocomplete.cancel(true);
				}

				if (mQueryText != null && mQueryText.length() >= 2) {
					mAutocomplete = new Autocomplete(mQueryText).execute();
				}
			}
			else if (mRadioButtonVeranstalter.isChecked()) {
				mSearchView.setQueryHint(getResources().getString(R.string.veranstalter_suchen));
				// Veranstalter mode shows no suggestions, so a running autocomplete is cancelled
				// and the list is emptied.
				if (mAutocomplete != null) {
					mAutocomplete.cancel(true);
				}
				mListViewPlzGebiete.setAdapter(null);
			}
		}
	}

	/**
	 * Skips menu rebuilding while no activity is attached.
	 */
	private void invalidateOptionsMenuSafe() {
		if (activity != null) {
			activity.supportInvalidateOptionsMenu();
		}
	}

	private class AdScrollListener implements AbsListView.OnScrollListener {

		/**
		 * Counts changes of the first visible row; once the count exceeds eight times the number
		 * of visible rows, a new ad loads when scrolling stops. Example: 5 visible rows gives a
		 * threshold of 40, so the 41st change sets the flag, and the counter resets after loading.
		 */
		private final int SCROLL_DISTANCE_MOD = 8;
		private int scrollDist = 0;
		private int tempFirstItem = 0;
		private boolean loadNewAd = false;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
		        int totalItemCount) {
			// While a load is pending, counting pauses until the scroll state is idle.
			if (visibleItemCount == 0 || loadNewAd) {
				return;
			}
			if (tempFirstItem != firstVisibleItem) {
				tempFirstItem = firstVisibleItem;
				scrollDist++;
			}
			if (scrollDist > (visibleItemCount * SCROLL_DISTANCE_MOD)) {
				loadNewAd = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (loadNewAd && scrollState == SCROLL_STATE_IDLE) {
				H.info("scrolled " + scrollDist + " entries -> loading new ad...");
				loadNewAd = false;
				scrollDist = 0;
				HtmlTools.loadNewAd(mVeranstaltungen, mAdView, mWebViewVeranstalterAd);
			}

		}
	}

}
