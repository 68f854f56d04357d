/*
 * Shows one trackback passed in from a list screen and lets the user approve or delete it after a
 * confirmation dialog. onCreate copies the intent extras into the views and fields, reformats the
 * creation date, and wires the two buttons to showDialog. Confirming in either dialog stores a
 * result code and calls finish. The finish override then returns the trackback id and list
 * position to the caller. Leaving any other way keeps resultCode at 0, the value of
 * RESULT_CANCELED, so no data is returned. Analytics tracking starts in onStart and stops in
 * onStop.
 */
package com.fc2.fc2blog.controller;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonActivity;
import com.fc2.fc2blog.common.CommonAppDef;
import com.fc2.fc2blog.common.Logger;
import com.google.analytics.tracking.android.EasyTracker;

public class TrackBackDetail extends CommonActivity {

	/** タイトル */
	private TextView mDispTitle = null;

	private TextView mPosterLabel = null;

	private TextView mTitleLabel = null;

	private TextView mPostedDateLabel = null;

	/** 送信元 */
	private TextView mPoster = null;

	/** TBのタイトル */
	private TextView mTitle = null;

	/** TBメッセージ本文 */
	private TextView mTrackback = null;

	/** 公開日 */
	private TextView mPostedDate = null;

	/** 公開日ガイド文 */
	private TextView mPostedDateGuide = null;

	/** 承認ボタン */
	private Button mAcceptButton = null;

	/** 削除ボタン */
	private Button mDeleteButton = null;

	/** 承認/削除のステータス保持 */
	private int resultCode = 0;

	/** 選択したトラバのID */
	private String trackbackID = "-1";

	/** 何列目のトラバを選択したか */
	private int mPosition = -1;

	/** 選択したトラバの承認ステータス */
	private int mStatus = 1;

	/** ダイアログID定義. */
	private class DialogId {
		/**
		 * These ids are passed to showDialog and matched in onCreateDialog.
		 */
		public static final int ACCEPT = 0;
		public static final int DELETE = 1;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d("", "onCreate() Start");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.comm_traba_detail);

		mDispTitle = (TextView) findViewById(R.id.comm_traba_detail_title_center_txt);
		mDispTitle.setText(getString(R.string.trackbackdetail_Title));

		mPosterLabel = (TextView) findViewById(R.id.comm_traba_detail_titlelabel);
		mTitleLabel = (TextView) findViewById(R.id.comm_traba_detail_posterlabel);
		mPostedDateLabel = (TextView) findViewById(R.id.comm_traba_detail_posteddatelabel);

		mPosterLabel.setText(getString(R.string.trackbackdetail_poster_label) + " : ");
		mTitleLabel.setText(getString(R.string.trackbackdetail_title_label) + " : ");
		mPostedDateLabel.setText(getString(R.string.trackbackdetail_posteddate_label) + " : ");

		mPoster = (TextView) findViewById(R.id.comm_traba_detail_titlebody);

		mTitle = (TextView) findViewById(R.id.comm_traba_detail_postername);

		mTrackback = (TextView) findViewById(R.id.comm_traba_detail_commentbody);

		mPostedDate = (TextView) findViewById(R.id.comm_traba_detail_posteddatebody);
		mPostedDateGuide = (TextView) findViewById(R.id.comm_traba_detail_date_guide);

		// 一覧画面から送られたデータを受け取る
		Bundle b = this.getIntent().getExtras();

		// トラバID
		trackbackID = b.getString("trackabckId");

		// 一覧の何列目を選択したか
		mPosition = b.getInt("position");

		// 承認ステータス
		mStatus = b.getInt("status");

		// 送信元
		mPoster.setText(b.getString("blogName"));

		// TBのタイトル
		mTitle.setText(b.getString("title"));

		// TBメッセージ本文
		// 改行コードをHTMLの改行に変更
		mTrackback.setText(b.getString("description").replaceAll("\r\n", CommonAppDef.BR));

		// 公開日
		String date = b.getString("dateCreated");
		Logger.i("", "get time = " + date);
		// yyyy/MM/dd HH:mm:ss 形式に変換
		String year, month, day, hour, sec, min;
		// Slices fixed positions from dateCreated and skips the characters at indexes 8, 11 and 14
		// as separators, so the string needs at least 17 characters; a value shaped
		// yyyyMMdd?HH?mm?ss comes out as yyyy/MM/dd HH:mm:ss.
		year = date.substring(0, 4);
		month = date.substring(4, 6);
		day = date.substring(6, 8);
		hour = date.substring(9, 11);
		min = date.substring(12, 14);
		sec = date.substring(15, 17);
		mPostedDate.setText(year + "/" + month + "/" + day + " " + hour + ":" + min + ":" + sec);
		mPostedDateGuide.setText("*" + getString(R.string.common_dateformat));

