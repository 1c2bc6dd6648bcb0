package com.valbevan.vssmobile.playview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.LOGIC_AFRAME_INFO;
import com.valbevan.mobilelogic.LOGIC_AVDECODE;
import com.valbevan.mobilelogic.LOGIC_DEVICE_STATE;
import com.valbevan.mobilelogic.LOGIC_RECORD_INFO;
import com.valbevan.mobilelogic.LOGIC_SERVER_STATE;
import com.valbevan.mobilelogic.LOGIC_TIME;
import com.valbevan.mobilelogic.LOGIC_VFRAME_INFO;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.LogicPlayBackListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.common.RoundProgressBar;
import com.valbevan.vssmobile.common.ToastUtils;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.media.MediaStorage;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.model.PlayWindow;
import com.valbevan.vssmobile.home.devices.DeviceManageActivityTwo;
import com.valbevan.vssmobile.utils.ScaleScrollView;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.DateUtils;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackPlayerActivity extends BaseActivity implements
        View.OnClickListener, LogicListener, LogicPlayBackListener {
    ImageView playIconRight;
    private Context context;
    // 发送查询的日期
    private int selectedYear, selectedMonth, selectedDay;// 记录选择的日期
    private int selectedHour, selectedMinute, selectedSecond;
    private int currentYear, currentMonth, connectionState;
    private LOGIC_TIME currentTime;
    boolean isPlaying;
    private boolean controlsVisible, isDateSwitching, isClipping;
    boolean hasPlayData;
    private boolean hasKeyFrame, isFullScreen, isReady;
    boolean isBusy = false;
    private boolean isRecordingLocal = false, audioEnabled = false;
    private FrameLayout cutFrame;
    private RoundProgressBar loadingProgress;
    private LinearLayout clipLayout;
    private int currentDid, currentChannel, currentStreamType;
    private PlayWindow currentWindow;
    private LOGIC_TIME startTime, endTime;
    private ArrayList<ChannelInfo> channelList;
    private ArrayList<PlayWindow> playerList;
    private ArrayList<HashMap<String, Object>> hourItemMaps;
    private ArrayList<LOGIC_RECORD_INFO> recordList;
    private ScaleScrollView timeScroller;
    Logic logic;
    private SharedPreferences prefs;
    private long lastProgressTime;
    private int initialDeviceIndex;
    private Handler decodeHandler, handlerNine, timeHandler, uiHandler;
    float baseZoomDistance;
    TextView messageText, pauseText, recordText;
    ImageView pauseIcon;
    private String currentFilePath;
    private int lastSecond;
    private long baseTimeMillis, playbackOffset;
    private boolean decodeFailed = false;
    private float playSpeed;
    private String labelThree;
    AudioTrack audioTrack;

    /**
     * Copies the surface's measured size into the window once, then unregisters itself. Returning
     * true lets the draw pass continue.
     */
    private class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        PlayWindow window = null;
        SurfaceView surfaceView = null;

        PreDrawListener(PlayWindow w, SurfaceView s) {
            window = w;
            surfaceView = s;
        }

        @Override
        public boolean onPreDraw() {
            int width = surfaceView.getMeasuredWidth();
            int height = surfaceView.getMeasuredHeight();
            window.setRect(new Rect(0, 0, width, height));
            surfaceView.getViewTreeObserver().removeOnPreDrawListener(this);
            return true;
        }
    }

    private class ModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // A missing or non-numeric tag maps to -1, and any tag other than 1 or 2 does nothing.
            switch (HandlerUtils.toInt(v.getTag(), -1)) {
                case 1:
                    stopAndFinish();
                    break;
                case 2: {
                    openDeviceChooser();
                }
                break;

                default:
                    break;
            }
        }
    }

    public void startPlayback2() {
        if (isBusy) {
            ToastUtils.show(context, R.string.alertMsg39);
            return;
        }

        if (!hasPlayData) {
            ToastUtils.show(context, R.string.alertMsg1);
            return;
        }

        decodeFailed = false;
        // The year is passed less 2000, so 2023 goes in as 23.
        long currentMillis = DateUtils.toMillis(currentTime.year - 2000,
                currentTime.month, currentTime.day, currentTime.hour,
                currentTime.minute, currentTime.second);
        String startTimeStr = DateUtils.formatMillis(currentMillis);
        // playbackOffset is the clip length in milliseconds, added to the current position to get
        // the clip end.
        String endTimeStr = DateUtils.formatMillis(currentMillis + playbackOffset);
        // Fixed substring positions require the "yyyy-MM-dd HH:mm:ss" layout. For example,
        // "2023-05-17 08:30:00" gives month 5 from positions 5 to 7.
        int startYear = Integer.valueOf(startTimeStr.substring(0, 4));
        int startMonth = Integer.valueOf(startTimeStr.substring(5, 7));
        int startDay = Integer.valueOf(startTimeStr.substring(8, 10));
        int startHour = Integer.valueOf(startTimeStr.substring(11, 13));
        int startMinute = Integer.valueOf(startTimeStr.substring(14, 16));
        int startSecond = Integer.valueOf(startTimeStr.substring(17, 19));
        int endYear = Integer.valueOf(endTimeStr.substring(0, 4));
        int endMonth = Integer.valueOf(endTimeStr.substring(5, 7));
        int endDay = Integer.valueOf(endTimeStr.substring(8, 10));
        int endHour = Integer.valueOf(endTimeStr.substring(11, 13));
        int endMinute = Integer.valueOf(endTimeStr.substring(14, 16));
        int endSecond = Integer.valueOf(endTimeStr.substring(17, 19));
        // The current playback is stopped first, and the play state is reset so the next key frame
        // rebuilds the window.
        logic.stopPlayBack(currentDid, currentChannel,
                currentWindow.getStreamType());
        currentWindow.setPlayState(-1);
        recordList.clear();
        // While clipping, stream 0 frames of the selected channel go to handleVideoData instead of
        // the normal display path.
        isClipping = true;
        startTime.year = startYear;
        startTime.month = startMonth;
        startTime.day = startDay;
        startTime.hour = startHour;
        startTime.minute = startMinute;
        startTime.second = startSecond;
        // a clip that runs into the next day ends at the end of the start day
        if (endYear > startYear || endMonth > startMonth || endDay > startDay) {
            // For example, 23:50:00 plus a 20-minute offset is clamped to 23:59:59 on the start
            // day.
            endYear = startYear;
            endMonth = startMonth;
            endDay = startDay;
            endHour = 23;
            endMinute = 59;
            endSecond = 59;
        }
        endTime.year = endYear;
        endTime.month = endMonth;
        endTime.day = endDay;
        endTime.hour = endHour;
        endTime.minute = endMinute;
        endTime.second = endSecond;
        baseTimeMillis = DateUtils.parseMillis(startTime.format());
        // Cached records for the day start the clip at once. Otherwise the whole day is queried
        // off the UI thread, and the reply arrives in onQueryRecord.
        ArrayList<LOGIC_RECORD_INFO> records = findDayRecords(currentDid, currentChannel, 0, selectedYear, selectedMonth, selectedDay);
        if (records != null && records.size() > 0) {
            playRecords(records);
        } else {
            final LOGIC_TIME rstart = new LOGIC_TIME();
            rstart.year = startTime.year;
            rstart.month = startTime.month;
            rstart.day = startTime.day;
            rstart.hour = 0;
            rstart.minute = 0;
            rstart.second = 0;
            final LOGIC_TIME rend = new LOGIC_TIME();
            rend.year = startTime.year;
            rend.month = startTime.month;
            rend.day = startTime.day;
            rend.hour = 23;
            rend.minute = 59;
            rend.second = 59;
            new Thread() {
                public void run() {
                    logic.queryRecord(currentDid, currentChannel, 0, rstart, rend, initialDeviceIndex);
                }
            }.start();
        }

        // The clip controls stay locked and cutFrame stays shown until resetPlayback undoes both.
        clipLayout.setClickable(false);
        decodeHandler.sendEmptyMessage(2);
        cutFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses the UI changes made by startPlayback2 and marks decoding as failed.
     */
    private void resetPlayback() {
        decodeFailed = true;
        loadingProgress.setProgress(0);
        cutFrame.setVisibility(View.GONE);
        clipLayout.setClickable(true);
        decodeHandler.sendEmptyMessage(3);
    }

    /**
     * Refused while isBusy (frames are being written by MediaStorage) or while a clip is in
     * progress.
     */
    private void openDeviceChooser() {
        if (isBusy) {
            ToastUtils.show(this, R.string.alertMsg39);
            return;
        }
        if (isClipping) {
            ToastUtils.show(context, R.string.playback_clipping);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, DeviceManageActivityTwo.class);
        intent.putExtra("IsRealPlayer", "BackPlayerActivity");
        intent.putExtra("DevicesList", true);
        intent.putExtra("DevFavorite", false);
        intent.putExtra("ChanFavorite", true);
        intent.putExtra("FavoriteRealPlay", false);
        intent.putExtra("DevHistory", true);
        intent.putExtra("IsSingleChannel", false);
        intent.putExtra("IsSingleDevice", false);
        // Channels without a device are left out of the list that is handed on. If channelList is
        // null, the extra is not set at all.
        if (channelList != null) {
            ArrayList<ChannelInfo> tmp = new ArrayList<ChannelInfo>();
            for (ChannelInfo channel : channelList) {
                if (channel.getDevice() != null) {
                    tmp.add(channel);
                }
            }
            intent.putExtra("BackPlayerActivity", tmp);
        }
        startActivityForResult(intent, 0);
    }

    @Override
    public void onServerStateChange(LOGIC_SERVER_STATE state) {

    }

    @Override
    public void onDeviceStateChange(int did, LOGIC_DEVICE_STATE state) {
        // Only offline transitions are acted on. A device shown in several windows yields one
        // message per window, with the window index as obj.
        if (!state.online) {
            if (playerList != null && playerList.size() > 0) {
                for (PlayWindow player : playerList) {
                    if (player.getDid() == did) {
                        Message msg = new Message();
                        msg.obj = playerList.indexOf(player);
                        msg.what = 1;
                        uiHandler.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * Distance between the first two pointers, for example (0,0) and (30,40) give 50. With fewer
     * than two pointers getX(1) throws, and baseZoomDistance is returned so the zoom ratio stays
     * 1.
     */
    private float getFingerDistance(MotionEvent event) {
        float mScale;
        try {
            double x = event.getX(0) - event.getX(1);
            double y = event.getY(0) - event.getY(1);
            mScale = (float) Math.sqrt(x * x + y * y);
        } catch (Exception e) {
            e.printStackTrace();
            mScale = baseZoomDistance;
        }
        return mScale;
    }

    /**
     * labelThree is the lock and must be non-null before this runs, or synchronized throws
     * NullPointerException.
     */
    private void handleRecordList(ArrayList<LOGIC_RECORD_INFO> list, final int did, final int channel,
                                  LOGIC_TIME st, LOGIC_TIME et, int streamType, int stype) {

        synchronized (labelThree) {
            final LOGIC_TIME start;
            // When isAfterLastRecord is true, the start snaps back to the last record's start.
            // get(size - 1) then needs a non-empty list.
            if (isAfterLastRecord(st.format(), list)) {
                start = list.get((list.size() - 1)).start;
            } else {
                start = st;
            }
            // Outside full screen, only the currently selected device and channel are started. In
            // full screen, any reply plays.
            if (!isFullScreen) {
                if (currentDid == did && currentChannel == channel) {
                    playRecord(did, channel, streamType, start, et, list, stype);
                }
            } else {
                playRecord(did, channel, streamType, start, et, list, stype);
            }
        }
    }

    /**
     * The orientation is applied via setScreenMode before the superclass handles the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 检测屏幕的方向：纵向或横向
        int screenMode = newConfig.orientation;
        setScreenMode(screenMode);
        Log.i("BackPlayerActivity", "onConfigurationChanged()" + screenMode);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * An empty list does nothing. A negative return is reported through decodeHandler. On success,
     * stream data starts going to a MediaStorage file before the control code is sent.
     */
    private void playRecords(ArrayList<LOGIC_RECORD_INFO> list) {
        if (list.size() > 0) {
            int ret = logic.startPlayBack(currentDid, currentChannel,
                    0, startTime, endTime, list, false);
            if (ret < 0) {
                HandlerUtils.send(decodeHandler, 1);
            } else {
                currentFilePath = MediaStorage.startRecording(currentWindow
                        .getRecordId());
                decodeHandler.sendEmptyMessage(2);
                logic.controlPlayBack(currentDid, currentChannel, 0, 4);
            }
        }
    }

    private void showPlayingState() {
        pauseIcon.setImageResource(R.drawable.suspend);
        pauseText.setText(R.string.playerview_realplayer_tool_stop);
        pauseText.setTextColor(getResources().getColor(R.color.play_text_color));
        playSpeed = 1;
        messageText.setText("");
    }

    /**
     * Looks up the day in the cache first. Unlike startPlayback2, the fallback query runs on the
     * calling thread.
     */
    private void queryDayRecords() {
        // 查询整天录像
        LOGIC_TIME start = new LOGIC_TIME();
        start.year = endTime.year;
        start.month = endTime.month;
        start.day = endTime.day;
        start.hour = 0;
        start.minute = 0;
        start.second = 0;
        LOGIC_TIME end = new LOGIC_TIME();
        end.year = startTime.year;
        end.month = startTime.month;
        end.day = startTime.day;
        end.hour = 23;
        end.minute = 59;
        end.second = 59;
        int streamType = currentWindow.getStreamType();
        ArrayList<LOGIC_RECORD_INFO> records = findDayRecords(currentDid, currentChannel, streamType, end.year, end.month, end.day);
        if (records != null && records.size() > 0) {
            handleRecordList(records, currentDid, currentChannel, startTime, end, streamType, currentStreamType);
        } else {
            logic.queryRecord(currentDid, currentChannel, streamType, start, end, initialDeviceIndex);
        }
    }

    /**
     * Clears isBusy and resets the record button before the common stopped-state UI.
     */
    private void showStoppedState() {
        if (isBusy) {
            isBusy = false;
            playIconRight.setImageResource(R.drawable.video);
            recordText.setTextColor(getResources().getColor(R.color.play_text_color));
        }
        messageText.setText("");
        playIconRight.setImageResource(R.drawable.video);
        recordText.setTextColor(getResources().getColor(R.color.play_text_color));
        pauseIcon.setImageResource(R.drawable.suspend_gray);
        pauseText.setText(R.string.playerview_realplayer_tool_stop);
        pauseText.setTextColor(getResources().getColor(R.color.play_text_color));
        disableControls();
    }

    /**
     * Seek failures are logged and swallowed, so callers get no error.
     */
    private void seekPlayBack(int did, int ch, int streamType, LOGIC_TIME time) {
        try {
            logic.seekPlayBack(did, ch, streamType, time);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends control code 1 only to windows holding a device (did > 0) that are in play state 1.
     */
    @Override
    protected void onStop() {
        if (isPlaying) {
            for (PlayWindow window : playerList) {
                int did = window.getDid();
                int ch = window.getChannel();
                int streamType = window.getStreamType();
                if (did > 0 && window.getPlayState() == 1) {
                    logic.controlPlayBack(did, ch, streamType, 1);
                }
            }
        }
        super.onStop();
    }

    @Override
    protected void onRestart() {

        if (isPlaying) {
            if (!isFullScreen) {
                refreshSlideViews();
                currentWindow.setPlayState(-1);
            }

            for (PlayWindow window : playerList) {
                int did = window.getDid();
                int ch = window.getChannel();
                int streamType = window.getStreamType();
                if (did > 0) {
                    // With controls visible, the surface is stretched back to fill its frame, and
                    // the overlay is hidden when the thumbnail is showing.
                    if (controlsVisible) {
                        if (window.getOverlay() != null
                                && window.getThumbnail() != null
                                && window.getThumbnail().getVisibility() == View.VISIBLE) {
                            window.getOverlay().hide();
                        }
                        SurfaceView surfaceView = window.getSurfaceView();
                        if (surfaceView != null) {
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView
                                    .getLayoutParams();
                            params.setMargins(0, 0, 0, 0);
                            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
                            surfaceView.setLayoutParams(params);
                        }
                    }
                    // Code 0 is sent first and then the code from getSpeedCode(), so the speed
                    // chosen before stopping is sent again.
                    logic.controlPlayBack(did, ch, streamType, 0);
                    int speed = getSpeedCode();
                    logic.controlPlayBack(did, ch, streamType, speed);
                }
            }
        }
        super.onRestart();

    }

    @Override
    public void onQueryRecord(int did, int channel, int streamType,
                              ArrayList<LOGIC_RECORD_INFO> list, int qrParam) {
        try {
            PlayWindow currentWindow = findChannelWindow(did, channel);
            int window = playerList.indexOf(currentWindow);
            // If the window is not found, indexOf gives -1 and get(-1) throws. The catch swallows
            // it and nothing is cached.
            int type = (Integer) hourItemMaps.get(window).get("type");
            // Replies whose qrParam differs from initialDeviceIndex, or whose window row has type
            // 2, are ignored. queryRecord calls pass initialDeviceIndex as their last argument so
            // that their replies match.
            if (qrParam == initialDeviceIndex && type != 2) {
                // Results are cached under the selected date, not the date of the query.
                cacheRecords(did, channel, streamType, selectedYear, selectedMonth,
                        selectedDay, list);
                cacheDirInfos(did, channel, streamType, list);

                if (list.size() == 0) {
                    if (isClipping && streamType == 0) {
                        if (did == currentDid && channel == currentChannel) {
                            playRecords(recordList);
                        }
                    } else {
                        dispatchDayRecords(did, channel, streamType, window);
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        Log.i("RealPlayerActivity", "onQueryRecord() did: " + did + " channel: "
                + channel + " size: " + list.size() + " qrParam: " + qrParam);
    }

    @Override
    public void onPlayBackAudio(int did, int channel, int streamType,
                                LOGIC_TIME time, LOGIC_AFRAME_INFO info, byte[] data) {
        try {
            // Audio is written only at normal speed, for the selected channel, with audio enabled
            // and a track present.
            if (playSpeed == 1 && did == currentDid
                    && channel == currentChannel && audioEnabled
                    && audioTrack != null) {
                if (playSpeed == 1) {
                    audioTrack.write(data, 0, data.length);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onPlayBackDecoderYUV(int did, int channel, int streamType,
                                     LOGIC_TIME time, LOGIC_VFRAME_INFO info, byte[] yuv_y, byte[] yuv_u,
                                     byte[] yuv_v) {
        try {
            // Frames are dropped while the date is switching. During clipping, only the selected
            // channel stops drawing and other windows keep rendering.
            if(time!=null && !isDateSwitching) {
                PlayWindow window = findChannelWindow(did, channel);
                int index = playerList.indexOf(window);

                if (currentDid == did && currentChannel == channel) {
                    if (!isClipping) {
                        window.getRenderer().drawFrame(yuv_y, yuv_u, yuv_v, info.width, info.height, info.width);
                    }
                } else {
                    window.getRenderer().drawFrame(yuv_y, yuv_u, yuv_v, info.width, info.height, info.width);
                }
                notifyWindowVisible(index);
            }
            Log.i("BackPlayerActivity", "onPlayBackDecoderYUV did: " + did + " channel: " + channel + " streamType:" + streamType + " m_isStopVideo:" + isDateSwitching + " time：" + time.format());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onPlayBackVideo(int did, int channel, int streamType,
                                LOGIC_TIME time, LOGIC_VFRAME_INFO info, byte[] data) {

        try {
            PlayWindow window;
            int index;
            if (info.frameType == 0) {
                if (!isClipping) {
                    window = findChannelWindow(did, channel);
                    window.setFrameData(data);
                    window.setWidth(info.width);
                    window.setHeight(info.height);

                    // Any play state other than 1 counts as not started. The first key frame after
                    // a reset (such as setPlayState(-1)) reruns this start-up sequence once and
                    // then sets state 1.
                    if (window.getPlayState() != 1 && isReady) {
                        index = playerList.indexOf(window);
                        window.setPlayState(1);
                        Message msg = new Message();
                        msg.obj = index;
                        msg.what = 4;
                        uiHandler.sendMessage(msg);
                        window.setEncodeType(info.encodeType);

                        Message msg1 = new Message();
                        msg1.obj = index;
                        msg1.what = 1;
                        handlerNine.sendMessage(msg1);

                        timeHandler.sendEmptyMessage(1);
                        msg1 = new Message();
                        msg1.what = 2;
                        msg1.obj = index;
                        uiHandler.sendMessage(msg1);

                        if (!isFullScreen) {
                            msg = new Message();
                            msg.obj = index;
                            msg.what = 5;
                            uiHandler.sendMessage(msg);
                        }

                    }
                }

            }


            // Saving starts only at a key frame (frameType 0), so the stored stream never begins
            // mid-group. hasKeyFrame stays set afterwards and is not reset here.
            if (isBusy) {
                if (info.frameType == 0) {
                    hasKeyFrame = true;
                }
                if (hasKeyFrame) {
                    if (currentDid == did && currentChannel == channel) {
                        MediaStorage.insertVideoFrame(data, data.length, info.width,
                                info.height, info.fps, info.encodeType);

                    }
                }
            }
            // currentTime follows only frames dated on the selected day. startPlayback2 builds the
            // clip window from it.
            if (!isClipping) {
                int year = time.year;
                int month = time.month;
                int day = time.day;
                if (year == selectedYear && month == selectedMonth && day == selectedDay) {
                    currentTime = time;
                }
            }
            if (isClipping && streamType == 0) {
                if (currentDid == did && currentChannel == channel) {
                    handleVideoData(data, info, time);
                }
            } else if ((data == null || data.length == 0) && !isClipping) {
                if (currentDid == did && currentChannel == channel) {
                    if (!timeScroller.getIsScroll()) {
                        LOGIC_TIME t = new LOGIC_TIME();
                        t.year = selectedYear;
                        t.month = selectedMonth;
                        t.day = selectedDay;
                        Message msg = new Message();
                        msg.obj = t.format();
                        msg.what = 5;
                        timeHandler.sendMessage(msg);
                    }
                }
            }
            // Per-frame handling is skipped in full screen and while the date is being switched.
            if (!isFullScreen && !isDateSwitching) {
                handleVideoFrame(did, channel, streamType, time, info, data);
            }

            // This is a one-shot request: the flag is cleared before decoding, so each request
            // renders a single frame from the window's stream buffer.
            if (isRecordingLocal) {
                isRecordingLocal = false;
                byte[] streamData = currentWindow.getStreamBuffer();
                LOGIC_AVDECODE avDecode = logic.codestream2yuv(streamData,
                        info.encodeType, info.width, info.height);
                byte[] yuv_y = avDecode.y;
                byte[] yuv_u = avDecode.u;
                byte[] yuv_v = avDecode.v;
                if (yuv_y != null && yuv_u != null && yuv_v != null) {
                    renderFrame(info, yuv_y, yuv_u, yuv_v);
                }
            }

            if (currentDid == did && currentChannel == channel
                    && !isClipping) {
                if (!timeScroller.getIsScroll()) {
                    // 刷新播放状态
                    long nowts = System.currentTimeMillis();
                    // Throttles time updates to at most one per second. At 25 fps that is one
                    // message per 25 frames. Empty frames never advance the clock.
                    if (nowts - lastProgressTime >= 1000L && data.length > 0) {
                        lastProgressTime = nowts;
                        String s = time.format();
                        Message msg = new Message();
                        msg.obj = s;
                        msg.what = 0;
                        HandlerUtils.send(timeHandler, msg);
                    }
                }
            }
            // Saves whenever the second is a multiple of 10 or at least 10 past lastSecond. For
            // example, after a save at :30 the next one comes at :40. lastSecond is wound back to
            // 0 at 50 so that :00 through :09 of the next minute do not look like a backwards
            // jump.
            if ((time.second - lastSecond >= 10) || time.second % 10 == 0) {
                lastSecond = time.second;
                if (lastSecond == 50) {
                    lastSecond = 0;
                }
                saveCacheData(streamType, time.year, time.month, time.day, time.hour, time.minute, time.second);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("BackPlayerActivity", "onPlayBackVideo()  did : " + did + " channel: " + channel + " streamType: " + streamType + " encodeType: " + info.encodeType);
    }

    /**
     * Only an "isFromActivity" value of "MainActivity" (or null) restores saved state. Any other
     * value, including a missing key (which yields ""), takes the alarm branch and needs "did",
     * "channel" and "alarmTime".
     */
    private void restoreFromBundle(Bundle b) {
        try {
            String from = b.getString("isFromActivity", "");
            if (from == null || from.equals("MainActivity")) {
                String data = prefs.getString("cacheData", "");
                if (data == null || data.equals("")) {
                    int cc = prefs.getInt("channel", 0);
                    int pastYear = prefs.getInt("startYear", 0);
                    int pastMonth = prefs.getInt("startMonth", 0);
                    int pastDay = prefs.getInt("startDay", 0);
                    int pastHour = prefs.getInt("startHour", 0);
                    int pastMinute = prefs.getInt("startMinute", 0);
                    int pastSecond = prefs.getInt("startSecond", 0);
                    String djLsh = prefs.getString("djLsh", " ");
                    int deviceId = DeviceManager.getInstance().getDid(djLsh);
                    if (deviceId > 0) {
                        initWindows(deviceId, cc, pastYear, pastMonth, pastDay, pastHour, pastMinute, pastSecond);
                    }
                } else {
                    // Exactly four windows are always built. Entries past the array length become
                    // empty windows, and entries past the fourth are ignored.
                    JSONArray devices = new JSONArray(data);
                    int i = 0;
                    while (i < 4) {
                        PlayWindow pw = new PlayWindow();
                        if (i < devices.length()) {
                            JSONObject tmp = devices.getJSONObject(i);
                            String djLsh = tmp.getString("djLsh");
                            int did = DeviceManager.getInstance().getDid(djLsh);
                            int ch = tmp.getInt("channel");
                            logic.getDeviceState(did);
                            ChannelInfo deviceInfo = new ChannelInfo();
                            deviceInfo.setRecordType(did);
                            // The JSON channel is 0-based while ChannelInfo is 1-based, so stored
                            // channel 0 shows as channel 1.
                            deviceInfo.setChannelNo(ch + 1);
                            DeviceConfig config = DeviceManager.getInstance()
                                    .getDeviceConfig(did);
                            // A device without a config still gets a window, but it is left out of
                            // channelList, so it does not count toward the layout size below.
                            if (config != null) {
                                channelList.add(deviceInfo);
                                deviceInfo.setDevice(config);
                            }
                            pw.setChannelInfo(deviceInfo);
                            pw.setChannel(ch);
                            pw.setDid(did);

                            // Every entry overwrites the selected date, so the date of the last
                            // stored entry wins.
                            selectedYear = tmp.getInt("year");
                            selectedMonth = tmp.getInt("month");
                            selectedDay = tmp.getInt("day");
                            selectedHour = tmp.getInt("hour");
                            selectedMinute = tmp.getInt("minute");
                            selectedSecond = tmp.getInt("second");

                            bindRenderer(pw, i);
                        }
                        pw.setPlayState(-1);
                        pw.setMode(1);
                        playerList.add(pw);
                        i++;
                    }
                }
            } else {
                int did = b.getInt("did", 0);
                int ch = b.getInt("channel", 0);
                // With the default "" the substring calls throw StringIndexOutOfBoundsException.
                // The outer catch then ends the restore with no windows set up.
                String alarmTime = b.getString("alarmTime", "");
                // alarm time is laid out as yyyy-MM-dd HH:mm:ss
                initWindows(did, ch - 1, HandlerUtils.parseInt(alarmTime.substring(0, 4), 0),
                        HandlerUtils.parseInt(alarmTime.substring(5, 7), 0),
                        HandlerUtils.parseInt(alarmTime.substring(8, 10), 0),
                        HandlerUtils.parseInt(alarmTime.substring(11, 13), 0),
                        HandlerUtils.parseInt(alarmTime.substring(14, 16), 0),
                        HandlerUtils.parseInt(alarmTime.substring(17, 19), 0));
                if (channelList.size() == 0) {
                    return;
                }
                int windows = channelList.size();
                applyWindowLayout(windows);
                if (windows == 1) {
                    isFullScreen = false;
                }
                selectWindow(0);
                setQueryDate(currentYear, currentMonth, connectionState, selectedHour, selectedMinute, selectedSecond, true);
            }
            int windows = channelList.size();
            // With no channels nothing is laid out or queried. A single channel forces
            // isFullScreen off.
            if (windows == 0) {
                return;
            } else if (channelList.size() == 1) {
                isFullScreen = false;
            }
            applyWindowLayout(windows);
            selectWindow(0);
            // connectionState receives the selected day here, and it is passed to setQueryDate as
            // the day.
            currentYear = selectedYear;
            currentMonth = selectedMonth;
            connectionState = selectedDay;
            setQueryDate(currentYear, currentMonth, connectionState, selectedHour, selectedMinute, selectedSecond, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
