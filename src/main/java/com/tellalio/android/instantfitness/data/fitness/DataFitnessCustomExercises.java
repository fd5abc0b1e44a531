/*
 * Persists user-made exercises in the fitness_custom_exercises table, reusing the exercise fields
 * of DataFitnessExercise. toObject copies a row and fills the category fields with fixed "Custom"
 * values. Each loader then splits params on '|' into integer ids and loads one DataParamDetail per
 * id. insert and update first call the superclass versions, then write this table through
 * getContentValues. Live rows have deleted_on 0: the name lookups and list methods skip deleted
 * rows, while the uuid lookups do not.
 */
package com.tellalio.android.instantfitness.data.fitness;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.data.Database;
import com.tellalio.android.instantfitness.data.IDataEntity;
import com.tellalio.android.instantfitness.global.Globals;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DataFitnessCustomExercises extends DataFitnessExercise implements
		IDataEntity {
	/**
	 * Row id, kept equal to ex_id by setPrimaryKey. It is -1 until a row is loaded or inserted.
	 */
	public Integer exercise_id = -1;
	/**
	 * Written by getContentValues but selected by no query here, so loaded objects keep -1.
	 */
	public Integer user_id = -1;
	/**
	 * Not stored in the table.
	 */
	public boolean dirty = false;
	public Date created_on;
	public Date updated_on;
	public Date deleted_on;

	public DataFitnessCustomExercises() {
		super();
	}

	/**
	 * value is compared with upper(exercise_name), so it must already be upper case: "PUSH UP"
	 * finds a row named "Push Up", but "Push Up" does not. With no match, the fields keep their
	 * DataFitnessExercise defaults, such as an empty name, unlike the placeholder the two
	 * constructors below build.
	 */
	public DataFitnessCustomExercises(Database DB, String value, boolean isName) {
		super();
		String sql = "Select custom_exercise_id,exercise_name,exercise_desc,params,exercise_image,custom_exercise_uuid,created_on,updated_on,deleted_on  from fitness_custom_exercises where upper(exercise_name)=? and deleted_on=0";
		Cursor c = DB.getReadableDatabase().rawQuery(sql,
				new String[] { value });
		if (c.getCount() > 0) {
			c.moveToFirst();
			toObject(c, this);
			if (params.length() > 0) {
				// Replaces the default empty list only when params holds ids.
				param_Details = new ArrayList<DataParamDetail>();
				// For params "3|7" this loads the details with ids 3 and 7, one query each. A
				// piece that is not an integer makes parseInt throw NumberFormatException.
				String[] ps = params.split("\\|");
				for (String val : ps) {
					Integer detailId = Integer.parseInt(val);
					param_Details.add(new DataParamDetail(DB, detailId));
				}
			}
		}
		c.close();
	}

	/**
	 * Deleted rows are found too. With no match, the object becomes a placeholder named "Empty"
	 * that keeps the given uuid and has -1 ids.
	 */
	public DataFitnessCustomExercises(String UUID, Database DB) {
		super();
		String sql = "Select custom_exercise_id,exercise_name,exercise_desc,params,exercise_image,custom_exercise_uuid,created_on,updated_on,deleted_on  from fitness_custom_exercises   where custom_exercise_uuid=?";
		Cursor c = DB.getReadableDatabase().rawQuery(sql,
				new String[] { UUID });
		if (c.getCount() > 0) {
			c.moveToFirst();
			toObject(c, this);
			if (params.length() > 0) {
				param_Details = new ArrayList<DataParamDetail>();
				String[] ps = params.split("\\|");
				for (String val : ps) {
					Integer detailId = Integer.parseInt(val);
					param_Details.add(new DataParamDetail(DB, detailId));
				}
			}
		} else {
			exercise_id = -1;
			ex_id = -1;
			exercise_name = "Empty";
			exercise_desc = "";
			params = "";
			img = "";
			uuid = UUID;
			category_id = -1;
			category_image = "Custom";
			primary_category = "Custom";
			other_categories = "";
			difficulty = "";
			created_on = new Date();
			updated_on = new Date();
			deleted_on = null;
		}
		c.close();
	}

	/**
	 * Same upper-case name lookup as the first constructor, but a miss gives the "Empty"
	 * placeholder with an empty uuid.
	 */
	public DataFitnessCustomExercises(String name, Database DB, boolean isName) {
		super();
		String sql = "Select custom_exercise_id,exercise_name,exercise_desc,params,exercise_image,custom_exercise_uuid,created_on,updated_on,deleted_on  from fitness_custom_exercises where upper(exercise_name)=? and deleted_on=0";
		Cursor c = DB.getReadableDatabase().rawQuery(sql,
				new String[] { name });
		if (c.getCount() > 0) {
			c.moveToFirst();
			toObject(c, this);
			if (params.length() > 0) {
				param_Details = new ArrayList<DataParamDetail>();
				String[] ps = params.split("\\|");
				for (String val : ps) {
					Integer detailId = Integer.parseInt(val);
					param_Details.add(new DataParamDetail(DB, detailId));
				}
			}
		} else {
			exercise_id = -1;
			ex_id = -1;
			exercise_name = "Empty";
			exercise_desc = "";
			params = "";
			img = "";
			uuid = "";
			category_id = -1;
			category_image = "Custom";
			primary_category = "Custom";
			other_categories = "";
			difficulty = "";
			created_on = new Date();
			updated_on = new Date();
			deleted_on = null;
		}
		c.close();
	}

	@Override
	public int insert(Database DB) {
		int i = -1;
		// The DataFitnessExercise version does nothing and returns 0, and its result is ignored.
		super.insert(DB);
		try {
			i = (int) DB.getWritableDatabase().insert(
					"fitness_custom_exercises", null, getContentValues(false));
			// Only exercise_id takes the new id, which is -1 if SQLite reports failure; ex_id is
			// left as it was.
			exercise_id = i;
		} catch (Exception e) {
			// Reached, for instance, when a null date makes getContentValues throw.
			i = -1;
			Log.e("Insert-fitness_custom_exercises", e.getMessage());
		}
		return i;
	}

	@Override
	public boolean update(Database DB) {
		boolean success = true;
		super.update(DB);
		try {
			// Matches on exercise_id, so an object never loaded or inserted (id -1) updates
			// nothing and still returns true.
			DB.getWritableDatabase().update("fitness_custom_exercises",
					getContentValues(true), "custom_exercise_id=?",
					new String[] { exercise_id.toString() });
		} catch (Exception e) {
			success = false;
			Log.e("Update-fitness_custom_exercises", e.getMessage());
		}
		return success;
	}

	@Override
	public void setPrimaryKey(Integer pk) {
		super.setPrimaryKey(pk);
		exercise_id = pk;
	}

	/**
	 * Returns live exercises sorted by name ignoring case, each with its param details; an empty
	 * table gives an empty list.
	 */
	public ArrayList<DataFitnessCustomExercises> getCustomExercises(Database DB) {
		String sql = "Select custom_exercise_id,exercise_name,exercise_desc,params,exercise_image,custom_exercise_uuid,created_on,updated_on,deleted_on  from fitness_custom_exercises where deleted_on=0   order by upper(exercise_name)";
		Cursor c = DB.getReadableDatabase().rawQuery(sql, null);
		ArrayList<DataFitnessCustomExercises> returnValue = new ArrayList<DataFitnessCustomExercises>();
		DataFitnessCustomExercises log;
		for (; c.moveToNext();) {
			log = new DataFitnessCustomExercises();
			toObject(c, log);
			if (log.params.length() > 0) {
				log.param_Details = new ArrayList<DataParamDetail>();
				String[] ps = log.params.split("\\|");
				for (String val : ps) {
					Integer detailId = Integer.parseInt(val);
					log.param_Details.add(new DataParamDetail(DB, detailId));
				}
			}
			returnValue.add(log);
		}
		c.close();
		return returnValue;
	}

	/**
	 * Groups consecutive exercises by first letter, ignoring case, into maps holding "key" (the
	 * letter) and "value" (an ArrayList of exercises). Returns null, not an empty list, when no
	 * live row exists.
	 */
	public ArrayList<Map<String, Object>> getCustomExercisesGrouppedAlphabetically(
			Database DB) {
    	
		String sql = "Select custom_exercise_id,exercise_name,exercise_desc,params,exercise_image,custom_exercise_uuid,created_on,updated_on,deleted_on  from fitness_custom_exercises where deleted_on=0   order by upper(exercise_name)";
		Cursor c = DB.getReadableDatabase().rawQuery(sql, null);
		ArrayList<Map<String, Object>> returnValue = null;
		if (c.getCount() > 0)
			returnValue = new ArrayList<Map<String, Object>>();

		ArrayList<DataFitnessExercise> sortedCats = new ArrayList<DataFitnessExercise>();
		String pKey = "";
		DataFitnessCustomExercises log;
		while (c.moveToNext()) {
			log = new DataFitnessCustomExercises();
			toObject(c, log);
			if (log.params.length() > 0) {
				log.param_Details = new ArrayList<DataParamDetail>();
				String[] ps = log.params.split("\\|");
				for (String val : ps) {
					Integer detailId = Integer.parseInt(val);
					log.param_Details.add(new DataParamDetail(DB, detailId));
				}
			}
			// Needs a non-empty exercise_name; an empty one makes substring throw.
			String key = log.exercise_name.substring(0, 1);
			if (c.isFirst()) {
				pKey = key;
			}

			// pKey takes each row's own letter, so a group's key is the first letter of its last
			// row as written. For "apple", "Arm", "Back" the result is {key "A": apple, Arm}
			// followed by {key "B": Back}.
			if (key.equalsIgnoreCase(pKey)) {
				sortedCats.add(log);
			} else {
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("key", pKey);
				data.put("value", sortedCats);
				returnValue.add(data);
				sortedCats = new ArrayList<DataFitnessExercise>();
				sortedCats.add(log);
			}
			pKey = key;
		}

		// Adds the last group, which the loop never flushes.
		if (c.getCount() > 0) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("key", pKey);
			data.put("value", sortedCats);
			returnValue.add(data);
		}
		c.close();
		return returnValue;
	}

	public void setUUID(String UUID) {
		super.setUUID(UUID);
	}

	/**
	 * Returns {id as a string, updated_on formatted with R.string.date_format through Globals}, or
	 * null when no row has this uuid. Deleted rows count.
	 */
	public String[] getPrimayKeyModifiedDateOnUUID(String UUID, Database DB) {
		String[] ss = null;
		Date modified_on = null;
		Integer key = 0;
		String sql = "select custom_exercise_id,updated_on from fitness_custom_exercises  where custom_exercise_uuid=?";
		Cursor c = DB.getReadableDatabase().rawQuery(sql,
				new String[] { UUID });
		if (c.getCount() > 0) {
			c.moveToFirst();
			key = c.getInt(0);
			modified_on = new Date(c.getLong(1));

			ss = new String[] {
					key.toString(),
					Globals.getInstance().getFormatedDateString(modified_on,
							R.string.date_format) };
		}
		c.close();
		return ss;
	}

	/**
	 * user_id is not read, since the queries do not select it. The queries select no category
	 * columns, so fixed category values are set instead.
	 */
	public void toObject(Cursor c, DataFitnessCustomExercises object) {
		if (cIndex(c, "custom_exercise_id") > -1)
			object.setPrimaryKey(c
					.getInt(cIndex(c, "custom_exercise_id")));
		object.exercise_name = c.getString(cIndex(c, "exercise_name"));
		object.exercise_desc = c.getString(cIndex(c, "exercise_desc"));
		object.params = c.getString(cIndex(c, "params"));
		object.img = c.getString(cIndex(c, "exercise_image"));
		object.created_on = new Date(c.getLong(cIndex(c, "created_on")));
		object.updated_on = new Date(c.getLong(cIndex(c, "updated_on")));
		// A value of 0 or less means live, matching the 0 that getContentValues writes for a null
		// deleted_on.
		if (c.getLong(cIndex(c, "deleted_on")) <= 0) {
			object.deleted_on = null;
		} else {
			object.deleted_on = new Date(c.getLong(cIndex(c, "deleted_on")));
		}

		object.setUUID(c.getString(cIndex(c, "custom_exercise_uuid")));
		object.category_id = -1;
		object.category_image = "Custom";
		object.primary_category = "Custom";
		object.other_categories = "";
		object.difficulty = "";
	}

	/**
	 * isUpdating is not read, and custom_exercise_id is left out, so SQLite assigns it on insert.
	 * updated_on and created_on must be non-null, or getTime throws NullPointerException. The
	 * category fields are not stored.
	 */
	public ContentValues getContentValues(boolean isUpdating) {
		ContentValues cp = new ContentValues();
		cp.put("custom_exercise_uuid", uuid);
		cp.put("user_id", user_id);
		cp.put("exercise_name", exercise_name);
		cp.put("exercise_desc", exercise_desc);
		cp.put("params", params);
		cp.put("exercise_image", img);
		cp.put("updated_on", updated_on.getTime());
		if (deleted_on != null) {
			cp.put("deleted_on", deleted_on.getTime());
		} else {
			cp.put("deleted_on", 0);
		}

		cp.put("created_on", created_on.getTime());
		return cp;
	}

}
