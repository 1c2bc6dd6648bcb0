/*
 * Shows an About screen with the app version and four entries (new features, feedback, privacy
 * policy, service information). Tapping an entry hides the entry panel, shows a scroll view, and
 * picks its title, image, text or policy block in onClick. The back button and the back key both
 * return to the entry panel, or close the screen if it is already showing. The server address and
 * P2P version are read once in onCreate from the shared Logic instance. A hidden per-device list,
 * built from DeviceManager and live Logic device state, is toggled by rapid taps on the scroll
 * view while the service-information title is showing.
 */
package com.valbevan.vssmobile.more;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.LOGIC_DEVICE_STATE;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.utils.Logger;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import java.util.List;

/**
 * 版本信息
 */
public class VersionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The title string on this bar also records which page is open: the back button handler and
     * the tap counter compare it against resource strings to decide what to do.
     */
    private DeviceUINavigationBar navigationBar = null;

    private LinearLayout serviceInfoLayout, privacyPolicyLayout, privacyPolicyText;

    private TextView appVersionText, newFeaturesText, feedBackText,
            aboutText;

    private ImageView newFeaturesImage;// 新版功能图片

    private RelativeLayout aboutContent;

    private ScrollView aboutScrollView;

    /**
     * This is the locale country code captured at creation; onClick uses it to pick the Chinese
     * image for CN, TW and HK and the English image otherwise.
     */
    private String country;

    /**
     * This diagnostic list starts GONE and is shown only by the tap gesture in init; every entry
     * click in onClick hides it again.
     */
    private ListView hiddenList;

    private Logic logic;
    private List<DeviceConfig> devices;

    private String title;

    private String serverIp;

    private String p2pVersion = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
        logic = Logic.instance();
        country = getResources().getConfiguration().locale.getCountry();
        // initViews must run before the version text is set and before init, because both
        // dereference the view fields it assigns.
        initViews();
        appVersionText.setText(getVersion());
        init();

        // These values are read only here, so the service-information text built in onClick shows
        // the state from when the activity was created.
        serverIp = logic.getServerState().server;
        // An empty server string is replaced by the error text, so the service-information line
        // still shows a value.
        if (serverIp.equals("")) {
            serverIp = getString(R.string.playerview_detailtext_P2PError);
        }

        p2pVersion = logic.getP2PVersion();
        if (p2pVersion.equals("")) {
            p2pVersion = getString(R.string.playerview_detailtext_P2PError);
        }
    }

    /**
     * Binds the hidden device list to an adapter over a device snapshot, then installs the
     * multi-tap gesture that toggles that list.
     */
    private void init() {
        // The adapter reads this field for its count and rows; a null list gives zero rows instead
        // of an exception.
        this.devices = DeviceManager.getInstance().getDevices2();
        hiddenList.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row view is reused; a new one is inflated only when none is passed
                // in.
                View view = convertView;
                if (convertView == null) {
                    view = LayoutInflater.from(VersionActivity.this).inflate(
                            R.layout.layout_version_hidden, null);

                }

                // Any exception while filling the row, such as a failed state lookup, is printed
                // and the row is still returned with whatever was already set.
                try {
                    TextView deviceName = (TextView) view.findViewById(R.id.did);
                    TextView did = (TextView) view.findViewById(R.id.id);
                    TextView p2p = (TextView) view.findViewById(R.id.proxy);
                    TextView alr = (TextView) view.findViewById(R.id.arithmetic);
                    deviceName.setText("设备名称 : " + devices.get(position).getMac());
                    // Device type 0, 1 or 2 selects IP, UUID or domain for the second line; any
                    // other type leaves that text view untouched.
                    if(devices.get(position).getDeviceType()==0)
                        did.setText("设备IP : " + devices.get(position).getModel());
                    else if(devices.get(position).getDeviceType()==1)
                        did.setText("设备UUID : " + devices.get(position).getUuid());
                    else if(devices.get(position).getDeviceType()==2)
                        did.setText("设备Domain : " + devices.get(position).getDomain());

                    // The state is fetched from Logic by device index each time a row is bound, so
                    // scrolling shows current proxy and arithmetic values.
                    LOGIC_DEVICE_STATE st = logic.getDeviceState(devices
                            .get(position).getDeviceIndex());
                    p2p.setText("proxy : " + st.proxy);
                    alr.setText("arithmetic : " + st.transArithmetic);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return view;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                // The item is the boxed position itself, not the device, and getItemId returns the
                // same number.
                return position;
            }

            @Override
            public int getCount() {
                return devices != null ? devices.size() : 0;
            }
        });
        hiddenList.setVisibility(View.GONE);
        aboutScrollView.setOnTouchListener(new View.OnTouchListener() {

            // The gesture state lives in this listener instance; the timer starts when the
            // listener is created, not at the first tap.
            long lastClickTime = System.currentTimeMillis();
            int clickCount = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking drops the pointer index, so only a first-finger ACTION_DOWN counts;
                // moves, ups and extra fingers fall to default.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // 在服务信息页快速点击6次切换隐藏的设备列表
                        if (navigationBar.getStrTitle().equals(
                                getString(R.string.about_service_information))) {
                            long current = System.currentTimeMillis();
                            // Each gap shorter than 500 ms adds one, and a longer gap resets the
                            // count to 0. For example, after a slow first tap (count 0), six more
                            // quick taps raise it to 1 through 6, so normally seven taps toggle
                            // the list.
                            if (current - lastClickTime < 500) {
                                clickCount++;
                                Logger.i("jhk_20180124", "clicknum ="
                                        + clickCount);
                            } else {
                                clickCount = 0;
                                Logger.i("jhk_20180124", "超时 归零 =" + clickCount);
                            }
                            // The time is updated on every counted down event, so the 500 ms limit
                            // applies to each gap, not to the whole run.
                            lastClickTime = current;

                            if (clickCount >= 6) {
                                // The count is reset on toggle, so showing and then hiding the
                                // list each need a fresh run of quick taps.
                                clickCount = 0;
                                if (hiddenList.getVisibility() == View.VISIBLE)
                                    hiddenList.setVisibility(View.GONE);
                                else
                                    hiddenList.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    default:
                        break;

                }
                // Returning false leaves the touch unconsumed, so the ScrollView still scrolls
                // normally.
                return false;
            }
        });
    }

    /**
     * 返回按钮点击事件监听器
     */
    private class BackButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The button tag is read as an int with default 0; only tag 1 is handled, so a missing
            // or different tag makes the click do nothing.
            switch (HandlerUtils.toInt(v.getTag(), 0)) {
                case 1:
                    // If the title is the About title, the entry panel is showing and the activity
                    // finishes; otherwise the detail page is swapped back for the entry panel.
                    // onKeyDown does the same but tests aboutContent visibility instead.
                    if (navigationBar.getStrTitle().equals(
                            getString(R.string.set_about))) {
                        VersionActivity.this.finish();
                    } else {
                        navigationBar.setStrTitle(getString(R.string.set_about));
                        aboutScrollView.setVisibility(View.GONE);
                        aboutContent.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

    }

    /**
     * 获取版本信息
     */
    private String getVersion() {
        String version = "";
        try {
            // If the lookup throws, the exception is printed and the empty initial string is
            // returned, leaving the version text blank.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), PackageManager.GET_CONFIGURATIONS);
            // For example, a versionName of 1.2.3 gives the app name followed by " V1.2.3".
            version = getString(R.string.app_name) + " V"
                    + packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Looks up every view and attaches the listeners: the back button gets its own handler, and
     * the four entry views route to this activity's onClick.
     */
    private void initViews() {
        navigationBar = (DeviceUINavigationBar) findViewById(R.id.navigation_version);
        navigationBar.getBtn_left().setOnClickListener(
                new BackButtonClickListener());

        appVersionText = (TextView) findViewById(R.id.app_version);

        newFeaturesText = (TextView) findViewById(R.id.about_new_features);
        newFeaturesText.setOnClickListener(this);

        feedBackText = (TextView) findViewById(R.id.about_feed_back);
        feedBackText.setOnClickListener(this);

        privacyPolicyLayout = (LinearLayout) findViewById(R.id.about_privacy_policy);
        privacyPolicyLayout.setOnClickListener(this);

        serviceInfoLayout = (LinearLayout) findViewById(R.id.about_service_information);
        serviceInfoLayout.setOnClickListener(this);

        aboutContent = (RelativeLayout) findViewById(R.id.about_content);
        aboutScrollView = (ScrollView) findViewById(R.id.about_bottom);

        newFeaturesImage = (ImageView) findViewById(R.id.about_new_features_image);
        aboutText = (TextView) findViewById(R.id.about_text);
        privacyPolicyText = (LinearLayout) findViewById(R.id.privacy_policy_text);

        hiddenList = (ListView) findViewById(R.id.hidden);
    }

    @Override
    public void onClick(View v) {
        // Every click hides the debug list and swaps the entry panel for the scroll view before
        // the switch, so an unmatched id still leaves the scroll view showing with its previous
        // content.
        hiddenList.setVisibility(View.GONE);


        aboutContent.setVisibility(View.GONE);
        aboutScrollView.setVisibility(View.VISIBLE);
        switch (v.getId()) {
            case R.id.about_new_features:// 新功能介绍
                title = getString(R.string.about_new_features);
                navigationBar.setStrTitle(title);
                if (country.equals("CN") || country.equals("TW") || country.equals("HK")) {
                    newFeaturesImage.setImageResource(R.drawable.help_login_zh);
                }
                else{

                    newFeaturesImage.setImageResource(R.drawable.help_login_en);

                }
                newFeaturesImage.setVisibility(View.VISIBLE);
                aboutText.setVisibility(View.GONE);
                privacyPolicyText.setVisibility(View.GONE);
                break;

            case R.id.about_feed_back:// 意见反馈
                title = getString(R.string.about_feed_back);
                navigationBar.setStrTitle(title);
                newFeaturesImage.setVisibility(View.GONE);
                aboutText.setVisibility(View.VISIBLE);
                aboutText.setText(getString(R.string.about_feed_back_content));
                privacyPolicyText.setVisibility(View.GONE);
                break;

            case R.id.about_privacy_policy:// 隐私政策
                title = getString(R.string.about_privacy_policy);
                navigationBar.setStrTitle(title);
                newFeaturesImage.setVisibility(View.GONE);
                aboutText.setVisibility(View.GONE);
                privacyPolicyText.setVisibility(View.VISIBLE);
                break;

            case R.id.about_service_information:// 服务信息
                // The text is built at click time from the fields set in onCreate: the P2P label
                // and version, a newline, then the server label and address.
                String text = getString(R.string.about_service_information_p2p)
                        + p2pVersion + "\n" + getString(R.string.p2p_server_ip) + serverIp;
                aboutText.setText(text);
                // Setting this title is what enables the hidden tap gesture, which checks for
                // exactly this string.
                title = getString(R.string.about_service_information);
                navigationBar.setStrTitle(title);
                newFeaturesImage.setVisibility(View.GONE);
                aboutText.setVisibility(View.VISIBLE);

                privacyPolicyText.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled, so holding the key does not step back and then
        // finish in one press; repeat events fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            if (aboutContent.getVisibility() == View.VISIBLE) {

                finish();
            } else {
                navigationBar.setStrTitle(getString(R.string.set_about));
                aboutScrollView.setVisibility(View.GONE);
                aboutContent.setVisibility(View.VISIBLE);
            }
            // Consuming the event stops the default back handling, which would otherwise finish
            // the activity even when only a detail page should close.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
