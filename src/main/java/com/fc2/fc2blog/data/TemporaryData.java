/*
 * Keeps a single in-progress entry-editor state in the private preferences file
 * "WriteEntryTemporaryData" and rebuilds from it an Intent that reopens EntryEditorActivity.
 * save() turns the edit mode into a request code and writes it together with the entry fields and
 * a backup snapshot. getTemporaryDataIntent() reads that code back and picks one of three private
 * builders, each mapping the same stored keys onto a different set of extras. A request code of 0,
 * which is what an absent key reads as, means nothing is stored, and clear() returns the file to
 * that state.
 */
package com.fc2.fc2blog.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fc2.fc2blog.common.CommonAppDef;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.controller.EntryEditorActivity;
import com.fc2.fc2blog.model.WriteEntryModel;

public class TemporaryData {

	/**
	 * Every method reads and writes through this one preferences file, so separate instances built
	 * on any context see the same saved entry.
	 */
	private SharedPreferences pref;

	/**
	 * コンストラクタ
	 * @param context コンテキストを指定
	 */
	public TemporaryData(Context context){
		pref = context.getSharedPreferences("WriteEntryTemporaryData", Context.MODE_PRIVATE);
	}

	/**
	 * 保存データがあるかのチェック
	 * @return 保存データがあればtrue、なければfalse
	 */
	public boolean hasData(){
		// save() only ever writes 1000, 1002 or 1003, so any nonzero value means a save has run
		// since the last clear.
		int reqCode = pref.getInt("reqCode", 0);
		if( reqCode == 0 ){
			return false;
		}
		return true;
	}

	/**
	 * Returns 0 when nothing is saved. Otherwise returns 1000 for the new-entry modes, 1002 for EDIT
	 * or 1003 for DRAFT, as mapped in save().
	 */
	public int getReqCode(){
		return pref.getInt("reqCode", 0);
	}

	/**
	 * 保存データを削除する
	 */
	public void clear(){
		SharedPreferences.Editor e = pref.edit();
		// Removes every key, including the backup snapshot, so hasData() reads false afterwards;
		// commit() writes synchronously before returning.
		e.clear();
		e.commit();

		Logger.d("", "##########TemporaryData clear");
	}

