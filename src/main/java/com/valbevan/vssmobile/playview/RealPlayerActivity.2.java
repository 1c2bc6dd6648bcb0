package com.valbevan.vssmobile.playview;

import P2P.SDK;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.database.AccountDbManager;
import com.valbevan.vssmobile.entity.PlayItem;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.PlayWindow;
import com.valbevan.vssmobile.utils.Logger;
import com.valbevan.vssmobile.utils.ServerConfig;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import com.valbevan.vssmobile.view.opengl.yuv.YuvRenderer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Live playback screen that takes playback and talk callbacks from Logic. The Handlers below have
 * no Looper argument, so each one binds to the thread that builds the activity, and its messages
 * run there.
 */
public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {
    int playState;

    private AccountDbManager accountStore;

    private ImageView layout1Button;
    private ImageView layout4Button;
    private ImageView layout9Button;
    private ImageView layout16Button;
    private LinearLayout cruisePanel;
    private LinearLayout presetPanel;
    private PresetAdapter presetAdapter;
    private SurfaceView idleSurface;
    private TextView stepText;
    private LinearLayout focusPanel;
    private ImageView focusUpBtn;
    private ImageView focusDownBtn;
    private LinearLayout zoomPanel;
    private ImageView zoomUpBtn;
    private ImageView zoomDownBtn;
    private LinearLayout irisPanel;
    private ImageView irisUpBtn;
    private LinearLayout patternPanel;

    private Logic logic;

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

    private DeviceUINavigationBar navBar = null;
    private TextView titleText = null;
    private LinearLayout contentLayout = null;
    private LinearLayout bottomPanel = null;
    private ImageView backIcon = null;

    ImageButton closeButton = null;
    ImageButton audioButton = null;
    ImageButton photoButton = null;
    ImageButton recordButton = null;
    ImageButton favorButton = null;
    ImageButton closeImageButton = null;
    LinearLayout bottomToolLayout = null;
    LinearLayout ptzPanel = null;
    LinearLayout cruiseLayout = null;

    boolean exiting = false;
    boolean recording = false;
    boolean fullScreen = false;
    int channelCount = 0;

    List<ChannelInfo> selectedChannels = new ArrayList<ChannelInfo>();
    List<ChannelInfo> recentChannels = new ArrayList<ChannelInfo>();
    List<PlayWindow> windowList = new ArrayList<PlayWindow>();
    boolean dualMode = false;

    AudioTrack audioTrack = null;
    long startTime = 0;

    private float lastTouchX = 1.0f;
    private float lastTouchY = 0.5f;
    private float lastScale = 1.5f;

    int mode = 0;
    PointF startPoint = new PointF();
    PointF midPoint = new PointF();
    PointF currentPoint = new PointF();
    float spacingStart = 1.0f;
    float currentScale = 1.0f;

    private AudioRecord audioRecord = null;
    private boolean isTalking = false;
    private boolean isSnapping = false;

    private int patternPoint = 1;
    private int cruiseSpeed = 1;
    private boolean isAudioRequested = false;
    private boolean isTalkRequested = false;
    private boolean isRecordRequested = false;

    private int pendingPreset = -1;
    private int focusWindow = 0;

    private Context context = null;
    private int selectedColor = Color.rgb(84, 150, 231);
    private int normalColor = Color.rgb(255, 255, 255);

    private boolean landscape = false;
    private boolean isActivityVisible = false;
    private boolean isRestarting = false;
    private boolean isAudioOn = false;

    float scaleFactor = 1.5f;
    private int scrollOffset = 0;
    private float dragX = 2.0f;
    private float dragY = 3.0f;
    public float zoomStep = 0.1f;
    int channelIndex = 0;

    private boolean firstRestart = true;

    public long totalBytes = 0L;

    private int maxWindowCount = 0;

    private List<ChannelInfo> allChannels = new ArrayList<ChannelInfo>();
    private HashMap<String, ChannelInfo> channelByKey = new HashMap<String, ChannelInfo>();
    private HashMap<String, Integer> channelIndexByKey = new HashMap<String, Integer>();
    private HashMap<Integer, String> keyByIndex = new HashMap<Integer, String>();

    List<ChannelInfo> deviceChannels = new ArrayList<ChannelInfo>();
    private HashMap<String, ChannelInfo> deviceByKey = new HashMap<String, ChannelInfo>();
    private HashMap<String, Integer> deviceIndexByKey = new HashMap<String, Integer>();
    private HashMap<Integer, String> deviceKeyByIndex = new HashMap<Integer, String>();

    private String currentChannelName = new String();

    private Boolean isDeviceOnline = true;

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
    private int screenWidth = 0;
    private int screenHeight = 0;
    private HashMap<Integer, Integer> windowPositions = new HashMap<Integer, Integer>();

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
                        int did = playWindow.getChannel().getDevice().getDid();
                        // Logic receives the channel number minus one, so channel 1 goes out as 0.
                        int channelNo = playWindow.getChannel().getChannelNum() - 1;
                        logic.ptzCtrlPattern(did, channelNo, patternPoint, true);
                    }
                    break;

                case R.id.realplayer_ptzbtn_pattern_end:
                    if (playWindow != null && playWindow.getChannel() != null) {
                        int did = playWindow.getChannel().getDevice().getDid();
                        int channelNo = playWindow.getChannel().getChannelNum() - 1;
                        logic.ptzCtrlPattern(did, channelNo, patternPoint, false);
                    }
                    break;

                case R.id.realplayer_ptzbtn_crz_start:
                    if (playWindow != null && playWindow.getChannel() != null) {
                        int did = playWindow.getChannel().getDevice().getDid();
                        int channelNo = playWindow.getChannel().getChannelNum() - 1;
                        logic.ptzCtrlCreise(did, channelNo, cruiseSpeed, true);
                    }
                    break;

                case R.id.realplayer_ptzbtn_crz_end:
                    if (playWindow != null && playWindow.getChannel() != null) {
                        int did = playWindow.getChannel().getDevice().getDid();
                        int channelNo = playWindow.getChannel().getChannelNum() - 1;
                        logic.ptzCtrlCreise(did, channelNo, cruiseSpeed, false);
                    }
                    break;

                default:
                    break;
            }
        }
    };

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
                        zoomDownBtn.setImageResource(R.drawable.realplayer_ptzbtn_subtract_b);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ptzControl(10, false);
                        zoomDownBtn.setImageResource(R.drawable.realplayer_ptzbtn_subtract_g);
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
                    setProgressVisible(tag, true);
                    showStatusText(tag, true, R.string.playerview_detailtext_connecting);
                    setRetryVisible(tag, false);
                    setNoVideoVisible(tag, false);
                    break;
                case 13:
                    setProgressVisible(tag, false);
                    setRetryVisible(tag, false);
                    setNoVideoVisible(tag, false);
                    setCoverVisible(tag, false);
                    setRecordIconVisible(tag, false);
                    break;
                case 14:
                    // Stopped, closed and refresh states refresh the shared controls only outside
                    // dualMode. The per-window indicators are updated either way.
                    if (!dualMode) {
                        refreshControls();
                    }
                    setProgressVisible(tag, false);
                    showStatusText(tag, true, R.string.playerview_detailtext_stopped);
                    setNoVideoVisible(tag, false);
                    break;
                case 15:
                    setProgressVisible(tag, false);
                    setRetryVisible(tag, false);
                    setCoverVisible(tag, false);
                    setNoVideoVisible(tag, true);
                    setTalkIconVisible(tag, false);
                    break;
                case 16:
                    if (!dualMode) {
                        refreshControls();
                    }
                    break;
                case 17:
                    if (!dualMode) {
                        refreshControls();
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
                    handleDeviceError(tag, error);
                    break;
                case 24:
                    handleAudioError(tag, error);
                    break;
                case 25: {
                    PlayWindow playWindow = getSelectedWindow();
                    updatePtzPanel(playWindow);
                    break;
                }
                case 26:
                    handleDeviceError(tag, error);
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
                            && playWindow.getChannel().getDevice().getDid() == did
                            && playWindow.getChannel().getChannelNum() == channelNum) {
                        if (message.what == 1) {
                            // The key is "did-channelNum", so device 7 channel 3 gives "7-3". A
                            // what of 1 stores true, even over an earlier false. Any other what
                            // stores false only when no entry exists yet, so once a channel is
                            // marked true it stays true.
                            if (!subStreamSupport.containsKey(playWindow.getChannel().getDevice().getDid() + "-" + playWindow.getChannel().getChannelNum())) {
                                subStreamSupport.put(playWindow.getChannel().getDevice().getDid() + "-" + playWindow.getChannel().getChannelNum(), true);
                            } else if (!subStreamSupport.get(playWindow.getChannel().getDevice().getDid() + "-"
                                    + playWindow.getChannel().getChannelNum())) {
                                subStreamSupport.remove(playWindow.getChannel().getDevice().getDid() + "-" + playWindow.getChannel().getChannelNum());
                                subStreamSupport.put(playWindow.getChannel().getDevice().getDid() + "-" + playWindow.getChannel().getChannelNum(), true);
                            }
                        } else if (!subStreamSupport.containsKey(playWindow.getChannel().getDevice().getDid() + "-" + playWindow.getChannel().getChannelNum())) {
                            subStreamSupport.put(playWindow.getChannel().getDevice().getDid() + "-" + playWindow.getChannel().getChannelNum(), false);
                        }
                        Logger.i("dev_20171129",
                                "did = " + did + "|| channelNum = " + channelNum
                                + "|| \u652f\u6301\u6807\u6e05\u7801\u6d41 = "
                                + String.valueOf(subStreamSupport.get(playWindow.getChannel().getDevice().getDid() + "-"
                                + playWindow.getChannel().getChannelNum())));
                    }
                }
            }
        }
    };

    private int currentIndex = 0;
    PlayWindow currentWindow = null;
    private boolean isInitialized = false;
    private int lastDid = 0;
    private String lastDeviceName = "";
    private int lastChannel = 0;
    private String lastChannelName = "";

    Hashtable<String, ImageView> snapshotViews = new Hashtable<String, ImageView>();
    HashMap<String, String> snapshotViewKeys = new HashMap<String, String>();
    HashMap<String, String> snapshotViewIds = new HashMap<String, String>();
    Hashtable<String, View> windowViews = new Hashtable<String, View>();
    HashMap<String, String> windowViewKeys = new HashMap<String, String>();
    HashMap<String, String> windowViewIds = new HashMap<String, String>();
    Hashtable<String, SurfaceView> surfaceViews = new Hashtable<String, SurfaceView>();
    Hashtable<String, GLSurfaceView> glSurfaceViews = new Hashtable<String, GLSurfaceView>();
    Hashtable<String, YuvRenderer> renderersByKey = new Hashtable<String, YuvRenderer>();
    HashMap<String, String> surfaceViewKeys = new HashMap<String, String>();
    HashMap<String, String> glSurfaceViewKeys = new HashMap<String, String>();
    HashMap<String, String> rendererKeys = new HashMap<String, String>();
    HashMap<String, PlayItem> playItems = new HashMap<String, PlayItem>();
    Hashtable<String, TextView> statusTexts = new Hashtable<String, TextView>();
    HashMap<String, String> statusTextKeys = new HashMap<String, String>();
    HashMap<String, String> statusTextIds = new HashMap<String, String>();
    Hashtable<String, ImageView> statusIcons = new Hashtable<String, ImageView>();
    HashMap<String, String> statusIconKeys = new HashMap<String, String>();
    HashMap<String, String> statusIconIds = new HashMap<String, String>();
    Hashtable<String, ImageButton> controlButtons = new Hashtable<String, ImageButton>();
    HashMap<String, String> controlButtonKeys = new HashMap<String, String>();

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
                String[] account = accountStore.getAccount(1);
                if (account != null) {
                    ServerConfig.CN = account[0];
                    ServerConfig.password = account[1];
                    SDK.f(ServerConfig.CN, ServerConfig.password);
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
                        onSnapshotSaved();
                        break;
                }
            }
        };
        presetHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // The adapter is notified only after loadPresets has filled its data for
                // message.what.
                loadPresets(message.what);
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
    }
}
