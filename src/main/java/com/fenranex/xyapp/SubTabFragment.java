/*
 * Keeps a set of child fragments in one container and switches between them with hide and show.
 * onActivityCreated builds the children, binds a click on each tab view to its index and selects
 * index 0. setIndexSelected then adds a child the first time it is selected, hides the previous
 * child and recolours the tabs.
 */
package com.fenranex.xyapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A tab of MainActivity that shows its child fragments as sub-tabs, one at a time.
 */
public abstract class SubTabFragment extends Fragment {

    private final int layout;
    private final int content;
    private final int[] tabIds;
    private Fragment[] mFragments;
    private TextView[] tabs;
    /**
     * -1 means nothing is shown yet, so the first selection passes the equality check and skips
     * the hide.
     */
    private int mIndex = -1;

    protected SubTabFragment(int layout, int content, int... tabIds) {
        this.layout = layout;
        this.content = content;
        this.tabIds = tabIds;
    }

    /** One child fragment per sub-tab, in the order of the tab ids. */
    protected abstract Fragment[] createFragments();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFragments = createFragments();
        tabs = new TextView[tabIds.length];
        for (int i = 0; i < tabs.length; i++) {
            final int j = i;
            tabs[i] = (TextView) getView().findViewById(tabIds[i]);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setIndexSelected(j);
                }
            });
        }
        setIndexSelected(0);
    }

    /**
     * Call only after onActivityCreated, since this reads mFragments and tabs. Example: with child
     * 0 shown, tapping tab 1 hides child 0, adds child 1 to the container once, shows it, and
     * paints tab 1 in the accent colour and the other tabs in Text2. Tapping tab 1 again returns
     * at once.
     */
    public void setIndexSelected(int index) {
        if (mIndex == index) {
            return;
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (mIndex >= 0) {
            ft.hide(mFragments[mIndex]);
        }
        if (!mFragments[index].isAdded()) {
            ft.add(content, mFragments[index]);
        }
        ft.show(mFragments[index]);
        ft.commit();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.colorAccent : R.color.Text2));
        }
        mIndex = index;
    }
}
