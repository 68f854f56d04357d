/*
 * Drives the login screen under Robolectric against the server that AppHost.begin() returns before
 * each test. One test starts from the account list with one account already written to
 * AccountDatabase. It opens the login screen through the add menu, logs a second account in, and
 * passes the login's result back to the list by hand. It then checks the list rows, the stored
 * account fields and the success toast. The other test checks that a refused password keeps the
 * screen open with the app's own error text, and that an empty password is refused before any
 * request is sent.
 */
package com.fc2.fc2blog.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fc2.fc2blog.AppHost;
import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.AccountDatabase;
import com.fc2.fc2blog.data.AccountData;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private StandInServer server;

	@Before
	public void setUp() {
		// The server is kept so that the second test can count the requests the screen sends.
		server = AppHost.begin();
	}

	@Test
	public void addAccountFromListLogsInAndListsIt() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Seeds one account so that the list holds a row before the new one is added; the
		// assertions below expect two rows in the end.
		new AccountDatabase(context).writeDB(null, "alice", "http://alice.blog.fc2.com/", "Alice Diary", "alicepass1");
		AccountListActivity list = Robolectric.buildActivity(AccountListActivity.class).setup().get();

		shadowOf(list).clickMenuItem(R.id.menu_add);
		// The add item starts the login screen for a result. Its intent is used twice: to build
		// the login activity with the same extras, and to route the result back through
		// receiveResult.
		Intent loginIntent = shadowOf(list).getNextStartedActivityForResult().intent;
		Activity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		logIn(login, "bob", "bobpass22");

		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The two activities are built separately, so the test hands the login's result code and
		// data to the list itself.
		shadowOf(list).receiveResult(loginIntent, Activity.RESULT_OK, shadowOf(login).getResultIntent());

		// The new account is item 0, ahead of the seeded one. Its URL was not typed; it comes from
		// the server's record for that blog id.
		assertEquals(2, list.getListView().getAdapter().getCount());
		AccountData bob = (AccountData) list.getListView().getAdapter().getItem(0);
		assertEquals("bob", bob.getBlogid());
		assertEquals("bobpass22", bob.getUserPass());
		assertEquals("http://bob.blog.fc2.com/", bob.getUrl());
		// The toast uses a custom layout, and its text sits in the view with id path.
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.path);
		assertEquals(context.getString(R.string.commonutils_auth_success), toast.getText().toString());
	}

	@Test
	public void wrongPasswordShowsMappedErrorAndEmptyFieldIsRefused() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		// The server answers with an incorrect-password fault. The alert shows the
		// error_incorrect_password resource, not the fault's own message text.
		logIn(login, "bob", "wrong");
		assertFalse(login.isFinishing());
		assertEquals(login.getString(R.string.error_incorrect_password),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The count is taken before the empty attempt, so an unchanged count shows that the empty
		// field was caught without any request.
		int calls = server.requests().size();
		logIn(login, "bob", "");
		assertEquals(calls, server.requests().size());
		// This message comes in a plain Dialog with its own layout rather than in an AlertDialog,
		// so it is read through dialogMessage.
		assertEquals(login.getString(R.string.NotEnteredPassword), dialogMessage());
		assertFalse(login.isFinishing());
	}

	static void logIn(Activity login, String blogId, String password) {
		((EditText) login.findViewById(R.id.field_login_blog_id)).setText(blogId);
		((EditText) login.findViewById(R.id.field_login_password)).setText(password);
		// The click may only queue work, so AppHost.idle() runs it before the caller asserts.
		login.findViewById(R.id.btn_login).performClick();
		AppHost.idle();
	}

	static String dialogMessage() {
		// Reads the text view with id message from the most recent dialog of any kind.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
	}
}
