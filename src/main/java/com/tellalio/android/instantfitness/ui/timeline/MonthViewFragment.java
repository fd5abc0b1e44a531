/*
 * Shows a month calendar that marks days with logged circuit workouts, with a list of the selected
 * day's entries beneath it. The selection is one shared log date held by Globals. Month arrows,
 * the Today menu item and calendar cell touches set that date first. refreshData then reads it
 * back on a worker thread, marks the month's logged days and chains into refreshList, which loads
 * that day's logs and swaps them into the list on the UI thread. Tapping a row opens the workout
 * detail screen, and a long press offers a soft delete followed by a full reload.
 */
package com.tellalio.android.instantfitness.ui.timeline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.common.CalendarView;
import com.tellalio.android.instantfitness.common.Cell;
import com.tellalio.android.instantfitness.data.Database;
import com.tellalio.android.instantfitness.data.fitness.DataCircuitWorkoutLog;
import com.tellalio.android.instantfitness.global.Globals;
import com.tellalio.android.instantfitness.ui.BaseFragment;
import com.tellalio.android.instantfitness.ui.workout.FitnessCircuitWorkoutDetailActivity;

import java.util.ArrayList;
import java.util.Date;

public class MonthViewFragment extends BaseFragment {
	TextView lblHeadertxt = null;
	Button btn_done = null;
	CalendarView cal = null;
	/**
	 * Re-read from the Globals log date at the start of each reload, and written by the month
	 * buttons and both worker threads.
	 */
	private Date currentDate;
	/**
	 * Overwritten on every getView call, so it only ever refers to the most recently bound row.
	 */
	WorkoutItemWrapper wrapper = null;
	/**
	 * The day list currently shown; the click handlers index it by list position, so it must match
	 * the adapter's contents.
	 */
	private ArrayList<DataCircuitWorkoutLog> arrayData;
	ListView mainMenu;

	@Override
	public void onResume() {
		super.onResume();

		// Reloads both the month marks and the day list each time the fragment resumes, so entries
		// changed elsewhere are shown.
		refreshData();
	}

	public MonthViewFragment() {
		setHasOptionsMenu(true);
	}

	private ImageButton btn_previous, btn_next;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Resets the shared selection to now before any refresh reads it, so the screen opens on
		// the current month and day.
		Globals.getInstance().setNELogDate(new Date(), this.getParent());

		View view = inflater.inflate(R.layout.activity_fitness_month, null);

        this.setTitle("Month View");

		cal = (CalendarView) view.findViewById(R.id.calendar);
		WindowManager wm = (WindowManager) this.getParent().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int width = display.getWidth();

