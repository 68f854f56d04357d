/*
 * Lets the user pick a post date and time with six NumberPickers plus an auto/manual radio pair,
 * and returns the choice to the caller as result Intent extras. Each value is held twice: as a
 * zero-padded string in an mDate field and as the text of a matching TextView. Every picker
 * listener updates both copies. Initial values come from the launching Intent or from saved state;
 * when any is missing, the current time is used. Layout and pickers are rebuilt on
 * onConfigurationChanged while keeping the in-memory values.
 */
package com.fc2.fc2blog.controller;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonActivity;
import com.fc2.fc2blog.etc.NumberPicker;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Calendar;

/**
 * 記事投稿画面から日付選択用ビューの呼び出し 未入力時デフォルトで現在時刻を表示
 * 
 */

public class WriteEntry_postTime extends CommonActivity {

	/**
	 * These keys are shared by the incoming Intent extras, the saved instance state and the result
	 * Intent, so all three can be read and written the same way.
	 */
	protected static final String EXTRA_IS_AUTO_SAVE = "IS_AUTO_SAVE";
	protected static final String EXTRA_YEAR = "EXTRA_YEAR";
	protected static final String EXTRA_MONTH = "EXTRA_MONTH";
	protected static final String EXTRA_DAY = "EXTRA_DAY";
	protected static final String EXTRA_HOUR = "EXTRA_HOUR";
	protected static final String EXTRA_MINUTE = "EXTRA_MINUTE";
	protected static final String EXTRA_SECOND = "EXTRA_SECOND";
	protected static final String EXTRA_TIME_IN_FUTURE = "EXTRA_RESERVED_TIME";
	protected static final String EXTRA_4_RESERVE = "4_RESERVE";

