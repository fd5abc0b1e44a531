package com.tellalio.android.instantfitness.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.tellalio.android.instantfitness.data.fitness.DataCircuitWorkout;
import com.tellalio.android.instantfitness.data.fitness.DataCircuitWorkoutExercise;
import com.tellalio.android.instantfitness.data.fitness.DataCircuitWorkoutLog;
import com.tellalio.android.instantfitness.data.fitness.DataFitnessCustomExercises;
import com.tellalio.android.instantfitness.data.fitness.DataFitnessFavorite;
import com.tellalio.android.instantfitness.data.fitness.DataFitnessFavoriteExercise;
import com.tellalio.android.instantfitness.data.fitness.DataFitnessMyFavorite;
import com.tellalio.android.instantfitness.data.fitness.DataLogFitnessTracker;
import com.tellalio.android.instantfitness.data.fitness.DataObjectLabel;
import com.tellalio.android.instantfitness.sync.SyncManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Opens a prebuilt SQLite file that is copied from the assets folder on first use. onCreate and
 * onUpgrade do nothing, so the tables come from that copied file or from DatabaseScript.
 */
public class Database extends SQLiteOpenHelper
{

	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "db_healthycloud.sqlite";
	/**
	 * Each constructor overwrites this path with the given context's database folder.
	 */
	private String DB_PATH = "/data/data/com.tellalio.android.instantfitness/databases/";
	private final Context myContext;
	private Boolean autoSync = false;
	
	//all lists of data entities to be submitted.
	/**
	 * array of parsed {@link DataLogFitnessTracker} objects
	 */
	public ArrayList<DataLogFitnessTracker> dataLogFitnessTrackers;
	/**
	 * array of parsed {@link DataFitnessFavorite} objects
	 */
	public ArrayList<DataFitnessFavorite> dataFitnessFavorites;
	/**
	 * array of parsed {@link DataFitnessFavoriteExercise} objects
	 */
	public ArrayList<DataFitnessFavoriteExercise> dataFitnessFavoriteExercises;
	/**
	 * array of parsed {@link DataFitnessMyFavorite} objects
	 */
	public ArrayList<DataFitnessMyFavorite> dataFitnessMyFavorites;
	/**
	 * array of parsed {@link DataFitnessCustomExercises} objects
	 */
	public ArrayList<DataFitnessCustomExercises> dataFitnessCustomExercises;
	/**
	 * array of parsed {@link DataCircuitWorkout} objects
	 */
	public ArrayList<DataCircuitWorkout> dataCircuitWorkouts;
	/**
	 * array of parsed {@link DataCircuitWorkoutExercise} objects
	 */
	public ArrayList<DataCircuitWorkoutExercise> dataCircuitWorkoutExercises;
	/**
	 * array of parsed {@link DataObjectLabel} objects
	 */
	public ArrayList<DataObjectLabel> dataObjectLabel;
	/**
	 * array of parsed {@link DataCircuitWorkoutLog} objects
	 */
	public ArrayList<DataCircuitWorkoutLog> dataCircuitWorkoutLog;

	public Boolean getAutoSync() 
	{
		return autoSync;
	}

	/**
	 * Must not be null, because submitChanges unboxes it in an if test.
	 */
	public void setAutoSync(Boolean autoSync) 
	{
		this.autoSync = autoSync;
	}
	
	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	 * @param context
	 */
	public Database(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) throws IOException 
	{
		// The version argument is ignored and DB_VERSION is always passed. createDataBase checks
		// and copies DB_NAME whatever name is given.
		super(context, name, factory, DB_VERSION);
		this.DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
		this.myContext = context;
		// A failed copy comes back from createDataBase as an Error, not an IOException.
		this.createDataBase();
		autoSync = false;
	}
	
	public Database(Context context) 
	{	
		super(context, DB_NAME, null, DB_VERSION);
		this.DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
		this.myContext = context;
		try{
			this.createDataBase();
		}catch(IOException io){
			Log.e("Database contructor", "unable to initialize database");
			io.printStackTrace();
		}
		autoSync = false;
	}
	
	/**
	 * Only this constructor turns autoSync on. With dbInit false the entity lists stay null, and
	 * submitChanges then skips every one of them.
	 */
	public Database(Context context, boolean dbInit) 
	{
		super(context, DB_NAME, null, DB_VERSION);
		this.DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
		this.myContext = context;
		autoSync = true;
		try
		{
			this.createDataBase();
		}
		catch(IOException io)
		{
			Log.e("Database contructor", "unable to initialize database");
			io.printStackTrace();
		}
		
		if(dbInit)
		{
			this.dataLogFitnessTrackers = new ArrayList<DataLogFitnessTracker>();
			this.dataFitnessFavorites = new ArrayList<DataFitnessFavorite>();
			this.dataFitnessFavoriteExercises = new ArrayList<DataFitnessFavoriteExercise>();
			this.dataFitnessMyFavorites = new ArrayList<DataFitnessMyFavorite>();
			this.dataFitnessCustomExercises = new ArrayList<DataFitnessCustomExercises>();
			this.dataCircuitWorkouts = new ArrayList<DataCircuitWorkout>();
			this.dataCircuitWorkoutExercises = new ArrayList<DataCircuitWorkoutExercise>();
			this.dataObjectLabel = new ArrayList<DataObjectLabel>();
			this.dataCircuitWorkoutLog = new ArrayList<DataCircuitWorkoutLog>();
		}
	}

