/*
 * Runs a video call screen on top of RTCMediaStreamingManager. onCreate reads the call's intent
 * extras and views, starts MusicService, builds the camera setting and the manager, sets the
 * conference options and remote window, and then prepares the stream with a StreamingProfile; the
 * order matters because each step reads what the step before it created. onClickStreaming2 joins
 * the conference on a background thread. When the remote user joins, the music and PushSmsService
 * stop, a one-second timer thread starts and mUIHandler swaps in the in-call controls. Each way
 * the call ends (the remote user leaving, a cancel broadcast, the hang-up button or a fatal
 * conference state) finishes the activity; onPause then stops the conference, and onDestroy
 * releases the manager, stops the music and unregisters the receiver that onStart registered.
 */
package com.mv.kyshop.activity;

import android.Manifest;
import android.annotation.SuppressLint;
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

import java.util.Iterator;
import java.util.List;

/**
 * onCreate calls requestPermission from the base class and goes straight on with camera and stream
 * setup in the same method.
 */
public class CapStreaming2Activity extends MPermissionsActivity {
    private static final String TAG = "CapStreaming2Activity";

    /**
     * Created in initCamera. initUIpid, addVideoToManger, the lifecycle methods and the listeners
     * all call it, so initCamera has to run before any of them.
     */
    private RTCMediaStreamingManager mRTCStreamingManager;
    /**
     * Set to windowA by addVideoToManger; onClickRemoteWindowA reads its GLSurfaceView when
     * swapping the render views.
     */
    private RTCVideoWindow mRTCVideoWindowA;
    /**
     * Built in initUIpid. addVideoToManger reads its encoding width and height, so initUIpid must
     * run first.
     */
    private RTCConferenceOptions options;

    private CameraStreamingSetting cameraStreamingSetting;
    private Button mMuteCheckBox;
    /**
     * Created in initUIpid and handed to the manager as a remote window in addVideoToManger.
     */
    private RTCVideoWindow windowA;
    private GLSurfaceView mCameraPreviewFrameView;
    private AspectFrameLayout afl;
    private ImageView other_icon2;
    private ImageView image_back;
    private TextView other_name2;
    private LinearLayout switch_camera2;
    private LinearLayout unaccept_layout2;
    private LinearLayout accept_layout2;
    private LinearLayout mute_layout2;
    private LinearLayout control_layout;
    private LinearLayout other_info_layout;
    private LinearLayout capture2_timer_layout;
    private TextView show_text_status;
    private TextView capture2_timer;
    private TextView capture2_timer_min;
    /**
     * Blurred copy of the back_face resource that is shown behind the call until startConference
     * hides it.
     */
    private Bitmap bitmap;
    /**
     * True from the remote user's join until they leave; stopConference uses it to choose between
     * the "通话结束" and "取消通话" toasts.
     */
    private boolean isConference = false;
    /**
     * True means muted: the mute button flips it and passes the new value straight to mute().
     */
    private boolean isMic = false;
    /**
     * MyThread keeps ticking while this is true; onDestroy sets it false, so the loop ends after
     * its current one-second sleep.
     */
    private boolean stopThreadCap = true;
    private Toast mToast = null;
    /**
     * True while the control, info and timer layouts are hidden by showAndHintLayout.
     */
    private boolean isShow = false;

    private int mRole;
    private String mRoomName;
    private String userId;
    private String roomToken;
    private String targetName;
    private String targetAvatar;
    private String msgID;

    private AlphaAnimation mShowAction, mHiddenAction;

    /**
     * Picked by chooseCameraFacingId in initViewAndData and read by initCamera; camera switches
     * later do not change it.
     */
    private CameraStreamingSetting.CAMERA_FACING_ID facingId;
    /**
     * Ordinal of the current camera facing; onClickSwitchCamera2 advances it modulo the number of
     * cameras.
     */
    private int mCurrentCamFacingIndex;

    private boolean isSwCodec;
    private boolean isDebugModeEnabled;
    private boolean isCustomSettingEnabled;
    private boolean isBeautyEnabled;
    private boolean isWaterMarkEnabled;
    private boolean isLandscape;
    private boolean isAdaptiveBitrateEnabled;
    private boolean audioLevelCallback;

