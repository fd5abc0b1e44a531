/*
 * Covers the free app's workout browsing: GeneralWorkoutActivity reached through MainActivity's
 * drawer, FitnessCircuitWorkoutDetailActivity opened directly on "if-builtin-abs-1", that screen's
 * share menu, and the data classes behind custom workouts. Navigation is checked through the
 * intents that Screens.nextStarted returns, without running the started screens. list polls until
 * the asynchronously loaded adapter is set, and tap turns a group and child into the list's flat
 * position. Before each test the tables are regenerated, so every test sees the same built-in
 * workouts.
 */
package com.tellalio.android.instantfitness.ui.workout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.Screens;
import com.tellalio.android.instantfitness.data.Database;
import com.tellalio.android.instantfitness.data.DatabaseScript;
import com.tellalio.android.instantfitness.data.fitness.DataCircuitWorkout;
import com.tellalio.android.instantfitness.data.fitness.DataCircuitWorkoutExercise;
import com.tellalio.android.instantfitness.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The free app's workout lists (its own series, then sports), the workout detail and its sharing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkoutsTest {

	@Before
	public void loadMasterData() {
		new DatabaseScript(RuntimeEnvironment.getApplication()).generateDBTables();
	}

	/** The list once its adapter is set (the general list loads on a worker thread). */
	public static ExpandableListView list(Activity activity) throws InterruptedException {
		// Polls up to 200 times with 25 ms sleeps, about 5 s of real time, and idles the looper
		// each round so that results posted back from the worker thread are applied.
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			ExpandableListView list = activity.findViewById(R.id.listview_workout_fitnessworkoutbrowse);
			if (list != null && list.getExpandableListAdapter() != null) {
				return list;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no workout list");
	}

	public static Intent tap(Activity activity, ExpandableListView list, int group, int child) throws InterruptedException {
		// Expandable lists click by flat position, which counts the group headers and expanded
		// children above the row; the child is first packed, then converted.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		return Screens.nextStarted(activity);
	}

	/** Opens Workouts from the main screen's drawer. */
	public static GeneralWorkoutActivity openWorkouts() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The empty loop drains the activities MainActivity started during setup, so the next
		// nextStarted returns the one the drawer click starts.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// Finds the row by its label, so the test does not depend on the order of the drawer
		// entries.
		int position = ((ArrayAdapter<String>) drawer.getAdapter()).getPosition("Workouts");
		drawer.performItemClick(null, position, position);
		return Screens.open(Screens.nextStarted(main));
	}

	@Test
	public void drawerListsTheFreeSeriesThenSportsAndRowsOpenTheDetail() throws Exception {
		GeneralWorkoutActivity workouts = openWorkouts();
		ExpandableListView list = list(workouts);
		String shown = Screens.show(workouts, "workouts-1-free-list");
		// Shown rows are joined with " | ": group name, then workout name, then duration.
		assertTrue(shown, shown.contains("Abs Beginner | Abs Quick Start | 01:00 | Abs Intermediate | Abs Burner | 07:00"));
		assertFalse(shown, shown.contains("Arm Sculptor"));
		// The first child of the second group is the workout "if-builtin-abs-2", and its detail
		// gets the uuid in the "uuid" extra.
		Intent detail = tap(workouts, list, 1, 0);
		assertEquals(FitnessCircuitWorkoutDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("if-builtin-abs-2", detail.getStringExtra("uuid"));

		// Switching to sports reloads the list, so the helper polls again for the new adapter.
		workouts.findViewById(R.id.radioSports).performClick();
		ShadowLooper.idleMainLooper();
		list = list(workouts);
		shown = Screens.show(workouts, "workouts-2-sports");
		assertTrue(shown, shown.contains("Tennis | Tennis Conditioning"));
		assertFalse(shown, shown.contains("Abs Quick Start"));
		assertEquals("if-builtin-sports-1", tap(workouts, list, 0, 0).getStringExtra("uuid"));
	}

	static FitnessCircuitWorkoutDetailActivity openDetail() throws Exception {
		return Screens.open(new Intent(RuntimeEnvironment.getApplication(), FitnessCircuitWorkoutDetailActivity.class)
				.putExtra("uuid", "if-builtin-abs-1"));
	}

	@Test
	public void detailShowsTheWorkoutOpensAnExerciseViewOnlyAndStartsThePlayer() throws Exception {
		FitnessCircuitWorkoutDetailActivity detail = openDetail();
		String shown = Screens.show(detail, "workouts-3-detail");
		assertTrue(shown, shown.contains("Abs Quick Start | 01:00 | A short warm-up"));
		// Each exercise row shows its name, then a summary; a timed exercise lists duration in
		// place of pace.
		assertTrue(shown, shown.contains("Crunch | sets:2, reps:2, pace:Fast++, rest:3s | Leg Raise | sets:1, reps:2, duration:2s, rest:0s"));

		ListView rows = (ListView) detail.findViewById(R.id.listview_workout_fitnessworkout);
		// Opens the exercise screen with "hidecontrols" true, the view-only mode, passing the
		// exercise uuid as a string.
		rows.performItemClick(null, 2, 2);
		Intent exercise = Screens.nextStarted(detail);
		assertEquals("com.tellalio.android.instantfitness.ui.exercise.ExerciseViewActivity", exercise.getComponent().getClassName());
		assertEquals("2", exercise.getStringExtra("uuid"));
		assertTrue(exercise.getBooleanExtra("hidecontrols", false));

		detail.findViewById(R.id.btnDoWorkout).performClick();
		Intent play = Screens.nextStarted(detail);
		assertEquals(FitnessCircuitPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("if-builtin-abs-1", play.getStringExtra("workout_uuid"));
	}

	static AlertDialog share(Activity activity) {
		// Menu item 1 opens the share dialog; the test returns the latest dialog without checking
		// that it is showing.
		shadowOf(activity).clickMenuItem(1);
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void shareStartsFacebookAndTwitterSignInShortensTheLinkAndNeedsAConnection() throws Exception {
		FitnessCircuitWorkoutDetailActivity detail = openDetail();
		AlertDialog dialog = share(detail);
		assertEquals("Share Workout", shadowOf(dialog).getTitle().toString());
		// The positive button shares to Facebook by starting its LoginActivity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("com.facebook.LoginActivity", Screens.nextStarted(detail).getComponent().getClassName());

		// Without a token, Twitter starts its sign-in, which can't reach Twitter here.
		share(detail).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		PlayerTest.runUntil(() -> ShadowToast.showedToast("Twitter connection failed"), 10);

		// With a token, the link is shortened on the server first; the post itself then fails.
		detail.getSharedPreferences("TwitterApp", 0).edit().putString("token", "t").putString("secret", "s").commit();
		share(detail).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		PlayerTest.runUntil(() -> ShadowToast.showedToast("Post to Twitter failed"), 10);

		// A shortening that fails (no way through to the server) closes the progress dialog too.
		ProxySelector proxies = ProxySelector.getDefault();
		// A proxy on loopback port 1 makes every connection fail quickly; finally restores the
		// default selector for later tests.
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1)));
		try {
			share(detail).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			ShadowLooper.idleMainLooper();
			// The Twitter share shows a ProgressDialog while the link is being shortened, and it
			// must close when the shortening fails.
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress instanceof ProgressDialog);
			PlayerTest.runUntil(() -> !progress.isShowing(), 10);
		} finally {
			ProxySelector.setDefault(proxies);
		}

		// With no active network, the share menu shows a "No Connection" dialog and does not offer
		// the share choices.
		shadowOf((ConnectivityManager) detail.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("No Connection", shadowOf(share(detail)).getTitle().toString());
	}

	@Test
	public void customWorkoutsAndWorkoutExercisesLoadWhole() {
		Database db = new Database(RuntimeEnvironment.getApplication());
		DataCircuitWorkout custom = new DataCircuitWorkout();
		custom.workout_name = "My Abs";
		custom.circuit_type = "Custom";
		custom.created_on = custom.updated_on = new Date();
		// The created and updated dates are set before the insert.
		custom.insert(db);
		assertEquals("My Abs", custom.getCustomWorkouts(db).get(0).workout_name);
		// The first exercise of the built-in workout must come back with its uuid.
		DataCircuitWorkoutExercise first = new DataCircuitWorkoutExercise().getAllCircuitWorkoutExercises("if-builtin-abs-1", db).get(0);
		db.dispose();
		assertEquals("if-builtin-abs-1-1", first.uuid);
	}
}
