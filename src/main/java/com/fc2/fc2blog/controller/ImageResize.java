package com.fc2.fc2blog.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonActivity;
import com.fc2.fc2blog.common.CommonAppDef.RET_CODE;
import com.fc2.fc2blog.common.CommonAppDef.categoryResCode;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.ImageManager;
import com.fc2.fc2blog.common.Logger;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * リサイズ画面<br>
 * リサイズ画面にのみ必要な{@link ImageManager}のコントローラーとしての役割を果たす。<br>
 * @see com.fc2.fc2blog.common.ImageManager
 */
public class ImageResize extends CommonActivity implements OnTouchListener {
	/**
	 * Records which dialog field last applied a valid size; the dialog's decision button applies
	 * the typed values only when this is WIDTH or HEIGHT.
	 */
	private enum input {NONE, WIDTH, HEIGHT};
	
	/** リザルトコード */
	private int resultCode = RESULT_CANCELED;
	/**
	 * Window position of the preview area, filled by getLocationInWindow in touchUp; changeSize
	 * subtracts it from the display size, and it stays {0, 0} until the first touch ends.
	 */
	private int[] location = new int[2];
	/** サムネイル　フルパス */
	private String imageFilePath = null;
	/**
	 * Source image that ImageManager decodes and saves from, whereas imageFilePath is replaced by
	 * the saved file's path on decision.
	 */
	private String orgPath = null;
	/** 比率を決める値 */
	private int inSampleSize;
	/** プレビュー画像*/
	private ImageView iv = null;
	/** サイズ入力ボタン*/
	private View inputBtn = null;
	/** リサイズするサイズ指定（サイズ文字列）*/
	private TextView sizeLabel = null;
	/** ラベル領域*/
	private View labels = null;
	/** 画像に触れていないときのバー*/
	private View controllPanel = null;
	/**
	 * Preview area; it also routes its touches to onTouch, and its window position bounds the drag
	 * snapping in touchUp.
	 */
	private View parent = null;
	/** 回転ボタン*/
	private View btnRotate = null;
	/** スライドバー*/
	private SeekBar bar = null;
	/**
	 * Each watcher is removed around changeSize's setText, so text set by code does not feed back
	 * into changeSeekBarPositionHeight.
	 */
	private TextWatcher wWatcher = null;
	private EditText wInput = null;
	private TextWatcher hWatcher = null;
	private EditText hInput = null;
	/**
	 * One click listener shared by the 400, 600 and 800 buttons, created the first time decode
	 * finds the original width at least 400.
	 */
	private OnClickListener resizeImage = null;
	/** ズームボタン*/
	private View btn400;
	private View btn600;
	private View btn800;
	/**
	 * Layout params of the preview image; the margins hold its dragged position and width/height
	 * its displayed size. touchDown reads them, and move, touchUp and changeSize write them.
	 */
	private MarginLayoutParams param = null;
	/**
	 * Seek bar listener; changeSeekBarPositionHeight detaches it briefly so a thumb move made by
	 * code does not derive a height from the width.
	 */
	private OnSeekBarChangeListener zoomer = null;
	/**
	 * Cached rotation task; getPostRotate reuses one PostRotateRunnable, setting its bitmap before
	 * each post.
	 */
	private Runnable rotateImage = null;
	private PostRotateRunnable postRotate = null;
	private View btnDecision = null;
	private WindowManager wm = null;

	/** 画面上での回転角度（0, 90, 180, 270） */
	private float nowRotate;
	/** 
	 * 確定した回転角度（0, 90, 180, 270）<br>
	 * 90、270の時は縦横を入れ替えて参照する */
	private float decisionRotate;
	/** 開始時の横幅（変更有無の判定用） */
	private int startWidth;
	/** 開始時の縦幅（変更有無の判定用） */
	private int startHeight;
	/** 
	 * 元画像の横幅<br>
	 * 参照するときはdecisionRotateに合わせて入れ替えるgetOrgWidth, getOrgHeightを使う**/
	private int orgWidth;
	/** orgWidthでの説明を参照のこと */
	private int orgHeight;
	/**　ビットマップの本当の横幅**/
	private int nowWidth;
	/**　ビットマップの本当の縦幅**/
	private int nowHeight;
	/** タッチ開始位置*/
	private PointF down = new PointF();
	/**
	 * Reused point that carries the target left and top margins into move.
	 */
	private Point targetMargins = new Point();
	/** リサイズ処理用の画像管理*/
	private ImageManager im = null;
	/** absolute用ワークレイアウトマージン値*/
	private int downLeftMargin;
	/** absolute用ワークレイアウトマージン値*/
	private int downTopMargin;
	/**
	 * While false, anime and shade do nothing, so touches neither hide nor show the controls; the
	 * menu key switches it.
	 */
	private boolean menuShowFlg = true;
	/**
	 * Created on the UI thread in onCreate; the save thread and the rotation task post their UI
	 * work through it.
	 */
	private Handler handler = null;
	/**
	 * Created in each onResume and shut down in onPause; rotations run on it.
	 */
	private ExecutorService service = null;
	private Intent intent = null;
	/** 入力ダイアログをキャンセルしたときに戻す横幅*/
	private int reverseWidth;
	/** private int reverseWidth;のコメント参照*/
	private int reverseHeight;
	/**
	 * Stays NONE until a watcher or focus listener in the size dialog applies a value.
	 */
	private input nowOperation = input.NONE;
	/**
	 * Makes the first decode use rotation 0; later decodes, after onPause released the image,
	 * reapply decisionRotate.
	 */
	private boolean isFirstStart = true;
	/**
	 * Set once the decision save starts, so onPause does not recycle im while the save thread may
	 * still use it.
	 */
	private boolean isSaving;
	
