/*
 * Chooses the fragment for each of two pager tabs. When built with the name "seriesActivity" (case
 * ignored), getItem first looks up a fragment already in the given FragmentManager by a tag string
 * resource and otherwise creates a content or store fragment. Any other name gives details or
 * episode fragments instead.
 */
package com.bc.avm;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.bc.avm.series.DetailsFragment;
import com.bc.avm.series.episodes.EpisodeFragment;

/**
 * Supplies the fragment of each of the two tabs based on the position.
 *
 */
public class TabsPagerAdapter extends FragmentPagerAdapter{
	private static final String TAG = "TabsPagerAdapter";
	/**
	 * Holds the fragment last returned by getItem; it is logged at the start of the next call and
	 * then replaced.
	 */
	private Fragment visibleFragment=null;
	/**
	 * Must not be null when getItem runs, since equalsIgnoreCase is called on it.
	 */
	private String fragmentName;
	private FragmentActivity ctx;
	/**
	 * Kept so getItem can find fragments already attached under a tag.
	 */
	FragmentManager supportFragmentManager;
		
	public TabsPagerAdapter(FragmentManager supportFragmentManager,FragmentActivity ctx,String fragmentName)
	{
		super(supportFragmentManager);
		
		this.fragmentName = fragmentName;
		this.ctx=ctx;
		this.supportFragmentManager = supportFragmentManager;
	}
	@Override
	public Fragment getItem(int index) {
		Log.i(TAG, "visibleFragment "+visibleFragment);
		switch(index)
		{
		case 0:
			if(fragmentName.equalsIgnoreCase("seriesActivity")){
			// Reuses a fragment the manager already holds under the mycontent tag string, if there
			// is one.
			visibleFragment = supportFragmentManager.findFragmentByTag(ctx.getResources().getString(R.string.mycontent));
			if(visibleFragment!=null && visibleFragment.getTag() == ctx
					.getString(R.string.mycontent))
					Log.i(TAG, "Tag's 1 name"+visibleFragment.getTag());
				else
					{
					visibleFragment = new MyContentFragment();
				Log.i(TAG, "Tag's 2 name 1"+visibleFragment.getTag());
					}
			}
			else
			{
				visibleFragment = new DetailsFragment();
			}
			break;

		case 1:
			if(fragmentName.equalsIgnoreCase("seriesActivity")){
			// Same lookup as tab 0, but under the store tag string.
			visibleFragment = supportFragmentManager.findFragmentByTag(ctx.getResources().getString(R.string.store));
			if(visibleFragment!=null && visibleFragment.getTag()== ctx
					.getString(R.string.store));
			else
			{
				visibleFragment = new StoreFragment();
			Log.i(TAG, "Tag's name 2"+visibleFragment.getTag());
			}
			}
			else
			{
				visibleFragment = new EpisodeFragment();
			}
		}		
		return visibleFragment;			
	}

	@Override
	public int getCount() {
		// Fixed at two, so the pager only asks getItem for index 0 or 1.
		return 2;
	}

}
