/*
 * Binds Game records to cells of item_game_horizontal, each showing a rounded icon, name and
 * benefit text. Tapping the icon opens SearchActivity with the game's id. getView inflates a cell
 * only when none is recycled and stores a ViewHolder as its tag. On every call it refills the
 * holder's view references from the cell before binding the Game at that position.
 */
package com.fenranex.xyapp.tools;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenranex.xyapp.R;
import com.fenranex.xyapp.SearchActivity;
import com.fenranex.xyapp.bean.Game;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class HomeHorizontalListAdapter extends BaseAdapter {
    private Context context;

    /**
     * Replaced by the constructor argument, so the list passed in must be non-null and is shared
     * with the caller.
     */
    private List<Game> list = new ArrayList<>();

    private int item_layout_id;

    public HomeHorizontalListAdapter(Context context, List<Game> list){
        this.context = context;
        this.list = list;
        this.item_layout_id = R.layout.item_game_horizontal;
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

        // These lookups run on each bind, so the holder's fields always point into the current
        // convertView.
        holder.iv_icon = (RoundedImageView) convertView.findViewById(R.id.h5_game_item_icon);
        holder.tv_name = (TextView) convertView.findViewById(R.id.h5_game_item_name);
        holder.tv_discount = (TextView) convertView.findViewById(R.id.h5_game_item_discount);


        final Game item = list.get(position);

        holder.tv_name.setText(item.name);
        holder.tv_discount.setText(item.benefit_txt);
        // The icon URL is handed to Glide without a crossfade.
        Glide.with(context).load(item.icon).into(holder.iv_icon);

        // Only the icon is clickable, not the whole cell. The listener is replaced on each bind,
        // so a recycled cell opens the game it now shows.
        holder.iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // item.id must be non-null; it is passed as a string extra under "game_id".
                String Game_id = item.id.toString();
                Intent in = new Intent();
                in.setClass(context, SearchActivity.class);
                in.putExtra("game_id",Game_id);
                context.startActivity(in);
            }
        });


        return convertView;
    }

    class ViewHolder{

        public RoundedImageView iv_icon;
        public TextView tv_name;
        public TextView tv_discount;


    }
}
