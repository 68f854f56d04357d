/*
 * Tests the account list with two stored accounts: alice, who is logged in, and bob, written after
 * her. One test picks an account from the list the dashboard opens and hands the result back by
 * hand. The other deletes rows in delete mode and checks the stored login and when the login
 * screen starts.
 */
package com.fc2.fc2blog.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fc2.fc2blog.AppHost;
import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.AccountDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountListActivityTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		AppHost.begin();
		context = RuntimeEnvironment.getApplication();
		// Write order fixes list order, since the list is newest first: row 0 is bob and row 1 is
		// alice.
		AccountDatabase db = new AccountDatabase(context);
		db.writeDB(null, "alice", "http://alice.blog.fc2.com/", "Alice Diary", "alicepass1");
		db.writeDB(null, "bob", "http://bob.blog.fc2.com/", "Bob at Home", "bobpass22");
		context.getSharedPreferences("pref", 0).edit().putString("blogid", "alice").putString("userPass", "alicepass1")
				.putString("url", "http://alice.blog.fc2.com/").commit();
	}

	@Test
	public void choosingAnAccountShowsItsBlogOnTheDashboard() throws Exception {
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		assertEquals("alice", dashboard.getTitle().toString());

		// The home button on the dashboard's action bar opens the account list for a result.
		shadowOf(dashboard).clickMenuItem(android.R.id.home);
		Intent listIntent = shadowOf(dashboard).getNextStartedActivityForResult().intent;
		AccountListActivity list = Robolectric.buildActivity(AccountListActivity.class, listIntent).setup().get();
		shadowOf(list.getListView()).performItemClick(0); // newest first: bob
		// The test passes the list's result code and intent to the dashboard itself.
		shadowOf(dashboard).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

		// Choosing bob replaces the stored login, password included, and the dashboard's title and
		// subtitle follow.
		assertEquals("bobpass22", context.getSharedPreferences("pref", 0).getString("userPass", null));
		assertEquals("bob", dashboard.getTitle().toString());
		assertEquals("http://bob.blog.fc2.com/", dashboard.getSupportActionBar().getSubtitle().toString());
	}

	@Test
	public void deletingLoggedInAccountClearsItAndDeletingTheLastOpensLogin() throws Exception {
		AccountListActivity list = Robolectric.buildActivity(AccountListActivity.class).setup().get();
		// In delete mode a row click asks to delete the account instead of choosing it.
		shadowOf(list).clickMenuItem(R.id.menu_delete);

		deleteRow(list, 1); // alice, the logged-in one
		SharedPreferences pref = context.getSharedPreferences("pref", 0);
		assertNull(pref.getString("blogid", null));
		// Deleting alice clears the logged-in blog id, but one account remains, so no login screen
		// is started.
		assertEquals(1, new AccountDatabase(context).readDBCount(null, null, null));
		assertNull(shadowOf(list).getNextStartedActivity());

		deleteRow(list, 0);
		// Only deleting the last row, which empties the list, starts LoginActivity.
		assertEquals(0, list.getListView().getAdapter().getCount());
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Clicks the row, confirms with the dialog's positive button, then idles so the work posted by
	 * the confirm finishes before the caller asserts.
	 */
	private static void deleteRow(AccountListActivity list, int position) {
		shadowOf(list.getListView()).performItemClick(position);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}
}
