package com.valbevan.vssmobile.playview;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;
import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.home.devices.DeviceManageActivityTwo;
import com.valbevan.vssmobile.model.ActionType;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.PlayWindow;
import com.valbevan.vssmobile.utils.Analytics;
import com.valbevan.vssmobile.utils.DensityUtils;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.Logger;
import com.valbevan.vssmobile.view.IndexViewPager;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Live playback screen. It receives real-play and talk callbacks from Logic, and its click
 * listeners check the pager's scroll state before acting.
 */
public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener,
        LogicTalkListener {

    private Logic logic;
    private boolean isTalking;
    boolean recording;
    private Context context;
    private PopupWindow popupMenu;
    private PopupWindow maskPopup;
    private IndexViewPager viewPager;
    List<ChannelInfo> channelList2;
    List<ChannelInfo> channelList3;
    private boolean snapshotRequested;
    private boolean audioEnabled;
    private HashMap<Integer, Integer> alarmStates;
    private HashMap<String, Boolean> channelEnabled;   //获取码流是否可用
    int playState;                                     //音频播放状态 1（开） 0 （关）

    private class NavigationClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            // Views without a numeric tag map to 0 and fall through to the default case, doing
            // nothing.
            final int tag = HandlerUtils.toInt(view.getTag(), 0);

            switch (tag) {
                case 1:
                    // Leaving playback is refused while a talk session is active.
                    if (isTalking)
                        Toast.makeText(RealPlayerActivity.this,R.string.stop_talk,0).show();
                    else
                        exitRealPlay();

                     break;
                case 2:
                    // Opening device management is blocked while talking or recording. Talking is
                    // checked first, so its message wins when both apply.
                    if (isTalking) {
                        showAlert(R.string.stop_talk);
                    } else if (recording) {
                        showAlert(R.string.alertMsg19);
                    }
                    else {
                        Intent intent = new Intent();
                        intent.setClass(RealPlayerActivity.this,DeviceManageActivityTwo.class);
                        // The "fromMainActivity" extra carries the audioEnabled value.
                        intent.putExtra("fromMainActivity", audioEnabled);
                        Logger.i("jhk_20170111", "isFromHome=" + audioEnabled);
                        intent.putExtra("IsRealPlayer","RealPlayerActivity");
                        intent.putExtra("DevicesList",true);
                        intent.putExtra("DevFavorite",true);
                        intent.putExtra("ChanFavorite",true);
                        intent.putExtra("FavoriteRealPlay",true);
                        intent.putExtra("DevHistory",true);
                        intent.putExtra("IsSingleChannel",false);
                        intent.putExtra("IsSingleDevice",false);
                        // The cast throws ClassCastException if channelList2 is a List type that
                        // is not Serializable; a null list passes the cast.
                        intent.putExtra("RealPlayerActivity", (Serializable) channelList2);
                        // Request code 3 identifies this launch when the result comes back.
                        startActivityForResult(intent, 3);
                        System.gc();
                    }
                    break;
                default:
                    break;
            }
        }

    }
    /**
     * 功能: 页面未在滑动时切换画面
     *
     */
    private class SwitchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Layout switching runs only when a pager exists and is not mid-scroll.
            if (viewPager != null && !viewPager.getScrollingState()) {
                switchLayout(view);
                Logger.i("jhk_20180305", "可以切换");
            }else {
                Logger.i("jhk_20180305", "不可以切换");
            }

        }

    }


    /**
     * 功能：关闭功能
     */
    private class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.realplayer_control_closeimg:
                case R.id.realplayer_control_close_01:
                    // Closing all playback is gated the same way as switching, so nothing is
                    // stopped while a page change is in progress.
                    if (viewPager != null && !viewPager.getScrollingState()) {
                        stopAllPlay();
                        Logger.i("jhk_20180305", "可以关闭");
                    }else {
                        Logger.i("jhk_20180305", "不可以关闭");
                    }
                    break;
            }
        }
    }

    private class MenuClickListener implements View.OnClickListener {
        /**
         * Called when a view has been clicked.
         *
         * @param view The view that was clicked.
         */
        @Override
        public void onClick(final View view) {
            // Menu actions are dropped while the pager is scrolling. Unlike the switch and close
            // handlers, a null viewPager does not block them.
            if (viewPager != null && viewPager.getScrollingState()) {
                Logger.i("jhk_20180305", "不可以 return");
                return;
            }else {
                Logger.i("jhk_20180305", "可以");
            }


            switch (view.getId()) {
                case R.id.realplayer_menu_layout01:
                case R.id.record_activity_realplayer_01:
                    toggleRecord();
                    break;

                case R.id.realplayer_menu_layout02:
                case R.id.photo_activity_realplayer_01:
                    final PlayWindow sw = getSelectedWindow();
                    // The action is logged before the checks, so failed snapshot attempts are
                    // counted too.
                    Analytics.logAction(ActionType.REAL_SCREENSHOT);
                    if (sw != null && sw.getChannel() != null) {
                        Logger.i("jhk_20170116", "截图的设备=" + sw.getDeviceName() + "通道=" + sw.getChannel().getChannelNo() + "码流=" + sw.getStreamType());
                        int deviceId = sw.getChannel().getDevice().getDeviceId();
                        // Channel numbers here are 1-based but the play-state query takes a
                        // 0-based index, so channel 1 is queried as 0.
                        int channelId = sw.getChannel().getChannelNo() - 1;
                        int streamId = sw.getStreamType();
                        // This only raises the snapshot flag; no image is captured in this
                        // handler.
                        if (logic.getRealPlayState(deviceId, channelId, streamId).ok) {
                            snapshotRequested = true;
                        } else {
                            Toast.makeText(RealPlayerActivity.this, R.string.playerview_HUDMsg_photoFail, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(RealPlayerActivity.this, R.string.playerview_HUDMsg_photoFail, Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.realplayer_menu_layout03:
                    // 切换实时预览码流
                    final PlayWindow selectedWindow = getSelectedWindow();
                    if (null != selectedWindow) {

                        View v = RealPlayerActivity.this.getLayoutInflater().inflate(R.layout.select_stream_back, null);
                        // The full-screen mask is shown before the stream menu so that it sits
                        // under it and catches touches outside the menu.
                        maskPopup =  new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        maskPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                        View contentView = RealPlayerActivity.this.getLayoutInflater().inflate(R.layout.select_stream, null);
                        // 90dp fits all three stream rows. Every branch below that hides the
                        // standard row lowers this to 60dp.
                        int height = DensityUtils.dip2px(context, 90.0);
                        ImageButton button = (ImageButton) findViewById(R.id.realplayer_menu_btn03);
                        LinearLayout flu_layout = (LinearLayout) contentView.findViewById(R.id.flu_stream_layout);
                        LinearLayout sd_layout = (LinearLayout) contentView.findViewById(R.id.sd_stream_layout);
                        LinearLayout hd_layout = (LinearLayout) contentView.findViewById(R.id.hd_stream_layout);

                        ImageView flu_img = (ImageView) contentView.findViewById(R.id.flu_stream);
                        ImageView sd_img = (ImageView) contentView.findViewById(R.id.sd_stream);
                        ImageView hd_img = (ImageView) contentView.findViewById(R.id.hd_stream);

                        /**
                         *判断标清码流是否可用
                         */
                        if (selectedWindow.getChannel() != null && selectedWindow.getChannel().getDevice() != null) {
                            // Key is "deviceId-channelNo" with the 1-based channel number, e.g.
                            // device 12, channel 3 gives "12-3". This is unlike the 0-based index
                            // used for snapshots.
                            String devChnl = selectedWindow.getChannel().getDevice().getDeviceId() + "-" + selectedWindow.getChannel().getChannelNo();
                            if (channelEnabled.containsKey(devChnl)) {
                                Boolean primaryFlag = channelEnabled.get(devChnl);
                                if (primaryFlag) {
                                    flu_layout.setVisibility(View.VISIBLE);
                                    sd_layout.setVisibility(View.VISIBLE);
                                    hd_layout.setVisibility(View.VISIBLE);
                                } else {
                                    flu_layout.setVisibility(View.VISIBLE);
                                    sd_layout.setVisibility(View.GONE);
                                    hd_layout.setVisibility(View.VISIBLE);
                                    height = DensityUtils.dip2px(context, 60.0);
                                }
                            } else {
                                flu_layout.setVisibility(View.VISIBLE);
                                sd_layout.setVisibility(View.GONE);
                                hd_layout.setVisibility(View.VISIBLE);
                                height = DensityUtils.dip2px(context, 60.0);
                            }
                        } else {
                            flu_layout.setVisibility(View.VISIBLE);
                            sd_layout.setVisibility(View.GONE);
                            hd_layout.setVisibility(View.VISIBLE);
                            height = DensityUtils.dip2px(context, 60.0);
                        }

                        //all will gray
                        flu_img.setImageResource(R.drawable.definition_gray);
                        sd_img.setImageResource(R.drawable.definition_sd_gray);
                        hd_img.setImageResource(R.drawable.definition_hd_gray);

                        // 码流类型: 1 流畅, 4 标清, 0 高清
                        if (selectedWindow.getStreamType() == 1) {
                            flu_img.setImageResource(R.drawable.definition_blue);
                        } else if (selectedWindow.getStreamType() == 4) {
                            sd_img.setImageResource(R.drawable.definition_sd_blue);
                        } else if (selectedWindow.getStreamType() == 0) {
                            hd_img.setImageResource(R.drawable.definition_hd_blue);
                        }

                        // Width is twice the button's and the drop-down is shifted left by half a
                        // button, so the menu is centred on it: a 100 px button gives a 200 px
                        // popup from -50 to 150, centred at 50.
                        popupMenu = new PopupWindow(contentView, button.getWidth() * 2, height, true);
                        popupMenu.setFocusable(true);

                        popupMenu.setOutsideTouchable(true);

                        //activity和grivatyountwindow之间加一个遮罩层；
                        popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                // Closing the stream menu in any way also removes the mask, so the
                                // mask never outlives the menu.
                                maskPopup.dismiss();
                            }
                        });

                        //顶层窗口触屏时，关闭所有的popupwindow
                        maskPopup.setTouchInterceptor(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Touching the mask closes the menu, and the menu's dismiss
                                // listener then closes the mask. Returning false leaves the touch
                                // unconsumed.
                                popupMenu.dismiss();
                                return false;
                            }
                        });

                        popupMenu.setTouchInterceptor(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {

                                return false;  //如果父控件同样存在OnTouchEvent事件，则会同时执行
                            }
                        });

                        // Older platform versions need a background drawable before outside
                        // touches will dismiss a PopupWindow.
                        popupMenu.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.lucency));
                        popupMenu.showAsDropDown(button, -button.getWidth() / 2, 0);

                        //------------------流畅码流的点击事件--------------
                        flu_layout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // Stream codes match the highlight mapping: 1 fluent, 4 standard,
                                // 0 high.
                                startRealPlay(1);
                                popupMenu.dismiss();

                            }
                        });

                        //----------------标清码流的点击事件----------------
                        sd_layout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                startRealPlay(4);
                                popupMenu.dismiss();
                            }
                        });

                        //----------------高清码流的点击事件---------------
                        hd_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startRealPlay(0);

                                popupMenu.dismiss();
                            }
                        });




                    }
                    break;

                case R.id.realplayer_menu_layout08:
                case R.id.realplayer_control_audio_01:
                    // Audio toggling is ignored when there are no channels or the selected window
                    // has no channel.
                    if (channelList3 == null || channelList3.size() == 0 ||
                            getSelectedWindow() == null ||  getSelectedWindow().getChannel() == null){
                        return;
                    }

                    Logger.i("jhk_20161019","点击了声音按钮");

                    Analytics.logAction(ActionType.REAL_VOICE);
                    // Only 0 counts as off; any other value is treated as on and switches sound
                    // off.
                    if (playState ==0) {
                        showSoundOn();              //开启声音
                        playState = 1;
                    } else {
                        showSoundOff();             //关闭声音
                        playState = 0;
                    }

                    Logger.i("jhk_20170103","修改配置中的 声音开关 m_isOpenAudio="+playState);

                   break;

                case R.id.realplayer_menu_layout09:
                    toggleTalk();
                    break;

                case R.id.realplayer_menu_layout10:
                case R.id.realplayer_control_favor_01:
                   // 增加收藏夹功能
                    if (channelList3.size() > 0 && getSelectedWindow() != null && getSelectedWindow().getChannel() != null){
                        if ( channelList3.size() > 0){
                            Analytics.logAction(ActionType.DEVICE_FAV_CHN);
                            showAddFavoriteDialog();
                        }else {
                            Toast.makeText(context, R.string.home_select_chn, Toast.LENGTH_SHORT).show();
                        }
                    }
                   break;

                case R.id.realplayer_menu_layout04:
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    float density = dm.density;
                    // The PTZ panel is cleared before toggling so the toggle starts from an empty
                    // panel.
                    setPtzPanel(null, false);
                togglePtz();
                break;
                case R.id.realplayer_menu_layout05:
                    final PlayWindow spw2 = getSelectedWindow();
                    /*
                     *   单路通道开关报警
                     */
                    if (spw2 != null && spw2.getChannel() != null && spw2.getChannel().getDevice() != null) {
                        // -1 means no known alarm state. A device id missing from alarmStates
                        // makes get return null, and unboxing that throws; the catch keeps -1 and
                        // nothing is sent.
                        int alarmState = -1;
                        try {
                            alarmState = alarmStates.get(spw2.getChannel().getDevice().getDeviceId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (alarmState != -1) {
                            // State 0 asks to turn the alarm on; any other recorded state asks to
                            // turn it off.
                            setAlarmConfig(spw2.getChannel().getDevice().getDeviceId(), alarmState == 0 ? true : false);
                        }
                    }
                    break;
                case R.id.realplayer_menu_layout06:
                    toggleAlarmOutput();
                    break;
                case R.id.realplayer_menu_layout07:
                    toggleSpread();
                    break;
                default:
                    break;
            }
        }
    }



}
