/*
 * Shows the live multi-channel preview of one remote device on an OpenGL surface, and forwards
 * keypad presses, typed text and taps on the picture to that device as remote-control commands
 * through the Logic singleton. A device comes either from the serial saved in shared preferences
 * at creation or from the picker opened by the add button. startPreview then starts the
 * multi-preview and posts numbered messages to stateHandler, which updates the spinner, refresh
 * button and error text on the main thread. Decoded YUV frames arrive through
 * onMultiPreviewDecoderYUV and are drawn into the PlayWindow's renderer under its frame lock.
 * GestureTouchListener turns touches into pan, pinch zoom, tap, double tap and long press, and
 * sendVideoClick maps taps into the device's coordinate space as mouse clicks. The flags idle,
 * switchReady and closing keep split changes, split clicks and frame drawing from overlapping a
 * switch or running after close.
 */
package com.valbevan.vssmobile.playview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.LOGIC_DEVICE_STATE;
import com.valbevan.mobilelogic.LOGIC_INT;
import com.valbevan.mobilelogic.LOGIC_VFRAME_INFO;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicMultiPreviewListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.database.SettingDbManager;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.ActionType;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.model.PlayWindow;
import com.valbevan.vssmobile.home.devices.DeviceManageActivityTwo;
import com.valbevan.vssmobile.utils.Analytics;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.common.ToastUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;

public class RemotePlayerActivity extends BaseActivity implements LogicMultiPreviewListener {
   private final int frameBufferSize = 11059200;
   /**
    * The preference file is chosen in onCreate by player mode. Its editor stores the last device's
    * serial, channel and name under the keys djLsh, channel and devName, which onCreate reads back
    * to resume that device.
    */
   private SharedPreferences prefs;
   private SharedPreferences.Editor prefsEditor;
   private ImageView channel1Button = null;
   private ImageView channel4Button = null;
   private ImageView channel9Button = null;
   private ImageView channel16Button = null;
   private final int maxPreviewChannels = 5;
   /**
    * Shared Logic singleton. Every preview, keyboard, mouse and text command in this class goes
    * through it, addressed by deviceId.
    */
   Logic logic = Logic.instance();
   private String deviceSerial;
   private String deviceName;
   private AppSettings userConfig;
   private DeviceUINavigationBar navigationBar = null;
   View playView = null;
   GLSurfaceView surfaceView = null;
   YuvFrameRenderer renderer = null;
   PlayWindow playController = null;
   /**
    * Configuration orientation as Android reports it, 1 for portrait and 2 for landscape. It
    * chooses the keypad layout and whether the keyboard dialog sits at the bottom or top.
    */
   private int orientation = 1;
   private int screenWidth = 0;
   private int selectedChannel = -1;
   TextView deviceInfoText = null;
   TextView detailText = null;
   ImageView addButton = null;
   ImageButton refreshButton = null;
   ProgressBar progressBar = null;
   View menu01Layout = null;
   View menu02Layout = null;
   View upButton = null;
   View downButton = null;
   View leftButton = null;
   View rightButton = null;
   View fnButton = null;
   View button123 = null;
   View enterButton = null;
   View escButton = null;
   View key01Button = null;
   View key02Button = null;
   View key03Button = null;
   View key04Button = null;
   View key05Button = null;
   View key06Button = null;
   View key07Button = null;
   View key08Button = null;
   View key09Button = null;
   View key00Button = null;
   View backButton = null;
   View key10PlusButton = null;
   View turnLeftButton = null;
   View turnRightButton = null;
   View backspaceButton = null;
   private LinearLayout portKeypadLayout;
   private LinearLayout landKeypadLayout;
   private LinearLayout windowCheckLayout;
   private ImageButton keyboardButton;
   private ImageButton landKeyboardButton;
   /**
    * Set from the device's control ability in startPreviewInternal. It gates the keyboard dialog
    * and whether taps, double taps and long presses on the video are sent to the device.
    */
   private boolean keyboardEnabled;
   DeviceConfig selectedDevice = null;
   /**
    * Channel number taken from the picked device's port string or from preferences. It is saved to
    * preferences and placed in the PlayWindow's ChannelInfo.
    */
   int channel = 0;
   /**
    * Last split requested through applyChannelSplit (1, 4, 9 or 16). Message 2 reads it to
    * highlight the matching layout icon; while it is still 0 no icon is highlighted.
    */
   int splitCount = 0;
   /**
    * False until a preview start succeeds or a split switch finishes. ChannelClickListener ignores
    * the split buttons while it is false, so a second switch cannot be queued behind the first.
    */
   boolean switchReady = false;
   /**
    * False while a preview start or split switch is in progress. requestChannelSplit refuses
    * another switch with a toast until it is true again.
    */
   boolean idle = true;
   /**
    * When true, closePlayer shows a toast instead of finishing the activity.
    */
   boolean exitBlocked = false;
   /**
    * Set just before finish. It stops frame drawing in the YUV callback and keeps
    * startPreviewInternal from starting a new preview.
    */
   boolean closing = false;
   /**
    * Vibration setting read from SettingDbManager when a device is loaded. A value of 1 makes
    * every keypad click vibrate for 150 ms.
    */
   int vibrateOnClick = 0;
   /**
    * Device index passed to every Logic call. It starts at 0; the split buttons and text input act
    * only when it is above 0.
    */
   int deviceId;
   /**
    * Result of the last startMultiPreview call. A value of 0 or more counts as started; a negative
    * value is reported as a video-request state.
    */
   int previewStatus;
   /**
    * When false, startPreviewInternal skips the start and reports video-request state -31 instead.
    */
   boolean deviceAvailable = true;
   /**
    * Rebuilt from the surface's measured size on every pre-draw and handed to the PlayWindow.
    */
   Rect previewRect = null;
   byte[] frameBuffer = new byte[1013760];
   Context context = null;
   /**
    * Collects every picker result without clearing. Only the last element is used, so earlier
    * picks stay in the list but have no effect.
    */
   private List<ChannelInfo> selectedDevices = new ArrayList<>();
   /**
    * Kept so applyOrientation can resize an open dialog and the confirm and cancel buttons can
    * dismiss it.
    */
   private AlertDialog keyboardDialog = null;
   private WindowManager windowManager = null;
   // 0 = none, 1 = drag, 2 = pinch, 3 = double tap, 4 = long press
   private int gestureMode;
   private float touchDownX;
   private float touchDownY;
   private float lastX;
   private float lastY;
   /**
    * Finger spacing at pointer-down or at the last applied zoom step. The next step is taken only
    * when the spacing has moved more than 5 px from it.
    */
   private float lastPinchDistance = 1.0F;
   /**
    * Scale change per pinch step, added when zooming in and passed to shrinkToBounds when zooming
    * out.
    */
   private float zoomStep = 0.1F;
   /**
    * Rotation clamp set on ACTION_UP from the current scaleX (40, 60, 70, 80 or 85). The
    * pinch-shrink path also compares it with 3.0 and 1.5.
    */
   private float zoomLimit = 1.5F;
   private float zoomDelta;
   /**
    * Cumulative pinch ratio kept beside the renderer zoom. scale = prevScale × current spacing /
    * lastPinchDistance, held at no less than 1, and prevScale catches up on each ACTION_UP.
    */
   private double scale = 1.0;
   private double prevScale = 1.0;
   /**
    * Target coordinate space for mouse clicks in sendVideoClick. Nothing in this class changes
    * these from 8192, so an unzoomed tap at the view's centre maps to 4096, 4096.
    */
   private int videoWidth = 8192;
   private int videoHeight = 8192;
   private Handler stateHandler;
   private Handler touchHandler;
   private ViewTreeObserver.OnPreDrawListener preDrawListener;

