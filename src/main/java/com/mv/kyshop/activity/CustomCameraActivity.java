/*
 * Runs a full-screen camera screen that takes one photo, crops it and uploads it, and sends the
 * user either to a "find red envelope" flow or a "hide red envelope" flow depending on the
 * "status" extra. Launch extras are read in onCreate. The camera is opened and sized by the
 * SfCallback surface callback. A Handler loops three decorative rotation animations and also runs
 * the delayed finish steps. The shutter button's picture callback saves a 300x300 JPEG and uploads
 * it on a worker thread, together with the first location fix from the AMap client. One of two
 * upload listeners then shows the outcome on the UI thread and later closes the activity.
 */
package com.mv.kyshop.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.mv.kyshop.R;
import com.mv.kyshop.bean.LocationInfo;
import com.mv.kyshop.minterface.MyFileUploadIF;
import com.mv.kyshop.minterface.PictureInterface;
import com.mv.kyshop.photopicker.PhotoPickerBaseActivity;
import com.mv.kyshop.util.ConfigUtil;
import com.mv.kyshop.util.FileUtil;
import com.mv.kyshop.util.MyToast;
import com.mv.kyshop.util.PictureUtil;
import com.mv.kyshop.view.FrameAnimation;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摄像捕相
 */

public class CustomCameraActivity extends PhotoPickerBaseActivity implements AMapLocationListener, PictureInterface {
    /**
     * Camera settings kept from the first flash-toggle tap; the "off" branch reuses them, which
     * works because lightFlag starts true, so the first tap always fills this field.
     */
    Camera.Parameters parameters;
    /**
     * Shared by all three handler animation cases; each case overwrites it with a new set, so it
     * only ever refers to the set started most recently.
     */
    AnimatorSet set;
    private LinearLayout mLayout;
    private SurfaceView mySurfaceView;
    private TextView btBegin, tv_beze1, tv_beze2, tv_beze3, tv_addresInfo;
    private ImageView iv_back, iv_light, iv_no, iv_ok, iv_showPng;
    private FrameAnimation mFrameAnimation;
    private Camera mCamera;
    private SurfaceHolder mHolder;
    /**
     * Chosen preview/picture size, shared by setCamera and the flash toggle; both pick the first
     * supported size at least as large as the current values, so starting at 0x0 selects the first
     * listed size.
     */
    int PreviewWidth = 0, PreviewHeight = 0;
    private int screenWidth, screenHeight, imageWidth, imageHeight;
    private MyToast mMyToast;
    /**
     * Only read by runnableUi to choose between the success and error toast.
     */
    private boolean isFaileOrSuccess;

    private String status;//红包状态
    /**
     * Launch intent; status, method, credentials and the envelope id are copied out of it once in
     * onCreate and later sent with the upload.
     */
    private Intent mnIntent;//上个页面传来的intent对象
    private String method, PowerKey, PassportName, PassportID, redBagID;

    //定位
    private AMapLocationClient mlocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    //定位的位置信息
    private double lat, lng;
    /**
     * Filled from the first successful fix only; lat and lng mirror its coordinates and stay 0.0
     * until that fix arrives.
     */
    private LocationInfo mLocationInfo;

    private TextView location_name;
    private AnimationDrawable animationDrawable;