	private View okBtn;
	private TextView autosave;
	private TextView manualsave;
	private TextView yView;
	private TextView mView;
	private TextView dView;
	private TextView hView;
	private TextView nView;
	private TextView sView;
	/**
	 * Kept so build(), which also runs on configuration changes, can prefer saved state over the
	 * launching Intent.
	 */
	private Bundle mSavedInstanceState;
	/**
	 * Once true, build() stops re-reading the bundle, so a rotation keeps the values the user has
	 * already picked.
	 */
	private boolean mConfigurationChanged = false;
	private boolean isAutoSaveTime = true;
	private String mDateYear;
	private String mDateMonth;
	private String mDateDay;
	private String mDateHour;
	private String mDateMin;
	private String mDateSec;
	// screen width, used to decide on margins between the pickers
	private int mWidth;
	/**
	 * reserveFlg switches the result code to 14 and forces auto-save off in the result; together
	 * with the next flag, it decides whether the auto option stays enabled.
	 */
	private boolean reserveFlg;
	private boolean reserveTimeAvailableAndInFuture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// build() is run from both onCreate and onConfigurationChanged, so it must rebuild every
		// view reference and listener each time.
		mSavedInstanceState = savedInstanceState;
		build();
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

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same keys as the Intent extras, so build() reads a restored state with
		// exactly the code it uses for the first launch.
		outState.putBoolean(EXTRA_4_RESERVE, reserveFlg);
		outState.putBoolean(EXTRA_IS_AUTO_SAVE, isAutoSaveTime);
		outState.putString(EXTRA_YEAR, mDateYear);
		outState.putString(EXTRA_MONTH, mDateMonth);
		outState.putString(EXTRA_DAY, mDateDay);
		outState.putString(EXTRA_HOUR, mDateHour);
		outState.putString(EXTRA_MINUTE, mDateMin);
		outState.putString(EXTRA_SECOND, mDateSec);
		outState.putBoolean(EXTRA_TIME_IN_FUTURE, reserveTimeAvailableAndInFuture);
	}

	private void build() {
		setSuitableLayout();
		autosave = (TextView)findViewById(R.id.writeentry_textview_autosave);
		manualsave = (TextView)findViewById(R.id.writeentry_textview_manualsave);
		yView = (TextView)findViewById(R.id.writeentry_editdate_year);
		mView = (TextView)findViewById(R.id.writeentry_editdate_month);
		dView = (TextView)findViewById(R.id.writeentry_editdate_day);
		hView = (TextView)findViewById(R.id.writeentry_editdate_hour);
		nView = (TextView)findViewById(R.id.writeentry_editdate_min);
		sView = (TextView)findViewById(R.id.writeentry_editdate_sec);
		// この画面を開いたIntentからデータを取得
		Bundle _bundle = getIntent().getExtras();
		// A non-empty saved state replaces the Intent extras entirely rather than being merged
		// with them.
		if ((mSavedInstanceState != null) && !mSavedInstanceState.isEmpty()) {
			_bundle = mSavedInstanceState;
		}
		if (!mConfigurationChanged) {
			reserveFlg = _bundle.getBoolean(EXTRA_4_RESERVE,false);
			// getBoolean returns false for a missing key, so the field's initial true is
			// overwritten with false on first build when the caller omits this extra.
			isAutoSaveTime = _bundle.getBoolean(EXTRA_IS_AUTO_SAVE);
			mDateYear = _bundle.getString(EXTRA_YEAR);
			mDateMonth = _bundle.getString(EXTRA_MONTH);
			mDateDay = _bundle.getString(EXTRA_DAY);
			mDateHour = _bundle.getString(EXTRA_HOUR);
			mDateMin = _bundle.getString(EXTRA_MINUTE);
			mDateSec = _bundle.getString(EXTRA_SECOND);
			reserveTimeAvailableAndInFuture = _bundle.getBoolean(EXTRA_TIME_IN_FUTURE);
		}

		if (isAutoSaveTime) {
			autosave
			.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.radio_on, 0, 0,
					0);
			manualsave
			.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.radio_off, 0, 0,
					0);
		} else {
			autosave
			.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.radio_off, 0, 0,
					0);
			manualsave
			.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.radio_on, 0, 0,
					0);
		}
		// If even one part is missing, all six are replaced by the current time, so date and time
		// always come from a single source.
		if ((mDateYear == null) || (mDateMonth == null) || (mDateDay == null)
				|| (mDateHour == null) || (mDateMin == null)
				|| (mDateSec == null)) {
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);
			int sec = calendar.get(Calendar.SECOND);

			mDateYear = String.format("%04d", year);
			// Calendar.MONTH is zero-based, so index 2 becomes "03".
			mDateMonth = String.format("%02d", month + 1);
			mDateDay = String.format("%02d", day);
			mDateHour = String.format("%02d", hour);
			mDateMin = String.format("%02d", min);
			mDateSec = String.format("%02d", sec);
		}
		// The text views must be filled before buildDateSelectMenu(), because each picker parses
		// its starting value from these texts.
		yView.setText(mDateYear);
		mView.setText(mDateMonth);
		dView.setText(mDateDay);
		hView.setText(mDateHour);
		nView.setText(mDateMin);
		sView.setText(mDateSec);
		// ボタンにリスナ登録
		PostTimeOnClickListener onClickListener = new PostTimeOnClickListener();
		okBtn = findViewById(
				R.id.writeentry_post_time_decision_button);
		okBtn.setOnClickListener(onClickListener);
		findViewById(R.id.writeentry_textview_autosave)
		.setOnClickListener(onClickListener);
		findViewById(R.id.writeentry_textview_manualsave)
		.setOnClickListener(onClickListener);
		buildDateSelectMenu();
		// For a reservation without a usable future time, the auto option is disabled; a disabled
		// view receives no clicks, so it cannot be switched back to auto.
		if (reserveFlg && !reserveTimeAvailableAndInFuture){
			autosave.setEnabled(false);
			}
	}

	private void setSuitableLayout() {
		boolean isPortrate ;
		/**
		 * ディスプレイの傾け方で横幅と縦幅を入れ替えて取得してくれる
		 */
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// DisplayMetrics reports width and height for the current rotation, so mWidth here also
		// feeds the later margin decision in shouldUseBroadLayout().
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		mWidth = displaymetrics.widthPixels;	
		/**
		 * 今の向きがなにかを調べる
		 */
		int currentOrientation = getResources().getConfiguration().orientation;
		// The tall layout is used only when the display is more than 320 pixels high and in
		// portrait; every other case gets the regular layout.
		isPortrate = currentOrientation == Configuration.ORIENTATION_PORTRAIT;
		/**
		 * 縦の長さが320以上かつ縦スクリーンだった場合のみ高さのある画面に変更
		 */
		if( height > 320 && isPortrate ){
			setContentView(R.layout.write_entry_post_time_tall);
		}else{
			setContentView(R.layout.write_entry_post_time);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Set before build() so the rebuild keeps the current fields instead of reloading the
		// bundle.
		mConfigurationChanged = true;
		build();
	}
	/**
	 * 日付選択のビューを処理するメソッド
	 */
	private void buildDateSelectMenu() {
		// Parses the zero-padded strings back to numbers; for example, "03" becomes 3. The year is
		// kept in a local variable for the first day-range check.
		int year = Integer.parseInt(yView.getText().toString());
		final NumberPicker yearPicker = (NumberPicker) findViewById(R.id.picker_01);
		// Year choices are bounded to 1970–2030, months to 1–12, and days start at 1–31 before
		// being narrowed by setMaxDayOfMonth.
		yearPicker.setRange(1970, 2030);
		yearPicker.setSpeed(100);
		yearPicker.setCurrent(year);

		final NumberPicker monthPicker = (NumberPicker) findViewById(R.id.picker_02);
		monthPicker.setRange(1, 12);
		monthPicker.setSpeed(100);
		monthPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
		monthPicker
		.setCurrent(Integer.parseInt(mView.getText().toString()));

		final NumberPicker dayPicker = (NumberPicker) findViewById(R.id.picker_03);
		dayPicker.setRange(1, 31);
		dayPicker.setSpeed(100);
		dayPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
		dayPicker.setCurrent(Integer.parseInt(dView
				.getText().toString()));
		// Narrows the day range to the starting month right away, so a loaded day such as 31 is
		// clamped before the user touches anything.
		setMaxDayOfMonth(dayPicker, year, Integer.parseInt(mView.getText().toString()));

		// Year and month changes both recompute the day range, because either one can change the
		// month's length; day, hour, minute and second only update their own text and field.
		yearPicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
			public void onChanged(NumberPicker spinner, int oldVal, int newVal) {
				yView.setText(String.format("%04d",
						newVal));
				mDateYear = setNewValue(newVal);
				setMaxDayOfMonth(dayPicker, newVal, Integer
						.parseInt(mView.getText()
								.toString()));
			}
		});

		monthPicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
			public void onChanged(NumberPicker spinner, int oldVal, int newVal) {
				mView.setText(String.format("%02d", newVal));
				mDateMonth = setNewValue(newVal);
				setMaxDayOfMonth(dayPicker, Integer.parseInt(yView
						.getText().toString()), newVal);
			}
		});

		dayPicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
			public void onChanged(NumberPicker spinner, int oldVal, int newVal) {
				dView.setText(String.format("%02d", newVal));
				mDateDay = setNewValue(newVal);
			}

		});

		NumberPicker hourPicker = (NumberPicker) findViewById(R.id.picker_04);
		hourPicker.setRange(0, 23);
		hourPicker.setSpeed(100);
		hourPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
		hourPicker.setCurrent(Integer.parseInt(hView
				.getText().toString()));
		hourPicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
			public void onChanged(NumberPicker spinner, int oldVal, int newVal) {
				hView.setText(String.format("%02d", newVal));
				mDateHour = setNewValue(newVal);
			}
		});

		NumberPicker minutePicker = (NumberPicker) findViewById(R.id.picker_05);
		minutePicker.setRange(0, 59);
		minutePicker.setSpeed(100);
		minutePicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
		minutePicker.setCurrent(Integer.parseInt(nView
				.getText().toString()));
		minutePicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
			public void onChanged(NumberPicker spinner, int oldVal, int newVal) {
				nView.setText(String.format("%02d", newVal));
				mDateMin = setNewValue(newVal);
			}
		});

		NumberPicker secondPicker = (NumberPicker) findViewById(R.id.picker_06);
		secondPicker.setRange(0, 59);
		secondPicker.setSpeed(100);
		secondPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
		secondPicker.setCurrent(Integer.parseInt(sView
				.getText().toString()));
		secondPicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
			public void onChanged(NumberPicker spinner, int oldVal, int newVal) {
				sView.setText(String.format("%02d", newVal));
				mDateSec = setNewValue(newVal);
			}
		});
		/**
		 * 画面の大きい機種の場合間隔を置く処理
		 */
		if (shouldUseBroadLayout()) {
			manipulateLayoutParams(yearPicker, monthPicker, dayPicker,
					hourPicker, minutePicker, secondPicker);
		}
	}
	/**
	 * mDateXxxx用に値を加工するメソッド
	 * @param _value
	 * @return
	 */
	private String setNewValue(int _value){
		String newValue;
		// Matches the "%02d" formatting used for the views; for example, 7 gives "07" and 12 gives
		// "12".
		if (_value < 10) {
			newValue = "0" + String.valueOf(_value);
		} else {
			newValue = String.valueOf(_value);
		}
		return newValue;
	}
	/**
	 * Picker間にマージンを入れるかの判断
	 * @return
	 */
	private boolean shouldUseBroadLayout() {
		// Width is in pixels, so a screen wider than 480 gets the extra spacing.
		return mWidth > 480 ? true : false;
	}
	/**
	 * Picker間にマージンを入れるメソッド
	 * @param _yearPicker
	 * @param _monthPicker
	 * @param _dayPicker
	 * @param _hourPicker
	 * @param _minutePicker
	 * @param _secondPicker
	 */
	private void manipulateLayoutParams(final NumberPicker _yearPicker,
			final NumberPicker _monthPicker, final NumberPicker _dayPicker,
			final NumberPicker _hourPicker,
			final NumberPicker _minutePicker, final NumberPicker _secondPicker) {
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// One LayoutParams object with a 25-pixel right margin and WRAP_CONTENT size is given to
		// all six pickers, replacing whatever params the layout set.
		llParams.setMargins(0, 0, 25, 0);
		_yearPicker
		.setLayoutParams(llParams);
		_monthPicker
		.setLayoutParams(llParams);
		_dayPicker
		.setLayoutParams(llParams);
		_hourPicker
		.setLayoutParams(llParams);
		_minutePicker
		.setLayoutParams(llParams);
		_secondPicker
		.setLayoutParams(llParams);
	}

	private void setMaxDayOfMonth(NumberPicker dayPicker, int year, int monthOfYear) {

		// Thirty-one is the fallback, so any month outside 1–12 keeps the full range.
		int _updateDay = 31;
		switch (monthOfYear) {
		case 4:
		case 6:
		case 9:
		case 11:
			_updateDay = 30;
			break;
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			_updateDay = 31;
			break;
			/**
			 *  うるう年用
			 */
		case 2:
			// Gregorian rule: a year divisible by 4 is a leap year unless it is divisible by 100.
			// Years divisible by 400 are leap years again, so they get 29 days, while one
			// divisible by 100 but not 400 gets 28.
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
				_updateDay = 29;
			} else {
				_updateDay = 28;
			}
			break;
		default:
			break;
		}
		// The current day is read before setRange, so it can be compared with the new maximum and
		// restored afterward.
		int current = dayPicker.getCurrent();
		dayPicker.setRange(1,_updateDay);
		// Clamps a day beyond the new maximum and keeps the text and field in step. For example,
		// day 31 with a switch to month 4 becomes 30 in the picker, in dView and in mDateDay.
		// Otherwise the previous day is put back.
		if(_updateDay < 31 && current >_updateDay){
			dayPicker.setCurrent(_updateDay);
			dView.setText(String.format("%02d", _updateDay));
			mDateDay = setNewValue(_updateDay);
		}else{
			dayPicker.setCurrent(current);
		}
	}


	public class PostTimeOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.writeentry_post_time_decision_button:

				Intent data = new Intent();
				/*
				 * 直接投稿のとき、予約投稿時とでIntentのセットの仕方を変える。
				 */
				int resultCode = 11;
				// Result code 11 marks a direct post and 14 a reservation. A reservation always
				// reports auto-save as false, whatever the radio shows.
				if (reserveFlg) {
					resultCode = 14;
					data.putExtra(EXTRA_IS_AUTO_SAVE,false);
				}else{
					data.putExtra(EXTRA_IS_AUTO_SAVE,isAutoSaveTime);
				}
				// Values are read from the text views, which the picker listeners and
				// setMaxDayOfMonth keep equal to the mDate fields.
				data.putExtra(EXTRA_YEAR, yView.getText().toString());
				data.putExtra(EXTRA_MONTH, mView.getText().toString());
				data.putExtra(EXTRA_DAY, dView.getText().toString());
				data.putExtra(EXTRA_HOUR, hView.getText().toString());
				data.putExtra(EXTRA_MINUTE, nView.getText().toString());
				data.putExtra(EXTRA_SECOND, sView.getText().toString());
				setResult(resultCode, data);
				finish();
				break;

			case R.id.writeentry_textview_autosave:
				settingRadioPostTime(true);
				break;
			case R.id.writeentry_textview_manualsave:
				settingRadioPostTime(false);
				break;
			default:
				break;
			}
		}
		public void settingRadioPostTime(boolean isAuto){
			// Updates the flag that the result and the saved state use, then swaps the radio
			// icons; this mirrors the icon choice made in build().
			isAutoSaveTime = isAuto;
			if(isAuto){
				autosave
				.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radio_on, 0, 0,
						0);
				manualsave
				.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radio_off, 0, 0,
						0);
			}else{
				autosave
				.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radio_off, 0, 0,
						0);
				manualsave
				.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radio_on, 0, 0,
						0);
			}	}
	}


}
