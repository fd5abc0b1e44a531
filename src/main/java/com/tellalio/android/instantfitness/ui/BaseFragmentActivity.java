/*
 * Shared activity base that tracks the visible fragment and swaps fragments into
 * R.id.fragment_content. It also switches the action bar between a back arrow and a navigation
 * drawer toggle. It registers itself as the application's current activity on resume and
 * unregisters on pause or destroy; SyncManager reads that value to show its alerts. Progress
 * appears as the in-layout R.id.layout_progress view or, when the layout lacks one, as a
 * ProgressDialog kept in d; hideProgress undoes both.
 */
package com.tellalio.android.instantfitness.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.tellalio.android.instantfitness.InstantFitnessApplication;
import com.tellalio.android.instantfitness.R;
import com.sherlock.navigationdrawer.compat.SherlockActionBarDrawerToggle;

import java.util.ArrayList;

public class BaseFragmentActivity extends SherlockFragmentActivity {
	
	protected InstantFitnessApplication mMyApp;
	
	String menuItem;
	
	public Fragment currentFragment;
	
	public DrawerLayout mDrawerLayout;
	
	public SherlockActionBarDrawerToggle mDrawerToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMyApp=(InstantFitnessApplication)this.getApplicationContext();
	
	}
	
	/**
	 * Turns the home button into a back arrow by swapping the up-indicator image, and removes the
	 * drawer listener so the drawer toggle stops reacting.
	 */
	public void showBack()
	{
		isBack = true;
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ImageView iv = (ImageView)findViewById(android.R.id.home);
		if (iv != null)
		{
			iv.setPadding(10, 0, 10, 0);
		}
		
		this.getHomeUpIndicator().setImageDrawable(getResources().getDrawable(R.drawable.ic_action_back));
		

		DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		if (mDrawerLayout != null)
		{
			mDrawerLayout.setDrawerListener(null);
		}
	
	}
	
	/**
	 * Needs R.id.drawer_layout in the current layout. Each call builds a new toggle and syncs its
	 * state before attaching it, so the indicator matches whether the drawer is open.
	 */
	public void showDrawer()
	{
		isBack = false;
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
	
		mDrawerToggle = new SherlockActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_action_drawer, R.string.drawer_open, R.string.drawer_close);

		mDrawerToggle.syncState();
		
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}
	

	
	/**
	 * Replaces the content fragment and adds the change to the back stack, so Back returns to the
	 * previous fragment; when animated, slide animations cover both the push and the pop.
	 */
	public void Push(Fragment newFragment, boolean animated)
	{
		 FragmentManager fragmentManager = getSupportFragmentManager();
	        FragmentTransaction ft = fragmentManager.beginTransaction();
	       
	        if (animated)
	        ft.setCustomAnimations(R.anim.fragment_slide_left_enter,
	                R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter,
	                R.anim.fragment_slide_right_exit);
	        
	        
	        
	        // new fragment
	        ft.replace(R.id.fragment_content, newFragment);
	  
	        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	     
	        ft.addToBackStack(null);
	        ft.commit();
	        currentFragment = newFragment;
	}
	
	/**
	 * Pops every back stack entry first (a null name with POP_BACK_STACK_INCLUSIVE), then replaces
	 * the content without adding to the back stack, so newFragment becomes the new root.
	 */
	public void Push(Fragment newFragment)
	{
	    FragmentManager fragmentManager = getSupportFragmentManager();
	    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	    
	    FragmentTransaction ft = fragmentManager.beginTransaction();

	    // new fragment
	    ft.replace(R.id.fragment_content, newFragment);
	  
	    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	    
	    
	    ft.commit();
	    currentFragment = newFragment;
	}
	

	ArrayList<String> menu = new ArrayList<String>();

	ProgressDialog d = null;
	ProgressBar pb = null;
	public boolean isWorking = false;

	/**
	 * Removes the fragment tagged "dialog" in the same transaction, so a dialog shown earlier this
	 * way is replaced rather than stacked. The transaction goes on the back stack so Back
	 * dismisses it.
	 */
	public void showDialog(DialogFragment newFragment)
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev2 = getSupportFragmentManager()
				.findFragmentByTag("dialog");
		if (prev2 != null) {
			ft.remove(prev2);
		}
		ft.addToBackStack(null);
		newFragment.show(ft, "dialog");
	}
	
	public void showProgress()
	{
		// Hides any earlier indicator first, so a repeated call does not leave a ProgressDialog
		// behind with no reference to it.
		this.hideProgress();
		
		View pb = this.findViewById(R.id.layout_progress);

		if (pb != null) {
			pb.setVisibility(View.VISIBLE);
		} else {
			d = ProgressDialog.show(this, "Loading",
					"Loading data please wait...", true);
		}

		this.isWorking = true;
	}
	
	/**
	 * Same as showProgress() but with caller-supplied title, message and cancelable flag; these
	 * only take effect when the layout has no layout_progress view.
	 */
	public void showProgress(String title, String message, Boolean cancelable)
	{
		this.hideProgress();
		
		View pb = this.findViewById(R.id.layout_progress);

		if (pb != null) {
			pb.setVisibility(View.VISIBLE);
		} else {
			d = ProgressDialog.show(this, title,
					message, cancelable);
		}

		this.isWorking = true;
	}
	
	/**
	 * Hides the layout view if present and cancels the dialog if one is held, then nulls d so
	 * repeated calls do no extra work.
	 */
	public void hideProgress() {

		this.isWorking = false;
		
		View pb = this.findViewById(R.id.layout_progress);
		
		if (pb != null) {
			pb.setVisibility(View.GONE);
		}
		
		if (d != null) {
			d.cancel();
			d = null;
		
		}
		
	}
	
	  @Override
	  protected void onResume() {
	    super.onResume();
	    mMyApp.setCurrentActivity(this);
	  }  

	  @Override
	  protected void onPause() {
	    clearReferences();
	    super.onPause();
	  }  

	  @Override
	  protected void onDestroy() {
	    hideProgress();
	    clearReferences();
	    super.onDestroy();
	  }  

	  /**
	   * Clears the application's current activity only while it still points to this one, so an
	   * activity that has already resumed in its place stays registered.
	   */
	  private void clearReferences(){
	    BaseFragmentActivity currActivity = mMyApp.getCurrentActivity();
	    if (currActivity != null && currActivity.equals(this))
	      mMyApp.setCurrentActivity(null);
	  }

	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	  }
		public Boolean isBack = false;

	  
	  /**
	   * Finds the up-arrow image beside the home icon. It looks up android.R.id.home, falls back
	   * to abs__home, and then expects exactly two children in the parent. It returns whichever
	   * child is not the home view when that child is an ImageView; any other layout returns null.
	   */
	  public ImageView getHomeUpIndicator() {
          View home = findViewById(android.R.id.home);
          if (home == null) {
              home = findViewById(R.id.abs__home);
          }
          ViewGroup parent = (ViewGroup) home.getParent();
          if (parent.getChildCount() != 2) {
              return null;
          }
          View first = parent.getChildAt(0);
          View second = parent.getChildAt(1);
          View up = (first.getId() == android.R.id.home) ? second : first;
          if (up instanceof ImageView) {
              return (ImageView)up;
          }
          return null;
      }
	  
	  public Fragment getActiveFragment ()
	  {
		  
		  return currentFragment;
	  }
	  
	  class SimpleSpinnerArrayAdapter extends ArrayAdapter<String> implements SpinnerAdapter {

          public SimpleSpinnerArrayAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
              super(context, textViewResourceId, objects);
              setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
          }

          @Override
          public View getDropDownView(int position, View convertView, ViewGroup parent) {
              View v = (TextView)super.getDropDownView(position, convertView, parent);

              // The entry at the action bar's selected navigation index gets a highlighted
              // background and bold text.
              if (position == getSupportActionBar().getSelectedNavigationIndex()) {
                  ((TextView)v).setBackgroundResource(R.color.abs__background_holo_light);
                  ((TextView)v).setTypeface(null, Typeface.BOLD);
              }
              return v;
          }

      }


}
