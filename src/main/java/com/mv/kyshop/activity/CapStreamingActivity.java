/*
 * Runs the calling side of a one-to-one video call: it previews and encodes the local camera,
 * waits for a broadcast carrying room credentials, joins an RTC conference and shows the remote
 * party in an overlay window. onCreate builds state in a fixed order (intent extras and views,
 * then camera setting and streaming manager, then conference options and remote window, then the
 * streaming profile passed to prepare) because each step reads fields the previous one set. When
 * the remote user joins, the waiting music stops, a one-second timer thread drives the clock and
 * the in-call layout appears. Call outcomes are reported to a server through postRequest with a
 * message id and a state code.
 */
package com.mv.kyshop.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mv.kyshop.MyApplication;
import com.mv.kyshop.R;
import com.mv.kyshop.service.MusicService;
import com.mv.kyshop.service.PushSmsService;
import com.mv.kyshop.util.ConfigUtil;
import com.mv.kyshop.util.FastBlur;
import com.mv.kyshop.util.MPermissionsActivity;
import com.mv.kyshop.util.PreferenceUtils;
import com.mv.kyshop.util.RequestUtil;
import com.mv.kyshop.util.StreamUtils;
import com.qiniu.pili.droid.rtcstreaming.RTCAudioInfo;
import com.qiniu.pili.droid.rtcstreaming.RTCAudioLevelCallback;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceOptions;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceState;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceStateChangedListener;
import com.qiniu.pili.droid.rtcstreaming.RTCMediaStreamingManager;
import com.qiniu.pili.droid.rtcstreaming.RTCRemoteWindowEventListener;
import com.qiniu.pili.droid.rtcstreaming.RTCStartConferenceCallback;
import com.qiniu.pili.droid.rtcstreaming.RTCUserEventListener;
import com.qiniu.pili.droid.rtcstreaming.RTCVideoWindow;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamStatusCallback;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Uses requestPermission and REQUEST_CODE_PERMISSION from its parent class, called once from
 * onCreate.
 */
public class CapStreamingActivity extends MPermissionsActivity {

    private static final String TAG = "CapStreamingActivity";
    /**
     * Only mHandler acts on this code; sendReconnectMessage posts it 500 ms later.
     */
    private static final int MESSAGE_ID_RECONNECTING = 0x01;
    /**
     * Read from preferences in onCreate, each defaulting to "1" when unset.
     */
    private String Pid, Pname;
    /**
     * True only between onUserJoinConference and onUserLeaveConference; stopConference uses it to
     * choose between reporting state "1" with an end-of-call toast and state "5" with a cancel
     * toast.
     */
    private boolean isConference = false;
    private GLSurfaceView mCameraPreviewFrameView;
    private RTCMediaStreamingManager mRTCStreamingManager;
    private StreamingProfile mStreamingProfile;
    private LinearLayout control_layout, other_info_layout;
    /**
     * Loop condition of MyThread: it stays true while the activity lives, and onDestroy sets it
     * false so the timer loop exits after its current one-second sleep.
     */
    private boolean stopThreadCap = true;
    /**
     * Filled from the start broadcast; startConferenceInternal closes the activity when it is
     * still null.
     */
    private String roomToken;
    private boolean isMic = false;
    private MyReceiver myReceiver;
    /**
     * Ordinal of the camera in use, seeded from facingId in initViewAndData and advanced modulo
     * the camera count in onClickSwitchCamera.
     */
    private int mCurrentCamFacingIndex;
    private String userId, mRoomName;
    private int mRole;
    /**
     * windowA is built in initUIpid; addVideoToManger registers it and stores the same object in
     * mRTCVideoWindowA, which onClickRemoteWindowA uses when swapping surfaces.
     */
    private RTCVideoWindow windowA, mRTCVideoWindowA;
    private RTCConferenceOptions options;
    private Toast mToast = null;
    /**
     * Taken from the "orientation" extra; it drives both the locked screen orientation and the
     * encoding orientation in the streaming profile.
     */
    private boolean isLandscape;
    private String msgID;
    private LinearLayout switch_camera, unaccept_layout, mute_layout;
    private LocalBroadcastManager instance;
    private boolean isSwCodec;
    private boolean isBeautyEnabled;
    private boolean isWaterMarkEnabled;
    private boolean isDebugModeEnabled;
    private boolean isCustomSettingEnabled;
    private boolean isAdaptiveBitrateEnabled;
    private CameraStreamingSetting.CAMERA_FACING_ID facingId;
    private boolean audioLevelCallback;
    private LinearLayout accept_layout;
    private ImageView image_back;
    private AlphaAnimation mShowAction;
    private AlphaAnimation mHiddenAction;
    /**
     * True while the control, info and timer layouts are hidden; showAndHintLayout flips it on
     * each tap.
     */
    private boolean isShow = false;
    private Button mMuteCheckBox;
    private String targetAvatar, targetName;

