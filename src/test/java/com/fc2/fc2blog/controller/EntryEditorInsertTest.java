package com.fc2.fc2blog.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.fc2.fc2blog.AppHost;
import com.fc2.fc2blog.R;
import com.fc2.fc2blog.SplashLogoActivity;
import com.fc2.fc2blog.common.AccountDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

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

	/** Logs in through the stored account, opens the dashboard from the start screen and taps "new entry". */
	private Activity openEditor(String blogId, String password) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String url = "http://" + blogId + ".blog.fc2.com/";
		new AccountDatabase(context).writeDB(null, blogId, url, blogId, password);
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

	/** Hands the result the finished screen set back to the screen that started it. */
	private static void returnResult(Activity parent, IntentForResult started, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		AppHost.idle();
	}
}
