/*
 * Runnable that starts each component in the list from l.access$5700(context), using an explicit
 * Intent that carries the loginTime extra. A null list ends the run at once. A SecurityException
 * from one startService call is passed to cn.jiguang.c.d.g, and the loop moves on to the next
 * component.
 */
package cn.jiguang.e;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Starts each shared push service that l.access$5700 finds, so that they wake together.
 */
final class m implements Runnable {
  private final Context context;
  private final long loginTime;

  m(Context context, long loginTime) {
    this.context = context;
    this.loginTime = loginTime;
  }

  @Override
  public void run() {
    List components = l.access$5700(context);
    if (null == components) {
      return;
    }
    for (Object component : components) {
      Intent intent = new Intent();
      intent.setComponent((ComponentName) component);
      intent.putExtra("loginTime", loginTime);
      try {
        context.startService(intent);
      } catch (SecurityException e) {
        cn.jiguang.c.d.g("m", String.valueOf(e));
      }
    }
  }
}
