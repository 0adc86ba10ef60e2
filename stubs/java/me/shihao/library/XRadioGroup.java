// Stand-in for the library me.shihao.library (XRadioGroup), written for this project from its
// callers.
package me.shihao.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A LinearLayout whose RadioButtons, placed at any depth inside it (for example each in a row
 * with an icon and a label), form one group: checking one unchecks the others, and the listener
 * is told the id of the one checked.
 */
public class XRadioGroup extends LinearLayout {

    /**
     * Told when a RadioButton of the group becomes checked.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(XRadioGroup group, int checkedId);
    }

    private OnCheckedChangeListener mListener;
    private int mCheckedId = View.NO_ID;
    private boolean mUpdating = false;

    private final CompoundButton.OnCheckedChangeListener mButtonListener =
            new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mUpdating) {
                return;
            }
            int id = buttonView.getId();
            if (isChecked) {
                mCheckedId = id;
                mUpdating = true;
                uncheckOthers(XRadioGroup.this, buttonView);
                mUpdating = false;
                if (mListener != null) {
                    mListener.onCheckedChanged(XRadioGroup.this, id);
                }
            } else if (id == mCheckedId) {
                mCheckedId = View.NO_ID;
            }
        }
    };

    public XRadioGroup(Context context) {
        super(context);
    }

    public XRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    /**
     * Each direct child arrives with its whole subtree already inflated, so its RadioButtons are
     * joined to the group here.
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        join(child);
    }

    private void join(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            if (button.getId() == View.NO_ID) {
                button.setId(View.generateViewId());
            }
            button.setOnCheckedChangeListener(mButtonListener);
            if (button.isChecked()) {
                if (mCheckedId == View.NO_ID) {
                    mCheckedId = button.getId();
                } else if (mCheckedId != button.getId()) {
                    mUpdating = true;
                    button.setChecked(false);
                    mUpdating = false;
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                join(group.getChildAt(i));
            }
        }
    }

    private void uncheckOthers(View view, CompoundButton keep) {
        if (view instanceof RadioButton) {
            if (view != keep && ((RadioButton) view).isChecked()) {
                ((RadioButton) view).setChecked(false);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                uncheckOthers(group.getChildAt(i), keep);
            }
        }
    }
}
