/*
 * Runs a camera screen that photographs the user's face and either logs in with it (extra "type"
 * is "1") or registers it (any other type). A tap takes a picture, and a worker thread rotates it,
 * writes it as a JPEG in the cache directory and uploads it. On the login path, searchFace leads
 * to checkFaceTokenLogin, which either hands the account JSON to the shared WebView and finishes,
 * or restarts the preview for a retry. On the registration path, Detection leads to SendData, then
 * the face state is reported via getChangeFaceState and the screen finishes. Worker threads write
 * shared fields (result, face_token, the flags) and hand control to main-thread handlers, which
 * restart the preview. The SurfaceHolder callbacks open, configure and release the camera along
 * with the surface.
 */
package com.mv.kyshop.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.mv.kyshop.MyApplication;
import com.mv.kyshop.R;
import com.mv.kyshop.util.CheckUserFaceLogin;
import com.mv.kyshop.util.ConfigUtil;
import com.mv.kyshop.util.CreateFaceSet;
import com.mv.kyshop.util.DetectHttpUtil;
import com.mv.kyshop.util.MPermissionsActivity;
import com.mv.kyshop.util.MyStringRequest;
import com.mv.kyshop.util.MyToast;
import com.mv.kyshop.util.PreferenceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸识别页面
 */
public class CameraActivity extends MPermissionsActivity implements OnClickListener, Callback {

    /**
     * JPEG for the current shot, created anew by each doTakePic; Detection and searchFace upload
     * its path and checkFaceTokenLogin deletes it after a server reply.
     */
    private File file;
    private Camera mCamera;
    private SurfaceHolder surfaceHolder;
    private SurfaceView mySurfacePreview;
    private Button face_login_bt;
    /**
     * True only while the preview runs; doTakePic shoots only when it is true and clears it, so
     * taps are ignored until a handler restarts the preview.
     */
    private boolean isPreview;
    /**
     * Taken from the intent extras; "1" selects the login path in doTakePic, and any other value
     * selects registration.
     */
    private String type;
    /**
     * Last parsed server response, written by worker threads and read by the handlers;
     * faceResultHandler ignores every message while it is null.
     */
    private JSONObject result;
    /**
     * Token of the first face in the latest upload response, sent by checkFaceTokenLogin or
     * SendData.
     */
    private String face_token;
    private String request_id;
    private MyToast myToast;
    /**
     * Set to a non-empty value by SendData when registration returns flag "true"; the 1234 case
     * treats null or empty as never registered, and flag_j gives the latest outcome.
     */
    private String flag_add;

