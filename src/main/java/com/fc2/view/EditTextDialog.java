package com.fc2.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Dialog with one text field and OK / Cancel buttons. OK hands the text to the listener.
 */
public class EditTextDialog extends AlertDialog {

    /** Called with the text when the user presses OK. */
    public interface OnTextSetListener {
        void onTextSet(EditText view, String text);
    }

    private EditText mEditText;

    private OnTextSetListener mListener;

    public EditTextDialog(Context context, OnTextSetListener listener) {
        super(context);
        mListener = listener;
        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        setView(mEditText);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onTextSet(mEditText, mEditText.getText().toString());
                        }
                    }
                });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                (DialogInterface.OnClickListener) null);
    }

    public void setInputType(int type) {
        mEditText.setInputType(type);
    }

    public void setDialogTitle(String title) {
        setTitle(title);
    }

    public void setDefaultText(String text) {
        mEditText.setText(text);
        if (text != null) {
            mEditText.setSelection(text.length());
        }
    }
}
