/*
 * Draws a horizontally scrolling 24-hour time ruler with a fixed red center line that marks the
 * selected time, and colored bars for recorded time segments. The user can drag, fling and pinch
 * to change the selection. The position is split between baseHour, the whole hour at the center,
 * and scrollOffset, the pixel distance past that hour. On each frame drawRuler turns these into
 * hour, minute and second and moves the calendar's day when the center crosses midnight. Drags and
 * flings add to scrollOffset, applyScrollOffset folds whole hours into baseHour, and the listeners
 * receive the formatted selected time when a gesture or fling ends; setCalendar positions the
 * ruler from outside, but only while no touch gesture is active.
 */
package com.valbevan.vssmobile.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.valbevan.anniview.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 2D 时间轴刻度自定义view 24小时  支持拖动及缩放
 */
public class ScaleScrollView extends View {
    // 当前刻度的基准小时
    private int baseHour = 12;
    /**
     * Base pixels per hour, in dp: pixelsPerHour is minutesPerHour * density * zoomFactor.
     */
    private int minutesPerHour = 60;
    /**
     * Receives the selected time after drags, flings and zoom-driven hour changes; while null,
     * nothing is reported.
     */
    private ValueChangeListener valueChangeListener = null;

    /**
     * Called only from notifyDateChanged, and only once drawRuler has set dateChanged.
     */
    private DateChangedListener dateChangeListener = null;

    /**
     * Thin paint shared by every tick line on both halves of the ruler.
     */
    private Paint linePaint;
    float textWidth = 0;
    String dateText;
    String timeText;
    int gap = 12;
    //中轴画笔
    private Paint centerPaint;
    //线条宽度
    int lineStrokeWidth = 4;
    //总小时数
    int hoursPerDay = 24;

    int footerHeight = 10;
    /**
     * One paint shared by all segment bars; drawColoredRect sets its color before each bar.
     */
    private Paint segmentPaint;

    private long lastUpdateTime;

    /**
     * 日历
     */
    private Calendar calendar;

    int scaleMargin = 6;

    //刻度的背景画笔
    private Paint backgroundPaint;
    //表示当前使用值的来源。0表示内部,1表示外部输入
    public int valueSource = 0;
    //刻度的标题画笔
    private TextPaint titlePaint;
    //负责绘制刻度的画笔
    private TextPaint hourTextPaint;
    /**
     * Color for segments whose type is neither 1 nor 2; read from resources when the view is
     * constructed.
     */
    int timeLineColor = getResources().getColor(R.color.backplayer_record_normal);             //normal_record_time
    /**
     * Used for tick lines and for the top and bottom edge lines.
     */
    int areaLineColor = Color.parseColor("#3280e0");             //刻度分隔线的颜色
    int textColor = Color.parseColor("#3280e0");             //刻度的字体的颜色
    int alarmColor = getResources().getColor(R.color.backplayer_record_alarm);             //alarm_record_time
    int monitorColor = getResources().getColor(R.color.backplayer_record_monitor);
    //能否滚动的变量
    private boolean scrollEnabled = true;
    /**
     * True from ACTION_DOWN until the gesture ends or is cancelled; getIsScroll exposes it.
     */
    private boolean scrolling = false;
    /**
     * hasLeftRuler and hasRightRuler are reset to true at the start of each drawRuler; the hour
     * loop ends once both are false.
     */
    private boolean hasLeftRuler;
    private boolean hasRightRuler;

    //刻度背景色
    int backgroundColor = Color.WHITE;
    /**
     * Set to 25 or 35 by onLayout, depending on the view height.
     */
    private int labelOffset = 30;
    /**
     * Date-time under the center line. timeToX measures every segment from it, so drawRuler
     * refreshes it before drawing segments.
     */
    private Calendar selectedCalendar;
    //底部的线条
    private Paint bottomLinePaint;
    //顶部的线条
    private Paint topLinePaint;

    /**
     * Fraction of an hour past `hour` at the center line, from 0 up to (but not including) 1.
     */
    private float hourFraction;

    /**
     * rulerTop, contentTop and contentBottom are recomputed on every draw from the height and
     * padding.
     */
    float rulerTop;
    float contentTop;
    float contentBottom;

    /**
     * True while a touch gesture is running; setCalendar ignores outside updates while it is set.
     */
    private boolean changeFromInside;
    /**
     * second, minute and hour hold the selected time of day; hour is one less than baseHour while
     * scrollOffset is negative.
     */
    private int second;
    private int minute;
    private int hour;
    private float tickInterval = 4f;
    // 总的移动偏移量
    private float scrollOffset;
    //每小时的刻度数 默认10
    public int subdivisions = 10;
    // 缩放因子（控制每小时的像素数）
    public float zoomFactor = 1;
    //当前视图尺寸
    private float viewWidth;
    /**
     * Pixel width of one hour at the current zoom; it also drives tickInterval and every time-to-x
     * conversion.
     */
    private float viewHeight;
    private float pixelsPerHour;
    //最小的拖动速度
    private int minFlingVelocity;
    /**
     * Produces fling positions, which computeScroll turns into scrollOffset deltas.
     */
    private Scroller mScroller;
    //最后一次点击的位置x坐标
    private float lastTouchX;
    //多点触控按下时两点之间的距离
    float pinchDistance;
    /**
     * Stops drawRuler from adding more than one day while the center stays within hour 0.
     */
    private boolean zeroHourHandled = false;
    protected int defaultHeight = 160;
    /**
     * drawRuler recomputes minute and second from hourFraction only while this is true.
     */
    public boolean needsRedraw = true;
    /**
     * Used as a flag inside drawRuler and left at 0 afterward.
     */
    public int dayShift = 0;
    /**
     * Shrinks the background band drawn when the segment list is empty.
     */
    private int bottomMargin = 70;
    /**
     * List from setTimeData. When null, no bars and no background band are drawn; when empty, only
     * the background band is drawn.
     */
    private List<TimeSegment> timeSegments;
    /**
     * Gesture state: NONE, DRAG or ZOOM; ACTION_MOVE only acts in DRAG or ZOOM.
     */
    private int mode = 0;
    final int NONE = 0;
    final int DRAG = 1;
    final int ZOOM = 2;
    /**
     * Value of hour at the end of the previous drawRuler, so a day is added only when the center
     * first arrives at hour 0.
     */
    private int lastHour;
    //上一次缩放时两指之间的距离
    float lastZoomDistance = 0;
    private float density;
    public float initialScale = 1.0f;
    public final float zoomInRatio = 1.5f;
    public final float zoomOutRatio = 1.0f;
    /**
     * Multiplier between zoom levels: 2, except 1.5 between 40 and 60 subdivisions.
     */
    public float zoomStep = 2;
    public int scaleX = 10;
    float lastOffset = 0;
    /**
     * Set when drawing crosses midnight; onTouchFinished reports it and clears it, and while set
     * it holds back onCalendarChanged.
     */
    private boolean dateChanged = false;
    private VelocityTracker mVelocityTracker;

