/*
 * Lets the user add a peer-to-peer device by typing or scanning its name, id and password, then
 * either binding it through the server or probing it directly. Scanned QR text goes to one of
 * three static parsers, chosen by product type and the shape of the code, which fill the id and
 * password fields. On submit the form is validated and checked against existing devices, and then
 * a worker thread either calls RemoteApi.bindDevice with addDeviceHandler and checkDeviceHandler
 * or probes the device with Logic.checkDevice. Successful adds and probe failures end at
 * loginHandler, which on success registers the device with the server and closes the screen with
 * result 2. The busy and connecting flags and pendingDevice are shared between the UI thread, the
 * handlers and these workers.
 */
package com.valbevan.vssmobile.home;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.LOGIC_DEVICE_LOGIN_PARAM;
import com.valbevan.mobilelogic.LOGIC_DEVICE_STATE;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.common.ProductType;
import com.valbevan.vssmobile.database.P2PDeviceDb;
import com.valbevan.vssmobile.database.PushSettingDb;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.DeviceCommand;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.server.RemoteApi;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppEnv;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.Logger;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AddP2PDeviceActivity extends BaseActivity {
	
	private Logic logic;
	private PushSettingDb deviceStore;
	private P2PDeviceDb deviceManager;
	private ViewClickListener clickListener = null;
	private DeviceUINavigationBar navigationBar = null;
	private AppSettings settings;
	private View hideLayout = null;
	ProgressDialog progressDialog = null;
	private EditText devNameEdit = null;
	private EditText devUuidEdit = null;
	private EditText passwordEdit = null;
	private ImageView qrCodeImage = null;
	/**
	 * Device built by submitAddDevice. The handlers and worker threads read it later, so it is set
	 * before any worker starts.
	 */
	DeviceConfig pendingDevice = null;
	/**
	 * Reused across submits: protocol, ip and pwd are overwritten on every submit before any probe
	 * reads them.
	 */
	LOGIC_DEVICE_LOGIN_PARAM loginParam = new LOGIC_DEVICE_LOGIN_PARAM();
	/**
	 * busy blocks repeat submits until a handler or an early validation exit clears it. connecting
	 * stops a second worker from running the bind or probe while one is active.
	 */
	private boolean busy = false;
	private boolean connecting = false;
	
	/**
	 * Static, so the value outlives a single instance of this screen. Scanning sets it, but
	 * submitAddDevice recomputes it from the product type every time.
	 */
	private static int useCloudMode = 1;// 1-通过服务器绑定，0-直接检测设备

	/**
	 * Marker substrings, compared case-insensitively, that send a scanned code to parseP2PCode.
	 */
	private static String ltDomainMarker = "www.qr-vendor.example";
	private static String hikvisionDomainMarker = "www.hikvision.com";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		logic = Logic.instance();
		deviceManager = P2PDeviceDb.getInstance(this);
		settings = AppSettings.getInstance(this);
		deviceStore = PushSettingDb.getInstance(this);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_addp2pdevice);
		clickListener = new ViewClickListener();

		this.navigationBar = (DeviceUINavigationBar) this.findViewById(R.id.navigation_addp2pdevice);
		this.hideLayout = this.findViewById(R.id.home_addp2pdevice_hide_layout);
		this.devNameEdit = (EditText) this.findViewById(R.id.home_addp2pdevice_p2p_devname);
		this.devUuidEdit = (EditText) this.findViewById(R.id.home_addp2pdevice_p2p_devuuid);
		this.passwordEdit = (EditText) this.findViewById(R.id.home_addp2pdevice_p2p_passwd);
		this.qrCodeImage = (ImageView) this.findViewById(R.id.home_addp2pdevice_p2p_2code);

		this.navigationBar.getBtn_left().setOnClickListener(new NavClickListener());
		this.navigationBar.getBtn_right().setOnClickListener(new NavClickListener());
		this.hideLayout.setOnClickListener(this.clickListener);
		this.qrCodeImage.setOnClickListener(this.clickListener);
		
		// Suggests a default name padded to two digits, e.g. device number 3 gives "Device 03".
		String name  = String.format("Device %02d",P2PDeviceDb.nextDeviceNo());
		this.devNameEdit.setText(name);
	}
	
	private class NavClickListener implements View.OnClickListener {
        
        @Override
        public void onClick(View view) {
            // Tag 1 closes the screen and tag 2 submits. Any other value is ignored.
            switch (HandlerUtils.toInt(view.getTag(), 0))
            {
                case 1:
                    AddP2PDeviceActivity.this.finish();
                    break;  
                case 2:
                    AddP2PDeviceActivity.this.submitAddDevice();
                    break;
                default: break;
            }
        }
	}
	
	private class ViewClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.home_addp2pdevice_hide_layout:
				InputMethodManager inputMM = (InputMethodManager) AddP2PDeviceActivity.this.getSystemService(INPUT_METHOD_SERVICE);
				// Tapping the background area hides the soft keyboard.
				inputMM.hideSoftInputFromWindow(AddP2PDeviceActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case R.id.home_addp2pdevice_p2p_2code:
				Intent intent = new Intent();
				intent.setClass(AddP2PDeviceActivity.this, CaptureActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 1 is the one matched in onActivityResult.
				startActivityForResult(intent, 1);
				break;
			}
		}
	}
	
	/**
	 * Final stage of an add attempt. msg.what 0 means success; the other values come from the
	 * probe's error code or from the add call and pick the toast. The logged text marks 1 as a
	 * timeout, -3 as a wrong password and -4 as a locked device, while -2, -1 and any unknown code
	 * all share the generic failure message.
	 */
	private Handler loginHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Cleared first so that the user can retry after any outcome.
			busy = false;

			progressDialog.dismiss();
			if (msg.what == 0) {
				Logger.i("jhk_20161018", "成功-" + msg.what);
				Toast.makeText(AddP2PDeviceActivity.this,
						R.string.alertMsg62, Toast.LENGTH_SHORT).show();
				// Registers the new id with the server before closing. Result code 2 tells the
				// calling screen that a device was added.
				registerDevice(pendingDevice.getUuid());
				
				setResult(2);
				finish();
			} else if (msg.what == 1) {
				Logger.i("jhk_20161018", "网络连接超时-" + msg.what);
				Toast.makeText(AddP2PDeviceActivity.this,
						R.string.playerview_detailtext_devTimeout,
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == -2) {
				Logger.i("jhk_20161018", "网络连接失败-" + msg.what);
				Toast.makeText(AddP2PDeviceActivity.this,
						R.string.alertMsg5, Toast.LENGTH_SHORT).show();
			} else if (msg.what == -3) {
				Logger.i("jhk_20161018", "密码错误-" + msg.what);
				Toast.makeText(AddP2PDeviceActivity.this,
						R.string.alertMsg14, Toast.LENGTH_SHORT).show();
			} else if (msg.what == -4) {
				Logger.i("jhk_20161018", "设备锁定-" + msg.what);
				Toast.makeText(AddP2PDeviceActivity.this,
						R.string.alertMsg15, Toast.LENGTH_SHORT).show();
			} else if (msg.what == -1) {
				Logger.i("jhk_20161018", "不需要特别区分的错误-" + msg.what);
				Toast.makeText(AddP2PDeviceActivity.this,
						R.string.alertMsg5, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AddP2PDeviceActivity.this,
						R.string.alertMsg5, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Receives the cloud bind result: 0 adds the device to the account's list under its typed name
	 * (loginHandler then closes the screen), -2 means the device is bound to another user, and
	 * anything else is a generic failure.
	 */
	private Handler addDeviceHandler = new Handler() {

		public void handleMessage(Message msg) {
			busy = false;

			progressDialog.dismiss();
			if (msg.what == 0) {
				DeviceManager.getInstance().addDevice2(pendingDevice, loginHandler);
			} else if (msg.what == -2) {
				Toast.makeText(AddP2PDeviceActivity.this,
						R.string.addDev_existOtherUser, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AddP2PDeviceActivity.this,
						R.string.alertMsg5, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Probes the device directly on a new thread with a 20000 ms timeout. This is the same check
	 * submitAddDevice runs inline when cloud mode is off.
	 */
	private Handler checkDeviceHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			new Thread() {

				@Override
				public void run() {
					//使用logic.checkDevice判断设备是否在线
					LOGIC_DEVICE_STATE device = logic.checkDevice(loginParam, 20000);
					Logger.i("jhk_20170307", "添加设备返回值  online = " + device.online + "|| 断线错误码 error = " + device.error + "|| channels = " + device.channels);
					if (device.online) {
						//在线，走添加流程
						pendingDevice.setFirmware("1");
						// The probe's channel count is stored as the port string, e.g. 4 channels
						// gives "4".
						pendingDevice.setPort(device.channels + "");
						DeviceManager.getInstance().addDevice2(pendingDevice, loginHandler);
					} else {
						// The probe's error code becomes msg.what for loginHandler.
						HandlerUtils.sendMessage(loginHandler, device.error);
					}
				}
			}.start();
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1, the QR scan, is handled. A scan that does not return RESULT_OK leaves
		// the fields unchanged.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String qrCode = bundle.getString("result");
				// res stays 0 unless a parser yields an id. A 0 left at the end triggers the
				// codeError toast below.
				int res = 0;
				
				//VSS_Laveiew_Mobile / VSS_Laview_Patrol,处理不同格式的二维码
				if (AppEnv.productType == ProductType.VSS_Laveiew_Mobile || AppEnv.productType == ProductType.VSS_Laview_Patrol) {
					
	            	// A code that contains either domain marker is read line by line, and its
	            	// second line becomes the id.
	            	if (qrCode.toUpperCase().indexOf(ltDomainMarker.toUpperCase()) != -1 || qrCode.toUpperCase().indexOf(hikvisionDomainMarker.toUpperCase()) != -1) {

	            		Map<String,Object> map = parseP2PCode(qrCode);
	            		
	            		if (map.containsKey("SN")) {
	            			this.devUuidEdit.setText(map.get("SN").toString());
	            			res = 1;
	            		}
	            		
	            		if (map.containsKey("VN")) {
	            			this.passwordEdit.setText(map.get("VN").toString());
	            		}
	            		useCloudMode = 1;
	            	}
	            	else if (qrCode.toUpperCase().indexOf("VN:") != -1 && qrCode.toUpperCase().indexOf("SN:") != -1) {
	            		
		            	// Example: "SN:ABC123;VN:pass" gives id ABC123 and password PASS, because
		            	// the password is uppercased.
		            	Map<String,Object> map = parseKeyValueCode(qrCode);
	            		
	            		if (map.containsKey("SN")) {
	            			this.devUuidEdit.setText(map.get("SN").toString());
	            			res = 1;
	            		}
	            		
	            		if (map.containsKey("VN")) {
	            			String password = HandlerUtils.getString("VN", map).toUpperCase();
	            			this.passwordEdit.setText(password);
	            		}
	            		useCloudMode = 1;
			        } 
	            	//VSS_Base处理
	            	else if (AppEnv.productType == ProductType.VSS_Base){
	            		String[] code = parseUuidPassword(qrCode);
	            		if (code != null && code.length >= 2) {
	            			this.devUuidEdit.setText(code[0]);
	            			this.passwordEdit.setText(code[1]);
	            			res = 1;
	            		}
	            		
	            		useCloudMode = 0;
	            	}
	            	else {
	            		// Any other code is taken whole as the id.
	            		this.devUuidEdit.setText(qrCode);
	            		useCloudMode = 1;
	            		res = 1;
	            	}
	            }
				//VSS_Base处理
				else if (AppEnv.productType == ProductType.VSS_Base){
					
					// Example: "x;;id:123;;pw:456" fills id 123 and password 456. A code with
					// fewer than three segments leaves res at 0.
					String[] code = parseUuidPassword(qrCode);
            		if (code != null && code.length >= 2) {
            			this.devUuidEdit.setText(code[0]);
            			this.passwordEdit.setText(code[1]);
            			res = 1;
            		}
            		
            		useCloudMode = 0;
				}
				else {
					this.devUuidEdit.setText(qrCode);
					res = 1;
					useCloudMode = 0;
				}
				
				if (0 == res) {
					// Duration 1 is Toast.LENGTH_LONG, and the vertical margin raises the toast by
					// 7% of the container height.
					Toast toast = Toast.makeText(this, R.string.codeError, 1);
					toast.setMargin(0, 0.07f);
					toast.show();
				}
			}
			break;
		}
	}
	
	/**
	 * Validates the form, builds pendingDevice, rejects duplicates and starts the add on a worker
	 * thread. busy stays true until a handler or an early exit clears it.
	 */
	private void submitAddDevice() {
		if (busy)
			return;
		busy = true;
		if (!this.devNameEdit.getText().toString().equals("")
				&& !this.devUuidEdit.getText().toString().equals("")) {
			DeviceConfig device;
			int flag = 1;
			
			this.devUuidEdit.getText().toString().length();
			// An id that contains a space is rejected before any device is built.
			int i = this.devUuidEdit.getText().toString().indexOf(" ");

			if (i != -1) {
				Toast.makeText(this, R.string.alertMsg50, Toast.LENGTH_SHORT).show();
				busy = false;
				return;
			}
			
			device = new DeviceConfig();
			device.setDeviceType(1);
			// The typed name is stored through setMac, and the duplicate check below compares
			// names through getMac.
			device.setMac(this.devNameEdit.getText().toString());
			device.setUuid(this.devUuidEdit.getText().toString());
			device.setPassword(this.passwordEdit.getText().toString());
			device.setUserName("genius");
			
			loginParam.protocol = 1;
			// The probe addresses the device by its id, which is carried in the ip field.
			loginParam.ip = this.devUuidEdit.getText().toString();
			loginParam.pwd = this.passwordEdit.getText().toString();
			
			// Overrides any mode that a scan set: only the two Laview products bind through the
			// server.
			if (AppEnv.productType == ProductType.VSS_Laview_Patrol || AppEnv.productType == ProductType.VSS_Laveiew_Mobile) {
				useCloudMode = 1;
			}else {
				useCloudMode = 0;
			}

			// 隐藏键盘
			InputMethodManager inputMM = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
			inputMM.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			Iterator<DeviceConfig> iterator = DeviceManager.getInstance().getDevices2()
					.iterator();
			while (iterator.hasNext()) {
				DeviceConfig exist = iterator.next();

				// A matching name or a matching id ends the loop with flag 0 and a toast. The
				// first match found decides which message is shown.
				if (exist.getMac().equals(device.getMac())) {
					Toast.makeText(this, R.string.addDev_alertMsg1,
							Toast.LENGTH_SHORT).show();
					busy = false;
					flag = 0;
					break;
				}

				if (exist.getUuid().equals(device.getUuid())) {
					if (!device.getUuid().equals("")) {
						Toast.makeText(this, R.string.addDev_alertMsg2,
								Toast.LENGTH_SHORT).show();
						busy = false;
						flag = 0;
						break;
					}
				}
			}

			if (flag == 1) {
				pendingDevice = device;
				// The mode flag is stored in the device's channel count.
				pendingDevice.setChannelCount(useCloudMode);
				if (!connecting) {
					progressDialog = ProgressDialog.show(AddP2PDeviceActivity.this,
							this.getResources().getString(R.string.HUDTitle),
							this.getResources().getString(R.string.HUDMsg1));
					
					new Thread() {

						@Override
						public void run() {
							if (!connecting) {
								connecting = true;
								if (useCloudMode ==1) {
									// In cloud mode, both handlers are handed to the server bind
									// call, and empty strings fill its three middle parameters.
									RemoteApi.bindDevice(pendingDevice.getUuid(), pendingDevice.getPassword(), "", "", "", addDeviceHandler, checkDeviceHandler);
									
								} else {
									//使用logic.checkDevice判断设备是否在线
									LOGIC_DEVICE_STATE device = logic.checkDevice(loginParam, 20000);
									Logger.i("jhk_20170307", "添加设备返回值  online = " + device.online + "|| 断线错误码 error = " + device.error + "|| channels = " + device.channels);
									// Direct mode runs the same probe as checkDeviceHandler, but
									// inline on this worker thread.
									if (device.online) {
										//在线，走添加流程
										pendingDevice.setFirmware("1");
										pendingDevice.setPort(device.channels + "");
										
										if (pendingDevice!=null) {
											// 有设备信息，再登录
											Logger.i("jhk_20161018", "登录成功-" + device);
											DeviceManager.getInstance().addDevice2(pendingDevice, loginHandler);
										}
										
									} else {
										HandlerUtils.sendMessage(loginHandler, device.error);
									}
								}
								// Reset once the bind call or the probe returns, so that the next
								// submit can start a worker.
								connecting = false;
							}
						}
					}.start();
				}
			}
			else
				return;
		} else {
			// A name and an id are both required.
			Toast.makeText(this, R.string.alertMsg2, Toast.LENGTH_SHORT).show();
			busy = false;
		}
	}
	
	//解析 key:value; 格式的二维码
	public static Map<String,Object> parseKeyValueCode(String qrCode)
	{
		// Returns an empty map for any other product. Each ';'-separated part is split on ':' and
		// only its first two pieces are used, so "SN:a:b" maps SN to a. Keys are uppercased and
		// values are kept as they are.
		Map<String,Object> map = new HashMap<String,Object>();
		if (AppEnv.productType == ProductType.VSS_Laveiew_Mobile || AppEnv.productType == ProductType.VSS_Laview_Patrol) {
			String [] array = qrCode.split(";");
			if (array.length > 0) {
				for (String string : array) {
					String [] temp = string.split(":");
					if (temp.length >= 2) {
						map.put(temp[0].toUpperCase(), temp[1]);
					}
				}
			}
		}
		return map;
	}
	
	//解析包含域名的多行二维码，第二行为SN号
	public static Map<String,Object> parseP2PCode(String qrCode)
	{
		Map<String,Object> map = new HashMap<String,Object>();
		
		if (qrCode.toUpperCase().indexOf(ltDomainMarker.toUpperCase(), 0) != -1 || qrCode.toUpperCase().indexOf(hikvisionDomainMarker.toUpperCase(), 0) != -1) {
			
			// The line separator is chosen from the text: \n alone, \r alone, or else \r\n. With
			// no line break at all, \r stays as the separator, the split yields one line, and the
			// map stays empty.
			String division = "\r";
			if (qrCode.indexOf("\n") != -1 && qrCode.indexOf("\r\n") == -1) {
				division = "\n";
			}else if (qrCode.indexOf("\r") != -1 && qrCode.indexOf("\r\n") == -1) {
				division = "\r";
			}else if (qrCode.indexOf("\r\n") != -1) {
				division = "\r\n";
			}
		
			String [] array = qrCode.split(division);
			if (array.length > 1) {
				// The whole second line becomes SN, and VN is always set to the same fixed value.
				// For example, "marker\nAB12" gives SN AB12.
				map.put("SN", array[1]);
				map.put("VN", "ABCDEF");
			}
		}
		return map;
	}
	
	//解析VSS_Base 二维码(以";;"分隔，第二段为uuid，第三段为密码)
	public static String [] parseUuidPassword(String content)
	{
		String[] ret = null;
		// Needs at least three ";;" segments and a ':' in the second one, otherwise it returns
		// null. A password segment without ':' gives an empty password.
		String[] contentValue1 = content.split(";;");
		if (contentValue1.length >= 3) {
			String[] uuid = contentValue1[1].split(":");
			String[] password = contentValue1[2].split(":");
			if (uuid.length > 1 && password.length >= 0) {
				ret = new String[2];
				ret[0] = uuid[1];
				if (password.length > 1) {
					ret[1] = password[1];
				}else {
					ret[1] = "";
				}
				
			}
		}
		return ret;
	}
	
	private void registerDevice(final String uuid)
	{
		final List<String> uuids = new ArrayList<String>();
		uuids.add(uuid);
		final DeviceCommand cmd = new DeviceCommand();

		String loginId;
		// Login type 0 uses the account id and sends login type 1. Any other type uses the
		// alternate id and sends 2.
		if (settings.getLoginType() == 0) {
			loginId = settings.getAccountId();
			cmd.setLoginType(1);
		} else {
			loginId = settings.getAlternateId();
			cmd.setLoginType(2);
		}

		cmd.setLoginId(loginId);
		cmd.setToken(AppConfig.token);
		// The request runs off the UI thread. Only a return of 0 sets the push setting for this id
		// to 0; failures are ignored.
		new Thread() {
			
			@Override
			public void run()
			{
				int ret = RemoteApi.postOpenApi(cmd, uuids, "mobiledevice.registerEx");
				
				if (0 == ret) {
					// 更新设备推送状态
					deviceStore.setPushOpen(uuid, 0);
				}
			}
		}.start();
	}
}
