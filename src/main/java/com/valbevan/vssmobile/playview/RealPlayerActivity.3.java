package com.valbevan.vssmobile.playview;

import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.database.AppInfoDb;
import com.valbevan.vssmobile.database.P2PDeviceDb;
import com.valbevan.vssmobile.database.RealPlayInfoDbManager;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.model.RealPlayInfo;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.Logger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Live-view screen for up to 16 channels, shown in a grid of 1, 4, 9 or 16 windows. It receives
 * play and talk callbacks from the shared Logic instance.
 */
public class RealPlayerActivity extends BaseActivity implements
        LogicRealPlayListener, LogicTalkListener {


    private AppSettings playHelper;
    private int currentIndex;
    private boolean fromMainActivity;
    private int sdkVersion;
    private AppInfoDb accountStore;
    private P2PDeviceDb p2pDeviceDb;
    private int frameCount;
    private boolean firstShow;

    private LinearLayout layoutRow1;
    private LinearLayout layoutRow2;
    private LinearLayout layoutRow3;
    private LinearLayout layoutRow4;

    private Logic logic;
    /**
     * Number of channels in playChannels; set to 0 when nothing could be loaded.
     */
    int channelCount;
    List<ChannelInfo> playChannels;
    private Context context;
    private boolean landscape;

    private int allChannelCount;
    private List<ChannelInfo> allChannels;
    /**
     * Keys in these maps are "deviceIndex_channelNo" and positions are 1-based; e.g. channel 2 of
     * device index 3 gets the key "3_2".
     */
    private HashMap<String, ChannelInfo> channelByKey;
    private HashMap<String, Integer> channelIndexByKey;
    private HashMap<Integer, String> keyByIndex;

    List<ChannelInfo> playChannelCopies;
    private HashMap<String, ChannelInfo> deviceByKey;
    private HashMap<String, Integer> deviceIndexByKey;
    private HashMap<Integer, String> deviceKeyByIndex;

    /**
     * The view tables are keyed by the same key strings the layout maps use; position strings run
     * from "1" to "16".
     */
    Hashtable<String, View> playViews;
    HashMap<String, String> indexByResId;
    HashMap<String, String> resIdByIndex;
    Hashtable<String, GLSurfaceView> surfaceViews;
    HashMap<String, String> glIndexByResId;
    HashMap<String, String> channelWindowIds;
    /**
     * Grid size; applyLayout handles only 1, 4, 9 and 16.
     */
    private int windowCount;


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
        currentIndex = playHelper.getCurrentIndex();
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
        List<DeviceConfig> localDevices = DeviceManager.getInstance().getDeviceList();
        if (localDevices != null) {
            for (int i = 0; i < localDevices.size(); i++) {
                DeviceConfig device = localDevices.get(i);
                // Channels are numbered from 1 up to the device's parsed channel count.
                for (int j = 1; j <= HandlerUtils.parseInt(device.getChannelCount(), 0); j++) {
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
                            int channelNo = realPlayInfo.getChannelNo();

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
                List<DeviceConfig> deviceConfigs = DeviceManager.getInstance().getDeviceList();
                int realPlayLocalCount = RealPlayInfoDbManager.getLocalCount();
                if (realPlayLocalCount > 0) {
                    List<RealPlayInfo> playInfoList = RealPlayInfoDbManager.getLocalList();

                    // With known devices, a record is kept only when its id matches one of them,
                    // and each record adds at most one channel.
                    if (deviceConfigs.size() > 0) {
                        for (RealPlayInfo realPlayInfo : playInfoList) {
                            int deviceId = realPlayInfo.getDeviceId();
                            int channelNo = realPlayInfo.getChannelNo();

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
                            int deviceId = realPlayInfo.getDeviceId();
                            int channelNo = realPlayInfo.getChannelNo();
                            ChannelInfo channelInfo = new ChannelInfo();
                            channelInfo.setAlarmType(realPlayInfo.getAlarmType());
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

        // A grid size below 1 falls back to the 4-window grid.
        windowCount = getGridSize(channelCount);
        if (windowCount < 1) {
            windowCount = 4;
        }


        // Runs after windowCount and the channel lists are final.
        computeScrollLimits();

    }


}
