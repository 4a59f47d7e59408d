package com.google.android.gms.maps;

/**
 * Stand-in for the map library's options; the stand-in map has none.
 */
public final class GoogleMapOptions {
}
