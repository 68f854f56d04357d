/*
 * Runs the sign-up and blog-registration HTTP requests for a screen that implements
 * CreateIdCallback, and reports each result back to that screen. Each public send method builds an
 * ordered parameter map and resolves its URL through CommonDestination. It then records a mode key
 * in mMethodMode and starts an HttpConnectionMod with this model as the callback. Only one request
 * may be in flight: a non-null idSendObj makes every send throw nowCommunicatingException until a
 * response, error or cancel handler clears it. preAddBlog chains two requests: it keeps its
 * arguments in fields, sends loginid, and on success the response handler sends add_blog with the
 * returned id and mcc.
 */
package com.fc2.fc2blog.model;

import android.app.Activity;
import android.content.ContextWrapper;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.callback.CreateIdCallback;
import com.fc2.fc2blog.callback.HttpConnectionModCallback;
import com.fc2.fc2blog.common.CommonAppDef;
import com.fc2.fc2blog.common.CommonDestination;
import com.fc2.fc2blog.common.HttpConnectionMod;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.common.XmlDataParser;
import com.fc2.util.PreferenceProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class CreateIdModel implements HttpConnectionModCallback {

    /**
     * Screen that receives every result; it is also cast to Activity and ContextWrapper for
     * strings, preferences and URL lookup. DesertParent sets it to null, after which responses
     * only reset state.
     */
    private CreateIdCallback mAcitivity = null;

    private String url_newFc2id = "http://id.fc2.com/signup_api.php";
    private String url_newFc2id_SSL = "https://id.fc2.com:443/signup_api.php";
    private String url_newblogid = "http://blog.fc2.com/register_api.php";
    /**
     * Non-null exactly while a request started here has not yet reached one of the three handlers;
     * each send method checks it as its busy guard.
     */
    private HttpConnectionMod idSendObj = null;
    /**
     * Mode key for the current request. It is passed as the method to HttpConnectionMod and to the
     * XML parser, and it picks the branch in afterSendHttpConnection.
     */
    private String mMethodMode = null;
    /**
     * lang, id, mcc, blog_id, email and pass carry state from preAddBlog through the loginid reply
     * to the follow-up add_blog request.
     */
    private String lang = null;
    private String id = null;
    private String mcc = null;
    private String blog_id = null;
    private String email = null;
    private String pass = null;

    /**
     * Filled from the parsed reply when regist_service, loginid or add_blog fails, and reset to
     * null on their success. The screen reads it through getmErrList from inside its result
     * callback.
     */
    private ArrayList<XmlDataParser.CreateIdRegistErr> mErrList = null;
    public void setmErrList(ArrayList<XmlDataParser.CreateIdRegistErr> _data){
        mErrList = _data;
    }
    public ArrayList<XmlDataParser.CreateIdRegistErr> getmErrList(){
        return mErrList;
    }

    /**
     * mAct must also implement CreateIdCallback, or the cast below throws ClassCastException.
     */
    public CreateIdModel(Activity mAct){
        Logger.d("", "Constructor Parent = " + mAct.getClass().getSimpleName());
        mAcitivity = (CreateIdCallback)mAct;
    }
    
    /**
     *    Model用HTTP通信実行
     * @param url
     * @param method
     * @param srcParams
     * @return　非同期実行されたHttp通信クラス
     */
    private HttpConnectionMod CreateIdSendByModel(
            String url
            , String method
            , LinkedHashMap<String, Object> srcParams){

        // Passing this as the callback routes the reply to afterSendHttpConnection,
        // errorProcHttpConnection or cancelProcHttpConnection.
        HttpConnectionMod sendObj = new HttpConnectionMod(this);
        sendObj.setSendParams(
                url
                , method
                , srcParams);
        sendObj.execute();

        // Callers store the returned object in idSendObj, which blocks further sends until a
        // handler clears it.
        return sendObj;
    }

    /**
     * 新規Fc2ID登録
     * @param _lang
     * @param _email
     * @param _pass1
     * @param _pass2
     * @param _blog_id
     */
    public void send_regist_service(String _lang
                                    , String _email
                                    , String _pass1
                                    , String _pass2
                                    , String _blog_id) throws nowCommunicatingException{
        Logger.d("", "send_regist_service() Start");
        // A request is still pending, so no map is built and nothing is sent.
        if(idSendObj!=null){
            Logger.e("", "send_regist_service() End");
            throw new nowCommunicatingException(((Activity) mAcitivity).getString(R.string.common_CommunicationNotCompleted));
        }

        // LinkedHashMap keeps the parameters in the order they are put.
        LinkedHashMap<String, Object> params= new LinkedHashMap<String, Object>();
        params.put("ref",       "app_and");
        params.put("mode",      "regist_service");
        params.put("lang",      _lang);
        params.put("email",     _email);
        params.put("pass1",     _pass1);
        params.put("pass2",     _pass2);
        params.put("version",   "2");
        params.put("service",   "blog");
        params.put("blog_id",   _blog_id);

        //Fc2ID SSL or No SSLの判定
        String url = CommonDestination.changeUrl_withContext(((ContextWrapper)mAcitivity), CommonDestination.urlConnectMode.CONNECT_SIGNUP_FC2ID_SSL, url_newFc2id_SSL);
        Logger.i("", "url = " + url);

        // Set before the request starts, so the response handler and the parser see this mode.
        mMethodMode = "regist_service";
        idSendObj = CreateIdSendByModel(url, mMethodMode, params);
        Logger.d("", "send_regist_service() End");
    }

    /**
     * ジャンル取得
     * @param _lang
     * @param _is_mobile
     * @param _format
     */
    public void send_get_genre(String _lang, String _is_mobile, String _format) throws nowCommunicatingException{
        if(idSendObj!=null){
            Logger.e("", "send_get_genre() End");
            throw new nowCommunicatingException(((Activity) mAcitivity).getString(R.string.common_CommunicationNotCompleted));
        }
        
        LinkedHashMap<String, Object> params= new LinkedHashMap<String, Object>();
        params.put("mode",      "get_genre");
        params.put("lang",      _lang);
        // is_mobile and output_format are only sent when non-null and non-empty; otherwise the key
        // is left out entirely.
        if(_is_mobile!=null && !_is_mobile.equals("")){
            params.put("is_mobile",     _is_mobile);
        }
        if(_format!=null && !_format.equals("")){
            params.put("output_format",  _format);
        }
        
        String url = CommonDestination.changeUrl_withContext(((ContextWrapper)mAcitivity), CommonDestination.urlConnectMode.CONNECT_SIGNUP_FC2BLOG, url_newblogid);
        Logger.i("", "url = " + url);

        mMethodMode = "get_genre";
        idSendObj = CreateIdSendByModel(url, mMethodMode, params);
    }

    /**
     * サブジャンル取得
     * @param _lang
     * @param _grenre
     * @param _is_mobile
     * @param _format
     */
    public void send_get_subgenre(String _lang
                                  , String _grenre
                                  , String _is_mobile
                                  , String _format) throws nowCommunicatingException{
        Logger.d("", "send_get_subgenre() Start");
        if(idSendObj!=null){
            Logger.e("", "send_get_subgenre() End");
            throw new nowCommunicatingException(((Activity) mAcitivity).getString(R.string.common_CommunicationNotCompleted));
        }

        LinkedHashMap<String, Object> params= new LinkedHashMap<String, Object>();
        params.put("mode",      "get_subgenre");
        params.put("lang",      _lang);
        // blog_genre is put unconditionally, even when _grenre is null.
        params.put("blog_genre", _grenre);
        if(_is_mobile!=null && !_is_mobile.equals("")){
            params.put("is_mobile",     _is_mobile);
        }
        if(_format!=null && !_format.equals("")){
            params.put("output_format",  _format);
        }

        //Fc2ID SSL or No SSLの判定
        String url = CommonDestination.changeUrl_withContext(((ContextWrapper)mAcitivity), CommonDestination.urlConnectMode.CONNECT_SIGNUP_FC2BLOG, url_newblogid);
        Logger.i("", "url = " + url);

        // Like get_genre, this mode falls through to succeedProcCommon in the response handler.
        mMethodMode = "get_subgenre";
        idSendObj = CreateIdSendByModel(url, mMethodMode, params);
        Logger.d("", "send_get_subgenre() End");
    }

    /**
     *    FC2ブログID 重複チェック実行
     * @param _id
     * @param _format
     */
    public void send_check_availability(String _id, String _format) throws nowCommunicatingException{

        if(idSendObj!=null){
            Logger.e("", "send_check_availability() End");
            throw new nowCommunicatingException(((Activity) mAcitivity).getString(R.string.common_CommunicationNotCompleted));
        }
        
        LinkedHashMap<String, Object> params= new LinkedHashMap<String, Object>();
        params.put("mode",      "check_availability");
        // The blog id is checked on the blog host, not the ID host. A taken id may come back with
        // a suggested alternative, handled in the check_availability branch.
        params.put("blog_id",   _id);
        if(_format!=null && !_format.equals("")){
            params.put("output_format",  _format);
        }
        
        //Fc2ID SSL or No SSLの判定
        String url = CommonDestination.changeUrl_withContext(((ContextWrapper)mAcitivity), CommonDestination.urlConnectMode.CONNECT_SIGNUP_FC2BLOG, url_newblogid);
        Logger.i("", "url = " + url);

        mMethodMode = "check_availability";
        idSendObj = CreateIdSendByModel(url, mMethodMode, params);
    }

    /**
     * 既存IDブログ追加
     * @param _email
     * @param _pass
     * @param _lang
     * @param _blog_id
     */
    public void preAddBlog(String _email, String _pass, String _lang, String _blog_id) throws nowCommunicatingException {

        // Stored in fields because the loginid reply handler needs lang, blog_id and email to
        // build the add_blog request. If a request is pending, these fields are still overwritten
        // before send_loginid throws.
        email = _email;
        pass = _pass;
        lang = _lang;
        blog_id = _blog_id;
        send_loginid(email, pass, lang);

    }

    /**
     * ブログ追加
     * @param _lang
     * @param _id
     * @param _mcc
     * @param _blog_id
     * @param _email
     */
    private void send_add_blog(String _lang, String _id, String _mcc
                                    , String _blog_id, String _email) throws nowCommunicatingException{

        // Normally reached only from the loginid success branch, which clears idSendObj first, so
        // this guard passes.
        if(idSendObj!=null){
            Logger.e("", "send_add_blog() End");
            throw new nowCommunicatingException(((Activity) mAcitivity).getString(R.string.common_CommunicationNotCompleted));
        }

        LinkedHashMap<String, Object> params= new LinkedHashMap<String, Object>();
        params.put("ref",       "app_and");
        params.put("mode",      "add_blog");
        params.put("lang",      _lang);
        params.put("id",        _id);
        params.put("mcc",       _mcc);
        params.put("blog_id",   _blog_id);
        params.put("email",     _email);
        params.put("version",   "2");

        //Fc2ID SSL or No SSLの判定
        String url = CommonDestination.changeUrl_withContext(((ContextWrapper)mAcitivity), CommonDestination.urlConnectMode.CONNECT_SIGNUP_FC2BLOG, url_newblogid);
        Logger.i("", "url = " + url);

        mMethodMode = "add_blog";
        idSendObj = CreateIdSendByModel(url, mMethodMode, params);
    }

    /**
     * ログイン認証
     * @param _email
     * @param _pass
     * @param _lang
     */
    private void send_loginid(String _email, String _pass, String _lang) throws nowCommunicatingException {
        Logger.d("", "send_loginid() Start");
        if(idSendObj!=null){
            Logger.e("", "send_loginid() End");
            throw new nowCommunicatingException(((Activity) mAcitivity).getString(R.string.common_CommunicationNotCompleted));
        }

        LinkedHashMap<String, Object> params= new LinkedHashMap<String, Object>();
        params.put("ref",       "app_and");
        params.put("service",   "blog");
        params.put("mode",      "loginid");
        params.put("email",     _email);
        params.put("pass",      _pass);
        params.put("lang",      _lang);
        params.put("version",   "2");

        //Fc2ID SSL or No SSLの判定
        String url = CommonDestination.changeUrl_withContext(((ContextWrapper)mAcitivity), CommonDestination.urlConnectMode.CONNECT_SIGNUP_FC2ID_SSL, url_newFc2id_SSL);
        Logger.i("", "url = " + url);

        // Marks the reply as the first step of preAddBlog, so its success triggers send_add_blog.
        mMethodMode = "loginid";
        idSendObj = CreateIdSendByModel(url, mMethodMode, params);
        Logger.d("", "send_loginid() End");
    }



    //共通送信処理
    public void commonSend(String url, String srcMethod){
        Logger.d("", "commonSend() Start");

        Logger.d("", "commonSend() End");
    }


    //HTTPからのレスポンスを処理
    @Override
    public void afterSendHttpConnection(String result) {
        // Reply body arrives as a string and is parsed according to mMethodMode.
        Logger.d("", "afterSendHttpConnection() Start");
        Logger.i("", "mMethodMode = " + mMethodMode);
        
        /** Activityがnullの場合に無駄な処理をしないように */
        if(   mAcitivity==null 
           || (mAcitivity instanceof Activity && (((Activity)mAcitivity).isFinishing())) ){
            Logger.e("", "afterSendHttpConnection() End　becase mAcitivity == null");
            
            // In-flight state is cleared even with no live screen, so a later send is not refused.
            mMethodMode = null;
            idSendObj = null;

            Logger.d("", "afterSendHttpConnection() End");
            return;
        }
        
        // Without a mode the reply cannot be routed, so it is reported as unknown_error.
        if(mMethodMode==null || mMethodMode.equals("")){
            Logger.e("", "mMethodMode = " + mMethodMode);
            mAcitivity.errorProcCreateId(CommonAppDef.HttpConnectionErrCode.unknown_error);
            mMethodMode = null;
            idSendObj = null;
            Logger.d("", "afterSendHttpConnection() End");
            return;
        }
          
        XmlDataParser parser = new XmlDataParser();
        HashMap<String, Object> mParseData = null;
        // 1 means status "1" or "ok", and -1 means any other status. -2 means an empty body or a
        // parse failure. A missing status key also gives -2, because the null toString throws
        // inside the try.
        int resultCode = 0;

        if(result!=null && result.length() > 0){
            try {
                mParseData = parser.parseXmlString(result, mMethodMode);
                //resultCodeの設定
                if(mParseData.get("status").toString().equals("1") ||
                   mParseData.get("status").toString().equals("ok")){
                    resultCode = 1;
                }
                else{
                    resultCode = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("", "XML READ ERROR!");
                resultCode = -2;
            }
        }
        else{
            Logger.e("", "XML READ ERROR!");
            resultCode = -2;
        }

        Logger.i("", "resultCode = " + resultCode);
        
        //resultCode を用いて機能毎に振り分ける
        if(resultCode==-2){
            mAcitivity.errorProcCreateId(CommonAppDef.HttpConnectionErrCode.readXml_error);
        }
        else if(mMethodMode.equals("regist_service")){
            //新規ID登録処理
            mErrList = null;
            // Errors are only converted on failure, so a successful registration leaves mErrList
            // null.
            if(resultCode!=1){
                mErrList = parser.convertErrDataList(mParseData);
            }
            mAcitivity.succeedProcRegist_service(resultCode);   //ここで画面側の処理を行う
        }
        else if(mMethodMode.equals("check_availability")){
            //Fc2ID重複チェック処理
            if(resultCode!=1){
                // On failure the screen receives the server's numeric code value instead of -1.
                // For example, a code of "2" is passed on as 2.
                resultCode = Integer.parseInt((String)mParseData.get("code"));
                // A suggested id, when present, is saved in preferences under "candidature" for
                // the screen to read. Nothing is stored on success.
                Object candidatureObjec = mParseData.get("candidature");
                if(candidatureObjec!=null){
                    String candidature = mParseData.get("candidature").toString();
                    PreferenceProvider pp = new PreferenceProvider((Activity) mAcitivity);
                    pp.writeString("candidature", candidature);
                }
            }

            mAcitivity.succeedProcCheck_availability(resultCode);
        }
        else if(mMethodMode.equals("loginid")) {
            //既存ID認証処理
            mErrList = null;
            // Only success continues the preAddBlog chain. Any other result ends it here.
            switch(resultCode) {
                case 1:
                    // id and mcc from the login reply become the id and mcc parameters of the
                    // add_blog request.
                    id = parser.convertLoginidParm(mParseData, "id");
                    mcc = parser.convertLoginidParm(mParseData, "mcc");
                    // Cleared before send_add_blog so its busy guard passes. The returns skip the
                    // reset at the end of this method, which would otherwise wipe the state of the
                    // add_blog request just started.
                    mMethodMode = null;
                    idSendObj = null;
                    try{
                        send_add_blog(lang, id, mcc, blog_id, email);
                        return;
                    }
                    catch(nowCommunicatingException e) {
                        e.printStackTrace();
                        // The mode and idSendObj were already cleared above, so returning here
                        // leaves no stale busy state.
                        mAcitivity.errorProcCreateId(CommonAppDef.HttpConnectionErrCode.currentlyCommunica_err);
                        return;
                    }
                // A failed login is reported through succeedProcAdd_blog with the non-1 code, with
                // its error list set first.
                default:
                    mErrList = parser.convertErrDataList(mParseData);
                    mAcitivity.succeedProcAdd_blog(resultCode);
                    break;
            }
        }
        else if(mMethodMode.equals("add_blog")){
            //ブログ追加処理
            mErrList = null;
            if(resultCode!=1){
                mErrList = parser.convertErrDataList(mParseData);
            }
            mAcitivity.succeedProcAdd_blog(resultCode);
        }
        else{
            // get_genre, get_subgenre and any other mode end here with only the result code.
            mAcitivity.succeedProcCommon(resultCode);
        }

        // Frees the model for the next send after the screen has handled the result.
        mMethodMode = null;
        idSendObj = null;
        Logger.d("", "afterSendHttpConnection() End");
    }

    //エラー時処理
    @Override
    public void errorProcHttpConnection(
            CommonAppDef.HttpConnectionErrCode errorCode) {
        // Transport failures are passed to the screen's errorProcCreateId unchanged, unless no
        // live screen remains.
        Logger.d("", "errorProcHttpConnection(" + errorCode + ") Start");
        /** Activityがnullの場合に無駄な処理をしないように */
        if(   mAcitivity==null
           || (mAcitivity instanceof Activity && (((Activity)mAcitivity).isFinishing())) ){
            Logger.e("", "mAcitivity == null");
        }
        else {
            mAcitivity.errorProcCreateId(errorCode);
        }

        // Reset whether or not the screen was notified, so the model is never left busy.
        mMethodMode = null;
        idSendObj = null;
        Logger.d("", "errorProcHttpConnection() End");
    }

    //キャンセル時処理
    @Override
    public void cancelProcHttpConnection() {
        Logger.d("", "cancelProcHttpConnection() Start");

        // Unlike the other two handlers, this only checks for null, so a finishing Activity still
        // receives cancelProc.
        if(mAcitivity==null){
            Logger.e("", "mAcitivity == null");
        }
        else{
            mAcitivity.cancelProc();
        }

        mMethodMode = null;
        idSendObj = null;
        Logger.d("", "cancelProcHttpConnection() End");
    }

    //親とのお別れ処理
    @Override
    public void DesertParent(){
        // Detaches the screen; later responses skip all callbacks but still reset the in-flight
        // fields.
        mAcitivity = null;
    }
    
}
