/*
 * Shows a window of showNum rows around curIndex, with the current item always in the middle row,
 * and moves curIndex by whole rows as the finger drags vertically. The measured height is showNum
 * rows of 40dp, but drawing divides the actual height by showNum, so rows stretch or shrink when
 * the layout imposes another height.
 */
package com.valbevan.vssmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器: a vertical list of texts; dragging moves the current item one row per row height,
 * the current one is drawn in the middle in blue.
 */
public class EasyPickerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> dataList = new ArrayList<String>();
    private int curIndex;
    private int showNum = 3;
    private float lastY;

    public EasyPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** With max the picker shows five rows, else three. */
    public void setMaxShowNum(boolean max) {
        // requestLayout rather than only invalidate, because the measured height depends on
        // showNum; both counts are odd so one row sits exactly in the middle.
        showNum = max ? 5 : 3;
        requestLayout();
    }

    public void setDataList(List<String> dataList) {
        this.dataList = dataList;
        // A new list restarts at its first item so curIndex stays inside it.
        curIndex = 0;
        invalidate();
    }

    /** An index outside the list keeps the first item. */
    public void setSelection(int index) {
        curIndex = index >= 0 && index < dataList.size() ? index : 0;
        invalidate();
    }

    public int getCurIndex() {
        return curIndex;
    }

    private float rowHeight() {
        return 40 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (rowHeight() * showNum), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = getHeight() / (float) showNum;
        paint.setTextSize(row / 2.5f);
        // For five rows i runs -2..2, so the row number i + showNum / 2 runs 0..4 and i == 0 falls
        // in row 2, the middle.
        for (int i = -showNum / 2; i <= showNum / 2; i++) {
            int index = curIndex + i;
            if (index < 0 || index >= dataList.size()) {
                continue;
            }
            paint.setColor(i == 0 ? Color.rgb(62, 155, 254) : Color.GRAY);
            // The baseline at 0.65 of a row roughly centres text whose size is a row divided by
            // 2.5.
            canvas.drawText(dataList.get(index), getWidth() / 2f, row * (i + showNum / 2) + row * 0.65f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Whole rows dragged since lastY, truncated toward zero: with 40px rows (density 1) a
            // 100px drag upward gives 2 steps and 20px left over; upward drags raise the index.
            int steps = (int) ((lastY - event.getY()) / rowHeight());
            if (steps != 0) {
                // On an empty list the upper bound is -1 and max then pins curIndex to 0.
                curIndex = Math.max(0, Math.min(dataList.size() - 1, curIndex + steps));
                // Only the consumed rows come off lastY, so the 20px remainder counts toward the
                // next step.
                lastY -= steps * rowHeight();
                invalidate();
            }
        }
        return true;
    }
}
