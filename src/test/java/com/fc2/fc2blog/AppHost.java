package com.fc2.fc2blog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.GridView;

import com.fc2.fc2blog.common.AccountDatabase;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

/**
 * Plays the host's part under Robolectric, which only records what the app starts: it runs the
 * services and opens the activities the app asks for, against the stand-in servers.
 */
public final class AppHost {

	private AppHost() {
	}

	/** Starts the stand-in servers with their seed state and runs AsyncTasks where they are executed. */
	public static StandInServer begin() {
		StandInServer server = StandInServer.start();
		server.reset();
		ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
		return server;
	}

	/** Delivers everything posted to the main thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs every service started so far, as the system would, resolving implicit intents through the manifest. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() throws ClassNotFoundException {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent;
		while ((intent = app.getNextStartedService()) != null) {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
			Class<?> type = Class.forName(info.serviceInfo.name);
			if (IntentService.class.isAssignableFrom(type)) {
				Robolectric.buildIntentService((Class<IntentService>) type, intent).create().handleIntent();
			} else {
				Robolectric.buildService((Class<Service>) type, intent).create().startCommand(0, 1);
			}
			idle();
		}
	}

	/** Opens the next activity the app has started, or returns null when there is none. */
	@SuppressWarnings("unchecked")
	public static ActivityController<? extends Activity> openNext() throws ClassNotFoundException {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<Activity> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller;
	}

	/** Stores the account as the logged-in one, starts the app from SplashLogoActivity and returns the dashboard. */
	public static Activity startLoggedIn(String blogId, String password) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String url = "http://" + blogId + ".blog.fc2.com/";
		new AccountDatabase(context).writeDB(null, blogId, url, blogId, password);
		context.getSharedPreferences("pref", 0).edit().putString("blogid", blogId).putString("userPass", password)
				.putString("url", url).commit();
		Robolectric.buildActivity(SplashLogoActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		runStartedServices();
		return openNext().get();
	}

	/** Taps the dashboard's tile that shows the given icon. */
	public static void tapTile(Activity dashboard, int iconId) {
		GridView grid = (GridView) dashboard.findViewById(R.id.grid_main_menu);
		for (int i = 0; i < grid.getCount(); i++) {
			if (((Map<?, ?>) grid.getItemAtPosition(i)).get("icon_id").equals(iconId)) {
				grid.performItemClick(null, i, i);
			}
		}
	}
}
