package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (no registry here serves play-services-analytics). It keeps what
 * it is told and sends nothing.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instancia;
    int periodoEnvio;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instancia == null) {
            instancia = new GoogleAnalytics();
        }
        return instancia;
    }

    public void setLocalDispatchPeriod(int segundos) {
        periodoEnvio = segundos;
    }

    public Tracker newTracker(String codigo) {
        return new Tracker(codigo);
    }
}
