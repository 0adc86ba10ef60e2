/*
 * Binds recommended-platform beans to horizontal cards with an icon and a name. A tap starts
 * PlatformGameListActivity with the platform's id and name as extras. Views are inflated once per
 * holder, the two children are found once, and the card is filled and given a listener on every
 * bind.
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
import com.fenranex.xyapp.PlatformGameListActivity;
import com.fenranex.xyapp.R;
import com.fenranex.xyapp.networkbeans.RecommendPlatformBean;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * Horizontal cards of the recommended platforms on the home tab. A card opens that platform's game
 * list.
 */
public class RecommendPlatformHorizontalAdapter extends RecyclerView.Adapter<RecommendPlatformHorizontalAdapter.ViewHolder> {
    private Context context;
    /**
     * The caller's list is kept by reference, so changes to it show only after the adapter is
     * notified.
     */
    private List<RecommendPlatformBean.DataBean> list;

    public RecommendPlatformHorizontalAdapter(Context context, List<RecommendPlatformBean.DataBean> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_platform_horizontal, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final RecommendPlatformBean.DataBean item = list.get(position);
        holder.tv_name.setText(item.getName());
        Glide.with(context).load(item.getIcon()).crossFade().into(holder.iv_icon);
        // The listener is replaced on each bind, so a recycled card opens the platform it now
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.setClass(context, PlatformGameListActivity.class);
                // Both extras are Strings, under the keys platform_id and platform_name.
                in.putExtra("platform_id", item.getId());
                in.putExtra("platform_name", item.getName());
                context.startActivity(in);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, and its size is the number of cards.
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView iv_icon;
        TextView tv_name;

        public ViewHolder(View view) {
            super(view);
            iv_icon = (RoundedImageView) view.findViewById(R.id.platform_item_icon);
            tv_name = (TextView) view.findViewById(R.id.platform_item_name);
        }
    }
}
