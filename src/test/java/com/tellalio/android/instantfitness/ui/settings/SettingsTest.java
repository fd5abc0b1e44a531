/*
 * Walks the Settings list section by section and checks what each row does, through the intents it
 * starts and the dialogs it shows. The group and child indexes passed to click and row follow the
 * list's layout, so reordering sections breaks these tests. The logged-out rows are checked first;
 * then credentials are written with AZUser and the screen is resumed so it rebuilds its rows. A
 * second test opens the login screen from Settings and checks that its other sign-in button starts
 * the SDK's login activity. press and chosen open up dialog buttons and chooser intents.
 */
package com.tellalio.android.instantfitness.ui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;

import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.Screens;
import com.tellalio.android.instantfitness.common.api.AZUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings from the main screen's drawer: the account rows logged out and logged in, and what
 * each other row does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	@Test
	public void rowsAndWhatEachDoes() throws Exception {
		SettingsScreen s = new SettingsScreen();
		String texts = Screens.show(s.main, "settings-logged-out");
		// Screens.show returns the screen's texts, which also serve as the assertion message, so a
		// failure prints what was shown.
		assertTrue(texts, texts.contains("Log In") && texts.contains("New Account") && !texts.contains("Auto Sync"));
		s.main.findViewById(R.id.logIn).performClick();
		assertEquals(LoginActivity.class.getName(), s.started().getComponent().getClassName());
		s.main.findViewById(R.id.newAccount).performClick();
		assertEquals(NewAccountActivity.class.getName(), s.started().getComponent().getClassName());

		// Logged in as a login stores it: sync rows and the log-out row with the user's name.
		AZUser.setToken("token1", s.main);
		AZUser.setUserName("ann@test.example", s.main);
		// The rows are rebuilt only on resume, so back is needed after the token is stored.
		s.back();
		texts = Screens.show(s.main, "settings-logged-in");
		assertTrue(texts, texts.contains("Manually Synchronize") && texts.contains("Auto Sync") && texts.contains("ann@test.example (Log Out)"));
		((CheckBox) s.row(0, 1).findViewById(R.id.cell_gradient_exercise_checkbox)).performClick();
		assertTrue(AZUser.autoSync(s.main));
		// Once logged in, group 0 child 2 is the log-out row; the click must clear the login
		// state.
		s.click(0, 2);
		assertFalse(AZUser.isLoggedIn(s.main));
		assertTrue(Screens.show(s.main, "settings-logged-out-again").contains("New Account"));

		s.click(1, 0);
		assertEquals("market://details?id=" + s.main.getPackageName(), s.started().getDataString());
		s.click(1, 1);
		// The row's dialog offers two ways to share; the positive button picks the text message,
		// whose body must carry the play_url string.
		press(DialogInterface.BUTTON_POSITIVE);
		Intent sms = chosen(s.started());
		assertEquals("sms:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains(s.main.getString(R.string.play_url)));
		s.click(1, 1);
		press(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(chosen(s.started()).getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Google Play"));
		s.click(1, 2);
		Intent support = chosen(s.started());
		assertEquals("support@sampleapp.example", support.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(support.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Instant Fitness v1.0 Android Support: "));

		// One file is placed in the video folder so the delete is checked on a folder that is not
		// empty.
		File videos = new File(Environment.getExternalStorageDirectory(), s.main.getString(R.string.fitness_video_path));
		videos.mkdirs();
		assertTrue(new File(videos, "Crunch.mp4").createNewFile());
		s.click(2, 0);
		press(DialogInterface.BUTTON_POSITIVE);
		// The positive answer must remove the folder itself, not just the files in it.
		assertFalse(videos.exists());

		s.click(3, 0);
		assertTrue(SettingsScreen.message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Legal: Terms of Use"));
		s.click(4, 0);
		assertEquals("http://www.facebook.com/sampleapp", s.started().getDataString());
		s.click(4, 1);
		assertEquals("http://www.twitter.com/sampleapp", s.started().getDataString());
	}

	@Test
	public void facebookButtonOpensTheSdkLogin() throws Exception {
		SettingsScreen s = new SettingsScreen();
		s.main.findViewById(R.id.logIn).performClick();
		LoginActivity login = Screens.open(s.started());
		Screens.show(login, "login");
		login.findViewById(R.id.login_facebook).performClick();
		// Screens.nextStarted reads the intents started by the login screen, not by the main
		// activity.
		assertEquals("com.facebook.LoginActivity", Screens.nextStarted(login).getComponent().getClassName());
	}

	/**
	 * Always acts on the latest dialog, so it must come right after the tap that opens it; idling
	 * lets the click's work run.
	 */
	private static void press(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Fails unless the intent is a chooser, then returns the intent the chooser wraps.
	 */
	private static Intent chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}
}
