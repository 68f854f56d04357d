/*
 * Lists the stored blog accounts from the account database and lets the user pick one as the
 * current login, add one through LoginActivity, or delete one in a toggled delete mode. The
 * current login lives in the "pref" shared preferences. load copies it into mAccountData, save
 * writes an AccountData into it and clear removes it. mBlogId mirrors the selected blog id so rows
 * can mark it. onCreate must run first because it opens the database and preferences every other
 * method uses, and onDestroy closes the database. When EntryEditorActivity's shared extra data is
 * non-empty, picking an account returns it as an "account" extra and finishes; having exactly one
 * account does the same without a tap.
 */
package com.fc2.fc2blog.controller;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.AccountDatabase;
import com.fc2.fc2blog.common.CommonAppDef;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.data.AccountData;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * アカウント選択画面.
 */
public class AccountListActivity extends SherlockListActivity {

	/**
	 * 登録可能なアカウント数の上限.
	 */
	private static final int ACCOUNT_MAX = 10;

	/**
	 * SQLlite
	 */
	private AccountDatabase mAccountDatabase;

	/**
	 * 共有設定.
	 */
	private SharedPreferences mPreference;

	/**
	 * blogid.
	 */
	private String mBlogId = null;

	/**
	 * データ削除モードかどうか.
	 */
	private boolean mIsDeleteMode = false;

	/**
	 * 選択されたリストアイテムのポジション.
	 */
	private int mSelectListPosition = -1;

	/**
	 * アカウントデータ.
	 */
	private AccountData mAccountData = new AccountData();


	/**
	 * onCreate
	 *
	 * @param savedInstanceState 引き継ぎデータ
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.i("# onCreate(Bundle)");
		super.onCreate(savedInstanceState);

		/** 画面レイアウト. */
		setContentView(R.layout.common_list);
		setTitle(R.string.account);

		// The database and preferences must exist before load, which reads the stored login into
		// mAccountData; mBlogId then takes its blog id, which is null when no login is stored.
		this.mAccountDatabase = new AccountDatabase(this);
		this.mPreference = getSharedPreferences("pref", MODE_PRIVATE);
		this.load();
		this.mBlogId = this.mAccountData.getBlogid();

		// When a login is stored but no database row has that blog id, the stored values are
		// written back as a row so the list still shows the current account. sqlEscapeString
		// quotes the id for the where clause.
		if ((this.mBlogId != null) && (!this.mBlogId.equals(""))) {

			// DB読み込み数をチェック
			if ((this.mAccountDatabase.readDBCount(null, "blogid = " + DatabaseUtils.sqlEscapeString(this.mBlogId), null)) <= 0) {

				Logger.e("", "Login info none in DB");

				// SQLデータ読み込みエラーがあった場合のセーフティ
				String url = this.mAccountData.getUrl();
				String blogname = this.mAccountData.getBlogName();
				String pass = this.mAccountData.getUserPass();

				// A null first argument to writeDB matches what onActivityResult passes when no
				// row has the blog id; the returned id is only kept locally here.
				long insertId = -1;
				try {
					insertId = this.mAccountDatabase.writeDB(null, this.mBlogId, url, blogname, pass);
				} catch (Exception e) {
					Logger.e("", "Insert Err", e);
				}
			}
		}

		// Rows are read newest first ("_id desc"). If the read throws, the list falls back to
		// empty, which then sends the user straight to the login screen.
		List<AccountData> accountList = new ArrayList<AccountData>();
		try {
			accountList = this.mAccountDatabase.readDB(null, null, "_id desc", null);
		} catch (Exception e) {
			Logger.e("", "Read Err", e);
			accountList = new ArrayList<AccountData>();
		}

