package com.tellalio.android.instantfitness.ui.settings;

import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.Screens;
import com.tellalio.android.instantfitness.common.api.AZUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * New account, log out, log in again and a wrong password, from Settings against the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void newAccountThenLogInAndWrongPassword() throws Exception {
		SettingsScreen s = new SettingsScreen();
		String email = "u" + System.nanoTime() + "@test.example";
		s.main.findViewById(R.id.newAccount).performClick();
		NewAccountActivity create = Screens.open(s.started());
		SettingsScreen.submit(create, email, "pass word+1");
		assertTrue(create.isFinishing());
		String userId = AZUser.getUserID(s.main);
		assertTrue(Long.parseLong(userId) > 0);
		s.back();
		assertTrue(Screens.show(s.main, "settings-new-account").contains(email + " (Log Out)"));

		// Logged out, the same email can't make a second account.
		s.click(0, 2);
		s.main.findViewById(R.id.newAccount).performClick();
		create = Screens.open(s.started());
		SettingsScreen.submit(create, email, "other");
		assertFalse(create.isFinishing() || AZUser.isLoggedIn(s.main));
		assertEquals("Error: New Account Failed:An account with this email already exists",
				SettingsScreen.message(ShadowAlertDialog.getLatestAlertDialog()));

		s.main.findViewById(R.id.logIn).performClick();
		LoginActivity login = Screens.open(s.started());
		SettingsScreen.submit(login, email, "wrong");
		assertFalse(login.isFinishing());
		assertFalse(AZUser.isLoggedIn(s.main));
		assertEquals("Error: Login Failed:Invalid email or password", SettingsScreen.message(ShadowAlertDialog.getLatestAlertDialog()));

		SettingsScreen.submit(login, email, "pass word+1");
		assertTrue(login.isFinishing());
		assertEquals(userId, AZUser.getUserID(s.main));
		s.back();
		assertTrue(Screens.show(s.main, "settings-logged-in-again").contains(email + " (Log Out)"));
	}
}
