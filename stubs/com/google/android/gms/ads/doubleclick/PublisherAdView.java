package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

/**
 * Stand-in for the ad service's banner view: a plain grey box that says an ad stands here once a
 * request is loaded. The last request is kept as the view's tag.
 */
public class PublisherAdView extends TextView {

    public PublisherAdView(Context context) {
        this(context, null);
    }

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setMinHeight(Math.round(50 * getResources().getDisplayMetrics().density));
    }

    public void loadAd(PublisherAdRequest request) {
        setTag(request);
        setText("Anzeige");
    }

    public void setAdSizes(AdSize... sizes) {
    }

    public void setAdUnitId(String adUnitId) {
        setContentDescription(adUnitId);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        setTag(null);
    }
}
