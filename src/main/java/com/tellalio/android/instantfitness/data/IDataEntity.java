package com.tellalio.android.instantfitness.data;

/**
 * Database.submitChanges calls insert for records whose id is not positive, and update for dirty
 * ones.
 */
public interface IDataEntity
{
	/**Insert an item to the database
	 * @param database {@link com.tellalio.android.instantfitness.data.Database} object to use for the insert operation
	 * @return the primary key of the inserted record
	 */
	int insert(Database database);

	/**Updates an item on the database
	 * @param database {@link com.tellalio.android.instantfitness.data.Database} object to use for the update operation
	 * @return true on success
	 */
	boolean update(Database database);
	
	/** Sets the primary key of this data entity. 
	 * @param primaryKey
	 */
	void setPrimaryKey(Integer primaryKey);
	
	void setUUID(String uuid);
}
