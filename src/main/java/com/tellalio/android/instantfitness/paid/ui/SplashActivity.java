/*
 * Startup screen that makes sure the local database matches the bundled version, then sends the
 * user on. onCreate compares the stored database version with the BUNDLE_VERSION string resource.
 * If the store is current it goes on at once; otherwise it shows the title and progress views and
 * runs CreateDBTask. That task's completion calls createDB_Finished on the UI thread, which
 * prepares the app folder, clears the images folder once per DELETE_IMAGE value, and opens
 * MainActivity or WelcomeActivity.
 */
package com.tellalio.android.instantfitness.paid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellalio.android.instantfitness.data.DatabaseScript;
import com.tellalio.android.instantfitness.global.Globals;
import com.tellalio.android.instantfitness.paid.R;
import com.tellalio.android.instantfitness.ui.MainActivity;
import com.tellalio.android.instantfitness.ui.WelcomeActivity;

import java.io.File;

public class SplashActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        // Both values are compared as floats, so a stored 1.0 against a resource "1.1" counts as
        // out of date and triggers table creation, while an equal or higher stored value skips it.
        if(Globals.getInstance().getCurrentDBVersion(this) >= Float.parseFloat(getString(R.string.BUNDLE_VERSION))) {
            createDB_Finished();
        } else {
            TextView txt_title = (TextView)findViewById(R.id.txt_title);
            txt_title.setVisibility(View.VISIBLE);

            RelativeLayout lp = (RelativeLayout)findViewById(R.id.layout_progress);
            lp.setVisibility(View.VISIBLE);

            // Create database.
            new CreateDBTask().execute(1);
        }
    }

    // after creating the DB, create the app root folder
    void createDB_Finished()
    {
        File root = Environment.getExternalStorageDirectory();

        String dirPath = root.getAbsolutePath() + File.separator + getResources().getString(R.string.fitness_root_path);
        File projDir = new File(dirPath);
        // mkdir creates only the last segment of the path, so any parent folders must already
        // exist.
        if (!projDir.exists())
            projDir.mkdir();

        // Images are cleared only while the stored value is below the DELETE_IMAGE resource;
        // storing that value afterwards means the clear happens once per resource value.
        if(Globals.getInstance().getDeleteImages(this) < Float.parseFloat(getString(R.string.DELETE_IMAGE))) {
            // delete exercise images folder
            String fPath =  root.getAbsolutePath() + File.separator + getResources().getString(R.string.fitness_images_path);
            File fDir = new File(fPath);
            DeleteRecursive(fDir);

            // update delete image version
            Globals.getInstance().setDeleteImages(this, Float.parseFloat(getString(R.string.DELETE_IMAGE)));
        }

        // check for 1st launch
        if(Globals.getInstance().getWelcomePage(this)) {
            Intent i = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(i);
        } else {
            Intent i = new Intent(SplashActivity.this, WelcomeActivity.class);
            startActivity(i);
        }
        // Removes the splash from the back stack, so Back from the next screen does not return
        // here.
        finish();
    }

    // delete folder recursively
    void DeleteRecursive(File dir)
    {
        // Children are removed depth first because File.delete fails on a folder that still has
        // entries; a plain file or a missing path is left alone.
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


    /**
     * create first time database
     */
    private class CreateDBTask extends AsyncTask<Integer, Integer, Long>
    {
        /**
         * Runs off the main thread; the returned value carries no information, and only completion
         * matters.
         */
        @Override
        protected Long doInBackground(Integer... val) {
            DatabaseScript script = new DatabaseScript(SplashActivity.this);
            script.generateDBTables();
            return 1l;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }


        /**
         * Runs on the UI thread after table generation returns, so navigation happens only once
         * the tables exist.
         */
        @Override
        protected void onPostExecute(Long result) {
            // database creation finished
            createDB_Finished();
        }
    }
}
