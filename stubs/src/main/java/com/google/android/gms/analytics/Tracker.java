package com.google.android.gms.analytics;

/**
 * Stand-in for the Google Analytics tracker: it keeps its settings and sends nothing.
 */
public class Tracker {

    final String codigo;
    boolean excepciones, idPublicidad, actividades;

    Tracker(String codigo) {
        this.codigo = codigo;
    }

    public void enableExceptionReporting(boolean activar) {
        excepciones = activar;
    }

    public void enableAdvertisingIdCollection(boolean activar) {
        idPublicidad = activar;
    }

    public void enableAutoActivityTracking(boolean activar) {
        actividades = activar;
    }
}
