package com.fc2.fc2blog.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fc2.fc2blog.AppHost;
import org.robolectric.RobolectricTestRunner;
import com.fc2.fc2blog.R;
import com.fc2.fc2blog.SplashLogoActivity;
import com.fc2.fc2blog.common.AccountDatabase;
import com.fc2.fc2blog.common.ImageUploadService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import standin.StandInServer;
import standin.Store;

/** The editor's menu: post time, preview and the inserts at the cursor, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EntryEditorInsertTest {

	private StandInServer server;

	@Before
	public void setUp() {
		server = AppHost.begin();
	}

	@Test
	public void postTimeScreenOpensInTheModeItIsGiven() throws Exception {
		Activity editor = openEditor("alice", "alicepass1");

		shadowOf(editor).clickMenuItem(R.id.menu_post_time);
		IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		Activity picker = Robolectric.buildActivity(PostTimePickerActivity.class, started.intent).setup().get();
		assertTrue(((RadioButton) picker.findViewById(R.id.radio_auto)).isChecked());
		picker.findViewById(R.id.radio_manual).performClick();
		picker.findViewById(R.id.btn_date_picker).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2031, 2, 9);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		picker.findViewById(R.id.btn_done).performClick();
		returnResult(editor, started, picker);

		shadowOf(editor).clickMenuItem(R.id.menu_post_time);
		started = shadowOf(editor).getNextStartedActivityForResult();
		picker = Robolectric.buildActivity(PostTimePickerActivity.class, started.intent).setup().get();
		assertTrue(((RadioButton) picker.findViewById(R.id.radio_manual)).isChecked());
		assertTrue(picker.findViewById(R.id.btn_date_picker).isEnabled());
		assertEquals("2031", started.intent.getStringExtra("EXTRA_YEAR"));
		assertEquals("3", started.intent.getStringExtra("EXTRA_MONTH"));
	}

	@Test
	public void previewShowsTheEntryAsHtml() throws Exception {
		Activity editor = openEditor("alice", "alicepass1");
		((EditText) editor.findViewById(R.id.field_title)).setText("Fish & <chips>");
		((EditText) editor.findViewById(R.id.field_body)).setText("<b>bold</b>\n[emoji:a-1]");
		((EditText) editor.findViewById(R.id.field_addition)).setText("<i>more</i>");

		Set<Thread> before = Thread.getAllStackTraces().keySet();
		shadowOf(editor).clickMenuItem(R.id.menu_preview);
		Activity preview = AppHost.openNext().get();
		for (Thread worker : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(worker)) {
				worker.join();
			}
		}
		AppHost.idle();

		String html = shadowOf((WebView) preview.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<h2>Fish &amp; &lt;chips&gt;</h2>"));
		assertTrue(html, html.contains("<div class=\"entry_body\"><b>bold</b><br /><img src=\"http://blog-imgs-1.fc2.com/image/a/1.gif\""));
		assertTrue(html, html.contains("<div class=\"entry_more\"><i>more</i></div>"));
	}

	@Test
	public void insertsEmoticonTagColourLinkAndSearchAtTheCursor() throws Exception {
		Activity editor = openEditor("alice", "alicepass1");
		EditText body = (EditText) editor.findViewById(R.id.field_body);
		body.setText("say hi");
		body.setSelection(4, 6);

		shadowOf(editor).clickMenuItem(R.id.menu_insert_tag);
		Screen tags = new Screen(editor);
		((ListView) tags.activity.findViewById(android.R.id.list)).performItemClick(null, 4, 0);
		tags.close();

		shadowOf(editor).clickMenuItem(R.id.menu_insert_emoticon);
		Screen emoji = new Screen(editor);
		ViewPager pager = (ViewPager) emoji.activity.findViewById(R.id.pager);
		GridView faces = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				faces = (GridView) pager.getChildAt(i).findViewById(R.id.grid_emoji);
			}
		}
		faces.performItemClick(null, 0, faces.getAdapter().getItemId(0));
		emoji.activity.findViewById(R.id.btn_done).performClick();
		emoji.close();

		shadowOf(editor).clickMenuItem(R.id.menu_insert_tag);
		tags = new Screen(editor);
		((ListView) tags.activity.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		Screen colour = new Screen(tags.activity);
		((GridView) colour.activity.findViewById(R.id.grid_preset_color)).performItemClick(null, 6, 0);
		colour.activity.findViewById(R.id.btn_done).performClick();
		colour.close();
		tags.close();

		shadowOf(editor).clickMenuItem(R.id.menu_insert_tag);
		tags = new Screen(editor);
		((ListView) tags.activity.findViewById(android.R.id.list)).performItemClick(null, 10, 0);
		AppHost.idle();
		AlertDialog link = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) link.findViewById(R.id.field_link_title)).setText("Home");
		((EditText) link.findViewById(R.id.field_link_url)).setText("http://alice.blog.fc2.com/");
		link.findViewById(R.id.check_link_target).performClick();
		link.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		tags.close();

		shadowOf(editor).clickMenuItem(R.id.menu_insert_tag);
		tags = new Screen(editor);
		((ListView) tags.activity.findViewById(android.R.id.list)).performItemClick(null, 11, 0);
		AppHost.idle();
		AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.field_search_word)).setText("cat food");
		search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		tags.close();

		assertEquals("say <strong>hi</strong>[emoji:a-1]<span style=\"color:#ff0000\"></span>"
				+ "<a href=\"http://alice.blog.fc2.com/\" title=\"Home\"  target=\"_blank\">Home</a>"
				+ "<a href=\"http://www.google.co.jp/search?num=50&q=cat+food\" >cat food</a>", body.getText().toString());
	}

	@Test
	public void pickedImageIsUploadedAndItsTagInsertedThenOneIsInsertedFromTheUploadedList() throws Exception {
		Activity editor = openEditor("alice", "alicepass1");
		EditText body = (EditText) editor.findViewById(R.id.field_body);
		body.setText("AB");
		body.setSelection(1);
		// Over the free accounts' 2 MB, within the paid accounts' 5 MB.
		File picked = image("sea.png", 3 * 1024 * 1024);

		pick(editor, picked);
		AppHost.runStartedServices();
		Dialog useThumbnail = ShadowDialog.getLatestDialog();
		useThumbnail.findViewById(R.id.dialog_edit_thumbnail).performClick();
		useThumbnail.findViewById(R.id.positive).performClick();

		List<Store.Media> media = server.media("alice");
		Store.Media sea = media.get(media.size() - 1);
		assertEquals("sea.png", sea.name);
		assertEquals(picked.length(), sea.bytes.length);
		String seaTag = "<a href=\"" + sea.url + "\"><img src=\"" + sea.thumbUrl + "\" border=\"0\" /></a>";
		assertEquals("A" + seaTag + "B", body.getText().toString());

		pickFromImageMenu(editor, 2);
		Screen uploaded = new Screen(editor);
		((GridView) uploaded.activity.findViewById(R.id.grid_uploaded_images)).performItemClick(null, 0, 0);
		uploaded.close();
		assertEquals("A" + seaTag + "<a href=\"" + sea.url + "\" target=\"_blank\"><img src=\"" + sea.thumbUrl
				+ "\" border=\"0\" /></a>B", body.getText().toString());
	}

	@Test
	public void imageAtTheFreeAccountsLimitIsSentAndOneByteOverAsksToCompress() throws Exception {
		Activity editor = openEditor("bob", "bobpass22");

		pick(editor, image("limit.png", 2 * 1024 * 1024));
		assertEquals(ImageUploadService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		pick(editor, image("big.png", 2 * 1024 * 1024 + 1));
		TextView question = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
		assertTrue(question.getText().toString().contains(editor.getString(R.string.write_entry_camera_compres)));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void imageTheServerMakesNoThumbnailForIsInsertedDirectlyAndARefusedOneShowsTheServersError() throws Exception {
		Activity editor = openEditor("alice", "alicepass1");
		EditText body = (EditText) editor.findViewById(R.id.field_body);
		File notAnImage = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.gif");
		Files.write(notAnImage.toPath(), "GIF89a?".getBytes("UTF-8"));

		pick(editor, notAnImage);
		AppHost.runStartedServices();
		List<Store.Media> media = server.media("alice");
		assertEquals("<img src=\"" + media.get(media.size() - 1).url + "\" border=\"0\" />", body.getText().toString());

		File bitmap = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sea.bmp");
		Files.copy(image("sea.png", 100).toPath(), bitmap.toPath());
		pick(editor, bitmap);
		AppHost.runStartedServices();
		assertEquals(editor.getString(R.string.error_illegal_file_type),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(media.size(), server.media("alice").size());
		assertEquals("<img src=\"" + media.get(media.size() - 1).url + "\" border=\"0\" />", body.getText().toString());
	}

	/** The user picks a file from the gallery through the image menu. */
	private static void pick(Activity editor, File file) {
		pickFromImageMenu(editor, 1);
		IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
		shadowOf(editor).receiveResult(gallery.intent, 5, new Intent().putExtra("imageFilePath", file.getPath()));
	}

	@Test
	public void videoComesFromTheVideoAppOrElseItsPageOpensInTheBrowser() throws Exception {
		Activity editor = openEditor("alice", "alicepass1");
		EditText body = (EditText) editor.findViewById(R.id.field_body);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		installApp("browser.example", Intent.ACTION_VIEW, "http");

		shadowOf(editor).clickMenuItem(R.id.menu_insert_video);
		Intent browser = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://apps.fc2.com/video/", browser.getDataString());
		assertEquals("", body.getText().toString());

		installApp("video.example", "com.fc2.video.ACTION_PICK", null);
		shadowOf(editor).clickMenuItem(R.id.menu_insert_video);
		IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
		shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("video_script_src", "http://video.example/s.js")
				.putExtra("video_url", "http://video.example/v/1").putExtra("video_title", "Sea").putExtra("server", "7")
				.putExtra("video_length", 42));
		assertEquals("<script src=\"http://video.example/s.js\" url=\"http://video.example/v/1\" tk=\"\" tl=\"Sea\" sj=\"7\" d=\"42\" "
				+ "w=\"448\" h=\"286\" charset=\"UTF-8\"></script>", body.getText().toString());
	}

	/** Another app on the device whose screen answers the action (and scheme, if given). */
	private static void installApp(String packageName, String action, String scheme) throws Exception {
		ComponentName screen = new ComponentName(packageName, packageName + ".Main");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addActivityIfNotPresent(screen);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (scheme != null) {
			filter.addDataScheme(scheme);
		}
		packages.addIntentFilterForActivity(screen, filter);
	}

	/** The image menu's list: 0 camera, 1 gallery, 2 uploaded images. The device has room on its card. */
	private static void pickFromImageMenu(Activity editor, int item) {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		shadowOf(editor).clickMenuItem(R.id.menu_insert_image);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		AppHost.idle();
	}

	/** A real PNG, padded after its end to the given size. */
	private static File image(String name, int size) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(png.toByteArray());
		out.write(new byte[size - png.size()]);
		out.close();
		return file;
	}

	/** Logs in through the stored account, opens the dashboard from the start screen and taps "new entry". */
	private Activity openEditor(String blogId, String password) throws Exception {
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
		dashboard.findViewById(R.id.btn_new_entry).performClick();
		Activity editor = AppHost.openNext().get();
		assertEquals(EntryEditorActivity.class, editor.getClass());
		return editor;
	}

	/** A screen started for a result, open. */
	private static final class Screen {
		final Activity parent;
		final IntentForResult started;
		final Activity activity;

		@SuppressWarnings("unchecked")
		Screen(Activity parent) throws Exception {
			this.parent = parent;
			started = shadowOf(parent).getNextStartedActivityForResult();
			Class<Activity> type = (Class<Activity>) Class.forName(started.intent.getComponent().getClassName());
			activity = Robolectric.buildActivity(type, started.intent).setup().get();
			AppHost.idle();
		}

		/** The screen has finished: its result goes back to the screen that started it. */
		void close() {
			returnResult(parent, started, activity);
		}
	}

	/** Hands the result the finished screen set back to the screen that started it. */
	private static void returnResult(Activity parent, IntentForResult started, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		AppHost.idle();
	}
}
