package com.zalrivel.pay.sdk.app.common.view.swipe;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One list row as SwipeMenuListView shows it: the adapter's own row view, with the menu laid out
 * just past its right edge. Scrolling the row left by up to the menu's width slides the content
 * out and the menu in.
 */
class SwipeRowLayout extends ViewGroup {
    private final SwipeMenuListView listView;
    private final SwipeMenu menu;
    private final LinearLayout menuView;
    private View contentView;
    private int position;
    private int offset;

    SwipeRowLayout(Context context, SwipeMenuListView listView, SwipeMenu menu) {
        super(context);
        this.listView = listView;
        this.menu = menu;
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            menuView.addView(createItemView(context, items.get(i), i),
                    new LinearLayout.LayoutParams(items.get(i).getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
        }
        addView(menuView);
    }

    private TextView createItemView(Context context, SwipeMenuItem item, final int index) {
        TextView itemView = new TextView(context);
        itemView.setGravity(Gravity.CENTER);
        itemView.setText(item.getTitle());
        itemView.setTextColor(item.getTitleColor());
        if (item.getTitleSize() > 0) {
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
        }
        if (item.getBackground() != 0) {
            itemView.setBackgroundResource(item.getBackground());
        }
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.onMenuItemClick(SwipeRowLayout.this, index);
            }
        });
        return itemView;
    }

    View getContentView() {
        return contentView;
    }

    void setContentView(View content) {
        if (content == contentView) {
            return;
        }
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = content;
        if (content != null) {
            addView(content, 0);
        }
    }

    SwipeMenu getMenu() {
        return menu;
    }

    int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    int getMenuWidth() {
        return menuView.getMeasuredWidth();
    }

    int getOffset() {
        return offset;
    }

    /**
     * Slides the row left by the given pixels, kept between 0 (closed) and the menu's width.
     */
    void setOffset(int newOffset) {
        offset = Math.max(0, Math.min(newOffset, getMenuWidth()));
        scrollTo(offset, 0);
    }

    boolean isOpen() {
        return offset > 0;
    }

    void open() {
        setOffset(getMenuWidth());
    }

    void close() {
        setOffset(0);
    }

    /**
     * Whether x, in this row's own coordinates, falls on the part of the menu now showing.
     */
    boolean isInMenu(float x) {
        return offset > 0 && x >= getWidth() - offset && x <= getWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        boolean widthKnown = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int height = 0;
        if (contentView != null) {
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            int childHeight = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
            int childWidthSpec = widthKnown
                    ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            contentView.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, childHeight));
            height = contentView.getMeasuredHeight();
            if (!widthKnown) {
                width = contentView.getMeasuredWidth();
            }
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (contentView != null) {
            contentView.layout(0, 0, width, height);
        }
        menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
        if (offset > getMenuWidth()) {
            setOffset(offset);
        }
    }
}
