/*
 * Supplies list rows from a list of home-screen game entries. getView inflates the simple game
 * item layout once per recycled row, keeps its five child views in a ViewHolder stored as the
 * row's tag, then fills icon, name, info text, platform name and benefit text from the entry at
 * that position. Tapping a row starts GameDetailActivity with the entry's id as the "game_id"
 * extra. The caller's list is kept by reference, so count and rows follow whatever it holds when
 * the list redraws.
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
import com.fenranex.xyapp.GameDetailActivity;
import com.fenranex.xyapp.R;
import com.fenranex.xyapp.networkbeans.HomeGamesBean;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class HomePlatformGameListAdapter extends BaseAdapter
{
    /**
     * The empty default is always replaced by the constructor argument; a null argument makes
     * getCount throw a NullPointerException.
     */
    private List<HomeGamesBean.DataBean> list = new ArrayList<>();
    private Context context;
    private int item_layout_id;
    public HomePlatformGameListAdapter(Context context
            ,List<HomeGamesBean.DataBean> list)
    {
        this.context = context;
        this.list = list;
        this.item_layout_id = R.layout.item_home_game_simple;
    }
    @Override
    public int getCount() {
        return this.list.size();
    }
    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomePlatformGameListAdapter.ViewHolder holder;
        if(convertView == null)
        {
            convertView = LayoutInflater.from(this.context).inflate(this.item_layout_id, null);
            holder = new HomePlatformGameListAdapter.ViewHolder(convertView);
            // Storing the holder as the tag lets a recycled row skip the findViewById lookups in
            // the ViewHolder constructor.
            convertView.setTag(holder);
        }
        else
        {
            holder = (HomePlatformGameListAdapter.ViewHolder) convertView.getTag();
        }
        // Final so the click listener can capture it; a new listener is set on every bind, so a
        // recycled row opens the entry it now shows.
        final HomeGamesBean.DataBean item = this.list.get(position);
        //加载游戏图标
        Glide.with(this.context).load(item.getIcon()).crossFade().into(holder.icon);
        //游戏名称
        holder.name.setText(item.getName());
        //游戏九宫格信息
        holder.info_txt.setText(item.getInfo_txt());
        //文字描述
        holder.one_des.setText(item.getPlatform_name());
        //游戏分享代金券描述
        holder.benefit_txt.setText(item.getBenefit_txt());
        //点击整项打开游戏详情
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getId() must be non-null here or the click throws; the id is sent as a string
                // extra.
                String Game_id = item.getId().toString();
                Intent in = new Intent();
                in.setClass(HomePlatformGameListAdapter.this.context, GameDetailActivity.class);
                in.putExtra("game_id", Game_id);
                HomePlatformGameListAdapter.this.context.startActivity(in);
            }
        });
        return convertView;
    }
    class ViewHolder
    {
        RoundedImageView icon;
        TextView name;
        TextView one_des;
        TextView benefit_txt;
        TextView info_txt;
        public ViewHolder(View view)
        {
            icon = (RoundedImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
            one_des = (TextView) view.findViewById(R.id.one_des);
            benefit_txt = (TextView) view.findViewById(R.id.benefit_txt);
            info_txt = (TextView) view.findViewById(R.id.info_txt);
        }
    }
}
