/*
 * Persists a single log_fitness_tracker entry through Database's writable SQLite handle. insert
 * writes uuid, exercise_id and reading_on and keeps the id the table returns, and update writes
 * the same columns where log_fitness_id matches. Both catch exceptions, log them, and report -1 or
 * false instead.
 */
package com.tellalio.android.instantfitness.data.fitness;

import android.content.ContentValues;
import android.util.Log;

import com.tellalio.android.instantfitness.data.BaseDataEntity;
import com.tellalio.android.instantfitness.data.Database;

import java.util.Date;

/**
 * One log_fitness_tracker row: an exercise logged at reading_on (epoch milliseconds in the table).
 * log_fitness_id stays -1 until insert stores the row.
 */
public class DataLogFitnessTracker extends BaseDataEntity {
	public int log_fitness_id = -1;
	public String uuid = "";
	public Integer exercise_id = -1;
	public Date reading_on = new Date();
	public boolean dirty = false;

	/**
	 * Keeps the new row id, or -1 when the insert failed, so a later submitChanges updates the
	 * row instead of inserting it again.
	 */
	@Override
	public int insert(Database DB) {
		try {
			// SQLite returns -1 for a failed insert, and a caught exception also sets -1, so
			// callers need to test for -1 only.
			log_fitness_id = (int) DB.getWritableDatabase().insert("log_fitness_tracker", null, getContentValues());
		} catch (Exception e) {
			log_fitness_id = -1;
			Log.e("Insert-log_fitness_tracker", e.toString());
		}
		return log_fitness_id;
	}

	@Override
	public boolean update(Database DB) {
		boolean success = true;
		try {
			// The updated-row count is ignored, so a missing row still gives true.
			DB.getWritableDatabase().update("log_fitness_tracker", getContentValues(), "log_fitness_id=?", new String[] { String.valueOf(log_fitness_id) });
		} catch (Exception e) {
			success = false;
			Log.e("Update-log_fitness_tracker", e.toString());
		}
		return success;
	}

	@Override
	public void setPrimaryKey(Integer pk) {
		log_fitness_id = pk;
	}

	@Override
	public void setUUID(String UUID) {
		uuid = UUID;
	}

	/**
	 * log_fitness_id is left out, so insert lets the table assign it. reading_on must be non-null.
	 */
	private ContentValues getContentValues() {
		ContentValues cp = new ContentValues();
		cp.put("uuid", uuid);
		cp.put("exercise_id", exercise_id);
		// Date.getTime gives epoch milliseconds; a null reading_on throws here, inside the try of
		// insert or update, and fails that call.
		cp.put("reading_on", reading_on.getTime());
		return cp;
	}
}
