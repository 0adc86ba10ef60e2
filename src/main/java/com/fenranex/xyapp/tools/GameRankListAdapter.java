/*
 * Binds Game records to ranking rows showing rank, icon, name, discount, category-and-size line,
 * platform and download count. The caller passes the row layout and the icon view id. getView
 * inflates a row only when no recycled view is given and keeps the icon view in a ViewHolder
 * attached as the row tag. It then looks up and fills the remaining views on every call, reading
 * items by position straight from the caller's list.
 */
package com.fenranex.xyapp.tools;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenranex.xyapp.R;
import com.fenranex.xyapp.bean.Game;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏排行
 */
public class GameRankListAdapter extends BaseAdapter {
    private Context context;

    /**
     * Replaced by the constructor argument, so the list passed in must be non-null and stays
     * shared with the caller.
     */
    private List<Game> list = new ArrayList<>();

    private int item_layout_id;
    private int item_image_id;

    public GameRankListAdapter(Context context, List<Game> list, int item_layout_id, int item_image_id){
        this.context = context;
        this.list = list;
        this.item_layout_id = item_layout_id;
        this.item_image_id = item_image_id;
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

            // item_image_id must name an ImageView inside item_layout_id, or this cast throws.
            holder.img = (ImageView) convertView.findViewById(item_image_id);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Game item = list.get(position);

        String imgUrl = item.icon;
        Log.i("XYAPPTAG", String.valueOf(imgUrl));

        // A null or empty icon skips the image load.
        if(!(imgUrl == null || imgUrl.equals(""))){
            Glide.with(context).load(imgUrl).crossFade().into(holder.img);
        }

        TextView tv_rank = (TextView) convertView.findViewById(R.id.game_item_rank);
        tv_rank.setText(item.rank);
        // The rank and download-count views are made visible on every bind, so they show even if
        // the layout starts them hidden.
        tv_rank.setVisibility(View.VISIBLE);

        TextView tv_name = (TextView) convertView.findViewById(R.id.game_item_name);
        tv_name.setText(item.name);

        TextView tv_discount = (TextView) convertView.findViewById(R.id.game_item_discount);
        // A discount_first of 3.5 shows as "3.5折".
        tv_discount.setText(item.discount_first + "折");

        TextView tv_info = (TextView) convertView.findViewById(R.id.game_item_info);
        // A category of "RPG" and a size of 120 give "RPG | 120M".
        tv_info.setText(item.category_name + " | " + item.size + "M");

        TextView tv_des = (TextView) convertView.findViewById(R.id.game_item_des);
        tv_des.setText(item.platform_name);

        TextView tv_downloads = (TextView) convertView.findViewById(R.id.game_item_dc);
        tv_downloads.setVisibility(View.VISIBLE);
        tv_downloads.setText(item.download_count);

        return convertView;
    }

    class ViewHolder{
        ImageView img;

    }
}
