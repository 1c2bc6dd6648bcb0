package com.valbevan.vssmobile.playview;

import android.opengl.GLSurfaceView;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;
import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.LOGIC_INT;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.database.SettingDbManager;
import com.valbevan.vssmobile.decoder.FrameRenderer;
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
import java.util.Map;

/**
 * Live-view screen that shows 1, 4, 9 or 16 play windows on paged views. It is also the listener
 * for real-play and talk callbacks. Window positions are 1-based, and in the string-keyed maps
 * they are stored as decimal strings "1" to "16".
 */
public class RealPlayerActivity extends BaseActivity implements
		LogicRealPlayListener, LogicTalkListener {
	// true: switching without a view steps to more windows, false: to fewer windows
	static boolean enableLogging = true;
	int streamType;
	private List<View> pageViews;
	private LoopPagerAdapter pagerAdapter;
	private ListView alarmOutputList;
	private boolean switchLocked;
	private ImageView layout1Button;
	private ImageView layout4Button;
	private ImageView layout9Button;
	private ImageView layout16Button;
	private IndexViewPager viewPager;
	private Logic logic;
	/**
	 * 1-based. switchLayout keeps it only while it lies within 1..windowCount; otherwise window 1
	 * is selected.
	 */
	private int selectedWindow = 0;
	boolean recording;
	List<ChannelInfo> channelList3;
	List<PlayWindow> windowList;
	boolean dualMode;
	private boolean isTalking;
	private boolean landscape;
	private boolean controlActive;
	private boolean audioEnabled2;
	private int channelCount2;
	private List<ChannelInfo> allChannels;
	List<ChannelInfo> channelList2;
	Hashtable<String, GLSurfaceView> surfaceViews;
	Hashtable<String, YuvFrameRenderer> yuvRenderers2;
	/**
	 * Maps a 1-based window position string to a channel id, which in turn keys surfaceViews and
	 * yuvRenderers2.
	 */
	HashMap<String, String> channelWindowIds;
	private int lastValue;
	/**
	 * switchLayout only sets 1, 4, 9 or 16 here; any other value makes the view-less step fall
	 * back to 1.
	 */
	private int windowCount;
	private int currentLayout;
	int channelCount3;
	int deviceCount;
	Hashtable<String, ProgressBar> loadingBars2;
	HashMap<String, String> progressIdToPosition;
	HashMap<String, String> loadingBarKeys;
	Hashtable<String, ImageView> addChannelButtons;
	HashMap<String, String> addChannelIdToPosition;
	HashMap<String, String> addChannelPositionToId;
	boolean popupShowing;
	
	/**
	 * Rebuilds the progress-bar maps for the current windowCount on the given page. All three maps
	 * are cleared first, so a smaller layout keeps no entries left over from a larger one. A
	 * windowCount other than 1, 4, 9 or 16 leaves them empty.
	 */
	private void bindProgressBars2(View pageView){
		loadingBars2.clear();
		loadingBarKeys.clear();
		progressIdToPosition.clear();
		switch(windowCount){
			case 1:
			{
				loadingBars2.put("2131689986", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress01)));
				progressIdToPosition.put("2131689986", "1");
				break;
			}
			case 4:{
				loadingBars2.put("2131689986", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress01)));
				loadingBars2.put("2131689995", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress02)));
				loadingBars2.put("2131690004", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress03)));
				loadingBars2.put("2131690012", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress04)));
				progressIdToPosition.put("2131689986", "1");
				progressIdToPosition.put("2131689995", "2");
				progressIdToPosition.put("2131690004", "3");
				progressIdToPosition.put("2131690012", "4");
				break;
			}
			case 9:{
				loadingBars2.put("2131689986", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress01)));
				loadingBars2.put("2131689995", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress02)));
				loadingBars2.put("2131690004", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress03)));
				loadingBars2.put("2131690012", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress04)));
				loadingBars2.put("2131690020", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress05)));
				loadingBars2.put("2131690028", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress06)));
				loadingBars2.put("2131690037", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress07)));
				loadingBars2.put("2131690045", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress08)));
				loadingBars2.put("2131690053", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress09)));
				progressIdToPosition.put("2131689986", "1");
				progressIdToPosition.put("2131689995", "2");
				progressIdToPosition.put("2131690004", "3");
				progressIdToPosition.put("2131690012", "4");
				progressIdToPosition.put("2131690020", "5");
				progressIdToPosition.put("2131690028", "6");
				progressIdToPosition.put("2131690037", "7");
				progressIdToPosition.put("2131690045", "8");
				progressIdToPosition.put("2131690053", "9");
				break;
			}
			case 16:{
				loadingBars2.put("2131689986", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress01)));
				loadingBars2.put("2131689995", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress02)));
				loadingBars2.put("2131690004", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress03)));
				loadingBars2.put("2131690012", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress04)));
				loadingBars2.put("2131690020", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress05)));
				loadingBars2.put("2131690028", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress06)));
				loadingBars2.put("2131690037", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress07)));
				loadingBars2.put("2131690045", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress08)));
				loadingBars2.put("2131690053", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress09)));
				loadingBars2.put("2131690061", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress10)));
				loadingBars2.put("2131690069", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress11)));
				loadingBars2.put("2131690077", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress12)));
				loadingBars2.put("2131690087", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress13)));
				loadingBars2.put("2131690095", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress14)));
				loadingBars2.put("2131690103", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress15)));
				loadingBars2.put("2131690111", ((ProgressBar)pageView.findViewById(R.id.realplayer_most_progress16)));
				progressIdToPosition.put("2131689986", "1");
				progressIdToPosition.put("2131689995", "2");
				progressIdToPosition.put("2131690004", "3");
				progressIdToPosition.put("2131690012", "4");
				progressIdToPosition.put("2131690020", "5");
				progressIdToPosition.put("2131690028", "6");
				progressIdToPosition.put("2131690037", "7");
				progressIdToPosition.put("2131690045", "8");
				progressIdToPosition.put("2131690053", "9");
				progressIdToPosition.put("2131690061", "10");
				progressIdToPosition.put("2131690069", "11");
				progressIdToPosition.put("2131690077", "12");
				progressIdToPosition.put("2131690087", "13");
				progressIdToPosition.put("2131690095", "14");
				progressIdToPosition.put("2131690103", "15");
				progressIdToPosition.put("2131690111", "16");
				break;
			}
			default:
				break;
		}
		// reverse lookup: window position -> progress bar key
		for (Map.Entry<String, String> entry : progressIdToPosition.entrySet()) {
			String value = entry.getValue().toString();
			String key = entry.getKey();
			// Each key has its own position, so the inverse holds one entry per bar; with 4
			// windows it maps "1".."4" back to the four keys.
			loadingBarKeys.put(value, key);
		}
	}
	
	/**
	 * Rebuilds the add-channel button maps for the current windowCount, in the same way as the
	 * progress bars. All maps are cleared first, and an unlisted windowCount leaves them empty.
	 */
	private void bindAddChannelButtons(View pageView){
		addChannelButtons.clear();
		addChannelIdToPosition.clear();
		addChannelPositionToId.clear();
		switch(windowCount){
		case 1:
		{
			addChannelButtons.put("2131689989", ((ImageView)pageView.findViewById(R.id.addchannel1_activity_mostrealplayer)));
			addChannelIdToPosition.put("2131689989", "1");
			break;
		}
		case 4:{
			addChannelButtons.put("2131689989", ((ImageView)pageView.findViewById(R.id.addchannel1_activity_mostrealplayer)));
			addChannelButtons.put("2131689998", ((ImageView)pageView.findViewById(R.id.addchannel2_activity_mostrealplayer)));
			addChannelButtons.put("2131690007", ((ImageView)pageView.findViewById(R.id.addchannel3_activity_mostrealplayer)));
			addChannelButtons.put("2131690015", ((ImageView)pageView.findViewById(R.id.addchannel4_activity_mostrealplayer)));
			addChannelIdToPosition.put("2131689989", "1");
			addChannelIdToPosition.put("2131689998", "2");
			addChannelIdToPosition.put("2131690007", "3");
			addChannelIdToPosition.put("2131690015", "4");
			break;
		}
		case 9:{
			addChannelButtons.put("2131689989", ((ImageView)pageView.findViewById(R.id.addchannel1_activity_mostrealplayer)));
			addChannelButtons.put("2131689998", ((ImageView)pageView.findViewById(R.id.addchannel2_activity_mostrealplayer)));
			addChannelButtons.put("2131690007", ((ImageView)pageView.findViewById(R.id.addchannel3_activity_mostrealplayer)));
			addChannelButtons.put("2131690015", ((ImageView)pageView.findViewById(R.id.addchannel4_activity_mostrealplayer)));
			addChannelButtons.put("2131690023", ((ImageView)pageView.findViewById(R.id.addchannel5_activity_mostrealplayer)));
			addChannelButtons.put("2131690031", ((ImageView)pageView.findViewById(R.id.addchannel6_activity_mostrealplayer)));
			addChannelButtons.put("2131690040", ((ImageView)pageView.findViewById(R.id.addchannel7_activity_mostrealplayer)));
			addChannelButtons.put("2131690048", ((ImageView)pageView.findViewById(R.id.addchannel8_activity_mostrealplayer)));
			addChannelButtons.put("2131690056", ((ImageView)pageView.findViewById(R.id.addchannel9_activity_mostrealplayer)));
			addChannelIdToPosition.put("2131689989", "1");
			addChannelIdToPosition.put("2131689998", "2");
			addChannelIdToPosition.put("2131690007", "3");
			addChannelIdToPosition.put("2131690015", "4");
			addChannelIdToPosition.put("2131690023", "5");
			addChannelIdToPosition.put("2131690031", "6");
			addChannelIdToPosition.put("2131690040", "7");
			addChannelIdToPosition.put("2131690048", "8");
			addChannelIdToPosition.put("2131690056", "9");
			break;
		}
		case 16:{
			addChannelButtons.put("2131689989", ((ImageView)pageView.findViewById(R.id.addchannel1_activity_mostrealplayer)));
			addChannelButtons.put("2131689998", ((ImageView)pageView.findViewById(R.id.addchannel2_activity_mostrealplayer)));
			addChannelButtons.put("2131690007", ((ImageView)pageView.findViewById(R.id.addchannel3_activity_mostrealplayer)));
			addChannelButtons.put("2131690015", ((ImageView)pageView.findViewById(R.id.addchannel4_activity_mostrealplayer)));
			addChannelButtons.put("2131690023", ((ImageView)pageView.findViewById(R.id.addchannel5_activity_mostrealplayer)));
			addChannelButtons.put("2131690031", ((ImageView)pageView.findViewById(R.id.addchannel6_activity_mostrealplayer)));
			addChannelButtons.put("2131690040", ((ImageView)pageView.findViewById(R.id.addchannel7_activity_mostrealplayer)));
			addChannelButtons.put("2131690048", ((ImageView)pageView.findViewById(R.id.addchannel8_activity_mostrealplayer)));
			addChannelButtons.put("2131690056", ((ImageView)pageView.findViewById(R.id.addchannel9_activity_mostrealplayer)));
			addChannelButtons.put("2131690064", ((ImageView)pageView.findViewById(R.id.addchannel10_activity_mostrealplayer)));
			addChannelButtons.put("2131690072", ((ImageView)pageView.findViewById(R.id.addchannel11_activity_mostrealplayer)));
			addChannelButtons.put("2131690080", ((ImageView)pageView.findViewById(R.id.addchannel12_activity_mostrealplayer)));
			addChannelButtons.put("2131690090", ((ImageView)pageView.findViewById(R.id.addchannel13_activity_mostrealplayer)));
			addChannelButtons.put("2131690098", ((ImageView)pageView.findViewById(R.id.addchannel14_activity_mostrealplayer)));
			addChannelButtons.put("2131690106", ((ImageView)pageView.findViewById(R.id.addchannel15_activity_mostrealplayer)));
			addChannelButtons.put("2131690114", ((ImageView)pageView.findViewById(R.id.addchannel16_activity_mostrealplayer)));
			addChannelIdToPosition.put("2131689989", "1");
			addChannelIdToPosition.put("2131689998", "2");
			addChannelIdToPosition.put("2131690007", "3");
			addChannelIdToPosition.put("2131690015", "4");
			addChannelIdToPosition.put("2131690023", "5");
			addChannelIdToPosition.put("2131690031", "6");
			addChannelIdToPosition.put("2131690040", "7");
			addChannelIdToPosition.put("2131690048", "8");
			addChannelIdToPosition.put("2131690056", "9");
			addChannelIdToPosition.put("2131690064", "10");
			addChannelIdToPosition.put("2131690072", "11");
			addChannelIdToPosition.put("2131690080", "12");
			addChannelIdToPosition.put("2131690090", "13");
			addChannelIdToPosition.put("2131690098", "14");
			addChannelIdToPosition.put("2131690106", "15");
			addChannelIdToPosition.put("2131690114", "16");
			break;
		}
		default:
			break;
	}
		// reverse lookup: window position -> add-channel button key
		for (Map.Entry<String, String> entry : addChannelIdToPosition.entrySet()) {
			String value = entry.getValue().toString();
			String key = entry.getKey();
			// With 9 windows this maps "1".."9" back to the nine button keys.
			addChannelPositionToId.put(value, key);
		}
	}
	
	/**
	 * Rebuilds the play windows for a new window count. The count comes from the tapped layout
	 * button, or is stepped from the current count when view is null. Nothing happens while
	 * switching is locked or audio or control is active. It also stops while recording or talking,
	 * showing a toast for those two, and when the count would not change.
	 */
	private void switchLayout(View view) {
		if (switchLocked || audioEnabled2 || controlActive) {
			return;
		}
		if(recording){
			Toast.makeText(this, R.string.alertMsg39, Toast.LENGTH_SHORT).show();
			return;
		}
		if (isTalking){
			Toast.makeText(this, R.string.stop_talk, Toast.LENGTH_SHORT).show();
			return;
		}
		// This default of 1 also applies when view's id matches none of the four layout buttons.
		int windowCount = 1;//视频窗口数
		if (view != null) {
			switch(view.getId()){
			case R.id.win_select_img_1:
				windowCount = 1;
				break;
			case R.id.win_select_img_4:
				windowCount = 4;
				break;
			case R.id.win_select_img_9:
				windowCount = 9;
				break;
			case R.id.win_select_img_16:
				windowCount = 16;
				break;
			}
		}else{
			if (enableLogging) {
				// Stepping saturates: stepping up from 16 stays at 16, and stepping down from 1
				// stays at 1.
				if (this.windowCount == 1)
					windowCount = 4;
				else if (this.windowCount == 4)
					windowCount = 9;
				else if (this.windowCount == 9)
					windowCount = 16;
				else if (this.windowCount == 16)
					windowCount = 16;
				else windowCount = 1;
			}
			else{
				if (this.windowCount == 1)
					windowCount = 1;
				else if (this.windowCount == 4)
					windowCount = 1;
				else if (this.windowCount == 9)
					windowCount = 4;
				else if (this.windowCount == 16)
					windowCount = 9;
				else windowCount = 1;
			}
		}
		if (windowCount != this.windowCount){
			
			if (popupShowing){
	            final PlayWindow playWindow = getSelectedWindow();
				if (playWindow != null && playWindow.getPopupHolder() != null) {
					if(playWindow.getPopupView() != null && playWindow.getPopupView().getVisibility() == View.VISIBLE)
					{   
	 					playWindow.getPopupHolder().close();
					}
				}
				popupShowing = false;
			}
			 
			// Leaving dual mode restores the selection saved in lastValue before the windows are
			// rebuilt.
			if(dualMode){
				dualMode = false;
				currentLayout = 1;
				selectedWindow = lastValue;
				lastValue = 1;
			}
			this.windowCount = windowCount;
			// The highlighted layout button is updated only in portrait; in landscape the buttons
			// keep their previous backgrounds.
			if (!landscape) {
				layout1Button.setBackgroundResource(R.drawable.channelx1);
				layout4Button.setBackgroundResource(R.drawable.channelx4);
				layout9Button.setBackgroundResource(R.drawable.channelx9);
				layout16Button.setBackgroundResource(R.drawable.channelx16);

				if (this.windowCount == 1) {
					layout1Button.setBackgroundResource(R.drawable.channelx1_c);
				} else if (this.windowCount == 4) {
					layout4Button.setBackgroundResource(R.drawable.channelx4_c);
				} else if (this.windowCount == 9) {
					layout9Button.setBackgroundResource(R.drawable.channelx9_c);
				} else if (this.windowCount == 16) {
					layout16Button.setBackgroundResource(R.drawable.channelx16_c);
				}
			}
			stopAllWindows();
			applyLayout(this.windowCount);
			// This loop still walks the old windowList, so it covers the previous window count.
			// Each window is detached from its renderer, surfaces and decoder, and the decoder is
			// cleared from the window before it is released.
			for(int i=0;i<windowList.size();i++)
			{   
				
				if (channelWindowIds.containsKey(i+1 + "")) {
					String channelId = (String) channelWindowIds.get(i + 1 + "");
					if (surfaceViews.containsKey(channelId)) {
						GLSurfaceView s = (GLSurfaceView) surfaceViews
								.get(channelId);
						if (s.getVisibility() == View.GONE) {
							s.setVisibility(View.VISIBLE);
						}
					}
				}
			 
				windowList.get(i).setRenderer((YuvFrameRenderer)null); 
				windowList.get(i).setGlSurfaceView((GLSurfaceView)null); 
				windowList.get(i).setFrameRenderer((FrameRenderer)null);
				windowList.get(i).setPlayHandle(-1);
				windowList.get(i).setSurfaceView((SurfaceView)null);
				VideoDecoder decoder = windowList.get(i).getDecoder();
				if (decoder != null){
					windowList.get(i).setDecoder((VideoDecoder)null);
					decoder.release();
				}
			}
			
			// hide the surfaces of windows beyond the new layout
			for (int i = windowCount; i < 16; i++) {
				 
				if (channelWindowIds.containsKey(i + 1 + "")) {
					String channelId = (String) channelWindowIds.get(i + 1 + "");
					if (surfaceViews.containsKey(channelId)) {
						GLSurfaceView s = (GLSurfaceView) surfaceViews
								.get(channelId);
						if (s.getVisibility() == View.VISIBLE) {
							s.setVisibility(View.GONE);
						}
					}
				}
				 
			}
			// channelList3 holds the channels to reopen. Each entry's alarm type is reused as its
			// 1-based target window position, which is read back further down.
			channelList3.clear();
			// With one window, only the selected window's channel is kept, and only when
			// channelList2 is not empty. getSelectedWindow still sees the old windows here,
			// because windowList is rebuilt later.
			if (this.windowCount==1) {
				for(int j=0;j<this.windowCount;j++)
				{
					if (j < channelList2.size()) {
				ChannelInfo info=new ChannelInfo();
				PlayWindow curPlayWindow;
				curPlayWindow=getSelectedWindow();
					if (curPlayWindow!=null) {
						ChannelInfo mChnInfo=curPlayWindow.getChannelInfo();
						if (mChnInfo!=null) {
							info.copyFrom(mChnInfo);
							info.setAlarmType(j+1);
							channelList3.add(info);
						}
					}
					
					}
				}
			}
			else {
				// Multi-window layouts take the first windowCount entries of channelList2 in
				// order. For example, switching to 4 with 6 channels puts channels 1 to 4 in
				// windows 1 to 4 and leaves the rest out.
				for (int j = 0; j < this.windowCount; j++) {
					
				if (j < channelList2.size()){
					
					ChannelInfo info = new ChannelInfo();
					info.copyFrom(channelList2.get(j));
					info.setAlarmType(j + 1);
					channelList3.add(info);
				}
			}
				
			}
			
			// If reading the setting throws, streamType keeps its previous value.
			try {
				streamType = SettingDbManager.getSetting().getStreamType();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			// multi-window layouts always use stream type 1
			int streamTypeTmp = streamType ;
			if (this.windowCount > 1) {
				streamTypeTmp = 1;
			}
			
			for(PlayWindow playWindow : windowList) {
				VideoDecoder decoder = playWindow.getDecoder();
				if (decoder != null){
					decoder.release();
					playWindow.setDecoder((VideoDecoder)null);
				}
			}
			windowList.clear();//切屏后清空解码
			
			// One fresh window per slot of the new layout; the stream type is set on each before
			// any renderer is attached.
			for(int i=0;i<windowCount;i++){
				PlayWindow playWindow = new PlayWindow();
				windowList.add(playWindow);
			}
			
			for(PlayWindow playWindow : windowList) {
				playWindow.setStreamType(streamTypeTmp);
			}
		      // A window gets a renderer and surface only when its position has a channel with
		      // both a surface and a renderer stored.
		      for(int i=0;i<windowCount;i++){ 
                  
			  if (channelWindowIds.containsKey(""+(i+1))) {
				  String channelId = (String)channelWindowIds.get(""+(i+1));
				  if(surfaceViews.containsKey(channelId))
				  {   GLSurfaceView  s= (GLSurfaceView)surfaceViews.get(channelId);
				      YuvFrameRenderer newRenderer =     (YuvFrameRenderer)yuvRenderers2.get(channelId);
				      
					  if(newRenderer!= null&&s!= null&&windowList!=null&&windowList.size()>i)
					  { 
						  windowList.get(i).setRenderer(newRenderer); 	 
						  windowList.get(i).setGlSurfaceView(s);
					   } 
				   } 
			   } 
		      
		      }
	          computeScrollLimits();
			//切屏后打开之前界面之前的通道
			int tmpInt = 0;
			
			// tmpInt is the smaller of the saved channel count and the window count. For example,
			// 3 saved channels in a 4-window layout reopen 3 windows.
			if(channelList3.size()>windowCount)
			{
				tmpInt = this.windowCount;
 			}
			else
			{
				tmpInt = channelList3.size();
 			}
			if (tmpInt>0) {
				for (int i = 0; i < tmpInt; i++) {

					int  channelIndex = channelList3.get(i).getAlarmType();
					
					// Skips an alarm type beyond the new window count. It was set as j+1, so it is
					// at least 1.
					if(windowList.size() >= channelIndex)
					{ 
						PlayWindow playWindow = windowList.get(channelIndex-1);
						playWindow.copyFrom(channelList3.get(i));
						int deviceIndex = channelList3.get(i).getDevice().getIndex();
						playWindow.setDeviceIndex(deviceIndex);
						int channelNo = channelList3.get(i).getChannelNo();
						playWindow.setChannelNo(channelNo);
						playWindow.setPlayHandle(-1);
					}
				}
			}
			
			pageViews = new ArrayList<View>();
			channelCount2 = allChannels.size();
			// Five identical pages are inflated for the current layout; a count other than 1, 4, 9
			// or 16 would leave the list empty.
			for(int i=0;i<5;++i)
			{
				if (this.windowCount == 1) {
					View view2 = getLayoutInflater().inflate(R.layout.activity_realplayer_win01, null);
					pageViews.add(view2);
				} else if (this.windowCount == 4) {
					View view3 = getLayoutInflater().inflate(R.layout.activity_realplayer_win04, null);
					pageViews.add(view3);
				} else if (this.windowCount == 9) {
					View view3 = getLayoutInflater().inflate(R.layout.activity_realplayer_win09, null);
					pageViews.add(view3);
				} else if (this.windowCount == 16) {
					View view3 = getLayoutInflater().inflate(R.layout.activity_realplayer_win16, null);
					pageViews.add(view3);
				}
			}
			viewPager.setLastValue(-1);
			pagerAdapter = new LoopPagerAdapter(pageViews );
			viewPager.setAdapter(pagerAdapter);
			
			updateViewVisibility();
			initWindowView(0);
			// 5000 is an exact multiple of the five pages.
			viewPager.setCurrentItem(5000);
			pagerAdapter.notifyDataSetChanged();
			initWindowStates();
			// A multi-window layout keeps the earlier selection if it still fits; a single window
			// always selects window 1.
			if(windowCount > 1){
				if(selectedWindow >0 && selectedWindow<= this.windowCount){
					selectWindow(selectedWindow);
				}else{
					selectWindow(1);
				}
			}else{
				selectWindow(1);							
			}
			updateDefenceButtonColor();
			startAllRealPlay();
			Logger.i("jhk_20170703", "左滑可以 " + deviceCount + "次 ，右滑可以 " + channelCount3 + "次");
		}
	}
	
	/**
	 * Shows one row per alarm output of the channel, marked on or off from the bits of value.value
	 * as read after logic.getAlarmOut. Row i takes bit i. count must not exceed 32, because
	 * substring runs outside the try block and throws StringIndexOutOfBoundsException beyond the
	 * 32-character string.
	 */
	private void loadAlarmOutputs(int channelIndex, LOGIC_INT value, int count) {
		List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		logic.getAlarmOut(channelIndex, value);
		// alarm output bits as a string, lowest bit first
		char[] alarmOuts = new char[32];
		for (int i = 0; i < 32; i++) {
			// This writes the bits most significant first; the reverse below puts bit i at index
			// i. For example, value 5 (binary 101) gives "1010...0", so outputs 1 and 3 show on
			// and output 2 shows off.
			alarmOuts[31 - i] = (char) (((value.value >> i) & 1) + '0');
		}
		StringBuffer localBuff = new StringBuffer(new String(alarmOuts));
		localBuff = localBuff.reverse();
		String alarmOutStr = new String(localBuff.toString());

		String subStr = "";
		String dchnName = getString(R.string.home_chn);	
		for (int i = 0; i < count; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			subStr = alarmOutStr.substring(i, i + 1);
			try {

				if (subStr.equals("1")) {
					item.put("type", true);
				} else {
					item.put("type", false);
				}
				// Row names count from 1, while bit indexes count from 0.
				item.put("name", dchnName + " " + (i+1));
				 items.add(item);
				 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		AlarmOutAdapter alarmOutAdapter = new AlarmOutAdapter(items, channelIndex);
		alarmOutputList.setAdapter(alarmOutAdapter);

	}
}
