// Stand-in for the share SDK (not served): initialising it is all that this app does with it.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {
    public static void initSDK(Context context) {
        Log.d("ShareSDK", "initSDK " + context.getPackageName());
    }
}
