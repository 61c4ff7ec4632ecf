/*
 * Runs a hybrid app whose screens are web pages shown in one WebView, and lets those pages call
 * native features through a JavaScript bridge registered as "messageHandlers". The bridge covers
 * photo picking, the camera, voice recording, QR scanning, nearby-place search, video calls and
 * the clipboard. Results go back to the page by loading "javascript:" URLs that call a callback,
 * often one whose name the page passed in earlier. The start address is fetched from a server and
 * cached in preferences, then refetched by a six-hour timer. Session fields such as passport id,
 * name and key are shared by bridge calls, uploads and page loads. A three-minute idle timer armed
 * by touches opens a lock screen.
 */
package com.mv.kyshop.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.ShareSDK;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.mv.kyshop.MyApplication;
import com.mv.kyshop.R;
import com.mv.kyshop.dialog.ZProgressHUD;
import com.mv.kyshop.gaodemap.GPSActivity;
import com.mv.kyshop.minterface.MyFileUploadIF;
import com.mv.kyshop.photopicker.LocalAlbumActivity;
import com.mv.kyshop.photopicker.LocalImageHelper;
import com.mv.kyshop.scanView.QrScanActivity;
import com.mv.kyshop.service.PushSmsService;
import com.mv.kyshop.util.ActivityManager;
import com.mv.kyshop.util.BaseActivity;
import com.mv.kyshop.util.ComUtil;
import com.mv.kyshop.util.ConfigUtil;
import com.mv.kyshop.util.DisplayUtil;
import com.mv.kyshop.util.DownUtil;
import com.mv.kyshop.util.FileUtil;
import com.mv.kyshop.util.GetFileSize;
import com.mv.kyshop.util.ImageHelper;
import com.mv.kyshop.util.MyPopupWindow;
import com.mv.kyshop.util.MyStringRequest;
import com.mv.kyshop.util.MyToast;
import com.mv.kyshop.util.NetUtil;
import com.mv.kyshop.util.PictureUtil;
import com.mv.kyshop.util.PreferenceUtils;
import com.mv.kyshop.util.RequestUtil;
import com.mv.kyshop.util.SdCardUrl;
import com.mv.kyshop.util.SoftKeyboardStateHelper;
import com.mv.kyshop.util.StatusBarUtils;
import com.mv.kyshop.util.StorageUtil;
import com.mv.kyshop.voice.AudioRecordButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the WebView, the bridge object, the upload listener and the receivers. Most fields are read
 * and written from the main thread, from bridge calls that run on a WebView background thread, and
 * from worker threads started for network work and uploads.
 */
public class MainWebViewActivity extends BaseActivity {
    /**
     * These are loaded from preferences in initView. PassportName, PassWord, PassportID and
     * PowerKey are later overwritten by bridge calls and by findIndexPath, while PassportName1 is
     * only read here and used by changeFace.
     */
    private String PassportName1;
    private String PassportName;
    private String PassWord;
    private String PassportID;
    private String PowerKey;
    /**
     * Avatar equal to "1" routes a single pick to the system picker plus crop, and routes uploadIn
     * to the avatar endpoint. backGroundDrawable equal to "1" only affects the picker choice.
     */
    private String Avatar;//是否设置为头像
    private String backGroundDrawable;//是否上传图片处为某元素添加背景
    private WebSettings settings;
    /**
     * This is the WebView cache directory chosen by API level in onCreate. clearWebViewCache
     * deletes it and getCacheSize measures it.
     */
    private String dataStr;
    private NetUtil netUtil;
    /**
     * Scaled-down copies of album picks and cropped images are written here under timestamp names
     * before they are uploaded.
     */
    public static String smallPath =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/smallPicture/";
    public static final String CACHE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/1008/";
    /**
     * takePhoneName is a "<millis>.jpg" file name, and path is the full local file the camera
     * writes into. On a TAKE_PHOTO result, path is appended to the upload list.
     */
    private String takePhoneName;
    private String path;
    private Bitmap bitmap;
    /**
     * Local file paths for the next upload. Each picking or recording flow replaces the list, and
     * a successful upload clears it.
     */
    private List<String> fileStringList;
    private List<File> fileList;
    /**
     * The value "leaveMsg" sends uploads to the comment endpoint. callTakePhotoAction sets the
     * literal "type", so camera shots never take that branch.
     */
    private String type;
    /**
     * Server paths from the last successful upload, with each "/" escaped as "\/".
     */
    private List<String> serverPath;
    // 显示WebView界面
    private WebView mWebView;
    /**
     * img and img1 are drawn behind the translucent status bar. getStatusHight and callStatusBar
     * size and show or hide them.
     */
    private ImageView img, img1, img_error;
    private boolean updateFlag;
    /**
     * apkPath and apkFilePath are filled by forcedUpdating from the update response and passed to
     * the update popup.
     */
    private String apkPath;
    private String apkFilePath;
    private int versionCode;
    private String versionName;
    private int version_old;
    private ZProgressHUD mZProgressHUD;
    private PopupWindow popupWindow;
    /**
     * Set on page start when offline, on any resource error, and on error-like titles before API
     * 23. onPageFinished reads it to choose between running page callbacks and showing the error
     * popup.
     */
    private boolean loadError = false;
    private PoiSearch.Query mQuery;// Poi查询条件类
    private PoiSearch mPoiSearch;
    private ArrayList<PoiItem> mPoiItems;
    private LatLonPoint mLatLonPoint;
    private View popwView;
    private RelativeLayout error_rl;
    private TextView tv2_error;
    private boolean webErrorFlag = false;
    private LocalBroadcastManager instance;
    private MyMainReceiver mainReceiver;
    private ClipboardManager clip;
    /**
     * Used only by the velocity helpers near the end of the class. isUpScreen is reset to true
     * whenever the tracker is recycled.
     */
    private VelocityTracker mVelocityTracker;
    private boolean isUpScreen = true;
    /**
     * Re-read from ISSHOWGUIDE (default true) at each login to decide whether Welcome2 opens after
     * the push alias is set.
     */
    private boolean isShowGuide = true;
    /**
     * Makes sure LocalImageHelper.init runs only for the first album request of this activity
     * instance. onDestroy resets it.
     */
    private boolean isOpenPhoto = false;
    /**
     * Time of the last back press on a top-level page, used for the two-second double-press exit.
     */
    private long oldtime = 0l;
    /**
     * Stays -1 until initData or getStatusHight measures the status bar. It becomes 0 when read
     * from an empty preference in callStatusBar.
     */
    private int statusBarHeight = -1;
    /**
     * Set when findIndexPath finds no network. The next back press then ends the process at once.
     */
    private boolean isExit = false;
    /**
     * Default start addresses: im_url is the page for users who are not logged in and logined_url
     * the page for a stored user. A push-message URL, stored preferences or the server reply can
     * overwrite them.
     */
    private String im_url = "https://im-mobile.example/#/login";
    private String logined_url = "https://im-mobile.example/#/index";
    private String local_im_url;
    private String local_logined_url;
    /**
     * Consumed once by openMessagePage so that the server's fresh addresses do not replace a page
     * opened from a notification.
     */
    private String msgUrl;// 推送消息的页面，取得首页地址后仍打开它

    private static String isEmpty = "";
    private static String isUndefined = "";
    private Button talk_btn;
    private Button accept_btn;
    private Button ar_btn;
    private Button zhibo_btn;
    private AudioRecordButton voice_btn;
    private LinearLayout voice_layout;
    /**
     * Seconds reported by the recorder, sent to the page as "timeLong" with the uploaded audio
     * path.
     */
    private float voice_time;// 录音时长

    private ImageView webview_image_state;
    /**
     * Static, so it is shared by every instance in the process. MyMainReceiver compares against it
     * so it does not reload the page already on screen.
     */
    private static String nowUrl = "";// 当前加载完成的页面路径
    /**
     * Set true whenever the logged-in address is loaded. Together with isFlag it allows one
     * injection of account data after the first successful load.
     */
    private static boolean isForeground = false;
    /**
     * Only the value 1 enables the account injection in onPageFinished, and the value is then
     * incremented. Because it is static, the injection happens once per process, not once per
     * activity.
     */
    private static int isFlag = 1;// 第一次加载的标记

    /**
     * Message codes for mUIHandler. Bridge calls post these instead of touching the recorder
     * layout from their background thread.
     */
    private final int VOICE_LAYOUT_GONE = 3333;
    private final int VOICE_LAYOUT_VISIBLE = 4444;
    private final String targetPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dist";

    /**
     * The setup order matters. initView must assign mWebView and img before initWebview and
     * getStatusHight use them, and it fills versionCode before forcedUpdating sends it. The first
     * page load comes from the timer, which fires immediately.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);
        /** 透明状态栏 **/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ShareSDK.initSDK(this);

        // When the app was opened from a push notification, the Intent's "url" becomes both start
        // addresses and is kept in msgUrl for openMessagePage. Clearing the application flag means
        // a later launch is not redirected again.
        if (MyApplication.msgUrlFlag) {
            String msg_url = getIntent().getStringExtra("url");
            im_url = msg_url;
            logined_url = msg_url;
            msgUrl = msg_url;
            MyApplication.msgUrlFlag = false;
        }

