package com.valbevan.vssmobile.playview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;
import com.bumptech.glide.Glide;
import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.LOGIC_AFRAME_INFO;
import com.valbevan.mobilelogic.LOGIC_AVDECODE;
import com.valbevan.mobilelogic.LOGIC_INT;
import com.valbevan.mobilelogic.LOGIC_REALPLAY_STATE;
import com.valbevan.mobilelogic.LOGIC_VFRAME_INFO;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.MainActivity;
import com.valbevan.vssmobile.common.AppContext;
import com.valbevan.vssmobile.common.ToastUtils;
import com.valbevan.vssmobile.database.AppInfoDb;
import com.valbevan.vssmobile.database.FavorChaDbManager;
import com.valbevan.vssmobile.database.FavoriteChannelDbManager;
import com.valbevan.vssmobile.database.P2PDeviceDb;
import com.valbevan.vssmobile.database.RealPlayInfoDbManager;
import com.valbevan.vssmobile.database.SettingDbManager;
import com.valbevan.vssmobile.decoder.FrameRenderer;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.home.devices.DeviceManageActivityTwo;
import com.valbevan.vssmobile.media.AlbumManager;
import com.valbevan.vssmobile.media.MediaStorage;
import com.valbevan.vssmobile.media.ThumbnailStorage;
import com.valbevan.vssmobile.model.ActionType;
import com.valbevan.vssmobile.model.ChannelInfo2;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.model.DeviceSettings;
import com.valbevan.vssmobile.model.FavorNameInfo;
import com.valbevan.vssmobile.model.PlayWindow;
import com.valbevan.vssmobile.model.RealPlayInfo;
import com.valbevan.vssmobile.utils.Analytics;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.utils.BitmapLoader;
import com.valbevan.vssmobile.utils.DensityUtils;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.Logger;
import com.valbevan.vssmobile.utils.ServerConfig;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import com.valbevan.vssmobile.view.HorizontalListView;
import com.valbevan.vssmobile.view.IndexViewPager;
import com.valbevan.vssmobile.view.numberpicker.NumberPicker;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import com.valbevan.vssmobile.view.opengl.yuv.YuvRenderer;
import P2P.SDK;
import java.io.File;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity registers as both a real-play and a talk listener, so both kinds of callbacks from
 * the logic layer arrive on this one object.
 */
public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {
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
    // largest size a surface view may be zoomed to
    private int cellWidth;
    private int cellHeight;
    int cellLeft;
    int cellTop;
    boolean ptzActive;
    boolean zoomActive;
    private DeviceManager deviceManager;
    private List<ChannelInfo> channelManager;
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
    PlayWindow currentWindow = null;
    /**
     * AudioTrack holds native audio resources until release() is called. After release the object
     * is uninitialized, and calling play() on it throws IllegalStateException.
     */
    private AudioTrack audioPlayer;
    private int windowNumber;
    private IndexViewPager viewPager;

    // ========== Pagination dots ==========
    ImageView pageDot2;
    ImageView pageDot3;
    ImageView pageDot4;
    ImageView pageDot5;
    ImageView pageDot6;
    ImageView pageDot7;
    ImageView pageDot8;
    private List<View> pageViews2;
    private LoopPagerAdapter pagerAdapter;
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
    //底部出现面板end


    // ptz
    RelativeLayout pointerContainer;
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
    private PresetAdapter cruiseAdapter;
    /**
     * If a dialog is still showing when the activity is destroyed, its window leaks. It has to be
     * dismissed first.
     */
    private AlertDialog confirmDialog;

    // ========== PTZ panels ==========
    LinearLayout ptzPanel;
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
    private ImageView backIcon = null;

    // ========== Layout switchers ==========
    ImageButton layoutSingleBtn;
    ImageButton layout2x2Btn;
    ImageButton layout3x3Btn;
    ImageButton layoutGridBtn;
    ImageButton fullScreenBtn;
    ImageButton closeButton;
    LinearLayout topPanel;
    private LinearLayout bottomPanel = null;
    LinearLayout sidePanel;
    private boolean landscape;
    boolean fullscreen;
    boolean layoutChanged;
    int layoutMode;
    private List<ChannelInfo> allChannels;
    List<ChannelInfo> selectedChannels = new ArrayList<ChannelInfo>();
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
    float currentScale = 1.0f;

    // ========== Touch gesture state ==========
    int mode;
    PointF startPoint;
    PointF midPoint = new PointF();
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
    boolean dualMode;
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
    public float zoomStep = 0.1f;
    private boolean talkEnabled;
    /**
     * A long is needed here, because an int byte counter wraps to a negative value after
     * 2,147,483,647 bytes, roughly 2 GB.
     */
    public long totalBytes;

    // ========== Channel data ==========
    /**
     * Number of channels in playChannels; set to 0 when nothing could be loaded.
     */
    int channelCount;
	List<ChannelInfo> channelList2;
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
    private int screenWidth = 0;
    private int screenHeight = 0;
    private String deviceId;
    private String channelName;

    // ========== View and cell references ==========
    private ArrayList<FrameLayout> frameListA;
    private ArrayList<FrameLayout> frameListB;
    Hashtable<String, YuvFrameRenderer> yuvRenderers;
    private int gridRows;
    private int gridColumns;
    /**
     * Integer values follow the same rule: a missing key yields null, and unboxing it to int
     * throws.
     */
    private HashMap<Integer, Integer> windowPositions = new HashMap<Integer, Integer>();

    // ========== Listeners and handlers ==========
    // Toggles the PTZ sub panels
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.realplayer_ptzbtn_zoom:
                    // Only GONE and VISIBLE are toggled. A panel left INVISIBLE is not changed by
                    // its button.
                    if (zoomPanel.getVisibility() == View.GONE) {
                        setPtzPanel(zoomPanel, true);
                    } else if (zoomPanel.getVisibility() == View.VISIBLE) {
                        setPtzPanel(zoomPanel, false);
                    }
                    break;

                case R.id.realplayer_ptzbtn_focus:
                    if (focusPanel.getVisibility() == View.GONE) {
                        setPtzPanel(focusPanel, true);
                    } else if (focusPanel.getVisibility() == View.VISIBLE) {
                        setPtzPanel(focusPanel, false);
                    }
                    break;

                case R.id.realplayer_ptzbtn_ris:
                    if (irisPanel.getVisibility() == View.GONE) {
                        setPtzPanel(irisPanel, true);
                    } else if (irisPanel.getVisibility() == View.VISIBLE) {
                        setPtzPanel(irisPanel, false);
                    }
                    break;

                case R.id.realplayer_ptzbtn_pattern:
                    if (patternPanel.getVisibility() == View.GONE) {
                        setPtzPanel(patternPanel, true);
                    } else if (patternPanel.getVisibility() == View.VISIBLE) {
                        setPtzPanel(patternPanel, false);
                    }
                    break;

                case R.id.realplayer_ptzbtn_crz:
                    if (cruisePanel.getVisibility() == View.GONE) {
                        setPtzPanel(cruisePanel, true);
                    } else if (cruisePanel.getVisibility() == View.VISIBLE) {
                        setPtzPanel(cruisePanel, false);
                    }
                    break;

                case R.id.realplayer_ptzbtn_preset:
                    if (presetPanel.getVisibility() == View.GONE) {
                        setPtzPanel(presetPanel, true);
                    } else if (presetPanel.getVisibility() == View.VISIBLE) {
                        setPtzPanel(presetPanel, false);
                    }
                    break;

                default:
                    break;
            }
        }
    };
    View.OnClickListener layoutClickListener;
    // Focus, zoom and iris buttons: PTZ runs while the button is held down
    View.OnTouchListener ptzTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (view.getId()) {

                case R.id.realplayer_ptzbtn_focus_d:
                    // The command starts on ACTION_DOWN and stops on ACTION_UP. The button shows
                    // its _b image while held and its _g image after release.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // 8 is ptzFocusDown. Likewise 7, 5, 4, 10 and 9 below are ptzFocusUp,
                        // ptzZoomDown, ptzZoomUp, ptzIrisDown and ptzIrisUp.
                        ptzControl(8, true);
                        focusDownBtn.setImageResource(R.drawable.realplayer_ptzbtn_subtract_b);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ptzControl(8, false);
                        focusDownBtn.setImageResource(R.drawable.realplayer_ptzbtn_subtract_g);
                    }
                    break;

                case R.id.realplayer_ptzbtn_focus_u:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ptzControl(7, true);
                        focusUpBtn.setImageResource(R.drawable.realplayer_ptzbtn_add_b);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ptzControl(7, false);
                        focusUpBtn.setImageResource(R.drawable.realplayer_ptzbtn_add_g);
                    }
                    break;

                case R.id.realplayer_ptzbtn_zoom_d:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ptzControl(5, true);
                        zoomDownBtn.setImageResource(R.drawable.realplayer_ptzbtn_subtract_b);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ptzControl(5, false);
                        zoomDownBtn.setImageResource(R.drawable.realplayer_ptzbtn_subtract_g);
                    }
                    break;

                case R.id.realplayer_ptzbtn_zoom_u:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ptzControl(4, true);
                        zoomUpBtn.setImageResource(R.drawable.realplayer_ptzbtn_add_b);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ptzControl(4, false);
                        zoomUpBtn.setImageResource(R.drawable.realplayer_ptzbtn_add_g);
                    }
                    break;

                case R.id.realplayer_ptzbtn_ris_d:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ptzControl(10, true);
                        lightOffIcon.setImageResource(R.drawable.realplayer_ptzbtn_subtract_b);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ptzControl(10, false);
                        lightOffIcon.setImageResource(R.drawable.realplayer_ptzbtn_subtract_g);
                    }
                    break;

                case R.id.realplayer_ptzbtn_ris_u:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ptzControl(9, true);
                        irisUpBtn.setImageResource(R.drawable.realplayer_ptzbtn_add_b);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ptzControl(9, false);
                        irisUpBtn.setImageResource(R.drawable.realplayer_ptzbtn_add_g);
                    }
                    break;

                default:
                    break;
            }
            // Every event is reported as consumed, so the gesture stays with this view. That keeps
            // the ACTION_UP that stops the command arriving here.
            return true;
        }
    };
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
    HashMap<String, String> windowViewIds = new HashMap<String, String>();
    HashMap<String, String> windowViewKeys;
    Hashtable<String, SurfaceView> surfaceViewTable;
    Hashtable<String, GLSurfaceView> surfaceViews;
    Hashtable<String, YuvFrameRenderer> yuvRendererTable;
    HashMap<String, String> surfaceIdByKey;
    HashMap<String, String> surfaceKeyById;
    HashMap<String, String> rendererKeys = new HashMap<String, String>();
    HashMap<String, MediaStorage> recorders;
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
    long startTime = 0;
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
    int playState;
    private AppInfoDb accountStore;
    private LinearLayout cruisePanel;
    private PresetAdapter presetAdapter;
    private ImageView focusUpBtn;
    private ImageView focusDownBtn;
    private ImageView zoomUpBtn;
    private ImageView zoomDownBtn;
    private ImageView irisUpBtn;

    /**
     * The state and msg values are matched as literals in windowStateHandler, so they must stay in
     * step with its cases.
     */
    private final int stateReady = 11;
    private final int stateConnecting = 12;
    private final int statePlaying = 13;
    private final int stateStopped = 14;
    private final int stateNoVideo = 15;
    private final int stateClosed = 16;
    private final int stateRefresh = 17;
    private final int msgOpenError = 21;
    private final int msgPlayError = 22;
    private final int msgStreamError = 23;
    private final int msgAudioError = 24;
    private final int msgPtzUpdate = 25;
    private final int msgStreamLost = 26;
    /**
     * The touch listener passes these PTZ codes as literal numbers.
     */
    private final int ptzUp = 0;
    private final int ptzDown = 1;
    private final int ptzLeft = 2;
    private final int ptzRight = 3;
    private final int ptzZoomUp = 4;
    private final int ptzZoomDown = 5;
    private final int ptzFocusUp = 7;
    private final int ptzFocusDown = 8;
    private final int ptzIrisUp = 9;
    private final int ptzIrisDown = 10;
    private final int ptzLightOn = 32;
    private final int ptzLightOff = 33;
    private final int ptzWiperOn = 34;
    private final int ptzWiperOff = 35;
    private final int touchPointerCount = 2;
    private final int modeNone = 0;
    private final int modeDrag = 1;
    private final int modeZoom = 2;
    private final int modeFling = 3;
    private LinearLayout contentLayout = null;

    ImageButton audioButton;
    ImageButton photoButton = null;
    ImageButton recordButton;
    ImageButton favorButton = null;
    ImageButton closeImageButton = null;

    LinearLayout bottomToolLayout;

    boolean exiting;

    boolean recording;
    boolean fullScreen = false;
	List<ChannelInfo> recentChannels;

    AudioTrack audioTrack;

    private float lastTouchX = 1.0f;

    private float lastTouchY;

    private float lastScale;

    private int patternPoint = 1;
    private int cruiseSpeed = 1;
    private boolean isAudioRequested = false;
    private boolean isTalkRequested = false;
    private boolean isRecordRequested = false;
    private int pendingPreset;
    private int focusWindow = 0;
    private int selectedColor = Color.rgb(84, 150, 231);
    private int normalColor = Color.rgb(255, 255, 255);
    private boolean isActivityVisible = false;
    private boolean isRestarting = false;
    private boolean isAudioOn = false;

    float scaleFactor = 1.5f;
    private int scrollOffset = 0;
    /**
     * Upper bound for renderer.scaleY when zooming in.
     */
    private float dragX;
    private float dragY = 3.0f;

    int channelIndex;

    private boolean firstRestart;

    private int maxWindowCount = 0;

    List<ChannelInfo> deviceChannels = new ArrayList<ChannelInfo>();
    private HashMap<String, ChannelInfo> deviceByKey;

    private int ptzStep = 5;

    // key "did-channelNum" -> whether the channel supports the sub stream
    private HashMap<String, Boolean> subStreamSupport = new HashMap<String, Boolean>();

    private int pageIndexStart = 0;
    private int pageIndexEnd = 0;
    private String currentDeviceId = "";
    private String currentChannelId = "";
    private ArrayList<FrameLayout> windowFrames = new ArrayList<FrameLayout>();
    private ArrayList<FrameLayout> cachedFrames = new ArrayList<FrameLayout>();
    private ArrayList<YuvRenderer> renderers = new ArrayList<YuvRenderer>();

    // PTZ step, auto focus, pattern and cruise buttons
    View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            PlayWindow playWindow = getSelectedWindow();

            switch (view.getId()) {

                case R.id.realplayer_ptzbtn_step_d:
                    // The step stays within 1 to 8, because down acts only from 2 and up only up
                    // to 7. From the default of 5, three presses up reach 8, and further presses
                    // leave it at 8 while the text is still rewritten.
                    if (ptzStep >= 2) {
                        ptzStep--;
                    }
                    stepText.setText("" + ptzStep);
                    break;

                case R.id.realplayer_ptzbtn_step_u:
                    if (ptzStep <= 7) {
                        ptzStep++;
                    }
                    stepText.setText("" + ptzStep);
                    break;

                case R.id.realplayer_ptzbtn_autofocus:
                    autoFocus(2);
                    Logger.i("dev-20171122", "\u81ea\u52a8\u805a\u7126");
                    break;

                case R.id.realplayer_ptzbtn_pattern_start:
                    // getSelectedWindow may return null, and a window may have no channel. In
                    // either case nothing is sent.
                    if (playWindow != null && playWindow.getChannel() != null) {
                        int did = playWindow.getChannel().getDevice().getDeviceIndex();
                        // Logic receives the channel number minus one, so channel 1 goes out as 0.
                        int channelNo = playWindow.getChannel().getChannelNo() - 1;
                        logic.ptzCtrlPattern(did, channelNo, patternPoint, true);
                    }
                    break;

                case R.id.realplayer_ptzbtn_pattern_end:
                    if (playWindow != null && playWindow.getChannel() != null) {
                        int did = playWindow.getChannel().getDevice().getDeviceIndex();
                        int channelNo = playWindow.getChannel().getChannelNo() - 1;
                        logic.ptzCtrlPattern(did, channelNo, patternPoint, false);
                    }
                    break;

                case R.id.realplayer_ptzbtn_crz_start:
                    if (playWindow != null && playWindow.getChannel() != null) {
                        int did = playWindow.getChannel().getDevice().getDeviceIndex();
                        int channelNo = playWindow.getChannel().getChannelNo() - 1;
                        logic.ptzCtrlCreise(did, channelNo, cruiseSpeed, true);
                    }
                    break;

                case R.id.realplayer_ptzbtn_crz_end:
                    if (playWindow != null && playWindow.getChannel() != null) {
                        int did = playWindow.getChannel().getDevice().getDeviceIndex();
                        int channelNo = playWindow.getChannel().getChannelNo() - 1;
                        logic.ptzCtrlCreise(did, channelNo, cruiseSpeed, false);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private Handler refreshSlidesHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            Logger.i("dev_20170615", "refreshSlidesHandler  1111111");
            // what carries the window index handed to initWindowView. The states and the selection
            // are reset only after the views are rebuilt.
            int windowIndex = message.what;
            initWindowView(windowIndex);
            initWindowStates();
            resetSelectedWindow();
            updatePagerScroll(true);
            // isDeviceOnline is cleared after every slide, whichever window it was.
            isDeviceOnline = false;
            Logger.i("dev_20170628",
                    "\u6ed1\u52a8\u7ed3\u675f\uff0c\u91cd\u65b0\u83b7\u53d6\u63a7\u4ef6\u7ed3\u675f what = " + windowIndex);
        }
    };

    private Handler talkFailHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            Toast.makeText(RealPlayerActivity.this, R.string.request_talk_fail, Toast.LENGTH_SHORT).show();

            // If the talk request fails while isSnapping is set and playState is 0, sound is
            // switched back on and playState becomes 1. stopTalk runs whether or not that applies.
            if (isSnapping && playState == 0) {
                playState = 1;
                showSoundOn();
                isSnapping = false;
            }

            stopTalk();
        }
    };

    // A window has started playing: clear its cover image
    private Handler playStartHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            if (message != null) {
                int what = message.what;
                if (what != -1 && what != 0) {
                    Logger.i("dev_20170707",
                            "\u5f00\u59cb\u64ad\u653e\u89c6\u9891\uff0c\u9690\u85cf\u7a97\u53e3\u8d34\u56fe  \u7a97\u53e3 = "
                            + what);
                    // Windows are numbered from 1 here: what 0 and -1 are skipped, and what may
                    // equal windowKeys.size(). With four keys, 4 is accepted and 5 is ignored.
                    if (windowKeys != null && what <= windowKeys.size()) {
                        // windowKeys maps the window number, as a string, to the key under which
                        // coverImages holds that window's image.
                        String key = windowKeys.get("" + what);
                        ImageView view = coverImages.get(key);
                        // While keepCoverImage is set, the cover image is left in place. A window
                        // with no cover image is skipped.
                        if (view != null && !keepCoverImage) {
                            view.setImageBitmap(null);
                            view.setBackgroundColor(getResources().getColor(R.color.whiteff));
                            Logger.e("dev_20170806",
                                    "\u7a97\u53e3\u5f00\u59cb\u64ad\u653e\u89c6\u9891  \u6e05\u695a\u8d34\u56fe ImageBitmap  \u548c\u80cc\u666f\u8272   \u7a97\u53e3 = "
                                    + what);
                        }
                    }
                }
            }
        }
    };

    // Updates a window's indicators after a playback state change
    private Handler windowStateHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            int error = -1;
            int tag;
            int playWinIndex;
            // tag and play_winIndex fall back to -1 when their entries are absent. error stays -1
            // without a "state" entry, so the helpers below can receive -1.
            if (message != null && message.getData() != null) {
                if (message.getData().containsKey("tag")) {
                    tag = message.getData().getInt("tag");
                } else {
                    tag = -1;
                }
                playWinIndex = message.getData().containsKey("play_winIndex") ? message.getData().getInt("play_winIndex") : -1;
                if (message.getData().containsKey("state")) {
                    error = message.getData().getInt("state");
                }
            } else {
                playWinIndex = -1;
                tag = -1;
            }
            Logger.i("dev_20170320",
                    "\u6539\u53d8 \u7a97\u53e3 = " + tag + " \u72b6\u6001 = " + message.what
                    + "\u65e0\u89c6\u9891 error = " + error);
            switch (message.what) {
                // These cases are the values of the constants above. 12 to 17 are stateConnecting
                // to stateRefresh, and 21 to 26 are msgOpenError to msgStreamLost. Changing a
                // constant does not change these cases.
                case 12:
                    setLoadingVisible(tag, true);
                    showMessage(tag, true, R.string.playerview_detailtext_connecting);
                    setControlVisible(tag, false);
                    setThumbnailVisible(tag, false);
                    break;
                case 13:
                    setLoadingVisible(tag, false);
                    setControlVisible(tag, false);
                    setThumbnailVisible(tag, false);
                    setMessageVisible(tag, false);
                    setOverlayVisible(tag, false);
                    break;
                case 14:
                    // Stopped, closed and refresh states refresh the shared controls only outside
                    // dualMode. The per-window indicators are updated either way.
                    if (!dualMode) {
                        refreshControls(getSelectedWindow());
                    }
                    setLoadingVisible(tag, false);
                    showMessage(tag, true, R.string.playerview_detailtext_stopped);
                    setThumbnailVisible(tag, false);
                    break;
                case 15:
                    setLoadingVisible(tag, false);
                    setControlVisible(tag, false);
                    setMessageVisible(tag, false);
                    setThumbnailVisible(tag, true);
                    break;
                case 16:
                    if (!dualMode) {
                        refreshControls(getSelectedWindow());
                    }
                    break;
                case 17:
                    if (!dualMode) {
                        refreshControls(getSelectedWindow());
                    }
                    break;
                case 21:
                    // Open errors are routed by play_winIndex. Every other case uses tag.
                    handleOpenError(playWinIndex, error);
                    break;
                case 22:
                    handleStreamError(tag, error);
                    break;
                case 23:
                    handleConnectError(tag, error);
                    break;
                case 24:
                    handleChannelError(tag, error);
                    break;
                case 25: {
                    PlayWindow playWindow = getSelectedWindow();
                    refreshControls(playWindow);
                    break;
                }
                case 26:
                    handleConnectError(tag, error);
                    break;
                default:
                    break;
            }
        }
    };

    Handler dataTextHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            // getData on an Android Message never returns null, so only a missing "dataStr" is
            // checked. Without it, or before titleText exists, the title stays as it is.
            if (message != null && message.getData().containsKey("dataStr")) {
                String string = message.getData().getString("dataStr");
                if (titleText != null) {
                    titleText.setText(string);
                }
            }
        }
    };

    // Records whether a channel supports the sub stream (what == 1 means supported)
    Handler streamSupportHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            if (message != null && message.getData().containsKey("did")
                    && message.getData().containsKey("channelNum")) {
                int did = message.getData().getInt("did");
                int channelNum = message.getData().getInt("channelNum");
                // Every window showing the same device and channel matches, and all of them share
                // the one entry for that key.
                for (PlayWindow playWindow : windowList) {
                    if (playWindow != null && playWindow.getChannel() != null
                            && playWindow.getChannel().getDevice().getDeviceIndex() == did
                            && playWindow.getChannel().getChannelNo() == channelNum) {
                        if (message.what == 1) {
                            // The key is "did-channelNum", so device 7 channel 3 gives "7-3". A
                            // what of 1 stores true, even over an earlier false. Any other what
                            // stores false only when no entry exists yet, so once a channel is
                            // marked true it stays true.
                            if (!subStreamSupport.containsKey(playWindow.getChannel().getDevice().getDeviceIndex() + "-" + playWindow.getChannel().getChannelNo())) {
                                subStreamSupport.put(playWindow.getChannel().getDevice().getDeviceIndex() + "-" + playWindow.getChannel().getChannelNo(), true);
                            } else if (!subStreamSupport.get(playWindow.getChannel().getDevice().getDeviceIndex() + "-"
                                    + playWindow.getChannel().getChannelNo())) {
                                subStreamSupport.remove(playWindow.getChannel().getDevice().getDeviceIndex() + "-" + playWindow.getChannel().getChannelNo());
                                subStreamSupport.put(playWindow.getChannel().getDevice().getDeviceIndex() + "-" + playWindow.getChannel().getChannelNo(), true);
                            }
                        } else if (!subStreamSupport.containsKey(playWindow.getChannel().getDevice().getDeviceIndex() + "-" + playWindow.getChannel().getChannelNo())) {
                            subStreamSupport.put(playWindow.getChannel().getDevice().getDeviceIndex() + "-" + playWindow.getChannel().getChannelNo(), false);
                        }
                        Logger.i("dev_20171129",
                                "did = " + did + "|| channelNum = " + channelNum
                                + "|| \u652f\u6301\u6807\u6e05\u7801\u6d41 = "
                                + String.valueOf(subStreamSupport.get(playWindow.getChannel().getDevice().getDeviceIndex() + "-"
                                + playWindow.getChannel().getChannelNo())));
                    }
                }
            }
        }
    };
    private boolean isInitialized = false;
    private int lastDid = 0;
    private String lastDeviceName = "";
    private int lastChannel = 0;
    private String lastChannelName = "";

    Hashtable<String, ImageView> snapshotViews = new Hashtable<String, ImageView>();
    HashMap<String, String> snapshotViewKeys = new HashMap<String, String>();
    HashMap<String, String> snapshotViewIds = new HashMap<String, String>();
    Hashtable<String, GLSurfaceView> glSurfaceViews = new Hashtable<String, GLSurfaceView>();
    Hashtable<String, YuvRenderer> renderersByKey = new Hashtable<String, YuvRenderer>();
    HashMap<String, String> surfaceViewKeys = new HashMap<String, String>();
    HashMap<String, String> glSurfaceViewKeys = new HashMap<String, String>();
    HashMap<String, PlayWindow> playItems = new HashMap<String, PlayWindow>();
    Hashtable<String, TextView> statusTexts = new Hashtable<String, TextView>();
    HashMap<String, String> statusTextKeys = new HashMap<String, String>();
    HashMap<String, String> statusTextIds = new HashMap<String, String>();
    Hashtable<String, ImageView> statusIcons = new Hashtable<String, ImageView>();
    HashMap<String, String> statusIconKeys = new HashMap<String, String>();
    HashMap<String, String> statusIconIds = new HashMap<String, String>();

    Hashtable<String, ImageButton> controlButtons;
    HashMap<String, String> controlButtonKeys;
    private boolean fromMainActivity;
    private int sdkVersion;
    private P2PDeviceDb p2pDeviceDb;
    private int frameCount;
    private boolean firstShow;

    private LinearLayout layoutRow1;
    private LinearLayout layoutRow2;
    private LinearLayout layoutRow3;
    private LinearLayout layoutRow4;
    List<ChannelInfo> playChannels;

    private int allChannelCount;

    List<ChannelInfo> playChannelCopies;

    /**
     * The view tables are keyed by the same key strings the layout maps use; position strings run
     * from "1" to "16".
     */
    Hashtable<String, View> playViews;
    HashMap<String, String> indexByResId;
    HashMap<String, String> resIdByIndex;
    HashMap<String, String> glIndexByResId;
    HashMap<String, String> channelWindowIds;
    /**
     * Grid size; applyLayout handles only 1, 4, 9 and 16.
     */
    private int windowCount;

    private TextView dataFlowText;

    private LinearLayout landToolbar;

    LinearLayout selectWinLayout;

    private ImageView handleIcon;


    // 底部出现面板start

    private ViewPager pager;

    private View menuPage2;

    // ptz 方向指示
    ImageView pointUpView;
    ImageView pointRightUpView;
    ImageView pointLeftView;
    ImageView pointRightView;
    ImageView pointLeftDownView;
    ImageView pointDownView;
    ImageView pointRightDownView;

    private TextView alarmOutputDevName;

    private TextView alarmOutputType;

    private ProgressBar alarmOutputProgress;

    private LinearLayout middleLayout;

    private RelativeLayout alarmOutputLoading;
    ImageView pointLeftUpView;
    LinearLayout alarmDefaultLayout;
    private PopupWindow popupMenu;
    private int channelCount2;

    int deviceType;
    int dragOffsetX;
    int lastOrientation;
    private boolean ptzMode;
    private TextView crzStart;
    private TextView cruiseLabel;
    private LinearLayout crzPanel;
    private NumberPicker crzPicker;
    private ArrayList<View> presetViews;
    private ImageView wiperIcon;
    private ImageView lightIcon;
    private ImageView ptzFocusBtn;
    private ImageView ptzPatternBtn;
    private ImageView ptzCrzBtn;
    private ImageView ptzPresetBtn;

	/**
	 * Guards against opening the channel picker twice.
	 */
	private boolean isOpeningDeviceList;

    private ImageButton defenceAlarmButton;

    private TextView defenceAlarmText;

	Hashtable<String, ImageView> channelAddButtons; //hashtable是线程安全的map也就是线程同步，hashmap是线程不同步
	/**
	 * Maps an add button id, as decimal text, to its 1-based window number as text.
	 * indexToAddButtonId holds the reverse.
	 */
	HashMap<String, String> addButtonIndexes;
	HashMap<String, String> indexToAddButtonId;
	Hashtable<String, YuvFrameRenderer> yuvRenderers2;
	/**
	 * Maps a window view id, as decimal text, to its 1-based window number as text.
	 * indexToWindowId holds the reverse.
	 */
	HashMap<String, String> windowIndexes;
	HashMap<String, String> indexToWindowId;

    /**
     * Looked up by the selected channel's device id. The values -1, 0 and 1 choose the defence
     * button colours.
     */
    private HashMap<Integer, Integer> alarmStates;


    /**
     * Detail text views keyed by resource id as a string, such as
     * String.valueOf(R.id.realplayer_most_detailtext01). These keys match the keys of
     * detailTextIndexes.
     */
    Hashtable<String, TextView> detailTextViews;
    /**
     * Player image views keyed by resource id as a string. The key set matches imageIndexes after
     * initImageViews.
     */
    Hashtable<String, ImageView> imageViews;
    /**
     * Recording tag image views keyed by resource id as a string. The key set matches
     * recImageIndexes after initRecImageViews.
     */
    Hashtable<String, ImageView> imageViewTableB;

    /**
     * Slot indexes are 1-based decimal strings, "1" to windowCount. This map and detailIdByIndex
     * are exact inverses of each other.
     */
    HashMap<String, String> detailTextIndexes;  //详情左上角图层textview的id与下标
    HashMap<String, String> detailIdByIndex;  //详情左上角图层下标与id
    /**
     * Same 1-based string indexes as detailTextIndexes, so slot "3" here and slot "3" there are
     * the same play window.
     */
    HashMap<String, String> imageIndexes;    //播放器图层的id与下标
    HashMap<String, String> backgroundKeys;    //播放器图层下标与id
    HashMap<String, String> overlayKeys;    //录像标签下标与id
    HashMap<String, String> recImageIndexes;

    boolean fluxRunning;

    private boolean audioEnabled2;

    private Handler controlHandler;

    HashMap<String, String> buttonChannels;

    HashMap<String, String> channelButtonIds;

    HashMap<String, String> progressChannels;

    HashMap<String, String> loadingKeys;

    private Handler enableHandler;
	private ImageButton videoButton;
	private TextView videoLabel;
	private ImageButton alarmOutputButton;
	private TextView alarmOutputText;
	private ImageButton spreadButton;
	private TextView spreadText;
	private boolean ptzPanelOpen;
	private int recordingWindow;
	PlayWindow activeDevice;
	boolean ptzEnabled;

    private LoopPagerAdapter adapter;

    private ImageButton captureButton;

    private TextView captureLabel;

    private IndexViewPager pagerView;

    ImageButton snapshotButton;

    private boolean spreadMode;

    Hashtable<String, ImageView> overlayViews;

    private boolean audioActive;

    int backgroundCount;

    boolean touchRestorePending;
	int deviceCount;
	int channelCount3;
	private LinearLayout captureLayout;
	private boolean flagActive;
	private boolean menuItem4Active;
	private LinearLayout audioLayout;
	private LinearLayout fullScreenLayout;
    // 流量线程是否已经暂停
    boolean fluxPaused;
    // 云台按钮
    private ImageButton ptzButton;
    private TextView ptzLabel;
    private PlayWindow currentDevice;
    // 对讲按钮
    private ImageButton talkButton;
    private TextView talkLabel;
    Handler dataHandler;
    boolean overlayActive;
    private boolean ptzTouching;
    boolean viewChanged;
    private final int windowLimit;
    private final int pageLimit;
    int dragState;                                                                           //该通道是否录像
    boolean keyFrameReceived;
    private boolean captureRequested;                                                                     //窗口数量
    private Handler photoHandler;                                                          //预支点列表
    boolean restorePending;
    private Handler frameHandler;
    private boolean isLocked;
    private LinearLayout controlsLayout;
    boolean controlMode, zoomMode;
    private boolean playbackMode;
    /**
     * Every table is keyed by strings, never by ints. Forward tables use the string form of a
     * resource id (R.id.x + "") and reverse tables use the 1-based window index as a string. A
     * lookup must build the same string, for example view.getId() + "". Window indices have no
     * leading zero ("5", not "05"), even though the resource names run 01 to 16.
     */
    Hashtable<String, View> itemViews;
    /**
     * Window container id string -> window index "1".."windowCount". stringMapU holds the reverse.
     */
    HashMap<String, String> stringMapT;
    HashMap<String, String> stringMapU;
    /**
     * Icon id string -> ImageView. imageIds maps the same id to its window index, and
     * imageIdsByIndex maps the index back to the id.
     */
    Hashtable<String, ImageView> imageViewTableD;
    HashMap<String, String> imageIdsByIndex;
    HashMap<String, String> imageIds;
    /**
     * Name text id string -> TextView. detailTextIds maps the id to its window index, and
     * detailTextIdsByIndex maps the index back to the id.
     */
    Hashtable<String, TextView> detailTextViews2;
    HashMap<String, String> detailTextIds;
    HashMap<String, String> detailTextIdsByIndex;
    /**
     * Refresh button id string -> ImageButton. refreshButtonIds maps the id to its window index,
     * and controlButtonKeys maps the index back to the id.
     */
    Hashtable<String, ImageButton> controlButtons2;
    HashMap<String, String> refreshButtonIds;
	private boolean switchLocked;
	private boolean controlActive;
	private int lastValue;
	Hashtable<String, ProgressBar> loadingBars2;
	HashMap<String, String> progressIdToPosition;
	Hashtable<String, ImageView> addChannelButtons;
	HashMap<String, String> addChannelIdToPosition;
	HashMap<String, String> addChannelPositionToId;
	boolean popupShowing;
    private int viewHeight;
    boolean zoomed;

    /**
     * Lock for decodeFrame; it must be non-null before the first frame.
     */
    private String decodeLock;

    /**
     * Last region from locatePointer; it is stopped when the region changes.
     */
    int currentDirection;
    private String errorMessage;

    //region 属性
    private int frameRate;
    // 双指切换窗口布局的方向：true 为双指收拢，false 为双指张开
    static boolean pinchIn = true;
    private float lastMoveY;
    private float lastMoveX;
    private float touchStartX;
    private float touchStartY;
    private float lastScaleY;
    float lastSpacing;
    /**
     * Holds the last clamp computed on ACTION_UP. It can be lowered to 40 during clamping and
     * keeps that value until the next drag ends.
     */
    float rotationLimit;
    private float maxScale;
    HashMap<String, String> windowIndexMap;
    boolean skipTouch;
    HashMap<String, String> stringMap;
    int touchIndex;
    boolean isZoomed;
    HashMap<String, String> stringMapP;

    int lastTouchedViewId;

    /**
     * If leftCount is positive, the page at rightNumber is filled with the channels after the
     * playing ones. If rightCount is positive, the page at leftNumber gets the ones before. Both
     * can run in one call, left branch first.
     */
    int rightCount;
    int leftCount;
    HashMap<String, String> itemViewKeys;
    Hashtable<String, ImageView> thumbnailViews;
    HashMap<String, String> detailTextKeys;

	private int buttonCount;

	private Handler handler;

	boolean scrollChanged;
    private PopupWindow maskPopup;
    private boolean snapshotRequested;

    // ========== Set up by the constructor ==========
    Hashtable<String, ProgressBar> progressViews;
    Hashtable<String, ImageButton> retryViews;
    Hashtable<String, ImageView> coverImages, talkIcons, soundIcons;
    Hashtable<String, TextView> nameTexts, flowTexts;
    HashMap<String, String> controlButtonIds, progressViewKeys, progressViewIds, retryViewKeys, retryViewIds,
            coverImageKeys, windowKeys, talkIconKeys, talkIconIds, soundIconKeys, soundIconIds, nameTextKeys,
            nameTextIds, flowTextKeys, flowTextIds;
    HashMap<String, Integer> windowStreamTypes;
    Handler p2pLoginHandler, snapshotHandler, presetHandler, layoutButtonHandler, surfaceSwitchHandler;
    boolean isLoggingIn, keepCoverImage, isTalkOpened;
    int lastWindowIndex, windowMode, selectedPreset, lastTouchWindow, reconnectCount, talkWindowIndex;

    public RealPlayerActivity() {
        controlButtonIds = new HashMap<>();
        progressViews = new Hashtable<>();
        progressViewKeys = new HashMap<>();
        progressViewIds = new HashMap<>();
        retryViews = new Hashtable<>();
        retryViewKeys = new HashMap<>();
        retryViewIds = new HashMap<>();
        // coverImages is keyed by the values of windowKeys, which playStartHandler relies on to
        // find a window's cover.
        coverImages = new Hashtable<>();
        coverImageKeys = new HashMap<>();
        windowKeys = new HashMap<>();
        isLoggingIn = false;
        streamType = 1;
        lastWindowIndex = -1;
        // Loads the stored P2P account and hands it to the SDK
        p2pLoginHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Account 1 is read. Index 0 becomes ServerConfig.CN and index 1 the password,
                // then both go to the SDK. With no stored account, the static values are left as
                // they were and the SDK is not called.
                String[] account = accountStore.getCredentials(1);
                if (account != null) {
                    ServerConfig.CN = account[0];
                    ServerConfig.password = account[1];
                    SDK.setLoginCredentials(ServerConfig.password, ServerConfig.CN);
                }
            }
        };
        windowStreamTypes = new HashMap<>();
        windowMode = 0;
        windowCount = 1;
        pageIndex = 0;
        pageCount = 1;
        lastClickTime = 0L;
        snapshotHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // -1 reports a failed snapshot. Any other what counts as a saved one.
                switch (message.what) {
                    case -1:
                        Toast.makeText(context, R.string.playerview_HUDMsg_photoFail, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        takeScreenshot();
                        break;
                }
            }
        };
        presetHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // The adapter is notified only after loadPresets has filled its data for
                // message.what.
                savePreset(message.what);
                presetAdapter.notifyDataSetChanged();
            }
        };
        // -1 stands for no preset selected, the same start value pendingPreset uses.
        selectedPreset = -1;
        // Enables the layout buttons unless what == 0; ignored in landscape
        layoutButtonHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Nothing changes in landscape, even when the message would disable the buttons.
                if (!landscape && message != null) {
                    boolean enabled = true;
                    switch (message.what) {
                        case 0:
                            enabled = false;
                            break;
                        default:
                            break;
                    }
                    // All four layout buttons always change together.
                    layout1Button.setEnabled(enabled);
                    layout4Button.setEnabled(enabled);
                    layout9Button.setEnabled(enabled);
                    layout16Button.setEnabled(enabled);
                }
            }
        };
        keepCoverImage = false;
        lastTouchWindow = 0;
        touchCount = 0;
        recordIcons = new Hashtable<>();
        recordIconKeys = new HashMap<>();
        recordIconIds = new HashMap<>();
        talkIcons = new Hashtable<>();
        talkIconKeys = new HashMap<>();
        talkIconIds = new HashMap<>();
        soundIcons = new Hashtable<>();
        soundIconKeys = new HashMap<>();
        soundIconIds = new HashMap<>();
        borderViews = new Hashtable<>();
        borderViewKeys = new HashMap<>();
        borderViewIds = new HashMap<>();
        nameTexts = new Hashtable<>();
        nameTextKeys = new HashMap<>();
        nameTextIds = new HashMap<>();
        flowTexts = new Hashtable<>();
        flowTextKeys = new HashMap<>();
        flowTextIds = new HashMap<>();
        reconnectCount = 0;
        isTalkOpened = false;
        talkWindowIndex = 0;
        // Switches between the single SurfaceView and the per-window GL and surface views;
        // obj holds the window index
        surfaceSwitchHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // obj must be a non-null Integer, because the cast unboxes it. An index of -1
                // skips both the switch and super.handleMessage.
                int intValue = (Integer) message.obj;
                if (intValue != -1) {
                    switch (message.what) {
                        case 0:
                            // what 0 acts only when windowMode is 1: it hides the window's GL view
                            // and shows the shared idleSurface. what 1 does the reverse in any
                            // mode.
                            if (intValue < windowList.size() && windowMode == 1) {
                                windowList.get(intValue).getGlSurfaceView().setVisibility(View.GONE);
                                if (idleSurface.getVisibility() == View.GONE) {
                                    idleSurface.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        case 1:
                            // Every case ignores an index at or past windowList.size().
                            if (intValue < windowList.size()) {
                                if (idleSurface.getVisibility() == View.VISIBLE) {
                                    idleSurface.setVisibility(View.GONE);
                                }
                                GLSurfaceView view = windowList.get(intValue).getGlSurfaceView();
                                if (view.getVisibility() == View.GONE) {
                                    view.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        case 2:
                            if (intValue < windowList.size()) {
                                // what 2 and 3 hide and show the window's plain SurfaceView, which
                                // may be null. Visibility is changed only when it differs, so
                                // repeated messages do nothing.
                                SurfaceView view = windowList.get(intValue).getSurfaceView();
                                if (view != null && view.getVisibility() == View.VISIBLE) {
                                    view.setVisibility(View.GONE);
                                }
                            }
                            break;
                        case 3:
                            if (intValue < windowList.size()) {
                                SurfaceView view = windowList.get(intValue).getSurfaceView();
                                if (view != null && view.getVisibility() == View.GONE) {
                                    view.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    super.handleMessage(message);
                }
            }
        };
        allChannels = new ArrayList<ChannelInfo>();
        windowList = new ArrayList<PlayWindow>();
        startPoint = new PointF();
        currentPoint = new PointF();
        spacingStart = 1.0f;
        channelByKey = new HashMap<String, ChannelInfo>();
        channelIndexByKey = new HashMap<String, Integer>();
        keyByIndex = new HashMap<Integer, String>();
        deviceIndexByKey = new HashMap<String, Integer>();
        deviceKeyByIndex = new HashMap<Integer, String>();
        currentChannelName = new String();
        isDeviceOnline = true;
        windowViews = new Hashtable<String, View>();
        windowViewKeys = new HashMap<String, String>();
        recentChannels = new ArrayList<ChannelInfo>();
        lastTouchY = 0.5f;
        lastScale = 1.5f;
        pendingPreset = -1;
        dragX = 2.0f;
        firstRestart = true;
        deviceByKey = new HashMap<String, ChannelInfo>();
        controlButtons = new Hashtable<String, ImageButton>();
        controlButtonKeys = new HashMap<String, String>();
        surfaceViews = new Hashtable<String, GLSurfaceView>();
        playChannels = new ArrayList<ChannelInfo>();
        errorMessage = new String();
        decodeLock = new String();
        windowLimit = 16;
        pageLimit = 5;
        indexByResId = new HashMap<>();
        glIndexByResId = new HashMap<>();
        buttonChannels = new HashMap<>();
        imageViews = new Hashtable<>();
        detailTextViews = new Hashtable<>();
        itemViews = new Hashtable<>();
        loadingBars = new Hashtable<>();
        channelAddButtons = new Hashtable<>();
        addButtonIndexes = new HashMap<>();
        addChannelButtons = new Hashtable<>();
        channelWindowIds = new HashMap<>();
        windowIndexes = new HashMap<>();
        imageViewTableB = new Hashtable<>();
        detailTextIndexes = new HashMap<>();
        imageIndexes = new HashMap<>();
        recImageIndexes = new HashMap<>();
        progressChannels = new HashMap<>();
        stringMapT = new HashMap<>();
        imageIds = new HashMap<>();
        detailTextIds = new HashMap<>();
        controlButtons2 = new Hashtable<>();
        refreshButtonIds = new HashMap<>();
        progressIdToPosition = new HashMap<>();
        addChannelIdToPosition = new HashMap<>();
        imageViewTableD = new Hashtable<>();
        detailTextViews2 = new Hashtable<>();
        loadingBars2 = new Hashtable<>();
        playViews = new Hashtable<>();
        backgroundKeys = new HashMap<>();
        alarmStates = new HashMap<>();
        yuvRenderers2 = new Hashtable<>();
        imageIdsByIndex = new HashMap<>();
        overlayKeys = new HashMap<>();
        loadingBarKeys = new HashMap<>();
        indexToAddButtonId = new HashMap<>();
        detailIdByIndex = new HashMap<>();
        channelButtonIds = new HashMap<>();
        loadingKeys = new HashMap<>();
        addChannelPositionToId = new HashMap<>();
        playChannelCopies = new ArrayList<>();
        resIdByIndex = new HashMap<>();
        indexToWindowId = new HashMap<>();
        stringMapU = new HashMap<>();
        detailTextIdsByIndex = new HashMap<>();
        frameListA = new ArrayList<>();
        msgRefresh = 1; msgPlaySuccess = 2; msgPlayFailed = 3; msgPlayStop = 4; msgTalkStart = 5; msgTalkStop = 6;
        msgRecordStart = 7; msgRecordStop = 8; msgSnapshot = 9; msgConnecting = 10; msgDisconnect = 11;
        msgLayoutOne = 12; msgLayoutFour = 13; msgLayoutNine = 14; msgLayoutSixteen = 15; msgShowTitle = 16;
        msgHideTitle = 17; msgShowLoading = 18; msgHideLoading = 19; msgShowToast = 20; msgUpdateFlux = 21;
        msgUpdateTime = 22; msgAudioOpen = 23; msgAudioClose = 24; msgPtzStart = 25; msgPtzStop = 26;
        msgPresetDone = 27; msgCruiseDone = 28; msgSwitchStream = 29; msgStreamMain = 30; msgStreamSub = 31; msgExit = 32;
        // The slices post to these handlers and read these tables under other names.
        controlHandler = windowStateHandler;
        playHandler = surfaceSwitchHandler;
        audioHandler = playStartHandler;
        photoHandler = snapshotHandler;
        listRefreshHandler = presetHandler;
        dataHandler = dataTextHandler;
        hdHandler = streamSupportHandler;
        enableHandler = layoutButtonHandler;
        frameHandler = talkFailHandler;
        handler = refreshSlidesHandler;
        channelEnabled = subStreamSupport;
        yuvRenderers = yuvRenderers2;
        overlayViews = imageViewTableB;
        stringMapP = windowIndexes;
        windowIndexMap = windowIndexes;
        coverImages = imageViews;
        windowKeys = backgroundKeys;
        itemViewKeys = stringMapU;
        thumbnailViews = imageViewTableD;
        detailTextKeys = detailTextIdsByIndex;
        windowViewKeys = indexToWindowId;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Listeners are registered before startAllRealPlay, so this activity is already set to
        // receive playback and talk callbacks.
        logic = Logic.instance();
        logic.setRealPlayListener(this);
        logic.setTalkListener(this);
        playHelper = AppSettings.getInstance(this);
        currentIndex = playHelper.getLoginMode();
        frameCount = playHelper.getFrameCount();
        accountStore = AppInfoDb.getInstance(this);
        p2pDeviceDb = P2PDeviceDb.getInstance(this);
        sdkVersion = Build.VERSION.SDK_INT;
        // Must run before applyLayout and initChannelPager, because it sets windowCount.
        loadChannels();

        setContentView(R.layout.activity_realplayer_all);
        initViews();
        setListeners();
        initPtzViews();
        // 根据当前屏幕方向显示横竖屏布局
        Configuration config = getResources().getConfiguration();
        // Any orientation other than portrait, including undefined, counts as landscape.
        landscape = (config.orientation != Configuration.ORIENTATION_PORTRAIT);
        setPanelsVisible(landscape);
        loadDeviceSettings();
        startAudioTrack();
        // Window visibility is settled before startAllRealPlay begins playback.
        applyLayout(windowCount);
        initChannelPager(windowCount);
        refreshWindows();
        startAllRealPlay();
        runInThread();
    }

    /**
     * Maps grid positions 1..16 onto a fixed set of sixteen keys for the given grid size, then
     * shows positions up to windowCount and hides the rest. Any other size leaves both maps empty.
     * No window view changes then, and the rows keep their previous visibility.
     */
    private void applyLayout(int windowCount) {
        indexByResId.clear();
        resIdByIndex.clear();

        switch (windowCount) {

            // Every case maps the same sixteen keys; only which key gets which position differs
            // between grid sizes.
            case 16:
                layoutRow1.setVisibility(View.VISIBLE);
                layoutRow2.setVisibility(View.VISIBLE);
                layoutRow3.setVisibility(View.VISIBLE);

                layoutRow4.setVisibility(View.VISIBLE);
                indexByResId.put("2131689877", "1");
                indexByResId.put("2131689880", "2");
                indexByResId.put("2131689882", "3");
                indexByResId.put("2131689884", "4");
                indexByResId.put("2131689887", "5");
                indexByResId.put("2131689889", "6");
                indexByResId.put("2131689891", "7");
                indexByResId.put("2131689893", "8");
                indexByResId.put("2131689896", "9");
                indexByResId.put("2131689898", "10");
                indexByResId.put("2131689900", "11");
                indexByResId.put("2131689902", "12");
                indexByResId.put("2131689905", "13");
                indexByResId.put("2131689907", "14");
                indexByResId.put("2131689909", "15");
                indexByResId.put("2131689911", "16");
                break;

            case 9:
                layoutRow1.setVisibility(View.VISIBLE);
                layoutRow2.setVisibility(View.VISIBLE);
                layoutRow3.setVisibility(View.VISIBLE);
                layoutRow4.setVisibility(View.GONE);
                indexByResId.put("2131689877", "1");
                indexByResId.put("2131689880", "2");
                indexByResId.put("2131689882", "3");
                indexByResId.put("2131689887", "4");
                indexByResId.put("2131689889", "5");
                indexByResId.put("2131689891", "6");
                indexByResId.put("2131689896", "7");
                indexByResId.put("2131689898", "8");
                indexByResId.put("2131689900", "9");

                // Positions 10-16 go to the keys not used for 1-9, so every key still has a
                // position and can be hidden by number.
                indexByResId.put("2131689884", "10");
                indexByResId.put("2131689893", "11");
                indexByResId.put("2131689902", "12");
                indexByResId.put("2131689905", "13");
                indexByResId.put("2131689907", "14");
                indexByResId.put("2131689909", "15");
                indexByResId.put("2131689911", "16");

                break;

            case 4:
                layoutRow1.setVisibility(View.VISIBLE);
                layoutRow2.setVisibility(View.VISIBLE);
                layoutRow3.setVisibility(View.GONE);
                layoutRow4.setVisibility(View.GONE);
                indexByResId.put("2131689877", "1");
                indexByResId.put("2131689880", "2");
                indexByResId.put("2131689887", "3");
                indexByResId.put("2131689889", "4");
                indexByResId.put("2131689882", "5");
                indexByResId.put("2131689884", "6");
                indexByResId.put("2131689891", "7");
                indexByResId.put("2131689893", "8");
                indexByResId.put("2131689896", "9");
                indexByResId.put("2131689898", "10");
                indexByResId.put("2131689900", "11");
                indexByResId.put("2131689902", "12");
                indexByResId.put("2131689905", "13");
                indexByResId.put("2131689907", "14");
                indexByResId.put("2131689909", "15");
                indexByResId.put("2131689911", "16");

                break;

            case 1:
                layoutRow1.setVisibility(View.VISIBLE);
                layoutRow2.setVisibility(View.GONE);
                layoutRow3.setVisibility(View.GONE);
                layoutRow4.setVisibility(View.GONE);
                indexByResId.put("2131689877", "1");
                indexByResId.put("2131689880", "2");
                indexByResId.put("2131689882", "3");
                indexByResId.put("2131689884", "4");
                indexByResId.put("2131689887", "5");
                indexByResId.put("2131689889", "6");
                indexByResId.put("2131689891", "7");
                indexByResId.put("2131689893", "8");
                indexByResId.put("2131689896", "9");
                indexByResId.put("2131689898", "10");
                indexByResId.put("2131689900", "11");
                indexByResId.put("2131689902", "12");
                indexByResId.put("2131689905", "13");
                indexByResId.put("2131689907", "14");
                indexByResId.put("2131689909", "15");
                indexByResId.put("2131689911", "16");
                break;

        }

        // Positions are unique within a case, so the inverse map keeps all 16 entries.
        for (Map.Entry<String, String> visibleEntry : indexByResId.entrySet()) {
            String key = visibleEntry.getValue().toString();
            String  value = visibleEntry.getKey();
            resIdByIndex.put(key, value);
        }

        // Second table for the surface views, chosen by the windowCount field.
        glIndexByResId.clear();
        channelWindowIds.clear();

        switch (this.windowCount) {

            case 16:
                glIndexByResId.put("2131689878", "1");
                glIndexByResId.put("2131689881", "2");
                glIndexByResId.put("2131689883", "3");
                glIndexByResId.put("2131689885", "4");
                glIndexByResId.put("2131689888", "5");
                glIndexByResId.put("2131689890", "6");
                glIndexByResId.put("2131689892", "7");
                glIndexByResId.put("2131689894", "8");
                glIndexByResId.put("2131689897", "9");
                glIndexByResId.put("2131689899", "10");
                glIndexByResId.put("2131689901", "11");
                glIndexByResId.put("2131689903", "12");
                glIndexByResId.put("2131689906", "13");
                glIndexByResId.put("2131689908", "14");
                glIndexByResId.put("2131689910", "15");
                glIndexByResId.put("2131689912", "16");
                break;

            case 1:

                glIndexByResId.put("2131689878", "1");
                glIndexByResId.put("2131689881", "2");
                glIndexByResId.put("2131689883", "3");
                glIndexByResId.put("2131689885", "4");
                glIndexByResId.put("2131689888", "5");
                glIndexByResId.put("2131689890", "6");
                glIndexByResId.put("2131689892", "7");
                glIndexByResId.put("2131689894", "8");
                glIndexByResId.put("2131689897", "9");
                glIndexByResId.put("2131689899", "10");
                glIndexByResId.put("2131689901", "11");
                glIndexByResId.put("2131689903", "12");
                glIndexByResId.put("2131689906", "13");
                glIndexByResId.put("2131689908", "14");
                glIndexByResId.put("2131689910", "15");
                glIndexByResId.put("2131689912", "16");

                break;

            case 9:
                glIndexByResId.put("2131689878", "1");
                glIndexByResId.put("2131689881", "2");
                glIndexByResId.put("2131689883", "3");

                glIndexByResId.put("2131689888", "4");
                glIndexByResId.put("2131689890", "5");
                glIndexByResId.put("2131689892", "6");

                glIndexByResId.put("2131689897", "7");
                glIndexByResId.put("2131689899", "8");
                glIndexByResId.put("2131689901", "9");

                glIndexByResId.put("2131689885", "10");
                glIndexByResId.put("2131689894", "11");

                glIndexByResId.put("2131689903", "12");
                glIndexByResId.put("2131689906", "13");
                glIndexByResId.put("2131689908", "14");
                glIndexByResId.put("2131689910", "15");
                glIndexByResId.put("2131689912", "16");
                break;

            case 4:

                glIndexByResId.put("2131689878", "1");
                glIndexByResId.put("2131689881", "2");

                glIndexByResId.put("2131689888", "3");
                glIndexByResId.put("2131689890", "4");

                glIndexByResId.put("2131689883", "5");
                glIndexByResId.put("2131689885", "6");

                glIndexByResId.put("2131689892", "7");
                glIndexByResId.put("2131689894", "8");
                glIndexByResId.put("2131689897", "9");
                glIndexByResId.put("2131689899", "10");
                glIndexByResId.put("2131689901", "11");
                glIndexByResId.put("2131689903", "12");
                glIndexByResId.put("2131689906", "13");
                glIndexByResId.put("2131689908", "14");
                glIndexByResId.put("2131689910", "15");
                glIndexByResId.put("2131689912", "16");

                break;

        }

        for (Map.Entry<String, String> visibleEntry : glIndexByResId.entrySet()) {
            String key = visibleEntry.getValue().toString();
            String value = visibleEntry.getKey();
            channelWindowIds.put(key, value);
        }


        // A view whose position is above windowCount is hidden; e.g. with 4 windows, positions
        // 5-16 are set GONE. playViews must hold a view for every key, since a missing one makes
        // the lookup null.
        for (Map.Entry<String, String> visibleEntry : resIdByIndex.entrySet()) {
            String key = visibleEntry.getValue().toString();
            String value = visibleEntry.getKey();
            View relativeLayout10 = playViews.get(key);
            if (HandlerUtils.parseInt(value,0) > windowCount) {
                relativeLayout10.setVisibility(View.GONE);
            } else {
                relativeLayout10.setVisibility(View.VISIBLE);
            }
        }


        // Visibility is changed only when it differs, so surfaces already in the right state are
        // left alone. Positions without an entry in surfaceViews are skipped.
        for (int i = 0; i < this.windowCount; i++) {

            if (channelWindowIds.containsKey("" + (i + 1))) {
                String devId = channelWindowIds.get("" + (i + 1));
                if (surfaceViews.containsKey(devId)) {
                    GLSurfaceView surfaceView = surfaceViews.get(devId);
                    if (surfaceView.getVisibility() == View.GONE) {
                        surfaceView.setVisibility(View.VISIBLE);
                    }
                }
            }

        }

        // Positions from windowCount+1 up to 16 are hidden; 16 is the fixed upper bound of the
        // grid.
        for (int i = this.windowCount; i < 16; i++) {

            if (channelWindowIds.containsKey("" + (i + 1))) {
                String devId = channelWindowIds.get("" + (i + 1));
                if (surfaceViews.containsKey(devId)) {
                    GLSurfaceView surfaceView = surfaceViews.get(devId);
                    if (surfaceView.getVisibility() == View.VISIBLE) {
                        surfaceView.setVisibility(View.GONE);
                    }

                }
            }

        }
    }


    /**
     * Builds the full channel list from all devices, then picks the channels to play from the
     * stored cloud or local records or from the intent. After that it makes their copies and
     * lookup maps and finally sets windowCount.
     */
    private void loadChannels() {
        List<ChannelInfo> channels = new ArrayList<ChannelInfo>();
        firstShow = getIntent().getBooleanExtra("firstShow", false);

        fromMainActivity = getIntent().getBooleanExtra("fromMainActivity", false);

        // 获取所有的设备信息
        List<DeviceConfig> localDevices = DeviceManager.getInstance().getDevices2();
        if (localDevices != null) {
            for (int i = 0; i < localDevices.size(); i++) {
                DeviceConfig device = localDevices.get(i);
                // Channels are numbered from 1 up to the device's parsed channel count.
                for (int j = 1; j <= HandlerUtils.parseInt(device.getPort(), 0); j++) {
                    ChannelInfo ci = new ChannelInfo();
                    ci.setDevice(device);
                    ci.setChannelNo(j);
                    allChannels.add(ci);
                }
            }

            // A repeated key keeps only the last channel and position in channelByKey and
            // channelIndexByKey, while keyByIndex keeps every position.
            for (int i = 0; i < allChannels.size(); i++) {
                ChannelInfo channelInfo = allChannels.get(i);
                String key = channelInfo.getDevice().getDeviceIndex() + "_" + channelInfo.getChannelNo();
                channelByKey.put(key, channelInfo);
                channelIndexByKey.put(key, i + 1);
                keyByIndex.put(i + 1, key);
            }
            // Stays 0 when there is no device list.
            allChannelCount = allChannels.size();
        }
        Logger.i("dev_20170607", "所有的通道 总数 = " + allChannels.size());


        if (firstShow) { // 第一次打开播放，读出上次的播放通道
            if (currentIndex == 0) { // 按uuid查找设备
                p2pDeviceDb.ensureLoaded();
                int realPlayCloudCount = RealPlayInfoDbManager.getCloudCount();
                if (realPlayCloudCount > 0) {
                    List<RealPlayInfo> playInfoList = RealPlayInfoDbManager.getCloudList();
                    // num counts records, not matches. A uuid with no device still uses one of the
                    // 16 slots, so fewer than 16 channels may result.
                    int num = 0;
                    for (RealPlayInfo realPlayInfo : playInfoList) {
                        if (num < 16) {
                            String uuid = realPlayInfo.getUuid();
                            int channelNo = realPlayInfo.getChannelNum();

                            ChannelInfo channelInfo = new ChannelInfo();
                            channelInfo.setChannelNo(channelNo);

                            DeviceConfig deviceConfig = DeviceManager.getInstance().getDeviceByUuid(uuid);

                            if (deviceConfig != null) {
                                channelInfo.setDevice(deviceConfig);
                                channels.add(channelInfo);
                            }
                            ++num;
                        }
                    }
                    // playChannels is replaced only when the store has records; otherwise it keeps
                    // its earlier value, which may be null.
                    playChannels = channels;
                    channelCount = playChannels.size();
                }
            } else {
                // 按设备ID查找设备
                List<DeviceConfig> deviceConfigs = DeviceManager.getInstance().getDevices2();
                int realPlayLocalCount = RealPlayInfoDbManager.getLocalCount();
                if (realPlayLocalCount > 0) {
                    List<RealPlayInfo> playInfoList = RealPlayInfoDbManager.getLocalList();

                    // With known devices, a record is kept only when its id matches one of them,
                    // and each record adds at most one channel.
                    if (deviceConfigs.size() > 0) {
                        for (RealPlayInfo realPlayInfo : playInfoList) {
                            int deviceId = realPlayInfo.getDjLsh();
                            int channelNo = realPlayInfo.getChannelNum();

                            // 判断设备ID是否在已经添加的设备列表里
                            for (DeviceConfig deviceConfig : deviceConfigs) {
                                int deviceId2 = HandlerUtils.parseInt(deviceConfig.getDeviceId(), -1);
                                if (deviceId2 == deviceId) {
                                    ChannelInfo channelInfo = new ChannelInfo();
                                    channelInfo.setChannelNo(channelNo);

                                    channelInfo.setDevice(
                                            DeviceManager.getInstance().getDeviceById(
                                                    "" + deviceId));
                                    channels.add(channelInfo);
                                    break;
                                }
                            }
                        }
                    } else {
                        // With no devices, every stored record is kept, and the alarm type is
                        // copied only on this path. Local records are not capped at 16.
                        for (RealPlayInfo realPlayInfo : playInfoList) {
                            int deviceId = realPlayInfo.getDjLsh();
                            int channelNo = realPlayInfo.getChannelNum();
                            ChannelInfo channelInfo = new ChannelInfo();
                            channelInfo.setAlarmType(realPlayInfo.getWinIndex());
                            channelInfo.setChannelNo(channelNo);
                            channelInfo.setDevice(
                                    DeviceManager.getInstance().getDeviceById(
                                            "" + deviceId));
                            channels.add(channelInfo);
                        }
                    }
                    playChannels = channels;
                    channelCount = playChannels.size();
                }

            }
        } else {
            // 不是第一次，用传入的通道列表初始化
            if(getIntent().getSerializableExtra("RealPlayer_devices")!=null) {
                List<ChannelInfo> tempList = (List<ChannelInfo>) getIntent()
                        .getSerializableExtra("RealPlayer_devices");
                // Lists longer than 16 are cut to their first 16 entries, which are appended to
                // the existing playChannels.
                if(tempList.size()>16){
                    // 最多只取前16个通道
                    for (int i=0; i<16; i++){
                        playChannels.add(tempList.get(i));
                    }
                }else{
                    playChannels = tempList;
                }
                channelCount = playChannels.size();
            }
        }

        if (playChannels != null) {
            for (ChannelInfo channel : playChannels) {
                ChannelInfo channelInfo = new ChannelInfo();
                channelInfo.copyFrom(channel);
                playChannelCopies.add(channelInfo);
            }
        }


        // Copy positions are 1-based and follow playChannels order. Every entry needs a device, or
        // building the key fails.
        for (int i = 0; i < playChannelCopies.size(); i++) {
            ChannelInfo channelInfo = playChannelCopies.get(i);
            String key = channelInfo.getDevice().getDeviceIndex() + "_" + channelInfo.getChannelNo();
            deviceByKey.put(key, channelInfo);
            deviceIndexByKey.put(key, i + 1);
            deviceKeyByIndex.put(i + 1, key);
        }


        // An empty result falls back to an empty list, so later code can iterate without a null
        // check.
        if (playChannels == null) {
            playChannels = new ArrayList<ChannelInfo>();
            channelCount = 0;
        }

        // The other slices read the two lists as channelList3 and channelList2.
        channelList3 = playChannels;
        channelList2 = playChannelCopies;
        audioEnabled = fromMainActivity;

        // A grid size below 1 falls back to the 4-window grid.
        windowCount = getGridSize(channelCount);
        if (windowCount < 1) {
            windowCount = 4;
        }


        // Runs after windowCount and the channel lists are final.
        computeScrollLimits();

    }


    /**
     * Binds every view field, loads the PTZ arrow images and builds the two-page bottom menu. Any
     * ID missing from the inflated layout leaves a null field that fails later.
     */
    private void initViews() {
        // Navigation bar
        navBar = (DeviceUINavigationBar) findViewById(R.id.navigation_realplayer);

        dataFlowText = (TextView) findViewById(R.id.realplayer_dataflow_txt);

        viewPager = (IndexViewPager) findViewById(R.id.realplayer_win_pager);

        pointerContainer = (RelativeLayout) findViewById(R.id.pointing);
        pointLeftUpView = (ImageView) findViewById(R.id.pointing_left_up);
        pointUpView = (ImageView) findViewById(R.id.pointing_up);
        pointRightUpView = (ImageView) findViewById(R.id.pointing_right_up);
        pointLeftView = (ImageView) findViewById(R.id.pointing_left);
        pointRightView = (ImageView) findViewById(R.id.pointing_right);
        pointLeftDownView = (ImageView) findViewById(R.id.pointing_left_down);
        pointDownView = (ImageView) findViewById(R.id.pointing_down);
        pointRightDownView = (ImageView) findViewById(R.id.pointing_right_down);
        // Glide is given the application context, so these loads follow the application lifecycle
        // rather than this activity's. They are not paused or cleared when the activity stops.
        Glide.with(getApplicationContext()).load(R.drawable.pointing_up).into(pointUpView);
        Glide.with(getApplicationContext()).load(R.drawable.pointing_down).into(pointDownView);
        Glide.with(getApplicationContext()).load(R.drawable.pointing_left).into(pointLeftView);
        Glide.with(getApplicationContext()).load(R.drawable.pointing_right).into(pointRightView);
        Glide.with(getApplicationContext()).load(R.drawable.pointing_left_up).into(pointLeftUpView);
        Glide.with(getApplicationContext()).load(R.drawable.pointing_right_up).into(pointRightUpView);
        Glide.with(getApplicationContext()).load(R.drawable.pointing_left_down).into(pointLeftDownView);
        Glide.with(getApplicationContext()).load(R.drawable.pointing_right_down).into(pointRightDownView);
        bindPlayViews();

        // 播放页面的content
        contentLayout = (LinearLayout) findViewById(R.id.content_activity_realplayer);
        // Drawable alpha runs from 0 to 255, so 100 leaves the content background about 39% opaque
        // (100/255).
        contentLayout.getBackground().setAlpha(100);

        landToolbar = (LinearLayout) findViewById(R.id.land_toolbar);

        handleIcon = (ImageView) findViewById(R.id.handle);

        // 关闭按钮
        closeButton = (ImageButton) findViewById(R.id.realplayer_control_close_01);

        // 语音
        audioButton = (ImageButton) findViewById(R.id.realplayer_control_audio_01);

        // 抓图
        photoButton = (ImageButton) findViewById(R.id.photo_activity_realplayer_01);

        // 录像
        recordButton = (ImageButton) findViewById(R.id.record_activity_realplayer_01);

        // 收藏
        favorButton = (ImageButton) findViewById(R.id.realplayer_control_favor_01);


        // The drawer is only a local variable. Its open and close callbacks just swap the handle
        // icon, so the icon always mirrors the drawer state.
        SlidingDrawer slidingLayout = (SlidingDrawer) findViewById(R.id.sd_activity_realplayer);


        slidingLayout.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

            @Override
            public void onDrawerOpened() {
                handleIcon.setImageResource(R.drawable.extend_icon_rotate);
            }
        });

        slidingLayout.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

            @Override
            public void onDrawerClosed() {
                handleIcon.setImageResource(R.drawable.extend_expand);
            }
        });

        // 窗口切换
        selectWinLayout = (LinearLayout) findViewById(R.id.select_win);
        // The four layout options share one SwitchClickListener. switchLayout receives the tapped
        // view to decide which layout to apply.
        layout1Button = (ImageView) findViewById(R.id.win_select_img_1);
        layout4Button = (ImageView) findViewById(R.id.win_select_img_4);
        layout9Button = (ImageView) findViewById(R.id.win_select_img_9);
        layout16Button = (ImageView) findViewById(R.id.win_select_img_16);

        closeImageButton = (ImageButton) findViewById(R.id.realplayer_control_closeimg);


        // ptz
        ptzPanel = (LinearLayout) findViewById(R.id.realplayer_ptz);

        // 底部出现面板
        bottomToolLayout = (LinearLayout) findViewById(R.id.realplayer_bottom_tool);

        pager = (ViewPager) findViewById(R.id.realplayer_viewpager);

        // Both menu pages are inflated with no parent. They are attached only when the adapter
        // instantiates them, so the layout_* attributes on each page root are not applied.
        menuPage1 = getLayoutInflater().inflate(R.layout.viewpager_realplayer_menu01, null);

        menuPage2 = getLayoutInflater().inflate(R.layout.viewpager_realplayer_menu02, null);

        // Menu items 1–5 are looked up inside the first page and items 6–10 inside the second.
        // Moving an item to the other layout file makes its lookup return null, and setListeners
        // then fails.
        menuItem1Layout = (LinearLayout) menuPage1.findViewById(R.id.realplayer_menu_layout01);

        menuItem1Button = (ImageButton) menuPage1.findViewById(R.id.realplayer_menu_btn01);

        menuItem1Text = (TextView) menuPage1.findViewById(R.id.realplayer_menu_tv01);


        menuItem2Layout = (LinearLayout) menuPage1.findViewById(R.id.realplayer_menu_layout02);

        menuItem2Button = (ImageButton) menuPage1.findViewById(R.id.realplayer_menu_btn02);

        menuItem2Text = (TextView) menuPage1.findViewById(R.id.realplayer_menu_tv02);


        menuItem3Layout = (LinearLayout) menuPage1.findViewById(R.id.realplayer_menu_layout03);

        menuItem3Button = (ImageButton) menuPage1.findViewById(R.id.realplayer_menu_btn03);

        menuItem3Text = (TextView) menuPage1.findViewById(R.id.realplayer_menu_tv03);


        menuItem4Layout = (LinearLayout) menuPage1.findViewById(R.id.realplayer_menu_layout04);

        menuItem4Button = (ImageButton) menuPage1.findViewById(R.id.realplayer_menu_btn04);

        menuItem4Text = (TextView) menuPage1.findViewById(R.id.realplayer_menu_tv04);


        menuItem5Layout = (LinearLayout) menuPage1.findViewById(R.id.realplayer_menu_layout05);

        menuItem5Button = (ImageButton) menuPage1.findViewById(R.id.realplayer_menu_btn05);

        menuItem5Text = (TextView) menuPage1.findViewById(R.id.realplayer_menu_tv05);


        menuItem6Layout = (LinearLayout) menuPage2.findViewById(R.id.realplayer_menu_layout06);

        menuItem6Button = (ImageButton) menuPage2.findViewById(R.id.realplayer_menu_btn06);

        menuItem6Text = (TextView) menuPage2.findViewById(R.id.realplayer_menu_tv06);


        menuItem7Layout = (LinearLayout) menuPage2.findViewById(R.id.realplayer_menu_layout07);

        menuItem7Button = (ImageButton) menuPage2.findViewById(R.id.realplayer_menu_btn07);

        menuItem7Text = (TextView) menuPage2.findViewById(R.id.realplayer_menu_tv07);


        menuItem8Layout = (LinearLayout) menuPage2.findViewById(R.id.realplayer_menu_layout08);

        menuItem8Button = (ImageButton) menuPage2.findViewById(R.id.realplayer_menu_btn08);

        menuItem8Text = (TextView) menuPage2.findViewById(R.id.realplayer_menu_tv08);


        menuItem9Layout = (LinearLayout) menuPage2.findViewById(R.id.realplayer_menu_layout09);

        menuItem9Button = (ImageButton) menuPage2.findViewById(R.id.realplayer_menu_btn09);

        menuItem9Text = (TextView) menuPage2.findViewById(R.id.realplayer_menu_tv09);


        menuItem10Layout = (LinearLayout) menuPage2.findViewById(R.id.realplayer_menu_layout10);

        menuItem10Button = (ImageButton) menuPage2.findViewById(R.id.realplayer_menu_btn10);

        menuItem10Text = (TextView) menuPage2.findViewById(R.id.realplayer_menu_tv10);

        // 界面加载
        pageViews = new ArrayList<View>();
        // Insertion order is page order. Index 0 is the first menu page, which setCurrentItem(0)
        // shows first.
        pageViews.add(menuPage1);
        pageViews.add(menuPage2);
        pager.setAdapter(new ViewPagerAdapter(pageViews));
        pager.setCurrentItem(0);


        // 报警输出
        alarmOutputList = (ListView) findViewById(R.id.realplayer_alarm_output_listview);

        middleLayout = (LinearLayout) findViewById(R.id.realplay_middle);

        alarmOutputLayout = (LinearLayout) findViewById(R.id.realplayer_alarm_output);

        alarmOutputDevName = (TextView)findViewById(R.id.realplayer_alarm_output_devname);

        alarmOutputType = (TextView) findViewById(R.id.alarm_output_type);

        alarmOutputProgress = (ProgressBar) findViewById(R.id.alarm_output_progress);//进度条

        alarmOutputLoading = (RelativeLayout)findViewById(R.id.alarm_output_loading);

        initRemainingViews();
    }

    private void setListeners() {

        /*
         * navigation
		 */
        NavigationClickListener navigationListener = new NavigationClickListener();

        navBar.getBtn_left().setOnClickListener(navigationListener);
        navBar.getBtn_right().setOnClickListener(navigationListener);

        // 窗口切换
        SwitchClickListener switchListener = new SwitchClickListener();
        layout1Button.setOnClickListener(switchListener);
        layout4Button.setOnClickListener(switchListener);
        layout9Button.setOnClickListener(switchListener);
        layout16Button.setOnClickListener(switchListener);

        // A single listener instance serves both the bottom menu items and the landscape toolbar
        // buttons.
        MenuClickListener menuListener = new MenuClickListener();

        menuItem1Layout.setOnClickListener(menuListener);
        //录像
        recordButton.setOnClickListener(menuListener);

        menuItem2Layout.setOnClickListener(menuListener);
        //抓图
        photoButton.setOnClickListener(menuListener);

        menuItem3Layout.setOnClickListener(menuListener);

        menuItem4Layout.setOnClickListener(menuListener);

        menuItem5Layout.setOnClickListener(menuListener);

        menuItem6Layout.setOnClickListener(menuListener);

        menuItem7Layout.setOnClickListener(menuListener);

        menuItem8Layout.setOnClickListener(menuListener);
        //语音
        audioButton.setOnClickListener(menuListener);

        menuItem9Layout.setOnClickListener(menuListener);

        menuItem10Layout.setOnClickListener(menuListener);
        //收藏
        favorButton.setOnClickListener(menuListener);
        //关闭按钮

        CloseClickListener closeListener = new CloseClickListener();
        // The toolbar close button and the close image button go through the same path. Both are
        // subject to the idle-pager check.
        closeImageButton.setOnClickListener(closeListener);
        closeButton.setOnClickListener(closeListener);

    }

    /**
     * All three listener fields must be assigned before this runs, because they are attached here
     * once. A null listener would leave those buttons without handlers. ptzPanel must also be
     * bound, since it is hidden at the end.
     */
    private void initPtzViews()
    {
        ptzFocusBtn = (ImageView) findViewById(R.id.realplayer_ptzbtn_focus);
        ptzDownIcon = (ImageView) findViewById(R.id.realplayer_ptzbtn_zoom);
        ptzLeftIcon = (ImageView) findViewById(R.id.realplayer_ptzbtn_ris);
        ptzPatternBtn = (ImageView) findViewById(R.id.realplayer_ptzbtn_pattern);
        ptzCrzBtn = (ImageView) findViewById(R.id.realplayer_ptzbtn_crz);
        ptzPresetBtn = (ImageView) findViewById(R.id.realplayer_ptzbtn_preset);

        ptzFocusBtn.setOnClickListener(clickListener);
        ptzDownIcon.setOnClickListener(clickListener);
        ptzLeftIcon.setOnClickListener(clickListener);
        ptzPatternBtn.setOnClickListener(clickListener);
        ptzCrzBtn.setOnClickListener(clickListener);
        ptzPresetBtn.setOnClickListener(clickListener);

        focusLayout = (LinearLayout) findViewById(R.id.realplayer_ptzbtn_step_set);
        focusNearIcon = (ImageView) findViewById(R.id.realplayer_ptzbtn_step_u);
        focusFarIcon = (ImageView) findViewById(R.id.realplayer_ptzbtn_step_d);
        stepText = (TextView) findViewById(R.id.realplayer_ptzbtn_step_tv);
        focusNearIcon.setOnClickListener(actionClickListener);
        focusFarIcon.setOnClickListener(actionClickListener);

        focusPanel = (LinearLayout) findViewById(R.id.realplayer_ptzbtn_focus_set);
        autoFocusBtn = (ImageView) findViewById(R.id.realplayer_ptzbtn_autofocus);
        focusUpBtn = (ImageView) findViewById(R.id.realplayer_ptzbtn_focus_u);
        focusDownBtn = (ImageView) findViewById(R.id.realplayer_ptzbtn_focus_d);
        autoFocusBtn.setOnClickListener(actionClickListener);
        // These controls get touch listeners rather than click listeners, so they receive both
        // press and release events.
        focusUpBtn.setOnTouchListener(ptzTouchListener);
        focusDownBtn.setOnTouchListener(ptzTouchListener);

        wiperLayout = (LinearLayout) findViewById(R.id.realplayer_ptzbtn_zoom_set);
        wiperIcon = (ImageView) findViewById(R.id.realplayer_ptzbtn_zoom_u);
        lightIcon = (ImageView) findViewById(R.id.realplayer_ptzbtn_zoom_d);
        wiperIcon.setOnTouchListener(ptzTouchListener);
        lightIcon.setOnTouchListener(ptzTouchListener);

        lightLayout = (LinearLayout) findViewById(R.id.realplayer_ptzbtn_ris_set);
        lightOnIcon = (ImageView) findViewById(R.id.realplayer_ptzbtn_ris_u);
        lightOffIcon = (ImageView) findViewById(R.id.realplayer_ptzbtn_ris_d);
        lightOnIcon.setOnTouchListener(ptzTouchListener);
        lightOffIcon.setOnTouchListener(ptzTouchListener);

        patternPanel = (LinearLayout) findViewById(R.id.realplayer_ptzbtn_pattern_set);
        patternPicker = (NumberPicker) findViewById(R.id.realplayer_ptzbtn_pattern_point);
        patternStart = (TextView) findViewById(R.id.realplayer_ptzbtn_pattern_start);
        patternEnd = (TextView) findViewById(R.id.realplayer_ptzbtn_pattern_end);

        patternPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {
                // Holds the last picked value. It stays 0, the field default, until the user moves
                // the picker.
                patternPoint = newVal;
            }
        });
        patternStart.setOnClickListener(actionClickListener);
        patternEnd.setOnClickListener(actionClickListener);

        crzPanel = (LinearLayout) findViewById(R.id.realplayer_ptzbtn_crz_set);
        crzPicker = (NumberPicker) findViewById(R.id.realplayer_ptzbtn_crz_point);
        crzStart = (TextView) findViewById(R.id.realplayer_ptzbtn_crz_start);
        cruiseLabel = (TextView) findViewById(R.id.realplayer_ptzbtn_crz_end);
        crzPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {
                // Same as the pattern picker: the field stays 0 until the picker is moved.
                cruiseSpeed = newVal;
            }
        });
        crzStart.setOnClickListener(actionClickListener);
        cruiseLabel.setOnClickListener(actionClickListener);

        cruiseLayout = (LinearLayout) findViewById(R.id.realplayer_ptzbtn_preset_set);
        cruiseList = (HorizontalListView) findViewById(R.id.realplayer_ptzbtn_preset_gl);

        presetViews = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(this);
        // One view per preset, 1 to 255, inflated once up front. selectPreset indexes this list
        // directly by list position.
        for(int i = 1; i <= 255; i++)
        {
            View v = inflater.inflate(R.layout.realplayer_ptzbtn_preset_item, null);
            presetViews.add(v);
        }
        presetAdapter = new PresetAdapter();
        cruiseList.setAdapter(presetAdapter);
        cruiseList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                selectPreset(position);

                // List positions are zero-based but preset numbers start at 1, so position 0 calls
                // preset 1 and the last of the 255 items calls preset 255.
                int presetNo = position + 1;
                PlayWindow win = getSelectedWindow();
                // Nothing is sent and no toast appears unless the selected window has both a
                // channel and a device.
                if(win != null && win.getChannel() != null && win.getChannel().getDevice() != null)
                {
                    int deviceId = win.getChannel().getDevice().getDeviceIndex();
                    // The logic layer gets the channel number minus one, so a channel numbered 3
                    // is sent as 2. The same conversion is repeated in the long-press handlers
                    // below.
                    int channelNo = win.getChannel().getChannelNo() - 1;
                    logic.ptzCallPreset(deviceId, channelNo, presetNo);
                    Logger.i("dev_20171208", "调用预置点 = " + presetNo);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.ptz_callpreset) + presetNo, Toast.LENGTH_SHORT).show();
                }
            }
        });
        cruiseList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                selectPreset(position);

                DisplayMetrics d = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(d);
                int maxWidth = d.widthPixels;
                int maxHeight = d.heightPixels;

                int[] location = new int[2];
                view.getLocationOnScreen(location);
                PointF p = cruiseList.getOnLongPressCoord();
                DensityUtils.dip2px(context, 70.0);
                int width = DensityUtils.dip2px(context, 80.0);

                // Gravity is BOTTOM, so lp.y counts up from the screen's bottom edge. The touch
                // point on screen is the view's top plus p.y. Example: height 1920, view top 1500,
                // p.y 40 gives bY 380, which puts the dialog's bottom at the touch point.
                int bY = maxHeight - (int)(location[1] + p.y);
                // Shifts the popup 16dp to the right of the touch. At density 3 this is 48 px.
                int bX = DensityUtils.dip2px(context, 16.0);

                // Example: width 1080, p.x 700, bX 48, popup width 240 (80dp at density 3). 748 is
                // past 540, so pX2 = 748 - 240 = 508. At p.x 300, pX2 stays 348.
                int pX1 = (int)(p.x + bX);
                // Past the middle of the screen the popup opens to the left of the touch point
                int pX2 = p.x + bX > maxWidth / 2 ? (int)(p.x + bX - width) : pX1;
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                View v = inflater.inflate(R.layout.ptz_point, null);

                // The dialog is shown first and its window adjusted afterwards. With LEFT|BOTTOM
                // gravity, lp.x and lp.y are offsets from the left and bottom edges.
                confirmDialog = new AlertDialog.Builder(context, R.style.ptz_longclick_dialog).show();
                Window window = confirmDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
                lp.y = bY;
                lp.x = pX2;
                window.setAttributes(lp);
                window.setContentView(v);
                // A dim amount of zero keeps the video behind the popup fully visible.
                window.setDimAmount(0f);
                confirmDialog.setCanceledOnTouchOutside(true);

                PlayWindow win = getSelectedWindow();
                // Captured by both button handlers. Each long press builds a new dialog bound to
                // its own preset number.
                final int presetNo = position + 1;

                TextView callPresetButton = (TextView)(v.findViewById(R.id.realplayer_ptzbtn_preset_call));
                callPresetButton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        if(win != null && win.getChannel() != null && win.getChannel().getDevice() != null)
                        {
                            int deviceId = win.getChannel().getDevice().getDeviceIndex();
                            int channelNo = win.getChannel().getChannelNo() - 1;
                            logic.ptzCallPreset(deviceId, channelNo, presetNo);
                            Logger.i("dev_20171208", "调用预置点 = " + presetNo);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.ptz_callpreset) + presetNo, Toast.LENGTH_SHORT).show();
                        }
                        if(confirmDialog != null && confirmDialog.isShowing())
                        {
                            confirmDialog.dismiss();
                        }
                    }
                });
                TextView saveButton = (TextView)(v.findViewById(R.id.realplayer_ptzbtn_preset_save));
                saveButton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        if(win != null && win.getChannel() != null)
                        {
                            int deviceId = win.getChannel().getDevice().getDeviceIndex();
                            int channelNo = win.getChannel().getChannelNo() - 1;
                            logic.ptzSetPreset(deviceId, channelNo, presetNo);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.ptz_setpreset) + presetNo, Toast.LENGTH_SHORT).show();
                            // Records the preset number of the last save request that was sent.
                            pendingPreset = presetNo;
                        }
                        if(confirmDialog != null && confirmDialog.isShowing())
                        {
                            confirmDialog.dismiss();
                            confirmDialog = null;
                        }
                    }
                });
                return false;
            }
        });
        // The PTZ panel starts hidden. setPanelsVisible shows it again only while ptzMode is set.
        ptzPanel.setVisibility(View.GONE);
        // The PTZ listeners name the zoom, iris, preset and cruise controls differently.
        zoomPanel = wiperLayout;
        irisPanel = lightLayout;
        presetPanel = cruiseLayout;
        cruisePanel = crzPanel;
        zoomUpBtn = wiperIcon;
        zoomDownBtn = lightIcon;
        irisUpBtn = lightOnIcon;
    }

    /**
     * Moves the highlight from the adapter's current selection to newIndex. An index of -1 or one
     * outside the list is treated as nothing to clear. newIndex itself must be 0 to 254, or get()
     * throws.
     */
    private void selectPreset(int newIndex)
    {
        int index = presetAdapter.getSelectedIndex();
        Logger.i("dev_20180104", "selectItem =" + index);
        if(index != -1 && index >= 0 && index < presetViews.size())
        {
            View oldView = presetViews.get(index);
            LinearLayout ll = (LinearLayout) oldView.findViewById(R.id.realplayer_ptzbtn_preset);
            ll.setBackgroundResource(R.drawable.select_default);
        }

        View currentView = presetViews.get(newIndex);
        LinearLayout currentll = (LinearLayout) currentView.findViewById(R.id.realplayer_ptzbtn_preset);
        currentll.setBackgroundResource(R.drawable.select_border);

        presetAdapter.setSelectedIndex(newIndex);
    }


    /**
     * Every button is reset to its plain icon and all six sub-panels are closed before one is
     * reopened. At most one panel is ever open. Passing isShow false, or a layout not among the
     * six, leaves all of them closed.
     */
    private void setPtzPanel(LinearLayout ll, boolean isShow)
    {
        ptzFocusBtn.setImageResource(R.drawable.realplayer_ptzbtn_focus_g);
        ptzDownIcon.setImageResource(R.drawable.realplayer_ptzbtn_zoom_g);
        ptzLeftIcon.setImageResource(R.drawable.realplayer_ptzbtn_ris_g);
        ptzPatternBtn.setImageResource(R.drawable.realplayer_ptzbtn_pattern_g);
        ptzCrzBtn.setImageResource(R.drawable.realplayer_ptzbtn_crz_g);
        ptzPresetBtn.setImageResource(R.drawable.realplayer_ptzbtn_preset_g);

        focusPanel.setVisibility(View.GONE);
        wiperLayout.setVisibility(View.GONE);
        lightLayout.setVisibility(View.GONE);
        patternPanel.setVisibility(View.GONE);
        crzPanel.setVisibility(View.GONE);
        cruiseLayout.setVisibility(View.GONE);

        if(ll == focusPanel)
        {
            if(isShow)
            {
                focusPanel.setVisibility(View.VISIBLE);
                ptzFocusBtn.setImageResource(R.drawable.realplayer_ptzbtn_focus_b);
            }
            else
            {
                focusPanel.setVisibility(View.GONE);
            }
        }
        if(ll == wiperLayout)
        {
            if(isShow)
            {
                wiperLayout.setVisibility(View.VISIBLE);
                ptzDownIcon.setImageResource(R.drawable.realplayer_ptzbtn_zoom_b);
            }
            else
            {
                wiperLayout.setVisibility(View.GONE);
            }
        }
        if(ll == lightLayout)
        {
            if(isShow)
            {
                lightLayout.setVisibility(View.VISIBLE);
                ptzLeftIcon.setImageResource(R.drawable.realplayer_ptzbtn_ris_b);
            }
            else
            {
                lightLayout.setVisibility(View.GONE);
            }
        }
        if(ll == patternPanel)
        {
            if(isShow)
            {
                patternPanel.setVisibility(View.VISIBLE);
                ptzPatternBtn.setImageResource(R.drawable.realplayer_ptzbtn_pattern_b);
            }
            else
            {
                patternPanel.setVisibility(View.GONE);
            }
        }
        if(ll == crzPanel)
        {
            if(isShow)
            {
                crzPanel.setVisibility(View.VISIBLE);
                ptzCrzBtn.setImageResource(R.drawable.realplayer_ptzbtn_crz_b);
            }
            else
            {
                crzPanel.setVisibility(View.GONE);
            }
        }
        if(ll == cruiseLayout)
        {
            if(isShow)
            {
                cruiseLayout.setVisibility(View.VISIBLE);
                ptzPresetBtn.setImageResource(R.drawable.realplayer_ptzbtn_preset_b);
            }
            else
            {
                cruiseLayout.setVisibility(View.GONE);
            }
        }
        // The step controls show only while no PTZ sub-panel is open
        if(focusPanel.getVisibility() == View.VISIBLE ||
                wiperLayout.getVisibility() == View.VISIBLE ||
                lightLayout.getVisibility() == View.VISIBLE ||
                patternPanel.getVisibility() == View.VISIBLE ||
                crzPanel.getVisibility() == View.VISIBLE ||
                cruiseLayout.getVisibility() == View.VISIBLE)
        {
            focusLayout.setVisibility(View.GONE);
        }
        else
        {
            focusLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * visible true means hiding the normal controls: toolbar, nav bar, title and list go, and the
     * bottom panel and dimmed overlay take their place. false restores the controls and highlights
     * the layout button matching windowCount.
     */
    private void setPanelsVisible(boolean visible)
    {
        if(visible == false)
        {
            layout1Button.setBackgroundResource(R.drawable.channelx1);
            layout4Button.setBackgroundResource(R.drawable.channelx4);
            layout9Button.setBackgroundResource(R.drawable.channelx9);
            layout16Button.setBackgroundResource(R.drawable.channelx16);
            // Only counts of 1, 4, 9 and 16 get a highlighted button. Any other count leaves all
            // four buttons plain.
            if(windowCount == 1)
            {
                layout1Button.setBackgroundResource(R.drawable.channelx1_c);
            }
            else if(windowCount == 4)
            {
                layout4Button.setBackgroundResource(R.drawable.channelx4_c);
            }
            else if(windowCount == 9)
            {
                layout9Button.setBackgroundResource(R.drawable.channelx9_c);
            }
            else if(windowCount == 16)
            {
                layout16Button.setBackgroundResource(R.drawable.channelx16_c);
            }
        }

        if(visible == false)
        {
            if(bottomToolLayout.getVisibility() == View.GONE)
            {
                bottomToolLayout.setVisibility(View.VISIBLE);
            }

            if(alarmDefaultLayout.getVisibility() == View.GONE)
            {
                alarmDefaultLayout.setVisibility(View.VISIBLE);
            }

            if(navBar.getVisibility() == View.GONE)
            {
                navBar.setVisibility(View.VISIBLE);
            }

            if(titleText.getVisibility() == View.GONE)
            {
                titleText.setVisibility(View.VISIBLE);
            }

            if(bottomPanel.getVisibility() == View.VISIBLE)
            {
                bottomPanel.setVisibility(View.GONE);
            }

            if(listPanel.getVisibility() == View.GONE)
            {
                listPanel.setVisibility(View.VISIBLE);
            }

            if(ptzMode)
            {
                ptzPanel.setVisibility(View.VISIBLE);
                alarmDefaultLayout.setVisibility(View.GONE);
            }
            // Checked after ptzMode, so alarm output wins when both flags are set and the PTZ
            // panel is hidden again.
            if(alarmOutputMode)
            {
                alarmDefaultLayout.setVisibility(View.GONE);
                alarmOutputLayout.setVisibility(View.VISIBLE);
                ptzPanel.setVisibility(View.GONE);
            }
        }
        else
        {
            if(bottomToolLayout.getVisibility() == View.VISIBLE)
            {
                bottomToolLayout.setVisibility(View.GONE);
            }
            // 云台面板处理
            if(ptzPanel.getVisibility() == View.VISIBLE)
            {
                ptzPanel.setVisibility(View.GONE);
            }

            if(alarmDefaultLayout.getVisibility() == View.VISIBLE)
            {
                alarmDefaultLayout.setVisibility(View.GONE);
            }

            if(navBar.getVisibility() == View.VISIBLE)
            {
                navBar.setVisibility(View.GONE);
            }

            if(titleText.getVisibility() == View.VISIBLE)
            {
                titleText.setVisibility(View.GONE);
            }

            if(bottomPanel.getVisibility() == View.GONE)
            {
                bottomPanel.setVisibility(View.VISIBLE);
            }

            if(listPanel.getVisibility() == View.VISIBLE)
            {
                listPanel.setVisibility(View.GONE);
            }

            // A popup left open would remain over the bottom panel, so it is closed with the other
            // controls.
            if(popupMenu != null && popupMenu.isShowing())
            {
                Logger.i("dev_20180227", "显示中 ");
                popupMenu.dismiss();
            }
        }

        setWindowAlpha(visible);
    }

    /**
     * Sets the overlay alpha on every window that has a play view: 0.48 when visible is true, 0.18
     * otherwise. A null or empty window list changes nothing.
     */
    private void setWindowAlpha(boolean visible)
    {
        float alpha = 0.48f;
        if(visible == false)
        {
            alpha = 0.18f;
        }
        if(windowList != null && windowList.size() > 0)
        {
            for(PlayWindow win : windowList)
            {
                if(win.getPlayView() != null)
                {
                    win.getPlayView().overlayAlpha = alpha;
                }
            }
        }
    }

    /**
     * Always walks 16 slots whatever the layout, using 1-based slot numbers. With 3 channels,
     * slots 4 to 16 get the thumbnail shown and slots 1 to 3 hide it. Message, loading, control
     * and overlay are cleared on every slot.
     */
    private void initWindowStates()
    {
        for(int i = 1; i <= 16; i++)
        {
            if(i > channelList3.size())
            {
                setThumbnailVisible(i, true);
            }
            else
            {
                setThumbnailVisible(i, false);
            }

            setMessageVisible(i, false);
            setLoadingVisible(i, false);
            setControlVisible(i, false);
            setOverlayVisible(i, false);
        }
    }

    /**
     * Builds five identical page views for the looping adapter. A count other than 1, 4, 9 or 16
     * adds no views, and the adapter gets an empty list. channelCount2 comes from allChannels, not
     * from count.
     */
    private void initChannelPager(int count)
    {
        pageViews2 = new ArrayList<View>();
        channelCount2 = allChannels.size();
        for(int i = 0; i < 5; i++)
        {
            if(count == 1)
            {
                View view = (View) getLayoutInflater().inflate(R.layout.activity_realplayer_win01, null);
                pageViews2.add(view);
            }
            else if(count == 4)
            {
                View view = (View) getLayoutInflater().inflate(R.layout.activity_realplayer_win04, null);
                pageViews2.add(view);
            }
            else if(count == 9)
            {
                View view = (View) getLayoutInflater().inflate(R.layout.activity_realplayer_win09, null);
                pageViews2.add(view);
            }
            else if(count == 16)
            {
                View view = (View) getLayoutInflater().inflate(R.layout.activity_realplayer_win16, null);
                pageViews2.add(view);
            }
        }
        viewPager.setLastValue(-1);
        pagerAdapter = new LoopPagerAdapter(pageViews2);
        viewPager.setAdapter(pagerAdapter);

        // Windows are set up for index 0 before the pager jumps. Per-slot states are reset after
        // the jump.
        initWindowView(0);
        // Starting at 5000 rather than 0 lets the pager swipe backwards as well as forwards.
        viewPager.setCurrentItem(5000);
        initWindowStates();
        viewPager.setChangeViewCallback(new PageCallback());
        viewPager.setOnTouchListener(new PinchTouchListener());
    }

    /**
     * Every channel in channelList3 must have a device, or getDeviceId throws. A device that
     * appears under several channels is queried once per channel.
     */
    private void loadDeviceSettings()
    {
        for(ChannelInfo channel : channelList3)
        {
            queryAlarmDefence(channel.getDevice().getDeviceIndex());
        }

        DeviceSettings deviceSettings = SettingDbManager.getSetting();
        deviceType = deviceSettings.getHardDecode();
        playState = deviceSettings.getMonitorAudio();
        dragOffsetX = deviceSettings.getBetter();
        audioMode = deviceSettings.getAlarmAudio();
        streamType = deviceSettings.getStream();
        lastOrientation = deviceSettings.getSaveAlbum();

        // Only a playState of 1 counts as on. landscape must already be set, because it picks
        // which pair of indicators is updated.
        if(playState == 1)
        {
            if(!landscape)
            {
                showSoundOn();
            }
            else
            {
                showAudioOn();
            }
        }
        else
        {
            if(!landscape)
            {
                showSoundOff();
            }
            else
            {
                showAudioOff();
            }
        }
    }

    //通道点击监听
    private class ChannelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Button ids are matched as decimal text against buttonChannels. Buttons not
            // registered there do nothing.
            if (buttonChannels.containsKey(id + "")) {
                String channelId = buttonChannels.get(id + "");
                int ChannelId = HandlerUtils.parseInt(channelId, 0);
                startPlayByIndex(ChannelId);
            }

        }
    }


    private void setAddButtonClickListeners() {
        View.OnClickListener addButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long l = v.getId();
                String longString = l + "";
                // The tapped button's window is selected before any check, so even a blocked tap
                // moves the selection.
                if (addButtonIndexes.containsKey(longString)) {
                    Object addIndex = addButtonIndexes.get(longString);
                    int addIndexInt = HandlerUtils.toInt(addIndex, -1);
                    selectedWindow = addIndexInt;
                    selectWindow(selectedWindow);
                }


                PlayWindow selectedPlayWindow = getSelectedWindow();
                // The picker opens only for an empty window. A window that already has a channel
                // just stays selected.
                if (selectedPlayWindow == null || selectedPlayWindow.getChannel() != null) {
                    return;
                }
                // Recording and talking each block the picker with their own message, and
                // recording is checked first.
                if (recording) {
                    ToastUtils.show(context, R.string.alertMsg39);
                    return;
                } else if (isTalking) {
                    ToastUtils.show(context, R.string.stop_talk);
                    return;
                }

                // The flag is set before launching, so repeated taps cannot start a second picker
                // until it is cleared.
                if (!isOpeningDeviceList && windowList != null) {
                    isOpeningDeviceList = true;
                    firstRestart = false;
                    // The picker's result comes back through onActivityResult with request code 1.
                    Intent mIntent = new Intent(
                            RealPlayerActivity.this, DeviceManageActivityTwo.class);


                    // The extra named fromMainActivity carries audioEnabled.
                    mIntent.putExtra("fromMainActivity", audioEnabled);
                    Logger.i("dbg_20170111", "isFromHome=" + audioEnabled);
                    mIntent.putExtra("IsRealPlayer", "RealPlayerActivity");
                    mIntent.putExtra("DevicesList", true);
                    mIntent.putExtra("DevFavorite", true);
                    mIntent.putExtra("ChanFavorite", true);
                    mIntent.putExtra("FavoriteRealPlay", true);
                    mIntent.putExtra("DevHistory", true);
                    mIntent.putExtra("IsSingleChannel", false);
                    mIntent.putExtra("IsSingleDevice", false);
                    // The cast requires channelList3 to be a Serializable list such as ArrayList.
                    // Another List type throws ClassCastException here, while null passes.
                    mIntent.putExtra("RealPlayerActivity", (Serializable) channelList3);
                    mIntent.putExtra("DisplayWinCount", Integer.valueOf(windowCount));
                    //设置窗格总数 startActivityForResult:获得新窗口的处理结果
                    startActivityForResult(mIntent, 1);

                }
            }
        };

        Set<Map.Entry<String, ImageView>> entries = channelAddButtons.entrySet();
        for (Map.Entry<String, ImageView> entry : entries) {
            // Every stored button must be non-null, since setOnClickListener is called on each
            // one.
            ImageView value = entry.getValue();
            String key = entry.getKey();
            value.setOnClickListener(addButtonClickListener);
        }
    }

    // 8kHz 单声道 16 位 PCM 流式播放
    private void startAudioTrack() {
        try {
            // This local shadows the streamType field, so the video stream type is left untouched.
            int streamType = AudioManager.STREAM_MUSIC;
            int sampleRateInHz = 8000;
            int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            // At 8000 samples per second, mono, 2 bytes per sample, the track consumes 16000 bytes
            // per second. So 20 ms of audio is 160 samples or 320 bytes. The buffer is the
            // platform minimum for this format.
            int bufferSizeInBytes =
                    AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
            int mode = AudioTrack.MODE_STREAM;
            // In stream mode the track plays only what is later passed to write, so audio must be
            // fed continuously after play.
            audioTrack = new AudioTrack(streamType, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes, mode);
            // If getMinBufferSize reports an error, the constructor throws and audioTrack keeps
            // its previous value. If play fails, the new track is already assigned. Either way the
            // exception is only printed.
            audioTrack.play();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void refreshWindows() {

        int tempStreamType = streamType;
        // Any multi-window layout forces stream type 1 on every window. Only the single-window
        // layout uses the streamType field.
        if (windowCount > 1) {
            tempStreamType = 1;
        }

        HashMap<String, String> removeMap = new HashMap<String, String>();

        // alarmType on each channel is used as its 1-based window slot. Values above zero are
        // already placed, and they are reserved first so that new channels never land on them.
        if (channelList3 != null) {//ChanList不为空
            //查找已经占用
            for (ChannelInfo channel : channelList3) {
                int alarmType = channel.getAlarmType();
                if (alarmType > 0) {
                    removeMap.put(alarmType+"", alarmType+"");
                }
            }
            for (ChannelInfo channel : channelList3) {
                int alarmType = channel.getAlarmType();
                if (alarmType > 0) {
                    continue;
                }
                // A channel without a slot takes the lowest window number from 1 to windowCount
                // that is not yet taken. Example with windowCount 4 and channel slots 2, 0, 0: the
                // first pass reserves 2, then the second channel gets 1 and the third gets 3.
                int index;
                if (removeMap != null && removeMap.size() > 0) {
                    for (index = 1; index <= windowCount; index++) {
                        if (!removeMap.containsKey(index+"")) {
                            removeMap.put(index+"", index+"");
                            break;
                        }
                    }
                    // 没有空闲窗格时保留原值
                    if (index > windowCount) {
                        index = alarmType;
                    }
                }

                else {
                    removeMap.put(1+"", 1+"");
                    index = 1;
                }
                channel.setAlarmType(index);
            }
        }
        if (windowList == null) {
            windowList = new ArrayList<PlayWindow> ();
        }


        //初始化窗格
        int count = windowList.size();
        // The window list only grows here. Windows left over from a larger earlier count are kept,
        // and they still receive the stream type below.
        if (count < windowCount) {
            for (int i = (count); i < windowCount; i++) {
                PlayWindow window = new PlayWindow();
                windowList.add(window);

            }
        }

        for (PlayWindow window : windowList) {
            window.setStreamType(tempStreamType);
        }

        // channelWindowIds is keyed by the 1-based window number as text. A window with no entry,
        // or whose view or renderer is missing, keeps whatever it had before.
        for (int i = 0; i < windowCount; i++) {
            if (channelWindowIds.containsKey(""+(i+1))) {
                String channelId = channelWindowIds.get((i+1)+"");
                if (!surfaceViews.containsKey(channelId)) {
                    continue;
                }
                GLSurfaceView glSurfaceView = surfaceViews.get(channelId);
                YuvFrameRenderer yuvFrameRenderer = yuvRenderers2.get(channelId);
                if (yuvFrameRenderer == null || glSurfaceView == null) {
                    continue;
                }
                windowList.get(i).setRenderer(yuvFrameRenderer);
                windowList.get(i).setSurfaceView(glSurfaceView);
            }
        }

        updateViewVisibility();

        int displayWindowCount;

        // Only the first windowCount channels of the list are placed, even if later ones hold a
        // slot.
        if (channelList3.size() > windowCount) {
            displayWindowCount = windowCount;
        } else {
            displayWindowCount = channelList3.size(); //实际窗口数量
        }
        //填充窗格
        if (displayWindowCount > 0) {

            for (int i = 0; i < displayWindowCount; i++) {
                int alarmType = channelList3.get(i).getAlarmType();
                // Each channel goes to the window at its slot minus one. A slot above the list
                // size is skipped.
                if (windowList.size() >= alarmType) {
                    PlayWindow window = windowList.get(alarmType - 1);

                    window.setChannel(channelList3.get(i));
                    window.setDeviceId(channelList3.get(i).getDevice().getDeviceIndex());
                    window.setChannelNo(channelList3.get(i).getChannelNo());
                    window.setPlayState(-1);
                }

            }
        }

        // This runs last so that the selection and the defence button reflect the windows just
        // filled.
        resetSelectedWindow();

    }

    private void resetSelectedWindow() {


        // With several windows, a selection from 1 to windowCount is kept and anything else falls
        // back to 1. A single window is always selected as 1.
        if (windowCount > 1) {
            if (selectedWindow > 0 && selectedWindow <= windowCount) {
                selectWindow(selectedWindow);
            } else {
                selectedWindow = 1;
                selectWindow(selectedWindow);
            }
        } else {
            selectedWindow = 1;
            selectWindow(selectedWindow);
        }

        //更新按钮
        updateDefenceButtonColor();
    }


    private void updateDefenceButtonColor() {
        try {
            PlayWindow playWindow = getSelectedWindow();
            if (playWindow != null && playWindow.getChannel() != null && playWindow.getChannel().getDevice()!=null) {
                // A device with no entry in alarmStates makes intValue throw. That lands in the
                // catch block and gives the light grey colour.
                Integer integer = alarmStates.get(playWindow.getChannel().getDevice().getDeviceIndex());
                int defenceAreaEnalbe = integer.intValue();
                Logger.i("dbg_20180508","m_defenceAreaEnalbe = "+alarmStates.size()+" defenceAreaEnalbe = "+defenceAreaEnalbe);
                // -1 is light grey, 0 is mid grey and 1 is blue. Any other value leaves the
                // previous colours in place.
                if (defenceAreaEnalbe == -1) {
                    defenceAlarmButton.setColorFilter(Color.rgb(213, 213, 213));
                    defenceAlarmText.setTextColor(Color.rgb(213, 213, 213));
                } else if (defenceAreaEnalbe == 0) {
                    defenceAlarmButton.setColorFilter(Color.rgb(151, 151, 151));
                    defenceAlarmText.setTextColor(Color.rgb(151, 151, 151));
                } else if (defenceAreaEnalbe == 1) {
                    defenceAlarmButton.setColorFilter(Color.rgb(62, 155, 254));
                    defenceAlarmText.setTextColor(Color.rgb(62, 155, 254));
                }
            } else {
                defenceAlarmButton.setColorFilter(Color.rgb(213, 213, 213));
                defenceAlarmText.setTextColor(Color.rgb(213, 213, 213));
                Logger.i("dbg_20180508","m_defenceAreaEnalbe = "+alarmStates.size()+" 选中的为空 ");
            }

        } catch (Exception e) {
            e.printStackTrace();
            defenceAlarmButton.setColorFilter(Color.rgb(213, 213, 213));
            defenceAlarmText.setTextColor(Color.rgb(213, 213, 213));
            Logger.i("dbg_20180508","m_defenceAreaEnalbe = "+alarmStates.size()+" Exception ");
        }

    }


    // 按窗格数取 1、4、9、16 的布局
    private int getGridSize(int addWindowCount) {
        // Worked results: 1 gives 1; 2 to 4 keep the default 4; 5 to 9 give 9; 10 to 16 give 16;
        // values below 1 or above 16 give 1. A request smaller than windowCount returns
        // windowCount unchanged, so asking for 3 while showing 9 stays at 9. With both counts zero
        // the result is 4.
        int gridSize = 4;
        if (windowCount != 0 || addWindowCount != 0) {
            if (addWindowCount >= windowCount) {
                if (addWindowCount == 1) {
                    gridSize = 1;
                } else if (addWindowCount <= 1 || addWindowCount > 4) {
                    if (addWindowCount > 4 && addWindowCount <= 9) {
                        gridSize = 9;
                    } else if (addWindowCount > 9 && addWindowCount <= 16) {
                        gridSize = 16;
                    } else {
                        gridSize = 1;
                    }
                }
            } else {
                gridSize = windowCount;
            }
        }

        return gridSize;

    }

    private void bindAddButtonViews(View contentRoot) {
        channelAddButtons.clear();
        addButtonIndexes.clear();
        indexToAddButtonId.clear();
        // Only 1, 4, 9 and 16 fill the maps. Any other windowCount leaves them empty, so
        // setAddButtonClickListeners then finds no buttons.
        switch (windowCount) {
            case 1:
                // Each key must be the clicked view's getId() written as decimal text, because the
                // click handler looks buttons up that way. A key that differs from the id of the
                // view stored under it leaves that button selecting no window.
                channelAddButtons.put("2131689989", (ImageView) contentRoot.findViewById(R.id.addchannel1_activity_mostrealplayer));
                addButtonIndexes.put("2131689989", 1+"");

                break;
            case 4:
                channelAddButtons.put("2131689989", (ImageView) contentRoot.findViewById(R.id.addchannel1_activity_mostrealplayer));
                channelAddButtons.put("2131689998", (ImageView) contentRoot.findViewById(R.id.addchannel2_activity_mostrealplayer));
                channelAddButtons.put("2131690007", (ImageView) contentRoot.findViewById(R.id.addchannel3_activity_mostrealplayer));
                channelAddButtons.put("2131690015", (ImageView) contentRoot.findViewById(R.id.addchannel4_activity_mostrealplayer));


                addButtonIndexes.put("2131689989", 1+"");
                addButtonIndexes.put("2131689998", 2+"");
                addButtonIndexes.put("2131690007", 3+"");
                addButtonIndexes.put("2131690015", 4+"");



                break;
            case 9:
                channelAddButtons.put("2131689989", (ImageView) contentRoot.findViewById(R.id.addchannel1_activity_mostrealplayer));
                channelAddButtons.put("2131689998", (ImageView) contentRoot.findViewById(R.id.addchannel2_activity_mostrealplayer));
                channelAddButtons.put("2131690007", (ImageView) contentRoot.findViewById(R.id.addchannel3_activity_mostrealplayer));
                channelAddButtons.put("2131690015", (ImageView) contentRoot.findViewById(R.id.addchannel4_activity_mostrealplayer));
                channelAddButtons.put("2131690023", (ImageView) contentRoot.findViewById(R.id.addchannel5_activity_mostrealplayer));
                channelAddButtons.put("2131690031", (ImageView) contentRoot.findViewById(R.id.addchannel6_activity_mostrealplayer));
                channelAddButtons.put("2131690040", (ImageView) contentRoot.findViewById(R.id.addchannel7_activity_mostrealplayer));
                channelAddButtons.put("2131690048", (ImageView) contentRoot.findViewById(R.id.addchannel8_activity_mostrealplayer));
                channelAddButtons.put("2131690056", (ImageView) contentRoot.findViewById(R.id.addchannel9_activity_mostrealplayer));


                addButtonIndexes.put("2131689989", 1+"");
                addButtonIndexes.put("2131689998", 2+"");
                addButtonIndexes.put("2131690007", 3+"");
                addButtonIndexes.put("2131690015", 4+"");
                addButtonIndexes.put("2131690023", 5+"");
                addButtonIndexes.put("2131690031", 6+"");
                addButtonIndexes.put("2131690040", 7+"");
                addButtonIndexes.put("2131690048", 8+"");
                addButtonIndexes.put("2131690056", 9+"");

                break;
            case 16:
                channelAddButtons.put("2131689989", (ImageView) contentRoot.findViewById(R.id.addchannel1_activity_mostrealplayer));
                channelAddButtons.put("2131689998", (ImageView) contentRoot.findViewById(R.id.addchannel2_activity_mostrealplayer));
                channelAddButtons.put("2131690007", (ImageView) contentRoot.findViewById(R.id.addchannel3_activity_mostrealplayer));
                channelAddButtons.put("2131690015", (ImageView) contentRoot.findViewById(R.id.addchannel4_activity_mostrealplayer));
                channelAddButtons.put("2131690023", (ImageView) contentRoot.findViewById(R.id.addchannel5_activity_mostrealplayer));
                channelAddButtons.put("2131690031", (ImageView) contentRoot.findViewById(R.id.addchannel6_activity_mostrealplayer));
                channelAddButtons.put("2131690040", (ImageView) contentRoot.findViewById(R.id.addchannel7_activity_mostrealplayer));
                channelAddButtons.put("2131690048", (ImageView) contentRoot.findViewById(R.id.addchannel8_activity_mostrealplayer));
                channelAddButtons.put("2131690056", (ImageView) contentRoot.findViewById(R.id.addchannel9_activity_mostrealplayer));
                channelAddButtons.put("2131690064", (ImageView) contentRoot.findViewById(R.id.addchannel10_activity_mostrealplayer));
                channelAddButtons.put("2131690072", (ImageView) contentRoot.findViewById(R.id.addchannel11_activity_mostrealplayer));
                channelAddButtons.put("2131690080", (ImageView) contentRoot.findViewById(R.id.addchannel12_activity_mostrealplayer));
                channelAddButtons.put("2131690090", (ImageView) contentRoot.findViewById(R.id.addchannel13_activity_mostrealplayer));
                channelAddButtons.put("2131690098", (ImageView) contentRoot.findViewById(R.id.addchannel14_activity_mostrealplayer));
                channelAddButtons.put("2131690106", (ImageView) contentRoot.findViewById(R.id.addchannel15_activity_mostrealplayer));
                channelAddButtons.put("2131690114", (ImageView) contentRoot.findViewById(R.id.addchannel16_activity_mostrealplayer));
                addButtonIndexes.put("2131689989", 1+"");
                addButtonIndexes.put("2131689998", 2+"");
                addButtonIndexes.put("2131690007", 3+"");
                addButtonIndexes.put("2131690015", 4+"");
                addButtonIndexes.put("2131690023", 5+"");
                addButtonIndexes.put("2131690031", 6+"");
                addButtonIndexes.put("2131690040", 7+"");
                addButtonIndexes.put("2131690048", 8+"");
                addButtonIndexes.put("2131690056", 9+"");
                addButtonIndexes.put("2131690064", 10+"");
                addButtonIndexes.put("2131690072", 11+"");
                addButtonIndexes.put("2131690080", 12+"");
                addButtonIndexes.put("2131690090", 13+"");
                addButtonIndexes.put("2131690098", 14+"");
                addButtonIndexes.put("2131690106", 15+"");
                addButtonIndexes.put("2131690114", 16+"");


                break;
            default:
                break;
        }
        // Window numbers are distinct, so the inverted map from number to button id loses no
        // entry.
        Set<Map.Entry<String,String>> entries = addButtonIndexes.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String  key = entry.getValue().toString();
            String value = entry.getKey();
            indexToAddButtonId.put(key, value);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void bindPlayViews() {
        // All sixteen play views are bound regardless of windowCount. They are looked up in the
        // activity's own layout rather than in contentRoot.
        playViews.clear();
        playViews.put("2131689877", findViewById(R.id.realplayer_playview01));//playview1
        playViews.put("2131689880", findViewById(R.id.realplayer_playview02));//playview2
        playViews.put("2131689882", findViewById(R.id.realplayer_playview03));//playview3
        playViews.put("2131689884", findViewById(R.id.realplayer_playview04));//playview4
        playViews.put("2131689887", findViewById(R.id.realplayer_playview05));//playview5
        playViews.put("2131689889", findViewById(R.id.realplayer_playview06));//playview6
        playViews.put("2131689891", findViewById(R.id.realplayer_playview07));//playview7
        playViews.put("2131689893", findViewById(R.id.realplayer_playview08));//playview8
        playViews.put("2131689896", findViewById(R.id.realplayer_playview09));//playview9
        playViews.put("2131689898", findViewById(R.id.realplayer_playview10));//playview10
        playViews.put("2131689900", findViewById(R.id.realplayer_playview11));//playview11
        playViews.put("2131689902", findViewById(R.id.realplayer_playview12));//playview12
        playViews.put("2131689905", findViewById(R.id.realplayer_playview13));//playview13
        playViews.put("2131689907", findViewById(R.id.realplayer_playview14));//playview14
        playViews.put("2131689909", findViewById(R.id.realplayer_playview15));//playview15
        playViews.put("2131689911", findViewById(R.id.realplayer_playview16));//playview16


    }

    private void bindWindowViews(View contentRoot) {
        windowViews.clear();
        windowIndexes.clear();
        indexToWindowId.clear();
        // Only 1, 4, 9 and 16 bind any window. Other counts leave all three maps empty and attach
        // no touch listeners.
        switch (windowCount) {
            case 1:
                windowViews.put("2131689981", contentRoot.findViewById(R.id.realplayer_win_01));
                windowIndexes.put("2131689981", 1+"");
                break;
            case 4:
                windowViews.put("2131689981", contentRoot.findViewById(R.id.realplayer_win_01));
                windowViews.put("2131689991", contentRoot.findViewById(R.id.realplayer_win_02));
                windowViews.put("2131690000", contentRoot.findViewById(R.id.realplayer_win_03));
                windowViews.put("2131690008", contentRoot.findViewById(R.id.realplayer_win_04));
                windowIndexes.put("2131689981", 1+"");
                windowIndexes.put("2131689991", 2+"");
                windowIndexes.put("2131690000", 3+"");
                windowIndexes.put("2131690008", 4+"");
                break;
            case 9:
                windowViews.put("2131689981", contentRoot.findViewById(R.id.realplayer_win_01));
                windowViews.put("2131689991", contentRoot.findViewById(R.id.realplayer_win_02));
                windowViews.put("2131690000", contentRoot.findViewById(R.id.realplayer_win_03));
                windowViews.put("2131690008", contentRoot.findViewById(R.id.realplayer_win_04));
                windowViews.put("2131690016", contentRoot.findViewById(R.id.realplayer_win_05));
                windowViews.put("2131690024", contentRoot.findViewById(R.id.realplayer_win_06));
                windowViews.put("2131690033", contentRoot.findViewById(R.id.realplayer_win_07));
                windowViews.put("2131690041", contentRoot.findViewById(R.id.realplayer_win_08));
                windowViews.put("2131690049", contentRoot.findViewById(R.id.realplayer_win_09));
                windowIndexes.put("2131689981", 1+"");
                windowIndexes.put("2131689991", 2+"");
                windowIndexes.put("2131690000", 3+"");
                windowIndexes.put("2131690008", 4+"");
                windowIndexes.put("2131690016", 5+"");
                windowIndexes.put("2131690024", 6+"");
                windowIndexes.put("2131690033", 7+"");
                windowIndexes.put("2131690041", 8+"");
                windowIndexes.put("2131690049", 9+"");

                break;
            case 16:
                windowViews.put("2131689981", contentRoot.findViewById(R.id.realplayer_win_01));
                windowViews.put("2131689991", contentRoot.findViewById(R.id.realplayer_win_02));
                windowViews.put("2131690000", contentRoot.findViewById(R.id.realplayer_win_03));
                windowViews.put("2131690008", contentRoot.findViewById(R.id.realplayer_win_04));
                windowViews.put("2131690016", contentRoot.findViewById(R.id.realplayer_win_05));
                windowViews.put("2131690024", contentRoot.findViewById(R.id.realplayer_win_06));
                windowViews.put("2131690033", contentRoot.findViewById(R.id.realplayer_win_07));
                windowViews.put("2131690041", contentRoot.findViewById(R.id.realplayer_win_08));
                windowViews.put("2131690049", contentRoot.findViewById(R.id.realplayer_win_09));
                windowViews.put("2131690057", contentRoot.findViewById(R.id.realplayer_win_10));
                windowViews.put("2131690065", contentRoot.findViewById(R.id.realplayer_win_11));
                windowViews.put("2131690073", contentRoot.findViewById(R.id.realplayer_win_12));
                windowViews.put("2131690082", contentRoot.findViewById(R.id.realplayer_win_13));
                windowViews.put("2131690091", contentRoot.findViewById(R.id.realplayer_win_14));
                windowViews.put("2131690099", contentRoot.findViewById(R.id.realplayer_win_15));
                windowViews.put("2131690107", contentRoot.findViewById(R.id.realplayer_win_16));
                windowIndexes.put("2131689981", 1+"");
                windowIndexes.put("2131689991", 2+"");
                windowIndexes.put("2131690000", 3+"");
                windowIndexes.put("2131690008", 4+"");
                windowIndexes.put("2131690016", 5+"");
                windowIndexes.put("2131690024", 6+"");
                windowIndexes.put("2131690033", 7+"");
                windowIndexes.put("2131690041", 8+"");
                windowIndexes.put("2131690049", 9+"");
                windowIndexes.put("2131690057", 10+"");
                windowIndexes.put("2131690065", 11+"");
                windowIndexes.put("2131690073", 12+"");
                windowIndexes.put("2131690082", 13+"");
                windowIndexes.put("2131690091", 14+"");
                windowIndexes.put("2131690099", 15+"");
                windowIndexes.put("2131690107", 16+"");
                break;
            default:
                break;
        }
        // Window numbers are distinct, so the inverted map from number to window id loses no
        // entry.
        Set<Map.Entry<String, String>> entries = windowIndexes.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String  key = entry.getValue().toString();
            String value = entry.getKey();
            indexToWindowId.put(key, value);
        }

        Set<Map.Entry<String, View>> entries2 = windowViews.entrySet();
        for (Map.Entry<String, View> entry : entries2) {
            View  value = entry.getValue();
            String key = entry.getKey();
            // Every bound window view must exist in contentRoot, since setOnTouchListener is
            // called on each one.
            value.setOnTouchListener(new DoubleTapTouchListener());
        }
    }


    /**
     * Ignores taps while the pager is mid-scroll, so the layout is never rebuilt under a moving
     * page. The tapped view is passed through to switchLayout.
     */
    private class SwitchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A null viewPager also refuses the switch, so taps before the pager exists do
            // nothing.
            if (viewPager != null && !viewPager.getScrollingState()) {
                switchLayout(v);
                Logger.i("dbg_20180305", "可以切换");
            } else {
                Logger.i("dbg_20180305", "不可以切换");
            }
        }

    }


    /**
     * Rebuilds the player image tables for the current windowCount. v must contain every
     * realplayer_imgNN id up to windowCount. findViewById returns null for a missing id, and
     * Hashtable.put rejects a null value with NullPointerException.
     */
    private void initImageViews(View v) {
        // Clearing first matters when the grid shrinks. Going from 16 to 4 windows would otherwise
        // leave slots 5 to 16 pointing at views from the old layout.
        imageViews.clear();
        backgroundKeys.clear();
        imageIndexes.clear();
        // Each case lists the same ids in the same order as the smaller cases, so slot N always
        // maps to realplayer_imgNN whatever the grid size.
        switch (windowCount) {
            case 1:

                imageViews.put(R.id.realplayer_img01 + "", (ImageView) v.findViewById(R.id.realplayer_img01));
                imageIndexes.put(R.id.realplayer_img01 + "", 1 + "");
                break;
            case 4:
                imageViews.put(R.id.realplayer_img01 + "", (ImageView) v.findViewById(R.id.realplayer_img01));
                imageViews.put(R.id.realplayer_img02 + "", (ImageView) v.findViewById(R.id.realplayer_img02));
                imageViews.put(R.id.realplayer_img03 + "", (ImageView) v.findViewById(R.id.realplayer_img03));
                imageViews.put(R.id.realplayer_img04 + "", (ImageView) v.findViewById(R.id.realplayer_img04));

                imageIndexes.put(R.id.realplayer_img01 + "", 1 + "");
                imageIndexes.put(R.id.realplayer_img02 + "", 2 + "");
                imageIndexes.put(R.id.realplayer_img03 + "", 3 + "");
                imageIndexes.put(R.id.realplayer_img04 + "", 4 + "");
                break;
            case 9:
                imageViews.put(R.id.realplayer_img01 + "", (ImageView) v.findViewById(R.id.realplayer_img01));
                imageViews.put(R.id.realplayer_img02 + "", (ImageView) v.findViewById(R.id.realplayer_img02));
                imageViews.put(R.id.realplayer_img03 + "", (ImageView) v.findViewById(R.id.realplayer_img03));
                imageViews.put(R.id.realplayer_img04 + "", (ImageView) v.findViewById(R.id.realplayer_img04));
                imageViews.put(R.id.realplayer_img05 + "", (ImageView) v.findViewById(R.id.realplayer_img05));
                imageViews.put(R.id.realplayer_img06 + "", (ImageView) v.findViewById(R.id.realplayer_img06));
                imageViews.put(R.id.realplayer_img07 + "", (ImageView) v.findViewById(R.id.realplayer_img07));
                imageViews.put(R.id.realplayer_img08 + "", (ImageView) v.findViewById(R.id.realplayer_img08));
                imageViews.put(R.id.realplayer_img09 + "", (ImageView) v.findViewById(R.id.realplayer_img09));

                imageIndexes.put(R.id.realplayer_img01 + "", 1 + "");
                imageIndexes.put(R.id.realplayer_img02 + "", 2 + "");
                imageIndexes.put(R.id.realplayer_img03 + "", 3 + "");
                imageIndexes.put(R.id.realplayer_img04 + "", 4 + "");
                imageIndexes.put(R.id.realplayer_img05 + "", 5 + "");
                imageIndexes.put(R.id.realplayer_img06 + "", 6 + "");
                imageIndexes.put(R.id.realplayer_img07 + "", 7 + "");
                imageIndexes.put(R.id.realplayer_img08 + "", 8 + "");
                imageIndexes.put(R.id.realplayer_img09 + "", 9 + "");
                break;
            case 16:
                imageViews.put(R.id.realplayer_img01 + "", (ImageView) v.findViewById(R.id.realplayer_img01));
                imageViews.put(R.id.realplayer_img02 + "", (ImageView) v.findViewById(R.id.realplayer_img02));
                imageViews.put(R.id.realplayer_img03 + "", (ImageView) v.findViewById(R.id.realplayer_img03));
                imageViews.put(R.id.realplayer_img04 + "", (ImageView) v.findViewById(R.id.realplayer_img04));
                imageViews.put(R.id.realplayer_img05 + "", (ImageView) v.findViewById(R.id.realplayer_img05));
                imageViews.put(R.id.realplayer_img06 + "", (ImageView) v.findViewById(R.id.realplayer_img06));
                imageViews.put(R.id.realplayer_img07 + "", (ImageView) v.findViewById(R.id.realplayer_img07));
                imageViews.put(R.id.realplayer_img08 + "", (ImageView) v.findViewById(R.id.realplayer_img08));
                imageViews.put(R.id.realplayer_img09 + "", (ImageView) v.findViewById(R.id.realplayer_img09));
                imageViews.put(R.id.realplayer_img10 + "", (ImageView) v.findViewById(R.id.realplayer_img10));
                imageViews.put(R.id.realplayer_img11 + "", (ImageView) v.findViewById(R.id.realplayer_img11));
                imageViews.put(R.id.realplayer_img12 + "", (ImageView) v.findViewById(R.id.realplayer_img12));
                imageViews.put(R.id.realplayer_img13 + "", (ImageView) v.findViewById(R.id.realplayer_img13));
                imageViews.put(R.id.realplayer_img14 + "", (ImageView) v.findViewById(R.id.realplayer_img14));
                imageViews.put(R.id.realplayer_img15 + "", (ImageView) v.findViewById(R.id.realplayer_img15));
                imageViews.put(R.id.realplayer_img16 + "", (ImageView) v.findViewById(R.id.realplayer_img16));

                imageIndexes.put(R.id.realplayer_img01 + "", 1 + "");
                imageIndexes.put(R.id.realplayer_img02 + "", 2 + "");
                imageIndexes.put(R.id.realplayer_img03 + "", 3 + "");
                imageIndexes.put(R.id.realplayer_img04 + "", 4 + "");
                imageIndexes.put(R.id.realplayer_img05 + "", 5 + "");
                imageIndexes.put(R.id.realplayer_img06 + "", 6 + "");
                imageIndexes.put(R.id.realplayer_img07 + "", 7 + "");
                imageIndexes.put(R.id.realplayer_img08 + "", 8 + "");
                imageIndexes.put(R.id.realplayer_img09 + "", 9 + "");
                imageIndexes.put(R.id.realplayer_img10 + "", 10 + "");
                imageIndexes.put(R.id.realplayer_img11 + "", 11 + "");
                imageIndexes.put(R.id.realplayer_img12 + "", 12 + "");
                imageIndexes.put(R.id.realplayer_img13 + "", 13 + "");
                imageIndexes.put(R.id.realplayer_img14 + "", 14 + "");
                imageIndexes.put(R.id.realplayer_img15 + "", 15 + "");
                imageIndexes.put(R.id.realplayer_img16 + "", 16 + "");
                break;
        }
        // Builds the reverse map only after the switch has filled imageIndexes. Indexes are unique
        // within one case, so no entry overwrites another and HashMap iteration order does not
        // matter. For example, the entry for img03 with value "3" becomes backgroundKeys "3"
        // pointing to img03's id string.
        for (Map.Entry<String, String> imageEntry : imageIndexes.entrySet()) {

            // The value is already a String; toString() does not change it.
            String vewID = imageEntry.getValue().toString();
            String key = imageEntry.getKey();
            backgroundKeys.put(vewID, key);
        }

    }

    /**
     * Same scheme as initImageViews for the recording tag images. v must hold every
     * realplayer_most_rec_imageNN up to windowCount, or Hashtable.put throws on the null view.
     */
    private void initRecImageViews(View v) {
        // Cleared before refilling so a smaller grid keeps no tags from a larger one.
        imageViewTableB.clear();
        overlayKeys.clear();
        recImageIndexes.clear();
        // Slot numbers here line up with imageIndexes, so tag "N" sits over player image "N".
        switch (windowCount) {
            case 1:

                imageViewTableB.put(R.id.realplayer_most_rec_image01 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image01));

                recImageIndexes.put(R.id.realplayer_most_rec_image01 + "", 1 + "");

                break;
            case 4:
                imageViewTableB.put(R.id.realplayer_most_rec_image01 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image01));
                imageViewTableB.put(R.id.realplayer_most_rec_image02 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image02));
                imageViewTableB.put(R.id.realplayer_most_rec_image03 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image03));
                imageViewTableB.put(R.id.realplayer_most_rec_image04 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image04));

                recImageIndexes.put(R.id.realplayer_most_rec_image01 + "", 1 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image02 + "", 2 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image03 + "", 3 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image04 + "", 4 + "");
                break;
            case 9:
                imageViewTableB.put(R.id.realplayer_most_rec_image01 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image01));
                imageViewTableB.put(R.id.realplayer_most_rec_image02 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image02));
                imageViewTableB.put(R.id.realplayer_most_rec_image03 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image03));
                imageViewTableB.put(R.id.realplayer_most_rec_image04 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image04));
                imageViewTableB.put(R.id.realplayer_most_rec_image05 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image05));
                imageViewTableB.put(R.id.realplayer_most_rec_image06 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image06));
                imageViewTableB.put(R.id.realplayer_most_rec_image07 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image07));
                imageViewTableB.put(R.id.realplayer_most_rec_image08 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image08));
                imageViewTableB.put(R.id.realplayer_most_rec_image09 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image09));


                recImageIndexes.put(R.id.realplayer_most_rec_image01 + "", 1 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image02 + "", 2 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image03 + "", 3 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image04 + "", 4 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image05 + "", 5 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image06 + "", 6 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image07 + "", 7 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image08 + "", 8 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image09 + "", 9 + "");
                break;
            case 16:
                imageViewTableB.put(R.id.realplayer_most_rec_image01 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image01));
                imageViewTableB.put(R.id.realplayer_most_rec_image02 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image02));
                imageViewTableB.put(R.id.realplayer_most_rec_image03 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image03));
                imageViewTableB.put(R.id.realplayer_most_rec_image04 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image04));
                imageViewTableB.put(R.id.realplayer_most_rec_image05 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image05));
                imageViewTableB.put(R.id.realplayer_most_rec_image06 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image06));
                imageViewTableB.put(R.id.realplayer_most_rec_image07 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image07));
                imageViewTableB.put(R.id.realplayer_most_rec_image08 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image08));
                imageViewTableB.put(R.id.realplayer_most_rec_image09 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image09));
                imageViewTableB.put(R.id.realplayer_most_rec_image10 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image10));
                imageViewTableB.put(R.id.realplayer_most_rec_image11 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image11));
                imageViewTableB.put(R.id.realplayer_most_rec_image12 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image12));
                imageViewTableB.put(R.id.realplayer_most_rec_image13 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image13));
                imageViewTableB.put(R.id.realplayer_most_rec_image14 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image14));
                imageViewTableB.put(R.id.realplayer_most_rec_image15 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image15));
                imageViewTableB.put(R.id.realplayer_most_rec_image16 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image16));


                recImageIndexes.put(R.id.realplayer_most_rec_image01 + "", 1 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image02 + "", 2 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image03 + "", 3 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image04 + "", 4 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image05 + "", 5 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image06 + "", 6 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image07 + "", 7 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image08 + "", 8 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image09 + "", 9 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image10 + "", 10 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image11 + "", 11 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image12 + "", 12 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image13 + "", 13 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image14 + "", 14 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image15 + "", 15 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image16 + "", 16 + "");
                break;
        }
        // Inverts recImageIndexes into overlayKeys (index to id string). This is safe only after
        // the switch, and it relies on each index appearing once.
        for (Map.Entry<String, String> imageEntry : recImageIndexes.entrySet()) {

            String vewID = imageEntry.getValue().toString();
            String key = imageEntry.getKey();
            overlayKeys.put(vewID, key);
        }

    }

    /**
     * Same scheme for the top-left detail texts. Every realplayer_most_detailtextNN up to
     * windowCount must exist in v, because a null TextView cannot be stored in the Hashtable.
     */
    private void initDetailTexts(View v) {
        // All three detail tables are emptied together so the forward and reverse maps never
        // disagree after a layout change.
        detailTextViews.clear();
        detailIdByIndex.clear();
        detailTextIndexes.clear();
        switch (windowCount) {
            case 1:

                detailTextViews.put(R.id.realplayer_most_detailtext01 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext01));

                detailTextIndexes.put(R.id.realplayer_most_detailtext01 + "", 1 + "");
                break;
            case 4:
                detailTextViews.put(R.id.realplayer_most_detailtext01 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext01));
                detailTextViews.put(R.id.realplayer_most_detailtext02 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext02));
                detailTextViews.put(R.id.realplayer_most_detailtext03 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext03));
                detailTextViews.put(R.id.realplayer_most_detailtext04 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext04));

                detailTextIndexes.put(R.id.realplayer_most_detailtext01 + "", 1 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext02 + "", 2 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext03 + "", 3 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext04 + "", 4 + "");
                break;
            case 9:
                detailTextViews.put(R.id.realplayer_most_detailtext01 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext01));
                detailTextViews.put(R.id.realplayer_most_detailtext02 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext02));
                detailTextViews.put(R.id.realplayer_most_detailtext03 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext03));
                detailTextViews.put(R.id.realplayer_most_detailtext04 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext04));
                detailTextViews.put(R.id.realplayer_most_detailtext05 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext05));
                detailTextViews.put(R.id.realplayer_most_detailtext06 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext06));
                detailTextViews.put(R.id.realplayer_most_detailtext07 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext07));
                detailTextViews.put(R.id.realplayer_most_detailtext08 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext08));
                detailTextViews.put(R.id.realplayer_most_detailtext09 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext09));

                detailTextIndexes.put(R.id.realplayer_most_detailtext01 + "", 1 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext02 + "", 2 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext03 + "", 3 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext04 + "", 4 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext05 + "", 5 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext06 + "", 6 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext07 + "", 7 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext08 + "", 8 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext09 + "", 9 + "");
                break;
            case 16:
                detailTextViews.put(R.id.realplayer_most_detailtext01 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext01));
                detailTextViews.put(R.id.realplayer_most_detailtext02 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext02));
                detailTextViews.put(R.id.realplayer_most_detailtext03 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext03));
                detailTextViews.put(R.id.realplayer_most_detailtext04 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext04));
                detailTextViews.put(R.id.realplayer_most_detailtext05 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext05));
                detailTextViews.put(R.id.realplayer_most_detailtext06 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext06));
                detailTextViews.put(R.id.realplayer_most_detailtext07 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext07));
                detailTextViews.put(R.id.realplayer_most_detailtext08 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext08));
                detailTextViews.put(R.id.realplayer_most_detailtext09 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext09));
                detailTextViews.put(R.id.realplayer_most_detailtext10 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext10));
                detailTextViews.put(R.id.realplayer_most_detailtext11 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext11));
                detailTextViews.put(R.id.realplayer_most_detailtext12 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext12));
                detailTextViews.put(R.id.realplayer_most_detailtext13 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext13));
                detailTextViews.put(R.id.realplayer_most_detailtext14 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext14));
                detailTextViews.put(R.id.realplayer_most_detailtext15 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext15));
                detailTextViews.put(R.id.realplayer_most_detailtext16 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext16));

                detailTextIndexes.put(R.id.realplayer_most_detailtext01 + "", 1 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext02 + "", 2 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext03 + "", 3 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext04 + "", 4 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext05 + "", 5 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext06 + "", 6 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext07 + "", 7 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext08 + "", 8 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext09 + "", 9 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext10 + "", 10 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext11 + "", 11 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext12 + "", 12 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext13 + "", 13 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext14 + "", 14 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext15 + "", 15 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext16 + "", 16 + "");
                break;
        }
        // Fills detailIdByIndex from detailTextIndexes. With 4 windows it ends with keys "1" to
        // "4", each pointing back to its detailtext id string.
        for (Map.Entry<String, String> imageEntry : detailTextIndexes.entrySet()) {

            String vewID = imageEntry.getValue().toString();
            String key = imageEntry.getKey();
            detailIdByIndex.put(vewID, key);
        }

    }

    /**
     * Each page is the given view itself and serves as its own key object, which is why
     * isViewFromObject compares identity. The list is kept by reference, so getCount follows later
     * changes to it.
     */
    private class ViewListPagerAdapter extends PagerAdapter {
        private List<View> views;

        public ViewListPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }
    }

    private void bindRefreshButtons(View view) {
        // All three maps are cleared first, so rebinding after a layout change drops the buttons
        // of the previous layout.
        controlButtons.clear();
        buttonChannels.clear();
        channelButtonIds.clear();
        // Only layouts of 1, 4, 9 and 16 windows are handled. Any other count leaves the maps
        // empty, and no button gets a listener.
        switch (windowCount) {
            case 1:
                controlButtons.put(String.valueOf(R.id.realplayer_most_refresh01), (ImageButton) view.findViewById(R.id.realplayer_most_refresh01));
                buttonChannels.put(String.valueOf(R.id.realplayer_most_refresh01), "1");
                break;
            case 4:
                controlButtons.put(String.valueOf(R.id.realplayer_most_refresh01), (ImageButton) view.findViewById(R.id.realplayer_most_refresh01));
                controlButtons.put(String.valueOf(R.id.realplayer_most_refresh02), (ImageButton) view.findViewById(R.id.realplayer_most_refresh02));
                controlButtons.put(String.valueOf(R.id.realplayer_most_refresh03), (ImageButton) view.findViewById(R.id.realplayer_most_refresh03));
                controlButtons.put(String.valueOf(R.id.realplayer_most_refresh04), (ImageButton) view.findViewById(R.id.realplayer_most_refresh04));
                buttonChannels.put(String.valueOf(R.id.realplayer_most_refresh01), "1");
                buttonChannels.put(String.valueOf(R.id.realplayer_most_refresh02), "2");
                buttonChannels.put(String.valueOf(R.id.realplayer_most_refresh03), "3");
                buttonChannels.put(String.valueOf(R.id.realplayer_most_refresh04), "4");
                break;
            case 9:
                controlButtons.put(String.valueOf(R.id.realplayer_most_refresh01), (ImageButton) view.findViewById(R.id.realplayer_most_refresh01));
                controlButtons.put(String.valueOf(R.id.realplayer_most_refresh02), (ImageButton) view.findViewById(R.id.realplayer_most_refresh02));
                controlButtons.put(String.valueOf(R.id.realplayer_most_refresh03), (ImageButton) view.findViewById(R.id.realplayer_most_refresh03));
                controlButtons.put(String.valueOf(R.id.realplayer_most_refresh04), (ImageButton) view.findViewById(R.id.realplayer_most_refresh04));
                controlButtons.put(String.valueOf(R.id.realplayer_most_refresh05), (ImageButton) view.findViewById(R.id.realplayer_most_refresh05));
                controlButtons.put(String.valueOf(R.id.realplayer_most_refresh06), (ImageButton) view.findViewById(R.id.realplayer_most_refresh06));
                controlButtons.put(String.valueOf(R.id.realplayer_most_refresh07), (ImageButton) view.findViewById(R.id.realplayer_most_refresh07));
                controlButtons.put(String.valueOf(R.id.realplayer_most_refresh08), (ImageButton) view.findViewById(R.id.realplayer_most_refresh08));
                controlButtons.put(String.valueOf(R.id.realplayer_most_refresh09), (ImageButton) view.findViewById(R.id.realplayer_most_refresh09));
                buttonChannels.put(String.valueOf(R.id.realplayer_most_refresh01), "1");
                buttonChannels.put(String.valueOf(R.id.realplayer_most_refresh02), "2");
                buttonChannels.put(String.valueOf(R.id.realplayer_most_refresh03), "3");
                buttonChannels.put(String.valueOf(R.id.realplayer_most_refresh04), "4");
                buttonChannels.put(String.valueOf(R.id.realplayer_most_refresh05), "5");
                buttonChannels.put(String.valueOf(R.id.realplayer_most_refresh06), "6");
                buttonChannels.put(String.valueOf(R.id.realplayer_most_refresh07), "7");
                buttonChannels.put(String.valueOf(R.id.realplayer_most_refresh08), "8");
                buttonChannels.put(String.valueOf(R.id.realplayer_most_refresh09), "9");
                break;
            case 16:
                controlButtons.put(String.valueOf(R.id.realplayer_most_refresh01), (ImageButton) view.findViewById(R.id.realplayer_most_refresh01));
                controlButtons.put(String.valueOf(R.id.realplayer_most_refresh02), (ImageButton) view.findViewById(R.id.realplayer_most_refresh02));
                controlButtons.put(String.valueOf(R.id.realplayer_most_refresh03), (ImageButton) view.findViewById(R.id.realplayer_most_refresh03));
                controlButtons.put(String.valueOf(R.id.realplayer_most_refresh04), (ImageButton) view.findViewById(R.id.realplayer_most_refresh04));
                controlButtons.put(String.valueOf(R.id.realplayer_most_refresh05), (ImageButton) view.findViewById(R.id.realplayer_most_refresh05));
                controlButtons.put(String.valueOf(R.id.realplayer_most_refresh06), (ImageButton) view.findViewById(R.id.realplayer_most_refresh06));
                controlButtons.put(String.valueOf(R.id.realplayer_most_refresh07), (ImageButton) view.findViewById(R.id.realplayer_most_refresh07));
                controlButtons.put(String.valueOf(R.id.realplayer_most_refresh08), (ImageButton) view.findViewById(R.id.realplayer_most_refresh08));
                controlButtons.put(String.valueOf(R.id.realplayer_most_refresh09), (ImageButton) view.findViewById(R.id.realplayer_most_refresh09));
                controlButtons.put(String.valueOf(R.id.realplayer_most_refresh10), (ImageButton) view.findViewById(R.id.realplayer_most_refresh10));
                controlButtons.put(String.valueOf(R.id.realplayer_most_refresh11), (ImageButton) view.findViewById(R.id.realplayer_most_refresh11));
                controlButtons.put(String.valueOf(R.id.realplayer_most_refresh12), (ImageButton) view.findViewById(R.id.realplayer_most_refresh12));
                controlButtons.put(String.valueOf(R.id.realplayer_most_refresh13), (ImageButton) view.findViewById(R.id.realplayer_most_refresh13));
                controlButtons.put(String.valueOf(R.id.realplayer_most_refresh14), (ImageButton) view.findViewById(R.id.realplayer_most_refresh14));
                controlButtons.put(String.valueOf(R.id.realplayer_most_refresh15), (ImageButton) view.findViewById(R.id.realplayer_most_refresh15));
                controlButtons.put(String.valueOf(R.id.realplayer_most_refresh16), (ImageButton) view.findViewById(R.id.realplayer_most_refresh16));
                buttonChannels.put(String.valueOf(R.id.realplayer_most_refresh01), "1");
                buttonChannels.put(String.valueOf(R.id.realplayer_most_refresh02), "2");
                buttonChannels.put(String.valueOf(R.id.realplayer_most_refresh03), "3");
                buttonChannels.put(String.valueOf(R.id.realplayer_most_refresh04), "4");
                buttonChannels.put(String.valueOf(R.id.realplayer_most_refresh05), "5");
                buttonChannels.put(String.valueOf(R.id.realplayer_most_refresh06), "6");
                buttonChannels.put(String.valueOf(R.id.realplayer_most_refresh07), "7");
                buttonChannels.put(String.valueOf(R.id.realplayer_most_refresh08), "8");
                buttonChannels.put(String.valueOf(R.id.realplayer_most_refresh09), "9");
                buttonChannels.put(String.valueOf(R.id.realplayer_most_refresh10), "10");
                buttonChannels.put(String.valueOf(R.id.realplayer_most_refresh11), "11");
                buttonChannels.put(String.valueOf(R.id.realplayer_most_refresh12), "12");
                buttonChannels.put(String.valueOf(R.id.realplayer_most_refresh13), "13");
                buttonChannels.put(String.valueOf(R.id.realplayer_most_refresh14), "14");
                buttonChannels.put(String.valueOf(R.id.realplayer_most_refresh15), "15");
                buttonChannels.put(String.valueOf(R.id.realplayer_most_refresh16), "16");
        }

        ChannelClickListener listener = new ChannelClickListener();
        // Every button shares one listener, which tells them apart by view id.
        Iterator<Map.Entry<String, ImageButton>> buttonIterator = controlButtons.entrySet().iterator();

        while (buttonIterator.hasNext()) {
            Map.Entry<String, ImageButton> entry = buttonIterator.next();
            entry.getValue().setOnClickListener(listener);
        }

        Iterator<Map.Entry<String, String>> channelIterator = buttonChannels.entrySet().iterator();

        // reverse lookup: window index -> button id
        while (channelIterator.hasNext()) {
            Map.Entry<String, String> entry = channelIterator.next();
            String value = entry.getValue().toString();
            String key = entry.getKey();
            // Window positions are unique within a layout, so each index maps to exactly one
            // button id; e.g. "3" maps to String.valueOf(R.id.realplayer_most_refresh03).
            channelButtonIds.put(value, key);
        }

    }

    private void bindProgressBars(View view) {
        loadingBars.clear();
        loadingKeys.clear();
        progressChannels.clear();
        // The same four layouts as bindRefreshButtons are handled. For any other windowCount, no
        // progress bar is bound.
        switch (windowCount) {
            case 1:
                loadingBars.put(String.valueOf(R.id.realplayer_most_progress01), (ProgressBar) view.findViewById(R.id.realplayer_most_progress01));
                progressChannels.put(String.valueOf(R.id.realplayer_most_progress01), "1");
                break;
            case 4:
                loadingBars.put(String.valueOf(R.id.realplayer_most_progress01), (ProgressBar) view.findViewById(R.id.realplayer_most_progress01));
                loadingBars.put(String.valueOf(R.id.realplayer_most_progress02), (ProgressBar) view.findViewById(R.id.realplayer_most_progress02));
                loadingBars.put(String.valueOf(R.id.realplayer_most_progress03), (ProgressBar) view.findViewById(R.id.realplayer_most_progress03));
                loadingBars.put(String.valueOf(R.id.realplayer_most_progress04), (ProgressBar) view.findViewById(R.id.realplayer_most_progress04));
                progressChannels.put(String.valueOf(R.id.realplayer_most_progress01), "1");
                progressChannels.put(String.valueOf(R.id.realplayer_most_progress02), "2");
                progressChannels.put(String.valueOf(R.id.realplayer_most_progress03), "3");
                progressChannels.put(String.valueOf(R.id.realplayer_most_progress04), "4");
                break;
            case 9:
                loadingBars.put(String.valueOf(R.id.realplayer_most_progress01), (ProgressBar) view.findViewById(R.id.realplayer_most_progress01));
                loadingBars.put(String.valueOf(R.id.realplayer_most_progress02), (ProgressBar) view.findViewById(R.id.realplayer_most_progress02));
                loadingBars.put(String.valueOf(R.id.realplayer_most_progress03), (ProgressBar) view.findViewById(R.id.realplayer_most_progress03));
                loadingBars.put(String.valueOf(R.id.realplayer_most_progress04), (ProgressBar) view.findViewById(R.id.realplayer_most_progress04));
                loadingBars.put(String.valueOf(R.id.realplayer_most_progress05), (ProgressBar) view.findViewById(R.id.realplayer_most_progress05));
                loadingBars.put(String.valueOf(R.id.realplayer_most_progress06), (ProgressBar) view.findViewById(R.id.realplayer_most_progress06));
                loadingBars.put(String.valueOf(R.id.realplayer_most_progress07), (ProgressBar) view.findViewById(R.id.realplayer_most_progress07));
                loadingBars.put(String.valueOf(R.id.realplayer_most_progress08), (ProgressBar) view.findViewById(R.id.realplayer_most_progress08));
                loadingBars.put(String.valueOf(R.id.realplayer_most_progress09), (ProgressBar) view.findViewById(R.id.realplayer_most_progress09));
                progressChannels.put(String.valueOf(R.id.realplayer_most_progress01), "1");
                progressChannels.put(String.valueOf(R.id.realplayer_most_progress02), "2");
                progressChannels.put(String.valueOf(R.id.realplayer_most_progress03), "3");
                progressChannels.put(String.valueOf(R.id.realplayer_most_progress04), "4");
                progressChannels.put(String.valueOf(R.id.realplayer_most_progress05), "5");
                progressChannels.put(String.valueOf(R.id.realplayer_most_progress06), "6");
                progressChannels.put(String.valueOf(R.id.realplayer_most_progress07), "7");
                progressChannels.put(String.valueOf(R.id.realplayer_most_progress08), "8");
                progressChannels.put(String.valueOf(R.id.realplayer_most_progress09), "9");
                break;
            case 16:
                loadingBars.put(String.valueOf(R.id.realplayer_most_progress01), (ProgressBar) view.findViewById(R.id.realplayer_most_progress01));
                loadingBars.put(String.valueOf(R.id.realplayer_most_progress02), (ProgressBar) view.findViewById(R.id.realplayer_most_progress02));
                loadingBars.put(String.valueOf(R.id.realplayer_most_progress03), (ProgressBar) view.findViewById(R.id.realplayer_most_progress03));
                loadingBars.put(String.valueOf(R.id.realplayer_most_progress04), (ProgressBar) view.findViewById(R.id.realplayer_most_progress04));
                loadingBars.put(String.valueOf(R.id.realplayer_most_progress05), (ProgressBar) view.findViewById(R.id.realplayer_most_progress05));
                loadingBars.put(String.valueOf(R.id.realplayer_most_progress06), (ProgressBar) view.findViewById(R.id.realplayer_most_progress06));
                loadingBars.put(String.valueOf(R.id.realplayer_most_progress07), (ProgressBar) view.findViewById(R.id.realplayer_most_progress07));
                loadingBars.put(String.valueOf(R.id.realplayer_most_progress08), (ProgressBar) view.findViewById(R.id.realplayer_most_progress08));
                loadingBars.put(String.valueOf(R.id.realplayer_most_progress09), (ProgressBar) view.findViewById(R.id.realplayer_most_progress09));
                loadingBars.put(String.valueOf(R.id.realplayer_most_progress10), (ProgressBar) view.findViewById(R.id.realplayer_most_progress10));
                loadingBars.put(String.valueOf(R.id.realplayer_most_progress11), (ProgressBar) view.findViewById(R.id.realplayer_most_progress11));
                loadingBars.put(String.valueOf(R.id.realplayer_most_progress12), (ProgressBar) view.findViewById(R.id.realplayer_most_progress12));
                loadingBars.put(String.valueOf(R.id.realplayer_most_progress13), (ProgressBar) view.findViewById(R.id.realplayer_most_progress13));
                loadingBars.put(String.valueOf(R.id.realplayer_most_progress14), (ProgressBar) view.findViewById(R.id.realplayer_most_progress14));
                loadingBars.put(String.valueOf(R.id.realplayer_most_progress15), (ProgressBar) view.findViewById(R.id.realplayer_most_progress15));
                loadingBars.put(String.valueOf(R.id.realplayer_most_progress16), (ProgressBar) view.findViewById(R.id.realplayer_most_progress16));
                progressChannels.put(String.valueOf(R.id.realplayer_most_progress01), "1");
                progressChannels.put(String.valueOf(R.id.realplayer_most_progress02), "2");
                progressChannels.put(String.valueOf(R.id.realplayer_most_progress03), "3");
                progressChannels.put(String.valueOf(R.id.realplayer_most_progress04), "4");
                progressChannels.put(String.valueOf(R.id.realplayer_most_progress05), "5");
                progressChannels.put(String.valueOf(R.id.realplayer_most_progress06), "6");
                progressChannels.put(String.valueOf(R.id.realplayer_most_progress07), "7");
                progressChannels.put(String.valueOf(R.id.realplayer_most_progress08), "8");
                progressChannels.put(String.valueOf(R.id.realplayer_most_progress09), "9");
                progressChannels.put(String.valueOf(R.id.realplayer_most_progress10), "10");
                progressChannels.put(String.valueOf(R.id.realplayer_most_progress11), "11");
                progressChannels.put(String.valueOf(R.id.realplayer_most_progress12), "12");
                progressChannels.put(String.valueOf(R.id.realplayer_most_progress13), "13");
                progressChannels.put(String.valueOf(R.id.realplayer_most_progress14), "14");
                progressChannels.put(String.valueOf(R.id.realplayer_most_progress15), "15");
                progressChannels.put(String.valueOf(R.id.realplayer_most_progress16), "16");
        }

        Iterator<Map.Entry<String, String>> channelIterator = progressChannels.entrySet().iterator();

        // reverse lookup: window index -> progress bar id
        while (channelIterator.hasNext()) {
            Map.Entry<String, String> entry = channelIterator.next();
            String value = entry.getValue().toString();
            String key = entry.getKey();
            // e.g. "3" maps to String.valueOf(R.id.realplayer_most_progress03), so a window
            // position finds its loading bar.
            loadingKeys.put(value, key);
        }

    }

    public void exitRealPlay() {
        // While recording, exit is refused with an alert and nothing is stopped.
        if (recording) {
            showAlert(R.string.alertMsg13);
        } else {
            // Both flags are set before any stream teardown starts.
            exiting = true;
            fluxRunning = false;
            stopAllRealPlay();
            // Play state 1 is AudioTrack.PLAYSTATE_STOPPED, so a track that is already stopped is
            // neither stopped again nor released here.
            if (audioTrack != null && audioTrack.getPlayState() != 1) {
                audioTrack.stop();
                audioTrack.release();
            }

            releaseAllStreams();
            // The listeners are cleared before finish, so no play or talk callback is delivered to
            // this activity after it exits.
            logic.setRealPlayListener(null);
            logic.setTalkListener(null);
            finish();
        }

    }

    private void stopAllRealPlay() {
        if (windowList != null && windowList.size() > 0) {
            for (PlayWindow window : windowList) {
                // Windows are set active while stopping and inactive again when startAllRealPlay
                // restarts them.
                window.setActive(true);
                if (window.getChannel() != null) {
                    // Each stop runs on its own thread, so a slow device does not hold up the
                    // caller. The loop variable is effectively final, so each thread stops its own
                    // window.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();

                            int did = window.getChannel().getDevice().getDeviceIndex();
                            int channelNum = window.getChannel().getChannelNo();
                            // Logic takes 0-based channel indexes while ChannelEntry numbers
                            // channels from 1, so channel 1 is sent as index 0.
                            int channelIdx = channelNum - 1;
                            int stream = window.getStream();
                            //取消播放串流
                            logic.stopRealPlay(did, channelIdx, stream);
                            Logger.info("dbg_20170316", "退出 停止视频 did = " + did + " || channelNum = " + channelIdx);
                        }
                    }.start();
                }
            }
            // This runs right after the stop threads are started, without waiting for them, and
            // only when windowList is non-empty.
            SDK.closeAllChannels();
        }
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        boolean handled = false;
        Logger.info("dbg_20171218", "onKeyDown = ");
        if (keycode == KeyEvent.KEYCODE_BACK) {
            // During a talk session, back only shows a toast. Talk has to be ended before the back
            // key exits.
            if (isTalking) {
                Toast.makeText(this, R.string.stop_talk, Toast.LENGTH_SHORT).show();
            } else {
                exitRealPlay();
            }

        } else {
            handled = super.onKeyDown(keycode, event);
        }

        // The back key always returns false here, whether or not the activity exited. Other keys
        // return the superclass result.
        return handled;
    }

    /**
     * Unlike stopAllRealPlay, this stops streams on the calling thread. It also resets each window
     * and hides its surface.
     */
    private void stopAllWindows() {
        if (windowList != null && windowList.size() > 0) {
            for (PlayWindow window : windowList) {
                window.setActive(true);
                if (window.getSurfaceView() != null) {
                    // Surfaces are restored to full size before their stream is stopped.
                    setFullSize(window.getSurfaceView());
                }
                if (window.getChannel() != null) {
                    // A failure on one window is logged, and the loop goes on with the next.
                    try {
                        int did = window.getChannel().getDevice().getDeviceIndex();
                        int channelNum = window.getChannel().getChannelNo();
                        int channelIdx = channelNum - 1;
                        int stream = window.getStream();
                        //取消播放串流
                        logic.stopRealPlay(did, channelIdx, stream);
                        Logger.info("dbg_20170320", "退出 停止视频 did = " + did + " || channelNum = " + window.getChannel().getChannelNo());
                        resetWindow(window, false);

                        if (window != null && window.getSurfaceView() != null && window.getSurfaceView().getVisibility() == View.VISIBLE) {
                            window.getSurfaceView().setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    private void startAllRealPlay() {

        // With no channels, nothing starts and enableHandler receives no message.
        if (channelList3.size() == 0) {
            return;
        }
        try {
            // enableHandler gets 0 before the loop and 1 after it. The 1 is sent only if the loop
            // finishes without an exception escaping.
            HandlerUtils.sendMessage(enableHandler, 0);
            if (windowList.size() > 0) {
                // Audio is restored only in the single-window layout, following audioEnabled2: 1
                // turns it on, 0 turns it off.
                if (windowCount == 1) {
                    //恢复声音
                    PlayWindow window = windowList.get(0);
                    if (window != null && window.getPlayer() != null) {
                        if (audioEnabled2) {
                            window.getPlayer().setAudio(1);
                        } else {
                            window.getPlayer().setAudio(0);
                        }
                    }
                }

            }

            // Outside dualMode, the stored window set is cleared here and rewritten per window
            // below. Login type 0 uses the cloud table, and any other value uses the local one.
            if (!dualMode) {
                if (playHelper.getLoginMode() == 0) {
                    RealPlayInfoDbManager.clearCloud();
                } else {
                    RealPlayInfoDbManager.clearLocal();
                }
            }

            int channelCount = 0;

            //遍历当前画面的播放通道信息
            for (PlayWindow window : windowList) {
                // The count advances before the null check, so channelCount stays the 1-based
                // window position even when a window is skipped; e.g. the third window is tag 3
                // even if the second is empty.
                channelCount++;
                if (window == null || window.getChannel() == null) {
                    continue;
                }
                window.setActive(false);
                window.setLoading(false);
                // Only windows inside the current layout whose state is not 1 are started.
                if (channelCount <= windowCount && window.getState() != 1) {
                    if (windowCount > 1) {
                        // Multi-window layouts always use stream type 1, while a single window
                        // uses the selected streamType.
                        window.setStreamType(1);
                    } else if (windowCount == 1) {
                        window.setStreamType(streamType);
                    }

                    Message msg = new Message();
                    msg.what = 12;
                    Bundle bundle = new Bundle();
                    bundle.putInt("tag", channelCount);
                    msg.setData(bundle);
                    // Message 12, with the window position as "tag", goes to controlHandler before
                    // the stream is requested.
                    HandlerUtils.sendMessage(controlHandler, msg);

                    try {
                        int did = window.getChannel().getDevice().getDeviceIndex();
                        int channelNum = window.getChannel().getChannelNo();
                        int channelIdx = channelNum - 1;
                        //获取码流
                        int stream = window.getStream();
                        boolean multiWindow = windowCount != 1;
                        logic.startRealPlay(did, channelIdx, stream, multiWindow);
                        Logger.info("dbg_20170407", "缩小打开通道 startRealPlay did = " + did + "|| channelNum = " + channelNum + "|| 码流 = " + stream);

                        if (!dualMode) {
                            if (playHelper.getLoginMode() == 0) {
                                // Cloud records identify the device by UUID and local records by
                                // serial number. Both store the 1-based channel number.
                                RealPlayInfoDbManager.insertCloudRecord(windowCount, window.getChannel().getAlarmType(), window.getChannel().getDevice().getUuid(), channelNum);
                            } else {
                                RealPlayInfoDbManager.insertLocalRecord(windowCount, window.getChannel().getAlarmType(), window.getChannel().getDevice().getDeviceId(), channelNum);
                            }
                        }
                    } catch (Exception e) {
                        // A failed start for one window is logged, and the remaining windows still
                        // start.
                        e.printStackTrace();
                    }


                }
            }
            HandlerUtils.sendMessage(enableHandler, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    private void queryStreamSupport(final PlayWindow window) {
        // The support query runs off the calling thread, and its result comes back only through
        // hdHandler.
        new Thread() {
            @Override
            public void run() {
                try {
                    LOGIC_INT supported = new LOGIC_INT();
                    int did = window.getChannel().getDevice().getDeviceIndex();
                    int channelIdx = window.getChannel().getChannelNo() - 1;
                    //主码流查询
                    int ret = logic.supportStream(did, channelIdx, 4, supported);
                    Message msg = new Message();
                    // what carries the support value written into LOGIC_INT by supportStream, not
                    // a message type, so hdHandler has to read it as the answer. The return code
                    // ret is only logged.
                    msg.what = supported.value;
                    Bundle bundle = new Bundle();
                    // The bundle holds the 1-based channel number, while the query above used the
                    // 0-based index.
                    bundle.putInt("did", window.getChannel().getDevice().getDeviceIndex());
                    bundle.putInt("channelNum", window.getChannel().getChannelNo());
                    Logger.info("dbg_20171129", "查询的通道 did = " + window.getChannel().getDevice().getDeviceIndex() + "|| channelNum = " + window.getChannel().getChannelNo() + "|| 是否支持标清码流 = " + msg.what + "---返回值 = " + ret);
                    msg.setData(bundle);
                    HandlerUtils.sendMessage(hdHandler, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    // Caches the device's defence state: 1 = a defence area is enabled, 0 = none, -1 = query failed.
    private void queryAlarmDefence(int did) {
        // A device is queried only once. Any cached entry is reused and never refreshed here,
        // including -1 from a failed read.
        boolean cached = alarmStates.containsKey(did);
        try {
            if (!cached) {
                // The "Alarm" config must parse as JSON with a boolean "result" and a "params"
                // string holding a "table" JSON array of defence areas. Any parse error stores -1.
                String devConfig = logic.getDevConfig(did, "Alarm");
                try {
                    JSONObject config = new JSONObject(devConfig);
                    Boolean result = config.getBoolean("result");
                    if (result) {
                        Logger.info("dbg_20180503", "获取成功 = " + result);
                        try {
                            String params = config.getString("params");
                            String table = new JSONObject(params).getString("table");
                            JSONArray areas = new JSONArray(table);
                            // State starts at 0, so an empty area table caches 0. The first area
                            // whose DefenceAreaEnalbe is true sets 1 and ends the scan.
                            int state = 0;
                            for (int i = 0; i < areas.length(); i++) {
                                JSONObject area = (JSONObject) areas.get(i);
                                try {
                                    if (Boolean.valueOf(area.getBoolean("DefenceAreaEnalbe"))) {
                                        state = 1;
                                        break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // An area whose flag cannot be read sets the state to -1, but
                                    // the scan goes on, so a later enabled area still overrides it
                                    // with 1.
                                    state = -1;
                                }
                            }
                            alarmStates.put(did, state);
                            // Returning here skips the -1 writes below. Every failing path through
                            // this method stores -1 instead.
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            alarmStates.put(did, -1);
                        }
                    } else {
                        Logger.info("dbg_20180503", "获取失败 = " + result);
                        alarmStates.put(did, -1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    alarmStates.put(did, -1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            alarmStates.put(did, -1);
        }
    }

	//递归地把 JSON 中所有名为 keyStr 的键的值设为 valueObj
	public void setJsonValue(String keyStr,Object valueObj, Object obj) {

		try {

			// Every element of an array must be a JSONObject. Otherwise getJSONObject throws, and
			// the catch below abandons the rest of the walk.
			if(obj instanceof JSONArray) {
				JSONArray tempjsonArray;

				tempjsonArray = (JSONArray)obj;

				for (int i = 0; i < tempjsonArray.length(); i++) {
					setJsonValue(keyStr,valueObj, tempjsonArray.getJSONObject(i));
				}
			}else if (obj instanceof JSONObject) {
				JSONObject jsonobj ;
				jsonobj = (JSONObject)obj;
				Iterator iterator = jsonobj.keys();
				while(iterator.hasNext()) {

					String key = iterator.next().toString();

					Object tempchildObj = jsonobj.get(key);

					if(tempchildObj != null){
						if(tempchildObj instanceof JSONArray) {
							setJsonValue(keyStr,valueObj, tempchildObj);
						}else if(tempchildObj instanceof JSONObject){
							setJsonValue(keyStr,valueObj, tempchildObj);
						}else {
							// Only existing keys that hold plain values are replaced. Keys holding
							// objects or arrays are walked into instead, and a missing key is
							// never added.
							if(key.equals(keyStr)){
								// This replaces the value of a key that already exists and adds
								// none, so the key iterator keeps working.
								jsonobj.put(keyStr, valueObj);
							}
						}
					}
				}

			}

		}catch (Exception e) {
			e.printStackTrace();

			Logger.i("jhk_20180503", "异常 Exception");
		}

	}





	/**
	 *设置通道报警布防
	 *
	 * */
	private void setAlarmConfig(int param_channelNum,boolean state) {

		// This is a read-modify-write. It fetches the current "Alarm" config, flips the defence
		// flag in every table entry, and sends the whole table back as a configManager.setConfig
		// request.
		try {
			String config = logic.getDevConfig(param_channelNum, "Alarm");

			JSONObject obj = new JSONObject(config);
			String id = obj.getString("id");
			String sessionStr= obj.getString("session");
			String paramsStr  = obj.getString("params");
			JSONObject paramsJson   = new JSONObject(paramsStr);
			String tableStr  = paramsJson.getString("table");

			JSONArray table = new JSONArray(tableStr);
			JSONObject configNew = new JSONObject();
			configNew.put("method", "configManager.setConfig");
			JSONObject paramsDetailed  = new JSONObject();
			JSONArray  target_jarray = new JSONArray();

			for(int i = 0;i<table.length();i++){
				JSONObject tempJson = (JSONObject) table.get(i);
				// The key must match the device's config exactly as spelled, because setJsonValue
				// never creates a key.
				setJsonValue("DefenceAreaEnalbe", state, tempJson);
				target_jarray.put(i, tempJson);
			}

			paramsDetailed.put("table", target_jarray);
			paramsDetailed.put("name", "Alarm");
			configNew.put("params", paramsDetailed);

			Logger.i("jhk_20180503", "config = "+configNew.toString());


			int i = logic.setDevConfig(param_channelNum, configNew.toString());


			// A negative return from setDevConfig means the device rejected the change. In that
			// case the button colour and alarmStates are left as they were.
			if(i >=0 ){
				if(state) {
					Toast.makeText(this, getResources().getString(R.string.realplay_distribution_alarm_c),
							Toast.LENGTH_SHORT).show();
					defenceAlarmButton.setColorFilter(Color.rgb(62, 155, 254));
					defenceAlarmText.setTextColor(Color.rgb(62, 155, 254));
					// alarmStates holds 1 for armed and 0 for disarmed, keyed by the channel
					// number passed in.
					alarmStates.remove(param_channelNum);
					alarmStates.put(param_channelNum, 1);
				}else {
					Toast.makeText(this, getResources().getString(R.string.realplay_withdraw_alarm_c),
							Toast.LENGTH_SHORT).show();
					defenceAlarmButton.setColorFilter(Color.rgb(151 ,151 ,151));
					defenceAlarmText.setTextColor(Color.rgb(151, 151, 151));
					alarmStates.remove(param_channelNum);
					alarmStates.put(param_channelNum, 0);
				}
			}else{
				if(state) {
					Toast.makeText(this, getResources().getString(R.string.realplay_distribution_alarm_d),
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, getResources().getString(R.string.realplay_withdraw_alarm_d),
							Toast.LENGTH_SHORT).show();
				}
			}
			Logger.i("jhk_20180503", "setDevConfig = " + "i = "+i);
		} catch (Exception e) {
			e.printStackTrace();
			if(state) {
				Toast.makeText(this, getResources().getString(R.string.realplay_distribution_alarm_d),
						Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, getResources().getString(R.string.realplay_withdraw_alarm_d),
						Toast.LENGTH_SHORT).show();
			}
		}
	}







	/**
	 * This stops every window with a channel and deletes its saved play record. Windows keep their
	 * channel binding, unlike stopAllPlay.
	 */
	public void stopSidebarPlay() {
		if(windowList != null && windowList.size() > 0) {
			for(PlayWindow window : windowList) {
				window.setStopping(true);
				if(window.getChannel() != null){
					int did = window.getChannel().getDevice().getDeviceIndex();
					// The logic layer takes zero-based channel numbers while ChannelInfo is
					// one-based, so channel 1 is sent as 0.
					int channelNum = window.getChannel().getChannelNo() - 1;
					int streamType = window.getStreamType();
					logic.stopRealPlay(did, channelNum, streamType);
					//清空渲染缓冲区
					resetWindow(window, false);
					if(window != null && window.getSurfaceView() != null && window.getSurfaceView().getVisibility() == View.VISIBLE){
						window.getSurfaceView().setVisibility(View.GONE);
					}

					// This converts back to one-based for the log line only.
					channelNum += 1;
					Logger.i("jhk_20170628", "侧滑关闭通道 did = " + did + "|| channelNum = " + channelNum);
					// The channel is still set here because the window was reset with flag false,
					// so it can be looked up for the database delete.
					ChannelInfo tempChannel = window.getChannel();

					//遍历数据
					if(tempChannel != null && tempChannel.getDevice() != null ) {
						for (ChannelInfo cInfo : channelList3) {
							if(cInfo != null && cInfo.getDevice() != null && cInfo.getDevice().getDeviceIndex() == tempChannel.getDevice().getDeviceIndex()
								&& cInfo.getChannelNo() == tempChannel.getChannelNo() ) {

								// Login type 1 keys saved records by device serial number. Any
								// other login type keys them by UUID.
								if (playHelper.getLoginMode() == 1) { //本地登录删除本地数据
									RealPlayInfoDbManager.deleteLocalByDjLshAndChannel(cInfo.getDevice().getDeviceId(), cInfo.getChannelNo());
								}else{//云端登录删除云端数据
									RealPlayInfoDbManager.deleteCloudByUuidAndChannel(cInfo.getDevice().getUuid(), cInfo.getChannelNo());
								}
								break;
							}
						}
						Logger.i("jhk_201703118", "shengxia = " + windowList.size());
					}

					// In single-window layout the surface view hidden above is shown again, so the
					// window is not left blank.
					if(windowCount == 1 && window != null && window.getSurfaceView() != null && window.getSurfaceView().getVisibility() == View.GONE){
						window.getSurfaceView().setVisibility(View.VISIBLE);
					}
				}else {
					Logger.i("jhk_201703118", "关闭的是窗口 = " + selectedWindow);
				}
			}
		}

	}

	/**
	 * Stopping is refused while recording or talking, and nothing happens when no window is
	 * selected.
	 */
	public void stopAllPlay() {
		if(recording) {
			ToastUtils.show(this, R.string.alertMsg39);
		} else if(isTalking) {
			ToastUtils.show(this, R.string.stop_talk);
		} else if(selectedWindow <= 0 || selectedWindow > windowList.size()) {
			// 没有选中的窗口
		} else {
			Analytics.track(ActionType.REAL_STOPPLAY);
			for(PlayWindow window : windowList) {
				// Every window is marked as stopping before any stream is stopped.
				window.setStopping(true);
			}
			menuItem3Layout.setClickable(false);
			menuItem3Button.setImageResource(R.drawable.fluent_disabled);
			menuItem3Text.setText(R.string.deviceset_substream);
			menuItem3Text.setTextColor(Color.rgb(213, 213, 213));
			alarmStates.clear();
			defenceAlarmButton.setColorFilter(Color.rgb(213, 213, 213));
			defenceAlarmText.setTextColor(Color.rgb(213, 213, 213));

			if(ptzMode) {
				if(dualMode) {
					dualMode = false;
				}
				ptzMode = false;
				showPtzPanel();
			}

			if(alarmOutputMode) {
				if(dualMode) {
					dualMode = false;
				}
				alarmOutputMode = false;
				alarmDefaultLayout.setVisibility(View.VISIBLE);
				alarmOutputLayout.setVisibility(View.GONE);
				alarmOutputButton.setImageResource(R.drawable.alarmoutput_n);
				alarmOutputText.setTextColor(Color.rgb(151, 151, 151));
			}

			if(audioEnabled2) {
				audioEnabled2 = false;
				if(dualMode){
					dualMode = false;
				}

				spreadButton.setImageResource(R.drawable.spread_gray);
				spreadText.setTextColor(Color.rgb(151, 151, 151));
			}

			if(windowList != null && windowList.size() > 0) {
				for(PlayWindow window : windowList) { //ptz

					if(window.getZoomHelper() != null) {
						if(ptzEnabled) {
							ptzEnabled = false;//表示ptz已经关闭

							if(window.getGlView() != null && window.getGlView().getVisibility() == View.VISIBLE){
								window.getZoomHelper().reset();
							}
							if(window.getSurfaceView() != null && window.getSurfaceView().getVisibility() == View.VISIBLE) {
								setFullSize(window.getSurfaceView());
							}

						}
					}

					if(window.getChannel() != null){
						int did = window.getChannel().getDevice().getDeviceIndex();
						int channelNum = window.getChannel().getChannelNo() - 1;
						int streamType = window.getStreamType();
						logic.stopRealPlay(did, channelNum, streamType);

						// The alarm type must be read before resetWindow(window, true), because
						// that call clears the channel.
						int alarmType = -1;
						try {
							alarmType = window.getChannel().getAlarmType();
						} catch (Exception e) {
							e.printStackTrace();
						}

						//清空渲染缓冲区
						resetWindow(window, true);
						//恢复初始状态
						window.setDid(0);
						// did and channel number 0 mark the window as unbound. getSelectedWindow
						// refills them only while a channel is set.
						window.setChannelNum(0);

						//数据回传
						Message msg = new Message();
						// Message 15 tells the control handler a channel was closed, with its
						// alarm type in "tag" (-1 if it could not be read).
						msg.what = 15;
						Bundle bd = new Bundle();
						bd.putInt("tag", alarmType);
						msg.setData(bd);
						HandlerUtils.sendMessage(controlHandler, msg);
						if(window != null && window.getSurfaceView() != null && window.getSurfaceView().getVisibility() == View.VISIBLE) {
							window.getSurfaceView().setVisibility(View.GONE);
						}
					}
				}
				if (playHelper.getLoginMode() == 1) { //本地登录删除本地数据
					RealPlayInfoDbManager.clearLocal();
				}else{//云端登录删除云端数据
					RealPlayInfoDbManager.clearCloud();
				}
				// All channel and device lookup tables are cleared together so no index or key
				// mapping outlives its list.
				channelList3.clear();
				allChannels.clear();
				channelByKey.clear();
				channelIndexByKey.clear();
				keyByIndex.clear();
				channelList2.clear();
				deviceByKey.clear();
				deviceIndexByKey.clear();
				deviceKeyByIndex.clear();
				recentChannels.clear();
				updatePagerScroll(true);

			}
		}
	}



	/**
	 * The stream is only switched in dual mode or single-window layout, on a window that is opened
	 * and connected.
	 */
	public void startRealPlay(int streamType) {
		if(channelList3 == null || channelList3.size() == 0) {
			// 没有通道
		} else if(recording) {
			ToastUtils.show(this, R.string.alertMsg19);
		} else if(isTalking) {
			ToastUtils.show(this, R.string.stop_talk);
		} else {
			PlayWindow window = getSelectedWindow();
			if (window != null && window.getChannel() != null && window.isOpened() && window.isConnected()) {
				boolean flag = false;
				if(dualMode || windowCount == 1) {
					int did = window.getChannel().getDevice().getDeviceIndex();
					int channelNum = window.getChannel().getChannelNo() - 1;
					int substream = window.getStreamType();
					int alarmType = window.getChannel().getAlarmType();
					int ocState = window.getOcState();

					Logic logic = this.logic;
					// ocState 1 selects the alternate render path. That choice is passed as flag2
					// to startRealPlay.
					if(ocState != 1) {
						if(window.getSurfaceView()!=null && window.getSurfaceView().getVisibility() == View.GONE){
							window.getSurfaceView().setVisibility(View.VISIBLE);
						}

						if(window.getGlView()!=null && window.getGlView().getVisibility() == View.VISIBLE){
							window.getGlView().setVisibility(View.GONE);
						}
					}else{
						if(window.getSurfaceView()!=null && window.getSurfaceView().getVisibility() == View.VISIBLE){
							window.getSurfaceView().setVisibility(View.GONE);
						}

						if(window.getGlView()!=null && window.getGlView().getVisibility() == View.GONE){
							window.getGlView().setVisibility(View.VISIBLE);
						}
						flag = true;
					}

					// The thread needs effectively final copies of the values, so flag is copied
					// here.
					boolean flag2 = flag;
					// The stop and restart run off the UI thread. Message 12 is posted between
					// them and carries the alarm type in "tag".
					new Thread() {
						@Override
						public void run() {
							RealPlayerActivity.this.logic.stopRealPlay(did, channelNum, substream);

							Message msg = new Message();
							msg.what = 12;
							Bundle bd = new Bundle();
							bd.putInt("tag",alarmType);
							msg.setData(bd);
							HandlerUtils.sendMessage(RealPlayerActivity.this.controlHandler, msg);
							RealPlayerActivity.this.logic.startRealPlay(did, channelNum, streamType, flag2);
						}
					}.start();
					//设置当前的码流
					window.setStreamType(streamType);
					// The single-layout window at index currentLayout - 1 is kept on the same
					// stream. This only applies when currentLayout is from 2 to windowList.size().
					if(currentLayout - 1 > 0 && currentLayout <= windowList.size()){
						PlayWindow singleWindow = windowList.get(currentLayout - 1);
						singleWindow.setStreamType(streamType);
					}
					updateStreamIcon(streamType);
				}
			}
		}
	}

	private void updateStreamIcon(int type) {
				if(menuItem3Layout!=null) {
					Logic logic = this.logic;
					// Type 1 is the sub stream, 0 the main stream and 4 the SD stream. Any other
					// value leaves streamType and the icon unchanged.
					if (type == 1) {
						//sub
						streamType = type;
						menuItem3Button.setImageResource(R.drawable.definition_select);
						menuItem3Text.setText(R.string.deviceset_substream);

					} else {
						Logic logic12 = this.logic;
						if (type == 0) {
							streamType = type;
							menuItem3Button.setImageResource(R.drawable.definition_select_hd);
							menuItem3Text.setText(R.string.deviceset_mainstream);
						} else {
							Logic logic13 = this.logic;
							if (type == 4) {
								streamType = type;
								menuItem3Button.setImageResource(R.drawable.definition_select_sd);
								menuItem3Text.setText(R.string.deviceset_sdstream);
							}
						}
					}
				}
	}


	public void toggleRecord() {
		// A frameCount of 0 means no video has arrived yet, so recording cannot start.
		if(frameCount == 0) {
			Toast.makeText(MainActivity.currentActivity, R.string.alertMsg56, Toast.LENGTH_SHORT).show();
		} else {
			// The recording window is captured only when recording starts. A later stop then ends
			// that window's recording even if the selection has changed.
			if(!recording) {
				activeDevice = getSelectedWindow();
			}
			if(activeDevice != null && activeDevice.getChannel() != null && activeDevice.getChannel().getDevice() != null) {
				if(!recording) {
					int did = activeDevice.getChannel().getDevice().getDeviceIndex();
					int channelNum = activeDevice.getChannel().getChannelNo() - 1;
					int substream = activeDevice.getStreamType();
					if(!logic.getRealPlayState(did, channelNum, substream).ok) {
						Toast.makeText(this, R.string.playerview_HUDMsg_videoFail, Toast.LENGTH_SHORT).show();
					} else {
						recording = true;
						updatePagerScroll(false);
						// An I-frame is requested before the file is opened, so the recording can
						// begin on a key frame.
						logic.forceIframe(did, channelNum, substream);
						MediaStorage.startRecording(activeDevice.getOcState());
						// recordingWindow is kept so the stop branch hides the overlay on the same
						// window it was shown on.
						recordingWindow = selectedWindow;
						videoButton.setImageResource(R.drawable.video_c);//视频按钮
						videoLabel.setTextColor(Color.rgb(62, 155, 254));
						recordButton.setImageResource(R.drawable.extend_record_on);
						activeDevice.setRecording(true);

						setOverlayVisible(recordingWindow, true);
					}
				} else if(recording) {
					recording = false;
					updatePagerScroll(false);
					MediaStorage.stopRecording();

					videoButton.setImageResource(R.drawable.video);
					videoLabel.setTextColor(Color.rgb(151, 151, 151));
					recordButton.setImageResource(R.drawable.extend_record);
					activeDevice.setRecording(false);

					setOverlayVisible(recordingWindow, false);

					Toast.makeText(this, R.string.playerview_HUDMsg_videoSuccess, Toast.LENGTH_SHORT).show();
					AlbumManager.getInstance(RealPlayerActivity.this.context).notifyMediaAdded(0);
				}
			}
		}
	}

	/**
	 * startFluxMonitor runs on a new thread, not the UI thread.
	 */
	public void runInThread() {
		new Thread() {
			@Override
			public void run() {
				startFluxMonitor();
			}
		}.start();
	}


	/**
	 * A width and height of -1 mark that no frame size is known. flag decides whether the channel
	 * binding is dropped too. Nothing is reset when the window has no renderer.
	 */
	private void resetWindow(PlayWindow window, boolean flag) {
		if(window != null && window.getRenderer() != null) {
			window.getRenderer().clear();
			window.setYData(null);
			window.setUData(null);
			window.setVData(null);
			window.setVideoWidth(-1);
			window.setVideoHeight(-1);
			if(flag) {
				window.setChannel(null);
			}
		}
	}

	@SuppressLint("NewApi")
	public void takeScreenshot(){
		PlayWindow window = getSelectedWindow();
		if(window != null && window.getChannel() != null && window.getChannel().getDevice() != null) {
			Logger.i("jhk_20170324", "截图 = " + window.getChannel().getDevice().getDeviceId() + "|| " + window.getChannel().getChannelNo() + "|| " + window.getChannel().getAlarmType());
		}
		if(window != null && window.hasVideo()) {
			Bitmap bitmap = window.getScreenshot();
			if(bitmap == null) {
				Toast.makeText(this, R.string.playerview_HUDMsg_photoFail, Toast.LENGTH_SHORT).show();
			} else {
				Analytics.track(ActionType.REAL_SCREENSHOT);
				MediaStorage.saveSnapshot(bitmap);
				// In portrait the snapshot is also inserted into the system image store and
				// scanned, so it shows in the gallery.
				if(lastOrientation == Configuration.ORIENTATION_PORTRAIT) {
					String uriString = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "", "");
					if(uriString != null) {
						String imagePath = HandlerUtils.getFilePath(this, Uri.parse(uriString));
						HandlerUtils.scanFile(imagePath, this);
					}
				}
				Toast.makeText(this, R.string.playerview_HUDMsg_photoSuccess, Toast.LENGTH_SHORT).show();
				// notifyMediaAdded takes 1 for a photo and 0 for a video.
				AlbumManager.getInstance(RealPlayerActivity.this.context).notifyMediaAdded(1);
			}
		}
	}


	public void savePreset(int presetNo){
		PlayWindow window = getSelectedWindow();
		if(window != null && window.getChannel() != null && window.getChannel().getDevice() != null) {
			String nameAndPreset = null;
            // The file name is an identifier, the one-based channel and the preset number joined
            // by "_". Type 0 uses the device id, 1 the UUID and 2 the domain. For example,
            // device id 7, channel 2 and preset 5 give "7_2_5".
            if( window.getChannel().getDevice().getDeviceType() == 0){
				Logger.i("jhk_20171207", "保存预置点 = " + window.getChannel().getDevice().getDeviceId() + "|| " + window.getChannel().getChannelNo()+ " || " + presetNo);
				nameAndPreset = window.getChannel().getDevice().getDeviceId() + "_" + window.getChannel().getChannelNo()+ "_" + presetNo;
			}else if( window.getChannel().getDevice().getDeviceType() == 1){
				Logger.i("jhk_20171207", "保存预置点 = " + window.getChannel().getDevice().getUuid() + "|| " + window.getChannel().getChannelNo()+ " || " + presetNo);
				nameAndPreset = window.getChannel().getDevice().getUuid() + "_" + window.getChannel().getChannelNo()+ "_" + presetNo;
			}else if( window.getChannel().getDevice().getDeviceType() == 2){
				Logger.i("jhk_20171207", "保存预置点 = " + window.getChannel().getDevice().getDomain() + "|| " + window.getChannel().getChannelNo()+ " || " + presetNo);
				nameAndPreset = window.getChannel().getDevice().getDomain() + "_" + window.getChannel().getChannelNo()+ "_" + presetNo;
			}


			Bitmap bitmap = window.getPresetPicture();
			if(bitmap == null) {
				Toast.makeText(this,"图片为空",Toast.LENGTH_SHORT).show();
			} else {
				// Device types other than 0, 1 and 2 leave the name null, and no picture is saved.
				if(nameAndPreset == null){
					Toast.makeText(this,"通道信息获取异常",Toast.LENGTH_SHORT).show();
				}else {
					MediaStorage.savePtzPicture(bitmap, nameAndPreset);
				}
			}
		}
	}

	private PlayWindow getSelectedWindow() {
		PlayWindow window = null;
		try {
			// The bounds check maps selectedWindow 1..size to list index 0..size-1. Any other
			// value yields null.
			if(selectedWindow <= 0 || selectedWindow > windowList.size()) {
				window = null;
			} else {
				window = windowList.get(selectedWindow - 1);
				// This copies the one-based channel number onto the window as a side effect of
				// every lookup.
				if(window.getChannel() != null && window.getChannel().getDevice() != null) {
					window.setDid(window.getChannel().getDevice().getDeviceIndex());
					window.setChannelNum(window.getChannel().getChannelNo());
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return window;
	}


	public void autoFocus(int param) {
		PlayWindow window = getSelectedWindow();
		if(window != null && window.getChannel() != null && window.getChannel().getDevice() != null) {
			int did = window.getChannel().getDevice().getDeviceIndex();
			int channelNum = window.getChannel().getChannelNo() - 1;
			logic.ptzCtrlCamera(did, channelNum, param);
			Logger.i("jhk", "did = " + did + " channelNum = " + channelNum + "自动聚焦");
		}

	}

	public void ptzPress(int event) {
		PlayWindow window = getSelectedWindow();
		if(window != null && window.getChannel() != null && window.getChannel().getDevice() != null) {
			int did = window.getChannel().getDevice().getDeviceIndex();
			int channelNum = window.getChannel().getChannelNo() - 1;
			// A press sends start then stop right away, so the camera moves by a single ptzStep.
			logic.ptzControl(did, channelNum, event, ptzStep, true);
			logic.ptzControl(did, channelNum, event, ptzStep, false);
		}
	}

	/**
	 * flag true starts the movement and false stops it. Callers must send the matching stop.
	 */
	public void ptzControl(int arg1, boolean flag) {
		PlayWindow window = getSelectedWindow();
		if(window != null && window.getChannel() != null && window.getChannel().getDevice() != null) {
			int did = window.getChannel().getDevice().getDeviceIndex();
			int channelNum = window.getChannel().getChannelNo() - 1;
			logic.ptzControl(did, channelNum, arg1, ptzStep, flag);
			Logger.i("jhk_20171212", "m_ptz_step " + ptzStep);
		}
	}


    /**
     * Maps a negative open error to a message on that window and shows the control button.
     * Non-negative codes only hide the thumbnail and the loading bar.
     */
    private void handleOpenError(int windowIndex, int error) {

        setThumbnailVisible(windowIndex, false);
        setLoadingVisible(windowIndex, false);
        if (error < 0) {
            if (error == -2) {
                showMessage(windowIndex, true, R.string.playerview_detailtext_networkErrors);

            } else if (error == -3) {
                showMessage(windowIndex, true, R.string.password_error);

            } else if (error == -4) {
                showMessage(windowIndex, true, R.string.playerview_detailtext_devLock);

            } else if (error == -5) {
                showMessage(windowIndex, true, R.string.playerview_detailtext_chnNoVideo);

            } else {
                showMessage(windowIndex, true, R.string.playerview_openTheVideo_failure);

            }
            setControlVisible(windowIndex, true);
        }
    }

    /**
     * Maps a negative connect error to a per-window message. -26 (device busy) hides the control
     * button and returns early, so no retry control appears; every other negative code shows it.
     * Non-negative codes only hide the thumbnail and the loading bar.
     */
    private void handleConnectError(int windowIndex, int error) {

        setThumbnailVisible(windowIndex, false);
        setLoadingVisible(windowIndex, false);
        if (error < 0) {
            if (error == -1) {
                showMessage(windowIndex, true, R.string.playerview_detailtext_P2PError);

            } else if (error == -2 || error == -3) {
                showMessage(windowIndex, true, R.string.playerview_detailtext_chnFailed);


            } else if (error == -11) {
                showMessage(windowIndex, true, R.string.playerview_detailtext_chnFailed);


            } else if (error == -12) {
                showMessage(windowIndex, true, R.string.playerview_detailtext_chnTimeout);
                Logger.i("jhk_20161216", "111111111");

            } else if (error == -21) {
                showMessage(windowIndex, true, R.string.playerview_detailtext_chnFailed);


            } else if (error == -26) {
                showMessage(windowIndex, true, R.string.playerview_detailtext_DeviceIsBusy);
                setControlVisible(windowIndex, false);
                return;

            } else {
                showMessage(windowIndex, true, R.string.playerview_detailtext_error02);


            }
            setControlVisible(windowIndex, true);
        }
    }

    /**
     * Same mapping as the connect handler, including the early return for -26; only the fallback
     * message differs.
     */
    private void handleChannelError(int windowIndex, int error) {

        setThumbnailVisible(windowIndex, false);
        setLoadingVisible(windowIndex, false);
        if (error < 0) {
            if (error == -1) {
                showMessage(windowIndex, true, R.string.playerview_detailtext_P2PError);

            } else if (error == -2 || error == -3) {
                showMessage(windowIndex, true, R.string.playerview_detailtext_chnFailed);

            } else if (error == -11) {
                showMessage(windowIndex, true, R.string.playerview_detailtext_chnFailed);


            } else if (error == -12) {
                showMessage(windowIndex, true, R.string.playerview_detailtext_chnTimeout);
                Logger.i("jhk_20161216", "2222222");

            } else if (error == -21) {
                showMessage(windowIndex, true, R.string.playerview_detailtext_chnFailed);

            } else if (error == -26) {
                showMessage(windowIndex, true, R.string.playerview_detailtext_DeviceIsBusy);
                setControlVisible(windowIndex, false);
                return;

            } else {
                showMessage(windowIndex, true, R.string.playerview_detailtext_error03);


            }
            setControlVisible(windowIndex, true);

        }
    }

    /**
     * Unlike the other error handlers, a non-negative result here also hides the message, because
     * showMessage with -1 leaves the text as it is.
     */
    private void handleStreamError(int windowIndex, int error) {
        setLoadingVisible(windowIndex, false);
        setThumbnailVisible(windowIndex, false);
        if (error < 0) {
            if (error == -1) {
                showMessage(windowIndex, true, R.string.playerview_detailtext_chnFailed);

            } else if (error == -2) {
                showMessage(windowIndex, true, R.string.playerview_detailtext_chnFailed);

            } else if (error == -11) {
                showMessage(windowIndex, true, R.string.playerview_detailtext_chnFailed);
            } else if (error == -12) {
                showMessage(windowIndex, true, R.string.playerview_detailtext_chnTimeout);
                Logger.i("jhk_20161216", "3333333333-" + windowIndex);
            } else if (error == -21) {
                showMessage(windowIndex, true, R.string.playerview_detailtext_chnFailed);

            } else {
                showMessage(windowIndex, true, R.string.playerview_detailtext_error04);

            }
            setControlVisible(windowIndex, true);
        } else {
            showMessage(windowIndex, false, -1);
        }
    }


    /**
     * Views are found in two steps: the window index as a string gives a view id, and that id
     * gives the view. If either step has no entry, nothing happens.
     */
    private void setControlVisible(int windowIndex, boolean isVisible) {
        ImageButton control = null;
        if (channelButtonIds.containsKey(windowIndex + "")) {
            String id = channelButtonIds.get(windowIndex + "");
            if (controlButtons.containsKey(id)) {
                control = controlButtons.get(id);
            }
        }
        if (control != null) {
            Integer state = View.VISIBLE;
            if (!isVisible)
                state = View.GONE;
            try {
                control.setVisibility(state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void setLoadingVisible(int windowIndex, boolean isVisible) {
        ProgressBar loading = null;
        if (loadingKeys.containsKey(windowIndex + "")) {
            String id = loadingKeys.get(windowIndex + "");
            if (loadingBars.containsKey(id)) {
                loading = loadingBars.get(id);
            }
        }
        if (loading != null) {
            Integer state = View.VISIBLE;
            if (!isVisible)
                state = View.GONE;
            try {
                loading.setVisibility(state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setThumbnailVisible(int windowIndex, boolean isVisible) {
        ImageView addPlayer = null;
        if (indexToAddButtonId.containsKey(windowIndex + "")) {
            String id = indexToAddButtonId.get(windowIndex + "");
            if (channelAddButtons.containsKey(id)) {
                addPlayer = channelAddButtons.get(id);
            }
        }
        if (addPlayer != null) {
            Integer state = View.VISIBLE;
            if (!isVisible)
                state = View.GONE;
            try {
                addPlayer.setVisibility(state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setBackgroundGray(int windowIndex, boolean isVisible) {
        ImageView imageView = null;
        // Clears the window's bitmap and paints the gray surface background. A missing view is
        // only logged.
        if (backgroundKeys != null && backgroundCount <= backgroundKeys.size()) {
            String id = backgroundKeys.get(windowIndex + "");
            imageView = imageViews.get(id);
            if (imageView != null) {
                imageView.setImageBitmap(null);
                //灰色
                imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                Logger.e("jhk_20170806", "灰色  窗口 = " + windowIndex);
            } else {
                try {
                    Logger.e("jhk", "error : 003");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private void setMessageVisible(int windowIndex, boolean isVisible) {
        showMessage(windowIndex, isVisible, -1);
    }


    /**
     * resId -1 means "toggle visibility only, keep the current text". Any window index without a
     * mapped TextView is ignored.
     */
    private void showMessage(int windowIndex, boolean show, int resId) {

        TextView textView = null;
        if (detailIdByIndex.containsKey(windowIndex + "")) {
            String id = detailIdByIndex.get(windowIndex + "");
            if (detailTextViews.containsKey(id)) {
                textView = detailTextViews.get(id);

            }
        }
        if (textView != null) {
            Integer state = View.VISIBLE;
            if (!show)
                state = View.GONE;
            try {
                textView.setVisibility(state);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (resId != -1)
                textView.setText(resId);

        }

    }

    private void setOverlayVisible(int windowIndex, boolean isVisible) {
        ImageView overlay = null;
        if (overlayKeys.containsKey(windowIndex + "")) {
            String id = overlayKeys.get(windowIndex + "");
            if (overlayViews.containsKey(id)) {
                overlay = overlayViews.get(id);
            }
        }
        if (overlay != null) {
            Integer state = View.VISIBLE;
            if (!isVisible)
                state = View.GONE;
            try {
                overlay.setVisibility(state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Full alpha (255) makes the icon opaque again along with re-enabling it.
     */
    private void enableSnapshotButton() {
        snapshotButton.setEnabled(true);
        snapshotButton.getDrawable().setAlpha(255);
        snapshotButton.invalidate();
    }

    /**
     * audioActive tracks the state these icons show; showSoundOff sets it back to false.
     */
    private void showSoundOn() {
        captureButton.setImageResource(R.drawable.sound);
        captureLabel.setTextColor(Color.rgb(62, 155, 254));
        audioButton.setImageResource(R.drawable.extend_audio_on);
        audioActive = true;
    }

    private void showSoundOff() {
        captureButton.setImageResource(R.drawable.sound_c);
        captureLabel.setTextColor(Color.rgb(151, 151, 151));
        audioButton.setImageResource(R.drawable.extend_audio_off);
        audioActive = false;
    }

    private void showAudioOn() {
        audioButton.setImageResource(R.drawable.extend_audio_on);
    }

    private void showAudioOff() {
        audioButton.setImageResource(R.drawable.extend_audio_off);
    }


    //回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isOpeningDeviceList = false;

        // For a single window, a pending zoom or drag is reset before the UI is rebuilt, and the
        // last touch and scale values are saved. The reset only runs while the display view is
        // visible.

        if (windowList != null && windowList.size() == 1) {
            PlayWindow playWindow = windowList.get(0);
            if (playWindow != null && playWindow.getGestureHandler() != null) {
                if (playWindow.getGestureHandler().getZoomState() != 1 && touchRestorePending) {
                    if (playWindow.getDisplayView() != null &&
                            playWindow.getDisplayView().getVisibility() == View.VISIBLE) {
                        playWindow.getGestureHandler().reset();
                    }
                    lastTouchY = playWindow.getGestureHandler().touchY;
                    touchRestorePending = false;
                }
                if (playWindow.getGestureHandler().getZoomState() == 1 && playWindow.getGestureHandler().getDragState() != 1) {
                    if (playWindow.getDisplayView() != null && playWindow.getDisplayView().getVisibility() == View.VISIBLE) {
                        playWindow.getGestureHandler().reset();
                    }
                    channelIndex = 0;
                    lastScale = playWindow.getGestureHandler().scale;
                }
            }
        }

        if (resultCode == 1) {
            Logger.i("jhk_20170713", "返回按钮返回   resultCode " + resultCode);
        } else if (resultCode == 3) {
            firstRestart = false;
            if (touchRestorePending) {
                touchRestorePending = false;
            }

            // Only one of the PTZ, alarm-output and spread modes is restored, and only when it was
            // the single active mode; all three flags are then left false.
            if (dualMode && ptzMode && !alarmOutputMode && !spreadMode) {//云台设置模式返回
                Logger.i("jhk_20170713", "跳转前是 云台模式  = " + resultCode);
                ptzMode = false;
                showPtzPanel();
            } else if (dualMode && !ptzMode && alarmOutputMode && !spreadMode) {//报警开关模式返回
                Logger.i("jhk_20170713", "跳转前是 开关模式  = " + resultCode);
                alarmOutputMode = false;
                alarmDefaultLayout.setVisibility(View.VISIBLE);
                alarmOutputLayout.setVisibility(View.GONE);
                alarmOutputButton.setImageResource(R.drawable.alarmoutput_n);
                alarmOutputText.setTextColor(Color.rgb(151, 151, 151));
            } else if (dualMode && !ptzMode && !alarmOutputMode && spreadMode) {//展开画面返回
                Logger.i("jhk_20170713", "跳转前是 展开模式  = " + resultCode);
                spreadMode = false;
                spreadButton.setImageResource(R.drawable.spread_gray);
                spreadText.setTextColor(Color.rgb(151, 151, 151));
            }

            dualMode = false;


            // Login type 1 clears the locally stored play records; any other type clears the cloud
            // ones.
            if (playHelper.getLoginMode() == 1) {
                RealPlayInfoDbManager.clearLocal();
            } else {
                RealPlayInfoDbManager.clearCloud();
            }

            allChannels.clear();
            channelByKey.clear();
            channelIndexByKey.clear();
            keyByIndex.clear();
            channelList2.clear();
            deviceByKey.clear();
            deviceIndexByKey.clear();
            deviceKeyByIndex.clear();
            currentLayout = -1;
            lastLayoutIndex = 1;
            recentChannels.clear();
            channelList3.clear();
            channelCount = 0;
            alarmStates.clear();
            List<DeviceConfig> devices = DeviceManager.getInstance().getDevices2();

            allChannels.clear();

            if (devices != null) {
                for (int i = 0; i < devices.size(); i++) {
                    DeviceConfig device = devices.get(i);
                    // Channel numbers start at 1. An unparsable channel count becomes 0, so that
                    // device adds no channels.
                    for (int j = 1; j <= HandlerUtils.toInt(device.getPort(), 0); j++) {
                        ChannelInfo channel = new ChannelInfo();
                        channel.setDevice(device);
                        channel.setChannelNo(j);
                        allChannels.add(channel);
                    }
                }

                channelByKey.clear();
                channelIndexByKey.clear();
                keyByIndex.clear();
                for (int i = 0; i < allChannels.size(); i++) {
                    ChannelInfo channel = allChannels.get(i);
                    // Keys have the form deviceId_channelNo, for example "7_3". The index maps are
                    // 1-based, so allChannels[0] is stored under index 1.
                    String deviceKey = channel.getDevice().getDeviceIndex() + "_" + channel.getChannelNo();
                    channelByKey.put(deviceKey, channel);
                    channelIndexByKey.put(deviceKey, i + 1);
                    keyByIndex.put(i + 1, deviceKey);
                }
            }

            List<String> deviceKeys = new ArrayList<String>();
            if (channelList3 == null) {
                channelList3 = new ArrayList<ChannelInfo>();
                channelCount = 0;
            }


            // Only the first 16 selected channels are kept, because 16 is the largest layout. Each
            // copy's alarmType is set to its 1-based position, and that value later picks the play
            // window it is bound to.
            if (data.getSerializableExtra("RealPlayer_devices") != null) {
                List<ChannelInfo> selectedChannels = (List<ChannelInfo>) data.getSerializableExtra("RealPlayer_devices");
                if (selectedChannels.size() > 16) {
                    for (int i = 0; i < 16; i++) {
                        ChannelInfo channelInfo = new ChannelInfo();
                        channelInfo.copyFrom(selectedChannels.get(i));
                        channelInfo.setAlarmType(i + 1);
                        channelList3.add(channelInfo);
                    }
                } else {
                    for (int i = 0; i < selectedChannels.size(); i++) {
                        ChannelInfo channelInfo = new ChannelInfo();
                        channelInfo.copyFrom(selectedChannels.get(i));
                        channelInfo.setAlarmType(i + 1);
                        channelList3.add(channelInfo);
                    }
                }
                // channelCount is the number of channels kept, never more than 16.
                channelCount = channelList3.size();
            }

            // channelList2 gets its own copies, so later changes to channelList3 entries do not
            // reach it.
            if (channelList3 != null) {
                for (ChannelInfo channel : channelList3) {
                    ChannelInfo newChannel = new ChannelInfo();
                    newChannel.copyFrom(channel);
                    channelList2.add(newChannel);
                }
            }

            for (int i = 0; i < channelList2.size(); i++) {
                ChannelInfo recent2 = channelList2.get(i);
                String key = recent2.getDevice().getDeviceIndex() + "_" + recent2.getChannelNo();
                deviceByKey.put(key, recent2);
                deviceIndexByKey.put(key, i + 1);
                deviceKeyByIndex.put(i + 1, key);
            }

            layout1Button.setBackgroundResource(R.drawable.channelx1);
            layout4Button.setBackgroundResource(R.drawable.channelx4);
            layout9Button.setBackgroundResource(R.drawable.channelx9);
            layout16Button.setBackgroundResource(R.drawable.channelx16);

            // The layout is the smallest grid that fits the kept channels; for example, 5 channels
            // give 9 windows and 12 give 16. With no channels, a 4-window grid is shown. More than
            // 16 cannot reach here because of the cap above.
            if (channelCount == 1) {
                windowCount = 1;
                layout1Button.setBackgroundResource(R.drawable.channelx1_c);
            } else if (channelCount > 1 && channelCount <= 4) {
                windowCount = 4;
                layout4Button.setBackgroundResource(R.drawable.channelx4_c);
            } else if (channelCount > 4 && channelCount <= 9) {
                windowCount = 9;
                layout9Button.setBackgroundResource(R.drawable.channelx9_c);
            } else if (channelCount > 9 && channelCount <= 16) {
                windowCount = 16;
                layout16Button.setBackgroundResource(R.drawable.channelx16_c);
            } else if (channelCount < 1) {
                windowCount = 4;
                layout4Button.setBackgroundResource(R.drawable.channelx4_c);
            }

            applyLayout(windowCount);
            //设置surface Visibility

            for (int i = 0; i < windowCount; i++) {
                // Surface ids are keyed by the 1-based window number as a string.
                if (channelWindowIds.containsKey((i + 1) + "")) {
                    String id = channelWindowIds.get((i + 1) + "");
                    if (surfaceViews.containsKey(id)) {
                        GLSurfaceView surfaceView = surfaceViews.get(id);
                        if (surfaceView.getVisibility() == View.GONE) {
                            surfaceView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (windowList.size() > i) {
                    windowList.get(i).setYuvRenderer((YuvFrameRenderer) null);
                    windowList.get(i).setSurfaceView((GLSurfaceView) null);
                    windowList.get(i).setFrameRenderer((FrameRenderer) null);
                    windowList.get(i).setPlayStatus(-1);
                }
            }
            // Surfaces for slots beyond the new window count, up to 16, are hidden.
            for (int i = windowCount; i < 16; i++) {
                if (channelWindowIds.containsKey((i + 1) + "")) {
                    String id = channelWindowIds.get((i + 1) + "");
                    if (surfaceViews.containsKey(id)) {
                        GLSurfaceView surfaceView = surfaceViews.get(id);
                        if (surfaceView.getVisibility() == View.VISIBLE) {
                            surfaceView.setVisibility(View.GONE);
                        }
                    }
                }
            }
            //更新数据流
            int defaultStream = streamType;
            if (windowCount > 1)
                defaultStream = 1;

            // Decoders are released before stopAllWindows and before the list is cleared, since
            // once windowList is rebuilt the old PlayWindow objects and their decoders are no
            // longer reachable.
            for (PlayWindow item : windowList) {
                VideoDecoder decoder = item.getDecoder();
                if (decoder != null) {
                    decoder.release();
                    item.setDecoder((VideoDecoder) null);
                }
            }

            stopAllWindows();

            // Each slot gets a fresh PlayWindow, so no old channel, decoder or status carries
            // over.
            windowList.clear();
            for (int i = 0; i < windowCount; i++) {
                PlayWindow item = new PlayWindow();
                windowList.add(item);
            }

            for (PlayWindow item : windowList) {
                item.setStreamType(defaultStream);
            }


            // Each new window is bound to the renderer and surface of its slot. A slot missing
            // either one gets neither.
            for (int i = 0; i < windowCount; i++) {
                if (channelWindowIds.containsKey((i + 1) + "")) {
                    String id = channelWindowIds.get((i + 1) + "");
                    if (surfaceViews.containsKey(id)) {
                        GLSurfaceView surfaceView = surfaceViews.get(id);
                        YuvFrameRenderer yuvRenderer = yuvRenderers.get(id);
                        if (yuvRenderer != null && surfaceView != null) {
                            if (windowList != null && windowList.size() > i) {
                                windowList.get(i).setYuvRenderer(yuvRenderer);
                                windowList.get(i).setSurfaceView(surfaceView);
                            }
                        }
                    }
                }
            }

            updateViewVisibility();
            int count = 0;


            // Only min(selected channels, windows) are bound; with 16 windows and 3 channels, 3
            // are bound.
            if (channelList3.size() > windowCount)
                count = windowCount;
            else
                count = channelList3.size();


            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    int alarmType = channelList3.get(i).getAlarmType();
                    // alarmType holds the 1-based slot set when the selection was copied, so slot
                    // k plays in windowList[k - 1]; the size check skips slots the layout does not
                    // have.
                    if (windowList.size() >= alarmType) {
                        windowList.get(alarmType - 1).setChannel(channelList3.get(i));
                        windowList.get(alarmType - 1).setDeviceId(channelList3.get(i).getDevice().getDeviceIndex());
                        windowList.get(alarmType - 1).setChannelNo(channelList3.get(i).getChannelNo());
                        windowList.get(alarmType - 1).setPlayStatus(-1);
                    }
                }
            }


            //初始化view
            pageViews = new ArrayList<>();
            channelCount2 = allChannels.size();
            // The pager gets five pages of the same grid layout chosen by windowCount. windowCount
            // is always 1, 4, 9 or 16 here, so every pass adds a page.
            for (int k = 0; k < 5; k++) {
                if (windowCount == 1) {
                    View view = (getLayoutInflater().inflate(
                            R.layout.activity_realplayer_win01, null));
                    pageViews.add(view);
                } else if (windowCount == 4) {
                    View view = (getLayoutInflater().inflate(
                            R.layout.activity_realplayer_win04, null));
                    pageViews.add(view);
                } else if (windowCount == 9) {
                    View view = (getLayoutInflater().inflate(
                            R.layout.activity_realplayer_win09, null));
                    pageViews.add(view);
                } else if (windowCount == 16) {
                    View view = (getLayoutInflater().inflate(
                            R.layout.activity_realplayer_win16, null));
                    pageViews.add(view);
                }
            }


            // The window pages, which initWindowView binds, are pageViews2.
            pageViews2 = pageViews;
            pagerView.setLastValue(-1);

            adapter = new LoopPagerAdapter(pageViews);
            pagerView.setAdapter(adapter);
            updatePagerScroll(true);

            initWindowView(0);
            pagerView.setCurrentItem(5000);
            adapter.notifyDataSetChanged();
            initWindowStates();
            // A previously selected window is kept if it still exists in the new grid; otherwise
            // window 1 is selected.
            if (windowCount > 1) {
                if (windowCount > 1 && selectedWindow > 0 && selectedWindow <= windowCount) {
                    selectWindow(selectedWindow);
                } else {
                    selectWindow(1);
                }
            } else {
                // In single-window mode streamType is reloaded from settings only after
                // defaultStream was taken from it, so the new setting applies to the next layout
                // change, not this one.
                streamType = SettingDbManager.getSetting().getStream();
                selectWindow(1);
            }

            // The defence-area query runs once per bound channel, so a device with several
            // selected channels is queried several times.
            for (ChannelInfo channel : channelList3) {
                queryAlarmDefence(channel.getDevice().getDeviceIndex());
            }

            updateDefenceButtonColor();

            // Playback starts last, after windows, surfaces and the pager are in place.
            startAllRealPlay();
        }
    }

	/**
	 * 选择哪个窗口
	 *
	 * @param windowNo 窗口序号[1-16]
	 */
	private void selectWindow(int windowNo) {
		if (windowNo == -1) {
			return;
		}
		// 所有的窗口都设为未选中状态
		for (int i = 1; i <= 16; i++) {
			// deselectWindow sets selectedWindow to -1 whenever it finds a view, so selectedWindow
			// is only valid again after the assignment below.
			this.deselectWindow(i);
		}
		// 选中编号为windowNo的窗口
		if (this.windowCount > 1) {
			// Keys are decimal window numbers, so window 3 uses "3". The highlight is drawn only
			// in split mode.
			String windowKey = "" + windowNo;
			if (this.windowViewKeys.containsKey(windowKey)) {
				String s = this.windowViewKeys.get(windowKey);
				if (this.windowViews.containsKey(s)) {
					View itemView = this.windowViews.get(s);
					itemView.setBackgroundResource(R.drawable.select_border);
				}
			}
		}
		// 保存活动窗口号
		selectedWindow = windowNo;
		PlayWindow selectedWindow1 = getSelectedWindow();

		// On AudioTrack, flush only discards queued data while the track is paused or stopped, so
		// pause must come first. Playing again starts the newly selected window's audio without
		// the old buffer.
		if (this.playState == 1 && this.audioTrack != null) {

            try {
                this.audioTrack.pause();
                this.audioTrack.flush();
                this.audioTrack.play();
            } catch ( IllegalStateException e) {
                Logger.info("error", "error : 001" + e.toString());
                e.printStackTrace();
            }

		}
		Logger.info("jhk_20170713","选中的 窗口 = "+selectedWindow + "|| 总的窗口 = "+windowList.size());
		this.updateDefinitionButtons(selectedWindow1);

		if (this.windowCount == 1 && selectedWindow1 != null
				&& selectedWindow1.getChannelInfo() != null) {
			if (selectedWindow1.getChannelInfo().getDevice() != null) {
				// The key is deviceId, a dash, then the channel number; device 7, channel 2 gives
				// "7-2". Stream type 4 falls back to the configured default when the channel has
				// no entry or its entry is false.
				if (this.channelEnabled.containsKey(selectedWindow1.getChannelInfo()
						.getDevice().getDeviceIndex()
						+ "-" + selectedWindow1.getChannelInfo().getChannelNo())) {
					if (this.streamType == 4 &&
							!(this.channelEnabled.get(selectedWindow1.getChannelInfo()
								.getDevice().getDeviceIndex() + "-"
								+ selectedWindow1.getChannelInfo().getChannelNo()))) {
						this.streamType = SettingDbManager.getSetting().getStream();
						Logger.info("jhk_20171129"," 不支持标清，切换成默认码流 = "+ this.streamType);
					}
				} else {
					if (this.streamType == 4) {
						this.streamType = SettingDbManager.getSetting().getStream();
						Logger.info("jhk_20171129"," 不支持标清，切换成默认码流 = "+ this.streamType);
					}
				}
			}
			this.updateStreamIcon(this.streamType);
		}

	}

	/**
	 * 更新码流按钮的图标
	 *
	 * @param pw 当前选中的播放窗口
	 */
	private void updateDefinitionButtons(PlayWindow pw) {
		ColorStateList colors;


		// 当前多窗口分屏模式下，需要显示的码流固定为子码流
		if (windowCount > 1) {
			this.menuItem3Layout.setClickable(false);
			this.menuItem3Button.setImageResource(R.drawable.fluent_disabled);
			this.menuItem3Text.setText(R.string.deviceset_substream);
			this.menuItem3Text.setTextColor(Color.rgb(0xd5, 0xd5, 0xd5));

		} else {// 当前单窗口时，根据配置及能力集，显示需要的码流
			// Clickable is set first; every disabled branch turns it off again.
			this.menuItem3Layout.setClickable(true);

			// With no window, stream types other than 0, 1 or 4 leave the text and icon unchanged
			// but the button clickable.
			if (pw == null) {
				if (this.streamType == 1) {
					this.menuItem3Layout.setClickable(false);
					this.menuItem3Text.setText(R.string.deviceset_substream);
					this.menuItem3Text.setTextColor(Color.rgb(0xd5, 0xd5, 0xd5));
					this.menuItem3Button.setImageResource(R.drawable.fluent_disabled);
				} else if (this.streamType == 4) {
					this.menuItem3Layout.setClickable(false);
					this.menuItem3Text.setText(R.string.deviceset_sdstream);
					this.menuItem3Text.setTextColor(Color.rgb(0xd5, 0xd5, 0xd5));
					this.menuItem3Button.setImageResource(R.drawable.sd_disabled);
				} else if (this.streamType == 0) {
					this.menuItem3Layout.setClickable(false);
					this.menuItem3Text.setText(R.string.deviceset_mainstream);
					this.menuItem3Text.setTextColor(Color.rgb(0xd5, 0xd5, 0xd5));
					this.menuItem3Button.setImageResource(R.drawable.hd_disabled);
				}
			} else {

				colors = getResources().getColorStateList(R.color.cut_tv_select);


				// Type 1 is substream, type 4 is SD, and any other value is shown as main stream.
				// A window without a channel shows the disabled icon.
				if (pw.getStreamType() == 1) {
					this.menuItem3Text.setText(R.string.deviceset_substream);
					if (pw.getChannelInfo() == null) {
						this.menuItem3Layout.setClickable(false);
						this.menuItem3Text.setTextColor(Color.rgb(0xd5, 0xd5,0xd5));
						this.menuItem3Button.setImageResource(R.drawable.fluent_disabled);
					} else {

						this.menuItem3Button.setImageResource(R.drawable.definition_select);
						this.menuItem3Text.setTextColor(colors);
					}
				}  else if (pw.getStreamType() == 4) {
					this.menuItem3Text.setText(R.string.deviceset_sdstream);
					if (pw.getChannelInfo() == null) {
						this.menuItem3Layout.setClickable(false);
						this.menuItem3Text.setTextColor(Color.rgb(0xd5, 0xd5, 0xd5));
						this.menuItem3Button.setImageResource(R.drawable.sd_disabled);
					} else {
						this.menuItem3Text.setTextColor(colors);
						this.menuItem3Button.setImageResource(R.drawable.definition_select_sd);
					}

				}
				else {
					this.menuItem3Text.setText(R.string.deviceset_mainstream);
					if (pw.getChannelInfo() == null) {
						this.menuItem3Layout.setClickable(false);
						this.menuItem3Text.setTextColor(Color.rgb(0xd5, 0xd5, 0xd5));
						this.menuItem3Button.setImageResource(R.drawable.hd_disabled);
					} else {
						this.menuItem3Text.setTextColor(colors);
						this.menuItem3Button.setImageResource(R.drawable.definition_select_hd);
					}
				}
			}

		}
	}

	/**
	 * 根据 设备信息 启用 禁用操作
	 */
	private void refreshControls( PlayWindow selectedWindow) {
		// In landscape mode or with no window, the controls keep their current state.
		if ( !this.landscape && selectedWindow != null ) {

			if (selectedWindow.getChannelInfo() != null &&
					selectedWindow.getChannelInfo().getDevice() != null) {

				this.setControlsEnabled( selectedWindow.isFlagEnabled(),
						selectedWindow.isFullScreenEnabled(),
						selectedWindow.isMenu4Enabled(),
						selectedWindow.isMenu1Enabled(),
						selectedWindow.isExtraEnabled(),
						selectedWindow.isCaptureEnabled()
				);
			}
			else {

				// A window without a channel or device disables all six controls.
				this.setControlsEnabled(false, false, false, false, false, false);
			}
		}
	}


	/**
	 * 禁用/启用按钮
	 */
	private void setControlsEnabled(boolean flag, boolean full, boolean ptz, boolean menu1,
	 boolean extra, boolean capture) {
		if (this.landscape) {
			return;
		}
		this.menuItem4Layout.setEnabled(ptz);
		// Whatever showPtzPanel changes, the PTZ layout is disabled again afterwards.
		if (!ptz && this.ptzPanel.getVisibility() == View.VISIBLE) {
			showPtzPanel();
			this.menuItem4Layout.setEnabled(false);
		}
		this.menuItem1Layout.setEnabled(menu1);
		this.fullScreenLayout.setEnabled(full);

		// A true flag never sets flagActive; it only clears it.
		if (!flag && this.flagActive) {
			this.flagActive = false;
		}
		if (!full && (this.isTalking)) {
		}
		this.captureLayout.setEnabled(capture);
		// Without capture, audio is forced off and the sound-off icon is shown.
		if (capture) {
			if (this.audioActive) {
				this.showSoundOn();
			} else {
				this.showSoundOff();
			}
		} else {
			this.audioActive = false;
			this.showSoundOff();
		}

		 // With exactly one of the three flags set, each of the three layouts follows its own
		 // flag; with none set, all three are enabled; with two or more set, no branch runs and
		 // the earlier settings stand. Each branch overrides the ptz value applied to
		 // menuItem4Layout above.
		 if (this.menuItem4Active && !this.alarmOutputMode && !this.audioEnabled2) {

			this.menuItem4Layout.setEnabled(this.menuItem4Active);
			this.menuItem5Layout.setEnabled(alarmOutputMode);
			this.audioLayout.setEnabled( this.audioEnabled2 );
		} else if (!this.menuItem4Active && this.alarmOutputMode && !this.audioEnabled2) {

			this.menuItem4Layout.setEnabled(this.menuItem4Active);
			this.menuItem5Layout.setEnabled(this.alarmOutputMode);
			this.audioLayout.setEnabled( this.audioEnabled2 );
		} else if (!this.menuItem4Active && !this.alarmOutputMode && this.audioEnabled2) {

			this.menuItem4Layout.setEnabled(this.menuItem4Active);
			this.menuItem5Layout.setEnabled(this.alarmOutputMode);
			this.audioLayout.setEnabled( this.audioEnabled2 );
		}
		else if (!this.menuItem4Active && !this.alarmOutputMode && !this.audioEnabled2) {

			this.menuItem4Layout.setEnabled(!this.menuItem4Active);
			this.menuItem5Layout.setEnabled(!this.alarmOutputMode);
			this.audioLayout.setEnabled( this.audioEnabled2 ? false : true);
		}
	}
	/**
	 * 取消选中窗口
	 *
	 * @param windowNo 窗口序号[1-16]
	 */
	private void deselectWindow(int windowNo) {
		if (windowNo == -1) {
			return;
		}
		// windowViewKeys may be null here. selectedWindow is reset only when a view is found.
		if (this.windowViewKeys != null && this.windowViewKeys.containsKey("" + windowNo)) {
			String s = this.windowViewKeys.get("" + windowNo);
			if (this.windowViews.containsKey(s)) {
				View itemView = this.windowViews.get(s);
				itemView.setBackgroundResource(R.drawable.white_border);
				this.selectedWindow = -1;
			}
		}
	}

	/**
	 * 切换为单窗口显示模式
	 *
	 * @param layout 请求的分屏数
	 */
	private void changeSplitMode(int layout) {
		if (this.dualMode) {
			// While dualMode is set, only the first window's display mode changes: 1 when
			// audioEnabled2 is set, otherwise 0. No relayout happens.
			if (this.windowList.size() > 0) {
				if ( 1 == this.windowCount ) {
					if( this.audioEnabled2 ) {
						this.windowList.get(0).getYuvRenderer().setDisplayMode(1);
					}
					else {
						this.windowList.get(0).getYuvRenderer().setDisplayMode(0);
					}
				}
			}
			return;
		}

		// Already showing one window with both flags off; nothing to change.
		if( 1 ==  this.windowCount &&  !this.menuItem4Active && !this.audioEnabled2 ) {
			return;
		}

		// Set before anything else, so a repeated call takes the early branch above.
		this.dualMode = true;
		this.lastLayoutIndex = this.windowCount;
		this.currentLayout = layout;
		if ( null != recentChannels ) {
			if ( recentChannels.size() > 0 ) {
				recentChannels.clear();
			}
			if( null != this.channelList3 ){
				for ( ChannelInfo channelInfo : this.channelList3 ) {
					ChannelInfo  info = new ChannelInfo();
					info.setRecordType(channelInfo.getRecordType());
					info.setAlarmType(channelInfo.getAlarmType());
					info.setChannelNo(channelInfo.getChannelNo());
					info.setDevice(channelInfo.getDevice());
					info.setEnabled(channelInfo.getEnabled());
					info.setStreamType(channelInfo.getStreamType());
					recentChannels.add(info);
				}
			}
		}
		// The requested layout is only stored in currentLayout; the view always switches to one
		// window.
		this.windowCount = 1;
		if(!this.landscape)
		{
			this.layout1Button.setBackgroundResource(R.drawable.channelx1);
			this.layout4Button.setBackgroundResource(R.drawable.channelx4);
			this.layout9Button.setBackgroundResource(R.drawable.channelx9);
			this.layout16Button.setBackgroundResource(R.drawable.channelx16);
			if (this.windowCount == 1){
				this.layout1Button.setBackgroundResource(R.drawable.channelx1_c);
			}
			else if (this.windowCount == 4){
				this.layout4Button.setBackgroundResource(R.drawable.channelx4_c);
			}
			else if (this.windowCount == 9){
				this.layout9Button.setBackgroundResource(R.drawable.channelx9_c);
			}
			else if (this.windowCount == 16){
				this.layout16Button.setBackgroundResource(R.drawable.channelx16_c);
			}
		}
		this.stopAllWindows();
		this.applyLayout(this.windowCount);
		// Surfaces are made visible and each window drops its renderer and view references before
		// the list is rebuilt.
		for (int i = 0; i < this.windowList.size(); i++) {
			if (this.channelWindowIds.containsKey("" + (i + 1))) {
				String s = this.channelWindowIds.get("" + (i + 1));
				if (this.surfaceViews.containsKey(s)) {
					GLSurfaceView subView2 = this.surfaceViews.get(s);
					if (subView2.getVisibility() == View.GONE) {
						subView2.setVisibility(View.VISIBLE);
					}
				}
			}
			this.windowList.get(i).setYuvRenderer(null);
			this.windowList.get(i).setGlView(null);
			this.windowList.get(i).setFrameRenderer(null);
			this.windowList.get(i).setChannelIndex(-1);
			this.windowList.get(i).setSurfaceView(null);
		}
		// Windows numbered from windowCount + 1 to 16 are hidden.
		for (int i = this.windowCount; i < 16; i++) {
			if (this.channelWindowIds.containsKey("" + (i + 1))) {
				String s = this.channelWindowIds.get("" + (i + 1));
				if (this.surfaceViews.containsKey(s)) {
					GLSurfaceView subView2 = this.surfaceViews.get(s);
					if (subView2.getVisibility() == View.VISIBLE) {
						subView2.setVisibility(View.GONE);
					}
				}
			}
		}
		// channelList3 is cleared only after it was copied into recentChannels above. The copies
		// are new ChannelInfo objects but share the same device.
		this.channelList3.clear();
		// In single-window mode the channel comes from the selected window. channelList2 is used
		// only when no window is selected. If channelList2 is empty, nothing is added either way.
		if (this.windowCount == 1) {
			for (int j = 0; j < this.windowCount; j++) {
				if (j < this.channelList2.size()) {
					ChannelInfo ch = new ChannelInfo();
					// Still reads the old windowList, because that list is cleared further down.
					PlayWindow selectWindow = this.getSelectedWindow();
					if (selectWindow != null) {
						ChannelInfo temp = selectWindow.getChannelInfo();
						if ( null != temp ) {
							ch.copyFrom(temp);
							// alarmType is used as the 1-based window slot: j = 0 targets window
							// 1.
							ch.setAlarmType(j + 1);
							this.channelList3.add(ch);
						}
					}
					else {
						ch.copyFrom(this.channelList2.get(j));
						ch.setAlarmType(j + 1);
						this.channelList3.add(ch);
					}
				}
			}
		} else {
			for (int j = 0; j < this.windowCount; j++) {
				if (j < this.channelList2.size()) {
					ChannelInfo ch = new ChannelInfo();
					ch.copyFrom(this.channelList2.get(j));
					ch.setAlarmType(j + 1);
					this.channelList3.add(ch);
				}
			}
		}
		// If reading the setting fails, the previous streamType is kept.
		if (this.windowCount == 1
				&& !this.menuItem4Active && !this.audioEnabled2 && !this.alarmOutputMode ) {
			try {
				this.streamType = SettingDbManager.getSetting().getStream();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 多窗口分屏，默认切换到子码流播放
		int j = this.windowCount > 1 ? 1 : this.streamType;
		// Decoders are released before the list is cleared; after clear() they could no longer be
		// reached.
		for (PlayWindow playWindow : this.windowList) {
			VideoDecoder videoDecoder = playWindow.getVideoDecoder();
			if (videoDecoder != null) {
				videoDecoder.release();
				playWindow.setVideoDecoder(null);
			}
		}
		this.windowList.clear();
		for (int i2 = 0; i2 < this.windowCount; i2++) {
			PlayWindow window = new PlayWindow();
			this.windowList.add(window);
		}
		for (PlayWindow playWindow2 : this.windowList) {
			playWindow2.setStreamType(j);
		}
		// The renderer and the GL view come from the same key, so each window draws into its own
		// surface.
		for (int i = 0; i < this.windowCount; i++) {
			if (this.channelWindowIds.containsKey("" + (i + 1))) {
				String s = this.channelWindowIds.get("" + (i + 1));
				if (this.surfaceViews.containsKey(s)) {
					GLSurfaceView subView2 = this.surfaceViews.get(s);
					YuvFrameRenderer temp = this.yuvRenderers2.get(s);
					if (temp != null && subView2 != null
							&& null != this.windowList && this.windowList.size() > i) {
						this.windowList.get(i).setYuvRenderer(temp);
						this.windowList.get(i).setGlView(subView2);
					}
				}
			}
		}

		this.updateViewVisibility();
		// k is the smaller of channelList3.size() and windowCount.
		int k = 0;
		if (this.channelList3.size() > this.windowCount) {
			k = this.windowCount;
		} else {
			k = this.channelList3.size();
		}
		if (k > 0) {
			for (int i = 0; i < k; i++) {
				int n = this.channelList3.get(i).getAlarmType();
				// Slot n is used as index n - 1, so it must be at least 1 and no greater than the
				// window count. getDevice() must be non-null here.
				if (this.windowList.size() >= n) {
					this.windowList.get(n - 1).setChannelInfo(this.channelList3.get(i));
					this.windowList.get(n - 1).setDeviceId(this.channelList3.get(i).getDevice().getDeviceIndex());
					this.windowList.get(n - 1).setChannelNo(this.channelList3.get(i).getChannelNo());
					this.windowList.get(n - 1).setChannelIndex(-1);
				}
			}
		}
		this.selectedWindow = 1;

		// Five pages share one layout. A window count other than 1, 4, 9 or 16 leaves the list
		// empty.
		int pageCount = 5;
		this.pageViews2 = new ArrayList<View>();
		this.channelCount2 = this.allChannels.size();
		for ( int jj = 0; jj < pageCount; jj++) {
			if (this.windowCount == 1) {
				View v = getLayoutInflater().inflate(R.layout.activity_realplayer_win01, null);
				this.pageViews2.add(v);
			} else if (this.windowCount == 4) {
				View v = getLayoutInflater().inflate(R.layout.activity_realplayer_win04, null);
				this.pageViews2.add(v);
			} else if (this.windowCount == 9) {
				View v = getLayoutInflater().inflate(R.layout.activity_realplayer_win09, null);
				this.pageViews2.add(v);
			} else if (this.windowCount == 16) {
				View v = getLayoutInflater().inflate(R.layout.activity_realplayer_win16, null);
				this.pageViews2.add(v);
			}
		}
		this.viewPager.setLastValue(-1);
		this.pagerAdapter = new LoopPagerAdapter(this.pageViews2);

		this.viewPager.setAdapter(this.pagerAdapter);
		this.computeScrollLimits();
		Logger.info("jhk_20170628", "左滑可以 "+deviceCount +"次 ，右滑可以 "+channelCount3+"次");


		this.initWindowView(0);
		// 5000 is a multiple of the page count (5000 % 5 = 0).
		this.viewPager.setCurrentItem(5000);

		this.pagerAdapter.notifyDataSetChanged();
		this.initWindowStates();
		// windowCount is 1 at this point, so selectWindow(1) runs.
		if (this.windowCount > 1) {
			if (this.selectedWindow > 0 && this.selectedWindow <= this.windowCount) {
				this.selectWindow(this.selectedWindow);
			} else {
				this.selectWindow(1);
			}
		} else {
			this.selectWindow(1);
		}
		// Playback starts last, after windows, renderers and the selection are in place.
		this.startAllRealPlay();
	}

    /**
     * Sends microphone audio to one device for as long as isTalking stays true. audioRecord and
     * audioBuffer must be set up before start() is called. Any exception ends the thread and is
     * only printed.
     */
    private class TalkRecordThread extends Thread {
        private int deviceId;

        public TalkRecordThread(int deviceId) {
            this.deviceId = deviceId;
        }

        @Override
        public void run() {
            try {
                audioRecord.startRecording();
                while (isTalking) {
                    // Only full 640-byte reads are sent. A short read or a negative error code is
                    // dropped, and the loop simply reads again.
                    int readsize = audioRecord.read(audioBuffer, 0, 640);
                    if (readsize == 640) {
                        logic.sendTalkData(deviceId, audioBuffer);
                        Logger.i("dbg_20170327",
                                "发送录音 数据 m_audioData = " + audioBuffer.length);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only acts in dualMode, that is, while one window is zoomed. In that state lastLayoutIndex
     * holds the layout size to go back to and currentLayout holds the window to reselect. Both are
     * read back here, then reset to 1.
     */
    private void restoreWindowLayout() {
        if (dualMode) {
            dualMode = false;
            windowCount = lastLayoutIndex;
            selectedWindow = currentLayout;
            currentLayout = 1;
            lastLayoutIndex = 1;

            // The layout buttons are only updated in portrait. Exactly one button gets its
            // highlighted image. A window count other than 1, 4, 9 or 16 leaves all four plain.
            if (!landscape) {
                layout1Button.setBackgroundResource(R.drawable.channelx1);
                layout4Button.setBackgroundResource(R.drawable.channelx4);
                layout9Button.setBackgroundResource(R.drawable.channelx9);
                layout16Button.setBackgroundResource(R.drawable.channelx16);
                if (windowCount == 1) {
                    layout1Button.setBackgroundResource(R.drawable.channelx1_c);
                } else if (windowCount == 4) {
                    layout4Button.setBackgroundResource(R.drawable.channelx4_c);
                } else if (windowCount == 9) {
                    layout9Button.setBackgroundResource(R.drawable.channelx9_c);
                } else if (windowCount == 16) {
                    layout16Button.setBackgroundResource(R.drawable.channelx16_c);
                }
            }
            // Playback is stopped before the windows are unbound. Each old window then loses its
            // renderer, surface and play handle. Its decoder field is cleared before release(), so
            // the window never holds a released decoder.
            stopAllWindows();
            applyLayout(windowCount);
            for (int i = 0; i < windowList.size(); i++) {
                if (channelWindowIds.containsKey("" + (i + 1))) {
                    String ipListChannel = channelWindowIds.get("" + (i + 1));
                    if (surfaceViews.containsKey(ipListChannel)) {
                        GLSurfaceView sv = surfaceViews.get(ipListChannel);
                        if (sv.getVisibility() == View.GONE) {
                            sv.setVisibility(View.VISIBLE);
                        }
                    }
                }
                windowList.get(i).setYuvRenderer(null);
                windowList.get(i).setGlSurfaceView(null);
                windowList.get(i).setFrameRenderer(null);
                windowList.get(i).setPlayHandle(-1);
                windowList.get(i).setSurfaceView(null);
                VideoDecoder ld = windowList.get(i).getDecoder();
                if (ld != null) {
                    windowList.get(i).setDecoder(null);
                    ld.release();
                }
            }
            // Window keys are 1-based strings, "1" to "16". Surfaces for numbers above the new
            // layout are hidden. For example, windowCount 4 hides "5" to "16".
            for (int i = windowCount; i < 16; i++) {
                if (channelWindowIds.containsKey("" + (i + 1))) {
                    String ipChl = channelWindowIds.get("" + (i + 1));
                    if (surfaceViews.containsKey(ipChl)) {
                        GLSurfaceView sv = surfaceViews.get(ipChl);
                        if (sv.getVisibility() == View.VISIBLE) {
                            sv.setVisibility(View.GONE);
                        }
                    }
                }
            }
            channelList3.clear();
            // With a single window, channelList3 gets at most one entry. It is a copy of the
            // selected window's channel if there is one, else of channelList2's first entry.
            // Nothing is added when channelList2 is empty. alarmType is reused as the 1-based
            // target window number.
            if (windowCount == 1) {
                // 单屏信息
                for (int i = 0; i < windowCount; i++) {
                    if (i < channelList2.size()) {
                        ChannelInfo channelInfo = new ChannelInfo();
                        PlayWindow currentWindow = getSelectedWindow();
                        if (currentWindow != null) {
                            ChannelInfo winModel = currentWindow.getChannel();
                            if (winModel != null) {
                                channelInfo.copyFrom(winModel);
                                channelInfo.setAlarmType(i + 1);
                                channelList3.add(channelInfo);
                            } else {
                                channelInfo.copyFrom(channelList2.get(i));
                                channelInfo.setAlarmType(i + 1);
                                channelList3.add(channelInfo);
                            }
                        } else {
                            channelInfo.copyFrom(channelList2.get(i));
                            channelInfo.setAlarmType(i + 1);
                            channelList3.add(channelInfo);
                        }
                    }
                }
            } else {
                // 多通道信息
                if (recentChannels != null) {
                    channelList3.clear();
                    for (int i = 0; i < recentChannels.size(); i++) {
                        ChannelInfo alarmChannelInfo = recentChannels.get(i);
                        if (alarmChannelInfo != null) {
                            alarmChannelInfo.setAlarmType(i + 1);
                        }
                        channelList3.add(alarmChannelInfo);
                    }
                    recentChannels.clear();
                } else {
                    for (int i = 0; i < windowCount; i++) {
                        if (i < channelList2.size()) {
                            ChannelInfo channelInfo = new ChannelInfo();
                            channelInfo.copyFrom(channelList2.get(i));
                            channelInfo.setAlarmType(i + 1);
                            channelList3.add(channelInfo);
                        }
                    }
                }
            }
            // 多窗口时码流类型固定为1
            int windowStreamType = (windowCount > 1) ? 1 : streamType;
            // Any decoder still attached is released before the list is cleared. Once cleared,
            // those windows can no longer be reached.
            for (PlayWindow window : windowList) {
                VideoDecoder ld = window.getDecoder();
                if (ld != null) {
                    ld.release();
                    window.setDecoder(null);
                }
            }
            windowList.clear();
            for (int i = 0; i < windowCount; i++) {
                PlayWindow playWindow = new PlayWindow();
                windowList.add(playWindow);
            }
            for (PlayWindow win : windowList) {
                win.setStreamType(windowStreamType);
            }
            // 为窗口绑定渲染视图
            for (int i = 0; i < windowCount; i++) {
                if (channelWindowIds.containsKey("" + (i + 1))) {
                    String ipListChannel = channelWindowIds.get("" + (i + 1));
                    if (surfaceViews.containsKey(ipListChannel)) {
                        GLSurfaceView sfv = surfaceViews.get(ipListChannel);
                        YuvFrameRenderer view = yuvRenderers2.get(ipListChannel);
                        if (view != null && sfv != null) {
                            if (windowList != null && windowList.size() > i) {
                                windowList.get(i).setYuvRenderer(view);
                                windowList.get(i).setGlSurfaceView(sfv);
                            }
                        }
                    }
                }
            }
            updateViewVisibility();
            // 按窗口序号把通道分配到窗口
            int assignCount;
            if (channelList3.size() > windowCount) {
                assignCount = windowCount;
            } else {
                assignCount = channelList3.size();
            }
            if (assignCount > 0) {
                for (int i = 0; i < assignCount; i++) {
                    int windowIndex = channelList3.get(i).getAlarmType();
                    if (windowList.size() >= windowIndex) {
                        PlayWindow playWindow = windowList.get(windowIndex - 1);
                        playWindow.setChannel(channelList3.get(i));
                        playWindow.setDeviceId(channelList3.get(i).getDevice().getDeviceIndex());
                        playWindow.setChannelNumber(channelList3.get(i).getChannelNo());
                        // A play handle of -1 marks the window as not yet playing.
                        // startAllRealPlay() at the end opens the streams.
                        playWindow.setPlayHandle(-1);
                    }
                }
            }
            pageViews2 = new ArrayList<>();
            channelCount2 = allChannels.size();
            // All five pages use the same layout, picked by windowCount. For any other count no
            // page is inflated, and the adapter gets an empty list.
            for (int i = 0; i < 5; i++) {
                View vParent;
                if (windowCount == 1) {
                    vParent = this.getLayoutInflater().inflate(R.layout.activity_realplayer_win01,
                            null);
                    pageViews2.add(vParent);
                } else if (windowCount == 4) {
                    vParent = this.getLayoutInflater().inflate(R.layout.activity_realplayer_win04,
                            null);
                    pageViews2.add(vParent);
                } else if (windowCount == 9) {
                    vParent = this.getLayoutInflater().inflate(R.layout.activity_realplayer_win09,
                            null);
                    pageViews2.add(vParent);
                } else if (windowCount == 16) {
                    vParent = this.getLayoutInflater().inflate(R.layout.activity_realplayer_win16,
                            null);
                    pageViews2.add(vParent);
                }
            }
            viewPager.setLastValue(-1);
            pagerAdapter = new LoopPagerAdapter(pageViews2);
            viewPager.setAdapter(pagerAdapter);
            computeScrollLimits();
            Logger.i("dbg_20170628",
                    "左滑可以 " + deviceCount + "次" + " ，右滑可以 " + channelCount3 + "次");
            initWindowView(0);
            viewPager.setCurrentItem(5000);
            pagerAdapter.notifyDataSetChanged();

            initWindowStates();

            // In a multi-window layout the saved window is reselected only if it lies in
            // 1..windowCount. Otherwise, and always in single-window layout, window 1 is selected.
            if (windowCount > 1) {
                if (selectedWindow > 0 && selectedWindow <= windowCount) {
                    selectWindow(selectedWindow);
                } else {
                    selectWindow(1);
                }
            } else {
                selectWindow(1);
            }
            startAllRealPlay();
        }
    }

    // 处理窗口双击事件
    private void handleWindowDoubleClick(int windowId) {
        if (alarmOutputMode) {
            return;
        }
        if (audioEnabled2 || ptzMode) {
            return;
        }
        if (recording) {
            ToastUtils.show(this, R.string.alertMsg39);
            return;
        }
        if (isTalking) {
            ToastUtils.show(this, R.string.stop_talk);
            return;
        }
        if (windowCount == 1 && !dualMode) {
            return;
        }
        if (!dualMode) {
            changeSplitMode(windowId);
            Logger.i("dbg_20170601", "DOWN 双击 还原");
        } else {
            restoreWindowLayout();
            Logger.i("dbg_20170601", "DOWN 双击 还原");
        }
    }

    // 处理音频启用状态的设置
    private void setWindowAudio(int windowIndex, boolean enableAudio) {
        if (windowIndex <= windowList.size() && windowIndex > 0) {
            windowList.get(windowIndex - 1).setAudioEnabled(enableAudio);
        }
    }

    // 显示简单警报对话框
    private void showAlert(int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alertTitle);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.alertOK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Blocks until fluxRunning is cleared, so it has to run on a worker thread. Each pass waits
     * about one second (10 × 100 ms), then posts the rate for the selected window. While
     * fluxPaused is set it keeps sleeping in 100 ms steps. The wait ends early once exiting is
     * set.
     */
    private void startFluxMonitor() {
        fluxRunning = true;
        while (fluxRunning) {
            // 每100ms检查一次, 约1秒更新一次流量
            int circleCount = 0;
            while (!exiting) {
                // 暂停时等待
                while (fluxPaused && fluxRunning) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Clearing fluxRunning during the wait ends the monitor without posting a last
                // update.
                if (!fluxRunning) {
                    return;
                }
                if (circleCount == 10) {
                    break;
                }
                circleCount++;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (windowList != null) {
                PlayWindow curSelectWindow = getSelectedWindow();

                double curSecondFlow = 0.0;
                if (curSelectWindow != null &&
                        curSelectWindow.getChannel() != null &&
                        curSelectWindow.getChannel().getDevice() != null) {
                    try {
                        int sn = curSelectWindow.getChannel().getDevice().getDeviceIndex();
                        // ChannelInfo channel numbers are 1-based, but logic takes 0-based
                        // channels. The same minus one appears wherever a channel goes to logic.
                        int ch = curSelectWindow.getChannel().getChannelNo() - 1;
                        int st = curSelectWindow.getStreamType();
                        curSecondFlow = logic.getRealPlayFlux(sn, ch, st);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // totalBytes / 1024 is a long division, so partial kilobytes are dropped before
                // the MB step. For example, 3,145,728 bytes gives 3072, which gives 3.00.
                double totalFluxKB = totalBytes / 1024;
                double totalFluxMB = totalFluxKB / 1024.0;

                double CurSecondKB = curSecondFlow;
                // The per-second value is multiplied by 8 and then divided by 1024. For example,
                // 64 gives 512, which gives 0.50.
                double CurSeconFluxKV80211b = CurSecondKB * 8.0; //transfer to Kv
                double CurSeconFluxKV80211 = CurSeconFluxKV80211b / 1024.0;

                // The handler receives what = 0 with the text under the key "dataStr".
                Message msg = new Message();
                msg.what = 0x00;
                Bundle bn = new Bundle();
                bn.putString("dataStr", String.format("Rate: %2.2fKbps,Total:%.2fMB", CurSeconFluxKV80211, totalFluxMB));
                msg.setData(bn);
                HandlerUtils.sendMessage(dataHandler, msg);
            }
        }
    }

    /**
     * Starting needs a selected window that has a channel and a stream logic reports as ok. The
     * order is initAudio(), then startTalk(), then the sender thread. If sound was on (playState
     * 1), it is turned off for the talk, and isSnapping records that. When talk stops, sound is
     * turned back on only if it was turned off here and playState is still 0.
     */
    private void toggleTalk() {
        PlayWindow currentWindow = getSelectedWindow();
        if (currentWindow == null) {
            return;
        }
        if (!isTalking) {
            currentDevice = currentWindow;
            if (currentDevice.getChannel() == null) {
                Toast.makeText(this, R.string.click_monitor_select, Toast.LENGTH_SHORT).show();
            } else {
                int serial = currentDevice.getChannel().getDevice().getDeviceIndex();
                int channel = currentDevice.getChannel().getChannelNo() - 1;
                int stream = currentDevice.getStreamType();

                if (logic.getRealPlayState(serial, channel, stream).ok) {
                    initAudio();
                    logic.startTalk(serial);
                    isTalking = true;
                    updatePagerScroll(false);
                    currentDevice.setSoundEnabled(false);
                    talkButton.setImageResource(R.drawable.microphone_c);
                    talkLabel.setTextColor(Color.rgb(0x3E, 0x9B, 0xFE));
                    // isTalking is set to true before the thread starts. Otherwise the recording
                    // loop would see false and end without sending anything.
                    TalkRecordThread talkThread = new TalkRecordThread(serial);
                    talkThread.start();

                    if (playState == 1) {
                        playState = 0;
                        showSoundOff();
                        isSnapping = true;
                    }
                } else {
                    Toast.makeText(this, R.string.request_talk_fail, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if (isSnapping && playState == 0) {
                playState = 1;
                showSoundOn();
                isSnapping = false;
            }
            stopTalk();
        }
    }

    // 切换PTZ界面
    private void togglePtz() {
        PlayWindow currentWindow = getSelectedWindow();
        if (currentWindow == null || currentWindow.getChannel() == null || channelList3 == null || channelList3.size() == 0 || alarmOutputMode || audioEnabled2) {
            return;
        }
        if (recording) {
            ToastUtils.show(this, R.string.alertMsg39);
            return;
        }
        if (isTalking) {
            ToastUtils.show(this, R.string.stop_talk);
            return;
        }

        if (currentWindow != null && currentWindow.getChannel() != null && currentWindow.getChannel().getDevice() != null) {
            ptzMode = !ptzMode;
            if (ptzMode) {
                if (overlayActive) {
                    overlayActive = false;
                    if (currentWindow.getOverlayView() != null
                            && currentWindow.getOverlayView()
                            .getVisibility() == View.VISIBLE) {
                        currentWindow.getOverlayController().hide();
                    }
                }
                changeSplitMode(selectedWindow);

                presetViews.clear();
                LayoutInflater inflater = LayoutInflater.from(this);
                // The 255 preset items are rebuilt from scratch on each entry, because presetViews
                // is cleared first. This keeps the list from growing.
                for (int i = 1; i <= 255; ++i) {
                    presetViews
                            .add(inflater.inflate(
                                    R.layout.realplayer_ptzbtn_preset_item,
                                    null));
                }
                presetAdapter.notifyDataSetChanged();
            } else {
                restoreWindowLayout();
            }
        }

        if (!ptzMode) {
            showPtzPanel();
        } else {
            showPtzPanel();

            Analytics.track(ActionType.REAL_PZT);

            ptzButton.setImageResource(R.drawable.yuntai_c);
            ptzLabel.setTextColor(Color.rgb(0x3E, 0x9B, 0xFE));

            ptzPanel.setVisibility(View.VISIBLE);
            alarmDefaultLayout.setVisibility(View.GONE);
        }
        if (isTalking) {
            talkButton.setImageResource(R.drawable.microphone_c);
            talkLabel.setTextColor(Color.rgb(0x3E, 0x9B, 0xFE));
        }
        // After the layout switch, the record indicator of each recording window is shown again,
        // and the record button images are reapplied.
        if (recording) {
            try {
                for (PlayWindow window : windowList) {
                    if (window.isRecording() && window != null && window.getChannel() != null
                            && window.getChannel().getDevice() != null
                            && overlayKeys != null && imageViewTableB != null) {
                        int windowIndex = window.getChannel().getAlarmType();
                        ImageView iv = imageViewTableB.get(overlayKeys.get(windowIndex));
                        if (iv != null) {
                            iv.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            videoButton.setImageResource(R.drawable.video_c);
            videoLabel.setTextColor(Color.rgb(0x3E, 0x9B, 0xFE));
            recordButton.setImageResource(R.drawable.extend_record_on);
        }
    }

    /**
     * Turning spread on needs a channel whose stream logic reports as ok. Turning it off is also
     * allowed when the stream is not ok or the window has no channel, so the mode can always be
     * left. Only the normal off path resets the overlay level to 0.
     */
    private void toggleSpread() {
        PlayWindow currentWindow = getSelectedWindow();
        if (ptzMode) {
            return;
        }
        if (alarmOutputMode) {
            return;
        }
        if (recording) {
            ToastUtils.show(this, R.string.alertMsg39);
            return;
        }
        if (isTalking) {
            ToastUtils.show(this, R.string.stop_talk);
            return;
        }
        //当前窗口是否有效
        if (currentWindow == null) {
            return;
        }
        if (currentWindow.getChannel() != null
                && currentWindow.getChannel().getDevice() != null) {
            int serial = currentWindow.getChannel().getDevice().getDeviceIndex();
            int channel = currentWindow.getChannel().getChannelNo() - 1;
            int stream = currentWindow.getStreamType();

            if (logic.getRealPlayState(serial, channel, stream).ok) {
                audioEnabled2 = !audioEnabled2;
                if (audioEnabled2) {
                    if (overlayActive) {
                        overlayActive = false;
                        if (currentWindow.getOverlayView() != null
                                && currentWindow.getOverlayView()
                                .getVisibility() == View.VISIBLE) {
                            currentWindow.getOverlayController().hide();
                        }
                    }
                    changeSplitMode(selectedWindow);

                    spreadButton.setImageResource(R.drawable.spread_blue);
                    spreadText.setTextColor(Color.rgb(0x3e, 0x9b, 0xfe));
                } else {
                    currentWindow.getOverlayController().setLevel(0);
                    if (currentWindow.getOverlayView() != null
                            && currentWindow.getOverlayView()
                            .getVisibility() == View.VISIBLE) {
                        currentWindow.getOverlayController().hide();
                    }
                    restoreWindowLayout();

                    spreadButton.setImageResource(R.drawable.spread_gray);
                    spreadText.setTextColor(Color.rgb(0x97, 0x97, 0x97));
                }
            } else if (audioEnabled2) {
                audioEnabled2 = !audioEnabled2;
                if (currentWindow.getOverlayView() != null
                        && currentWindow.getOverlayView()
                        .getVisibility() == View.VISIBLE) {
                    currentWindow.getOverlayController().hide();
                }
                restoreWindowLayout();

                spreadButton.setImageResource(R.drawable.spread_gray);
                spreadText.setTextColor(Color.rgb(0x97, 0x97, 0x97));
            }
        } else if (currentWindow.getChannel() == null && audioEnabled2) {
            audioEnabled2 = !audioEnabled2;
            if (!audioEnabled2) {
                if (currentWindow.getOverlayView() != null
                        && currentWindow.getOverlayView()
                        .getVisibility() == View.VISIBLE) {
                    currentWindow.getOverlayController().hide();
                }
                restoreWindowLayout();

                spreadButton.setImageResource(R.drawable.spread_gray);
                spreadText.setTextColor(Color.rgb(0x97, 0x97, 0x97));
            }
        }
    }

    private void toggleAlarmOutput() {
        // 报警输出
        PlayWindow window = getSelectedWindow();
        if (window != null && !ptzTouching && !audioEnabled2) {
            if (recording) {
                ToastUtils.showToast(this, R.string.alertMsg39);     // 请停止录像
            } else if (isTalking) {
                ToastUtils.showToast(this, R.string.stop_talk);      // 请停止对讲
            } else if (window != null && window.getChannel() != null && window.getChannel().getDevice() != null) {
                int deviceId = window.getChannel().getDevice().getDeviceIndex();
                // Channel numbers on the model are 1-based and the logic layer takes 0-based ones.
                // For example, channel 1 is passed as 0.
                int channelId = window.getChannel().getChannelNo() - 1;
                int streamType = window.getStreamType();
                String devName = window.getChannel().getDevice().getMac();

                // The alarm output panel can only be opened while the selected stream reports ok.
                if (logic.getRealPlayState(deviceId, channelId, streamType).ok) {
                    alarmOutputMode = !alarmOutputMode;
                    if (alarmOutputMode) {
                        // 正在加载
                        alarmOutputLoading.setVisibility(View.VISIBLE);
                        alarmOutputType.setText(getString(R.string.alarm_output_load));
                        alarmOutputProgress.setVisibility(View.VISIBLE);

                        Analytics.track(ActionType.REAL_TO_BIG);
                        // The selected window is switched to the single large view before the
                        // alarm output list is shown.
                        changeSplitMode(selectedWindow);
                        // 获取报警输出通道数及名称（设备号无效时按获取失败处理）
                        LOGIC_INT alOutCount = new LOGIC_INT();
                        int count = 0, ret = 1;
                        // A device index of 0 or below skips the query and leaves ret at 1, so the
                        // panel reports a load failure instead of "no channel".
                        if (deviceId > 0) {
                            ret = logic.getAlarmOutCount(deviceId, alOutCount);
                            count = alOutCount.value;
                        }

                        // Only a non-negative count updates the panel. Otherwise the mode flag is
                        // already on but no layout changes.
                        if (count >= 0) {
                            // A failed query takes priority over an empty result. The list is
                            // shown only when the query succeeded and returned at least one
                            // channel.
                            if (count == 0 || ret != 0) {
                                if (ret != 0) {
                                    // 获取失败
                                    alarmOutputType.setText(getString(R.string.alarm_output_get_failed));
                                    alarmOutputProgress.setVisibility(View.GONE);
                                } else {
                                    // 无报警输出通道
                                    alarmOutputType.setText(getString(R.string.alarm_output_no_channel));
                                    alarmOutputProgress.setVisibility(View.GONE);
                                }
                                alarmOutputList.setVisibility(View.GONE);
                            } else {
                                alarmOutputList.setVisibility(View.VISIBLE);
                                alarmOutputLoading.setVisibility(View.GONE);
                                loadAlarmOutputs(deviceId, alOutCount, count);
                            }
                            alarmDefaultLayout.setVisibility(View.GONE);
                            alarmOutputLayout.setVisibility(View.VISIBLE);
                            ptzPanel.setVisibility(View.GONE);
                            alarmOutputDevName.setText(devName);
                            alarmOutputButton.setImageResource(R.drawable.alarmoutput_c);
                            alarmOutputText.setTextColor(Color.rgb(62, 155, 254));
                        }
                    } else {
                        // After the panel is closed, a single GL view that was changed is reset
                        // before the normal layout is restored.
                        if (viewChanged && windowCount == 1) {
                            viewChanged = false;
                            if (window.getGLSurfaceView() != null && window.getGLSurfaceView().getVisibility() == View.VISIBLE) {
                                window.getRenderer().reset();
                            }
                        }
                        restoreWindowLayout();
                        alarmDefaultLayout.setVisibility(View.VISIBLE);
                        alarmOutputLayout.setVisibility(View.GONE);
                        alarmOutputButton.setImageResource(R.drawable.alarmoutput_n);
                        alarmOutputText.setTextColor(Color.rgb(151, 151, 151));
                    }
                } else {
                    if (alarmOutputMode) {
                        // Inside this block alarmOutputMode is always true, so this assignment
                        // always sets it to false. It closes the panel because the selected stream
                        // is no longer playing.
                        alarmOutputMode = alarmOutputMode ? false : alarmOutputMode;

                        if (viewChanged) {
                            viewChanged = false;
                            if (window.getGLSurfaceView() != null && window.getGLSurfaceView().getVisibility() == View.VISIBLE) {
                                window.getRenderer().reset();
                            }
                        }
                        restoreWindowLayout();
                        alarmDefaultLayout.setVisibility(View.VISIBLE);
                        alarmOutputLayout.setVisibility(View.GONE);
                        alarmOutputButton.setImageResource(R.drawable.alarmoutput_n);
                        alarmOutputText.setTextColor(Color.rgb(151, 151, 151));
                    }
                }
            } else {
                // True when channels exist but the selected window has no channel bound.
                boolean b = channelList3.size() != 0 && window.getChannel() == null;

                if (!b || alarmOutputMode) {
                    alarmOutputMode = !alarmOutputMode;

                    if (!alarmOutputMode) {
                        if (viewChanged) {
                            viewChanged = false;
                        }
                        alarmDefaultLayout.setVisibility(View.VISIBLE);
                        alarmOutputLayout.setVisibility(View.GONE);
                        alarmOutputButton.setImageResource(R.drawable.alarmoutput_n);
                        alarmOutputText.setTextColor(Color.rgb(151, 151, 151));
                    } else {
                        // This branch runs right after the toggle above turned the mode on, and it
                        // turns it straight back off. So when the window has no usable device, the
                        // net effect is that the mode can only go from on to off, never from off
                        // to on.
                        alarmOutputMode = alarmOutputMode ? false : alarmOutputMode;
                    }

                }
            }
        }
    }

    /**
     * Selects the window and then refreshes the defence button colour for that selection.
     */
    private void selectWindow2(int layout) {
        selectWindow(layout);
        updateDefenceButtonColor();
    }

    public void startPlayByIndex(final int index) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // index is 1-based. For example, 1 maps to windowList.get(0). Any value
                    // outside 1..size does nothing.
                    if (index > 0 && index <= windowList.size()) {
                        PlayWindow window = windowList.get(index - 1);

                        if (window != null && window.getChannel() != null) {

                            // The window is marked not ready while its stream state is checked and
                            // restarted. It is set back to ready once the work finishes.
                            window.setReady(false);

                            int deviceIndex = window.getChannel().getDevice().getDeviceIndex();
                            int channelIndex = window.getChannel().getChannelNo() - 1;
                            int streamType = window.getStreamType();
                            LOGIC_REALPLAY_STATE state = logic.getRealPlayState(deviceIndex, channelIndex, streamType);

                            // The stream was started but is not yet usable. Stop it and read the
                            // state again, so that the start below runs from a clean state.
                            if (!state.ok && state.start) {
                                logic.stopRealPlay(deviceIndex, channelIndex, streamType);
                                state = logic.getRealPlayState(deviceIndex, channelIndex, streamType);
                            }

                            // A new start is issued only when the stream is neither usable nor
                            // already starting. A playing stream is left untouched.
                            if (!state.ok && !state.start) {
                                Message msg = new Message();
                                msg.what = 12;
                                Bundle data = new Bundle();
                                data.putInt("tag", window.getChannel().getAlarmType());
                                msg.setData(data);

                                HandlerUtils.sendMessage(controlHandler, msg);
                                // percent stays true for GL rendering and for multi-window
                                // layouts. The SurfaceView path in single-window mode always
                                // passes false.
                                boolean percent = true;
                                if (windowCount == 1) {
                                    if (window.getRenderMode() == 1) {
                                        GLSurfaceView mGLSurfaceView = window.getGLSurfaceView();

                                        if (mGLSurfaceView != null && mGLSurfaceView.getVisibility() == View.GONE) {
                                            Message msg1 = new Message();
                                            msg1.what = 1;
                                            msg1.obj = 0;
                                            // The message is posted, so the views change on the
                                            // handler's (UI) thread, not on this worker thread.
                                            playHandler.sendMessage(msg1);
                                        }
                                    } else {
                                        SurfaceView surfaceView = window.getSurfaceView();

                                        if (surfaceView != null) {
                                            if (surfaceView.getVisibility() == View.GONE) {
                                                window.setSurfaceVisible(false);
                                                window.setDecoder((VideoDecoder) null);

                                                Message msg1 = new Message();
                                                msg1.what = 3;
                                                msg1.obj = 0;
                                                playHandler.sendMessage(msg1);
                                                percent = false;
                                            } else {
                                                window.setSurfaceVisible(true);
                                                percent = false;
                                            }
                                        } else {
                                            percent = false;
                                        }
                                    }
                                }

                                logic.startRealPlay(deviceIndex, channelIndex, streamType, percent);
                                Logger.i("dev_20171116", "isSubStream  2 = " + streamType);
                            }

                            window.setReady(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        if (windowList != null && windowList.size() == 1) {
            PlayWindow window = windowList.get(0);

            if (window != null && window.getRenderer() != null) {

                // For a single window in renderer mode 1 whose state is not 1, the view is reset
                // and the current scale is kept in lastScale.
                if (window.getRenderer().getMode() == 1 && window.getRenderer().getState() != 1) {
                    if (window.getGLSurfaceView() != null && window.getGLSurfaceView().getVisibility() == View.VISIBLE) {
                        window.getRenderer().reset();
                    }
                    channelIndex = 0;
                    lastScale = window.getRenderer().scale;
                }

                // The vertical offset is saved on every rotation of a single window, whatever its
                // render mode.
                lastTouchY = window.getRenderer().translateY;
            }

            if (viewChanged) {

                if (window.getGLSurfaceView() != null && window.getGLSurfaceView().getVisibility() == View.VISIBLE) {
                    window.getRenderer().reset();
                }

                viewChanged = false;
            }
        }

        if (windowList != null && windowList.size() > 0) {
            for (PlayWindow window : windowList) {

                if (window != null) {
                    // Windows are flagged as changing configuration while surfaces are resized and
                    // panels are switched. The flag is cleared after setPanelsVisible.
                    window.setConfigChanging(true);
                }

                SurfaceView surfaceView = window.getSurfaceView();

                if (surfaceView != null) {
                    setFullSize(surfaceView);
                }
            }
        }

        if (viewChanged) {
            viewChanged = false;
        }

        // Any orientation other than portrait counts as landscape, and the panels follow that.
        landscape = newConfig.orientation != Configuration.ORIENTATION_PORTRAIT;
        setPanelsVisible(landscape);
        if (windowList != null && windowList.size() > 0) {
            for (PlayWindow window : windowList) {

                if (window != null) {
                    window.setConfigChanging(false);
                }
            }
        }
        // A PTZ drag in progress is stopped on rotation and its pointers are hidden, so no PTZ
        // move keeps running after the layout changes.
        if (ptzTouching) {
            dragState = 0;
            ptzControl(locatePointer(currentPoint), false);
            hidePointers(true);
        }

        // Portrait shows the status bar, and any other orientation runs full screen.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 显示状态栏
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    // 获取两指之间的距离
    private float getPointerDistance(MotionEvent paramMotionEvent) {

        // Returns 0 when the event has fewer than two pointers, because reading pointer index 1
        // then throws. For example, pointers at (0,0) and (3,4) give 5.
        float f = 0;
        try {
            f = (float) Math.sqrt((paramMotionEvent.getX(0) - paramMotionEvent.getX(1))
                    * (paramMotionEvent.getX(0) - paramMotionEvent.getX(1)) + (paramMotionEvent.getY(0) - paramMotionEvent.getY(1))
                    * (paramMotionEvent.getY(0) - paramMotionEvent.getY(1)));
        } catch (Exception localException) {
        }
        return f;
    }

    /**
     * 初始化对讲参数
     */
    private void initAudio() {
        audioRecord = null;
        // 音频采集数据缓存最小长度
        audioBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // 实例化音频采集控制器
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, audioBufferSize);
        // 音频采集数据的PCM格式的缓存
        audioBuffer = new byte[640];

        // 音频播放缓存区间的长度
        int i = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, i, AudioTrack.MODE_STREAM);
        // Playback starts at once, so talk audio received later can be written without a separate
        // start.
        audioPlayer.play();
    }

    private void stopTalk() {
        // currentDevice, with its channel and device, must be set before this is called. The
        // device index is read before any teardown.
        int deviceIndex = currentDevice.getChannel().getDevice().getDeviceIndex();
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
        logic.stopTalk(deviceIndex);
        talkButton.setImageResource(R.drawable.microphone);
        talkLabel.setTextColor(Color.rgb(151, 151, 151));
        // Clearing this flag ends the TalkRecordThread loop. updatePagerScroll then uses the new
        // value to allow paging again.
        isTalking = false;

        updatePagerScroll(isTalking); // 根据isTalking对象判断是否viewpagerIndicator可滑动
        // The talk window is made ready again only after the audio and the logic talk session are
        // shut down.
        currentDevice.setReady(true);
    }

    private void releaseAllStreams() {
        if (windowList != null) {
            for (int i = 0; i < windowList.size(); i++) {
                // Decoding is stopped before the decoder is released. The decoder reference is
                // then cleared so it cannot be used after release.
                windowList.get(i).stopDecode();
                if (windowList.get(i).getDecoder() != null) {
                    windowList.get(i).getDecoder().release();
                    windowList.get(i).setDecoder((VideoDecoder) null);
                }
            }
        }
    }

    /**
     * Hides the PTZ panel, shows the default alarm/audio/talk row again and returns the PTZ button
     * to its normal look.
     */
    private void showPtzPanel() {
        ptzPanel.setVisibility(View.GONE);
        alarmDefaultLayout.setVisibility(View.VISIBLE);

        ptzButton.setImageResource(R.drawable.yuntai);
        ptzLabel.setTextColor(Color.rgb(151, 151, 151));
    }

    protected void showAddFavoriteDialog() {

        try {
            channelList = FavorChaDbManager.getInstance(context, context.getString(R.string.home_favdev_default)).listAll(currentIndex);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("dev", "这里可能会打开数据库失败  ----DeviceManageActivityTwo----833");
        }

        // A failed or empty database read leaves channelList null, and then no dialog is shown.
        if (null == channelList) {
            return;
        }

        int maxFavorNum = 0;
        String[] itmes = new String[channelList.size()];
        final List<String> favorNames = new ArrayList<>();
        int[] ids = new int[channelList.size()];
        if (channelList.size() != 0) {
            for (int i = 0; i < channelList.size(); i++) {

                String favorName = channelList.get(i).getFavorName();

                // Only names of the form "Favorites N" with a numeric suffix count toward the next
                // default name. Other names are still listed.
                if (favorName.length() > 10) {
                    String str = favorName.substring(0, 10);
                    String Favorites = "Favorites ";

                    if (str.equals(Favorites)) {
                        String favorNum = favorName.substring(10);
                        try {
                            int number = Integer.parseInt(favorNum);

                            if (maxFavorNum < number) {
                                maxFavorNum = number;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                favorNames.add(favorName);
                itmes[i] = channelList.get(i).getFavorName();
                ids[i] = channelList.get(i).getId();
            }
        }

        String maxFavorName;
        // The default name continues from the highest number, padded to two digits below 10. For
        // example, "Favorites 07" gives "Favorites 08", and "Favorites 12" gives "Favorites 13".
        if ((maxFavorNum + 1) < 10) {
            maxFavorName = "Favorites 0" + (maxFavorNum + 1);
        } else {
            maxFavorName = "Favorites " + (maxFavorNum + 1);
        }

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // The dialog is shown before its content view is replaced, because the window content is
        // set through the shown dialog's window.
        dialog.show();

        dialog.getWindow().setContentView(getLayoutInflater().inflate(R.layout.addfav, null));
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Clearing this flag lets the soft keyboard appear for the EditText inside the
        // AlertDialog.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);// 软键盘自动弹出
        dialog.setCanceledOnTouchOutside(false);

        final RelativeLayout rootLayout = (RelativeLayout) dialog.getWindow().findViewById(R.id.home_addfavorite_Rl);
        final EditText nameEdit = (EditText) dialog.getWindow().findViewById(R.id.home_addfavorite_et);
        nameEdit.setText(maxFavorName);
        nameEdit.requestFocus();// 默认获取输入焦点

        RelativeLayout imgRl = (RelativeLayout) dialog.getWindow().findViewById(R.id.home_addfavorite_img);
        imgRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 一个自定义的布局，作为显示的内容
                View contentView = getLayoutInflater().inflate(R.layout.add_favorites_list, null);

                ListView favoritesLv = (ListView) contentView.findViewById(R.id.add_favorites_list);

                FavoritesAdapter mHotListAdapter = new FavoritesAdapter(favorNames, nameEdit.getText().toString());

                favoritesLv.setAdapter(mHotListAdapter);

                // 创建一个PopuWidow对象
                final PopupWindow popup = new PopupWindow(contentView, rootLayout.getWidth(), DensityUtils.dip2px(context, 79.5), true);

                // 使其聚集
                popup.setFocusable(true);
                // 设置允许在外点击消失
                popup.setOutsideTouchable(true);

                popup.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning false lets every touch go through the popup's normal handling.
                        return false;
                    }
                });

                // A background drawable is set together with outside-touchable so that a tap
                // outside closes the popup.
                popup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.lucency));

                // 添加下拉的效果
                popup.showAsDropDown(rootLayout);

                favoritesLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String fvName = favorNames.get(position);
                        nameEdit.setText(fvName);
                        int count = fvName.length();
                        // The cursor is placed after the chosen name, so typing continues at the
                        // end.
                        nameEdit.setSelection(count);
                        popup.dismiss();
                    }
                });
            }
        });

        final InputMethodManager imm = (InputMethodManager) nameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        dialog.getWindow().findViewById(R.id.alert_btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 隐藏软键盘（点击取消时）
                imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                dialog.dismiss();
            }
        });

        dialog.getWindow().findViewById(R.id.alert_btn_sure).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FavorChaDbManager favorChaDbManager = FavorChaDbManager.getInstance(context, context.getString(R.string.home_favdev_default));

                String inputStr = nameEdit.getText().toString();
                // An empty name keeps the dialog open after the warning.
                if (inputStr.isEmpty()) {
                    Toast.makeText(context, R.string.alertMsg52, Toast.LENGTH_SHORT).show();
                    return;
                } else if (!favorNames.contains(inputStr)) {
                    // 收藏夹名称去掉特殊符号
                    String fvName = nameEdit.getText().toString().replace("\n", "").replace("_", "");
                    int lfMaxId = favorChaDbManager.getMaxId();
                    favorChaDbManager.addFavor(currentIndex, lfMaxId, fvName, null);
                    channelList = favorChaDbManager.listAll(currentIndex); // 刷新下收藏夹列表
                    AppConfig.favorTypeMap.put(fvName, currentIndex);
                }

                // The lookup strips underscores the same way, so it finds the group just created
                // or the existing one with that name.
                FavorNameInfo favorInfo = favorChaDbManager.findByName(currentIndex, inputStr.replace("_", ""));

                if (favorInfo != null) {
                    int favorId = favorInfo.getId();
                    if (channelList3 != null && channelList3.size() > 0) {
                        // Every channel in channelList3 is written into the group, replacing any
                        // existing entry for that channel.
                        for (ChannelInfo channel : channelList3) {
                            ChannelInfo2 channelInfo2 = new ChannelInfo2();
                            channelInfo2.setDevId(HandlerUtils.parseInt(channel.getDevice().getDeviceId(), -1));
                            int ChNo = channel.getChannelNo();
                            channelInfo2.setChnNum(ChNo);
                            channelInfo2.setScjId(favorId);
                            // Only favorites type 0 stores the device uuid, marks favorites as
                            // changed and uploads pending records.
                            if (currentIndex == 0) {
                                channelInfo2.setUuid(channel.getDevice().getUuid());
                            }

                            FavoriteChannelDbManager.replaceChannel(currentIndex, channelInfo2, favorId);
                        }
                        if (currentIndex == 0) {
                            AppConfig.uploadFavoritesPending = true;
                            uploadCloudData();
                        }
                        Toast.makeText(context, R.string.alertMsg30, Toast.LENGTH_SHORT).show();
                    } else {
                        Logger.e("dev", "添加失败，通道为空");
                    }

                } else {
                    Logger.e("dev", "添加失败，没找到收藏夹");
                }
                // 隐藏软键盘
                imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
    }
    //</editor-fold>

    //<editor-fold desc="上传历史记录、收藏夹、喜爱组">
    public void uploadCloudData() {
        // The three uploads run in order on one background thread. A pending flag is cleared only
        // when its call returns 0, so a failed upload stays pending for the next call, and one
        // failure does not skip the others.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Logger.i("dbg_20161130", "是否开始上传历史记录=" + AppConfig.uploadHistoryPending);
                if (AppConfig.uploadHistoryPending) {
                    if (AppContext.getInstance().uploadHistory(AppConfig.token, currentIndex) == 0) {
                        AppConfig.uploadHistoryPending = false;
                    } else {
                        Logger.i("dbg", "历史纪录上传失败");
                    }
                }
                if (AppConfig.uploadFavoritesPending) {
                    int faCode = AppContext.getInstance().uploadFavorites(AppConfig.token, currentIndex, RealPlayerActivity.this);
                    Logger.i("dbg_20161019", "收藏夹上传到服务器");
                    if (faCode == 0) {
                        AppConfig.uploadFavoritesPending = false;
                    } else {
                        Logger.i("dbg", "收藏夹上传失败");
                    }
                }
                if (AppConfig.uploadGroupsPending) {
                    int presetCode = AppContext.getInstance().uploadFavoriteGroups(AppConfig.token, currentIndex, RealPlayerActivity.this);
                    Logger.i("dbg_20161019", "喜爱组上传到服务器");
                    if (presetCode == 0) {
                        AppConfig.uploadGroupsPending = false;
                    } else {
                        Logger.i("dbg", "预案上传失败");
                    }
                }
            }
        }.start();
    }
    //</editor-fold>

    //<editor-fold desc="其它生命周期">
    @Override
    protected void onStop() {
        super.onStop();
        try {
            Logger.i("dbg_20170318", "onStop");
            //退出不用在关闭实时视频。
            if (!exiting && windowList != null && windowList.size() > 0) {
                PlayWindow playWindow;
                for (PlayWindow aWindowList : windowList) {
                    playWindow = aWindowList;
                    if (playWindow.getChannelInfo() != null && playWindow.getChannelInfo().getDevice() != null) {
                        int did = playWindow.getChannelInfo().getDevice().getDeviceIndex();
                        // Logic channels are zero-based.
                        int channel = playWindow.getChannelInfo().getChannelNo() - 1;
                        int streamType = playWindow.getStreamType();
                        logic.stopRealPlay(did, channel, streamType);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        Logger.i("dbg_20170318", "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.i("dbg_20170318", "onRestart");
        // firstRestart starts false, so the first onRestart after creation only sets the flag.
        // Every later onRestart restarts all windows.
        if (!firstRestart) {
            firstRestart = true;
            Logger.i("dbg_20170318", "onRestart  不需要重启视频");
        } else {
            Logger.i("dbg_20170318", "onRestart  需要重启视频");
            if (windowList != null && windowList.size() > 0) {
                for (PlayWindow playWindow : windowList) {
                    if (playWindow.getChannelInfo() != null) {
                        if (playWindow != null && playWindow.getRenderer() != null) {
                            if (playWindow.getRenderer().getZoomMode() != 1) {
                                // restorePending is consumed by the first window whose zoom mode
                                // is not 1. Only that window's touchY is kept.
                                if (restorePending) {
                                    if (playWindow.getGlSurfaceView() != null && playWindow.getGlSurfaceView().getVisibility() == View.VISIBLE) {
                                        playWindow.getRenderer().reset();
                                    }
                                    lastTouchY = playWindow.getRenderer().touchY;
                                    restorePending = false;
                                }
                            }
                            // Zoom mode 1 without drag mode 1 resets the view, resets channelIndex
                            // to 0 and keeps the renderer's scale.
                            if (playWindow.getRenderer().getZoomMode() == 1) {
                                if (playWindow.getRenderer().getDragMode() != 1) {
                                    if (playWindow.getGlSurfaceView() != null && playWindow.getGlSurfaceView().getVisibility() == View.VISIBLE) {
                                        playWindow.getRenderer().reset();
                                    }
                                    channelIndex = 0;
                                    lastScale = playWindow.getRenderer().scale;
                                }
                            }
                            // With one window, the full-size SurfaceView and a snapshot are shown
                            // until frames arrive. Status -1 is not 1, so the next key frame or
                            // decoded frame marks the window as playing again.
                            if (windowCount == 1) {
                                SurfaceView surfaceView = playWindow.getSurfaceView();
                                if (surfaceView != null) {
                                    setFullSize(surfaceView);
                                    surfaceView.setVisibility(View.VISIBLE);
                                }
                                GLSurfaceView glSurfaceView = playWindow.getGlSurfaceView();
                                if (glSurfaceView != null) {
                                    glSurfaceView.setVisibility(View.GONE);
                                }
                                playWindow.setPlayStatus(-1);
                                showSnapshot(playWindow);
                            }
                        }

                        // One thread per window. windowCount is read when the thread runs, not
                        // when it is started. false is passed only when a single window is shown.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    boolean isSubStream = true;
                                    int did = playWindow.getChannelInfo().getDevice().getDeviceIndex();
                                    int channel = playWindow.getChannelInfo().getChannelNo() - 1;
                                    int streamType = playWindow.getStreamType();
                                    if (windowCount == 1) {
                                        isSubStream = false;
                                    }
                                    logic.startRealPlay(did, channel, streamType, isSubStream);
                                    Logger.i("dbg_20171116", "isSubStream 3 = " + streamType);
                                    Logger.i("dbg_20170318", "onRestart ,重启视频  did = " + did + " || channelNum = " + channel);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                }
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="播放回调状态">
    @Override
    public void onRealPlayStateChange(int did, int channel, int streamType, LOGIC_REALPLAY_STATE state) {
        // Any exception, including one from a window lookup, is logged and the state change is
        // dropped.
        try {
            int error = state.error;
            boolean ok = state.ok;
            Logger.i("dbg_20170320", "onRealPlayStateChange   did = " + did + "|| channel = " + (channel + 1) + "|| streamType = " + streamType + "|| error = " + error + "|| ok = " + ok + "|| start = " + state.start);
            PlayWindow playItem = findPlayItem(did, channel);
            int winIndex = playItem.getChannelInfo().getAlarmType();
            // Success posts message 13 with "tag". Errors -2 to -5 each turn status 1 into 0 and
            // post message 21 with the window and error code. Any other error, or 0 with ok false,
            // posts nothing.
            if (error == 0 && ok) {
                //播放成功
                queryStreamSupport(playItem);
                Message msg = new Message();
                msg.what = 13;
                Bundle bundle = new Bundle();
                bundle.putInt("tag", winIndex);
                msg.setData(bundle);
                HandlerUtils.sendMessage(controlHandler, msg);
                Logger.i("dbg_20170707", "窗口 = " + winIndex + "|| 通道 = " + playItem.getChannelInfo().getChannelNo() + "|| 播放状态 =" + playItem.getPlayStatus());
            } else if (error == -2) {
                //网络错误
                if (playItem.getPlayStatus() == 1) {
                    playItem.setPlayStatus(0);
                }
                Message msg = new Message();
                msg.what = 21;
                Bundle msgBundle = new Bundle();
                msgBundle.putInt("play_winIndex", winIndex);
                msgBundle.putInt("state", error);
                msg.setData(msgBundle);
                HandlerUtils.sendMessage(controlHandler, msg);
                Logger.i("dbg_20170707", "窗口 = " + winIndex + "|| 网络错误 通道 = " + (channel + 1) + "|| 播放状态 =" + playItem.getPlayStatus());
            } else if (error == -3) {
                //用户名密码错误
                if (playItem.getPlayStatus() == 1) {
                    playItem.setPlayStatus(0);
                }
                Message msg = new Message();
                msg.what = 21;
                Bundle msgBundle = new Bundle();
                msgBundle.putInt("play_winIndex", winIndex);
                msgBundle.putInt("state", error);
                msg.setData(msgBundle);
                HandlerUtils.sendMessage(controlHandler, msg);
                Logger.i("dbg_20170707", "窗口 = " + winIndex + "|| 用户名密码错误 通道 = " + (channel + 1) + "|| 播放状态 =" + playItem.getPlayStatus());
            } else if (error == -4) {
                //设备锁定
                if (playItem.getPlayStatus() == 1) {
                    playItem.setPlayStatus(0);
                }
                Message msg = new Message();
                msg.what = 21;
                Bundle msgBundle = new Bundle();
                msgBundle.putInt("play_winIndex", winIndex);
                msgBundle.putInt("state", error);
                msg.setData(msgBundle);
                HandlerUtils.sendMessage(controlHandler, msg);
                Logger.i("dbg_20170707", "窗口 = " + winIndex + "|| 设备锁定 通道 = " + (channel + 1) + "|| 播放状态 =" + playItem.getPlayStatus());
            } else if (error == -5) {
                //无视频
                if (playItem.getPlayStatus() == 1) {
                    playItem.setPlayStatus(0);
                }
                Message msg = new Message();
                msg.what = 21;
                Bundle msgBundle = new Bundle();
                msgBundle.putInt("play_winIndex", winIndex);
                msgBundle.putInt("state", error);
                msg.setData(msgBundle);
                HandlerUtils.sendMessage(controlHandler, msg);
                Logger.i("dbg_20170707", "窗口 = " + playItem.getChannelInfo().getAlarmType() + "|| 无视频 通道 = " + (channel + 1) + "|| 播放状态 =" + playItem.getPlayStatus());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.i("dbg_20170320", "onRealPlayStateChange 出现异常");
        }
    }
    //</editor-fold>

    //<editor-fold desc="播放回调码流">
    @Override
    public void onRealPlayVideo(int did, int channel, int streamType, LOGIC_VFRAME_INFO infoVideo, byte[] data) {
        try {
            int encodeType = infoVideo.encodeType;      //帧编码
            int frameType = infoVideo.frameType;      //帧类型
            int height = infoVideo.height;         //高度
            int width = infoVideo.width;         //宽度
            int pts = infoVideo.pts;
            int time = infoVideo.time;         //时间戳
            int fps = infoVideo.fps;
            // Counts bytes of every frame from every window. It is never reset here.
            totalBytes += data.length;         //码率统计
            Logger.i("dbg_20170316", "onRealPlayVideo  " + (channel + 1) + " streamType: " + streamType + " encodeType: " + encodeType);

            Logic logic = this.logic;
            //关键帧缓存
            if (frameType == 0) {
                PlayWindow playWindow = findPlayItem(did, channel);
                if (playWindow != null) {
                    playWindow.setFrameData(data);
                    playWindow.setFrameWidth(width);
                    playWindow.setFrameHeight(height);

                    // In single-window mode the first H-type key frame with encodeType 0 marks the
                    // window as playing. It then posts the window index as the message code after
                    // 500 ms. The YUV path posts the same message with no delay.
                    if (windowCount == 1 && encodeType == 0) {
                        if (playWindow.getPlayStatus() != 1) {
                            playWindow.setPlayStatus(1);
                            playWindow.setEncodeType(encodeType);
                            int winIndex = playWindow.getChannelInfo().getAlarmType();
                            audioHandler.sendEmptyMessageDelayed(winIndex, 500L);
                        }
                    }
                }
            }

            //录像使用
            if (activeDevice != null && activeDevice.getChannelInfo() != null && activeDevice.getChannelInfo().getDevice().getDeviceIndex() == did && activeDevice.getChannelInfo().getChannelNo() == channel + 1 && recording) {
                //记录关键帧
                if (frameType == 0) {
                    if (!keyFrameReceived) {
                        keyFrameReceived = true;
                    }
                }
                if (recording && keyFrameReceived) {
                    Logger.i("dbg_20170323", "onRealPlayVideo  m_isRecord  开始录像  " + (channel + 1) + "|| frameType = " + frameType);
                    try {
                        // A failed insert is logged and does not stop the rest of the frame
                        // handling.
                        MediaStorage.insertVideoFrame(data, data.length, width, height, fps, encodeType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            //一拖一使用
            if (windowCount == 1) {
                PlayWindow playWindow = findPlayItem(did, channel);
                if (playWindow != null) {
                    int winindex = windowList.indexOf(playWindow);
                    GLSurfaceView glSurfaceView = playWindow.getGlSurfaceView();
                    VideoDecoder videoDecoder = playWindow.getDecoder();
                    boolean hand = playWindow.isHardDecode();
                    if (videoDecoder != null && videoDecoder.isRunning() && hand) {
                        Logic logic1 = this.logic;
                        if (encodeType != 1) {
                            if (idleSurface.getVisibility() == View.VISIBLE) {
                                playWindow.getDecoder().decodeFrame(data, data.length);
                            }
                            if (glSurfaceView.getVisibility() == View.VISIBLE || idleSurface.getVisibility() == View.GONE) {
                                Message message = new Message();
                                message.obj = winindex;
                                message.what = 0;
                                playHandler.sendMessage(message);
                            }
                        }
                    }
                    //硬解码器未运行时切换到软解
                    if (videoDecoder != null && !videoDecoder.isRunning() && hand) {
                        playWindow.setHardDecode(false);
                        Logic logic1 = this.logic;
                        Logic logic2 = this.logic;
                        logic1.switchDecoder(0, did, channel, streamType, true);

                        if (glSurfaceView.getVisibility() == View.GONE || idleSurface.getVisibility() == View.VISIBLE) {
                            Message message = new Message();
                            message.obj = winindex;
                            message.what = 1;
                            playHandler.sendMessage(message);
                        }
                    }
                    //无硬解码器时切换到软解
                    if (videoDecoder == null && hand) {
                        playWindow.setHardDecode(false);
                        Logic logic1 = this.logic;
                        Logic logic2 = this.logic;
                        logic1.switchDecoder(0, did, channel, streamType, true);

                        if (glSurfaceView.getVisibility() == View.GONE || idleSurface.getVisibility() == View.VISIBLE) {
                            Message message = new Message();
                            message.obj = winindex;
                            message.what = 1;
                            playHandler.sendMessage(message);
                        }
                    }
                    //第一次播放需要获取缩略图
                    if (!playWindow.isThumbnailSaved()) {
                        byte[] imageData = playWindow.getFrameData();
                        Bitmap bitmap = decodeFrame(imageData, encodeType, playWindow.getFrameWidth(), playWindow.getFrameHeight());
                        if (bitmap != null) {
                            playWindow.setThumbnailSaved(true);
                            if (playHelper.getLoginMode() == 1) {
                                String payload = "" + playWindow.getChannelInfo().getDevice().getDeviceIndex();
                                if (payload != null) {
                                    ThumbnailStorage.saveThumbnail(bitmap, payload, channel + 1);
                                    Logger.i("dbg_20170324", "保存缩略图 = " + payload + "|| " + (channel + 1));
                                }
                            } else if (playHelper.getLoginMode() == 0) {
                                String deviceuuid = playWindow.getChannelInfo().getDevice().getUuid();
                                if (deviceuuid != null) {
                                    ThumbnailStorage.saveThumbnail(bitmap, deviceuuid, channel + 1);
                                    Logger.i("dbg_20170324", "保存缩略图 = " + deviceuuid + "|| " + (channel + 1));
                                }
                            }
                        }
                    }
                    Logic logic1 = this.logic;
                    //该编码类型切换到软解
                    if (encodeType == 1) {
                        if (hand) {
                            playWindow.setHardDecode(false);
                            Logic logic2 = this.logic;
                            Logic logic3 = this.logic;
                            logic2.switchDecoder(0, did, channel, streamType, true);

                            if (glSurfaceView.getVisibility() == View.GONE || idleSurface.getVisibility() == View.VISIBLE) {
                                Message message = new Message();
                                message.obj = winindex;
                                message.what = 1;
                                playHandler.sendMessage(message);
                            }
                        }
                    }

                }
            }

            //截图
            if (getSelectedWindow() != null && captureRequested) {
                int did1 = getSelectedWindow().getDid();
                int channel1 = getSelectedWindow().getChannelNo();
                if (did == did1 && (channel + 1) == channel1) {
                    byte[] imagedata = getSelectedWindow().getFrameData();
                    if (imagedata != null) {
                        captureRequested = false;
                        Bitmap bmp = decodeFrame(imagedata, encodeType, getSelectedWindow().getFrameWidth(), getSelectedWindow().getFrameHeight());
                        Logger.i("dbg_20170320", "截图15");
                        if (bmp != null) {
                            getSelectedWindow().setImageBitmap(bmp);
                            HandlerUtils.sendEmptyMessage(photoHandler, 0);
                        } else {
                            Logger.i("dbg_20170320", "bmp == null");
                        }
                    }
                }
            }

            //预支点使用
            if (pendingPreset != -1) {
                int preset = pendingPreset;
                pendingPreset = -1;
                PlayWindow playWindow = getSelectedWindow();
                if (playWindow != null && playWindow.getChannelInfo() != null) {
                    byte[] imageData = playWindow.getFrameData();
                    if (imageData != null) {
                        Bitmap bitmap1 = decodeFrame(imageData, encodeType, playWindow.getFrameWidth(), playWindow.getFrameHeight());
                        if (bitmap1 != null) {
                            playWindow.setPresetBitmap(bitmap1);
                            Logger.i("dbg_20171207", "预支点 " + preset);
                            HandlerUtils.sendEmptyMessage(listRefreshHandler, preset);
                        } else {
                            Logger.i("dbg_20171207", "bmp == null");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.i("dbg_20170320", "onRealPlayVideo 出现异常");
        }
    }
    //</editor-fold>

    //<editor-fold desc="播放回调YUV">
    @Override
    public void onRealPlayDecoderYUV(int did, int channel, int streamType, LOGIC_VFRAME_INFO infoVideo, byte[] Y_data, byte[] U_data, byte[] V_data) {
        try {
            int encodeType = infoVideo.encodeType;      //帧编码
            int frameType = infoVideo.frameType;      //帧类型
            int height = infoVideo.height;         //高度
            int width = infoVideo.width;         //宽度
            int index = infoVideo.index;
            int pts = infoVideo.pts;
            int time = infoVideo.time;         //时间戳
            Logger.i("dbg_20170315", "onRealPlayDecoderYUV  did = " + did + "|| channel = " + (channel + 1) + "|| encodeType = " + encodeType + "|| 码流 = " + streamType + "|| frameType = " + frameType + "|| height = " + height + "|| width = " + width + "|| index = " + index + "|| pts = " + pts + "|| time = " + time + "|| y = " + Y_data.length + "|| u = " + U_data.length + "|| v = " + V_data.length);
            PlayWindow playWindow = findPlayItem(did, channel);
            playWindow.setDataReceived(true);
            // setYuvData takes height before width.
            playWindow.getYuvRenderer().setYuvData(Y_data, U_data, V_data, height, width);


            // The first decoded frame marks the window as playing and posts the audio message at
            // once.
            if (playWindow.getPlayStatus() != 1) {
                playWindow.setPlayStatus(1);
                playWindow.setEncodeType(encodeType);
                int winIndex = playWindow.getChannelInfo().getAlarmType();
                audioHandler.sendEmptyMessage(winIndex);
            }


            //第一次播放需要保存缩略图
            if (!playWindow.isThumbnailSaved()) {
                playWindow.setThumbnailSaved(true);
                byte[] src = logic.yuv2rgb565(Y_data, U_data, V_data, width, height);
                Bitmap bitmap1 = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                bitmap1.copyPixelsFromBuffer(ByteBuffer.wrap(src));
                if (playHelper.getLoginMode() == 1) {
                    String payload = "" + playWindow.getChannelInfo().getDevice().getDeviceIndex();
                    if (payload != null) {
                        ThumbnailStorage.saveThumbnail(bitmap1, payload, channel + 1);
                        Logger.i("dbg_20170324", "保存缩略图 = " + payload + "|| " + (channel + 1));
                    }
                } else if (playHelper.getLoginMode() == 0) {
                    String deviceuuid = playWindow.getChannelInfo().getDevice().getUuid();
                    if (deviceuuid != null) {
                        ThumbnailStorage.saveThumbnail(bitmap1, deviceuuid, channel + 1);
                        Logger.i("dbg_20170324", "保存缩略图 = " + deviceuuid + "|| " + (channel + 1));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.i("dbg_20170320", "onRealPlayDecoderYUV 出现异常");
        }

    }
    //</editor-fold>

    /**
     * 音频数据回调 logic层回调
     */
    @Override
    public void onRealPlayAudio(int iHandle, int iStreamId, int iStreamType, LOGIC_AFRAME_INFO aframeInfo,byte[] byAudioBuf) {
        try {

            // 开启了对讲的时候就不要给audioTrack 插入音频数据了
            if (playState == 1&&!isTalking) {
                PlayWindow playWindow = getSelectedWindow();
                if (playWindow != null && playWindow.getChannel() != null && playWindow.getChannel().getDevice().getDeviceIndex() == iHandle) {
                    // Stream ids are matched as channel number minus one, so stream 0 is channel
                    // 1.
                    if( playWindow.getChannel().getChannelNo() == (iStreamId + 1)){
                        if (audioTrack != null ){

                            int write;
                            // WRITE_NON_BLOCKING needs API 23. With it, a full buffer makes write
                            // return fewer bytes than requested, and the remainder of this frame
                            // is dropped rather than holding up the callback.
                            if (Build.VERSION.SDK_INT >= 23) {
                                write = audioTrack.write(byAudioBuf, 0, byAudioBuf.length, AudioTrack.WRITE_NON_BLOCKING);
                                Logger.i("jhk_20170907","onRealPlayAudio 新  write = "+write+ "  SDK_INT ="+ Build.VERSION.SDK_INT);
                            }else{
                                write = audioTrack.write(byAudioBuf, 0, byAudioBuf.length);
                                Logger.i("jhk_20170907","onRealPlayAudio 旧  write = "+write+ "  SDK_INT ="+ Build.VERSION.SDK_INT);

                            }


                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.i("jhk_20170320", "onRealPlayAudio 出现异常");
        }

    }
    @Override
    public void onTalkResult(int iTalkHandle, int ErrorCode) {
        //logic层回调
        try {
            Logger.i("jhk_20170315", "onTalkResult  error =  "+ErrorCode);
            if(ErrorCode == 0) {
                Logger.i("jhk_20170315", "onTalkResult  对讲开启成功 =  ");
            }
            else{
                // A nonzero error code posts an empty message (what = 0) to frameHandler. A code
                // of 0 only logs.
                Message message = new Message();
                HandlerUtils.sendMessage(frameHandler,message);

            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.i("jhk_20170315", "onTalkResult  error =异常  ");
        }

    }
    @Override
    public void onTalkAudio(int iTalkHandle, LOGIC_AFRAME_INFO aframeInfo, byte[] audiobuffer) {
        //logic层回调
        try {
            Logger.i("jhk_20170315", "onTalkAudio   ");
            // Talk audio goes to audioPlayer with a blocking write, separate from the live
            // audioTrack, and only while isTalking is set.
            if (isTalking&&audioPlayer != null ) {

                audioPlayer.write(audiobuffer, 0, audiobuffer.length);
                Logger.i("jhk_20170315", "onTalkAudio  m_talkAudioTrack.write ");
            }

    } catch (Exception e) {
        e.printStackTrace();
        Logger.i("jhk_20170320", "onTalkAudio 出现异常");
    }

    }

    private void onLeftSlide() {
        // 左滑
        try {
            if (channelList3 != null && channelList3.size() > 0) {
                stopSidebarPlay();
                String lastKey;

                lastKey = null;
                // Takes the key of the last window in the list that has a channel number above 0.
                // Windows with channel 0 are empty and are skipped. Keys have the form
                // "deviceId_channelNo".
                for (PlayWindow playWindow : windowList) {
                    //最后一个窗口的通道名(从第一个窗口开始
                    if (playWindow.getChannelNo() > 0) {
                        lastKey = playWindow.getDeviceId() + "_" + playWindow.getChannelNo();
                    }
                }
                // 所有通道列表中最后一个窗口对应的通道编号_通道名
                if (lastKey != null) {

                        int all_lastChannel_index;
                        int phone_lastChannel_index;
                        int phone_lastKey_index;
                        /*
                        第二列表最后一个通道在所有通道列表中的索引，<通道编号_通道名, 索引>
                         */
                        ChannelInfo all_lastChannel = channelList2.get(channelList2.size() - 1);
                        // The map get() returns an Integer that is unboxed. A key missing from the
                        // map throws NullPointerException, and the outer catch then ends the slide
                        // after stopSidebarPlay has already run. The same applies to the lookups
                        // of lastKey below. channelList2 must also hold at least one entry here.
                        all_lastChannel_index = channelIndexByKey.get(all_lastChannel.getDevice().getDeviceIndex()+ "_" + all_lastChannel.getChannelNo());

                        /*
                        最后一个窗口的通道在所有通道列表中的索引，<通道编号_通道名, 索引>
                         */
                        phone_lastChannel_index = channelIndexByKey.get(lastKey);
                        phone_lastKey_index =  phone_lastChannel_index;


                        // Compares positions in allChannels order. If the last shown channel comes
                        // before channelList2's last entry, the page moves within channelList2. If
                        // it equals that entry, the page moves on through allChannels. If it is
                        // greater, no window is reassigned, but the maps are still rebuilt and
                        // playback restarts.
                        if (phone_lastKey_index < all_lastChannel_index) {  //列表内滑动
                            Logger.i("jhk_20170615", "播放列表内滑动");
                            //旧列表中的某一位置通道对应的key ：该通道的编号_通道名，通道编号和通道名可以确定一个唯一的通道
                            int deviceIndex = deviceIndexByKey.get(lastKey);
                            // deviceByKey is built from channelList2 below, so its size matches
                            // channelList2 as long as no key repeats.
                            if (deviceIndex + windowCount > deviceByKey.size()) {//滑动到末尾时
                                channelList3.clear();
                                for (int i = 1; i <= windowCount; i++) {
                                    String deviceChannelKey = "";
                                    // Shows the last windowCount entries of channelList2 (indices
                                    // are 1-based). With 10 entries and 4 windows the slots get 7,
                                    // 8, 9 and 10. If channelList2 holds fewer than windowCount
                                    // entries, the low indices are 0 or negative, their lookups
                                    // return null, and those windows are cleared.
                                    deviceChannelKey = deviceKeyByIndex.get(channelList2.size() - windowCount + i);
                                    ChannelInfo deviceChannel = deviceByKey.get(deviceChannelKey);
                                    if (deviceChannel != null) {
                                        ChannelInfo clonedChannel = new ChannelInfo();
                                        clonedChannel.copyFrom(deviceChannel);
                                        // Stores the window's 1-based slot number i in the clone;
                                        // the source entry keeps its own value.
                                        clonedChannel.setAlarmType(i);
                                        channelList3.add(clonedChannel);
                                        int lsuChannelID = clonedChannel.getDevice().getDeviceIndex();
                                        int channelNo = clonedChannel.getChannelNo();
                                        windowList.get(i - 1).setErrorState(false);
                                        windowList.get(i - 1).setDeviceId(lsuChannelID);
                                        windowList.get(i - 1).setChannelNo(channelNo);
                                        windowList.get(i - 1).setChannel(channelList3.get(i - 1));
                                        // Clearing the error state and setting video state to -1
                                        // marks the window as not yet playing before the replay
                                        // messages below.
                                        windowList.get(i - 1).setVideoState(-1);

                                    }else {
                                        windowList.get(i - 1).setErrorState(false);
                                        windowList.get(i - 1).setDeviceId(0);
                                        windowList.get(i - 1).setChannelNo(0);
                                        windowList.get(i - 1).setChannel(null);
                                        windowList.get(i - 1).setVideoState(-1);
                                    }
                                    Logger.i("jhk_20170607", "切换后的 设备通道 "+channelList2.size());
                                }
                            } else  if(deviceIndex + windowCount <= deviceByKey.size()){//滑动到某一中间位置时
                                channelList3.clear();
                                for (int i = 1; i <= windowCount; i++) {
                                    //根据索引取下一组key，
                                    String deviceChannelKey = deviceKeyByIndex.get(deviceIndex+ i);
                                    ChannelInfo deviceChannel = deviceByKey.get(deviceChannelKey);
                                    if (deviceChannel != null) {
                                        ChannelInfo clonedChannel = new ChannelInfo();
                                        clonedChannel.copyFrom(deviceByKey.get(deviceChannelKey));
                                        clonedChannel.setAlarmType(i);
                                        channelList3.add(clonedChannel);
                                        int lsuChannelID = clonedChannel.getDevice().getDeviceIndex();
                                        int channelNo = clonedChannel.getChannelNo();
                                        windowList.get(i - 1).setErrorState(false);
                                        windowList.get(i - 1).setDeviceId(lsuChannelID);
                                        windowList.get(i - 1).setChannelNo(channelNo);
                                        windowList.get(i - 1).setChannel(channelList3.get(i - 1));
                                        windowList.get(i - 1).setVideoState(-1);

                                        Logger.i("jhk_20170607", "切换后的 设备通道 " + deviceChannelKey);
                                    }else {
                                        windowList.get(i - 1).setErrorState(false);
                                        windowList.get(i - 1).setDeviceId(0);
                                        windowList.get(i - 1).setChannelNo(0);
                                        windowList.get(i - 1).setChannel(null);
                                        windowList.get(i - 1).setVideoState(-1);
                                    }

                                }

                            }
                        } else if(phone_lastKey_index == all_lastChannel_index){ //所有通道列表内滑动
                            Logger.i("jhk_20170615", "所有通道列表内滑动"+ phone_lastKey_index + "_" + all_lastChannel_index);
                            if ((phone_lastKey_index + windowCount) > allChannels.size() && allChannels.size() >= windowCount) {//滑动到末尾，滑出来的空间补充数据
                                channelList3.clear();
                                for (int i = 1; i <= windowCount; i++) {
                                    // Shows the last windowCount channels of allChannels. The
                                    // index reduces to size - windowCount + i, so with 10 channels
                                    // and 4 windows the slots get keys 7, 8, 9 and 10.
                                    String allChannelKey = keyByIndex.get((allChannels.size() +1) - windowCount + i - 1);
                                    ChannelInfo deviceChannel = channelByKey.get(allChannelKey);
                                    if (deviceChannel != null ) {
                                        ChannelInfo clonedChannel = new ChannelInfo();
                                        clonedChannel.copyFrom(deviceChannel);
                                        clonedChannel.setAlarmType(i);
                                        channelList3.add(clonedChannel);
                                        boolean isExist = false;
                                        if(channelList2!= null){
                                            //如果有，删除list里面的，再添加
                                            for(int j=0;j<channelList2.size();j++){
                                                ChannelInfo temp = channelList2.get(j);
                                                String tempKey = temp.getDevice().getDeviceIndex() + "_" + temp.getChannelNo();
                                                if(allChannelKey.equals(tempKey)){
                                                    isExist = true;
                                                    // Moving a channel that is already present to the
                                                    // end keeps channelList2 free of duplicates. After a
                                                    // full page, its last entry is the last window's
                                                    // channel, so the next left slide takes the equal
                                                    // branch again and keeps paging through allChannels.
                                                    channelList2.remove(j);
                                                    channelList2.add(clonedChannel);
                                                    break;
                                                }

                                            }
                                            if(!isExist){
                                                //没有，判断是否达到窗口数，如果是，删除第一个, 再添加
                                                if(channelList2.size()>= windowCount){
                                                    ChannelInfo channelInfo = channelList2.get(0);
                                                    Logger.i("jhk_20170615", "删除 第二列表中"+channelInfo.getDevice().getDeviceIndex()+"_"+channelInfo.getChannelNo() + " 通道信息 ");
                                                    channelList2.remove(0);
                                                }
                                                Logger.i("jhk_20170615", "添加 该通道 = "+allChannelKey);
                                                channelList2.add(clonedChannel);
                                            }else{
                                                Logger.i("jhk_20170615", " 第二列表无变化");
                                            }
                                        }
                                        int lsuChannelID = clonedChannel.getDevice().getDeviceIndex();
                                        int channelNo = clonedChannel.getChannelNo();

                                        windowList.get(i - 1).setErrorState(false);
                                        windowList.get(i - 1).setDeviceId(lsuChannelID);
                                        windowList.get(i - 1).setChannelNo(channelNo);
                                        windowList.get(i - 1).setChannel(channelList3.get(i - 1));
                                        windowList.get(i - 1).setVideoState(-1);
                                    }else {
                                        windowList.get(i - 1).setErrorState(false);
                                        windowList.get(i - 1).setDeviceId(0);
                                        windowList.get(i - 1).setChannelNo(0);
                                        windowList.get(i - 1).setChannel(null);
                                        windowList.get(i - 1).setVideoState(-1);
                                    }

                                    Logger.i("jhk_20170607", "切换后的 设备通道 "+channelList2.size());
                                }
                            }else if(phone_lastKey_index + windowCount > allChannels.size() && allChannels.size() < windowCount){//通道数据不足一屏
                                channelList3.clear();
                                for (int i = 1; i <=  allChannels.size(); i++) {
                                    // With fewer channels than windows, every channel is shown
                                    // from the first key (1). The loop below clears the windows
                                    // left over.
                                    String allChannelKey = keyByIndex.get(( 0 + i));
                                    ChannelInfo deviceChannel = channelByKey.get(allChannelKey);
                                    if (deviceChannel != null) {
                                        ChannelInfo clonedChannel = new ChannelInfo();
                                        clonedChannel.copyFrom(deviceChannel);
                                        clonedChannel.setAlarmType(i);
                                        channelList3.add(clonedChannel);
                                        boolean isExist = false;
                                        if(channelList2!= null){
                                            //如果有，删除list里面的，再添加
                                            for(int j=0;j<channelList2.size();j++){
                                                ChannelInfo temp = channelList2.get(j);
                                                String tempKey = temp.getDevice().getDeviceIndex() + "_" + temp.getChannelNo();
                                                if(allChannelKey.equals(tempKey)){
                                                    isExist = true;
                                                    channelList2.remove(j);
                                                    channelList2.add(clonedChannel);
                                                    break;
                                                }

                                            }
                                            if(!isExist){
                                                //没有，判断是否达到窗口数，如果是，删除第一个, 再添加
                                                if(channelList2.size()>= windowCount){
                                                    ChannelInfo channelInfo = channelList2.get(0);
                                                    Logger.i("jhk_20170615", "删除 第二列表中"+channelInfo.getDevice().getDeviceIndex()+"_"+channelInfo.getChannelNo() + " 通道信息 ");
                                                    channelList2.remove(0);
                                                }
                                                Logger.i("jhk_20170615", "添加 该通道 = "+allChannelKey);
                                                channelList2.add(clonedChannel);
                                            }else{
                                                Logger.i("jhk_20170615", " 第二列表无变化");
                                            }
                                        }
                                        int lsuChannelID = clonedChannel.getDevice().getDeviceIndex();
                                        int channelNo = clonedChannel.getChannelNo();

                                        windowList.get(i - 1).setErrorState(false);
                                        windowList.get(i - 1).setDeviceId(lsuChannelID);
                                        windowList.get(i - 1).setChannelNo(channelNo);
                                        windowList.get(i - 1).setChannel(channelList3.get(i - 1));
                                        windowList.get(i - 1).setVideoState(-1);
                                    }else {
                                        windowList.get(i - 1).setErrorState(false);
                                        windowList.get(i - 1).setDeviceId(0);
                                        windowList.get(i - 1).setChannelNo(0);
                                        windowList.get(i - 1).setChannel(null);
                                        windowList.get(i - 1).setVideoState(-1);
                                    }

                                    Logger.i("jhk_20170607", "切换后的 设备通道 "+channelList2.size());
                                }

                                // 剩余的窗口清空
                                for(int i = allChannels.size()+ 1; i<= windowCount; i++){
                                    windowList.get(i - 1).setErrorState(false);
                                    windowList.get(i - 1).setDeviceId(0);
                                    windowList.get(i - 1).setChannelNo(0);
                                    windowList.get(i - 1).setChannel(null);
                                    windowList.get(i - 1).setVideoState(-1);
                                }

                            }
                            else if (phone_lastKey_index + windowCount <= allChannels.size()) {

                                channelList3.clear();
                                for (int i = 1; i <= windowCount; i++) {
                                        // Next page through allChannels. With the last window at
                                        // index 8 and 4 windows, the slots get keys 9 to 12.
                                        String allChannelKey = keyByIndex.get((phone_lastChannel_index + 1) + i-1);
                                        ChannelInfo deviceChannel = channelByKey.get(allChannelKey);
                                        if (deviceChannel != null ) {
                                            ChannelInfo clonedChannel = new ChannelInfo();
                                            clonedChannel.copyFrom(deviceChannel);
                                            clonedChannel.setAlarmType(i);
                                            channelList3.add(clonedChannel);
                                            boolean isExist = false;
                                            if(channelList2!= null){
                                                //如果有，删除list里面的，再添加
                                                for(int j=0;j<channelList2.size();j++){
                                                    ChannelInfo temp = channelList2.get(j);
                                                    String tempKey = temp.getDevice().getDeviceIndex() + "_" + temp.getChannelNo();
                                                    if(allChannelKey.equals(tempKey)){
                                                        isExist = true;
                                                        channelList2.remove(j);
                                                        channelList2.add(clonedChannel);
                                                        break;
                                                    }

                                                }
                                                if(!isExist){
                                                    //没有，判断是否达到窗口数，如果是，删除第一个, 再添加
                                                    if(channelList2.size()>= windowCount){
                                                        ChannelInfo channelInfo = channelList2.get(0);
                                                        Logger.i("jhk_20170615", "删除 第二列表中"+channelInfo.getDevice().getDeviceIndex()+"_"+channelInfo.getChannelNo() + " 通道信息 ");
                                                        channelList2.remove(0);
                                                    }
                                                    Logger.i("jhk_20170615", "添加 该通道 = "+allChannelKey);
                                                    channelList2.add(clonedChannel);
                                                }
                                            }
                                            int lsuChannelID = clonedChannel.getDevice().getDeviceIndex();
                                            int channelNo = clonedChannel.getChannelNo();

                                            windowList.get(i - 1).setErrorState(false);
                                            windowList.get(i - 1).setDeviceId(lsuChannelID);
                                            windowList.get(i - 1).setChannelNo(channelNo);
                                            windowList.get(i - 1).setChannel(channelList3.get(i - 1));
                                            windowList.get(i - 1).setVideoState(-1);
                                            Logger.i("jhk_20170607", "切换后的 设备通道 "+allChannelKey);
                                        }else {
                                            windowList.get(i - 1).setErrorState(false);
                                            windowList.get(i - 1).setDeviceId(0);
                                            windowList.get(i - 1).setChannelNo(0);
                                            windowList.get(i - 1).setChannel(null);
                                            windowList.get(i - 1).setVideoState(-1);
                                        }

                                }

                            }

                        // Rebuilds the three channelList2 maps with 1-based positions, because the
                        // branch above may have moved entries to the end or removed the first one.
                        // The maps only mirror channelList2 once this runs.
                        deviceByKey.clear();
                        deviceIndexByKey.clear();
                        deviceKeyByIndex.clear();
                        for ( int i = 0; i < channelList2.size(); i++){
                            ChannelInfo phoneChannel = channelList2.get(i);
                            String key = phoneChannel.getDevice().getDeviceIndex() + "_" + phoneChannel.getChannelNo();
                            deviceByKey.put(key, phoneChannel);
                            deviceIndexByKey.put(key, i+1);
                            deviceKeyByIndex.put(i+1, key);
                            Logger.i("jhk_20170615", " 二级列表 "+key);

                        }
                        }
                    PlayWindow selectedWindow = getSelectedWindow();
                    // 左滑后若当前为标清码流(4)且该通道不支持，重置为默认码流(1)
                    if(selectedWindow != null && selectedWindow.getChannel() != null  && selectedWindow.getChannel().getDevice() != null) {
                        // channelEnabled is keyed "deviceId-channelNo" with a hyphen, not the
                        // underscore form used by the other maps. A channel missing from the map
                        // is treated as not supporting stream type 4, and the stream is reset to
                        // 1.
                        if (channelEnabled.containsKey(selectedWindow.getChannel().getDevice().getDeviceIndex() + "-" + selectedWindow.getChannel().getChannelNo())) {
                            if (streamType == 4 && !channelEnabled.get(selectedWindow.getChannel().getDevice().getDeviceIndex() + "-" + selectedWindow.getChannel().getChannelNo())) {
                                streamType = 1;
                                updateStreamIcon(1);
                                Logger.i("jhk_20171127", " 左滑 不支持标清，切换成默认码流"+ selectedWindow.getChannel().getDevice().getMac());
                            }
                        }else{
                            if (streamType == 4) {
                                streamType = 1;
                                updateStreamIcon(1);
                                Logger.i("jhk_20171127", " 左滑 不支持标清，切换成默认码流"+ selectedWindow.getChannel().getDevice().getMac());
                            }
                        }
                    }


                 // Queues one what = 3 message per window, carrying that window's index. indexOf
                 // returns the slot position only while no two windows are equal.
                 for (PlayWindow playWindow : windowList) {
                     int windowIndex = windowList.indexOf(playWindow);
                        Message playMessage = new Message();
                        playMessage.obj = windowIndex;
                        playMessage.what = 3;
                        playHandler.sendMessage(playMessage);
                    }
                    startAllRealPlay();
                }
                else
                {
                    Logger.e("jhk", "左滑的时候，最后一个窗口的通道 不存在");
                }
            }
            // This block sits outside the channelList3 size check, so it also runs when no slide
            // happened. An empty channelList3 throws at get(0) and ends in the catch below.
            if ( this.windowCount == 1 && dualMode && !isLocked && !audioEnabled2 && !alarmOutputMode) {

                ChannelInfo new_pic_name = channelList3.get(0);
                int new_dev_id = new_pic_name.getDevice().getDeviceIndex();
                int new_channelNo = new_pic_name.getChannelNo();
                boolean flags = false;
                if (recentChannels != null && recentChannels.size() > 0){
                    for (ChannelInfo channelInfo : recentChannels){
                        if (channelInfo.getDevice().getDeviceIndex() == new_dev_id && channelInfo.getChannelNo() == new_channelNo){
                            flags = true;
                            break;
                        }
                    }
                }
                if(!flags){
                    ChannelInfo channelInfo = new ChannelInfo();
                    channelInfo.copyFrom(new_pic_name);
                    // Drops the oldest entry and appends the new one, keeping the length of
                    // recentChannels unchanged. recentChannels must hold at least one entry,
                    // otherwise remove(0) throws.
                    recentChannels.remove(0);
                    recentChannels.add(channelInfo);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("jhk", "左滑的时候，出现异常");
        }


    }

    /**
     * Refills every window with the previous page of channels. Keys are "deviceId_channelNo", and
     * all index maps are 1-based. If the first occupied window's channel comes after
     * channelList2's first entry in channelIndexByKey order, paging happens inside the
     * second-level list. Otherwise it happens in the first-level list.
     */
    public void refreshChannelWindows() {
        try {
            if (channelList3 != null && channelList3.size() > 0) {
                stopSidebarPlay();
                int windowCount = this.windowCount;

                String key = null;
                for (PlayWindow playWindow : windowList) {
                    // The first window with a channel number above 0 decides the page. Slots
                    // cleared below get channel 0, so they are skipped here.
                    if (playWindow.getChannelNo() > 0) {
                        key = playWindow.getDeviceId() + "_" + playWindow.getChannelNo();
                        break;
                    }
                }

                if (key != null) {
                    ChannelInfo videoChannelInfo = channelList2.get(0);
                    String videoKeyValue = videoChannelInfo.getDevice().getDeviceIndex() + "_" + videoChannelInfo.getChannelNo();
                    int videoIndex = channelIndexByKey.get(videoKeyValue);
                    int index = channelIndexByKey.get(key);
                    if (index > videoIndex) {
                        Logger.i("rpv_20170615", " 二级列表中滑动 ");
                        int position = deviceIndexByKey.get(key);
                        // The new page ends just before the current first window. For example,
                        // with windowCount 4 and position 9, slots 1..4 take positions 5..8. If
                        // position is windowCount or less, the page is pinned to positions
                        // 1..windowCount.
                        if ((position - windowCount) <= 0) {
                            channelList3.clear();
                            for (int i = 1; i <= windowCount; i++) {
                                String mKey = deviceKeyByIndex.get(i);
                                ChannelInfo old = deviceByKey.get(mKey);
                                if (old != null) {
                                    ChannelInfo mChannelInfo = new ChannelInfo();
                                    mChannelInfo.copyFrom(old);
                                    // The 1-based slot number is stored as the alarm type so that
                                    // computeScrollLimits can find the entry in the last slot.
                                    mChannelInfo.setAlarmType(i);
                                    channelList3.add(mChannelInfo);
                                    int deviceId = mChannelInfo.getDevice().getDeviceIndex();
                                    int channelNo = mChannelInfo.getChannelNo();
                                    windowList.get(i - 1).setPlaying(false);
                                    windowList.get(i - 1).setDeviceId(deviceId);
                                    windowList.get(i - 1).setChannelNo(channelNo);
                                    windowList.get(i - 1).setChannelInfo(channelList3.get(i - 1));
                                    windowList.get(i - 1).setPlayState(-1);
                                    Logger.i("rpv_20170607", "切换后的 设备通道 " + mKey);
                                } else {
                                    windowList.get(i - 1).setPlaying(false);
                                    windowList.get(i - 1).setDeviceId(0);
                                    windowList.get(i - 1).setChannelNo(0);
                                    windowList.get(i - 1).setChannelInfo((ChannelInfo) null);
                                    windowList.get(i - 1).setPlayState(-1);
                                }
                            }
                        } else if ((position - windowCount) > 0) {
                            channelList3.clear();
                            for (int i = 1; i <= windowCount; i++) {
                                String mKey = deviceKeyByIndex.get(position - windowCount + (i - 1));
                                ChannelInfo old = deviceByKey.get(mKey);
                                if (old != null) {
                                    ChannelInfo mChannelInfo = new ChannelInfo();
                                    mChannelInfo.copyFrom(old);
                                    mChannelInfo.setAlarmType(i);
                                    channelList3.add(mChannelInfo);
                                    int deviceId = mChannelInfo.getDevice().getDeviceIndex();
                                    int channelNo = mChannelInfo.getChannelNo();
                                    windowList.get(i - 1).setPlaying(false);
                                    windowList.get(i - 1).setDeviceId(deviceId);
                                    windowList.get(i - 1).setChannelNo(channelNo);
                                    windowList.get(i - 1).setChannelInfo(channelList3.get(i - 1));
                                    windowList.get(i - 1).setPlayState(-1);
                                    Logger.i("rpv_20170607", "切换后的 设备通道 " + mKey);
                                } else {
                                    windowList.get(i - 1).setPlaying(false);
                                    windowList.get(i - 1).setDeviceId(0);
                                    windowList.get(i - 1).setChannelNo(0);
                                    windowList.get(i - 1).setChannelInfo((ChannelInfo) null);
                                    windowList.get(i - 1).setPlayState(-1);
                                }
                            }
                        }
                    } else {
                        Logger.i("rpv_20170615", " 一级列表中滑动 " + index + "_" + videoIndex);
                        // Same paging rule as the second-level branch, applied to keyByIndex and
                        // channelByKey. For example, index 9 with windowCount 4 gives first-level
                        // indices 5..8.
                        if ((index - windowCount) > 0) {
                            channelList3.clear();
                            for (int i = 1; i <= windowCount; i++) {
                                String mKey = keyByIndex.get(index - windowCount + (i - 1));
                                ChannelInfo old = channelByKey.get(mKey);
                                if (old != null) {
                                    ChannelInfo mChannelInfo = new ChannelInfo();
                                    mChannelInfo.copyFrom(old);
                                    mChannelInfo.setAlarmType(i);
                                    channelList3.add(mChannelInfo);

                                    // Merges the new channel into channelList2 at slot i - 1. An
                                    // existing entry with the same key is moved there. Otherwise
                                    // the last entry is dropped when the list already holds
                                    // windowCount or more, so such a list keeps its size. mFlag
                                    // starts true, so an empty channelList2 receives nothing.
                                    if (channelList2 != null) {
                                        boolean mFlag = true;
                                        for (int j = 0; j < channelList2.size(); j++) {
                                            ChannelInfo oldChannelInfo = channelList2.get(j);
                                            String oldKey = oldChannelInfo.getDevice().getDeviceIndex() + "_" + oldChannelInfo.getChannelNo();
                                            if (mKey.equals(oldKey)) {
                                                mFlag = true;
                                                channelList2.remove(j);
                                                channelList2.add(i - 1, mChannelInfo);
                                                break;
                                            } else {
                                                mFlag = false;
                                            }
                                        }
                                        if (!mFlag) {
                                            if (channelList2.size() >= this.windowCount) {
                                                Logger.i("rpv_20170615", "删除 第二列表中" + channelList2.get(channelList2.size() - 1).getDevice().getDeviceIndex() + "_" + channelList2.get(channelList2.size() - 1).getChannelNo() + " 通道信息");
                                                channelList2.remove(channelList2.size() - 1);
                                            }
                                            Logger.i("rpv_20170615", "添加 该通道 = " + mKey);
                                            channelList2.add(i - 1, mChannelInfo);
                                        }
                                    }
                                    int deviceId = mChannelInfo.getDevice().getDeviceIndex();
                                    int channelNo = mChannelInfo.getChannelNo();
                                    windowList.get(i - 1).setPlaying(false);
                                    windowList.get(i - 1).setDeviceId(deviceId);
                                    windowList.get(i - 1).setChannelNo(channelNo);
                                    windowList.get(i - 1).setChannelInfo(channelList3.get(i - 1));
                                    windowList.get(i - 1).setPlayState(-1);
                                    Logger.i("rpv_20170607", "切换后的 设备通道 " + mKey);
                                } else {
                                    windowList.get(i - 1).setPlaying(false);
                                    windowList.get(i - 1).setDeviceId(0);
                                    windowList.get(i - 1).setChannelNo(0);
                                    windowList.get(i - 1).setChannelInfo((ChannelInfo) null);
                                    windowList.get(i - 1).setPlayState(-1);
                                }
                            }
                        } else if ((index - windowCount) <= 0) {
                            channelList3.clear();
                            for (int i = 1; i <= windowCount; i++) {
                                String mKey = keyByIndex.get(i);
                                ChannelInfo old = channelByKey.get(mKey);
                                if (old != null) {
                                    ChannelInfo mChannelInfo = new ChannelInfo();
                                    mChannelInfo.copyFrom(old);
                                    mChannelInfo.setAlarmType(i);
                                    channelList3.add(mChannelInfo);

                                    if (channelList2 != null) {
                                        boolean mFlag = true;
                                        for (int j = 0; j < channelList2.size(); j++) {
                                            ChannelInfo oldChannelInfo = channelList2.get(j);
                                            String oldKey = oldChannelInfo.getDevice().getDeviceIndex() + "_" + oldChannelInfo.getChannelNo();
                                            if (mKey.equals(oldKey)) {
                                                mFlag = true;
                                                channelList2.remove(j);
                                                channelList2.add(i - 1, mChannelInfo);
                                                break;
                                            } else {
                                                mFlag = false;
                                            }
                                        }
                                        if (!mFlag) {
                                            if (channelList2.size() >= this.windowCount) {
                                                Logger.i("rpv_20170615", "删除 第二列表中" + channelList2.get(channelList2.size() - 1).getDevice().getDeviceIndex() + "_" + channelList2.get(channelList2.size() - 1).getChannelNo() + " 通道信息 ");
                                                channelList2.remove(channelList2.size() - 1);
                                            }
                                            channelList2.add(i - 1, mChannelInfo);
                                        }
                                    }
                                    int deviceId = mChannelInfo.getDevice().getDeviceIndex();
                                    int channelNo = mChannelInfo.getChannelNo();
                                    windowList.get(i - 1).setPlaying(false);
                                    windowList.get(i - 1).setDeviceId(deviceId);
                                    windowList.get(i - 1).setChannelNo(channelNo);
                                    windowList.get(i - 1).setChannelInfo(channelList3.get(i - 1));
                                    windowList.get(i - 1).setPlayState(-1);
                                    Logger.i("rpv_20170607", "切换后的 设备通道 " + mKey);
                                } else {
                                    windowList.get(i - 1).setPlaying(false);
                                    windowList.get(i - 1).setDeviceId(0);
                                    windowList.get(i - 1).setChannelNo(0);
                                    windowList.get(i - 1).setChannelInfo((ChannelInfo) null);
                                    windowList.get(i - 1).setPlayState(-1);
                                }
                            }
                        }
                        // The second-level maps are rebuilt from the reordered channelList2, with
                        // 1-based positions, so that deviceIndexByKey and deviceKeyByIndex match
                        // its new order. This happens only after first-level paging.
                        deviceByKey.clear();
                        deviceIndexByKey.clear();
                        deviceKeyByIndex.clear();
                        for (int i = 0; i < channelList2.size(); i++) {
                            ChannelInfo mChannelInfo = channelList2.get(i);
                            String mKey = mChannelInfo.getDevice().getDeviceIndex() + "_" + (mChannelInfo.getChannelNo());
                            deviceByKey.put(mKey, mChannelInfo);
                            deviceIndexByKey.put(mKey, i + 1);
                            deviceKeyByIndex.put(i + 1, mKey);
                            Logger.i("rpv_20170615", " 二级列表  " + mKey);
                        }
                    }

                    PlayWindow selectedWindow = getSelectedWindow();

                    if (selectedWindow != null && selectedWindow.getChannelInfo() != null && selectedWindow.getChannelInfo().getDevice() != null) {
                        // channelEnabled keys use "-" where the other maps use "_". Stream type 4
                        // is kept only when the selected window's channel is present there with
                        // the value true. Otherwise the stream type falls back to 1 and the icon
                        // follows.
                        boolean canChange = channelEnabled.containsKey(selectedWindow.getChannelInfo().getDevice().getDeviceIndex() + "-" + selectedWindow.getChannelInfo().getChannelNo());

                        if (canChange) {
                            if ((streamType == 4) && !channelEnabled.get(selectedWindow.getChannelInfo().getDevice().getDeviceIndex() + "-" + selectedWindow.getChannelInfo().getChannelNo())) {
                                streamType = 1;
                                updateStreamIcon(1);
                                Logger.i("rpv_20171127", " 右滑 不支持标清，切换成默认码流");
                            }
                        } else if (streamType == 4) {
                            streamType = 1;
                            updateStreamIcon(1);
                            Logger.i("rpv_20171127", " 右滑 不支持标清，切换成默认码流");
                        }
                    }
                    // Posts one message per window, with what 3 and the window index as obj,
                    // before playback restarts.
                    for (PlayWindow playWindow : windowList) {
                        int windowIndex = windowList.indexOf(playWindow);
                        Message message = new Message();
                        message.obj = windowIndex;
                        message.what = 3;
                        playHandler.sendMessage(message);
                    }
                    startAllRealPlay();
                } else {
                    Logger.e("rpv", "当前第一个窗口的通道为空");
                }
            }

            // In single-window dual mode, with playback, audio and alarm-output modes all off, the
            // shown channel becomes the most recent one. A channel already in recentChannels
            // leaves the list untouched. Otherwise the last entry is dropped and the new one is
            // put first, so the size stays the same: [A,B,C] plus D gives [D,A,B].
            if (windowCount == 1 && (dualMode) && !playbackMode && !audioEnabled2 && !alarmOutputMode) {
                ChannelInfo mChannelInfo = channelList3.get(0);
                int deviceID = mChannelInfo.getDevice().getDeviceIndex();
                int channoel = mChannelInfo.getChannelNo();
                boolean b = false;
                if (recentChannels != null && recentChannels.size() > 0) {
                    for (ChannelInfo mInfo : recentChannels) {
                        if (mInfo.getDevice().getDeviceIndex() == deviceID && mInfo.getChannelNo() == channoel) {
                            b = true;
                            break;
                        }
                    }
                }
                if (!b) {
                    ChannelInfo recentChannel = new ChannelInfo();
                    recentChannel.copyFrom(mChannelInfo);
                    recentChannels.remove(recentChannels.size() - 1);
                    recentChannels.add(0, recentChannel);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("rpv", "右滑 出现异常");
        }
    }

    /**
     * When flag is true, the page counts are recomputed before the locks are chosen. While
     * recording or talking, a single window locks the pager and disables scaling, and a
     * multi-window layout frees it. The zoom, control, playback, audio and alarm-output modes lock
     * it. Otherwise the locks follow the page counts from computeScrollLimits.
     */
    private void updatePagerScroll(Boolean flag) { //滑动是否可以滑动
        if (flag) {
            computeScrollLimits();
        }
        if (recording || isTalking) {
            if (windowCount == 1) {
                viewPager.setScaling(false);
                viewPager.setSwipeLocks(true, true, true);
            } else {
                viewPager.setScaling(true);
                viewPager.setSwipeLocks(false, false, false);
            }
        } else if (zoomMode || controlMode || playbackMode || audioEnabled2 || alarmOutputMode) {
            viewPager.setScaling(false);
            viewPager.setSwipeLocks(true, true, true);
        } else {
            viewPager.setScaling(true);
            int m2 = channelCount3;
            int n2 = deviceCount;
            // Pages exist only before the current set, so according to the log the next left swipe
            // is blocked.
            if (n2 == 0 && m2 > 0) {
                viewPager.setSwipeLocks(false, false, true);
                Log.i("rpv__", "禁止下次左滑");
            } else if (m2 == 0 && n2 > 0) {
                viewPager.setSwipeLocks(false, true, false);
                Log.i("rpv__", "禁止下次右滑");
            } else if (m2 == 0 && n2 == 0) {
                viewPager.setSwipeLocks(false, false, false);
            } else if (m2 > 0 && n2 > 0) {
                viewPager.setSwipeLocks(true, true, true);
            }
        }

    }

    /**
     * Works out how many whole pages lie before and after the current window set, using ceiling
     * division by windowCount. channelCount3 counts the pages before and deviceCount the pages
     * after. Any exception, including an ArithmeticException when windowCount is 0, sets both
     * counts to 0.
     */
    private void computeScrollLimits() { //计算可以滑动的范围
        try {
            ChannelInfo firstChannelInfo = null;
            ChannelInfo lastChannelInfo = null;

            if (channelList3 != null && channelList3.size() > 0) {
                for (ChannelInfo mInfo : channelList3) {
                    if (mInfo != null) {
                        firstChannelInfo = mInfo;
                        break;
                    }
                }
                // This takes the last non-null entry, but stops early at the entry whose alarm
                // type equals windowCount. refreshChannelWindows stores the 1-based window slot in
                // the alarm type.
                for (ChannelInfo mInfo : channelList3) {
                    if (mInfo != null) {
                        lastChannelInfo = mInfo;
                        if (lastChannelInfo.getAlarmType() == windowCount) {
                            break;
                        }
                    }
                }
                if (channelList2 != null && channelList2.size() > 0) {
                    int m2 = 0;
                    int n2 = 0;
                    int start = 0;
                    int end = 0;
                    ChannelInfo start1 = channelList2.get(0);
                    start = channelIndexByKey.get(start1.getDevice().getDeviceIndex() + "_" + start1.getChannelNo());

                    ChannelInfo end1 = channelList2.get(channelList2.size() - 1);
                    end = channelIndexByKey.get(end1.getDevice().getDeviceIndex() + "_" + end1.getChannelNo());

                    if (firstChannelInfo != null && firstChannelInfo.getDevice() != null) {
                        String m = firstChannelInfo.getDevice().getDeviceIndex() + "_" + (firstChannelInfo.getChannelNo());
                        int size = deviceIndexByKey.get(m) - 1;
                        // This if/else pair is ceiling division of (start - 1) by windowCount. For
                        // example, with windowCount 4 and start 10, 9 first-level channels come
                        // before channelList2, which is 3 pages. If the first window sits at
                        // second-list position 6, then size is 5, which is 2 pages, so
                        // channelCount3 is 5.
                        if ((start - 1) % windowCount != 0) {
                            m2 = ((start - 1) / windowCount) + 1;
                        } else if ((start - 1) % windowCount == 0) {
                            m2 = (start - 1) / windowCount;
                        }
                        if (size % windowCount != 0) {
                            n2 = (size / windowCount) + 1;
                        } else if (size % windowCount == 0) {
                            n2 = size / windowCount;
                        }
                        channelCount3 = m2 + n2;
                    } else {
                        channelCount3 = 0;
                    }

                    if (lastChannelInfo != null && lastChannelInfo.getDevice() != null) {
                        String m = lastChannelInfo.getDevice().getDeviceIndex() + "_" + (lastChannelInfo.getChannelNo());
                        int size = channelIndexByKey.get(m);
                        // These are the pages after the current set. For example, with
                        // channelCount2 20, end 13 and windowCount 4, 7 first-level channels
                        // remain, which is 2 pages. With 8 entries in channelList2 and the last
                        // window at position 4, 4 entries remain, which is 1 page, so deviceCount
                        // is 3.
                        int count = channelCount2 - end;
                        if (count % windowCount != 0) {
                            m2 = (count / windowCount) + 1;
                        } else if (count % windowCount == 0) {
                            m2 = count / windowCount;
                        }
                        int size2 = deviceIndexByKey.get(m);
                        int count2 = channelList2.size() - size2;
                        if (count2 % windowCount != 0) {
                            n2 = (count2 / windowCount) + 1;
                        } else if (count2 % windowCount == 0) {
                            n2 = count2 / windowCount;
                        }
                        deviceCount = m2 + n2;
                    } else {
                        deviceCount = 0;
                    }

                } else {
                    channelCount3 = 0;
                    deviceCount = 0;
                }
            } else {
                channelCount3 = 0;
                deviceCount = 0;
            }

        } catch (Exception e) {
            channelCount3 = 0;
            deviceCount = 0;
            e.printStackTrace();
        }
    }

    /**
     * Binds the views of page mIndex. An index out of range, an empty page list or a null view
     * does nothing. Exceptions are printed and swallowed.
     */
    public void initWindowView(int mIndex) {
        try {
            if (pageViews2 != null && mIndex < pageViews2.size() && pageViews2.size() > 0) {
                View view = pageViews2.get(mIndex);
                if (view == null) {
                    return;
                }
                controlsLayout = (LinearLayout) view.findViewById(R.id.all);
                bindWindowViews(view);
                initImageViews(view);
                initRecImageViews(view);
                bindRefreshButtons(view);
                bindProgressBars(view);
                initDetailTexts(view);
                bindAddButtonViews(view);
                setAddButtonClickListeners();
            }

            Logger.i("rpv_20170628", "1111111111111111111111111111111");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Same guard as initWindowView, but uses the second set of binding helpers.
     */
    public void bindWindowControls(int mIndex) {
        try {
            if (pageViews2 != null && mIndex < pageViews2.size() && pageViews2.size() > 0) {
                View view = pageViews2.get(mIndex);
                if (view == null) {
                    return;
                }
                initWindowViews(view);
                initImageViews2(view);
                initDetailTextViews(view);
                initRefreshButtons(view);
                bindProgressBars2(view);
                bindAddChannelButtons(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closing is ignored while the pager reports that it is scrolling.
     */
    private class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.realplayer_control_close_01:
                case R.id.realplayer_control_closeimg:
                    if (viewPager != null && !viewPager.getScrollingState()) {
                        stopAllPlay();
                        Logger.i("rpv_20180305", "可以关闭");
                    } else {
                        Logger.i("rpv_20180305", "不可以关闭");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Records the window containers for the current grid and gives each one a double-tap touch
     * listener. convertView must already hold the layout that matches windowCount. Every id for
     * that count has to be present in it, because Hashtable rejects null values, so a findViewById
     * miss makes put throw NullPointerException.
     */
    private void initWindowViews(View convertView) {
        // Clearing first removes entries left by an earlier, larger grid. Without it, going from
        // 16 windows to 4 would keep ids 05 to 16 mapped to views of the old layout, and their
        // indices would still resolve in stringMapU.
        itemViews.clear();
        stringMapT.clear();
        stringMapU.clear();
        // Each case registers exactly windowCount ids, numbered from 1 up to the count. Values not
        // listed fall through with both tables empty.
        switch (windowCount) {
            case 1:
                itemViews.put(R.id.realplayer_win_01 + "", convertView.findViewById(R.id.realplayer_win_01));
                stringMapT.put(R.id.realplayer_win_01 + "", "1");
                break;
            case 4:
                itemViews.put(R.id.realplayer_win_01 + "", convertView.findViewById(R.id.realplayer_win_01));
                itemViews.put(R.id.realplayer_win_02 + "", convertView.findViewById(R.id.realplayer_win_02));
                itemViews.put(R.id.realplayer_win_03 + "", convertView.findViewById(R.id.realplayer_win_03));
                itemViews.put(R.id.realplayer_win_04 + "", convertView.findViewById(R.id.realplayer_win_04));
                stringMapT.put(R.id.realplayer_win_01 + "", "1");
                stringMapT.put(R.id.realplayer_win_02 + "", "2");
                stringMapT.put(R.id.realplayer_win_03 + "", "3");
                stringMapT.put(R.id.realplayer_win_04 + "", "4");
                break;
            case 9:
                itemViews.put(R.id.realplayer_win_01 + "", convertView.findViewById(R.id.realplayer_win_01));
                itemViews.put(R.id.realplayer_win_02 + "", convertView.findViewById(R.id.realplayer_win_02));
                itemViews.put(R.id.realplayer_win_03 + "", convertView.findViewById(R.id.realplayer_win_03));
                itemViews.put(R.id.realplayer_win_04 + "", convertView.findViewById(R.id.realplayer_win_04));
                itemViews.put(R.id.realplayer_win_05 + "", convertView.findViewById(R.id.realplayer_win_05));
                itemViews.put(R.id.realplayer_win_06 + "", convertView.findViewById(R.id.realplayer_win_06));
                itemViews.put(R.id.realplayer_win_07 + "", convertView.findViewById(R.id.realplayer_win_07));
                itemViews.put(R.id.realplayer_win_08 + "", convertView.findViewById(R.id.realplayer_win_08));
                itemViews.put(R.id.realplayer_win_09 + "", convertView.findViewById(R.id.realplayer_win_09));
                stringMapT.put(R.id.realplayer_win_01 + "", "1");
                stringMapT.put(R.id.realplayer_win_02 + "", "2");
                stringMapT.put(R.id.realplayer_win_03 + "", "3");
                stringMapT.put(R.id.realplayer_win_04 + "", "4");
                stringMapT.put(R.id.realplayer_win_05 + "", "5");
                stringMapT.put(R.id.realplayer_win_06 + "", "6");
                stringMapT.put(R.id.realplayer_win_07 + "", "7");
                stringMapT.put(R.id.realplayer_win_08 + "", "8");
                stringMapT.put(R.id.realplayer_win_09 + "", "9");
                break;
            case 16:
                itemViews.put(R.id.realplayer_win_01 + "", convertView.findViewById(R.id.realplayer_win_01));
                itemViews.put(R.id.realplayer_win_02 + "", convertView.findViewById(R.id.realplayer_win_02));
                itemViews.put(R.id.realplayer_win_03 + "", convertView.findViewById(R.id.realplayer_win_03));
                itemViews.put(R.id.realplayer_win_04 + "", convertView.findViewById(R.id.realplayer_win_04));
                itemViews.put(R.id.realplayer_win_05 + "", convertView.findViewById(R.id.realplayer_win_05));
                itemViews.put(R.id.realplayer_win_06 + "", convertView.findViewById(R.id.realplayer_win_06));
                itemViews.put(R.id.realplayer_win_07 + "", convertView.findViewById(R.id.realplayer_win_07));
                itemViews.put(R.id.realplayer_win_08 + "", convertView.findViewById(R.id.realplayer_win_08));
                itemViews.put(R.id.realplayer_win_09 + "", convertView.findViewById(R.id.realplayer_win_09));
                itemViews.put(R.id.realplayer_win_10 + "", convertView.findViewById(R.id.realplayer_win_10));
                itemViews.put(R.id.realplayer_win_11 + "", convertView.findViewById(R.id.realplayer_win_11));
                itemViews.put(R.id.realplayer_win_12 + "", convertView.findViewById(R.id.realplayer_win_12));
                itemViews.put(R.id.realplayer_win_13 + "", convertView.findViewById(R.id.realplayer_win_13));
                itemViews.put(R.id.realplayer_win_14 + "", convertView.findViewById(R.id.realplayer_win_14));
                itemViews.put(R.id.realplayer_win_15 + "", convertView.findViewById(R.id.realplayer_win_15));
                itemViews.put(R.id.realplayer_win_16 + "", convertView.findViewById(R.id.realplayer_win_16));
                stringMapT.put(R.id.realplayer_win_01 + "", "1");
                stringMapT.put(R.id.realplayer_win_02 + "", "2");
                stringMapT.put(R.id.realplayer_win_03 + "", "3");
                stringMapT.put(R.id.realplayer_win_04 + "", "4");
                stringMapT.put(R.id.realplayer_win_05 + "", "5");
                stringMapT.put(R.id.realplayer_win_06 + "", "6");
                stringMapT.put(R.id.realplayer_win_07 + "", "7");
                stringMapT.put(R.id.realplayer_win_08 + "", "8");
                stringMapT.put(R.id.realplayer_win_09 + "", "9");
                stringMapT.put(R.id.realplayer_win_10 + "", "10");
                stringMapT.put(R.id.realplayer_win_11 + "", "11");
                stringMapT.put(R.id.realplayer_win_12 + "", "12");
                stringMapT.put(R.id.realplayer_win_13 + "", "13");
                stringMapT.put(R.id.realplayer_win_14 + "", "14");
                stringMapT.put(R.id.realplayer_win_15 + "", "15");
                stringMapT.put(R.id.realplayer_win_16 + "", "16");
                break;
        }


        // The reverse table is built after the switch, so it holds only this grid's windows.
        // Indices are unique within a case, so no entry overwrites another and HashMap iteration
        // order does not matter. For example, with windowCount 4 stringMapU ends with keys
        // "1".."4", and "3" gives String.valueOf(R.id.realplayer_win_03).
        Iterator iterator = stringMapT.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = entry.getValue().toString();
            String key2 = entry.getKey().toString();
            stringMapU.put(key, key2);
        }


        // Each window gets its own new DoubleTapTouchListener instead of a shared one.
        // setOnTouchListener replaces any earlier listener on the view, so running this again on
        // the same layout does not stack listeners.
        Iterator iterator2 = itemViews.entrySet().iterator();
        while (iterator2.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator2.next();
            Object val = entry.getValue();
            Object key = entry.getKey();
            View mLayoutItemView = (View) val;
            mLayoutItemView.setOnTouchListener(new DoubleTapTouchListener());
        }
    }

    /**
     * 初始化视频显示窗口 的图标
     */
    private void initImageViews2(View convertView) {
        // Same pattern as initWindowViews, for the icon ImageViews: clear, register windowCount
        // ids, then build index -> id. All three tables are cleared so that indices above the new
        // windowCount no longer resolve.
        imageViewTableD.clear();
        imageIdsByIndex.clear();
        imageIds.clear();

        // Every realplayer_imgNN up to windowCount must exist in convertView, because a null from
        // findViewById makes Hashtable.put throw NullPointerException.
        switch (windowCount) {
            case 1:

                imageViewTableD.put(R.id.realplayer_img01 + "", (ImageView) convertView.findViewById(R.id.realplayer_img01));
                imageIds.put(R.id.realplayer_img01 + "", "1");
                break;
            case 4:
                imageViewTableD.put(R.id.realplayer_img01 + "", (ImageView) convertView.findViewById(R.id.realplayer_img01));
                imageViewTableD.put(R.id.realplayer_img02 + "", (ImageView) convertView.findViewById(R.id.realplayer_img02));
                imageViewTableD.put(R.id.realplayer_img03 + "", (ImageView) convertView.findViewById(R.id.realplayer_img03));
                imageViewTableD.put(R.id.realplayer_img04 + "", (ImageView) convertView.findViewById(R.id.realplayer_img04));
                imageIds.put(R.id.realplayer_img01 + "", "1");
                imageIds.put(R.id.realplayer_img02 + "", "2");
                imageIds.put(R.id.realplayer_img03 + "", "3");
                imageIds.put(R.id.realplayer_img04 + "", "4");
                break;
            case 9:
                imageViewTableD.put(R.id.realplayer_img01 + "", (ImageView) convertView.findViewById(R.id.realplayer_img01));
                imageViewTableD.put(R.id.realplayer_img02 + "", (ImageView) convertView.findViewById(R.id.realplayer_img02));
                imageViewTableD.put(R.id.realplayer_img03 + "", (ImageView) convertView.findViewById(R.id.realplayer_img03));
                imageViewTableD.put(R.id.realplayer_img04 + "", (ImageView) convertView.findViewById(R.id.realplayer_img04));
                imageViewTableD.put(R.id.realplayer_img05 + "", (ImageView) convertView.findViewById(R.id.realplayer_img05));
                imageViewTableD.put(R.id.realplayer_img06 + "", (ImageView) convertView.findViewById(R.id.realplayer_img06));
                imageViewTableD.put(R.id.realplayer_img07 + "", (ImageView) convertView.findViewById(R.id.realplayer_img07));
                imageViewTableD.put(R.id.realplayer_img08 + "", (ImageView) convertView.findViewById(R.id.realplayer_img08));
                imageViewTableD.put(R.id.realplayer_img09 + "", (ImageView) convertView.findViewById(R.id.realplayer_img09));
                imageIds.put(R.id.realplayer_img01 + "", "1");
                imageIds.put(R.id.realplayer_img02 + "", "2");
                imageIds.put(R.id.realplayer_img03 + "", "3");
                imageIds.put(R.id.realplayer_img04 + "", "4");
                imageIds.put(R.id.realplayer_img05 + "", "5");
                imageIds.put(R.id.realplayer_img06 + "", "6");
                imageIds.put(R.id.realplayer_img07 + "", "7");
                imageIds.put(R.id.realplayer_img08 + "", "8");
                imageIds.put(R.id.realplayer_img09 + "", "9");
                break;
            case 16:
                imageViewTableD.put(R.id.realplayer_img01 + "", (ImageView) convertView.findViewById(R.id.realplayer_img01));
                imageViewTableD.put(R.id.realplayer_img02 + "", (ImageView) convertView.findViewById(R.id.realplayer_img02));
                imageViewTableD.put(R.id.realplayer_img03 + "", (ImageView) convertView.findViewById(R.id.realplayer_img03));
                imageViewTableD.put(R.id.realplayer_img04 + "", (ImageView) convertView.findViewById(R.id.realplayer_img04));
                imageViewTableD.put(R.id.realplayer_img05 + "", (ImageView) convertView.findViewById(R.id.realplayer_img05));
                imageViewTableD.put(R.id.realplayer_img06 + "", (ImageView) convertView.findViewById(R.id.realplayer_img06));
                imageViewTableD.put(R.id.realplayer_img07 + "", (ImageView) convertView.findViewById(R.id.realplayer_img07));
                imageViewTableD.put(R.id.realplayer_img08 + "", (ImageView) convertView.findViewById(R.id.realplayer_img08));
                imageViewTableD.put(R.id.realplayer_img09 + "", (ImageView) convertView.findViewById(R.id.realplayer_img09));
                imageViewTableD.put(R.id.realplayer_img10 + "", (ImageView) convertView.findViewById(R.id.realplayer_img10));
                imageViewTableD.put(R.id.realplayer_img11 + "", (ImageView) convertView.findViewById(R.id.realplayer_img11));
                imageViewTableD.put(R.id.realplayer_img12 + "", (ImageView) convertView.findViewById(R.id.realplayer_img12));
                imageViewTableD.put(R.id.realplayer_img13 + "", (ImageView) convertView.findViewById(R.id.realplayer_img13));
                imageViewTableD.put(R.id.realplayer_img14 + "", (ImageView) convertView.findViewById(R.id.realplayer_img14));
                imageViewTableD.put(R.id.realplayer_img15 + "", (ImageView) convertView.findViewById(R.id.realplayer_img15));
                imageViewTableD.put(R.id.realplayer_img16 + "", (ImageView) convertView.findViewById(R.id.realplayer_img16));
                imageIds.put(R.id.realplayer_img01 + "", "1");
                imageIds.put(R.id.realplayer_img02 + "", "2");
                imageIds.put(R.id.realplayer_img03 + "", "3");
                imageIds.put(R.id.realplayer_img04 + "", "4");
                imageIds.put(R.id.realplayer_img05 + "", "5");
                imageIds.put(R.id.realplayer_img06 + "", "6");
                imageIds.put(R.id.realplayer_img07 + "", "7");
                imageIds.put(R.id.realplayer_img08 + "", "8");
                imageIds.put(R.id.realplayer_img09 + "", "9");
                imageIds.put(R.id.realplayer_img10 + "", "10");
                imageIds.put(R.id.realplayer_img11 + "", "11");
                imageIds.put(R.id.realplayer_img12 + "", "12");
                imageIds.put(R.id.realplayer_img13 + "", "13");
                imageIds.put(R.id.realplayer_img14 + "", "14");
                imageIds.put(R.id.realplayer_img15 + "", "15");
                imageIds.put(R.id.realplayer_img16 + "", "16");
                break;
        }


        // Reverse of imageIds, built only after the forward table is complete. With windowCount 9
        // it ends with nine keys "1".."9", and "9" gives String.valueOf(R.id.realplayer_img09).
        Iterator iterator = imageIds.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = entry.getValue().toString();
            String key2 = entry.getKey().toString();
            imageIdsByIndex.put(key, key2);
        }
    }

    /**
     * 初始化视频窗口Name的Text控件
     */
    private void initDetailTextViews(View convertView) {
        // Same clear-then-fill pattern for the window name TextViews. Clearing the index table too
        // keeps a shrunken grid from resolving old indices to text views of a previous layout.
        detailTextViews2.clear();
        detailTextIdsByIndex.clear();
        detailTextIds.clear();

        // Each realplayer_most_detailtextNN up to windowCount must be present in convertView,
        // because Hashtable does not accept the null that findViewById returns for a missing id.
        switch (windowCount) {
            case 1:
                detailTextViews2.put(R.id.realplayer_most_detailtext01 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext01));
                detailTextIds.put(R.id.realplayer_most_detailtext01 + "", "1");
                break;
            case 4:
                detailTextViews2.put(R.id.realplayer_most_detailtext01 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext01));
                detailTextViews2.put(R.id.realplayer_most_detailtext02 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext02));
                detailTextViews2.put(R.id.realplayer_most_detailtext03 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext03));
                detailTextViews2.put(R.id.realplayer_most_detailtext04 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext04));

                detailTextIds.put(R.id.realplayer_most_detailtext01 + "", "1");
                detailTextIds.put(R.id.realplayer_most_detailtext02 + "", "2");
                detailTextIds.put(R.id.realplayer_most_detailtext03 + "", "3");
                detailTextIds.put(R.id.realplayer_most_detailtext04 + "", "4");
                break;
            case 9:
                detailTextViews2.put(R.id.realplayer_most_detailtext01 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext01));
                detailTextViews2.put(R.id.realplayer_most_detailtext02 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext02));
                detailTextViews2.put(R.id.realplayer_most_detailtext03 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext03));
                detailTextViews2.put(R.id.realplayer_most_detailtext04 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext04));
                detailTextViews2.put(R.id.realplayer_most_detailtext05 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext05));
                detailTextViews2.put(R.id.realplayer_most_detailtext06 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext06));
                detailTextViews2.put(R.id.realplayer_most_detailtext07 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext07));
                detailTextViews2.put(R.id.realplayer_most_detailtext08 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext08));
                detailTextViews2.put(R.id.realplayer_most_detailtext09 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext09));
                detailTextIds.put(R.id.realplayer_most_detailtext01 + "", "1");
                detailTextIds.put(R.id.realplayer_most_detailtext02 + "", "2");
                detailTextIds.put(R.id.realplayer_most_detailtext03 + "", "3");
                detailTextIds.put(R.id.realplayer_most_detailtext04 + "", "4");
                detailTextIds.put(R.id.realplayer_most_detailtext05 + "", "5");
                detailTextIds.put(R.id.realplayer_most_detailtext06 + "", "6");
                detailTextIds.put(R.id.realplayer_most_detailtext07 + "", "7");
                detailTextIds.put(R.id.realplayer_most_detailtext08 + "", "8");
                detailTextIds.put(R.id.realplayer_most_detailtext09 + "", "9");
                break;
            case 16:
                detailTextViews2.put(R.id.realplayer_most_detailtext01 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext01));
                detailTextViews2.put(R.id.realplayer_most_detailtext02 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext02));
                detailTextViews2.put(R.id.realplayer_most_detailtext03 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext03));
                detailTextViews2.put(R.id.realplayer_most_detailtext04 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext04));
                detailTextViews2.put(R.id.realplayer_most_detailtext05 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext05));
                detailTextViews2.put(R.id.realplayer_most_detailtext06 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext06));
                detailTextViews2.put(R.id.realplayer_most_detailtext07 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext07));
                detailTextViews2.put(R.id.realplayer_most_detailtext08 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext08));
                detailTextViews2.put(R.id.realplayer_most_detailtext09 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext09));
                detailTextViews2.put(R.id.realplayer_most_detailtext10 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext10));
                detailTextViews2.put(R.id.realplayer_most_detailtext11 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext11));
                detailTextViews2.put(R.id.realplayer_most_detailtext12 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext12));
                detailTextViews2.put(R.id.realplayer_most_detailtext13 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext13));
                detailTextViews2.put(R.id.realplayer_most_detailtext14 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext14));
                detailTextViews2.put(R.id.realplayer_most_detailtext15 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext15));
                detailTextViews2.put(R.id.realplayer_most_detailtext16 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext16));
                detailTextIds.put(R.id.realplayer_most_detailtext01 + "", "1");
                detailTextIds.put(R.id.realplayer_most_detailtext02 + "", "2");
                detailTextIds.put(R.id.realplayer_most_detailtext03 + "", "3");
                detailTextIds.put(R.id.realplayer_most_detailtext04 + "", "4");
                detailTextIds.put(R.id.realplayer_most_detailtext05 + "", "5");
                detailTextIds.put(R.id.realplayer_most_detailtext06 + "", "6");
                detailTextIds.put(R.id.realplayer_most_detailtext07 + "", "7");
                detailTextIds.put(R.id.realplayer_most_detailtext08 + "", "8");
                detailTextIds.put(R.id.realplayer_most_detailtext09 + "", "9");
                detailTextIds.put(R.id.realplayer_most_detailtext10 + "", "10");
                detailTextIds.put(R.id.realplayer_most_detailtext11 + "", "11");
                detailTextIds.put(R.id.realplayer_most_detailtext12 + "", "12");
                detailTextIds.put(R.id.realplayer_most_detailtext13 + "", "13");
                detailTextIds.put(R.id.realplayer_most_detailtext14 + "", "14");
                detailTextIds.put(R.id.realplayer_most_detailtext15 + "", "15");
                detailTextIds.put(R.id.realplayer_most_detailtext16 + "", "16");
                break;
        }

        // Reverse of detailTextIds. Indices are unique within each case, so the reverse table has
        // exactly windowCount entries, for example sixteen keys "1".."16" for the 16-window grid.
        Iterator iterator = detailTextIds.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = entry.getValue().toString();
            String key2 = entry.getKey().toString();
            detailTextIdsByIndex.put(key, key2);
        }
    }

    /**
     * 初始化刷新按钮
     */
    private void initRefreshButtons(View convertView) {

        // controlButtonKeys is cleared along with the forward tables. Otherwise index "16" could
        // still point at a refresh button id after switching to a smaller grid.
        controlButtons2.clear();
        refreshButtonIds.clear();
        controlButtonKeys.clear();

        // Each realplayer_most_refreshNN up to windowCount must exist in convertView, because a
        // null ImageButton would make Hashtable.put throw NullPointerException.
        switch (windowCount) {
            case 1:
                controlButtons2.put(R.id.realplayer_most_refresh01 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh01));
                refreshButtonIds.put(R.id.realplayer_most_refresh01 + "", "1");
                break;
            case 4:
                controlButtons2.put(R.id.realplayer_most_refresh01 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh01));
                controlButtons2.put(R.id.realplayer_most_refresh02 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh02));
                controlButtons2.put(R.id.realplayer_most_refresh03 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh03));
                controlButtons2.put(R.id.realplayer_most_refresh04 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh04));

                refreshButtonIds.put(R.id.realplayer_most_refresh01 + "", "1");
                refreshButtonIds.put(R.id.realplayer_most_refresh02 + "", "2");
                refreshButtonIds.put(R.id.realplayer_most_refresh03 + "", "3");
                refreshButtonIds.put(R.id.realplayer_most_refresh04 + "", "4");
                break;
            case 9:
                controlButtons2.put(R.id.realplayer_most_refresh01 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh01));
                controlButtons2.put(R.id.realplayer_most_refresh02 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh02));
                controlButtons2.put(R.id.realplayer_most_refresh03 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh03));
                controlButtons2.put(R.id.realplayer_most_refresh04 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh04));
                controlButtons2.put(R.id.realplayer_most_refresh05 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh05));
                controlButtons2.put(R.id.realplayer_most_refresh06 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh06));
                controlButtons2.put(R.id.realplayer_most_refresh07 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh07));
                controlButtons2.put(R.id.realplayer_most_refresh08 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh08));
                controlButtons2.put(R.id.realplayer_most_refresh09 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh09));
                refreshButtonIds.put(R.id.realplayer_most_refresh01 + "", "1");
                refreshButtonIds.put(R.id.realplayer_most_refresh02 + "", "2");
                refreshButtonIds.put(R.id.realplayer_most_refresh03 + "", "3");
                refreshButtonIds.put(R.id.realplayer_most_refresh04 + "", "4");
                refreshButtonIds.put(R.id.realplayer_most_refresh05 + "", "5");
                refreshButtonIds.put(R.id.realplayer_most_refresh06 + "", "6");
                refreshButtonIds.put(R.id.realplayer_most_refresh07 + "", "7");
                refreshButtonIds.put(R.id.realplayer_most_refresh08 + "", "8");
                refreshButtonIds.put(R.id.realplayer_most_refresh09 + "", "9");
                break;
            case 16:
                controlButtons2.put(R.id.realplayer_most_refresh01 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh01));
                controlButtons2.put(R.id.realplayer_most_refresh02 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh02));
                controlButtons2.put(R.id.realplayer_most_refresh03 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh03));
                controlButtons2.put(R.id.realplayer_most_refresh04 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh04));
                controlButtons2.put(R.id.realplayer_most_refresh05 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh05));
                controlButtons2.put(R.id.realplayer_most_refresh06 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh06));
                controlButtons2.put(R.id.realplayer_most_refresh07 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh07));
                controlButtons2.put(R.id.realplayer_most_refresh08 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh08));
                controlButtons2.put(R.id.realplayer_most_refresh09 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh09));
                controlButtons2.put(R.id.realplayer_most_refresh10 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh10));
                controlButtons2.put(R.id.realplayer_most_refresh11 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh11));
                controlButtons2.put(R.id.realplayer_most_refresh12 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh12));
                controlButtons2.put(R.id.realplayer_most_refresh13 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh13));
                controlButtons2.put(R.id.realplayer_most_refresh14 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh14));
                controlButtons2.put(R.id.realplayer_most_refresh15 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh15));
                controlButtons2.put(R.id.realplayer_most_refresh16 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh16));
                refreshButtonIds.put(R.id.realplayer_most_refresh01 + "", "1");
                refreshButtonIds.put(R.id.realplayer_most_refresh02 + "", "2");
                refreshButtonIds.put(R.id.realplayer_most_refresh03 + "", "3");
                refreshButtonIds.put(R.id.realplayer_most_refresh04 + "", "4");
                refreshButtonIds.put(R.id.realplayer_most_refresh05 + "", "5");
                refreshButtonIds.put(R.id.realplayer_most_refresh06 + "", "6");
                refreshButtonIds.put(R.id.realplayer_most_refresh07 + "", "7");
                refreshButtonIds.put(R.id.realplayer_most_refresh08 + "", "8");
                refreshButtonIds.put(R.id.realplayer_most_refresh09 + "", "9");
                refreshButtonIds.put(R.id.realplayer_most_refresh10 + "", "10");
                refreshButtonIds.put(R.id.realplayer_most_refresh11 + "", "11");
                refreshButtonIds.put(R.id.realplayer_most_refresh12 + "", "12");
                refreshButtonIds.put(R.id.realplayer_most_refresh13 + "", "13");
                refreshButtonIds.put(R.id.realplayer_most_refresh14 + "", "14");
                refreshButtonIds.put(R.id.realplayer_most_refresh15 + "", "15");
                refreshButtonIds.put(R.id.realplayer_most_refresh16 + "", "16");
                break;
        }

        // One listener object is shared by every refresh button, so it is created once here and
        // not per button.
        ChannelClickListener channelListener = new ChannelClickListener();

        // 设置按钮点击事件监听器
        Iterator iterator = controlButtons2.entrySet().iterator();
        // Each value stored in controlButtons2 above is an ImageButton, so the cast holds. The
        // loop covers exactly the windowCount buttons of the current grid.
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            ImageButton btn = (ImageButton) entry.getValue();
            btn.setOnClickListener(channelListener);
        }

        // controlButtonKeys maps window index -> refresh button id string, for example "1" ->
        // String.valueOf(R.id.realplayer_most_refresh01). It holds one entry per registered
        // button.
        Iterator iterator2 = refreshButtonIds.entrySet().iterator();
        while (iterator2.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator2.next();
            String key = entry.getValue().toString();
            String key2 = entry.getKey().toString();
            // key表示Index
            controlButtonKeys.put(key, key2);
        }
    }
	
	/**
	 * Rebuilds the progress-bar maps for the current windowCount on the given page. All three maps
	 * are cleared first, so a smaller layout keeps no entries left over from a larger one. A
	 * windowCount other than 1, 4, 9 or 16 leaves them empty.
	 */
	private void bindProgressBars2(View pageView){
		loadingBars2.clear();
		loadingBarKeys.clear();
		progressIdToPosition.clear();
		switch(windowCount){
			case 1:
			{
				loadingBars2.put("2131689986", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress01)));
				progressIdToPosition.put("2131689986", "1");
				break;
			}
			case 4:{
				loadingBars2.put("2131689986", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress01)));
				loadingBars2.put("2131689995", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress02)));
				loadingBars2.put("2131690004", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress03)));
				loadingBars2.put("2131690012", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress04)));
				progressIdToPosition.put("2131689986", "1");
				progressIdToPosition.put("2131689995", "2");
				progressIdToPosition.put("2131690004", "3");
				progressIdToPosition.put("2131690012", "4");
				break;
			}
			case 9:{
				loadingBars2.put("2131689986", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress01)));
				loadingBars2.put("2131689995", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress02)));
				loadingBars2.put("2131690004", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress03)));
				loadingBars2.put("2131690012", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress04)));
				loadingBars2.put("2131690020", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress05)));
				loadingBars2.put("2131690028", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress06)));
				loadingBars2.put("2131690037", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress07)));
				loadingBars2.put("2131690045", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress08)));
				loadingBars2.put("2131690053", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress09)));
				progressIdToPosition.put("2131689986", "1");
				progressIdToPosition.put("2131689995", "2");
				progressIdToPosition.put("2131690004", "3");
				progressIdToPosition.put("2131690012", "4");
				progressIdToPosition.put("2131690020", "5");
				progressIdToPosition.put("2131690028", "6");
				progressIdToPosition.put("2131690037", "7");
				progressIdToPosition.put("2131690045", "8");
				progressIdToPosition.put("2131690053", "9");
				break;
			}
			case 16:{
				loadingBars2.put("2131689986", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress01)));
				loadingBars2.put("2131689995", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress02)));
				loadingBars2.put("2131690004", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress03)));
				loadingBars2.put("2131690012", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress04)));
				loadingBars2.put("2131690020", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress05)));
				loadingBars2.put("2131690028", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress06)));
				loadingBars2.put("2131690037", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress07)));
				loadingBars2.put("2131690045", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress08)));
				loadingBars2.put("2131690053", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress09)));
				loadingBars2.put("2131690061", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress10)));
				loadingBars2.put("2131690069", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress11)));
				loadingBars2.put("2131690077", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress12)));
				loadingBars2.put("2131690087", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress13)));
				loadingBars2.put("2131690095", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress14)));
				loadingBars2.put("2131690103", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress15)));
				loadingBars2.put("2131690111", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress16)));
				progressIdToPosition.put("2131689986", "1");
				progressIdToPosition.put("2131689995", "2");
				progressIdToPosition.put("2131690004", "3");
				progressIdToPosition.put("2131690012", "4");
				progressIdToPosition.put("2131690020", "5");
				progressIdToPosition.put("2131690028", "6");
				progressIdToPosition.put("2131690037", "7");
				progressIdToPosition.put("2131690045", "8");
				progressIdToPosition.put("2131690053", "9");
				progressIdToPosition.put("2131690061", "10");
				progressIdToPosition.put("2131690069", "11");
				progressIdToPosition.put("2131690077", "12");
				progressIdToPosition.put("2131690087", "13");
				progressIdToPosition.put("2131690095", "14");
				progressIdToPosition.put("2131690103", "15");
				progressIdToPosition.put("2131690111", "16");
				break;
			}
			default:
				break;
		}
		// reverse lookup: window position -> progress bar key
		for (Map.Entry<String, String> entry : progressIdToPosition.entrySet()) {
			String value = entry.getValue().toString();
			String key = entry.getKey();
			// Each key has its own position, so the inverse holds one entry per bar; with 4
			// windows it maps "1".."4" back to the four keys.
			loadingBarKeys.put(value, key);
		}
	}
	
	/**
	 * Rebuilds the add-channel button maps for the current windowCount, in the same way as the
	 * progress bars. All maps are cleared first, and an unlisted windowCount leaves them empty.
	 */
	private void bindAddChannelButtons(View pageView){
		addChannelButtons.clear();
		addChannelIdToPosition.clear();
		addChannelPositionToId.clear();
		switch(windowCount){
		case 1:
		{
			addChannelButtons.put("2131689989", ((ImageView)pageView.findViewById(R.id.addchannel1_activity_mostrealplayer)));
			addChannelIdToPosition.put("2131689989", "1");
			break;
		}
		case 4:{
			addChannelButtons.put("2131689989", ((ImageView)pageView.findViewById(R.id.addchannel1_activity_mostrealplayer)));
			addChannelButtons.put("2131689998", ((ImageView)pageView.findViewById(R.id.addchannel2_activity_mostrealplayer)));
			addChannelButtons.put("2131690007", ((ImageView)pageView.findViewById(R.id.addchannel3_activity_mostrealplayer)));
			addChannelButtons.put("2131690015", ((ImageView)pageView.findViewById(R.id.addchannel4_activity_mostrealplayer)));
			addChannelIdToPosition.put("2131689989", "1");
			addChannelIdToPosition.put("2131689998", "2");
			addChannelIdToPosition.put("2131690007", "3");
			addChannelIdToPosition.put("2131690015", "4");
			break;
		}
		case 9:{
			addChannelButtons.put("2131689989", ((ImageView)pageView.findViewById(R.id.addchannel1_activity_mostrealplayer)));
			addChannelButtons.put("2131689998", ((ImageView)pageView.findViewById(R.id.addchannel2_activity_mostrealplayer)));
			addChannelButtons.put("2131690007", ((ImageView)pageView.findViewById(R.id.addchannel3_activity_mostrealplayer)));
			addChannelButtons.put("2131690015", ((ImageView)pageView.findViewById(R.id.addchannel4_activity_mostrealplayer)));
			addChannelButtons.put("2131690023", ((ImageView)pageView.findViewById(R.id.addchannel5_activity_mostrealplayer)));
			addChannelButtons.put("2131690031", ((ImageView)pageView.findViewById(R.id.addchannel6_activity_mostrealplayer)));
			addChannelButtons.put("2131690040", ((ImageView)pageView.findViewById(R.id.addchannel7_activity_mostrealplayer)));
			addChannelButtons.put("2131690048", ((ImageView)pageView.findViewById(R.id.addchannel8_activity_mostrealplayer)));
			addChannelButtons.put("2131690056", ((ImageView)pageView.findViewById(R.id.addchannel9_activity_mostrealplayer)));
			addChannelIdToPosition.put("2131689989", "1");
			addChannelIdToPosition.put("2131689998", "2");
			addChannelIdToPosition.put("2131690007", "3");
			addChannelIdToPosition.put("2131690015", "4");
			addChannelIdToPosition.put("2131690023", "5");
			addChannelIdToPosition.put("2131690031", "6");
			addChannelIdToPosition.put("2131690040", "7");
			addChannelIdToPosition.put("2131690048", "8");
			addChannelIdToPosition.put("2131690056", "9");
			break;
		}
		case 16:{
			addChannelButtons.put("2131689989", ((ImageView)pageView.findViewById(R.id.addchannel1_activity_mostrealplayer)));
			addChannelButtons.put("2131689998", ((ImageView)pageView.findViewById(R.id.addchannel2_activity_mostrealplayer)));
			addChannelButtons.put("2131690007", ((ImageView)pageView.findViewById(R.id.addchannel3_activity_mostrealplayer)));
			addChannelButtons.put("2131690015", ((ImageView)pageView.findViewById(R.id.addchannel4_activity_mostrealplayer)));
			addChannelButtons.put("2131690023", ((ImageView)pageView.findViewById(R.id.addchannel5_activity_mostrealplayer)));
			addChannelButtons.put("2131690031", ((ImageView)pageView.findViewById(R.id.addchannel6_activity_mostrealplayer)));
			addChannelButtons.put("2131690040", ((ImageView)pageView.findViewById(R.id.addchannel7_activity_mostrealplayer)));
			addChannelButtons.put("2131690048", ((ImageView)pageView.findViewById(R.id.addchannel8_activity_mostrealplayer)));
			addChannelButtons.put("2131690056", ((ImageView)pageView.findViewById(R.id.addchannel9_activity_mostrealplayer)));
			addChannelButtons.put("2131690064", ((ImageView)pageView.findViewById(R.id.addchannel10_activity_mostrealplayer)));
			addChannelButtons.put("2131690072", ((ImageView)pageView.findViewById(R.id.addchannel11_activity_mostrealplayer)));
			addChannelButtons.put("2131690080", ((ImageView)pageView.findViewById(R.id.addchannel12_activity_mostrealplayer)));
			addChannelButtons.put("2131690090", ((ImageView)pageView.findViewById(R.id.addchannel13_activity_mostrealplayer)));
			addChannelButtons.put("2131690098", ((ImageView)pageView.findViewById(R.id.addchannel14_activity_mostrealplayer)));
			addChannelButtons.put("2131690106", ((ImageView)pageView.findViewById(R.id.addchannel15_activity_mostrealplayer)));
			addChannelButtons.put("2131690114", ((ImageView)pageView.findViewById(R.id.addchannel16_activity_mostrealplayer)));
			addChannelIdToPosition.put("2131689989", "1");
			addChannelIdToPosition.put("2131689998", "2");
			addChannelIdToPosition.put("2131690007", "3");
			addChannelIdToPosition.put("2131690015", "4");
			addChannelIdToPosition.put("2131690023", "5");
			addChannelIdToPosition.put("2131690031", "6");
			addChannelIdToPosition.put("2131690040", "7");
			addChannelIdToPosition.put("2131690048", "8");
			addChannelIdToPosition.put("2131690056", "9");
			addChannelIdToPosition.put("2131690064", "10");
			addChannelIdToPosition.put("2131690072", "11");
			addChannelIdToPosition.put("2131690080", "12");
			addChannelIdToPosition.put("2131690090", "13");
			addChannelIdToPosition.put("2131690098", "14");
			addChannelIdToPosition.put("2131690106", "15");
			addChannelIdToPosition.put("2131690114", "16");
			break;
		}
		default:
			break;
	}
		// reverse lookup: window position -> add-channel button key
		for (Map.Entry<String, String> entry : addChannelIdToPosition.entrySet()) {
			String value = entry.getValue().toString();
			String key = entry.getKey();
			// With 9 windows this maps "1".."9" back to the nine button keys.
			addChannelPositionToId.put(value, key);
		}
	}
	
	/**
	 * Rebuilds the play windows for a new window count. The count comes from the tapped layout
	 * button, or is stepped from the current count when view is null. Nothing happens while
	 * switching is locked or audio or control is active. It also stops while recording or talking,
	 * showing a toast for those two, and when the count would not change.
	 */
	private void switchLayout(View view) {
		if (switchLocked || audioEnabled2 || controlActive) {
			return;
		}
		if(recording){
			Toast.makeText(this, R.string.alertMsg39, Toast.LENGTH_SHORT).show();
			return;
		}
		if (isTalking){
			Toast.makeText(this, R.string.stop_talk, Toast.LENGTH_SHORT).show();
			return;
		}
		// This default of 1 also applies when view's id matches none of the four layout buttons.
		int windowCount = 1;//视频窗口数
		if (view != null) {
			switch(view.getId()){
			case R.id.win_select_img_1:
				windowCount = 1;
				break;
			case R.id.win_select_img_4:
				windowCount = 4;
				break;
			case R.id.win_select_img_9:
				windowCount = 9;
				break;
			case R.id.win_select_img_16:
				windowCount = 16;
				break;
			}
		}else{
			if (pinchIn) {
				// Stepping saturates: stepping up from 16 stays at 16, and stepping down from 1
				// stays at 1.
				if (this.windowCount == 1)
					windowCount = 4;
				else if (this.windowCount == 4)
					windowCount = 9;
				else if (this.windowCount == 9)
					windowCount = 16;
				else if (this.windowCount == 16)
					windowCount = 16;
				else windowCount = 1;
			}
			else{
				if (this.windowCount == 1)
					windowCount = 1;
				else if (this.windowCount == 4)
					windowCount = 1;
				else if (this.windowCount == 9)
					windowCount = 4;
				else if (this.windowCount == 16)
					windowCount = 9;
				else windowCount = 1;
			}
		}
		if (windowCount != this.windowCount){
			
			if (popupShowing){
	            final PlayWindow playWindow = getSelectedWindow();
				if (playWindow != null && playWindow.getPopupHolder() != null) {
					if(playWindow.getPopupView() != null && playWindow.getPopupView().getVisibility() == View.VISIBLE)
					{   
	 					playWindow.getPopupHolder().close();
					}
				}
				popupShowing = false;
			}
			 
			// Leaving dual mode restores the selection saved in lastValue before the windows are
			// rebuilt.
			if(dualMode){
				dualMode = false;
				currentLayout = 1;
				selectedWindow = lastValue;
				lastValue = 1;
			}
			this.windowCount = windowCount;
			// The highlighted layout button is updated only in portrait; in landscape the buttons
			// keep their previous backgrounds.
			if (!landscape) {
				layout1Button.setBackgroundResource(R.drawable.channelx1);
				layout4Button.setBackgroundResource(R.drawable.channelx4);
				layout9Button.setBackgroundResource(R.drawable.channelx9);
				layout16Button.setBackgroundResource(R.drawable.channelx16);

				if (this.windowCount == 1) {
					layout1Button.setBackgroundResource(R.drawable.channelx1_c);
				} else if (this.windowCount == 4) {
					layout4Button.setBackgroundResource(R.drawable.channelx4_c);
				} else if (this.windowCount == 9) {
					layout9Button.setBackgroundResource(R.drawable.channelx9_c);
				} else if (this.windowCount == 16) {
					layout16Button.setBackgroundResource(R.drawable.channelx16_c);
				}
			}
			stopAllWindows();
			applyLayout(this.windowCount);
			// This loop still walks the old windowList, so it covers the previous window count.
			// Each window is detached from its renderer, surfaces and decoder, and the decoder is
			// cleared from the window before it is released.
			for(int i=0;i<windowList.size();i++)
			{   
				
				if (channelWindowIds.containsKey(i+1 + "")) {
					String channelId = (String) channelWindowIds.get(i + 1 + "");
					if (surfaceViews.containsKey(channelId)) {
						GLSurfaceView s = (GLSurfaceView) surfaceViews
								.get(channelId);
						if (s.getVisibility() == View.GONE) {
							s.setVisibility(View.VISIBLE);
						}
					}
				}
			 
				windowList.get(i).setRenderer((YuvFrameRenderer)null); 
				windowList.get(i).setGlSurfaceView((GLSurfaceView)null); 
				windowList.get(i).setFrameRenderer((FrameRenderer)null);
				windowList.get(i).setPlayHandle(-1);
				windowList.get(i).setSurfaceView((SurfaceView)null);
				VideoDecoder decoder = windowList.get(i).getDecoder();
				if (decoder != null){
					windowList.get(i).setDecoder((VideoDecoder)null);
					decoder.release();
				}
			}
			
			// hide the surfaces of windows beyond the new layout
			for (int i = windowCount; i < 16; i++) {
				 
				if (channelWindowIds.containsKey(i + 1 + "")) {
					String channelId = (String) channelWindowIds.get(i + 1 + "");
					if (surfaceViews.containsKey(channelId)) {
						GLSurfaceView s = (GLSurfaceView) surfaceViews
								.get(channelId);
						if (s.getVisibility() == View.VISIBLE) {
							s.setVisibility(View.GONE);
						}
					}
				}
				 
			}
			// channelList3 holds the channels to reopen. Each entry's alarm type is reused as its
			// 1-based target window position, which is read back further down.
			channelList3.clear();
			// With one window, only the selected window's channel is kept, and only when
			// channelList2 is not empty. getSelectedWindow still sees the old windows here,
			// because windowList is rebuilt later.
			if (this.windowCount==1) {
				for(int j=0;j<this.windowCount;j++)
				{
					if (j < channelList2.size()) {
				ChannelInfo info=new ChannelInfo();
				PlayWindow curPlayWindow;
				curPlayWindow=getSelectedWindow();
					if (curPlayWindow!=null) {
						ChannelInfo mChnInfo=curPlayWindow.getChannelInfo();
						if (mChnInfo!=null) {
							info.copyFrom(mChnInfo);
							info.setAlarmType(j+1);
							channelList3.add(info);
						}
					}
					
					}
				}
			}
			else {
				// Multi-window layouts take the first windowCount entries of channelList2 in
				// order. For example, switching to 4 with 6 channels puts channels 1 to 4 in
				// windows 1 to 4 and leaves the rest out.
				for (int j = 0; j < this.windowCount; j++) {
					
				if (j < channelList2.size()){
					
					ChannelInfo info = new ChannelInfo();
					info.copyFrom(channelList2.get(j));
					info.setAlarmType(j + 1);
					channelList3.add(info);
				}
			}
				
			}
			
			// If reading the setting throws, streamType keeps its previous value.
			try {
				streamType = SettingDbManager.getSetting().getStream();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			// multi-window layouts always use stream type 1
			int streamTypeTmp = streamType ;
			if (this.windowCount > 1) {
				streamTypeTmp = 1;
			}
			
			for(PlayWindow playWindow : windowList) {
				VideoDecoder decoder = playWindow.getDecoder();
				if (decoder != null){
					decoder.release();
					playWindow.setDecoder((VideoDecoder)null);
				}
			}
			windowList.clear();//切屏后清空解码
			
			// One fresh window per slot of the new layout; the stream type is set on each before
			// any renderer is attached.
			for(int i=0;i<windowCount;i++){
				PlayWindow playWindow = new PlayWindow();
				windowList.add(playWindow);
			}
			
			for(PlayWindow playWindow : windowList) {
				playWindow.setStreamType(streamTypeTmp);
			}
		      // A window gets a renderer and surface only when its position has a channel with
		      // both a surface and a renderer stored.
		      for(int i=0;i<windowCount;i++){ 
                  
			  if (channelWindowIds.containsKey(""+(i+1))) {
				  String channelId = (String)channelWindowIds.get(""+(i+1));
				  if(surfaceViews.containsKey(channelId))
				  {   GLSurfaceView  s= (GLSurfaceView)surfaceViews.get(channelId);
				      YuvFrameRenderer newRenderer =     (YuvFrameRenderer)yuvRenderers2.get(channelId);
				      
					  if(newRenderer!= null&&s!= null&&windowList!=null&&windowList.size()>i)
					  { 
						  windowList.get(i).setRenderer(newRenderer); 	 
						  windowList.get(i).setGlSurfaceView(s);
					   } 
				   } 
			   } 
		      
		      }
	          computeScrollLimits();
			//切屏后打开之前界面之前的通道
			int tmpInt = 0;
			
			// tmpInt is the smaller of the saved channel count and the window count. For example,
			// 3 saved channels in a 4-window layout reopen 3 windows.
			if(channelList3.size()>windowCount)
			{
				tmpInt = this.windowCount;
 			}
			else
			{
				tmpInt = channelList3.size();
 			}
			if (tmpInt>0) {
				for (int i = 0; i < tmpInt; i++) {

					int  channelIndex = channelList3.get(i).getAlarmType();
					
					// Skips an alarm type beyond the new window count. It was set as j+1, so it is
					// at least 1.
					if(windowList.size() >= channelIndex)
					{ 
						PlayWindow playWindow = windowList.get(channelIndex-1);
						playWindow.copyFrom(channelList3.get(i));
						int deviceIndex = channelList3.get(i).getDevice().getDeviceIndex();
						playWindow.setDeviceIndex(deviceIndex);
						int channelNo = channelList3.get(i).getChannelNo();
						playWindow.setChannelNo(channelNo);
						playWindow.setPlayHandle(-1);
					}
				}
			}
			
			pageViews = new ArrayList<View>();
			channelCount2 = allChannels.size();
			// Five identical pages are inflated for the current layout; a count other than 1, 4, 9
			// or 16 would leave the list empty.
			for(int i=0;i<5;++i)
			{
				if (this.windowCount == 1) {
					View view2 = getLayoutInflater().inflate(R.layout.activity_realplayer_win01, null);
					pageViews.add(view2);
				} else if (this.windowCount == 4) {
					View view3 = getLayoutInflater().inflate(R.layout.activity_realplayer_win04, null);
					pageViews.add(view3);
				} else if (this.windowCount == 9) {
					View view3 = getLayoutInflater().inflate(R.layout.activity_realplayer_win09, null);
					pageViews.add(view3);
				} else if (this.windowCount == 16) {
					View view3 = getLayoutInflater().inflate(R.layout.activity_realplayer_win16, null);
					pageViews.add(view3);
				}
			}
			// The window pages, which initWindowView binds, are pageViews2.
			pageViews2 = pageViews;
			viewPager.setLastValue(-1);
			pagerAdapter = new LoopPagerAdapter(pageViews );
			viewPager.setAdapter(pagerAdapter);
			
			updateViewVisibility();
			initWindowView(0);
			// 5000 is an exact multiple of the five pages.
			viewPager.setCurrentItem(5000);
			pagerAdapter.notifyDataSetChanged();
			initWindowStates();
			// A multi-window layout keeps the earlier selection if it still fits; a single window
			// always selects window 1.
			if(windowCount > 1){
				if(selectedWindow >0 && selectedWindow<= this.windowCount){
					selectWindow(selectedWindow);
				}else{
					selectWindow(1);
				}
			}else{
				selectWindow(1);							
			}
			updateDefenceButtonColor();
			startAllRealPlay();
			Logger.i("jhk_20170703", "左滑可以 " + deviceCount + "次 ，右滑可以 " + channelCount3 + "次");
		}
	}
	
	/**
	 * Shows one row per alarm output of the channel, marked on or off from the bits of value.value
	 * as read after logic.getAlarmOut. Row i takes bit i. count must not exceed 32, because
	 * substring runs outside the try block and throws StringIndexOutOfBoundsException beyond the
	 * 32-character string.
	 */
	private void loadAlarmOutputs(int channelIndex, LOGIC_INT value, int count) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		logic.getAlarmOut(channelIndex, value);
		// alarm output bits as a string, lowest bit first
		char[] alarmOuts = new char[32];
		for (int i = 0; i < 32; i++) {
			// This writes the bits most significant first; the reverse below puts bit i at index
			// i. For example, value 5 (binary 101) gives "1010...0", so outputs 1 and 3 show on
			// and output 2 shows off.
			alarmOuts[31 - i] = (char) (((value.value >> i) & 1) + '0');
		}
		StringBuffer localBuff = new StringBuffer(new String(alarmOuts));
		localBuff = localBuff.reverse();
		String alarmOutStr = new String(localBuff.toString());

		String subStr = "";
		String dchnName = getString(R.string.home_chn);	
		for (int i = 0; i < count; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			subStr = alarmOutStr.substring(i, i + 1);
			try {

				if (subStr.equals("1")) {
					item.put("type", true);
				} else {
					item.put("type", false);
				}
				// Row names count from 1, while bit indexes count from 0.
				item.put("name", dchnName + " " + (i+1));
				 items.add(item);
				 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		AlarmOutAdapter alarmOutAdapter = new AlarmOutAdapter(items, channelIndex);
		alarmOutputList.setAdapter(alarmOutAdapter);

	}

    /**
     * Returns the first window bound to this device handle and channel, or null.
     */
    private PlayWindow findPlayItem(int handle, int channel) {
        // The scan holds errorMessage's monitor, so the field must be non-null or entering the
        // block throws NullPointerException.
        synchronized (errorMessage) {
            for (int i = 0; i < windowList.size(); i++) {
                ChannelInfo channelInfo = windowList.get(i).getChannelInfo();

                if(channelInfo == null)
                    continue;

                // The channel argument is one less than the stored number, so channel 0 matches
                // channel number 1. A window without channel info is skipped, and one with channel
                // info must have a device.
                if(channelInfo.getDevice().getDeviceIndex() == handle && channelInfo.getChannelNo() == (channel + 1))
                    return windowList.get(i);
            }
        }

        return null;
    }

    /**
     * Reads the image size first, then decodes with a sample size that fits it within 288 wide or
     * 352 high. Example: 1920×1080 gives 1920/288 = 6, and 1080×1920 gives 1920/352 = 5. Square
     * images keep 1, and decodeFile returns null when the file can't be decoded.
     */
    private Bitmap loadSnapshot(String snapName) {
        Bitmap bitmap;
        String filePath = MediaStorage.getPtzPointDir() + "/" + snapName + ".jpeg";
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        opts.inJustDecodeBounds = false;
        final int WW = 288;
        final int HH = 352;
        float hh = HH;
        float ww = WW;
        int be = 1;
        if (opts.outWidth > opts.outHeight && opts.outWidth > ww) {
            be = (int) (opts.outWidth / ww);
        } else if (opts.outWidth < opts.outHeight && opts.outHeight > hh) {
            be = (int) (opts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        opts.inSampleSize = be; // 设置缩放比例
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        bitmap = BitmapFactory.decodeFile(filePath, opts);

        return bitmap;
    }

    /**
     * Native decoding is serialized on decodeLock, and null is returned when any plane is missing.
     * rgb32 must hold width × height × 4 bytes or copyPixelsFromBuffer throws; 704×576 needs
     * 1,622,016.
     */
    private Bitmap decodeFrame(byte[] frame, int type, int width, int height) {
        Bitmap bitmap = null;

        synchronized(decodeLock) {
            LOGIC_AVDECODE decode = logic.codestream2yuv(frame, type, width, height);
            if (decode != null && decode.y != null && decode.u != null && decode.v != null) {

                byte[] rgb32 = logic.yuv2rgb32(decode.y, decode.u, decode.v, width, height);
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgb32));
            }
        }

        return bitmap;
    }

    /**
     * Does nothing when pageViews2 is null or empty. Otherwise it hides all arrows but keeps the
     * container, then shows the one arrow for the code. An unknown code leaves the container
     * showing with no arrow.
     */
    private void showPointer(int modea) {
        if(pageViews2 != null && pageViews2.size() > 0){
            hidePointers(false);
            pointerContainer.setVisibility(View.VISIBLE);
            if (modea == 0) {
                pageDot2.setVisibility(View.VISIBLE);
                Logger.i("jhk_20171220","pointing_up  pointing = "+pointerContainer.getVisibility()+"  pointing_up = "+pageDot2.getVisibility());
            } else if (modea == 1) {
                pageDot7.setVisibility(View.VISIBLE);
                Logger.i("jhk_20171220","pointing_down  pointing = "+pointerContainer.getVisibility()+"  pointing_down = "+pageDot7.getVisibility());
            } else if (modea == 2) {
                pageDot4.setVisibility(View.VISIBLE);
                Logger.i("jhk_20171220","pointing_left  pointing = "+pointerContainer.getVisibility()+"  pointing_lift = "+pageDot4.getVisibility());
            } else if (modea == 3) {
                pageDot5.setVisibility(View.VISIBLE);
                Logger.i("jhk_20171220","pointing_right  pointing = "+pointerContainer.getVisibility()+"  pointing_right = "+pageDot5.getVisibility());
            } else if (modea == 32) {
                pointLeftUpView.setVisibility(View.VISIBLE);
                Logger.i("jhk_20171220","pointing_left_up  pointing = "+pointerContainer.getVisibility()+"  pointing_left_up = "+pointLeftUpView.getVisibility());
            } else if (modea == 33) {
                pageDot3.setVisibility(View.VISIBLE);
                Logger.i("jhk_20171220","pointing_right_up  pointing = "+pointerContainer.getVisibility()+"  pointing_right_up = "+pageDot3.getVisibility());
            } else if (modea == 34) {
                pageDot6.setVisibility(View.VISIBLE);
                Logger.i("jhk_20171220","pointing_left_down  pointing = "+pointerContainer.getVisibility()+"  pointing_left_down = "+pageDot6.getVisibility());
            } else if (modea == 35) {
                pageDot8.setVisibility(View.VISIBLE);
                Logger.i("jhk_20171220","pointing_right_down  pointing = "+pointerContainer.getVisibility()+"  pointing_right_down = "+pageDot8.getVisibility());
            }
        }
    }

    /**
     * The arrows are always hidden; only true also hides the container.
     */
    private void hidePointers(boolean isHideALLView) {
        if( isHideALLView)
            pointerContainer.setVisibility(View.GONE);
        pointLeftUpView.setVisibility(View.GONE);
        pageDot2.setVisibility(View.GONE);
        pageDot3.setVisibility(View.GONE);
        pageDot4.setVisibility(View.GONE);
        pageDot5.setVisibility(View.GONE);
        pageDot6.setVisibility(View.GONE);
        pageDot7.setVisibility(View.GONE);
        pageDot8.setVisibility(View.GONE);
    }


    /**
     * Splits the view into four vertical bands and, inside each, compares y against sloped lines
     * to pick a direction code: 0 up, 1 down, 2 left, 3 right, 32 left-up, 33 right-up, 34
     * left-down, 35 right-down. Shows the matching arrow and returns the code.
     */
    private int locatePointer(PointF point) {
        int indexP = 0;
    // {PTZ_TILT_UP = 0;   PTZ_TILT_DOWN = 1;   PTZ_PAN_LEFT = 2; PTZ_PAN_RIGHT = 3;}
        int   H =viewHeight;
        int   W = viewWidth;
        // H/4 and H/2 are integer divisions, so wh5, wh6 and wh7 equal wh, wh2 and wh3 only when H
        // divides evenly; for H 301, wh3 uses 451.5 and wh7 uses 450. Example: at W 400, H 300 and
        // point (50, 100), wh is 93.75 and wh8 is 206.25, so the point falls in the left region
        // (2).
        float wh = (H/4 + H * point.x/(2 * W ));
        float wh2 =(2 * H * point.x/W - H/2);
        float wh3 = (1.5F * H - 2 * H * point.x/W);
        float wh4 =(0.75F * H - H * point.x/(2 * W));
        float wh5 =(H/4 + H * point.x/(2 * W));
        float wh6 =(2 * H * point.x/W - H/2);
        float wh7 =(H/2 * 3 - 2 * H * point.x/W);
        float wh8 =(H/4 * 3 - point.x * H/(2 * W));
        if( point.x < W/4 ) {//左侧
            if( point.y < wh ){
                indexP = 32;
                Logger.i("jhk_20171114","1 区域 左上");
            }else if(point.y >= wh && point.y< wh8){
                indexP = 2;
                Logger.i("jhk_20171114","1 区域 左");
            }else if(point.y >= wh8){
                indexP = 34;
                Logger.i("jhk_20171114","1 区域 左下");
            }
        }else if( point.x >= W/4 && point.x< W/2){
            if( point.y < wh2 ) {             //上
                indexP = 0;
                Logger.i("jhk_20171114","2 区域 上");
            }else if(point.y >= wh2 && point.y< wh){   //左上
                indexP = 32;
                Logger.i("jhk_20171114","2 区域 左上");
            }else if(point.y >= wh && point.y< wh8){      //左
                indexP = 2;
                Logger.i("jhk_20171114","2 区域 左");
            }else if(point.y >=wh8 && point.y< wh7){//左下
                indexP = 34;
                Logger.i("jhk_20171114","2 区域 左下");
            }else if(point.y >= wh7){
                indexP = 1;
                Logger.i("jhk_20171114","2 区域 下");
            }
        }else if( point.x >= W/2 && point.x < W/4 * 3){
            if( point.y < wh3 ) {             //上
                indexP = 0;
                Logger.i("jhk_20171114","3 区域 上");
            }else if(point.y >= wh3 && point.y< wh4){   //右上
                indexP = 33;
                Logger.i("jhk_20171114","3 区域 右上");
            }else if(point.y >= wh4 && point.y< wh5){      //右
                indexP = 3;
                Logger.i("jhk_20171114","3 区域 右");
            }else if(point.y >=wh5 && point.y< wh6){//右下
                indexP = 35;
                Logger.i("jhk_20171114","3 区域 右下");
            }else if(point.y >= wh6){//下
                indexP = 1;
                Logger.i("jhk_20171114","3 区域 下");
            }
        }else if( point.x >= W/4 * 3 ){
            if( point.y < wh4 ) {//右上
                indexP = 33;
                Logger.i("jhk_20171114","4 区域 右上");
            }else if(point.y >= wh4 && point.y< wh5){//右
                indexP = 3;
                Logger.i("jhk_20171114","4 区域 右");
            }else if(point.y >= wh5 ){//右下
                indexP = 35;
                Logger.i("jhk_20171114","4 区域 右下");
            }
        }
        Logger.i("jhk_20170705","x = "+point.x+"  y = "+point.y);
        Logger.i("jhk_20170705","视频中点坐标  x = "+W/2+"  y = "+H/2);
        showPointer( indexP );
        // Only a change of region stops the previous direction. The new direction is not started
        // here, and staying in the same region sends nothing.
        if ( currentDirection != indexP) {
            ptzControl(currentDirection,false);
            currentDirection = indexP;
        }
        return currentDirection;
    }

    /**
     * Pinch-zooms a surface view by resizing its layout params and shifting its margins around the
     * two-finger centre. The sign of gapLenght picks zoom in or out.
     */
    private void zoomSurfaceView3(float gapLenght, SurfaceView surfaceView, MotionEvent event2) {
        boolean isMaxWidth = false;
         boolean isMaxHeight = false;
          int stepWidth = 0; //每次缩放width变化的长度
        int stepHeight = 0;//每次缩放height变化的长度
        if (surfaceView == null)
            return;
        if (gapLenght < 0) {// zoom out
            int viewWidth1 = surfaceView.getWidth();
            int viewHeight1 = surfaceView.getHeight();
            // Each call changes the size by a thirtieth of the current size, using integer
            // division. A 1080 px view steps by 36, anything under 30 px steps by 0, and a zero
            // gap leaves the size unchanged.
            stepWidth = (viewWidth1) / (-30);
            stepHeight = (viewHeight1) / (-30);
        } else if (gapLenght > 0) {// zoom in
            int viewWidth1 = surfaceView.getWidth();
            int viewHeight1 = surfaceView.getHeight();
            stepWidth = (viewWidth1) / 30;
            stepHeight = (viewHeight1) / 30;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();

        // 缩放
        int scaleW = surfaceView.getWidth() + stepWidth;
        int scaleH = surfaceView.getHeight() + stepHeight;
         if (gapLenght > 0) {// 放大
             //  达到最大倍数
             if (viewWidth != 0 && scaleW > cellWidth) {
                scaleW = cellWidth;
                isMaxWidth = true;
            }
            if (viewHeight != 0 && scaleH > cellHeight) {
                scaleH = cellHeight;
                isMaxHeight = true;
            }
        }
        if (gapLenght < 0) {// 缩小
             // Shrinking below the base size falls back to MATCH_PARENT rather than a pixel size.
             if (viewWidth != 0 && scaleW < viewWidth) {
                scaleW = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            if (viewHeight != 0 && scaleH < viewHeight) {
                scaleH = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }

        params.width = scaleW;
        params.height = scaleH;
         int differWidth = params.width - viewWidth;//大小的差别
        int differHeight = params.height - viewHeight;

        // 调整surfaceview size结束, 下面根据两指中心点调整surfaceview 位置
        int movex = params.leftMargin;
        int movey = params.topMargin;

        // Margins are recomputed only when neither dimension is exactly twice its base size.
        // Otherwise the view keeps its old margins and only the zoomed flag below changes.
        if (params.width != 2 * viewWidth && params.height != 2 * viewHeight) {

                // Needs an event with at least two pointers, because getX(1) throws on a
                // single-pointer event.
                int centerPointX = (int) (event2.getX(1) + event2.getX(0)) / 2;// 两指中心点
                int centerPointY = (int) (event2.getY(1) + event2.getY(0)) / 2;
           int view_X = surfaceView.getWidth(); // 当前surfaceview的size
            int view_Y = surfaceView.getHeight();

            // 根据两指中心的偏移调整中心
            if (view_X - viewWidth != 0) {
                // Maps the current left offset back into base-view coordinates and pulls the pinch
                // centre toward it. It moves halfway when that point lies right of the centre, and
                // all the way otherwise. Example: view_X 1600, viewWidth 800 and leftMargin -400
                // give x1 800 and view_widthX 400.
                int x1 = (-params.leftMargin) * view_X / (view_X - viewWidth);
                int width_x = x1;
                if (width_x > 0 && view_X != 0) {
                    int view_widthX = (width_x * viewWidth) / view_X;
                    if (view_widthX > centerPointX) {
                        centerPointX = centerPointX + (view_widthX - centerPointX) / 2;
                    } else {
                        centerPointX = centerPointX - (centerPointX - view_widthX);
                    }
                }
            }
            if (view_Y - viewHeight != 0) {
                int x1 = (-params.topMargin) * view_Y / (view_Y - viewHeight);
                int width_x = x1;
                if (width_x > 0 && view_Y != 0) {
                    int view_widthY = (width_x * viewHeight) / view_Y;
                    if (view_widthY > centerPointY) {
                        centerPointY = centerPointY + (view_widthY - centerPointY) / 2;
                    } else {
                        centerPointY = centerPointY - (centerPointY - view_widthY);
                    }
                }
            }

            // scale的两种情况 scale > 1 && scale < 1, 调节两指拉开过程中position的改变量
            int scaleMoveX = (centerPointX * scaleW) / viewWidth;
            int scaleMoveY = (centerPointY * scaleH) / viewHeight;

            // Once either dimension has reached its cap, the margins are left as they were.
            if(!isMaxWidth && !isMaxHeight && scaleW!=0 && scaleH!=0){
                if (centerPointX > viewWidth / 2) {
                    // Shifts the margin by the share of the size change that lies before the pinch
                    // centre, so that point stays roughly still. Example: centre 300, viewWidth
                    // 800, scaleW 1000 and differWidth 200 give scaleMoveX 375 and movex -75.
                    movex = -(scaleMoveX * differWidth / scaleW);
                } else {
                    movex = -(scaleMoveX * differWidth / scaleW);
                }
                if (centerPointY > viewHeight / 2) {
                    movey = -(scaleMoveY * differHeight / scaleH);
                } else {
                    movey = -(scaleMoveY * differHeight / scaleH);
                }
            }

            if (gapLenght<0) {// zoom out
                // Zooming out keeps an edge pinned: a view flush left stays at 0, and a view flush
                // right keeps its right edge at viewWidth. Example: viewWidth 800, view_X 1200,
                // leftMargin -400 and scaleW 1160 give movex -360.
                if (params.leftMargin == 0) {
                    movex = 0;
                }
                if (params.topMargin == 0) {
                    movey = 0;
                }
                if (params.leftMargin == viewWidth - view_X) {
                    movex = viewWidth - scaleW;
                }
                if (params.topMargin == viewHeight - view_Y) {
                    movey = viewHeight - scaleH;
                }
            }

                // Keeps each margin between -(size - base size) and 0, so the enlarged view still
                // covers the base area.
                if (movex > 0) movex = 0;
                if (movey > 0) movey = 0;

            if (Math.abs(movex) > params.width - viewWidth) movex = -(params.width - viewWidth);
                if (Math.abs(movey) > params.height - viewHeight) movey = -(params.height - viewHeight);

                // Both dimensions back at MATCH_PARENT means the view is at or below base size, so
                // it is re-anchored at the origin.
                if (params.width == ViewGroup.LayoutParams.MATCH_PARENT
                        && params.height == ViewGroup.LayoutParams.MATCH_PARENT) { //缩小到小于原始大小
                    movex = 0;
                    movey = 0;
                }

                Log.i("RealPlayerActivity", " zoomSurfaceView():  movex :" + movex + " movey: " + movey + " top:" + params.topMargin + " left: " + params.leftMargin);
                params.setMargins(movex, movey, params.rightMargin, params.bottomMargin);
                surfaceView.setLayoutParams(params);

        }

                // MATCH_PARENT is -1, so a view that has been reset counts as not zoomed.
                if(params.width > viewWidth || params.height > viewHeight) {
                    zoomed = true;
                }else{
                    zoomed = false;
                }
    }

    /**
     * The margin is set to the whole offset between the two points, not added to the current
     * margin. Example: lastTouchX 500 and touchX 620 give -120; with width 1600 and viewWidth 800
     * the result is held within -800..0.
     */
    private void moveSurfaceView(float lastTouchX, float lastTouchY, float touchX, float touchY, SurfaceView surfaceView) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        int movex = (int) (lastTouchX - touchX);
        int movey = (int) (lastTouchY - touchY);
        if (movex > 0) movex = 0;
        if (movey > 0) movey = 0;
        if (Math.abs(movex) > params.width - viewWidth) movex = -(params.width - viewWidth);
        if (Math.abs(movey) > params.height - viewHeight) movey = -(params.height - viewHeight);

        params.setMargins(movex, movey, params.rightMargin, params.bottomMargin);
        surfaceView.setLayoutParams(params);
    }

    /**
     * Scales the GL renderer by the pinch gap relative to half the view pager's diagonal. scaleY
     * stays between minScaleY and dragX, and passing dragX snaps both axes to four times their
     * minimum. Example: a gap of one tenth of the half-diagonal adds a tenth of dragX to scaleY
     * and 0.4 × minScaleX to scaleX.
     */
    private void applyZoomGesture(float gapLenght, YuvFrameRenderer renderer, float spacingZoom, boolean isDrop) {
        {
            if (gapLenght > 0) {//放大
                if (renderer.scaleY < dragX) {
                    float scaleW = 0;
                    float  windowLenght = (float) Math.sqrt(viewPager.getWidth() * viewPager.getWidth() + viewPager.getHeight() * viewPager.getHeight())/2;
                    scaleW = (gapLenght /windowLenght) * renderer.minScaleX *4;
                    float scaleH = (gapLenght /windowLenght) * dragX;
                    if (renderer.scaleY + scaleH > dragX) {
                        renderer.scaleX = 4*renderer.minScaleX;
                        renderer.scaleY = 4*renderer.minScaleY;
                        Logger.i("jhk_20170815", "最大倍数 " + renderer.scaleY + "|| " + scaleH);
                    }else if(renderer.scaleY + scaleH <= dragX
                            && renderer.scaleY + scaleH >renderer.minScaleY){
                        renderer.scaleY = renderer.scaleY + scaleH;
                        renderer.scaleX = renderer.scaleX + scaleW;
                        Logger.i("jhk_20170815", "倍数 = " + renderer.scaleY + "|| " + scaleH);
                    }else if(renderer.scaleY + scaleH <= renderer.minScaleY){
                        renderer.scaleY = renderer.minScaleY;
                        renderer.scaleX = renderer.minScaleX;
                        Logger.i("jhk_20170815", "最小倍数 = " + renderer.scaleY + "|| " + scaleH);
                    }
                    lastTouchY = renderer.scaleY;
                    if(lastTouchY != renderer.minScaleY)
                        zoomed = true;
                }
            }else {//缩小

                if (renderer.scaleY > renderer.minScaleY ) {
                    float scaleW = 0;
                    float  windowLenght = (float) Math.sqrt(viewPager.getWidth() * viewPager.getWidth() + viewPager.getHeight() * viewPager.getHeight())/2;
                    scaleW = (gapLenght /windowLenght) * renderer.minScaleX*4;
                    float scaleH = (gapLenght /windowLenght) * dragX;
                    if (renderer.scaleY + scaleH > renderer.minScaleY) {
                        renderer.scaleY += scaleH;
                        renderer.scaleX += scaleW;
                        Logger.i("jhk_20170815", "缩小 倍数 = " + renderer.scaleY + "|| " + scaleH);
                    } else if (renderer.scaleY + scaleH <= renderer.minScaleY) {
                        renderer.scaleY = renderer.minScaleY;
                        renderer.scaleX = renderer.minScaleX;
                        Logger.i("jhk_20170815", "缩小 最小倍数 = " + renderer.scaleY + "|| " + scaleH);
                    }
                    // The renderer's own zoom runs only in display mode 1, while clampPan runs in
                    // every mode.
                    if(renderer.getDisplayMode() == 1)
                        renderer.zoom(gapLenght);

                    renderer.clampPan(renderer,gapLenght,scaleH);
                    lastTouchY = renderer.scaleY;
                }else if(renderer.scaleY <= renderer.minScaleY && !isDrop){
                    renderer.xAngle = 0;
                    renderer.yAngle = 0;
                    renderer.scaleX = renderer.minScaleX;
                    renderer.scaleY = renderer.minScaleY;
                    lastTouchY = renderer.scaleY;
                    zoomed = false;
                }else if(renderer.scaleX <= renderer.minScaleX && isDrop){
                    try {
                        float cellLenght = (float) Math.sqrt(viewPager.getWidth()/4 * viewPager.getWidth()/4 + viewPager.getHeight()/4 * viewPager.getHeight()/4);
                        if(Math.abs(spacingZoom-spacingStart) > cellLenght/2){
                            mode = 5;
                            pinchIn = true;
                        }else{
                            Logger.i("jhk_20170725","双指 单窗口 移动间距太短 "+" gapLenght = "+Math.abs(gapLenght));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    lastTouchY = renderer.scaleY;
                    zoomed = false;
                }
            }
        }
    }

    /**
     * Frames are added in order 01 to 16, so frameListA index i holds playview i+1. frameListA
     * must exist before this runs, and each call appends again.
     */
    private void initViews2() {
        this.layoutRow1 = (LinearLayout) findViewById(R.id.realplayer_playview_row01);
        this.layoutRow2 = (LinearLayout) findViewById(R.id.realplayer_playview_row02);
        this.layoutRow3 = (LinearLayout) findViewById(R.id.realplayer_playview_row03);
        this.layoutRow4 = (LinearLayout) findViewById(R.id.realplayer_playview_row04);

        this.addPlayLayout(R.id.realplayer_playview01);
        this.addPlayLayout(R.id.realplayer_playview02);
        this.addPlayLayout(R.id.realplayer_playview03);
        this.addPlayLayout(R.id.realplayer_playview04);
        this.addPlayLayout(R.id.realplayer_playview05);
        this.addPlayLayout(R.id.realplayer_playview06);
        this.addPlayLayout(R.id.realplayer_playview07);
        this.addPlayLayout(R.id.realplayer_playview08);
        this.addPlayLayout(R.id.realplayer_playview09);
        this.addPlayLayout(R.id.realplayer_playview10);
        this.addPlayLayout(R.id.realplayer_playview11);
        this.addPlayLayout(R.id.realplayer_playview12);
        this.addPlayLayout(R.id.realplayer_playview13);
        this.addPlayLayout(R.id.realplayer_playview14);
        this.addPlayLayout(R.id.realplayer_playview15);
        this.addPlayLayout(R.id.realplayer_playview16);

        this.initGlView(R.id.realplayer_glsurfaceview01);
        this.initGlView(R.id.realplayer_glsurfaceview02);
        this.initGlView(R.id.realplayer_glsurfaceview03);
        this.initGlView(R.id.realplayer_glsurfaceview04);
        this.initGlView(R.id.realplayer_glsurfaceview05);
        this.initGlView(R.id.realplayer_glsurfaceview06);
        this.initGlView(R.id.realplayer_glsurfaceview07);
        this.initGlView(R.id.realplayer_glsurfaceview08);
        this.initGlView(R.id.realplayer_glsurfaceview09);
        this.initGlView(R.id.realplayer_glsurfaceview10);
        this.initGlView(R.id.realplayer_glsurfaceview11);
        this.initGlView(R.id.realplayer_glsurfaceview12);
        this.initGlView(R.id.realplayer_glsurfaceview13);
        this.initGlView(R.id.realplayer_glsurfaceview14);
        this.initGlView(R.id.realplayer_glsurfaceview15);
        this.initGlView(R.id.realplayer_glsurfaceview16);

        this.initSurfaceView();
    }

    /**
     * An id that is not in the current layout adds null.
     */
    private void addPlayLayout(int id) {
        FrameLayout frameLayout = (FrameLayout) findViewById(id);
        this.frameListA.add(frameLayout);
    }

    /**
     * 初始化需要显示的surface
     *
     * @param cellIndex
     */
    private void initGlView(final int cellIndex) {
        int index = cellIndex;
        String keyGl = index + "";
        // Keys are the view id as a decimal string. A renderer and its view are created only when
        // either map still lacks that key.
        if (!surfaceViews.containsKey(keyGl) || !yuvRenderers2.containsKey(keyGl)) {
            GLSurfaceView glView = (GLSurfaceView) findViewById(cellIndex);
            surfaceViews.put(keyGl, glView);

            // The context version must be set before setRenderer, because GLSurfaceView rejects it
            // afterwards. setRenderer may run only once per view, which the containsKey check
            // above guards.
            YuvFrameRenderer yuvFrameRenderer = new YuvFrameRenderer(glView);
            yuvRenderers2.put(keyGl, yuvFrameRenderer);

            // 构造opengl es2.0 context
            glView.setEGLContextClientVersion(2);
            // 设置renderer,并开始渲染循环
            glView.setRenderer(yuvFrameRenderer);
            // 设置RENDERMODE_WHEN_DIRTY这样只会在渲染数据有渲染更新时才会调用onDrawFrame
            glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
    }

    /**
     * 初始化surface视图
     */
    private void initSurfaceView() {
        idleSurface = (SurfaceView) findViewById(R.id.realplayer_surfaceview01);
        idleSurface.getHolder().addCallback(new SurfaceHolder.Callback() {

            VideoDecoder encoder2;

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // A decoder is built only in single-window mode and only when frameRate is above
                // 15. At 15 or below, encoder2 stays null and null is attached with
                // setUseDecoder(true).
                if (windowCount == 1 && windowList != null && windowList.size() > 0) {
                    if (frameCount > 15) {
                        encoder2 = new VideoDecoder(holder.getSurface(), 176, 144);
                    }
                    // With audioEnabled2 set, the new decoder is stopped before it is handed to
                    // the window.
                    if (encoder2 != null && audioEnabled2) {
                        encoder2.setRunning(false);
                    }
                    PlayWindow pw = windowList.get(0);
                    if (pw != null) {
                        pw.attachDecoder(encoder2);
                        pw.setUseDecoder(true);
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The decoder is released and cleared so the next surfaceCreated never reuses a
                // released one.
                if (encoder2 != null) {
                    encoder2.release();
                    encoder2 = null;
                }
            }
        });
    }

    /**
     * 设置surfaceview充满父视图
     *
     * @param surfaceView
     */
    private void setFullSize(SurfaceView surfaceView) {
        // The view must sit in a FrameLayout, or this cast fails. Zero margins together with
        // FILL_PARENT make it cover the whole parent.
        FrameLayout.LayoutParams surfaceViewParams = (FrameLayout.LayoutParams) surfaceView .getLayoutParams();
        surfaceViewParams.height = FrameLayout.LayoutParams.FILL_PARENT;
        surfaceViewParams.width = FrameLayout.LayoutParams.FILL_PARENT;
        surfaceViewParams.setMargins(0, 0, 0, 0);
        surfaceView.setLayoutParams(surfaceViewParams);
    }

    /**
     * 更新视图显示状态
     */
    private void updateViewVisibility() {
        // With one window, idleSurface replaces the window's own view and becomes its display
        // surface. With more than one window the window's view is shown again. A count of 0
        // changes nothing.
        if (windowCount == 1 && windowList != null && windowList.size() > 0) {
            if (idleSurface.getVisibility() == View.GONE) {
                idleSurface.setVisibility(View.VISIBLE);
            }
            if (windowList.get(0).getSurfaceView().getVisibility() == View.VISIBLE) {
                windowList.get(0).getSurfaceView().setVisibility(View.GONE);
            }
            windowList.get(0).setDisplaySurface(idleSurface);
        }

        if (windowCount > 1 && windowList != null && windowList.size() > 0) {
            if (idleSurface.getVisibility() == View.VISIBLE) {
                idleSurface.setVisibility(View.GONE);
            }
            if (windowList.get(0).getSurfaceView().getVisibility() == View.GONE) {
                windowList.get(0).getSurfaceView().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 显示快照
     *
     * @param playWindow
     */
    private void showSnapshot(PlayWindow playWindow) {
        int position = windowList.indexOf(playWindow);
        // backgroundKeys is keyed by the 1-based window position as a string. For example, the
        // third window (index 2) uses key "3". A window missing from the list has index -1 and
        // looks up "0".
        if (backgroundKeys != null && position + 1 <= backgroundKeys.size()) {
            String key = backgroundKeys.get((position + 1) + "");
            if (key != null) {
                ImageView imageView = imageViews.get(key);
                byte[] framedata = playWindow.getFrameData();
                int width = playWindow.getFrameWidth();
                int height = playWindow.getFrameHeight();
                // A bitmap is decoded only with frame data and both dimensions above zero.
                // Otherwise the view gets the plain background colour.
                if (framedata != null && width > 0 && height > 0) {
                    int format = playWindow.getFrameFormat();

                    Bitmap bitmap = decodeFrame(framedata, format, width, height);
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                        ImageView.ScaleType st = ImageView.ScaleType.FIT_XY;
                        imageView.setScaleType(st);
                    } else {
                        imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                    }
                } else {
                    imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                }
            }
        }
    }

    /**
     * 自适应视频视图大小
     *
     * @param cellWidth
     * @param cellHeight
     */
    private void adjustViewSize(int cellWidth, int cellHeight) {
        YuvFrameRenderer frameRenderer = yuvRenderers2.get("2131689878");
        // Resizing happens only when the cell size changes. Each 0.1 that dragX exceeds minScaleX
        // adds 10%, truncated at every step. For example, an excess of 0.25 runs the loop 3 times,
        // so a width of 100 becomes 110, then 121, then 133.
        if (this.cellWidth != cellWidth || this.cellHeight != cellHeight) {
            this.cellWidth = cellWidth;
            this.cellHeight = cellHeight;
            float scalex = dragX - frameRenderer.minScaleX;
            if (scalex > 0) {
                for (int i = 0; i < scalex * 10; i++) {
                    this.cellWidth = (int) (this.cellWidth + this.cellWidth * 0.1);
                    this.cellHeight = (int) (this.cellHeight + this.cellHeight * 0.1);
                }
            }
        }
    }

    private class PresetAdapter extends BaseAdapter {

        private int selectedIndex = -1;

        @Override
        public int getCount() {
            return presetViews.size();
        }

        @Override
        public Object getItem(int position) {
            return presetViews.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
        }

        public int getSelectedIndex() {
            return this.selectedIndex;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // The prebuilt view for this position is always returned and the recycled view is
            // ignored.
            view = presetViews.get(position);
            final LinearLayout preset_layout = (LinearLayout) view.findViewById(R.id.realplayer_ptzbtn_preset);
            TextView presetTextview = (TextView) view.findViewById(R.id.realplayer_ptzbtn_preset_tv);
            presetTextview.setText(position + 1 + "");
            ImageView imageView = (ImageView) view.findViewById(R.id.realplayer_ptzbtn_preset_img);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            PlayWindow playWindow = getSelectedWindow();
            if (playWindow != null && playWindow.getChannel() != null && playWindow.getChannel().getDevice() != null) {
                // The snapshot key defaults to the device uuid. Device type 0 uses the device id and
                // type 2 the domain, followed by the channel number and the 1-based preset. For
                // example, channel 3, first preset ends in "_3_1".
                String key = playWindow.getChannel().getDevice().getUuid() + "_"
                        + playWindow.getChannel().getChannelNo() + "_" + (position + 1);
                if (playWindow.getChannel().getDevice().getDeviceType() == 0) {
                    key = playWindow.getChannel().getDevice().getDeviceId() + "_"
                            + playWindow.getChannel().getChannelNo() + "_" + (position + 1);
                } else if (playWindow.getChannel().getDevice().getDeviceType() == 2) {
                    key = playWindow.getChannel().getDevice().getDomain() + "_"
                            + playWindow.getChannel().getChannelNo() + "_" + (position + 1);
                }
                Bitmap previewimage = loadSnapshot(key);
                if (previewimage != null) {
                    imageView.setImageBitmap(previewimage);
                }
            }
            // Only unselected items get their background reset; the selected item keeps the one it
            // has.
            if (selectedIndex == position) {
                Logger.i("jhk_20180104", "选中的item = " + position);
            } else {
                Logger.i("jhk_20180104", "no = " + position);
                preset_layout.setBackgroundResource(R.color.realplayer_text_back_color);
            }
            return view;
        }
    }

    private class PinchTouchListener implements View.OnTouchListener {
        boolean allowIntercept = true;
        float prevspan = 0;
        float downY = 0;

        // 两指间距
        public float getPinchSpan(MotionEvent event) {
            float span = 0;
            try {
                // With fewer than two pointers, getX(1) throws. The exception is swallowed and the
                // span stays 0. For example, offsets of 3 and 4 give a span of 5.
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                span = (float) Math.sqrt(x * x + y * y);
            } catch (Exception e) {
            }
            return span;
        }
        float downX = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // With skipTouch set, the whole event is ignored, but false is still returned.
            if (skipTouch) {
                Logger.i("dev_20170811", "onTouch 跳过");
            } else {
                Logger.i("dev_20170811", "onTouch 不 跳过");
                PlayWindow playWindow = getSelectedWindow();
                int left = 0, top = 0;
                // 获取当前界面的SurfaceView
                SurfaceView currSurfaceView = playWindow.getSurfaceView();
                // The pager size is read again on every event, so all size comparisons below use
                // its current dimensions.
                viewWidth = viewPager.getWidth();
                viewHeight = viewPager.getHeight();
                adjustViewSize(viewWidth, viewHeight);
                if ((windowCount) == 1) {
                    if ((playWindow != null) && (playWindow.getChannel() != null)
                            && (playWindow.getChannel().getDevice() != null) && (playWindow.getRenderer() != null)) {
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                // 如果不是处于放大的状态,放大后设置为可以滑动
                                if ((playWindow.getRenderer().getDisplayMode() == 1)
                                        || (playWindow.getRenderer().scaleX == playWindow
                                        .getRenderer().minScaleX)) {
                                    // do nothing
                                } else {
                                    isZoomed = true;
                                }
                                updatePagerScroll(false);
                                // allowIntercept is true only when none of the zoom, talk,
                                // recording, PTZ, audioEnabled2 or alarm-output states is set. It
                                // decides whether a pinch at minimum scale may switch the window
                                // layout or must reset the view instead.
                                if (!(isZoomed) && !(isTalking) && !(recording)
                                        && !(ptzMode) && !(audioEnabled2)
                                        && !(alarmOutputMode)) {
                                    allowIntercept = true;
                                } else {
                                    allowIntercept = false;
                                }
                                // 单点触控
                                lastMoveY = event.getY();
                                lastMoveX = event.getX();
                                touchStartX = event.getX();
                                touchStartY = event.getY();
                                startPoint.set(event.getX(), event.getY());
                                currentPoint.set(event.getX(), event.getY());
                                // The mode stays 4 (pressed, not moved) until travel exceeds 10
                                // px. This is what lets ACTION_UP tell a tap from a drag.
                                mode = 4;
                                // PTZ mode starts the direction under the finger on touch-down. It
                                // keeps updating that direction while dragging and releases it on
                                // ACTION_UP or when a second finger touches.
                                if (ptzMode) {
                                    dragState = 1;
                                    int col = locatePointer(currentPoint);
                                    ptzControl(col, true);
                                }
                                // downX and downY are the finger's offset inside the surface view,
                                // measured from its margins. moveSurfaceView receives them so the
                                // view keeps that offset instead of jumping. A touch at x 300 with
                                // leftMargin -100 gives downX 400.
                                if (currSurfaceView != null) {
                                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) currSurfaceView
                                            .getLayoutParams();
                                    left = layoutParams.leftMargin;
                                    top = layoutParams.topMargin;
                                    downX = touchStartX - left;
                                    downY = touchStartY - top;
                                    // A surface view larger than the pager in either dimension
                                    // counts as zoomed, whatever the renderer scale says.
                                    if ((layoutParams.width > viewWidth)
                                            || (layoutParams.height > viewHeight)) {
                                        isZoomed = true;
                                    }
                                }

                                break;
                            case MotionEvent.ACTION_UP:

                                // The release goes to the direction under the last tracked
                                // position, which is the one the drag last pressed.
                                if (ptzMode) {
                                    dragState = 1;
                                    int col = locatePointer(currentPoint);
                                    ptzControl(col, false);
                                    hidePointers(true);
                                    Logger.i("dev_20171115", "还原状态 ");
                                } else if (mode == 4) {
                                    try {
                                        if (isZoomed) {
                                            if (playWindow.getGlView() != null
                                                    && playWindow.getGlView()
                                                    .getVisibility() == View.VISIBLE) {
                                                playWindow.getRenderer()
                                                        .reset();
                                            }
                                            if (playWindow.getRenderer().getDisplayMode() == 1 &&
                                                    playWindow.getRenderer().getZoomFlag() != 1) {
                                                channelIndex = 0;
                                                lastScale = playWindow
                                                        .getRenderer().scaleX;
                                            }
                                            playWindow.getRenderer().requestRender();
                                            lastScaleY = playWindow.getRenderer().scaleY;
                                            isZoomed = false;
                                            if (lastScaleY <= playWindow.getRenderer().minScaleY) {
                                                allowIntercept = true;
                                            }
                                            setFullSize(currSurfaceView);
                                        } else {
                                            // windowIndexMap is keyed by touchIndex as a decimal
                                            // string. A missing key selects nothing. A value that
                                            // does not parse becomes -1 and is passed to
                                            // selectWindow2 unless selectedWindow is also -1.
                                            if (windowIndexMap
                                                    .containsKey(touchIndex + "")) {
                                                int index = HandlerUtils
                                                        .parseInt(windowIndexMap
                                                                .get(touchIndex
                                                                        + ""), -1);
                                                if (!(index == selectedWindow))
                                                    selectWindow2(index);
                                                else
                                                    Logger.i("dev_20170719", "同一个窗口被重复点击 " + index);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (mode == 1) {
                                    // 限制放大状态下的旋转角度
                                    if ((playWindow.getRenderer().getDisplayMode() == 1)
                                            && (playWindow.getRenderer()
                                            .getZoomFlag() == 0)
                                            && playWindow.getRenderer().scaleX != playWindow
                                            .getRenderer().minScaleX) {
                                        if (playWindow.getRenderer().scaleX > 4) {
                                            rotationLimit = 85;
                                        } else if (playWindow.getRenderer().scaleX > 3) {
                                            rotationLimit = 80;
                                        } else if (playWindow.getRenderer().scaleX > 2) {
                                            rotationLimit = 70;
                                        } else if (playWindow.getRenderer().scaleX > 1.5) {
                                            rotationLimit = 60;
                                        } else {
                                            rotationLimit = 40;
                                        }
                                        if (playWindow.getRenderer().yRotation > rotationLimit) {
                                            playWindow.getRenderer().yRotation = rotationLimit;
                                            // Once yRotation has been clamped, an out-of-range
                                            // xRotation gets a tighter bound: any limit of 70 or
                                            // more drops to 40. With scale 2.5, y 90 and x -75 end
                                            // as y 70 and x -40. The lowered value stays in
                                            // rotationLimit.
                                            if (playWindow.getRenderer().xRotation < -rotationLimit) {
                                                if (rotationLimit >= 70) {
                                                    rotationLimit = 40;
                                                }
                                                playWindow.getRenderer().xRotation = -rotationLimit;
                                            }
                                            if (playWindow.getRenderer().xRotation > rotationLimit) {
                                                if (rotationLimit >= 70) {
                                                    rotationLimit = 40;
                                                }
                                                playWindow.getRenderer().xRotation = rotationLimit;
                                            }
                                        } else if (playWindow.getRenderer().yRotation < -rotationLimit) {
                                            playWindow.getRenderer().yRotation = -rotationLimit;
                                            if (playWindow.getRenderer().xRotation > rotationLimit) {
                                                if (rotationLimit >= 70) {
                                                    rotationLimit = 40;
                                                }
                                                playWindow.getRenderer().xRotation = rotationLimit;
                                            }
                                            if (playWindow.getRenderer().xRotation < -rotationLimit) {
                                                if (rotationLimit >= 70) {
                                                    rotationLimit = 40;
                                                }
                                                playWindow.getRenderer().xRotation = -rotationLimit;
                                            }
                                        } else if (playWindow.getRenderer().xRotation > rotationLimit) {
                                            playWindow.getRenderer().xRotation = rotationLimit;
                                        } else if (playWindow.getRenderer().xRotation < -rotationLimit) {
                                            if (rotationLimit >= 70) {
                                                rotationLimit = 40;
                                            }
                                            playWindow.getRenderer().xRotation = -rotationLimit;
                                        }
                                    }
                                    // Outside display mode 1, the zoomed flag is cleared when the
                                    // renderer is back at minimum scale. In surface-zoom mode it
                                    // is cleared instead when the surface view again fits inside
                                    // the pager.
                                    if (playWindow.getRenderer().getDisplayMode() != 1) {
                                        if (!playWindow.isSurfaceZoom()) {
                                            if (playWindow.getRenderer().scaleX == playWindow
                                                    .getRenderer().minScaleX) {
                                                isZoomed = false;
                                            }
                                        } else {
                                            int currW = currSurfaceView
                                                    .getWidth();
                                            int currH = currSurfaceView
                                                    .getHeight();
                                            if ((currW <= viewWidth) && (currH <= viewHeight)) {
                                                isZoomed = false;
                                            }
                                        }
                                    }
                                }
                                // Every ACTION_UP recomputes allowIntercept from the current
                                // states. It also zeroes the touch positions and returns the mode
                                // to idle, so the next gesture starts from a clean state.
                                updatePagerScroll(false);
                                if (!(isZoomed) && !(recording) && !(isTalking)
                                        && !(ptzMode) && !(audioEnabled2)
                                        && !(alarmOutputMode)) {
                                    allowIntercept = true;
                                } else {
                                    allowIntercept = false;
                                }
                                lastMoveY = 0;
                                lastMoveX = 0;
                                touchStartX = 0;
                                touchStartY = 0;
                                startPoint.set(0, 0);
                                currentPoint.set(0, 0);
                                mode = 0;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // Total travel from the touch-down point separates a tap from a
                                // drag. Travel must exceed 10 px: a move of (6, 8) is exactly 10
                                // and still counts as a tap. Once the mode is 1 it stays 1 until
                                // the gesture ends.
                                float gap = event.getX() - touchStartX;
                                float gap2 = event.getY() - touchStartY;
                                double sqrt = Math.sqrt((gap)
                                        * (gap)
                                        + (gap2)
                                        * (gap2));
                                if ((mode == 4) && (Math.abs(sqrt) > 10)) {
                                    mode = 1;
                                }
                                if (ptzMode) {
                                    if (mode == 1) {
                                        if (dragState == 1) {
                                            currentPoint.set(event.getX(),
                                                    event.getY());
                                            int col = locatePointer(currentPoint);
                                            ptzControl(col, true);
                                            Logger.i("dev_20170705",
                                                    "x = " + currentPoint.x
                                                            + "  y = "
                                                            + currentPoint.y);
                                        }
                                    } else if (mode == 2) {

                                    }
                                } else if (mode == 1) {
                                    // Moves in display mode 1 rotate the view, and only while it
                                    // is scaled above minimum. The deltas are per event, because
                                    // lastMoveX and lastMoveY are updated after each move.
                                    if (playWindow.getRenderer().getDisplayMode() == 1) {
                                        // 只针对图片可以放大或者缩小时才能移动。
                                        if (playWindow.getRenderer().scaleX > playWindow
                                                .getRenderer().minScaleX) {
                                            float y = event.getY()
                                                    - lastMoveY;
                                            float x = event.getX()
                                                    - lastMoveX;
                                            playWindow.getRenderer()
                                                    .rotate(
                                                            playWindow.getRenderer(),
                                                            x, y);
                                        } else {
                                            Logger.i("dev_20170726", "不是放大状态 没有平移操作操作");
                                        }
                                    } else {
                                        // An enlarged, visible surface view is moved as a view.
                                        // Otherwise the renderer image is panned, but only when
                                        // scaled above minimum.
                                        if ((playWindow.getSurfaceView().getVisibility() == View.VISIBLE) && (isZoomed)) {
                                            // 移动放大后的SurfaceView
                                            moveSurfaceView(event.getX(), event.getY(), downX, downY, currSurfaceView);

                                        } else {
                                            // 当当前界面的图像已经放大了，便可以进行移动；
                                            if (playWindow.getRenderer().scaleX > playWindow.getRenderer().minScaleX) {
                                                // 移动
                                                float y = event.getY()
                                                        - lastMoveY;
                                                float x = event.getX()
                                                        - lastMoveX;
                                                // Pan deltas are also passed as fractions of the
                                                // pager size. A 100 px move on a 1000 px wide pager
                                                // gives dx 0.1.
                                                float dx = x
                                                        / viewPager.getWidth();
                                                float dy = y
                                                        / viewPager.getHeight();
                                                playWindow.getRenderer().translate(
                                                        playWindow.getRenderer(),
                                                        x, y, dx, dy);
                                            }
                                        }
                                    }
                                    playWindow.getRenderer().requestRender();
                                    lastMoveY = event.getY();
                                    lastMoveX = event.getX();

                                } else if (mode == 2) {
                                    // In display mode 1 the spread is measured from spacingStart,
                                    // the distance when the second finger went down, not from the
                                    // previous event. After the first 5 px, every move event
                                    // therefore adds or removes one zoomStep until maxScale or
                                    // minScaleX is reached.
                                    if (playWindow.getRenderer().getDisplayMode() == 1) {
                                        float newDist = getPinchSpan(event);
                                        float x = newDist - spacingStart;
                                        if (Math.abs(x) > 5) {
                                            if (x > 0.0f) {
                                                // 放大
                                                if (playWindow.getRenderer().scaleX < maxScale) {// 允许放大
                                                    // Zoom flag 0 must be set and applied before scaleX
                                                    // and scaleY grow. The drag handler only rotates
                                                    // when scaleX is above minimum, and the rotation
                                                    // clamp only runs while the flag is 0.
                                                    if (playWindow.getRenderer()
                                                            .getZoomFlag() != 0) {
                                                        playWindow.getRenderer()
                                                                .setZoomFlag(0);
                                                        playWindow.getRenderer()
                                                                .applyZoomFlag();
                                                    }
                                                    playWindow.getRenderer().scaleX += zoomStep;
                                                    playWindow.getRenderer().scaleY += zoomStep;
                                                    playWindow
                                                            .getRenderer()
                                                            .onScale(x);
                                                    lastScale = playWindow
                                                            .getRenderer().scaleX;
                                                }
                                            } else {
                                                // 缩小
                                                if (playWindow.getRenderer().scaleX > playWindow
                                                        .getRenderer().minScaleX) {
                                                    playWindow
                                                            .getRenderer()
                                                            .zoomOut(
                                                                    playWindow
                                                                            .getRenderer(),
                                                                    x, zoomStep);
                                                    playWindow
                                                            .getRenderer()
                                                            .onScale(x);
                                                    lastScale = playWindow
                                                            .getRenderer().scaleX;
                                                } else if (playWindow.getRenderer().scaleX <= playWindow
                                                        .getRenderer().minScaleX
                                                        && !allowIntercept) {
                                                    // 复位操作
                                                    playWindow
                                                            .getRenderer().xAngle = 0.0f;
                                                    playWindow.getRenderer().yAngle = 0.0f;
                                                    playWindow
                                                            .getRenderer().scaleX = playWindow
                                                            .getRenderer().minScaleX;
                                                    playWindow
                                                            .getRenderer().scaleY = playWindow
                                                            .getRenderer().minScaleY;
                                                    if (playWindow.getRenderer().getDisplayMode() == 1) {
                                                        if (playWindow.getRenderer().getZoomFlag() != 1) {
                                                            playWindow.getRenderer().setZoomFlag(1);
                                                            playWindow.getRenderer().applyZoomFlag();
                                                            channelIndex = 0;
                                                        }
                                                    }
                                                    lastScale = playWindow
                                                            .getRenderer().scaleX;
                                                } else if (playWindow.getRenderer().scaleX <= playWindow
                                                        .getRenderer().minScaleX
                                                        && allowIntercept) {
                                                    try {
                                                        float dwidth = (float) Math
                                                                .sqrt(viewPager.getWidth() / 4
                                                                        * viewPager.getWidth() / 4
                                                                        + viewPager.getHeight() / 4
                                                                        * viewPager.getHeight() / 4);
                                                        // 两指间距变化足够大时才切换窗口布局
                                                        if (Math.abs(x) > dwidth / 2) {
                                                            mode = 5;
                                                            pinchIn = true;
                                                        } else {
                                                            Logger.i("dev_20170725", "双指 单窗口 移动间距太短  gapLenght = " + Math.abs(x));
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    lastScale = playWindow
                                                            .getRenderer().scaleX;
                                                }
                                            }
                                        }
                                        playWindow.getRenderer().requestRender();

                                    } else {
                                        // Outside display mode 1 the spread is taken from
                                        // lastSpacing, the last applied step. lastSpacing only
                                        // moves after a change of more than 5 px, so small jitters
                                        // build up until they pass the threshold.
                                        float newDist = getPinchSpan(event);
                                        float scale = newDist - lastSpacing;
                                        if (Math.abs(scale) > 5) {
                                            if (currSurfaceView.getVisibility() == View.VISIBLE) {
                                                zoomSurfaceView3(scale, currSurfaceView, event);
                                                // The surface-view path arms a layout switch only
                                                // when the view is not enlarged and the step exceeds
                                                // 10 px. The total spread from spacingStart must
                                                // also pass the diagonal threshold. pinchIn is set
                                                // true whichever way the fingers moved.
                                                if (!isZoomed && (Math.abs(scale) > 10) && allowIntercept) {
                                                    try {
                                                        float dwidth = (float) Math
                                                                .sqrt(viewPager.getWidth() / 4
                                                                        * viewPager.getWidth() / 4
                                                                        + viewPager.getHeight() / 4
                                                                        * viewPager.getHeight() / 4);
                                                        // 两指间距变化足够大时才切换窗口布局
                                                        if (Math.abs(newDist - spacingStart) > dwidth / 2) {
                                                            mode = 5;
                                                            pinchIn = true;
                                                        } else {
                                                            Logger.i("dev_20170725", "双指 单窗口 移动间距太短  gapLenght = " + Math.abs(scale));
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } else {
                                                YuvFrameRenderer renderer = playWindow.getRenderer();
                                                applyZoomGesture(scale, renderer, newDist, allowIntercept);
                                                renderer.requestRender();
                                            }
                                            lastSpacing = getPinchSpan(event);
                                        }

                                    }
                                }

                                break;
                            // A second finger replaces drag or tap with pinch. Both spacing
                            // baselines are taken from this event. In PTZ mode the direction
                            // pressed on ACTION_DOWN is released here, because two-finger gestures
                            // are focus gestures.
                            case MotionEvent.ACTION_POINTER_DOWN:
                                spacingStart = getPinchSpan(event);
                                lastSpacing = getPinchSpan(event);
                                mode = 2;

                                viewPager.setScaling(false);
                                viewPager.setTouchStates(true, true, true);
                                if (ptzMode) {
                                    int col = locatePointer(currentPoint);
                                    ptzControl(col, false);
                                    hidePointers(false);
                                    Logger.i("dev_20171115", "还原状态 ");
                                }

                                break;
                            // 当触点离开屏幕，但是屏幕上还有触点时
                            case MotionEvent.ACTION_POINTER_UP:
                                // In PTZ mode, lifting one of two fingers sends a single focus
                                // command. Command 4 is sent if the end distance exceeds the start
                                // spread, and 5 otherwise, including an unchanged spread. The end
                                // distance comes from getPointerDistance, while the start spread
                                // came from getPinchSpan.
                                if (ptzMode) {
                                    float newDist = getPointerDistance(event);
                                    if (newDist > spacingStart) {// 放大
                                        ptzPress(4);
                                        Logger.i("dev_20170726", "云台状态下   双指抬起 聚焦  画面放大");
                                    } else {// 缩小
                                        ptzPress(5);
                                        Logger.i("dev_20170726", "云台状态下   双指抬起 聚焦  画面缩小");
                                    }
                                } else {
                                    Logger.i("dev_20170726", "ACTION_POINTER_UP ----------------------------------非云台状态 mode = " + mode);
                                    // The layout switch armed during the pinch is applied only if
                                    // no zoom, recording, talk, PTZ, audioEnabled2 or
                                    // alarmOutputMode state is active. Only recording and talking
                                    // explain the refusal with a toast; the other states refuse
                                    // silently.
                                    if (mode == 5) {
                                        if (isZoomed || alarmOutputMode || audioEnabled2
                                                || ptzMode || recording || isTalking) {
                                            if (recording) {
                                                Toast.makeText(RealPlayerActivity.this,
                                                        R.string.alertMsg39, Toast.LENGTH_SHORT)
                                                        .show();
                                            }

                                            if (isTalking) {
                                                Toast.makeText(RealPlayerActivity.this,
                                                        R.string.stop_talk, Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        } else {
                                            switchLayout(null);
                                        }
                                    }
                                }

                                // The mode is cleared after a second finger lifts. The finger
                                // still down then neither drags nor counts as a tap until a new
                                // ACTION_DOWN.
                                mode = 0;
                                break;
                        }
                    } else {
                        // With a single window whose channel, device or renderer is not ready,
                        // there is no zoom or pan. A tap does nothing, and a pinch in either
                        // direction past the threshold arms a layout switch. pinchIn is true when
                        // the fingers close and false when they spread.
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                mode = 4;
                                lastMoveY = event.getY();
                                lastMoveX = event.getX();
                                touchStartX = event.getX();
                                touchStartY = event.getY();
                                break;
                            case MotionEvent.ACTION_UP:
                                updatePagerScroll(false);
                                mode = 0;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                float gap = event.getX() - touchStartX;
                                float gap2 = event.getY() - touchStartY;
                                double sqrt = Math.sqrt((gap)
                                        * (gap)
                                        + (gap2)
                                        * (gap2));
                                if ((mode == 4) && (Math.abs(sqrt) > 10)) {
                                    mode = 1;
                                } else if (mode == 2) {
                                    try {
                                        float newDist = getPinchSpan(event);
                                        float x = newDist - spacingStart;
                                        float dwidth = (float) Math
                                                .sqrt(viewPager.getWidth() / 4
                                                        * viewPager.getWidth() / 4
                                                        + viewPager.getHeight() / 4
                                                        * viewPager.getHeight() / 4);
                                        // 两指间距变化足够大时才切换窗口布局
                                        if (Math.abs(x) > dwidth / 2) {
                                            mode = 5;
                                            if (x > 0) {
                                                pinchIn = false;
                                            } else {
                                                pinchIn = true;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case MotionEvent.ACTION_POINTER_DOWN:
                                spacingStart = getPinchSpan(event);
                                mode = 2;
                                viewPager.setScaling(false);
                                viewPager.setTouchStates(true, true, true);
                                Logger.i("dev_20170729", "ACTION_POINTER_DOWN 都设置为true");
                                break;
                            // 当触点离开屏幕，但是屏幕上还有触点时
                            case MotionEvent.ACTION_POINTER_UP:
                                // This path does not check isZoomed, and every refusal is silent.
                                if (mode == 5 && !alarmOutputMode && !audioEnabled2 && !ptzMode
                                        && !recording && !isTalking) {
                                    switchLayout(null);
                                }
                                mode = 0;
                                break;
                        }
                    }
                } else {
                    // With several windows, a tap selects the touched window and a two-finger
                    // pinch past the threshold switches the layout. pinchIn records the direction.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            // 单点触控
                            mode = 4;
                            touchStartX = event.getX();
                            touchStartY = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            // Only a gesture that stayed below 10 px of travel and never got a
                            // second finger selects a window.
                            if (mode == 4) {
                                if (windowIndexMap
                                        .containsKey(touchIndex + "")) {
                                    int index = HandlerUtils
                                            .parseInt(
                                                    windowIndexMap
                                                            .get(touchIndex
                                                                    + ""),
                                                    -1);
                                    if (!(index == selectedWindow))
                                        selectWindow2(index);
                                    else
                                        Logger.i("dev_20170719",
                                                "同一个窗口被重复点击 "
                                                        + index);
                                }
                            }
                            updatePagerScroll(false);
                            Logger.i("dev_20170729", "ACTION_UP 都设置为true");
                            mode = 0;
                            break;
                        // 当触点离开屏幕，但是屏幕上还有触点时
                        case MotionEvent.ACTION_POINTER_UP:
                            // Unlike the single-window path, zoom does not block the switch here.
                            // Recording and talking are reported with a toast.
                            if (mode == 5) {
                                if (alarmOutputMode || audioEnabled2
                                        || ptzMode || recording || isTalking) {
                                    if (recording) {
                                        Toast.makeText(RealPlayerActivity.this,
                                                R.string.alertMsg39, Toast.LENGTH_SHORT)
                                                .show();
                                    }

                                    if (isTalking) {
                                        Toast.makeText(RealPlayerActivity.this,
                                                R.string.stop_talk, Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                } else {
                                    switchLayout(null);
                                }
                            }
                            mode = 0;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float gap = event.getX() - touchStartX;
                            float gap2 = event.getY() - touchStartY;
                            double sqrt = Math.sqrt((gap)
                                    * (gap)
                                    + (gap2)
                                    * (gap2));
                            Logger.i("dev_20170732", "sqrt1 = " + sqrt);
                            if ((mode == 4) && (Math.abs(sqrt) > 10)) {
                                mode = 1;
                            } else if (mode == 2) {
                                try {
                                    float newDist = getPinchSpan(event);
                                    float x = newDist - spacingStart;
                                    float dwidth = (float) Math
                                            .sqrt(viewPager.getWidth() / 4
                                                    * viewPager.getWidth() / 4
                                                    + viewPager.getHeight() / 4
                                                    * viewPager.getHeight() / 4);
                                    // 两指间距变化足够大时才切换窗口布局
                                    if (Math.abs(x) > dwidth / 2) {
                                        mode = 5;
                                        if (x > 0) {
                                            pinchIn = false;
                                        } else {
                                            pinchIn = true;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            spacingStart = getPinchSpan(event);
                            mode = 2;
                            viewPager.setScaling(false);
                            viewPager.setTouchStates(true, true, true);
                            break;
                    }

                }

            }
            // false is always returned, so the view's own touch handling still runs after this
            // listener.
            return false;
        }
}


    /**
     * The pages are the view instances held in the list. instantiateItem returns the view itself,
     * so isViewFromObject compares by identity. destroyItem only detaches a view from the
     * container and keeps it in the list, so it is reused when it is shown again.
     */
    private class ViewsPagerAdapter extends PagerAdapter {

        private List<View> views;

        public ViewsPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }
    }

    private class DoubleTapTouchListener implements View.OnTouchListener {
        long lastTapTime = 0;
        private Lock lock = new ReentrantLock();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Boolean bol = false;
            int ylYl = v.getId();
            touchIndex = ylYl;
            // stringMapP is keyed by the view id as a decimal string; -1 means the view has no
            // entry, and the value is used only in the log.
            int index = HandlerUtils.parseInt(stringMapP.get("" + ylYl), -1);

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    Logger.i("jhk_20170718", "内 ACTION_DOWN " + index);
                    mode = 0;
                    // A second tap on the same view within 350 ms counts as a double tap
                    if (System.currentTimeMillis() - lastTapTime < 350) {
                        // lastTouchedViewId is shared by all views, so a tap on another view in
                        // between starts a new pair.
                        if (v.getId() == lastTouchedViewId) {
                            mode = 3;
                            // Only the second tap of a pair is consumed; other events return
                            // false.
                            bol = true;
                            Logger.i("jhk_20170718", "内  ACTION_DOWN 双击状态");
                        }
                    }
                    lastTapTime = System.currentTimeMillis();
                    lastTouchedViewId = v.getId();
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    Logger.i("jhk_20170811", "内  ACTION_POINTER_DOWN 双击状态 = " + event.getPointerCount());
                    // A second finger cancels a pending double tap, so a pinch after one tap is
                    // not handled as a double click.
                    mode = 0;
                    break;

                case MotionEvent.ACTION_UP:
                    Logger.i("jhk_20170630", "内 ACTION_UP ");
                    // The double click is handled on release, and only when the touched view maps
                    // to the selected window.
                    if (mode == 3) {
                        Logger.i("jhk_20170630", "内 双击 ");
                        lock.lock();
                        String isPlay = v.getId() + "";
                        if (stringMapP.containsKey(isPlay)) {
                            int indP = HandlerUtils.toInt(stringMapP.get(isPlay), -1);
                            if (indP == selectedWindow) {
                                handleWindowDoubleClick(selectedWindow);
                            }
                        }
                        lock.unlock();
                        break;
                    }
                    Logger.i("jhk_20170718", "内 单机 ");

                    break;

            }
            return bol;
        }
    }

    /**
     * Shows one on/off row per alarm output and sends all of them as one bit mask to
     * logic.setAlarmOut.
     */
    private class AlarmOutAdapter extends BaseAdapter {
        private List<Map<String, Object>> items;
        private int alarmOutIndex;

        public AlarmOutAdapter(List<Map<String, Object>> items, int index) {
            this.items = items;
            this.alarmOutIndex = index;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // The listener is reattached on every call because recycled rows change position; the
            // click must toggle the output for the row now shown.
            final HashMap<String, Object> map = (HashMap<String, Object>) items.get(position);
            AlarmOutViewHolder holder = null;

            if (view == null) {
                // The new row's holder is stored in its tag so recycled rows skip the findViewById
                // lookups.
                view = getLayoutInflater().inflate(R.layout.layout_realplay_alarmout_item, null);
                holder = new AlarmOutViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.event_setting_item_name);
                holder.switchView = (ImageView) view.findViewById(R.id.event_setting_item_switch);
                view.setTag(holder);
            } else {
                holder = (AlarmOutViewHolder) view.getTag();

            }

            holder.nameView.setText(map.get("name").toString());
            // A missing or non-Boolean "type" entry throws here.
            boolean type = (Boolean) map.get("type");
            if (type) {
                holder.switchView.setImageResource(R.drawable.switch_on);
            } else {
                holder.switchView.setImageResource(R.drawable.switch_off);
            }

            holder.switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Build a bit string of all outputs, toggling the clicked one
                    String value = "";
                    for (int i = 0; i < items.size(); i++) {
                        HashMap<String, Object> map = (HashMap<String, Object>) items.get(i);
                        Boolean type1 = (Boolean) map.get("type");
                        if (i == position) {
                            if (type1) {
                                value = value + "0";
                                // The list is updated before sending, so notifyDataSetChanged
                                // redraws the rows with the new state.
                                map.put("type", false);
                            } else {
                                value = value + "1";
                                map.put("type", true);
                            }
                        } else {
                            if (type1) {
                                value = value + "1";
                            } else {
                                value = value + "0";
                            }
                        }
                    }

                    StringBuffer sb = new StringBuffer(value);
                    //java自带的反转函数
                    value = sb.reverse().toString();
                    String str = new String(value);
                    // An empty list yields "" and throws NumberFormatException; more than 31
                    // outputs do not fit an int and also throw.
                    int result = Integer.parseInt(str, 2);
                    logic.setAlarmOut(alarmOutIndex, result);
                    notifyDataSetChanged();
                }
            });

            return view;
        }

        class AlarmOutViewHolder {
            private TextView nameView;
            private ImageView switchView;
        }
    }

    /**
     * Pager adapter over a fixed list of page views.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        /**
         * The adapter holds the page views and reuses the same instances. It never creates a page.
         */
        private List<View> views;
        public ViewPagerAdapter(List<View> views){
            this.views = views;
        }
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return arg0 == arg1;
        }
        @Override
        public void destroyItem(ViewGroup container, int position,Object object) {
            // Removes the same instance that instantiateItem added, which lets that view be added
            // again later.
            container.removeView(views.get(position));
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // A view can have only one parent. The page must have been removed by destroyItem
            // before it is added again, or addView throws IllegalStateException.
            container.addView(views.get(position));
            return views.get(position);
        }
    }

	private class PageCallback implements IndexViewPager.OnScrollStateListener {

		boolean dragging = false;
		boolean settling = false;

		@Override
		public void onPagesRefreshed(int position) {

			Logger.info("dbg_20170717", "InitView ");
			// Controls stay disabled until onScrollStopped enables them again.
			setControlsEnabled(false, false, false, false, false, false);

			if (windowList != null) {

				int windowCount = 0;
				// windowCount is 1-based. It matches the backgroundKeys keys used for windows
				// without a channel. Windows that have a channel look up their key by the
				// channel's window index.
				for (PlayWindow playWindow : windowList) {

					windowCount++;
					if (playWindow != null && playWindow.getChannelInfo() != null) {
						ChannelInfo channelInfo2 = playWindow.getChannelInfo();
						String cameraID = channelInfo2.getDevice().getUuid();
						String mobilecameraID = "" + channelInfo2.getDevice().getDeviceIndex();
						int channelID = channelInfo2.getChannelNo();
						String imgName = "";
						// Which thumbnail path is used depends on currentIndex: 0 uses the device
						// UUID, and 1 uses the camera id parsed to an int, falling back to 0.
						if (currentIndex == 0 && cameraID != null) {
							imgName = ThumbnailStorage.buildNamedThumbnailPath(cameraID, channelID);
						} else if (currentIndex == 1 && mobilecameraID != null) {
							int camera = HandlerUtils.parseIntOrDefault(mobilecameraID, 0);
							imgName = ThumbnailStorage.buildSizedThumbnailPath(camera, channelID);
						}

						if (imgName != null) {
							if (new File(imgName).exists()) {
								Bitmap bm = BitmapLoader.load(imgName, RealPlayerActivity.this);
								// 转换数据
								if (bm != null) {
									int size = bm.getByteCount();
									int imgW = bm.getWidth();
									int imgH = bm.getHeight();

									// Sized from getByteCount() so copyPixelsToBuffer has room for
									// every pixel; array() then gives the backing bytes with no
									// extra copy.
									ByteBuffer byteBuffer = ByteBuffer.allocate(size);
									bm.copyPixelsToBuffer(byteBuffer);
									byte[] res = byteBuffer.array();
									// 由rgb->yuv
									byte[] yuvData = logic.rgb2yuv(res, 1, imgW, imgH);

									byte[] yData = null;
									byte[] uData = null;
									byte[] vData = null;

									// The converted frame is read as planar YUV: a full-size Y
									// plane followed by U and V planes of a quarter size each. For
									// 640x480 that is Y = 307200 bytes, U = 76800 bytes starting
									// at 307200, and V = 76800 bytes starting at 384000.
									yData = new byte[imgW * imgH];
									uData = new byte[imgW * imgH / 4];
									vData = new byte[imgW * imgH / 4];

									System.arraycopy(yuvData, 0, yData, 0, imgW * imgH);

									System.arraycopy(yuvData, imgW * imgH, uData, 0, imgW * imgH / 4);
									// The V offset is the Y size times 5/4, which is the end of
									// the U plane. With odd dimensions the integer division rounds
									// down.
									System.arraycopy(yuvData, imgW * imgH / 4 * 5, vData, 0, imgW * imgH / 4);

									playWindow.getYuvFrame().setYuvData(yData, uData, vData, imgH, imgW);

									if (backgroundKeys != null && backgroundCount <= backgroundKeys.size()) {
										String imagekey = backgroundKeys
												.get("" + playWindow.getChannelInfo().getAlarmType());
										ImageView imageView = imageViews.get(imagekey);
										if (imageView != null) {
											imageView.setImageBitmap(bm);
											imageView.setScaleType(ImageView.ScaleType.FIT_XY);
										}
									}
								}
							} else
							// 图片不存在
							{
								// 窗口背景 都设置为灰色
								if (backgroundKeys != null && windowCount <= backgroundKeys.size()) {
									String imagekey = backgroundKeys
											.get("" + playWindow.getChannelInfo().getAlarmType());
									ImageView imageView = imageViews.get(imagekey);
									if (imageView != null) {
										imageView.setImageBitmap(null);
										// 通道区域设置为灰色
										imageView.setBackgroundColor(
												getResources().getColor(R.color.surfaceviewbg));

									}
								}
							}
						} else
						// 图片不存在
						{
							// 窗口背景 都设置为灰色
							if (backgroundKeys != null && windowCount <= backgroundKeys.size()) {
								String imagekey = backgroundKeys
										.get("" + playWindow.getChannelInfo().getAlarmType());
								ImageView imageView = imageViews.get(imagekey);
								if (imageView != null) {
									imageView.setImageBitmap(null);
									// 通道区域设置为灰色
									imageView.setBackgroundColor(
											getResources().getColor(R.color.surfaceviewbg));
								}
							}
						}
					} else
					// 没有播放通道
					{
						// 窗口背景 都设置为灰色
						if (backgroundKeys != null && windowCount <= backgroundKeys.size()) {
							String imagekey = backgroundKeys
									.get("" + windowCount);
							ImageView imageView = imageViews.get(imagekey);
							if (imageView != null) {
								imageView.setImageBitmap(null);
								// 通道区域设置为灰色
								imageView.setBackgroundColor(
										getResources().getColor(R.color.surfaceviewbg));

							}
						}
					}

				}

			}

			slideWindows();
		}

		@Override
		public void showAllWindows() {

			isDeviceOnline = true;
			// Windows are numbered from 1, so window n reads windowList entry n - 1.
			int buttonCount = RealPlayerActivity.this.windowCount;
			for (int windowCount = 1; windowCount <= buttonCount; windowCount++) {

				if (backgroundKeys != null && windowCount <= backgroundKeys.size()) {
					String imagekey = backgroundKeys
							.get("" + windowCount);
					// 获得当前播放控件 然后显示图片
					ImageView imageView = imageViews.get(imagekey);
					if (imageView != null) {
						// 0 is View.VISIBLE.
						imageView.setVisibility(0);

						if (windowList != null && windowCount - 1 < windowList.size()) {

							PlayWindow playWindow = windowList.get(windowCount - 1);
							if (playWindow != null && playWindow.getChannelInfo() != null) {
								// 获得图片数据
								byte[] imageDatas = playWindow.getImageData();

								int imgwidth = playWindow.getImageWidth();
								int imgheight = playWindow.getImageHeight();
								if (imageDatas != null && imgwidth > 0 && imgheight > 0) {

									Bitmap bmp = decodeFrame(imageDatas,
											playWindow.getFrameFormat(), imgwidth, imgheight);

									if (bmp != null) {

										imageView.setImageBitmap(bmp);
										imageView.setScaleType(ImageView.ScaleType.FIT_XY);

										Logger.info("dbg_20170806", "该窗口正常显示图片 窗口 =" + windowCount);
									}else{
										Logger.info("dbg_20170806", "该窗口bmp 图片为空   通道显示灰色 窗口 =" + windowCount);
										imageView.setBackgroundColor(
												getResources().getColor(R.color.surfaceviewbg));
									}
								} else
								// 有通道但是 没有保存下来的 图片数据
								{

									Logger.info("dbg_20170806", "该窗口有通道但是 没有保存下来的 图片数据   通道显示灰色  =" + windowCount);
									// 通道区域设置为灰色
									imageView.setBackgroundColor(
											getResources().getColor(R.color.surfaceviewbg));
								}
							} else
							// 没有通道 只更换一下 窗口的背景
							{
								if (playWindow != null && playWindow.getChannelInfo() == null) {

									Logger.info("dbg_20170810", "该窗口没有通道显示灰色   =" + windowCount);
									// 将图片的bitmap 对应的source 去掉
									imageView.setImageBitmap(null);
									// 通道区域设置为灰色
									imageView.setBackgroundColor(
											getResources().getColor(R.color.surfaceviewbg));

								}
							}
						} else {
							try {
								Logger.error("dbg", "error : 002");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					} else {
						try {

							Logger.error("dbg", "error : 001");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

		}

		@Override
		public void onScrollStopped(int position) {
			scrollChanged = false;

			// windowList is indexed without any check, so it must be non-null and hold at least
			// buttonCount entries. Windows in state 1 are cleared to white.
			int buttonCount = RealPlayerActivity.this.windowCount;
			for (int windowCount = 1; windowCount <= buttonCount; windowCount++) {

				if (windowList.get(windowCount - 1).getState() == 1) {

					if (backgroundKeys != null && windowCount <= backgroundKeys.size()) {
						String imagekey = backgroundKeys
								.get("" + windowCount);
						ImageView imageView = imageViews.get(imagekey);
						if (imageView != null) {
							imageView.setImageBitmap(null);
							imageView.setBackgroundColor(
									getResources().getColor(R.color.whiteff));
						}
					}
				}
			}

			// The device is marked offline once scrolling stops, and showAllWindows sets it back
			// to true. Swipe messages are posted only while it is true.
			isDeviceOnline = false;
			setControlsEnabled(true, true, true, true, true, true);
		}

		/**
		 * 
		 * 滑动改变状态调用的方法
		 * 
		 */
		@Override
		public void onScrollStateChanged(int state, boolean change) {

			scrollChanged = change;
			// This measures and logs how long slideWindows takes.
			long startTime = System.currentTimeMillis();
			slideWindows();

			Logger.error("dbg_20170811", " 时间 = " + ((System.currentTimeMillis() - startTime)));

		}

		/**
		 * 滑动方向
		 * 
		 */
		@Override
		public void onSwipeDirection(int direction, boolean isDragging, boolean isSettling) {

			// currentChannelName is the lock, so it must be non-null before any swipe arrives.
			synchronized (currentChannelName) {
				// The page index is reduced modulo 5 to match the five views of the looping
				// adapter.
				int page = direction % 5;

				settling = false;
				dragging = false;
				dragging = isDragging;
				settling = isSettling;

				// A message is posted only when exactly one of dragging and settling is set.
				// isDeviceOnline is unboxed here, so it must not be null.
				if (dragging && !settling && isDeviceOnline) {
					onLeftSlide();

					HandlerUtils.sendMessage(handler, page);
				} else if (settling && !dragging && isDeviceOnline) {
					refreshChannelWindows();
					HandlerUtils.sendMessage(handler, page);
				}
			}

		}

        /**
         * new String() gives this callback its own lock object. A string literal is interned and
         * would be shared with any other code that locks on the same literal.
         */
        String lock= new String();

        /**
         * Clears the windows of the neighbouring pages and fills them with the thumbnails
         * of the channels that come before or after the ones now playing.
         */
        private void slideWindows(){

            // Serialises slideWindows, so one call's clear-and-fill pass cannot interleave with
            // another's.
            synchronized (lock){
                // The neighbouring pages are bound into the second set of tables, and
                // deviceCount and channelCount3 count the pages after and before the current one.
                Hashtable<String, ImageButton> controlButtons = controlButtons2;
                Hashtable<String, ProgressBar> loadingBars = loadingBars2;
                Hashtable<String, TextView> detailTextViews = detailTextViews2;
                int leftCount = deviceCount, rightCount = channelCount3;
                // Neighbours wrap around the ring of five. For example, item 7 gives position 2
                // with neighbours 1 and 3, item 5 gives position 0 with left neighbour 4, and item
                // 9 gives position 4 with right neighbour 0.
                int pagePosition = viewPager.getCurrentItem()%5;
                int leftNumber = pagePosition-1;
                int rightNumber = pagePosition+1;
                if (pagePosition == 0){
                    leftNumber = 4;
                } else if (pagePosition == 4){
                    rightNumber = 0;
                }

                Logger.i("dev_20170717","InitView  leftNumber = "+leftCount);
                // The page at rightNumber is passed to bindWindowControls before any view map is
                // read.
                if (leftCount > 0){
                    bindWindowControls(rightNumber);

                    // First blanks every window: it hides the controls, loading bar, add button
                    // and detail text, greys the thumbnail and resets the border. Positions with
                    // no map entry are skipped.
                    for (int i = 1; i<= windowCount;i++){
                        if (controlButtonKeys != null && controlButtons != null){
                            ImageButton tsb2 = controlButtons.get(controlButtonKeys.get(i+""));
                            // Only views that are currently visible are hidden. Views that are
                            // already gone are left alone.
                            if (tsb2!= null && tsb2.getVisibility() == View.VISIBLE){
                                tsb2.setVisibility(View.GONE);
                            }
                        }
                        if (loadingBarKeys != null && loadingBars != null){
                            ProgressBar tsb2 = loadingBars.get(loadingBarKeys.get(i+""));
                            if (tsb2!= null && tsb2.getVisibility() == View.VISIBLE){
                                tsb2.setVisibility(View.GONE);
                            }
                        }

                        if (addChannelPositionToId != null && addChannelButtons != null){
                            ImageView tsb2 = addChannelButtons.get(addChannelPositionToId.get(i+""));
                            if (tsb2!= null && tsb2.getVisibility() == View.VISIBLE){
                                tsb2.setVisibility(View.GONE);
                            }
                        }
                        if (detailTextKeys != null && detailTextViews!= null){
                            TextView tsb2 = detailTextViews.get(detailTextKeys.get(i+""));
                            if (tsb2!= null && tsb2.getVisibility() == View.VISIBLE){
                                tsb2.setText("");
                                tsb2.setVisibility(View.GONE);
                            }

                        }

                        if (imageIdsByIndex != null && thumbnailViews != null){
                            ImageView imgv_show = thumbnailViews.get(imageIdsByIndex.get(""+i));
                            if (imgv_show != null){
                                imgv_show.setImageBitmap(null);
                                imgv_show.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                Logger.e("dev_20170806","\u7070\u8272  \u7a97\u53e3 = "+i);
                            }
                        }

                        // itemViews is read without its own null check, so it must exist whenever
                        // itemViewKeys does.
                        if (itemViewKeys != null){
                            if ( itemViewKeys.containsKey(""+i)){
                                String slidingWindowId = itemViewKeys.get(""+i);
                                if (itemViews.containsKey(slidingWindowId)){
                                    View tmpView = itemViews.get(slidingWindowId);
                                    tmpView.setBackgroundResource(R.drawable.white_border);
                                }

                            }
                        }
                    }

                    HashMap<Integer,String> deviceTmpIndexAndUuidHashMap = new HashMap<>();

                    String currentKeyChannel = null;

                    // the last window that holds a channel
                    for (PlayWindow window:windowList){
                        // A channel number of 0 or below marks an empty window. The loop has no
                        // break, so the last filled window sets the key.
                        if (window.getChannelNo() > 0){
                            currentKeyChannel = window.getDeviceKey()+"_"+window.getChannelNo();
                        }
                    }

                    // If no window holds a channel, nothing is filled and the page stays blank.
                    // Only the error below is logged.
                    if (currentKeyChannel != null){
                        // playChannels must not be empty. Both channel keys must be present in
                        // channelIndexByKey, because unboxing a missing value throws
                        // NullPointerException.
                        ChannelInfo maxChn = playChannels.get(playChannels.size() -1 );
                        int maxChnIndex = channelIndexByKey.get(maxChn.getDevice().getDeviceIndex() + "_"
                                    + maxChn.getChannelNo());

                        int leftIndex = channelIndexByKey.get(currentKeyChannel);

                        // While the last playing window has not yet reached the last play channel,
                        // the next page comes from the device-level maps. When it has reached it,
                        // the next page comes from the full channel list. If leftIndex is past
                        // maxChnIndex, nothing is filled.
                        if (leftIndex < maxChnIndex){
                            Logger.i("dev_20170615","\u64ad\u653e\u5217\u8868\u5185\u6ed1\u52a8");

                            int deviceIndex = deviceIndexByKey.get(currentKeyChannel);

                            // Near the end, the page shows the last windowCount entries instead of
                            // running past the list. With windowCount 4 and deviceIndex 3, entries
                            // 4 to 7 are shown. With deviceIndex 8 and 10 entries, 8 + 4 > 10, so
                            // entries 7 to 10 are shown.
                            if ( windowCount + deviceIndex > deviceByKey.size()){

                                for (int i = 1;i<=windowCount;i++){

                                    String valueString = deviceKeyByIndex.get(playChannels.size()-windowCount+i);
                                    deviceTmpIndexAndUuidHashMap.put(i,valueString);
                                }
                            } else  if ( windowCount + deviceIndex <= deviceByKey.size()){

                                for (int i = 1;i<=windowCount;i++){

                                    String valueString = deviceKeyByIndex.get(deviceIndex+i);
                                    deviceTmpIndexAndUuidHashMap.put(i,valueString);
                                }
                            }
                        }else if (leftIndex == maxChnIndex ){

                            Logger.i("dev_20170615","\u6240\u6709\u901a\u9053\u5217\u8868\u5185\u6ed1\u52a8"+leftIndex+"_" +maxChnIndex);

                            // Same clamp over all channels. With windowCount 4, 9 channels and
                            // leftIndex 7, 11 > 9, so keys 6 to 9 are shown. With leftIndex 2,
                            // keys 3 to 6 are shown.
                            if ( windowCount + leftIndex > allChannels.size()){

                                for (int i = 1;i<=windowCount;i++){
                                    String valueString = keyByIndex.get(allChannels.size()-windowCount+i);
                                    deviceTmpIndexAndUuidHashMap.put(i,valueString);
                                }
                            } else  if ( windowCount + leftIndex <= channelByKey.size()){

                                for (int i = 1;i<=windowCount;i++){
                                    String valueString = keyByIndex.get(leftIndex+i);
                                    deviceTmpIndexAndUuidHashMap.put(i,valueString);
                                }
                            }
                        }

                        if (deviceTmpIndexAndUuidHashMap != null){
                            // Each entry maps a window position to a channel key. A null key finds
                            // no channel in channelByKey, so that window stays blank.
                            for (Map.Entry<Integer,String> entry : deviceTmpIndexAndUuidHashMap.entrySet()){
                                int key = entry.getKey();
                                String value = entry.getValue();
                                ImageView imgv_show = thumbnailViews.get(imageIdsByIndex.get(""+key));
                                TextView mDetailText = detailTextViews.get(detailTextKeys.get(""+key));

                                ChannelInfo chn = channelByKey.get(value);
                                if (chn != null){

                                    String deviceUuidd = chn.getDevice().getUuid();
                                    String deviceIpp = chn.getDevice().getIp();
                                    String deviceNamee = chn.getDevice().getMac();
                                    int channelNumberr = chn.getChannelNo();
                                    // Stays "" when the mode matches neither 0 nor 1, or when the
                                    // id that mode needs is null.
                                    String filePath = "";
                                    if (currentIndex == 0 && deviceUuidd != null){
                                        filePath = ThumbnailStorage.buildNamedThumbnailPath(deviceUuidd, channelNumberr);
                                    }else if (currentIndex == 1 && deviceIpp != null){
                                        String deviceTokenTmp = HandlerUtils.limitLength(deviceIpp, 0);
                                        filePath = ThumbnailStorage.buildNamedThumbnailPath(deviceTokenTmp, channelNumberr);
                                    }

                                    if (filePath != null){
                                        File file = new File(filePath);
                                        if (file.exists()){

                                            // A decoded thumbnail fills the window stretched to
                                            // FIT_XY, and the name text is hidden.
                                            Bitmap bitmap = BitmapLoader.load(filePath,RealPlayerActivity.this);
                                            if (bitmap != null){
                                                if (imgv_show != null){
                                                    imgv_show.setVisibility(View.VISIBLE);
                                                    imgv_show.setImageBitmap(bitmap);
                                                    imgv_show.setScaleType(ImageView.ScaleType.FIT_XY);
                                                    if (mDetailText != null){
                                                        mDetailText.setVisibility(View.GONE);
                                                    }
                                                }else {
                                                    Logger.e("dev","\u5b9e\u65f6\u9884\u89c8\uff0c\u5de6\u53f3\u6ed1\u52a8\u7684\u65f6\u5019 \u663e\u793a\u80cc\u666f\u56fe\u7684imageView \u4e3a\u7a7a");
                                                }
                                            }else {

                                                // If decoding fails, the window is greyed and shows
                                                // the device name with the channel label. If there
                                                // is no device name, this branch only logs.
                                                if (mDetailText != null){

                                                    if (deviceNamee != null){

                                                        if (imgv_show != null){
                                                            imgv_show.setImageBitmap(null);
                                                            imgv_show.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                                            Logger.e("dev_20170806","\u7070\u8272  \u7a97\u53e3 = "+key);
                                                        }
                                                        mDetailText.setVisibility(View.VISIBLE);
                                                        mDetailText.setText(deviceNamee+"\n"+getResources().getText(R.string.home_chn) + " "+channelNumberr);
                                                    }else {
                                                        Logger.e("dev","\u5b9e\u65f6\u9884\u89c8\uff0c\u5de6\u53f3\u6ed1\u52a8\u7684\u65f6\u5019 \u663e\u793a\u901a\u9053\u7684textView \u4e3a\u7a7a");
                                                    }
                                                }
                                            }
                                        }else {
                                            // If the thumbnail file is missing, the window gets
                                            // the same grey background and name-and-channel text.
                                            if (mDetailText != null){
                                                if (deviceNamee != null){
                                                    if (imgv_show != null){
                                                        imgv_show.setImageBitmap(null);
                                                        imgv_show.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                                        Logger.e("dev_20170806","\u7070\u8272  \u7a97\u53e3 = "+key);
                                                    }
                                                    mDetailText.setVisibility(View.VISIBLE);
                                                    mDetailText.setText(deviceNamee+"\n"+getResources().getText(R.string.home_chn) + " "+channelNumberr);
                                                }else {
                                                    Logger.e("dev","\u5b9e\u65f6\u9884\u89c8\uff0c\u5de6\u53f3\u6ed1\u52a8\u7684\u65f6\u5019 \u663e\u793a\u901a\u9053\u7684textView \u4e3a\u7a7a");
                                                }
                                            }
                                        }
                                    }else {
                                        if (mDetailText != null){
                                            if (deviceNamee != null){
                                                if (imgv_show != null){
                                                    imgv_show.setImageBitmap(null);
                                                    imgv_show.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                                    Logger.e("dev_20170806","\u7070\u8272  \u7a97\u53e3 = "+key);
                                                }
                                                mDetailText.setVisibility(View.VISIBLE);
                                                mDetailText.setText(deviceNamee+"\n"+getResources().getText(R.string.home_chn) + " "+channelNumberr);
                                            }else {
                                                // With no device name, the name line is left blank
                                                // and the channel label is still shown. The catch
                                                // covers a missing string or colour resource.
                                                try {
                                                    if (imgv_show != null){
                                                        imgv_show.setImageBitmap(null);
                                                        imgv_show.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                                    }
                                                    mDetailText.setVisibility(View.VISIBLE);
                                                    mDetailText.setText(" "+"\n"+getResources().getText(R.string.home_chn) + " "+channelNumberr);
                                                }catch (Resources.NotFoundException e){
                                                    e.printStackTrace();
                                                    Logger.e("dev","\u5f02\u5e38 = \u6ca1\u6709\u8bbe\u5907\u540d\u79f0");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }else {
                        Logger.e("dev","\u663e\u793a\u4e0b\u4e00\u9875\u7684\u901a\u9053\u51fa\u9519");
                    }
                }
                Logger.i("dev_20170717","InitView  rightNumber = "+rightCount);
                // The page at leftNumber is passed to bindWindowControls before it is blanked and
                // filled with the channels before the playing ones.
                if (rightCount > 0){
                    bindWindowControls(leftNumber);
                    for (int j = 1; j<= windowCount;j++){
                        if (controlButtonKeys != null && controlButtons != null){
                            ImageButton tsb2 = controlButtons.get(controlButtonKeys.get(j+""));
                            if (tsb2!= null && tsb2.getVisibility() == View.VISIBLE){
                                tsb2.setVisibility(View.GONE);
                            }
                        }

                        if (loadingBarKeys != null && loadingBars != null){
                            ProgressBar tsb2 = loadingBars.get(loadingBarKeys.get(j+""));
                            if (tsb2!= null && tsb2.getVisibility() == View.VISIBLE){
                                tsb2.setVisibility(View.GONE);
                            }
                        }

                        if (addChannelPositionToId != null && addChannelButtons != null){
                            ImageView tsb2 = addChannelButtons.get(addChannelPositionToId.get(j+""));
                            if (tsb2!= null && tsb2.getVisibility() == View.VISIBLE){
                                tsb2.setVisibility(View.GONE);
                            }
                        }

                        if (detailTextKeys != null && detailTextViews!= null){
                            TextView tsb2 = detailTextViews.get(detailTextKeys.get(j+""));
                            if (tsb2!= null && tsb2.getVisibility() == View.VISIBLE){
                                tsb2.setText("");
                                tsb2.setVisibility(View.GONE);
                            }
                        }

                        if (imageIdsByIndex != null && thumbnailViews != null){
                            ImageView imgv_show = thumbnailViews.get(imageIdsByIndex.get(""+j));
                            if (imgv_show != null){
                                imgv_show.setImageBitmap(null);
                                imgv_show.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                Logger.e("dev_20170806","\u7070\u8272  \u7a97\u53e3 = "+j);

                            }
                        }

                        if (itemViewKeys != null){
                            if ( itemViewKeys.containsKey(""+j)){
                                String slidingWindowId = itemViewKeys.get(""+j);
                                if (itemViews.containsKey(slidingWindowId)){
                                    View tmpView = itemViews.get(slidingWindowId);
                                    tmpView.setBackgroundResource(R.drawable.white_border);
                                }
                            }
                        }
                    }

                    HashMap<Integer,String> tmpIndexAndUuidHashMap = new HashMap<>();

                    String channelKey = null;

                    // the first window that holds a channel
                    for (PlayWindow window : windowList){
                        // Here the loop breaks, so the first filled window sets the key.
                        if (window.getChannelNo() > 0){
                            channelKey = window.getDeviceKey()+"_"+window.getChannelNo();
                            break;
                        }
                    }
                    if (channelKey != null){
                        // playChannels must not be empty, and both keys must be present in
                        // channelIndexByKey.
                        ChannelInfo firstChn = playChannels.get(0);

                        int firstChnIndex = channelIndexByKey.get(firstChn.getDevice().getDeviceIndex() + "_"
                                + firstChn.getChannelNo());

                        int rightIndex = channelIndexByKey.get(channelKey);

                        // If the first playing window is past the first play channel, the previous
                        // page comes from the device-level maps. Otherwise it comes from the full
                        // channel list.
                        if (rightIndex > firstChnIndex){
                            Logger.i("dev_20170615"," \u4e8c\u7ea7\u5217\u8868\u4e2d\u6ed1\u52a8 ");

                            int deviceIndex = deviceIndexByKey.get(channelKey);

                            // The previous page ends just before the current device entry. With
                            // windowCount 4 and deviceIndex 9, entries 5 to 8 are shown. When
                            // deviceIndex is 4 or less, the page clamps to entries 1 to 4.
                            if (deviceIndex - windowCount <= 0){
                                for (int i = 1;i<=windowCount;i++){
                                    String valueUUID = deviceKeyByIndex.get(i);
                                    tmpIndexAndUuidHashMap.put(i,valueUUID);
                                }
                            }else  if (deviceIndex - windowCount > 0) {

                                for (int i = 1;i<=windowCount;i++){
                                    String valueUUID = deviceKeyByIndex.get(deviceIndex - windowCount + i  -1);
                                    tmpIndexAndUuidHashMap.put(i,valueUUID);
                                }
                            }
                        }else {
                            Logger.i("dev_20170615"," \u4e00\u7ea7\u5217\u8868\u4e2d\u6ed1\u52a8 "+rightIndex+"_"+firstChnIndex);
                            // With windowCount 4 and rightIndex 7, keys 3 to 6 are shown. When
                            // rightIndex is 4 or less, the page clamps to keys 1 to 4.
                            if (rightIndex - windowCount > 0){
                                for (int i = 1;i<=windowCount;i++){
                                    String valueUUID = keyByIndex.get(rightIndex - windowCount + i -1);
                                    tmpIndexAndUuidHashMap.put(i,valueUUID);
                                }

                            }else if (rightIndex - windowCount <= 0) {

                                for (int i = 1;i<=windowCount;i++){
                                    String valueUUID = keyByIndex.get(i);
                                    tmpIndexAndUuidHashMap.put(i,valueUUID);
                                }
                            }
                        }
                    }

                    if (tmpIndexAndUuidHashMap != null){

                        for (Map.Entry<Integer,String> entry : tmpIndexAndUuidHashMap.entrySet()){

                            int key = entry.getKey();
                            String value = entry.getValue();
                            ImageView imgv_show = thumbnailViews.get(imageIdsByIndex.get(""+key));
                            TextView mDetailText = detailTextViews.get(detailTextKeys.get(""+key));

                            // channelByKey is a HashMap, so a null key just returns null and the
                            // else branch logs it.
                            ChannelInfo chn = channelByKey.get(value);

                            if (chn != null){
                                String deviceUuidd = chn.getDevice().getUuid();
                                String deviceIpp = chn.getDevice().getIp();
                                String deviceNamee = chn.getDevice().getMac();
                                int channelNumberr = chn.getChannelNo();
                                String filePath = "";
                                if (currentIndex == 0 && deviceUuidd != null){
                                    filePath = ThumbnailStorage.buildNamedThumbnailPath(deviceUuidd, channelNumberr);
                                }else if (currentIndex == 1 && deviceIpp != null){
                                    String deviceTokenTmp = HandlerUtils.limitLength(deviceIpp, 0);
                                    filePath = ThumbnailStorage.buildNamedThumbnailPath(deviceTokenTmp, channelNumberr);
                                }
                                if (filePath != null){
                                    File file = new File(filePath);
                                    if (file.exists()){

                                        Bitmap bitmap = BitmapLoader.load(filePath,RealPlayerActivity.this);

                                        if (bitmap != null){
                                            if (imgv_show != null){
                                                imgv_show.setVisibility(View.VISIBLE);
                                                imgv_show.setImageBitmap(bitmap);
                                                imgv_show.setScaleType(ImageView.ScaleType.FIT_XY);
                                                if (mDetailText != null){
                                                    mDetailText.setVisibility(View.GONE);
                                                }
                                            }else {
                                                Logger.e("dev","\u5b9e\u65f6\u9884\u89c8\uff0c\u5de6\u53f3\u6ed1\u52a8\u7684\u65f6\u5019 \u663e\u793a\u80cc\u666f\u56fe\u7684imageView \u4e3a\u7a7a");
                                            }
                                        }else {
                                            // In this direction, a missing device name or detail
                                            // view leaves the window blank and only logs.
                                            if (mDetailText != null){
                                                if (deviceNamee != null){
                                                    if (imgv_show != null){
                                                        imgv_show.setImageBitmap(null);
                                                        imgv_show.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                                        Logger.e("dev_20170806","\u7070\u8272  \u7a97\u53e3 = "+key);
                                                    }
                                                    mDetailText.setVisibility(View.VISIBLE);
                                                    mDetailText.setText(deviceNamee+"\n"+getResources().getText(R.string.home_chn) + " "+channelNumberr);
                                                }else {
                                                    Logger.e("dev","\u5b9e\u65f6\u9884\u89c8\uff0c\u5de6\u53f3\u6ed1\u52a8\u7684\u65f6\u5019 \u663e\u793a\u7684\u901a\u9053\u7684\u4fe1\u606f \u4e3a\u7a7a");
                                                }

                                            }else {
                                                Logger.e("dev","\u5b9e\u65f6\u9884\u89c8\uff0c\u5de6\u53f3\u6ed1\u52a8\u7684\u65f6\u5019 \u663e\u793a\u901a\u9053\u7684textView \u4e3a\u7a7a");
                                            }
                                        }
                                    }else {
                                        if (mDetailText != null){
                                            if (deviceNamee != null){
                                                if (imgv_show != null){
                                                    imgv_show.setImageBitmap(null);
                                                    imgv_show.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                                    Logger.e("dev_20170806","\u7070\u8272  \u7a97\u53e3 = "+key);
                                                }
                                                mDetailText.setVisibility(View.VISIBLE);
                                                mDetailText.setText(deviceNamee+"\n"+getResources().getText(R.string.home_chn) + " "+channelNumberr);
                                            }else {
                                                Logger.e("dev","\u5b9e\u65f6\u9884\u89c8\uff0c\u5de6\u53f3\u6ed1\u52a8\u7684\u65f6\u5019 \u663e\u793a\u7684\u901a\u9053\u7684\u4fe1\u606f \u4e3a\u7a7a");
                                            }

                                        }else {
                                            Logger.e("dev","\u5b9e\u65f6\u9884\u89c8\uff0c\u5de6\u53f3\u6ed1\u52a8\u7684\u65f6\u5019 \u663e\u793a\u901a\u9053\u7684textView \u4e3a\u7a7a");
                                        }
                                    }
                                }else {
                                    if (mDetailText != null){
                                        if (deviceNamee != null){
                                            if (imgv_show != null){
                                                imgv_show.setImageBitmap(null);
                                                imgv_show.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                                Logger.e("dev_20170806","\u7070\u8272  \u7a97\u53e3 = "+key);
                                            }
                                            mDetailText.setVisibility(View.VISIBLE);
                                            mDetailText.setText(deviceNamee+"\n"+getResources().getText(R.string.home_chn) + " "+channelNumberr);
                                        }else {
                                            // With no device name, only the channel label is shown
                                            // under an empty first line.
                                            try {
                                                if (imgv_show != null){
                                                    imgv_show.setImageBitmap(null);
                                                    imgv_show.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                                }
                                                mDetailText.setVisibility(View.VISIBLE);
                                                mDetailText.setText("\n"+getResources().getText(R.string.home_chn) + " "+channelNumberr);
                                                Logger.e("dev","\u5f02\u5e38 = \u6ca1\u6709\u8bbe\u5907\u540d\u79f0");
                                            }catch (Resources.NotFoundException e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }else {
                                Logger.e("dev","\u5b9e\u65f6\u9884\u89c8\uff0c\u5de6\u53f3\u6ed1\u52a8\u7684\u65f6\u5019 \u901a\u9053\u4fe1\u606f \u4e3a\u7a7a");
                            }
                        }
                    }

                }
            }
        }
}

	/**
	 * 
	 * 无限循环页面适配
	 * 
	 */
	private class LoopPagerAdapter extends PagerAdapter {
		private List<View> views;
		private int refreshCount = 0;

		public LoopPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			// A very large count makes the pager look endless. Each position is folded onto one of
			// the five views with % 5, so position 9997 shows view 2.
			return 10000;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// This must use the same modulo as instantiateItem so the view that was added is the
			// one removed. views needs at least five entries.
			position %= 5;
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			position %= 5;
			View view = views.get(position);
			container.addView(view);

			return view;
		}

		@Override
		public void notifyDataSetChanged() {
			// The next getCount() calls to getItemPosition return POSITION_NONE, which makes the
			// pager rebuild every page instead of keeping stale ones.
			refreshCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			if (refreshCount > 0) {
				refreshCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}
	}

	public class FavoritesAdapter extends BaseAdapter {
		List<String> list = new ArrayList<String>();
		String title;

		public FavoritesAdapter(List<String> list, String title) {
			this.list = list;
			this.title = title;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so rows that do not match the title keep the
			// layout's default colours without any reset.
			View view = LayoutInflater.from(context).inflate(R.layout.add_favorites_item, null);
			TextView menu_item_tv = (TextView) view.findViewById(R.id.add_favorites_item_tv);
			String temp = list.get(position);
			menu_item_tv.setText(list.get(position));
			if (title != null && temp != null) {
				if (title.equals(temp)) {
					menu_item_tv.setTextColor(Color.rgb(255, 255, 255));
					menu_item_tv.setBackgroundColor(Color.rgb(0, 160, 234));
				}
			}

			return view;
		}
	}                                     //音频播放状态 1（开） 0 （关）

    private class NavigationClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            // Views without a numeric tag map to 0 and fall through to the default case, doing
            // nothing.
            final int tag = HandlerUtils.toInt(view.getTag(), 0);

            switch (tag) {
                case 1:
                    // Leaving playback is refused while a talk session is active.
                    if (isTalking)
                        Toast.makeText(RealPlayerActivity.this,R.string.stop_talk,0).show();
                    else
                        exitRealPlay();

                     break;
                case 2:
                    // Opening device management is blocked while talking or recording. Talking is
                    // checked first, so its message wins when both apply.
                    if (isTalking) {
                        showAlert(R.string.stop_talk);
                    } else if (recording) {
                        showAlert(R.string.alertMsg19);
                    }
                    else {
                        Intent intent = new Intent();
                        intent.setClass(RealPlayerActivity.this,DeviceManageActivityTwo.class);
                        // The "fromMainActivity" extra carries the audioEnabled value.
                        intent.putExtra("fromMainActivity", audioEnabled);
                        Logger.i("jhk_20170111", "isFromHome=" + audioEnabled);
                        intent.putExtra("IsRealPlayer","RealPlayerActivity");
                        intent.putExtra("DevicesList",true);
                        intent.putExtra("DevFavorite",true);
                        intent.putExtra("ChanFavorite",true);
                        intent.putExtra("FavoriteRealPlay",true);
                        intent.putExtra("DevHistory",true);
                        intent.putExtra("IsSingleChannel",false);
                        intent.putExtra("IsSingleDevice",false);
                        // The cast throws ClassCastException if channelList2 is a List type that
                        // is not Serializable; a null list passes the cast.
                        intent.putExtra("RealPlayerActivity", (Serializable) channelList2);
                        // Request code 3 identifies this launch when the result comes back.
                        startActivityForResult(intent, 3);
                        System.gc();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    private class MenuClickListener implements View.OnClickListener {
        /**
         * Called when a view has been clicked.
         *
         * @param view The view that was clicked.
         */
        @Override
        public void onClick(final View view) {
            // Menu actions are dropped while the pager is scrolling. Unlike the switch and close
            // handlers, a null viewPager does not block them.
            if (viewPager != null && viewPager.getScrollingState()) {
                Logger.i("jhk_20180305", "不可以 return");
                return;
            }else {
                Logger.i("jhk_20180305", "可以");
            }


            switch (view.getId()) {
                case R.id.realplayer_menu_layout01:
                case R.id.record_activity_realplayer_01:
                    toggleRecord();
                    break;

                case R.id.realplayer_menu_layout02:
                case R.id.photo_activity_realplayer_01:
                    final PlayWindow sw = getSelectedWindow();
                    // The action is logged before the checks, so failed snapshot attempts are
                    // counted too.
                    Analytics.track(ActionType.REAL_SCREENSHOT);
                    if (sw != null && sw.getChannel() != null) {
                        Logger.i("jhk_20170116", "截图的设备=" + sw.getDeviceName() + "通道=" + sw.getChannel().getChannelNo() + "码流=" + sw.getStreamType());
                        int deviceId = sw.getChannel().getDevice().getDeviceIndex();
                        // Channel numbers here are 1-based but the play-state query takes a
                        // 0-based index, so channel 1 is queried as 0.
                        int channelId = sw.getChannel().getChannelNo() - 1;
                        int streamId = sw.getStreamType();
                        // This only raises the snapshot flag; no image is captured in this
                        // handler.
                        if (logic.getRealPlayState(deviceId, channelId, streamId).ok) {
                            captureRequested = true;
                        } else {
                            Toast.makeText(RealPlayerActivity.this, R.string.playerview_HUDMsg_photoFail, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(RealPlayerActivity.this, R.string.playerview_HUDMsg_photoFail, Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.realplayer_menu_layout03:
                    // 切换实时预览码流
                    final PlayWindow selectedWindow = getSelectedWindow();
                    if (null != selectedWindow) {

                        View v = RealPlayerActivity.this.getLayoutInflater().inflate(R.layout.select_stream_back, null);
                        // The full-screen mask is shown before the stream menu so that it sits
                        // under it and catches touches outside the menu.
                        maskPopup =  new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        maskPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                        View contentView = RealPlayerActivity.this.getLayoutInflater().inflate(R.layout.select_stream, null);
                        // 90dp fits all three stream rows. Every branch below that hides the
                        // standard row lowers this to 60dp.
                        int height = DensityUtils.dip2px(context, 90.0);
                        ImageButton button = (ImageButton) findViewById(R.id.realplayer_menu_btn03);
                        LinearLayout flu_layout = (LinearLayout) contentView.findViewById(R.id.flu_stream_layout);
                        LinearLayout sd_layout = (LinearLayout) contentView.findViewById(R.id.sd_stream_layout);
                        LinearLayout hd_layout = (LinearLayout) contentView.findViewById(R.id.hd_stream_layout);

                        ImageView flu_img = (ImageView) contentView.findViewById(R.id.flu_stream);
                        ImageView sd_img = (ImageView) contentView.findViewById(R.id.sd_stream);
                        ImageView hd_img = (ImageView) contentView.findViewById(R.id.hd_stream);

                        /**
                         *判断标清码流是否可用
                         */
                        if (selectedWindow.getChannel() != null && selectedWindow.getChannel().getDevice() != null) {
                            // Key is "deviceId-channelNo" with the 1-based channel number, e.g.
                            // device 12, channel 3 gives "12-3". This is unlike the 0-based index
                            // used for snapshots.
                            String devChnl = selectedWindow.getChannel().getDevice().getDeviceIndex() + "-" + selectedWindow.getChannel().getChannelNo();
                            if (channelEnabled.containsKey(devChnl)) {
                                Boolean primaryFlag = channelEnabled.get(devChnl);
                                if (primaryFlag) {
                                    flu_layout.setVisibility(View.VISIBLE);
                                    sd_layout.setVisibility(View.VISIBLE);
                                    hd_layout.setVisibility(View.VISIBLE);
                                } else {
                                    flu_layout.setVisibility(View.VISIBLE);
                                    sd_layout.setVisibility(View.GONE);
                                    hd_layout.setVisibility(View.VISIBLE);
                                    height = DensityUtils.dip2px(context, 60.0);
                                }
                            } else {
                                flu_layout.setVisibility(View.VISIBLE);
                                sd_layout.setVisibility(View.GONE);
                                hd_layout.setVisibility(View.VISIBLE);
                                height = DensityUtils.dip2px(context, 60.0);
                            }
                        } else {
                            flu_layout.setVisibility(View.VISIBLE);
                            sd_layout.setVisibility(View.GONE);
                            hd_layout.setVisibility(View.VISIBLE);
                            height = DensityUtils.dip2px(context, 60.0);
                        }

                        //all will gray
                        flu_img.setImageResource(R.drawable.definition_gray);
                        sd_img.setImageResource(R.drawable.definition_sd_gray);
                        hd_img.setImageResource(R.drawable.definition_hd_gray);

                        // 码流类型: 1 流畅, 4 标清, 0 高清
                        if (selectedWindow.getStreamType() == 1) {
                            flu_img.setImageResource(R.drawable.definition_blue);
                        } else if (selectedWindow.getStreamType() == 4) {
                            sd_img.setImageResource(R.drawable.definition_sd_blue);
                        } else if (selectedWindow.getStreamType() == 0) {
                            hd_img.setImageResource(R.drawable.definition_hd_blue);
                        }

                        // Width is twice the button's and the drop-down is shifted left by half a
                        // button, so the menu is centred on it: a 100 px button gives a 200 px
                        // popup from -50 to 150, centred at 50.
                        popupMenu = new PopupWindow(contentView, button.getWidth() * 2, height, true);
                        popupMenu.setFocusable(true);

                        popupMenu.setOutsideTouchable(true);

                        //activity和grivatyountwindow之间加一个遮罩层；
                        popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                // Closing the stream menu in any way also removes the mask, so the
                                // mask never outlives the menu.
                                maskPopup.dismiss();
                            }
                        });

                        //顶层窗口触屏时，关闭所有的popupwindow
                        maskPopup.setTouchInterceptor(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Touching the mask closes the menu, and the menu's dismiss
                                // listener then closes the mask. Returning false leaves the touch
                                // unconsumed.
                                popupMenu.dismiss();
                                return false;
                            }
                        });

                        popupMenu.setTouchInterceptor(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {

                                return false;  //如果父控件同样存在OnTouchEvent事件，则会同时执行
                            }
                        });

                        // Older platform versions need a background drawable before outside
                        // touches will dismiss a PopupWindow.
                        popupMenu.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.lucency));
                        popupMenu.showAsDropDown(button, -button.getWidth() / 2, 0);

                        //------------------流畅码流的点击事件--------------
                        flu_layout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // Stream codes match the highlight mapping: 1 fluent, 4 standard,
                                // 0 high.
                                startRealPlay(1);
                                popupMenu.dismiss();

                            }
                        });

                        //----------------标清码流的点击事件----------------
                        sd_layout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                startRealPlay(4);
                                popupMenu.dismiss();
                            }
                        });

                        //----------------高清码流的点击事件---------------
                        hd_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startRealPlay(0);

                                popupMenu.dismiss();
                            }
                        });




                    }
                    break;

                case R.id.realplayer_menu_layout08:
                case R.id.realplayer_control_audio_01:
                    // Audio toggling is ignored when there are no channels or the selected window
                    // has no channel.
                    if (channelList3 == null || channelList3.size() == 0 ||
                            getSelectedWindow() == null ||  getSelectedWindow().getChannel() == null){
                        return;
                    }

                    Logger.i("jhk_20161019","点击了声音按钮");

                    Analytics.track(ActionType.REAL_VOICE);
                    // Only 0 counts as off; any other value is treated as on and switches sound
                    // off.
                    if (playState ==0) {
                        showSoundOn();              //开启声音
                        playState = 1;
                    } else {
                        showSoundOff();             //关闭声音
                        playState = 0;
                    }

                    Logger.i("jhk_20170103","修改配置中的 声音开关 m_isOpenAudio="+playState);

                   break;

                case R.id.realplayer_menu_layout09:
                    toggleTalk();
                    break;

                case R.id.realplayer_menu_layout10:
                case R.id.realplayer_control_favor_01:
                   // 增加收藏夹功能
                    if (channelList3.size() > 0 && getSelectedWindow() != null && getSelectedWindow().getChannel() != null){
                        if ( channelList3.size() > 0){
                            Analytics.track(ActionType.DEVICE_FAV_CHN);
                            showAddFavoriteDialog();
                        }else {
                            Toast.makeText(context, R.string.home_select_chn, Toast.LENGTH_SHORT).show();
                        }
                    }
                   break;

                case R.id.realplayer_menu_layout04:
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    float density = dm.density;
                    // The PTZ panel is cleared before toggling so the toggle starts from an empty
                    // panel.
                    setPtzPanel(null, false);
                togglePtz();
                break;
                case R.id.realplayer_menu_layout05:
                    final PlayWindow spw2 = getSelectedWindow();
                    /*
                     *   单路通道开关报警
                     */
                    if (spw2 != null && spw2.getChannel() != null && spw2.getChannel().getDevice() != null) {
                        // -1 means no known alarm state. A device id missing from alarmStates
                        // makes get return null, and unboxing that throws; the catch keeps -1 and
                        // nothing is sent.
                        int alarmState = -1;
                        try {
                            alarmState = alarmStates.get(spw2.getChannel().getDevice().getDeviceIndex());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (alarmState != -1) {
                            // State 0 asks to turn the alarm on; any other recorded state asks to
                            // turn it off.
                            setAlarmConfig(spw2.getChannel().getDevice().getDeviceIndex(), alarmState == 0 ? true : false);
                        }
                    }
                    break;
                case R.id.realplayer_menu_layout06:
                    toggleAlarmOutput();
                    break;
                case R.id.realplayer_menu_layout07:
                    toggleSpread();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Binds the play views, the GL surfaces and the grid rows (initViews2), and gives the menu
     * items the names the rest of the screen uses for them.
     */
    private void initRemainingViews() {
        initViews2();
        titleText = navBar.getTv_title();
        listPanel = contentLayout;
        bottomPanel = landToolbar;
        alarmDefaultLayout = selectWinLayout;
        pagerView = viewPager;
        videoButton = menuItem1Button;
        videoLabel = menuItem1Text;
        snapshotButton = menuItem2Button;
        ptzButton = menuItem4Button;
        ptzLabel = menuItem4Text;
        defenceAlarmButton = menuItem5Button;
        defenceAlarmText = menuItem5Text;
        alarmOutputButton = menuItem6Button;
        alarmOutputText = menuItem6Text;
        spreadButton = menuItem7Button;
        spreadText = menuItem7Text;
        fullScreenLayout = menuItem7Layout;
        audioLayout = menuItem7Layout;
        captureButton = menuItem8Button;
        captureLabel = menuItem8Text;
        captureLayout = menuItem8Layout;
        talkButton = menuItem9Button;
        talkLabel = menuItem9Text;
        pageDot2 = pointUpView;
        pageDot3 = pointRightUpView;
        pageDot4 = pointLeftView;
        pageDot5 = pointRightView;
        pageDot6 = pointLeftDownView;
        pageDot7 = pointDownView;
        pageDot8 = pointRightDownView;
    }
}
