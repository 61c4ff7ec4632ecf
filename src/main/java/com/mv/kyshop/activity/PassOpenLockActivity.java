/*
 * Runs a password-unlock screen that also routes to the gesture and face screens. onCreate wires
 * the buttons and prefills the user name from preferences. It also queues a request for the
 * account's auth states; the reply saves the face and gesture states and marks password unlock as
 * enabled. The unlock button sends the trimmed password with the stored passport id, key and name.
 * A "true" flag closes the screen, an "认证失败" message offers re-login, and any other reply is
 * toasted. The popup methods dim the window, and onDestroy dismisses any popup still showing.
 */
package com.mv.kyshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.mv.kyshop.util.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

//密码解锁
public class PassOpenLockActivity extends Activity{

    /**
     * Filled with the stored user name, then hidden right away.
     */
    TextView  textView;
    EditText  pwedit,useredit;
    Button gestBtn,faceBtn;
    /**
     * Time of the last Back press that only showed the exit toast; 0 means there has been none
     * yet.
     */
    long oldtime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_user_pw);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        //解锁 按钮
        Button  btn = (Button) findViewById(R.id.btn_pw);
        //去手势解锁 按钮
        gestBtn = (Button) findViewById(R.id.gesture_pass_pass);
        // The color comes from the stored state at creation, before the auth-state reply below
        // arrives, so it can show an older value. The click handler re-reads the preference and
        // sees any update.
        if (PreferenceUtils.getPrefString(this,ConfigUtil.HANDAUTHSTATE,"0").equals("0")) {
            gestBtn.setTextColor(Color.GRAY);
        }
        gestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferenceUtils.getPrefString(PassOpenLockActivity.this,ConfigUtil.HANDAUTHSTATE,"0").equals("1")) {
                    startActivity(new Intent(PassOpenLockActivity.this,GestureOpenLockActivity.class));
                    finish();
                }else{
                    pupwindowTips("您尚未开启手势解锁,请前往个人中心设置");
                }
            }
        });
        //忘记密码
        TextView  rest_pw = (TextView) findViewById(R.id.rest_pw);
        rest_pw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty tips keeps the layout's default text and marks this as the forgot-password
                // case, which the confirm button checks.
                pupwindowRemark("");
            }
        });

        //去人脸解锁 按钮
        faceBtn = (Button) findViewById(R.id.face_login_pass);
        if (PreferenceUtils.getPrefString(this,ConfigUtil.FACEAUTHSTATE,"0").equals("0")) {
            faceBtn.setTextColor(Color.GRAY);
        }
        faceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferenceUtils.getPrefString(PassOpenLockActivity.this,ConfigUtil.FACEAUTHSTATE,"0").equals("1")) {
                    startActivity(new Intent(PassOpenLockActivity.this,FaceOpenLockActivity.class));
                    finish();
                }else{
                    pupwindowTips("您尚未开启人脸解锁,请前往个人中心设置");
                }
            }
        });

        // 显示上一次登陆的昵称
         textView = (TextView) findViewById(R.id.user_name_text_pw);
         textView.setText(PreferenceUtils.getPrefString(this, ConfigUtil.PASSPORTNAME1,""));
         textView.setVisibility(View.GONE);

        //输入密码的 edit
        pwedit = (EditText) findViewById(R.id.edit_pass);
        //用户名
        useredit = (EditText) findViewById(R.id.edit_email);
        // This field is only prefilled; the unlock request takes the name from preferences, not
        // from here.
        useredit.setText(PreferenceUtils.getPrefString(this,ConfigUtil.PASSPORTNAME1,""));


        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes an all-space entry count as empty, so no request is sent for it.
                if (TextUtils.isEmpty(pwedit.getText().toString().trim())){
                    MyToast.initToast(PassOpenLockActivity.this,"密码不能为空！");
                }else{
                    final String pid = PreferenceUtils.getPrefString(PassOpenLockActivity.this,ConfigUtil.PASSPORTID,"");
                    String pkey = PreferenceUtils.getPrefString(PassOpenLockActivity.this,ConfigUtil.POWERKEY,"");
                    String pname = PreferenceUtils.getPrefString(PassOpenLockActivity.this,ConfigUtil.PASSPORTNAME1,"");
                    // The same trimmed text is sent, so leading and trailing spaces never reach
                    // the server.
                    MyStringRequest myStringRequest = new MyStringRequest(ConfigUtil.getPWDlOCK(pid, pwedit.getText().toString().trim(),pkey,pname), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Log.e("密码解锁服务器返回数据", response);
                                JSONObject jsonObject = new JSONObject(response);
                                // flag must be the string "true". A missing flag or message key
                                // throws JSONException, which is logged and leaves the screen as
                                // it is.
                                if (jsonObject.getString("flag").equals("true")) {
                                    MyToast.initToast(PassOpenLockActivity.this, jsonObject.getString("message"));
                                    finish();

                                } else if (jsonObject.getString("message").equals("认证失败")) {
                                    // Handles an expired session. Other rejections, such as a
                                    // wrong password, just toast the server's message and keep the
                                    // field's content.
                                    pupwindowRemark("检测到您已掉线，是否返回登录页重新登录");
                                } else {
                                    MyToast.initToast(PassOpenLockActivity.this, jsonObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network errors only toast; the entered password stays in the field.
                            MyToast.initToast(PassOpenLockActivity.this, "请检查网络是否可用？");
                        }
                    });

                    MyApplication.getHttpQueue().add(myStringRequest);



                }
            }
        });




        //身份认证
        String pid = PreferenceUtils.getPrefString(PassOpenLockActivity.this,ConfigUtil.PASSPORTID,"");
        String pkey = PreferenceUtils.getPrefString(PassOpenLockActivity.this,ConfigUtil.POWERKEY,"");
        String pname = PreferenceUtils.getPrefString(PassOpenLockActivity.this,ConfigUtil.PASSPORTNAME1,"");

        // Sent each time the screen opens, while the user may already be tapping. The click
        // handlers read preferences at click time, so they pick up the saved states once this
        // reply lands.
        MyStringRequest  myStringRequest =new MyStringRequest(ConfigUtil.getAllAuthState(pid, pkey, pname), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("Response", response);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("flag").equals("true")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        // Values are stored exactly as the server gives them and are later
                        // compared with "1" and "0". If handAuthState is missing, the face state
                        // is already saved and the exception skips the rest.
                        PreferenceUtils.setPrefString(PassOpenLockActivity.this, ConfigUtil.FACEAUTHSTATE, jsonObject1.getString("faceAuthState"));
                        PreferenceUtils.setPrefString(PassOpenLockActivity.this, ConfigUtil.HANDAUTHSTATE, jsonObject1.getString("handAuthState"));
                        // Password unlock is marked "1" on any reply with a true flag, without
                        // reading a server field.
                        PreferenceUtils.setPrefString(PassOpenLockActivity.this, ConfigUtil.PSWAUTHSTATE, "1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // On failure the stored states stay unchanged.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        MyApplication.getHttpQueue().add(myStringRequest);
    }





    //退出登陆的提示
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Double-press exit: a second Back press within 2000 ms of the toasted one closes all
        // activities and ends the process.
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
        return super.onKeyDown(keyCode, event);
    }

    // 密码没记住密码，提示重置，跳转到原始h5界面
    PopupWindow pupwindowRemark = null;

    /**
     * Confirm calls _resetPswCallJs in the shared WebView and closes this screen; cancel only
     * dismisses the popup.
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
                // Only the forgot-password path, with empty tips, sets FORGETPWD to false; the
                // session-expired path leaves it unchanged.
                if(tips.equals("")){
                    //忘记密码之后，设置 pre key
                    PreferenceUtils.setPrefBoolean(PassOpenLockActivity.this, ConfigUtil.FORGETPWD,false);
                }
                MyApplication.mwebview.loadUrl("javascript:_resetPswCallJs()");
                 // The popup is not dismissed here; onDestroy dismisses it when the screen closes.
                 finish();
            }
        });

        btnCancleRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pupwindowRemark.dismiss();
            }
        });
    }

    // 提示没开启的功能
    PopupWindow pupwindowTime= null;



    /**
     * One-button tip dialog, focusable and closed only by its button, since outside touches are
     * ignored.
     */
    private void pupwindowTips(String tips) {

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
        // Half opacity while the popup shows; poponDismissListener restores it.
        backgroundAlpha(0.5f);
        pupwindowTime.showAtLocation(contentview, Gravity.CENTER, 0, -200);
        pupwindowTime.setOnDismissListener(new poponDismissListener());

        btnIknowTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pupwindowTime.dismiss();

            }
        });
    }

    /**
     * Shared by both popups; resets the window alpha to 1f whichever popup closes.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // 恢复窗口透明度
            backgroundAlpha(1f);
        }

    }



    /**
     * 0.5f dims the whole window and 1f restores it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes popups still attached to this window when it is destroyed, such as the remark
        // popup left open by its confirm button.
        if (pupwindowRemark != null && pupwindowRemark.isShowing()) {
            pupwindowRemark.dismiss();
        }

        if (pupwindowTime != null && pupwindowTime.isShowing()) {
            pupwindowTime.dismiss();
        }

    }
}
