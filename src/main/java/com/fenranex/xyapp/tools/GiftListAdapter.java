/*
 * Binds Gift records to rows of the fixed item_gift layout. Each row shows a name, content, a
 * progress bar of the share already claimed, and a claim button whose text and colors depend on
 * whether the player has claimed it. getView inflates a row only when none is recycled and looks
 * up each child view on every call; the ViewHolder it stores as the tag holds no views.
 */
package com.fenranex.xyapp.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fenranex.xyapp.XyappApplication;
import com.fenranex.xyapp.R;
import com.fenranex.xyapp.bean.Gift;

import java.util.ArrayList;
import java.util.List;

public class GiftListAdapter extends BaseAdapter{
    private Context context;

    private List<Gift> list = new ArrayList<>();

    private int item_layout_id;

    /**
     * Taken from the application singleton in the constructor, so XyappApplication must be
     * initialised before this adapter is built.
     */
    private RequestQueue queue;

    public GiftListAdapter(Context context, List<Gift> list){
        this.context = context;
        this.list = list;
        queue = XyappApplication.getInstance().getRequestQueue();

        item_layout_id = R.layout.item_gift;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;


        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(item_layout_id,null);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        Gift item = list.get(position);
        TextView tv_name = (TextView) convertView.findViewById(R.id.gift_item_name);
        tv_name.setText(item.name);

        TextView tv_content = (TextView) convertView.findViewById(R.id.gift_item_content);
        tv_content.setText(item.content);

        // Multiplying before dividing keeps integer precision: 3 claimed of 8 gives 300 / 8 = 37,
        // whereas 3 / 8 * 100 would give 0. A total_count of 0 makes this division throw
        // ArithmeticException.
        int percent = item.get_count * 100 / item.total_count;
        ProgressBar pb = (ProgressBar) convertView.findViewById(R.id.gift_item_percent);
        pb.setProgress(percent);

        TextView btn = (TextView) convertView.findViewById(R.id.gift_item_get);
        // player_ever_get is compared with the exact string "true", so any other value, "TRUE"
        // included, shows the claimable state; it must be non-null. Both branches set text,
        // background and text color so a recycled row doesn't keep the other state.
        if(item.player_ever_get.equals("true")){
            btn.setText("已领取");
            btn.setBackgroundColor(context.getResources().getColor(R.color.colorGray));
            btn.setTextColor(context.getResources().getColor(R.color.Text2));
        }else{
            btn.setText("领取");
            btn.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
            btn.setTextColor(context.getResources().getColor(R.color.colorWhite));
        }

        return convertView;
    }

    class ViewHolder{

    }
}
