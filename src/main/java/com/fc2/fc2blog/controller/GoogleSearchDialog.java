/*
 * Collects a search word and a new-window choice in a dialog and turns them into an HTML link to a
 * Google search, which is returned to the hosting activity. Both buttons route to onClick, which
 * builds the link only for OK. buildSearchTag then sets the host activity's result and finishes
 * it.
 */
package com.fc2.fc2blog.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * リンク設定ダイアログ。
 * キーワードを入力して、ダイアログのOKボタンを押下するとGoogle検索へのリンクタグをIntentに格納し、呼び出し元Activityへ結果として返す。
 * 
 */
public class GoogleSearchDialog extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * 検索ワード入力フィールド。
     */
    private EditText mKeywordField;

    /**
     * リンク先を別ウィンドウ化するかどうかの入力フィールド。
     */
    private CheckBox mTargetBox;

    /**
     * 途中で画面が回転された時などにこのクラスを再度インスタンス化する必要があるのでコンストラクタで
     * 外部からの引数を受け入れるようにすると、途中で回転されたときに値がリセットされてしまう。
     * そのため、何もしないようにしている。
     */
    @SuppressLint("ValidFragment")
    public GoogleSearchDialog() {
        super();
    }

    /**
     * ダイアログ生成処理。 検索ワード入力欄と別ウィンドウ指定のチェックボックスを持つダイアログを作成する。
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The two input fields are bound from this inflated view, so onClick depends on
        // onCreateDialog having run first.
        View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dialog_google_search, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.dialog_title_link_settings).setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this).setView(view);

        mKeywordField = (EditText) view.findViewById(R.id.field_search_word);
        mTargetBox = (CheckBox) view.findViewById(R.id.check_link_target);

        return builder.create();
    }

    /**
     * ボタン押下時の処理。 OKボタンの場合は入力された検索ワードからリンクタグを組み立て、呼び出し元Activityへ戻る。
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            String keyword = mKeywordField.getText().toString();
            Logger.d("", "  keyword : " + keyword);

            // 別画面で開くかどうかのチェック
            boolean newWindow = mTargetBox.isChecked();

            buildSearchTag(keyword, newWindow);
            break;

        default:
            // no-op
            break;
        }

        // The dialog is dismissed for every button; after OK, the host activity is already
        // finishing.
        dialog.dismiss();
    }

    /**
     * 入力された検索ワードからGoogle検索へのリンクタグを組み立てる。
     * 組み立てたリンクを格納したIntentを前画面へ戻し、画面を終了する。
     * 
     * @param keyword
     *            EditTextに入力された検索ワード
     * @param newWindow
     *            リンクを新規ウィンドウで開く場合はtrue, そうでなければfalse。
     */
    private void buildSearchTag(String keyword, boolean newWindow) {
        // リンクを別画面先で開く場合は、其れを示すタグをanchor要素に付け足す
        String target = "";
        // With the box unchecked, target stays empty, which leaves an extra space before '>' in
        // the tag.
        if (newWindow) {
            target = " target=\"_blank\"";
        }

        String encoded = "";
        try {
            // The keyword goes into the query URL-encoded, so "a b&c" becomes "a+b%26c". Every
            // Java runtime supports UTF-8, so the catch is not expected to run.
            encoded = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The link text is the HTML-escaped keyword, so "a b&c" appears as "a b&amp;c" in the
        // markup; num=50 asks for 50 results per page.
        String result = String.format("<a href=\"http://www.google.co.jp/search?num=50&q=%1$s\" %2$s>%3$s</a>",
                encoded, target, TextUtils.htmlEncode(keyword));

        Intent data = new Intent();
        data.putExtra("text", result);

        // The result is set before finish, so the host returns RESULT_OK with the tag under
        // "text".
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}
