package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for the map library's initializer: the stand-in map needs no set-up, so it reports
 * success (0).
 */
public final class MapsInitializer {
    public static int initialize(Context context) {
        return 0;
    }
}
