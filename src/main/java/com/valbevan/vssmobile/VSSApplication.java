/*
 * Application object that runs app-wide startup and keeps process-wide state: the singleton
 * instance, lists of open activities, a partial wake lock and a repeating refresh timer. onCreate
 * runs the startup helpers and crash reporting, acquires the wake lock, schedules a device refresh
 * every 15 minutes and counts started versus stopped activities. When that count drops to zero, a
 * wakeup alarm aimed at AlarmRevice is set five minutes ahead, and starting any activity cancels
 * it. exit() finishes every registered activity, releases the wake lock and kills the process.
 */
package com.valbevan.vssmobile;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.valbevan.mobilelogic.VssManager;
import com.valbevan.vssmobile.startup.AppInitializer;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.service.AlarmRevice;
import com.valbevan.vssmobile.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class VSSApplication extends MultiDexApplication {
	/**
	 * Set at the very start of onCreate, before super.onCreate; null until then.
	 */
	private static VSSApplication instance;
	/**
	 * Static lists of activities; add and remove calls synchronize on the list itself.
	 */
	private static ArrayList<Activity> activities = new ArrayList<Activity>();
	private static ArrayList<FragmentActivity> fragmentActivities = new ArrayList<FragmentActivity>();
	private PowerManager.WakeLock wakeLock;  //设置动态唤醒锁
	private PowerManager powerManager;
	private Timer timer;
	private TimerTask keepAliveTask;
	private Context appContext;
	/**
	 * Number of activities started but not yet stopped; 0 means every activity is stopped.
	 */
	private int activityCount = 0;
	@Override
	public void onCreate() {
		instance = this;
		appContext = this;
		super.onCreate();
		AppInitializer.getInstance().init(getApplicationContext(),this);

		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
		powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running with the screen off; it is acquired without a
		// timeout and released only in exit().
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myservice");
		wakeLock.acquire();
		Logger.info("xyz_20161226","app开始启动-----1");
		timer = new Timer();
		keepAliveTask = new TimerTask() {
			@Override
			public void run() {
				DeviceManager.getInstance().refreshDevices(null);
				Log.i("VSSApplication", "token present: " + (VssManager.instance().getToken() != null));
			}
		};
		// The first run comes after 15 minutes, then every 15 minutes (15*60*1000 = 900000 ms);
		// the task runs on the Timer thread, not the main thread.
		timer.schedule(keepAliveTask, 15*60*1000, 15*60*1000);

		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

			}

			@Override
			public void onActivityStarted(Activity activity) {
				// Any pending background alarm is cancelled whenever any activity starts.
				activityCount++;
				cancelAlarm("onStop");
				Log.i("VSSApplication", "onActivityStarted() m_count: " + activityCount);
			}

			@Override
			public void onActivityResumed(Activity activity) {
				Log.i("VSSApplication", "onActivityResumed()");
			}

			@Override
			public void onActivityPaused(Activity activity) {
				Log.i("VSSApplication", "onActivityPaused()");
			}

			@Override
			public void onActivityStopped(Activity activity) {
				activityCount--;
				// Example: moving from A to B starts B (count 2) before A stops (count 1), so only
				// leaving the app brings the count to 0 and schedules the alarm.
				if (activityCount == 0) {
					scheduleDelayedAlarm("onStop");
				}
				Log.i("VSSApplication", "onActivityStopped() m_count: " + activityCount);
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

			}

			@Override
			public void onActivityDestroyed(Activity activity) {

			}
		});
	}

	public static VSSApplication getInstance() {
		return instance;
	}

	/**
	 * 添加Activity
	 */
	public void addActivity(Activity activity) {
		synchronized (activities) {
			activities.add(activity);
		}
		Log.i("Application:add", activity + " "
				+ activities.size());
	}

	public void removeActivity(Activity activity) {
		synchronized (activities) {
			activities.remove(activity);
		}
		Log.i("Application:remove", activity + " "
				+ activities.size());
	}
	
	public void addFragmentActivity(FragmentActivity fragmentActivity) {
		synchronized (fragmentActivities) {
			fragmentActivities.add(fragmentActivity);
		}
	}

	public void removeFragmentActivity(FragmentActivity fragmentActivity) {
		synchronized (fragmentActivities) {
			fragmentActivities.remove(fragmentActivity);
		}
	}

	public void exit() {
		try {
			// Works on clones, so the loops are unaffected if the lists change while activities
			// finish.
			ArrayList<Activity> copy_activities = (ArrayList<Activity>) activities.clone();
			for(int i=0;i<copy_activities.size();++i){
				Activity activity = copy_activities.get(i);
				if (activity != null){
					activity.finish();
					Log.i("VSSApplication", "size:" + activities.size()+"  activity:"+ activity.toString());
				}
			}
			ArrayList<FragmentActivity> copy_fragmentActivities = (ArrayList<FragmentActivity>) fragmentActivities.clone();
			Iterator<FragmentActivity> it = copy_fragmentActivities.iterator();
			while (it.hasNext()) {
				FragmentActivity fragmentActivity = it.next();
				if (fragmentActivity != null){
					fragmentActivity.finish();
					Log.i("VSSApplication", "fragmentActivities: "+copy_fragmentActivities.size()+" fragmentActivity: "+ fragmentActivity.toString());
				}
			}
			// The wake lock is released before the process is killed.
			if (wakeLock != null) {
				wakeLock.release();
			}
			Process.killProcess(Process.myPid());
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 创建定时器
	 */
	public void scheduleDelayedAlarm(String action) {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The alarm time is 5*60*1000 = 300000 ms from now on the elapsed-realtime clock, so
		// wall-clock changes don't move it; the WAKEUP type wakes the device to deliver it.
		long interval = 5*60*1000L;
		long targetTime = SystemClock.elapsedRealtime() + interval;
		Intent i = new Intent(appContext, AlarmRevice.class);
		// The action string becomes the Intent data, which is part of PendingIntent matching, so
		// cancelAlarm must pass the same action to find this alarm.
		i.setData(Uri.parse(action));
		PendingIntent pi = PendingIntent.getBroadcast(appContext, 0, i, 0);
		// From API 19, set() may be batched and delivered late, so setExact keeps the five-minute
		// deadline.
		if(Build.VERSION.SDK_INT >= 19){
			alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, targetTime, pi);
		}else{
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, targetTime, pi);
		}
		
		
		Log.i("VSSApplication", "创建定时器...");
	}

	/**
	 * 关闭定时器
	 */
	public void cancelAlarm(String action) {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(appContext, AlarmRevice.class);
		i.setData(Uri.parse(action));
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so this neither
		// creates one nor cancels anything in that case.
		PendingIntent pi = PendingIntent.getBroadcast(appContext, 0, i, PendingIntent.FLAG_NO_CREATE);
		if (pi != null) {
			alarmManager.cancel(pi);
			Log.i("VSSApplication", "取消定时器...");
		}
	}
	public int getCount(){
	    return activityCount;
	}

	public ArrayList<Activity> getActivities(){
		// Returns a shallow copy; changing the list does not change the registry.
		return (ArrayList<Activity>) activities.clone();
	}
}
