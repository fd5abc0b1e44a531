/*
 * Startup screen that brings local data up to date before the app opens. It compares the stored
 * database version with the BUNDLE_VERSION resource: if the stored value is lower, it shows
 * progress and builds tables on a background task, otherwise it moves on at once.
 * createDB_Finished then makes sure the storage folder exists and wipes the images folder when the
 * stored marker is below DELETE_IMAGE. Last, it opens MainActivity or WelcomeActivity and
 * finishes.
 */
package com.tellalio.android.instantfitness.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.data.DatabaseScript;
import com.tellalio.android.instantfitness.global.Globals;

import java.io.File;

public class SplashActivity extends Activity {
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		
		// Example: a stored version of 1.0 against a BUNDLE_VERSION of 1.1 fails the >= test, so
		// the tables are generated before continuing.
		if (Globals.getInstance().getCurrentDBVersion(this) >= Float.parseFloat(getString(R.string.BUNDLE_VERSION)))
		{
			this.createDB_Finished();
		}
		else
		{
			//show progress
			TextView txt_title = ((TextView)this.findViewById(R.id.txt_title));
			txt_title.setVisibility(View.VISIBLE);
			
			RelativeLayout lp = (RelativeLayout)this.findViewById(R.id.layout_progress);
			lp.setVisibility(View.VISIBLE);
			CreateDBTask t = new CreateDBTask();
			t.execute(1);
		}
        
    }
	
	void createDB_Finished()
	{
		/*get external storage root*/
		File root = Environment.getExternalStorageDirectory(); 

		/*create the project dir*/
		String dirPath = root.getAbsolutePath() + File.separator + getResources().getString(R.string.fitness_root_path) ;
		File projDir = new File(dirPath);
		if(!projDir.exists())
		{
			projDir.mkdir();
		}
		
		// The wipe runs only while the stored marker is below DELETE_IMAGE, and the marker is then
		// raised to that value, so each increase of the resource triggers exactly one wipe.
		if (Globals.getInstance().getDeleteImages(this) < Float.parseFloat(getString(R.string.DELETE_IMAGE)))
		{			
			/*delete the images dir*/
			String fPath = root.getAbsolutePath() + File.separator + getResources().getString(R.string.fitness_images_path);
			File fDir = new File(fPath);
			DeleteRecursive(fDir);
			
			Globals.getInstance().setDeleteImages(this, Float.parseFloat(getString(R.string.DELETE_IMAGE)));
		}
		
		//redirect
		if(Globals.getInstance().getWelcomePage(this))
		{
			Intent i = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(i);
		}
		else
		{
			Intent i = new Intent(SplashActivity.this, WelcomeActivity.class);
            startActivity(i);
		}
        
        finish();
	}
	
	/**
	 * Deletes files depth-first so each directory is empty before its own delete; a path that is
	 * not a directory is left alone.
	 */
	void DeleteRecursive(File dir)
	{
		if (dir.isDirectory())
		{
			String[] children = dir.list();
		    for (int i = 0; i < children.length; i++)
		    {
		        File temp = new File(dir, children[i]);
		        if(temp.isDirectory())
		        {
		            DeleteRecursive(temp);
		        }
		        else
		        {
		            temp.delete();
		        }
		    }       
		    dir.delete();
		}
	}
	
	private class CreateDBTask extends AsyncTask<Integer, Integer, Long>
	{
		@Override
		protected Long doInBackground(Integer... val) {
			
			DatabaseScript script = new DatabaseScript(SplashActivity.this);
			script.generateDBTables();
			// The result value is unused; onPostExecute calls createDB_Finished on the main thread
			// once the tables exist.
			return 1L;
		}
		
		@Override
	    protected void onProgressUpdate(Integer... progress) {
			
	    }

	    @Override
	    protected void onPostExecute(Long result) {
	    	createDB_Finished();
	    }
		
	}
}
