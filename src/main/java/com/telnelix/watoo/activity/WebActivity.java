/*
 * Shows a policy page whose HTML StartActivity stored in preferences; the int extra "value" picks
 * both the title and the preference key.
 */
package com.telnelix.watoo.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.telnelix.watoo.CoreApplication;
import com.telnelix.watoo.R;
import com.telnelix.watoo.base.BaseActivity;

/**
 * Shows a policy page that StartActivity stored: "value" 1 the privacy page, 0 the authorization
 * page.
 */
public class WebActivity extends BaseActivity {
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setTopBarDark(true);
        // A missing "value" extra counts as 1, so the privacy page is the default.
        boolean privacy = getIntent().getIntExtra("value", 1) == 1;
        showTitle(privacy ? "产品隐私政策" : "用户许可授权协议");
        setBackClickListener(v -> finish());
        webView = findViewById(R.id.Activity_Web_WebView);
        // If nothing was stored under the key, the empty string is loaded and the page is blank.
        String html = CoreApplication.getPrefs().getString(privacy ? "Privacy" : "Authorization", "");
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
