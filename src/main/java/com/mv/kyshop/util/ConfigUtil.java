/*
 * Holds stored-setting key names and builds server URLs. api produces getServer() + "/api?cmd=" +
 * cmd, then the fixed _isAjax and LangID parameters, then name/value pairs with URL-encoded
 * values. account puts pid, pkey and pname before any extra pairs. The server address is re-read
 * from a JVM system property on each call, falling back to a local default.
 */
package com.mv.kyshop.util;

import android.os.Environment;

import com.mv.kyshop.MyApplication;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 保存的键名与服务器接口地址
 */
public class ConfigUtil {
    public static final String FIRSTLOGIN = "firstLogin";
    public static final String VERSIONCODEKEY = "versionCode";
    public static final String DEVICEUUID = "deviceUUID";
    public static final String ISSHOWGUIDE = "isShowGuide";
    public static final String FORGETPWD = "forgetPwd";
    public static final String PASSPORTID = "passportID";
    public static final String PASSPORTNAME = "passportName";
    public static final String PASSPORTNAME1 = "passportName1";
    public static final String PASSWORD = "password";
    public static final String POWERKEY = "powerKey";
    /**
     * Same string as POWERKEY, so both names read and write one stored entry.
     */
    public static final String CLIENDPASSPORTKEY = POWERKEY;
    public static final String FACEAUTHSTATE = "faceAuthState";
    public static final String HANDAUTHSTATE = "handAuthState";
    public static final String PSWAUTHSTATE = "pswAuthState";
    public static final String KEY = "gestureKey";
    public static final String LOCALINDEXURL = "localIndexUrl";
    public static final String LOCALLOGINURL = "localLoginUrl";

    /** 服务器地址的设置名，默认为本机 */
    public static final String SERVER_SETTING = "kyshop.server";

    public static String getServer() {
        return System.getProperty(SERVER_SETTING, "http://127.0.0.1:8686");
    }

    // 接口地址：cmd为接口名，其余为参数名与参数值
    private static String api(String cmd, String... params) {
        StringBuilder url = new StringBuilder(getServer()).append("/api?cmd=").append(cmd)
                .append("&_isAjax=true&LangID=1");
        try {
            for (int i = 0; i + 1 < params.length; i += 2) {
                url.append('&').append(params[i]).append('=')
                        .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this does not occur in
            // practice.
            throw new IllegalStateException(e);
        }
        return url.toString();
    }

    private static String account(String cmd, String pid, String pkey, String pname, String... params) {
        // Six leading slots hold the three account pairs; the caller's pairs follow from index 6.
        String[] all = new String[params.length + 6];
        all[0] = "pid";
        all[1] = pid;
        all[2] = "pkey";
        all[3] = pkey;
        all[4] = "pname";
        all[5] = pname;
        System.arraycopy(params, 0, all, 6, params.length);
        return api(cmd, all);
    }

    public static String findIndexPath() {
        return api("findIndexPath");
    }

    public static String getAllAuthState(String pid, String pkey, String pname) {
        return account("getAllAuthState", pid, pkey, pname);
    }

    // type：1手势 2人脸；state：1开启 0关闭
    public static String getChangeFaceState(String pid, String state, String type, String pkey, String pname) {
        // The arguments come in as pid, state, type, pkey, pname, but the URL order is pid, pkey,
        // pname, State, Type.
        return account("changeAuthState", pid, pkey, pname, "State", state, "Type", type);
    }

    public static String getHandUrl(String pid, String handPwd, String pkey, String pname) {
        return account("setHandPwd", pid, pkey, pname, "HandPwd", handPwd);
    }

    public static String getUnLockByHand(String pid, String handPwd, String pkey, String pname) {
        return account("unLockByHand", pid, pkey, pname, "HandPwd", handPwd);
    }

    public static String getPWDlOCK(String pid, String password, String pkey, String pname) {
        return account("unLockByPwd", pid, pkey, pname, "Password", password);
    }

    /**
     * Takes pid, pname, pkey, a different order from account's pid, pkey, pname; the values still
     * go to the right keys here.
     */
    public static String uploadFile(String pid, String pname, String pkey) {
        return account("uploadFile", pid, pkey, pname);
    }

    public static String uploadAvaterFile(String pid, String pname, String pkey) {
        return account("uploadAvaterFile", pid, pkey, pname);
    }

    public static String uploadPinglunFile(String pid, String pname, String pkey) {
        return account("uploadPinglunFile", pid, pkey, pname);
    }

    public static String uploadARImage() {
        return api("uploadARImage");
    }

    public static String getCheckVersionHttpUrl(int versionCode) {
        // Example: versionCode 12 adds "&VersionCode=12&DeviceType=Android".
        return api("checkVersion", "VersionCode", String.valueOf(versionCode), "DeviceType", "Android");
    }

    // state：1挂断 2拒绝 5取消
    public static String faceTime(String msgID, String state) {
        return api("faceTime", "MsgID", msgID, "State", state);
    }

    public static String getFaceTimeState(String msgID) {
        return api("getFaceTimeState", "MsgID", msgID);
    }

    // 人脸检测与人脸集合接口
    public static String faceDetect() {
        // These two are bare paths under the server, without api's query string.
        return getServer() + "/facepp/detect";
    }

    public static String faceApi() {
        return getServer() + "/api";
    }

    // 下载目录中的安装包
    public static String getApkFilePath(String name) {
        // The app-specific external Downloads directory; mkdirs creates it when absent.
        File dir = MyApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        return new File(dir, name).getAbsolutePath();
    }
}
