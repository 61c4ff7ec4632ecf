/*
 * poll runs on the main-looper handler, reads the state on a new thread and posts it back to
 * onState on the main thread. onState then either broadcasts and stops, or schedules the next poll
 * PERIOD later. onDestroy clears running and removes the pending poll, so a read still in flight
 * is dropped when it returns.
 */
package com.mv.kyshop.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.mv.kyshop.util.ConfigUtil;
import com.mv.kyshop.util.RequestUtil;

import org.json.JSONObject;

/**
 * 视频通话消息：每隔几秒向服务器查询通话状态，对方拒绝(2)或取消(5)时发出广播并停止
 */
public class PushSmsService extends Service {
    /**
     * Delay between polls, in milliseconds.
     */
    private static final long PERIOD = 3000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String msgID;
    private volatile boolean running;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String state = readState();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onState(state);
                        }
                    });
                }
            }).start();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null Intent, or one without msgID, changes nothing.
        if (intent != null && intent.getStringExtra("msgID") != null) {
            msgID = intent.getStringExtra("msgID");
            running = true;
            // Removing first keeps a repeated start from queuing a second pending poll; the first
            // read happens one PERIOD after the start.
            handler.removeCallbacks(poll);
            handler.postDelayed(poll, PERIOD);
        }
        return START_NOT_STICKY;
    }

    private String readState() {
        try {
            JSONObject object = new JSONObject(RequestUtil.getJsonDataByServer(ConfigUtil.getFaceTimeState(msgID)));
            return object.getJSONObject("data").getString("state");
        } catch (Exception e) {
            // Any failure (network, bad JSON, missing data or state) yields "", which onState
            // treats like any other state, so it polls again.
            return "";
        }
    }

    private void onState(String state) {
        if (!running) {
            return;
        }
        if (state.equals("2")) {
            sendBroadcast(new Intent("com.mv.sendRefuseBroad"));
            stopSelf();
        } else if (state.equals("5")) {
            sendBroadcast(new Intent("com.mv.sendCancleBroad"));
            stopSelf();
        } else {
            handler.postDelayed(poll, PERIOD);
        }
    }

    @Override
    public void onDestroy() {
        running = false;
        handler.removeCallbacks(poll);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
