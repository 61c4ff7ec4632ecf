// Stand-in for the push SDK's core (not served): the action its shared services answer.
package cn.jiguang.api;

public class JCoreInterface {
    public static final String a_4 = "cn.jpush.android.intent.DaemonService";
}