    /**
     * Message codes 0, 1 and 2 each start one animation cycle and post the same code again, so
     * each keeps looping until stopAnimate removes it. Code 17 ends the success frame animation
     * and closes the screen. Code 18 only closes it.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // For case 0, tv_beze1 swings 0 to 90 degrees over 2000 ms and back over another 2000
            // ms, so reposting after 4000 ms starts the next swing as this one ends.
            switch (msg.what) {
                case 0:
                    set = new AnimatorSet();
                    ObjectAnimator anim = ObjectAnimator.ofFloat(tv_beze1, "rotation", 0f, 90f);
                    anim.setDuration(2000);
                    ObjectAnimator anim2 = ObjectAnimator.ofFloat(tv_beze1, "rotation", 90f, 0f);
                    anim2.setDuration(2000);
                    set.play(anim).before(anim2);
                    set.start();
                    handler.sendEmptyMessageDelayed(0, 4000);
                    break;
                // Mirror of case 0 for tv_beze3: it starts at 90 degrees, goes to 0 and returns,
                // and also repeats every 4000 ms.
                case 1:
                    set = new AnimatorSet();
                    ObjectAnimator anim4 = ObjectAnimator.ofFloat(tv_beze3, "rotation", 90f, 0f);
                    anim4.setDuration(2000);
                    ObjectAnimator anim5 = ObjectAnimator.ofFloat(tv_beze3, "rotation", 0f, 90f);
                    anim5.setDuration(2000);
                    set.play(anim4).before(anim5);
                    set.start();
                    handler.sendEmptyMessageDelayed(1, 4000);
                    break;
                // A full turn takes 2000 ms but is reposted after 1800 ms, so each new spin starts
                // 200 ms before the previous one reaches 360 degrees.
                case 2:
                    set = new AnimatorSet();
                    ObjectAnimator anim3 = ObjectAnimator.ofFloat(tv_beze2, "rotation", 0f, 360f);
                    anim3.setDuration(2000);
                    set.play(anim3);
                    set.start();
                    handler.sendEmptyMessageDelayed(2, 1800);
                    break;
                // Posted 2800 ms after a successful scan so the frame animation plays for that
                // long before the screen closes.
                case 17:
                    mFrameAnimation.stop();
                    mFrameAnimation.setVisibility(View.GONE);
                    Finish();
                    break;
                case 18:
                    Finish();
                    break;
            }
        }

    };

    /**
     * Extras must be read before initView, because initView branches on status; initView must run
     * before initGetdata, initListen and initAnima, which all use the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_camera);
        // Asks for camera and storage permissions; the camera itself is opened later, when the
        // preview surface is created.
        requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
        mnIntent = getIntent();
        status = mnIntent.getStringExtra("status");
        method = mnIntent.getStringExtra("method");
        PowerKey = mnIntent.getStringExtra("PowerKey");
        PassportName = mnIntent.getStringExtra("PassportName");
        PassportID = mnIntent.getStringExtra("PassportID");
        redBagID = mnIntent.getStringExtra("redBagID");

        // Screen size in pixels, used by setCamera as the target for getCloselyPreSize.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        mMyToast = new MyToast();
        initView();
        initLocation();
        initGetdata();
        initListen();
        initAnima();
    }

    /**
     * Starts continuous high-accuracy location with addresses, a fix every 2000 ms and mock
     * locations disabled. Results arrive in onLocationChanged, and the client runs until
     * onDestroy.
     */
    private void initLocation() {
        //初始化定位
        mlocationClient = new AMapLocationClient(this.getApplicationContext());
        //设置定位回调监听
        mlocationClient.setLocationListener(this);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //返回地址信息，持续定位
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(false);
        //设置是否强制刷新WIFI，默认为true，强制刷新。    设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);
        //给定位客户端对象设置定位参数
        mLocationOption.setInterval(2000);
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
    }

