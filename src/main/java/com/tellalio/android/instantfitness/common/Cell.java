/*
 * Wraps the Date produced by a CalendarView tap and returns that same object, unchanged, from
 * getdDate.
 */
package com.tellalio.android.instantfitness.common;

import java.util.Date;

/**
 * One day of a CalendarView's grid; its date is that day at midnight, local time.
 */
public class Cell {

	private Date dDate;

	public Cell(Date date) {
		dDate = date;
	}

	public Date getdDate() {
		return dDate;
	}
}
