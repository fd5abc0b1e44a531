/*
 * Shows one fitness exercise as a vertical stack of full-width pages and drives the actions around
 * it. refreshData builds the pages once per view: a single description page for a custom exercise
 * (category_id of -1), otherwise one page per step, plus, when there are several steps, a leading
 * page whose image, label and text updateCountdown rewrites every second through mHandler. The
 * action bar offers a summary screen and a favorite toggle, which writes a DataObjectLabel row
 * that refreshFavorite reads back. It also offers a video button that streams the video, plays a
 * cached file or first downloads it with DownloadFileAsync. The exercise must be set with
 * setExercise before the view is created, because onCreateView, onResume and the menu all read it.
 */
package com.tellalio.android.instantfitness.ui.exercise;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.data.Database;
import com.tellalio.android.instantfitness.data.fitness.DataExerciseStep;
import com.tellalio.android.instantfitness.data.fitness.DataFitnessExercise;
import com.tellalio.android.instantfitness.data.fitness.DataFitnessFavorite;
import com.tellalio.android.instantfitness.data.fitness.DataObjectLabel;
import com.tellalio.android.instantfitness.global.Globals;
import com.tellalio.android.instantfitness.ui.BaseFragment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

public class FitnessExerciseViewFragment extends BaseFragment {
	/**
	 * Exercise shown by this fragment; refreshData, onResume and the menu dereference it without a
	 * null check, so setExercise must come first.
	 */
	DataFitnessExercise exercise;
	/**
	 * Views of the leading rotating page, captured in refreshData when lastStep is true;
	 * updateCountdown writes the current step into them on each tick.
	 */
	ImageView lastStepImage;
	TextView lastStepLabel; 
	TextView lastStepView;
	
	View mainView;
	LinearLayout scrollView;
	ProgressBar progress_bar;
	TextView lbl_message, lbl_progress_message;
	RelativeLayout view_progess;
	/**
	 * Images waiting for DownloadExerciseImages; refreshData replaces it with a fresh empty list
	 * and starts the task only when entries were added through addToDownloadQueue.
	 */
	ArrayList<ExercisePackage> queue;
	/**
	 * Running image download, kept so onStop can cancel it.
	 */
	private AsyncTask<ArrayList<ExercisePackage>, Integer, ArrayList<ExercisePackage>> bTask;
	Integer exercise_id;
	private ProgressDialog mProgressDialog;

	/**
	 * Schedules updateCountdown; lastPage and onStop add and remove its callbacks.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Index into exercise.steps of the next step updateCountdown shows; lastPage resets it to 1
	 * because the leading page already starts as a copy of step 0.
	 */
	int stepCount = 0;
	/**
	 * When true, onCreateOptionsMenu adds no action items, so it has to be set before the menu is
	 * built.
	 */
	private boolean hideControls = false;
	
	/**
	 * Whether the exercise is currently a favorite; refreshFavorite loads it from the database and
	 * favPressed flips it, which picks both the menu icon and whether the next press adds or
	 * removes.
	 */
	Boolean favorite = false;
	ArrayList<DataFitnessFavorite> favList;
	
	/**
	 * Shows the step at stepCount on the leading page, advances stepCount with wrap-around to 0
	 * after the last step, and reschedules itself for the next whole second of uptime.
	 */
	private Runnable updateCountdown = new Runnable() {
		@Override
		public void run() {
			DataExerciseStep step = exercise.steps.get(stepCount);
			Bitmap bm = getBitmap(step.image_name);
			if(bm != null) lastStepImage.setImageBitmap(bm);
			// The label uses the step's own step field, not stepCount.
			lastStepLabel.setText(String.format("Animate: %d of %d", step.step, exercise.steps.size()));
			lastStepView.setText(step.description);
			
			stepCount++;
			if(stepCount >= exercise.steps.size())
				stepCount = 0;
			
			// seconds, minutes and remainder recombine to the same whole seconds, so the post
			// lands on the next second boundary; at uptime 125,400 ms, seconds is 125 (2 minutes
			// plus 5) and the next run is posted at 126,000 ms, 600 ms later.
			final int seconds = (int) (SystemClock.uptimeMillis() / 1000L);
			final int minutes = seconds / 60;
			final int remainder = seconds % 60;
			int delaySeconds = remainder + minutes * 60;
			mHandler.postAtTime(this, (delaySeconds + 1) * 1000L);            
		}
	};

