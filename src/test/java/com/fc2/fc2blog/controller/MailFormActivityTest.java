package com.fc2.fc2blog.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fc2.fc2blog.AppHost;
import org.robolectric.RobolectricTestRunner;
import com.fc2.fc2blog.R;
import com.fc2.fc2blog.SplashLogoActivity;
import com.fc2.fc2blog.common.AccountDatabase;
import com.fc2.support.SupportForm;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MailFormActivityTest {

	private StandInServer server;
	private Activity form;

	@Before
	public void openSupportTile() throws Exception {
		server = AppHost.begin();
		Context context = RuntimeEnvironment.getApplication();
		new AccountDatabase(context).writeDB(null, "alice", "http://alice.blog.fc2.com/", "Alice", "alicepass1");
		context.getSharedPreferences("pref", 0).edit().putString("blogid", "alice").putString("userPass", "alicepass1")
				.putString("url", "http://alice.blog.fc2.com/").putBoolean("paid_user", true).commit();
		Robolectric.buildActivity(SplashLogoActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		AppHost.runStartedServices();
		GridView grid = (GridView) AppHost.openNext().get().findViewById(R.id.grid_main_menu);
		for (int i = 0; i < grid.getCount(); i++) {
			if (((Map<?, ?>) grid.getItemAtPosition(i)).get("icon_id").equals(R.drawable.menu_icon_support)) {
				grid.performItemClick(null, i, 0);
				form = AppHost.openNext().get();
				return;
			}
		}
		fail("no support tile");
	}

	@Test
	public void inquiryIsConfirmedThenSentWithDeviceDetails() throws Exception {
		assertEquals(MailFormActivity.class, form.getClass());
		type(R.id.email, "alice@example.com");
		type(R.id.input, "The editor closes when I add a photo.");
		tap(R.id.prepare);
		assertEquals(View.VISIBLE, form.findViewById(R.id.post_bar).getVisibility());
		tap(R.id.send);

		assertEquals(1, server.inquiries().size());
		Map<String, String> sent = server.inquiries().get(0).fields;
		assertEquals("alice", sent.get("name"));
		assertEquals("alice@example.com", sent.get("mail_address"));
		assertEquals("The editor closes when I add a photo.", sent.get("text_body"));
		assertEquals(SupportForm.getDeviceInfo(), sent.get("device"));
		assertEquals(SupportForm.getSoftwareInfo(), sent.get("os"));
		assertEquals(SupportForm.getVersionName(form), sent.get("service"));
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals(form.getString(R.string.SupportFin), ((TextView) done.findViewById(R.id.message)).getText().toString());
		done.findViewById(R.id.positive).performClick();
		assertTrue(form.isFinishing());
	}

	@Test
	public void emptyOrMalformedMailAddressIsRefused() throws Exception {
		type(R.id.input, "Hello");
		// The field takes no characters a mail address cannot hold.
		type(R.id.email, "alice at example.com");
		assertEquals("", ((EditText) form.findViewById(R.id.email)).getText().toString());
		for (String mail : new String[] {"", "alice@example"}) {
			type(R.id.email, mail);
			tap(R.id.prepare);
			// The form's own message is shown and the screen stays at the input stage.
			Dialog error = ShadowDialog.getLatestDialog();
			assertTrue(error.isShowing());
			assertEquals("メールアドレスが正しくありません", ((TextView) error.findViewById(R.id.message)).getText().toString());
			error.findViewById(R.id.positive).performClick();
			assertEquals(View.GONE, form.findViewById(R.id.post_bar).getVisibility());
		}
		assertEquals(0, server.inquiries().size());
	}

	private void type(int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/** Taps the button and waits for the form request it starts, then delivers its answer. */
	private void tap(int id) throws InterruptedException {
		form.findViewById(id).performClick();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().equals(SupportForm.class.getName() + "$RequestThread")) {
				t.join();
			}
		}
		AppHost.idle();
	}
}
