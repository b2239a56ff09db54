package com.sylarex.crea.halloweenstickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows the photo centred over the view's background. In the move mode one finger drags it and two
 * fingers zoom it; in the paint mode a stroke paints with colorante, or erases that paint while
 * gomaON is on. The paint is kept in the photo's own pixels, so it follows the photo when it moves.
 */
public class DrawingView extends View {

 public int colorante;
 public boolean gomaON = false;

 Bitmap foto, pintura;
 Canvas lienzo;
 /** Moves and zooms, applied after the photo is centred. */
 Matrix matriz = new Matrix();
 boolean moviendo = true;
 int tamanyo = 20;
 Paint pincel = new Paint();
 ScaleGestureDetector escalador;
 float ultX, ultY;

 public DrawingView(Context context, Bitmap foto) {
  super(context);
  this.foto = foto;
  pintura = Bitmap.createBitmap(foto.getWidth(), foto.getHeight(), Bitmap.Config.ARGB_8888);
  lienzo = new Canvas(pintura);
  pincel.setStyle(Paint.Style.STROKE);
  pincel.setStrokeCap(Paint.Cap.ROUND);
  pincel.setStrokeJoin(Paint.Join.ROUND);
  escalador = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
   @Override
   public boolean onScale(ScaleGestureDetector detector) {
    matriz.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
    return true;
   }
  });
 }

 /** Toggles between moving the photo and painting on it. */
 public void mover() {
  moviendo = !moviendo;
 }

 /** Toggles the eraser. */
 public void goma() {
  gomaON = !gomaON;
 }

 public void setTamanyo(int tamanyo) {
  this.tamanyo = tamanyo;
 }

 Matrix total() {
  Matrix m = new Matrix();
  m.setTranslate((getWidth() - foto.getWidth()) / 2f, (getHeight() - foto.getHeight()) / 2f);
  m.postConcat(matriz);
  return m;
 }

 @Override
 protected void onDraw(Canvas canvas) {
  canvas.save();
  canvas.concat(total());
  canvas.drawBitmap(foto, 0, 0, null);
  canvas.drawBitmap(pintura, 0, 0, null);
  canvas.restore();
 }

 @Override
 public boolean onTouchEvent(MotionEvent event) {
  int accion = event.getActionMasked();
  if (moviendo) {
   escalador.onTouchEvent(event);
   if (accion == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
    matriz.postTranslate(event.getX() - ultX, event.getY() - ultY);
   }
   // After a pinch, the finger left down goes on dragging from where it stands.
   int resto = accion == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
   ultX = event.getX(resto);
   ultY = event.getY(resto);
  } else {
   Matrix inversa = new Matrix();
   total().invert(inversa);
   float[] punto = {event.getX(), event.getY()};
   inversa.mapPoints(punto);
   if (accion == MotionEvent.ACTION_DOWN) {
    ultX = punto[0];
    ultY = punto[1];
   }
   // The width is in screen pixels, whatever the zoom.
   pincel.setStrokeWidth(inversa.mapRadius(tamanyo));
   pincel.setXfermode(gomaON ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
   pincel.setColor(colorante);
   lienzo.drawLine(ultX, ultY, punto[0], punto[1], pincel);
   ultX = punto[0];
   ultY = punto[1];
  }
  invalidate();
  return true;
 }
}
