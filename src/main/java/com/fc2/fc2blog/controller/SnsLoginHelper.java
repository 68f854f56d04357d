/*
 * Shows the page whose URL arrives in the extras in a JavaScript-enabled WebView and reports the
 * outcome to the caller. After each page load the listener checks for the app's callback URL,
 * reads oauth_token and oauth_verifier from its query, and finishes with result 999 and both
 * values in the intent. It finishes with -999 when there are no extras, when the URL is null, or
 * when the query has fewer than two parameters.
 */
package com.fc2.fc2blog.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonActivity;
import com.fc2.fc2blog.common.Logger;
import com.google.analytics.tracking.android.EasyTracker;

public class SnsLoginHelper extends CommonActivity {
  
  private final int fillParent = ViewGroup.LayoutParams.FILL_PARENT;
  private WebView preview;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.sns_login);

    Bundle bundle = this.getIntent().getExtras();
    if(bundle == null) {
      this.setResult(-999);
      this.finish();
    } else {
    
      String strUrl = bundle.getString("iduv80kxc7wk");

      preview = new WebView(this);
      preview.getSettings().setJavaScriptEnabled(true);
      // The WebView replaces the layout set just above as the whole content view.
      setContentView(preview, new ViewGroup.LayoutParams(fillParent, fillParent));
    
      preview.setWebViewClient(new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
          super.onPageFinished(view, url);
          Logger.d("", "url=" + url);
        
          if(url == null) {
            SnsLoginHelper.this.setResult(-999);
            SnsLoginHelper.this.finish();
          } else if(url.startsWith("fc2://androidblog")) {
            // Everything after the first '?' is the query. A query such as
            // oauth_token=abc&oauth_verifier=xyz gives two parameters, and split("=", 2) keeps any
            // '=' inside a value.
            String[] urlsplit = url.split("\\?");
            if( urlsplit.length >= 2 ) {
              String[] urlParameters = urlsplit[1].split("&");
              if(urlParameters.length < 2) {
                SnsLoginHelper.this.setResult(-999);
                SnsLoginHelper.this.finish();
              } else {
                String oauthToken = null;
                String oauthVerifier = null;
                for(String data : urlParameters) {
                  if(data.startsWith("oauth_token")) {
                    oauthToken = data.split("=", 2)[1];
                  }
                  if(data.startsWith("oauth_verifier")) {
                    oauthVerifier = data.split("=", 2)[1];
                  }
                }
              
                Logger.d("", "oauth_token=" + oauthToken);
                Logger.d("", "oauth_verifier=" + oauthVerifier);
              
                // Without a verifier no result is set and the activity stays open on the page.
                if(oauthVerifier != null) { // oauth_verifierは承認にならないと取れない
                  Intent intent = SnsLoginHelper.this.getIntent();
                  intent.putExtra("sdfisdufsuodf", oauthToken);
                  intent.putExtra("oauth_verifier", oauthVerifier);
                  SnsLoginHelper.this.setResult(999, intent);
                  SnsLoginHelper.this.finish();
                }
              }
            }
          }
        }
      });
      preview.loadUrl(strUrl);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    EasyTracker.getInstance().activityStart(this);
  }
    
  @Override
  protected void onStop() {
    super.onStop();
    EasyTracker.getInstance().activityStop(this);
  }
}
