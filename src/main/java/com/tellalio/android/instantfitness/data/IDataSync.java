package com.tellalio.android.instantfitness.data;

import java.util.ArrayList;
import java.util.Date;

/**
 * Implementations query and delete through the Database instance passed in, not through one of
 * their own.
 */
public interface IDataSync {
	/**
	 * Server ID of this record.
	 */
	String getServer_ID ();
	
	/**Deleted on field of this record
	 */
	Date getDeleted_on();
	
	/**Gets all data matching the date range.
	 * 
	 * @param start date
	 * @param end date
	 */
	ArrayList<? extends BaseDataEntity> getDataWithDateRange(Date start, Date end, Database db);
	
	/** Delete all data from DB.
	 */
	boolean deleteAllData(Database db);
}
