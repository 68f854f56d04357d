/*
 * Drives SNS linking and posting from the entry editor under the Japanese locale. setUp starts the
 * server, writes the account into the pref preferences, and builds EntryEditorActivity in
 * new-entry mode. openAgent publishes with the sns box ticked, builds the SnsLoginAgent that the
 * editor started, and keeps the editor's request in started so a test can return the agent's
 * result. Twitter linking goes through SnsLoginHelper's web page and a callback URL; Facebook
 * linking completes inside Facebook.authorize, and its Graph requests run on their own threads,
 * which finishGraphRequests joins. Tests then read the stored tokens directly from the preference
 * files the app writes.
 */
package com.fc2.fc2blog.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Graph;

import com.fc2.fc2blog.AppHost;
import org.robolectric.RobolectricTestRunner;
import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonAppDef;
import com.fc2.fc2blog.common.CommonUtils;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class SnsLoginAgentTest {

	private StandInServer server;
	private EntryEditorActivity editor;
	private IntentForResult started;

	@Before
	public void setUp() {
		server = AppHost.begin();
		// The account is written to the pref file before the editor is built.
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
		// 666 is asserted as given: it is the request code the agent uses to start the helper.
		assertEquals(666, login.requestCode);
		SnsLoginHelper helper = Robolectric.buildActivity(SnsLoginHelper.class, login.intent).setup().get();
		WebView page = (WebView) ((ViewGroup) helper.findViewById(android.R.id.content)).getChildAt(0);
		// The user allows the app on the login page; the page sends the browser on to the callback URL.
		Matcher allow = Pattern.compile("href=\"([^\"]+)\"").matcher(fetch(shadowOf(page).getLastLoadedUrl()));
		assertTrue(allow.find());
		// Robolectric's WebView does not load pages or fire callbacks, so onPageFinished is called
		// by hand with the URL the allow link leads to.
		shadowOf(page).getWebViewClient().onPageFinished(page, allow.group(1));
		assertEquals(999, shadowOf(helper).getResultCode());
		// The helper's result is routed back to the agent by hand, using the intent the agent
		// started it with.
		shadowOf(agent).receiveResult(login.intent, 999, shadowOf(helper).getResultIntent());
		AppHost.idle();

		SharedPreferences twitter = prefs("effe9de9ff8ked_alice");
		assertEquals("fc2tester", twitter.getString("kiddfuhw987fde", null));
		// The stored token starts with the same 5001- prefix as the token that
		// linkSeededTwitterUser writes.
		assertTrue(twitter.getString("sdfisdufsuodf", "").startsWith("5001-"));
		assertTrue(((CheckBox) agent.findViewById(R.id.login_twitter)).isChecked());
	}

	@Test
	public void facebookLinkStoresTokenExpiryAndName() throws Exception {
		SnsLoginAgent agent = openAgent();
		// now is read before the click, so an expiry greater than now shows that a future expiry
		// was stored; Facebook.authorize sets it sixty days ahead.
		long now = System.currentTimeMillis();

		agent.findViewById(R.id.login_facebook).performClick();
		finishGraphRequests();

		SharedPreferences facebook = prefs("usie92kv84dd4");
		assertNotNull(facebook.getString("sdofsdofusvc", null));
		assertTrue(facebook.getLong("sd89f7svsdk", 0) > now);
		// The name comes from the Graph me request, which runs on a runner thread; that is why
		// finishGraphRequests runs before these reads.
		assertEquals(Graph.USER_NAME, facebook.getString("difkwmw88v7we7c", null));
		assertTrue(((CheckBox) agent.findViewById(R.id.login_facebook)).isChecked());
	}

	@Test
	public void publishingSendsEntryNoticeToTwitterWithPictureAndToFacebookFeed() throws Exception {
		// Twitter is linked by seeding its preferences, so only Facebook goes through the screen
		// in this test.
		linkSeededTwitterUser();
		String picture = "http://blog-imgs-1.fc2.com/a/l/alice/kyoto.png";
		((TextView) editor.findViewById(R.id.field_title)).setText("Snow day");
		((TextView) editor.findViewById(R.id.field_body)).setText("Cold.<img src=\"" + picture + "\" alt=\"\" />");
		SnsLoginAgent agent = openAgent();
		agent.findViewById(R.id.login_facebook).performClick();
		finishGraphRequests();

		agent.findViewById(R.id.send).performClick();
		// The agent's result is handed back to the editor with result code 5 under the request
		// kept by openAgent; the editor posts only after that, and its Graph post is joined next.
		shadowOf(editor).receiveResult(started.intent, 5, shadowOf(agent).getResultIntent());
		finishGraphRequests();

		Store.Entry entry = server.entries("alice").get(0);
		assertEquals("Snow day", entry.title);
		String url = "http://alice.blog.fc2.com/blog-entry-" + entry.id + ".html";
		String notice = "\u300cSnow day\u300d" + url + " #fc2 #fc2blog";
		// The last tweet and the last feed post are taken, because Graph's feed is a static list
		// that keeps posts from earlier tests in the same run.
		Store.Tweet tweet = server.tweets().get(server.tweets().size() - 1);
		assertEquals(notice, tweet.text);
		assertNotNull(tweet.media);
		Bundle feed = Graph.getFeed().get(Graph.getFeed().size() - 1);
		assertEquals(notice, feed.getString("message"));
		assertEquals(url, feed.getString("link"));
		assertEquals(picture, feed.getString("picture"));
		assertTrue(editor.isFinishing());
	}

	@Test
	public void templateEditedOnItsScreenIsTheNoticePreset() throws Exception {
		Activity templates = Robolectric.buildActivity(SocialTempleteEditorActivity.class).setup().get();
		EditText field = (EditText) templates.findViewById(R.id.field_templete);
		field.setText("X on <%blogname>");
		field.setSelection(1, 0); // made backwards
		// The selection 1..0 covers the leading X in reverse. Inserting the title replaces it,
		// giving <%title> on <%blogname> with the cursor after <%title>, and the URL tag then
		// lands there.
		templates.findViewById(R.id.btn_insert_title).performClick();
		templates.findViewById(R.id.btn_insert_url).performClick();
		assertEquals("<%title><%url> on <%blogname>", field.getText().toString());
		// The done menu saves the template, so the agent opened next starts from it.
		shadowOf(templates).clickMenuItem(R.id.menu_done);

		((TextView) editor.findViewById(R.id.field_title)).setText("Snow day");
		SnsLoginAgent agent = openAgent();
		// The title and blog name are filled in, while <%url> stays as written in the preset
		// message.
		assertEquals("Snow day<%url> on Alice Diary", ((TextView) agent.findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void unlinkRemovesStoredTokensOfEach() throws Exception {
		linkSeededTwitterUser();
		SnsLoginAgent agent = openAgent();
		agent.findViewById(R.id.login_facebook).performClick();
		finishGraphRequests();

		agent.findViewById(R.id.logout_twitter).performClick();
		// Each unlink asks for confirmation, so every logout click is followed by the positive
		// button of the dialog it opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
		agent.findViewById(R.id.logout_facebook).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
		AppHost.idle();

		// Only the boolean flag is left in the Twitter file, with every token key gone. The
		// Facebook token is gone, and the expiry reads the -1 default, meaning it was removed.
		assertEquals("{idjxusiwbvdu87ycbnsk=true}", prefs("effe9de9ff8ked_alice").getAll().toString());
		assertEquals(null, prefs("usie92kv84dd4").getString("sdofsdofusvc", null));
		assertEquals(-1L, prefs("usie92kv84dd4").getLong("sd89f7svsdk", -1L));
		assertFalse(((CheckBox) agent.findViewById(R.id.login_twitter)).isChecked());
		assertFalse(((CheckBox) agent.findViewById(R.id.login_facebook)).isChecked());
	}

	@Test
	public void secondFacebookUnlinkInSameScreenAlsoEndsAndClosesLoadingDialog() throws Exception {
		SnsLoginAgent agent = openAgent();
		// Runs link and unlink twice in the same agent, to check that the second unlink also
		// completes. A false return from dismissLoadingDialog is taken as no loading dialog left
		// open.
		for (int i = 0; i < 2; i++) {
			agent.findViewById(R.id.login_facebook).performClick();
			finishGraphRequests();
			agent.findViewById(R.id.logout_facebook).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
			AppHost.idle();

			assertEquals(null, prefs("usie92kv84dd4").getString("sdofsdofusvc", null));
			assertFalse(CommonUtils.dismissLoadingDialog());
		}
	}

	@Test
	public void loginPageCallbackHandsBackVerifierEvenWithEmptyTokenValueAndFailsWhenDenied() {
		// An empty oauth_token value still gives result 999 with the verifier in the result
		// intent, while a denied parameter gives -999.
		ShadowActivity allowed = loginPageEndsOn("fc2://androidblog?oauth_token=&oauth_verifier=v1");
		assertEquals(999, allowed.getResultCode());
		assertEquals("v1", allowed.getResultIntent().getStringExtra("oauth_verifier"));
		assertEquals(-999, loginPageEndsOn("fc2://androidblog?denied=t").getResultCode());
	}

	/** Opens the login page screen and lets its page end on the given URL. */
	private static ShadowActivity loginPageEndsOn(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SnsLoginHelper.class)
				.putExtra("iduv80kxc7wk", "https://api.twitter.com/oauth/authorize?oauth_token=t");
		SnsLoginHelper helper = Robolectric.buildActivity(SnsLoginHelper.class, intent).setup().get();
		WebView page = (WebView) ((ViewGroup) helper.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		return shadowOf(helper);
	}

	/** Publishes from the editor's save dialog with "sns" ticked and opens the screen it starts. */
	private SnsLoginAgent openAgent() {
		// The save button opens a dialog with the sns box and a post button; the started request
		// must carry code 6.
		editor.findViewById(R.id.btn_save).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.sns)).setChecked(true);
		dialog.findViewById(R.id.post).performClick();
		started = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(6, started.requestCode);
		SnsLoginAgent agent = Robolectric.buildActivity(SnsLoginAgent.class, started.intent).setup().get();
		// Idle lets the work the agent starts in setup run before the test touches its views.
		AppHost.idle();
		return agent;
	}

	/** The seeded Twitter user, as a link made earlier leaves it stored. */
	private static void linkSeededTwitterUser() {
		// Uses the same file and keys that the Twitter link test reads back after a real link.
		prefs("effe9de9ff8ked_alice").edit().putString("sdfisdufsuodf", "5001-seededaccesstoken")
				.putString("ksdfsd98bf", "seededaccesssecret").putString("kiddfuhw987fde", "fc2tester")
				.putBoolean("idjxusiwbvdu87ycbnsk", true).commit();
	}

	/** Waits for the Graph requests the Facebook stand-in runs on threads of their own, then delivers their answers. */
	private static void finishGraphRequests() throws InterruptedException {
		AppHost.idle();
		// Idles first so that queued clicks start their requests. It then joins every thread whose
		// class name begins with AsyncFacebookRunner's, which matches its anonymous Thread
		// subclass, and idles again so anything handed back to the main thread runs.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().startsWith(AsyncFacebookRunner.class.getName())) {
				thread.join();
			}
		}
		AppHost.idle();
	}

	private static SharedPreferences prefs(String name) {
		// Opens the same named preference files the app uses, under Robolectric's application.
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
