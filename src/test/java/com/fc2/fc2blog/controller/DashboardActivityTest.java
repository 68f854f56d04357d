/*
 * Robolectric tests of the dashboard in a ja-rJP configuration, with bob's login stored in the
 * "pref" preferences. One test launches the dashboard five times and records the title of the
 * alert each launch shows, then follows the banner. The other taps the preview button and tiles
 * chosen by grid position, and checks each intent that leaves the app. For the featured-entries
 * tile it first installs a viewer activity, then removes it and registers a store handler for its
 * page URL.
 */
package com.fc2.fc2blog.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.fc2.fc2blog.AppHost;
import com.fc2.fc2blog.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class DashboardActivityTest {

	/**
	 * The application context, used for strings, preferences and the shadow package manager.
	 */
	private Context context;

	@Before
	public void setUp() {
		AppHost.begin();
		context = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the dashboard built next reads bob's blog id, password,
		// URL and name.
		context.getSharedPreferences("pref", 0).edit().putString("blogid", "bob").putString("userPass", "bobpass22")
				.putString("url", "http://bob.blog.fc2.com/").putString("blogName", "Bob at Home").commit();
	}

	@Test
	public void releaseNoteOncePerVersionReviewOnTheFourthLaunchBannerForFree() throws Exception {
		// One slot per launch: a dialog title, or null when no alert was shown.
		String[] dialogs = new String[5];
		Activity dashboard = null;
		for (int launch = 0; launch < 5; launch++) {
			// Clearing the shadow's record means a launch that shows no alert yields null here
			// instead of an earlier launch's dialog.
			ShadowAlertDialog.reset();
			dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			dialogs[launch] = dialog == null ? null : shadowOf(dialog).getTitle().toString();
		}
		// Indexes 0 to 4 are launches 1 to 5: the release note shows on the first only, the review
		// prompt on the fourth only.
		assertEquals(context.getString(R.string.info_release_note_title), dialogs[0]);
		assertNull(dialogs[1]);
		assertNull(dialogs[2]);
		assertEquals(context.getString(R.string.dialog_title_about_market_review), dialogs[3]);
		assertNull(dialogs[4]);

		View banner = dashboard.findViewById(R.id.image_banner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.performClick();
		// The banner opens a page whose host is blog.example.
		assertEquals("blog.example", shadowOf(dashboard).getNextStartedActivity().getData().getHost());
	}

	@Test
	public void tilesLeavingTheAppFireTheirIntents() throws Exception {
		Activity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		GridView tiles = (GridView) dashboard.findViewById(R.id.grid_main_menu);

		dashboard.findViewById(R.id.btn_preview).performClick();
		Intent preview = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, preview.getAction());
		assertEquals("http://bob.blog.fc2.com/", preview.getDataString());

		// Tiles are tapped by grid position; the shared text joins the stored blog name and URL
		// with " : ".
		tiles.performItemClick(null, 10, 0); // share the blog URL
		Intent share = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Bob at Home : http://bob.blog.fc2.com/", share.getStringExtra(Intent.EXTRA_TEXT));

		tiles.performItemClick(null, 7, 0); // the apps page
		assertEquals("http://apps.example/for_android/", shadowOf(dashboard).getNextStartedActivity().getDataString());

		// Featured entries: the viewer app when it is there, else its store page.
		ComponentName viewer = new ComponentName("com.fc2.fc2blog.viewer", "com.fc2.fc2blog.viewer.Main");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(viewer);
		IntentFilter launch = new IntentFilter("com.fc2.fc2blog.viewer.LAUNCH");
		launch.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(viewer, launch);
		// From here Robolectric starts only intents that resolve to a known activity, so the
		// viewer's filter decides which intent is sent.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tiles.performItemClick(null, 3, 0);
		// With the viewer installed, the tile sends the viewer's LAUNCH action.
		assertEquals("com.fc2.fc2blog.viewer.LAUNCH", shadowOf(dashboard).getNextStartedActivity().getAction());

		shadowOf(context.getPackageManager()).removeActivity(viewer);
		// The store page is read from the class's own constant, so the assertion follows that
		// value.
		String storePage = ReflectionHelpers.getStaticField(DashboardActivity.class, "BLOG_TOPICS_URL");
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.android.vending";
		store.activityInfo.name = "Store";
		store.isDefault = true;
		// A default handler for the page URL lets the ACTION_VIEW intent resolve under the
		// activity check once the viewer is gone.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(storePage)), store);
		tiles.performItemClick(null, 3, 0);
		assertEquals(storePage, shadowOf(dashboard).getNextStartedActivity().getDataString());
	}
}
