/*
 * Stores labels attached to other objects, such as an exercise marked favorite, in the
 * object_labels table, and takes part in sync through IDataSync. A label ties an object_uuid and
 * object_type to a label_type, with a sort order, timestamps kept as millisecond longs, and a
 * server id. toObject and getContentValues are the two mapping directions: reads turn cursor rows
 * into instances, and insert and update write the fields back. Soft deletion lives in deleted_on,
 * where 0 in the table means not deleted and maps to a null Date. The favorite check and the
 * getAllData queries return only rows whose deleted_on is 0.
 */
package com.tellalio.android.instantfitness.data.fitness;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.tellalio.android.instantfitness.data.BaseDataEntity;
import com.tellalio.android.instantfitness.data.Database;
import com.tellalio.android.instantfitness.data.IDataSync;

import java.util.ArrayList;
import java.util.Date;

public class DataObjectLabel extends BaseDataEntity implements IDataSync {
	/**
	 * An instance whose constructor finds no matching row keeps these defaults, including
	 * object_label_id -1.
	 */
	public String label_type = "";
	public Integer object_label_id = -1;
	public String object_type = "";
	public String object_uuid = "";
	public String uuid = "";
	public Integer sort_order = -1;
	public String server_id = "";
	public Boolean dirty = false;
	public Date updated_on = new Date();
	public Date created_on = new Date();
	public Date deleted_on = new Date();
	public Integer primary_key;
	public String uniqueIdentifier;
	public DataFitnessExercise exercise;
	public DataFitnessWorkout workout;

	@Override
	public int insert(Database DB) {
		// Returns the new row id narrowed to int; SQLiteDatabase.insert gives -1 when the insert
		// fails. object_label_id is not among the written values, so the table assigns it, and it
		// is not copied back into this object.
		return (int) DB.getWritableDatabase().insert("object_labels", null, getContentValues(false));
	}

	@Override
	public boolean update(Database DB) {
		boolean success = true;
		try {
			// The row is matched on object_label_id, so the key must have been loaded or set
			// first. Any exception is logged and reported as false.
			DB.getWritableDatabase().update("object_labels", getContentValues(true), "object_label_id=?", new String[] { object_label_id.toString() });
		} catch (Exception e) {
			Log.e("Update-object_labels", e.getMessage());
			success = false;
		}
		return success;
	}

	@Override
	public void setPrimaryKey(Integer pk) {
		object_label_id = pk;
	}

	@Override
	public void setUUID(String UUID) {
		// This sets object_uuid, the id of the labelled object, not this label's own uuid field.
		object_uuid = UUID;
	}

	public DataObjectLabel() {

	}

