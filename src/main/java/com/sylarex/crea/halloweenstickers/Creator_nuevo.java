/*
 * An Android screen that turns a photo into a sticker. The user picks a photo from the camera or
 * gallery through CargarImagen. The photo is scaled to fit contenido and can be turned in 90
 * degree steps. After that it is edited in a DrawingView, a rectangle is cropped from a snapshot
 * of the screen area, and the result is shown in a preview and saved as a PNG. When the Intent
 * carries a "file" extra, the picking and rotating steps are skipped and editing starts at once.
 * The handlers share foto, dv, escalando, the crop bounds and transparente. Each step's menus are
 * switched by visibility, so the handlers only make sense in the order the visible buttons allow.
 */
package com.sylarex.crea.halloweenstickers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.adrian.cargarimagenes.CargarImagen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Creator_nuevo extends Activity{

 /**
  * The DrawingView background, its colorante and the colour passed to transparentizar after
  * cropping all come from this one field, so they stay in step.
  */
 String COLOR_TRANSPARENTE = "#FFFFFF";
 
 Common c;
 FrameLayout contenido;
 ImageView iv_rotar;
 Bitmap foto;
 
 View barra, punto;
 TextView tv_tuto1, tv_tuto2, tv_tuto3;
 
 SharedPreferences sp;
 Editor ed;
 
 /**
  * True while the scaling tool is chosen. dv.mover is called only when this flag changes between
  * scaling and the other tools, never twice for the same state.
  */
 boolean escalando = true;
 DrawingView dv;
 
 FrameLayout recortador;
 View cuadro_recorte;
 /**
  * The x_ini and y_ini fields hold the touch-down point. The min and max fields hold the
  * rectangle, clamped to contenido, which recortar_ok_click cuts from the snapshot.
  */
 float x_ini, y_ini, x_min, y_min, x_max, y_max;
 
 /**
  * Written on the crop worker thread and read on the UI thread by the preview and by
  * preview_ok_click.
  */
 Bitmap transparente;
 ProgressDialog pd;
 
 /**
  * After onCreate this is external storage, then the slug folder, then stickers; guardar writes
  * every PNG here.
  */
 String RUTA_FOTOS;
 
 /**
  * Kept through onSaveInstanceState so that onActivityResult can still reach the loader if the
  * activity is recreated while the camera or gallery is open.
  */
 CargarImagen ci;
 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  requestWindowFeature(Window.FEATURE_NO_TITLE);
  this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
  setContentView(R.layout.creator_nuevo);

  c = new Common();
  Common.analytics(this);
  c.cargarBannerOp(this);

  // mkdir makes only one level, so the slug folder must exist before its stickers subfolder is
  // created below.
  RUTA_FOTOS = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.slug);
  File carpeta = new File(RUTA_FOTOS);
  if (!carpeta.exists()){
   carpeta.mkdir();
  }
  
  RUTA_FOTOS = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.slug) + "/stickers";
  carpeta = new File(RUTA_FOTOS);
  if (!carpeta.exists()){
   carpeta.mkdir();
  }
  
  // The "stickers" preferences hold the show_tuto1 to show_tuto3 flags. Each one reads as true
  // until its tutorial's checkbox is confirmed.
  sp = getSharedPreferences("stickers", Context.MODE_PRIVATE);
  ed = sp.edit();
  
  contenido = (FrameLayout) findViewById(R.id.contenido);
  barra =  findViewById(R.id.seekbar_barra);
  punto = findViewById(R.id.seekbar_punto);
  tv_tuto1 = (TextView) findViewById(R.id.texto_tuto1);
  tv_tuto2 = (TextView) findViewById(R.id.texto_tuto2);
  tv_tuto3 = (TextView) findViewById(R.id.texto_tuto3);
  Typeface tf = Typeface.createFromAsset(getAssets(), "Boogaloo-Regular.otf");
  tv_tuto1.setTypeface( tf  );
  tv_tuto2.setTypeface( tf  );
  tv_tuto3.setTypeface( tf  );
  
  
  // The text size depends on contenido's width, which is known only after layout. The listener
  // removes itself, so it runs once. For example, a width of 1000 uses integer division to give
  // 20, which setTextSize applies in sp.
  contenido.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
  	
  	@SuppressWarnings("deprecation")
		@Override
		public void onGlobalLayout() {
  		tv_tuto1.setTextSize( contenido.getWidth()/ 50 );
  		tv_tuto2.setTextSize( contenido.getWidth()/ 50 );
  		tv_tuto3.setTextSize( contenido.getWidth()/ 50 );
  		contenido.getViewTreeObserver().removeGlobalOnLayoutListener(this);
  	}
  });
  
  // With a file path the photo is decoded directly into a DrawingView. The rotation menu is hidden
  // and the masking menu is shown. No iv_rotar is made on this path, and escalando stays true
  // until a tool is picked.
  if (getIntent().hasExtra("file")){
   
   findViewById(R.id.menu_girar).setVisibility(View.GONE);
   findViewById(R.id.menu_mascara).setVisibility(View.VISIBLE);
   findViewById(R.id.confirmar_mascara).setVisibility(View.VISIBLE);
   findViewById(R.id.confirmar_girar).setVisibility(View.GONE);
   foto = BitmapFactory.decodeFile(getIntent().getExtras().getString("file"));
   dv = new DrawingView(this, foto);
   contenido.addView(dv);
   dv.setBackgroundColor( Color.parseColor(COLOR_TRANSPARENTE)  );
   dv.colorante = Color.parseColor(COLOR_TRANSPARENTE) ;
   
  }else{
   findViewById(R.id.popupInicio).setVisibility(View.VISIBLE);
  }
  
  // slider: moving the knob sets the brush size when released
  barra.setOnTouchListener(new View.OnTouchListener() {
   
   @Override
   public boolean onTouch(View v, MotionEvent event) {
    boolean res = true;
    float x = event.getX();
    // The touch is centred on the knob and clamped to the range 0 to (bar width minus knob width).
    // For example, with a 600 bar and a 100 knob, a touch at 30 gives -20, clamped to 0, and a
    // touch at 580 gives 530, clamped to 500.
    x = Math.max(x - punto.getWidth()/2, 0);
    x = Math.min(x, barra.getWidth() - punto.getWidth() );
    
    punto.setX(x);
    
    // The brush size is applied only on release as x/2+1, so the 0 to 500 range above gives sizes
    // 1 to 251. The dv check covers touches made before any DrawingView exists.
    if (event.getAction() == MotionEvent.ACTION_UP){
     
     if (dv != null) dv.setTamanyo( (int)(x / 2) +1);
     
     res = false;
    }
    
    return res;
   }
  });
  
  // overlays swallow clicks so they don't reach the views below
  findViewById(R.id.tuto1).setOnClickListener(new View.OnClickListener() {
   
   @Override
   public void onClick(View v) {
   }
  });

  findViewById(R.id.tuto2).setOnClickListener(new View.OnClickListener() {

   @Override
   public void onClick(View v) {
   }
  });
  
  findViewById(R.id.tuto3).setOnClickListener(new View.OnClickListener() {

   @Override
   public void onClick(View v) {
   }
  });
  
  findViewById(R.id.popupInicio).setOnClickListener(new View.OnClickListener() {

   @Override
   public void onClick(View v) {
   }
  });
  
  findViewById(R.id.creator_camara_inicio).setOnClickListener(new View.OnClickListener() {
   
   @Override
   public void onClick(View v) {
    
    creator_camara_inicio_click();
    
   }
  });

  findViewById(R.id.creator_galeria_inicio).setOnClickListener(new View.OnClickListener() {
   
   @Override
   public void onClick(View v) {
    
    creator_galeria_inicio_click();
    
   }
  });
  
  findViewById(R.id.tuto1_ok).setOnClickListener(new View.OnClickListener() {
   
   @Override
   public void onClick(View v) {
    
    tuto1_ok_click();
    
   }
  });
  
  findViewById(R.id.izq).setOnClickListener(new View.OnClickListener() {
   
   @Override
   public void onClick(View v) {
    
    izq_click();
    
   }
  });
  
  findViewById(R.id.der).setOnClickListener(new View.OnClickListener() {
   
   @Override
   public void onClick(View v) {
    
    der_click();
    
   }
  });
  
  findViewById(R.id.giro_ok).setOnClickListener(new View.OnClickListener() {
   
   @Override
   public void onClick(View v) {
    
    giro_ok_click();
    
   }
  });
  
  findViewById(R.id.giro_cancel).setOnClickListener(new View.OnClickListener() {
   
   @Override
   public void onClick(View v) {
    
    giro_cancel_click();
    
   }
  });
  
  findViewById(R.id.tuto2_ok).setOnClickListener(new View.OnClickListener() {
   
   @Override
   public void onClick(View v) {
    
    tuto2_ok_click();
    
   }
  });
  
  findViewById(R.id.ampliar).setOnClickListener(new View.OnClickListener() {
   
   @Override
   public void onClick(View v) {
    
    ampliar_click();
    
   }
  });

  findViewById(R.id.enmascarar).setOnClickListener(new View.OnClickListener() {
   
   @Override
   public void onClick(View v) {
    
    enmascarar_click();
    
   }
  });

  findViewById(R.id.borrar).setOnClickListener(new View.OnClickListener() {
   
   @Override
   public void onClick(View v) {
    
    borrar_click();
    
   }
  });
  
  findViewById(R.id.mascara_cancel).setOnClickListener(new View.OnClickListener() {
   
   @Override
   public void onClick(View v) {
    
    mascara_cancel_click();
    
    
   }
  });
  
  findViewById(R.id.mascara_ok).setOnClickListener(new View.OnClickListener() {
   
   @Override
   public void onClick(View v) {
    
    mascara_ok_click();
    
   }
  });
  
  findViewById(R.id.tuto3_ok).setOnClickListener(new View.OnClickListener() {
   
   @Override
   public void onClick(View v) {
    
    tuto3_ok_click();    
    
   }
  });
  
  findViewById(R.id.recortar_cancel).setOnClickListener(new View.OnClickListener() {
   
   @Override
   public void onClick(View v) {
    
    recortar_cancel_click();    
    
   }
  });

  findViewById(R.id.recortar_ok).setOnClickListener(new View.OnClickListener() {
   
   @Override
   public void onClick(View v) {
    
    recortar_ok_click();    
    
   }
  });

  findViewById(R.id.preview_cancel).setOnClickListener(new View.OnClickListener() {
   
   @Override
   public void onClick(View v) {
    
    preview_cancel_click();    
    
   }
  });

  findViewById(R.id.preview_ok).setOnClickListener(new View.OnClickListener() {
   
   @Override
   public void onClick(View v) {
    
    preview_ok_click();    
    
   }
  });
  
 }

 /**
  * Nothing happens until a rectangle has been drawn. recortar_cancel_click sets cuadro_recorte
  * back to null. The overlay is hidden before the snapshot so the blue rectangle is not drawn into
  * it.
  */
 public void recortar_ok_click(){
  if (cuadro_recorte != null){
   pd = ProgressDialog.show(this, "", getResources().getString(R.string.loading), true);
   recortador.setVisibility(View.GONE);
   // Views are drawn on the UI thread only, so the snapshot is taken before the worker starts.
   final Bitmap completa = getBitmapFromView(contenido);
   
   Thread t = new Thread(new Runnable() {
    
    @Override
    public void run() {
     
     try{
      // The crop rectangle comes from touches on recortador, which was added to contenido with
      // default FrameLayout params and so fills it. Its coordinates therefore map one to one onto
      // the snapshot of contenido. A zero width or height here makes createBitmap throw, and the
      // catch below brings the crop step back.
      Bitmap recortada = Bitmap.createBitmap(completa, (int)x_min, (int)y_min, (int)(x_max - x_min), (int)(y_max - y_min));
      // Only the cropped part goes to transparentizar, with the same colour that dv uses as its
      // background.
      transparente = CreadorStickers.transparentizar(recortada, Color.parseColor( COLOR_TRANSPARENTE), 1);
      
      // The dialog and preview views are changed on the UI thread, because this code runs on the
      // worker thread.
      runOnUiThread(new Runnable() {

       @Override
       public void run() {
        pd.dismiss();
        ((ImageView)findViewById(R.id.img_preview)).setImageBitmap(transparente);
        findViewById(R.id.preview).setVisibility(View.VISIBLE);
        
       }
      });
      
     }catch(Exception e){
      // On any failure the dialog closes and the crop overlay comes back, so the user can drag a
      // new rectangle.
      Log.d("", "aaa: " + e.toString());
      runOnUiThread(new Runnable() {

       @Override
       public void run() {
        pd.dismiss();
        recortador.setVisibility(View.VISIBLE);
       }
      });
     }
        }
   }); 
   t.start();
   
   
  }
 }
 
 /**
  * Clearing cuadro_recorte makes recortar_ok_click do nothing until a new rectangle is drawn. The
  * edit menu is shown again.
  */
 public void recortar_cancel_click(){
  cuadro_recorte = null;
  recortador.setVisibility(View.GONE); 
  findViewById(R.id.menu_mascara).setVisibility(View.VISIBLE);
  findViewById(R.id.confirmar_mascara).setVisibility(View.VISIBLE);
  
 }
 
 /**
  * A checked box stores false under show_tuto3, so mascara_ok_click stops showing this tutorial.
  * commit writes the change before it returns.
  */
 public void tuto3_ok_click(){
  CheckBox cb = (CheckBox) findViewById(R.id.tuto3_check);
  if (cb.isChecked()){
   ed.putBoolean("show_tuto3", false);
   ed.commit();
  }
  findViewById(R.id.tuto3).setVisibility(View.GONE); 
  
 }
 
 /**
  * Enters the crop step. This is also called from preview_cancel_click to go back to cropping. The
  * overlay is made once and added last, above dv, so it gets touches before dv does. Later calls
  * only show it again.
  */
 public void mascara_ok_click(){
  findViewById(R.id.menu_mascara).setVisibility(View.GONE);
  findViewById(R.id.confirmar_mascara).setVisibility(View.GONE);
  findViewById(R.id.confirmar_recortar).setVisibility(View.VISIBLE);
  
  if( sp.getBoolean("show_tuto3", true)  ){
   findViewById(R.id.tuto3).setVisibility(View.VISIBLE);
  }
  
  if (recortador == null){
   recortador = new FrameLayout(this);
   contenido.addView(recortador);
   recortador.setOnTouchListener(new View.OnTouchListener() {
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
     boolean res = true;
     // Each new press throws away the previous rectangle and starts a 1x1 view at the touch point.
     // recortar_ok is made fully opaque to show that a rectangle now exists.
     if (event.getAction() == MotionEvent.ACTION_DOWN){
      findViewById(R.id.recortar_ok).setAlpha(1);
      recortador.removeAllViews();
      cuadro_recorte = new View(Creator_nuevo.this);
      cuadro_recorte.setBackgroundColor(Color.BLUE);
      cuadro_recorte.setAlpha(.5f);
      cuadro_recorte.setX(event.getX());
      cuadro_recorte.setY(event.getY());
      cuadro_recorte.setLayoutParams(new LayoutParams(1, 1));
      recortador.addView(cuadro_recorte);
      x_ini = event.getX();
      y_ini = event.getY();
     }
     if (event.getAction() == MotionEvent.ACTION_MOVE){
      // Min and max are taken so that dragging in any direction gives a positive width and height,
      // and a drag past an edge of contenido, the snapshot, stops at it.
      x_min = Math.max(Math.min(x_ini, event.getX()), 0);
      // For example, with x_ini at 100, dragging to 40 gives x_min 40 and x_max 100, a width of
      // 60. Dragging to -20 clamps x_min to 0.
      x_max = Math.min(Math.max(x_ini, event.getX()), contenido.getWidth());
      y_min = Math.max(Math.min(y_ini, event.getY()), 0);
      y_max = Math.min(Math.max(y_ini, event.getY()), contenido.getHeight());
      
      cuadro_recorte.setX(x_min);
      cuadro_recorte.setY(y_min);
      cuadro_recorte.setLayoutParams(new LayoutParams((int)(x_max - x_min), (int)(y_max - y_min)));
     }
     if (event.getAction() == MotionEvent.ACTION_UP){
      res = false;
     }
     
     
     return res;
    }
   });
  }else{
   recortador.setVisibility(View.VISIBLE);
  }
  
  
  // The layout must give animacion_tuto3 an AnimationDrawable, or this cast throws. It is
  // restarted each time the crop step is entered.
  ImageView img = (ImageView) findViewById(R.id.animacion_tuto3);
  AnimationDrawable ad = (AnimationDrawable) img.getDrawable();
  ad.start();
 }
 
 public void mascara_cancel_click(){
  // Asks for confirmation first. Only "yes" throws away the edits, and "no" leaves everything as
  // it is.
  new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
  .setTitle( getString(R.string.cancel) )
      .setMessage(R.string.discard_changes)
      .setPositiveButton( getString(R.string.yes), new DialogInterface.OnClickListener()
      {
        
       @Override
       public void onClick(DialogInterface dialog, int which) {
        ampliar_click();
        
        // ampliar_click resets the tool buttons and escalando to scaling before a fresh
        // DrawingView of the unedited photo replaces the old one, beneath the crop overlay.
        contenido.removeView(dv);
        dv = new DrawingView(Creator_nuevo.this, foto);
        // Index 0 puts the new view under recortador, if that overlay already exists, so crop
        // touches still reach the overlay first.
        contenido.addView(dv, 0);
        dv.setBackgroundColor( Color.parseColor(COLOR_TRANSPARENTE)  );
        dv.colorante = Color.parseColor(COLOR_TRANSPARENTE) ;
        
       }

      })
      .setNegativeButton( getString(R.string.no), null).show();
 }
 
 /**
  * Shows the brush slider and marks this tool as active, with the other tool buttons dimmed to
  * half alpha. goma is called only if gomaON is set; borrar_click does the reverse.
  */
 public void enmascarar_click(){

  barra.setAlpha(1);
  findViewById(R.id.ampliar).setAlpha(.5f);
  findViewById(R.id.enmascarar).setAlpha(1f);
  findViewById(R.id.borrar).setAlpha(.5f);
  
  
  if (escalando){
   escalando = false;
   dv.mover();
  }
  
  if (dv.gomaON){
   dv.goma();
  }

  
 }

 public void borrar_click(){

  barra.setAlpha(1);
  findViewById(R.id.ampliar).setAlpha(.5f);
  findViewById(R.id.enmascarar).setAlpha(.5f);
  findViewById(R.id.borrar).setAlpha(1);
  
  if (escalando){
   escalando = false;
   dv.mover();
  }
  
  if (!dv.gomaON){
   dv.goma();
  }
  
 }
 
 /**
  * The slider is hidden with alpha 0 because the brush size is not used while scaling.
  */
 public void ampliar_click(){
  
  findViewById(R.id.ampliar).setAlpha(1);
  findViewById(R.id.enmascarar).setAlpha(.5f);
  findViewById(R.id.borrar).setAlpha(.5f);
  
  barra.setAlpha(0);
  if (!escalando){
   escalando = true;
   dv.mover();
  }
  
 }

 public void tuto2_ok_click(){
  CheckBox cb = (CheckBox) findViewById(R.id.tuto2_check);
  if (cb.isChecked()){
   ed.putBoolean("show_tuto2", false);
   ed.commit();
  }
  findViewById(R.id.tuto2).setVisibility(View.GONE);
 }
 
 /**
  * removeAllViews drops iv_rotar, and a DrawingView of the rotated foto replaces it. The rotation
  * menus are taken out of their parents, so no later visibility change can bring them back.
  */
 public void giro_ok_click(){
  contenido.removeAllViews();
  dv = new DrawingView(this, foto);
  contenido.addView(dv);
  dv.setBackgroundColor( Color.parseColor(COLOR_TRANSPARENTE)  );
  dv.colorante = Color.parseColor(COLOR_TRANSPARENTE) ;

  ((FrameLayout)findViewById(R.id.menu_girar).getParent()).removeView(findViewById(R.id.menu_girar));
  ((FrameLayout)findViewById(R.id.confirmar_girar).getParent()).removeView(findViewById(R.id.confirmar_girar));
  
  findViewById(R.id.menu_mascara).setVisibility(View.VISIBLE);
  findViewById(R.id.confirmar_mascara).setVisibility(View.VISIBLE);
  
  if( sp.getBoolean("show_tuto2", true)  ){
   findViewById(R.id.tuto2).setVisibility(View.VISIBLE);
  }
  
  // The knob is sized to one sixth of the bar, which needs the bar's measured size. So it waits
  // for the next layout and runs once.
  barra.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
   
   @SuppressWarnings("deprecation")
   @Override
   public void onGlobalLayout() {
    barra.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    punto.setLayoutParams( new LayoutParams(barra.getWidth() / 6,  barra.getHeight())  );
   }
  });
     
  // Ends with the mask tool chosen. This sets escalando to false and calls dv.mover once.
  enmascarar_click();
  
 }
 
 public void giro_cancel_click(){
	 // Throws away the photo. If the screen was started with a file, it goes back to Galeria.
	 // Otherwise it opens a fresh copy of this screen, which shows the start popup again.
	 if (getIntent().hasExtra("file")){
	  Intent i = new Intent(this, Galeria.class);
	  startActivity(i);
	  	finish();
	 }else{
		 Intent i = new Intent( this, Creator_nuevo.class);
		 startActivity(i);
		 finish();
	 }
	 
 }
 /**
  * A negative angle in android.graphics.Matrix turns the image counter-clockwise. Width and height
  * swap, so 800x600 becomes 600x800. Each turn makes a new filtered copy of foto.
  */
 public void izq_click(){
  
  Matrix matrix = new Matrix();
  matrix.postRotate(-90);
  foto = Bitmap.createBitmap(foto, 0, 0, foto.getWidth(), foto.getHeight(), matrix, true);
  iv_rotar.setImageBitmap(foto);
  
 }

 
 public void der_click(){

  Matrix matrix = new Matrix();
  matrix.postRotate(90);
  foto = Bitmap.createBitmap(foto, 0, 0, foto.getWidth(), foto.getHeight(), matrix, true);
  iv_rotar.setImageBitmap(foto);
  
 }

 public void creator_camara_inicio_click(){
  
  // The loader's result comes back through onActivityResult, which reads ci.
  ci = new CargarImagen(Creator_nuevo.this, "camara", getResources().getString( R.string.slug) );
  
 }

 public void creator_galeria_inicio_click(){

  ci = new CargarImagen(Creator_nuevo.this, "galeria", getResources().getString( R.string.slug) );
  
 }
 
 public void tuto1_ok_click(){
  CheckBox cb = (CheckBox) findViewById(R.id.tuto1_check);
  if (cb.isChecked()){
   ed.putBoolean("show_tuto1", false);
   ed.commit();
  }
  findViewById(R.id.tuto1).setVisibility(View.GONE);
  
 }
 
 /**
  * The sticker is saved first; if guardar returns null, the preview stays open.
  */
 public void preview_ok_click(){
  // The sticker is saved before returning to Splash, which is told to show an interstitial. If it
  // can't be saved, the preview stays.
  if (guardar(transparente) == null) return;
        Intent i = new Intent(this, Splash.class);
     i.putExtra("inter", true);
     startActivity(i);
        finish();
 }
 
 public void preview_cancel_click(){
  findViewById(R.id.preview).setVisibility(View.GONE);
  mascara_ok_click();
 }
 
 /**
  * Draws a view into a new ARGB_8888 bitmap of its current size. The background is drawn first, or
  * white if there is none, and then the view and its children. The view must already be laid out,
  * because a zero width or height makes createBitmap throw.
  */
 public static Bitmap getBitmapFromView(View view) {
     Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
     Canvas canvas = new Canvas(returnedBitmap);
     Drawable bgDrawable =view.getBackground();
     if (bgDrawable != null) {
         bgDrawable.draw(canvas);
     }   else{
         canvas.drawColor(Color.WHITE);
     }
     view.draw(canvas);
     return returnedBitmap;
 }
 
 
 /**
  * Encodes the bitmap as PNG in memory; PNG is lossless, so the quality value of 100 is ignored.
  * The name uses the time in milliseconds. It returns the path, or null after an IOException. An
  * interstitial is loaded in both cases.
  */
 public String guardar(Bitmap sticker){
  ByteArrayOutputStream bytes = new ByteArrayOutputStream();
  sticker.compress(CompressFormat.PNG , 100, bytes);
  
  String rutaFoto = RUTA_FOTOS + File.separator + "saved_" + System.currentTimeMillis() + ".png";
    File f = new File(rutaFoto);
    try {
     f.createNewFile();
        FileOutputStream fo = new FileOutputStream(f);
        try {
         fo.write(bytes.toByteArray());
        } finally {
         fo.close();
        }
        
        // Asks the media scanner to index the new file, so it shows up in gallery apps. Nothing is
        // done when the scan completes.
        MediaScannerConnection.scanFile(Creator_nuevo.this,
     new String[] { rutaFoto }, null,
     new MediaScannerConnection.OnScanCompletedListener() {
             @Override
             public void onScanCompleted(String path, Uri uri) {
             }
     });
        
    } catch (IOException e1) {
     Toast.makeText(this, "Error saving sticker", Toast.LENGTH_LONG).show();
     rutaFoto = null;
    }
    c.cargarInterstitialOp(this);
     return rutaFoto;
 }

 @Override
 public void onActivityResult(int requestCode, int resultCode, Intent data) {
   // The photo is read only if the loader reports that the pick was not cancelled.
   foto = ci.localOnActivityResult(requestCode, resultCode, data, -1, 0 );
   
   if (!ci.isCargaCancelada()){
    findViewById(R.id.popupInicio).setVisibility(View.GONE);
    
      float propContenido = (float)contenido.getWidth() / (float)contenido.getHeight();
      float propFoto = (float)foto.getWidth() / (float)foto.getHeight();

      
      // Scales the photo to fit contenido and keep its proportions. For example, with contenido at
      // 1000x1500 (ratio 0.667), a 4000x3000 photo (ratio 1.333) takes the else branch and becomes
      // 1000x750. A 3000x6000 photo (ratio 0.5) takes this branch and becomes 750x1500.
      if(propContenido > propFoto){
       foto = (Bitmap.createScaledBitmap( foto, (int)(propFoto * contenido.getHeight()), contenido.getHeight(), false) );
      }else{
       foto = (Bitmap.createScaledBitmap( foto, contenido.getWidth(), (int)(contenido.getWidth() / propFoto), false) );
      }
      
      iv_rotar = new ImageView(this);
      iv_rotar.setImageBitmap(foto);
      // The scaled photo is shown in a plain ImageView for the rotation step, until giro_ok_click
      // replaces it.
      contenido.addView(iv_rotar);
      
      if( sp.getBoolean("show_tuto1", true)  ){
       findViewById(R.id.tuto1).setVisibility(View.VISIBLE);
      }
    
   }
 }
 
 @Override
 protected void onSaveInstanceState(Bundle outState) {
  super.onSaveInstanceState(outState);
  // Stores the loader only if a pick has been started, and onRestoreInstanceState reads it back
  // under the same key.
  if (ci != null){
   outState.putParcelable("ci", ci);  
  }
 }
 
 @Override
 protected void onRestoreInstanceState(Bundle savedInstanceState) {
  super.onRestoreInstanceState(savedInstanceState);
  if (savedInstanceState.containsKey("ci")){
   ci = savedInstanceState.getParcelable("ci");
  }
 }
 
 @Override
 public void onBackPressed() {
  // Leaving asks for confirmation. "Yes" opens Splash with the interstitial flag and closes this
  // screen, and any unsaved edit is lost.
  new AlertDialog.Builder(this)
  .setIcon(android.R.drawable.ic_dialog_alert)
  .setTitle( getString(R.string.exit_title) )
      .setMessage( getString(R.string.exit_text) )
      .setPositiveButton( getString(R.string.yes), new DialogInterface.OnClickListener()
      {
        
       @Override
       public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(Creator_nuevo.this, Splash.class);
     i.putExtra("inter", true);
     startActivity(i);
        finish();
       }

      })
      .setNegativeButton("No", null).show();
 }

}
