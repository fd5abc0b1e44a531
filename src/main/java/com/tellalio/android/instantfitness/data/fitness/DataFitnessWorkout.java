/*
 * Reads workouts joined with their categories from the local SQLite database and maps each cursor
 * row onto a DataFitnessWorkout through toObject. Both query methods run the same join, ordered by
 * category id and then workout name. One returns a flat list, and the other groups consecutive
 * rows into maps keyed by category name. Each method opens and closes its own cursor, and both
 * return null rather than an empty list when the join yields no rows.
 */
package com.tellalio.android.instantfitness.data.fitness;

import android.database.Cursor;

import com.tellalio.android.instantfitness.data.Database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataFitnessWorkout {
	public Integer fitness_workout_id;
	public String workout_name;
	public String workout_description;
	public String workout_category_name;
	public Integer workout_category_id;
	public String icon;
	public String uuid;
	public boolean dirty;

	public ArrayList<DataFitnessWorkout> getWorkoutCategories(Database DB) {
		String sql = "Select f.fitness_workout_id,f.workout_name,f.workout_description,f.icon,c.category_name,c.workout_category_id from fitness_workout f join fitness_workout_category c where f.workout_category=c.workout_category_id order by c.workout_category_id,f.workout_name";
		Cursor c = DB.getReadableDatabase().rawQuery(sql, null);
		ArrayList<DataFitnessWorkout> returnValue = null;
		if (c.getCount() > 0) {
			returnValue = new ArrayList<DataFitnessWorkout>();
		}
		while (c.moveToNext()) {
			DataFitnessWorkout log = new DataFitnessWorkout();
			toObject(c, log);
			returnValue.add(log);
		}
		c.close();
		return returnValue;
	}

	/**
	 * Each map holds "key", the category name, and "value", the list of that category's workouts.
	 * For example, rows in categories Arms, Arms, Legs give two maps: Arms with two workouts, then
	 * Legs with one.
	 */
	public ArrayList<Map<String, Object>> getWorkoutGroupByCategory(Database DB) {
		String sql = "Select f.fitness_workout_id,f.workout_name,f.workout_description,f.icon,c.category_name,c.workout_category_id from fitness_workout f join fitness_workout_category c where f.workout_category=c.workout_category_id order by c.workout_category_id,f.workout_name";
		Cursor c = DB.getReadableDatabase().rawQuery(sql, null);
		ArrayList<Map<String, Object>> returnValue = null;
		if (c.getCount() > 0) {
			returnValue = new ArrayList<Map<String, Object>>();
		}

		DataFitnessWorkout log;
		String key;
		String pKey = "";
		ArrayList<DataFitnessWorkout> sortedCats = new ArrayList<DataFitnessWorkout>();
		while (c.moveToNext()) {
			log = new DataFitnessWorkout();
			toObject(c, log);
			key = log.workout_category_name;
			// The first row seeds pKey with its own category, so the first comparison matches and
			// no empty leading group is emitted.
			if (c.isFirst()) {
				pKey = key;// intial values
			}
			if (key.equalsIgnoreCase(pKey)) {
				sortedCats.add(log);
			} else {

				// When the category name changes, compared ignoring case, the finished group is
				// stored under the previous name and a new list starts with the current row. This
				// relies on the ORDER BY keeping each category's rows adjacent.
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("key", pKey);
				data.put("value", sortedCats);
				returnValue.add(data);

				sortedCats = new ArrayList<DataFitnessWorkout>();
				sortedCats.add(log);
			}
			pKey = key;
		}
		// The row-count check keeps an empty result from adding to the list, which is still null
		// in that case.
		if (c.getCount() > 0) {
			// last Category data has to be added separately
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("key", pKey);
			data.put("value", sortedCats);
			returnValue.add(data);
		}
		c.close();

		return returnValue;
	}

	public void toObject(Cursor c, DataFitnessWorkout object) {
		// fitness_workout_id is copied only when the cursor has that column; uuid and dirty are
		// never filled here.
		if (this.cIndex(c, "fitness_workout_id") > -1)
			object.fitness_workout_id = c.getInt(cIndex(c, "fitness_workout_id"));
		object.workout_category_id = c.getInt(cIndex(c, "workout_category_id"));
		object.workout_name = c.getString(cIndex(c, "workout_name"));
		object.workout_description = c.getString(cIndex(c, "workout_description"));
		object.workout_category_name = c.getString(cIndex(c, "category_name"));
		object.icon = c.getString(cIndex(c, "icon"));
	}

	public int cIndex(Cursor c, String column) {
		return c.getColumnIndex(column);
	}
}
