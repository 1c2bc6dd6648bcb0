/*
 * Acts as the single hub for callbacks from the mobilelogic Logic and VssManager singletons and
 * from the sync flow. It fans each event out to the listeners registered with it. Its constructor
 * registers itself with Logic and VssManager. Each listener kind has its own list, and each list
 * is guarded by its own monitor. Every dispatch holds that list's monitor for the whole loop and
 * swallows exceptions. VssDeviceManager registers itself here at login and calls
 * onSyncCloudChanged directly after a cloud sync.
 */
package com.valbevan.vssmobile.device;

import android.util.Log;

import com.valbevan.mobilelogic.LOGIC_DEVICE_STATE;
import com.valbevan.mobilelogic.LOGIC_SERVER_STATE;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.VssManager;
import com.valbevan.mobilelogic.VssManagerListener;
import com.valbevan.vssmobile.model.DeviceConfig;

import java.util.ArrayList;
import java.util.List;

//这个类是整个系统的监听器的核心,负责把 LogicListener, VssManagerListener, SyncListener 的回调分发给已注册的监听器
public class ListenerManager implements
		LogicListener,
		VssManagerListener,
        SyncListener
{
	/**
	 * Created when the class loads, which runs the constructor and so hooks into Logic and
	 * VssManager before any caller can add listeners.
	 */
	private static ListenerManager instance = new ListenerManager();
	public static ListenerManager getInstance() {
		return instance;
	}
	private ListenerManager() {
		Logic.instance().setListener(this);
		VssManager.instance().setListener(this);
	}

    /**
     * Each list is used as its own lock object by both add/remove and dispatch, so registration
     * changes wait until an in-progress dispatch finishes.
     */
    private ArrayList<LogicListener> logicListeners = new ArrayList<LogicListener>();
    private ArrayList<VssManagerListener> vssManagerListeners = new ArrayList<VssManagerListener>();
    private ArrayList<SyncListener> syncListeners = new ArrayList<SyncListener>();

	@Override
	public void onServerStateChange(LOGIC_SERVER_STATE state) {
		Log.i("ListenerManager","onServerStateChange online="+state.online+" error="+state.error+" server="+state.server);
		
		// One try surrounds the whole loop. If a listener throws, the remaining listeners in the
		// list are skipped for this event, and the exception is only printed, never passed back to
		// Logic.
		try {
            synchronized (logicListeners)
            {
                for (LogicListener logicListener : logicListeners) {
                    // Listeners run on whichever thread Logic uses for its callback, while the
                    // list's monitor is held.
                    logicListener.onServerStateChange(state);
                }
            }
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDeviceStateChange(int did, LOGIC_DEVICE_STATE state) {
		Log.i("ListenerManager","onDeviceStateChange did="+did+" online="+state.online+" error="+state.error+" channels="+state.channels);
		
		try {
			synchronized (logicListeners) {
				for (LogicListener logicListener : logicListeners) {
					logicListener.onDeviceStateChange(did, state);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addLogicListener(LogicListener listener) {
	    synchronized (logicListeners){
	        // Registration is idempotent: a listener already present by equals is not added twice,
	        // so one removal call fully unregisters it.
	        if (!logicListeners.contains(listener)) {
	            logicListeners.add(listener);
	        }
	    }
	}

	public void removeLogicListener(LogicListener listener) {
	    synchronized (logicListeners){
	        // Removing a listener that was never added is a no-op.
	        logicListeners.remove(listener);
	    }
	}


	@Override
	public void onVssLogin(int error) {
		Log.i("ListenerManager","onVssLogin error="+error);
		
		// Same dispatch pattern as the Logic events. The login error code is forwarded unchanged,
		// so VssDeviceManager sees the raw value.
		try {
			synchronized (vssManagerListeners) {
				for ( VssManagerListener vssListener : vssManagerListeners ) {
					vssListener.onVssLogin(error);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addVssManagerListener(VssManagerListener vssListener) {
	    synchronized (vssManagerListeners){
	        if (!vssManagerListeners.contains(vssListener)) {
	            vssManagerListeners.add(vssListener);
	        }
	    }
	}

	public void removeVssManagerListener(VssManagerListener vssListener) {
	    synchronized (vssManagerListeners){
	        vssManagerListeners.remove(vssListener);
	    }
	}


	public void addSyncListener(SyncListener listener) {
	    synchronized (syncListeners){
	        if (!syncListeners.contains(listener)) {
	            syncListeners.add(listener);
	        }
	    }
	}

	public void removeSyncListener(SyncListener listener) {
	    synchronized (syncListeners){
	        syncListeners.remove(listener);
	    }
	}

    //sync callback
	@Override
	public void onSyncCloudChanged(List<DeviceConfig> added, List<DeviceConfig> deleted) {
		Log.i("ListenerManager","onSyncCloudChanged");
		// The added and deleted lists are passed to every listener as the same instances, so a
		// listener that mutates them affects the listeners called after it.
		try {
			synchronized ( syncListeners ) {
				for ( SyncListener listener : syncListeners ) {
					listener.onSyncCloudChanged(added, deleted);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
