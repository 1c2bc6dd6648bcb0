package com.valbevan.vssmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudServer;

/**
 * Starts the app as Android does, with Robolectric as the host: the manifest's application, its
 * launcher (SplashActivity), then every activity the app starts, with the cloud stand-in
 * (stubs/standin/cloud/CloudServer) running in this process. After each step it prints the screen
 * on top, its visible texts, an open dialog and the last toast: [id] marks a field, &lt;id&gt; a
 * control. Commands, one a line: "type ID TEXT", "tap ID-or-TEXT", "back", "launch" (start again
 * from the launcher, as after leaving the app), "quit". The servers' names resolve to this machine
 * through the tests' hosts file, as in the tests. Run in the project folder (README):
 * mvn -q test-compile org.codehaus.mojo:exec-maven-plugin:3.5.0:java -Dexec.classpathScope=test -Dexec.mainClass=com.valbevan.vssmobile.Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private Application app;
	private final java.util.Set<Activity> paused = new java.util.HashSet<Activity>();
	private int toasts;

	public static void main(String[] args) {
		System.setProperty("jdk.net.hosts.file", "src/test/resources/hosts");
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		for (int port : new int[]{80, 6089, 9601}) {
			try {
				CloudServer.start(port);
			} catch (Exception e) {
				System.out.println("cloud stand-in not started on port " + port + ": " + e);
			}
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		launch();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
			String[] cmd = line.trim().split(" ", 3);
			try {
				if (cmd[0].equals("launch")) {
					for (ActivityController<? extends Activity> c : stack) c.get().finish();
					launch();
					continue;
				} else if (cmd[0].equals("back")) {
					top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				} else if (cmd[0].equals("type") && cmd.length > 1) {
					TextView field = (TextView) find(cmd[1]);
					shadowOf(top()).setCurrentFocus(field);
					field.setText(cmd.length > 2 ? cmd[2] : "");
				} else if (cmd[0].equals("tap") && cmd.length > 1) {
					View v = find(line.trim().substring(4).trim());
					while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
						v = (View) v.getParent();
					}
					if (v.getParent() instanceof AdapterView) {
						AdapterView<?> list = (AdapterView<?>) v.getParent();
						int position = list.getPositionForView(v);
						list.performItemClick(v, position, list.getItemIdAtPosition(position));
					} else {
						v.performClick();
					}
				} else {
					System.out.println("commands: type ID TEXT | tap ID-or-TEXT | back | launch | quit");
					continue;
				}
			} catch (Exception e) {
				System.out.println("! " + e);
			}
			settle();
		}
		CloudServer.stop();
	}

	private void launch() throws InterruptedException {
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		start(main);
		settle();
	}

	private void start(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			if (!stack.isEmpty() && paused.add(top())) {
				stack.get(stack.size() - 1).pause();
			}
			stack.add(Robolectric.buildActivity(cls, intent).setup());
		} catch (Exception e) {
			System.out.println("! " + intent.getComponent().getShortClassName() + " did not open: " + e);
		}
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/** Runs the main looper along with real time until the app is quiet, following its activities. */
	private void settle() throws InterruptedException {
		long start = System.currentTimeMillis(), changed = start;
		while (System.currentTimeMillis() - start < 20000) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; changed = System.currentTimeMillis()) {
				start(next);
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				ActivityController<? extends Activity> c = stack.get(i);
				if (c.get().isFinishing()) {
					stack.remove(i);
					if (i > 0 && i == stack.size()) {
						try {
							shadowOf(stack.get(i - 1).get()).receiveResult(c.getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
						} catch (Exception e) {
							// not started for a result
						}
						if (paused.remove(stack.get(i - 1).get())) {
							stack.get(i - 1).resume();
						}
					}
					(paused.remove(c.get()) ? c : c.pause()).stop().destroy();
					changed = System.currentTimeMillis();
				}
			}
			long now = System.currentTimeMillis();
			Duration due = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
			Dialog dialog = ShadowDialog.getLatestDialog();
			boolean waiting = dialog instanceof android.app.ProgressDialog && dialog.isShowing();
			if (now - start > 2000 && now - changed > 1000 && !waiting && (due.isZero() || due.toMillis() - android.os.SystemClock.uptimeMillis() > 6000)) {
				break;
			}
			Thread.sleep(100);
		}
		print();
	}

	private void print() {
		if (stack.isEmpty()) {
			System.out.println("== no screen open (the app has left) ==");
			return;
		}
		System.out.println("== " + top().getClass().getSimpleName() + " ==");
		texts(top().getWindow().getDecorView(), "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  -- dialog --");
			texts(dialog.getWindow().getDecorView(), "    ");
		}
		if (ShadowToast.shownToastCount() != toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
		}
		System.out.flush();
	}

	private void texts(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : null;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().toString();
			if (v instanceof EditText) {
				System.out.println(indent + "[" + id + "] " + (text.isEmpty() ? "(" + t.getHint() + ")" : text));
			} else if (!text.isEmpty() || id != null && v.isClickable()) {
				System.out.println(indent + (id != null && v.isClickable() ? "<" + id + "> " : "") + text);
			}
		} else if (id != null && (v.isClickable() || v instanceof ImageView && v.getContentDescription() != null)) {
			System.out.println(indent + "<" + id + "> " + (v.getContentDescription() != null ? v.getContentDescription() : ""));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}

	/** A visible view by its id's name, or else by its text. */
	private View find(String key) {
		List<View> roots = new ArrayList<View>();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			roots.add(dialog.getWindow().getDecorView());
		}
		roots.add(top().getWindow().getDecorView());
		for (View root : roots) {
			View v = find(root, key);
			if (v != null) {
				return v;
			}
		}
		throw new IllegalArgumentException("no view " + key);
	}

	private View find(View v, String key) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v.getId() > 0 && (v.getId() >>> 24) == 0x7f && v.getResources().getResourceEntryName(v.getId()).equals(key)
				|| v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(key)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), key);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
