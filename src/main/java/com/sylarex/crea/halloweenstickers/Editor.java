/*
 * Lets the user load a photo through CargarImagen, place stickers on it as layers of a ViewPort,
 * adjust them, and save or share the result as a JPEG. onCreate builds the sticker strip: the
 * built-in drawables come first, then the images found in the stickers folder. A tap on a strip
 * item adds a layer and selects it, and a double tap on the ViewPort selects an existing layer.
 * The field layer_seleccionado holds the layer that the scale, flip, delete and cancel buttons act
 * on. The sticker popup stays visible only while that field is set. The camera and gallery buttons
 * create cargarImagen, which onActivityResult later reads, so the image result depends on one of
 * those clicks having happened first.
 */
package com.sylarex.crea.halloweenstickers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adrian.cargarimagenes.CargarImagen;
import com.adrian.gestosandroid.DoubleTapListener;
import com.adrian.gestosandroid.Layer;
import com.adrian.gestosandroid.ViewPort;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class Editor extends Activity{
	ViewPort viewPort;
	FrameLayout contenedor;
	/**
	 * Only one layer is selected at a time, and null means no sticker popup is showing;
	 * seleccionar sets it and cancel, flip and delete clear it.
	 */
	Layer layer_seleccionado;
	String RUTA_FOTOS, RUTA_STICKERS;
	CargarImagen cargarImagen;
	File[] listFile;
	LinearLayout ll_stickers;
	/**
	 * The built-in stickers are the drawables s1 to s7, so strip positions 0 to 6 are built-in and
	 * every higher position is a user file.
	 */
	private final int NUM_STICKERS = 7;
	Common common;
	/**
	 * Holds the absolute paths of user stickers, and position k here matches listener index k +
	 * NUM_STICKERS.
	 */
	ArrayList<String> rutasStickers = new ArrayList<String>();
	SharedPreferences stickersPrefs;
	SharedPreferences.Editor editorPrefs;
	TextView tv_tuto;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android accepts window features only before content is set, so this must stay ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.editor);
		common = new Common();
		Common.analytics(this);
		common.cargarBannerOp(this);
		
		// This preference file holds only the show_tuto_editor flag, which onActivityResult reads
		// before showing the tutorial again.
		stickersPrefs = getSharedPreferences("stickers", Context.MODE_PRIVATE);
		editorPrefs = stickersPrefs.edit();
		tv_tuto = (TextView)findViewById(R.id.texto_tuto_editor);
		Typeface tf = Typeface.createFromAsset(getAssets(), "Boogaloo-Regular.otf");
		tv_tuto.setTypeface(tf);
		
		findViewById(R.id.tuto_editor_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				CheckBox cb = (CheckBox)findViewById(R.id.tuto_editor_check);
				if (cb.isChecked())
				{
					editorPrefs.putBoolean("show_tuto_editor", false);
					editorPrefs.commit();
				}
				findViewById(R.id.tuto_editor).setVisibility(View.GONE);
				
			}
		});
		
		// This listener does nothing, but giving the tutorial overlay a click listener keeps taps
		// on it from reaching the views underneath.
		findViewById(R.id.tuto_editor).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				
			}
		});
		
		
		
		//Cargar stickers
				RUTA_FOTOS = Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.slug);
				// mkdir makes only the last folder level, so the app folder must exist before the
				// stickers subfolder can be created below it.
				File carpeta = new File(RUTA_FOTOS);
				if (!carpeta.exists()){
					carpeta.mkdir();
				}
				RUTA_STICKERS = Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.slug)+"/stickers";
				File carpetaStickers = new File(RUTA_STICKERS);
				if (!carpetaStickers.exists()){
					carpetaStickers.mkdir();
				} 
				
				listFile = carpetaStickers.listFiles();
				// Sorting by name ascending fixes the strip order, so renaming files in the
				// stickers folder changes where they appear here.
				Arrays.sort(listFile, new Comparator<File>(){
				     public int compare(File object1, File object2) {
				        return  (object1.getName()).compareTo(object2.getName());
				   }
				});
				
				for (int i=0;i<listFile.length;i++)
				{
					rutasStickers.add(listFile[i].getAbsolutePath());
				}
				 

		
		//Layer inicial
		contenedor = (FrameLayout)findViewById(R.id.contenedor);
		ll_stickers = (LinearLayout)findViewById(R.id.ll_stickers);
		
		viewPort = new ViewPort(this);
		viewPort.setOnDoubleTapListener(new DoubleTapListener() {
			@Override
			public void onDoubleTapListener(Layer layer) 
			{
				seleccionar(layer);
				
			}
		});
		contenedor.addView(viewPort);
		// The cancel button drops the selection without changing the layer and restores the normal
		// menu.
		viewPort.setBringLayersToFront(false);
		
		
		findViewById(R.id.editor_sticker_cancelar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				if (layer_seleccionado!=null)
				{
					layer_seleccionado.desSeleccionar();
				}
				findViewById(R.id.menu_normal).setAlpha(1);
				findViewById(R.id.popup_menu_stickers).setVisibility(View.GONE);
				layer_seleccionado = null;
				viewPort.invalidate();
			}
		});
		
		// The layer is deselected before voltear, so the highlight is cleared before the flip is
		// applied.
		findViewById(R.id.editor_sticker_voltear).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				if (layer_seleccionado!=null)
				{
					layer_seleccionado.desSeleccionar();
					findViewById(R.id.menu_normal).setAlpha(1);
					findViewById(R.id.popup_menu_stickers).setVisibility(View.GONE);
					layer_seleccionado.voltear();
					layer_seleccionado = null;
					viewPort.invalidate();
				}
				
			}
		});
		
		findViewById(R.id.editor_sticker_borrar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				if (layer_seleccionado!=null)
				{
					layer_seleccionado.desSeleccionar();
					findViewById(R.id.menu_normal).setAlpha(1);
					findViewById(R.id.popup_menu_stickers).setVisibility(View.GONE);
					// Removes the layer from the ViewPort itself, not only from the selection;
					// invalidate then redraws the picture without it.
					viewPort.removeLayer(layer_seleccionado);
					layer_seleccionado = null;
					viewPort.invalidate();
				}
		
			}
		});
		
		
		findViewById(R.id.reduce).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// The reduce and enlarge buttons do nothing while no layer is selected.
				if (layer_seleccionado!=null)
					layer_seleccionado.reduce();
			}
		});
		
		findViewById(R.id.enlarge).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				if (layer_seleccionado!=null)
					layer_seleccionado.enlarge();
			}
		});
		
		
		
		
		findViewById(R.id.editor_camara_inicio).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Each tap replaces cargarImagen with a new instance, and onActivityResult later
				// reads whichever instance was set last.
				cargarImagen = new CargarImagen(Editor.this, "camara", getResources().getString(R.string.slug));
			}
		});
		
		findViewById(R.id.editor_galeria_inicio).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				cargarImagen = new CargarImagen(Editor.this, "galeria", getResources().getString(R.string.slug));
			}
		});
		
		
		//Añadir stickers al linear layout
				for (int i=0;i<NUM_STICKERS;i++)
				{
					ImageView iv = new ImageView(this);
					iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					// The drawable is found by name, so the counter i runs 0 to 6 and loads s1 to
					// s7.
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),getResources().getIdentifier("s"+(i+1), "drawable", getPackageName()),bmOptions);
					float proporcion = (float)bitmap.getHeight()/bitmap.getWidth();
					// Each thumbnail is 150 wide and keeps its aspect ratio; for example, 300x450
					// gives proporcion 1.5 and a 150x225 bitmap.
					Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, 150, (int)(150*proporcion), false);
					iv.setImageBitmap(resizedBitmap);
					ll_stickers.addView(iv);
					iv.setOnClickListener(new OnStickerClickListener(i));
				}
				
				// Files that fail to decode are removed as they are met, so rutasStickers.size()
				// is read again on every pass.
				for (int i=0;i<rutasStickers.size();i++)
				{
					ImageView iv = new ImageView(this);
					iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					Bitmap bitmap = BitmapFactory.decodeFile(rutasStickers.get(i),bmOptions);
					// A file that is no image leaves the list, so the listeners' numbers stay aligned.
					if (bitmap==null)
					{
						rutasStickers.remove(i--);
						continue;
					}
					float proporcion = (float)bitmap.getHeight()/bitmap.getWidth();
					Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, 150, (int)(150*proporcion), false);
					iv.setImageBitmap(resizedBitmap);
					ll_stickers.addView(iv);
					// The offset puts user stickers after the built-in ones; the third valid file
					// gets i=2 and listener index 9.
					iv.setOnClickListener(new OnStickerClickListener(i+NUM_STICKERS));
				}
				
		
		findViewById(R.id.editor_camara).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				cargarImagen = new CargarImagen(Editor.this, "camara", getResources().getString(R.string.slug));
			}
		});
		findViewById(R.id.editor_galeria).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				cargarImagen = new CargarImagen(Editor.this, "galeria", getResources().getString(R.string.slug));
			}
		});
		
		findViewById(R.id.editor_guardar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				guardar();
			}
		});
	
		findViewById(R.id.editor_compartir).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				compartir();
			}
		});
		
		findViewById(R.id.editor_home).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Home returns to Splash without the "inter" extra that the back dialog sends.
				Intent i = new Intent(Editor.this, Splash.class);
		        startActivity(i);
		        finish();
		        
			}
		});
	}
	
	/**
	 * Decodes the full-size sticker again on each tap, so the layer does not use the 150-wide
	 * thumbnail from the strip.
	 */
	class OnStickerClickListener implements OnClickListener
	{
		int indice;
		public OnStickerClickListener(int i)
		{
			indice = i;
		}
		@Override
		public void onClick(View v) 
		{
			
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			Bitmap bitmap;
			if (indice<NUM_STICKERS)
			{
				bitmap = BitmapFactory.decodeResource(getResources(),getResources().getIdentifier("s"+(indice+1), "drawable", getPackageName()),bmOptions);
			}
			else
			{
				// Index 9 maps back to rutasStickers position 2, because the offset added when the
				// strip was built is subtracted here.
				bitmap = BitmapFactory.decodeFile(rutasStickers.get(indice-NUM_STICKERS),bmOptions);
			}
			Layer layer = viewPort.addLayer(Editor.this, bitmap);
			seleccionar(layer);
			
		}
	}
	
	

	/**
	 * Clears the highlight on the previous layer, marks the new one and switches the toolbar to
	 * the sticker popup.
	 */
	public void seleccionar(Layer layer)
	{
		if (layer_seleccionado!=null)
		{
			layer_seleccionado.desSeleccionar();
		}
		layer_seleccionado = layer;
		layer.seleccionar(Color.parseColor("#885555ff"));
		// Alpha 0 hides the normal menu but keeps its space in the layout, so the popup can take
		// its place visually.
		findViewById(R.id.menu_normal).setAlpha(0);
		findViewById(R.id.popup_menu_stickers).setVisibility(View.VISIBLE);
	}
	
	
	
	/**
	 * Renders the whole container, photo plus layers, to JPEG at quality 95. The name uses the
	 * current millis, so each call creates a new file. The path is returned, or null if the write
	 * failed, and the interstitial is requested either way.
	 */
	public String guardar()
	{
		// The picture is compressed into memory first, and the file is only opened once the JPEG
		// bytes are ready.
		Bitmap bmp = Creator_nuevo.getBitmapFromView(contenedor);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 95, bytes);
		
		// Names look like saved_<millis>.jpg inside the app folder itself, not the stickers
		// subfolder.
		String rutaFoto = RUTA_FOTOS+File.separator+"saved_"+System.currentTimeMillis()+".jpg";
		
		File archivoFoto = new File(rutaFoto);
		
		
		
		try {
			archivoFoto.createNewFile();
			FileOutputStream fo = new FileOutputStream(archivoFoto);
			try {
				fo.write(bytes.toByteArray());
			} finally {
				// The stream is closed even when write throws, and the exception still reaches the
				// catch below.
				fo.close();
			}
			Toast.makeText(this, "Picture saved!",Toast.LENGTH_LONG).show();	
			
			// Scanning the new file lets gallery apps list it; the completion callback does
			// nothing.
			MediaScannerConnection.scanFile(Editor.this, new String[] { rutaFoto }, null, new MediaScannerConnection.OnScanCompletedListener() {
			public void onScanCompleted(String path, Uri uri) {
			}
			});
			
			
		} catch (IOException e) {
			Toast.makeText(this, "Error saving picutre",Toast.LENGTH_LONG).show();	
			rutaFoto = null;
		} 
		
		
		common.cargarInterstitialOp(this);
		return rutaFoto;
	}
	
	
	
	public void compartir()
	{
		// Sharing always saves a new file first, and stops without a chooser when saving returned
		// null.
		String ruta = guardar();
		if (ruta == null) return;
		Uri imagen = Uri.parse("file://"+ruta);
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Add data to the intent, the receiving app will decide
		// what to do with it.
		intent.setType("image/jpg");
		intent.putExtra(Intent.EXTRA_STREAM, imagen);
		startActivity(Intent.createChooser(intent, "Share"));
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// cargarImagen comes from a camera or gallery tap, or from onRestoreInstanceState after a
		// recreation.
		Bitmap foto = cargarImagen.localOnActivityResult(requestCode, resultCode, data, -1,0);
		if (!cargarImagen.isCargaCancelada()) //Si el usuario seleccionó una imagen
		{
			findViewById(R.id.popupInicio).setVisibility(View.GONE);
			viewPort.addLayer(this, foto);
			
			// The tutorial appears after each loaded photo until its checkbox has stored false.
			if (stickersPrefs.getBoolean("show_tuto_editor", true))
			{
				findViewById(R.id.tuto_editor).setVisibility(View.VISIBLE);
				// Text size follows the popup width, so 1000 px gives size 20.
				tv_tuto.setTextSize(findViewById(R.id.popupInicio).getWidth()/50);
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// cargarImagen outlives a recreation, such as a turn while the camera is open, so the
		// picture that comes back afterwards still reaches onActivityResult.
		if (cargarImagen!=null)
		{
			outState.putParcelable("cargarImagen", cargarImagen);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// The key is present only when onSaveInstanceState found cargarImagen set.
		if (savedInstanceState.containsKey("cargarImagen"))
		{
			cargarImagen = savedInstanceState.getParcelable("cargarImagen");
		}
	}
	
	@Override
	  public void onBackPressed() {
	    // Back asks for confirmation; yes opens Splash with "inter" set to true and closes the
	    // editor, and "No" only dismisses the dialog.
	    new AlertDialog.Builder(this)
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setTitle(getString(R.string.exit_title))
	        .setMessage(getString(R.string.exit_text))
	        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	Intent i = new Intent(Editor.this, Splash.class);
	            	i.putExtra("inter", true);
	    	        startActivity(i);
	    	        finish();
	            }

	        })
	        .setNegativeButton("No", null)
	        .show();
	  }

}
