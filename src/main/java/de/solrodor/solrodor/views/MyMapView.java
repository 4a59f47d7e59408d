/*
 * Shows a Google map whose markers stand for events and opens an event's details when a marker's
 * info window is clicked. setVeranstaltungen adds one marker per event with usable coordinates and
 * records it in mMarkerMap, which the info-window listener and animateCam then read. animateCam
 * frames all event markers, or falls back to the fixed German bounds when there are none.
 * Bounds-based camera moves wait for the next global layout pass. setMapShowDetailListener must be
 * called before an info window can be clicked, and setUpMapIfNeeded must run before the listeners
 * exist.
 */
package de.solrodor.solrodor.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.solrodor.solrodor.MainActivity;
import de.solrodor.solrodor.R;
import de.solrodor.solrodor.fragments.UmkreisFragment;
import de.solrodor.solrodor.helper.H;
import de.solrodor.solrodor.interfaces.ShowDetailListener;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Veranstaltung;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Veranstaltungen;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import org.joda.time.DateTime;

public class MyMapView extends MapView {

    /**
     * Four corner points whose enclosing box is the default view; only the points matter, the keys
     * are used just to enumerate them.
     */
    public final static Hashtable<String, LatLng> GERMAN_BORDERS = new Hashtable<String, LatLng>() {
        private static final long serialVersionUID = 529271220645692100L;

        {
            put("north", new LatLng(56.0, 9.3));
            put("east", new LatLng(51.1, 15.3));
            put("south", new LatLng(46.0, 10.5));
            put("west", new LatLng(46.56, 5.25));
        }
    };
    /**
     * Padding in pixels kept between the framed bounds and the view edge, converted from 45 dp.
     */
    private final int BORDER = H.convertDpToPixel(45);
    private final Context mContext;
    private Marker mPositionMarker;
    /**
     * Links each event marker to its event; the position marker is never added here, so looking it
     * up yields null.
     */
    private HashMap<Marker, Veranstaltung> mMarkerMap = new HashMap<Marker, Veranstaltung>();
    private ShowDetailListener mMapShowDetailListener;

    public MyMapView(Context context) {
        super(context);
        mContext = context;
    }

    public MyMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public MyMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public MyMapView(Context context, GoogleMapOptions options) {
        super(context, options);
        mContext = context;
    }

