/*
 * Checks stored blog accounts with the fc2.getBlogInfo XML-RPC call and writes back each account's
 * paid flag, expiry date and genre number. onHandleIntent reads one account by _id or all
 * accounts, then starts one call for each account that has a blog id and a password. Each answer
 * ends in callFinished, either through onCallFinished or through onException. callFinished counts
 * the pending calls down and sends a single code to the caller's ResultReceiver when the count
 * reaches zero.
 */
package com.fc2.fc2blog.controller;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.fc2.blog.xmlrpc.XmlRpcCallback;
import com.fc2.blog.xmlrpc.XmlRpcMethod;
import com.fc2.blog.xmlrpc.XmlRpcResponse;
import com.fc2.fc2blog.Fc2Blog;
import com.fc2.fc2blog.common.AccountDatabase;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.data.AccountData;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountCheckService extends IntentService implements XmlRpcCallback {

    public static final String ACTION_CHECK = "com.fc2.fc2blog.ACTION_CHECK";
    public static final String ACTION_CHECK_ALL = "com.fc2.fc2blog.ACTION_CHECK_ALL";
    public static final String EXTRA_RECEIVER = "reveiver";
    public static final String EXTRA_MESSAGE = "message";
    /**
     * The value under this key is matched against the accounts table's _id column; if the extra is
     * missing, the index defaults to -1.
     */
    public static final String EXTRA_ACCOUNT_INDEX = "_id";

    /**
     * Of these codes, this class sends only RESULT_OK and RESULT_ERROR_AUTHORIZE, once per intent.
     */
    public static final int RESULT_OK = 1;
    public static final int RESULT_ERROR_AUTHORIZE = -2;
    public static final int RESULT_ERROR_DB_ACCESS = -1;
    public static final int RESULT_ERROR_EXPIRED = -3;
    
    private AccountDatabase mAccountManager;
    private ResultReceiver mResultReceiver;
    /** Accounts whose fc2.getBlogInfo answer has not arrived yet, plus one while they are queued. */
    private final AtomicInteger mPendingCalls = new AtomicInteger();
    /**
     * Only parseJson changes this code. Once it is the authorization error, it stays that way for
     * the rest of the intent. For example, two accounts answering with a fault and then a success
     * still report RESULT_ERROR_AUTHORIZE.
     */
    private volatile int mResultCode = RESULT_OK;

    /**
     * The system needs this no-argument constructor to create the service; the name passed to
     * super names its worker thread.
     */
    public AccountCheckService() {
        super(AccountCheckService.class.getName());
        Logger.d("", "+ AccountCheckService()");
    }
    
    public AccountCheckService(String name) {
        super(name);
        Logger.d("", "+ AccountCheckService(String)");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.d("", "# onHandleIntent(Intent)");

        // パラメータから ResultReceiver を取り出す
        mResultReceiver = intent.getParcelableExtra(EXTRA_RECEIVER);

        if (mResultReceiver == null) {
            Logger.e("", "  ResultReceiver equals null!");
        } else {

            mAccountManager = new AccountDatabase(getApplicationContext());

            // IntentService handles intents one at a time on one worker thread, so the shared code
            // and count are reset here for each intent. The count starts at 1 so it stays above
            // zero while calls are still being queued, and an early answer cannot send the result
            // too soon.
            mResultCode = RESULT_OK;
            mPendingCalls.set(1);
            try {
                List<AccountData> accountList;

                // Intent のアクションを取得
                String action = intent.getAction();
                if (action.equals(ACTION_CHECK)) {
                    accountList = new ArrayList<AccountData>();
                    int index = intent.getIntExtra(EXTRA_ACCOUNT_INDEX, -1);
                    String where = "_id = ?";
                    String[] selectionArgs = { Integer.toString(index) };
                    accountList = mAccountManager.readDB(where, selectionArgs, null, null);
                } else {
                    // デフォルトは "_idの降順"
                    String sort = "_id desc";
                    // Any action other than ACTION_CHECK, including ACTION_CHECK_ALL, reads every
                    // account, newest _id first.
                    accountList = mAccountManager.readDB(null, null, sort, null);
                }

                for (AccountData accountData : accountList) {
                    getBlogInfo(accountData);
                }

            } catch (Exception e) {
                Logger.e("", " " + e.toString());
                mAccountManager.closeDB();
                return;
            }

            // The one result is sent when the last answer has arrived.
            callFinished();

            Logger.d("", " account check service finished");

            mAccountManager.closeDB();

        }

    }

    private void getBlogInfo(AccountData accountData) {
        Logger.d("- getBlogInfo(AccountData)");

        String blogId = accountData.getBlogid();
        String password = accountData.getUserPass();

        Logger.d("  blogId = " + blogId);
        Logger.d("  password set = " + (password != null));

        // Accounts without a blog id or a password are skipped and never added to the pending
        // count.
        if (blogId != null && password != null) {
            String methodName = "fc2.getBlogInfo";
            boolean adultflag = Fc2Blog.isGreatFirewall();
            XmlRpcMethod method = new XmlRpcMethod(methodName, this, adultflag);

            Object[] params;
            params = new Object[]{ "hogehoge", blogId, password };

            // The count is raised before the call, so an answer delivered while call is still
            // running already finds this account counted.
            mPendingCalls.incrementAndGet();
            method.call(params, 0);
        }
    }

    public void parseJson(String strJsonText) {
        Logger.d("+ parseJson(" + strJsonText + ")");
        try {
            JSONObject json = new JSONObject(strJsonText);
            if (json.has("faultCode")) {

                mResultCode = RESULT_ERROR_AUTHORIZE;

            } else {

                // All four keys are read before anything is written. A missing key throws
                // JSONException, which is only logged, so such an answer updates nothing.
                int paid = json.getInt("paid"); // 有料会員フラグ
                String paidExpireDate = json.getString("paidExpireDate"); // 有効期限
                int jno = json.getInt("jno"); // 分類番号
                String blogId = json.getString("blogid");

                Logger.d("  paid user = " + paid + "(" + paidExpireDate + ")");

                String selection = "blogid = ?";
                String[] selectionArgs = { blogId };

                ArrayList<AccountData> accountList = mAccountManager.readDB(selection, selectionArgs, null, null);

                // Only the first account with this blog id is updated, by its database id; an
                // unknown blog id changes no row.
                if (accountList.size() > 0) {
                    AccountData ad = accountList.get(0);
                    long id = ad.getDbId();

                    ContentValues values = new ContentValues();
                    
                    // 有効期限
                    values.put("paid_expire_date", paidExpireDate);
                    values.put("paid", paid);
                    values.put("genre_number", jno);

                    int count = mAccountManager.upDateDB(values, Long.toString(id));

                    Logger.d("  update table count = " + count);
                }

                // The logged-in account's copy in "pref" is what the screens read.
                SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
                // paid_user is true only when paid is exactly 1, so a value of 0 or 2 stores
                // false.
                if (blogId.equals(pref.getString("blogid", null))) {
                    pref.edit().putBoolean("paid_user", paid == 1).putString("paid_expire_date", paidExpireDate)
                            .putInt("genre_number", jno).commit();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mAccountManager.closeDB();
        }
    }

    @Override
    public void onCallFinished(XmlRpcResponse response) {
        // A null response still counts as finished, so the pending count can still reach zero.
        if (response != null) {
            parseJson(response.getJsonText());
        }
        callFinished();
    }

    private void callFinished() {
        // decrementAndGet lowers and reads the count in one atomic step, so only the answer that
        // takes it to zero sends the result.
        if (mPendingCalls.decrementAndGet() == 0) {
            mResultReceiver.send(mResultCode, null);
        }
    }

    @Override
    public void onException(Exception e) {
        // Call failures go to analytics; the account keeps what is stored.
        EasyTracker.getTracker().trackException("fc2.getBlogInfo", e, false);
        // Counting a failed call as finished lets the count reach zero so the result code is still
        // sent.
        callFinished();
    }

}
