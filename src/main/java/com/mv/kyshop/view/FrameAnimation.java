/*
 * SurfaceView that plays resource images as a looping frame animation. start posts a Runnable to a
 * main-thread Handler; the Runnable draws the current frame stretched to the view, advances the
 * index modulo the frame count, and reposts itself after gapTime. stop clears the running flag and
 * removes the pending post. The frame array and the gap are read on each tick, so changing them
 * while running takes effect on the next frame.
 */
package com.mv.kyshop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 逐帧动画：start()与stop()之间每隔gapTime毫秒依次绘制一帧
 */
public class FrameAnimation extends SurfaceView {

    public interface OnFrameFinishedListener {
        void onStart();

        void onStop();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SurfaceHolder holder;
    private int[] bitmapIds = new int[0];
    private int gapTime = 100;
    private int current;
    private boolean running;
    private OnFrameFinishedListener listener;

    private final Runnable drawFrame = new Runnable() {
        @Override
        public void run() {
            // An empty frame array or a cleared running flag ends the loop without reposting.
            if (!running || bitmapIds.length == 0) {
                return;
            }
            drawBitmap(bitmapIds[current]);
            // Wraps around; e.g. with 3 frames the index runs 0, 1, 2, 0.
            current = (current + 1) % bitmapIds.length;
            handler.postDelayed(this, gapTime);
        }
    };

    public FrameAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = getHolder();
    }

    private void drawBitmap(int resId) {
        // lockCanvas yields null before the surface exists; the frame is then skipped, but the
        // index still advances.
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        // Each frame is decoded fresh and recycled after posting, so only one frame bitmap is held
        // at a time.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        // Clearing first stops transparent areas of the new frame from showing the previous one.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
        holder.unlockCanvasAndPost(canvas);
        bitmap.recycle();
    }

    public void setBitmapResoursID(int[] ids) {
        bitmapIds = ids;
    }

    public void setGapTime(int gapTime) {
        this.gapTime = gapTime;
    }

    public void setOnFrameFinisedListener(OnFrameFinishedListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        // Every start restarts from frame 0.
        current = 0;
        if (listener != null) {
            listener.onStart();
        }
        handler.post(drawFrame);
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        handler.removeCallbacks(drawFrame);
        if (listener != null) {
            listener.onStop();
        }
    }
}
