/*
 * Reads and writes one fitness_favorite_exercise row through Database's writable SQLite handle.
 * insert stores the fields and takes back the generated id, and update writes the same columns
 * onto the row whose favorite_exercise_id matches. Failures are logged and turned into -1 or false
 * rather than thrown. setPrimaryKey and setUUID let the BaseDataEntity overrides set the key and
 * uuid from outside.
 */
package com.tellalio.android.instantfitness.data.fitness;

import android.content.ContentValues;
import android.util.Log;

import com.tellalio.android.instantfitness.data.BaseDataEntity;
import com.tellalio.android.instantfitness.data.Database;

import java.util.Date;

/**
 * One fitness_favorite_exercise row, an exercise kept in a favorite list. favorite_exercise_id
 * stays -1 until insert stores the row.
 */
public class DataFitnessFavoriteExercise extends BaseDataEntity {
	public int favorite_exercise_id = -1;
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
			// The long row id is cast to int; a failed insert gives -1, either from insert or from
			// the catch.
			favorite_exercise_id = (int) DB.getWritableDatabase().insert("fitness_favorite_exercise", null, getContentValues());
		} catch (Exception e) {
			favorite_exercise_id = -1;
			Log.e("Insert-fitness_favorite_exercise", e.toString());
		}
		return favorite_exercise_id;
	}

	@Override
	public boolean update(Database DB) {
		boolean success = true;
		try {
			// The count of changed rows is not read, so true means only that no exception
			// occurred.
			DB.getWritableDatabase().update("fitness_favorite_exercise", getContentValues(), "favorite_exercise_id=?", new String[] { String.valueOf(favorite_exercise_id) });
		} catch (Exception e) {
			success = false;
			Log.e("Update-fitness_favorite_exercise", e.toString());
		}
		return success;
	}

	@Override
	public void setPrimaryKey(Integer pk) {
		favorite_exercise_id = pk;
	}

	@Override
	public void setUUID(String UUID) {
		uuid = UUID;
	}

	/**
	 * favorite_exercise_id is left out, so insert lets the table assign it. created_on must be
	 * non-null.
	 */
	private ContentValues getContentValues() {
		ContentValues cp = new ContentValues();
		cp.put("uuid", uuid);
		cp.put("exercise_id", exercise_id);
		cp.put("created_on", created_on.getTime());
		return cp;
	}
}
