/*
 * Plays the device for Robolectric tests. The constructor mounts storage, restarts the shared
 * content server and registers both services for bindService. start, settle and close then drive
 * activity lifecycles by hand on a stack whose top is the current screen, plus a set of the
 * screens that became visible. Look-ups and taps walk the visible view tree of the current
 * activity and its popup. waitUntil mixes looper time, settle and real sleeps so background work
 * can finish.
 */
package com.obnolio.smsx.dashboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.smsx.dashboard.activity.MainActivity;
import com.obnolio.smsx.dashboard.service.DataImportService;
import com.obnolio.smsx.dashboard.service.HashDownloadService;
import com.obnolio.smsx.dashboard.view.ZoomableRelativeLayout;

import contentserver.ContentServer;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Robolectric's part as the device: mounts storage, serves the content on 127.0.0.1, creates the
 * two services and hands their binders to bindService, runs the activities the app starts, lets
 * the main looper move on while the services' threads work, and delivers taps.
 */
public class Host {

	/**
	 * The content root comes from the system property "content", else stubs/content.
	 */
	public static final File SAMPLE = new File(System.getProperty("content", "stubs/content"));
	/**
	 * Static, so a new Host stops the previous server before its own server takes the port.
	 */
	public static ContentServer server;

	public final Application app = RuntimeEnvironment.getApplication();
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final List<ServiceController<? extends Service>> services = new ArrayList<>();
	private final java.util.Set<ActivityController<? extends Activity>> displayed = new java.util.HashSet<>();

	public Host() throws Exception {
		this(SAMPLE, true);
	}

