/*
 * Shows two tabs of blog rankings: one lists the ranking for any chosen genre or sub-genre, the
 * other shows where the user's own blog stands, plus four lists around it. Each tab builds its
 * views the first time onTabChanged selects it. It then asks RankingTabModel to send a request,
 * and the model answers through the RankingCallback methods, which fill the ListView and dismiss
 * the loading dialog shown before the request. Genre, sub-genre and my-ranking choices go through
 * three list dialogs built in onCreateDialog and recorded in SpinnerListDialog, so
 * SpinnerButtonListClicker can tell which one was clicked. The current genre, sub-genre and list
 * choice live in fields shared by all these paths.
 */
package com.fc2.fc2blog.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.adapter.RankingListAdapter2;
import com.fc2.fc2blog.callback.HttpConnectionModCallback.nowCommunicatingException;
import com.fc2.fc2blog.callback.RankingCallback;
import com.fc2.fc2blog.common.CommonAppDef;
import com.fc2.fc2blog.common.CommonDestination;
import com.fc2.fc2blog.common.CommonDestination.urlConnectMode;
import com.fc2.fc2blog.common.CommonTabActivity;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.data.ranking.GenreData;
import com.fc2.fc2blog.data.ranking.MyData;
import com.fc2.fc2blog.data.ranking.RankingGenreDataInTerminal;
import com.fc2.fc2blog.data.ranking.RankingGenreDataInTerminal.RankingGenreItem;
import com.fc2.fc2blog.data.ranking.RankingGenreDataInTerminal.RankingSubGenreItem;
import com.fc2.fc2blog.data.ranking.RankingItem;
import com.fc2.fc2blog.data.ranking.RankingItemGenreRank;
import com.fc2.fc2blog.data.ranking.RankingManage;
import com.fc2.fc2blog.model.RankingTabModel;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

/**
 * ランキング処理 静的アクティビティ
 */
