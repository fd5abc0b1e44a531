/*
 * Feeds an expandable list of exercises grouped into sections. Each entry of categories is a map:
 * its "key" is the section name and its "value" is that section's ArrayList of
 * DataFitnessExercise. Group views show the key, and child views bind exercises through
 * ExerciseItemWrapper. The editing, showAdd and add-listener settings are held here and copied
 * into a row's wrapper each time a child view is bound, so a change reaches each row the next time
 * it is drawn.
 */
package com.tellalio.android.instantfitness.ui.exercise;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.data.fitness.DataFitnessExercise;
import com.tellalio.android.instantfitness.global.Globals;

import java.util.ArrayList;
import java.util.Map;

public class FitnessExerciseListAdapter extends BaseExpandableListAdapter {

    ArrayList<Map<String, Object>> categories;
    /**
     * Chooses the background drawable of every group header; only values 1 to 7 have a header
     * image.
     */
    int categoryId;  
    private boolean isEditing=false;
    private boolean showAdd=false;
    protected IExerciseAdded exerciseListerner=null; 
    
    
    /**
     * Callback handed to row wrappers while showAdd is on; it receives a DataFitnessExercise.
     */
    public static interface IExerciseAdded{
    	void onAddClick(DataFitnessExercise exercise);
    }
    
    Activity context;	
    
    public FitnessExerciseListAdapter(ArrayList<Map<String, Object>> data,int categoryId,Activity c){
      categories=data;
      context =c;
      this.categoryId =categoryId;
    }

	public boolean isEditing() {
		return isEditing;
	}

	public void setEditing(boolean isEditing) {
		this.isEditing = isEditing;
	}
    
	public boolean getShowAdd() {
		return showAdd;
	}

	public void setShowAdd(boolean showAdd) {
		this.showAdd = showAdd;
	}
    
    /**
     * Only swaps the reference; the list shows the new data once notifyDataSetChanged is called.
     */
    public void setData(ArrayList<Map<String, Object>> data){
    	categories=data;
    }
    
    public ArrayList<Map<String, Object>> getData(){
    	return categories;
    }
    
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		return categories
				.get(groupPosition).get("value");
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		// The cast checks only that "value" is an ArrayList; getChildView reads its elements as
		// DataFitnessExercise.
		ArrayList<DataFitnessExercise> rows=(ArrayList<DataFitnessExercise>)categories
				.get(groupPosition).get("value");
		
			return rows.size();
	}

	
	@Override
	public Object getGroup(int groupPosition) {
	
		return categories.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
	
		return categories.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
	
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		
		View row=convertView;

		if (row==null)
		{
		  LayoutInflater inflater = context.getLayoutInflater();		
		  row =inflater.inflate(R.layout.group_header_simple, null);
		}

		String key=(String)categories.get(groupPosition).get("key");
	
		// Three one-character keys are shown as section names, so "/" displays as Cardio; any
		// other key is shown unchanged.
		if (key.equalsIgnoreCase("~"))	
			key="Stretches";
		else if (key.equalsIgnoreCase("/"))	
			key="Cardio";
		else if (key.equalsIgnoreCase("-"))	
			key="Custom";
		
		TextView title=(TextView)row.findViewById(R.id.group_header_simple_title);
		title.setTypeface(Globals.getInstance().getFont(title.getContext()),Typeface.BOLD);
	    title.setText(key);
	
	    // A categoryId outside 1 to 7 leaves the row's background untouched, including a
	    // background set earlier on a recycled header.
	    switch (categoryId) {
	    case 1:row.setBackgroundResource(R.drawable.abs_header);
	    break;
	    case 2:   row.setBackgroundResource(R.drawable.arms_header);
	    break;
	    case 3:   row.setBackgroundResource(R.drawable.back_header);
	    break;
	    case 4:   row.setBackgroundResource(R.drawable.chest_header);
	    break;
	    case 5:   row.setBackgroundResource(R.drawable.butt_header);
	    break;
	    case 6:   row.setBackgroundResource(R.drawable.legs_header);
	    break;
	    case 7:  row.setBackgroundResource(R.drawable.shoulders_header);
	    	break;
	    }
		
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
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
	
		View row=convertView;
		ExerciseItemWrapper wrapper=null;

		// A newly inflated row stores its wrapper in the tag, and a recycled row reuses that
		// wrapper, so its cached views carry over.
		if (row==null)
		{
		   LayoutInflater inflater = context.getLayoutInflater();
		   row =inflater.inflate(R.layout.cell_gradient_exercise, null);
		    wrapper=new ExerciseItemWrapper(row);
		   row.setTag(wrapper);
		}
		else {
			wrapper=(ExerciseItemWrapper)row.getTag();
		}
	
		ArrayList<DataFitnessExercise> rows=(ArrayList<DataFitnessExercise>)categories
				.get(groupPosition).get("value");

		// Settings are copied in before populateFrom on every bind, so a recycled wrapper reflects
		// the adapter's current state.
		wrapper.setEditing(isEditing());
		wrapper.setShowAdd(getShowAdd()); 
		
		// When showAdd is off, the wrapper's listener is left untouched and keeps any listener set
		// earlier.
		if (getShowAdd()){	
			wrapper.setExerciseListerner(getExerciseListerner());
		}

		wrapper.populateFrom(rows.get(childPosition));

		return row;
	}

	public IExerciseAdded getExerciseListerner() {
		return exerciseListerner;
	}

	public void setExerciseListerner(IExerciseAdded listerner) {
		this.exerciseListerner = listerner;
	}



}
