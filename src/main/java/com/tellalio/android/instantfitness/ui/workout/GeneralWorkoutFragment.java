/*
 * Shows circuit workouts as an expandable list of groups, each group a map whose "key" is the
 * header text and whose "value" is an ArrayList of DataCircuitWorkout. onCreateView inflates the
 * view once and calls refreshData, which reads the Database on a worker thread and posts the
 * adapter setup back through a Handler. WorkoutAdapter and WorkoutItemWrapper then read the shared
 * exData field. When the global series ID is -1, all series are loaded and the action bar gets
 * previous and next arrows that move currentIndex through exerciseCategories and scroll with
 * moveToSeries. Otherwise only that one series is loaded. Drawing a group header also sets the
 * screen title through the overriding setTitle.
 */
package com.tellalio.android.instantfitness.ui.workout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.data.Database;
import com.tellalio.android.instantfitness.data.fitness.DataCircuitWorkout;
import com.tellalio.android.instantfitness.data.fitness.DataFitnessExercise;
import com.tellalio.android.instantfitness.data.fitness.DataFitnessSearchExercises;
import com.tellalio.android.instantfitness.global.Globals;
import com.tellalio.android.instantfitness.ui.BaseFragment;

import java.util.ArrayList;
import java.util.Map;

/**
 * General Workout Fragment
 */
