/*
 * Lets the user pick device channels from an expandable list, with one group per device and one
 * child per channel numbered from 1, and returns the newly added channels to the caller. Channels
 * passed in under "AddChannelActivity" are locked: taps on them are ignored, while other taps
 * toggle channels in selectedChannels. Each added channel gets a free play-window slot, stored
 * through setAlarmType and tracked in playWinIndexMap. Tapping the root view runs submitChannels,
 * which returns result 1 with the added channels and writes history records. Returning with no
 * additions, by the back button or by the back key, gives result 2. The AppSettings mode chooses
 * the device source and whether channels match by UUID or by device id.
 */
package com.valbevan.vssmobile.playview;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.adapter.ChannelListAdapter;
import com.valbevan.vssmobile.database.HistoryDbManager;
import com.valbevan.vssmobile.database.AppInfoDb;
import com.valbevan.vssmobile.database.DeviceInfoDbManager;
import com.valbevan.vssmobile.database.P2PDeviceDb;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.model.HistoryRecord;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.Logger;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.common.AppContext;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AddChannelActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 通道选中切返回前的列表
     */
    private List<ChannelInfo> selectedChannels;
    /**
     * This is a separate list holding the incoming selection, taken before any taps. It serves
     * both as the lock list in onChildClick and as the baseline subtracted in submitChannels.
     */
    private List<ChannelInfo> originalChannels;

    /**
     * 设备列表
     */
    private List<DeviceConfig> devices;

    private ExpandableListView channelList;

    private ChannelListAdapter channelAdapter;

    private DeviceUINavigationBar navigationBar;

    private View rootView;

    /**
     * This comes from the "BackPlayerActivity" extra. When true, today's date is added to the
     * result and only a one-channel selection may be submitted.
     */
    private Boolean backPlayer;

    /**
     * 月份
     */
    private int month;

    /**
     * 天
     */
    private int day;

    /**
     * 年
     */
    private int year;

    private AppInfoDb dbHelper;

    /**
     * This is the first slot the slot search tries. When the extra is absent or 0 it stays -1, so
     * the search in onChildClick then starts at -1.
     */
    private int playWinIndex = -1;

    /**
     * The keys are slot numbers as strings, and each value repeats its key, so the map works as a
     * set of occupied slots.
     */
    private java.util.HashMap<String ,String> playWinIndexMap = new HashMap<String, String>();

    private AppSettings settings = null;

    /**
     * This value is captured once here, while onChildClick and onCreate's device choice re-read
     * settings.getMode().
     */
    private int mode = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_addchannel);

        settings = AppSettings.getInstance(this);
        mode = settings.getMode();
        dbHelper = AppInfoDb.getInstance(this);
        // This is read before initViews because initViews uses it to decide whether to capture the
        // date.
        backPlayer = getIntent().getBooleanExtra("BackPlayerActivity", false);
        initViews();

        if (getIntent().getSerializableExtra("AddChannelActivity") != null) {// 传过来的通道列表
            // Each incoming channel's AlarmType holds the slot it already occupies, so those slots
            // are marked taken before any new channel is placed.
            selectedChannels = (List<ChannelInfo>) getIntent().getSerializableExtra("AddChannelActivity");
            for(ChannelInfo info:selectedChannels){
                playWinIndexMap.put(""+info.getAlarmType(),""+info.getAlarmType());
            }
        } else {
            selectedChannels = new ArrayList<ChannelInfo>();
            playWinIndexMap.clear();
        }

        // Because the extra defaults to 0, an explicit 0 is treated the same as a missing extra.
        if (getIntent().getIntExtra("PlayWinIndex", 0) != 0) {
            playWinIndex = getIntent().getIntExtra("PlayWinIndex", 0);

        }

        originalChannels =  new ArrayList<ChannelInfo>();
        // The baseline shares the same ChannelInfo objects as the selection, so removeAll in
        // submitChannels can remove them even by identity; later adds and removes on
        // selectedChannels do not change this list.
        originalChannels.addAll(selectedChannels);

        // In mode 0 devices come from P2PDeviceDb, otherwise from DeviceInfoDbManager. The adapter
        // gets this same list, so groupPosition in onChildClick indexes matching devices.
        if(settings.getMode()== 0)
            this.devices = P2PDeviceDb.getInstance(this).getDevices();
        else
            this.devices = DeviceInfoDbManager.getAllDevices();
        navigationBar.getBtn_left().setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Result code 2 tells the caller nothing was added.
                        setResult(2);
                        finish();
                    }
                });

        // The adapter shares the live selectedChannels list, so notifyDataSetChanged after each
        // toggle redraws the marks.
        channelAdapter = new ChannelListAdapter(devices, this, selectedChannels,settings.getMode());
        channelList.setAdapter(channelAdapter);
        channelList.setOnChildClickListener(new ChildClickListener());
    }

    private void initViews() {
        channelList = (ExpandableListView) findViewById(R.id.lv_activity_addchannel);
        navigationBar = (DeviceUINavigationBar) findViewById(R.id.navigation_activity_addchannel);
        rootView = findViewById(R.id.play_addchannel_activity);
        // In playback mode today's date is captured for the result.
        if (backPlayer) {
            initDate();
        }
        // A click on the root layout submits the selection; see submitChannels.
        rootView.setOnClickListener(this);
    }

    /**
     * 回退历史的时间初始化
     */
    private void initDate() {

        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, for example March is 2, so submitChannels sends month +
        // 1.
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DATE);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // After setting result 2 and finishing, the event still goes on to the default
            // handler.
            setResult(2);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_addchannel_activity:// 取消页面
                submitChannels();
                break;

            default:
                break;
        }
    }

    /**
     * 完成按钮的点击事件
     */
    private void submitChannels() {
        Intent intent = new Intent();
        List<ChannelInfo> channels = new ArrayList<ChannelInfo>();

        channels.addAll(selectedChannels);

        // What remains is only the channels added in this session; if nothing was added, the
        // method falls to the result-2 branch.
        channels.removeAll(originalChannels);

        if (channels.size() > 0) {// 有新加的通道了
            if (backPlayer) {// 历史回放界面
                // This checks the whole selection, not just the new channels: one locked channel
                // plus one new channel gives a size of 2, which shows the toast and keeps the
                // screen open without a result.
                if (selectedChannels.size() != 1) {// 暂时不允许一次打开2个及以上的历史回放
                    Toast.makeText(this, R.string.alertMsg23, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                intent.putExtra("year", year);

                intent.putExtra("month", month + 1);

                intent.putExtra("day", day);

            }

            // Two lists are returned: the added channels under "AddChannelList", and the full
            // selection under the same key the caller used for the input.
            intent.putExtra("AddChannelList", (Serializable) channels);// 新加的通道列表

            intent.putExtra("AddChannelActivity",
                    (Serializable) selectedChannels);// 所有选中的通道列表

            setResult(1, intent);

            // All records written in this pass share one timestamp.
            String time=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date(System.currentTimeMillis()));
            // A record is written for every selected channel, including the locked originals.
            // Integer.valueOf throws NumberFormatException if a device id string is not numeric.
            for (ChannelInfo channel : selectedChannels) {
                HistoryRecord record=new HistoryRecord();
                record.setDeviceId(Integer.valueOf(channel.getDevice().getDeviceId()));
                record.setChannelNo(channel.getChannelNo());
                record.setUuid(channel.getDevice().getUuid());
                record.setTime(time);

                HistoryDbManager.insertRecord(mode, record);

                Logger.i("jhk_20161122", "历史纪录已经添加");
            }

            if (mode==0){//上传历史纪录到收藏夹服务器
                // The pending flag is set before the upload and cleared only when uploadHistory
                // returns 0, so any other return leaves it set.
                AppConfig.uploadHistoryPending = true;
                if(AppContext.getInstance().uploadHistory(AppConfig.token,mode)==0){
                    AppConfig.uploadHistoryPending = false;
                }
                Logger.i("jhk_20161130", "历史纪录收藏夹数据库上传");
            }


            finish();
        } else {// 如果没有加新的通道
            setResult(2);
            finish();
        }

    }

    /**
     * 列表项的点击事件监听器
     */
    class ChildClickListener implements ExpandableListView.OnChildClickListener {

        /**
         * Builds a candidate from the tapped group and child, with the channel number equal to
         * childPosition + 1. It ignores locked channels, removes the candidate if it is already
         * selected, and otherwise adds it in the first free slot.
         */
        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPosition, int childPosition, long id) {
            ChannelInfo channelInfo = new ChannelInfo();

            channelInfo.setDevice((DeviceConfig)devices.get(groupPosition));
            channelInfo.setChannelNo(childPosition + 1);

            boolean isExist = false;
            boolean isBeforeExist = false;
            // Channels match on the channel number plus the UUID in mode 0, or plus the device id
            // in other modes.
            for (int i = 0; i < originalChannels.size(); i++) {
                ChannelInfo ch = originalChannels.get(i);
                if (settings.getMode() == 0){
                    if (ch.getDevice().getUuid()
                            .equals(channelInfo.getDevice().getUuid())
                            && channelInfo.getChannelNo() == ch.getChannelNo()) {
                        isBeforeExist = true;
                        break;
                    }
                }else{
                    if (ch.getDevice().getDeviceId()
                            .equals(channelInfo.getDevice().getDeviceId())
                            && channelInfo.getChannelNo() == ch.getChannelNo()) {
                        isBeforeExist = true;
                        break;
                    }
                }
            }

            if (isBeforeExist) {
                // Returning false reports the tap as unhandled and leaves the selection unchanged.
                return false;
            }

            int existIndex = -1;
            // There is no break here, so if duplicates exist, existIndex ends on the last match.
            for (int i = 0; i < selectedChannels.size(); i++) {
                ChannelInfo ch = selectedChannels.get(i);
                if (settings.getMode() == 0){
                    if (ch.getDevice().getUuid()
                            .equals(channelInfo.getDevice().getUuid())
                            && channelInfo.getChannelNo() == ch.getChannelNo()) {
                        isExist = true;
                        existIndex = i;
                    }
                }else{
                    if (ch.getDevice().getDeviceId()
                            .equals(channelInfo.getDevice().getDeviceId())
                            && channelInfo.getChannelNo() == ch.getChannelNo()) {
                        isExist = true;
                        existIndex = i;
                    }
                }
            }

            if (isExist) {// 通道列表中有则删除该通道

                // The removed channel's slot is released, so a later addition can reuse it.
                playWinIndexMap.remove(""+selectedChannels.get(existIndex).getAlarmType());

                System.out.println("2016.06.20TEST NewplayWinIndex:"+selectedChannels.get(existIndex).getAlarmType()+"_REMOVE");

                selectedChannels.remove(existIndex);

            } else {// 通道列表中没有的话就加入

                // The limit of 16 counts every selected channel, locked ones included.
                if (selectedChannels.size() < 16) {//如果通道列表小于16个则可以再把channelInfo加入到通道列表中
                    int index = playWinIndex;
                    // The search takes the first free slot from playWinIndex through 16 inclusive.
                    // For example, with playWinIndex 3 and slots 3 and 4 taken, the channel gets
                    // 5. If every slot in that range is taken, AlarmType stays unset but the
                    // channel is still added.
                    for(int j = index; j <= 16; j++){
                        System.out.println("2016.06.20TEST NewplayWinIndex:"+j+"_________AAAAAAAAAAAAAAAAAAAAA");
                        if(!playWinIndexMap.containsKey(""+j)){
                            channelInfo.setAlarmType(j);//利用AlarmType来标记位置
                            System.out.println("2016.06.20TEST NewplayWinIndex:"+j);
                            playWinIndexMap.put(""+j,""+j);
                            break;
                        }
                    }
                    selectedChannels.add(channelInfo);

                } else {// 超过最大数目
                    Toast.makeText(AddChannelActivity.this,
                            R.string.alertMsg23, Toast.LENGTH_SHORT).show();
                }
            }
            // 更新ui
            channelAdapter.notifyDataSetChanged();

            // Returning true marks the tap as consumed after the toggle.
            return true;

        }

    }

}
