/*
 * Routes ad requests through IntelecAds, passing the stored ad unit strings and one of the fixed
 * tags, and sets up a Google Analytics tracker. The static inicializado flag is shared by every
 * instance, so whichever load method runs first calls IntelecAds.inicializar and later calls skip
 * it. Each load method also stores the caller's Activity in the static activity field.
 * Interstitials are throttled through the static ultimoInterstitial timestamp.
 */
package com.sylarex.crea.halloweenstickers;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class Common {
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    public static final String tagNuestroBanner = "1477468147";
    public static final String tagNuestroInterstitial = "1477468150";
    public static final String tagAppWall = "1477468152";
    public static final String tagAppDia = "1477468155";


    public static boolean inicializado = false;
    public static Activity activity;

    /**
     * Calls IntelecAds.inicializar even if the flag is already set, then preloads an interstitial.
     */
    public void inicializar(Activity activity) {
        IntelecAds.inicializar(activity, bannerAdmob, interstitialAdmob);
        IntelecAds.cargarInterstitial(activity);
        inicializado = true;
    }

    public void cargarAppDay(Activity activity) {
        Common.activity = activity;

        if (!inicializado) {
            IntelecAds.inicializar(activity, bannerAdmob, interstitialAdmob);
        }
        // Set outside the check, so the flag is true after this call whether or not initialization
        // ran here.
        inicializado = true;

        IntelecAds.cargarAppDia(activity, tagAppDia);

    }

    public void cargarBannerOp(Activity activity) {

        Common.activity = activity;

        if (!inicializado) {
            IntelecAds.inicializar(activity, bannerAdmob, interstitialAdmob);
            inicializado = true;
        }
        IntelecAds.cargarBanner(activity, tagNuestroBanner);
    }

    /**
     * Per-instance and only ever set to true here.
     */
    boolean interstitialMostrado = false;

    public void cargarInterstitialOp(Activity activity) {

        Common.activity = activity;

        // Show at most one interstitial per minute
        if ((System.currentTimeMillis() - ultimoInterstitial) >= 60000) {

            // Stored before showing, so a call 30000 ms after the last one is dropped, not queued.
            // Because the timestamp starts at 0, the first call always passes.
            ultimoInterstitial = System.currentTimeMillis();

            interstitialMostrado = true;


            if (!inicializado) {
                IntelecAds.inicializar(activity, bannerAdmob, interstitialAdmob);
                inicializado = true;
            }
            IntelecAds.mostrarInterstitial(activity, tagNuestroInterstitial);

        }

    }



    public void cargarMoraApps(Activity activity) {
        Common.activity = activity;
        if (!inicializado) {
            IntelecAds.inicializar(activity, bannerAdmob, interstitialAdmob);
        }
        inicializado = true;

        IntelecAds.cargarAppWall(activity, tagAppWall);

    }



    String bannerAdmob = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    String interstitialAdmob = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    static String codigoGA = "UA-XXXXXXXX-X";

    public static void analytics(Activity activity) {
        analytics = GoogleAnalytics.getInstance(activity);
        // Queued hits are dispatched every 1800 seconds.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker(codigoGA);
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
    }

    /**
     * Static, so the one-minute limit is shared across all Common instances.
     */
    static long ultimoInterstitial = 0;
}
