/*
 * Hosts a single FitnessExerciseViewFragment for one exercise, whose id arrives as the "uuid"
 * intent extra. The activity loads that exercise from the database, passes on the hide-controls
 * flag, pushes the fragment and then disposes the database.
 */
package com.tellalio.android.instantfitness.ui.exercise;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.data.Database;
import com.tellalio.android.instantfitness.data.fitness.DataFitnessSearchExercises;
import com.tellalio.android.instantfitness.ui.BaseFragmentActivity;

public class ExerciseViewActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setTitle("Exercise");
		 showBack();
		 setContentView(R.layout.activity_base_new);
		 Bundle bundle = getIntent().getExtras();
		 // The extras must be present and "uuid" must hold a decimal integer, or getString or
		 // Integer.parseInt below throws; a missing "hidecontrols" key reads as false.
		 String uuid = bundle.getString("uuid");
		 boolean hideControls=bundle.getBoolean("hidecontrols");
		 
		 Database DB=new Database(this);
		 FitnessExerciseViewFragment frag=new FitnessExerciseViewFragment();
		  
  	    	 frag.setExercise((new DataFitnessSearchExercises(DB,Integer.parseInt(uuid))));
  	    	 
		 frag.setHideControls(hideControls);
		 Push(frag);
		 DB.dispose();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // The action bar's home button acts like the back key.
	    case android.R.id.home:
	    	onBackPressed();
	        return false; 
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}

}
