package com.adrian.gestosandroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Part of the working replacement for the gestosandroid library: a view that draws its layers
 * bottom to top. One finger drags the topmost layer under it, two fingers scale and turn it, and a
 * double tap hands that layer to the DoubleTapListener.
 */
public class ViewPort extends View {

    final ArrayList<Layer> layers = new ArrayList<Layer>();
    boolean bringLayersToFront = true;
    DoubleTapListener doubleTapListener;
    final GestureDetector detector;
    final Paint pincel = new Paint(Paint.FILTER_BITMAP_FLAG);
    final Paint marco = new Paint();

    Layer activa;
    float ultX, ultY, distanciaIni, anguloIni, escalaIni, giroIni;

    public ViewPort(Context context) {
        super(context);
        marco.setStyle(Paint.Style.STROKE);
        marco.setStrokeWidth(4);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Layer layer = layerEn(e.getX(), e.getY());
                if (layer != null && doubleTapListener != null) {
                    doubleTapListener.onDoubleTapListener(layer);
                }
                return true;
            }
        });
    }

    /** Puts the bitmap on top, centred, scaled down to fit the view when it is larger. */
    public Layer addLayer(Context context, Bitmap bitmap) {
        Layer layer = new Layer(this, bitmap);
        layer.x = getWidth() / 2f;
        layer.y = getHeight() / 2f;
        layer.escala = Math.min(1, Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight()));
        layers.add(layer);
        invalidate();
        return layer;
    }

    public void removeLayer(Layer layer) {
        layers.remove(layer);
        if (activa == layer) {
            activa = null;
        }
        invalidate();
    }

    public void setBringLayersToFront(boolean traer) {
        bringLayersToFront = traer;
    }

    public void setOnDoubleTapListener(DoubleTapListener listener) {
        doubleTapListener = listener;
    }

    Layer layerEn(float x, float y) {
        for (int i = layers.size() - 1; i >= 0; i--) {
            if (layers.get(i).contiene(x, y)) {
                return layers.get(i);
            }
        }
        return null;
    }

    static float distancia(MotionEvent e) {
        return (float) Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
    }

    static float angulo(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activa = layerEn(event.getX(), event.getY());
                if (activa != null && bringLayersToFront) {
                    layers.remove(activa);
                    layers.add(activa);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (activa != null && event.getPointerCount() == 2) {
                    distanciaIni = distancia(event);
                    anguloIni = angulo(event);
                    escalaIni = activa.escala;
                    giroIni = activa.angulo;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (activa != null && event.getPointerCount() >= 2) {
                    activa.escala = escalaIni * distancia(event) / distanciaIni;
                    activa.angulo = giroIni + angulo(event) - anguloIni;
                } else if (activa != null) {
                    activa.x += event.getX() - ultX;
                    activa.y += event.getY() - ultY;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activa = null;
                break;
        }
        // After a pinch, the finger left down goes on dragging from where it stands.
        int resto = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        ultX = event.getX(resto);
        ultY = event.getY(resto);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Layer layer : layers) {
            Matrix m = layer.matriz();
            canvas.drawBitmap(layer.bitmap, m, pincel);
            if (layer.seleccionado) {
                int w = layer.bitmap.getWidth(), h = layer.bitmap.getHeight();
                float[] esquinas = {0, 0, w, 0, w, h, 0, h};
                m.mapPoints(esquinas);
                Path borde = new Path();
                borde.moveTo(esquinas[0], esquinas[1]);
                for (int i = 2; i < 8; i += 2) {
                    borde.lineTo(esquinas[i], esquinas[i + 1]);
                }
                borde.close();
                marco.setColor(layer.colorSeleccion);
                canvas.drawPath(borde, marco);
            }
        }
    }
}