	/**
	 * データを保存する
	 */
	public void save(
			CommonAppDef.IntentPutEditMode isEdit, WriteEntryModel.WriteEntry_BackUpData backupData,
			String _Id,				//	ＤＢ用のID
			String _Title,
			String _CategoryID,
			String _CategoryName,
			String _Body,
			String _AddBody,
			boolean _AutoSave,		//	自動保存して良いか
			String _Year,
			String _Month,
			String _Day,
			String _Hour,
			String _Min,
			String _Sec,

			// 済みの場合に必要
			String _PostId,
			String _State,
			String _PostedYear,
			String _PostedMonth,
			String _PostedDay,
			String _PostedHour,
			String _PostedMin,
			String _PostedSec

			){

		// A null isEdit throws NullPointerException at the switch.
		int reqCode = -1;
		// A constant not listed below leaves reqCode at -1.
		switch( isEdit ){
		case NEW:
		case NEW_FROM_ENTRY_LIST:
		case NEW_FROM_DRAFT_LIST:
			Logger.d("", "TemporaryData NEW");
			// All three new-entry variants collapse to 1000, so a restore always reopens them as
			// plain NEW.
			reqCode = 1000;
			break;
		case EDIT:
			Logger.d("", "TemporaryData EDIT");
			reqCode = 1002;
			break;
		case DRAFT:
			Logger.d("", "TemporaryData DRAFT");
			reqCode = 1003;
			break;
		}

		// Returning before edit() leaves any earlier saved entry untouched.
		if( reqCode == -1 ){
			// 保存しない
			return;
		}


		Logger.d("", "##########TemporaryData save, reqCode="+reqCode);

		// The puts below are batched in one editor and take effect together only at the commit()
		// at the end.
		SharedPreferences.Editor e = pref.edit();

		// リクエストコード
		e.putInt("reqCode", reqCode );

		// バックアップデータ
		e.putString("backup_title", backupData.gettitle());
		// The backup_ keys are read back only by getWriteEntryBackupData(), never by the intent
		// builders.
		e.putString("backup_category", backupData.getcategory());
		e.putString("backup_body", backupData.getbody());
		e.putString("backup_addbody", backupData.getaddBody());
		e.putBoolean("backup_auto_save", backupData.getautoSaveTime());
		e.putString("backup_year", backupData.getdateYear());
		e.putString("backup_month", backupData.getdateMonth());
		e.putString("backup_day", backupData.getdateDay());
		e.putString("backup_hour", backupData.getdateHour());
		e.putString("backup_min", backupData.getdateMin());
		e.putString("backup_sec", backupData.getdateSec());

		// 汎用
		e.putString("_id", _Id);
		e.putString("title", _Title);
		e.putString("categoryID", _CategoryID);
		e.putString("categoryName", _CategoryName);
		e.putString("body", _Body);
		e.putString("addBody", _AddBody);
		Logger.i("", "Write autosave="+_AutoSave);
		// Stored as a boolean, but every restore path turns it into the string "1" or "0".
		e.putBoolean("autoSave", _AutoSave);

		e.putString("year", _Year);
		e.putString("month", _Month);
		e.putString("day", _Day);
		e.putString("hour", _Hour);
		e.putString("min", _Min);
		e.putString("sec", _Sec);

		// saveTime is read back only by the DRAFT restore, with 0 if absent.
		e.putLong("saveTime", System.currentTimeMillis());

		// 済み用
		e.putString("postId", _PostId);
		e.putString("postState", _State);
		e.putString("postedYear", _PostedYear);
		e.putString("postedMonth", _PostedMonth);
		e.putString("postedDay", _PostedDay);
		e.putString("postedHour", _PostedHour);
		e.putString("postedMin", _PostedMin);
		e.putString("postedSec", _PostedSec);

		e.commit();

	}

	/**
	 * Returns null both when nothing is saved and when the stored code is not one of the three
	 * known values.
	 */
	public Intent getTemporaryDataIntent(Context context){

		Intent ret = null;

		int reqCode = pref.getInt("reqCode", 0);
		if( reqCode == 0 ){
			return ret; // null
		}

		ret = new Intent( context.getApplicationContext(), EntryEditorActivity.class );

		// 1000 restores as NEW, 1002 as EDIT and 1003 as DRAFT, mirroring the mapping in save().
		switch( reqCode ){
		case 1000:
			setDataIntent(ret);
			break;
		case 1002:
			setPostedDataIntent(ret);
			break;
		case 1003:
			setDraftDataIntent(ret);
			break;
		default:
			// An unrecognised code gives null instead of a bare intent with no extras.
			return null;
		}

		return ret;
	}

	/**
	 * Keys that were never written, such as after clear(), fall back to "" for text, "----" for
	 * the category, true for auto-save and null for each date part.
	 */
	public WriteEntryModel.WriteEntry_BackUpData getWriteEntryBackupData(){
		return
	new WriteEntryModel.WriteEntry_BackUpData(
		pref.getString("backup_title", ""),
		pref.getString("backup_category", "----"),
		pref.getString("backup_body", ""),
		pref.getString("backup_addbody", ""),
		pref.getBoolean("backup_auto_save", true),
		pref.getString("backup_year", null),
		pref.getString("backup_month",  null),
		pref.getString("backup_day", null),
		pref.getString("backup_hour", null),
		pref.getString("backup_min", null),
		pref.getString("backup_sec", null)
		);
	}

