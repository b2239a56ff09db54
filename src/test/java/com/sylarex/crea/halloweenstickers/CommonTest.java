/*
 * Checks that Common shows at most one interstitial a minute, counting the shows by the log lines
 * it writes under the tag IntelecAds.
 */
package com.sylarex.crea.halloweenstickers;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

	static long mostrados() {
		return ShadowLog.getLogsForTag("IntelecAds").stream()
				.filter(l -> l.msg.equals("mostrarInterstitial " + Common.tagNuestroInterstitial)).count();
	}

	@Test
	public void unInterstitialPorMinuto() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Common common = new Common();
		// Setting the last show to zero lets the first call show. The second call, made right
		// after, is held back. Moving the last show 60000 ms into the past lets a third call show.
		Common.ultimoInterstitial = 0;
		common.cargarInterstitialOp(activity);
		common.cargarInterstitialOp(activity);
		assertEquals(1, mostrados());
		Common.ultimoInterstitial = System.currentTimeMillis() - 60000;
		common.cargarInterstitialOp(activity);
		assertEquals(2, mostrados());
	}
}
