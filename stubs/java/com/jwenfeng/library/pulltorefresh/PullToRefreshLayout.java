// Stand-in for the library com.jwenfeng.library.pulltorefresh (PullToRefreshLayout), written for
// this project from its callers.
package com.jwenfeng.library.pulltorefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Wraps one scrollable child (a list). Pulling down while the child is at its top calls
 * BaseRefreshListener.refresh(); pulling up while it is at its bottom calls loadMore(). The child
 * stays moved aside, showing a header or footer line, until finishRefresh() or finishLoadMore().
 */
public class PullToRefreshLayout extends FrameLayout {

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL_DOWN = 1;
    private static final int STATE_PULL_UP = 2;
    private static final int STATE_REFRESHING = 3;
    private static final int STATE_LOADING = 4;

    /** Finger travel is divided by this to give the child's travel. */
    private static final float DRAG_RATE = 2f;
    private static final long ANIM_DURATION = 200;

    private final TextView mHeader;
    private final TextView mFooter;
    private final int mTriggerDistance;
    private final int mMaxDistance;
    private final int mTouchSlop;

    private BaseRefreshListener mListener;
    private int mState = STATE_IDLE;
    private float mOffset = 0;
    private ValueAnimator mAnimator;

    private float mDownX;
    private float mDownY;
    private float mDragStartY;
    private boolean mDragging;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mTriggerDistance = (int) (60 * density);
        mMaxDistance = mTriggerDistance * 2;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Added before the XML child, so the child is drawn over them.
        mHeader = makeHintView(context);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mTriggerDistance, Gravity.TOP));
        mFooter = makeHintView(context);
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mTriggerDistance, Gravity.BOTTOM));
    }

    /**
     * The header and footer here are plain grey text lines with fixed wording, unlike the
     * library's, whose header and footer views can be swapped with setHeaderView and
     * setFooterView.
     */
    private static TextView makeHintView(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(Color.GRAY);
        tv.setVisibility(View.INVISIBLE);
        return tv;
    }

    public void setRefreshListener(BaseRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Ends a refresh: the header slides away and the list comes back to its place.
     */
    public void finishRefresh() {
        if (mState == STATE_REFRESHING) {
            mHeader.setText("刷新完成");
        }
        mState = STATE_IDLE;
        animateTo(0);
    }

    /**
     * Ends a load-more: the footer slides away and the list comes back to its place.
     */
    public void finishLoadMore() {
        if (mState == STATE_LOADING) {
            mFooter.setText("加载完成");
        }
        mState = STATE_IDLE;
        animateTo(0);
    }

    /** The wrapped child: the first child that is not the header or the footer. */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader && child != mFooter) {
                return child;
            }
        }
        return null;
    }

    private boolean canStartDrag() {
        return isEnabled() && mListener != null && getContent() != null
                && mState != STATE_REFRESHING && mState != STATE_LOADING;
    }

    /**
     * Starts a drag when the move is mostly vertical and the child cannot scroll further that
     * way. Returns true when a drag started.
     */
    private boolean tryStartDrag(float x, float y) {
        float dx = x - mDownX;
        float dy = y - mDownY;
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        View content = getContent();
        if (dy > 0 && !content.canScrollVertically(-1)) {
            mState = STATE_PULL_DOWN;
        } else if (dy < 0 && !content.canScrollVertically(1)) {
            mState = STATE_PULL_UP;
        } else {
            return false;
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mDragging = true;
        mDragStartY = y - mOffset * DRAG_RATE;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canStartDrag()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return mDragging || tryStartDrag(ev.getX(), ev.getY());
            default:
                return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                // Keep receiving the gesture when the child did not take it.
                return canStartDrag();
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    if (!canStartDrag() || !tryStartDrag(ev.getX(), ev.getY())) {
                        return true;
                    }
                }
                onDrag(ev.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    onRelease();
                }
                return true;
            default:
                return true;
        }
    }

    private void onDrag(float y) {
        float offset = (y - mDragStartY) / DRAG_RATE;
        if (mState == STATE_PULL_DOWN) {
            offset = Math.max(0, Math.min(mMaxDistance, offset));
            mHeader.setText(offset >= mTriggerDistance ? "释放立即刷新" : "下拉刷新");
        } else if (mState == STATE_PULL_UP) {
            offset = Math.min(0, Math.max(-mMaxDistance, offset));
            mFooter.setText(-offset >= mTriggerDistance ? "释放立即加载" : "上拉加载更多");
        } else {
            return;
        }
        applyOffset(offset);
    }

    private void onRelease() {
        if (mState == STATE_PULL_DOWN && mOffset >= mTriggerDistance) {
            mState = STATE_REFRESHING;
            mHeader.setText("正在刷新...");
            animateTo(mTriggerDistance);
            mListener.refresh();
        } else if (mState == STATE_PULL_UP && -mOffset >= mTriggerDistance) {
            mState = STATE_LOADING;
            mFooter.setText("正在加载...");
            animateTo(-mTriggerDistance);
            mListener.loadMore();
        } else {
            mState = STATE_IDLE;
            animateTo(0);
        }
    }

    private void animateTo(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (mOffset == target) {
            applyOffset(target);
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        final float end = target;
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled) {
                    applyOffset(end);
                }
            }
        });
        mAnimator.start();
    }

    /** Moves the child by offset pixels (down when positive) and slides the hint views with it. */
    private void applyOffset(float offset) {
        mOffset = offset;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (offset > 0) {
            mHeader.setVisibility(View.VISIBLE);
            mHeader.setTranslationY(offset - mTriggerDistance);
        } else {
            mHeader.setVisibility(View.INVISIBLE);
        }
        if (offset < 0) {
            mFooter.setVisibility(View.VISIBLE);
            mFooter.setTranslationY(offset + mTriggerDistance);
        } else {
            mFooter.setVisibility(View.INVISIBLE);
        }
    }
}
