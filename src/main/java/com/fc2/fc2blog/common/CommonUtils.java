/*
 * Static helpers shared by the screens: dialogs, connectivity and storage checks, locale and
 * device strings, date and state formatting, touch geometry, custom toasts, and conversion of
 * editor markup into HTML. A single static loading dialog is kept in progressdialog. Each show
 * call first dismisses the previous one, and dismissLoadingDialog clears it, so at most one
 * loading dialog is referenced at a time. The yes/no dialogs report clicks by casting the owning
 * activity to DialogYesNoCancelInterface, so that activity must implement it. The dialog and toast
 * methods build views, so they must run on the UI thread.
 */
package com.fc2.fc2blog.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.FloatMath;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.callback.DialogYesNoCancelInterface;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * アプリ全体に関する、共通部品<br>
 */
public class CommonUtils
{

  /**
   * Holds the one loading dialog currently referenced, or null. It is static so that any screen's
   * onPause can close a dialog opened by another call.
   */
  private            static Dialog                    progressdialog = null;
  private static DialogInterface.OnCancelListener progressOnCancelListener = null;

  /**
   * Private so the class is used only through its static methods.
   */
  private CommonUtils()
  {
  }

  /**
   * ロード用ダイアログの表示
   */
  public static void showLoadingDialog(String message, Context context)
  {
      // 表示されている場合はいったん消す
      dismissLoadingDialog();

      // context must be an Activity, or this cast throws ClassCastException. A finishing activity
      // gets no dialog, and progressdialog then stays null because it was just cleared.
      Activity parent = (Activity) context;
      if (!parent.isFinishing())
      {
        // ロードの表示
        progressdialog = new Dialog(context,R.style.Theme_OriginalDialog);
        progressdialog.setContentView(R.layout.dialog_progress);
        // メッセージの表示
        TextView msg = (TextView)progressdialog.findViewById(R.id.msg);
        msg.setText(message);
        progressdialog.setOnCancelListener(progressOnCancelListener);
  
        progressdialog.show();
      }
  }

  /**
   * ロード用ダイアログの表示
   */
  public static void showLoadingDialogWithoutProgressBar(String message, Context context)
  {
      // 表示されている場合はいったん消す
      dismissLoadingDialog();

      Activity parent = (Activity) context;
      if (!parent.isFinishing())
      {
      // ロードの表示
      progressdialog = new Dialog(context,R.style.Theme_OriginalDialog);
          // Uses the layout without the progress bar. Unlike showLoadingDialog, no message text is
          // set here.
          progressdialog.setContentView(R.layout.dialog_progress_no_bar);
          progressdialog.setOnCancelListener(progressOnCancelListener);

          progressdialog.show();
      }
  }
  /**
   * ロード用ダイアログを消す
   */
  public static boolean dismissLoadingDialog()
  {
    // Returns true only when a dialog was referenced and has now been dismissed; false means there
    // was nothing to close.
    boolean ret = true;
    if(progressdialog != null)
    {
      progressdialog.dismiss();
      progressdialog = null;
    }
    else
      ret = false;
    return ret;
  }

