/*
 * Follows the paid app's launch from its own splash activity through the shared welcome and main
 * activities. Each screen is saved through Screens.show, and each handoff is read with
 * Screens.nextStarted.
 */
package com.tellalio.android.instantfitness.paid;

import android.content.Intent;

import com.tellalio.android.instantfitness.Screens;
import com.tellalio.android.instantfitness.global.Globals;
import com.tellalio.android.instantfitness.paid.ui.SplashActivity;
import com.tellalio.android.instantfitness.ui.MainActivity;
import com.tellalio.android.instantfitness.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/**
 * The paid app from its launcher: every series, the same path through welcome to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaidStartTest {

	@Test
	public void launchOpensWelcomeThenMainWithAllSeries() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The paid splash must report a series id of -1, read before the splash hands off to the
		// next screen.
		assertEquals(-1, Globals.getInstance().getSeriesID(splash).intValue());
		Screens.show(splash, "paid-1-splash");
		Intent next = Screens.nextStarted(splash);
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

		WelcomeActivity welcome = Screens.open(next);
		Screens.show(welcome, "paid-2-welcome");
		// Start leads on to the main screen, whose intent is opened and captured without further
		// checks.
		welcome.findViewById(R.id.btn_start).performClick();
		next = Screens.nextStarted(welcome);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		Screens.show(Screens.open(next), "paid-3-main");
	}
}
