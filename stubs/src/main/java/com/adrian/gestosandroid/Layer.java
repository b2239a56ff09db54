package com.adrian.gestosandroid;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Part of the working replacement for the gestosandroid library: one bitmap on a ViewPort, with
 * its centre, scale, turn and mirror. Every change redraws its ViewPort.
 */
public class Layer {

    static final float PASO = 1.2f;

    final ViewPort viewPort;
    final Bitmap bitmap;
    float x, y, escala = 1, angulo;
    boolean volteado, seleccionado;
    int colorSeleccion;

    Layer(ViewPort viewPort, Bitmap bitmap) {
        this.viewPort = viewPort;
        this.bitmap = bitmap;
    }

    /** Maps the bitmap's own pixels onto the view. */
    Matrix matriz() {
        Matrix m = new Matrix();
        m.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        m.postScale(volteado ? -escala : escala, escala);
        m.postRotate(angulo);
        m.postTranslate(x, y);
        return m;
    }

    boolean contiene(float px, float py) {
        Matrix inversa = new Matrix();
        matriz().invert(inversa);
        float[] punto = {px, py};
        inversa.mapPoints(punto);
        return punto[0] >= 0 && punto[1] >= 0 && punto[0] < bitmap.getWidth() && punto[1] < bitmap.getHeight();
    }

    public void seleccionar(int color) {
        colorSeleccion = color;
        seleccionado = true;
        viewPort.invalidate();
    }

    public void desSeleccionar() {
        seleccionado = false;
        viewPort.invalidate();
    }

    public void voltear() {
        volteado = !volteado;
        viewPort.invalidate();
    }

    public void reduce() {
        escala /= PASO;
        viewPort.invalidate();
    }

    public void enlarge() {
        escala *= PASO;
        viewPort.invalidate();
    }
}
