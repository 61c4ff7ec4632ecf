/*
 * Button that records microphone audio while it is held. DOWN starts a MediaRecorder that writes
 * to a new cache-directory file named by the current time; UP or CANCEL stops and releases it. The
 * recorder and file fields carry state from DOWN to UP. A failed start or stop, a cancel, or a
 * short press deletes the file and shows a toast; otherwise the listener gets the seconds and the
 * path.
 */
package com.mv.kyshop.voice;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.mv.kyshop.util.MyToast;

import java.io.File;

/**
 * 按住录音，松开结束：录音文件在缓存目录，时长不足0.6秒的不回调
 */
public class AudioRecordButton extends Button {
    private static final float MIN_SECONDS = 0.6f;

    public interface AudioFinishRecorderListener {
        void onFinished(float seconds, String filePath);
    }

    private AudioFinishRecorderListener listener;
    private MediaRecorder recorder;
    private File file;

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setText("松开 结束");
                startRecording();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setText("按住 说话");
                boolean recorded = stopRecording();
                // Measured from the DOWN event time, so a 1500 ms hold gives 1.5 s, whenever
                // recording actually began.
                float seconds = (event.getEventTime() - event.getDownTime()) / 1000f;
                // A cancelled gesture is handled like a short one and shows the same toast text.
                if (!recorded || seconds < MIN_SECONDS || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (file != null) {
                        file.delete();
                    }
                    MyToast.initToast(getContext(), "录音时间太短");
                } else if (listener != null) {
                    listener.onFinished(seconds, file.getAbsolutePath());
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void startRecording() {
        // The file name is the current time in milliseconds; the recorder writes an MPEG-4
        // container with AAC audio into it.
        file = new File(getContext().getCacheDir(), System.currentTimeMillis() + ".mp3");
        try {
            recorder = new MediaRecorder();
            // The setters run in the order MediaRecorder requires: source, output format, encoder,
            // output file, then prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // On failure the recorder is dropped, so stopRecording reports false and UP deletes
            // the file.
            recorder = null;
        }
    }

    private boolean stopRecording() {
        if (recorder == null) {
            return false;
        }
        try {
            // stop throws a RuntimeException when no valid audio was captured, as with a very
            // short press; that case returns false.
            recorder.stop();
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            // Release and clearing run on both outcomes, so the next DOWN starts with a fresh
            // recorder.
            recorder.release();
            recorder = null;
        }
    }
}
