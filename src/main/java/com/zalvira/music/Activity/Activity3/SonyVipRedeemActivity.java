/*
 * Opens a WebView with JavaScript enabled and a plain WebViewClient, so links load inside the
 * view. It loads the page address from the launching intent, with three request headers copied
 * from string extras of the same names.
 */
package com.zalvira.music.Activity.Activity3;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.smartinterview.my.R;
import com.zalvira.music.Activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/** The Sony redeem-code page: loads the extra "url" with the "Authorization", "parm-sign" and "Content-Type" headers. */
public class SonyVipRedeemActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sony_vip_redeem);
        setStatusBarHeight($(R.id.redeem_status_bar));
        $(R.id.redeem_back).setOnClickListener(v -> finish());
        WebView webView = $(R.id.redeem_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        Map<String, String> headers = new HashMap<>();
        // Each header takes the extra of the same name; an absent extra puts a null value into the
        // map.
        for (String name : new String[]{"Authorization", "parm-sign", "Content-Type"}) {
            headers.put(name, getIntent().getStringExtra(name));
        }
        webView.loadUrl(getIntent().getStringExtra("url"), headers);
    }
}
