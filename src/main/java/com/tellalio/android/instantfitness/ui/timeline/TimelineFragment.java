/*
 * Shows the user's circuit workout log entries as a paged list of ten rows per page, read from the
 * local database on worker threads. refreshData rereads every row loaded so far, rounded up to
 * whole pages, and refreshPartial appends the next page. Both hand their result back to the main
 * thread through a Handler, where the adapter is either created or given the new list. The adapter
 * asks for another page when its last row is drawn, and it shares index, total and loading with
 * the loaders. Sync broadcasts hide the progress dialog and reload, a long press soft-deletes an
 * entry, and a bar leads users who are not logged in to the login screen.
 */
package com.tellalio.android.instantfitness.ui.timeline;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellalio.android.instantfitness.InstantFitnessApplication;
import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.common.api.AZUser;
import com.tellalio.android.instantfitness.data.Database;
import com.tellalio.android.instantfitness.data.fitness.DataCircuitWorkoutLog;
import com.tellalio.android.instantfitness.global.Globals;
import com.tellalio.android.instantfitness.sync.SyncManager;
import com.tellalio.android.instantfitness.ui.BaseFragment;
import com.tellalio.android.instantfitness.ui.BaseFragmentActivity;
import com.tellalio.android.instantfitness.ui.settings.LoginActivity;
import com.tellalio.android.instantfitness.ui.workout.FitnessCircuitWorkoutDetailActivity;

import java.util.ArrayList;
import java.util.Date;

/**
 * The Class TimelineFragment.
 * <p>
 * This class loads all the data to be populated on the list view using the
 * workout adapter class
 */
public class TimelineFragment extends BaseFragment {

    /**
     * The view.
     */
    View mainView, bar;

    /**
     * Holds whichever row wrapper getView created last; getView builds a new wrapper on every call
     * and also stores it in the row's tag.
     */
    WorkoutItemWrapper wrapper = null;

    /**
     * The listView.
     */
    ListView listView;

    /**
     * The adapter.
     */
    WorkoutAdapter adapter;

    /**
     * A list of circuit workout objects.
     */
    private ArrayList<DataCircuitWorkoutLog> arrayData;

    /**
     * A list of circuit workout log objects.
     */
    ArrayList<DataCircuitWorkoutLog> list = new ArrayList<DataCircuitWorkoutLog>();

    /**
     * An object representing a circuit workout.
     */
    DataCircuitWorkoutLog log = new DataCircuitWorkoutLog();

    /**
     * The index.
     */
    Integer index = 0;

    /**
     * The total.
     */
    Integer total = 0;

    /**
     * Whether a next page is loading; the last row starts no other load until it arrives.
     */
    boolean loading = false;

    /**
     * The current date of the log.
     */
    private Date currentDate;

