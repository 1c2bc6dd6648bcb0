package com.valbevan.vssmobile.playview;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.database.SettingDbManager;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.PlayWindow;
import com.valbevan.vssmobile.utils.Logger;
import com.valbevan.vssmobile.view.IndexViewPager;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class RealPlayerActivity extends BaseActivity
        implements LogicRealPlayListener, LogicTalkListener {

	/** 当前选中的窗口 */
	private int selectedWindow = 0;
	/** 当前窗口数量 */
	private int windowCount;
	/** 当前码流 */
	int streamType;
	int deviceCount;
	int channelCount3;
	LinearLayout ptzPanel;
	List<ChannelInfo> channelList3;
	/** 播放窗口列表 */
	List<PlayWindow> windowList;
	boolean dualMode;
	AudioTrack audioTrack;
	private TextView menuItem3Text;
	private ImageButton menuItem3Button;
	private LinearLayout menuItem4Layout;
	private LinearLayout menuItem1Layout;
	private LinearLayout captureLayout;
	int playState;
	private LinearLayout menuItem3Layout;
	private ImageView layout1Button;
	private ImageView layout4Button;
	private ImageView layout9Button;
	private ImageView layout16Button;
	private boolean isTalking;
	private boolean flagActive;
	private boolean landscape;
	private LinearLayout menuItem5Layout;
	private boolean menuItem4Active;
	private boolean audioEnabled2;
	private LinearLayout audioLayout;
	private boolean alarmOutputMode;
	private LinearLayout fullScreenLayout;
	private int channelCount2;
	private List<View> pageViews2;
	private List<ChannelInfo> allChannels;
	List<ChannelInfo> channelList2;
	private HashMap<String, Boolean> channelEnabled;
	private ChannelPagerAdapter pagerAdapter;
	Hashtable<String, GLSurfaceView> surfaceViews;
	Hashtable<String, YuvFrameRenderer> yuvRenderers2;
	/** 左右滑动 */
	private IndexViewPager viewPager;
	private Logic logic;
	HashMap<String, String> channelWindowIds;
	private boolean audioActive;
	Hashtable<String, View> windowViews;
	HashMap<String, String> windowViewKeys;
	/** 上次窗口数 */
	private int lastLayoutIndex;
	private int currentLayout;
	List<ChannelInfo> recentChannels;

	/**
	 * 选择哪个窗口
	 *
	 * @param windowNo 窗口序号[1-16]
	 */
	private void selectWindow(int windowNo) {
		if (windowNo == -1) {
			return;
		}
		// 所有的窗口都设为未选中状态
		for (int i = 1; i <= 16; i++) {
			// deselectWindow sets selectedWindow to -1 whenever it finds a view, so selectedWindow
			// is only valid again after the assignment below.
			this.deselectWindow(i);
		}
		// 选中编号为windowNo的窗口
		if (this.windowCount > 1) {
			// Keys are decimal window numbers, so window 3 uses "3". The highlight is drawn only
			// in split mode.
			String windowKey = "" + windowNo;
			if (this.windowViewKeys.containsKey(windowKey)) {
				String s = this.windowViewKeys.get(windowKey);
				if (this.windowViews.containsKey(s)) {
					View itemView = this.windowViews.get(s);
					itemView.setBackgroundResource(R.drawable.select_border);
				}
			}
		}
		// 保存活动窗口号
		selectedWindow = windowNo;
		PlayWindow selectedWindow1 = getSelectedWindow();

		// On AudioTrack, flush only discards queued data while the track is paused or stopped, so
		// pause must come first. Playing again starts the newly selected window's audio without
		// the old buffer.
		if (this.playState == 1 && this.audioTrack != null) {

            try {
                this.audioTrack.pause();
                this.audioTrack.flush();
                this.audioTrack.play();
            } catch ( IllegalStateException e) {
                Logger.info("error", "error : 001" + e.toString());
                e.printStackTrace();
            }

		}
		Logger.info("jhk_20170713","选中的 窗口 = "+selectedWindow + "|| 总的窗口 = "+windowList.size());
		this.updateDefinitionButtons(selectedWindow1);

		if (this.windowCount == 1 && selectedWindow1 != null
				&& selectedWindow1.getChannelInfo() != null) {
			if (selectedWindow1.getChannelInfo().getDevice() != null) {
				// The key is deviceId, a dash, then the channel number; device 7, channel 2 gives
				// "7-2". Stream type 4 falls back to the configured default when the channel has
				// no entry or its entry is false.
				if (this.channelEnabled.containsKey(selectedWindow1.getChannelInfo()
						.getDevice().getDeviceId()
						+ "-" + selectedWindow1.getChannelInfo().getChannelNo())) {
					if (this.streamType == 4 &&
							!(this.channelEnabled.get(selectedWindow1.getChannelInfo()
								.getDevice().getDeviceId() + "-"
								+ selectedWindow1.getChannelInfo().getChannelNo()))) {
						this.streamType = SettingDbManager.getSetting().getDefaultStreamType();
						Logger.info("jhk_20171129"," 不支持标清，切换成默认码流 = "+ this.streamType);
					}
				} else {
					if (this.streamType == 4) {
						this.streamType = SettingDbManager.getSetting().getDefaultStreamType();
						Logger.info("jhk_20171129"," 不支持标清，切换成默认码流 = "+ this.streamType);
					}
				}
			}
			this.updateStreamIcon(this.streamType);
		}

	}

	/**
	 * 更新码流按钮的图标
	 *
	 * @param pw 当前选中的播放窗口
	 */
	private void updateDefinitionButtons(PlayWindow pw) {
		ColorStateList colors;


		// 当前多窗口分屏模式下，需要显示的码流固定为子码流
		if (windowCount > 1) {
			this.menuItem3Layout.setClickable(false);
			this.menuItem3Button.setImageResource(R.drawable.fluent_disabled);
			this.menuItem3Text.setText(R.string.deviceset_substream);
			this.menuItem3Text.setTextColor(Color.rgb(0xd5, 0xd5, 0xd5));

		} else {// 当前单窗口时，根据配置及能力集，显示需要的码流
			// Clickable is set first; every disabled branch turns it off again.
			this.menuItem3Layout.setClickable(true);

			// With no window, stream types other than 0, 1 or 4 leave the text and icon unchanged
			// but the button clickable.
			if (pw == null) {
				if (this.streamType == 1) {
					this.menuItem3Layout.setClickable(false);
					this.menuItem3Text.setText(R.string.deviceset_substream);
					this.menuItem3Text.setTextColor(Color.rgb(0xd5, 0xd5, 0xd5));
					this.menuItem3Button.setImageResource(R.drawable.fluent_disabled);
				} else if (this.streamType == 4) {
					this.menuItem3Layout.setClickable(false);
					this.menuItem3Text.setText(R.string.deviceset_sdstream);
					this.menuItem3Text.setTextColor(Color.rgb(0xd5, 0xd5, 0xd5));
					this.menuItem3Button.setImageResource(R.drawable.sd_disabled);
				} else if (this.streamType == 0) {
					this.menuItem3Layout.setClickable(false);
					this.menuItem3Text.setText(R.string.deviceset_mainstream);
					this.menuItem3Text.setTextColor(Color.rgb(0xd5, 0xd5, 0xd5));
					this.menuItem3Button.setImageResource(R.drawable.hd_disabled);
				}
			} else {

				colors = getResources().getColorStateList(R.color.cut_tv_select);


				// Type 1 is substream, type 4 is SD, and any other value is shown as main stream.
				// A window without a channel shows the disabled icon.
				if (pw.getStreamType() == 1) {
					this.menuItem3Text.setText(R.string.deviceset_substream);
					if (pw.getChannelInfo() == null) {
						this.menuItem3Layout.setClickable(false);
						this.menuItem3Text.setTextColor(Color.rgb(0xd5, 0xd5,0xd5));
						this.menuItem3Button.setImageResource(R.drawable.fluent_disabled);
					} else {

						this.menuItem3Button.setImageResource(R.drawable.definition_select);
						this.menuItem3Text.setTextColor(colors);
					}
				}  else if (pw.getStreamType() == 4) {
					this.menuItem3Text.setText(R.string.deviceset_sdstream);
					if (pw.getChannelInfo() == null) {
						this.menuItem3Layout.setClickable(false);
						this.menuItem3Text.setTextColor(Color.rgb(0xd5, 0xd5, 0xd5));
						this.menuItem3Button.setImageResource(R.drawable.sd_disabled);
					} else {
						this.menuItem3Text.setTextColor(colors);
						this.menuItem3Button.setImageResource(R.drawable.definition_select_sd);
					}

				}
				else {
					this.menuItem3Text.setText(R.string.deviceset_mainstream);
					if (pw.getChannelInfo() == null) {
						this.menuItem3Layout.setClickable(false);
						this.menuItem3Text.setTextColor(Color.rgb(0xd5, 0xd5, 0xd5));
						this.menuItem3Button.setImageResource(R.drawable.hd_disabled);
					} else {
						this.menuItem3Text.setTextColor(colors);
						this.menuItem3Button.setImageResource(R.drawable.definition_select_hd);
					}
				}
			}

		}
	}

	/**
	 * 根据 设备信息 启用 禁用操作
	 */
	private void refreshControls( PlayWindow selectedWindow) {
		// In landscape mode or with no window, the controls keep their current state.
		if ( !this.landscape && selectedWindow != null ) {

			if (selectedWindow.getChannelInfo() != null &&
					selectedWindow.getChannelInfo().getDevice() != null) {

				this.setControlsEnabled( selectedWindow.isFlagEnabled(),
						selectedWindow.isFullScreenEnabled(),
						selectedWindow.isMenu4Enabled(),
						selectedWindow.isMenu1Enabled(),
						selectedWindow.isExtraEnabled(),
						selectedWindow.isCaptureEnabled()
				);
			}
			else {

				// A window without a channel or device disables all six controls.
				this.setControlsEnabled(false, false, false, false, false, false);
			}
		}
	}


	/**
	 * 禁用/启用按钮
	 */
	private void setControlsEnabled(boolean flag, boolean full, boolean ptz, boolean menu1,
	 boolean extra, boolean capture) {
		if (this.landscape) {
			return;
		}
		this.menuItem4Layout.setEnabled(ptz);
		// Whatever showPtzPanel changes, the PTZ layout is disabled again afterwards.
		if (!ptz && this.ptzPanel.getVisibility() == View.VISIBLE) {
			showPtzPanel();
			this.menuItem4Layout.setEnabled(false);
		}
		this.menuItem1Layout.setEnabled(menu1);
		this.fullScreenLayout.setEnabled(full);

		// A true flag never sets flagActive; it only clears it.
		if (!flag && this.flagActive) {
			this.flagActive = false;
		}
		if (!full && (this.isTalking)) {
		}
		this.captureLayout.setEnabled(capture);
		// Without capture, audio is forced off and the sound-off icon is shown.
		if (capture) {
			if (this.audioActive) {
				this.showSoundOn();
			} else {
				this.showSoundOff();
			}
		} else {
			this.audioActive = false;
			this.showSoundOff();
		}

		 // With exactly one of the three flags set, each of the three layouts follows its own
		 // flag; with none set, all three are enabled; with two or more set, no branch runs and
		 // the earlier settings stand. Each branch overrides the ptz value applied to
		 // menuItem4Layout above.
		 if (this.menuItem4Active && !this.alarmOutputMode && !this.audioEnabled2) {

			this.menuItem4Layout.setEnabled(this.menuItem4Active);
			this.menuItem5Layout.setEnabled(alarmOutputMode);
			this.audioLayout.setEnabled( this.audioEnabled2 );
		} else if (!this.menuItem4Active && this.alarmOutputMode && !this.audioEnabled2) {

			this.menuItem4Layout.setEnabled(this.menuItem4Active);
			this.menuItem5Layout.setEnabled(this.alarmOutputMode);
			this.audioLayout.setEnabled( this.audioEnabled2 );
		} else if (!this.menuItem4Active && !this.alarmOutputMode && this.audioEnabled2) {

			this.menuItem4Layout.setEnabled(this.menuItem4Active);
			this.menuItem5Layout.setEnabled(this.alarmOutputMode);
			this.audioLayout.setEnabled( this.audioEnabled2 );
		}
		else if (!this.menuItem4Active && !this.alarmOutputMode && !this.audioEnabled2) {

			this.menuItem4Layout.setEnabled(!this.menuItem4Active);
			this.menuItem5Layout.setEnabled(!this.alarmOutputMode);
			this.audioLayout.setEnabled( this.audioEnabled2 ? false : true);
		}
	}
	/**
	 * 取消选中窗口
	 *
	 * @param windowNo 窗口序号[1-16]
	 */
	private void deselectWindow(int windowNo) {
		if (windowNo == -1) {
			return;
		}
		// windowViewKeys may be null here. selectedWindow is reset only when a view is found.
		if (this.windowViewKeys != null && this.windowViewKeys.containsKey("" + windowNo)) {
			String s = this.windowViewKeys.get("" + windowNo);
			if (this.windowViews.containsKey(s)) {
				View itemView = this.windowViews.get(s);
				itemView.setBackgroundResource(R.drawable.white_border);
				this.selectedWindow = -1;
			}
		}
	}

	/**
	 * 切换为单窗口显示模式
	 *
	 * @param layout 请求的分屏数
	 */
	private void changeSplitMode(int layout) {
		if (this.dualMode) {
			// While dualMode is set, only the first window's display mode changes: 1 when
			// audioEnabled2 is set, otherwise 0. No relayout happens.
			if (this.windowList.size() > 0) {
				if ( 1 == this.windowCount ) {
					if( this.audioEnabled2 ) {
						this.windowList.get(0).getYuvRenderer().setDisplayMode(1);
					}
					else {
						this.windowList.get(0).getYuvRenderer().setDisplayMode(0);
					}
				}
			}
			return;
		}

		// Already showing one window with both flags off; nothing to change.
		if( 1 ==  this.windowCount &&  !this.menuItem4Active && !this.audioEnabled2 ) {
			return;
		}

		// Set before anything else, so a repeated call takes the early branch above.
		this.dualMode = true;
		this.lastLayoutIndex = this.windowCount;
		this.currentLayout = layout;
		if ( null != recentChannels ) {
			if ( recentChannels.size() > 0 ) {
				recentChannels.clear();
			}
			if( null != this.channelList3 ){
				for ( ChannelInfo channelInfo : this.channelList3 ) {
					ChannelInfo  info = new ChannelInfo();
					info.setRecordType(channelInfo.getRecordType());
					info.setAlarmType(channelInfo.getAlarmType());
					info.setChannelNo(channelInfo.getChannelNo());
					info.setDevice(channelInfo.getDevice());
					info.setEnabled(channelInfo.getEnabled());
					info.setStreamType(channelInfo.getStreamType());
					recentChannels.add(info);
				}
			}
		}
		// The requested layout is only stored in currentLayout; the view always switches to one
		// window.
		this.windowCount = 1;
		if(!this.landscape)
		{
			this.layout1Button.setBackgroundResource(R.drawable.channelx1);
			this.layout4Button.setBackgroundResource(R.drawable.channelx4);
			this.layout9Button.setBackgroundResource(R.drawable.channelx9);
			this.layout16Button.setBackgroundResource(R.drawable.channelx16);
			if (this.windowCount == 1){
				this.layout1Button.setBackgroundResource(R.drawable.channelx1_c);
			}
			else if (this.windowCount == 4){
				this.layout4Button.setBackgroundResource(R.drawable.channelx4_c);
			}
			else if (this.windowCount == 9){
				this.layout9Button.setBackgroundResource(R.drawable.channelx9_c);
			}
			else if (this.windowCount == 16){
				this.layout16Button.setBackgroundResource(R.drawable.channelx16_c);
			}
		}
		this.stopAllWindows();
		this.applyLayout(this.windowCount);
		// Surfaces are made visible and each window drops its renderer and view references before
		// the list is rebuilt.
		for (int i = 0; i < this.windowList.size(); i++) {
			if (this.channelWindowIds.containsKey("" + (i + 1))) {
				String s = this.channelWindowIds.get("" + (i + 1));
				if (this.surfaceViews.containsKey(s)) {
					GLSurfaceView subView2 = this.surfaceViews.get(s);
					if (subView2.getVisibility() == View.GONE) {
						subView2.setVisibility(View.VISIBLE);
					}
				}
			}
			this.windowList.get(i).setYuvRenderer(null);
			this.windowList.get(i).setGlView(null);
			this.windowList.get(i).setFrameRenderer(null);
			this.windowList.get(i).setChannelIndex(-1);
			this.windowList.get(i).setSurfaceView(null);
		}
		// Windows numbered from windowCount + 1 to 16 are hidden.
		for (int i = this.windowCount; i < 16; i++) {
			if (this.channelWindowIds.containsKey("" + (i + 1))) {
				String s = this.channelWindowIds.get("" + (i + 1));
				if (this.surfaceViews.containsKey(s)) {
					GLSurfaceView subView2 = this.surfaceViews.get(s);
					if (subView2.getVisibility() == View.VISIBLE) {
						subView2.setVisibility(View.GONE);
					}
				}
			}
		}
		// channelList3 is cleared only after it was copied into recentChannels above. The copies
		// are new ChannelInfo objects but share the same device.
		this.channelList3.clear();
		// In single-window mode the channel comes from the selected window. channelList2 is used
		// only when no window is selected. If channelList2 is empty, nothing is added either way.
		if (this.windowCount == 1) {
			for (int j = 0; j < this.windowCount; j++) {
				if (j < this.channelList2.size()) {
					ChannelInfo ch = new ChannelInfo();
					// Still reads the old windowList, because that list is cleared further down.
					PlayWindow selectWindow = this.getSelectedWindow();
					if (selectWindow != null) {
						ChannelInfo temp = selectWindow.getChannelInfo();
						if ( null != temp ) {
							ch.copyFrom(temp);
							// alarmType is used as the 1-based window slot: j = 0 targets window
							// 1.
							ch.setAlarmType(j + 1);
							this.channelList3.add(ch);
						}
					}
					else {
						ch.copyFrom(this.channelList2.get(j));
						ch.setAlarmType(j + 1);
						this.channelList3.add(ch);
					}
				}
			}
		} else {
			for (int j = 0; j < this.windowCount; j++) {
				if (j < this.channelList2.size()) {
					ChannelInfo ch = new ChannelInfo();
					ch.copyFrom(this.channelList2.get(j));
					ch.setAlarmType(j + 1);
					this.channelList3.add(ch);
				}
			}
		}
		// If reading the setting fails, the previous streamType is kept.
		if (this.windowCount == 1
				&& !this.menuItem4Active && !this.audioEnabled2 && !this.alarmOutputMode ) {
			try {
				this.streamType = SettingDbManager.getSetting().getDefaultStreamType();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 多窗口分屏，默认切换到子码流播放
		int j = this.windowCount > 1 ? 1 : this.streamType;
		// Decoders are released before the list is cleared; after clear() they could no longer be
		// reached.
		for (PlayWindow playWindow : this.windowList) {
			VideoDecoder videoDecoder = playWindow.getVideoDecoder();
			if (videoDecoder != null) {
				videoDecoder.release();
				playWindow.setVideoDecoder(null);
			}
		}
		this.windowList.clear();
		for (int i2 = 0; i2 < this.windowCount; i2++) {
			PlayWindow window = new PlayWindow();
			this.windowList.add(window);
		}
		for (PlayWindow playWindow2 : this.windowList) {
			playWindow2.setStreamType(j);
		}
		// The renderer and the GL view come from the same key, so each window draws into its own
		// surface.
		for (int i = 0; i < this.windowCount; i++) {
			if (this.channelWindowIds.containsKey("" + (i + 1))) {
				String s = this.channelWindowIds.get("" + (i + 1));
				if (this.surfaceViews.containsKey(s)) {
					GLSurfaceView subView2 = this.surfaceViews.get(s);
					YuvFrameRenderer temp = this.yuvRenderers2.get(s);
					if (temp != null && subView2 != null
							&& null != this.windowList && this.windowList.size() > i) {
						this.windowList.get(i).setYuvRenderer(temp);
						this.windowList.get(i).setGlView(subView2);
					}
				}
			}
		}

		this.updateViewVisibility();
		// k is the smaller of channelList3.size() and windowCount.
		int k = 0;
		if (this.channelList3.size() > this.windowCount) {
			k = this.windowCount;
		} else {
			k = this.channelList3.size();
		}
		if (k > 0) {
			for (int i = 0; i < k; i++) {
				int n = this.channelList3.get(i).getAlarmType();
				// Slot n is used as index n - 1, so it must be at least 1 and no greater than the
				// window count. getDevice() must be non-null here.
				if (this.windowList.size() >= n) {
					this.windowList.get(n - 1).setChannelInfo(this.channelList3.get(i));
					this.windowList.get(n - 1).setDeviceId(this.channelList3.get(i).getDevice().getDeviceId());
					this.windowList.get(n - 1).setChannelNo(this.channelList3.get(i).getChannelNo());
					this.windowList.get(n - 1).setChannelIndex(-1);
				}
			}
		}
		this.selectedWindow = 1;

		// Five pages share one layout. A window count other than 1, 4, 9 or 16 leaves the list
		// empty.
		int pageCount = 5;
		this.pageViews2 = new ArrayList<View>();
		this.channelCount2 = this.allChannels.size();
		for ( int jj = 0; jj < pageCount; jj++) {
			if (this.windowCount == 1) {
				View v = getLayoutInflater().inflate(R.layout.activity_realplayer_win01, null);
				this.pageViews2.add(v);
			} else if (this.windowCount == 4) {
				View v = getLayoutInflater().inflate(R.layout.activity_realplayer_win04, null);
				this.pageViews2.add(v);
			} else if (this.windowCount == 9) {
				View v = getLayoutInflater().inflate(R.layout.activity_realplayer_win09, null);
				this.pageViews2.add(v);
			} else if (this.windowCount == 16) {
				View v = getLayoutInflater().inflate(R.layout.activity_realplayer_win16, null);
				this.pageViews2.add(v);
			}
		}
		this.viewPager.setLastValue(-1);
		this.pagerAdapter = new ChannelPagerAdapter(this.pageViews2);

		this.viewPager.setAdapter(this.pagerAdapter);
		this.computeScrollLimits();
		Logger.info("jhk_20170628", "左滑可以 "+deviceCount +"次 ，右滑可以 "+channelCount3+"次");


		this.initWindowView(0);
		// 5000 is a multiple of the page count (5000 % 5 = 0).
		this.viewPager.setCurrentItem(5000);

		this.pagerAdapter.notifyDataSetChanged();
		this.initWindowStates();
		// windowCount is 1 at this point, so selectWindow(1) runs.
		if (this.windowCount > 1) {
			if (this.selectedWindow > 0 && this.selectedWindow <= this.windowCount) {
				this.selectWindow(this.selectedWindow);
			} else {
				this.selectWindow(1);
			}
		} else {
			this.selectWindow(1);
		}
		// Playback starts last, after windows, renderers and the selection are in place.
		this.startAllRealPlay();
	}

}
