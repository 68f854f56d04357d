/*
 * Robolectric tests of the sign-up screens against the server from AppHost.begin.
 * CreateAccountActivity is run through the ArgsDialogs subclass in its new FC2 ID mode, its mode
 * from the login screen and its add-service mode, and two older screens are checked for blog-id
 * suggestions. Each step taps a button, and confirm idles, reads the alert that the answer brought
 * up, presses OK and idles again. Results are handed back by hand, either into the login screen or
 * checked on the sign-up screen's result intent.
 */
package com.fc2.fc2blog.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.fc2.fc2blog.AppHost;
import com.fc2.fc2blog.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest {

	/**
	 * Robolectric's showDialog builds a dialog with onCreateDialog(int) and no args; Android builds this screen's
	 * dialogs with onCreateDialog(int, Bundle), which this does from the prepare step Robolectric still calls.
	 */
	public static class ArgsDialogs extends CreateAccountActivity {
		@Override
		protected Dialog onCreateDialog(int id) {
			// A plain dialog is returned so that the prepare step Robolectric calls next has a
			// non-null dialog; this placeholder is never shown.
			return new Dialog(this);
		}

		@Override
		protected void onPrepareDialog(int id, Dialog placeholder) {
			// The one-argument prepare path carries no Bundle, so the dialog is built with null
			// args.
			onCreateDialog(id, null).show();
		}

		@Override
		protected void onPrepareDialog(int id, Dialog placeholder, Bundle args) {
			// The real dialog is built and shown from the args, taking the place of the
			// placeholder.
			onCreateDialog(id, args).show();
		}
	}

	/**
	 * Server used to check that blogs exist after sign-up.
	 */
	private StandInServer server;

	@Before
	public void setUp() {
		server = AppHost.begin();
	}

	@Test
	public void newIdAndBlogFillTheLoginWhichThenLogsIn() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The login screen starts the sign-up screen for result; that intent is reused to build
		// the screen and to deliver its result.
		login.findViewById(R.id.btn_create_fc2_id).performClick();
		Intent createIntent = shadowOf(login).getNextStartedActivityForResult().intent;
		Activity create = Robolectric.buildActivity(ArgsDialogs.class, createIntent).setup().get();

		fill(create, R.id.field_mail_address, "erin@example.com");
		fill(create, R.id.field_new_password, "erinpass5");
		fill(create, R.id.field_new_password_2, "erinpass5");
		fill(create, R.id.field_blog_id, "erin");
		create.findViewById(R.id.btn_duplication_check).performClick();
		// The duplication check for the free id "erin" reports it as available.
		assertEquals(create.getString(R.string.newid_BlogIDAvailRepotStr), confirm());
		create.findViewById(R.id.btn_sign_up).performClick();
		assertEquals(create.getString(R.string.newid_RegistSuccessString), confirm());

		// Handing the result back fills the login fields, so pressing login needs no typing.
		shadowOf(login).receiveResult(createIntent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
		login.findViewById(R.id.btn_login).performClick();
		AppHost.idle();

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The login result keeps its data in a serialized list of maps under "loginInfoList"; the
		// first map holds the new blog id and password.
		assertEquals("erin", loginInfo(login).get("blogid"));
		assertEquals("erinpass5", loginInfo(login).get("userPass"));
	}

	@Test
	public void blogIdTypedWithCapitalsIsSignedUpInLowerCase() throws Exception {
		Intent intent = new Intent().putExtra(CreateAccountActivity.EXTRA_MODE, CreateAccountActivity.MODE_CREATE_FC2_ID);
		Activity create = Robolectric.buildActivity(ArgsDialogs.class, intent).setup().get();
		fill(create, R.id.field_mail_address, "frank@example.com");
		fill(create, R.id.field_new_password, "frankpass6");
		fill(create, R.id.field_new_password_2, "frankpass6");
		// Typed with a capital; both the returned blog id and the blog on the server must be all
		// lower case.
		fill(create, R.id.field_blog_id, "Frank");
		create.findViewById(R.id.btn_sign_up).performClick();

		assertEquals(create.getString(R.string.newid_RegistSuccessString), confirm());
		assertEquals("frank", shadowOf(create).getResultIntent().getStringExtra("blogid"));
		assertNotNull(server.blog("frank"));
	}

	@Test
	public void blogAddedToExistingIdAndItsRefusals() throws Exception {
		Intent intent = new Intent().putExtra(CreateAccountActivity.EXTRA_MODE, CreateAccountActivity.MODE_ADD_SERVICE);
		Activity add = Robolectric.buildActivity(ArgsDialogs.class, intent).setup().get();
		// Existing account alice adds a blog, so the mail and password must match hers.
		fill(add, R.id.field_mail_address, "alice@example.com");
		fill(add, R.id.field_new_password, "alicepass1");

		// A taken blog id is refused at the check, with a free one suggested into the field.
		fill(add, R.id.field_blog_id, "bob");
		add.findViewById(R.id.btn_duplication_check).performClick();
		confirm();
		// The taken id "bob" is replaced in the field by the suggestion "bob2".
		assertEquals("bob2", ((EditText) add.findViewById(R.id.field_blog_id)).getText().toString());

		// A wrong password: the server's message is shown and nothing is added.
		fill(add, R.id.field_new_password, "wrongpass1");
		add.findViewById(R.id.btn_sign_up).performClick();
		// The server's own message text is shown, and the screen stays open so the user can retry.
		assertEquals("The password is wrong.", confirm());
		assertFalse(add.isFinishing());

		fill(add, R.id.field_new_password, "alicepass1");
		add.findViewById(R.id.btn_sign_up).performClick();
		assertEquals(add.getString(R.string.newid_AddBlogServiceSuccess), confirm());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertEquals("bob2", shadowOf(add).getResultIntent().getStringExtra("blogid"));
		// On success the result carries the new blog id and the account password.
		assertEquals("alicepass1", shadowOf(add).getResultIntent().getStringExtra("pass"));
		assertNotNull(server.blog("bob2"));
	}

	@Test
	public void eachTakenIdCheckedOnTheOlderSignUpScreensOffersItsOwnCandidate() throws Exception {
		for (Class<? extends Activity> screen : Arrays.asList(CreateIdController.class, CreateBlogIdController.class)) {
			Activity create = Robolectric.buildActivity(screen).setup().get();
			// Checked one after another on the same screen, so each taken id must get its own "2"
			// candidate, not the one left from the previous check.
			for (String taken : new String[] {"bob", "carol"}) {
				fill(create, R.id.newid_edit_BlogID, taken);
				create.findViewById(R.id.createid_btn_DuplicationCheck).performClick();
				assertTrue(confirm().contains(taken + "2"));
				assertEquals(taken + "2", ((EditText) create.findViewById(R.id.newid_edit_BlogID)).getText().toString());
			}
		}
	}

	private static void fill(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Presses OK on the dialog the answer brought up and returns its message. */
	private static String confirm() {
		// Idling first lets the answer bring up its dialog before the latest alert is read.
		AppHost.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message is read before OK is pressed, since pressing may close the dialog or start
		// more work.
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		return message;
	}

	@SuppressWarnings("unchecked")
	private static HashMap<String, String> loginInfo(Activity login) {
		// The first entry of the serialized "loginInfoList" extra that the login screen set on its
		// result.
		return ((List<HashMap<String, String>>) shadowOf(login).getResultIntent().getSerializableExtra("loginInfoList")).get(0);
	}
}
