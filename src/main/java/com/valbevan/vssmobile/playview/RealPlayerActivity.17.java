package com.valbevan.vssmobile.playview;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.utils.HandlerUtils;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Screen that shows a grid of 1, 4, 9 or 16 video windows. Each init method below clears its
 * tables and refills them for the current windowCount from convertView.
 */
public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {

    /**
     * Grid size. Only 1, 4, 9 and 16 have cases in the init methods. Any other value leaves every
     * table empty, so no window gets a touch listener, no refresh button gets a click listener,
     * and every index lookup finds nothing.
     */
    private int windowCount;
    /**
     * Every table is keyed by strings, never by ints. Forward tables use the string form of a
     * resource id (R.id.x + "") and reverse tables use the 1-based window index as a string. A
     * lookup must build the same string, for example view.getId() + "". Window indices have no
     * leading zero ("5", not "05"), even though the resource names run 01 to 16.
     */
    Hashtable<String, View> itemViews;
    /**
     * Window container id string -> window index "1".."windowCount". stringMapU holds the reverse.
     */
    HashMap<String, String> stringMapT;
    HashMap<String, String> stringMapU;
    /**
     * Icon id string -> ImageView. imageIds maps the same id to its window index, and
     * imageIdsByIndex maps the index back to the id.
     */
    Hashtable<String, ImageView> imageViewTableD;
    HashMap<String, String> imageIdsByIndex;
    HashMap<String, String> imageIds;
    /**
     * Name text id string -> TextView. detailTextIds maps the id to its window index, and
     * detailTextIdsByIndex maps the index back to the id.
     */
    Hashtable<String, TextView> detailTextViews2;
    HashMap<String, String> detailTextIds;
    HashMap<String, String> detailTextIdsByIndex;
    /**
     * Refresh button id string -> ImageButton. refreshButtonIds maps the id to its window index,
     * and controlButtonKeys maps the index back to the id.
     */
    Hashtable<String, ImageButton> controlButtons2;
    HashMap<String, String> refreshButtonIds;
    HashMap<String, String> controlButtonKeys;

    /**
     * A single instance is shared by every refresh button. It tells the buttons apart only by the
     * clicked view's id, so it keeps no per-button state.
     */
    private class ChannelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int btnID = view.getId();
            // A click whose view id is not a key in buttonChannels does nothing. The key is built
            // in the same "" + id string form as the tables, so an int key would never match.
            if (buttonChannels.containsKey("" + btnID)) {
                int btnIndex = HandlerUtils.parseInt(buttonChannels.get("" + btnID), 0);
                startPlayByIndex(btnIndex);
            }
        }
    }

    /**
     * Records the window containers for the current grid and gives each one a double-tap touch
     * listener. convertView must already hold the layout that matches windowCount. Every id for
     * that count has to be present in it, because Hashtable rejects null values, so a findViewById
     * miss makes put throw NullPointerException.
     */
    private void initWindowViews(View convertView) {
        // Clearing first removes entries left by an earlier, larger grid. Without it, going from
        // 16 windows to 4 would keep ids 05 to 16 mapped to views of the old layout, and their
        // indices would still resolve in stringMapU.
        itemViews.clear();
        stringMapT.clear();
        stringMapU.clear();
        // Each case registers exactly windowCount ids, numbered from 1 up to the count. Values not
        // listed fall through with both tables empty.
        switch (windowCount) {
            case 1:
                itemViews.put(R.id.realplayer_win_01 + "", convertView.findViewById(R.id.realplayer_win_01));
                stringMapT.put(R.id.realplayer_win_01 + "", "1");
                break;
            case 4:
                itemViews.put(R.id.realplayer_win_01 + "", convertView.findViewById(R.id.realplayer_win_01));
                itemViews.put(R.id.realplayer_win_02 + "", convertView.findViewById(R.id.realplayer_win_02));
                itemViews.put(R.id.realplayer_win_03 + "", convertView.findViewById(R.id.realplayer_win_03));
                itemViews.put(R.id.realplayer_win_04 + "", convertView.findViewById(R.id.realplayer_win_04));
                stringMapT.put(R.id.realplayer_win_01 + "", "1");
                stringMapT.put(R.id.realplayer_win_02 + "", "2");
                stringMapT.put(R.id.realplayer_win_03 + "", "3");
                stringMapT.put(R.id.realplayer_win_04 + "", "4");
                break;
            case 9:
                itemViews.put(R.id.realplayer_win_01 + "", convertView.findViewById(R.id.realplayer_win_01));
                itemViews.put(R.id.realplayer_win_02 + "", convertView.findViewById(R.id.realplayer_win_02));
                itemViews.put(R.id.realplayer_win_03 + "", convertView.findViewById(R.id.realplayer_win_03));
                itemViews.put(R.id.realplayer_win_04 + "", convertView.findViewById(R.id.realplayer_win_04));
                itemViews.put(R.id.realplayer_win_05 + "", convertView.findViewById(R.id.realplayer_win_05));
                itemViews.put(R.id.realplayer_win_06 + "", convertView.findViewById(R.id.realplayer_win_06));
                itemViews.put(R.id.realplayer_win_07 + "", convertView.findViewById(R.id.realplayer_win_07));
                itemViews.put(R.id.realplayer_win_08 + "", convertView.findViewById(R.id.realplayer_win_08));
                itemViews.put(R.id.realplayer_win_09 + "", convertView.findViewById(R.id.realplayer_win_09));
                stringMapT.put(R.id.realplayer_win_01 + "", "1");
                stringMapT.put(R.id.realplayer_win_02 + "", "2");
                stringMapT.put(R.id.realplayer_win_03 + "", "3");
                stringMapT.put(R.id.realplayer_win_04 + "", "4");
                stringMapT.put(R.id.realplayer_win_05 + "", "5");
                stringMapT.put(R.id.realplayer_win_06 + "", "6");
                stringMapT.put(R.id.realplayer_win_07 + "", "7");
                stringMapT.put(R.id.realplayer_win_08 + "", "8");
                stringMapT.put(R.id.realplayer_win_09 + "", "9");
                break;
            case 16:
                itemViews.put(R.id.realplayer_win_01 + "", convertView.findViewById(R.id.realplayer_win_01));
                itemViews.put(R.id.realplayer_win_02 + "", convertView.findViewById(R.id.realplayer_win_02));
                itemViews.put(R.id.realplayer_win_03 + "", convertView.findViewById(R.id.realplayer_win_03));
                itemViews.put(R.id.realplayer_win_04 + "", convertView.findViewById(R.id.realplayer_win_04));
                itemViews.put(R.id.realplayer_win_05 + "", convertView.findViewById(R.id.realplayer_win_05));
                itemViews.put(R.id.realplayer_win_06 + "", convertView.findViewById(R.id.realplayer_win_06));
                itemViews.put(R.id.realplayer_win_07 + "", convertView.findViewById(R.id.realplayer_win_07));
                itemViews.put(R.id.realplayer_win_08 + "", convertView.findViewById(R.id.realplayer_win_08));
                itemViews.put(R.id.realplayer_win_09 + "", convertView.findViewById(R.id.realplayer_win_09));
                itemViews.put(R.id.realplayer_win_10 + "", convertView.findViewById(R.id.realplayer_win_10));
                itemViews.put(R.id.realplayer_win_11 + "", convertView.findViewById(R.id.realplayer_win_11));
                itemViews.put(R.id.realplayer_win_12 + "", convertView.findViewById(R.id.realplayer_win_12));
                itemViews.put(R.id.realplayer_win_13 + "", convertView.findViewById(R.id.realplayer_win_13));
                itemViews.put(R.id.realplayer_win_14 + "", convertView.findViewById(R.id.realplayer_win_14));
                itemViews.put(R.id.realplayer_win_15 + "", convertView.findViewById(R.id.realplayer_win_15));
                itemViews.put(R.id.realplayer_win_16 + "", convertView.findViewById(R.id.realplayer_win_16));
                stringMapT.put(R.id.realplayer_win_01 + "", "1");
                stringMapT.put(R.id.realplayer_win_02 + "", "2");
                stringMapT.put(R.id.realplayer_win_03 + "", "3");
                stringMapT.put(R.id.realplayer_win_04 + "", "4");
                stringMapT.put(R.id.realplayer_win_05 + "", "5");
                stringMapT.put(R.id.realplayer_win_06 + "", "6");
                stringMapT.put(R.id.realplayer_win_07 + "", "7");
                stringMapT.put(R.id.realplayer_win_08 + "", "8");
                stringMapT.put(R.id.realplayer_win_09 + "", "9");
                stringMapT.put(R.id.realplayer_win_10 + "", "10");
                stringMapT.put(R.id.realplayer_win_11 + "", "11");
                stringMapT.put(R.id.realplayer_win_12 + "", "12");
                stringMapT.put(R.id.realplayer_win_13 + "", "13");
                stringMapT.put(R.id.realplayer_win_14 + "", "14");
                stringMapT.put(R.id.realplayer_win_15 + "", "15");
                stringMapT.put(R.id.realplayer_win_16 + "", "16");
                break;
        }


        // The reverse table is built after the switch, so it holds only this grid's windows.
        // Indices are unique within a case, so no entry overwrites another and HashMap iteration
        // order does not matter. For example, with windowCount 4 stringMapU ends with keys
        // "1".."4", and "3" gives String.valueOf(R.id.realplayer_win_03).
        Iterator iterator = stringMapT.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = entry.getValue().toString();
            String key2 = entry.getKey().toString();
            stringMapU.put(key, key2);
        }


        // Each window gets its own new DoubleTapTouchListener instead of a shared one.
        // setOnTouchListener replaces any earlier listener on the view, so running this again on
        // the same layout does not stack listeners.
        Iterator iterator2 = itemViews.entrySet().iterator();
        while (iterator2.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator2.next();
            Object val = entry.getValue();
            Object key = entry.getKey();
            View mLayoutItemView = (View) val;
            mLayoutItemView.setOnTouchListener(new DoubleTapTouchListener());
        }
    }

    /**
     * 初始化视频显示窗口 的图标
     */
    private void initImageViews2(View convertView) {
        // Same pattern as initWindowViews, for the icon ImageViews: clear, register windowCount
        // ids, then build index -> id. All three tables are cleared so that indices above the new
        // windowCount no longer resolve.
        imageViewTableD.clear();
        imageIdsByIndex.clear();
        imageIds.clear();

        // Every realplayer_imgNN up to windowCount must exist in convertView, because a null from
        // findViewById makes Hashtable.put throw NullPointerException.
        switch (windowCount) {
            case 1:

                imageViewTableD.put(R.id.realplayer_img01 + "", (ImageView) convertView.findViewById(R.id.realplayer_img01));
                imageIds.put(R.id.realplayer_img01 + "", "1");
                break;
            case 4:
                imageViewTableD.put(R.id.realplayer_img01 + "", (ImageView) convertView.findViewById(R.id.realplayer_img01));
                imageViewTableD.put(R.id.realplayer_img02 + "", (ImageView) convertView.findViewById(R.id.realplayer_img02));
                imageViewTableD.put(R.id.realplayer_img03 + "", (ImageView) convertView.findViewById(R.id.realplayer_img03));
                imageViewTableD.put(R.id.realplayer_img04 + "", (ImageView) convertView.findViewById(R.id.realplayer_img04));
                imageIds.put(R.id.realplayer_img01 + "", "1");
                imageIds.put(R.id.realplayer_img02 + "", "2");
                imageIds.put(R.id.realplayer_img03 + "", "3");
                imageIds.put(R.id.realplayer_img04 + "", "4");
                break;
            case 9:
                imageViewTableD.put(R.id.realplayer_img01 + "", (ImageView) convertView.findViewById(R.id.realplayer_img01));
                imageViewTableD.put(R.id.realplayer_img02 + "", (ImageView) convertView.findViewById(R.id.realplayer_img02));
                imageViewTableD.put(R.id.realplayer_img03 + "", (ImageView) convertView.findViewById(R.id.realplayer_img03));
                imageViewTableD.put(R.id.realplayer_img04 + "", (ImageView) convertView.findViewById(R.id.realplayer_img04));
                imageViewTableD.put(R.id.realplayer_img05 + "", (ImageView) convertView.findViewById(R.id.realplayer_img05));
                imageViewTableD.put(R.id.realplayer_img06 + "", (ImageView) convertView.findViewById(R.id.realplayer_img06));
                imageViewTableD.put(R.id.realplayer_img07 + "", (ImageView) convertView.findViewById(R.id.realplayer_img07));
                imageViewTableD.put(R.id.realplayer_img08 + "", (ImageView) convertView.findViewById(R.id.realplayer_img08));
                imageViewTableD.put(R.id.realplayer_img09 + "", (ImageView) convertView.findViewById(R.id.realplayer_img09));
                imageIds.put(R.id.realplayer_img01 + "", "1");
                imageIds.put(R.id.realplayer_img02 + "", "2");
                imageIds.put(R.id.realplayer_img03 + "", "3");
                imageIds.put(R.id.realplayer_img04 + "", "4");
                imageIds.put(R.id.realplayer_img05 + "", "5");
                imageIds.put(R.id.realplayer_img06 + "", "6");
                imageIds.put(R.id.realplayer_img07 + "", "7");
                imageIds.put(R.id.realplayer_img08 + "", "8");
                imageIds.put(R.id.realplayer_img09 + "", "9");
                break;
            case 16:
                imageViewTableD.put(R.id.realplayer_img01 + "", (ImageView) convertView.findViewById(R.id.realplayer_img01));
                imageViewTableD.put(R.id.realplayer_img02 + "", (ImageView) convertView.findViewById(R.id.realplayer_img02));
                imageViewTableD.put(R.id.realplayer_img03 + "", (ImageView) convertView.findViewById(R.id.realplayer_img03));
                imageViewTableD.put(R.id.realplayer_img04 + "", (ImageView) convertView.findViewById(R.id.realplayer_img04));
                imageViewTableD.put(R.id.realplayer_img05 + "", (ImageView) convertView.findViewById(R.id.realplayer_img05));
                imageViewTableD.put(R.id.realplayer_img06 + "", (ImageView) convertView.findViewById(R.id.realplayer_img06));
                imageViewTableD.put(R.id.realplayer_img07 + "", (ImageView) convertView.findViewById(R.id.realplayer_img07));
                imageViewTableD.put(R.id.realplayer_img08 + "", (ImageView) convertView.findViewById(R.id.realplayer_img08));
                imageViewTableD.put(R.id.realplayer_img09 + "", (ImageView) convertView.findViewById(R.id.realplayer_img09));
                imageViewTableD.put(R.id.realplayer_img10 + "", (ImageView) convertView.findViewById(R.id.realplayer_img10));
                imageViewTableD.put(R.id.realplayer_img11 + "", (ImageView) convertView.findViewById(R.id.realplayer_img11));
                imageViewTableD.put(R.id.realplayer_img12 + "", (ImageView) convertView.findViewById(R.id.realplayer_img12));
                imageViewTableD.put(R.id.realplayer_img13 + "", (ImageView) convertView.findViewById(R.id.realplayer_img13));
                imageViewTableD.put(R.id.realplayer_img14 + "", (ImageView) convertView.findViewById(R.id.realplayer_img14));
                imageViewTableD.put(R.id.realplayer_img15 + "", (ImageView) convertView.findViewById(R.id.realplayer_img15));
                imageViewTableD.put(R.id.realplayer_img16 + "", (ImageView) convertView.findViewById(R.id.realplayer_img16));
                imageIds.put(R.id.realplayer_img01 + "", "1");
                imageIds.put(R.id.realplayer_img02 + "", "2");
                imageIds.put(R.id.realplayer_img03 + "", "3");
                imageIds.put(R.id.realplayer_img04 + "", "4");
                imageIds.put(R.id.realplayer_img05 + "", "5");
                imageIds.put(R.id.realplayer_img06 + "", "6");
                imageIds.put(R.id.realplayer_img07 + "", "7");
                imageIds.put(R.id.realplayer_img08 + "", "8");
                imageIds.put(R.id.realplayer_img09 + "", "9");
                imageIds.put(R.id.realplayer_img10 + "", "10");
                imageIds.put(R.id.realplayer_img11 + "", "11");
                imageIds.put(R.id.realplayer_img12 + "", "12");
                imageIds.put(R.id.realplayer_img13 + "", "13");
                imageIds.put(R.id.realplayer_img14 + "", "14");
                imageIds.put(R.id.realplayer_img15 + "", "15");
                imageIds.put(R.id.realplayer_img16 + "", "16");
                break;
        }


        // Reverse of imageIds, built only after the forward table is complete. With windowCount 9
        // it ends with nine keys "1".."9", and "9" gives String.valueOf(R.id.realplayer_img09).
        Iterator iterator = imageIds.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = entry.getValue().toString();
            String key2 = entry.getKey().toString();
            imageIdsByIndex.put(key, key2);
        }
    }

    /**
     * 初始化视频窗口Name的Text控件
     */
    private void initDetailTextViews(View convertView) {
        // Same clear-then-fill pattern for the window name TextViews. Clearing the index table too
        // keeps a shrunken grid from resolving old indices to text views of a previous layout.
        detailTextViews2.clear();
        detailTextIdsByIndex.clear();
        detailTextIds.clear();

        // Each realplayer_most_detailtextNN up to windowCount must be present in convertView,
        // because Hashtable does not accept the null that findViewById returns for a missing id.
        switch (windowCount) {
            case 1:
                detailTextViews2.put(R.id.realplayer_most_detailtext01 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext01));
                detailTextIds.put(R.id.realplayer_most_detailtext01 + "", "1");
                break;
            case 4:
                detailTextViews2.put(R.id.realplayer_most_detailtext01 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext01));
                detailTextViews2.put(R.id.realplayer_most_detailtext02 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext02));
                detailTextViews2.put(R.id.realplayer_most_detailtext03 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext03));
                detailTextViews2.put(R.id.realplayer_most_detailtext04 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext04));

                detailTextIds.put(R.id.realplayer_most_detailtext01 + "", "1");
                detailTextIds.put(R.id.realplayer_most_detailtext02 + "", "2");
                detailTextIds.put(R.id.realplayer_most_detailtext03 + "", "3");
                detailTextIds.put(R.id.realplayer_most_detailtext04 + "", "4");
                break;
            case 9:
                detailTextViews2.put(R.id.realplayer_most_detailtext01 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext01));
                detailTextViews2.put(R.id.realplayer_most_detailtext02 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext02));
                detailTextViews2.put(R.id.realplayer_most_detailtext03 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext03));
                detailTextViews2.put(R.id.realplayer_most_detailtext04 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext04));
                detailTextViews2.put(R.id.realplayer_most_detailtext05 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext05));
                detailTextViews2.put(R.id.realplayer_most_detailtext06 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext06));
                detailTextViews2.put(R.id.realplayer_most_detailtext07 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext07));
                detailTextViews2.put(R.id.realplayer_most_detailtext08 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext08));
                detailTextViews2.put(R.id.realplayer_most_detailtext09 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext09));
                detailTextIds.put(R.id.realplayer_most_detailtext01 + "", "1");
                detailTextIds.put(R.id.realplayer_most_detailtext02 + "", "2");
                detailTextIds.put(R.id.realplayer_most_detailtext03 + "", "3");
                detailTextIds.put(R.id.realplayer_most_detailtext04 + "", "4");
                detailTextIds.put(R.id.realplayer_most_detailtext05 + "", "5");
                detailTextIds.put(R.id.realplayer_most_detailtext06 + "", "6");
                detailTextIds.put(R.id.realplayer_most_detailtext07 + "", "7");
                detailTextIds.put(R.id.realplayer_most_detailtext08 + "", "8");
                detailTextIds.put(R.id.realplayer_most_detailtext09 + "", "9");
                break;
            case 16:
                detailTextViews2.put(R.id.realplayer_most_detailtext01 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext01));
                detailTextViews2.put(R.id.realplayer_most_detailtext02 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext02));
                detailTextViews2.put(R.id.realplayer_most_detailtext03 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext03));
                detailTextViews2.put(R.id.realplayer_most_detailtext04 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext04));
                detailTextViews2.put(R.id.realplayer_most_detailtext05 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext05));
                detailTextViews2.put(R.id.realplayer_most_detailtext06 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext06));
                detailTextViews2.put(R.id.realplayer_most_detailtext07 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext07));
                detailTextViews2.put(R.id.realplayer_most_detailtext08 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext08));
                detailTextViews2.put(R.id.realplayer_most_detailtext09 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext09));
                detailTextViews2.put(R.id.realplayer_most_detailtext10 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext10));
                detailTextViews2.put(R.id.realplayer_most_detailtext11 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext11));
                detailTextViews2.put(R.id.realplayer_most_detailtext12 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext12));
                detailTextViews2.put(R.id.realplayer_most_detailtext13 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext13));
                detailTextViews2.put(R.id.realplayer_most_detailtext14 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext14));
                detailTextViews2.put(R.id.realplayer_most_detailtext15 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext15));
                detailTextViews2.put(R.id.realplayer_most_detailtext16 + "", (TextView) convertView.findViewById(R.id.realplayer_most_detailtext16));
                detailTextIds.put(R.id.realplayer_most_detailtext01 + "", "1");
                detailTextIds.put(R.id.realplayer_most_detailtext02 + "", "2");
                detailTextIds.put(R.id.realplayer_most_detailtext03 + "", "3");
                detailTextIds.put(R.id.realplayer_most_detailtext04 + "", "4");
                detailTextIds.put(R.id.realplayer_most_detailtext05 + "", "5");
                detailTextIds.put(R.id.realplayer_most_detailtext06 + "", "6");
                detailTextIds.put(R.id.realplayer_most_detailtext07 + "", "7");
                detailTextIds.put(R.id.realplayer_most_detailtext08 + "", "8");
                detailTextIds.put(R.id.realplayer_most_detailtext09 + "", "9");
                detailTextIds.put(R.id.realplayer_most_detailtext10 + "", "10");
                detailTextIds.put(R.id.realplayer_most_detailtext11 + "", "11");
                detailTextIds.put(R.id.realplayer_most_detailtext12 + "", "12");
                detailTextIds.put(R.id.realplayer_most_detailtext13 + "", "13");
                detailTextIds.put(R.id.realplayer_most_detailtext14 + "", "14");
                detailTextIds.put(R.id.realplayer_most_detailtext15 + "", "15");
                detailTextIds.put(R.id.realplayer_most_detailtext16 + "", "16");
                break;
        }

        // Reverse of detailTextIds. Indices are unique within each case, so the reverse table has
        // exactly windowCount entries, for example sixteen keys "1".."16" for the 16-window grid.
        Iterator iterator = detailTextIds.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = entry.getValue().toString();
            String key2 = entry.getKey().toString();
            detailTextIdsByIndex.put(key, key2);
        }
    }

    /**
     * 初始化刷新按钮
     */
    private void initRefreshButtons(View convertView) {

        // controlButtonKeys is cleared along with the forward tables. Otherwise index "16" could
        // still point at a refresh button id after switching to a smaller grid.
        controlButtons2.clear();
        refreshButtonIds.clear();
        controlButtonKeys.clear();

        // Each realplayer_most_refreshNN up to windowCount must exist in convertView, because a
        // null ImageButton would make Hashtable.put throw NullPointerException.
        switch (windowCount) {
            case 1:
                controlButtons2.put(R.id.realplayer_most_refresh01 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh01));
                refreshButtonIds.put(R.id.realplayer_most_refresh01 + "", "1");
                break;
            case 4:
                controlButtons2.put(R.id.realplayer_most_refresh01 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh01));
                controlButtons2.put(R.id.realplayer_most_refresh02 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh02));
                controlButtons2.put(R.id.realplayer_most_refresh03 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh03));
                controlButtons2.put(R.id.realplayer_most_refresh04 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh04));

                refreshButtonIds.put(R.id.realplayer_most_refresh01 + "", "1");
                refreshButtonIds.put(R.id.realplayer_most_refresh02 + "", "2");
                refreshButtonIds.put(R.id.realplayer_most_refresh03 + "", "3");
                refreshButtonIds.put(R.id.realplayer_most_refresh04 + "", "4");
                break;
            case 9:
                controlButtons2.put(R.id.realplayer_most_refresh01 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh01));
                controlButtons2.put(R.id.realplayer_most_refresh02 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh02));
                controlButtons2.put(R.id.realplayer_most_refresh03 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh03));
                controlButtons2.put(R.id.realplayer_most_refresh04 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh04));
                controlButtons2.put(R.id.realplayer_most_refresh05 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh05));
                controlButtons2.put(R.id.realplayer_most_refresh06 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh06));
                controlButtons2.put(R.id.realplayer_most_refresh07 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh07));
                controlButtons2.put(R.id.realplayer_most_refresh08 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh08));
                controlButtons2.put(R.id.realplayer_most_refresh09 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh09));
                refreshButtonIds.put(R.id.realplayer_most_refresh01 + "", "1");
                refreshButtonIds.put(R.id.realplayer_most_refresh02 + "", "2");
                refreshButtonIds.put(R.id.realplayer_most_refresh03 + "", "3");
                refreshButtonIds.put(R.id.realplayer_most_refresh04 + "", "4");
                refreshButtonIds.put(R.id.realplayer_most_refresh05 + "", "5");
                refreshButtonIds.put(R.id.realplayer_most_refresh06 + "", "6");
                refreshButtonIds.put(R.id.realplayer_most_refresh07 + "", "7");
                refreshButtonIds.put(R.id.realplayer_most_refresh08 + "", "8");
                refreshButtonIds.put(R.id.realplayer_most_refresh09 + "", "9");
                break;
            case 16:
                controlButtons2.put(R.id.realplayer_most_refresh01 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh01));
                controlButtons2.put(R.id.realplayer_most_refresh02 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh02));
                controlButtons2.put(R.id.realplayer_most_refresh03 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh03));
                controlButtons2.put(R.id.realplayer_most_refresh04 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh04));
                controlButtons2.put(R.id.realplayer_most_refresh05 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh05));
                controlButtons2.put(R.id.realplayer_most_refresh06 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh06));
                controlButtons2.put(R.id.realplayer_most_refresh07 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh07));
                controlButtons2.put(R.id.realplayer_most_refresh08 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh08));
                controlButtons2.put(R.id.realplayer_most_refresh09 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh09));
                controlButtons2.put(R.id.realplayer_most_refresh10 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh10));
                controlButtons2.put(R.id.realplayer_most_refresh11 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh11));
                controlButtons2.put(R.id.realplayer_most_refresh12 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh12));
                controlButtons2.put(R.id.realplayer_most_refresh13 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh13));
                controlButtons2.put(R.id.realplayer_most_refresh14 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh14));
                controlButtons2.put(R.id.realplayer_most_refresh15 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh15));
                controlButtons2.put(R.id.realplayer_most_refresh16 + "", (ImageButton) convertView.findViewById(R.id.realplayer_most_refresh16));
                refreshButtonIds.put(R.id.realplayer_most_refresh01 + "", "1");
                refreshButtonIds.put(R.id.realplayer_most_refresh02 + "", "2");
                refreshButtonIds.put(R.id.realplayer_most_refresh03 + "", "3");
                refreshButtonIds.put(R.id.realplayer_most_refresh04 + "", "4");
                refreshButtonIds.put(R.id.realplayer_most_refresh05 + "", "5");
                refreshButtonIds.put(R.id.realplayer_most_refresh06 + "", "6");
                refreshButtonIds.put(R.id.realplayer_most_refresh07 + "", "7");
                refreshButtonIds.put(R.id.realplayer_most_refresh08 + "", "8");
                refreshButtonIds.put(R.id.realplayer_most_refresh09 + "", "9");
                refreshButtonIds.put(R.id.realplayer_most_refresh10 + "", "10");
                refreshButtonIds.put(R.id.realplayer_most_refresh11 + "", "11");
                refreshButtonIds.put(R.id.realplayer_most_refresh12 + "", "12");
                refreshButtonIds.put(R.id.realplayer_most_refresh13 + "", "13");
                refreshButtonIds.put(R.id.realplayer_most_refresh14 + "", "14");
                refreshButtonIds.put(R.id.realplayer_most_refresh15 + "", "15");
                refreshButtonIds.put(R.id.realplayer_most_refresh16 + "", "16");
                break;
        }

        // One listener object is shared by every refresh button, so it is created once here and
        // not per button.
        ChannelClickListener channelListener = new ChannelClickListener();

        // 设置按钮点击事件监听器
        Iterator iterator = controlButtons2.entrySet().iterator();
        // Each value stored in controlButtons2 above is an ImageButton, so the cast holds. The
        // loop covers exactly the windowCount buttons of the current grid.
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            ImageButton btn = (ImageButton) entry.getValue();
            btn.setOnClickListener(channelListener);
        }

        // controlButtonKeys maps window index -> refresh button id string, for example "1" ->
        // String.valueOf(R.id.realplayer_most_refresh01). It holds one entry per registered
        // button.
        Iterator iterator2 = refreshButtonIds.entrySet().iterator();
        while (iterator2.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator2.next();
            String key = entry.getValue().toString();
            String key2 = entry.getKey().toString();
            // key表示Index
            controlButtonKeys.put(key, key2);
        }
    }

}
