/*
 * Robolectric tests of writing entries, started from a dashboard logged in as alice, checked
 * against the server and the phone's draft databases. The static helpers open an editor, fill the
 * title, body and addition fields, then tap save and pick publish, server draft, reserve or phone
 * draft from the save dialog. Saving to the server gives result code 10001 and saving to the phone
 * gives 10002. Child screens such as the time picker and category list are built from the editor's
 * started intent, and returnResult carries their result back to it.
 */
package com.fc2.fc2blog.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fc2.fc2blog.AppHost;
import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonAppDef;
import com.fc2.fc2blog.common.CommonDBAccess;
import com.fc2.fc2blog.data.DraftData;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import standin.Store;

/** Writing entries from the dashboard: publish, server draft, reservation, phone drafts, category, resume. */
@RunWith(RobolectricTestRunner.class)
public class EntryEditorActivityTest {

	/**
	 * Server from AppHost.begin; tests read alice's stored entries from it.
	 */
	private StandInServer server;

	@Before
	public void setUp() {
		server = AppHost.begin();
	}

	@Test
	public void newEntryIsPublishedAsTypedAndKeptInHistory() throws Exception {
		Activity editor = openNewEditor(startDashboard());
		// An ampersand in the title and markup with an entity in the body; the asserts show they
		// reach the server unchanged, neither escaped nor unescaped.
		type(editor, "Tom & Jerry", "<b>bold</b> a&amp;b", "<i>more</i>");
		save(editor, R.id.post);

		Store.Entry e = server.entries("alice").get(0);
		assertEquals("Tom & Jerry", e.title);
		assertEquals("<b>bold</b> a&amp;b", e.description);
		assertEquals("<i>more</i>", e.more);
		// Publishing sends property "y"; the other tests show "n" for a server draft and "f" for a
		// reserved post.
		assertEquals("y", e.property);
		assertEquals(10001, shadowOf(editor).getResultCode());
		assertTrue(editor.isFinishing());
		// Published entries are also written to the "alice_posted" table; readDB with all nulls
		// returns its rows.
		List<DraftData> posted = new CommonDBAccess(editor, "alice_posted").readDB(null, null, null);
		assertEquals("Tom & Jerry", posted.get(0).getTitle());
		assertEquals("y", posted.get(0).getServerState());
	}

	@Test
	public void entryWithASingleQuotedImageIsPublishedAndTheEditorCloses() throws Exception {
		Activity editor = openNewEditor(startDashboard());
		// A single-quoted src attribute in an img tag must not stop the post or keep the editor
		// open.
		type(editor, "Beach", "<img src='http://blog-imgs-1.fc2.com/a/1.jpg' /> sunny", "");
		save(editor, R.id.post);

		assertEquals("Beach", server.entries("alice").get(0).title);
		assertEquals(10001, shadowOf(editor).getResultCode());
		assertTrue(editor.isFinishing());
	}

	@Test
	public void serverDraftAndReservedPostCarryTheirPublishState() throws Exception {
		Activity dashboard = startDashboard();
		Activity editor = openNewEditor(dashboard);
		type(editor, "Later", "draft body", "");
		save(editor, R.id.draft);
		assertEquals("n", server.entries("alice").get(0).property);

		editor = openNewEditor(dashboard);
		type(editor, "Spring sale", "soon", "");
		save(editor, R.id.reserve);
		// Reserving opens the time picker for result; it is built from that intent so its result
		// can be returned.
		IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		Activity picker = Robolectric.buildActivity(PostTimePickerActivity.class, started.intent).setup().get();
		picker.findViewById(R.id.btn_date_picker).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from 0, so (2031, 2, 9) is 9 March 2031 and the stored
		// date starts "20310309T".
		date.updateDate(2031, 2, 9);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		picker.findViewById(R.id.btn_done).performClick();
		returnResult(editor, picker);

		Store.Entry e = server.entries("alice").get(0);
		assertEquals("Spring sale", e.title);
		assertEquals("f", e.property);
		assertTrue(e.date, e.date.startsWith("20310309T"));
		assertTrue(editor.isFinishing());
	}

