/*
 * Shows the exercise category hub: one button per category, a favourites button, a gym dialog, and
 * a search over all exercises of the current series. The full exercise list is loaded once by
 * RefreshThread into listContent and copied into Globals.exerciseList; later creations copy from
 * that cache instead of querying. Typing in the action-bar search view filters listContent into
 * filteredListContent, the list the adapter reads directly, so that list is cleared and refilled
 * in place and then announced with notifyDataSetChanged. The results layout is shown only while
 * the search view is expanded.
 */
package com.tellalio.android.instantfitness.ui.exercise;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.data.Database;
import com.tellalio.android.instantfitness.data.fitness.DataFitnessSearchExercises;
import com.tellalio.android.instantfitness.global.Globals;
import com.tellalio.android.instantfitness.ui.BaseFragment;

import java.util.ArrayList;

public class ExerciseCategoryFragment extends BaseFragment
{
	public DataFitnessSearchExercises ea;
	
	/**
	 * Stays null until the first load finishes when the cache is empty, and
	 * filterContentForSearchText returns early in that case.
	 */
	public ArrayList<DataFitnessSearchExercises> listContent;
	
	/**
	 * This same instance is handed to the adapter, so it is only cleared and refilled, never
	 * reassigned.
	 */
	public ArrayList<DataFitnessSearchExercises> filteredListContent = new ArrayList<DataFitnessSearchExercises>();
	
	ImageButton absButton, armsButton, backButton, chestsButton, shouldersButton, legsButton, buttsButton, gymButton, favButton;
	
	ListView listView;
	
    ExerciseCategoryAdapter adapter;
    
    RelativeLayout mlayout;
	
	/**
	 * getView creates a new wrapper for each row it binds, so this field only keeps the last one.
	 */
	SearchExcerciseItemWrapper wrapper = null;
	
