/*
 * Tests the free app's Exercises section on top of ExerciseScreens. Each test opens a fresh main
 * screen with the database built and AsyncTasks run in line. It then drives the category buttons,
 * the Abs list and the exercise view's action items (0 summary, 1 favourite, 2 video), plus
 * Favorites, search, the gym promotion and the video download. Some tests write rows straight into
 * the database first. The video tests change the active network on the shadow ConnectivityManager.
 * Screens.show saves each screen by name and returns its text for the content checks.
 */
package com.tellalio.android.instantfitness.ui.exercise;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.Screens;
import com.tellalio.android.instantfitness.data.Database;
import com.tellalio.android.instantfitness.data.DatabaseScript;
import com.tellalio.android.instantfitness.data.fitness.DataFitnessSearchExercises;
import com.tellalio.android.instantfitness.data.fitness.DataObjectLabel;
import com.tellalio.android.instantfitness.global.Globals;
import com.tellalio.android.instantfitness.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The free app's Exercises section, from the main screen it opens on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExerciseTest {

	@Test
	public void onlyTheSeriesButtonIsEnabledAndListsItsExercisesByEquipment() throws Exception {
		MainActivity main = ExerciseScreens.main();
		Screens.show(main, "exercise-1-categories");
		assertTrue(main.findViewById(R.id.abs).isEnabled());
		// In the free app only Abs is open; the other six category buttons stay disabled.
		for (int id : new int[] { R.id.arms, R.id.back, R.id.chests, R.id.butts, R.id.legs, R.id.shoulders }) {
			assertFalse(main.findViewById(id).isEnabled());
		}

		main.findViewById(R.id.abs).performClick();
		ExerciseScreens.settle(main);
		String texts = Screens.show(main, "exercise-2-browse");
		assertTrue(texts, texts.contains("Bench | Leg Raise | Bodyweight | Crunch | Abs"));
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.listview_exercises_fitnessbrowse);
		// Abs exercises are grouped by equipment, giving two groups, Bench and Bodyweight.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
	}

	/** Opens Crunch from the Abs list. */
	private static MainActivity openCrunch() {
		// Group 1 is Bodyweight, whose first child is Crunch.
		return openAbs(ExerciseScreens.main(), 1);
	}

	/** Opens the exercise of the Abs list's group (0: Bench, Leg Raise; 1: Bodyweight, Crunch). */
	private static MainActivity openAbs(MainActivity main, int group) {
		main.findViewById(R.id.abs).performClick();
		ExerciseScreens.settle(main);
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.listview_exercises_fitnessbrowse);
		// The child's packed position is turned into its flat row, which counts the group headers
		// above it, before clicking; child 0 is the group's first exercise.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)), 0);
		ExerciseScreens.settle(main);
		return main;
	}

	@Test
	public void anExerciseShowsItsStepPagesCyclesPageOneAndOpensItsSummary() throws Exception {
		MainActivity main = openCrunch();
		String texts = Screens.show(main, "exercise-3-view");
		assertTrue(texts, texts.contains("Step: 1 of 3 | Lie on your back with your knees bent and feet flat."
				+ " | Step: 2 of 3 | Curl your shoulders up toward your hips. | Step: 3 of 3 | Lower back down slowly. | Crunch"));
		LinearLayout pages = (LinearLayout) main.findViewById(R.id.scrollview_exercise);
		// Four pages: the cycling page one plus one per step, and each must have a drawable set.
		assertEquals(4, pages.getChildCount());
		for (int i = 0; i < pages.getChildCount(); i++) {
			assertNotNull(ExerciseScreens.first(pages.getChildAt(i), ImageView.class).getDrawable());
		}
		// Page one shows the steps in turn, one a second.
		ImageView image = (ImageView) ((ViewGroup) pages.getChildAt(0)).getChildAt(1);
		TextView label = (TextView) ((ViewGroup) pages.getChildAt(0)).getChildAt(2);
		Drawable before = image.getDrawable();
		// Settling already ran one second of the cycle, so page one shows step 2; 999 ms more is
		// enough to reach step 3.
		assertEquals("Animate: 2 of 3", label.getText().toString());
		ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
		assertEquals("Animate: 3 of 3", label.getText().toString());
		assertNotSame(before, image.getDrawable());
		// Past 24.8 days of uptime the next step still waits for the next second.
		ShadowSystemClock.advanceBy(Duration.ofDays(25));
		ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
		while (label.getText().toString().equals("Animate: 3 of 3")) {
			looper.runOneTask();
		}
		// Uptime is read when step 1 appears, and the next step must come at a strictly later
		// uptime; 25 days is past 2^31 ms, the limit of an int millisecond count.
		long shown = SystemClock.uptimeMillis();
		while (label.getText().toString().equals("Animate: 1 of 3")) {
			looper.runOneTask();
		}
		assertTrue(SystemClock.uptimeMillis() > shown);

		// Item 0 opens the exercise summary, which lists its fields and numbered steps.
		ExerciseScreens.tapItem(main, 0);
		texts = Screens.show(main, "exercise-4-summary");
		assertTrue(texts, texts.contains("Name:Crunch | Primary Muscle:Abdominals | Secondary Muscle:Obliques | Difficulty: Easy"
				+ " | Step:1Lie on your back with your knees bent and feet flat.\n\nStep:2Curl"));
	}

	@Test
	public void favouritingShowsTheExerciseUnderFavoritesAndUnfavouritingTakesItOut() throws Exception {
		MainActivity main = openCrunch();
		// The favourite toggle is checked by which drawable resource the action bar item shows.
		assertEquals(R.drawable.favorites_unselected_button, ExerciseScreens.itemIcon(main, 1));
		ExerciseScreens.tapItem(main, 1);
		assertEquals(R.drawable.favorites_selected_button, ExerciseScreens.itemIcon(main, 1));

		main.onBackPressed();
		// Two Backs leave the exercise and then the Abs list, returning to the buttons where
		// Favorites is.
		main.onBackPressed();
		ExerciseScreens.settle(main);
		main.findViewById(R.id.fav).performClick();
		ExerciseScreens.settle(main);
		String texts = Screens.show(main, "exercise-5-favorites");
		assertTrue(texts, texts.endsWith(" | Crunch | Favorites"));

		ListView list = (ListView) main.findViewById(R.id.listview_workout_fitnessworkoutbrowse);
		// Row 0 is Crunch, the only favourite.
		list.performItemClick(null, 0, 0);
		ExerciseScreens.settle(main);
		assertEquals(R.drawable.favorites_selected_button, ExerciseScreens.itemIcon(main, 1));
		ExerciseScreens.tapItem(main, 1);
		assertEquals(R.drawable.favorites_unselected_button, ExerciseScreens.itemIcon(main, 1));
		main.onBackPressed();
		ExerciseScreens.settle(main);
		// Unfavouriting and going back must leave the Favorites list empty.
		assertEquals(0, list.getCount());
	}

	@Test
	public void aCustomExerciseFromFavoritesShowsItsDescription() throws Exception {
		MainActivity main = ExerciseScreens.main();
		// The custom exercise is keyed by a fresh UUID, and the favourite label points at it with
		// type exercise. Favorites must therefore resolve it from fitness_custom_exercises.
		String uuid = Globals.getInstance().getUUID();
		Database db = new Database(main, true);
		db.getWritableDatabase().execSQL("INSERT INTO fitness_custom_exercises (custom_exercise_uuid, exercise_name, exercise_desc)"
				+ " VALUES (?, ?, ?)", new Object[] { uuid, "Wall Sit", "Sit with your back against a wall." });
		DataObjectLabel fav = new DataObjectLabel();
		fav.object_type = "exercise";
		fav.label_type = "favorite";
		fav.object_uuid = uuid;
		fav.uuid = Globals.getInstance().getUUID();
		fav.deleted_on = null;
		db.dataObjectLabel.add(fav);
		db.submitChanges();
		// submitChanges writes the label before dispose, so the main screen's next load sees both
		// rows.
		db.dispose();
		main.findViewById(R.id.fav).performClick();
		ExerciseScreens.settle(main);
		((ListView) main.findViewById(R.id.listview_workout_fitnessworkoutbrowse)).performItemClick(null, 0, 0);
		ExerciseScreens.settle(main);
		String texts = Screens.show(main, "exercise-8-custom");
		assertTrue(texts, texts.contains("Sit with your back against a wall."));
	}

	@Test
	public void searchWhileTheExercisesLoadFindsThemOnceLoaded() throws Exception {
		MainActivity main = ExerciseScreens.main();
		ArrayList<Runnable> loads = new ArrayList<>();
		// From here AsyncTasks are queued in loads instead of run, and clearing the cached
		// exerciseList makes the section load again, so the search starts with nothing to match.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		Globals.getInstance().exerciseList = null;
		Screens.openSection(main, "Exercises");
		ExerciseScreens.tapItem(main, R.id.menu_search);
		SearchView search = ExerciseScreens.first(main.getWindow().getDecorView(), SearchView.class);
		ListView list = (ListView) main.findViewById(R.id.listview_exercise_searchbrowse);
		search.setQuery("leg", false);
		// While the load is held back, a query matches nothing.
		assertEquals(0, list.getCount());
		loads.forEach(Runnable::run);
		ShadowLooper.idleMainLooper();
		// Once the queued loads run and their results are posted, a new query sees the list: only
		// Leg Raise matches both words.
		search.setQuery("leg ra", false);
		assertEquals(1, list.getCount());
	}

	@Test
	public void searchNarrowsByEveryWordOpensTheExerciseAndClearingEmptiesTheList() throws Exception {
		MainActivity main = ExerciseScreens.main();
		ExerciseScreens.tapItem(main, R.id.menu_search);
		SearchView search = ExerciseScreens.first(main.getWindow().getDecorView(), SearchView.class);
		ListView list = (ListView) main.findViewById(R.id.listview_exercise_searchbrowse);
		search.setQuery("r", false);
		// The single letter r gives two matches in the free database.
		assertEquals(2, list.getCount());
		search.setQuery("leg push", false);
		// Every word must match; leg and push share no exercise, so the list empties.
		assertEquals(0, list.getCount());
		search.setQuery("leg ra", false);
		ShadowLooper.idleMainLooper();
		String texts = Screens.show(main, "exercise-6-search");
		assertTrue(texts, texts.contains(" | Favorites | Leg Raise | leg ra"));

		list.performItemClick(null, 0, 0);
		Intent next = Shadows.shadowOf(main).getNextStartedActivity();
		// Leg Raise is handed on by its uuid extra, the string 2.
		assertEquals("2", next.getStringExtra("uuid"));
		ExerciseViewActivity view = Screens.open(next);
		texts = Screens.show(view, "exercise-7-search-opened");
		assertTrue(texts, texts.contains("Step: 1 of 3 | Lie on a bench holding its edge behind your head."));

		search.setQuery("", false);
		// An empty query shows no results rather than the whole list.
		assertEquals(0, list.getCount());
	}

	@Test
	public void gymShowsThePromotionWhoseButtonOpensTheStore() throws Exception {
		MainActivity main = ExerciseScreens.main();
		main.findViewById(R.id.gym).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Gym raises a promotion dialog whose positive button starts a market view intent.
		assertEquals("Fitness Buddy", Shadows.shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent store = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.skyhealth.fitnessbuddyandroid", store.getDataString());
	}

	@Test
	public void videoNeedsAConnectionThenDownloadsWithProgressOnceAndPlaysTheCachedFile() throws Exception {
		MainActivity main = openCrunch();
		ConnectivityManager manager = main.getSystemService(ConnectivityManager.class);
		NetworkInfo connected = manager.getActiveNetworkInfo();
		ShadowConnectivityManager network = Shadows.shadowOf(manager);
		// With no active network, the video item must raise the Network Error alert and start
		// nothing.
		network.setActiveNetworkInfo(null);
		ExerciseScreens.tapItem(main, 2);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Network Error", Shadows.shadowOf(alert).getTitle().toString());
		assertNull(Shadows.shadowOf(main).getNextStartedActivity());
		alert.dismiss();

		network.setActiveNetworkInfo(connected);
		ExerciseScreens.tapItem(main, 2);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
		Intent play = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		File served = new File("stubs/server/media/fb_app_videos_android/fitness_video_v1/Crunch.mp4");
		// The played file must have the served file's byte count, so the whole body was written.
		assertEquals(served.length(), new File(play.getData().getPath()).length());

		ExerciseScreens.tapItem(main, 2);
		// A second tap reuses the saved file: no new progress dialog appears and the same Uri is
		// played.
		assertSame(progress, ShadowDialog.getLatestDialog());
		assertEquals(play.getData(), Shadows.shadowOf(main).getNextStartedActivity().getData());
	}

	@Test
	public void aCategoryListsItsOtherExercisesButNotThoseOfALongerId() {
		new DatabaseScript(RuntimeEnvironment.getApplication()).generateDBTables();
		Database db = new Database(RuntimeEnvironment.getApplication());
		// Exercise 3 lists only category 12, which contains the digit 1 but is another id.
		// Exercise 4 lists 5|1, where 1 matches as a whole id after the separator, so only
		// exercise 4 joins Crunch and Leg Raise.
		db.getWritableDatabase().execSQL("update fitness_exercises set other_categories=? where exercise_id=?", new Object[] { "12", 3 });
		db.getWritableDatabase().execSQL("update fitness_exercises set other_categories=? where exercise_id=?", new Object[] { "5|1", 4 });
		StringBuilder names = new StringBuilder();
		for (DataFitnessSearchExercises e : new DataFitnessSearchExercises().getExerciseOnCategoryId(1, "Abs", "cat_abs.png", db)) {
			names.append(e.exercise_name).append(';');
		}
		db.dispose();
		assertEquals("Crunch;Leg Raise;Tricep Dip;", names.toString());
	}

	@Test
	public void aVideoTheServerLacksOpensNoPlayer() throws Exception {
		MainActivity main = ExerciseScreens.main();
		Database db = new Database(main);
		// Exercise 2 gets a video row; group 0's first child, Leg Raise, is the exercise then
		// opened.
		db.getWritableDatabase().execSQL("INSERT INTO fitness_videos (fitness_video_id, fitness_exercise_id) VALUES (?, ?)",
				new Object[] { 2, 2 });
		db.dispose();
		openAbs(main, 0);
		ExerciseScreens.tapItem(main, 2);
		// The fetch fails, so the progress dialog must be closed and no player started.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(Shadows.shadowOf(main).getNextStartedActivity());
	}
}
