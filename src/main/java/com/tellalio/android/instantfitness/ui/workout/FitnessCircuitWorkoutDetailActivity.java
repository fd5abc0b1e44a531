/*
 * Shows one circuit workout as a list: a header with its name, mm:ss duration and description,
 * followed by one row per exercise loaded from the database for the "uuid" extra. A "log_uuid"
 * extra switches the screen into completed mode, which changes the start button's background and
 * makes shares report the logged time. The start button opens the play screen, tapping an exercise
 * row opens that exercise with its controls hidden, and the action-bar share item offers Facebook
 * or Twitter after a connectivity check. Twitter sharing first asks the app API to shorten the
 * workout link, then posts on a background thread and reports back through a main-thread handler
 * that closes the progress dialog and shows a toast.
 */
package com.tellalio.android.instantfitness.ui.workout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.common.ConnectionDetector;
import com.tellalio.android.instantfitness.common.FacebookWrapper;
import com.tellalio.android.instantfitness.common.api.AZHCIApi;
import com.tellalio.android.instantfitness.common.api.AZHCIApiResponse;
import com.tellalio.android.instantfitness.common.twitter.TwitterApp;
import com.tellalio.android.instantfitness.data.Database;
import com.tellalio.android.instantfitness.data.fitness.DataCircuitWorkout;
import com.tellalio.android.instantfitness.data.fitness.DataCircuitWorkoutExercise;
import com.tellalio.android.instantfitness.data.fitness.DataCircuitWorkoutLog;
import com.tellalio.android.instantfitness.global.Globals;
import com.tellalio.android.instantfitness.ui.BaseFragmentActivity;
import com.tellalio.android.instantfitness.ui.exercise.ExerciseViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class FitnessCircuitWorkoutDetailActivity extends BaseFragmentActivity {

    ListView listView;
    String uuid;

    WorkoutAdapter adapter;

    WorkoutHeaderWrapper wrapper = null;
    /**
     * Reassigned on every getView call, so it only ever refers to the wrapper of the row bound
     * most recently.
     */
    WorkoutItemWrapper itemWrapper = null;

    DataCircuitWorkout workout;
    DataCircuitWorkoutExercise exerciseData;
    /**
     * Exercises in adapter order; the item click handler reads index position-1 from this list
     * because the header view takes list position 0.
     */
    ArrayList<DataCircuitWorkoutExercise> rows;
    Database DB;
    Dialog dialog;

    /**
     * Set only when a "log_uuid" extra is present, at the same time isCompleted becomes true, so
     * code that reads it first checks isCompleted.
     */
    DataCircuitWorkoutLog workout_log;
    Boolean isCompleted = false;

    FacebookWrapper facebook;

    private TwitterApp mTwitter;
    /**
     * Filled in after a successful Twitter login, with "No Name" used when the reported username
     * is empty.
     */
    private String username = "";

    @Override
    protected void onResume() {

        super.onResume();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setTitle("Workout");

        showBack();
        setContentView(R.layout.activity_fitnessworkout_detail);

        Button btn = (Button)findViewById(R.id.btnDoWorkout);

        //Twitter start
        mTwitter = new TwitterApp(this, getString(R.string.twitter_consumer_key),getString(R.string.twitter_secret_key));

        // The listener has to be attached before authorize() is ever called, so that the login
        // result reaches mTwLoginDialogListener and the pending post continues.
        mTwitter.setListener(mTwLoginDialogListener);

        // Created once here because both the Twitter login error path and postToTwitter show or
        // dismiss this same dialog.
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("Twitter");
        //Twitter end

        Bundle bundle = getIntent().getExtras();

        // The activity needs extras carrying "uuid"; getExtras() returns null when the intent has
        // no extras at all.
        uuid = bundle.getString("uuid");

        DB = new Database(this);

        if (bundle.containsKey("log_uuid")) {

            String log_uuid = bundle.getString("log_uuid");

            // Loading the log here, while DB is still open, is what supplies actual_duration for
            // the completed-mode share texts.
            workout_log = new DataCircuitWorkoutLog(log_uuid, DB);

            btn.setBackgroundResource(R.drawable.do_workout_again_button);

            isCompleted = true;

        }

        // Both the workout and its exercises are loaded before DB.dispose() below, so any further
        // database reads must come before that call.
        workout = new DataCircuitWorkout(uuid, DB);

        exerciseData = new DataCircuitWorkoutExercise();
        rows= exerciseData.getAllCircuitWorkoutExercises(uuid, DB);
        DB.dispose();

        // The adapter is only created here; it is attached in refreshData after the header view,
        // so that header positions line up with the offset used in the click handler.
        adapter = new WorkoutAdapter(this, uuid, rows);

        listView = (ListView)findViewById(R.id.listview_workout_fitnessworkout);

        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(FitnessCircuitWorkoutDetailActivity.this, FitnessCircuitPlayActivity.class);

                i.putExtra("workout_uuid", uuid);

                startActivity(i);

            }

        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position 0 is the header view
                if (position != 0 ) {

                    // Example: a tap on the first exercise row arrives as position 1 and reads
                    // rows.get(0).
                    DataCircuitWorkoutExercise ex = rows.get(position-1);

                    Intent i = new Intent(FitnessCircuitWorkoutDetailActivity.this, ExerciseViewActivity.class);

                    i.putExtra("uuid", ex.exercise_id);
                    i.putExtra("hidecontrols", true);

                    startActivity(i);

                }

            }

        });

        // Must run after listView has been found and the adapter created, because it adds the
        // header and sets the adapter on that list.
        refreshData();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Item id 1 is the value matched by the share case in onOptionsItemSelected.
        MenuItem item = menu.add(Menu.NONE, 1, 1, "");
        item.setIcon(R.drawable.share_icon);
        item.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case 1:

                // When offline, an alert is shown and false is returned, so the share choices are
                // never offered without a connection.
                if (!ConnectionDetector.isConnectingToInternet(FitnessCircuitWorkoutDetailActivity.this)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(FitnessCircuitWorkoutDetailActivity.this);

                    builder.setTitle("No Connection");
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setMessage("Please check your internet connection.");

                    builder.setPositiveButton("Ok", null);

                    //Show Alert
                    builder.show();

                    return false;

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(FitnessCircuitWorkoutDetailActivity.this);

                    builder.setTitle("Share Workout");
                    builder.setIcon(android.R.drawable.ic_dialog_info);
                    builder.setMessage("I want to share this workout on:");

                    builder.setPositiveButton("Facebook", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                            //post details to facebook
                            postFacebook();

                        }
                    });

                    builder.setNeutralButton("Twitter", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                            // With a stored token the tweet is sent straight away; otherwise
                            // authorize() starts the login, and the listener's onComplete sends
                            // the tweet once login succeeds.
                            if ( mTwitter.hasAccessToken() ) {
                                postToTwitter();
                            } else {
                                mTwitter.authorize();
                            }

                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    builder.show();

                }
                // The share dialog is shown without blocking, so the method continues straight on
                // to the superclass call.
                return super.onOptionsItemSelected(item);

            // The home arrow enabled by showBack() behaves like the back key.
            case android.R.id.home:

                onBackPressed();

                return false;

        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Builds a new wrapper on every call, including the retry offered from onPostError, and stores
     * it in the field so onActivityResult forwards results to the latest instance.
     */
    private void postFacebook() {

        facebook = new FacebookWrapper();
        facebook.setContext(this);

        facebook.setOnPostListener(new FacebookWrapper.IFacbookPostListener() {

            @Override
            public void onPostSuccess(String postID) {

                Toast.makeText(FitnessCircuitWorkoutDetailActivity.this, "workout posted", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onPostError(String error) {

                AlertDialog.Builder dialog = new AlertDialog.Builder(FitnessCircuitWorkoutDetailActivity.this);

                dialog.setTitle("Facebook Error");
                dialog.setIcon(android.R.drawable.ic_dialog_alert);
                dialog.setMessage("An error occurred posting to Facebook. Try again?");

                dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        postFacebook();
                    }
                });

                dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                dialog.show();
            }

        });

        Bundle postParams = new Bundle();

        // The link and caption depend on completed mode: a plain workout link with the workout
        // name as caption, or a link with the name and duration in seconds plus a caption giving
        // the time.
        String url = "";

        if (!this.isCompleted) {
            url = String.format("http://api.workouts.example/fitnesstrainer/workouts/%d/", workout.circuit_workout_id);
            postParams.putString("caption", workout.workout_name);
        }
        else {

            // actual_duration is split into minutes and seconds; for 135 seconds, dm is 2 and ds
            // is 15, so the caption reads 02:15 and the query gets duration=135 again from
            // (dm*60)+ds.
            int dm = (int) Math.floor(workout_log.actual_duration / 60);
            int ds = workout_log.actual_duration - (dm*60);

            // Spaces in the workout name become underscores in the link path, so "Core Blast"
            // becomes Core_Blast.
            url = String.format("http://api.workouts.example/fitnesstrainer/workouts/%d/%s?duration=%d", workout.circuit_workout_id, workout.workout_name.replaceAll(" ", "_"), (dm*60)+ds);
            String text = String.format("I completed the '%s' workout in %02d:%02d min with Instant Fitness.", workout.workout_name, dm, ds);
            postParams.putString("caption", text);
        }

        postParams.putString("name", String.format("%s with Instant Fitness", workout.workout_name));
        postParams.putString("description", workout.workout_desc);
        postParams.putString("link", url);
        // The preview image is chosen by the numeric workout id, the same id used in the link.
        postParams.putString("picture", String.format("http://cdn.workouts.example/cdn/web/fitnesstrainer/workout-preview-images/w%d.1.jpg", workout.circuit_workout_id));
        facebook.share(postParams);
    }

    /**
     * Reloads the workout with its own short-lived Database, then adds the header before setting
     * the adapter, because older Android versions only accept addHeaderView before setAdapter.
     */
    private void refreshData() {

        Database DB = new Database(this);

        DataCircuitWorkout headerWorkout = new DataCircuitWorkout(this.uuid, DB);

        DB.dispose();

        LayoutInflater inflater = getLayoutInflater();
        View header = inflater.inflate(R.layout.header_workout_detail, listView, false);

        header.setEnabled(false);

        // Passing false as isSelectable keeps the header from being selectable as an item, and the
        // click handler still skips position 0.
        listView.addHeaderView(header, null, false);
        listView.setAdapter(adapter);

        wrapper = new WorkoutHeaderWrapper(header);

        header.setTag(wrapper);

        wrapper.populateFrom(headerWorkout);

    }

    /**
     * Results from other activities are passed on to the Facebook wrapper, which needs them to
     * complete its login and share flow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        facebook.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Supplies only the exercise rows; the header is added to the list separately, so adapter
     * position n is list position n+1.
     */
    class WorkoutAdapter extends BaseAdapter {

        Context context;
        private LayoutInflater mInflater;

        ArrayList<DataCircuitWorkoutExercise> exercises = new ArrayList<DataCircuitWorkoutExercise>();
        String uuid;

        public WorkoutAdapter(Context context, String uuid, ArrayList<DataCircuitWorkoutExercise> exercises) {

            super();
            this.context = context;
            this.uuid = uuid;
            this.exercises = exercises;

            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return this.exercises.size();
        }

        public Object getItem(int position) {
            // The item returned is the position itself; the click handler reads the exercise from
            // rows instead.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled convertView is reused when present; a new wrapper is still made for every
         * call and looks up the row's child views again on first use.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            View row = convertView;

            if (row == null) {
                row = mInflater.inflate(R.layout.cell_workout_detail, null);
            }

            itemWrapper = new WorkoutItemWrapper(row);
            itemWrapper.populateFrom(this.exercises.get(position));

            row.setTag(wrapper);
            return row;

        }

    }

    /**
     * Binds one exercise to a row view; each getter looks up its child view on first use, applies
     * the font once, and caches the view.
     */
    class WorkoutItemWrapper {

        private TextView title = null;
        private View row = null;
        private ImageView icon = null;
        private TextView sets = null;

        String sLbl;
        String sDuration;

        public WorkoutItemWrapper(View r) {
            this.row = r;
        }

        public void populateFrom(DataCircuitWorkoutExercise r) {

            getTitle().setText(r.exercise.exercise_name);


            getIcon().setImageBitmap(Globals.getInstance().getExerciceThumbnailFromAsset(r.exercise.img, getIcon().getContext()));

            // Exercises of type "reps" (compared without case) show pace; every other type shows a
            // formatted duration instead.
            if (r.exercise_circuit_type.equalsIgnoreCase("reps")) {

                sLbl = String.format("sets:%d, reps:%d, pace:%s, rest:%s", r.sets, r.reps, r.pace, r.rest);
                getSets().setText(sLbl);

            }  else {

                // Durations of a minute or more are shown in whole minutes by integer division, so
                // 90 shows "1min", while 45 shows "45s".
                if (r.duration >= 60) {

                    sDuration = String.format("%dmin", r.duration / 60);

                } else {

                    sDuration = String.format("%ds", r.duration);

                }

                sLbl = String.format("sets:%d, reps:%d, duration:%s, rest:%s", r.sets, r.reps, sDuration, r.rest);
                getSets().setText(sLbl);

            }

        }

        TextView getTitle() {

            if (title==null) {

                title=(TextView) row.findViewById(R.id.cell_gradient_exercise_title);
                title.setTypeface(Globals.getInstance().getFont(title.getContext()));

            }

            return(title);

        }

        ImageView getIcon() {

            if (icon==null) {
                icon=(ImageView) row.findViewById(R.id.cell_gradient_exercise_icon_image);
            }

            return(icon);
        }

        TextView getSets() {

            if (sets==null) {
                sets=(TextView) row.findViewById(R.id.cell_gradient_exercise_sets);
                sets.setTypeface(Globals.getInstance().getFont(sets.getContext()));
            }

            return(sets);

        }

    }

    /**
     * Binds the workout header with the same lazy lookup and caching of views as the row wrapper,
     * using the bold font for title and duration.
     */
    class WorkoutHeaderWrapper {

        private TextView title = null;
        private TextView duration = null;
        private TextView description = null;
        private View row = null;

        public WorkoutHeaderWrapper(View r) {
            this.row = r;
        }

        public void populateFrom(DataCircuitWorkout r) {

            getTitle().setText(r.workout_name);

            // workout_duration is in seconds and printed as zero-padded minutes:seconds; for
            // example 605 gives 10 and 5, shown as 10:05.
            int dm = (int) Math.floor(r.workout_duration / 60);
            int ds = r.workout_duration - (dm*60);

            String s  = String.format("%02d:%02d", dm, ds);

            getDuration().setText(s);

            // Both gradient stops are gray, which gives a solid gray background whose rounded
            // corners come from the converted radius.
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[] {Color.GRAY,Color.GRAY});
            gd.setCornerRadius(Globals.getInstance().convertToPixels(2, FitnessCircuitWorkoutDetailActivity.this));
            getDuration().setBackgroundDrawable(gd);

            getDescription().setText(r.workout_desc);

        }

        TextView getTitle() {

            if (title==null) {

                title=(TextView) row.findViewById(R.id.cell_gradient_workout_title);
                title.setTypeface(Globals.getInstance().getFontBold(title.getContext()));
            }

            return(title);

        }

        TextView getDuration() {

            if (duration==null) {

                duration=(TextView) row.findViewById(R.id.cell_gradient_workout_duration);
                duration.setTypeface(Globals.getInstance().getFontBold(duration.getContext()));

            }

            return(duration);

        }

        TextView getDescription() {

            if (description==null) {

                description=(TextView) row.findViewById(R.id.cell_gradient_workout_description);
                description.setTypeface(Globals.getInstance().getFont(description.getContext()));

            }

            return(description);

        }

    }

    //Twitter

    private ProgressDialog pDialog = null;

    /**
     * On a successful login this records the username, confirms with a toast and sends the pending
     * tweet; on failure it shows a toast and dismisses the progress dialog.
     */
    private final TwitterApp.TwDialogListener mTwLoginDialogListener =
            new TwitterApp.TwDialogListener() {
                public void onComplete(String value) {

                    username = mTwitter.getUsername();

                    username = (username.equals("")) ? "No Name" : username;

                    Toast.makeText(FitnessCircuitWorkoutDetailActivity.this, "Connected to Twitter as " + username, Toast.LENGTH_LONG).show();

                    postToTwitter();
                }

                public void onError(String value) {

                    Toast.makeText(FitnessCircuitWorkoutDetailActivity.this, "Twitter connection failed", Toast.LENGTH_LONG).show();

                    pDialog.dismiss();

                }
            };

    /**
     * Shows the progress dialog, then asks the app API's "utils" endpoint with GET to shorten the
     * workout link; every outcome ends with a message to mHandler, which dismisses the dialog.
     */
    private void postToTwitter() {

        pDialog.setMessage("sharing workout...");
        pDialog.show();

        String longURL = String.format("http://api.workouts.example/fitnesstrainer/workouts/%d/", workout.circuit_workout_id);

        Map<String, Object> params = new HashMap<String, Object>();

        params.put("shorten", longURL);

        AZHCIApi.asyncJsonCall("utils", "GET", params, new AZHCIApi.IProtocolAZHCIApi() {

            @Override
            public void onSuccess(AZHCIApiResponse resp) {

                String url = null;
                try {
                    // The shortened link is read from the "short" field of the JSON response; when
                    // it is missing, failure (what = 1) is reported and nothing is posted.
                    url = resp.json.getString("short");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Without a short link there is nothing to post.
                    mHandler.sendMessage(mHandler.obtainMessage(1));
                    return;
                }

                String text = String.format("check out '%s' with @sampletrainerapp %s", workout.workout_name, url);

                // In completed mode the text is replaced by one giving the logged time, split the
                // same way as in postFacebook, so 135 seconds reads 02:15.
                if ( isCompleted ) {

                    int dm = (int) Math.floor(workout_log.actual_duration / 60);
                    int ds = workout_log.actual_duration - (dm*60);
                    text = String.format("finished '%s' in %02d:%02d with @sampletrainerapp %s", workout.workout_name, dm, ds, url);

                }

                final String tweet = text;

                // updateStatus does network I/O, so it runs on its own thread; what stays 0 on
                // success and becomes 1 on any exception, and the result goes to mHandler.
                Thread mUpdateJobThread = new Thread() {
                    public void run() {
                        int what = 0;
                        try {
                            mTwitter.updateStatus(tweet);
                        } catch (Exception e) {
                            what = 1;
                        }
                        mHandler.sendMessage(mHandler.obtainMessage(what));
                    }
                };
                mUpdateJobThread.start();

            }

            @Override
            public void onError(Exception error) {
                mHandler.sendMessage(mHandler.obtainMessage(1));
            }

        }, this);

    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and can touch the dialog and show toasts; what 0 means success and any other value
     * means failure.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String s = msg.what == 0 ? "Posted to Twitter" : "Post to Twitter failed";

            pDialog.dismiss();

            Toast.makeText(FitnessCircuitWorkoutDetailActivity.this, s, Toast.LENGTH_SHORT).show();

        }
    };

    //Twitter

}
