/*
 * Lists the workouts returned by DataCircuitWorkout.getWorkouts for "sports" as an expandable list
 * whose groups all start expanded. Each group is a map with a "key" header String and a "value"
 * ArrayList of DataCircuitWorkout. Unlike the general screen, each onCreateView inflates a new
 * view and loads the data synchronously on the calling thread. No options menu is offered. Tapping
 * a workout opens its detail screen by uuid.
 */
package com.tellalio.android.instantfitness.ui.workout;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.data.Database;
import com.tellalio.android.instantfitness.data.fitness.DataCircuitWorkout;
import com.tellalio.android.instantfitness.data.fitness.DataFitnessExercise;
import com.tellalio.android.instantfitness.global.Globals;
import com.tellalio.android.instantfitness.ui.BaseFragment;

import java.util.ArrayList;
import java.util.Map;

/**
 * Sports Workout Fragment
 */
public class SportsWorkoutFragment extends BaseFragment {
	
	ExpandableListView mainMenu;
	WorkoutAdapter adapter;
	ArrayList<DataFitnessExercise> dataUnGroupped;
	/**
	 * Groups read by WorkoutAdapter, each with a "key" header String and a "value" list of
	 * workouts. refreshData replaces this list each time the view is created.
	 */
	ArrayList<Map<String, Object>> exData;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	            View view = inflater.inflate(R.layout.fragment_workout_browse, null);
	            mainMenu = (ExpandableListView)view.findViewById(R.id.listview_workout_fitnessworkoutbrowse);
	            setHasOptionsMenu(false);
	            // This call must come after mainMenu is found, because refreshData sets the
	            // adapter and listeners on it.
	            refreshData();
	            return view;
	}
		
	private void refreshData()
	{
		 Database DB=new Database(getParent());
		 
		 DataCircuitWorkout workoutData = new DataCircuitWorkout();
		 // The query runs on the calling thread, and the database is released right after it
		 // returns.
		 exData = workoutData.getWorkouts("sports",DB);
		    
		 DB.dispose();
		    
    		 adapter = new WorkoutAdapter();
    		mainMenu.setFastScrollEnabled(true);
    		mainMenu.setAdapter(adapter);
		    mainMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

	            @Override
	            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,long id) {
	            	// Consuming clicks on expanded groups keeps them from collapsing, while taps
	            	// on collapsed groups still expand them.
	            	return parent.isGroupExpanded(groupPosition);
	            }
	        });
		    mainMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
	            @Override
	            public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
	            	ArrayList<DataCircuitWorkout> workouts = (ArrayList<DataCircuitWorkout>)exData.get(groupPosition).get("value");
	            	Intent i = new Intent(getParent(), FitnessCircuitWorkoutDetailActivity.class);
	            	// The detail screen receives the tapped workout's uuid as the "uuid" extra.
	            	i.putExtra("uuid", workouts.get(childPosition).uuid);
	                startActivity(i);
	                return false;
	            }
	        });
		    
		    
		    // Expands every group once the adapter is set.
		    for (int i = 0, n = exData.size(); i < n; i++) {
		        mainMenu.expandGroup(i);

		    }
		
	}
	
	/**
	 * Reads exData on every call. Group and child ids are their positions.
	 */
	class WorkoutAdapter extends BaseExpandableListAdapter {
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return ((ArrayList<DataCircuitWorkout>)exData.get(groupPosition).get("value")).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			 ArrayList<DataCircuitWorkout> workouts = (ArrayList<DataCircuitWorkout>)exData.get(groupPosition).get("value");
			 Log.e("child",String.valueOf(workouts.size()));
			return workouts.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return exData.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return exData.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
				View row = convertView;
				if (row == null)
				{
					LayoutInflater inflater = getParent().getLayoutInflater();
					row = inflater.inflate(R.layout.group_header_simple, null);
				}
				
			    Map<String, Object> data = exData.get(groupPosition);	
			    // The background is chosen by the first workout's series_id, so each group's list
			    // must be non-empty. Here series 5 maps to shoulders_header and series 7 to
			    // butt_header, and any other id maps to ultimate_header.
			    DataCircuitWorkout firstWorkout = ((ArrayList<DataCircuitWorkout>)data.get("value")).get(0);
			    int tag = firstWorkout.series_id;
			    switch (tag) {
			    	case 1:
			    		row.setBackgroundResource(R.drawable.abs_header);
			    		break;
			    	case 2:
			    		row.setBackgroundResource(R.drawable.arms_header);
			    		break;
			    	case 3:
			    		row.setBackgroundResource(R.drawable.back_header);
			    		break;
			    	case 4:
			    		row.setBackgroundResource(R.drawable.chest_header);
			    		break;
			    	case 5:
			    		row.setBackgroundResource(R.drawable.shoulders_header);
			    		break;
			    	case 6:
			    		row.setBackgroundResource(R.drawable.legs_header);
			    		break;
			    	case 7:
			    		row.setBackgroundResource(R.drawable.butt_header);
			    		break;
			    	default:
			    		row.setBackgroundResource(R.drawable.ultimate_header);
			    		break;
			    }
			    // add title
			    String key = (String)data.get("key");			    
			    TextView title = (TextView)row.findViewById(R.id.group_header_simple_title);
			    // The header title uses the app font in its normal style. Unlike the general
			    // screen, drawing a header does not set the screen title here.
			    title.setTypeface(Globals.getInstance().getFont(title.getContext()));
			    title.setText(key);
			    
			    return row;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,ViewGroup parent) {
				View row = convertView;
				WorkoutItemWrapper wrapper = null;
				// New rows get a WorkoutItemWrapper in their tag, and recycled rows reuse it.
				if (row == null)
				{
					LayoutInflater inflater = getParent().getLayoutInflater();
					row = inflater.inflate(R.layout.cell_gradient_sportscircuit, null);
	    		 	wrapper = new WorkoutItemWrapper(row);
	    		 	row.setTag(wrapper);
				}
				else
	    		 	wrapper = (WorkoutItemWrapper)row.getTag();
	    		
	    		ArrayList<DataCircuitWorkout> rows = (ArrayList<DataCircuitWorkout>)exData.get(groupPosition).get("value");
				 
				wrapper.populateFrom(rows.get(childPosition));
				return row;
		}
	}
	
	/**
	 * Wraps one child row and caches its title view after the first lookup.
	 */
	class WorkoutItemWrapper
	{
		private TextView title = null;
		private TextView duration = null;
		private ImageView icon = null;
		private View row = null;
		
		public WorkoutItemWrapper(View row)
		{
			this.row = row;
		}
		
		public void populateFrom(DataCircuitWorkout workout)
		{
			getTitle().setText(workout.workout_name);
			
			// Splits workout_duration as seconds into minutes and remaining seconds. For example,
			// 95 gives 1 and 35.
			int minutes = (int) Math.floor(workout.workout_duration.intValue() / 60);
	        int seconds = workout.workout_duration.intValue() - minutes * 60;
			String.format("%02d:%02d",minutes,seconds);
		}
		
		/**
		 * On first use this looks up the title view and applies the app font, then returns the
		 * cached view.
		 */
		TextView getTitle()
		{
			if (title == null)
			{
				title = (TextView)row.findViewById(R.id.cell_gradient_workout_title);
				title.setTypeface(Globals.getInstance().getFont(title.getContext()));
			}
			return title;
		}
	}
}
