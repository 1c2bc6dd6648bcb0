package com.valbevan.vssmobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over the playback window slides (ViewPagerAdapter's pages); the list is filled after
 * construction, so every page is re-instantiated on notifyDataSetChanged.
 */
public class PlaybackPagerAdapter extends ViewPagerAdapter {

    public PlaybackPagerAdapter(List<View> views, Context context) {
        super(views);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
