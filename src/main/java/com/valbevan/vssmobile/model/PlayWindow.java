package com.valbevan.vssmobile.model;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;

import com.valbevan.vssmobile.decoder.FrameRenderer;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One play window of a live or recorded view: the channel it shows, the views and the renderer
 * or decoder that draw it, its play state and the last frame it received. The screens were
 * written against several names for the same parts; those names are kept as aliases of one state.
 */
public class PlayWindow {

	private ChannelInfo channel;
	private int did = -1;
	private int channelNo;
	private int streamType = 1;
	/** -1 not started, 0 stopped or failed, 1 playing. */
	private int playStatus = -1;
	private int encodeType;
	private int playHandle = -1;
	private boolean errorState;
	private boolean active;
	private boolean loading;
	private boolean stopping;
	private boolean ready = true;
	private boolean recording;
	private boolean configChanging;
	private boolean dataReceived;
	private boolean thumbnailSaved;
	private boolean soundEnabled;
	private boolean surfaceVisible = true;
	private boolean hardDecode;

	private SurfaceView surfaceView;
	private GLSurfaceView glView;
	private SurfaceView displaySurface;
	private YuvFrameRenderer renderer;
	private VideoDecoder decoder;
	private FrameRenderer frameRenderer;

	private byte[] frameData;
	private int frameWidth;
	private int frameHeight;
	private byte[] yData, uData, vData;
	private int videoWidth = -1;
	private int videoHeight = -1;
	private Bitmap screenshot;
	private Bitmap presetPicture;
	private final Lock frameLock = new ReentrantLock();
	private Rect previewRect;

	// ---- channel and device
	public ChannelInfo getChannel() { return channel; }
	public ChannelInfo getChannelInfo() { return channel; }
	public void setChannel(ChannelInfo channel) {
		this.channel = channel;
		if (channel == null) {
			playStatus = -1;
			thumbnailSaved = false;
			dataReceived = false;
			frameData = null;
			screenshot = null;
		}
	}
	public void setChannelInfo(ChannelInfo channel) { setChannel(channel); }
	/** Shows a copy of the given channel, so later changes to the list entry do not reach it. */
	public void copyFrom(ChannelInfo source) {
		ChannelInfo copy = new ChannelInfo();
		copy.copyFrom(source);
		setChannel(copy);
	}
	public int getChannelNo() { return channelNo; }
	public void setChannelNo(int channelNo) { this.channelNo = channelNo; }
	public void setChannelNum(int channelNo) { this.channelNo = channelNo; }
	public void setChannelIndex(int channelNo) { this.channelNo = channelNo; }
	public void setChannelNumber(int channelNo) { this.channelNo = channelNo; }
	/** The 0-based channel index the SDK calls take (channelNo is 1-based). */
	public int getChannelId() { return channelNo - 1; }
	public void setChannel(int index) { channelNo = index + 1; }
	public int getDid() { return did; }
	public int getDeviceId() { return did; }
	public void setDid(int did) { this.did = did; }
	public void setDeviceId(int did) { this.did = did; }
	public void setDeviceId(String deviceId) {
		try {
			this.did = Integer.parseInt(deviceId);
		} catch (NumberFormatException e) {
			this.did = -1;
		}
	}
	public void setDeviceIndex(int deviceIndex) { this.did = deviceIndex; }
	/** The key the channel tables use for the device: its did. */
	public String getDeviceKey() { return channel != null && channel.getDevice() != null ? "" + channel.getDevice().getDeviceIndex() : "" + did; }
	public String getDeviceName() { return channel != null && channel.getDevice() != null ? channel.getDevice().getMac() : ""; }

