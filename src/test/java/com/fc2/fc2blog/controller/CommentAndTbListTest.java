/*
 * Robolectric tests that drive the comment and trackback list through its detail, reply, emoticon
 * and preview screens. They check what each screen shows against the comments, trackbacks and
 * logged XML-RPC requests of the server that AppHost.begin returns. Every test logs alice in and
 * opens the list from the dashboard. Tests that need more rows call seed, which writes the
 * original seed lines plus extra ones to a temp file, points the "standin.seed" property at it and
 * resets the server. Each screen is built on its own, so returnResult carries a finished screen's
 * result back to its caller by hand.
 */
package com.fc2.fc2blog.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fc2.fc2blog.AppHost;
import org.robolectric.RobolectricTestRunner;
import com.fc2.fc2blog.R;
import com.fc2.fc2blog.data.Comment;
import com.fc2.fc2blog.data.TrackBackListDataLite;
import com.fc2.fc2blog.emoticon.EmojiListActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;
import standin.Store;

/** Comments and trackbacks of alice's blog (seed: comments 3 ok, 2 pending, 1 ok; trackbacks 2 pending, 1 ok). */
@RunWith(RobolectricTestRunner.class)
public class CommentAndTbListTest {

	/**
	 * Server from AppHost.begin; helpers read its stored comments, trackbacks and request log, and
	 * seed resets it.
	 */
	private StandInServer server;
	/**
	 * Seed path as it was before the test; seed reads from this path and tearDown puts it back.
	 */
	private String seed;

	@Before
	public void setUp() {
		// Read before AppHost.begin, so the path saved is the one the server starts with.
		seed = System.getProperty("standin.seed");
		server = AppHost.begin();
	}

	@After
	public void tearDown() {
		// Restore the property before reset, because seed shows that reset loads the file this
		// property names; otherwise the next test would start from this test's temp file.
		System.setProperty("standin.seed", seed);
		server.reset();
	}

	/**
	 * Both tabs are checked here: comments fill exactly one page, and trackbacks need a second
	 * page.
	 */
	@Test
	public void listPagesReloadsAndSwitchesToTrackbacks() throws Exception {
		// 10 comments (one page) and 12 trackbacks
		List<String> more = new ArrayList<String>();
		for (int i = 11; i <= 17; i++) {
			// Dates "202402" + i give 2024-02-11 to 02-17, later than the January seed rows, so
			// these comments come first in the list, with 17 at the top.
			more.add("comment|alice|" + i + "|2|1|202402" + i + "T10:00:00|Guest" + i + "|Hi " + i + "|Body " + i + "||||0");
		}
		for (int i = 11; i <= 20; i++) {
			// Trackbacks 11 to 20 are dated 2024-02-11 to 02-20, so they sit ahead of the two
			// seeded ones.
			more.add("trackback|alice|" + i + "|2|0|202402" + i + "T10:00:00|Links|Ping " + i + "|Excerpt|http://example.org/" + i);
		}
		seed(more);
		CommentAndTbList list = openFromDashboard();

		// Three seeded plus seven added comments give 10, the whole first page.
		assertEquals(10, list.getListAdapter().getCount());
		// Scrolling to the end may ask for another page; assertShowsComments then proves that no
		// rows were added or duplicated.
		scrollToEnd(list);
		assertShowsComments(list);
		// Row 0 is comment 17, and its accept button shows, so it is still awaiting approval.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.commonlist_data_comm_traba_imgaccept).getVisibility());

		// The request count is taken just before the tap, so a reload must make exactly one
		// getRecentComments call.
		int before = requests("fc2.getRecentComments");
		list.findViewById(R.id.commonlist_title_leftnone_right_img).performClick();
		AppHost.idle();
		assertEquals(before + 1, requests("fc2.getRecentComments"));
		assertShowsComments(list);

		// The bottom centre text switches the list to trackbacks.
		list.findViewById(R.id.commonlist_bottom_text_center).performClick();
		AppHost.idle();
		// Only the first 10 of the 12 trackbacks come on the first load.
		assertEquals(10, list.getListAdapter().getCount());
		scrollToEnd(list);
		// The end scroll fetches the remaining two, 10 + 2 = 12.
		assertEquals(12, list.getListAdapter().getCount());
		for (Store.Trackback t : server.trackbacks("alice")) {
			// newest first: 20..11, then 2, 1
			TrackBackListDataLite shown = (TrackBackListDataLite) list.getListAdapter().getItem(t.id > 10 ? 20 - t.id : 12 - t.id);
			assertEquals(t.title, shown.getTitle());
			assertEquals(t.status, shown.getStatus());
		}
	}