    /**
     * Each call installs both listeners anew, replacing earlier ones, and zooms to Germany only
     * while no event markers are recorded.
     */
    public void setUpMapIfNeeded() {
        MapsInitializer.initialize(mContext);

        final GoogleMap map = getMap();

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // A marker without an entry, such as the position marker, passes null to
                // showDetails.
                mMapShowDetailListener.showDetails(mMarkerMap.get(marker));
            }
        });

        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng pos) {
                // A long press only acts while the Umkreis tab is selected. It drops all markers,
                // sets a position marker at the pressed point and starts a search around it in the
                // Umkreis fragment.
                if (MainActivity.getTabHost().getCurrentTab() == MainActivity.TAB_UMKREIS) {
                    map.clear();
                    addPositionMarker(pos);

                    // Relies on the Umkreis tab's fragment being an UmkreisFragment; the cast
                    // fails otherwise.
                    UmkreisFragment umkreisFragment = (UmkreisFragment) MainActivity.getTabsAdapter().getFragment(MainActivity.TAB_UMKREIS);
                    umkreisFragment.searchAround(pos);
                }
            }
        });

        if (mMarkerMap == null || mMarkerMap.size() == 0) {
            zoomToDefault();
        }
    }

    /**
     * Keeps at most one position marker by removing the previous one first; the azure hue sets it
     * apart from the default-coloured event markers.
     */
    public void addPositionMarker(LatLng pos) {
        if (mPositionMarker != null) {
            mPositionMarker.remove();
        }

        final MarkerOptions markerOptions = new MarkerOptions()
                .title(getResources().getString(R.string.map_position))
                .position(pos)
                .icon(BitmapDescriptorFactory
                        .defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
        mPositionMarker = getMap().addMarker(markerOptions);
    }

    public void setMapShowDetailListener(ShowDetailListener mapShowDetailListener) {
        mMapShowDetailListener = mapShowDetailListener;
    }

    /**
     * Removes only the event markers from the map and starts a fresh lookup table; the position
     * marker stays.
     */
    public void clearVeranstaltungen() {
        for (Marker m : mMarkerMap.keySet()) {
            m.remove();
        }
        mMarkerMap = new HashMap<Marker, Veranstaltung>();
    }

    /**
     * Adds to any markers already shown rather than replacing them, so call clearVeranstaltungen
     * first to avoid duplicates.
     */
    public void setVeranstaltungen(Veranstaltungen veranstaltungen) {
        final GoogleMap map = getMap();

        for (Veranstaltung v : veranstaltungen) {
            if (!v.isAdresseExakt()) {
                continue;
            }

            // Both coordinates at zero count as missing; an event at lat 0 and lng 5 would still
            // get a marker.
            if (v.getLat() == 0 && v.getLng() == 0) {
                continue;
            }

            String snippet;
            if (v.getTermine().size() == 0) {
                snippet = getResources().getString(R.string.maps_marker_no_termin, v.getStadt());
            } else {
                // Uses the first entry in list order, not necessarily the earliest; its XML date
                // string is parsed and reprinted with the display formatter.
                final DateTime date = H.DATE_TIME_FORMATTER_XML.parseDateTime(v.getTermine().get(0).getDatum());
                snippet = getResources().getString(R.string.maps_marker, H.DATE_TIME_FORMATTER.print(date), v.getStadt());
            }

            final String title = v.getName();
            final LatLng pos = new LatLng(v.getLat(), v.getLng());
            final Marker marker = map.addMarker(new MarkerOptions()
                    .title(title)
                    .snippet(snippet)
                    .position(pos)
            );
            mMarkerMap.put(marker, v);
        }
    }

    /**
     * Closes open info windows before moving; with exactly one marker it centres at zoom 14, since
     * bounds made of a single point have no extent to fit.
     */
    public void animateCam() {
        GoogleMap map = getMap();

        if (mMarkerMap == null || map == null) {
            H.error("mMarkerMap " + mMarkerMap);
            H.error("map " + map);
            return;
        }

        if (mMarkerMap.size() == 0) {
            zoomToDefault();
        } else {
            final LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker marker : mMarkerMap.keySet()) {
                marker.hideInfoWindow();
                builder.include(marker.getPosition());
            }

            if (mMarkerMap.size() == 1) {
                zoomToSingle(mMarkerMap.keySet().iterator().next());
            } else {
                LatLngBounds bounds = builder.build();
                zoomToBounds(bounds);
            }
        }
    }

    /**
     * The enumeration order does not matter because the builder's box grows to include every
     * point.
     */
    private void zoomToDefault() {
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Enumeration<String> e = GERMAN_BORDERS.keys(); e.hasMoreElements(); ) {
            builder.include(GERMAN_BORDERS.get(e.nextElement()));
        }
        final LatLngBounds bounds = builder.build();
        zoomToBounds(bounds);
    }

    /**
     * Resets bearing and tilt to zero so the map faces north and flat; a failing animation is
     * logged instead of thrown.
     */
    private void zoomToSingle(Marker next) {
        GoogleMap map = getMap();
        final CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(next.getPosition())
                .zoom(14F)
                .bearing(0F)
                .tilt(0F)
                .build();
        try {
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } catch (IllegalStateException e) {
            H.error(this.getClass().getSimpleName() + ".zoomToSingle");
            H.error(e.getMessage());
        }
    }

    /**
     * Does nothing when the view tree observer is no longer alive; otherwise the move happens only
     * after a layout pass follows registration.
     */
    private void zoomToBounds(final LatLngBounds bounds) {
        H.info("zoomToBounds");
        final GoogleMap map = getMap();

        if (!getViewTreeObserver().isAlive()) {
            return;
        }

        // Bounds can only be applied once the view has been laid out
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                try {
                    // Before Jelly Bean only the older method name exists; the listener removes
                    // itself so each call animates once.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, BORDER));
                } catch (IllegalStateException e) {
                    // Inside the listener, this is the anonymous listener, so its class name is
                    // logged, not MyMapView.
                    H.error(this.getClass().getSimpleName());
                    H.error(e.toString());
                } catch (NullPointerException e) {
                    H.error(this.getClass().getSimpleName());
                    H.error(e.toString());
                }
            }
        });
    }
}
