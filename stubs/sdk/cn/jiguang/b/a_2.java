// Stand-in for the push SDK's state (not served): c_3 is the package of the app hosting the SDK,
// set when the SDK is first used.
package cn.jiguang.b;

public class a_2 {
    public static String c_3 = "";
}
