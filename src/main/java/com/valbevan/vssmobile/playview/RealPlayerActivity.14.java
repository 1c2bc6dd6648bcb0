package com.valbevan.vssmobile.playview;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.LOGIC_REALPLAY_STATE;
import com.valbevan.mobilelogic.LOGIC_VFRAME_INFO;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.common.AppContext;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.media.MediaStorage;
import com.valbevan.vssmobile.media.ThumbnailStorage;
import com.valbevan.vssmobile.model.PlayWindow;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.Logger;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Screen for live video and two-way talk. The Logic callbacks use zero-based channels, while
 * ChannelInfo numbers are one-based. That is why the code compares against channel + 1 and passes
 * getChannelNumber() - 1 back to Logic.
 */
public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {
    private com.valbevan.vssmobile.utils.AppSettings playHelper;
    private int currentIndex;
    private SurfaceView idleSurface;                                                             //视频渲染面板
    private Logic logic;                                                                         //逻辑对象
    boolean exiting;                                                                             //正在退出
    boolean recording;                                                                           //该通道是否录像
    boolean keyFrameReceived;                                                                    //录像开始需要先收到关键帧
    List<PlayWindow> windowList;                                                                 //播放窗口列表
    private float lastTouchY;
    private float lastScale;
    private boolean captureRequested;                                                            //截图请求
    private int pendingPreset;
    int channelIndex;
    private boolean firstRestart;
    public long totalBytes;                                                                      //码率统计
    private Handler audioHandler;
    private Handler controlHandler;
    PlayWindow activeDevice;                                                                     //选中活动的视频窗口
    private int windowCount;                                                                     //窗口数量
    private Handler photoHandler;
    private Handler listRefreshHandler;                                                          //预支点列表
    boolean restorePending;
    private Handler playHandler;

    //<editor-fold desc="适配器">
    private class ViewPagerAdapter extends PagerAdapter {

        /**
         * One fixed view per page. The page key is the view itself, so isViewFromObject compares
         * identity.
         */
        private List<View> views;

        /**
         * 构造函数
         *
         * @param views 每个分页显示的布局
         */
        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return this.views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(this.views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view instance is added and returned. destroyItem removes it by the same
            // position.
            container.addView(this.views.get(position));
            return this.views.get(position);
        }
    }
    //</editor-fold>

    //<editor-fold desc="对讲录音">
    private class TalkRecordThread extends Thread {
        private int did;

        public TalkRecordThread(int did) {
            this.did = did;
        }

        @Override
        public void run() {
            try {
                // Recording starts before the loop, and the loop ends only when isTalking turns
                // false. Any exception ends the thread after printing the trace.
                m_AudioRecord.startRecording();
                while (isTalking) {
                    // Only full 640-byte reads are sent. Short or error reads are dropped and the
                    // loop reads again.
                    int read = m_AudioRecord.read(m_audioData, 0, 640);
                    if (read == 640) {
                        logic.sendTalkData(did, m_audioData);
                        Logger.i("dbg_20170327", "发送录音 数据 m_audioData = " + m_audioData.length);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="关闭">
    private class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.realplayer_control_close_01:
                case R.id.realplayer_control_closeimg:
                    // Closing is refused while the pager is scrolling.
                    if (vp_videoViewPager != null && !vp_videoViewPager.getScrollingState()) {
                        stopAllPlay();
                        Logger.i("dbg_20180305", "可以关闭");
                    } else {
                        Logger.i("dbg_20180305", "不可以关闭");
                    }
                    break;
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="上传历史记录、收藏夹、喜爱组">
    public void uploadCloudData() {
        // The three uploads run in order on one background thread. A pending flag is cleared only
        // when its call returns 0, so a failed upload stays pending for the next call, and one
        // failure does not skip the others.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Logger.i("dbg_20161130", "是否开始上传历史记录=" + AppConfig.uploadHistoryPending);
                if (AppConfig.uploadHistoryPending) {
                    if (AppContext.getInstance().uploadHistory(AppConfig.token, currentIndex) == 0) {
                        AppConfig.uploadHistoryPending = false;
                    } else {
                        Logger.i("dbg", "历史纪录上传失败");
                    }
                }
                if (AppConfig.uploadFavoritesPending) {
                    int faCode = AppContext.getInstance().uploadFavorites(AppConfig.token, currentIndex, RealPlayerActivity.this);
                    Logger.i("dbg_20161019", "收藏夹上传到服务器");
                    if (faCode == 0) {
                        AppConfig.uploadFavoritesPending = false;
                    } else {
                        Logger.i("dbg", "收藏夹上传失败");
                    }
                }
                if (AppConfig.uploadGroupsPending) {
                    int presetCode = AppContext.getInstance().uploadFavoriteGroups(AppConfig.token, currentIndex, RealPlayerActivity.this);
                    Logger.i("dbg_20161019", "喜爱组上传到服务器");
                    if (presetCode == 0) {
                        AppConfig.uploadGroupsPending = false;
                    } else {
                        Logger.i("dbg", "预案上传失败");
                    }
                }
            }
        }.start();
    }
    //</editor-fold>

    //<editor-fold desc="其它生命周期">
    @Override
    protected void onStop() {
        super.onStop();
        try {
            Logger.i("dbg_20170318", "onStop");
            //退出不用在关闭实时视频。
            if (!exiting && windowList != null && windowList.size() > 0) {
                PlayWindow playWindow;
                for (PlayWindow aWindowList : windowList) {
                    playWindow = aWindowList;
                    if (playWindow.getChannelInfo() != null && playWindow.getChannelInfo().getDevice() != null) {
                        int did = playWindow.getChannelInfo().getDevice().getDeviceId();
                        // Logic channels are zero-based.
                        int channel = playWindow.getChannelInfo().getChannelNumber() - 1;
                        int streamType = playWindow.getStreamType();
                        logic.stopRealPlay(did, channel, streamType);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        Logger.i("dbg_20170318", "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.i("dbg_20170318", "onRestart");
        // firstRestart starts false, so the first onRestart after creation only sets the flag.
        // Every later onRestart restarts all windows.
        if (!firstRestart) {
            firstRestart = true;
            Logger.i("dbg_20170318", "onRestart  不需要重启视频");
        } else {
            Logger.i("dbg_20170318", "onRestart  需要重启视频");
            if (windowList != null && windowList.size() > 0) {
                for (PlayWindow playWindow : windowList) {
                    if (playWindow.getChannelInfo() != null) {
                        if (playWindow != null && playWindow.getRenderer() != null) {
                            if (playWindow.getRenderer().getZoomMode() != 1) {
                                // restorePending is consumed by the first window whose zoom mode
                                // is not 1. Only that window's touchY is kept.
                                if (restorePending) {
                                    if (playWindow.getGlSurfaceView() != null && playWindow.getGlSurfaceView().getVisibility() == View.VISIBLE) {
                                        playWindow.getRenderer().reset();
                                    }
                                    lastTouchY = playWindow.getRenderer().touchY;
                                    restorePending = false;
                                }
                            }
                            // Zoom mode 1 without drag mode 1 resets the view, resets channelIndex
                            // to 0 and keeps the renderer's scale.
                            if (playWindow.getRenderer().getZoomMode() == 1) {
                                if (playWindow.getRenderer().getDragMode() != 1) {
                                    if (playWindow.getGlSurfaceView() != null && playWindow.getGlSurfaceView().getVisibility() == View.VISIBLE) {
                                        playWindow.getRenderer().reset();
                                    }
                                    channelIndex = 0;
                                    lastScale = playWindow.getRenderer().scale;
                                }
                            }
                            // With one window, the full-size SurfaceView and a snapshot are shown
                            // until frames arrive. Status -1 is not 1, so the next key frame or
                            // decoded frame marks the window as playing again.
                            if (windowCount == 1) {
                                SurfaceView surfaceView = playWindow.getSurfaceView();
                                if (surfaceView != null) {
                                    setFullSize(surfaceView);
                                    surfaceView.setVisibility(View.VISIBLE);
                                }
                                GLSurfaceView glSurfaceView = playWindow.getGlSurfaceView();
                                if (glSurfaceView != null) {
                                    glSurfaceView.setVisibility(View.GONE);
                                }
                                playWindow.setPlayStatus(-1);
                                showSnapshot(playWindow);
                            }
                        }

                        // One thread per window. windowCount is read when the thread runs, not
                        // when it is started. false is passed only when a single window is shown.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    boolean isSubStream = true;
                                    int did = playWindow.getChannelInfo().getDevice().getDeviceId();
                                    int channel = playWindow.getChannelInfo().getChannelNumber() - 1;
                                    int streamType = playWindow.getStreamType();
                                    if (windowCount == 1) {
                                        isSubStream = false;
                                    }
                                    logic.startRealPlay(did, channel, streamType, isSubStream);
                                    Logger.i("dbg_20171116", "isSubStream 3 = " + streamType);
                                    Logger.i("dbg_20170318", "onRestart ,重启视频  did = " + did + " || channelNum = " + channel);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                }
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="播放回调状态">
    @Override
    public void onRealPlayStateChange(int did, int channel, int streamType, LOGIC_REALPLAY_STATE state) {
        // Any exception, including one from a window lookup, is logged and the state change is
        // dropped.
        try {
            int error = state.error;
            boolean ok = state.ok;
            Logger.i("dbg_20170320", "onRealPlayStateChange   did = " + did + "|| channel = " + (channel + 1) + "|| streamType = " + streamType + "|| error = " + error + "|| ok = " + ok + "|| start = " + state.start);
            PlayWindow playItem = findPlayItem(did, channel);
            int winIndex = playItem.getChannelInfo().getWindowIndex();
            // Success posts message 13 with "tag". Errors -2 to -5 each turn status 1 into 0 and
            // post message 21 with the window and error code. Any other error, or 0 with ok false,
            // posts nothing.
            if (error == 0 && ok) {
                //播放成功
                queryStreamSupport(playItem);
                Message msg = new Message();
                msg.what = 13;
                Bundle bundle = new Bundle();
                bundle.putInt("tag", winIndex);
                msg.setData(bundle);
                HandlerUtils.sendMessage(controlHandler, msg);
                Logger.i("dbg_20170707", "窗口 = " + winIndex + "|| 通道 = " + playItem.getChannelInfo().getChannelNumber() + "|| 播放状态 =" + playItem.getPlayStatus());
            } else if (error == -2) {
                //网络错误
                if (playItem.getPlayStatus() == 1) {
                    playItem.setPlayStatus(0);
                }
                Message msg = new Message();
                msg.what = 21;
                Bundle msgBundle = new Bundle();
                msgBundle.putInt("play_winIndex", winIndex);
                msgBundle.putInt("state", error);
                msg.setData(msgBundle);
                HandlerUtils.sendMessage(controlHandler, msg);
                Logger.i("dbg_20170707", "窗口 = " + winIndex + "|| 网络错误 通道 = " + (channel + 1) + "|| 播放状态 =" + playItem.getPlayStatus());
            } else if (error == -3) {
                //用户名密码错误
                if (playItem.getPlayStatus() == 1) {
                    playItem.setPlayStatus(0);
                }
                Message msg = new Message();
                msg.what = 21;
                Bundle msgBundle = new Bundle();
                msgBundle.putInt("play_winIndex", winIndex);
                msgBundle.putInt("state", error);
                msg.setData(msgBundle);
                HandlerUtils.sendMessage(controlHandler, msg);
                Logger.i("dbg_20170707", "窗口 = " + winIndex + "|| 用户名密码错误 通道 = " + (channel + 1) + "|| 播放状态 =" + playItem.getPlayStatus());
            } else if (error == -4) {
                //设备锁定
                if (playItem.getPlayStatus() == 1) {
                    playItem.setPlayStatus(0);
                }
                Message msg = new Message();
                msg.what = 21;
                Bundle msgBundle = new Bundle();
                msgBundle.putInt("play_winIndex", winIndex);
                msgBundle.putInt("state", error);
                msg.setData(msgBundle);
                HandlerUtils.sendMessage(controlHandler, msg);
                Logger.i("dbg_20170707", "窗口 = " + winIndex + "|| 设备锁定 通道 = " + (channel + 1) + "|| 播放状态 =" + playItem.getPlayStatus());
            } else if (error == -5) {
                //无视频
                if (playItem.getPlayStatus() == 1) {
                    playItem.setPlayStatus(0);
                }
                Message msg = new Message();
                msg.what = 21;
                Bundle msgBundle = new Bundle();
                msgBundle.putInt("play_winIndex", winIndex);
                msgBundle.putInt("state", error);
                msg.setData(msgBundle);
                HandlerUtils.sendMessage(controlHandler, msg);
                Logger.i("dbg_20170707", "窗口 = " + playItem.getChannelInfo().getWindowIndex() + "|| 无视频 通道 = " + (channel + 1) + "|| 播放状态 =" + playItem.getPlayStatus());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.i("dbg_20170320", "onRealPlayStateChange 出现异常");
        }
    }
    //</editor-fold>

    //<editor-fold desc="播放回调码流">
    @Override
    public void onRealPlayVideo(int did, int channel, int streamType, LOGIC_VFRAME_INFO infoVideo, byte[] data) {
        try {
            int encodeType = infoVideo.encodeType;      //帧编码
            int frameType = infoVideo.frameType;      //帧类型
            int height = infoVideo.height;         //高度
            int width = infoVideo.width;         //宽度
            int pts = infoVideo.pts;
            int time = infoVideo.time;         //时间戳
            int fps = infoVideo.fps;
            // Counts bytes of every frame from every window. It is never reset here.
            totalBytes += data.length;         //码率统计
            Logger.i("dbg_20170316", "onRealPlayVideo  " + (channel + 1) + " streamType: " + streamType + " encodeType: " + encodeType);

            Logic logic = this.logic;
            //关键帧缓存
            if (frameType == 0) {
                PlayWindow playWindow = findPlayItem(did, channel);
                if (playWindow != null) {
                    playWindow.setFrameData(data);
                    playWindow.setFrameWidth(width);
                    playWindow.setFrameHeight(height);

                    // In single-window mode the first H-type key frame with encodeType 0 marks the
                    // window as playing. It then posts the window index as the message code after
                    // 500 ms. The YUV path posts the same message with no delay.
                    if (windowCount == 1 && encodeType == 0) {
                        if (playWindow.getPlayStatus() != 1) {
                            playWindow.setPlayStatus(1);
                            playWindow.setEncodeType(encodeType);
                            int winIndex = playWindow.getChannelInfo().getWindowIndex();
                            audioHandler.sendEmptyMessageDelayed(winIndex, 500L);
                        }
                    }
                }
            }

            //录像使用
            if (activeDevice != null && activeDevice.getChannelInfo() != null && activeDevice.getChannelInfo().getDevice().getDeviceId() == did && activeDevice.getChannelInfo().getChannelNumber() == channel + 1 && recording) {
                //记录关键帧
                if (frameType == 0) {
                    if (!keyFrameReceived) {
                        keyFrameReceived = true;
                    }
                }
                if (recording && keyFrameReceived) {
                    Logger.i("dbg_20170323", "onRealPlayVideo  m_isRecord  开始录像  " + (channel + 1) + "|| frameType = " + frameType);
                    try {
                        // A failed insert is logged and does not stop the rest of the frame
                        // handling.
                        MediaStorage.insertVideoFrame(data, data.length, width, height, fps, encodeType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            //一拖一使用
            if (windowCount == 1) {
                PlayWindow playWindow = findPlayItem(did, channel);
                if (playWindow != null) {
                    int winindex = windowList.indexOf(playWindow);
                    GLSurfaceView glSurfaceView = playWindow.getGlSurfaceView();
                    VideoDecoder videoDecoder = playWindow.getDecoder();
                    boolean hand = playWindow.isHardDecode();
                    if (videoDecoder != null && videoDecoder.isRunning() && hand) {
                        Logic logic1 = this.logic;
                        if (encodeType != 1) {
                            if (idleSurface.getVisibility() == View.VISIBLE) {
                                playWindow.getDecoder().decodeFrame(data, data.length);
                            }
                            if (glSurfaceView.getVisibility() == View.VISIBLE || idleSurface.getVisibility() == View.GONE) {
                                Message message = new Message();
                                message.obj = winindex;
                                message.what = 0;
                                playHandler.sendMessage(message);
                            }
                        }
                    }
                    //硬解码器未运行时切换到软解
                    if (videoDecoder != null && !videoDecoder.isRunning() && hand) {
                        playWindow.setHardDecode(false);
                        Logic logic1 = this.logic;
                        Logic logic2 = this.logic;
                        logic1.switchDecoder(0, did, channel, streamType, true);

                        if (glSurfaceView.getVisibility() == View.GONE || idleSurface.getVisibility() == View.VISIBLE) {
                            Message message = new Message();
                            message.obj = winindex;
                            message.what = 1;
                            playHandler.sendMessage(message);
                        }
                    }
                    //无硬解码器时切换到软解
                    if (videoDecoder == null && hand) {
                        playWindow.setHardDecode(false);
                        Logic logic1 = this.logic;
                        Logic logic2 = this.logic;
                        logic1.switchDecoder(0, did, channel, streamType, true);

                        if (glSurfaceView.getVisibility() == View.GONE || idleSurface.getVisibility() == View.VISIBLE) {
                            Message message = new Message();
                            message.obj = winindex;
                            message.what = 1;
                            playHandler.sendMessage(message);
                        }
                    }
                    //第一次播放需要获取缩略图
                    if (!playWindow.isThumbnailSaved()) {
                        byte[] imageData = playWindow.getFrameData();
                        Bitmap bitmap = decodeFrame(imageData, encodeType, playWindow.getFrameWidth(), playWindow.getFrameHeight());
                        if (bitmap != null) {
                            playWindow.setThumbnailSaved(true);
                            if (playHelper.oCMode() == 1) {
                                String payload = playWindow.getChannelInfo().getDevice().getDeviceKey();
                                if (payload != null) {
                                    ThumbnailStorage.saveThumbnail(bitmap, payload, channel + 1);
                                    Logger.i("dbg_20170324", "保存缩略图 = " + payload + "|| " + (channel + 1));
                                }
                            } else if (playHelper.oCMode() == 0) {
                                String deviceuuid = playWindow.getChannelInfo().getDevice().getUuid();
                                if (deviceuuid != null) {
                                    ThumbnailStorage.saveThumbnail(bitmap, deviceuuid, channel + 1);
                                    Logger.i("dbg_20170324", "保存缩略图 = " + deviceuuid + "|| " + (channel + 1));
                                }
                            }
                        }
                    }
                    Logic logic1 = this.logic;
                    //该编码类型切换到软解
                    if (encodeType == 1) {
                        if (hand) {
                            playWindow.setHardDecode(false);
                            Logic logic2 = this.logic;
                            Logic logic3 = this.logic;
                            logic2.switchDecoder(0, did, channel, streamType, true);

                            if (glSurfaceView.getVisibility() == View.GONE || idleSurface.getVisibility() == View.VISIBLE) {
                                Message message = new Message();
                                message.obj = winindex;
                                message.what = 1;
                                playHandler.sendMessage(message);
                            }
                        }
                    }

                }
            }

            //截图
            if (getSelectedWindow() != null && captureRequested) {
                int did1 = getSelectedWindow().getDid();
                int channel1 = getSelectedWindow().getChannelNo();
                if (did == did1 && (channel + 1) == channel1) {
                    byte[] imagedata = getSelectedWindow().getFrameData();
                    if (imagedata != null) {
                        captureRequested = false;
                        Bitmap bmp = decodeFrame(imagedata, encodeType, getSelectedWindow().getFrameWidth(), getSelectedWindow().getFrameHeight());
                        Logger.i("dbg_20170320", "截图15");
                        if (bmp != null) {
                            getSelectedWindow().setImageBitmap(bmp);
                            HandlerUtils.sendEmptyMessage(photoHandler, 0);
                        } else {
                            Logger.i("dbg_20170320", "bmp == null");
                        }
                    }
                }
            }

            //预支点使用
            if (pendingPreset != -1) {
                int preset = pendingPreset;
                pendingPreset = -1;
                PlayWindow playWindow = getSelectedWindow();
                if (playWindow != null && playWindow.getChannelInfo() != null) {
                    byte[] imageData = playWindow.getFrameData();
                    if (imageData != null) {
                        Bitmap bitmap1 = decodeFrame(imageData, encodeType, playWindow.getFrameWidth(), playWindow.getFrameHeight());
                        if (bitmap1 != null) {
                            playWindow.setPresetBitmap(bitmap1);
                            Logger.i("dbg_20171207", "预支点 " + preset);
                            HandlerUtils.sendEmptyMessage(listRefreshHandler, preset);
                        } else {
                            Logger.i("dbg_20171207", "bmp == null");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.i("dbg_20170320", "onRealPlayVideo 出现异常");
        }
    }
    //</editor-fold>

    //<editor-fold desc="播放回调YUV">
    @Override
    public void onRealPlayDecoderYUV(int did, int channel, int streamType, LOGIC_VFRAME_INFO infoVideo, byte[] Y_data, byte[] U_data, byte[] V_data) {
        try {
            int encodeType = infoVideo.encodeType;      //帧编码
            int frameType = infoVideo.frameType;      //帧类型
            int height = infoVideo.height;         //高度
            int width = infoVideo.width;         //宽度
            int index = infoVideo.index;
            int pts = infoVideo.pts;
            int time = infoVideo.time;         //时间戳
            Logger.i("dbg_20170315", "onRealPlayDecoderYUV  did = " + did + "|| channel = " + (channel + 1) + "|| encodeType = " + encodeType + "|| 码流 = " + streamType + "|| frameType = " + frameType + "|| height = " + height + "|| width = " + width + "|| index = " + index + "|| pts = " + pts + "|| time = " + time + "|| y = " + Y_data.length + "|| u = " + U_data.length + "|| v = " + V_data.length);
            PlayWindow playWindow = findPlayItem(did, channel);
            playWindow.setDataReceived(true);
            // setYuvData takes height before width.
            playWindow.getYuvRenderer().setYuvData(Y_data, U_data, V_data, height, width);


            // The first decoded frame marks the window as playing and posts the audio message at
            // once.
            if (playWindow.getPlayStatus() != 1) {
                playWindow.setPlayStatus(1);
                playWindow.setEncodeType(encodeType);
                int winIndex = playWindow.getChannelInfo().getWindowIndex();
                audioHandler.sendEmptyMessage(winIndex);
            }


            //第一次播放需要保存缩略图
            if (!playWindow.isThumbnailSaved()) {
                playWindow.setThumbnailSaved(true);
                byte[] src = logic.yuv2rgb565(Y_data, U_data, V_data, width, height);
                Bitmap bitmap1 = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                bitmap1.copyPixelsFromBuffer(ByteBuffer.wrap(src));
                if (playHelper.oCMode() == 1) {
                    String payload = playWindow.getChannelInfo().getDevice().getDeviceKey();
                    if (payload != null) {
                        ThumbnailStorage.saveThumbnail(bitmap1, payload, channel + 1);
                        Logger.i("dbg_20170324", "保存缩略图 = " + payload + "|| " + (channel + 1));
                    }
                } else if (playHelper.oCMode() == 0) {
                    String deviceuuid = playWindow.getChannelInfo().getDevice().getUuid();
                    if (deviceuuid != null) {
                        ThumbnailStorage.saveThumbnail(bitmap1, deviceuuid, channel + 1);
                        Logger.i("dbg_20170324", "保存缩略图 = " + deviceuuid + "|| " + (channel + 1));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.i("dbg_20170320", "onRealPlayDecoderYUV 出现异常");
        }

    }
    //</editor-fold>
}