    /**
     * Starts true, so showToast shows nothing and reconnect messages are ignored until the first
     * onResume.
     */
    private boolean mIsActivityPaused = true;

    /**
     * Guards both stopPublishStreaming and the reconnect handler, which act only while this is
     * set.
     */
    private boolean mIsPublishStreamStarted = false;
    /**
     * Set only by the start-conference success callback and cleared by every stop path;
     * startConference skips the join while it is true.
     */
    private boolean mIsConferenceStarted = false;
    private boolean mIsInReadyState = false;
    private boolean mIsSpeakerMuted = false;

    private StreamingProfile mStreamingProfile;

    // 网络恢复后重新推流
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Reconnect loop: if the network is still down it re-posts itself through
        // sendReconnectMessage, so it retries every 500 ms until the network returns or the
        // activity pauses.
        @Override
        public void handleMessage(Message msg) {
            // Ignores any other message, as well as reconnects that arrive while paused or while
            // nothing is being published.
            if (msg.what != MESSAGE_ID_RECONNECTING || mIsActivityPaused || !mIsPublishStreamStarted) {
                return;
            }
            if (!StreamUtils.isNetworkAvailable(CapStreaming2Activity.this)) {
                sendReconnectMessage();
                return;
            }
            Log.d(TAG, "do reconnecting ...");
            mRTCStreamingManager.startStreaming();
        }
    };

    /**
     * Only a message identifier for mUIHandler.
     */
    private final int LAYOUT_STATE_GO = 345;
    private LocalBroadcastManager instance;
    private MyReceiver2 myReceiver;
    /**
     * Timer counters; minute grows without bound, so an hour shows as "60" minutes.
     */
    private int seconds = 0;
    private int minute = 0;
    private String secondsString;
    private String minuteString;

    private String Pname;
    private String Pid;

    /**
     * Runs on the main looper, so onUserJoinConference can change views through it whatever thread
     * the listener is called on.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LAYOUT_STATE_GO:
                    // Switches to the in-call layout: timer, camera switch, hang-up and mute are
                    // shown, the accept button is hidden.
                    capture2_timer_layout.setVisibility(View.VISIBLE);
                    switch_camera2.setVisibility(View.VISIBLE);
                    unaccept_layout2.setVisibility(View.VISIBLE);
                    accept_layout2.setVisibility(View.GONE);
                    mute_layout2.setVisibility(View.VISIBLE);
                    show_text_status.setText("通话中...");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置当前Activity常亮，需要在setContentView方法之前
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_capture2_streaming);

        requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                REQUEST_CODE_PERMISSION);

        // Read from preferences, falling back to "1" when either key is absent.
        Pname = PreferenceUtils.getPrefString(this, ConfigUtil.PASSPORTNAME, "1");
        Pid = PreferenceUtils.getPrefString(this, ConfigUtil.PASSPORTID, "1");

        // The library must be initialised before initCamera constructs the manager; onDestroy
        // calls deinit to pair with this.
        RTCMediaStreamingManager.init(getApplicationContext());
        // Order matters: initViewAndData reads the extras and finds the preview views that
        // initCamera needs, initCamera creates the manager that initUIpid configures, and
        // initUIpid creates the options and window that addVideoToManger uses.
        initViewAndData();
        startMusic();
        initCamera();
        // The audio level callback is attached only when the "audioLevelCallback" extra was true.
        if (audioLevelCallback) {
            mRTCStreamingManager.setAudioLevelCallback(mRTCAudioLevelCallback);
        }
        initUIpid();
        addVideoToManger();
    }

    @Override
    protected void onStart() {
        // The receiver is registered here on every start, in place of the one before, and
        // unregistered in onDestroy.
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
        myReceiver = new MyReceiver2();
        IntentFilter filter = new IntentFilter();
        // This action string is the only filter; MyReceiver2 checks it again before acting.
        filter.addAction("com.mv.sendCancleBroad");
        // Only the app's own broadcasts reach it: not exported from Android 13, and before that
        // guarded by the app's signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myReceiver, filter, com.mv.kyshop.Manifest.permission.JPUSH_MESSAGE, null);
        }
        super.onStart();
    }

    /**
     * 开启音乐
     */
    private void startMusic() {
        //开启音乐
        Intent intent = new Intent(this, MusicService.class);
        // MusicService keeps running until the remote user joins or onDestroy stops it.
        startService(intent);
    }

    /**
     * 停止音乐
     */
    private void stopMusic() {
        Intent intent = new Intent(this, MusicService.class);
        stopService(intent);
    }

    private void addVideoToManger() {
        // Registers the remote window and the stream status, state and session listeners before
        // building the profile, so that all of them are in place when prepare runs at the end.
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

        // Custom profile: 96 * 1024 = 98304 for audio and 800 * 1024 = 819200 for video, the same
        // top figure as the conference bitrate range in initUIpid.
        if (isCustomSettingEnabled) {
            StreamingProfile.AudioProfile aProfile = new StreamingProfile.AudioProfile(44100, 96 * 1024);
            StreamingProfile.VideoProfile vProfile = new StreamingProfile.VideoProfile(15, 800 * 1024, 30);
            StreamingProfile.AVProfile avProfile = new StreamingProfile.AVProfile(vProfile, aProfile);
            mStreamingProfile.setAVProfile(avProfile);
        }

        // Uses the same "orientation" extra that set the screen orientation in initViewAndData, so
        // the encoding matches the screen.
        if (isLandscape) {
            mStreamingProfile.setEncodingOrientation(StreamingProfile.ENCODING_ORIENTATION.LAND);
        } else {
            mStreamingProfile.setEncodingOrientation(StreamingProfile.ENCODING_ORIENTATION.PORT);
        }
        // Prepared last, after the listeners and profile are set, with the camera setting that
        // initCamera built.
        mRTCStreamingManager.prepare(cameraStreamingSetting, null, null, mStreamingProfile);
    }

    /**
     * READY and SHUTDOWN both mark the manager as ready; camera and microphone failures only show
     * a toast, while IOERROR also schedules a reconnect.
     */
    private StreamingStateChangedListener mStreamingStateChangedListener = new StreamingStateChangedListener() {
        @Override
        public void onStateChanged(StreamingState state, Object extra) {
            switch (state) {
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
                    // 弹窗吐司，不可播放视频
                    showToast("无法打开相机,请检查设备！", Toast.LENGTH_SHORT);
                    break;
                case AUDIO_RECORDING_FAIL:
                    Log.d(TAG, "onStateChanged state:audio recording failed");
                    showToast("无法打开麦克风,请检查设备！", Toast.LENGTH_SHORT);
                    break;
                case IOERROR:
                    Log.d(TAG, "onStateChanged state:io error");
                    showToast("网络连接错误！", Toast.LENGTH_SHORT);
                    // This starts the mHandler retry loop: startStreaming is tried again 500 ms
                    // later, once the network is available.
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

    private StreamingSessionListener mStreamingSessionListener = new StreamingSessionListener() {
        @Override
        public boolean onRecordAudioFailedHandled(int err) {
            // Returning false reports that this listener does not handle the audio recording
            // failure itself.
            return false;
        }

        @Override
        public boolean onRestartStreamingHandled(int err) {
            // Returns the result of startStreaming, which tells the caller whether the restart
            // went through.
            Log.d(TAG, "onRestartStreamingHandled, reconnect ...");
            return mRTCStreamingManager.startStreaming();
        }

        @Override
        public Camera.Size onPreviewSizeSelected(List<Camera.Size> list) {
            Camera.Size size = null;
            Iterator<Camera.Size> iterator = list.iterator();
            while (iterator.hasNext()) {
                size = iterator.next();
                if (size.height >= 480) {
                    return size;
                }
            }
            return null;
        }
    };

    /**
     * 设置通话参数和远端窗口
     */
    private void initUIpid() {
        // Conference encoding is 4:3 at size level 0, with a bitrate range of 300 * 1024 = 307200
        // to 800 * 1024 = 819200 at 15 fps.
        options = new RTCConferenceOptions();
        options.setVideoEncodingSizeRatio(RTCConferenceOptions.VIDEO_ENCODING_SIZE_RATIO.RATIO_4_3);
        options.setVideoEncodingSizeLevel(0);

        // 设置编码码率范围
        options.setVideoBitrateRange(300 * 1024, 800 * 1024);
        // 设置编码帧率
        options.setVideoEncodingFps(15);

        // Hardware coding is the inverse of isSwCodec; because "swcodec" defaults to true, it is
        // off unless the caller passed false.
        options.setHWCodecEnabled(!isSwCodec);
        // Options are set on the manager before the remote window is built and before prepare in
        // addVideoToManger.
        mRTCStreamingManager.setConferenceOptions(options);

        /// 设置 remoteWindowA
        windowA = new RTCVideoWindow(findViewById(R.id.RemoteWindowA),
                (GLSurfaceView) findViewById(R.id.RemoteGLSurfaceViewA));

        // 设置合流将 window 占整图的位置
        windowA.setAbsolutetMixOverlayRect(options.getVideoEncodingHeight() - 240, 100, 240, 320);
    }

    /**
     * 初始化摄像头
     */
    private void initCamera() {
        // Uses the facing chosen in initViewAndData; touch focus falls back to continuous focus
        // after 3000 ms. The preview is 16:9 while the encoding is 4:3.
        cameraStreamingSetting = new CameraStreamingSetting();
        cameraStreamingSetting.setCameraFacingId(facingId)
                .setContinuousFocusModeEnabled(true)
                .setRecordingHint(false)
                .setResetTouchFocusDelayInMs(3000)
                .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                .setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM)
                .setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9);

        // Beauty filter values are applied only when the "beauty" extra was true.
        if (isBeautyEnabled) {
            cameraStreamingSetting.setBuiltInFaceBeautyEnabled(true); // Using sdk built in face beauty algorithm
            cameraStreamingSetting.setFaceBeautySetting(new CameraStreamingSetting.FaceBeautySetting(0.8f, 0.8f, 0.6f));
            cameraStreamingSetting.setVideoFilter(CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY);  // set the beauty on/off
        }

        AVCodecType streamAVCodecType;
        // The codec pair follows the same isSwCodec flag as options.setHWCodecEnabled, so the
        // stream and the conference agree.
        if (isSwCodec) {
            streamAVCodecType = AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC;
        } else {
            streamAVCodecType = AVCodecType.HW_VIDEO_YUV_AS_INPUT_WITH_HW_AUDIO_CODEC;
        }

        // Binds the manager to afl and mCameraPreviewFrameView, which initViewAndData must already
        // have looked up.
        mRTCStreamingManager = new RTCMediaStreamingManager(getApplicationContext(), afl, mCameraPreviewFrameView, streamAVCodecType);

        // 设置通话房间状态监听器
        mRTCStreamingManager.setConferenceStateListener(mRTCStreamingStateChangedListener);
        // 设置远端窗口内视频帧事件监听器
        mRTCStreamingManager.setRemoteWindowEventListener(mRTCRemoteWindowEventListener);
        // 设置用户操作事件监听器
        mRTCStreamingManager.setUserEventListener(mRTCUserEventListener);
        // 设置是否开启Debug
        mRTCStreamingManager.setDebugLoggingEnabled(isDebugModeEnabled);
    }

    // 通话计时，每秒刷新一次
    private Handler handler = new Handler() {
        // Created with no looper argument on the thread building the activity, so ticks from
        // MyThread are handled there and can update the timer views.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Example: at seconds 59 a tick makes it 60, minute goes up by one and shows
                    // as "01", and seconds resets and shows "00".
                    seconds++;

                    if (seconds > 59) {
                        minute++;
                        minuteString = minute < 10 ? "0" + minute : minute + "";
                        capture2_timer_min.setText(minuteString);
                        seconds = 0;
                    }
                    seconds = seconds > 59 ? 0 : seconds;
                    secondsString = seconds < 10 ? "0" + seconds : seconds + "";
                    capture2_timer.setText(secondsString);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 设置 activity下所有的输入view
     */
    @SuppressLint("NewApi")
    private void initViewAndData() {
        // role defaults to 2 and swcodec to true; the other boolean extras default to false when
        // absent.
        mRole = getIntent().getIntExtra("role", 2);
        mRoomName = getIntent().getStringExtra("roomName");
        roomToken = getIntent().getStringExtra("roomToken");
        userId = getIntent().getStringExtra("userID");
        targetAvatar = getIntent().getStringExtra("targetAvatar");
        targetName = getIntent().getStringExtra("targetName");
        msgID = getIntent().getStringExtra("msgID");

        isSwCodec = getIntent().getBooleanExtra("swcodec", true);
        isLandscape = getIntent().getBooleanExtra("orientation", false);
        isBeautyEnabled = getIntent().getBooleanExtra("beauty", false);
        isWaterMarkEnabled = getIntent().getBooleanExtra("watermark", false);
        isDebugModeEnabled = getIntent().getBooleanExtra("debugMode", false);
        isCustomSettingEnabled = getIntent().getBooleanExtra("customSetting", false);
        isAdaptiveBitrateEnabled = getIntent().getBooleanExtra("adaptiveBitrate", false);
        audioLevelCallback = getIntent().getBooleanExtra("audioLevelCallback", false);

        //头像和名称
        other_icon2 = (ImageView) findViewById(R.id.other_icon2);
        // Picasso loads the avatar asynchronously into the view.
        Picasso.with(this).load(targetAvatar).into(other_icon2);
        other_name2 = (TextView) findViewById(R.id.other_name2);
        other_name2.setText(targetName);

        switch_camera2 = (LinearLayout) findViewById(R.id.switch_camera2);
        unaccept_layout2 = (LinearLayout) findViewById(R.id.unaccept_layout2);
        accept_layout2 = (LinearLayout) findViewById(R.id.accept_layout2);
        mute_layout2 = (LinearLayout) findViewById(R.id.mute_layout2);
        show_text_status = (TextView) findViewById(R.id.show_text_status2);
        //背景
        image_back = (ImageView) findViewById(R.id.face_back2);
        // The back_face resource is decoded and blurred with radius 100 before it becomes the
        // background.
        bitmap = FastBlur.fastblur(BitmapFactory.decodeResource(getResources(),
                R.mipmap.back_face), 100);
        image_back.setBackground(new BitmapDrawable(bitmap));
        //头像和通话时间部分
        control_layout = (LinearLayout) findViewById(R.id.control_layout2);
        other_info_layout = (LinearLayout) findViewById(R.id.other_info_layout2);
        capture2_timer = (TextView) findViewById(R.id.capture2_timer);
        capture2_timer_min = (TextView) findViewById(R.id.capture2_timer_min);
        capture2_timer_layout = (LinearLayout) findViewById(R.id.capture2_time_layout);

        // Both fades last 500 ms and are used by showAndHintLayout.
        mShowAction = new AlphaAnimation(0, 1); // 视图全透明到不透明
        mShowAction.setDuration(500);
        // 动画持续时间 500毫秒
        mHiddenAction = new AlphaAnimation(1, 0); // 视图从不透明到全透明
        mHiddenAction.setDuration(500);

        afl = (AspectFrameLayout) findViewById(R.id.cameraPreview_afl2);
        afl.setShowMode(AspectFrameLayout.SHOW_MODE.FULL);
        mCameraPreviewFrameView = (GLSurfaceView) findViewById(R.id.cameraPreview_surfaceView2);
        //屏幕方向
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mMuteCheckBox = (Button) findViewById(R.id.MuteCheckBox2);
        mMuteCheckBox.setOnClickListener(mMuteButtonClickListener);

        // Computed here because initCamera, which runs next in onCreate, reads facingId.
        facingId = chooseCameraFacingId();
        mCurrentCamFacingIndex = facingId.ordinal();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mIsActivityPaused = false;
        // Capture restarts on every resume, matching stopCapture in onPause; clearing the paused
        // flag first lets toasts and reconnects work again.
        mRTCStreamingManager.startCapture();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mIsActivityPaused = true;

        // Every pause stops the camera capture, whether or not the activity is finishing.
        mRTCStreamingManager.stopCapture();

        // Only closing the screen ends the call. Going to the background stops the camera capture
        // alone, and onResume restarts it.
        if (isFinishing()) {
            stopConference();

            stopPublishStreaming();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the manager and then the library, the reverse of init and construction. It also
        // stops the music, resets MyApplication.faceFlag (which onUserJoinConference cleared),
        // ends the timer loop and unregisters the receiver from onStart.
        super.onDestroy();
        // 释放资源
        mRTCStreamingManager.destroy();
        //在应用退出时调用
        RTCMediaStreamingManager.deinit();
        stopMusic();
        MyApplication.faceFlag = true;
        stopThreadCap = false;
        if (bitmap != null) {
            bitmap = null;
        }
        unregisterReceiver(myReceiver);
    }

    /**
     * Takes a View, the signature Android needs for handlers named in a layout's onClick
     * attribute.
     */
    public void onClickStreaming2(View v) {
        startConference();
    }

    /**
     * Sends state "2" for msgID in the background, then stops the conference and finishes; onPause
     * will call stopConference again because isFinishing is true by then.
     */
    public void onStopStreaming2(View v) {
        //取消时推送一条消息
        new Thread(new Runnable() {
            @Override
            public void run() {
                postRequest(msgID, "2");
            }
        }).start();

        stopConference();
        finish();
    }

    public void postRequest(String msgID, final String state) {
        // The URL is built by ConfigUtil.faceTime from the message id and state; the request runs
        // on its own thread and its result is only logged.
        final String path = ConfigUtil.faceTime(msgID, state);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = RequestUtil.getJsonDataByServer(path);
                Log.e("消息更新：", result);
            }
        }).start();
    }

    public void onClickSwitchCamera2(View v) {
        // The index goes up by one and wraps at the camera count; with two cameras, repeated taps
        // alternate between ordinals 0 and 1. Any index that is neither BACK's nor FRONT's ordinal
        // maps to 3RD.
        mCurrentCamFacingIndex = (mCurrentCamFacingIndex + 1) % CameraStreamingSetting
                .getNumberOfCameras();
        // This local shadows the field, which keeps the facing chosen at start.
        CameraStreamingSetting.CAMERA_FACING_ID facingId;
        if (mCurrentCamFacingIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK
                .ordinal()) {
            facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
        } else if (mCurrentCamFacingIndex == CameraStreamingSetting.CAMERA_FACING_ID
                .CAMERA_FACING_FRONT.ordinal()) {
            facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
        } else {
            facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
        }
        Log.i(TAG, "switchCamera:" + facingId);

        mRTCStreamingManager.switchCamera(facingId);
    }

    public void onClickRemoteWindowA(View v) {
        FrameLayout frameLayout = (FrameLayout) v;
        // Looks at the first child of the tapped FrameLayout: if it is the local preview, local
        // and remote render views are swapped one way, otherwise they are swapped back.
        View view = frameLayout.getChildAt(0);
        if (view.getId() == mCameraPreviewFrameView.getId()) {
            mRTCStreamingManager.switchRenderView(mCameraPreviewFrameView, mRTCVideoWindowA.getGLSurfaceView());
        } else {
            mRTCStreamingManager.switchRenderView(mRTCVideoWindowA.getGLSurfaceView(), mCameraPreviewFrameView);
        }
    }

    /**
     * Each tap toggles the overlay; the control and info layouts fade over 500 ms, while the timer
     * layout changes without animation.
     */
    public void showAndHintLayout(View v) {
        if (!isShow) {
            control_layout.startAnimation(mHiddenAction);
            control_layout.setVisibility(View.GONE);
            other_info_layout.startAnimation(mHiddenAction);
            other_info_layout.setVisibility(View.GONE);
            capture2_timer_layout.setVisibility(View.GONE);
            isShow = true;
        } else {
            control_layout.startAnimation(mShowAction);
            control_layout.setVisibility(View.VISIBLE);
            other_info_layout.startAnimation(mShowAction);
            other_info_layout.setVisibility(View.VISIBLE);
            capture2_timer_layout.setVisibility(View.VISIBLE);
            isShow = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed and does nothing, so the call can only be left through the
            // on-screen controls or the conference events.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private RTCConferenceStateChangedListener mRTCStreamingStateChangedListener = new RTCConferenceStateChangedListener() {
        @Override
        public void onConferenceStateChanged(RTCConferenceState state, int extra) {
            // Connection failure, publish failure, a repeat login and being kicked each show a
            // toast and finish; camera and microphone failures only show a toast.
            switch (state) {
                case CONNECT_FAIL:
                    showToast("无法连接rtc服务器", Toast.LENGTH_SHORT);
                    finish();
                    break;
                case VIDEO_PUBLISH_FAILED:
                case AUDIO_PUBLISH_FAILED:
                    // extra carries the library's error code and is shown as is.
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
                    // 弹窗吐司，不可播放视频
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
            // Sets isConference, stops the music, starts the one-second timer thread, stops
            // PushSmsService, clears MyApplication.faceFlag and posts the in-call layout switch.
            isConference = true;

            stopMusic();
            new Thread(new MyThread()).start();

            //停止发送消息广播
            stopService(new Intent(CapStreaming2Activity.this, PushSmsService.class));
            MyApplication.faceFlag = false;

            mUIHandler.sendEmptyMessage(LAYOUT_STATE_GO);
            Log.d(TAG, "onUserJoinConference: " + userId);
        }

        @Override
        public void onUserLeaveConference(String userId) {
            // Repeats the stopConference steps, but always shows "通话结束" and then finishes; onPause
            // will stop the conference once more.
            isConference = false;

            // 用户离开应该停止视频通话
            mRTCStreamingManager.stopConference();
            mRTCStreamingManager.setAudioLevelMonitorEnabled(false);
            mIsConferenceStarted = false;
            showToast("通话结束", Toast.LENGTH_SHORT);
            finish();
            Log.d(TAG, "onUserLeaveConference: " + userId);
        }
    };

    public class MyThread implements Runnable {
        @Override
        public void run() {
            // The flag is checked before each sleep, so one more tick can be sent after onDestroy
            // clears it; any exception during the sleep is swallowed and the loop goes on.
            while (stopThreadCap) {
                try {
                    Thread.sleep(1000);
                    Message message = new Message();
                    message.what = 1; //消息(一个整型值)
                    handler.sendMessage(message);// 每隔1秒发送一个msg给handler
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Shares the value 1 with the timer's message code, but only mHandler receives this one, so
     * the two do not collide.
     */
    private static final int MESSAGE_ID_RECONNECTING = 0x01;
    private RTCStartConferenceCallback mRTCStartConferenceCallback = new RTCStartConferenceCallback() {
        @Override
        public void onStartConferenceSuccess() {
            mIsConferenceStarted = true;
            mRTCStreamingManager.setAudioLevelMonitorEnabled(true);
        }

        @Override
        public void onStartConferenceFailed(int errorCode) {
            showToast("连接失败 错误码" + errorCode, Toast.LENGTH_SHORT);
        }
    };

    private View.OnClickListener mMuteButtonClickListener = new View.OnClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            // Swaps the button image to match the new state before passing it to mute().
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

    private CameraStreamingSetting.CAMERA_FACING_ID chooseCameraFacingId() {
        // Prefers a third camera, then the front camera, falling back to the back camera.
        if (CameraStreamingSetting.hasCameraFacing(CameraStreamingSetting
                .CAMERA_FACING_ID.CAMERA_FACING_3RD)) {
            return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
        } else if (CameraStreamingSetting.hasCameraFacing(CameraStreamingSetting
                .CAMERA_FACING_ID.CAMERA_FACING_FRONT)) {
            return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
        } else {
            return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
        }
    }

    private RTCRemoteWindowEventListener mRTCRemoteWindowEventListener = new
            RTCRemoteWindowEventListener() {

                @Override
                public void onRemoteWindowAttached(RTCVideoWindow window, String userId) {
                    Log.d(TAG, "onRemoteWindowAttached: " + userId);
                }

                @Override
                public void onRemoteWindowDetached(RTCVideoWindow window, String userId) {
                    Log.d(TAG, "onRemoteWindowDetached: " + userId);
                }

            };

    private RTCAudioLevelCallback mRTCAudioLevelCallback = new RTCAudioLevelCallback() {
        @Override
        public void onAudioLevelChanged(RTCAudioInfo audioInfo) {
            // Called only when the audio level callback was registered in onCreate; it just logs
            // the info.
            Log.d(TAG, "onAudioLevelChanged: " + audioInfo.toString());
        }
    };

    private boolean startConference() {
        // Hides the blurred background on the UI thread and runs the join on AsyncTask's
        // background executor; it always returns true.
        if (!mIsConferenceStarted) {
            Log.e("CapStreaming", "isgogogogogo");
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
        Log.e("startConferenceInternal", userId + "---" + mRoomName + "---" + roomToken);
        // A null token shows a toast, finishes and returns false; otherwise the join is handed to
        // the manager with mRTCStartConferenceCallback and it returns true.
        if (roomToken == null) {
            showToast("创建链接失败", Toast.LENGTH_SHORT);
            finish();
        } else {
            mRTCStreamingManager.startConference(userId, mRoomName, roomToken, mRTCStartConferenceCallback);
            return true;
        }

        return false;
    }

    /**
     * 停止通话
     */
    private boolean stopConference() {
        // Stops the conference and level monitoring and clears the flag before choosing the toast;
        // it always returns true.
        mRTCStreamingManager.stopConference();
        mRTCStreamingManager.setAudioLevelMonitorEnabled(false);
        mIsConferenceStarted = false;
        if (isConference) {
            showToast("通话结束", Toast.LENGTH_SHORT);
        } else {
            showToast("取消通话", Toast.LENGTH_SHORT);
        }
        return true;
    }

    /**
     * 停止视频推流
     */
    private boolean stopPublishStreaming() {
        // Returns true when nothing was being published, and false after it stops the stream.
        if (!mIsPublishStreamStarted) {
            return true;
        }
        mRTCStreamingManager.stopStreaming();
        mIsPublishStreamStarted = false;
        showToast("终止通话", Toast.LENGTH_SHORT);
        return false;
    }

    private void sendReconnectMessage() {
        showToast("正在重连...", Toast.LENGTH_SHORT);
        // Clearing every pending message keeps at most one reconnect queued; three IOERRORs within
        // 500 ms give a single attempt 500 ms after the last of them.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_ID_RECONNECTING), 500);
    }

    private StreamStatusCallback mStreamStatusCallback = new StreamStatusCallback() {
        @Override
        public void notifyStreamStatusChanged(final StreamingProfile.StreamStatus streamStatus) {
            CapStreaming2Activity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Converts the bitrate to kbps by dividing by 1024, for example 819200 / 1024
                    // gives 800.
                    String status = "bitrate: " + streamStatus.totalAVBitrate / 1024 + " kbps"
                            + "\naudio: " + streamStatus.audioFps + " fps"
                            + "\nvideo: " + streamStatus.videoFps + " fps";
                }
            });
        }
    };

    private void showToast(final String text, final int duration) {
        // Does nothing while paused, including before the first onResume; otherwise it cancels the
        // previous toast so only the latest is shown, and posts to the UI thread so it can be
        // called from any thread.
        if (!mIsActivityPaused) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    mToast = Toast.makeText(CapStreaming2Activity.this, text, duration);
                    mToast.show();
                }
            });
        }
    }

    public class MyReceiver2 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On the cancel broadcast it stops the conference and level monitoring, clears the
            // flag, stops PushSmsService and finishes the activity.
            if (intent.getAction().equals("com.mv.sendCancleBroad")) {//这里要跟发送的一样
                Log.e("收到广播", "取消");
                //停止通话
                mRTCStreamingManager.stopConference();
                mRTCStreamingManager.setAudioLevelMonitorEnabled(false);
                mIsConferenceStarted = false;
                showToast("对方已取消", Toast.LENGTH_SHORT);

                //取消正在连接的对象
                stopService(new Intent(CapStreaming2Activity.this, PushSmsService.class));

                CapStreaming2Activity.this.finish();
            }
        }
    }
}