    /**
     * Reads density and the platform fling threshold, then builds the paints. The initial scale is
     * derived from density; for example, density 3 gives 60 * 3 * 1 = 180 px per hour and 180 / 10
     * = 18 px between ticks.
     */
    public ScaleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mScroller = new Scroller(getContext());
        this.density = getContext().getResources().getDisplayMetrics().density;
        minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        // 初始化画笔
        linePaint = new Paint();
        linePaint.setStrokeWidth(2);
        linePaint.setColor(areaLineColor);
        // Thick paint used for the full-height line at each midnight hour.
        thickLinePaint = new Paint();
        thickLinePaint.setStrokeWidth(4);
        thickLinePaint.setColor(areaLineColor);

        // 录像段画笔
        segmentPaint = new Paint();
        segmentPaint.setStrokeWidth(2);
        segmentPaint.setColor(timeLineColor);

        hourTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        hourTextPaint.setTextSize(14 * density);
        hourTextPaint.setColor(textColor);

        backgroundPaint = new Paint();
        backgroundPaint.setStrokeWidth(2);
        backgroundPaint.setColor(backgroundColor);

        titlePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        titlePaint.setTextSize(18 * density);

        centerPaint = new Paint();

        //每小时的像素数
        pixelsPerHour = (minutesPerHour * density * zoomFactor);
        // 初始化刻度间距
        tickInterval = pixelsPerHour / subdivisions;