	private void setDataIntent(Intent intent){

		// The NEW restore uses the stored key names unchanged as extra names.
		intent.putExtra("editCase", CommonAppDef.IntentPutEditMode.NEW );

		intent.putExtra("title", pref.getString("title", ""));
		intent.putExtra("categoryID", pref.getString("categoryID", "0") );
		intent.putExtra("categoryName", pref.getString("categoryName", "----"));
		intent.putExtra("body", pref.getString("body", ""));
		intent.putExtra("addBody", pref.getString("addBody", ""));
		// A stored true becomes the extra "1", and an absent value also gives "1" because the
		// default is true.
		intent.putExtra("autoSave",pref.getBoolean("autoSave", true) ? "1" : "0");

		intent.putExtra("year", pref.getString("year", null));
		intent.putExtra("month", pref.getString("month", null));
		intent.putExtra("day", pref.getString("day", null));
		intent.putExtra("hour", pref.getString("hour", null));
		intent.putExtra("min", pref.getString("min", null));
		intent.putExtra("sec", pref.getString("sec", null));

	}

	private void setPostedDataIntent(Intent intent){

		// The EDIT restore renames extras: postId becomes postid, body becomes description,
		// addBody becomes mt_text_more and categoryID becomes category.
		intent.putExtra("editCase", CommonAppDef.IntentPutEditMode.EDIT );

		intent.putExtra("postid", pref.getString("postId", ""));
		intent.putExtra("title", pref.getString("title", ""));
		intent.putExtra("description", pref.getString("body", ""));
		intent.putExtra("mt_text_more", pref.getString("addBody", ""));
		intent.putExtra("category", pref.getString("categoryID", "0"));

		StringBuilder sb = new StringBuilder();
		// The parts are joined as year month day, then T, then hour:min:sec; with no posted parts
		// stored the result is "00000000T00:00:00".
		sb.append( pref.getString("postedYear", "0000") ).
		append( pref.getString("postedMonth", "00") ).
		append( pref.getString("postedDay", "00") ).
		append( "T" ).
		append( pref.getString("postedHour", "00") ).
		append( ":" ).
		append( pref.getString("postedMin", "00") ).
		append( ":" ).
		append( pref.getString("postedSec", "00") );
		intent.putExtra("dateCreated", sb.toString());
		intent.putExtra("serverState", pref.getString("postState", ""));
		intent.putExtra("categoryName", pref.getString("categoryName", "----"));
		intent.putExtra("autoSave",pref.getBoolean("autoSave", true) ? "1" : "0");
		intent.putExtra("year", pref.getString("year", null));
		intent.putExtra("month", pref.getString("month", null));
		intent.putExtra("day", pref.getString("day", null));
		intent.putExtra("hour", pref.getString("hour", null));
		intent.putExtra("min", pref.getString("min", null));
		intent.putExtra("sec", pref.getString("sec", null));

	}

	/**
	 * The DRAFT restore copies every stored field, including _id, saveTime and the posted fields,
	 * into one DraftData object instead of separate extras.
	 */
	private void setDraftDataIntent(Intent intent){

		DraftData data = new DraftData();
		data.setId(pref.getString("_id", null));
		data.setTitle(pref.getString("title", ""));
		data.setCategoryId(pref.getString("categoryID", "0"));
		data.setCategoryName(pref.getString("categoryName", "----"));
		data.setBody(pref.getString("body", ""));
		data.setAddBody(pref.getString("addBody", ""));
		data.setAutoSave(pref.getBoolean("autoSave", true) ? "1" : "0");
		data.setYear(pref.getString("year", null));
		data.setMonth(pref.getString("month", null));
		data.setDay(pref.getString("day", null));
		data.setHour(pref.getString("hour", null));
		data.setMin(pref.getString("min", null));
		data.setSec(pref.getString("sec", null));
		// Defaults to 0 when no save time was stored.
		data.setSaveTime(pref.getLong("saveTime", 0));

		data.setPostId(pref.getString("postId", null));
		data.setServerState(pref.getString("postState", null));
		data.setPostedYear(pref.getString("postedYear", null));
		data.setPostedMonth(pref.getString("postedMonth", null));
		data.setPostedDay(pref.getString("postedDay", null));
		data.setPostedHour(pref.getString("postedHour", null));
		data.setPostedMin(pref.getString("postedMin", null));
		data.setPostedSec(pref.getString("postedSec", null));

		intent.putExtra("editCase", CommonAppDef.IntentPutEditMode.DRAFT );
		intent.putExtra("draftData", data );

	}
}
