package com.valbevan.vssmobile.playview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.valbevan.anniview.R;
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
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Live-view screen. Page positions are taken modulo 5, so the pager pages form a ring of five.
 * Each page holds windowCount windows numbered from 1, and the maps below find a window's view in
 * two steps: position string to id, then id to view.
 */
public class RealPlayerActivity  extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {

    // 0: thumbnails are looked up by device uuid, 1: by device ip
    private int currentIndex;

    private IndexViewPager viewPager;
    List<PlayWindow> windowList;

    private List<ChannelInfo> allChannels;
    /**
     * Channel keys have the form deviceKey + "_" + channelNo, the same form slideWindows builds
     * from a PlayWindow. Lookups into the index maps start at 1.
     */
    private HashMap<String, ChannelInfo> channelByKey;
    private HashMap<String, Integer> channelIndexByKey;
    private HashMap<Integer, String> keyByIndex;
    List<ChannelInfo> playChannels;
    /**
     * These maps index channel keys within a second list. Their bounds are checked against
     * deviceByKey.size(), and the last page is taken from playChannels.size().
     */
    private HashMap<String, ChannelInfo> deviceByKey;
    private HashMap<String, Integer> deviceIndexByKey;
    private HashMap<Integer, String> deviceKeyByIndex;

    /**
     * Windows per page. Every loop in slideWindows walks positions 1 to windowCount inclusive.
     */
    private int windowCount;

    /**
     * If leftCount is positive, the page at rightNumber is filled with the channels after the
     * playing ones. If rightCount is positive, the page at leftNumber gets the ones before. Both
     * can run in one call, left branch first.
     */
    int rightCount;
    int leftCount;

    /**
     * Each Hashtable is keyed by the id its paired HashMap gives for a position string such as
     * "1". Hashtable.get(null) throws NullPointerException, so when a key map is non-null it must
     * hold every position from 1 to windowCount.
     */
    Hashtable<String, View> itemViews;
    HashMap<String, String> itemViewKeys;
    Hashtable<String, ImageView> thumbnailViews;
    HashMap<String, String> imageIdsByIndex;
    Hashtable<String, TextView> detailTextViews;
    HashMap<String, String> detailTextKeys;
    Hashtable<String, ImageButton> controlButtons;
    HashMap<String, String> controlButtonKeys;
    Hashtable<String, ProgressBar> loadingBars;
    HashMap<String, String> loadingBarKeys;
    Hashtable<String, ImageView> addChannelButtons;
    HashMap<String, String> addChannelPositionToId;

    private class PageCallback implements IndexViewPager.OnScrollStateListener {

        /**
         * new String() gives this callback its own lock object. A string literal is interned and
         * would be shared with any other code that locks on the same literal.
         */
        String lock= new String();

