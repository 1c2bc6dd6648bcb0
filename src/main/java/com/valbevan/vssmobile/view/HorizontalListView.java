/*
 * Rebuilds its children from the adapter on each layout, placing items left to right shifted by
 * the scroll offset and attaching only those that overlap the view; firstVisible maps child
 * indices back to adapter positions. A GestureDetector turns drags into offset changes that
 * request a new layout, and taps or long presses into item callbacks, with positionAt finding the
 * item under the finger. Adapter data changes also request a layout through the registered
 * observer.
 */
package com.valbevan.vssmobile.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list that lays its items out in one row and scrolls sideways. Taps and long presses on an
 * item go to the AdapterView item listeners; getOnLongPressCoord gives where the last long press
 * was, in this view's coordinates.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private int offset;
	private int contentWidth;
	private int firstVisible;
	private final PointF longPressCoord = new PointF();
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}
	};
	private final GestureDetector gestures;

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Clamped to 0..contentWidth - width, using contentWidth from the last layout:
				// content 900 wide in a 300 view allows 0..600, and content narrower than the view
				// pins offset at 0.
				offset = Math.max(0, Math.min(Math.max(0, contentWidth - getWidth()), offset + (int) distanceX));
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int position = positionAt(e);
				if (position >= 0) {
					// Subtracting firstVisible turns the adapter position back into a child index,
					// since children are added from firstVisible on.
					performItemClick(getChildAt(position - firstVisible), position, adapter.getItemId(position));
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				int position = positionAt(e);
				// Stored even when no item is under the finger.
				longPressCoord.set(e.getX(), e.getY());
				if (position >= 0 && getOnItemLongClickListener() != null) {
					getOnItemLongClickListener().onItemLongClick(HorizontalListView.this,
							getChildAt(position - firstVisible), position, adapter.getItemId(position));
				}
			}
		});
	}


	private int positionAt(MotionEvent e) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
				return firstVisible + i;
			}
		}
		return -1;
	}

	public PointF getOnLongPressCoord() {
		return longPressCoord;
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is detached so its changes stop triggering layouts here.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// New content starts scrolled fully left.
		offset = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Every pass removes all children and asks the adapter for fresh views, passing no view to
		// reuse.
		removeAllViewsInLayout();
		if (adapter == null) {
			return;
		}
		int height = bottom - top;
		// x is the left edge of item i in view coordinates.
		int x = -offset;
		firstVisible = -1;
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		for (int i = 0; i < adapter.getCount(); i++) {
			View child = adapter.getView(i, null, this);
			// Views already attached to another parent are skipped and add no width.
			if (child.getParent() != null && child.getParent() != this) {
				continue;
			}
			// Width is unspecified so each item takes its natural width; height is capped at the
			// view's.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			int width = child.getMeasuredWidth();
			// An item counts as visible when any part lies within 0..width: at offset 100, a
			// 120-wide first item spans -100..20 and is kept.
			if (x + width > 0 && x < right - left) {
				if (firstVisible < 0) {
					firstVisible = i;
				}
				addViewInLayout(child, -1, generateDefaultLayoutParams(), true);
				child.layout(x, 0, x + width, child.getMeasuredHeight());
			}
			x += width;
		}
		// Adding offset back gives the summed width of all measured items, which bounds scrolling.
		contentWidth = x + offset;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
