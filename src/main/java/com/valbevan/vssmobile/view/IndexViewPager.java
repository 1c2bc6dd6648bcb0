package com.valbevan.vssmobile.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The window pager of live view. It tells the screen through an OnScrollStateListener when a
 * swipe starts, which way a finished swipe went and when the pager has come to rest, and it lets
 * the screen stop swiping altogether (setScaling(false), e.g. while a picture is zoomed) or in one
 * direction (setSwipeLocks).
 */
public class IndexViewPager extends ViewPager {

	public interface OnScrollStateListener {
		/** A new page was selected by a swipe. */
		void onPagesRefreshed(int position);

		/** A swipe starts: the windows show their last pictures while they move. */
		void showAllWindows();

		/** The pager has come to rest on position. */
		void onScrollStopped(int position);

		void onScrollStateChanged(int state, boolean change);

		/** A swipe ended on position: forward (to the next channels) or back. */
		void onSwipeDirection(int position, boolean forward, boolean back);
	}

	private OnScrollStateListener callback;
	private boolean scrolling;
	private boolean dragged;
	private int lastValue = -1;
	private boolean scaling = true;
	private boolean allowBoth = true;
	private boolean allowForward = true;
	private boolean allowBack = true;
	private float downX;

	public IndexViewPager(Context context) {
		this(context, null);
	}

	public IndexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (callback != null && lastValue >= 0 && Math.abs(position - lastValue) == 1) {
					callback.onPagesRefreshed(position);
				}
				if (!scrolling) {
					settle();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				scrolling = state != SCROLL_STATE_IDLE;
				if (state == SCROLL_STATE_DRAGGING) {
					dragged = true;
					if (callback != null) {
						callback.showAllWindows();
						callback.onScrollStateChanged(state, true);
					}
				} else if (state == SCROLL_STATE_IDLE) {
					settle();
				}
			}
		});
	}

	private void settle() {
		int position = getCurrentItem();
		if (callback != null) {
			// A swipe moves one page; a jump (a new adapter, setCurrentItem to the middle) is none.
			if (lastValue >= 0 && Math.abs(position - lastValue) == 1) {
				if (!dragged) {
					callback.showAllWindows();
				}
				callback.onSwipeDirection(position, position > lastValue, position < lastValue);
			}
			callback.onScrollStopped(position);
		}
		dragged = false;
		lastValue = position;
	}

	/** True while a swipe is under way. */
	public boolean getScrollingState() {
		return scrolling;
	}

	public void setChangeViewCallback(OnScrollStateListener callback) {
		this.callback = callback;
	}

	/** The position the next swipe is measured from; -1 forgets it (a new adapter). */
	public void setLastValue(int lastValue) {
		this.lastValue = lastValue;
	}

	/** false stops swiping: the touches go to the windows (zoom, PTZ drags). */
	public void setScaling(boolean scaling) {
		this.scaling = scaling;
	}

	/** both allows swipes either way; otherwise forward and back allow one direction each. */
	public void setSwipeLocks(boolean both, boolean forward, boolean back) {
		allowBoth = both;
		allowForward = forward;
		allowBack = back;
	}

	public void setTouchStates(boolean both, boolean forward, boolean back) {
		setSwipeLocks(both, forward, back);
	}

	private boolean swipeAllowed(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		}
		if (!scaling) {
			return false;
		}
		if (allowBoth || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			return true;
		}
		float dx = event.getX() - downX;
		return dx < 0 ? allowForward : dx > 0 ? allowBack : allowForward || allowBack;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return swipeAllowed(event) && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return swipeAllowed(event) && super.onTouchEvent(event);
	}
}
