/*
 * Drives the sticker maker under Robolectric as a user would: pick a photo through a faked picker
 * answer, turn it, paint with synthetic touches, crop, save, and reopen saved stickers. The
 * helpers write one-colour PNGs to external storage, answer the picker the activity started, and
 * replay a touch path. The tests then check visibilities, or read back saved files or a drawing of
 * the content view pixel by pixel.
 */
package com.sylarex.crea.halloweenstickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class Creator_nuevoTest {

	/**
	 * Creates the parent folders first, so a name that carries a path such as
	 * halloweenstickers/stickers/saved_1.png also works. The returned file is used for a Uri or
	 * for the "file" extra.
	 */
	static File png(String nombre, int ancho, int alto, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File f = new File(Environment.getExternalStorageDirectory(), nombre);
		f.getParentFile().mkdirs();
		FileOutputStream salida = new FileOutputStream(f);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, salida);
		salida.close();
		return f;
	}

	/** Answers the picker that the activity just started with a PNG of that colour. */
	static void elegirFoto(Activity activity, int color) throws Exception {
		Intent pedido = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pedido.getAction());
		File foto = png("foto.png", 200, 100, color);
		shadowOf(activity).receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
		// Idling the main looper runs whatever handling the result posted, so the photo is in
		// place before the caller's asserts run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The first point is sent as ACTION_DOWN, the last as ACTION_UP and any in between as
	 * ACTION_MOVE, 20 ms apart. With two points there is no move at all, so callers repeat the end
	 * point to get one move before the up.
	 */
	static void tocar(View v, float[]... puntos) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < puntos.length; i++) {
			int accion = i == 0 ? MotionEvent.ACTION_DOWN : i == puntos.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, accion, puntos[i][0], puntos[i][1], 0));
		}
	}

	@Test
	public void recortaYGuardaUnStickerTransparenteDondeSePinto() throws Exception {
		Creator_nuevo activity = Robolectric.buildActivity(Creator_nuevo.class).setup().get();
		activity.findViewById(R.id.creator_galeria_inicio).performClick();
		elegirFoto(activity, Color.RED);
		assertEquals(View.GONE, activity.findViewById(R.id.popupInicio).getVisibility());
		int ancho = activity.foto.getWidth(), alto = activity.foto.getHeight();

		// Turning left swaps the sides, so a 200 by 100 picture becomes 100 wide and 200 high. The
		// old width ancho is now the height.
		activity.findViewById(R.id.izq).performClick();
		assertEquals(ancho, activity.foto.getHeight());
		activity.findViewById(R.id.giro_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The photo stands centred in the drawing view: paint its upper half with one stroke.
		ViewGroup contenido = (ViewGroup) activity.findViewById(R.id.contenido);
		DrawingView dv = activity.dv;
		// The turned photo is alto wide and ancho high, centred the way DrawingView.total centres
		// it. So izq and arriba are its top-left corner in view pixels, as long as it has not been
		// moved or zoomed.
		float izq = (dv.getWidth() - alto) / 2f, arriba = (dv.getHeight() - ancho) / 2f;
		dv.setTamanyo(ancho / 2);
		// The stroke runs along the photo's top edge from 20 px left of it to 20 px right of it,
		// so the band reaches both side edges. The width set just above is ancho/2 screen pixels.
		tocar(dv, new float[] {izq - 20, arriba}, new float[] {izq + alto + 20, arriba}, new float[] {izq + alto + 20, arriba});

		activity.findViewById(R.id.mascara_ok).performClick();
		// The view added last to contenido is taken as the crop frame. It is dragged corner to
		// corner over the turned photo, from izq,arriba to the opposite corner.
		View recortador = contenido.getChildAt(contenido.getChildCount() - 1);
		tocar(recortador, new float[] {izq, arriba}, new float[] {izq + alto, arriba + ancho}, new float[] {izq + alto, arriba + ancho});
		recortar(activity);
		activity.findViewById(R.id.preview_ok).performClick();

		File[] guardados = new File(activity.RUTA_FOTOS).listFiles();
		assertEquals(1, guardados.length);
		// Saved stickers are named saved_, then digits, then .png. The gallery and editor tests
		// create files by hand in this same form.
		assertTrue(guardados[0].getName().matches("saved_\\d+\\.png"));
		Bitmap sticker = BitmapFactory.decodeFile(guardados[0].getPath());
		// The sticker is as wide as the turned photo. Two rows down from the top, inside the
		// painted band, the pixel must be transparent. Three rows up from the bottom, never
		// painted, it keeps the photo's red.
		assertEquals(alto, sticker.getWidth());
		assertEquals(Color.TRANSPARENT, sticker.getPixel(alto / 2, 2));
		assertEquals(Color.RED, sticker.getPixel(alto / 2, ancho - 3));
		// Once saved, the screen goes back to the home screen.
		assertEquals(Splash.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cancelarLaFotoYNoMostrarMasElTutorial() throws Exception {
		Creator_nuevo activity = Robolectric.buildActivity(Creator_nuevo.class).setup().get();
		activity.findViewById(R.id.creator_galeria_inicio).performClick();
		// The picker is answered with a cancel and null data, and the start popup must stay up.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.popupInicio).getVisibility());

		activity.findViewById(R.id.creator_galeria_inicio).performClick();
		elegirFoto(activity, Color.RED);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tuto1).getVisibility());
		// The ticked choice must outlive this activity. The fresh instance built below picks a
		// photo again and must keep tuto1 hidden.
		activity.findViewById(R.id.tuto1_check).performClick();
		activity.findViewById(R.id.tuto1_ok).performClick();

		activity = Robolectric.buildActivity(Creator_nuevo.class).setup().get();
		activity.findViewById(R.id.creator_galeria_inicio).performClick();
		elegirFoto(activity, Color.RED);
		assertEquals(View.GONE, activity.findViewById(R.id.tuto1).getVisibility());
	}

	@Test
	public void unStickerGuardadoAbreEnLaMascaraDondeSePintaBorraYMueve() throws Exception {
		// A sticker stored under halloweenstickers/stickers and passed in the "file" extra opens
		// straight in the mask menu, with no start popup.
		File guardado = png("halloweenstickers/stickers/saved_1.png", 100, 100, Color.BLUE);
		Creator_nuevo activity = Robolectric.buildActivity(Creator_nuevo.class,
				new Intent().putExtra("file", guardado.getPath())).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_mascara).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.popupInicio).getVisibility());
		View contenido = activity.findViewById(R.id.contenido);
		// Points are taken at the centre of contenido, where the sticker is expected to stand.
		float cx = contenido.getWidth() / 2f, cy = contenido.getHeight() / 2f;
		float[] centro = {cx, cy};

		// enmascarar paints white at the tapped point. borrar then erases at the same point, and
		// the sticker's blue shows again.
		activity.findViewById(R.id.enmascarar).performClick();
		tocar(activity.dv, centro, centro);
		assertEquals(Color.WHITE, Creator_nuevo.getBitmapFromView(contenido).getPixel((int) cx, (int) cy));
		activity.findViewById(R.id.borrar).performClick();
		tocar(activity.dv, centro, centro);
		assertEquals(Color.BLUE, Creator_nuevo.getBitmapFromView(contenido).getPixel((int) cx, (int) cy));

		activity.findViewById(R.id.enmascarar).performClick();
		tocar(activity.dv, centro, centro);
		// After ampliar, a 40 px drag to the right is expected to move the sticker. The white dot,
		// held in the photo's own pixels, travels to cx + 40, blue shows at the old centre, and 30
		// px left of centre reads white.
		activity.findViewById(R.id.ampliar).performClick();
		tocar(activity.dv, centro, new float[] {cx + 40, cy}, new float[] {cx + 40, cy});
		Bitmap vista = Creator_nuevo.getBitmapFromView(contenido);
		assertEquals(Color.WHITE, vista.getPixel((int) cx + 40, (int) cy));
		assertEquals(Color.BLUE, vista.getPixel((int) cx, (int) cy));
		assertEquals(Color.WHITE, vista.getPixel((int) cx - 30, (int) cy));
	}

	@Test
	public void trasDescartarLaMascaraSeSigueRecortando() throws Exception {
		File guardado = png("halloweenstickers/stickers/saved_1.png", 100, 100, Color.BLUE);
		Creator_nuevo activity = Robolectric.buildActivity(Creator_nuevo.class,
				new Intent().putExtra("file", guardado.getPath())).setup().get();
		activity.findViewById(R.id.mascara_ok).performClick();
		activity.findViewById(R.id.recortar_cancel).performClick();
		activity.findViewById(R.id.mascara_cancel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.mascara_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup contenido = (ViewGroup) activity.findViewById(R.id.contenido);
		assertEquals(2, contenido.getChildCount());
		tocar(contenido, new float[] {10, 10}, new float[] {60, 60}, new float[] {60, 60});
		assertNotNull(activity.cuadro_recorte);
	}

	/**
	 * Cropping ends off the main thread behind the progress dialog pd. So this polls up to 100
	 * times, 50 ms apart (about five seconds), idling the looper each time so posted results run,
	 * and fails if the dialog is still showing.
	 */
	static void recortar(Creator_nuevo activity) throws Exception {
		activity.findViewById(R.id.recortar_ok).performClick();
		for (int i = 0; i < 100 && activity.pd.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(activity.pd.isShowing());
	}

	@Test
	public void unRecorteVacioOFueraDelBordeYUnFalloAlGuardar() throws Exception {
		File guardado = png("halloweenstickers/stickers/saved_1.png", 100, 100, Color.BLUE);
		Creator_nuevo activity = Robolectric.buildActivity(Creator_nuevo.class,
				new Intent().putExtra("file", guardado.getPath())).setup().get();
		activity.findViewById(R.id.mascara_ok).performClick();
		View contenido = activity.findViewById(R.id.contenido);
		float[] dentro = {10, 10}, fuera = {contenido.getWidth() + 50, contenido.getHeight() + 50};

		// A touch with no drag makes an empty frame. Cropping must then leave the cropper up and
		// show no preview.
		tocar(activity.recortador, dentro, dentro);
		recortar(activity);
		assertEquals(View.VISIBLE, activity.recortador.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.preview).getVisibility());

		// The drag ends 50 px past the bottom-right corner, and the crop is expected to stop at
		// the content's edge. Starting at x = 10, the result is the width minus 10; on a view 480
		// px wide it would be 470.
		tocar(activity.recortador, dentro, fuera, fuera);
		recortar(activity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.preview).getVisibility());
		assertEquals(contenido.getWidth() - 10, activity.transparente.getWidth());

		// With the sticker file and then the RUTA_FOTOS folder deleted, saving is expected to
		// fail. No screen is started, and the preview stays up.
		guardado.delete();
		new File(activity.RUTA_FOTOS).delete();
		activity.findViewById(R.id.preview_ok).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.preview).getVisibility());
	}
}
