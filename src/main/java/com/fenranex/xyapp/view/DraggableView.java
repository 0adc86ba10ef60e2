package com.fenranex.xyapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Wrapper of the floating customer-service buttons. A finger that moves past the touch slop drags
 * the whole wrapper inside its parent; a tap still reaches the child under it.
 */
public class DraggableView extends LinearLayout {

    private int touchSlop;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private boolean isDragging;

    public DraggableView(Context context) {
        this(context, null);
    }

    public DraggableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getRawX();
                downY = lastY = ev.getRawY();
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getRawX() - downX) > touchSlop || Math.abs(ev.getRawY() - downY) > touchSlop) {
                    isDragging = true;
                }
                break;
        }
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getRawX();
                downY = lastY = ev.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                isDragging = true;
                moveBy(ev.getRawX() - lastX, ev.getRawY() - lastY);
                lastX = ev.getRawX();
                lastY = ev.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Moves the wrapper, keeping it inside its parent. */
    private void moveBy(float dx, float dy) {
        View parent = (View) getParent();
        float x = Math.max(0, Math.min(getX() + dx, parent.getWidth() - getWidth()));
        float y = Math.max(0, Math.min(getY() + dy, parent.getHeight() - getHeight()));
        setTranslationX(x - getLeft());
        setTranslationY(y - getTop());
    }
}
