/*
 * Drives FitnessCircuitPlayActivity under Robolectric on the built-in workout "if-builtin-abs-1"
 * and checks its countdown, exercise stages, controls and the dialogs it shows at the end. Before
 * each test, setUp rebuilds the tables and makes every shadow media clip 200 ms long. Each test
 * then opens the player with open() and moves it forward with runUntil. runUntil interleaves steps
 * of the main looper's clock with short real sleeps, so work posted to the looper and the player's
 * real-time timers both advance. Results are read from views, from the latest showing dialog, from
 * the activity's public fields and from the circuit_workout_logs table; WorkoutsTest reuses
 * runUntil.
 */
package com.tellalio.android.instantfitness.ui.workout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.Screens;
import com.tellalio.android.instantfitness.data.Database;
import com.tellalio.android.instantfitness.data.DatabaseScript;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The voice-guided player on "Abs Quick Start": 2 sets of 2 crunches with 3 s rests, then 2 timed
 * leg raise holds of 2 s. Every clip lasts 200 ms; the player's own timers run in real time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerTest {

	@Before
	public void setUp() {
		// Runs before every test so that the built-in workouts the tests open by uuid exist in the
		// database.
		new DatabaseScript(RuntimeEnvironment.getApplication()).generateDBTables();
		// MediaInfo(200, 0) gives every data source a 200 ms duration and no preparation delay, so
		// each clip ends after two 100 ms runUntil steps.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	/** Runs the main looper (100 ms of its clock a step) and real time until done holds. */
	public static void runUntil(BooleanSupplier done, int seconds) throws InterruptedException {
		// The deadline is in wall-clock time, and the long multiplication avoids int overflow;
		// once it passes while done is still false, the test fails with "timed out".
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Each round advances the looper 100 ms and then sleeps 20 ms of real time, so ten
			// rounds move the looper 1 s while at least 0.2 s really pass.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	/**
	 * The activity reads its workout from the "workout_uuid" extra, the same key the detail
	 * screen's start button sets.
	 */
	public static FitnessCircuitPlayActivity open(String uuid) throws Exception {
		return Screens.open(new Intent(RuntimeEnvironment.getApplication(), FitnessCircuitPlayActivity.class)
				.putExtra("workout_uuid", uuid));
	}

	public static AlertDialog dialog() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Gives null both when no dialog was ever shown and when the latest one is dismissed, so
		// runUntil(() -> dialog() != null) waits for a dialog that is currently up.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The actual duration stored for the workout's last log. */
	public static int storedDuration(String uuid) {
		Database db = new Database(RuntimeEnvironment.getApplication());
		Cursor c = db.getReadableDatabase().rawQuery(
				"select actual_duration from circuit_workout_logs where workout_uuid=? order by circuit_workout_log_id desc", new String[]{uuid});
		// Sorting by descending log id puts the newest log first; -1 means the workout has no log,
		// which never matches the positive durations asserted.
		int duration = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		db.dispose();
		return duration;
	}

	@Test
	public void countdownThenTheWholeWorkoutThenTheLogIsStoredAndShareOffered() throws Exception {
		// Full run with no skipping: the countdown, both crunch sets with their rest, then the leg
		// raise holds.
		FitnessCircuitPlayActivity p = open("if-builtin-abs-1");
		View root = p.getWindow().getDecorView();
		runUntil(() -> text(root, R.id.lblCountDown).equals("7"), 10);
		Screens.show(p, "workouts-4-countdown");
		// The countdown block becomes GONE when the countdown ends; the rep label then reaching
		// "2/2" means both reps of the first set have played.
		runUntil(() -> p.findViewById(R.id.layout_blockViewCountDown).getVisibility() == View.GONE, 10);
		runUntil(() -> text(root, R.id.lblRepDurationValue).equals("2/2"), 10);
		Screens.show(p, "workouts-5-player");
		runUntil(() -> p.findViewById(R.id.layout_restView).isShown(), 10);
		runUntil(() -> text(root, R.id.lblSetsValue).equals("2/2"), 10);
		// 15 s allows for the 3 s rest plus the second set of clips before the exercise changes.
		runUntil(() -> text(root, R.id.lbl_exerciseName).equals("Leg Raise"), 15);
		runUntil(() -> p.findViewById(R.id.layout_blockView).isShown(), 10);
		Screens.show(p, "workouts-6-hold");
		// The share dialog appears only after both 2 s holds have finished.
		runUntil(() -> dialog() != null, 20);

		AlertDialog share = dialog();
		assertEquals("Workout Completed", shadowOf(share).getTitle().toString());
		// workoutTimerCount is in seconds; the stored log and the message's mm:ss must both equal
		// it, e.g. 17 gives "in 00:17".
		int seconds = p.workoutTimerCount;
		assertTrue(seconds > 15);
		assertEquals(seconds, storedDuration("if-builtin-abs-1"));
		assertTrue(shadowOf(share).getMessage().toString().contains(String.format("in %02d:%02d", seconds / 60, seconds % 60)));
		// The negative button closes the dialog and finishes the player.
		share.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(p.isFinishing());
	}

	@Test
	public void pauseStopsTheClockNextPreviousMuteAndBackAsksToQuit() throws Exception {
		FitnessCircuitPlayActivity p = open("if-builtin-abs-1");
		View root = p.getWindow().getDecorView();
		// Clicking the countdown block skips the countdown.
		p.findViewById(R.id.layout_blockViewCountDown).performClick();
		// Waits for a playing clip so that mute has a player whose volume can be checked.
		runUntil(() -> p.workoutTimerCount > 2 && p.currentPlayer != null && p.currentPlayer.isPlaying(), 10);

		// Menu item 1 toggles mute, setting the volume to 0 and then back to 1.
		shadowOf(p).clickMenuItem(1);
		assertEquals(0f, shadowOf(p.currentPlayer).getLeftVolume(), 0f);
		shadowOf(p).clickMenuItem(1);
		assertEquals(1f, shadowOf(p.currentPlayer).getLeftVolume(), 0f);

		// img_play toggles pause; lblTime staying the same for 2.5 s of real time shows that the
		// clock stopped.
		p.findViewById(R.id.img_play).performClick();
		String time = text(root, R.id.lblTime);
		long until = System.currentTimeMillis() + 2500;
		runUntil(() -> System.currentTimeMillis() > until, 5);
		assertEquals(time, text(root, R.id.lblTime));
		p.findViewById(R.id.img_play).performClick();
		runUntil(() -> !text(root, R.id.lblTime).equals(time), 5);

		// Leg Raise is the last exercise, so Next shows "None" and is disabled; Previous goes back
		// to the first exercise and is disabled there.
		p.findViewById(R.id.img_next).performClick();
		assertEquals("Leg Raise", text(root, R.id.lbl_exerciseName));
		assertEquals("None", text(root, R.id.lblNextExerciseValue));
		assertFalse(p.findViewById(R.id.img_next).isEnabled());
		p.findViewById(R.id.img_previous).performClick();
		assertEquals("Crunch", text(root, R.id.lbl_exerciseName));
		assertFalse(p.findViewById(R.id.img_previous).isEnabled());

		// Back pauses the workout before asking; the positive button quits.
		p.onBackPressed();
		assertTrue(p.isPaused);
		assertEquals("Quit Workout?", shadowOf(dialog()).getTitle().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(p.isFinishing());
	}

	@Test
	public void pausingInTheGapBeforeARepClipNeitherCrashesNorLosesTheRep() throws Exception {
		// As on a device, a call the player's state refuses fails.
		System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "ASSERT");
		try {
			FitnessCircuitPlayActivity p = open("if-builtin-abs-1");
			View root = p.getWindow().getDecorView();
			p.findViewById(R.id.layout_blockViewCountDown).performClick();
			// Paused and resumed while the first rep's clip waits out its delay.
			runUntil(() -> p.currentStage == FitnessCircuitPlayActivity.kRepsCount
					&& shadowOf(p.currentPlayer).getState() == ShadowMediaPlayer.State.IDLE, 20);
			p.findViewById(R.id.img_play).performClick();
			p.findViewById(R.id.img_play).performClick();
			// Paused before the second rep's clip, whose delay then ends while paused.
			runUntil(() -> text(root, R.id.lblRepDurationValue).equals("1/2")
					&& shadowOf(p.currentPlayer).getState() == ShadowMediaPlayer.State.IDLE, 10);
			// This single click pauses; one second of looper clock then lets the pending delay
			// end, and the rep must still be counted without an invalid player call.
			p.findViewById(R.id.img_play).performClick();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertEquals("2/2", text(root, R.id.lblRepDurationValue));
		} finally {
			// Cleared in finally so that other tests get the default invalid-state behaviour.
			System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");
		}
	}

	@Test
	public void afterFiveMinutesTheFreeAppOffersGoProWhoseYesOpensThePaidAppsStorePage() throws Exception {
		FitnessCircuitPlayActivity p = open("if-builtin-abs-1");
		p.findViewById(R.id.layout_blockViewCountDown).performClick();
		// Jumps to the last exercise so the workout ends soon after the clock is moved to 300.
		p.findViewById(R.id.img_next).performClick();
		// Five minutes have gone by on the workout clock.
		p.workoutTimerCount = 300;
		runUntil(() -> dialog() != null, 20);
		assertEquals("GO PRO!", shadowOf(dialog()).getTitle().toString());
		// At least 300 because the workout clock keeps counting up from the forced value.
		assertTrue(storedDuration("if-builtin-abs-1") >= 300);
		// Yes starts an ACTION_VIEW intent for the paid app's store page.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent store = Screens.nextStarted(p);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.tellalio.android.instantfitness.paid", store.getDataString());
	}
}
