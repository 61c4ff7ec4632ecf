/*
 * Splash screen that plays a scale animation on an icon and then picks the next screen. When the
 * animation ends, it reads the first-login flag and the saved version code. After a further 100 ms
 * it opens Welcome on a first run or after an upgrade, also saving the flag, the version and a
 * device id; otherwise it opens MainWebViewActivity. In both cases the splash then finishes.
 * onCreate must call initView, initData and initListener in that order, since each uses a field
 * the one before sets.
 */
package com.mv.kyshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mv.kyshop.MyApplication;
import com.mv.kyshop.R;
import com.mv.kyshop.util.AppUtils;
import com.mv.kyshop.util.ConfigUtil;
import com.mv.kyshop.util.PreferenceUtils;

/**
 * 启动页面
 */
public class AppStart extends Activity {
	private String versionName;
	private int versionCode;
	private AppUtils appUtils;
	private RelativeLayout rl_advertisement;
	private RelativeLayout rl_jump;
	private ImageView iv_login;
	private TextView tv_title;
	private boolean firstLogin;              //判断是否第一次登录
	private int version_old;                 //已保存的App版本号
	private boolean loginFlag;
	private ImageView iv_icon;
    private Animation myAnimation;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent(AppStart.this,MainWebViewActivity.class);
			AppStart.this.startActivity(intent);
			AppStart.this.finish();
			super.handleMessage(msg);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appstart);
		// The translucent status flag exists from API 19, so older devices keep the normal status
		// bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		PackageInfo info = null;
		// 定义一个包管理器
		PackageManager packageManager = getPackageManager();
		try {
			// 得到PackageInfo
			info = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		appUtils = new AppUtils(this);
		versionName = info.versionName;
		versionCode = info.versionCode;
		Log.e("print", "" + versionName + "----versionCode=" + versionCode);
		// iv_icon is found in initView before initData animates it, and initData creates
		// myAnimation before initListener attaches to it.
		initView();
		initData();
		initListener();

	}

	private void initListener() {
		myAnimation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation){
				firstLogin = PreferenceUtils.getPrefBoolean(AppStart.this,ConfigUtil.FIRSTLOGIN, true);
				// 100 is used when no version has been saved; a first run is still caught by
				// firstLogin defaulting to true.
				version_old = PreferenceUtils.getPrefInt(AppStart.this, ConfigUtil.VERSIONCODEKEY, 100);
				Log.e("firstLogin", "firstLogin=" + firstLogin);
				Log.e("version_old", version_old + "=" + versionCode);
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = null;
						// Saved version 5 with current 6 gives 6 <= 5 false, so an upgraded app
						// shows Welcome again; with both at 6 and firstLogin false it goes
						// straight to the main page.
						if (!firstLogin && versionCode <= version_old) {
							//非首次启动
							intent = new Intent(AppStart.this, MainWebViewActivity.class);
						} else {
							// 首次安装或升级后启动
							intent = new Intent(AppStart.this, Welcome.class);
							// These writes make the next launch go to the main page unless
							// versionCode rises again.
							PreferenceUtils.setPrefBoolean(AppStart.this, ConfigUtil.FIRSTLOGIN, false);
							PreferenceUtils.setPrefInt(AppStart.this, ConfigUtil.VERSIONCODEKEY, versionCode);
							PreferenceUtils.setPrefString(MyApplication
											.getInstance(), ConfigUtil.DEVICEUUID,
									appUtils.getPesudoUniqueID());
						}
						startActivity(intent);
						finish();
					}
				}, 100);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
	}
	private void initData(){
		myAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_launch);
		// Drawing starts only after onCreate returns, so the listener attached in initListener is
		// in place before the animation can end.
		iv_icon.startAnimation(myAnimation);
	}
	private void initView() {
		rl_advertisement = (RelativeLayout) findViewById(R.id.rl_advertisement);
		rl_jump = (RelativeLayout) findViewById(R.id.rl_jump);
		iv_login = (ImageView) findViewById(R.id.iv_login);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);


	}
	private Handler UiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			}
			super.handleMessage(msg);
		}

	};

}
