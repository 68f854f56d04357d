/*
 * Robolectric tests of the list of entries on alice's blog: paging on scroll, editing a row,
 * deleting one, and the history of entries posted from the phone. The server starts with three
 * entries of alice's, as the counts show; call changes the blog directly over XML-RPC, as another
 * client would, while the app's screens are open. Editing goes through helpers shared with
 * EntryEditorActivityTest: save, returnResult, startDashboard and yes. Rows are read back as
 * EntryDataLite items of the list adapter.
 */
package com.fc2.fc2blog.controller;

import static com.fc2.fc2blog.controller.EntryEditorActivityTest.returnResult;
import static com.fc2.fc2blog.controller.EntryEditorActivityTest.save;
import static com.fc2.fc2blog.controller.EntryEditorActivityTest.startDashboard;
import static com.fc2.fc2blog.controller.EntryEditorActivityTest.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fc2.fc2blog.AppHost;
import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonDBAccess;
import com.fc2.fc2blog.data.EntryDataLite;
import com.fc2.fc2blog.manager.XmlrpcManager;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import standin.Store;

/** The list of entries on the server (paging, edit, delete) and the posted history. */
@RunWith(RobolectricTestRunner.class)
public class EntryListActivityTest {

	private StandInServer server;

	@Before
	public void setUp() {
		// Each test starts from the server this returns; its entries are read to compare with the
		// list.
		server = AppHost.begin();
	}

	@Test
	public void entriesArePagedEditedAndOneDeletedMeanwhileIsSentAsNew() throws Exception {
		// Adds 21 entries whose date strings run from "20230110T08:00:00" to "20230130T08:00:00".
		for (int i = 10; i < 31; i++) {
			call("metaWeblog.newPost", "hogehoge", content("Old " + i, "202301" + i + "T08:00:00"), 1);
		}
		// With the three entries already there, the blog now holds 24.
		Activity list = openList();
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		// The first page holds 20 of the 24 entries.
		assertEquals(20, rows.getAdapter().getCount());
		((AbsListView.OnScrollListener) list).onScroll(rows, 10, 10, 20);
		// The scroll reports rows 10 to 19 of 20 visible, so the last row is on screen; the list
		// then loads the next page, here the 4 remaining entries.
		AppHost.idle();
		assertEquals(24, rows.getAdapter().getCount());

		// Row 1 opens the editor for that entry, which loads it with its "Food" category.
		Activity editor = open(rows, 1);
		assertEquals("Food", ((TextView) editor.findViewById(R.id.field_category)).getText().toString());
		((EditText) editor.findViewById(R.id.field_title)).setText("Ramen night, updated");
		// Saves to the server; the row and the server entry at the same index must both show the
		// new title.
		save(editor, R.id.post);
		returnResult(list, editor);
		assertEquals("Ramen night, updated", server.entries("alice").get(1).title);
		assertEquals("Ramen night, updated", row(rows, 1).getTitle());

		// Row 2, titled "Trip to Kyoto", is opened before its post, id "1", is deleted on the
		// server.
		editor = open(rows, 2);
		call("blogger.deletePost", "hogehoge", "1", 0);
		// Saving an entry the server no longer has makes the editor finish with result code 10001.
		save(editor, R.id.post);
		assertEquals(10001, shadowOf(editor).getResultCode());
		Store.Entry sentAgain = server.entries("alice").get(2);
		assertEquals("Trip to Kyoto", sentAgain.title);
		// The entry was sent again as a new post, with a new id.
		assertNotEquals(1, sentAgain.id);

		// Refresh reloads the list, so row 2 shows the new post id.
		shadowOf(list).clickMenuItem(R.id.menu_refresh);
		AppHost.idle();
		assertEquals(String.valueOf(sentAgain.id), row(rows, 2).getPostId());
	}

	@Test
	public void deletedEntryIsGoneFromServerAndList() throws Exception {
		Activity list = openList();
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		// In delete mode, tapping a row asks for confirmation before deleting it.
		shadowOf(list).clickMenuItem(R.id.menu_delete);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// yes confirms the delete.
		yes();

		// The first of the three entries is gone from the server and from the list, and "Ramen
		// night" moves up to first place.
		assertEquals(2, server.entries("alice").size());
		assertEquals("Ramen night", server.entries("alice").get(0).title);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("Ramen night", row(rows, 0).getTitle());
	}

