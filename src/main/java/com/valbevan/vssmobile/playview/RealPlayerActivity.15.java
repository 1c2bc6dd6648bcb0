package com.valbevan.vssmobile.playview;

import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import com.valbevan.mobilelogic.LOGIC_AFRAME_INFO;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.PlayWindow;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.Logger;
import java.util.HashMap;
import java.util.List;

/**
 * 预览界面
 */
public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener,LogicTalkListener {

    private AudioTrack audioPlayer;
    private boolean isTalking;
    private boolean alarmOutputMode;
    private Logic logic;
    List<PlayWindow> windowList;
    boolean dualMode;
    /**
     * The value 1 enables live audio output in onRealPlayAudio.
     */
    int playState;
    /**
     * Values 1 and 4 are used here. A left slide resets 4 to 1 when the newly selected channel
     * does not allow 4.
     */
    int streamType;
    AudioTrack audioTrack;

    /**
     * 音频数据回调 logic层回调
     */
    @Override
    public void onRealPlayAudio(int iHandle, int iStreamId, int iStreamType, LOGIC_AFRAME_INFO aframeInfo,byte[] byAudioBuf) {
        try {

            // 开启了对讲的时候就不要给audioTrack 插入音频数据了
            if (playState == 1&&!isTalking) {
                PlayWindow playWindow = getSelectedWindow();
                if (playWindow != null && playWindow.getChannel() != null && playWindow.getChannel().getDevice().getId() == iHandle) {
                    // Stream ids are matched as channel number minus one, so stream 0 is channel
                    // 1.
                    if( playWindow.getChannel().getChannelNo() == (iStreamId + 1)){
                        if (audioTrack != null ){

                            int write;
                            // WRITE_NON_BLOCKING needs API 23. With it, a full buffer makes write
                            // return fewer bytes than requested, and the remainder of this frame
                            // is dropped rather than holding up the callback.
                            if (Build.VERSION.SDK_INT >= 23) {
                                write = audioTrack.write(byAudioBuf, 0, byAudioBuf.length, AudioTrack.WRITE_NON_BLOCKING);
                                Logger.i("jhk_20170907","onRealPlayAudio 新  write = "+write+ "  SDK_INT ="+ Build.VERSION.SDK_INT);
                            }else{
                                write = audioTrack.write(byAudioBuf, 0, byAudioBuf.length);
                                Logger.i("jhk_20170907","onRealPlayAudio 旧  write = "+write+ "  SDK_INT ="+ Build.VERSION.SDK_INT);

                            }


                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.i("jhk_20170320", "onRealPlayAudio 出现异常");
        }

    }

    private Handler playHandler;
    private Handler frameHandler;
    @Override
    public void onTalkResult(int iTalkHandle, int ErrorCode) {
        //logic层回调
        try {
            Logger.i("jhk_20170315", "onTalkResult  error =  "+ErrorCode);
            if(ErrorCode == 0) {
                Logger.i("jhk_20170315", "onTalkResult  对讲开启成功 =  ");
            }
            else{
                // A nonzero error code posts an empty message (what = 0) to frameHandler. A code
                // of 0 only logs.
                Message message = new Message();
                HandlerUtils.sendMessage(frameHandler,message);

            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.i("jhk_20170315", "onTalkResult  error =异常  ");
        }

    }
    @Override
    public void onTalkAudio(int iTalkHandle, LOGIC_AFRAME_INFO aframeInfo, byte[] audiobuffer) {
        //logic层回调
        try {
            Logger.i("jhk_20170315", "onTalkAudio   ");
            // Talk audio goes to audioPlayer with a blocking write, separate from the live
            // audioTrack, and only while isTalking is set.
            if (isTalking&&audioPlayer != null ) {

                audioPlayer.write(audiobuffer, 0, audiobuffer.length);
                Logger.i("jhk_20170315", "onTalkAudio  m_talkAudioTrack.write ");
            }

    } catch (Exception e) {
        e.printStackTrace();
        Logger.i("jhk_20170320", "onTalkAudio 出现异常");
    }

    }




    List<ChannelInfo> channelList2;
    List<ChannelInfo> channelList3;
    private List<ChannelInfo> allChannels;
    List<ChannelInfo>  recentChannels;
    private boolean isLocked;
    private boolean audioEnabled2;
    /**
     * Keys are "deviceId_channelNo" and indices are 1-based over allChannels. keyByIndex is read
     * from 1 to allChannels.size().
     */
    private HashMap<String, ChannelInfo> channelByKey;
    private HashMap<String, Integer> channelIndexByKey;
    private HashMap<Integer, String> keyByIndex;
    /**
     * These three mirror channelList2 with 1-based positions and are rebuilt after each left
     * slide.
     */
    private HashMap<String, ChannelInfo> deviceByKey;
    private HashMap<String, Integer> deviceIndexByKey;
    private HashMap<Integer, String> deviceKeyByIndex;
    private HashMap<String, Boolean> channelEnabled;
    /**
     * Number of windows shown. windowList must hold at least this many entries, because the slide
     * loops index it from 0 to windowCount - 1.
     */
    private int windowCount;

    private void onLeftSlide() {
        // 左滑
        try {
            if (channelList3 != null && channelList3.size() > 0) {
                stopSidebarPlay();
                String lastKey;

                lastKey = null;
                // Takes the key of the last window in the list that has a channel number above 0.
                // Windows with channel 0 are empty and are skipped. Keys have the form
                // "deviceId_channelNo".
                for (PlayWindow playWindow : windowList) {
                    //最后一个窗口的通道名(从第一个窗口开始
                    if (playWindow.getChannelNo() > 0) {
                        lastKey = playWindow.getDeviceId() + "_" + playWindow.getChannelNo();
                    }
                }
                // 所有通道列表中最后一个窗口对应的通道编号_通道名
                if (lastKey != null) {

                        int all_lastChannel_index;
                        int phone_lastChannel_index;
                        int phone_lastKey_index;
                        /*
                        第二列表最后一个通道在所有通道列表中的索引，<通道编号_通道名, 索引>
                         */
                        ChannelInfo all_lastChannel = channelList2.get(channelList2.size() - 1);
                        // The map get() returns an Integer that is unboxed. A key missing from the
                        // map throws NullPointerException, and the outer catch then ends the slide
                        // after stopSidebarPlay has already run. The same applies to the lookups
                        // of lastKey below. channelList2 must also hold at least one entry here.
                        all_lastChannel_index = channelIndexByKey.get(all_lastChannel.getDevice().getId()+ "_" + all_lastChannel.getChannelNo());

                        /*
                        最后一个窗口的通道在所有通道列表中的索引，<通道编号_通道名, 索引>
                         */
                        phone_lastChannel_index = channelIndexByKey.get(lastKey);
                        phone_lastKey_index =  phone_lastChannel_index;


                        // Compares positions in allChannels order. If the last shown channel comes
                        // before channelList2's last entry, the page moves within channelList2. If
                        // it equals that entry, the page moves on through allChannels. If it is
                        // greater, no window is reassigned, but the maps are still rebuilt and
                        // playback restarts.
                        if (phone_lastKey_index < all_lastChannel_index) {  //列表内滑动
                            Logger.i("jhk_20170615", "播放列表内滑动");
                            //旧列表中的某一位置通道对应的key ：该通道的编号_通道名，通道编号和通道名可以确定一个唯一的通道
                            int deviceIndex = deviceIndexByKey.get(lastKey);
                            // deviceByKey is built from channelList2 below, so its size matches
                            // channelList2 as long as no key repeats.
                            if (deviceIndex + windowCount > deviceByKey.size()) {//滑动到末尾时
                                channelList3.clear();
                                for (int i = 1; i <= windowCount; i++) {
                                    String deviceChannelKey = "";
                                    // Shows the last windowCount entries of channelList2 (indices
                                    // are 1-based). With 10 entries and 4 windows the slots get 7,
                                    // 8, 9 and 10. If channelList2 holds fewer than windowCount
                                    // entries, the low indices are 0 or negative, their lookups
                                    // return null, and those windows are cleared.
                                    deviceChannelKey = deviceKeyByIndex.get(channelList2.size() - windowCount + i);
                                    ChannelInfo deviceChannel = deviceByKey.get(deviceChannelKey);
                                    if (deviceChannel != null) {
                                        ChannelInfo clonedChannel = new ChannelInfo();
                                        clonedChannel.copyFrom(deviceChannel);
                                        // Stores the window's 1-based slot number i in the clone;
                                        // the source entry keeps its own value.
                                        clonedChannel.setAlarmType(i);
                                        channelList3.add(clonedChannel);
                                        int lsuChannelID = clonedChannel.getDevice().getId();
                                        int channelNo = clonedChannel.getChannelNo();
                                        windowList.get(i - 1).setErrorState(false);
                                        windowList.get(i - 1).setDeviceId(lsuChannelID);
                                        windowList.get(i - 1).setChannelNo(channelNo);
                                        windowList.get(i - 1).setChannel(channelList3.get(i - 1));
                                        // Clearing the error state and setting video state to -1
                                        // marks the window as not yet playing before the replay
                                        // messages below.
                                        windowList.get(i - 1).setVideoState(-1);

                                    }else {
                                        windowList.get(i - 1).setErrorState(false);
                                        windowList.get(i - 1).setDeviceId(0);
                                        windowList.get(i - 1).setChannelNo(0);
                                        windowList.get(i - 1).setChannel(null);
                                        windowList.get(i - 1).setVideoState(-1);
                                    }
                                    Logger.i("jhk_20170607", "切换后的 设备通道 "+channelList2.size());
                                }
                            } else  if(deviceIndex + windowCount <= deviceByKey.size()){//滑动到某一中间位置时
                                channelList3.clear();
                                for (int i = 1; i <= windowCount; i++) {
                                    //根据索引取下一组key，
                                    String deviceChannelKey = deviceKeyByIndex.get(deviceIndex+ i);
                                    ChannelInfo deviceChannel = deviceByKey.get(deviceChannelKey);
                                    if (deviceChannel != null) {
                                        ChannelInfo clonedChannel = new ChannelInfo();
                                        clonedChannel.copyFrom(deviceByKey.get(deviceChannelKey));
                                        clonedChannel.setAlarmType(i);
                                        channelList3.add(clonedChannel);
                                        int lsuChannelID = clonedChannel.getDevice().getId();
                                        int channelNo = clonedChannel.getChannelNo();
                                        windowList.get(i - 1).setErrorState(false);
                                        windowList.get(i - 1).setDeviceId(lsuChannelID);
                                        windowList.get(i - 1).setChannelNo(channelNo);
                                        windowList.get(i - 1).setChannel(channelList3.get(i - 1));
                                        windowList.get(i - 1).setVideoState(-1);

                                        Logger.i("jhk_20170607", "切换后的 设备通道 " + deviceChannelKey);
                                    }else {
                                        windowList.get(i - 1).setErrorState(false);
                                        windowList.get(i - 1).setDeviceId(0);
                                        windowList.get(i - 1).setChannelNo(0);
                                        windowList.get(i - 1).setChannel(null);
                                        windowList.get(i - 1).setVideoState(-1);
                                    }

                                }

                            }
                        } else if(phone_lastKey_index == all_lastChannel_index){ //所有通道列表内滑动
                            Logger.i("jhk_20170615", "所有通道列表内滑动"+ phone_lastKey_index + "_" + all_lastChannel_index);
                            if ((phone_lastKey_index + windowCount) > allChannels.size() && allChannels.size() >= windowCount) {//滑动到末尾，滑出来的空间补充数据
                                channelList3.clear();
                                for (int i = 1; i <= windowCount; i++) {
                                    // Shows the last windowCount channels of allChannels. The
                                    // index reduces to size - windowCount + i, so with 10 channels
                                    // and 4 windows the slots get keys 7, 8, 9 and 10.
                                    String allChannelKey = keyByIndex.get((allChannels.size() +1) - windowCount + i - 1);
                                    ChannelInfo deviceChannel = channelByKey.get(allChannelKey);
                                    if (deviceChannel != null ) {
                                        ChannelInfo clonedChannel = new ChannelInfo();
                                        clonedChannel.copyFrom(deviceChannel);
                                        clonedChannel.setAlarmType(i);
                                        channelList3.add(clonedChannel);
                                        boolean isExist = false;
                                        if(channelList2!= null){
                                            //如果有，删除list里面的，再添加
                                            for(int j=0;j<channelList2.size();j++){
                                                ChannelInfo temp = channelList2.get(j);
                                                String tempKey = temp.getDevice().getId() + "_" + temp.getChannelNo();
                                                if(allChannelKey.equals(tempKey)){
                                                    isExist = true;
                                                    // Moving a channel that is already present to the
                                                    // end keeps channelList2 free of duplicates. After a
                                                    // full page, its last entry is the last window's
                                                    // channel, so the next left slide takes the equal
                                                    // branch again and keeps paging through allChannels.
                                                    channelList2.remove(j);
                                                    channelList2.add(clonedChannel);
                                                    break;
                                                }

                                            }
                                            if(!isExist){
                                                //没有，判断是否达到窗口数，如果是，删除第一个, 再添加
                                                if(channelList2.size()>= windowCount){
                                                    ChannelInfo channelInfo = channelList2.get(0);
                                                    Logger.i("jhk_20170615", "删除 第二列表中"+channelInfo.getDevice().getId()+"_"+channelInfo.getChannelNo() + " 通道信息 ");
                                                    channelList2.remove(0);
                                                }
                                                Logger.i("jhk_20170615", "添加 该通道 = "+allChannelKey);
                                                channelList2.add(clonedChannel);
                                            }else{
                                                Logger.i("jhk_20170615", " 第二列表无变化");
                                            }
                                        }
                                        int lsuChannelID = clonedChannel.getDevice().getId();
                                        int channelNo = clonedChannel.getChannelNo();

                                        windowList.get(i - 1).setErrorState(false);
                                        windowList.get(i - 1).setDeviceId(lsuChannelID);
                                        windowList.get(i - 1).setChannelNo(channelNo);
                                        windowList.get(i - 1).setChannel(channelList3.get(i - 1));
                                        windowList.get(i - 1).setVideoState(-1);
                                    }else {
                                        windowList.get(i - 1).setErrorState(false);
                                        windowList.get(i - 1).setDeviceId(0);
                                        windowList.get(i - 1).setChannelNo(0);
                                        windowList.get(i - 1).setChannel(null);
                                        windowList.get(i - 1).setVideoState(-1);
                                    }

                                    Logger.i("jhk_20170607", "切换后的 设备通道 "+channelList2.size());
                                }
                            }else if(phone_lastKey_index + windowCount > allChannels.size() && allChannels.size() < windowCount){//通道数据不足一屏
                                channelList3.clear();
                                for (int i = 1; i <=  allChannels.size(); i++) {
                                    // With fewer channels than windows, every channel is shown
                                    // from the first key (1). The loop below clears the windows
                                    // left over.
                                    String allChannelKey = keyByIndex.get(( 0 + i));
                                    ChannelInfo deviceChannel = channelByKey.get(allChannelKey);
                                    if (deviceChannel != null) {
                                        ChannelInfo clonedChannel = new ChannelInfo();
                                        clonedChannel.copyFrom(deviceChannel);
                                        clonedChannel.setAlarmType(i);
                                        channelList3.add(clonedChannel);
                                        boolean isExist = false;
                                        if(channelList2!= null){
                                            //如果有，删除list里面的，再添加
                                            for(int j=0;j<channelList2.size();j++){
                                                ChannelInfo temp = channelList2.get(j);
                                                String tempKey = temp.getDevice().getId() + "_" + temp.getChannelNo();
                                                if(allChannelKey.equals(tempKey)){
                                                    isExist = true;
                                                    channelList2.remove(j);
                                                    channelList2.add(clonedChannel);
                                                    break;
                                                }

                                            }
                                            if(!isExist){
                                                //没有，判断是否达到窗口数，如果是，删除第一个, 再添加
                                                if(channelList2.size()>= windowCount){
                                                    ChannelInfo channelInfo = channelList2.get(0);
                                                    Logger.i("jhk_20170615", "删除 第二列表中"+channelInfo.getDevice().getId()+"_"+channelInfo.getChannelNo() + " 通道信息 ");
                                                    channelList2.remove(0);
                                                }
                                                Logger.i("jhk_20170615", "添加 该通道 = "+allChannelKey);
                                                channelList2.add(clonedChannel);
                                            }else{
                                                Logger.i("jhk_20170615", " 第二列表无变化");
                                            }
                                        }
                                        int lsuChannelID = clonedChannel.getDevice().getId();
                                        int channelNo = clonedChannel.getChannelNo();

                                        windowList.get(i - 1).setErrorState(false);
                                        windowList.get(i - 1).setDeviceId(lsuChannelID);
                                        windowList.get(i - 1).setChannelNo(channelNo);
                                        windowList.get(i - 1).setChannel(channelList3.get(i - 1));
                                        windowList.get(i - 1).setVideoState(-1);
                                    }else {
                                        windowList.get(i - 1).setErrorState(false);
                                        windowList.get(i - 1).setDeviceId(0);
                                        windowList.get(i - 1).setChannelNo(0);
                                        windowList.get(i - 1).setChannel(null);
                                        windowList.get(i - 1).setVideoState(-1);
                                    }

                                    Logger.i("jhk_20170607", "切换后的 设备通道 "+channelList2.size());
                                }

                                // 剩余的窗口清空
                                for(int i = allChannels.size()+ 1; i<= windowCount; i++){
                                    windowList.get(i - 1).setErrorState(false);
                                    windowList.get(i - 1).setDeviceId(0);
                                    windowList.get(i - 1).setChannelNo(0);
                                    windowList.get(i - 1).setChannel(null);
                                    windowList.get(i - 1).setVideoState(-1);
                                }

                            }
                            else if (phone_lastKey_index + windowCount <= allChannels.size()) {

                                channelList3.clear();
                                for (int i = 1; i <= windowCount; i++) {
                                        // Next page through allChannels. With the last window at
                                        // index 8 and 4 windows, the slots get keys 9 to 12.
                                        String allChannelKey = keyByIndex.get((phone_lastChannel_index + 1) + i-1);
                                        ChannelInfo deviceChannel = channelByKey.get(allChannelKey);
                                        if (deviceChannel != null ) {
                                            ChannelInfo clonedChannel = new ChannelInfo();
                                            clonedChannel.copyFrom(deviceChannel);
                                            clonedChannel.setAlarmType(i);
                                            channelList3.add(clonedChannel);
                                            boolean isExist = false;
                                            if(channelList2!= null){
                                                //如果有，删除list里面的，再添加
                                                for(int j=0;j<channelList2.size();j++){
                                                    ChannelInfo temp = channelList2.get(j);
                                                    String tempKey = temp.getDevice().getId() + "_" + temp.getChannelNo();
                                                    if(allChannelKey.equals(tempKey)){
                                                        isExist = true;
                                                        channelList2.remove(j);
                                                        channelList2.add(clonedChannel);
                                                        break;
                                                    }

                                                }
                                                if(!isExist){
                                                    //没有，判断是否达到窗口数，如果是，删除第一个, 再添加
                                                    if(channelList2.size()>= windowCount){
                                                        ChannelInfo channelInfo = channelList2.get(0);
                                                        Logger.i("jhk_20170615", "删除 第二列表中"+channelInfo.getDevice().getId()+"_"+channelInfo.getChannelNo() + " 通道信息 ");
                                                        channelList2.remove(0);
                                                    }
                                                    Logger.i("jhk_20170615", "添加 该通道 = "+allChannelKey);
                                                    channelList2.add(clonedChannel);
                                                }
                                            }
                                            int lsuChannelID = clonedChannel.getDevice().getId();
                                            int channelNo = clonedChannel.getChannelNo();

                                            windowList.get(i - 1).setErrorState(false);
                                            windowList.get(i - 1).setDeviceId(lsuChannelID);
                                            windowList.get(i - 1).setChannelNo(channelNo);
                                            windowList.get(i - 1).setChannel(channelList3.get(i - 1));
                                            windowList.get(i - 1).setVideoState(-1);
                                            Logger.i("jhk_20170607", "切换后的 设备通道 "+allChannelKey);
                                        }else {
                                            windowList.get(i - 1).setErrorState(false);
                                            windowList.get(i - 1).setDeviceId(0);
                                            windowList.get(i - 1).setChannelNo(0);
                                            windowList.get(i - 1).setChannel(null);
                                            windowList.get(i - 1).setVideoState(-1);
                                        }

                                }

                            }

                        // Rebuilds the three channelList2 maps with 1-based positions, because the
                        // branch above may have moved entries to the end or removed the first one.
                        // The maps only mirror channelList2 once this runs.
                        deviceByKey.clear();
                        deviceIndexByKey.clear();
                        deviceKeyByIndex.clear();
                        for ( int i = 0; i < channelList2.size(); i++){
                            ChannelInfo phoneChannel = channelList2.get(i);
                            String key = phoneChannel.getDevice().getId() + "_" + phoneChannel.getChannelNo();
                            deviceByKey.put(key, phoneChannel);
                            deviceIndexByKey.put(key, i+1);
                            deviceKeyByIndex.put(i+1, key);
                            Logger.i("jhk_20170615", " 二级列表 "+key);

                        }
                        }
                    PlayWindow selectedWindow = getSelectedWindow();
                    // 左滑后若当前为标清码流(4)且该通道不支持，重置为默认码流(1)
                    if(selectedWindow != null && selectedWindow.getChannel() != null  && selectedWindow.getChannel().getDevice() != null) {
                        // channelEnabled is keyed "deviceId-channelNo" with a hyphen, not the
                        // underscore form used by the other maps. A channel missing from the map
                        // is treated as not supporting stream type 4, and the stream is reset to
                        // 1.
                        if (channelEnabled.containsKey(selectedWindow.getChannel().getDevice().getId() + "-" + selectedWindow.getChannel().getChannelNo())) {
                            if (streamType == 4 && !channelEnabled.get(selectedWindow.getChannel().getDevice().getId() + "-" + selectedWindow.getChannel().getChannelNo())) {
                                streamType = 1;
                                updateStreamIcon(1);
                                Logger.i("jhk_20171127", " 左滑 不支持标清，切换成默认码流"+ selectedWindow.getChannel().getDevice().getDeviceName());
                            }
                        }else{
                            if (streamType == 4) {
                                streamType = 1;
                                updateStreamIcon(1);
                                Logger.i("jhk_20171127", " 左滑 不支持标清，切换成默认码流"+ selectedWindow.getChannel().getDevice().getDeviceName());
                            }
                        }
                    }


                 // Queues one what = 3 message per window, carrying that window's index. indexOf
                 // returns the slot position only while no two windows are equal.
                 for (PlayWindow playWindow : windowList) {
                     int windowIndex = windowList.indexOf(playWindow);
                        Message playMessage = new Message();
                        playMessage.obj = windowIndex;
                        playMessage.what = 3;
                        playHandler.sendMessage(playMessage);
                    }
                    startAllRealPlay();
                }
                else
                {
                    Logger.e("jhk", "左滑的时候，最后一个窗口的通道 不存在");
                }
            }
            // This block sits outside the channelList3 size check, so it also runs when no slide
            // happened. An empty channelList3 throws at get(0) and ends in the catch below.
            if ( this.windowCount == 1 && dualMode && !isLocked && !audioEnabled2 && !alarmOutputMode) {

                ChannelInfo new_pic_name = channelList3.get(0);
                int new_dev_id = new_pic_name.getDevice().getId();
                int new_channelNo = new_pic_name.getChannelNo();
                boolean flags = false;
                if (recentChannels != null && recentChannels.size() > 0){
                    for (ChannelInfo channelInfo : recentChannels){
                        if (channelInfo.getDevice().getId() == new_dev_id && channelInfo.getChannelNo() == new_channelNo){
                            flags = true;
                            break;
                        }
                    }
                }
                if(!flags){
                    ChannelInfo channelInfo = new ChannelInfo();
                    channelInfo.copyFrom(new_pic_name);
                    // Drops the oldest entry and appends the new one, keeping the length of
                    // recentChannels unchanged. recentChannels must hold at least one entry,
                    // otherwise remove(0) throws.
                    recentChannels.remove(0);
                    recentChannels.add(channelInfo);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("jhk", "左滑的时候，出现异常");
        }


    }

}