   /**
    * Both handlers are built with the no-argument Handler constructor, so they bind to the looper
    * of the thread that constructs the activity, which is the main thread. This is what lets
    * applyChannelSplit post UI updates from its worker thread.
    */
   public RemotePlayerActivity() {
      this.stateHandler = new Handler() {
         @Override
         public void handleMessage(Message message) {
            // Message codes: 1 shows the spinner, 2 marks a finished start or switch, 3, 4 and 5
            // carry a state int for the login, connection and video-request handlers, and 6
            // reports that the device cannot be remote-controlled.
            switch(message.what) {
            case 1:
               RemotePlayerActivity.this.onPreviewReady();
               RemotePlayerActivity.this.hideRefreshButton();
               break;
            case 2:
               RemotePlayerActivity.this.hideProgress();
               RemotePlayerActivity.this.hideRefreshButton();
               RemotePlayerActivity.this.hideDetailText();
               // Refreshes the split icons from splitCount. applyChannelSplit sets that field
               // before posting this message, so the newly chosen layout is the one highlighted.
               RemotePlayerActivity.this.updateChannelIcons(RemotePlayerActivity.this.splitCount);
               break;
            case 3: {
               // The state travels in the message's data Bundle under the key state. A missing key
               // reads as 0, which all three handlers treat as no error.
               int state = message.getData().getInt("state");
               RemotePlayerActivity.this.handleLoginState(state);
               break;
            }
            case 4: {
               int state = message.getData().getInt("state");
               RemotePlayerActivity.this.handleConnectState(state);
               break;
            }
            case 5: {
               int state = message.getData().getInt("state");
               RemotePlayerActivity.this.handleVideoRequestState(state);
               break;
            }
            case 6:
               RemotePlayerActivity.this.hideProgress();
               RemotePlayerActivity.this.hideRefreshButton();
               RemotePlayerActivity.this.hideDetailText();
               // Message 6 clears the spinner, refresh button and old text before showing the
               // unsupported text, so only that message is visible.
               RemotePlayerActivity.this.showUnsupportedRemote();
               break;
            default:
               break;
            }
         }
      };
      this.touchHandler = new Handler() {
         @Override
         public void handleMessage(Message message) {
            // 1 is a delayed single tap and 2 an immediate double tap. Both read lastX, lastY and
            // gestureMode as they are when the message is handled, not when it was posted.
            switch(message.what) {
            case 1:
               RemotePlayerActivity.this.sendVideoClick(RemotePlayerActivity.this.surfaceView, RemotePlayerActivity.this.lastX, RemotePlayerActivity.this.lastY, RemotePlayerActivity.this.gestureMode);
               Log.i("RemotePlayerActivity", " onTouch() 单击...");
               break;
            case 2:
               RemotePlayerActivity.this.sendVideoClick(RemotePlayerActivity.this.surfaceView, RemotePlayerActivity.this.lastX, RemotePlayerActivity.this.lastY, RemotePlayerActivity.this.gestureMode);
               Log.i("RemotePlayerActivity", " onTouch() 双击...");
               break;
            default:
               break;
            }
            super.handleMessage(message);
         }
      };
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.context = this;
      // Feature 1 removes the title bar and flag 128 keeps the screen on. Both are set before
      // setContentView, because window features must be requested before content is set.
      this.requestWindowFeature(1);
      this.getWindow().addFlags(128);
      this.setContentView(R.layout.activity_remoteplayer);
      // Registers this activity as the listener, so decoded frames reach onMultiPreviewDecoderYUV.
      // closePlayer detaches it again.
      this.logic.setMultiPreviewListener(this);
      this.userConfig = AppSettings.getInstance(this);
      // Player mode 0 uses the RemotePlayerYUV preference file and any other mode uses
      // RemotePlayer, so the two modes remember separate last devices.
      if(this.userConfig.getPlayerMode() == 0) {
         this.prefs = this.getSharedPreferences("RemotePlayerYUV", 0);
      } else {
         this.prefs = this.getSharedPreferences("RemotePlayer", 0);
      }

      this.prefsEditor = this.prefs.edit();
      // The PlayWindow must exist before initViews, which hands it the surface and renderer.
      // Creating it later would leave initViews dereferencing a null controller.
      if(this.playController == null) {
         this.playController = new PlayWindow();
         this.playController.setFrameBuffer(new byte[11059200]);
      }

      this.windowManager = (WindowManager)this.getSystemService("window");
      // The initial screen width is used when sizing the keyboard dialog. It is read again
      // whenever the dialog is shown or rotated.
      this.screenWidth = this.windowManager.getDefaultDisplay().getWidth();
      this.initViews();
      // applyOrientation needs the layouts that initViews looked up, so it must run after it.
      this.orientation = this.getResources().getConfiguration().orientation;
      this.applyOrientation(this.orientation);
      // Starts in the no-device state: add button visible, spinner, refresh button and error text
      // hidden, display state 0.
      this.updatePreviewControls(true);
      // Reads the same preference file as prefs, chosen by the same player-mode test.
      SharedPreferences savedPrefs;
      if(this.userConfig.getPlayerMode() == 0) {
         savedPrefs = this.getSharedPreferences("RemotePlayerYUV", 0);
      } else {
         savedPrefs = this.getSharedPreferences("RemotePlayer", 0);
      }

      this.deviceSerial = savedPrefs.getString("djLsh", "");
      // Resumes the last device only when a serial was saved, DeviceManager maps it to an index
      // above 0 and Logic reports it online. Otherwise the screen stays in the add-device state.
      if(this.deviceSerial != null && !this.deviceSerial.equals("")) {
         int did = DeviceManager.getInstance().getDid(this.deviceSerial);
         new LOGIC_DEVICE_STATE();
         if(this.logic.getDeviceState(did).online && did > 0) {
            this.deviceId = did;
            this.channel = savedPrefs.getInt("channel", 0);
            this.deviceName = savedPrefs.getString("devName", "");
            this.deviceInfoText.setText(this.deviceName);
            this.vibrateOnClick = SettingDbManager.getSetting().getVibrate();
            // Each pre-draw rebuilds previewRect from the surface's measured size and passes it to
            // the PlayWindow, so the render area follows layout and rotation. Returning true lets
            // the draw go ahead.
            this.surfaceView.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
               @Override
               public boolean onPreDraw() {
                  int measuredWidth = RemotePlayerActivity.this.surfaceView.getMeasuredWidth();
                  int measuredHeight = RemotePlayerActivity.this.surfaceView.getMeasuredHeight();
                  RemotePlayerActivity.this.previewRect = new Rect(0, 0, measuredWidth, measuredHeight);
                  RemotePlayerActivity.this.playController.setPreviewRect(RemotePlayerActivity.this.previewRect);
                  return true;
               }
            });
            // Mode 0 marks the first start and refreshPreview passes 1. Both go through the same
            // start path.
            this.startPreview(0);
         }
      }
   }

   /**
    * Stops any running preview, including deviceId 0 since the test is >= 0, and clears the split
    * highlight. It then opens DeviceManageActivityTwo with request code 5, which onActivityResult
    * handles.
    */
   private void openDevicePicker() {
      if(this.deviceId >= 0) {
         this.logic.stopMultiPreview(this.deviceId);
      }

      this.updateChannelIcons(0);
      Analytics.record(ActionType.DEVICE_REMOTE_PLAYER);
      Intent intent = new Intent();
      intent.setClass(this, DeviceManageActivityTwo.class);
      // The extras configure the picker. The chosen devices come back as a serializable list under
      // the key RemotePlayerActivity, matching the key onActivityResult reads.
      intent.putExtra("IsRealPlayer", "RemotePlayerActivity");
      intent.putExtra("DevicesList", true);
      intent.putExtra("DevFavorite", true);
      intent.putExtra("ChanFavorite", false);
      intent.putExtra("FavoriteRealPlay", false);
      intent.putExtra("DevHistory", false);
      intent.putExtra("IsSingleChannel", false);
      intent.putExtra("IsSingleDevice", true);
      this.startActivityForResult(intent, 5);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      switch(requestCode) {
      case 5:
         // Picks are appended rather than replacing earlier ones, and the last element is used. If
         // the picker returns no data but an earlier pick exists, that earlier device is
         // reconnected.
         if(data != null) {
            List pickedDevices = (List)data.getSerializableExtra("RemotePlayerActivity");
            if(pickedDevices != null) {
               this.selectedDevices.addAll(pickedDevices);
            }
         }

         if(this.selectedDevices != null && this.selectedDevices.size() > 0) {
            // Hides the add button before the checks below. The -31 path shows it again when the
            // device cannot do multi-preview.
            this.updatePreviewControls(false);
            this.selectedDevice = this.selectedDevices.get(this.selectedDevices.size() - 1).getDevice();
            this.deviceSerial = this.selectedDevice.getDeviceId();
            this.deviceId = this.selectedDevice.getDeviceIndex();
            new LOGIC_DEVICE_STATE();
            // A device whose Logic state lacks multiPreview gets a cleared renderer and the -31
            // report: a toast plus the add button, with no preview started.
            if(!this.logic.getDeviceState(this.deviceId).multiPreview) {
               this.playController.getFrameRenderer().reset();
               this.handleVideoRequestState(-31);
               break;
            }

            // The port string is parsed as the channel number, with 0 passed as the fallback.
            this.channel = HandlerUtils.parseInt(this.selectedDevice.getPort(), 0);
            this.deviceName = this.selectedDevice.getMac();
            this.deviceInfoText.setText(this.deviceName);
            ChannelInfo channelInfo = new ChannelInfo();
            channelInfo.setChannelNo(this.channel);
            channelInfo.setDevice(this.selectedDevice);
            this.playController.setChannel(channelInfo);
            // Saved only when the device id string is non-empty, so onCreate can resume this
            // device on the next launch.
            if(this.deviceSerial != null && !this.deviceSerial.equals("")) {
               this.prefsEditor.putInt("channel", this.channel);
               this.prefsEditor.putString("devName", this.deviceName);
               this.prefsEditor.putString("djLsh", this.deviceSerial);
               this.prefsEditor.commit();
            }

            // A single-channel device shows the unsupported-remote text through message 6, and no
            // preview is started for it.
            if(this.selectedDevice != null && this.selectedDevice.getChannelCount() == 1) {
               HandlerUtils.send(this.stateHandler, 6);
               break;
            }

            this.vibrateOnClick = SettingDbManager.getSetting().getVibrate();
            // The previous pre-draw listener is removed first, so repeated picks leave just one
            // listener updating previewRect.
            this.surfaceView.getViewTreeObserver().removeOnPreDrawListener(this.preDrawListener);
            this.surfaceView.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
               @Override
               public boolean onPreDraw() {
                  int measuredWidth = RemotePlayerActivity.this.surfaceView.getMeasuredWidth();
                  int measuredHeight = RemotePlayerActivity.this.surfaceView.getMeasuredHeight();
                  RemotePlayerActivity.this.previewRect = new Rect(0, 0, measuredWidth, measuredHeight);
                  RemotePlayerActivity.this.playController.setPreviewRect(RemotePlayerActivity.this.previewRect);
                  return true;
               }
            });
            this.startPreview(0);
         }
         break;
      default:
         break;
      }
   }

   /**
    * Looks up every view, wires the GL surface to a YuvFrameRenderer and the PlayWindow, and
    * attaches the listeners. Portrait and landscape copies of fn, esc, enter and the arrows share
    * one KeypadClickListener and send the same commands.
    */
   private void initViews() {
      this.navigationBar = (DeviceUINavigationBar)this.findViewById(R.id.navigation_remoteplayer);
      this.playView = this.findViewById(R.id.remoteplayer_playview);
      this.surfaceView = (GLSurfaceView)this.findViewById(R.id.remoteplayer_surface);
      this.renderer = new YuvFrameRenderer(this.surfaceView);
      // The OpenGL ES 2 context version must be set before setRenderer, as GLSurfaceView requires.
      this.surfaceView.setEGLContextClientVersion(2);
      this.surfaceView.setRenderer(this.renderer);
      // Render mode 0 draws only when a render is requested rather than continuously.
      this.surfaceView.setRenderMode(0);
      this.playController.setSurfaceView(this.surfaceView);
      this.playController.setRenderer(this.renderer);
      this.surfaceView.setOnTouchListener(new GestureTouchListener());
      this.deviceInfoText = (TextView)this.findViewById(R.id.remoteplayer_deviceinfo_txt);
      this.detailText = (TextView)this.findViewById(R.id.remoteplayer_detailtext);
      this.addButton = (ImageView)this.findViewById(R.id.remoteplayer_add);
      this.refreshButton = (ImageButton)this.findViewById(R.id.remoteplayer_refresh);
      this.progressBar = (ProgressBar)this.findViewById(R.id.remoteplayer_progress);
      this.menu01Layout = this.findViewById(R.id.remoteplayer_menu01);
      this.menu02Layout = this.findViewById(R.id.remoteplayer_menu02);
      this.upButton = this.findViewById(R.id.remoteplayer_up);
      this.downButton = this.findViewById(R.id.remoteplayer_down);
      this.leftButton = this.findViewById(R.id.remoteplayer_left);
      this.rightButton = this.findViewById(R.id.remoteplayer_right);
      this.fnButton = this.findViewById(R.id.remoteplayer_fn);
      this.button123 = this.findViewById(R.id.remoteplayer_123);
      this.enterButton = this.findViewById(R.id.remoteplayer_enter);
      this.escButton = this.findViewById(R.id.remoteplayer_esc);
      this.key01Button = this.findViewById(R.id.remoteplayer_01);
      this.key02Button = this.findViewById(R.id.remoteplayer_02);
      this.key03Button = this.findViewById(R.id.remoteplayer_03);
      this.key04Button = this.findViewById(R.id.remoteplayer_04);
      this.key05Button = this.findViewById(R.id.remoteplayer_05);
      this.key06Button = this.findViewById(R.id.remoteplayer_06);
      this.key07Button = this.findViewById(R.id.remoteplayer_07);
      this.key08Button = this.findViewById(R.id.remoteplayer_08);
      this.key09Button = this.findViewById(R.id.remoteplayer_09);
      this.key00Button = this.findViewById(R.id.remoteplayer_00);
      this.backButton = this.findViewById(R.id.remoteplayer_back);
      this.key10PlusButton = this.findViewById(R.id.remoteplayer_10plus);
      this.turnLeftButton = this.findViewById(R.id.remoteplayer_turnleft);
      this.turnRightButton = this.findViewById(R.id.remoteplayer_turnright);
      this.backspaceButton = this.findViewById(R.id.remoteplayer_backspace);
      this.channel1Button = (ImageView)this.findViewById(R.id.zeroview_control_1);
      this.channel4Button = (ImageView)this.findViewById(R.id.zeroview_control_4);
      this.channel9Button = (ImageView)this.findViewById(R.id.zeroview_control_9);
      this.channel16Button = (ImageView)this.findViewById(R.id.zeroview_control_16);
      this.navigationBar.getBtn_left().setOnClickListener(new NavBarClickListener());
      this.navigationBar.getBtn_right().setOnClickListener(new NavBarClickListener());
      this.refreshButton.setOnClickListener(new RefreshClickListener());
      KeypadClickListener keypadListener = new KeypadClickListener();
      this.addButton.setOnClickListener(keypadListener);
      this.upButton.setOnClickListener(keypadListener);
      this.downButton.setOnClickListener(keypadListener);
      this.leftButton.setOnClickListener(keypadListener);
      this.rightButton.setOnClickListener(keypadListener);
      this.fnButton.setOnClickListener(keypadListener);
      this.button123.setOnClickListener(keypadListener);
      this.enterButton.setOnClickListener(keypadListener);
      this.escButton.setOnClickListener(keypadListener);
      this.key01Button.setOnClickListener(keypadListener);
      this.key02Button.setOnClickListener(keypadListener);
      this.key03Button.setOnClickListener(keypadListener);
      this.key04Button.setOnClickListener(keypadListener);
      this.key05Button.setOnClickListener(keypadListener);
      this.key06Button.setOnClickListener(keypadListener);
      this.key07Button.setOnClickListener(keypadListener);
      this.key08Button.setOnClickListener(keypadListener);
      this.key09Button.setOnClickListener(keypadListener);
      this.key00Button.setOnClickListener(keypadListener);
      this.backButton.setOnClickListener(keypadListener);
      this.key10PlusButton.setOnClickListener(keypadListener);
      this.turnLeftButton.setOnClickListener(keypadListener);
      this.turnRightButton.setOnClickListener(keypadListener);
      this.backspaceButton.setOnClickListener(keypadListener);
      ChannelClickListener channelListener = new ChannelClickListener();
      this.channel1Button.setOnClickListener(channelListener);
      this.channel4Button.setOnClickListener(channelListener);
      this.channel9Button.setOnClickListener(channelListener);
      this.channel16Button.setOnClickListener(channelListener);
      this.portKeypadLayout = (LinearLayout)this.findViewById(R.id.port_keypress);
      this.landKeypadLayout = (LinearLayout)this.findViewById(R.id.land_keypress);
      this.windowCheckLayout = (LinearLayout)this.findViewById(R.id.remote_windowcheck);
      ImageButton landFnButton = (ImageButton)this.findViewById(R.id.remote_land_fn);
      landFnButton.setOnClickListener(keypadListener);
      ImageButton landEscButton = (ImageButton)this.findViewById(R.id.remote_land_esc);
      landEscButton.setOnClickListener(keypadListener);
      this.landKeyboardButton = (ImageButton)this.findViewById(R.id.remote_land_keyborad);
      this.landKeyboardButton.setOnClickListener(keypadListener);
      // Both keyboard buttons start disabled. startPreviewInternal enables them when the device
      // reports control ability 1.
      this.landKeyboardButton.setEnabled(false);
      ImageView landUpButton = (ImageView)this.findViewById(R.id.remoteplayer_land_up);
      landUpButton.setOnClickListener(keypadListener);
      ImageView landDownButton = (ImageView)this.findViewById(R.id.remoteplayer_land_down);
      landDownButton.setOnClickListener(keypadListener);
      ImageView landLeftButton = (ImageView)this.findViewById(R.id.remoteplayer_land_left);
      landLeftButton.setOnClickListener(keypadListener);
      ImageView landRightButton = (ImageView)this.findViewById(R.id.remoteplayer_land_right);
      landRightButton.setOnClickListener(keypadListener);
      ImageView landEnterButton = (ImageView)this.findViewById(R.id.remoteplayer_land_enter);
      landEnterButton.setOnClickListener(keypadListener);
      this.keyboardButton = (ImageButton)this.findViewById(R.id.remoteplayer_keyboard);
      this.keyboardButton.setOnClickListener(keypadListener);
      this.keyboardButton.setEnabled(false);
   }

   /**
    * While a start or switch is running, a new split is refused with a toast. Otherwise
    * switchReady is cleared so further split clicks are ignored, and the switch runs on a worker
    * thread.
    */
   public void requestChannelSplit(int split) {
      if(!this.idle) {
         ToastUtils.show(this, R.string.alertMsg1);
      } else {
         this.switchReady = false;
         this.switchSplitInBackground(split);
      }
   }

   /**
    * Runs applyChannelSplit off the main thread so the Logic switch call is not made on it. UI
    * changes return to the main thread through stateHandler.
    */
   public void switchSplitInBackground(final int split) {
      (new Thread() {
         @Override
         public void run() {
            RemotePlayerActivity.this.applyChannelSplit(split);
         }
      }).start();
   }

   /**
    * Maps 1, 4, 9 and 16 to the same layout value and anything else to 0, then switches the
    * device's multi-preview. Messages 1, then 5 with state 0, then 2 show the spinner, clear it
    * and highlight the icon, in that order on the main thread. idle is false across the switch
    * call. Example: split 9 sends layout 9, sets splitCount to 9, and message 2 highlights the
    * 9-way icon.
    */
   private void applyChannelSplit(int split) {
      int layout;
      switch(split) {
      case 1:
         layout = 1;
         break;
      case 4:
         layout = 4;
         break;
      case 9:
         layout = 9;
         break;
      case 16:
         layout = 16;
         break;
      default:
         layout = 0;
         break;
      }

      HandlerUtils.send(this.stateHandler, 1);
      this.idle = false;
      this.logic.switchMultiPreview(this.deviceId, layout);
      Message message = new Message();
      message.what = 5;
      Bundle bundle = new Bundle();
      bundle.putInt("state", 0);
      message.setData(bundle);
      HandlerUtils.send(this.stateHandler, message);
      this.splitCount = split;
      this.switchReady = true;
      HandlerUtils.send(this.stateHandler, 2);
      this.idle = true;
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled;
      // Back is routed through closePlayer instead of the default handling.
      if(keyCode == KeyEvent.KEYCODE_BACK) {
         this.closePlayer();
         // Returns false after closePlayer. Whether the activity finishes is decided inside
         // closePlayer by exitBlocked.
         handled = false;
      } else {
         handled = super.onKeyDown(keyCode, event);
      }

      return handled;
   }

   /**
    * Runs on the caller's thread; every caller in this class is on the main thread.
    */
   public void startPreview(int mode) {
      this.startPreviewInternal(mode);
   }

   /**
    * Stops the preview and detaches the frame listener before testing exitBlocked, so a blocked
    * exit also leaves the preview stopped. Otherwise closing is set first, so frames still
    * arriving are dropped, and then the activity finishes.
    */
   public void closePlayer() {
      this.logic.stopMultiPreview(this.deviceId);
      this.logic.setMultiPreviewListener(null);
      if(this.exitBlocked) {
         ToastUtils.show(this, R.string.alertMsg13);
      } else {
         this.closing = true;
         this.finish();
      }
   }

   public void refreshPreview() {
      this.startPreview(1);
   }

   /**
    * Directions 1 to 4 (up, down, left, right, as KeypadClickListener passes them) become Logic
    * key codes 3 to 6. Any other value sends nothing.
    */
   public void sendArrowKey(int direction) {
      switch(direction) {
      case 1:
         this.logic.keyboardControl(this.deviceId, 3);
         break;
      case 2:
         this.logic.keyboardControl(this.deviceId, 4);
         break;
      case 3:
         this.logic.keyboardControl(this.deviceId, 5);
         break;
      case 4:
         this.logic.keyboardControl(this.deviceId, 6);
         break;
      default:
         break;
      }
   }

   /**
    * Digit d from 0 to 9 becomes key code d + 7, so 0 sends 7, 5 sends 12 and 9 sends 16. Values
    * outside 0 to 9 send nothing.
    */
   public void sendDigitKey(int digit) {
      switch(digit) {
      case 0:
         this.logic.keyboardControl(this.deviceId, 7);
         break;
      case 1:
         this.logic.keyboardControl(this.deviceId, 8);
         break;
      case 2:
         this.logic.keyboardControl(this.deviceId, 9);
         break;
      case 3:
         this.logic.keyboardControl(this.deviceId, 10);
         break;
      case 4:
         this.logic.keyboardControl(this.deviceId, 11);
         break;
      case 5:
         this.logic.keyboardControl(this.deviceId, 12);
         break;
      case 6:
         this.logic.keyboardControl(this.deviceId, 13);
         break;
      case 7:
         this.logic.keyboardControl(this.deviceId, 14);
         break;
      case 8:
         this.logic.keyboardControl(this.deviceId, 15);
         break;
      case 9:
         this.logic.keyboardControl(this.deviceId, 16);
         break;
      default:
         break;
      }
   }

   /**
    * Each single-key sender from here passes one fixed Logic key code for the current deviceId.
    * They need no checks because the keypad only calls them from clicks.
    */
   public void sendFnKey() {
      this.logic.keyboardControl(this.deviceId, 30);
   }

   public void sendEnterKey() {
      this.logic.keyboardControl(this.deviceId, 1);
   }

   public void sendEscKey() {
      this.logic.keyboardControl(this.deviceId, 2);
   }

   public void send10PlusKey() {
      this.logic.keyboardControl(this.deviceId, 40);
   }

   public void sendTurnLeftKey() {
      this.logic.keyboardControl(this.deviceId, 38);
   }

   public void sendTurnRightKey() {
      this.logic.keyboardControl(this.deviceId, 39);
   }

   public void sendBackspaceKey() {
      this.logic.keyboardControl(this.deviceId, 42);
   }

   /**
    * Acts only on negative states: it hides the spinner, shows the text for the code, then shows
    * the refresh button. The codes are -1 P2P error, -2 or -3 device failure, -11 login failed,
    * -12 timeout, -21 password error, -22 locked, -23 no user and -24 already logged in. Other
    * negative codes show no text but still show refresh; zero and positive states change nothing.
    */
   private void handleLoginState(int state) {
      Log.d("VssMobile", "登录状态 = " + state);
      if(state < 0) {
         this.hideProgress();
         if(state == -1) {
            this.showDetailText(R.string.playerview_detailtext_P2PError);
         } else if(state != -2 && state != -3) {
            if(state == -11) {
               this.showDetailText(R.string.playerview_detailtext_loginFailed);
            } else if(state == -12) {
               this.showDetailText(R.string.playerview_detailtext_devTimeout);
            } else if(state == -21) {
               this.showDetailText(R.string.playerview_detailtext_pwdError);
            } else if(state == -22) {
               this.showDetailText(R.string.playerview_detailtext_devLock);
            } else if(state == -23) {
               this.showDetailText(R.string.playerview_detailtext_devNoUser);
            } else if(state == -24) {
               this.showDetailText(R.string.playerview_detailtext_devLogged);
            }
         } else {
            this.showDetailText(R.string.playerview_detailtext_devFailed);
         }

         this.onPreviewEnd();
      }
   }

   /**
    * Follows the same pattern for the connection state: -1 shows the P2P error, -12 the channel
    * timeout, and -2, -3, -11 and -21 the channel failure. Every negative state ends with the
    * refresh button.
    */
   private void handleConnectState(int state) {
      Log.d("VssMobile", "辅连接请求状态 = " + state);
      if(state < 0) {
         this.hideProgress();
         if(state == -1) {
            this.showDetailText(R.string.playerview_detailtext_P2PError);
         } else if(state != -2 && state != -3) {
            if(state == -11) {
               this.showDetailText(R.string.playerview_detailtext_chnFailed);
            } else if(state == -12) {
               this.showDetailText(R.string.playerview_detailtext_chnTimeout);
            } else if(state == -21) {
               this.showDetailText(R.string.playerview_detailtext_chnFailed);
            }
         } else {
            this.showDetailText(R.string.playerview_detailtext_chnFailed);
         }

         this.onPreviewEnd();
      }
   }

   private void showUnsupportedRemote() {
      this.showDetailText(R.string.playerview_detailtext_devNonsupportRemotePlayer);
   }

   /**
    * Unlike the two handlers above, this one hides the spinner for every state, so state 0 from
    * applyChannelSplit just clears it. For negative states, -1, -2, -11 and -21 show channel
    * failure, -12 the timeout, and -31 a toast plus the add button so another device can be
    * picked. All negatives then show refresh.
    */
   private void handleVideoRequestState(int state) {
      Log.d("VssMobile", "请求零通道视频数据状态 = " + state);
      this.hideProgress();
      if(state < 0) {
         if(state != -1 && state != -2 && state != -11) {
            if(state == -12) {
               this.showDetailText(R.string.playerview_detailtext_chnTimeout);
            } else if(state == -21) {
               this.showDetailText(R.string.playerview_detailtext_chnFailed);
            } else if(state == -31) {
               Toast.makeText(this, R.string.playerview_detailtext_devNoRemote, Toast.LENGTH_SHORT).show();
               this.addButton.setVisibility(0);
            }
         } else {
            this.showDetailText(R.string.playerview_detailtext_chnFailed);
         }

         this.onPreviewEnd();
      }
   }

   private void onPreviewReady() {
      // Visibility 0 is VISIBLE. Message 1 calls this when a start or switch begins.
      this.progressBar.setVisibility(0);
   }

   private void hideProgress() {
      // Visibility 8 is GONE, which also removes the spinner from the layout.
      this.progressBar.setVisibility(8);
   }

   private void onPreviewEnd() {
      // Shows the refresh button so the user can retry through refreshPreview after a failure.
      this.refreshButton.setVisibility(0);
   }

   private void hideRefreshButton() {
      this.refreshButton.setVisibility(8);
   }

   private void showDetailText(int resId) {
      this.detailText.setVisibility(0);
      this.detailText.setText(resId);
   }

   private void hideDetailText() {
      this.detailText.setVisibility(8);
   }

   /**
    * true returns to the no-device state with display state 0. false hides the add button, shows
    * the spinner and refresh button, and sets display state 1; the message 2 that follows a
    * successful start hides the spinner and refresh button again.
    */
   private void updatePreviewControls(boolean showAdd) {
      if(showAdd) {
         this.addButton.setVisibility(0);
         this.hideProgress();
         this.hideRefreshButton();
         this.hideDetailText();
         this.playController.setDisplayState(0);
      } else {
         this.addButton.setVisibility(8);
         this.onPreviewReady();
         this.onPreviewEnd();
         this.playController.setDisplayState(1);
      }
   }

   /**
    * Because this runs on the main thread, the messages it posts are handled after it returns, in
    * the order posted. It stores deviceId as the record type of the PlayWindow's channel info when
    * one exists, starts the multi-preview and reads the control ability. A non-negative status
    * switches to the playing state. A negative status stops the preview and is reported through
    * handleVideoRequestState.
    */
   private void startPreviewInternal(int mode) {
      HandlerUtils.send(this.stateHandler, 1);
      this.idle = false;
      this.previewStatus = 1;
      if(this.playController != null && this.playController.getChannelInfo() != null) {
         this.playController.getChannelInfo().setRecordType(this.deviceId);
      }

      if(!this.deviceAvailable) {
         Message message = new Message();
         message.what = 5;
         Bundle bundle = new Bundle();
         bundle.putInt("state", -31);
         message.setData(bundle);
         HandlerUtils.send(this.stateHandler, message);
      } else {
         if(!this.closing) {
            this.previewStatus = this.logic.startMultiPreview(this.deviceId, true);
            LOGIC_INT ability = new LOGIC_INT();
            this.logic.getControlAbility(this.deviceId, ability);
            // Ability 1 enables both keyboard buttons, the keyboard dialog and tap forwarding. Any
            // other value disables them and shows the grey icons.
            if(ability.value == 1) {
               this.keyboardEnabled = true;
               this.landKeyboardButton.setEnabled(true);
               this.keyboardButton.setEnabled(true);
               this.landKeyboardButton.setImageResource(R.drawable.selector_img_remote_keyboard);
               this.keyboardButton.setImageResource(R.drawable.selector_img_remote_keyboard);
            } else {
               this.keyboardEnabled = false;
               this.landKeyboardButton.setEnabled(false);
               this.keyboardButton.setEnabled(false);
               this.landKeyboardButton.setImageResource(R.drawable.remote_keyboard_gray);
               this.keyboardButton.setImageResource(R.drawable.remote_keyboard_gray);
            }

            Log.d("RemotePlayer", "m_status:" + this.previewStatus);
            if(this.previewStatus >= 0) {
               this.updatePreviewControls(false);
            }

            if(this.previewStatus >= 0) {
               HandlerUtils.send(this.stateHandler, 2);
               // The split buttons become usable only after a successful start.
               this.switchReady = true;
            } else {
               this.logic.stopMultiPreview(this.deviceId);
               // The start result is the video-request state (-21: no remote desktop).
               Message message = this.stateHandler.obtainMessage(5);
               message.getData().putInt("state", this.previewStatus);
               HandlerUtils.send(this.stateHandler, message);
            }
         }

         this.idle = true;
      }
   }

   /**
    * Split 0 shows all four icons plain. Split 1, 4, 9 or 16 uses the _c drawable for that button
    * and plain ones for the rest. Any other value leaves the icons as they are.
    */
   private void updateChannelIcons(int split) {
      switch(split) {
      case 0:
         this.channel1Button.setImageResource(R.drawable.channelx1);
         this.channel4Button.setImageResource(R.drawable.channelx4);
         this.channel9Button.setImageResource(R.drawable.channelx9);
         this.channel16Button.setImageResource(R.drawable.channelx16);
         break;
      case 1:
         this.channel1Button.setImageResource(R.drawable.channelx1_c);
         this.channel4Button.setImageResource(R.drawable.channelx4);
         this.channel9Button.setImageResource(R.drawable.channelx9);
         this.channel16Button.setImageResource(R.drawable.channelx16);
         break;
      case 4:
         this.channel1Button.setImageResource(R.drawable.channelx1);
         this.channel4Button.setImageResource(R.drawable.channelx4_c);
         this.channel9Button.setImageResource(R.drawable.channelx9);
         this.channel16Button.setImageResource(R.drawable.channelx16);
         break;
      case 9:
         this.channel1Button.setImageResource(R.drawable.channelx1);
         this.channel4Button.setImageResource(R.drawable.channelx4);
         this.channel9Button.setImageResource(R.drawable.channelx9_c);
         this.channel16Button.setImageResource(R.drawable.channelx16);
         break;
      case 16:
         this.channel1Button.setImageResource(R.drawable.channelx1);
         this.channel4Button.setImageResource(R.drawable.channelx4);
         this.channel9Button.setImageResource(R.drawable.channelx9);
         this.channel16Button.setImageResource(R.drawable.channelx16_c);
         break;
      default:
         break;
      }
   }

   /**
    * A frame with both dimensions positive updates the stored video size. A frame with a zero or
    * negative size is drawn at the last stored size, and nothing is drawn while the stored size
    * has a zero dimension. Example: a 1280 × 720 frame stores 1280 and 720, and a following 0 × 0
    * frame is still drawn at 1280 × 720.
    */
   private void renderFrame(PlayWindow window, byte[] yPlane, byte[] uPlane, byte[] vPlane, int width, int height, int frameType) {
      if(width > 0 && height > 0) {
         window.setVideoWidth(width);
         window.setVideoHeight(height);
      }

      if(window.getVideoWidth() != 0 && window.getVideoHeight() != 0) {
         // The render runs under the PlayWindow's frame lock so it does not overlap other users of
         // that lock. The width is also passed as the Y-plane stride.
         Lock lock = window.getFrameLock();
         lock.lock();
         window.getFrameRenderer().renderFrame(yPlane, uPlane, vPlane, window.getVideoWidth(), window.getVideoHeight(), window.getVideoWidth());
         lock.unlock();
      }
   }

   @Override
   public void onMultiPreviewDecoderYUV(int handle, LOGIC_VFRAME_INFO info, byte[] yPlane, byte[] uPlane, byte[] vPlane) {
      int width = info.width;
      int height = info.height;
      int frameType = info.frameType;
      // After closePlayer sets closing, frames are dropped instead of being drawn into a finishing
      // activity.
      if(!this.closing) {
         this.renderFrame(this.playController, yPlane, uPlane, vPlane, width, height, frameType);
      }
   }

   @Override
   public void onMultiPreviewVideo(int handle, LOGIC_VFRAME_INFO info, byte[] data) {
      // This callback only logs; all drawing comes from the YUV callback above.
      Log.i("RemotePlayer", "onMultiPreviewVideo");
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      // Re-lays out for the new orientation without restarting the preview.
      this.applyOrientation(newConfig.orientation);
      super.onConfigurationChanged(newConfig);
   }

   /**
    * Portrait (1) shows the title bar, device name, portrait keypad and split buttons and leaves
    * fullscreen. Any other value hides these, shows the landscape keypad, removes the play view's
    * padding and sets the fullscreen flag 1024.
    */
   private void applyOrientation(int newOrientation) {
      if(newOrientation == 1) {
         this.deviceInfoText.setVisibility(0);
         this.navigationBar.setVisibility(0);
         this.portKeypadLayout.setVisibility(0);
         this.landKeypadLayout.setVisibility(8);
         this.windowCheckLayout.setVisibility(0);
         this.playView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.white_border));
         this.getWindow().clearFlags(1024);
      } else {
         this.navigationBar.setVisibility(8);
         this.deviceInfoText.setVisibility(8);
         this.portKeypadLayout.setVisibility(8);
         this.landKeypadLayout.setVisibility(0);
         this.windowCheckLayout.setVisibility(8);
         this.playView.setPadding(0, 0, 0, 0);
         this.getWindow().addFlags(1024);
      }

      // The view is reset only when it is zoomed on both axes, so a zoom laid out for the old
      // shape does not carry over.
      if(this.playController != null && this.playController.getYuvRenderer() != null) {
         YuvFrameRenderer yuvRenderer = this.playController.getYuvRenderer();
         if(yuvRenderer.scaleX != yuvRenderer.minScaleX && yuvRenderer.scaleY != yuvRenderer.minScaleY) {
            this.playController.getYuvRenderer().resetView();
         }
      }

      this.orientation = newOrientation;
      // An open keyboard dialog is stretched to the new screen width with wrap-content height. It
      // is anchored at the bottom (gravity 80) in portrait and the top (gravity 48) in landscape.
      if(this.keyboardDialog != null && this.keyboardDialog.isShowing()) {
         this.screenWidth = this.windowManager.getDefaultDisplay().getWidth();
         Window window = this.keyboardDialog.getWindow();
         WindowManager.LayoutParams attributes = window.getAttributes();
         attributes.width = this.screenWidth;
         attributes.height = -2;
         if(this.orientation == 1) {
            attributes.gravity = 80;
         } else if(this.orientation == 2) {
            attributes.gravity = 48;
         }

         window.setAttributes(attributes);
      }
   }

   /**
    * Builds a full-width text-entry dialog whose confirmed text goes to the device through
    * controlTextInput.
    */
   private void showKeyboardDialog() {
      this.screenWidth = this.windowManager.getDefaultDisplay().getWidth();
      AlertDialog dialog = (new AlertDialog.Builder(this.context, R.style.remote_keyboard_dialog)).create();
      View dialogView = LayoutInflater.from(this).inflate(R.layout.remote_keyboard_dialog, null);
      final EditText inputText = (EditText)dialogView.findViewById(R.id.input_text);
      // The dialog is shown before its window attributes and content are set, because those apply
      // to the window that show creates.
      dialog.show();
      Window window = dialog.getWindow();
      WindowManager.LayoutParams attributes = window.getAttributes();
      attributes.width = this.screenWidth;
      attributes.height = -2;
      if(this.orientation == 1) {
         attributes.gravity = 80;
      } else if(this.orientation == 2) {
         attributes.gravity = 48;
      }

      // IME option 268435456 is IME_FLAG_NO_EXTRACT_UI, which keeps the full-screen extract editor
      // from covering the video in landscape.
      inputText.setImeOptions(268435456);
      window.setAttributes(attributes);
      window.setDimAmount(0.7F);
      dialog.setContentView(dialogView);
      // Clears FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM (131080) so the EditText inside the
      // AlertDialog can receive the soft keyboard. Soft input mode 4 asks for the keyboard to be
      // visible.
      dialog.getWindow().clearFlags(131080);
      window.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.remote_keyboard_dialog_background));
      dialog.getWindow().setSoftInputMode(4);
      this.keyboardDialog = dialog;
      (new Timer()).schedule(new TimerTask() {
         @Override
         public void run() {
            RemotePlayerActivity.this.showSoftKeyboard(inputText);
         }
      }, 300L);
      ((TextView)dialogView.findViewById(R.id.confirm)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            String text = inputText.getText().toString();
            // Blank or whitespace-only text sends nothing, and so does a missing device (deviceId
            // 0 or less). The dialog closes in every case.
            if(!text.trim().equals("") && RemotePlayerActivity.this.deviceId > 0) {
               RemotePlayerActivity.this.logic.controlTextInput(RemotePlayerActivity.this.deviceId, text);
            }

            RemotePlayerActivity.this.keyboardDialog.dismiss();
         }
      });
      ((TextView)dialogView.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            RemotePlayerActivity.this.keyboardDialog.dismiss();
         }
      });
   }

   private void showSoftKeyboard(EditText editText) {
      // The EditText is made focusable and focused first, because InputMethodManager shows the
      // keyboard only for the view holding input focus.
      if(editText != null) {
         editText.setFocusable(true);
         editText.setFocusableInTouchMode(true);
         editText.requestFocus();
         ((InputMethodManager)editText.getContext().getSystemService("input_method")).showSoftInput(editText, 0);
      }
   }

   /**
    * Euclidean distance between pointers 0 and 1. For example, (100, 100) and (160, 180) give dx
    * 60, dy 80 and distance 100. With one pointer, reading index 1 throws, the exception is
    * printed and 0 is returned, which keeps pinch mode from starting.
    */
   private float getPinchDistance(MotionEvent event) {
      float distance;
      try {
         double dx = event.getX(0) - event.getX(1);
         double dy = event.getY(0) - event.getY(1);
         distance = (float)Math.sqrt(dx * dx + dy * dy);
      } catch (Exception e) {
         e.printStackTrace();
         distance = 0.0F;
      }

      return distance;
   }

   // Maps a touch point on the zoomed view to device screen coordinates and sends a mouse click
   private void sendVideoClick(GLSurfaceView view, float x, float y, int clickType) {
      YuvFrameRenderer yuvRenderer = this.playController.getYuvRenderer();
      float viewWidth = (float)view.getWidth();
      float viewHeight = (float)view.getHeight();
      // zoomX and zoomY are how far the renderer is zoomed beyond its minimum. halfSpan is derived
      // from zoomY alone and serves both axes, and the pan angles shift the visible origin within
      // 2 × halfSpan.
      float zoomX = yuvRenderer.scaleX - yuvRenderer.minScaleX;
      float zoomY = yuvRenderer.scaleY - yuvRenderer.minScaleY;
      float halfSpan = zoomY / yuvRenderer.minScaleY / 2.0F;
      float offsetY = halfSpan + yuvRenderer.yAngle;
      float offsetX = halfSpan - yuvRenderer.xAngle;
      float scaledWidth;
      float scaledHeight;
      // Zoom is modelled as 10% growth per step, with one step for each 0.1 of zoomX rounded up.
      // For example, zoomX 0.25 gives 3 steps and a scaled width of 1.1³ = 1.331 times the view.
      if(zoomX > 0.0F && zoomY > 0.0F) {
         int step = 0;
         scaledWidth = viewWidth;
         scaledHeight = viewHeight;
         while((float)step < 10.0F * zoomX) {
            step++;
            scaledHeight = (float)(scaledHeight + scaledHeight * 0.1);
            scaledWidth = (float)(scaledWidth + scaledWidth * 0.1);
         }
      } else {
         scaledHeight = viewHeight;
         scaledWidth = viewWidth;
      }

      // originX and originY place the visible window's start as a fraction of 2 × halfSpan in
      // video coordinates. They only matter when zoomed, because (scaled − view) / scaled is 0
      // otherwise.
      int originX = (int)(offsetX / (2.0F * halfSpan) * (float)this.videoWidth);
      int originY = (int)(offsetY / (2.0F * halfSpan) * (float)this.videoHeight);
      float finalWidth = (float)originX * ((scaledWidth - viewWidth) / scaledWidth);
      float finalHeight = (float)originY * ((scaledHeight - viewHeight) / scaledHeight);
      // Unzoomed example: a 1080-wide view tapped at x 540 gives 540 / 1080 × 8192 = 4096. Zoomed
      // example: view 1000, 3 steps (scaled 1331), xAngle 0 so originX 4096, tap at x 500. That
      // gives 0.7513 × 0.5 × 8192 ≈ 3077, plus 4096 × 331 / 1331 ≈ 1018.6 less a fortieth ≈ 993,
      // for 4070. Y uses the same form but subtracts a twentieth.
      int relativeX = (int)(viewWidth / scaledWidth * (x / viewWidth) * (float)this.videoWidth + (finalWidth - finalWidth / 40.0F));
      int relativeY = (int)(viewHeight / scaledHeight * (y / viewHeight) * (float)this.videoHeight + (finalHeight - finalHeight / 20.0F));
      Log.i("RemotePLayerActivity", "clickVideo()  relativeX： " + relativeX + " relativeY: " + relativeY + " finalWidth: " + finalWidth + " finalHeight: " + finalHeight);
      // Gesture 1 (tap) sends button 0, 3 (double tap) button 2 and 4 (long press) button 1. Modes
      // 0 and 2 send nothing.
      if(clickType == 1) {
         this.logic.controlMouseClick(this.deviceId, 0, relativeX, relativeY);
      } else if(clickType == 3) {
         this.logic.controlMouseClick(this.deviceId, 2, relativeX, relativeY);
      } else if(clickType == 4) {
         this.logic.controlMouseClick(this.deviceId, 1, relativeX, relativeY);
      }
   }

   /**
    * True when the finger stayed within 20 px on each axis and at least timeout ms have passed
    * since the down event. With the 500 ms timeout, a move at 520 ms and 5 px qualifies; one at
    * 480 ms does not.
    */
   private boolean isLongPress(float startX, float startY, float endX, float endY, long downTime, long eventTime, long timeout) {
      float dx = Math.abs(endX - startX);
      float dy = Math.abs(endY - startY);
      return dx <= 20.0F && dy <= 20.0F && eventTime - downTime >= timeout;
   }

   @Override
   protected void onRestart() {
      // Returning from another activity resets any zoom or pan. A failure there is only printed,
      // so the restart still goes through.
      try {
         if(this.playController != null && this.playController.getYuvRenderer() != null) {
            this.playController.getYuvRenderer().resetView();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      super.onRestart();
   }

   /**
    * The split buttons act only once switchReady is true and a device is loaded (deviceId above
    * 0). The clicked button's split goes to requestChannelSplit.
    */
   private class ChannelClickListener implements View.OnClickListener {
      @Override
      public void onClick(View view) {
         if(RemotePlayerActivity.this.switchReady) {
            switch(view.getId()) {
            case R.id.zeroview_control_1:
               if(RemotePlayerActivity.this.deviceId > 0) {
                  RemotePlayerActivity.this.requestChannelSplit(1);
               }
               break;
            case R.id.zeroview_control_4:
               if(RemotePlayerActivity.this.deviceId > 0) {
                  RemotePlayerActivity.this.requestChannelSplit(4);
               }
               break;
            case R.id.zeroview_control_9:
               if(RemotePlayerActivity.this.deviceId > 0) {
                  RemotePlayerActivity.this.requestChannelSplit(9);
               }
               break;
            case R.id.zeroview_control_16:
               if(RemotePlayerActivity.this.deviceId > 0) {
                  RemotePlayerActivity.this.requestChannelSplit(16);
               }
               break;
            default:
               break;
            }
         }
      }
   }

   /**
    * Turns touches into gestureMode changes in the activity's shared fields. A down starts a drag
    * (1) or completes a double tap (3), a second finger more than 10 px away starts a pinch (2), a
    * still hold of 500 ms becomes a long press (4), and lifting a pointer ends the pinch (0). Taps
    * go through touchHandler so a single tap can be cancelled when a double tap follows.
    */
   private class GestureTouchListener implements View.OnTouchListener {
      private final long longPressTimeout;
      /**
       * longPressFired records a detected hold in the current gesture, and longPressSent records
       * that its click went out. Both clear on ACTION_UP.
       */
      private boolean longPressFired = false;
      private boolean longPressSent = false;
      /**
       * Counts downs toward a double tap. It returns to 0 after a double tap, or to 1 when the
       * second down is too late or too far away.
       */
      private int count = 0;
      private long firstTapTime = 0L;
      private long secondTapTime = 0L;

      private GestureTouchListener() {
         this.longPressTimeout = 500L;
      }

      @Override
      public boolean onTouch(View view, MotionEvent event) {
         switch(event.getAction()) {
         case 0:
            RemotePlayerActivity.this.gestureMode = 1;
            RemotePlayerActivity.this.touchDownX = event.getX();
            RemotePlayerActivity.this.touchDownY = event.getY();
            ++this.count;
            if(1 == this.count) {
               this.firstTapTime = System.currentTimeMillis();
            } else if(2 == this.count) {
               this.secondTapTime = System.currentTimeMillis();
               // A second down within 350 ms of the first makes a double tap if it is no more than
               // 20 px right of or below the previous release point, which lastX and lastY still
               // hold. Otherwise this down becomes the new first tap.
               if(this.secondTapTime - this.firstTapTime < 350L && RemotePlayerActivity.this.touchDownX - RemotePlayerActivity.this.lastX <= 20.0F && RemotePlayerActivity.this.touchDownY - RemotePlayerActivity.this.lastY <= 20.0F) {
                  RemotePlayerActivity.this.gestureMode = 3;
                  this.count = 0;
                  this.firstTapTime = 0L;
               } else {
                  this.firstTapTime = this.secondTapTime;
                  this.count = 1;
               }

               this.secondTapTime = 0L;
            }

            // lastX and lastY now hold the down point. ACTION_UP and the long-press test measure
            // movement from here.
            RemotePlayerActivity.this.lastX = RemotePlayerActivity.this.touchDownX;
            RemotePlayerActivity.this.lastY = RemotePlayerActivity.this.touchDownY;
            break;
         // ACTION_UP first clamps the rotation when the renderer is in display mode 1 and view
         // mode 0, then decides whether the gesture was a tap.
         case 1: {
            if(RemotePlayerActivity.this.playController != null && RemotePlayerActivity.this.playController.getYuvRenderer() != null) {
               YuvFrameRenderer yuvRenderer = RemotePlayerActivity.this.playController.getYuvRenderer();
               if(yuvRenderer.getDisplayMode() == 1 && yuvRenderer.getViewMode() == 0) {
                  // The clamp widens with zoom: scaleX 2.5 gives 70 and scaleX 1.2 gives 40.
                  if(yuvRenderer.scaleX > 4.0F) {
                     RemotePlayerActivity.this.zoomLimit = 85.0F;
                  } else if(yuvRenderer.scaleX > 3.0F) {
                     RemotePlayerActivity.this.zoomLimit = 80.0F;
                  } else if(yuvRenderer.scaleX > 2.0F) {
                     RemotePlayerActivity.this.zoomLimit = 70.0F;
                  } else if(yuvRenderer.scaleX > 1.5) {
                     RemotePlayerActivity.this.zoomLimit = 60.0F;
                  } else {
                     RemotePlayerActivity.this.zoomLimit = 40.0F;
                  }

                  // Rotation beyond ±zoomLimit is pulled back to the limit. In the branches that
                  // test for it, an x clamp with a limit of 70 or more first lowers the limit to
                  // 40. Example: limit 70, y 90 and x −80 end as y 70 and x −40. The lone
                  // positive-x branch clamps at the current limit.
                  if(yuvRenderer.yRotation > RemotePlayerActivity.this.zoomLimit) {
                     yuvRenderer.yRotation = RemotePlayerActivity.this.zoomLimit;
                     if(yuvRenderer.xRotation < -RemotePlayerActivity.this.zoomLimit) {
                        if(RemotePlayerActivity.this.zoomLimit >= 70.0F) {
                           RemotePlayerActivity.this.zoomLimit = 40.0F;
                        }

                        yuvRenderer.xRotation = -RemotePlayerActivity.this.zoomLimit;
                     }

                     if(yuvRenderer.xRotation > RemotePlayerActivity.this.zoomLimit) {
                        if(RemotePlayerActivity.this.zoomLimit >= 70.0F) {
                           RemotePlayerActivity.this.zoomLimit = 40.0F;
                        }

                        yuvRenderer.xRotation = RemotePlayerActivity.this.zoomLimit;
                     }
                  } else if(yuvRenderer.yRotation < -RemotePlayerActivity.this.zoomLimit) {
                     yuvRenderer.yRotation = -RemotePlayerActivity.this.zoomLimit;
                     if(yuvRenderer.xRotation > RemotePlayerActivity.this.zoomLimit) {
                        if(RemotePlayerActivity.this.zoomLimit >= 70.0F) {
                           RemotePlayerActivity.this.zoomLimit = 40.0F;
                        }

                        yuvRenderer.xRotation = RemotePlayerActivity.this.zoomLimit;
                     }

                     if(yuvRenderer.xRotation < -RemotePlayerActivity.this.zoomLimit) {
                        if(RemotePlayerActivity.this.zoomLimit >= 70.0F) {
                           RemotePlayerActivity.this.zoomLimit = 40.0F;
                        }

                        yuvRenderer.xRotation = -RemotePlayerActivity.this.zoomLimit;
                     }
                  } else if(yuvRenderer.xRotation > RemotePlayerActivity.this.zoomLimit) {
                     yuvRenderer.xRotation = RemotePlayerActivity.this.zoomLimit;
                  } else if(yuvRenderer.xRotation < -RemotePlayerActivity.this.zoomLimit) {
                     if(RemotePlayerActivity.this.zoomLimit >= 70.0F) {
                        RemotePlayerActivity.this.zoomLimit = 40.0F;
                     }

                     yuvRenderer.xRotation = -RemotePlayerActivity.this.zoomLimit;
                  }
               }
            }

            // prevScale catches up to scale, so the next pinch multiplies from here.
            RemotePlayerActivity.this.prevScale = RemotePlayerActivity.this.scale;
            float upX = event.getX();
            float upY = event.getY();
            float dx = Math.abs(upX - RemotePlayerActivity.this.lastX);
            float dy = Math.abs(upY - RemotePlayerActivity.this.lastY);
            RemotePlayerActivity.this.lastX = upX;
            RemotePlayerActivity.this.lastY = upY;
            // Counts as a tap only if the finger moved at most 20 px since the down, control is
            // enabled and no long press fired. A double tap cancels the pending single tap and
            // sends at once; a single tap waits 400 ms. Example: a release at 0 ms queues a tap
            // for 400 ms; a second down at 300 ms sets mode 3, and its release removes the queued
            // tap and sends the double tap.
            if(dx <= 20.0F && dy <= 20.0F && RemotePlayerActivity.this.keyboardEnabled && !this.longPressFired) {
               if(RemotePlayerActivity.this.gestureMode == 3) {
                  RemotePlayerActivity.this.touchHandler.removeMessages(1);
                  RemotePlayerActivity.this.touchHandler.sendEmptyMessage(2);
               } else {
                  RemotePlayerActivity.this.touchHandler.sendEmptyMessageDelayed(1, 400L);
               }
            }

            // Resets the long-press state so the next gesture can fire again.
            if(this.longPressFired) {
               this.longPressFired = false;
               this.longPressSent = false;
            }

            RemotePlayerActivity.this.touchDownX = event.getX();
            RemotePlayerActivity.this.touchDownY = event.getY();
            break;
         }
         // ACTION_MOVE. touchDownX and touchDownY hold the previous event's position, so pan
         // deltas are per event rather than measured from the original down.
         case 2: {
            if(RemotePlayerActivity.this.playController != null && RemotePlayerActivity.this.playController.getYuvRenderer() != null) {
               YuvFrameRenderer yuvRenderer = RemotePlayerActivity.this.playController.getYuvRenderer();
               if(RemotePlayerActivity.this.gestureMode == 1) {
                  float deltaY = event.getY() - RemotePlayerActivity.this.touchDownY;
                  yuvRenderer.applyPanDelta(yuvRenderer, event.getX() - RemotePlayerActivity.this.touchDownX, deltaY);
               } else if(RemotePlayerActivity.this.gestureMode == 2) {
                  // During a pinch, scale follows the ratio to lastPinchDistance whenever the
                  // fingers are more than 10 px apart.
                  float distance = RemotePlayerActivity.this.getPinchDistance(event);
                  if(distance > 10.0F) {
                     RemotePlayerActivity.this.scale = RemotePlayerActivity.this.prevScale * (double)(distance / RemotePlayerActivity.this.lastPinchDistance);
                  }

                  float pinchDelta = distance - RemotePlayerActivity.this.lastPinchDistance;
                  // Steps only on changes of more than 5 px from lastPinchDistance, which is
                  // updated only after a step, so slow motion accumulates. For example, 200 to 204
                  // does nothing; then 207 zooms in by 0.1 and 207 becomes the new reference.
                  if(pinchDelta != 0.0F && Math.abs(pinchDelta) > 5.0F) {
                     if(pinchDelta > 0.0F) {
                        // Zoom-in stops once one more step would reach three times the minimum
                        // scale.
                        if(yuvRenderer.scaleY + RemotePlayerActivity.this.zoomStep < yuvRenderer.minScaleY * 3.0F) {
                           yuvRenderer.scaleX += RemotePlayerActivity.this.zoomStep;
                           yuvRenderer.scaleY += RemotePlayerActivity.this.zoomStep;
                           float deltaY = event.getY() - RemotePlayerActivity.this.touchDownY;
                           yuvRenderer.applyPanDelta(yuvRenderer, event.getX() - RemotePlayerActivity.this.touchDownX, deltaY);
                        }
                     } else if(yuvRenderer.scaleX <= yuvRenderer.minScaleX) {
                        yuvRenderer.xAngle = 0.0F;
                        yuvRenderer.yAngle = 0.0F;
                        yuvRenderer.scaleX = yuvRenderer.minScaleX;
                        yuvRenderer.scaleY = yuvRenderer.minScaleY;
                     } else {
                        if((RemotePlayerActivity.this.zoomDelta > RemotePlayerActivity.this.zoomLimit || RemotePlayerActivity.this.zoomDelta < -RemotePlayerActivity.this.zoomLimit) && (RemotePlayerActivity.this.zoomLimit == 3.0F || RemotePlayerActivity.this.zoomLimit == 1.5)) {
                           yuvRenderer.xAngle = 0.0F;
                           yuvRenderer.yAngle = 0.0F;
                           yuvRenderer.scaleX = yuvRenderer.minScaleX;
                           yuvRenderer.scaleY = yuvRenderer.minScaleY;
                           RemotePlayerActivity.this.zoomDelta = 0.0F;
                        }

                        yuvRenderer.shrinkToBounds(yuvRenderer, pinchDelta, RemotePlayerActivity.this.zoomStep);
                     }

                     RemotePlayerActivity.this.lastPinchDistance = RemotePlayerActivity.this.getPinchDistance(event);
                     yuvRenderer.refresh();
                  }
               }

               // Long presses are checked only on move events and not during a double tap. Here
               // lastX and lastY are still the down point.
               if(!this.longPressFired && RemotePlayerActivity.this.gestureMode != 3) {
                  this.longPressFired = RemotePlayerActivity.this.isLongPress(RemotePlayerActivity.this.lastX, RemotePlayerActivity.this.lastY, event.getX(), event.getY(), event.getDownTime(), event.getEventTime(), 500L);
               }

               // The long-press click is sent once per hold, never during a pinch, and only with
               // control enabled. It goes out immediately at the down point with mode 4.
               if(this.longPressFired && !this.longPressSent && RemotePlayerActivity.this.gestureMode != 2 && RemotePlayerActivity.this.keyboardEnabled) {
                  this.longPressSent = true;
                  RemotePlayerActivity.this.gestureMode = 4;
                  RemotePlayerActivity.this.sendVideoClick(RemotePlayerActivity.this.surfaceView, RemotePlayerActivity.this.lastX, RemotePlayerActivity.this.lastY, RemotePlayerActivity.this.gestureMode);
                  Log.i("RemotePlayerActivity", " onTouch() 长按...");
               }
            }

            RemotePlayerActivity.this.touchDownX = event.getX();
            RemotePlayerActivity.this.touchDownY = event.getY();
            if(RemotePlayerActivity.this.scale < 1.0) {
               RemotePlayerActivity.this.scale = 1.0;
            }
            break;
         }
         // Action 5 is a pointer going down with pointer index 0, and 261 is the same action with
         // index 1. Either one becomes a pinch, with the current spacing as reference, when the
         // fingers are more than 10 px apart.
         case 5:
         case 261:
            RemotePlayerActivity.this.touchDownX = event.getX();
            RemotePlayerActivity.this.touchDownY = event.getY();
            RemotePlayerActivity.this.lastPinchDistance = RemotePlayerActivity.this.getPinchDistance(event);
            if(RemotePlayerActivity.this.lastPinchDistance > 10.0F) {
               RemotePlayerActivity.this.gestureMode = 2;
            }
            break;
         // Action 6 is a non-last pointer lifting with pointer index 0; mode 0 stops panning until
         // the next ACTION_DOWN. A lift with another pointer index has a different action value
         // and falls to default.
         case 6:
            RemotePlayerActivity.this.touchDownX = event.getX();
            RemotePlayerActivity.this.touchDownY = event.getY();
            RemotePlayerActivity.this.gestureMode = 0;
            break;
         default:
            break;
         }

         // Consumes every event so the surface keeps receiving the rest of each gesture after its
         // down.
         return true;
      }
   }

   /**
    * Handles every keypad button in both layouts: an optional vibration, then the mapped Logic key
    * command, the keyboard dialog, the device picker, or a swap between the two keypad pages.
    */
   private class KeypadClickListener implements View.OnClickListener {
      @Override
      public void onClick(View view) {
         // Pattern {0, 150} starts at once and vibrates for 150 ms; the repeat index -1 means it
         // plays once.
         if(RemotePlayerActivity.this.vibrateOnClick == 1) {
            ((Vibrator)RemotePlayerActivity.this.getSystemService("vibrator")).vibrate(new long[]{0L, 150L}, -1);
         }

         switch(view.getId()) {
         case R.id.remoteplayer_add:
            RemotePlayerActivity.this.openDevicePicker();
            break;
         case R.id.remote_land_fn:
         case R.id.remoteplayer_fn:
            RemotePlayerActivity.this.sendFnKey();
            break;
         case R.id.remote_land_esc:
         case R.id.remoteplayer_esc:
            RemotePlayerActivity.this.sendEscKey();
            break;
         case R.id.remote_land_keyborad:
         case R.id.remoteplayer_keyboard:
            // The keyboard dialog opens only when the device reported control ability.
            if(RemotePlayerActivity.this.keyboardEnabled) {
               RemotePlayerActivity.this.showKeyboardDialog();
            }
            break;
         // The 123 and back buttons swap between the two keypad pages, menu01 and menu02.
         case R.id.remoteplayer_123:
            RemotePlayerActivity.this.menu01Layout.setVisibility(8);
            RemotePlayerActivity.this.menu02Layout.setVisibility(0);
            break;
         case R.id.remoteplayer_01:
            RemotePlayerActivity.this.sendDigitKey(1);
            break;
         case R.id.remoteplayer_06:
            RemotePlayerActivity.this.sendDigitKey(6);
            break;
         case R.id.remoteplayer_back:
            RemotePlayerActivity.this.menu01Layout.setVisibility(0);
            RemotePlayerActivity.this.menu02Layout.setVisibility(8);
            break;
         case R.id.remoteplayer_02:
            RemotePlayerActivity.this.sendDigitKey(2);
            break;
         case R.id.remoteplayer_07:
            RemotePlayerActivity.this.sendDigitKey(7);
            break;
         case R.id.remoteplayer_10plus:
            RemotePlayerActivity.this.send10PlusKey();
            break;
         case R.id.remoteplayer_03:
            RemotePlayerActivity.this.sendDigitKey(3);
            break;
         case R.id.remoteplayer_08:
            RemotePlayerActivity.this.sendDigitKey(8);
            break;
         case R.id.remoteplayer_turnleft:
            RemotePlayerActivity.this.sendTurnLeftKey();
            break;
         case R.id.remoteplayer_04:
            RemotePlayerActivity.this.sendDigitKey(4);
            break;
         case R.id.remoteplayer_09:
            RemotePlayerActivity.this.sendDigitKey(9);
            break;
         case R.id.remoteplayer_turnright:
            RemotePlayerActivity.this.sendTurnRightKey();
            break;
         case R.id.remoteplayer_05:
            RemotePlayerActivity.this.sendDigitKey(5);
            break;
         case R.id.remoteplayer_00:
            RemotePlayerActivity.this.sendDigitKey(0);
            break;
         case R.id.remoteplayer_backspace:
            RemotePlayerActivity.this.sendBackspaceKey();
            break;
         case R.id.remoteplayer_land_enter:
         case R.id.remoteplayer_enter:
            RemotePlayerActivity.this.sendEnterKey();
            break;
         case R.id.remoteplayer_land_up:
         case R.id.remoteplayer_up:
            RemotePlayerActivity.this.sendArrowKey(1);
            break;
         case R.id.remoteplayer_land_down:
         case R.id.remoteplayer_down:
            RemotePlayerActivity.this.sendArrowKey(2);
            break;
         case R.id.remoteplayer_land_left:
         case R.id.remoteplayer_left:
            RemotePlayerActivity.this.sendArrowKey(3);
            break;
         case R.id.remoteplayer_land_right:
         case R.id.remoteplayer_right:
            RemotePlayerActivity.this.sendArrowKey(4);
            break;
         default:
            break;
         }
      }
   }

   /**
    * The nav bar buttons are told apart by their view tag: 1 closes the player, 2 opens the device
    * picker, and any other tag is ignored.
    */
   private class NavBarClickListener implements View.OnClickListener {
      @Override
      public void onClick(View view) {
         switch(HandlerUtils.toInt(view.getTag(), 0)) {
         case 1:
            RemotePlayerActivity.this.closePlayer();
            break;
         case 2:
            RemotePlayerActivity.this.openDevicePicker();
            break;
         default:
            break;
         }
      }
   }

   /**
    * Retries the preview through refreshPreview; the switch on the view id matches only the
    * refresh button.
    */
   private class RefreshClickListener implements View.OnClickListener {
      @Override
      public void onClick(View view) {
         switch(view.getId()) {
         case R.id.remoteplayer_refresh:
            RemotePlayerActivity.this.refreshPreview();
            break;
         default:
            break;
         }
      }
   }
}
