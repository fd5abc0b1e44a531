/*
 * Shows the exercises of one category as an expandable list of groups, and lets the user step
 * through categories 1 to 7 with previous and next action-bar buttons. Each load runs a
 * RefreshThread, whose background step fills exData from the database through refreshData(Integer)
 * and whose UI-thread step builds a new adapter from exData through refreshData(). CategoryId must
 * be set before the view is created, because onCreateView starts the first load and takes the
 * title from it. The inflated view is kept in mainView and returned again on later calls without a
 * reload. Tapping a child pushes a FitnessExerciseViewFragment for that exercise.
 */
package com.tellalio.android.instantfitness.ui.exercise;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.data.Database;
import com.tellalio.android.instantfitness.data.fitness.DataFitnessExercise;
import com.tellalio.android.instantfitness.data.fitness.DataFitnessSearchExercises;
import com.tellalio.android.instantfitness.global.Globals;
import com.tellalio.android.instantfitness.ui.BaseFragment;

import java.util.ArrayList;
import java.util.Map;

public class ExerciseBrowseFragment extends BaseFragment
{

    // Private
    ExpandableListView mainMenu;
    View mainView;
    ArrayList<Map<String, Object>> exData;
    FitnessExerciseListAdapter adapter;
    ArrayList<DataFitnessExercise> dataUnGroupped;
    
    // Public
    public String Category;
    public Integer CategoryId;
    public String CategoryImage;
    public String navTitle;
        
