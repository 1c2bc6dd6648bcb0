package com.valbevan.vssmobile.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A row of the event list: the content fills the row, and the action buttons on its right are
 * revealed by scrolling it left.
 */
public class MyScrollView extends HorizontalScrollView {

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** How far the row is scrolled open; 0 when closed. */
	public int getScrollOffset() {
		return getScrollX();
	}
}