	public DataObjectLabel(String objectUuid, String objectType, String labelType, Database DB) {
		String sql = "Select object_label_id,object_uuid,label_type,object_type,sort_order,created_on,updated_on, deleted_on,server_id,uuid from object_labels where object_uuid=?  and object_type=? and label_type=?";
		// Only the first matching row is read; with no match the fields keep their defaults.
		// Soft-deleted rows are not excluded here.
		Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[] { objectUuid, objectType, labelType });
		if (c.getCount() > 0) {
			c.moveToFirst();
			toObject(c, this);
		}
		c.close();
	}

	public DataObjectLabel(String exerciseId, Database DB) {
		// This lookup is fixed to favorite labels on exercises. Like the other constructor, it
		// reads only the first match and does not skip soft-deleted rows.
		String sql = "Select object_label_id,object_uuid,label_type,object_type,sort_order,created_on,updated_on, deleted_on,server_id,uuid from object_labels where object_uuid=?  and object_type='exercise' and label_type='favorite'";
		Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[] { exerciseId });
		if (c.getCount() > 0) {
			c.moveToFirst();
			toObject(c, this);
		}
		c.close();

	}

	public int getMaxSortOrder(String type, Database DB) {
		// Takes the highest sort_order among labels of the given label_type, across all object
		// types and including deleted rows.
		String sql = "SELECT max(sort_order)  FROM object_labels where label_type=?";
		Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[] { type });
		c.moveToFirst();
		int ret = c.getInt(0);
		c.close();
		return ret;
	}

	public boolean exerciseExistsInFavorite(String exerciseId, Database DB) {
		// Only non-deleted favorites count, so a soft-deleted favorite reads as absent here even
		// though the favorite constructor can still load it.
		String sql = "Select object_label_id from object_labels where object_uuid=? and deleted_on=0 and object_type='exercise' and label_type='favorite'";
		Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[] { exerciseId });
		boolean exists = c.getCount() > 0;
		c.close();
		return exists;

	}

	public ArrayList<DataObjectLabel> getAllDataForObject(String type, Database DB) {
		// Rows are ordered by sort_order, with ties broken by updated_on.
		String sql = "Select object_label_id,object_uuid,label_type,object_type,sort_order,created_on,updated_on,deleted_on,server_id,uuid from object_labels where deleted_on=0 and object_type=?  order by sort_order,updated_on";
		Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[] { type });
		ArrayList<DataObjectLabel> returnValue = new ArrayList<DataObjectLabel>();
		while (c.moveToNext()) {
			DataObjectLabel log = new DataObjectLabel();
			toObject(c, log);
			returnValue.add(log);
		}
		c.close();
		return returnValue;
	}

	public ArrayList<DataObjectLabel> getAllDataForObjectUUID(String uuid, Database DB) {
		String sql = "Select object_label_id,object_uuid,label_type,object_type,sort_order,created_on,updated_on,deleted_on,server_id,uuid from object_labels where deleted_on=0 and object_uuid=?  order by sort_order,updated_on";
		Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[] { uuid });
		ArrayList<DataObjectLabel> returnValue = new ArrayList<DataObjectLabel>();
		while (c.moveToNext()) {
			DataObjectLabel log = new DataObjectLabel();
			toObject(c, log);
			returnValue.add(log);
		}
		c.close();
		return returnValue;
	}

	public ArrayList<DataObjectLabel> getAllDataForObjectType(String type, String labelType,Integer seriesID, Database DB) {
		// Each label is resolved to its target object. For exercises, an object_uuid longer than
		// 20 characters is loaded as a custom exercise, and a shorter one is parsed as an integer
		// exercise id. Only labels whose exercise field ends up non-null are returned.
		String sql = "Select object_label_id,object_uuid,label_type,object_type,sort_order,created_on,updated_on,deleted_on,server_id,uuid from object_labels where deleted_on=0 and object_type=? and label_type=? order by sort_order,updated_on";
		Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[] { type, labelType });
		ArrayList<DataObjectLabel> returnValue = new ArrayList<DataObjectLabel>();
		while (c.moveToNext()) {
			DataObjectLabel log = new DataObjectLabel();
			toObject(c, log);
			if (type.equalsIgnoreCase("workout")) {
				log.workout = new DataFitnessWorkout();

			} else if (type.equalsIgnoreCase("exercise")) {
				if (log.object_uuid.length() > 20) {
					log.exercise = new DataFitnessCustomExercises(log.object_uuid, DB);
				} else {
				
					DataFitnessSearchExercises ex=null;
					
					// A positive seriesID selects the series-aware lookup; otherwise the exercise
					// is looked up by id alone. For example, object_uuid "42" with seriesID 0
					// loads exercise 42 without a series.
					if(seriesID>0)
					{
						ex = new DataFitnessSearchExercises(DB, Integer.parseInt(log.object_uuid),seriesID);
					}else{
						ex = new DataFitnessSearchExercises(DB, Integer.parseInt(log.object_uuid));
					}
					
					// only keep exercises that were actually found
					int ex_Id = ex.exercise_id == null ? -1 : ex.exercise_id;
					// A null exercise_id becomes -1, so both a null id and a non-positive id leave
					// exercise null, and the label is then dropped.
					if(ex_Id>0)
					{
						log.exercise = ex;
					}else{
						log.exercise=null;
					}
				}
			}
			if (log.exercise != null) {
				returnValue.add(log);
			}
		}
		c.close();
		return returnValue;
	}

	public void toObject(Cursor c, DataObjectLabel object) {
		// object_label_id is copied only when the cursor includes it; every query in this class
		// selects it.
		if (this.cIndex(c, "object_label_id") > -1)
			object.setPrimaryKey(c.getInt(cIndex(c, "object_label_id")));
		object.object_uuid = c.getString(cIndex(c, "object_uuid"));
		object.label_type = c.getString(cIndex(c, "label_type"));
		object.object_type = c.getString(cIndex(c, "object_type"));
		object.sort_order = c.getInt(cIndex(c, "sort_order"));
		object.server_id = c.getString(cIndex(c, "server_id"));
		object.created_on = new Date(c.getLong(cIndex(c, "created_on")));
		object.updated_on = new Date(c.getLong(cIndex(c, "updated_on")));
		// A deleted_on of 0 or below means not deleted and becomes null. This matches
		// getContentValues, which writes 0 for a null date.
		if (c.getLong(cIndex(c, "deleted_on")) <= 0)
			object.deleted_on = null;
		else
			object.deleted_on = new Date(c.getLong(cIndex(c, "deleted_on")));
		object.server_id = c.getString(cIndex(c, "server_id"));
		object.uuid = c.getString(cIndex(c, "uuid"));

		// A null server_id becomes "", so getServer_ID does not return null for a row read here.
		if (object.server_id == null)
			object.server_id = "";

	}

	@Override
	public boolean deleteAllData(Database DB) {
		boolean success = true;
		try {
			String sql = "delete  from object_labels";
			// Removes every label row, whether deleted or not; any exception is logged and
			// returned as false.
			DB.getWritableDatabase().execSQL(sql);
		} catch (Exception e) {
			Log.e("Delete-object_labels", e.getMessage());
			success = false;
		}
		return success;
	}

	@Override
	public Date getDeleted_on() {
		return this.deleted_on;
	}

	@Override
	public String getServer_ID() {
		return this.server_id;
	}

	@Override
	public ArrayList<DataObjectLabel> getDataWithDateRange(Date fromDate, Date toDate, Database DB) {
		String sql = "Select object_label_id,object_uuid,label_type,object_type,sort_order,created_on,updated_on, deleted_on,server_id, uuid from object_labels where (updated_on>? and updated_on<?)";
		// Both bounds are exclusive and are compared against updated_on in milliseconds.
		// Soft-deleted rows are included.
		double from = fromDate.getTime();
		double to = toDate.getTime();
		Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(from), String.valueOf(to) });
		ArrayList<DataObjectLabel> returnValue = new ArrayList<DataObjectLabel>();
		while (c.moveToNext()) {
			DataObjectLabel log = new DataObjectLabel();
			toObject(c, log);
			returnValue.add(log);
		}
		c.close();
		return returnValue;
	}

	public ContentValues getContentValues(boolean isUpdating) {
		// Dates are written as epoch milliseconds, the same form toObject reads back. A null
		// deleted_on is stored as 0.
		ContentValues cp = new ContentValues();
		cp.put("label_type", label_type);
		cp.put("object_uuid", object_uuid);
		cp.put("object_type", object_type);
		cp.put("sort_order", sort_order);
		cp.put("updated_on", updated_on.getTime());
		if (deleted_on != null)
			cp.put("deleted_on", deleted_on.getTime());
		else
			cp.put("deleted_on", 0);
		cp.put("created_on", created_on.getTime());
		cp.put("server_id", server_id);
		cp.put("uuid", uuid);
		return cp;
	}
}