	public Host(File content, boolean online) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (server != null) {
			server.stop();
		}
		// The port comes from the system property smsx.baseUrl, which must be set or URI.create
		// fails.
		server = new ContentServer(content, URI.create(System.getProperty("smsx.baseUrl")).getPort());
		// An offline host builds the server but never starts it.
		if (online) {
			server.start();
		}
		bind(Robolectric.buildService(HashDownloadService.class).create());
		bind(Robolectric.buildService(DataImportService.class).create());
	}

	private void bind(ServiceController<? extends Service> controller) {
		Service service = controller.get();
		// bindService for either service then receives the binder from onBind directly.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service.getClass()),
				new ComponentName(app, service.getClass()), service.onBind(null));
		services.add(controller);
	}

	/** Launches the launcher activity and waits until the language choice, or an exit, shows. */
	public Activity launch() {
		start(new Intent(app, MainActivity.class));
		// Allows sixty seconds for MainActivity to give way to another screen or to show the
		// language or exit choice.
		waitUntil(() -> !(current() instanceof MainActivity) || shown("English") || shown("Exit"), 60000);
		return current();
	}

	/** A first start through the language choice; the screens behind the expiry check open directly. */
	public Host sync(String language) {
		launch();
		tap(language);
		return this;
	}

	public Activity open(Class<? extends Activity> screen, String path) {
		Intent intent = new Intent(app, screen);
		if (path != null) {
			intent.putExtra("path", path);
		}
		start(intent);
		settle();
		return current();
	}

	private void start(Intent intent) {
		// Only a displayed top is paused. This follows a device's order: pause the old screen,
		// bring up the new one, then stop the old.
		ActivityController<? extends Activity> previous = displayed.contains(stack.peek()) ? stack.peek() : null;
		if (previous != null) {
			previous.windowFocusChanged(false).pause();
		}
		ActivityController<? extends Activity> next;
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			next = Robolectric.buildActivity(screen, intent).create();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		// Pushed even when it finishes in onCreate, so settle can later destroy it.
		stack.push(next);
		// as on a device, an activity that finished in onCreate is never shown
		if (!next.get().isFinishing()) {
			next.start().postCreate(null).resume().visible();
			displayed.add(next);
		}
		if (previous != null) {
			previous.stop();
		}
		// Work posted from onCreate and onResume runs before window focus arrives.
		idle();
		if (displayed.contains(next)) {
			next.windowFocusChanged(true);
			idle();
		}
	}

	/** Starts what the app asked to start and closes what it finished, until the screen is still. */
	public void settle() {
		// Repeats until no started intent is pending and no screen in the stack is finishing,
		// since each new screen may start or finish others.
		while (true) {
			idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				start(next);
				continue;
			}
			ActivityController<? extends Activity> finished = null;
			// The deque iterates from top to bottom, so the topmost finishing screen goes first.
			for (ActivityController<? extends Activity> c : stack) {
				if (c.get().isFinishing()) {
					finished = c;
					break;
				}
			}
			if (finished == null) {
				return;
			}
			boolean top = finished == stack.peek();
			stack.remove(finished);
			// Only a shown top screen is still resumed; the others were already paused or never
			// shown.
			if (top && displayed.contains(finished)) {
				finished.windowFocusChanged(false).pause().stop();
			}
			finished.destroy();
			// Brings the screen now on top back through restart, start and resume, as after back.
			if (top && !stack.isEmpty()) {
				stack.peek().restart().start().resume();
				idle();
				stack.peek().windowFocusChanged(true);
			}
		}
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper run in steps of 250 ms while the services' threads work. */
	public void waitUntil(BooleanSupplier condition, long timeoutMs) {
		// The timeout uses wall-clock time, not the looper's, so it bounds the real waiting.
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out on\n" + screen());
			}
			// Advances the paused looper's clock so delayed posts fire.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			settle();
			try {
				// Gives the service threads real time to progress between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.peek().get();
	}

	public PopupWindow popup() {
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		// Ignores a popup that was dismissed or belongs to another activity.
		return popup != null && popup.isShowing() && popup.getContentView().getContext() == current() ? popup : null;
	}

	private List<View> roots() {
		List<View> roots = new ArrayList<>();
		// The popup comes first, so a match in an open popup wins over the screen behind it.
		if (popup() != null) {
			roots.add(popup().getContentView());
		}
		if (current() != null) {
			roots.add(current().getWindow().getDecorView());
		}
		return roots;
	}

	/** The texts a user sees: text views, and the descriptions of image buttons. */
	public List<String> texts() {
		List<String> texts = new ArrayList<>();
		for (View root : roots()) {
			collect(root, texts, null);
		}
		return texts;
	}

	public boolean shown(String text) {
		for (String shown : texts()) {
			if (shows(shown, text)) {
				return true;
			}
		}
		return false;
	}

	/** A view's text shows the wanted text when it is that text or one of its lines. */
	private static boolean shows(String text, String wanted) {
		// For example, "Hall 3\nStand 12" shows "Stand 12" but not "Stand".
		return text.equals(wanted) || java.util.Arrays.asList(text.split("\n")).contains(wanted);
	}

	private static View collect(View v, List<String> texts, String wanted) {
		// A hidden view hides its whole subtree.
		if (!v.isShown()) {
			return null;
		}
		// Text views give their text; other views give their content description, if any.
		String text = v instanceof TextView ? ((TextView) v).getText().toString()
				: v.getContentDescription() == null ? null : v.getContentDescription().toString();
		// Returns at the first view that shows the wanted text, searching depth first. When wanted
		// is null, no view matches and all texts are collected.
		if (text != null && text.length() > 0) {
			if (shows(text, wanted)) {
				return v;
			}
			texts.add(text);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = collect(((ViewGroup) v).getChildAt(i), texts, wanted);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public View find(String text) {
		for (View root : roots()) {
			View found = collect(root, new ArrayList<>(), text);
			if (found != null) {
				return found;
			}
		}
		throw new AssertionError("no \"" + text + "\" on\n" + screen());
	}

	/** Taps the view showing the text: a list row or grid tile, a hall-plan stand, or a button. */
	public void tap(String text) {
		// Climbs from the matched view to the child of the nearest AdapterView, if there is one,
		// since item clicks go by row.
		View v = find(text);
		View row = v;
		ViewParent parent = v.getParent();
		while (parent instanceof View && !(parent instanceof AdapterView)) {
			row = (View) parent;
			parent = parent.getParent();
		}
		if (parent instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) parent;
			int position = list.getPositionForView(row);
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		} else if (v.getParent() instanceof ZoomableRelativeLayout) {
			ZoomableRelativeLayout plan = (ZoomableRelativeLayout) v.getParent();
			// Touches the stand's centre in the plan's coordinates, down and then up 50 ms later.
			float x = v.getLeft() + v.getWidth() / 2f;
			float y = v.getTop() + v.getHeight() / 2f;
			long t = SystemClock.uptimeMillis();
			plan.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			plan.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		} else {
			v.performClick();
		}
		settle();
	}

	public void type(String text) {
		// Needs a current screen with the menu search field; settle lets any filtering run.
		EditText input = (EditText) current().findViewById(com.obnolio.smsx.dashboard.shk.R.id.menu_search_input);
		input.setText(text);
		settle();
	}

	public void back() {
		current().onBackPressed();
		settle();
	}

	public String screen() {
		Activity a = current();
		if (a == null) {
			return "(no screen: the app has closed)\n";
		}
		// Dumps the current screen for failure messages: class, title, every text indented, any
		// open popup and the web page.
		StringBuilder sb = new StringBuilder("[" + a.getClass().getSimpleName() + "] " + a.getTitle() + "\n");
		for (String text : texts()) {
			sb.append("  ").append(text.replace("\n", "\n  ")).append('\n');
		}
		if (popup() != null) {
			sb.append("  (a popup is open)\n");
		}
		View content = a.getWindow().getDecorView();
		WebView web = webView(content);
		if (web != null) {
			// The last loaded URL, else the data of the last loadData call, else nothing.
			sb.append("  page: ").append(shadowOf(web).getLastLoadedUrl() != null ? shadowOf(web).getLastLoadedUrl()
					: shadowOf(web).getLastLoadData() != null ? shadowOf(web).getLastLoadData().data : "").append('\n');
		}
		return sb.toString();
	}

	/**
	 * Searches depth first, and the first WebView found wins.
	 */
	public static WebView webView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView found = webView(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Closes every screen and both services, so the next test starts on fresh databases. */
	public void close() {
		boolean top = true;
		// The stack iterates top first, so only that screen, if displayed, is paused and stopped
		// before every screen is destroyed.
		for (ActivityController<? extends Activity> c : stack) {
			if (top && displayed.contains(c)) {
				c.windowFocusChanged(false).pause().stop();
			}
			c.destroy();
			top = false;
		}
		stack.clear();
		for (ServiceController<? extends Service> service : services) {
			service.destroy();
		}
		if (server != null) {
			server.stop();
		}
	}
}
