/*
 * Checks the support inquiry form that the dashboard's support tile opens while an account is
 * logged in. Before each test, the server starts, the account logs in, the tile is tapped and the
 * opened activity is kept in form. One test fills in the mail address and text, confirms, sends,
 * and checks every field the server received; the device, OS and version values are computed by
 * SupportForm itself. It then closes the completion dialog, which finishes the form. The other
 * test checks that the mail field drops text it refuses, and that a malformed address keeps the
 * form at the input stage with nothing sent.
 */
package com.fc2.fc2blog.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fc2.fc2blog.AppHost;
import org.robolectric.RobolectricTestRunner;
import com.fc2.fc2blog.R;
import com.fc2.support.SupportForm;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MailFormActivityTest {

	private StandInServer server;
	private Activity form;

	@Before
	public void openSupportTile() throws Exception {
		server = AppHost.begin();
		// Logs in and taps the support tile. openNext builds whatever activity the tap started,
		// and the first test checks that it is MailFormActivity.
		AppHost.tapTile(AppHost.startLoggedIn("alice", "alicepass1"), R.drawable.menu_icon_support);
		form = AppHost.openNext().get();
	}

	@Test
	public void inquiryIsConfirmedThenSentWithDeviceDetails() throws Exception {
		assertEquals(MailFormActivity.class, form.getClass());
		type(R.id.email, "alice@example.com");
		type(R.id.input, "The editor closes when I add a photo.");
		tap(R.id.prepare);
		// post_bar, which holds the send button, becoming visible marks the confirm stage. The
		// error test checks that it stays GONE.
		assertEquals(View.VISIBLE, form.findViewById(R.id.post_bar).getVisibility());
		tap(R.id.send);

		assertEquals(1, server.inquiries().size());
		Map<String, String> sent = server.inquiries().get(0).fields;
		// The name field is not typed on the form; it carries the logged-in blog id.
		assertEquals("alice", sent.get("name"));
		assertEquals("alice@example.com", sent.get("mail_address"));
		assertEquals("The editor closes when I add a photo.", sent.get("text_body"));
		// The expected values are computed at test time from SupportForm, so they follow whatever
		// device Robolectric reports rather than fixed strings.
		assertEquals(SupportForm.getDeviceInfo(), sent.get("device"));
		assertEquals(SupportForm.getSoftwareInfo(), sent.get("os"));
		assertEquals(SupportForm.getVersionName(form), sent.get("service"));
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals(form.getString(R.string.SupportFin), ((TextView) done.findViewById(R.id.message)).getText().toString());
		// The form finishes only once the positive button of the completion dialog is pressed.
		done.findViewById(R.id.positive).performClick();
		assertTrue(form.isFinishing());
	}

	@Test
	public void malformedMailAddressIsRefused() throws Exception {
		type(R.id.input, "Hello");
		// The field takes no characters a mail address cannot hold.
		type(R.id.email, "alice at example.com");
		// The whole text is dropped, not only the spaces, so the field reads empty.
		assertEquals("", ((EditText) form.findViewById(R.id.email)).getText().toString());
		// This address gets through the field's filter and is caught only by the check that runs
		// on prepare.
		type(R.id.email, "alice@example");
		tap(R.id.prepare);
		// The form's own message is shown and the screen stays at the input stage.
		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(error.isShowing());
		assertEquals("メールアドレスが正しくありません", ((TextView) error.findViewById(R.id.message)).getText().toString());
		error.findViewById(R.id.positive).performClick();
		assertEquals(View.GONE, form.findViewById(R.id.post_bar).getVisibility());
		// No inquiry reached the server, because the send step was never reached.
		assertEquals(0, server.inquiries().size());
	}

	/**
	 * setText runs through the EditText's input filters, so type sees the same filtering as typing
	 * would.
	 */
	private void type(int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/** Taps the button and waits for the form request it starts, then delivers its answer. */
	private void tap(int id) throws InterruptedException {
		form.findViewById(id).performClick();
		// Joins every live thread whose class is SupportForm's nested RequestThread, so its reply
		// is posted before AppHost.idle() delivers it. If no request thread was started, the loop
		// joins nothing.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().equals(SupportForm.class.getName() + "$RequestThread")) {
				t.join();
			}
		}
		AppHost.idle();
	}
}
