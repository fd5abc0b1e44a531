/*
 * Checks the timeline list over 25 stored logs an hour apart, newest first, loaded ten rows at a
 * time as the last row is bound. The static helpers store logs, read row titles, long-press rows
 * and check deletion; MonthViewTest reuses them on its own list. setUp waits for the first page of
 * ten before any test runs. The tests cover paging, opening a log's detail, the delete
 * confirmation, the sync bar when logged out and paging on one database connection.
 */
package com.tellalio.android.instantfitness.ui.timeline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.Screens;
import com.tellalio.android.instantfitness.common.api.AZUser;
import com.tellalio.android.instantfitness.data.Database;
import com.tellalio.android.instantfitness.data.fitness.DataCircuitWorkoutLog;
import com.tellalio.android.instantfitness.global.Globals;
import com.tellalio.android.instantfitness.ui.MainActivity;
import com.tellalio.android.instantfitness.ui.settings.LoginActivity;
import com.tellalio.android.instantfitness.ui.workout.FitnessCircuitWorkoutDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The timeline from the main screen's drawer, over logs stored as the workout player stores them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimelineTest {

	ActivityController<MainActivity> controller;
	MainActivity main;
	ListView list;
	/**
	 * 25 logs make two full pages of ten and a last page of five.
	 */
	DataCircuitWorkoutLog[] logs = new DataCircuitWorkoutLog[25];

	@Before
	public void setUp() throws Exception {
		controller = Screens.openMain();
		main = controller.get();
		long now = System.currentTimeMillis();
		for (int i = 0; i < logs.length; i++) {
			// Log i is i hours older than now, so index order is newest first; series alternate
			// between Abs and Legs.
			logs[i] = store(main, "Workout " + i, i % 2 == 0 ? "Abs" : "Legs", new Date(now - i * 3600000L));
		}
		Screens.openSection(main, "Timeline");
		list = (ListView) main.findViewById(R.id.listview_workout_fitnessworkoutbrowse);
		Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
	}

	/** A log as FitnessCircuitPlayActivity saves it when a workout ends. */
	static DataCircuitWorkoutLog store(Context c, String name, String series, Date on) {
		DataCircuitWorkoutLog log = new DataCircuitWorkoutLog();
		log.uuid = Globals.getInstance().getUUID();
		log.time_zone = Globals.getInstance().getLocalTimeZoneName();
		log.workout_uuid = "workout-" + name;
		log.workout_name = name;
		log.series_name = series;
		log.workout_duration = 600;
		// 125 seconds, shown as 02:05 in each row.
		log.actual_duration = 125;
		// workout_uuid is "workout-" plus the name, which the tests read back from the detail
		// intent.
		log.reading_on = log.reading_on_utc = log.created_on = log.updated_on = on;
		log.dirty = true;
		Database db = new Database(c, true);
		db.dataCircuitWorkoutLog.add(log);
		db.submitChanges();
		db.dispose();
		return log;
	}

	static String title(ListView list, int position) {
		// Binds a fresh row through the adapter instead of reading the screen, so it works for
		// rows off screen; binding the last row also starts the next page load, as the paging test
		// uses.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.cell_gradient_exercise_title)).getText().toString();
	}

	/** Long-presses the row as a finger does (down, the long-press timeout, up): the dialog shows, nothing opens. */
	static AlertDialog longPress(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling for twice the long-press timeout fires the long press before the finger is
		// lifted.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2L, TimeUnit.MILLISECONDS);
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() * 2L, TimeUnit.MILLISECONDS);
		// The long press must not also count as a tap that opens the detail screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to Delete this entry?", shadowOf(dialog).getMessage());
		return dialog;
	}

	/** Long-presses the row and answers YES. */
	static void deleteRow(ListView list, int position) {
		longPress(list, position).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static boolean deleted(Context c, DataCircuitWorkoutLog log) {
		Database db = new Database(c);
		// Deletion is soft: the row stays and only deleted_on is set.
		boolean deleted = new DataCircuitWorkoutLog(log.uuid, db).deleted_on != null;
		db.dispose();
		return deleted;
	}

	@Test
	public void newestFirstTenAtATimeNextTenWhenLastRowShows() throws Exception {
		String texts = Screens.show(main, "timeline");
		String shown = Globals.getInstance().getFormatedDateString(logs[0].reading_on, "EEE, MMM dd, hh:mm a", logs[0].time_zone);
		// Rows come in order with their duration, name and date; the date is formatted in the
		// log's own time zone, and Workout 1 directly follows Workout 0.
		assertTrue(texts, texts.contains("02:05 | Workout 0 | " + shown + " | 02:05 | Workout 1 | "));
		assertEquals(10, list.getAdapter().getCount());

		// Two layout passes bind the last row before its page arrives: that page loads once, and
		// until it arrives the adapter holds the rows the list was told of (else a layout throws).
		title(list, 9);
		title(list, 9);
		Thread.sleep(300);
		// The adapter's count must still equal what the list was last told, or the next layout
		// throws.
		assertEquals(list.getCount(), list.getAdapter().getCount());

		list.setSelection(9);
		// Once rows 10..19 show, row 19 may show at once too and load the last five.
		Screens.waitFor(() -> list.getAdapter().getCount() >= 20);
		assertEquals("Workout 10", title(list, 10));
		// Let the list redraw and finish what that loads.
		for (int i = 0; i < 2; i++) {
			Thread.sleep(300);
			ShadowLooper.idleMainLooper();
		}
		// If row 19 did not show and load the last page, scrolling to it loads the last five.
		if (list.getAdapter().getCount() < 25) {
			list.setSelection(19);
			Screens.waitFor(() -> list.getAdapter().getCount() >= 25);
			Thread.sleep(300);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(25, list.getAdapter().getCount());
		assertEquals("Workout 24", title(list, 24));
	}

	@Test
	public void tapOpensTheWorkoutDetailCompleted() throws Exception {
		list.performItemClick(null, 3, 3);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(FitnessCircuitWorkoutDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("workout-Workout 3", detail.getStringExtra("uuid"));
		assertEquals(logs[3].uuid, detail.getStringExtra("log_uuid"));
	}

	@Test
	public void longPressNoKeepsYesDeletesTheLog() throws Exception {
		longPress(list, 1).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Answering NO leaves the row in place and the log not deleted.
		assertEquals("Workout 1", title(list, 1));
		assertTrue(!deleted(main, logs[1]));

		deleteRow(list, 1);
		Screens.waitFor(() -> "Workout 2".equals(title(list, 1)));
		// After the delete the list reloads to ten rows and Workout 2 moves up to position 1.
		assertEquals(10, list.getAdapter().getCount());
		assertTrue(deleted(main, logs[1]));
	}

	@Test
	public void loggedOutTheSyncBarOpensLogin() throws Exception {
		View bar = main.findViewById(R.id.bar_sync);
		assertEquals(View.VISIBLE, bar.getVisibility());
		bar.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		AZUser.setToken("token1", main);
		// Resume reads the login state again; with a token stored, the bar hides.
		controller.pause().resume();
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void theNextPageOnTheSameConnectionCountsEachLogOnce() {
		Database db = new Database(main);
		DataCircuitWorkoutLog log = new DataCircuitWorkoutLog();
		// Two pages read on the same connection; the second must still report 25 in all and start
		// at the 11th newest log, Workout 10.
		log.getPagedData(1, 10, db);
		Object[] next = log.getPagedData(11, 10, db);
		db.dispose();
		// next[0] is the total count and next[1] the page's list of logs.
		assertEquals(25, next[0]);
		assertEquals("Workout 10", ((ArrayList<DataCircuitWorkoutLog>) next[1]).get(0).workout_name);
	}
}
