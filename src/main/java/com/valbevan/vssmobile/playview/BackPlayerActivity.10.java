package com.valbevan.vssmobile.playview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.LogicPlayBackListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.common.ToastUtils;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.media.AlbumManager;
import com.valbevan.vssmobile.model.ActionType;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.PlayWindow;
import com.valbevan.vssmobile.utils.Analytics;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.ScaleScrollView;
import com.valbevan.vssmobile.view.CalendarView;
import com.valbevan.vssmobile.view.WeekDayView;
import com.valbevan.vssmobile.view.WindowSlidePager;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Playback activity for recorded video: handles the multi-window player,
 * the time scroller and the playback controls (play, pause, speed, cut,
 * record, capture).
 */
public class BackPlayerActivity extends BaseActivity implements
		View.OnClickListener, LogicListener, LogicPlayBackListener {

	private SharedPreferences.Editor prefsEditor;

	private Context context;

	boolean isBusy;

	private ArrayList<ChannelInfo> channelList;
	private ArrayList<PlayWindow> playerList;
	private ArrayList<YuvFrameRenderer> yuvRenderers;
	private ArrayList<FrameLayout> frameLayouts;
	private ArrayList<HashMap<String, Object>> dayRecordCache;
	private ArrayList<HashMap<String, Object>> dayDirCache;

	TextView messageText;
	TextView channelNameView;
	TextView pauseText;
	ImageView pauseIcon;
	LinearLayout rateLayout;
	LinearLayout rateLayout02;

	private boolean controlsVisible;
	private boolean isReady;
	private boolean isClipping;
	private boolean isDateSwitching;
	private boolean isFullScreen;
	private boolean isRecordingLocal;
	private int scrollOffsetA;

	private int maxWidth;
	private int maxHeight;

	private float playSpeed;

	private long lastSeekTime;

	private int currentStreamType;
	private int currentChannel;
	private int currentDid;

	private int deviceApiLevel;

	private int itemCursor;

	private int currentPage;
	private WindowSlidePager slidePager;

	private TextView dialogText;
	private long lastTapTime;
	private int lastTapViewId;
	private PlayWindow currentWindow;
	private boolean isBuffering;

	private ScaleScrollView timeScroller;

	private CalendarView calendarView;
	private WeekDayView weekDayView;
	private TextView yearText;
	private TextView monthText;
	private int counterA;
	private int counterB;
	private int counterC;

	private Handler uiHandler;
	private Handler calendarHandler;

	private boolean isPlaying;


	private class SurfaceCallback implements SurfaceHolder.Callback {

		private PlayWindow playbackWindow;
		private VideoDecoder decoder;

		SurfaceCallback(PlayWindow playWindow) {
			playbackWindow = playWindow;
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Decoder creation and the ready flag change together under the window's surfaceLock,
			// so code holding that lock never sees a ready surface whose decoder is still being
			// set.
			playbackWindow.surfaceLock.lock();
			if (deviceApiLevel > 15) {
				// The decoder is only created when deviceApiLevel is above 15; on lower levels the
				// window is still marked surface-ready but gets no decoder from here.
				VideoDecoder videoDecoder = new VideoDecoder(holder.getSurface(), 176, 144);
				playbackWindow.setDecoder(videoDecoder);
				decoder = videoDecoder;
			}
			playbackWindow.setSurfaceReady(true);
			playbackWindow.surfaceLock.unlock();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Only the decoder this callback created is released, and the field is cleared so a
			// second destroy does not release it twice.
			if (decoder != null) {
				decoder.release();
				decoder = null;
			}
		}

	}

	/**
	 * One-shot draw hook that hands the surface's measured size to its play window.
	 */
	private class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

		PlayWindow window = null;
		SurfaceView surfaceView = null;

		PreDrawListener(PlayWindow w, SurfaceView sv) {
			window = w;
			surfaceView = sv;
		}

		// Runs before the view is drawn, used to adjust for new window size.
		@Override
		public boolean onPreDraw() {
			int width = surfaceView.getMeasuredWidth();
			int height = surfaceView.getMeasuredHeight();

			// Measured size comes from the last layout pass, so a 1080x1920 surface yields Rect(0,
			// 0, 1080, 1920).
			window.setDisplayRect(new Rect(0, 0, width, height));

			ViewTreeObserver obs = surfaceView.getViewTreeObserver();
			// The listener removes itself so it runs once per registration; returning true lets
			// this frame draw.
			obs.removeOnPreDrawListener(this);
			return true;
		}

	}

	private class CalendarClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// Jump the calendar back to today.
			case R.id.record_date_today:
				Calendar today = Calendar.getInstance();
				counterA = today.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, so January reads 0 and is shown as 1.
				counterB = today.get(Calendar.MONTH) + 1;
				counterC = today.get(Calendar.DAY_OF_MONTH);
				yearText.setText(counterA + "");
				String a = counterB + "";
				// Months below 10 get a leading zero, so 3 is shown as "03".
				if (counterB < 10) {
					a = "0" + a;
				}
				monthText.setText(a);
				applyPickedDate();
				break;

			// Close the playback date picker without changing the selected date.
			case R.id.record_date_cancel:
				calendarHandler.sendEmptyMessage(1);
				break;

			// Advance the calendar by one month and refresh the datepicker summary.
			case R.id.right_image:
				calendarView.setVisibility(View.VISIBLE);
				weekDayView.setVisibility(View.VISIBLE);
				Date nextDate = calendarView.nextMonth();
				Calendar nextCal = Calendar.getInstance();
				nextCal.setTime(nextDate);
				int nextYear = nextCal.get(Calendar.YEAR);
				int nextMonth = nextCal.get(Calendar.MONTH) + 1;
				yearText.setText(nextYear + "");
				String nextMonthText = nextMonth + "";
				if (nextMonth < 10) {
					nextMonthText = "0" + nextMonthText;
				}
				monthText.setText(nextMonthText);
				// Records are reloaded for the month now displayed, not for the date that was
				// picked.
				loadMonthRecords(currentDid, currentChannel, nextYear, nextMonth, calendarView);
				break;

			// Move the calendar back by one month and refresh the datepicker summary.
			case R.id.left_image:
				calendarView.setVisibility(View.VISIBLE);
				weekDayView.setVisibility(View.VISIBLE);
				Date prevDate = calendarView.previousMonth();
				Calendar prevCal = Calendar.getInstance();
				prevCal.setTime(prevDate);
				int prevYear = prevCal.get(Calendar.YEAR);
				int prevMonth = prevCal.get(Calendar.MONTH) + 1;
				yearText.setText(prevYear + "");
				String prevMonthText = prevMonth + "";
				if (prevMonth < 10) {
					prevMonthText = "0" + prevMonthText;
				}
				monthText.setText(prevMonthText);
				loadMonthRecords(currentDid, currentChannel, prevYear, prevMonth, calendarView);
				break;

			// Open the playback datepicker overlay.
			case R.id.calendar_text:
				showDateCheckDialog();
				break;
			}
		}
	}

	private class PageChangeCallback implements WindowSlidePager.OnSlideListener {

		@Override
		public void onPageScrolled(int prevPosition, boolean isSwipingForward,
				boolean isManualSwipe) {
			currentPage = prevPosition;
		}

		@Override
		public void onSlideStart() {
			uiHandler.sendEmptyMessage(7);

			isReady = false;
			slidePager.setScaling(true);
			slidePager.setSlideFlags(true, true, true);
		}

		@Override
		public void onSlideEnd(int position) {
			isReady = true;
			// Pages and frameLayouts share indexes, so the page number is compared with the
			// selected window index.
			if (currentPage == currentStreamType) {
				updateSlideTypes();
				resetPlayingSlides();
			} else if (currentPage != currentStreamType) {
				// Only the frame layout whose index matches the settled page stays visible.
				for (FrameLayout fl : frameLayouts) {
					if (frameLayouts.indexOf(fl) == currentPage) {
						fl.setVisibility(View.VISIBLE);
					} else {
						fl.setVisibility(View.GONE);
					}
				}
				resetWindow(currentPage);
				resetPlayingSlides();
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0, boolean arg1) {
			slidePager.setScaling(true);
		}

		@Override
		public void onPageSelected(int page) {
			currentPage = page;
			slidePager.setScaling(true);

			// Pages 0 and 3 are the ends of the pager, so they get narrower slide flags than the
			// middle pages.
			if (currentPage == 0) {
				slidePager.setSlideFlags(false, true, false);
			}
			if(currentPage == 3){
				slidePager.setSlideFlags(false, false, true);
			}

			resetPlayingSlides();
		}

	}

	private class PageTouchListener implements View.OnTouchListener {

		private Lock pageLock = new ReentrantLock();

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
				// scrollOffsetA is reset on every new touch; the value 3 marks a double tap for
				// the following ACTION_UP.
				scrollOffsetA = 0;
				// A second tap on the same window within 350 ms counts as a double tap.
				if (System.currentTimeMillis() - lastTapTime < 350
						&& v.getId() == lastTapViewId) {
					scrollOffsetA = 3;
				}
				lastTapTime = System.currentTimeMillis();
				lastTapViewId = v.getId();
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger cancels the double-tap mark so a pinch is not read as a double
				// tap.
				scrollOffsetA = 0;
				break;

			case MotionEvent.ACTION_UP:
				pageLock.lock();
				if (!isClipping) {
					// indexOf gives the window index of the touched layout, or -1 if v is not one
					// of frameLayouts.
					int chanId = frameLayouts.indexOf(v);
					if (scrollOffsetA == 3) {
						if (isBusy) {
							ToastUtils.show(context, R.string.alertMsg39);
						} else {
							// currentStreamType is updated before the window is selected, so the
							// handler already sees the new index.
							currentStreamType = chanId;
							onWindowSelected(chanId);
							pageLock.unlock();
						}
					} else {
						if (currentStreamType != chanId) {
							if (isBusy) {
								ToastUtils.show(context, R.string.alertMsg39);
							} else {
								currentStreamType = chanId;
								selectWindow(chanId);
							}
						}
					}
				}
				break;
			default:
				break;
			}

			return true;
		}
	}

	private class PlayerTouchListener implements View.OnTouchListener {

		private Lock touchLock = new ReentrantLock();

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (isReady) {
				if (currentWindow != null && currentWindow.getPlayHandle() != null
						&& !isFullScreen) {
					if (controlsVisible || isBusy || isClipping
							|| itemCursor == 2) {
						slidePager.setScaling(false);
						slidePager.setSlideFlags(true, true, true);
					} else {
						slidePager.setScaling(true);
						slidePager.setSlideFlags(true, true, true);
						if(currentPage == 0){
							slidePager.setSlideFlags(false, true, false);
						}
						if(currentPage == 3){
							slidePager.setSlideFlags(false, false, true);
						}
					}
				} else {
					slidePager.setScaling(true);
					if(currentPage == 0){
						slidePager.setSlideFlags(false, true, false);
					}
					if(currentPage == 3){
						slidePager.setSlideFlags(false, false, true);
					}
				}

				// This check runs last so an empty channel list overrides the flags set above and
				// turns all sliding off.
				if(channelList.size() == 0){
					slidePager.setScaling(true);
					slidePager.setSlideFlags(false, false, false);
				}
				handleTouch(event, v, touchLock);
			}
			// Returning false leaves the event unconsumed, so other handlers still receive it.
			return false;
		}

	}

	private class ModeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Tags that are missing or not numeric map to -1 and fall to default.
			switch (HandlerUtils.toInt(v.getTag(), -1)) {
			case 1:
				stopAndFinish();
				break;
			case 2:
				openDeviceChooser();
			default:
				break;
			}
		}
	}

	private class ControlClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// 视频回放裁剪弹窗，关闭
			case R.id.iv_playback_cut_close:
				resetPlayback();
				AlbumManager.getInstance(context).setState(0);
				break;

			case R.id.backview_control_cut:
				// Most controls act only when the current window's play state is 1; other states
				// ignore the tap.
				if (currentWindow.getPlayState() == 1) {
					if(isClipping){
						ToastUtils.show(context, R.string.playback_clipping);
					}else{
						if(isPlaying){
							Analytics.onEvent(ActionType.PLAYBACK_CUT);
							timeScroller.setScroll(false);
							startClip();
						}
					}
				}
				break;

			case R.id.backview_control_stop:
			case R.id.backview_control_stop02:
				if(isClipping){
					ToastUtils.show(context, R.string.playback_clipping);
				}else{
					// Cannot stop
					if (isBusy) {
						ToastUtils.show(context, R.string.alertMsg39);
					} else {
						// isDateSwitching stays true during the whole teardown and is cleared only
						// after the views are reset.
						isDateSwitching = true;
						isPlaying = false;

						timeScroller.clearRecords();
						timeScroller.invalidate();

						// Playback is stopped before the player, channel and record lists are
						// cleared.
						stopBackPlay(true);
						playerList.clear();
						dayDirCache.clear();
						channelList.clear();
						dayRecordCache.clear();

						// All stored preferences behind prefsEditor are wiped, not only playback
						// entries.
						prefsEditor.clear().commit();

						messageText.setText("");
						channelNameView.setText("");
						dialogText.setText("");
						// Speed returns to normal so the fast and slow buttons start from 1.0 next
						// time.
						playSpeed =1.0f;

						uiHandler.sendEmptyMessage(0);
						uiHandler.sendEmptyMessage(9);

						updateSlideTypes();
						refreshSlideViews();

						showStoppedState();
						showControls();
						isDateSwitching = false;
					}
				}
				break;
			case R.id.backview_control_rate:
			case R.id.backview_control_rate02:
				if (isPlaying){
					// In full screen the rate menu opens regardless of play state; otherwise play
					// state 1 is required.
					if(isFullScreen){
						if (v.getId() == R.id.backview_control_rate) {
							showPlayRateMenu(playSpeed, rateLayout);
						} else {
							showPlayRateMenu(playSpeed, rateLayout02);
						}
					}else{
						if (currentWindow.getPlayState() == 1) {
							if (v.getId() == R.id.backview_control_rate) {
								showPlayRateMenu(playSpeed, rateLayout);
							} else {
								showPlayRateMenu(playSpeed, rateLayout02);
							}
						}
					}
				}
				break;
			case R.id.backview_control_pause:
				if (currentWindow.getPlayState() == 1) {
					if(isClipping){
						ToastUtils.show(context, R.string.playback_clipping);
					}else{
						if (isPlaying) {
							isPlaying = false;
							messageText.setText(R.string.playerview_realplayer_tool_stop);
							dialogText.setText(R.string.playerview_realplayer_tool_stop);
							Analytics.onEvent(ActionType.PLAYBACK_STOP_PLAY);
							pauseIcon.setImageResource(R.drawable.play_blue);
							pauseText.setText(R.string.playerview_realplayer_tool_play);
							pauseText.setTextColor(getResources().getColor(R.color.fun_headcolor));
							stopPlayback();
						} else {
							isPlaying = true;

							Analytics.onEvent(ActionType.PLAYBACK_START_PLAY);
							pauseIcon.setImageResource(R.drawable.suspend);
							pauseText.setText(R.string.playerview_realplayer_tool_stop);
							pauseText.setTextColor(getResources().getColor(R.color.play_text_color));
							startPlayback();
							uiHandler.sendEmptyMessage(0);
						}
					}
				}
				break;
			case R.id.backplayer_land_fast:
				if (currentWindow.getPlayState() == 1) {
					if(isClipping){
						ToastUtils.show(context, R.string.playback_clipping);
					}else{
						if (isPlaying) {
							// Fast cycles 1.0 to 2.0 and 0.5 back to 1.0; at 2.0 it changes
							// nothing but still sends message 0. Exact float comparison holds
							// because only the literals 0.5, 1.0 and 2.0 are ever assigned.
							if (playSpeed == 1.0f) {
								Analytics.onEvent(ActionType.PLAYBACK_SPEED);
								playFast();
								messageText.setText(R.string.playerview_realplayer_tool_quick);
								dialogText.setText(R.string.playerview_realplayer_tool_quick);
								playSpeed = 2.0f;
							} else if (playSpeed == 0.5f) {
								startPlayback();
								playSpeed = 1.0f;
								messageText.setText(R.string.playerview_realplayer_tool_play);
								dialogText.setText("");
							}
							uiHandler.sendEmptyMessage(0);
						}
					}
				}
				break;
			case R.id.backplayer_land_slow:
				if (currentWindow.getPlayState() == 1) {
					if(isClipping){
						ToastUtils.show(context, R.string.playback_clipping);
					}else{
						if (isPlaying) {
							// Slow mirrors fast: 1.0 goes to 0.5 and 2.0 returns to 1.0; at 0.5
							// nothing changes.
							if (playSpeed == 1.0f) {
								Analytics.onEvent(ActionType.PLAYBACK_FRAME_PLAY);
								playSlow();
								messageText.setText(R.string.playerview_realplayer_tool_slow);
								dialogText.setText(R.string.playerview_realplayer_tool_slow);
								playSpeed = 0.5f;
							} else if (playSpeed == 2.0f) {
								startPlayback();
								playSpeed = 1.0f;
								messageText.setText(R.string.playerview_realplayer_tool_play);
								dialogText.setText("");
							}
							uiHandler.sendEmptyMessage(0);
						}
					}
				}
				break;
			case R.id.backplayer_land_record:
			case R.id.backview_control_record:
				if (currentWindow.getPlayState() == 1) {
					if(isClipping){
						ToastUtils.show(context, R.string.playback_clipping);
					}else{
						Analytics.onEvent(ActionType.PLAYBACK_RECORD);
						toggleRecord();
					}
				}
				break;
			case R.id.backplayer_land_photo:
			case R.id.backview_control_photo:
				if (currentWindow.getPlayState() == 1) {
					Analytics.onEvent(ActionType.PLAYBACK_SCREENSHOT);
					if (isPlaying) {
						// Capture here only sets isRecordingLocal; the frame is taken where that
						// flag is read.
						isRecordingLocal = true;
					} else {
						// Duration 0 is Toast.LENGTH_SHORT.
						Toast.makeText(context, R.string.playerview_HUDMsg_photoFail, 0).show();
					}
				}
				break;
			case R.id.backview_control_voice:
				if (currentWindow.getPlayState() == 1) {
					if(isClipping){
						ToastUtils.show(context, R.string.playback_clipping);
					}else{
						Analytics.onEvent(ActionType.REAL_VOICE);
						toggleAudio();
					}
				}
				break;
			case R.id.backview_control_stream:
				if (currentWindow != null && currentWindow.getStreamCount() > 0) {
					if(isClipping){
						ToastUtils.show(context, R.string.playback_clipping);
					}else{
						if (isBusy) {
							ToastUtils.show(context, R.string.alertMsg39);
						} else {
							long now = System.currentTimeMillis();
							// The selector is skipped only when currentDid is not positive, the
							// window is buffering and at least 1500 ms have passed since the last
							// seek.
							if (currentDid <= 0 && isBuffering && now - lastSeekTime >= 1500L) {
								break;
							}
							int streamIndex = currentWindow.getStreamType();
							showStreamSelector(streamIndex);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	private void scaleToRatio(int screenWidth, int screenHeight) {
		float height = 0;
		// The scale limits come from the first renderer only, so yuvRenderers must not be empty.
		YuvFrameRenderer yuvRender  = yuvRenderers.get(0);
		height = yuvRender.minScaleY * 3;
		// Growth runs only when the screen size differs from the stored maximum; a call with the
		// stored size leaves it unchanged.
		if(maxWidth != screenWidth || maxHeight != screenHeight){

			maxWidth = screenWidth;
			maxHeight = screenHeight;

			double addFactor = 0.1;

			float scaleFactor = (height- yuvRender.minScaleX);

			// Grow the size by 10% for every 0.1 of extra scale.
			if (scaleFactor > 0) {
				// The loop runs ceil(10 * scaleFactor) times and each step compounds and
				// truncates: scaleFactor 0.25 gives 3 steps, so a width of 1000 becomes 1100, 1210
				// and then 1331.
				for (int i = 0; i < 10.0f * scaleFactor; i++) {
					maxWidth  = (int) (maxWidth + maxWidth * addFactor);
					maxHeight  = (int) (maxHeight + maxHeight * addFactor);
				}
			}
		}
	}

}
