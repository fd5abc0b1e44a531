/*
 * Maps rows of circuit_workout_exercises, the exercises tied to one circuit workout through
 * circuit_workout_uuid, to and from this entity. Each read method selects the non-deleted rows of
 * one workout ordered by sort_order then created_on, fills a new instance per row through
 * toObject, and attaches a DataFitnessSearchExercises built from exercise_id. insert and update
 * write the columns produced by getContentValues, which needs created_on and updated_on to be set.
 */
package com.tellalio.android.instantfitness.data.fitness;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.tellalio.android.instantfitness.data.BaseDataEntity;
import com.tellalio.android.instantfitness.data.Database;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DataCircuitWorkoutExercise extends BaseDataEntity {

    public Integer circuit_workout_exercise_id;
    public Integer user_id;
    public String circuit_workout_uuid;
    public String exercise_id;
    public Integer sort_order;
    public Integer duration;
    public Integer sets;
    public Integer reps;
    public String pace;
    public String rest;
    public String exercise_type;
    public String exercise_circuit_type;
    public String img;
    public String uuid;
    public boolean dirty = false;
    public Date created_on, updated_on, deleted_on;
    /**
     * Details of the exercise named by exercise_id, attached only by the read methods; a fresh
     * instance leaves it null.
     */
    public DataFitnessSearchExercises exercise;

    public DataCircuitWorkoutExercise() {
        this.uuid = "";
    }

    /**
     * Returns an empty list, not null, when the workout has no exercises; each attached exercise
     * gets an empty description and isWorkoutExercise set. exercise_id must hold a decimal
     * integer, or Integer.parseInt throws NumberFormatException.
     */
    public ArrayList<DataCircuitWorkoutExercise> getCircuitExercises(String UUID, Database DB) {
        String sql = "select circuit_workout_exercise_id,uuid,circuit_workout_uuid,exercise_id," +
                "sort_order,duration,sets,reps,pace," +
                "rest,exercise_type,exercise_circuit_type,created_on,updated_on,deleted_on " +
                "from circuit_workout_exercises where circuit_workout_uuid=? " +
                "and deleted_on=0 order by sort_order,created_on";
        Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[]{UUID});
        ArrayList<DataCircuitWorkoutExercise> returnValue = new ArrayList<DataCircuitWorkoutExercise>();
        while (c.moveToNext()) {
            DataCircuitWorkoutExercise log = new DataCircuitWorkoutExercise();
            toObject(c, log);
            log.exercise = new DataFitnessSearchExercises(DB, Integer.parseInt(log.exercise_id));
            log.exercise.exercise_desc = "";
            log.exercise.isWorkoutExercise = true;
            returnValue.add(log);
        }
        c.close();
        return returnValue;
    }

    /**
     * Same rows as getCircuitExercises, grouped into maps with key circuit_workout_uuid and value
     * the exercise list. Because the query already limits rows to one circuit_workout_uuid, every
     * row shares the key, so the result is an empty list for no rows or a single group otherwise.
     */
    public ArrayList<Map<String, Object>> getWorkoutExercisesOnWorkout(String UUID, Database DB) {
        String sql = "select circuit_workout_exercise_id,uuid,circuit_workout_uuid,exercise_id," +
                "sort_order,duration,sets,reps,pace," +
                "rest,exercise_type,exercise_circuit_type,created_on,updated_on,deleted_on " +
                "from circuit_workout_exercises where circuit_workout_uuid=? " +
                "and deleted_on=0 order by sort_order,created_on";
        Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[]{UUID});
        ArrayList<Map<String, Object>> returnValue = new ArrayList<Map<String, Object>>();
        ArrayList<DataCircuitWorkoutExercise> sortedCats = new ArrayList<DataCircuitWorkoutExercise>();
        String pKey = "";
        while (c.moveToNext()) {
            DataCircuitWorkoutExercise log = new DataCircuitWorkoutExercise();
            toObject(c, log);
            log.exercise = new DataFitnessSearchExercises(DB, Integer.parseInt(log.exercise_id));
            log.exercise.exercise_desc = "";
            log.exercise.isWorkoutExercise = true;
            String key = log.circuit_workout_uuid;
            // The first row seeds pKey so it joins the open group instead of flushing an empty
            // one.
            if (c.isFirst()) pKey = key;

            if (key.equalsIgnoreCase(pKey)) sortedCats.add(log);
            else {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("key", pKey);
                data.put("value", sortedCats);
                returnValue.add(data);
                sortedCats = new ArrayList<>();
                sortedCats.add(log);
            }
            pKey = key;
        }
        // Stores the last open group; with no rows nothing is added and the list stays empty.
        if (c.getCount() > 0) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("key", pKey);
            data.put("value", sortedCats);
            returnValue.add(data);
        }
        c.close();
        return returnValue;
    }

    /**
     * Like getCircuitExercises, but the attached exercise keeps its description and
     * isWorkoutExercise as DataFitnessSearchExercises set them.
     */
    public ArrayList<DataCircuitWorkoutExercise> getAllCircuitWorkoutExercises(String Workout_UUID, Database DB) {

        String sql = "select circuit_workout_exercise_id,uuid,circuit_workout_uuid,exercise_id," +
                "sort_order,duration,sets,reps,pace," +
                "rest,exercise_type,exercise_circuit_type,created_on,updated_on,deleted_on " +
                "from circuit_workout_exercises where circuit_workout_uuid=? " +
                "and deleted_on=0 order by sort_order,created_on";
        Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[]{Workout_UUID});
        ArrayList<DataCircuitWorkoutExercise> returnValue = new ArrayList<DataCircuitWorkoutExercise>();
        while (c.moveToNext()) {
            DataCircuitWorkoutExercise log = new DataCircuitWorkoutExercise();
            toObject(c, log);
            log.exercise = new DataFitnessSearchExercises(DB, Integer.parseInt(log.exercise_id));
            returnValue.add(log);
        }
        c.close();
        return returnValue;
    }

    /**
     * Returns the new row id as int, or -1 when the insert fails or throws; the exception is
     * logged, not rethrown.
     */
    @Override
    public int insert(Database DB) {
        int i = -1;
        try {
            i = (int) DB.getWritableDatabase().insert("circuit_workout_exercises", null, getContentValues(false));
        } catch (Exception e) {
            Log.e("Insert-circuit_workouts", e.getMessage());
        }
        return i;
    }

    /**
     * Rewrites the row with circuit_workout_exercise_id and returns false only when an exception
     * is thrown; a call matching no row still returns true.
     */
    @Override
    public boolean update(Database DB) {
        boolean result = true;
        try {
            DB.getWritableDatabase().update("circuit_workout_exercises", getContentValues(true),
                    "circuit_workout_exercise_id=?",
                    new String[]{circuit_workout_exercise_id.toString()});
        } catch (Exception e) {
            Log.e("Update-circuit_workouts", e.getMessage());
            result = false;
        }
        return result;
    }

    @Override
    public void setPrimaryKey(Integer pk) {
        this.circuit_workout_exercise_id = pk;
    }

    @Override
    public void setUUID(String UUID) {
        this.uuid = UUID;
    }


    /**
     * Copies one row into object by column name; the primary key is set only when cIndex gives a
     * value above -1, and a deleted_on of 0 or less becomes null.
     */
    public void toObject(Cursor c, DataCircuitWorkoutExercise object) {
        if (cIndex(c, "circuit_workout_exercise_id") > -1)
            object.setPrimaryKey(c.getInt(cIndex(c, "circuit_workout_exercise_id")));

        object.uuid = c.getString(cIndex(c, "uuid"));
        object.circuit_workout_uuid = c.getString(cIndex(c, "circuit_workout_uuid"));
        object.exercise_id = c.getString(cIndex(c, "exercise_id"));
        object.sort_order = c.getInt(cIndex(c, "sort_order"));
        object.duration = c.getInt(cIndex(c, "duration"));
        object.sets = c.getInt(cIndex(c, "sets"));
        object.reps = c.getInt(cIndex(c, "reps"));
        object.pace = c.getString(cIndex(c, "pace"));
        object.rest = c.getString(cIndex(c, "rest"));
        object.exercise_type = c.getString(cIndex(c, "exercise_type"));
        object.exercise_circuit_type = c.getString(cIndex(c, "exercise_circuit_type"));
        object.created_on = new Date(c.getLong(cIndex(c, "created_on")));
        object.updated_on = new Date(c.getLong(cIndex(c, "updated_on")));
        if (c.getLong(cIndex(c, "deleted_on")) <= 0) object.deleted_on = null;
        else object.deleted_on = new Date(c.getLong(cIndex(c, "deleted_on")));
        object.setUUID(c.getString(cIndex(c, "uuid")));

    }

    /**
     * Builds the column map for insert and update; a null deleted_on is stored as 0, which the
     * deleted_on=0 filters of the read queries treat as live, and a null created_on or updated_on
     * makes getTime throw.
     */
    public ContentValues getContentValues(boolean isUpdating) {
        ContentValues cp = new ContentValues();
        cp.put("uuid", uuid);
        cp.put("circuit_workout_uuid", circuit_workout_uuid);
        cp.put("exercise_id", exercise_id);
        cp.put("sort_order", sort_order);
        cp.put("duration", duration);
        cp.put("sets", sets);
        cp.put("reps", reps);
        cp.put("pace", pace);
        cp.put("rest", rest);
        cp.put("exercise_type", exercise_type);
        cp.put("exercise_circuit_type", exercise_circuit_type);
        cp.put("updated_on", updated_on.getTime());
        if (deleted_on != null) cp.put("deleted_on", deleted_on.getTime());
        else cp.put("deleted_on", 0);
        cp.put("created_on", created_on.getTime());
        return cp;
    }
}
