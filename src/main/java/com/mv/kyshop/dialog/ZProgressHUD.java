/*
 * Non-cancellable dialog built in code, with a spinner above a text line. show resets it to the
 * spinner and the uploading text each time. Either dismiss method hides the spinner, swaps in the
 * result text and closes the dialog one second later, so the result stays readable briefly.
 */
package com.mv.kyshop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 上传时的加载框，结束时提示成功或失败
 */
public class ZProgressHUD extends Dialog {
    private final TextView message;
    private final ProgressBar progressBar;

    private ZProgressHUD(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Padding is in raw pixels, not dp.
        layout.setPadding(48, 48, 48, 48);
        progressBar = new ProgressBar(context);
        message = new TextView(context);
        layout.addView(progressBar);
        layout.addView(message);
        setContentView(layout);
        setCancelable(false);
    }

    /**
     * Each call builds a new dialog; nothing is shared between instances.
     */
    public static ZProgressHUD getInstance(Context context) {
        return new ZProgressHUD(context);
    }

    @Override
    public void show() {
        progressBar.setVisibility(ProgressBar.VISIBLE);
        message.setText("上传中...");
        super.show();
    }

    public void dismissWithSuccess() {
        dismissWithText("上传成功");
    }

    public void dismissWithFailure() {
        dismissWithText("上传失败");
    }

    private void dismissWithText(String text) {
        progressBar.setVisibility(ProgressBar.GONE);
        message.setText(text);
        // new Handler() binds to the calling thread's Looper, so the dismiss methods need a thread
        // with a Looper, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 1000);
    }
}