    /**
     * An address passed by the caller is shown faintly at 20% alpha; an empty or missing extra
     * hides the label.
     */
    private void initGetdata() {
        String addressInformation = getIntent().getStringExtra("addressInformation");
        if (!TextUtils.isEmpty(addressInformation)) {
            tv_addresInfo.setVisibility(View.VISIBLE);
            tv_addresInfo.setAlpha(0.2f);
            tv_addresInfo.setText(addressInformation);
        } else {
            tv_addresInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Posts one message of each animation code. Each call starts one more looping chain per code,
     * so stopAnimate is what ends them all.
     */
    private void initAnima() {
        handler.sendEmptyMessageDelayed(0, 0);
        handler.sendEmptyMessageDelayed(1, 0);
        handler.sendEmptyMessageDelayed(2, 0);
    }

    /**
     * removeMessages drops every pending message with that code, so this ends all looping chains
     * no matter how many initAnima calls started them.
     */
    private void stopAnimate() {
        tv_beze1.clearAnimation();
        tv_beze2.clearAnimation();
        tv_beze3.clearAnimation();
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.removeMessages(2);
    }

    /**
     * Wires the retake, confirm, flash, tap-to-focus, shutter and back controls.
     */
    private void initListen() {
        // Retake: the camera stops its preview after takePicture, so the preview is restarted here
        // along with the animations and the shutter button.
        iv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_ok.setVisibility(View.INVISIBLE);
                iv_no.setVisibility(View.INVISIBLE);
                btBegin.setEnabled(true);
                mCamera.startPreview();
                initAnima();
            }
        });
        iv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_ok.setVisibility(View.INVISIBLE);
                iv_no.setVisibility(View.INVISIBLE);
            }
        });
        // Toggles between torch and off. Any exception, for example with no open camera or no
        // flash, is swallowed, and the icon and lightFlag are left unchanged.
        iv_light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // lightFlag true means the torch is currently off. This branch re-reads the
                    // parameters and re-picks the size before switching the torch on.
                    if (lightFlag) {
                        mCamera.startPreview();
                        parameters = mCamera.getParameters();
                        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                        wm.getDefaultDisplay();
                        List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
                        if (sizeList.size() > 1) {
                            Iterator<Camera.Size> itor = sizeList.iterator();
                            while (itor.hasNext()) {
                                Camera.Size cur = itor.next();
                                if (cur.width >= PreviewWidth
                                        && cur.height >= PreviewHeight) {
                                    PreviewWidth = cur.width;
                                    PreviewHeight = cur.height;
                                    break;
                                }
                            }
                        }
                        // Only the picture size is updated here; the preview size set in setCamera
                        // is left as is.
                        parameters.setPictureSize(PreviewWidth, PreviewHeight);
                        //打开闪光灯常亮
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        mCamera.setParameters(parameters);
                        iv_light.setImageResource(R.mipmap.shandian);
                        initAnima();
                        btBegin.setEnabled(true);
                        lightFlag = false;
                    } else {
                        // Reuses the parameters saved by the torch-on branch, so only the flash
                        // mode changes.
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        mCamera.setParameters(parameters);
                        iv_light.setImageResource(R.mipmap.glittering);
                        initAnima();
                        btBegin.setEnabled(true);
                        lightFlag = true;
                    }
                } catch (Exception e) {

                }
            }
        });
        // Any touch, including each move event of a drag, asks the camera to autofocus with no
        // callback and consumes the event.
        mySurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mCamera != null) {
                    mCamera.autoFocus(null);
                    Log.e("print", "点击对焦");
                }
                return true;
            }
        });
        // Shutter: the animations stop and the button is disabled so only one capture is in
        // flight. The picture callback then processes the JPEG bytes and starts the upload.
        btBegin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopAnimate();
                btBegin.setEnabled(false);
                try {
                    // The only callback passed is the JPEG one; the shutter and raw callbacks are
                    // null.
                    mCamera.takePicture(null, null,
                            new Camera.PictureCallback() {
                                @Override
                                public void onPictureTaken(byte[] bytes, Camera camera) {
                                    Bitmap bmSrc;
                                    Bitmap local;
                                    // The sensor image is landscape, so it is turned 90 degrees to
                                    // match the portrait preview set by setDisplayOrientation(90).
                                    bmSrc = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);// 获取到我们取景框中的图片
                                    Matrix mtx = new Matrix();
                                    mtx.postRotate(90);// 设置旋转90
                                    bmSrc = Bitmap
                                            .createBitmap(bmSrc, 0, 0,
                                                    bmSrc.getWidth(),
                                                    bmSrc.getHeight(), mtx,
                                                    false);// 新建一个bitmap
                                    // Scaling to a fixed 540x800 ignores the source aspect ratio,
                                    // so the crop below always lands on the same screen-relative
                                    // area.
                                    bmSrc = Bitmap.createScaledBitmap(bmSrc, 540,
                                            800, true);// 拉伸图片到540x800
                                    // With the 540x800 image, the crop covers x 100 to 400 and y
                                    // 250 to 550, a square a little left of centre and about
                                    // mid-height.
                                    local = Bitmap.createBitmap(bmSrc, 100, 250, 300, 300);// 截取300x300的区域
                                    // saveJpeg sets picAbsolutePath, which the next lines read, so
                                    // it has to run first.
                                    saveJpeg(local);// 保存到sd
                                    List<String> fileList = new ArrayList<>();
                                    File file = new File(picAbsolutePath);
                                    // The saved file is decoded again and handed to
                                    // PictureUtil.save under the same path; the upload list holds
                                    // that single path.
                                    Bitmap bitmap = BitmapFactory.decodeFile(picAbsolutePath);
                                    PictureUtil.save(CustomCameraActivity.this, file.toString(), bitmap);
                                    fileList.add(file.getAbsolutePath());
                                    Log.e("-------", PassportName);
                                    try {
                                        // The network upload runs on a new thread. The listeners'
                                        // results go back to the UI thread through runOnUiThread.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Map<String, String> params = new LinkedHashMap<>();
                                                params.put("FileTotal", "1");
                                                params.put("CategoryName", "im");
                                                params.put("InputName", "uploadFile_");
                                                // Find mode sends the credentials, coordinates and
                                                // envelope id as form fields to the AR-image
                                                // endpoint. Hide mode puts the credentials into the
                                                // upload URL and sends only the three base fields.
                                                if (status.equals("XYARScanStatusFindHongbao")) {
                                                    //找红包
                                                    params.put("pid", PassportID);
                                                    params.put("PowerKey", PowerKey);
                                                    params.put("pname", PassportName);
                                                    // lat and lng come from the first location fix; if
                                                    // none has arrived yet, both are sent as "0.0".
                                                    params.put("Lat", String.valueOf(lat));
                                                    params.put("Lng", String.valueOf(lng));
                                                    params.put("RedBagID", redBagID);
                                                    Log.e("Parmas==", "PassportID==" + PassportID
                                                            + "PassportName=="
                                                            + PassportName + "lat==" + String.valueOf(lat) +
                                                            "lng==" + String.valueOf(lng) + "redBagID==" + redBagID);
                                                    Log.e("URL---", ConfigUtil.uploadARImage());
                                                    FileUtil.uploadMultiFile(fileListener, ConfigUtil.uploadARImage(), fileList, params);
                                                } else {
                                                    FileUtil.uploadMultiFile(imagelistener, ConfigUtil.uploadFile(PassportID, PassportName, PowerKey), fileList, params);
                                                }
                                            }
                                        }).start();
                                    } catch (Exception e1) {
                                    }
                                }
                            });
                } catch (Exception e) {
                    // If takePicture throws, for example because the camera was never opened, the
                    // screen simply closes.
                    Finish();
                    e.printStackTrace();
                }


            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Finish();
            }
        });
    }

    /**
     * Result handler for find mode. It parses the server JSON on the UI thread and keeps the
     * shutter disabled whatever the outcome.
     */
    MyFileUploadIF fileListener = new MyFileUploadIF() {
        @Override
        public void OnSuccess(final String result) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        btBegin.setEnabled(false);
                        // A missing "message" or "flag" key throws JSONException, which is only
                        // logged, so the screen stays open with the shutter disabled.
                        JSONObject object = new JSONObject(result);
                        String message = object.getString("message");
                        String flag = object.getString("flag");
                        // flag is compared as the text "false"; any other value counts as success.
                        if (flag.equals("false")) {
                            mMyToast.initToast(CustomCameraActivity.this, message);
                            Finish();
                        } else {
                            // Success plays the frame animation at 100 ms per frame, shows the
                            // server message and schedules message 17 to end it after 2800 ms.
                            mFrameAnimation.setVisibility(View.VISIBLE);
                            mFrameAnimation.setBitmapResoursID(srcId);
                            mFrameAnimation.setOnFrameFinisedListener(new FrameAnimation.OnFrameFinishedListener() {
                                @Override
                                public void onStop() {

                                }

                                @Override
                                public void onStart() {

                                }
                            });
                            mFrameAnimation.setGapTime(100);
                            mFrameAnimation.start();
                            mMyToast.initToast(CustomCameraActivity.this, message);
                            handler.sendEmptyMessageDelayed(17, 2800);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });
        }

        // Upload failure in find mode shows a scan-failed toast and closes after 2000 ms through
        // message 18.
        @Override
        public void OnFailed() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btBegin.setEnabled(false);
                    mMyToast.initToast(CustomCameraActivity.this, "扫描失败");
                    handler.sendEmptyMessageDelayed(18, 2000);
                }
            });
        }
    };
    /**
     * Result handler for hide mode. It returns the uploaded file's path to the caller through
     * setResult.
     */
    MyFileUploadIF imagelistener = new MyFileUploadIF() {
        @Override
        public void OnSuccess(final String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("result", result);
                    try {
                        btBegin.setEnabled(false);
                        JSONObject object = new JSONObject(result);
                        //data
                        JSONArray dataArray = object.getJSONArray("data");
                        // The first entry of "data" has each "/" replaced by a backslash and
                        // slash, so "a/b.jpg" becomes "a\/b.jpg".
                        String nPath = dataArray.getString(0).replaceAll("/", "\\\\/");
                        Log.e("Path", nPath);
                        Intent intent = new Intent();
                        intent.putExtra("method", method);
                        intent.putExtra("nPath", nPath);
                        mMyToast.initIconToast(CustomCameraActivity.this, "上传成功");
                        // Result code 666 carries the original method and the escaped path back to
                        // the calling screen; the finish follows 2000 ms later via message 18.
                        setResult(666, intent);
                        handler.sendEmptyMessageDelayed(18, 2000);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }

        // Upload failure in hide mode shows a hide-failed toast and closes after 2000 ms.
        @Override
        public void OnFailed() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btBegin.setEnabled(false);
                    mMyToast.initToast(CustomCameraActivity.this, "藏宝失败！");
                    handler.sendEmptyMessageDelayed(18, 2000);
                }
            });
        }
    };

    /**
     * Shows a success or parameter-error toast according to isFaileOrSuccess, then closes the
     * screen.
     */
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            btBegin.setEnabled(false);
            if (isFaileOrSuccess) {
                mMyToast.initIconToast(CustomCameraActivity.this, "上传成功");
            } else {
                mMyToast.initToast(CustomCameraActivity.this, "参数错误");
            }
            Finish();
        }
    };

    /**
     * Written by saveJpeg and read right after it in the picture callback.
     */
    private String picAbsolutePath;

    /**
     * Writes the bitmap as a quality-100 JPEG named by the current time to the second. Two
     * captures in the same second get the same name, so the second overwrites the first.
     */
    public void saveJpeg(Bitmap bm) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = simpleDateFormat.format(new Date());
        // picAbsolutePath is set before writing, so it still points at this file even if the write
        // then fails.
        File jpegFile = new File("/sdcard/" + time + ".jpg");
        picAbsolutePath = jpegFile.getAbsolutePath();
        Log.i("ccc", "saveJpeg:jpegName--" + jpegFile.toString());
        try {
            FileOutputStream outStream = new FileOutputStream(picAbsolutePath);
            BufferedOutputStream bos = new BufferedOutputStream(outStream);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            Log.i("cccc", "saveJpeg：存储完毕！");
        } catch (IOException e) {
            Log.i("cccc", "saveJpeg:存储失败！");
            e.printStackTrace();
        }
    }

    /**
     * The camera is opened in surfaceCreated, so on the first resume mCamera is usually still null
     * and only the animations and shutter button are restored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initAnima();
        btBegin.setEnabled(true);
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    /**
     * The location client is stopped here. The camera is released only if surfaceDestroyed has not
     * already done so and set it to null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止并销毁定位
        mlocationClient.onDestroy();
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Stopping the loops and disabling the shutter keeps captures and animation messages from
     * running while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopAnimate();
        btBegin.setEnabled(false);
    }

    /**
     * Looks up all views, sets the title and shutter text for the mode, and registers SfCallback,
     * which drives the camera lifecycle.
     */
    private void initView() {
        TextView title = (TextView) findViewById(R.id.text_label);
        mFrameAnimation = (FrameAnimation) findViewById(R.id.frame_animation);
        mFrameAnimation.setZOrderOnTop(true);
        iv_no = (ImageView) findViewById(R.id.iv_no);
        iv_ok = (ImageView) findViewById(R.id.iv_ok);
        tv_addresInfo = (TextView) findViewById(R.id.tv_addresInfo);
        iv_showPng = (ImageView) findViewById(R.id.iv_showPng);
        mySurfaceView = (SurfaceView) findViewById(R.id.svPreview);
        btBegin = (TextView) findViewById(R.id.btBegin);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_beze1 = (TextView) findViewById(R.id.tv_Beze1);
        tv_beze2 = (TextView) findViewById(R.id.tv_Beze2);
        tv_beze3 = (TextView) findViewById(R.id.tv_Beze3);
        iv_light = (ImageView) findViewById(R.id.iv_light);
        location_name = (TextView) findViewById(R.id.location_name);

        // status equal to "XYARScanStatusFindHongbao" selects find mode; every other value selects
        // hide mode, here and in the upload step.
        if (status.equals("XYARScanStatusFindHongbao")) {
            title.setText("找红包");
            btBegin.setText("扫描这里");
        } else {
            title.setText("藏红包");
            btBegin.setText("藏在这里");
        }

        mHolder = mySurfaceView.getHolder();
        mHolder.addCallback(new SfCallback());
        mLayout = (LinearLayout) findViewById(R.id.imageWH);
    }

    /**
     * Ties the camera to the preview surface: it opens and configures the camera when the surface
     * appears and releases it when the surface goes away.
     */
    public class SfCallback implements SurfaceHolder.Callback {
        /**
         * Preview starts before setCamera changes sizes. A failure there is swallowed inside
         * setCamera, so the preview keeps its default size.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // If the camera cannot be opened, this activity finishes.
                mCamera = Camera.open();
            } catch (Exception e) {
                finish();
                return;
            }
            try {
                mCamera.setPreviewDisplay(mySurfaceView.getHolder());
                mCamera.startPreview();
                setCamera();
                mCamera.autoFocus(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Picks preview and picture sizes, applies them, and rotates the display 90 degrees for
         * portrait; every exception is ignored.
         */
        protected void setCamera() {
            try {
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay();
                Camera.Parameters parameters = mCamera.getParameters();
                // Its returned size is not used; the size actually applied comes from the loop
                // below.
                CustomCameraActivity.getCloselyPreSize(true,
                        screenWidth, screenHeight,
                        parameters.getSupportedPreviewSizes());
                List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
                // With more than one supported size, the first one at least as large as the
                // current PreviewWidth and PreviewHeight is taken; with only one size, the fields
                // keep their earlier values.
                if (sizeList.size() > 1) {
                    Iterator<Camera.Size> itor = sizeList.iterator();
                    while (itor.hasNext()) {
                        Camera.Size cur = itor.next();
                        if (cur.width >= PreviewWidth
                                && cur.height >= PreviewHeight) {
                            PreviewWidth = cur.width;
                            PreviewHeight = cur.height;
                            break;
                        }
                    }
                }

                // Preview and picture use the same size, so the captured frame matches what was
                // shown.
                parameters.setPreviewSize(PreviewWidth, PreviewHeight); // 预览分辨率
                parameters.setPictureSize(PreviewWidth, PreviewHeight); // 图片分辨率
                mCamera.setParameters(parameters);
                // Only the on-screen preview is rotated; picture bytes stay in sensor orientation,
                // which is why the picture callback rotates them.
                mCamera.setDisplayOrientation(90);
            } catch (Exception e) {
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }


        /**
         * Releasing here and setting the field to null lets onResume, onDestroy and the touch
         * handler skip the camera until a new surface reopens it.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                mCamera.release();
                mCamera = null;
            }
        }
    }

    /**
     * Ignores null results and logs errors. Only the first fix with error code 0 is stored and
     * shown, and later fixes are dropped even though updates keep arriving.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                // The flag is cleared at the end of this block, so lat, lng and the place label
                // keep the first fix's values.
                if (isLocationed) {
                    mLocationInfo = new LocationInfo();
                    mLocationInfo.setLatitude(aMapLocation.getLatitude()); // 获取纬度
                    lat = aMapLocation.getLatitude();
                    mLocationInfo.setLongitude(aMapLocation.getLongitude());// 获取经度
                    lng = aMapLocation.getLongitude();
                    mLocationInfo.setAccuracy(aMapLocation.getAccuracy());// 获取精度信息
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(aMapLocation.getTime());
                    mLocationInfo.setTime(df.format(date));//定位时间
                    mLocationInfo.setAddress(aMapLocation.getAddress());//地址，如果option中设置isNeedAddress为false，则没有此结果
                    mLocationInfo.setCountry(aMapLocation.getCountry());//国家信息
                    mLocationInfo.setProvince(aMapLocation.getProvince());//省信息
                    mLocationInfo.setCity(aMapLocation.getCity());//城市信息
                    mLocationInfo.setDistrict(aMapLocation.getDistrict());//城区信息
                    mLocationInfo.setStreet(aMapLocation.getStreet());//街道信息
                    mLocationInfo.setStreetNum(aMapLocation.getStreetNum());//街道门牌号信息
                    mLocationInfo.setCityCode(aMapLocation.getCityCode());//城市编码
                    mLocationInfo.setAdCode(aMapLocation.getAdCode());//地区编码
                    mLocationInfo.setPoiName(aMapLocation.getPoiName()); //获取当前定位点的POI名称
                    mLocationInfo.setAoiName(aMapLocation.getAoiName());//获取当前定位点的AOI信息
                    Log.e("location", mLocationInfo.toString());
                    // The label shows the AOI name, the named area around the fix.
                    location_name.setText(mLocationInfo.getAoiName());
                    isLocationed = false;
                }
            } else {
                //定位失败
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    /**
     * Starts true so the first successful fix is recorded; it is never set back to true.
     */
    private boolean isLocationed = true;//扫描红包只定位一次的标志

    @Override
    public void permissionSuccess(int requstCode) {
        super.permissionSuccess(requstCode);
    }

    /**
     * Back closes the screen and is reported as handled; all other keys return false without
     * reaching the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onFlag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Finish();
                onFlag = true;
                break;
        }
        return onFlag;
    }

    /**
     * Every close path in this class goes through this method.
     */
    public void Finish() {
        finish();
    }

    /**
     * Returns the supported size that best fits the surface. An exact width and height match is
     * returned first; otherwise the size with the closest width-to-height ratio is returned. An
     * empty list returns null.
     */
    public static Camera.Size getCloselyPreSize(boolean isPortrait,
                                                int surfaceWidth, int surfaceHeight,
                                                List<Camera.Size> preSizeList) {
        int reqTmpWidth;

        int reqTmpHeight;
        // Camera sizes are given in landscape, so in portrait the surface sides are swapped before
        // comparing: a 1080x1920 screen is compared as 1920x1080.
        if (isPortrait) {
            reqTmpWidth = surfaceHeight;
            reqTmpHeight = surfaceWidth;
        } else {
            reqTmpWidth = surfaceWidth;
            reqTmpHeight = surfaceHeight;
        }
        for (Camera.Size size : preSizeList) {
            if ((size.width == reqTmpWidth) && (size.height == reqTmpHeight)) {
                return size;
            }
        }
        // For 1920x1080 the target ratio is about 1.778, so 1280x720 (difference 0) beats 640x480
        // (1.333, difference about 0.444).
        float reqRatio = ((float) reqTmpWidth) / reqTmpHeight;
        float curRatio, deltaRatio;
        float deltaRatioMin = Float.MAX_VALUE;
        Camera.Size retSize = null;
        for (Camera.Size size : preSizeList) {
            curRatio = ((float) size.width) / size.height;
            deltaRatio = Math.abs(reqRatio - curRatio);
            // The strict less-than keeps the earliest size when two sizes tie on ratio difference.
            if (deltaRatio < deltaRatioMin) {
                deltaRatioMin = deltaRatio;
                retSize = size;
            }
        }
        return retSize;
    }

    /**
     * true while the torch is off; the flash toggle flips it after each successful change.
     */
    boolean lightFlag = true;//闪光灯的标志
}