	public ExerciseCategoryFragment() {
    	super();
    	super.setHasOptionsMenu(true);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{			
		View view = inflater.inflate(R.layout.activity_exercise, null);
		
		setTitle("Exercises");
		
		// The cache is filled only in onPostExecute, so until a load has finished each creation
		// queries the database for the current series id.
		if (Globals.getInstance().exerciseList == null) {
			RefreshThread fet = new RefreshThread();
		    fet.execute(new Integer[]{Globals.getInstance().getSeriesID(getParent())});
			
		}else {
			// The fragment works on its own copy of the cached list.
			listContent = new ArrayList<DataFitnessSearchExercises>(Globals.getInstance().exerciseList);
		}
		
		listView = (ListView) view.findViewById(R.id.listview_exercise_searchbrowse);
		
		mlayout = (RelativeLayout)view.findViewById(R.id.listLayout);
		// Search results stay hidden until the search view is expanded.
		mlayout.setVisibility(View.GONE);
		
		adapter = new ExerciseCategoryAdapter(this.getParent(), filteredListContent);
		
		listView.setAdapter(adapter);
				
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
								
				// position indexes filteredListContent, the same list the adapter shows.
				DataFitnessSearchExercises ex = filteredListContent.get(position);
				
				Intent i = new Intent(getParent(), ExerciseViewActivity.class);
			    // The exercise goes to ExerciseViewActivity by its ex_id string under the "uuid"
			    // key, not as a pushed fragment.
			    i.putExtra("uuid", ex.ex_id.toString());
			    i.putExtra("hidecontrols", false);
				startActivity(i);
			    
			}
		});
		
		//Top Buttons
			
		absButton = (ImageButton)view.findViewById(R.id.abs);
		// Each category button's tag holds its category id as a string, which both
		// setEnableDisable and onClick parse.
		absButton.setOnClickListener(onClick);
		setEnableDisable(absButton);
		
		armsButton = (ImageButton)view.findViewById(R.id.arms);
		armsButton.setOnClickListener(onClick);
		setEnableDisable(armsButton);

		backButton = (ImageButton)view.findViewById(R.id.back);
		backButton.setOnClickListener(onClick);
		setEnableDisable(backButton);

		chestsButton = (ImageButton)view.findViewById(R.id.chests);
		chestsButton.setOnClickListener(onClick);
		setEnableDisable(chestsButton);

		shouldersButton = (ImageButton)view.findViewById(R.id.shoulders);
		shouldersButton.setOnClickListener(onClick);
		setEnableDisable(shouldersButton);

		legsButton = (ImageButton)view.findViewById(R.id.legs);
		legsButton.setOnClickListener(onClick);
		setEnableDisable(legsButton);

		buttsButton = (ImageButton)view.findViewById(R.id.butts);
		buttsButton.setOnClickListener(onClick);
		setEnableDisable(buttsButton);
		
		gymButton = (ImageButton)view.findViewById(R.id.gym);
		gymButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
				builder.setTitle("Fitness Buddy").setIcon(android.R.drawable.ic_dialog_info).setMessage("If you go to the gym, we recommend Fitness Buddy, the most comprehensive workout journal in the world. It has been featured on ESPN magazine, Details Magazine, and Gizmodo, and many other reputable publications.");
				builder.setPositiveButton("Download Now", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {

				    	Uri uri = Uri.parse("market://details?id=com.skyhealth.fitnessbuddyandroid");
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
						getParent().startActivity(goToMarket);
				    }
				});
				builder.setNegativeButton("OK", null);
				builder.show();								
			}
		});
		
		favButton = (ImageButton)view.findViewById(R.id.fav);
		favButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ExerciseFavoriteFragment frag = new ExerciseFavoriteFragment();
				getParent().Push(frag, true);
			}
		});
						
	return view;
	}
	
	// Only the button of the active series (or all, when none is set) stays enabled
	private void setEnableDisable(ImageButton iv){
		
		// With series id 3 only the button tagged "3" is enabled, and with -1 all are; a tag that
		// is not a number throws NumberFormatException.
		if(Globals.getInstance().getSeriesID(getParent()) == -1 || 
				Globals.getInstance().getSeriesID(getParent()) == Integer.parseInt(iv.getTag().toString())){
			
			iv.setEnabled(true);
			
		}else{
			
			iv.setEnabled(false);	
			
		}
		
		// Clickable is set to true whether the button was enabled or disabled.
		iv.setClickable(true);
		
	}

	/**
	 * Shared by the seven category buttons; the id is set before the push because
	 * ExerciseBrowseFragment reads it in onCreateView.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ExerciseBrowseFragment frag = new ExerciseBrowseFragment();
			frag.setCategoryId(Integer.parseInt(v.getTag().toString()));
			getParent().Push(frag, true);
		}
	};
	
	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater)
	{
        // Create the search view
		getParent().getSupportMenuInflater().inflate(R.menu.actionbar_search, menu);
		
		// The expand and collapse listeners show and hide mlayout, and both return true so the
		// action view still opens and closes.
		MenuItem menuItem = menu.findItem(R.id.menu_search);
		
		menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			    @Override
			    public boolean onMenuItemActionExpand(MenuItem item) {
			        // Show the result list when expanded
			    	mlayout.setVisibility(View.VISIBLE);
			        return true;
			    }

			    @Override
			    public boolean onMenuItemActionCollapse(MenuItem item) {
			        // Hide the result list when collapsed
					mlayout.setVisibility(View.GONE);
			        return true;
			    }
			});
		
		
		
		SearchView searchView = (SearchView)menu.findItem(R.id.menu_search).getActionView();
		
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
								
				return true;
				
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				
				// Empty text clears the results instead of matching everything; returning false
				// leaves the default handling of the change in place.
				if(newText.length() < 1){
					filteredListContent.clear();
					adapter.notifyDataSetChanged();					
				}else{
					filterContentForSearchText(newText);
					adapter.notifyDataSetChanged();
				}
				
		        return false;
			}
			
		});
		
		super.onCreateOptionsMenu(menu,inflater);
		       
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
		boolean toRet = true;
    	switch (item.getItemId())
        {
        	// Home only hides the search results and returns false without calling super.
        	case android.R.id.home:
        		toRet = false;
        		mlayout.setVisibility(View.GONE);    
          break;
        	default:
        		toRet = super.onOptionsItemSelected(item);
        		break;
        }
    	
		return toRet;
        
	}
	
	public void filterContentForSearchText(String searchText)
    {
      if (filteredListContent != null)
      {
        filteredListContent.clear();
      }
      // Nothing to search until the first load has filled listContent.
      if (listContent == null)
      {
        return;
      }

      // Every non-empty word of the query must occur in exercise_name, ignoring case: "leg  raise"
      // splits to "leg", "", "raise", the empty word is skipped, "Hanging Leg Raise" matches and
      // "Leg Press" does not. A query of spaces alone splits to an empty array and matches
      // nothing.
      for (DataFitnessSearchExercises searchExercise : listContent)
      {
    	  String[] arr = searchText.split(" ");
          Log.v("log", "split length:"+arr.length);
          if (arr.length > 0) {
	          boolean flagFound = true;
	          for (String searchWord : arr) {
	              if (searchWord.length() > 0) {
	                  if (searchExercise.exercise_name.toLowerCase().contains(searchWord.toLowerCase())) {
	                      flagFound = true;
	                  }
	                  else {
	                      flagFound = false;
	                      break;
	                  }
	              }
	          }
	          // flagFound can only remain true when no word failed, because the first missing word
	          // sets it to false and stops the word loop.
	          if (flagFound) {
	              // add
	              filteredListContent.add(searchExercise);
	          }
	          
	      }
      }//end for
      
      
    }
	
	@Override
    public boolean onBackPressed()
    {
      return super.onBackPressed();
    }
	
	class ExerciseCategoryAdapter extends BaseAdapter {
	    Context context;
	    ArrayList<DataFitnessSearchExercises> ed;
	    private LayoutInflater mInflater;
	    
	    public ExerciseCategoryAdapter(Context mCntext, ArrayList<DataFitnessSearchExercises> ed) {
	        context = mCntext;
	        // The adapter keeps a reference to the caller's list rather than a copy, so changes to
	        // filteredListContent show after notifyDataSetChanged.
	        this.ed = ed;
	        
	      mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	 
	@Override
	    public int getCount() {
	        // A null list counts as zero rows.
	        return (ed != null ? ed.size() : 0);
	    }
	 
	@Override
	    public Object getItem(int position) {
	        // getItem returns the position itself, not the exercise.
	        return position;
	    }
	 
	@Override
	    public long getItemId(int position) {
	        return position;
	    }
	 
	   @Override
	   public View getView(int position, View convertView, ViewGroup parent) {
	    	View row = convertView;

	    	// Recycled rows keep their layout; only new rows are inflated and given a white
	    	// background.
	    	if (row == null) {
	    		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    		row = inflater.inflate(R.layout.cell_gradient_exercise, null);
	    		row.setBackgroundColor(Color.WHITE);
	    	}        

	    	// The view lookups in the wrapper run again on each bind because the wrapper is new;
	    	// the tag is set but not read in this file.
	    	wrapper = new SearchExcerciseItemWrapper(row);
	    	wrapper.populateFrom(ed.get(position));
	    	row.setTag(wrapper);

	    	return row;
	   }
	    
	}
	
	class SearchExcerciseItemWrapper
	  {
	    private TextView title = null;
	    private TextView description = null;
	    private ImageView icon = null;
	    private ImageView addButton = null;
	    private View row = null;

	    public SearchExcerciseItemWrapper(View r)
	    {
	      row = r;
	    }

	    public void populateFrom(DataFitnessSearchExercises r)
	    {
	      String lblValue = r.exercise_name;
	      
	      getTitle().setTextColor(Color.parseColor("#5A5A5A"));
	      getDescription().setTextColor(Color.parseColor("#5A5A5A"));
	      
	      getTitle().setText(lblValue);
	      
	      // An exercise with category_id -1 gets the fixed custom_exercise_holder.jpg thumbnail
	      // instead of its own img.
	      if(r.category_id.intValue() != -1)
		      getIcon().setImageBitmap(Globals.getInstance().getExerciceThumbnailFromAsset(r.img, getIcon().getContext()));
		  else
			  getIcon().setImageBitmap(Globals.getInstance().getExerciceThumbnailFromAsset("custom_exercise_holder.jpg", getIcon().getContext()));
	    }

	    TextView getTitle()
	    {
	      // The view is looked up and given the shared font only on first use, then reused.
	      if (title == null)
	      {
	        title = (TextView) row.findViewById(R.id.cell_gradient_exercise_title);
	        title.setTypeface(Globals.getInstance().getFont(title.getContext()));
	        
	      }
	      return title;
	    }

	    TextView getDescription()
	    {
	      if (description == null)
	      {
	        description = (TextView) row.findViewById(R.id.cell_gradient_exercise_description);
	        description.setTypeface(Globals.getInstance().getFont(description.getContext()));
	        // populateFrom calls getDescription, so the description is always hidden in these
	        // rows.
	        description.setVisibility(View.GONE);
	        
	      }
	      return description;
	    }

	    ImageView getIcon()
	    {
	      if (icon == null)
	      {
	        icon = (ImageView) row.findViewById(R.id.cell_gradient_exercise_icon_image);
	      }
	      return icon;
	    }
	  }
	
	private class RefreshThread extends AsyncTask<Integer, Void, String> {

		@Override
		protected void onPreExecute() {
			getParent().showProgress();
		}
		
		@Override
		protected String doInBackground(Integer... params) {
												
			Database DB = new Database(getParent());
			ea = new DataFitnessSearchExercises();
			// listContent is assigned on the background thread and only copied in onPostExecute on
			// the UI thread.
			listContent = ea.getAllExerciseBySeriesID(DB, params[0]);
			DB.dispose();
			
			return "";
		}
	    
	    @Override
	    protected void onPostExecute(String result) {
	    	
	    	getParent().hideProgress();
	    	
	    	// From now on onCreateView uses this cached copy; text typed in search before this
	    	// point gave no results until the next change.
	    	Globals.getInstance().exerciseList = new ArrayList<DataFitnessSearchExercises>(listContent);
	   
	    }
	}
	
}
