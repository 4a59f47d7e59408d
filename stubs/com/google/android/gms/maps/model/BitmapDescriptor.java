package com.google.android.gms.maps.model;

/**
 * Stand-in for the map library's marker icon: only the hue of a default marker.
 */
public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