	@Test
	public void postedHistoryOpensASentEntryEditsItInPlaceAndDeletesAll() throws Exception {
		Activity dashboard = startDashboard();
		Activity editor = EntryEditorActivityTest.openNewEditor(dashboard);
		// Title, body and an empty addition.
		EntryEditorActivityTest.type(editor, "Sent from the phone", "hello", "");
		// Posting from the phone also records the entry in the local posted history.
		save(editor, R.id.post);
		AppHost.tapTile(dashboard, R.drawable.menu_icon_old_entrys);
		Activity list = AppHost.openNext().get();
		shadowOf(list).clickMenuItem(R.id.menu_history);
		Activity history = AppHost.openNext().get();
		ListView rows = (ListView) history.findViewById(android.R.id.list);
		// Only the entry posted above is in the history.
		assertEquals(1, rows.getAdapter().getCount());

		// Opening a history row shows the entry as it was sent.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Activity sent = AppHost.openNext().get();
		assertEquals("Sent from the phone", ((TextView) sent.findViewById(R.id.field_title)).getText().toString());
		assertEquals("hello", ((TextView) sent.findViewById(R.id.field_body)).getText().toString());
		int onServer = server.entries("alice").size();
		((EditText) sent.findViewById(R.id.field_body)).setText("hello again");
		// Saving from the history updates the post the entry already has on the server.
		save(sent, R.id.post);
		// The server has the same number of entries, and the entry at index 0 holds the new body.
		assertEquals(onServer, server.entries("alice").size());
		assertEquals("hello again", server.entries("alice").get(0).description);

		// The title bar's right image asks to delete the whole history.
		history.findViewById(R.id.commonlist_title_leftnone_right_img).performClick();
		yes();
		assertEquals(0, rows.getAdapter().getCount());
		// The rows are gone from the list and from the "alice_posted" table.
		assertEquals(0, new CommonDBAccess(history, "alice_posted").readDBCount(null, null));
	}

	private static Activity openList() throws Exception {
		// The old-entries tile opens the list.
		AppHost.tapTile(startDashboard(), R.drawable.menu_icon_old_entrys);
		Activity list = AppHost.openNext().get();
		// Lets the list load its first page before it is returned.
		AppHost.idle();
		return list;
	}

	private static Activity open(ListView rows, int position) throws Exception {
		// Position is also passed as the row id.
		rows.performItemClick(rows.getChildAt(position), position, position);
		return AppHost.openNext().get();
	}

	private static EntryDataLite row(ListView rows, int position) {
		// Adapter items are the rows' entry data, holding the title and post id the tests compare.
		return (EntryDataLite) rows.getAdapter().getItem(position);
	}

	private static HashMap<String, Object> content(String title, String date) {
		HashMap<String, Object> content = new HashMap<String, Object>();
		content.put("title", title);
		// Every seeded entry gets the same body text.
		content.put("description", "seeded");
		content.put("dateCreated", date);
		return content;
	}

	/** Another client changing alice's blog on the server meanwhile. */
	private static void call(String method, String first, Object second, int publish) {
		// LinkedHashMap keeps the insertion order, so the values are listed in the order the call
		// takes them: appkey, postid or nothing, username, password, content or nothing, publish.
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("appkey", first);
		// A string second argument is a post id, as for blogger.deletePost.
		if (second instanceof String) {
			params.put("postid", second);
		}
		params.put("username", "alice");
		params.put("password", "alicepass1");
		// A map second argument is the entry's content, as for metaWeblog.newPost.
		if (second instanceof HashMap) {
			params.put("content", second);
		}
		params.put("publish", publish);
		// Goes straight to the server as alice, so the open screens learn of the change only when
		// they next load.
		XmlrpcManager.sendXmlRpc("http://blog.fc2.com/xmlrpc.php?json", method, params);
	}
}