	@Test
	public void phoneDraftsAreListedReopenedAndDeleted() throws Exception {
		Activity dashboard = startDashboard();
		Activity editor = openNewEditor(dashboard);
		type(editor, "Local one", "first", "");
		save(editor, R.id.phone);
		// Code 10002 marks a save to the phone rather than to the server.
		assertEquals(10002, shadowOf(editor).getResultCode());

		editor = openNewEditor(dashboard);
		type(editor, "Local two", "second", "");
		// Back on an edited entry asks whether to keep it; yes saves it to the phone with the same
		// 10002 code.
		editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		yes();
		assertEquals(10002, shadowOf(editor).getResultCode());
		assertTrue(editor.isFinishing());

		AppHost.tapTile(dashboard, R.drawable.menu_icon_local_entrys);
		Activity list = AppHost.openNext().get();
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		// Both phone drafts are listed, and row 1 is the first one saved.
		assertEquals(2, rows.getAdapter().getCount());
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Activity draft = AppHost.openNext().get();
		assertEquals("Local one", ((TextView) draft.findViewById(R.id.field_title)).getText().toString());
		assertEquals("first", ((TextView) draft.findViewById(R.id.field_body)).getText().toString());

		list.findViewById(R.id.commonlist_bottom_btn_center).performClick();
		AppHost.idle();
		// After the bottom centre button, tapping row 0's layout and answering yes deletes that
		// draft, leaving "Local one" in the "alice" table.
		rows.getChildAt(0).findViewById(R.id.draft_inMobile_t_ll).performClick();
		yes();
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("Local one", new CommonDBAccess(list, "alice").readDB(null, null, null).get(0).getTitle());

		// The title's right image with yes removes every phone draft, from both the list and the
		// database.
		list.findViewById(R.id.commonlist_title_leftnone_right_img).performClick();
		yes();
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(0, new CommonDBAccess(list, "alice").readDBCount(null, null));
	}

	@Test
	public void chosenCategoryIsPostedAlsoAfterTheScreenIsRecreated() throws Exception {
		Activity dashboard = startDashboard();
		dashboard.findViewById(R.id.btn_new_entry).performClick();
		ActivityController<? extends Activity> controller = AppHost.openNext();
		Activity editor = controller.get();
		editor.findViewById(R.id.field_category).performClick();
		IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		Activity categories = Robolectric.buildActivity(CategoryListActivity.class, started.intent).setup().get();
		AppHost.idle();
		ListView rows = (ListView) categories.findViewById(android.R.id.list);
		// Alice's three categories are listed; row 1 is "Travel".
		assertEquals(3, rows.getAdapter().getCount());
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		returnResult(editor, categories);
		assertEquals("Travel", ((TextView) editor.findViewById(R.id.field_category)).getText().toString());

		// The screen is recreated through the same controller, and the chosen category must
		// survive it.
		editor = controller.recreate().get();
		AppHost.idle();
		assertEquals("Travel", ((TextView) editor.findViewById(R.id.field_category)).getText().toString());
		type(editor, "Kobe", "harbour", "");
		save(editor, R.id.post);

		Store.Entry e = server.entries("alice").get(0);
		assertEquals("Kobe", e.title);
		// The post carries the category's id, "2", not its name.
		assertEquals("2", e.category);
	}

	@Test
	public void interruptedEditFromTheEntryListResumesFromTheDashboard() throws Exception {
		AppHost.tapTile(startDashboard(), R.drawable.menu_icon_old_entrys);
		Activity list = AppHost.openNext().get();
		shadowOf(list).clickMenuItem(R.id.menu_new_entry);
		ActivityController<? extends Activity> controller = AppHost.openNext();
		type(controller.get(), "Half written", "to be continued", "");
		// Pausing, saving state and stopping without finishing leaves a pending edit that the next
		// dashboard start reopens.
		controller.pause().saveInstanceState(new android.os.Bundle()).stop();

		Activity dashboard = startDashboard();
		// The new dashboard reopens the unfinished editor by itself; openNext builds it.
		Activity editor = AppHost.openNext().get();
		assertEquals("Half written", ((TextView) editor.findViewById(R.id.field_title)).getText().toString());
		save(editor, R.id.post);
		assertEquals("to be continued", server.entries("alice").get(0).description);
		// After the post the saved "reqCode" is cleared to 0, so a later start does not reopen the
		// editor.
		assertEquals(0, dashboard.getSharedPreferences("WriteEntryTemporaryData", 0).getInt("reqCode", 0));
	}

