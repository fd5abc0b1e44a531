/*
 * Maps rows of the circuit_workouts table to and from this entity on an SQLite database reached
 * through Database. The constructors fill the instance from one row, chosen by uuid or by
 * upper-cased name, while the list methods build a fresh instance per row, so every read path
 * shares the column mapping in toObject. Each loaded workout also gets series_name from a second
 * query on blaster_series. insert and update both write the map built by getContentValues, which
 * needs created_on and updated_on to be set first.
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

public class DataCircuitWorkout extends BaseDataEntity {
    public Integer circuit_workout_id;
    public String circuit_type;
    public String workout_name;
    public String workout_desc;
    public String workout_note;
    public String workout_category;
    public String series_name;
    public Integer workout_duration;
    /**
     * Starts at 0 for the loading constructors, which do not call the no-argument constructor;
     * toObject only overwrites it when the stored workout_series is above 0, so a missing row or a
     * non-positive series leaves 0 here, while new DataCircuitWorkout() gives -1.
     */
    public Integer series_id = 0;
    public Integer user_id = -1;

    public String uuid = "";
    public Date created_on, updated_on, deleted_on;
    public boolean dirty = false;
    public boolean selected = false;

    @Override
    public void setPrimaryKey(Integer pk) {
        this.circuit_workout_id = pk;
    }

    @Override
    public void setUUID(String UUID) {
        this.uuid = UUID;
    }

    /**
     * Returns the first column of the first blaster_series row whose id is seriesID, or an empty
     * string when none matches; seriesID must not be null because toString turns it into the query
     * argument.
     */
    String getSeriesName(Integer seriesID, Database DB) {
        String seriesName = "";
        String sql = "Select blaster_name from blaster_series where  blaster_series_id =?";
        Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[]{seriesID.toString()});
        if (c.getCount() > 0) {
            c.moveToFirst();
            seriesName = c.getString(0);
        }
        c.close();
        return seriesName;
    }

    /**
     * Blank workout that the list methods pass to toObject; its -1 series_id and 0 duration
     * survive whenever the row's values are not positive.
     */
    public DataCircuitWorkout() {
        circuit_workout_id = -1;
        workout_name = "";
        circuit_type = "";
        workout_desc = "";
        workout_note = "";
        workout_category = "";
        series_id = -1;
        series_name = "";
        workout_duration = 0;
        user_id = -1;
        dirty = false;
        uuid = "";
    }

    /**
     * Loads the workout whose circuit_workout_uuid equals UUID; with no match, only uuid and the
     * field initializer values are set.
     */
    public DataCircuitWorkout(String UUID, Database DB) {
        setUUID(UUID);
        String sql = "Select circuit_workout_id, user_id, circuit_workout_uuid,workout_name," +
                "workout_description,workout_note,workout_category,circuit_type,created_on, " +
                "updated_on, deleted_on,workout_series,workout_duration from circuit_workouts where circuit_workout_uuid =?";
        Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[]{UUID});
        if (c.getCount() > 0) {
            c.moveToFirst();
            toObject(c, this);
            series_name = getSeriesName((series_id != null ? series_id : -1), DB);
        }
        c.close();

    }

    /**
     * Finds a workout whose upper-cased name equals name but whose id differs from id; only the
     * column is upper-cased in SQL, so name must already be upper-case to match.
     */
    public DataCircuitWorkout(String name, Integer id, Database DB) {
        String sql = "Select circuit_workout_id, user_id, circuit_workout_uuid," +
                "workout_name,workout_description,workout_note,workout_category,circuit_type," +
                "created_on, updated_on, deleted_on,workout_series,workout_duration from circuit_workouts " +
                "where upper(workout_name)=? and circuit_workout_id !=?";
        Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[]{name, id.toString()});
        if (c.getCount() > 0) {
            c.moveToFirst();
            toObject(c, this);
            series_name = getSeriesName(series_id, DB);
        }
        c.close();
    }

    /**
     * Loads the first workout whose upper-cased workout_name equals name, so name must be given
     * upper-case.
     */
    public DataCircuitWorkout(String name, boolean isName, Database DB) {
        String sql = "Select circuit_workout_id, user_id, circuit_workout_uuid," +
                "workout_name,workout_description,workout_note,workout_category,circuit_type," +
                "created_on, updated_on, deleted_on, workout_series,workout_duration " +
                "from circuit_workouts where upper(workout_name)=?";
        Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[]{name});
        if (c.getCount() > 0) {
            c.moveToFirst();
            toObject(c, this);
            series_name = getSeriesName(series_id, DB);
        }
        c.close();
    }


    /**
     * Returns every non-deleted Custom workout as a new instance, or null rather than an empty
     * list when nothing matches.
     */
    public ArrayList<DataCircuitWorkout> getCustomWorkouts(Database DB) {
        String sql = "Select circuit_workout_id, user_id, circuit_workout_uuid," +
                "workout_name,workout_description,workout_note,workout_category,circuit_type," +
                "created_on, updated_on, deleted_on,workout_series,workout_duration from circuit_workouts " +
                "where circuit_type ='Custom' and deleted_on=0";
        Cursor c = DB.getReadableDatabase().rawQuery(sql, null);
        ArrayList<DataCircuitWorkout> returnValue = null;
        if (c.getCount() > 0) returnValue = new ArrayList<DataCircuitWorkout>();
        while (c.moveToNext()) {
            DataCircuitWorkout log = new DataCircuitWorkout();
            toObject(c, log);
            log.series_name = getSeriesName(log.series_id, DB);
            returnValue.add(log);
        }
        c.close();
        return returnValue;
    }

    /**
     * Groups the non-deleted BuiltIn workouts of series id into maps with key workout_category and
     * value the list of those workouts. Only neighbouring rows are joined, ignoring case:
     * categories Legs, LEGS, Arms, Legs give three groups, Legs with two, Arms with one, then Legs
     * with one. No ORDER BY is given, so the grouping follows whatever order SQLite returns. Null
     * is returned for no rows.
     */
    public ArrayList<Map<String, Object>> getWorkoutWithSeriesID(Integer id, Database DB) {

        String sql = "Select  c.circuit_workout_id, c.user_id, c.circuit_workout_uuid," +
                "c.workout_name,c.workout_description,c.workout_note,c.workout_category," +
                "c.circuit_type,c.created_on, c.updated_on, c.deleted_on,c.workout_series," +
                "c.workout_duration from circuit_workouts c " +
                "where c.circuit_type ='BuiltIn' and c.deleted_on=0 and c.workout_series=?";

        Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[]{id.toString()});
        ArrayList<Map<String, Object>> returnValue = null;
        if (c.getCount() > 0) returnValue = new ArrayList<Map<String, Object>>();
        ArrayList<DataCircuitWorkout> sortedCats = new ArrayList<DataCircuitWorkout>();
        String pKey = "";
        while (c.moveToNext()) {
            DataCircuitWorkout log = new DataCircuitWorkout();
            toObject(c, log);
            log.series_name = getSeriesName(log.series_id, DB);
            String key = log.workout_category;
            // The first row seeds pKey so it joins the open group instead of flushing an empty
            // one.
            if (c.isFirst()) pKey = key;
            if (key.equalsIgnoreCase(pKey)) sortedCats.add(log);
            else {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("key", pKey);
                data.put("value", sortedCats);
                returnValue.add(data);
                sortedCats = new ArrayList<DataCircuitWorkout>();
                sortedCats.add(log);
            }
            pKey = key;
        }
        // The last open group is stored only here; the count check keeps the null returnValue of
        // an empty result from being used.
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
     * Same grouping over all non-deleted workouts outside series -100 and -101, sorted by
     * workout_series then circuit_workout_id; a category forms one group only while its rows stay
     * adjacent in that order.
     */
    public ArrayList<Map<String, Object>> getWorkoutsGroupBySeries(Database DB) {
        String sql = "Select circuit_workout_id, user_id, circuit_workout_uuid," +
                "workout_name,workout_description,workout_note,workout_category,circuit_type," +
                "created_on, updated_on, deleted_on,workout_series,workout_duration " +
                "from circuit_workouts where deleted_on=0 and workout_series not in(-100,-101) " +
                "order by workout_series,circuit_workout_id";
        Cursor c = DB.getReadableDatabase().rawQuery(sql, null);
        ArrayList<Map<String, Object>> returnValue = null;
        if (c.getCount() > 0) returnValue = new ArrayList<Map<String, Object>>();
        ArrayList<DataCircuitWorkout> sortedCats = new ArrayList<DataCircuitWorkout>();
        String pKey = "";
        while (c.moveToNext()) {
            DataCircuitWorkout log = new DataCircuitWorkout();
            toObject(c, log);
            log.series_name = getSeriesName(log.series_id, DB);
            String key = log.workout_category;
            if (c.isFirst()) pKey = key;
            if (key.equalsIgnoreCase(pKey)) sortedCats.add(log);
            else {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("key", pKey);
                data.put("value", sortedCats);
                returnValue.add(data);
                sortedCats = new ArrayList<DataCircuitWorkout>();
                sortedCats.add(log);
            }
            pKey = key;
        }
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
     * Same grouping over the non-deleted workouts whose series is -100 or -101, in the order
     * SQLite returns them.
     */
    public ArrayList<Map<String, Object>> getWorkouts(String type, Database DB) {
        String sql = "Select circuit_workout_id, user_id, circuit_workout_uuid," +
                "workout_name,workout_description,workout_note,workout_category," +
                "circuit_type,created_on, updated_on, deleted_on,workout_series,workout_duration " +
                "from circuit_workouts where deleted_on=0 and workout_series in(-100,-101)";
        Cursor c = DB.getReadableDatabase().rawQuery(sql, null);
        ArrayList<Map<String, Object>> returnValue = null;
        if (c.getCount() > 0) returnValue = new ArrayList<Map<String, Object>>();
        ArrayList<DataCircuitWorkout> sortedCats = new ArrayList<DataCircuitWorkout>();
        String pKey = "";
        while (c.moveToNext()) {
            DataCircuitWorkout log = new DataCircuitWorkout();
            toObject(c, log);
            log.series_name = getSeriesName(log.series_id, DB);
            String key = log.workout_category;
            if (c.isFirst()) pKey = key;
            if (key.equalsIgnoreCase(pKey)) sortedCats.add(log);
            else {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("key", pKey);
                data.put("value", sortedCats);
                returnValue.add(data);
                sortedCats = new ArrayList<DataCircuitWorkout>();
                sortedCats.add(log);
            }
            pKey = key;
        }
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
     * Returns the new row id cast to int, or -1 when the insert fails or throws; the exception is
     * logged, not rethrown.
     */
    @Override
    public int insert(Database DB) {
        int i = -1;
        try {
            i = (int) DB.getWritableDatabase().insert("circuit_workouts", null, getContentValues(false));
        } catch (Exception e) {
            Log.e("Insert-circuit_workouts", e.getMessage());
        }
        return i;
    }

    /**
     * Rewrites the row with circuit_workout_id; true only means nothing threw, since the count of
     * changed rows is not checked, and a null circuit_workout_id throws inside the try and gives
     * false.
     */
    @Override
    public boolean update(Database DB) {
        boolean result = true;
        try {
            DB.getWritableDatabase().update("circuit_workouts", getContentValues(true),
                    "circuit_workout_id=?",
                    new String[]{circuit_workout_id.toString()});
        } catch (Exception e) {
            Log.e("Update-circuit_workouts", e.getMessage());
            result = false;
        }
        return result;
    }


    /**
     * Copies one cursor row into object by column name, so any query selecting these columns can
     * use it; the primary key is set only when cIndex gives a value above -1.
     */
    public void toObject(Cursor c, DataCircuitWorkout object) {
        if (cIndex(c, "circuit_workout_id") > -1)
            object.setPrimaryKey(c.getInt(cIndex(c, "circuit_workout_id")));
        object.workout_name = c.getString(cIndex(c, "workout_name"));
        object.circuit_type = c.getString(cIndex(c, "circuit_type"));
        object.workout_desc = c.getString(cIndex(c, "workout_description"));
        object.workout_note = c.getString(cIndex(c, "workout_note"));
        object.workout_category = c.getString(cIndex(c, "workout_category"));
        object.created_on = new Date(c.getLong(cIndex(c, "created_on")));
        object.updated_on = new Date(c.getLong(cIndex(c, "updated_on")));
        // Timestamps are epoch milliseconds; a deleted_on of 0 or less marks a live row and
        // becomes null, any positive value becomes that Date.
        if (c.getLong(cIndex(c, "deleted_on")) <= 0) object.deleted_on = null;
        else object.deleted_on = new Date(c.getLong(cIndex(c, "deleted_on")));
        object.setUUID(c.getString(cIndex(c, "circuit_workout_uuid")));
        object.user_id = c.getInt(cIndex(c, "user_id"));
        // Duration and series are copied only when positive, so a stored series of -100 keeps
        // whatever the target holds, for example -1 on a new DataCircuitWorkout().
        if (c.getLong(cIndex(c, "workout_duration")) > 0)
            object.workout_duration = c.getInt(cIndex(c, "workout_duration"));
        if (c.getLong(cIndex(c, "workout_series")) > 0)
            object.series_id = c.getInt(cIndex(c, "workout_series"));
    }

    /**
     * Builds the column map shared by insert and update; a null deleted_on is written as 0 so the
     * deleted_on=0 filters of the read queries still find the row, and a null created_on or
     * updated_on makes getTime throw.
     */
    public ContentValues getContentValues(boolean isUpdating) {
        ContentValues cp = new ContentValues();
        cp.put("workout_name", workout_name);
        cp.put("user_id", user_id);
        cp.put("circuit_workout_uuid", uuid);
        cp.put("workout_description", workout_desc);
        cp.put("circuit_type", circuit_type);
        cp.put("workout_note", workout_note);
        cp.put("workout_category", workout_category);
        cp.put("updated_on", updated_on.getTime());
        if (deleted_on != null) cp.put("deleted_on", deleted_on.getTime());
        else cp.put("deleted_on", 0);
        cp.put("created_on", created_on.getTime());
        return cp;
    }
}
