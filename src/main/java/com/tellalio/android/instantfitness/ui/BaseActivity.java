/*
 * Subclass of SherlockActivity that adds no behavior of its own.
 */
package com.tellalio.android.instantfitness.ui;

import com.actionbarsherlock.app.SherlockActivity;

public class BaseActivity extends SherlockActivity {

	public BaseActivity()
	{
		super();
	}
}
