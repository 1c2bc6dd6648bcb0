/*
 * Runs the app's home screen: it sends each home tile to its screen, starts the cloud or local
 * login at launch, and shows the login, avatar, alarm-push and unread-event state. Work that
 * blocks, such as login, downloads, uploads and database reads, runs on worker threads or in
 * DeviceManager, and its results come back as Messages to Handlers. Those Handlers then change
 * views and settings on the UI thread. Several static Handlers read static views and settings that
 * only onCreate assigns, so onCreate, with bindViews before init, has to run before any of them
 * fires. cloudLogin chains the login, the device refresh, a one-time offer to upload local P2P
 * devices, the avatar download and the fetch of remote settings. The push config is fetched in
 * init, parsed in userConfigHandler, and turned on or off by the bell button through
 * uploadAlarmConfig.
 */
package com.valbevan.vssmobile;

import P2P.SDK;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.LOGIC_DEVICE_STATE;
import com.valbevan.mobilelogic.LOGIC_SERVER_STATE;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.VssManager;
import com.valbevan.mobilelogic.VssManagerListener;
import com.valbevan.vssmobile.common.AppContext;
import com.valbevan.vssmobile.common.ProductType;
import com.valbevan.vssmobile.common.ToastUtils;
import com.valbevan.vssmobile.database.AppInfoDb;
import com.valbevan.vssmobile.database.DatabaseHelper;
import com.valbevan.vssmobile.database.DeviceInfoDbManager;
import com.valbevan.vssmobile.database.P2PDeviceDb;
import com.valbevan.vssmobile.database.PushSettingDb;
import com.valbevan.vssmobile.database.RealPlayInfoDbManager;
import com.valbevan.vssmobile.database.SettingDbManager;
import com.valbevan.vssmobile.database.StatisticsDb;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.device.ListenerManager;
import com.valbevan.vssmobile.event.EventActivity;
import com.valbevan.vssmobile.event.EventImages;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.model.DeviceSettings;
import com.valbevan.vssmobile.model.PushConfig;
import com.valbevan.vssmobile.home.devices.DeviceManageActivityTwo;
import com.valbevan.vssmobile.media.AlbumManager;
import com.valbevan.vssmobile.media.LocalAlbumActivity;
import com.valbevan.vssmobile.media.MediaStorage;
import com.valbevan.vssmobile.media.ThumbnailStorage;
import com.valbevan.vssmobile.playview.BackPlayerActivity;
import com.valbevan.vssmobile.playview.RealPlayerActivity;
import com.valbevan.vssmobile.playview.RemotePlayerActivity;
import com.valbevan.vssmobile.push.EventDetailActivity;
import com.valbevan.vssmobile.push.PushInitializer;
import com.valbevan.vssmobile.s3.DynamoDBManager;
import com.valbevan.vssmobile.s3.S3Client;
import com.valbevan.vssmobile.server.RemoteApi;
import com.valbevan.vssmobile.setting.SettingActivity;
import com.valbevan.vssmobile.sync.LogoutActivity;
import com.valbevan.vssmobile.utils.Analytics;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppEnv;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.utils.BitmapLoader;
import com.valbevan.vssmobile.utils.ConfigParser;
import com.valbevan.vssmobile.utils.CsvUtils;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.Logger;
import com.valbevan.vssmobile.utils.ScreenUtils;
import com.valbevan.vssmobile.view.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, LogicListener, VssManagerListener {
    /**
     * Local settings row with the push key, the push secret and the alarm state. onCreate loads
     * it, refreshAlarmState reloads it, and userConfigHandler writes parsed values into it and
     * saves it.
     */
    DeviceSettings alarmconfig = null;
    private static Logic logic;
    private static PushSettingDb cloudStore;
    /**
     * Raw push-config reply. The worker thread in init writes it, and userConfigHandler case 1
     * reads it after the message arrives. This field is the only channel between the two.
     */
    private String jsonResponse = "";
    /**
     * Analytics run. loginResultHandler starts it with mode 2 after the first login result, and
     * onKeyDown replaces it with a new run in mode 4 on exit.
     */
    private Analytics exitHelper;
    /**
     * Holds the geo and click records that checkNetworkState uploads over Wi-Fi and then clears.
     */
    private StatisticsDb statsStore;

    /**
     * Owner window for the P2P upload dialog in listDevicesHandler. If it is null, the dialog is
     * skipped, but the one-time sync flag has already been set.
     */
    public static MainActivity currentActivity;

    /**
     * Context for the static Handlers' toasts and database lookups. Both cloudLogin and onCreate
     * assign it.
     */
    private static Context appContext;

    /**
     * Chosen in onCreate as the cloud account or the local account, depending on the login mode.
     * It is passed to login2 and setSession, and it is sent with every push-config download and
     * upload.
     */
    private static String pushToken = "";

    private ImageView userGuideImage;
    private ImageView alarmButton;
    private ImageView setButton;
    private static CircleImageView headImage;
    private static CircleImageView headNoNetImage;
    private TextView registerText;
    private TextView loginText;
    private TextView userNameText;

    private LinearLayout previewLayout;
    private LinearLayout replayLayout;
    private LinearLayout deviceLayout;
    private LinearLayout controlLayout;
    private LinearLayout mediaLayout;
    private RelativeLayout eventLayout;
    /**
     * Static so that unreadBadgeHandler, itself static, can reach the badge view.
     */
    private static TextView unreadCountView;

    private AppInfoDb loginStore;
    private static AppSettings appSettings;
    private int loginType;

    /**
     * Device list from DeviceManager.getDevices2. It is read right after refreshDevices is called
     * and read again when the refresh reports success.
     */
    private static List<DeviceConfig> cachedDevices;

    /**
     * Counters for the one-time P2P upload. pendingDeviceCount is set before any upload starts,
     * each addDevice2 reply adds one to syncedDeviceCount, and syncSucceeded records whether any
     * reply had what == 0.
     */
    private static int pendingDeviceCount = 0;
    private static int syncedDeviceCount = 0;
    private static boolean syncSucceeded = false;

    /**
     * Counts one reply per uploaded device and stays silent until the count reaches
     * pendingDeviceCount. Then it shows one toast and resets all three counters. Example: three
     * devices reply with 1, 0, 1. After the third reply the count is 3 == 3 and syncSucceeded is
     * true, so the success toast shows. With replies 1, 1, 1 the failure toast shows instead.
     */
    private static Handler p2pSyncHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            syncedDeviceCount++;

            // One successful reply is enough to mark the whole batch as a success.
            if (msg.what == 0) {
                syncSucceeded = true;
            }

            //全部P2P设备同步到云端
            if (syncedDeviceCount == pendingDeviceCount && syncSucceeded) {
                Toast.makeText(appContext, R.string.upload_p2pdeviceInfosuccess, Toast.LENGTH_SHORT).show();
                syncSucceeded = false;
                syncedDeviceCount = 0;
                pendingDeviceCount = 0;
            } else if (syncedDeviceCount == pendingDeviceCount && !syncSucceeded) {
                Toast.makeText(appContext, R.string.upload_p2pdeviceInfofailed, Toast.LENGTH_SHORT).show();
                syncSucceeded = false;
                syncedDeviceCount = 0;
                pendingDeviceCount = 0;
            }
        }
    };


    //云端账号登陆
    public static void cloudLogin(final Context context, final String username, final String password, final Handler handler, final Handler resultHandler, String pushToken) {
        // Records the credentials in AppConfig and starts DeviceManager.login2. Everything else
        // happens when loginHandler receives the result. handler receives the downloaded avatar,
        // and resultHandler receives one Message whose obj is the text to show. onCreate calls
        // this with empty names for a local account. In that case a successful login returns
        // early, and resultHandler hears nothing.
        AppConfig.userName = username;
        AppConfig.password = password;
        // The app server knows a cloud account by its name (RemoteApi reads it as userId).
        AppConfig.userId = username;
        appContext = context;
        Logger.i("dev_20170502", "云端账号开始登陆");

        // Built once and filled by whichever branch of loginHandler runs. Each branch posts it at
        // most once.
        final Message resultMessage = new Message();

        //设备列表更新结果
        final Handler listDevicesHandler = new Handler() {

            // Handles the refreshDevices result. On what == 0 it re-reads the device list. The
            // first time, as tracked by isP2pSynced, it also looks for local P2P devices of type 1
            // that are missing from the cloud list and offers to upload them.
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == 0) {
                    cachedDevices = DeviceManager.getInstance().getDevices2();

                    //首次同步P2P设备到云端
                    if (!AppSettings.getInstance(context).isP2pSynced()) {
                        // The flag is set and flushed before the dialog. So cancelling, or having
                        // no activity to show the dialog, still counts as done, and the offer
                        // never appears again.
                        AppSettings.getInstance(context).setP2pSynced(true);
                        AppSettings.getInstance(context).flush();

                        // Keyed by uuid, so local devices that share a uuid collapse into one
                        // upload.
                        Map<String, DeviceConfig> pendingDevices = new HashMap<String, DeviceConfig>();

                        List<DeviceConfig> p2pDevices = DeviceInfoDbManager.getP2pDevices();

                        if (p2pDevices != null) {

                            for (DeviceConfig d : p2pDevices) {
                                if (d.getDeviceType() == 1)
                                    pendingDevices.put(d.getUuid(), d);
                            }


                            // Removes the devices the cloud list already has. Example: local
                            // devices A, B and C with B in the cloud leave A and C, so
                            // pendingDeviceCount becomes 2.
                            if (cachedDevices != null && cachedDevices.size() > 0) {
                                for (DeviceConfig d : cachedDevices) {
                                    if (pendingDevices.containsKey(d.getUuid()))
                                        pendingDevices.remove(d.getUuid());
                                }
                            }

                            // Final copy that the worker thread inside the dialog callback can
                            // capture.
                            final Map<String, DeviceConfig> device2Sync = new HashMap<String, DeviceConfig>();
                            device2Sync.putAll(pendingDevices);

                            // Set even when the dialog is not shown or is cancelled.
                            // p2pSyncHandler compares the replies it gets against this number.
                            pendingDeviceCount = device2Sync.size();

                            if (pendingDevices.size() > 0) {
                                if (currentActivity != null) {
                                    AlertDialog.Builder alert = new AlertDialog.Builder(currentActivity);
                                    alert.setTitle(R.string.alertTitle);
                                    alert.setIcon(android.R.drawable.ic_dialog_info);
                                    alert.setMessage(R.string.alertdialog_cloud_syncp2pdevice);
                                    alert.setPositiveButton(R.string.alertOK,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // The uploads run off the UI thread. Each addDevice2
                                                    // call reports to p2pSyncHandler, and then all
                                                    // uploaded uuids go to PushInitializer.sendPushList
                                                    // in a single call.
                                                    new Thread() {
                                                        public void run() {
                                                            //同步P2P设备到云端
                                                            List<String> uuids = new ArrayList<String>();

                                                            for (Map.Entry<String, DeviceConfig> entry : device2Sync.entrySet()) {
                                                                DeviceConfig device = entry.getValue();

                                                                uuids.add(device.getUuid());

                                                                DeviceManager.getInstance().addDevice2(device, p2pSyncHandler);
                                                            }

                                                            if (uuids.size() > 0)
                                                                PushInitializer.sendPushList(uuids, 0, context);
                                                        }
                                                    }.start();
                                                }
                                            });

                                    alert.setNegativeButton(R.string.alertCancel,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            });

                                    alert.show();
                                }
                            }
                        }
                    }
                }
            }
        };

        //登陆结果
        Handler loginHandler = new Handler() {

            // Maps the login2 result code to the message for resultHandler. Code 0 is success, 1
            // and -2 are server errors, -3 has its own message, and any other code passes through.
            // It first dismisses progressDialog, which is how the notification wait dialog closes
            // when the login ends first.
            @Override
            public void handleMessage(Message msg) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                switch (msg.what) {
                    case 0://登陆成功
                        // An empty user name means the local-account call from onCreate. It leaves
                        // through the return below, so it posts nothing and skips the result log.
                        if (!AppConfig.userName.isEmpty()) {
                            if (appSettings == null)
                                appSettings = AppSettings.getInstance(appContext);
                            // Other code waits for this token to become non-empty:
                            // handleNoticeLogin, init, and the event tile.
                            AppConfig.token = VssManager.instance().getToken();
                            appSettings.setAccountType(0);//mode:0 为云端账号
                            appSettings.flush();

                            // Stored in AppInfoDb, the same store onCreate reads saved credentials
                            // from at the next start.
                            AppInfoDb.getInstance(appContext).saveCredentials(username, password);
                            PushInitializer.initPush(appContext);

                            // refreshDevices finishes later through listDevicesHandler. The read
                            // below only takes the list cached at this moment, and the handler
                            // replaces it when the update completes.
                            DeviceManager.getInstance().refreshDevices(listDevicesHandler);
                            cachedDevices = DeviceManager.getInstance().getDevices2();

                            // In onCreate the resultHandler is loginResultHandler, which runs init
                            // again so the account views match the new login.
                            resultMessage.what = msg.what;
                            resultMessage.obj = R.string.sync_login_success;
                            HandlerUtils.sendMessage(resultHandler, resultMessage);

                            // The avatar download gets its own thread, and its Bitmap is delivered
                            // to the handler passed in.
                            new Thread() {
                                public void run() {
                                    DeviceManager.getInstance().downloadAvatar(handler);
                                }
                            }.start();

                            //登录成功后，从云端获取设置并保存到本地
                            new Thread() {
                                public void run() {
                                    // Remote data is loaded before settings on the same thread.
                                    // After both, an open device manage screen is told to refresh
                                    // its favorites.
                                    AppContext.getInstance().loadRemoteData(AppConfig.token, 0, appContext);
                                    AppContext.getInstance().loadSettings(AppConfig.token, 0);

                                    if (AppContext.getInstance().getDeviceManageActivity() != null) {
                                        HandlerUtils.sendMessage(AppContext.getInstance().getDeviceManageActivity().refreshFavoriteHandler, 0);
                                        Logger.i("dev_20170406", "refreshFavoriteHandler  发送消息刷新列表");
                                    }
                                }
                            }.start();
                            break;
                        }
                        return;

                    case -2:
                    case 1:
                        resultMessage.what = msg.what;
                        resultMessage.obj = R.string.network_error_server;
                        HandlerUtils.sendMessage(resultHandler, resultMessage);
                        break;

                    case -3:
                        resultMessage.what = msg.what;
                        resultMessage.obj = R.string.alertMsg14;
                        HandlerUtils.sendMessage(resultHandler, resultMessage);
                        break;

                    default:
                        resultMessage.what = msg.what;
                        // Here obj is a String, while the other branches pass an Integer resource
                        // id, so receivers have to handle both types.
                        resultMessage.obj = "2131231449||" + msg.what;
                        HandlerUtils.sendMessage(resultHandler, resultMessage);

                        break;
                }

                Logger.i("dev_20170330", "登陆账号的结果  err = " + msg.what);
            }

        };

        // Starts the asynchronous login. The push token is set as the session afterwards, and only
        // when it is non-empty.
        DeviceManager.getInstance().login2(pushToken, username, password, loginHandler);

        if (pushToken != null && !pushToken.equals(""))
            DeviceManager.getInstance().setSession(pushToken);

    }

    /**
     * Writes the avatar path into the shared AppConfig.headImagePath and returns null when no file
     * is there. Example: user "bob" gives the path temp dir + "/bob_headimage.jpeg".
     */
    private Bitmap loadHeadImage(String userName) {
        AppConfig.headImagePath = MediaStorage.getTempDir() + "/" + userName + "_headimage.jpeg";
        File file = new File(AppConfig.headImagePath);

        Bitmap bm = null;
        if (file.exists()) {
            bm = BitmapLoader.load(AppConfig.headImagePath, this);
        }
        return bm;
    }

    public static String unReadEventKey = "MainActivity_UnRead";
    public static String gcmNoticeKey = "GCM_NOTIFICATION";

    private static boolean loadingFlag = false;

    /**
     * Order matters here. The databases are set up first, then the listeners are registered and
     * the current server state is reported. bindViews assigns the views before init or any login
     * Handler touches them. Then the saved credentials decide between a cloud login and a local
     * one. Last, the screen either opens the live view directly or handles a tapped notification.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        DatabaseHelper.init(this);
        this.logic = Logic.instance();
        ListenerManager.getInstance().addLogicListener(this);
        ListenerManager.getInstance().addVssManagerListener(this);

        LOGIC_SERVER_STATE state = logic.getServerState();
        // When offline, error 1 is not reported. Any other offline error, and the online state,
        // goes to onServerStateChange. Only the offline case produces a toast there.
        if (!state.online) {
            if (state.error != 1)
                onServerStateChange(state);
        } else
            onServerStateChange(state);

        s3Client = new S3Client();
        appSettings = AppSettings.getInstance(this);
        AppContext.getInstance().registerActivity(this);
        loginType = appSettings.getLoginMode();
        currentActivity = this;
        appContext = this;

        double systemSize = ScreenUtils.getScreenSize(this);
        // When the value from ScreenUtils.getScreenSize is above 1E09, the output size is fixed at
        // 1280x720. Otherwise AppConfig keeps its current width and height.
        if (systemSize > 1E09) {
            AppConfig.width = 1280;
            AppConfig.height = 720;
        }
        loginStore = AppInfoDb.getInstance(this);
        P2PDeviceDb.getInstance(this);
        cloudStore = PushSettingDb.getInstance(this);
        exitHelper = new Analytics();
        statsStore = StatisticsDb.getInstance(appContext);

        alarmconfig = SettingDbManager.getSetting();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        AppContext.getInstance().setMetrics(metrics);

        // These three are constructed only for what their constructors set up. The instances are
        // not kept.
        new MediaStorage(this);
        new ThumbnailStorage(this);
        new EventImages(this);
        AlbumManager.getInstance(this).setMaxCount(3);

        // With login mode 0 the cloud account string is the push token. With any other mode the
        // local account string is used.
        if (loginType == 0)
            pushToken = appSettings.getCloudAccount();
        else
            pushToken = appSettings.getLocalAccount();

        bindViews();

        String[] up = loginStore.getCredentials(1);
        // A cloud account with saved credentials logs in again only if no token exists yet. In
        // every other case the saved credentials are deleted and the user is prompted to log in.
        // cloudLogin still runs with empty names so its handlers fire.
        if (appSettings.getAccountType() == 0 && up != null) {
            //未登陆时进行云端登陆
            if (AppConfig.token.trim().length() == 0) {
                cloudLogin(appContext, up[0], up[1], headImageHandler, loginResultHandler, pushToken);
                Logger.i("dev_20170502", "云端账号登陆");
            }
            Logger.i("dev_20170502", "云端账号已经登陆");
        } else {
            //本地账号登陆则清空同步登陆账号
            if (up != null) {
                loginStore.deleteById(1);
                Logger.i("dev_20170502", "删除 账号数据");
            }
            Toast.makeText(this, R.string.sync_login_first, Toast.LENGTH_SHORT).show();
            cloudLogin(appContext, "", "", headImageHandler, loginResultHandler, pushToken);
            Logger.i("dev_20170502", "本地登陆");
        }
        // Draws the UI for the current account right away. loginResultHandler calls init again
        // once the login result arrives.
        init();

        //点击通知栏的消息时获取的消息内容
        String noticeData = getIntent().getStringExtra("noticeData");
        Log.i("MainActivity", "onCreate()  noticeData: " + noticeData);

        //一开始登陆时判断有没有通知栏点击信息
        if (noticeData == null || noticeData.equals("") || !appSettings.isNotificationEnabled() || !appSettings.isAutoLogin()) {
            //一开始登陆时判断需不需要直接回到直播界面
            int temp = getIntent().getIntExtra("tag", 0);
            // An extra "tag" of 1 keeps the home screen showing. Otherwise the live view opens at
            // once when the current account type has any saved live-view entries.
            if (temp != 1) {
                showUserGuide = false;
                int count = 0;
                if (appSettings.getAccountType() == 0)
                    count = RealPlayInfoDbManager.getCloudCount();
                else
                    count = RealPlayInfoDbManager.getLocalCount();
                if (count > 0) {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, RealPlayerActivity.class);
                    intent.putExtra("firstShow", true);
                    intent.putExtra("fromMainActivity", true);
                    startActivity(intent);
                }
            }
        } else {
            // Reached only when noticeData is non-empty and both the notification setting and the
            // auto-login setting are on. Otherwise the tap is ignored, and the live-view check
            // above runs instead.
            handleNoticeLogin(noticeData);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the two listeners onCreate added, so logic and VSS callbacks stop reaching this
        // instance.
        ListenerManager.getInstance().removeLogicListener(this);
        ListenerManager.getInstance().removeVssManagerListener(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return super.onCreateDialog(id);
    }

    /**
     * Receives avatars from downloadAvatar. Only what 0 with a non-null Bitmap is applied, and any
     * exception from setHeadBitmap is caught and printed.
     */
    private static Handler headImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    Bitmap headImageBitmap = (Bitmap) msg.obj;
                    if (headImageBitmap != null) {
                        try {
                            setHeadBitmap(headImageBitmap);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
                }
            }
        }
    };

    private static Lock stateLock = new ReentrantLock();
    private static int pendingTaskCount = 0;
    private static int statusCode = 2;
    private static Handler serverStateHandler = null;
    private static Handler deviceRefreshHandler = null;

    /**
     * Writes a device list from msg.obj into P2PDeviceDb, replacing what was there. Both cases
     * need the store to exist already, which onCreate ensures. Case 0 runs only for the two listed
     * product types. Case 1 stores the list for every product but notifies deviceRefreshHandler
     * only for those two.
     */
    private static Handler deviceListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    if (AppEnv.productType == ProductType.VSS_Laveiew_Mobile
                            || AppEnv.productType == ProductType.VSS_Laview_Patrol) {
                        if (P2PDeviceDb.getExistingInstance() != null) {
                            P2PDeviceDb.getExistingInstance().clearAll();
                            List<DeviceConfig> devicesTwo = (List<DeviceConfig>) msg.obj;

                            P2PDeviceDb.getExistingInstance().syncDevices(devicesTwo);
                            //发送刷新列表
                            HandlerUtils.sendMessage(deviceRefreshHandler, 0);
                            // Cleared after one use, so each registered refresh Handler gets at
                            // most one notice.
                            deviceRefreshHandler = null;
                        }
                    }
                    break;
                }
                case 1: {
                    if (P2PDeviceDb.getExistingInstance() != null) {
                        P2PDeviceDb.getExistingInstance().clearAll();
                        List<DeviceConfig> devices = (List<DeviceConfig>) msg.obj;

                        P2PDeviceDb.getExistingInstance().syncDevices(devices);

                        if (AppEnv.productType == ProductType.VSS_Laveiew_Mobile
                                || AppEnv.productType == ProductType.VSS_Laview_Patrol) {
                            //发送刷新列表
                            HandlerUtils.sendMessage(deviceRefreshHandler, 0);
                            deviceRefreshHandler = null;
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Redraws everything that depends on the account. A cloud account (type 0) shows the user name
     * and avatar, enables the event tile, fetches the push config when a token exists, and
     * refreshes the bell. Any other account shows the register and login links and disables the
     * bell and the event tile. Both paths end by refreshing the unread badge.
     */
    public void init() {
        if (appSettings.getAccountType() == 0) {
            registerText.setVisibility(View.GONE);
            loginText.setVisibility(View.GONE);
            userNameText.setVisibility(View.VISIBLE);
            eventLayout.setEnabled(true);
            ImageView img = (ImageView) eventLayout.findViewById(R.id.main_event_im);
            img.setImageResource(R.drawable.selector_img_event);
            TextView text = (TextView) eventLayout.findViewById(R.id.main_event_tv);
            text.setTextAppearance(this, R.style.main_text);
            final String[] up = loginStore.getCredentials(1);
            if (!AppConfig.token.equals("")) {
                new Thread() {
                    public void run() {
                        // Runs off the UI thread. An empty reply posts code 0, and
                        // userConfigHandler has no case 0, so that only dismisses alarmDialog. A
                        // non-empty reply posts code 1, which parses it.
                        jsonResponse = RemoteApi.downloadPushConfig(pushToken, AppConfig.token);

                        Log.d("pushtoken", pushToken);
                        // the response carries the push key and secret, so only its length is logged
                        Log.d("jsonString", "length = " + jsonResponse.length());

                        if (jsonResponse.equals(""))
                            HandlerUtils.sendMessage(userConfigHandler, 0);
                        else {
                            //解析返回信息
                            HandlerUtils.sendMessage(userConfigHandler, 1);
                        }
                    }
                }.start();
            }

            // The first entry of the saved credentials is the user name shown on the label and
            // used to find the avatar file.
            if (up != null && up.length > 0) {
                userNameText.setText(up[0]);
                userNameText.setTextColor(getResources().getColor(R.color.white));

                showHeadImage(up[0]);
            }
            refreshAlarmState();
        } else {
            registerText.setVisibility(View.VISIBLE);
            loginText.setVisibility(View.VISIBLE);
            userNameText.setVisibility(View.GONE);
            alarmButton.setEnabled(false);
            alarmButton.setImageResource(R.drawable.alarm_gray);

            showDefaultHead();

            eventLayout.setEnabled(false);
            ImageView img = (ImageView) eventLayout.findViewById(R.id.main_event_im);
            img.setImageResource(R.drawable.eventcenter_g);
            TextView text = (TextView) eventLayout.findViewById(R.id.main_event_tv);
            text.setTextColor(getResources().getColor(R.color.play_text_color));
        }
        HandlerUtils.sendMessage(unreadBadgeHandler, 0);
    }

    /**
     * With no token, a saved avatar is shown with the no-network overlay, and without a saved
     * avatar the default head is shown with the overlay. With a token, setHeadBitmap shows the
     * saved file, or the default head when there is none, and hides the overlay.
     */
    private void showHeadImage(String userName) {
        Bitmap headImageBitmap = loadHeadImage(userName);
        if (AppConfig.token.trim().length() == 0) {
            if (headImageBitmap != null) {
                showHeadBitmap(headImageBitmap);
            } else {
                showNoNetHead();
            }
        } else {
            Logger.i("dev_20170220", "显示最后一次下载的头像");
            setHeadBitmap(headImageBitmap);
        }
    }

    /**
     * Static so that headImageHandler can call it. A Bitmap with zero width leaves the current
     * image unchanged. The overlay is hidden whenever its view exists, whatever the Bitmap.
     */
    public static void setHeadBitmap(Bitmap headImageBitmap) {
        if (headImage != null) {
            if (headImageBitmap != null && headImageBitmap.getWidth() > 0) {
                headImage.setImageBitmap(headImageBitmap);
                Logger.i("dev_20170220", "MainActivity_HeadImageBitmap 显示用户上传的头像");
            } else if (headImageBitmap == null) {
                headImage.setImageResource(R.drawable.head);
                Logger.i("dev_20170220", "MainActivity_HeadImageBitmap 显示默认头像");
            }
        }
        if (headNoNetImage != null) {
            headNoNetImage.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * The three head styles differ only in the image and the overlay: the default head without the
     * overlay, a given Bitmap with the overlay, and the default head with the overlay.
     */
    public void showDefaultHead() {
        headImage.setImageResource(R.drawable.head);

        headNoNetImage.setVisibility(View.INVISIBLE);
    }

    public void showHeadBitmap(Bitmap headImageBitmap) {
        headImage.setImageBitmap(headImageBitmap);

        headNoNetImage.setVisibility(View.VISIBLE);
    }

    public void showNoNetHead() {
        headImage.setImageResource(R.drawable.head);

        headNoNetImage.setVisibility(View.VISIBLE);
    }


    /**
     * Only devices with a non-blank uuid and a push state (status) other than 1 are queried. The network
     * call runs on its own thread, and the badge is updated only when at least one uuid qualifies.
     */
    private static Handler unreadCountHandler = new Handler() {
        public void handleMessage(Message msg) {
            new Thread() {
                public void run() {
                    // Needs appContext, which onCreate sets before onStart first sends this
                    // message.
                    List<DeviceConfig> devices = P2PDeviceDb.getInstance(appContext).getDevices();
                    List<String> uuids = new ArrayList<String>();

                    for (DeviceConfig device : devices) {
                        if (device.getUuid().trim().length() > 0 && HandlerUtils.toInt(device.getStatus(), 0) != 1) {
                            uuids.add(device.getUuid().trim());
                        }
                    }

                    if (uuids.size() > 0) {
                        // The count is stored in the shared AppConfig.unreadCount, and the badge
                        // Handler redraws it on the UI thread.
                        AppConfig.unreadCount = DynamoDBManager.getUnReadEventTopCount(uuids, 100);

                        HandlerUtils.sendMessage(unreadBadgeHandler, 0);
                    }
                }
            }.start();
        }
    };

    /**
     * Shows or hides the badge from AppConfig.unreadCount. A non-cloud account always hides it. A
     * cloud account shows it when the count is above zero and removes it from the layout (GONE)
     * when the count is zero.
     */
    private static Handler unreadBadgeHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (unreadCountView != null) {
                if (appSettings.getAccountType() != 0) {
                    unreadCountView.setVisibility(View.INVISIBLE);
                } else {
                    if (AppConfig.unreadCount > 0) {
                        unreadCountView.setVisibility(View.VISIBLE);
                        if (AppConfig.unreadCount < 100) {
                        }
                    } else {
                        unreadCountView.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * Assigns the static head, name and badge views, so it must run before init or any static
     * Handler touches them. This activity handles every tap except the one on the guide image.
     */
    private void bindViews() {
        alarmButton = (ImageView) findViewById(R.id.main_alarm);

        setButton = (ImageView) findViewById(R.id.main_set);
        userGuideImage = (ImageView) findViewById(R.id.event_userguid_main);
        headImage = (CircleImageView) findViewById(R.id.main_head);
        headNoNetImage = (CircleImageView) findViewById(R.id.main_head_nonet);
        registerText = (TextView) findViewById(R.id.main_register);
        loginText = (TextView) findViewById(R.id.main_login);
        userNameText = (TextView) findViewById(R.id.main_user);
        previewLayout = (LinearLayout) findViewById(R.id.main_preview);
        replayLayout = (LinearLayout) findViewById(R.id.main_replay);
        deviceLayout = (LinearLayout) findViewById(R.id.main_device);
        eventLayout = (RelativeLayout) findViewById(R.id.main_event);
        controlLayout = (LinearLayout) findViewById(R.id.main_control);
        mediaLayout = (LinearLayout) findViewById(R.id.main_media);
        unreadCountView = (TextView) findViewById(R.id.main_event_unread_count);

        alarmButton.setOnClickListener(this);
        setButton.setOnClickListener(this);
        headImage.setOnClickListener(this);
        headNoNetImage.setOnClickListener(this);
        registerText.setOnClickListener(this);
        loginText.setOnClickListener(this);
        userNameText.setOnClickListener(this);
        previewLayout.setOnClickListener(this);
        replayLayout.setOnClickListener(this);
        deviceLayout.setOnClickListener(this);
        eventLayout.setOnClickListener(this);
        controlLayout.setOnClickListener(this);
        mediaLayout.setOnClickListener(this);
        // Hides the guide. If its tag holds a PushConfig, which alarmPushHandler case 2 stores
        // there, the opening dialog is shown and the config is uploaded. Passing null routes the
        // result to userConfigHandler. A failed cast is caught and printed.
        userGuideImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                userGuideImage.setVisibility(View.GONE);

                try {
                    PushConfig alarmconfig = (PushConfig) userGuideImage.getTag();

                    if (alarmconfig != null) {
                        alarmDialog = createAlarmDialog(true);
                        alarmDialog.show();

                        uploadAlarmConfig(alarmconfig, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }


    private boolean showUserGuide = true;

    //同步登陆返回的消息
    private Handler loginResultHandler = new Handler() {
        // Runs init again for every login result. Only the first result in the process, while
        // initialSync is true, starts analytics, checks the network and shows a toast. Nothing
        // more is done when HandlerUtils.toInt gives -1.
        public void handleMessage(Message msg) {
            Logger.i("dev_20170220", "handleMessage");
            init();

            if (msg != null && initialSync) {
                initialSync = false;

                int messageId = HandlerUtils.toInt(msg.obj, -1);

                if (messageId != -1) {
                    exitHelper.start(appContext, 2);
                    checkNetworkState();
                    Toast.makeText(appContext, messageId, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * One progress dialog for the current open or close upload. Every userConfigHandler message
     * dismisses it first.
     */
    private Dialog alarmDialog;
    /**
     * The parsed config sets it to 0 when push is closed, 10 when push is open with alarm off, and
     * 11 when push is open with alarm on. A successful upload switches it between 0 and 10.
     */
    int alarmPushState;

    /**
     * Shows the guide image and marks the guide as shown. Case 1 comes from userConfigHandler and
     * leaves the tag unset. Case 2 comes from a bell tap and stores the pending config in the tag,
     * so a tap on the guide performs the upload.
     */
    Handler alarmPushHandler = new Handler() {
        public void handleMessage(Message msg) {
            PushConfig alarmconfig = (PushConfig) msg.obj;
            switch (msg.what) {
                case 1:
                    Logger.i("dev_20170920", "先到主页，再登陆 value_alarmPush = " + alarmPushState);
                    if (appSettings != null) {
                        userGuideImage.setVisibility(View.VISIBLE);
                        appSettings.setUserGuideShown(true);
                        appSettings.flush();
                    }
                    break;
                case 2:
                    Logger.i("dev_20170920", "主页，点击铃铛打开 value_alarmPush = " + alarmPushState);

                    try {
                        if (appSettings != null) {
                            userGuideImage.setVisibility(View.VISIBLE);
                            userGuideImage.setTag(alarmconfig);
                            appSettings.setUserGuideShown(true);
                            appSettings.flush();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends each tile to its screen. The bell builds a config that asks for the opposite of the
     * current state: a non-zero state asks to close, and 0 asks to open with alarm off. The key
     * and the secret come from the stored settings. Example: with state 10 the bell asks to close;
     * on success, userConfigHandler case 2 sets the state to 0 and shows the alarm_c icon.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.main_alarm:
                PushConfig alarmconfig = new PushConfig();
                // Loaded here if the field is still null.
                if (this.alarmconfig == null)
                    this.alarmconfig = SettingDbManager.getSetting();

                String key = this.alarmconfig.getPushKey();
                String secret = this.alarmconfig.getPushSecret();

                if (alarmPushState != 0) { //0：关，10显示，11声明
                    alarmconfig.setOpen(false);
                    alarmDialog = createAlarmDialog(false);
                } else {
                    alarmconfig.setOpen(true);
                    alarmconfig.setAlarm(false);
                    alarmDialog = createAlarmDialog(true);
                }

                alarmconfig.setKey(key);
                alarmconfig.setSecret(secret);

                // The check uses the locale's country code, not its language. A bell tap that
                // matches goes to the guide instead of uploading at once.
                String localCountry = this.getResources().getConfiguration().locale.getCountry();
                //国内的语言
                if (!appSettings.isAlarmPushAsked() && appSettings.getLoginMode() == 1 &&
                        (localCountry.equals("CN") || localCountry.equals("TW") || localCountry.equals("HK"))) {

                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = alarmconfig;
                    alarmPushHandler.sendMessage(msg);
                } else {
                    alarmDialog.show();
                    uploadAlarmConfig(alarmconfig, null);
                }
                break;
            case R.id.main_set:
                intent.setClass(MainActivity.this, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.main_head:
            case R.id.main_head_nonet:
            case R.id.main_user:
                // With a cloud account, a tap on the head or the name opens the logout screen.
                // With any other account it opens the same login screen as the login link.
                if (appSettings.getAccountType() == 0) {
                    intent.setClass(this, LogoutActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(this, CloudviewActivity.class);
                    intent.putExtra("tag", 1);
                    startActivity(intent);
                }
                break;
            case R.id.main_register:
                intent.setClass(this, CloudregisterActivity.class);
                startActivity(intent);
                break;
            case R.id.main_login:
                intent.setClass(this, CloudviewActivity.class);
                intent.putExtra("tag", 1);
                startActivity(intent);
                break;
            case R.id.main_preview:
                intent.setClass(this, RealPlayerActivity.class);
                intent.putExtra("firstShow", true);
                intent.putExtra("fromMainActivity", true);
                startActivity(intent);
                break;
            case R.id.main_replay:
                intent.setClass(this, BackPlayerActivity.class);
                Bundle bundle_2 = new Bundle();
                bundle_2.putString("isFromActivity", "MainActivity");
                intent.putExtras(bundle_2);
                startActivity(intent);
                break;
            case R.id.main_device:
                intent.setClass(this, DeviceManageActivityTwo.class);
                intent.putExtra("IsRealPlayer", "MainActivity");
                intent.putExtra("DevicesList", true); //显示设备列表分类
                intent.putExtra("DevFavorite", true); //显示设备收藏夹
                intent.putExtra("ChanFavorite", true); //显示通道收藏夹
                intent.putExtra("FavoriteRealPlay", true);
                intent.putExtra("DevHistory", false);

                intent.putExtra("IsSingleChannel", false);
                intent.putExtra("IsSingleDevice", false);

                startActivity(intent);
                break;
            case R.id.main_event:
                // The event screen stays blocked until a login has produced a token.
                if (AppConfig.token.equals(""))
                    Toast.makeText(appContext, R.string.sync_login_first, Toast.LENGTH_SHORT).show();
                else {
                    intent.setClass(this, EventActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.main_control:
                intent.setClass(this, RemotePlayerActivity.class);
                startActivity(intent);
                break;
            case R.id.main_media:
                Intent mintent = new Intent();
                mintent.setClass(this, LocalAlbumActivity.class);
                startActivity(mintent);
                break;

        }
    }

    /**
     * Handles the result codes: 1 parses the push-config reply, 2 means an upload succeeded, 3
     * means an upload failed. It dismisses alarmDialog before handling any of them.
     */
    private Handler userConfigHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (alarmDialog != null)
                alarmDialog.dismiss();

            switch (msg.what) {
                case 1: {//解析
                    // A null parse result leaves the state and the stored settings unchanged.
                    PushConfig alarmconfig = ConfigParser.parseConfig(jsonResponse);
                    if (alarmconfig != null) {
                        if (!alarmconfig.isOpen()) {
                            alarmPushState = 0;
                        } else {
                            if (!alarmconfig.isAlarm())
                                alarmPushState = 10;
                            else
                                alarmPushState = 11;
                        }
                        // The state, key and secret are saved, so refreshAlarmState and later bell
                        // taps use the server's values.
                        MainActivity.this.alarmconfig.setAlarmState(alarmPushState);
                        MainActivity.this.alarmconfig.setPushKey(alarmconfig.getKey());
                        MainActivity.this.alarmconfig.setPushSecret(alarmconfig.getSecret());
                        SettingDbManager.saveSetting(MainActivity.this.alarmconfig);

                        refreshAlarmState();

                        String localCountry = MainActivity.this.getResources().getConfiguration().locale.getCountry();

                        //国内的语言
                        if (!appSettings.isAlarmPushAsked() && appSettings.getLoginMode() == 1 &&
                                (localCountry.equals("CN") || localCountry.equals("TW") || localCountry.equals("HK"))) {

                            // The guide appears after login only when push is on and the same
                            // region and login-mode test as the bell passes.
                            if (alarmPushState != 0) {
                                Logger.i("dev_20170927", "登录成功 发送 = " + appSettings.getLoginMode());
                                alarmPushHandler.sendEmptyMessage(1);
                            }

                        }
                    }
                    break;
                }
                case 2://上传成功,更改本地设置和按钮状态
                    // Success flips the state according to what was requested. A non-zero state
                    // had asked to close, so it becomes 0. State 0 had asked to open, so it
                    // becomes 10. Example: state 11 with a successful close gives 0 and the
                    // alarm_c icon.
                    if (alarmPushState != 0) {//0：关，10显示，11声明
                        Toast.makeText(appContext, getResources().getString(R.string.alarmpush_close_successful), Toast.LENGTH_SHORT).show();
                        alarmPushState = 0;
                        alarmButton.setImageResource(R.drawable.alarm_c);
                    } else {
                        Toast.makeText(appContext, getResources().getString(R.string.alarmpush_open_successful), Toast.LENGTH_SHORT).show();
                        alarmPushState = 10;
                        alarmButton.setImageResource(R.drawable.alarm);
                    }
                    // The DeviceSettings field is saved here, so the new state outlasts this
                    // screen.
                    alarmconfig.setAlarmState(alarmPushState);
                    SettingDbManager.saveSetting(alarmconfig);
                    break;
                case 3://上传失败
                    // On failure the state stays as it is. The same test only chooses which
                    // failure message to show.
                    if (alarmPushState != 0) {
                        Toast.makeText(appContext, getResources().getString(R.string.alarmpush_close_fail), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(appContext, getResources().getString(R.string.alarmpush_open_fail), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };


    /**
     * Uploads on a worker thread. A result of 0 posts code 2, and anything else posts code 3. The
     * code goes to resultHandler when one is given, and to userConfigHandler otherwise. Every
     * caller here passes null.
     */
    public void uploadAlarmConfig(
            final PushConfig config,
            final Handler resultHandler) {
        new Thread() {
            public void run() {
                int resultCode = RemoteApi.uploadPushConfig(
                        pushToken,
                        AppConfig.token,
                        config);
                if (resultHandler != null) {
                    if (resultCode == 0) {
                        HandlerUtils.sendMessage(resultHandler, 2);
                    } else {
                        HandlerUtils.sendMessage(resultHandler, 3);
                    }
                } else {
                    if (resultCode == 0) {
                        HandlerUtils.sendMessage(userConfigHandler, 2);
                    } else {
                        HandlerUtils.sendMessage(userConfigHandler, 3);
                    }
                }
            }
        }.start();
    }

    /**
     * Builds the upload dialog without showing it. It has open or close wording, the
     * loading_dialog style, and the inner dialog_layout at MATCH_PARENT (-1) in both directions.
     */
    private Dialog createAlarmDialog(boolean isOpen) {
        Dialog loadingDialog;
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.remind_dialog, null);// 得到加载view
        TextView tipsTextView = (TextView) v.findViewById(R.id.text_remind_dialog);// 提示文字
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_layout);// 加载布局
        if (isOpen)
            tipsTextView.setText(getResources().getString(R.string.alarmpush_open));
        else
            tipsTextView.setText(getResources().getString(R.string.alarmpush_close));
        loadingDialog = new Dialog(this, R.style.loading_dialog);// 创建自定义样式dialog

        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                -1, -1));// 设置布局
        return loadingDialog;
    }

    /**
     * Reloads the settings from the database, so the bell reflects the last saved state. The
     * button is enabled only for a cloud account. It shows the alarm icon for any non-zero state
     * and alarm_c for 0.
     */
    public void refreshAlarmState() {
        alarmconfig = SettingDbManager.getSetting();
        alarmPushState = alarmconfig.getAlarmState();
        if (appSettings.getAccountType() == 0)
            alarmButton.setEnabled(true);
        else
            alarmButton.setEnabled(false);

        if (alarmPushState != 0)
            alarmButton.setImageResource(R.drawable.alarm);
        else
            alarmButton.setImageResource(R.drawable.alarm_c);
    }

    /**
     * A new instance is created on each onCreate.
     */
    public static S3Client s3Client = null;

    private static String tag = "dev";

    private static Handler refreshHandler = null;


    /**
     * Time of the last back press that only showed the exit hint. It starts at 0, so the first
     * press always shows the hint.
     */
    long lastBackPressTime = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the logic state each time the screen returns, then redraws the badge from the
        // stored count.
        logic.refresh(false);

        HandlerUtils.sendMessage(unreadBadgeHandler, 0);
    }

    @Override
    protected void onStart() {
        // The badge is drawn first from the stored count. unreadCountHandler then fetches a fresh
        // count and redraws it again.
        super.onStart();
        HandlerUtils.sendMessage(unreadBadgeHandler, 0);
        HandlerUtils.sendMessage(unreadCountHandler, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two back presses within 2000 ms exit the app. Example: presses at 0 ms and 1500 ms exit;
        // presses at 0 ms and 2500 ms only show the hint again and restart the timer. On exit the
        // task moves to the back, analytics runs in mode 4, the P2P SDK shuts down for the two
        // listed products, and the application exits.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            long currentTime = System.currentTimeMillis();

            if (currentTime - lastBackPressTime > 2000) {
                Toast.makeText(this, this.getResources().getString(R.string.home_exit), Toast.LENGTH_SHORT).show();
                lastBackPressTime = currentTime;
            } else {
                moveTaskToBack(false);
                exitHelper = new Analytics();
                exitHelper.start(this, 4);

                new Thread() {
                    public void run() {
                        while (!exitHelper.isDone()) {
                        }
                    }
                }.start();
                if (AppEnv.productType == ProductType.VSS_Laveiew_Mobile
                        || AppEnv.productType == ProductType.VSS_Laview_Patrol) {
                    SDK.shutdown();
                }
                //退出应用
                VSSApplication.getInstance().exit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static, so only the first login result in the process triggers the analytics, the network
     * check and the toast in loginResultHandler.
     */
    public static boolean initialSync = true;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any screen that returns here refreshes the badge. The request and result codes are
        // ignored.
        HandlerUtils.sendMessage(unreadBadgeHandler, 0);
    }

    /**
     * Created by handleNoticeLogin. loginHandler dismisses it when it is not null.
     */
    private static Dialog progressDialog;

    /**
     * Case 0 (timeout) and case 1 (token ready) both close the wait dialog. Screens open only if a
     * token exists by then. The part of "mediakey" before the first "_" is checked: an invalid key
     * opens only the event list, and a valid one stacks the event detail, with the raw payload, on
     * top of the event list. Example: "abc_7" checks "abc". A JSON error is caught, and nothing
     * opens.
     */
    private Handler noticeHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                case 1:
                    progressDialog.dismiss();
                    try {
                        //点击通知栏之后是否显示报警信息列表
                        if(!AppConfig.token.equals("")) { //防止因为令牌为空而传递不了服务器相关参数
                            String sMsg = (String) msg.obj;
                            JSONObject jsonObject = new JSONObject(sMsg);
                            String mediaKeyOrigin = jsonObject.getString("mediakey");
                            String[] mediakeys = mediaKeyOrigin.split("[_]");
                            String mediaKey = mediakeys[0];
                            boolean tag = PushInitializer.isMediaKeyValid(mediaKey);
                            Intent[] intents = new Intent[0];
                            if (tag == false) {
                                Intent intent = new Intent(appContext, EventActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(appContext, EventActivity.class);
                                Intent intent2 = new Intent(appContext, EventDetailActivity.class);
                                intent2.putExtra("noticeData", sMsg);
                                intents = new Intent[]{intent, intent2};
                                startActivities(intents);
                            }
                        }
                    } catch (Exception jsonE) {
                        jsonE.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Polls for the login token every 300 ms. After the 101st failed wait, about 30.3 s, it gives
     * up and posts 0. The progress dialog is closed by noticeHandler, or by loginHandler when a login
     * ends first.
     */
    private void handleNoticeLogin(final String noticeData) {
        progressDialog = ToastUtils.createProgressDialog(appContext, R.string.sync_logining);
        progressDialog.show();
        new Thread() {
            public void run() {

                int count = 0;
                // AppConfig.token is set on the UI thread by the login Handlers and polled here
                // from a worker thread.
                while (AppConfig.token.equals("")) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    count++;
                    if (count > 100)
                        break;
                }

                Message msg = new Message();
                msg.obj = noticeData;
                // Example: a token that appears after 5 waits leaves count at 5, so code 1 is
                // sent. Code 0 is sent only when the loop ended by timing out.
                if (count > 100) {
                    msg.what = 0;
                    HandlerUtils.sendMessage(noticeHandler, msg);
                } else {
                    msg.what = 1;
                    HandlerUtils.sendMessage(noticeHandler, msg);
                }
            }
        }.start();
    }

    /**
     * Code 1 means no network, 2 means Wi-Fi, and 3 means mobile data.
     */
    Handler networkStateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(appContext, R.string.network_no, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(appContext, R.string.network_wifi, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(appContext, R.string.network_4G, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    /**
     * Checks the active network off the UI thread. With no active network it reports 1. On Wi-Fi
     * it reports 2, uploads the geo and click CSVs and then clears the statistics. On mobile data
     * it reports 3. In any other state it reports nothing. clear runs only if both upload calls
     * return without throwing. Any exception ends the check with no message.
     */
    public void checkNetworkState() {
        new Thread() {
            public void run() {
                try {
                    ConnectivityManager con = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetInfo = con.getActiveNetworkInfo();
                    if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                        NetworkInfo.State wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                        if (wifi == NetworkInfo.State.CONNECTED) {
                            networkStateHandler.sendEmptyMessage(2);

                            RemoteApi.uploadRecord("geo", "geo.csv", CsvUtils.toGeoCsv(statsStore.getGeoData()));

                            RemoteApi.uploadRecord("click", "click.csv", CsvUtils.toClickCsv(statsStore.getClickData()));

                            statsStore.clear();
                        } else {
                            NetworkInfo.State g3 = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                            if (g3 == NetworkInfo.State.CONNECTED) {
                                networkStateHandler.sendEmptyMessage(3);
                            }
                        }
                    } else {
                        networkStateHandler.sendEmptyMessage(1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Only code 0, not connected, shows a toast. The online code 1 that onServerStateChange sends
     * has no case.
     */
    Handler serverFailHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://没有连接上服务器
                    Toast.makeText(appContext, R.string.network_failToServer, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    @Override
    public void onServerStateChange(LOGIC_SERVER_STATE state) {
        try {

            Logger.i("dev_20170307", "p2p服务器状态  回调 onServerStateChange online = " + state.online + "|| server = " + state.server + "|| error = " + state.error);

            Message msg = new Message();
            if (state.online) {//连接上服务器
                msg.what = 1;
                serverFailHandler.sendMessage(msg);
            } else {//没有连接上服务器
                msg.what = 0;
                serverFailHandler.sendMessage(msg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDeviceStateChange(int did, LOGIC_DEVICE_STATE state) {
        Logger.i("dev_20170307", "设备状态  回调 onDeviceStateChange online = " + state.online + "|| error = " + state.error + "|| channels = " + state.channels + "|| did = " + did);

        if (AppContext.getInstance().getDeviceManageActivity() != null) {
            HandlerUtils.sendMessage(AppContext.getInstance().getDeviceManageActivity().refreshDeviceHandler, 0);
            Logger.i("dev_20170307", "refreshDeviceHandler  发送消息刷新列表");
        }
    }

    /**
     * Only result 0 is handled. It takes the token from VssManager and downloads the avatar to
     * headImageHandler.
     */
    private Handler vssLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    AppConfig.token = VssManager.instance().getToken();

                    DeviceManager.getInstance().downloadAvatar(headImageHandler);
                    break;
            }

        }
    };

    @Override
    public void onVssLogin(int result) {
        vssLoginHandler.sendEmptyMessage(result);
    }
}
