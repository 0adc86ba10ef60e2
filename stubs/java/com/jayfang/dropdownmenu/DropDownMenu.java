// Stand-in for the library com.jayfang.dropdownmenu (DropDownMenu), written for this project from
// its callers.
package com.jayfang.dropdownmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of menu titles, one per column. Tapping a title opens, under the row, a list of that
 * column's items; picking a row puts its text in the title, closes the list and tells the
 * OnMenuSelectedListener. The titles are built by setmMenuItems.
 */
public class DropDownMenu extends LinearLayout {

    private static final String TAG = "DropDownMenu";

    private int mMenuCount = 0;
    private int mShowCount = 5;
    private boolean mShowCheck = false;
    private boolean mShowDivider = true;
    private int mMenuTitleTextSize = 14;
    private int mMenuTitleTextColor = Color.DKGRAY;
    private int mMenuListTextSize = 14;
    private int mMenuListTextColor = Color.BLACK;
    private int mMenuBackColor = Color.WHITE;
    private int mMenuPressedBackColor = Color.LTGRAY;
    private int mMenuPressedTitleTextColor = Color.BLACK;
    private int mMenuListBackColor = Color.WHITE;
    private int mMenuListSelectorRes = 0;
    private int mCheckIcon = 0;
    private int mUpArrow = 0;
    private int mDownArrow = 0;
    private int mArrowMarginTitle = 6;
    private boolean mIsDebug = false;
    private String[] mDefaultMenuTitle;
    private List<String[]> mMenuItems;
    private OnMenuSelectedListener mListener;

    private final List<TextView> mTitles = new ArrayList<TextView>();
    private final List<ImageView> mArrows = new ArrayList<ImageView>();
    private final List<View> mTitleCells = new ArrayList<View>();
    private int[] mSelectedRows = new int[0];
    private PopupWindow mPopup;
    private int mOpenColumn = -1;
    private int mLastClosedColumn = -1;
    private long mLastClosedTime = 0;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setmMenuCount(int menuCount) {
        mMenuCount = menuCount;
        rebuild();
    }

    /** The most rows the open list shows before it scrolls. */
    public void setmShowCount(int showCount) {
        mShowCount = showCount;
    }

    /** Whether the picked row of a list is marked with the check icon. */
    public void setShowCheck(boolean showCheck) {
        mShowCheck = showCheck;
    }

    /** Title text size in sp. */
    public void setmMenuTitleTextSize(int size) {
        mMenuTitleTextSize = size;
        rebuild();
    }

    public void setmMenuTitleTextColor(int color) {
        mMenuTitleTextColor = color;
        rebuild();
    }

    /** List row text size in sp. */
    public void setmMenuListTextSize(int size) {
        mMenuListTextSize = size;
    }

    public void setmMenuListTextColor(int color) {
        mMenuListTextColor = color;
    }

    /** Background colour of the title row. */
    public void setmMenuBackColor(int color) {
        mMenuBackColor = color;
        rebuild();
    }

    /** Background colour of the title whose list is open. */
    public void setmMenuPressedBackColor(int color) {
        mMenuPressedBackColor = color;
    }

    /** Text colour of the title whose list is open. */
    public void setmMenuPressedTitleTextColor(int color) {
        mMenuPressedTitleTextColor = color;
    }

    /** Drawable resource of the check mark shown on the picked row. */
    public void setmCheckIcon(int resId) {
        mCheckIcon = resId;
    }

    /** Drawable resource of the arrow next to the title whose list is open. */
    public void setmUpArrow(int resId) {
        mUpArrow = resId;
    }

    /** Drawable resource of the arrow next to a closed title. */
    public void setmDownArrow(int resId) {
        mDownArrow = resId;
        rebuild();
    }

    /** The text each title shows before a row of its column is picked. */
    public void setDefaultMenuTitle(String[] titles) {
        mDefaultMenuTitle = titles;
        rebuild();
    }