		int size = accountList.size();
		// With zero accounts, LoginActivity opens at once under the SETTING request code and its
		// result arrives in onActivityResult. With exactly one account and a pending entry editor
		// handoff, that account becomes the login and is returned without waiting for a tap.
		if (size <= 0) {
			createActivity(LoginActivity.class, CommonAppDef.intentReqCode.SETTING.ordinal());
		} else if (size == 1) {
			if ((EntryEditorActivity.getSharedExtraData() != null) && (!EntryEditorActivity.getSharedExtraData().isEmpty())) {
				// 前画面にインテントの情報返却
				this.mAccountData = accountList.get(0);
				// save then load refreshes mAccountData from preferences, so the returned extra
				// matches what was just persisted.
				this.save(this.mAccountData);
				this.load();
				this.mBlogId = this.mAccountData.getBlogid();

				Intent intent = new Intent();
				intent.putExtra("account", this.mAccountData);
				EntryEditorActivity.getSharedExtraData().setAccountSelected(true);
				setResult(RESULT_OK, intent);
				finish();
			}
		}

		// The adapter holds accountList itself, so its remove method edits this same list.
		AccountListAdapter2 listAdapter = new AccountListAdapter2(this, R.layout.account_list_row, accountList);
		setListAdapter(listAdapter);

	}
	
	
	/**
	 * onKeyDown
	 * @param keyCode The value in event.getKeyCode().
	 * @param event Description of the key event.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// バックキーで画面に戻る場合
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// リストが1つだけかつ、インテントにデータを保有している場合は自動的にリスタートするので、無限ループを避けるためデータをクリアする。
			if ((EntryEditorActivity.getSharedExtraData() != null) && (!EntryEditorActivity.getSharedExtraData().isEmpty())) {
				EntryEditorActivity.setSharedExtraData(null);
			}
		}

		// Back always reaches the superclass afterwards, so onBackPressed still runs its
		// delete-mode handling.
		return super.onKeyDown(keyCode, event);
	}
	

	/**
	 * onStart override method.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics tracking brackets the visible lifetime: started here, stopped in onStop.
		EasyTracker.getInstance().activityStart(this);
	}

	/**
	 * onStop override method.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}


	/**
	 * onDestroy override method.
	 */
	@Override
	protected void onDestroy() {
		Logger.i("# onDestroy()");
		super.onDestroy();
		// Closes the database opened in onCreate.
		this.mAccountDatabase.closeDB();
	}


	/**
	 * onCreateOptionsMenu override.
	 *
	 * @param menu メニュー.
	 * @return true:継続 / false:表示しない
	 */
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		// Inflates the add and delete actions handled in onMenuItemSelected.
		new MenuInflater(getApplicationContext()).inflate(R.menu.account_list, menu);
		return (super.onCreateOptionsMenu(menu));
	}


	/**
	 * onMenuItemSelected override method.
	 *
	 * @param featureId The panel that the menu is in.
	 * @param item The menu item that was selected.
	 * @return boolean Return false to allow normal menu processing to
	 *         proceed, true to consume it here.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int menuId = item.getItemId();

		switch (menuId) {
			case R.id.menu_add: {
				// Add is refused once ACCOUNT_MAX rows exist: with 9 rows LoginActivity opens,
				// with 10 the max-registration alert shows instead.
				int count = this.mAccountDatabase.readDBCount(null, null, null);
				Logger.i("", "count =" + count);
				if (count >= ACCOUNT_MAX) {
					CommonUtils.showAlertDialog("", this.getString(R.string.account_manage_maxReg), this);
				} else {
					createActivity(LoginActivity.class, CommonAppDef.intentReqCode.SETTING.ordinal());
				}
				break;
			}
			case R.id.menu_delete: {
				// Delete toggles the mode, and notifyDataSetChanged redraws every row so getView
				// swaps the arrow for the animated delete icon, or back again.
				if (this.mIsDeleteMode) {
					this.mIsDeleteMode = false;
				} else {
					this.mIsDeleteMode = true;
				}
				AccountListAdapter2 adapter = (AccountListAdapter2)getListAdapter();
				adapter.notifyDataSetChanged();
				break;
			}
			default:
				break;
		}

		return super.onMenuItemSelected(featureId, item);
	}


	/**
	 * onActivityResult override method.
	 *
	 * @param requestCode 返還コード.
	 * @param resultCode 結果コード
	 * @param data インテント.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d("", "onActivityResult(" + requestCode + ", " + resultCode + ", ) Start");

		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result for the SETTING request is processed. A cancel closes this screen when
		// no accounts remain, so the user is not left on an empty list.
		if (resultCode != RESULT_CANCELED) {
			if (resultCode == RESULT_OK) {
				if (requestCode == CommonAppDef.intentReqCode.SETTING.ordinal()) {
					int dialogMsgId = R.string.commonutils_auth_success;
					// BlogID,uesrPass取り込み...
					ArrayList<HashMap<String, String>> loginInfoList = (ArrayList<HashMap<String, String>>) data.getSerializableExtra("loginInfoList");

					// Only the first map is read, so an OK result must carry a non-empty
					// loginInfoList with url, blogid, blogName and userPass keys.
					HashMap<String, String> loginInfo = loginInfoList.get(0);
					String url = loginInfo.get("url");
					String blogid = (String)loginInfo.get("blogid");
					String blogName = (String)loginInfo.get("blogName");
					String userPass = (String)loginInfo.get("userPass");

					// BLOGIDが登録済みかどうか.
					int idCount = 0;
					String updateId = null;
					try {
						// A lookup limited to one row checks whether this blog id is already
						// stored. If it is, that row's id becomes updateId so writeDB overwrites
						// it rather than adding a duplicate; a read error leaves updateId null.
						ArrayList<AccountData> insertTarget = this.mAccountDatabase.readDB("blogid = " + DatabaseUtils.sqlEscapeString(String.valueOf(blogid)), null, null, "1");

						idCount = insertTarget.size();
						Logger.i("", "same blogid count:" + idCount);
						if (idCount > 0) {
							updateId = insertTarget.get(0).getDbId() + "";
						}
					}catch(Exception e){
						Logger.e("", "DB read Err", e);
					}

					long resId = 0;
					try {
						resId = this.mAccountDatabase.writeDB(updateId, blogid, url, blogName, userPass);
					}catch (Exception e) {
						Logger.e("", "Insert Err", e);
					}
					// A row id below 1, including the 0 left when writeDB throws, switches the
					// message to the error alert.
					if (resId < 1) {
						dialogMsgId = R.string.commonutils_alert_error;
					}

					// AccountDBからデータ取得
					List<AccountData> accountList = new ArrayList<AccountData>();
					try {
						accountList = this.mAccountDatabase.readDB(null, null, "_id desc", null);
					} catch (Exception e) {
						Logger.e("", "Read Err", e);
						accountList = new ArrayList<AccountData>();
						dialogMsgId = R.string.commonutils_alert_error;
					}

					// リスト更新
					this.mIsDeleteMode = false;

					AccountListAdapter2 listAdapter = new AccountListAdapter2(this, R.layout.account_list_row, accountList);
					setListAdapter(listAdapter);

					// メッセージ表示
					if (dialogMsgId == R.string.commonutils_auth_success) {
						CommonUtils.getToast(
								this,
								R.drawable.appicon,
								this.getString(R.string.notice),
								dialogMsgId
								).show();
					} else {
						CommonUtils.showAlertDialog(
								this.getString(R.string.notice),
								this.getString(dialogMsgId),
								this
								);
					}
				}
			}
		} else {
			// For example, on first launch with no accounts, cancelling the login screen leaves
			// zero rows and this activity finishes too.
			int count = this.mAccountDatabase.readDBCount(null, null, null);
			if (count <= 0) {
				this.finish();
			}
			Logger.d("", "onActivityResult() End  for cancel");
		}
	}
	
	
	/**
	 * バックキー押下判定処理.
	 */
	@Override
	public void onBackPressed() {
		// Back first leaves delete mode and redraws the rows; only a second back leaves the
		// screen.
		if (this.mIsDeleteMode) {
			this.mIsDeleteMode = false;
			AccountListAdapter2 adapter = (AccountListAdapter2)getListAdapter();
			adapter.notifyDataSetChanged();
		} else {
			super.onBackPressed();
		}
	}


	/**
	 * 画面作成
	 *
	 * @param activateClass 作成画面
	 * @param requestCode 呼び出し時のリターンコード
	 */
	private void createActivity(Class<?> activateClass, int requestCode) {
		// Every launch uses startActivityForResult so the outcome comes back to onActivityResult.
		Intent intent = new Intent(this, activateClass);
		startActivityForResult(intent, requestCode);
	}


	/**
	 * リストクリック処理.
	 *
	 * @param listView メインリストView
	 * @param convertView 対象View
	 * @param position 位置
	 * @param id ID
	 */
	@Override
	protected void onListItemClick(ListView listView, View convertView, int position, long id) {
		super.onListItemClick(listView, convertView, position, id);

		// In delete mode a tap only records the position for the confirm dialog. Otherwise the
		// tapped account is returned and the activity finishes.
		if (this.mIsDeleteMode) {
			this.mSelectListPosition = position;
			showConfirmDialog();
		} else {
			AccountData item = (AccountData) listView.getAdapter().getItem(position);
			this.mBlogId = (String) item.getBlogid();

			// With a pending entry editor handoff the account is only copied into mAccountData and
			// the stored login is left unchanged. Otherwise it is saved as the login and reloaded.
			if ((EntryEditorActivity.getSharedExtraData() != null) && (!EntryEditorActivity.getSharedExtraData().isEmpty())){
				EntryEditorActivity.getSharedExtraData().setAccountSelected(true);
				setData(item);
			} else {
				save(item);
				load();
			}

			Intent intent = new Intent();
			intent.putExtra("account", this.mAccountData);
			setResult(RESULT_OK, intent);
			finish();
		}

		Logger.d("", "onListItemClick() End");
	}


	/**
	 * 確認ダイアログ表示.
	 */
	private void showConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.settings_delete_confirm_title);
		builder.setMessage(R.string.settings_delete_confirm_message);
		builder.setPositiveButton(R.string.settings_delete_confirm_positive_button,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					// mSelectListPosition is -1 until a tap in delete mode sets it, and it is
					// reset to -1 after each delete.
					if (AccountListActivity.this.mSelectListPosition != -1) {
						AccountListAdapter2 listAdapter = (AccountListAdapter2)getListAdapter();
						AccountData item = (AccountData)listAdapter.getItem(AccountListActivity.this.mSelectListPosition);
						String chooseBlogId = item.getBlogid();
						long dbId = item.getDbId();
						Logger.i("", "Del BLOGID=" + chooseBlogId + ", dbID=" + dbId);

						int resDel = -1;
						try {
							// deleteSQLIteデータ
							resDel = AccountListActivity.this.mAccountDatabase.deleteDB(dbId+"");
						} catch (Exception e1) {
							Logger.e("", "delete err", e1);
						}
						if(resDel <= 0){
							CommonUtils.showAlertDialog(
									AccountListActivity.this.getString(R.string.error),
									AccountListActivity.this.getString(R.string.common_delete_fault),
									AccountListActivity.this
								);
						}

						// preferenceデータ削除
						AccountListActivity.this.mBlogId = AccountListActivity.this.mAccountData.getBlogid();
						// When the deleted account is the current login, the preferences are
						// cleared and reloaded so mAccountData holds empty defaults, and mBlogId
						// becomes null so no row stays marked.
						if (chooseBlogId.equals(AccountListActivity.this.mBlogId)) {
							Logger.i("", "Login Now Delete");
							AccountListActivity.this.clear();
							AccountListActivity.this.load();
							AccountListActivity.this.mBlogId = null;

						}
						// Removing through the adapter edits the list it was built with. Once that
						// list is empty the login screen opens so an account can be added.
						listAdapter.remove(item);
						listAdapter.notifyDataSetChanged();
		
						AccountListActivity.this.mSelectListPosition = -1;
						if (listAdapter.isEmpty()) {
							AccountListActivity.this.createActivity(LoginActivity.class, CommonAppDef.intentReqCode.SETTING.ordinal());
						}
					}
					dialog.dismiss();
				}
			});

		builder.setNegativeButton(R.string.settings_delete_confirm_negative_button,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});

		AlertDialog dialog = builder.create();
		dialog.setOwnerActivity(this);
		dialog.show();
	}


	/**
	 * preferenceのデータをインスタンスで保持.
	 */
	public void load () {
		// Missing keys yield null strings, false for paid_user and 0 for genre_number, so after
		// clear mAccountData holds exactly those defaults.
		this.mAccountData.setBlogid(this.mPreference.getString("blogid", null));
		this.mAccountData.setUrl(this.mPreference.getString("url", null));
		this.mAccountData.setBlogName(this.mPreference.getString("blogName", null));
		this.mAccountData.setUserPass(this.mPreference.getString("userPass", null));
		this.mAccountData.setPaidUser(this.mPreference.getBoolean("paid_user", false));
		this.mAccountData.setPaidExpireDate(this.mPreference.getString("paid_expire_date", null));
		this.mAccountData.setGenreNumber(this.mPreference.getInt("genre_number", 0));
	}


	/**
	 * 渡されたAccountDataをインスタンスに保持.
	 */
	public void setData (AccountData item) {
		// Fields are copied into the existing mAccountData instead of replacing the object, so the
		// instance put into the result intent stays the activity's own.
		this.mAccountData.setBlogid(item.getBlogid());
		this.mAccountData.setUrl(item.getUrl());
		this.mAccountData.setBlogName(item.getBlogName());
		this.mAccountData.setUserPass(item.getUserPass());
		this.mAccountData.setPaidUser(item.isPaidUser());
		this.mAccountData.setPaidExpireDate(item.getPaidExpireDate());
		this.mAccountData.setGenreNumber(item.getGenreNumber());
	}


	/**
	 * 渡されたAccountDataをpreferenceに保存.
	 */
	@SuppressLint("CommitPrefEdits")
	public void save (AccountData item) {
		SharedPreferences.Editor edit = mPreference.edit();
		edit.putString("blogid", item.getBlogid());
		edit.putString("url", item.getUrl());
		edit.putString("blogName", item.getBlogName());
		edit.putString("userPass", item.getUserPass());
		edit.putBoolean("paid_user", item.isPaidUser());
		edit.putString("paid_expire_date", item.getPaidExpireDate());
		edit.putInt("genre_number", item.getGenreNumber());
		// commit writes synchronously, so a load right after save reads the new values.
		edit.commit();
	}


	/**
	 * 保持されたAccountDataをクリア.
	 */
	@SuppressLint("CommitPrefEdits")
	public void clear () {
		// Removes the same seven keys that save writes.
		SharedPreferences.Editor edit = this.mPreference.edit();
		edit.remove("blogid");
		edit.remove("userPass");
		edit.remove("url");
		edit.remove("blogName");
		edit.remove("paid_user");
		edit.remove("paid_expire_date");
		edit.remove("genre_number");
		edit.commit();
	}


	/**
	 * AccountListAdapterクラス 高速化のためViewHolderでViewを保持.
	 */
	static class ViewHolder{
        /**
         * Each row's views are looked up once when it is inflated and then reused through the view
         * tag.
         */
        TextView mAccountNameView;
        ImageView mRightImageView;
        TextView mAccountType;
        TextView mBlogUrlView;
        ImageView mIndicatorView;
	}
	
	/**
	 * AccountListAdapter2クラス
	 * ViewHolderでViewを保持する
	 */
	private class AccountListAdapter2 extends BaseAdapter {

		/**
		 * アカウントリスト.
		 */
		private List<AccountData> mAccounts;

		/**
		 * レイアウトID.
		 */
		private int mLayoutId;

		/**
		 * レイアウトインフレータ.
		 */
		private LayoutInflater mInflater;

		/**
		 * 右アロー画像.
		 */
		private Drawable mArrowImage;

		/**
		 * 削除画像.
		 */
		private Drawable mDeleteImage;

		/**
		 * コンストラクタ.
		 * 
		 * @param context コンテクスト.
		 * @param resId レイアウトID
		 * @param accounts アカウントデータリスト
		 */
		private AccountListAdapter2(Context context, int resId, List<AccountData> accounts) {
			// The list is kept by reference, so remove and the caller see the same list.
			this.mAccounts = accounts;
			this.mLayoutId = resId;
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			Resources r = context.getResources();
			// Both drawables are loaded once and shared by every row.
			this.mArrowImage = r.getDrawable(R.drawable.arrow);
			this.mDeleteImage = r.getDrawable(R.drawable.delete);
		}


		/**
		 * getCount override method.
		 *
		 * @return int リスト数
		 */
		@Override
		public int getCount() {
			return this.mAccounts.size(); 
		}


		/**
		 * getItem override method.
		 *
		 * @param position ポジション
		 * @return AccountData アカウントデータ
		 */
		@Override
		public Object getItem(int position) {
			return this.mAccounts.get(position);
		}


		/**
		 * getItemId override method.
		 *
		 * @param position ポジション
		 * @return long 常に0
		 */
		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so click handling must go by position.
			return 0;
		}


		/**
		 * リストアイテム作成.
		 *
		 * @param position ポジション
		 * @param convertView ビュー
		 * @param parent ViewGroup
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
            ViewHolder holder;

	        // A null convertView means a new row to inflate and tag. A recycled row brings its
	        // holder back through getTag.
	        if (v == null) {
	            holder = new ViewHolder();
    			v = this.mInflater.inflate(this.mLayoutId, null);
    			holder.mAccountNameView = (TextView)v.findViewById(R.id.text_blog_id);
    			holder.mRightImageView = (ImageView)v.findViewById(R.id.image_arrow);
    			holder.mAccountType = (TextView)v.findViewById(R.id.text_account_type);
    			holder.mBlogUrlView = (TextView)v.findViewById(R.id.text_blog_url);
    			holder.mIndicatorView = (ImageView)v.findViewById(R.id.view_indicator);
    			v.setTag(holder);
	        }else{
                holder = (ViewHolder)v.getTag();
            }
			
			AccountData account = this.mAccounts.get(position);

			String blogId = account.getBlogid();
			String blogName = account.getBlogName();

			// The row whose blog id matches mBlogId gets a tinted indicator; mutate keeps that
			// tint off other users of the same drawable state. Other rows clear the filter because
			// a recycled row may still carry an earlier tint.
			if (blogId.equals(AccountListActivity.this.mBlogId)) {
				int color = getResources().getColor(R.color.entry_state_reserve);
				holder.mIndicatorView.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
				holder.mIndicatorView.setVisibility(View.VISIBLE);
			} else {
				holder.mIndicatorView.getDrawable().clearColorFilter();
				holder.mIndicatorView.setVisibility(View.INVISIBLE);
			}

			// The label is the blog name, " : ", then the blog id.
			holder.mAccountNameView.setText(blogName + " : " + blogId);
			holder.mAccountNameView.setSelected(true);
			holder.mAccountNameView.requestFocus();

			holder.mBlogUrlView.setText(account.getUrl());

			// 課金ユーザーかどうかで色分け.
			if (AccountListActivity.this.mIsDeleteMode) {
				holder.mRightImageView.setImageDrawable(this.mDeleteImage);
				holder.mRightImageView.setVisibility(View.VISIBLE);
				holder.mRightImageView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.from_right));
				holder.mAccountType.setVisibility(View.INVISIBLE);
			} else {
				holder.mRightImageView.setImageDrawable(this.mArrowImage);
				holder.mRightImageView.setVisibility(View.INVISIBLE);
				int color;
				if (account.isPaidUser()) {
					color = getResources().getColor(R.color.entry_state_reserve);
					holder.mAccountType.setText("Pro");
					holder.mAccountType.setVisibility(View.VISIBLE);
					holder.mAccountType.setBackgroundColor(color);
				} else {
					color = getResources().getColor(R.color.entry_state_publish);
					holder.mAccountType.setText("Free");
				}
				holder.mAccountType.setVisibility(View.VISIBLE);
				holder.mAccountType.setBackgroundColor(color);
			}

			return v;
		}

		/**
		 * データ削除.
		 *
		 * @param account アカウントデータ
		 */
		public void remove(AccountData account) {
			// Removal matches the item by equals; callers call notifyDataSetChanged afterwards to
			// redraw.
			this.mAccounts.remove(account);
		}
	}
}
