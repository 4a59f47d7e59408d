package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the map library's Marker: its view on the stand-in map and its position.
 */
public final class Marker {
    private final View mView;
    private final LatLng mPosition;

    public Marker(View view, LatLng position) {
        mView = view;
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void remove() {
        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }

    public void hideInfoWindow() {
    }
}
