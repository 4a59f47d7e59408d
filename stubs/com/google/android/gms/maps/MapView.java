package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the map library's MapView, which renders tiles that can't be had here. It draws no
 * map: each marker is a child view, and a long press hands the camera's target to the map.
 */
public class MapView extends LinearLayout {

    private final GoogleMap mMap;

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.rgb(200, 225, 200));
        mMap = new GoogleMap(this);
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return mMap.longClick();
            }
        });
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public MapView(Context context, GoogleMapOptions options) {
        this(context);
    }

    public GoogleMap getMap() {
        return mMap;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
