/*
 * Holds a custom navigation bar layout and looks up its left, right and center LinearLayout slots
 * once in the constructor, so callers can fill them.
 */
package com.tellalio.android.instantfitness.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tellalio.android.instantfitness.R;

public class NavigationBar {

	private LinearLayout leftItem;

	private LinearLayout RightItem;

	private LinearLayout CenterItem;

	public NavigationBar(RelativeLayout navBar) {

		leftItem = (LinearLayout) navBar.findViewById(R.id.leftItem);

		RightItem = (LinearLayout) navBar.findViewById(R.id.rightItem);

		CenterItem = (LinearLayout) navBar.findViewById(R.id.centerItem);
	
	}

	public LinearLayout getLeftItem() {
		
		
		return leftItem;
	}

	public LinearLayout getRightItem() {

		return RightItem;
	}
	
	/**
	 * Appends v after any views already in the right slot; nothing there is removed.
	 */
	public void setRightItem(View v)
	{

		RightItem.addView(v);
	}
	public LinearLayout getCenterItem() {

		return CenterItem;
	}
}