    public ExerciseBrowseFragment() {
    	super();
    	super.setHasOptionsMenu(true);
    }
      
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState)
    {
      // On a later call the cached view is detached from its old parent, since a view can have
      // only one parent, and returned without starting a new load; only the title is set again.
      if (mainView != null)
      {
        ViewGroup parent = (ViewGroup) mainView.getParent();
        if (parent != null)
          parent.removeView(mainView);
        
        // CategoryId is unboxed into checkCase's int parameter, so a null id throws
        // NullPointerException here and in the other calls.
        navTitle = checkCase(this.CategoryId);
        
        setTitle(navTitle);
        return mainView;
      }

      mainView = inflater.inflate(R.layout.fragment_exercise_browse, null);
      
      showBack();
	
      // MainMenu
      mainMenu = (ExpandableListView) mainView.findViewById(R.id.listview_exercises_fitnessbrowse);
      // The list stays empty until onPostExecute of this task calls refreshData(), which is why
      // the title can be set before the data arrives.
      RefreshThread fet = new RefreshThread();
      fet.execute(new Integer[]{this.CategoryId});

      navTitle = checkCase(this.CategoryId);

      setTitle(navTitle);
      return mainView;
    
      
    }
    
    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater)
    { 
    	// The previous and next items (ids 0 and 1) are added only when getSeriesID returns -1, so
    	// the cases 0 and 1 below run only in that state.
    	Integer sID = Globals.getInstance().getSeriesID(this.getParent());
    	if(sID.intValue() == -1){
     	     menu.add(Menu.NONE, 0, Menu.NONE, "").setIcon(R.drawable.previous_button).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
     	     menu.add(Menu.NONE, 1, Menu.NONE, "").setIcon(R.drawable.next_button).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    	}
   	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
	
    	switch (item.getItemId())
        {
    		// Previous wraps around: 1 becomes 7, and 3 becomes 2 ("Arms"); the title changes at
    		// once and the list changes when the new task finishes.
    		case 0:
    			if(CategoryId.intValue() == 1)
    				this.CategoryId = 7;
    			else
    				this.CategoryId = CategoryId-1;
    			
    			navTitle = checkCase(this.CategoryId);
    			setTitle(navTitle);
    			RefreshThread fet = new RefreshThread();
    		    fet.execute(new Integer[]{this.CategoryId});

    		    
    			break;
    		// Next wraps the other way: 7 becomes 1 ("Abs"), and 4 becomes 5 ("Butt").
    		case 1:
    			if(CategoryId.intValue() == 7)
    				this.CategoryId = 1;
    			else
    				this.CategoryId = CategoryId+1;
    			
    			navTitle = checkCase(this.CategoryId);

    			setTitle(navTitle);
    			RefreshThread ffet = new RefreshThread();
    		    ffet.execute(new Integer[]{this.CategoryId});

    			break;
        	// Home runs onBackPressed and returns false at once, so super.onOptionsItemSelected is
        	// not called for it.
        	case android.R.id.home:
        		onBackPressed();
          
          return false;
        	default:
        		break;
        }   
    	return super.onOptionsItemSelected(item);
	}
    
    // Unknown ids keep the current title
    private String checkCase(int CategoryId){
    	
    	// The result is also written to navTitle as a side effect; an id outside 1 to 7 returns
    	// navTitle as it was, which is null on first use.
    	switch (CategoryId)
        {
          case 1:
        	  navTitle = "Abs";
            break;
          case 2:
        	  navTitle = "Arms";
            break;
          case 3:
        	  navTitle = "Back";
            break;
          case 4:
        	  navTitle = "Chest";
            break;
          case 5:
        	  navTitle = "Butt";
            break;
          case 6:
        	  navTitle = "Legs";
            break;
          case 7:
        	  navTitle = "Shoulders";
            break;
        }
    	
    	return navTitle;
    }

    public String getCategory()
    {
      return Category;
    }

    public void setCategory(String category)
    {
      this.Category = category;
    }

    public Integer getCategoryId()
    {
      return CategoryId;
    }

    public void setCategoryId(Integer categoryId)
    {
      this.CategoryId = categoryId;
    }

    public String getCategoryImage()
    {
      return CategoryImage;
    }

    public void setCategoryImage(String categoryImage)
    {
      this.CategoryImage = categoryImage;
    }

    private void refreshData()
    {
      // Runs on the UI thread after each load and replaces the adapter as a whole, so a category
      // switch drops the old groups rather than merging them.
      adapter = new FitnessExerciseListAdapter(exData, this.CategoryId, this.getParent());
      mainMenu.setFastScrollEnabled(true);
      mainMenu.setAdapter(adapter);
      mainMenu.setTextFilterEnabled(true);
      mainMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
      {
        
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v,
            int groupPosition, long id)
        {
          // Returning true for an expanded group consumes the tap, so an expanded group cannot be
          // collapsed by tapping; a collapsed group returns false and expands as usual.
          return parent.isGroupExpanded(groupPosition);
        }
      });
      
      mainMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
      {
        
        @Override
        @SuppressWarnings("unchecked")
        public boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id)
        {
          // Get Adapter
          FitnessExerciseListAdapter exerciseAdapter = (FitnessExerciseListAdapter) mainMenu.getExpandableListAdapter();
          // Each group map keeps its exercises under the "value" key as an ArrayList of
          // DataFitnessExercise, and childPosition indexes that list.
          ArrayList<Map<String, Object>> exercises = exerciseAdapter.getData();
          
          // Get GroupValue
          ArrayList<DataFitnessExercise> rows = (ArrayList<DataFitnessExercise>) exercises.get(groupPosition).get("value");
          FitnessExerciseViewFragment frag = new FitnessExerciseViewFragment();
          frag.setHideControls(false);
          frag.setExercise(rows.get(childPosition));
          getParent().Push(frag, true);
          return false;
        }
      });
      
      // All groups are opened after the adapter is set; with three groups, indexes 0, 1 and 2 are
      // expanded.
      int cnt = exData.size();

      for (int i = 0; i < cnt; i++)
      {
        mainMenu.expandGroup(i);
      }
      
      
    }
    
    /**
     * Called from doInBackground, off the UI thread; it only opens a Database, stores the grouped
     * result for the given id in exData and disposes the Database, touching no views.
     */
    public void refreshData(Integer blasterID){
    	Database DB = new Database(getParent());
        DataFitnessSearchExercises ea = new DataFitnessSearchExercises();
        exData = ea.getExerciseGroupByBlasterSeries(blasterID, DB);
        DB.dispose();
    }
    
    @Override
    public boolean onBackPressed()
    {      
      return super.onBackPressed();
    }
    
    /**
     * Brackets the background query with showProgress and hideProgress, and leaves all view work
     * to onPostExecute on the UI thread.
     */
    private class RefreshThread extends AsyncTask<Integer, Void, String> {

		@Override
		protected void onPreExecute() {
			getParent().showProgress();
		}
		
	    @Override
	    protected String doInBackground(Integer... params) {
	    	
	    	// params[0] is the category id as it was when execute was called, not as CategoryId
	    	// may be later.
	    	refreshData(params[0]);
	    	
	        return "";
	    }
	    
	    @Override
	    protected void onPostExecute(String result) {
	    	
	    	getParent().hideProgress();
	    	
	    	refreshData();
	   
	    }
		
	   
		
	}

    
  }
