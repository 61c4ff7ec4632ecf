/*
 * Shows a scanned result, passed in the launching intent's "data" extra, inside a WebView.
 * onCreate reads the extra, initview binds the views and chooses how to load it, and initWebView
 * then sets up the settings and a client. Text with an http or https scheme is loaded as a page;
 * any other text is shown as plain UTF-8 text.
 */
package com.mv.kyshop.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.mv.kyshop.R;

import java.nio.charset.StandardCharsets;

public class ScanerActivity extends Activity {
    private String data;
    private WebView scaner_webview;
    private ImageView back;
    private WebSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scaner);
        data = getIntent().getStringExtra("data");
        initview();
        initWebView();
    }

    private void initWebView() {
        settings = scaner_webview.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");//设置字符编码
        String dir = this.getApplicationContext().getDir("database",
                Context.MODE_PRIVATE).getPath();
        settings.setGeolocationDatabasePath(dir);// 设置定位的数据库路径
        settings.setGeolocationEnabled(true);// 启用地理定位
        //不允许https页面加载http内容
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Each link the page follows is loaded back into this same WebView. Returning true tells
        // the WebView that the navigation was handled here.
        scaner_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("tag", "intercept url=" + url);
                scaner_webview.loadUrl(url);
                return true;
            }
        });
    }

    private void initview() {
        scaner_webview = (WebView) findViewById(R.id.scaner_webview);
        back = (ImageView) findViewById(R.id.back);
        Log.e("data---", data);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (isWebUrl(data)){
            scaner_webview.loadUrl(data.trim());
        }else {
            // Non-web text is Base64-encoded so that multi-byte UTF-8 characters reach loadData
            // intact. The text/plain type makes it display as text rather than be parsed as HTML.
            scaner_webview.loadData(Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/plain; charset=UTF-8", "base64");
        }
    }

    /**
     * Trims before parsing so whitespace around the scan does not hide the scheme. Text beginning
     * with HTTPS: gives the scheme HTTPS, which equalsIgnoreCase accepts. Text with no colon has a
     * null scheme, so both comparisons return false.
     */
    private static boolean isWebUrl(String text) {
        String scheme = Uri.parse(text.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
