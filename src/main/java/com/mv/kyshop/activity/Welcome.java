/*
 * Shows a three-page first-run guide in a ViewPager, with three indicator images that mark the
 * current page. The login button appears only on the last page. Leaving the guide, by tapping the
 * third picture or through welcome_login, stores FIRSTLOGIN as false, opens MainWebViewActivity
 * and finishes this screen. onCreate must call initView before initData and initListener, because
 * both use the views it binds.
 */
package com.mv.kyshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.mv.kyshop.R;
import com.mv.kyshop.util.ConfigUtil;
import com.mv.kyshop.util.PreferenceUtils;

import java.util.ArrayList;

public class Welcome extends Activity{
	private Button main_login_btn;
	private ViewPager login_vp;
	private ArrayList<ImageView> ivs;
	private ImageView mPage0, mPage1, mPage2;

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
		initListener();
	}
	/**
	 * 事件监听器
	 */
	private void initListener() {
		login_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageSelected(int position) {
				// Highlights the indicator for the selected page and dims the other two. The login
				// button is visible only at position 2, the last page. Any other position leaves
				// the indicators as they are.
				switch (position) {
				case 0:
					mPage0.setImageDrawable(getResources().getDrawable(
							R.drawable.page_nowx));
					mPage1.setImageDrawable(getResources().getDrawable(
							R.drawable.pagex));
					mPage2.setImageDrawable(getResources().getDrawable(
							R.drawable.pagex));
					main_login_btn.setVisibility(View.GONE);
					break;
				case 1:
					mPage1.setImageDrawable(getResources().getDrawable(
							R.drawable.page_nowx));
					mPage0.setImageDrawable(getResources().getDrawable(
							R.drawable.pagex));
					mPage2.setImageDrawable(getResources().getDrawable(
							R.drawable.pagex));
					main_login_btn.setVisibility(View.GONE);
					break;
				case 2:
					mPage2.setImageDrawable(getResources().getDrawable(
							R.drawable.page_nowx));
					mPage1.setImageDrawable(getResources().getDrawable(
							R.drawable.pagex));
					mPage0.setImageDrawable(getResources().getDrawable(
							R.drawable.pagex));
					main_login_btn.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		getResources();
		ivs = new ArrayList<>();
		ImageView iv_1 = new ImageView(this);
		iv_1.setImageResource(R.mipmap.welcome_1);
		iv_1.setScaleType(ImageView.ScaleType.FIT_XY);
		ivs.add(iv_1);
		ImageView iv_2 = new ImageView(this);
		iv_2.setImageResource(R.mipmap.welcome_2);
		iv_2.setScaleType(ImageView.ScaleType.FIT_XY);
		ivs.add(iv_2);
		ImageView iv_3 = new ImageView(this);
		iv_3.setImageResource(R.mipmap.welcome_3);
		iv_3.setScaleType(ImageView.ScaleType.FIT_XY);
		// Only the last picture responds to taps, which gives a second way out besides the login
		// button.
		iv_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferenceUtils.setPrefBoolean(Welcome.this, ConfigUtil.FIRSTLOGIN, false);
				Intent intent = new Intent();
				intent.setClass(Welcome.this, MainWebViewActivity.class);
				startActivity(intent);
				finish();
			}
		});
		ivs.add(iv_3);
		
		// The adapter reuses the three ImageView instances in ivs rather than creating views.
		// instantiateItem attaches the view for a position and returns it as the key,
		// isViewFromObject matches by identity, and destroyItem detaches it so it can be attached
		// again later.
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return ivs.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(ivs.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(ivs.get(position));
				return ivs.get(position);
			}
		};
		login_vp.setAdapter(mPagerAdapter);
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		mPage0 = (ImageView) findViewById(R.id.page0);
		mPage1 = (ImageView) findViewById(R.id.page1);
		mPage2 = (ImageView) findViewById(R.id.page2);
		login_vp = (ViewPager) findViewById(R.id.login_vp);
		main_login_btn = (Button) findViewById(R.id.main_login_btn);
	}
/**
 * 立即登录
 * @param v
 */
public void welcome_login(View v) {
	PreferenceUtils.setPrefBoolean(Welcome.this, ConfigUtil.FIRSTLOGIN,false);
	Intent intent = new Intent();
	intent.setClass(Welcome.this, MainWebViewActivity.class);
	startActivity(intent);
	finish();
}
}