	@Test
	public void categoryNameLookupEndsBeforeThePostEvenWhenItFails() throws Exception {
		startDashboard();
		// The entry viewer opens the editor without a category name: the editor asks the server.
		Activity editor = openEdit("2", "3");
		assertEquals("Food", ((TextView) editor.findViewById(R.id.field_category)).getText().toString());
		save(editor, R.id.post);
		assertTrue(editor.isFinishing());
		assertEquals(10001, shadowOf(editor).getResultCode());

		// Entry 99 is not on the server: the lookup fails, and the post that follows still closes the editor.
		editor = openEdit("99", "1");
		save(editor, R.id.post);
		assertTrue(editor.isFinishing());
		assertEquals(10001, shadowOf(editor).getResultCode());
		assertEquals(4, server.entries("alice").size());
	}

	@Test
	public void entryViewerCanEditAgainWhenTheRefetchAfterAnEditFails() throws Exception {
		startDashboard();
		// Entry 99 is no longer on the server, so the refetch that follows the edit fails.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntryViewer.class)
				.putExtra("blogid", "alice").putExtra("userPass", "alicepass1").putExtra("postid", "99")
				.putExtra("title", "Ramen night").putExtra("blog_url", "http://alice.blog.fc2.com");
		Activity viewer = Robolectric.buildActivity(EntryViewer.class, intent).setup().get();
		// Editing from the viewer starts the editor for result; 10001 is delivered directly
		// without building the editor.
		viewer.findViewById(R.id.edit).performClick();
		IntentForResult edit = shadowOf(viewer).getNextStartedActivityForResult();
		shadowOf(viewer).receiveResult(edit.intent, 10001, null);
		AppHost.idle();

		// The edit button is enabled again even though the refetch for entry 99 failed.
		assertTrue(viewer.findViewById(R.id.edit).isEnabled());
	}

	private static Activity openEdit(String postId, String category) {
		// Edit mode with an existing entry's fields, but only the category id, so the editor must
		// look up its name.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntryEditorActivity.class)
				.putExtra("editCase", CommonAppDef.IntentPutEditMode.EDIT).putExtra("postid", postId)
				.putExtra("dateCreated", "20240110T20:30:00").putExtra("serverState", "y")
				.putExtra("category", category).putExtra("title", "Ramen night")
				.putExtra("description", "Tonkotsu").putExtra("mt_text_more", "");
		Activity editor = Robolectric.buildActivity(EntryEditorActivity.class, intent).setup().get();
		// Idling runs the category lookup the editor starts on opening.
		AppHost.idle();
		return editor;
	}

	/** Answers "yes" to the open confirmation. */
	static void yes() {
		// Pressing the positive button then idling lets any save or delete that the answer starts
		// complete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	/** Logs alice in and starts the app; returns the dashboard. */
	static Activity startDashboard() throws Exception {
		return AppHost.startLoggedIn("alice", "alicepass1");
	}

	static Activity openNewEditor(Activity dashboard) throws Exception {
		dashboard.findViewById(R.id.btn_new_entry).performClick();
		// The new-entry button starts the editor, and openNext builds it.
		return AppHost.openNext().get();
	}


	static void type(Activity editor, String title, String body, String more) {
		((EditText) editor.findViewById(R.id.field_title)).setText(title);
		((EditText) editor.findViewById(R.id.field_body)).setText(body);
		((EditText) editor.findViewById(R.id.field_addition)).setText(more);
	}

	/** Taps save and then the given button of the save dialog. */
	static void save(Activity editor, int button) {
		editor.findViewById(R.id.btn_save).performClick();
		// The save dialog is the latest dialog; idling lets the chosen save finish before the
		// caller checks.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		AppHost.idle();
	}

	/** Hands the result a finished screen set back to the screen that started it. */
	static void returnResult(Activity caller, Activity finished) {
		// Checks that the child screen finished, since only then is its result final, and delivers
		// that result with receiveResult.
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		AppHost.idle();
	}
}
