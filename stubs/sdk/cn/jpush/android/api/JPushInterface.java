// Stand-in for the push SDK (not served): keeps the alias and answers its callback; the
// notification-opened broadcast and its extras use the constants below.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    private static final String TAG = "JPushInterface";
    private static String alias;

    public static void onResume(Context context) {
        cn.jiguang.b.a_2.c_3 = context.getPackageName();
        Log.d(TAG, "onResume");
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause");
    }

    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        alias = newAlias;
        cn.jiguang.b.a_2.c_3 = context.getPackageName();
        Log.d(TAG, "alias set: " + alias);
        if (callback != null) {
            callback.gotResult(0, alias, null);
        }
    }
}
