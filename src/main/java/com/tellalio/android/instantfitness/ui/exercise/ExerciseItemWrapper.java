/*
 * Binds one exercise row of the cell_gradient_exercise layout: it shows the exercise name without
 * its equipment word, an emptied description and a thumbnail. FitnessExerciseListAdapter creates
 * one wrapper per inflated row and keeps it in the row's tag. Each time the row is bound, the
 * adapter sets editing, showAdd and the add listener, then calls populateFrom.
 */
package com.tellalio.android.instantfitness.ui.exercise;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.data.fitness.DataFitnessExercise;
import com.tellalio.android.instantfitness.global.Globals;

	class ExerciseItemWrapper {
		
		private TextView title=null;
		private TextView description=null;
		private ImageView icon=null;
		private View row=null; 
		
		/**
		 * The exercise last passed to populateFrom.
		 */
		DataFitnessExercise exercise=null;
		private boolean isEditing=false;
		private boolean showAdd=false;
		FitnessExerciseListAdapter.IExerciseAdded exerciseListerner=null; 

		public ExerciseItemWrapper(View row)
		{
			this.row=row;
		}
		
		public boolean getShowAdd() {
			return showAdd;
		}

		public void setShowAdd(boolean showAdd) {
			this.showAdd = showAdd;
		}

		public FitnessExerciseListAdapter.IExerciseAdded getExerciseListerner() {
			return exerciseListerner;
		}

		public void setExerciseListerner(FitnessExerciseListAdapter.IExerciseAdded listerner) {
			this.exerciseListerner = listerner;
		}

		public boolean isEditing() {
			return isEditing;
		}

		public void setEditing(boolean isEditing) {
			this.isEditing = isEditing;
		}
		
		

		public void populateFrom(DataFitnessExercise exercise)
		{
		  this.exercise=exercise;
		  String lblValue=exercise.exercise_name;
		  // placeholder that matches nothing when the name has no equipment prefix
		  String replace="---x---";
		  
		  // Only the first matching prefix is chosen, but String.replace then removes every
		  // occurrence of that word and leaves the following space: "Dumbbell Curl" becomes "
		  // Curl".
		  if (lblValue.startsWith("Bodyweight"))
			  replace="Bodyweight";
		  else if (lblValue.startsWith("Dumbbell"))
			  replace="Dumbbell";
		  else if (lblValue.startsWith("Resistance Band"))
			  replace="Resistance Band";
		  
		  lblValue=lblValue.replace(replace, "");

		  getTitle().setTextColor(Color.parseColor("#5A5A5A"));
		  getDescription().setTextColor(Color.parseColor("#5A5A5A"));
		  
		  getTitle().setText(lblValue);
		  // Emptied on every bind, so a recycled row does not keep text from the exercise it
		  // showed before.
		  getDescription().setText("");
		  
		  // A category_id of -1 marks an exercise without a bundled image, so the custom
		  // placeholder thumbnail is used.
		  if (exercise.category_id!=-1)
		   getIcon().setImageBitmap(Globals.getInstance().getExerciceThumbnailFromAsset(exercise.img,getIcon().getContext()));
		  else
		   getIcon().setImageBitmap(Globals.getInstance().getExerciceThumbnailFromAsset("custom_exercise_holder.jpg",getIcon().getContext()));
		}

		
		TextView getTitle()
		{
			// Looked up and given the app font only once; later calls return the cached view.
			if (title==null)
			{
				title=(TextView)row.findViewById(R.id.cell_gradient_exercise_title);
				title.setTypeface(Globals.getInstance().getFont(title.getContext()));
			}
			return title;
		}
		
		TextView getDescription()
		{
			if (description==null)
			{
				description=(TextView)row.findViewById(R.id.cell_gradient_exercise_description);
				description.setTypeface(Globals.getInstance().getFont(description.getContext()));
			}
			return description;
		}
		
		ImageView getIcon()
		{
			if (icon==null)
			{
				icon=(ImageView)row.findViewById(R.id.cell_gradient_exercise_icon_image);
			}
			return icon;
		}
	}
