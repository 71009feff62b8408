/*
 * Shows a full-screen web view that loads the URL passed in the launching intent's extra. The page
 * can close the activity in two ways: by navigating to a URL ending in ://, or by calling
 * finishActivity on the JavaScript object registered as JCB.
 */
package com.zaltatia.androidplugin;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class GsnWebViewActivity extends Activity
{
  public class JavascriptCallback
  {
    @JavascriptInterface
    public void finishActivity()
    {
      // Page scripts reach this as JCB.finishActivity(), which closes the activity.
      GsnWebViewActivity.this.finish();
    }
  }

  @Override
  @JavascriptInterface
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    //layout
    LinearLayout linearLayout = new LinearLayout(this);

    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    linearLayout.setLayoutParams(layoutParams);
    linearLayout.setOrientation(LinearLayout.HORIZONTAL);

    this.setContentView(linearLayout);

    /**
     * Show a web view
     */
    String message = this.getIntent().getStringExtra(UnityHelpers.EXTRA_MESSAGE);

    WebView webView = new WebView(this);

    webView.setWebViewClient(new WebViewClient()
    {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {
        if (url.endsWith("://"))
        {
          GsnWebViewActivity.this.finish();
        }
        else
        {
          view.loadUrl(url);
        }

        return false;
      }
    });

    webView.getSettings().setJavaScriptEnabled(true);

    // JCB is the name page scripts use to reach JavascriptCallback; it only works because
    // JavaScript was enabled just above.
    webView.addJavascriptInterface(new JavascriptCallback(), "JCB");

    linearLayout.addView(webView);

    webView.loadUrl(message);
  }
}
