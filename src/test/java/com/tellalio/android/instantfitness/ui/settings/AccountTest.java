/*
 * Covers accounts from Settings: SettingsScreen drives the screen and its forms, and AZUser reads
 * the stored login. The tests create an account, reject a duplicate and a wrong password, and log
 * in again to the same id. They also ask before clearing another user's favourite, and record
 * every requested URL to check the password is in none.
 */
package com.tellalio.android.instantfitness.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.Screens;
import com.tellalio.android.instantfitness.common.api.AZUser;
import com.tellalio.android.instantfitness.data.Database;
import com.tellalio.android.instantfitness.data.fitness.DataObjectLabel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * New account, log out, log in again and a wrong password, from Settings against the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void newAccountThenLogInAndWrongPassword() throws Exception {
		SettingsScreen s = new SettingsScreen();
		// A nanoTime suffix keeps the email unique per run, so only the second sign-up below meets
		// an existing account.
		String email = "u" + System.nanoTime() + "@test.example";
		s.main.findViewById(R.id.newAccount).performClick();
		NewAccountActivity create = Screens.open(s.started());
		// The password holds a space and a plus, and the later login with the same string must
		// succeed.
		SettingsScreen.submit(create, email, "pass word+1");
		assertTrue(create.isFinishing());
		String userId = AZUser.getUserID(s.main);
		// A positive numeric user id shows the account was created and stored.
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
		// A failed login keeps the form open and the user logged out, with the error shown in the
		// alert.
		assertFalse(login.isFinishing());
		assertFalse(AZUser.isLoggedIn(s.main));
		assertEquals("Error: Login Failed:Invalid email or password", SettingsScreen.message(ShadowAlertDialog.getLatestAlertDialog()));

		SettingsScreen.submit(login, email, "pass word+1");
		assertTrue(login.isFinishing());
		// Logging in again restores the id created above.
		assertEquals(userId, AZUser.getUserID(s.main));
		s.back();
		assertTrue(Screens.show(s.main, "settings-logged-in-again").contains(email + " (Log Out)"));
	}

	@Test
	public void anotherUsersRecordsAreClearedOnlyWhenAgreed() throws Exception {
		new SettingsScreen();
		SettingsScreen.signUp();
		Context app = RuntimeEnvironment.getApplication();
		String first = AZUser.getUserID(app);
		Database db = new Database(app, true);
		DataObjectLabel fav = new DataObjectLabel();
		fav.object_uuid = "1";
		fav.object_type = "exercise";
		fav.label_type = "favorite";
		fav.deleted_on = null;
		db.dataObjectLabel.add(fav);
		db.submitChanges();
		// The favourite is stored while the first user is logged in, before any account change.
		assertTrue(fav.exerciseExistsInFavorite("1", db));
		db.dispose();

		// A new account on a device that holds the first user's favourite: No undoes the login.
		SettingsScreen.signUp();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(AZUser.isLoggedIn(app));
		// No leaves the user logged out with the first user's id still stored.
		assertEquals(first, AZUser.getUserID(app));

		SettingsScreen.signUp();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(AZUser.isLoggedIn(app));
		// Yes logs in the new user and deletes the earlier favourite.
		assertNotEquals(first, AZUser.getUserID(app));
		db = new Database(app);
		assertFalse(new DataObjectLabel().exerciseExistsInFavorite("1", db));
		db.dispose();
	}

	@Test
	public void newAccountAndLogInSendThePasswordInNoUrl() throws Exception {
		SettingsScreen s = new SettingsScreen();
		List<String> urls = new ArrayList<String>();
		// HttpURLConnection asks the default cache for every URL it requests.
		ResponseCache.setDefault(new ResponseCache() {
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				urls.add(uri.toString());
				// Null means no cached answer, so every request still goes to the network after
				// being recorded.
				return null;
			}

			public CacheRequest put(URI uri, URLConnection connection) {
				return null;
			}
		});
		try {
			String email = SettingsScreen.signUp();
			AZUser.logout(s.main);
			LoginActivity login = Screens.open(new Intent(s.main, LoginActivity.class));
			SettingsScreen.submit(login, email, "secret1");
			assertTrue(login.isFinishing());
		} finally {
			// The default cache is process-wide, so it is reset even when a step fails.
			ResponseCache.setDefault(null);
		}
		// The password must appear in no requested URL, so it has to travel some other way.
		assertFalse(urls.toString(), urls.toString().contains("secret1"));
	}

	private static void answer(int button) {
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		// Both answers expect Change Account to be the latest alert; idling after the click lets
		// its handler finish.
		assertEquals("Change Account", shadowOf(question).getTitle());
		question.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}
}
