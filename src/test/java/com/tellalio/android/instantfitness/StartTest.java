/*
 * Drives the free app's first launch end to end. The splash activity is built, and the intent it
 * starts is opened as the welcome activity. Its start button leads to the main activity, whose Up
 * item toggles the navigation drawer. Each screen is saved by name through Screens.show, and
 * Screens.nextStarted reads each handoff. A second splash build then checks that the first run's
 * state sends it straight to the main screen.
 */
package com.tellalio.android.instantfitness;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.view.MenuItem;

import com.tellalio.android.instantfitness.global.Globals;
import com.tellalio.android.instantfitness.ui.MainActivity;
import com.tellalio.android.instantfitness.ui.SplashActivity;
import com.tellalio.android.instantfitness.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The free app from its launcher: the splash builds the database, the welcome screen shows once,
 * then the main screen opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void launchBuildsDatabaseThenWelcomeOnceThenMain() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Screens.show(splash, "free-1-splash");
		Intent next = Screens.nextStarted(splash);
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		// The database must be built by the time the splash starts the next screen; version 1.0 is
		// compared exactly, with a zero delta.
		assertEquals(1.0f, Globals.getInstance().getCurrentDBVersion(splash), 0f);

		WelcomeActivity welcome = Screens.open(next);
		Screens.show(welcome, "free-2-welcome");
		welcome.findViewById(R.id.btn_start).performClick();
		next = Screens.nextStarted(welcome);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		MainActivity main = Screens.open(next);
		Screens.show(main, "free-3-main");
		// Up opens the drawer, and again closes it.
		MenuItem up = new ActionMenuItem(main, 0, android.R.id.home, 0, 0, "");
		main.onOptionsItemSelected(up);
		// The drawer animates its slide, so its state is read only after settle has let frames
		// draw and the looper run.
		settle(main);
		assertTrue(main.mDrawerLayout.isDrawerOpen(GravityCompat.START));
		main.onOptionsItemSelected(up);
		settle(main);
		assertFalse(main.mDrawerLayout.isDrawerOpen(GravityCompat.START));

		// A second launch skips the database build and the welcome screen.
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), Screens.nextStarted(splash).getComponent().getClassName());
	}

	/** Draws frames while the looper runs, so the drawer's slide runs to its end. */
	private static void settle(MainActivity main) {
		// Forty rounds of one draw plus 20 ms of looper time give the slide 800 ms of clock on a
		// 480x800 canvas.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 40; i++) {
			main.getWindow().getDecorView().draw(canvas);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
	}
}
