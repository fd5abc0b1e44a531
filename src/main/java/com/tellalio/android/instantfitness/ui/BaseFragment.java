/*
 * Base fragment that keeps its parent BaseFragmentActivity informed about which fragment is
 * visible. It also tells the parent whether the action bar should show a back arrow or the drawer
 * toggle. On resume it registers itself as the activity's current fragment and restores that mode
 * from isBack, which showBack sets to true.
 */
package com.tellalio.android.instantfitness.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;

public class BaseFragment extends SherlockFragment {
	public LinearLayout baseLayout = null;
	public NavigationBar navigationBar = null;
	public Boolean isBack = false;

    public BaseFragment() {
        super();
        // Retained across configuration changes, so fields such as isBack keep their values when
        // the activity is recreated.
        setRetainInstance(true);
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	public BaseFragmentActivity getParent()
	{
		return (BaseFragmentActivity)this.getActivity();
	}
	
	public void setTitle(String title)
	{
		getParent().getSupportActionBar().setTitle(title);
	}
	
	
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		

	}
	

	public boolean onBackPressed()
	{
		return true;
	}
	
	public void showBack()
	{
		isBack = true;
		getParent().showBack();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		getParent().currentFragment = this;
		if (isBack)
		{
			getParent().showBack();
		}
		else
		{
			getParent().showDrawer();
		}
	}

}
