package com.valbevan.vssmobile.playview;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioRecord;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.media.ThumbnailStorage;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.PlayWindow;
import com.valbevan.vssmobile.utils.BitmapLoader;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.Logger;
import com.valbevan.vssmobile.view.IndexViewPager;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

@SuppressWarnings("deprecation")
public class RealPlayerActivity extends BaseActivity implements
		LogicRealPlayListener, LogicTalkListener {

	private boolean isTalking = false;
	private Context context;
	private IndexViewPager viewPager;

	int backgroundCount;

	HashMap<String, String> backgroundKeys; // 用来存放窗口和图片控件的关系

	Hashtable<String, ImageView> imageViews;

	private int buttonCount;

	// 按钮viewid和通道的关系
	HashMap<String, String> buttonChannels;

	private Handler handler;

	List<PlayWindow> windowList;

	private Boolean isDeviceOnline;

	private String currentChannelName;

	boolean scrollChanged;

	private AudioRecord audioRecord;
	private Logic logic;

	private byte[] audioBuffer;

	private class PageCallback implements IndexViewPager.OnScrollStateListener {

		boolean dragging = false;
		boolean settling = false;

		@Override
		public void onPagesRefreshed(int position) {

			Logger.info("dbg_20170717", "InitView ");
			// Controls stay disabled until onScrollStopped enables them again.
			setControlsEnabled(false);

			if (windowList != null) {

				int windowCount = 0;
				// windowCount is 1-based. It matches the backgroundKeys keys used for windows
				// without a channel. Windows that have a channel look up their key by the
				// channel's window index.
				for (PlayWindow playWindow : windowList) {

					windowCount++;
					if (playWindow != null && playWindow.getChannelInfo() != null) {
						ChannelInfo channelInfo2 = playWindow.getChannelInfo();
						String cameraID = channelInfo2.getDevice().getUuid();
						String mobilecameraID = channelInfo2.getDevice().getCameraId();
						int channelID = channelInfo2.getChannelId();
						String imgName = "";
						// Which thumbnail path is used depends on currentIndex: 0 uses the device
						// UUID, and 1 uses the camera id parsed to an int, falling back to 0.
						if (currentIndex == 0 && cameraID != null) {
							imgName = ThumbnailStorage.buildNamedThumbnailPath(cameraID, channelID);
						} else if (currentIndex == 1 && mobilecameraID != null) {
							int camera = HandlerUtils.parseIntOrDefault(mobilecameraID, 0);
							imgName = ThumbnailStorage.buildSizedThumbnailPath(camera, channelID);
						}

						if (imgName != null) {
							if (new File(imgName).exists()) {
								Bitmap bm = BitmapLoader.load(imgName, RealPlayerActivity.this);
								// 转换数据
								if (bm != null) {
									int size = bm.getByteCount();
									int imgW = bm.getWidth();
									int imgH = bm.getHeight();

									// Sized from getByteCount() so copyPixelsToBuffer has room for
									// every pixel; array() then gives the backing bytes with no
									// extra copy.
									ByteBuffer byteBuffer = ByteBuffer.allocate(size);
									bm.copyPixelsToBuffer(byteBuffer);
									byte[] res = byteBuffer.array();
									// 由rgb->yuv
									byte[] yuvData = logic.rgb2yuv(res, 1, imgW, imgH);

									byte[] yData = null;
									byte[] uData = null;
									byte[] vData = null;

									// The converted frame is read as planar YUV: a full-size Y
									// plane followed by U and V planes of a quarter size each. For
									// 640x480 that is Y = 307200 bytes, U = 76800 bytes starting
									// at 307200, and V = 76800 bytes starting at 384000.
									yData = new byte[imgW * imgH];
									uData = new byte[imgW * imgH / 4];
									vData = new byte[imgW * imgH / 4];

									System.arraycopy(yuvData, 0, yData, 0, imgW * imgH);

									System.arraycopy(yuvData, imgW * imgH, uData, 0, imgW * imgH / 4);
									// The V offset is the Y size times 5/4, which is the end of
									// the U plane. With odd dimensions the integer division rounds
									// down.
									System.arraycopy(yuvData, imgW * imgH / 4 * 5, vData, 0, imgW * imgH / 4);

									playWindow.getYuvFrame().setYuvData(yData, uData, vData, imgH, imgW);

									if (backgroundKeys != null && backgroundCount <= backgroundKeys.size()) {
										String imagekey = backgroundKeys
												.get("" + playWindow.getChannelInfo().getWindowIndex());
										ImageView imageView = imageViews.get(imagekey);
										if (imageView != null) {
											imageView.setImageBitmap(bm);
											imageView.setScaleType(ImageView.ScaleType.FIT_XY);
										}
									}
								}
							} else
							// 图片不存在
							{
								// 窗口背景 都设置为灰色
								if (backgroundKeys != null && windowCount <= backgroundKeys.size()) {
									String imagekey = backgroundKeys
											.get("" + playWindow.getChannelInfo().getWindowIndex());
									ImageView imageView = imageViews.get(imagekey);
									if (imageView != null) {
										imageView.setImageBitmap(null);
										// 通道区域设置为灰色
										imageView.setBackgroundColor(
												getResources().getColor(R.color.surfaceviewbg));

									}
								}
							}
						} else
						// 图片不存在
						{
							// 窗口背景 都设置为灰色
							if (backgroundKeys != null && windowCount <= backgroundKeys.size()) {
								String imagekey = backgroundKeys
										.get("" + playWindow.getChannelInfo().getWindowIndex());
								ImageView imageView = imageViews.get(imagekey);
								if (imageView != null) {
									imageView.setImageBitmap(null);
									// 通道区域设置为灰色
									imageView.setBackgroundColor(
											getResources().getColor(R.color.surfaceviewbg));
								}
							}
						}
					} else
					// 没有播放通道
					{
						// 窗口背景 都设置为灰色
						if (backgroundKeys != null && windowCount <= backgroundKeys.size()) {
							String imagekey = backgroundKeys
									.get("" + windowCount);
							ImageView imageView = imageViews.get(imagekey);
							if (imageView != null) {
								imageView.setImageBitmap(null);
								// 通道区域设置为灰色
								imageView.setBackgroundColor(
										getResources().getColor(R.color.surfaceviewbg));

							}
						}
					}

				}

			}

			slideWindows();
		}

		@Override
		public void showAllWindows() {

			isDeviceOnline = true;
			// Windows are numbered from 1, so window n reads windowList entry n - 1.
			for (int windowCount = 1; windowCount <= buttonCount; windowCount++) {

				if (backgroundKeys != null && windowCount <= backgroundKeys.size()) {
					String imagekey = backgroundKeys
							.get("" + windowCount);
					// 获得当前播放控件 然后显示图片
					ImageView imageView = imageViews.get(imagekey);
					if (imageView != null) {
						// 0 is View.VISIBLE.
						imageView.setVisibility(0);

						if (windowList != null && windowCount - 1 < windowList.size()) {

							PlayWindow playWindow = windowList.get(windowCount - 1);
							if (playWindow != null && playWindow.getChannelInfo() != null) {
								// 获得图片数据
								byte[] imageDatas = playWindow.getImageData();

								int imgwidth = playWindow.getImageWidth();
								int imgheight = playWindow.getImageHeight();
								if (imageDatas != null && imgwidth > 0 && imgheight > 0) {

									Bitmap bmp = decodeFrame(imageDatas,
											playWindow.getFrameFormat(), imgwidth, imgheight);

									if (bmp != null) {

										imageView.setImageBitmap(bmp);
										imageView.setScaleType(ImageView.ScaleType.FIT_XY);

										Logger.info("dbg_20170806", "该窗口正常显示图片 窗口 =" + windowCount);
									}else{
										Logger.info("dbg_20170806", "该窗口bmp 图片为空   通道显示灰色 窗口 =" + windowCount);
										imageView.setBackgroundColor(
												getResources().getColor(R.color.surfaceviewbg));
									}
								} else
								// 有通道但是 没有保存下来的 图片数据
								{

									Logger.info("dbg_20170806", "该窗口有通道但是 没有保存下来的 图片数据   通道显示灰色  =" + windowCount);
									// 通道区域设置为灰色
									imageView.setBackgroundColor(
											getResources().getColor(R.color.surfaceviewbg));
								}
							} else
							// 没有通道 只更换一下 窗口的背景
							{
								if (playWindow != null && playWindow.getChannelInfo() == null) {

									Logger.info("dbg_20170810", "该窗口没有通道显示灰色   =" + windowCount);
									// 将图片的bitmap 对应的source 去掉
									imageView.setImageBitmap(null);
									// 通道区域设置为灰色
									imageView.setBackgroundColor(
											getResources().getColor(R.color.surfaceviewbg));

								}
							}
						} else {
							try {
								Logger.error("dbg", "error : 002");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					} else {
						try {

							Logger.error("dbg", "error : 001");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

		}

		@Override
		public void onScrollStopped(int position) {
			scrollChanged = false;

			// windowList is indexed without any check, so it must be non-null and hold at least
			// buttonCount entries. Windows in state 1 are cleared to white.
			for (int windowCount = 1; windowCount <= buttonCount; windowCount++) {

				if (windowList.get(windowCount - 1).getState() == 1) {

					if (backgroundKeys != null && windowCount <= backgroundKeys.size()) {
						String imagekey = backgroundKeys
								.get("" + windowCount);
						ImageView imageView = imageViews.get(imagekey);
						if (imageView != null) {
							imageView.setImageBitmap(null);
							imageView.setBackgroundColor(
									getResources().getColor(R.color.whiteff));
						}
					}
				}
			}

			// The device is marked offline once scrolling stops, and showAllWindows sets it back
			// to true. Swipe messages are posted only while it is true.
			isDeviceOnline = false;
			setControlsEnabled(true);
		}

		/**
		 * 
		 * 滑动改变状态调用的方法
		 * 
		 */
		@Override
		public void onScrollStateChanged(int state, boolean change) {

			scrollChanged = change;
			// This measures and logs how long slideWindows takes.
			long startTime = System.currentTimeMillis();
			slideWindows();

			Logger.error("dbg_20170811", " 时间 = " + ((System.currentTimeMillis() - startTime)));

		}

		/**
		 * 滑动方向
		 * 
		 */
		@Override
		public void onSwipeDirection(int direction, boolean isDragging, boolean isSettling) {

			// currentChannelName is the lock, so it must be non-null before any swipe arrives.
			synchronized (currentChannelName) {
				// The page index is reduced modulo 5 to match the five views of the looping
				// adapter.
				int page = direction % 5;

				settling = false;
				dragging = false;
				dragging = isDragging;
				settling = isSettling;

				// A message is posted only when exactly one of dragging and settling is set.
				// isDeviceOnline is unboxed here, so it must not be null.
				if (dragging && !settling && isDeviceOnline) {
					handleDragSwipe();

					HandlerUtils.postMessage(handler, page);
				} else if (settling && !dragging && isDeviceOnline) {
					handleSettleSwipe();
					HandlerUtils.postMessage(handler, page);
				}
			}

		}

	}

	/**
	 * 
	 * 无限循环页面适配
	 * 
	 */
	private class LoopPagerAdapter extends PagerAdapter {
		private List<View> views;
		private int refreshCount = 0;

		public LoopPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			// A very large count makes the pager look endless. Each position is folded onto one of
			// the five views with % 5, so position 9997 shows view 2.
			return 10000;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// This must use the same modulo as instantiateItem so the view that was added is the
			// one removed. views needs at least five entries.
			position %= 5;
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			position %= 5;
			View view = views.get(position);
			container.addView(view);

			return view;
		}

		@Override
		public void notifyDataSetChanged() {
			// The next getCount() calls to getItemPosition return POSITION_NONE, which makes the
			// pager rebuild every page instead of keeping stale ones.
			refreshCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			if (refreshCount > 0) {
				refreshCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}
	}

	/**
	 * 
	 * 界面适配
	 * 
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

	private int currentIndex;

	public class FavoritesAdapter extends BaseAdapter {
		List<String> list = new ArrayList<String>();
		String title;

		public FavoritesAdapter(List<String> list, String title) {
			this.list = list;
			this.title = title;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so rows that do not match the title keep the
			// layout's default colours without any reset.
			View view = LayoutInflater.from(context).inflate(R.layout.add_favorites_item, null);
			TextView menu_item_tv = (TextView) view.findViewById(R.id.add_favorites_item_tv);
			String temp = list.get(position);
			menu_item_tv.setText(list.get(position));
			if (title != null && temp != null) {
				if (title.equals(temp)) {
					menu_item_tv.setTextColor(Color.rgb(255, 255, 255));
					menu_item_tv.setBackgroundColor(Color.rgb(0, 160, 234));
				}
			}

			return view;
		}
	}

	/*
	*
	* 发送语音
	* 
	*/
	private class TalkRecordThread extends Thread {
		private int deviceId;

		public TalkRecordThread(int deviceId) {
			this.deviceId = deviceId;
		}

		public void run() {
			try {
				audioRecord.startRecording();

				while (isTalking) {
					// Only reads of exactly 640 bytes are sent, and shorter reads are dropped.
					// audioBuffer must hold at least 640 bytes. The loop ends when isTalking is
					// cleared or any exception is thrown.
					int numOfReadBytes = audioRecord.read(audioBuffer, 0, 640);
					if (numOfReadBytes == 640) {

						// The same buffer is refilled on every pass.
						logic.sendTalkData(deviceId, audioBuffer);
						Logger.info("dbg_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	*
	* 按钮点击事件 控制播放
	*/
	private class ChannelClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int imgViewID = v.getId();
			int correctIndex = 0;
			// Button view ids are stored as string keys. A channel value that does not parse falls
			// back to index 0.
			if (buttonChannels.containsKey("" + imgViewID)) {
				String channelKey = buttonChannels.get("" + imgViewID);
				correctIndex = HandlerUtils.parseIntOrDefault(channelKey, 0);
				// 点击控件播放
				playChannel(correctIndex);

			}
		}
	}

	/**
	 * 
	* <关闭相应>
	 * 
	 */
	private class CloseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 点击关闭按钮

			case R.id.realplayer_control_close_01:
			case R.id.realplayer_control_closeimg: {
				// 全部停止
				if (viewPager != null && viewPager.getScrollingState() == false)

				{
					stopAllPlay();
					Logger.info("dbg_20180305", "可以关闭");
				} else {
					Logger.info("dbg_20180305", "不可以关闭");
				}
			}

				break;

			}

		}

	}

}