    /**
     * Display size read in onCreate; initCamera passes it to getCloselyPreSize as the target
     * preview size.
     */
    private int width;
    private int height;
    private Intent intent;
    private String username;
    private TextView user_name;
    /**
     * Stored password from preferences, placed in the account JSON after a successful face login.
     */
    private String Password;
    private String pid;
    private String pkey;
    private ImageView close_img;
    private Map<String, String> extraHeaders;
    private String RPkey;
    private String RPname;
    private String Rpid;
    private String Pmessage;
    /**
     * Set by Detection once a face is found; the 83 case treats null or empty as no face detected.
     */
    private String flag_Detect;
    private String logined_url;
    private String appSmartLogin;
    private int version_old;
    private String image_id;
    private String UserName;
    private String pname;
    private int versionCode;
    private String versionName;
    /**
     * 1 when the latest SendData reply had flag "true", otherwise 0.
     */
    private int flag_j;
    /**
     * 1 when the latest Detection found at least one face, otherwise 0.
     */
    private int flag_i;
    /**
     * Filled by doOpenCamera with the info of the camera it opened.
     */
    private Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
    /**
     * Created on the main thread, so worker threads post their results here and the UI and camera
     * are touched only on that thread. Each code is sent only by checkFaceTokenLogin or
     * searchFace, and 15963 also by Detection and by any of them whose request fails.
     */
    private Handler faceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 判断ID,更新UI
            switch (msg.what) {
                // Server refused the face: show its message and restart the preview so the user
                // can try again.
                case 14725:
                    try {
                        MyToast.initToast(CameraActivity.this, result.getString("message"));
                        mCamera.startPreview();
                        isPreview = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // Face login succeeded; checkFaceTokenLogin has stored the returned id, name and
                // key in the R* fields.
                case 54321:
                    // 以JSON构造账号信息并转义，避免特殊字符破坏JS调用
                    JSONObject account = new JSONObject();
                    try {
                        account.put("PassportName", RPname);
                        account.put("pkey", RPkey);
                        account.put("Password", Password);
                        account.put("pid", Rpid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Backslashes are doubled first and quotes escaped second, so the JSON fits
                    // inside the single-quoted JS string; in the other order the backslashes added
                    // before quotes would be doubled too. Example: a password a'b gives a\'b, and
                    // a\b (JSON "a\\b") gives a\\\\b.
                    String pk = account.toString().replace("\\", "\\\\").replace("'", "\\'");
                    MyApplication.mwebview.loadUrl("javascript:_getAccountMessageCallJs('" + pk + "')");
                    // versionName was read from the package info in onCreate.
                    MyApplication.mwebview.loadUrl("javascript:_getVersionNumberCallJs('" + versionName + "')");
                    finish();
                    break;
                // searchFace found a face and stored its token; send the login request.
                case 67890:
                    checkFaceTokenLogin();
                    break;
                // No face, or a request or parse failure: prompt and restart the preview.
                case 15963:
                    MyToast.initToast(CameraActivity.this, "未检测到人脸,请重试...");
                    mCamera.startPreview();
                    isPreview = true;
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Drives the registration path on the main thread: 83 comes from Detection and 1234 from
     * SendData. Nothing happens unless result holds a response.
     */
    private Handler faceResultHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (result != null) {
                switch (msg.what) {
                    case 83:

                        // No face detected yet: prompt and reopen the preview; otherwise a face
                        // from the latest Detection (flag_i 1) is registered through SendData.
                        if (null == flag_Detect || flag_Detect.equals("")) {

                            MyToast.initToast(CameraActivity.this, "未识别到人脸...请重试");
                            mCamera.startPreview();
                            isPreview = true;
                        } else if (1 == flag_i) {
                            SendData();
                        }
                        break;
                    case 1234:
                        // Registration never succeeded here: report face state "0", refresh the
                        // web page on either reply and leave the screen.
                        if (null == flag_add || flag_add.equals("")) {
                            try {
                                MyStringRequest myStringRequest = new MyStringRequest(ConfigUtil.getChangeFaceState(pid, "0", "2", pkey, pname), new Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        Log.e("Response", response);
                                        MyApplication.mwebview.loadUrl("javascript:_refreshFacePageCallJs()");
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        MyApplication.mwebview.loadUrl("javascript:_refreshFacePageCallJs()");
                                    }
                                });
                                MyApplication.getHttpQueue().add(myStringRequest);
                                // finish runs right after queuing; the Volley callbacks still fire
                                // later because they use the application's WebView, not this
                                // activity.
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Latest registration succeeded: report face state "1" and refresh the
                            // web page on either reply.
                            if (1 == flag_j) {
                                MyToast.initToast(CameraActivity.this, "成功设置人脸解锁");
                                MyStringRequest myStringRequest = new MyStringRequest(ConfigUtil.getChangeFaceState(pid, "1", "2", pkey, pname), new Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        Log.e("Response", response);
                                        MyApplication.mwebview.loadUrl("javascript:_refreshFacePageCallJs()");
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        MyApplication.mwebview.loadUrl("javascript:_refreshFacePageCallJs()");
                                    }
                                });
                                MyApplication.getHttpQueue().add(myStringRequest);
                            } else {
                                // Latest registration failed after an earlier success: tell the
                                // user the login expired and report state "0".
                                MyToast.initToast(CameraActivity.this, "登录失效导致人脸设置失败,请重新登录");
                                MyStringRequest myStringRequest = new MyStringRequest(ConfigUtil.getChangeFaceState(pid, "0", "2", pkey, pname), new Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        Log.e("Response", response);
                                        MyApplication.mwebview.loadUrl("javascript:_refreshFacePageCallJs()");
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        MyApplication.mwebview.loadUrl("javascript:_refreshFacePageCallJs()");
                                    }
                                });
                                MyApplication.getHttpQueue().add(myStringRequest);
                            }
                            // Both outcomes end the screen once the state request is queued.
                            finish();
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    };
    /**
     * Message 1 is posted by dispatchTouchEvent three minutes after the last touch release. It
     * opens the gesture lock when the HANDAUTHSTATE preference is "1", otherwise the password
     * lock.
     */
    public Handler uiHandler = new Handler() {
        // 当有消息发送出来的时候就执行Handler的这个方法
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (PreferenceUtils.getPrefString(
                            CameraActivity.this, ConfigUtil.HANDAUTHSTATE, "0").equals("1")) {
                        startActivity(new Intent(CameraActivity.this, GestureOpenLockActivity.class));
                    } else {
                        startActivity(new Intent(CameraActivity.this, PassOpenLockActivity.class));
                    }
                    break;

                default:
                    break;
            }
        }

    };
    /**
     * Popup created by pupwindowTips, kept in a field so its button can dismiss it.
     */
    PopupWindow pupwindowTime = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facelogin);

        //透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Package info provides versionName for the JS callback in faceHandler.
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        versionName = info.versionName;
        versionCode = info.versionCode;

        // Display size in pixels, the target for preview size matching.
        WindowManager localWindow = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        this.width = localWindow.getDefaultDisplay().getWidth();
        this.height = localWindow.getDefaultDisplay().getHeight();
        // 获取前一个activity传过来的参数
        intent = getIntent();
        // Extras give type, pid and username; initView then overwrites pid with the stored
        // passport id.
        Bundle bundlep = intent.getExtras();
        type = bundlep.getString("type");
        pid = bundlep.getString("pid");
        username = bundlep.getString("username");

        myToast = new MyToast();
        initView();
    }

    private void initView() {

        // Stored credentials come from preferences, with an empty string when a value was never
        // saved.
        Password = PreferenceUtils.getPrefString(CameraActivity.this, ConfigUtil.PASSWORD, "");
        pid = PreferenceUtils.getPrefString(CameraActivity.this, ConfigUtil.PASSPORTID, "");
        pkey = PreferenceUtils.getPrefString(CameraActivity.this, ConfigUtil.POWERKEY, "");

        pname = PreferenceUtils.getPrefString(CameraActivity.this, ConfigUtil.PASSPORTNAME1, "");

        user_name = (TextView) findViewById(R.id.user_name_text);
        user_name.setText(username);
        mySurfacePreview = (SurfaceView) findViewById(R.id.my_SurfaceView);
        face_login_bt = (Button) findViewById(R.id.face_login_bt);
        face_login_bt.setOnClickListener(this);
        close_img = (ImageView) findViewById(R.id.close_camera);
        close_img.setOnClickListener(this);
        // Registering this activity makes surfaceCreated, surfaceChanged and surfaceDestroyed
        // drive the camera's lifetime.
        surfaceHolder = mySurfacePreview.getHolder();
        surfaceHolder.addCallback(this);

        Display display = getWindowManager().getDefaultDisplay();
        // Button width is 40% of the display width, e.g. 1080 px gives 432 px.
        face_login_bt.setWidth((int) (display.getWidth() * 0.4));
    }

    @Override
    protected void onStop() {
        //移除消息
        uiHandler.removeMessages(1);
        // Removing the pending message 1 first keeps the lock screen from opening after this
        // screen is no longer visible.
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera only if surfaceDestroyed has not already released it and set it to
        // null.
        if (mCamera != null) {
            mCamera.release();
        }

    }

    /**
     * Sends the face token from searchFace to unlock the account. The request runs on a worker
     * thread and the result goes back through faceHandler. The photo is deleted after either
     * reply. If the JSON cannot be parsed, the retry prompt 15963 is sent.
     */
    public void checkFaceTokenLogin() {
        // LinkedHashMap keeps the parameters in insertion order.
        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "unLockByFaceImg");
        params.put("pid", pid);
        params.put("pname", pname);
        params.put("pkey", pkey);
        params.put("LangID", "1");
        params.put("_isAjax", "true");
        params.put("FaceToken", face_token);
        params.put("DeviceName", "Android");
        params.put("AppName", "Android");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs on this worker thread, off the main thread.
                String str = CheckUserFaceLogin.checkUser(params, "1");

                try {
                    result = new JSONObject(str);
                    Log.e("checkUser", result.optString("flag"));

                    // flag "true" means the face matched an account; the data object supplies the
                    // ids used by the 54321 case.
                    if (result.getString("flag").equals("true")) {
                        Rpid = result.getJSONObject("data").getString("passportID");
                        RPname = result.getJSONObject("data").getString("passportName");
                        RPkey = result.getJSONObject("data").getString("powerKey");
                        Pmessage = result.getString("message");
                        Message message = new Message();
                        message.what = 54321;
                        faceHandler.sendMessage(message);
                        // The file is deleted after the message is sent; the handler does not read
                        // it.
                        file.delete();
                    } else {
                        Pmessage = result.getString("message");
                        Message message = new Message();
                        message.what = 14725;
                        faceHandler.sendMessage(message);
                        file.delete();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparsable reply keeps the photo and asks for a retry.
                    faceHandler.sendEmptyMessage(15963);
                }

            }
        }).start();
    }

    /**
     * 将图片以JPEG格式、质量70压缩后写入文件
     *
     * @param bmp
     * @param file
     */
    public static void compressBmpToFile(Bitmap bmp, File file) {
        // Creates or overwrites the file with a quality-70 JPEG. If the file cannot be opened, the
        // error is only logged and nothing is written; a failed flush or close is also only
        // logged.
        FileOutputStream fos = null;
        try {
            // 全新创建一个文件
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            Log.e("保存成功", file.toString());
            try {
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void doTakePic() {
        // Photos go to the app's cache directory, which is created if missing.
        File path = getCacheDir().getAbsoluteFile(); // 获取到目录位置
        if (!path.exists()) { // 目录不存在，则创建目录
            path.mkdirs();
        }
        // A shot needs an open camera and a running preview, so taps while a photo is being
        // processed do nothing.
        if (isPreview && mCamera != null) {
            // takePicture stops the preview; the handlers start it again for the next shot
            isPreview = false;
            // Each shot gets a new file named from the current time in milliseconds.
            file = new File(path, System.currentTimeMillis() + ".jpg");
            mCamera.takePicture(null, null, new PictureCallback() {
                public void onPictureTaken(final byte[] data, Camera camera) {
                    // Decoding, rotating, writing and uploading run on a new thread so none of it
                    // runs on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                            // 照相后进行图片旋转-90度
                            Matrix matrix = new Matrix();
                            // Rotating by -90 turns the landscape frame upright; e.g. a 640x480
                            // JPEG gives a 480x640 bitmap.
                            matrix.postRotate(-90);
                            Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                            if (bitmap != null) {
                                compressBmpToFile(bitmap, file);
                                // Login uploads through searchFace, and registration through
                                // Detection.
                                if (type.equals("1")) {
                                    searchFace();
                                } else {
                                    Detection();
                                }
                            }
                        }
                    }).start();
                }
            });

        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch down cancels the pending lock screen; each release sets it again for 180000
        // ms (1000 * 60 * 3), but only while a passport name is stored.
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                uiHandler.removeMessages(1);
                Log.e("ActionDown", "----");
                break;
            case MotionEvent.ACTION_UP:
                Log.e("ActionUp", "----");
                if (!PreferenceUtils.getPrefString(this, ConfigUtil.PASSPORTNAME1, "").equals("")) {
                    uiHandler.sendEmptyMessageDelayed(1, 1000 * 60 * 3);
                }
                break;
        }
        // The event is passed on unchanged, so normal touch handling still happens.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Uploads the photo for detection. When at least one face is found, the first face's token,
     * request_id and image_id are kept for SendData. On an I/O or JSON exception the retry
     * prompt 15963 is sent.
     */
    private void Detection() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    String url = file.toString();
                    String requestStr = DetectHttpUtil.sendPost(url);
                    result = new JSONObject(requestStr);
                    Log.e("DetectionResult", result.toString());
                    // A reply without a "faces" array throws JSONException and leads to 15963; an
                    // empty array sets flag_i to 0 and still sends 83.
                    if (result.getJSONArray("faces").length() > 0) {
                        JSONArray face = result.getJSONArray("faces");
                        face_token = face.getJSONObject(0).getString("face_token");
                        request_id = result.getString("request_id");
                        image_id = result.getString("image_id");
                        flag_i = 1;
                        flag_Detect = "flag_Detect";
                    } else {
                        flag_i = 0;
                    }
                    Message message = new Message();
                    message.what = 83;
                    faceResultHandler.sendMessage(message);

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    faceHandler.sendEmptyMessage(15963);
                } catch (JSONException e) {
                    e.printStackTrace();
                    faceHandler.sendEmptyMessage(15963);
                }
            }
        }).start();
    }

    /**
     * Registers the detected face using the ids kept by Detection. The request runs on a worker
     * thread and reports through message 1234, also when the request fails.
     */
    private void SendData() {
        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("pid", pid);
        params.put("pkey", pkey);
        params.put("pname", pname);
        params.put("_isAjax", "true");
        params.put("LangID", "1");
        params.put("AppName", "Android");
        params.put("RequestID", request_id);
        params.put("FaceToken", face_token);
        params.put("ImageID", image_id);
        // The params map holds the values read from preferences in initView, along with the ids
        // kept by Detection.
        Log.e("pid", pid);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e("1111", "11111");
                    String str = CreateFaceSet.addFaceToSet(params);

                    result = new JSONObject(str);
                    Log.e("result", result.toString());
                    // Only a reply whose flag is exactly "true" counts as registered; any other
                    // flag sets flag_j to 0.
                    if (result.getString("flag").equals("true")) {
                        flag_add = "flag_add";
                        flag_j = 1;
                    } else {
                        flag_j = 0;
                    }

                    Message message = new Message();
                    message.what = 1234;
                    faceResultHandler.sendMessage(message);

                } catch (Exception e) {
                    e.printStackTrace();
                    faceResultHandler.sendEmptyMessage(1234);
                }

            }
        }).start();
    }

    /**
     * Uploads the photo for login. One or more faces leads to checkFaceTokenLogin (67890), and
     * none or a failed request leads to a retry prompt (15963).
     */
    public void searchFace() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = file.toString();
                    String requestStr = DetectHttpUtil.sendPost(url);
                    Log.e("str", requestStr);
                    result = new JSONObject(requestStr);
                    // When several faces are found, only the first one's token is used.
                    if (result.getJSONArray("faces").length() >= 1) {
                        JSONArray list = result.getJSONArray("faces");
                        face_token = list.getJSONObject(0).getString("face_token");
                        Message message = new Message();
                        message.what = 67890;
                        faceHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 15963;
                        faceHandler.sendMessage(message);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    faceHandler.sendEmptyMessage(15963);
                } catch (JSONException e) {
                    e.printStackTrace();
                    faceHandler.sendEmptyMessage(15963);
                }

            }

        }).start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens camera id 1 when any front-facing camera exists, otherwise camera id 0.
        if (hasFrontFacingCamera()) { // 判断有无前置摄像头
            doOpenCamera(1);
        } else {
            doOpenCamera(0);
        }
        try {

            // A camera that did not open has shown the permission prompt in doOpenCamera; any
            // other failure here shows it.
            if (mCamera != null) {
                mCamera.setPreviewDisplay(holder);
            }
        } catch (Exception e) {
            pupwindowTips("检测到你未进行相机授权！请授权或前往权限中心设置");

            e.printStackTrace();
        }
    }

    /**
     * Shows a centred popup with the given text and dims the window to alpha 0.5. Dismissing it
     * restores the alpha through poponDismissListener, and its button finishes the activity.
     */
    private void pupwindowTips(String etips) {
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vTime = layoutInflater.inflate(R.layout.popubwindow_query_time, null);
        TextView itips = (TextView) vTime.findViewById(R.id.pupub_tips);
        itips.setText(etips);
        Button btnIknowTime = (Button) vTime.findViewById(R.id.btn_ikonw_time);
        vTime.setFocusable(true); // 这个很重要
        vTime.setFocusableInTouchMode(true);

        pupwindowTime = new PopupWindow(vTime, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pupwindowTime.setFocusable(true);
        pupwindowTime.setOutsideTouchable(false);

        backgroundAlpha(0.5f);
        // The y offset of -200 lifts the popup above the centre.
        pupwindowTime.showAtLocation(vTime, Gravity.CENTER, 0, -200); // 设置layout在PopupWindow中显示的位置
        pupwindowTime.setOnDismissListener(new poponDismissListener());

        btnIknowTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                pupwindowTime.dismiss();
            }
        });
    }

    /**
     * Sets the alpha of the whole window: 0.5 dims it behind the popup and 1 restores it.
     */
    public void backgroundAlpha(float bgAlpha) {
        android.view.WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        this.getWindow().setAttributes(lp);
    }

    // poponDismissListener在检测到poponWindow消失时，使页面背景恢复原来透明度的监听类
    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Called after surfaceCreated and on each size change; (re)configures the camera and
        // starts the preview.
        doStartPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releases the camera with the surface, so the next surfaceCreated opens it again.
        doStopPreview();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.face_login_bt:
                // Shows the prompt first; doTakePic ignores the tap if the preview is not running.
                MyToast.initToast(CameraActivity.this, "正在检测人脸,请稍后...");
                doTakePic();
                break;
            case R.id.close_camera:
                // 点击关闭直接修改状态0
                changeFace();
                MyApplication.mwebview.loadUrl("javascript:_refreshFacePageCallJs()");
                finish();
                break;
            default:
                break;
        }
    }

    public void doStopPreview() {
        if (mCamera != null) {
            // isPreview is cleared and mCamera set to null, so doTakePic, doStartPreview and
            // onDestroy skip the released camera.
            isPreview = false;
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void doOpenCamera(int i) {
        Log.d("camdev", "open camera" + i);
        try {
            // If opening fails, the permission popup is shown and mCamera is not assigned.
            mCamera = Camera.open(i);
            Camera.getCameraInfo(i, mCameraInfo);

        } catch (Exception e) {
            pupwindowTips("检测到你未进行相机授权！请授权或前往权限中心设置");
            e.printStackTrace();
        }
    }

    private void changeFace() {
        // Uses the passport id read straight from preferences, the same key initView used for pid.
        MyStringRequest myStringRequest = new MyStringRequest(ConfigUtil.getChangeFaceState(
                PreferenceUtils.getPrefString(this,
                        ConfigUtil.PASSPORTID, ""), "0", "2", pkey, pname), new Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response", response);
                MyApplication.mwebview.loadUrl("javascript:_refreshFacePageCallJs()");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyApplication.mwebview.loadUrl("javascript:_refreshFacePageCallJs()");
            }
        });
        MyApplication.getHttpQueue().add(myStringRequest);
    }

    public void doStartPreview(SurfaceHolder holder) {
        // The preview is stopped first, since preview size may not be changed while it runs.
        if (isPreview) {
            // 如果相机已经在预览，则停止预览
            mCamera.stopPreview();
        }
        if (mCamera != null) {
            initCamera();
        }
    }

    /**
     * 设置预览尺寸、拍照格式与尺寸，竖屏显示并开始预览
     */
    private void initCamera() {
        // The preview is sized for a portrait screen, shown rotated 90 degrees, and photos use the
        // first supported picture size, in JPEG format.
        Camera.Parameters parameters = mCamera.getParameters();
        Camera.Size size = getCloselyPreSize(true, width, height,
                parameters.getSupportedPreviewSizes());
        parameters.setPreviewSize(size.width, size.height);
        parameters.setPictureFormat(ImageFormat.JPEG);
        mCamera.setDisplayOrientation(90);
        parameters.setPictureSize(parameters.getSupportedPictureSizes().get(0).width, parameters.getSupportedPictureSizes()
                .get(0).height);
        mCamera.setParameters(parameters);
        try {
            mCamera.startPreview();
            isPreview = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过对比得到与宽高比最接近的尺寸（如果有相同尺寸，优先选择）
     *
     * @param isPortrait 是否为竖屏
     * @param surfaceWidth 目标宽度
     * @param surfaceHeight 目标高度
     * @param preSizeList 需要判断的尺寸列表
     * @return 得到与原宽高比例最接近的尺寸
     */
    protected Size getCloselyPreSize(boolean isPortrait, int surfaceWidth,
                                     int surfaceHeight, List<Size> preSizeList) {

        // With isPortrait, the target is swapped to camera orientation; e.g. a 1080x1920 display
        // looks for 1920x1080. An exact match is returned at once. Otherwise the closest aspect
        // ratio wins: for 1920/1080 ≈ 1.778, 1280x720 (1.778) beats 640x480 (1.333). The strict <
        // keeps the earlier size on ties, and an empty list returns null.
        int ReqTmpWidth;
        int ReqTmpHeight;
        // 竖屏时宽高互换
        if (isPortrait) {
            ReqTmpWidth = surfaceHeight;
            ReqTmpHeight = surfaceWidth;
        } else {
            ReqTmpWidth = surfaceWidth;
            ReqTmpHeight = surfaceHeight;
        }
        // 先查找preview中是否存在与surfaceview相同宽高的尺寸
        for (Size size : preSizeList) {
            if ((size.width == ReqTmpWidth) && (size.height == ReqTmpHeight)) {
                return size;
            }
        }
        // 得到与传入的宽高比最接近的size
        float reqRatio = ((float) ReqTmpWidth) / ReqTmpHeight;
        float curRatio, deltaRatio;
        float deltaRatioMin = Float.MAX_VALUE;
        Camera.Size retSize = null;
        for (Size size : preSizeList) {
            curRatio = ((float) size.width) / size.height;
            deltaRatio = Math.abs(reqRatio - curRatio);
            if (deltaRatio < deltaRatioMin) {
                deltaRatioMin = deltaRatio;
                retSize = size;
            }
        }
        return retSize;
    }

    /**
     * check if there is a camera with the given facing
     *
     * @param facing camera facing, 1 for front, 0 for back
     * @return
     */
    private static boolean checkCameraFacing(final int facing) {
        // Below Gingerbread this returns false without asking the camera API.
        if (getSdkVersion() < Build.VERSION_CODES.GINGERBREAD) {
            return false;
        }
        // Checks every camera and returns true at the first one with the requested facing.
        final int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (facing == info.facing) {
                return true;
            }
        }
        return false;
    }

    /**
     * check if there is back facing camera
     *
     * @return
     */
    public static boolean hasBackFacingCamera() {
        return checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * check if there is front facing camera
     *
     * @return
     */
    public static boolean hasFrontFacingCamera() {
        return checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Returns the running device's API level.
     */
    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

}
