/*
 * Runs the photo editor under Robolectric. It places stickers from the saved-stickers folder on a
 * picked green photo, saves the result as a JPEG and shares it, and handles a picker answer that
 * arrives after the activity was recreated. The PNG and picker helpers come from
 * Creator_nuevoTest.
 */
package com.sylarex.crea.halloweenstickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	/**
	 * JPEG compression shifts colours slightly, so blue is checked by channel ranges instead of by
	 * equality with Color.BLUE.
	 */
	static boolean azul(int pixel) {
		return Color.blue(pixel) > 200 && Color.red(pixel) < 60 && Color.green(pixel) < 60;
	}

	@Test
	public void poneStickersGuardaYComparte() throws Exception {
		File guardado = Creator_nuevoTest.png("halloweenstickers/stickers/saved_1.png", 100, 100, Color.BLUE);
		// A text file with a .bak name sits beside the real sticker. The strip must still come out
		// at 8 entries while it is there.
		FileWriter roto = new FileWriter(guardado.getPath().replace("saved_1", "saved_0") + ".bak");
		roto.write("no image");
		roto.close();
		Editor editor = Robolectric.buildActivity(Editor.class).setup().get();
		editor.findViewById(R.id.editor_galeria_inicio).performClick();
		Creator_nuevoTest.elegirFoto(editor, Color.GREEN);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.tuto_editor).getVisibility());

		ViewGroup tira = (ViewGroup) editor.findViewById(R.id.ll_stickers);
		assertEquals(8, tira.getChildCount());
		// Taps the first and the eighth strip entries. After that the sticker popup menu must be
		// showing, and enlarge acts on the placed sticker.
		tira.getChildAt(0).performClick();
		tira.getChildAt(7).performClick();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.popup_menu_stickers).getVisibility());
		editor.findViewById(R.id.enlarge).performClick();

		editor.findViewById(R.id.editor_guardar).performClick();
		// Only names of the form saved_, digits, .jpg are counted, so PNG stickers or other files
		// in RUTA_FOTOS are not counted.
		File[] fotos = new File(editor.RUTA_FOTOS).listFiles((carpeta, nombre) -> nombre.matches("saved_\\d+\\.jpg"));
		assertEquals(1, fotos.length);
		Bitmap foto = BitmapFactory.decodeFile(fotos[0].getPath());
		View contenedor = editor.findViewById(R.id.contenedor);
		// The saved picture takes the size of the contenedor view, not that of the 200 by 100
		// photo.
		assertEquals(contenedor.getWidth(), foto.getWidth());
		assertEquals(contenedor.getHeight(), foto.getHeight());
		int cx = foto.getWidth() / 2, cy = foto.getHeight() / 2;
		assertTrue(azul(foto.getPixel(cx, cy)));
		// The 100 px sticker reaches 55 px from the centre only once enlarged.
		assertTrue(azul(foto.getPixel(cx + 55, cy + 55)));

		editor.findViewById(R.id.editor_compartir).performClick();
		Intent selector = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		Uri imagen = envio.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(imagen.getPath()).isFile());
		// The shared Uri must point to an existing file saved under RUTA_FOTOS with the saved_
		// prefix.
		assertTrue(imagen.getPath().startsWith(editor.RUTA_FOTOS + "/saved_"));
	}

	@Test
	public void laFotoQueLlegaTrasRecrearLaPantallaSePone() throws Exception {
		ActivityController<Editor> controlador = Robolectric.buildActivity(Editor.class).setup();
		controlador.get().findViewById(R.id.editor_galeria_inicio).performClick();
		Intent pedido = shadowOf(controlador.get()).getNextStartedActivityForResult().intent;
		// recreate replaces the activity before the picker answers. The result therefore reaches a
		// new Editor instance, which must still place the photo and hide the start popup.
		Editor editor = controlador.recreate().get();
		File foto = Creator_nuevoTest.png("foto.png", 200, 100, Color.GREEN);
		shadowOf(editor).receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
		assertEquals(View.GONE, editor.findViewById(R.id.popupInicio).getVisibility());
	}
}
