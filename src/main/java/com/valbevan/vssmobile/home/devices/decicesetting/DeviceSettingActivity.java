/*
 * Hosts the device settings screen. It reads the device index from the launching intent, registers
 * itself in AppContext, inflates the layout that builds BasicConfig, and then posts a message that
 * puts that panel into editing mode. The navigation buttons are told apart by their view tags: tag
 * 1 backs out, and tag 2 saves through the basic or advanced panel chosen by the stored setting
 * mode. Leaving by key or button asks for confirmation only when BasicConfig reports changes.
 */
package com.valbevan.vssmobile.home.devices.decicesetting;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.VSSApplication;
import com.valbevan.vssmobile.common.AppContext;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.utils.Logger;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

public class DeviceSettingActivity extends FragmentActivity {

  /**
   * Static; onDestroy clears it only while it still points at this instance.
   */
  public static Context activeContext;
  public int deviceIndex;
  DeviceUINavigationBar navigationBar;
  private VSSApplication application;
  private AppSettings userSettings;

  /**
   * Compared with AppSettings.getSettingMode() when tag 2 saves.
   */
  private final int modeBasic = 0;
  private final int modeAdvanced = 1;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // The layout's BasicConfig reads the index through AppContext while it is built.
    loadDeviceIndex();
    AppContext.getInstance().setDeviceSettingActivity(this);
    setContentView(R.layout.activity_device_setting);
    activeContext = this;
    application = VSSApplication.getInstance();
    application.addActivity(this);
    userSettings = AppSettings.getInstance(activeContext);
    initNavigation();
    // Posted rather than called, so enableEditing runs after onCreate returns, on a later pass of
    // the main loop.
    handler.sendEmptyMessage(0);
  }

  private Handler handler = new Handler() {
    @Override
    public void handleMessage(android.os.Message msg) {
      switch (msg.what) {
        case 0:
          AppContext.getInstance().getBasicConfig().enableEditing();
          break;
      }
    }
  };

  private void loadDeviceIndex() {
    // The intent must carry an Integer under "deviceKey"; a missing extra unboxes null and throws.
    deviceIndex = (Integer) getIntent().getSerializableExtra("deviceKey");
    Logger.i("dev-20160912 ", "设备索引 = " + deviceIndex);
  }

  private void initNavigation() {
    navigationBar = (DeviceUINavigationBar) findViewById(R.id.navigation_device_setting);
    navigationBar.getBtn_right().setOnClickListener(new NavButtonListener());
    navigationBar.getBtn_left().setOnClickListener(new NavButtonListener());
    navigationBar.setStrTitle(getResources().getString(R.string.devmanage_devmanage_setting));
  }

  /**
   * Lets a registered listener react before the screen closes.
   */
  public void closeSettings() {
    if (AppContext.getInstance().getDeviceChangeListener() != null) {
      AppContext.getInstance().getDeviceChangeListener().onDeviceChanged();
    }
    finish();
  }

  public int getDeviceIndex() {
    return deviceIndex;
  }

  @Override
  public void finish() {
    super.finish();
    application.removeActivity(this);
  }

  /**
   * Sizes the dialog window to 16% of the display height and 80% of its width; a 1080-wide,
   * 1920-high display gives 307 by 864 px. Confirm saves through BasicConfig, which closes the
   * screen only on success. Cancel drops the edits and finishes.
   */
  private void showExitConfirmDialog() {
    AlertDialog dlgSave = new AlertDialog.Builder(this, R.style.save_dialog).create();
    dlgSave.show();
    View saveDialog = getLayoutInflater().inflate(R.layout.event_set_dialog, null);
    Window window = dlgSave.getWindow();
    window.setContentView(saveDialog);
    Display display = getWindowManager().getDefaultDisplay();
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.height = (int) (display.getHeight() * 0.16); // 高度设置为屏幕的0.16
    lp.width = (int) (display.getWidth() * 0.8); // 宽度设置为屏幕的0.8
    window.setAttributes(lp);
    TextView btnSaveOk = (TextView) saveDialog.findViewById(R.id.event_set_confrim);
    TextView btnSaveCancel = (TextView) saveDialog.findViewById(R.id.event_set_cancel);
    TextView dialogTitle = (TextView) saveDialog.findViewById(R.id.title);
    dialogTitle.setText(getString(R.string.device_setting_dialog_title));
    btnSaveOk.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dlgSave.dismiss();
        AppContext.getInstance().getBasicConfig().save();
      }
    });
    btnSaveCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dlgSave.dismiss();
        DeviceSettingActivity.this.finish();
      }
    });
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is always consumed here, with or without a dialog; other keys go on to the default
    // handling.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      if (AppContext.getInstance().getBasicConfig().hasChanges()) {
        showExitConfirmDialog();
      } else {
        finish();
      }
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onDestroy() {
    try {
      // Wrapped so that any exception, such as no panel being registered, is printed and
      // super.onDestroy still runs.
      AppContext.getInstance().getBasicConfig().dismissProgress();
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (activeContext == this) {
      activeContext = null;
    }
    super.onDestroy();
  }

  private class NavButtonListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      // The tag must be the text of an integer; a missing or non-numeric tag throws.
      switch (Integer.parseInt(v.getTag().toString())) {
        case 1:
          if (AppContext.getInstance().getBasicConfig().hasChanges()) {
            showExitConfirmDialog();
          } else {
            finish();
          }
          break;
        case 2:
          // A setting mode other than 0 or 1 saves nothing.
          if (userSettings.getSettingMode() == modeAdvanced) {
            AppContext.getInstance().getAdvancedConfig().save();
            Logger.i("dev-20160912 ", "高级配置，点击了保存");
          } else if (userSettings.getSettingMode() == modeBasic) {
            AppContext.getInstance().getBasicConfig().save();
            Logger.i("dev-20160912 ", "基本配置，点击了保存");
          }
          break;
      }
    }
  }

}
