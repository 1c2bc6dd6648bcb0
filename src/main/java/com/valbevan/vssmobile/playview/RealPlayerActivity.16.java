package com.valbevan.vssmobile.playview;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.PlayWindow;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.Logger;
import com.valbevan.vssmobile.view.IndexViewPager;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 实时播放器
 */
public class RealPlayerActivity extends BaseActivity implements
        LogicRealPlayListener, LogicTalkListener {

    private IndexViewPager viewPager;
    private List<View> pageViews2;
    private LinearLayout controlsLayout;
    boolean controlMode, zoomMode;
    private boolean playbackMode;
    private int channelCount2;
    int channelCount3, deviceCount;
    private Logic logic;
    List<ChannelInfo> recentChannels;
    private HashMap<String, Integer> channelIndexByKey;
    private HashMap<String, Integer> deviceIndexByKey;
    private HashMap<Integer, String> keyByIndex;
    private HashMap<Integer, String> deviceKeyByIndex;
    private HashMap<String, ChannelInfo> channelByKey;
    private HashMap<String, ChannelInfo> deviceByKey;
    private boolean alarmOutputMode;
    List<ChannelInfo> channelList2;
    List<ChannelInfo> channelList3;
    private boolean audioEnabled2;
    boolean recording;
    List<PlayWindow> windowList;
    private Handler playHandler;
    private HashMap<String, Boolean> channelEnabled;
    private boolean isTalking;
    private int windowCount;
    int streamType;
    boolean dualMode;
    /**
     * Streams microphone audio to one device for as long as isTalking stays true.
     */
    private class TalkRecordThread extends Thread {
        private int deviceId;

        public TalkRecordThread(int m_deviceId) {
            deviceId = m_deviceId;
        }

        @Override
        public void run() {
            try {
                audioRecord.startRecording();
                // The flag is checked once per read, so clearing it stops sending after the
                // current read returns.
                while (isTalking) {
                    int len = audioRecord.read(audioBuffer, 0, 640);
                    // Partial reads and negative error results are dropped, so every chunk sent
                    // has exactly 640 units. An exception ends the thread after its stack trace is
                    // printed.
                    if (len == 640) {
                        logic.sendTalkData(deviceId, audioBuffer);
                        Logger.i("rpv_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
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
                    String videoKeyValue = videoChannelInfo.getDevice().getId() + "_" + videoChannelInfo.getChannelNo();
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
                                    int deviceId = mChannelInfo.getDevice().getId();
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
                                    int deviceId = mChannelInfo.getDevice().getId();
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
                                            String oldKey = oldChannelInfo.getDevice().getId() + "_" + oldChannelInfo.getChannelNo();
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
                                                Logger.i("rpv_20170615", "删除 第二列表中" + channelList2.get(channelList2.size() - 1).getDevice().getId() + "_" + channelList2.get(channelList2.size() - 1).getChannelNo() + " 通道信息");
                                                channelList2.remove(channelList2.size() - 1);
                                            }
                                            Logger.i("rpv_20170615", "添加 该通道 = " + mKey);
                                            channelList2.add(i - 1, mChannelInfo);
                                        }
                                    }
                                    int deviceId = mChannelInfo.getDevice().getId();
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
                                            String oldKey = oldChannelInfo.getDevice().getId() + "_" + oldChannelInfo.getChannelNo();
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
                                                Logger.i("rpv_20170615", "删除 第二列表中" + channelList2.get(channelList2.size() - 1).getDevice().getId() + "_" + channelList2.get(channelList2.size() - 1).getChannelNo() + " 通道信息 ");
                                                channelList2.remove(channelList2.size() - 1);
                                            }
                                            channelList2.add(i - 1, mChannelInfo);
                                        }
                                    }
                                    int deviceId = mChannelInfo.getDevice().getId();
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
                            String mKey = mChannelInfo.getDevice().getId() + "_" + (mChannelInfo.getChannelNo());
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
                        boolean canChange = channelEnabled.containsKey(selectedWindow.getChannelInfo().getDevice().getId() + "-" + selectedWindow.getChannelInfo().getChannelNo());

                        if (canChange) {
                            if ((streamType == 4) && !channelEnabled.get(selectedWindow.getChannelInfo().getDevice().getId() + "-" + selectedWindow.getChannelInfo().getChannelNo())) {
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
                int deviceID = mChannelInfo.getDevice().getId();
                int channoel = mChannelInfo.getChannelNo();
                boolean b = false;
                if (recentChannels != null && recentChannels.size() > 0) {
                    for (ChannelInfo mInfo : recentChannels) {
                        if (mInfo.getDevice().getId() == deviceID && mInfo.getChannelNo() == channoel) {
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
                    start = channelIndexByKey.get(start1.getDevice().getId() + "_" + start1.getChannelNo());

                    ChannelInfo end1 = channelList2.get(channelList2.size() - 1);
                    end = channelIndexByKey.get(end1.getDevice().getId() + "_" + end1.getChannelNo());

                    if (firstChannelInfo != null && firstChannelInfo.getDevice() != null) {
                        String m = firstChannelInfo.getDevice().getId() + "_" + (firstChannelInfo.getChannelNo());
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
                        String m = lastChannelInfo.getDevice().getId() + "_" + (lastChannelInfo.getChannelNo());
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
     * Switching layouts is ignored while the pager reports that it is scrolling.
     */
    private class SwitchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (viewPager != null && !viewPager.getScrollingState()) {
                switchLayout(v);
                Logger.i("rpv_20180305", "可以切换");
            } else {
                Logger.i("rpv_20180305", "不可以切换");
            }
        }
    }

    // 通道按钮点击监听器
    private class ChannelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // Only buttons registered in buttonChannels start playback, and the keys are the view
            // id as a decimal string.
            if (buttonChannels.containsKey("" + viewId)) {
                int index = HandlerUtils.toInt(buttonChannels.get("" + viewId), 0);
                startPlayByIndex(index);
            }

        }

    }
}
