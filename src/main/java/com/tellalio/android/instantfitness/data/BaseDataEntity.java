/*
 * Serializable base for data entities, with a helper for cursor column lookup.
 */
package com.tellalio.android.instantfitness.data;

import android.database.Cursor;

import java.io.Serializable;

public abstract class BaseDataEntity implements IDataEntity, Serializable
{
	/**
	 * Yields -1 when the cursor has no column of that name.
	 */
	public int cIndex(Cursor cursor, String columnName){
		return cursor.getColumnIndex(columnName);
	}

}