        /**
         * Clears the windows of the neighbouring pages and fills them with the thumbnails
         * of the channels that come before or after the ones now playing.
         */
        private void slideWindows(){

            // Serialises slideWindows, so one call's clear-and-fill pass cannot interleave with
            // another's.
            synchronized (lock){
                // Neighbours wrap around the ring of five. For example, item 7 gives position 2
                // with neighbours 1 and 3, item 5 gives position 0 with left neighbour 4, and item
                // 9 gives position 4 with right neighbour 0.
                int pagePosition = viewPager.getCurrentItem()%5;
                int leftNumber = pagePosition-1;
                int rightNumber = pagePosition+1;
                if (pagePosition == 0){
                    leftNumber = 4;
                } else if (pagePosition == 4){
                    rightNumber = 0;
                }

                Logger.i("dev_20170717","InitView  leftNumber = "+leftCount);
                // The page at rightNumber is passed to bindWindowControls before any view map is
                // read.
                if (leftCount > 0){
                    bindWindowControls(rightNumber);

                    // First blanks every window: it hides the controls, loading bar, add button
                    // and detail text, greys the thumbnail and resets the border. Positions with
                    // no map entry are skipped.
                    for (int i = 1; i<= windowCount;i++){
                        if (controlButtonKeys != null && controlButtons != null){
                            ImageButton tsb2 = controlButtons.get(controlButtonKeys.get(i+""));
                            // Only views that are currently visible are hidden. Views that are
                            // already gone are left alone.
                            if (tsb2!= null && tsb2.getVisibility() == View.VISIBLE){
                                tsb2.setVisibility(View.GONE);
                            }
                        }
                        if (loadingBarKeys != null && loadingBars != null){
                            ProgressBar tsb2 = loadingBars.get(loadingBarKeys.get(i+""));
                            if (tsb2!= null && tsb2.getVisibility() == View.VISIBLE){
                                tsb2.setVisibility(View.GONE);
                            }
                        }

                        if (addChannelPositionToId != null && addChannelButtons != null){
                            ImageView tsb2 = addChannelButtons.get(addChannelPositionToId.get(i+""));
                            if (tsb2!= null && tsb2.getVisibility() == View.VISIBLE){
                                tsb2.setVisibility(View.GONE);
                            }
                        }
                        if (detailTextKeys != null && detailTextViews!= null){
                            TextView tsb2 = detailTextViews.get(detailTextKeys.get(i+""));
                            if (tsb2!= null && tsb2.getVisibility() == View.VISIBLE){
                                tsb2.setText("");
                                tsb2.setVisibility(View.GONE);
                            }

                        }

                        if (imageIdsByIndex != null && thumbnailViews != null){
                            ImageView imgv_show = thumbnailViews.get(imageIdsByIndex.get(""+i));
                            if (imgv_show != null){
                                imgv_show.setImageBitmap(null);
                                imgv_show.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                Logger.e("dev_20170806","\u7070\u8272  \u7a97\u53e3 = "+i);
                            }
                        }

                        // itemViews is read without its own null check, so it must exist whenever
                        // itemViewKeys does.
                        if (itemViewKeys != null){
                            if ( itemViewKeys.containsKey(""+i)){
                                String slidingWindowId = itemViewKeys.get(""+i);
                                if (itemViews.containsKey(slidingWindowId)){
                                    View tmpView = itemViews.get(slidingWindowId);
                                    tmpView.setBackgroundResource(R.drawable.white_border);
                                }

                            }
                        }
                    }

                    HashMap<Integer,String> deviceTmpIndexAndUuidHashMap = new HashMap<>();

                    String currentKeyChannel = null;

                    // the last window that holds a channel
                    for (PlayWindow window:windowList){
                        // A channel number of 0 or below marks an empty window. The loop has no
                        // break, so the last filled window sets the key.
                        if (window.getChannelNo() > 0){
                            currentKeyChannel = window.getDeviceKey()+"_"+window.getChannelNo();
                        }
                    }

                    // If no window holds a channel, nothing is filled and the page stays blank.
                    // Only the error below is logged.
                    if (currentKeyChannel != null){
                        // playChannels must not be empty. Both channel keys must be present in
                        // channelIndexByKey, because unboxing a missing value throws
                        // NullPointerException.
                        ChannelInfo maxChn = playChannels.get(playChannels.size() -1 );
                        int maxChnIndex = channelIndexByKey.get(maxChn.getDevice().getDeviceKey() + "_"
                                    + maxChn.getChannelNo());

                        int leftIndex = channelIndexByKey.get(currentKeyChannel);

                        // While the last playing window has not yet reached the last play channel,
                        // the next page comes from the device-level maps. When it has reached it,
                        // the next page comes from the full channel list. If leftIndex is past
                        // maxChnIndex, nothing is filled.
                        if (leftIndex < maxChnIndex){
                            Logger.i("dev_20170615","\u64ad\u653e\u5217\u8868\u5185\u6ed1\u52a8");

                            int deviceIndex = deviceIndexByKey.get(currentKeyChannel);

                            // Near the end, the page shows the last windowCount entries instead of
                            // running past the list. With windowCount 4 and deviceIndex 3, entries
                            // 4 to 7 are shown. With deviceIndex 8 and 10 entries, 8 + 4 > 10, so
                            // entries 7 to 10 are shown.
                            if ( windowCount + deviceIndex > deviceByKey.size()){

                                for (int i = 1;i<=windowCount;i++){

                                    String valueString = deviceKeyByIndex.get(playChannels.size()-windowCount+i);
                                    deviceTmpIndexAndUuidHashMap.put(i,valueString);
                                }
                            } else  if ( windowCount + deviceIndex <= deviceByKey.size()){

                                for (int i = 1;i<=windowCount;i++){

                                    String valueString = deviceKeyByIndex.get(deviceIndex+i);
                                    deviceTmpIndexAndUuidHashMap.put(i,valueString);
                                }
                            }
                        }else if (leftIndex == maxChnIndex ){

                            Logger.i("dev_20170615","\u6240\u6709\u901a\u9053\u5217\u8868\u5185\u6ed1\u52a8"+leftIndex+"_" +maxChnIndex);

                            // Same clamp over all channels. With windowCount 4, 9 channels and
                            // leftIndex 7, 11 > 9, so keys 6 to 9 are shown. With leftIndex 2,
                            // keys 3 to 6 are shown.
                            if ( windowCount + leftIndex > allChannels.size()){

                                for (int i = 1;i<=windowCount;i++){
                                    String valueString = keyByIndex.get(allChannels.size()-windowCount+i);
                                    deviceTmpIndexAndUuidHashMap.put(i,valueString);
                                }
                            } else  if ( windowCount + leftIndex <= channelByKey.size()){

                                for (int i = 1;i<=windowCount;i++){
                                    String valueString = keyByIndex.get(leftIndex+i);
                                    deviceTmpIndexAndUuidHashMap.put(i,valueString);
                                }
                            }
                        }

                        if (deviceTmpIndexAndUuidHashMap != null){
                            // Each entry maps a window position to a channel key. A null key finds
                            // no channel in channelByKey, so that window stays blank.
                            for (Map.Entry<Integer,String> entry : deviceTmpIndexAndUuidHashMap.entrySet()){
                                int key = entry.getKey();
                                String value = entry.getValue();
                                ImageView imgv_show = thumbnailViews.get(imageIdsByIndex.get(""+key));
                                TextView mDetailText = detailTextViews.get(detailTextKeys.get(""+key));

                                ChannelInfo chn = channelByKey.get(value);
                                if (chn != null){

                                    String deviceUuidd = chn.getDevice().getUuid();
                                    String deviceIpp = chn.getDevice().getDeviceIp();
                                    String deviceNamee = chn.getDevice().getDeviceName();
                                    int channelNumberr = chn.getChannelNo();
                                    // Stays "" when the mode matches neither 0 nor 1, or when the
                                    // id that mode needs is null.
                                    String filePath = "";
                                    if (currentIndex == 0 && deviceUuidd != null){
                                        filePath = ThumbnailStorage.buildNamedThumbnailPath(deviceUuidd, channelNumberr);
                                    }else if (currentIndex == 1 && deviceIpp != null){
                                        String deviceTokenTmp = HandlerUtils.toDeviceToken(deviceIpp, 0);
                                        filePath = ThumbnailStorage.buildSizedThumbnailPath(deviceTokenTmp, channelNumberr);
                                    }

                                    if (filePath != null){
                                        File file = new File(filePath);
                                        if (file.exists()){

                                            // A decoded thumbnail fills the window stretched to
                                            // FIT_XY, and the name text is hidden.
                                            Bitmap bitmap = BitmapLoader.load(filePath,RealPlayerActivity.this);
                                            if (bitmap != null){
                                                if (imgv_show != null){
                                                    imgv_show.setVisibility(View.VISIBLE);
                                                    imgv_show.setImageBitmap(bitmap);
                                                    imgv_show.setScaleType(ImageView.ScaleType.FIT_XY);
                                                    if (mDetailText != null){
                                                        mDetailText.setVisibility(View.GONE);
                                                    }
                                                }else {
                                                    Logger.e("dev","\u5b9e\u65f6\u9884\u89c8\uff0c\u5de6\u53f3\u6ed1\u52a8\u7684\u65f6\u5019 \u663e\u793a\u80cc\u666f\u56fe\u7684imageView \u4e3a\u7a7a");
                                                }
                                            }else {

                                                // If decoding fails, the window is greyed and shows
                                                // the device name with the channel label. If there
                                                // is no device name, this branch only logs.
                                                if (mDetailText != null){

                                                    if (deviceNamee != null){

                                                        if (imgv_show != null){
                                                            imgv_show.setImageBitmap(null);
                                                            imgv_show.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                                            Logger.e("dev_20170806","\u7070\u8272  \u7a97\u53e3 = "+key);
                                                        }
                                                        mDetailText.setVisibility(View.VISIBLE);
                                                        mDetailText.setText(deviceNamee+"\n"+getResources().getText(R.string.home_chn) + " "+channelNumberr);
                                                    }else {
                                                        Logger.e("dev","\u5b9e\u65f6\u9884\u89c8\uff0c\u5de6\u53f3\u6ed1\u52a8\u7684\u65f6\u5019 \u663e\u793a\u901a\u9053\u7684textView \u4e3a\u7a7a");
                                                    }
                                                }
                                            }
                                        }else {
                                            // If the thumbnail file is missing, the window gets
                                            // the same grey background and name-and-channel text.
                                            if (mDetailText != null){
                                                if (deviceNamee != null){
                                                    if (imgv_show != null){
                                                        imgv_show.setImageBitmap(null);
                                                        imgv_show.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                                        Logger.e("dev_20170806","\u7070\u8272  \u7a97\u53e3 = "+key);
                                                    }
                                                    mDetailText.setVisibility(View.VISIBLE);
                                                    mDetailText.setText(deviceNamee+"\n"+getResources().getText(R.string.home_chn) + " "+channelNumberr);
                                                }else {
                                                    Logger.e("dev","\u5b9e\u65f6\u9884\u89c8\uff0c\u5de6\u53f3\u6ed1\u52a8\u7684\u65f6\u5019 \u663e\u793a\u901a\u9053\u7684textView \u4e3a\u7a7a");
                                                }
                                            }
                                        }
                                    }else {
                                        if (mDetailText != null){
                                            if (deviceNamee != null){
                                                if (imgv_show != null){
                                                    imgv_show.setImageBitmap(null);
                                                    imgv_show.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                                    Logger.e("dev_20170806","\u7070\u8272  \u7a97\u53e3 = "+key);
                                                }
                                                mDetailText.setVisibility(View.VISIBLE);
                                                mDetailText.setText(deviceNamee+"\n"+getResources().getText(R.string.home_chn) + " "+channelNumberr);
                                            }else {
                                                // With no device name, the name line is left blank
                                                // and the channel label is still shown. The catch
                                                // covers a missing string or colour resource.
                                                try {
                                                    if (imgv_show != null){
                                                        imgv_show.setImageBitmap(null);
                                                        imgv_show.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                                    }
                                                    mDetailText.setVisibility(View.VISIBLE);
                                                    mDetailText.setText(" "+"\n"+getResources().getText(R.string.home_chn) + " "+channelNumberr);
                                                }catch (Resources.NotFoundException e){
                                                    e.printStackTrace();
                                                    Logger.e("dev","\u5f02\u5e38 = \u6ca1\u6709\u8bbe\u5907\u540d\u79f0");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }else {
                        Logger.e("dev","\u663e\u793a\u4e0b\u4e00\u9875\u7684\u901a\u9053\u51fa\u9519");
                    }
                }
                Logger.i("dev_20170717","InitView  rightNumber = "+rightCount);
                // The page at leftNumber is passed to bindWindowControls before it is blanked and
                // filled with the channels before the playing ones.
                if (rightCount > 0){
                    bindWindowControls(leftNumber);
                    for (int j = 1; j<= windowCount;j++){
                        if (controlButtonKeys != null && controlButtons != null){
                            ImageButton tsb2 = controlButtons.get(controlButtonKeys.get(j+""));
                            if (tsb2!= null && tsb2.getVisibility() == View.VISIBLE){
                                tsb2.setVisibility(View.GONE);
                            }
                        }

                        if (loadingBarKeys != null && loadingBars != null){
                            ProgressBar tsb2 = loadingBars.get(loadingBarKeys.get(j+""));
                            if (tsb2!= null && tsb2.getVisibility() == View.VISIBLE){
                                tsb2.setVisibility(View.GONE);
                            }
                        }

                        if (addChannelPositionToId != null && addChannelButtons != null){
                            ImageView tsb2 = addChannelButtons.get(addChannelPositionToId.get(j+""));
                            if (tsb2!= null && tsb2.getVisibility() == View.VISIBLE){
                                tsb2.setVisibility(View.GONE);
                            }
                        }

                        if (detailTextKeys != null && detailTextViews!= null){
                            TextView tsb2 = detailTextViews.get(detailTextKeys.get(j+""));
                            if (tsb2!= null && tsb2.getVisibility() == View.VISIBLE){
                                tsb2.setText("");
                                tsb2.setVisibility(View.GONE);
                            }
                        }

                        if (imageIdsByIndex != null && thumbnailViews != null){
                            ImageView imgv_show = thumbnailViews.get(imageIdsByIndex.get(""+j));
                            if (imgv_show != null){
                                imgv_show.setImageBitmap(null);
                                imgv_show.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                Logger.e("dev_20170806","\u7070\u8272  \u7a97\u53e3 = "+j);

                            }
                        }

                        if (itemViewKeys != null){
                            if ( itemViewKeys.containsKey(""+j)){
                                String slidingWindowId = itemViewKeys.get(""+j);
                                if (itemViews.containsKey(slidingWindowId)){
                                    View tmpView = itemViews.get(slidingWindowId);
                                    tmpView.setBackgroundResource(R.drawable.white_border);
                                }
                            }
                        }
                    }

                    HashMap<Integer,String> tmpIndexAndUuidHashMap = new HashMap<>();

                    String channelKey = null;

                    // the first window that holds a channel
                    for (PlayWindow window : windowList){
                        // Here the loop breaks, so the first filled window sets the key.
                        if (window.getChannelNo() > 0){
                            channelKey = window.getDeviceKey()+"_"+window.getChannelNo();
                            break;
                        }
                    }
                    if (channelKey != null){
                        // playChannels must not be empty, and both keys must be present in
                        // channelIndexByKey.
                        ChannelInfo firstChn = playChannels.get(0);

                        int firstChnIndex = channelIndexByKey.get(firstChn.getDevice().getDeviceKey() + "_"
                                + firstChn.getChannelNo());

                        int rightIndex = channelIndexByKey.get(channelKey);

                        // If the first playing window is past the first play channel, the previous
                        // page comes from the device-level maps. Otherwise it comes from the full
                        // channel list.
                        if (rightIndex > firstChnIndex){
                            Logger.i("dev_20170615"," \u4e8c\u7ea7\u5217\u8868\u4e2d\u6ed1\u52a8 ");

                            int deviceIndex = deviceIndexByKey.get(channelKey);

                            // The previous page ends just before the current device entry. With
                            // windowCount 4 and deviceIndex 9, entries 5 to 8 are shown. When
                            // deviceIndex is 4 or less, the page clamps to entries 1 to 4.
                            if (deviceIndex - windowCount <= 0){
                                for (int i = 1;i<=windowCount;i++){
                                    String valueUUID = deviceKeyByIndex.get(i);
                                    tmpIndexAndUuidHashMap.put(i,valueUUID);
                                }
                            }else  if (deviceIndex - windowCount > 0) {

                                for (int i = 1;i<=windowCount;i++){
                                    String valueUUID = deviceKeyByIndex.get(deviceIndex - windowCount + i  -1);
                                    tmpIndexAndUuidHashMap.put(i,valueUUID);
                                }
                            }
                        }else {
                            Logger.i("dev_20170615"," \u4e00\u7ea7\u5217\u8868\u4e2d\u6ed1\u52a8 "+rightIndex+"_"+firstChnIndex);
                            // With windowCount 4 and rightIndex 7, keys 3 to 6 are shown. When
                            // rightIndex is 4 or less, the page clamps to keys 1 to 4.
                            if (rightIndex - windowCount > 0){
                                for (int i = 1;i<=windowCount;i++){
                                    String valueUUID = keyByIndex.get(rightIndex - windowCount + i -1);
                                    tmpIndexAndUuidHashMap.put(i,valueUUID);
                                }

                            }else if (rightIndex - windowCount <= 0) {

                                for (int i = 1;i<=windowCount;i++){
                                    String valueUUID = keyByIndex.get(i);
                                    tmpIndexAndUuidHashMap.put(i,valueUUID);
                                }
                            }
                        }
                    }

                    if (tmpIndexAndUuidHashMap != null){

                        for (Map.Entry<Integer,String> entry : tmpIndexAndUuidHashMap.entrySet()){

                            int key = entry.getKey();
                            String value = entry.getValue();
                            ImageView imgv_show = thumbnailViews.get(imageIdsByIndex.get(""+key));
                            TextView mDetailText = detailTextViews.get(detailTextKeys.get(""+key));

                            // channelByKey is a HashMap, so a null key just returns null and the
                            // else branch logs it.
                            ChannelInfo chn = channelByKey.get(value);

                            if (chn != null){
                                String deviceUuidd = chn.getDevice().getUuid();
                                String deviceIpp = chn.getDevice().getDeviceIp();
                                String deviceNamee = chn.getDevice().getDeviceName();
                                int channelNumberr = chn.getChannelNo();
                                String filePath = "";
                                if (currentIndex == 0 && deviceUuidd != null){
                                    filePath = ThumbnailStorage.buildNamedThumbnailPath(deviceUuidd, channelNumberr);
                                }else if (currentIndex == 1 && deviceIpp != null){
                                    String deviceTokenTmp = HandlerUtils.toDeviceToken(deviceIpp, 0);
                                    filePath = ThumbnailStorage.buildSizedThumbnailPath(deviceTokenTmp, channelNumberr);
                                }
                                if (filePath != null){
                                    File file = new File(filePath);
                                    if (file.exists()){

                                        Bitmap bitmap = BitmapLoader.load(filePath,RealPlayerActivity.this);

                                        if (bitmap != null){
                                            if (imgv_show != null){
                                                imgv_show.setVisibility(View.VISIBLE);
                                                imgv_show.setImageBitmap(bitmap);
                                                imgv_show.setScaleType(ImageView.ScaleType.FIT_XY);
                                                if (mDetailText != null){
                                                    mDetailText.setVisibility(View.GONE);
                                                }
                                            }else {
                                                Logger.e("dev","\u5b9e\u65f6\u9884\u89c8\uff0c\u5de6\u53f3\u6ed1\u52a8\u7684\u65f6\u5019 \u663e\u793a\u80cc\u666f\u56fe\u7684imageView \u4e3a\u7a7a");
                                            }
                                        }else {
                                            // In this direction, a missing device name or detail
                                            // view leaves the window blank and only logs.
                                            if (mDetailText != null){
                                                if (deviceNamee != null){
                                                    if (imgv_show != null){
                                                        imgv_show.setImageBitmap(null);
                                                        imgv_show.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                                        Logger.e("dev_20170806","\u7070\u8272  \u7a97\u53e3 = "+key);
                                                    }
                                                    mDetailText.setVisibility(View.VISIBLE);
                                                    mDetailText.setText(deviceNamee+"\n"+getResources().getText(R.string.home_chn) + " "+channelNumberr);
                                                }else {
                                                    Logger.e("dev","\u5b9e\u65f6\u9884\u89c8\uff0c\u5de6\u53f3\u6ed1\u52a8\u7684\u65f6\u5019 \u663e\u793a\u7684\u901a\u9053\u7684\u4fe1\u606f \u4e3a\u7a7a");
                                                }

                                            }else {
                                                Logger.e("dev","\u5b9e\u65f6\u9884\u89c8\uff0c\u5de6\u53f3\u6ed1\u52a8\u7684\u65f6\u5019 \u663e\u793a\u901a\u9053\u7684textView \u4e3a\u7a7a");
                                            }
                                        }
                                    }else {
                                        if (mDetailText != null){
                                            if (deviceNamee != null){
                                                if (imgv_show != null){
                                                    imgv_show.setImageBitmap(null);
                                                    imgv_show.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                                    Logger.e("dev_20170806","\u7070\u8272  \u7a97\u53e3 = "+key);
                                                }
                                                mDetailText.setVisibility(View.VISIBLE);
                                                mDetailText.setText(deviceNamee+"\n"+getResources().getText(R.string.home_chn) + " "+channelNumberr);
                                            }else {
                                                Logger.e("dev","\u5b9e\u65f6\u9884\u89c8\uff0c\u5de6\u53f3\u6ed1\u52a8\u7684\u65f6\u5019 \u663e\u793a\u7684\u901a\u9053\u7684\u4fe1\u606f \u4e3a\u7a7a");
                                            }

                                        }else {
                                            Logger.e("dev","\u5b9e\u65f6\u9884\u89c8\uff0c\u5de6\u53f3\u6ed1\u52a8\u7684\u65f6\u5019 \u663e\u793a\u901a\u9053\u7684textView \u4e3a\u7a7a");
                                        }
                                    }
                                }else {
                                    if (mDetailText != null){
                                        if (deviceNamee != null){
                                            if (imgv_show != null){
                                                imgv_show.setImageBitmap(null);
                                                imgv_show.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                                Logger.e("dev_20170806","\u7070\u8272  \u7a97\u53e3 = "+key);
                                            }
                                            mDetailText.setVisibility(View.VISIBLE);
                                            mDetailText.setText(deviceNamee+"\n"+getResources().getText(R.string.home_chn) + " "+channelNumberr);
                                        }else {
                                            // With no device name, only the channel label is shown
                                            // under an empty first line.
                                            try {
                                                if (imgv_show != null){
                                                    imgv_show.setImageBitmap(null);
                                                    imgv_show.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                                }
                                                mDetailText.setVisibility(View.VISIBLE);
                                                mDetailText.setText("\n"+getResources().getText(R.string.home_chn) + " "+channelNumberr);
                                                Logger.e("dev","\u5f02\u5e38 = \u6ca1\u6709\u8bbe\u5907\u540d\u79f0");
                                            }catch (Resources.NotFoundException e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }else {
                                Logger.e("dev","\u5b9e\u65f6\u9884\u89c8\uff0c\u5de6\u53f3\u6ed1\u52a8\u7684\u65f6\u5019 \u901a\u9053\u4fe1\u606f \u4e3a\u7a7a");
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Stops playback when a close control is pressed, unless the pager is still scrolling.
     */
    private class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            // Both close ids share one behaviour. Other ids are ignored.
            switch (id) {
                case R.id.realplayer_control_close_01:
                case R.id.realplayer_control_closeimg:
                    // If viewPager is null, or while it reports that it is scrolling, the press is
                    // ignored and only logged.
                    if (viewPager != null && !viewPager.getScrollingState()){
                        stopAllPlay();
                        Logger.i("dev_20180305","\u53ef\u4ee5\u5173\u95ed");
                    }else {
                        Logger.i("dev_20180305","\u4e0d\u53ef\u4ee5\u5173\u95ed");
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Pager adapter over a fixed list of page views.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        /**
         * The adapter holds the page views and reuses the same instances. It never creates a page.
         */
        private List<View> views;
        public ViewPagerAdapter(List<View> views){
            this.views = views;
        }
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return arg0 == arg1;
        }
        @Override
        public void destroyItem(ViewGroup container, int position,Object object) {
            // Removes the same instance that instantiateItem added, which lets that view be added
            // again later.
            container.removeView(views.get(position));
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // A view can have only one parent. The page must have been removed by destroyItem
            // before it is added again, or addView throws IllegalStateException.
            container.addView(views.get(position));
            return views.get(position);
        }
    }
}
