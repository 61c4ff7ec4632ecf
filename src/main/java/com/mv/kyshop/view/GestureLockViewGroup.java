/*
 * Custom ViewGroup with nine dot children in a 3x3 grid. It records the order in which a finger
 * passes over the dots and draws connecting lines between them. On finger up it either reports
 * setting mode, or compares the recorded id sequence with the answer array and decrements the
 * remaining tries on a mismatch. Once tries reach zero, touches are consumed and ignored until
 * setUnMatchExceedBoundary restores a positive count.
 */
package com.mv.kyshop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 3×3的手势密码点阵，点的id从左到右、从上到下为1到9
 */
public class GestureLockViewGroup extends ViewGroup {
    private static final int COUNT = 3;
    private static final int COLOR_NORMAL = Color.rgb(200, 200, 200);
    private static final int COLOR_SELECTED = Color.rgb(58, 123, 213);

    public interface OnGestureLockViewListener {
        // 新连上一个点
        void onBlockSelected(Integer cId);

        // 抬起手指时，是否与答案一致
        void onGestureEvent(boolean matched);

        // 不一致的次数超过上限
        void onUnmatchedExceedBoundary();

        // 设置模式下抬起手指
        void onSettingGestureUp();
    }

    /**
     * Ids of the dots joined in the current gesture, in order; each id appears at most once, and
     * the list is compared element by element with answer.
     */
    private final List<Integer> choose = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnGestureLockViewListener listener;
    /**
     * Expected id sequence, e.g. {1, 5, 9} for the diagonal from the top left; it is empty by
     * default, so any non-empty gesture fails until it is set.
     */
    private int[] answer = new int[0];
    /**
     * Mismatches still allowed; decremented only by a failed check, never by setting-mode
     * gestures.
     */
    private int tryTimes = 5;
    private boolean setting;

    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(COLOR_SELECTED);
        linePaint.setStrokeWidth(8);
        setWillNotDraw(false);
        for (int i = 0; i < COUNT * COUNT; i++) {
            View dot = new View(context);
            // Ids 1 to 9 in row-major order tie each dot to the answer values and to the
            // findViewById lookups in dispatchDraw.
            dot.setId(i + 1);
            dot.setBackground(dotDrawable(COLOR_NORMAL));
            addView(dot);
        }
    }

    private static GradientDrawable dotDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        // Each dot is half a cell wide; e.g. a 600 px square gives 200 px cells and 100 px dots.
        int dot = size / COUNT / 2;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(dot, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(dot, MeasureSpec.EXACTLY));
        }
        // The group is always square, sized to the smaller of the two measured dimensions.
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = Math.min(r - l, b - t) / COUNT;
        int dot = cell / 2;
        for (int i = 0; i < getChildCount(); i++) {
            // Centers each dot in its cell; with 200 px cells and 100 px dots, child 4 (id 5) is
            // placed at left 250, top 250.
            int left = (i % COUNT) * cell + (cell - dot) / 2;
            int top = (i / COUNT) * cell + (cell - dot) / 2;
            getChildAt(i).layout(left, top, left + dot, top + dot);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 不一致的次数用完后点阵锁定，直到重新设置允许的次数
        if (tryTimes <= 0) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN clears the previous gesture and then falls through to MOVE, so the dot
                // under the finger is picked up at once.
                reset();
                // fall through
            case MotionEvent.ACTION_MOVE:
                // Hits are tested only against dot bounds, so the gaps between dots select
                // nothing, and passing over a dot already chosen is ignored.
                View child = childAt((int) event.getX(), (int) event.getY());
                if (child != null && !choose.contains(child.getId())) {
                    choose.add(child.getId());
                    child.setBackground(dotDrawable(COLOR_SELECTED));
                    invalidate();
                    if (listener != null) {
                        listener.onBlockSelected(child.getId());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // With no listener, or when no dot was touched, lifting the finger does nothing,
                // so no try is used; the selection stays drawn until the next DOWN or reset.
                if (listener == null || choose.isEmpty()) {
                    break;
                }
                if (setting) {
                    listener.onSettingGestureUp();
                } else {
                    boolean matched = checkAnswer();
                    if (!matched) {
                        tryTimes--;
                    }
                    listener.onGestureEvent(matched);
                    // e.g. with tryTimes 1, a wrong pattern drops it to 0, fires
                    // onGestureEvent(false) and then onUnmatchedExceedBoundary, and every later
                    // touch is ignored.
                    if (tryTimes <= 0) {
                        listener.onUnmatchedExceedBoundary();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    private View childAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Edges are inclusive, so a point on a shared edge goes to the lower index; returns
            // null outside all dots.
            if (x >= child.getLeft() && x <= child.getRight() && y >= child.getTop() && y <= child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    private boolean checkAnswer() {
        // Matches only when the lengths agree and each position holds the same id; the Integer
        // values unbox for the comparison.
        if (answer.length != choose.size()) {
            return false;
        }
        for (int i = 0; i < answer.length; i++) {
            if (answer[i] != choose.get(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Lines are drawn after the children so they appear over the dots, each running from the
        // center of one chosen dot to the next.
        for (int i = 1; i < choose.size(); i++) {
            View from = findViewById(choose.get(i - 1));
            View to = findViewById(choose.get(i));
            canvas.drawLine((from.getLeft() + from.getRight()) / 2f, (from.getTop() + from.getBottom()) / 2f,
                    (to.getLeft() + to.getRight()) / 2f, (to.getTop() + to.getBottom()) / 2f, linePaint);
        }
    }

    /**
     * Public so callers can clear a finished gesture; it leaves tryTimes unchanged.
     */
    public void reset() {
        choose.clear();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackground(dotDrawable(COLOR_NORMAL));
        }
        invalidate();
    }

    public void setSetting(boolean setting) {
        this.setting = setting;
    }

    public void setAnswer(int[] answer) {
        this.answer = answer;
    }

    /**
     * Also acts as the unlock: a positive value re-enables touches after a lockout.
     */
    public void setUnMatchExceedBoundary(int boundary) {
        this.tryTimes = boundary;
    }

    public void setOnGestureLockViewListener(OnGestureLockViewListener listener) {
        this.listener = listener;
    }
}
