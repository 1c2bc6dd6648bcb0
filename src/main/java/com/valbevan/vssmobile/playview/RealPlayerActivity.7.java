package com.valbevan.vssmobile.playview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.utils.Logger;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Live-view screen whose grid layouts hold 1, 4, 9 or 16 play windows. Each slot has a player
 * image, a recording tag image and a top-left detail text. Each is looked up by its resource id
 * stored as a decimal string.
 */
public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {


    /**
     * Detail text views keyed by resource id as a string, such as
     * String.valueOf(R.id.realplayer_most_detailtext01). These keys match the keys of
     * detailTextIndexes.
     */
    Hashtable<String, TextView> detailTextViews;
    /**
     * Player image views keyed by resource id as a string. The key set matches imageIndexes after
     * initImageViews.
     */
    Hashtable<String, ImageView> imageViews;
    /**
     * Recording tag image views keyed by resource id as a string. The key set matches
     * recImageIndexes after initRecImageViews.
     */
    Hashtable<String, ImageView> imageViewTableB;

    /**
     * Slot indexes are 1-based decimal strings, "1" to windowCount. This map and detailIdByIndex
     * are exact inverses of each other.
     */
    HashMap<String, String> detailTextIndexes;  //详情左上角图层textview的id与下标
    HashMap<String, String> detailIdByIndex;  //详情左上角图层下标与id
    /**
     * Same 1-based string indexes as detailTextIndexes, so slot "3" here and slot "3" there are
     * the same play window.
     */
    HashMap<String, String> imageIndexes;    //播放器图层的id与下标
    HashMap<String, String> backgroundKeys;    //播放器图层下标与id
    HashMap<String, String> overlayKeys;    //录像标签下标与id
    HashMap<String, String> recImageIndexes;    //录像标签的id与下标


    /**
     * Only 1, 4, 9 and 16 are handled by the init methods. Any other value leaves all lookup
     * tables empty, because they are cleared before the switch.
     */
    private int windowCount;


    /**
     * Ignores taps while the pager is mid-scroll, so the layout is never rebuilt under a moving
     * page. The tapped view is passed through to switchLayout.
     */
    private class SwitchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A null viewPager also refuses the switch, so taps before the pager exists do
            // nothing.
            if (viewPager != null && !viewPager.getScrollingState()) {
                switchLayout(v);
                Logger.i("dbg_20180305", "可以切换");
            } else {
                Logger.i("dbg_20180305", "不可以切换");
            }
        }

    }


    /**
     * Rebuilds the player image tables for the current windowCount. v must contain every
     * realplayer_imgNN id up to windowCount. findViewById returns null for a missing id, and
     * Hashtable.put rejects a null value with NullPointerException.
     */
    private void initImageViews(View v) {
        // Clearing first matters when the grid shrinks. Going from 16 to 4 windows would otherwise
        // leave slots 5 to 16 pointing at views from the old layout.
        imageViews.clear();
        backgroundKeys.clear();
        imageIndexes.clear();
        // Each case lists the same ids in the same order as the smaller cases, so slot N always
        // maps to realplayer_imgNN whatever the grid size.
        switch (windowCount) {
            case 1:

                imageViews.put(R.id.realplayer_img01 + "", (ImageView) v.findViewById(R.id.realplayer_img01));
                imageIndexes.put(R.id.realplayer_img01 + "", 1 + "");
                break;
            case 4:
                imageViews.put(R.id.realplayer_img01 + "", (ImageView) v.findViewById(R.id.realplayer_img01));
                imageViews.put(R.id.realplayer_img02 + "", (ImageView) v.findViewById(R.id.realplayer_img02));
                imageViews.put(R.id.realplayer_img03 + "", (ImageView) v.findViewById(R.id.realplayer_img03));
                imageViews.put(R.id.realplayer_img04 + "", (ImageView) v.findViewById(R.id.realplayer_img04));

                imageIndexes.put(R.id.realplayer_img01 + "", 1 + "");
                imageIndexes.put(R.id.realplayer_img02 + "", 2 + "");
                imageIndexes.put(R.id.realplayer_img03 + "", 3 + "");
                imageIndexes.put(R.id.realplayer_img04 + "", 4 + "");
                break;
            case 9:
                imageViews.put(R.id.realplayer_img01 + "", (ImageView) v.findViewById(R.id.realplayer_img01));
                imageViews.put(R.id.realplayer_img02 + "", (ImageView) v.findViewById(R.id.realplayer_img02));
                imageViews.put(R.id.realplayer_img03 + "", (ImageView) v.findViewById(R.id.realplayer_img03));
                imageViews.put(R.id.realplayer_img04 + "", (ImageView) v.findViewById(R.id.realplayer_img04));
                imageViews.put(R.id.realplayer_img05 + "", (ImageView) v.findViewById(R.id.realplayer_img05));
                imageViews.put(R.id.realplayer_img06 + "", (ImageView) v.findViewById(R.id.realplayer_img06));
                imageViews.put(R.id.realplayer_img07 + "", (ImageView) v.findViewById(R.id.realplayer_img07));
                imageViews.put(R.id.realplayer_img08 + "", (ImageView) v.findViewById(R.id.realplayer_img08));
                imageViews.put(R.id.realplayer_img09 + "", (ImageView) v.findViewById(R.id.realplayer_img09));

                imageIndexes.put(R.id.realplayer_img01 + "", 1 + "");
                imageIndexes.put(R.id.realplayer_img02 + "", 2 + "");
                imageIndexes.put(R.id.realplayer_img03 + "", 3 + "");
                imageIndexes.put(R.id.realplayer_img04 + "", 4 + "");
                imageIndexes.put(R.id.realplayer_img05 + "", 5 + "");
                imageIndexes.put(R.id.realplayer_img06 + "", 6 + "");
                imageIndexes.put(R.id.realplayer_img07 + "", 7 + "");
                imageIndexes.put(R.id.realplayer_img08 + "", 8 + "");
                imageIndexes.put(R.id.realplayer_img09 + "", 9 + "");
                break;
            case 16:
                imageViews.put(R.id.realplayer_img01 + "", (ImageView) v.findViewById(R.id.realplayer_img01));
                imageViews.put(R.id.realplayer_img02 + "", (ImageView) v.findViewById(R.id.realplayer_img02));
                imageViews.put(R.id.realplayer_img03 + "", (ImageView) v.findViewById(R.id.realplayer_img03));
                imageViews.put(R.id.realplayer_img04 + "", (ImageView) v.findViewById(R.id.realplayer_img04));
                imageViews.put(R.id.realplayer_img05 + "", (ImageView) v.findViewById(R.id.realplayer_img05));
                imageViews.put(R.id.realplayer_img06 + "", (ImageView) v.findViewById(R.id.realplayer_img06));
                imageViews.put(R.id.realplayer_img07 + "", (ImageView) v.findViewById(R.id.realplayer_img07));
                imageViews.put(R.id.realplayer_img08 + "", (ImageView) v.findViewById(R.id.realplayer_img08));
                imageViews.put(R.id.realplayer_img09 + "", (ImageView) v.findViewById(R.id.realplayer_img09));
                imageViews.put(R.id.realplayer_img10 + "", (ImageView) v.findViewById(R.id.realplayer_img10));
                imageViews.put(R.id.realplayer_img11 + "", (ImageView) v.findViewById(R.id.realplayer_img11));
                imageViews.put(R.id.realplayer_img12 + "", (ImageView) v.findViewById(R.id.realplayer_img12));
                imageViews.put(R.id.realplayer_img13 + "", (ImageView) v.findViewById(R.id.realplayer_img13));
                imageViews.put(R.id.realplayer_img14 + "", (ImageView) v.findViewById(R.id.realplayer_img14));
                imageViews.put(R.id.realplayer_img15 + "", (ImageView) v.findViewById(R.id.realplayer_img15));
                imageViews.put(R.id.realplayer_img16 + "", (ImageView) v.findViewById(R.id.realplayer_img16));

                imageIndexes.put(R.id.realplayer_img01 + "", 1 + "");
                imageIndexes.put(R.id.realplayer_img02 + "", 2 + "");
                imageIndexes.put(R.id.realplayer_img03 + "", 3 + "");
                imageIndexes.put(R.id.realplayer_img04 + "", 4 + "");
                imageIndexes.put(R.id.realplayer_img05 + "", 5 + "");
                imageIndexes.put(R.id.realplayer_img06 + "", 6 + "");
                imageIndexes.put(R.id.realplayer_img07 + "", 7 + "");
                imageIndexes.put(R.id.realplayer_img08 + "", 8 + "");
                imageIndexes.put(R.id.realplayer_img09 + "", 9 + "");
                imageIndexes.put(R.id.realplayer_img10 + "", 10 + "");
                imageIndexes.put(R.id.realplayer_img11 + "", 11 + "");
                imageIndexes.put(R.id.realplayer_img12 + "", 12 + "");
                imageIndexes.put(R.id.realplayer_img13 + "", 13 + "");
                imageIndexes.put(R.id.realplayer_img14 + "", 14 + "");
                imageIndexes.put(R.id.realplayer_img15 + "", 15 + "");
                imageIndexes.put(R.id.realplayer_img16 + "", 16 + "");
                break;
        }
        // Builds the reverse map only after the switch has filled imageIndexes. Indexes are unique
        // within one case, so no entry overwrites another and HashMap iteration order does not
        // matter. For example, the entry for img03 with value "3" becomes backgroundKeys "3"
        // pointing to img03's id string.
        for (Map.Entry<String, String> imageEntry : imageIndexes.entrySet()) {

            // The value is already a String; toString() does not change it.
            String vewID = imageEntry.getValue().toString();
            String key = imageEntry.getKey();
            backgroundKeys.put(vewID, key);
        }

    }

    /**
     * Same scheme as initImageViews for the recording tag images. v must hold every
     * realplayer_most_rec_imageNN up to windowCount, or Hashtable.put throws on the null view.
     */
    private void initRecImageViews(View v) {
        // Cleared before refilling so a smaller grid keeps no tags from a larger one.
        imageViewTableB.clear();
        overlayKeys.clear();
        recImageIndexes.clear();
        // Slot numbers here line up with imageIndexes, so tag "N" sits over player image "N".
        switch (windowCount) {
            case 1:

                imageViewTableB.put(R.id.realplayer_most_rec_image01 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image01));

                recImageIndexes.put(R.id.realplayer_most_rec_image01 + "", 1 + "");

                break;
            case 4:
                imageViewTableB.put(R.id.realplayer_most_rec_image01 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image01));
                imageViewTableB.put(R.id.realplayer_most_rec_image02 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image02));
                imageViewTableB.put(R.id.realplayer_most_rec_image03 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image03));
                imageViewTableB.put(R.id.realplayer_most_rec_image04 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image04));

                recImageIndexes.put(R.id.realplayer_most_rec_image01 + "", 1 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image02 + "", 2 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image03 + "", 3 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image04 + "", 4 + "");
                break;
            case 9:
                imageViewTableB.put(R.id.realplayer_most_rec_image01 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image01));
                imageViewTableB.put(R.id.realplayer_most_rec_image02 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image02));
                imageViewTableB.put(R.id.realplayer_most_rec_image03 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image03));
                imageViewTableB.put(R.id.realplayer_most_rec_image04 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image04));
                imageViewTableB.put(R.id.realplayer_most_rec_image05 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image05));
                imageViewTableB.put(R.id.realplayer_most_rec_image06 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image06));
                imageViewTableB.put(R.id.realplayer_most_rec_image07 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image07));
                imageViewTableB.put(R.id.realplayer_most_rec_image08 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image08));
                imageViewTableB.put(R.id.realplayer_most_rec_image09 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image09));


                recImageIndexes.put(R.id.realplayer_most_rec_image01 + "", 1 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image02 + "", 2 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image03 + "", 3 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image04 + "", 4 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image05 + "", 5 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image06 + "", 6 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image07 + "", 7 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image08 + "", 8 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image09 + "", 9 + "");
                break;
            case 16:
                imageViewTableB.put(R.id.realplayer_most_rec_image01 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image01));
                imageViewTableB.put(R.id.realplayer_most_rec_image02 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image02));
                imageViewTableB.put(R.id.realplayer_most_rec_image03 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image03));
                imageViewTableB.put(R.id.realplayer_most_rec_image04 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image04));
                imageViewTableB.put(R.id.realplayer_most_rec_image05 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image05));
                imageViewTableB.put(R.id.realplayer_most_rec_image06 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image06));
                imageViewTableB.put(R.id.realplayer_most_rec_image07 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image07));
                imageViewTableB.put(R.id.realplayer_most_rec_image08 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image08));
                imageViewTableB.put(R.id.realplayer_most_rec_image09 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image09));
                imageViewTableB.put(R.id.realplayer_most_rec_image10 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image10));
                imageViewTableB.put(R.id.realplayer_most_rec_image11 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image11));
                imageViewTableB.put(R.id.realplayer_most_rec_image12 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image12));
                imageViewTableB.put(R.id.realplayer_most_rec_image13 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image13));
                imageViewTableB.put(R.id.realplayer_most_rec_image14 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image14));
                imageViewTableB.put(R.id.realplayer_most_rec_image15 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image15));
                imageViewTableB.put(R.id.realplayer_most_rec_image16 + "", (ImageView) v.findViewById(R.id.realplayer_most_rec_image16));


                recImageIndexes.put(R.id.realplayer_most_rec_image01 + "", 1 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image02 + "", 2 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image03 + "", 3 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image04 + "", 4 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image05 + "", 5 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image06 + "", 6 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image07 + "", 7 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image08 + "", 8 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image09 + "", 9 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image10 + "", 10 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image11 + "", 11 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image12 + "", 12 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image13 + "", 13 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image14 + "", 14 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image15 + "", 15 + "");
                recImageIndexes.put(R.id.realplayer_most_rec_image16 + "", 16 + "");
                break;
        }
        // Inverts recImageIndexes into overlayKeys (index to id string). This is safe only after
        // the switch, and it relies on each index appearing once.
        for (Map.Entry<String, String> imageEntry : recImageIndexes.entrySet()) {

            String vewID = imageEntry.getValue().toString();
            String key = imageEntry.getKey();
            overlayKeys.put(vewID, key);
        }

    }

    /**
     * Same scheme for the top-left detail texts. Every realplayer_most_detailtextNN up to
     * windowCount must exist in v, because a null TextView cannot be stored in the Hashtable.
     */
    private void initDetailTexts(View v) {
        // All three detail tables are emptied together so the forward and reverse maps never
        // disagree after a layout change.
        detailTextViews.clear();
        detailIdByIndex.clear();
        detailTextIndexes.clear();
        switch (windowCount) {
            case 1:

                detailTextViews.put(R.id.realplayer_most_detailtext01 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext01));

                detailTextIndexes.put(R.id.realplayer_most_detailtext01 + "", 1 + "");
                break;
            case 4:
                detailTextViews.put(R.id.realplayer_most_detailtext01 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext01));
                detailTextViews.put(R.id.realplayer_most_detailtext02 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext02));
                detailTextViews.put(R.id.realplayer_most_detailtext03 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext03));
                detailTextViews.put(R.id.realplayer_most_detailtext04 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext04));

                detailTextIndexes.put(R.id.realplayer_most_detailtext01 + "", 1 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext02 + "", 2 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext03 + "", 3 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext04 + "", 4 + "");
                break;
            case 9:
                detailTextViews.put(R.id.realplayer_most_detailtext01 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext01));
                detailTextViews.put(R.id.realplayer_most_detailtext02 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext02));
                detailTextViews.put(R.id.realplayer_most_detailtext03 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext03));
                detailTextViews.put(R.id.realplayer_most_detailtext04 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext04));
                detailTextViews.put(R.id.realplayer_most_detailtext05 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext05));
                detailTextViews.put(R.id.realplayer_most_detailtext06 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext06));
                detailTextViews.put(R.id.realplayer_most_detailtext07 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext07));
                detailTextViews.put(R.id.realplayer_most_detailtext08 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext08));
                detailTextViews.put(R.id.realplayer_most_detailtext09 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext09));

                detailTextIndexes.put(R.id.realplayer_most_detailtext01 + "", 1 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext02 + "", 2 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext03 + "", 3 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext04 + "", 4 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext05 + "", 5 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext06 + "", 6 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext07 + "", 7 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext08 + "", 8 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext09 + "", 9 + "");
                break;
            case 16:
                detailTextViews.put(R.id.realplayer_most_detailtext01 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext01));
                detailTextViews.put(R.id.realplayer_most_detailtext02 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext02));
                detailTextViews.put(R.id.realplayer_most_detailtext03 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext03));
                detailTextViews.put(R.id.realplayer_most_detailtext04 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext04));
                detailTextViews.put(R.id.realplayer_most_detailtext05 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext05));
                detailTextViews.put(R.id.realplayer_most_detailtext06 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext06));
                detailTextViews.put(R.id.realplayer_most_detailtext07 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext07));
                detailTextViews.put(R.id.realplayer_most_detailtext08 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext08));
                detailTextViews.put(R.id.realplayer_most_detailtext09 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext09));
                detailTextViews.put(R.id.realplayer_most_detailtext10 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext10));
                detailTextViews.put(R.id.realplayer_most_detailtext11 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext11));
                detailTextViews.put(R.id.realplayer_most_detailtext12 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext12));
                detailTextViews.put(R.id.realplayer_most_detailtext13 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext13));
                detailTextViews.put(R.id.realplayer_most_detailtext14 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext14));
                detailTextViews.put(R.id.realplayer_most_detailtext15 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext15));
                detailTextViews.put(R.id.realplayer_most_detailtext16 + "", (TextView) v.findViewById(R.id.realplayer_most_detailtext16));

                detailTextIndexes.put(R.id.realplayer_most_detailtext01 + "", 1 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext02 + "", 2 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext03 + "", 3 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext04 + "", 4 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext05 + "", 5 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext06 + "", 6 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext07 + "", 7 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext08 + "", 8 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext09 + "", 9 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext10 + "", 10 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext11 + "", 11 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext12 + "", 12 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext13 + "", 13 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext14 + "", 14 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext15 + "", 15 + "");
                detailTextIndexes.put(R.id.realplayer_most_detailtext16 + "", 16 + "");
                break;
        }
        // Fills detailIdByIndex from detailTextIndexes. With 4 windows it ends with keys "1" to
        // "4", each pointing back to its detailtext id string.
        for (Map.Entry<String, String> imageEntry : detailTextIndexes.entrySet()) {

            String vewID = imageEntry.getValue().toString();
            String key = imageEntry.getKey();
            detailIdByIndex.put(vewID, key);
        }

    }

    /**
     * Captures microphone audio and sends it to one device until isTalking goes false. The device
     * id is fixed when the thread is created.
     */
    private class TalkRecordThread extends Thread {

        /**
         * Device that receives every chunk for the life of this thread.
         */
        private int deviceId = 0;

        public TalkRecordThread(int deviceId) {
            this.deviceId = deviceId;
        }

        @Override
        public void run() {
            try {
                // Recording starts on this worker thread, not the UI thread. Any exception here
                // ends the thread through the catch below.
                audioRecord.startRecording();
                // isTalking is re-read before every chunk, so clearing it stops the loop after the
                // current read returns. This loop does not stop the recorder itself.
                while (isTalking) {
                    // Reads a fixed chunk of up to 640 into the start of audioBuffer. The return
                    // value is how many were actually read.
                    int sum = audioRecord.read(audioBuffer, 0, 640);
                    // Only full 640 chunks are sent. A short read, zero or a negative error code
                    // is dropped without stopping the loop, so the receiver always gets
                    // equal-sized chunks.
                    if (sum == 640) {
                        // The whole shared audioBuffer is handed over, and the next read
                        // overwrites it. The data must be consumed or copied before this call
                        // returns.
                        logic.sendTalkData(deviceId, audioBuffer);
                        Logger.i("dbg_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);
                    }
                }
            } catch (Exception e) {
                // Errors are only printed. The thread then ends, and talking stops sending data
                // even though isTalking may still be true.
                e.printStackTrace();
            }

        }
    }
}
