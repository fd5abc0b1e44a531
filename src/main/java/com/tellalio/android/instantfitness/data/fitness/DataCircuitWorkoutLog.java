/*
 * Maps rows of the circuit_workout_logs table to this object's public fields and back. toObject
 * copies one cursor row into an instance, and getContentValues builds the column map that insert
 * and update write. Every read method selects the same column list, so toObject can look columns
 * up by name. getHistoryData and getPagedData also load the linked DataCircuitWorkout for each row
 * by workout_uuid. Dates are stored as epoch milliseconds, and deleted_on is 0 for a live row; the
 * history and paged queries use that to skip deleted logs.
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

public class DataCircuitWorkoutLog extends BaseDataEntity implements IDataSync{

	/**
	 * Row id. It stays -1 until toObject or setPrimaryKey sets it, and update matches rows on it.
	 */
	public Integer circuit_workout_log_id=-1;
	public String uuid;
	public long user_id;
	public String workout_name;
	/**
	 * Spelled the same as the column it maps to in every query and in getContentValues.
	 */
	public String ciruit_workout_exercises;
	/**
	 * Defaults to an empty string, and toObject turns a NULL column into one too, so getServer_ID
	 * does not return null for loaded rows.
	 */
	public String server_id = "";
    public String time_zone;
    public Date reading_on;
    public Date reading_on_utc;
	public Date created_on;
	public Date updated_on;
	/**
	 * Null means not deleted. getContentValues writes that as 0, and toObject reads any value of 0
	 * or less back as null.
	 */
	public Date deleted_on;
	public Boolean dirty;
	public Boolean selected;
	public String workout_uuid;
	public String workout_category;
	public String circuit_type;
	/**
	 * Stored in the column named series; workout_desc below is stored as workout_description.
	 */
	public String series_name;
	public String workout_desc;
	/**
	 * Not set by toObject. Only getHistoryData and getPagedData fill it, with one extra query per
	 * log.
	 */
	public DataCircuitWorkout workout;
	public Integer actual_duration;
	public Integer workout_duration;
	
	
	@Override
	public int insert(Database DB) {
		// SQLiteDatabase.insert gives the new row id, or -1 on failure, and an exception also
		// leaves -1. The id is returned but not stored in circuit_workout_log_id, so a caller that
		// will later call update must pass it to setPrimaryKey.
		int i = -1;
		try{
            i = (int) DB.getWritableDatabase().insert("circuit_workout_logs",null, getContentValues(false));
		}catch(Exception e){
			Log.e("Insert-circuit_workout_logs", e.toString());
		}
		return i;
	}

	@Override
	public boolean update(Database DB) {
		boolean success = true;
		try{
            // If circuit_workout_log_id is still -1, no row matches, yet the method returns true;
            // true only means no exception was thrown.
            DB.getWritableDatabase().update("circuit_workout_logs", getContentValues(true), "circuit_workout_log_id=?",new String[]{circuit_workout_log_id.toString()});
		}catch(Exception e){
			success = false;
			Log.e("Update-circuit_workout_logs", e.getMessage());
		}
		return success;
	}

	@Override
	public void setPrimaryKey(Integer pk) {
		circuit_workout_log_id = pk;
		
	}
	
	public void setUUID(String UUID){
		this.uuid = UUID;
	}
	
	public DataCircuitWorkoutLog(){
		setPrimaryKey(-1);
		server_id="";
	}
	
	/**
	 * When no row has this uuid, the object keeps its field defaults, with circuit_workout_log_id
	 * at -1. If several rows share the uuid, the first row the cursor returns is used.
	 */
	public DataCircuitWorkoutLog(String UUID,Database DB){
		super();
		String sql = "Select circuit_workout_log_id,uuid,user_id,workout_name,ciruit_workout_exercises,time_zone,reading_on,reading_on_utc,created_on,updated_on,deleted_on,server_id,workout_uuid,workout_category,circuit_type,series,workout_description,actual_duration,workout_duration from circuit_workout_logs where uuid=?";
        Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[] { UUID });
		if(c.getCount()>0){
			c.moveToFirst();
			toObject(c,this);
		}
		c.close();
	}
	
	public ArrayList<DataCircuitWorkoutLog>getHistoryData(Date fromDate,Date toDate,Database DB){
		// Both bounds are inclusive on reading_on, deleted rows are skipped, and the newest log
		// comes first.
		String sql = "Select circuit_workout_log_id,uuid,user_id,workout_name,ciruit_workout_exercises,time_zone,reading_on,reading_on_utc,created_on,updated_on,deleted_on,server_id,workout_uuid,workout_category,circuit_type,series,workout_description,actual_duration,workout_duration from circuit_workout_logs where (reading_on>=? and reading_on<=?) and deleted_on=0 order by reading_on desc";
        double from = fromDate.getTime(); 
        double to = toDate.getTime();  
        Cursor c = DB.getReadableDatabase().rawQuery(sql,new String[]{String.valueOf(from),String.valueOf(to)});
        ArrayList<DataCircuitWorkoutLog>returnValue = new ArrayList<DataCircuitWorkoutLog>();
        for(;c.moveToNext();){
        	DataCircuitWorkoutLog log = new DataCircuitWorkoutLog();
        	toObject(c,log);
        	// Each row costs one more query to load its workout.
        	log.workout = new DataCircuitWorkout(log.workout_uuid, DB);
        	returnValue.add(log);
        }
        c.close();
        return returnValue;
	}
	
	/**
	 * index is a 1-based position among the non-deleted logs ordered by reading_on descending, and
	 * limit is the page size; for example, index 11 and limit 10 give the 11th to 20th newest
	 * logs. The result is {Integer total, ArrayList page}, so callers cast both elements.
	 */
	public Object[] getPagedData(Integer index,Integer limit,Database DB){	
		// Row numbers in the temp table give the paging order; a table left by an earlier call on
		// this connection is dropped, so they start at 1 again.
		DB.getWritableDatabase().execSQL("DROP TABLE IF EXISTS TempWorkoutLogs");
		String sql = "CREATE TEMP TABLE IF NOT EXISTS TempWorkoutLogs (wrk_row_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ,circuit_workout_log_id INTEGER NOT NULL)";
		DB.getWritableDatabase().execSQL(sql);
		// Rows go into the temp table in the select's order, so wrk_row_id 1 is the newest log.
		sql = "insert into  TempWorkoutLogs (circuit_workout_log_id) select circuit_workout_log_id from circuit_workout_logs where deleted_on=0  order by reading_on desc ";
		DB.getWritableDatabase().execSQL(sql);
		sql = "Select f.circuit_workout_log_id,f.uuid,f.user_id,f.workout_name,f.ciruit_workout_exercises,f.time_zone,f.reading_on,f.reading_on_utc,f.created_on,f.updated_on,f.deleted_on,f.server_id,f.workout_uuid,f.workout_category,f.circuit_type,f.series,f.workout_description,f.actual_duration,f.workout_duration from circuit_workout_logs  f join TempWorkoutLogs b on f.circuit_workout_log_id=b.circuit_workout_log_id where b.wrk_row_id >= ? order by b.wrk_row_id limit ?";
		Cursor c = DB.getReadableDatabase().rawQuery(sql,new String[]{index.toString(),limit.toString()});
		ArrayList<DataCircuitWorkoutLog>returnValue = new ArrayList<DataCircuitWorkoutLog>();
		for(;c.moveToNext();){
			DataCircuitWorkoutLog log = new DataCircuitWorkoutLog();
        	toObject(c,log);
        	log.workout = new DataCircuitWorkout(log.workout_uuid, DB);
        	returnValue.add(log);
		}
		c.close();
		// Counts the whole temp table rather than just the page, so every page reports the same
		// total of non-deleted logs.
		Integer totalRecords=0;
		sql = "Select count(*) from TempWorkoutLogs";
		c = DB.getReadableDatabase().rawQuery(sql,null);
		if(c.getCount()>0){
			c.moveToFirst();
			totalRecords = c.getInt(0);
		}
		c.close();
		return new Object[] {totalRecords, returnValue };
	}
	
	/**
	 * Reads each column by name through cIndex, so it works with any cursor that carries these
	 * column names. Only the primary key is copied conditionally, when cIndex gives a non-negative
	 * index; the other columns are read without that check.
	 */
	public void toObject(Cursor c, DataCircuitWorkoutLog object) {
		if (cIndex(c, "circuit_workout_log_id") > -1)
			object.setPrimaryKey(c.getInt(cIndex(c, "circuit_workout_log_id")));
		object.setUUID(c.getString(cIndex(c,"uuid")));
		object.user_id = c.getLong(cIndex(c,"user_id"));
		object.workout_name = c.getString(cIndex(c,"workout_name"));
		object.ciruit_workout_exercises = c.getString(cIndex(c,"ciruit_workout_exercises"));
		object.server_id = c.getString(cIndex(c,"server_id"));
		object.time_zone = c.getString(cIndex(c,"time_zone"));
		object.reading_on = new Date(c.getLong(cIndex(c,"reading_on")));
		object.reading_on_utc = new Date(c.getLong(cIndex(c,"reading_on_utc")));
		object.created_on = new Date(c.getLong(cIndex(c,"created_on")));
		object.updated_on = new Date(c.getLong(cIndex(c,"updated_on")));
		if(c.getLong(cIndex(c,"deleted_on"))<=0){
			object.deleted_on=null;
		}else{
			object.deleted_on = new Date(c.getLong(cIndex(c,"deleted_on")));
		}
		
		object.workout_uuid = c.getString(cIndex(c,"workout_uuid"));
		object.workout_category = c.getString(cIndex(c,"workout_category"));
		object.circuit_type = c.getString(cIndex(c,"circuit_type"));
		object.series_name = c.getString(cIndex(c,"series"));
		object.workout_desc = c.getString(cIndex(c,"workout_description"));
		object.actual_duration = c.getInt(cIndex(c,"actual_duration"));
		object.workout_duration = c.getInt(cIndex(c,"workout_duration"));		
		// Normalises a NULL server_id column to an empty string.
		if(object.server_id==null)object.server_id="";
	}

	/**
	 * isUpdating is not read, and the primary key is left out, so insert lets SQLite assign it and
	 * update never changes it. reading_on, reading_on_utc, updated_on and created_on must be
	 * non-null; a null one throws NullPointerException, which insert turns into -1 and update into
	 * false. dirty, selected and workout are not stored.
	 */
	public ContentValues getContentValues(boolean isUpdating) {
		ContentValues cp = new ContentValues();
		cp.put("user_id", user_id);
		cp.put("workout_name", workout_name);
		cp.put("ciruit_workout_exercises", ciruit_workout_exercises);
		cp.put("time_zone", time_zone);
		cp.put("server_id", server_id);
		cp.put("workout_uuid", workout_uuid);
		cp.put("workout_category", workout_category);
		cp.put("circuit_type", circuit_type);
		cp.put("series", series_name);
		cp.put("workout_description", workout_desc);
		cp.put("actual_duration", actual_duration);
		cp.put("workout_duration", workout_duration);
		cp.put("reading_on", reading_on.getTime());
		cp.put("reading_on_utc", reading_on_utc.getTime());
		cp.put("updated_on", updated_on.getTime());
		if(deleted_on!=null){
			cp.put("deleted_on",deleted_on.getTime());
		}else{
			// 0 is the live-row marker that the filtered queries compare against.
			cp.put("deleted_on",0);	
		}
		cp.put("created_on", created_on.getTime());
		cp.put("uuid", uuid);
		return cp;
	}

	@Override
	public ArrayList<? extends BaseDataEntity> getDataWithDateRange(Date fromDate,Date toDate,Database DB){
		String sql = "Select  circuit_workout_log_id,uuid,user_id,workout_name,ciruit_workout_exercises,time_zone,reading_on,reading_on_utc,created_on,updated_on,deleted_on,server_id,workout_uuid,workout_category,circuit_type,series,workout_description,actual_duration,workout_duration from circuit_workout_logs  where updated_on>? and updated_on<? order by reading_on";
		double from = fromDate.getTime(); 
        double to = toDate.getTime();  
        Cursor c = DB.getReadableDatabase().rawQuery(sql,new String[]{String.valueOf(from),String.valueOf(to)});
        ArrayList<DataCircuitWorkoutLog>returnValue = new ArrayList<DataCircuitWorkoutLog>();
        for(;c.moveToNext();){
        	DataCircuitWorkoutLog log = new DataCircuitWorkoutLog();
        	toObject(c,log);
        	returnValue.add(log);
        }
        c.close();
        return returnValue;
	}

	@Override
	public Date getDeleted_on() {
		return deleted_on;
	}

	@Override
	public String getServer_ID() {
		return server_id;
	}

	@Override
	public boolean deleteAllData(Database DB) {
		// Empties the table, deleted and live rows alike, and returns false only when execSQL
		// throws.
		boolean success = true;
		try{
			String sql = "delete  from circuit_workout_logs";
			DB.getWritableDatabase().execSQL(sql);
		}catch(Exception e){
			Log.e("Delete-circuit_workout_logs", e.getMessage());
			success = false;
		}
		return success;
	}
}
