/*
 * Shows a centered update prompt built in code, whose Update button starts DownloadApk_Activity
 * with the download URL and save path as extras. The closable flag, set from compelUpdate, gates
 * the overridden dismiss, so a forced update shows only the Update button and stays open until it
 * is pressed. Each showPopw2 call replaces the popupWindow field that the button listeners
 * dismiss.
 */
package com.mv.kyshop.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mv.kyshop.activity.DownloadApk_Activity;

/**
 * 版本更新提示框
 */
public class MyPopupWindow {
    private final Activity activity;
    private PopupWindow popupWindow;
    /**
     * False only while a forced update is on screen, and flipped to true just before the Update
     * button dismisses.
     */
    private boolean closable;

    public MyPopupWindow(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param apkPath      安装包下载地址
     * @param apkFilePath  安装包保存路径
     * @param compelUpdate 是否强制更新：强制更新时不能关闭
     * @param con          服务器返回的强制更新标志
     */
    public void showPopw2(final String apkPath, final String apkFilePath, boolean compelUpdate, String con) {
        closable = !compelUpdate;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(48, 48, 48, 48);
        TextView title = new TextView(activity);
        title.setText(compelUpdate ? "发现新版本，请更新后使用" : "发现新版本，是否更新？");
        title.setTextColor(Color.DKGRAY);
        layout.addView(title);
        Button update = new Button(activity);
        update.setText("立即更新");
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DownloadApk_Activity.class);
                intent.putExtra("downLoadUrl", apkPath);
                intent.putExtra("filepath", apkFilePath);
                activity.startActivity(intent);
                // Must be set before dismiss; otherwise in forced mode the overridden dismiss
                // would ignore the call and the prompt would stay over the download screen.
                closable = true;
                popupWindow.dismiss();
            }
        });
        layout.addView(update);
        if (!compelUpdate) {
            Button later = new Button(activity);
            later.setText("以后再说");
            later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            layout.addView(later);
        }
        // The listeners above read popupWindow only on click, by which time this assignment has
        // run.
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            public void dismiss() {
                if (closable) {  // 返回键和点击外部也走这里
                    super.dismiss();
                }
            }
        };
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(false);
        // Focus lets the window take the back key, so back presses route into the overridden
        // dismiss and are blocked in forced mode.
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