	/**
	 * アクティビティのライフサイクルメソッド<br>
	 * インテントから画像のパスとサイズを受け取り、画面の部品を初期化する。<br>
	 * 決定すればリザルトコードと結果のインテントを設定して終了する。<br>
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d("", "onCreate() Start");
		super.onCreate(savedInstanceState);
		wm = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
		handler = new Handler();
		setContentView(R.layout.image_resize);
		// decisionRotate is still 0 here, so the size setters store straight into the unrotated
		// fields.
		Bundle extras = getIntent().getExtras();
		imageFilePath = extras.getString("imageFilePath");
		orgPath = extras.getString("orgFilePath");
		inSampleSize = extras.getInt("inSampleSize");
		setOrgWidth(extras.getInt("org_width"));
		setOrgHeight(extras.getInt("org_height"));

		// 開始時のサイズ
		startWidth = setNowWidth(extras.getInt("width"));
		startHeight = setNowHeight(extras.getInt("height"));
		
		// Touches on the preview area and on the image both go to onTouch, which handles both ids.
		parent = findViewById(R.id.imagepreview);
		parent.setOnTouchListener(this);
		labels = findViewById(R.id.LinearLayout00);
		sizeLabel = (TextView)findViewById(R.id.text_image_size);
		
		// サイズ入力ボタンの処理
		inputBtn = findViewById(R.id.image_size_input);
		inputBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id 100 matches the case in onCreateDialog. The dialog and its watchers are
				// built again each time, so their limits follow a rotation.
				removeDialog(100);
				wWatcher = null;
				hWatcher = null;
				showDialog(100);
			}
		});
		
		controllPanel = findViewById(R.id.LinearLayout01);
		bar = (SeekBar)findViewById(R.id.imageresizeSeekBar);
		// Every progress change, from the user or from setProgress in code, goes through doZoom
		// with its range clamp.
		if (zoomer == null) { /* バーズームのリスナー*/
			zoomer = new OnSeekBarChangeListener() {				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					doZoom(seekBar, progress);
				}
			};
		}
		bar.setOnSeekBarChangeListener(zoomer);
		
		// Visibility and click listeners for these three buttons are set in decode, depending on
		// the original width.
		btn400 = findViewById(R.id.imageresize_400_button);
		btn600 = findViewById(R.id.imageresize_600_button);
		btn800 = findViewById(R.id.imageresize_800_button);
		btnDecision = findViewById(R.id.imageresize_decision_button);
		// Shows a loading dialog and runs the save off the UI thread, then builds the result
		// intent on the UI thread and finishes.
		btnDecision.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				CommonUtils.showLoadingDialog(getString(R.string.loading), ImageResize.this);
				// The preview bitmap is detached from the view before the save runs.
				iv.setImageDrawable(null);
				isSaving = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The file is saved only when the size differs from the start size or the
						// image is rotated; for example, a 800x600 start left at 800x600 and
						// unrotated returns the incoming imageFilePath unchanged. im is created
						// again if onPause released it, and save gets the raw unrotated
						// nowWidth/nowHeight together with decisionRotate.
						if (startWidth != getNowWidth() || startHeight != getNowHeight() || nowRotate != 0) {
							if (im == null) {
								im = new ImageManager(orgPath);
								im.setInSampleSize(inSampleSize);
							}
							/** 現在のサイズと回転で画像を保存する */
							imageFilePath = im.save(ImageResize.this, nowWidth, nowHeight, decisionRotate);
						}
						
						handler.post(new Runnable() {
									
							@Override
							public void run() {
								CommonUtils.dismissLoadingDialog();										
								// Width and height are sent through the getters, so they are in
								// on-screen axes; rotate and absolute_rotate are advanced together
								// in the rotation task and hold the same angle in this code.
								intent = new Intent();
								intent.putExtra("imageFilePath", imageFilePath);
								intent.putExtra("inSampleSize", inSampleSize);
								intent.putExtra("width", getNowWidth());
								intent.putExtra("height", getNowHeight());
								intent.putExtra("org_width", getOrgWidth());
								intent.putExtra("org_height", getOrgHeight());
								
								intent.putExtra("rotate", nowRotate);
								intent.putExtra("absolute_rotate", decisionRotate);
								// Result code 5 is set on decision, 6 when its save failed. decode
								// and the rotation callback use 6 on failure, and the back key uses
								// RESULT_CANCELED.
								resultCode = imageFilePath != null ? categoryResCode.RES_DATA_IMAGE : categoryResCode.RES_FAILURE_IMAGE;
								setResult(resultCode, intent);
								finish();
							}
						});
					}
				}).start();
			}
		});
		btnRotate = findViewById(R.id.imageresize_rotate_button);
		// Hides the controls, swaps the preview for the progress view and runs the rotation on the
		// executor; while the progress view is visible, onPause keeps im alive.
		btnRotate.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				shade();
				View progress = findViewById(R.id.progress);
				TextView msg = (TextView)findViewById(R.id.progress_msg);
				msg.setText(getString(R.string.loading));
				iv.setVisibility(View.GONE);
				iv.setImageBitmap(null);
				progress.setVisibility(View.VISIBLE);
				service.execute(getRotateImage());
			}
		});
		// onTouch ignores these ids and returns false, so their own click and seek handling still
		// runs.
		bar.setOnTouchListener(this);
		btnRotate.setOnTouchListener(this);
		btn400.setOnTouchListener(this);
		btn600.setOnTouchListener(this);
		btn800.setOnTouchListener(this);		
		btnDecision.setOnTouchListener(this);
		Logger.d("", "onCreate() End");
	}
	
	/**
	 * Clamps the seek bar progress to [max/10, max], where max is the original width set in decode
	 * or after a rotation; for example, max 1200 and progress 50 give width 120.
	 */
	protected void doZoom(SeekBar seekBar, int width) {
		Logger.d("", "doZoom SeekBar: width=" + width);
		// 最大値の1/10から最大値の範囲に収める
		int max = seekBar.getMax();
		if (width < (max / 10)) {
			width = (max / 10);
		} else if (width > max) {
			width = max;
		}
		doZoom(width);
	}
	
	/**
	 * Clamps width and height separately to a tenth of the original size up to the original size,
	 * without deriving one from the other, so a dialog entry can change the aspect ratio.
	 */
	protected void doZoomHeight(int width, int height) {
		Logger.d("", "doZoom SeekBar: width=" + width);
		// 最大値の1/10から最大値の範囲に収める
		int max = getOrgHeight();
		if (height < (max / 10)) {
			height = (max / 10);
		} else if (height > max) {
			height = max;
		}
		max = getOrgWidth();
		if (width < (max / 10)) {
			width = (max / 10);
		} else if (width > max) {
			width = max;
		}
		// The size before the first change since the dialog opened, or since its last confirm or
		// cancel, is kept so cancelling the dialog can restore it.
		if (reverseWidth == 0 && reverseHeight == 0) {
			reverseWidth = getNowWidth();
			reverseHeight = getNowHeight();
		} 
		setNowWidth(width);
		setNowHeight(height);
		
		// With an original side under 10 pixels the lower limit is 0, so a zero size can reach
		// here and is then not laid out.
		if (nowWidth > 0 && nowHeight > 0) {
			changeSize();
		}
	}
	
	/**
	 * Derives the height that ImageManager.getHeight gives for this width and the on-screen
	 * original size, and clamps it to [orgHeight/10, orgHeight]; the width itself is clamped by
	 * the caller.
	 */
	protected void doZoom(int width) {
		Logger.d("", "doZoom: width=" + width);
		setNowWidth(width);
		int height = ImageManager.getHeight(width, getOrgWidth(), getOrgHeight());
		int max = getOrgHeight();
		if (height < (max / 10)) {
			height = (max / 10);
		} else if (height > max) {
			height = max;
		}
		setNowHeight(height);
		
		if (nowWidth > 0 && nowHeight > 0) {
			changeSize();
		}
	}
	
	/**
	 * Each run advances both angles by 90 and wraps 360 to 0 (270 becomes 0), so the parity of
	 * decisionRotate flips and the accessors swap width and height without moving stored values.
	 * It asks im for a new bitmap at that angle and posts the display work to the UI thread.
	 */
	private Runnable getRotateImage() {
		if (rotateImage != null) {
			return rotateImage;
		}
		Runnable rotateImage = new Runnable() {			
			@Override
			public void run() {
				nowRotate += 90.0f;
				if (nowRotate == 360.0f) {
					nowRotate = 0.0f;
				}
				decisionRotate += 90.0f;
				if (decisionRotate == 360.0f) {
					decisionRotate = 0.0f;
				}
				// The bitmap is built from im's own width and height; the size the user chose is
				// applied only when saving.
				Bitmap bmp = im.resize(im.getWidth(), im.getHeight(), decisionRotate);
				handler.post(getPostRotate(bmp));
			}
		};
		return this.rotateImage = rotateImage;
	}
	
	private Runnable getPostRotate(Bitmap bmp) {
		if (postRotate == null) {
			postRotate = new PostRotateRunnable();
		}
		postRotate.setBmp(bmp);
		return postRotate;
	}	
	
	/**
	 * UI-thread end of a rotation: a null bitmap ends the screen with the failure code, otherwise
	 * the new bitmap is shown, the controls come back and the seek bar is rescaled to the swapped
	 * original width.
	 */
	private class PostRotateRunnable implements Runnable {
		private Bitmap bmp;
		
		public void run() {
			if (bmp == null) {
				resultCode = categoryResCode.RES_FAILURE_IMAGE;
				setResult(resultCode);
				finish();
				return;
			}
			
			findViewById(R.id.progress).setVisibility(View.GONE);
			
			iv.setVisibility(View.VISIBLE);
			iv.setImageBitmap(bmp);
			anime();
			// setMax and setProgress can fire onProgressChanged, whose doZoom derives the height
			// from the width and would overwrite a height chosen in the dialog; saving and
			// restoring both fields keeps the exact size before changeSize.
			int tmpWidth = nowWidth;
			int tmpHeight = nowHeight;
			bar.setMax(getOrgWidth());
			bar.setProgress(getNowWidth());
			nowWidth = tmpWidth;
			nowHeight = tmpHeight;
			changeSize();
		};
		
		public void setBmp(Bitmap bmp) {
			this.bmp = bmp;
		}
	}
	
	/**
	 * アクティビティのキーイベントメソッド<br>
	 * 戻るキーでキャンセルして終了し、メニューキーで操作部品の表示を切り替える
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with RESULT_CANCELED in the field; menu hides or shows the controls
		// depending on whether the labels are visible.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				Logger.d("", "onKeyDown() KEYCODE_BACK");
				resultCode = RESULT_CANCELED;
				finish();
				break;
			case KeyEvent.KEYCODE_MENU:
				if (labels.getVisibility() == View.VISIBLE) {
					// shade runs before the flag is cleared, because shade does nothing once
					// menuShowFlg is false.
					shade();
					menuShowFlg = false;
				} else {
					anime();
					menuShowFlg = true;
				}
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/** 
	 * 現在のサイズを表示と入力欄に反映し、画像を画面の中央に配置する */
	private void changeSize() {
		Logger.d("", "changeSize: width=" + getNowWidth());
		sizeLabel.setText(String.format("%d x %d", getNowWidth(), getNowHeight()));
		
		// Watchers are detached around setText so text set from code does not run
		// changeSeekBarPositionHeight again.
		if ((wInput != null) && (wWatcher != null)) {
			wInput.removeTextChangedListener(wWatcher);
			wInput.setText(String.valueOf(getNowWidth()));
			wInput.addTextChangedListener(wWatcher);
		}

		if ((hInput != null) && (hWatcher != null)) {
			hInput.removeTextChangedListener(hWatcher);
			hInput.setText(String.valueOf(getNowHeight()));
			hInput.addTextChangedListener(hWatcher);
		}
		
		changeResizeButtonSkin();
		// Centres the image in the display minus the preview area's window offset; for example, a
		// 720 wide display with offset 0 and width 400 gives left margin 160, and an image wider
		// than the display gets a negative margin.
		param.setMargins(0, 0, 0, 0);
		param.width = getNowWidth();
		param.height = getNowHeight();
		iv.setLayoutParams(param);
		Display disp = wm.getDefaultDisplay();
		int dispWidth = disp.getWidth() - location[0];
		int dispHeight = disp.getHeight() - location[1];
		
		int mpx = dispWidth / 2 - getNowWidth() / 2;
		int mpy = dispHeight / 2 - getNowHeight() / 2;
		targetMargins.set(mpx, mpy);
		move(iv, targetMargins);
		return;
	}
	
	/**
	 * 下部ボタンのスキン変え<br>
	 * 現在の横幅に一致するサイズボタンを強調表示する
	 */
	private void changeResizeButtonSkin() {
		btn400.setBackgroundResource(R.drawable.color_image_dlglist);
		btn600.setBackgroundResource(R.drawable.color_image_dlglist);
		btn800.setBackgroundResource(R.drawable.color_image_dlglist);
		// Only an exact width highlights a button; 401, for instance, highlights none.
		switch (getNowWidth()) {	
			case 400:
				btn400.setBackgroundResource(R.drawable.object_focused_skin);
				break;
			case 600:
				btn600.setBackgroundResource(R.drawable.object_focused_skin);
				break;
			case 800:
				btn800.setBackgroundResource(R.drawable.object_focused_skin);
				break;
		}
	}
	
	/**
	 * getNowWidth()の説明を参照のこと
	 * @see com.fc2.fc2blog.controller.ImageResize#getNowWidth()
	 */
	protected int setNowWidth(int width) {
		// decisionRotate % 180 is 0 for 0 and 180 and 90 for 90 and 270; at 90, setNowWidth(600)
		// stores nowHeight = 600. The argument is returned unchanged so onCreate can keep it as
		// the start size.
		if (decisionRotate % 180 == 0) {
			nowWidth = width;
		} else {
			nowHeight = width;
		}
		return width;
	}
	
	/**
	 * decidionRotateを見て、90、270の時のnowHeightの値を
	 * あたかもnowWidthかのように扱う
	 * 均一化するメソッドである
	 *@see com.fc2.fc2blog.controller.ImageResize#setNowWidth setter
	 */
	protected int getNowWidth() {
		return (decisionRotate % 180 == 0) ? nowWidth: nowHeight;
	}
	
	/**
	 * getNowHeight()の説明を参照のこと
	 * @see com.fc2.fc2blog.controller.ImageResize#getNowHeight()
	 */
	protected int setNowHeight(int height) {
		if (decisionRotate % 180 == 0) {
			nowHeight = height;
		} else {
			nowWidth = height;
		}
		return height;
	}
		
	/**
	 * decidionRotateを見て、90、270の時のnowWidthの値を
	 * あたかもnowHeightかのように扱う
	 * 均一化するメソッドである
	 *@see com.fc2.fc2blog.controller.ImageResize#setNowHeight setter
	 */
	protected int getNowHeight() {
		return (decisionRotate % 180 == 0) ? nowHeight : nowWidth;
	}
	
	/**
	 * decidionRotateを見て、90、270の時の、orgHeightの値を
	 * あたかもorgWidthかのように扱う
	 * 均一化するメソッドである
	 *@see com.fc2.fc2blog.controller.ImageResize#setOrgWidth setter
	 */
	protected int getOrgWidth() {
		return (decisionRotate % 180 == 0) ? orgWidth: orgHeight;
	}
	
	/**
	 * decidionRotateを見て、90、270の時の、orgHeightの値を
	 * あたかもorgWidthかのように扱う
	 * 均一化するメソッドである
	 *@see com.fc2.fc2blog.controller.ImageResize#getOrgWidth getter
	 */
	protected int setOrgWidth(int width) {
		// Same axis swap as the size setters; onCreate calls this while decisionRotate is 0, so
		// the value lands in orgWidth.
		if (decisionRotate % 180 == 0) {
			orgWidth = width;
		} else {
			orgHeight = width;
		}
		return width;
	}
	
	/**
	 * decidionRotateを見て、90、270の時の、orgWidthの値を
	 * あたかもorgHeightかのように扱う
	 * 均一化するメソッドである
	 *@see com.fc2.fc2blog.controller.ImageResize#setOrgHeight setter
	 */
	protected int getOrgHeight() {
		return (decisionRotate % 180 == 0) ? orgHeight : orgWidth;
	}
	
	/**
	 * decidionRotateを見て、90、270の時の、orgWidthの値を
	 * あたかもorgHeightかのように扱う
	 * 均一化するメソッドである
	 *@see com.fc2.fc2blog.controller.ImageResize#getOrgHeight getter
	 */
	protected int setOrgHeight(int height) {
		if (decisionRotate % 180 == 0) {
			orgHeight = height;
		} else {
			orgWidth = height;
		}
		return height;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the preview ids are handled: down hides the controls and records the start, move
		// drags the image, up snaps it into bounds and shows the controls again. Second-finger
		// events return false.
		switch (v.getId()) {
			case R.id.image_preview:
			case R.id.imagepreview:
				// 1本目の指のタッチではCMDは [ACTION_MASK]かつ ACTION_DOWN
				// 2本目の指のタッチではCMDは [ACTION_MASK]かつ ACTION_POINTER_DOWN
				int action = event.getAction() & MotionEvent.ACTION_MASK;
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						shade();
						touchDown(v, event);
						return true;
					case MotionEvent.ACTION_MOVE:
						touchMove(v, event);
						return true;
					case MotionEvent.ACTION_UP:
						touchUp(v, event);
						anime();
						return true;
					case MotionEvent.ACTION_POINTER_DOWN:
						break;
					case MotionEvent.ACTION_POINTER_UP:
						break;
				}
				return false;
		}
		return false;
	}
	
	/**
	 * Raw screen coordinates are used so the drag delta is not skewed by the view moving under the
	 * finger.
	 */
	protected void touchDown(View v, MotionEvent event) {
		down.set(event.getRawX(), event.getRawY());
		downLeftMargin = param.leftMargin;
		downTopMargin = param.topMargin;
	}
	
	/**
	 * ドラッグ量に合わせて画像を移動する
	 */
	protected void touchMove(View v, MotionEvent event) {
		// New margin = start margin + finger travel; for example, down at x=100 with left margin
		// 20 and a move to x=160 gives left margin 80.
		targetMargins.set(downLeftMargin + (int) (event.getRawX() - down.x),
				downTopMargin + (int) (event.getRawY() - down.y));					
		move(v, targetMargins);
	}
	
	/**
	 * Calls layout directly so the view moves at once at its current width and height, with the
	 * margins kept in param for the next drag.
	 */
	protected void move(View v, Point moveVal) {
		param.leftMargin = moveVal.x;
		param.topMargin = moveVal.y;				
		v.layout(param.leftMargin, param.topMargin,
				param.leftMargin + v.getWidth(), param.topMargin + v.getHeight());				
	}
		
	/**
	 * Snaps the dragged image into the display area per axis. If it fits, a top edge off screen is
	 * reset to 0 and a bottom edge past the display shifts it back; with dispHeight 1000 and
	 * height 400, top -50 becomes 0 and top 700 becomes 600. If it is larger, no gap may show: a
	 * positive top becomes 0, and with height 1500, top -800 leaves the bottom at 700, so it
	 * shifts by 300 to -500.
	 */
	protected void touchUp(View v, MotionEvent event) {
		int dstlm = param.leftMargin;
		int dsttm = param.topMargin;
		int b;
		int top;
		int r;
		int left;		
		// Refreshes the offset used here and by later changeSize calls.
		parent.getLocationInWindow(location);
		Display disp = wm.getDefaultDisplay();
		int dispWidth = disp.getWidth() - location[0];
		int dispHeight = disp.getHeight() - location[1];
		if (v.getHeight() <= dispHeight) {
			b = dsttm + v.getHeight();
			if ((dsttm < 0) && (b < dispHeight)) {
				dsttm = 0;
			}
			if ((dsttm > 0) && (b > dispHeight)) {
				top = b - dispHeight;
				dsttm -= top; 
			}
		} else {
			b = dsttm + v.getHeight();
			if (dsttm > 0) {
				dsttm = 0;
			}
			if ((dsttm < 0) && (b < dispHeight)) {
				top = dispHeight - b;
				dsttm += top; 
			}
		}
		if (v.getWidth() <= dispWidth) {
			r = dstlm + v.getWidth();
			if ((dstlm < 0) && (r < dispWidth)) {
				dstlm = 0;
			}
			if ((dstlm > 0) && (r > dispWidth)) {
				left = r - dispWidth;
				dstlm -= left;
			}
		} else {
			r = dstlm + v.getWidth();
			if (dstlm > 0) {
				dstlm = 0;
			}
			if ((dstlm < 0) && (r < dispWidth)) {
				left = dispWidth - r;
				dstlm += left;
			}
		}
		param.leftMargin = dstlm;
		param.topMargin = dsttm;
		
		v.layout(param.leftMargin, param.topMargin,
				param.leftMargin + v.getWidth(), param.topMargin + v.getHeight());
	}
	
	@Override
	protected void onPause() {
		Logger.d("", "onPause");
		super.onPause();
		// The executor stops taking rotations here; onResume creates a new one, so service must
		// not be used between pause and resume.
		service.shutdownNow();
		if (iv != null) {
			iv.setImageDrawable(null);
		}
		// The bitmap memory is released on pause, unless a rotation or the save still running
		// reads it. decode in onResume creates it again from orgPath.
		if (im != null && findViewById(R.id.progress).getVisibility() != View.VISIBLE && !isSaving) {
			im.recycle();
			im = null;
		}
	}
	
	@Override
	protected void onResume() {
		Logger.d("", "onResume");
		super.onResume();
		// A fresh pool replaces the one shut down in onPause, and decode rebuilds the preview
		// bitmap.
		service = Executors.newCachedThreadPool();
		decode();
		anime();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics activity tracking, paired with activityStop in onStop.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * 画像をデコードしてプレビューに表示し、サイズボタンを設定する<br>
	 * デコードに失敗した場合はエラーのリザルトコードで終了する。
	 * @see com.fc2.fc2blog.common.ImageManager
	 */
	private void decode() {
		// デコード
		View progress = findViewById(R.id.progressbar_large);
		// The image view and its layout params are looked up once, on the first decode.
		progress.setVisibility(View.VISIBLE);
		if (iv == null) {
			iv = (ImageView)findViewById(R.id.image_preview);
			iv.setVisibility(View.GONE);
			iv.setOnTouchListener(this);
			param = (MarginLayoutParams) iv.getLayoutParams();
		}
		// im is null on the first decode or after onPause released it.
		if (im == null) {
			im = new ImageManager(orgPath);
			im.setInSampleSize(inSampleSize);	
		}
		
		iv.setImageBitmap(null);
		RET_CODE result = im.decodeFile();
		// A failed decode ends the screen with the failure result code.
		if (result != RET_CODE.RET_OK) {
			resultCode = categoryResCode.RES_FAILURE_IMAGE;
			setResult(resultCode);
			finish();
			Logger.e("", "onCreate() End");
			return;
		}
		// Compared in unrotated axes: a width under a tenth of the original is raised to that
		// minimum and the height derived from it; for example, original width 3000 and width 200
		// give 300.
		if (nowWidth < orgWidth / 10) {
			nowWidth = orgWidth / 10;
			nowHeight = ImageManager.getHeight(nowWidth, orgWidth, orgHeight);
		}
		// The first decode uses rotation 0; later decodes reapply decisionRotate so the rebuilt
		// bitmap matches the rotation already chosen.
		float rotation =  0.0f;
		if (isFirstStart == false) {
			rotation = decisionRotate;
		}
		isFirstStart = false;
		Bitmap bmp = im.resize(im.getWidth(), im.getHeight(), rotation);
		if (bmp == null) {
			resultCode = categoryResCode.RES_FAILURE_IMAGE;
			setResult(resultCode);
			finish();
			return;
		}
		iv.setImageBitmap(bmp);
		progress.setVisibility(View.GONE);
		iv.setVisibility(View.VISIBLE);
		// The preview is first laid out at the full original size, then changeSize shrinks it to
		// the current size.
		param.width = getOrgWidth();
		param.height = getOrgHeight();
		iv.setLayoutParams(param);
		
		// Same save and restore around the seek bar calls as in PostRotateRunnable.
		int tmpWidth = nowWidth;
		int tmpHeight = nowHeight;
		bar.setMax(getOrgWidth());
		bar.setProgress(getNowWidth());
		nowWidth = tmpWidth;
		nowHeight = tmpHeight;
		changeSize();
		// サイズボタンの設定
		if (getOrgWidth() >= 400) {
			if (resizeImage == null) {
				resizeImage = new OnClickListener() {
					public void onClick(View v) {
						int width = 0;
						switch (v.getId()) {
							case R.id.imageresize_400_button:
								width = 400;
								break;
							case R.id.imageresize_600_button:
								width = 600;
								break;
							case R.id.imageresize_800_button:
								width = 800;
								break;
							default:
								return;
						}
						Logger.d("", "onClick: width=" + width);
						changeSeekBarPosition(width);
					}
				};
			}
			btn400.setVisibility(View.VISIBLE);
			btn400.setOnClickListener(resizeImage);
		}
		if (getOrgWidth() >= 600) {
			btn600.setVisibility(View.VISIBLE);
			btn600.setOnClickListener(resizeImage);
		}
		if (getOrgWidth() >= 800) {
			btn800.setVisibility(View.VISIBLE);
			btn800.setOnClickListener(resizeImage);
		}
		changeResizeButtonSkin();
	}
	
	/**
	 * setProgress fires onProgressChanged only when the progress changes. When the width is
	 * unchanged, such as pressing 600 at width 600 after the dialog changed the height, doZoom is
	 * called directly so the height is derived from the width again.
	 */
	protected void changeSeekBarPosition(int width) {
		int currentWidth = getNowWidth();
		bar.setProgress(width);
		if (currentWidth == getNowWidth()) {
			doZoom(bar, width);
		}
	}
	
	/**
	 * Moves the thumb with the listener detached, then applies both sizes as given through
	 * doZoomHeight.
	 */
	protected void changeSeekBarPositionHeight(int width, int height) {
		bar.setOnSeekBarChangeListener(null);
		bar.setProgress(width);
		bar.setOnSeekBarChangeListener(zoomer);
		doZoomHeight(width, height);
	}
	/**
	 * 操作部品を表示するアニメーション<br>
	 * メニュー表示中の場合のみ行う
	 */
	protected void anime() {
		// Shows the rotate button, input button and control panel and starts their slide-in
		// animations.
		if (menuShowFlg) {
			btnRotate.setEnabled(true);
			inputBtn.setVisibility(View.VISIBLE);
			controllPanel.setVisibility(View.VISIBLE);
			btnRotate.setVisibility(View.VISIBLE);
			// 左右とボタムを表示
			inputBtn.setAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.from_right));
			controllPanel.setAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.from_bottom));
			btnRotate.setAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.from_left));
		}
	}
	
	
	/**
	 * アニメーション<br>
	 * タッチやメニュー処理で使う
	 */
	protected void shade() {
		// Disables the rotate button, starts slide-out animations and hides the controls.
		if (menuShowFlg) {
			btnRotate.setEnabled(false);
			inputBtn.setAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.to_right));
			controllPanel.setAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.to_bottom));
			btnRotate.setAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.to_left));
			// 左右とボタムを非表示
			inputBtn.setVisibility(View.GONE);
			controllPanel.setVisibility(View.GONE);
			btnRotate.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recentres the image for the new display size.
		changeSize();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 100:
				mDialog = new Dialog(this, R.style.Theme_OriginalDialog);
				mDialog.setContentView(R.layout.dialog_image_resize);
				wInput = (EditText)mDialog.findViewById(R.id.w_input);
				hInput = (EditText)mDialog.findViewById(R.id.h_input);
				TextView wMin = (TextView)mDialog.findViewById(R.id.w_min);
				TextView hMin = (TextView)mDialog.findViewById(R.id.h_min);
				TextView wMax = (TextView)mDialog.findViewById(R.id.w_max);
				TextView hMax = (TextView)mDialog.findViewById(R.id.h_max);
				View button = mDialog.findViewById(R.id.decision);
				// Limits are fixed when the dialog is built: the maximum is the on-screen original
				// size and the minimum a tenth of it by integer division, for example 1024 gives
				// 102.
				final int wMaxVal = getOrgWidth();
				final int hMaxVal = getOrgHeight();
				final int wMinVal = wMaxVal / 10;
				final int hMinVal = hMaxVal / 10;
				
				wInput.setText(String.valueOf(getNowWidth()));
				hInput.setText(String.valueOf(getNowHeight()));
				
				wMin.setText(String.valueOf(wMinVal));
				hMin.setText(String.valueOf(hMinVal));
				wMax.setText(String.valueOf(wMaxVal));
				hMax.setText(String.valueOf(hMaxVal));
				
				// Cancelling restores the size captured by the first change, then clears the
				// capture so the next session records a new one.
				mDialog.setOnCancelListener(new OnCancelListener() {					
					@Override
					public void onCancel(DialogInterface dialog) {
						if (reverseWidth != 0 && reverseHeight != 0) {
							changeSeekBarPositionHeight(reverseWidth, reverseHeight);
						}
						reverseWidth = 0;
						reverseHeight = 0;
					}
				});
				
				if (wWatcher == null) {
					wWatcher = new TextWatcher() {							
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {}							
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {}
						
						@Override
						public void afterTextChanged(Editable s) {
							if (wInput.length() != 0) {
								int selection = wInput.getSelectionStart();
								int width = Integer.parseInt(wInput.getText().toString());
								if (wMinVal > width || wMaxVal < width) {
									return;
								}
								
								int height = ImageManager.getHeight(width, getOrgWidth(), getOrgHeight());
								if (height < hMinVal) {
									height = hMinVal;
								} else if (height > hMaxVal) {
									height = hMaxVal;
								}
								changeSeekBarPositionHeight(width, height);
								wInput.setSelection(selection);
								nowOperation = input.WIDTH;
							}
						}
					};
				}
				if (hWatcher == null) {
					hWatcher = new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
						
						@Override
						public void afterTextChanged(Editable s) {
							if (hInput.length() != 0) {
								int selection = hInput.getSelectionStart();
								int height = Integer.parseInt(hInput.getText().toString());
								if (hMinVal > height || hMaxVal < height) {
									return;
								}
								
								// ImageManager.getHeight is called with the height and the
								// original sizes swapped, and the result is used as the width.
								int width = ImageManager.getHeight(height, getOrgHeight(), getOrgWidth());
								if (width < wMinVal) {
									width = wMinVal;
								} else if (width > wMaxVal) {
									width = wMaxVal;
								}
								
								changeSeekBarPositionHeight(width, height);
								hInput.setSelection(selection);
								nowOperation = input.HEIGHT;
							}
						}
					};
				}
				wInput.addTextChangedListener(wWatcher);
				// On leaving the width field, an empty or too-small value snaps both sizes to
				// their minimums, a too-large one to their maximums; an in-range value returns,
				// since the watcher already applied it.
				wInput.setOnFocusChangeListener(new OnFocusChangeListener() {							
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							int width = 0;
							int height = hMinVal;
							if (wInput.length() > 0) {
								width = Integer.parseInt(wInput.getText().toString());
							}
							if (wMinVal > width) {
								width = wMinVal;
								height = hMinVal;
							} else if (wMaxVal < width) {
								width = wMaxVal;
								height = hMaxVal;
							} else {
								return;
							}
							changeSeekBarPositionHeight(width, height);
							nowOperation = input.WIDTH;
						}
					}
				});
				
				hInput.addTextChangedListener(hWatcher);
				hInput.setOnFocusChangeListener(new OnFocusChangeListener() {							
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							int width = wMinVal;
							int height = 0;
							if (hInput.length() > 0) {
								height = Integer.parseInt(hInput.getText().toString());
							}
							if (hMinVal > height) {
								height = hMinVal;
								width = wMinVal;
							} else if (hMaxVal < height) {
								height = hMaxVal;
								width = wMaxVal;
							} else {
								return;
							}
							changeSeekBarPositionHeight(width, height);
							nowOperation = input.HEIGHT;
						}
					}
				});
				
				// Rejects non-digit or out-of-range entries with an alert and keeps the dialog
				// open; otherwise applies the values and clears the restore size, so a later
				// cancel does not undo them, then dismisses.
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The pattern rejects empty text and signs.
						Pattern numeric = Pattern.compile("[0-9]+");
						String wString = wInput.getText().toString();
						String hString = hInput.getText().toString();
						
						if (!numeric.matcher(wString).matches()) {
							CommonUtils.showAlertDialog(getString(R.string.ResizeNumEntryWidthNoNumMessage),
									ImageResize.this);
						} else if (!numeric.matcher(hString).matches()) {
							CommonUtils.showAlertDialog(getString(R.string.ResizeNumEntryHeightNoNumMessage),
									ImageResize.this);
						} else {
							int width = Integer.parseInt(wString);
							int height = Integer.parseInt(hString);
							if (width < wMinVal || width > wMaxVal) {
								CommonUtils.showAlertDialog(getString(R.string.ResizeNumEntryWidthOutMessage),
										ImageResize.this);
							} else if (height < hMinVal || height > hMaxVal) {
								CommonUtils.showAlertDialog(getString(R.string.ResizeNumEntryHeightOutMessage),
										ImageResize.this);
							} else {
								// With NONE, no field was edited, so nothing is applied before
								// dismissing.
								switch (nowOperation) {
									case WIDTH:
									case HEIGHT:
										changeSeekBarPositionHeight(width, height);
										reverseWidth = 0;
										reverseHeight = 0;
								}
								mDialog.dismiss();
							} 
						}
					}
				});
				// Focuses the width field with the cursor at the end, hides the soft keyboard,
				// then toggles it with the implicit flags.
				mDialog.setOnShowListener(new OnShowListener() {							
					@Override
					public void onShow(DialogInterface dialog) {
						wInput.requestFocus();
						wInput.setSelection(wInput.length());
						InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						m.hideSoftInputFromWindow(wInput.getWindowToken(), 0);
						m.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
					}
				});
				return mDialog;
		}
		// Only id 100 builds a dialog.
		return null;
	}
}
