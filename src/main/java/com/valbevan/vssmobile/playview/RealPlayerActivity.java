package com.valbevan.vssmobile.playview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PointF;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.manager.ChannelManager;
import com.valbevan.vssmobile.manager.DeviceManager;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.FavorNameInfo;
import com.valbevan.vssmobile.model.PlayWindow;
import com.valbevan.vssmobile.record.VideoRecorder;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import com.valbevan.vssmobile.view.HorizontalListView;
import com.valbevan.vssmobile.view.IndexViewPager;
import com.valbevan.vssmobile.view.numberpicker.NumberPicker;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The activity registers as both a real-play and a talk listener, so both kinds of callbacks from
 * the logic layer arrive on this one object.
 */
public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {
    /**
     * Static, so one value is shared by every instance of this activity and lasts as long as the
     * process. It is not final, so any class in this package can change it.
     */
    static boolean enableLogging = true;
    /**
     * Public, static and non-final, so any class can rewrite it at run time for all instances at
     * once.
     */
    public static int logLevel = 0;
    private AppSettings playHelper;
    private int currentIndex;
    private boolean audioEnabled;
    private List<FavorNameInfo> channelList;
    private List<View> pageViews;
    private float touchDownX;
    private float touchDownY;
    private float touchMoveX;
    private float touchMoveY;
    int streamType;
    private int viewWidth;
    int screenMode;
    int cellWidth;
    int cellHeight;
    int cellLeft;
    int cellTop;
    boolean ptzActive;
    boolean zoomActive;
    private DeviceManager deviceManager;
    private ChannelManager channelManager;
    /**
     * The views referenced from here on belong to the activity's window and may only be changed on
     * the UI thread.
     */
    private View menuPage1;
    private View bottomBar;

    // ========== Menu items ==========
    private LinearLayout menuItem1Layout;
    private ImageButton menuItem1Button;
    private TextView menuItem1Text;
    private LinearLayout menuItem2Layout;
    private ImageButton menuItem2Button;
    private TextView menuItem2Text;
    private LinearLayout menuItem3Layout;
    private ImageButton menuItem3Button;
    private TextView menuItem3Text;
    private LinearLayout menuItem4Layout;
    private ImageButton menuItem4Button;
    private TextView menuItem4Text;
    private LinearLayout menuItem5Layout;
    private ImageButton menuItem5Button;
    private TextView menuItem5Text;
    private LinearLayout menuItem6Layout;
    private ImageButton menuItem6Button;
    private TextView menuItem6Text;
    private LinearLayout menuItem7Layout;
    private ImageButton menuItem7Button;
    private TextView menuItem7Text;
    private byte[] audioBuffer;
    private int audioBufferSize;
    private PlayWindow currentWindow;
    /**
     * AudioTrack holds native audio resources until release() is called. After release the object
     * is uninitialized, and calling play() on it throws IllegalStateException.
     */
    private AudioTrack audioPlayer;
    private int windowNumber;
    private ViewPager viewPager;

    // ========== Pagination dots ==========
    ImageView pageDot2;
    ImageView pageDot3;
    ImageView pageDot4;
    ImageView pageDot5;
    ImageView pageDot6;
    ImageView pageDot7;
    ImageView pageDot8;
    private List<View> pageViews2;
    private ChannelPagerAdapter pagerAdapter;
    private ListView alarmOutputList;
    private LinearLayout listPanel;
    private LinearLayout alarmOutputLayout;
    private TextView alarmOutputTitle;
    private boolean alarmOutputMode;
    private TextView loadingText;
    private ProgressBar loadingProgress;
    private LinearLayout menuItem8Layout;
    private ImageButton menuItem8Button;
    private TextView menuItem8Text;
    private LinearLayout menuItem9Layout;
    private ImageButton menuItem9Button;
    private TextView menuItem9Text;
    private LinearLayout menuItem10Layout;
    private ImageButton menuItem10Button;
    private TextView menuItem10Text;

    // ========== Layout option buttons ==========
    private ImageView layout1Button;
    private ImageView layout4Button;
    private ImageView layout9Button;
    private ImageView layout16Button;
    private boolean isSinglePreview;
    private LinearLayout pointLayout;
    private IndexViewPager pointerContainer;
    RelativeLayout toolLayout;
    ImageView pageDot1;

    // ========== Pattern panel ==========
    private LinearLayout patternPanel;
    private NumberPicker patternPicker;
    private TextView patternStart;
    private TextView patternEnd;

    // ========== Cruise panel ==========
    private LinearLayout cruiseLayout;
    private HorizontalListView cruiseList;
    private ArrayList<View> cruiseViews;
    private CruiseAdapter cruiseAdapter;
    /**
     * If a dialog is still showing when the activity is destroyed, its window leaks. It has to be
     * dismissed first.
     */
    private AlertDialog confirmDialog;

    // ========== PTZ panels ==========
    private LinearLayout ptzPanel;
    private LinearLayout zoomPanel;
    private LinearLayout focusPanel;
    private LinearLayout irisPanel;
    private SurfaceView idleSurface;
    /**
     * These popups follow the same rule as the dialog: dismiss them before the activity is
     * destroyed.
     */
    private PopupWindow layoutPopup;
    private PopupWindow streamPopup;
    private RelativeLayout videoContainer;

    // ========== PTZ direction and zoom icons ==========
    private ImageView ptzUpIcon;
    private ImageView ptzDownIcon;
    private ImageView ptzLeftIcon;
    private ImageView ptzRightIcon;
    private ImageView ptzZoomInIcon;
    private ImageView ptzZoomOutIcon;

    // ========== Focus control ==========
    private LinearLayout focusLayout;
    private ImageView focusNearIcon;
    private ImageView focusFarIcon;
    private TextView stepText;

    // ========== Iris control ==========
    private LinearLayout irisLayout;
    private ImageView irisOpenIcon;
    private ImageView irisCloseIcon;
    private ImageView autoFocusBtn;

    // ========== Wiper and light control ==========
    private LinearLayout wiperLayout;
    private ImageView wiperOnIcon;
    private ImageView wiperOffIcon;
    private LinearLayout lightLayout;
    private ImageView lightOnIcon;
    private ImageView lightOffIcon;

    // ========== Preset panel ==========
    private LinearLayout presetPanel;
    private NumberPicker presetPicker;
    private TextView presetSetText;
    private TextView presetCallText;
    private Logic logic;
    private int selectedWindow = 0;
    /**
     * These message codes are blank finals with no initializer here, so every constructor must
     * assign each one exactly once or the class does not compile. Two codes sharing a value could
     * not be told apart by a handler.
     */
    private final int msgRefresh;
    private final int msgPlaySuccess;
    private final int msgPlayFailed;
    private final int msgPlayStop;
    private final int msgTalkStart;
    private final int msgTalkStop;
    private final int msgRecordStart;
    private final int msgRecordStop;
    private final int msgSnapshot;
    private final int msgConnecting;
    private final int msgDisconnect;
    private final int msgLayoutOne;
    private final int msgLayoutFour;
    private final int msgLayoutNine;
    private final int msgLayoutSixteen;
    private final int msgShowTitle;
    private final int msgHideTitle;
    private final int msgShowLoading;
    private final int msgHideLoading;
    private final int msgShowToast;
    private final int msgUpdateFlux;
    private final int msgUpdateTime;
    private final int msgAudioOpen;
    private final int msgAudioClose;
    private final int msgPtzStart;
    private final int msgPtzStop;
    private final int msgPresetDone;
    private final int msgCruiseDone;
    private final int msgSwitchStream;
    private final int msgStreamMain;
    private final int msgStreamSub;
    private final int msgExit;

    // ========== Top title bar ==========
    private DeviceUINavigationBar navBar;
    private TextView titleText;
    private LinearLayout titleBar;
    private LinearLayout layouts;
    private ImageView backIcon;

    // ========== Layout switchers ==========
    ImageButton layoutSingleBtn;
    ImageButton layout2x2Btn;
    ImageButton layout3x3Btn;
    ImageButton layoutGridBtn;
    ImageButton fullScreenBtn;
    ImageButton closeButton;
    LinearLayout topPanel;
    LinearLayout bottomPanel;
    LinearLayout sidePanel;
    boolean landscape;
    boolean fullscreen;
    boolean layoutChanged;
    int layoutMode;
    List<ChannelInfo> allChannels;
    List<ChannelInfo> selectedChannels;
    List<PlayWindow> windowList;
    boolean isPlaying;
    /**
     * This is a second AudioTrack with its own native resources, so it needs its own release()
     * call.
     */
    AudioTrack talkPlayer;
    long lastClickTime;
    private float moveStartX;
    private float moveStartY;
    private float currentScale;

    // ========== Touch gesture state ==========
    int mode;
    PointF startPoint;
    PointF midPoint;
    PointF currentPoint;
    float spacingStart;
    float spacingCurrent;
    /**
     * AudioRecord follows the same rule: release() frees the native recorder, and calling
     * startRecording() afterwards throws IllegalStateException.
     */
    private AudioRecord audioRecord;
    private boolean isTalking;
    private boolean isRecording;
    private int videoWidth;
    private int videoHeight;
    private boolean isSnapping;
    private boolean isFullscreen;
    private boolean isMuted;
    private int lastLayoutIndex;
    private int currentLayout;
    private Context context;
    private int frameWidth;
    private int frameHeight;
    private boolean dualMode;
    private boolean pageScrolling;
    private boolean hasPtz;
    private boolean hasAudio;

    // ========== Zoom state ==========
    float zoomScale;
    private int zoomLevel;
    private float zoomCenterX;
    private float zoomCenterY;
    /**
     * Public and mutable, so code outside this class can change the zoom limit directly.
     */
    public float maxZoom;
    int zoomStep;
    private boolean talkEnabled;
    /**
     * A long is needed here, because an int byte counter wraps to a negative value after
     * 2,147,483,647 bytes, roughly 2 GB.
     */
    public long totalBytes;

    // ========== Channel data ==========
    private int channelCount;
    private List<ChannelInfo> channelList2;
    private HashMap<String, ChannelInfo> channelByKey;
    private HashMap<String, Integer> channelIndexByKey;
    private HashMap<Integer, String> keyByIndex;
    List<ChannelInfo> channelList3;
    private HashMap<String, ChannelInfo> deviceChannelByKey;
    private HashMap<String, Integer> deviceIndexByKey;
    private HashMap<Integer, String> deviceKeyByIndex;
    private String currentChannelName;
    /**
     * A boxed Boolean can hold null as a third state. Testing it in an if, or negating it, before
     * it is assigned throws NullPointerException.
     */
    private Boolean isDeviceOnline;
    private int patternIndex;
    /**
     * get returns null for a key that was never put, and unboxing that null to boolean throws
     * NullPointerException. Check containsKey first or compare against Boolean.TRUE.
     */
    private HashMap<String, Boolean> channelEnabled;
    private int screenWidth;
    private int screenHeight;
    private String deviceId;
    private String channelName;

    // ========== View and cell references ==========
    private ArrayList<FrameLayout> frameListA;
    private ArrayList<FrameLayout> frameListB;
    private ArrayList<YuvFrameRenderer> yuvRenderers;
    private int gridRows;
    private int gridColumns;
    /**
     * Integer values follow the same rule: a missing key yields null, and unboxing it to int
     * throws.
     */
    private HashMap<Integer, Integer> windowPositions;

    // ========== Listeners and handlers ==========
    View.OnClickListener clickListener;
    View.OnClickListener layoutClickListener;
    View.OnTouchListener ptzTouchListener;
    private Handler playHandler;
    private Handler talkHandler;
    private Handler recordHandler;
    private Handler ptzHandler;
    Handler refreshHandler;
    Handler listRefreshHandler;
    private int talkState;
    PlayWindow selectedWindowInfo;
    private boolean isStopping;
    private int presetIndex;
    private String activeDeviceId;
    private int activeChannel;
    private String lastDeviceId;

    // ========== Per-window view tables ==========
    Hashtable<String, ImageView> previewImages;
    HashMap<String, String> previewImageIds;
    HashMap<String, String> previewImageKeys;
    Hashtable<String, View> windowViews;
    HashMap<String, String> windowViewIds;
    HashMap<String, String> windowViewKeys;
    Hashtable<String, SurfaceView> surfaceViewTable;
    Hashtable<String, GLSurfaceView> surfaceViews;
    Hashtable<String, YuvFrameRenderer> yuvRendererTable;
    HashMap<String, String> surfaceIdByKey;
    HashMap<String, String> surfaceKeyById;
    HashMap<String, String> rendererKeys;
    HashMap<String, VideoRecorder> recorders;
    Hashtable<String, TextView> titleViews;
    HashMap<String, String> titleViewIds;
    HashMap<String, String> titleViewKeys;
    Hashtable<String, ImageView> recordIcons;
    HashMap<String, String> recordIconIds;
    HashMap<String, String> recordIconKeys;
    Hashtable<String, ImageButton> closeButtons;
    HashMap<String, String> closeButtonIds;
    HashMap<String, String> closeButtonKeys;
    Hashtable<String, ProgressBar> loadingBars;
    HashMap<String, String> loadingBarIds;
    HashMap<String, String> loadingBarKeys;
    Hashtable<String, View> borderViews;
    HashMap<String, String> borderViewIds;
    HashMap<String, String> borderViewKeys;
    Hashtable<String, ImageView> addButtons;
    HashMap<String, String> addButtonIds;
    HashMap<String, String> addButtonKeys;
    private boolean isExiting;
    private int retryCount;
    private int retryDelay;
    private Handler timeHandler;
    /**
     * Values are typed Object, so each read needs a cast, and a wrong cast fails only at run time
     * with ClassCastException.
     */
    private Map<String, Object> extraParams;
    private int pageIndex;
    private int pageCount;
    int touchCount;
    int clickCount;
    long startTime;
    private Handler fluxHandler;
    private Handler alarmHandler;
    private int fluxSeconds;
    private Handler hdHandler;
    boolean fullModeVisible;
    int fullWidth;
    int fullHeight;

    // ========== Full-mode view tables ==========
    Hashtable<String, View> fullWindowViews;
    HashMap<String, String> fullWindowViewIds;
    HashMap<String, String> fullWindowViewKeys;
    Hashtable<String, ImageView> fullPreviewImages;
    HashMap<String, String> fullPreviewImageIds;
    HashMap<String, String> fullPreviewImageKeys;
    Hashtable<String, TextView> fullTitleViews;
    HashMap<String, String> fullTitleViewIds;
    HashMap<String, String> fullTitleViewKeys;
    Hashtable<String, ImageButton> fullCloseButtons;
    HashMap<String, String> fullCloseButtonIds;
    HashMap<String, String> fullCloseButtonKeys;
    Hashtable<String, ProgressBar> fullLoadingBars;
    HashMap<String, String> fullLoadingBarIds;
    HashMap<String, String> fullLoadingBarKeys;
    Hashtable<String, ImageView> fullAddButtons;
    HashMap<String, String> fullAddButtonIds;
    HashMap<String, String> fullAddButtonKeys;
    int audioMode;
    boolean isTalkOpen;
    int talkSession;
    private Handler audioHandler;
}
