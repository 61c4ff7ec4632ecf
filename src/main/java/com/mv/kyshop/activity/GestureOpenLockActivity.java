/*
 * Runs a gesture-unlock screen and lets the server check the drawn pattern. onCreate loads the
 * stored pattern into GestureLockViewGroup. The view's listener callbacks collect block ids into
 * list, and onGestureEvent sends them as one unlock request. Without a network, onGestureEvent
 * falls back to the view's local match. The password and face buttons open the other unlock
 * screens only when their stored state is "1". After too many misses the view calls
 * onUnmatchedExceedBoundary, which starts a one-second Timer; its task counts recLen down on the
 * UI thread and re-enables the view at the end.
 */
package com.mv.kyshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mv.kyshop.MyApplication;
import com.mv.kyshop.R;
import com.mv.kyshop.util.ActivityManager;
import com.mv.kyshop.util.ConfigUtil;
import com.mv.kyshop.util.MyStringRequest;
import com.mv.kyshop.util.MyToast;
import com.mv.kyshop.util.NetUtil;
import com.mv.kyshop.util.PreferenceUtils;
import com.mv.kyshop.view.GestureLockViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

//手势解锁
public class GestureOpenLockActivity  extends Activity{
    //手势路径 --存成字符串形式 e.g 1,2,3,5
   String answer;
   /**
    * Block ids parsed from answer, handed to the gesture view as the pattern it matches locally.
    */
   int[] counts;
   TextView  botto_lock_tips; //提示信息
   GestureLockViewGroup  gestureLockViewGroup;
   NetUtil netUtil;
   //添加一个变量，记录手势次数，错误5次，限制登录1分钟，就是60秒
   int count =0;
   /**
    * Address of the latest unlock request, rebuilt after every finished gesture.
    */
   String  url;

//   定义计时器对象，锁定时才创建
    Timer  timer;
    /**
     * Holds the block ids of the gesture being drawn, in the order they were selected. They are
     * cleared once the gesture has been checked.
     */
    private List<Integer> list = new ArrayList<>();
    /**
     * Seconds left in the lockout. The task decrements it before showing it, so the first tick
     * shows 59, and it is set back to 60 once the countdown passes zero.
     */
    private int recLen = 60;
    Button pw_Btn,face_Btn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_gesturelock);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        netUtil = new NetUtil(this);
        //初始化本地密码
        answer = PreferenceUtils.getPrefString(this, ConfigUtil.KEY, "1,2,3,4,5");
        // With no stored pattern, the default "1,2,3,4,5" is parsed into {1,2,3,4,5}.
        counts = string2Int(answer);//解码成int数组
        //找到Btn
        pw_Btn = (Button) findViewById(R.id.pass_login);
        face_Btn = (Button) findViewById(R.id.face_login);

        botto_lock_tips = (TextView) findViewById(R.id.botto_lock_tips);

        pw_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read at click time, so a value saved after this screen opened still
                // takes effect.
                if (PreferenceUtils.getPrefString(GestureOpenLockActivity.this,ConfigUtil.PSWAUTHSTATE,"0").equals("1")) {
                    startActivity(new Intent(GestureOpenLockActivity.this, PassOpenLockActivity.class));
                    finish();
                }else{
                    MyToast.initToast(GestureOpenLockActivity.this,"您暂未开启密码解锁！");
                }
            }
        });
        // Only the text color reflects the face state; the button stays clickable and shows a tip
        // instead of opening the face screen.
        if (PreferenceUtils.getPrefString(this,ConfigUtil.FACEAUTHSTATE,"0").equals("0")) {
            face_Btn.setTextColor(Color.GRAY);
        }
        face_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferenceUtils.getPrefString(GestureOpenLockActivity.this,ConfigUtil.FACEAUTHSTATE,"0").equals("1")) {
                    startActivity(new Intent(GestureOpenLockActivity.this, FaceOpenLockActivity.class));
                    finish();
                }else{
                    pupwindowTips("您尚未开启人脸解锁,请前往个人中心设置");
                }
            }
        });


        //找到手势控件
        gestureLockViewGroup = (GestureLockViewGroup) findViewById(R.id.id_gestureLockViewGroup_open);
        //设置手势路径
        gestureLockViewGroup.setAnswer(counts);


        gestureLockViewGroup.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {
            @Override
            public void onUnmatchedExceedBoundary() {
                //错误次数超限后，锁定1分钟，计时结束后重新设置允许的错误次数
                botto_lock_tips.setVisibility(View.VISIBLE);
                // A new Timer is made for each lockout and kept in timer, so the countdown and
                // onDestroy can cancel it; ticks start at once and repeat every 1000 ms.
                timer = new Timer();
                // The shared task field is wrapped in a fresh TimerTask because a TimerTask
                // instance can be scheduled only once, and a later lockout must schedule again.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        task.run();
                    }
                }, 0, 1000);
            }

            @Override
            public void onSettingGestureUp() {

            }

            // Called for each block the finger enters, so list holds the ids in drawing order.
            @Override
            public void onBlockSelected(Integer cId) {
                //将选中的手势存入 list 传入到 接口
                list.add(cId);
            }

            @Override
            public void onGestureEvent(boolean matched) {

                // When online, the server's reply decides the outcome and matched is ignored.
                if (netUtil.isNetworkConnected()) {
                    String pid = PreferenceUtils.getPrefString(GestureOpenLockActivity.this, ConfigUtil.PASSPORTID, "");
                    String pkey = PreferenceUtils.getPrefString(GestureOpenLockActivity.this, ConfigUtil.POWERKEY, "");
                    String pname = PreferenceUtils.getPrefString(GestureOpenLockActivity.this, ConfigUtil.PASSPORTNAME1, "");
                    // The ids are joined without separators, e.g. blocks 1,2,3,5 become "1235",
                    // and sent with the stored passport id, key and name.
                    url = ConfigUtil.getUnLockByHand(pid, list2String1(list), pkey, pname);

                    MyStringRequest  myStringRequest =new MyStringRequest(url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject  jsonObject = new JSONObject(response);
                                Log.e("服务器返回的数据",response);
                                // flag is compared as the string "true". A missing key throws
                                // JSONException, which is caught below and leaves the drawn
                                // pattern untouched.
                                if (jsonObject.getString("flag").equals("true")){
                                    // On success, the server message is toasted and the screen
                                    // closes.
                                    MyToast.initToast(GestureOpenLockActivity.this,jsonObject.getString("message"));
                                    finish();
                                    list.clear();
                                }else if(jsonObject.getString("message").equals("认证失败")){
                                    // For an expired session the drawn pattern stays on screen
                                    // until the popup is answered; its cancel button clears it.
                                    pupwindowRemark("检测到您已掉线，是否返回登录页重新登录");
                                } else{
                                    // Other rejections clear the ids and redraw an empty grid for
                                    // a new attempt.
                                    list.clear();
                                    gestureLockViewGroup.reset();
                                    MyToast.initToast(GestureOpenLockActivity.this,jsonObject.getString("message"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Transport errors only toast; the grid is not reset here.
                            MyToast.initToast(GestureOpenLockActivity.this, "请检查网络是否可用？");
                        }
                    });
                    MyApplication.getHttpQueue().add(myStringRequest);

                }else {
                    // Offline, a local match closes the screen and a miss leaves it open.
                    if (matched)
                        finish();
                }
                // Runs right after the request is queued, before any reply arrives. url already
                // holds the joined ids, so clearing here readies list for the next gesture in both
                // the online and offline paths.
                list.clear();
            }
        });

    }



    // 提示没开启的功能
    PopupWindow pupwindowTime= null;



    private void pupwindowTips(String tips) {

        // Builds a one-button tip dialog. It is focusable and ignores outside touches, so only its
        // button closes it.
        View contentview = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popubwindow_query_time, null);
        TextView textView = (TextView) contentview.findViewById(R.id.pupub_tips);
        textView.setText(tips);
        Button btnIknowTime = (Button) contentview.findViewById(R.id.btn_ikonw_time);
        contentview.setFocusable(true);
        contentview.setFocusableInTouchMode(true);
        pupwindowTime = new PopupWindow(contentview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置pupwinwow显示的窗体是否可聚集
        pupwindowTime.setFocusable(true);
        //设置pupwinwow窗体外部不能被触摸
        pupwindowTime.setOutsideTouchable(false);
        // Dims the whole window while the popup shows; poponDismissListener restores full opacity
        // on any dismissal.
        backgroundAlpha(0.5f);
        // A y offset of -200 places the popup 200 pixels above the center.
        pupwindowTime.showAtLocation(contentview, Gravity.CENTER, 0, -200);
        pupwindowTime.setOnDismissListener(new poponDismissListener());

        btnIknowTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pupwindowTime.dismiss();

            }
        });
    }



    // 提示重新登录，调用h5界面的重置方法
    PopupWindow pupwindowRemark = null;

    /**
     * Asks whether to return to the login page; an empty tips keeps the layout's own text.
     */
    private void pupwindowRemark(String tips) {

        View contentview = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popubwindow_show_forget_pwd, null);
        TextView textView = (TextView) contentview.findViewById(R.id.tips_pwd);
        if (!tips.equals("")) {
            textView.setText(tips);
        }

        Button btnSureRemark = (Button) contentview.findViewById(R.id.btn_sure_remark);
        Button btnCancleRemark = (Button) contentview.findViewById(R.id.btn_cancle_remark);

        contentview.setFocusable(true);
        contentview.setFocusableInTouchMode(true);

        pupwindowRemark = new PopupWindow(contentview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置pupwinwow显示的窗体是否可聚集
        pupwindowRemark.setFocusable(true);
        //设置pupwinwow窗体外部不能被触摸
        pupwindowRemark.setOutsideTouchable(false);
        backgroundAlpha(0.5f);
        pupwindowRemark.showAtLocation(contentview, Gravity.CENTER, 0, -200);
        pupwindowRemark.setOnDismissListener(new poponDismissListener());

        btnSureRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Calls _resetPswCallJs in the WebView held by MyApplication, then closes both the
                // popup and this screen.
                MyApplication.mwebview.loadUrl("javascript:_resetPswCallJs()");
                pupwindowRemark.dismiss();
                finish();

            }
        });

        btnCancleRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining clears the pending ids and resets the grid, so the next attempt starts
                // clean.
                list.clear();
                gestureLockViewGroup.reset();
                pupwindowRemark.dismiss();
            }
        });
    }

    //计时器
    TimerTask task = new TimerTask() {

        // Timer calls this on its own thread, so the body is posted with runOnUiThread because
        // views may only be touched on the UI thread.
        @Override

        public void run() {

            /**

             * TimerTask 是个抽象类,实现的子类对象代表一个可以被Timer计划执行的任务

             * */

            runOnUiThread(new Runnable() {

                @Override

                public void run() {

                    // Traced: 60 becomes 59 on the first tick. The tick after the one showing 0
                    // drives it to -1, which ends the lockout.
                    recLen--;

                    botto_lock_tips.setText(recLen + "秒后重试");


                    if (recLen < 0) {

                        // Stops only this lockout's Timer, then passes 5 back to the gesture view
                        // and hides the countdown text.
                        timer.cancel();

                        // 解锁手势密码
                        gestureLockViewGroup.setUnMatchExceedBoundary(5);
                        //暂停计时器，隐藏提示
                        botto_lock_tips.setVisibility(View.GONE);
                        // Restores the start values so the next lockout again counts from 60.
                        recLen = 60;
                        count = 0;

                    }

                }

            });

        }

    };


    /**
     * Shared by both popups, so whichever one closes, the window dimming is undone.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // 恢复窗口透明度
            backgroundAlpha(1f);
        }

    }



    /**
     * Alpha applies to the whole activity window: 0.5f is half transparent and 1f is opaque.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer is null until the first lockout. Cancelling it stops ticks that would otherwise
        // keep updating this activity's views.
        if (timer != null) {
            timer.cancel();
        }
    }

    //退出登陆的提示
    long oldtime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The first Back press only toasts and records its time. A second press within 2000 ms
        // closes every activity through ActivityManager and ends the process. For example, presses
        // 1500 ms apart exit, while presses 2500 ms apart just toast again.
        if(keyCode == KeyEvent.KEYCODE_BACK){

            long newTime = System.currentTimeMillis();
            if(newTime - oldtime > 2000){
                MyToast.initToast(this,"再次点击退出程序");
                oldtime = newTime;
                return true;
            }

            ActivityManager.getAppManager().closeAllActivity();

            //完全退出
            System.exit(0);
        }
        // Other keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }



    // 字符串以 ，隔开转换成int数组
    public int[] string2Int(String str){
        // For example, "1,2,3,5" becomes {1,2,3,5}. An empty or non-numeric part makes
        // Integer.parseInt throw NumberFormatException.
        String[] strs= str.split(",");
        int[] ints = new int[strs.length];
        int i=0;
        for (String s:strs) {
            int in = Integer.parseInt(s);
            ints[i] = in;
            i++;
        }
        return ints;
    }

    //把List<Integer>直接拼接成字符串，不加分隔符
     public static String list2String1(List<Integer> list) {
         // An empty list yields "".
         String line = "";
         for (int i = 0; i < list.size(); i++) {
             line += String.valueOf(list.get(i));
         }
         return line;
     }

}
