package com.valbevan.vssmobile.playview;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.utils.Logger;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import com.valbevan.vssmobile.view.IndexViewPager;
import java.util.ArrayList;
import java.util.List;

/**
 * Live playback screen that wires up the window pager, the PTZ direction indicators, the
 * window-count switcher, a two-page bottom menu and the alarm output panel. initViews must run
 * before setListeners, because setListeners dereferences fields that only initViews assigns.
 */
public class RealPlayerActivity extends BaseActivity implements
        LogicRealPlayListener, LogicTalkListener {


    // UI View
    private DeviceUINavigationBar navBar;

    private TextView dataFlowText;

    private LinearLayout contentLayout;

    private IndexViewPager viewPager;

    private LinearLayout landToolbar;

    LinearLayout bottomToolLayout;

    LinearLayout ptzPanel;

    LinearLayout selectWinLayout;

    private ImageView handleIcon;

    private ImageView layout1Button;
    private ImageView layout4Button;
    private ImageView layout9Button;
    private ImageView layout16Button;

    ImageButton audioButton;
    ImageButton photoButton;
    ImageButton recordButton;
    ImageButton favorButton;

    ImageButton closeButton;
    ImageButton closeImageButton;


    // 底部出现面板start

    private ViewPager pager;

    private View menuPage1;

    private View menuPage2;

    private LinearLayout menuItem1Layout;

    private ImageButton menuItem1Button;

    private TextView menuItem1Text;


    private LinearLayout menuItem2Layout;

    private ImageButton menuItem2Button;

    private TextView menuItem2Text;


    private LinearLayout menuItem3Layout;

    private ImageButton menuItem3Button;

    private TextView menuItem3Text;


    private LinearLayout menuItem4Layout;

    private ImageButton menuItem4Button;

    private TextView menuItem4Text;


    private LinearLayout menuItem5Layout;

    private ImageButton menuItem5Button;

    private TextView menuItem5Text;


    private LinearLayout menuItem6Layout;

    private ImageButton menuItem6Button;

    private TextView menuItem6Text;


    private LinearLayout menuItem7Layout;

    private ImageButton menuItem7Button;

    private TextView menuItem7Text;


    private LinearLayout menuItem8Layout;

    private ImageButton menuItem8Button;

    private TextView menuItem8Text;


    private LinearLayout menuItem9Layout;

    private ImageButton menuItem9Button;

    private TextView menuItem9Text;


    private LinearLayout menuItem10Layout;

    private ImageButton menuItem10Button;

    private TextView menuItem10Text;

    // ptz 方向指示
    ImageView pointUpView;
    ImageView pointRightUpView;
    ImageView pointLeftView;
    ImageView pointRightView;
    ImageView pointLeftDownView;
    ImageView pointDownView;
    ImageView pointRightDownView;

    private List<View> pageViews;

    //报警输出相关控件

    private LinearLayout alarmOutputLayout;

    private TextView alarmOutputDevName;

    private TextView alarmOutputType;

    private ProgressBar alarmOutputProgress;

    private ListView alarmOutputList;

    private LinearLayout middleLayout;

    private RelativeLayout alarmOutputLoading;

    //底部出现面板end


    // ptz
    RelativeLayout pointerContainer;
    ImageView pointLeftUpView;


    /**
     * Binds every view field, loads the PTZ arrow images and builds the two-page bottom menu. Any
     * ID missing from the inflated layout leaves a null field that fails later.
     */
    private void initViews() {
        // Navigation bar
        navBar = (DeviceUINavigationBar) findViewById(R.id.navigation_realplayer);

        dataFlowText = (TextView) findViewById(R.id.realplayer_dataflow_txt);

        viewPager = (IndexViewPager) findViewById(R.id.realplayer_win_pager);

        pointerContainer = (RelativeLayout) findViewById(R.id.pointing);
        pointLeftUpView = (ImageView) findViewById(R.id.pointing_left_up);
        pointUpView = (ImageView) findViewById(R.id.pointing_up);
        pointRightUpView = (ImageView) findViewById(R.id.pointing_right_up);
        pointLeftView = (ImageView) findViewById(R.id.pointing_left);
        pointRightView = (ImageView) findViewById(R.id.pointing_right);
        pointLeftDownView = (ImageView) findViewById(R.id.pointing_left_down);
        pointDownView = (ImageView) findViewById(R.id.pointing_down);
        pointRightDownView = (ImageView) findViewById(R.id.pointing_right_down);
        // Glide is given the application context, so these loads follow the application lifecycle
        // rather than this activity's. They are not paused or cleared when the activity stops.
        Glide.with(getApplicationContext()).load(R.drawable.pointing_up).into(pointUpView);
        Glide.with(getApplicationContext()).load(R.drawable.pointing_down).into(pointDownView);
        Glide.with(getApplicationContext()).load(R.drawable.pointing_left).into(pointLeftView);
        Glide.with(getApplicationContext()).load(R.drawable.pointing_right).into(pointRightView);
        Glide.with(getApplicationContext()).load(R.drawable.pointing_left_up).into(pointLeftUpView);
        Glide.with(getApplicationContext()).load(R.drawable.pointing_right_up).into(pointRightUpView);
        Glide.with(getApplicationContext()).load(R.drawable.pointing_left_down).into(pointLeftDownView);
        Glide.with(getApplicationContext()).load(R.drawable.pointing_right_down).into(pointRightDownView);
        bindPlayViews();

        // 播放页面的content
        contentLayout = (LinearLayout) findViewById(R.id.content_activity_realplayer);
        // Drawable alpha runs from 0 to 255, so 100 leaves the content background about 39% opaque
        // (100/255).
        contentLayout.getBackground().setAlpha(100);

        landToolbar = (LinearLayout) findViewById(R.id.land_toolbar);

        handleIcon = (ImageView) findViewById(R.id.handle);

        // 关闭按钮
        closeButton = (ImageButton) findViewById(R.id.realplayer_control_close_01);

        // 语音
        audioButton = (ImageButton) findViewById(R.id.realplayer_control_audio_01);

        // 抓图
        photoButton = (ImageButton) findViewById(R.id.photo_activity_realplayer_01);

        // 录像
        recordButton = (ImageButton) findViewById(R.id.record_activity_realplayer_01);

        // 收藏
        favorButton = (ImageButton) findViewById(R.id.realplayer_control_favor_01);


        // The drawer is only a local variable. Its open and close callbacks just swap the handle
        // icon, so the icon always mirrors the drawer state.
        SlidingDrawer slidingLayout = (SlidingDrawer) findViewById(R.id.sd_activity_realplayer);


        slidingLayout.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

            @Override
            public void onDrawerOpened() {
                handleIcon.setImageResource(R.drawable.extend_icon_rotate);
            }
        });

        slidingLayout.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

            @Override
            public void onDrawerClosed() {
                handleIcon.setImageResource(R.drawable.extend_expand);
            }
        });

        // 窗口切换
        selectWinLayout = (LinearLayout) findViewById(R.id.select_win);
        // The four layout options share one SwitchClickListener. switchLayout receives the tapped
        // view to decide which layout to apply.
        layout1Button = (ImageView) findViewById(R.id.win_select_img_1);
        layout4Button = (ImageView) findViewById(R.id.win_select_img_4);
        layout9Button = (ImageView) findViewById(R.id.win_select_img_9);
        layout16Button = (ImageView) findViewById(R.id.win_select_img_16);

        closeImageButton = (ImageButton) findViewById(R.id.realplayer_control_closeimg);


        // ptz
        ptzPanel = (LinearLayout) findViewById(R.id.realplayer_ptz);

        // 底部出现面板
        bottomToolLayout = (LinearLayout) findViewById(R.id.realplayer_bottom_tool);

        pager = (ViewPager) findViewById(R.id.realplayer_viewpager);

        // Both menu pages are inflated with no parent. They are attached only when the adapter
        // instantiates them, so the layout_* attributes on each page root are not applied.
        menuPage1 = getLayoutInflater().inflate(R.layout.viewpager_realplayer_menu01, null);

        menuPage2 = getLayoutInflater().inflate(R.layout.viewpager_realplayer_menu02, null);

        // Menu items 1–5 are looked up inside the first page and items 6–10 inside the second.
        // Moving an item to the other layout file makes its lookup return null, and setListeners
        // then fails.
        menuItem1Layout = (LinearLayout) menuPage1.findViewById(R.id.realplayer_menu_layout01);

        menuItem1Button = (ImageButton) menuPage1.findViewById(R.id.realplayer_menu_btn01);

        menuItem1Text = (TextView) menuPage1.findViewById(R.id.realplayer_menu_tv01);


        menuItem2Layout = (LinearLayout) menuPage1.findViewById(R.id.realplayer_menu_layout02);

        menuItem2Button = (ImageButton) menuPage1.findViewById(R.id.realplayer_menu_btn02);

        menuItem2Text = (TextView) menuPage1.findViewById(R.id.realplayer_menu_tv02);


        menuItem3Layout = (LinearLayout) menuPage1.findViewById(R.id.realplayer_menu_layout03);

        menuItem3Button = (ImageButton) menuPage1.findViewById(R.id.realplayer_menu_btn03);

        menuItem3Text = (TextView) menuPage1.findViewById(R.id.realplayer_menu_tv03);


        menuItem4Layout = (LinearLayout) menuPage1.findViewById(R.id.realplayer_menu_layout04);

        menuItem4Button = (ImageButton) menuPage1.findViewById(R.id.realplayer_menu_btn04);

        menuItem4Text = (TextView) menuPage1.findViewById(R.id.realplayer_menu_tv04);


        menuItem5Layout = (LinearLayout) menuPage1.findViewById(R.id.realplayer_menu_layout05);

        menuItem5Button = (ImageButton) menuPage1.findViewById(R.id.realplayer_menu_btn05);

        menuItem5Text = (TextView) menuPage1.findViewById(R.id.realplayer_menu_tv05);


        menuItem6Layout = (LinearLayout) menuPage2.findViewById(R.id.realplayer_menu_layout06);

        menuItem6Button = (ImageButton) menuPage2.findViewById(R.id.realplayer_menu_btn06);

        menuItem6Text = (TextView) menuPage2.findViewById(R.id.realplayer_menu_tv06);


        menuItem7Layout = (LinearLayout) menuPage2.findViewById(R.id.realplayer_menu_layout07);

        menuItem7Button = (ImageButton) menuPage2.findViewById(R.id.realplayer_menu_btn07);

        menuItem7Text = (TextView) menuPage2.findViewById(R.id.realplayer_menu_tv07);


        menuItem8Layout = (LinearLayout) menuPage2.findViewById(R.id.realplayer_menu_layout08);

        menuItem8Button = (ImageButton) menuPage2.findViewById(R.id.realplayer_menu_btn08);

        menuItem8Text = (TextView) menuPage2.findViewById(R.id.realplayer_menu_tv08);


        menuItem9Layout = (LinearLayout) menuPage2.findViewById(R.id.realplayer_menu_layout09);

        menuItem9Button = (ImageButton) menuPage2.findViewById(R.id.realplayer_menu_btn09);

        menuItem9Text = (TextView) menuPage2.findViewById(R.id.realplayer_menu_tv09);


        menuItem10Layout = (LinearLayout) menuPage2.findViewById(R.id.realplayer_menu_layout10);

        menuItem10Button = (ImageButton) menuPage2.findViewById(R.id.realplayer_menu_btn10);

        menuItem10Text = (TextView) menuPage2.findViewById(R.id.realplayer_menu_tv10);

        // 界面加载
        pageViews = new ArrayList<View>();
        // Insertion order is page order. Index 0 is the first menu page, which setCurrentItem(0)
        // shows first.
        pageViews.add(menuPage1);
        pageViews.add(menuPage2);
        pager.setAdapter(new ViewPagerAdapter(pageViews));
        pager.setCurrentItem(0);


        // 报警输出
        alarmOutputList = (ListView) findViewById(R.id.realplayer_alarm_output_listview);

        middleLayout = (LinearLayout) findViewById(R.id.realplay_middle);

        alarmOutputLayout = (LinearLayout) findViewById(R.id.realplayer_alarm_output);

        alarmOutputDevName = (TextView)findViewById(R.id.realplayer_alarm_output_devname);

        alarmOutputType = (TextView) findViewById(R.id.alarm_output_type);

        alarmOutputProgress = (ProgressBar) findViewById(R.id.alarm_output_progress);//进度条

        alarmOutputLoading = (RelativeLayout)findViewById(R.id.alarm_output_loading);

        initRemainingViews();
    }

    private void setListeners() {

        /*
         * navigation
		 */
        NavigationClickListener navigationListener = new NavigationClickListener();

        navBar.getBtn_left().setOnClickListener(navigationListener);
        navBar.getBtn_right().setOnClickListener(navigationListener);

        // 窗口切换
        SwitchClickListener switchListener = new SwitchClickListener();
        layout1Button.setOnClickListener(switchListener);
        layout4Button.setOnClickListener(switchListener);
        layout9Button.setOnClickListener(switchListener);
        layout16Button.setOnClickListener(switchListener);

        // A single listener instance serves both the bottom menu items and the landscape toolbar
        // buttons.
        MenuClickListener menuListener = new MenuClickListener();

        menuItem1Layout.setOnClickListener(menuListener);
        //录像
        recordButton.setOnClickListener(menuListener);

        menuItem2Layout.setOnClickListener(menuListener);
        //抓图
        photoButton.setOnClickListener(menuListener);

        menuItem3Layout.setOnClickListener(menuListener);

        menuItem4Layout.setOnClickListener(menuListener);

        menuItem5Layout.setOnClickListener(menuListener);

        menuItem6Layout.setOnClickListener(menuListener);

        menuItem7Layout.setOnClickListener(menuListener);

        menuItem8Layout.setOnClickListener(menuListener);
        //语音
        audioButton.setOnClickListener(menuListener);

        menuItem9Layout.setOnClickListener(menuListener);

        menuItem10Layout.setOnClickListener(menuListener);
        //收藏
        favorButton.setOnClickListener(menuListener);
        //关闭按钮

        CloseClickListener closeListener = new CloseClickListener();
        // The toolbar close button and the close image button go through the same path. Both are
        // subject to the idle-pager check.
        closeImageButton.setOnClickListener(closeListener);
        closeButton.setOnClickListener(closeListener);

    }

    //关闭按钮，窗口没有滑动时才可以关闭
    private class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.realplayer_control_close_01:
                case R.id.realplayer_control_closeimg:
                    // Closing is allowed only while the window pager is idle. A null pager or a
                    // scroll in progress falls through to the "cannot close" log, and nothing is
                    // stopped.
                    if (viewPager != null && !viewPager.getScrollingState()) {//如果没有滑动才可以关闭
                        stopAllPlay();
                        Logger.i("jhk_20180305", "可以关闭");
                        // This break skips the "cannot close" log below. Without it, a successful
                        // close would also log that it could not close.
                        break;
                    }
                    Logger.i("jhk_20180305", "不可以关闭");
                    break;
                default:
                    break;
            }
        }
    }

    //窗口数切换
    private class SwitchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Changing the layout in the middle of a swipe is refused. A tap during scrolling is
            // only logged and then dropped, not queued.
            if (viewPager != null && !viewPager.getScrollingState()) {//如果没有滑动才可以切换
                switchLayout(v);
                Logger.i("jhk_20180305", "可以切换");
            } else {
                Logger.i("jhk_20180305", "不可以切换");
            }

        }
    }

    //底部view切换时自定义adapter添加
    private class ViewPagerAdapter extends PagerAdapter {
        private List<View> views;

        /**
         * The list is kept by reference, and getCount reads its current size. Adding or removing
         * pages afterwards requires notifyDataSetChanged on this adapter.
         */
        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            // 返回数量
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page views are reused, never recreated. Each one has to be detached here,
            // because adding a view that already has a parent throws IllegalStateException on
            // Android.
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same View instance from the list is both attached and returned. A second adapter
            // or container showing these views at the same time would hit the parent conflict
            // above.
            container.addView(views.get(position));
            return views.get(position);
        }
    }
}
