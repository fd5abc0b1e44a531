/*
 * Plays a voice-guided circuit workout: it loads a workout and its exercises from the database,
 * shows each exercise's name, set and rep counters, a step animation and a progress bar, and
 * speaks each cue from bundled audio assets. Control runs as a state machine: each play method
 * sets currentStage and starts a clip, and when that clip finishes audioPlayerDidFinishPlaying
 * picks the next method from the stage. A scheduled executor and java.util timers drive the ready
 * countdown, workout clock, rest countdown and hold countdown, all gated by isPaused. At the end
 * it saves a log record and offers sharing on Facebook or Twitter.
 */
package com.tellalio.android.instantfitness.ui.workout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.common.ConnectionDetector;
import com.tellalio.android.instantfitness.common.FacebookWrapper;
import com.tellalio.android.instantfitness.common.api.AZHCIApi;
import com.tellalio.android.instantfitness.common.api.AZHCIApiResponse;
import com.tellalio.android.instantfitness.common.api.AZUser;
import com.tellalio.android.instantfitness.common.twitter.TwitterApp;
import com.tellalio.android.instantfitness.data.Database;
import com.tellalio.android.instantfitness.data.fitness.DataCircuitWorkout;
import com.tellalio.android.instantfitness.data.fitness.DataCircuitWorkoutExercise;
import com.tellalio.android.instantfitness.data.fitness.DataCircuitWorkoutLog;
import com.tellalio.android.instantfitness.data.fitness.DataExerciseStep;
import com.tellalio.android.instantfitness.global.Globals;
import com.tellalio.android.instantfitness.ui.BaseFragmentActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FitnessCircuitPlayActivity extends BaseFragmentActivity
{
    /**
     * Stage identifiers stored in currentStage. Each play method sets one before starting its
     * clip, and the completion listener switches on it to choose the next step, so changing which
     * value a method sets changes what follows its clip.
     */
    public static final int kBegin = 101;
    public static final int kExerciseName = 102;
    public static final int kSet = 103;
    public static final int kSetMaxEnd = 104;
    public static final int kGetReady = 105;
    public static final int kAnd = 106;
    public static final int kRepsCount = 107;
    public static final int kRepsCountEnd = 108;
    public static final int kSetEnd = 109;
    public static final int kRestStart = 110;
    public static final int kRestSeconds = 111;
    public static final int kNextExercise = 112;
    public static final int kNextSet = 113;
    public static final int kDurationCount = 114;
    public static final int kEndWorkout = 115;
    public static final int kDurationRepCount = 116;
    public static final int kDurationRepCountLast = 117;
    public static final int kRep = 118;
    public static final int kRepMaxEnd = 119;
    DataCircuitWorkoutLog workout_log;
    /**
     * Workout loaded in onCreate from the intent's uuid and read through getWorkout for the title,
     * the saved log and the share texts.
     */
    DataCircuitWorkout Workout;
    private static final String LOG_TAG = FitnessCircuitPlayActivity.class.getCanonicalName();
    private PowerManager.WakeLock wl;
    ImageButton btnPlay;
    /**
     * Index into workoutExercises of the exercise now shown; rewind and forward load its
     * neighbours, and increamentSetExercise moves it past the last entry to end the workout.
     */
    Integer currentExerciseIndex = 0;
    /**
     * 1-based set number within the current exercise, reset to 1 by loadExerciseAtIndex and
     * compared with currentExerciseLog.sets to choose between another set and the next exercise.
     */
    Integer currentSet;
    Integer currentStage = 0;
    ImageButton btnRevind;
    ImageButton btnForward;
    TextView restLabel;
    View restView;
    View blockView;
    View blockViewCountDown;
    Timer countTimer;
    /**
     * Seconds of rest left; set by playRestSeconds and lowered once per tick of
     * countdownUpdateMethod, which ends the rest once the value drops below zero.
     */
    Integer restCountDown = 0;
    /**
     * Next rep number to speak for rep-type exercises, running from 1 up to reps and set back to 1
     * when the last rep starts.
     */
    Integer repsCount = 0;
    /**
     * Pause flag shared by every countdown tick and by the delayed clip player; ticks keep
     * rescheduling while it is set but skip their counting.
     */
    Boolean isPaused = false;
    /**
     * Elapsed workout seconds. A value above zero also marks the workout as started, which
     * startPressed, loadExerciseAtIndex and stopPressed test before starting the clock or asking
     * to quit.
     */
    Integer workoutTimerCount = 0;
    Integer exerciseTimerCount = 0;
    Integer durationTimerCount = 0;
    Timer exerciseTimer;
    Boolean isMute = false;
    /**
     * True once a clip has been prepared on currentPlayer; resetCurrentPlayer clears it, so
     * resuming only restarts a player that actually holds data.
     */
    Boolean isClipLoaded = false;
    /**
     * 1-based rep counter for time-type exercises; the set ends once it exceeds reps.
     */
    Integer durationRepCount = 0;
    /**
     * Position in the Go, Hold, Stop cycle of a time-type rep, from 0 to 2.
     */
    Integer durationRepStep = 0;
    Integer exerciseIndex;
    /**
     * Seconds left on the opening countdown overlay, started at 10 in onCreate.
     */
    int readyCount;
    Dialog dialog;

    ProgressBar workoutSlider;
    TextView lblExerciseName;
    TextView lblSetsValue;
    TextView lblRepDuration;
    TextView lblRepDurationValue;
    TextView lblNextExerciseValue;
    TextView lblTime;
    TextView lblDuration;
    TextView lblCountDown;
    ImageView imgExercise;
    /**
     * Exercises in the order getAllCircuitWorkoutExercises returns them; indexes into this list
     * drive navigation, the next-exercise label and the progress bar.
     */
    ArrayList<DataCircuitWorkoutExercise> workoutExercises;
    DataCircuitWorkout workout;
    /**
     * One player slot used for all cues; resetCurrentPlayer replaces it before each cue and
     * stopCurrentPlayer leaves it null.
     */
    MediaPlayer currentPlayer;
    /**
     * The exercise entry now playing; its sets, reps, duration, pace, rest and circuit type decide
     * every cue and counter.
     */
    DataCircuitWorkoutExercise currentExerciseLog;
    /**
     * Seconds per rep derived from the exercise's pace text; used as the wait before each spoken
     * rep number and spread over the animation frames.
     */
    float currentPace;
    /**
     * Groups of interchangeable clip names; getSoundFileName picks one entry at random from a
     * group so repeated cues vary.
     */
    Map<String, String[]> dataSound;
    Future<?> workoutTimer;
    Future<?> restTimer;
    Future<?> durationRepTimer;
    Timer durationTimer;
    /**
     * Progress bar units added per rep, so an exercise's reps over all its sets fill roughly the
     * ten units the bar gives each exercise.
     */
    int workoutMinorIncreament;
    /**
     * True when another exercise follows the current one; playRest reads it to skip the rest after
     * the final set of the last exercise.
     */
    Boolean hasNextExerciseInWorkout;
    /**
     * Two-thread executor running the one-shot workout, rest and hold ticks; each tick schedules
     * its successor until its Future field is cleared or the executor is shut down.
     */
    ScheduledExecutorService service;

    public DataCircuitWorkout getWorkout()
    {
        return Workout;
    }

    public void setWorkout(DataCircuitWorkout workout)
    {
        this.Workout = workout;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Releases the lock acquired in onResume, so the screen is held on only while the activity
        // is in the foreground.
        wl.release();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Balances the release in onPause; the lock itself is created in onCreate, which runs
        // before the first onResume.
        wl.acquire();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The Twitter helper, its login listener and the progress dialog are set up first, since
        // the share flow at the end of the workout relies on all three.
        mTwitter = new TwitterApp(this, getString(R.string.twitter_consumer_key), getString(R.string.twitter_secret_key));
        mTwitter.setListener(mTwLoginDialogListener);
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("Twitter");

        showBack();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A full wake lock keeps the screen on at full brightness while the workout plays; it is
        // only created here and acquired in onResume.
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNjfdhotDimScreen");
        setContentView(R.layout.activity_fitness_circuit_play);

        // The caller must pass the workout's uuid as the workout_uuid extra; the workout is then
        // read while the database is open and the connection is disposed right after.
        String workout_uuid = getIntent().getExtras().getString("workout_uuid");
        Database DB = new Database(this);
        setWorkout(new DataCircuitWorkout(workout_uuid, DB));
        DB.dispose();
        setTitle(getWorkout().workout_name);

        Typeface tf = Globals.getInstance().getFont(this);

        imgExercise = (ImageView) findViewById(R.id.imgExercise);

        lblSetsValue = (TextView)findViewById(R.id.lblSetsValue);
        lblSetsValue.setTypeface(tf, Typeface.BOLD);

        lblRepDuration = (TextView) findViewById(R.id.lblRepDuration);
        lblRepDuration.setTypeface(tf, Typeface.BOLD);

        lblRepDurationValue = (TextView)findViewById(R.id.lblRepDurationValue);
        lblRepDurationValue.setTypeface(tf, Typeface.BOLD);

        lblNextExerciseValue = (TextView)findViewById(R.id.lblNextExerciseValue);
        lblNextExerciseValue.setTypeface(tf, Typeface.BOLD);

        lblTime = (TextView)findViewById(R.id.lblTime);
        lblTime.setTypeface(tf, Typeface.BOLD);

        restLabel = (TextView)findViewById(R.id.restLabel);
        restLabel.setTypeface(tf, Typeface.BOLD);

        lblExerciseName = (TextView)findViewById(R.id.lbl_exerciseName);
        lblExerciseName.setTypeface(tf, Typeface.NORMAL);

        lblDuration = (TextView)findViewById(R.id.lblDuration);
        lblDuration.setTypeface(tf, Typeface.BOLD);

        btnPlay = (ImageButton)findViewById(R.id.img_play);
        btnPlay.setOnClickListener(startPressed);

        btnRevind = (ImageButton)findViewById(R.id.img_previous);
        btnRevind.setOnClickListener(revindPressed);

        btnForward = (ImageButton)findViewById(R.id.img_next);
        btnForward.setOnClickListener(forwardPressed);

        restView = findViewById(R.id.layout_restView);
        blockView = findViewById(R.id.layout_blockView);
        blockViewCountDown = findViewById(R.id.layout_blockViewCountDown);

        lblCountDown = (TextView) findViewById(R.id.lblCountDown);
        lblCountDown.setTypeface(tf, Typeface.BOLD);

        workoutSlider = (ProgressBar) findViewById(R.id.seekBar_workout);

        // Cue groups keyed by the names getSoundFileName looks up; a Hashtable so lookups by those
        // exact keys return the arrays.
        dataSound = new Hashtable<String, String[]>();

        dataSound.put("DoneSet", new String[] {
                "Audio-Done-Excellent Job",
                "Audio-Done-Excellent Work",
                "Audio-Done-Good Job",
                "Audio-Done-Marvelous",
                "Audio-Done-Nicely Done",
                "Audio-Done-Perfect",
                "Audio-Done-That Was Exceptional",
                "Audio-Done-That Was Fantastic",
                "Audio-Done-That Was Solid",
                "Audio-Done-Tremendous Work",
                "Audio-Done-Very Good"
        });

        dataSound.put("Intro", new String[] {
                "Audio-Introduction-Let's Get Going With",
                "Audio-Introduction-Let's Get The Ball Rolling With",
                "Audio-Introduction-We'll Begin With",
                "Audio-Introduction-We'll Start With"
        });

        dataSound.put("IntroAgain", new String[] {
                "Audio-IntroductionAgain-Let's Do",
                "Audio-IntroductionAgain-Next We Have",
                "Audio-IntroductionAgain-Now We Have",
                "Audio-IntroductionAgain-Time For"
        });

        dataSound.put("Of", new String[] {
                "Audio-SetWords-Of (Long)",
                "Audio-SetWords-Of (Short)"
        });

        dataSound.put("Rest", new String[] {
                "Audio-Rest-Now Ease Up For",
                "Audio-Rest-Now Stretch Out For",
                "Audio-Rest-Now Take A Break For",
                "Audio-Rest-Now Unwind For"
        });

        dataSound.put("RestEnd", new String[] {
                "Audio-RestEnd-Now Prepare For The Next Set",
                "Audio-RestEnd-Now Prepare To Start Again"
        });

        dataSound.put("Ready", new String[] {
                "Audio-Ready-Get Ready",
                "Audio-Ready-Here We Go"
        });

        dataSound.put("Finish", new String[] {
                "Audio-Finished-Excellent Work Powering Through That Workout",
                "Audio-Finished-That Was An Awesome Job You Did Congratulations",
                "Audio-Finished-That Was Perfect Congratulations On Finishing This Workout",
                "Audio-Finished-We're Done With Today's Workout Good Job",
                "Audio-Finished-You Did An Awesome Job With This Workout",
                "Audio-Finished-You Did Tremendously Well Good Job",
                "Audio-Finished-You Made It To The End Excellent Work",
                "Audio-Finished-You Powered Through That Workout Great Work"
        });

        workoutTimerCount = 0;
        isMute = false;

        // refreshData loads the exercises and calls initialize, which shows the first exercise
        // before playback; the name label is then set back to the workout name until play begins.
        refreshData();
        lblExerciseName.setText(this.getWorkout().workout_name);

        // Ten-second ready countdown on a java.util Timer that fires at once and then every 1000
        // ms; countDownReady presses play when it reaches zero.
        readyCount = 10;
        countTimer = new Timer();
        countTimer.scheduleAtFixedRate(countDownReady, 0, 1000);

        blockViewCountDown.setVisibility(View.VISIBLE);
        // Tapping the overlay skips the countdown: stopTimers cancels countTimer, the overlay
        // hides and the play button is pressed at once.
        blockViewCountDown.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                stopTimers();
                v.setVisibility(View.GONE);

                // auto play
                btnPlay.performClick();
            }
        });

        // Nothing schedules work on the executor until play is pressed, because the countdown
        // ticks are posted to the main thread, which is busy in onCreate until this line has run.
        service = Executors.newScheduledThreadPool(2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // A single menu item with id 1 serves as the mute toggle; its icon reflects isMute, and
        // supportInvalidateOptionsMenu after a toggle rebuilds it with the other icon.
        if (!isMute)
        {
            menu.add(Menu.NONE, 1, 1, "")
                    .setIcon(R.drawable.button_sound_on)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else
        {
            menu.add(Menu.NONE, 1, 1, "")
                    .setIcon(R.drawable.button_sound_off)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;
        switch (item.getItemId())
        {
            case 1:
            {
                // Muting changes only the current player's volume; later clips pick up the new
                // state through getVolume when playfile starts them.
                if (!isMute)
                {
                    if (currentPlayer != null)
                    {
                        currentPlayer.setVolume(0.0f, 0.0f);
                    }

                } else
                {
                    if (currentPlayer != null)
                    {
                        currentPlayer.setVolume(1.0f, 1.0f);
                    }
                }

                isMute = !isMute;
                supportInvalidateOptionsMenu();
            } break;
            // The home button goes through onBackPressed so it gets the same quit confirmation as
            // the back key.
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        // Returns false for the two items handled here and the superclass result for anything
        // else.
        return result;
    }

    void refreshData()
    {
        // Sizes the progress bar at ten units per exercise, e.g. four exercises give a maximum of
        // 40, matching loadExerciseAtIndex, which sets progress to index times ten.
        exerciseIndex = 0;
        hasNextExerciseInWorkout = false;
        Database DB = new Database(this);
        DataCircuitWorkoutExercise exerciseData = new DataCircuitWorkoutExercise();
        workoutExercises = exerciseData.getAllCircuitWorkoutExercises(getWorkout().uuid, DB);
        DB.dispose();

        if(workoutExercises.size() > 0)
        {
            workoutSlider.setMax(workoutExercises.size() * 10);
        }
        else
        {
            workoutSlider.setMax(0);
        }

        initialize();
    }

    void initialize()
    {
        // Prepares the first exercise for display without playing anything. It reads element 0 of
        // the exercise list and of the step list, so the workout needs at least one exercise with
        // at least one step.
        workoutSlider.setProgress(0);
        restView.setVisibility(View.INVISIBLE);

        stopTimers();

        // This player has no completion listener; every play method swaps it for a listening one
        // through resetCurrentPlayer before it is used.
        currentPlayer = new MediaPlayer();
        currentExerciseLog = workoutExercises.get(0);
        currentExerciseIndex = 0;

        lblSetsValue.setText(String.format("0/%d", currentExerciseLog.sets));
        lblRepDurationValue.setText(String.format("0/%d", currentExerciseLog.reps));
        String exerciseNameTemp = currentExerciseLog.exercise.exercise_name.replace("(", "\n(");
        lblExerciseName.setText(exerciseNameTemp);

        // Pace text maps to seconds per rep, matched ignoring case: Fast++ 0.5, Fast+ 1, Fast 1.5,
        // Med or Normal 2, Slow 2.5, Slow- 3, Slow-- 3.5, and any other text 1.5. At Med each rep
        // waits 2000 ms before its number is spoken.
        if(currentExerciseLog.pace.equalsIgnoreCase("Fast++"))
        {
            currentPace = 0.5f;
        }
        else if(currentExerciseLog.pace.equalsIgnoreCase("Fast+"))
        {
            currentPace = 1f;
        }
        else if(currentExerciseLog.pace.equalsIgnoreCase("Fast"))
        {
            currentPace = 1.5f;
        }
        else if(currentExerciseLog.pace.equalsIgnoreCase("Med") || currentExerciseLog.pace.equalsIgnoreCase("Normal"))
        {
            currentPace = 2;
        }
        else if(currentExerciseLog.pace.equalsIgnoreCase("Slow"))
        {
            currentPace = 2.5f;
        }
        else if(currentExerciseLog.pace.equalsIgnoreCase("Slow-"))
        {
            currentPace = 3;
        }
        else if(currentExerciseLog.pace.equalsIgnoreCase("Slow--"))
        {
            currentPace = 3.5f;
        }
        else{
            currentPace = 1.5f;
        }

        // The next-exercise label and hasNextExerciseInWorkout are set from element 1 when it
        // exists; a one-exercise workout shows None.
        if(workoutExercises.size() > 1)
        {
            DataCircuitWorkoutExercise nextExercise = workoutExercises.get(1);
            if(nextExercise != null)
            {
                lblNextExerciseValue.setText(nextExercise.exercise.exercise_name);
                hasNextExerciseInWorkout = true;
            }
            else
            {
                lblNextExerciseValue.setText("None");
                hasNextExerciseInWorkout = false;
            }
        }
        else
        {
            lblNextExerciseValue.setText("None");
            hasNextExerciseInWorkout = false;
        }

        DataExerciseStep step = currentExerciseLog.exercise.steps.get(0);
        AnimationDrawable drawable = new AnimationDrawable();
        // Each step image becomes a 500 ms frame; an image that fails to open is logged and
        // skipped, so the animation can hold fewer frames than there are steps.
        // loadExerciseAtIndex later rebuilds it with pace-based frame lengths.
        for (DataExerciseStep s : currentExerciseLog.exercise.steps)
        {
            InputStream stream = null;
            try
            {
                stream = this.getAssets().open("images/blaster_images_all/" + s.image_name);
                Bitmap bit = BitmapFactory.decodeStream(stream);
                stream.close();
                BitmapDrawable frame = new BitmapDrawable(bit);
                drawable.addFrame(frame, 500);
            } catch (IOException e)
            {
                e.printStackTrace();
            }

        }
        // Add reverse animation
        drawable.addFrame(drawable.getFrame(0), 500);
        // One-shot playback with frame 0 selected leaves the first pose showing until a rep starts
        // the animation.
        drawable.setOneShot(true);
        imgExercise.setBackgroundDrawable(drawable);
        drawable.selectDrawable(0);
    }

    void showShare()
    {
        // Minutes and seconds come from integer division of the elapsed seconds, e.g. 125 gives 2
        // and 5, shown as 02:05.
        int d2m = (int) Math.floor(workoutTimerCount / 60);
        int d2s = workoutTimerCount - d2m * 60;

        String text = String.format(
                "You just completed the '%s' workout in %02d:%02d, share this accomplishment on:",
                getWorkout().workout_name, d2m, d2s);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Workout Completed");
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setMessage(text);
        builder.setPositiveButton("Facebook", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();

                // With no connection a non-cancelable alert appears and its Ok button reopens this
                // share dialog, so the user can retry or choose another option.
                if (!ConnectionDetector.isConnectingToInternet(FitnessCircuitPlayActivity.this))
                {
                    AlertDialog.Builder builderAlert = new AlertDialog.Builder(FitnessCircuitPlayActivity.this);
                    builderAlert.setTitle("No Connection");
                    builderAlert.setCancelable(false);
                    builderAlert.setIcon(android.R.drawable.ic_dialog_alert);
                    builderAlert.setMessage("Please check your internet connection.");
                    builderAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();

                            showShare();
                        }
                    });
                    builderAlert.show();
                } else
                {
                    postFacebook();
                }

            }
        });
        builder.setNeutralButton("Twitter", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();

                if (!ConnectionDetector.isConnectingToInternet(FitnessCircuitPlayActivity.this))
                {
                    AlertDialog.Builder builderAlert = new AlertDialog.Builder(FitnessCircuitPlayActivity.this);
                    builderAlert.setTitle("No Connection");
                    builderAlert.setCancelable(false);
                    builderAlert.setIcon(android.R.drawable.ic_dialog_alert);
                    builderAlert.setMessage("Please check your internet connection.");
                    builderAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                            showShare();
                        }
                    });
                    builderAlert.show();
                }
                else
                {
                    // When Twitter is already authorized the post goes out at once; otherwise
                    // authorize is called and the login listener's onComplete posts after sign-in.
                    if (mTwitter.hasAccessToken()) {
                        postToTwitter();
                    } else {
                        mTwitter.authorize();
                    }
                }

            }
        });
        builder.setNegativeButton("Maybe Later", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();

                // Declining to share closes the player screen.
                finish();
            }
        });
        builder.show();
    }

    void stopCurrentPlayer()
    {
        if (currentPlayer != null)
        {
            if (currentPlayer.isPlaying()) {
                currentPlayer.stop();
            }
            // The listener is detached before release so this player no longer feeds the stage
            // machine; leaving the field null lets callers that test for null treat playback as
            // stopped.
            currentPlayer.setOnCompletionListener(null);
            currentPlayer.release();
            currentPlayer = null;
        }
    }

    void resetCurrentPlayer()
    {
        // Each cue method calls this first: the old player is released, the new one carries the
        // stage listener, and isClipLoaded stays false until a clip is prepared on it.
        stopCurrentPlayer();
        currentPlayer = new MediaPlayer();
        currentPlayer.setOnCompletionListener(audioPlayerDidFinishPlaying);
        isClipLoaded = false;
    }

    void stopTimers()
    {
        // Cancels each countdown that may be running and clears its field. The executor ticks test
        // their Future field before rescheduling, so clearing it also ends their chain. The
        // workout clock and the executor are left running, and both time labels return to 00:00.
        if(countTimer != null)
        {
            countTimer.cancel();
            countTimer = null;
        }

        if(exerciseTimer != null)
        {
            exerciseTimer.cancel();
            exerciseTimer = null;
        }

        if(restTimer != null)
        {
            restTimer.cancel(true);
            restTimer = null;
        }

        if(durationTimer != null)
        {
            durationTimer.cancel();
            durationTimer = null;
        }

        if(durationRepTimer != null)
        {
            durationRepTimer.cancel(true);
            durationRepTimer = null;
        }

        restLabel.setText("00:00");
        lblDuration.setText("00:00");

    }

    void playfile(String soundFilePath)
    {
        try
        {
            // Plays an asset clip at once. currentPlayer must be the fresh player from
            // resetCurrentPlayer, since setDataSource is called without a reset. A failure such as
            // a missing asset is logged and the clip skipped; with no clip there is no completion
            // event, so no next stage is started.
            AssetFileDescriptor descriptor = getAssets().openFd(soundFilePath);
            currentPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // The descriptor is closed once setDataSource has been given its offset and length.
            descriptor.close();

            currentPlayer.prepare();
            isClipLoaded = true;
            currentPlayer.setLooping(false);
            currentPlayer.setVolume(getVolume(), getVolume());
            currentPlayer.start();
        } catch (Exception e)
        {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Work run on the UI thread right after a delayed clip starts; playRepsCount uses it to update
     * counters so the clip's completion sees the new stage.
     */
    private interface CallbackAfterDuration
    {
        void run();
    }

    void playfile(final String soundFilePath, Long duration, final CallbackAfterDuration callback)
    {
        // Plays a clip after a delay in milliseconds. The pause check here only sees the state at
        // call time: a call while paused schedules nothing. A pause that begins during the delay
        // is handled once the clip loads.
        if(!isPaused)
        {
            // The Handler binds to the calling thread's looper for the delay, and the clip is then
            // loaded on the UI thread through runOnUiThread.
            Handler mhandler = new Handler();

            mhandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                AssetFileDescriptor descriptor = getAssets().openFd(soundFilePath);
                                currentPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                                descriptor.close();

                                currentPlayer.prepare();
                                isClipLoaded = true;
                                currentPlayer.setLooping(false);
                                currentPlayer.setVolume(getVolume(), getVolume());
                                // If the user paused during the delay the clip is loaded and left
                                // paused, and isClipLoaded lets startPressed resume it.
                                if(isPaused)
                                {
                                    // Only a started player can pause.
                                    currentPlayer.start();
                                    currentPlayer.pause();
                                }
                                else
                                {
                                    currentPlayer.start();
                                }

                                // The callback runs right after start in the same runnable, so
                                // whatever it changes, such as currentStage, is in place before
                                // this clip's completion fires.
                                if (callback != null) {
                                    callback.run();
                                }
                            } catch (Exception e)
                            {

                            }
                        }
                    });
                }
            }, duration);
        }

    }

    void playBeginExercise()
    {
        currentStage = kBegin;
        resetCurrentPlayer();

        String soundFilePath = "";

        // The first exercise gets an introduction cue and later ones a follow-on cue, each picked
        // at random from its group.
        if(currentExerciseIndex < 1)
        {
            soundFilePath = getSoundFileName("BEGIN");
        }
        else
        {
            soundFilePath = getSoundFileName("BEGIN_NEXT");
        }

        playfile(soundFilePath);
    }

    void playExerciseName()
    {
        currentStage = kExerciseName;
        resetCurrentPlayer();

        // The exercise's own name selects its clip, so each exercise name needs a matching mp3 in
        // the Exercise Name asset folder.
        String soundFilePath = "Exercise Name/" + currentExerciseLog.exercise.exercise_name + ".mp3";
        playfile(soundFilePath);
    }

    /**
     * Step counters kept between completion events: staticSetCount for the set announcement and
     * staticRepCount for the rep announcement; staticCountDownRepDuration counts hold ticks.
     */
    int	staticSetCount = 0;
    int staticRepCount = 0;
    int staticCountDownRepDuration = 0;

    int playInitalizeSet(int x)
    {
        currentStage = kSet;
        resetCurrentPlayer();

        String soundFilePath = "";

        // Speaks one word of the set announcement per call and returns the step for the next call,
        // which the listener stores in staticSetCount. With several sets the steps are Set, the
        // current set number, of, then the total, e.g. set 2 of 3 gives Set, 2, of, 3; the last
        // step resets the counter and moves to kSetMaxEnd. A single set speaks one clip and goes
        // straight there.
        lblSetsValue.setText(String.format("%d/%d", currentSet, currentExerciseLog.sets));
        if(currentExerciseLog.sets > 1)
        {
            if(x == 0)
            {
                soundFilePath = getSoundFileName("SET");
                x++;
            }
            else if(x == 1)
            {
                soundFilePath = getSoundFileName("CURRENT_SET");
                x++;
            }
            else if(x == 2)
            {
                soundFilePath = getSoundFileName("OF");
                x++;
            }
            else if(x == 3)
            {
                soundFilePath = getSoundFileName("SET_MAX");

                x = 0;
                currentStage = kSetMaxEnd;
            }
        }
        else
        {
            soundFilePath = getSoundFileName("SET_ONE");

            x = 0;
            currentStage = kSetMaxEnd;
        }

        // Each word waits 500 ms before it plays, which spaces the announcement out.
        playfile(soundFilePath, (long) 500, null);

        return x;
    }

    int playInitalizeRep(int x)
    {
        resetCurrentPlayer();

        String soundFilePath = "";

        lblSetsValue.setText(String.format("%d/%d", currentSet, currentExerciseLog.sets));
        // Speaks the rep target in steps and returns the next step: 0 is the rep count, 1 is rep
        // or reps, and for any circuit type other than reps step 2 adds the duration clip. A time
        // exercise with 3 reps of 20 seconds says 3, reps, then the 20-second clip before
        // kRepMaxEnd; a reps exercise stops after step 1.
        if(x == 0)
        {
            soundFilePath = getNumericSoundFileName(currentExerciseLog.reps);

            currentStage = kRep;
            x++;
        }
        else if(x == 1)
        {
            soundFilePath = getSoundFileName("REP");

            if(currentExerciseLog.exercise_circuit_type.equalsIgnoreCase("reps"))
            {
                x = 0;
                currentStage = kRepMaxEnd;
            }
            else
            {
                currentStage = kRep;
                x++;
            }
        }
        else if(x == 2)
        {
            soundFilePath = String.format("Audio Takes MP3/Time Edit MP3/Audio-Duration-%d.mp3", currentExerciseLog.duration);

            x = 0;
            currentStage = kRepMaxEnd;
        }

        playfile(soundFilePath, (long) 500, null);

        return x;
    }

    void playGetReady()
    {
        currentStage = kGetReady;
        resetCurrentPlayer();

        final String soundFilePath = getSoundFileName("GET_READY");
        playfile(soundFilePath, (long) 500, null);
    }

    void playAnd()
    {
        currentStage = kAnd;
        resetCurrentPlayer();

        // The last cue before the first rep; its completion branches on exercise_circuit_type into
        // rep counting or the Go, Hold, Stop cycle.
        final String soundFilePath = "Audio Takes MP3/Misc Edit MP3/Audio-And.mp3";
        playfile(soundFilePath, (long) 500, null);
    }

    void playRepsCount()
    {
        currentStage = kRepsCount;
        resetCurrentPlayer();

        // Each spoken rep moves the progress bar on by workoutMinorIncreament.
        workoutSlider.setProgress(workoutSlider.getProgress() + workoutMinorIncreament);

        final String soundFilePath = getNumericSoundFileName(repsCount);
        // The number is spoken after one pace period, e.g. Fast at 1.5 gives a 1500 ms wait, so
        // the gap between reps follows the pace.
        Long duration = (long) (1000 * currentPace);
        // Once the clip has started, the label shows the rep just spoken and repsCount moves on.
        // After the last rep, e.g. 3 of 3, the stage becomes kRepsCountEnd and the counter returns
        // to 1, so this clip's completion leads to playSetEnd rather than another rep.
        playfile(soundFilePath, duration, new CallbackAfterDuration()
        {
            @Override
            public void run()
            {
                lblRepDurationValue.setText(String.format("%d/%d", repsCount, currentExerciseLog.reps));

                if (repsCount != currentExerciseLog.reps)
                {
                    repsCount++;
                }
                else
                {
                    currentStage = kRepsCountEnd;
                    repsCount = 1;
                }
            }
        });

        // A running animation is stopped and reset to frame 0 before being started again, so the
        // movement begins anew with each spoken number.
        AnimationDrawable draw = (AnimationDrawable) imgExercise.getBackground();
        if (draw.isRunning())
        {
            draw.stop();
            draw.selectDrawable(0);
        }

        if (!draw.isRunning())
        {
            draw.start();
        }
    }

    void playDurationSeconds()
    {
        // kDurationCount is replaced straight away by the stage playdurationRepCount sets.
        currentStage = kDurationCount;

        playdurationRepCount();
    }

    void playdurationRepCount()
    {
        String soundFilePath = "";
        resetCurrentPlayer();
        lblSetsValue.setText(String.format("%d/%d", currentSet, currentExerciseLog.sets));
        // Time-type reps cycle through three clips keyed by durationRepStep. Step 0 plays "Go",
        // step 1 plays "Hold" and starts the hold countdown, and step 2 plays "Stop" and counts
        // the rep. For example, reps 3 gives Go, Hold, Stop three times before the set ends.
        if(durationRepStep == 0)
        {
            soundFilePath = "Audio Takes MP3/Duration Edit MP3/Audio-Duration-Go.mp3";

            durationRepStep++;
            lblRepDurationValue.setText(String.format("%d/%d", durationRepCount, currentExerciseLog.reps));
            currentStage = kDurationRepCount;
        }
        else if(durationRepStep == 1)
        {
            // The Hold step sets currentStage to -1, which matches no case in the completion
            // listener, so the end of the Hold clip does nothing and countDownRepDuration decides
            // when Stop is spoken.
            soundFilePath = "Audio Takes MP3/Duration Edit MP3/Audio-Duration-Hold.mp3";

            durationRepStep++;
            currentStage = -1;

            // playDurationCount loads the hold length minus one into durationTimerCount while the
            // label shows the full length, e.g. 30 gives 00:30 now and 00:29 after the first tick.
            playDurationCount();
            lblDuration.setVisibility(View.VISIBLE);
            blockView.setVisibility(View.VISIBLE);
            int d2m = (int) Math.floor(currentExerciseLog.duration / 60);
            int d2s = currentExerciseLog.duration - d2m * 60;

            lblDuration.setText(String.format("%02d:%02d", d2m ,d2s));
            // The hold countdown starts one second later and only while the executor is still
            // running.
            if(!service.isShutdown()) {
                durationRepTimer = service.schedule(countDownRepDuration, 1, TimeUnit.SECONDS);
            }
            DataExerciseStep step = currentExerciseLog.exercise.steps.get(currentExerciseLog.exercise.steps.size() - 1);
            if (step != null)
            {
                // The animation is parked on frame 1 during the hold; the Stop step returns it to
                // frame 0.
                AnimationDrawable draw = (AnimationDrawable) imgExercise.getBackground();
                draw.selectDrawable(1);
            }
        }
        else if(durationRepStep == 2)
        {
            soundFilePath = "Audio Takes MP3/Duration Edit MP3/Audio-Duration-Stop.mp3";

            // durationRepStep ends at 0 for the next rep and durationRepCount counts the finished
            // one; kDurationRepCountLast makes the listener compare that count with reps.
            durationRepStep++;
            durationRepStep = 0;
            durationRepCount++;

            workoutSlider.setProgress(workoutSlider.getProgress() + workoutMinorIncreament);
            currentStage = kDurationRepCountLast;

            DataExerciseStep step = currentExerciseLog.exercise.steps.get(0);
            if (step != null)
            {
                AnimationDrawable draw = (AnimationDrawable) imgExercise.getBackground();
                draw.selectDrawable(0);
            }
        }

        playfile(soundFilePath);
    }

    void playSetEnd()
    {
        currentStage = kSetEnd;
        resetCurrentPlayer();

        // A random praise cue played after a 1000 ms wait; the step animation is stopped first.
        String soundFilePath = getSoundFileName("SET_END");

        AnimationDrawable draw = (AnimationDrawable) imgExercise.getBackground();
        if (draw != null)
        {
            draw.stop();
        }

        playfile(soundFilePath, (long) 1000, null);
    }

    void playDurationCount()
    {
        // The label already shows the full time before the first tick, so the ticks show duration
        // minus one down to 1 and the next tick ends the hold.
        durationTimerCount = currentExerciseLog.duration - 1;
    }

    void increamentSetExercise()
    {
        // After the last set the index moves on and loadExerciseAtIndex either loads the next
        // exercise or, once past the end, finishes the workout; otherwise the set number rises and
        // playNextSet announces the next set.
        if(currentSet == currentExerciseLog.sets)
        {
            currentExerciseIndex++;
            loadExerciseAtIndex(currentExerciseIndex);
        }
        else
        {
            currentSet++;
            playNextSet();
        }
    }

    void playNextSet()
    {
        // The animation returns to the first pose and a random cue announces the next set; its
        // completion restarts the set announcement at step 0.
        DataExerciseStep step = currentExerciseLog.exercise.steps.get(0);
        if (step != null)
        {
            AnimationDrawable draw = (AnimationDrawable)imgExercise.getBackground();
            draw.selectDrawable(0);
        }

        currentStage = kNextSet;
        resetCurrentPlayer();

        String soundFilePath = getSoundFileName("GET_READY_NEXT_SET");
        playfile(soundFilePath);
    }

    void playRest()
    {
        // After the final set of the last exercise no rest is spoken; increamentSetExercise then
        // steps past the end and the workout finishes.
        if(currentSet == currentExerciseLog.sets && hasNextExerciseInWorkout == false)
        {
            // don't play rest here
            increamentSetExercise();
        }
        else
        {
            currentStage = kRestStart;
            resetCurrentPlayer();

            String soundFilePath = getSoundFileName("REST_FOR");
            playfile(soundFilePath, (long)1000, null);
        }
    }

    void playRestSeconds()
    {
        currentStage = kRestSeconds;
        resetCurrentPlayer();

        String soundFilePath = "";
        // Rest text is either seconds with an s suffix, e.g. 45s gives 45 and the 45-second clip,
        // or one of 3min, 4min, 5min for 180, 240 or 300 seconds. Text ending in s that is not
        // otherwise a number makes parseInt throw; any other text leaves restCountDown at its
        // previous value.
        if(currentExerciseLog.rest.endsWith("s"))
        {
            String val = currentExerciseLog.rest.replace("s", "");
            restCountDown = Integer.parseInt(val);
            soundFilePath = String.format("Audio Takes MP3/Time Edit MP3/Audio-Duration-%d.mp3", restCountDown);
        }
        else if(currentExerciseLog.rest.equalsIgnoreCase("3min"))
        {
            soundFilePath = "Audio Takes MP3/Time Edit MP3/Audio-Duration-180.mp3";
            restCountDown = 180;
        }
        else if(currentExerciseLog.rest.equalsIgnoreCase("4min"))
        {
            soundFilePath = "Audio Takes MP3/Time Edit MP3/Audio-Duration-240.mp3";
            restCountDown = 240;
        }
        else if(currentExerciseLog.rest.equalsIgnoreCase("5min"))
        {
            soundFilePath = "Audio Takes MP3/Time Edit MP3/Audio-Duration-300.mp3";
            restCountDown = 300;
        }

        playfile(soundFilePath, (long) 500, null);
        restView.setVisibility(View.VISIBLE);
        restLabel.setVisibility(View.VISIBLE);

        // The rest countdown starts one second after this cue is requested and runs beside it; the
        // cue's completion only releases the player, and countdownUpdateMethod moves on when time
        // is up.
        restTimer = service.schedule(countdownUpdateMethod, 1, TimeUnit.SECONDS);
    }

    void playNextExercise()
    {
        currentStage = kNextExercise;
        resetCurrentPlayer();

        // Played for every exercise after the first; its completion leads into playBeginExercise,
        // which then picks the follow-on introduction.
        String soundFilePath = "Audio Takes MP3/Next Exercise Edit MP3/Audio-NextExercise-Prepare For The Next Exercise.mp3";
        playfile(soundFilePath);
    }

    void playEndWorkout()
    {
        currentStage = kEndWorkout;
        resetCurrentPlayer();

        // Its completion saves the workout log and opens the share flow.
        String soundFilePath = getSoundFileName("WORKOUT_FINISH");
        playfile(soundFilePath);
    }

    float getVolume()
    {
        // Volume for new clips: 0 while muted, 1 otherwise.
        return isMute ? 0.0f : 1.0f;
    }

    String getNumericSoundFileName(Integer num)
    {
        // Number clips are named by integer, e.g. 12 gives Audio-Number-12.mp3 in the numbers
        // folder.
        return String.format("Audio Takes MP3/Numbers Edit MP3/Audio-Number-%d.mp3", num);
    }

    String getSoundFileName(String type)
    {
        // Maps a cue type, matched ignoring case, to an asset path. Grouped cues pick one entry at
        // random from dataSound, counted cues go through getNumericSoundFileName, and REP picks
        // the singular clip only when reps is 1.
        String clipName = "";
        String soundFilePath = "";

        String[] data;
        if(type.equalsIgnoreCase("BEGIN"))
        {
            data = dataSound.get("Intro");
            Random r = new Random();
            clipName = data[r.nextInt(data.length)];

            soundFilePath = "Audio Takes MP3/Introduction Edit MP3/" + clipName + ".mp3";
        }


        else if(type.equalsIgnoreCase("BEGIN_NEXT"))
        {
            data = dataSound.get("IntroAgain");
            Random r = new Random();
            clipName = data[r.nextInt(data.length)];

            soundFilePath = "Audio Takes MP3/Introduction Again MP3/" + clipName + ".mp3";
        }
        else if(type.equalsIgnoreCase("SET"))
        {
            soundFilePath = "Audio Takes MP3/Set Words Edit MP3/Audio-SetWords-Set.mp3";
        }
        else if(type.equalsIgnoreCase("CURRENT_SET"))
        {
            soundFilePath = getNumericSoundFileName(currentSet);
        }
        else if(type.equalsIgnoreCase("OF"))
        {
            data = dataSound.get("Of");
            Random r = new Random();
            clipName = data[r.nextInt(data.length)];

            soundFilePath = "Audio Takes MP3/Set Words Edit MP3/" + clipName + ".mp3";
        }
        else if(type.equalsIgnoreCase("SET_MAX"))
        {
            soundFilePath = getNumericSoundFileName(currentExerciseLog.sets);
        }
        else if(type.equalsIgnoreCase("GET_READY"))
        {
            data = dataSound.get("Ready");
            Random r = new Random();
            clipName = data[r.nextInt(data.length)];

            soundFilePath = "Audio Takes MP3/Ready Edit MP3/" + clipName + ".mp3";
        }
        else if(type.equalsIgnoreCase("SET_END"))
        {
            data = dataSound.get("DoneSet");
            Random r = new Random();
            clipName = data[r.nextInt(data.length)];

            soundFilePath = "Audio Takes MP3/Done Edit MP3/" + clipName + ".mp3";
        }
        else if(type.equalsIgnoreCase("SET_ONE"))
        {
            soundFilePath = "Audio Takes MP3/Set Words Edit MP3/Audio-SetWords-Just One Set.mp3";
        }
        else if(type.equalsIgnoreCase("REST_FOR"))
        {
            data = dataSound.get("Rest");
            Random r = new Random();
            clipName = data[r.nextInt(data.length)];

            soundFilePath = "Audio Takes MP3/Rest Edit MP3/" + clipName + ".mp3";
        }
        else if(type.equalsIgnoreCase("GET_READY_NEXT_SET"))
        {
            data = dataSound.get("RestEnd");
            Random r = new Random();
            clipName = data[r.nextInt(data.length)];

            soundFilePath = "Audio Takes MP3/Rest End Edit MP3/" + clipName + ".mp3";
        }
        else if(type.equalsIgnoreCase("WORKOUT_FINISH"))
        {
            data = dataSound.get("Finish");
            Random r = new Random();
            clipName = data[r.nextInt(data.length)];

            soundFilePath = "Audio Takes MP3/Finished Edit MP3/" + clipName + ".mp3";
        }
        else if(type.equalsIgnoreCase("REP"))
        {
            if(currentExerciseLog.reps == 1)
            {
                soundFilePath = "Audio Takes MP3/Misc Edit MP3/Audio-Rep.mp3";
            }
            else
            {
                soundFilePath = "Audio Takes MP3/Misc Edit MP3/Audio-Reps.mp3";
            }
        }

        return soundFilePath;
    }

    void stopPressed()
    {
        // Before the workout clock starts the screen simply closes. Once started, playback is
        // paused by clicking the play button, whose listener is pausePressed while running, and a
        // dialog asks whether to leave; NO leaves playback paused.
        if(workoutTimerCount > 0)
        {
            if(!isPaused)
            {
                btnPlay.performClick();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Quit Workout?");
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setMessage("Are you sure you want to quit this workout?");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                    finish();
                }
            });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            });

            builder.show();
        }
        else
        {
            finish();
        }
    }

    void loadExerciseAtIndex(Integer index)
    {
        blockView.setVisibility(View.GONE);
        restView.setVisibility(View.GONE);

        // Loading any exercise starts the workout clock if it is not running yet, so skipping
        // ahead before pressing play also starts timing.
        if(workoutTimerCount < 1)
        {
            workoutTimerCount++;
            if(!service.isShutdown()) {
                workoutTimer = service.schedule(workoutTimerTask, 1, TimeUnit.SECONDS);
            }
        }

        // Rewind is disabled on the first exercise and forward on the last; with a single exercise
        // the first branch applies, and forwardPressed checks the list size itself.
        if(index == 0)
        {
            btnRevind.setEnabled(false);
            btnForward.setEnabled(true);
        }
        else if(index == workoutExercises.size() - 1)
        {
            btnRevind.setEnabled(true);
            btnForward.setEnabled(false);
        }
        else
        {
            btnRevind.setEnabled(true);
            btnForward.setEnabled(true);
        }

        blockView.setVisibility(View.INVISIBLE);
        lblDuration.setVisibility(View.INVISIBLE);

        // An index inside the list loads that exercise; an index past the end finishes the
        // workout.
        if(workoutExercises.size() > index)
        {
            // Progress jumps to ten units per earlier exercise, e.g. index 2 gives 20.
            workoutSlider.setProgress(index * 10);
            restLabel.setVisibility(View.INVISIBLE);
            // Countdowns are cancelled and any playing clip stopped, so a pending rest or hold
            // does not fire into the new exercise.
            stopTimers();

            if(currentPlayer != null && currentPlayer.isPlaying())
            {
                currentPlayer.stop();
            }

            currentExerciseLog = workoutExercises.get(index);
            currentExerciseIndex = index;

            lblSetsValue.setText(String.format("0/%d", currentExerciseLog.sets));
            lblRepDurationValue.setText(String.format("0/%d", currentExerciseLog.reps));

            String exerciseNameTemp = currentExerciseLog.exercise.exercise_name.replace("(", "\n(");

            lblExerciseName.setText(exerciseNameTemp);

            // Same pace table as in initialize; the two must stay in step.
            if(currentExerciseLog.pace.equalsIgnoreCase("Fast++"))
            {
                currentPace = 0.5f;
            }
            else if(currentExerciseLog.pace.equalsIgnoreCase("Fast+"))
            {
                currentPace = 1.0f;
            }
            else if(currentExerciseLog.pace.equalsIgnoreCase("Fast"))
            {
                currentPace = 1.5f;
            }
            else if(currentExerciseLog.pace.equalsIgnoreCase("Med") || currentExerciseLog.pace.equalsIgnoreCase("Normal"))
            {
                currentPace = 2;
            }
            else if(currentExerciseLog.pace.equalsIgnoreCase("Slow"))
            {
                currentPace = 2.5f;
            }
            else if(currentExerciseLog.pace.equalsIgnoreCase("Slow-"))
            {
                currentPace = 3;
            }
            else if(currentExerciseLog.pace.equalsIgnoreCase("Slow--"))
            {
                currentPace = 3.5f;
            }
            else{
                currentPace = 1.5f;
            }

            // The next exercise's name, with a line break before any parenthesis, fills the next
            // label and sets hasNextExerciseInWorkout for the rest decision.
            if(workoutExercises.size() > index + 1)
            {
                DataCircuitWorkoutExercise nextExercise = workoutExercises.get(index + 1);
                if(nextExercise != null)
                {
                    String nextExerciseName = nextExercise.exercise.exercise_name.replace("(", "\n(");
                    lblNextExerciseValue.setText(nextExerciseName);
                    hasNextExerciseInWorkout = true;
                }
                else
                {
                    lblNextExerciseValue.setText("None");
                    hasNextExerciseInWorkout = false;
                }
            }
            else
            {
                lblNextExerciseValue.setText("None");
                hasNextExerciseInWorkout = false;
            }

            DataExerciseStep step = currentExerciseLog.exercise.steps.get(0);
            AnimationDrawable drawable = new AnimationDrawable();

            // Frame length spreads one pace period over the step images, e.g. pace 2 with 4 steps
            // gives 500 ms per frame; the repeated first frame adds one more, so a rep's animation
            // lasts 2500 ms.
            int dur = (int) (1000 * currentPace / currentExerciseLog.exercise.steps.size());

            for(DataExerciseStep s : currentExerciseLog.exercise.steps)
            {
                InputStream stream = null;
                try
                {
                    stream = this.getAssets().open("images/blaster_images_all/" + s.image_name);
                    Bitmap bit = BitmapFactory.decodeStream(stream);
                    stream.close();
                    BitmapDrawable frame = new BitmapDrawable(bit);
                    drawable.addFrame(frame, dur);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

            }

            drawable.addFrame(drawable.getFrame(0), dur);
            drawable.setOneShot(true);
            imgExercise.setBackgroundDrawable(drawable);
            drawable.selectDrawable(0);

            // Counters restart for the new exercise before any of its cues play.
            currentSet = 1;
            repsCount = 1;
            durationRepCount = 1;
            durationRepStep = 0;

            // The first exercise opens with the introduction; later ones first hear the prepare
            // cue, whose completion leads into the introduction.
            if(currentExerciseIndex == 0)
            {
                playBeginExercise();
            }
            else
            {
                playNextExercise();
            }

            if(currentExerciseLog.exercise_circuit_type.equalsIgnoreCase("time"))
            {
                // Progress per rep shares ten units over reps times sets, rounded: 5 reps by 1 set
                // gives 2, 2 by 2 gives 2.5 rounded to 3, and 10 by 3 gives 0.33 rounded to 0. A
                // zero product rounds infinity to Integer.MAX_VALUE.
                workoutMinorIncreament = Math.round(10f / (currentExerciseLog.reps * currentExerciseLog.sets));

                lblRepDuration.setText("REPS");
                lblRepDurationValue.setText(String.format("0/%d", currentExerciseLog.reps));
            }
            else
            {
                workoutMinorIncreament = Math.round(10f / (currentExerciseLog.reps * currentExerciseLog.sets));

                lblRepDuration.setText("REPS");
                lblRepDurationValue.setText(String.format("0/%d", currentExerciseLog.reps));
            }
        }
        else
        {
            // End of workout: the final cue plays, countdowns stop, and the clock is cancelled and
            // the executor shut down only if the clock's Future is still held.
            playEndWorkout();
            stopTimers();
            if(this.workoutTimer != null)
            {
                this.workoutTimer.cancel(true);
                this.workoutTimer = null;
                this.service.shutdown();
            }
        }
    }

    void save()
    {
        try
        {
            // Snapshots the exercise plan as JSON: an object whose workout_exercises array holds
            // one entry per exercise with its id, name, order, type, pace, rest, reps, sets,
            // duration and circuit type.
            JSONArray wExercises = new JSONArray();
            for(DataCircuitWorkoutExercise ex : workoutExercises)
            {
                JSONObject exData = new JSONObject();
                exData.put("exercise_id", ex.exercise_id);
                exData.put("exercise_name", ex.exercise.exercise_name);
                exData.put("sort_order", ex.sort_order);
                exData.put("exercise_type", ex.exercise_type);
                exData.put("pace", ex.pace);
                exData.put("rest", ex.rest);
                exData.put("reps", ex.reps);
                exData.put("sets", ex.sets);
                exData.put("duration", ex.duration);
                exData.put("exercise_circuit_type", ex.exercise_circuit_type);

                wExercises.put(exData);
            }

            JSONObject dic = new JSONObject();
            dic.put("workout_exercises", wExercises);
            String json = dic.toString();

            // The log copies the workout's details, takes actual_duration from the elapsed seconds
            // and is marked dirty.
            DataCircuitWorkoutLog dataLog = new DataCircuitWorkoutLog();
            dataLog.uuid = Globals.getInstance().getUUID();
            dataLog.user_id = Long.parseLong(AZUser.getUserID(this));
            dataLog.time_zone = Globals.getInstance().getLocalTimeZoneName();
            dataLog.created_on = new Date();
            dataLog.dirty = true;
            dataLog.workout_uuid = getWorkout().uuid;
            dataLog.workout_desc = getWorkout().workout_desc;
            dataLog.workout_duration = getWorkout().workout_duration;
            dataLog.actual_duration = workoutTimerCount;
            dataLog.series_name = getWorkout().series_name;
            dataLog.reading_on = new Date();
            dataLog.workout_name = getWorkout().workout_name;
            dataLog.workout_category = getWorkout().workout_category;
            dataLog.circuit_type = getWorkout().circuit_type;
            dataLog.updated_on = new Date();
            dataLog.ciruit_workout_exercises = json;
            dataLog.reading_on_utc = new Date();

            // Opened with the second argument true for the write, the log is added and committed
            // by submitChanges before disposal. Any exception, including a non-numeric user id, is
            // logged and nothing is stored.
            Database db = new Database(this, true);
            db.dataCircuitWorkoutLog.add(dataLog);
            db.submitChanges();
            db.dispose();
        } catch (Exception e)
        {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    void clearWorkoutSession()
    {
        try
        {
            // Called from onDestroy; exceptions are swallowed so teardown reaches super.onDestroy.
            stopCurrentPlayer();
            stopTimers();

            service.shutdown();
        } catch (Exception e)
        {

        }
    }

    @Override
    public void onBackPressed()
    {
        // Back goes through the same quit confirmation as the home button.
        stopPressed();
    }

    @Override
    protected void onDestroy()
    {
        clearWorkoutSession();

        super.onDestroy();
    }

    TimerTask countDownReady = new TimerTask()
    {
        Looper looper = Looper.getMainLooper();
        private Handler mHandler = new Handler(looper);

        @Override
        public void run()
        {
            // The Timer thread hands each tick to the main looper so views change on the UI
            // thread, and ticks while paused do nothing. The label counts down from 10 each
            // second; the tick that finds 0 cancels the timer, hides the overlay and presses play,
            // about ten seconds after onCreate.
            mHandler.post(new Runnable()
            {
               @Override
               public void run()
               {
                   if(!isPaused)
                   {
                       if(readyCount <=0 )
                       {
                           countTimer.cancel();

                           blockViewCountDown.setVisibility(View.GONE);
                           readyCount = 10;
                           countTimer = null;

                           btnPlay.performClick();
                       }

                       lblCountDown.setText(String.format("%d", readyCount));
                       readyCount--;
                   }
               }
            });
        }
    };

    // Advances the spoken sequence each time a clip finishes playing
    MediaPlayer.OnCompletionListener audioPlayerDidFinishPlaying = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer mp)
        {
            // Locks on the listener object, so completion events are handled one at a time.
            synchronized (this)
            {
                switch (currentStage)
                {
                    // kSet and kExerciseName both continue the set announcement from the stored
                    // step.
                    case kSet:
                    {
                        staticSetCount = playInitalizeSet(staticSetCount);
                    }
                    break;
                    case kExerciseName:
                    {
                        staticSetCount = playInitalizeSet(staticSetCount);
                    }
                    break;
                    case kBegin:
                    {
                        playExerciseName();
                    }
                    break;
                    // kSetMaxEnd starts the rep announcement and kRep continues it, both from the
                    // stored step.
                    case kSetMaxEnd:
                    {
                        staticRepCount = playInitalizeRep(staticRepCount);
                    }
                    break;
                    case kRep:
                    {
                        staticRepCount = playInitalizeRep(staticRepCount);
                    }
                    break;
                    case kRepMaxEnd:
                    {
                        playGetReady();
                    }
                    break;
                    case kGetReady:
                    {
                        playAnd();
                    }
                    break;
                    case kAnd:
                    {
                        // Rep-type exercises count reps from 1; other types reset the Go, Hold,
                        // Stop counters and enter that cycle.
                        if(currentExerciseLog.exercise_circuit_type.equalsIgnoreCase("reps"))
                        {
                            lblRepDuration.setText("REPS");
                            repsCount = 1;
                            playRepsCount();
                        }
                        else
                        {
                            lblRepDuration.setText("REPS");
                            durationRepCount = 1;
                            durationRepStep = 0;
                            playDurationSeconds();
                        }
                    }
                    break;
                    case kRepsCount:
                    {
                        playRepsCount();
                    }
                    break;
                    case kRepsCountEnd:
                    {
                        playSetEnd();
                    }
                    break;
                    case kSetEnd:
                    {
                        // A rest of exactly 0s, ignoring case, goes straight to the next set or
                        // exercise; any other value speaks a rest cue first.
                        if(currentExerciseLog.rest.equalsIgnoreCase("0s"))
                        {
                            increamentSetExercise();
                        }
                        else
                        {
                            playRest();
                        }
                    }
                    break;
                    case kRestStart:
                    {
                        playRestSeconds();
                    }
                    break;
                    case kRestSeconds:
                    {
                        // The rest amount has been spoken; the player is released and
                        // countdownUpdateMethod ends the rest.
                        stopCurrentPlayer();
                    }
                    break;
                    case kNextExercise:
                    {
                        playBeginExercise();
                    }
                    break;
                    case kNextSet:
                    {
                        // The set announcement restarts at step 0 for the new set number.
                        staticSetCount = playInitalizeSet(0);
                    }
                    break;
                    case kDurationRepCountLast:
                    {
                        // After Stop, the set ends once durationRepCount passes reps, e.g. the
                        // third Stop of 3 reps raises it to 4; otherwise the next Go plays.
                        stopCurrentPlayer();
                        if(durationRepCount > currentExerciseLog.reps)
                        {
                            if(durationRepTimer != null)
                            {
                                durationRepTimer.cancel(true);
                                durationRepTimer = null;
                            }

                            playSetEnd();
                        }
                        else
                        {
                            playdurationRepCount();
                        }
                    }
                    break;
                    case kDurationRepCount:
                    {
                        // After Go, the next call plays Hold and starts the hold countdown.
                        stopCurrentPlayer();
                        playdurationRepCount();
                    }
                    break;
                    case kEndWorkout:
                    {
                        save();

                        // After saving, a workout of at least 300 elapsed seconds with a series id
                        // of zero or more gets an upgrade prompt first; otherwise sharing opens
                        // directly.
                        if(workoutTimerCount >= 300 && Globals.getInstance().getSeriesID(FitnessCircuitPlayActivity.this) > -1)
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(FitnessCircuitPlayActivity.this);
                            builder.setTitle("GO PRO!");
                            builder.setIcon(android.R.drawable.ic_dialog_info);
                            builder.setMessage("We hope you enjoyed your workout. For even more exercises and workouts, consider going pro! It contains over 600+ exercises, 100+ workouts all with voice guidance and step-by-step animations. Do you want to purchase the full version - Instant Fitness now?"
                            );

                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.cancel();

                                    // Yes opens a market URI for the package named in resources
                                    // and closes this screen; Later continues to sharing.
                                    Uri uri = Uri.parse("market://details?id=" + getString(R.string.pro_package));
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(goToMarket);

                                    finish();
                                }
                            });
                            builder.setNegativeButton("Later", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.cancel();

                                    showShare();
                                }
                            });

                            builder.show();
                        }
                        else
                        {
                            showShare();
                        }
                    }
                    break;
                }
            }

        }
    };

    View.OnClickListener toggleSound = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        }
    };

    View.OnClickListener revindPressed = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Loads the previous exercise; the check keeps the index from going below the first.
            if(currentExerciseIndex - 1 >= 0)
            {
                loadExerciseAtIndex(currentExerciseIndex - 1);
            }
        }
    };

    View.OnClickListener pausePressed = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Swapping the listener makes the same button resume next time. Only the player is
            // paused here; timers keep ticking but skip their work while isPaused is set, and
            // clips still waiting out their delay load paused.
            btnPlay.setOnClickListener(startPressed);
            btnPlay.setImageResource(R.drawable.player_play_button);

            if(currentPlayer != null)
            {
                if (currentPlayer.isPlaying())
                {
                    currentPlayer.pause();
                }
            }

            isPaused = true;
        }
    };

    View.OnClickListener startPressed = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            btnPlay.setOnClickListener(pausePressed);
            btnPlay.setImageResource(R.drawable.player_pause_button);

            // The first press starts the one-second workout clock and loads the current exercise,
            // which begins the cue sequence.
            if(workoutTimerCount < 1)
            {
                workoutTimerCount++;
                if(!service.isShutdown()) {
                    workoutTimer = service.schedule(workoutTimerTask, 1, TimeUnit.SECONDS);
                }
                loadExerciseAtIndex(currentExerciseIndex);
            }

            // A player still waiting for its delayed clip has nothing to start; that clip starts
            // itself once its delay ends.
            if(currentPlayer != null && isClipLoaded)
            {
                if (!currentPlayer.isPlaying())
                {
                    currentPlayer.start();
                }
            }

            // Clearing the flag lets the countdown ticks resume counting on their next run.
            isPaused = false;
        }
    };

    View.OnClickListener forwardPressed = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Loads the next exercise only while one exists.
            if(workoutExercises.size() > currentExerciseIndex + 1)
            {
                loadExerciseAtIndex(currentExerciseIndex + 1);
            }
        }
    };

    Runnable workoutTimerTask = new Runnable()
    {
        @Override
        public void run()
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Counts one second per run while not paused and shows mm:ss, e.g. 75 gives
                    // 01:15. Each run schedules the next a second later for as long as the
                    // executor is running, so a pause only skips the count.
                    if (!isPaused) {
                        workoutTimerCount++;
                        int d2m = (int) Math.floor(workoutTimerCount / 60f);
                        int d2s = (int) (workoutTimerCount - d2m * 60f);

                        Log.v(LOG_TAG, String.format("WorkoutCount:%d,d2m:%d,d2s:%d", workoutTimerCount, d2m, d2s));
                        lblTime.setText(String.format("%02d:%02d", d2m, d2s));
                    }

                    if(!service.isShutdown()) {
                        workoutTimer = service.schedule(workoutTimerTask, 1, TimeUnit.SECONDS);
                    }
                }
            });
        }
    };

    TimerTask countDownDuration = new TimerTask()
    {
        Looper looper = Looper.getMainLooper();
        private Handler mHandler = new Handler(looper);

        @Override
        public void run()
        {
            // Hands each tick to the main looper and, while not paused, counts durationTimerCount
            // down, cancelling durationTimer and hiding the hold views once it reaches zero.
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if(!isPaused)
                    {
                        if(durationTimerCount <= 0)
                        {
                            durationTimer.cancel();
                            blockView.setVisibility(View.INVISIBLE);
                            lblDuration.setVisibility(View.INVISIBLE);

                            durationTimerCount = 0;
                            durationTimer = null;
                        }

                        int d2m = (int) Math.floor((durationTimerCount / 60) * (1000));
                        int d2s = (durationTimerCount - d2m * 60 * 1000) / 1000;

                        lblDuration.setText(String.format("%02d:%02d", d2m, d2s));

                        durationTimerCount--;
                    }
                }
            });
        }
    };

    Runnable countDownRepDuration = new Runnable()
    {
        @Override
        public void run()
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if(!isPaused)
                    {
                        // Hold time is over. durationRepStep is at step 2 here, so
                        // playdurationRepCount plays "Stop" unless the set's reps are already used
                        // up.
                        if(durationTimerCount <= 0)
                        {
                            durationRepTimer.cancel(true);
                            staticCountDownRepDuration = 0;
                            durationRepTimer = null;

                            if(durationRepCount <= currentExerciseLog.reps)
                            {
                                playdurationRepCount();
                            }

                            blockView.setVisibility(View.INVISIBLE);
                            lblDuration.setVisibility(View.INVISIBLE);

                            durationTimerCount = 0;
                            durationTimer = null;
                        }
                        else
                        {
                            // While time remains the label shows mm:ss and the count drops; with
                            // 30 seconds, playDurationCount set 29, so ticks show 00:29 down to
                            // 00:01 and the 30th tick ends the hold.
                            int d2m = (int) Math.floor(durationTimerCount / 60);
                            int d2s = durationTimerCount - d2m * 60;

                            lblDuration.setText(String.format("%02d:%02d", d2m, d2s));
                            durationTimerCount--;
                        }

                        staticCountDownRepDuration++;
                    }

                    // Rescheduling continues only while durationRepTimer is set; the ending branch
                    // clears it, so the chain stops there, as it does after stopTimers.
                    if(durationRepTimer != null) {
                        if (!service.isShutdown()) {
                            durationRepTimer = service.schedule(countDownRepDuration, 1, TimeUnit.SECONDS);
                        }
                    }
                }
            });
        }
    };

    Runnable countdownUpdateMethod = new Runnable()
    {
        @Override
        public void run()
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if(!isPaused)
                    {
                        // Once the count has gone below zero the rest ends: the timer is cleared,
                        // the rest view hides and increamentSetExercise starts the next set or
                        // exercise. For 30s the ticks show 00:30 down to 00:00 and the next tick
                        // ends the rest, about 32 seconds after the cue.
                        if(restCountDown < 0)
                        {
                            restTimer.cancel(true);
                            restTimer = null;

                            restView.setVisibility(View.INVISIBLE);
                            restLabel.setVisibility(View.INVISIBLE);

                            restCountDown = 0;

                            increamentSetExercise();
                        }

                        // The label is still written on the ending tick, showing 00:00 from the
                        // reset count.
                        int d2m = (int) Math.floor(restCountDown / 60f);
                        int d2s = restCountDown - d2m * 60;

                        restLabel.setText(String.format("%02d:%02d", d2m, d2s));

                        restCountDown--;
                    }

                    if(restTimer != null) {
                        if (!service.isShutdown()) {
                            restTimer = service.schedule(countdownUpdateMethod, 1, TimeUnit.SECONDS);
                        }
                    }
                }
            });
        }
    };

    private TwitterApp mTwitter;
    /**
     * After a successful login the stored username, or No Name when blank, is shown in a toast and
     * the post is sent; a login error only toasts and dismisses the progress dialog.
     */
    private final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
        public void onComplete(String value) {
            username = mTwitter.getUsername();
            username = (username.equals("")) ? "No Name" : username;

            Toast.makeText(FitnessCircuitPlayActivity.this, "Connected to Twitter as " + username,
                    Toast.LENGTH_LONG).show();

            postToTwitter();
        }

        public void onError(String value) {
            Toast.makeText(FitnessCircuitPlayActivity.this, "Twitter connection failed",
                    Toast.LENGTH_LONG).show();

            pDialog.dismiss();
        }
    };

    private String username = "";
    private ProgressDialog pDialog = null;

    private void postToTwitter() {

        pDialog.setMessage("sharing workout...");
        pDialog.show();

        // Posting runs in two asynchronous steps: the API shortens the workout's link, then a
        // background thread sends the status with the time and short link. Each outcome ends in a
        // message to mHandler, where 0 means posted and 1 means failed.
        String longURL = String.format("http://api.workouts-site.example/fitnesstrainer/workouts/%d/", getWorkout().circuit_workout_id);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("shorten", longURL);

        AZHCIApi.asyncJsonCall("utils", "GET", params, new AZHCIApi.IProtocolAZHCIApi()
        {
            @Override
            public void onSuccess(AZHCIApiResponse resp)
            {
                String url = null;
                try {
                    url = resp.json.getString("short");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // Without a short link there is nothing to post.
                    mHandler.sendMessage(mHandler.obtainMessage(1));
                    return;
                }

                // Elapsed time as minutes and seconds for the status text, e.g. 125 seconds gives
                // 02:05.
                int d2m = (int) Math.floor(workoutTimerCount / 60);
                int d2s = workoutTimerCount - d2m * 60;

                String text = String.format("just finished '%s' in %02d:%02d with @sampletrainerbot %s",
                        getWorkout().workout_name, d2m, d2s, url);

                final String tweet = text;
                // updateStatus runs off the UI thread and reports back through mHandler instead of
                // touching views.
                new Thread() {
                    @Override
                    public void run() {
                        int what = 0;

                        try {
                            mTwitter.updateStatus(tweet);
                        } catch (Exception e) {
                            what = 1;
                        }
                        mHandler.sendMessage(mHandler.obtainMessage(what));
                    }
                }.start();
            }
            @Override
            public void onError(Exception error)
            {
                mHandler.sendMessage(mHandler.obtainMessage(1));
            }
        }, FitnessCircuitPlayActivity.this);
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it runs on that
     * thread's looper. Each message dismisses the progress dialog, toasts the result and closes
     * the screen, whether the post succeeded or not.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String text = msg.what == 0 ? "Posted to Twitter" : "Post to Twitter failed";

            pDialog.dismiss();
            Toast.makeText(FitnessCircuitPlayActivity.this, text, Toast.LENGTH_SHORT).show();
            finish();
        }
    };

    FacebookWrapper facebook;

    private void postFacebook() {
        // A new wrapper is made on each call, so a retry after an error starts over with fresh
        // listeners. Success toasts and closes the screen; an error offers a retry that calls this
        // method again, or No to close.
        facebook = new FacebookWrapper();
        facebook.setContext(this);
        facebook.setOnPostListener(new FacebookWrapper.IFacbookPostListener()
        {
            @Override
            public void onPostSuccess(String postID)
            {
                Toast.makeText(FitnessCircuitPlayActivity.this, "workout posted", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onPostError(String error)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(FitnessCircuitPlayActivity.this);
                builder.setTitle("Facebook Error");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage("An error occurred posting to Facebook. Try again?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();

                        postFacebook();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                        finish();
                    }
                });
                builder.show();
            }
        });

        Bundle postParams = new Bundle();

        // The link carries the elapsed time in seconds again as (d2m*60)+d2s, e.g. 02:05 gives
        // 125, and the workout name with spaces turned into underscores.
        int d2m = (int) Math.floor(workoutTimerCount / 60);
        int d2s = workoutTimerCount - d2m * 60;

        String url = String.format("http://api.workouts-site.example/fitnesstrainer/workouts/%d/%s?duration=%d",
                getWorkout().circuit_workout_id, getWorkout().workout_name.replaceAll(" ", "_"),
                (d2m * 60) + d2s);

        String text = String.format("I just completed the '%s' workout in %02d:%02d min with Instant Fitness.",
                getWorkout().workout_name, d2m, d2s);

        // Caption, name, description, link and picture go to FacebookWrapper.share; the picture is
        // the workout's preview image picked by circuit_workout_id.
        postParams.putString("caption", text);
        postParams.putString("name", String.format("%s with Instant Fitness", getWorkout().workout_name));
        postParams.putString("description", getWorkout().workout_desc);
        postParams.putString("link", url);
        postParams.putString("picture", String.format(
                "http://cdn.workouts-site.example/cdn/web/fitnesstrainer/workout-preview-images/w%d.1.jpg",
                getWorkout().circuit_workout_id));

        facebook.share(postParams);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the Facebook login or share screen are forwarded to the wrapper that
        // postFacebook created.
        facebook.onActivityResult(requestCode, resultCode, data);
    }
}
