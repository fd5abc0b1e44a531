/*
 * Checks the month calendar by drawing it into a bitmap and sampling pixels, and by sending touch
 * events at computed cell centres. setUp stores three logs, opens Month View and waits until
 * today's single log is listed, so each test starts on the current month. cellOf assumes a 7 by 6
 * grid, Sunday first, that fills the whole view; marked and tap both rely on it. Month changes
 * load asynchronously, so tests wait on the header text or the list count before checking.
 */
package com.tellalio.android.instantfitness.ui.timeline;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.Screens;
import com.tellalio.android.instantfitness.data.fitness.DataCircuitWorkoutLog;
import com.tellalio.android.instantfitness.ui.MainActivity;
import com.tellalio.android.instantfitness.ui.workout.FitnessCircuitWorkoutDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The month view from the main screen's drawer: this month has a log today and one on another
 * day, last month one on the 10th.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MonthViewTest {

	MainActivity main;
	View cal;
	ListView list;
	TextView header;
	/**
	 * Read once when the test object is built, so all its checks compare against the same day.
	 */
	Calendar today = Calendar.getInstance();
	/**
	 * The second log must fall on another day of this month: the 1st, or the 2nd when today is the
	 * 1st.
	 */
	int otherDay = today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1;
	DataCircuitWorkoutLog todays;

	@Before
	public void setUp() throws Exception {
		main = Screens.openMain().get();
		todays = TimelineTest.store(main, "Today's Workout", "Abs", new Date());
		TimelineTest.store(main, "Other Day Workout", "Legs", day(0, otherDay).getTime());
		TimelineTest.store(main, "Last Month Workout", "Arms", day(-1, 10).getTime());
		Screens.openSection(main, "Month View");
		cal = main.findViewById(R.id.calendar);
		list = (ListView) main.findViewById(R.id.listview_exercise);
		header = (TextView) main.findViewById(R.id.txt_date);
		// The adapter is set asynchronously; a count of one means only today's log is listed.
		Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
	}

	/** Noon on the given day of this month moved by months. */
	Calendar day(int months, int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, months);
		// Example: day(-1, 10) is noon on the 10th of last month, the day the third stored log
		// uses.
		c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		c.set(Calendar.HOUR_OF_DAY, 12);
		return c;
	}

	static String monthName(Calendar c) {
		return new SimpleDateFormat("MMMM yyyy").format(c.getTime());
	}

	/** Where the day sits in the shown month's 7 x 6 grid (Sunday first): {x, y} of its centre. */
	float[] cellOf(Calendar day) {
		Calendar first = (Calendar) day.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Example: if the 1st is a Wednesday (DAY_OF_WEEK 4), index is 4 - 1 + d - 1, so the 1st
		// gets index 3, the fourth column of the first row.
		int index = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.get(Calendar.DAY_OF_MONTH) - 1;
		float w = cal.getWidth() / 7f, h = cal.getHeight() / 6f;
		// x is the column centre, y the row centre, and the third value is the cell height, which
		// marked uses to look below the number.
		return new float[] { (index % 7 + 0.5f) * w, (index / 7 + 0.5f) * h, h };
	}

	/** Whether the calendar draws the day's mark (the dot under its number). */
	boolean marked(Calendar day) {
		Bitmap b = Bitmap.createBitmap(cal.getWidth(), cal.getHeight(), Bitmap.Config.ARGB_8888);
		cal.draw(new Canvas(b));
		float[] c = cellOf(day);
		// Samples a quarter of a cell below the centre, where the dot is drawn, and compares it
		// with the mark's exact colour.
		return b.getPixel((int) c[0], (int) (c[1] + c[2] / 4)) == Color.rgb(0, 109, 169);
	}

	void tap(Calendar day) {
		float[] c = cellOf(day);
		tap(c[0], c[1]);
	}

	void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		// The same timestamp for down and up makes this a quick tap rather than a long press.
		cal.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		cal.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void daysWithLogsMarkedTappingADayListsItsLogs() throws Exception {
		String texts = Screens.show(main, "month-view");
		assertTrue(texts, texts.contains(monthName(today)) && texts.contains("Today's Workout"));
		assertTrue(marked(today));
		assertTrue(marked(day(0, otherDay)));
		// A day of this month with no log: the 28th, or the 27th when today is the 28th; otherDay
		// is never either.
		assertTrue(!marked(day(0, today.get(Calendar.DAY_OF_MONTH) == 28 ? 27 : 28)));

		tap(day(0, otherDay));
		Screens.waitFor(() -> "Other Day Workout".equals(TimelineTest.title(list, 0)));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void leftAndRightChangeTheMonthTodayReturns() throws Exception {
		main.findViewById(R.id.left_button).performClick();
		Screens.waitFor(() -> header.getText().equals(monthName(day(-1, 10))));
		assertTrue(marked(day(-1, 10)));
		main.findViewById(R.id.right_button).performClick();
		main.findViewById(R.id.right_button).performClick();
		Screens.waitFor(() -> header.getText().equals(monthName(day(1, 1))));
		assertTrue(!marked(day(1, 10)));

		// Menu item 0 returns to today; item 1 is the plus button whose help the next test opens.
		shadowOf(main).clickMenuItem(0);
		Screens.waitFor(() -> header.getText().equals(monthName(today)));
		assertTrue(marked(today));
		Screens.waitFor(() -> list.getAdapter().getCount() == 1 && "Today's Workout".equals(TimelineTest.title(list, 0)));
	}

	@Test
	public void aGreyDayOfTheNextMonthThenLeftKeepsHeaderAndCalendarTogether() throws Exception {
		// The grid's last cell always falls in the next month.
		tap(cal.getWidth() * 13 / 14f, cal.getHeight() * 11 / 12f);
		// The real sleep and the idle let the month change started by the grey day finish before
		// left is pressed.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.left_button).performClick();
		Screens.waitFor(() -> header.getText().equals(monthName(day(-1, 10))));
		// After left, the header and the calendar must both show last month, with its log on the
		// 10th marked.
		assertTrue(marked(day(-1, 10)));
	}

	@Test
	public void plusShowsItsHelp() throws Exception {
		shadowOf(main).clickMenuItem(1);
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(help).getMessage().toString().contains("go to the workouts section"));
	}

	@Test
	public void tapOpensTheWorkoutDetailCompleted() throws Exception {
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(FitnessCircuitWorkoutDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The uuid extra is the workout uuid that the store helper builds from the name.
		assertEquals("workout-Today's Workout", detail.getStringExtra("uuid"));
		assertEquals(todays.uuid, detail.getStringExtra("log_uuid"));

		// A tap while the next month loads still opens the row shown.
		main.findViewById(R.id.right_button).performClick();
		// The sleep leaves the next month loading, so the tap falls on the row that is still
		// shown.
		Thread.sleep(300);
		list.performItemClick(null, 0, 0);
		assertEquals(todays.uuid, shadowOf(main).getNextStartedActivity().getStringExtra("log_uuid"));
		// Once loaded, the next month lists nothing, as no log was stored in it.
		Screens.waitFor(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void longPressYesDeletesTheLog() throws Exception {
		TimelineTest.deleteRow(list, 0);
		Screens.waitFor(() -> list.getAdapter().getCount() == 0);
		assertTrue(TimelineTest.deleted(main, todays));
		// The mark goes with the deleted log, so the calendar must ignore logs whose deleted_on is
		// set.
		assertTrue(!marked(today));
	}
}
