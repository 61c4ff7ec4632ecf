/*
 * Plays the default ringtone from the moment the service is created until it is destroyed; binding
 * is not supported. Looping is set only on Android P and later, where Ringtone.setLooping exists,
 * so on older versions the tone plays through once.
 */
package com.mv.kyshop.service;

import android.app.Service;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.IBinder;

/**
 * 来电铃声：从启动到停止循环播放默认铃声
 */
public class MusicService extends Service {
    private Ringtone ringtone;

    @Override
    public void onCreate() {
        super.onCreate();
        ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (ringtone != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ringtone.setLooping(true);
            }
            ringtone.play();
        }
    }

    @Override
    public void onDestroy() {
        if (ringtone != null) {
            ringtone.stop();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
