/*
 * Shows the exercises labelled "favorite" for the current series as a list, and opens an
 * exercise's detail fragment when a row is tapped. onCreateView builds the view once and keeps it
 * in mainView. onResume sets the title and calls refreshData, which reloads the labels from the
 * database into dataUnGroupped and gives the list a new FavExerciseListAdapter. The adapter binds
 * each row through the inner ExerciseItemWrapper. The click listener indexes the same
 * dataUnGroupped list, so a row's position is the index of its label.
 */
package com.tellalio.android.instantfitness.ui.exercise;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.data.Database;
import com.tellalio.android.instantfitness.data.fitness.DataObjectLabel;
import com.tellalio.android.instantfitness.global.Globals;
import com.tellalio.android.instantfitness.ui.BaseFragment;

import java.util.ArrayList;

public class ExerciseFavoriteFragment extends BaseFragment {

	/**
	 * Replaced on every refreshData call; both the adapter and the click listener read from the
	 * list loaded last.
	 */
	ArrayList<DataObjectLabel> dataUnGroupped;
	ListView listView; 
	
	View mainView;
	FavExerciseListAdapter adapter;
	ExerciseItemWrapper wrapper;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// The view is kept across view re-creations, so it is first removed from its previous
		// parent, because a View can have only one parent and attaching it again would otherwise
		// throw IllegalStateException.
		if (mainView != null){
		    ViewGroup parent = (ViewGroup) mainView.getParent();
		    if (parent != null)
		        parent.removeView(mainView);
		} 
		else 
		{

			mainView= inflater.inflate(R.layout.fragment_favorites, null);
			mainView.setBackgroundColor(Color.WHITE);
			showBack();
			
		    listView=(ListView) mainView.findViewById(R.id.listview_workout_fitnessworkoutbrowse);
		 	 // Set once, together with the view; it reads the dataUnGroupped field at click time,
		 	 // so it uses whatever list the last refreshData loaded.
		 	 listView.setOnItemClickListener(new  AdapterView.OnItemClickListener() {
		 	        @Override
		 	        public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
		 	           
			 	          FitnessExerciseViewFragment frag=new FitnessExerciseViewFragment();
				 	  	  frag.setExercise(dataUnGroupped.get(position).exercise);
				 	  	  getParent().Push(frag, true);
		 	        }
			  });
		}
		return mainView;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		setTitle("Favorites");
		// Reloading here rather than in onCreateView means favorites changed on another screen
		// show up when the user returns; listView already exists because onCreateView runs before
		// onResume.
		refreshData();
	}
	
	private void refreshData(){ 
		// The database is disposed as soon as the labels are read, before the adapter is built, so
		// the adapter works only from the returned list.
		Database DB =new Database(getParent());
		DataObjectLabel label=new  DataObjectLabel();
		// Fetches the "favorite" labels of object type "exercise" for the series id that Globals
		// returns; each label carries the exercise that its row shows.
		dataUnGroupped=label.getAllDataForObjectType("exercise", "favorite",Globals.getInstance().getSeriesID(getParent()),DB);
		DB.dispose();
		FavExerciseListAdapter adapter=new FavExerciseListAdapter(getParent(),dataUnGroupped);
	    listView.setAdapter(adapter);
	}
	
   /**
    * Binds one favorite row: view lookups are lazy and cached per wrapper, and label holds the
    * entry that the row shows.
    */
   class ExerciseItemWrapper {
		
		private TextView title=null;
		private TextView description=null;
		private ImageView icon=null;
		private ImageView addButton=null;
		private View row=null; 
		private CheckBox checkBox=null;
		
		DataObjectLabel label=null;
		/**
		 * Stays false unless setEditing is called, which keeps the checkbox hidden and the add
		 * button shown.
		 */
		private boolean isEditing=false;
		private boolean showAdd=false; 
		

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

		
		public boolean isEditing() {
			return isEditing;
		}

		public void setEditing(boolean isEditing) {
			this.isEditing = isEditing;
		}

   	    public void populateFrom(DataObjectLabel label)
		{
		  this.label=label;
		  String lblValue=label.exercise.exercise_name;		 
		  // Colors are reapplied on every bind; the first getDescription lookup also hides the
		  // description view.
		  getTitle().setTextColor(Color.parseColor("#5A5A5A"));
		  getDescription().setTextColor(Color.parseColor("#5A5A5A"));
		  
		   if (!label.exercise.isWorkoutExercise)
		      getTitle().setText(lblValue);		  
		   else
		      getTitle().setText(label.exercise.exercise_name);

		  // The label field is set before this call. setChecked can fire the listener, which writes into
		  // label.exercise.selected, so this order must stay.
		  getCheckbox().setChecked(label.exercise.selected);
		  // A category_id of -1 selects the bundled custom_exercise_holder.jpg placeholder instead
		  // of the exercise's own image.
		  if (label.exercise.category_id!=-1)
		   getIcon().setImageBitmap(Globals.getInstance().getExerciceThumbnailFromAsset(label.exercise.img,getIcon().getContext()));
		  else
		   getIcon().setImageBitmap(Globals.getInstance().getExerciceThumbnailFromAsset("custom_exercise_holder.jpg",getIcon().getContext()));
		}

		
		TextView getTitle()
		{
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
				description.setVisibility(View.GONE);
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
		
		CheckBox getCheckbox()
		{
			if (checkBox==null)
			{
				checkBox=(CheckBox)row.findViewById(R.id.cell_gradient_exercise_checkbox);
				// Attached only on first lookup; it writes through the label field, so it updates
				// whichever label the wrapper was last populated with.
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

		            @Override
		            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		            	label.exercise.selected=isChecked;
		            }
		         });       
			}
			
			// Visibility is reapplied on every call, so a change to isEditing shows the next time
			// the row is bound.
			if (isEditing)
				checkBox.setVisibility(View.VISIBLE);
			else
				checkBox.setVisibility(View.GONE);
			
			return checkBox;
		}
		
		ImageView getAddButton()
		{
			if (addButton==null)
			{
				addButton=(ImageView)row.findViewById(R.id.cell_gradient_exercise_add);
			}
			// The opposite of the checkbox: shown when not editing and hidden while editing.
			if (!isEditing)
				addButton.setVisibility(View.VISIBLE);
			else
				addButton.setVisibility(View.GONE);

			return addButton;
		}
	}
	
	public class FavExerciseListAdapter extends BaseAdapter {
		
	    private LayoutInflater mInflater;
		Context context;
		 
		/**
		 * The empty initial list is replaced in the constructor by the caller's list itself, so
		 * the adapter and the fragment share one list.
		 */
		ArrayList<DataObjectLabel> items =new ArrayList<DataObjectLabel>();
		
		 public FavExerciseListAdapter(Context mCntext,ArrayList<DataObjectLabel> items) {
			context=mCntext;
			this.items=items;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		 }
		 

			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				View row=convertView;
				
				if (row==null)
				{
					
				   LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				   row =inflater.inflate(R.layout.cell_gradient_exercise, null);				
				}
				// A new wrapper is made on every bind, even for a recycled row, so its lazy
				// lookups run again and the tag is repointed to it; the fragment's wrapper field
				// ends up holding the wrapper of the last row bound.
				wrapper=new ExerciseItemWrapper(row);
				wrapper.populateFrom(items.get(position));
				row.setTag(wrapper);
				
				return row;
			}
	 }
}