        // Starts at the current date and time; drawRuler moves its day when the center crosses
        // midnight.
        calendar = Calendar.getInstance();
        needsRedraw = true;
        lastUpdateTime = System.currentTimeMillis();
    }


    /**
     * @param color 普通录像段的颜色
     */
    public void setDrawTimeLineColor(String color) {
        // Only stores the color; drawColoredRect applies it to the shared paint when the next bar
        // is drawn.
        timeLineColor = Color.parseColor(color);
    }

    /**
     * Updates both tick paints but does not invalidate, so the new color shows on the next redraw.
     */
    public void setDrawAreaLineColor(String color) {
        areaLineColor = Color.parseColor(color);
        linePaint.setColor(areaLineColor);
        thickLinePaint.setColor(areaLineColor);
    }

    public void setDrawTextColor(String color) {
        textColor = Color.parseColor(color);
        hourTextPaint.setColor(textColor);
    }

    /**
     * The background paint is used only for the band drawn when the segment list is empty.
     */
    public void setDrawBackGroundColor(String color) {
        backgroundColor = Color.parseColor(color);
        backgroundPaint.setColor(backgroundColor);
    }

    /**
     * Turns minute and second into the pixel offset past baseHour, cut to a whole pixel. For
     * example, at 120 px per hour, 15:30 is 930 s, and 930 * 120 / 3600 = 31 px.
     */
    private void updateScrollFromTime() {
        float totalSeconds = minute * 60 + second;
        scrollOffset = (int) (totalSeconds * pixelsPerHour / 3600f);

    }

    /**
     * Keeps the given Calendar object itself as both calendar and selectedCalendar, so the day
     * changes drawRuler makes are made on the caller's instance.
     */
    private void setCalendarTime(Calendar calendar) {
        this.calendar = calendar;
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
        baseHour = hour;
        selectedCalendar = calendar;
    }

    /**
     * Tells callers whether a touch gesture currently owns the position.
     */
    public boolean getIsChangeFormInSide() {
        return changeFromInside;
    }

    //由外部调用 用于更新刻度尺
    public void setCalendar(Calendar calendar) {
        // Marks the value as coming from outside, which stops drawRuler's midnight day increment
        // until the next ACTION_DOWN resets valueSource.
        valueSource = 1;
        if (!changeFromInside) {
            setCalendarTime(calendar);
            updateScrollFromTime();
            invalidate();  // 强制重绘视图
        }
    }

    /**
     * Registers the listener for time reports; null turns reporting off.
     */
    public void setValueChangeListener(ValueChangeListener listener) {
        this.valueChangeListener = listener;
    }

    /**
     * Registers the listener for date changes; null turns it off.
     */
    public void setDateChangedListener(DateChangedListener listener) {
        this.dateChangeListener = listener;
    }

    /**
     * baseHour is brought into 0..23 only inside drawRuler, so between applyScrollOffset and the
     * next draw this can be outside that range.
     */
    public float getValue() {
        return baseHour;
    }


    /**
     * 摆放位置时调用
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Picks labelOffset from a quarter of the height minus 10. A height of 120 gives 20, so
        // 25; a height of 200 gives 40, so 35; exactly 160 gives 30 and leaves the value
        // unchanged.
        viewWidth = getWidth();
        viewHeight = getHeight();
        if (viewHeight / 4.0f - 10 < 30) {
            labelOffset = 25;
        } else if (viewHeight / 4.0f - 10 > 30) {
            labelOffset = 35;
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * 绘制时调用
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The ruler is drawn first, so the center line and edge lines are painted over it.
        super.onDraw(canvas);
        drawRuler(canvas);
        drawCenterLine(canvas);
        drawEdgeLines(canvas);
    }

    /**
     * 绘制刻度的方法
     *
     * @param canvas
     */
    private void drawRuler(Canvas canvas) {
        // Balances the canvas.restore done when the hour loop ends.
        canvas.save();  //保存画布状态
        hasLeftRuler = true;
        hasRightRuler = true;
        // The hour lines are placed relative to half of this width, which is the center line.
        float centerXPadding = viewWidth;
        contentTop = getPaddingTop();
        contentBottom = viewHeight - getPaddingBottom();
        // Long ticks start 10 px above this line and short ticks start at it; a mirrored set of
        // ticks hangs from the top edge.
        rulerTop = contentBottom - (10 * density);
        // Brings baseHour into 0..23; for example, 25 becomes 1 and -1 becomes 24 + (-1) = 23.
        if (baseHour > 0) {
            baseHour = baseHour % 24;
        } else if (baseHour < 0) {
            baseHour = 24 + (baseHour % 24);
        }

        // A negative offset means the center lies before baseHour, so the selected hour is the
        // previous one.
        if (scrollOffset < 0) {
            needsRedraw = true;
            // 滚动到昨天
            if (baseHour == 0 && hour != 23) {
                // Steps the date back once when the center moves back from hour 0; the hour != 23
                // test keeps later frames, which already show 23, from subtracting again.
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                dateChanged = true;
            }
            // hour is baseHour - 1 here; at baseHour 0 this gives -1, which the next check wraps
            // to 23.
            hour = baseHour - 1;

            if (hour == -1) {
                hour = 23;
                // 日期变化
                if (dayShift == 0) {
                    // dayShift is set and reset at once, so the only lasting effect is
                    // dateChanged.
                    dayShift = 1;
                    dateChanged = true;
                    dayShift = 0;
                }
            }
            // Counts back from the end of the previous hour: at 120 px per hour, an offset of -30
            // gives 1 - 0.25 = 0.75, which is minute 45.
            hourFraction = 1 + scrollOffset / pixelsPerHour;
        } else {
            // A positive offset is measured from baseHour: an offset of 60 at 120 px per hour
            // gives 0.5, which is minute 30.
            hourFraction = scrollOffset / pixelsPerHour;
            hour = baseHour;
            // Adds one day when the center first arrives at hour 0, but only during touch-driven
            // changes (valueSource 0) and only once until the hour leaves 0.
            if (hour == 0 && !zeroHourHandled && valueSource == 0) {
                if (lastHour != hour) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    zeroHourHandled = true;
                    dateChanged = true;
                }
            }
        }
        // 重置0点状态
        if (hour != 0) {
            // Leaving hour 0 re-arms the midnight day increment.
            zeroHourHandled = false;
        }
        // Writes minute and second from the fraction.
        if (needsRedraw) {
            fractionToMinuteSecond(hourFraction);

        }
        //附着的日期段落 录像的时间
        if (timeSegments != null && timeSegments.size() > 0) {
            // Segments are placed relative to selectedCalendar, so it is rebuilt from the current
            // hour, minute and second before the bars are drawn.
            selectedCalendar = getSelectCurrentTimeToCalendar();
            drawSegments(canvas);
        }
        //没有录像时绘制刻度的背景色
        if (timeSegments != null && timeSegments.size() == 0) {
            // An empty list gets a plain background band instead of bars.
            canvas.drawRect(0, 50, viewWidth, contentBottom - bottomMargin - 30, backgroundPaint);
        }
        //这个for绘制刻度
        for (int hourOffset = 0; ; hourOffset++) {
            // The loop has no bound of its own; hour n to the right sits at center - scrollOffset
            // + n * pixelsPerHour. For example, with width 1080, an offset of 30 and 120 px per
            // hour, hours fall at 510, 630, 750 and so on.
            float hourX = centerXPadding / 2 - scrollOffset + hourOffset * pixelsPerHour;
            // 绘制右侧刻度
            if (hasRightRuler && getPaddingRight() + hourX < viewWidth) {
                // Each tick is drawn twice: once up from the bottom edge and once down from the
                // top edge.
                canvas.drawLine(hourX, rulerTop - 10, hourX, contentBottom, linePaint);
                canvas.drawLine(hourX, 0, hourX, viewHeight - rulerTop + 10, linePaint);
                textWidth = Layout.getDesiredWidth(formatHourLabel(baseHour + hourOffset), hourTextPaint);
                // Draws one tick for each subdivision across the hour, tickInterval apart; index 0
                // is the longer hour tick.
                for (int divisionIndex = 0; divisionIndex < subdivisions; divisionIndex++) {
                    if (divisionIndex == 0) {
                        //第一个刻度
                        canvas.drawLine(hourX + tickInterval * divisionIndex, rulerTop - 10, hourX + tickInterval * divisionIndex, contentBottom, linePaint);
                        canvas.drawLine(hourX + tickInterval * divisionIndex, 0, hourX + tickInterval * divisionIndex, viewHeight - rulerTop + 10, linePaint);

                        // Midnight also gets a full-height thick line.
                        if (formatHourLabel(baseHour + hourOffset).equals("00:00")) {
                            //最大 最粗的刻度线
                            canvas.drawLine(hourX + tickInterval * divisionIndex, 0, hourX + tickInterval * divisionIndex, viewHeight, thickLinePaint);
                        }
                    } else {
                        //其余刻度
                        canvas.drawLine(hourX + tickInterval * divisionIndex, rulerTop, hourX + tickInterval * divisionIndex, contentBottom, linePaint);
                        canvas.drawLine(hourX + tickInterval * divisionIndex, 0, hourX + tickInterval * divisionIndex, viewHeight - rulerTop, linePaint);
                    }
                    // Half-hour labels appear only with 20, 40 or 60 subdivisions; with 20, index
                    // 10 falls at 30 minutes.
                    if (divisionIndex == subdivisions / 2 && subdivisions > 10) {
                        canvas.drawLine(hourX + tickInterval * divisionIndex, rulerTop - 10, hourX + tickInterval * divisionIndex, contentBottom, linePaint);
                        canvas.drawLine(hourX + tickInterval * divisionIndex, 0, hourX + tickInterval * divisionIndex, viewHeight - rulerTop + 10, linePaint);
                        // 刻度尺字体显示
                        canvas.drawText(formatHalfHourLabel(baseHour + hourOffset), tickInterval * divisionIndex + hourX, rulerTop - 15, hourTextPaint);
                    }
                    // Quarter labels appear only above 20 subdivisions: index 10 of 40, or index
                    // 15 of 60, both at 15 minutes.
                    if (divisionIndex == subdivisions / 4 && subdivisions > 20) {
                        canvas.drawLine(hourX + tickInterval * divisionIndex, rulerTop - 10, hourX + tickInterval * divisionIndex, contentBottom, linePaint);
                        canvas.drawLine(hourX + tickInterval * divisionIndex, 0, hourX + tickInterval * divisionIndex, viewHeight - rulerTop + 10, linePaint);
                        canvas.drawText(formatQuarterLabel(baseHour + hourOffset, subdivisions), tickInterval * divisionIndex + hourX, rulerTop - 15, hourTextPaint);
                    }
                    // Index 45 of 60 and index 30 of 40 both fall at 45 minutes.
                    if ((divisionIndex == 45 && subdivisions == 60) || (divisionIndex == 30 && subdivisions == 40)) {
                        canvas.drawLine(hourX + tickInterval * divisionIndex, rulerTop - 10, hourX + tickInterval * divisionIndex, contentBottom, linePaint);
                        canvas.drawLine(hourX + tickInterval * divisionIndex, 0, hourX + tickInterval * divisionIndex, viewHeight - rulerTop + 10, linePaint);
                        canvas.drawText(formatThreeQuarterLabel(baseHour + hourOffset, subdivisions), tickInterval * divisionIndex + hourX, rulerTop - 15, hourTextPaint);
                    }
                }
                // The hour label starts at the hour line, just above the ticks.
                canvas.drawText(formatHourLabel(baseHour + hourOffset), hourX, rulerTop - 15, hourTextPaint);

            } else {
                // Once an hour line reaches the right edge, the right side stops for this frame.
                hasRightRuler = false;

            }
            // 绘制左侧刻度
            if (hourOffset > 0) {
                // Left hours mirror the right side: center - scrollOffset - n * pixelsPerHour.
                float hourX2 = centerXPadding / 2 - scrollOffset - hourOffset * pixelsPerHour;
                textWidth = Layout.getDesiredWidth(formatHourLabel(baseHour - hourOffset), hourTextPaint);
                // The left side is capped by hour count rather than by the screen edge: it draws
                // fewer than 3 hours above 20 subdivisions and fewer than 4 otherwise.
                if (hasLeftRuler && (hourOffset < (subdivisions > 20 ? 3 : 4))) {
                    canvas.drawLine(hourX2, rulerTop - 10, hourX2, contentBottom, linePaint);
                    canvas.drawLine(hourX2, 0, hourX2, viewHeight - rulerTop + 10, linePaint);
                    Log.i("perUnitCount", subdivisions + " ");
                    // Starting at -15 draws ticks 15 intervals before this hour line as well as
                    // through its hour; index -10 gets a long tick.
                    for (int divisionIndex2 = -15; divisionIndex2 < subdivisions; divisionIndex2++) {
                        if (divisionIndex2 == 0 || divisionIndex2 == -10) {
                            canvas.drawLine(hourX2 + tickInterval * divisionIndex2, rulerTop - 10, hourX2 + tickInterval * divisionIndex2, contentBottom, linePaint);
                            canvas.drawLine(hourX2 + tickInterval * divisionIndex2, 0, hourX2 + tickInterval * divisionIndex2, viewHeight - rulerTop + 10, linePaint);

                        } else {
                            canvas.drawLine(hourX2 + tickInterval * divisionIndex2, 0, hourX2 + tickInterval * divisionIndex2, viewHeight - rulerTop, linePaint);
                            canvas.drawLine(hourX2 + tickInterval * divisionIndex2, rulerTop, hourX2 + tickInterval * divisionIndex2, contentBottom, linePaint);
                        }

                        if (subdivisions > 10) {

                        }
                        // The thick midnight line goes only on the hour tick itself.
                        if (formatHourLabel(baseHour - hourOffset).equals("00:00") && divisionIndex2 == 0) {
                            //最大 最粗的刻度线
                            canvas.drawLine(hourX2 + tickInterval * divisionIndex2, 0, hourX2 + tickInterval * divisionIndex2, viewHeight, thickLinePaint);
                        }
                        // Same half-hour labeling rule as the right side.
                        if (divisionIndex2 == subdivisions / 2 && subdivisions > 10) {
                            canvas.drawLine(hourX2 + tickInterval * divisionIndex2, rulerTop - 10, hourX2 + tickInterval * divisionIndex2, contentBottom, linePaint);
                            canvas.drawLine(hourX2 + tickInterval * divisionIndex2, 0, hourX2 + tickInterval * divisionIndex2, viewHeight - rulerTop + 10, linePaint);
                            canvas.drawText(formatHalfHourLabel(baseHour - hourOffset), tickInterval * divisionIndex2 + hourX2, rulerTop - 15, hourTextPaint);
                        }
                        // Same quarter-hour labeling rule as the right side.
                        if (divisionIndex2 == subdivisions / 4 && subdivisions > 20) {
                            canvas.drawLine(hourX2 + tickInterval * divisionIndex2, rulerTop - 10, hourX2 + tickInterval * divisionIndex2, contentBottom, linePaint);
                            canvas.drawLine(hourX2 + tickInterval * divisionIndex2, 0, hourX2 + tickInterval * divisionIndex2, viewHeight - rulerTop + 10, linePaint);
                            canvas.drawText(formatQuarterLabel(baseHour - hourOffset, subdivisions), tickInterval * divisionIndex2 + hourX2, rulerTop - 15, hourTextPaint);
                        }
                        // Same 45-minute labeling rule as the right side.
                        if ((divisionIndex2 == 45 && subdivisions == 60) || (divisionIndex2 == 30 && subdivisions == 40)) {
                            canvas.drawLine(hourX2 + tickInterval * divisionIndex2, rulerTop - 10, hourX2 + tickInterval * divisionIndex2, contentBottom, linePaint);
                            canvas.drawLine(hourX2 + tickInterval * divisionIndex2, 0, hourX2 + tickInterval * divisionIndex2, viewHeight - rulerTop + 10, linePaint);
                            canvas.drawText(formatThreeQuarterLabel(baseHour - hourOffset, subdivisions), tickInterval * divisionIndex2 + hourX2, rulerTop - 15, hourTextPaint);
                        }
                    }
                    // Label for the left-side hour, placed at its hour line.
                    canvas.drawText(formatHourLabel(baseHour - hourOffset), hourX2, rulerTop - 15, hourTextPaint);
                } else {
                    // The left side stays off for the rest of this frame.
                    hasLeftRuler = false;
                }

            }

            // With both sides done, the hour is recorded for the next frame's midnight check, and
            // the canvas is restored before the loop exits.
            if (!hasLeftRuler && !hasRightRuler) {
                lastHour = hour;
                canvas.restore();
                break;
            }
        }
    }

    /**
     * Rebuilds selectedCalendar from the selected time string, then sends the listener year, month
     * and day read from its "yyyy-MM-dd" prefix, so the month is the 1-based value from the text.
     * dateChanged is cleared even when no listener is set.
     */
    private void notifyDateChanged() {
        String timeStr = getSelectCurrentTime();
        selectedCalendar = DateUtils.parseCalendar(timeStr);
        if (dateChangeListener != null) {
            String dateStr = timeStr.substring(0, 10);
            String[] arr = dateStr.split("-");
            if (arr.length == 3) {
                dateChangeListener.onDateChanged(timeStr, HandlerUtils.parseInt(arr[0], 2016), HandlerUtils.parseInt(arr[1], 1), HandlerUtils.parseInt(arr[2], 1));
            }
        }
        dateChanged = false;
    }

    /**
     * Receives the full "yyyy-MM-dd HH:mm:ss" string together with its date fields as numbers.
     */
    public interface DateChangedListener {
        void onDateChanged(String dateTimeStr, int year, int month, int day);
    }


    /**
     * 绘制录像的段落
     *
     * @param canvas
     */
    private void drawSegments(Canvas canvas) {
        // Called only after drawRuler has refreshed selectedCalendar.
        if (timeSegments == null || timeSegments.size() <= 0) {
            return;
        }
        // Half the view width converted to milliseconds: 540 px at 120 px per hour is 4.5 h, or
        // 16,200,000 ms.
        long millisHalfView = (long) (viewWidth / 2 / pixelsPerHour * 3600 * 1000);
        long selectMillis = selectedCalendar.getTimeInMillis();
        Calendar viewStartCalendar = Calendar.getInstance();
        Calendar viewEndCalendar = Calendar.getInstance();
        // 计算可视区时间范围
        viewStartCalendar.setTimeInMillis(selectMillis - millisHalfView);
        viewEndCalendar.setTimeInMillis(selectMillis + millisHalfView);
        // Each segment is passed to drawSegment in list order, so later segments paint over
        // earlier ones.
        for (int i = 0; i < timeSegments.size(); i++) {
            TimeSegment seg = timeSegments.get(i);
            drawSegment(canvas, seg.startTime, seg.endTime, seg.type);
        }
    }


    /**
     * Converts both ends to x through timeToX; the bar's top sits 20 px below the upper tick area
     * and the bar is a quarter of the view height tall.
     */
    public void drawSegment(Canvas canvas, Calendar seg_start_dateTime, Calendar seg_end_dateTime, int seg_type) {
        //seg_type 1为报警 2为监控 其他为普通录像
        //端点开始坐标x轴数值
        float startXLeft = timeToX(seg_start_dateTime);
        //端点终点坐标x轴数值
        float endXRight = timeToX(seg_end_dateTime);
        float startYTop = viewHeight - rulerTop + 20;
        float endYBottom = viewHeight - rulerTop + 20;

        drawColoredRect(startXLeft, startYTop, endXRight, endYBottom + viewHeight / 4, canvas, seg_type);

    }

    //绘制录像的段落时间

    private void drawColoredRect(float startXLeft, float startYTop, float endXRight, float endYBottom, Canvas canvas, int seg_type) {
        // The shared paint must be recolored before each bar, since the previous bar may have used
        // another type.
        if (seg_type == 1) {
            segmentPaint.setColor(alarmColor);
        } else if (seg_type == 2) {
            segmentPaint.setColor(monitorColor);
        } else {
            segmentPaint.setColor(timeLineColor);
        }
        canvas.drawRect(startXLeft, startYTop, endXRight, endYBottom, segmentPaint);
    }

    /**
     * Returns center x minus the time from t to the selected time in hours, times pixelsPerHour.
     * For example, a time 30 minutes earlier at 120 px per hour lands 60 px left of center, and
     * later times land to the right.
     */
    public float timeToX(Calendar seg_start_dateTime) {
        long l = selectedCalendar.getTimeInMillis() - seg_start_dateTime.getTimeInMillis();
        float x;
        if (l >= 0) {
            // 起始时间在左侧
            x = (float) (viewWidth / 2 - l * 1.0 / 3600 / 1000 * pixelsPerHour);
        } else {
            // 起始时间在右侧
            x = (float) (viewWidth / 2 - l * 1.0 / 3600 / 1000 * pixelsPerHour);
        }
        return x;
    }

    /**
     * Stores the caller's list itself and does not redraw.
     */
    public void setTimeData(List<TimeSegment> segments) {
        timeSegments = segments;
    }

    //获取当前时间

    private Date getCurrentDate() {
        return new Date(System.currentTimeMillis());
    }

    /**
     * 格式化时间
     *
     * @return
     */
    public String getTime() {
        // Writes the selected time into the shared calendar before formatting it, and stores the
        // date and time strings in dateText and timeText.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        timeText = formatTime(calendar.getTime());
        dateText = formatDate(calendar.getTime());

        return dateText + " " + timeText;
    }

    /**
     * Formats the calendar as it is; getSelectCurrentTime keeps only the first 10 characters, the
     * date.
     */
    public String getDateTime() {
        dateText = formatDateTime(calendar.getTime());

        return dateText;
    }

    public String getSelectCurrentTime() {
        String curDateTimeStr = getDateTime();
        // Pads each field to two digits: 7, 5 and 9 become "07:05:09".
        String selectTimeStr = (hour >= 10 ? hour : "0" + hour) + ":" + (minute >= 10 ? minute : "0" + minute) + ":" + (second >= 10 ? second : "0" + second);
        return curDateTimeStr.substring(0, 10) + " " + selectTimeStr;
    }

    /**
     * Parsing goes through DateUtils.parseCalendar on the "yyyy-MM-dd HH:mm:ss" string.
     */
    public Calendar getSelectCurrentTimeToCalendar() {
        return DateUtils.parseCalendar(getSelectCurrentTime());
    }

    /**
     * 计算出小时数占比对应的分钟数和秒
     *
     * @param hourFraction
     * @return
     */
    public int[] fractionToMinuteSecond(float hourFraction) {
        // Converts the fraction to seconds, then splits it into minute and second: 0.75 gives 2700
        // s, which is minute 45, second 0. The results are also stored in the fields.
        minute = (int) ((hourFraction * 3600) / 60);
        second = (int) ((hourFraction * 3600) % 60);
        return new int[]{minute, second};
    }

    /**
     * 绘制中间的线
     *
     * @param canvas
     */
    private void drawCenterLine(Canvas canvas) {
        // A 4 px red line at the horizontal center marks the selected time.
        canvas.save();
        centerPaint.setStrokeWidth(lineStrokeWidth);
        centerPaint.setColor(Color.RED);
        canvas.drawLine(viewWidth / 2, 0, viewWidth / 2, viewHeight, centerPaint);
        canvas.restore();
    }

    private Paint thickLinePaint;

    /**
     * 绘制顶部和底部的边线
     */
    private void drawEdgeLines(Canvas canvas) {
        // New edge paints are created on every draw, in the area line color.
        canvas.save();
        // 绘制底部线条
        bottomLinePaint = new Paint();
        bottomLinePaint.setStrokeWidth(4);
        bottomLinePaint.setColor(areaLineColor);
        canvas.drawLine(0, viewHeight, viewWidth, viewHeight, bottomLinePaint);

        // 绘制顶部线条
        topLinePaint = new Paint();
        topLinePaint.setStrokeWidth(4);
        topLinePaint.setColor(areaLineColor);
        canvas.drawLine(0, 0, viewWidth, 0, topLinePaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {        //监听记录Touch事件对应的方法
        // When scrolling is disabled, events are consumed without moving the ruler.
        if (!scrollEnabled) {       //不可滚动
            return true;
        } else {                    //可以滚动
            final int action = event.getAction();
            final int x = (int) event.getX();
            // One tracker is kept and reused across gestures.
            if (mVelocityTracker == null) {     //追踪手势
                mVelocityTracker = VelocityTracker.obtain();
            }
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch makes the view the source of the value again, which re-enables
                    // the midnight day increment.
                    if (valueSource == 1 && hour >= 0) {
                        valueSource = 0;
                    }
                    // Stops any running fling so the finger takes over from where the ruler is.
                    mScroller.forceFinished(true);
                    mVelocityTracker.addMovement(event);
                    lastTouchX = x;
                    changeFromInside = true;
                    // The pointer count on ACTION_DOWN selects the mode; a second finger usually
                    // arrives later as ACTION_POINTER_DOWN.
                    if (event.getPointerCount() == 2) {
                        mode = ZOOM;
                    } else if (event.getPointerCount() == 1) {
                        mode = DRAG;
                    }
                    scrolling = true;
                    break;

                // Zoom starts only when the two fingers are more than 10 px apart, and that
                // distance becomes the reference for zoom steps.
                case MotionEvent.ACTION_POINTER_DOWN:
                    changeFromInside = true;
                    float newDistance = pointerDistance(event);
                    if (newDistance > 10f) {
                        mode = ZOOM;
                        lastZoomDistance = pointerDistance(event);
                        int xPoint1 = (int) event.getX(0);
                        int xPoint2 = (int) event.getX(1);
                        int deltaX = Math.abs(xPoint1 - xPoint2);
                        int yPoint1 = (int) event.getY(0);
                        int yPoint2 = (int) event.getY(1);
                        int deltaY = Math.abs(yPoint1 - yPoint2);
                        //勾股定理求多点触控之间的距离
                        pinchDistance = (float) Math.sqrt(deltaX * deltaX
                                + deltaY * deltaY);
                    }
                    break;

                // Lifting one of two fingers sets mode NONE, so later moves in this gesture
                // neither drag nor zoom.
                case MotionEvent.ACTION_POINTER_UP: {
                    changeFromInside = false;
                    int xPoint1 = (int) event.getX(0);
                    int xPoint2 = (int) event.getX(1);
                    int deltaX = Math.abs(xPoint1 - xPoint2);
                    int yPoint1 = (int) event.getY(0);
                    int yPoint2 = (int) event.getY(1);
                    int deltaY = Math.abs(yPoint1 - yPoint2);
                    float upDistance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);

                    mode = NONE;
                    break;
                }

                case MotionEvent.ACTION_MOVE:
                    changeFromInside = true;
                    mVelocityTracker.addMovement(event);
                    // A step needs the fingers to move more than 30 px from the reference, which
                    // is reset only after a step, so small moves add up. For example, a reference
                    // of 200 and a current distance of 235 zoom in one level.
                    if (mode == ZOOM) {
                        float newDistance2 = pointerDistance(event);
                        float deltaDistance = newDistance2 - lastZoomDistance;
                        if (deltaDistance == 0) ;
                        else if (Math.abs(deltaDistance) > 30) {
                            System.out.println("test:" + deltaDistance);
                            if (deltaDistance > 0) {
                                // Zooming in stops at 60; from 40 the step is 1.5, which gives 60.
                                if (subdivisions >= 10 && subdivisions < 60) {
                                    if (subdivisions == 40) {
                                        zoomStep = 1.5f;
                                    }
                                    subdivisions = (int) (subdivisions * zoomStep);
                                    applyZoom();
                                }
                            } else if (subdivisions > 10 && subdivisions <= 60) {
                                if (subdivisions == 60) {
                                    zoomStep = 1.5f;
                                } else {
                                    zoomStep = 2f;
                                }
                                subdivisions = (int) (subdivisions / zoomStep);
                                applyZoom();
                            }
                            lastZoomDistance = newDistance2;
                        }
                        break;
                    }
                    if (mode == DRAG) {
                        // Moving the finger left makes the delta positive and shows later times;
                        // lastTouchX 500 and x 480 add 20 px.
                        float deltaX2 = lastTouchX - x;
                        scrollOffset += deltaX2;
                        applyScrollOffset(true);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    changeFromInside = false;
                    // A drag ends with a fling or a settle, then both reports; the event is
                    // returned as not handled.
                    if (mode == DRAG) {
                        mVelocityTracker.addMovement(event);
                        flingOrResetScroll(event);
                        onTouchFinished();
                        scrolling = false;
                        return false;
                    }
                    // Any lift that does not end a drag falls through to the cancel handling.
                    scrolling = false;
                    // 非拖动抬起后继续执行取消的处理
                case MotionEvent.ACTION_CANCEL:
                    // Cancel also starts a fling or reports the calendar, but it skips
                    // onTouchFinished.
                    changeFromInside = false;
                    mVelocityTracker.addMovement(event);
                    flingOrResetScroll(event);
                    scrolling = false;
                    return false;
                default:
                    changeFromInside = false;
                    scrolling = false;
                    break;
            }
            // Keeps x for the next move's delta.
            lastTouchX = x;
            return true;
        }
    }


    /**
     * 根据每小时的刻度数更新缩放因子和刻度间距
     */
    public void applyZoom() {
        // Maps each subdivision count to a zoom factor: 10, 20, 40 and 60 give 1, 2, 4 and 6. At
        // density 2 this makes 120, 240, 480 and 720 px per hour, with ticks 12 px apart at every
        // level.
        if (subdivisions == 10) {
            zoomFactor = 1;
        }
        if (subdivisions == 20) {
            zoomFactor = 2;
        }
        if (subdivisions == 40) {
            zoomFactor = 4;
        }
        if (subdivisions == 60) {
            zoomFactor = 6;
        }
        float oldPixelsPerHour = pixelsPerHour;
        pixelsPerHour = (minutesPerHour * density * zoomFactor);
        // Scales the offset with the new width so the center time stays put: 60 px at 120 px per
        // hour (30 minutes) becomes 120 px at 240 px per hour.
        scrollOffset = scrollOffset * pixelsPerHour / oldPixelsPerHour;
        tickInterval = pixelsPerHour / subdivisions;
        // Folds whole hours without notifying the listener.
        applyScrollOffset(false);
    }


    /**
     * Needs at least two pointers in the event.
     */
    public float pointerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 将偏移量中的整小时数并入基准小时
     *
     * @param dayChange 是否通知监听器
     */
    private void applyScrollOffset(boolean dayChange) {
        // Moves whole hours into baseHour, truncating toward zero so the offset keeps its sign.
        // For example, 250 px at 120 px per hour gives +2 hours and 10 px left over; -130 px gives
        // -1 hour and -10 px.
        float hoursApart = scrollOffset / pixelsPerHour; // 计算滑动的小时数
        int hoursOffsetInt = (int) (hoursApart); // 取整数部分
        // This holds for any non-zero offset, so moves of less than an hour also notify (when
        // asked) and trigger a redraw.
        if (Math.abs(hoursApart) > 0) {
            baseHour += hoursOffsetInt; // 更新小时
            scrollOffset -= hoursOffsetInt * pixelsPerHour; // 更新滑动偏移
            if (dayChange) {
                notifyValueChanged(); // 通知值的变化
            }
            postInvalidate();
        }
    }

    private void flingOrResetScroll(MotionEvent event) {
        // Velocity is in pixels per second, capped at 1500.
        mVelocityTracker.computeCurrentVelocity(1000, 1500);
        float velocityX = mVelocityTracker.getXVelocity();
        // Above the platform's minimum the fling starts from 0; on the drag path onTouchFinished
        // then zeroes lastTouchX, so computeScroll measures its deltas from the same origin.
        if (Math.abs(velocityX) > minFlingVelocity) {
            mScroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        } else {
            // 还原刻度尺位置
            notifyCalendarChanged();
        }
    }


    /**
     * 触摸结束
     */
    private void onTouchFinished() {
        // Resets the origin for fling deltas.
        lastTouchX = 0;
        // The date is reported first, which clears dateChanged before the value report.
        if (dateChanged) {
            notifyDateChanged();
        }
        notifyValueChanged(); // 通知时间变化
        postInvalidate(); // 刷新界面
    }


    /**
     * Rebuilds selectedCalendar and reports the hour wrapped into 0..23: -1 becomes 23 and 25
     * becomes 1.
     */
    private void notifyValueChanged() {
        String timeStr = getSelectCurrentTime();
        selectedCalendar = DateUtils.parseCalendar(timeStr);
        if (valueChangeListener != null) {
            valueChangeListener.onValueChanged(timeStr, ((baseHour % 24) + 24) % 24); // 调用监听器
        }
    }

    /**
     * Rebuilds selectedCalendar from the selected time before any report.
     */
    private void notifyCalendarChanged() {
        String timeStr = getSelectCurrentTime();
        selectedCalendar = DateUtils.parseCalendar(timeStr);

        // 还原刻度尺位置  不需要重新刷新列表时的操作
        if (valueChangeListener != null && !dateChanged) {
            // Held back while a date change is still pending.
            valueChangeListener.onCalendarChanged(timeStr, calendar); // 调用监听器
        }
    }

    /**
     * onValueChanged receives the selected time string and hour; onCalendarChanged receives the
     * string and the shared calendar.
     */
    public interface ValueChangeListener {
        void onValueChanged(String dateTimeStr, float value);

        void onCalendarChanged(String dateTimeStr, Calendar calendar);

    }


    /**
     * Runs on each frame while the fling is active; applyScrollOffset posts an invalidate, which
     * leads to the next call.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        // 处理滚动事件
        if (mScroller.computeScrollOffset()) {
            int x = mScroller.getCurrX();
            // At the fling's end, the touch-finished reports are sent, then the calendar report;
            // dateChanged has been cleared by then, so the calendar report is sent.
            if (mScroller.getCurrX() == mScroller.getFinalX()) {
                onTouchFinished();
                notifyCalendarChanged();
            } else {
                // A rising scroller x works like a finger moving right, so earlier times are
                // shown.
                float offsetX = lastTouchX - x;
                scrollOffset += offsetX;
                applyScrollOffset(true);
                lastTouchX = x;

            }
        }
    }

    /**
     * Wraps the hour and formats it as "HH:00": 25 becomes "01:00" and -1 becomes "23:00".
     */
    public String formatHourLabel(int hour) {

        if (hour > 0) {
            hour = hour % 24;
        } else if (hour < 0) {
            hour = 24 + (hour % 24);
        }
        String hourStr = String.valueOf(hour);
        if (hourStr.length() == 1) {
            return "0" + hourStr + ":" + "00";
        }
        if (hourStr.length() == 2) {
            return hourStr + ":" + "00";
        }

        return "";
    }

    /**
     * Same wrapping as formatHourLabel, with ":30".
     */
    public String formatHalfHourLabel(int hour) {
        if (hour > 0) {
            hour = hour % 24;
        } else if (hour < 0) {
            hour = 24 + (hour % 24);
        }
        String hourStr = String.valueOf(hour);
        if (hourStr.length() == 1) {
            return "0" + hourStr + ":" + "30";
        }
        if (hourStr.length() == 2) {
            return hourStr + ":" + "30";
        }
        return "";
    }

    /**
     * Same wrapping, with ":15".
     */
    public String formatQuarterLabel(int hour, int quarter) {
        if (hour > 0) {
            hour = hour % 24;
        } else if (hour < 0) {
            hour = 24 + (hour % 24);
        }
        String hourStr = String.valueOf(hour);

        if (hourStr.length() == 1) {
            return "0" + hourStr + ":" + "15";
        }
        if (hourStr.length() == 2) {
            return hourStr + ":" + "15";
        }
        return "";
    }


    /**
     * Same wrapping, with ":45".
     */
    public String formatThreeQuarterLabel(int hour, int quarter) {
        if (hour > 0) {
            hour = hour % 24;
        } else if (hour < 0) {
            hour = 24 + (hour % 24);
        }

        String hourStr = String.valueOf(hour);

        if (hourStr.length() == 1) {
            return "0" + hourStr + ":" + "45";
        }
        if (hourStr.length() == 2) {
            return hourStr + ":" + "45";
        }

        return "";
    }


    /**
     * A new formatter is made on each call and uses the default locale and time zone.
     */
    public String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * Gives the "yyyy-MM-dd HH:mm:ss" form; getSelectCurrentTime takes its first 10 characters.
     */
    public String formatDateTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * Gives the time-only "HH:mm:ss" form.
     */
    public String formatTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(date);
    }


    /**
     * 清空时间轴区域数据
     */
    public void clearTimeData() {
        // Clears the caller's list in place without redrawing; after the next draw an empty list
        // shows the background band.
        if (timeSegments != null && timeSegments.size() > 0) {
            timeSegments.clear();
        }

    }


    /**
     * @param scroll 是否能滚动 默认时能滚动的
     */
    public void setScroll(boolean scroll) {
        // When false, onTouchEvent consumes touches without moving the ruler.
        scrollEnabled = scroll;
    }

    /**
     * Returns whether a gesture is in progress, not the value set by setScroll.
     */
    public boolean getIsScroll() {
        return scrolling;
    }


}
