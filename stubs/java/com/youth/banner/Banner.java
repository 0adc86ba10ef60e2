// Stand-in for the library com.youth.banner (Banner), written for this project from its callers.
package com.youth.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * An image carousel. After start() it shows the images one at a time through the ImageLoader,
 * moves to the next one every delay, can be swiped left or right, draws one dot per image and
 * reports a tap with the position of the image shown.
 */
public class Banner extends FrameLayout {

    private static final int DEFAULT_DELAY = 2000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Object> mImages = new ArrayList<Object>();
    private final List<ImageView> mPages = new ArrayList<ImageView>();
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;

    private ImageLoader mImageLoader;
    private OnBannerListener mListener;
    private int mDelayTime = DEFAULT_DELAY;
    private int mCurrent = 0;
    private boolean mStarted = false;

    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private boolean mTouching;

    private final Runnable mNextTask = new Runnable() {
        @Override
        public void run() {
            if (mPages.size() > 1) {
                showPage(mCurrent + 1);
            }
            scheduleNext();
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
        setWillNotDraw(false);
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    /**
     * Sets the images to show. The list is copied, so later changes to it need another call.
     */
    public Banner setImages(List<?> images) {
        mImages.clear();
        if (images != null) {
            mImages.addAll(images);
        }
        return this;
    }

    /**
     * Milliseconds each image stays before the next one is shown.
     */
    public Banner setDelayTime(int delayTime) {
        mDelayTime = delayTime > 0 ? delayTime : DEFAULT_DELAY;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Builds one page per image, shows the first one and starts cycling. Calling it again
     * rebuilds the pages from the current images.
     */
    public Banner start() {
        mHandler.removeCallbacks(mNextTask);
        removeAllViews();
        mPages.clear();
        mCurrent = 0;
        if (mImageLoader != null) {
            Context context = getContext();
            for (int i = 0; i < mImages.size(); i++) {
                ImageView page = mImageLoader.createImageView(context);
                addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                mImageLoader.displayImage(context, mImages.get(i), page);
                mPages.add(page);
            }
        }
        showPage(0);
        mStarted = true;
        scheduleNext();
        return this;
    }

    private void scheduleNext() {
        mHandler.removeCallbacks(mNextTask);
        if (mStarted && mPages.size() > 1 && !mTouching && getWindowToken() != null) {
            mHandler.postDelayed(mNextTask, mDelayTime);
        }
    }

    /**
     * Pages switch by toggling visibility, with no sliding animation, unlike the library's Banner,
     * which pages its images through a ViewPager.
     */
    private void showPage(int index) {
        int n = mPages.size();
        if (n == 0) {
            mCurrent = 0;
            return;
        }
        mCurrent = ((index % n) + n) % n;
        for (int i = 0; i < n; i++) {
            mPages.get(i).setVisibility(i == mCurrent ? View.VISIBLE : View.INVISIBLE);
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mNextTask);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The pages are plain image views: every touch goes to the banner itself.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mSwiping = false;
                mTouching = true;
                mHandler.removeCallbacks(mNextTask);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                if (!mSwiping && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mSwiping = true;
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                mTouching = false;
                float dx = event.getX() - mDownX;
                if (mSwiping) {
                    showPage(dx < 0 ? mCurrent + 1 : mCurrent - 1);
                } else if (Math.abs(dx) <= mTouchSlop && Math.abs(event.getY() - mDownY) <= mTouchSlop) {
                    performClick();
                }
                mSwiping = false;
                scheduleNext();
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                mTouching = false;
                mSwiping = false;
                scheduleNext();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (mListener != null && !mPages.isEmpty()) {
            mListener.OnBannerClick(mCurrent);
            return true;
        }
        return handled;
    }

    /**
     * The indicator here is always a centred row of small circles, unlike the library, where
     * setBannerStyle chooses among several indicator styles.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int n = mPages.size();
        if (n < 2) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float radius = 3 * density;
        float gap = 8 * density;
        float total = (n - 1) * gap + n * 2 * radius;
        float x = (getWidth() - total) / 2 + radius;
        float y = getHeight() - 8 * density - radius;
        for (int i = 0; i < n; i++) {
            mDotPaint.setColor(i == mCurrent ? Color.WHITE : 0x88FFFFFF);
            canvas.drawCircle(x, y, radius, mDotPaint);
            x += gap + 2 * radius;
        }
    }
}
