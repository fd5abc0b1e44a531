package com.tellalio.android.instantfitness.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.global.Globals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * DatabaseScript is a helper class used to read SQL scripts from the assets
 * folder and execute them line by line.
 */
public class DatabaseScript {
	/**
	 * Each method creates and disposes its own Database, so no connection is kept between calls.
	 */
	private final Context myContext;

	/**
	 * Constructor
	 * 
	 * Takes and keeps a reference of the passed context in order to access to
	 * the application assets and resources.
	 * 
	 * @param context
	 */
	public DatabaseScript(Context context) {
		this.myContext = context;
	}

	/**
	 * Check if the script is necessary to be ran.
	 * 
	 * @return row count of cbc_params
	 */
	private int checkMasterData() {
		// The row count of cbc_params serves as the marker that master data was already loaded.
		// Zero rows means load it.
		int returnValue = 0;

		Database DB = new Database(myContext);
		SQLiteDatabase aSQLiteDatabase = DB.getReadableDatabase();
		Cursor cbc_params = aSQLiteDatabase.query("cbc_params",
				new String[] { "param_id as _id" }, null, null, null, null,
				null);

		returnValue = cbc_params.getCount();
		cbc_params.close();

		DB.dispose();

		return returnValue;
	}

	/**
	 * Insert master data on mobile device.
	 */
	private void InsertMasterData() {
		// master data files to be executed
		String[] tables = { "cbc_params.txt", "fitness_body_part.txt",
				"fitness_categories.txt", "fitness_category_body_part.txt",
				"fitness_exercises.txt", "fitness_workout_category.txt",
				"fitness_workout_exercises.txt",
				"fitness_workout_subcategory.txt", "fitness_workout.txt",
				"foods_brand_name.txt", "foods_common.txt",
				"foods_restaurant.txt", "param_details.txt", "tags.txt",
				"health_trackers.txt", "fitness_exercise_muscle.txt",
				"fitness_videos.txt", "blaster_exercises.txt",
				"blaster_series.txt", "equipment_exercises.txt",
				"equipments.txt" };

		String tableName = "";
		Database DB = new Database(myContext);

		try {
			// All files run inside one transaction. If any file or statement throws, the commit is
			// skipped and endTransaction rolls everything back. Because setTransactionSuccessful
			// comes before parsing BUNDLE_VERSION, a parse failure still commits the data but
			// leaves the stored version unchanged.
			DB.getWritableDatabase().beginTransaction();
			for (String s : tables) {
				InputStreamReader is = new InputStreamReader(myContext
						.getAssets().open("DB_Scripts/" + s), "UTF-8");

				BufferedReader br = new BufferedReader(is);
				String sql;

				// loop over all rows
				tableName = s;
				Log.i("tableName", tableName);

				// execute each row
				while ((sql = br.readLine()) != null) {
					// Lines of 5 characters or fewer are skipped, blank lines among them.
					if (sql.length() > 5)
						DB.getWritableDatabase().execSQL(sql);
				}
				br.close();
			}

			// commit all changes
			DB.getWritableDatabase().setTransactionSuccessful();
			// store the bundle version as the current database version
			Globals.getInstance().setCurrentDBVersion(
					myContext,
					Float.parseFloat(myContext
							.getString(R.string.BUNDLE_VERSION)));

		} catch (Exception e) {
			Log.e("Error", e.getMessage());
		} finally {
			DB.getWritableDatabase().endTransaction();
			DB.dispose();
		}
	}

	// Create database tables from the asset script
	private void createDatabaseTables() {
		Database DB = new Database(myContext);
		try {
			InputStreamReader is = new InputStreamReader(myContext.getAssets()
					.open("DB_Scripts/DB_script.txt"), "UTF-8");

			BufferedReader br = new BufferedReader(is);
			String sql;
			// Every line is executed as one statement. A failing line is logged and the rest still
			// run, so a statement must not span lines.
			while ((sql = br.readLine()) != null) {
				try {
					DB.getWritableDatabase().execSQL(sql);
				} catch (Exception e) {
					Log.i("sql", sql);
					Log.e("Error", e.getMessage());
				}
			}
			br.close();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {

			DB.dispose();
		}
	}

	// Create database tables, then if there is no master data yet, insert
	// master data
	public void generateDBTables() {
		// Tables must exist before cbc_params is counted.
		createDatabaseTables();
		if (checkMasterData() < 1) {
			InsertMasterData();
		}
	}
}