	/**
	 * Left empty because the schema is supplied by the copied asset file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		
	}

	/**
	 * Left empty, so raising DB_VERSION runs no migration step.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		
	}
	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 * */
	public void createDataBase() throws IOException
	{
		// The copy only happens when the file at DB_PATH + DB_NAME cannot be opened. An existing
		// file is never replaced.
		boolean dbExist = checkDataBase();

		if(!dbExist)
		{
			try 
			{
				//By calling this method and empty database will be created into the default system path
				//of your application so we are gonna be able to overwrite that database with our database.
				this.getReadableDatabase().close();
				this.copyDataBase();
			} 
			catch (IOException e) 
			{
				// The IOException is rethrown as an Error, so a catch of IOException in a caller
				// does not see it.
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase()
	{
		SQLiteDatabase checkDB = null;
		try
		{
			String myPath = DB_PATH + DB_NAME;
			// Any SQLiteException, not only a missing file, is treated as "absent" and leads to a
			// fresh copy.
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		}
		catch(SQLiteException SQLe){}

		if(checkDB != null)
		{
			checkDB.close();
		}

		// The database is opened only to test it and is closed again before returning.
		return checkDB != null ? true : false;
	}

	@Override
	public void close()
	{
		super.close();
		// After super.close() each getter opens the database again, so these blocks open it and
		// then close it. The helper ends up closed.
		if(this.getReadableDatabase().isOpen())
		{
			this.getReadableDatabase().close();
		}
		
		if(this.getWritableDatabase().isOpen())
		{
			this.getWritableDatabase().close();
		}
	}
	/**
	 * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
	 * This is done by transfering bytestream.
	 */
	private void copyDataBase() throws IOException
	{
		//Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;
		//Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);
		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// Copies the asset in 1024-byte chunks until read signals end of stream with -1.
		while ((length = myInput.read(buffer))>0)
		{
			myOutput.write(buffer, 0, length);
		}
		//Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	//submits any pending changes: new entities are inserted, dirty ones updated
	public void submitChanges(){
		// The same rule applies to every list below. A null list is skipped. An id of 0 or less
		// means the entity was never stored, so it is inserted. A positive id is updated only when
		// dirty is set. Nothing here clears dirty or assigns the id, so whether a second call
		// inserts again depends on insert updating the id field.
		if(this.dataLogFitnessTrackers != null){
			for(DataLogFitnessTracker data: this.dataLogFitnessTrackers){
				if(data.log_fitness_id <= 0){
					data.insert(this);
				}else if(data.log_fitness_id > 0 && data.dirty){
					data.update(this);
				}
			}
		}
		
		if(this.dataFitnessFavorites != null){
			for(DataFitnessFavorite data: this.dataFitnessFavorites){
				if(data.favorite_id <= 0){
					data.insert(this);
				}else if(data.favorite_id > 0 && data.dirty){
					data.update(this);
				}
			}
		}
		
		if(this.dataFitnessFavoriteExercises != null){
			for(DataFitnessFavoriteExercise data: this.dataFitnessFavoriteExercises){
				if(data.favorite_exercise_id <= 0){
					data.insert(this);
				}else if(data.favorite_exercise_id > 0 && data.dirty){
					data.update(this);
				}
			}
		}
		
		if(this.dataFitnessMyFavorites != null){
			for(DataFitnessMyFavorite data: this.dataFitnessMyFavorites){
				if(data.fitness_my_fav_exercise_id <= 0){
					data.insert(this);
				}else if(data.fitness_my_fav_exercise_id > 0 && data.dirty){
					data.update(this);
				}
			}
		}
		
		if(this.dataFitnessCustomExercises != null){
			for(DataFitnessCustomExercises data: this.dataFitnessCustomExercises){
				if(data.exercise_id <= 0){
					data.insert(this);
				}else if(data.exercise_id > 0 && data.dirty){
					data.update(this);
				}
			}
		}
		
		if(this.dataCircuitWorkouts != null){
			for(DataCircuitWorkout data: this.dataCircuitWorkouts){
				if(data.circuit_workout_id <= 0){
					data.insert(this);
				}else if(data.circuit_workout_id > 0 && data.dirty){
					data.update(this);
				}
			}
		}
		
		if(this.dataCircuitWorkoutExercises != null){
			for(DataCircuitWorkoutExercise data: this.dataCircuitWorkoutExercises){
				if(data.circuit_workout_exercise_id <= 0){
					data.insert(this);
				}else if(data.circuit_workout_exercise_id > 0 && data.dirty){
					data.update(this);
				}
			}
		}
		
		if(this.dataObjectLabel != null){
			for(DataObjectLabel data: this.dataObjectLabel){
				if(data.object_label_id <= 0){
					data.insert(this);
				}else if(data.object_label_id > 0 && data.dirty){
					data.update(this);
				}
			}
		}
		
		if(this.dataCircuitWorkoutLog != null){
			for(DataCircuitWorkoutLog data: this.dataCircuitWorkoutLog){
				if(data.circuit_workout_log_id <= 0){
					data.insert(this);
				}else if(data.circuit_workout_log_id > 0 && data.dirty){
					data.update(this);
				}
			}
		}
		
		// automatic synchronization: once "submitChanges" is called, the changes trigger a sync.
		if(autoSync){
			// The sync runs only after every list has been written, and only when autoSync is
			// true. It is given the application context rather than the helper's context.
			SyncManager.getInstance().startAutoSync(myContext.getApplicationContext());
		}
	}
	/**
	 * Same effect as close().
	 */
	public void dispose(){
		this.close();
	}
}
