package com.fc2.fc2blog.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.fc2.fc2blog.AppHost;
import org.robolectric.RobolectricTestRunner;
import com.fc2.fc2blog.R;
import com.fc2.fc2blog.SplashLogoActivity;
import com.fc2.fc2blog.common.AccountDatabase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class CategoryManagementActivityTest {

	private StandInServer server;

	@Test
	public void addRenameReorderAndDeleteChangeTheServersList() throws Exception {
		server = AppHost.begin();
		Activity screen = openFromDashboard("alice", "alicepass1");
		ListView list = (ListView) screen.findViewById(R.id.list_categories);
		assertEquals("[未分類, Travel, Food]", names());

		shadowOf(screen).clickMenuItem(R.id.menu_add);
		typeAndOk("Music");
		assertEquals("[未分類, Travel, Food, Music]", names());

		list.performItemClick(null, 1, 1);
		assertEquals("Travel", field().getText().toString());
		typeAndOk("Trips");
		assertEquals("[未分類, Trips, Food, Music]", names());

		drag(list, 0, 2);
		assertEquals("[Trips, Food, 未分類, Music]", names());
		assertEquals(4, list.getAdapter().getCount());

		shadowOf(screen).clickMenuItem(R.id.menu_delete);
		list.performItemClick(null, 1, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals("[Trips, 未分類, Music]", names());
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void listThatCouldNotBeFetchedShowsTheErrorAndDeleteAndBackDoNotFail() throws Exception {
		server = AppHost.begin();
		// The password was changed elsewhere since this phone logged in.
		server.blog("alice").account.password = "changed";
		Activity screen = openFromDashboard("alice", "alicepass1");

		assertEquals(screen.getString(R.string.error_incorrect_password),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.list_categories).getVisibility());
		shadowOf(screen).clickMenuItem(R.id.menu_delete);
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	private String names() {
		List<String> names = new ArrayList<String>();
		for (Store.Category category : server.categories("alice")) {
			names.add(category.name);
		}
		return names.toString();
	}

	/** The text field of the open name dialog. */
	private static EditText field() {
		return (EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
	}

	private static void typeAndOk(String text) {
		field().setText(text);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	/** Presses on a row until it is picked up, moves the finger onto another row and lifts it there. */
	private static void drag(ListView list, int from, int to) {
		View rowFrom = list.getChildAt(from);
		View rowTo = list.getChildAt(to);
		float x = rowFrom.getWidth() / 2f;
		long down = 0;
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, rowFrom.getTop() + 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 2100, MotionEvent.ACTION_MOVE, x, rowTo.getTop() + 1, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 2200, MotionEvent.ACTION_UP, x, rowTo.getTop() + 1, 0));
		AppHost.idle();
	}

	/** Logs in through the stored account, opens the dashboard from the start screen and taps the category menu. */
	private static Activity openFromDashboard(String blogId, String password) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String url = "http://" + blogId + ".blog.fc2.com/";
		AccountDatabase accounts = new AccountDatabase(context);
		accounts.writeDB(null, blogId, url, blogId, password);
		accounts.closeDB();
		context.getSharedPreferences("pref", 0).edit().putString("blogid", blogId).putString("userPass", password)
				.putString("url", url).commit();
		Robolectric.buildActivity(SplashLogoActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		AppHost.runStartedServices();
		Activity dashboard = AppHost.openNext().get();
		((GridView) dashboard.findViewById(R.id.grid_main_menu)).performItemClick(null, 5, 5);
		Activity screen = AppHost.openNext().get();
		assertEquals(CategoryManagementActivity.class, screen.getClass());
		return screen;
	}
}
