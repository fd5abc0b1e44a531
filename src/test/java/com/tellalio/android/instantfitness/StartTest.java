package com.tellalio.android.instantfitness;

import android.content.Intent;

import com.tellalio.android.instantfitness.global.Globals;
import com.tellalio.android.instantfitness.ui.MainActivity;
import com.tellalio.android.instantfitness.ui.SplashActivity;
import com.tellalio.android.instantfitness.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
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
		assertEquals(1.0f, Globals.getInstance().getCurrentDBVersion(splash), 0f);

		WelcomeActivity welcome = Screens.open(next);
		Screens.show(welcome, "free-2-welcome");
		welcome.findViewById(R.id.btn_start).performClick();
		next = Screens.nextStarted(welcome);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		MainActivity main = Screens.open(next);
		Screens.show(main, "free-3-main");

		// A second launch skips the database build and the welcome screen.
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), Screens.nextStarted(splash).getComponent().getClassName());
	}
}
