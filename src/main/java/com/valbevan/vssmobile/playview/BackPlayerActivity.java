package com.valbevan.vssmobile.playview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;
import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.LOGIC_AFRAME_INFO;
import com.valbevan.mobilelogic.LOGIC_AVDECODE;
import com.valbevan.mobilelogic.LOGIC_DEVICE_STATE;
import com.valbevan.mobilelogic.LOGIC_INT;
import com.valbevan.mobilelogic.LOGIC_RECORD_INFO;
import com.valbevan.mobilelogic.LOGIC_SERVER_STATE;
import com.valbevan.mobilelogic.LOGIC_TIME;
import com.valbevan.mobilelogic.LOGIC_VFRAME_INFO;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.LogicPlayBackListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.adapter.PlaybackPagerAdapter;
import com.valbevan.vssmobile.adapter.ViewPagerAdapter;
import com.valbevan.vssmobile.common.RoundProgressBar;
import com.valbevan.vssmobile.common.ToastUtils;
import com.valbevan.vssmobile.database.SettingDbManager;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.device.ListenerManager;
import com.valbevan.vssmobile.home.devices.DeviceManageActivityTwo;
import com.valbevan.vssmobile.media.AlbumManager;
import com.valbevan.vssmobile.media.MediaStorage;
import com.valbevan.vssmobile.model.ActionType;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.model.DeviceSettings;
import com.valbevan.vssmobile.model.DirInfo;
import com.valbevan.vssmobile.model.PlayWindow;
import com.valbevan.vssmobile.utils.Analytics;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.utils.DensityUtils;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.ScaleScrollView;
import com.valbevan.vssmobile.utils.TimeSegment;
import com.valbevan.vssmobile.view.CalendarView;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import com.valbevan.vssmobile.view.EasyPickerView;
import com.valbevan.vssmobile.view.WeekDayView;
import com.valbevan.vssmobile.view.WindowSlidePager;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 录像回放主Activity
/**
 * 录像回播
 */
public class BackPlayerActivity extends BaseActivity implements View.OnClickListener, LogicListener, LogicPlayBackListener {

    // 暂停/播放
    ImageView pauseIcon;
    TextView pauseText;

    //音频控制
    ImageView playIconMiddle;
    TextView playTextMiddle;

    //选择码流
    private LinearLayout controlBar;
    private ImageView anchorView;
    private TextView snapshotText;

    /**
     * Set true after a successful startPlayBack in playRecord or after startPlayback, and false
     * after stopPlayback or stopBackPlay. The rate menu, the pause toggle, the clip button and
     * snapshots all check it before acting.
     */
    boolean isPlaying;

    /**
     * Date and time that a query or a resume starts from. Frame callbacks never move it.
     * seekToTime, onWindowSelected, refreshWindow, the time scroller and the date picker copy it
     * from currentTime or from the chosen value before calling setQueryDate, and both record
     * caches are looked up under selectedYear, selectedMonth and selectedDay.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private int selectedHour;
    private int selectedMinute;
    private int selectedSecond;

    private Context context;

    private final int maxChannels = 0;
    private final int maxWindows = 1;
    private final int gridRows = 2;
    private final int gridColumns = 3;
    private final int cellPaddingA = 4;
    private final int cellPaddingB = 5;
    private final int cellMarginA = 6;
    private final int cellMarginB = 7;
    private final int iconSizeA = 8;
    private final int iconSizeB = 9;
    private final int textSizeA = 10;
    private final int textSizeB = 11;
    private final int barHeightA = 12;
    private final int barHeightB = 13;
    private final int barWidthA = 14;
    private final int barWidthB = 15;
    private final int timeScaleStep = 16;
    private final int timeScaleMax = 0;
    private final int timeScaleMin = 1;
    private final int timeTickCount = 2;
    private final int timeTickSpacing = 3;
    private final int seekStepSmall  = 4;
    private final int seekStepLarge = 5;

    private final int speedLevelCount                        = 0;
    private final int defaultSpeedIndex = 1;
    private final int frameRateLimit = 2;
    private final int bufferSizeA = 3;
    private final int bufferSizeB = 0;
    private final int retryLimit = 1;
    private final int retryDelay = 0;
    private final int snapshotQuality = 1;
    private final int fileNameLimit = 3;
    private final int timeoutMillis = 4;
    private final float zoomMinScale = 2.0f;
    private final float zoomMaxScale                            = 1f;
    private final float zoomStepScale = 0.5f;
    private final int tickLabelSize                        = 0;
    private final int tickLabelGap                        = 1;
    private final int tickLineLength                        = 2;
    /**
     * Records for the clip being exported. startPlayback2 clears it when a clip starts.
     * cacheRecords fills it only for stream 0 while isClipping, and only with records whose start
     * and end text differ. It is handed to playRecords when onQueryRecord receives the empty list
     * for the focused channel.
     */
    private ArrayList<LOGIC_RECORD_INFO> recordList = new ArrayList<LOGIC_RECORD_INFO>();

    /**
     * While true and playSpeed is 1, onPlayBackAudio writes the focused channel's PCM data into
     * audioTrack. toggleAudio, onWindowSelected and the custom range setting switch it.
     */
    private boolean audioEnabled = false;
    /**
     * Second of the last frame whose position onPlayBackVideo saved through saveCacheInfo; it
     * throttles those writes to roughly every ten seconds of video.
     */
    private int lastSecond = 0;

    private DeviceUINavigationBar navBar = null;
    TextView channelNameView = null;
    TextView messageText = null;
    LinearLayout controlLayout = null;
    LinearLayout rateControlLayout = null;
    LinearLayout rateLayout = null;
    ImageView rateDown = null;
    LinearLayout rateControlLayout02 = null;
    LinearLayout rateLayout02 = null;
    ImageView rateDown02 = null;
    LinearLayout bottomRowOne = null;
    LinearLayout bottomRowTwo = null;
    /**
     * True while a local recording of the focused window runs (toggleRecord). While it is set,
     * date picking, window switching, device choice, stream choice and leaving the activity only
     * show a toast.
     */
    boolean isBusy = false;
    boolean exiting = false;
    /**
     * Last bitmap built by renderFrame for a snapshot. takePhoto saves it and reports failure
     * while it is still null.
     */
    Bitmap currentFrame = null;
    AudioTrack audioTrack = null;
    /**
     * Clip length in milliseconds. startPlayback2 ends the clip 10000 ms after its start, and
     * handleVideoData turns the elapsed time into a percentage of these ten seconds.
     */
    private long playbackOffset = 10000L;
    /**
     * Set by resetPlayback when the clip panel is closed. The next clip frame in handleVideoData
     * then posts decodeHandler message 3, which deletes the partial file and resumes normal
     * playback.
     */
    private boolean decodeFailed = false;
    /**
     * Year, month and day shown in the date picker and passed to setQueryDate by several callers;
     * queryDay holds the day of month.
     */
    private int currentYear = 0;
    private int currentMonth = 0;
    private int queryDay = 0;
    /**
     * Snapshot request. A photo click sets it, and the next onPlayBackVideo call clears it,
     * decodes the focused window's stored key frame to YUV and hands it to renderFrame, whose
     * bitmap frameHandler then saves.
     */
    private boolean isRecordingLocal = false;
    /**
     * Pinch ratio. During a zoom move it becomes lastScaleFactor times the current finger distance
     * over baseZoomDistance, and the move handler keeps it at 1 or more.
     */
    private double sampleRateA = 1.0;
    private double lastScaleFactor = 1.0;
    /**
     * Finger distance at the previous applied zoom step. Each applied step measures it again, so
     * the next gap is measured from the last step, not from the start of the pinch.
     */
    float baseZoomDistance = 1.0f;
    private final int maxPlaybackSpeed = 0;
    /**
     * Playback rate: 0.5, 1 or 2. speedToCode turns it into the controlPlayBack command (2, 0 and
     * 3), and getStartPlayTime2 scales elapsed wall time by it.
     */
    private float playSpeed = 1.0f;
    /**
     * Set by the first key frame (frameType 0) seen during a local recording. Frames are written
     * only from then on, and a recording stopped without one is deleted.
     */
    private boolean hasKeyFrame = false;
    /**
     * Stream that single-window playback uses and that the stream button shows: 0 shows the
     * main-stream icon and text, any other value the sub stream. queryRecords applies it to the
     * windows only in single-window mode.
     */
    private int defaultStreamType = 1;

    private Calendar calendar;

    /**
     * Position of the last frame, from any channel, whose date equals the selected day and that
     * arrived outside clipping. Playback resumes from here when the layout, window, stream or clip
     * state changes. setQueryDate overwrites it when its flag is true.
     */
    private LOGIC_TIME currentTime = new LOGIC_TIME();

    Logic logic;
    /**
     * True while the focused video is enlarged. zoomSurfaceView2 and the software pinch set it; a
     * shrink back to frame size, uiHandler message 15, or a pinch back to the minimum clears it.
     * While it is set, the pager does not swipe, one-finger moves pan the SurfaceView, and a
     * double tap on a hard-decoded window does not switch layout.
     */
    private boolean controlsVisible;
    /**
     * Scale added per outward software pinch step on the YUV renderer, and passed to
     * shrinkToBounds for inward steps.
     */
    private float scaleFactor = 0.1f;
    /**
     * Rotation limit for the software renderer. handleTouch recomputes it from the scale on each
     * ACTION_UP and also compares it during a pinch inward.
     */
    private float scrollPosition = 1.5f;
    private ArrayList<TextView> loadingTexts = new ArrayList<TextView>();
    private ArrayList<ProgressBar> progressBars = new ArrayList<ProgressBar>();
    private ArrayList<RelativeLayout> cellLayouts = new ArrayList<RelativeLayout>();
    private ArrayList<FrameLayout> windowFrames = new ArrayList<FrameLayout>();
    private ArrayList<FrameLayout> frameLayouts = new ArrayList<FrameLayout>();
    private ArrayList<ChannelInfo> channelList = new ArrayList<ChannelInfo>();

    private final int listCapacity = 4;
    /**
     * Holds four PlayWindow slots once channels are set: onActivityResult, restoreFromBundle and
     * initWindows each add exactly four, and slots beyond the chosen channels get no device or
     * channel set.
     */
    private ArrayList<PlayWindow> playerList = new ArrayList<PlayWindow>();
    /**
     * Per-day record cache: maps keyed by "did", "channel", "streamType", "year", "month" and
     * "day", with the list under "records". queryRecords adds an entry with an empty list before
     * it starts a query, and cacheRecords appends the answers into that same list.
     */
    private ArrayList<HashMap<String, Object>> dayRecordCache = new ArrayList<HashMap<String, Object>>();
    /**
     * Window that has the focus; selectWindow sets it together with currentDid and currentChannel,
     * which the callbacks compare against to find the focused channel.
     */
    private PlayWindow currentWindow = new PlayWindow();
    private int currentDid = 0;
    private int currentChannel = 0;
    /**
     * Index of the window last tapped or paged to. onSlideEnd compares it with the pager page and
     * uiHandler with windowId. selectedIndex, which selectWindow sets, is the index most layout
     * code uses.
     */
    private int selectedWindow = 0;
    /**
     * True while the grid of several windows is shown, false for the single window in the pager.
     * applyWindowLayout, applyPlayMode and resetToSelectedTime switch it.
     */
    private boolean isFullScreen = true;
    /**
     * Time-bar cache with the same keys as dayRecordCache, holding a DirInfo list under
     * "dirInfos"; cacheDirInfos fills it and updateTimeBar draws from it.
     */
    private ArrayList<HashMap<String, Object>> dayDirCache = new ArrayList<HashMap<String, Object>>();
    /**
     * One map per pager page. "type" is MODE_LOADING, MODE_VIDEO, MODE_LOADNONE, MODE_ADD, or 4
     * after a playback timeout. The pages draw their overlay from it, and uiHandler message 1
     * counts the pages of type 2.
     */
    private ArrayList<HashMap<String, Object>> hourItemMaps = new ArrayList<HashMap<String, Object>>();
    private int itemCursor = 0;
    private ArrayList<View> pageViewList = new ArrayList<View>();
    private long lastTapTime = 0;
    /**
     * Query generation, passed as the last argument of queryRecord. stopQueryRecords2 increments
     * it, so onQueryRecord drops answers that still carry an older value.
     */
    private int initialDeviceIndex = 0;
    /**
     * The yyyy-MM-dd part of the time most recently shown in dateText.
     */
    private String currentPath = "";
    /**
     * Calendar last pushed to the time scroller; dateHandler compares each new calendar against it
     * and skips updates closer than 500 ms.
     */
    private Calendar selectedCalendar = null;
    private AlertDialog calendarDialog;
    private CalendarView calendarView;
    private TextView dateText;
    private TextView dialogText;
    /**
     * False while the pager slides. Meanwhile onPlayBackVideo does not mark a window as playing,
     * and PlayerTouchListener ignores touches.
     */
    private boolean isReady = true;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Clip range that startPlayback2 computes and that playRecords and queryDayRecords read;
     * endTime is kept on the same day as startTime.
     */
    private LOGIC_TIME startTime = new LOGIC_TIME();
    private LOGIC_TIME endTime = new LOGIC_TIME();
    private int screenWidth = 0;
    /**
     * Resume entries keyed by "did", "channel" and "streamType". Each holds the last played
     * LOGIC_TIME under "time" and the wall-clock milliseconds of that moment under "stopTime";
     * getStartPlayTime2 adds the time elapsed since then to resume. Code that touches the list
     * synchronizes on it.
     */
    private ArrayList<HashMap<String, Object>> cachedRecords = new ArrayList<HashMap<String, Object>>();
    private String startDateText = "";
    /**
     * Monitor held while bgBitmapDecode converts a stored frame.
     */
    private String decodeLock = "";
    /**
     * Intrinsic width of the rate icon, measured in initViews2. The rate popup is twice this wide
     * and offset by a third of it.
     */
    private int rateIconWidth = 0;
    private int endIndex = 0;
    /**
     * Set when the stored settings carry the custom range flag 1. Audio starts switched on, and
     * uiHandler message 2 turns it back on whenever a window starts playing.
     */
    private boolean isRangeSet = false;
    /**
     * Four no-video timers, one per window. schedulePrimaryTimeout arms one after a record query,
     * and handlerNine replaces it when the first answer arrives.
     */
    private ArrayList<Timer> primaryTimers = new ArrayList<Timer>();
    /**
     * Four playback timers, one per window. playRecord arms one after startPlayBack, and the first
     * key frame has handlerNine replace it.
     */
    private ArrayList<Timer> secondTimerList = new ArrayList<Timer>();
    private ScaleScrollView timeScroller;
    /**
     * One GL view and one YUV renderer per window, in the order addGlView created them;
     * bindRenderer attaches them by window index.
     */
    private ArrayList<GLSurfaceView> glViews = new ArrayList<GLSurfaceView>();
    private ArrayList<YuvFrameRenderer> yuvRenderers = new ArrayList<YuvFrameRenderer>();
    /**
     * Full-screen backdrop shown behind the date, rate and stream menus; each menu's dismiss
     * listener dismisses it too.
     */
    private PopupWindow dropdownPopup = null;
    /**
     * Monitor shared by cacheRecords and findDayRecords.
     */
    private String cacheLock = "";
    /**
     * Monitor shared by cacheDirInfos and findDirInfos.
     */
    private String dirCacheLock = "";
    /**
     * Monitor held by handleRecordList while it picks the start time and starts playback.
     */
    private String labelThree = "";
    /**
     * File that the clip is written to, returned by MediaStorage.startRecording in playRecords.
     * Its existence decides the success toast, and cancelling deletes it.
     */
    private String currentFilePath = "";
    /**
     * File of the local recording started by toggleRecord; it is deleted when the recording ends
     * without a key frame.
     */
    private String labelFive = "";
    private AlertDialog checkDialog = null;
    /**
     * Largest SurfaceView size a hardware-decoded zoom may reach, set by scaleToRatio.
     */
    private int maxWidth = 0;
    private int maxHeight = 0;

    private RoundProgressBar loadingProgress;
    private LinearLayout clipLayout;
    private FrameLayout cutFrame;
    /**
     * True from the start of a clip export in startPlayback2 until handleVideoData sees the clip's
     * last frame or decodeHandler message 3 cancels it. Most controls refuse to act while it is
     * set.
     */
    private boolean isClipping;

    /**
     * 视图测量完成后，将其尺寸设置为播放窗口的显示区域
     */
    private class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

        PlayWindow window = null;
        SurfaceView surfaceView = null;

        PreDrawListener(PlayWindow window, SurfaceView surface) {
            this.window = window;
            this.surfaceView = surface;
        }

