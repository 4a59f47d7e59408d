package com.google.android.gms.ads.doubleclick;

/**
 * Stand-in for an ad request of the ad service, which can't be had here. It carries nothing.
 */
public final class PublisherAdRequest {

    public static final class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
