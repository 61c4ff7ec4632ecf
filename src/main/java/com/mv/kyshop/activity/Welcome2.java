/*
 * Reuses the welcome layout as a single full-screen loading screen. initView hides the three page
 * indicators and binds the GIF view and a top placeholder, initData plays an animated GIF through
 * Glide, and getStatusHight sizes the placeholder to the status bar. Tapping the GIF stores
 * ISSHOWGUIDE as false and closes the screen. initView must run first because the other two use
 * the views it binds.
 */
package com.mv.kyshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mv.kyshop.R;
import com.mv.kyshop.util.ConfigUtil;
import com.mv.kyshop.util.PreferenceUtils;
import com.mv.kyshop.util.StatusBarUtils;

import java.lang.reflect.Field;

public class Welcome2 extends Activity{
    ImageView iv_sbpic,iv_3;  // 头部的占位图
    /**
     * Stays -1 until the status bar height is read, and is used only to size the placeholder.
     */
    private int statusBarHeight= -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        //透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initView();
        initData();

        getStatusHight("");//获取状态栏高度
    }
    /*
  获取状态栏高度
   */
    public void getStatusHight(String type) {
        // Reads the internal status_bar_height resource id by reflection and converts it to
        // pixels. The placeholder is then made full width and one pixel taller than the bar. If
        // any step throws, the error is only printed and the placeholder keeps its layout size.
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
            ViewGroup.LayoutParams layoutParams = iv_sbpic.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = statusBarHeight + 1;
            iv_sbpic.setLayoutParams(layoutParams);

            iv_sbpic.setVisibility(View.VISIBLE);
            StatusBarUtils.FlymeSetStatusBarLightMode(getWindow(), true);
            StatusBarUtils.MIUISetStatusBarLightMode(getWindow(),true);

            // On Marshmallow and above, content is laid out behind the status bar with dark icons,
            // and the placeholder covers that area. On older versions the placeholder is made
            // invisible but still takes up its space.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }else {
                iv_sbpic.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void initData() {

        Glide.with(this)
                .load(R.drawable.loding_gif)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(iv_3);

        iv_3.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtils.setPrefBoolean(Welcome2.this, ConfigUtil.ISSHOWGUIDE, false);
                finish();
            }
        });
    }

    /**
     * 初始化view
     */
    private void initView() {
        mPage0 = (ImageView) findViewById(R.id.page0);
        mPage1 = (ImageView) findViewById(R.id.page1);
        mPage2 = (ImageView) findViewById(R.id.page2);

        mPage0.setVisibility(View.GONE);
        mPage2.setVisibility(View.GONE);
        mPage1.setVisibility(View.GONE);

        iv_3 = (ImageView) findViewById(R.id.gif_img);
        iv_sbpic = (ImageView) findViewById(R.id.iv_sbpic);
        iv_sbpic.setVisibility(View.VISIBLE);
    }

    private ImageView mPage0, mPage1, mPage2;
    /**
     * 立即登录
     * @param v
     */
    public void welcome_login(View v) {
        PreferenceUtils.setPrefBoolean(Welcome2.this, ConfigUtil.FIRSTLOGIN,false);
        Intent intent = new Intent();
        intent.setClass(Welcome2.this, MainWebViewActivity.class);
        startActivity(intent);
        finish();
    }
}