	// ---- views
	public SurfaceView getSurfaceView() { return surfaceView; }
	public void setSurfaceView(SurfaceView view) {
		surfaceView = view;
		if (view instanceof GLSurfaceView) {
			glView = (GLSurfaceView) view;
		}
	}
	public void setSurfaceView(GLSurfaceView view) { setSurfaceView((SurfaceView) view); }
	public GLSurfaceView getGlSurfaceView() { return glView; }
	public GLSurfaceView getGLSurfaceView() { return glView; }
	public GLSurfaceView getGlView() { return glView; }
	/** The window's GL view is also its surface view. */
	public void setGlSurfaceView(GLSurfaceView view) { setSurfaceView((SurfaceView) view); glView = view; }
	public void setGlView(GLSurfaceView view) { setGlSurfaceView(view); }
	/** The view the frames of this window are drawn on. */
	public GLSurfaceView getDisplayView() { return glView; }
	public GLSurfaceView getOverlayView() { return glView; }
	public GLSurfaceView getPopupView() { return glView; }
	public GLSurfaceView getRenderView() { return glView; }
	/** The surface a hardware decoder draws on in single-window mode. */
	public void setDisplaySurface(SurfaceView surface) { displaySurface = surface; }
	public void setSurfaceVisible(boolean visible) { surfaceVisible = visible; }

	// ---- renderer: one YuvFrameRenderer draws the frames and keeps the zoom and pan state
	public YuvFrameRenderer getRenderer() { return renderer; }
	public void setRenderer(YuvFrameRenderer renderer) { this.renderer = renderer; }
	public YuvFrameRenderer getYuvRenderer() { return renderer; }
	public void setYuvRenderer(YuvFrameRenderer renderer) { this.renderer = renderer; }
	public YuvFrameRenderer getGestureHandler() { return renderer; }
	public YuvFrameRenderer getZoomHelper() { return renderer; }
	public YuvFrameRenderer getYuvFrame() { return renderer; }
	public YuvFrameRenderer getOverlayController() { return renderer; }
	public YuvFrameRenderer getPopupHolder() { return renderer; }
	public YuvFrameRenderer getPlayView() { return renderer; }
	/** 1 while the renderer shows a zoomed picture. */
	public boolean isSurfaceZoom() { return renderer != null && renderer.getZoomState() == 1; }
	/** 1 when frames are drawn by the GL renderer, 0 when a hardware decoder draws them. */
	public int getRenderMode() { return hardDecode ? 0 : 1; }

	// ---- hardware decoder
	public VideoDecoder getDecoder() { return decoder; }
	public VideoDecoder getVideoDecoder() { return decoder; }
	public void setDecoder(VideoDecoder decoder) { this.decoder = decoder; }
	public void setVideoDecoder(VideoDecoder decoder) { this.decoder = decoder; }
	public void attachDecoder(VideoDecoder decoder) { this.decoder = decoder; }
	public boolean isHardDecode() { return hardDecode; }
	public void setHardDecode(boolean hardDecode) { this.hardDecode = hardDecode; }
	public void setUseDecoder(boolean hardDecode) { this.hardDecode = hardDecode; }
	/** True when the hardware decoder this window was set up for is missing or has stopped. */
	public boolean isDecoderStale() { return hardDecode && (decoder == null || !decoder.isRunning()); }
	public void stopDecode() {
		if (decoder != null) {
			decoder.setRunning(false);
		}
		hardDecode = false;
	}
	/** The adapter that hands decoded frames to this window's renderer; made on first use. */
	public FrameRenderer getFrameRenderer() {
		if (frameRenderer == null) {
			frameRenderer = new FrameRenderer();
		}
		frameRenderer.setSource(this);
		return frameRenderer;
	}
	public void setFrameRenderer(FrameRenderer frameRenderer) { this.frameRenderer = frameRenderer; }

