/*
 * Persists one fitness_my_favorite row through Database's writable SQLite handle. insert writes
 * uuid, exercise_id and created_on and keeps the generated fitness_my_fav_exercise_id; update
 * writes those same three columns onto the row with that id. Errors never leave these methods:
 * they are logged under the method and table name and returned as -1 or false.
 */
package com.tellalio.android.instantfitness.data.fitness;

import android.content.ContentValues;
import android.util.Log;

import com.tellalio.android.instantfitness.data.BaseDataEntity;
import com.tellalio.android.instantfitness.data.Database;

import java.util.Date;

/**
 * One fitness_my_favorite row, an exercise the user marked as a favorite.
 * fitness_my_fav_exercise_id stays -1 until insert stores the row.
 */
public class DataFitnessMyFavorite extends BaseDataEntity {
	public int fitness_my_fav_exercise_id = -1;
	public String uuid = "";
	public Integer exercise_id = -1;
	public Date created_on = new Date();
	public boolean dirty = false;

	/**
	 * Keeps the new row id, or -1 when the insert failed, so a later submitChanges updates the
	 * row instead of inserting it again.
	 */
	@Override
	public int insert(Database DB) {
		try {
			// insert yields -1 when the insert fails and the catch sets -1 on an exception, so -1
			// always means no row was added.
			fitness_my_fav_exercise_id = (int) DB.getWritableDatabase().insert("fitness_my_favorite", null, getContentValues());
		} catch (Exception e) {
			fitness_my_fav_exercise_id = -1;
			Log.e("Insert-fitness_my_favorite", e.toString());
		}
		return fitness_my_fav_exercise_id;
	}

	@Override
	public boolean update(Database DB) {
		boolean success = true;
		try {
			// Returns true even when no row has this id, because the changed-row count is ignored.
			DB.getWritableDatabase().update("fitness_my_favorite", getContentValues(), "fitness_my_fav_exercise_id=?", new String[] { String.valueOf(fitness_my_fav_exercise_id) });
		} catch (Exception e) {
			success = false;
			Log.e("Update-fitness_my_favorite", e.toString());
		}
		return success;
	}

	@Override
	public void setPrimaryKey(Integer pk) {
		fitness_my_fav_exercise_id = pk;
	}

	@Override
	public void setUUID(String UUID) {
		uuid = UUID;
	}

	/**
	 * fitness_my_fav_exercise_id is left out, so insert lets the table assign it. created_on must
	 * be non-null.
	 */
	private ContentValues getContentValues() {
		ContentValues cp = new ContentValues();
		cp.put("uuid", uuid);
		cp.put("exercise_id", exercise_id);
		// created_on goes in as milliseconds since the epoch, the form the other entities use too.
		cp.put("created_on", created_on.getTime());
		return cp;
	}
}