		// Example: a display 1080 px wide gives ceil(154.3) = 155 px per column, then 155 * 90 /
		// 100 = 139 px per row, so the calendar is 834 px tall.
		int screen_cell_width = (int) Math.ceil(width / 7f);
		int heightRatio = (screen_cell_width * 90) / 100;
		// six calendar rows, each slightly shorter than a cell is wide
		cal.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, heightRatio * 6));

		// A cell touch changes only the selected day, so only the day list is reloaded; the month
		// marks stay as they are.
		cal.setOnCellTouchListener(new CalendarView.OnCellTouchListener() {
			@Override
			public void onTouch(Cell cell) {
				Globals.getInstance().setNELogDate(cell.getdDate(),
						MonthViewFragment.this.getParent());
				MonthViewFragment.this.refreshList();
			}
		});

		mainMenu = (ListView) view.findViewById(R.id.listview_exercise);

		mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight into arrayData because refreshList replaces arrayData and
                // the adapter together.
                DataCircuitWorkoutLog log = arrayData.get(position);

                Intent i = new Intent(MonthViewFragment.this
                        .getParent(), FitnessCircuitWorkoutDetailActivity.class);

                // The detail screen receives both the workout's uuid and this log entry's uuid.
                i.putExtra("uuid", log.workout_uuid);
                i.putExtra("log_uuid", log.uuid);
                MonthViewFragment.this.startActivity(i);
            }
        });


        mainMenu.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {

                AlertDialog.Builder builder = new AlertDialog.Builder(MonthViewFragment.this.getParent());
                builder.setTitle("Delete Entry?");
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setMessage("Are you sure you want to Delete this entry?");

				builder.setPositiveButton("YES",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();

								DataCircuitWorkoutLog log = arrayData.get(position);

								// The entry is not removed; it is written back with deleted_on set
								// and flagged dirty.
								Database DB = new Database(MonthViewFragment.this
										.getParent(),true);

								// soft delete: mark the entry deleted and dirty
								log.updated_on = new Date();
								log.deleted_on = new Date();
								log.dirty = true;
								DB.dataCircuitWorkoutLog.add(log);
								DB.submitChanges();
								DB.dispose();
								// Reloads through refreshData rather than refreshList because
								// removing an entry can also clear a day's mark on the calendar.
								MonthViewFragment.this.refreshData();
							}
						});

				builder.setNegativeButton("NO",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				builder.show();
				return true;
			}
		});

		RelativeLayout rdb = (RelativeLayout) view.findViewById(R.id.date_bar);
		LinearLayout ll = (LinearLayout) rdb.findViewById(R.id.week_bar);

		ll.setVisibility(View.VISIBLE);

		btn_previous = (ImageButton) view.findViewById(R.id.left_button);
		btn_previous.setOnClickListener(previousMonthPressed);
		btn_next = (ImageButton) view.findViewById(R.id.right_button);
		btn_next.setOnClickListener(nextMonthPressed);

		lblHeadertxt = (TextView) view.findViewById(R.id.txt_date);
		lblHeadertxt.setTypeface(Globals.getInstance().getFont(this.getParent()),
				Typeface.BOLD);

		// The vertical gradient runs from y 0 to y 20 px and is clamped beyond that, shading the
		// header text from the darker slate to the lighter one.
		Shader textShader = new LinearGradient(0, 0, 0, 20,
				new int[] { Color.argb(255, 44, 54, 66),
						Color.argb(255, 76, 92, 110) }, new float[] { 0, 1 },
				Shader.TileMode.CLAMP);

		lblHeadertxt.getPaint().setShader(textShader);

		this.setHasOptionsMenu(true);

		return view;
	}


	private View.OnClickListener previousMonthPressed = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The "M" unit with -1 steps back one month. Globals is updated before refreshData
			// because refreshData reads the date back from Globals, not from this field.
			currentDate = Globals.getInstance().getFromDate(currentDate, "M", -1);

			Globals.getInstance().setNELogDate(currentDate,
					MonthViewFragment.this.getParent());

			cal.previousMonth();
			refreshData();
		}
	};

	private View.OnClickListener nextMonthPressed = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Same order as the previous-month handler: update the shared date, move the calendar,
			// then reload.
			currentDate = Globals.getInstance().getFromDate(currentDate, "M", 1);

			Globals.getInstance().setNELogDate(currentDate,
					MonthViewFragment.this.getParent());
			cal.nextMonth();
			refreshData();
		}
	};
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

         // Item ids 0 and 1 are the cases handled in onOptionsItemSelected.
         menu.add(0,0,0, "Today").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Despite the add icon, selecting this item (id 1) only shows an informational dialog
        // explaining how to log a workout.
        menu.add(0,1,0, "").setIcon(R.drawable.icon_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
   
  	@Override
  	public boolean onOptionsItemSelected(MenuItem item) {

          switch (item.getItemId()) 
  	     {
              // Today resets the shared date, the calendar and both lists together.
              case 0:
					Globals.getInstance().setNELogDate(new Date(),
        	    			 MonthViewFragment.this.getParent());
        	    	  cal.goToday();
        	    	  refreshData();

        	    	 break;
              case 1:

                    AlertDialog.Builder builder = new AlertDialog.Builder(MonthViewFragment.this
                            .getParent());
                    builder.setTitle("Instant Fitness");
                    builder.setMessage("The timeline and calendar provide an easy and quick view of your completed workouts. To do a workout, go to the workouts section, click on a workout and tap 'Do This Workout' to play.");
                    builder.setIcon(android.R.drawable.ic_dialog_info);
                    builder.setPositiveButton("OK", null);
                    builder.show();
        	    	break;
  	     }
  	     // Every selection still falls through to the superclass, whose result is returned.
  	     return super.onOptionsItemSelected(item);
  	}
  	
  	void refreshList()
   	{
    	// The database query runs on a worker thread. The Handler below is created when this
    	// Runnable is constructed, on the thread calling refreshList, so the posted update runs on
    	// that thread's looper, which is the UI thread for all callers here.
    	Thread t = new Thread(new Runnable() {

    		Handler mHander = new Handler();
			@Override
			public void run() {

				Database DB = new Database(MonthViewFragment.this.getParent());

				currentDate = Globals.getInstance().getNELogDate(MonthViewFragment.this.getParent());
				// The query window is one day ending at getToDate's result, since fromDate is one
				// "D" unit earlier.
				Date toDate = Globals.getInstance().getToDate(currentDate, MonthViewFragment.this.getParent());
				Date fromDate = Globals.getInstance().getFromDate(toDate, "D", -1);
				DataCircuitWorkoutLog log = new DataCircuitWorkoutLog();
				final ArrayList<DataCircuitWorkoutLog> dayData = log.getHistoryData(fromDate, toDate, DB);

				// The database is closed on the worker thread before the UI update is posted.
				DB.dispose();
				
				mHander.post(new Runnable() {

					@Override
					public void run() {
					// The click handlers index arrayData, so it changes together with the adapter.
					arrayData = dayData;
				 	WorkoutAdapter adapter = new WorkoutAdapter(MonthViewFragment.this
                            .getParent(),arrayData);
		      		mainMenu.setAdapter(adapter);
					}
				});
			}
		});
		t.start();
   	}
  	
   	void refreshData()
   	{
   		// Created on the calling thread so that the posted runnable returns there after the worker
   		// finishes.
   		Handler mHander = new Handler();
    	// Filled by the worker thread and handed to the calendar only inside the posted runnable.
    	final ArrayList<Date> calData = new ArrayList<Date>();
    		
		Thread t = new Thread(new Runnable() {
    		
			@Override
			public void run() {
			 
				Database DB = new Database(MonthViewFragment.this.getParent());
				
				currentDate = Globals.getInstance().getNELogDate(MonthViewFragment.this
						.getParent());

				// day 0 of the following month is the last day of this month
				Date toDate = new Date(currentDate.getYear(),currentDate.getMonth() + 1,0,23,59,59);
				// Midnight on the 1st; with toDate this spans the whole calendar month. The
				// deprecated Date constructor takes the year offset from 1900 and a 0-based month,
				// both passed through unchanged from currentDate.
				Date fromDate = new Date(currentDate.getYear(),currentDate.getMonth(),1);
				DataCircuitWorkoutLog log = new DataCircuitWorkoutLog();
				// The month's logs only mark the calendar; arrayData stays the day list shown.
				ArrayList<DataCircuitWorkoutLog> monthData = log.getHistoryData(fromDate, toDate, DB);
				
				// A null result leaves calData empty, so no days are marked.
				if (monthData != null)
				{
					for (DataCircuitWorkoutLog d : monthData)
			         {
							// Drops the time of day so each log maps to midnight of its day.
							// Several logs on one day add the same date more than once.
							Date x = new Date(d.reading_on.getYear(),
									d.reading_on.getMonth(),
									d.reading_on.getDate());
							calData.add(x);
					 }
				}
				DB.dispose();
				
				mHander.post(new Runnable() {
					
					@Override
					public void run() {
						// Runs on the UI thread; the header shows the month and year of the shared
						// date, such as the full month name and a four-digit year.
						lblHeadertxt.setText(Globals.getInstance().getFormatedDateString(currentDate, "MMMM yyyy"));
						cal.setCalData(calData);
						// Chained here so the day list reloads for the same shared date after the
						// month marks are set; this starts a second worker thread.
						refreshList();
			     }
		});
	 }
		});
		t.start();
   	}
  	
	/**
	 * Binds log entries to timeline rows. getItem returns the position, not the log, so clicks
	 * read the entry from arrayData.
	 */
	class WorkoutAdapter extends BaseAdapter {
		Context context;
		private LayoutInflater mInflater;
		
		ArrayList<DataCircuitWorkoutLog> ed = new ArrayList<DataCircuitWorkoutLog>();
		public WorkoutAdapter(Context mCntext,ArrayList<DataCircuitWorkoutLog> ed)
		{
			this.context = mCntext;
			this.ed = ed;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			// A null list, for example when getHistoryData returns null, shows as an empty list
			// instead of failing.
			return ed == null ? 0 : ed.size();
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
			View row = convertView;
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.cell_timeline_detail, null);
			}
			// A new wrapper is built even when a row is recycled, so its cached view lookups run
			// again on each bind.
			wrapper = new WorkoutItemWrapper(row);
			wrapper.populateFrom(ed.get(position), context);
			row.setTag(wrapper);
			return row;
		}
	}

	class WorkoutItemWrapper {
		private TextView title = null;
		private TextView duration = null;
		private ImageView icon = null;
		private TextView timeLineDate = null;
		private View row = null;

		public WorkoutItemWrapper(View r) {
			row = r;
		}

		public void populateFrom(DataCircuitWorkoutLog r, Context c) {

			// The series id selects both the duration badge colour and the row icon below.
			int seriesID = Globals.getInstance().getSeriesID(r.series_name);

			getTitle().setText(r.workout_name);

				// Integer division already truncates, so floor has no effect. Example:
				// actual_duration 125 gives 125 / 60 = 2 and 125 - 120 = 5, shown as "02:05".
				// Durations of 100 minutes or more print three minute digits.
				int d2m = (int) Math.floor(r.actual_duration.intValue() / 60);
				
				int d2s = (r.actual_duration.intValue() - (d2m*60))/ 1;
				
				String s = String.format("%02d:%02d", d2m, d2s);
				
				getDuration().setText(s);
			

			// Both gradient stops use the same colour, which gives a solid fill with corners
			// rounded by 2 converted to pixels.
			GradientDrawable gd = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
							
				Globals.getInstance().getSeriesColor(seriesID),
				Globals.getInstance().getSeriesColor(seriesID)
			});
			gd.setCornerRadius(Globals.getInstance().convertToPixels(2, c));
			getDuration().setBackgroundDrawable(gd);
			// The time is formatted in the time zone stored with the log, not the device's zone.
			getTimelineDate().setText(
					Globals.getInstance().getFormatedDateString(r.reading_on,
							"EEE, MMM dd, hh:mm a",
							r.time_zone));

			// Series ids 1 to 7 each get a body-area icon; any other id, including an unmatched
			// series name, gets the default app icon.
			switch (seriesID) {
			case 1:
				getIcon().setImageResource(R.drawable.tiny_abstrainer_icon);
				break;
			case 2:
				getIcon().setImageResource(R.drawable.tiny_armstrainer_icon);
				break;
			case 3:
				getIcon().setImageResource(R.drawable.tiny_backtrainer_icon);
				break;
			case 4:
				getIcon().setImageResource(R.drawable.tiny_chesttrainer_icon);
				break;
			case 5:
				getIcon().setImageResource(R.drawable.tiny_butttrainer_icon);
				break;
			case 6:
				getIcon().setImageResource(R.drawable.tiny_legstrainer_icon);
				break;
			case 7:
				getIcon().setImageResource(
						R.drawable.tiny_shoulderstrainer_icon);
				break;

			default:
				getIcon().setImageResource(R.drawable.tiny_instantfitness_icon);
				break;
			}
		}

		/**
		 * Each getter looks up its view once and caches it, so the font is applied only on the
		 * first call for this wrapper.
		 */
		TextView getTitle() {
			if (title == null) {
				title = (TextView) row
						.findViewById(R.id.cell_gradient_exercise_title);
				title.setTypeface(Globals.getInstance().getFont(MonthViewFragment.this
						.getParent()), Typeface.BOLD);
			}
			return (title);
		}

		TextView getDuration() {
			if (duration == null) {
				duration = (TextView) row
						.findViewById(R.id.cell_gradient_workout_duration);
				duration.setTypeface(Globals.getInstance().getFont(MonthViewFragment.this
						.getParent()), Typeface.BOLD);

			}
			return (duration);
		}

		TextView getTimelineDate() {
			if (timeLineDate == null) {
				timeLineDate = (TextView) row
						.findViewById(R.id.cell_gradient_exercise_sets);
				timeLineDate.setTypeface(Globals.getInstance().getFont(MonthViewFragment.this
						.getParent()));

			}
			return (timeLineDate);
		}

		/**
		 * The icon needs no font, so only the lookup is cached.
		 */
		ImageView getIcon() {
			if (icon == null) {
				icon = (ImageView) row
						.findViewById(R.id.cell_gradient_exercise_icon_image);
			}
			return (icon);
		}
	}



}
