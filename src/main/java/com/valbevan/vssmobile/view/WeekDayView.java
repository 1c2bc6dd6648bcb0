/*
 * Splits the width into seven equal columns and draws the locale's short weekday names centred in
 * them, with text size and baseline taken from the view height. The measured height is 32dp unless
 * the parent imposes another.
 */
package com.valbevan.vssmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.text.DateFormatSymbols;

/**
 * 星期标题: the seven short week day names, Sunday first, over the columns of CalendarView.
 */
public class WeekDayView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String[] names = DateFormatSymbols.getInstance().getShortWeekdays();

    public WeekDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 7f;
        paint.setTextSize(getHeight() / 2.5f);
        for (int i = 0; i < 7; i++) {
            // getShortWeekdays is indexed by the Calendar day constants, SUNDAY being 1 and
            // SATURDAY 7, so i + 1 skips the unused slot 0 and puts Sunday in the first column.
            canvas.drawText(names[i + 1], cell * i + cell / 2, getHeight() * 0.65f, paint);
        }
    }
}
