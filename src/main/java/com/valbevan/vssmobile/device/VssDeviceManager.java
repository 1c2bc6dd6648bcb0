/*
 * Implements device management over the mobilelogic library. It keeps an in-memory device list
 * guarded by devicesLock. That list is persisted to P2PDeviceDb when a user name is set, or to
 * DeviceInfoDbManager otherwise, and each device is registered with DevicesManager using a login
 * parameter built from its type. login2 loads the cached list, registers those devices, and then
 * logs into VSS on a worker thread. A successful login leads through onVssLogin to getDevices, and
 * onGetDevices then diffs the cloud list into the local one, notifies listeners and push, and
 * releases queued refresh callbacks. Add, modify and delete run on background threads: when logged
 * in they call the server first, then update the list, storage and DevicesManager, and report
 * through a Handler.
 */
package com.valbevan.vssmobile.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.valbevan.mobilelogic.DevicesManager;
import com.valbevan.mobilelogic.LOGIC_DEVICE_LOGIN_PARAM;
import com.valbevan.mobilelogic.LOGIC_DEVICE_STATE;
import com.valbevan.mobilelogic.LOGIC_SERVER_STATE;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.VSS_LOGIN_PARAM;
import com.valbevan.mobilelogic.VSS_RESULT;
import com.valbevan.mobilelogic.VssDeviceListener;
import com.valbevan.mobilelogic.VssManager;
import com.valbevan.mobilelogic.VssManagerListener;
import com.valbevan.vssmobile.database.DeviceInfoDbManager;
import com.valbevan.vssmobile.database.P2PDeviceDb;
import com.valbevan.vssmobile.media.MediaStorage;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.push.PushInitializer;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.BitmapLoader;
import com.valbevan.vssmobile.utils.ConfigParser;
import com.valbevan.vssmobile.utils.HandlerUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VssDeviceManager extends DeviceManager implements LogicListener,
		VssDeviceListener, VssManagerListener {

	/**
	 * new String() yields a distinct object used only as a monitor. devicesLock guards devices and
	 * every DeviceConfig inside it.
	 */
	private String devicesLock 		= new String();
	private List<DeviceConfig> devices 	= new ArrayList();//(如果是登录用户，则存储在P2PDevice数据库中，同步到服务器，如果是未登录用户，则保存在DeviceInfo数据库中)

	private Context context;

	/**
	 * pendingLock guards fetchingDevices and pendingCallbacks together, so checking for an
	 * in-flight fetch and queuing a callback happen atomically.
	 */
	private String pendingLock 			= new String();
	/**
	 * True from the moment getDevices is requested until onGetDevices finishes, so overlapping
	 * refreshDevices calls share one request instead of sending several.
	 */
	private boolean fetchingDevices 	= false;
    private List<Handler> pendingCallbacks = new ArrayList();

	private String session;
	private String userName;
	private String password;

	// 用户登陆验证完成 0是成功 非0失败 走获取设备列表流程
	@Override
	public void onVssLogin(int didWsrr) {
		try {
			// Only a successful login starts the fetch. The flag is set before the request under
			// the lock, so a concurrent refreshDevices just queues its callback.
			if (0 == didWsrr) {
				synchronized (pendingLock) {
					fetchingDevices = true;
					// 等待获得设备列表结果
					VssManager.instance().getDevices(session, 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取设备列表结果 0是成功 非0失败 走设备列表同步流程
	@Override
	public void onGetDevices(String configJSON, int err) {
		try {
			try {
				JSONArray array = new JSONArray(configJSON);
				// If the first element of the reply carries state -3, a nonzero error is
				// overridden to success. For example, err 7 with a reply whose first object has
				// state -3 proceeds to syncDevices with err 0.
				if (array.length() > 0 && ((JSONObject) array.get(0)).getInt("state") == -3) {
					err = 0;	// state 为 -3 时按成功处理
				}
			} catch (JSONException e1) {
				// 不是 JSON 数组时保留原错误码
			}

			if (err == 0) {
				// syncDevices fills these lists with copies of the affected configs, so later
				// listeners and push updates cannot touch the live list.
				ArrayList<DeviceConfig> added = new ArrayList();	//store copy
                ArrayList<DeviceConfig> removed = new ArrayList();	//store copy
				ArrayList<DeviceConfig> changed = new ArrayList();	//store copy
				syncDevices(configJSON, added, removed, changed);
				// Listeners hear only about membership changes. A sync that changes only passwords
				// or MACs still updates push configs but sends no onSyncCloudChanged.
				if (!added.isEmpty() || !removed.isEmpty()) {
					ListenerManager.getInstance().onSyncCloudChanged(added, removed);
				}
				if (added.size() > 0) {
					List<String> uuidList = new ArrayList();
					for (DeviceConfig device : added) {
						uuidList.add(device.getUuid());
					}
					PushInitializer.updateDeviceList(uuidList, 0, context);	//添加设备推送
				}
				if (removed.size() > 0) {
					List<String> uuidList = new ArrayList();
					for (DeviceConfig device : removed) {
						uuidList.add(device.getUuid());
					}
					PushInitializer.updateDeviceList(uuidList, 1, context);	//删除设备推送
				}
				if (changed.size() > 0) {
					PushInitializer.updateDeviceConfigs(changed, context);	//更新设备推送
				}
			}

			// 通知登录流程可以结束
			synchronized ( pendingLock ) {
                // Every queued Handler receives the same err, including a nonzero one when the
                // fetch failed. Clearing the queue and resetting the flag lets the next
                // refreshDevices send a fresh request.
                if (pendingCallbacks != null) {
                	//可能存在多个回调,因此需要依次发送
                    for (Handler handler : pendingCallbacks) {
                    	HandlerUtils.sendResult(handler, err);
                    }
                    pendingCallbacks.clear();
                }
				fetchingDevices = false;
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAddDevice(int did) {
	}

	@Override
	public void onModifyDevice(int did) {
	}

	@Override
	public void onDeleteDevice(int did) {
	}

	@Override
	public void onUploadFavorites(int did) {
	}

	@Override
	public void onDownloadFavorites(String cmd, int did) {
	}

	@Override
	public void onServerStateChange(LOGIC_SERVER_STATE info) {
	}

	@Override
	public void onDeviceStateChange(int did, LOGIC_DEVICE_STATE state) {
		// Reuses stored fields as live state. When the device is online, port holds the channel
		// count and firmware is set to "1"; when offline, firmware is "0". For example, 4 channels
		// online stores port "4" and firmware "1", and the change is then persisted.
		try {
			synchronized ( devicesLock ) {
				DeviceConfig config = findDeviceByDid(did);
				if ( config != null ) {
					if ( state.online ) {
						config.setPort("" + state.channels);
						config.setFirmware("1");
					}
					else {
						config.setFirmware("0");
					}
					saveDevice(config);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Which store is used is decided by isLoggedIn at the moment of the call, so it follows
	 * whichever user name is currently set.
	 */
	private void saveDevice(DeviceConfig config) {
        if (isLoggedIn())
            com.valbevan.vssmobile.database.P2PDeviceDb.getExistingInstance().updateDevice(config);
        else
        	DeviceInfoDbManager.updateDevice(config);
    }

    /**
     * Inserts into the current store and returns the new device id as a string, which becomes the
     * key for DevicesManager and later lookups.
     */
    private String serializeDevice(DeviceConfig config) {
        return isLoggedIn() ? P2PDeviceDb.getExistingInstance().addDevice(config) : DeviceInfoDbManager.insertDevice(config);
    }

    /**
     * A device id that is not numeric is parsed to -1 before removal.
     */
    private void deleteStoredDevice(String deviceId) {
        if (isLoggedIn())
        	com.valbevan.vssmobile.database.P2PDeviceDb.getExistingInstance().removeDeviceById(HandlerUtils.parseInt(deviceId, -1));
        else
        	DeviceInfoDbManager.deleteDevice(HandlerUtils.parseInt(deviceId, -1));
    }

	/**
	 * Returns a new list of copies sorted by MAC, so callers never hold the live objects. A null
	 * input gives an empty list.
	 */
	private ArrayList<DeviceConfig> copySortedDevices(List<DeviceConfig> devices) {
		ArrayList<DeviceConfig> result = new ArrayList<DeviceConfig>();
		ArrayList<DeviceConfig> ary = new ArrayList<DeviceConfig>();
		if (devices != null) {
			Iterator<DeviceConfig> itr = devices.iterator();
			while (itr.hasNext()) {
				DeviceConfig device = itr.next();
				DeviceConfig newc = new DeviceConfig();
				newc.copyFrom(device);
				ary.add(newc);
			}

			//按照mac升序
			for (int i = 0; i < ary.size() - 1; i++) {
				for (int j = 0; j < ary.size() - 1 - i; j++) {
					String mac1 = ary.get(j).getMac();
					String mac2 = ary.get(j + 1).getMac();
					if (mac1.compareTo(mac2) > 0) {
						DeviceConfig device = ary.get(j);
						ary.set(j, ary.get(j + 1));
						ary.set(j + 1, device);
					}
				}
			}
			
			if (result != null) {
				result.clear();
				result.addAll(ary);
			}

		}
		return result;
	}

	// 按设备类型构造登录参数
	private LOGIC_DEVICE_LOGIN_PARAM buildLoginParam(DeviceConfig device)
	{
		LOGIC_DEVICE_LOGIN_PARAM param 	= new LOGIC_DEVICE_LOGIN_PARAM();

		// Type 1 and any unknown type connect by UUID with protocol 1, port 0 and an empty user.
		// Types 0 and 2 use protocol 0 with a host taken from model (type 0) or domain (type 2).
		// The port is parsed from the ip field, so an ip field of "abc" yields port 8000.
		if (device.getDeviceType() == 1) {
			param.protocol = 1;
			param.ip = device.getUuid();
			param.port = 0;
			param.user = "";
			param.pwd = device.getPassword();
		} else if (device.getDeviceType() == 0) {
			param.protocol = 0;
			param.ip = device.getModel();
			param.port = HandlerUtils.parseInt(device.getIp(), 8000);
			param.user = device.getUserName();
			param.pwd = device.getPassword();
		} else if (device.getDeviceType() == 2) {
			param.protocol = 0;
			param.ip = device.getDomain();
			param.port = HandlerUtils.parseInt(device.getIp(), 8000);
			param.user = device.getUserName();
			param.pwd = device.getPassword();
		} else {
			param.protocol = 1;
			param.ip = device.getUuid();
			param.port = 0;
			param.user = "";
			param.pwd = device.getPassword();
		}

		return param;
	}

	@Override
	public void init(Context context) {
		this.context = context;
	}

	@Override
	public void login2(final String session, final String userName, final String password, final Handler handler) {

		// Clears DevicesManager and the in-memory list first, so devices from a previous session
		// are not kept. It also blanks the credentials before the new ones are assigned.
		logout();

		this.userName = userName;
		this.password = password;
		this.session = session;

		// Registering through ListenerManager is duplicate-checked, so repeated login2 calls do
		// not deliver events to this object twice.
		ListenerManager.getInstance().addLogicListener(this);
		ListenerManager.getInstance().addVssManagerListener(this);

		VssManager.instance().setDeviceListener(this);
        
        // 从缓存加载设备列表
        synchronized (devicesLock) {
			// isLoggedIn reflects the user name just assigned. An empty user loads from the local
			// DeviceInfo store, and a non-empty one loads from P2PDeviceDb.
			if (!isLoggedIn()) {
				devices = copySortedDevices(DeviceInfoDbManager.getAllDevices());
			} else {
				devices = copySortedDevices(P2PDeviceDb.getInstance(context).getDevices());
			}

		    for (DeviceConfig device : devices)
		    {
		        LOGIC_DEVICE_LOGIN_PARAM param = buildLoginParam(device);
                // Devices whose login parameter has no address are kept in the list but not
                // registered, so their deviceIndex stays as loaded.
                if (param.ip != null && !param.ip.isEmpty()) {
                    DevicesManager.instance().addDevice(device.getDeviceId(), param);
                    device.setDeviceIndex(DevicesManager.instance().getDid(device.getDeviceId()));
                }
            }
        }
        
		// The VSS login blocks for up to 30000 ms, so it runs off the caller's thread. Without a
		// user name the Handler gets 0 at once. The Handler only reports the login result; the
		// device list arrives later through onVssLogin and onGetDevices.
		new Thread() {
			@Override
			public void run() {
                int err = 0;
				if (isLoggedIn()) {
					VSS_LOGIN_PARAM param =new VSS_LOGIN_PARAM();
					param.user=VssDeviceManager.this.userName;
					param.pwd=VssDeviceManager.this.password;
					param.server="www.cloud-service.example";
					param.port=80;
					err = VssManager.instance().login(param, 30000);
				}

				HandlerUtils.sendResult(handler, err);
			}
		}.start();
	}

	@Override
	public void logout() {
		// The in-memory list and credentials are cleared under devicesLock, so concurrent lookups
		// see either the old list or an empty one. The session value is left unchanged.
		synchronized (devicesLock) {
			DevicesManager.instance().clearDevices();
			devices.clear();
			this.userName = "";
			this.password = "";
		}
		VssManager.instance().logout();

	}

	@Override
	public void setSession(String session) {
		if (this.session != session) {
			this.session = session;
		}
	}

	@Override
	public void refreshDevices(final Handler callback) {

		Logic.instance().refresh(false);

		// When logged in, the callback is answered by onGetDevices. If a fetch is already running,
		// only the callback is queued, and the same Handler is queued at most once. Without a user
		// name the callback gets 0 immediately.
		if (isLoggedIn()) {
			synchronized (pendingLock) {
				if (!fetchingDevices) {
					// 获取设备列表,结果在 onGetDevices 中处理
					VssManager.instance().getDevices(session, 0);
					fetchingDevices = true;
				}
				if (!pendingCallbacks.contains(callback)) {
					pendingCallbacks.add(callback);
				}
			}
		} else {
			HandlerUtils.sendResult(callback, 0);
		}
	}

	@Override
	public List<DeviceConfig> getDevices2() {
		synchronized ( devicesLock ) {
			// Hands out sorted copies built under the lock, so callers can read or change them
			// without affecting the live list.
			return copySortedDevices(devices);
		}
	}

	private boolean isLoggedIn() {
		// "Logged in" means only that a non-empty user name is held; it does not check the server
		// state.
		return userName != null && !userName.isEmpty();
	}

	/**
	 * Merges the parsed cloud list into devices, matching entries by UUID, and returns true if
	 * anything changed. Without a user name it returns false and leaves all three lists empty.
	 */
	private boolean syncDevices(String configJSON, ArrayList<DeviceConfig> added, ArrayList<DeviceConfig> deleted, ArrayList<DeviceConfig> changed) {
		boolean result = false;
		if ( !isLoggedIn() ) {
			return result;
		}

		synchronized ( devicesLock ) {
			List<DeviceConfig> newList = ConfigParser.parseDevices(configJSON);
			// Iterates over a snapshot, because entries are removed from devices inside the loop.
			ArrayList<DeviceConfig> oldList = new ArrayList();
			oldList.addAll(devices);

			// delete unused device
			for ( DeviceConfig oldConfig : oldList ) {
				DeviceConfig newConfig = null;
				for ( DeviceConfig temp : newList ) {
					if ( oldConfig.getUuid().equals(temp.getUuid()) ) {
						newConfig = temp;
						break;
					}
				}
				if ( newConfig == null ) {
					devices.remove(oldConfig);
					// A device missing from the cloud list is removed from the list, the store and
					// DevicesManager, and then reported as deleted.
					deleteStoredDevice(oldConfig.getDeviceId());
					DevicesManager.instance().delDevice(oldConfig.getDeviceId());
                    if ( deleted != null ) {
                        deleted.add(oldConfig);
                    }
					result = true;
				}
				else {
					// A password change means the login parameter changed, so the device is
					// re-registered and its did is refreshed.
					if ( !oldConfig.getPassword().equals(newConfig.getPassword()) ) {
						oldConfig.setPassword(newConfig.getPassword());
						DevicesManager.instance().modifyDevice(oldConfig.getDeviceId(), buildLoginParam(oldConfig));
						oldConfig.setDeviceIndex(DevicesManager.instance().getDid(oldConfig.getDeviceId()));
						result = true;
					} else {
						// When the password is the same, a different MAC alone marks the sync as
						// changed. For example, MAC "A" becoming "B" sets result to true even
						// though nothing is re-registered.
						result = oldConfig.getMac().equals(newConfig.getMac()) ? result : true;
					}

					oldConfig.setMac(newConfig.getMac());
					oldConfig.setPassword(newConfig.getPassword());
					oldConfig.setSerialNumber(newConfig.getSerialNumber());
                    oldConfig.setAlarmCount(newConfig.getAlarmCount());
					saveDevice(oldConfig);

					// Every matched device is reported as changed, even when no field differs, so
					// push configs get refreshed on every successful sync.
					if ( changed != null ) {
						DeviceConfig config = new DeviceConfig();
						config.copyFrom(oldConfig);
						changed.add(config);
					}
				}
			}

			// add device
			for ( DeviceConfig newConfig : newList ) {
				boolean exist = false;
				for ( DeviceConfig temp : oldList ) {
					if ( temp.getUuid().equals(newConfig.getUuid()) ) {
						exist = true;
						break;
					}
				}
				if ( !exist ) {
					// The parsed object itself joins the list. Its id comes from inserting it into
					// the current store, and only then is it registered with DevicesManager under
					// that id.
					devices.add(newConfig);
					newConfig.setDeviceId(serializeDevice(newConfig));
	                LOGIC_DEVICE_LOGIN_PARAM param = buildLoginParam(newConfig);
	                DevicesManager.instance().addDevice(newConfig.getDeviceId(), param);
					newConfig.setDeviceIndex(DevicesManager.instance().getDid(newConfig.getDeviceId()));
	                if ( added != null ) {
	                	DeviceConfig config = new DeviceConfig();
	                	config.copyFrom(newConfig);
	                    added.add(config);
	                }
					result = true;
				}
			}
		}

		return result;
	}

	@Override
	public void addDevice2(final DeviceConfig newDevice, final Handler callback) {
		new Thread() {
			@Override
			public void run() {
				int err = 0;
				// When logged in, the server must accept the add first; on a server error the
				// Handler gets that code and nothing local changes.
				if (isLoggedIn()) {
					String json = ConfigParser.buildAddDeviceRequest(
							VssManager.instance().getToken(), newDevice
							.getUuid(), newDevice.getMac(), newDevice.getPassword(),
							(HandlerUtils.parseInt(newDevice.getPort(),1) == 1) ? 2 : 1
					);
					err = VssManager.instance().addDevice(json, 30000).err;
					if (err != 0) {
						HandlerUtils.sendResult(callback, err);
						return;
					}
				}

				synchronized (devicesLock) {
					DeviceConfig deviceConfig = new DeviceConfig();
					// Stores a copy, so later edits to the caller's object do not leak into the
					// list. The id from storage is returned to the caller in msg.obj with what 0.
					deviceConfig.copyFrom(newDevice);
					devices.add(deviceConfig);
					String strId = serializeDevice(deviceConfig);
					deviceConfig.setDeviceId(strId);
					DevicesManager.instance().addDevice(deviceConfig.getDeviceId(),
							buildLoginParam(deviceConfig));
					deviceConfig.setDeviceIndex(DevicesManager.instance().getDid(
							deviceConfig.getDeviceId()));

					// 增加设备id到消息列表
					Message msg = new Message();
					msg.what = 0;
					msg.obj = strId;
					HandlerUtils.sendMessage(callback, msg);
				}
			}
		}.start();
	}

	@Override
	public void modifyDevice2(final DeviceConfig newDevice, final Handler callback) {

		new Thread() {
			@Override
			public void run() {
				int err = 0;
				if (isLoggedIn()) {
					// Uses the snapshot copy to build request JSON for both the old and the new
					// config. The server is contacted only if the two strings differ, so a purely
					// local change skips the network.
					DeviceConfig oldDevice	= getDeviceById(newDevice.getDeviceId());
					if (oldDevice == null) {
						HandlerUtils.sendResult(callback, -1);
						return;
					}

					// 检查是否需要向服务器发修改请求
					String newJson = ConfigParser.buildDeviceRequest(VssManager.instance()
							.getToken(), newDevice,
							(HandlerUtils.parseInt(newDevice.getPort(),1) == 1) ? 2 : 1);
					String oldJson = ConfigParser.buildDeviceRequest(VssManager.instance()
							.getToken(), oldDevice,
							(HandlerUtils.parseInt(oldDevice.getPort(),1) == 1) ? 2 : 1
					);

					if (!newJson.equals(oldJson)) {
						err = VssManager.instance().modifyDevice(newJson, 30000).err;
						if (err != 0) {
							HandlerUtils.sendResult(callback, err);
							return;
						}
					}
				}

				synchronized (devicesLock) {
					// Looks the device up again under the lock because it may have been deleted
					// while the server call ran. It then overwrites every field, persists the
					// device and re-registers it, since the login data may have changed.
					DeviceConfig oldDevice	= findDeviceById(newDevice.getDeviceId());
					if (oldDevice == null) {
						HandlerUtils.sendResult(callback, -1);
						return;
					}

					oldDevice.copyFrom(newDevice);
					saveDevice(oldDevice);

					LOGIC_DEVICE_LOGIN_PARAM param;
					param = buildLoginParam(oldDevice);

					DevicesManager.instance().modifyDevice(oldDevice.getDeviceId(), param);
					oldDevice.setDeviceIndex(DevicesManager.instance().getDid(oldDevice.getDeviceId()));
				}
				HandlerUtils.sendResult(callback, 0);
			}
		}.start();
	}

	@Override
	public void deleteDevice2(final String deviceId, final Handler callback) {

		new Thread() {
			@Override
			public void run() {

				// msg.obj always carries the requested id so the receiver can match the reply.
				// what is 0 on success, -1 if the device is unknown, or the server's error code.
				Message msg = new Message();
				msg.obj = deviceId;
				msg.what = 0;

				int err = 0;
				if (isLoggedIn()) {
					DeviceConfig device = getDeviceById(deviceId);
					if (device == null) {
						msg.what = -1;
						HandlerUtils.sendMessage(callback, msg);
						return;
					}
					String json = ConfigParser.buildDeleteDeviceRequest(VssManager.instance()
							.getToken(), session, device.getUuid());
					err = VssManager.instance().deleteDevice(json, 30000).err;
					if (err != 0) {
						msg.what = err;
						HandlerUtils.sendMessage(callback, msg);
						return;
					}
				}

				synchronized (devicesLock) {
					
					DeviceConfig device = findDeviceById(deviceId);
					if (device == null) {	//可能已经被删除了,所以重新赋值为-1
						msg.what = -1;
						HandlerUtils.sendMessage(callback, msg);
						return;
					}
					// Removes the device from storage, then from DevicesManager, then from the
					// list, all under devicesLock so no lookup sees a partly deleted device.
					deleteStoredDevice(deviceId);
					DevicesManager.instance().delDevice(deviceId);
					devices.remove(device);
				}
				HandlerUtils.sendMessage(callback, msg);
			}
		}.start();
	}

	@Override
	public int getDid(String deviceId) {
		return DevicesManager.instance().getDid(deviceId);
	}
    
	/**
	 * Like the other find helpers, this returns the live object from a linear scan and must be
	 * called while holding devicesLock.
	 */
	private DeviceConfig findDeviceByDid(int did) {
    	Iterator<DeviceConfig> it = devices.iterator();
        while(it.hasNext())                  
        {
        	DeviceConfig dc = it.next();
        	// The did matched here is the deviceIndex set from DevicesManager.getDid during
        	// registration.
        	if (dc.getDeviceIndex() == did) {
        		return dc;
        	}
        }
		return null;
    }
    
	@Override
    public DeviceConfig getDeviceByDid(int did) {
    	// Returns a copy made under the lock, so the result stays consistent even if the live
    	// entry changes later.
    	synchronized (devicesLock) {
	    	DeviceConfig dc = findDeviceByDid(did);
	    	
			if (dc == null) {
				return null;
			}
			DeviceConfig d = new DeviceConfig();
			d.copyFrom(dc);
			return d;
    	}
    }
	
	private DeviceConfig findDeviceByUuid(String uuid) {
    	Iterator<DeviceConfig> it = devices.iterator();
        while(it.hasNext())                  
        {
        	DeviceConfig dc = it.next();
        	if (dc.getUuid().equals(uuid)) {
        		return dc;
        	}
        }
		return null;
    }
    
	@Override
    public DeviceConfig getDeviceByUuid(String uuid) {
    	synchronized (devicesLock) {
	    	DeviceConfig dc = findDeviceByUuid(uuid);
	    	
			if (dc == null) {
				return null;
			}
			DeviceConfig d = new DeviceConfig();
			d.copyFrom(dc);
			return d;
    	}
    }

	private DeviceConfig findDeviceById(String deviceId) {
    	Iterator<DeviceConfig> it = devices.iterator();
        while(it.hasNext())                  
        {
        	DeviceConfig dc = it.next();
        	// The stored id is compared with equals, so a null deviceId argument finds nothing.
        	if (dc.getDeviceId().equals(deviceId)) {
        		return dc;
        	}
        }
		return null;
    }
    
	@Override
    public DeviceConfig getDeviceById(String deviceId) {
		synchronized (devicesLock) {
	    	DeviceConfig dc = findDeviceById(deviceId);
	    	
			if (dc == null) {
				return null;
			}
			DeviceConfig d = new DeviceConfig();
			d.copyFrom(dc);
			return d;
    	}
    }

	@Override
	public void downloadAvatar(final Handler callback) {
		new Thread() {
			@Override
			public void run() {
				// Blocks for up to 30000 ms. On success the "avatar" field is decoded from Base64
				// into a Bitmap and saved under the temp directory with a name based on userName.
				// msg.what carries the server error even when decoding fails, and in that case
				// msg.obj is null.
				VSS_RESULT result = VssManager.instance().downloadPicture(30000);
				Bitmap bitmap = null;
				if (result.err == 0) {
					String strBase64 = null;
					try {
						JSONObject object = new JSONObject(result.str);
						strBase64 = object.getString("avatar");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if (strBase64 != null && strBase64.length() > 0) {
						try {
							byte[] dataBuf = Base64.decode(strBase64, Base64.DEFAULT);
							bitmap = BitmapFactory.decodeByteArray(dataBuf, 0, dataBuf.length);
							AppConfig.headImagePath = MediaStorage.getTempDir() + "/" + userName + "_headimage.jpeg";
							BitmapLoader.saveBitmap(bitmap, AppConfig.headImagePath);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
				Message msg = new Message();
				msg.what = result.err;
				msg.obj = bitmap;
				HandlerUtils.sendMessage(callback, msg);
			}
		}.start();
	}
}