        // Selects which WebView cache directory clearWebViewCache deletes, based on API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            dataStr = "/data/user/0/com.mv.kyshop/cache";
        } else {
            dataStr = "/data/data/com.mv.kyshop/app_webview/Cache";
        }
        initView();
        initData();
        initBrod();
        initWebview();
        InitMainListener();

        mZProgressHUD = ZProgressHUD.getInstance(this);
        forcedUpdating();
        initTimer();
        getStatusHight();
        ActivityManager.getAppManager().addToList(this);

        // FORGETPWD is set true when sendAliasAction stores credentials, so a launch with a saved
        // login opens a lock screen on top. The gesture lock opens when HANDAUTHSTATE is "1", and
        // the password lock opens for any other value, including the default "0".
        if (PreferenceUtils.getPrefBoolean(this, ConfigUtil.FORGETPWD, false)) {
            if (PreferenceUtils.getPrefString(this, ConfigUtil.HANDAUTHSTATE, "0").equals("1")) {
                startActivity(new Intent(this, GestureOpenLockActivity.class));
            } else {
                startActivity(new Intent(this, PassOpenLockActivity.class));
            }
        }

    }

    /**
     * 图形解锁 密码解锁
     */
    private void checkLock() {
        // Refreshes the stored face and gesture lock states from the server, but only when id,
        // name and key are all non-empty; for example, an empty name means no request is sent. A
        // response whose "flag" is the string "true" overwrites FACEAUTHSTATE and HANDAUTHSTATE
        // and sets PSWAUTHSTATE to "1". Network errors are ignored and bad JSON is only logged.
        String pid = PreferenceUtils.getPrefString(this, ConfigUtil.PASSPORTID, "");
        String pname = PreferenceUtils.getPrefString(this, ConfigUtil.PASSPORTNAME1, "");
        String pkey = PreferenceUtils.getPrefString(this, ConfigUtil.POWERKEY, "");

        boolean flag = !pid.equals("") & !pname.equals("") & !pkey.equals("");
        if (flag) {
            MyStringRequest myStringRequest = new MyStringRequest(ConfigUtil.getAllAuthState(pid, pkey, pname),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Log.e("Response", response);
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("flag").equals("true")) {
                                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                    PreferenceUtils.setPrefString(MainWebViewActivity.this, ConfigUtil.FACEAUTHSTATE, jsonObject1.getString("faceAuthState"));
                                    PreferenceUtils.setPrefString(MainWebViewActivity.this, ConfigUtil.HANDAUTHSTATE, jsonObject1.getString("handAuthState"));
                                    PreferenceUtils.setPrefString(MainWebViewActivity.this, ConfigUtil.PSWAUTHSTATE, "1");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            MyApplication.getHttpQueue().add(myStringRequest);
        }
    }

    /**
     * 定时任务
     */
    private final Timer timer = new Timer();
    /**
     * The single Timer declared above runs tasks on its own background thread and is cancelled in
     * onDestroy.
     */
    private TimerTask task;

    /**
     * The task only posts message 1 because it runs on the Timer thread, while findIndexPath must
     * start on the main thread. A delay of 0 fires at once, and the period 60*60*1000*6 =
     * 21,600,000 ms repeats every six hours.
     */
    private void initTimer() {
        task = new TimerTask() {
            @Override
            public void run() {

                Message message = new Message();
                message.what = 1;
                timerHandler.sendMessage(message);
            }
        };
        timer.schedule(task, 0, 60 * 60 * 1000 * 6);// 6小时一次
    }


    /**
     * Created during field initialisation on the main thread, so it is bound to the main looper.
     * Every message refetches the home address and reloads the page, whatever its what value.
     */
    private Handler timerHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.e("定时器启动", "：：：");
            findIndexPath();
            super.handleMessage(msg);
        }
    };

    /**
     * Tells the page how much room the keyboard takes so it can lift its bottom input. The height
     * comes from getKeyboardHeight in dp minus 25; for example, 800 px at density 2.0 gives 400 dp
     * and the page receives '375'. Opening the keyboard also cancels the pending idle lock, and
     * closing it sends '0'.
     */
    private void InitMainListener() {
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(
                findViewById(R.id.activity_main));

        softKeyboardStateHelper
                .addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
                    @Override
                    public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                        mWebView.loadUrl("javascript:_setBottomInputHeightCallJs('"
                                + (DisplayUtil.px2dip(MainWebViewActivity.this, getKeyboardHeight()) - 25)
                                + "')");
                        uiHandler.removeMessages(1);

                    }

                    @Override
                    public void onSoftKeyboardClosed() {
                        mWebView.loadUrl("javascript:_setBottomInputHeightCallJs('0')");
                    }
                });
    }

    /**
     * Destroys the WebView and stops the timer so no further findIndexPath runs. It also
     * unregisters the receiver added in initBrod, which would otherwise outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.removeAllViews();
        mWebView.destroy();
        timer.cancel();
        isOpenPhoto = false;
        unregisterReceiver(mainReceiver);
    }

    /**
     * Uses the whole decor view height minus the visible window frame. For example, a 1920 px root
     * with a visible frame from 72 to 1100 gives 1920 - 1028 = 892 px. With no keyboard and the
     * same top of 72, the result is 72.
     */
    private int getKeyboardHeight() {
        // 获取Activity的根视图
        View rootView = getWindow().getDecorView();

        Rect r = new Rect();
        // 获取当前窗口实际的可见区域
        rootView.getWindowVisibleDisplayFrame(r);

        int displayHight = r.bottom - r.top;

        int hight = rootView.getHeight();

        // 根视图高度减去可见区域高度即软键盘高度
        int keyboardHight = hight - displayHight;
        return keyboardHight;
    }


    /**
     * Reads the stored session, which the first load and the recorder's upload both use.
     * versionName and versionCode stay null and 0 if the package lookup fails. It also binds the
     * views that the later setup steps need.
     */
    private void initView() {
        PassportName1 = PreferenceUtils.getPrefString(this, ConfigUtil.PASSPORTNAME1, "");
        PassportName = PreferenceUtils.getPrefString(this, ConfigUtil.PASSPORTNAME, "");
        PassWord = PreferenceUtils.getPrefString(this, ConfigUtil.PASSWORD, "");
        PassportID = PreferenceUtils.getPrefString(this, ConfigUtil.PASSPORTID, "");
        PowerKey = PreferenceUtils.getPrefString(this, ConfigUtil.POWERKEY, "");

        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        img = (ImageView) findViewById(R.id.iv_sbpic);
        img1 = (ImageView) findViewById(R.id.iv_sbpic1);
        voice_layout = (LinearLayout) findViewById(R.id.voice_layout);
        voice_btn = (AudioRecordButton) findViewById(R.id.voice_btn);
        // 录音结束后上传录音文件
        voice_btn.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
            // When a recording ends, the upload list is replaced with the one audio file and its
            // length is kept for "timeLong". The HUD is shown on the UI thread and the upload runs
            // on a new thread with MsgType "3". fileListener then returns the result through
            // sendAudioData when the server path ends in "mp3".
            @Override
            public void onFinished(float seconds, String filePath) {
                fileStringList = new ArrayList<String>();
                File file = new File(filePath);
                fileStringList.add(file.getAbsolutePath());
                voice_time = seconds;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mZProgressHUD.show();
                    }
                });
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> params = new LinkedHashMap<String, String>();
                        params.put("FileTotal", "1");
                        params.put("CategoryName", "im");
                        params.put("InputName", "uploadFile_");
                        params.put("Avatar", "0");
                        params.put("MsgType", "3");
                        FileUtil.uploadMultiFile(fileListener, ConfigUtil.uploadFile(PassportID, PassportName, PowerKey), fileStringList, params);
                    }
                }).start();
            }
        });

        webview_image_state = (ImageView) findViewById(R.id.webview_image_state);
        mWebView = (WebView) findViewById(R.id.webview_im);
        netUtil = new NetUtil(this);
    }

    /**
     * Requests each missing permission in its own dialog under REQUEST_CODE_PERMISSION. It does
     * not wait for the answer, so callers carry on at once and may start features before access is
     * granted.
     */
    public void CheckPermission(String[] permissions) {
        for (String permissione : permissions) {
            if (ContextCompat.checkSelfPermission(this,
                    permissione) != PackageManager.PERMISSION_GRANTED) {// 申请权限
                ActivityCompat.requestPermissions(this, new String[]{permissione},REQUEST_CODE_PERMISSION);
            }
        }
    }

    /**
     * Results under this code reach doNext. The location requests in initWebview use code 1 and
     * never reach the tips dialog.
     */
    public static final int REQUEST_CODE_PERMISSION =1086;
    /**
     * Forwards every permission result to doNext, which reacts only to REQUEST_CODE_PERMISSION.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        doNext(requestCode, grantResults);
    }

    /**
     * Shows the settings tips dialog once for each denied entry. Because CheckPermission asks for
     * one permission per request, a refusal normally gives one dialog.
     */
    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode ==REQUEST_CODE_PERMISSION) {
            for (int i : grantResults) {// 系统弹出权限框后，用户点击了取消
                if (i != PackageManager.PERMISSION_GRANTED) {
                    showTipsDialog();
                }
            }
        }
    }

    /**
     * Clears the pause flag and lets JPush track the resume of this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isOnpause = false;
        JPushInterface.onResume(getApplicationContext());
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    private boolean isOnpause = false;

    /**
     * Removes the pending idle-lock message so the lock screen is not launched while the app is in
     * the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isOnpause = true;
        uiHandler.removeMessages(1);

        JPushInterface.onPause(getApplicationContext());

    }

    /**
     * 无操作超时后打开解锁页面
     */
    public Handler uiHandler = new Handler() {
        // Message 1 is posted 180,000 ms after each touch release while a name is stored in
        // PASSPORTNAME1. Any later touch down, move, keyboard opening or pause removes it, so the
        // lock opens only after three minutes without touches.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (PreferenceUtils.getPrefString(MainWebViewActivity.this, ConfigUtil.HANDAUTHSTATE, "0").equals("1")) {
                        startActivity(new Intent(MainWebViewActivity.this, GestureOpenLockActivity.class));
                    } else {
                        startActivity(new Intent(MainWebViewActivity.this, PassOpenLockActivity.class));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 控制录音布局的显示与隐藏
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper()) {
        // Bound explicitly to the main looper so bridge methods and worker threads can post
        // visibility changes and page loads to the UI thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case VOICE_LAYOUT_GONE:
                    voice_layout.setVisibility(View.GONE);
                    break;
                case VOICE_LAYOUT_VISIBLE:
                    voice_layout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sees every touch before the views do, only to arm or cancel the idle lock. Returning the
     * super result keeps normal touch delivery.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN://按下
                uiHandler.removeMessages(1);
                break;

            case MotionEvent.ACTION_MOVE://移动
                uiHandler.removeMessages(1);
                break;

            case MotionEvent.ACTION_UP://抬起
                if (!PreferenceUtils.getPrefString(this, ConfigUtil.PASSPORTNAME1, "").equals("")) {
                    uiHandler.sendEmptyMessageDelayed(1, 3 * 1000 * 60);
                }
                break;

            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 提示用户该请求权限的弹出框
     */
    private void showTipsDialog() {
        // The positive button opens the app settings page so denied permissions can be granted
        // there. The negative button only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("提示信息")
                .setMessage("当前应用缺少必要权限，暂时无法使用。如若需要，请单击【确定】按钮前往设置中心进行权限授权。")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                }).show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        // A "package:" URI with this app's package name makes the settings screen open this app's
        // details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * JavaScript must be enabled for the bridge and for the javascript: callbacks to work. When
     * coarse location is not granted on API 23+, coarse and fine location are requested in two
     * separate calls under code 1.
     */
    private void initWebview() {
        settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH); // 提高渲染的优先级
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查sdk版本，是否需要动态请求权限(6.0 +)
            int checkPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if(checkPermission != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},1);
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1);
            }

        }
        // The cache mode is chosen once, from connectivity at setup time. If the app starts
        // offline, pages keep using cached copies first even after the network returns.
        if (netUtil.isNetworkConnected()) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT); // 根据cache-control决定是否从网络上取数据。
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 没网，则从本地获取，即离线加载
        }
        /**
         *
         * //缓存模式如下： //LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据，
         * //LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
         * // LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
         * //LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
         */
        settings.setDatabaseEnabled(true);// 开启 database storage API 功能

        // Geolocation permission data for pages is stored in the app-private "database" directory.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setGeolocationDatabasePath(dir);
        settings.setGeolocationEnabled(true); // 启用地理定位
        settings.setAllowFileAccess(true); // 设置允许访问文件数据
        settings.setDomStorageEnabled(true);// 开启本地DOM存储

        // On API 21+, compatibility mode lets an HTTPS page load some HTTP subresources instead of
        // having all of them blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        //长按WebView，除编辑框外都拦截
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Consuming the long press for everything except editable text hides the
                // text-selection and context actions everywhere but in input fields.
                WebView.HitTestResult hitTestResult = ((WebView) view).getHitTestResult();
                return hitTestResult.getType() != WebView.HitTestResult.EDIT_TEXT_TYPE;
            }
        });

        // Handles page titles and location prompts for the hosted pages.
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Before API 23 the WebResourceError variant of onReceivedError is never called,
                // so a title containing 404, 500, 502 or Error is the only signal that a page
                // failed.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//适配6.0以下系统
                    if (title.contains("404") || title.contains("500")
                            || title.contains("Error") || title.contains("502")) {
                        // 错误执行
                        loadError = true;
                    }
                }
                super.onReceivedTitle(view, title);

            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            // Grants location to every origin without asking the user. The false retain value
            // means the grant is not stored, so the question comes back on the next request.
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                // 直接授予网页定位权限
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

        });

        mWebView.setWebViewClient(new WebViewClient() {

            /**
             * 页面开始加载的动作
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Resets loadError at the start of each page so an error from an earlier page does
                // not block this one, unless the device is offline now.
                if (!netUtil.isNetworkConnected()) {
                    MyToast.initToast(MainWebViewActivity.this, "请检查网络是否可用？");
                    loadError = true;
                } else {
                    loadError = false;
                }
                super.onPageStarted(view, url, favicon);
            }

            /**
             * 错误回调
             */
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                // This callback also fires for failed subresources such as images, so one broken
                // resource marks the whole page as failed and leads to the error popup.
                super.onReceivedError(view, request, error);
                loadError = true;
            }

            // 点击本站或当前页面所在站点的链接，在原webview中加载一次；其他站点的链接交给浏览器
            @SuppressLint("LongLogTag")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Links whose host matches the start page's host or the current page's host load
                // in this WebView, and any other link goes to an ACTION_VIEW intent. If
                // view.getUrl() is null, String.valueOf gives "null", whose host is null and never
                // matches. Returning true means the WebView never navigates by itself.
                String host = Uri.parse(url).getHost();
                if (host != null && (host.equals(Uri.parse(im_url).getHost()) || host.equals(Uri.parse(String.valueOf(view.getUrl())).getHost()))) {
                    view.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return true;
            }

            // On success, records the page in nowUrl, hides the placeholder image and posts
            // callbacks, which run after this callback returns. The first success after a
            // logged-in load also sends account data and the version once. On failure, the error
            // popup is shown instead.
            @Override
            public void onPageFinished(WebView view, final String url) {
                Log.e("loadError", "" + url);
                if (loadError == false) {
                    nowUrl = url;
                    webview_image_state.setVisibility(View.INVISIBLE);
                    if (isForeground && isFlag == 1) {

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Account data goes to the page only when password, name and key
                                // are all non-empty. It is sent as a JSON text such as
                                // {"pid":"12","PassportName":"u1","pkey":"k"} inside single
                                // quotes.
                                if (!PassWord.equals("") && !PassportName.equals("") && !PowerKey.equals("")) {
                                    String data = "{\"pid\":\"" + PassportID + "\",\"PassportName\":\"" + PassportName + "\",\"pkey\":\"" + PowerKey + "\"}";
                                    mWebView.loadUrl("javascript:_getAccountMessageCallJs('" + data + "')");
                                }
                                mWebView.loadUrl("javascript:_getVersionNumberCallJs('" + versionName + "')");
                            }
                        });
                        isFlag += 1;
                    }
                    // Every successful load reports the platform and a JSON text with the version
                    // name and the stored device UUID, which is empty if none was saved.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl("javascript:_printAppNameCallJs('Android')");
                            String data = "{\"versionNumber\":\"" + versionName + "\",\"udid\":\"" + PreferenceUtils.getPrefString(MyApplication.getInstance(), ConfigUtil.DEVICEUUID, "") + "\"}";

                            mWebView.loadUrl("javascript:_getAppInfoCallJs('" + data + "')");
                        }
                    });
                } else {
                    showPopw("");
                }

                super.onPageFinished(view, url);

            }

            // The default handling cancels the request, so pages with certificate errors do not
            // load.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });
        // Publishes the WebView through the application class so that other classes can reach it.
        MyApplication.mwebview = mWebView;
        // Page scripts call methods such as messageHandlers.sendAliasAction(json). These run on a
        // WebView background thread, which is why the bridge posts UI work to handlers or
        // runOnUiThread.
        mWebView.addJavascriptInterface(new AndroidInteractiveJs(), "messageHandlers");

    }

    /**
     * Name of the page function that receives image results through sendData. It is set by the
     * photo and camera bridge calls and by the custom-camera result.
     */
    private String method;
    private String maxSelectCount;
    /**
     * Credential pieces used to build the AppSmartLogin header as "PID=<id>,CPK=<client key>".
     */
    private String status, cliendpassportkey, appSmartLogin, passportid;
    /**
     * Headers sent with logged-in page loads. The login page loads without them in findIndexPath.
     */
    private Map<String, String> extraHeaders;

    /**
     * Builds the headers and prefers the stored addresses over the defaults, keeping a default
     * when the stored value is "". It loads the logged-in page for any stored name other than ""
     * and "undefined", and the login page otherwise.
     */
    private void testSetting() {
        extraHeaders = new HashMap<String, String>();
        extraHeaders.put("AppName", "Android");
        passportid = PreferenceUtils.getPrefString(this, ConfigUtil.PASSPORTID, "");
        cliendpassportkey = PreferenceUtils.getPrefString(this, ConfigUtil.CLIENDPASSPORTKEY, "");
        appSmartLogin = "PID=" + passportid + ",CPK=" + cliendpassportkey;
        extraHeaders.put("AppSmartLogin", appSmartLogin);
        im_url = PreferenceUtils.getPrefString(this, ConfigUtil.LOCALINDEXURL, "").equals("") ? im_url : PreferenceUtils.getPrefString(this, ConfigUtil.LOCALINDEXURL, "");
        logined_url = PreferenceUtils.getPrefString(this, ConfigUtil.LOCALLOGINURL, "").equals("") ? logined_url : PreferenceUtils.getPrefString(this, ConfigUtil.LOCALLOGINURL, "");

        if (!PassportName.equals("") && !PassportName.equals("undefined")) {
            mWebView.loadUrl(logined_url, extraHeaders);
            isForeground = true;
        } else {
            mWebView.loadUrl(im_url, extraHeaders);
        }
    }

    /**
     * 从服务器获取首页地址并加载
     */
    private void findIndexPath() {
        // The headers are rebuilt from preferences on each run, so a key saved by
        // callRecordBtnStateAction is picked up.
        extraHeaders = new HashMap<String, String>();
        extraHeaders.put("AppName", "Android");
        passportid = PreferenceUtils.getPrefString(this, ConfigUtil.PASSPORTID, "");
        cliendpassportkey = PreferenceUtils.getPrefString(this, ConfigUtil.CLIENDPASSPORTKEY, "");
        appSmartLogin = "PID=" + passportid + ",CPK=" + cliendpassportkey;
        extraHeaders.put("AppSmartLogin", appSmartLogin);
        // PassportName is re-read from PASSPORTNAME1, which a logout empties, so a logged-out user
        // is routed to the login page.
        PassportName = PreferenceUtils.getPrefString(this, ConfigUtil.PASSPORTNAME1, "");
        PassWord = PreferenceUtils.getPrefString(this, ConfigUtil.PASSWORD, "");
        // When offline, no page is loaded and isExit makes the next back press end the process.
        if (!netUtil.isNetworkConnected()) {
            MyToast.initToast(this, "暂时无网络，请打开网络重试");
            isExit = true;
        } else {
            // The server request runs on a worker thread. Page loads are posted back to mUIHandler
            // because the WebView must be used on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String jsonData = RequestUtil.getJsonDataByServer(ConfigUtil.findIndexPath());
                    if (jsonData.equals("") && jsonData == null) {
                        exceptionWebViewRequest();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        // Only a reply whose "flag" is the string "true" replaces and stores the
                        // two addresses. Otherwise the current values stay.
                        if (jsonObject.getString("flag").equals("true")) {
                            im_url = jsonObject.getJSONObject("data").getString("firstRequestPath");
                            logined_url = jsonObject.getJSONObject("data").getString("autoRequestPath");
                            // 地址有变化时清除缓存
                            if (!im_url.equals(PreferenceUtils.getPrefString(MainWebViewActivity.this, ConfigUtil.LOCALINDEXURL, ""))
                                    || !logined_url.equals(PreferenceUtils.getPrefString(MainWebViewActivity.this, ConfigUtil.LOCALLOGINURL, ""))) {
                                // A changed address clears the cached pages so stale copies from
                                // the old site are not shown.
                                clearWebViewCache();
                            }
                            PreferenceUtils.setPrefString(MainWebViewActivity.this, ConfigUtil.LOCALINDEXURL, im_url);
                            PreferenceUtils.setPrefString(MainWebViewActivity.this, ConfigUtil.LOCALLOGINURL, logined_url);
                        }
                        // If either address is empty, both are taken again from preferences.
                        if (im_url.equals("") || im_url == null || logined_url.equals("") || logined_url == null) {
                            im_url = PreferenceUtils.getPrefString(MainWebViewActivity.this, ConfigUtil.LOCALINDEXURL, "");
                            logined_url = PreferenceUtils.getPrefString(MainWebViewActivity.this, ConfigUtil.LOCALLOGINURL, "");
                        }
                        // A pending notification URL overrides both addresses for this one load.
                        openMessagePage();
                        if (!PassportName.equals("") && !PassportName.equals("undefined")) {
                            // A delay of 0 simply posts to the main thread. The logged-in page is
                            // sent with the AppSmartLogin headers and sets isForeground for the
                            // one-time account injection.
                            mUIHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mWebView.loadUrl(logined_url, extraHeaders);
                                    isForeground = true;
                                }
                            }, 0);
                        } else {
                            // The login page is loaded without extra headers.
                            mUIHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mWebView.loadUrl(im_url);
                                }
                            }, 0);
                        }
                    } catch (JSONException e) {
                        exceptionWebViewRequest();
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Deletes the WebView cache directory on whatever thread calls it. In findIndexPath that is
     * the worker thread, and in clearWebviewCacheAction it is the bridge thread.
     */
    public void clearWebViewCache() {
        SdCardUrl.deleteFile(new File(dataStr));
    }

    /**
     * Returns the size of dataStr as computed by GetFileSize with argument 3, turned into text by
     * concatenation; for example, 2.35 becomes "2.35".
     */
    public String getCacheSize() {
        Log.e("cache", "111111111111");
        double fileOrFilesSize = GetFileSize.getFileOrFilesSize(dataStr, 3);
        String cacheSize = "" + fileOrFilesSize;
        return cacheSize;
    }

    /**
     * One-shot override: a message URL replaces both addresses and is then cleared, so the
     * six-hourly refetch goes back to the server's addresses.
     */
    private void openMessagePage() {
        if (msgUrl != null) {
            im_url = msgUrl;
            logined_url = msgUrl;
            msgUrl = null;
        }
    }

    /**
     * 获取首页地址失败时使用本地保存的地址
     */
    private void exceptionWebViewRequest() {
        // Fallback used when the server reply cannot be parsed. Stored addresses win, and the
        // current ones stay when nothing is stored. Unlike findIndexPath, this path also needs a
        // usable password: a name of "u1" with an empty password loads im_url.
        im_url = PreferenceUtils.getPrefString(this, ConfigUtil.LOCALINDEXURL, im_url);
        logined_url = PreferenceUtils.getPrefString(this, ConfigUtil.LOCALLOGINURL, logined_url);
        openMessagePage();
        if (!PassportName.equals("") && !PassportName.equals("undefined") && !PassWord.equals("")
                && !PassWord.equals("undefined")) {
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(logined_url, extraHeaders);
                    isForeground = true;
                }
            }, 0);
        } else {
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(im_url);
                }
            }, 0);
        }
    }

    /**
     * Overload of Context.startService that passes the call's message id to PushSmsService before
     * a video-call screen opens.
     */
    private void startService(String msgID) {
        Intent serviceIntent = new Intent(this, PushSmsService.class);
        serviceIntent.putExtra("msgID", msgID);
        startService(serviceIntent);
    }

    /**
     * Listens for the two page-opening actions. The receiver is registered on the context and
     * removed in onDestroy.
     */
    private void initBrod() {
        mainReceiver = new MyMainReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mv.openSessionPage");
        filter.addAction("com.mv.openAddFriendPage");
        // 只接收本应用的广播：Android 13起不导出，之前要求本应用的签名权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mainReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mainReceiver, filter, com.mv.kyshop.Manifest.permission.JPUSH_MESSAGE, null);
        }
    }

    /**
     * The bridge exposed to page scripts. Arguments arrive as JSON strings. When parsing fails,
     * the exception is only logged and the call does nothing more.
     */
    class AndroidInteractiveJs {
        /**
         * Created when initWebview builds the bridge on the main thread, so posts from it run on
         * the main looper.
         */
        Handler handler = new Handler();

        /**
         * 普通跳转
         */
        @JavascriptInterface
        public void callNavigationAction(String json) {
            // Opens the map screen at the given point. The coordinates arrive as strings and are
            // parsed to doubles; for example, {"longitude":"116.4","latitude":"39.9"} gives the
            // extras 116.4 and 39.9.
            try {
                JSONObject jsonObject = new JSONObject(json);
                String longitude = jsonObject.getString("longitude");
                String latitude = jsonObject.getString("latitude");
                Intent intent = new Intent(MainWebViewActivity.this, GPSActivity.class);
                intent.putExtra("longitude", Double.parseDouble(longitude));
                intent.putExtra("latitude", Double.parseDouble(latitude));
                startActivity(intent);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * 登录→保存账号信息并设置JPush别名
         */
        @JavascriptInterface
        public void sendAliasAction(String json) {
            // Overwrites the in-memory session with the page's login data. A name or password of
            // "undefined" is treated as a logout, and anything else as a login to store.
            try {
                JSONObject jsonObject = new JSONObject(json);

                PassportName = jsonObject.getString("PassportName");//用户名
                PassWord = jsonObject.getString("Password");//密码
                PassportID = jsonObject.getString("PassportID");//用户ID
                PowerKey = jsonObject.getString("PowerKey");//session
                isShowGuide = PreferenceUtils.getPrefBoolean(MainWebViewActivity.this, ConfigUtil.ISSHOWGUIDE, true);

                // On logout, FORGETPWD, PASSPORTNAME1 and PASSWORD are cleared, which stops the
                // idle lock and routes later loads to the login page. PASSPORTNAME, id and key
                // keep their stored values.
                if (PassportName.equals("undefined") || PassWord.equals("undefined")) {

                    PreferenceUtils.setPrefBoolean(MainWebViewActivity.this, ConfigUtil.FORGETPWD, false);
                    PreferenceUtils.setPrefString(MainWebViewActivity.this, ConfigUtil.PASSPORTNAME1, "");
                    PreferenceUtils.setPrefString(MainWebViewActivity.this, ConfigUtil.PASSWORD, "");
                } else {
                    // On login, the credentials are stored and FORGETPWD is set, so the next
                    // launch opens a lock screen.
                    PreferenceUtils.setPrefString(MainWebViewActivity.this, ConfigUtil.PASSPORTNAME, PassportName);
                    PreferenceUtils.setPrefString(MainWebViewActivity.this, ConfigUtil.PASSPORTNAME1, PassportName);
                    PreferenceUtils.setPrefString(MainWebViewActivity.this, ConfigUtil.PASSWORD, PassWord);
                    PreferenceUtils.setPrefString(MainWebViewActivity.this, ConfigUtil.POWERKEY, PowerKey);
                    PreferenceUtils.setPrefString(MainWebViewActivity.this, ConfigUtil.PASSPORTID, PassportID);

                    PreferenceUtils.setPrefBoolean(MainWebViewActivity.this, ConfigUtil.FORGETPWD, true);

                    // Refreshes the lock states now that id, name and key are stored.
                    checkLock();

                    // The JPush alias is set only when the page sends a non-empty "Alias". The
                    // welcome guide opens only in that case and only while ISSHOWGUIDE is true.
                    if (!jsonObject.getString("Alias").equals("")) {
                        JPushInterface.setAlias(MainWebViewActivity.this, jsonObject.getString("Alias"), new TagAliasCallback() {
                            @Override
                            public void gotResult(int i, String s, Set<String> set) {
                                Log.e("status", i + "");
                            }
                        });
                        if (isShowGuide) {
                            startActivity(new Intent(MainWebViewActivity.this, Welcome2.class));
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 设置手势密码
         */
        @JavascriptInterface
        public void callSetUpHandPswAction() {
            // Opens the screen where the user draws a new gesture password.
            startActivity(new Intent(MainWebViewActivity.this, SettingGestureLockActivity.class));
        }

        /**
         * 获取周围建筑物
         *
         * @param json
         */
        @JavascriptInterface
        public void getNearbyBuilding(String json) {
            // Searches for places within 500 m of the given point with an empty keyword, type and
            // city, at most 10 per page. Note that LatLonPoint takes latitude first.
            try {
                JSONObject jsonObject = new JSONObject(json);
                double lng = jsonObject.getDouble("lng");
                double lat = jsonObject.getDouble("lat");
                mLatLonPoint = new LatLonPoint(lat, lng);
                mQuery = new PoiSearch.Query("", "", "");
                mQuery.setPageSize(10);// 设置每页最多返回多少条poiitem
                mPoiSearch = new PoiSearch(MainWebViewActivity.this,
                        mQuery);
                mPoiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                    @Override
                    public void onPoiSearched(PoiResult poiResult, int errorCode) {
                        // A null result becomes an empty list, so the page receives
                        // {"message":[]}.
                        mPoiItems = poiResult == null ? new ArrayList<PoiItem>() : poiResult.getPois();
                        String str = "{\"message\":[";
                        if (mPoiItems.size() > 0) {
                            for (PoiItem item : mPoiItems) {
                                str += "\"" + item.getTitle() + "\",";
                            }
                            // Titles are joined with a trailing comma, which the substring
                            // removes. For example, "Tower" and "Mall" give
                            // {"message":["Tower","Mall"]}.
                            str = str.substring(0, str.length() - 1);
                        }
                        str += "]}";
                        final String finalStr = str;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl("javascript:_getNearbyBuildingListCallJs('" + finalStr + "')");
                            }
                        });
                    }

                    @Override
                    public void onPoiItemSearched(PoiItem poiItem, int i) {

                    }
                });
                // The search bound uses the same point as its centre, with a radius of 500 metres.
                mPoiSearch.setBound(new PoiSearch.SearchBound(
                        new LatLonPoint(mLatLonPoint.getLatitude(), mLatLonPoint.getLongitude()), 500));

                mPoiSearch.searchPOIAsyn();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * 剪切板
         */
        @JavascriptInterface
        public void callPasteBoardAction(String str) {
            // Removes each <img ...> tag (the non-greedy match stops at the first ">") before
            // decoding &lt; and &gt;, so an escaped tag survives as text. For example, "a<img
            // src=x>b&lt;c&gt;" becomes "ab<c>".
            String regEx = "<img.*?>";
            Pattern r = Pattern.compile(regEx);
            String string = r.matcher(str).replaceAll("").replaceAll("&lt;", "<").replaceAll("&gt;", ">");
            clip.setText(string);
            MyToast.initToast(MainWebViewActivity.this, "复制成功");
        }

        /**
         * Returns the clipboard text to the script synchronously, or "" when there is none.
         */
        @JavascriptInterface
        public String getPasteBoardContext() {
            if (clip.getText() != null && !clip.getText().equals("")) {
                return clip.getText().toString();
            } else {
                return "";
            }
        }

        /**
         * 打开相册
         */
        @JavascriptInterface
        public void callPhotoAlbumAction(String json) {
            // Permissions are requested but not awaited. LocalImageHelper is set up only on the
            // first album request.
            String[] permissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            CheckPermission(permissions);
            if (!isOpenPhoto) {
                LocalImageHelper.init(MyApplication.getInstance());
            }
            isOpenPhoto = true;
            try {
                JSONObject jsonObject = new JSONObject(json);
                method = jsonObject.getString("method");
                Log.e("method", method);
                PassportID = jsonObject.getString("PassportID");//用户ID
                PassportName = jsonObject.getString("PassportName");//用户名
                PowerKey = jsonObject.getString("PowerKey");//session
                Avatar = jsonObject.getString("Avatar");//是否设置为头像
                maxSelectCount = jsonObject.getString("maxSelectCount");//最多可选图片
                backGroundDrawable = jsonObject.getString("backGroundDrawable");
                type = jsonObject.getString("type");
                Log.e("type", type);
                // A single pick for an avatar or background uses the system picker (request 3),
                // which then leads to cropping. Any other case opens the app's album with the
                // page's limit (request 2). For example, maxSelectCount "9" always opens the
                // album, even when Avatar is "1".
                if (maxSelectCount.equals("1")) {
                    if (Avatar.equals("1") || backGroundDrawable.equals("1")) {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 3);
                    } else {
                        Intent intent = new Intent(MainWebViewActivity.this, LocalAlbumActivity.class);
                        intent.putExtra("maxSelectCount", maxSelectCount);
                        startActivityForResult(intent, 2);
                    }
                } else {
                    Intent intent = new Intent(MainWebViewActivity.this, LocalAlbumActivity.class);
                    intent.putExtra("maxSelectCount", maxSelectCount);
                    startActivityForResult(intent, 2);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 相机拍照
         */
        @JavascriptInterface
        public void callTakePhotoAction(String json) {
            // The camera needs its permissions, but the intent is sent without waiting for them to
            // be granted.
            String[] permissions = new String[] {Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            CheckPermission(permissions);
            try {
                JSONObject jsonObject = new JSONObject(json);
                method = jsonObject.getString("method");
                PassportID = jsonObject.getString("PassportID");//用户ID
                PassportName = jsonObject.getString("PassportName");//用户名
                PowerKey = jsonObject.getString("PowerKey");//session
                Avatar = jsonObject.getString("Avatar");//是否设置为头像
                // Setting type to "type" keeps camera uploads off the "leaveMsg" comment endpoint.
                type = "type";
                fileStringList = new ArrayList<String>();
                // Each shot gets a new timestamp file name, and the list is reset so the
                // TAKE_PHOTO result uploads only this one file.
                takePhoneName = System.currentTimeMillis() + ".jpg";
                path = PictureUtil.getPath(takePhoneName,
                        MainWebViewActivity.this);

                Uri imageUri = Uri.fromFile(new File(path));
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, TAKE_PHOTO);
                } else {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, path);
                    Uri uri = MyApplication.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    Log.e("uri", uri.toString());
                    startActivityForResult(intent, TAKE_PHOTO);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        /**
         * GPS定位
         */
        @JavascriptInterface
        public void callCanLocation() {
            // Only warns when GPS is off and does not start any location request.
            if (!NetUtil.isOPen(MainWebViewActivity.this)) {
                MyToast.initToast(MainWebViewActivity.this, "检测到您未开启GPS定位,请打开后重试！");
            }

        }

        /**
         * 录音
         */
        @JavascriptInterface
        public void callRecordBtnStateAction(final String json) {
            // Remembers the page callback for audio results and the session used by the recorder's
            // upload.
            String[] permissions = new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            CheckPermission(permissions);
            final String status;// 按压状态 opened 开始 其他为结束
            try {
                JSONObject jsonObject = new JSONObject(json);
                status = jsonObject.getString("status");
                audioMethod = jsonObject.getString("method");
                PassportID = jsonObject.getString("PassportID");//用户ID
                PassportName = jsonObject.getString("PassportName");//用户名
                PowerKey = jsonObject.getString("PowerKey");//session

                // The key is stored as CLIENDPASSPORTKEY, which findIndexPath sends as CPK in the
                // AppSmartLogin header.
                PreferenceUtils.setPrefString(MainWebViewActivity.this, ConfigUtil.PASSPORTID, PassportID);
                PreferenceUtils.setPrefString(MainWebViewActivity.this, ConfigUtil.CLIENDPASSPORTKEY, PowerKey);
                // "opened" shows the hold-to-record layout and any other status hides it. The
                // change is posted because this code runs on the bridge thread.
                if (status.equals("opened")) {
                    mUIHandler.sendEmptyMessage(VOICE_LAYOUT_VISIBLE);
                } else {
                    mUIHandler.sendEmptyMessage(VOICE_LAYOUT_GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * 一对一视频通话
         */
        @JavascriptInterface
        public void callVideoChatInviterAction(String json) {
            // Offline calls only show a toast. Otherwise the service is started for the message id
            // and the caller's streaming screen opens as role 2 with fixed options.
            String[] permissions = new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            CheckPermission(permissions);
            if (!netUtil.isNetworkConnected()) {
                MyToast.initToast(MainWebViewActivity.this, "当前未连接网络,请联网重试！");
            } else {
                try {
                    Intent intent = new Intent(MainWebViewActivity.this, CapStreamingActivity.class);
                    JSONObject jsonObject = new JSONObject(json);
                    startService(jsonObject.getString("msgID"));
                    intent.putExtra("targetName", jsonObject.getString("targetName"));
                    intent.putExtra("targetAvatar", jsonObject.getString("targetAvatar"));
                    intent.putExtra("msgID", jsonObject.getString("msgID"));

                    intent.putExtra("role", 2);
                    intent.putExtra("swcodec", true); // 是否采用软编码
                    intent.putExtra("orientation", false); // 采集方向是否跟随重力感应方向
                    intent.putExtra("beauty", true); // 是否打开美颜
                    intent.putExtra("watermark", true); // 是否打开图片水印
                    intent.putExtra("adaptiveBitrate", true); // 是否打开自适应码率功能
                    intent.putExtra("debugMode", true); // 是否开启视频状态信息回调
                    intent.putExtra("customSetting", true); // 是否使用选项设置方式
                    intent.putExtra("audioLevelCallback", true); // 是否开启音频音量信息回调
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }

        /**
         * Forwards room details as a "com.mv.startConference" broadcast after a 5,000 ms delay,
         * posted through the bridge's main-thread handler.
         */
        @JavascriptInterface
        public void callVideoChatInviterMsg(String json) {

            try {
                JSONObject jsonobject = new JSONObject(json);
                final String roomName = jsonobject.getString("roomName");
                final String userID = jsonobject.getString("userID");
                final String roomToken = jsonobject.getString("roomToken");
                final String msgID = jsonobject.getString("msgID");
                final Intent intent = new Intent("com.mv.startConference");
                intent.putExtra("roomName", roomName);
                intent.putExtra("userID", userID);
                intent.putExtra("roomToken", roomToken);
                intent.putExtra("msgID", msgID);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendBroadcast(intent);
                    }
                }, 5 * 1000);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 清除缓存
         */
        @JavascriptInterface
        public void clearWebviewCacheAction() {
            // Lets the page clear the WebView cache directory. This runs on the bridge thread.
            clearWebViewCache();
        }

        /**
         * 视频聊天接收
         */
        @JavascriptInterface
        public void callVideoChatInviterReceiver(String json) {
            // Receiver side of a video call. It starts the service for the message id and opens
            // the second streaming screen with the room fields.
            String[] permissions = new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            CheckPermission(permissions);
            try {
                JSONObject jsonObject = new JSONObject(json);
                startService(jsonObject.getString("msgID"));
                Intent intent = new Intent(MainWebViewActivity.this, CapStreaming2Activity.class);
                intent.putExtra("targetName", jsonObject.getString("targetName"));
                intent.putExtra("targetAvatar", jsonObject.getString("targetAvatar"));
                intent.putExtra("roomName", jsonObject.getString("roomName"));
                intent.putExtra("userID", jsonObject.getString("userID"));
                intent.putExtra("roomToken", jsonObject.getString("roomToken"));
                intent.putExtra("msgID", jsonObject.getString("msgID"));
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 二维码扫描
         */
        @JavascriptInterface
        public void callQrcodeScanAction(String json) {
            // The json argument is not read. Id and key come from preferences, with the key taken
            // from CLIENDPASSPORTKEY rather than POWERKEY, while the name is the current field.
            String[] permissions = new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            CheckPermission(permissions);
            Intent intent = new Intent(MainWebViewActivity.this, QrScanActivity.class);
            PassportID = PreferenceUtils.getPrefString(
                    getApplicationContext(), ConfigUtil.PASSPORTID, "");
            PowerKey = PreferenceUtils.getPrefString(
                    getApplicationContext(), ConfigUtil.CLIENDPASSPORTKEY, "");
            intent.putExtra("PassportID", PassportID);

            intent.putExtra("PassportName", PassportName);

            intent.putExtra("PowerKey", PowerKey);
            startActivity(intent);
        }

        /**
         * AR场景添加剪切图片接口
         */
        @JavascriptInterface
        public void callARScanAction(String json) {
            String[] permissions = new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            CheckPermission(permissions);
            try {
                Intent intent2 = new Intent(MainWebViewActivity.this, CustomCameraActivity.class);
                JSONObject jsonObject = new JSONObject(json);
                String method = jsonObject.getString("method");
                // These locals shadow the session fields, so this call leaves the shared session
                // unchanged.
                String PassportID = jsonObject.getString("PassportID");
                String PassportName = jsonObject.getString("PassportName");
                String PowerKey = jsonObject.getString("PowerKey");
                String redBagID = jsonObject.getString("redBagID");
                String status = jsonObject.getString("status");

                intent2.putExtra("method", method);
                intent2.putExtra("status", json);
                intent2.putExtra("PassportID", PassportID);
                intent2.putExtra("PassportName", PassportName);
                intent2.putExtra("PowerKey", PowerKey);
                intent2.putExtra("redBagID", redBagID);
                intent2.putExtra("status", status);
                // The result comes back under CUSTOMCAMERACODE and is passed to the page only when
                // the result code is 666.
                startActivityForResult(intent2, CUSTOMCAMERACODE);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 系统声音
         */
        @JavascriptInterface
        public void callPlaySystemSound() {
            // Plays the default notification sound once.
            system_hint();
        }

        /**
         * ArThing
         */
        @JavascriptInterface
        public void callARScanThing() {
            // Launches the separate AR package's Unity activity by explicit component when it is
            // installed, and otherwise offers to open a download page.
            if (ComUtil.isAvilible(MainWebViewActivity.this, "com.mv.kyshopar")) {
                Intent i = new Intent();
                ComponentName cn = new ComponentName("com.mv.kyshopar",
                        "com.mv.kyshopar.UnityPlayerActivity");
                i.setComponent(cn);
                // A negative request code behaves like startActivity, so no result comes back.
                startActivityForResult(i, -1);
            } else {
                showDialog();
            }
        }

        /**
         * 更换背景色
         */
        @JavascriptInterface
        public void callStatusBar(String json) {
            // Shows a background image behind the status bar and switches its light mode. Any
            // exception is caught and only logged.
            Log.e("callStatusBar", json);
            try {
                JSONObject jsonObject = new JSONObject(json);
                final String bgUrl = jsonObject.getString("bgUrl");
                final String color = jsonObject.getString("barStyle");
                final ViewGroup.LayoutParams params;

                // An empty bgUrl makes the whole call do nothing.
                if (!bgUrl.equals("")) {
                    statusBarHeight = PreferenceUtils.getPrefInt(MainWebViewActivity.this, "statusBarHeight", 0);
                    // 0 means no cached height, so initData measures it and stores it again.
                    if (statusBarHeight == 0) {
                        initData();
                        statusBarHeight = PreferenceUtils.getPrefInt(MainWebViewActivity.this, "statusBarHeight", 0);
                    }
                    // The layout params are changed here on the bridge thread but only applied
                    // inside the UI-thread runnable. The +1 covers the full bar height.
                    params = img.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = statusBarHeight + 1;


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            img.setLayoutParams(params);
                            ImageHelper.getInstance(getApplicationContext()).display(img,
                                    bgUrl);
                            img.setVisibility(View.VISIBLE);
                            // barStyle "1" calls both light-mode helpers with false, and any other
                            // value calls them with true.
                            if (color.equals("1")) {
                                StatusBarUtils.FlymeSetStatusBarLightMode(getWindow(), false);
                                StatusBarUtils.MIUISetStatusBarLightMode(getWindow(), false);
                            } else {
                                StatusBarUtils.FlymeSetStatusBarLightMode(getWindow(), true);
                                StatusBarUtils.MIUISetStatusBarLightMode(getWindow(), true);
                            }
                            // On API 23+ the light-status-bar flag is set whatever barStyle is.
                            // Below 23, both backdrop images are hidden.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                            }else {
                                img.setVisibility(View.INVISIBLE);
                                img1.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();

            }

        }

        /**
         * 分享
         */
        @JavascriptInterface
        public void shareAction(String title,
                                String text_, String httpUrl_, String imgUrl) {
            showShare(title, text_, httpUrl_, imgUrl);
        }

        /**
         * 人脸识别登录
         */
        @JavascriptInterface
        public void faceAuthLoginAction() {
            Log.e("11111", "11111");
            // Starts face login (type "1") only when a passport id is stored, using the name from
            // PASSPORTNAME.
            PassportID = PreferenceUtils.getPrefString(MainWebViewActivity.this, ConfigUtil.PASSPORTID, "");
            PassportName = PreferenceUtils.getPrefString(MainWebViewActivity.this, ConfigUtil.PASSPORTNAME, "");
            if (!PassportID.equals("") && PassportID != null) {
                Intent intent = new Intent(MainWebViewActivity.this, CameraActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("pid", PassportID);
                intent.putExtra("username", PassportName);
                startActivity(intent);
            }

        }

        /**
         * 人脸识别
         */
        @JavascriptInterface
        public void faceLoginSwitchAction(String json) {
            // Acts only when flag is "1". A message of "1" means a face is already recorded and
            // shows a toast.
            Log.e("param1", json);
            String flag = null;
            String message = null;
            try {
                flag = new JSONObject(json).getString("flag");
                message = new JSONObject(json).getString("message");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if (flag.equals("1")) {
                if (message.equals("1")) {
                    Toast.makeText(MainWebViewActivity.this, "您已录入人脸信息", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // The warning depends on FACEAUTHSTATE from checkLock. Both dialogs open face
                    // capture (type "2") on confirm, and they cannot be dismissed without
                    // choosing.
                    if (PreferenceUtils.getPrefString(MainWebViewActivity.this, ConfigUtil.FACEAUTHSTATE, "").equals("1")) {
                        new AlertDialog.Builder(MainWebViewActivity.this)
                                .setIcon(R.drawable.ic_launcher)
                                .setTitle("温馨提示")
                                .setMessage("检测到您已经录入人脸,在进行录入将会覆盖上一次人脸信息！")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                String[] permissions = new String[] {Manifest.permission.CAMERA};
                                                CheckPermission(permissions);
                                                Intent intent = new Intent(
                                                        MainWebViewActivity.this,
                                                        CameraActivity.class);
                                                intent.putExtra("pid", PassportID);
                                                intent.putExtra("pkey", PowerKey);
                                                intent.putExtra("type", "2");
                                                intent.putExtra("username", PassportName);
                                                startActivity(intent);
                                            }
                                        })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancelling reports the face state to the server through
                                        // changeFace, which then refreshes the page.
                                        changeFace();
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    } else {
                        new AlertDialog.Builder(MainWebViewActivity.this)
                                .setIcon(R.drawable.ic_launcher)
                                .setTitle("温馨提示")
                                .setMessage("尚未拥有人脸信息,现在拍照,此照片的信息将作为该账号人脸登录的依据！")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                String[] permissions = new String[] {Manifest.permission.CAMERA};
                                                CheckPermission(permissions);
                                                Intent intent = new Intent(
                                                        MainWebViewActivity.this,
                                                        CameraActivity.class);
                                                intent.putExtra("pid", PassportID);
                                                intent.putExtra("pkey", PowerKey);
                                                intent.putExtra("type", "2");
                                                intent.putExtra("username", PassportName);
                                                startActivity(intent);
                                            }
                                        })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        changeFace();
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                }
            }
        }


    }

    /**
     * Sends the face-state change using PassportName1 from startup. The page's face screen is
     * refreshed whether the request succeeds or fails.
     */
    private void changeFace() {
        MyStringRequest myStringRequest = new MyStringRequest(ConfigUtil.getChangeFaceState(PassportID, "0", "2", PowerKey, PassportName1), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:_refreshFacePageCallJs()");
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:_refreshFacePageCallJs()");
                    }
                });


            }
        });
        MyApplication.getHttpQueue().add(myStringRequest);
    }

    private void showShare(String title_, String text_, String url_,
                           String imgUrl) {
        ShareSDK.initSDK(this);
    }


    /**
     * Reads the system status_bar_height dimension through reflection, converts it to pixels and
     * caches it in the "statusBarHeight" preference. On any failure the field and the preference
     * keep their old values.
     */
    private void initData(){
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object o = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(o).toString());
            statusBarHeight = getResources().getDimensionPixelSize(height);
            PreferenceUtils.setPrefInt(this,"statusBarHeight",statusBarHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks before opening a download page in the browser. Cancel only closes the dialog.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示：");
        builder.setMessage("检测到您未安装此应用,是否打开浏览器安装?");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Uri uri = Uri.parse("https://www.pgyer.com/APP_DOWNLOAD_ID");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });
        builder.show();
    }

    /**
     * Plays the default notification sound once.
     */
    private void system_hint() {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), uri);
        r.play();
    }

    /**
     * If isExit is set, the back key ends the process at once. An "alertShowLogin" page is
     * replaced by the start page. Non-top-level pages go back in history when they can and
     * otherwise use the default handling. Top-level pages need two presses within 2,000 ms.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isExit) {
                System.exit(0);
            }
            String url = mWebView.getUrl() == null ? "" : mWebView.getUrl();
            if (url.contains("alertShowLogin")) {
                mWebView.loadUrl(im_url);
            }

            if (!isExitApp(url)) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                }
            } else {
                long nowtime = System.currentTimeMillis();
                // A first press shows a toast and records the time. Presses at t=0 and t=1500
                // exit, while presses at t=0 and t=2500 show the toast again.
                if (nowtime - oldtime > 2 * 1000) {

                    MyToast.initToast(this, "再次点击退出程序");
                    oldtime = nowtime;
                } else {
                    System.exit(0);
                }
                return true;

            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the text after the last "/" is checked for index, login, trading, friend or mine.
     * "/#/base/friend" gives "friend", so true; "/#/chat/42" gives "42", so false. An empty URL
     * gives "", so false.
     */
    private boolean isExitApp(String url) {

        boolean flag = false;
        if (url.substring(url.lastIndexOf("/") + 1, url.length()).contains("index")) {
            flag = true;
        } else if (url.substring(url.lastIndexOf("/") + 1, url.length()).contains("login")) {
            flag = true;
        } else if (url.substring(url.lastIndexOf("/") + 1, url.length()).contains("trading")) {
            flag = true;
        } else if (url.substring(url.lastIndexOf("/") + 1, url.length()).contains("friend")) {

            flag = true;
        } else if (url.substring(url.lastIndexOf("/") + 1, url.length()).contains("mine")) {
            flag = true;
        }
        return flag;
    }

    /**
     * Calls the page function named by method with data in single quotes. It is posted because
     * upload results arrive on a worker thread.
     */
    public void sendData(final String data) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:" + method + "('" + data + "')");
            }
        });
    }

    /**
     * Created on the main thread, so every post to it runs on the UI thread.
     */
    private  Handler mHandler = new Handler();
    /**
     * Same as sendData, but it targets the callback saved by callRecordBtnStateAction.
     */
    public void sendAudioData(final String data) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:" + audioMethod + "('"
                        + data + "')");
            }
        });

    }

    /**
     * Request codes for the system camera and for the custom camera. The other cases use 2 for the
     * album, 3 for the system picker and 4 for cropping.
     */
    private final int TAKE_PHOTO = 6;
    private final int CUSTOMCAMERACODE = 77;

    /**
     * Each branch builds fileStringList and calls uploadIn, except the custom camera, which sends
     * its path straight to the page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 从相册中选取
            case 2:
                // This branch relies on LocalImageHelper's own result flag, not on resultCode.
                try {
                    fileStringList = new ArrayList<String>();
                    if (LocalImageHelper.getInstance().isResultOk()) {
                        LocalImageHelper.getInstance().setResultOk(false);
                        // 获取选中图片路径
                        List<LocalImageHelper.LocalFile> files = LocalImageHelper.getInstance().getCheckedItems();
                        for (int i = 0; i < files.size(); i++) {
                            takePhoneName = System.currentTimeMillis() + ".jpg";
                            path = PictureUtil.getImagePath(this, Uri.parse(files.get(i).getOriginalUri()));
                            // Each pick is scaled down, saved under smallPath with a new timestamp
                            // name and recycled, so large originals are not kept in memory.
                            bitmap = PictureUtil
                                    .getSmallBitmap(this, path);
                            PictureUtil.save(this, smallPath + takePhoneName, bitmap);
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                                System.gc();
                            }
                            fileStringList.add(smallPath + takePhoneName);
                        }
                    }
                    // Clearing the checked items lets the next album session start empty. An
                    // upload happens only when at least one file was prepared.
                    LocalImageHelper.getInstance().getCheckedItems().clear();
                    if (fileStringList.size() > 0) {
                        uploadIn();
                    }
                } catch (Exception e) {
                    LocalImageHelper.getInstance().getCheckedItems().clear();
                }
                break;
            // The picked image URI goes straight to cropping, whose result arrives under request
            // 4.
            case 3:
                if (resultCode == RESULT_OK) {
                    try {
                        startPhotoZoom(data.getData());
                    } catch (Exception e) {
                        LocalImageHelper.getInstance().getCheckedItems().clear();
                    }
                }
                break;
            case 4:
                try {

                    fileStringList = new ArrayList<String>();
                    takePhoneName = System.currentTimeMillis() + ".jpg";

                    // The crop returns its bitmap in the "data" extra because of return-data. A
                    // cancelled crop leaves data null, which ends up in the catch.
                    Bundle extras = data.getExtras();
                    Bitmap photo = extras.getParcelable("data");
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                    PictureUtil.save(this, smallPath + takePhoneName, photo);
                    fileStringList.add(smallPath + takePhoneName);
                    uploadIn();
                } catch (Exception e) {
                    LocalImageHelper.getInstance().getCheckedItems().clear();
                }
                break;
            // path was set by callTakePhotoAction, and the camera wrote the image there.
            case TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    try {
                        fileStringList.add(path);

                        uploadIn();

                    } catch (Exception e) {
                        LocalImageHelper.getInstance().getCheckedItems().clear();
                    }
                }
                break;
            case CUSTOMCAMERACODE:// 自定义相机拍照返回JS
                try {
                    // Result code 666 carries the callback name and saved path. These are wrapped
                    // as {"message":["<nPath>"]}.
                    if (resultCode == 666) {
                        method = data.getStringExtra("method");
                        String npath = data.getStringExtra("nPath");
                        sendData("{\"message\":[\"" + npath + "\"]}");
                    }
                } catch (Exception e) {
                    LocalImageHelper.getInstance().getCheckedItems().clear();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Name of the page function that receives uploaded audio paths.
     */
    private String audioMethod;// 录音

    //开始裁切图片
    public void startPhotoZoom(Uri uri) {
        // Asks a crop activity for a 10:8 crop scaled to 250×250. Because return-data is true, the
        // bitmap comes back in the intent, not in a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 10);
        intent.putExtra("aspectY", 8);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        // return-data 是否将数据保留在Bitmap中返回
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 4);
    }

    /**
     * The HUD is shown on the UI thread and the upload runs on a new thread. fileListener hides
     * the HUD again. Avatar and type must already be set by a photo bridge call.
     */
    private void uploadIn() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // 开始转
                mZProgressHUD.show();
            }
        });

        new Thread(new Runnable() {

            @Override
            public void run() {
                // For example, three album images with Avatar "0" and type "chat" send FileTotal
                // "3" and MsgType "2" to the general endpoint.
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("FileTotal", fileStringList.size() + "");//选择图片的总数
                params.put("CategoryName", "im");
                params.put("InputName", "uploadFile_");
                params.put("Avatar", Avatar);
                params.put("MsgType", "2");
                // Avatar uploads and general uploads both add the identity fields to the form.
                // Comment uploads pass identity only to the URL builder.
                if (Avatar.equals("1")) {
                    params.put("pid", PassportID);
                    params.put("pkey", PowerKey);
                    params.put("pname", PassportName);
                    params.put("_isAjax", "true");
                    params.put("LangID", "1");
                    FileUtil.uploadMultiFile(fileListener, ConfigUtil.uploadAvaterFile(PassportID, PassportName, PowerKey), fileStringList, params);
                } else if (type.equals("leaveMsg")) {

                    FileUtil.uploadMultiFile(fileListener, ConfigUtil.uploadPinglunFile(PassportID, PassportName, PowerKey), fileStringList, params);
                } else {
                    params.put("pid", PassportID);
                    params.put("pkey", PowerKey);
                    params.put("pname", PassportName);
                    params.put("_isAjax", "true");
                    params.put("LangID", "1");
                    FileUtil.uploadMultiFile(fileListener, ConfigUtil.uploadFile(PassportID, PassportName, PowerKey), fileStringList, params);
                }
            }
        }).start();
    }

    /**
     * Receives the upload outcome on the upload thread and passes the server paths to the page
     * callback.
     */
    MyFileUploadIF fileListener = new MyFileUploadIF() {

        @Override
        public void OnSuccess(String result) {
            try {
                // Clearing the local list first means a later flow cannot upload these files
                // twice.
                fileStringList.clear();
                serverPath = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // The first path decides between audio and image. An empty data array throws here,
                // so nothing reaches the page while the HUD still shows success.
                String imgpath = jsonArray.getString(0);
                // 获取返回的文件路径
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each "/" becomes "\/", so "a/b.jpg" is sent as "a\/b.jpg" inside the JSON
                    // text.
                    String nPath = jsonArray.getString(i).replaceAll("/", "\\\\/");
                    serverPath.add(nPath);
                }

                String str = "{\"message\":[";
                // Audio adds the recorded seconds; for example,
                // {"message":["x\/1.mp3"],"timeLong":3.5} goes to sendAudioData. Images get
                // {"message":[...]} through sendData.
                if (imgpath.substring(imgpath.lastIndexOf(".") + 1, imgpath.length()).equals("mp3")) {
                    if (serverPath.size() > 0) {
                        for (String item : serverPath) {
                            str += "\"" + item + "\",";
                        }
                        str = str.substring(0, str.length() - 1);
                        str += "],\"timeLong\":" + voice_time + "}";
                    }
                    sendAudioData(str);
                } else {
                    if (serverPath.size() > 0) {
                        for (String item : serverPath) {
                            str += "\"" + item + "\",";
                        }
                        str = str.substring(0, str.length() - 1);
                        str += "]}";
                    }

                    sendData(str);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The HUD is dismissed even when the reply could not be parsed.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // 关闭读取样式
                    mZProgressHUD.dismissWithSuccess();
                }
            });

        }

        // A failed upload only shows the failure HUD. The file list is kept.
        @Override
        public void OnFailed() {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    mZProgressHUD.dismissWithFailure();
                }
            });

        }
    };

    /**
     * Sizes the backdrop image to status-bar height + 1, shows it and calls both light-mode
     * helpers with true. If the reflection fails, none of this happens.
     */
    public void getStatusHight() {

        try {
            // Uses the same reflection as initData, but does not cache the height.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object o = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(o).toString());
            statusBarHeight = getResources().getDimensionPixelSize(height);
            ViewGroup.LayoutParams params = img.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = statusBarHeight + 1;
            img.setLayoutParams(params);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    img.setVisibility(View.VISIBLE);
                }
            });

            StatusBarUtils.FlymeSetStatusBarLightMode(getWindow(), true);
            StatusBarUtils.MIUISetStatusBarLightMode(getWindow(), true);

            // The light-status-bar flag exists from API 23. Below 23 the backdrop is hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }else {
                img.setVisibility(View.INVISIBLE);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies an asset directory tree into a file-system directory. dirSourceString and
     * dirTargetString must be set before execute, because the execute arguments are not read.
     */
    public class CopyTask extends AsyncTask<String, Integer, String> {
        public String dirSourceString;
        public String dirTargetString;

        @Override
        protected String doInBackground(String... params) {
            File src = new File(dirSourceString);
            StorageUtil.dirSize(src);
            copyFileOrDirectory(dirSourceString, dirTargetString);
            return null;
        }

        @Override
        protected void onPostExecute(String fileName) {
            super.onPostExecute(fileName);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        /**
         * AssetManager.list returns children for an asset folder and an empty array for a file, so
         * a non-empty list means a directory to recreate and recurse into. For example, "dist"
         * containing "a.js" copies "dist/a.js" to "<target>/a.js".
         */
        private void copyFileOrDirectory(String srcDir, String dstDir) {

            try {
                String[] fileNames = getAssets().list(srcDir);
                if (fileNames.length > 0) {
                    File file = new File(dstDir);
                    file.mkdirs();
                    for (String fileName : fileNames) {
                        copyFileOrDirectory(srcDir + "/" + fileName, dstDir + "/" + fileName);
                    }
                } else {
                    try {
                        copyFile(new File(srcDir), new File(dstDir));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The destination folder and an empty file are created first. If the asset cannot be
         * opened, that empty file is left behind.
         */
        private void copyFile(File sourceFile, File destFile) throws IOException {
            if (!destFile.getParentFile().exists()) {
                // 如果文件路径不存在
                destFile.getParentFile().mkdirs();// 创建文件路径
            }
            if (!destFile.exists()) {
                // 如果文件不存在
                destFile.createNewFile();// 创建该文件
            }

            InputStream source = null;
            FileOutputStream destination = null;
            try {
                // 获得输入的文件流
                source = getAssets().open(sourceFile.toString());

                // 获得输出的文件流
                destination = new FileOutputStream(destFile.toString());

                // 创建缓冲的字节字数组
                byte[] buf = new byte[1024];
                int i = 0;

                // The asset is copied in 1 KB chunks until read returns -1.
                while ((i = source.read(buf)) != -1) {
                    destination.write(buf, 0, i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (source != null) {
                    source.close();
                }
                if (destination != null) {
                    destination.close();
                }
            }
        }

    }

    /**
     * Returns true only when the path exists. Any exception while checking counts as false.
     */
    public boolean fileIsExists(String path) {
        try {
            File f = new File(path);

            if (f.exists()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /*
     * 强制更新
     */
    public void forcedUpdating() {
        // Asks the server about updates for the current versionCode. Network errors are ignored.
        String checkVersionHttpUrl = ConfigUtil.getCheckVersionHttpUrl(versionCode);
        MyStringRequest myStringRequest = new MyStringRequest(checkVersionHttpUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object1 = new JSONObject(response);
                    updateFlag = object1.getBoolean("flag");
                    String updateContext = object1.getString("message");
                    Log.e("检查版本更新", updateContext);
                    if (updateFlag) {
                        JSONObject data = object1.getJSONObject("data");
                        apkPath = data.getString("apkPath");
                        int insideVersion = data.getInt("insideVersion");
                        String outsideVersion = data.getString("outsideVersion");
                        String con = data.getString("compelUpdate");
                        // compelUpdate is passed to the popup both as a boolean and as its string
                        // form.
                        boolean compelUpdate = data.getBoolean("compelUpdate");
                        apkFilePath = ConfigUtil.getApkFilePath("mmvvky_" + outsideVersion + ".apk");

                        // The popup appears only when the server's insideVersion is higher; for
                        // example, versionCode 20 with insideVersion 21 shows it, and 20 does not.
                        if (updateFlag && insideVersion > versionCode) {
                            MyPopupWindow popupWindow = new MyPopupWindow(MainWebViewActivity.this);
                            popupWindow.showPopw2(apkPath, apkFilePath, compelUpdate, con);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        MyApplication.getHttpQueue().add(myStringRequest);
    }

    // 下载APK
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        /**
         * The context is only used to reach the power service for the wake lock.
         */
        private Context mContext;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.mContext = context;
        }

        /**
         * Downloads strings[0] into the APK path named after the URL's last path segment. It
         * returns "Eoor" plus the status code for a non-200 reply, and null otherwise.
         */
        @Override
        protected String doInBackground(String... strings) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(strings[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Eoor" + connection.getResponseCode();
                }

                int fileLength = connection.getContentLength();
                input = connection.getInputStream();
                output = new FileOutputStream(DownUtil.getApkFilePath(url.toString().substring(url.toString().lastIndexOf("/") + 1)));

                byte data[] = new byte[4096];
                int total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // 避免用户取消
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // Progress is published only when the length is known. For example, 2,048,000
                    // of 4,096,000 bytes reports 50.
                    if (fileLength > 0) {
                        // 仅在总长度已知时发布进度
                        publishProgress(total * 100 / fileLength);
                    }
                    output.write(data, 0, count);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }

                    if (output != null) {
                        output.close();
                    }
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        /**
         * A partial wake lock keeps the CPU running while the download continues with the screen
         * off.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
        }


    }

    /**
     * Creates the tracker on first use and then feeds it each event.
     */
    private void createVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    /**
     * Resets isUpScreen and releases the tracker. The next createVelocityTracker obtains a new
     * one.
     */
    private void recycleVelocityTracker() {
        isUpScreen = true;
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    /**
     * Reports horizontal speed in pixels per second as an absolute value; for example, -850.7
     * becomes 850.
     */
    private int getScrollVelocity() {
        final int UNIT_SECOND = 1000;
        mVelocityTracker.computeCurrentVelocity(UNIT_SECOND);
        int velocity = (int) mVelocityTracker.getXVelocity();
        return Math.abs(velocity);
    }

    //加载失败时显示错误页面
    public void showPopw(String text) {
        // Each call inflates a new full-screen error popup with an animated loading image.
        popwView = LayoutInflater.from(this).inflate(R.layout.activity_error__actvity, null);
        error_rl = (RelativeLayout) popwView.findViewById(R.id.error_rl);
        tv2_error = (TextView) popwView.findViewById(R.id.tv2_error);
        img_error = (ImageView) popwView.findViewById(R.id.img_loding);
        Glide.with(this).load(R.drawable.img_loding).into(img_error);
        popupWindow = new PopupWindow(popwView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(popwView, Gravity.CENTER, 0, 0);

        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        /**
         * 错误页面点击事件
         */
        error_rl.setOnClickListener(new View.OnClickListener() {
            // Tapping the error area closes the popup, clears loadError and reloads. If the reload
            // fails again, onPageFinished shows a new popup.
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    loadError = false;
                    mWebView.reload();

                }

            }
        });
    }

    /**
     * 接收广播打开会话页面或添加好友页面
     */
    public class MyMainReceiver extends BroadcastReceiver {
        /**
         * Opens the fixed friend page or add-friend page, skipping the load when nowUrl shows that
         * page is already current.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.mv.openSessionPage":
                    if (!nowUrl.equals("https://im-mobile.example/#/base/friend")) {
                        mWebView.loadUrl("https://im-mobile.example/#/base/friend");
                    }
                    break;
                case "com.mv.openAddFriendPage":
                    if (!nowUrl.equals("https://im-mobile.example/#/add")) {
                        mWebView.loadUrl("https://im-mobile.example/#/add");
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
