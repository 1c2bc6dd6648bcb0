package com.valbevan.vssmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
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
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.firebase.messaging.RemoteMessage;
import com.valbevan.vssmobile.push.FCMServer;
import com.valbevan.vssmobile.push.MyFirebaseInstanceIdService;

import standin.cloud.CloudServer;
import standin.recorder.Recorder;

/**
 * Starts the app as Android does, with Robolectric as the host: the manifest's application, its
 * launcher (SplashActivity), then every activity the app starts, with the cloud stand-in
 * (stubs/standin/cloud/CloudServer) running in this process. After each step it prints the screen
 * on top, its visible texts, the open dialogs and popup and the last toast: [id] marks a field, &lt;id&gt; a
 * control, and a new notification. Commands, one a line: "type ID TEXT", "tap ID-or-TEXT", "back [N]",
 * "launch" (start again from the launcher, as after leaving the app), "push KEY=VALUE ..." (a
 * Firebase data message delivered to push.FCMServer), "notification" (tap the newest notification),
 * "turn" (the device turns), "touch ID X Y [N]" and "drag ID X Y X2 Y2 [MS]" (taps and drags on a
 * view, see gesture), "quit". What a recorder stand-in is told shows as "(recorder UUID) ...". The servers' names resolve to this machine
 * through the tests' hosts file, as in the tests: the launcher runs in a JVM of its own that has the file
 * from its start. The phone's picture picker answers with the file named by "standin.gallery". Run in the project folder (README):
 * mvn -q test-compile org.codehaus.mojo:exec-maven-plugin:3.5.0:java -Dexec.classpathScope=test -Dexec.mainClass=com.valbevan.vssmobile.Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private Application app;
	private final java.util.Set<Activity> stopped = new java.util.HashSet<Activity>();
	private int toasts, notices;
	private final java.util.Map<Recorder, Integer> told = new java.util.HashMap<Recorder, Integer>();

	public static void main(String[] args) throws Exception {
		if (System.getProperty("jdk.net.hosts.file") == null) {
			// the JVM reads its hosts file when its name service starts, which Maven's may have done
			List<String> java = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-Djdk.net.hosts.file=src/test/resources/hosts"));
			for (String name : System.getProperties().stringPropertyNames()) {
				if (name.startsWith("standin.")) {
					java.add("-D" + name + "=" + System.getProperty(name));
				}
			}
			StringBuilder cp = new StringBuilder();
			for (java.net.URL url : ((java.net.URLClassLoader) Launcher.class.getClassLoader()).getURLs()) {
				cp.append(File.pathSeparator).append(new File(url.toURI()));
			}
			java.addAll(Arrays.asList("-cp", cp.substring(1), Launcher.class.getName()));
			System.exit(new ProcessBuilder(java).inheritIO().start().waitFor());
		}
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
		// the device has one app that takes a shared picture
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), otherApp("Mail", "org.example.mail", "Send"));
		// and one picture picker
		ResolveInfo pictures = otherApp(null, "org.example.pictures", "Pick");
		for (String action : new String[]{Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT}) {
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action).setType("image/*"), pictures);
		}
		// Firebase gives the install its token and tells the app's instance-id service
		Robolectric.buildService(MyFirebaseInstanceIdService.class).create().get().onTokenRefresh();
		launch();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
			String[] cmd = line.trim().split(" ", 3);
			try {
				if (cmd[0].equals("launch")) {
					for (ActivityController<? extends Activity> c : stack) c.get().finish();
					launch();
					continue;
				} else if (cmd[0].equals("push")) {
					Map<String, String> data = new HashMap<String, String>();
					for (String kv : line.trim().substring(4).trim().split(" +")) {
						data.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
					}
					Robolectric.buildService(FCMServer.class).create().get().onMessageReceived(new RemoteMessage(data));
				} else if (cmd[0].equals("notification")) {
					List<Notification> shown = shadowOf(notifications()).getAllNotifications();
					shown.get(shown.size() - 1).contentIntent.send();
				} else if ((cmd[0].equals("touch") || cmd[0].equals("drag")) && cmd.length > 2) {
					gesture(line.trim().split(" +"));
				} else if (cmd[0].equals("turn")) {
					// the device turns between portrait and landscape; the screen on top takes the change
					RuntimeEnvironment.setQualifiers(app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "+port" : "+land");
					stack.get(stack.size() - 1).configurationChange().visible();
				} else if (cmd[0].equals("back")) {
					// "back 2": two quick presses, as to leave the home screen
					for (int i = cmd.length > 1 ? Integer.parseInt(cmd[1]) : 1; i > 0; i--) {
						top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
						top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
					}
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
					System.out.println("commands: type ID TEXT | tap ID-or-TEXT | back [N] | launch | push KEY=VALUE ... | notification | turn | touch ID X Y [N] | drag ID X Y X2 Y2 [MS] | quit");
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

	/** An app of the phone's own, other than this one. */
	private static ResolveInfo otherApp(String label, String packageName, String activity) {
		ResolveInfo info = new ResolveInfo();
		info.nonLocalizedLabel = label;
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + "." + activity;
		info.activityInfo.applicationInfo = new ApplicationInfo();
		return info;
	}

	private void start(Intent intent) {
		// an intent with no component goes to the app that the phone resolves it to
		ResolveInfo taker = intent.getComponent() != null ? null : app.getPackageManager().resolveActivity(intent, 0);
		String to = intent.getComponent() != null ? intent.getComponent().getPackageName() : taker == null ? "no app" : taker.activityInfo.packageName;
		if (!app.getPackageName().equals(to)) {
			System.out.println("  (to " + to + ") " + intent + " " + intent.getExtras());
			if (to.equals("org.example.pictures")) {
				// the picker covers the screen, and the user picks the picture the run names
				ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
				below.pause().stop().restart();
				String picture = System.getProperty("standin.gallery");
				shadowOf(below.get()).receiveResult(intent, picture == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
						picture == null ? null : new Intent().setData(Uri.fromFile(new File(picture))));
				below.resume();
			}
			return;
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> below = stack.isEmpty() || !stopped.add(top()) ? null : stack.get(stack.size() - 1).pause();
			stack.add(Robolectric.buildActivity(cls, intent).setup());
			if (below != null && !top().isFinishing()) {
				below.stop();
			}
			// as Android does for the app's target SDK (22), the first focusable view takes the focus
			View decor = top().getWindow().getDecorView();
			decor.requestFocus(View.FOCUS_DOWN);
			shadowOf(top()).setCurrentFocus(decor.findFocus());
		} catch (Exception e) {
			System.out.println("! " + intent.getComponent().getShortClassName() + " did not open: " + e);
		}
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/** Runs the main looper along with real time until the app is quiet, following its activities. */
	private void settle() throws InterruptedException {
		long start = System.currentTimeMillis(), changed = start;
		while (System.currentTimeMillis() - start < 20000) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (!stack.isEmpty()) {
				// the screen's frames: a scroll or fling that the app started runs on as they draw it
				View screen = top().getWindow().getDecorView();
				if (screen.getWidth() > 0 && screen.getHeight() > 0) {
					screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
				}
			}
			// Robolectric hands the started intents back newest first; they open oldest first
			List<Intent> started = new ArrayList<Intent>();
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; changed = System.currentTimeMillis()) {
				started.add(0, next);
			}
			for (Intent next : started) {
				start(next);
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				ActivityController<? extends Activity> c = stack.get(i);
				if (c.get().isFinishing()) {
					stack.remove(i);
					boolean covered = stopped.remove(c.get());
					if (!covered) {
						c.pause();
					}
					if (i > 0 && i == stack.size() && stopped.remove(stack.get(i - 1).get())) {
						// the screen below is on top again: restarted, given the result, resumed
						stack.get(i - 1).restart();
						try {
							shadowOf(stack.get(i - 1).get()).receiveResult(c.getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
						} catch (Exception e) {
							// not started for a result
						}
						stack.get(i - 1).resume();
					}
					(covered ? c : c.stop()).destroy();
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
		for (Dialog dialog : dialogs()) {
			System.out.println("  -- dialog --");
			texts(dialog.getWindow().getDecorView(), "    ");
		}
		android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			System.out.println("  -- popup --");
			texts(popup.getContentView(), "    ");
		}
		if (ShadowToast.shownToastCount() != toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
		}
		List<Notification> shown = shadowOf(notifications()).getAllNotifications();
		if (shown.size() != notices) {
			notices = shown.size();
			System.out.println("  (notification) " + (notices == 0 ? "none" : shown.get(notices - 1).extras.getCharSequence(Notification.EXTRA_TITLE)));
		}
		for (Recorder r : Recorder.list()) {
			Integer seen = told.get(r);
			for (int i = seen == null ? 0 : seen; i < r.received.size(); i++) {
				System.out.println("  (recorder " + (r.uuid.isEmpty() ? r.host : r.uuid) + ") " + r.received.get(i));
			}
			told.put(r, r.received.size());
		}
		System.out.flush();
	}

	/**
	 * "touch ID X Y [N]": N quick taps at (X, Y), given as fractions of the view's width and height;
	 * "drag ID X Y X2 Y2 [MS]": a press at (X, Y) moved to (X2, Y2) over MS milliseconds (300) of real
	 * and main-looper time, and lifted there. The view is drawn after each move, as the screen's frames would draw it.
	 */
	private void gesture(String[] a) throws InterruptedException {
		View v = find(a[1]);
		boolean drag = a[0].equals("drag");
		float w = v.getWidth(), h = v.getHeight(), x = Float.parseFloat(a[2]) * w, y = Float.parseFloat(a[3]) * h;
		float x2 = drag ? Float.parseFloat(a[4]) * w : x, y2 = drag ? Float.parseFloat(a[5]) * h : y;
		int taps = !drag && a.length > 4 ? Integer.parseInt(a[4]) : 1;
		long ms = drag ? (a.length > 6 ? Long.parseLong(a[6]) : 300) : 50;
		Canvas frame = new Canvas(Bitmap.createBitmap(Math.max(1, (int) w), Math.max(1, (int) h), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < taps; i++) {
			long down = SystemClock.uptimeMillis();
			motion(v, MotionEvent.ACTION_DOWN, down, down, x, y);
			for (int step = 1; drag && step <= 10; step++) {
				Thread.sleep(ms / 10);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / 10));
				motion(v, MotionEvent.ACTION_MOVE, down, down + ms * step / 10, x + (x2 - x) * step / 10, y + (y2 - y) * step / 10);
				v.draw(frame);
			}
			motion(v, MotionEvent.ACTION_UP, down, down + ms, x2, y2);
		}
	}

	private static void motion(View v, int action, long down, long time, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private void texts(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : null;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// an empty text shows its description (a badge)
			String text = (t.length() > 0 || t.getContentDescription() == null ? t.getText() : t.getContentDescription()).toString();
			if (v instanceof EditText) {
				System.out.println(indent + "[" + id + "] " + (text.isEmpty() ? "(" + t.getHint() + ")" : text));
			} else if (!text.isEmpty() || id != null && v.isClickable()) {
				System.out.println(indent + (id != null && v.isClickable() ? "<" + id + "> " : "") + text
						+ (v instanceof android.widget.CompoundButton ? (((android.widget.CompoundButton) v).isChecked() ? " [on]" : " [off]") : ""));
			}
		} else if (id != null && (v.isClickable() || v instanceof ImageView && (v.getContentDescription() != null || art(v).startsWith(" {picture")))) {
			System.out.println(indent + "<" + id + "> " + (v.getContentDescription() != null ? v.getContentDescription() : "") + art(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View child = ((ViewGroup) v).getChildAt(i);
				// a pager's pages off the screen are not seen
				if (!(v instanceof android.support.v4.view.ViewPager) || child.getRight() > v.getScrollX() && child.getLeft() < v.getScrollX() + v.getWidth()) {
					texts(child, indent);
				}
			}
		}
	}

	/** The picture an image view shows, by its resource name, e.g. " {switch_on}" (a switch's state). */
	private static String art(View v) {
		android.graphics.drawable.Drawable d = v instanceof ImageView ? ((ImageView) v).getDrawable() : null;
		Bitmap b = d instanceof android.graphics.drawable.BitmapDrawable ? ((android.graphics.drawable.BitmapDrawable) d).getBitmap() : null;
		// a bitmap drawable that holds no bitmap shows no picture
		int res = d == null || d instanceof android.graphics.drawable.BitmapDrawable && b == null ? 0 : shadowOf(d).getCreatedFromResId();
		if (res <= 0 && b != null) {
			// a picture of the app's own (a decoded file): its size and the colour at its centre
			return String.format(" {picture %dx%d #%06X}", b.getWidth(), b.getHeight(), b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF);
		}
		return res > 0 ? " {" + v.getResources().getResourceEntryName(res) + "}" : "";
	}

	/** The dialogs showing now, the newest first. */
	private static List<Dialog> dialogs() {
		List<Dialog> open = new ArrayList<Dialog>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && !open.contains(dialog)) {
				open.add(0, dialog);
			}
		}
		return open;
	}

	/** A visible view by its id's name, or else by its text. */
	private View find(String key) {
		List<View> roots = new ArrayList<View>();
		for (Dialog dialog : dialogs()) {
			roots.add(dialog.getWindow().getDecorView());
		}
		android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			roots.add(popup.getContentView());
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
