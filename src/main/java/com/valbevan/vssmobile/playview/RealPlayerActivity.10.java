package com.valbevan.vssmobile.playview;
import android.content.Intent;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.database.RealPlayInfoDbManager;
import com.valbevan.vssmobile.database.SettingDbManager;
import com.valbevan.vssmobile.decoder.FrameRenderer;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.model.PlayWindow;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.Logger;
import com.valbevan.vssmobile.view.IndexViewPager;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Live-view screen that plays up to 16 channels in a 1, 4, 9 or 16 window grid and receives the
 * play and talk callbacks.
 */
public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {

    private AppSettings playHelper;

    int streamType;

    private ImageButton alarmOutputButton;//报警输出

    private TextView alarmOutputText;//报警输出字体

    private ImageButton spreadButton;//展开

    private TextView spreadText;//展开字体

    private List<View> pageViews;

    private ChannelPagerAdapter adapter;

    private LinearLayout alarmOutputLayout;//报警输出布局

    private boolean alarmOutputMode;

    private ImageButton captureButton;

    private TextView captureLabel;

    private ImageView layout1Button;
    private ImageView layout4Button;
    private ImageView layout9Button;
    private ImageView layout16Button;

    private IndexViewPager pagerView;

    private int selectedWindow = 0;

    ImageButton audioButton;

    ImageButton snapshotButton;

    LinearLayout alarmDefaultLayout;//默认布局

    int channelCount;

    List<ChannelInfo> channelList3;

    List<ChannelInfo> recentChannels;

    /**
     * 记录当前播放的窗口和设备
     */
    List<PlayWindow> windowList;

    boolean dualMode;

    private float lastTouchY;

    private float lastScale;

    private boolean slideEnabled;

    private boolean ptzMode;

    private boolean spreadMode;

    int channelIndex;

    private boolean firstRestart;

    private int channelCount2;

    private List<ChannelInfo> allChannels;
    private HashMap<String, ChannelInfo> channelByKey;
    private HashMap<String, Integer> channelIndexByKey;
    private HashMap<Integer, String> keyByIndex;

    List<ChannelInfo> channelList2;

    private HashMap<String, ChannelInfo> deviceByKey;
    private HashMap<String, Integer> deviceIndexByKey;
    private HashMap<Integer, String> deviceKeyByIndex;

    private HashMap<Integer, Integer> alarmStates;

    Hashtable<String, ImageView> channelAddButtons;
    HashMap<String, String> indexToAddButtonId;

    Hashtable<String, GLSurfaceView> surfaceViews;
    Hashtable<String, YuvFrameRenderer> yuvRenderers;
    HashMap<String, String> channelWindowIds;

    Hashtable<String, TextView> detailTextViews;
    HashMap<String, String> detailIdByIndex;

    Hashtable<String, ImageView> overlayViews;
    HashMap<String, String> overlayKeys;

    Hashtable<String, ImageButton> controlButtons;
    HashMap<String, String> channelButtonIds;

    Hashtable<String, ProgressBar> loadingBars;
    HashMap<String, String> loadingKeys;

    Hashtable<String, ImageView> imageViews;
    HashMap<String, String> backgroundKeys;

    private boolean audioActive;

    private int currentLayout;

    private int windowCount;

    private int lastLayoutIndex;

    int backgroundCount;

    boolean touchRestorePending;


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

        // For a single window, a pending zoom or drag is reset before the UI is rebuilt, and the
        // last touch and scale values are saved. The reset only runs while the display view is
        // visible.
        slideEnabled = false;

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
            if (playHelper.getLoginType() == 1) {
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
                    for (int j = 1; j <= HandlerUtils.toInt(device.getChannelCount(), 0); j++) {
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
                    String deviceKey = channel.getDevice().getId() + "_" + channel.getChannelNo();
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
                String key = recent2.getDevice().getId() + "_" + recent2.getChannelNo();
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
                        windowList.get(alarmType - 1).setDeviceId(channelList3.get(i).getDevice().getId());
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


            pagerView.setLastValue(-1);

            adapter = new ChannelPagerAdapter(pageViews);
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
                streamType = SettingDbManager.getSetting().getStreamType();
                selectWindow(1);
            }

            // The defence-area query runs once per bound channel, so a device with several
            // selected channels is queried several times.
            for (ChannelInfo channel : channelList3) {
                queryDefenceArea(channel.getDevice().getId());
            }

            updateDefenceButtonColor();

            // Playback starts last, after windows, surfaces and the pager are in place.
            startAllRealPlay();
        }
    }

}
