/*
 * Drives the Settings screen the way a user reaches and taps it, for the settings and sync tests.
 * The constructor opens the main activity and its Settings section, then keeps the expandable
 * list. row and click turn a group and child into the list's flat position, and each tap idles the
 * main looper so the screen's handlers have run before the caller checks anything. The static
 * helpers fill in the login form and create an account on the server, waiting on a dialog, the
 * screen closing or SyncManager rather than on fixed delays.
 */
package com.tellalio.android.instantfitness.ui.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.Screens;
import com.tellalio.android.instantfitness.sync.SyncManager;
import com.tellalio.android.instantfitness.ui.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;


import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the Settings screen as a user reaches it (splash, main screen, drawer "Settings"),
 * with the server stand-in behind it (pom.xml points the app at http://127.0.0.1:8787).
 */
final class SettingsScreen {

	/**
	 * Kept so that back can pause and resume the same activity.
	 */
	final ActivityController<MainActivity> controller;
	final MainActivity main;
	final ExpandableListView list;

	SettingsScreen() throws Exception {
		controller = Screens.openMain();
		main = controller.get();
		Screens.openSection(main, "Settings");
		list = (ExpandableListView) main.findViewById(R.id.listview_fitnessmore);
	}

	/** The shown row `child` of section `group`. */
	View row(int group, int child) {
		int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		// getChildAt counts only the views on screen, so the flat position is shifted by the first
		// visible one; a row scrolled out of view gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps the row `child` of section `group`. */
	void click(int group, int child) {
		int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		// With a null view the list still calls its item click listener with the flat position;
		// the id argument passed is the child index.
		list.performItemClick(null, position, child);
		ShadowLooper.idleMainLooper();
	}

	/** The intent the screen started last. */
	Intent started() {
		// Robolectric's getNextStartedActivity removes the intent it returns, so a second call
		// with no new start gives null.
		return shadowOf(main).getNextStartedActivity();
	}

	/** Another screen closed: Settings comes back (pause, resume). */
	void back() {
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
	}

	/** Taps Manually Synchronize and waits for the sync's alert. */
	AlertDialog sync() throws InterruptedException {
		// A change stamped in the very millisecond a sync starts falls outside its upload window.
		Thread.sleep(2);
		click(0, 0);
		// The tap starts an asynchronous sync; waiting for isSyncing to drop means the result
		// dialog is already up when it is read.
		Screens.waitFor(() -> !SyncManager.getInstance().isSyncing);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
	}

	/** Fills in and sends a login or new account screen; returns once it closed or alerted. */
	static void submit(LoginActivity screen, String email, String password) {
		// Remembered so that a dialog left over from an earlier step does not count as this
		// submission's answer.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) screen.findViewById(R.id.login_email)).setText(email);
		((EditText) screen.findViewById(R.id.login_password)).setText(password);
		screen.findViewById(R.id.login_button).performClick();
		// Returns on either outcome, so callers must check the screen or the dialog themselves to
		// tell success from failure.
		Screens.waitFor(() -> screen.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != before);
	}

	/** A new account on the server, logged in (New Account screen). */
	static String signUp() throws Exception {
		// nanoTime makes each address new, so repeated runs against the same server never reuse an
		// existing account.
		String email = "u" + System.nanoTime() + "@test.example";
		submit(Screens.open(new Intent(RuntimeEnvironment.getApplication(), NewAccountActivity.class)), email, "secret1");
		return email;
	}
}
