package com.valbevan.vssmobile.playview;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.LOGIC_TIME;
import com.valbevan.mobilelogic.LOGIC_VFRAME_INFO;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.LogicPlayBackListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.model.PlayWindow;
import com.valbevan.vssmobile.utils.DensityUtils;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.view.EasyPickerView;
import com.valbevan.vssmobile.view.WindowSlidePager;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class BackPlayerActivity extends BaseActivity implements View.OnClickListener, LogicListener, LogicPlayBackListener
{
    Logic logic;

    private WindowSlidePager slidePager;
    private ImageView anchorView;
    private View anchorView2;

    private PopupWindow dropdownPopup;
    private Context context;
    AudioTrack audioTrack;

    private PlayWindow currentWindow;
    private ArrayList<PlayWindow> playerList;

    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private int selectedHour;
    private int selectedMinute;
    private int selectedSecond;

    private int currentYear;
    private int currentMonth;
    private int currentDay;

    private long lastSeekTime;

    private int currentWindowIndex;
    private int currentDid;
    private int currentChannel;
    private boolean isClipping;
    private ArrayList<HashMap<String, Object>> cachedRecords;
    private boolean isBuffering;
    private float playSpeed;

    private PopupWindow streamPopup;
    private PopupWindow speedPopup;
    private boolean isFullScreen;
    private int currentPage;
    private int frameWidth;
    private int frameHeight;
    private boolean controlsVisible;
    private int maxWidth;
    private int maxHeight;
    private ArrayList<GLSurfaceView> glViews;
    private ArrayList<YuvFrameRenderer> yuvRenderers;
    private int defaultStreamType;
    private int rateIconWidth;
    private int rateButtonWidth;
    private LOGIC_TIME currentTime;
    private boolean audioEnabled;
    private ArrayList<FrameLayout> frameLayouts;
    private ArrayList<RelativeLayout> cellLayouts;
    private Handler uiHandler;
    private Handler frameHandler;
    private Handler timeHandler;
    private ArrayList<Timer> primaryTimers;
    private ArrayList<Timer> secondTimerList;
    private String startDateText;

    private class SurfaceCallback implements android.view.SurfaceHolder.Callback
    {
        private VideoDecoder decoder;
        private PlayWindow playbackWindow;

        SurfaceCallback(PlayWindow window)
        {
            playbackWindow = window;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            // frameLock is held while the decoder is installed and decoding is enabled, so any
            // holder of the same lock sees both changes together.
            playbackWindow.frameLock.lock();
            // A surface decoder is created only at API level 16 and above. Below that, decoding is
            // still enabled but the window has no decoder.
            if (deviceApiLevel > 15)
            {
                VideoDecoder videoDecoder = null;
                // 176x144 is only the starting size handed to the decoder.
                videoDecoder = new VideoDecoder(holder.getSurface(), 176, 144);
                playbackWindow.setDecoder(videoDecoder);
                decoder = videoDecoder;
            }
            playbackWindow.setDecodeEnabled(true);
            playbackWindow.frameLock.unlock();
        }

        @Override
        public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3)
        {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder arg0)
        {
            // Only the decoder this callback created is released, and at most once.
            if (decoder != null)
            {
                decoder.release();
                decoder = null;
            }
        }
    }

    private class PreDrawListener implements ViewTreeObserver.OnPreDrawListener
    {

        PlayWindow window = null;
        SurfaceView surfaceView = null;

        PreDrawListener(PlayWindow playWindow, SurfaceView view)
        {
            window = playWindow;
            surfaceView = view;
        }

        /**
         * This listener runs once: it records the first measured size as the display rect and then
         * removes itself. Returning true lets the draw go ahead.
         */
        @Override
        public boolean onPreDraw()
        {
            int width = surfaceView.getMeasuredWidth();
            int height = surfaceView.getMeasuredHeight();
            window.setDisplayRect(new Rect(0, 0, width, height));
            ViewTreeObserver observer = surfaceView.getViewTreeObserver();
            observer.removeOnPreDrawListener(this);
            return true;
        }
    }

    /**
     * Each call steps the surface size by 1/30 of its current size, up or down, and then clamps it
     * and recenters it on the pinch point. For example, a 900 px wide view grows to 930 px per
     * step.
     */
    private void zoomSurfaceView2(float zoomScale, MotionEvent event, SurfaceView surfaceView)
    {
        // The cell size is read only while not zoomed. Once the view is enlarged its own size no
        // longer matches the cell, so frameWidth and frameHeight must keep the unzoomed values.
        if (!controlsVisible)
        {
            frameWidth = surfaceView.getWidth();
            frameHeight = surfaceView.getHeight();
            scaleToRatio(frameWidth, frameHeight);
        }
        int deltaWidth = 0;
        int deltaHeight = 0;
        if (surfaceView != null)
        {
            if (zoomScale < 0)
            {
                deltaWidth = -surfaceView.getWidth() / 30;
                deltaHeight = -surfaceView.getHeight() / 30;
            }
            else if (zoomScale > 0)
            {
                deltaWidth = surfaceView.getWidth() / 30;
                deltaHeight = surfaceView.getHeight() / 30;
            }
            FrameLayout.LayoutParams surfaceLayout = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            int oldWidth = surfaceView.getWidth();
            int oldHeight = surfaceView.getHeight();
            deltaWidth = deltaWidth + oldWidth;
            deltaHeight = deltaHeight + oldHeight;
            boolean adjustWidth = false;
            boolean adjustHeight = false;
            if (zoomScale > 0)
            {
                if (frameWidth != 0 && deltaWidth > maxWidth)
                {
                    deltaWidth = maxWidth;
                    adjustWidth = true;
                }
                if (frameHeight != 0 && deltaHeight > maxHeight)
                {
                    deltaHeight = maxHeight;
                    adjustHeight = true;
                }
            }
            if (zoomScale < 0)
            {
                // Shrinking below the cell snaps the size to -1, which is
                // LayoutParams.MATCH_PARENT, so the view fills its cell again.
                if (frameWidth != 0 && deltaWidth < frameWidth)
                {
                    deltaWidth = -1;
                }
                if (frameHeight != 0 && deltaHeight < frameHeight)
                {
                    deltaHeight = -1;
                }
            }
            surfaceLayout.width = deltaWidth;
            surfaceLayout.height = deltaHeight;
            // The view may slide by half of its overflow in each direction. For example, a 1200 px
            // view in a 900 px cell gives 150, and margins are later kept within -150..0.
            int maxLeftOffset = (surfaceLayout.width - frameWidth) / 2;
            int maxTopOffset = (surfaceLayout.height - frameHeight) / 2;
            int focusPointX = surfaceLayout.leftMargin;
            int focusPointY = surfaceLayout.topMargin;
            // Margins are recomputed only when neither dimension is exactly twice the cell size.
            if ((surfaceLayout.width != 2 * frameWidth) && (surfaceLayout.height != 2 * frameHeight))
            {
                int fingerMidX = (int) (event.getX(1) + event.getX(0)) / 2;
                int fingerMidY = (int) (event.getY(1) + event.getY(0)) / 2;
                int currentWidth = surfaceView.getWidth();
                int currentHeight = surfaceView.getHeight();
                // Shift the zoom focus towards the part of the view that is already scrolled into sight
                if ((currentWidth - frameWidth) > 1)
                {
                    int scrolledLeft = (-surfaceLayout.leftMargin * currentWidth) / ((currentWidth - frameWidth) / 2);
                    if ((scrolledLeft > 0) && (currentWidth > 0))
                    {
                        int scaledLeft = scrolledLeft * frameWidth / currentWidth;
                        if (scaledLeft > fingerMidX)
                        {
                            fingerMidX = fingerMidX + (scaledLeft - fingerMidX) / 2;
                        }
                        else
                        {
                            fingerMidX = fingerMidX - (fingerMidX - scaledLeft);
                        }
                    }
                }
                if ((currentHeight - frameHeight) > 1)
                {
                    int scrolledTop = (-surfaceLayout.topMargin * currentHeight) / ((currentHeight - frameHeight) / 2);
                    if ((scrolledTop > 0) && (currentHeight > 0))
                    {
                        int scaledTop = scrolledTop * frameHeight / currentHeight;

                        if (scaledTop > fingerMidY)
                        {
                            fingerMidY = fingerMidY + (scaledTop - fingerMidY) / 2;
                        }
                        else
                        {
                            fingerMidY = fingerMidY - (fingerMidY - scaledTop);
                        }
                    }
                }
                // Both cell sizes are divided by below, so a zero from an unmeasured view skips
                // the focus calculation.
                if (frameWidth != 0 && frameHeight != 0)
                {
                    int relativeX = fingerMidX * deltaWidth / frameWidth;
                    int relativeY = fingerMidY * deltaHeight / frameHeight;
                    Log.i("BackPlayActivity",
                            " zoomSurfaceView()   relativeX: " + relativeX + " relativeY: " + relativeY);
                    if ((adjustWidth == false) && (adjustHeight == false))
                    {
                        if ((deltaWidth != 0) && (deltaHeight != 0))
                        {
                            if (fingerMidX > (frameWidth / 2))
                            {
                                focusPointX = -(relativeX * maxLeftOffset / deltaWidth);
                            }
                            else
                            {
                                focusPointX = -(relativeX * maxLeftOffset / deltaWidth);
                            }
                            if (fingerMidY > (frameHeight / 2))
                            {
                                focusPointY = -(relativeY * maxTopOffset / deltaHeight);
                            }
                            else
                            {
                                focusPointY = -(relativeY * maxTopOffset / deltaHeight);
                            }
                        }
                    }
                }
                // When zooming out, a view pinned at the left or top edge stays pinned there. One
                // pinned at the far edge keeps that far edge aligned with the cell.
                if (zoomScale < 0)
                {
                    if (surfaceLayout.leftMargin == 0)
                        focusPointX = 0;
                    if (surfaceLayout.topMargin == 0)
                        focusPointY = 0;
                    if (surfaceLayout.leftMargin == (frameWidth - currentWidth) / 2)
                    {
                        focusPointX = frameWidth - deltaWidth;
                    }
                    if (surfaceLayout.topMargin == (frameHeight - currentHeight) / 2)
                    {
                        focusPointY = frameHeight - deltaHeight;
                    }
                }
                // Margins are never positive, so the view cannot uncover space on its left or top.
                if (focusPointX > 0)
                    focusPointX = 0;
                if (focusPointY > 0)
                    focusPointY = 0;
                if (Math.abs(focusPointX) > maxLeftOffset)
                {
                    focusPointX = -maxLeftOffset;
                }
                if (Math.abs(focusPointY) > maxTopOffset)
                {
                    focusPointY = -maxTopOffset;
                }
                // A view back at MATCH_PARENT in both directions gets zero margins.
                if (surfaceLayout.width == -1 && surfaceLayout.height == -1)
                {
                    focusPointX = 0;
                    focusPointY = 0;
                }
                surfaceLayout.setMargins(focusPointX, focusPointY, surfaceLayout.rightMargin,
                        surfaceLayout.bottomMargin);
                surfaceView.setLayoutParams(surfaceLayout);
            }
            // controlsVisible records whether the view overflows its cell. It is also the flag
            // that stops the cell size from being re-read above.
            if ((surfaceLayout.width > frameWidth) || (surfaceLayout.height > frameHeight))
            {
                controlsVisible = true;
                slidePager.setScaling(false);
                slidePager.setEdgeState(true, true, true);
            }
            else
            {
                controlsVisible = false;
                slidePager.setScaling(true);
                slidePager.setEdgeState(true, true, true);
                // Pages 0 and 3 get their own edge states after the general one is set.
                if (currentPage == 0)
                {
                    slidePager.setEdgeState(false, true, false);
                }
                if (currentPage == 3)
                {
                    slidePager.setEdgeState(false, false, true);
                }
            }
        }
    }

    /**
     * The offset comes from the difference between the two points and is not added to the current
     * margin. It is clamped to -(overflow / 2)..0 on each axis, e.g. -150..0 for 1200 px in a 900
     * px cell.
     */
    private void moveSurfaceView(float relX, float relY, float prevX, float prevY)
    {
        SurfaceView surfaceView = currentWindow.getSurfaceView();
        if (surfaceView != null)
        {
            FrameLayout.LayoutParams surfaceLayout = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            int offsetX = (int) (relX - prevX);
            int offsetY = (int) (relY - prevY);

            if (offsetX > 0)
                offsetX = 0;
            if (offsetY > 0)
                offsetY = 0;
            if (Math.abs(offsetX) > (surfaceLayout.width - frameWidth) / 2)
            {
                offsetX = -(surfaceLayout.width - frameWidth) / 2;
            }
            if (Math.abs(offsetY) > (surfaceLayout.height - frameHeight) / 2)
            {
                offsetY = -(surfaceLayout.height - frameHeight) / 2;
            }

            surfaceLayout.setMargins(offsetX, offsetY, surfaceLayout.rightMargin,
                    surfaceLayout.bottomMargin);

            surfaceView.setLayoutParams(surfaceLayout);
        }
    }

    /**
     * This returns the first window matching both did and channel, or null if none matches.
     */
    private PlayWindow findChannelWindow(int did, int channel)
    {
        PlayWindow match = null;
        // The list is walked while holding the startDateText monitor. Code that changes playerList
        // concurrently must hold the same monitor.
        synchronized (startDateText)
        {
            Iterator<PlayWindow> iterator = playerList.iterator();
            while (iterator.hasNext())
            {
                match = iterator.next();
                if ((did == match.getDid()) && (channel == match.getChannel()))
                {
                    return match;
                }
            }
        }
        return null;
    }

    /**
     * Stream type 1 highlights the fluent option and 0 the HD option. The SD row is always hidden.
     */
    private void showStreamSelector(int streamType)
    {
        showSelectBackPopup();
        View popupContent = getLayoutInflater().inflate(R.layout.select_stream, null);
        int popupHeight = DensityUtils.dpToPx(context, 60.0);
        LinearLayout fluStreamLayout = (LinearLayout) popupContent.findViewById(R.id.flu_stream_layout);
        LinearLayout sdStreamLayout = (LinearLayout) popupContent.findViewById(R.id.sd_stream_layout);
        LinearLayout hdStreamLayout = (LinearLayout) popupContent.findViewById(R.id.hd_stream_layout);
        ImageView fluStreamIcon = (ImageView) popupContent.findViewById(R.id.flu_stream);
        ImageView sdStreamIcon = (ImageView) popupContent.findViewById(R.id.sd_stream);
        ImageView hdStreamIcon = (ImageView) popupContent.findViewById(R.id.hd_stream);
        sdStreamLayout.setVisibility(View.GONE);
        fluStreamIcon.setImageResource(R.drawable.definition_gray);
        sdStreamIcon.setImageResource(R.drawable.definition_sd_gray);
        hdStreamIcon.setImageResource(R.drawable.definition_hd_gray);
        if (streamType == 1)
        {
            fluStreamIcon.setImageResource(R.drawable.definition_blue);
        }
        else if (streamType == 0)
        {
            hdStreamIcon.setImageResource(R.drawable.definition_hd_blue);
        }
        // The popup is twice the anchor's width and is shifted left by half the anchor's width, so
        // it stays centred under the anchor.
        final PopupWindow popup = new PopupWindow(popupContent, anchorView.getWidth() * 2, popupHeight, true);

        popup.setFocusable(true);
        popup.setOutsideTouchable(true);

        // Returning false leaves every touch to the popup's normal handling.
        popup.setTouchInterceptor(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return false;
            }
        });
        popup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.lucency));
        // Closing this popup also hides the backdrop opened by showSelectBackPopup.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {

            @Override
            public void onDismiss()
            {
                if (dropdownPopup != null && dropdownPopup.isShowing())
                {
                    dropdownPopup.dismiss();
                }
            }
        });
        popup.showAsDropDown(anchorView, -anchorView.getWidth() / 2, 0);
        // Choosing a stream restarts playback at the current position in that stream.
        fluStreamLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                defaultStreamType = 1;
                seekToSelectedTime();
                popup.dismiss();
            }
        });
        hdStreamLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                defaultStreamType = 0;
                seekToSelectedTime();
                popup.dismiss();
            }
        });
        streamPopup = popup;
    }

    /**
     * The position is copied out of currentTime before playback stops, and the restart query uses
     * those copies.
     */
    private void seekToSelectedTime()
    {
        lastSeekTime = System.currentTimeMillis();
        isBuffering = true;

        selectedYear = currentTime.year;
        selectedMonth = currentTime.month;
        selectedDay = currentTime.day;
        selectedHour = currentTime.hour;
        selectedMinute = currentTime.minute;
        selectedSecond = currentTime.second;

        stopBackPlay(false);
        currentYear = selectedYear;
        currentMonth = selectedMonth;
        currentDay = selectedDay;

        showPlayingState();

        Message message = new Message();
        message.what = 4;
        message.obj = defaultStreamType;
        timeHandler.sendMessage(message);

        // Every window takes the chosen stream type, not just the selected one.
        for (PlayWindow playbackWindow : playerList)
        {
            playbackWindow.setStreamType(defaultStreamType);
        }

        uiHandler.sendEmptyMessage(12);
        setQueryDate(currentYear, currentMonth, currentDay, selectedHour, selectedMinute,
                selectedSecond, true);
    }

    private void showPlayRateMenu(final float rate, LinearLayout button)
    {
        showSelectBackPopup();
        View popupContent = getLayoutInflater().inflate(R.layout.backplayer_play_rate_layout, null);
        // Measuring with 0, 0 (unspecified) gives the layout's natural height for the popup.
        popupContent.measure(0, 0);
        int height = popupContent.getMeasuredHeight();
        final PopupWindow popup = new PopupWindow(popupContent, rateButtonWidth * 2, height, true);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setTouchInterceptor(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return false;
            }
        });
        popup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.lucency));
        popup.showAsDropDown(button, rateIconWidth / 3, 0);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {

            @Override
            public void onDismiss()
            {
                if (dropdownPopup != null && dropdownPopup.isShowing())
                {
                    dropdownPopup.dismiss();
                }
            }
        });
        ImageView fastIcon = (ImageView) popupContent.findViewById(R.id.fast_play);
        fastIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setPlayRate(2.0f);
                popup.dismiss();
            }
        });

        ImageView normalIcon = (ImageView) popupContent.findViewById(R.id.normal_play);
        normalIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setPlayRate(1.0f);
                popup.dismiss();
            }
        });

        ImageView slowIcon = (ImageView) popupContent.findViewById(R.id.slow_play);
        slowIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setPlayRate(0.5f);
                popup.dismiss();
            }
        });
        speedPopup = popup;
        // Only an exact 2x, 1x or 0.5x rate gets a highlighted icon.
        if (rate == 2.0f)
        {
            fastIcon.setImageResource(R.drawable.backplayer_fast_blue_dialog);
        }
        if (rate == 1.0f)
        {
            normalIcon.setImageResource(R.drawable.backplayer_normal_blue_dialog);
        }
        if (rate == 0.5f)
        {
            slowIcon.setImageResource(R.drawable.backplayer_slow_blue_dialog);
        }
    }

    private void setPlayRate(float speed)
    {
        // Jumping directly between fast and slow needs the speed command sent twice
        int commandCount = 1;
        if ((playSpeed == 2.0f) && (speed == 0.5f))
        {
            commandCount = 2;
        }
        else if ((playSpeed == 0.5f) && (speed == 2.0f))
        {
            commandCount = 2;
        }
        // playSpeed is updated before message 0 is posted, so the handler sees the new speed.
        playSpeed = speed;
        uiHandler.sendEmptyMessage(0);
        int speedCode = speedToCode(playSpeed);
        // Each window is sent the command with its own did, channel and stream type.
        for (int i = 0; i < commandCount; i++)
        {
            for (PlayWindow playbackWindow : playerList)
            {
                int did = playbackWindow.getDid();
                int channel = playbackWindow.getChannel();
                int streamType = playbackWindow.getStreamType();
                logic.controlPlayBack(did, channel, streamType, speedCode);
            }
        }
    }

    /**
     * The AudioTrack is created on first enable and then reused. Turning audio off only clears the
     * flag and posts message 13; the track keeps playing.
     */
    private void toggleAudio()
    {
        if (!audioEnabled)
        {
            if (audioTrack == null)
            {
                // The format is 8 kHz mono 16-bit PCM, which is 16000 bytes per second, using the
                // smallest buffer the platform allows.
                int bufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                        AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
                        AudioTrack.MODE_STREAM);
                audioTrack.play();
            }
            uiHandler.sendEmptyMessage(14);
            audioEnabled = true;
        }
        else
        {
            uiHandler.sendEmptyMessage(13);
            audioEnabled = false;
        }
    }

    /**
     * Frames with encodeType 1 make the window stop decoding and switch decoders. So does a
     * decoder that is missing or not running while the window reports it stale. All other frames
     * are decoded here.
     */
    private void handleVideoFrame(int did, int channel, int streamType, LOGIC_TIME frameTime,
                                  LOGIC_VFRAME_INFO frameInfo, byte[] payload)
    {
        PlayWindow playbackWindow = findChannelWindow(did, channel);
        if (playbackWindow != null)
        {
            int windowIndex = playerList.indexOf(playbackWindow);
            if (playbackWindow.getDecoder() != null)
            {
                if (playbackWindow.getDecoder().isRunning())
                {
                    if (frameInfo.encodeType == 1)
                    {
                        playbackWindow.setDecodeEnabled(false);
                        Message message = new Message();
                        message.obj = windowIndex;
                        message.what = 1;
                        frameHandler.sendMessage(message);
                        logic.switchDecoder(1, did, channel, streamType, true);
                    }
                    else
                    {
                        // The selected window decodes every non-empty frame unless clipping is in
                        // progress. The other windows decode only frames whose frameType is 0.
                        if ((currentDid == did) && (currentChannel == channel))
                        {
                            if (!isClipping && payload.length > 0)
                            {
                                playbackWindow.getDecoder().decodeFrame(payload,
                                        payload.length);
                                notifyWindowVisible(windowIndex);
                            }
                        }
                        else
                        {
                            if (payload.length > 0)
                            {
                                if (frameInfo.frameType == 0)
                                {
                                    playbackWindow.getDecoder().decodeFrame(payload,
                                            payload.length);
                                    notifyWindowVisible(windowIndex);
                                }
                            }
                        }
                        // The GL redraw request is posted whenever the GL view is visible, even if
                        // this frame was not decoded.
                        GLSurfaceView glView = playbackWindow.getGlView();
                        if (glView != null && glView.getVisibility() == View.VISIBLE)
                        {
                            Message message = new Message();
                            message.obj = windowIndex;
                            message.what = 0;
                            frameHandler.sendMessage(message);
                        }
                    }
                }
                else if (playbackWindow.isDecoderStale())
                {
                    playbackWindow.setDecodeEnabled(false);
                    Message message = new Message();
                    message.obj = windowIndex;
                    message.what = 1;
                    frameHandler.sendMessage(message);
                    logic.switchDecoder(1, did, channel, streamType, true);
                }
            }
            else if (playbackWindow.isDecoderStale())
            {
                playbackWindow.setDecodeEnabled(false);
                Message message = new Message();
                message.obj = windowIndex;
                message.what = 1;
                frameHandler.sendMessage(message);
                logic.switchDecoder(1, did, channel, streamType, true);
            }
        }
        // The cache keeps the last frame time and wall-clock time per did, channel and stream
        // type. Only non-empty frames in the window's current stream type count. Every matching
        // entry is updated, and a new one is added only when none matched.
        if ((playbackWindow != null) && (playbackWindow.getStreamType() == streamType) && (payload.length > 0))
        {
            boolean updated = false;
            for (HashMap<String, Object> recordItem : cachedRecords)
            {
                // Keys are stored as boxed Integers, so a missing key here fails on unboxing.
                int recordDid = (Integer) recordItem.get("did");
                int recordChannel = (Integer) recordItem.get("channel");
                int recordType = (Integer) recordItem.get("streamType");
                if ((did == recordDid) && (channel == recordChannel) && (streamType == recordType))
                {
                    recordItem.put("time", frameTime);
                    recordItem.put("stopTime", System.currentTimeMillis());
                    updated = true;
                }
            }
            if (!updated)
            {
                HashMap<String, Object> newRecord = new HashMap<>();
                newRecord.put("did", did);
                newRecord.put("channel", channel);
                newRecord.put("streamType", streamType);
                newRecord.put("time", frameTime);
                newRecord.put("stopTime", System.currentTimeMillis());
                cachedRecords.add(newRecord);
            }
        }
    }

    /**
     * Four timers are created for each list, so valid timer indexes are 0..3.
     */
    private void createTimers()
    {
        int i;
        for (i = 0; i < 4; i++)
        {
            Timer timer = new Timer();
            primaryTimers.add(timer);
        }
        for (i = 0; i < 4; i++)
        {
            Timer timer = new Timer();
            secondTimerList.add(timer);
        }
    }

    /**
     * timerIndex must be 0..3, since get throws for other values. After 30 s, message 1 is posted
     * with the index.
     */
    private void schedulePrimaryTimeout(final int timerIndex)
    {
        Timer timer = primaryTimers.get(timerIndex);
        if (timer != null)
        {
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = timerIndex;
                    uiHandler.sendMessage(message);
                }
            }, 30000L);
        }
    }

    /**
     * Unlike the primary timeout, an out-of-range index is ignored here. After 30 s, message 16 is
     * posted with the index.
     */
    private void scheduleSecondaryTimeout(final int timerIndex)
    {
        if (timerIndex < secondTimerList.size())
        {
            Timer timer = secondTimerList.get(timerIndex);

            if (timer != null)
            {
                timer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        Message message = new Message();
                        message.what = 16;
                        message.obj = timerIndex;
                        uiHandler.sendMessage(message);
                    }
                }, 30000L);
            }
        }
    }

    /**
     * The GLES version must be set before setRenderer, because GLSurfaceView rejects it
     * afterwards. The view then redraws only when asked.
     */
    private void addGlView(int resId)
    {
        GLSurfaceView glView = (GLSurfaceView) findViewById(resId);
        YuvFrameRenderer renderer = new YuvFrameRenderer(glView);
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(renderer);
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // glViews and yuvRenderers are appended together, so the same index pairs a view with its
        // renderer. bindRenderer depends on this.
        glViews.add(glView);
        yuvRenderers.add(renderer);
    }

    private void bindRenderer(PlayWindow playbackWindow, int index)
    {
        GLSurfaceView glView = glViews.get(index);
        YuvFrameRenderer renderer = yuvRenderers.get(index);
        playbackWindow.setGlView(glView);
        playbackWindow.setRenderer(renderer);
    }

    /**
     * The full-screen backdrop is created once and reshown under each dropdown. The dropdowns'
     * dismiss listeners hide it again.
     */
    private void showSelectBackPopup()
    {
        if (dropdownPopup == null)
        {
            anchorView2 = getLayoutInflater().inflate(R.layout.select_stream_back, null);
            dropdownPopup = new PopupWindow(anchorView2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dropdownPopup.showAtLocation(anchorView2, Gravity.BOTTOM, 0, 0);
        }
        else
        {
            dropdownPopup.showAtLocation(anchorView2, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * A surface is attached only outside full screen, with a non-empty window list and a selected
     * index.
     */
    private void attachSurfaceView()
    {
        if (!isFullScreen && playerList != null && playerList.size() > 0 && currentWindowIndex != -1)
        {
            FrameLayout surfaceContainer = frameLayouts.get(currentWindowIndex);
            PlayWindow playbackWindow = playerList.get(currentWindowIndex);
            SurfaceView surfaceView = new SurfaceView(this);
            // The container's own LayoutParams object is set to MATCH_PARENT and handed to the
            // surface view. The zoom and move code edit it later through the surface view.
            FrameLayout.LayoutParams surfaceLayout = (FrameLayout.LayoutParams) surfaceContainer.getLayoutParams();
            surfaceLayout.width = FrameLayout.LayoutParams.MATCH_PARENT;
            surfaceLayout.height = FrameLayout.LayoutParams.MATCH_PARENT;
            surfaceView.setLayoutParams(surfaceLayout);
            surfaceView.getHolder().addCallback(new SurfaceCallback(playbackWindow));
            surfaceView.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(playbackWindow, surfaceView));
            // Index 0 places the surface beneath the container's other children.
            surfaceContainer.addView(surfaceView, 0);
            playbackWindow.setSurfaceView(surfaceView);
        }
    }

    /**
     * A message is posted only for an index inside cellLayouts whose cell is visible.
     */
    private void notifyWindowVisible(int windowIndex)
    {
        if (windowIndex < cellLayouts.size() &&
                cellLayouts.get(windowIndex).getVisibility() == View.VISIBLE)
        {
            Message message = new Message();
            message.obj = windowIndex;
            message.what = 4;
            uiHandler.sendMessage(message);
        }
    }

    /**
     * 0.5x maps to 2, 1x to 0 and 2x to 3. Any other speed falls back to 0, the same as normal
     * speed.
     */
    private int speedToCode(float speed)
    {
        if (speed == 0.5f)
        {
            return 2;
        }
        else if (speed == 1.0f)
        {
            return 0;
        }
        else if (speed == 2.0f)
        {
            return 3;
        }
        else
        {
            return 0;
        }
    }

    private void setupTimePicker(EasyPickerView picker, ArrayList<String> values, TextView targetView)
    {
        picker.setMaxShowNum(true);
        picker.setDataList(values);
        // indexOf yields -1 when the trimmed text has no matching entry.
        int defaultIndex = values.indexOf("" + HandlerUtils.limitLength(targetView.getText().toString(), 1));
        picker.setSelection(defaultIndex);
    }

}