	// ---- play state
	public int getPlayStatus() { return playStatus; }
	public int getState() { return playStatus; }
	public void setPlayStatus(int status) { playStatus = status; }
	public void setPlayState(int status) { playStatus = status; }
	public int getPlayState() { return playStatus; }
	/** The streams the window plays: one while it plays, else none. */
	public int getStreamCount() { return playStatus == 1 ? 1 : 0; }
	public void setDisplayState(int status) { playStatus = status; }
	public void setVideoState(int status) { playStatus = status; }
	public void setPlaying(boolean playing) { playStatus = playing ? 1 : -1; }
	public boolean hasVideo() { return playStatus == 1; }
	public boolean isOpened() { return playStatus == 1; }
	public boolean isConnected() { return !errorState; }
	public void setErrorState(boolean errorState) { this.errorState = errorState; }
	public void setActive(boolean active) { this.active = active; }
	public void setLoading(boolean loading) { this.loading = loading; }
	public void setStopping(boolean stopping) { this.stopping = stopping; }
	public void setReady(boolean ready) { this.ready = ready; }
	public boolean isRecording() { return recording; }
	public void setRecording(boolean recording) { this.recording = recording; }
	public void setConfigChanging(boolean configChanging) { this.configChanging = configChanging; }
	public void setDataReceived(boolean dataReceived) { this.dataReceived = dataReceived; }
	public boolean isThumbnailSaved() { return thumbnailSaved; }
	public void setThumbnailSaved(boolean thumbnailSaved) { this.thumbnailSaved = thumbnailSaved; }
	public void setSoundEnabled(boolean enabled) { soundEnabled = enabled; }
	public void setAudioEnabled(boolean enabled) { soundEnabled = enabled; }
	/** 1 turns the window's sound on, 0 off. */
	public void setAudio(int on) { soundEnabled = on == 1; }
	public PlayWindow getPlayer() { return this; }
	public void setPlayHandle(int playHandle) { this.playHandle = playHandle; }
	/** The controls a window enables when selected: all of them once its stream plays. */
	public boolean isFlagEnabled() { return isOpened(); }
	public boolean isFullScreenEnabled() { return isOpened(); }
	public boolean isMenu4Enabled() { return isOpened(); }
	public boolean isMenu1Enabled() { return isOpened(); }
	public boolean isExtraEnabled() { return isOpened(); }
	public boolean isCaptureEnabled() { return isOpened(); }

	// ---- stream
	public int getStreamType() { return streamType; }
	public int getStream() { return streamType; }
	public void setStreamType(int streamType) { this.streamType = streamType; }

	// ---- frames
	/** Codec of the stream: 0 H.264, 1 H.265. */
	public void setEncodeType(int encodeType) { this.encodeType = encodeType; }
	public int getOcState() { return encodeType; }
	public int getFrameFormat() { return encodeType; }
	public byte[] getFrameData() { return frameData; }
	public void setFrameData(byte[] data) { frameData = data; }
	/** Drops the last frame and blanks the picture. */
	public void clearView() {
		frameData = null;
		if (renderer != null) {
			renderer.clear();
		}
	}
	public int getFrameWidth() { return frameWidth; }
	public void setFrameWidth(int width) { frameWidth = width; }
	public int getFrameHeight() { return frameHeight; }
	public void setFrameHeight(int height) { frameHeight = height; }
	public byte[] getImageData() { return frameData; }
	public int getImageWidth() { return frameWidth; }
	public int getImageHeight() { return frameHeight; }
	public void setYData(byte[] y) { yData = y; }
	public void setUData(byte[] u) { uData = u; }
	public void setVData(byte[] v) { vData = v; }
	public int getVideoWidth() { return videoWidth; }
	public void setVideoWidth(int width) { videoWidth = width; }
	public int getVideoHeight() { return videoHeight; }
	public void setVideoHeight(int height) { videoHeight = height; }
	public Lock getFrameLock() { return frameLock; }
	/** The buffer frames of this window are kept in. */
	public void setFrameBuffer(byte[] buffer) { frameData = buffer; }
	/** The part of the view the picture is shown in. */
	public void setPreviewRect(Rect rect) { previewRect = rect; }
	/** The last snapshot taken of this window. */
	public Bitmap getScreenshot() { return screenshot; }
	public void setImageBitmap(Bitmap bitmap) { screenshot = bitmap; }
	public Bitmap getPresetPicture() { return presetPicture; }
	public void setPresetBitmap(Bitmap bitmap) { presetPicture = bitmap; }
}