public class GeneralWorkoutFragment extends BaseFragment {
	View mainView;
	ExpandableListView mainMenu;
	WorkoutAdapter adapter;
	ArrayList<DataFitnessExercise> dataUnGroupped;
	/**
	 * Groups shown by the adapter, each holding "key" (a header String) and "value" (an ArrayList
	 * of DataCircuitWorkout). The worker thread in refreshData writes this field, and the UI
	 * thread reads it only after the posted setup runs.
	 */
	ArrayList<Map<String, Object>> exData;
	/**
	 * Series entries as {title, series id as decimal text}. refreshData inserts the "Full Body"
	 * entry with id "-1" at index 0. This list is filled only when the global series ID is -1.
	 */
	ArrayList<String []> exerciseCategories;
	/**
	 * Index into exerciseCategories for the entry the arrows last moved to. It wraps at both ends.
	 */
	int currentIndex;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // A reused view may still be attached to its old container, and a View can have only one
        // parent, so it is detached before being returned again.
        if (mainView != null)
        {
    		ViewGroup parent = (ViewGroup)mainView.getParent();
            if (parent != null) parent.removeView(mainView);
        }
        else
        {
            mainView = inflater.inflate(R.layout.fragment_workout_browse, null);
            setTitle("Workouts");
            mainMenu = (ExpandableListView)mainView.findViewById(R.id.listview_workout_fitnessworkoutbrowse);
            setHasOptionsMenu(true);
            refreshData();
        }
        return mainView;
	}
	
	@Override 
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { 
		super.onCreateOptionsMenu(menu, inflater);
		
		// The arrows are added only in the all-series mode, the only mode that fills
		// exerciseCategories. Their item ids, Menu.NONE and Menu.NONE+1, are what
		// onOptionsItemSelected switches on, and the empty titles leave only the icons.
		if (Globals.getInstance().getSeriesID(getParent()) == -1) {
			menu.add(Menu.NONE,Menu.NONE,Menu.NONE,"").setIcon(R.drawable.previous_button).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menu.add(Menu.NONE,Menu.NONE+1,Menu.NONE,"").setIcon(R.drawable.next_button).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The arrows wait for the lists, which the worker thread fills before the adapter is set.
		if (adapter == null) return super.onOptionsItemSelected(item);
		switch(item.getItemId()) {
			case Menu.NONE:
				// Previous arrow. With 4 entries and currentIndex 0, the index becomes -1 and
				// wraps to 3, the last entry.
				currentIndex--;
				if (currentIndex < 0) currentIndex = exerciseCategories.size()-1;
				String data[]=exerciseCategories.get(currentIndex);
				setTitle(data[0]);
				// data[1] is decimal text, and it is "-1" for the Full Body entry.
				moveToSeries(Integer.parseInt(data[1]));
				break;
			case Menu.NONE + 1:
				// Next arrow. With 4 entries, index 3 becomes 4 and wraps to 0.
				currentIndex++;
				if (currentIndex >= exerciseCategories.size() ) currentIndex = 0;
				String data1[]=exerciseCategories.get(currentIndex);
				setTitle(data1[0]);
				moveToSeries(Integer.parseInt(data1[1]));
				break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Maps a series id to the title set when its group header is drawn. Ids 1 to 7 have names, and
	 * any other id, including -1, gives "Full Body". The numbering matches the header backgrounds
	 * in getGroupView.
	 */
	private String checkCase(int tag)
	{
		String title;
		switch (tag)
		{
			case 1:
				title = "Abs";
				break;
			case 2:
				title = "Arms";
				break;
			case 3:
				title = "Back";
				break;
			case 4:
				title = "Chest";
				break;
			case 5:
				title = "Butt";
				break;
			case 6:
				title = "Legs";
				break;
			case 7:
				title = "Shoulders";
				break;
			default:
				title = "Full Body";
		}
		return title;
	}
	
	private void refreshData()
	{
		// Database reads run off the UI thread. The Handler field is created when this Runnable is
		// built, on the thread calling refreshData, so the posted block runs on that thread.
		Thread t = new Thread(new Runnable(){
			 Handler handler=new Handler();
			 public void run()
			 {
				 Database DB=new Database(getParent());
				 DataCircuitWorkout workoutData = new DataCircuitWorkout();
				 if (Globals.getInstance().getSeriesID(getParent()) == -1) {
				 	exData = workoutData.getWorkoutsGroupBySeries(DB);
				 	DataFitnessSearchExercises searchExercises = new DataFitnessSearchExercises();
					exerciseCategories = searchExercises.getAllSeries(DB);
					// Resetting to 0 selects the "Full Body" entry, which the next line places
					// first.
					currentIndex = 0;
					exerciseCategories.add(0,new String[]{"Full Body","-1"});
				 } else {
				 	 exData = workoutData.getWorkoutWithSeriesID(Globals.getInstance().getSeriesID(getParent()), DB);
				 }
				 // The database is released before the list is touched, because everything the
				 // list needs is already in exData.
				 DB.dispose();
				    
				    	handler.post(new Runnable(){
				    		   public void run()
				    		   {
				    			    adapter = new WorkoutAdapter(getParent());
			    		        	mainMenu.setFastScrollEnabled(true);
			    		        	mainMenu.setAdapter(adapter);
			    		        	mainMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			    			            @Override
			    			            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,long id) {
			    			            	// Returning true for an expanded group consumes the
			    			            	// click. Groups can therefore be expanded by a tap but
			    			            	// never collapsed.
			    			            	return parent.isGroupExpanded(groupPosition);
			    			            }
			    			        });
			    		        	mainMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			    			            @Override
			    			            public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
			    			            	ArrayList<DataCircuitWorkout> workouts = (ArrayList<DataCircuitWorkout>)exData.get(groupPosition).get("value");
			    			            	DataCircuitWorkout workout = workouts.get(childPosition);
			    			            	// The detail screen receives only the workout's uuid,
			    			            	// as the "uuid" extra.
			    			            	Intent i = new Intent(getParent(), FitnessCircuitWorkoutDetailActivity.class);
			    			            	i.putExtra("uuid", workout.uuid);
				    		                startActivity(i);
			    			                return false;
			    			            }
			    			        });
			    		        	// Every group starts expanded as soon as the adapter is set.
			    		        	for (int i = 0, n = exData.size(); i < n; i++) {
			    		        	    mainMenu.expandGroup(i);
			    		        	}
				    		   }
				    	});
				    
			 }				
		});
		t.start();	
	}
	
	/**
	 * Selects the first group whose first workout has series id sid. A group is identified by its
	 * first workout, so each group's list must be non-empty. If no group matches, section ends
	 * equal to the group count.
	 */
	void moveToSeries(Integer sid) {
		int section = 0;
		for (Map<String,Object>map : exData) {
			ArrayList<DataCircuitWorkout>workouts = (ArrayList<DataCircuitWorkout>)map.get("value");
			DataCircuitWorkout firstWorkout = workouts.get(0);
			if (firstWorkout.series_id == sid) break;
			section++;
		}
		mainMenu.setSelectedGroup(section);
	}

	/**
	 * Calls the base setTitle only when the action bar title differs, ignoring case. getGroupView
	 * calls this method for every header it draws, so the same title is often requested again.
	 */
	@Override
	public void setTitle(String title) {
		if (! getParent().getSupportActionBar().getTitle().toString().equalsIgnoreCase(title))
			super.setTitle(title);
	}
	
	/**
	 * Reads exData on every call, so it always reflects the list the field currently holds. Group
	 * and child ids are their positions.
	 */
	class WorkoutAdapter extends BaseExpandableListAdapter {
		private Context context = null;
		
		public WorkoutAdapter(Context c) {
			context = c;
		}
		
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
			    // The header background is chosen by the first workout's series_id. Ids 1 to 7
			    // each have a drawable, and any other id falls to ultimate_header.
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
			    		row.setBackgroundResource(R.drawable.butt_header);
			    		break;
			    	case 6:
			    		row.setBackgroundResource(R.drawable.legs_header);
			    		break;
			    	case 7:
			    		row.setBackgroundResource(R.drawable.shoulders_header);
			    		break;
			    	default:
			    		row.setBackgroundResource(R.drawable.ultimate_header);
			    		break;
			    }
			    // add title
			    String key = (String)data.get("key");			    
			    TextView title = (TextView)row.findViewById(R.id.group_header_simple_title);
			    title.setTypeface(Globals.getInstance().getFont(title.getContext()),Typeface.BOLD);
			    title.setText(key);
			    // Drawing a header also sets the screen title, so the title follows the header
			    // drawn last. For example, a header with series_id 4 sets "Chest".
			    setTitle(checkCase(tag));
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
				// New rows get a WorkoutItemWrapper stored in their tag. Recycled rows reuse that
				// wrapper, so the view lookups happen only once per row.
				if (row == null)
				{
					LayoutInflater inflater = getParent().getLayoutInflater();
					row = inflater.inflate(R.layout.cell_gradient_circuit, null);
	    		 	wrapper = new WorkoutItemWrapper(row);
	    		 	row.setTag(wrapper);
				}
				else
	    		 	wrapper = (WorkoutItemWrapper)row.getTag();
	    		
	    		ArrayList<DataCircuitWorkout> rows = (ArrayList<DataCircuitWorkout>)exData.get(groupPosition).get("value");
				 
				wrapper.populateFrom(rows.get(childPosition),context);
				return row;
		}
	}
	
	/**
	 * Wraps one child row and finds its title and duration views on first use, caching them for
	 * later binds.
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
		
		public void populateFrom(DataCircuitWorkout workout, Context context)
		{
			getTitle().setText(workout.workout_name);
			
			// workout_duration is split as seconds into minutes and seconds. The division is
			// integer division, so floor leaves it unchanged. For example, 125 gives 2 and 5,
			// which is shown as "02:05".
			int minutes = (int) Math.floor(workout.workout_duration.intValue() / 60);
	        int seconds = workout.workout_duration.intValue() - minutes * 60;
			String s = String.format("%02d:%02d",minutes,seconds);
			getDuration().setText(s);
			// Each bind builds a new solid gray background for the duration label. Its corner
			// radius is 2 converted to pixels by Globals for this context.
			GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] {Color.GRAY,Color.GRAY});
			gd.setCornerRadius(Globals.getInstance().convertToPixels(2,context));
			getDuration().setBackgroundDrawable(gd);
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
		
		/**
		 * On first use this looks up the duration view and applies the app font in bold, then
		 * returns the cached view.
		 */
		TextView getDuration()
		{
			if (duration == null)
			{
				duration = (TextView)row.findViewById(R.id.cell_gradient_workout_duration);
				duration.setTypeface(Globals.getInstance().getFont(duration.getContext()),Typeface.BOLD);
			}
			return duration;
		}
	}
}
