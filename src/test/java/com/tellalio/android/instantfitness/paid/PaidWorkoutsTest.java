/*
 * Tests the paid app's workouts list and circuit player through the WorkoutsTest and PlayerTest
 * helpers. setUp rebuilds the tables and gives every media source a length. The arrow tests click
 * action bar menu items through the shadow and read the title. The last test sets a private clock
 * field by reflection to jump ahead.
 */
package com.tellalio.android.instantfitness.paid;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.tellalio.android.instantfitness.Screens;
import com.tellalio.android.instantfitness.data.DatabaseScript;
import com.tellalio.android.instantfitness.ui.workout.FitnessCircuitPlayActivity;
import com.tellalio.android.instantfitness.ui.workout.GeneralWorkoutActivity;
import com.tellalio.android.instantfitness.ui.workout.PlayerTest;
import com.tellalio.android.instantfitness.ui.workout.WorkoutsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The paid app lists every series' workouts, steps through the series with the arrows, and never
 * offers GO PRO.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaidWorkoutsTest {

	@Before
	public void setUp() {
		new DatabaseScript(RuntimeEnvironment.getApplication()).generateDBTables();
		// Every source reports a 200 ms length and no preparation delay, so any sound the player
		// loads can prepare.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	@Test
	public void listsEverySeriesAndTheArrowsStepThroughThem() throws Exception {
		GeneralWorkoutActivity workouts = WorkoutsTest.openWorkouts();
		ExpandableListView list = WorkoutsTest.list(workouts);
		assertEquals(9, list.getExpandableListAdapter().getGroupCount());
		String shown = Screens.show(workouts, "workouts-7-paid-list");
		assertTrue(shown, shown.contains("Full Body | Full Body Blast | 10:00 | Abs Beginner | Abs Quick Start"));

		shadowOf(workouts).clickMenuItem(1);
		assertEquals("Abs", workouts.getSupportActionBar().getTitle().toString());
		// From Abs, item 0 steps back once to the first series; a second step wraps round to the
		// last, Shoulders, whose first workout sits in group 8.
		shadowOf(workouts).clickMenuItem(0);
		shadowOf(workouts).clickMenuItem(0);
		assertEquals("Shoulders", workouts.getSupportActionBar().getTitle().toString());
		assertEquals("if-builtin-shoulders-1", WorkoutsTest.tap(workouts, list, 8, 0).getStringExtra("uuid"));
	}

	@Test
	public void anArrowTappedBeforeTheListHasLoadedDoesNothing() throws Exception {
		GeneralWorkoutActivity workouts;
		// The list loads on a worker thread, which waits while the app's resources are held.
		synchronized (RuntimeEnvironment.getApplication().getAssets()) {
			workouts = Screens.open(new Intent(RuntimeEnvironment.getApplication(), GeneralWorkoutActivity.class));
			shadowOf(workouts).clickMenuItem(1);
			// While the load is blocked the title keeps its initial value, so an arrow tapped
			// early must not move it.
			assertEquals("Workouts", workouts.getSupportActionBar().getTitle().toString());
		}
		// Once the lock is released the load can finish, and fetching the list shows the screen
		// came through the early tap.
		WorkoutsTest.list(workouts);
	}

	@Test
	public void afterFiveMinutesThePaidAppGoesStraightToSharing() throws Exception {
		FitnessCircuitPlayActivity p = PlayerTest.open("if-builtin-abs-1");
		p.findViewById(R.id.layout_blockViewCountDown).performClick();
		p.findViewById(R.id.img_next).performClick();
		Field clock = FitnessCircuitPlayActivity.class.getDeclaredField("workoutTimerCount");
		clock.setAccessible(true);
		// 300 seconds on the workout clock is the five minutes of the name; the completion dialog
		// must then appear within 20 rounds of runUntil.
		clock.set(p, 300);
		PlayerTest.runUntil(() -> PlayerTest.dialog() != null, 20);
		assertEquals("Workout Completed", shadowOf(PlayerTest.dialog()).getTitle().toString());
	}
}
