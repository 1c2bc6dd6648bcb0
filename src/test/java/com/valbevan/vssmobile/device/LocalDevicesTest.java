/*
 * Checks that with no account, devices added, renamed and deleted through DeviceManager go to the
 * local device store. Setup performs the no-account login, an empty login2, and waits for its
 * reply. One test follows a device through the store and the manager's list, including a second
 * delete of a device already gone. The other registers a recorder, starts Logic and checks that
 * the listeners and the manager's device both get the state. Replies come as Messages to a
 * main-looper handler, read in order by next().
 */
package com.valbevan.vssmobile.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valbevan.mobilelogic.LOGIC_DEVICE_STATE;
import com.valbevan.mobilelogic.LOGIC_INIT_PARAM;
import com.valbevan.mobilelogic.LOGIC_SERVER_STATE;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.vssmobile.database.DatabaseInitializer;
import com.valbevan.vssmobile.database.DeviceInfoDbManager;
import com.valbevan.vssmobile.model.DeviceConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.recorder.Recorder;

/** Without an account, devices go to the local store and the listeners hear their state. */
@RunWith(RobolectricTestRunner.class)
public class LocalDevicesTest {
	/**
	 * Replies in arrival order; each is copied because the looper recycles the message after
	 * dispatch.
	 */
	private final List<Message> messages = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(Message.obtain(msg));
		}
	};
	private DeviceManager manager;

	@Before
	public void setUp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DatabaseInitializer.init(context);
		manager = DeviceManager.getInstance();
		manager.init(context);
		// Empty user and password are the no-account login, and every test starts only after its
		// reply of 0.
		manager.login2("", "", "", handler);
		assertEquals(0, next().what);
	}

	@Test
	public void addRenameDeleteGoThroughTheLocalStore() throws Exception {
		DeviceConfig device = new DeviceConfig();
		device.setDeviceType(1);
		device.setUuid("UUID-HALL");
		device.setMac("Hall");
		device.setPassword("pw");
		manager.addDevice2(device, handler);
		// The add reply carries the new device's id as a String in obj; parsed to int, it is the
		// key in the local store.
		String id = (String) next().obj;
		assertEquals("Hall", DeviceInfoDbManager.findDeviceById(Integer.parseInt(id)).getMac());
		assertEquals("UUID-HALL", manager.getDevices2().get(0).getUuid());

		DeviceConfig renamed = manager.getDeviceById(id);
		renamed.setMac("Gate");
		manager.modifyDevice2(renamed, handler);
		assertEquals(0, next().what);
		assertEquals("Gate", DeviceInfoDbManager.findDeviceById(Integer.parseInt(id)).getMac());
		assertEquals("Gate", manager.getDevices2().get(0).getMac());

		manager.deleteDevice2(id, handler);
		assertEquals(0, next().what);
		assertNull(DeviceInfoDbManager.findDeviceById(Integer.parseInt(id)));
		assertTrue(manager.getDevices2().isEmpty());

		// a device that is gone can be neither changed nor deleted
		manager.deleteDevice2(id, handler);
		// A delete of a device already gone is answered with what -1.
		assertEquals(-1, next().what);
	}

	@Test
	public void stateReachesTheListenersAndTheDevice() throws Exception {
		Recorder yard = new Recorder();
		yard.uuid = "UUID-YARD";
		yard.channels = 8;
		Recorder.add(yard);
		DeviceConfig device = new DeviceConfig();
		device.setDeviceType(1);
		device.setUuid("UUID-YARD");
		manager.addDevice2(device, handler);
		String id = (String) next().obj;
		final List<String> heard = new ArrayList<String>();
		// The listener is added before Logic is started so none of the state callbacks are missed.
		ListenerManager.getInstance().addLogicListener(new LogicListener() {
			public void onServerStateChange(LOGIC_SERVER_STATE state) {
				heard.add("server " + state.online);
			}

			public void onDeviceStateChange(int did, LOGIC_DEVICE_STATE state) {
				heard.add("device " + state.online);
			}
		});

		// Starting Logic with a default parameter makes it connect, and the refresh then waits for
		// the devices.
		Logic.instance().init(new LOGIC_INIT_PARAM());
		manager.refreshDevices(handler);
		assertEquals(0, next().what);

		assertTrue(heard.contains("device true"));
		assertTrue(heard.contains("server true"));
		// the manager keeps the state it heard: online in firmware, channel count in port
		assertEquals("1", manager.getDeviceById(id).getFirmware());
		assertEquals("8", manager.getDeviceById(id).getPort());
		// The device is deleted at the end and its reply awaited, so the delete has finished
		// before the test returns.
		manager.deleteDevice2(id, handler);
		next();
	}

	/**
	 * Same polling as elsewhere: up to 500 looper idles 10 ms apart, then remove(0) throws if no
	 * reply came.
	 */
	private Message next() throws InterruptedException {
		for (int i = 0; i < 500 && messages.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return messages.remove(0);
	}
}
