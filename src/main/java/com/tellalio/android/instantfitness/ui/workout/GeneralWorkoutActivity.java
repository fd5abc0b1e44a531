/*
 * Hosts the workout browser, whose content area switches between general and sports workout list
 * fragments. The general list is pushed at creation, and each radio selection pushes a new
 * fragment of the chosen type through Push.
 */
package com.tellalio.android.instantfitness.ui.workout;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.ui.BaseFragmentActivity;

public class GeneralWorkoutActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_fitnessworkoutbrowse);
		
		// The list fragment compares its title with the action bar's, which has none before
		// onPostCreate.
		getSupportActionBar().setTitle("Workouts");
		
		GeneralWorkoutFragment frag = new GeneralWorkoutFragment();

		Push(frag);
		
		RadioGroup rg = (RadioGroup)findViewById(R.id.radioGroupType);
		
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			// Any checked id other than radioGeneral selects the sports list, and a new fragment
			// instance is pushed every time the selection changes.
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (checkedId == R.id.radioGeneral) {
					
					GeneralWorkoutFragment frag = new GeneralWorkoutFragment();
					
					Push(frag);
					
				} else {
					
					SportsWorkoutFragment frag = new SportsWorkoutFragment();
					
					Push(frag);
					
				}
				
			}
		
		});
		
	}
	
}
