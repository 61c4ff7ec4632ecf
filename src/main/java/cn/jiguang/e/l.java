/*
 * Finds services in other installed packages that answer one fixed intent action and pass a
 * package check, and starts a background worker with a context and a login time. access$5700
 * queries services for the action and filters each by name, export and enabled state, and package.
 * It then applies the private check a(PackageManager, String), which requires a granted permission
 * named after the package, a resolvable service class and a 24-character metadata value. The
 * static initializer fills z once, at class load and before any method can run; log tags and most
 * messages are read from it by index.
 */
package cn.jiguang.e;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.c.d;

import java.util.ArrayList;
import java.util.List;

public final class l {

  // Collects the exported, enabled services of other packages that answer the action and pass a(PackageManager, String)
  static List access$5700(Context context) {
    // Stays null when context is null or when no service resolves, so callers get null in those
    // cases but an empty list when services resolve and every one is filtered out.
    List list = null;
    d.c(z[2], z[3]);
    if (null == context) {
      d.g(z[2], z[1]);
    } else {
      List components = new ArrayList<>();
      PackageManager pkgManager = context.getPackageManager();
      Intent intent = new Intent();
      intent.setAction(JCoreInterface.a_4);
      List<ResolveInfo> ris = pkgManager.queryIntentServices(intent, 0);
      if (null != ris && ris.size() != 0) {
        for (int i = 0; i < ris.size(); i++) {
          ServiceInfo serviceInfo = ris.get(i).serviceInfo;
          String name = serviceInfo.name;
          String pkgName = serviceInfo.packageName;
          // The package equal to cn.jiguang.b.a_2.c_3 is skipped, and a() comes last so its
          // package lookups run only for candidates that passed the cheaper tests.
          if (null != name && null != pkgName && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(pkgName)
              && serviceInfo.exported && serviceInfo.enabled
              && !cn.jiguang.b.a_2.c_3.equals(pkgName) && a(pkgManager, pkgName)) {
            d.c(z[2], new StringBuilder(z[0]).append(pkgName).append("").append(name).append("").toString());
            // Nothing removes duplicates, so a package with two matching services adds two
            // components.
            components.add(new ComponentName(pkgName, name));
          }
        }
        list = components;
      }
    }
    return list;
  }

  /**
   * Returns at once while m runs on a new thread; an OutOfMemoryError from creating or starting
   * that thread is logged and swallowed, but other errors propagate.
   */
  public static void a(Context context,long loginTime) {
    try {
      d.c(z[2], z[15]);
      new Thread(new m(context,loginTime)).start();
    }	catch (OutOfMemoryError e) {
      d.g(z[2], z[14]);
    }
  }

  /**
   * Returns true only when every check below holds; a null manager, an empty package name or any
   * caught exception yields false.
   */
  private static boolean a(PackageManager pkgManager, String pkgName) {
    if (null == pkgManager || TextUtils.isEmpty(pkgName)) {
      d.c(z[2], z[10]);
      return false;
    }
    boolean pass = false;
    try {
      // res is 0 (PERMISSION_GRANTED) when the package holds the permission whose name is the
      // package name plus z[6].
      int res = pkgManager.checkPermission(pkgName +z[6], pkgName);
      // GET_META_DATA is needed for metaData to be filled, and an unknown package throws
      // NameNotFoundException, which the catch below turns into false.
      ApplicationInfo info = pkgManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
      if (null != info && null != info.metaData) {
        List<ResolveInfo> ris;
        String authKey = info.metaData.getString(z[9]);
        Intent serviceIntent = new Intent();
        // An explicit class name means the query resolves only if that package declares the
        // service class z[7].
        serviceIntent.setClassName(pkgName, z[7]);
        ris = pkgManager.queryIntentServices(serviceIntent, 0);
        d.e(z[2], new StringBuilder(z[12]).append(res).append(z[8]).append(authKey).append(z[13]).append(null == ris? z[4]: ris.size()).toString());
        // A metadata value of 24 characters passes the length test, while one of 23 or 25 fails
        // even when the permission and service checks succeed.
        if (res == 0 && null != ris && ris.size() != 0 && !TextUtils.isEmpty(authKey) && authKey.length() == 24)
          pass = true;
      } else
        pass = false;
    } catch (PackageManager.NameNotFoundException e) {
      d.g(z[2], new StringBuilder(z[5]).append(pkgName).toString());
    }	catch (Exception e) {
      d.g(z[2], new StringBuilder(z[11]).append(e).toString());
    }
    return pass;
  }

  /**
   * Holds 16 entries, indexed 0 to 15, read by index throughout the class.
   */
  static final String[] z;

  // Decodes the string table: each char is XORed with a five-value key by its position
  static {
    String[] strs = new String[16];
    String s = "";
    // i is the slot state: the default branch stores the first string in slot 0, then each case k
    // stores into slot k+1 and advances i, until case 14 fills slot 15 and leaves the labeled
    // loop.
    int i = -1;
    decode:
    do {
      char[] arr = s.toCharArray();
      int f = 0;
      do {
        int key;
        // The key cycles by position, so position 7 uses 7 % 5 = 2, key 109; XOR with the same key
        // restores the original character.
        switch (f % 5) {
          case 0:
            key = 39;
            break;
          case 1:
            key = 14;
            break;
          case 2:
            key = 109;
            break;
          case 3:
            key = 22;
            break;
          default:
            key = 105;
            break;
        }
        arr[f] = (char) (key ^ arr[f]);
        f++;
      } while (f < arr.length);
      s = new String(arr);
      switch (i) {
        case 0:
          strs[1] = s.intern();
          s = "";
          i = 1;
          break;
        case 1:
          strs[2] = s.intern();
          s = "";
          i = 2;
          break;
        case 2:
          strs[3] = s.intern();
          s = "";
          i = 3;
          break;
        case 3:
          strs[4] = s.intern();
          s = "";
          i = 4;
          break;
        case 4:
          strs[5] = s.intern();
          s = "";
          i = 5;
          break;
        case 5:
          strs[6] = s.intern();
          s = "";
          i = 6;
          break;
        case 6:
          strs[7] = s.intern();
          s = "";
          i = 7;
          break;
        case 7:
          strs[8] = s.intern();
          s = "";
          i = 8;
          break;
        case 8:
          strs[9] = s.intern();
          s = "";
          i = 9;
          break;
        case 9:
          strs[10] = s.intern();
          s = "";
          i = 10;
          break;
        case 10:
          strs[11] = s.intern();
          s = "";
          i = 11;
          break;
        case 11:
          strs[12] = s.intern();
          s = "";
          i = 12;
          break;
        case 12:
          strs[13] = s.intern();
          s = "";
          i = 13;
          break;
        case 13:
          strs[14] = s.intern();
          s = "";
          i = 14;
          break;
        case 14:
          strs[15] = s.intern();
          break decode;
        default:
          strs[0] = s.intern();
          s = "";
          i = 0;
          break;
      }
    }
    while (true);
    z = strs;
  }
}
