// Stand-in for the library com.yuyh.library (BubblePopupWindow), written for this project from
// its callers.
package com.yuyh.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * A popup that shows a view inside a speech bubble next to an anchor view, with the bubble's
 * pointer aimed at the anchor. A tap outside the bubble closes it.
 */
public class BubblePopupWindow extends PopupWindow {

    private final Context mContext;
    private final BubbleLayout mBubble;

    public BubblePopupWindow(Context context) {
        super(context);
        mContext = context;
        mBubble = new BubbleLayout(context);
        setContentView(mBubble);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not focusable: the bubble may appear while an input field has the focus and keyboard.
        setFocusable(false);
        setOutsideTouchable(true);
        setTouchable(true);
        setClippingEnabled(true);
    }

    /**
     * Sets the view shown inside the bubble.
     */
    public void setBubbleView(View view) {
        mBubble.removeAllViews();
        if (view != null) {
            mBubble.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Shows the bubble beside the anchor: above it for Gravity.TOP, below it for Gravity.BOTTOM,
     * to its left for Gravity.LEFT (3) and to its right for Gravity.RIGHT. offset (pixels) moves
     * the bubble along the anchor's side: to the right for TOP/BOTTOM, down for LEFT/RIGHT.
     */
    public void show(View anchor, int gravity, float offset) {
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        int side = sideOf(gravity, anchor);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int margin = mBubble.dp(4);

        int[] loc = new int[2];
        anchor.getLocationInWindow(loc);
        int ax = loc[0];
        int ay = loc[1];
        int aw = anchor.getWidth();
        int ah = anchor.getHeight();
        int off = (int) offset;

        // Beside the anchor: when the asked side has too little room and the other side has
        // more, the bubble goes on the other side.
        int maxWidth = dm.widthPixels - 2 * margin;
        if (side == Gravity.LEFT || side == Gravity.RIGHT) {
            int roomLeft = ax - margin;
            int roomRight = dm.widthPixels - (ax + aw) - margin;
            int minRoom = mBubble.dp(120);
            if (side == Gravity.LEFT && roomLeft < minRoom && roomRight > roomLeft) {
                side = Gravity.RIGHT;
            } else if (side == Gravity.RIGHT && roomRight < minRoom && roomLeft > roomRight) {
                side = Gravity.LEFT;
            }
            maxWidth = Math.max(mBubble.dp(40), side == Gravity.LEFT ? roomLeft : roomRight);
        }
        mBubble.setArrowSide(side);
        mBubble.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
        int w = mBubble.getMeasuredWidth();
        int h = mBubble.getMeasuredHeight();
        if (side == Gravity.TOP && ay - h < 0 && ay + ah + h <= dm.heightPixels) {
            side = Gravity.BOTTOM;
            mBubble.setArrowSide(side);
        } else if (side == Gravity.BOTTOM && ay + ah + h > dm.heightPixels && ay - h >= 0) {
            side = Gravity.TOP;
            mBubble.setArrowSide(side);
        }
        setWidth(w);
        setHeight(h);

        int x;
        int y;
        if (side == Gravity.TOP || side == Gravity.BOTTOM) {
            x = ax + aw / 2 - w / 2 + off;
            x = Math.max(margin, Math.min(x, dm.widthPixels - margin - w));
            y = side == Gravity.TOP ? ay - h : ay + ah;
            mBubble.setArrowPosition(ax + aw / 2 - x);
        } else {
            y = ay + ah / 2 - h / 2 + off;
            y = Math.max(margin, Math.min(y, dm.heightPixels - margin - h));
            x = side == Gravity.LEFT ? ax - w : ax + aw;
            mBubble.setArrowPosition(ay + ah / 2 - y);
        }

        if (isShowing()) {
            update(x, y, w, h);
        } else {
            showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        }
    }

    /** Reduces a gravity to the one side (TOP, BOTTOM, LEFT or RIGHT) the bubble goes on. */
    private static int sideOf(int gravity, View anchor) {
        int g = Gravity.getAbsoluteGravity(gravity, anchor.getLayoutDirection());
        int vertical = g & Gravity.VERTICAL_GRAVITY_MASK;
        int horizontal = g & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (vertical == Gravity.TOP) {
            return Gravity.TOP;
        }
        if (vertical == Gravity.BOTTOM) {
            return Gravity.BOTTOM;
        }
        if (horizontal == Gravity.LEFT) {
            return Gravity.LEFT;
        }
        if (horizontal == Gravity.RIGHT) {
            return Gravity.RIGHT;
        }
        return Gravity.BOTTOM;
    }

    /**
     * Draws the bubble: a rounded box with a small triangle on the side facing the anchor, and
     * keeps its child clear of the triangle with padding.
     */
    private static class BubbleLayout extends FrameLayout {

        private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private final RectF mBox = new RectF();
        private final int mArrowSize;
        private final int mRadius;
        private final int mInnerPadding;
        private int mArrowSide = Gravity.TOP;
        private int mArrowPosition = -1;

        BubbleLayout(Context context) {
            super(context);
            setWillNotDraw(false);
            mArrowSize = dp(8);
            mRadius = dp(6);
            mInnerPadding = dp(8);
            mFill.setStyle(Paint.Style.FILL);
            mFill.setColor(Color.WHITE);
            mStroke.setStyle(Paint.Style.STROKE);
            mStroke.setStrokeWidth(Math.max(1, dp(1)));
            mStroke.setColor(0xFFCCCCCC);
            applyPadding();
        }

        int dp(float value) {
            return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
        }

        /** side: where the bubble sits relative to the anchor; the arrow is on the opposite edge. */
        void setArrowSide(int side) {
            mArrowSide = side;
            applyPadding();
        }

        /** Distance of the arrow tip from the bubble's left (or top) edge. */
        void setArrowPosition(int position) {
            mArrowPosition = position;
            invalidate();
        }

        private void applyPadding() {
            int left = mInnerPadding;
            int top = mInnerPadding;
            int right = mInnerPadding;
            int bottom = mInnerPadding;
            if (mArrowSide == Gravity.TOP) {
                bottom += mArrowSize;
            } else if (mArrowSide == Gravity.BOTTOM) {
                top += mArrowSize;
            } else if (mArrowSide == Gravity.LEFT) {
                right += mArrowSize;
            } else {
                left += mArrowSize;
            }
            setPadding(left, top, right, bottom);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            float half = mStroke.getStrokeWidth() / 2;
            mBox.set(half, half, w - half, h - half);
            if (mArrowSide == Gravity.TOP) {
                mBox.bottom -= mArrowSize;
            } else if (mArrowSide == Gravity.BOTTOM) {
                mBox.top += mArrowSize;
            } else if (mArrowSide == Gravity.LEFT) {
                mBox.right -= mArrowSize;
            } else {
                mBox.left += mArrowSize;
            }
            mPath.reset();
            mPath.addRoundRect(mBox, mRadius, mRadius, Path.Direction.CW);

            boolean horizontalEdge = mArrowSide == Gravity.TOP || mArrowSide == Gravity.BOTTOM;
            float length = horizontalEdge ? w : h;
            float pos = mArrowPosition < 0 ? length / 2 : mArrowPosition;
            float min = mRadius + mArrowSize;
            pos = Math.max(min, Math.min(pos, length - min));

            Path arrow = new Path();
            if (mArrowSide == Gravity.TOP) {
                arrow.moveTo(pos - mArrowSize, mBox.bottom - half);
                arrow.lineTo(pos, h - half);
                arrow.lineTo(pos + mArrowSize, mBox.bottom - half);
            } else if (mArrowSide == Gravity.BOTTOM) {
                arrow.moveTo(pos - mArrowSize, mBox.top + half);
                arrow.lineTo(pos, half);
                arrow.lineTo(pos + mArrowSize, mBox.top + half);
            } else if (mArrowSide == Gravity.LEFT) {
                arrow.moveTo(mBox.right - half, pos - mArrowSize);
                arrow.lineTo(w - half, pos);
                arrow.lineTo(mBox.right - half, pos + mArrowSize);
            } else {
                arrow.moveTo(mBox.left + half, pos - mArrowSize);
                arrow.lineTo(half, pos);
                arrow.lineTo(mBox.left + half, pos + mArrowSize);
            }
            arrow.close();

            canvas.drawPath(mPath, mFill);
            canvas.drawPath(mPath, mStroke);
            canvas.drawPath(arrow, mFill);
            // Only the two outer sides of the triangle get the border line.
            Path edge = new Path();
            if (mArrowSide == Gravity.TOP) {
                edge.moveTo(pos - mArrowSize, mBox.bottom);
                edge.lineTo(pos, h - half);
                edge.lineTo(pos + mArrowSize, mBox.bottom);
            } else if (mArrowSide == Gravity.BOTTOM) {
                edge.moveTo(pos - mArrowSize, mBox.top);
                edge.lineTo(pos, half);
                edge.lineTo(pos + mArrowSize, mBox.top);
            } else if (mArrowSide == Gravity.LEFT) {
                edge.moveTo(mBox.right, pos - mArrowSize);
                edge.lineTo(w - half, pos);
                edge.lineTo(mBox.right, pos + mArrowSize);
            } else {
                edge.moveTo(mBox.left, pos - mArrowSize);
                edge.lineTo(half, pos);
                edge.lineTo(mBox.left, pos + mArrowSize);
            }
            canvas.drawPath(edge, mStroke);
        }
    }
}