  //----------------------------------------------------------------------------
  /**
   * アラートダイアログの表示
   * @param message
   * @param activity
   */
  public static void showAlertDialog(String message, Activity activity)
  {
    // Nothing is shown for a finishing activity. The shared dialog_ycn layout has three buttons.
    // The negative and neutral ones are hidden, so only the positive one remains, and it just
    // closes the dialog.
    if (!activity.isFinishing())
    {
      // アラートダイアログの表示
      final Dialog dialog = new Dialog(activity,R.style.Theme_OriginalDialog);
      dialog.setContentView(R.layout.dialog_ycn);
      // タイトル
      TextView tv = (TextView)dialog.findViewById(R.id.title);
      tv.setText(activity.getString(R.string.notice));
      TextView mv = (TextView)dialog.findViewById(R.id.message);
      mv.setText(message);
      // ボタン
      View positive   = dialog.findViewById(R.id.positive);
      View negative   = dialog.findViewById(R.id.negative);
      View neutral    = dialog.findViewById(R.id.neutral);
      negative.setVisibility(View.GONE);
      neutral.setVisibility(View.GONE);
      positive.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
          }
      });
      
      dialog.show();
    }
  }

  /**
   * アラートダイアログの表示
   * @param message
   * @param activity
   * @param _buttonTitle
   */
  public static void showAlertDialog(String message, final Activity activity, String _buttonTitle )
  {
    // Like the two-argument version, but the single button shows _buttonTitle. After closing the
    // dialog it also finishes the activity, so acknowledging the message also leaves the screen.
    if (!activity.isFinishing())
    {
      // アラートダイアログの表示
      final Dialog dialog = new Dialog(activity,R.style.Theme_OriginalDialog);
      dialog.setContentView(R.layout.dialog_ycn);
      // タイトル
      TextView tv = (TextView)dialog.findViewById(R.id.title);
      tv.setText(activity.getString(R.string.notice));
      TextView mv = (TextView)dialog.findViewById(R.id.message);
      mv.setText(message);
      // ボタン
      View positive   = dialog.findViewById(R.id.positive);
      ((Button) positive).setText(_buttonTitle);
      View negative   = dialog.findViewById(R.id.negative);
      View neutral    = dialog.findViewById(R.id.neutral);
      negative.setVisibility(View.GONE);
      neutral.setVisibility(View.GONE);
      positive.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
            activity.finish();
          }
      });
      dialog.show();
    }
  } // END -- public static void showAlertDialog( String message, final Activity activity, String _buttonTitle )

  /**
   * アラートダイアログ( タイトル付きバージョン )
   * @param title
   * @param message
   * @param activity
   */
  public static Dialog getAlertDialog(String title, String message, Activity activity)
  {
    // Builds the dialog without showing it, so the caller can change it first. A null title falls
    // back to the notice string. There is no isFinishing check here.
    final Dialog dialog = new Dialog(activity,R.style.Theme_OriginalDialog);
    dialog.setContentView(R.layout.dialog_ycn);
    // タイトル
    TextView tv = (TextView)dialog.findViewById(R.id.title);
    if(title != null)
      tv.setText(title);
    else
      tv.setText(R.string.notice);
    TextView mv = (TextView)dialog.findViewById(R.id.message);
    mv.setText(message);
    // ボタン
    View positive   = dialog.findViewById(R.id.positive);
    View negative   = dialog.findViewById(R.id.negative);
    View neutral    = dialog.findViewById(R.id.neutral);
    negative.setVisibility(View.GONE);
    neutral.setVisibility(View.GONE);
    positive.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
    });

    return dialog;
  }
  /**
   * アラートダイアログ( タイトル付きバージョン )
   * @param title
   * @param message
   * @param activity
   */
  public static void showAlertDialog(String title, String message, Activity activity)
  {
    // Shows the result of getAlertDialog directly; unlike the overloads above, it does not check
    // isFinishing first.
    Dialog dialog = getAlertDialog( title, message, activity );    
    dialog.show();
  }

  //----------------------------------------------------------------------------
  /**
   * yes/noダイアログの表示
   * @param title
   * @param _mesId
   * @param activity
   */
  public static void showYesNoDialog(String title, int _mesId, Activity activity)
  {

    // _mesId is both the message text and the value passed to positiveProcess or negativeProcess,
    // so one activity can tell which question was answered. The cast to DialogYesNoCancelInterface
    // happens only on click, so an activity that does not implement it fails at that point.
    if (!activity.isFinishing())
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      if(title != null)
        builder.setTitle(title);
      builder.setMessage(activity.getText(_mesId));
      builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          ((DialogYesNoCancelInterface)activity).positiveProcess(_mesId);
          dialog.dismiss();
        }
      });

      builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          ((DialogYesNoCancelInterface)activity).negativeProcess(_mesId);
          dialog.dismiss();
        }
      });

      AlertDialog dialog = builder.create();
      dialog.setOwnerActivity(activity);
      dialog.show();
    }

  }

  //----------------------------------------------------------------------------
  /**
   * yes/no/cancelダイアログの表示
   * @param title
   * @param _mesId
   * @param activity
   */
  public static void showYesNoCancelDialog(String title, int _mesId, Activity activity)
  {

    // Same flow as showYesNoDialog, with a third Cancel button in the neutral slot that calls
    // neutralProcess with the same _mesId.
    if (!activity.isFinishing())
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      if(title != null)
        builder.setTitle(title);
      builder.setMessage(activity.getText(_mesId));
      builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          ((DialogYesNoCancelInterface)activity).positiveProcess(_mesId);
          dialog.dismiss();
        }
      });

      builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          ((DialogYesNoCancelInterface)activity).neutralProcess(_mesId);
          dialog.dismiss();
        }
      });

      builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          ((DialogYesNoCancelInterface)activity).negativeProcess(_mesId);
          dialog.dismiss();
        }
      });

      AlertDialog dialog = builder.create();
      dialog.setOwnerActivity(activity);
      dialog.show();
    }

  }

  /**
   * ネットワークにつながっているかどうかのチェック
   * @param context
   * @return
   */
  public static boolean isNetworlConnected(Context context)
  {
    ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // getActiveNetworkInfo returns null when there is no default network, which counts as not
    // connected.
    NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
    return (networkInfo != null && networkInfo.isConnected());
  }

  //----------------------------------------------------------------------------
  public static void onClickAdvertisements(Activity act, View view){
    
  }

  /**
   * SDカードが書き込み可能かどうかの判定を行う
   * @return SDカードが書き込み可能な場合はtrueを返す
   */
  public static boolean isSdCardWriteable() {
    boolean retVal = false;
    String status = Environment.getExternalStorageState();
    // Only MEDIA_MOUNTED counts. A card that is mounted read-only, unmounted or absent gives
    // false.
    if (status.equals(Environment.MEDIA_MOUNTED))   // SDカードへの書き込み可
      retVal = true;
    else
      retVal = false;
    return retVal;
  }
  /**
   * アクセスした端末が使用している言語コードを取得
   * @param context
   */
  public static String getLangCode( Context context )
  {
    // Maps the device language to a short code and defaults to "en" for any language not listed.
    // Two codes differ from the locale's: "ja" becomes "jp" and "in" becomes "id". For Chinese,
    // only the CN and TW countries are mapped, so zh_HK, for example, stays "en".
    String retCode = "en";

    Locale locale = context.getResources().getConfiguration().locale;

    String getLanguage = locale.getLanguage();
    if (getLanguage.equals("ja")){
    retCode = "jp";
    } else if (getLanguage.equals("ko")){
      retCode = "ko";
    } else if (getLanguage.equals("de")){
      retCode = "de";
    } else if (getLanguage.equals("es")){
      retCode = "es";
    } else if (getLanguage.equals("fr")){
      retCode = "fr";
    } else if (getLanguage.equals("pt")){
      retCode = "pt";
    } else if (getLanguage.equals("in")){
      retCode = "id";
    } else if (getLanguage.equals("zh")){
      String getCountry = locale.getCountry();
      if (getCountry.equals("CN")){
        retCode = "cn";
      } else if (getCountry.equals("TW")){
        retCode = "tw";
      }
    }
    return ( retCode );

  }


  /**
   * ミリ秒から日時（時分秒付き）に変換する
   * @param timeInMillis
   * @return
   */
  public static String ConvertMsToDate(long timeInMillis){
    // Formats in the device's default time zone with 24-hour time; for example, 0 ms gives
    // "1970/01/01 00:00:00" when that zone is UTC. A new SimpleDateFormat is made per call because
    // that class is not thread-safe.
    DateFormat dfm = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    // 第1引数にlong型を指定する
    Date date = new Date(timeInMillis);
    String ret = dfm.format(date);

    return ret;
  }

  /**
   * 状態を文字列に変換する
   * 
   * @param pubState
   * @param context
   * @return
   */
  public static String convertStateProperty(String pubState, Context context){
    // Maps a one-letter publish state to a string resource: "y" to entrylistadapter_open, "n" to
    // _draft, "l" to _period, "f" to _reserve, and any other non-null value to _unclear. A null
    // state returns null.
    if (pubState == null){
      return null;
    } else if (pubState.equals("y")){
      return context.getString(R.string.entrylistadapter_open);
    } else if (pubState.equals("n")){
      return context.getString(R.string.entrylistadapter_draft);
    } else if (pubState.equals("l")){
      return context.getString(R.string.entrylistadapter_period);
    } else if (pubState.equals("f")){
      return context.getString(R.string.entrylistadapter_reserve);
    } else {
      return context.getString(R.string.entrylistadapter_unclear);
    }
  }
  
  ///////////////////////////////////////////////////////////////////////////////////////////
  /**
   * ２点をタッチしたときの再タッチのときの拡大縮小の比率の計算<br>
   */
  public static float spacing(float x, float y) {
    // Returns the length of the vector (x, y), such as the distance between two touch points given
    // their x and y differences: 3 and 4 give 5.
    return FloatMath.sqrt(x * x + y * y);
  }
  /**
   * Returns the direction of (x, y) in whole degrees from 0 to 360. atan2 gives -π to π; the
   * degree value is truncated toward zero and then shifted by 180. So (1, 0) gives 180, (0, 1)
   * gives 270 and (-1, 0) gives 360.
   */
  public static int angling(float x, float y) {
    double rad = Math.atan2(y, x); 
    int deg = (int) (rad * 180 / Math.PI) + 180;
    return deg;
  }  

  /**
   * Android SDKのバージョン等の情報を取得する
   * @return デバイスなどの情報を返す
   */
  public static String getDeviceInfo()
  {
      // Builds one line of the form "Android <release>(<incremental>) / API Level <sdk> -
      // <manufacturer> <model>(<id>, <board>, <product>, <device>) by <brand>".
      String info = "Android " + android.os.Build.VERSION.RELEASE+"("+android.os.Build.VERSION.INCREMENTAL+")"
                       + " / API Level " + android.os.Build.VERSION.SDK_INT
                       + " - " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL
                          + "("+android.os.Build.ID+", " + android.os.Build.BOARD+", "+android.os.Build.PRODUCT+", "+android.os.Build.DEVICE+")"
                          +" by "+android.os.Build.BRAND;
      return info;
  }

  /**
   * 表示用バージョンを取得します
   * @param context
   * @return
   */
  public static String getVersionName(final Context context) {
      // Starts with a fixed app label. The "：" separator and versionName are appended only when
      // the package lookup succeeds, so on NameNotFoundException the label alone is returned.
      final StringBuilder versionName = new StringBuilder("FC2Blog(Android)");
      try {
          final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                  PackageManager.GET_META_DATA);
          versionName.append("：");
          versionName.append(packageInfo.versionName);
      } catch (final PackageManager.NameNotFoundException e) {
      }
      return versionName.toString();
  }

  /**
   * 編集画面テキストボックスのエモジを画像タグに変換する
   */
  public static String commentEmoziToUrl(String comment){
      
      // Matches a marker with one word character and a run of digits, for example letter a and
      // number 12, and turns it into an img tag whose path uses those two values. Each pass
      // replaces the first match and rescans the new string until none remain. comment must not be
      // null.
      Pattern p = Pattern.compile("\\[絵文字:([\\w])-([\\d]+)\\]");
      String urlEmozi = comment;

      Matcher matcher = p.matcher(urlEmozi);

      while (matcher.find()) {
          urlEmozi = matcher.replaceFirst("<img src=\"http://blog-imgs-1.fc2.com/image/" + matcher.group(1) + "/" + matcher.group(2) + ".gif\"  class=\"emoji\" style=\"border:none;\" />");
          matcher = p.matcher(urlEmozi);
      }

      return urlEmozi;
  }

  /**
   * 編集画面テキストボックスのエモジを画像タグに変換する
   */
  public static String commentEmoziToUrlEng(String comment){
      
      // English form of commentEmoziToUrl: it matches the "[emoji:" marker with the same rules and
      // produces the same output.
      Pattern p = Pattern.compile("\\[emoji:([\\w])-([\\d]+)\\]");
      String urlEmozi = comment;

      Matcher matcher = p.matcher(urlEmozi);

      while (matcher.find()) {
          urlEmozi = matcher.replaceFirst("<img src=\"http://blog-imgs-1.fc2.com/image/" + matcher.group(1) + "/" + matcher.group(2) + ".gif\"  class=\"emoji\" style=\"border:none;\" />");
          matcher = p.matcher(urlEmozi);
      }

      return urlEmozi;
  }


  /**
   * 編集画面テキストボックスの文字色タグをスパンのスタイルに変換
   */
  public static String commentColorToUrl(String comment){
      
      // Turns a colour marker holding a hex value, such as ff0000, into an opening span with
      // color:#ff0000. Each pass replaces the first match and rescans; no closing tag is added
      // here.
      Pattern p = Pattern.compile("\\[色:([0-9a-fA-F]+)\\]");
      String urlEmozi = comment;

      Matcher matcher = p.matcher(urlEmozi);

      while (matcher.find()) {
          urlEmozi = matcher.replaceFirst("<span style=\"color:#" + matcher.group(1) + "\">");
          matcher = p.matcher(urlEmozi);
      }
      return urlEmozi;
  }

  /**
   * 編集画面テキストボックスの文字色タグをスパンのスタイルに変換
   */
  public static String commentColorToUrlEng(String comment){
      
      // English form of commentColorToUrl, matching the "[color:" marker.
      Pattern p = Pattern.compile("\\[color:([0-9a-fA-F]+)\\]");
      String urlEmozi = comment;

      Matcher matcher = p.matcher(urlEmozi);

      while (matcher.find()) {
          urlEmozi = matcher.replaceFirst("<span style=\"color:#" + matcher.group(1) + "\">");
          matcher = p.matcher(urlEmozi);
      } 

      return urlEmozi;
  }

  /**
   * 情報取得<br>
   * 通知独自のレイアウトを指定<br>
   * @param icon
   * @param title
   * @param msgId
   * @return
   */
  public static Toast getToast(Activity activity, int icon, String title, int msgId) {
    // Inflates the custom toast layout and fills its three views with the icon, the title and the
    // string for msgId. The toast is returned unshown with a long duration, so the caller must
    // call show.
    LayoutInflater inflater = activity.getLayoutInflater();
    View layout = inflater.inflate(R.layout.toast_save_image,(ViewGroup) activity.findViewById(R.id.toast_layout));
    
    ImageView image = (ImageView) layout.findViewById(R.id.icon);
    image.setImageResource(icon);
    TextView label = (TextView)layout.findViewById(R.id.save);
    label.setText(title);
    
    TextView text = (TextView) layout.findViewById(R.id.path);
    String msg = activity.getString(msgId);
    if (msg == null) msg = activity.getString(R.string.commonutils_alert_error);
    text.setText(msg);
    Toast toast = new Toast(activity);
    toast.setDuration(Toast.LENGTH_LONG);
    toast.setView(layout);
    return toast;
  } 
  
  /**
   * Same as the resource-id version, but takes the message text directly; a null msg is replaced
   * by the generic error string.
   */
  public static Toast getToast(Activity activity, int icon, String title, String msg) {
    LayoutInflater inflater = activity.getLayoutInflater();
    View layout = inflater.inflate(R.layout.toast_save_image,(ViewGroup) activity.findViewById(R.id.toast_layout));
    
    ImageView image = (ImageView) layout.findViewById(R.id.icon);
    image.setImageResource(icon);
    TextView label = (TextView)layout.findViewById(R.id.save);
    label.setText(title);
    
    TextView text = (TextView) layout.findViewById(R.id.path);
    text.setText(msg == null?activity.getString(R.string.commonutils_alert_error):msg);
    Toast toast = new Toast(activity);
    toast.setDuration(Toast.LENGTH_LONG);
    toast.setView(layout);
    return toast;
  }

  public static boolean isSDCardFreeSpaceAvailable() {
    boolean rtn = true;
    // Devices whose lower-cased manufacturer string contains the skipped substring always report
    // space as available.
    String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
    if (!manufacturer.contains("fujitsu")){   // fujitsu端末無視
      StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
      // Casting to long before multiplying keeps the byte count from overflowing int. Dividing by
      // 1048576 gives whole MiB, truncated. For example, 700 free 4096-byte blocks are 2,867,200
      // bytes, which gives 2 and therefore false.
      long mbAvailable = ((long) stat.getBlockSize() * (long) stat.getFreeBlocks()) / 1048576;
      if (mbAvailable <= 2)
        rtn = false;
      else
        rtn = true;
    }
    return rtn;
  }
}
