package com.valbevan.vssmobile.playview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.LOGIC_RECORD_INFO;
import com.valbevan.mobilelogic.LOGIC_TIME;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.LogicPlayBackListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.common.RoundProgressBar;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.PlayWindow;
import com.valbevan.vssmobile.media.AlbumManager;
import com.valbevan.vssmobile.media.MediaStorage;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.ScaleScrollView;
import com.valbevan.vssmobile.view.CalendarView;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;

/**
 * 录像回播
 */
public class BackPlayerActivity extends BaseActivity implements View.OnClickListener, LogicListener,LogicPlayBackListener{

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

    boolean isPlaying;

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
    private ArrayList<LOGIC_RECORD_INFO> recordList = new ArrayList<LOGIC_RECORD_INFO>();

    private boolean audioEnabled = false;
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
    boolean isBusy = false;
    boolean exiting = false;
    Bitmap currentFrame = null;
    AudioTrack audioTrack = null;
    private long playbackOffset = 10000L;
    private boolean decodeFailed = false;
    private int currentYear = 0;
    private int currentMonth = 0;
    private int connectionState = 0;
    private boolean isRecordingLocal = false;
    private double sampleRateA = 1.0;
    private double lastScaleFactor = 1.0;
    float baseZoomDistance = 1.0f;
    private final int maxPlaybackSpeed = 0;
    private float playSpeed = 1.0f;
    private boolean hasKeyFrame = false;
    private int defaultStreamType = 1;

    private Calendar calendar;

    private LOGIC_TIME currentTime = new LOGIC_TIME();

    Logic logic;
    private boolean controlsVisible;
    private float scaleFactor = 0.1f;
    private float scrollPosition = 1.5f;
    private ArrayList<TextView> loadingTexts = new ArrayList<TextView>();
    private ArrayList<ProgressBar> progressBars = new ArrayList<ProgressBar>();
    private ArrayList<RelativeLayout> cellLayouts = new ArrayList<RelativeLayout>();
    private ArrayList<FrameLayout> windowFrames = new ArrayList<FrameLayout>();
    private ArrayList<FrameLayout> frameLayouts = new ArrayList<FrameLayout>();
    private ArrayList<ChannelInfo> channelList = new ArrayList<ChannelInfo>();

