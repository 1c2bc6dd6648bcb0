/*
 * Forwards ViewPager page events to one OnSlideListener while tracking whether movement comes from
 * a drag (dragging, set on DRAGGING and cleared on IDLE) and the page the slide began on
 * (lastValue). Touches pass through canSlide first, which checks scaling and the direction flags
 * against the horizontal distance from the ACTION_DOWN point, so a blocked direction keeps the
 * pager from paging while other gestures still reach the windows.
 */
package com.valbevan.vssmobile.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 单窗口滑动切换: a ViewPager over the play window slides. setScaling(false) stops paging (the
 * touch then pans or zooms the video); the three slide flags allow both directions, the next
 * page and the previous page.
 */
public class WindowSlidePager extends ViewPager {
    public interface OnSlideListener {
        void onPageScrolled(int prevPosition, boolean isSwipingForward, boolean isManualSwipe);

        void onSlideStart();

        void onSlideEnd(int position);

        void onPageScrollStateChanged(int state, boolean isManualSwipe);

        void onPageSelected(int page);
    }

    private OnSlideListener callback;
    private int lastValue = -1;
    private boolean scaling = true;
    private boolean both = true, forward = true, backward = true;
    private boolean dragging;
    private float downX;

    public WindowSlidePager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (callback != null) {
                    // Forward when no start page is known or position has not dropped below it:
                    // with lastValue 3, sliding back to page 2 reports false.
                    callback.onPageScrolled(position, lastValue == -1 || position >= lastValue, dragging);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // During a drag lastValue keeps the start page so direction is measured from it; a
                // selection without a drag moves it at once.
                if (!dragging) {
                    lastValue = position;
                }
                if (callback != null) {
                    callback.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_DRAGGING) {
                    dragging = true;
                    if (callback != null) {
                        callback.onSlideStart();
                    }
                }
                // Sent after dragging is set and before it is cleared, so both the DRAGGING and
                // the final IDLE report belong to the manual swipe.
                if (callback != null) {
                    callback.onPageScrollStateChanged(state, dragging);
                }
                if (state == SCROLL_STATE_IDLE) {
                    dragging = false;
                    // The page the pager came to rest on becomes the start of the next slide.
                    lastValue = getCurrentItem();
                    if (callback != null) {
                        callback.onSlideEnd(getCurrentItem());
                    }
                }
            }
        });
    }

    public void setChangeViewCallback(OnSlideListener callback) {
        this.callback = callback;
    }

    public void setLastValue(int lastValue) {
        this.lastValue = lastValue;
    }

    public void setScaling(boolean scaling) {
        this.scaling = scaling;
    }

    public void setSlideFlags(boolean both, boolean forward, boolean backward) {
        this.both = both;
        this.forward = forward;
        this.backward = backward;
    }

    // A finger moving left asks for the next page, moving right for the previous one.
    private boolean canSlide(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        // On ACTION_DOWN dx is 0, so the touch begins whenever any flag allows some direction.
        float dx = ev.getX() - downX;
        return scaling && (dx < 0 ? both || forward : dx > 0 ? both || backward : both || forward || backward);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canSlide(ev) && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only a blocked MOVE is swallowed; DOWN and UP still reach ViewPager so its touch
        // handling starts and ends normally.
        if (!canSlide(ev) && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
