/*
 * Tests the saved-stickers gallery. One-colour PNGs under halloweenstickers/stickers fill a grid
 * with saved_3 first and saved_1 last. The tests select a cell, delete with confirmation, swap two
 * pictures with the move button, and hand one to Creator_nuevo through the "file" extra. They also
 * check that a file that is not an image is left out.
 */
package com.sylarex.crea.halloweenstickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class GaleriaTest {

	/**
	 * Each test PNG is a single colour, so its corner pixel tells which picture a file now holds.
	 */
	static int color(File f) {
		return BitmapFactory.decodeFile(f.getPath()).getPixel(0, 0);
	}

	@Test
	public void seleccionaBorraMueveYEdita() throws Exception {
		File a = Creator_nuevoTest.png("halloweenstickers/stickers/saved_1.png", 30, 30, Color.RED);
		File b = Creator_nuevoTest.png("halloweenstickers/stickers/saved_2.png", 30, 30, Color.GREEN);
		File c = Creator_nuevoTest.png("halloweenstickers/stickers/saved_3.png", 30, 30, Color.BLUE);
		Galeria galeria = Robolectric.buildActivity(Galeria.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		GridLayout grid = (GridLayout) galeria.findViewById(R.id.tl_stickers);
		assertEquals(3, grid.getChildCount());
		assertEquals(c.getAbsolutePath(), galeria.rutasStickers.get(0));
		assertEquals(a.getAbsolutePath(), galeria.rutasStickers.get(2));

		// Selecting a cell gives it a blue background and a second child view.
		grid.getChildAt(0).performClick();
		assertEquals(Color.BLUE, ((ColorDrawable) grid.getChildAt(0).getBackground()).getColor());
		assertEquals(2, ((ViewGroup) grid.getChildAt(0)).getChildCount());
		// Delete asks first. The positive button removes saved_3 from disk and its cell from the
		// grid.
		galeria.findViewById(R.id.gal_borrar).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(c.exists());
		assertEquals(2, grid.getChildCount());

		// Cell 0 is now saved_2 (green) and cell 1 is saved_1 (red). Selecting 0, pressing
		// gal_mover and tapping 1 swaps the two files' contents. The button's alpha back at 1
		// marks the end of move mode.
		grid.getChildAt(0).performClick();
		galeria.findViewById(R.id.gal_mover).performClick();
		grid.getChildAt(1).performClick();
		assertEquals(Color.RED, color(b));
		assertEquals(Color.GREEN, color(a));
		assertEquals(1f, galeria.findViewById(R.id.gal_mover).getAlpha(), 0);

		// Cell 1 is saved_1. Editing it starts Creator_nuevo with that file's absolute path in
		// "file".
		grid.getChildAt(1).performClick();
		galeria.findViewById(R.id.gal_editar).performClick();
		Intent editar = shadowOf(galeria).getNextStartedActivity();
		assertEquals(Creator_nuevo.class.getName(), editar.getComponent().getClassName());
		assertEquals(a.getAbsolutePath(), editar.getStringExtra("file"));
	}

	@Test
	public void unFicheroQueNoEsImagenNoSeMuestraYBorrarDesarmaMover() throws Exception {
		Creator_nuevoTest.png("halloweenstickers/stickers/saved_1.png", 30, 30, Color.RED);
		Creator_nuevoTest.png("halloweenstickers/stickers/saved_2.png", 30, 30, Color.GREEN);
		// A text file with a .bak name sits among the stickers, yet the grid and rutasStickers
		// must both hold only the two real images.
		FileWriter roto = new FileWriter(new File(Environment.getExternalStorageDirectory(), "halloweenstickers/stickers/saved_3.png.bak"));
		roto.write("no image");
		roto.close();
		Galeria galeria = Robolectric.buildActivity(Galeria.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		GridLayout grid = (GridLayout) galeria.findViewById(R.id.tl_stickers);
		assertEquals(2, grid.getChildCount());
		assertEquals(2, galeria.rutasStickers.size());

		grid.getChildAt(0).performClick();
		// Entering move mode and then deleting must leave move mode. The next tap on cell 0 must
		// select it in blue instead of finishing a move.
		galeria.findViewById(R.id.gal_mover).performClick();
		galeria.findViewById(R.id.gal_borrar).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		grid.getChildAt(0).performClick();
		assertEquals(Color.BLUE, ((ColorDrawable) grid.getChildAt(0).getBackground()).getColor());
	}
}
