/*
 * Screen for choosing an entry's post date and time. onCreate seeds mCalendr from string extras,
 * with the month 1-based in the extras and 0-based in Calendar. It then sets the title and radio
 * choice from the reserve flag and whether the reserved time is in the future, and labels the date
 * and time buttons. Choosing manual enables the picker buttons. The picker dialogs write into
 * mCalendr and refresh the labels. The done button returns the fields as strings with result code
 * 11, or 14 in reserve mode; any other exit leaves the RESULT_CANCELED set at creation.
 */
package com.fc2.fc2blog.controller;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonActivity;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * <p>
 * 記事を投稿するときの投稿日時を設定する画面です。
 * </p>
 */
public class PostTimePickerActivity extends CommonActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * These keys serve both the incoming intent and the result intent built in createResult.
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

    /**
     * Each of these views routes its clicks to onClick.
     */
    private static int[] sActionIds = { R.id.btn_done, R.id.btn_time_picker, R.id.btn_date_picker };

    /**
     * Single calendar shared by the dialogs, which edit it, the button labels and createResult,
     * which reads it.
     */
    private Calendar mCalendr;
    private boolean mIsAutoSaveTime;
    /**
     * Reserve mode forces manual time on creation and makes createResult use result code 14 with
     * auto-save false.
     */
    private boolean mReserveFlag;
    private boolean mReserveTimeAvailableAndInFuture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first so that leaving by back or any path other than the done button reports
        // cancellation.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.time_picker);

        for (int id : sActionIds) {
            findViewById(id).setOnClickListener(this);
        }

        // Without extras the calendar keeps the current time and every flag stays false, so the
        // manual radio is checked.
        final Calendar calendar = Calendar.getInstance();
        final Bundle extra = getIntent().getExtras();

        if (extra != null) {
            mReserveFlag = extra.getBoolean(EXTRA_4_RESERVE, false);
            mIsAutoSaveTime = extra.getBoolean(EXTRA_IS_AUTO_SAVE);
            // Each time field must be present as a decimal string, otherwise Integer.parseInt
            // throws and creation fails.
            calendar.set(Calendar.YEAR, Integer.parseInt(extra.getString(PostTimePickerActivity.EXTRA_YEAR)));
            // Extras carry a 1-based month: "4" is stored as Calendar.MONTH 3.
            calendar.set(Calendar.MONTH, Integer.parseInt(extra.getString(PostTimePickerActivity.EXTRA_MONTH)) - 1);
            calendar.set(Calendar.DATE, Integer.parseInt(extra.getString(PostTimePickerActivity.EXTRA_DAY)));
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(extra.getString(PostTimePickerActivity.EXTRA_HOUR)));
            calendar.set(Calendar.MINUTE, Integer.parseInt(extra.getString(PostTimePickerActivity.EXTRA_MINUTE)));
            calendar.set(Calendar.SECOND, Integer.parseInt(extra.getString(PostTimePickerActivity.EXTRA_SECOND)));
            mReserveTimeAvailableAndInFuture = extra.getBoolean(EXTRA_TIME_IN_FUTURE);
        }

        mCalendr = calendar;

        final RadioGroup rgSaveTime = (RadioGroup) findViewById(R.id.radio_save_time);
        // Registered before a radio is checked below, so the initial check can reach
        // onCheckedChanged and set the picker buttons to match.
        rgSaveTime.setOnCheckedChangeListener(this);

        // Reserve mode without a usable future time: auto is disabled and manual is forced, so the
        // user must pick a time.
        if (mReserveFlag && !mReserveTimeAvailableAndInFuture) {
            setTitle(R.string.entrylistadapter_reserve);
            findViewById(R.id.radio_auto).setEnabled(false);
            final RadioButton rbManual = (RadioButton) findViewById(R.id.radio_manual);
            rbManual.setChecked(true);
        } else {
            setTitle(R.string.write_entry_post_time_title);
            ((RadioButton) findViewById(mIsAutoSaveTime ? R.id.radio_auto : R.id.radio_manual)).setChecked(true);
        }

        setDateButtonLabel();
        setTimeButtonLabel();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_date_picker:
                // 日付設定
                showDatePicker();
                break;
            case R.id.btn_time_picker:
                // 時刻設定
                showTimePicker();
                break;
            case R.id.btn_done:
                createResult();
                break;
            default:
                break;
        }
    }

    private void createResult() {
        Intent intent = new Intent();
        // 11 is the normal result; 14 marks a reserved post, which always reports auto-save false
        // whatever the radio shows.
        int resultCode = 11;
        if (mReserveFlag) {
            resultCode = 14;
            intent.putExtra(PostTimePickerActivity.EXTRA_IS_AUTO_SAVE, false);
        } else {
            RadioButton radioSelectTimeAuto = (RadioButton) findViewById(R.id.radio_auto);
            mIsAutoSaveTime = radioSelectTimeAuto.isChecked();
            intent.putExtra(PostTimePickerActivity.EXTRA_IS_AUTO_SAVE, mIsAutoSaveTime);
        }

        intent.putExtra(PostTimePickerActivity.EXTRA_YEAR, Integer.toString(mCalendr.get(Calendar.YEAR)));
        // Converted back to 1-based: Calendar.MONTH 3 is returned as "4".
        intent.putExtra(PostTimePickerActivity.EXTRA_MONTH, Integer.toString(mCalendr.get(Calendar.MONTH) + 1));
        intent.putExtra(PostTimePickerActivity.EXTRA_DAY, Integer.toString(mCalendr.get(Calendar.DAY_OF_MONTH)));
        intent.putExtra(PostTimePickerActivity.EXTRA_HOUR, Integer.toString(mCalendr.get(Calendar.HOUR_OF_DAY)));
        intent.putExtra(PostTimePickerActivity.EXTRA_MINUTE, Integer.toString(mCalendr.get(Calendar.MINUTE)));
        intent.putExtra(PostTimePickerActivity.EXTRA_SECOND, Integer.toString(mCalendr.get(Calendar.SECOND)));
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checedId) {

        switch (checedId) {
            case R.id.radio_manual:
                switchPickerButtons(true);
                break;
            case R.id.radio_auto:
            // Any other id, including the -1 a RadioGroup reports when it is cleared, disables the
            // pickers.
            default:
                switchPickerButtons(false);
                break;
        }
    }

    private void switchPickerButtons(boolean isEnabled) {
        findViewById(R.id.btn_date_picker).setEnabled(isEnabled);
        findViewById(R.id.btn_time_picker).setEnabled(isEnabled);
    }

    private void showDatePicker() {
        final int year = mCalendr.get(Calendar.YEAR);
        final int monthOfYear = mCalendr.get(Calendar.MONTH);
        final int dayOfMonth = mCalendr.get(Calendar.DATE);
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only year, month and day change here; hour, minute and second keep their values.
                mCalendr.set(year, monthOfYear, dayOfMonth);
                setDateButtonLabel();
            }
        }, year, monthOfYear, dayOfMonth);
        dialog.setOwnerActivity(this);
        dialog.show();
    }

    private void showTimePicker() {
        final int hourOfDay = mCalendr.get(Calendar.HOUR_OF_DAY);
        final int minute = mCalendr.get(Calendar.MINUTE);
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The seconds are not edited by the dialog and keep the value passed in the
                // extras.
                mCalendr.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mCalendr.set(Calendar.MINUTE, minute);
                setTimeButtonLabel();
            }
        }, hourOfDay, minute, true);
        dialog.setOwnerActivity(this);
        dialog.show();
    }

    private void setDateButtonLabel() {
        // The date and time labels follow the device's locale and clock settings and are refreshed
        // after each dialog change.
        DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(this);
        setButtonLabel(R.id.btn_date_picker, dateFormat.format(mCalendr.getTime()));
    }

    private void setTimeButtonLabel() {
        DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(this);
        setButtonLabel(R.id.btn_time_picker, dateFormat.format(mCalendr.getTime()));
    }

    private void setButtonLabel(int id, String label) {
        Button button = (Button) findViewById(id);
        // Guards against a layout without this button.
        if (button != null) {
            button.setText(label);
        }
    }

}
