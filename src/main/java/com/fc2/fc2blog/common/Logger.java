/*
 * Static debug-logging helpers that are all gated by LOG_ENABLE. The level methods tag each entry
 * with the caller's file and line, read from a fresh stack trace, and the two-argument forms split
 * long text through cut. The view methods dump lists, maps and preference files. writeSdLog builds
 * a timestamped name and hands off to writeSdRawLog, which creates LOGDIR with mkdir_p, adds a
 * caller header and indents text split on "><". setOnCrashLogSaving installs a default
 * uncaught-exception handler that writes getStackTraceString output through writeSdRawLog and then
 * passes the crash to the previous handler.
 */
package com.fc2.fc2blog.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.Thread.UncaughtExceptionHandler;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Logger {

	/**
	 * Master switch, false by default and public so other code can turn it on. The level, view,
	 * file-write and crash-handler methods check it first and do nothing, or return false, while
	 * it is off.
	 */
	public static boolean    LOG_ENABLE = false;
	private static final String CRASH_LOG  = "Crash.log";
	/**
	 * Resolved once, when the class loads. writeSdLog puts its files here, and writeSdRawLog
	 * creates this directory on every call, whatever path it is given.
	 */
	private static final String LOGDIR     = Environment.getExternalStorageDirectory().getPath()+"/debugDir/";
	private static final String BR         = System.getProperty("line.separator");


	private Logger() {}
	
	////////////////// Simple Log Outputs
	public final static void v(String msg) {
		if(LOG_ENABLE) Log.v(getTag(), msg);
	}
    public final static void d(String msg) {
		if(LOG_ENABLE) Log.d(getTag(), msg);
	}
    public final static void i(String msg) {
		if(LOG_ENABLE) Log.i(getTag(), msg);
	}
    public final static void w(String msg) {
		if(LOG_ENABLE) Log.w(getTag(), msg);
	}
    public final static void e(String msg) {
		if(LOG_ENABLE) Log.e(getTag(), msg);
	}
	/**
	 * Index 2 skips this method (0) and the one-argument level method that called it (1), so the
	 * tag names the file and line of the code that called v, d, i, w or e.
	 */
	private final static String getTag() {
    	StackTraceElement ste = (new Throwable()).getStackTrace()[2];
    	return ste.getFileName()+" : "+ste.getLineNumber();
    }


    ////////////////// Logs for each log level. Most of those methods cut long strings and output them in 3000-character chunks.
	public static void v(String tag, String message) {
		if(LOG_ENABLE) {
	    	StackTraceElement mySte = (new Throwable()).getStackTrace()[1];
	    	String tagName = mySte.getFileName()+":"+mySte.getLineNumber();
			Log.v(tagName, ""+message);
		}
	}
	/**
	 * When cut returns null, the message goes out in one call. Otherwise each chunk is logged in
	 * order under the same caller tag.
	 */
	public static void d(String tag, String message) {
		if(LOG_ENABLE) {
	    	StackTraceElement mySte = (new Throwable()).getStackTrace()[1];
	    	String tagName = mySte.getFileName()+":"+mySte.getLineNumber();
			ArrayList<String> msgs = null;
			msgs = cut(message);
			if(msgs == null) {
				Log.d(tagName, message);
			}else {
				for(String msg : msgs) {
					Log.d(tagName, msg);
				}
			}
		}
	}
	/**
	 * Returns null for 3000 characters or fewer, so callers log the text unchanged. For example,
	 * 7000 characters give pieces of 3000, 3000 and 1000, and 6000 give 3000 and 3000, because the
	 * loop stops once exactly 3000 remain.
	 */
	private static ArrayList<String> cut(String msg) {
		ArrayList<String> list = null;
		if(msg.length() > 3000) {
			list = new ArrayList<String>();
			while(msg.length() > 3000) {
				list.add(msg.substring(0, 3000));
				msg = msg.substring(3000);
			}
			list.add(msg);
		}
		return list;
	}
	public static void i(String tag, String message) {
		if(LOG_ENABLE) {
	    	StackTraceElement mySte = (new Throwable()).getStackTrace()[1];
	    	String tagName = mySte.getFileName()+":"+mySte.getLineNumber();
			ArrayList<String> msgs = null;
			msgs = cut(message);
			if(msgs == null) {
				Log.i(tagName, message);
			}else {
				for(String msg : msgs) {
					Log.i(tagName, msg);
				}
			}
		}
	}
	public static void w(String tag, String message) {
		if(LOG_ENABLE) {
	    	StackTraceElement mySte = (new Throwable()).getStackTrace()[1];
	    	String tagName = mySte.getFileName()+":"+mySte.getLineNumber();
			ArrayList<String> msgs = null;
			msgs = cut(message);
			if(msgs == null) {
				Log.w(tagName, message);
			}else {
				for(String msg : msgs) {
					Log.w(tagName, msg);
				}
			}
		}
	}
	public static void e(String tag, String message) {
		if(LOG_ENABLE) {
	    	StackTraceElement mySte = (new Throwable()).getStackTrace()[1];
	    	String tagName = mySte.getFileName()+":"+mySte.getLineNumber();
			ArrayList<String> msgs = null;
			msgs = cut(message);
			if(msgs == null) {
				Log.e(tagName, message);
			}else {
				for(String msg : msgs) {
					Log.e(tagName, msg);
				}
			}
		}
	}
	public static void e(String tag, String message, Throwable tr) {
		if(LOG_ENABLE) {
	    	StackTraceElement mySte = (new Throwable()).getStackTrace()[1];
	    	String tagName = "(" + android.os.Process.myTid() + ") " + mySte.getMethodName() + " ("+mySte.getFileName()+":"+mySte.getLineNumber()+")";
			ArrayList<String> msgs = null;
			msgs = cut(message);
			if(msgs == null) {
				Log.e(tagName, message, tr);
			}else {
				for(String msg : msgs) {
					Log.e(tagName, msg);
				}
				// When the message was chunked, the pieces are logged without the throwable and
				// one final empty-message entry carries it, so the stack trace appears once, after
				// the text.
				Log.e(tagName, "", tr);
			}
		}
	}


	////////////////// Confirmation logs.
	
	public static void viewArrayList(String tag, ArrayList<String> arrList) {
		if(LOG_ENABLE) {
	    	StackTraceElement mySte = (new Throwable()).getStackTrace()[1];
	    	String tagName = "(" + android.os.Process.myTid() + ") " + mySte.getMethodName() + " ("+mySte.getFileName()+":"+mySte.getLineNumber()+")";
	    	if(arrList == null) {
	    		Log.w(tagName, "ArrayList == null");
	    		return;
	    	}
	    	Log.i(tagName, "list size = "+arrList.size());
	        for(Iterator<String> iterator = arrList.iterator(); iterator.hasNext();)
	        {
	            String msg = iterator.next();
	            Log.i(tagName, ""+msg);
	        }
		}
	}
	public static void viewHashMap(String tag, Map<String, Object> map) {
		if(LOG_ENABLE) {
	    	StackTraceElement mySte = (new Throwable()).getStackTrace()[1];
	    	String tagName = "(" + android.os.Process.myTid() + ") " + mySte.getMethodName() + " ("+mySte.getFileName()+":"+mySte.getLineNumber()+")";
	    	if(map == null) {
	    		Log.w(tagName, "Map == NULL");
	    	}else {
	    		Log.i(tagName, "Map size = "+map.size());
	    		Set<String> set = map.keySet();
			    Iterator<String> iterator = set.iterator();
	    		while(iterator.hasNext()){
	    		    Object obj_key = iterator.next();
	    		    Log.i(tagName, obj_key + " = " + map.get(obj_key));
	    		}
	    	}
		}
	}

	/**
	 * Reads every entry through getAll. Strings, numbers and booleans are printed, and any other
	 * stored type, such as a string set, is logged as a warning with ??? in place of its value.
	 */
	public static void viewSharedPreferencesFile(Context context, String filename ) {
		if(LOG_ENABLE) {
	    	StackTraceElement mySte = (new Throwable()).getStackTrace()[1];
	    	String tagName = "(" + android.os.Process.myTid() + ") " + mySte.getMethodName() + " ("+mySte.getFileName()+":"+mySte.getLineNumber()+")";
	    	
	    	SharedPreferences pref = context.getSharedPreferences(filename,Context.MODE_PRIVATE);
	    	@SuppressWarnings("unchecked")
			Map<String, Object> allMap = (Map<String, Object>)pref.getAll();
			
			int size = allMap.size();
			Log.i(tagName, filename + " content size = " + size);
			if(size <= 0) {
				return;
			}
			for(String key : allMap.keySet()) {
				Object obj = allMap.get(key);
				if(obj instanceof String || obj instanceof Number || obj instanceof Boolean) {
					Log.i(tagName, key + " = " + obj);
				}else {
					Log.w(tagName, key + " = ???");
				}
			}
		}
	}

	/**
	 * Builds a name of the form LOGDIR + "blog_" + yyyy-MM-dd_HH-mm-ss-SSS + "_" + filename, so
	 * calls made in different milliseconds get separate files, and returns writeSdRawLog's result.
	 */
	public static boolean writeSdLog(String filename, String outdata, String encType) {
		boolean rtn = false;
		if(Logger.LOG_ENABLE) {
	    	Log.i("", "writeSdLog() start");
			String SDFILE;
			DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS");
			Date date = new Date(); 
			SDFILE = LOGDIR + "blog_" + dfm.format(date) + "_" + filename;
			return writeSdRawLog(SDFILE,outdata,encType);
		}
		return rtn;
	}
	
	
	/**
	 * Appends UTF-8 text to the given path and returns true only when the open, write and flush
	 * succeed. A directory or open failure is logged with its step number before returning false.
	 */
	public static boolean writeSdRawLog(String filename, String outdata, String encType) {
		boolean rtn = false;
		if(LOG_ENABLE) {
	    	Log.i("", "writeSdLog() start");
			String SDFILE;
			BufferedWriter bw;
			SDFILE = filename;
			DateFormat dfm = new SimpleDateFormat("yyyy/MM/dd/(E) HH:mm:ss.SSS");
			Date date = new Date(); 
	    	// Index 1 is the direct caller, so text written through writeSdLog or the crash
	    	// handler names those methods rather than the code that started the write.
	    	StackTraceElement mySte = (new Throwable()).getStackTrace()[1];
	    	String tagName = "(" + android.os.Process.myTid() + ") " + mySte.getMethodName() + " ("+mySte.getFileName()+":"+mySte.getLineNumber()+")";
	    	outdata = tagName + BR + outdata;
			try {
				try {
					// Only LOGDIR is created here, so a caller writing elsewhere must create its
					// own directory first, as the crash handler does.
					Logger.mkdir_p(LOGDIR);
				}catch (IOException e) {
					Log.e(tagName, "writeSdLog() Failure 1");
					return false;
				}
				FileOutputStream file = new FileOutputStream(SDFILE,true);
				bw = new BufferedWriter(new OutputStreamWriter(file,"UTF-8"));
			}catch (UnsupportedEncodingException e) {
				Log.e(tagName, "writeSdLog() Failure 2");
				return false;
			}catch (FileNotFoundException e) {
				Log.e(tagName, "writeSdLog() Failure 3,"+SDFILE);
				return false;
			}
			
			// Split on "><" and indent each tag to pretty-print XML-like content
			try {
				bw.append("<!-- "+dfm.format(date) + " -->\n");
				String[] datas = outdata.split("><");
				int index = 0;
				// tabCnt starts at -1 so that the first opening tag after the root brings it to 0.
				// For example, "<r><a>1</a></r>" splits into "<r", "a>1</a" and "/r>", and is
				// written as "<r>", then a tab plus "<a>1</a>", then "</r>". The split removed the
				// "<" and ">" between pieces, so they are added back; only the last piece ends
				// with a plain newline.
				int tabCnt = -1;
				int i;
				for (String data : datas) {
					index++;
					if(index > 1) {
						// A piece without "/" is an opening tag and deepens the indent. A piece
						// with "/" not at its start gets one extra tab. A piece starting with "/"
						// is indented and then pops one level, but only while the depth is above
						// 0.
						if(data.contains("/")==false) tabCnt++;
						for(i=0;i<tabCnt;i++) {
							bw.append("\t");
						}
						if(data.startsWith("/")==false&&data.contains("/")==true) bw.append("\t");
						bw.append("<");
						if(data.startsWith("/")==true&&tabCnt>0) tabCnt--;
					}
					bw.append(data);
					if(index<datas.length) bw.append(">\n"); else bw.append("\n");
				}
				bw.flush();
			} catch (IOException e) {
				// Write errors are printed and reported as a failure.
				e.printStackTrace();
				return false;
			} finally {
				try {
					if ( bw != null ) {
						bw.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	    	Log.i(tagName, "writeSdLog() SUCCESS    file > "+SDFILE);
	    	rtn = true;
		}
		return rtn;
	}

	


	/**
	 * Returns true when it created the directory and any parents, and false when the directory
	 * already existed. It throws IOException when mkdirs fails or when the path exists but is not
	 * a directory.
	 */
	private static boolean mkdir_p(File dir) throws IOException {

	    if (!dir.exists()) {
	        if (!dir.mkdirs())
	            throw new IOException("File.mkdirs() failed.");
	        else
	            return true;
	    } else {
	        if (!dir.isDirectory())
	            throw new IOException("Cannot create path. "
	                                  + dir.toString()
	                                  + " already exists and is not a directory.");
	        else
	            return false;
	    }
	}

	private static boolean mkdir_p(String path) throws IOException {
	    return mkdir_p( new File(path) );
	}
	
	/**
	 * Installs only if LOG_ENABLE is on at call time, and the locale text is captured now rather
	 * than at crash time. On a crash, the handler creates its directory and writes a file named
	 * with a yyyy-MM-dd_HH-mm-ss-SSS_ prefix plus Crash.log. It then forwards the crash to the
	 * previous default handler. An IOException from creating the directory skips the file but not
	 * the forwarding.
	 */
	public static void setOnCrashLogSaving(final Context context) {
		if(LOG_ENABLE) {
		    Configuration config = context.getResources().getConfiguration();
		    final String localeInfo = "Lang:"+ config.locale.getLanguage()+", Country:"+config.locale.getCountry();
		    final UncaughtExceptionHandler defUCH = Thread.getDefaultUncaughtExceptionHandler();  //defaultのUncaughtExceptionHandlerを退避
		  
		    Thread.setDefaultUncaughtExceptionHandler( new UncaughtExceptionHandler() {  
		        public void uncaughtException(Thread thread, Throwable ex) { // ハンドラーのメソッド内で、状態を記録
		        	String dir = Environment.getExternalStorageDirectory().getPath()+"/fc2blog/";
			    	Logger.d("", "########### uncaughtException, dir="+dir);
			    	try {
				    	Logger.mkdir_p(dir);
						String name = thread.getName();  
						long id = thread.getId();
						String lf1 = BR;
						String lf2 = BR;
						String status = localeInfo;
						String lf3 = BR;
						String lf4 = BR;
						String stackTrace = getStackTraceString(ex);  
				        DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS_");
						Date date = new Date(); 
				        String filename = dir + dfm.format(date) + CRASH_LOG;
				    	Logger.d("", "########### uncaughtException, filename="+filename);
						writeSdRawLog(filename, 
							"Thread - " + name + "(" + id + ")" + lf1 + lf2
							+ status +lf3 + lf4 + stackTrace, null);
			    	} catch (IOException e) {
			    		e.printStackTrace();
			    	}
		            defUCH.uncaughtException(thread, ex);  //defaultのUncaughtExceptionHandlerに例外を渡す
		        }
		    } );
		}
	}
	
	
	/**
	 * Each throwable in the cause chain adds a section. The section holds a dashed line, an
	 * optional CAUSE line, toString, a blank line and one tab-indented line per frame. null
	 * returns an empty string, which also ends the recursion.
	 */
	public static String getStackTraceString( Throwable ex ) {
        StringBuilder sb = new StringBuilder();
		if( ex != null ) {
			sb.append("--------------------------------");
			sb.append(BR);
			String msg = ex.getMessage();
			if(msg != null) {
				Log.e("", "saveClashLog() pre Message = "+msg);
				// These Log.e calls run whether or not LOG_ENABLE is on. Pattern.compile treats
				// each "." as any character, and every match in the message is replaced with the
				// underscored form.
				Pattern p = Pattern.compile("com.fc2.fc2blog");
			    Matcher m = p.matcher(msg);
				msg = m.replaceAll("com_fc2_fc2blog");
				Log.e("", "saveClashLog() aft Message = "+msg);
				sb.append("CAUSE : " + msg);
				sb.append(BR);
				sb.append(BR);
			}
			sb.append(ex.toString());
            sb.append(BR);
            sb.append(BR);
            for ( StackTraceElement s: ex.getStackTrace() ) {
                sb.append( "\t" );
                sb.append( s.toString() );
                sb.append(BR);
            }
            sb.append( getStackTraceString( ex.getCause() ) );
        }
        return sb.toString();
    }
	
	
}
