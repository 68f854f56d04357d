package com.fc2.fc2blog.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fc2.fc2blog.AppHost;
import org.robolectric.RobolectricTestRunner;
import com.fc2.fc2blog.R;
import com.fc2.fc2blog.SplashLogoActivity;
import com.fc2.fc2blog.common.AccountDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RankingAndBlogBrowserTest {

	@Test
	@Config(qualifiers = "ja")
	public void rankingTileShowsRankingsByGenreAndMineAndOpensARankedBlog() throws Exception {
		AppHost.begin();
		Activity ranking = openTile(R.drawable.menu_icon_ranking);
		ListView other = (ListView) ranking.findViewById(R.id.rankingOthGenre_List);

		// Overall first; yesterday Dave, Carol, Alice, Bob.
		assertEquals(Arrays.asList("1th Dave Music stay", "2th Bob at Home up", "3th Alice Diary stay", "4th Carol Notes down"),
				rows(other));
		ranking.findViewById(R.id.rankingOthGenre_Btn_Genre).performClick();
		pick("Diary");
		assertEquals(Arrays.asList("1th Bob at Home up", "2th Alice Diary stay", "3th Carol Notes down"), rows(other));
		ranking.findViewById(R.id.rankingOthGenre_Btn_SubGenre).performClick();
		pick("会社員・OL");
		assertEquals(Arrays.asList("1th Alice Diary up", "2th Carol Notes down"), rows(other));

		((TabActivity) ranking).getTabHost().setCurrentTab(1);
		AppHost.idle();
		assertEquals("日記 2 stay / 会社員・OL 1 up", text(ranking, R.id.rankingMyGenre_text_Genre) + " "
				+ text(ranking, R.id.rankingMyGenre_text_GenreNo) + " " + arrow(ranking, R.id.rankingMyGenre_img_GenreRank) + " / "
				+ text(ranking, R.id.rankingMyGenre_text_SubGenre) + " " + text(ranking, R.id.rankingMyGenre_text_SubGenreNo) + " "
				+ arrow(ranking, R.id.rankingMyGenre_img_SubGenreRank));
		ListView mine = (ListView) ranking.findViewById(R.id.rankingMyGenre_List);
		assertEquals(Arrays.asList("1th Bob at Home up", "2th Alice Diary stay", "3th Carol Notes down"), rows(mine));
		ranking.findViewById(R.id.rankingMyGenre_Btn_SelRanking).performClick();
		pick("Top 20 in sub-genre");
		assertEquals(Arrays.asList("1th Alice Diary up", "2th Carol Notes down"), rows(mine));

		mine.performItemClick(null, 1, 0);
		assertEquals("http://carol.blog.fc2.com/", shownUrl(AppHost.openNext().get()));
	}

	@Test
	public void blogControlTileOpensControlPanelInBrowser() throws Exception {
		AppHost.begin();
		Activity browser = openTile(R.drawable.menu_icon_blog_control);

		assertEquals("http://admin.blog.example/control.php?lang=en", shownUrl(browser));
	}

	@Test
	public void myRankingOfBlogWithoutGenreShowsItOutOfRanking() throws Exception {
		StandInServer server = AppHost.begin();
		server.blog("alice").genre = 0;
		Activity ranking = openTile(R.drawable.menu_icon_ranking);

		((TabActivity) ranking).getTabHost().setCurrentTab(1);
		AppHost.idle();

		assertEquals(View.INVISIBLE, ranking.findViewById(R.id.rankingMyGenre_text_GenreNo).getVisibility());
		assertEquals(View.GONE, ranking.findViewById(R.id.rankingMyGenre_layout_SubGenre).getVisibility());
		assertEquals(0, ((ListView) ranking.findViewById(R.id.rankingMyGenre_List)).getAdapter().getCount());
	}

	/** Logs alice in, starts the app and taps the dashboard tile with the given icon; returns what it opened. */
	private static Activity openTile(int iconId) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		new AccountDatabase(context).writeDB(null, "alice", "http://alice.blog.fc2.com/", "Alice", "alicepass1");
		context.getSharedPreferences("pref", 0).edit().putString("blogid", "alice").putString("userPass", "alicepass1")
				.putString("url", "http://alice.blog.fc2.com/").putBoolean("paid_user", true).commit();
		Robolectric.buildActivity(SplashLogoActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		AppHost.runStartedServices();
		Activity dashboard = AppHost.openNext().get();
		GridView grid = (GridView) dashboard.findViewById(R.id.grid_main_menu);
		for (int i = 0; i < grid.getCount(); i++) {
			if (((Map<?, ?>) grid.getItemAtPosition(i)).get("icon_id").equals(iconId)) {
				grid.performItemClick(null, i, 0);
				return AppHost.openNext().get();
			}
		}
		fail("no tile " + iconId);
		return null;
	}

	/** Picks the entry with this label in the list dialog that is showing. */
	private static void pick(String label) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter adapter = dialog.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).toString().equals(label)) {
				shadowOf(dialog).clickOnItem(i);
				AppHost.idle();
				return;
			}
		}
		fail("no entry " + label);
	}

	/** Each row as the list draws it: rank text, blog name and the arrow before the name. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.text_blog_name);
			rows.add(((TextView) row.findViewById(R.id.text_rank)).getText() + " " + name.getText() + " "
					+ arrow(name.getCompoundDrawables()[0]));
		}
		return rows;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String arrow(Activity activity, int id) {
		return arrow(((ImageView) activity.findViewById(id)).getDrawable());
	}

	private static String arrow(Drawable drawable) {
		int id = shadowOf(drawable).getCreatedFromResId();
		return id == R.drawable.up ? "up" : id == R.drawable.down ? "down" : id == R.drawable.stay ? "stay" : "none";
	}

	/** The URL the in-app browser loads. */
	private static String shownUrl(Activity browser) {
		assertEquals(BlogBrowserActivity.class, browser.getClass());
		WebView view = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(view).getLastLoadedUrl();
	}
}
