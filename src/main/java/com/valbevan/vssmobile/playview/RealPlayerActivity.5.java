package com.valbevan.vssmobile.playview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.database.SettingDbManager;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.DeviceSettings;
import com.valbevan.vssmobile.model.PlayWindow;
import com.valbevan.vssmobile.utils.DensityUtils;
import com.valbevan.vssmobile.utils.Logger;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import com.valbevan.vssmobile.view.HorizontalListView;
import com.valbevan.vssmobile.view.IndexViewPager;
import com.valbevan.vssmobile.view.numberpicker.NumberPicker;
import java.util.ArrayList;
import java.util.List;

public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener,LogicTalkListener
{
    private Context context;
    private Logic logic;
    private List<ChannelInfo> allChannels;
    List<ChannelInfo> channelList3;
    private TextView titleText;
    private DeviceUINavigationBar navBar;
    LinearLayout bottomToolLayout;
    LinearLayout alarmDefaultLayout;
    private LinearLayout bottomPanel;
    private LinearLayout listPanel;
    private LinearLayout alarmOutputLayout;
    private boolean alarmOutputMode;

    private IndexViewPager viewPager;
    private LoopPagerAdapter pagerAdapter;
    private List<View> pageViews2;
    private HorizontalListView cruiseList;
    private PopupWindow popupMenu;
    private int windowCount;
    private int channelCount2;
    List<PlayWindow> windowList;

    int deviceType;
    int playState;
    int dragOffsetX;
    int audioMode;

    private boolean landscape;
    int streamType;
    int lastOrientation;
    private boolean ptzMode;

    LinearLayout ptzPanel;
    private NumberPicker patternPicker;
    private TextView crzStart;
    private TextView cruiseLabel;
    private LinearLayout crzPanel;
    private NumberPicker crzPicker;
    private TextView patternStart;
    private TextView patternEnd;
    private int patternPoint;
    private int cruiseSpeed;

    private LinearLayout cruiseLayout;
    private ArrayList<View> presetViews;
    private PresetAdapter presetAdapter;
    private int pendingPreset;
    private AlertDialog confirmDialog;

    private LinearLayout focusPanel;
    private LinearLayout wiperLayout;
    private LinearLayout lightLayout;
    private LinearLayout focusLayout;
    private LinearLayout patternPanel;
    private ImageView focusNearIcon;
    private ImageView focusFarIcon;
    private TextView stepText;
    private ImageView autoFocusBtn;
    private ImageView focusUpBtn;
    private ImageView focusDownBtn;
    private ImageView wiperIcon;
    private ImageView lightIcon;
    private ImageView lightOnIcon;
    private ImageView lightOffIcon;
    private ImageView ptzFocusBtn;
    private ImageView ptzDownIcon;
    private ImageView ptzLeftIcon;
    private ImageView ptzPatternBtn;
    private ImageView ptzCrzBtn;
    private ImageView ptzPresetBtn;


    View.OnClickListener clickListener;

    View.OnTouchListener ptzTouchListener;

    View.OnClickListener actionClickListener;

    /**
     * All three listener fields must be assigned before this runs, because they are attached here
     * once. A null listener would leave those buttons without handlers. ptzPanel must also be
     * bound, since it is hidden at the end.
     */
    private void initPtzViews()
    {
        ptzFocusBtn = (ImageView) findViewById(R.id.realplayer_ptzbtn_focus);
        ptzDownIcon = (ImageView) findViewById(R.id.realplayer_ptzbtn_zoom);
        ptzLeftIcon = (ImageView) findViewById(R.id.realplayer_ptzbtn_ris);
        ptzPatternBtn = (ImageView) findViewById(R.id.realplayer_ptzbtn_pattern);
        ptzCrzBtn = (ImageView) findViewById(R.id.realplayer_ptzbtn_crz);
        ptzPresetBtn = (ImageView) findViewById(R.id.realplayer_ptzbtn_preset);

        ptzFocusBtn.setOnClickListener(clickListener);
        ptzDownIcon.setOnClickListener(clickListener);
        ptzLeftIcon.setOnClickListener(clickListener);
        ptzPatternBtn.setOnClickListener(clickListener);
        ptzCrzBtn.setOnClickListener(clickListener);
        ptzPresetBtn.setOnClickListener(clickListener);

        focusLayout = (LinearLayout) findViewById(R.id.realplayer_ptzbtn_step_set);
        focusNearIcon = (ImageView) findViewById(R.id.realplayer_ptzbtn_step_u);
        focusFarIcon = (ImageView) findViewById(R.id.realplayer_ptzbtn_step_d);
        stepText = (TextView) findViewById(R.id.realplayer_ptzbtn_step_tv);
        focusNearIcon.setOnClickListener(actionClickListener);
        focusFarIcon.setOnClickListener(actionClickListener);

        focusPanel = (LinearLayout) findViewById(R.id.realplayer_ptzbtn_focus_set);
        autoFocusBtn = (ImageView) findViewById(R.id.realplayer_ptzbtn_autofocus);
        focusUpBtn = (ImageView) findViewById(R.id.realplayer_ptzbtn_focus_u);
        focusDownBtn = (ImageView) findViewById(R.id.realplayer_ptzbtn_focus_d);
        autoFocusBtn.setOnClickListener(actionClickListener);
        // These controls get touch listeners rather than click listeners, so they receive both
        // press and release events.
        focusUpBtn.setOnTouchListener(ptzTouchListener);
        focusDownBtn.setOnTouchListener(ptzTouchListener);

        wiperLayout = (LinearLayout) findViewById(R.id.realplayer_ptzbtn_zoom_set);
        wiperIcon = (ImageView) findViewById(R.id.realplayer_ptzbtn_zoom_u);
        lightIcon = (ImageView) findViewById(R.id.realplayer_ptzbtn_zoom_d);
        wiperIcon.setOnTouchListener(ptzTouchListener);
        lightIcon.setOnTouchListener(ptzTouchListener);

        lightLayout = (LinearLayout) findViewById(R.id.realplayer_ptzbtn_ris_set);
        lightOnIcon = (ImageView) findViewById(R.id.realplayer_ptzbtn_ris_u);
        lightOffIcon = (ImageView) findViewById(R.id.realplayer_ptzbtn_ris_d);
        lightOnIcon.setOnTouchListener(ptzTouchListener);
        lightOffIcon.setOnTouchListener(ptzTouchListener);

        patternPanel = (LinearLayout) findViewById(R.id.realplayer_ptzbtn_pattern_set);
        patternPicker = (NumberPicker) findViewById(R.id.realplayer_ptzbtn_pattern_point);
        patternStart = (TextView) findViewById(R.id.realplayer_ptzbtn_pattern_start);
        patternEnd = (TextView) findViewById(R.id.realplayer_ptzbtn_pattern_end);

        patternPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {
                // Holds the last picked value. It stays 0, the field default, until the user moves
                // the picker.
                patternPoint = newVal;
            }
        });
        patternStart.setOnClickListener(actionClickListener);
        patternEnd.setOnClickListener(actionClickListener);

        crzPanel = (LinearLayout) findViewById(R.id.realplayer_ptzbtn_crz_set);
        crzPicker = (NumberPicker) findViewById(R.id.realplayer_ptzbtn_crz_point);
        crzStart = (TextView) findViewById(R.id.realplayer_ptzbtn_crz_start);
        cruiseLabel = (TextView) findViewById(R.id.realplayer_ptzbtn_crz_end);
        crzPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {
                // Same as the pattern picker: the field stays 0 until the picker is moved.
                cruiseSpeed = newVal;
            }
        });
        crzStart.setOnClickListener(actionClickListener);
        cruiseLabel.setOnClickListener(actionClickListener);

        cruiseLayout = (LinearLayout) findViewById(R.id.realplayer_ptzbtn_preset_set);
        cruiseList = (HorizontalListView) findViewById(R.id.realplayer_ptzbtn_preset_gl);

        presetViews = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(this);
        // One view per preset, 1 to 255, inflated once up front. selectPreset indexes this list
        // directly by list position.
        for(int i = 1; i <= 255; i++)
        {
            View v = inflater.inflate(R.layout.realplayer_ptzbtn_preset_item, null);
            presetViews.add(v);
        }
        presetAdapter = new PresetAdapter();
        cruiseList.setAdapter(presetAdapter);
        cruiseList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                selectPreset(position);

                // List positions are zero-based but preset numbers start at 1, so position 0 calls
                // preset 1 and the last of the 255 items calls preset 255.
                int presetNo = position + 1;
                PlayWindow win = getSelectedWindow();
                // Nothing is sent and no toast appears unless the selected window has both a
                // channel and a device.
                if(win != null && win.getChannel() != null && win.getChannel().getDevice() != null)
                {
                    int deviceId = win.getChannel().getDevice().getDeviceId();
                    // The logic layer gets the channel number minus one, so a channel numbered 3
                    // is sent as 2. The same conversion is repeated in the long-press handlers
                    // below.
                    int channelNo = win.getChannel().getChannelNo() - 1;
                    logic.ptzCallPreset(deviceId, channelNo, presetNo);
                    Logger.i("dev_20171208", "调用预置点 = " + presetNo);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.ptz_callpreset) + presetNo, Toast.LENGTH_SHORT).show();
                }
            }
        });
        cruiseList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                selectPreset(position);

                DisplayMetrics d = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(d);
                int maxWidth = d.widthPixels;
                int maxHeight = d.heightPixels;

                int[] location = new int[2];
                view.getLocationOnScreen(location);
                PointF p = cruiseList.getOnLongPressCoord();
                DensityUtils.dip2px(context, 70.0);
                int width = DensityUtils.dip2px(context, 80.0);

                // Gravity is BOTTOM, so lp.y counts up from the screen's bottom edge. The touch
                // point on screen is the view's top plus p.y. Example: height 1920, view top 1500,
                // p.y 40 gives bY 380, which puts the dialog's bottom at the touch point.
                int bY = maxHeight - (int)(location[1] + p.y);
                // Shifts the popup 16dp to the right of the touch. At density 3 this is 48 px.
                int bX = DensityUtils.dip2px(context, 16.0);

                // Example: width 1080, p.x 700, bX 48, popup width 240 (80dp at density 3). 748 is
                // past 540, so pX2 = 748 - 240 = 508. At p.x 300, pX2 stays 348.
                int pX1 = (int)(p.x + bX);
                // Past the middle of the screen the popup opens to the left of the touch point
                int pX2 = p.x + bX > maxWidth / 2 ? (int)(p.x + bX - width) : pX1;
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                View v = inflater.inflate(R.layout.ptz_point, null);

                // The dialog is shown first and its window adjusted afterwards. With LEFT|BOTTOM
                // gravity, lp.x and lp.y are offsets from the left and bottom edges.
                confirmDialog = new AlertDialog.Builder(context, R.style.ptz_longclick_dialog).show();
                Window window = confirmDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
                lp.y = bY;
                lp.x = pX2;
                window.setAttributes(lp);
                window.setContentView(v);
                // A dim amount of zero keeps the video behind the popup fully visible.
                window.setDimAmount(0f);
                confirmDialog.setCanceledOnTouchOutside(true);

                PlayWindow win = getSelectedWindow();
                // Captured by both button handlers. Each long press builds a new dialog bound to
                // its own preset number.
                final int presetNo = position + 1;

                TextView callPresetButton = (TextView)(v.findViewById(R.id.realplayer_ptzbtn_preset_call));
                callPresetButton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        if(win != null && win.getChannel() != null && win.getChannel().getDevice() != null)
                        {
                            int deviceId = win.getChannel().getDevice().getDeviceId();
                            int channelNo = win.getChannel().getChannelNo() - 1;
                            logic.ptzCallPreset(deviceId, channelNo, presetNo);
                            Logger.i("dev_20171208", "调用预置点 = " + presetNo);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.ptz_callpreset) + presetNo, Toast.LENGTH_SHORT).show();
                        }
                        if(confirmDialog != null && confirmDialog.isShowing())
                        {
                            confirmDialog.dismiss();
                        }
                    }
                });
                TextView saveButton = (TextView)(v.findViewById(R.id.realplayer_ptzbtn_preset_save));
                saveButton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        if(win != null && win.getChannel() != null)
                        {
                            int deviceId = win.getChannel().getDevice().getDeviceId();
                            int channelNo = win.getChannel().getChannelNo() - 1;
                            logic.ptzSetPreset(deviceId, channelNo, presetNo);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.ptz_setpreset) + presetNo, Toast.LENGTH_SHORT).show();
                            // Records the preset number of the last save request that was sent.
                            pendingPreset = presetNo;
                        }
                        if(confirmDialog != null && confirmDialog.isShowing())
                        {
                            confirmDialog.dismiss();
                            confirmDialog = null;
                        }
                    }
                });
                return false;
            }
        });
        // The PTZ panel starts hidden. setPanelsVisible shows it again only while ptzMode is set.
        ptzPanel.setVisibility(View.GONE);
    }

    /**
     * Moves the highlight from the adapter's current selection to newIndex. An index of -1 or one
     * outside the list is treated as nothing to clear. newIndex itself must be 0 to 254, or get()
     * throws.
     */
    private void selectPreset(int newIndex)
    {
        int index = presetAdapter.getSelectedIndex();
        Logger.i("dev_20180104", "selectItem =" + index);
        if(index != -1 && index >= 0 && index < presetViews.size())
        {
            View oldView = presetViews.get(index);
            LinearLayout ll = (LinearLayout) oldView.findViewById(R.id.realplayer_ptzbtn_preset);
            ll.setBackgroundResource(R.drawable.select_default);
        }

        View currentView = presetViews.get(newIndex);
        LinearLayout currentll = (LinearLayout) currentView.findViewById(R.id.realplayer_ptzbtn_preset);
        currentll.setBackgroundResource(R.drawable.select_border);

        presetAdapter.setSelectedIndex(newIndex);
    }


    /**
     * Every button is reset to its plain icon and all six sub-panels are closed before one is
     * reopened. At most one panel is ever open. Passing isShow false, or a layout not among the
     * six, leaves all of them closed.
     */
    private void setPtzPanel(LinearLayout ll, boolean isShow)
    {
        ptzFocusBtn.setImageResource(R.drawable.realplayer_ptzbtn_focus_g);
        ptzDownIcon.setImageResource(R.drawable.realplayer_ptzbtn_zoom_g);
        ptzLeftIcon.setImageResource(R.drawable.realplayer_ptzbtn_ris_g);
        ptzPatternBtn.setImageResource(R.drawable.realplayer_ptzbtn_pattern_g);
        ptzCrzBtn.setImageResource(R.drawable.realplayer_ptzbtn_crz_g);
        ptzPresetBtn.setImageResource(R.drawable.realplayer_ptzbtn_preset_g);

        focusPanel.setVisibility(View.GONE);
        wiperLayout.setVisibility(View.GONE);
        lightLayout.setVisibility(View.GONE);
        patternPanel.setVisibility(View.GONE);
        crzPanel.setVisibility(View.GONE);
        cruiseLayout.setVisibility(View.GONE);

        if(ll == focusPanel)
        {
            if(isShow)
            {
                focusPanel.setVisibility(View.VISIBLE);
                ptzFocusBtn.setImageResource(R.drawable.realplayer_ptzbtn_focus_b);
            }
            else
            {
                focusPanel.setVisibility(View.GONE);
            }
        }
        if(ll == wiperLayout)
        {
            if(isShow)
            {
                wiperLayout.setVisibility(View.VISIBLE);
                ptzDownIcon.setImageResource(R.drawable.realplayer_ptzbtn_zoom_b);
            }
            else
            {
                wiperLayout.setVisibility(View.GONE);
            }
        }
        if(ll == lightLayout)
        {
            if(isShow)
            {
                lightLayout.setVisibility(View.VISIBLE);
                ptzLeftIcon.setImageResource(R.drawable.realplayer_ptzbtn_ris_b);
            }
            else
            {
                lightLayout.setVisibility(View.GONE);
            }
        }
        if(ll == patternPanel)
        {
            if(isShow)
            {
                patternPanel.setVisibility(View.VISIBLE);
                ptzPatternBtn.setImageResource(R.drawable.realplayer_ptzbtn_pattern_b);
            }
            else
            {
                patternPanel.setVisibility(View.GONE);
            }
        }
        if(ll == crzPanel)
        {
            if(isShow)
            {
                crzPanel.setVisibility(View.VISIBLE);
                ptzCrzBtn.setImageResource(R.drawable.realplayer_ptzbtn_crz_b);
            }
            else
            {
                crzPanel.setVisibility(View.GONE);
            }
        }
        if(ll == cruiseLayout)
        {
            if(isShow)
            {
                cruiseLayout.setVisibility(View.VISIBLE);
                ptzPresetBtn.setImageResource(R.drawable.realplayer_ptzbtn_preset_b);
            }
            else
            {
                cruiseLayout.setVisibility(View.GONE);
            }
        }
        // The step controls show only while no PTZ sub-panel is open
        if(focusPanel.getVisibility() == View.VISIBLE ||
                wiperLayout.getVisibility() == View.VISIBLE ||
                lightLayout.getVisibility() == View.VISIBLE ||
                patternPanel.getVisibility() == View.VISIBLE ||
                crzPanel.getVisibility() == View.VISIBLE ||
                cruiseLayout.getVisibility() == View.VISIBLE)
        {
            focusLayout.setVisibility(View.GONE);
        }
        else
        {
            focusLayout.setVisibility(View.VISIBLE);
        }
    }

    private ImageView layout1Button;
    private ImageView layout4Button;
    private ImageView layout9Button;
    private ImageView layout16Button;

    /**
     * A close is ignored while the pager is scrolling or before it exists. Both close views take
     * the same path.
     */
    private class CloseClickListener implements View.OnClickListener
    {
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.realplayer_control_close_01:
                case R.id.realplayer_control_closeimg:
                {
                    if(viewPager != null && !viewPager.getScrollingState())
                    {
                        stopAllPlay();
                        Logger.i("dev_20180305", "可以关闭");
                    }
                    else
                    {
                        Logger.i("dev_20180305", "不可以关闭");
                    }
                    break;
                }
            }
        }
    }

    /**
     * visible true means hiding the normal controls: toolbar, nav bar, title and list go, and the
     * bottom panel and dimmed overlay take their place. false restores the controls and highlights
     * the layout button matching windowCount.
     */
    private void setPanelsVisible(boolean visible)
    {
        if(visible == false)
        {
            layout1Button.setBackgroundResource(R.drawable.channelx1);
            layout4Button.setBackgroundResource(R.drawable.channelx4);
            layout9Button.setBackgroundResource(R.drawable.channelx9);
            layout16Button.setBackgroundResource(R.drawable.channelx16);
            // Only counts of 1, 4, 9 and 16 get a highlighted button. Any other count leaves all
            // four buttons plain.
            if(windowCount == 1)
            {
                layout1Button.setBackgroundResource(R.drawable.channelx1_c);
            }
            else if(windowCount == 4)
            {
                layout4Button.setBackgroundResource(R.drawable.channelx4_c);
            }
            else if(windowCount == 9)
            {
                layout9Button.setBackgroundResource(R.drawable.channelx9_c);
            }
            else if(windowCount == 16)
            {
                layout16Button.setBackgroundResource(R.drawable.channelx16_c);
            }
        }

        if(visible == false)
        {
            if(bottomToolLayout.getVisibility() == View.GONE)
            {
                bottomToolLayout.setVisibility(View.VISIBLE);
            }

            if(alarmDefaultLayout.getVisibility() == View.GONE)
            {
                alarmDefaultLayout.setVisibility(View.VISIBLE);
            }

            if(navBar.getVisibility() == View.GONE)
            {
                navBar.setVisibility(View.VISIBLE);
            }

            if(titleText.getVisibility() == View.GONE)
            {
                titleText.setVisibility(View.VISIBLE);
            }

            if(bottomPanel.getVisibility() == View.VISIBLE)
            {
                bottomPanel.setVisibility(View.GONE);
            }

            if(listPanel.getVisibility() == View.GONE)
            {
                listPanel.setVisibility(View.VISIBLE);
            }

            if(ptzMode)
            {
                ptzPanel.setVisibility(View.VISIBLE);
                alarmDefaultLayout.setVisibility(View.GONE);
            }
            // Checked after ptzMode, so alarm output wins when both flags are set and the PTZ
            // panel is hidden again.
            if(alarmOutputMode)
            {
                alarmDefaultLayout.setVisibility(View.GONE);
                alarmOutputLayout.setVisibility(View.VISIBLE);
                ptzPanel.setVisibility(View.GONE);
            }
        }
        else
        {
            if(bottomToolLayout.getVisibility() == View.VISIBLE)
            {
                bottomToolLayout.setVisibility(View.GONE);
            }
            // 云台面板处理
            if(ptzPanel.getVisibility() == View.VISIBLE)
            {
                ptzPanel.setVisibility(View.GONE);
            }

            if(alarmDefaultLayout.getVisibility() == View.VISIBLE)
            {
                alarmDefaultLayout.setVisibility(View.GONE);
            }

            if(navBar.getVisibility() == View.VISIBLE)
            {
                navBar.setVisibility(View.GONE);
            }

            if(titleText.getVisibility() == View.VISIBLE)
            {
                titleText.setVisibility(View.GONE);
            }

            if(bottomPanel.getVisibility() == View.GONE)
            {
                bottomPanel.setVisibility(View.VISIBLE);
            }

            if(listPanel.getVisibility() == View.VISIBLE)
            {
                listPanel.setVisibility(View.GONE);
            }

            // A popup left open would remain over the bottom panel, so it is closed with the other
            // controls.
            if(popupMenu != null && popupMenu.isShowing())
            {
                Logger.i("dev_20180227", "显示中 ");
                popupMenu.dismiss();
            }
        }

        setWindowAlpha(visible);
    }

    /**
     * Sets the overlay alpha on every window that has a play view: 0.48 when visible is true, 0.18
     * otherwise. A null or empty window list changes nothing.
     */
    private void setWindowAlpha(boolean visible)
    {
        float alpha = 0.48f;
        if(visible == false)
        {
            alpha = 0.18f;
        }
        if(windowList != null && windowList.size() > 0)
        {
            for(PlayWindow win : windowList)
            {
                if(win.getPlayView() != null)
                {
                    win.getPlayView().overlayAlpha = alpha;
                }
            }
        }
    }

    /**
     * Always walks 16 slots whatever the layout, using 1-based slot numbers. With 3 channels,
     * slots 4 to 16 get the thumbnail shown and slots 1 to 3 hide it. Message, loading, control
     * and overlay are cleared on every slot.
     */
    private void initWindowStates()
    {
        for(int i = 1; i <= 16; i++)
        {
            if(i > channelList3.size())
            {
                setThumbnailVisible(i, true);
            }
            else
            {
                setThumbnailVisible(i, false);
            }

            setMessageVisible(i, false);
            setLoadingVisible(i, false);
            setControlVisible(i, false);
            setOverlayVisible(i, false);
        }
    }

    /**
     * Builds five identical page views for the looping adapter. A count other than 1, 4, 9 or 16
     * adds no views, and the adapter gets an empty list. channelCount2 comes from allChannels, not
     * from count.
     */
    private void initChannelPager(int count)
    {
        pageViews2 = new ArrayList<View>();
        channelCount2 = allChannels.size();
        for(int i = 0; i < 5; i++)
        {
            if(count == 1)
            {
                View view = (View) getLayoutInflater().inflate(R.layout.activity_realplayer_win01, null);
                pageViews2.add(view);
            }
            else if(count == 4)
            {
                View view = (View) getLayoutInflater().inflate(R.layout.activity_realplayer_win04, null);
                pageViews2.add(view);
            }
            else if(count == 9)
            {
                View view = (View) getLayoutInflater().inflate(R.layout.activity_realplayer_win09, null);
                pageViews2.add(view);
            }
            else if(count == 16)
            {
                View view = (View) getLayoutInflater().inflate(R.layout.activity_realplayer_win16, null);
                pageViews2.add(view);
            }
        }
        viewPager.setLastValue(-1);
        pagerAdapter = new LoopPagerAdapter(pageViews2);
        viewPager.setAdapter(pagerAdapter);

        // Windows are set up for index 0 before the pager jumps. Per-slot states are reset after
        // the jump.
        initWindowView(0);
        // Starting at 5000 rather than 0 lets the pager swipe backwards as well as forwards.
        viewPager.setCurrentItem(5000);
        initWindowStates();
        viewPager.setChangeViewCallback(new PageCallback());
        viewPager.setOnTouchListener(new PinchTouchListener());
    }

    /**
     * Every channel in channelList3 must have a device, or getDeviceId throws. A device that
     * appears under several channels is queried once per channel.
     */
    private void loadDeviceSettings()
    {
        for(ChannelInfo channel : channelList3)
        {
            queryDefenceArea(channel.getDevice().getDeviceId());
        }

        DeviceSettings deviceSettings = SettingDbManager.getSetting();
        deviceType = deviceSettings.getDeviceType();
        playState = deviceSettings.getPlayState();
        dragOffsetX = deviceSettings.getDragOffsetX();
        audioMode = deviceSettings.getAudioMode();
        streamType = deviceSettings.getStreamType();
        lastOrientation = deviceSettings.getLastOrientation();

        // Only a playState of 1 counts as on. landscape must already be set, because it picks
        // which pair of indicators is updated.
        if(playState == 1)
        {
            if(!landscape)
            {
                showSoundOn();
            }
            else
            {
                showAudioOn();
            }
        }
        else
        {
            if(!landscape)
            {
                showSoundOff();
            }
            else
            {
                showAudioOff();
            }
        }
    }
}
