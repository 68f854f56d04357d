/*
 * Runs a PIN pad as a small state machine driven by the state extra. State 0 checks the stored
 * PIN, state 1 records a new PIN and moves to 2 to confirm it, and state 3 checks the PIN and then
 * clears it. Each OK press reads and empties the field. On success the screen stores or clears the
 * PIN in preferences, sets RESULT_OK and closes, so the caller learns only OK or cancel.
 */
package com.fc2.fc2blog.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonActivity;
import com.fc2.fc2blog.common.Logger;
import com.fc2.util.PreferenceProvider;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * PINロック画面.
 * extra "state": 0 保存済みPINの確認 / 1 PINの設定（2回入力） / 3 確認後にPINを解除。
 * 成功時はRESULT_OKを返す。
 */
public class LockScreenActivity extends CommonActivity implements View.OnClickListener {

    /** 保存済みPINの確認 */
    private static final int STATE_CHECK = 0;
    /** 新しいPINの入力 */
    private static final int STATE_SET = 1;
    /** 新しいPINの再入力 */
    private static final int STATE_CONFIRM = 2;
    /** 確認後にPINを解除 */
    private static final int STATE_REMOVE = 3;

    private int mState;

    /** 1回目に入力された新しいPIN */
    private String mNewPin;

    private TextView mMessage;

    private EditText mPinField;

    private PreferenceProvider mPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("# onCreate(Bundle)");
        super.onCreate(savedInstanceState);
        // Back reports a cancel.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.lock_screen);

        mPref = new PreferenceProvider(this);
        // A missing extra defaults to checking the stored PIN.
        mState = getIntent().getIntExtra("state", STATE_CHECK);

        mMessage = (TextView) findViewById(R.id.lock_message);
        mPinField = (EditText) findViewById(R.id.field_pin);
        findViewById(R.id.btn_pin_ok).setOnClickListener(this);

        if (mState == STATE_SET) {
            mMessage.setText(R.string.lock_screen_enter_new_pin);
        } else {
            mMessage.setText(R.string.lock_screen_enter_pin);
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

    @Override
    public void onClick(View v) {
        String pin = mPinField.getText().toString();
        // The field is emptied before any check so no entry stays visible. An empty entry is then
        // ignored without changing state.
        mPinField.setText("");
        if (pin.length() == 0) {
            return;
        }

        switch (mState) {
            case STATE_SET:
                mNewPin = pin;
                mState = STATE_CONFIRM;
                mMessage.setText(R.string.lock_screen_enter_pin_again);
                break;
            case STATE_CONFIRM:
                // For example, 1234 followed by 1234 saves 1234 and returns OK, while 1234
                // followed by 1235 discards the first entry.
                if (pin.equals(mNewPin)) {
                    mPref.writeString(R.string.pref_key_pin_code, pin);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Starts over with a new first entry.
                    mNewPin = null;
                    mState = STATE_SET;
                    mMessage.setText(R.string.lock_screen_pin_not_match);
                }
                break;
            default:
                // STATE_CHECK and STATE_REMOVE compare with the stored PIN.
                String stored = mPref.readString(R.string.pref_key_pin_code, "");
                if (pin.equals(stored)) {
                    if (mState == STATE_REMOVE) {
                        // Removal writes an empty PIN before reporting success. A wrong entry only
                        // shows a message and keeps the screen open for another try.
                        mPref.writeString(R.string.pref_key_pin_code, "");
                    }
                    setResult(RESULT_OK);
                    finish();
                } else {
                    mMessage.setText(R.string.lock_screen_wrong_pin);
                }
                break;
        }
    }
}
