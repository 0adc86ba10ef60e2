package com.zalrivel.pay.sdk.app.common.view.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows slide left on a horizontal swipe to reveal a menu of buttons on their
 * right. The menu of each row comes from the MenuCreatorListener. Released past half the menu's
 * width a row stays open, otherwise it closes. A tap on a menu button calls the
 * OnMenuItemClickListener; while a row is open, any other touch only closes it.
 */
public class SwipeMenuListView extends ListView {
    private static final int STATE_NONE = 0;
    private static final int STATE_SWIPE = 1;
    private static final int STATE_SCROLL = 2;
    private static final int STATE_BLOCKED = 3;

    private MenuCreatorListener menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private SwipeSwitch swipeSwitch;

    private final int touchSlop;
    private int touchState = STATE_NONE;
    private float downX;
    private float downY;
    private int startOffset;
    private SwipeRowLayout touchRow;
    private SwipeRowLayout openRow;

    public SwipeMenuListView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Rows built after this call get their menus from the creator; set it before the adapter.
     */
    public void setMenuCreator(MenuCreatorListener menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    public void setSwipeSwitch(SwipeSwitch swipeSwitch) {
        this.swipeSwitch = swipeSwitch;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openRow = null;
        touchRow = null;
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter, this));
    }

    SwipeMenu createMenu() {
        SwipeMenu menu = new SwipeMenu();
        if (menuCreator != null) {
            menuCreator.onCreateMenu(menu);
        }
        return menu;
    }

    /**
     * Called by a row when one of its menu buttons is tapped. The row closes unless the listener
     * answers true.
     */
    void onMenuItemClick(SwipeRowLayout row, int index) {
        boolean keepOpen = false;
        if (onMenuItemClickListener != null) {
            keepOpen = onMenuItemClickListener.onMenuItemClick(row.getPosition(), row.getMenu(), index);
        }
        if (!keepOpen) {
            row.close();
            if (openRow == row) {
                openRow = null;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startGesture(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A new gesture: finds the row under the finger. If another row is open, or the finger is not
     * on the open row's menu, the open row closes and the whole gesture is used up by that.
     */
    private void startGesture(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        touchState = STATE_NONE;
        touchRow = rowAt(pointToPosition((int) downX, (int) downY));
        if (openRow != null && !openRow.isOpen()) {
            openRow = null;
        }
        if (openRow != null && (openRow != touchRow || !openRow.isInMenu(downX - openRow.getLeft()))) {
            openRow.close();
            openRow = null;
            touchState = STATE_BLOCKED;
        }
        startOffset = touchRow == null ? 0 : touchRow.getOffset();
    }

    private SwipeRowLayout rowAt(int position) {
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeRowLayout ? (SwipeRowLayout) child : null;
    }

    /**
     * Turns the gesture into a row swipe once the finger has moved more sideways than up or down,
     * past the touch slop, in a direction the row can slide, and the SwipeSwitch does not veto it.
     */
    private boolean checkSwipeStart(MotionEvent ev) {
        if (touchState != STATE_NONE || touchRow == null || touchRow.getMenuWidth() == 0) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dy) > touchSlop && Math.abs(dy) >= Math.abs(dx)) {
            touchState = STATE_SCROLL;
            return false;
        }
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        if (dx > 0 && startOffset == 0) {
            return false;
        }
        if (swipeSwitch != null && swipeSwitch.onSwipe(touchRow.getPosition())) {
            touchState = STATE_SCROLL;
            return false;
        }
        touchState = STATE_SWIPE;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchState == STATE_BLOCKED || touchState == STATE_SWIPE) {
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkSwipeStart(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (touchState == STATE_BLOCKED) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchState = STATE_NONE;
            }
            return true;
        }
        if (touchState == STATE_NONE && action == MotionEvent.ACTION_MOVE && checkSwipeStart(ev)) {
            // The list saw the start of this gesture; a cancel clears its pressed row and tap.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (touchState == STATE_SWIPE) {
            if (action == MotionEvent.ACTION_MOVE) {
                touchRow.setOffset(startOffset + (int) (downX - ev.getX()));
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (action == MotionEvent.ACTION_UP) {
                    touchRow.setOffset(startOffset + (int) (downX - ev.getX()));
                }
                if (touchRow.getOffset() * 2 > touchRow.getMenuWidth()) {
                    touchRow.open();
                    openRow = touchRow;
                } else {
                    touchRow.close();
                    if (openRow == touchRow) {
                        openRow = null;
                    }
                }
                touchState = STATE_NONE;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public interface OnMenuItemClickListener {
        /**
         * @return true to keep the row's menu open, false to close it
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
