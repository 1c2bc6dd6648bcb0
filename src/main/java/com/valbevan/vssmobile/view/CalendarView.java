/*
 * Draws one month as a 7 by 6 grid and tracks which days are selected and which have records. The
 * month field holds midnight of the shown month's first day, so dayAt can offset from it to each
 * cell. Both onDraw and onTouchEvent map cells to dates through dayAt. Selected days are stored as
 * midnight millisecond values, so setDate and taps must store that same form for the fill to
 * match.
 */
package com.valbevan.vssmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONArray;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * 录像日历: one month as a 7 x 6 grid, Sunday first. Days that have records are ringed, the
 * selected day is filled; a tap on a day of the month reports it to the OnItemClickListener.
 */
public class CalendarView extends View {
    public interface OnItemClickListener {
        void onItemClick(Date selectedDate);
    }

    /**
     * Midnight of day 1 of the shown month; the month steps keep day 1, so the grid offset stays
     * right.
     */
    private final Calendar month = Calendar.getInstance();
    /**
     * Midnight millis of the selected days; setDate leaves exactly one, and taps add more only
     * when selectMore is on.
     */
    private final Set<Long> selected = new HashSet<Long>();
    /**
     * Day numbers with records, valid only while the shown month is recordYear/recordMonth.
     */
    private final Set<Integer> recordDays = new HashSet<Integer>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean selectMore;
    private OnItemClickListener listener;
    private int recordYear, recordMonth;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        toFirstDay(month);
    }

    private static void toFirstDay(Calendar c) {
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    /** Shows the month of date; with select the day itself becomes the selected one. */
    public void setDate(Date date, boolean select) {
        month.setTime(date);
        if (select) {
            // Cloned before toFirstDay below so that the chosen day, not day 1, is stored, at
            // midnight like the dates dayAt produces.
            Calendar day = (Calendar) month.clone();
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            selected.clear();
            selected.add(day.getTimeInMillis());
        }
        toFirstDay(month);
        invalidate();
    }

    public void setSelectMore(boolean selectMore) {
        this.selectMore = selectMore;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** days holds one object per day bit, {"i": 1} when day i + 1 of year/month has records. */
    public void setRecordDays(int year, int month, JSONArray days) {
        recordYear = year;
        recordMonth = month;
        recordDays.clear();
        for (int i = 0; i < days.length(); i++) {
            // The key is the index itself: element 4 must be {"4": 1} to mark day 5. Any other
            // element or value leaves the day unmarked.
            if (days.optJSONObject(i) != null && days.optJSONObject(i).optInt("" + i) == 1) {
                recordDays.add(i + 1);
            }
        }
        invalidate();
    }

    /** True when the shown month marks day as having records. */
    public boolean isRecordDay(int day) {
        // recordMonth is 1-based while Calendar.MONTH is 0-based, hence the +1; days set for
        // another month never ring.
        return recordYear == month.get(Calendar.YEAR) && recordMonth == month.get(Calendar.MONTH) + 1
                && recordDays.contains(day);
    }

    public Date nextMonth() {
        month.add(Calendar.MONTH, 1);
        invalidate();
        return month.getTime();
    }

    public Date previousMonth() {
        month.add(Calendar.MONTH, -1);
        invalidate();
        return month.getTime();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default width is 320 dp. Height is six sevenths of the width so cells come out square:
        // 700 px wide gives 600 px tall, 100 px cells.
        int width = getDefaultSize((int) (320 * getResources().getDisplayMetrics().density), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width * 6 / 7, heightMeasureSpec));
    }

    private Calendar dayAt(int cell) {
        Calendar c = (Calendar) month.clone();
        // DAY_OF_WEEK is 1 for Sunday, so a month starting on Wednesday (4) shifts by 3: cell 0 is
        // three days before the 1st, and cell 3 is the 1st.
        c.add(Calendar.DAY_OF_MONTH, cell - (month.get(Calendar.DAY_OF_WEEK) - 1));
        return c;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / 7f, ch = getHeight() / 6f, r = Math.min(cw, ch) * 0.4f;
        paint.setTextSize(ch / 2.8f);
        for (int cell = 0; cell < 42; cell++) {
            Calendar c = dayAt(cell);
            // Cells falling in the previous or next month stay blank.
            if (c.get(Calendar.MONTH) != month.get(Calendar.MONTH)) {
                continue;
            }
            int day = c.get(Calendar.DAY_OF_MONTH);
            // cell % 7 is the column and cell / 7 the row: cell 10 is centred in column 3 of row
            // 1.
            float cx = cw * (cell % 7) + cw / 2, cy = ch * (cell / 7) + ch / 2;
            boolean isSelected = selected.contains(c.getTimeInMillis());
            if (isSelected) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb(62, 155, 254));
                canvas.drawCircle(cx, cy, r, paint);
            } else if (isRecordDay(day)) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(r / 6);
                paint.setColor(Color.rgb(255, 140, 0));
                canvas.drawCircle(cx, cy, r, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(isSelected ? Color.WHITE : Color.DKGRAY);
            // Moving the baseline down by a third of the text size roughly centres the digits on
            // cy.
            canvas.drawText(String.valueOf(day), cx, cy + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
            int col = (int) (event.getX() * 7 / getWidth()), row = (int) (event.getY() * 6 / getHeight());
            // Clamped so a touch on the far edge, where x equals the width, maps to column 6
            // rather than 7.
            Calendar c = dayAt(Math.min(row, 5) * 7 + Math.min(col, 6));
            if (c.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
                // Without selectMore a tap replaces the selection; with it, taps only add, and
                // tapping an already selected day keeps it.
                if (!selectMore) {
                    selected.clear();
                }
                selected.add(c.getTimeInMillis());
                invalidate();
                if (listener != null) {
                    listener.onItemClick(c.getTime());
                }
            }
        }
        // Every event is consumed, so the view also receives the ACTION_UP that follows the DOWN.
        return true;
    }
}