    /**
     * Instantiates a new timeline fragment and sets up the option menu.
     */
    public TimelineFragment() {
        super();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated only once; on later calls the cached mainView is detached from
        // its old parent, since a view can have only one parent, and returned. The receivers, list
        // and listeners are set up only on that first inflate.
        if (mainView != null) {
            if (mainView.getParent() != null)
                ((ViewGroup) mainView.getParent()).removeView(mainView);
            return mainView;
        }

        mainView = inflater.inflate(R.layout.fragment_timeline_browse, null);
        setTitle("Timeline");
        bar = mainView.findViewById(R.id.bar_sync);
        // Both actions go to the same receiver; the single unregisterReceiver call in onDetach
        // removes it for both filters.
        LocalBroadcastManager.getInstance(getParent()).registerReceiver(syncReceiver,
                new IntentFilter("SyncComplete"));
        LocalBroadcastManager.getInstance(getParent()).registerReceiver(syncReceiver,
                new IntentFilter("SyncError"));

        listView = (ListView) mainView
                .findViewById(R.id.listview_workout_fitnessworkoutbrowse);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the list the adapter shows; a reload swaps it only on this thread.
                DataCircuitWorkoutLog log = adapter.ed.get(position);
                Intent i = new Intent(getParent(), FitnessCircuitWorkoutDetailActivity.class);
                i.putExtra("uuid", log.workout_uuid);
                i.putExtra("log_uuid", log.uuid);
                startActivity(i);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                                           long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
                builder.setTitle("Delete Entry?");
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setMessage("Are you sure you want to Delete this entry?");

                // Deletion is soft: the entry stays stored with updated_on and deleted_on set to
                // now and dirty set, and add followed by submitChanges writes it back.
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        DataCircuitWorkoutLog log = adapter.ed.get(position);
                        Database DB = new Database(getParent(), true);
                        log.updated_on = new Date();
                        log.deleted_on = new Date();
                        log.dirty = true;
                        DB.dataCircuitWorkoutLog.add(log);

                        DB.submitChanges();
                        DB.dispose();
                        // With index at 0, refreshData takes its i == 0 path: it reloads only the
                        // first page of ten and attaches a fresh adapter, so paging starts again
                        // from the top.
                        index = 0;
                        refreshData(index);
                    }
                });

                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                builder.show();
                // Returning true consumes the long press, so the ordinary item click does not also
                // fire.
                return true;
            }
        });

        return mainView;
    }

    @Override
    public void onDetach() {
        LocalBroadcastManager.getInstance(getParent()).unregisterReceiver(syncReceiver);
        super.onDetach();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The sync bar is shown only when no user is logged in. Tapping it opens the login screen
        // and zeroes index and total, so the next resume reloads from the first page with a new
        // adapter.
        if (AZUser.isLoggedIn(getParent())) {
            bar.setVisibility(View.GONE);
        } else {
            bar.setVisibility(View.VISIBLE);
            bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getParent(), LoginActivity.class);
                    TimelineFragment.this.startActivity(intent);
                    index = 0;
                    total = 0;
                }
            });
        }
        // No reload happens while a sync runs; the sync receiver refreshes the list once
        // SyncComplete or SyncError arrives.
        if (SyncManager.getInstance().isSyncing) {
            if (SyncManager.getInstance().showSyncAlerts) {
                getParent().showProgress("Syncing", "Syncing data please wait...", false);
            }
        } else {
            // A nonzero index is passed as index + 1 so refreshData rounds up to cover every
            // loaded row. For example, with 20 rows loaded i is 21 and the limit becomes 10 *
            // ceil(2.1) = 30.
            refreshData(index == 0 ? index : index + 1);
        }
    }

    /**
     * Reads the page that getPagedData returns for argument i on a worker thread, then on the main
     * thread clears loading and gives the adapter the grown list. getView calls it with index + 1.
     */
    private void refreshPartial(final Integer i) {
        // Handler() binds to the calling thread's looper, which is the main thread when getView or
        // a lifecycle callback calls in, so the posted Runnable touches the list view there.
        final Handler mhander = new Handler();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Database DB = new Database(getParent());

                currentDate = Globals.getInstance().getNELogDate(getParent());
                Date toDate = new Date();
                int limt = 10;
                Globals.getInstance()
                        .getFromDate(toDate, "D", -limt);

                DataCircuitWorkoutLog log = new DataCircuitWorkoutLog();
                // Only arguments above 1 fetch rows. The new rows are appended to a copy of arrayData
                // (the adapter keeps the old list until the post below), index grows by their count
                // and total is updated.
                if (i > 1) {
                    Log.e("value of i", i.toString());
                    Object _data[] = log.getPagedData(i, limt, DB);
                    ArrayList<DataCircuitWorkoutLog> dx = (ArrayList<DataCircuitWorkoutLog>) _data[1];
                    arrayData = new ArrayList<DataCircuitWorkoutLog>(arrayData);
                    arrayData.addAll(dx);
                    index += dx.size();
                    Log.e("value of index", index.toString());

                    // total is parsed from the text of the first element of the paged result.
                    // getView compares it with the list size to decide whether more pages remain.
                    total = Integer.parseInt(_data[0].toString());
                }

                DB.dispose();
                mhander.post(new Runnable() {
                    @Override
                    public void run() {

                        // loading is cleared only after the new list is in place, so the next draw
                        // of the last row may ask for another page.
                        loading = false;
                        if (i == 0) {

                            adapter = new WorkoutAdapter(getParent(), arrayData);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.setData(arrayData);
                            adapter.notifyDataSetChanged();
                        }

                    }

                });
            }
        });
        t.start();
    }

    /**
     * Rereads rows from the start, enough to cover i rounded up to whole pages of ten, and
     * replaces arrayData, index and total. On the main thread it then attaches a new adapter when
     * i is 0, or hands the existing adapter the new list otherwise.
     */
    private void refreshData(final Integer i) {
        final Handler mhander = new Handler();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Database DB = new Database(getParent());
                currentDate = Globals.getInstance().getNELogDate(getParent());
                Date toDate = new Date();
                int limt = 10;
                Globals.getInstance()
                        .getFromDate(toDate, "D", -limt);
                // Round the requested count up to a whole number of pages
                if (i > 0) {
                    // For example, i = 21 gives 10 * ceil(2.1) = 30 rows, and i = 10 gives exactly
                    // 10. For i of 0 or less this step is skipped and the single page of 10 is
                    // kept.
                    limt = (int) (limt * Math.ceil((i / (limt + 0.0f))));
                }

                DataCircuitWorkoutLog log = new DataCircuitWorkoutLog();
                Object _data[] = null;
                // Both branches pass 0 as the first argument with the computed limit, so the whole
                // loaded range is read again from the start.
                if (i <= 0) {
                    _data = log.getPagedData(0, limt, DB);
                } else {
                    _data = log.getPagedData(0, limt, DB);
                }
                ArrayList<DataCircuitWorkoutLog> dx = (ArrayList<DataCircuitWorkoutLog>) _data[1];
                arrayData = new ArrayList<DataCircuitWorkoutLog>(dx);
                // index becomes the number of rows actually returned, which is below the limit
                // when fewer entries are stored.
                index = dx.size();
                total = Integer.parseInt(_data[0].toString());
                DB.dispose();
                mhander.post(new Runnable() {
                    @Override
                    public void run() {
                        // When i is 0 a new adapter is attached. Otherwise the adapter left by an
                        // earlier load only receives the new list and is told to redraw.
                        if (i == 0) {

                            adapter = new WorkoutAdapter(getParent(), arrayData);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.setData(arrayData);
                            adapter.notifyDataSetChanged();
                        }

                    }

                });
            }
        });
        t.start();
    }

    /**
     * Binds the loaded log entries to rows and starts loading the next page. The item click
     * handlers read entries from ed by their position.
     */
    class WorkoutAdapter extends BaseAdapter {
        Context context;
        ArrayList<DataCircuitWorkoutLog> ed = new ArrayList<DataCircuitWorkoutLog>();
        private LayoutInflater mInflater;

        public WorkoutAdapter(Context mCntext, ArrayList<DataCircuitWorkoutLog> elist) {
            super();
            this.context = mCntext;
            this.ed = elist;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Swaps the list reference without notifying; both callers follow it with
         * notifyDataSetChanged on the main thread.
         */
        public void setData(ArrayList<DataCircuitWorkoutLog> elist) {
            this.ed = elist;

        }

        /**
         * A null list counts as empty, so the list view shows no rows instead of failing.
         */
        public int getCount() {
            return ed != null ? ed.size() : 0;
        }

        public Object getItem(int position) {
            // Returns the position, not the entry; the click handlers read entries from ed by
            // that position.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given, or inflates cell_timeline_detail otherwise, then
         * fills the row from the entry at position in ed.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.cell_timeline_detail, null);
            }
            // The wrapper is built anew even for a recycled row, so its views are looked up and
            // their fonts set again on each bind.
            wrapper = new WorkoutItemWrapper(row);
            wrapper.populateFrom(ed.get(position), context);
            row.setTag(wrapper);
            // Load the next page when the last row is shown and more entries exist
            if (!loading && position == (ed.size() - 1) && total > ed.size()) {
                // loading is set before the load starts, so the last row being drawn again while
                // the page is pending cannot start a second load.
                loading = true;
                refreshPartial(index + 1);
            }

            return row;
        }

    }

    /**
     * Looks up a row's views lazily, once per wrapper, and fills them from one log entry.
     */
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
            // Extract the series id from the series name
            int seriesID = Globals.getInstance().getSeriesID(r.series_name);
            getTitle().setText(r.workout_name);
            // actual_duration is split by 60 into whole minutes and the remainder using integer
            // arithmetic. For example, 125 gives 2 and 5, which the format turns into 02:05.
            int d2m = (int) Math.floor(r.actual_duration / 60);
            int d2s = (r.actual_duration - (d2m * 60)) / 1;
            String s = String.format("%02d:%02d", d2m, d2s);
            getDuration().setText(s);
            // Both gradient stops use the same series colour, so the duration label gets a solid
            // fill. Its corners are rounded by the radius convertToPixels returns for 2.
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[] {Globals.getInstance().getSeriesColor(seriesID),
                            Globals.getInstance().getSeriesColor(seriesID)});
            gd.setCornerRadius(Globals.getInstance().convertToPixels(2, c));
            getDuration().setBackgroundDrawable(gd);

            // reading_on is formatted with the entry's own time_zone, not the device's, as
            // weekday, month, day and 12-hour time.
            getTimelineDate().setText(Globals.getInstance()
                    .getFormatedDateString(r.reading_on, "EEE, MMM dd, hh:mm a", r.time_zone));

            // Series ids 1 to 7 each pick a trainer icon; any other id gets the generic app icon.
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
                    getIcon().setImageResource(R.drawable.tiny_shoulderstrainer_icon);
                    break;
                default:
                    getIcon().setImageResource(R.drawable.tiny_instantfitness_icon);
                    break;
            }

        }

        /**
         * Each getter finds its view the first time it is used and sets the app font then. The
         * title and duration use bold, and the date uses the plain style.
         */
        TextView getTitle() {
            if (title == null) {
                title = (TextView) row.findViewById(R.id.cell_gradient_exercise_title);
                title.setTypeface(Globals.getInstance().getFont(getParent()), Typeface.BOLD);
            }
            return title;
        }

        TextView getDuration() {
            if (duration == null) {
                duration = (TextView) row.findViewById(R.id.cell_gradient_workout_duration);
                duration.setTypeface(Globals.getInstance().getFont(getParent()), Typeface.BOLD);
            }
            return duration;
        }

        TextView getTimelineDate() {
            if (timeLineDate == null) {
                timeLineDate = (TextView) row.findViewById(R.id.cell_gradient_exercise_sets);
                timeLineDate.setTypeface(Globals.getInstance().getFont(getParent()));
            }
            return timeLineDate;
        }

        ImageView getIcon() {
            if (icon == null) {
                icon = (ImageView) row.findViewById(R.id.cell_gradient_exercise_icon_image);
            }
            return icon;
        }
    }

    /**
     * Receives both sync-complete and sync-error broadcasts, ends the progress dialog shown by
     * onResume and reloads the list.
     */
    BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The cast needs the context handed to onReceive to be the application;
            // LocalBroadcastManager delivers with the application context it was created from.
            InstantFitnessApplication app = (InstantFitnessApplication) context;
            if (app != null) {
                BaseFragmentActivity act = app.getCurrentActivity();
                if (act != null) {
                    act.hideProgress();
                }
            }
            // Only the visible fragment reloads. refreshData(index) rereads every loaded row and
            // swaps the adapter's list, or attaches a new adapter when index is 0.
            if (getParent().getActiveFragment().equals(TimelineFragment.this)) {
                refreshData(index);
            }
        }
    };
}
