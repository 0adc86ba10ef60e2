/*
 * Binds home-game beans to horizontal cards that show the name, benefit text and icon, and a tap
 * starts SearchActivity with the game's id. Views are inflated in onCreateViewHolder, looked up
 * once in the ViewHolder and filled on each bind.
 */
package com.fenranex.xyapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenranex.xyapp.R;
import com.fenranex.xyapp.SearchActivity;
import com.fenranex.xyapp.networkbeans.HomeGamesBean;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * Horizontal game cards of the home tab (hot and new games). A card opens SearchActivity with the
 * game's platforms and discounts.
 */
public class RVHorizontalAdapter extends RecyclerView.Adapter<RVHorizontalAdapter.ViewHolder> {
    private Context context;
    /**
     * The adapter holds the caller's list itself, not a copy, so after changing it the caller must
     * notify the adapter.
     */
    private List<HomeGamesBean.DataBean> list;

    public RVHorizontalAdapter(Context context, List<HomeGamesBean.DataBean> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_game_horizontal, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // item is final so the click listener can capture it. A new listener is set on every bind
        // because a recycled holder must open the game it now shows, not the one bound before.
        final HomeGamesBean.DataBean item = list.get(position);
        holder.tv_name.setText(item.getName());
        holder.tv_discount.setText(item.getBenefit_txt());
        Glide.with(context).load(item.getIcon()).crossFade().into(holder.iv_icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.setClass(context, SearchActivity.class);
                // The id travels as a String extra under the key game_id.
                in.putExtra("game_id", item.getId().toString());
                context.startActivity(in);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView iv_icon;
        TextView tv_name;
        TextView tv_discount;

        /**
         * The child views are looked up once per holder, so binding does not search the view tree
         * again.
         */
        public ViewHolder(View view) {
            super(view);
            iv_icon = (RoundedImageView) view.findViewById(R.id.h5_game_item_icon);
            tv_name = (TextView) view.findViewById(R.id.h5_game_item_name);
            tv_discount = (TextView) view.findViewById(R.id.h5_game_item_discount);
        }
    }
}