    /** Whether thin lines separate the titles. */
    public void setShowDivider(boolean showDivider) {
        mShowDivider = showDivider;
        rebuild();
    }

    public void setmMenuListBackColor(int color) {
        mMenuListBackColor = color;
    }

    /** Drawable (or colour) resource used as the list's row selector. */
    public void setmMenuListSelectorRes(int resId) {
        mMenuListSelectorRes = resId;
    }

    /** Space, in dp, between a title and its arrow. */
    public void setmArrowMarginTitle(int margin) {
        mArrowMarginTitle = margin;
        rebuild();
    }

    public void setMenuSelectedListener(OnMenuSelectedListener listener) {
        mListener = listener;
    }

    /** One array of row texts per column, in column order. Builds the titles. */
    public void setmMenuItems(List<String[]> menuItems) {
        mMenuItems = menuItems;
        mSelectedRows = new int[columnCount()];
        for (int i = 0; i < mSelectedRows.length; i++) {
            mSelectedRows[i] = -1;
        }
        rebuild();
    }

    public void setIsDebug(boolean isDebug) {
        mIsDebug = isDebug;
    }

    private int columnCount() {
        if (mMenuItems == null) {
            return 0;
        }
        if (mMenuCount > 0) {
            return Math.min(mMenuCount, mMenuItems.size());
        }
        return mMenuItems.size();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** Rebuilds the title row from the current settings; nothing is built before the items. */
    private void rebuild() {
        if (mMenuItems == null) {
            return;
        }
        closeMenu();
        removeAllViews();
        mTitles.clear();
        mArrows.clear();
        mTitleCells.clear();
        setBackgroundColor(mMenuBackColor);
        int count = columnCount();
        if (mSelectedRows.length != count) {
            int[] rows = new int[count];
            for (int i = 0; i < count; i++) {
                rows[i] = i < mSelectedRows.length ? mSelectedRows[i] : -1;
            }
            mSelectedRows = rows;
        }
        for (int column = 0; column < count; column++) {
            if (column > 0 && mShowDivider) {
                View divider = new View(getContext());
                divider.setBackgroundColor(Color.LTGRAY);
                LayoutParams dlp = new LayoutParams(Math.max(1, dp(0.5f)), LayoutParams.MATCH_PARENT);
                dlp.topMargin = dp(8);
                dlp.bottomMargin = dp(8);
                addView(divider, dlp);
            }
            LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(HORIZONTAL);
            cell.setGravity(Gravity.CENTER);

            TextView title = new TextView(getContext());
            title.setSingleLine(true);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, mMenuTitleTextSize);
            title.setTextColor(mMenuTitleTextColor);
            title.setText(titleText(column));
            cell.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            ImageView arrow = new ImageView(getContext());
            if (mDownArrow != 0) {
                arrow.setImageResource(mDownArrow);
            }
            LayoutParams alp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            alp.leftMargin = dp(mArrowMarginTitle);
            cell.addView(arrow, alp);

            final int col = column;
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOpenColumn == col) {
                        closeMenu();
                    } else if (mLastClosedColumn == col
                            && SystemClock.uptimeMillis() - mLastClosedTime < 400) {
                        // The touch on this title outside the list has just closed it: the tap
                        // only closes, it does not open the list again.
                        mLastClosedColumn = -1;
                    } else {
                        openMenu(col);
                    }
                }
            });
            addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            mTitles.add(title);
            mArrows.add(arrow);
            mTitleCells.add(cell);
        }
    }

    private String titleText(int column) {
        int row = column < mSelectedRows.length ? mSelectedRows[column] : -1;
        String[] items = mMenuItems.get(column);
        if (row >= 0 && items != null && row < items.length) {
            return items[row];
        }
        if (mDefaultMenuTitle != null && column < mDefaultMenuTitle.length) {
            return mDefaultMenuTitle[column];
        }
        return "";
    }

    private void setColumnOpen(int column, boolean open) {
        if (column < 0 || column >= mTitles.size()) {
            return;
        }
        mTitleCells.get(column).setBackgroundColor(open ? mMenuPressedBackColor : Color.TRANSPARENT);
        mTitles.get(column).setTextColor(open ? mMenuPressedTitleTextColor : mMenuTitleTextColor);
        int arrowRes = open ? mUpArrow : mDownArrow;
        if (arrowRes != 0) {
            mArrows.get(column).setImageResource(arrowRes);
        }
    }

    private void openMenu(final int column) {
        closeMenu();
        if (mMenuItems == null || column >= columnCount() || getWindowToken() == null) {
            return;
        }
        final String[] items = mMenuItems.get(column) == null ? new String[0] : mMenuItems.get(column);
        if (mIsDebug) {
            Log.d(TAG, "open column " + column + " with " + items.length + " rows");
        }

        final ListView list = new ListView(getContext());
        list.setBackgroundColor(mMenuListBackColor);
        if (mMenuListSelectorRes != 0) {
            list.setSelector(mMenuListSelectorRes);
        }
        list.setAdapter(new RowAdapter(items, column));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectedRows[column] = position;
                mTitles.get(column).setText(items[position]);
                closeMenu();
                if (mIsDebug) {
                    Log.d(TAG, "selected row " + position + " of column " + column);
                }
                if (mListener != null) {
                    mListener.onSelected(list, position, column);
                }
            }
        });

        int rowHeight = dp(44);
        int shown = Math.min(items.length, mShowCount > 0 ? mShowCount : items.length);
        int height = Math.max(shown, 1) * rowHeight;
        int width = getWidth() > 0 ? getWidth() : ViewGroup.LayoutParams.MATCH_PARENT;
        mPopup = new PopupWindow(list, width, height, true);
        mPopup.setBackgroundDrawable(new ColorDrawable(mMenuListBackColor));
        mPopup.setOutsideTouchable(true);
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mLastClosedColumn = column;
                mLastClosedTime = SystemClock.uptimeMillis();
                setColumnOpen(column, false);
                if (mOpenColumn == column) {
                    mOpenColumn = -1;
                }
            }
        });
        mOpenColumn = column;
        setColumnOpen(column, true);
        mPopup.showAsDropDown(this, 0, 0);
    }

    private void closeMenu() {
        if (mPopup != null) {
            PopupWindow popup = mPopup;
            mPopup = null;
            if (popup.isShowing()) {
                popup.dismiss();
            }
        }
        // Closed on purpose, not by an outside touch: the next tap on any title opens its list.
        mLastClosedColumn = -1;
        if (mOpenColumn >= 0) {
            setColumnOpen(mOpenColumn, false);
            mOpenColumn = -1;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        closeMenu();
        super.onDetachedFromWindow();
    }

    /** Rows of one column's list: the text, and the check icon on the picked row. */
    private class RowAdapter extends BaseAdapter {

        private final String[] mItems;
        private final int mColumn;

        RowAdapter(String[] items, int column) {
            mItems = items;
            mColumn = column;
        }

        @Override
        public int getCount() {
            return mItems.length;
        }

        @Override
        public Object getItem(int position) {
            return mItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row;
            TextView text;
            ImageView check;
            if (convertView instanceof LinearLayout) {
                row = (LinearLayout) convertView;
                text = (TextView) row.getChildAt(0);
                check = (ImageView) row.getChildAt(1);
            } else {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setMinimumHeight(dp(44));
                row.setPadding(dp(16), 0, dp(16), 0);
                text = new TextView(getContext());
                text.setSingleLine(true);
                row.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                check = new ImageView(getContext());
                row.addView(check, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dp(44)));
            }
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, mMenuListTextSize);
            text.setTextColor(mMenuListTextColor);
            text.setText(mItems[position]);
            boolean picked = mShowCheck && mSelectedRows[mColumn] == position;
            if (picked && mCheckIcon != 0) {
                check.setImageResource(mCheckIcon);
                check.setVisibility(View.VISIBLE);
            } else {
                check.setVisibility(View.GONE);
            }
            return row;
        }
    }

}
