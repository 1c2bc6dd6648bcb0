package com.valbevan.vssmobile.playview;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.LOGIC_AVDECODE;
import com.valbevan.mobilelogic.LOGIC_RECORD_INFO;
import com.valbevan.mobilelogic.LOGIC_TIME;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.LogicPlayBackListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.adapter.PlaybackPagerAdapter;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.model.PlayWindow;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.view.WindowSlidePager;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;

import org.json.JSONArray;
import org.json.JSONException;

public class BackPlayerActivity extends BaseActivity implements View.OnClickListener, LogicListener,
        LogicPlayBackListener {

    // Slide item types stored under the "type" key
    public static final int MODE_LOADING = 0x0;
    public static final int MODE_VIDEO = 0x1;
    public static final int MODE_LOADNONE = 0x2;
    public static final int MODE_ADD = 0x3;

    // Touch states
    private static final int ACTION_NONE = 0;
    private static final int ACTION_MOVE = 1;
    private static final int ACTION_ZOOM = 2;

    // A second tap on the same view within 350 ms
    private static final int DOUBLE_TAP = 3;

    private SharedPreferences.Editor prefsEditor;
    private float lastY;
    private float lastX;
    private float downX;
    private float downY;
    private float pinchScale;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private int selectedHour;
    private int selectedMinute;
    private int selectedSecond;
    private WindowSlidePager slidePager;
    private PlaybackPagerAdapter pagerAdapter;
    private ImageView addImage01;
    private ImageView addImage02;
    private ImageView addImage03;
    private ImageView addImage04;
    private ImageView windowFrame1;
    private ImageView windowFrame2;
    private ImageView windowFrame3;
    private ImageView windowFrame4;
    private float dragOffsetX;
    private float dragOffsetY;
    private boolean controlsVisible;
    private int scrollOffsetA;
    private int lastTouchId;
    private Context context;
    Logic logic;
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    private double sampleRateA;
    private double lastScaleFactor;
    float baseZoomDistance;
    private float playSpeed;
    private float scaleFactor;
    private float scrollPosition;
    private ArrayList<TextView> loadingTexts;
    private ArrayList<ProgressBar> progressBars;
    private ArrayList<RelativeLayout> cellLayouts;
    private ArrayList<ChannelInfo> channelList;
    private ArrayList<PlayWindow> playerList;
    private PlayWindow currentWindow;
    private int currentDid;
    private int currentChannel;
    private boolean isFullScreen;
    private ArrayList<HashMap<String, Object>> hourItemMaps;
    private int itemCursor;
    private ArrayList<View> pageViewList;
    private long lastTime;
    private int initialDeviceIndex;
    private String decodeLock;
    private Handler noRecordHandler;
    private Handler timeBarHandler;

    /**
     * This reads the surface view's measured size once, just before its first draw, and gives that
     * size to the play window as its display rect.
     */
    private class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        PlayWindow pw = null;
        SurfaceView sv = null;

        PreDrawListener(PlayWindow pw, SurfaceView sv) {
            this.pw = pw;
            this.sv = sv;
        }

        @Override
        public boolean onPreDraw() {
            int width = sv.getMeasuredWidth();
            int height = sv.getMeasuredHeight();

            pw.setDisplayRect(new Rect(0, 0, width, height));

            // The listener removes itself so it runs only once, and returning true lets the draw
            // go ahead.
            sv.getViewTreeObserver().removeOnPreDrawListener(this);
            return true;
        }
    }

    /**
     * A tag of 1 stops and finishes, and a tag of 2 opens the device chooser. Any other tag, or
     * one that cannot be read as an int (read as -1), is ignored.
     */
    private class ModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            int value = HandlerUtils.toInt(tag, -1);
            switch (value) {
                case 1:
                    BackPlayerActivity.this.stopAndFinish();
                    break;
                case 2:
                    BackPlayerActivity.this.openDeviceChooser();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * This queries one day of records and hands them on from the selected time up to 23:59:59 of
     * the same day. A null list sends nothing to noRecordHandler. An empty list sends what=1
     * carrying qrParm.
     */
    private void loadDayRecords(int did, int channel, int streamType, int qrParm) {
        ArrayList<LOGIC_RECORD_INFO> recordList =
            queryRecForOnePage(did, channel, streamType, selectedYear, selectedMonth, selectedDay);
        if (recordList != null && recordList.size() > 0) {
            LOGIC_TIME startTime = new LOGIC_TIME();
            LOGIC_TIME endTime = new LOGIC_TIME();
            startTime.year = selectedYear;
            startTime.month = selectedMonth;
            startTime.day = selectedDay;
            startTime.hour = selectedHour;
            startTime.minute = selectedMinute;
            startTime.second = selectedSecond;
            endTime.year = startTime.year;
            endTime.month = startTime.month;
            endTime.day = startTime.day;
            endTime.hour = 23;
            endTime.minute = 59;
            endTime.second = 59;
            // The handler gets a copy, so later changes to the queried list do not reach it.
            ArrayList<LOGIC_RECORD_INFO> records = (ArrayList<LOGIC_RECORD_INFO>) recordList.clone();
            // Outside full screen, only results for the current device and channel are handled. In
            // full screen every result is handled.
            if (!isFullScreen) {
                if (did == currentDid && channel == currentChannel) {
                    handleRecordList(records, did, channel, startTime, endTime, streamType, qrParm);
                }
            } else {
                handleRecordList(records, did, channel, startTime, endTime, streamType, qrParm);
            }
        } else if (recordList != null && recordList.size() == 0) {
            Message message = new Message();
            message.obj = qrParm;
            message.what = 1;
            noRecordHandler.sendMessage(message);
        }
        // The time bar is told to refresh for the current device and channel even when the query
        // returned null.
        if (channel == currentChannel && did == currentDid) {
            Message message = new Message();
            message.obj = streamType;
            message.what = 2;
            timeBarHandler.sendMessage(message);
        }
    }

    /**
     * This stores one entry per channel that has a device config under "cacheData". Channels
     * without a config are skipped. Every entry shares the same time and stream type.
     */
    private void saveCacheInfo(int streamType, int year, int month, int day, int hour, int minute, int second) {
        try {
            ArrayList<HashMap<String, Object>> list = new ArrayList<>();
            // It iterates a copy, so changes to channelList during the loop do not affect it.
            for (ChannelInfo info : (ArrayList<ChannelInfo>) channelList.clone()) {
                if (info.getDeviceConfig() != null) {
                    String serial = info.getDeviceConfig().getDeviceSerial();
                    // The channel is stored zero-based, one less than the channel number.
                    int channel = info.getChannelNo() - 1;
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("djLsh", serial);
                    map.put("channel", channel);
                    map.put("year", year);
                    map.put("month", month);
                    map.put("day", day);
                    map.put("hour", hour);
                    map.put("minute", minute);
                    map.put("second", second);
                    map.put("streamType", streamType);
                    list.add(map);
                }
            }
            JSONArray array = new JSONArray(list.toString());
            if (array != null) {
                prefsEditor.putString("cacheData", array.toString());
                // commit() writes synchronously, so the data is on disk when this returns.
                prefsEditor.commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only indices 0 to 3 have an add image, and other indices are ignored.
     */
    private void showAddImage(int index) {
        switch (index) {
            case 0:
                addImage01.setVisibility(View.VISIBLE);
                break;
            case 1:
                addImage02.setVisibility(View.VISIBLE);
                break;
            case 2:
                addImage03.setVisibility(View.VISIBLE);
                break;
            case 3:
                addImage04.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void hideAddImage(int index) {
        switch (index) {
            case 0:
                addImage01.setVisibility(View.GONE);
                break;
            case 1:
                addImage02.setVisibility(View.GONE);
                break;
            case 2:
                addImage03.setVisibility(View.GONE);
                break;
            case 3:
                addImage04.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * This always creates four windows, and only the first is bound to a device. Each starts with
     * play position -1 and status 1.
     */
    private void initWindows(int did, int channel, int year, int month, int day, int hour, int minute, int second) {
        for (int index = 0; index < 4; index++) {
            PlayWindow pw = new PlayWindow();
            if (index == 0) {
                ChannelInfo info = new ChannelInfo();
                info.setDeviceId(did);
                info.setChannel(channel);
                DeviceConfig config = DeviceManager.getInstance().getDeviceConfig(did);
                if (config != null) {
                    info.setDeviceConfig(config);
                    // The channel is listed only when its device config exists. The first window
                    // is still bound to it either way.
                    channelList.add(info);
                }
                pw.setChannelInfo(info);
                // The channel number is one-based while channel is zero-based. For example,
                // channel 0 becomes channel number 1.
                pw.setChannelNo(channel + 1);
                pw.setDid(did);
                setupPlayWindow(pw, index);
            }
            pw.setPlayPosition(-1);
            pw.setPlayStatus(1);
            playerList.add(pw);
        }
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        selectedHour = hour;
        selectedMinute = minute;
        selectedSecond = second;
        // The current date starts equal to the selected date.
        currentYear = selectedYear;
        currentMonth = selectedMonth;
        currentDay = selectedDay;
    }

    private void handleTouch(MotionEvent event, View v, Lock lock) {
        SurfaceView sv = currentWindow != null ? currentWindow.getSurfaceView() : null;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = event.getX();
                this.downY = event.getY();
                this.itemCursor = ACTION_NONE;
                //
                boolean db = (System.currentTimeMillis() - lastTime) < 350L;
                scrollOffsetA = 0;
                if (db && (v.getId() == lastTouchId)) {
                    scrollOffsetA = DOUBLE_TAP;
                }
                this.lastX = event.getX();
                this.lastY = event.getY();

                lastTime = System.currentTimeMillis();
                lastTouchId = v.getId();
                //
                if (sv != null) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) sv.getLayoutParams();
                    //
                    this.dragOffsetX = this.downX - lp.leftMargin;
                    this.dragOffsetY = this.downY - lp.topMargin;
                }
                //
                break;
            case MotionEvent.ACTION_UP:
                lastX = event.getX();
                lastY = event.getY();
                //
                if (currentWindow == null || currentWindow.getRenderer() == null || currentDid <= 0) {
                    if (scrollOffsetA == DOUBLE_TAP && (itemCursor != ACTION_ZOOM)) {
                        int index = this.slidePager.getCurrentItem();
                        // The caller's lock is held only around the window switch.
                        lock.lock();
                        onWindowSelected(index);
                        lock.unlock();
                    }
                } else {
                    if (currentWindow.isSurfaceMode()) {
                        int index = this.slidePager.getCurrentItem();
                        if (scrollOffsetA == DOUBLE_TAP && itemCursor != ACTION_ZOOM) {
                            if (!controlsVisible) {
                                lock.lock();
                                onWindowSelected(index);
                                lock.unlock();
                            }
                        }
                    } else {
                        YuvFrameRenderer renderer = currentWindow.getRenderer();
                        if (renderer.getDisplayMode() == 1) {
                            if (renderer.getViewMode() == 0) {
                                // Keep the rotation within limits that depend on the zoom level
                                if (renderer.scale > 4) {
                                    scrollPosition = 85;
                                } else if (renderer.scale > 3) {
                                    scrollPosition = 80;
                                } else if (renderer.scale > 2) {
                                    scrollPosition = 70;
                                } else if (renderer.scale > 1.5) {
                                    scrollPosition = 60;
                                } else {
                                    scrollPosition = 40;
                                }
                                if (renderer.rotationX > scrollPosition) {
                                    renderer.rotationX = scrollPosition;
                                    if (renderer.rotationY < -scrollPosition) {
                                        // When the pitch limit is 70 or more, yaw is clamped to
                                        // ±40 instead of the pitch limit.
                                        scrollPosition = (scrollPosition >= 70 ? 40 : scrollPosition);
                                        renderer.rotationY = -scrollPosition;
                                    }
                                    if (renderer.rotationY > scrollPosition) {
                                        scrollPosition = (scrollPosition >= 70 ? 40 : scrollPosition);
                                        renderer.rotationY = scrollPosition;
                                    }
                                } else if (renderer.rotationX < -scrollPosition) {
                                    renderer.rotationX = -scrollPosition;
                                    if (renderer.rotationY > scrollPosition) {
                                        scrollPosition = (scrollPosition >= 70 ? 40 : scrollPosition);
                                        renderer.rotationY = scrollPosition;
                                    }
                                    if (renderer.rotationY < -scrollPosition) {
                                        scrollPosition = (scrollPosition >= 70 ? 40 : scrollPosition);
                                        renderer.rotationY = -scrollPosition;
                                    }
                                } else {
                                    if (renderer.rotationY > scrollPosition) {
                                        renderer.rotationY = scrollPosition;
                                    } else if (renderer.rotationY < -scrollPosition) {
                                        scrollPosition = (scrollPosition >= 70 ? 40 : scrollPosition);
                                        renderer.rotationY = -scrollPosition;
                                    }
                                }
                            }
                        }
                        //
                        if (renderer.baseZoom == renderer.zoom && renderer.scale == renderer.baseScale) {
                            int index = this.slidePager.getCurrentItem();
                            if (scrollOffsetA == DOUBLE_TAP && (itemCursor != ACTION_ZOOM)) {
                                lock.lock();
                                onWindowSelected(index);
                                lock.unlock();
                            }
                        }
                    }
                }
                this.downX = 0.0f;
                this.downY = 0.0f;

                // The zoom factor reached in this gesture becomes the starting point for the next
                // pinch.
                lastScaleFactor = sampleRateA;
                //
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentWindow != null && currentDid > 0 && !isFullScreen) {
                    if (currentWindow.getPlayState() == 1) {
                        float dxB = event.getX() - this.downX;
                        float dyB = event.getY() - this.downY;
                        double offset = Math.sqrt(dxB * dxB + dyB * dyB);
                        // A drag starts only once the finger has moved more than 10 px from the
                        // down point. Smaller moves still count as a tap.
                        if (itemCursor == ACTION_NONE && offset > 10d) {
                            itemCursor = ACTION_MOVE;
                        }
                        //
                        YuvFrameRenderer renderer = currentWindow.getRenderer();
                        if (itemCursor == ACTION_MOVE) {
                            float dy = event.getY() - this.lastY;
                            float dx = event.getX() - this.lastX;

                            // In surface mode with controls shown, a one-finger drag moves the
                            // surface view itself. Otherwise the drag pans inside the renderer.
                            if (currentWindow.isSurfaceMode() && controlsVisible) {
                                if (!isFullScreen) {
                                    if (event.getPointerCount() == 1) {
                                        this.moveSurfaceView(event.getX(), event.getY(), this.dragOffsetX, this.dragOffsetY);
                                    }
                                }
                            } else {
                                renderer.move(renderer, dx, dy);
                            }
                        } else if (itemCursor == ACTION_ZOOM) {
                            float gapLenght = this.getFingerDistance(event);
                            if (gapLenght > 10f) {
                                // The cumulative zoom factor is the last factor times the change
                                // in gap. For example, 1.0 × (300 / 200) gives 1.5. It is only
                                // updated when the gap is over 10 px, which keeps the divisor away
                                // from zero.
                                sampleRateA = lastScaleFactor * (gapLenght / baseZoomDistance);
                            }
                            // From here gapLenght is the change since the previous step, not the
                            // raw distance.
                            gapLenght = gapLenght - baseZoomDistance;
                            Log.i("BackPlayerActivity", "zooming()  gapLenght: " + gapLenght);
                            // A dead zone of 5 px keeps finger jitter from zooming in or out.
                            if (gapLenght != 0 && Math.abs(gapLenght) > 5f && !isFullScreen) {

                                if (currentWindow.isSurfaceMode()) {
                                    this.zoomSurfaceView2(gapLenght, event, sv);
                                    // The reference gap is reset after every applied step, so the
                                    // next step measures only the new change instead of adding up
                                    // the whole pinch again.
                                    baseZoomDistance = this.getFingerDistance(event);
                                } else {
                                    if (gapLenght > 0) {
                                        // Zooming in stops before the zoom reaches three times the
                                        // base zoom.
                                        if ((renderer.zoom + scaleFactor) < (renderer.baseZoom * 3)) {
                                            renderer.scale += scaleFactor;
                                            renderer.zoom += scaleFactor;
                                            controlsVisible = true;
                                        }
                                    } else {
                                        if (renderer.scale > renderer.baseScale) {
                                            if ((pinchScale > scrollPosition || pinchScale < -scrollPosition)
                                                && (scrollPosition == 3f || scrollPosition == 1.5)) {
                                                renderer.offsetX = 0;
                                                renderer.offsetY = 0;
                                                renderer.scale = renderer.baseScale;
                                                renderer.zoom = renderer.baseZoom;
                                                controlsVisible = false;
                                                pinchScale = 0f;
                                            }
                                            renderer.shrinkToBounds(renderer, gapLenght, scaleFactor);
                                        } else {
                                            // Once the scale is back at or below its base, the pan
                                            // offsets and zoom are reset together, so no pan is
                                            // left over at base size.
                                            renderer.offsetX = 0;
                                            renderer.offsetY = 0;
                                            renderer.scale = renderer.baseScale;
                                            renderer.zoom = renderer.baseZoom;
                                            controlsVisible = false;
                                        }

                                    }
                                    baseZoomDistance = this.getFingerDistance(event);
                                    renderer.refresh();
                                }
                            }
                        }
                    }
                }

                lastScaleFactor = sampleRateA;
                this.lastX = event.getX();
                this.lastY = event.getY();
                // The zoom factor never stays below 1. It is clamped after lastScaleFactor is
                // stored, so the next step starts from the clamped value.
                if (sampleRateA < 1f) {
                    sampleRateA = 1f;
                }

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            // getAction() is not masked, so the action code keeps the pointer index in its upper
            // byte. A second finger going down arrives as 261, which is index 1 shifted left 8
            // bits plus ACTION_POINTER_DOWN (5).
            case 261: {
                this.lastX = event.getX();
                this.lastY = event.getY();
                // The current finger gap becomes the reference for the pinch. Gaps of 10 px or
                // less are too small to divide by later, so they do not start a zoom.
                baseZoomDistance = this.getFingerDistance(event);
                if (baseZoomDistance > 10f) {
                    itemCursor = ACTION_ZOOM;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                this.lastX = event.getX();
                this.lastY = event.getY();

                break;
            default:
                break;
        }
    }

    /**
     * This returns true only when the selected time is later than the end of the last record in
     * the list. A null or empty list gives false. Both strings go through DateUtils.parseDate, so
     * the selected time must use the format that LOGIC_TIME.format() produces.
     */
    private boolean isAfterLastRecord(String curSelectedShowTime, ArrayList<LOGIC_RECORD_INFO> recordList) {
        if (recordList != null && recordList.size() > 0) {
            LOGIC_RECORD_INFO recordInfo = recordList.get(recordList.size() - 1);
            String endTimeBarText = recordInfo.end.format();

            Date curDate = DateUtils.parseDate(curSelectedShowTime);
            Date lastDate = DateUtils.parseDate(endTimeBarText);
            if (curDate.getTime() > lastDate.getTime()) {
                return true;
            }
        }
        return false;
    }

    /**
     * count must not be larger than the size of the cell, progress and text lists.
     */
    private void showLoadingViews(int count) {
        for (int index = 0; index < count; index++) {
            cellLayouts.get(index).setVisibility(View.VISIBLE);
            progressBars.get(index).setVisibility(View.VISIBLE);
            loadingTexts.get(index).setVisibility(View.VISIBLE);
            loadingTexts.get(index).setText(getString(R.string.video_layout_loading));
        }
    }

    /**
     * This builds exactly four slide items. Slots past the number of channels offer "add" and the
     * rest start as loading.
     */
    private void initSlideData() {
        hourItemMaps.clear();
        for (int index = 0; index < 4; index++) {

            HashMap<String, Object> item = new HashMap<String, Object>();
            //
            int type;
            //
            if (index >= channelList.size()) {
                type = MODE_ADD;
            } else {
                type = MODE_LOADING;
            }

            item.put("type", type);
            item.put("image", "");

            hourItemMaps.add(item);
        }

        //
        pagerAdapter.notifyDataSetChanged();
        //
        if (isFullScreen) {
            slidePager.setVisibility(View.GONE);
        }
    }

    /**
     * This recomputes each slide type in place on the existing maps, so any other keys are kept. A
     * null query result means still loading, an empty one means no recording, and records with
     * play state 1 mean video.
     */
    private void update01() {
        ArrayList<HashMap<String, Object>> animRunnableMapsW = (ArrayList<HashMap<String, Object>>) this.hourItemMaps.clone();
        this.hourItemMaps.clear();
        //
        for (int index = 0; index < 4; index++) {

            //
            if (index < animRunnableMapsW.size()) {
                //
                HashMap<String, Object> TitleMapItem = animRunnableMapsW.get(index);

                int type;
                //
                if (index >= channelList.size()) {
                    type = MODE_ADD;
                } else {
                    if (index < playerList.size()) {
                        PlayWindow pw = playerList.get(index);
                        int first = pw.getDid();
                        int sec = pw.getChannel();
                        int third = pw.getStreamType();
                        //
                        ArrayList<LOGIC_RECORD_INFO> TempRecordsInfo =
                            queryRecForOnePage(first, sec, third, selectedYear, selectedMonth, selectedDay);
                        //
                        if (TempRecordsInfo == null) {
                            type = MODE_LOADING;
                        } else if (TempRecordsInfo.size() == 0) {
                            type = MODE_LOADNONE;
                        } else {
                            if (pw.getPlayState() == 1) {
                                type = MODE_VIDEO;
                            } else {
                                type = MODE_LOADING;
                            }
                        }
                    } else {
                        type = MODE_ADD;
                    }
                }

                TitleMapItem.put("type", type);
            }
        }

        // The same map objects are added back in their original order.
        this.hourItemMaps.addAll(animRunnableMapsW);
    }

    /**
     * This inflates four slide pages, and the add button on each routes to this activity's
     * onClick.
     */
    private void initSlideViews() {
        pageViewList.clear();
        for (int index = 0; index < 4; index++) {
            View layout = LayoutInflater.from(context).inflate(R.layout.backpalyer_slide_item, null);
            //
            ImageView imgAdd = (ImageView) layout.findViewById(R.id.backplayer_add);
            imgAdd.setOnClickListener(this);

            pageViewList.add(layout);

        }

        //
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Types outside the four known modes show the playback timeout text.
     */
    private void updateSlideItem11() {
        ArrayList<PlayWindow> windows = (ArrayList<PlayWindow>) playerList.clone();

        for (int index = 0; index < pageViewList.size(); index++) {
            if (index < hourItemMaps.size()) {
                HashMap<String, Object> hmap = hourItemMaps.get(index);
                View view = pageViewList.get(index);

                //
                ImageView img = (ImageView) view.findViewById(R.id.backplayer_img);
                ImageView imgAdd = (ImageView) view.findViewById(R.id.backplayer_add);
                RelativeLayout relOnload = (RelativeLayout) view.findViewById(R.id.backplayer_onload);
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.backplayer_progress);
                TextView textOnload = (TextView) view.findViewById(R.id.backplayer_onload_text);
                //
                if (hmap != null) {
                    int type = (Integer) hmap.get("type");
                    //
                    if (type == MODE_VIDEO) {
                        if (index < windows.size()) {
                            Bitmap bitmap = this.bgBitmapDecode(windows.get(index));
                            if (bitmap != null) {
                                img.setImageBitmap(bitmap);
                                img.setScaleType(ImageView.ScaleType.FIT_XY);
                                img.setBackgroundDrawable(null);
                            } else {
                                img.setImageBitmap(null);
                                img.setBackgroundResource(R.color.surfaceviewbg);
                            }
                            //
                            imgAdd.setVisibility(View.GONE);
                            relOnload.setVisibility(View.GONE);
                        }
                    } else if (type == MODE_LOADING) {
                        imgAdd.setVisibility(View.GONE);
                        relOnload.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        //
                        img.setBackgroundResource(R.color.surfaceviewbg);
                        textOnload.setText(context.getString(R.string.video_layout_loading));
                    } else if (type == MODE_LOADNONE) {
                        imgAdd.setVisibility(View.GONE);
                        relOnload.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        //
                        img.setBackgroundResource(R.color.surfaceviewbg);
                        img.setImageBitmap(null);
                        textOnload.setText(context.getString(R.string.playerview_detailtext_chnNoVideo));
                    } else if (type == MODE_ADD) {
                        img.setBackgroundResource(R.color.surfaceviewbg);
                        img.setImageBitmap(null);
                        //
                        imgAdd.setVisibility(View.VISIBLE);
                        relOnload.setVisibility(View.GONE);
                    } else {
                        imgAdd.setVisibility(View.GONE);
                        relOnload.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        //
                        img.setBackgroundResource(R.color.surfaceviewbg);
                        img.setImageBitmap(null);
                        textOnload.setText(context.getString(R.string.playback_play_timeout));
                    }

                }
            }
        }
    }

    /**
     * index must also be within hourItemMaps. An unknown type leaves the page unchanged.
     */
    private void refreshSlideItem(int index) {
        if (index < pageViewList.size()) {
            int type = (Integer) hourItemMaps.get(index).get("type");
            View view = pageViewList.get(index);
            ImageView img = (ImageView) view.findViewById(R.id.backplayer_img);
            ImageView imgAdd = (ImageView) view.findViewById(R.id.backplayer_add);
            RelativeLayout relOnload = (RelativeLayout) view.findViewById(R.id.backplayer_onload);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.backplayer_progress);
            TextView textOnload = (TextView) view.findViewById(R.id.backplayer_onload_text);
            switch (type) {
                case MODE_LOADING:
                    imgAdd.setVisibility(View.GONE);
                    relOnload.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    img.setBackgroundResource(R.color.surfaceviewbg);
                    textOnload.setText(context.getString(R.string.video_layout_loading));
                    break;
                case MODE_VIDEO: {
                    Bitmap bitmap = this.bgBitmapDecode(playerList.get(index));
                    if (bitmap != null) {
                        img.setImageBitmap(bitmap);
                        img.setScaleType(ImageView.ScaleType.FIT_XY);
                        img.setBackgroundDrawable(null);
                    } else {
                        img.setImageBitmap(null);
                        img.setBackgroundDrawable(null);
                    }
                    imgAdd.setVisibility(View.GONE);
                    relOnload.setVisibility(View.GONE);
                    break;
                }
                case MODE_LOADNONE:
                    imgAdd.setVisibility(View.GONE);
                    relOnload.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    img.setBackgroundResource(R.color.surfaceviewbg);
                    img.setImageBitmap(null);
                    textOnload.setText(context.getString(R.string.playerview_detailtext_chnNoVideo));
                    break;
                case MODE_ADD:
                    img.setBackgroundResource(R.color.surfaceviewbg);
                    img.setImageBitmap(null);
                    imgAdd.setVisibility(View.VISIBLE);
                    relOnload.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    // Decodes the last frame of the window into a bitmap for the slide preview
    private Bitmap bgBitmapDecode(PlayWindow pw) {
        synchronized (decodeLock) {
            Bitmap bitmap = null;
            try {
                byte[] frame = pw.getFrameData();
                int width = pw.getFrameWidth();
                int height = pw.getFrameHeight();
                if (frame == null || frame.length <= 0 || width <= 0 || height <= 0) {
                    return null;
                }
                LOGIC_AVDECODE avdecode = logic.codestream2yuv(frame, pw.getFrameLength(), width, height);
                if (avdecode == null) {
                    return null;
                }
                byte[] rgb = logic.yuv2rgb(avdecode.y, avdecode.u, avdecode.v, width, height, 1);
                // ARGB_8888 takes 4 bytes per pixel, so rgb must hold width × height × 4 bytes.
                // For example, 640 × 480 needs 1,228,800 bytes.
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                if (rgb == null) {
                    return bitmap;
                }
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgb));
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
                // After an exception the result is whatever was created so far: null, or a blank
                // bitmap.
                return bitmap;
            }
        }
    }

    /**
     * Playback is stopped before the window is redrawn.
     */
    private void resetWindow(int index) {
        stopWindowPlay(index);
        refreshWindow(index, false);
    }

    /**
     * All four window frames are shown, and every cell layout is hidden.
     */
    private void showWindowFrames() {
        windowFrame1.setVisibility(View.VISIBLE);
        windowFrame2.setVisibility(View.VISIBLE);
        windowFrame3.setVisibility(View.VISIBLE);
        windowFrame4.setVisibility(View.VISIBLE);
        for (RelativeLayout layout : cellLayouts) {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * With a single channel only the current stream's query is stopped, and currentWindow must not
     * be null. Otherwise all four windows are stopped, including unbound ones. Each call advances
     * initialDeviceIndex by one.
     */
    private void stopQueryRecords2(int puId) {
        if (channelList.size() == 1) {
            int streamType = currentWindow.getStreamType();
            logic.stopQueryRecord(currentDid, currentChannel, streamType, puId);
        } else {
            for (PlayWindow pw : playerList) {
                int did = pw.getDid();
                int channel = pw.getChannel();
                int streamType = pw.getStreamType();

                logic.stopQueryRecord(did, channel, streamType, puId);
            }
        }
        Log.i("stopQueryRecords()", "qrParm: " + puId);
        initialDeviceIndex++;
    }

    /**
     * This maps speed 1.0 to 0, 2.0 to 3 and 0.5 to 2, and any other speed to 0. Exact float
     * comparison works here because these three values are exactly representable.
     */
    private int getSpeedCode() {
        int result = 0;
        if (playSpeed == 1.0f) {
            result = 0;
        } else if (playSpeed == 2.0f) {
            result = 3;
        } else if (playSpeed == 0.5f) {
            result = 2;
        }
        return result;
    }

    /**
     * pageViewList must have at least as many pages as hourItemMaps. Only video slides are cleared
     * and replayed.
     */
    private void clearVideoSlides() {
        for (int index = 0; index < hourItemMaps.size(); index++) {
            View view = pageViewList.get(index);
            ImageView img = (ImageView) view.findViewById(R.id.backplayer_img);
            ImageView imgAdd = (ImageView) view.findViewById(R.id.backplayer_add);
            RelativeLayout relOnload = (RelativeLayout) view.findViewById(R.id.backplayer_onload);
            if ((Integer) hourItemMaps.get(index).get("type") == MODE_VIDEO) {
                imgAdd.setVisibility(View.GONE);
                relOnload.setVisibility(View.GONE);
                img.setImageBitmap(null);
                img.setBackgroundDrawable(null);
                playWindowVideo(index);
            }
        }
    }
}
