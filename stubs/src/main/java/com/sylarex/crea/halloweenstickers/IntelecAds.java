package com.sylarex.crea.halloweenstickers;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the IntelecAds ad service, which is not rebuilt here. Each call only logs one line
 * (tag "IntelecAds") naming the call and its id; nothing is fetched and no view is shown.
 */
public class IntelecAds {

    static final String TAG = "IntelecAds";

    public static void inicializar(Activity activity, String banner, String interstitial) {
        Log.i(TAG, "inicializar " + banner + " " + interstitial);
    }

    public static void cargarInterstitial(Activity activity) {
        Log.i(TAG, "cargarInterstitial");
    }

    public static void mostrarInterstitial(Activity activity, String id) {
        Log.i(TAG, "mostrarInterstitial " + id);
    }

    public static void cargarBanner(Activity activity, String id) {
        Log.i(TAG, "cargarBanner " + id);
    }

    public static void cargarAppDia(Activity activity, String id) {
        Log.i(TAG, "cargarAppDia " + id);
    }

    public static void cargarAppWall(Activity activity, String id) {
        Log.i(TAG, "cargarAppWall " + id);
    }
}
