/*
 * Base tab screen that builds tab indicator views and hooks into app-wide error handling and the
 * shared loading dialog. Each builder wraps one child, either a bold text label or a raw-resource
 * image, in a horizontal LinearLayout padded left and right by the given pixel values. onStart
 * records the runtime subclass name for the uncaught exception handler. onPause closes any loading
 * dialog still shown through CommonUtils.
 */
package com.fc2.fc2blog.common;

import android.app.TabActivity;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.io.IOException;
import java.io.InputStream;

public class CommonTabActivity extends TabActivity
{
  @Override
  protected void onStart() {
      super.onStart();
      // 未キャッチエラー発生時に参照するクラス名を登録
      Fc2UncaughtExceptionHandler.setClassName(this.getClass().getName());
  } // END protected void onStart()

  /**
   * Builds a text tab whose label fills the container in both directions. setTextSize and
   * setTypeface come after setTextAppearance, so the 12 sp size and the bold face override
   * whatever the style sets.
   */
  protected LinearLayout makeTabBtnLayout(int padLeft, int padRight, int title_id, int text_typeface_id, int object_back_color_id)
  {
    Logger.d("", "makeTabBtnLayout(" + padLeft + ", " + padRight + ",,,) called");

    LinearLayout object_title_text = new LinearLayout(this);

    object_title_text.setPadding(padLeft, 0, padRight, 0);
    object_title_text.setGravity(Gravity.CENTER);

    TextView text = new TextView(this);

    text.setText(title_id);
    text.setTextAppearance(this, text_typeface_id);
    text.setTextSize(12);
    text.setTypeface(Typeface.DEFAULT_BOLD);
    text.setGravity(Gravity.CENTER);
    text.setBackgroundResource(object_back_color_id);

    LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

    object_title_text.addView(text, layoutParam);

    return object_title_text;

  }  // END -- LinearLayout makeTabBtnLayout( int padLeft, int padRight, int title_id, int text_typeface_id, int object_back_color_id )

  /**
   * Same as makeTabBtnLayout, except the label wraps its content and the container centres it only
   * vertically, so the label sits at the start edge after padLeft.
   */
  protected LinearLayout makeTabBtnLayoutWC(int padLeft, int padRight, int title_id, int text_typeface_id, int object_back_color_id)
  {
    Logger.d("", "makeTabBtnLayout(" + padLeft + ", " + padRight + ",,,) called");

    LinearLayout object_title_text = new LinearLayout(this);

    object_title_text.setPadding(padLeft, 0, padRight, 0);
    object_title_text.setGravity(Gravity.CENTER_VERTICAL);

    TextView text = new TextView(this);

    text.setText(title_id);
    text.setTextAppearance(this, text_typeface_id);
    text.setTextSize(12);
    text.setTypeface(Typeface.DEFAULT_BOLD);
    text.setGravity(Gravity.CENTER);
    text.setBackgroundResource(object_back_color_id);

    LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    object_title_text.addView(text, layoutParam);

    return object_title_text;

  }  // END -- LinearLayout makeTabBtnLayoutWC( int padLeft, int padRight, int title_id, int text_typeface_id, int object_back_color_id )

  /**
   * IMG_id must name a raw resource whose bytes BitmapFactory can decode. If decoding yields no
   * bitmap, the ImageView shows only its background.
   */
  protected LinearLayout makeTabImgBtnLayoutWC(int padLeft, int padRight, int IMG_id, int object_back_color_id)
  {
    Logger.d("", "makeTabBtnLayout(" + padLeft + ", " + padRight + ",,,) called");

    LinearLayout object_title_iv = new LinearLayout(this);

    object_title_iv.setPadding(padLeft, 0, padRight, 0);
    object_title_iv.setGravity(Gravity.CENTER_VERTICAL);

    ImageView iv = new ImageView(this);

    InputStream is = getResources().openRawResource(IMG_id);
    try {
      iv.setImageBitmap(BitmapFactory.decodeStream(is));
    } finally {
      // The stream is closed even if decoding throws, and an exception while closing is ignored.
      try { is.close(); } catch (IOException e) { }
    }

    iv.setBackgroundResource(object_back_color_id);

    LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    object_title_iv.addView(iv, layoutParam);

    return object_title_iv;

  }  // END -- LinearLayout makeTabImgBtnLayoutWC( int padLeft, int padRight, int IMG_id, int object_back_color_id )


  /**
   * Closes the shared loading dialog so it is not left showing once this screen is paused.
   */
  @Override
  protected void onPause() {
    super.onPause();
    CommonUtils.dismissLoadingDialog();
  }


}
