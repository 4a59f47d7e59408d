/*
 * Markers become child views of the MapView; clicking one fires the info-window listener at once,
 * where the real map first opens the info window.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Stand-in for the map library's GoogleMap: keeps the markers as child views of its MapView (a
 * click on one is an info-window click), the camera's target, and the two listeners the app sets.
 */
public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    private final MapView mView;
    private LatLng mCameraTarget = new LatLng(51.0, 10.0);
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private OnMapLongClickListener mLongClickListener;

    GoogleMap(MapView view) {
        mView = view;
    }

    public Marker addMarker(MarkerOptions options) {
        TextView view = new TextView(mView.getContext());
        view.setText(options.getSnippet() == null ? options.getTitle() : options.getTitle() + "\n" + options.getSnippet());
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(options.getIcon() == null ? Color.rgb(255, 120, 110) : Color.rgb(120, 190, 255));
        view.setPadding(8, 8, 8, 8);
        final Marker marker = new Marker(view, options.getPosition());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInfoWindowClickListener != null) {
                    mInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        mView.addView(view);
        return marker;
    }

    public void clear() {
        mView.removeAllViews();
    }

    public void animateCamera(CameraUpdate update) {
        mCameraTarget = update.target;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mLongClickListener = listener;
    }

    boolean longClick() {
        if (mLongClickListener == null) {
            return false;
        }
        // Reports the camera target, where the real map passes the pressed point.
        mLongClickListener.onMapLongClick(mCameraTarget);
        return true;
    }
}
