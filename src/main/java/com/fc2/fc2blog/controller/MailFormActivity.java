/*
 * Runs a two-stage support inquiry form: the user fills in name, mail address and message, asks
 * SupportForm for a preview, and then sends. The two stages are shown by swapping the prepare and
 * post button bars and toggling the inputs. SupportForm is moved back to editing whenever the
 * screen returns to the first stage. Preview and post results arrive on the request thread through
 * the two callbacks, which switch to the UI thread before touching views.
 */
package com.fc2.fc2blog.controller;

import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonActivity;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.support.AbstractResponse;
import com.fc2.support.PostCallback;
import com.fc2.support.PreviewCallback;
import com.fc2.support.PreviewResponse;
import com.fc2.support.SupportForm;
import com.fc2.util.MailAddressFilter;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * お問い合わせフォーム画面.
 * SupportFormで確認（プレビュー）してから送信する。extra "p_name" は名前欄の初期値。
 */
public class MailFormActivity extends CommonActivity implements View.OnClickListener, PreviewCallback, PostCallback {

    /** ボタン(確認、戻る、送信) */
    private int[] mButtons = {R.id.prepare, R.id.back, R.id.send};

    /** 確認中は編集不可にする入力欄 */
    private int[] mInputIds = {R.id.email, R.id.name, R.id.input};

    private SupportForm mSupportForm;

    private String mDeviceInfo;

    private String mApplicationInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support);
        setTitle(R.string.SupportInquiryButtonLabel);

        String name = getIntent().getStringExtra("p_name");
        if (name != null) {
            ((EditText) findViewById(R.id.name)).setText(name);
        }
        // Only characters allowed in mail addresses can be typed.
        ((EditText) findViewById(R.id.email)).setFilters(new InputFilter[] { new MailAddressFilter() });

        // The device and version text are both displayed and kept in fields, so the preview
        // receives exactly what the user sees.
        mDeviceInfo = SupportForm.getDeviceInfo();
        ((TextView) findViewById(R.id.device)).setText(mDeviceInfo);
        mApplicationInfo = SupportForm.getVersionName(getApplicationContext());
        ((TextView) findViewById(R.id.apl)).setText(mApplicationInfo);

        mSupportForm = SupportForm.newInstance(getApplicationContext());

        for (int id : mButtons) {
            findViewById(id).setOnClickListener(this);
        }
        showEditor();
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
        switch (v.getId()) {
            case R.id.prepare:
                CommonUtils.showLoadingDialog(getString(R.string.loading), this);
                // Only the preview receives the typed values. Send passes no fields, and its
                // button becomes visible only after a preview has succeeded.
                mSupportForm.preview(this, getInputValue(R.id.name), getInputValue(R.id.email),
                        getInputValue(R.id.input), mDeviceInfo, mApplicationInfo);
                break;
            case R.id.send:
                CommonUtils.showLoadingDialog(getString(R.string.loading), this);
                mSupportForm.post(this);
                break;
            case R.id.back:
                // Both the back button and the back key go through here, keeping SupportForm and
                // the visible stage in step.
                mSupportForm.backToEditor();
                showEditor();
                break;
            default:
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the send bar shows, back returns to the input stage.
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById(R.id.post_bar).getVisibility() == View.VISIBLE) {
            // Reuses the back button's click handling. When the post bar is hidden, back falls
            // through to the default handling and leaves the screen.
            onClick(findViewById(R.id.back));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called on the request thread.
     */
    @Override
    public void onPreviewFinished(final AbstractResponse response) {
        // View changes must run on the UI thread, so all handling is posted there. A failed
        // preview without an exception carries the form's message as HTML, which is reduced to
        // plain text.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.dismissLoadingDialog();
                if (response.getState() == AbstractResponse.RESULT_OK) {
                    showConfirm();
                } else if (response.hasException()) {
                    showError(getString(R.string.common_CommunicationNotCompleted));
                } else {
                    // The form's own message, e.g. a wrong mail address.
                    showError(Html.fromHtml(((PreviewResponse) response).getErrorMessage()).toString());
                }
            }
        });
    }

    /**
     * Called on the request thread.
     */
    @Override
    public void onPostFinished(final AbstractResponse response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.dismissLoadingDialog();
                if (response.getState() == AbstractResponse.RESULT_OK) {
                    // The sent inquiry is not offered for sending again; OK closes the screen.
                    mSupportForm.backToEditor();
                    showEditor();
                    CommonUtils.showAlertDialog(getString(R.string.SupportFin), MailFormActivity.this, getString(R.string.ok));
                } else if (response.hasException()) {
                    showError(getString(R.string.common_CommunicationNotCompleted));
                } else {
                    showError(getString(R.string.commonutils_alert_error));
                }
            }
        });
    }

    private void showError(String message) {
        // Every error returns to the input stage with the fields enabled, so the user can correct
        // the input and preview again.
        mSupportForm.backToEditor();
        showEditor();
        CommonUtils.showAlertDialog(message, this);
    }

    /** 入力段階 */
    private void showEditor() {
        findViewById(R.id.prepare_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.post_bar).setVisibility(View.GONE);
        setInputEnabled(true);
    }

    /** 確認（送信）段階 */
    private void showConfirm() {
        findViewById(R.id.prepare_bar).setVisibility(View.GONE);
        findViewById(R.id.post_bar).setVisibility(View.VISIBLE);
        // Inputs are locked in this stage, so what is sent matches the previewed text until back
        // is pressed.
        setInputEnabled(false);
    }

    private void setInputEnabled(boolean enabled) {
        for (int id : mInputIds) {
            findViewById(id).setEnabled(enabled);
        }
    }

    /**
     * Reads the current text of an EditText by id. The three ids used here all name editable text
     * fields.
     */
    private String getInputValue(int resId) {
        return ((EditText) findViewById(resId)).getText().toString();
    }
}
