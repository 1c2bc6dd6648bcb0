/*
 * Pages a fixed list of prebuilt views. Each page's key object is the view itself, added to the
 * container when instantiated and removed when destroyed.
 */
package com.valbevan.vssmobile.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter
{
	public List<View> views ;
	
	public ViewPagerAdapter(List<View> list)
	{
		this.views = list ;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView(views.get(position)) ;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// Position selects the view; it is inserted at child index 0.
		container.addView(views.get(position), 0) ;
		return views.get(position) ;
	}

	@Override
	public int getCount()
	{
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object ;
	}
}
