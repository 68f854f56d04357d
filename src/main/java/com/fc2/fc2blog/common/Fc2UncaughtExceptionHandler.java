/*
 * Replaces the message of an uncaught exception with one carrying device and locale details, then
 * hands the result to the handler that was installed before. It rebuilds the exception as its own
 * class through a public (String, Throwable) constructor when one exists, and otherwise as a
 * RuntimeException. In both cases the original exception is kept as the cause.
 */
package com.fc2.fc2blog.common;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Fc2UncaughtExceptionHandler  implements Thread.UncaughtExceptionHandler{

	private Thread.UncaughtExceptionHandler defUCH;
	/**
	 * Static and shared by every instance; until setClassName runs, it prints as null in the
	 * report.
	 */
	private static String className;
	private String localeInfo; 

	/**
	 * UncaughtExceptionHandlerの設定
	 * @param defUCH 以前に登録されたUncaughtExceptionHandler
	 */
	public Fc2UncaughtExceptionHandler(Context context, Thread.UncaughtExceptionHandler defUCH) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Captured once at construction, so a later locale change is not reflected in reports.
        localeInfo = "Lang:" + locale.getLanguage() + ", Country:" + locale.getCountry();
		// The previous handler is called for every exception, so it must not be null.
		this.defUCH = defUCH;
	}
	/**
	 * 未補足例外発生時の処理の書き換え
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// 発生した例外のクラスを取得
		Class<?> clazz = ex.getClass();
		Throwable ex2;
		
		// getConstructor finds only public constructors; a missing constructor and a failure
		// inside newInstance both fall through to the RuntimeException wrap.
		try {
			// 例外のクラスにあると思われる(String, Throwable)を引数に持つコンストラクタを取得する
			Constructor<?> cst = clazz.getConstructor(
					String.class,     //String型の引数を取る
					Throwable.class); //Throwable(Exceptionは継承元がThrowable)型の引数を取る
			// 例外を生成
			ex2 = (Throwable) cst.newInstance(getInfo(ex), ex);
		} catch (Exception e) {
			// 前述のコンストラクタがないような例外
			ex2 = new RuntimeException(getInfo(ex), ex);            
		}
		// 先に登録されていたUncaughtExceptionHandlerも実行
		defUCH.uncaughtException(thread, ex2);
	}

	/**
	 * 例外発生時の端末情報を取得する
	 * @return 例外発生時のデータ
	 */
	protected String getInfo(Throwable ex) {
		// For message x, the report starts with x, then a tab-indented line with the class name
		// and locale, then the fingerprint and model lines.
		return ex.getMessage() + 
				"\n\t" +
				className + ", " +
				getLocaleInfo() +
				"\n\t" + 
				"FINGERPRINT=" + Build.FINGERPRINT +
				"\n\t" +
				"MODEL=" + Build.MANUFACTURER + " " + Build.MODEL + "(" + Build.ID + ", " + Build.BOARD + ", " + Build.PRODUCT + ", " + Build.DEVICE + ") by " + Build.BRAND +
				"\n";
	}
	
	public static String getInfoFull() {
		return "\tCPU_ABI=" + Build.CPU_ABI +
				"\n\t" + 
				"DISPLAY=" + Build.DISPLAY +
				"\n\t" +
				"FINGERPRINT=" + Build.FINGERPRINT +
				"\n\t" + 
				"MODEL=" + Build.MANUFACTURER + " " + Build.MODEL + "(" + Build.ID + ", " + Build.BOARD + ", " + Build.PRODUCT + ", " + Build.DEVICE + ") by " + Build.BRAND +
				"\n\t" +
				"TAGS=" + Build.TAGS +
				"\n\t" +
				"TIME=" + new SimpleDateFormat("yyyy/MM/dd(E) HH:mm:ss.SSS").format(new Date(Build.TIME)) +
				"\n\t" +
				"TYPE=" + Build.TYPE +
				"\n\t" +
				"USER=" + Build.USER + "@" + Build.HOST +
				"\n\t" +
				"VERSION=" + Build.VERSION.CODENAME + ":Android " + Build.VERSION.RELEASE + "(" + Build.VERSION.INCREMENTAL + ") API Level " + Build.VERSION.SDK_INT +
				"\n";
	}
	
	protected String getLocaleInfo() {
		return localeInfo; 
	}
	
	public static void setClassName(String className) {
		Fc2UncaughtExceptionHandler.className = className;
	}
}