	/**
	 * Japanese locale, because spamReportIsRefusedOutsideJapanese shows that the spam report is
	 * refused in other locales.
	 */
	@Test
	@Config(qualifiers = "ja")
	public void approveDeleteAndReportCommentFromList() throws Exception {
		CommentAndTbList list = openFromDashboard();

		// With seed ids 3, 2, 1 shown newest first, row 1 is comment 2, the one awaiting approval.
		row(list, 1).findViewById(R.id.commonlist_data_comm_traba_imgaccept).performClick();
		clickLatestDialog(R.id.positive);
		// The server holds status 0 after approval, and the list row must match without a reload.
		assertEquals(0, comment(2).status);
		assertEquals(0, ((Comment) list.getListAdapter().getItem(1)).getStatus());
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.commonlist_data_comm_traba_imgaccept).getVisibility());

		// Row 0 is comment 3; after it is deleted, comment 2 moves up to position 0.
		row(list, 0).findViewById(R.id.commonlist_data_comm_traba_imgdelete).performClick();
		clickLatestDialog(R.id.ok);
		assertNull(comment(3));
		assertEquals("2", ((Comment) list.getListAdapter().getItem(0)).getCommentId());

		// Tapping the row's entry area opens the manage dialog; spm picks the spam report, and ok
		// confirms it.
		row(list, 0).findViewById(R.id.commonlist_data_comm_traba_entrylist_ll).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.spm).performClick();
		clickLatestDialog(R.id.ok);
		// A spam report leaves the comment on the server with status 9 but removes it from the
		// list, so 2 rows become 1.
		assertEquals(9, comment(2).status);
		assertEquals(1, list.getListAdapter().getCount());
	}

	@Test
	public void spamReportIsRefusedOutsideJapanese() throws Exception {
		CommentAndTbList list = openFromDashboard();
		row(list, 0).findViewById(R.id.commonlist_data_comm_traba_entrylist_ll).performClick();
		Dialog manage = ShadowDialog.getLatestDialog();
		// Both buttons are pressed on the manage dialog itself, before any idle.
		manage.findViewById(R.id.spm).performClick();
		manage.findViewById(R.id.ok).performClick();
		AppHost.idle();

		// No editComment call was made and all three rows remain.
		assertEquals(0, requests("fc2.editComment"));
		assertEquals(3, list.getListAdapter().getCount());
	}

	@Test
	public void reloadWhileApproveRunsIsRefused() throws Exception {
		CommentAndTbList list = openFromDashboard();

		// Row 1 is comment 2, which is awaiting approval.
		row(list, 1).findViewById(R.id.commonlist_data_comm_traba_imgaccept).performClick();
		// The positive button is pressed without AppHost.idle, so the approval request is sent but
		// its answer stays queued.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
		// Taken after the approval tap, so any reload request would show up as a rise in this
		// count.
		int loads = requests("fc2.getRecentComments");
		// the answer is not handled yet when reload is tapped
		list.findViewById(R.id.commonlist_title_leftnone_right_img).performClick();
		AppHost.idle();

		// After idling, the approval is applied on the server and in the list, and the reload made
		// no request.
		assertEquals(0, comment(2).status);
		assertEquals(0, ((Comment) list.getListAdapter().getItem(1)).getStatus());
		assertEquals(loads, requests("fc2.getRecentComments"));
	}

	@Test
	public void reloadWhilePageLoadsKeepsTheList() throws Exception {
		CommentAndTbList list = openWithASecondPage();

		// the next page is asked for, but not handled yet when reload is tapped
		askForTheNextPage(list);
		list.findViewById(R.id.commonlist_title_leftnone_right_img).performClick();
		AppHost.idle();

		// The reload tapped during the page load leaves the list equal to the server's comments,
		// newest first.
		assertShowsComments(list);
	}

	@Test
	public void pageFailingWhileApproveRunsStillMarksTheComment() throws Exception {
		CommentAndTbList list = openWithASecondPage();
		// With comments 11 to 17 added, row 1 is comment 16.
		row(list, 1).findViewById(R.id.commonlist_data_comm_traba_imgaccept).performClick();

		// the next page fails (password changed on the web) before the approval's answer is handled
		server.blog("alice").account.password = "changed1";
		askForTheNextPage(list);
		// The password is restored before the approval is confirmed, so only the page request
		// fails and the approval goes through.
		server.blog("alice").account.password = "alicepass1";
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
		AppHost.idle();

		// Both the server and list position 1 show comment 16 approved, even though the page
		// request failed in between.
		assertEquals(0, comment(16).status);
		assertEquals(0, ((Comment) list.getListAdapter().getItem(1)).getStatus());
	}

	@Test
	public void commentDetailApprovesAndDeletes() throws Exception {
		CommentAndTbList list = openFromDashboard();

		// Row 1 is comment 2; its detail shows the title, poster and the date in yyyy/MM/dd
		// HH:mm:ss form.
		Activity detail = openDetail(list, 1);
		assertEquals("Question", text(detail, R.id.comm_traba_detail_titlebody));
		assertEquals("Visitor", text(detail, R.id.comm_traba_detail_postername));
		assertEquals("2024/01/06 08:30:00", text(detail, R.id.comm_traba_detail_posteddatebody));
		detail.findViewById(R.id.comm_traba_detail_acceptbutton).performClick();
		clickLatestDialog(R.id.positive);
		// The list updates only from the detail screen's result, so the result must be handed back
		// before checking the row.
		returnResult(list, detail);
		assertEquals(0, comment(2).status);
		assertEquals(0, ((Comment) list.getListAdapter().getItem(1)).getStatus());

		detail = openDetail(list, 0);
		detail.findViewById(R.id.comm_traba_detail_managebutton).performClick();
		// The third manage-menu item leads to a confirmation whose positive button deletes comment
		// 3.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
		clickLatestDialog(R.id.positive);
		returnResult(list, detail);
		assertNull(comment(3));
		// One of the three seeded comments is deleted, leaving 2 rows.
		assertEquals(2, list.getListAdapter().getCount());
	}

	@Test
	public void replyWithEmoticonAndPreviewIsPostedAndListed() throws Exception {
		CommentAndTbList list = openFromDashboard();
		// Row 2 is comment 1; replying opens with its title and the blog URL filled in.
		Activity detail = openDetail(list, 2);
		CommentReplyActivity reply = openReply(detail);
		assertEquals("Nice", text(reply, R.id.field_title));
		assertEquals("http://alice.blog.fc2.com/", text(reply, R.id.field_url));

		// An empty body is refused before any request: an alert shows the NotEnteredComment text
		// and no resComment call is logged.
		reply.findViewById(R.id.btn_post).performClick();
		assertEquals(reply.getString(R.string.NotEnteredComment), alertMessage());
		assertEquals(0, requests("fc2.resComment"));

		((EditText) reply.findViewById(R.id.field_body)).setText("Thanks ");
		((EditText) reply.findViewById(R.id.field_body)).setSelection(7);
		// The cursor sits at offset 7, the end of "Thanks ", so the picked code must be inserted
		// there.
		reply.findViewById(R.id.btn_insert_emoticons).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(reply).getNextStartedActivityForResult();
		Activity emoji = Robolectric.buildActivity(EmojiListActivity.class, pick.intent).setup().get();
		AppHost.idle();
		GridView grid = (GridView) emoji.findViewById(R.id.grid_emoji);
		// The first emoticon cell is clicked with its adapter id; the screen then shows that
		// emoticon's code in input_char_code.
		grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
		// The code is read before done is pressed, while the emoticon screen is still filled in.
		String code = text(emoji, R.id.input_char_code);
		emoji.findViewById(R.id.btn_done).performClick();
		// Delivered by hand, since the emoticon screen was built separately from the reply screen.
		shadowOf(reply).receiveResult(pick.intent, shadowOf(emoji).getResultCode(), shadowOf(emoji).getResultIntent());
		// A non-empty code makes the next check prove an insertion rather than pass on "Thanks "
		// alone.
		assertFalse(code.isEmpty());
		String body = "Thanks " + code;
		assertEquals(body, text(reply, R.id.field_body));

		reply.findViewById(R.id.btn_preview).performClick();
		Activity preview = Robolectric.buildActivity(Preview.class, shadowOf(reply).getNextStartedActivity()).setup().get();
		AppHost.idle();
		// The preview's WebView is the first child of its content view; its loaded HTML must carry
		// the typed body.
		WebView page = (WebView) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("Thanks "));

		((EditText) reply.findViewById(R.id.field_password)).setText("pw1");
		reply.findViewById(R.id.btn_post).performClick();
		AppHost.idle();
		List<Store.Comment> onServer = server.comments("alice");
		// The reply is the last comment the server stores; it keeps the body and is tied to entry
		// 1.
		Store.Comment posted = onServer.get(onServer.size() - 1);
		assertEquals(body, posted.body);
		assertEquals(1, posted.entryId);
		returnResult(detail, reply);
		returnResult(list, detail);
		// Three seeded comments plus the reply make 4 after the results reach the list.
		assertEquals(4, list.getListAdapter().getCount());
	}

	@Test
	public void replyRefusedByServerKeepsEditPassword() throws Exception {
		CommentAndTbList list = openFromDashboard();
		Activity detail = openDetail(list, 0);
		CommentReplyActivity reply = openReply(detail);
		((EditText) reply.findViewById(R.id.field_body)).setText("Thanks");
		((EditText) reply.findViewById(R.id.field_password)).setText("pw1");
		((EditText) reply.findViewById(R.id.field_name)).setText(new String(new char[101]).replace('\0', 'n'));
		reply.findViewById(R.id.btn_post).performClick();
		AppHost.idle();
		// Still three comments on the server, and the reply screen stays open.
		assertEquals(3, server.comments("alice").size());
		assertFalse(reply.isFinishing());

		// Opening the reply again shows the edit password typed before, so it survives the refused
		// post.
		reply = openReply(detail);
		assertEquals("pw1", text(reply, R.id.field_password));
	}

	@Test
	public void trackbackDetailApprovesAndDeletes() throws Exception {
		CommentAndTbList list = openFromDashboard();
		// Switch to trackbacks; row 0 is the newest seeded trackback.
		list.findViewById(R.id.commonlist_bottom_text_center).performClick();
		AppHost.idle();

		Activity detail = openDetail(list, 0);
		assertEquals("Travel Links", text(detail, R.id.comm_traba_detail_titlebody));
		assertEquals("Best of Kyoto", text(detail, R.id.comm_traba_detail_postername));
		assertEquals("2024/01/07 11:00:00", text(detail, R.id.comm_traba_detail_posteddatebody));
		detail.findViewById(R.id.comm_traba_detail_acceptbutton).performClick();
		clickLatestDialog(R.id.positive);
		returnResult(list, detail);
		// The approved trackback is index 1 in the server's order but position 0 in the list.
		assertEquals(0, server.trackbacks("alice").get(1).status);
		assertEquals(0, ((TrackBackListDataLite) list.getListAdapter().getItem(0)).getStatus());

		detail = openDetail(list, 1);
		// For a trackback, the manage button leads straight to a confirmation whose positive
		// button deletes it.
		detail.findViewById(R.id.comm_traba_detail_managebutton).performClick();
		clickLatestDialog(R.id.positive);
		returnResult(list, detail);
		// One of the two trackbacks remains on the server and in the list.
		assertEquals(1, server.trackbacks("alice").size());
		assertEquals(1, list.getListAdapter().getCount());
	}

	@Test
	public void trackbackDetailDialogsCloseThemselves() throws Exception {
		CommentAndTbList list = openFromDashboard();
		list.findViewById(R.id.commonlist_bottom_text_center).performClick();
		AppHost.idle();
		Activity detail = openDetail(list, 0);

		detail.findViewById(R.id.comm_traba_detail_acceptbutton).performClick();
		// The accept dialog is kept so that the test can check later whether that same object is
		// shown again.
		Dialog accept = ShadowDialog.getLatestDialog();
		accept.findViewById(R.id.negative).performClick();
		detail.findViewById(R.id.comm_traba_detail_managebutton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();
		detail.findViewById(R.id.comm_traba_detail_acceptbutton).performClick();
		// The second accept tap shows the same dialog object again after the manage dialog was
		// cancelled; its negative button must still close it.
		assertTrue(accept.isShowing());
		accept.findViewById(R.id.negative).performClick();

		assertFalse(accept.isShowing());
	}

	// ---- helpers ----

	/** Logs alice in, starts the app and taps the dashboard's comments tile. */
	private CommentAndTbList openFromDashboard() throws Exception {
		// startLoggedIn returns the dashboard; the comments tile starts the list, and openNext
		// builds it.
		AppHost.tapTile(AppHost.startLoggedIn("alice", "alicepass1"), R.drawable.menu_icon_comments);
		return (CommentAndTbList) AppHost.openNext().get();
	}

	/** Restarts the stand-in with the seed plus the given lines. */
	/** Seven more comments than the first page of ten holds. */
	private CommentAndTbList openWithASecondPage() throws Exception {
		// The seven comments 11 to 17, the same lines as in
		// listPagesReloadsAndSwitchesToTrackbacks.
		List<String> more = new ArrayList<String>();
		for (int i = 11; i <= 17; i++) {
			more.add("comment|alice|" + i + "|2|1|202402" + i + "T10:00:00|Guest" + i + "|Hi " + i + "|Body " + i + "||||0");
		}
		seed(more);
		return openFromDashboard();
	}

	/** Scrolls to the end of the list, which asks for the next page. */
	private static void askForTheNextPage(CommentAndTbList list) {
		ListView view = list.getListView();
		// The ListView's private scroll listener is read by reflection, and onScroll is called
		// directly with first 0, visible 10, total 10, so the last row counts as shown.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(view, "mOnScrollListener");
		// No idle follows, so the page request is sent and its answer waits until the caller
		// idles.
		scroll.onScroll(view, 0, 10, 10);
	}

	private void seed(List<String> lines) throws Exception {
		// Reads from the path saved in setUp, not the current property, so a second call does not
		// pile onto lines added earlier.
		List<String> all = new ArrayList<String>(Files.readAllLines(new File(seed).toPath(), StandardCharsets.UTF_8));
		all.addAll(lines);
		// The temp file is removed when the JVM exits, after tearDown has pointed the property
		// back.
		File file = File.createTempFile("seed", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), all, StandardCharsets.UTF_8);
		System.setProperty("standin.seed", file.getPath());
		// Reset makes the server reload from the file the property now names.
		server.reset();
	}

	private static void scrollToEnd(CommentAndTbList list) {
		ListView view = list.getListView();
		// Selecting the last row and idling lets a page load run; selecting the new last row again
		// lets a load triggered by the added rows run too.
		view.setSelection(view.getCount() - 1);
		AppHost.idle();
		view.setSelection(view.getCount() - 1);
		AppHost.idle();
	}

	/** The shown row for a list position (scrolls it into view). */
	private static View row(CommentAndTbList list, int position) {
		ListView view = list.getListView();
		view.setSelection(position);
		AppHost.idle();
		// ListView keeps views only for visible rows, so the child index is relative: position 5
		// with first visible 3 gives child 2.
		return view.getChildAt(position - view.getFirstVisiblePosition());
	}

	private void assertShowsComments(CommentAndTbList list) {
		List<Store.Comment> onServer = server.comments("alice");
		assertEquals(onServer.size(), list.getListAdapter().getCount());
		for (int i = 0; i < onServer.size(); i++) {
			Comment shown = (Comment) list.getListAdapter().getItem(i);
			// Each shown comment is matched to the server by id, so title and status are checked
			// whatever the order, and the count check rules out extra or missing rows.
			Store.Comment c = comment(Integer.parseInt(shown.getCommentId()));
			assertEquals(c.title, shown.getTitle());
			assertEquals(c.status, shown.getStatus());
		}
		Comment newest = (Comment) list.getListAdapter().getItem(0);
		// Only valid with comments 11 to 17 seeded, since "Hi 17" must be the newest.
		assertEquals("Hi 17", newest.getTitle());
	}

	/**
	 * Linear search of alice's comments on the server; returns null when the id is gone, as after
	 * a delete.
	 */
	private Store.Comment comment(int id) {
		for (Store.Comment c : server.comments("alice")) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	private int requests(String method) {
		int n = 0;
		for (String r : server.requests()) {
			// Only exact "xmlrpc " + method entries count, so other methods and other kinds of
			// request are ignored.
			if (r.equals("xmlrpc " + method)) {
				n++;
			}
		}
		return n;
	}

	private static void clickLatestDialog(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// Idling runs the request the button started and handles its answer before the caller
		// checks.
		AppHost.idle();
	}

	private static String alertMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the title text of a list row, as a finger would, and opens the detail screen it asks for. */
	private static Activity openDetail(CommentAndTbList list, int position) {
		ListView view = list.getListView();
		// row scrolls the position into view first, so its title view is on screen.
		View title = row(list, position).findViewById(R.id.commonlist_data_comm_traba_title);
		int[] at = new int[2];
		int[] origin = new int[2];
		title.getLocationInWindow(at);
		view.getLocationInWindow(origin);
		// The title's centre in ListView coordinates: for example, window x 120 minus list x 20
		// plus half of 80 wide gives 140.
		float x = at[0] - origin[0] + title.getWidth() / 2f;
		float y = at[1] - origin[1] + title.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// A real down/up pair on the ListView, at the same point 50 ms apart, goes through its own
		// touch handling to the title's tap handling.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// One second of main-looper time lets a delayed tap callback run before the started intent
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
		// The started intent names the detail class, so comments and trackbacks each open their
		// own detail screen.
		Activity detail = Robolectric.buildActivity(classOf(intent), intent).setup().get();
		AppHost.idle();
		return detail;
	}

	/** Manage menu → reply on the comment detail screen. */
	private static CommentReplyActivity openReply(Activity detail) {
		detail.findViewById(R.id.comm_traba_detail_managebutton).performClick();
		// Menu item 0 opens the reply screen for result.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
		CommentReplyActivity reply = Robolectric.buildActivity(CommentReplyActivity.class, intent).setup().get();
		AppHost.idle();
		return reply;
	}

	/** Hands a finished screen's result to the screen that started it. */
	private static void returnResult(Activity caller, Activity finished) {
		// Fails early if the screen never finished, since only a finished screen has a final
		// result.
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		AppHost.idle();
	}

	@SuppressWarnings("unchecked")
	private static Class<Activity> classOf(Intent intent) {
		try {
			// Turns the intent's component name into its class; a missing class is rethrown
			// unchecked so callers need not declare it.
			return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