	/**
	 * setHasOptionsMenu makes the host call onCreateOptionsMenu and onOptionsItemSelected for this
	 * fragment.
	 */
	public FitnessExerciseViewFragment() {
		super();
		this.setHasOptionsMenu(true);
	}
	
	public DataFitnessExercise getExercise() {
		return exercise;
	}

	public void setExercise(DataFitnessExercise exercise) {
		this.exercise = exercise;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Reuses the view built on an earlier call and detaches it from its old parent first,
		// because a view cannot be added to a second parent; this also means refreshData builds
		// the pages only once per fragment instance.
		if (this.mainView != null) {
			ViewGroup parent = (ViewGroup) mainView.getParent();
			if (parent != null)
				parent.removeView(mainView);
			
			return mainView;
		}
		
		this.mainView = inflater.inflate(R.layout.activity_fitnessexerciseview, null);
		showBack();
		scrollView = (LinearLayout) mainView.findViewById(R.id.scrollview_exercise);
		view_progess =(RelativeLayout) mainView.findViewById(R.id.progress_view);
		progress_bar = (ProgressBar) mainView.findViewById(R.id.progressBar_download);
		lbl_message = (TextView) mainView.findViewById(R.id.label_message);
		lbl_progress_message = (TextView) mainView.findViewById(R.id.txt_progress);

		
		
		// The warning shows when external storage is not writable and is hidden again below only
		// if storage is writable.
		File root = Environment.getExternalStorageDirectory();
		if (!root.canWrite()) {
			lbl_message.setText("An SD card or external storage is required to view images.");
			lbl_message.setVisibility(View.VISIBLE);
		}
		String dirPath = root.getAbsolutePath() + File.separator + getResources().getString(R.string.fitness_root_path);
		File projDir = new File(dirPath);
		// mkdir creates only the last folder of the path and returns false when its parent is
		// missing.
		if (!projDir.exists())
			projDir.mkdir();
		
		dirPath = root.getAbsolutePath() + File.separator + getResources().getString(R.string.fitness_images_path);
		projDir = new File(dirPath);
		if (!projDir.exists())
			projDir.mkdir();
		
		if (root.canWrite())
			lbl_message.setVisibility(View.GONE);
		// Builds all pages and may start the image download and the step rotation.
		refreshData();
		
		return this.mainView;
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Item ids 0, 1 and 2 are the values onOptionsItemSelected switches on; titles are empty,
		// so only the icons show.
		if(!hideControls) {
			// Info Exercise Summary
	        menu.add(0, 0, 0, "")
	        	.setIcon(R.drawable.info_button)
	            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	        // Favorite exercise
	        if(!favorite) {
	        	// The icon follows favorite, so after favPressed flips it the menu must be rebuilt
	        	// before the icon changes.
	        	menu.add(0, 1, 1, "")
	        		.setIcon(R.drawable.favorites_unselected_button)
	        		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			} else {
				menu.add(0, 1, 1, "")
					.setIcon(R.drawable.favorites_selected_button)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			// Video Exercise
	        if(exercise.exercise_video_id > 0)
	        	menu.add(0, 2, 2, "")
	        		.setIcon(R.drawable.video_button)
	            	.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

        super.onCreateOptionsMenu(menu, inflater); 
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	        case 0:
	        	FitnessExerciseSummaryFragment frag = new FitnessExerciseSummaryFragment();
	        	frag.setExercise(getExercise());
	        	getParent().Push(frag, true);
	            break;
	        case 1:
	        	favPressed();
	        	// Rebuilds the menu so onCreateOptionsMenu picks the icon that matches the new
	        	// favorite value.
	        	getParent().supportInvalidateOptionsMenu();
		        break;
	        case 2:
	        	videoPressed();
	        	break;
	
	        case android.R.id.home:
	        	onBackPressed();
	        	break;
        }
        // Every branch, handled or not, falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Plays the video in one of three ways: it streams it when storage is not writable, opens the
     * cached file when one exists, or downloads it first and lets DownloadFileAsync.onPostExecute
     * open it.
     */
    public void videoPressed() {
    	File root = Environment.getExternalStorageDirectory();
		if (!root.canWrite()) {
			// No writable storage: stream the video instead of downloading it
			String url = Globals.getInstance().getFBVideoURL(getParent()) + URLEncoder.encode(getExercise().exercise_name) + ".mp4"; 
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), "video/*");
			startActivity(intent);
			return;
		}
		String dirPath = root.getAbsolutePath() + File.separator + getResources().getString(R.string.fitness_video_path);
		// The cache file is named exactly exercise_name plus ".mp4", the same name
		// DownloadFileAsync renames its temporary file to.
		File projDir = new File(dirPath, getExercise().exercise_name + ".mp4");
		if(!projDir.exists()) {
			mProgressDialog = new ProgressDialog(getParent());
			mProgressDialog.setMessage("Downloading video..");
			// Cancelling the dialog cancels the download task; any exception from that call is
			// ignored.
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {				
				@Override
				public void onCancel(DialogInterface dialog) {
					try {
			  		  videoDownload.cancel(true);
			  	  	} catch(Exception e) {}
				}
			});
			// The horizontal style shows the 0 to 100 value that onProgressUpdate sets.
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
			startDownload();
		} else {
			 String movieurl = "file://" + dirPath + File.separator +  getExercise().exercise_name + ".mp4"; 
			 Intent intent = new Intent(Intent.ACTION_VIEW);
			 intent.setDataAndType(Uri.parse(movieurl), "video/*");
			 startActivity(intent);
		}
    }

    /**
     * Toggles and saves the favorite label for this exercise, keyed by uuid for custom exercises
     * and by ex_id otherwise, the same key that refreshFavorite checks.
     */
    public void favPressed() {
    	Database DB = new Database(getParent(),true);
		DataObjectLabel fav;
		if (exercise.category_id == -1) {
			fav =new DataObjectLabel(exercise.uuid,DB);
		} else {
			fav =new DataObjectLabel(exercise.ex_id.toString(),DB);
		}
		
		if(!favorite) {
			// An object_label_id below 1 means no stored label was found for the key, so a new one
			// is built with a creation time, its types and a fresh uuid; otherwise the found row
			// is reused and marked dirty.
			if(fav.object_label_id < 1){
				fav = new DataObjectLabel();
				fav.created_on = Globals.getInstance().convertToUTC(new Date(), getParent());
				fav.object_type = "exercise";
				fav.label_type = "favorite";
				fav.uuid = Globals.getInstance().getUUID();
			} else {
				fav.dirty = true;
			}
			if (exercise.category_id == -1) {
				fav.object_uuid = exercise.uuid;
			} else {
				fav.object_uuid = exercise.ex_id.toString();
			}
			fav.sort_order = 1;
			// Clearing deleted_on revives a label that an earlier removal stamped.
			fav.deleted_on = null;
			fav.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
			favorite = true;
		} else {
			// Removal keeps the label and stamps deleted_on and dirty instead of deleting it, so
			// the add below writes the stamp.
			fav.dirty = true;
			fav.updated_on = Globals.getInstance().convertToUTC(new Date(), getParent());
			fav.deleted_on = Globals.getInstance().convertToUTC(new Date(), getParent());
			favorite = false;
		}
		
		// Both branches go through add and then submitChanges, and dispose is called after either.
		DB.dataObjectLabel.add(fav);
		DB.submitChanges();
		DB.dispose();
    }
    
    /**
     * Reads the stored favorite state with the same uuid or ex_id key; onResume calls it so the
     * menu icon matches the database each time the fragment returns.
     */
    public void refreshFavorite() {
    	Database DB = new Database(getParent());
		DataObjectLabel fav =new DataObjectLabel();
		String exId; 
		if (exercise.category_id == -1) {
			exId = exercise.uuid;
		} else {
			exId = exercise.ex_id.toString();
		}
		if (fav.exerciseExistsInFavorite(exId, DB)) {
			favorite = true;
		} else {
			favorite = false;
		}
		
		DB.dispose();
    }

    /**
     * Current video download, kept so the progress dialog's cancel listener can cancel it.
     */
    AsyncTask<String, String, String> videoDownload;
    
	/**
	 * Starts the video download only when Globals reports a connection; otherwise it dismisses the
	 * progress dialog that videoPressed opened and shows an alert.
	 */
	private void startDownload() { 
	  if(Globals.getInstance().checkInternetConnection(getParent())){
		// Make sure an video folder exists
		File root = Environment.getExternalStorageDirectory(); 
		String dirPath = root.getAbsolutePath() + File.separator + getResources().getString(R.string.fitness_video_path);
		File projDir = new File(dirPath);
		if (!projDir.exists())
			projDir.mkdir();
		
		String url = Globals.getInstance().getFBVideoURL(getParent()) + URLEncoder.encode(getExercise().exercise_name) + ".mp4"; 
		videoDownload = new DownloadFileAsync().execute(url);
		} else {
			   mProgressDialog.dismiss();
			   AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			   builder.setTitle("Network Error").setMessage("An internet connection is required to download the video.")
			     .setIcon(android.R.drawable.ic_dialog_alert)
			        .setPositiveButton("OK", null)
			         .show();
			}
	}
	
	class DownloadFileAsync extends AsyncTask<String, String, String> {
	  
	 /**
	  * Cleared by onCancelled; the copy loop checks it before each read, and the rename is skipped
	  * once it is false.
	  */
	 private volatile boolean running = true;

	 @Override
	 protected void onCancelled() {
	    running = false;
	 }
	 
	 @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }

	    @Override
	    protected String doInBackground(String... aurl) {
	        int count;

	        try {

	            URL url = new URL(aurl[0]);
	            // This first connection is used only to read the content length; url.openStream
	            // below opens a second connection for the data.
	            URLConnection conexion = url.openConnection();
	            conexion.connect();
	            // this will be useful so that you can show a tipical 0-100% progress bar
	            int lenghtOfFile = conexion.getContentLength();

	            Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

	            InputStream input = new BufferedInputStream(url.openStream());

	          	File root = Environment.getExternalStorageDirectory(); 
	    	  	String dirPath = root.getAbsolutePath() + File.separator + getResources().getString(R.string.fitness_video_path);
	    	  	// Bytes go to a temporary file first, and only a finished, uncancelled download is
	    	  	// renamed to the exercise's name, so videoPressed never finds a partial file under
	    	  	// the final name.
	    	  	File file = new File(dirPath, "_temp_video.mp4");
	    	  	File outFile = new File(dirPath, getExercise().exercise_name + ".mp4");	    		            
	            OutputStream output = new FileOutputStream(file);

	            byte data[] = new byte[1024];

	            long total = 0;

	            while (running && (count = input.read(data)) != -1) {
	                total += count;
	                // publishing the progress....
	                publishProgress(""+(int)((total*100)/lenghtOfFile));
	                output.write(data, 0, count);
	            }

	            output.flush();
	            output.close();
	            input.close();
	            
	            if (running) {
	            file.renameTo(outFile);
	            }
	        } catch (Exception e) {
	        	// On failure the dialog is dismissed here; onPostExecute still runs and finds no
	        	// final file.
	        	Log.e("error", String.valueOf(e.getMessage()));
	        	mProgressDialog.dismiss();
	        }
	        return null;

	    }
	    
	    protected void onProgressUpdate(String... progress) {
	         // Turns the published string back into an int for the dialog's 0 to 100 bar.
	         mProgressDialog.setProgress(Integer.parseInt(progress[0]));
	    }

	    @Override
	    protected void onPostExecute(String unused) {
	        // AsyncTask skips onPostExecute after a cancel, so the player is started only for
	        // downloads that ran to the end.
	        mProgressDialog.dismiss();
			File root = Environment.getExternalStorageDirectory(); 
			String dirPath = root.getAbsolutePath() + File.separator + getResources().getString(R.string.fitness_video_path);
			// A failed download left no video under the exercise's name, so there is nothing to play.
			if (!new File(dirPath, getExercise().exercise_name + ".mp4").exists()) return;
			String movieurl = "file://" + dirPath + File.separator +  getExercise().exercise_name + ".mp4"; 
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(movieurl), "video/*");
			startActivity(intent);

	    }
	}
	
	/**
	 * Stops the rotation and cancels any image download so neither one keeps working while the
	 * fragment is stopped.
	 */
	@Override
	public void onStop() {
		super.onStop();
		mHandler.removeCallbacks(updateCountdown);
		if(bTask != null)
			bTask.cancel(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the favorite state so the menu icon matches the stored label.
		refreshFavorite();
		String lblValue = this.getExercise().exercise_name;
		// When no prefix matches, this pattern is removed instead, which changes the name only if
		// the name contains it.
		String replace = "---x---";
		if(lblValue.startsWith("Bodyweight")) replace = "Bodyweight";
		else if(lblValue.startsWith("Dumbbell")) replace = "Dumbbell";
		else if(lblValue.startsWith("Resistance Band")) replace = "Resistance Band";
		// String.replace removes every occurrence and keeps the space that follows, so "Dumbbell
		// Curl" becomes " Curl".
		lblValue = lblValue.replace(replace, "");
		setTitle(lblValue);
		// Restarts the rotation after a resume, because onStop removed its callback.
		if (getExercise().steps.size() > 1)
			lastPage();
	}
	
    /**
     * Builds the exercise's pages into scrollView, each sized to the full display width and 80% of
     * its height (a 1280-pixel-tall display gives 1024-pixel pages), then starts any queued image
     * downloads and the step rotation.
     */
    void refreshData() {
    	int width,height;
    	WindowManager wm = (WindowManager) getParent().getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();

    	width = display.getWidth();
    	height = display.getHeight();
    	
    	// Reset on each build; entries come only from addToDownloadQueue.
    	queue = new ArrayList<ExercisePackage>();
    	
		if (exercise.category_id == -1) {
			// This is a custom exercise. There is no video or images.  Just a description
			// Frame
			RelativeLayout rowView = new RelativeLayout(getParent());
			
			LayoutParams layoutParams1 = new LayoutParams(width, height * 80 / 100);
			layoutParams1.setMargins(0, 0, 0, 0);
			scrollView.addView(rowView, layoutParams1);
			
			ImageView frm = new ImageView(getParent());
			frm.setImageResource(R.drawable.exercise_slide_bg);
			frm.setScaleType(ScaleType.FIT_XY);
			LayoutParams lp = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			lp.setMargins(Globals.getInstance().convertToPixels(10, getParent()), 
			Globals.getInstance().convertToPixels(8, getParent()), 
			Globals.getInstance().convertToPixels(10, getParent()), 0);
			rowView.addView(frm, lp);
			
			//Step Image
			ImageView image = new ImageView(getParent());
			image.setScaleType(ScaleType.FIT_XY);
			lp = new LayoutParams(
					Globals.getInstance().convertToPixels(280, getParent()),
					Globals.getInstance().convertToPixels(312, getParent()));
			lp.setMargins(Globals.getInstance().convertToPixels(17, getParent()), Globals.getInstance().convertToPixels(15, getParent()), 0, 0);
			rowView.addView(image, lp);
			// The custom page shows a placeholder drawable in place of a step image, with the
			// exercise description in a fixed box at the bottom.
			image.setImageResource(R.drawable.custom_exercise_holder);
			
			// Exercise description
			TextView descTextView = new TextView(getParent());
	    	descTextView.setBackgroundColor(Color.WHITE);
	    	descTextView.setTypeface(
	    			Globals.getInstance().getFont(getParent()),Typeface.ITALIC);
	    	descTextView.setTextSize(12);
	    	descTextView.setTextColor(Color.BLACK);
	    	descTextView.setSingleLine(false);
	    	descTextView.setText(getExercise().exercise_desc);
	    	lp = new RelativeLayout.LayoutParams(convertToPixels(275), convertToPixels(70));
            lp.setMargins(convertToPixels(22),0,15,15);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            
            RelativeLayout.LayoutParams lpSV = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
	    	ScrollView scroll = new ScrollView(getParent());
	    	scroll.setBackgroundColor(Color.TRANSPARENT);
	    	scroll.addView(descTextView, lpSV);
	    	rowView.addView(scroll, lp);
	    	// Done with Exercise Description	
		} else {		
			int numberOfPages = exercise.steps.size();
			// With several steps an extra leading page is added: three steps give four pages,
			// where page 0 is the rotating copy and pages 1 to 3 show steps 0 to 2.
			if (numberOfPages > 1) numberOfPages += 1; // Need the extra page for rotating exercise		
			for (int i = 0; i < numberOfPages; i++) {
				// Loop through each exercise step
				DataExerciseStep step; // The step for this loop
				boolean lastStep = false;
				if (i == 0) {
					// Page 0 gets a new DataExerciseStep holding step 0's number, description and
					// image, and its views become the rotation targets.
					step = new DataExerciseStep();
					lastStep = true; // This is the special exercise step that will be rotated
					DataExerciseStep first = exercise.steps.get(0);
					step.step = first.step;
					step.description = first.description;
					step.image_name = first.image_name;
				} else {
					// Every page after the first maps back one index to the real steps.
					step = exercise.steps.get(i - 1);
				}
					
				// Frame
				RelativeLayout rowView = new RelativeLayout(getParent());
				
				LayoutParams layoutParams1 = new LayoutParams(width, height * 80 / 100);
				layoutParams1.setMargins(0, 0, 0, 0);
				scrollView.addView(rowView, layoutParams1); // Add item
				
				ImageView frm = new ImageView(getParent());
				frm.setImageResource(R.drawable.exercise_slide_bg);
				frm.setScaleType(ScaleType.FIT_XY);
				LayoutParams lp = new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				lp.setMargins(Globals.getInstance().convertToPixels(5, getParent()), 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
				rowView.addView(frm, lp);
				
				ImageView image = new ImageView(getParent());
				image.setScaleType(ScaleType.FIT_XY);
				lp = new LayoutParams(
						Globals.getInstance().convertToPixels(280, getParent()),
						Globals.getInstance().convertToPixels(312, getParent()));
				lp.setMargins(0, Globals.getInstance().convertToPixels(40, getParent()), 0, 0);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				rowView.addView(image, lp);
				
			
				// Images come from the app's assets; a missing asset leaves the ImageView empty.
				Bitmap bm = getBitmap(step.image_name);
				if(bm != null) image.setImageBitmap(bm);
				
				// Step Label
				TextView lblStep = new TextView(getParent());
				lblStep.setTypeface(
						Globals.getInstance().getFont(lblStep.getContext()),Typeface.BOLD);
			
				lblStep.setTextSize(20);
				// Steps numbered 0 or below get no label text.
				if(step.step > 0) {
					lblStep.setText(String.format("Step: %d of %d", step.step, exercise.steps.size()));
				}
				lp = new RelativeLayout.LayoutParams(convertToPixels(250), LayoutParams.WRAP_CONTENT);
	            lp.setMargins(convertToPixels(20),convertToPixels(10),0,0);
				rowView.addView(lblStep, lp);
				
				// Description
				TextView descTextView = new TextView(getParent());
		    	descTextView.setBackgroundColor(Color.WHITE);
		    	descTextView.setTypeface(
		    			Globals.getInstance().getFont(lblStep.getContext()),Typeface.NORMAL);
		    	descTextView.setTextSize(15);
		    	descTextView.setTextColor(Color.BLACK);
		    	descTextView.setSingleLine(false);
		    	descTextView.setText(step.description);
		    	lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, convertToPixels(60));
	            lp.setMargins(convertToPixels(22),convertToPixels(2),convertToPixels(20),convertToPixels(25));
	            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	            
	            RelativeLayout.LayoutParams lpSV = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
	                    LayoutParams.WRAP_CONTENT);
	            ScrollView scroll = new ScrollView(getParent());
		    	scroll.setPadding(0, 0, 20, 0);
		    	scroll.setBackgroundColor(Color.TRANSPARENT);
		    	scroll.addView(descTextView, lpSV);
		    	rowView.addView(scroll, lp);
				
	            // Only page 0 sets lastStep, so the rotation fields always point to the leading
	            // page's views.
	            if (lastStep) {
	            	lastStepImage = image;
	            	lastStepLabel = lblStep;
	            	lastStepView = descTextView;
	            }
			}
		}
		// Without a connection the download is not started and a message is shown instead.
		if (queue.size() > 0) {
	    	if(Globals.getInstance().checkInternetConnection(getParent())){
	            bTask = new DownloadExerciseImages().execute(queue);
	    	} else {
	    		lbl_message.setText("An Internet connection is required to download and view images.");
	    		lbl_message.setVisibility(View.VISIBLE);
	    	}
		}
		
		// Start transition for each picture exercise step
		if( getExercise().steps.size() > 1) {
			lastPage();
		}
		
    }
	
	/**
	 * Shorthand for Globals.convertToPixels with this fragment's parent as the context.
	 */
	int convertToPixels(int value) {
		return Globals.getInstance().convertToPixels(value, getParent());
	}

    void addToDownloadQueue(String fileName, ImageView Image, ProgressBar pb) {
    	queue.add(new ExercisePackage(fileName, Image, pb));
    }

    /**
     * Removing any pending callback first keeps refreshData and onResume, which both call this,
     * from running two loops at once. The first tick comes after one second and shows
     * steps.get(1), because step 0 is already on the leading page.
     */
    void lastPage() {
    	mHandler.removeCallbacks(updateCountdown);
    	mHandler.postDelayed(updateCountdown, 1000 );
    	stepCount = 1;
    }
    
    /**
     * Decodes an image from the app's assets folder; it returns null when the asset cannot be
     * opened, and also whenever BitmapFactory cannot decode it.
     */
    private Bitmap getBitmap(String filename) {
    	Bitmap bitmap;
    	AssetManager assetManager = getParent().getAssets();
    	String path = "images/blaster_images_all/" + filename;
    	try {
           InputStream istr = assetManager.open(path);
           bitmap = BitmapFactory.decodeStream(istr);
           istr.close();
        } catch (IOException e) {
           e.printStackTrace();
           bitmap = null;
        }
    	return bitmap;
    }
    
    /**
     * Ties a file to download to the ImageView that will show it and to the ProgressBar that is
     * hidden once the batch finishes.
     */
    private class ExercisePackage {
    	public String fileName;
    	public ImageView image;
    	public ProgressBar progress;
    	
    	public ExercisePackage(String fName, ImageView img, ProgressBar p) {
    		fileName = fName;
    		image = img;
    		progress = p;
    	}
    }
    
    /**
     * Downloads each queued image on a background thread, saves it under the images folder and
     * reports overall percent; onPostExecute then hides each item's progress bar and reloads its
     * image through getBitmap.
     */
    private class DownloadExerciseImages extends AsyncTask<ArrayList<ExercisePackage>, Integer, ArrayList<ExercisePackage>> {
    	int total = 0;
    	protected ArrayList<ExercisePackage> doInBackground(ArrayList<ExercisePackage>... params) {
    		ArrayList<ExercisePackage> p = params[0];
    		int i = 0;
    		total = p.size();
    		
    		for (ExercisePackage pkg : p) {
    			i += 1;
    			URL url = null;
    			try {
    				// Uri.encode turns a space into %20, unlike the form encoding used for video
    				// URLs.
    				url = new URL(Globals.getInstance().getFBImagesURL(getParent())  + Uri.encode(pkg.fileName) );
    			} catch (MalformedURLException e) {
    				e.printStackTrace();
    			}
    			Bitmap bm = downloadFile(url);
    			if (bm != null) {
    				saveToImagesFolder(bm, pkg.fileName);
    			}
    			// Percent of entries handled so far; the third of four gives 75.
    			publishProgress((int) (((float) i / p.size()) * 100));
    		}
    		return p;
    	}

    	protected void onPreExecute() {
    		super.onPreExecute();
    		view_progess.setVisibility(View.VISIBLE);
    	}
    	
    	@Override
    	protected void onProgressUpdate(Integer... progress) {
    		progress_bar.setProgress(progress[0]);
    		lbl_progress_message.setText(String.format("Downloading images %d%% ", progress[0]));
    	}

    	protected void onPostExecute(ArrayList<ExercisePackage> result) {
    		for (ExercisePackage pkg : result) {
    			pkg.progress.setVisibility(View.GONE);
				pkg.image.setImageBitmap(getBitmap(pkg.fileName));
    		}
    		view_progess.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Writes the bitmap as a PNG to the images path plus "/" plus filename on external storage;
     * the quality value 100 has no effect on PNG, and errors are only printed.
     */
    private void saveToImagesFolder(Bitmap bitmapImage, String filename){
    	
    	File root = Environment.getExternalStorageDirectory(); 
		String dirPath = root.getAbsolutePath() + File.separator + getResources().getString(R.string.fitness_images_path) + "/" + filename;
         FileOutputStream fos;
		try {
			fos = new FileOutputStream(dirPath);
			bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}      
    }

  /**function to save to an sdcard*/
  public void saveToSDCard(Bitmap bitmap, String name){
   /* first we will get the external storage state*/
   String state = Environment.getExternalStorageState();
   // Only the read-write mounted state leads to a save; the read-only state and every other state
   // just log.
   if (Environment.MEDIA_MOUNTED.equals(state)) {
    //SD Card presents
    boolean mExternalStorageAvailable = true;
    boolean mExternalStorageWriteable = true;

    Log.v("Info", "SD Card is available for read and write " + mExternalStorageAvailable + mExternalStorageWriteable);
   saveFile(bitmap, name);
   }else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)){
    
    boolean mExternalStorageAvailable = true;
    Log.v("Info","SD Card is available for read " + mExternalStorageAvailable);
   }else{
    
    boolean mExternalStorageAvailable = false;
       boolean mExternalStorageWriteable = false;
       Log.v("Info","Please insert a SD Card to save your image " + mExternalStorageAvailable + mExternalStorageWriteable);
   }
 }

  /**save the picture as JPEG through the media store*/
  private void saveFile(Bitmap bitmap, String filename) {
	   // Registers a new MediaStore row whose DATA path points into a folder under the data
	   // directory, then writes the JPEG at quality 95 through the stream the resolver opens for
	   // the returned uri.
	   ContentValues values = new ContentValues();
	   // If the images folder in the data directory does not exist it will be created
	   File sdImageMainDirectory = new File(Environment.getDataDirectory(), getResources().getString(R.string.fitness_images_path));
	   // mkdirs also creates any missing parent folders.
	   sdImageMainDirectory.mkdirs();
	   values.put(Images.Media.DATA, new File(sdImageMainDirectory, filename).toString());
	   values.put(Images.Media.TITLE, filename);    
	   values.put(Images.Media.DATE_ADDED, System.currentTimeMillis());    
	   values.put(Images.Media.MIME_TYPE, "image/jpeg"); 
	   Uri uri = getParent().getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
	   try {
	    OutputStream outStream = getParent().getContentResolver().openOutputStream(uri);
	    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outStream);
	    outStream.flush();
	    outStream.close();
	   } catch (FileNotFoundException e) {
	    e.printStackTrace();
	   } catch (IOException e) {
	    e.printStackTrace();
	   }
  }

  
  
  /**
	 * Download the bitmap from the URL
	 * downloadFile
	 * @param url
	 */
	protected Bitmap downloadFile(URL url) {
		// Reads the whole body into a byte array sized by the content length, in chunks of about
		// one hundredth of that length, then decodes it; any exception is logged and the method
		// returns null.
		final String TAG = "Ex Download";
		HttpURLConnection connection = null;
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			connection = (HttpURLConnection)url.openConnection();
			// The length also sizes imageData, so an unknown length of -1 makes the array
			// allocation throw and the method return null.
			int length = connection.getContentLength();  //get the size of the file
			is = (InputStream) url.getContent(); 		//get inputstream using connection
			byte[] imageData = new byte[length];
			// For a 10,050-byte image the chunk is ceil(100.5) = 101, so when each read is full,
			// 99 reads cover 9,999 bytes and the last branch reads the remaining 51.
			int buffersize = (int) Math.ceil(length / (double)100);  //will download this much in one iteration
			int downloaded = 0;
			int read = 0;
			while(downloaded < length) {
				if(length < buffersize) {
					read = is.read(imageData, downloaded, length);   
				}
				else if((length - downloaded) <= buffersize) {  
					read = is.read(imageData, downloaded, (length - downloaded));
				}
				else {
					read = is.read(imageData, downloaded, buffersize);
				}
				downloaded += read;
			}
			bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			if ( bitmap != null) {
				Log.i(TAG, "Bitmap created");
			} 
			else {
				Log.i(TAG, "Bitmap not created");
			}
			is.close();
			return bitmap;
		} catch (MalformedURLException e1) {
			Log.e(TAG, "Malformed exception: " + e1.toString());
		} catch (IOException e2) {
			Log.e(TAG, "IOException: " + e2.toString());
		} catch (Exception e3) {
			Log.e(TAG, "Exception: " + e3.toString());
		}
		return null;
	}

    

	/**
	 * hideControls is read only by onCreateOptionsMenu.
	 */
	public boolean isHideControls() {
		return hideControls;
	}

	public void setHideControls(boolean hideControls) {
		this.hideControls = hideControls;
	}
}
