package de.solrodor.solrodor.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import de.solrodor.solrodor.R;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Banner;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Veranstaltung;
import de.solrodor.solrodor.xmlparser.veranstaltungen.Veranstaltungen;

import java.util.ArrayList;
import java.util.Random;

/**
 * Web views and ads: links open in the browser, and an ad slot shows either the ad service's
 * banner or an organizer's own banner.
 */
public final class HtmlTools {

    private static final Random RANDOM = new Random();

    /**
     * Opens every link of a web view in the browser instead of the web view itself.
     */
    public static class WebViewClientExtension extends WebViewClient {
        private final Context mContext;

        public WebViewClientExtension(Context context) {
            mContext = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                H.toast(R.string.error_no_activity_found);
            }
            return true;
        }
    }

    public static PublisherAdRequest generateAdRequest() {
        return new PublisherAdRequest.Builder().build();
    }

    private static String bannerLink(Veranstaltung v) {
        Banner banner = v.getWerbung() == null ? null : v.getWerbung().getBanner();
        return banner == null ? "" : banner.getLink();
    }

    /**
     * Shows the event's own banner in the web view in place of the ad view, when it has one.
     */
    public static boolean loadCustomAdIfAvailable(Veranstaltung v, PublisherAdView adView, WebView webView) {
        String link = bannerLink(v);
        if (link.equals("")) {
            webView.setVisibility(View.GONE);
            adView.setVisibility(View.VISIBLE);
            return false;
        }
        webView.loadUrl(link);
        webView.setVisibility(View.VISIBLE);
        adView.setVisibility(View.GONE);
        return true;
    }

    /**
     * Loads a new ad into the slot: the ad service's or, picked at random among them, the own
     * banner of one of the events found.
     */
    public static void loadNewAd(Veranstaltungen veranstaltungen, PublisherAdView adView, WebView webView) {
        ArrayList<Veranstaltung> withBanner = new ArrayList<Veranstaltung>();
        for (Veranstaltung v : veranstaltungen) {
            if (!bannerLink(v).equals("")) {
                withBanner.add(v);
            }
        }
        int pick = RANDOM.nextInt(withBanner.size() + 1);
        if (pick == withBanner.size()) {
            webView.setVisibility(View.GONE);
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(generateAdRequest());
        } else {
            loadCustomAdIfAvailable(withBanner.get(pick), adView, webView);
        }
    }
}
