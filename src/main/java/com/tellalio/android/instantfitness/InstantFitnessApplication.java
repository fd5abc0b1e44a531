/*
 * Keeps one reference shared across the process: the activity last passed to setCurrentActivity,
 * returned by getCurrentActivity until the next call replaces it, possibly with null.
 */
package com.tellalio.android.instantfitness;

import android.app.Application;

import com.tellalio.android.instantfitness.ui.BaseFragmentActivity;

/**
 * Application class of both apps. It holds the resumed BaseFragmentActivity, which SyncManager,
 * SettingsFragment and TimelineFragment use as the owner of their dialogs.
 */
public class InstantFitnessApplication extends Application {

	/**
	 * Starts null, so a read before any activity registers gets null.
	 */
	private BaseFragmentActivity mCurrentActivity = null;

	public BaseFragmentActivity getCurrentActivity() {
		return mCurrentActivity;
	}

	public void setCurrentActivity(BaseFragmentActivity currentActivity) {
		this.mCurrentActivity = currentActivity;
	}
}
