/*
 * Shows the image files of the stickers folder in a three-column grid and lets the user select one
 * to edit, delete or move. The grid is filled only after its first layout, because cell sizes come
 * from its width. rutasStickers and the grid children stay aligned by position, and every action
 * turns a tapped cell into a path through indexOfChild. The move button's alpha is the mode flag:
 * 0.5 means the next tap swaps the selected sticker with the tapped one, both on screen and on
 * disk.
 */
package com.sylarex.crea.halloweenstickers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class Galeria extends Activity {
	
	File[] listFile;
	Common common;
	String RUTA_FOTOS;
	/**
	 * The selected cell, whose child 1 is the check overlay added on selection; null means nothing
	 * is selected.
	 */
	FrameLayout seleccionada;
	View boton_mover;
	
	GridLayout gridStickers;
	/**
	 * Path at position k belongs to grid child k, so every removal from one must happen in the
	 * other.
	 */
	ArrayList<String> rutasStickers = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.galeria);
		
		gridStickers = (GridLayout)findViewById(R.id.tl_stickers);
		gridStickers.setColumnCount(3);
		
		
		common = new Common();
		Common.analytics(this);
		common.cargarBannerOp(this);
		
		//Ruta por defecto para guardar las fotos generadas
		RUTA_FOTOS = Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.slug);
		File carpeta = new File(RUTA_FOTOS);
		if (!carpeta.exists()){
			carpeta.mkdir();
		}
		
		//Cargar stickers
		RUTA_FOTOS = Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.slug)+"/stickers";
		File carpetaStickers = new File(RUTA_FOTOS);
		if (!carpetaStickers.exists()){
			carpetaStickers.mkdir();
		} 
		listFile = carpetaStickers.listFiles();
		// Sorted by name in descending order, the reverse of the editor's strip.
		Arrays.sort(listFile, new Comparator<File>(){
		     public int compare(File object1, File object2) {
		        return  (object2.getName()).compareTo(object1.getName());
		   }
		});
		for (int i=0;i<listFile.length;i++)
		{
			rutasStickers.add(listFile[i].getAbsolutePath());
		}
		
		
		
		
		boton_mover = findViewById(R.id.gal_mover);
		// Toggles move mode between alpha 1 and 0.5, but only while a sticker is selected.
		findViewById(R.id.gal_mover).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				if (seleccionada!=null)
				{
					if (boton_mover.getAlpha()==1)
					{
						findViewById(R.id.gal_mover).setAlpha(0.5f);
					
					}
					else
					{
						findViewById(R.id.gal_mover).setAlpha(1f);
						
					}
						
				}
			}
		});
		
		findViewById(R.id.gal_crear).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				Intent i = new Intent(Galeria.this, Creator_nuevo.class);
				startActivity(i);
				finish();
			}
		});
		
		findViewById(R.id.gal_editor).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				Intent i = new Intent(Galeria.this, Editor.class);
				startActivity(i);
				finish();
			}
		});
		
		findViewById(R.id.gal_editar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				if (seleccionada!=null)
				{
					// The cell's grid position picks the path, which Creator_nuevo receives in the
					// "file" extra.
					int indice = gridStickers.indexOfChild(seleccionada);
					seleccionada = null;
					
					File file = new File(rutasStickers.get(indice));
					Intent i = new Intent(Galeria.this, Creator_nuevo.class);
					i.putExtra("file", file.getAbsolutePath());
					startActivity(i);
					finish();
					
					
				}
			}
		});
		
		findViewById(R.id.gal_borrar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				if (seleccionada!=null)
				{
					new AlertDialog.Builder(Galeria.this)
			        .setIcon(android.R.drawable.ic_dialog_alert)
			        .setTitle("Delete?")
			        .setMessage("Are you sure you want to delete this sticker?")
			        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) 
			            {
			            	// The index is read before removeView, since the cell has no position
			            	// once removed.
			            	int indice = gridStickers.indexOfChild(seleccionada);
							gridStickers.removeView(seleccionada);
							seleccionada = null;
							// Resetting alpha ends move mode, which needs a selection.
							boton_mover.setAlpha(1);
							File file = new File(rutasStickers.get(indice));
			                file.delete();
			                MediaScannerConnection.scanFile(Galeria.this, 
			                		new String[] { file.getAbsolutePath() }, null, null);
			            // Dropping the path at the same index keeps the list aligned with the
			            // remaining cells.
			            rutasStickers.remove(indice);
			            }
			        })
			        .setNegativeButton("No", null)
			        .show();
			        
					
					
					
				}
			}
		});
		
		//NECESITO SABER EL ANCHO DEL GRIDSTICKERS
		gridStickers.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
		    @Override
		    public void onGlobalLayout() {
		        // The listener is removed at once, so the cells are built a single time with a
		        // real width rather than the zero before layout.
		        gridStickers.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		        
		        for (int i=0;i<rutasStickers.size();i++)
				{
		        	FrameLayout fl = new FrameLayout(Galeria.this);
					ImageView iv = new ImageView(Galeria.this);
					int margin = (int)getResources().getDimension(R.dimen.margin_small);
					// For a 900 px grid and a 10 px margin, a cell is 280 wide by 300 tall.
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(gridStickers.getWidth()/3-margin*2, gridStickers.getWidth()/3);		
					lp.setMargins(margin,margin,margin,margin);
					iv.setLayoutParams(lp);
					iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
					
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					Bitmap bitmap = BitmapFactory.decodeFile(rutasStickers.get(i),bmOptions);
					// A file that is no image gets no cell and leaves the list, so both stay aligned.
					if (bitmap==null)
					{
						rutasStickers.remove(i--);
						continue;
					}
					float proporcion = (float)bitmap.getHeight()/bitmap.getWidth();
					// The bitmap is a quarter of the grid width and keeps its ratio, so 900 px
					// gives 225 wide and ratio 1.2 gives 270 tall.
					Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, gridStickers.getWidth()/4, (int)(gridStickers.getWidth()/4*proporcion), false);
					iv.setImageBitmap(resizedBitmap);
					fl.addView(iv);
					
					gridStickers.addView(fl);
					fl.setOnClickListener(new StickerOnClickListener());
				}
		        
		    }
		});
		
		
		
		
		
		
	}
	
	
	class StickerOnClickListener implements OnClickListener
	{
		int indice;
		
		@Override
		public void onClick(View v) 
		{
			// The position is read on each click, so it stays right after deletions.
			indice = gridStickers.indexOfChild(v);
			
			//Si el botón mover está pulsado
			if (boton_mover.getAlpha()==0.5f)
			{
				// The swap happens only in move mode and only when the tapped cell differs from
				// the selected one.
				int indiceSeleccionada = gridStickers.indexOfChild(seleccionada);
				if (indice!=indiceSeleccionada)
				{
					FrameLayout origen = (FrameLayout)gridStickers.getChildAt(indiceSeleccionada);
					FrameLayout destino = (FrameLayout)gridStickers.getChildAt(indice);
					
					ImageView origen_img = (ImageView)origen.getChildAt(0);
					ImageView destino_img= (ImageView)destino.getChildAt(0);
					origen.removeView(origen_img);
					destino.removeView(destino_img);
					// removeAllViews also drops the check overlay, and clearing both backgrounds
					// removes the selection look.
					origen.removeAllViews();
					destino.removeAllViews();
					origen.setBackgroundColor(Color.TRANSPARENT);
					destino.setBackgroundColor(Color.TRANSPARENT);
					origen.addView(destino_img);
					destino.addView(origen_img);
					
					
					//RENOMBRAMOS LOS FICHEROS
					File file_origen = new File(rutasStickers.get(indiceSeleccionada));
					File file_destino = new File(rutasStickers.get(indice));
					String ruta_origen = file_origen.getAbsolutePath();
					String ruta_destino = file_destino.getAbsolutePath();
					

					// Each file is first renamed with a .bak suffix, so the two final names are
					// free when each file takes the other's name.
					file_origen.renameTo(new File(ruta_origen+".bak"));
					file_destino.renameTo(new File(ruta_destino+".bak"));


					new File(ruta_destino+".bak").renameTo(new File(ruta_origen));
					new File(ruta_origen+".bak").renameTo(new File(ruta_destino));
					// The paths at both indexes stay the same while the files behind them were
					// swapped, so rutasStickers needs no update.
					seleccionada = null;
					boton_mover.setAlpha(1);
				}
			}
			else //Si el botón mover no está pulsado
			{
				
				if (seleccionada!=null)
				{
					seleccionada.setBackgroundColor(Color.TRANSPARENT);
					// Index 1 is the check overlay, added after the sticker image at index 0.
					seleccionada.removeViewAt(1);
				}
				
				seleccionada = (FrameLayout)gridStickers.getChildAt(indice);
				seleccionada.setBackgroundColor(Color.BLUE);
				
				ImageView iv = new ImageView(Galeria.this);
				iv.setImageResource(R.drawable.ok_seleccionado);
				// The check is a square one fifth of the cell width, placed in the FrameLayout's
				// top-left corner.
				iv.setLayoutParams(new FrameLayout.LayoutParams(seleccionada.getWidth()/5, seleccionada.getWidth()/5));
				seleccionada.addView(iv);
				
			}
		}
		
	}
	@Override
	  public void onBackPressed() {
	    	// Back opens Splash with "inter" set to true right away, with no confirmation.
	    	Intent i = new Intent(this, Splash.class);
	    	i.putExtra("inter", true);
	        startActivity(i);
	        finish();
	  }


}
