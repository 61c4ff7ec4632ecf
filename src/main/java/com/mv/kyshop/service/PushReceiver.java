/*
 * Handles only JPush notification-opened broadcasts: it takes url from the JSON in EXTRA_EXTRA,
 * raises MyApplication.msgUrlFlag and starts MainWebViewActivity with that url. A missing extra or
 * a JSON without url lands in the catch, and nothing opens.
 */
package com.mv.kyshop.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mv.kyshop.MyApplication;
import com.mv.kyshop.activity.MainWebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 用户点开推送通知：打开主页面并加载消息中的url
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            return;
        }
        try {
            String url = new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA)).getString("url");
            MyApplication.msgUrlFlag = true;
            Intent open = new Intent(context, MainWebViewActivity.class);
            open.putExtra("url", url);
            // NEW_TASK is needed because a receiver's context is not an Activity; CLEAR_TOP
            // removes any pages above an existing MainWebViewActivity.
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(open);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }
}
