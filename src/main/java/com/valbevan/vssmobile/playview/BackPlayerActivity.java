package com.valbevan.vssmobile.playview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.valbevan.mobilelogic.LOGIC_RECORD_INFO;
import com.valbevan.mobilelogic.LOGIC_TIME;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.LogicPlayBackListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.adapter.PlaybackPagerAdapter;
import com.valbevan.vssmobile.common.RoundProgressBar;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.DeviceSettings;
import com.valbevan.vssmobile.model.PlayWindow;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.utils.ScaleScrollView;
import com.valbevan.vssmobile.view.CalendarView;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import com.valbevan.vssmobile.view.EasyPickerView;
import com.valbevan.vssmobile.view.WeekDayView;
import com.valbevan.vssmobile.view.WindowSlidePager;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

// 录像回放主Activity
public class BackPlayerActivity extends BaseActivity implements View.OnClickListener, LogicListener, LogicPlayBackListener {
    private String deviceId;
    private AppSettings appSettings;
    private SharedPreferences preferences;
    /**
     * Changes made through this editor are stored only after apply() or commit() is called.
     */
    private SharedPreferences.Editor preferencesEditor;
    private long beginTime;
    private long endTime;
    private ViewPager viewPager;
    private List<View> pageViews;
    /**
     * Fields declared without an access modifier, like this one, are package-private, so any class
     * in com.valbevan.vssmobile.playview can read and write them.
     */
    ImageView playButtonImage;
    TextView playButtonText;
    LinearLayout recordButtonLayout;
    ImageView recordButtonImage;
    TextView recordButtonText;
    ImageView soundButtonImage;
    private LinearLayout speedLayout;
    private ImageView speedImage;
    private TextView speedText;
    private boolean isScrolling;
    private float touchStartX;
    private float touchStartY;
    private float touchLastX;
    private float touchLastY;
    private float touchDistance;
    private long lastTouchTime;
    private LinearLayout portraitLayout;
    private LinearLayout landscapeLayout;
    private FrameLayout windowFrame1;
    private FrameLayout windowFrame2;
    private FrameLayout windowFrame3;
    TextView soundButtonText;
    LinearLayout toolbarLayout;
    LinearLayout landscapeToolbarLayout;
    boolean isPlaying;
    boolean isRecording;
    int selectedWindowIndex;
    private LinearLayout timeBarLayout;
    private FrameLayout progressFrame;
    private LinearLayout progressLayout;
    private RoundProgressBar roundProgressBar;
    private ImageView progressImage;
    private boolean isProgressShowing;
    private ScaleScrollView scaleScrollView;
    private VideoDecoder videoDecoder;
    private int scaleLevel;
    private TextView timeText;
    private FrameLayout windowBorder2;
    private FrameLayout windowBorder3;
    private FrameLayout windowBorder4;
    private int screenWidth;
    private int screenHeight;
    private int windowWidth;
    private int windowHeight;
    private int fullWindowWidth;
    private int fullWindowHeight;
    private WindowSlidePager windowSlidePager;
    private PlaybackPagerAdapter pagerAdapter;
    private FrameLayout windowFrame4;
    private ImageView windowAddImage1;
    private ImageView windowAddImage2;
    private ImageView windowAddImage3;
    private ImageView windowAddImage4;
    private ImageView windowCoverImage1;
    private ImageView windowCoverImage2;
    private ImageView windowCoverImage3;
    private ImageView windowCoverImage4;
    private RelativeLayout windowLoadingLayout1;
    private RelativeLayout windowLoadingLayout2;
    private RelativeLayout windowLoadingLayout3;
    private RelativeLayout windowLoadingLayout4;
    private TextView windowStatusText1;
    private TextView windowStatusText2;
    private TextView windowStatusText3;
    private TextView windowStatusText4;
    private ProgressBar windowProgress1;
    private ProgressBar windowProgress2;
    private ProgressBar windowProgress3;
    private ProgressBar windowProgress4;
    private FrameLayout windowBorder1;
    private float lastPointerX;
    private float lastPointerY;
    private FrameLayout fullScreenFrame;
    private boolean isFullScreen;
    private FrameLayout tipFrame;
    private TextView tipText;
    /**
     * This and the other PopupWindow and AlertDialog fields must be dismissed before the activity
     * is destroyed, or Android reports a leaked window.
     */
    private PopupWindow speedPopup;
    private PopupWindow calendarPopup;
    private View popupView;
    private DeviceSettings deviceSettings;
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    private boolean isDateChanged;
    private Calendar selectedCalendar;
    private RelativeLayout calendarLayout;
    private LinearLayout dateLayout;
    private LinearLayout monthLayout;
    private LinearLayout timeLayout;
    private ImageView previousMonthImage;
    private ImageView nextMonthImage;
    private ImageView previousDayImage;
    private ImageView nextDayImage;
    private ImageView zoomInImage;
    private ImageView zoomOutImage;
    private int selectedHour;
    private int selectedMinute;
    private CalendarView calendarView;
    private TextView monthText;
    private TextView yearText;
    private LinearLayout calendarContainer;
    private AlertDialog calendarDialog;
    private WeekDayView weekDayView;
    private EasyPickerView hourPicker;
    private EasyPickerView minutePicker;
    private Context context;
    Logic logic;
    /**
     * This and the other final int fields through msgHideTip have no initializer, so Java requires
     * every constructor to assign each of them exactly once; after that they cannot change.
     */
    private final int msgConnectSuccess;
    private final int msgConnectFail;
    private final int msgPlaySuccess;
    private final int msgPlayFail;
    private final int msgSearchSuccess;
    private final int msgSearchFail;
    private final int msgNoRecord;
    private final int msgDisconnect;
    private final int msgUpdateTime;
    private final int msgUpdateProgress;
    private final int msgShowLoading;
    private final int msgHideLoading;
    private final int msgCaptureSuccess;
    private final int msgCaptureFail;
    private final int msgRecordStart;
    private final int msgRecordStop;
    private final int msgRecordFail;
    private final int msgAudioOpen;
    private final int msgAudioClose;
    private final int msgPause;
    private final int msgResume;
    private final int msgSpeedChange;
    private final int msgSeek;
    private final int msgSeekFail;
    private final int msgPlayEnd;
    private final int msgChannelOffline;
    private final int msgTimeout;
    private final int msgReconnect;
    private final int msgRefreshWindow;
    private final int msgShowToolbar;
    private final int msgHideToolbar;
    private final int msgShowTip;
    private final int msgHideTip;
    /**
     * Like the message codes, these final fields have no initializer and must each be assigned
     * once in every constructor.
     */
    private final float minScale;
    private final float maxScale;
    private final float defaultScale;
    private final int maxWindowCount;
    private final int hideDelay;
    private final int refreshInterval;
    private ArrayList<LOGIC_RECORD_INFO> recordInfoList;
    private boolean isSearching;
    private int recordCount;
    private DeviceUINavigationBar navigationBar;
    TextView titleText;
    TextView dateText;
    LinearLayout playButtonLayout;
    LinearLayout snapshotLayout;
    LinearLayout snapshotButtonLayout;
    ImageView snapshotButtonImage;
    LinearLayout stopLayout;
    LinearLayout stopButtonLayout;
    ImageView stopButtonImage;
    LinearLayout soundLayout;
    LinearLayout soundButtonLayout;
    boolean isAudioOn;
    boolean isSeeking;
    Bitmap snapshotBitmap;
    /**
     * An AudioTrack holds native audio resources until release() is called on it.
     */
    AudioTrack audioTrack;
    private long lastClickTime;
    private boolean isDragging;
    private int playSpeed;
    private int channelIndex;
    private int channelCount;
    private boolean isZoomed;
    private double zoomCenterX;
    private double zoomCenterY;
    float currentScale;
    /**
     * A final field with no initializer, assigned once in every constructor like the fields above.
     */
    private final int maxScaleLevel;
    private float timeOffset;
    private boolean isTimeBarTouched;
    private int currentPage;
    private LOGIC_TIME currentPlayTime;
    private float lastMoveX;
    private float startDistance;
    private ArrayList<TextView> windowStatusTexts;
    private ArrayList<ProgressBar> windowProgressBars;
    private ArrayList<RelativeLayout> windowLoadingLayouts;
    private ArrayList<FrameLayout> windowFrames;
    private ArrayList<FrameLayout> windowBorders;
    private ArrayList<PlayWindow> playWindows;
    /**
     * A final field with no initializer, which every constructor must assign.
     */
    private final int maxChannelCount;
    private ArrayList<ChannelInfo> channelList;
    private ArrayList<HashMap<String, Object>> channelItems;
    private ChannelInfo currentChannel;
    private int selectedChannel;
    private int pageIndex;
    private int pageCount;
    private boolean isPageChanging;
    private ArrayList<HashMap<String, Object>> recordItems;
    private ArrayList<HashMap<String, Object>> timeItems;
    private int recordIndex;
    private ArrayList<View> windowViews;
    private long lastPlayTime;
    private int firstDayOfMonth;
    private String selectedDate;
    private Calendar todayCalendar;
    private boolean isCalendarShowing;
    /**
     * SimpleDateFormat keeps internal parsing state and is not thread-safe, so this one shared
     * instance must not be used from more than one thread at a time.
     */
    private SimpleDateFormat dateFormat;
    private LOGIC_TIME recordStartTime;
    private LOGIC_TIME recordEndTime;
    private int speedIndex;
    private ArrayList<HashMap<String, Object>> speedItems;
    private String startTimeText;
    private String endTimeText;
    private int startSeconds;
    private int endSeconds;
    private boolean isFirstPlay;
    /**
     * Each java.util.Timer owns a background thread that keeps running until cancel() is called,
     * so every Timer held in these lists needs cancelling once it is no longer wanted.
     */
    private ArrayList<Timer> playTimers;
    private ArrayList<Timer> hideTimers;
    /**
     * GLSurfaceView expects the activity's onPause and onResume to be forwarded to each view, so
     * that its render thread stops and restarts with the activity.
     */
    private ArrayList<GLSurfaceView> surfaceViews;
    private ArrayList<YuvFrameRenderer> frameRenderers;
    private PopupWindow morePopup;
    private String snapshotPath;
    private String recordPath;
    private String recordFileName;
    private String snapshotFileName;
    private String userName;
    private AlertDialog exitDialog;
    private int popupWidth;
    private int popupHeight;
    /**
     * Each Handler delivers its messages on the thread of the Looper it was created with.
     */
    private Handler messageHandler;
    private Handler playHandler;
    private Handler timeHandler;
    private Handler recordHandler;
    private Handler searchHandler;
    private Handler captureHandler;
    private Handler reconnectHandler;
    private int pickerYear;
    private int pickerMonth;
    private int pickerDay;
    private ArrayList<String> hourList;
    private ArrayList<String> minuteList;
    private Handler calendarHandler;
    private Handler hideHandler;
}
