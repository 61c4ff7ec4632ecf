/*
 * Sets a gesture lock by having the user draw the same pattern twice, on two GestureLockViewGroup
 * pads in turn. Cell ids from each drawing collect in list1 and list2, each drawing needs at least
 * four cells, and a mismatch starts over on the first pad. A matching pair is submitted to the
 * server; on success the comma-joined pattern is stored locally and flag is set, and each server
 * reply or network error closes the screen. onDestroy then reports the resulting state, and each
 * request path asks the main web page to refresh. A touch-driven handler opens an unlock screen
 * three minutes after the last touch lift.
 */
package com.mv.kyshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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
import com.mv.kyshop.view.GestureLockViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingGestureLockActivity extends Activity {
    private GestureLockViewGroup mGestureLockViewGroup;
    private GestureLockViewGroup mGestureLockViewGroup1;
    /**
     * Cell ids from the first drawing, in the order they are touched. Cleared when that drawing is
     * too short, when the drawings do not match, or on cancel.
     */
    private List<Integer> list1 = new ArrayList<Integer>();
    /**
     * Cell ids from the confirming second drawing, compared with list1 position by position.
     */
    private List<Integer> list2 = new ArrayList<Integer>();
    private String pid;
    private String pkey;
    private Button sureBtn;
    private Button cancleBtn;
    private TextView tipText;
    /**
     * Becomes true only when the server accepts the new gesture. onDestroy reads it to choose
     * between reporting 1 and 0.
     */
    private boolean flag = false;
    private String pname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesturelock);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        //封装当前Activity
        ActivityManager.getAppManager().addToList(this);
        sureBtn = (Button) findViewById(R.id.sure_gesture);
        cancleBtn = (Button) findViewById(R.id.resume_gesture);
        tipText = (TextView) findViewById(R.id.top_lock_tips);
        // These three values are the ones onDestroy sends. pname here comes from PASSPORTNAME,
        // while the submit step reads PASSPORTNAME1.
        pid = PreferenceUtils.getPrefString(this, ConfigUtil.PASSPORTID, "");
        pkey = PreferenceUtils.getPrefString(this, ConfigUtil.POWERKEY, "");
        pname = PreferenceUtils.getPrefString(this, ConfigUtil.PASSPORTNAME, "");
        // Cancel goes back to the first pad with both pads reset and both lists emptied, so the
        // next drawing starts from scratch.
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGestureLockViewGroup.reset();
                mGestureLockViewGroup1.reset();
                mGestureLockViewGroup.setVisibility(View.VISIBLE);
                mGestureLockViewGroup1.setVisibility(View.INVISIBLE);
                list1.clear();
                list2.clear();
            }
        });
        mGestureLockViewGroup = (GestureLockViewGroup) findViewById(R.id.id_gestureLockViewGroup);
        mGestureLockViewGroup.setSetting(true);
        mGestureLockViewGroup.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {
            @Override
            public void onUnmatchedExceedBoundary() {
            }

            @Override
            public void onGestureEvent(boolean matched) {
            }

            @Override
            public void onBlockSelected(Integer cId) {
                list1.add(cId);
            }

            // Runs when the finger lifts from the first pad. With four or more cells, the second
            // pad is shown for confirmation; with fewer, list1 is cleared and the first pad stays
            // up to be drawn again.
            @Override
            public void onSettingGestureUp() {
                if (list1.size() >= 4) {
                    mGestureLockViewGroup.setVisibility(View.INVISIBLE);
                    mGestureLockViewGroup1.setVisibility(View.VISIBLE);
                    tipText.setText("请再次绘制解锁图案");
                } else {
                    tipText.setText("至少连接四个点");
                    list1.clear();
                }
            }
        });
        mGestureLockViewGroup1 = (GestureLockViewGroup) findViewById(R.id.id_gestureLockViewGroup1);
        mGestureLockViewGroup1.setSetting(true);
        mGestureLockViewGroup1.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {
            @Override
            public void onUnmatchedExceedBoundary() {

            }

            @Override
            public void onGestureEvent(boolean matched) {

            }

            @Override
            public void onBlockSelected(Integer cId) {
                list2.add(cId);
            }

            @Override
            public void onSettingGestureUp() {
                // A confirmation shorter than four cells is handled like a mismatch: both pads
                // reset, the first pad returns and both lists clear, so the user restarts from the
                // first drawing.
                if (list2.size() < 4) {
                    mGestureLockViewGroup.reset();
                    mGestureLockViewGroup1.reset();
                    mGestureLockViewGroup.setVisibility(View.VISIBLE);
                    mGestureLockViewGroup1.setVisibility(View.INVISIBLE);
                    tipText.setText("与上一次绘制不一致,重新绘制");
                    list1.clear();
                    list2.clear();
                } else {
                    if (checkList(list1, list2)) {
                        //两次绘制一致时提交手势密码
                        String pid = PreferenceUtils.getPrefString(SettingGestureLockActivity.this, ConfigUtil.PASSPORTID, "");
                        String pkey = PreferenceUtils.getPrefString(SettingGestureLockActivity.this, ConfigUtil.POWERKEY, "");
                        String pname = PreferenceUtils.getPrefString(SettingGestureLockActivity.this, ConfigUtil.PASSPORTNAME1, "");
                        String url = ConfigUtil.getHandUrl(pid, list2String1(list2),pkey,pname);
                        MyStringRequest myStringRequest = new MyStringRequest(url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    // Success requires a flag string equal to exactly true.
                                    // Success sets flag, stores list1 comma-joined under
                                    // ConfigUtil.KEY and closes. Any other flag only shows the
                                    // server message and closes. Both paths refresh the main page
                                    // through MyApplication.mwebview.
                                    if (object.getString("flag").equals("true")) {
                                        flag = true;
                                        MyToast.initToast(SettingGestureLockActivity.this, object.getString("message"));
                                        PreferenceUtils.setPrefString(SettingGestureLockActivity.this, ConfigUtil.KEY, list2String(list1));
                                        finish();
                                        //通知网页改变设置状态
                                        MyApplication.mwebview.loadUrl("javascript:_refreshFacePageCallJs()");
                                    } else {
                                        MyToast.initToast(SettingGestureLockActivity.this, object.getString("message"));
                                        finish();
                                        //通知网页改变设置状态
                                        MyApplication.mwebview.loadUrl("javascript:_refreshFacePageCallJs()");
                                    }
                                } catch (JSONException e) {
                                    // A reply that is not JSON, or that lacks flag or message, is
                                    // only logged: the activity stays open and flag stays false.
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On a network error nothing is stored and flag stays false, so
                                // onDestroy will report 0.
                                MyToast.initToast(SettingGestureLockActivity.this, "网络异常！");
                                finish();
                                //通知网页改变设置状态
                                MyApplication.mwebview.loadUrl("javascript:_refreshFacePageCallJs()");
                            }
                        });
                        MyApplication.getHttpQueue().add(myStringRequest);

                    } else {
                        mGestureLockViewGroup.reset();
                        mGestureLockViewGroup1.reset();
                        mGestureLockViewGroup.setVisibility(View.VISIBLE);
                        mGestureLockViewGroup1.setVisibility(View.INVISIBLE);
                        tipText.setText("与上一次绘制不一致,重新绘制");
                        list1.clear();
                        list2.clear();
                    }
                }
            }
        });
    }
    /**
     * Handles the idle timeout scheduled from dispatchTouchEvent. Message 1 opens the gesture
     * unlock screen when HANDAUTHSTATE is 1, and the password unlock screen otherwise.
     */
    public Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 1:
                    if (PreferenceUtils.getPrefString(SettingGestureLockActivity.this, ConfigUtil.HANDAUTHSTATE, "0").equals("1")) {
                        {
                            startActivity(new Intent(SettingGestureLockActivity.this, GestureOpenLockActivity.class));
                        }
                    } else {
                        startActivity(new Intent(SettingGestureLockActivity.this, PassOpenLockActivity.class));
                        break;
                    }
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            //按下时移除handler里的消息
            case MotionEvent.ACTION_DOWN:
                uiHandler.removeMessages(1);
                Log.e("ActionDown", "----");
                break;
            //抬起时发布一个3分钟的消息到handler
            case MotionEvent.ACTION_UP:
                Log.e("ActionUp", "----");
                if (!PreferenceUtils.getPrefString(this, ConfigUtil.PASSPORTNAME1, "").equals("")) {
                    uiHandler.sendEmptyMessageDelayed(1, 180000);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 检查两个list中的元素是否完全一样
     */
    public boolean checkList(List<Integer> list1, List<Integer> list2) {
        boolean flag = false;
        if (list1.size() == list2.size()) {
            for (int i = 0; i < list1.size(); i++) {
                if (list1.get(i) != list2.get(i)) {
                    flag = false;
                    return flag;
                }
            }
            flag = true;
        }
        return flag;
    }

    /**
     * Joins ids with commas, so [3,5,7,1] gives 3,5,7,1. Cutting the trailing comma needs at least
     * one entry: on an empty list, substring gets end -1 and throws. Its caller passes list1 only
     * after list1 holds at least four ids.
     */
    public static String list2String(List<Integer> list1) {
        String item = "";
        for (int i = 0; i < list1.size(); i++) {
            item += String.valueOf(list1.get(i)) + ",";
        }
        item = item.substring(0, item.length() - 1);
        return item;
    }

    /**
     * Concatenates ids with no separator. This form goes to the server, while list2String's comma
     * form is kept locally.
     */
    public static String list2String1(List<Integer> list1) {
        String item = "";
        for (int i = 0; i < list1.size(); i++) {
            item += String.valueOf(list1.get(i));
        }
        return item;
    }
    @Override
    protected void onStop() {
        //移除消息
        uiHandler.removeMessages(1);
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        // Reports a state each time the screen closes: the second argument is 1 when the server
        // accepted the gesture, and 0 after cancel, mismatch, refusal or network error. Both the
        // reply and the error handler refresh the main page. The request goes through
        // MyApplication's queue, so its callbacks may run after this activity is gone.
        if (flag) {
            MyStringRequest myStringRequest = new MyStringRequest(ConfigUtil.getChangeFaceState(pid, "1", "1", pkey,pname),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("Response", response);
                            //通知网页改变设置状态
                            MyApplication.mwebview.loadUrl("javascript:_refreshFacePageCallJs()");
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    //通知网页改变设置状态
                    MyApplication.mwebview.loadUrl("javascript:_refreshFacePageCallJs()");
                }
            });
            MyApplication.getHttpQueue().add(myStringRequest);
        } else {
            MyStringRequest myStringRequest = new MyStringRequest(ConfigUtil.getChangeFaceState(pid, "0", "1", pkey,pname),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("Response", response);
                            //通知网页改变设置状态
                            MyApplication.mwebview.loadUrl("javascript:_refreshFacePageCallJs()");
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    //通知网页改变设置状态
                    MyApplication.mwebview.loadUrl("javascript:_refreshFacePageCallJs()");
                }
            });
            MyApplication.getHttpQueue().add(myStringRequest);
        }

        super.onDestroy();
    }
}
