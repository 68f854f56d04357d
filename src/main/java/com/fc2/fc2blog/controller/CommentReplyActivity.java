/*
 * Lets the user write a reply to a blog comment and send it to the server as an XML-RPC call.
 * onCreate reads the parent comment's data from the launching intent and prefills the form, taking
 * the name and edit password from preferences saved per blog ID. The post button checks the input,
 * shows a loading dialog and calls post(). The result comes back through the XmlRpcCallback
 * methods: an error shows a dialog, and success saves the name and password and returns the typed
 * body to the caller. Separate buttons insert an emoticon from a picker activity, quote the parent
 * body, open a preview, or swap in the additional-fields panel.
 */
package com.fc2.fc2blog.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fc2.blog.xmlrpc.XmlRpcCallback;
import com.fc2.blog.xmlrpc.XmlRpcMethod;
import com.fc2.blog.xmlrpc.XmlRpcResponse;
import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonActivity;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.ErrorDialogCreator;
import com.fc2.fc2blog.data.AccountData;
import com.fc2.fc2blog.emoticon.EmojiListActivity;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentReplyActivity extends CommonActivity implements OnClickListener, XmlRpcCallback {

	/**
	 * Request code passed along with the XML-RPC call; the callback methods in this class never
	 * check it.
	 */
	private static final int REQUEST_REPLY_COMMENT = 1;

	/**
	 * Request code for the emoticon picker; onActivityResult only acts on results carrying this
	 * code.
	 */
	private static final int REQUEST_INSERT_EMOTICONS = 142;

	/** ブログのID */
	private String mBlogId;

	/** パスワード */
	private String mPassword;

	/** 記事のエントリID */
	private String mEntryId;

	/** 記事の件名 */
	private String mParentTitle;

	/** 記事の本文 */
	private String mParentBody;

	private String mParentName;

	/** 名前 */
	private EditText mNameField = null;

	/** 件名 */
	private EditText mTitleField = null;

	/** 本文 */
	private EditText mBodyField = null;

	/** メールアドレス */
	private EditText mMailField = null;

	/** サイトURL */
	private EditText mUrlField = null;

	/** 編集パスワード */
	private EditText mPasswordField = null;

	/**
	 * Every button listed here is routed to onClick by onCreate, so a new button needs both an
	 * entry here and a case there.
	 */
	private static int[] sActionIds = new int[]{R.id.btn_post, R.id.btn_insert_emoticons,
		R.id.btn_quote, R.id.btn_show_other, R.id.btn_preview};

	private LinearLayout mMainContainer;

	private LinearLayout mMoreContainer;

	/**
	 * True while the additional-fields container is shown in place of the main one; only the
	 * btn_show_other case flips it.
	 */
	private boolean mIsAdditional = false;

	private InputMethodManager mInputMethodManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The launching intent must carry extras, since getExtras() returns null otherwise and the
		// next line would throw.
		Bundle extras = getIntent().getExtras();
		mBlogId = extras.getString("blogid");
		mPassword = extras.getString("userPass");
		mEntryId = extras.getString("entryId");
		mParentTitle = extras.getString("title");
		mParentBody = extras.getString("description");

		setContentView(R.layout.comment_reply);

		for (int id : sActionIds) {
			findViewById(id).setOnClickListener(this);
		}

		// 名前、パスワードを読み込む。
		SharedPreferences pref = getSharedPreferences("CommentEditData", MODE_PRIVATE);

		// Keys end in the blog ID so each blog keeps its own saved name and password; an empty
		// string is used when nothing is stored.
		String name = pref.getString("name_" + mBlogId, "");
		mNameField = ((EditText) findViewById(R.id.field_name));
		mNameField.setText(name);

		mTitleField = ((EditText) findViewById(R.id.field_title));
		mTitleField.setText(mParentTitle);

		mBodyField =((EditText) findViewById(R.id.field_body));
		mMailField = ((EditText) findViewById(R.id.field_mail_address));
		mUrlField = ((EditText) findViewById(R.id.field_url));
		mUrlField.setText(getAccountData().getUrl());

		mPasswordField = ((EditText) findViewById(R.id.field_password));
		String password = pref.getString("password_" + mBlogId, "");
		mPasswordField.setText(password);

		mMainContainer = (LinearLayout) findViewById(R.id.container_main);
		mMoreContainer = (LinearLayout) findViewById(R.id.container_addition);

		// The soft keyboard stays hidden when the screen opens, even though the form is full of
		// text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not leave at once: a confirm dialog opens, and only its positive button
		// finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			mDialog = new Dialog(this, R.style.Theme_OriginalDialog);
			mDialog.setContentView(R.layout.dialog_ycn);

			TextView message = (TextView) mDialog.findViewById(R.id.message);
			message.setText(getString(R.string.common_EditCancelWarning));
			View positive = mDialog.findViewById(R.id.positive);
			View negative = mDialog.findViewById(R.id.negative);
			View neutral = mDialog.findViewById(R.id.neutral);
			// The shared dialog layout has three buttons; the neutral one is hidden because only
			// confirm and cancel apply here.
			neutral.setVisibility(View.INVISIBLE);
			positive.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
					mDialog.dismiss();
				}
			});

			negative.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			mDialog.show();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	public void post() {

		// パスワードを保存
		SharedPreferences pref = getSharedPreferences("CommentEditData", MODE_PRIVATE);
		// The password is saved before sending, so it is kept even if the call later fails.
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("password_" + mBlogId, mPasswordField.getText().toString());
		editor.commit();

		Map<String, Object> struct = new HashMap<String, Object>();
		// The entry ID arrives as a string; a non-numeric value makes parseInt throw a
		// NumberFormatException before anything is sent.
		struct.put("eno", Integer.parseInt(mEntryId));
		struct.put("name", mNameField.getText().toString());
		// Bold and color are always sent as fixed values; the form has no fields for them.
		struct.put("bold", false);
		struct.put("color", "");
		struct.put("title", mTitleField.getText().toString());
		struct.put("email", mMailField.getText().toString());
		struct.put("url", mUrlField.getText().toString());
		struct.put("pass", mPasswordField.getText().toString());
		struct.put("body", mBodyField.getText().toString());

		AccountData account = getAccountData();

		// The result arrives later through onCallFinished or onException on this activity, not as
		// a return value.
		final XmlRpcMethod method = new XmlRpcMethod("fc2.resComment", this, false);

		// The account's blog ID is sent twice, followed by the user password and the comment
		// struct.
		Object[] params = new Object[] { account.getBlogid(), account.getBlogid(), account.getUserPass(), struct };
		method.call(params, REQUEST_REPLY_COMMENT);
	}

	@Override
	public void onException(Exception exception) {
		// Any exception raised during the call ends in the error dialog for code 1001.
		exception.printStackTrace();
		onError(1001);
	}

	private void onError(int errorCode) {
		// Dismisses the loading dialog that onClick opened before post(), so the error dialog is
		// not hidden behind it.
		CommonUtils.dismissLoadingDialog();
		Dialog dialog = ErrorDialogCreator.createDialog(this, errorCode);
		dialog.setOwnerActivity(this);
		dialog.show();
	}

	@Override
	public void onCallFinished(XmlRpcResponse response) {
		if (response.hasError()) {
			try {
				// A fault response is read as JSON with an integer faultCode; if parsing fails or
				// the key is missing, code 1002 is shown instead.
				JSONObject root = new JSONObject(response.getJsonText());
				int errorCode = root.getInt("faultCode");
				onError(errorCode);
			} catch (JSONException exception) {
				onError(1002);
				exception.printStackTrace();
			}
		} else {
			// A call counts as successful only when the response text contains "true"; otherwise
			// this branch does nothing.
			if (response.toString().contains("true")) {
				postFinished();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	private void postFinished() {
		SharedPreferences pref = getSharedPreferences("CommentEditData", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// The name is saved only when it is non-empty, so a post with a blank name keeps the name
		// stored earlier.
		if (mNameField.length() > 0) {
			editor.putString("name_" + mBlogId, mNameField.getText().toString());
		}
		editor.putString("password_" + mBlogId, mPasswordField.getText().toString());
		editor.commit();

		Intent intent = new Intent();
		intent.putExtra("description", mBodyField.getText().toString());
		// Hands the posted body back to the calling activity with result code 5.
		setResult(5, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results with RESULT_OK are handled, and for emoticons the inserted text is read
		// from the "replace_key" extra.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_INSERT_EMOTICONS:
					String insert = data.getStringExtra("replace_key");
					if (insert != null) {
						EditText et = mBodyField;
						int s = et.getSelectionStart();
						int e = et.getSelectionEnd();
						// Selection ends can be reversed when the text was selected backwards. For
						// example, s=8 and e=3 give start=3 and end=8: characters 3 to 8 are
						// deleted and the emoticon goes in at 3.
						int start = Math.min(s, e);
						int end = Math.max(s, e);
						Editable text = et.getText();
						if (start != end) {
							text.delete(start, end);
						}
						text.insert(start, insert);
						et.setText(text);
						// Puts the cursor just after the inserted text, at start plus its length.
						et.setSelection(start + insert.length());
					}
					break;
				default:
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.btn_post:
				// The body is checked before the password, and both must be non-empty before the
				// loading dialog appears and post() runs.
				if (mBodyField.length() == 0) {
					CommonUtils.showAlertDialog(getString(R.string.NotEnteredComment), this);
				} else if (mPasswordField.length() == 0) {
					CommonUtils.showAlertDialog(getString(R.string.NotEnteredPassword), this);
				} else {
					CommonUtils.showLoadingDialog(getString(R.string.loading), this);
					post();
				}
				break;

			case R.id.btn_insert_emoticons:
				Intent intent = new Intent(getApplicationContext(), EmojiListActivity.class);
				startActivityForResult(intent, REQUEST_INSERT_EMOTICONS);
				break;

			case R.id.btn_quote:
				// Appends the whole parent body after the existing text, wherever the cursor is;
				// it throws if the "description" extra was missing.
				mBodyField.append(mParentBody, 0, mParentBody.length());
				break;

			case R.id.btn_show_other:
				// Swaps the two containers with opposite slide animations. The emoticon and quote
				// buttons are hidden while the additional fields are shown.
				if (mIsAdditional) {
					mIsAdditional = false;
					mMainContainer.setVisibility(View.VISIBLE);
					mMainContainer.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.from_right));
					mMoreContainer.setVisibility(View.GONE);
					mMoreContainer.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.to_left));
					findViewById(R.id.btn_insert_emoticons).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_quote).setVisibility(View.VISIBLE);
				} else {
					mIsAdditional = true;
					mMainContainer.setVisibility(View.GONE);
					mMainContainer.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.to_left));
					mMoreContainer.setVisibility(View.VISIBLE);
					mMoreContainer.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.from_right));
					findViewById(R.id.btn_insert_emoticons).setVisibility(View.GONE);
					findViewById(R.id.btn_quote).setVisibility(View.GONE);
				}
				break;
			case R.id.btn_preview:
				// Mode 1 and the current name, title and body go to the preview screen; nothing is
				// sent to the server.
				Intent intentPreview = new Intent(getApplicationContext(), Preview.class);
				intentPreview.putExtra("mode", 1);
				intentPreview.putExtra("name", mNameField.getText().toString());
				intentPreview.putExtra("title", mTitleField.getText().toString());
				intentPreview.putExtra("body", mBodyField.getText().toString());
				startActivity(intentPreview);
				break;
		}
	}

}
