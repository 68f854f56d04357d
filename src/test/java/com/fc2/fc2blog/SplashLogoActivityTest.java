/*
 * Drives SplashLogoActivity under Robolectric through AppHost. Each test seeds accounts and
 * preferences, then builds the splash screen with either a launch intent or a share intent. It
 * then runs the services the screen started and opens the activities it started, in order. Finally
 * it checks the screens reached and what the StandInServer and local storage hold. AppHost.begin
 * in setUp resets the server and makes AsyncTasks run inline, so their results are in place when
 * each call returns. The last test swaps that executor for one that holds tasks back.
 */
package com.fc2.fc2blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.fc2.fc2blog.common.AccountDatabase;
import com.fc2.fc2blog.common.CommonDBAccess;
import com.fc2.fc2blog.common.ImageUploadService;
import com.fc2.fc2blog.controller.AccountListActivity;
import com.fc2.fc2blog.controller.CategoryListActivity;
import com.fc2.fc2blog.controller.DashboardActivity;
import com.fc2.fc2blog.controller.EntryEditorActivity;
import com.fc2.fc2blog.controller.LoginActivity;
import com.fc2.fc2blog.data.SharedExtraData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SplashLogoActivityTest {

	/**
	 * Returned by AppHost.begin and already reset to its seed state; the last test reads the pings
	 * the app sent from it.
	 */
	private StandInServer server;

	private Context context;

	@Before
	public void setUp() {
		server = AppHost.begin();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Shared data lives in a static, as in the app, where the next start clears it.
		EntryEditorActivity.setSharedExtraData(null);
	}

	@Test
	public void startWithoutAccountReachesLogin() throws Exception {
		// There is no stored account and the intent is a plain ACTION_MAIN, so no share question
		// is asked and the splash screen goes straight to its started services.
		Robolectric.buildActivity(SplashLogoActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		AppHost.runStartedServices();

		// openNext takes started activities in the order they were queued, so these three asserts
		// also fix the order: dashboard, then account list, then login.
		assertEquals(DashboardActivity.class, AppHost.openNext().get().getClass());
		assertEquals(AccountListActivity.class, AppHost.openNext().get().getClass());
		assertEquals(LoginActivity.class, AppHost.openNext().get().getClass());
	}

	@Test
	public void sharedImageGoesToTheAccountPickedWithItsLimitAndCategories() throws Exception {
		// Write order matters here: the account list shows newest first, so row 0 is alice.
		AccountDatabase db = new AccountDatabase(context);
		db.writeDB(null, "bob", "http://bob.blog.fc2.com/", "Bob at Home", "bobpass22");
		db.writeDB(null, "alice", "http://alice.blog.fc2.com/", "Alice Diary", "alicepass1");
		context.getSharedPreferences("pref", 0).edit().putString("blogid", "bob").putString("userPass", "bobpass22")
				.putString("url", "http://bob.blog.fc2.com/").commit();
		File photo = new File(context.getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[3 * 1024 * 1024]); // over a free blog's 2 MB, within a paid one's 5 MB
		out.close();
		// The share intent carries a subject for the title and a file URI for the image.
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_SUBJECT, "Shared title").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));

		Robolectric.buildActivity(SplashLogoActivity.class, share).setup();
		// Sharing asks first. The positive button accepts, and idle delivers what that click
		// posted before the started services are run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		AppHost.runStartedServices();
		ActivityController<? extends Activity> dashboard = AppHost.openNext();
		// The dashboard asks for an account with startActivityForResult. The test builds that list
		// itself and hands its result back.
		Intent listIntent = shadowOf(dashboard.get()).getNextStartedActivityForResult().intent;
		AccountListActivity list = Robolectric.buildActivity(AccountListActivity.class, listIntent).setup().get();
		shadowOf(list.getListView()).performItemClick(0); // newest first: alice, paid, while free bob is logged in
		// receiveResult sits between pause and resume, matching the platform's order of
		// onActivityResult before onResume, so the dashboard sees the picked account when it
		// resumes.
		dashboard.pause();
		shadowOf(dashboard.get()).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		dashboard.resume();
		AppHost.idle();

		// Picking the account makes the dashboard start the entry editor, which must carry the
		// shared subject as its title.
		Intent editorIntent = shadowOf(dashboard.get()).getNextStartedActivityForResult().intent;
		Activity editor = Robolectric.buildActivity(EntryEditorActivity.class, editorIntent).setup().get();
		assertEquals("Shared title", ((EditText) editor.findViewById(R.id.field_title)).getText().toString());
		// The editor first opens a preview for the shared image. Answering it with result code 5
		// and the same path leads the editor to start ImageUploadService for alice, which the next
		// asserts check.
		Intent preview = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(photo.getPath(), preview.getStringExtra("imageFilePath"));
		shadowOf(editor).receiveResult(preview, 5, new Intent().putExtra("imageFilePath", photo.getPath()));
		AppHost.idle();
		Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ImageUploadService.class.getName(), upload.getComponent().getClassName());
		assertEquals("alice", upload.getStringExtra("user_id"));

		editor.findViewById(R.id.field_category).performClick();
		Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
		// The category picker fetches its list. idle lets that fetch finish before the count is
		// read.
		Activity categories = Robolectric.buildActivity(CategoryListActivity.class, pick).setup().get();
		AppHost.idle();
		assertEquals(3, ((ListView) categories.findViewById(android.R.id.list)).getAdapter().getCount()); // alice's, not bob's one
		editor.findViewById(R.id.btn_save).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.phone).performClick(); // saved on the phone, in alice's drafts

		// The draft is in alice's local table, while the logged-in blog id is still bob: choosing
		// an account for a share does not switch the login.
		assertEquals("Shared title", new CommonDBAccess(context, "alice").readDB(null, null, null).get(0).getTitle());
		assertEquals("bob", context.getSharedPreferences("pref", 0).getString("blogid", null));
	}

	@Test
	public void sharesAskFirstAndNoFinishes() throws Exception {
		Uri image = Uri.parse("content://media/external/images/media/1");
		Intent[] shares = {
			new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image),
			new Intent(Intent.ACTION_VIEW).setDataAndType(image, "image/jpeg"),
			new Intent("com.fc2.fc2blog.NEW_ENTRY").putExtra("video_script_src", "http://video.example/s.js")
					.putExtra("video_url", "http://video.example/v?a=1&b=2").putExtra("video_title", "Clip")
					.putExtra("server", "v1").putExtra("video_length", 42),
		};
		List<SharedExtraData> shared = new ArrayList<SharedExtraData>();
		for (Intent share : shares) {
			Activity splash = Robolectric.buildActivity(SplashLogoActivity.class, share).setup().get();
			AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(context.getString(R.string.alert_post_data), shadowOf(question).getMessage().toString());
			// Collected now and checked after the loop, in the same order as the shares array.
			shared.add(EntryEditorActivity.getSharedExtraData());
			question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			AppHost.idle();
			assertTrue(splash.isFinishing());
		}
		assertEquals(image, shared.get(0).getImageUri());
		assertEquals(image, shared.get(1).getImageUri());
		assertEquals("Clip", shared.get(2).getSubject());
		// The video extras become a script tag. The & in the URL is escaped as &amp;, tk is empty
		// because no such extra was given, and w and h come out as 448 and 286 for this input.
		assertEquals("<script src=\"http://video.example/s.js\" url=\"http://video.example/v?a=1&amp;b=2\" tk=\"\" tl=\"Clip\""
				+ " sj=\"v1\" d=\"42\" w=\"448\" h=\"286\" charset=\"UTF-8\"></script>", shared.get(2).getText());
		// "no" goes no further: no account check was started.
		for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			assertNull(started.getAction());
		}
	}

	@Test
	public void launcherStartWithExtrasIsNoShare() throws Exception {
		// A launcher intent with an unrelated extra must not be taken for a share: no question
		// dialog, and the dashboard opens next.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("profile", 1);
		Robolectric.buildActivity(SplashLogoActivity.class, launch).setup();

		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		AppHost.runStartedServices();
		assertEquals(DashboardActivity.class, AppHost.openNext().get().getClass());
	}

	@Test
	public void firstStartPingsTwitterUserOffTheMainThreadAndResetsCv() throws Exception {
		context.getSharedPreferences("pref", 0).edit().putString("blogid", "bob").commit();
		// Seeds a per-user preference file for bob with three stored values; the ping asserted
		// below is keyed by the same blog id.
		context.getSharedPreferences("effe9de9ff8ked_bob", 0).edit().putString("sdfisdufsuodf", "t")
				.putString("ksdfsd98bf", "s").putString("kiddfuhw987fde", "bob").commit();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("cv", 2).commit();
		final List<Runnable> background = new ArrayList<Runnable>();
		// Replaces the inline executor from AppHost.begin with one that only queues tasks, so the
		// state can be checked before any background work runs.
		ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
			@Override
			public void execute(Runnable command) {
				background.add(command);
			}
		});

		Robolectric.buildActivity(SplashLogoActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(context).getInt("cv", -1));
		// Nothing reached the server during setup, which shows the ping is not sent on the main
		// thread.
		assertFalse(server.twitterPings().containsKey("bob"));
		// Running the queued tasks by hand plays the background thread's part.
		for (Runnable task : background) {
			task.run();
		}
		assertEquals("1", server.twitterPings().get("bob"));
		assertFalse(context.getSharedPreferences("pref", 0).getBoolean("firstStart", true));
	}
}
