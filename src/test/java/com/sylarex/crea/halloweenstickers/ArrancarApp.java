/*
 * Finds the launcher activity through the package manager instead of naming it, and runs it
 * through its whole start-up with Robolectric. It then walks the window's view tree and draws the
 * decor view into a bitmap the size of the screen.
 */
package com.sylarex.crea.halloweenstickers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * Starts the app as a launcher does, under Robolectric: mvn -B test -Dtest=ArrancarApp. Prints the
 * words on the home screen's buttons and writes a picture of it to target/splash.png.
 */
@RunWith(RobolectricTestRunner.class)
public class ArrancarApp {

	@Test
	public void arrancar() throws Exception {
		Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<?> clase = Class.forName(lanzador.getComponent().getClassName());
		// setup takes the activity through create, start, resume and visible, so the decor view
		// gets measured and laid out. Before that its width and height would be zero, and
		// createBitmap rejects a zero size.
		android.app.Activity activity = Robolectric.buildActivity(clase.asSubclass(android.app.Activity.class), lanzador).setup().get();
		View raiz = activity.getWindow().getDecorView();
		imprimirBotones(raiz);
		Bitmap pantalla = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
		raiz.draw(new Canvas(pantalla));
		FileOutputStream salida = new FileOutputStream("target/splash.png");
		pantalla.compress(Bitmap.CompressFormat.PNG, 100, salida);
		salida.close();
		System.out.println("Screen written to target/splash.png");
	}

	/**
	 * Searches depth first. A Button is printed and not searched further, each child of any other
	 * ViewGroup is visited in order, and plain views print nothing.
	 */
	static void imprimirBotones(View v) {
		if (v instanceof Button) {
			System.out.println("[" + ((Button) v).getText() + "]");
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				imprimirBotones(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
