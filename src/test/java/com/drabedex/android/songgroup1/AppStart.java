package com.drabedex.android.songgroup1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.ApiServer;

/**
 * The start: runs the app as a user would, with Robolectric as its host. The server stand-in starts
 * first; Robolectric creates MyApplication from the manifest; the launcher WelcomeActivity starts.
 * This class then does the host's part and no more: it creates each activity and service that the
 * app starts (Robolectric only records their intents) and lets time pass on the main looper. Each
 * screen, when the app leaves it and at the end, has its visible texts printed and a PNG written to
 * target/screens. It ends once MainActivity's home tab has shown the catalogue.
 * Run: mvn -q -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, Service> services = new HashMap<>();
	private final File screens = new File("target/screens");
	private int shown;

	@Test
	public void start() throws Exception {
		ApiServer.start(URI.create(app.getString(R.string.api_url)).getPort());
		try {
			run();
		} finally {
			ApiServer.stop();
		}
	}

	private void run() throws Exception {
		screens.mkdirs();
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(WelcomeActivity.class).setup();
		long homeSince = 0;
		// Real time limits the run to 120 s. The app's network work runs on threads of its own in
		// real time, and the sleep gives that work time between looper steps.
		for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			// idleFor moves the paused main looper's clock forward 100 ms and runs everything that
			// falls due, including delayed posts.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null) {
				startService(service);
			}
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				// The leaving screen is captured before pause and stop, while its views are still
				// shown.
				show(screen.get());
				screen.pause().stop();
				// Only a screen that finished itself is destroyed; one that stays open is just
				// stopped.
				if (screen.get().isFinishing()) {
					screen.destroy();
				}
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				screen = Robolectric.buildActivity(type, next).setup();
				// Reset on every switch, so the 5 s wait counts from the latest screen.
				homeSince = 0;
			}
			if (screen.get() instanceof MainActivity && homeSince == 0) {
				homeSince = System.currentTimeMillis();
			}
			// Once MainActivity has been on top for 5 s, the home tab is taken to have loaded and
			// the loop ends.
			if (homeSince != 0 && System.currentTimeMillis() - homeSince > 5000) {
				break;
			}
		}
		show(screen.get());
		// Also reached when the 120 s run out, so the last screen is still captured before the
		// failure.
		if (!(screen.get() instanceof MainActivity)) {
			throw new AssertionError("the app did not reach MainActivity");
		}
	}

	private void startService(Intent intent) throws Exception {
		ComponentName component = intent.getComponent();
		Service service = services.get(component.getClassName());
		if (service == null) {
			Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
			// create runs onCreate once per class. Later intents for the same class go to the same
			// instance as further onStartCommand calls.
			service = Robolectric.buildService(type, intent).create().get();
			services.put(component.getClassName(), service);
		}
		// The start id passed is simply the number of distinct services created so far.
		service.onStartCommand(intent, 0, services.size());
	}

	private void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<>();
		collectTexts(root, texts);
		// Names are numbered in the order shown, for example 1-WelcomeActivity for the first
		// screen.
		String name = ++shown + "-" + activity.getClass().getSimpleName();
		System.out.println("== " + name + ": " + String.join(" | ", texts));
		// A view that was never laid out has zero size; for it only the texts are printed.
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File(screens, name + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("   " + file);
		}
	}

	private static void collectTexts(View view, List<String> texts) {
		// Hidden views and everything under them are skipped, so the list matches what is on
		// screen.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
