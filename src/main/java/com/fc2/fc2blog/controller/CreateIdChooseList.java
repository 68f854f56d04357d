/*
 * Presents a single-choice list for the account-creation flow and returns the picked entry to the
 * caller as an activity result. onCreate picks one of three modes from the launching intent's
 * extras: genre data, subgenre data, or a flag for the built-in secret-question list. It then sets
 * the title and an adapter for that mode. onListItemClick reads the tapped item back through the
 * same adapter, packs its number and text into a HashMap under a mode-specific extra key, and
 * finishes with RESULT_OK. When no usable data arrives, the activity finishes at once with result
 * code 100.
 */
package com.fc2.fc2blog.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonListActivity;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.data.CreateIdGenreData;
import com.fc2.fc2blog.data.Manage_GenreData;
import com.fc2.fc2blog.data.Manage_SubGenreData;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CreateIdChooseList extends CommonListActivity {

	// 表示モード
	private enum DISPLAY_MODE { none, genre, subgenre, secretQuestions };
	/**
	 * Stays none unless onCreate recognises an extra; both switches and the click handler branch
	 * on it, and none makes onCreate finish without showing a list.
	 */
	DISPLAY_MODE dispMode = DISPLAY_MODE.none;

	/** データ */
	private CreateIdGenreData dataObj = null;
	/** カウント */
	private int totalCnt = 0;
	/** データ */
	private ArrayList<CreateIdGenreData.GenreData> genreList = null;
	/** データ */
	private ArrayList<CreateIdGenreData.GenreData> subGenreList = null;
	/** データ */
	private ArrayList<SelectQuestionData> secretQuestionList = null;

	// /////////////////////////////////////////////////////////////////////////////
	// 親アクティビティライフサイクルメソッド

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d("", "onCreate() Start");
		super.onCreate(savedInstanceState);

		// SoftInputの挙動を定義
		getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
		);

		// Extras are checked in a fixed order: GenreList wins over SubGenreList, which wins over
		// SecretQuestions, so only the first one present decides the mode.
		Bundle extras = getIntent().getExtras();
		if ( extras != null ) {
			Logger.i("","DATA GET!");
			if ( extras.getSerializable("GenreList") != null ) {
				dispMode = DISPLAY_MODE.genre;
				dataObj = (Manage_GenreData)extras.getSerializable("GenreList");
				// データチェェック
				totalCnt  = dataObj.getGenreCount();
				// The count from the line above only decides whether the list is shown; the
				// adapter displays this list, so the two should agree.
				genreList = dataObj.getGenreDatas();
			} else if ( extras.getSerializable("SubGenreList") != null ) {
				dispMode = DISPLAY_MODE.subgenre;
				dataObj = (Manage_SubGenreData)extras.getSerializable("SubGenreList");
				// データチェェック
				totalCnt  = dataObj.getGenreCount();
				subGenreList = dataObj.getGenreDatas();
			} else if ( extras.getString("SecretQuestions") != null ) {
				// SecretQuestions is read as a String whose value is ignored; any non-null string
				// selects this mode.
				dispMode = DISPLAY_MODE.secretQuestions;
				// 秘密の質問はリソースの文字列から生成
				secretQuestionList = new ArrayList<SelectQuestionData>();
				// Each entry pairs a fixed number, later returned as "no", with its resource text;
				// insertion order is display order, so position 0 is question 11 and position 5 is
				// question 101.
				secretQuestionList.add( new SelectQuestionData(11,  getString(R.string.newid_UserQuestion_11)) );
				secretQuestionList.add( new SelectQuestionData(12,  getString(R.string.newid_UserQuestion_12)) );
				secretQuestionList.add( new SelectQuestionData(20,  getString(R.string.newid_UserQuestion_20)) );
				secretQuestionList.add( new SelectQuestionData(30,  getString(R.string.newid_UserQuestion_30)) );
				secretQuestionList.add( new SelectQuestionData(40,  getString(R.string.newid_UserQuestion_40)) );
				secretQuestionList.add( new SelectQuestionData(101, getString(R.string.newid_UserQuestion_101)) );
				secretQuestionList.add( new SelectQuestionData(102, getString(R.string.newid_UserQuestion_102)) );
				// secretQuestionの中身があるかどうかというあれ
				totalCnt  = secretQuestionList.size();
			}
			Logger.i("","dispMode = " + dispMode + ", count = " + totalCnt);
		}

		// Both conditions matter: a missing or unknown extra leaves the mode at none, and an empty
		// data set gives a count of zero; either way the else branch ends the activity.
		if ( dispMode != DISPLAY_MODE.none && totalCnt > 0 ) {
			// レイアウトの設定
			setContentView(R.layout.commonlist);
			// タイトル（強制的に Normal 設定
			findViewById(R.id.commonlist_title_normal_layout).setVisibility(View.VISIBLE);
			// setContentView must come before these lookups, since findViewById searches the
			// layout it has just installed.
			TextView title_center_txt = (TextView) findViewById(R.id.commonlist_title_normal_center_txt);
			String title = "";
            switch (dispMode) {
            case genre:
                title = getString(R.string.newid_GenreListTiteString);
                break;
            case subgenre:
                title = getString(R.string.newid_SubGenreListTiteString);
                break;
            case secretQuestions:
                title = getString(R.string.newid_UserQuestion_ALL);
                break;
            }
			title_center_txt.setText(title);

			// 表示アダプタ
			ListAdapter listadp = null;
			// アダプタの設定
            switch (dispMode) {
            case genre:
    			listadp = new CreateIdChooseListAdapter(CreateIdChooseList.this, R.layout.commonlist_data_textonly, genreList);
            	break;
            case subgenre:
            	listadp = new CreateIdChooseListAdapter(CreateIdChooseList.this, R.layout.commonlist_data_textonly, subGenreList);
            	break;
            case secretQuestions:
                // A plain ArrayAdapter fills the text view with id commonlist_data_textname from
                // each SelectQuestionData's toString(), unlike the genre modes, where the inner
                // adapter shows getName().
                listadp = new ArrayAdapter<SelectQuestionData>(this, R.layout.commonlist_data_textonly, R.id.commonlist_data_textname, secretQuestionList);
            	break;
            }
			// 設定したアダプタを表示用コードにセット
			setListAdapter(listadp);

			Logger.d("", "onCreate() End");
		} else {
			// Also reached when the activity is opened with no extras at all; the caller then sees
			// result code 100 rather than RESULT_OK or RESULT_CANCELED.
			Logger.e("","data ???");
			// 直接遷移時判定
			setResult(100);
			finish();
		}
	}

	/**
	 * activityStart here and activityStop in onStop are paired, so each visible spell of this
	 * screen is reported as one session.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Google Analytics beginSession
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Google Analytics endSession
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() {
		Logger.d("", "onDestroy() Start");
		super.onDestroy();
		Logger.d("", "onDestroy() End");
	}

	@Override
	public void finish() {
		Logger.d("","###finish() call");
		super.finish();
	}

	// /////////////////////////////////////////////////////////////////////////////
	// 内部固有イベント処理系
	// アイテムがクリックされたとき実行処理
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Logger.d("", "onListItemClick( , " + v.getClass().getSimpleName()  + ", " + position + ", " + id + ") Start");
		super.onListItemClick(l, v, position, id);

		// 返すもの
		Intent backIntent = new Intent();
		HashMap<String, Object> retData = new HashMap<String, Object>();

		// The item is fetched back from the installed adapter by position, so the cast in each
		// case must match the list type chosen for that mode in onCreate.
		switch (dispMode) {
		case genre:
			CreateIdGenreData.GenreData getData = (CreateIdGenreData.GenreData)getListAdapter().getItem(position);
			// 返すもの
			int genreNo = getData.getNo();
			String genreName = getData.getName();
			// Choosing the "----" placeholder shows a warning and returns before setResult, so the
			// list stays open and the user can pick again; only the genre mode checks this.
			if ( "----".equals(genreName) ) {
				// 「----」の入力規制
				CommonUtils.showAlertDialog(getString(R.string.warning), getString(R.string.common_invalid_selection), this);
				// リターンで
				return;
			}

			// The caller reads number and name from the HashMap under extra key getGenreData; the
			// subgenre and question cases use their own keys, and the question case stores its
			// text under "Question" instead of "name".
			retData.put("no", genreNo);
			retData.put("name", genreName);
			backIntent.putExtra("getGenreData", retData);
			break;
		case subgenre:
			CreateIdGenreData.GenreData subGetData = (CreateIdGenreData.GenreData)getListAdapter().getItem(position);

			// 返すもの
			retData.put("no",   subGetData.getNo());
			retData.put("name", subGetData.getName());
			backIntent.putExtra("getSubGenreData", retData);
			break;
		case secretQuestions:
			SelectQuestionData quizData = (SelectQuestionData)getListAdapter().getItem(position);

			// 返すもの
			retData.put("no",   quizData.getNo());
			retData.put("Question", quizData.getQuestion());
			backIntent.putExtra("SecretQuestion", retData);
			break;
		}

		// 返すもの詰め終わったところ
		setResult(RESULT_OK,backIntent);
		// Finishing hands the result set just above to the activity that started this one.
		finish();

		Logger.d("", "onListItemClick() End");
	}

	// /////////////////////////////////////////////////////////////////////////////
	// 内部クラス

	private class CreateIdChooseListAdapter extends ArrayAdapter<CreateIdGenreData.GenreData> {
		private List<CreateIdGenreData.GenreData> items;
		private LayoutInflater inflater;

		public CreateIdChooseListAdapter(Context context, int textViewResourceId, List<CreateIdGenreData.GenreData> objects) {
			super(context, textViewResourceId, objects);
			Logger.d("", "ChooseDirListAdapter() Constructor");
			items = objects;
			// The inflater is fetched once here and reused by getView for every row that arrives
			// without a recycled view.
			inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Logger.d("", "getView(" + position + ", , ) Start");
			View v = convertView;
			// A recycled row from the ListView is reused and only its text replaced; a new row is
			// inflated, without a parent, only when none is offered.
			if (null == v) {
				v = inflater.inflate(R.layout.commonlist_data_textonly, null);
			}

			// データ
			CreateIdGenreData.GenreData nowItem = items.get(position);

			// 名前を表示
			TextView dirText = (TextView) v.findViewById(R.id.commonlist_data_textname);
			// Rows show only the name; the number is returned on click but never displayed.
			dirText.setText(nowItem.getName());

			Logger.d("", "getView() End");
			return v;
		}

	}

}
