package com.valbevan.vssmobile.playview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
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
import com.valbevan.vssmobile.common.ToastUtils;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.model.ActionType;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.PlayWindow;
import com.valbevan.vssmobile.utils.Analytics;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.Logger;
import com.valbevan.vssmobile.view.IndexViewPager;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {
    int playState;
    // 码流类型
    int streamType;
    // 流量线程是否正在运行
    boolean fluxRunning;
    // 流量线程是否已经暂停
    boolean fluxPaused;
    // 录像按钮
    private ImageButton videoButton;
    private TextView videoLabel;
    // 云台按钮
    private ImageButton ptzButton;
    private TextView ptzLabel;
    private ImageButton spreadButton;
    private TextView spreadText;
    private PlayWindow currentDevice;
    // 分页视图
    private List<View> pageViews2;
    private LoopPagerAdapter pagerAdapter;
    private boolean alarmOutputMode;
    // 对讲按钮
    private ImageButton talkButton;
    private TextView talkLabel;
    private ImageView layout1Button;
    private ImageView layout4Button;
    private ImageView layout9Button;
    private ImageView layout16Button;
    private IndexViewPager viewPager;
    // 预置位
    private ArrayList<View> presetViews;
    private PresetAdapter presetAdapter;
    private Logic logic;
    private int selectedWindow = 0;
    ImageButton recordButton;
    // 云台面板
    LinearLayout ptzPanel;
    LinearLayout alarmDefaultLayout;
    boolean exiting;
    boolean recording;
    List<ChannelInfo> channelList3;
    List<ChannelInfo> recentChannels;
    // 播放窗口的集合
    List<PlayWindow> windowList;
    boolean dualMode;
    // 是不是正在对讲,true表示正在对讲,false表示不是
    private boolean isTalking;
    private boolean isSnapping;
    private boolean landscape;
    private boolean ptzMode;
    private boolean audioEnabled2;
    // 流媒体流量
    public long totalBytes;
    private int channelCount2;
    private List<ChannelInfo> allChannels;
    List<ChannelInfo> channelList2;
    Handler dataHandler;
    // 节点集合GLSurfaceView
    Hashtable<String, GLSurfaceView> surfaceViews;
    Hashtable<String, YuvFrameRenderer> yuvRenderers2;
    // 窗口编号与通道的对应关系
    HashMap<String, String> channelWindowIds;
    Hashtable<String, ImageView> imageViewTableB;
    HashMap<String, String> overlayKeys;
    private int currentLayout;
    private int windowCount;
    private int lastLayoutIndex;
    // 可右滑的次数
    int channelCount3;
    // 可左滑的次数
    int deviceCount;
    boolean overlayActive;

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
                        playWindow.setDeviceId(channelList3.get(i).getDevice().getDeviceId());
                        playWindow.setChannelNumber(channelList3.get(i).getChannelNumber());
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
                        int sn = curSelectWindow.getChannel().getDevice().getDeviceId();
                        // ChannelInfo channel numbers are 1-based, but logic takes 0-based
                        // channels. The same minus one appears wherever a channel goes to logic.
                        int ch = curSelectWindow.getChannel().getChannelNumber() - 1;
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
                int serial = currentDevice.getChannel().getDevice().getDeviceId();
                int channel = currentDevice.getChannel().getChannelNumber() - 1;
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

            Analytics.onEvent(ActionType.REAL_PZT);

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
            int serial = currentWindow.getChannel().getDevice().getDeviceId();
            int channel = currentWindow.getChannel().getChannelNumber() - 1;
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
}
