/*
 * Shows a customer service list of eight placeholder contact rows. It binds them with a
 * SimpleAdapter, then sets the ListView's height to the sum of the rows' measured heights plus
 * dividers, so all rows fit at full size without scrolling inside the list.
 */
package com.fenranex.xyapp;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerServiceActivity extends BackBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_customer_service);
        this.func_close_this(R.id.back_btn);
        this.setTheTitle(R.id.page_title, "客服中心");
        this.setCsListContent();
    }

    public void setCsListContent() {
        ListView lv = (ListView) findViewById(R.id.cs_items);
        List<Map<String, Object>> data = new ArrayList<>();
        int num_items = 8;
        for (int i = 0; i < num_items; i++) {
            Map<String, Object> m = new HashMap<>();
            m.put("contact_item_info", "示例客服QQ " + (1 + i));
            // SimpleAdapter accepts a drawable resource id here and sets it on the ImageView named
            // in the "to" array.
            m.put("contact_item_icon", R.drawable.ic_qq);
            data.add(m);
        }
        SimpleAdapter sa = new SimpleAdapter(this,
                data,
                R.layout.item_contact_qq,
                new String[]{"contact_item_info", "contact_item_icon"},
                new int[]{R.id.contact_item_info, R.id.contact_item_icon});
        lv.setAdapter(sa);
        // Each row is inflated and measured by hand because the list has not been laid out yet at
        // this point.
        int total_h = 0;
        for (int i = 0; i < num_items; i++) {
            View listItem = sa.getView(i, null, lv);
            // measure(0, 0) passes UNSPECIFIED for both axes, so each row reports its natural
            // height.
            listItem.measure(0, 0);
            int item_h = listItem.getMeasuredHeight();
            total_h += item_h;
        }
        // One divider is added per row. Example: 8 rows of 100px with 1px dividers give 808px.
        total_h += lv.getDividerHeight() * sa.getCount();
        ViewGroup.LayoutParams lp = lv.getLayoutParams();
        lp.height = total_h;
        lv.setLayoutParams(lp);
    }
}
