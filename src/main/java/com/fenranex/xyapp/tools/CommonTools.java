package com.fenranex.xyapp.tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class CommonTools {
    private Context context;

    public CommonTools(Context context){
        this.context = context;
    }

    /**
     * Makes a ListView inside a scroll view as tall as all its rows plus one divider per row, so it
     * shows every row.
     */
    public void setListViewHeight(ListView lv){
        ListAdapter adapter = lv.getAdapter();
        int total_h = 0;
        for(int i = 0;i < adapter.getCount();i++){
            View listItem = adapter.getView(i, null, lv);
            listItem.measure(0, 0);
            total_h += listItem.getMeasuredHeight();
        }
        total_h += lv.getDividerHeight() * adapter.getCount();
        ViewGroup.LayoutParams lp = lv.getLayoutParams();
        lp.height = total_h;
        lv.setLayoutParams(lp);
    }
}
