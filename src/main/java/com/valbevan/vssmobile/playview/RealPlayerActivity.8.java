package com.valbevan.vssmobile.playview;

import P2P.SDK;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;
import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.LOGIC_INT;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.database.RealPlayInfoDbManager;
import com.valbevan.vssmobile.model.ChannelEntry;
import com.valbevan.vssmobile.model.PlayWindow;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.Logger;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {

    private AppSettings playHelper;

    int streamType;

    boolean fluxRunning;

    private Logic logic;

    boolean exiting;

    boolean recording;

    List<ChannelEntry> channelList3;

    List<PlayWindow> windowList;

    boolean dualMode;

    AudioTrack audioTrack;

    private boolean isTalking;

    private boolean audioEnabled2;

    private HashMap<Integer, Integer> alarmStates;

    private Handler controlHandler;

    Handler hdHandler;

    Hashtable<String, ImageButton> controlButtons;

    HashMap<String, String> buttonChannels;

    HashMap<String, String> channelButtonIds;

    Hashtable<String, ProgressBar> loadingBars;

    HashMap<String, String> progressChannels;

    HashMap<String, String> loadingKeys;

    private int windowCount;

    private Handler enableHandler;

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

    private class ChannelClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Keys are String.valueOf of the view id, matching how bindRefreshButtons stores them.
            // A clicked view that is not in the map is ignored.
            if (buttonChannels.containsKey("" + id)) {
                // The value is the 1-based window position, "1" to "16". A value that cannot be
                // parsed falls back to 0.
                int index = HandlerUtils.parseInt(buttonChannels.get("" + id), 0);
                refreshChannel(index);
            }
        }
    }

    private class CloseClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.realplayer_control_close_01:
                case R.id.realplayer_control_closeimg:
                    // Closing is ignored while the pager reports it is scrolling, and also when
                    // viewPager is null.
                    if (viewPager != null && !viewPager.getScrollingState()) {
                        stopAllPlay();
                        Logger.info("dbg_20180305", "可以关闭");
                        break;
                    }
                    Logger.info("dbg_20180305", "不可以关闭");
                    break;
                default:
                    break;
            }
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

                            int did = window.getChannel().getDevice().getDeviceId();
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
            SDK.releaseAll();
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
                        int did = window.getChannel().getDevice().getDeviceId();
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
                if (playHelper.getLoginType() == 0) {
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
                        int did = window.getChannel().getDevice().getDeviceId();
                        int channelNum = window.getChannel().getChannelNo();
                        int channelIdx = channelNum - 1;
                        //获取码流
                        int stream = window.getStream();
                        boolean multiWindow = windowCount != 1;
                        logic.startRealPlay(did, channelIdx, stream, multiWindow);
                        Logger.info("dbg_20170407", "缩小打开通道 startRealPlay did = " + did + "|| channelNum = " + channelNum + "|| 码流 = " + stream);

                        if (!dualMode) {
                            if (playHelper.getLoginType() == 0) {
                                // Cloud records identify the device by UUID and local records by
                                // serial number. Both store the 1-based channel number.
                                RealPlayInfoDbManager.insertCloudRecord(windowCount, window.getChannel().getAlarmType(), window.getChannel().getDevice().getUuid(), channelNum);
                            } else {
                                RealPlayInfoDbManager.insertLocalRecord(windowCount, window.getChannel().getAlarmType(), window.getChannel().getDevice().getSerialNo(), channelNum);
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
                    int did = window.getChannel().getDevice().getDeviceId();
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
                    bundle.putInt("did", window.getChannel().getDevice().getDeviceId());
                    bundle.putInt("channelNum", window.getChannel().getChannelNo());
                    Logger.info("dbg_20171129", "查询的通道 did = " + window.getChannel().getDevice().getDeviceId() + "|| channelNum = " + window.getChannel().getChannelNo() + "|| 是否支持标清码流 = " + msg.what + "---返回值 = " + ret);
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

}
