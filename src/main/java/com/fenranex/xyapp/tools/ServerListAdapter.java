/*
 * Fills server-list rows from Game beans with the fixed item_server layout. Each row shows the
 * icon through Glide, then name, one_des, server name, a category and size line, and up time. Only
 * the icon view is cached in the holder; the five text views are found again on every bind. The
 * caller's list is kept by reference, so count and rows follow its current contents.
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
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ServerListAdapter extends BaseAdapter
{
    private List<Game> list = new ArrayList<>();
    private Context context;
    private int item_layout_id;
    private int item_image_id;
    public ServerListAdapter(Context context,List<Game> list)
    {
        this.context = context;
        this.list = list;
        this.item_layout_id = R.layout.item_server;
        // The view under this id must be a RoundedImageView for the cast in getView.
        this.item_image_id = R.id.game_item_icon;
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
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServerListAdapter.ViewHolder holder;
        if(convertView == null){
            holder=new ServerListAdapter.ViewHolder();
            convertView= LayoutInflater.from(context).inflate(this.item_layout_id,null);
            holder.img = (RoundedImageView) convertView.findViewById(this.item_image_id);
            convertView.setTag(holder);
        }else{
            holder=(ServerListAdapter.ViewHolder)convertView.getTag();
        }
        Game item = this.list.get(position);
        String imgUrl = item.icon;
        Log.i("XYAPPTAG", String.valueOf(imgUrl));
        // Glide is started only for a non-null, non-empty URL.
        if(imgUrl!=null&&!imgUrl.equals("")) {
            Glide.with(this.context).load(imgUrl).crossFade().into(holder.img);
        }
        TextView name = (TextView)convertView.findViewById(R.id.game_item_name);
        name.setText(item.name);
        TextView des = (TextView)convertView.findViewById(R.id.game_item_des);
        des.setText(item.one_des);
        TextView server_name = (TextView)convertView.findViewById(R.id.game_item_server_name);
        server_name.setText(item.server_name);
        TextView info = (TextView)convertView.findViewById(R.id.game_item_info);
        // For example, a category_name of "卡牌" with a size of "85" gives "卡牌 | 85M"; a null field
        // prints as "null".
        info.setText(item.category_name+" | "+item.size+"M");
        TextView uptime = (TextView)convertView.findViewById(R.id.game_item_uptime);
        uptime.setText(item.up_time);
        return convertView;
    }
    class ViewHolder
    {
        ImageView img;
    }
}