    private final int listCapacity = 4;
    private ArrayList<PlayWindow> playerList = new ArrayList<PlayWindow>();
    private ArrayList<HashMap<String, Object>> dayRecordCache = new ArrayList<HashMap<String, Object>>();
    private PlayWindow currentWindow = new PlayWindow();
    private int currentDid = 0;
    private int currentChannel = 0;
    private int currentStreamType = 0;
    private boolean isFullScreen = true;
    private ArrayList<HashMap<String, Object>> dayDirCache = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> hourItemMaps = new ArrayList<HashMap<String, Object>>();
    private int itemCursor = 0;
    private ArrayList<View> pageViewList = new ArrayList<View>();
    private long lastTapTime = 0;
    private int initialDeviceIndex = 0;
    private String currentPath = "";
    private Calendar selectedCalendar = null;
    private AlertDialog calendarDialog;
    private CalendarView calendarView;
    private TextView dateText;
    private TextView dialogText;
    private boolean isReady = true;
    /**
     * The pattern produces 19-character strings. SimpleDateFormat is not thread-safe, so this
     * instance should be used from one thread only.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private LOGIC_TIME startTime = new LOGIC_TIME();
    private LOGIC_TIME endTime = new LOGIC_TIME();
    private int screenWidth = 0;
    private ArrayList<HashMap<String, Object>> cachedRecords = new ArrayList<HashMap<String, Object>>();
    private String startDateText = "";
    private String decodeLock = "";
    private int rateIconWidth = 0;
    private int endIndex = 0;
    private boolean isRangeSet = false;
    private ArrayList<Timer> primaryTimers = new ArrayList<Timer>();
    private ArrayList<Timer> secondTimerList = new ArrayList<Timer>();
    private ScaleScrollView timeScroller;
    private ArrayList<GLSurfaceView> glViews = new ArrayList<GLSurfaceView>();
    private ArrayList<YuvFrameRenderer> yuvRenderers = new ArrayList<YuvFrameRenderer>();
    private PopupWindow dropdownPopup = null;
    private String cacheLock = "";
    private String dirCacheLock = "";
    private String labelThree = "";
    private String currentFilePath = "";
    private String labelFive = "";
    private AlertDialog checkDialog = null;
    private int maxWidth = 0;
    private int maxHeight = 0;

    private RoundProgressBar loadingProgress;
    private LinearLayout clipLayout;
    private FrameLayout cutFrame;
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
            // The rect always starts at the origin and spans the measured surface. For example, a
            // 1080x608 surface gives Rect(0, 0, 1080, 608).
            window.setDisplayRect(new Rect(0, 0, surfaceWidth, surfaceHeight));
            // The listener removes itself after the first pass, so the display rect is set once
            // from the first measured size. Returning true lets that frame draw.
            surfaceView.getViewTreeObserver().removeOnPreDrawListener(this);
            return true;
        }
    }

    private Handler dateHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0: {
                        // The scroller only moves when no calendar has been applied yet, or when
                        // the new time differs from the applied one by more than 500 ms. Smaller
                        // changes are dropped so the timeline is not reset for near-identical
                        // times.
                        if (selectedCalendar == null || Math.abs(calendar.getTimeInMillis() - selectedCalendar.getTimeInMillis()) > 500) {
                            // This stores the same Calendar reference, not a copy. Later changes
                            // made to that object also show in selectedCalendar.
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
                // msg.obj is converted to an int with 0 passed as the fallback, then applied
                // directly as the clip progress.
                int downloadProgress = HandlerUtils.toInt(msg.obj,0);
                loadingProgress.setProgress(downloadProgress);
            }
        }
    };

    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            View itemView = null;
            switch (msg.what) {
                case 0: { // refreshPlaySpeed
                    // The comparisons are exact float matches. 2, 1 and 0.5 are exactly
                    // representable, and any other speed leaves the icons unchanged. Text changes
                    // only while isPlaying is true.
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
                case 1: {
                    int windowId;
                    // msg.obj must be an Integer window index. A null value throws when it is
                    // unboxed.
                    windowId = (Integer) msg.obj;
                    // The bounds check guards only stopPlay. The lookups below still index
                    // cellLayouts, progressBars and loadingTexts with the same windowId.
                    if (windowId < playerList.size()) {
                        playerList.get(windowId).stopPlay();
                    }

                    cellLayouts.get(windowId).setVisibility(View.VISIBLE);
                    progressBars.get(windowId).setVisibility(View.GONE);
                    TextView timeoutText = loadingTexts.get(windowId);
                    timeoutText.setText(getString(R.string.playerview_detailtext_chnNoVideo));
                    timeoutText.setVisibility(View.VISIBLE);

                    // The "type" values written in this handler are: 0 for loading, 2 for no
                    // video, 3 when there are no channels, and 4 for timeout.
                    hourItemMaps.get(windowId).put("type", 2);

                    // When every channel has reported no video, the whole view switches to
                    // stopped. For example, 4 channels with 4 entries of type 2 stop the view, but
                    // 3 of 4 do not. The count is compared with channelList.size(), not with
                    // hourItemMaps.size().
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

                    refreshSlideView(windowId);
                    resetPlayingSlides();
                    // In full screen every window's surface is switched. Otherwise only the window
                    // whose index equals currentStreamType is switched. Message 1 hides the
                    // SurfaceView and shows the GLSurfaceView.
                    if (isFullScreen) {
                        Message frameMsg = new Message();
                        frameMsg.obj = windowId;
                        frameMsg.what = 1;
                        frameHandler2.sendMessage(frameMsg);
                    } else if (windowId == currentStreamType) {
                        Message frameMsg = new Message();
                        frameMsg.obj = windowId;
                        frameMsg.what = 1;
                        frameHandler2.sendMessage(frameMsg);
                    }
                    break;
                }
                case 2: {
                    pauseIcon.setImageResource(R.drawable.suspend);
                    pauseText.setText(R.string.playerview_realplayer_tool_stop);
                    pauseText.setTextColor(getResources().getColor(R.color.play_text_color));
                    int windowId;
                    windowId = (Integer) msg.obj;
                    // Message 0 is queued, not run inline, so the speed label updates after this
                    // message finishes. It only updates for the current window.
                    if (windowId == currentStreamType) {
                        uiHandler.sendEmptyMessage(0);
                    }

                    // Audio is switched on automatically only when a range is set and audio is
                    // currently off.
                    if(isRangeSet && !audioEnabled){
                        toggleAudio();
                    }
                    break;
                }
                case 3: {
                    showStoppedState();
                    messageText.setText("");
                    // Message 12 is queued, so the statuses reset after stopped state is shown and
                    // the time bar redraws.
                    uiHandler.sendEmptyMessage(12);
                    updateTimeBar(currentYear, currentMonth, connectionState, selectedHour, selectedMinute,selectedSecond, true);
                    break;
                }
                case 4: {
                    int windowId;
                    windowId = (Integer) msg.obj;
                    cellLayouts.get(windowId).setVisibility(View.GONE);
                    break;
                }
                case 5: {
                    updateSlideTypes();
                    resetPlayingSlides();
                    break;
                }
                case 6: { // alertMsg72
                    Toast.makeText(context, getString(R.string.alertMsg72), Toast.LENGTH_SHORT).show();
                    break;
                }
                case 7: {
                    updateSlideTypes();
                    refreshSlideViews();
                    break;
                }
                case 8: {
                    snapshotText.setTextColor(getResources().getColor(R.color.cut_tv_select));
                    // A defaultStreamType of 0 shows main stream; anything else shows substream.
                    // Both branches re-enable the selector.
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
                // This disables the stream selector and greys it out, always labelled substream.
                case 9: {
                    anchorView.setImageResource(R.drawable.fluent_disabled);
                    snapshotText.setText(R.string.deviceset_substream);
                    snapshotText.setTextColor(Color.rgb(213, 213, 213));
                    controlBar.setEnabled(false);
                    break;
                }
                case 10: {
                    for (FrameLayout item : frameLayouts) {
                        // Each frame layout is expected to hold the SurfaceView at child 0 and the
                        // GLSurfaceView at child 1. Any other order makes these casts throw.
                        GLSurfaceView surface = (GLSurfaceView) item.getChildAt(1);
                        if (surface != null) {
                            surface.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }
                case 11: {
                    for (FrameLayout item : frameLayouts) {
                        SurfaceView surface = (SurfaceView) item.getChildAt(0);
                        if (surface != null) {
                            surface.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }
                case 12: { // resetPlaybackStatus
                    int totalCount = channelList.size();
                    // With at least one channel, every entry restarts at 0. With an empty channel
                    // list, every entry is set to 3.
                    int initialStatus = totalCount > 0 ? 0 : 3;
                    for (HashMap<String, Object> item : hourItemMaps) {
                        item.put("type", initialStatus);
                    }

                    refreshSlideViews();
                    showLoading(totalCount);
                    break;
                }
                // Message 13 shows audio as off and message 14 shows it as on.
                case 13: {
                    playTextMiddle.setTextColor(Color.rgb(151, 151, 151));
                    playIconMiddle.setImageResource(R.drawable.sound_c);
                    break;
                }
                case 14: {
                    playIconMiddle.setImageResource(R.drawable.sound);
                    playTextMiddle.setTextColor(Color.rgb(62, 155, 254));
                    break;
                }
                // msg.obj must be the SurfaceView to enlarge. A null value only clears
                // controlsVisible.
                case 15: {
                    itemView = (SurfaceView) msg.obj;
                    if (itemView != null) {
                        // The surface's layout params must be FrameLayout.LayoutParams. They are
                        // stretched to fill the parent with zero margins.
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) itemView.getLayoutParams();

                        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                        layoutParams.setMargins(0, 0, 0, 0);
                        itemView.setLayoutParams(layoutParams);
                    }
                    controlsVisible = false;
                    break;
                }
                case 16: {
                    int windowId = (Integer) msg.obj;
                    // A value of -1 means there is no window to mark. Other indices must be below
                    // hourItemMaps.size().
                    if (windowId != -1) {
                        if (windowId < hourItemMaps.size()) {
                            hourItemMaps.get(windowId).put("type", 4);
                            refreshSlideViews();
                            cellLayouts.get(windowId).setVisibility(View.VISIBLE);
                            progressBars.get(windowId).setVisibility(View.GONE);

                            TextView timeoutText = loadingTexts.get(windowId);
                            timeoutText.setText(getString(R.string.playback_play_timeout));
                            timeoutText.setVisibility(View.VISIBLE);

                            resetPlayingSlides();
                            // stopPlay is called only for a window whose surface is switched here,
                            // meaning any window in full screen or the current window otherwise.
                            if (isFullScreen) {
                                Message frameMsg = new Message();
                                frameMsg.obj = windowId;
                                frameMsg.what = 1;
                                frameHandler2.sendMessage(frameMsg);
                                playerList.get(windowId).stopPlay();
                            } else if (currentStreamType == windowId) {
                                Message frameMsg = new Message();
                                frameMsg.obj = windowId;
                                frameMsg.what = 1;
                                frameHandler2.sendMessage(frameMsg);
                                playerList.get(windowId).stopPlay();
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

    private Handler frameHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            takePhoto();
        }
    };

    private Handler decodeHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // Progress is set to 100 first. Message 2 is queued, so the full bar stays
                    // visible until that message resets it to 0.
                    loadingProgress.setProgress(100);
                    clipLayout.setClickable(true);
                    cutFrame.setVisibility(View.GONE);
                    // Message 2 resets the progress bar to 0 once the clip has finished.
                    decodeHandler.sendEmptyMessage(2);
                    MediaStorage.stopRecording();
                    AlbumManager.getInstance(context).setRecordState(0);
                    File file = new File(currentFilePath);
                    // Success is judged only by whether the clip file exists after recording
                    // stops.
                    boolean isExist = file.exists();
                    if (isExist) {
                        Toast.makeText(context, R.string.playback_cutsuccess, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.playback_cutfail, Toast.LENGTH_SHORT).show();
                    }
                    // Playback for the current device and channel stops before the day's records
                    // are queried again.
                    logic.stopPlayBack(currentDid, currentChannel, 0);
                    currentWindow.setActive(true);
                    timeScroller.setScroll(true);
                    // Playback restarts from the clip's start time: the selected fields are copied
                    // from startTime before the day's records are queried again.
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
                // This closes the clip overlay without stopping the recording or the playback.
                case 1:
                    clipLayout.setClickable(true);
                    cutFrame.setVisibility(View.GONE);
                    break;
                case 2:
                    loadingProgress.setProgress(0);
                    break;
                case 3:
                    decodeFailed = false;
                    isClipping = false;
                    // The temporary clip is deleted only when a path was set. An empty or null
                    // path skips the recording cleanup.
                    if (currentFilePath != null && !currentFilePath.equals("")) {
                        MediaStorage.stopRecording();
                        MediaStorage.deleteTempFile(currentFilePath);
                        AlbumManager.getInstance(context).setRecordState(0);
                    }
                    // Cancelling also stops playback and re-enables scrolling. Records are
                    // re-queried only when endTime is not null.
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


    private Handler timeHandler = new Handler() {

        public void handleMessage(Message msg) {
            String timeStr = null;
            switch (msg.what) {
                case 0:
                    timeStr = HandlerUtils.toStr(msg.obj,"");

                    // The string must be at least 19 characters long, the length of "yyyy-MM-dd
                    // HH:mm:ss" (10 for the date, 1 space, 8 for the time). Shorter strings are
                    // ignored.
                    if (timeStr.length() >= 19) {
                        dateText.setText(timeStr);
                        calendar = DateUtils.parseCalendar(timeStr);
                        refreshDate(true);
                    }
                    break;
                case 1:
                    enableControls();
                    break;
                case 2: {
                    // msg.obj is the Integer port passed to the record search for the selected
                    // day.
                    int port = (Integer) msg.obj;
                    searchRecords(currentDid, currentChannel, port, selectedYear, selectedMonth, selectedDay);
                    break;
                }
                case 3: {
                    timeStr = msg.obj.toString();
                    dateText.setText(timeStr);
                    // This local Calendar shadows the field, so the calendar field keeps its
                    // previous value. Unlike message 0, there is no length check here.
                    Calendar calendar = DateUtils.parseCalendar(timeStr);
                    timeScroller.setCalendar(calendar);
                    break;
                }
                case 4: {
                    int fullStreamType = (Integer) msg.obj;
                    // A value of 1 selects the substream label. Any other value shows the main
                    // stream.
                    if (fullStreamType == 1) {
                        anchorView.setImageResource(R.drawable.definition_select);
                        snapshotText.setText(R.string.deviceset_substream);
                    } else {
                        anchorView.setImageResource(R.drawable.definition_select_hd);
                        snapshotText.setText(R.string.deviceset_mainstream);
                    }
                    break;
                }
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

    private Handler frameHandler2 = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            SurfaceView audioSurface = null;
            GLSurfaceView playerSurface = null;

            // msg.obj must be an Integer window index. Indices at or beyond frameLayouts.size()
            // are ignored.
            int type = (Integer) msg.obj;
            if (type == -1 || type < frameLayouts.size()) {
                FrameLayout layout = frameLayouts.get(type);

                // With two children, child 0 is the SurfaceView and child 1 is the GLSurfaceView.
                // With one child, that child is the GLSurfaceView and audioSurface stays null.
                if (layout.getChildCount() > 1) {
                    audioSurface = (SurfaceView) layout.getChildAt(0);
                    playerSurface = (GLSurfaceView) layout.getChildAt(1);
                } else {
                    playerSurface = (GLSurfaceView) layout.getChildAt(0);
                }
            } else {
                return;
            }

            // Message 0 shows the SurfaceView only, 1 shows the GLSurfaceView only, 3 shows both
            // and 4 shows the GLSurfaceView. Cases 0 and 3 need both surfaces and return early
            // when there is only one.
            switch (msg.what) {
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
                case 1: {
                    if (audioSurface != null && audioSurface.getVisibility() == View.VISIBLE) {
                        audioSurface.setVisibility(View.GONE);
                    }
                    if (playerSurface != null && playerSurface.getVisibility() == View.GONE) {
                        playerSurface.setVisibility(View.VISIBLE);
                    }
                    break;
                }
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

    private int counterA = 0;
    private int counterB = 0;
    private int counterC = 0;

    private ArrayList<String> logLines = new ArrayList<String>();
    private ArrayList<String> errorLines = new ArrayList<String>();
    private  Handler calendarHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The map must carry "year" and "month" as Integer, "days" as JSONArray and
                    // "calendarView" as CalendarView. Otherwise the casts throw.
                    HashMap<String, Object> dataMap = (HashMap<String, Object>) msg.obj;
                    CalendarView view = (CalendarView) dataMap.get("calendarView");
                    view.setRecordDays((Integer)dataMap.get("year"),(Integer)dataMap.get("month"),(JSONArray)dataMap.get("days"));
                    break;
                case 1:
                    calendarDialog.dismiss();
                    // After the dialog closes, an empty day list for currentYear and currentMonth
                    // is posted back through message 0, which clears the calendar's record marks.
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


    private Handler handlerNine = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: { // primaryTimer
                    int windowIndex = (Integer) msg.obj;
                    // A cancelled java.util.Timer cannot schedule new tasks, so the timer for this
                    // window is cancelled and a fresh one is put back at the same index. Other
                    // windows keep their positions. The cast requires msg.obj to be an Integer
                    // within primaryTimers.
                    Timer primaryTimer = primaryTimers.get(windowIndex);
                    primaryTimer.cancel();
                    primaryTimers.remove(windowIndex);
                    primaryTimer = new Timer();
                    primaryTimers.add(windowIndex, primaryTimer);
                    break;
                }
                case 1: { // controlTimer
                    // The same cancel-and-replace rule applies to the control timer of one window,
                    // indexed by the Integer in msg.obj.
                    int windowIndex = (Integer) msg.obj;
                    Timer controlTimer = secondTimerList.get(windowIndex);
                    controlTimer.cancel();
                    secondTimerList.remove(windowIndex);
                    controlTimer = new Timer();
                    secondTimerList.add(windowIndex, controlTimer);
                    break;
                }
                // Every timer in both lists is cancelled and replaced. The loops iterate a clone
                // because the live list is cleared first and then refilled.
                case 2: { // 关闭所有的定时器并重新创建
                    ArrayList<Timer> primaryCopy = (ArrayList<Timer>) primaryTimers.clone();
                    primaryTimers.clear();
                    for (Timer item : primaryCopy) {
                        if (item != null) {
                            // Each replacement is inserted at the index its predecessor had in the
                            // copy, so per-window order survives the rebuild.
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

}
