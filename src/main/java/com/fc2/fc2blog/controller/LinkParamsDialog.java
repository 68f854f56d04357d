/*
 * Collects a link title, URL and new-window choice in an alert dialog and hands the resulting
 * anchor markup to a registered listener. onCreateDialog inflates the form, keeps references to
 * its three inputs and prefills the two text fields from the fragment arguments; onClick reads
 * those inputs when a button is pressed, so it relies on onCreateDialog having run first. OK
 * yields onSettled with the markup, Cancel yields onCanceled, and with no listener set the input
 * is discarded.
 */
package com.fc2.fc2blog.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.Logger;

public class LinkParamsDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private EditText mTitleField;
    private EditText mUrlField;
    private CheckBox mTargetBox;

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";

    private OnTextSettledListener mListener = null;

    public interface OnTextSettledListener {
        public void onSettled(String html);
        public void onCanceled();
    }

    public void setOnTextSettledListener(OnTextSettledListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dlgView = inflater.inflate(R.layout.dialog_link_settings, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_title_link_settings)
            .setPositiveButton(android.R.string.ok, this)
            .setNegativeButton(android.R.string.cancel, this)
            .setView(dlgView);

        mTitleField = (EditText)dlgView.findViewById(R.id.field_link_title);
        mUrlField = (EditText)dlgView.findViewById(R.id.field_link_url);
        mTargetBox = (CheckBox)dlgView.findViewById(R.id.check_link_target);

        // Arguments are optional: with no bundle, or a bundle lacking a key, that field keeps the
        // layout's initial text.
        Bundle extra = getArguments();
        if (extra != null) {
            if (extra.containsKey(EXTRA_TITLE)) {
            	mTitleField.setText(extra.getString(EXTRA_TITLE));
            }
            if (extra.containsKey(EXTRA_URL)) {
            	mUrlField.setText(extra.getString(EXTRA_URL));
            }
        }

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            if (mListener != null) {
                String title = mTitleField.getText().toString();
                Logger.d("","  title : "+title);
                String url = mUrlField.getText().toString();
                Logger.d("","  url : "+url);
                // The title fills both the title attribute and the link text; title T, URL U and a
                // checked box give <a href="U" title="T"  target="_blank">T</a>, with two spaces
                // because the pattern and the added text each supply one.
                String html = String.format("<a href=\"%1$s\" title=\"%2$s\" %3$s>%4$s</a>",
                        url, title, (mTargetBox.isChecked()? " target=\"_blank\"" : ""), title);
                mListener.onSettled(html);
            }
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            if (mListener != null) { mListener.onCanceled(); }
            break;
        default:
            break;
        }
        // Dismissal happens for every button, whether or not a listener was called.
        dialog.dismiss();
    }

}