        @Override
        public boolean onPreDraw() {
            int surfaceWidth = surfaceView.getMeasuredWidth();
            int surfaceHeight = surfaceView.getMeasuredHeight();
            window.setPreviewRect(new Rect(0, 0, surfaceWidth, surfaceHeight));
            // Removing the listener means the preview rectangle is taken from the first measured
            // size only, so later size changes of the SurfaceView do not update it. Returning true
            // lets the draw go ahead.
            surfaceView.getViewTreeObserver().removeOnPreDrawListener(this);
            return true;
        }
    }

    /**
     * Moves the time scroller to the latest calendar; any exception here is swallowed.
     */
    private Handler dateHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0: {
                        // Skips the update when the new time is within 500 ms of the last one
                        // pushed. Example: last 10:00:00.000 and new 10:00:00.300 is skipped,
                        // while 10:00:01.000 is pushed.
                        if (selectedCalendar == null || Math.abs(calendar.getTimeInMillis() - selectedCalendar.getTimeInMillis()) > 500) {
                            selectedCalendar = calendar;
                            timeScroller.setCalendar(calendar);

                            Log.i("refashTimeHandler", "m_calendar:" + calendar);
                        }
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    private Handler handlerTwo = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (msg != null) {
                // Clip progress from handleVideoData, 0 to 100; an object that is not an integer
                // reads as 0.
                int downloadProgress = HandlerUtils.toInt(msg.obj,0);
                loadingProgress.setProgress(downloadProgress);
            }
        }
    };

    /**
     * Main view handler. Callbacks and timers reach the views through it, and each case notes what
     * its code does.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            View itemView = null;
            switch (msg.what) {
                // Sets both rate icons from playSpeed and, only while playing, the speed text. The
                // exact float comparisons work because playSpeed only ever takes 2, 1 or 0.5.
                case 0: { // refreshPlaySpeed
                    if (playSpeed == 2) {
                        rateDown.setImageResource(R.drawable.backplayer_fast);
                        rateDown02.setImageResource(R.drawable.backplayer_fast);
                        if(isPlaying){
                            messageText.setText(R.string.playerview_realplayer_tool_quick);
                            dialogText.setText(R.string.playerview_realplayer_tool_quick);
                        }

                    }
                    if (playSpeed == 1) {
                        rateDown.setImageResource(R.drawable.backplayer_normal);
                        rateDown02.setImageResource(R.drawable.backplayer_normal);
                        if(isPlaying){
                            messageText.setText(R.string.playerview_realplayer_tool_play);
                            dialogText.setText("");
                        }
                    }
                    if (playSpeed == 0.5f) {
                        rateDown.setImageResource(R.drawable.backplayer_slow);
                        rateDown02.setImageResource(R.drawable.backplayer_slow);
                        if(isPlaying){
                            messageText.setText(R.string.playerview_realplayer_tool_slow);
                            dialogText.setText(R.string.playerview_realplayer_tool_slow);
                        }
                    }
                    break;
                }
                // A window with no video: its device is offline, its query timed out, or its day
                // is empty. The page becomes type 2 and shows the no-video text, and when every
                // channel is of type 2 all controls return to the stopped state. Example: two
                // channels both of type 2 give 2 == channelList.size(), while the empty slots hold
                // type 3 and are not counted.
                case 1: {
                    int windowId;
                    windowId = (Integer) msg.obj;
                    if (windowId < playerList.size()) {
                        playerList.get(windowId).setPlayState(0);
                    }

                    cellLayouts.get(windowId).setVisibility(View.VISIBLE);
                    progressBars.get(windowId).setVisibility(View.GONE);
                    TextView timeoutText = loadingTexts.get(windowId);
                    timeoutText.setText(getString(R.string.playerview_detailtext_chnNoVideo));
                    timeoutText.setVisibility(View.VISIBLE);

                    hourItemMaps.get(windowId).put("type", 2);

                    int errorPort = 0;
                    for (HashMap<String, Object> itemMap : hourItemMaps) {
                        if ((Integer) itemMap.get("type") == 2) {
                            errorPort++;
                        }
                    }
                    if (errorPort == channelList.size()) {
                        showStoppedState();
                        messageText.setText("");
                    }

                    refreshSlideItem(windowId);
                    clearVideoSlides();
                    // In full screen every window's surface is switched. Otherwise only the window
                    // whose index equals selectedWindow is switched. Message 1 hides the
                    // SurfaceView and shows the GLSurfaceView.
                    if (isFullScreen) {
                        Message frameMsg = new Message();
                        frameMsg.obj = windowId;
                        frameMsg.what = 1;
                        frameHandler2.sendMessage(frameMsg);
                    } else if (windowId == selectedWindow) {
                        Message frameMsg = new Message();
                        frameMsg.obj = windowId;
                        frameMsg.what = 1;
                        frameHandler2.sendMessage(frameMsg);
                    }
                    break;
                }
                // First key frame of a window: sets the pause button to its playing look,
                // refreshes the speed label for the selected window and, with the custom range
                // setting, turns audio on if it is off.
                case 2: {
                    pauseIcon.setImageResource(R.drawable.suspend);
                    pauseText.setText(R.string.playerview_realplayer_tool_stop);
                    pauseText.setTextColor(getResources().getColor(R.color.play_text_color));
                    int windowId;
                    windowId = (Integer) msg.obj;
                    if (windowId == selectedWindow) {
                        uiHandler.sendEmptyMessage(0);
                    }

                    if(isRangeSet && !audioEnabled){
                        toggleAudio();
                    }
                    break;
                }
                // Restarts the day: stopped look, every page back to loading through message 12,
                // then a fresh query with currentYear, currentMonth and queryDay at the selected
                // time.
                case 3: {
                    showStoppedState();
                    messageText.setText("");
                    uiHandler.sendEmptyMessage(12);
                    setQueryDate(currentYear, currentMonth, queryDay, selectedHour, selectedMinute,selectedSecond, true);
                    break;
                }
                // Hides the loading overlay of the window in msg.obj once its video arrives.
                case 4: {
                    int windowId;
                    windowId = (Integer) msg.obj;
                    cellLayouts.get(windowId).setVisibility(View.GONE);
                    break;
                }
                // Recomputes page types from the caches and clears the pictures of the video pages
                // so the live view shows through.
                case 5: {
                    updateSlideTypes();
                    clearVideoSlides();
                    break;
                }
                case 6: { // alertMsg72
                    Toast.makeText(context, getString(R.string.alertMsg72), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Redraws every page, which covers the live video while a slide starts.
                case 7: {
                    updateSlideTypes();
                    showSlideItems();
                    break;
                }
                // Enables the stream button and shows the default stream, main when 0, sub
                // otherwise.
                case 8: {
                    snapshotText.setTextColor(getResources().getColor(R.color.cut_tv_select));
                    if (defaultStreamType == 0) {
                        anchorView.setImageResource(R.drawable.definition_select_hd);
                        snapshotText.setText(R.string.deviceset_mainstream);

                    } else {
                        anchorView.setImageResource(R.drawable.definition_gray);
                        snapshotText.setText(R.string.deviceset_substream);

                    }
                    controlBar.setEnabled(true);
                    break;
                }
                // Disables and greys out the stream button, used for the grid and for empty
                // windows.
                case 9: {
                    anchorView.setImageResource(R.drawable.fluent_disabled);
                    snapshotText.setText(R.string.deviceset_substream);
                    snapshotText.setTextColor(Color.rgb(213, 213, 213));
                    controlBar.setEnabled(false);
                    break;
                }
                // Child 1 exists only after attachSurfaceView has put a SurfaceView at index 0;
                // getChildAt returns null for a missing index, so such frames are skipped.
                case 10: {
                    for (FrameLayout item : frameLayouts) {
                        GLSurfaceView surface = (GLSurfaceView) item.getChildAt(1);
                        if (surface != null) {
                            surface.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }
                // Shows child 0 of each frame, which is the SurfaceView once attachSurfaceView has
                // added one.
                case 11: {
                    for (FrameLayout item : frameLayouts) {
                        SurfaceView surface = (SurfaceView) item.getChildAt(0);
                        if (surface != null) {
                            surface.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }
                // Resets every page to loading when channels exist, or to MODE_ADD otherwise, and
                // shows the loading overlay on the first channelList.size() cells. Example: two
                // channels set all four page types to 0 and show the overlays of cells 0 and 1.
                case 12: { // resetPlaybackStatus
                    int totalCount = channelList.size();
                    int initialStatus = totalCount > 0 ? 0 : 3;
                    for (HashMap<String, Object> item : hourItemMaps) {
                        item.put("type", initialStatus);
                    }

                    showSlideItems();
                    showLoadingViews(totalCount);
                    break;
                }
                // Audio-off look of the voice button.
                case 13: {
                    playTextMiddle.setTextColor(Color.rgb(151, 151, 151));
                    playIconMiddle.setImageResource(R.drawable.sound_c);
                    break;
                }
                // Audio-on look of the voice button.
                case 14: {
                    playIconMiddle.setImageResource(R.drawable.sound);
                    playTextMiddle.setTextColor(Color.rgb(62, 155, 254));
                    break;
                }
                // Makes the SurfaceView in msg.obj fill its frame again, without margins, and ends
                // the zoom state.
                case 15: {
                    itemView = (SurfaceView) msg.obj;
                    if (itemView != null) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) itemView.getLayoutParams();

                        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                        layoutParams.setMargins(0, 0, 0, 0);
                        itemView.setLayoutParams(layoutParams);
                    }
                    controlsVisible = false;
                    break;
                }
                // Playback timeout from scheduleSecondaryTimeout. Type 4 has no MODE_ constant, so
                // showSlideItems shows the timeout text through its last branch. The cell shows
                // the same text, and the window's video view switches to GL as in message 1.
                case 16: {
                    int windowId = (Integer) msg.obj;
                    if (windowId != -1) {
                        if (windowId < hourItemMaps.size()) {
                            hourItemMaps.get(windowId).put("type", 4);
                            showSlideItems();
                            cellLayouts.get(windowId).setVisibility(View.VISIBLE);
                            progressBars.get(windowId).setVisibility(View.GONE);

                            TextView timeoutText = loadingTexts.get(windowId);
                            timeoutText.setText(getString(R.string.playback_play_timeout));
                            timeoutText.setVisibility(View.VISIBLE);

                            clearVideoSlides();
                            if (isFullScreen) {
                                Message frameMsg = new Message();
                                frameMsg.obj = windowId;
                                frameMsg.what = 1;
                                frameHandler2.sendMessage(frameMsg);
                                playerList.get(windowId).setPlayState(0);
                            } else if (selectedWindow == windowId) {
                                Message frameMsg = new Message();
                                frameMsg.obj = windowId;
                                frameMsg.what = 1;
                                frameHandler2.sendMessage(frameMsg);
                                playerList.get(windowId).setPlayState(0);
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Saves the snapshot on the main thread once renderFrame has built the bitmap.
     */
    private Handler frameHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            takePhoto();
        }
    };

    /**
     * Drives the clip panel: 0 finishes a clip, 1 closes the panel after a failed start, 2 zeroes
     * the progress, and 3 cancels a clip.
     */
    private Handler decodeHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 2 is queued and runs after this case, so the bar shows 100 briefly
                    // and then resets to 0 for the next clip.
                    loadingProgress.setProgress(100);
                    clipLayout.setClickable(true);
                    cutFrame.setVisibility(View.GONE);
                    decodeHandler.sendEmptyMessage(2);
                    MediaStorage.stopRecording();
                    AlbumManager.getInstance(context).setRecordState(0);
                    // The clip counts as saved when its file exists on disk.
                    File file = new File(currentFilePath);
                    boolean isExist = file.exists();
                    if (isExist) {
                        Toast.makeText(context, R.string.playback_cutsuccess, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.playback_cutfail, Toast.LENGTH_SHORT).show();
                    }
                    // Stops the stream 0 clip playback, then restarts normal playback from the
                    // clip's start through queryDayRecords.
                    logic.stopPlayBack(currentDid, currentChannel, 0);
                    currentWindow.setActive(true);
                    timeScroller.setScroll(true);
                    if (startTime != null) {
                        selectedYear = startTime.year;
                        selectedMonth = startTime.month;
                        selectedDay = startTime.day;
                        selectedHour = startTime.hour;
                        selectedMinute = startTime.minute;
                        selectedSecond = startTime.second;
                        queryDayRecords();
                    }
                    break;
                case 1:
                    clipLayout.setClickable(true);
                    cutFrame.setVisibility(View.GONE);
                    break;
                case 2:
                    loadingProgress.setProgress(0);
                    break;
                // Cancel: a non-empty path means a partial file was started, so it is closed and
                // deleted before playback of the day resumes.
                case 3:
                    decodeFailed = false;
                    isClipping = false;
                    if (currentFilePath != null && !currentFilePath.equals("")) {
                        MediaStorage.stopRecording();
                        MediaStorage.deleteTempFile(currentFilePath);
                        AlbumManager.getInstance(context).setRecordState(0);
                    }
                    logic.stopPlayBack(currentDid, currentChannel,  0);
                    timeScroller.setScroll(true);
                    if (endTime != null) {
                        queryDayRecords();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Position label, control enabling, time bar, stream icon and day change.
     */
    private Handler timeHandler = new Handler() {

        public void handleMessage(Message msg) {
            String timeStr = null;
            switch (msg.what) {
                case 0:
                    timeStr = HandlerUtils.toStr(msg.obj,"");

                    // 19 characters is the length of "yyyy-MM-dd HH:mm:ss"; shorter text such as
                    // the empty default is ignored.
                    if (timeStr.length() >= 19) {
                        dateText.setText(timeStr);
                        calendar = DateUtils.parseCalendar(timeStr);
                        refreshDate(true);
                    }
                    break;
                case 1:
                    enableControls();
                    break;
                // msg.obj carries the stream type, which is used to redraw the time bar for the
                // focused channel on the selected day.
                case 2: {
                    int port = (Integer) msg.obj;
                    updateTimeBar(currentDid, currentChannel, port, selectedYear, selectedMonth, selectedDay);
                    break;
                }
                // Moves the scroller to a start time without the inside-change check that
                // refreshDate applies.
                case 3: {
                    timeStr = msg.obj.toString();
                    dateText.setText(timeStr);
                    Calendar calendar = DateUtils.parseCalendar(timeStr);
                    timeScroller.setCalendar(calendar);
                    break;
                }
                // Stream icon: 1 shows the sub stream and any other value the main stream.
                case 4: {
                    int fullStreamType = (Integer) msg.obj;
                    if (fullStreamType == 1) {
                        anchorView.setImageResource(R.drawable.definition_select);
                        snapshotText.setText(R.string.deviceset_substream);
                    } else {
                        anchorView.setImageResource(R.drawable.definition_select_hd);
                        snapshotText.setText(R.string.deviceset_mainstream);
                    }
                    break;
                }
                // Sent when the focused channel delivers an empty frame outside clipping; playback
                // moves to the day after the given date.
                case 5: {
                    String date = (String) msg.obj;
                    setPlaybackDate(date);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Switches the video view of the window in msg.obj. With two children, child 0 is the
     * SurfaceView from attachSurfaceView and child 1 the GL view; with one child, that child is
     * the GL view.
     */
    private Handler frameHandler2 = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            SurfaceView audioSurface = null;
            GLSurfaceView playerSurface = null;

            int type = (Integer) msg.obj;
            if (type == -1 || type < frameLayouts.size()) {
                FrameLayout layout = frameLayouts.get(type);

                if (layout.getChildCount() > 1) {
                    audioSurface = (SurfaceView) layout.getChildAt(0);
                    playerSurface = (GLSurfaceView) layout.getChildAt(1);
                } else {
                    playerSurface = (GLSurfaceView) layout.getChildAt(0);
                }
            } else {
                return;
            }

            switch (msg.what) {
                // Hardware decoding: shows the SurfaceView and hides the GL view; both views must
                // exist.
                case 0: {
                    if (audioSurface == null || playerSurface == null) {
                        Log.i("BackPlayerActivity", " controlPlayViewHandler  null 1");
                        return;
                    } else {
                        if (audioSurface.getVisibility() == View.GONE) {
                            audioSurface.setVisibility(View.VISIBLE);
                        }
                        if (playerSurface.getVisibility() == View.VISIBLE) {
                            playerSurface.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                // Software decoding or stopped: hides the SurfaceView if there is one and shows
                // the GL view.
                case 1: {
                    if (audioSurface != null && audioSurface.getVisibility() == View.VISIBLE) {
                        audioSurface.setVisibility(View.GONE);
                    }
                    if (playerSurface != null && playerSurface.getVisibility() == View.GONE) {
                        playerSurface.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                // Both views shown.
                case 3: {
                    if (audioSurface == null || playerSurface == null) {
                        Log.i("BackPlayerActivity", " controlPlayViewHandler  null 3");
                        return;
                    } else {
                        if (audioSurface.getVisibility() == View.GONE) {
                            audioSurface.setVisibility(View.VISIBLE);
                        }
                        if (playerSurface.getVisibility() == View.GONE) {
                            playerSurface.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }
                // GL view shown, whatever the SurfaceView's state.
                case 4: {
                    if (playerSurface == null) {
                        Log.i("BackPlayerActivity", " controlPlayViewHandler  null 4");
                        return;
                    } else {
                        if (playerSurface.getVisibility() == View.GONE) {
                            playerSurface.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private int pickedYear = 0;
    private int pickedMonth = 0;
    private int pickedDay = 0;

    private ArrayList<String> logLines = new ArrayList<String>();
    private ArrayList<String> errorLines = new ArrayList<String>();
    /**
     * Record marks on the calendar dialog.
     */
    private  Handler calendarHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Marks the days in "days" as having records for the given year and month on the
                // given CalendarView.
                case 0:
                    HashMap<String, Object> dataMap = (HashMap<String, Object>) msg.obj;
                    CalendarView view = (CalendarView) dataMap.get("calendarView");
                    view.setRecordDays((Integer)dataMap.get("year"),(Integer)dataMap.get("month"),(JSONArray)dataMap.get("days"));
                    break;
                // Closes the dialog, then posts message 0 with an empty day list, which clears the
                // marks for currentYear and currentMonth.
                case 1:
                    calendarDialog.dismiss();
                    JSONArray hasRecords = new JSONArray();

                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("year", currentYear);
                    map.put("month", currentMonth);
                    map.put("days", hasRecords);
                    map.put("calendarView", calendarView);
                    Message dMsg = new Message();
                    dMsg.what = 0;
                    dMsg.obj = map;
                    calendarHandler.sendMessage(dMsg);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        };
    };


    /**
     * Replaces timers on the main thread. A cancelled java.util.Timer cannot take new tasks, so
     * every cancel is followed by a new Timer in the same slot; cancelling also drops the pending
     * timeout.
     */
    private Handler handlerNine = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Cancels window msg.obj's no-video timeout.
                case 0: { // primaryTimer
                    int windowIndex = (Integer) msg.obj;
                    Timer primaryTimer = primaryTimers.get(windowIndex);
                    primaryTimer.cancel();
                    primaryTimers.remove(windowIndex);
                    primaryTimer = new Timer();
                    primaryTimers.add(windowIndex, primaryTimer);
                    break;
                }
                // Cancels window msg.obj's playback timeout.
                case 1: { // controlTimer
                    int windowIndex = (Integer) msg.obj;
                    Timer controlTimer = secondTimerList.get(windowIndex);
                    controlTimer.cancel();
                    secondTimerList.remove(windowIndex);
                    controlTimer = new Timer();
                    secondTimerList.add(windowIndex, controlTimer);
                    break;
                }
                case 2: { // 关闭所有的定时器并重新创建
                    ArrayList<Timer> primaryCopy = (ArrayList<Timer>) primaryTimers.clone();
                    primaryTimers.clear();
                    for (Timer item : primaryCopy) {
                        if (item != null) {
                            // indexOf finds each timer's slot in the copy because Timer keeps
                            // Object identity equality, so each replacement goes back to the index
                            // of the timer it replaces.
                            int beforeLength = primaryCopy.indexOf(item);
                            item.cancel();
                            Timer primaryTimer = new Timer();
                            primaryTimers.add(beforeLength, primaryTimer);
                        }
                    }

                    ArrayList<Timer> controlCopy = (ArrayList<Timer>) secondTimerList.clone();
                    secondTimerList.clear();
                    for (Timer item : controlCopy) {
                        if (item != null) {
                            int beforeLength = controlCopy.indexOf(item);
                            item.cancel();
                            Timer controlTimer = new Timer();
                            secondTimerList.add(beforeLength, controlTimer);
                        }
                    }

                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
	/**
	 * Stop button on the first menu page; rateLayout2 is the same button on the second page, and
	 * disableControls leaves both enabled.
	 */
	LinearLayout speedLayout;
	LinearLayout captureLayout;
	LinearLayout rateLayout2;
	LinearLayout pauseLayout;
	ImageView playIconRight;
	TextView recordText;

	private List<View> menuPages;
	private ViewPager menuPager;
	
	private AppSettings helper;
	/**
	 * Preference file for resume data, chosen in onCreate by decode mode. saveCacheInfo writes
	 * "cacheData" here and restoreFromBundle reads it.
	 */
	private SharedPreferences backInfo;
	private SharedPreferences.Editor backInfoEditor;
	private int mVersion;

	/**
	 * Stored settings read in initData; onWindowSelected also takes the single-window stream type
	 * from them.
	 */
	private DeviceSettings deviceInfo2;
	/**
	 * True during a stream switch (seekToSelectedTime) until a playRecord call succeeds; meanwhile
	 * queryRecords plays only the focused channel from the cache.
	 */
	private boolean isBuffering;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_backplayer);
		// 获得logic实例
		logic = Logic.instance();
		// The activity receives playback callbacks from Logic and device state changes through
		// ListenerManager; stopAndFinish clears the first and onDestroy removes the second.
		logic.setPlayBackListener(this);
		ListenerManager.getInstance().addLogicListener(this);
		context = this;
		helper = AppSettings.getInstance(context);
		mVersion = Build.VERSION.SDK_INT;

		// Decode mode 0 keeps its resume data in a separate preference file, so windows saved
		// under one mode are not restored under the other.
		if (helper.getDecodeMode() == 0) {
			backInfo = getSharedPreferences("BackPlayerYUVInfo", Context.MODE_PRIVATE);
			backInfoEditor = backInfo.edit();
		} else {
			backInfo = getSharedPreferences("BackPlayerInfo", Context.MODE_PRIVATE);
			backInfoEditor = backInfo.edit();
		}

		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// Screen width, used to size the date dialogs.
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		initComponents();
	}

	/**
	 * Order matters. initViews2 finds the menu-page views that initViews attaches listeners to,
	 * setScreenMode needs the views, and createTimers must run before initData because the query
	 * it starts arms a timer by window index.
	 */
	private void initComponents() {
		initViews2();
		initViews();
		setScreenMode(getResources().getConfiguration().orientation);
		createTimers();
		disableControls();
		initData();
	}

	private void initData() {

		deviceInfo2 = SettingDbManager.getSetting();
		if (deviceInfo2 != null) {
			defaultStreamType = deviceInfo2.getDefaultStreamType();
			// The settings' save-album value lands in currentSpeedIndex; takePhoto also puts
			// snapshots into the media store when it is 1.
			currentSpeedIndex = deviceInfo2.getSaveAlbum();
			int release = deviceInfo2.getCustomRangeFlag();
			if (release == 1) { // 定制
				isRangeSet = true;
				audioEnabled = true;
				uiHandler.sendEmptyMessage(14);
			}
		}
		// The date string starts with yyyy-MM-dd; its first ten characters become currentPath and
		// the label shows the whole string.
		String date = DateUtils.getCurrentDateTime();
		currentPath = date.substring(0, 10);
		dateText.setText(date);
		dateText.setOnClickListener(this);
		if (date.trim().length() >= 10) {
			// Year, month and day are read from characters 0–3, 5–6 and 8–9; the day is stored in
			// queryDay.
			currentYear = HandlerUtils.parseInt(date.substring(0, 4), 1900);
			currentMonth = HandlerUtils.parseInt(date.substring(5, 7), 1);
			queryDay = HandlerUtils.parseInt(date.substring(8, 10), 1);
		}
		// initSlideData must fill hourItemMaps before restoreFromBundle runs, because the query it
		// starts writes each window's page type by index. With no channels yet, every page starts
		// as MODE_ADD.
		initSlideData();
		restoreFromBundle(getIntent().getExtras());
	}

	/**
	 * The add buttons on the grid cells and on the pager pages open the device chooser. The date
	 * label opens the date picker unless a recording or a clip is running.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) { // 跳转到选择设备界面
			case R.id.backplayer_add:
			case R.id.backplayer_add01:
			case R.id.backplayer_add02:
			case R.id.backplayer_add03:
			case R.id.backplayer_add04: { // 跳转到选择设备页面界面
				openDeviceChooser();
				break;
			}
			case R.id.backplayer_date_tv: { // 跳转到时间选择页面
				if (isBusy) {
					ToastUtils.showToast(this, R.string.alertMsg39);
					break;
				}
				if (isClipping) {
					ToastUtils.showToast(this.context, R.string.playback_clipping);
					break;
				}
				showDatePicker();
				break;
			}
		}
	}

	/**
	 * Queries or plays the whole given day, from 00:00:00 to 23:59:59. With isSelect__time true,
	 * currentTime is also set to the given time so playback resumes there. The cache lookup inside
	 * queryRecords uses selectedYear, selectedMonth and selectedDay, which callers set to the same
	 * day first.
	 */
	private void setQueryDate(int year, int month, int date, int hour, int minute, int second, boolean isSelect__time) {
		if (isSelect__time) {
			final LOGIC_TIME currentTime = this.currentTime;
			currentTime.year = year;
			currentTime.month = month;
			currentTime.day = date;
			currentTime.hour = hour;
			currentTime.minute = minute;
			currentTime.second = second;
		}

		final LOGIC_TIME begin = new LOGIC_TIME(); // 查询录像开始时间
		begin.year = year;
		begin.month = month;
		begin.day = date;
		begin.hour = 0;
		begin.minute = 0;
		begin.second = 0;

		final LOGIC_TIME end = new LOGIC_TIME(); // 查询录像结束时间
		end.year = year;
		end.month = month;
		end.day = date;
		end.hour = 23;
		end.minute = 59;
		end.second = 59;

		// The stop buttons become enabled once a day is queried.
		speedLayout.setEnabled(true);
		rateLayout2.setEnabled(true);
		// Every window drops its SurfaceView, and each frame with two children loses child 0.
		// attachSurfaceView can then add a fresh one for the selected window in single-window
		// mode; in the grid no SurfaceView is added.
		for (PlayWindow playWindow : playerList) {
			final SurfaceView surface = playWindow.getSurfaceView();
			if (surface != null) {
				playWindow.setSurfaceView(null);
			}
		}

		for (FrameLayout frameLayout : frameLayouts) {
			if (frameLayout.getChildCount() > 1) {
				frameLayout.getChildAt(0).setVisibility(View.GONE);
				frameLayout.removeViewAt(0);
			}
		}
		attachSurfaceView();

		queryRecords(begin, end); // 查询录像
	}

	/**
	 * Runs after the device chooser. Only resultCode is checked. A non-empty "AddChannelList"
	 * replaces the whole selection: playback and queries stop, windows, channels and resume
	 * entries are cleared, and the rate returns to 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
			case RESULT_OK: {// 返回
				if (data != null) {
					@SuppressWarnings("unchecked") final List<ChannelInfo> addChannelList = (List<ChannelInfo>) data.getSerializableExtra("AddChannelList");
					if (addChannelList != null && addChannelList.size() > 0) {
						showStoppedState();
						stopBackPlay(true);
						if (channelList.size() > 0) {
							stopQueryRecords2(initialDeviceIndex);
						}
						playerList.clear();
						channelList.clear();
						synchronized (cachedRecords) { cachedRecords.clear(); }
						playSpeed = 1.0f;
						uiHandler.sendEmptyMessage(0);
						final int channelCount = addChannelList.size();
						// applyWindowLayout caps the layout at four windows and resets every page
						// to loading.
						applyWindowLayout(channelCount);
						if (channelCount > 1) {// 窗口数>1，全屏
							isFullScreen = true;
						} else {
							isFullScreen = false;
						}
						if (isFullScreen) { // 显示其他窗口
							for (FrameLayout layout : frameLayouts) {
								final int childViewCount = layout.getChildCount();
								for (int i = 0; i < childViewCount; i++) {
									View view = layout.getChildAt(i);
									if (view != null && view.getVisibility() == View.GONE) {
										view.setVisibility(View.VISIBLE);
									}
								}
								layout.setVisibility(View.VISIBLE);
							}
						}
						// Four slots are always built. The chosen channels fill them from index 0,
						// channel numbers are stored 0-based, and only channels with a device
						// enter channelList.
						for (int i = 0; i < 4; i++) {
							PlayWindow playWindow = new PlayWindow();
							if (i < addChannelList.size()) {
								ChannelInfo channel = addChannelList.get(i);
								DeviceConfig device = channel.getDevice();
								if (device != null) {
									channelList.add(channel);
								}
								playWindow.setChannelInfo(channel);
								playWindow.setChannel(channel.getChannelNo() - 1);
								playWindow.setDeviceId(device.getDeviceIndex());
								bindRenderer(playWindow, i);
							}
							playWindow.setPlayState(-1);
							playWindow.setStreamType(1);
							playerList.add(playWindow);
						}
						selectWindow(selectedWindow);
						// The new selection starts at 00:00:00 of the current date string's day
						// and is saved as resume data before the query.
						String date = DateUtils.getCurrentDateTime();
						currentPath = date.substring(0, 10);
						if (date.trim().length() >= 10) {
							currentYear = HandlerUtils.parseInt(date.substring(0, 4), 1900);
							currentMonth = HandlerUtils.parseInt(date.substring(5, 7), 1);
							queryDay = HandlerUtils.parseInt(date.substring(8, 10), 1);
							selectedYear = currentYear;
							selectedMonth = currentMonth;
							selectedDay = queryDay;
							selectedHour = 0;
							selectedMinute = 0;
							selectedSecond = 0;
						}
						saveCacheInfo(defaultStreamType, selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute, selectedSecond);
						setQueryDate(currentYear, currentMonth, queryDay, selectedHour, selectedMinute, selectedSecond, true);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Posts the currentTime label, then for each window with a device marks its page loading,
	 * picks the stream, and then either reports the window offline, plays its cached records from
	 * the resume time, or creates empty cache entries and queries Logic on a new thread with a 30
	 * s no-video timeout.
	 */
	private void queryRecords(final LOGIC_TIME begin, final LOGIC_TIME end) {
		Message message = new Message();
		message.obj = currentTime.format();
		message.what = 0;
		HandlerUtils.sendMessage(timeHandler, message);
	
		for (int index = 0; index < playerList.size(); index++) {
			PlayWindow playWindow = playerList.get(index);
			final int did = playWindow.getDeviceId();
			// Slots without a device are skipped, so their pages keep their type.
			if (did <= 0) {
				continue;
			}
			hourItemMaps.get(index).put("type", 0);
			refreshSlideItem(index);
			final int channel = playWindow.getChannelId();
			int streamType = playWindow.getStreamType();
			// In single-window mode every window is switched to defaultStreamType before the
			// lookup.
			if (!isFullScreen) {
				streamType = defaultStreamType;
				playWindow.setStreamType(streamType);
			}
			ArrayList<LOGIC_RECORD_INFO> records = findDayRecords(did, channel, streamType, selectedYear, selectedMonth, selectedDay);
			// An offline device goes straight to uiHandler message 1 without a query.
			if (!logic.getDeviceState(did).online && did > 0) { // 如果该通道设备离线，将该路信息标志为离线状态
				Message msg = new Message();
				msg.obj = index;
				msg.what = 1;
				uiHandler.sendMessage(msg);
			} else if (records != null && records.size() > 0) { // 录像非空，放入窗口准备播放
				// The start is the resume time from cachedRecords, or currentTime when no entry
				// applies.
				final LOGIC_TIME begin2 = getStartPlayTime2(did, channel, streamType);
				// During a stream switch only the focused channel is played from the cache.
				if (!isBuffering) {
					handleRecordList(records, did, channel, begin2, end, streamType, index);
				} else {
					if (currentDid == did && currentChannel == channel) {
						handleRecordList(records, did, channel, begin2, end, streamType, index);
					}
				}
				// The time bar is redrawn for the focused channel only.
				Message message2=new Message();
				if(channel==currentChannel){
					if(did==currentDid){
						message2.obj=streamType;
						message2.what=2;
						timeHandler.sendMessage(message2);
					}
				}
			} else { // 录像查询为空，表示该时间段到currentPath的当天0点到23、59、59没有录像
				// Empty entries go into both caches first, so the answers in onQueryRecord find
				// lists to append to, and later lookups see an empty day until those answers
				// arrive.
				final HashMap<String, Object> cachedRecord = new HashMap<String, Object>();
				final ArrayList<LOGIC_RECORD_INFO> dayRecords = new ArrayList<LOGIC_RECORD_INFO>();
				cachedRecord.put("did", did);
				cachedRecord.put("channel", channel);
				cachedRecord.put("records", dayRecords);
				cachedRecord.put("streamType", streamType);
				cachedRecord.put("year", selectedYear);
				cachedRecord.put("month", selectedMonth);
				cachedRecord.put("day", selectedDay);
				dayRecordCache.add(cachedRecord);
				// 同时缓存当天时间段
				final HashMap<String, Object> cachedDay = new HashMap<String, Object>();
				final ArrayList<DirInfo> dayDirs = new ArrayList<DirInfo>();
				cachedDay.put("did", did);
				cachedDay.put("channel", channel);
				cachedDay.put("streamType", streamType);
				cachedDay.put("dirInfos", dayDirs);
				cachedDay.put("year", selectedYear);
				cachedDay.put("month", selectedMonth);
				cachedDay.put("day", selectedDay);
				dayDirCache.add(cachedDay);

				final int queryStreamType = streamType;
				// queryRecord runs on a new thread; its answers arrive through onQueryRecord
				// tagged with the initialDeviceIndex passed here.
				new Thread() {
					@Override
					public void run() {
						logic.queryRecord(did, channel, queryStreamType, begin, end, initialDeviceIndex);
					}
				}.start();
				schedulePrimaryTimeout(index);
			}
		}
	}

	/**
	 * Builds the two menu pages of the bottom ViewPager and finds their controls. The stream and
	 * rate icons are measured now because their widths size the popups before layout.
	 */
	public void initViews2() {
		menuPager = (ViewPager) findViewById(R.id.backplayer_viewpager_menu);
		menuPages = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();

		View view1 = mInflater.inflate(R.layout.viewpager_backplayer_menu01, null);
		View view2 = mInflater.inflate(R.layout.viewpager_backplayer_menu02, null);

		menuPages.add(view1);
		menuPages.add(view2);
		ViewPagerAdapter mAdapter = new ViewPagerAdapter(menuPages);
		menuPager.setAdapter(mAdapter);
		// ---------------------------菜单第1页---------------------
		bottomRowTwo = (LinearLayout) view1.findViewById(R.id.backview_control_record);
		playIconRight = (ImageView) view1.findViewById(R.id.backview_control_record_im);
		recordText = (TextView) view1.findViewById(R.id.backview_control_record_tv);// 录像
		bottomRowOne = (LinearLayout) view1.findViewById(R.id.backview_control_photo);
		pauseLayout = (LinearLayout) view1.findViewById(R.id.backview_control_pause);// 暂停/播放容器
		pauseIcon = (ImageView) view1.findViewById(R.id.backview_control_pause_im);
		pauseText = (TextView) view1.findViewById(R.id.backview_control_pause_tv);// 暂停
		speedLayout = (LinearLayout) view1.findViewById(R.id.backview_control_stop);
		rateLayout2 = (LinearLayout) view2.findViewById(R.id.backview_control_stop02);
		// -----------------------菜单第2页---------------------
		controlBar = (LinearLayout) view2.findViewById(R.id.backview_control_stream);
		anchorView = (ImageView) view2.findViewById(R.id.backview_control_substream_image);
		snapshotText = (TextView) view2.findViewById(R.id.backview_control_substream_text);
		// measure(0, 0) gives the intrinsic width before the view is laid out.
		anchorView.measure(0, 0);
		endIndex = anchorView.getMeasuredWidth();
		captureLayout = (LinearLayout) view2.findViewById(R.id.backview_control_voice);
		playIconMiddle = (ImageView) view2.findViewById(R.id.backview_control_voice_im);
		playTextMiddle = (TextView) view2.findViewById(R.id.backview_control_voice_text);
		clipLayout = (LinearLayout) view2.findViewById(R.id.backview_control_cut);
		// -----------------------播放速率菜单---------------------
		rateControlLayout = (LinearLayout) view1.findViewById(R.id.backview_control_rate);
		rateDown = (ImageView) view1.findViewById(R.id.rate_down);
		rateDown.measure(0, 0);
		rateIconWidth = rateDown.getMeasuredWidth();
		rateLayout = (LinearLayout) view1.findViewById(R.id.rate_layout);
		rateControlLayout02 = (LinearLayout) view2.findViewById(R.id.backview_control_rate02);
		rateDown02 = (ImageView) view2.findViewById(R.id.rate_down02);
		rateLayout02 = (LinearLayout) view2.findViewById(R.id.rate_layout02);

	}

	/**
	 * 更新时间段图
	 */
	private void updateTimeBar(int did, int channel, int streamType, int selectedYear, int selectedMonth, int selectedDay) {
		// Each DirInfo becomes one TimeSegment with its start, end and alarm type. A null or
		// empty list clears the bar.
		ArrayList<DirInfo> dayDirs = findDirInfos(did, channel, streamType, selectedYear, selectedMonth, selectedDay);
		if (dayDirs != null && dayDirs.size() > 0) {
			ArrayList<TimeSegment> segments = new ArrayList<TimeSegment>();
			for (int i = 0; i < dayDirs.size(); i++) {
				DirInfo item = dayDirs.get(i);
				TimeSegment segment = new TimeSegment();
				segment.startTime = DateUtils.parseCalendar(item.getStartTimeText());
				segment.endTime = DateUtils.parseCalendar(item.getEndTimeText());
				segment.type = item.getUsAlarm();
				segments.add(segment);
			}
			// postInvalidate redraws the scroller with the new segments on the UI thread.
			timeScroller.setTimeData(segments);
			timeScroller.postInvalidate();
		} else {
			timeScroller.clearTimeData();
			timeScroller.postInvalidate();
		}
	}

	/**
	 * With true, the scroller follows calendar unless the change came from inside the scroller, so
	 * a user drag is not overwritten. With false, the update goes through dateHandler and its 500
	 * ms filter.
	 */
	private void refreshDate(boolean isChanged) {
		if (isChanged) { // 当为true时，重新设置时间
			if (!timeScroller.getIsChangeFormInSide()) {
				selectedCalendar = calendar;
				timeScroller.setCalendar(calendar);
			}
		} else {
			HandlerUtils.sendEmptyMessage(dateHandler, 0);
		}
	}

	/**
	 * The navigation bar buttons carry tag 1 to leave and tag 2 to choose devices; a missing or
	 * non-integer tag reads as -1 and does nothing.
	 */
	private class ModeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (HandlerUtils.toInt(v.getTag(), -1)) {
				case 1:
					stopAndFinish();
					break;
				case 2:
					openDeviceChooser();
					break;
			}
		}

	}

	/**
	 * Creates a hardware decoder for a window's SurfaceView when the surface exists and releases
	 * it when the surface goes away.
	 */
	private class SurfaceCallback implements SurfaceHolder.Callback {

		private PlayWindow playbackWindow;
		private VideoDecoder decoder;

		SurfaceCallback(PlayWindow playbackWindow) {
			this.playbackWindow = playbackWindow;
		}

		@Override
		public void surfaceCreated(SurfaceHolder surfaceHolder) {
			// The decoder and the ready flag are set under the frame lock, so code holding that lock
			// sees both changes together.
			playbackWindow.getFrameLock().lock();
			// From API 16 a VideoDecoder is created with an initial 176 x 144 size; below that no
			// decoder is made. The window is marked for hardware decoding in both cases.
			if (mVersion > 15) {
				VideoDecoder videoDecoder = new VideoDecoder(surfaceHolder.getSurface(), 176, 144);
				playbackWindow.setDecoder(videoDecoder);
				decoder = videoDecoder;
			}
			playbackWindow.setHardDecode(true);
			playbackWindow.getFrameLock().unlock();
		}

		@Override
		public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int j, int k) {

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceholder) {
			// Releases only the decoder that this callback created.
			if (decoder != null) {
				decoder.release();
				decoder = null;
			}
		}
	}

	/**
	 * Sent to uiHandler after a pause from the landscape toolbar; code 0 there refreshes the rate
	 * icons and label.
	 */
	private static final int MSG_STOP = 0;

	/**
	 * Wall time of the last position update posted from onPlayBackVideo, and of the last scroller
	 * seek; position updates follow at most once a second after it.
	 */
	private long lastProgressTime;
	private FrameLayout frameSlotOne;
	private FrameLayout frameSlotTwo;
	private FrameLayout frameSlotThree;
	/**
	 * Copy of the settings' save-album value; 1 makes takePhoto also insert snapshots into the
	 * media store.
	 */
	int currentSpeedIndex;
	private LinearLayout controlPanel;
	private ImageView cutCloseImage;
	private VideoDecoder deviceInfo;
	private FrameLayout gridCellOne;
	private FrameLayout gridCellTwo;
	private FrameLayout gridCellThree;
	/**
	 * Pager of four pages for single-window mode. Its pages show loading, no video, the add
	 * button, or a still picture of the window's last frame.
	 */
	private WindowSlidePager slidePager;
	private PlaybackPagerAdapter pagerAdapter;
	private FrameLayout cellFrameFour;
	private ImageView gridIconOne;
	private ImageView gridIconTwo;
	private ImageView gridIconThree;
	private ImageView gridIconFour;
	private ImageView addImage01;
	private ImageView addImage02;
	private ImageView addImage03;
	private ImageView addImage04;
	private RelativeLayout cellLayoutOne;
	private RelativeLayout cellLayoutTwo;
	private RelativeLayout cellLayoutThree;
	private RelativeLayout cellLayoutFour;
	private TextView cellTextOne;
	private TextView cellTextTwo;
	private TextView cellTextThree;
	private TextView cellTextFour;
	private ProgressBar cellProgressOne;
	private ProgressBar cellProgressTwo;
	private ProgressBar cellProgressThree;
	private ProgressBar cellProgressFour;
	private FrameLayout gridFrameFive;
	private FrameLayout overlayFrame;
	private FrameLayout dialogFrame;
	private RelativeLayout footerLayout;
	private LinearLayout bottomBar;
	private LinearLayout middleView;
	private LinearLayout landToolbar;
	private ImageView controlIconOne;
	private ImageView controlIconTwo;
	private ImageView controlIconThree;
	private ImageView controlIconFour;
	private ImageView controlIconFive;
	private ImageView controlIconSix;
	LinearLayout controlLayoutRL;
	LinearLayout controlLayoutRO;
	LinearLayout controlLayoutRR;
	LinearLayout toolLayoutTwo;
	LinearLayout toolLayoutOne;

	/**
	 * Finds the window views and puts them into the per-window lists in index order 0 to 3, wires
	 * the time scroller and every control button, and builds the pager pages.
	 */
	private void initViews() {
		navBar = (DeviceUINavigationBar) findViewById(R.id.navigation_backplayer);

		overlayFrame = (FrameLayout) findViewById(R.id.backplay_window);

		bottomBarLeft = (LinearLayout) findViewById(R.id.backplayer_playview_ll01);
		bottomBarRight = (LinearLayout) findViewById(R.id.backplayer_playview_ll02);
		frameSlotOne = (FrameLayout) findViewById(R.id.backplayer_window01);
		frameSlotTwo = (FrameLayout) findViewById(R.id.backplayer_window02);
		frameSlotThree = (FrameLayout) findViewById(R.id.backplayer_window03);
		cellFrameFour = (FrameLayout) findViewById(R.id.backplayer_window04);
		// windowFrames holds the bordered outer frames and frameLayouts the video containers; both
		// lists are indexed by window.
		windowFrames.add(frameSlotOne);
		windowFrames.add(frameSlotTwo);
		windowFrames.add(frameSlotThree);
		windowFrames.add(cellFrameFour);

		gridFrameFive = (FrameLayout) findViewById(R.id.backplayer_playview01);
		gridCellOne = (FrameLayout) findViewById(R.id.backplayer_playview02);
		gridCellTwo = (FrameLayout) findViewById(R.id.backplayer_playview03);
		gridCellThree = (FrameLayout) findViewById(R.id.backplayer_playview04);
		// Each grid cell gets its own PageTouchListener, and so its own lock.
		gridFrameFive.setOnTouchListener(new PageTouchListener());
		gridCellOne.setOnTouchListener(new PageTouchListener());
		gridCellTwo.setOnTouchListener(new PageTouchListener());
		gridCellThree.setOnTouchListener(new PageTouchListener());
		frameLayouts.add(gridFrameFive);
		frameLayouts.add(gridCellOne);
		frameLayouts.add(gridCellTwo);
		frameLayouts.add(gridCellThree);
		addGlView(R.id.backplayer_glsurfaceview01);
		addGlView(R.id.backplayer_glsurfaceview02);
		addGlView(R.id.backplayer_glsurfaceview03);
		addGlView(R.id.backplayer_glsurfaceview04);

		gridIconOne = (ImageView) findViewById(R.id.backplayer_rec_image01);
		gridIconTwo = (ImageView) findViewById(R.id.backplayer_rec_image02);
		gridIconThree = (ImageView) findViewById(R.id.backplayer_rec_image03);
		gridIconFour = (ImageView) findViewById(R.id.backplayer_rec_image04);

		addImage01 = (ImageView) findViewById(R.id.backplayer_add01);
		addImage01.setOnClickListener(this);
		addImage02 = (ImageView) findViewById(R.id.backplayer_add02);
		addImage02.setOnClickListener(this);
		addImage03 = (ImageView) findViewById(R.id.backplayer_add03);
		addImage03.setOnClickListener(this);
		addImage04 = (ImageView) findViewById(R.id.backplayer_add04);
		addImage04.setOnClickListener(this);

		cellLayoutOne = (RelativeLayout) findViewById(R.id.backplayer_onload01);
		cellLayoutTwo = (RelativeLayout) findViewById(R.id.backplayer_onload02);
		cellLayoutThree = (RelativeLayout) findViewById(R.id.backplayer_onload03);
		cellLayoutFour = (RelativeLayout) findViewById(R.id.backplayer_onload04);

		cellProgressOne = (ProgressBar) findViewById(R.id.backplayer_progress01);
		cellProgressTwo = (ProgressBar) findViewById(R.id.backplayer_progress02);
		cellProgressThree = (ProgressBar) findViewById(R.id.backplayer_progress03);
		cellProgressFour = (ProgressBar) findViewById(R.id.backplayer_progress04);

		cellTextOne = (TextView) findViewById(R.id.backplayer_onload_text01);
		cellTextTwo = (TextView) findViewById(R.id.backplayer_onload_text02);
		cellTextThree = (TextView) findViewById(R.id.backplayer_onload_text03);
		cellTextFour = (TextView) findViewById(R.id.backplayer_onload_text04);

		loadingTexts.add(cellTextOne);
		loadingTexts.add(cellTextTwo);
		loadingTexts.add(cellTextThree);
		loadingTexts.add(cellTextFour);

		progressBars.add(cellProgressOne);
		progressBars.add(cellProgressTwo);
		progressBars.add(cellProgressThree);
		progressBars.add(cellProgressFour);

		cellLayouts.add(cellLayoutOne);
		cellLayouts.add(cellLayoutTwo);
		cellLayouts.add(cellLayoutThree);
		cellLayouts.add(cellLayoutFour);

		footerLayout = (RelativeLayout) findViewById(R.id.backplayer_title_text);
		channelNameView = (TextView) findViewById(R.id.backplayer_deviceinfo_txt);
		messageText = (TextView) findViewById(R.id.backplayer_player_speed);

		bottomBar = (LinearLayout) findViewById(R.id.backplayer_bottom_view);
		middleView = (LinearLayout) findViewById(R.id.backplayer_middle_view);

		timeScroller = (ScaleScrollView) findViewById(R.id.time_horizontal_activity_backplayer);
		timeScroller.setCalendar(Calendar.getInstance());
		// A scroller drag into another day stops everything and queries that day at the chosen
		// time; a drag within the current day only seeks.
		timeScroller.setDateChangedListener(new ScaleScrollView.DateChangedListener() {

			@Override
			public void onDateChanged(String datetime, int year, int month, int day) {
				Log.i("onValueChangeEnd()", "datetime: " + datetime);
				dateText.setText(datetime);
				
				currentPath = datetime.substring(0, 10);
				
				if(currentDid>0){
					// currentTime's yyyy-MM-dd part is the day now playing.
					String oldPath = currentTime.format().substring(0, 10);
					if(!currentPath.equals(oldPath)){
						if(channelList.size()>0){
							stopQueryRecords2(initialDeviceIndex);
							stopBackPlay(true);
							isPlaying = false;
							uiHandler.sendEmptyMessage(12);
							selectedYear = year; selectedMonth = month; selectedDay = day;
							// datetime is laid out as yyyy-MM-dd HH:mm:ss, so characters 11-12,
							// 14-15 and 17-18 hold hour, minute and second.
							selectedHour = HandlerUtils.parseInt(datetime.substring(11, 13), 0);
							selectedMinute = HandlerUtils.parseInt(datetime.substring(14, 16), 0);
							selectedSecond = HandlerUtils.parseInt(datetime.substring(17, 19), 0);
							showStoppedState();
							LOGIC_TIME cacheTime = new LOGIC_TIME();
							cacheTime.year = selectedYear;
							cacheTime.month = selectedMonth;
							cacheTime.day = selectedDay;
							cacheTime.hour = selectedHour;
							cacheTime.minute = selectedMinute;
							cacheTime.second = selectedSecond;
							// Every resume entry gets the chosen time and the current wall time,
							// so getStartPlayTime2 resumes there.
							synchronized (cachedRecords) {
								for(HashMap<String, Object> cacheData : cachedRecords) {
									cacheData.put("time", cacheTime);
									cacheData.put("stopTime", System.currentTimeMillis());
								}
							}
							saveCacheInfo(defaultStreamType, selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute, selectedSecond);
							setQueryDate(year, month, day, selectedHour, selectedMinute, selectedSecond, true);
						}
					} else {
						seekToTime(datetime);
					}
				}
				
			}
		});
		timeScroller.setValueChangeListener(new ScaleScrollView.ValueChangeListener() {

			@Override
			public void onValueChanged(String datetime, float value) {
				dateText.setText(datetime);
				currentPath = datetime.substring(0, 10);
			}

			@Override
			public void onCalendarChanged(String datetime, Calendar calendar) {
				// Seeks all windows and sets lastProgressTime, which holds back the next position
				// update from the frames for a second so the label does not jump back.
				seekToTime(datetime);
				lastProgressTime = System.currentTimeMillis();
				Log.i("onValueChangeEnd()", "time: " + datetime);
			}
		});
		dateText = (TextView) findViewById(R.id.backplayer_date_tv);
		cutFrame = (FrameLayout) findViewById(R.id.framelayout_cut_activity_backplayer);
		controlPanel = (LinearLayout) findViewById(R.id.linearlayout_cut_activity_backplayer);
		// Alpha 95 out of 255 makes the clip panel background translucent.
		controlPanel.getBackground().setAlpha(95);
		cutCloseImage = (ImageView) findViewById(R.id.iv_playback_cut_close);
		loadingProgress = (RoundProgressBar) findViewById(R.id.round_progressbar);
        navBar.getBtn_left().setOnClickListener(new ModeClickListener());
        navBar.getBtn_right().setOnClickListener(new ModeClickListener());
        timeScroller.setEnabled(false);
        
        // Control Buttons.
        ControlClickListener listener = new ControlClickListener();
        
    	bottomRowOne.setOnClickListener(listener);
    	bottomRowTwo.setOnClickListener(listener);
    	pauseLayout.setOnClickListener(listener);
    	rateControlLayout.setOnClickListener(listener);
    	rateControlLayout02.setOnClickListener(listener);
    	controlBar.setOnClickListener(listener);
		speedLayout.setOnClickListener(listener);
		rateLayout2.setOnClickListener(listener);
		captureLayout.setOnClickListener(listener);
		clipLayout.setOnClickListener(listener);
		landToolbar = (LinearLayout) findViewById(R.id.backplayer_land_toolbar);
		controlIconOne = (ImageView) findViewById(R.id.backplayer_land_record);
		controlIconOne.setOnClickListener(listener);
		controlIconTwo = (ImageView) findViewById(R.id.backplayer_land_photo);
		controlIconTwo.setOnClickListener(listener);
		controlIconThree = (ImageView) findViewById(R.id.backplayer_land_fast);
		controlIconThree.setOnClickListener(listener);
		controlIconFour = (ImageView) findViewById(R.id.backplayer_land_slow);
		controlIconFour.setOnClickListener(listener);
		controlIconFive = (ImageView) findViewById(R.id.backplayer_land_play);
		controlIconFive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Landscape play acts only when the focused window is playing (state 1) and no
				// clip runs; it resumes every window at the current rate.
				if (currentWindow.getPlayState() == 1) {
					if (isClipping) {
						ToastUtils.showToast(context, R.string.playback_clipping); 
					} else {
						isPlaying = true;
						messageText.setText(R.string.playerview_realplayer_tool_play);
						dialogText.setText("");
						Analytics.track(ActionType.PLAYBACK_START_PLAY);
						pauseIcon.setImageResource(R.drawable.suspend);
						pauseText.setText(R.string.playerview_realplayer_tool_stop);
						pauseText.setTextColor(getResources().getColor(R.color.play_text_color));
						startPlayback();
					}
				}
			}
		});
		controlIconSix = (ImageView) findViewById(R.id.backplayer_land_pause);
		controlIconSix.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Landscape pause stops every window with command 1 and resets the rate to 1.
				if (currentWindow.getPlayState() == 1) {
					if (isClipping) {
						ToastUtils.showToast(context, R.string.playback_clipping);
					} else {
						isPlaying = false;
						messageText.setText(R.string.playerview_realplayer_tool_stop);
						dialogText.setText(R.string.playerview_realplayer_tool_stop);
						Analytics.track(ActionType.PLAYBACK_STOP_PLAY);
						pauseIcon.setImageResource(R.drawable.play_blue);
						pauseText.setText(R.string.playerview_realplayer_tool_play);
						pauseText.setTextColor(getResources().getColor(R.color.fun_headcolor));
						stopPlayback();
						playSpeed = 1;
						uiHandler.sendEmptyMessage(MSG_STOP);
					}
				}
			}
		});
		
        final ImageView handleIcon = (ImageView) findViewById(R.id.handle);
        SlidingDrawer slidingDrawer = (SlidingDrawer) findViewById(R.id.sd_activity_backplayer);
        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                handleIcon.setImageResource(R.drawable.extend_icon_rotate);
            }
        });
        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

            @Override
            public void onDrawerClosed() {
                handleIcon.setImageResource(R.drawable.extend_expand);
            }
        });
        cutCloseImage.setOnClickListener(listener);
        
        //View pager
        slidePager = (WindowSlidePager) findViewById(R.id.slide_viewpager);
        slidePager.setLastValue(-1);
        pagerAdapter = new PlaybackPagerAdapter(pageViewList, context);

        slidePager.setAdapter(pagerAdapter);
        slidePager.setChangeViewCallback(new PageChangeCallback());
        slidePager.setOnTouchListener(new PlayerTouchListener());
        // initSlideViews fills pageViewList, which the adapter above was built on, so the
        // adapter is notified afterwards to pick up the pages.
        initSlideViews();
        pagerAdapter.notifyDataSetChanged();
        
        // Landscape-only label that shows the rate or pause state over the video.
        dialogFrame = (FrameLayout)findViewById(R.id.land_play_rate_layout);
        dialogText =  (TextView) findViewById(R.id.land_play_rate);
	}
	
    /**
     * Called through timeHandler message 1 when a window's first key frame arrives.
     */
    private void enableControls() {
		pauseLayout.setEnabled(true);
		rateControlLayout.setEnabled(true);
		rateControlLayout02.setEnabled(true);
		speedLayout.setEnabled(true);
		rateLayout2.setEnabled(true);
		
    	bottomRowTwo.setEnabled(true);
    	bottomRowOne.setEnabled(true);
		clipLayout.setEnabled(true);
    	captureLayout.setEnabled(true);
	}

	/**
	 * The stop buttons (speedLayout and rateLayout2) and the stream button are not disabled here,
	 * so stopping stays possible in the stopped state.
	 */
	private void disableControls() {
		pauseLayout.setEnabled(false);
		rateControlLayout.setEnabled(false);
		rateControlLayout02.setEnabled(false);
		
		bottomRowTwo.setEnabled(false);
    	bottomRowOne.setEnabled(false);
    	captureLayout.setEnabled(false);
		clipLayout.setEnabled(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through stopAndFinish, which refuses to leave during a local recording;
		// super.onKeyDown is skipped for this key.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			stopAndFinish();
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Logic's playback listener is cleared before playback is stopped; then the audio track is
	 * stopped and released and the activity finishes.
	 */
	public void stopAndFinish() {
		if (isBusy) {
			ToastUtils.showToast(BackPlayerActivity.this, R.string.alertMsg39);
		} else {			
			if(deviceInfo!=null) {
				deviceInfo.release();
				deviceInfo = null;
			}
			
			exiting = true;
			
			logic.setPlayBackListener(null);
			stopBackPlay(true);
			if (audioTrack != null) {
	            if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
	            	audioTrack.stop();
	            }
	            audioTrack.release();
	        }
			finish();
			System.gc();
		}
	}
	
	/**
	 * Sends controlPlayBack command 1 to every window, including empty slots, and clears
	 * isPlaying.
	 */
	public void stopPlayback(){
		for (PlayWindow window : playerList) {
			int channelId = window.getChannelId();
			int deviceId = window.getDeviceId();
			int streamType = window.getStreamType();
			logic.controlPlayBack(deviceId, channelId, streamType, 1);
		}
		isPlaying = false;
	}
	
	/**
	 * Sends command 0 to every window, then the current rate's code when the rate is not 1.
	 * Example: at 2x each window gets 0 and then 3.
	 */
	public void startPlayback() {
		for (PlayWindow window : playerList) {
			int channelId = window.getChannelId();
			int deviceId = window.getDeviceId();
			int streamType = window.getStreamType();
			logic.controlPlayBack(deviceId, channelId, streamType, 0);
			if(playSpeed!=1){
				int speedValue = speedToCode(playSpeed);
				logic.controlPlayBack(deviceId, channelId, streamType, speedValue);
			}
		}
		isPlaying = true;
	}
	
	/**
	 * Command 3, the same code speedToCode gives for 2x.
	 */
	public void fastForward(){
		for (PlayWindow window : playerList) {
			int channelId = window.getChannelId();
			int deviceId = window.getDeviceId();
			int streamType = window.getStreamType();
			logic.controlPlayBack(deviceId, channelId, streamType, 3);
		}
		
	}
	
	/**
	 * Command 2, the code speedToCode gives for 0.5x.
	 */
	public void slowPlayback(){
		for (PlayWindow window : playerList) {
			int channelId = window.getChannelId();
			int deviceId = window.getDeviceId();
			int streamType = window.getStreamType();
			logic.controlPlayBack(deviceId, channelId, streamType, 2);
		}
				
	}

	/**
	 * Saves currentFrame through MediaStorage. With the save-album flag 1, the bitmap is also
	 * inserted into the media store and the resulting file is scanned so it appears in the
	 * gallery.
	 */
	public void takePhoto() {
		if (currentFrame == null) {
			Toast.makeText(BackPlayerActivity.this, R.string.playerview_HUDMsg_photoFail,
					Toast.LENGTH_SHORT).show();
		} else {
			MediaStorage.saveSnapshot(currentFrame);
			if (currentSpeedIndex == 1) {
				String url = MediaStore.Images.Media.insertImage(getContentResolver(), currentFrame, "", "");
				if (url != null) {
					HandlerUtils.scanFile(HandlerUtils.getFilePath(context, Uri.parse(url)), context);
				}
			}
			Toast.makeText(BackPlayerActivity.this, R.string.playerview_HUDMsg_photoSuccess,
					Toast.LENGTH_SHORT).show();
			AlbumManager.getInstance(context).setRecordState(1);
		}
	}

	/**
	 * Starts or stops the local recording of the focused window. Starting locks the scroller and
	 * shows the record mark; onPlayBackVideo writes the frames. Stopping unlocks the scroller and
	 * keeps the file only when a key frame was written.
	 */
	public void toggleRecord() {
		if (!isBusy) {
			timeScroller.setScroll(false);
			labelFive = MediaStorage.startRecording(defaultStreamType);
			isBusy = true;
			playIconRight.setImageResource(R.drawable.video_c);
			recordText.setTextColor(getResources().getColor(R.color.fun_headcolor));
			controlIconOne.setImageResource(R.drawable.playback_monitor_recording);
			showIcon(selectedWindow);
		} else {
			timeScroller.setScroll(true);
			isBusy = false;
			MediaStorage.stopRecording();
			playIconRight.setImageResource(R.drawable.video);
			recordText.setTextColor(getResources().getColor(R.color.play_text_color));
			controlIconOne.setImageResource(R.drawable.playback_monitor_record);
			hideIcon(selectedWindow);

			if (hasKeyFrame) {
				Toast.makeText(BackPlayerActivity.this,
						R.string.playerview_HUDMsg_videoSuccess, Toast.LENGTH_SHORT).show();
			} else {
				// 当路径无效或名称无效时，禁止相机读取媒体信息显示到相册中
				if (labelFive != null && !labelFive.equals(""))
					MediaStorage.deleteTempFile(labelFive);

				Toast.makeText(BackPlayerActivity.this, R.string.playback_record_nodata,
						Toast.LENGTH_SHORT).show();
			}
			// Reset so the next recording again waits for a key frame.
			hasKeyFrame = false;
			AlbumManager.getInstance(context).setRecordState(0);
		}
	}

	// The record mark of window index.
	private void showIcon(int index) {
		// The index must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
		new ImageView[] { gridIconOne, gridIconTwo, gridIconThree, gridIconFour }[index].setVisibility(View.VISIBLE);
	}

	private void hideIcon(int index) {
		new ImageView[] { gridIconOne, gridIconTwo, gridIconThree, gridIconFour }[index].setVisibility(View.GONE);
	}

    /**
     * True while windows are being stopped for a date, stop or layout change; meanwhile YUV frames
     * and single-window hardware frames are ignored.
     */
    private boolean isDateSwitching;
    /**
     * Set once any startPlayBack succeeds; a clip can only start after that.
     */
    boolean hasPlayData;
    private SharedPreferences prefs;
    /**
     * Clip start in milliseconds, the zero point of the clip progress.
     */
    private long baseTimeMillis;

    /**
     * Starts a clip export of the ten seconds after currentTime on the focused channel's stream 0.
     * Normal playback of that channel stops, and the clip plays either from cached stream 0
     * records or from a fresh query whose result onQueryRecord passes to playRecords.
     */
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
        long currentMillis = DateUtils.toMillis(currentTime.year - 2000,
                currentTime.month, currentTime.day, currentTime.hour,
                currentTime.minute, currentTime.second);
        String startTimeStr = DateUtils.formatMillis(currentMillis);
        // Example: a current time of 10:15:55 gives an end of 10:16:05.
        String endTimeStr = DateUtils.formatMillis(currentMillis + playbackOffset);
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
        logic.stopPlayBack(currentDid, currentChannel,
                currentWindow.getStreamType());
        currentWindow.setPlayState(-1);
        recordList.clear();
        isClipping = true;
        startTime.year = startYear;
        startTime.month = startMonth;
        startTime.day = startDay;
        startTime.hour = startHour;
        startTime.minute = startMinute;
        startTime.second = startSecond;
        // a clip that runs into the next day ends at the end of the start day
        if (endYear > startYear || endMonth > startMonth || endDay > startDay) {
            // Example: a start at 23:59:55 would end at 00:00:05 the next day, so the end is cut
            // to 23:59:59 and the clip lasts four seconds.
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
        // handleVideoData measures clip progress from this start.
        baseTimeMillis = DateUtils.parseMillis(startTime.format());
        // The cache lookup uses the selected day, while the clip range uses the start day.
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

        // The clip button stays unclickable and the progress panel visible until decodeHandler
        // message 0 or 1 arrives or the close button is pressed.
        clipLayout.setClickable(false);
        decodeHandler.sendEmptyMessage(2);
        cutFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Close button of the clip panel: hides it at once and cancels through decodeHandler message
     * 3. decodeFailed makes any clip frame still arriving post the same message.
     */
    private void resetPlayback() {
        decodeFailed = true;
        loadingProgress.setProgress(0);
        cutFrame.setVisibility(View.GONE);
        clipLayout.setClickable(true);
        decodeHandler.sendEmptyMessage(3);
    }

    /**
     * Passes the current channels that have a device so the chooser can show them; the answer
     * comes back to onActivityResult with request code 0.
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

    /**
     * A device going offline marks every window that shows it as having no video.
     */
    @Override
    public void onDeviceStateChange(int did, LOGIC_DEVICE_STATE state) {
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
     * Distance between the first two pointers; example: (0,0) and (30,40) give 50. With fewer than
     * two pointers getX(1) throws and baseZoomDistance is returned, which makes the zoom gap 0.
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
     * Plays records for a window from st, unless st lies after the end of the last record, in
     * which case playback starts at that record's start. Example: a last record from 21:00 to
     * 21:30 with st at 22:00 starts at 21:00. In single-window mode only the focused channel
     * plays.
     */
    private void handleRecordList(ArrayList<LOGIC_RECORD_INFO> list, final int did, final int channel,
                                  LOGIC_TIME st, LOGIC_TIME et, int streamType, int stype) {

        synchronized (labelThree) {
            final LOGIC_TIME start;
            if (isAfterLastRecord(st.format(), list)) {
                start = list.get((list.size() - 1)).start;
            } else {
                start = st;
            }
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
     * Applies the portrait or landscape layout for the new orientation.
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
     * Starts clip playback of stream 0 from startTime to endTime with the last flag false. On
     * failure the panel closes; otherwise a new file is opened for the clip frames, the progress
     * is zeroed and command 4 is sent.
     */
    private void playRecords(ArrayList<LOGIC_RECORD_INFO> list) {
        if (list.size() > 0) {
            int ret = logic.startPlayBack(currentDid, currentChannel,
                    0, startTime, endTime, list, false);
            if (ret < 0) {
                HandlerUtils.send(decodeHandler, 1);
            } else {
                currentFilePath = MediaStorage.startRecording(currentWindow
                        .getFrameFormat());
                decodeHandler.sendEmptyMessage(2);
                logic.controlPlayBack(currentDid, currentChannel, 0, 4);
            }
        }
    }

    /**
     * Playing look for the pause button, with the rate back to 1; used after a stream switch.
     */
    private void showPlayingState() {
        pauseIcon.setImageResource(R.drawable.suspend);
        pauseText.setText(R.string.playerview_realplayer_tool_stop);
        pauseText.setTextColor(getResources().getColor(R.color.play_text_color));
        playSpeed = 1;
        messageText.setText("");
    }

    /**
     * Resumes normal playback after a clip: plays the day's cached records from startTime, or
     * queries the whole day again. It calls queryRecord on the calling thread, unlike
     * queryRecords.
     */
    private void queryDayRecords() {
        // 查询整天录像
        LOGIC_TIME start = new LOGIC_TIME();
        // start takes endTime's date and end takes startTime's date; startPlayback2 keeps both on
        // the same day.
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
            handleRecordList(records, currentDid, currentChannel, startTime, end, streamType, selectedWindow);
        } else {
            logic.queryRecord(currentDid, currentChannel, streamType, start, end, initialDeviceIndex);
        }
    }

    /**
     * Clears the recording look, shows the pause button greyed and disables the controls.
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
     * Exceptions from Logic are printed and ignored.
     */
    private void seekPlayBack(int did, int ch, int streamType, LOGIC_TIME time) {
        try {
            logic.seekPlayBack(did, ch, streamType, time);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pauses (command 1) every playing window when the activity leaves the screen. isPlaying stays
     * set, so onRestart resumes them.
     */
    @Override
    protected void onStop() {
        if (isPlaying) {
            for (PlayWindow window : playerList) {
                int did = window.getDid();
                int ch = window.getChannelId();
                int streamType = window.getStreamType();
                if (did > 0 && window.getPlayState() == 1) {
                    logic.controlPlayBack(did, ch, streamType, 1);
                }
            }
        }
        super.onStop();
    }

    /**
     * Resumes windows that have a device with command 0 and then the rate code; at 1x that is 0
     * twice. In single-window mode the focused window returns to state -1, so its next key frame
     * runs the first-frame steps in onPlayBackVideo again. A zoomed SurfaceView is set back to
     * fill its frame first.
     */
    @Override
    protected void onRestart() {

        if (isPlaying) {
            if (!isFullScreen) {
                showSlideItems();
                currentWindow.setPlayState(-1);
            }

            for (PlayWindow window : playerList) {
                int did = window.getDid();
                int ch = window.getChannelId();
                int streamType = window.getStreamType();
                if (did > 0) {
                    if (controlsVisible) {
                        if (window.getRenderer() != null
                                && window.getGlView() != null
                                && window.getGlView().getVisibility() == View.VISIBLE) {
                            window.getRenderer().hide();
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
                    logic.controlPlayBack(did, ch, streamType, 0);
                    int speed = getSpeedCode();
                    logic.controlPlayBack(did, ch, streamType, speed);
                }
            }
        }
        super.onRestart();

    }

    /**
     * Removes the device listener, drops pending timer messages and cancels every timer in both
     * lists.
     */
    @Override
    protected void onDestroy() {
        ListenerManager.getInstance().removeLogicListener(this);
        handlerNine.removeCallbacksAndMessages(null);
        for (Timer timer : primaryTimers) {
            timer.cancel();
        }
        for (Timer timer : secondTimerList) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Answers to queryRecord. Answers from an older query generation, or for a window already
     * marked no-video (type 2), are ignored. Every other answer is cached in both caches, and
     * playback starts only when an answer arrives with an empty list, using the records gathered
     * so far. A channel without a window makes the index -1, and the lookup throws into the catch.
     */
    @Override
    public void onQueryRecord(int did, int channel, int streamType,
                              ArrayList<LOGIC_RECORD_INFO> list, int qrParam) {
        try {
            PlayWindow currentWindow = findChannelWindow(did, channel);
            int window = playerList.indexOf(currentWindow);
            int type = (Integer) hourItemMaps.get(window).get("type");
            if (qrParam == initialDeviceIndex && type != 2) {
                cacheRecords(did, channel, streamType, selectedYear, selectedMonth,
                        selectedDay, list);
                cacheDirInfos(did, channel, streamType, list);

                if (list.size() == 0) {
                    if (isClipping && streamType == 0) {
                        if (did == currentDid && channel == currentChannel) {
                            playRecords(recordList);
                        }
                    } else {
                        loadDayRecords(did, channel, streamType, window);
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        Log.i("RealPlayerActivity", "onQueryRecord() did: " + did + " channel: "
                + channel + " size: " + list.size() + " qrParam: " + qrParam);
    }

    /**
     * Writes audio only for the focused channel, at rate 1, with audio on.
     */
    @Override
    public void onPlayBackAudio(int did, int channel, int streamType,
                                LOGIC_TIME time, LOGIC_AFRAME_INFO info, byte[] data) {
        try {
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

    /**
     * Software-decoded frames go to the window's GL renderer. The focused channel's frames are not
     * shown while a clip runs, and no frame is shown while isDateSwitching is set. Each shown
     * frame also hides the window's loading overlay.
     */
    @Override
    public void onPlayBackDecoderYUV(int did, int channel, int streamType,
                                     LOGIC_TIME time, LOGIC_VFRAME_INFO info, byte[] yuv_y, byte[] yuv_u,
                                     byte[] yuv_v) {
        try {
            if(time!=null && !isDateSwitching) {
                PlayWindow window = findChannelWindow(did, channel);
                int index = playerList.indexOf(window);

                if (currentDid == did && currentChannel == channel) {
                    if (!isClipping) {
                        window.getRenderer().setYuvData(yuv_y, yuv_u, yuv_v, info.height, info.width);
                    }
                } else {
                    window.getRenderer().setYuvData(yuv_y, yuv_u, yuv_v, info.height, info.width);
                }
                notifyWindowVisible(index);
            }
            Log.i("BackPlayerActivity", "onPlayBackDecoderYUV did: " + did + " channel: " + channel + " streamType:" + streamType + " m_isStopVideo:" + isDateSwitching + " time：" + time.format());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Raw frames from Logic. In order, the steps handle a window's first key frame, local
     * recording, currentTime, clip writing or the end of the day, single-window hardware decoding,
     * snapshot requests, the position label and the saved resume data.
     */
    @Override
    public void onPlayBackVideo(int did, int channel, int streamType,
                                LOGIC_TIME time, LOGIC_VFRAME_INFO info, byte[] data) {

        try {
            PlayWindow window;
            int index;
            // Key frames outside clipping are stored in the window, where they feed snapshots and
            // the pager pictures.
            if (info.frameType == 0) {
                if (!isClipping) {
                    window = findChannelWindow(did, channel);
                    window.setFrameData(data);
                    window.setFrameWidth(info.width);
                    window.setFrameHeight(info.height);

                    // First key frame since the state was reset, and not during a slide: the
                    // window is marked playing, its overlay hidden, its playback timeout
                    // cancelled, the controls enabled, the pause button updated and, in
                    // single-window mode, the video pages cleared.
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


            // Local recording takes the focused channel's frames from its first key frame on.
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
            if (!isClipping) {
                int year = time.year;
                int month = time.month;
                int day = time.day;
                // currentTime only follows frames of the selected day, so it stays inside that
                // day.
                if (year == selectedYear && month == selectedMonth && day == selectedDay) {
                    currentTime = time;
                }
            }
            // Stream 0 frames of the focused channel go to the clip file while a clip runs.
            if (isClipping && streamType == 0) {
                if (currentDid == did && currentChannel == channel) {
                    handleVideoData(data, info, time);
                }
            } else if ((data == null || data.length == 0) && !isClipping) {
                // An empty frame of the focused channel, while the user is not dragging the
                // scroller, moves playback to the next day through timeHandler message 5.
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
            // In single-window mode, hardware decoding and resume tracking run in
            // handleVideoFrame.
            if (!isFullScreen && !isDateSwitching) {
                handleVideoFrame(did, channel, streamType, time, info, data);
            }

            // Snapshot: the focused window's stored key frame is decoded using this frame's size
            // and encode type.
            if (isRecordingLocal) {
                isRecordingLocal = false;
                byte[] streamData = currentWindow.getFrameData();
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
                    // The position label is updated at most once a second, and only for non-empty
                    // frames.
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
            // Saves resume data whenever the frame's second is a multiple of ten or lies at least
            // ten past lastSecond; lastSecond then takes that second, with 50 stored as 0.
            // Example: with lastSecond at 10, seconds 15 and 19 are skipped and 20 is saved.
            if ((time.second - lastSecond >= 10) || time.second % 10 == 0) {
                lastSecond = time.second;
                if (lastSecond == 50) {
                    lastSecond = 0;
                }
                saveCacheInfo(streamType, time.year, time.month, time.day, time.hour, time.minute, time.second);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("BackPlayerActivity", "onPlayBackVideo()  did : " + did + " channel: " + channel + " streamType: " + streamType + " encodeType: " + info.encodeType);
    }

    /**
     * Sets up the windows at launch. When launched from the main screen, or without
     * "isFromActivity", the windows are rebuilt from the resume data in backInfo. Any other source
     * passes "did", a 1-based "channel" and an "alarmTime" to play at. Every failure, including a
     * missing bundle, is printed and ignored.
     */
    private void restoreFromBundle(Bundle b) {
        try {
            String from = b.getString("isFromActivity", "");
            if (from == null || from.equals("MainActivity")) {
                String data = backInfo.getString("cacheData", "");
                // Without "cacheData" only the single-channel keys are read, and a device found by
                // its "djLsh" fills window 0.
                if (data == null || data.equals("")) {
                    int cc = backInfo.getInt("channel", 0);
                    int pastYear = backInfo.getInt("startYear", 0);
                    int pastMonth = backInfo.getInt("startMonth", 0);
                    int pastDay = backInfo.getInt("startDay", 0);
                    int pastHour = backInfo.getInt("startHour", 0);
                    int pastMinute = backInfo.getInt("startMinute", 0);
                    int pastSecond = backInfo.getInt("startSecond", 0);
                    String djLsh = backInfo.getString("djLsh", " ");
                    int deviceId = DeviceManager.getInstance().getDid(djLsh);
                    if (deviceId > 0) {
                        initWindows(deviceId, cc, pastYear, pastMonth, pastDay, pastHour, pastMinute, pastSecond);
                    }
                } else {
                    // One JSON entry per window. The selected time is taken from every entry in
                    // turn, so the last one wins. The saved stream type is not read, so every
                    // window starts on stream 1.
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
                            deviceInfo.setChannelNo(ch + 1);
                            DeviceConfig config = DeviceManager.getInstance()
                                    .getDeviceByDid(did);
                            if (config != null) {
                                channelList.add(deviceInfo);
                                deviceInfo.setDevice(config);
                            }
                            pw.setChannelInfo(deviceInfo);
                            pw.setChannel(ch);
                            pw.setDid(did);

                            selectedYear = tmp.getInt("year");
                            selectedMonth = tmp.getInt("month");
                            selectedDay = tmp.getInt("day");
                            selectedHour = tmp.getInt("hour");
                            selectedMinute = tmp.getInt("minute");
                            selectedSecond = tmp.getInt("second");

                            bindRenderer(pw, i);
                        }
                        pw.setPlayState(-1);
                        pw.setStreamType(1);
                        playerList.add(pw);
                        i++;
                    }
                }
            } else {
                int did = b.getInt("did", 0);
                int ch = b.getInt("channel", 0);
                String alarmTime = b.getString("alarmTime", "");
                // alarm time is laid out as yyyy-MM-dd HH:mm:ss
                initWindows(did, ch - 1, HandlerUtils.parseInt(alarmTime.substring(0, 4), 0),
                        HandlerUtils.parseInt(alarmTime.substring(5, 7), 0),
                        HandlerUtils.parseInt(alarmTime.substring(8, 10), 0),
                        HandlerUtils.parseInt(alarmTime.substring(11, 13), 0),
                        HandlerUtils.parseInt(alarmTime.substring(14, 16), 0),
                        HandlerUtils.parseInt(alarmTime.substring(17, 19), 0));
                // When no known device was found, nothing more happens and the windows stay empty.
                if (channelList.size() == 0) {
                    return;
                }
                int windows = channelList.size();
                applyWindowLayout(windows);
                if (windows == 1) {
                    isFullScreen = false;
                }
                selectWindow(0);
                queryDay = selectedDay;
                setQueryDate(currentYear, currentMonth, queryDay, selectedHour, selectedMinute, selectedSecond, true);
                return;
            }
            // For windows restored from preferences, one channel means single-window mode, and the
            // day comes from the restored selection.
            int windows = channelList.size();
            if (windows == 0) {
                return;
            } else if (channelList.size() == 1) {
                isFullScreen = false;
            }
            applyWindowLayout(windows);
            selectWindow(0);
            // queryDay receives the selected day here, and it is passed to setQueryDate as
            // the day.
            currentYear = selectedYear;
            currentMonth = selectedMonth;
            queryDay = selectedDay;
            setQueryDate(currentYear, currentMonth, queryDay, selectedHour, selectedMinute, selectedSecond, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	/** The name shown for the selected channel. */
	private String currentChannelName;

	/**
	 * Row holding windows 0 and 1; bottomBarRight holds windows 2 and 3, as applyPlayMode shows
	 * and hides them.
	 */
	private LinearLayout bottomBarLeft;
	private LinearLayout bottomBarRight;

	/** The device settings. */
	private DeviceSettings deviceSettings;

	/** The selected page of the slide pager. */
	private int currentPage;

	/** No support segment playback(true) or not(false). */
	private boolean isDecodeNotSupported;
	/**
	 * Copy of the selected day kept by several methods; resetToSelectedTime and seekToSelectedTime
	 * pass it as the day.
	 */
	private int currentDay;

	/** The index of the selected window. */
	private int selectedIndex;

	/** true: several windows are shown, false: a single window. */
	private boolean isMultiWindow;

	private ArrayList<Timer> timers;

	/** The clip progress handler. */
	private Handler progressHandler;

	private Handler streamHandler;

	private Handler timerHandler;

	/**
	 * Stop play back.
	 * 
	 * @param isDestory
	 *            The destory state. true(clean up),otherwise(no)
	 */
	private void stopBackPlay(boolean isDestory) {
		// Stops every window in Logic and clears its play handle; isDestory also stops the
		// window's decoder. In single-window mode the SurfaceView is set back to full size, and
		// the selected window shows its GL view again. All timers are replaced, which drops
		// pending timeouts.
		for (int i = 0; i < playerList.size(); i++) {
			PlayWindow obj = playerList.get(i);

			// Stop playback logic
			int did = obj.getDid();
			int ch = obj.getChannelId();
			int st = obj.getStreamType();
			logic.stopPlayBack(did, ch, st);
			Log.i("BackPlayerAcyivity", " backPlay()--  stopPlayBack()"
					+ "  did: " + did + " channel: " + ch + " streamType: " + st);
			// Destroy the player
			if (isDestory) {
				obj.stopDecode();
			}

			if (!isFullScreen) {
				Message msg = new Message();
				msg.what = 15;
				msg.obj = obj.getSurfaceView();
				uiHandler.sendMessage(msg);

				if (selectedIndex == i) {
					SurfaceView sv = obj.getSurfaceView();
					GLSurfaceView gl = obj.getGlSurfaceView();
					if (sv != null && sv.getVisibility() == View.VISIBLE) {
						sv.setVisibility(View.GONE);
					}
					if (gl != null && gl.getVisibility() == View.GONE) {
						gl.setVisibility(View.VISIBLE);
					}
				}
			}

			obj.setPlayHandle(-1);

			handlerNine.sendEmptyMessage(2);
		}
		isPlaying = false;
	}

	/**
	 * Send apply window layout number.
	 * 
	 * @param num
	 *            The number of windows, at most 4
	 */
	private void applyWindowLayout(int num) {

		// Lays out num windows. It shows a "+" on each empty grid cell and the loading cell of
		// each used one, sets isFullScreen by the count, enables the stream button only for a
		// single window, and resets every page through message 12. Example: num 2 shows "+" on
		// cells 2 and 3 and the loading cells 0 and 1.
		for (TextView textView : loadingTexts) {
			textView.setVisibility(View.GONE);
		}

		// At most four windows are laid out. Zero or a negative count only posts message 9 and
		// keeps isFullScreen as it was.
		if (num > 4) {
			num = 4;
		}

		if (num > 1) {
			isFullScreen = true;
			uiHandler.sendEmptyMessage(9);

		} else if (num == 1) {
			isFullScreen = false;
			slidePager.setVisibility(View.VISIBLE);
			slidePager.setScaling(true);
			slidePager.setSlideFlags(true, true, true);
			slidePager.setCurrentItem(0);
			slidePager.setLastValue(-1);

			isFullScreen = false;
			uiHandler.sendEmptyMessage(8);

		} else {
			uiHandler.sendEmptyMessage(9);
		}

		switch (num) {
		case 1:
			// For one window the right row and the second frame are hidden here; the block below
			// then shows only the children of frame selectedIndex.
			bottomBarRight.setVisibility(View.GONE);

			// reset window layout
			frameSlotTwo.setVisibility(View.GONE);
			addImage01.setVisibility(View.GONE);
			addImage02.setVisibility(View.VISIBLE);
			addImage03.setVisibility(View.VISIBLE);
			addImage04.setVisibility(View.VISIBLE);
			cellLayoutOne.setVisibility(View.VISIBLE);
			cellLayoutTwo.setVisibility(View.GONE);
			cellLayoutThree.setVisibility(View.GONE);
			cellLayoutFour.setVisibility(View.GONE);
			break;

		case 2:
			addImage01.setVisibility(View.GONE);
			addImage02.setVisibility(View.GONE);
			addImage03.setVisibility(View.VISIBLE);
			addImage04.setVisibility(View.VISIBLE);
			cellLayoutOne.setVisibility(View.VISIBLE);
			cellLayoutTwo.setVisibility(View.VISIBLE);
			cellLayoutThree.setVisibility(View.GONE);
			cellLayoutFour.setVisibility(View.GONE);
			break;

		case 3:
			addImage01.setVisibility(View.GONE);
			addImage02.setVisibility(View.GONE);
			addImage03.setVisibility(View.GONE);
			addImage04.setVisibility(View.VISIBLE);
			cellLayoutOne.setVisibility(View.VISIBLE);
			cellLayoutTwo.setVisibility(View.VISIBLE);
			cellLayoutThree.setVisibility(View.VISIBLE);
			cellLayoutFour.setVisibility(View.GONE);
			break;

		case 4:
			addImage01.setVisibility(View.GONE);
			addImage02.setVisibility(View.GONE);
			addImage03.setVisibility(View.GONE);
			addImage04.setVisibility(View.GONE);
			cellLayoutOne.setVisibility(View.VISIBLE);
			cellLayoutTwo.setVisibility(View.VISIBLE);
			cellLayoutThree.setVisibility(View.VISIBLE);
			cellLayoutFour.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}

		if (num > 1) {
			bottomBarLeft.setVisibility(View.VISIBLE);
			bottomBarRight.setVisibility(View.VISIBLE);
			for (FrameLayout f : windowFrames) {
				f.setVisibility(View.VISIBLE);
			}

			// In the grid the GL view, which is always the last child, is shown in every frame.
			for (FrameLayout f : frameLayouts) {

				if (f.getChildCount() > 1)
					f.getChildAt(1).setVisibility(View.VISIBLE);
				else
					f.getChildAt(0).setVisibility(View.VISIBLE);
			}

			slidePager.setVisibility(View.GONE);
		} else if (num == 1) {
			bottomBarLeft.setVisibility(View.VISIBLE);
			slidePager.setVisibility(View.VISIBLE);
			slidePager.setScaling(true);
			slidePager.setSlideFlags(true, true, true);
			for (FrameLayout f : frameLayouts) {
				int i = frameLayouts.indexOf(f);
				for (int j = 0; j < f.getChildCount(); j++) {
					View view = f.getChildAt(j);
					if (view != null) {
						if (i != selectedIndex) {
							view.setVisibility(View.GONE);
						} else {
							view.setVisibility(View.VISIBLE);
						}
					}
				}
				f.setVisibility(View.VISIBLE);
			}
		}
		uiHandler.sendEmptyMessage(12);

	}

	/**
	 * Put playback time to buffer.
	 * 
	 * @param did
	 *            the device ID
	 * @param channel
	 *            the device channel
	 * @param streamType
	 *            the device stream type
	 * @param year
	 *            the first time for Year
	 * @param month
	 *            the first time for Month
	 * @param day
	 *            the first time for Day
	 * @param records
	 *            the records List
	 */
	private void cacheRecords(int did, int channel, int streamType, int year,
			int month, int day, ArrayList<LOGIC_RECORD_INFO> records) {
		// Stores one answer of a query. During a clip on stream 0 the records go to recordList.
		// Otherwise they are appended to the day list that findDayRecords returns, which is the
		// list inside the entry queryRecords created, so the cache fills in place. Records whose
		// start and end text are equal are dropped.
		synchronized (cacheLock) {
			if (streamType == 0 && isClipping) { // clip record

				for (int i = 0; i < records.size(); i++) {
					LOGIC_RECORD_INFO obj = records.get(i);
					LOGIC_TIME start = obj.start;
					LOGIC_TIME end = obj.end;
					if (!start.format().equals(end.format())) {
						recordList.add(obj);
					}
				}
			} else { // full time records

				ArrayList<LOGIC_RECORD_INFO> dayRecords = findDayRecords(did,
						channel, streamType, year, month, day);
				if (dayRecords != null) {
					// none full time records
					if (dayRecords.size() == 0) {
						// The first answer for the day, while the cached list is still empty,
						// cancels that window's no-video timeout.
						PlayWindow obj = findChannelWindow(did, channel);
						if (obj != null) {
							int num = playerList.indexOf(obj);
							if (num != -1 && num < primaryTimers.size()) {
								Message msg = new Message();
								msg.what = 0;
								msg.obj = num;
								handlerNine.sendMessage(msg);
							}
						}
					}

					for (int i = 0; i < records.size(); i++) {
						LOGIC_RECORD_INFO obj = records.get(i);
						LOGIC_TIME start = obj.start;
						LOGIC_TIME end = obj.end;
						if (!start.format().equals(end.format())) {
							dayRecords.add(obj);
						}
					}
				}
			}
		}

	}

	/**
	 * finding single day match Records.
	 * 
	 * @param did
	 *            Device id according to this device id to find matching record
	 * @param channel
	 *            The channel
	 * @param streamType
	 *            The stream type
	 * @param year
	 *            The year
	 * @param month
	 *            The month
	 * @param day
	 *            The day
	 * @return records List
	 */
	private ArrayList<LOGIC_RECORD_INFO> findDayRecords(int did, int channel,
			int streamType, int year, int month, int day) {
		// Returns the list of the first entry with an equal key; without one it returns a new
		// empty list, never null.
		synchronized (cacheLock) {
			ArrayList<LOGIC_RECORD_INFO> records = new ArrayList<LOGIC_RECORD_INFO>();
			for (int i = 0; i < dayRecordCache.size(); i++) {
				HashMap<String, Object> map = dayRecordCache.get(i);
				int tmpDid = (Integer) map.get("did");
				int tmpChannel = (Integer) map.get("channel");
				int tmpType = (Integer) map.get("streamType");
				int tmpY = (Integer) map.get("year");
				int tmpM = (Integer) map.get("month");
				int tmpD = (Integer) map.get("day");
				if (did == tmpDid && tmpChannel == channel && tmpType == streamType
						&& year == tmpY && month == tmpM && day == tmpD) {
					records = (ArrayList<LOGIC_RECORD_INFO>) map.get("records");
					break;
				}
			}
			return records;
		}
	}

	/**
	 * Update select window border color and set the current clicked for lined
	 * flow type.
	 * 
	 * @param num
	 *            The number window index number
	 */
	private void selectWindow(int num) {
		// set border color
		for (int i = 0; i < windowFrames.size(); i++) {
			// Gives window num the focus: its border (only in the grid), the current device and
			// channel, the stream button, the "name[channel]" label and the time bar.
			// selectedIndex takes num even when num lies outside playerList.
			FrameLayout payoutHost = windowFrames.get(i);
			if (!isFullScreen) {
				payoutHost.setBackgroundResource(R.drawable.white_border);
			} else {
				if (i == num) {
					payoutHost.setBackgroundResource(R.drawable.select_border);
				} else {
					payoutHost.setBackgroundResource(R.drawable.white_border);
				}
			}
		}

		if (num > -1 && num < playerList.size()) {
			currentWindow = playerList.get(num);
			currentDid = currentWindow.getDid();
			currentChannel = currentWindow.getChannelId();
			int streamType = currentWindow.getStreamType();

			if (currentDid == 0) {
				if (!isFullScreen) {
					uiHandler.sendEmptyMessage(9);
				}
				channelNameView.setText("");
			} else {

				if (!isFullScreen) {
					uiHandler.sendEmptyMessage(8);
				}

				ChannelInfo channelInfo = currentWindow.getChannelInfo();
				if (channelInfo != null) {
					DeviceConfig deviceInfo = channelInfo.getDevice();
					if (deviceInfo != null) {
						currentChannelName = deviceInfo.getMac();
					} else {
						currentChannelName = "";
					}
				} else {
					currentChannelName = "";
				}

				// judge channel name overstep the mark or no
				if (currentChannelName != null && currentChannelName.length() > 20) {
					// Example: a 25-character name is cut to its first 20 characters followed by
					// "..".
					currentChannelName = currentChannelName.substring(0, 20) + "..";
				}

				// The channel is shown 1-based.
				channelNameView.setText(currentChannelName + "[" + getString(R.string.home_chn) + (currentChannel + 1)
						+ "]");

				int isClick = currentWindow.getPlayState();
				if (isClick == 1) {
					uiHandler.sendEmptyMessage(0);
					if (!isFullScreen) {
						Message msg = new Message();
						msg.what = 4;
						msg.obj = streamType;
						timeHandler.sendMessage(msg);
					}
				} else {
					messageText.setText("");
				}
			}

			// The time bar is redrawn for the new window's stream whatever its state.
			Message msg = new Message();
			msg.obj = streamType;
			msg.what = 2;
			timeHandler.sendMessage(msg);
		}

		selectedIndex = num;
	}

	/**
	 * Moves the playback to the day after the given date.
	 * 
	 * @param day
	 *            The day format:yyyy-MM-dd
	 */
	private void setPlaybackDate(String day) {
		try {

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date date = df.parse(day);

			Calendar rightNow = Calendar.getInstance();
			rightNow.setTime(date);
			// Calendar.add rolls month and year over, so the last day of a month is followed by
			// the first day of the next.
			rightNow.add(Calendar.DATE, 1);
			day = df.format(rightNow.getTime());

			int year = Integer.parseInt(day.substring(0, 4));
			int month = Integer.parseInt(day.substring(5, 7));
			int dayOfMonth = Integer.parseInt(day.substring(8, 10));

			selectedYear = year;
			selectedMonth = month;
			selectedDay = dayOfMonth;
			selectedHour = 0;
			selectedMinute = 0;
			selectedSecond = 0;

			currentYear = selectedYear;
			currentMonth = selectedMonth;
			currentDay = selectedDay;
			queryDay = selectedDay;

			if (channelList.size() > 0) {
				stopQueryRecords2(initialDeviceIndex);

			}

			// Queries and playback stop before uiHandler message 3 starts the new day at 00:00:00.
			stopBackPlay(true);
			updateSlideTypes();

			int playingMode;
			if (!isFullScreen) {
				playingMode = defaultStreamType;
			} else {
				playingMode = 1;
			}

			Message msg = new Message();
			msg.obj = playingMode;
			msg.what = 3;
			uiHandler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts a YUV frame to a bitmap and posts it for display.
	 * 
	 * @param info
	 *            LOGIC_VFRAME_INFO
	 * @param buf0
	 *            Data of the Y component
	 * @param buf8
	 *            Data of the U component
	 * @param buf16
	 *            Data of the V component
	 */
	private void renderFrame(LOGIC_VFRAME_INFO info, byte[] buf0, byte[] buf8,
			byte[] buf16) {

		// When the conversion returns null the bitmap stays blank, yet it is still handed on and
		// saved.
		byte[] buffer = logic.yuv2rgb(buf0, buf8, buf16, info.width,
				info.height, 1);
		Bitmap bitmap = Bitmap.createBitmap(info.width, info.height,
				Bitmap.Config.ARGB_8888);
		if (buffer != null) {
			bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(buffer));
		}
		if (bitmap != null) {
			currentFrame = bitmap;
			frameHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Handles video data while clipping and reports the progress.
	 * 
	 * @param videoBuf
	 *            The buffer of binary
	 * @param info
	 *            The info of SDK with player
	 * @param nowTime
	 *            The time of the frame
	 */
	private void handleVideoData(byte[] videoBuf, LOGIC_VFRAME_INFO info,
			LOGIC_TIME nowTime) {

		// Once decodeFailed is set, every further clip frame posts the cancel message instead of
		// being written.
		if (decodeFailed) {
			decodeHandler.sendEmptyMessage(3);
		} else {
			int flag = MediaStorage.insertVideoFrame(videoBuf, videoBuf.length, info.width,
					info.height, info.fps, info.encodeType);
			// Percent of the ten-second clip: elapsed milliseconds, divided by 1000, times 100,
			// divided by 10. Example: a frame 4000 ms after the start gives 4 * 100 / 10 = 40.
			// Frames before the start or more than 10 s after it are not reported.
			int percent = (int) (DateUtils.toMillis(nowTime.format()) - baseTimeMillis) / 1000 * 100 / 10;
			if (percent >= 0 && percent <= 100) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = percent;
				HandlerUtils.sendMessage(handlerTwo, msg);
			}
			// The clip ends when MediaStorage returns 1 for an empty buffer; the progress jumps to
			// 100 and decodeHandler message 0 finishes the clip.
			if (flag == 1 && videoBuf.length == 0) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = 100;
				HandlerUtils.sendMessage(handlerTwo, msg);
				isClipping = false;
				decodeHandler.sendEmptyMessage(0);
			}
		}

	}

	/**
	 * Called when a user select the window.
	 * 
	 * @param num
	 *            The number cell index
	 * */
	private void onWindowSelected(int num) {

		// Blocked with a toast while recording or clipping. The selected time is copied from
		// currentTime, so the new layout resumes where playback was.
		if (isBusy) {
			ToastUtils.show(context, R.string.alertMsg39);
		} else if (isClipping) {
			ToastUtils.show(context, R.string.playback_clipping);
		} else {
			// set default playing time
			selectedYear = currentTime.year;
			selectedMonth = currentTime.month;
			selectedDay = currentTime.day;
			selectedHour = currentTime.hour;
			selectedMinute = currentTime.minute;
			selectedSecond = currentTime.second;
			// selected window
			selectWindow(num);

			// This branch toggles the layout. From the single window it returns to all windows,
			// and resetToSelectedTime sets isFullScreen. From several windows it enlarges window
			// num through applyPlayMode, which clears isFullScreen.
			if (!isFullScreen) {
				for (int i = 0; i < windowFrames.size(); i++) {
					FrameLayout payoutHost = windowFrames.get(i);
					if (i == num) {
						payoutHost.setBackgroundResource(R.drawable.select_border);
					} else {
						payoutHost.setBackgroundResource(R.drawable.white_border);
					}
				}

				slidePager.setVisibility(View.GONE);
				// default playing time
				resetToSelectedTime();

				// set window layout
				uiHandler.sendEmptyMessage(9);

			} else { // single window
				currentPage = num;
				if (currentPage == 0) {
					slidePager.setSlideFlags(false, true, false);
				}
				if (currentPage == 3) {
					slidePager.setSlideFlags(false, false, true);
				}

				// Single-window mode takes its stream from the stored settings' stream type.
				if (deviceInfo2 != null)
					defaultStreamType = deviceInfo2.getStreamType();

				applyPlayMode(num, true);

				clearVideoSlides();

				if (currentWindow != null
						&& currentWindow.getPlayState() == 1)
					uiHandler.sendEmptyMessage(8);

				slidePager.setVisibility(View.VISIBLE);
				slidePager.setCurrentItem(num, false);
				slidePager.setLastValue(-1);
				slidePager.setScaling(true);
			}

			// Audio needs a track: an 8 kHz mono 16-bit streaming AudioTrack is created once and
			// started.
			if (audioEnabled) {
				if (audioTrack == null) {
					int bufsize = AudioTrack.getMinBufferSize(8000,
							AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT);
					audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
							8000, AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT, bufsize,
							AudioTrack.MODE_STREAM);
					audioTrack.play();
				}
				uiHandler.sendEmptyMessage(14);
			}
		}
	}

	/**
	 * Template of playing mode switching.
	 * 
	 * @param num
	 *            The Screen Mode
	 * @param isImmediately
	 *            Whether to record the stop time of the stopped channels
	 */
	private void applyPlayMode(int num, boolean isImmediately) {
		// Enters single-window mode on window num: shows its frame and row, stops every window,
		// switches them all to defaultStreamType and restarts the focused one from the selected
		// time. With isImmediately, the stop time of their resume entries is set to now.
		switch (num) {
		case 0:
			frameSlotOne.setVisibility(View.VISIBLE);
			frameSlotTwo.setVisibility(View.GONE);
			frameSlotThree.setVisibility(View.VISIBLE);
			cellFrameFour.setVisibility(View.VISIBLE);
			bottomBarLeft.setVisibility(View.VISIBLE);
			bottomBarRight.setVisibility(View.GONE);
			frameSlotOne
					.setBackgroundResource(R.drawable.white_border);
			break;

		case 1:
			frameSlotOne.setVisibility(View.GONE);
			frameSlotTwo.setVisibility(View.VISIBLE);
			frameSlotThree.setVisibility(View.VISIBLE);
			cellFrameFour.setVisibility(View.VISIBLE);
			bottomBarLeft.setVisibility(View.VISIBLE);
			bottomBarRight.setVisibility(View.GONE);
			frameSlotTwo
					.setBackgroundResource(R.drawable.white_border);
			break;

		case 2:
			bottomBarLeft.setVisibility(View.GONE);
			bottomBarRight.setVisibility(View.VISIBLE);
			frameSlotOne.setVisibility(View.VISIBLE);
			frameSlotTwo.setVisibility(View.VISIBLE);
			frameSlotThree.setVisibility(View.VISIBLE);
			cellFrameFour.setVisibility(View.GONE);
			frameSlotThree
					.setBackgroundResource(R.drawable.white_border);
			break;

		case 3:
			bottomBarLeft.setVisibility(View.GONE);
			bottomBarRight.setVisibility(View.VISIBLE);
			frameSlotOne.setVisibility(View.VISIBLE);
			frameSlotTwo.setVisibility(View.VISIBLE);
			frameSlotThree.setVisibility(View.GONE);
			cellFrameFour.setVisibility(View.VISIBLE);
			cellFrameFour
					.setBackgroundResource(R.drawable.white_border);
			break;

		default:
			break;
		}

		int i = 0;
		isFullScreen = false;
		// isDateSwitching suppresses incoming frames while the windows are stopped.
		isDateSwitching = true;
		while (i < playerList.size()) {
			PlayWindow obj = playerList.get(i);

			// stop playback
			int did = obj.getDid();
			int ch = obj.getChannelId();
			int st = obj.getStreamType();

			if (did > 0) {
				logic.stopPlayBack(did, ch, st);

				if (st != defaultStreamType) { // set channel switched
					obj.setStreamType(defaultStreamType);
				}

				// Clear interface
				obj.clearView();

				obj.setPlayHandle(-1);

				// getStartPlayTime2 later adds the wall time passed since this stop time to the
				// saved position.
				if (isImmediately) {
					synchronized (cachedRecords) {
						long time = System.currentTimeMillis();
						for (HashMap<String, Object> map : cachedRecords) {
							int tmpDid = (Integer) map.get("did");
							int tmpChannel = (Integer) map.get("channel");

							if (tmpDid == did && tmpChannel == ch) {
								map.put("stopTime", time);
							}
						}
					}
				}
			}
			i++;

		}
		isDateSwitching = false;

		// Every child of every frame is hidden; frameHandler2 shows the right view again once
		// frames arrive.
		for (FrameLayout f : frameLayouts) {
			for (int k = 0; k < f.getChildCount(); k++) {
				View view = f.getChildAt(k);
				if (view.getVisibility() == View.VISIBLE) {
					view.setVisibility(View.GONE);
				}
			}
		}

		// setQueryDate is called with false, so currentTime keeps its value.
		if (currentDid > 0) {
			showStoppedState();
			uiHandler.sendEmptyMessage(12);
			uiHandler.sendEmptyMessage(8);

			// update playback time
			setQueryDate(selectedYear, selectedMonth, selectedDay,
					selectedHour, selectedMinute, selectedSecond, false);
		} else {
			// A window without a device gets the "+" page.
			hourItemMaps.get(num).put("type", 3);
			refreshSlideItem(num);
		}

	}

	/**
	 * Switches to the multi-window mode and plays from the current time.
	 * */
	private void resetToSelectedTime() {
		bottomBarLeft.setVisibility(View.VISIBLE);
		bottomBarRight.setVisibility(View.VISIBLE);
		for (FrameLayout f : windowFrames) {
			f.setVisibility(View.VISIBLE);
		}
		for (FrameLayout f : frameLayouts) {
			int count = f.getChildCount();
			for (int i = 0; i < count; i++) {
				View obj = f.getChildAt(i);
				if (obj != null && obj.getVisibility() == View.GONE) {
					obj.setVisibility(View.VISIBLE);
				}
			}
			f.setVisibility(View.VISIBLE);

		}

		isFullScreen = true;

		// Every window is stopped, its view cleared and its stream set to 1, the stream the grid
		// plays.
		for (int i = 0; i < playerList.size(); i++) {
			PlayWindow obj = playerList.get(i);
			// stop playback
			int did = obj.getDid();
			int ch = obj.getChannelId();
			int st = obj.getStreamType();
			if (did > 0) {
				logic.stopPlayBack(did, ch, st);
			}
			// Clear interface
			obj.clearView();
			obj.setPlayHandle(-1);
			obj.setStreamType(1);

		}

		// Day and time come from currentTime, that is, from where single-window playback was.
		selectedYear = currentTime.year;
		selectedMonth = currentTime.month;
		selectedDay = currentTime.day;
		selectedHour = currentTime.hour;
		selectedMinute = currentTime.minute;
		selectedSecond = currentTime.second;

		currentYear = selectedYear;
		currentMonth = selectedMonth;
		currentDay = selectedDay;

		showStoppedState();

		uiHandler.sendEmptyMessage(12);

		setQueryDate(currentYear, currentMonth, currentDay,
				selectedHour, selectedMinute, selectedSecond, true);
	}

	/**
	 * Put the records of the selected day to the cache.
	 * 
	 * @param did
	 *            The device id
	 * @param channel
	 *            The device channel
	 * @param streamType
	 *            The device stream type
	 * @param records
	 *            List of record
	 */
	@SuppressWarnings("unchecked")
	private void cacheDirInfos(int did, int channel, int streamType,
			ArrayList<LOGIC_RECORD_INFO> records) {

		// Builds time-bar segments for the selected day. Records with equal start and end text are
		// skipped, and the rest are clamped so they start and end within the day. Example: a
		// record from 23:50 the previous day to 00:20 starts at 00:00:00. Every cache entry with a
		// matching key gets the segments.
		synchronized (dirCacheLock) {
			try {
				// start time today
				LOGIC_TIME startTime0 = new LOGIC_TIME();
				startTime0.year = selectedYear;
				startTime0.month = selectedMonth;
				startTime0.day = selectedDay;
				startTime0.hour = 0;
				startTime0.minute = 0;
				startTime0.second = 0;
				Date start0 = timeFormat.parse(startTime0.format());

				// end time today
				LOGIC_TIME endTime0 = new LOGIC_TIME();
				endTime0.year = selectedYear;
				endTime0.month = selectedMonth;
				endTime0.day = selectedDay;
				endTime0.hour = 23;
				endTime0.minute = 59;
				endTime0.second = 59;
				Date end0 = timeFormat.parse(endTime0.format());

				for (HashMap<String, Object> map : dayDirCache) {
					int tmpDid = (Integer) map.get("did");
					int tmpChannel = (Integer) map.get("channel");
					int tmpType = (Integer) map.get("streamType");
					int tmpY = (Integer) map.get("year");
					int tmpM = (Integer) map.get("month");
					int tmpD = (Integer) map.get("day");
					ArrayList<DirInfo> infos = (ArrayList<DirInfo>) map
							.get("dirInfos");

					if (tmpDid == did && tmpChannel == channel
							&& tmpType == streamType
							&& tmpY == selectedYear
							&& tmpM == selectedMonth
							&& tmpD == selectedDay) {

						for (int i = 0; i < records.size(); i++) {
							LOGIC_RECORD_INFO obj = records.get(i);
							LOGIC_TIME start = obj.start;
							LOGIC_TIME end = obj.end;

							String startTimeStr = start.format();
							String endTimeStr = end.format();
							if (!startTimeStr.equals(endTimeStr)) {

								// clamp the record to the selected day
								Date start1 = timeFormat.parse(start.format());
								Date end1 = timeFormat.parse(end.format());
								if (start1.getTime() < start0.getTime())
									start = startTime0;

								if (end1.getTime() < start0.getTime())
									end = startTime0;

								if (end1.getTime() > end0.getTime())
									end = endTime0;

								if (start1.getTime() > end0.getTime())
									start = endTime0;

								DirInfo dir = new DirInfo();
								dir.setStartYear(start.year);
								dir.setStartMonth(start.month);
								dir.setStartDay(start.day);
								dir.setStartHour(start.hour);
								dir.setStartMinute(start.minute);
								dir.setStartSecond(start.second);
								dir.setEndYear(end.year);
								dir.setEndMonth(end.month);
								dir.setEndDay(end.day);
								dir.setEndHour(end.hour);
								dir.setEndMinute(end.minute);
								dir.setEndSecond(end.second);
								// The text fields keep the record's own times from before the
								// clamp, and updateTimeBar draws from those texts.
								dir.setStartTimeText(startTimeStr);
								dir.setEndTimeText(endTimeStr);
								dir.setUsAlarm(obj.type);

								infos.add(dir);
							}
						}

						map.put("dirInfos", infos);
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Look for single day match Records. The last matching entry is returned.
	 * 
	 * @param did
	 *            Device id according to this device id to find matching record
	 * @param channel
	 *            The channel
	 * @param streamType
	 *            The stream type
	 * @param year
	 *            The year
	 * @param month
	 *            The month
	 * @param day
	 *            The day
	 * @return records
	 */
	private ArrayList<DirInfo> findDirInfos(int did, int channel,
			int streamType, int year, int month, int day) {
		// Returns null when no entry matches, which makes updateTimeBar clear the bar.
		synchronized (dirCacheLock) {
			ArrayList<DirInfo> records = null;
			for (int i = 0; i < dayDirCache.size(); i++) {
				HashMap<String, Object> map = dayDirCache.get(i);
				int tmpDid = (Integer) map.get("did");
				int tmpChannel = (Integer) map.get("channel");
				int tmpType = (Integer) map.get("streamType");
				int tmpY = (Integer) map.get("year");
				int tmpM = (Integer) map.get("month");
				int tmpD = (Integer) map.get("day");
				if (did == tmpDid && channel == tmpChannel
						&& tmpType == streamType && year == tmpY
						&& month == tmpM && day == tmpD) {

					records = (ArrayList<DirInfo>) map.get("dirInfos");
				}
			}

			return records;
		}
	}

    // Slide item types stored under the "type" key
    public static final int MODE_LOADING = 0x0;
    public static final int MODE_VIDEO = 0x1;
    public static final int MODE_LOADNONE = 0x2;
    public static final int MODE_ADD = 0x3;

    // Touch states
    private static final int ACTION_NONE = 0;
    /**
     * Gesture states stored in itemCursor by handleTouch.
     */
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
    private ImageView windowFrame1;
    private ImageView windowFrame2;
    private ImageView windowFrame3;
    private ImageView windowFrame4;
    /**
     * Touch point minus the SurfaceView's margins at ACTION_DOWN, so dragging keeps the grabbed
     * spot under the finger.
     */
    private float dragOffsetX;
    private float dragOffsetY;
    /**
     * DOUBLE_TAP after a second touch on the same view within 350 ms, otherwise 0.
     */
    private int tapKind;
    private int lastTouchId;
    private long lastTime;
    private Handler noRecordHandler;
    private Handler timeBarHandler;

    /**
     * This queries one day of records and hands them on from the selected time up to 23:59:59 of
     * the same day. A null list sends nothing to uiHandler. An empty list sends what=1
     * carrying qrParm.
     */
    private void loadDayRecords(int did, int channel, int streamType, int qrParm) {
        // qrParm is used as the window index for the no-video message and for the resume entry in
        // playRecord.
        ArrayList<LOGIC_RECORD_INFO> recordList =
            findDayRecords(did, channel, streamType, selectedYear, selectedMonth, selectedDay);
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
            // A copy is passed on, so later answers appended to the cached list do not change the
            // list being played.
            ArrayList<LOGIC_RECORD_INFO> records = (ArrayList<LOGIC_RECORD_INFO>) recordList.clone();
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
            uiHandler.sendMessage(message);
        }
        // The time bar is redrawn whenever the focused channel's day is loaded, even when nothing
        // plays.
        if (channel == currentChannel && did == currentDid) {
            Message message = new Message();
            message.obj = streamType;
            message.what = 2;
            timeHandler.sendMessage(message);
        }
    }

    /**
     * Writes the resume data: one entry per channel with a device, holding the device id, the
     * 0-based channel, the given time and the stream, under "cacheData" where restoreFromBundle
     * reads it. The maps' toString text is parsed with JSONArray before storing, and commit writes
     * synchronously.
     */
    private void saveCacheInfo(int streamType, int year, int month, int day, int hour, int minute, int second) {
        try {
            ArrayList<HashMap<String, Object>> list = new ArrayList<>();
            for (ChannelInfo info : (ArrayList<ChannelInfo>) channelList.clone()) {
                if (info.getDevice() != null) {
                    String serial = info.getDevice().getDeviceId();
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
                backInfoEditor.putString("cacheData", array.toString());
                backInfoEditor.commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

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
     * Builds the four slots with the given 0-based channel in window 0 and the other three empty,
     * and sets the selected and current date.
     */
    private void initWindows(int did, int channel, int year, int month, int day, int hour, int minute, int second) {
        for (int index = 0; index < 4; index++) {
            PlayWindow pw = new PlayWindow();
            if (index == 0) {
                ChannelInfo info = new ChannelInfo();
                info.setRecordType(did);
                info.setChannelNo(channel + 1);
                DeviceConfig config = DeviceManager.getInstance().getDeviceByDid(did);
                if (config != null) {
                    info.setDevice(config);
                    channelList.add(info);
                }
                pw.setChannelInfo(info);
                pw.setChannelNo(channel + 1);
                pw.setDid(did);
                bindRenderer(pw, index);
            }
            pw.setPlayState(-1);
            pw.setStreamType(1);
            playerList.add(pw);
        }
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        selectedHour = hour;
        selectedMinute = minute;
        selectedSecond = second;
        currentYear = selectedYear;
        currentMonth = selectedMonth;
        currentDay = selectedDay;
    }

    /**
     * Gesture handling for the single-window pager. Double taps switch layout, one-finger moves
     * pan and two-finger moves zoom, acting on the hardware SurfaceView or on the software YUV
     * renderer; lock is held around each layout switch.
     */
    private void handleTouch(MotionEvent event, View v, Lock lock) {
        SurfaceView sv = currentWindow != null ? currentWindow.getSurfaceView() : null;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = event.getX();
                this.downY = event.getY();
                this.itemCursor = ACTION_NONE;
                //
                boolean db = (System.currentTimeMillis() - lastTime) < 350L;
                tapKind = 0;
                if (db && (v.getId() == lastTouchId)) {
                    tapKind = DOUBLE_TAP;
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
                    // Without a decoded picture, a double tap that did not follow a pinch switches
                    // layout.
                    if (tapKind == DOUBLE_TAP && (itemCursor != ACTION_ZOOM)) {
                        int index = this.slidePager.getCurrentItem();
                        lock.lock();
                        onWindowSelected(index);
                        lock.unlock();
                    }
                } else {
                    // A hardware-decoded window switches layout only when it is not enlarged.
                    if (currentWindow.isHardDecode()) {
                        int index = this.slidePager.getCurrentItem();
                        if (tapKind == DOUBLE_TAP && itemCursor != ACTION_ZOOM) {
                            if (!controlsVisible) {
                                lock.lock();
                                onWindowSelected(index);
                                lock.unlock();
                            }
                        }
                    } else {
                        YuvFrameRenderer renderer = currentWindow.getRenderer();
                        // In display mode 1 and view mode 0 the rotation limit depends on the
                        // zoom: 85 above 4, 80 above 3, 70 above 2, 60 above 1.5, else 40.
                        // Example: scaleY 2.5 with xRotation 80 gives xRotation 70, and a
                        // yRotation beyond ±70 is then clamped to ±40.
                        if (renderer.getDisplayMode() == 1) {
                            if (renderer.getViewMode() == 0) {
                                // Keep the rotation within limits that depend on the zoom level
                                if (renderer.scaleY > 4) {
                                    scrollPosition = 85;
                                } else if (renderer.scaleY > 3) {
                                    scrollPosition = 80;
                                } else if (renderer.scaleY > 2) {
                                    scrollPosition = 70;
                                } else if (renderer.scaleY > 1.5) {
                                    scrollPosition = 60;
                                } else {
                                    scrollPosition = 40;
                                }
                                if (renderer.xRotation > scrollPosition) {
                                    renderer.xRotation = scrollPosition;
                                    if (renderer.yRotation < -scrollPosition) {
                                        scrollPosition = (scrollPosition >= 70 ? 40 : scrollPosition);
                                        renderer.yRotation = -scrollPosition;
                                    }
                                    if (renderer.yRotation > scrollPosition) {
                                        scrollPosition = (scrollPosition >= 70 ? 40 : scrollPosition);
                                        renderer.yRotation = scrollPosition;
                                    }
                                } else if (renderer.xRotation < -scrollPosition) {
                                    renderer.xRotation = -scrollPosition;
                                    if (renderer.yRotation > scrollPosition) {
                                        scrollPosition = (scrollPosition >= 70 ? 40 : scrollPosition);
                                        renderer.yRotation = scrollPosition;
                                    }
                                    if (renderer.yRotation < -scrollPosition) {
                                        scrollPosition = (scrollPosition >= 70 ? 40 : scrollPosition);
                                        renderer.yRotation = -scrollPosition;
                                    }
                                } else {
                                    if (renderer.yRotation > scrollPosition) {
                                        renderer.yRotation = scrollPosition;
                                    } else if (renderer.yRotation < -scrollPosition) {
                                        scrollPosition = (scrollPosition >= 70 ? 40 : scrollPosition);
                                        renderer.yRotation = -scrollPosition;
                                    }
                                }
                            }
                        }
                        //
                        if (renderer.minScaleX == renderer.scaleX && renderer.scaleY == renderer.minScaleY) {
                            // A double tap switches layout only at the minimum scale.
                            int index = this.slidePager.getCurrentItem();
                            if (tapKind == DOUBLE_TAP && (itemCursor != ACTION_ZOOM)) {
                                lock.lock();
                                onWindowSelected(index);
                                lock.unlock();
                            }
                        }
                    }
                }
                this.downX = 0.0f;
                this.downY = 0.0f;

                // lastScaleFactor takes the pinch ratio for the next gesture.
                lastScaleFactor = sampleRateA;
                //
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves act only on the focused, playing window in single-window mode.
                if (currentWindow != null && currentDid > 0 && !isFullScreen) {
                    if (currentWindow.getPlayState() == 1) {
                        float dxB = event.getX() - this.downX;
                        float dyB = event.getY() - this.downY;
                        double offset = Math.sqrt(dxB * dxB + dyB * dyB);
                        // More than 10 px from the touch-down point turns the gesture into a pan.
                        if (itemCursor == ACTION_NONE && offset > 10d) {
                            itemCursor = ACTION_MOVE;
                        }
                        //
                        YuvFrameRenderer renderer = currentWindow.getRenderer();
                        if (itemCursor == ACTION_MOVE) {
                            float dy = event.getY() - this.lastY;
                            float dx = event.getX() - this.lastX;

                            if (currentWindow.isHardDecode() && controlsVisible) {
                                if (!isFullScreen) {
                                    if (event.getPointerCount() == 1) {
                                        this.moveSurfaceView(event.getX(), event.getY(), this.dragOffsetX, this.dragOffsetY);
                                    }
                                }
                            } else {
                                renderer.applyPanDelta(renderer, dx, dy);
                            }
                        } else if (itemCursor == ACTION_ZOOM) {
                            // The gap is the change in finger distance since the last step.
                            // Example: 200 px then 210 px gives 10, which passes the 5 px
                            // threshold.
                            float gapLenght = this.getFingerDistance(event);
                            if (gapLenght > 10f) {
                                sampleRateA = lastScaleFactor * (gapLenght / baseZoomDistance);
                            }
                            gapLenght = gapLenght - baseZoomDistance;
                            Log.i("BackPlayerActivity", "zooming()  gapLenght: " + gapLenght);
                            if (gapLenght != 0 && Math.abs(gapLenght) > 5f && !isFullScreen) {

                                if (currentWindow.isHardDecode()) {
                                    this.zoomSurfaceView2(gapLenght, event, sv);
                                    baseZoomDistance = this.getFingerDistance(event);
                                } else {
                                    if (gapLenght > 0) {
                                        // Each outward step adds 0.1 while the scale stays below
                                        // three times the minimum.
                                        if ((renderer.scaleX + scaleFactor) < (renderer.minScaleX * 3)) {
                                            renderer.scaleY += scaleFactor;
                                            renderer.scaleX += scaleFactor;
                                            controlsVisible = true;
                                        }
                                    } else {
                                        // Inward steps shrink through shrinkToBounds; at the
                                        // minimum the renderer resets angles and scale and the
                                        // zoom state ends.
                                        if (renderer.scaleY > renderer.minScaleY) {
                                            if ((pinchScale > scrollPosition || pinchScale < -scrollPosition)
                                                && (scrollPosition == 3f || scrollPosition == 1.5)) {
                                                renderer.xAngle = 0;
                                                renderer.yAngle = 0;
                                                renderer.scaleY = renderer.minScaleY;
                                                renderer.scaleX = renderer.minScaleX;
                                                controlsVisible = false;
                                                pinchScale = 0f;
                                            }
                                            renderer.shrinkToBounds(renderer, gapLenght, scaleFactor);
                                        } else {
                                            renderer.xAngle = 0;
                                            renderer.yAngle = 0;
                                            renderer.scaleY = renderer.minScaleY;
                                            renderer.scaleX = renderer.minScaleX;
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
                if (sampleRateA < 1f) {
                    sampleRateA = 1f;
                }

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            // 261 is the unmasked action the platform reports when a second pointer (index 1) goes
            // down, since getAction() is not masked here.
            case 261: {
                this.lastX = event.getX();
                this.lastY = event.getY();
                baseZoomDistance = this.getFingerDistance(event);
                // Zoom starts only when the fingers are more than 10 px apart.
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
     * Compares the time with the end of the last list entry, so the records must be in time order;
     * a null or empty list gives false.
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
     * Shows loading on the first count cells; the others keep their state.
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
     * Pages beyond channelList get MODE_ADD and the rest MODE_LOADING; in the grid the pager is
     * hidden.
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
     * Recomputes each page type from the cache. No channel or window gives MODE_ADD, an empty day
     * MODE_LOADNONE, records with a playing window MODE_VIDEO, and records otherwise MODE_LOADING.
     * The same map objects are updated in place and added back in their old order.
     */
    private void updateSlideTypes() {
        ArrayList<HashMap<String, Object>> previousMaps = (ArrayList<HashMap<String, Object>>) this.hourItemMaps.clone();
        this.hourItemMaps.clear();
        //
        for (int index = 0; index < 4; index++) {

            //
            if (index < previousMaps.size()) {
                //
                HashMap<String, Object> slideMap = previousMaps.get(index);

                int type;
                //
                if (index >= channelList.size()) {
                    type = MODE_ADD;
                } else {
                    if (index < playerList.size()) {
                        PlayWindow pw = playerList.get(index);
                        int did = pw.getDid();
                        int channel = pw.getChannelId();
                        int streamType = pw.getStreamType();
                        //
                        ArrayList<LOGIC_RECORD_INFO> dayRecords =
                            findDayRecords(did, channel, streamType, selectedYear, selectedMonth, selectedDay);
                        //
                        if (dayRecords == null) {
                            type = MODE_LOADING;
                        } else if (dayRecords.size() == 0) {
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

                slideMap.put("type", type);
            }
        }

        this.hourItemMaps.addAll(previousMaps);
    }

    /**
     * Four pager pages; each "+" uses the activity's onClick, which opens the device chooser.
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
     * Draws every page from its type; type 4 falls to the last branch and shows the timeout text.
     * It works on a copy of playerList.
     */
    private void showSlideItems() {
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
     * Redraws one page; a type without a MODE_ constant, such as 4, leaves the page as it is.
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
                // No stored key frame or size gives null; a failed RGB conversion gives a blank
                // bitmap.
                if (frame == null || frame.length <= 0 || width <= 0 || height <= 0) {
                    return null;
                }
                LOGIC_AVDECODE avdecode = logic.codestream2yuv(frame, frame.length, width, height);
                if (avdecode == null) {
                    return null;
                }
                byte[] rgb = logic.yuv2rgb(avdecode.y, avdecode.u, avdecode.v, width, height, 1);
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                if (rgb == null) {
                    return bitmap;
                }
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgb));
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return bitmap;
            }
        }
    }

    /**
     * Used when the pager settles on another page: stops the focused window and plays window index
     * in single-window mode, without changing resume stop times.
     */
    private void resetWindow(int index) {
        stopWindowPlay(index);
        refreshWindow(index, false);
    }

    // Stops the window the pager leaves.
    private void stopWindowPlay(int index) {
        if (currentWindow != null && currentDid > 0) {
            logic.stopPlayBack(currentDid, currentChannel, currentWindow.getStreamType());
            // State -1 makes this window's next key frame run the first-frame steps again.
            currentWindow.setPlayState(-1);
        }
    }

    // Selects window index in the single-window view and plays it from the current time.
    private void refreshWindow(int index, boolean isImmediately) {
        selectedYear = currentTime.year;
        selectedMonth = currentTime.month;
        selectedDay = currentTime.day;
        selectedHour = currentTime.hour;
        selectedMinute = currentTime.minute;
        selectedSecond = currentTime.second;
        selectedWindow = index;
        selectWindow(index);
        // resetWindow passes false, so the resume stop times stay as they were.
        applyPlayMode(index, isImmediately);
    }

    // Shows the video of window index under its cleared slide: the SurfaceView while it decodes, else the GL view.
    private void playWindowVideo(int index) {
        // Hardware decoding shows the SurfaceView (0), software decoding the GL view (1).
        Message msg = new Message();
        msg.obj = index;
        msg.what = playerList.get(index).isHardDecode() ? 0 : 1;
        frameHandler2.sendMessage(msg);
    }

    /**
     * After a full stop all four frames are visible and every loading overlay is hidden.
     */
    private void showWindowFrames() {
        frameSlotOne.setVisibility(View.VISIBLE);
        frameSlotTwo.setVisibility(View.VISIBLE);
        frameSlotThree.setVisibility(View.VISIBLE);
        cellFrameFour.setVisibility(View.VISIBLE);
        for (RelativeLayout layout : cellLayouts) {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * With one channel only the focused query is stopped; otherwise every window's is, including
     * empty slots. The generation then moves on, so late answers are ignored by onQueryRecord.
     */
    private void stopQueryRecords2(int puId) {
        if (channelList.size() == 1) {
            int streamType = currentWindow.getStreamType();
            logic.stopQueryRecord(currentDid, currentChannel, streamType, puId);
        } else {
            for (PlayWindow pw : playerList) {
                int did = pw.getDid();
                int channel = pw.getChannelId();
                int streamType = pw.getStreamType();

                logic.stopQueryRecord(did, channel, streamType, puId);
            }
        }
        Log.i("stopQueryRecords()", "qrParm: " + puId);
        initialDeviceIndex++;
    }

    /**
     * Same mapping as speedToCode for the three rates: 1x to 0, 2x to 3, 0.5x to 2.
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
     * Clears the picture on every page of type MODE_VIDEO and shows the window's live view through
     * playWindowVideo.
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
	private static final String TAG = "BackPlayerActivity";
	
	private static final float SPEED_0_5                      = 0.5f;                   //0.5倍速
	private static final float SPEED_1                        = 1.0f;                   //1倍速
	private static final float SPEED_2                        = 2.0f;                   //2倍速
	private boolean isZoomed;
	private PopupWindow calendarPopup;
	private PopupWindow speedPopup;
	private TextView yearText;
	private TextView monthText;
	private LinearLayout calendarLayout;
	private WeekDayView weekDayView;
	private EasyPickerView startTimePicker;
	private EasyPickerView endTimePicker;
	
	/**
	 * Seeks every window to the given "yyyy-MM-dd HH:mm:ss" time within its cached records, or to
	 * the start of its last record when the time lies past that record's end. Resume entries and
	 * the saved data are updated for each window.
	 */
	private void seekToTime(String arg0) {
		if (channelList.size() > 0) {
			int channel = 0;
			int did = 0;
			int streamType = 0;
			LOGIC_TIME logicTime = null;
			ArrayList<LOGIC_RECORD_INFO> logicRecordInfoList = null;
			boolean afterLast = false;
			for (PlayWindow playWindow : playerList) {
				did = playWindow.getDid();
				channel = playWindow.getChannelId();
				streamType = playWindow.getStreamType();
				logicRecordInfoList = findDayRecords(did, channel, streamType, selectedYear, selectedMonth, selectedDay);
				afterLast = isAfterLastRecord(arg0, logicRecordInfoList);
				logicTime = new LOGIC_TIME();
				if (afterLast) {
					logicTime = ((LOGIC_RECORD_INFO) logicRecordInfoList.get(logicRecordInfoList.size() - 1)).start;
				} else {
					logicTime.year = HandlerUtils.parseInt(arg0.substring(0, 4), 0);
					logicTime.month = HandlerUtils.parseInt(arg0.substring(5, 7), 0);
					logicTime.day = HandlerUtils.parseInt(arg0.substring(8, 10), 0);
					logicTime.hour = HandlerUtils.parseInt(arg0.substring(11, 13), 0);
					logicTime.minute = HandlerUtils.parseInt(arg0.substring(14, 16), 0);
					logicTime.second = HandlerUtils.parseInt(arg0.substring(17, 19), 0);
				}
				// Only the focused window's position updates the selected date and time.
				// queryDay holds the selected day of month here and in the date picker.
				if (did == currentDid && currentChannel == channel) {
					selectedYear = logicTime.year;
					selectedMonth = logicTime.month;
					selectedDay = logicTime.day;
					selectedHour = logicTime.hour;
					selectedMinute = logicTime.minute;
					selectedSecond = logicTime.second;
					currentYear = selectedYear;
					currentMonth = selectedMonth;
					queryDay = selectedDay;
					streamType = currentWindow.getStreamType();
				}
				// Every resume entry gets this window's time, whatever channel the entry belongs
				// to.
				synchronized (cachedRecords) {
					for (HashMap<String, Object> record : cachedRecords) {
						record.put("time", logicTime);
						record.put("stopTime", System.currentTimeMillis());
					}
				}
				saveCacheInfo(streamType, selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute, selectedSecond);
				seekPlayBack(did, channel, streamType, logicTime);
			}
		}
	}
	
	/**
	 * Opens the calendar dialog on currentYear, currentMonth and queryDay, building it once and
	 * reusing it, and marks the days with records for the focused device.
	 */
	private void showDatePicker() {
		pickedYear = 0;
		pickedMonth = 0;
		pickedDay = 0;
		showSelectBackPopup();
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, currentYear);
		// Calendar months are 0-based, hence the minus 1; the default lenient Calendar rolls a day
		// past the month's end into the next month.
		calendar.set(Calendar.MONTH, currentMonth - 1);
		calendar.set(Calendar.DATE, queryDay);
		int m = calendar.get(Calendar.MONTH) + 1;
		String month = m + "";
		if (m < 10) {
			month = "0" + month;
		}
		if (calendarDialog != null) {
			yearText.setText(calendar.get(Calendar.YEAR) + "");
			monthText.setText(month);
			calendarView.setDate(calendar.getTime(), true);
			calendarDialog.show();
		} else {
			View view = getLayoutInflater().inflate(R.layout.backplayer_record_date_layout, null);
			view.measure(0, 0);
			weekDayView = (WeekDayView) view.findViewById(R.id.date_weekday);
			calendarView = (CalendarView) view.findViewById(R.id.record_calendar_view);
			calendarLayout = (LinearLayout) view.findViewById(R.id.calendar_text);
			calendarLayout.setOnClickListener(new CalendarClickListener());
			yearText = (TextView) view.findViewById(R.id.calendar_text_year);
			monthText = (TextView) view.findViewById(R.id.calendar_text_month);
			calendarView.setVisibility(View.VISIBLE);
			weekDayView.setVisibility(View.VISIBLE);
			yearText.setText(calendar.get(Calendar.YEAR) + "");
			monthText.setText(month);
			calendarView.setDate(calendar.getTime(), true);
			calendarView.setSelectMore(false);
			calendarView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
				@Override
				public void onItemClick(Date selectedDate) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(selectedDate);
					pickedYear = cal.get(Calendar.YEAR);
					pickedMonth = cal.get(Calendar.MONTH) + 1;
					pickedDay = cal.get(Calendar.DATE);
					yearText.setText(pickedYear + "");
					String monthStr = pickedMonth + "";
					if (pickedMonth < 10) {
						monthStr = "0" + monthStr;
					}
					monthText.setText(monthStr);
					applyPickedDate();
				}
			});
			LinearLayout lastMonth = (LinearLayout) view.findViewById(R.id.left_image);
			LinearLayout nextMonth = (LinearLayout) view.findViewById(R.id.right_image);
			lastMonth.setOnClickListener(new CalendarClickListener());
			nextMonth.setOnClickListener(new CalendarClickListener());
			calendarDialog = new AlertDialog.Builder(context, R.style.event_query_dialog).show();
			Window window = calendarDialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			window.setGravity(Gravity.CENTER);
			// The dialog takes 95% of the screen width and the measured height of its content.
			params.width = (int) (screenWidth * 0.95);
			params.height = view.getMeasuredHeight();
			window.setAttributes(params);
			window.setDimAmount(0);
			window.setContentView(view);
			calendarDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					if (dropdownPopup != null && dropdownPopup.isShowing()) {
						dropdownPopup.dismiss();
					}
				}
			});
			calendarDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				public void onShow(DialogInterface dialog) {}
			});
			calendarDialog.setCancelable(true);
			calendarDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back in the dialog closes it through calendarHandler message 1, which also
					// clears the marks.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						calendarHandler.sendEmptyMessage(1);
					}
					return false;
				}
			});
			
			TextView cancelBtn = (TextView) view.findViewById(R.id.record_date_cancel);
			TextView todayBtn = (TextView) view.findViewById(R.id.record_date_today);
			cancelBtn.setOnClickListener(new CalendarClickListener());
			todayBtn.setOnClickListener(new CalendarClickListener());
		}
		if (currentDid > 0) {
			loadMonthRecords(currentDid, currentChannel, currentYear, currentMonth, calendarView);
		}
	}
	
	/**
	 * Marks the days with records in a month. It uses AppConfig.monthRecords when a matching entry
	 * with days exists, otherwise Logic.getMonthRecord on a new thread, whose result is then added
	 * to that cache. A failed query caches an empty array, which does not count as a hit, so the
	 * month is asked again next time.
	 */
	private void loadMonthRecords(final int did, final int channel, final int year, final int month, final CalendarView calendarView) {
		try {
			boolean recordFlag = false;
			final String uuid = DeviceManager.getInstance().getDeviceByDid(did).getUuid();
			JSONArray recordArr = AppConfig.monthRecords;
			for (int i = 0; i < recordArr.length(); i++) {
				JSONObject record = recordArr.getJSONObject(i);
				String deviceUuid = record.getString("uuid");
				int y = record.getInt("year");
				int m = record.getInt("month");
				int ch = record.getInt("channel");
				if (uuid.equals(deviceUuid) && channel == ch && y == year && m == month) {
					JSONArray arr = new JSONArray(record.getString("days"));
					if (arr.length() > 0) {
						recordFlag = true;
						HashMap<String, Object> data = new HashMap<String, Object>();
						data.put("year", year);
						data.put("month", month);
						data.put("days", arr);
						data.put("calendarView", calendarView);
						Message msg = new Message();
						msg.what = 0;
						msg.obj = data;
						calendarHandler.sendMessage(msg);
					}
				}
			}
			if (!recordFlag) {
				new Thread() {
					public void run() {
						try {
							JSONArray arr = new JSONArray();
							LOGIC_INT days = new LOGIC_INT();
							if (logic.getMonthRecord(did, channel, year, month, days) >= 0) {
								// expand the month bitmask into one flag per day
								int value = days.value;
								// chars[31 - i] holds bit i and the string is then reversed, so
								// character i is bit i, and each character becomes an entry {"i":
								// 0 or 1}. Example: value 6 (binary 110) gives entries 0:0, 1:1,
								// 2:1 and 0 for the rest.
								char[] chars = new char[32];
								for(int i = 0; i < 32; i++) {
									chars[31 - i] = (char)((value >> i & 1) + 0x30);
								}
								StringBuffer sb = new StringBuffer(new String(chars));			
								sb.reverse();
								String result = new String(sb.toString());
								for (int i = 0; i < result.length(); i++) {
									String day = result.substring(i, i + 1);
									JSONObject record = new JSONObject();
									record.put("" + i, HandlerUtils.toInt((Object)day, 0));
									arr.put(record);
								}
							}
							HashMap<String, Object> data = new HashMap<String, Object>();
							data.put("year", year);
							data.put("month", month);
							data.put("days", arr);
							data.put("calendarView", calendarView);
							Message msg = new Message();
							msg.what = 0;
							msg.obj = data;
							calendarHandler.sendMessage(msg);
							JSONObject record = new JSONObject();
							record.put("uuid", uuid);
							record.put("channel", channel);
							record.put("year", year);
							record.put("month", month);
							record.put("days", arr);
							AppConfig.monthRecords.put(record);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Years from 2000 through twenty years after the current one.
	 */
	private ArrayList<String> buildYearList() {
		ArrayList<String> yearList = new ArrayList<String>();
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.YEAR, 20);
		int lastYear = calendar.get(Calendar.YEAR);
		for (int i = 2000; i <= lastYear; i++) {
			yearList.add(i + "");
		}
		return yearList;
	}
	
	/**
	 * Months 1 to 12, without leading zeros.
	 */
	private ArrayList<String> buildMonthList() {
		ArrayList<String> monthList = new ArrayList<String>();
		for (int i = 1; i < 13; i++) {
			monthList.add(i + "");
		}
		return monthList;
	}
	
	/**
	 * Applies the day picked in the calendar; without a pick, queryDay is kept. The label and the
	 * scroller move to 00:00:00 of that day and the dialog closes. When the day differs from the
	 * one playing, queries and playback stop and the day is queried from midnight; picking the day
	 * already playing changes only the label and the scroller.
	 */
	private void applyPickedDate() {
		if (pickedDay == 0) {
			pickedDay = queryDay;
		}
		String day = pickedDay + "";
		if (pickedDay < 10) {
			day = "0" + day;
		}
		String year = yearText.getText().toString();
		String month = monthText.getText().toString();
		String updateDate = year + "-" + month + "-" + day + " 00:00:00";
		dateText.setText(updateDate);
		Calendar calendar = DateUtils.parseCalendar(updateDate);
		timeScroller.setCalendar(calendar);
		calendarHandler.sendEmptyMessage(1);
		currentYear = HandlerUtils.parseInt(year, currentYear);
		currentMonth = HandlerUtils.parseInt(month, currentMonth);
		queryDay = pickedDay;
		if (currentTime != null) {
			String date = currentTime.format().substring(0, 10);
			if (!updateDate.substring(0, 10).equals(date)) {
				isDateSwitching = true;
				selectedYear = currentYear;
				selectedMonth = currentMonth;
				selectedDay = queryDay;
				selectedSecond = 0;
				selectedMinute = 0;
				selectedHour = 0;
				stopQueryRecords2(initialDeviceIndex);
				stopBackPlay(true);
				showStoppedState();
				isDateSwitching = false;
				if (channelList.size() > 0) {
					uiHandler.sendEmptyMessage(12);
					setQueryDate(currentYear, currentMonth, queryDay, selectedHour, selectedMinute, selectedSecond, true);
				}
				messageText.setText("");
			}
		}
	}
	
	/**
	 * Any zoom of the SurfaceViews is undone. Portrait shows the navigation bar, title, middle and
	 * bottom bars. Landscape hides them, shows the toolbar and the rate label, goes full screen
	 * and closes every open dialog and popup.
	 */
	private void setScreenMode(int direction) {
		for (PlayWindow window : playerList) {
			SurfaceView surfaceView = window.getSurfaceView();
			if (surfaceView != null) {
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
				layoutParams.height = -1;
				layoutParams.width = -1;
				layoutParams.setMargins(0, 0, 0, 0);
				surfaceView.setLayoutParams(layoutParams);
			}
		}
		isZoomed = false;
		if (direction == Configuration.ORIENTATION_PORTRAIT) {
			navBar.setVisibility(View.VISIBLE);
			footerLayout.setVisibility(View.VISIBLE);
			middleView.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
			landToolbar.setVisibility(View.GONE);
			dialogFrame.setVisibility(View.GONE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (direction == Configuration.ORIENTATION_LANDSCAPE) {
			navBar.setVisibility(View.GONE);
			footerLayout.setVisibility(View.GONE);
			middleView.setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
			landToolbar.setVisibility(View.VISIBLE);
			dialogFrame.setVisibility(View.VISIBLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (calendarDialog != null && calendarDialog.isShowing()) {
				calendarDialog.dismiss();
			}
			if (calendarPopup != null && calendarPopup.isShowing()) {
				calendarPopup.dismiss();
			}
			if (speedPopup != null && speedPopup.isShowing()) {
				speedPopup.dismiss();
			}
			if (checkDialog != null && checkDialog.isShowing()) {
				checkDialog.dismiss();
			}
			if (dropdownPopup != null && dropdownPopup.isShowing()) {
				dropdownPopup.dismiss();
			}
		}
	}
	
	/**
	 * Starts playback of one window. The resume entry at position windowIndex is overwritten,
	 * whatever channel it holds, or a new entry is appended. The dual-stream flag is true only in
	 * the grid. On success the playback timeout is armed, the stream button is enabled in
	 * single-window mode, isBuffering is cleared, the scroller moves to the start and the current
	 * rate is applied again.
	 */
	private void playRecord(final int did, final int channel, final int streamType, final LOGIC_TIME start, final LOGIC_TIME end,
			final ArrayList<LOGIC_RECORD_INFO> logicRecordInfoList, int windowIndex) {
		if (cachedRecords != null) {
			synchronized (cachedRecords) {
				if (windowIndex < cachedRecords.size()) {
					HashMap<String, Object> record = cachedRecords.get(windowIndex);
					record.put("time", start);
					record.put("stopTime", System.currentTimeMillis());
				} else {
					HashMap<String, Object> record = new HashMap<String, Object>();
					record.put("did", did);
					record.put("channel", channel);
					record.put("streamType", streamType);
					record.put("time", start);
					record.put("stopTime", System.currentTimeMillis());
					cachedRecords.add(record);
				}
			}
		}
		boolean dualStreamFlag = true;
		synchronized (logicRecordInfoList) {
			dualStreamFlag = !isFullScreen ? false : true;
			int status = logic.startPlayBack(did, channel, streamType, start, end, logicRecordInfoList, dualStreamFlag);
			Log.i(TAG, " backPlay()--  startPlayBack()  channel: " + channel + " time: " + start.format() + " state: " + status + " size: " + logicRecordInfoList.size());
			if (status >= 0) {
				isPlaying = true;
				hasPlayData = true;
				if (windowIndex != -1) {
					scheduleSecondaryTimeout(windowIndex);
				}
				
				if (!isFullScreen && !controlBar.isEnabled()) {
					uiHandler.sendEmptyMessage(8);
				}
				
				isBuffering = false;
				Message msg = new Message();
				msg.obj = start.format();
				msg.what = 3;
				timeHandler.sendMessage(msg);
				if (playSpeed != SPEED_1) {
					int speedParam = speedToCode(playSpeed);
					logic.controlPlayBack(did, channel, streamType, speedParam);
					uiHandler.sendEmptyMessage(0);
				}
			}
		}
	}
	
	/**
	 * Year and month picker, docked at the bottom at 80% of the calendar dialog's height and built
	 * once. Confirm applies the year and month to the calendar with queryDay and loads the record
	 * marks; reopening resyncs both pickers to the shown text.
	 */
	private void showDateCheckDialog() {
		try {
			if (checkDialog == null) {
				int height = calendarDialog.getWindow().getAttributes().height;
				View v = LayoutInflater.from(context).inflate(R.layout.backplayer_date_check, null);
				final AlertDialog yearDialog = new AlertDialog.Builder(context, R.style.backplayer_bottom_dialog).show();
				yearDialog.getWindow().setContentView(v);
				yearDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.white));
				WindowManager.LayoutParams params = yearDialog.getWindow().getAttributes();
				params.height = (int) (height * 0.8);
				params.width = screenWidth;
				params.gravity = Gravity.BOTTOM;
				yearDialog.getWindow().setAttributes(params);
				if (logLines == null || logLines.size() == 0) {
					logLines = buildYearList();
				}
				startTimePicker = (EasyPickerView) v.findViewById(R.id.date_years);
				setupTimePicker(startTimePicker, logLines, yearText);
				if (errorLines == null || errorLines.size() == 0) {
					errorLines = buildMonthList();
				}
				endTimePicker = (EasyPickerView) v.findViewById(R.id.date_months);
				setupTimePicker(endTimePicker, errorLines, monthText);

				TextView cancel = (TextView) v.findViewById(R.id.date_cancel);
				TextView confirm = (TextView) v.findViewById(R.id.date_confirm);
				cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (yearDialog != null && yearDialog.isShowing()) {
							yearDialog.dismiss();
						}
					}
				});
				confirm.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int month = HandlerUtils.parseInt((String) errorLines.get(endTimePicker.getCurIndex()), 1);
						String _month = month + "";
						if (month < 10) {
							_month = "0" + _month;
						}
						monthText.setText(_month);
						String year = (String) logLines.get(startTimePicker.getCurIndex());
						yearText.setText(year);
						int intYear = HandlerUtils.parseInt(year, 0);
						Calendar calendar = Calendar.getInstance();
						calendar.set(Calendar.YEAR, intYear);
						calendar.set(Calendar.MONTH, month - 1);
						calendar.set(Calendar.DATE, queryDay);
						calendarView.setDate(calendar.getTime(), false);
						calendarView.setVisibility(View.VISIBLE);
						weekDayView.setVisibility(View.VISIBLE);
						pickedMonth = month;
						if (currentDid > 0) {
							loadMonthRecords(currentDid, currentChannel, intYear, month, calendarView);
						}
						if (yearDialog != null && yearDialog.isShowing()) {
							yearDialog.dismiss();
						}
					}
				});
				checkDialog = yearDialog;
			} else {
				if (startTimePicker != null && endTimePicker != null) {
					setupTimePicker(startTimePicker, logLines, yearText);
					setupTimePicker(endTimePicker, errorLines, monthText);
				}
				checkDialog.show();
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
    }
	
	/**
	 * Resume time for a channel: its entry's saved time plus the wall time since its stop time,
	 * doubled at 2x and halved at 0.5x. Example: saved at 10:00:00 and stopped 30 s ago at 2x
	 * gives 10:01:00. A result outside the selected day falls back to the selected time; without a
	 * matching entry, the currentTime object itself is returned.
	 */
	private LOGIC_TIME getStartPlayTime2(int did, int channel, int streamType) {
        LOGIC_TIME logicTime = new LOGIC_TIME();
        try {
            if (cachedRecords.size() > 0) {
                synchronized (cachedRecords) {
                    boolean needprocess = false;
                    Iterator<HashMap<String, Object>> iterator = cachedRecords.iterator();
                    while (iterator.hasNext()) {
                        HashMap<String, Object> map = iterator.next();
                        int deviceId = (Integer) map.get("did");
                        int channelId = (Integer) map.get("channel");
                        int streamTypeId = (Integer) map.get("streamType");
                        if ((did == deviceId) && (channel == channelId) && (streamType == streamTypeId)) {
                            needprocess = true;
                            long stopTime = (Long) map.get("stopTime");
                            LOGIC_TIME savedLogicTime = (LOGIC_TIME) map.get("time");
                            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(savedLogicTime.format());
                            long currentTime = System.currentTimeMillis() - stopTime;
                            if (playSpeed == SPEED_2) currentTime *= 2L;
                            else if (playSpeed == SPEED_0_5) currentTime /= 2L;
                            long resolvedTime = currentTime + date.getTime();
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(resolvedTime);
                            // Calendar fields 1, 2, 5, 11, 12 and 13 are YEAR, MONTH (0-based),
                            // DAY_OF_MONTH, HOUR_OF_DAY, MINUTE and SECOND.
                            int year = calendar.get(1);
                            int month = calendar.get(2) + 1;
                            int day = calendar.get(5);
                            int hour = calendar.get(11);
                            int min = calendar.get(12);
                            int sec = calendar.get(13);
                            if ((year != selectedYear) || (month != selectedMonth) || (day != selectedDay)) {
                                year = selectedYear;
                                month = selectedMonth;
                                day = selectedDay;
                                hour = selectedHour;
                                min = selectedMinute;
                                sec = selectedSecond;
                            }
                            logicTime.year = year;
                            logicTime.month = month;
                            logicTime.day = day;
                            logicTime.hour = hour;
                            logicTime.minute = min;
                            logicTime.second = sec;
                            break;
                        }
                    }
                    if (!needprocess)
                        logicTime = currentTime;
                }
            } else {
                logicTime = currentTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("BackPlayerActivity", " getStartPlayTime()" + "  did\uff1a" + did + " channel: " + channel + " time: " + logicTime.format());
        return logicTime;
    }
    private View anchorView2;

    private long lastSeekTime;

    private int currentWindowIndex;

    private PopupWindow streamPopup;
    private int frameWidth;
    private int frameHeight;
    private int rateButtonWidth;

    /**
     * Hardware zoom of the SurfaceView by a thirtieth of its size per step, kept inside its frame
     * through negative margins. The first step while not zoomed records the frame size and
     * computes the upper bound. Example: 900 x 600 grows to 930 x 620, with horizontal margins
     * allowed between -15 and 0.
     */
    private void zoomSurfaceView2(float zoomScale, MotionEvent event, SurfaceView surfaceView)
    {
        if (!controlsVisible)
        {
            frameWidth = surfaceView.getWidth();
            frameHeight = surfaceView.getHeight();
            scaleToRatio(frameWidth, frameHeight);
        }
        int deltaWidth = 0;
        int deltaHeight = 0;
        if (surfaceView != null)
        {
            if (zoomScale < 0)
            {
                deltaWidth = -surfaceView.getWidth() / 30;
                deltaHeight = -surfaceView.getHeight() / 30;
            }
            else if (zoomScale > 0)
            {
                deltaWidth = surfaceView.getWidth() / 30;
                deltaHeight = surfaceView.getHeight() / 30;
            }
            FrameLayout.LayoutParams surfaceLayout = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            int oldWidth = surfaceView.getWidth();
            int oldHeight = surfaceView.getHeight();
            deltaWidth = deltaWidth + oldWidth;
            deltaHeight = deltaHeight + oldHeight;
            boolean adjustWidth = false;
            boolean adjustHeight = false;
            if (zoomScale > 0)
            {
                if (frameWidth != 0 && deltaWidth > maxWidth)
                {
                    deltaWidth = maxWidth;
                    adjustWidth = true;
                }
                if (frameHeight != 0 && deltaHeight > maxHeight)
                {
                    deltaHeight = maxHeight;
                    adjustHeight = true;
                }
            }
            // Shrinking below the frame sets -1 (MATCH_PARENT), so the view fills the frame again.
            if (zoomScale < 0)
            {
                if (frameWidth != 0 && deltaWidth < frameWidth)
                {
                    deltaWidth = -1;
                }
                if (frameHeight != 0 && deltaHeight < frameHeight)
                {
                    deltaHeight = -1;
                }
            }
            surfaceLayout.width = deltaWidth;
            surfaceLayout.height = deltaHeight;
            // Half the overflow is the farthest the view may shift left or up.
            int maxLeftOffset = (surfaceLayout.width - frameWidth) / 2;
            int maxTopOffset = (surfaceLayout.height - frameHeight) / 2;
            int focusPointX = surfaceLayout.leftMargin;
            int focusPointY = surfaceLayout.topMargin;
            if ((surfaceLayout.width != 2 * frameWidth) && (surfaceLayout.height != 2 * frameHeight))
            {
                int fingerMidX = (int) (event.getX(1) + event.getX(0)) / 2;
                int fingerMidY = (int) (event.getY(1) + event.getY(0)) / 2;
                int currentWidth = surfaceView.getWidth();
                int currentHeight = surfaceView.getHeight();
                // Shift the zoom focus towards the part of the view that is already scrolled into sight
                if ((currentWidth - frameWidth) > 1)
                {
                    int scrolledLeft = (-surfaceLayout.leftMargin * currentWidth) / ((currentWidth - frameWidth) / 2);
                    if ((scrolledLeft > 0) && (currentWidth > 0))
                    {
                        int scaledLeft = scrolledLeft * frameWidth / currentWidth;
                        if (scaledLeft > fingerMidX)
                        {
                            fingerMidX = fingerMidX + (scaledLeft - fingerMidX) / 2;
                        }
                        else
                        {
                            fingerMidX = fingerMidX - (fingerMidX - scaledLeft);
                        }
                    }
                }
                if ((currentHeight - frameHeight) > 1)
                {
                    int scrolledTop = (-surfaceLayout.topMargin * currentHeight) / ((currentHeight - frameHeight) / 2);
                    if ((scrolledTop > 0) && (currentHeight > 0))
                    {
                        int scaledTop = scrolledTop * frameHeight / currentHeight;

                        if (scaledTop > fingerMidY)
                        {
                            fingerMidY = fingerMidY + (scaledTop - fingerMidY) / 2;
                        }
                        else
                        {
                            fingerMidY = fingerMidY - (fingerMidY - scaledTop);
                        }
                    }
                }
                if (frameWidth != 0 && frameHeight != 0)
                {
                    int relativeX = fingerMidX * deltaWidth / frameWidth;
                    int relativeY = fingerMidY * deltaHeight / frameHeight;
                    Log.i("BackPlayActivity",
                            " zoomSurfaceView()   relativeX: " + relativeX + " relativeY: " + relativeY);
                    if ((adjustWidth == false) && (adjustHeight == false))
                    {
                        if ((deltaWidth != 0) && (deltaHeight != 0))
                        {
                            if (fingerMidX > (frameWidth / 2))
                            {
                                focusPointX = -(relativeX * maxLeftOffset / deltaWidth);
                            }
                            else
                            {
                                focusPointX = -(relativeX * maxLeftOffset / deltaWidth);
                            }
                            if (fingerMidY > (frameHeight / 2))
                            {
                                focusPointY = -(relativeY * maxTopOffset / deltaHeight);
                            }
                            else
                            {
                                focusPointY = -(relativeY * maxTopOffset / deltaHeight);
                            }
                        }
                    }
                }
                if (zoomScale < 0)
                {
                    if (surfaceLayout.leftMargin == 0)
                        focusPointX = 0;
                    if (surfaceLayout.topMargin == 0)
                        focusPointY = 0;
                    if (surfaceLayout.leftMargin == (frameWidth - currentWidth) / 2)
                    {
                        focusPointX = frameWidth - deltaWidth;
                    }
                    if (surfaceLayout.topMargin == (frameHeight - currentHeight) / 2)
                    {
                        focusPointY = frameHeight - deltaHeight;
                    }
                }
                // Margins are kept between minus the largest offset and 0, and reset to 0 when the
                // view fills the frame.
                if (focusPointX > 0)
                    focusPointX = 0;
                if (focusPointY > 0)
                    focusPointY = 0;
                if (Math.abs(focusPointX) > maxLeftOffset)
                {
                    focusPointX = -maxLeftOffset;
                }
                if (Math.abs(focusPointY) > maxTopOffset)
                {
                    focusPointY = -maxTopOffset;
                }
                if (surfaceLayout.width == -1 && surfaceLayout.height == -1)
                {
                    focusPointX = 0;
                    focusPointY = 0;
                }
                surfaceLayout.setMargins(focusPointX, focusPointY, surfaceLayout.rightMargin,
                        surfaceLayout.bottomMargin);
                surfaceView.setLayoutParams(surfaceLayout);
            }
            // Larger than the frame: the zoom state turns on and paging turns off. Otherwise
            // paging returns, limited at the first and last pages.
            if ((surfaceLayout.width > frameWidth) || (surfaceLayout.height > frameHeight))
            {
                controlsVisible = true;
                slidePager.setScaling(false);
                slidePager.setSlideFlags(true, true, true);
            }
            else
            {
                controlsVisible = false;
                slidePager.setScaling(true);
                slidePager.setSlideFlags(true, true, true);
                if (currentPage == 0)
                {
                    slidePager.setSlideFlags(false, true, false);
                }
                if (currentPage == 3)
                {
                    slidePager.setSlideFlags(false, false, true);
                }
            }
        }
    }

    /**
     * Pans the enlarged view. The margin is the finger position minus the grab offset, kept
     * between minus half the overflow and 0. Example: a width of 1200 in a 900 frame allows -150
     * to 0, so a computed -200 becomes -150.
     */
    private void moveSurfaceView(float relX, float relY, float prevX, float prevY)
    {
        SurfaceView surfaceView = currentWindow.getSurfaceView();
        if (surfaceView != null)
        {
            FrameLayout.LayoutParams surfaceLayout = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            int offsetX = (int) (relX - prevX);
            int offsetY = (int) (relY - prevY);

            if (offsetX > 0)
                offsetX = 0;
            if (offsetY > 0)
                offsetY = 0;
            if (Math.abs(offsetX) > (surfaceLayout.width - frameWidth) / 2)
            {
                offsetX = -(surfaceLayout.width - frameWidth) / 2;
            }
            if (Math.abs(offsetY) > (surfaceLayout.height - frameHeight) / 2)
            {
                offsetY = -(surfaceLayout.height - frameHeight) / 2;
            }

            surfaceLayout.setMargins(offsetX, offsetY, surfaceLayout.rightMargin,
                    surfaceLayout.bottomMargin);

            surfaceView.setLayoutParams(surfaceLayout);
        }
    }

    /**
     * First window with that device and channel, or null.
     */
    private PlayWindow findChannelWindow(int did, int channel)
    {
        PlayWindow match = null;
        synchronized (startDateText)
        {
            Iterator<PlayWindow> iterator = playerList.iterator();
            while (iterator.hasNext())
            {
                match = iterator.next();
                if ((did == match.getDid()) && (channel == match.getChannelId()))
                {
                    return match;
                }
            }
        }
        return null;
    }

    /**
     * Popup with the fluent (1) and HD (0) choices, the SD row hidden and the current choice
     * highlighted, twice the button's width and 60 dp tall. A choice sets defaultStreamType and
     * restarts playback on that stream.
     */
    private void showStreamSelector(int streamType)
    {
        showSelectBackPopup();
        View popupContent = getLayoutInflater().inflate(R.layout.select_stream, null);
        int popupHeight = DensityUtils.dip2px(context, 60.0);
        LinearLayout fluStreamLayout = (LinearLayout) popupContent.findViewById(R.id.flu_stream_layout);
        LinearLayout sdStreamLayout = (LinearLayout) popupContent.findViewById(R.id.sd_stream_layout);
        LinearLayout hdStreamLayout = (LinearLayout) popupContent.findViewById(R.id.hd_stream_layout);
        ImageView fluStreamIcon = (ImageView) popupContent.findViewById(R.id.flu_stream);
        ImageView sdStreamIcon = (ImageView) popupContent.findViewById(R.id.sd_stream);
        ImageView hdStreamIcon = (ImageView) popupContent.findViewById(R.id.hd_stream);
        sdStreamLayout.setVisibility(View.GONE);
        fluStreamIcon.setImageResource(R.drawable.definition_gray);
        sdStreamIcon.setImageResource(R.drawable.definition_sd_gray);
        hdStreamIcon.setImageResource(R.drawable.definition_hd_gray);
        if (streamType == 1)
        {
            fluStreamIcon.setImageResource(R.drawable.definition_blue);
        }
        else if (streamType == 0)
        {
            hdStreamIcon.setImageResource(R.drawable.definition_hd_blue);
        }
        final PopupWindow popup = new PopupWindow(popupContent, anchorView.getWidth() * 2, popupHeight, true);

        popup.setFocusable(true);
        popup.setOutsideTouchable(true);

        popup.setTouchInterceptor(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return false;
            }
        });
        popup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.lucency));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {

            @Override
            public void onDismiss()
            {
                if (dropdownPopup != null && dropdownPopup.isShowing())
                {
                    dropdownPopup.dismiss();
                }
            }
        });
        popup.showAsDropDown(anchorView, -anchorView.getWidth() / 2, 0);
        fluStreamLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                defaultStreamType = 1;
                seekToSelectedTime();
                popup.dismiss();
            }
        });
        hdStreamLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                defaultStreamType = 0;
                seekToSelectedTime();
                popup.dismiss();
            }
        });
        streamPopup = popup;
    }

    /**
     * Stream switch: keeps the decoders (stopBackPlay(false)), resumes every window from
     * currentTime on the new stream, and sets isBuffering so only the focused channel plays from
     * the cache until a start succeeds. lastSeekTime marks the switch for the stream button's
     * guard.
     */
    private void seekToSelectedTime()
    {
        lastSeekTime = System.currentTimeMillis();
        isBuffering = true;

        selectedYear = currentTime.year;
        selectedMonth = currentTime.month;
        selectedDay = currentTime.day;
        selectedHour = currentTime.hour;
        selectedMinute = currentTime.minute;
        selectedSecond = currentTime.second;

        stopBackPlay(false);
        currentYear = selectedYear;
        currentMonth = selectedMonth;
        currentDay = selectedDay;

        showPlayingState();

        Message message = new Message();
        message.what = 4;
        message.obj = defaultStreamType;
        timeHandler.sendMessage(message);

        for (PlayWindow playbackWindow : playerList)
        {
            playbackWindow.setStreamType(defaultStreamType);
        }

        uiHandler.sendEmptyMessage(12);
        setQueryDate(currentYear, currentMonth, currentDay, selectedHour, selectedMinute,
                selectedSecond, true);
    }

    /**
     * Popup with 2x, 1x and 0.5x, twice the rate icon's width, with the current rate highlighted.
     */
    private void showPlayRateMenu(final float rate, LinearLayout button)
    {
        showSelectBackPopup();
        View popupContent = getLayoutInflater().inflate(R.layout.backplayer_play_rate_layout, null);
        popupContent.measure(0, 0);
        int height = popupContent.getMeasuredHeight();
        final PopupWindow popup = new PopupWindow(popupContent, rateIconWidth * 2, height, true);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setTouchInterceptor(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return false;
            }
        });
        popup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.lucency));
        popup.showAsDropDown(button, rateIconWidth / 3, 0);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {

            @Override
            public void onDismiss()
            {
                if (dropdownPopup != null && dropdownPopup.isShowing())
                {
                    dropdownPopup.dismiss();
                }
            }
        });
        ImageView fastIcon = (ImageView) popupContent.findViewById(R.id.fast_play);
        fastIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setPlayRate(2.0f);
                popup.dismiss();
            }
        });

        ImageView normalIcon = (ImageView) popupContent.findViewById(R.id.normal_play);
        normalIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setPlayRate(1.0f);
                popup.dismiss();
            }
        });

        ImageView slowIcon = (ImageView) popupContent.findViewById(R.id.slow_play);
        slowIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setPlayRate(0.5f);
                popup.dismiss();
            }
        });
        speedPopup = popup;
        if (rate == 2.0f)
        {
            fastIcon.setImageResource(R.drawable.backplayer_fast_blue_dialog);
        }
        if (rate == 1.0f)
        {
            normalIcon.setImageResource(R.drawable.backplayer_normal_blue_dialog);
        }
        if (rate == 0.5f)
        {
            slowIcon.setImageResource(R.drawable.backplayer_slow_blue_dialog);
        }
    }

    /**
     * Updates the rate label through uiHandler message 0 and sends the rate's code to every
     * window.
     */
    private void setPlayRate(float speed)
    {
        // Jumping directly between fast and slow needs the speed command sent twice
        int commandCount = 1;
        if ((playSpeed == 2.0f) && (speed == 0.5f))
        {
            commandCount = 2;
        }
        else if ((playSpeed == 0.5f) && (speed == 2.0f))
        {
            commandCount = 2;
        }
        playSpeed = speed;
        uiHandler.sendEmptyMessage(0);
        int speedCode = speedToCode(playSpeed);
        // Example: going from 2x to 0.5x sends code 2 twice to each window.
        for (int i = 0; i < commandCount; i++)
        {
            for (PlayWindow playbackWindow : playerList)
            {
                int did = playbackWindow.getDid();
                int channel = playbackWindow.getChannelId();
                int streamType = playbackWindow.getStreamType();
                logic.controlPlayBack(did, channel, streamType, speedCode);
            }
        }
    }

    /**
     * The track is created once and keeps playing; turning audio off only stops onPlayBackAudio
     * from writing to it.
     */
    private void toggleAudio()
    {
        if (!audioEnabled)
        {
            if (audioTrack == null)
            {
                int bufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                        AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
                        AudioTrack.MODE_STREAM);
                audioTrack.play();
            }
            uiHandler.sendEmptyMessage(14);
            audioEnabled = true;
        }
        else
        {
            uiHandler.sendEmptyMessage(13);
            audioEnabled = false;
        }
    }

    /**
     * Single-window hardware decoding and resume tracking. With a running decoder, encodeType 1
     * switches the window to software decoding and the GL view. Other frames are decoded on the
     * SurfaceView: every non-empty frame for the focused channel outside clipping, and only key
     * frames for other channels. A stale decoder also switches to software. Non-empty frames of
     * the window's stream update or add its resume entry.
     */
    private void handleVideoFrame(int did, int channel, int streamType, LOGIC_TIME frameTime,
                                  LOGIC_VFRAME_INFO frameInfo, byte[] payload)
    {
        PlayWindow playbackWindow = findChannelWindow(did, channel);
        if (playbackWindow != null)
        {
            int windowIndex = playerList.indexOf(playbackWindow);
            if (playbackWindow.getDecoder() != null)
            {
                if (playbackWindow.getDecoder().isRunning())
                {
                    if (frameInfo.encodeType == 1)
                    {
                        playbackWindow.setHardDecode(false);
                        Message message = new Message();
                        message.obj = windowIndex;
                        message.what = 1;
                        frameHandler2.sendMessage(message);
                        logic.switchDecoder(1, did, channel, streamType, true);
                    }
                    else
                    {
                        if ((currentDid == did) && (currentChannel == channel))
                        {
                            if (!isClipping && payload.length > 0)
                            {
                                playbackWindow.getDecoder().decodeFrame(payload,
                                        payload.length);
                                notifyWindowVisible(windowIndex);
                            }
                        }
                        else
                        {
                            if (payload.length > 0)
                            {
                                if (frameInfo.frameType == 0)
                                {
                                    playbackWindow.getDecoder().decodeFrame(payload,
                                            payload.length);
                                    notifyWindowVisible(windowIndex);
                                }
                            }
                        }
                        // While the GL view is visible, message 0 switches the window to its
                        // SurfaceView, even if this frame was not decoded.
                        GLSurfaceView glView = playbackWindow.getGlView();
                        if (glView != null && glView.getVisibility() == View.VISIBLE)
                        {
                            Message message = new Message();
                            message.obj = windowIndex;
                            message.what = 0;
                            frameHandler2.sendMessage(message);
                        }
                    }
                }
                else if (playbackWindow.isDecoderStale())
                {
                    playbackWindow.setHardDecode(false);
                    Message message = new Message();
                    message.obj = windowIndex;
                    message.what = 1;
                    frameHandler2.sendMessage(message);
                    logic.switchDecoder(1, did, channel, streamType, true);
                }
            }
            else if (playbackWindow.isDecoderStale())
            {
                playbackWindow.setHardDecode(false);
                Message message = new Message();
                message.obj = windowIndex;
                message.what = 1;
                frameHandler2.sendMessage(message);
                logic.switchDecoder(1, did, channel, streamType, true);
            }
        }
        if ((playbackWindow != null) && (playbackWindow.getStreamType() == streamType) && (payload.length > 0))
        {
            synchronized (cachedRecords)
            {
                boolean updated = false;
                for (HashMap<String, Object> recordItem : cachedRecords)
                {
                    int recordDid = (Integer) recordItem.get("did");
                    int recordChannel = (Integer) recordItem.get("channel");
                    int recordType = (Integer) recordItem.get("streamType");
                    if ((did == recordDid) && (channel == recordChannel) && (streamType == recordType))
                    {
                        recordItem.put("time", frameTime);
                        recordItem.put("stopTime", System.currentTimeMillis());
                        updated = true;
                    }
                }
                if (!updated)
                {
                    HashMap<String, Object> newRecord = new HashMap<>();
                    newRecord.put("did", did);
                    newRecord.put("channel", channel);
                    newRecord.put("streamType", streamType);
                    newRecord.put("time", frameTime);
                    newRecord.put("stopTime", System.currentTimeMillis());
                    cachedRecords.add(newRecord);
                }
            }
        }
    }

    /**
     * Four timers per list, one per window index.
     */
    private void createTimers()
    {
        int i;
        for (i = 0; i < 4; i++)
        {
            Timer timer = new Timer();
            primaryTimers.add(timer);
        }
        for (i = 0; i < 4; i++)
        {
            Timer timer = new Timer();
            secondTimerList.add(timer);
        }
    }

    /**
     * After 30 s without an answer, uiHandler message 1 marks the window as having no video,
     * unless handlerNine message 0 has replaced the timer first.
     */
    private void schedulePrimaryTimeout(final int timerIndex)
    {
        Timer timer = primaryTimers.get(timerIndex);
        if (timer != null)
        {
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = timerIndex;
                    uiHandler.sendMessage(message);
                }
            }, 30000L);
        }
    }

    /**
     * After 30 s without a key frame, message 16 shows the timeout, unless handlerNine message 1
     * has replaced the timer first.
     */
    private void scheduleSecondaryTimeout(final int timerIndex)
    {
        if (timerIndex < secondTimerList.size())
        {
            Timer timer = secondTimerList.get(timerIndex);

            if (timer != null)
            {
                timer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        Message message = new Message();
                        message.what = 16;
                        message.obj = timerIndex;
                        uiHandler.sendMessage(message);
                    }
                }, 30000L);
            }
        }
    }

    /**
     * OpenGL ES 2 context; frames are drawn only when the renderer requests a render.
     */
    private void addGlView(int resId)
    {
        GLSurfaceView glView = (GLSurfaceView) findViewById(resId);
        YuvFrameRenderer renderer = new YuvFrameRenderer(glView);
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(renderer);
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        glViews.add(glView);
        yuvRenderers.add(renderer);
    }

    /**
     * Ties the GL view and renderer at slot index to the window.
     */
    private void bindRenderer(PlayWindow playbackWindow, int index)
    {
        GLSurfaceView glView = glViews.get(index);
        YuvFrameRenderer renderer = yuvRenderers.get(index);
        playbackWindow.setGlView(glView);
        playbackWindow.setRenderer(renderer);
    }

    /**
     * Full-screen backdrop at the bottom, created once and shown again for each menu.
     */
    private void showSelectBackPopup()
    {
        if (dropdownPopup == null)
        {
            anchorView2 = getLayoutInflater().inflate(R.layout.select_stream_back, null);
            dropdownPopup = new PopupWindow(anchorView2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dropdownPopup.showAtLocation(anchorView2, Gravity.BOTTOM, 0, 0);
        }
        else
        {
            dropdownPopup.showAtLocation(anchorView2, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Single-window only. A new SurfaceView for the selected window is inserted as child 0 of its
     * frame, which pushes the GL view to child 1 as frameHandler2 expects; its callbacks create
     * the decoder and record the preview size. The layout params object is taken from the
     * container and set to MATCH_PARENT.
     */
    private void attachSurfaceView()
    {
        if (!isFullScreen && playerList != null && playerList.size() > 0 && selectedIndex != -1)
        {
            FrameLayout surfaceContainer = frameLayouts.get(selectedIndex);
            PlayWindow playbackWindow = playerList.get(selectedIndex);
            SurfaceView surfaceView = new SurfaceView(this);
            FrameLayout.LayoutParams surfaceLayout = (FrameLayout.LayoutParams) surfaceContainer.getLayoutParams();
            surfaceLayout.width = FrameLayout.LayoutParams.MATCH_PARENT;
            surfaceLayout.height = FrameLayout.LayoutParams.MATCH_PARENT;
            surfaceView.setLayoutParams(surfaceLayout);
            surfaceView.getHolder().addCallback(new SurfaceCallback(playbackWindow));
            surfaceView.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(playbackWindow, surfaceView));
            surfaceContainer.addView(surfaceView, 0);
            playbackWindow.setSurfaceView(surfaceView);
        }
    }

    /**
     * Posts the hide only while the overlay is visible, so frames do not flood uiHandler with
     * messages.
     */
    private void notifyWindowVisible(int windowIndex)
    {
        if (windowIndex < cellLayouts.size() &&
                cellLayouts.get(windowIndex).getVisibility() == View.VISIBLE)
        {
            Message message = new Message();
            message.obj = windowIndex;
            message.what = 4;
            uiHandler.sendMessage(message);
        }
    }

    /**
     * 0.5 maps to 2, 1 to 0 and 2 to 3; any other value gives 0.
     */
    private int speedToCode(float speed)
    {
        if (speed == 0.5f)
        {
            return 2;
        }
        else if (speed == 1.0f)
        {
            return 0;
        }
        else if (speed == 2.0f)
        {
            return 3;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Selects the entry equal to the shown text after HandlerUtils.limitLength; without a match
     * the index is -1.
     */
    private void setupTimePicker(EasyPickerView picker, ArrayList<String> values, TextView targetView)
    {
        picker.setMaxShowNum(true);
        picker.setDataList(values);
        int defaultIndex = values.indexOf("" + HandlerUtils.limitLength(targetView.getText().toString(), 1));
        picker.setSelection(defaultIndex);
    }

	private int deviceApiLevel;
	private int lastTapViewId;

	/**
	 * Buttons of the calendar dialog: today, cancel, month steps and the year-month label.
	 */
	private class CalendarClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// Jump the calendar back to today.
			case R.id.record_date_today:
				Calendar today = Calendar.getInstance();
				pickedYear = today.get(Calendar.YEAR);
				pickedMonth = today.get(Calendar.MONTH) + 1;
				pickedDay = today.get(Calendar.DAY_OF_MONTH);
				yearText.setText(pickedYear + "");
				String a = pickedMonth + "";
				if (pickedMonth < 10) {
					a = "0" + a;
				}
				monthText.setText(a);
				applyPickedDate();
				break;

			// Close the playback date picker without changing the selected date.
			case R.id.record_date_cancel:
				calendarHandler.sendEmptyMessage(1);
				break;

			// Advance the calendar by one month and refresh the datepicker summary.
			case R.id.right_image:
				calendarView.setVisibility(View.VISIBLE);
				weekDayView.setVisibility(View.VISIBLE);
				// nextMonth returns a date in the month now shown, from which the label is set.
				Date nextDate = calendarView.nextMonth();
				Calendar nextCal = Calendar.getInstance();
				nextCal.setTime(nextDate);
				int nextYear = nextCal.get(Calendar.YEAR);
				int nextMonth = nextCal.get(Calendar.MONTH) + 1;
				yearText.setText(nextYear + "");
				String nextMonthText = nextMonth + "";
				if (nextMonth < 10) {
					nextMonthText = "0" + nextMonthText;
				}
				monthText.setText(nextMonthText);
				loadMonthRecords(currentDid, currentChannel, nextYear, nextMonth, calendarView);
				break;

			// Move the calendar back by one month and refresh the datepicker summary.
			case R.id.left_image:
				calendarView.setVisibility(View.VISIBLE);
				weekDayView.setVisibility(View.VISIBLE);
				Date prevDate = calendarView.previousMonth();
				Calendar prevCal = Calendar.getInstance();
				prevCal.setTime(prevDate);
				int prevYear = prevCal.get(Calendar.YEAR);
				int prevMonth = prevCal.get(Calendar.MONTH) + 1;
				yearText.setText(prevYear + "");
				String prevMonthText = prevMonth + "";
				if (prevMonth < 10) {
					prevMonthText = "0" + prevMonthText;
				}
				monthText.setText(prevMonthText);
				loadMonthRecords(currentDid, currentChannel, prevYear, prevMonth, calendarView);
				break;

			// Open the playback datepicker overlay.
			case R.id.calendar_text:
				showDateCheckDialog();
				break;
			}
		}
	}

	/**
	 * Pager events in single-window mode, which switch playback when the page changes.
	 */
	private class PageChangeCallback implements WindowSlidePager.OnSlideListener {

		@Override
		public void onPageScrolled(int prevPosition, boolean isSwipingForward,
				boolean isManualSwipe) {
			currentPage = prevPosition;
		}

		/**
		 * A slide start covers the live video with the page pictures and sets isReady false.
		 */
		@Override
		public void onSlideStart() {
			uiHandler.sendEmptyMessage(7);

			isReady = false;
			slidePager.setScaling(true);
			slidePager.setSlideFlags(true, true, true);
		}

		/**
		 * Landing on the selected page restores the live view; landing on another page shows only
		 * that page's frame and switches playback to its window.
		 */
		@Override
		public void onSlideEnd(int position) {
			isReady = true;
			if (currentPage == selectedWindow) {
				updateSlideTypes();
				clearVideoSlides();
			} else if (currentPage != selectedWindow) {
				for (FrameLayout fl : frameLayouts) {
					if (frameLayouts.indexOf(fl) == currentPage) {
						fl.setVisibility(View.VISIBLE);
					} else {
						fl.setVisibility(View.GONE);
					}
				}
				resetWindow(currentPage);
				clearVideoSlides();
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0, boolean arg1) {
			slidePager.setScaling(true);
		}

		/**
		 * The first and last pages limit the slide flags, and the video pages are cleared.
		 */
		@Override
		public void onPageSelected(int page) {
			currentPage = page;
			slidePager.setScaling(true);

			if (currentPage == 0) {
				slidePager.setSlideFlags(false, true, false);
			}
			if(currentPage == 3){
				slidePager.setSlideFlags(false, false, true);
			}

			clearVideoSlides();
		}

	}

	/**
	 * Touches on the grid cells: a double tap switches layout and a single tap focuses another
	 * window.
	 */
	private class PageTouchListener implements View.OnTouchListener {

		private Lock pageLock = new ReentrantLock();

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// ACTION_MASK makes a second pointer going down, at any index, cancel the pending
			// double tap.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
				// tapKind is reset on every new touch; DOUBLE_TAP marks a double tap for the
				// following ACTION_UP.
				tapKind = 0;
				// A second tap on the same window within 350 ms counts as a double tap.
				if (System.currentTimeMillis() - lastTapTime < 350
						&& v.getId() == lastTapViewId) {
					tapKind = DOUBLE_TAP;
				}
				lastTapTime = System.currentTimeMillis();
				lastTapViewId = v.getId();
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				tapKind = 0;
				break;

			// While a clip runs, taps do nothing; the window index is the cell's position in
			// frameLayouts.
			case MotionEvent.ACTION_UP:
				pageLock.lock();
				if (!isClipping) {
					int chanId = frameLayouts.indexOf(v);
					if (tapKind == DOUBLE_TAP) {
						if (isBusy) {
							ToastUtils.show(context, R.string.alertMsg39);
						} else {
							// selectedWindow is updated before the window is selected, so the
							// handler already sees the new index.
							selectedWindow = chanId;
							onWindowSelected(chanId);
						}
					} else {
						if (selectedWindow != chanId) {
							if (isBusy) {
								ToastUtils.show(context, R.string.alertMsg39);
							} else {
								selectedWindow = chanId;
								selectWindow(chanId);
							}
						}
					}
				}
				pageLock.unlock();
				break;
			default:
				break;
			}

			// Consumes every event on the cell.
			return true;
		}
	}

	/**
	 * Decides whether the pager may slide before handleTouch runs: not while zoomed, recording,
	 * clipping or pinching (itemCursor 2), and not at all without channels. Returning false lets
	 * the pager still handle the event.
	 */
	private class PlayerTouchListener implements View.OnTouchListener {

		private Lock touchLock = new ReentrantLock();

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (isReady) {
				if (currentWindow != null && currentWindow.getPlayer() != null
						&& !isFullScreen) {
					if (controlsVisible || isBusy || isClipping
							|| itemCursor == 2) {
						slidePager.setScaling(false);
						slidePager.setSlideFlags(true, true, true);
					} else {
						slidePager.setScaling(true);
						slidePager.setSlideFlags(true, true, true);
						if(currentPage == 0){
							slidePager.setSlideFlags(false, true, false);
						}
						if(currentPage == 3){
							slidePager.setSlideFlags(false, false, true);
						}
					}
				} else {
					slidePager.setScaling(true);
					if(currentPage == 0){
						slidePager.setSlideFlags(false, true, false);
					}
					if(currentPage == 3){
						slidePager.setSlideFlags(false, false, true);
					}
				}

				if(channelList.size() == 0){
					slidePager.setScaling(true);
					slidePager.setSlideFlags(false, false, false);
				}
				handleTouch(event, v, touchLock);
			}
			return false;
		}

	}

	/**
	 * Bottom menu and landscape toolbar buttons; most act only when the focused window is playing
	 * (state 1) and no clip runs.
	 */
	private class ControlClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// 视频回放裁剪弹窗，关闭
			case R.id.iv_playback_cut_close:
				resetPlayback();
				AlbumManager.getInstance(context).setState(0);
				break;

			case R.id.backview_control_cut:
				if (currentWindow.getPlayState() == 1) {
					if(isClipping){
						ToastUtils.show(context, R.string.playback_clipping);
					}else{
						if(isPlaying){
							Analytics.track(ActionType.PLAYBACK_CUT);
							timeScroller.setScroll(false);
							startPlayback2();
						}
					}
				}
				break;

			// Stop tears everything down: playback, windows, channels and both caches, and leaves
			// the empty grid.
			case R.id.backview_control_stop:
			case R.id.backview_control_stop02:
				if(isClipping){
					ToastUtils.show(context, R.string.playback_clipping);
				}else{
					// Cannot stop
					if (isBusy) {
						ToastUtils.show(context, R.string.alertMsg39);
					} else {
						isDateSwitching = true;
						isPlaying = false;

						timeScroller.clearTimeData();
						timeScroller.invalidate();

						stopBackPlay(true);
						playerList.clear();
						dayDirCache.clear();
						channelList.clear();
						dayRecordCache.clear();

						// All stored preferences behind backInfoEditor are wiped, not only playback
						// entries.
						backInfoEditor.clear().commit();

						messageText.setText("");
						channelNameView.setText("");
						dialogText.setText("");
						playSpeed =1.0f;

						uiHandler.sendEmptyMessage(0);
						uiHandler.sendEmptyMessage(9);

						updateSlideTypes();
						showSlideItems();

						showStoppedState();
						showWindowFrames();
						isDateSwitching = false;
					}
				}
				break;
			case R.id.backview_control_rate:
			case R.id.backview_control_rate02:
				// In the grid the rate menu opens whenever playback runs; in single-window mode
				// the focused window must also be playing.
				if (isPlaying){
					if(isFullScreen){
						if (v.getId() == R.id.backview_control_rate) {
							showPlayRateMenu(playSpeed, rateLayout);
						} else {
							showPlayRateMenu(playSpeed, rateLayout02);
						}
					}else{
						if (currentWindow.getPlayState() == 1) {
							if (v.getId() == R.id.backview_control_rate) {
								showPlayRateMenu(playSpeed, rateLayout);
							} else {
								showPlayRateMenu(playSpeed, rateLayout02);
							}
						}
					}
				}
				break;
			case R.id.backview_control_pause:
				if (currentWindow.getPlayState() == 1) {
					if(isClipping){
						ToastUtils.show(context, R.string.playback_clipping);
					}else{
						if (isPlaying) {
							isPlaying = false;
							messageText.setText(R.string.playerview_realplayer_tool_stop);
							dialogText.setText(R.string.playerview_realplayer_tool_stop);
							Analytics.track(ActionType.PLAYBACK_STOP_PLAY);
							pauseIcon.setImageResource(R.drawable.play_blue);
							pauseText.setText(R.string.playerview_realplayer_tool_play);
							pauseText.setTextColor(getResources().getColor(R.color.fun_headcolor));
							stopPlayback();
						} else {
							isPlaying = true;

							Analytics.track(ActionType.PLAYBACK_START_PLAY);
							pauseIcon.setImageResource(R.drawable.suspend);
							pauseText.setText(R.string.playerview_realplayer_tool_stop);
							pauseText.setTextColor(getResources().getColor(R.color.play_text_color));
							startPlayback();
							uiHandler.sendEmptyMessage(0);
						}
					}
				}
				break;
			case R.id.backplayer_land_fast:
				if (currentWindow.getPlayState() == 1) {
					if(isClipping){
						ToastUtils.show(context, R.string.playback_clipping);
					}else{
						if (isPlaying) {
							// Fast from 1x sends command 3; from 0.5x it returns to 1x through
							// startPlayback; at 2x nothing changes.
							if (playSpeed == 1.0f) {
								Analytics.track(ActionType.PLAYBACK_SPEED);
								fastForward();
								messageText.setText(R.string.playerview_realplayer_tool_quick);
								dialogText.setText(R.string.playerview_realplayer_tool_quick);
								playSpeed = 2.0f;
							} else if (playSpeed == 0.5f) {
								startPlayback();
								playSpeed = 1.0f;
								messageText.setText(R.string.playerview_realplayer_tool_play);
								dialogText.setText("");
							}
							uiHandler.sendEmptyMessage(0);
						}
					}
				}
				break;
			case R.id.backplayer_land_slow:
				if (currentWindow.getPlayState() == 1) {
					if(isClipping){
						ToastUtils.show(context, R.string.playback_clipping);
					}else{
						if (isPlaying) {
							// Slow from 1x sends command 2; from 2x it returns to 1x through
							// startPlayback; at 0.5x nothing changes.
							if (playSpeed == 1.0f) {
								Analytics.track(ActionType.PLAYBACK_FRAME_PLAY);
								slowPlayback();
								messageText.setText(R.string.playerview_realplayer_tool_slow);
								dialogText.setText(R.string.playerview_realplayer_tool_slow);
								playSpeed = 0.5f;
							} else if (playSpeed == 2.0f) {
								startPlayback();
								playSpeed = 1.0f;
								messageText.setText(R.string.playerview_realplayer_tool_play);
								dialogText.setText("");
							}
							uiHandler.sendEmptyMessage(0);
						}
					}
				}
				break;
			case R.id.backplayer_land_record:
			case R.id.backview_control_record:
				if (currentWindow.getPlayState() == 1) {
					if(isClipping){
						ToastUtils.show(context, R.string.playback_clipping);
					}else{
						Analytics.track(ActionType.PLAYBACK_RECORD);
						toggleRecord();
					}
				}
				break;
			case R.id.backplayer_land_photo:
			case R.id.backview_control_photo:
				if (currentWindow.getPlayState() == 1) {
					Analytics.track(ActionType.PLAYBACK_SCREENSHOT);
					if (isPlaying) {
						// The snapshot is taken by the next video frame in onPlayBackVideo.
						isRecordingLocal = true;
					} else {
						Toast.makeText(context, R.string.playerview_HUDMsg_photoFail, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.backview_control_voice:
				if (currentWindow.getPlayState() == 1) {
					if(isClipping){
						ToastUtils.show(context, R.string.playback_clipping);
					}else{
						Analytics.track(ActionType.REAL_VOICE);
						toggleAudio();
					}
				}
				break;
			case R.id.backview_control_stream:
				if (currentWindow != null && currentWindow.getStreamCount() > 0) {
					if(isClipping){
						ToastUtils.show(context, R.string.playback_clipping);
					}else{
						if (isBusy) {
							ToastUtils.show(context, R.string.alertMsg39);
						} else {
							long now = System.currentTimeMillis();
							// The button does nothing for an empty window during a stream switch
							// once 1.5 s have passed since the switch began.
							if (currentDid <= 0 && isBuffering && now - lastSeekTime >= 1500L) {
								break;
							}
							int streamIndex = currentWindow.getStreamType();
							showStreamSelector(streamIndex);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Upper bound for hardware zoom, taken from window 0's renderer: three times its minimum Y
	 * scale minus its minimum X scale. Example: both minimums at 1 give 2.0, so 20 steps of 1.1
	 * times, about 6.7 times the frame size.
	 */
	private void scaleToRatio(int screenWidth, int screenHeight) {
		float height = 0;
		YuvFrameRenderer yuvRender  = yuvRenderers.get(0);
		height = yuvRender.minScaleY * 3;
		if(maxWidth != screenWidth || maxHeight != screenHeight){

			maxWidth = screenWidth;
			maxHeight = screenHeight;

			double addFactor = 0.1;

			float scaleFactor = (height- yuvRender.minScaleX);

			// Grow the size by 10% for every 0.1 of extra scale.
			if (scaleFactor > 0) {
				for (int i = 0; i < 10.0f * scaleFactor; i++) {
					maxWidth  = (int) (maxWidth + maxWidth * addFactor);
					maxHeight  = (int) (maxHeight + maxHeight * addFactor);
				}
			}
		}
	}

}
