/*
 * onCreate builds the drawer from the inherited menu list and, on a fresh start, opens the first
 * section; a restored start keeps the fragment that was showing. A tap on a drawer row reaches
 * selectSection with the row's text, so the strings added to menu must exactly match those
 * compared in selectSection. Up is handled here for the drawer and then passed on unconsumed.
 */
package com.tellalio.android.instantfitness.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.ui.exercise.ExerciseCategoryFragment;
import com.tellalio.android.instantfitness.ui.settings.SettingsFragment;
import com.tellalio.android.instantfitness.ui.timeline.MonthViewFragment;
import com.tellalio.android.instantfitness.ui.timeline.TimelineFragment;
import com.tellalio.android.instantfitness.ui.workout.GeneralWorkoutActivity;

/**
 * Main screen. Its drawer lists the app's sections; each opens its root fragment in
 * fragment_content. Up opens and closes the drawer, or goes back while a fragment shows the back
 * arrow.
 */
public class MainActivity extends BaseFragmentActivity {

	ListView mDrawerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Enabling home lets Up reach onOptionsItemSelected as android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// This order sets both the drawer rows and the default section, which is the first one,
		// Exercises.
		menu.add("Exercises");
		menu.add("Workouts");
		menu.add("Timeline");
		menu.add("Month View");
		menu.add("Settings");

		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menu));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectSection(menu.get(position));
			}
		});

		showDrawer();
		// With a saved state, the fragment manager brings back the previous fragment, so pushing
		// here would add a second one.
		if (savedInstanceState == null && !menu.isEmpty()) {
			selectSection(menu.get(0));
		}
	}

	/**
	 * Closes the drawer and opens the named section.
	 */
	void selectSection(String section) {
		// The drawer closes first for every row; a name that matches no branch only closes it.
		mDrawerLayout.closeDrawer(mDrawerList);
		if (section.equals("Exercises")) {
			Push(new ExerciseCategoryFragment());
		} else if (section.equals("Workouts")) {
			// Workouts opens its own activity instead of a fragment.
			startActivity(new Intent(this, GeneralWorkoutActivity.class));
		} else if (section.equals("Timeline")) {
			Push(new TimelineFragment());
		} else if (section.equals("Month View")) {
			Push(new MonthViewFragment());
		} else if (section.equals("Settings")) {
			Push(new SettingsFragment());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (isBack) {
				onBackPressed();
			} else if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
				mDrawerLayout.closeDrawer(GravityCompat.START);
			} else {
				mDrawerLayout.openDrawer(GravityCompat.START);
			}
			// Not consumed, so the current fragment sees Up as well.
			return false;
		}
		return super.onOptionsItemSelected(item);
	}
}
