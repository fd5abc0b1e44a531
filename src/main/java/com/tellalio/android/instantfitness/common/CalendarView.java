/*
 * Draws the whole grid on each onDraw from one Calendar, month, which is pinned to the first of
 * the shown month at midnight. goToday, previousMonth and nextMonth move that anchor and call
 * invalidate to redraw. dayAt turns a column and row into a date, and both onDraw and onTouchEvent
 * use it, so a tapped cell always names the day drawn there.
 */
package com.tellalio.android.instantfitness.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * A month as a grid of 7 days (Sunday first) by 6 weeks, sized to the view. It starts on the
 * current month; the days given to setCalData are marked, and a tapped day of the shown month is
 * handed to the OnCellTouchListener as a Cell (the grey days of the months beside it are not).
 */
public class CalendarView extends View {

	public interface OnCellTouchListener {
		void onTouch(Cell cell);
	}

	private OnCellTouchListener listener;
	/**
	 * First day of the shown month at 00:00:00.000; dayAt works on a clone, so computing a cell
	 * never moves it.
	 */
	private Calendar month;
	private ArrayList<Date> calData = new ArrayList<Date>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		goToday();
	}

	public void setOnCellTouchListener(OnCellTouchListener listener) {
		this.listener = listener;
	}

	public void previousMonth() {
		month.add(Calendar.MONTH, -1);
		invalidate();
	}

	public void nextMonth() {
		month.add(Calendar.MONTH, 1);
		invalidate();
	}

	public void goToday() {
		month = Calendar.getInstance();
		// Keeping the time at midnight makes every dayAt result a midnight too, and setCalData's
		// dates have to equal those values.
		month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
		month.set(Calendar.MILLISECOND, 0);
		invalidate();
	}

	/**
	 * Marks these days; each date must be a day at midnight, as the cells' dates are.
	 */
	public void setCalData(ArrayList<Date> days) {
		calData = days;
		invalidate();
	}

	/**
	 * The day in column col of week row: the grid begins on the Sunday on or before the 1st.
	 */
	private Calendar dayAt(int col, int row) {
		Calendar day = (Calendar) month.clone();
		// The 1st's distance from Sunday is DAY_OF_WEEK minus SUNDAY. If the 1st is a Wednesday (4
		// - 1 = 3), col 0 row 0 adds -3 days and col 3 row 0 is the 1st. Six rows give 42 days,
		// enough for a 31-day month starting on a Saturday (6 + 31 = 37).
		day.add(Calendar.DAY_OF_MONTH, row * 7 + col - (month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		return day;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() / 7f, h = getHeight() / 6f;
		Calendar today = Calendar.getInstance();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(h / 3);
		for (int row = 0; row < 6; row++) {
			for (int col = 0; col < 7; col++) {
				Calendar day = dayAt(col, row);
				boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
				boolean isToday = day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
						&& day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
				float left = col * w, top = row * h;
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(isToday ? Color.rgb(255, 236, 179) : inMonth ? Color.WHITE : Color.rgb(240, 240, 240));
				canvas.drawRect(left, top, left + w, top + h, paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.rgb(208, 212, 218));
				canvas.drawRect(left, top, left + w, top + h, paint);
				// a workout done that day: a dot under the number
				if (calData.contains(day.getTime())) {
					// Reached only when contains, which uses Date.equals, found this cell's exact
					// millisecond value; a date one millisecond off gets no dot.
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(Color.rgb(0, 109, 169));
					canvas.drawCircle(left + w / 2, top + h * 3 / 4, h / 9, paint);
				}
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(inMonth ? Color.rgb(44, 54, 66) : Color.rgb(160, 160, 160));
				canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), left + w / 2, top + h / 2, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
			// A release outside the view gives a column or row out of range, so both are clamped:
			// x = -10 gives col 0, and x = width gives 7, clamped to 6.
			int col = Math.min(6, Math.max(0, (int) (event.getX() * 7 / getWidth())));
			int row = Math.min(5, Math.max(0, (int) (event.getY() * 6 / getHeight())));
			Calendar day = dayAt(col, row);
			if (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
				listener.onTouch(new Cell(day.getTime()));
			}
		}
		// Returning true for every event, ACTION_DOWN included, keeps the gesture coming to this
		// view so its ACTION_UP arrives.
		return true;
	}
}
