/*
 * Loads the exercises that belong to one workout by joining exercise rows to their subcategory and
 * to the workout, filtered by the workout's id. Each row is mapped through toObject. A
 * DataFitnessSearchExercises is then built from the row's exercise_id and the passed workout is
 * attached, so every result carries its exercise and parent workout. getWorkoutCategories returns
 * a flat list, or null when nothing matches. getWorkoutExercisesOnWorkout returns a list of maps
 * grouping the exercises by subcategory description, and that list is empty rather than null when
 * there are no rows.
 */
package com.tellalio.android.instantfitness.data.fitness;

import android.database.Cursor;

import com.tellalio.android.instantfitness.data.Database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataFitnessWorkoutExercise {
	public Integer workout_exercise_id;
	public Integer workout_subcategory_Id;
	public Integer exercise_id;
	public String workout_instructions;
	public boolean dirty;
	public String workout_subcategory_description;
	public DataFitnessSearchExercises exercise;
	public DataFitnessWorkout workoutCategory;

	public ArrayList<DataFitnessWorkoutExercise> getWorkoutCategories(DataFitnessWorkout workout, Database DB) {
		String sql = "SELECT e.workout_exercise_id,e.workout_subcategory_id,e.exercise_id,e.workout_instructions,s.subcategory_description  FROM fitness_workout_exercises e join fitness_workout_subcategory s join fitness_workout f where e.workout_subcategory_id = s.workout_subcategory_id  and f.fitness_workout_id=s.workout_id and f.fitness_workout_id=?";
		// workout.fitness_workout_id must be set, since it is bound as the only query parameter.
		Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[] { workout.fitness_workout_id.toString() });
		ArrayList<DataFitnessWorkoutExercise> returnValue = null;
		if (c.getCount() > 0) {
			returnValue = new ArrayList<DataFitnessWorkoutExercise>();
		}
		while (c.moveToNext()) {
			DataFitnessWorkoutExercise log = new DataFitnessWorkoutExercise();
			toObject(c, log);
			// Each row's exercise is loaded separately by its id through the
			// DataFitnessSearchExercises constructor.
			log.exercise = new DataFitnessSearchExercises(DB, log.exercise_id);
			log.workoutCategory = workout;
			returnValue.add(log);
		}
		c.close();
		return returnValue;
	}

	public ArrayList<Map<String, Object>> getWorkoutExercisesOnWorkout(DataFitnessWorkout workout, Database DB) {
		String sql = "SELECT e.workout_exercise_id,e.workout_subcategory_id,e.exercise_id,e.workout_instructions,s.subcategory_description  FROM fitness_workout_exercises e join fitness_workout_subcategory s join fitness_workout f where e.workout_subcategory_id = s.workout_subcategory_id  and f.fitness_workout_id=s.workout_id and f.fitness_workout_id=?";
		Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[] { workout.fitness_workout_id.toString() });
		// The list is created up front, unlike in getWorkoutCategories, so an empty result gives
		// an empty list.
		ArrayList<Map<String, Object>> returnValue = new ArrayList<Map<String, Object>>();

		DataFitnessWorkoutExercise log = null;
		String key;
		String pKey = "";
		ArrayList<DataFitnessWorkoutExercise> sortedCats = new ArrayList<DataFitnessWorkoutExercise>();
		while (c.moveToNext()) {
			log = new DataFitnessWorkoutExercise();
			toObject(c, log);
			log.exercise = new DataFitnessSearchExercises(DB, log.exercise_id);
			// The loaded exercise's description is replaced by the workout-specific instructions,
			// and the exercise is flagged as belonging to a workout.
			log.exercise.exercise_desc = log.workout_instructions;
			log.workoutCategory = workout;
			log.exercise.isWorkoutExercise = true;

			// Groups are runs of rows with equal subcategory descriptions, compared ignoring case,
			// in the order the cursor returns them. The first row seeds pKey so no empty leading
			// group is emitted. For example, descriptions Warm-up, Warm-up, Main give two maps:
			// Warm-up with two exercises, then Main with one.
			key = log.workout_subcategory_description;
			if (c.isFirst()) {
				pKey = key;// intial values
			}
			if (key.equalsIgnoreCase(pKey)) {
				sortedCats.add(log);
			} else {

				Map<String, Object> data = new HashMap<String, Object>();
				data.put("key", pKey);
				data.put("value", sortedCats);
				returnValue.add(data);

				sortedCats = new ArrayList<DataFitnessWorkoutExercise>();
				sortedCats.add(log);

			}
			pKey = key;
		}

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

	public void toObject(Cursor c, DataFitnessWorkoutExercise object) {
		// The id is copied only when the cursor has a workout_exercise_id column; exercise and
		// workoutCategory are left for the caller to set.
		if (this.cIndex(c, "workout_exercise_id") > -1)
			object.workout_exercise_id = c.getInt(cIndex(c, "workout_exercise_id"));
		object.workout_subcategory_Id = c.getInt(cIndex(c, "workout_subcategory_id"));
		object.exercise_id = c.getInt(cIndex(c, "exercise_id"));
		object.workout_instructions = c.getString(cIndex(c, "workout_instructions"));
		object.workout_subcategory_description = c.getString(cIndex(c, "subcategory_description"));
	}

	public int cIndex(Cursor c, String column) {
		return c.getColumnIndex(column);
	}
}
