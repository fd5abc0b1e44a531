/*
 * Holds a parameter definition read from the param_details table: its id, name, data type and an
 * optional value. The class only reads data. The loading constructor and getAllParams query the
 * table and map rows through toObject, while insert returns 0, update returns false and setUUID
 * does nothing.
 */
package com.tellalio.android.instantfitness.data.fitness;

import android.database.Cursor;

import com.tellalio.android.instantfitness.data.BaseDataEntity;
import com.tellalio.android.instantfitness.data.Database;

import java.util.ArrayList;

public class DataParamDetail extends BaseDataEntity {
	public Integer param_id;
	public String param_name;
	public String param_data_type;
	public String param_value;
	public boolean dirty;
	public boolean selected;

	/**
	 * These defaults apply to rows built by getAllParams. param_value stays "" there because
	 * neither query in this class selects it.
	 */
	public DataParamDetail() {
		param_id = -1;
		param_name = "";
		param_data_type = "";
		param_value = "";
		selected = false;
		dirty = false;
	}

	public DataParamDetail(Database DB, Integer primaryKey) {
		// The key is set before the lookup, so param_id keeps the requested value even when no row
		// matches. In that case the other fields stay null, because this constructor does not
		// apply the defaults above.
		setPrimaryKey(primaryKey);
		String sql = "Select param_id,param_name,param_data_type from param_details where param_id=?";
		Cursor c = DB.getReadableDatabase().rawQuery(sql, new String[] { primaryKey.toString() });
		if (c.getCount() > 0) {
			c.moveToFirst();
			toObject(c, this);
		}
		c.close();
	}

	@Override
	public int insert(Database DB) {
		return 0;
	}

	@Override
	public boolean update(Database DB) {
		return false;
	}

	@Override
	public void setPrimaryKey(Integer pk) {
		param_id = pk;
	}

	@Override
	public void setUUID(String UUID) {
	}

	public void toObject(Cursor c, DataParamDetail object) {
		if (this.cIndex(c, "param_id") > -1)
			object.setPrimaryKey(c.getInt(cIndex(c, "param_id")));
		object.param_name = c.getString(cIndex(c, "param_name"));
		object.param_data_type = c.getString(cIndex(c, "param_data_type"));
		// param_value is read only when the cursor includes that column, so results from the
		// queries here keep their prior value.
		if (this.cIndex(c, "param_value") > -1)
			object.param_value = c.getString(cIndex(c, "param_value"));
	}

	public ArrayList<DataParamDetail> getAllParams(Database DB) {
		String sql = "Select param_id,param_name,param_data_type from param_details";
		Cursor c = DB.getReadableDatabase().rawQuery(sql, null);
		ArrayList<DataParamDetail> returnValue = new ArrayList<DataParamDetail>();
		while (c.moveToNext()) {
			DataParamDetail log = new DataParamDetail();
			toObject(c, log);
			returnValue.add(log);
		}
		c.close();
		return returnValue;
	}

}
