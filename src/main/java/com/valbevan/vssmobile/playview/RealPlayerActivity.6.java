package com.valbevan.vssmobile.playview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.common.ToastUtils;
import com.valbevan.vssmobile.home.devices.DeviceManageActivityTwo;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.PlayWindow;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.Logger;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Description：实时监控页面
 */
public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {

    boolean recording;

    private Context context;

    private boolean firstRestart;

	/**
	 * This is a 1-based window number. 0 means nothing is selected until resetSelectedWindow runs.
	 */
	private int selectedWindow = 0;

    private boolean isTalking;

	/**
	 * Guards against opening the channel picker twice.
	 */
	private boolean isOpeningDeviceList;

	List<ChannelInfo> channelList3;

	private boolean audioEnabled;

    int streamType;

    private ImageButton defenceAlarmButton;

    private TextView defenceAlarmText;
	
	List<PlayWindow> windowList;

    AudioTrack audioTrack;

	Hashtable<String, ImageView> channelAddButtons; //hashtable是线程安全的map也就是线程同步，hashmap是线程不同步
	/**
	 * Maps an add button id, as decimal text, to its 1-based window number as text.
	 * indexToAddButtonId holds the reverse.
	 */
	HashMap<String, String> addButtonIndexes;
	HashMap<String, String> indexToAddButtonId;
	Hashtable<String, View> playViews;
	Hashtable<String, GLSurfaceView> surfaceViews;
	Hashtable<String, YuvFrameRenderer> yuvRenderers2;
    /**
     * Maps a 1-based window number, as text, to the key used in surfaceViews and yuvRenderers2.
     */
    HashMap<String, String> channelWindowIds;
	Hashtable<String, View> windowViews;
	/**
	 * Maps a window view id, as decimal text, to its 1-based window number as text.
	 * indexToWindowId holds the reverse.
	 */
	HashMap<String, String> windowIndexes;
	HashMap<String, String> indexToWindowId;
	/**
	 * The layout bindings act only when this is 1, 4, 9 or 16.
	 */
	private int windowCount;

    /**
     * Looked up by the selected channel's device id. The values -1, 0 and 1 choose the defence
     * button colours.
     */
    private HashMap<Integer, Integer> alarmStates;

	// 关闭按钮点击监听
    private class CloseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.realplayer_control_close_01:
                case R.id.realplayer_control_closeimg:
                    // Both close controls stop all playback, but only when viewPager exists and
                    // getScrollingState() returns false. Otherwise the tap is only logged.
                    if (viewPager != null && !viewPager.getScrollingState()) {
                        stopAllPlay();
                        Logger.i("dbg_20180305", "可以关闭");
                    } else {
                        Logger.i("dbg_20180305", "不可以关闭");
                    }
                    break;
                default:
                    break;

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
                    window.setDeviceId(channelList3.get(i).getDevice().getDeviceId());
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
                Integer integer = alarmStates.get(playWindow.getChannel().getDevice().getDeviceId());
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

}
