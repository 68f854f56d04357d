/*
 * Holds constants and shared static state for the OpenGL ES 2.0 filter renderer, plus small
 * helpers around GLES20 and the runtime. The selected filter, selected texture and dialog flag are
 * process-wide static fields that any caller can set and that terminate resets. isCheckGPU matches
 * the GPU name strings against the renderer string, and the GLES20 queries must run on a thread
 * with a current GL context. The debug flag decides whether checkGlError and memUse do any work.
 */
package com.fc2.fc2blog.data.filter.opengl;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

/**
 * OpenGLで使用する共通定義の集まりです
 */
public class GLCommon {

    /** 最大レイヤー数 */
    public static final int LAYER_MAX = 4;

    /** OPENGLのバージョン */
    public static final int OPENGL_VERSION = 2;

    /** フロート(整数も)のサイズ */
    public static final int FLOAT_SIZE_BYTES = 4;

    /** 頂点データ1つ分のバイトサイズ */
    public static final int TRIANGLE_VERTICES_DATA_STRIDE_BYTES = 52;

    /** 最大テクスチャ数 */
    public static final int MAX_GEN_TEXTURE = 6;

    /** 保存バッファーのインデックス */
    public static final int SAVE_BUFFER_INDEX = MAX_GEN_TEXTURE - 1;

    /** 行列のサイズ */
    public static final int MATRIX_SIZE = 16;

    /** 最大テクスチャ横幅 */
    public static final float MAX_TEXTURE_SIZE_W = 2048f;

    /** 最大テクスチャ縦幅 */
    public static final float MAX_TEXTURE_SIZE_H = 2048f;

    /** 選択されているフィルタです */
    public static FilterData mFilterData = null;

    /** 選択されているテクスチャ値です */
    public static TextureData mTextureData = null;

    /** ジェネレート中にダイアログを表示するかしないかのフラグです */
    public static boolean mIsShowGenerateDialog = false;

    /** デバッグログを表示するかどうかのフラグ */
    public static boolean mIsDebug = false;

    public static boolean mIsDebugGenShader = false;

    // ####################################################################################
    // ### 関数
    // ####################################################################################

    public static void terminate() {
        // Clears the selection state only; the debug flags keep their values.
        mFilterData = null;
        mTextureData = null;
        mIsShowGenerateDialog = false;
    }

    /**
     * グラ型の定義
     */
    public static class TEXINFO {
        /**
         * RGB with unsigned bytes gives three bytes per pixel; the Mali400MP pair uses RGBA
         * instead.
         */
        public static final int mInternalFormat         = GLES20.GL_RGB;
        public static final int mFormat                 = GLES20.GL_RGB;
        public static final int mDataType               = GLES20.GL_UNSIGNED_BYTE;
        public static final int mInternalFormat_Mali400MP = GLES20.GL_RGBA;
        public static final int mFormat_Mali400MP         = GLES20.GL_RGBA;
    }

    /**
     * 各チップセット名
     */
    public static class GPU {
        /**
         * These are substrings, not full names, so ADRENO also matches any renderer containing one
         * of the three specific Adreno names.
         */
        static public final String ADRENO_200 = "Adreno 200";
        static public final String ADRENO_205 = "Adreno 205";
        static public final String ADRENO_220 = "Adreno 220";
        static public final String ADRENO     = "Adreno";
        static public final String MALI       = "Mali";
        static public final String POWER_VR   = "PowerVR";

        /** NVIDIAコア */
        static public final String TEGRA = "NVIDIA Tegra";

        /** INTELコア */
        static public final String GMA   = "GMA";
    }

