/*
 * Shows one device's settings in edit fields and saves the edits back, either through a remote
 * rename or after a live connection check. The constructor registers the panel in AppContext and
 * copies the matching entry from DeviceManager's list into device, with a separate snapshot in
 * originalDevice. It then fills the fields, showing a different input group for each device type.
 * DeviceSettingActivity reaches the panel through AppContext to call enableEditing, save,
 * hasChanges and dismissProgress. A save validates the fields, builds loginParam and starts a
 * worker thread, and the result comes back to the UI thread through a Handler whose message code
 * picks a toast, an error dialog or closing the screen.
 */
package com.valbevan.vssmobile.home.devices.decicesetting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.LOGIC_DEVICE_LOGIN_PARAM;
import com.valbevan.mobilelogic.LOGIC_DEVICE_STATE;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.vssmobile.common.AppContext;
import com.valbevan.vssmobile.database.P2PDeviceDb;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.server.RemoteApi;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.Logger;

import java.util.List;

@SuppressLint({"InflateParams", "NewApi"})
public class BasicConfig extends FrameLayout {

  // Snapshot of the device as loaded; saveResultHandler copies it back into device when a remote
  // rename fails.
  public DeviceConfig originalDevice;
  // Public; once a save passes validation it holds the same object as device.
  public DeviceConfig pendingDevice;
  private final Context context;
  private Logic logic;
  private ProgressDialog progressDialog;
  private LinearLayout p2pLayout;
  private LinearLayout ipLayout;
  private LinearLayout labelLayout;
  private EditText p2pEdit, ipEdit, labelEdit, portEdit, usernameEdit, passwordEdit, nameEdit;
  private List<DeviceConfig> deviceList;
  private final P2PDeviceDb deviceStore;
  // Working copy that fills the fields and that doSave writes into. It keeps the empty defaults of
  // a new DeviceConfig if no list entry matches the index.
  private DeviceConfig device = new DeviceConfig();
  private android.view.View rootView = null;
  // Built by doSave from the fields and read by the checking thread: protocol 1 for type 1, and
  // protocol 0 for types 0 and 2.
  LOGIC_DEVICE_LOGIN_PARAM loginParam = new LOGIC_DEVICE_LOGIN_PARAM();
  // busy blocks a second save until a validation failure or a result handler clears it. connecting
  // stops a second worker thread from starting its network call while one is running.
  private boolean busy = false, connecting = false;
  private int lastState = -1;
  private RadioButton viewType01Radio, viewType02Radio;
  private LinearLayout selectLayout, ipOrLabelLayout;


  // Order matters. loadDevice asks the activity registered in AppContext for the index, so that
  // activity must register before its layout builds this view. initViews then relies on device
  // already being filled.
  public BasicConfig(Context context, AttributeSet set) {
    super(context, set);
    rootView = LayoutInflater.from(context).inflate(R.layout.layout_home_deviceslist_basicsetting, null);
    this.addView(rootView);
    this.context = context;
    this.deviceStore = P2PDeviceDb.getInstance(this.context);
    logic = Logic.instance();
    // Registered so the activity can call back into this panel later.
    AppContext.getInstance().setBasicConfig(this);
    loadDevice();
    initViews();
  }

  // Scans the whole list and copies every entry whose index matches. With duplicate indices the
  // last match wins; with none, device keeps its empty defaults.
  private void loadDevice() {
    int deviceIndex = AppContext.getInstance().getDeviceSettingActivity().getDeviceIndex();
    deviceList = DeviceManager.getInstance().getDevices2();
    for (DeviceConfig dev : deviceList) {
      if (dev.getDeviceIndex() == deviceIndex) {
        device.copyFrom(dev);
      }
    }
    if (device != null) {
      // A separate copy, so later edits written into device do not reach this snapshot.
      originalDevice = new DeviceConfig();
      originalDevice.copyFrom(device);
    }
  }