public class RankingTab extends CommonTabActivity implements TabHost.OnTabChangeListener,
		RankingCallback {

	/**
	 * Reference to the outer activity, used as the Context and owner by the anonymous listeners
	 * and inner classes.
	 */
	private final RankingTab mAct = this;

	/**
	 * Container for the title and tab bar; setAspectScreen hides it in landscape and shows it in
	 * portrait.
	 */
	private LinearLayout mRankingTitleLayout;

	private TextView rankingMyGenre_text_Myname;		// ランキング とユーザー名テキスト

	/**
	 * Tab tags: index 0 is the other-genre tab and index 1 the my-genre tab; onTabChanged compares
	 * incoming ids against these same elements.
	 */
	private final String	TABTAG[] = {"tagOtherGenre",
										"tagMyGenre"};

	private TabHost			tabHost;
	/**
	 * Reused for both tabs while onCreate builds them, so after onCreate it holds the second tab's
	 * spec.
	 */
	private TabHost.TabSpec	spec;

	// ▽ 別ジャンルランキング ▽
	private ListView	mOtherRankingList;		// ジャンルの一覧リスト
	/**
	 * Stays null until the other-genre tab is first shown; changeOtherGenre finds it and attaches
	 * the click listener.
	 */
	private Button	mGenreSelector;			// ジャンル選択ボタン
	/**
	 * Hidden unless the language code is "jp"; only then does it get a listener that opens the
	 * sub-genre dialog.
	 */
	private Button	mSubGenreSelector;		// サブジャンル選択ボタン
	// △ 別ジャンルランキング △

	// ▽ マイジャンルランキング ▽
	private TextView	rankingMyGenre_text_Genre;		// ジャンル名
	/**
	 * This and the other my-genre views stay null until changeMyRanking first runs;
	 * succeedProcMyRanking fills them.
	 */
	private ImageView	rankingMyGenre_img_GenreRank;	// 順位比較画像
	private TextView	rankingMyGenre_text_GenreNo;		// 順位
	private TextView	rankingMyGenre_text_GenreNoGuide;// 順位のガイド
	private TextView	rankingMyGenre_text_SubGenre;	// サブジャンル名
	private ImageView	rankingMyGenre_img_SubGenreRank;// サブジャンルの順位比較画像
	private TextView	rankingMyGenre_text_SubGenreNo;	// サブジャンルの順位
	private TextView	rankingMyGenre_text_SubGenreNoGuide;// サブジャンルの順位のガイド
	/**
	 * Its label is myRankingSelectName[myRankingSelectNo], so it always names the list currently
	 * chosen.
	 */
	private Button	rankingMyGenre_Btn_SelRanking;	// 表示項目選択ボタン
	/**
	 * A null value here tells changeMyRanking that the my-genre tab has not been built yet.
	 */
	private ListView	rankingMyGenre_List;		// マイジャンルランキング リスト
	// △ マイジャンルランキング △

	private String myRankingSelectName[] = null;

	/**
	 * マイジャンルランキング表示選択番号値を管理します
	 *
	 * <dl><dt>TOP20_GENRES（０）:</dt><dd>TOP20ジャンル</dd>
	 * <dt>NEIGHBOR_GENRE（１）:  </dt><dd>近いジャンル</dd>
	 * <dt>TOP20_SUBGENRES（２）: </dt><dd>TOP20サブジャンル</dd>
	 * <dt>NEIGHBOR_SUBGENRE（３）:</dt><dd>近いサブジャンル</dd>
	 * </dl>
	 */
	private enum MyRankingSelectEnum {
		/**
		 * Positions match the rows of R.array.rankingType, because the dialog row index "which" is
		 * passed straight to dispMyGenreList and stored as myRankingSelectNo.
		 */
		TOP20_GENRES(0),
		NEIGHBOR_GENRE(1),
		TOP20_SUBGENRES(2),
		NEIGHBOR_SUBGENRE(3);

		private final int position;

		private MyRankingSelectEnum(int _position) {
			position = _position;
		}

		public int getPosition() {
			return position;
		}
	}
	/**
	 * Index of the my-ranking list being shown; succeedProcMyRanking reads it when a reply arrives
	 * to choose which list to draw.
	 */
	private int myRankingSelectNo = MyRankingSelectEnum.TOP20_GENRES.getPosition();

	// 現在選択しているジャンル（-1:未選択）
	private int nowGenreNo = -1;
	// 現在選択しているサブジャンル（-1:未選択）
	private int nowSubGenreNo = -1;

	/**
	 * Compared against "jp" to decide whether sub-genre selection is offered; it is also sent with
	 * every ranking request.
	 */
	private String langCode = null;			//	言語コード
	/**
	 * Blog ID shown in the my-genre guide text and sent with the my-ranking and other-genre
	 * requests; it is never null.
	 */
	private String userID = "";

	// アプリ起動中保持したいデータモデル
	private RankingTabModel model = null;

	/**
	 * Built once in changeOtherGenre and handed to the genre dialog, so that dialog must not be
	 * created before the other-genre tab is built.
	 */
	private ArrayAdapter<RankingGenreItem> genreRankAdapter = null;
	/**
	 * Rebuilt from the current nowGenreNo both when the sub-genre dialog is first created and
	 * whenever the genre changes.
	 */
	private ArrayAdapter<RankingSubGenreItem> subGenreRankAdapter = null;

	/**
	 * One instance serves both ranking lists; it opens the clicked blog.
	 */
	private ListClicker listviewClicker;
	/**
	 * One instance serves all three dialogs and branches on which dialog sent the click; it is
	 * created in onCreate before any tab can register it.
	 */
	private SpinnerButtonListClicker spinnerBtnListClicker = null;

	/**
	 * 端末の「向き」を変更した場合のコールバック処理
	 *<dt>onConfigurationChanged（）＝</dt><dd>
	 * アクティビティがインテントフィルター（Androidマニフェスト）を記述し、
	 * 当メソッドをオーバーライドすると、
	 * 方向変更の場合に呼び出される
	 * </dd></dl>
	 *
	 * @param newConfig 新しい端末の「向き」の状態
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reached because the activity handles orientation itself, so it is not recreated and the
		// built tabs and fetched data stay in place.
		Logger.d("", "onConfigurationChanged() called");
		super.onConfigurationChanged(newConfig);
		// Only the title bar's visibility depends on orientation.
		setAspectScreen(newConfig);
	}

	/**
	 * 画面状態保存のためのコールバック処理
	 *<dt>onSaveInstanceState（）＝</dt><dd>
	 * アクティビティが一時的に解放される際に呼び出され、全ランキングデータを保存する
	 * </dd></dl>
	 *
	 * @param outState 値の保存用
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the all-genre list is kept across recreation; the my-ranking and other-genre data
		// are fetched again.
		Logger.d("", "onSaveInstanceState() Start");

		super.onSaveInstanceState(outState);

		// 全ランキング
		ArrayList<RankingItemGenreRank> allRankingList = model.getAllRankingListData();
		// The value is null when the all-genre ranking was never fetched; the key is then left out
		// and onCreate reads null back.
		if (allRankingList != null) {
			outState.putParcelableArrayList("allRankingList", allRankingList);
		}

		Logger.d("", "onSaveInstanceState() End");
	}

	/**
	 * アクティビティ生成時の処理
	 *
	 * @param savedInstanceState 保存されている値の取り出し用
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// On recreation, the model is rebuilt before any tab asks it for data.
		Logger.d("", "onCreate(" + savedInstanceState + ") Start");

		super.onCreate(savedInstanceState);

		// A new model is made for each activity instance and registers this activity as its owner;
		// onDestroy releases it.
		model = new RankingTabModel(this);
		if (savedInstanceState != null) {
			// 全ランキング
			ArrayList<RankingItemGenreRank> allRankingList =
					savedInstanceState.getParcelableArrayList("allRankingList");
			// The value may be null when nothing was saved; a later choice of all genres in the
			// genre dialog then requests the list again instead of reusing it.
			model.setAllRankingListData(allRankingList);
		}

		// Read before the tabs exist, because building the other-genre tab checks it.
		this.langCode = CommonUtils.getLangCode(this);

		// ユーザIDを取得
		Intent intent = getIntent();
		// The launching intent must carry extras; "blogid" names the blog whose ranking the
		// my-genre tab shows, and a missing value becomes an empty string.
		Bundle extras = intent.getExtras();
		userID = extras.getString("blogid");
		if (userID == null) {
			userID = "";
		}

		// アプリ用のコンテンツ画面【ｒａｎｋｉｎｇ_ｔａｂ】の画面表示
		setContentView(R.layout.ranking_tab);

		// スピナーボタン用リスナーの作成
		spinnerBtnListClicker = new SpinnerButtonListClicker();
		// リストボタン用リスナーの作成
		listviewClicker = new ListClicker();

		// タブ・タイトルの画面制御用
		mRankingTitleLayout = (LinearLayout)findViewById(R.id.ranking_title_layout_bg);

		// 連携用タブの作成
		tabHost = getTabHost();
		// 連携用アクティビティに、同期リスナーを設定する
		tabHost.setOnTabChangedListener(this);

		// タブのスペースを単位を「px」のint値として取得を行う
		int leftPadi, rightPadi;
		// The same pixel value pads the right side of the first tab and the left side of the
		// second, leaving a gap between the two buttons.
		rightPadi = leftPadi =
				getResources().getDimensionPixelSize(R.dimen.ranking_tab_space);

		// ▽ 別ジャンルランキング ▽
		spec = tabHost.newTabSpec(TABTAG[0]);
		// スペースの挿入
		LinearLayout tabView = makeTabBtnLayout(0, rightPadi,
												R.string.ranking_otherGenre,
												R.style.ranking_tab_menu_other,
												R.color.ranking_othergenreBack);
		// The tab button is a custom view built by makeTabBtnLayout rather than a plain label.
		spec.setIndicator(tabView);
		// Both tab contents already exist in ranking_tab, so TabHost only switches their
		// visibility.
		spec.setContent(R.id.rankingOthGenre_layout);
		tabHost.addTab(spec);
		// △ 別ジャンルランキング △

		// ▽ マイジャンルランキング ▽
		spec = tabHost.newTabSpec(TABTAG[1]);
		// スペースの挿入
		tabView = makeTabBtnLayout(leftPadi, 0,
								   R.string.ranking_myGenre,
								   R.style.ranking_tab_menu_mine,
								   R.color.ranking_mygenreBack1);
		// The second tab uses the my-genre style and background, with its padding on the left.
		spec.setIndicator(tabView);
		spec.setContent(R.id.rankingMyGenre_layout);
		// Added after the listener is set, so selecting it later goes through onTabChanged.
		tabHost.addTab(spec);
		// △ マイジャンルランキング △

		tabHost.setCurrentTabByTag(TABTAG[0]);

		// 画面向き制御処理の実施
		setAspectScreen(getResources().getConfiguration());

		// By this point, the orientation rule has been applied once for the starting
		// configuration.
		Logger.d("", "onCreate() End");
	}

	/**
	 * アクティビティが終了する時に呼び出されるコールバック
	 *
	 */
	@Override
	public void finish() {
		// Only logs the call; closing is left to the superclass.
		Logger.i("", "finish() call");

		super.finish();
	}

	/**
	 * 端末の「向き」制御処理
	 *
	 * @param newConfig 新しい端末の「向き」の状態
	 */
	private void setAspectScreen(Configuration newConfig) {
		// Values other than landscape or portrait leave the title bar's visibility unchanged.
		int orientation = newConfig.orientation;
				
		// Logs the raw orientation constant before it is matched.
		Logger.i("", "orientation = " + orientation);
		// 横画面時
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			// 上部タイトルとタブを非表示にする
			mRankingTitleLayout.setVisibility(View.GONE);
		// 縦画面時
		} else if(orientation == Configuration.ORIENTATION_PORTRAIT){
			// 上部タイトルとタブを表示する
			mRankingTitleLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * アクティビティ開始時に、コールバック
	 *
	 */
	@Override
	protected void onStart() {
		// Paired with activityStop in onStop so the analytics session follows this activity's
		// visible lifetime.
		super.onStart();

		// EasyTrackerをActivity毎に入れておく
		EasyTracker.getInstance().activityStart(this);
	}

	/**
	 * アクティビティ停止要求で、コールバック
	 *
	 */
	@Override
	protected void onStop() {
		// Ends the analytics activity started in onStart.
		super.onStop();

		// EasyTrackerをActivity毎に入れておく
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * タブの選択が完了したときにコールバック
	 *<dt>タブの選択が完了したときにコールバック＝</dt><dd>
	 * 通常ユーザがTabWidgetの項目をタッチ／クリックしてコールされる。
	 * コンテンツエリアを変更などの操作を行う。
	 *【注意】：当メソッドは、UI処理のスレッド上で動作するので長くなる処理を実行しないこと。
	 * </dd></dl>
	 *
	 * @param tabId　選択されたタブのID(TabSpec時、設定されている)
	 */
	@Override
	public void onTabChanged(String tabId)
	{
		// Each tab builds its content on its first selection; later selections only redraw or
		// refetch when the list is empty.
		Logger.d("", "onTabChanged(" + tabId + ") called");

		// The other-genre branch also runs when that tab is first made current during setup.
		if (tabId == TABTAG[0]) {
			// 別ジャンルランキング
			changeOtherGenre();

		}else if (tabId == TABTAG[1]) {
			// マイランキング
			changeMyRanking();
		}
	}

	/**
	 * ランキング選択 別ジャンル の選択が表示された時に実行する処理 
	 */
	private void changeOtherGenre() {
		// Builds the other-genre tab once and starts the first fetch; later calls return early.
		Logger.d("", "changeOtherGenre() Start");
		
		// mOtherRankingList is assigned only at the end of the first-time setup, so this branch
		// runs once per activity instance.
		if (this.mOtherRankingList == null) {
			// 初回表示
			ArrayList<RankingGenreItem> allGenreList =
					RankingGenreDataInTerminal.getGenreList(mAct);			// 全ジャンルデータの作成

			// Built over the on-device genre list and kept in a field, because onCreateDialog
			// gives the same adapter to the genre dialog.
			this.genreRankAdapter =
						new ArrayAdapter<RankingGenreItem>(this,
								R.layout.commonlist_data_textonly,
								R.id.commonlist_data_textname,
								allGenreList);

			// ▽ ジャンル選択ボタンの設定 ▽
			this.mGenreSelector =
					(Button)findViewById(R.id.rankingOthGenre_Btn_Genre);

			// ジャンルデータの初期値を設定
			int genreSize = genreRankAdapter.getCount();
			// This label is kept if no entry is numbered 9999; nowGenreNo then stays -1, and the
			// first fetch becomes getOtherGenre(-1, -1) with null genre and sub-genre.
			String genreName = this.getString(R.string.ranking_Genre);		// "ジャンル" デフォルト 
			for (int i = 0; i < genreSize; i++) {
				RankingGenreItem item = this.genreRankAdapter.getItem(i);
				// 9999 marks the all-genres entry, so the tab starts on all genres and the first
				// fetch goes through sendGetAllRanking.
				if (item.getNo() == 9999) {
					// "全ジャンル" なので初期値として位置する
					nowGenreNo = item.getNo();
					genreName = item.getName();
					break;
				}
			}
			this.mGenreSelector.setText(genreName);
			this.mGenreSelector.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The enum ordinal is used as the dialog id; Android builds the dialog through
					// onCreateDialog on the first call and reuses it afterwards.
					RankingTab.this.showDialog(SpinnerListDialog.OthGenreRank.ordinal());
				}
			});
			// △ ジャンル選択ボタンの設定 △
			// ▽ サブジャンル選択ボタンの設定 ▽
			this.mSubGenreSelector =
					(Button)findViewById(R.id.rankingOthGenre_Btn_SubGenre);

			// サブジャンルデータの初期値は、まず設定されていないで置く
			this.mSubGenreSelector.setText(this.getString(R.string.ranking_SubGenre));
			// Sub-genres are offered only for the "jp" language code; in every other language the
			// button is removed from the layout.
			if ("jp".equals(this.langCode)) {
				// 日本語時のみサブジャンル選択を有効にする
				this.mSubGenreSelector.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Logger.d("", "onClick() called");
						
						// A sub-genre needs a concrete genre, so choosing sub-genre while all
						// genres is selected only shows a warning.
						if (nowGenreNo == 9999) {
							// "全ジャンル" 選択の場合
							CommonUtils.showAlertDialog(mAct.getString(R.string.warning),
														mAct.getString(R.string.ranking_Dialog_NoSubgenre),
														mAct);
							return;
						}

						// Built once by onCreateDialog; a later genre change swaps in a new
						// sub-genre adapter.
						RankingTab.this.showDialog(SpinnerListDialog.OthSubGenreRank.ordinal());
					}
				});
			}
			// 日本語以外ではサブジャンル選択ボタンを非表示にする
			else {
				this.mSubGenreSelector.setVisibility(View.GONE);
			}

			// Logs both shared listeners to confirm that onCreate has already created them.
			Logger.i("", "spinnerBtnListClicker = " + spinnerBtnListClicker
						+ ", listviewClicker = " + listviewClicker);
			// △ サブジャンル選択ボタンの設定 △

			this.mOtherRankingList	= 
					(ListView)findViewById(R.id.rankingOthGenre_List);
			// Both lists share listviewClicker, which opens the clicked blog in
			// BlogBrowserActivity.
			this.mOtherRankingList.setOnItemClickListener(this.listviewClicker);

			// ジャンルランキングの取得
			getOtherGenre(nowGenreNo, -1);

		} else {
			// A list that already has rows is left as is; an empty list, for example after a
			// failed request, is also left alone, and a new genre choice is what fetches again.
			if (mOtherRankingList.getChildCount() > 0) {
				// 既に画面表示できている場合
				Logger.d("", "changeOtherGenre() End tab changed");
				return;
			}
		}

		Logger.d("", "changeOtherGenre() End");
	}

	/**
	 * ランキング選択 マイランキング の選択が表示された時に実行する処理 
	 */
	private void changeMyRanking() {
		// Builds the my-genre tab once, then on later visits redraws from cached data or
		// refetches.
		Logger.d("", "changeMyRanking() Start");

		// A null list means the my-genre tab has not been built yet.
		if (rankingMyGenre_List == null) {
			// ▽ 初回表示 ▽

			// ユーザ名の表示
			rankingMyGenre_text_Myname
					= (TextView)(findViewById(R.id.rankingMyGenre_text_Myname));

			// The guide string is a format pattern that takes the blog ID as its argument.
			String guideStr = this.getString(R.string.ranking_mygenreRankingGuide);
			// With an empty userID, the guide is formatted with an empty string.
			rankingMyGenre_text_Myname.setText(String.format(guideStr, userID));

			this.rankingMyGenre_text_Genre
						= (TextView)findViewById(R.id.rankingMyGenre_text_Genre);
			this.rankingMyGenre_img_GenreRank
						= (ImageView)findViewById(R.id.rankingMyGenre_img_GenreRank);
			this.rankingMyGenre_text_GenreNo
						= (TextView)findViewById(R.id.rankingMyGenre_text_GenreNo);
			this.rankingMyGenre_text_GenreNoGuide
						= (TextView)findViewById(R.id.rankingMyGenre_text_GenreNoGuide);
			this.rankingMyGenre_text_SubGenre
						= (TextView)findViewById(R.id.rankingMyGenre_text_SubGenre);
			this.rankingMyGenre_img_SubGenreRank
						= (ImageView)findViewById(R.id.rankingMyGenre_img_SubGenreRank);
			this.rankingMyGenre_text_SubGenreNo
						= (TextView)findViewById(R.id.rankingMyGenre_text_SubGenreNo);
			this.rankingMyGenre_text_SubGenreNoGuide
						= (TextView)findViewById(R.id.rankingMyGenre_text_SubGenreNoGuide);
	
			this.rankingMyGenre_Btn_SelRanking
						= (Button)findViewById(R.id.rankingMyGenre_Btn_SelRanking);

			// 表示項目初期値の設定
			myRankingSelectName = this.getResources().getStringArray(R.array.rankingType);
			// Each first build starts on TOP20_GENRES, and the button shows that row's label.
			myRankingSelectNo = MyRankingSelectEnum.TOP20_GENRES.getPosition();
			// Row 0 of rankingType is the TOP20 genres label.
			this.rankingMyGenre_Btn_SelRanking.setText(myRankingSelectName[myRankingSelectNo]);
			this.rankingMyGenre_Btn_SelRanking.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// Like the other dialogs, this one is built once and then reused by
					// showDialog.
					RankingTab.this.showDialog(SpinnerListDialog.MyRanking.ordinal());
				}
			});

			this.rankingMyGenre_List	= 
						(ListView)findViewById(R.id.rankingMyGenre_List);
			// The list needs the same click handling as the other-genre list, so the shared
			// listener is attached.
			this.rankingMyGenre_List.setOnItemClickListener(this.listviewClicker);


			// マイランキングの取得
			getMyRanking();
			// △ 初回表示 △

		} else {
			// Returning to a tab whose list already has rows does nothing.
			if (rankingMyGenre_List.getChildCount() > 0) {
				// 既に表示できている場合
				Logger.d("", "changeMyRanking() End tab changed");
				return;
			}

			RankingManage	rankingData		// ランキング結果全ての受信保持用
				= model.getRankingData();

			// Logs whether an earlier my-ranking reply is still held by the model.
			Logger.i("", "rankingData = " + rankingData);
			// A reply already held by the model is redrawn with the current selection, with no
			// network request.
			if (rankingData != null) {
				// すでにデータを取得している場合は再取得せずに表示する
				this.dispMyGenreList(myRankingSelectNo, rankingData);
				Logger.d("", "changeMyRanking() End for MyRankingData exists");
				return;
			}
			// The list is cleared before a new request so old rows do not linger while it loads or
			// if it fails.
			rankingMyGenre_List.setAdapter(null);		// リストをクリア

			// マイランキングの取得
			getMyRanking();
		}

		// Reached only after a fresh my-ranking request has been attempted.
		Logger.d("", "changeMyRanking() End");
	}

	/**
	 * マイランキング（自分ジャンルランキング、近いジャンルランキング、自分サブジャンルランキング、近いサブジャンルランキング）の取得
	 *
	 * @return 結果 true:要求送信成功   false:失敗
	 */
	private boolean getMyRanking() {

		// The loading dialog stays up on success until a callback dismisses it; on failure it is
		// dismissed below.
		CommonUtils.showLoadingDialog(getString(R.string.loading), this);		// ダイアログを表示

		// The result reports only whether the request was sent; the data itself arrives through
		// succeedProcMyRanking.
		boolean ret = false;
		// The generic error text is the default; a request already in progress replaces it with
		// that exception's message.
		String errMas = getString(R.string.commonutils_http_error);
		// Besides the blog and language code, the request passes null for its last two arguments.
		try {
			ret = model.sendGetMyRanking(userID, langCode, null, null);
			
		} catch (nowCommunicatingException e) {
			// Thrown when the model is already communicating, so this request is not sent.
			Logger.e("", "now comunication ", e);
			// Shows the exception's own message instead of the generic HTTP error.
			errMas = e.getMessage();
		}
		// Logs whether the request was sent.
		Logger.d("", "getMyRanking " + ret);

		// When sending fails, no callback will come, so the loading dialog is closed here and the
		// error shown.
		if (!ret) {
			CommonUtils.dismissLoadingDialog();
			CommonUtils.showAlertDialog(errMas, this);
		}
		// SpinnerButtonListClicker uses false to keep the previous list choice and label.
		return ret;
	}

	/**
	 * ジャンルごとのユーザランキングデータ(ジャンル、サブジャンルでユーザランキングデータ)の取得
	 * 
	 * <dl><dt>getOtherGenre</dt><dd>
	 * ( int ) = ジャンル番号、サブジャンル番号はひとつでも有効 </dd></dl>
	 *
	 * @param _genreNo ジャンル番号（無効な値は-1、9999は全ジャンル）
	 * @param _subGenreNo サブジャンル番号（無効な値は-1）
	 */
	private void getOtherGenre(int _genreNo, int _subGenreNo) {
		// The three callers pass (nowGenreNo, -1) after a genre is picked, (-1, subGenreNo) after
		// a sub-genre is picked, or the initial genre on first display.
		Logger.i("", "getOtherGenre( , " + _genreNo + ", " + _subGenreNo + ") called");
		
		// Callers clear the list before this call; the success callbacks then fill it and close
		// this dialog.
		CommonUtils.showLoadingDialog(getString(R.string.loading), this);

		// Stays false if any exception is thrown, which leads to the alert below.
		boolean ret = false;
		// The generic HTTP error text stays unless the in-progress exception supplies its own.
		String errMas = getString(R.string.commonutils_http_error);
		try {
			// All genres uses its own request, which takes only the language code.
			if (_genreNo == 9999) {
				// "全ジャンル" 選択の場合
				ret = model.sendGetAllRanking(langCode);

			}else {
				String	genreNo;
				String	subGenreNo;
				// -1 means unset and is sent as null; for example, (3, -1) sends genre "3" with a
				// null sub-genre, and (-1, 12) sends a null genre with sub-genre "12".
				if (_genreNo == -1) {
					genreNo = null;
				} else {
					genreNo = String.valueOf(_genreNo);		// 選択されているジャンル
				}
				// A sub-genre pick passes -1 for the genre, so only the sub-genre number is sent.
				if (_subGenreNo == -1) {
					subGenreNo = null;
				} else {
					subGenreNo = String.valueOf(_subGenreNo);	// 選択されているサブ・ジャンル
				}

				// A reply to this request arrives through succeedProcOthRankingGenre or
				// succeedProcOthRankingSubGenre.
				ret = model.sendGetOtherGenre(	userID,
												langCode,
												genreNo,										// 選択されているジャンル
												subGenreNo);									// 選択されているサブ・ジャンル
			}


		} catch (nowCommunicatingException e) {
			// A request already in progress supplies its own message for the alert.
			e.printStackTrace();
			errMas = e.getMessage();
		} catch (Exception e) {
			// Any other exception keeps the generic HTTP error text.
			e.printStackTrace();
		}

		// Failing to send means no callback will close the loading dialog, so it is closed here.
		if (!ret) {
			CommonUtils.dismissLoadingDialog();
			CommonUtils.showAlertDialog(errMas, this);
		}
	}

	/**
	 * 連携開始要求を送信後、キャンセルのみの送信したとき用のコールバック
	 *  
	 * <dl><dt>cancelProcRanking() =</dt><dd>
	 * ユーザが受信完了前に終了要求によるキャンセルを行った場合に呼び出される
	 * </dd></dl>
	 *
	 */ 
	@Override
	public void cancelProcRanking(){
		// Called when the user cancels before a reply arrives.
		Logger.d("", "cancelProcRanking() called");

		// Only the dialog is closed; each list keeps whatever adapter it had, which may be the
		// null set before the request.
		CommonUtils.dismissLoadingDialog();
	}

	/**
	 * 連携コマンド送信後にエラーがあるとき用のコールバック
	 *  
	 * <dl><dt>errorProcRanking() =</dt><dd>
	 * 受信に失敗した場合に呼び出される
	 * </dd></dl>
	 *
	 * @param errorCode エラーコード
	 */ 
	@Override
	public void errorProcRanking(CommonAppDef.HttpConnectionErrCode errorCode) {
		// Called when a sent request fails; the loading dialog is still open at this point.
		Logger.d("", "errorProcRanking(" + errorCode + ") called");

		// Closed first so the error alert is not hidden behind it.
		CommonUtils.dismissLoadingDialog();

		// どのエラーでも共通の通信エラーメッセージを表示する
		String errMas;
		// Every error code, listed or not, maps to the same generic communication error text.
		switch (errorCode) {
		case reqfault:
		case httperror:
		case unknown_error:
		case readXml_error:
		default:
			errMas = getString(R.string.commonutils_http_error);
			break;
		}

		CommonUtils.showAlertDialog(errMas, this);
	}

	/**
	 * 全ランキングトップ データ要求のデータ取得が成功した時用のコールバック
	 * 
	 * <dl><dt>succeedProcALLRanking(int  ) =</dt><dd>
	 * データ受信に成功したときに呼び出される
	 * 全ランキング対応 </dd></dl>
	 *
	 * @param reason 保留
	 */
	@Override
	public void succeedProcALLRanking(int reason){
		// Called after an all-genres request sent by getOtherGenre succeeds.
		Logger.d("", "succeedProcALLRanking() called");
		
		// The model holds the reply, so the list is non-null here; it is also what
		// onSaveInstanceState saves and the genre dialog reuses.
		ArrayList<RankingItemGenreRank> allRankingList = model.getAllRankingListData();
		// Logs how many entries the all-genres reply contains.
		Logger.i("", "allRankingList size = " + allRankingList.size());

		// リストにセット
		RankingListAdapter2 adapter =
				new RankingListAdapter2(this, allRankingList);
		// Replaces the other-genre list's contents with the all-genres ranking.
		mOtherRankingList.setAdapter(adapter);

		CommonUtils.dismissLoadingDialog();
	}

	/**
	 * ジャンルごとのユーザランキングデータ要求のデータ取得が成功した時用のコールバック
	 * 
	 * <dl><dt>succeedProcOthRankingGenre(int  ) =</dt><dd>
	 * データ受信に成功したときに呼び出される
	 * 別ジャンルタブ 対応 </dd></dl>
	 *
	 * @param reason 保留
	 */
	@Override
	public void succeedProcOthRankingGenre(int reason){
		// Called after a genre request succeeds.
		Logger.d("", "succeedProcOthRankingGenre() called");

		ArrayList<RankingItemGenreRank>		genreRankList		// ジャンル・ランキングデータ
				= model.getOthGenreRankData();

		// リストにセット
		RankingListAdapter2 adapter =
				new RankingListAdapter2(this, genreRankList);
		// The other-genre list now shows the chosen genre's ranking.
		mOtherRankingList.setAdapter(adapter);
		
		CommonUtils.dismissLoadingDialog();
	}

	/**
	 * サブジャンルごとのユーザランキングデータ要求のデータ取得が成功した時用のコールバック
	 * 
	 * <dl><dt>succeedProcOthRankingSubGenre(int  ) =</dt><dd>
	 * データ受信に成功したときに呼び出される
	 * 別ジャンルタブ 対応 </dd></dl>
	 *
	 * @param reason 保留
	 */
	@Override
	public void succeedProcOthRankingSubGenre(int reason){
		// Called after a sub-genre request succeeds.
		Logger.d("", "succeedProcOthRankingSubGenre() called");

		ArrayList<RankingItemGenreRank>		subGenreRankList		// サブジャンル・ランキングデータ
				= model.getOthSubGenreRankData();

		// リストにセット
		RankingListAdapter2 adapter =
				new RankingListAdapter2(this, subGenreRankList);
		// The same list shows the sub-genre ranking; a later genre pick clears the model's
		// sub-genre data.
		mOtherRankingList.setAdapter(adapter);
		
		CommonUtils.dismissLoadingDialog();
	}
	
	/**
	 * マイランキング の表示用コールバック
	 * 
	 * <dl><dt>succeedProcMyRanking(int  ) =</dt><dd>
	 * データ送信要求に成功したときに呼び出される </dd></dl>
	 *
	 * @param reason 理由コード
	 */
	@Override
	public void succeedProcMyRanking(int reason){
		// Draws the header and rank figures from the reply, then the list chosen by
		// myRankingSelectNo.
		Logger.d("", "succeedProcMyRanking(" + reason + ") called");

		// Read from the model, which now holds the whole my-ranking reply.
		RankingManage rankingData = model.getRankingData();		// 再取得

		GenreData	genreData	= rankingData.getgenredata();
		MyData		myData		= rankingData.getmydata();
		// A reply without mydata or genredata shows the blog as out of ranking (ranks -1, no names).
		if (genreData == null) {
			genreData = new GenreData();
		}
		if (myData == null) {
			myData = new MyData();
		}
		int myRank;

		// ▽ ジャンル ▽
		myRank = myData._rank.rank;

		// マイランキングの見出し表示 「ジャンル」
		this.rankingMyGenre_text_Genre.setText(genreData.genre.name);

		// A rank below 1, such as 0 or -1, means the blog is out of this genre's ranking; the
		// views turn INVISIBLE and so keep their space.
		if (myRank < 1) {
			// ランキング外の位置なので非表示にする
			this.rankingMyGenre_img_GenreRank.setVisibility(ImageView.INVISIBLE);
			this.rankingMyGenre_text_GenreNo.setVisibility(TextView.INVISIBLE);
			this.rankingMyGenre_text_GenreNoGuide.setVisibility(TextView.INVISIBLE);
		} else {
			// 順位比較の画像	

			this.rankingMyGenre_img_GenreRank.setImageResource(getComparisonImage(myData._rank.rankState()));
			// 順位の反映
			this.rankingMyGenre_text_GenreNo.setText(String.valueOf(myData._rank.rank));	// 順位数字(通常の順位)
			// The rank figure and its guide text are set together.
			this.rankingMyGenre_text_GenreNoGuide.setText(getString(R.string.ranking_mygenreRankingNo));
		}
		// △ ジャンル △

		// ▽ サブジャンル	▽
		int mySubRank = myData._rank.subrank;
		// Read from genreData, which the fallback above guarantees is non-null.
		String subGenreName = genreData.subgenre.name;
		// With no sub-genre rank or name, the whole sub-genre block and its border are set to
		// GONE; the genre views above are only made INVISIBLE.
		if ((mySubRank < 1) || (subGenreName == null)) {
			// 放置[ランキング外]の位置なので非表示にする
			LinearLayout layout = (LinearLayout)findViewById(R.id.rankingMyGenre_layout_SubGenre);
			layout.setVisibility(LinearLayout.GONE);
			// 区切りの線も非表示にする
			findViewById(R.id.rankingMyGenre_layout_SubGenre_border).setVisibility(LinearLayout.GONE);
		} else {
			// サブジャンルの見出し表示
			this.rankingMyGenre_text_SubGenre.setText(subGenreName);

			// 追加情報の反映
			this.rankingMyGenre_img_SubGenreRank.setImageResource(getComparisonImage(myData._rank.subrankState()));
			// The sub-genre image shows the direction of change from subrankState().
			this.rankingMyGenre_text_SubGenreNo.setText(String.valueOf(myData._rank.subrank));	// 順位数字(通常の順位)
			// Uses the same guide text as the genre rank.
			this.rankingMyGenre_text_SubGenreNoGuide.setText(getString(R.string.ranking_mygenreRankingNo));
		}
		// △ サブジャンル	△

		// ▽ リスト表示 ▽
		dispMyGenreList(myRankingSelectNo, rankingData);
		// △ リスト表示 △

		CommonUtils.dismissLoadingDialog();
	}

	/**
	 * ランキング共通処理要求のデータ取得が成功した時用のコールバック
	 * 
	 * <dl><dt>succeedProcRankingCommon(int  ) =</dt><dd>
	 * データ受信に成功したときに呼び出される</dd></dl>
	 *
	 * @param reason 理由コード
	 */
	@Override
	public void succeedProcRankingCommon(int reason){
		// This callback only closes the loading dialog and changes no view.
		Logger.d("", "succeedProcRankingCommon() called");

		CommonUtils.dismissLoadingDialog();
	}

	///////////////////////////////////////////////////////////////////////////////////
	//　ボタン処理イベント
	///////////////////////////////////////////////////////////////////////////////////

	/**
	 * ダイアログの初期表示処理
	 *<dt>onCreateDialog（ダイアログID）＝</dt><dd>
	 * showDialog()から呼び出され、ダイアログを生成する
	 * </dd></dl>
	 *
	 * @param id ダイアログのID
	 * @return 結果 ダイアログ情報
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Each id is a SpinnerListDialog ordinal; each dialog built here is recorded on its enum
		// constant so the shared click listener can tell them apart.
		Logger.d("", "onCreateDialog(" + id + ") Start");

		// Returned as null for any id that is not one of the three ordinals.
		AlertDialog aDialog = null;
		// Uses the adapter built in changeOtherGenre, which exists because only that setup makes
		// this dialog reachable.
		if (id == SpinnerListDialog.OthGenreRank.ordinal()) {		// ジャンル選択ダイアログ

			aDialog = new AlertDialog.Builder(mAct)
				.setTitle(getString(R.string.ranking_Genre))
				.setAdapter(this.genreRankAdapter, this.spinnerBtnListClicker)
				.create();

			// 現在使用しているダイアログを保持
			SpinnerListDialog.OthGenreRank.setDialog(aDialog);

		} else if (id == SpinnerListDialog.OthSubGenreRank.ordinal()) {// サブジャンル選択ダイアログ

			// The sub-genre list for the genre selected when the dialog is first built; later
			// genre changes replace the adapter directly.
			ArrayList<RankingSubGenreItem> subGenreList =
					RankingGenreDataInTerminal.getSubGenreList(nowGenreNo);		// サブジャンルデータを作成
			// Kept in the field so a later genre change can replace it.
			this.subGenreRankAdapter =
					new ArrayAdapter<RankingSubGenreItem>(this,
							R.layout.commonlist_data_textonly,
							R.id.commonlist_data_textname,
							subGenreList);

			// All three dialogs route clicks through the one spinnerBtnListClicker.
			aDialog = new AlertDialog.Builder(mAct)
				.setTitle(getString(R.string.ranking_SubGenre))
				.setAdapter(this.subGenreRankAdapter, this.spinnerBtnListClicker)
				.create();

			// 現在使用しているダイアログを保持
			SpinnerListDialog.OthSubGenreRank.setDialog(aDialog);

		} else if (id == SpinnerListDialog.MyRanking.ordinal()) {		// マイ・ランキング 選択ダイアログ

			// Loaded here in case this dialog is built before changeMyRanking has filled the
			// array.
			if (myRankingSelectName == null) {
				myRankingSelectName = this.getResources().getStringArray(R.array.rankingType);
			}
			// Row positions in this adapter are the "which" values that become myRankingSelectNo.
			ArrayAdapter<String> myRankAdapter = new ArrayAdapter<String>(mAct,
					R.layout.commonlist_data_textonly,
					R.id.commonlist_data_textname,
					myRankingSelectName);
			// Cancelling only logs, so the current selection stays.
			aDialog = new AlertDialog.Builder(mAct)
				.setTitle(getString(R.string.choose))
				.setAdapter(myRankAdapter, this.spinnerBtnListClicker)
				.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Logger.d("", "onCancel() called");
					}
				})
				.create();

			// 現在使用しているダイアログを保持
			SpinnerListDialog.MyRanking.setDialog(aDialog);
		}
		// Android keeps and reuses this dialog for later showDialog calls with the same id.
		return aDialog;
	}

	/**
	 * リストをクリック時の処理
	 *
	 */
	private class ListClicker implements AdapterView.OnItemClickListener {
		/**
		 * リストがクリックされた時に呼び出される
		 *
		 * @param parent リスナーを持つAdapterView
		 * @param view クリックされた項目を表示しているView
		 * @param position クリックされた項目の位置
		 * @param id クリックされた項目のID
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Opens the clicked ranking entry's blog in the in-app browser.
			Logger.d("ListClicker", "onItemClick( , ," + position + ", " + id + ") called");

			// Serves both ranking lists, so the item is looked up through the list that was
			// clicked.
			ListView listView = (ListView)parent;
			// Rows from RankingListAdapter2 must be RankingItem instances for this cast to
			// succeed.
			RankingItem item = (RankingItem)(listView.getItemAtPosition(position));

			// An entry without a URL shows a cannot-get-data alert and opens nothing.
			String	url = item.getuser().geturl();
			// Both null and an empty string count as missing.
			if ((url == null) || (url.equals(""))) {
				CommonUtils.showAlertDialog(getString(R.string.ranking_DialogCannotGetData), mAct);
				return;
			}
			// ブラウザでブログを開く処理
			url = CommonDestination.changeUrl_withContext(mAct, urlConnectMode.CONNECT_BLOG, url);
			// Logs the URL after changeUrl_withContext has converted it.
			Logger.i("", "url = " + url);
			// Checked again because the conversion can itself produce an empty or null URL.
			if ((url == null) || (url.equals(""))) {
				CommonUtils.showAlertDialog(getString(R.string.ranking_DialogCannotGetData), mAct);
				return;
			}

			// ブログ表示用アクティビティへのインテントを作成
			Intent intent = new Intent(getApplicationContext(), BlogBrowserActivity.class);
			// 表示するURLを設定
			intent.setData(Uri.parse(url));
			// アクティビティを起動
			startActivity(intent);
		}
	}

	/**
	 * ダイアログ中のスピナー・リストイベントを管理します
	 *
	 */
	private class SpinnerButtonListClicker implements DialogInterface.OnClickListener {
		/**
		 * ダイアログリストの選択項目クリック時のコールバック
		 *<dt>onClick（ダイアログ、選択番号）</dt><dd>
		 * 選択項目の位置（０開始）
		 * </dd></dl>
		 * 
		 * @param dialog クリックされたアイテムを所有するDialogInterface
		 * @param which クリックしたアイテムのインデックス
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Dialogs are matched by identity against those recorded in SpinnerListDialog; a click
			// from an unmatched dialog only logs.
			Logger.d("", "onClick(" + dialog + ", " + which + ") Start");

			// Genre dialog: updates the genre, resets the sub-genre, then shows or fetches the new
			// list.
			if (dialog == SpinnerListDialog.OthGenreRank.getDialog()) {
				// ジャンル選択ダイアログのクリック対応
				AlertDialog	aDialog = (AlertDialog)dialog;
				// The row object is read back from the dialog's own adapter.
				ListView lView = aDialog.getListView();
				ListAdapter lAdapter =  lView.getAdapter();
				// The genre dialog's adapter holds RankingGenreItem rows.
				RankingGenreItem genreItem = (RankingGenreItem)lAdapter.getItem(which);
				// The item number becomes the genre sent with requests; 9999 means all genres.
				int genreNo = genreItem.getNo();

				Logger.i("", "genreItem=" + genreItem.getName()
						+ ", No=" + genreNo);

				// The genre is set before the sub-genre list is rebuilt below, because that
				// rebuild reads nowGenreNo.
				nowGenreNo = genreNo;						// 選択されているジャンル
				// Any earlier sub-genre belongs to the old genre, so it is reset and the model's
				// sub-genre data is dropped.
				nowSubGenreNo = -1;	// サブジャンルは未選択に戻す

				// ▽ ジャンルのボタン・ラベルを変更 ▽
				mGenreSelector.setText(genreItem.getName());
				// △ ジャンルのボタン・ラベルを変更 △
				// ▽ サブジャンルのボタン・ラベルを変更 (未選択に戻す) ▽
				model.setOthSubGenreRankData(null);
				// The button goes back to its unselected label.
				mSubGenreSelector.setText(getString(R.string.ranking_SubGenre));
				// △ サブジャンルのボタン・ラベルを変更 (未選択に戻す) △
				// サブジャンルのダイアログデータ変更（変更前のデータが残らないようにするため)
				AlertDialog subDialog = SpinnerListDialog.OthSubGenreRank.getDialog();
				// Logs whether the sub-genre dialog has been built yet.
				Logger.i("", "dialog SubGenreRank=" + subDialog);
				// The value is null if the sub-genre dialog was never opened; onCreateDialog will
				// then build it from the new nowGenreNo.
				if (subDialog != null) {

					ArrayList<RankingSubGenreItem> subGenreList =
							RankingGenreDataInTerminal.getSubGenreList(nowGenreNo);		// サブジャンルデータを作成
					subGenreRankAdapter =
							new ArrayAdapter<RankingSubGenreItem>(mAct,
									R.layout.commonlist_data_textonly,
									R.id.commonlist_data_textname,
									subGenreList);
					// Required because showDialog reuses the built dialog; without it, the old
					// genre's sub-genres would still be listed.
					subDialog.getListView().setAdapter(subGenreRankAdapter);		// サブジャンルデータの変更
				}

				// ▽ リスト表示 ▽
				if (nowGenreNo == 9999) {
					// "全ジャンル" ランキング時のデータ要求
					ArrayList<RankingItemGenreRank> allRankingList =
							model.getAllRankingListData();
					// Only the all-genres list is cached; picking it again, or after a restore
					// that saved it, shows the list at once.
					if (allRankingList != null) {
						// すでにデータを取得している場合
						// リストにセット
						RankingListAdapter2 adapter =
								new RankingListAdapter2(mAct, allRankingList);
						mOtherRankingList.setAdapter(adapter);
						Logger.d("", "onClick() End for allRankingData exists");
						return;
					}
				}
				// リストをクリア
				mOtherRankingList.setAdapter(null);
				// Any other genre, or all genres with nothing cached, is fetched again with no
				// sub-genre.
				getOtherGenre(nowGenreNo, -1);

			} else if (dialog == SpinnerListDialog.OthSubGenreRank.getDialog()) {
				// サブジャンル選択ダイアログのクリック対応
				AlertDialog	aDialog = (AlertDialog)dialog;
				// Sub-genre dialog: the row comes from the adapter that is current after any genre
				// change.
				ListView lView = aDialog.getListView();
				ListAdapter lAdapter =  lView.getAdapter();
				// The sub-genre dialog's adapter holds RankingSubGenreItem rows.
				RankingSubGenreItem subGneItem = (RankingSubGenreItem)lAdapter.getItem(which);
				// The item number becomes the sub-genre sent with the request.
				int subGenreNo = subGneItem.getNo();

				// Logs the chosen sub-genre's name and number.
				Logger.i("", "subgenreItem=" + subGneItem.getName()
						+ ", No=" + subGenreNo);

				// Picking the same sub-genre again is ignored only while the list has an adapter;
				// after a cleared or failed load, the same pick fetches again.
				if(nowSubGenreNo == subGenreNo && mOtherRankingList.getAdapter() != null) {
					// 同じサブジャンルが選択されている場合は処理しない
					Logger.w("", "onClick() End same SubGenre");
					// Nothing changes, and no request is sent.
					return;
				}
				// Recorded before the request so the check above can spot a repeat pick.
				nowSubGenreNo = subGenreNo;				// 選択されているサブ・ジャンル
				// The button shows the chosen sub-genre's name.
				mSubGenreSelector.setText(subGneItem.getName());

				// リストをクリア
				mOtherRankingList.setAdapter(null);
				// The genre is passed as -1 so the request carries only the sub-genre number.
				getOtherGenre(-1, subGneItem.getNo());

			}else if (dialog == SpinnerListDialog.MyRanking.getDialog()) {
				// マイランキング・項目選択ダイアログのクリック対応

				RankingManage rankingData = model.getRankingData();
				// With no my-ranking reply held, the choice triggers a new request;
				// succeedProcMyRanking later draws the list stored in myRankingSelectNo.
				if (rankingData == null) {
					// ランキング結果が未取得なので再通信
					Logger.w("", "rankingData == null");

					// マイランキングの取得
					if (!getMyRanking()) {
						// If sending fails, the label and myRankingSelectNo keep their previous
						// values.
						return;
					}
					// The label is updated as soon as the request is sent, before the reply
					// arrives.
					rankingMyGenre_Btn_SelRanking.setText(myRankingSelectName[which]);

				} else {
					// 既にデータを取得している場合
					if (myRankingSelectNo == which) {
						// おなじデータを再度設定されるのを回避する
						Logger.w("", "Same Item was pushed");
						// Choosing the list already shown does nothing.
						return;
					}
					// The label changes only when a different list is chosen.
					rankingMyGenre_Btn_SelRanking.setText(myRankingSelectName[which]);

					// リスト表示
					dispMyGenreList(which, rankingData);
				}

				// Set in both branches so succeedProcMyRanking and later tab visits draw this
				// list.
				myRankingSelectNo = which;							// 選択メニューの更新
			}

			Logger.d("", "onClick() End");
		}
	}

	/**
	 * Ordinals double as dialog ids for showDialog and onCreateDialog.
	 */
	private enum SpinnerListDialog {
		/**
		 * Ordinal 0: the genre dialog on the other-genre tab.
		 */
		OthGenreRank,	 			// 別ジャンルランキング	・・・ジャンル選択
		/**
		 * Ordinal 1: the sub-genre dialog, which is refreshed after each genre change.
		 */
		OthSubGenreRank,			// 別ジャンルランキング	・・・サブジャンル選択
		/**
		 * Ordinal 2: the dialog that chooses which my-ranking list is shown.
		 */
		MyRanking;					// マイランキング　		・・・ランキング種類選択


		/**
		 * Enum constants live for the whole process, so the recorded dialog outlives this activity
		 * instance until onCreateDialog records a newer one.
		 */
		private AlertDialog myDialog = null;

		/**
		 * Called only from onCreateDialog, right after the dialog is built.
		 */
		public void setDialog (AlertDialog _dialog) {
			myDialog = _dialog;
		}
		/**
		 * Read by SpinnerButtonListClicker to identify the sender, and by the genre branch to
		 * refresh sub-genres.
		 */
		public AlertDialog getDialog () {
			return myDialog;
		}
	}

	/**
	 * 比較する値によって画像の表示を切り替えます
	 * 
	 * <dl><dt>getComparisonImage</dt><dd>
	 * ()= (int比較値):
	 * 正の値の[比較値]->上向き矢印
	 * 負の値の[比較値]->下向き矢印
	 * 0の値の[比較値]->横向き矢印 </dd></dl>
	 *
	 * @param state 比較値
	 * @return 結果　選択された画像のリソースID
	 */
	private int getComparisonImage(int state) {
		// For example, a state of 3 gives up, -2 gives down, and 0 keeps stay.
		int resultImage = R.drawable.stay;
		// Only the sign of the state matters, not its size.
		if (state > 0) {
			resultImage = R.drawable.up;
		} else if (state < 0) {
			// Any negative value selects the downward arrow.
			resultImage = R.drawable.down;
		}

		// The result feeds setImageResource for both genre and sub-genre ranks.
		return resultImage;
	}

	/**
	 * Ｍｙランキングの選択された項目を表示します
	 *
	 * @param arrayNo 選択されたＭｙランキング選択項目番号
	 * @param rankingData ランキング結果データ
	 * @return 結果　選択された項目を表示した場合 true:成功   false:失敗
	 */
	private boolean dispMyGenreList(int arrayNo, RankingManage rankingData) {
		// arrayNo is a MyRankingSelectEnum position; the matching list from the reply is put into
		// rankingMyGenre_List.
		Logger.d("", "dispMyGenreList(" + arrayNo + ") called");
		// Filled from one of the four lists held in the reply.
		ArrayList<RankingItem> genreRankingList;

		// 画面リストに合わせてデータを設定
		if (arrayNo == MyRankingSelectEnum.TOP20_GENRES.getPosition()) {			// TOP20ジャンル
			// Position 0: the TOP20 genre list.
			genreRankingList = rankingData.getgenre();

		} else if (arrayNo == MyRankingSelectEnum.NEIGHBOR_GENRE.getPosition()) {	// 近いジャンル
			// Position 1: the list of entries near this blog in its genre.
			genreRankingList = rankingData.getneighbors_genre();

		} else if (arrayNo == MyRankingSelectEnum.TOP20_SUBGENRES.getPosition()) {	// TOP20サブジャンル
			// Position 2: the TOP20 sub-genre list.
			genreRankingList = rankingData.getsubgenre();

		} else if (arrayNo == MyRankingSelectEnum.NEIGHBOR_SUBGENRE.getPosition()) {// 近いサブジャンル
			// Position 3: the list of entries near this blog in its sub-genre.
			genreRankingList = rankingData.getneighbors_subgenre();

		} else {
			// A position outside 0 to 3 leaves the list untouched and returns false.
			Logger.e("", "succeedProcMyRanking() BAD END");
			return false;
		}

		// リストにセット ・・・マイランキング項目選択の対応
		int listSize = genreRankingList.size();
		// Logs the size of the chosen list.
		Logger.i("", "set list Size:" + listSize);
		// An empty list shows a warning, but the empty adapter is still set, so the old rows
		// disappear.
		if (listSize <= 0) {
			// 選択項目にデータが無い場合
			CommonUtils.showAlertDialog(getString(R.string.warning),
										getString(R.string.common_invalid_selection),
										mAct);
		}

		// Each call builds a new adapter over the chosen list.
		RankingListAdapter2 myGenreListAdapter =
				new RankingListAdapter2(this, genreRankingList);
		// This list's rows are what ListClicker opens when tapped.
		rankingMyGenre_List.setAdapter(myGenreListAdapter);

		// True even when the chosen list was empty.
		return true;
	}

	/**
	 * アクティビティ破棄時のコールバック
	 * 
	 * <dl><dt>onDestroy</dt><dd>
	 * () =【データモデルの処理終了】</dd></dl>
	 *
	 */
	@Override
	protected void onDestroy() {

		// The adapters are dropped so the shared fields hold no rows from this instance.
		this.genreRankAdapter = null;
		// It is rebuilt from nowGenreNo the next time it is needed.
		this.subGenreRankAdapter = null;
		
		// Guards against a model that was never created or was already released.
		if (model != null) {
			// The model is released through its DesertParent call before the field is cleared.
			model.DesertParent();
			model = null;
		}
		// The superclass teardown runs last, after the model is released.
		super.onDestroy();
	}

}