    /**
     * OpenGLESのエラーがないかを確認する
     * @param tag Debug出力時のLOGタグ
     * @param op どこでエラーがあったのか表したい時に入れてね
     */
    public static void checkGlError(String tag, String op){
        // With debugging off nothing is read, so pending GL errors stay queued for the next
        // glGetError caller.
        if (mIsDebug){
            int error;
            while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR){
                Log.e(tag, op + ": glError " + error);
                // The throw ends the loop on the first error, so only one error is logged and any
                // others remain queued.
                throw new RuntimeException(op + ": glError " + error);
            }
        }
    }

    /**
     * 文字列を分解して配列に格納して返す
     */
    private static ArrayList<String> getStringList(String strings, String check_str){
        // Splits strings at each check_str. Each search starts one past the previous cut, so every
        // piece after the first begins with the delimiter, which replaceAll then strips; the
        // backslash escapes it for the regex. For example, "a b c" with " " yields "a", "b", "c";
        // "a  b" yields "a", "", "b"; an empty input yields one empty string.
        int index = 0;
        boolean isLast = false;
        ArrayList<String> strList = new ArrayList<String>();
        do{
            int index_num = strings.indexOf(check_str, index + 1);
            if (index_num < 0){
                index_num = strings.length();
                isLast = true;
            }
            String str = "";
            for (int counter_char = index; counter_char < index_num ; counter_char ++){
                str += strings.charAt(counter_char);
            }
            strList.add(str.replaceAll("\\" + check_str, ""));
            index = index_num;
        }while(!isLast);
        return strList;
    }

    public static String getGraphicsVender(){
        return GLES20.glGetString(GLES20.GL_VENDOR);
    }

    public static String getGraphicsRenderer(){
        return GLES20.glGetString(GLES20.GL_RENDERER);
    }

    public static String getGraphicsVersion(){
        return GLES20.glGetString(GLES20.GL_VERSION);
    }

    private static String TAG = "GLCommon";

    /**
     * グラフィッククラスの情報を取得します
     */
    public static void logOutputGraphicsInfomation(){
        String vender    = getGraphicsVender();
        String renderer  = getGraphicsRenderer();
        String version   = getGraphicsVersion();
        // The extensions come back as a single space-separated string, split here so each
        // extension gets its own log line.
        ArrayList<String> ext_list = getStringList(GLES20.glGetString(GLES20.GL_EXTENSIONS), " ");;
        int[] maxTextureSize = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);

        Log.e(TAG, "**[ " + android.os.Build.MODEL + " ] Graphics Infomation**");
        Log.e(TAG, "vender     : " + vender);
        Log.e(TAG, "renderer   : " + renderer);
        Log.e(TAG, "version    : " + version);
        Log.e(TAG, "use max tex: " + maxTextureSize[0]);
        Log.e(TAG, "-- -- extensions -- --");
        for (int counter = 0 ; counter < ext_list.size() ; counter++){
            Log.e(TAG, ext_list.get(counter));
        }
        Log.e(TAG, "-- -- -- -- -- -- -- -- -- -- -- --");
    }
    public static boolean isCheckGPU(String renderer_name){
        // Case-sensitive substring test; for example, "Adreno" matches a renderer "Adreno 205".
        String renderer  = GLES20.glGetString(GLES20.GL_RENDERER);
        return (renderer.contains(renderer_name));
    }

    /**
     * OpenGLES 2.0をつかえるかしらべるよ
     */
    public static boolean detectOpenGLES20(ActivityManager am) {
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion packs the major version in the high 16 bits and the minor in the low 16,
        // so 0x20000 is 2.0, and 3.0 (0x30000) also passes.
        return (info.reqGlEsVersion >= 0x20000);
    }

    /**
     * Activityが終了処理中の場合にtrueを返します。
     */
    public static boolean isCheckActivityFinishingEx(Context context){
        if (context instanceof Activity){
            // Non-Activity contexts, such as the application context, always yield false.
            return ((Activity)context).isFinishing();
        }
        return false;
    }

    /**
     * メモリの状態を表示します
     */
    public static void memUse() {

        if (GLCommon.mIsDebug) {
            Runtime runtime = Runtime.getRuntime();
            // All figures are in kilobytes, truncated by integer division.
            int mem_total = (int) (runtime.totalMemory() / 1024); // 総メモリー
            int mem_free = (int) (runtime.freeMemory() / 1024); // 空きメモリ
            int mem_use = (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024); // 使用メモリ
            int mem_dalvik = (int) (runtime.maxMemory() / 1024); // ダービックが使用できる最大メモリ

            // Index 1 is the caller of memUse, so the log tag names the calling method, file and
            // line along with the thread id.
            StackTraceElement mySte = new Throwable().getStackTrace()[1];
            String tagName = "(" + android.os.Process.myTid() + ") "
                    + mySte.getMethodName() + " (" + mySte.getFileName() + ":"
                    + mySte.getLineNumber() + ")";

            Log.i(tagName, "MEMORY 空きメモリ:" + mem_free
                    + " / トータルメモリ:" + mem_total + " 使用中メモリ:" + mem_use
                    + " DALVIK使用可能最大メモリ: " + mem_dalvik);
        }
    }
}
