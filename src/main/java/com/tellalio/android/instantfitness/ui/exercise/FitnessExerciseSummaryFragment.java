/*
 * Fills a summary view for one exercise: its name, primary and secondary muscle, difficulty and
 * description. setExercise must be called before the view is created, because onCreateView reads
 * the exercise throughout. The view is built and the muscle query run only on the first call;
 * later calls return the cached view. For exercises whose category_id is -1, both muscles read
 * N/A, and the description shows their own exercise_desc instead of numbered steps.
 */
package com.tellalio.android.instantfitness.ui.exercise;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.data.Database;
import com.tellalio.android.instantfitness.data.fitness.DataExerciseStep;
import com.tellalio.android.instantfitness.data.fitness.DataFitnessExercise;
import com.tellalio.android.instantfitness.data.fitness.DataFitnessSearchExercises;
import com.tellalio.android.instantfitness.global.Globals;
import com.tellalio.android.instantfitness.ui.BaseFragment;

import java.util.ArrayList;

public class FitnessExerciseSummaryFragment extends BaseFragment
{
	DataFitnessExercise exercise;
	Integer exercise_id;
	
	View mainView;
	
	public DataFitnessExercise getExercise(){
		return exercise;
	}
	
	public void setExercise(DataFitnessExercise exercice){
		this.exercise = exercice;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (mainView != null){
		    // The cached view is detached from its old parent before it is returned, because it
		    // will be attached again.
		    ViewGroup parent = (ViewGroup) mainView.getParent();
		    if (parent != null)
		        parent.removeView(mainView);
		    } 
		else 
		{
		 mainView= inflater.inflate(R.layout.activity_fitness_exercise_summary, null);
		 Database DB=new Database(getParent());
		 DataFitnessSearchExercises search=new DataFitnessSearchExercises();
		 // Index 0 is shown as the primary muscle and index 1 as the secondary; the query runs
		 // even for category -1 exercises, whose muscles still show N/A.
		 ArrayList<String> muscles=search.getPrimarySecondaryMuscle(getExercise().ex_id,DB);
		 DB.dispose();
		 
		 TextView txt_Name=(TextView)mainView.findViewById(R.id.txt_name);
		 txt_Name.setTypeface(Globals.getInstance().getFont(getParent()));


  	    	  txt_Name.setText("Name:"+getExercise().exercise_name);


		 TextView txt_Primary=(TextView)mainView.findViewById(R.id.txt_primary_muscle);
		 txt_Primary.setTypeface(Globals.getInstance().getFont(getParent()));
		 
		 TextView txt_Secondary=(TextView)mainView.findViewById(R.id.txt_secondary);
		 txt_Secondary.setTypeface(Globals.getInstance().getFont(getParent()));
		 
		 if (getExercise().category_id!=-1)
		 {
		  if (muscles.size()>0)
			 txt_Primary.setText("Primary Muscle:"+muscles.get(0));
		  else
			  txt_Primary.setText("Primary Muscle: N/A");		  
		 }
		 else
			 txt_Primary.setText("Primary Muscle: N/A");		 
			 
		 if (getExercise().category_id!=-1)
		 {
		 if (muscles.size()>1)
		  txt_Secondary.setText("Secondary Muscle:"+muscles.get(1));
		 else
			 txt_Secondary.setText("Secondary Muscle: N/A");		 
		 }
		 else
			 txt_Secondary.setText("Secondary Muscle: N/A");
		 
		 
		 
		 String diff="N/A"; 
		 // difficulty is a string code: "1", "2" and "3" map to Easy, Medium and Hard, and
		 // anything else stays N/A; a null difficulty throws here.
		 if (getExercise().difficulty.equalsIgnoreCase("1")) diff="Easy";
		 else if (getExercise().difficulty.equalsIgnoreCase("2")) diff="Medium";
		 else if (getExercise().difficulty.equalsIgnoreCase("3")) diff="Hard";
		 TextView txt_diff=(TextView)mainView.findViewById(R.id.txt_difficulty);
		 txt_diff.setTypeface(Globals.getInstance().getFont(getParent()));
		 txt_diff.setText("Difficulty: "+diff);
		  
		 
		 TextView detailView=(TextView)mainView.findViewById(R.id.txt_description);
		 detailView.setTypeface(Globals.getInstance().getFont(getParent()));
		 
		 if (getExercise().category_id!=-1)
		 {
	     String steps="";
	     // Steps are numbered from 1, with no space after the number and a blank line between
	     // steps: steps "Stand" and "Jump" give Step:1Stand, a blank line, then Step:2Jump.
	     for(int i=0;i<getExercise().steps.size();i++)
         {
          DataExerciseStep step=getExercise().steps.get(i);   
    	  
  		  if (i>0)
  			 steps+=String.format("\n\nStep:%d", (i+1))+step.description;
  		  else
  			 steps+=String.format("Step:%d", (i+1))+step.description;
         }
  		 detailView.setText(steps);
		 }
		 else
		  detailView.setText(getExercise().exercise_desc);  
		  
		 setTitle("Exercise Details"); 
		 showBack();
		 
		}
		return 	mainView;
	}
}