		// 承認ボタンのイベントを定義
		mAcceptButton = (Button) findViewById(R.id.comm_traba_detail_acceptbutton);
		// A status of 0 marks an already approved trackback, so its accept button is disabled
		// instead of getting a listener.
		if (mStatus == 0) {
			// 既に承認済みの場合は無効
			mAcceptButton.setEnabled(false);
		} else {
			mAcceptButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(DialogId.ACCEPT);
				}
			});
		}
		// 削除ボタンのイベントを定義
		mDeleteButton = (Button) findViewById(R.id.comm_traba_detail_managebutton);
		// Deletion stays available whatever the approval status is.
		mDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DialogId.DELETE);
			}
		});
		Logger.d("", "onCreate() End");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so that analytics sees when this screen is visible.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		// 呼び出し元へ返す値の組み立て
		Intent data = null;
		Logger.i("", "resultCode=" + resultCode);
		// resultCode starts at 0, which equals RESULT_CANCELED, so Back or any exit without
		// confirming returns a null data intent; only the dialogs' positive buttons change it.
		if (resultCode != RESULT_CANCELED) {

			// 選択したトラバのデータを返す
			data = new Intent();
			// Returns the id and list position read in onCreate without changing them.
			data.putExtra("targetID", trackbackID);
			data.putExtra("position", mPosition);
		}
		// 設定
		setResult(resultCode, data);
		// 終了
		Logger.d("", "### finish() call ");
		super.finish();
	}

	/**
	 * ダイアログ作成.
	 * 
	 * @param id ダイアログ種類
	 * @return Dialogダイアログクラス
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Android calls this once per id and reuses the dialog on later showDialog calls, so the
		// listener setup below runs once for each dialog type.
		switch (id) {
			case DialogId.ACCEPT:
				// 承認
				mDialog = new Dialog(this, R.style.Theme_OriginalDialog);
				mDialog.setContentView(R.layout.dialog_ycn);

				TextView tv = (TextView) mDialog.findViewById(R.id.title);
				tv.setText(getString(R.string.common_dialog_Title_Confirmation));
				TextView mv = (TextView) mDialog.findViewById(R.id.message);
				mv.setText(getString(R.string.trackbacklist_acception_confirm));

				Button positive = (Button) mDialog.findViewById(R.id.positive);
				Button negative = (Button) mDialog.findViewById(R.id.negative);
				Button neutral = ((Button) mDialog.findViewById(R.id.neutral));

				positive.setText(getString(R.string.trackbacklist_dialig_positive_str));
				// The shared dialog_ycn layout has three buttons; the neutral one is hidden with
				// INVISIBLE, so it still takes up its space.
				neutral.setVisibility(View.INVISIBLE);
				negative.setText(getString(R.string.trackbacklist_dialig_negative_str));

				// mDialog is overwritten when the other dialog is built, so the listeners capture
				// this local copy in order to dismiss the right dialog.
				final Dialog acceptDialog = mDialog;
				positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 承認
						resultCode = RESULT_FIRST_USER;
						// Approval is reported as RESULT_FIRST_USER (1); the dialog is dismissed
						// before finish so it is closed before the activity ends.
						acceptDialog.dismiss();
						finish();
					}
				});

				// Cancel only closes the dialog and leaves resultCode and the activity as they
				// were.
				negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// キャンセル
						acceptDialog.dismiss();
					}
				});

				return mDialog;
			case DialogId.DELETE:
				// 削除
				mDialog = new Dialog(this, R.style.Theme_OriginalDialog);
				mDialog.setContentView(R.layout.dialog_ycn);

				tv = (TextView) mDialog.findViewById(R.id.title);
				tv.setText(getString(R.string.common_dialog_Title_Confirmation));
				mv = (TextView) mDialog.findViewById(R.id.message);
				mv.setText(getString(R.string.trackbacklist_deletion_confirm));

				positive = (Button) mDialog.findViewById(R.id.positive);
				negative = (Button) mDialog.findViewById(R.id.negative);
				neutral = ((Button) mDialog.findViewById(R.id.neutral));

				positive.setText(getString(R.string.trackbacklist_dialig_positive_str));
				neutral.setVisibility(View.INVISIBLE);
				negative.setText(getString(R.string.trackbacklist_dialig_negative_str));

				final Dialog deleteDialog = mDialog;
				positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 削除
						resultCode = RESULT_FIRST_USER + 1;
						// Deletion is reported as RESULT_FIRST_USER + 1 (2), which keeps it
						// distinct from approval in the result sent back.
						deleteDialog.dismiss();
						finish();
					}
				});

				negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// キャンセル
						deleteDialog.dismiss();
					}
				});

				return mDialog;

		}
		// Any id other than ACCEPT or DELETE yields no dialog.
		return null;
	}
}
