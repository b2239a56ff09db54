/*
 * Checks Splash's routing and ads. Each of three buttons starts its own screen, only the "inter"
 * extra leads to an interstitial, and the more-apps button logs an app wall request under
 * IntelecAds.
 */
package com.sylarex.crea.halloweenstickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	/**
	 * ultimoInterstitial is static and outlives each test, so it is reset to 0 before each one.
	 * The tests read it staying 0 or becoming positive to tell whether an interstitial was asked
	 * for.
	 */
	@Before
	public void limpiar() {
		Common.ultimoInterstitial = 0;
	}

	@Test
	public void cadaBotonAbreSuPantalla() {
		int[] botones = {R.id.splash_crear, R.id.splash_editor, R.id.splash_galeria};
		Class<?>[] pantallas = {Creator_nuevo.class, Editor.class, Galeria.class};
		for (int i = 0; i < botones.length; i++) {
			// A fresh Splash is built for each button, since every click finishes the screen.
			Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
			splash.findViewById(botones[i]).performClick();
			assertEquals(pantallas[i].getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		}
		assertEquals("sin inter no hay interstitial", 0, Common.ultimoInterstitial);
	}

	@Test
	public void interPideUnInterstitial() {
		Robolectric.buildActivity(Splash.class, new Intent().putExtra("inter", true)).setup();
		assertTrue(Common.ultimoInterstitial > 0);
	}

	@Test
	public void masAppsPideElMuro() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		splash.findViewById(R.id.splash_mas).performClick();
		assertTrue(ShadowLog.getLogsForTag("IntelecAds").stream().anyMatch(l -> l.msg.equals("cargarAppWall " + Common.tagAppWall)));
	}
}
