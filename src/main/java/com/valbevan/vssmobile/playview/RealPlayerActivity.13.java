package com.valbevan.vssmobile.playview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.LOGIC_INT;
import com.valbevan.mobilelogic.LOGIC_REALPLAY_STATE;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.common.ToastUtils;
import com.valbevan.vssmobile.database.FavoriteChannelDbManager;
import com.valbevan.vssmobile.database.FavorChaDbManager;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.model.ActionType;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.ChannelInfo2;
import com.valbevan.vssmobile.model.FavorNameInfo;
import com.valbevan.vssmobile.model.PlayWindow;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.Analytics;
import com.valbevan.vssmobile.utils.DensityUtils;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.Logger;
import java.util.ArrayList;
import java.util.List;

/**
 * 实时点播界面
 */
public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {
    LinearLayout ptzPanel,                   //实时预览的时候的云台面板
            alarmDefaultLayout;           // 报警输出，主音频，对讲按钮布局
    private LinearLayout alarmOutputLayout;

    /**
     * True while the alarm output panel replaces the default button row.
     */
    private boolean alarmOutputMode;                 // 是否显示报警输出的内容

    private ListView alarmOutputList;

    private RelativeLayout alarmOutputLoading;
    private ProgressBar alarmOutputProgress;
    private ImageButton alarmOutputButton;
    private ImageButton ptzButton, talkButton;
    private TextView ptzLabel, talkLabel, alarmOutputText, alarmOutputType, alarmOutputDevName;

    private boolean isTalking;
    private byte[] audioBuffer;
    private int audioBufferSize;
    private AudioRecord audioRecord;
    private AudioTrack audioPlayer;

    boolean recording;

    private boolean landscape, ptzTouching;
    boolean viewChanged;
    private final int windowLimit;
    private final int pageLimit;
    int channelIndex, dragState;
    private float lastTouchY, lastScale;
    PointF currentPoint;

    private int windowCount, currentIndex, selectedWindow = 0;///多路窗口数量，收藏夹类型，选中的窗口

    private boolean audioEnabled2;

    private Context context;

    private List<FavorNameInfo> channelList;  // 收藏夹
    List<ChannelInfo> channelList3;            // 通道列表

    /**
     * Window whose device the talk session uses. stopTalk reads its device and marks it ready
     * again.
     */
    private PlayWindow currentDevice;          // 对讲使用的窗口
    private Logic logic;            // 实时预览逻辑控制对象
    private Handler playHandler, controlHandler;
    List<PlayWindow> windowList;

    private void toggleAlarmOutput() {
        // 报警输出
        PlayWindow window = getSelectedWindow();
        if (window != null && !ptzTouching && !audioEnabled2) {
            if (recording) {
                ToastUtils.showToast(this, R.string.alertMsg39);     // 请停止录像
            } else if (isTalking) {
                ToastUtils.showToast(this, R.string.stop_talk);      // 请停止对讲
            } else if (window != null && window.getChannel() != null && window.getChannel().getDevice() != null) {
                int deviceId = window.getChannel().getDevice().getIndex();
                // Channel numbers on the model are 1-based and the logic layer takes 0-based ones.
                // For example, channel 1 is passed as 0.
                int channelId = window.getChannel().getChannelNo() - 1;
                int streamType = window.getStreamType();
                String devName = window.getChannel().getDevice().getName();

                // The alarm output panel can only be opened while the selected stream reports ok.
                if (logic.getRealPlayState(deviceId, channelId, streamType).ok) {
                    alarmOutputMode = !alarmOutputMode;
                    if (alarmOutputMode) {
                        // 正在加载
                        alarmOutputLoading.setVisibility(View.VISIBLE);
                        alarmOutputType.setText(getString(R.string.alarm_output_load));
                        alarmOutputProgress.setVisibility(View.VISIBLE);

                        Analytics.onEvent(ActionType.REAL_TO_BIG);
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

                            int deviceIndex = window.getChannel().getDevice().getIndex();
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
                                            // handleMessage is called directly, not posted, so
                                            // this handler code runs on this worker thread rather
                                            // than the handler's thread.
                                            playHandler.handleMessage(msg1);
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
                                                playHandler.handleMessage(msg1);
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
        int deviceIndex = currentDevice.getChannel().getDevice().getIndex();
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

    private class TalkRecordThread extends Thread {
        private int did;

        public TalkRecordThread(int did) {
            this.did = did;
        }

        public void run() {
            try {
                audioRecord.startRecording();

                // The loop ends once stopTalk clears isTalking. The recorder is started here on
                // this thread, not in initAudio.
                while (isTalking) {
                    // Only full 640-byte reads are sent. Shorter reads are dropped, so every
                    // packet sent has the same size.
                    if (audioRecord.read(audioBuffer, 0, 640) == 640) {
                        logic.sendTalkData(did, audioBuffer);
                        Logger.i("dev_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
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
                            channelInfo2.setDeviceId(HandlerUtils.parseInt(channel.getDevice().getSerialId(), -1));
                            int ChNo = channel.getChannelNo();
                            channelInfo2.setChannelNo(ChNo);
                            channelInfo2.setFavorId(favorId);
                            // Only favorites type 0 stores the device uuid, marks favorites as
                            // changed and uploads pending records.
                            if (currentIndex == 0) {
                                channelInfo2.setUuid(channel.getDevice().getUuid());
                            }

                            FavoriteChannelDbManager.replaceChannel(currentIndex, channelInfo2, favorId);
                        }
                        if (currentIndex == 0) {
                            AppConfig.favoritesChanged = true;
                            uploadPendingRecords();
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

    // 控制关闭控件的监听器类
    private class CloseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.realplayer_control_close_01:// 单个关闭视频
                case R.id.realplayer_control_closeimg:
                    // Closing is ignored while the pager is scrolling or when there is no pager.
                    if (viewPager != null && !viewPager.getScrollingState()) { // 只有在不滑动的状态才能点击关闭
                        stopAllPlay();
                        Logger.i("dev_20180305", "可以关闭");
                    } else {
                        Logger.i("dev_20180305", "不可以关闭");
                    }
                    break;
            }
        }
    }

    // 控制切换窗口的监听器类
    private class SwitchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Layout switches are likewise ignored while the pager is scrolling or absent.
            if (viewPager != null && !viewPager.getScrollingState()) {
                switchLayout(v);
                Logger.i("dev_20180305", "可以切换");
            } else {
                Logger.i("dev_20180305", "不可以切换");
            }
        }
    }

    /**
     * Pages are prebuilt views. Each page returns its own view as the key, so isViewFromObject is
     * an identity check, and destroyItem only detaches the view.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private List<View> views;

        public ViewPagerAdapter(List<View> views) {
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

}