  // Fills the fields for display only; the radios start disabled and enableEditing unlocks them.
  // Device type 0 shows the ip group, type 1 the p2p group and type 2 the label group. Types 0 and
  // 2 also show the shared port and user group.
  private void initViews() {
    nameEdit = (EditText) findViewById(R.id.device_setting_et_name);
    p2pLayout = (LinearLayout) findViewById(R.id.device_setting_p2p);
    ipLayout = (LinearLayout) findViewById(R.id.device_setting_ip);
    labelLayout = (LinearLayout) findViewById(R.id.device_setting_label);
    selectLayout = (LinearLayout) findViewById(R.id.device_setting_select);

    p2pEdit = (EditText) findViewById(R.id.device_setting_etp2p);
    ipEdit = (EditText) findViewById(R.id.device_setting_etip);
    labelEdit = (EditText) findViewById(R.id.device_setting_etlabel);
    ipOrLabelLayout = (LinearLayout) findViewById(R.id.device_setting_iporlabel);
    portEdit = (EditText) findViewById(R.id.device_setting_etport);
    usernameEdit = (EditText) findViewById(R.id.device_setting_etusername);
    passwordEdit = (EditText) findViewById(R.id.device_setting_et_password);

    viewType01Radio = (RadioButton) findViewById(R.id.home_adddevice_viewtype_01);
    viewType02Radio = (RadioButton) findViewById(R.id.home_adddevice_viewtype_02);

    nameEdit.setText(device.getMac());
    // If getMac() returns null, the length call throws, and the catch lets initialisation carry
    // on.
    try {
      nameEdit.setSelection(device.getMac().length());
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Level 0 checks the first radio; any other level checks the second.
    viewType01Radio.setChecked(device.getLevel() == 0);
    viewType02Radio.setChecked(device.getLevel() != 0);

    viewType01Radio.setEnabled(false);
    viewType02Radio.setEnabled(false);

    if (device.getDeviceType() == 0) {
      Logger.i("dev-20160913", "IP直连设备");
      ipLayout.setVisibility(View.VISIBLE);
      p2pLayout.setVisibility(View.GONE);
      labelLayout.setVisibility(View.GONE);
      ipOrLabelLayout.setVisibility(View.VISIBLE);
      // The ip field shows getModel() and the port field shows getIp(). doSave uses them the same
      // way: the port text is stored with setIp, and the login address comes from getModel.
      ipEdit.setText(device.getModel());
      portEdit.setText(device.getIp());
      usernameEdit.setText(device.getUserName());
    } else if (device.getDeviceType() == 1) {
      Logger.i("dev-20160913", "P2P直连设备");
      ViewGroup.LayoutParams params = selectLayout.getLayoutParams();
      // Cuts the selection block to three fifths of its layout height with integer math, e.g. 250
      // px becomes 750 / 5 = 150 px.
      int height = (params.height) * 3 / 5;
      params.height = height;
      selectLayout.setLayoutParams(params);

      p2pEdit.setText(device.getUuid());
      ipLayout.setVisibility(View.GONE);
      p2pLayout.setVisibility(View.VISIBLE);
      labelLayout.setVisibility(GONE);
      ipOrLabelLayout.setVisibility(View.GONE);
    } else if (device.getDeviceType() == 2) {
      Logger.i("dev-20160913", "域名设备");
      labelEdit.setText(device.getDomain());
      portEdit.setText(device.getIp());
      usernameEdit.setText(device.getUserName());
      ipLayout.setVisibility(GONE);
      p2pLayout.setVisibility(GONE);
      labelLayout.setVisibility(VISIBLE);
      ipOrLabelLayout.setVisibility(VISIBLE);
    }
    passwordEdit.setText(device.getPassword());

    // Single-channel devices have no password field.
    if (device.getChannelCount() == 1) {
      passwordEdit.setVisibility(View.GONE);
    }
  }

  // Called once from the activity's handler after creation. It makes the name, the radios and (for
  // multi-channel devices) the password editable, refilling each from device. Port and user become
  // editable only for types 0 and 2; the p2p, ip and label fields stay as initViews left them.
  public void enableEditing() {

    nameEdit.setText(device.getMac());
    try {
      nameEdit.setSelection(device.getMac().length());
    } catch (Exception e) {
      e.printStackTrace();
    }

    setEditTextEnabled(nameEdit,true);
    viewType01Radio.setEnabled(true);
    viewType02Radio.setEnabled(true);

    /**密码是否可编辑*/
    if (device.getChannelCount() == 1) {
      passwordEdit.setVisibility(View.GONE);
    } else {
      passwordEdit.setVisibility(View.VISIBLE);
      setEditTextEnabled(passwordEdit,true);
      passwordEdit.setText(device.getPassword());
    }

    /**其他设定是否可编辑*/
    if (device.getDeviceType() == 0 || device.getDeviceType() == 2) {
      Logger.i("dev-20160913", "IP直连设备||域名设备");
      setEditTextEnabled(usernameEdit,true);
      setEditTextEnabled(portEdit,true);
      portEdit.setVisibility(VISIBLE);
      usernameEdit.setText(device.getUserName());
      portEdit.setText(device.getIp());
    }
  }

  // Switches focus, touch focus, long-click and enabled together, so a locked field cannot take
  // focus or open its text menu. enableEditing uses it to unlock fields and checkResultHandler
  // uses it to lock them again.
  public void setEditTextEnabled(EditText ed, boolean flag) {
    ed.setFocusable(flag);
    ed.setFocusableInTouchMode(flag);
    ed.setLongClickable(flag);
    ed.setSelected(flag);
    ed.setEnabled(flag);
  }
  public void save() {
    doSave();
  }

  // Compares only the name (trimmed on both sides) and the password (exactly) against device;
  // other fields are ignored. A password difference returns true at once. Example: a stored name
  // "Cam" and a typed " Cam " count as unchanged.
  public boolean hasChanges() {
    boolean b = !(device.getMac().trim().equals(nameEdit.getText().toString().trim()));
    if (!(device.getPassword().equals(passwordEdit.getText().toString()))) {
      return true;
    }
    return b;
  }

  // Does nothing until a save has shown a dialog.
  public void dismissProgress() {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
  }

  // Validates the fields for the device's type and writes them into device as it goes. It then
  // rejects a name that another index already uses, shows a progress dialog and starts a worker
  // thread. Each early return clears busy so the user can try again.
  private void doSave() {
    if (!busy) {
      busy = true;
      // dev is the same object as device, not a copy. The setters below change device directly,
      // even when a later check rejects the save.
      DeviceConfig dev = device;
      dev.setLevel(0);
      if (viewType02Radio.isChecked()) {
        dev.setLevel(1);
      }
      if (dev.getDeviceType() == 1) {
        // The emptiness tests compare with "" exactly, so text made only of spaces passes.
        if (nameEdit.getText().toString().equals("") || p2pEdit.getText().toString().equals("")) {
          Toast.makeText(context, R.string.alertMsg63, Toast.LENGTH_SHORT).show();
          busy = false;
          Logger.i("dev_20161014", "P2P");
          return;
        }
        dev.setMac(nameEdit.getText().toString());
        dev.setPassword(passwordEdit.getText().toString());
        loginParam.protocol = 1;
        // The p2p login uses the stored uuid, not the text in p2pEdit.
        loginParam.ip = dev.getUuid();
        loginParam.pwd = passwordEdit.getText().toString();
      } else if (dev.getDeviceType() == 0) {
        if (nameEdit.getText().toString().equals("") || ipEdit.getText().toString().equals("")) {
          Toast.makeText(context, R.string.alertMsg63, Toast.LENGTH_SHORT).show();
          busy = false;
          Logger.i("dev_20161014", "iP");
          return;
        }
        if (usernameEdit.getText().toString().equals("")) {
          Toast.makeText(context, R.string.alertMsg65, Toast.LENGTH_SHORT).show();
          busy = false;
          Logger.i("dev_20161014", "iP");
          return;
        }
        if (portEdit.getText().toString().equals("")) {
          Toast.makeText(context, R.string.alertMsg64, Toast.LENGTH_SHORT).show();
          busy = false;
          Logger.i("dev_20161014", "iP");
          return;
        }
        dev.setMac(nameEdit.getText().toString());
        dev.setIp(portEdit.getText().toString());
        dev.setUserName(usernameEdit.getText().toString());
        dev.setPassword(passwordEdit.getText().toString());

        loginParam.protocol = 0;
        loginParam.ip = dev.getModel();
        // 0 is passed as the fallback when the port text is not a number.
        loginParam.port = HandlerUtils.parseInt(portEdit.getText().toString(), 0);
        loginParam.user = usernameEdit.getText().toString();
        loginParam.pwd = passwordEdit.getText().toString();
      } else if (dev.getDeviceType() == 2) {
        if (nameEdit.getText().toString().equals("") || labelEdit.getText().toString().equals("")) {
          Toast.makeText(context, R.string.alertMsg2, Toast.LENGTH_SHORT).show();
          busy = false;
          Logger.i("dev_20161014", "domain");
          return;
        }
        if (usernameEdit.getText().toString().equals("")) {
          Toast.makeText(context, R.string.alertMsg65, Toast.LENGTH_SHORT).show();
          busy = false;
          Logger.i("dev_20161014", "domain");
          return;
        }
        if (portEdit.getText().toString().equals("")) {
          Toast.makeText(context, R.string.alertMsg64, Toast.LENGTH_SHORT).show();
          busy = false;
          Logger.i("dev_20161014", "domain");
          return;
        }

        dev.setMac(nameEdit.getText().toString());
        dev.setIp(portEdit.getText().toString());
        dev.setUserName(usernameEdit.getText().toString());
        dev.setPassword(passwordEdit.getText().toString());

        loginParam.protocol = 0;
        loginParam.ip = dev.getDomain();
        loginParam.port = HandlerUtils.parseInt(portEdit.getText().toString(), 0);
        loginParam.user = usernameEdit.getText().toString();
        loginParam.pwd = passwordEdit.getText().toString();
      }

      // Names must be unique across devices. A match with the same index is the device itself and
      // is allowed; a match with any other index stops the save.
      for (DeviceConfig d : deviceList) {
        if (d.getMac().equals(dev.getMac())) {
          if (d.getDeviceIndex() != dev.getDeviceIndex()) {
            Toast.makeText(context, R.string.addDev_alertMsg1, Toast.LENGTH_SHORT).show();
            busy = false;
            return;
          }
        }
      }
      dev.setLevel(0);
      if (viewType02Radio.isChecked()) {
        dev.setLevel(1);
      }
      pendingDevice = dev;
      device = dev;
      progressDialog = ProgressDialog.show(context, getResources().getString(R.string.HUDTitle), getResources()
          .getString(
              R.string.HUDMsg1));
      // Single-channel type 1 devices are renamed through RemoteApi, and only when the network
      // mode is 0; in any other mode the save fails at once. All other devices are first checked
      // with Logic, then modified.
      if (dev.getDeviceType() == 1 && dev.getChannelCount() == 1) {
        if (AppSettings.getInstance(context).getNetworkMode() == 0) {
          new Thread() {
            @Override
            public void run() {
              // Another save's thread may still be running; if so, this thread does nothing, and
              // busy stays set until that earlier thread's result arrives.
              if (!connecting) {
                connecting = true;
                RemoteApi.renameDevice(device, saveResultHandler);
                connecting = false;
              }
            }
          }.start();
        } else {
          progressDialog.dismiss();
          busy = false;
          Toast.makeText(context, getResources().getString(R.string.toast_save_failed), Toast.LENGTH_SHORT).show();
        }
      } else {
        new Thread() {
          @Override
          public void run() {
            if (!connecting) {
              connecting = true;
              // A blocking call given 20000 as its limit, which is why it runs off the UI thread.
              LOGIC_DEVICE_STATE state = logic.checkDevice(loginParam, 20000);
              if (state.online) {
                device.setFirmware("1");
                // Stores the check's channel count as text in the port field, e.g. 4 channels
                // becomes "4".
                device.setPort("" + state.channels);
                DeviceManager.getInstance().modifyDevice2(device, checkResultHandler);
              } else {
                //设备连接不上，修改失败
                int error = state.error;
                // The check's error code becomes the message code, and checkResultHandler maps it
                // to a dialog.
                HandlerUtils.sendResult(checkResultHandler, error);
              }
              connecting = false;
            }
          }
        }.start();
      }
    }
    Logger.i("dev_20161014", lastState + "||");
  }

  // Created during construction, so it handles messages on the UI thread. Code 0 locks the fields,
  // refills them from device and closes the settings screen. Codes 1, -1, -2, -3, -4 and any other
  // value each show an error dialog and leave the fields editable for another try.
  private Handler checkResultHandler = new Handler() {
    @Override
    public void handleMessage(Message message) {
      // Never null here, because doSave shows the dialog before starting the thread.
      progressDialog.dismiss();
      busy = false;
      final int what = message.what;
      if (what == 0) {
        Toast.makeText(context, R.string.alertMsg7, Toast.LENGTH_SHORT).show();
        viewType01Radio.setEnabled(false);
        viewType02Radio.setEnabled(false);
        setEditTextEnabled(nameEdit,false);
        nameEdit.setText(device.getMac());
        try {
          nameEdit.setSelection(device.getMac().length());
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (device.getChannelCount() == 1) {
          passwordEdit.setVisibility(View.GONE);
        } else {
          passwordEdit.setVisibility(View.VISIBLE);
          setEditTextEnabled(passwordEdit,false);
          passwordEdit.setText(device.getPassword());
        }
        if (device.getDeviceType() == 0 || device.getDeviceType() == 2) {
          Logger.i("dev-20160913", "IP直连设备");
          setEditTextEnabled(portEdit,false);
          portEdit.setText(device.getIp());
          setEditTextEnabled(usernameEdit,false);
          usernameEdit.setText(device.getUserName());
        }
        AppContext.getInstance().getDeviceSettingActivity().closeSettings();
      } else if (1 == what) {
        Log.d("CamClient", "连接超时"+" state = "+what);
        showErrorDialog(R.string.playerview_detailtext_devTimeout);
      }else if(-1 == what){
        Log.d("CamClient", "不需要特别区分的错误，都归这里"+" state = "+what);
        showErrorDialog(R.string.unknown_error);
      }else if(-2 == what){
        Log.d("CamClient", "网络错误"+" state = "+what);
        showErrorDialog(R.string.playerview_detailtext_networkErrors);
      }else if(-3 == what){
        Log.d("CamClient", "用户名密码错误"+" state = "+what);
        showErrorDialog(R.string.playerview_detailtext_pwdError);
      }else if(-4 == what){
        Log.d("CamClient", "用户被锁定"+" state = "+what);
        showErrorDialog(R.string.playerview_detailtext_devLock);
      }else{
        Log.d("CamClient", "未知"+" state = "+what);
        showErrorDialog(R.string.unknown_error);
      }
    }
  };

  // Result of RemoteApi.renameDevice. 0 stores the device locally. Any other value restores the
  // name from originalDevice and shows a toast.
  private Handler saveResultHandler = new Handler() {
    @Override
    public void handleMessage(Message message) {
      progressDialog.dismiss();
      busy = false;
      if (message.what == 0) {
        deviceStore.addDevice(device);
      } else {
        device.copyFrom(originalDevice);
        nameEdit.setText(device.getMac());
        try {
          nameEdit.setSelection(device.getMac().length());
        } catch (Exception e) {
          e.printStackTrace();
        }
        Toast.makeText(context, getResources().getString(R.string.toast_save_failed), Toast.LENGTH_SHORT).show();
      }
    }
  };

  // Code 0 adds device to the local store; any other value shows the save-failed toast.
  private Handler storeResultHandler = new Handler() {
    @Override
    public void handleMessage(Message message) {
      if (message.what == 0) {
        P2PDeviceDb.getInstance(context).addDevice(device);
      } else {
        Toast.makeText(context, getResources().getString(R.string.toast_save_failed), Toast.LENGTH_SHORT).show();
        Logger.i("dev-20160914 ", "保存失败");
      }
    }
  };

  // The OK button only logs before the dialog closes. Any exception from building or showing the
  // dialog is caught and printed.
  private void showErrorDialog(int res) {
    try {
      if (context != null) {
        new AlertDialog.Builder(context).setTitle(R.string.alertTitle).setMessage(res).setPositiveButton(R.string.alertOK,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                Logger.i("dev-20160914 ", "showAlertDialog");
              }
            }).show();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
