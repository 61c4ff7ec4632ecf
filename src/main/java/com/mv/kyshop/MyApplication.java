/*
 * Process-wide holder: onCreate keeps the Application in instance and builds one Volley
 * RequestQueue, and the static getters hand both out. Three public static fields carry UI state
 * between pages. Until onCreate has run, getInstance and getHttpQueue return null and getContext
 * throws NullPointerException.
 */
package com.mv.kyshop;

import android.app.Application;
import android.content.Context;
import android.webkit.WebView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MyApplication extends Application {
    private static MyApplication instance;
    private static RequestQueue httpQueue;
    // 主页面的WebView，供其他页面回调网页方法
    public static WebView mwebview;
    // 从推送通知打开时为true，MainWebViewActivity加载消息的url
    public static boolean msgUrlFlag = false;
    // 视频通话页面是否已关闭
    public static boolean faceFlag = true;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        httpQueue = Volley.newRequestQueue(getApplicationContext());
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static RequestQueue getHttpQueue() {
        return httpQueue;
    }
}
