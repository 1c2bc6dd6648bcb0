package com.valbevan.vssmobile.playview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.MainActivity;
import com.valbevan.vssmobile.common.ToastUtils;
import com.valbevan.vssmobile.database.RealPlayInfoDbManager;
import com.valbevan.vssmobile.media.AlbumManager;
import com.valbevan.vssmobile.media.MediaStorage;
import com.valbevan.vssmobile.model.ActionType;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.PlayWindow;
import com.valbevan.vssmobile.utils.Analytics;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.Logger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Windows in windowList are addressed by selectedWindow, which is one-based: 0 means no window is
 * selected and valid values run from 1 to windowList.size().
 */
public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener{
	private AppSettings playHelper;
	int lastOrientation;
	int streamType;
	private ImageButton videoButton;
	private TextView videoLabel;
	private LinearLayout menuItem3Layout;
	private ImageButton menuItem3Button;
	private TextView menuItem3Text;
	private ImageButton alarmOutputButton;
	private TextView alarmOutputText;
	private ImageButton defenceAlarmButton;
	private TextView defenceAlarmText;
	private ImageButton spreadButton;
	private TextView spreadText;
	private int frameCount;
	private LinearLayout alarmOutputLayout;
	private boolean alarmOutputMode;
	private Logic logic;
	private int selectedWindow = 0;
	ImageButton recordButton;
	LinearLayout alarmDefaultLayout;
	boolean recording;// 是否录像中
	List<ChannelInfo> channelList3;
	List<ChannelInfo> recentChannels;
	List<PlayWindow> windowList;
	boolean dualMode;
	private boolean isTalking;
	private Context context;
	private boolean ptzPanelOpen;
	private boolean audioEnabled2;
	private List<ChannelInfo> allChannels;
	private HashMap<String, ChannelInfo> channelByKey;
	private HashMap<String, Integer> channelIndexByKey;
	private HashMap<Integer, String> keyByIndex;
	List<ChannelInfo> channelList2;
	private HashMap<String, ChannelInfo> deviceByKey;
	private HashMap<String, Integer> deviceIndexByKey;
	private HashMap<Integer, String> deviceKeyByIndex;
	private int ptzStep;
	private HashMap<Integer, Integer> alarmStates;
	private Handler controlHandler;
	private int recordingWindow;
	PlayWindow activeDevice;
	private int currentLayout;
	private int windowCount;
	boolean ptzEnabled;

	/**
	 * Pages are a fixed list of prebuilt views. instantiateItem returns the view itself as the
	 * page key, so isViewFromObject compares by identity.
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
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}
	}

	private class CloseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.realplayer_control_close_01: //左侧滑 关闭按钮
				case R.id.realplayer_control_closeimg: //右侧滑 关闭按钮
					// Closing is ignored while the pager is still scrolling, so a swipe that ends
					// on the close button does not stop playback.
					if (viewPager!=null && viewPager.getScrollingState()==false) {
						stopAllPlay();
						Logger.i("jhk_20180305","可以关闭");
					}else{
						Logger.i("jhk_20180305","不可以关闭");
					}
					break;
				default:
					break;
			}


		}
	}

	//递归地把 JSON 中所有名为 keyStr 的键的值设为 valueObj
	public void setJsonValue(String keyStr,Object valueObj, Object obj) {

		try {

			// Every element of an array must be a JSONObject. Otherwise getJSONObject throws, and
			// the catch below abandons the rest of the walk.
			if(obj instanceof JSONArray) {
				JSONArray tempjsonArray;

				tempjsonArray = (JSONArray)obj;

				for (int i = 0; i < tempjsonArray.length(); i++) {
					setJsonValue(keyStr,valueObj, tempjsonArray.getJSONObject(i));
				}
			}else if (obj instanceof JSONObject) {
				JSONObject jsonobj ;
				jsonobj = (JSONObject)obj;
				Iterator iterator = jsonobj.keys();
				while(iterator.hasNext()) {

					String key = iterator.next().toString();

					Object tempchildObj = jsonobj.get(key);

					if(tempchildObj != null){
						if(tempchildObj instanceof JSONArray) {
							setJsonValue(keyStr,valueObj, tempchildObj);
						}else if(tempchildObj instanceof JSONObject){
							setJsonValue(keyStr,valueObj, tempchildObj);
						}else {
							// Only existing keys that hold plain values are replaced. Keys holding
							// objects or arrays are walked into instead, and a missing key is
							// never added.
							if(key.equals(keyStr)){
								// This replaces the value of a key that already exists and adds
								// none, so the key iterator keeps working.
								jsonobj.put(keyStr, valueObj);
							}
						}
					}
				}

			}

		}catch (Exception e) {
			e.printStackTrace();

			Logger.i("jhk_20180503", "异常 Exception");
		}

	}





	/**
	 *设置通道报警布防
	 *
	 * */
	private void setAlarmConfig(int param_channelNum,boolean state) {

		// This is a read-modify-write. It fetches the current "Alarm" config, flips the defence
		// flag in every table entry, and sends the whole table back as a configManager.setConfig
		// request.
		try {
			String config = logic.getDevConfig(param_channelNum, "Alarm");

			JSONObject obj = new JSONObject(config);
			String id = obj.getString("id");
			String sessionStr= obj.getString("session");
			String paramsStr  = obj.getString("params");
			JSONObject paramsJson   = new JSONObject(paramsStr);
			String tableStr  = paramsJson.getString("table");

			JSONArray table = new JSONArray(tableStr);
			JSONObject configNew = new JSONObject();
			configNew.put("method", "configManager.setConfig");
			JSONObject paramsDetailed  = new JSONObject();
			JSONArray  target_jarray = new JSONArray();

			for(int i = 0;i<table.length();i++){
				JSONObject tempJson = (JSONObject) table.get(i);
				// The key must match the device's config exactly as spelled, because setJsonValue
				// never creates a key.
				setJsonValue("DefenceAreaEnalbe", state, tempJson);
				target_jarray.put(i, tempJson);
			}

			paramsDetailed.put("table", target_jarray);
			paramsDetailed.put("name", "Alarm");
			configNew.put("params", paramsDetailed);

			Logger.i("jhk_20180503", "config = "+configNew.toString());


			int i = logic.setDevConfig(param_channelNum, configNew.toString());


			// A negative return from setDevConfig means the device rejected the change. In that
			// case the button colour and alarmStates are left as they were.
			if(i >=0 ){
				if(state) {
					Toast.makeText(this, getResources().getString(R.string.realplay_distribution_alarm_c),
							Toast.LENGTH_SHORT).show();
					defenceAlarmButton.setColorFilter(Color.rgb(62, 155, 254));
					defenceAlarmText.setTextColor(Color.rgb(62, 155, 254));
					// alarmStates holds 1 for armed and 0 for disarmed, keyed by the channel
					// number passed in.
					alarmStates.remove(param_channelNum);
					alarmStates.put(param_channelNum, 1);
				}else {
					Toast.makeText(this, getResources().getString(R.string.realplay_withdraw_alarm_c),
							Toast.LENGTH_SHORT).show();
					defenceAlarmButton.setColorFilter(Color.rgb(151 ,151 ,151));
					defenceAlarmText.setTextColor(Color.rgb(151, 151, 151));
					alarmStates.remove(param_channelNum);
					alarmStates.put(param_channelNum, 0);
				}
			}else{
				if(state) {
					Toast.makeText(this, getResources().getString(R.string.realplay_distribution_alarm_d),
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, getResources().getString(R.string.realplay_withdraw_alarm_d),
							Toast.LENGTH_SHORT).show();
				}
			}
			Logger.i("jhk_20180503", "setDevConfig = " + "i = "+i);
		} catch (Exception e) {
			e.printStackTrace();
			if(state) {
				Toast.makeText(this, getResources().getString(R.string.realplay_distribution_alarm_d),
						Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, getResources().getString(R.string.realplay_withdraw_alarm_d),
						Toast.LENGTH_SHORT).show();
			}
		}
	}







	/**
	 * This stops every window with a channel and deletes its saved play record. Windows keep their
	 * channel binding, unlike stopAllPlay.
	 */
	public void stopSidebarPlay() {
		if(windowList != null && windowList.size() > 0) {
			for(PlayWindow window : windowList) {
				window.setStopping(true);
				if(window.getChannel() != null){
					int did = window.getChannel().getDevice().getDid();
					// The logic layer takes zero-based channel numbers while ChannelInfo is
					// one-based, so channel 1 is sent as 0.
					int channelNum = window.getChannel().getChannelNum() - 1;
					int streamType = window.getStreamType();
					logic.stopRealPlay(did, channelNum, streamType);
					//清空渲染缓冲区
					resetWindow(window, false);
					if(window != null && window.getSurfaceView() != null && window.getSurfaceView().getVisibility() == View.VISIBLE){
						window.getSurfaceView().setVisibility(View.GONE);
					}

					// This converts back to one-based for the log line only.
					channelNum += 1;
					Logger.i("jhk_20170628", "侧滑关闭通道 did = " + did + "|| channelNum = " + channelNum);
					// The channel is still set here because the window was reset with flag false,
					// so it can be looked up for the database delete.
					ChannelInfo tempChannel = window.getChannel();

					//遍历数据
					if(tempChannel != null && tempChannel.getDevice() != null ) {
						for (ChannelInfo cInfo : channelList3) {
							if(cInfo != null && cInfo.getDevice() != null && cInfo.getDevice().getDid() == tempChannel.getDevice().getDid()
								&& cInfo.getChannelNum() == tempChannel.getChannelNum() ) {

								// Login type 1 keys saved records by device serial number. Any
								// other login type keys them by UUID.
								if (playHelper.getLoginType() == 1) { //本地登录删除本地数据
									RealPlayInfoDbManager.deleteLocalByDjLshAndChannel(cInfo.getDevice().getSerialNo(), cInfo.getChannelNum());
								}else{//云端登录删除云端数据
									RealPlayInfoDbManager.deleteCloudByUuidAndChannel(cInfo.getDevice().getUuid(), cInfo.getChannelNum());
								}
								break;
							}
						}
						Logger.i("jhk_201703118", "shengxia = " + windowList.size());
					}

					// In single-window layout the surface view hidden above is shown again, so the
					// window is not left blank.
					if(windowCount == 1 && window != null && window.getSurfaceView() != null && window.getSurfaceView().getVisibility() == View.GONE){
						window.getSurfaceView().setVisibility(View.VISIBLE);
					}
				}else {
					Logger.i("jhk_201703118", "关闭的是窗口 = " + selectedWindow);
				}
			}
		}

	}

	/**
	 * Stopping is refused while recording or talking, and nothing happens when no window is
	 * selected.
	 */
	public void stopAllPlay() {
		if(recording) {
			ToastUtils.show(this, R.string.alertMsg39);
		} else if(isTalking) {
			ToastUtils.show(this, R.string.stop_talk);
		} else if(selectedWindow <= 0 || selectedWindow > windowList.size()) {
			// 没有选中的窗口
		} else {
			Analytics.logEvent(ActionType.REAL_STOPPLAY);
			for(PlayWindow window : windowList) {
				// Every window is marked as stopping before any stream is stopped.
				window.setStopping(true);
			}
			menuItem3Layout.setClickable(false);
			menuItem3Button.setImageResource(R.drawable.fluent_disabled);
			menuItem3Text.setText(R.string.deviceset_substream);
			menuItem3Text.setTextColor(Color.rgb(213, 213, 213));
			alarmStates.clear();
			defenceAlarmButton.setColorFilter(Color.rgb(213, 213, 213));
			defenceAlarmText.setTextColor(Color.rgb(213, 213, 213));

			if(ptzPanelOpen) {
				if(dualMode) {
					dualMode = false;
				}
				ptzPanelOpen = false;
				showPtzPanel();
			}

			if(alarmOutputMode) {
				if(dualMode) {
					dualMode = false;
				}
				alarmOutputMode = false;
				alarmDefaultLayout.setVisibility(View.VISIBLE);
				alarmOutputLayout.setVisibility(View.GONE);
				alarmOutputButton.setImageResource(R.drawable.alarmoutput_n);
				alarmOutputText.setTextColor(Color.rgb(151, 151, 151));
			}

			if(audioEnabled2) {
				audioEnabled2 = false;
				if(dualMode){
					dualMode = false;
				}

				spreadButton.setImageResource(R.drawable.spread_gray);
				spreadText.setTextColor(Color.rgb(151, 151, 151));
			}

			if(windowList != null && windowList.size() > 0) {
				for(PlayWindow window : windowList) { //ptz

					if(window.getZoomHelper() != null) {
						if(ptzEnabled) {
							ptzEnabled = false;//表示ptz已经关闭

							if(window.getGlView() != null && window.getGlView().getVisibility() == View.VISIBLE){
								window.getZoomHelper().reset();
							}
							if(window.getSurfaceView() != null && window.getSurfaceView().getVisibility() == View.VISIBLE) {
								setFullSize(window.getSurfaceView());
							}

						}
					}

					if(window.getChannel() != null){
						int did = window.getChannel().getDevice().getDid();
						int channelNum = window.getChannel().getChannelNum() - 1;
						int streamType = window.getStreamType();
						logic.stopRealPlay(did, channelNum, streamType);

						// The alarm type must be read before resetWindow(window, true), because
						// that call clears the channel.
						int alarmType = -1;
						try {
							alarmType = window.getChannel().getAlarmType();
						} catch (Exception e) {
							e.printStackTrace();
						}

						//清空渲染缓冲区
						resetWindow(window, true);
						//恢复初始状态
						window.setDid(0);
						// did and channel number 0 mark the window as unbound. getSelectedWindow
						// refills them only while a channel is set.
						window.setChannelNum(0);

						//数据回传
						Message msg = new Message();
						// Message 15 tells the control handler a channel was closed, with its
						// alarm type in "tag" (-1 if it could not be read).
						msg.what = 15;
						Bundle bd = new Bundle();
						bd.putInt("tag", alarmType);
						msg.setData(bd);
						HandlerUtils.sendMessage(controlHandler, msg);
						if(window != null && window.getSurfaceView() != null && window.getSurfaceView().getVisibility() == View.VISIBLE) {
							window.getSurfaceView().setVisibility(View.GONE);
						}
					}
				}
				if (playHelper.getLoginType() == 1) { //本地登录删除本地数据
					RealPlayInfoDbManager.clearLocal();
				}else{//云端登录删除云端数据
					RealPlayInfoDbManager.clearCloud();
				}
				// All channel and device lookup tables are cleared together so no index or key
				// mapping outlives its list.
				channelList3.clear();
				allChannels.clear();
				channelByKey.clear();
				channelIndexByKey.clear();
				keyByIndex.clear();
				channelList2.clear();
				deviceByKey.clear();
				deviceIndexByKey.clear();
				deviceKeyByIndex.clear();
				recentChannels.clear();
				updatePagerScroll(true);

			}
		}
	}



	/**
	 * The stream is only switched in dual mode or single-window layout, on a window that is opened
	 * and connected.
	 */
	public void startRealPlay(int streamType) {
		if(channelList3 == null || channelList3.size() == 0) {
			// 没有通道
		} else if(recording) {
			ToastUtils.show(this, R.string.alertMsg19);
		} else if(isTalking) {
			ToastUtils.show(this, R.string.stop_talk);
		} else {
			PlayWindow window = getSelectedWindow();
			if (window != null && window.getChannel() != null && window.isOpened() && window.isConnected()) {
				boolean flag = false;
				if(dualMode || windowCount == 1) {
					int did = window.getChannel().getDevice().getDid();
					int channelNum = window.getChannel().getChannelNum() - 1;
					int substream = window.getStreamType();
					int alarmType = window.getChannel().getAlarmType();
					int ocState = window.getOcState();

					Logic logic = this.logic;
					// ocState 1 selects the alternate render path. That choice is passed as flag2
					// to startRealPlay.
					if(ocState != 1) {
						if(window.getSurfaceView()!=null && window.getSurfaceView().getVisibility() == View.GONE){
							window.getSurfaceView().setVisibility(View.VISIBLE);
						}

						if(window.getGlView()!=null && window.getGlView().getVisibility() == View.VISIBLE){
							window.getSurfaceView().setVisibility(View.GONE);
						}
					}else{
						if(window.getSurfaceView()!=null && window.getSurfaceView().getVisibility() == View.VISIBLE){
							window.getSurfaceView().setVisibility(View.GONE);
						}

						if(window.getGlView()!=null && window.getGlView().getVisibility() == View.GONE){
							window.getSurfaceView().setVisibility(View.VISIBLE);
						}
						flag = true;
					}

					// The thread needs effectively final copies of the values, so flag is copied
					// here.
					boolean flag2 = flag;
					// The stop and restart run off the UI thread. Message 12 is posted between
					// them and carries the alarm type in "tag".
					new Thread() {
						@Override
						public void run() {
							RealPlayerActivity.this.logic.stopRealPlay(did, channelNum, substream);

							Message msg = new Message();
							msg.what = 12;
							Bundle bd = new Bundle();
							bd.putInt("tag",alarmType);
							msg.setData(bd);
							HandlerUtils.sendMessage(RealPlayerActivity.this.controlHandler, msg);
							RealPlayerActivity.this.logic.startRealPlay(did, channelNum, streamType, flag2);
						}
					}.start();
					//设置当前的码流
					window.setStreamType(streamType);
					// The single-layout window at index currentLayout - 1 is kept on the same
					// stream. This only applies when currentLayout is from 2 to windowList.size().
					if(currentLayout - 1 > 0 && currentLayout <= windowList.size()){
						PlayWindow singleWindow = windowList.get(currentLayout - 1);
						singleWindow.setStreamType(streamType);
					}
					updateStreamIcon(streamType);
				}
			}
		}
	}

	private void updateStreamIcon(int type) {
				if(menuItem3Layout!=null) {
					Logic logic = this.logic;
					// Type 1 is the sub stream, 0 the main stream and 4 the SD stream. Any other
					// value leaves streamType and the icon unchanged.
					if (type == 1) {
						//sub
						streamType = type;
						menuItem3Button.setImageResource(R.drawable.definition_select);
						menuItem3Text.setText(R.string.deviceset_substream);

					} else {
						Logic logic12 = this.logic;
						if (type == 0) {
							streamType = type;
							menuItem3Button.setImageResource(R.drawable.definition_select_hd);
							menuItem3Text.setText(R.string.deviceset_mainstream);
						} else {
							Logic logic13 = this.logic;
							if (type == 4) {
								streamType = type;
								menuItem3Button.setImageResource(R.drawable.definition_select_sd);
								menuItem3Text.setText(R.string.deviceset_sdstream);
							}
						}
					}
				}
	}


	public void toggleRecord() {
		// A frameCount of 0 means no video has arrived yet, so recording cannot start.
		if(frameCount == 0) {
			Toast.makeText(MainActivity.currentActivity, R.string.alertMsg56, Toast.LENGTH_SHORT).show();
		} else {
			// The recording window is captured only when recording starts. A later stop then ends
			// that window's recording even if the selection has changed.
			if(!recording) {
				activeDevice = getSelectedWindow();
			}
			if(activeDevice != null && activeDevice.getChannel() != null && activeDevice.getChannel().getDevice() != null) {
				if(!recording) {
					int did = activeDevice.getChannel().getDevice().getDid();
					int channelNum = activeDevice.getChannel().getChannelNum() - 1;
					int substream = activeDevice.getStreamType();
					if(!logic.getRealPlayState(did, channelNum, substream).ok) {
						Toast.makeText(this, R.string.playerview_HUDMsg_videoFail, Toast.LENGTH_SHORT).show();
					} else {
						recording = true;
						updatePagerScroll(false);
						// An I-frame is requested before the file is opened, so the recording can
						// begin on a key frame.
						logic.forceIframe(did, channelNum, substream);
						MediaStorage.startRecording(activeDevice.getOcState());
						// recordingWindow is kept so the stop branch hides the overlay on the same
						// window it was shown on.
						recordingWindow = selectedWindow;
						videoButton.setImageResource(R.drawable.video_c);//视频按钮
						videoLabel.setTextColor(Color.rgb(62, 155, 254));
						recordButton.setImageResource(R.drawable.extend_record_on);
						activeDevice.setRecording(true);

						setOverlayVisible(recordingWindow, true);
					}
				} else if(recording) {
					recording = false;
					updatePagerScroll(false);
					MediaStorage.stopRecording();

					videoButton.setImageResource(R.drawable.video);
					videoLabel.setTextColor(Color.rgb(151, 151, 151));
					recordButton.setImageResource(R.drawable.extend_record);
					activeDevice.setRecording(false);

					setOverlayVisible(recordingWindow, false);

					Toast.makeText(this, R.string.playerview_HUDMsg_videoSuccess, Toast.LENGTH_SHORT).show();
					AlbumManager.getInstance(RealPlayerActivity.this.context).notifyMediaAdded(0);
				}
			}
		}
	}

	/**
	 * startFluxMonitor runs on a new thread, not the UI thread.
	 */
	public void runInThread() {
		new Thread() {
			@Override
			public void run() {
				startFluxMonitor();
			}
		}.start();
	}


	/**
	 * A width and height of -1 mark that no frame size is known. flag decides whether the channel
	 * binding is dropped too. Nothing is reset when the window has no renderer.
	 */
	private void resetWindow(PlayWindow window, boolean flag) {
		if(window != null && window.getRenderer() != null) {
			window.getRenderer().clear();
			window.setYData(null);
			window.setUData(null);
			window.setVData(null);
			window.setVideoWidth(-1);
			window.setVideoHeight(-1);
			if(flag) {
				window.setChannel(null);
			}
		}
	}

	@SuppressLint("NewApi")
	public void takeScreenshot(){
		PlayWindow window = getSelectedWindow();
		if(window != null && window.getChannel() != null && window.getChannel().getDevice() != null) {
			Logger.i("jhk_20170324", "截图 = " + window.getChannel().getDevice().getSerialNo() + "|| " + window.getChannel().getChannelNum() + "|| " + window.getChannel().getAlarmType());
		}
		if(window != null && window.hasVideo()) {
			Bitmap bitmap = window.getScreenshot();
			if(bitmap == null) {
				Toast.makeText(this, R.string.playerview_HUDMsg_photoFail, Toast.LENGTH_SHORT).show();
			} else {
				Analytics.logEvent(ActionType.REAL_SCREENSHOT);
				MediaStorage.saveSnapshot(bitmap);
				// In portrait the snapshot is also inserted into the system image store and
				// scanned, so it shows in the gallery.
				if(lastOrientation == Configuration.ORIENTATION_PORTRAIT) {
					String uriString = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "", "");
					if(uriString != null) {
						String imagePath = HandlerUtils.getPathFromUri(this, Uri.parse(uriString));
						HandlerUtils.scanFile(imagePath, this);
					}
				}
				Toast.makeText(this, R.string.playerview_HUDMsg_photoSuccess, Toast.LENGTH_SHORT).show();
				// notifyMediaAdded takes 1 for a photo and 0 for a video.
				AlbumManager.getInstance(RealPlayerActivity.this.context).notifyMediaAdded(1);
			}
		}
	}


	public void savePreset(int presetNo){
		PlayWindow window = getSelectedWindow();
		if(window != null && window.getChannel() != null && window.getChannel().getDevice() != null) {
			String nameAndPreset = null;
            // The file name is an identifier, the one-based channel and the preset number joined
            // by "_". Type 0 uses the serial number, 1 the UUID and 2 the domain. For example,
            // serial S1, channel 2 and preset 5 give "S1_2_5".
            if( window.getChannel().getDevice().getDeviceType() == 0){
				Logger.i("jhk_20171207", "保存预置点 = " + window.getChannel().getDevice().getSerialNo() + "|| " + window.getChannel().getChannelNum()+ " || " + presetNo);
				nameAndPreset = window.getChannel().getDevice().getSerialNo() + "_" + window.getChannel().getChannelNum()+ "_" + presetNo;
			}else if( window.getChannel().getDevice().getDeviceType() == 1){
				Logger.i("jhk_20171207", "保存预置点 = " + window.getChannel().getDevice().getUuid() + "|| " + window.getChannel().getChannelNum()+ " || " + presetNo);
				nameAndPreset = window.getChannel().getDevice().getUuid() + "_" + window.getChannel().getChannelNum()+ "_" + presetNo;
			}else if( window.getChannel().getDevice().getDeviceType() == 2){
				Logger.i("jhk_20171207", "保存预置点 = " + window.getChannel().getDevice().getDomain() + "|| " + window.getChannel().getChannelNum()+ " || " + presetNo);
				nameAndPreset = window.getChannel().getDevice().getDomain() + "_" + window.getChannel().getChannelNum()+ "_" + presetNo;
			}


			Bitmap bitmap = window.getPresetPicture();
			if(bitmap == null) {
				Toast.makeText(this,"图片为空",Toast.LENGTH_SHORT).show();
			} else {
				// Device types other than 0, 1 and 2 leave the name null, and no picture is saved.
				if(nameAndPreset == null){
					Toast.makeText(this,"通道信息获取异常",Toast.LENGTH_SHORT).show();
				}else {
					MediaStorage.savePtzPicture(bitmap, nameAndPreset);
				}
			}
		}
	}

	private PlayWindow getSelectedWindow() {
		PlayWindow window = null;
		try {
			// The bounds check maps selectedWindow 1..size to list index 0..size-1. Any other
			// value yields null.
			if(selectedWindow <= 0 || selectedWindow > windowList.size()) {
				window = null;
			} else {
				window = windowList.get(selectedWindow - 1);
				// This copies the one-based channel number onto the window as a side effect of
				// every lookup.
				if(window.getChannel() != null && window.getChannel().getDevice() != null) {
					window.setDid(window.getChannel().getDevice().getDid());
					window.setChannelNum(window.getChannel().getChannelNum());
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return window;
	}


	public void autoFocus(int param) {
		PlayWindow window = getSelectedWindow();
		if(window != null && window.getChannel() != null && window.getChannel().getDevice() != null) {
			int did = window.getChannel().getDevice().getDid();
			int channelNum = window.getChannel().getChannelNum() - 1;
			logic.ptzCtrlCamera(did, channelNum, param);
			Logger.i("jhk", "did = " + did + " channelNum = " + channelNum + "自动聚焦");
		}

	}

	public void ptzPress(int event) {
		PlayWindow window = getSelectedWindow();
		if(window != null && window.getChannel() != null && window.getChannel().getDevice() != null) {
			int did = window.getChannel().getDevice().getDid();
			int channelNum = window.getChannel().getChannelNum() - 1;
			// A press sends start then stop right away, so the camera moves by a single ptzStep.
			logic.ptzControl(did, channelNum, event, ptzStep, true);
			logic.ptzControl(did, channelNum, event, ptzStep, false);
		}
	}

	/**
	 * flag true starts the movement and false stops it. Callers must send the matching stop.
	 */
	public void ptzControl(int arg1, boolean flag) {
		PlayWindow window = getSelectedWindow();
		if(window != null && window.getChannel() != null && window.getChannel().getDevice() != null) {
			int did = window.getChannel().getDevice().getDid();
			int channelNum = window.getChannel().getChannelNum() - 1;
			logic.ptzControl(did, channelNum, arg1, ptzStep, flag);
			Logger.i("jhk_20171212", "m_ptz_step " + ptzStep);
		}
	}
}
