/*
 * Static helpers that start the entry list, on-device draft list and entry editor screens for a
 * result, each putting the blog id, user password and blog URL into the intent under the keys
 * "blogid", "userPass" and "blog_url". The request code is the ordinal of a
 * CommonAppDef.intentReqCode constant, so the caller's result handling must compare against those
 * same ordinals. The three startWriteEntry overloads differ in how the intent is built: from saved
 * temporary data, with a chosen edit mode, or in draft mode with a draft attached.
 */
package com.fc2.fc2blog.manager;

import android.app.Activity;
import android.content.Intent;

import com.fc2.fc2blog.common.CommonAppDef;
import com.fc2.fc2blog.controller.EntryEditorActivity;
import com.fc2.fc2blog.controller.EntryListActivity;
import com.fc2.fc2blog.controller.LocalEntryListActivity;
import com.fc2.fc2blog.data.DraftData;
import com.fc2.fc2blog.data.TemporaryData;

public class ActivityStartManager {
    public static void startEntryList(Activity a, String blogid, String userpass, String blogurl, boolean resultFlag, boolean timeout) {
        Intent intent = new Intent(a, EntryListActivity.class);
        // resultFlag and timeout travel under "resultValue" and "RES_SEND_TIMEOUT" for the list
        // screen to read.
        intent.putExtra("resultValue", resultFlag);
        intent.putExtra("RES_SEND_TIMEOUT", timeout);
        intent.putExtra("blogid", blogid);
        intent.putExtra("userPass", userpass);
        intent.putExtra("blog_url", blogurl);
        a.startActivityForResult(intent, CommonAppDef.intentReqCode.ENTRY_LIST.ordinal());
    }

    public static void startDraftInMobileList(Activity a, String blogid, String userpass, String blogurl, boolean resultFlag) {
        Intent intent = new Intent(a, LocalEntryListActivity.class);
        intent.putExtra("resultValue", resultFlag);
        intent.putExtra("blogid", blogid);
        intent.putExtra("userPass", userpass);
        intent.putExtra("blog_url", blogurl);
        a.startActivityForResult(intent, CommonAppDef.intentReqCode.DRAFT_IN_MOBILE_LIST.ordinal());
    }

    public static void startWriteEntry(Activity a, TemporaryData temporaryData, String blogid, String userpass, String blogurl) {
        // The target activity and any extras come from the temporary data; the account extras are
        // added afterwards.
        Intent intent = temporaryData.getTemporaryDataIntent(a);
        intent.putExtra("blogid", blogid);
        intent.putExtra("userPass", userpass);
        intent.putExtra("blog_url", blogurl);
        a.startActivityForResult(intent, CommonAppDef.intentReqCode.WRITE_ENTRY.ordinal());
    }

    public static void startWriteEntry(Activity a, String blogid, String userpass, String blogurl, CommonAppDef.IntentPutEditMode editMode) {
        Intent intent = new Intent(a, EntryEditorActivity.class);
        intent.putExtra("editCase", editMode);
        intent.putExtra("blogid", blogid);
        intent.putExtra("userPass", userpass);
        intent.putExtra("blog_url", blogurl);
        a.startActivityForResult(intent, CommonAppDef.intentReqCode.WRITE_ENTRY.ordinal());
    }

    /**
     * Takes the list activity itself, so the editor's result returns to that screen; the draft is
     * sent under "draftData".
     */
    public static void startWriteEntry(LocalEntryListActivity a, String blogid, String userpass, String blogurl, DraftData draftData) {
        Intent intent = new Intent(a, EntryEditorActivity.class);
        intent.putExtra("editCase", CommonAppDef.IntentPutEditMode.DRAFT);
        intent.putExtra("blogid", blogid);
        intent.putExtra("userPass", userpass);
        intent.putExtra("blog_url", blogurl);
        intent.putExtra("draftData", draftData);
        a.startActivityForResult(intent, CommonAppDef.intentReqCode.WRITE_ENTRY.ordinal());
    }
}
