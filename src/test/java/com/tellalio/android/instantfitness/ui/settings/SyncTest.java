/*
 * Exercises sync end to end: logs and favourites are written with the Database helper, Manually
 * Synchronize or Auto Sync sends them, and the result is read from the alert text or the database.
 * switchDevice swaps the database file and the sync timestamps with a saved set, so one app
 * instance plays two devices of the same account in turn. The saved set lives in instance fields,
 * so within a test the first switch always creates a fresh device. Other tests cover paging of
 * favourites, a malformed log and the millisecond date format.
 */
package com.tellalio.android.instantfitness.ui.settings;

import android.content.Context;
import android.widget.CheckBox;

import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.Screens;
import com.tellalio.android.instantfitness.common.api.AZUser;
import com.tellalio.android.instantfitness.data.Database;
import com.tellalio.android.instantfitness.data.fitness.DataCircuitWorkoutLog;
import com.tellalio.android.instantfitness.data.fitness.DataObjectLabel;
import com.tellalio.android.instantfitness.global.Globals;
import com.tellalio.android.instantfitness.sync.ClientSyncEngine;
import com.tellalio.android.instantfitness.sync.SyncManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Manually Synchronize and Auto Sync from Settings, with a second device of the same user, against
 * the server stand-in. Logs and favourites are stored as the app's screens store them.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	/**
	 * Keys of the sync timestamps kept by Globals; with the database file they are what
	 * switchDevice treats as a device.
	 */
	private static final String[] MARKS = {"last-sync-client", "last-sync-client-from-server", "start-sync-server", "end-sync-server"};

	/**
	 * Null until the first switch; afterwards holds the other device's database bytes, with its
	 * marks in otherMarks in MARKS order.
	 */
	private byte[] otherDatabase;
	private long[] otherMarks;

	@Test
	public void uploadSecondDeviceDownloadsDeletionTravels() throws Exception {
		SettingsScreen.signUp();
		SettingsScreen s = new SettingsScreen();
		DataCircuitWorkoutLog log = saveLog(s.main);
		favorite(s.main, true);

		assertEquals("Success: Your logs have been successfully synced.", SettingsScreen.message(s.sync()));
		// A second sync right after the first finds nothing, which shows the first one cleared
		// what was pending.
		assertEquals("Success: Nothing to be synced", SettingsScreen.message(s.sync()));

		// A second device of the same user: its own database, synced for the first time.
		switchDevice(s.main);
		assertEquals("Success: Your logs have been successfully synced.", SettingsScreen.message(s.sync()));
		Database db = new Database(s.main);
		// Loaded by the uuid that both devices share for the log.
		DataCircuitWorkoutLog copy = new DataCircuitWorkoutLog(log.uuid, db);
		assertEquals("Full Body Blast", copy.workout_name);
		assertEquals(log.reading_on_utc, copy.reading_on_utc);
		assertTrue(new DataObjectLabel().exerciseExistsInFavorite("1", db));
		db.dispose();

		// Deleted there, as the timeline and the exercise screen delete, then back on the first.
		copy.updated_on = new Date();
		copy.deleted_on = new Date();
		copy.dirty = true;
		submit(s.main, copy);
		favorite(s.main, false);
		assertEquals("Success: Your logs have been successfully synced.", SettingsScreen.message(s.sync()));
		switchDevice(s.main);
		// Back on the first device, this sync must bring down the deletion made on the second.
		assertEquals("Success: Your logs have been successfully synced.", SettingsScreen.message(s.sync()));
		db = new Database(s.main);
		assertNotNull(new DataCircuitWorkoutLog(log.uuid, db).deleted_on);
		assertFalse(new DataObjectLabel().exerciseExistsInFavorite("1", db));
		db.dispose();

		// A token the server doesn't know.
		AZUser.setToken("expired", s.main);
		// The server does not accept this token, and the alert reports it as not logged in.
		assertEquals("Error: Not logged in", SettingsScreen.message(s.sync()));
	}

	@Test
	public void autoSyncUploadsASavedLog() throws Exception {
		SettingsScreen.signUp();
		SettingsScreen s = new SettingsScreen();
		((CheckBox) s.row(0, 1).findViewById(R.id.cell_gradient_exercise_checkbox)).performClick();
		String uuid = saveLog(s.main).uuid;
		// Checked before waiting: saving a log with Auto Sync on must start a sync by itself.
		assertTrue(SyncManager.getInstance().isSyncing);
		Screens.waitFor(() -> !SyncManager.getInstance().isSyncing);
		Database db = new Database(s.main);
		// A server_id longer than one character shows the upload reached the server and was
		// written back to the row.
		assertTrue(new DataCircuitWorkoutLog(uuid, db).server_id.length() > 1);
		db.dispose();
	}

	/** A finished workout's log, as the player saves it. */
	private static DataCircuitWorkoutLog saveLog(Context c) {
		DataCircuitWorkoutLog log = new DataCircuitWorkoutLog();
		log.uuid = Globals.getInstance().getUUID();
		// user_id is read from the logged-in account, so a signUp must have run before saveLog.
		log.user_id = Long.parseLong(AZUser.getUserID(c));
		log.time_zone = Globals.getInstance().getLocalTimeZoneName();
		log.workout_uuid = "1";
		log.workout_name = "Full Body Blast";
		log.workout_duration = 600;
		log.actual_duration = 540;
		// An empty exercise list in JSON form; the malformed-log test overwrites this column.
		log.ciruit_workout_exercises = "{\"workout_exercises\":[]}";
		// One Date object for all four stamps, so created, reading and updated times are equal.
		log.created_on = log.reading_on = log.reading_on_utc = log.updated_on = new Date();
		log.dirty = true;
		submit(c, log);
		return log;
	}

	private static void submit(Context c, DataCircuitWorkoutLog log) {
		Database db = new Database(c, true);
		db.dataCircuitWorkoutLog.add(log);
		db.submitChanges();
		db.dispose();
	}

	/** Exercise 1 made a favourite or no longer one, as the exercise screen does it. */
	private static void favorite(Context c, boolean on) {
		Database db = new Database(c, true);
		// Looked up by object uuid "1"; an object_label_id below 1 means no row exists yet, so the
		// fields of a new favourite are filled in.
		DataObjectLabel fav = new DataObjectLabel("1", db);
		if (fav.object_label_id < 1) {
			fav.object_type = "exercise";
			fav.label_type = "favorite";
			fav.object_uuid = "1";
			fav.uuid = Globals.getInstance().getUUID();
			fav.sort_order = 1;
		}
		fav.dirty = true;
		fav.updated_on = new Date();
		// Removing a favourite sets deleted_on to the same stamp as updated_on; adding one clears
		// it.
		fav.deleted_on = on ? null : fav.updated_on;
		db.dataObjectLabel.add(fav);
		db.submitChanges();
		db.dispose();
	}

	/**
	 * Swaps what makes this a device (its database file and sync marks) with the other device's;
	 * the first time, the other device is a new one: its synced tables empty, never synced.
	 */
	private void switchDevice(Context c) throws Exception {
		File file = c.getDatabasePath("db_healthycloud.sqlite");
		// Read in full before anything changes, because this becomes the other device's state
		// after the swap.
		byte[] database = Files.readAllBytes(file.toPath());
		long[] marks = new long[MARKS.length];
		for (int i = 0; i < MARKS.length; i++) {
			marks[i] = Globals.getInstance().getLastSync(MARKS[i], c);
		}
		if (otherDatabase == null) {
			// First switch: client records are cleared and start-sync-server is zeroed, so this
			// device syncs as if it never had.
			new ClientSyncEngine(c).ClearClientRecords();
			Globals.getInstance().setLastSync(0L, "start-sync-server", c);
		} else {
			// Later switches overwrite the file with the saved bytes and restore the matching
			// marks.
			Files.write(file.toPath(), otherDatabase);
			for (int i = 0; i < MARKS.length; i++) {
				Globals.getInstance().setLastSync(otherMarks[i], MARKS[i], c);
			}
		}
		// The state read above is kept, so each call toggles between the two devices.
		otherDatabase = database;
		otherMarks = marks;
	}

	@Test
	public void favouritesOfASecondPageArriveAfterANewerLog() throws Exception {
		SettingsScreen.signUp();
		SettingsScreen s = new SettingsScreen();
		// More favourites than the server sends in one page, then a log changed after them.
		Database db = new Database(s.main, true);
		// 101 favourites are more than one page from the server, so the second device must fetch a
		// second page.
		for (int i = 1; i <= 101; i++) {
			DataObjectLabel fav = new DataObjectLabel();
			fav.object_uuid = String.valueOf(i);
			fav.object_type = "exercise";
			fav.label_type = "favorite";
			fav.uuid = Globals.getInstance().getUUID();
			fav.deleted_on = null;
			db.dataObjectLabel.add(fav);
		}
		db.submitChanges();
		db.dispose();
		assertEquals("Success: Your logs have been successfully synced.", SettingsScreen.message(s.sync()));
		// The log is saved after the favourites, so it is newer than the last favourite; the
		// second device must still get every page of favourites.
		saveLog(s.main);
		assertEquals("Success: Your logs have been successfully synced.", SettingsScreen.message(s.sync()));

		switchDevice(s.main);
		assertEquals("Success: Your logs have been successfully synced.", SettingsScreen.message(s.sync()));
		db = new Database(s.main);
		for (int i = 1; i <= 101; i++) {
			assertTrue(String.valueOf(i), new DataObjectLabel().exerciseExistsInFavorite(String.valueOf(i), db));
		}
		db.dispose();
	}

	@Test
	public void aLogWhoseExercisesAreNoJsonObjectEndsTheSyncWithAnError() throws Exception {
		SettingsScreen.signUp();
		SettingsScreen s = new SettingsScreen();
		String uuid = saveLog(s.main).uuid;
		Database db = new Database(s.main);
		// Raw SQL puts an empty string in place of the JSON, bypassing the model, so the bad value
		// reaches the upload.
		db.getWritableDatabase().execSQL("update circuit_workout_logs set ciruit_workout_exercises=? where uuid=?", new Object[] { "", uuid });
		db.dispose();
		assertEquals("Error: Error while uploading data", SettingsScreen.message(s.sync()));
	}

	@Test
	public void aDateWithMillisecondsFormats() {
		// 1234 ms after the epoch is 1 second and 234 ms, so the formatted time must end with
		// ":01.234".
		assertTrue(Globals.getInstance().getUTCFormateDateMilli(new Date(1234)).endsWith(":01.234"));
	}
}
