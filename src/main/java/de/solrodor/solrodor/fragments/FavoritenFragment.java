/*
 * Shows the saved favourite events, read from the XML files in one folder, as a list grouped by
 * city or by date, as map markers, or as a detail list for one event. An outer ViewAnimator
 * switches between the list/map page (child 0) and the detail page (child 1), and an inner one
 * flips between list (0) and map (1). Radio groups placed in the action bar by onCreateOptionsMenu
 * either change the sort order, which rereads the files and rebinds the adapter, or flip between
 * list and map. Views are looked up in initView on every onResume, and onCreateOptionsMenu and the
 * handlers depend on that having run.
 */
package de.solrodor.solrodor.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewAnimator;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import de.solrodor.solrodor.R;
import de.solrodor.solrodor.adapter.DetailansichtBaseAdapter;
import de.solrodor.solrodor.adapter.SuchergebnisseStadtAdapter;
import de.solrodor.solrodor.adapter.SuchergebnisseTerminAdapter;
import de.solrodor.solrodor.helper.H;
import de.solrodor.solrodor.helper.HtmlTools;
import de.solrodor.solrodor.interfaces.BackPressedListener;
import de.solrodor.solrodor.interfaces.DetailansichtOptionSelectedListener;
import de.solrodor.solrodor.interfaces.ShowDetailListener;
import de.solrodor.solrodor.views.MyMapView;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Termin;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Veranstaltung;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Veranstaltungen;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FavoritenFragment extends Fragment implements BackPressedListener, ShowDetailListener {

	/**
	 * Child indices of the outer ViewAnimator, compared against getDisplayedChild.
	 */
	private static final int VIEW_LIST_MAP = 0;
	private static final int VIEW_DETAILANSICHT = 1;
	private Context mContext;
	private ViewAnimator mViewAnimatorMain;
	private ViewAnimator mViewAnimatorListMapToggle;
	private WebView mWebViewVeranstalterAd;
	private PublisherAdView mAdView;
	private StickyListHeadersListView mListSuchergebnisse;
	private StickyListHeadersListView mListDetailansicht;
	private MyMapView mMapView;
	private ShowDetailListener mMapShowDetailListener;
	private DetailansichtOptionSelectedListener mDetailansichtOptionSelectedListener;
	private AppCompatActivity activity;
	private ActionBar actionBar;
	private RadioButton mButtonSortOrt;
	private RadioButton mButtonSortDatum;
	private RadioButton mButtonList;
	private RadioButton mButtonMap;
	private Veranstaltungen mVeranstaltungen;
	/**
	 * True groups the list by city and false orders it by appointment date; it also picks which
	 * sort button is checked when the menu is rebuilt.
	 */
	private boolean mSortByOrt = true;



	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be an AppCompatActivity that also implements ShowDetailListener
		// and DetailansichtOptionSelectedListener, or these casts throw ClassCastException.
		this.activity = (AppCompatActivity) activity;
		actionBar = ((AppCompatActivity)activity).getSupportActionBar();
		mMapShowDetailListener = (ShowDetailListener)activity;
		mDetailansichtOptionSelectedListener = (DetailansichtOptionSelectedListener)activity;
		mContext = activity.getApplicationContext();
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if(getView()!=null) {
			// The map is created here with the saved state, and onResume, onPause and onDestroy
			// forward the other lifecycle steps to it through mMapView.
			mMapView = (MyMapView)getView().findViewById(R.id.mapView);
			mMapView.onCreate(savedInstanceState);

			mAdView = (PublisherAdView)getView().findViewById(R.id.adView);
			mAdView.loadAd(HtmlTools.generateAdRequest());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		initView(getView());
		// mAdView is assigned in onActivityCreated, which runs before onResume.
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
		mMapView.onDestroy();
		mAdView.destroy();
		super.onDestroy();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_favoriten, container, false);
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		menu.clear();

		// When this flag is set in the shared preferences, the favourites are reread from disk
		// before the menu is built, and the reload clears the flag again.
		final SharedPreferences prefsGeneral = mContext.getSharedPreferences("prefs gerneral", H.CONTEXT_MODE_MULTI_PROCESS);
		final boolean refreshKategorien = prefsGeneral.getBoolean("prefs general refresh kategorien", false);

		if(refreshKategorien) {
			reloadFavoritenFromLocalFiles();
		}

		// The action bar content depends on the outer animator's page; showDetails and
		// onBackPressed invalidate the menu after switching pages, so this method runs again.
		int currentlyShowing = mViewAnimatorMain.getDisplayedChild();

		switch (currentlyShowing) {
		case VIEW_LIST_MAP:

			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			// Setting a layout id inflates a fresh custom view, so the radio buttons are looked up
			// again on each call and the fields always point at the current ones.
			actionBar.setCustomView(R.layout.menu_favoriten);

			final View actionBarView = actionBar.getCustomView();

			mButtonSortOrt = (RadioButton)actionBarView.findViewById(R.id.radioButtonSortOrt);
			mButtonSortDatum = (RadioButton)actionBarView.findViewById(R.id.radioButtonSortDatum);
			final RadioGroup radioGroupSorting = (RadioGroup)actionBarView.findViewById(R.id.radioGroupSorting);

			mButtonList = (RadioButton)actionBarView.findViewById(R.id.radioButtonList);
			mButtonMap = (RadioButton)actionBarView.findViewById(R.id.radioButtonMap);
			final RadioGroup radioGroupListMap = (RadioGroup)actionBarView.findViewById(R.id.radioGroupListMap);

			((RadioButton)radioGroupSorting.getChildAt(mSortByOrt ? 0 : 1)).setChecked(true);

			// Child 0 of the sorting group is the city button and child 1 the date button, and the
			// list/map group is indexed by the inner animator's displayed child, so both layouts
			// must keep that order.
			final int displayedChild = mViewAnimatorListMapToggle.getDisplayedChild();
			((RadioButton)radioGroupListMap.getChildAt(displayedChild)).setChecked(true);
			// Sorting applies only to the list, so the sort buttons are disabled while the map is
			// showing.
			setMenuButtonsEnabled(displayedChild==0);

			// The listeners are attached after the initial setChecked calls, so restoring the
			// checked state does not trigger a reload or a flip.
			radioGroupSorting.setOnCheckedChangeListener(new SortingToggle());
			radioGroupListMap.setOnCheckedChangeListener(new ListMapToggle());

			break;

		case VIEW_DETAILANSICHT:
			H.initMenuForDetailansicht(getCurrentVeranstaltung(), menu, inflater, actionBar);
			break;

		default:
			actionBar.setDisplayShowCustomEnabled(false);
			H.error(this.getClass().getSimpleName() + ".onCreateOptionsMenu: no matching case in switch statement. Disabling custom action bar");
			break;
		}
	}






	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item is passed to the activity; on the list/map page getCurrentVeranstaltung
		// returns null because no detail adapter is set.
		return mDetailansichtOptionSelectedListener.onOptionsItemSelected(item, getCurrentVeranstaltung());
	}


	/**
	 * returns the Veranstaltung currently visible in the Detailansicht List.
	 */
	private Veranstaltung getCurrentVeranstaltung() {

		// The detail adapter is set in showDetails for a single event and set to null in
		// onBackPressed, so null here means no detail page is open.
		final StickyListHeadersAdapter adapter = mListDetailansicht.getAdapter();

		if(adapter == null) {
			return null;
		}

		// Item 0 is cast to Veranstaltung, so the detail adapter must return its event at position
		// 0.
		return (Veranstaltung)adapter.getItem(0);
	}


	/**
	 * Runs on every onResume, so views, listeners, adapters and map data are rebuilt each time the
	 * fragment comes back.
	 */
	private void initView(View view) {
		mViewAnimatorMain = (ViewAnimator)view.findViewById(R.id.viewAnimatorMain);
		mViewAnimatorMain.setInAnimation(H.slideInAnim());
		mViewAnimatorMain.setOutAnimation(H.fadeOutAnim());

		mViewAnimatorListMapToggle = (ViewAnimator)view.findViewById(R.id.viewAnimatorListMapToggle);

		mWebViewVeranstalterAd = (WebView)view.findViewById(R.id.webViewVeranstalterAd);
		mListSuchergebnisse = (StickyListHeadersListView)view.findViewById(R.id.listViewSuchrgebnisse);
		mListSuchergebnisse.setOnItemClickListener(new SuchergebnisseListOnItemClickListener());
		mListSuchergebnisse.setOnScrollListener(new AdScrollListener());
		// The reload needs mListSuchergebnisse, assigned just above, and mMapView, assigned in
		// onActivityCreated; it does not use mListDetailansicht, so that can be assigned
		// afterwards.
		reloadFavoritenFromLocalFiles();
		mListDetailansicht = (StickyListHeadersListView)view.findViewById(R.id.listViewDetailansicht);


		mMapView = (MyMapView)view.findViewById(R.id.mapView);
		// The map's onResume is called from here, pairing with the onPause forwarded in onPause.
		mMapView.onResume();
		mMapView.setUpMapIfNeeded();
		mMapView.setMapShowDetailListener(mMapShowDetailListener);
	}

	@SuppressLint("CommitPrefEdits")
	private void reloadFavoritenFromLocalFiles() {

		//the favourites are reloaded now, so reset the refresh flag
		final SharedPreferences prefsGeneral = mContext.getSharedPreferences("prefs gerneral", H.CONTEXT_MODE_MULTI_PROCESS);
		// The flag is cleared with a synchronous commit before loading, so the next
		// onCreateOptionsMenu does not reload again.
		SharedPreferences.Editor editorGeneral = prefsGeneral.edit();
		editorGeneral.putBoolean("prefs general refresh kategorien", false);
		editorGeneral.commit();

		mVeranstaltungen = new Veranstaltungen();
		final File favsFolder = new File(H.FAV_FOLDER);
		final Serializer persister = new Persister();
		// listFiles returns null when the folder does not exist or cannot be read, which leaves an
		// empty event set.
		final File[] favFiles = favsFolder.listFiles();

		if(favFiles != null) {
			for(File favFile : favFiles) {
				try {
					final FileInputStream fis = new FileInputStream(favFile);
					// Each file is read into a buffer and parsed as one Veranstaltung by the
					// Simple XML Persister; a file that fails to open or parse is logged and
					// skipped, so the others still load.
					final int available = fis.available();
					final byte[] buffer = new byte[available];
					fis.read(buffer);
					fis.close();
					final Veranstaltung fav = persister.read(Veranstaltung.class, new String(buffer));
					mVeranstaltungen.add(fav);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// The adapter is built from the freshly loaded set, and the click listener requests the
		// same sorted list again to turn a row position into an event.
		if(mSortByOrt) {
			final ArrayList<Veranstaltung> sortedByStadt = mVeranstaltungen.getVeranstaltungenSortedByStadt();
			mListSuchergebnisse.setAdapter(new SuchergebnisseStadtAdapter(mVeranstaltungen, sortedByStadt));
		} else {
			final ArrayList<Termin> termine = mVeranstaltungen.getTermineSortedByDate();
			mListSuchergebnisse.setAdapter(new SuchergebnisseTerminAdapter(mVeranstaltungen, termine));
		}

		// The map markers are cleared before the new set is added, so favourites whose files are
		// gone also disappear from the map.
		mMapView.clearVeranstaltungen();
		mMapView.setVeranstaltungen(mVeranstaltungen);
	}



	private class SuchergebnisseListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The position indexes a newly computed sorted list, which matches the rows because
			// the adapter was built from the same sort; in date order the rows are appointments,
			// so the appointment id is used to look up its event.
			if(mSortByOrt) {
				final Veranstaltung veranstaltung = mVeranstaltungen.getVeranstaltungenSortedByStadt().get(position);
				showDetails(veranstaltung);
			} else {
				final Veranstaltung veranstaltung = mVeranstaltungen.getByTerminId(mVeranstaltungen.getTermineSortedByDate().get(position).getTerminId());
				showDetails(veranstaltung);
			}
		}
	}

	private class SortingToggle implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// An id matching neither button leaves the order unchanged but still reloads.
			if(checkedId == mButtonSortOrt.getId()) {
				mSortByOrt = true;
			} else if (checkedId == mButtonSortDatum.getId()) {
				mSortByOrt = false;
			}
			reloadFavoritenFromLocalFiles();
		}
	}

	private class ListMapToggle implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(checkedId==mButtonList.getId()) {
				// With two children, showPrevious brings back the list and showNext shows the map.
				showPrevious();
				setMenuButtonsEnabled(true);
			} else if (checkedId == mButtonMap.getId()) {
				showNext();
				mMapView.animateCam();
				setMenuButtonsEnabled(false);
			}
		}
	}


	private void showNext() {

		// The card flip animations are only set on Honeycomb (API 11) and newer; older devices
		// switch without animation.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			mViewAnimatorListMapToggle.setInAnimation(H.cardFlipInAnim());
			mViewAnimatorListMapToggle.setOutAnimation(H.cardFlipOutAnim());
		}
		mViewAnimatorListMapToggle.showNext();
		// The flip has already started inside showNext, so clearing the animations afterwards only
		// keeps later child changes from being animated.
		mViewAnimatorListMapToggle.setInAnimation(null);
		mViewAnimatorListMapToggle.setOutAnimation(null);
	}


	private void showPrevious() {
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			mViewAnimatorListMapToggle.setInAnimation(H.cardFlipInAnim());
			mViewAnimatorListMapToggle.setOutAnimation(H.cardFlipOutAnim());
		}
		mViewAnimatorListMapToggle.showPrevious();
		mViewAnimatorListMapToggle.setInAnimation(null);
		mViewAnimatorListMapToggle.setOutAnimation(null);
	}


	private void setMenuButtonsEnabled(boolean isEnabled) {
		mButtonSortOrt.setEnabled(isEnabled);
		mButtonSortDatum.setEnabled(isEnabled);
	}


	@Override
	public boolean onBackPressed() {

		// Returns true when the press was handled here and false otherwise.
		boolean res = true;

		// From the map the list comes back; from the detail page the detail adapter is dropped so
		// getCurrentVeranstaltung returns null, and the list/map page is shown again.
		if(mViewAnimatorMain.getDisplayedChild()==VIEW_LIST_MAP && mViewAnimatorListMapToggle.getDisplayedChild()==1) {
			showPrevious();
			// The menu is rebuilt so the checked list/map button matches the inner animator again.
			invalidateOptionsMenuSafe();
		} else if (mViewAnimatorMain.getDisplayedChild()==VIEW_DETAILANSICHT) {
			mListDetailansicht.setAdapter(null);
			mViewAnimatorMain.showPrevious();
			invalidateOptionsMenuSafe();
		} else {
			res = false;
		}

		return res;
	}


	private class AdScrollListener implements AbsListView.OnScrollListener {

		/**
		 * A new ad is requested once the first visible row has changed more than eight times the
		 * number of visible rows.
		 */
		private final int SCROLL_DISTANCE_MOD = 8;
		private int scrollDist = 0;
		private int tempFirstItem = 0;
		private boolean loadNewAd = false;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			if(visibleItemCount != 0) {
				if(!loadNewAd) {

					if(tempFirstItem!=firstVisibleItem) {
						tempFirstItem=firstVisibleItem;
						// This counts changes of the first visible row, not rows passed: a jump
						// from row 0 to row 10 between two callbacks adds only 1. With 6 rows
						// visible the flag is set on the 49th change, since 49 > 6 × 8 = 48.
						scrollDist++;
					}

					if(scrollDist>visibleItemCount*SCROLL_DISTANCE_MOD) {
						loadNewAd=true;
					}
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loading waits until scrolling has stopped, and the counter then starts again from
			// zero.
			if(loadNewAd && scrollState==SCROLL_STATE_IDLE) {
				H.info("scrolled " + scrollDist + " entries -> loading new ad...");
				loadNewAd = false;
				scrollDist=0;
				HtmlTools.loadNewAd(mVeranstaltungen, mAdView, mWebViewVeranstalterAd);
			}
		}
	}


	@Override
	public void showDetails(Veranstaltung veranstaltung) {
		// The detail list gets a new adapter for this event before the outer animator moves to the
		// detail page.
		mListDetailansicht.setAdapter(new DetailansichtBaseAdapter(veranstaltung));
		mListDetailansicht.invalidate();
		mViewAnimatorMain.showNext();
		invalidateOptionsMenuSafe();
	}


	private void invalidateOptionsMenuSafe() {
		// activity is null before onAttach, and menu invalidation is skipped then.
		if(activity!=null) {
			activity.supportInvalidateOptionsMenu();
		}
	}
}