    /**
     * Starts true so toasts requested before the first onResume are dropped; showToast and the
     * reconnect handler both check it.
     */
    private boolean mIsActivityPaused = true;
    /**
     * Gates stopPublishStreaming and the reconnect handler; it is cleared after stopStreaming.
     */
    private boolean mIsPublishStreamStarted = false;
    /**
     * Set true only in the start-success callback and cleared on every stop path; startConference
     * checks it before joining, and onPause reports the end of the call only while it is true.
     */
    private boolean mIsConferenceStarted = false;
    /**
     * Set by the READY and SHUTDOWN streaming states.
     */
    private boolean mIsInReadyState = false;
    private boolean mIsSpeakerMuted = false;
    private AspectFrameLayout afl;
    private ImageView targetAvatar_iv;
    private TextView targetName_tv;
    private TextView capture_timer, show_text_status, capture_timer_min;
    private LinearLayout time_layout;
    /**
     * Advanced by handler once per timer tick; seconds wraps at 60 into minute.
     */
    private int seconds = 0, minute = 0;
    private String secondsString, minuteString;
    /**
     * Blurred backdrop kept in a field so onDestroy can drop the reference.
     */
    private Bitmap bitmap;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole call while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_capture_streaming);
        // Setup below continues in the same call right after this request is made.
        requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                REQUEST_CODE_PERMISSION);
        Pname = PreferenceUtils.getPrefString(this, ConfigUtil.PASSPORTNAME, "1");
        Pid = PreferenceUtils.getPrefString(this, ConfigUtil.PASSPORTID, "1");
        // The timer runnable is created now but only started when the remote user joins.
        timerThread = new MyThread();
        // The SDK is initialised before the manager is constructed in initCamera and deinitialised
        // in onDestroy.
        RTCMediaStreamingManager.init(getApplicationContext());
        // Must run before initCamera, which reads facingId, isBeautyEnabled, isSwCodec, afl and
        // the preview view set here.
        initViewAndData();
        startMusic();
        initCamera();

        // Registered only when the "audioLevelCallback" extra is true, and only after initCamera
        // has created the manager.
        if (audioLevelCallback) {
            mRTCStreamingManager.setAudioLevelCallback(mRTCAudioLevelCallback);
        }
        // initUIpid needs the manager for setConferenceOptions, and it sets options and windowA,
        // which addVideoToManger then reads, so these two calls cannot swap.
        initUIpid();
        addVideoToManger();
    }

    /**
     * Starts the music as a started service; it is stopped when the remote user joins or in
     * onDestroy.
     */
    private void startMusic() {
        Intent intent = new Intent(CapStreamingActivity.this, MusicService.class);
        startService(intent);
    }

    private void stopMusic() {
        Intent intent = new Intent(CapStreamingActivity.this, MusicService.class);
        stopService(intent);
    }

    /**
     * Registers the remote window and the stream callbacks, then builds a profile whose preferred
     * encoding size comes from the conference options so both paths encode at the same size, and
     * prepares the manager with it.
     */
    private void addVideoToManger() {
        mRTCStreamingManager.addRemoteWindow(windowA);
        mRTCVideoWindowA = windowA;
        mRTCStreamingManager.setStreamStatusCallback(mStreamStatusCallback);
        mRTCStreamingManager.setStreamingStateListener(mStreamingStateChangedListener);
        mRTCStreamingManager.setStreamingSessionListener(mStreamingSessionListener);
        mStreamingProfile = new StreamingProfile();
        mStreamingProfile.setVideoQuality(11)
                .setAudioQuality(10)
                .setEncoderRCMode(StreamingProfile.EncoderRCModes.BITRATE_PRIORITY)
                .setPreferredVideoEncodingSize(options.getVideoEncodingWidth(), options.getVideoEncodingHeight())
                .setAdaptiveBitrateEnable(isAdaptiveBitrateEnabled)
                .setFpsControllerEnable(true)
                .setSendingBufferProfile(new StreamingProfile.SendingBufferProfile(0.2f, 0.8f, 3.0f, 20 * 1000));
        // Custom mode replaces the quality presets with an explicit profile: audio at 44100 Hz and
        // 96*1024 = 98304 bps, video at 15 fps and 800*1024 = 819200 bps.
        if (isCustomSettingEnabled) {
            StreamingProfile.AudioProfile aProfile = new StreamingProfile.AudioProfile(44100, 96 * 1024);
            StreamingProfile.VideoProfile vProfile = new StreamingProfile.VideoProfile(15, 800 * 1024, 30);
            StreamingProfile.AVProfile avProfile = new StreamingProfile.AVProfile(vProfile, aProfile);
            mStreamingProfile.setAVProfile(avProfile);
        }
        // Encoding orientation follows the same flag that locked the screen, so a landscape screen
        // produces a landscape stream.
        if (isLandscape) {
            mStreamingProfile.setEncodingOrientation(StreamingProfile.ENCODING_ORIENTATION.LAND);
        } else {
            mStreamingProfile.setEncodingOrientation(StreamingProfile.ENCODING_ORIENTATION.PORT);
        }
        // Uses the camera setting built in initCamera, so initCamera must already have run.
        mRTCStreamingManager.prepare(cameraStreamingSetting, null, null, mStreamingProfile);
    }



    /**
     * Conference encoding is 4:3 at size level 0, 15 fps, with bitrate between 300*1024 = 307200
     * and 800*1024 = 819200 bps; the hardware codec is enabled only when the "swcodec" extra is
     * false, and that extra defaults to true.
     */
    private void initUIpid() {
        options = new RTCConferenceOptions();
        options.setVideoEncodingSizeRatio(RTCConferenceOptions.VIDEO_ENCODING_SIZE_RATIO.RATIO_4_3);
        options.setVideoEncodingSizeLevel(0);
        options.setVideoBitrateRange(300 * 1024, 800 * 1024);
        options.setVideoEncodingFps(15);
        options.setHWCodecEnabled(!isSwCodec);
        mRTCStreamingManager.setConferenceOptions(options);

        windowA = new RTCVideoWindow(findViewById(R.id.RemoteWindowA),
                (GLSurfaceView) findViewById(R.id.RemoteGLSurfaceViewA));
        // The overlay is 240 wide and 320 tall at y = 100, and its x is the encoding height minus
        // 240 so its right edge lands on that value; for an encoding height of 480 the window
        // starts at x = 240.
        windowA.setAbsolutetMixOverlayRect(options.getVideoEncodingHeight() - 240, 100, 240, 320);
    }

    /**
     * Preview uses the medium size level at 16:9 with continuous focus, and a touch focus falls
     * back to continuous after 3000 ms.
     */
    private void initCamera() {
        cameraStreamingSetting = new CameraStreamingSetting();
        cameraStreamingSetting.setCameraFacingId(facingId)
                .setContinuousFocusModeEnabled(true)
                .setRecordingHint(false)
                .setResetTouchFocusDelayInMs(3000)
                .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                .setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM)
                .setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9);
        // Beauty adds the built-in face beauty settings and switches the video filter to the
        // beauty type.
        if (isBeautyEnabled) {
            cameraStreamingSetting.setBuiltInFaceBeautyEnabled(true);
            cameraStreamingSetting.setFaceBeautySetting(new CameraStreamingSetting.FaceBeautySetting(0.8f, 0.8f, 0.6f));
            cameraStreamingSetting.setVideoFilter(CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY);
        }

        // With the default "swcodec" extra of true this picks software video and audio encoding;
        // otherwise hardware encoding with YUV input.
        AVCodecType type = isSwCodec ? AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC
                : AVCodecType.HW_VIDEO_YUV_AS_INPUT_WITH_HW_AUDIO_CODEC;

        /*
         * AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC                          // 软编
         * AVCodecType.HW_VIDEO_YUV_AS_INPUT_WITH_HW_AUDIO_CODEC             // 硬编
         * AVCodecType.HW_VIDEO_SURFACE_AS_INPUT_WITH_HW_AUDIO_CODEC         // 硬编
         */
        mRTCStreamingManager = new RTCMediaStreamingManager(getApplicationContext(),
                afl, mCameraPreviewFrameView, type);
        // Listeners are attached right after construction so conference, remote-window and user
        // events from any later join reach this activity.
        mRTCStreamingManager.setConferenceStateListener(mRTCStreamingStateChangedListener);
        mRTCStreamingManager.setRemoteWindowEventListener(mRTCRemoteWindowEventListener);
        mRTCStreamingManager.setUserEventListener(mRTCUserEventListener);
        mRTCStreamingManager.setDebugLoggingEnabled(isDebugModeEnabled);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("ConstantConditions")
    private void initViewAndData() {
        // Reads the call settings from the launching intent; the flags default to false except the
        // software codec, which defaults to true, and the role defaults to 2.
        mRole = getIntent().getIntExtra("role", 2);

        isSwCodec = getIntent().getBooleanExtra("swcodec", true);
        isLandscape = getIntent().getBooleanExtra("orientation", false);
        isBeautyEnabled = getIntent().getBooleanExtra("beauty", false);
        isWaterMarkEnabled = getIntent().getBooleanExtra("watermark", false);
        isDebugModeEnabled = getIntent().getBooleanExtra("debugMode", false);
        isCustomSettingEnabled = getIntent().getBooleanExtra("customSetting", false);
        isAdaptiveBitrateEnabled = getIntent().getBooleanExtra("adaptiveBitrate", false);
        audioLevelCallback = getIntent().getBooleanExtra("audioLevelCallback", false);
        targetName = getIntent().getStringExtra("targetName");
        targetAvatar = getIntent().getStringExtra("targetAvatar");
        msgID = getIntent().getStringExtra("msgID");
        switch_camera = (LinearLayout) findViewById(R.id.switch_camera);
        unaccept_layout = (LinearLayout) findViewById(R.id.unaccept_layout);
        accept_layout = (LinearLayout) findViewById(R.id.accept_layout);
        mute_layout = (LinearLayout) findViewById(R.id.mute_layout);
        show_text_status = (TextView) findViewById(R.id.show_text_status);
        image_back = (ImageView) findViewById(R.id.face_back);
        // Decodes a bundled image and blurs it with radius 100 as the backdrop; startConference
        // hides this view once a join begins.
        bitmap = FastBlur.fastblur(BitmapFactory.decodeResource(getResources(), R.mipmap.back_face), 100);
        image_back.setBackground(new BitmapDrawable(bitmap));
        control_layout = (LinearLayout) findViewById(R.id.control_layout);
        other_info_layout = (LinearLayout) findViewById(R.id.other_info_layout);
        targetAvatar_iv = (ImageView) findViewById(R.id.other_icon);
        // Picasso loads the target avatar asynchronously into the icon view.
        Picasso.with(this).load(targetAvatar).into(targetAvatar_iv);
        targetName_tv = (TextView) findViewById(R.id.other_name);
        capture_timer = (TextView) findViewById(R.id.capture_timer);
        capture_timer_min = (TextView) findViewById(R.id.capture_timer_min);
        time_layout = (LinearLayout) findViewById(R.id.capture_time_layout);
        targetName_tv.setText(targetName);
        // 500 ms fade-in and fade-out animations reused by showAndHintLayout.
        mShowAction = new AlphaAnimation(0, 1);
        mShowAction.setDuration(500);
        mHiddenAction = new AlphaAnimation(1, 0);
        mHiddenAction.setDuration(500);
        afl = (AspectFrameLayout) findViewById(R.id.cameraPreview_afl);
        afl.setShowMode(AspectFrameLayout.SHOW_MODE.FULL);
        mCameraPreviewFrameView = (GLSurfaceView) findViewById(R.id.cameraPreview_surfaceView);
        // Locks the screen to the orientation requested by the intent.
        setRequestedOrientation(isLandscape ?
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mMuteCheckBox = (Button) findViewById(R.id.MuteCheckBox);
        mMuteCheckBox.setOnClickListener(mMuteButtonClickListener);
        // The preferred camera becomes both the starting camera and the seed for the switch index.
        facingId = chooseCameraFacingId();
        mCurrentCamFacingIndex = facingId.ordinal();
    }

    @Override
    protected void onStart() {
        // Drops a receiver left from an earlier onStart so only one instance stays registered at a
        // time.
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
        // One receiver instance is registered twice, once per filter, and tells the actions apart
        // in onReceive.
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mv.startConference");
        IntentFilter intentFilter3 = new IntentFilter();
        intentFilter3.addAction("com.mv.sendRefuseBroad");
        // 只接收本应用的广播：Android 13起不导出，之前要求本应用的签名权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
            registerReceiver(myReceiver, intentFilter3, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myReceiver, intentFilter, com.mv.kyshop.Manifest.permission.JPUSH_MESSAGE, null);
            registerReceiver(myReceiver, intentFilter3, com.mv.kyshop.Manifest.permission.JPUSH_MESSAGE, null);
        }
        super.onStart();
    }

    /**
     * Receives the call-control broadcasts registered in onStart and dispatches on the action
     * string.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A start broadcast supplies token, room name and user id, then startConference joins
            // on a background thread.
            if (intent.getAction().equals("com.mv.startConference")) {
                roomToken = intent.getStringExtra("roomToken");
                mRoomName = intent.getStringExtra("roomName");
                userId = intent.getStringExtra("userID");
                startConference();
            } else if (intent.getAction().equals("com.mv.sendRefuseBroad")) {
                Log.e("收到广播", "拒绝");
                mRTCStreamingManager.stopConference();
                mRTCStreamingManager.setAudioLevelMonitorEnabled(false);
                mIsConferenceStarted = false;
                showToast("对方已拒绝", Toast.LENGTH_SHORT);
                stopService(new Intent(CapStreamingActivity.this, PushSmsService.class));
                finish();
            } else if (intent.getAction().equals("com.mv.finishActivity")) {
                showToast("对方正在通话中", Toast.LENGTH_SHORT);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        // Capture runs only while the activity is in the foreground; onPause stops it again.
        super.onResume();
        mIsActivityPaused = false;
        mRTCStreamingManager.startCapture();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before the stop calls below, so the toasts they request are dropped by showToast.
        mIsActivityPaused = true;
        mRTCStreamingManager.stopCapture();
        // 只有关闭页面才结束通话；挂断、拒绝或对方离开时通话已结束，不再上报
        if (isFinishing() && mIsConferenceStarted) {
            stopConference();
            stopPublishStreaming();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down the manager and then deinitialises the SDK, pairing with the init in
        // onCreate.
        mRTCStreamingManager.destroy();
        RTCMediaStreamingManager.deinit();
        // Removes the receiver registered in onStart.
        unregisterReceiver(myReceiver);
        stopMusic();
        stopThreadCap = false;
        // Resets the shared application flag that onUserJoinConference cleared.
        MyApplication.faceFlag = true;
        if (bitmap != null) {
            bitmap = null;
        }
    }

    /**
     * Hang-up button: stopConference reports the outcome and clears mIsConferenceStarted, so the
     * onPause triggered by finish does not report a second time.
     */
    public void onStopStreaming(View v) {
        stopConference();
        finish();
    }

    public void onClickSwitchCamera(View v) {
        // Cycles the camera index modulo the device camera count; with two cameras, index 1
        // becomes 0.
        mCurrentCamFacingIndex = (mCurrentCamFacingIndex + 1) % CameraStreamingSetting.getNumberOfCameras();
        // This local shadows the field, so the field keeps the camera chosen at startup.
        CameraStreamingSetting.CAMERA_FACING_ID facingId;
        // Maps the index back to an enum by ordinal; an index that is neither back nor front falls
        // through to the third camera.
        if (mCurrentCamFacingIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK.ordinal()) {
            facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
        } else if (mCurrentCamFacingIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT.ordinal()) {
            facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
        } else {
            facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
        }
        Log.i(TAG, "switchCamera:" + facingId);
        mRTCStreamingManager.switchCamera(facingId);
    }

    public void onClickRemoteWindowA(View v) {
        // Looks at the first child of the tapped frame: if it holds the local preview, local and
        // remote surfaces swap, otherwise they swap back, so each tap toggles.
        if (((FrameLayout) v).getChildAt(0).getId() == mCameraPreviewFrameView.getId()) {
            mRTCStreamingManager.switchRenderView(mCameraPreviewFrameView, mRTCVideoWindowA.getGLSurfaceView());
        } else {
            mRTCStreamingManager.switchRenderView(mRTCVideoWindowA.getGLSurfaceView(), mCameraPreviewFrameView);
        }
    }

    /**
     * Toggles the overlays: hidden ones fade in, visible ones fade out, and the timer layout
     * changes without animation.
     */
    public void showAndHintLayout(View v) {
        if (!isShow) {
            control_layout.startAnimation(mHiddenAction);
            control_layout.setVisibility(View.GONE);
            other_info_layout.startAnimation(mHiddenAction);
            other_info_layout.setVisibility(View.GONE);
            time_layout.setVisibility(View.GONE);
            isShow = true;
        } else {
            control_layout.startAnimation(mShowAction);
            control_layout.setVisibility(View.VISIBLE);
            other_info_layout.startAnimation(mShowAction);
            other_info_layout.setVisibility(View.VISIBLE);
            time_layout.setVisibility(View.VISIBLE);
            isShow = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key is consumed so the call can only be left through the on-screen controls or
        // a call event; other keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Returns at once; the join runs on the AsyncTask serial executor so the blocking SDK call
     * stays off the UI thread, while the backdrop is hidden on the UI thread.
     */
    private boolean startConference() {
        if (!mIsConferenceStarted) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    image_back.setVisibility(View.GONE);
                }
            });
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    startConferenceInternal();
                }
            });
        }
        return true;
    }

    private boolean startConferenceInternal() {
        // Without a token from the start broadcast the join cannot proceed, so the page closes.
        if (roomToken == null) {
            showToast("创建链接失败", Toast.LENGTH_SHORT);
            finish();
            return false;
        } else {
            // On success the flag is set and audio level monitoring starts; on failure state "4"
            // is reported and the error code shown, but the activity stays open.
            mRTCStreamingManager.startConference(userId, mRoomName, roomToken, new RTCStartConferenceCallback() {
                @Override
                public void onStartConferenceSuccess() {
                    mIsConferenceStarted = true;
                    mRTCStreamingManager.setAudioLevelMonitorEnabled(true);
                    mUIHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 10 * 1000);
                }

                @Override
                public void onStartConferenceFailed(int errorCode) {
                    postRequest(msgID, "4");
                    showToast("连接失败 错误码" + errorCode, Toast.LENGTH_SHORT);
                }
            });
        }

        return true;
    }

    /**
     * Runs the request on its own thread, using the URL that ConfigUtil.faceTime builds from the
     * message id and state, and only logs the reply; there is no retry.
     */
    public void postRequest(final String msgID, final String state) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = RequestUtil.getJsonDataByServer(ConfigUtil.faceTime(msgID, state));
                Log.e("消息更新：", result);
            }
        }).start();

    }

    /**
     * Stops the conference and audio monitoring, clears the started flag, then reports "1" if the
     * remote user had joined or "5" plus a broadcast if not.
     */
    private boolean stopConference() {
        mRTCStreamingManager.stopConference();
        mRTCStreamingManager.setAudioLevelMonitorEnabled(false);
        mIsConferenceStarted = false;
        if (isConference) {
            postRequest(msgID, "1");
            showToast("通话结束", Toast.LENGTH_SHORT);
        } else {
            postRequest(msgID, "5");
            sendBroadcast(new Intent());
            Log.e("postRequest", "postRequest");
            showToast("取消通话", Toast.LENGTH_SHORT);
        }
        return true;
    }

    /**
     * Stops publishing only when the flag says a stream is running; its return value is not read
     * by its caller.
     */
    private boolean stopPublishStreaming() {
        if (!mIsPublishStreamStarted) {
            return true;
        }
        mRTCStreamingManager.stopStreaming();
        mIsPublishStreamStarted = false;
        showToast("终止通话", Toast.LENGTH_SHORT);
        return false;
    }

    /**
     * Clearing pending messages first collapses a burst of IO errors into a single reconnect
     * attempt 500 ms after the last one.
     */
    private void sendReconnectMessage() {
        showToast("正在重连...", Toast.LENGTH_SHORT);
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_ID_RECONNECTING), 500);
    }

    /**
     * Callable from SDK and background threads because it posts to the UI thread; cancelling the
     * previous toast makes rapid messages replace each other instead of queueing, and nothing is
     * shown while paused.
     */
    private void showToast(final String text, final int duration) {
        if (!mIsActivityPaused) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    mToast = Toast.makeText(CapStreamingActivity.this, text, duration);
                    mToast.show();
                }
            });
        }
    }

    /**
     * Bound to the main looper so onUserJoinConference, which is called by the SDK, can change
     * views safely by sending a message here.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Switches from the ringing layout to the in-call layout: hides accept, shows
                // camera switch, hang-up, mute and timer, and updates the status text.
                case LAYOUT1_STATE_GO:
                    time_layout.setVisibility(View.VISIBLE);
                    switch_camera.setVisibility(View.VISIBLE);
                    unaccept_layout.setVisibility(View.VISIBLE);
                    accept_layout.setVisibility(View.GONE);
                    mute_layout.setVisibility(View.VISIBLE);
                    time_layout.setVisibility(View.VISIBLE);
                    show_text_status.setText("正在通话中...");
                    break;

            }

        }
    };


    /**
     * Mostly logs; READY and SHUTDOWN set mIsInReadyState, device failures show a toast, and
     * IOERROR schedules a reconnect through mHandler.
     */
    private StreamingStateChangedListener mStreamingStateChangedListener = new StreamingStateChangedListener() {
        @Override
        public void onStateChanged(StreamingState streamingState, Object o) {
            switch (streamingState) {
                case PREPARING:
                    Log.d(TAG, "onStateChanged state:preparing");
                    break;
                case READY:
                    mIsInReadyState = true;
                    Log.d(TAG, "onStateChanged state:ready");
                    break;
                case CONNECTING:
                    Log.d(TAG, "onStateChanged state:connecting");
                    break;
                case STREAMING:
                    Log.d(TAG, "onStateChanged state:streaming");
                    break;
                case SHUTDOWN:
                    mIsInReadyState = true;
                    Log.d(TAG, "onStateChanged state:shutdown");
                    break;
                case UNKNOWN:
                    Log.d(TAG, "onStateChanged state:unknown");
                    break;
                case SENDING_BUFFER_EMPTY:
                    Log.d(TAG, "onStateChanged state:sending buffer empty");
                    break;
                case SENDING_BUFFER_FULL:
                    Log.d(TAG, "onStateChanged state:sending buffer full");
                    break;
                case OPEN_CAMERA_FAIL:
                    Log.d(TAG, "onStateChanged state:open camera failed");
                    showToast("无法打开相机,请检查设备！", Toast.LENGTH_SHORT);
                    break;
                case AUDIO_RECORDING_FAIL:
                    Log.d(TAG, "onStateChanged state:audio recording failed");
                    showToast("无法打开麦克风,请检查设备！", Toast.LENGTH_SHORT);
                    break;
                case IOERROR:
                    Log.d(TAG, "onStateChanged state:io error");
                    showToast("网络连接错误！", Toast.LENGTH_SHORT);
                    sendReconnectMessage();
                    break;
                case DISCONNECTED:
                    Log.d(TAG, "onStateChanged state:disconnected");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Preference order is third camera, then front, then back, which is the fallback when neither
     * of the others exists.
     */
    private CameraStreamingSetting.CAMERA_FACING_ID chooseCameraFacingId() {
        if (CameraStreamingSetting.hasCameraFacing(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD)) {
            return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
        } else if (CameraStreamingSetting.hasCameraFacing(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT)) {
            return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
        } else {
            return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
        }
    }

    private CameraStreamingSetting cameraStreamingSetting;

    /**
     * Hooks the SDK calls while publishing: an audio failure is reported as unhandled, a restart
     * request is answered by starting the stream again, and it picks the preview size.
     */
    private StreamingSessionListener mStreamingSessionListener = new StreamingSessionListener() {
        @Override
        public boolean onRecordAudioFailedHandled(int code) {
            return false;
        }

        @Override
        public boolean onRestartStreamingHandled(int i) {
            Log.d(TAG, "onRestartStreamingHandled, reconnect ...");
            return mRTCStreamingManager.startStreaming();
        }

        @Override
        public Camera.Size onPreviewSizeSelected(List<Camera.Size> list) {
            Camera.Size size = null;
            for (Camera.Size s : list) {
                if (s.height >= 480) {
                    size = s;
                    break;
                }
            }
            return size;
        }
    };

    /**
     * Reconnect loop: other message codes are ignored, nothing happens while paused or not
     * publishing, and without a network it re-posts itself, so it checks every 500 ms until the
     * network returns.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MESSAGE_ID_RECONNECTING) {
                return;
            }
            if (mIsActivityPaused || !mIsPublishStreamStarted) {
                return;
            }
            if (!StreamUtils.isNetworkAvailable(CapStreamingActivity.this)) {
                sendReconnectMessage();
                return;
            }

            Log.d(TAG, "do reconnecting ...");
            mRTCStreamingManager.startStreaming();
        }
    };

    /**
     * Connection, publish, duplicate-login and kick-out states close the page after a toast;
     * camera and microphone failures only show a toast.
     */
    private RTCConferenceStateChangedListener mRTCStreamingStateChangedListener = new RTCConferenceStateChangedListener() {
        @Override
        public void onConferenceStateChanged(RTCConferenceState state, int extra) {
            switch (state) {
                case CONNECT_FAIL:
                    showToast("无法连接rtc服务器", Toast.LENGTH_SHORT);
                    finish();
                    break;
                case VIDEO_PUBLISH_FAILED:
                case AUDIO_PUBLISH_FAILED:
                    showToast("无法发送邀请 错误码:" + extra, Toast.LENGTH_SHORT);
                    finish();
                    break;
                case USER_JOINED_AGAIN:
                    showToast("用户在其他地方登陆", Toast.LENGTH_SHORT);
                    finish();
                    break;
                case USER_KICKOUT_BY_HOST:
                    showToast("对方已断开", Toast.LENGTH_SHORT);
                    finish();
                    break;
                case OPEN_CAMERA_FAIL:
                    showToast("无法打开相机,请检查设备！", Toast.LENGTH_SHORT);
                    break;
                case AUDIO_RECORDING_FAIL:
                    showToast("无法打开麦克风,请检查设备！", Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }
    };

    private RTCUserEventListener mRTCUserEventListener = new RTCUserEventListener() {
        @Override
        public void onUserJoinConference(String userId) {
            isConference = true;
            stopMusic();
            new Thread(timerThread).start();
            stopService(new Intent(CapStreamingActivity.this, PushSmsService.class));
            MyApplication.faceFlag = false;
            mUIHandler.sendEmptyMessage(LAYOUT1_STATE_GO);
            Log.d(TAG, "onUserJoinConference: " + userId);
        }

        @Override
        public void onUserLeaveConference(String userId) {
            isConference = false;
            mRTCStreamingManager.stopConference();
            mRTCStreamingManager.setAudioLevelMonitorEnabled(false);
            mIsConferenceStarted = false;
            showToast("通话结束", Toast.LENGTH_SHORT);
            finish();
            Log.d(TAG, "onUserLeaveConference: " + userId);
        }
    };

    /**
     * Only logs when a remote user's video is attached to or detached from a window.
     */
    private RTCRemoteWindowEventListener mRTCRemoteWindowEventListener = new RTCRemoteWindowEventListener() {

        @Override
        public void onRemoteWindowAttached(RTCVideoWindow displayWindow, String UserId) {
            Log.d(TAG, "onRemoteWindowAttached: " + UserId);
        }

        @Override
        public void onRemoteWindowDetached(RTCVideoWindow displayWindow, String UserId) {
            Log.d(TAG, "onRemoteWindowDetached: " + UserId);
        }
    };

    /**
     * Only logs the audio info; registered in onCreate when the "audioLevelCallback" extra is
     * true.
     */
    private RTCAudioLevelCallback mRTCAudioLevelCallback = new RTCAudioLevelCallback() {
        @Override
        public void onAudioLevelChanged(RTCAudioInfo rtcAudioInfo) {
            Log.d(TAG, "onAudioLevelChanged: " + rtcAudioInfo.toString());
        }
    };

    /**
     * isMic true means muted: each click flips it, swaps the button icon to match and passes the
     * new value to mute.
     */
    private View.OnClickListener mMuteButtonClickListener = new View.OnClickListener() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onClick(View v) {
            if (!isMic) {
                isMic = true;
                mMuteCheckBox.setBackground(getResources().getDrawable(R.drawable.ic_mic_muted));
                mRTCStreamingManager.mute(isMic);
            } else {
                isMic = false;
                mMuteCheckBox.setBackground(getResources().getDrawable(R.drawable.ic_mic));
                mRTCStreamingManager.mute(isMic);
            }
        }
    };

    /**
     * Formats the stream status on the UI thread, with bitrate shown in kbps by integer division;
     * 819200 bps gives 800 kbps.
     */
    private StreamStatusCallback mStreamStatusCallback = new StreamStatusCallback() {
        @Override
        public void notifyStreamStatusChanged(final StreamingProfile.StreamStatus streamStatus) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String s = "bitrate: " + streamStatus.totalAVBitrate / 1024 + " kbps"
                            + "\n" + "audio: " + streamStatus.audioFps + " fps"
                            + "\n" + "video: " + streamStatus.videoFps + " fps";
                }
            });
        }
    };
    /**
     * Runnable for the call timer, started on a new thread when the remote user joins.
     */
    private MyThread timerThread;

    /**
     * Sleeps one second and then sends what = 1 to handler, looping until stopThreadCap turns
     * false; an interrupt is caught and the loop carries on.
     */
    public class MyThread implements Runnable {
        @Override
        public void run() {
            while (stopThreadCap) {
                try {

                    Thread.sleep(1000);
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                } catch (Exception e) {
                }
            }

        }
    }

    /**
     * Created during construction on the main thread, so this no-argument handler runs on the main
     * looper and can update the timer views.
     */
    final Handler handler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Counts a tick; at 60 the minute advances and seconds reset, so 59 seconds
                    // plus one tick shows minute "01" and seconds "00", zero-padded below 10.
                    seconds++;

                    if (seconds > 59) {
                        minute++;
                        minuteString = minute < 10 ? "0" + minute : "" + minute;
                        // The minute text changes only on rollover, so during the first minute it
                        // keeps the layout's initial text.
                        capture_timer_min.setText(minuteString);
                        seconds = 0;
                    }
                    seconds = seconds > 59 ? 0 : seconds;
                    secondsString = seconds < 10 ? "0" + seconds : "" + seconds;
                    capture_timer.setText(secondsString);
                    break;
                // Message code 135 starts the conference the same way the start broadcast does.
                case 135:
                    startConference();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Message code that mUIHandler switches on; a final field with a constant initializer is a
     * compile-time constant, so it is allowed as a case label.
     */
    private final int LAYOUT1_STATE_GO = 345;

}
