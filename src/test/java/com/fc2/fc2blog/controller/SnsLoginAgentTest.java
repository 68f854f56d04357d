package com.fc2.fc2blog.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.fc2.fc2blog.AppHost;
import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonAppDef;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class SnsLoginAgentTest {

	private StandInServer server;
	private EntryEditorActivity editor;

	@Before
	public void setUp() {
		server = AppHost.begin();
		prefs("pref").edit().putString("blogid", "alice").putString("userPass", "alicepass1")
				.putString("url", "http://alice.blog.fc2.com/").putString("blogName", "Alice Diary").commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntryEditorActivity.class)
				.putExtra("editCase", CommonAppDef.IntentPutEditMode.NEW).putExtra("blogid", "alice")
				.putExtra("userPass", "alicepass1").putExtra("blog_url", "http://alice.blog.fc2.com/");
		editor = Robolectric.buildActivity(EntryEditorActivity.class, intent).setup().get();
	}

	@Test
	public void twitterLinkStoresAccessTokenAfterLoginPageRedirect() throws Exception {
		SnsLoginAgent agent = openAgent();

		agent.findViewById(R.id.login_twitter).performClick();
		AppHost.idle();
		IntentForResult login = shadowOf(agent).getNextStartedActivityForResult();
		assertEquals(666, login.requestCode);
		SnsLoginHelper helper = Robolectric.buildActivity(SnsLoginHelper.class, login.intent).setup().get();
		WebView page = (WebView) ((ViewGroup) helper.findViewById(android.R.id.content)).getChildAt(0);
		// The user allows the app on the login page; the page sends the browser on to the callback URL.
		Matcher allow = Pattern.compile("href=\"([^\"]+)\"").matcher(fetch(shadowOf(page).getLastLoadedUrl()));
		assertTrue(allow.find());
		shadowOf(page).getWebViewClient().onPageFinished(page, allow.group(1));
		assertEquals(999, shadowOf(helper).getResultCode());
		shadowOf(agent).receiveResult(login.intent, 999, shadowOf(helper).getResultIntent());
		AppHost.idle();

		SharedPreferences twitter = prefs("effe9de9ff8ked_alice");
		assertEquals("fc2tester", twitter.getString("kiddfuhw987fde", null));
		assertTrue(twitter.getString("sdfisdufsuodf", "").startsWith("5001-"));
		assertTrue(((CheckBox) agent.findViewById(R.id.login_twitter)).isChecked());
	}

	/** Publishes from the editor's save dialog with "sns" ticked and opens the screen it starts. */
	private SnsLoginAgent openAgent() {
		editor.findViewById(R.id.btn_save).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.sns)).setChecked(true);
		dialog.findViewById(R.id.post).performClick();
		IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(6, started.requestCode);
		SnsLoginAgent agent = Robolectric.buildActivity(SnsLoginAgent.class, started.intent).setup().get();
		AppHost.idle();
		return agent;
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static String fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
