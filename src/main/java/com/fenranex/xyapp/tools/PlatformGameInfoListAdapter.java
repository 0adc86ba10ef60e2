/*
 * Fills list rows from Game beans using a caller-chosen item layout and image view id. The
 * constructor builds a Volley ImageLoader on the application's shared request queue with a
 * BitmapCacheV2 cache. getView inflates a row once and caches only the image view in the holder.
 * It then loads the icon URL through that loader when it is non-empty, and looks up the four text
 * views again on every bind to show name, discount, size line and platform name.
 */
package com.fenranex.xyapp.tools;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.fenranex.xyapp.XyappApplication;
import com.fenranex.xyapp.R;
import com.fenranex.xyapp.bean.Game;

import java.util.ArrayList;
import java.util.List;

public class PlatformGameInfoListAdapter extends BaseAdapter
{
    private List<Game> list = new ArrayList<>();
    private Context context;
    private ImageLoader imageLoader;
    private RequestQueue queue;
    private int item_layout_id;
    /**
     * Must name a NetworkImageView inside item_layout_id, or the cast in getView fails.
     */
    private int item_image_id;
    public PlatformGameInfoListAdapter(Context context,List<Game> list,int item_layout_id,int item_image_id)
    {
        this.context = context;
        this.list = list;
        // Each adapter instance creates its own image loader on the app's request queue.
        queue = XyappApplication.getInstance().getRequestQueue();
        imageLoader = new ImageLoader(queue, new BitmapCacheV2());
        this.item_layout_id = item_layout_id;
        this.item_image_id = item_image_id;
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
        PlatformGameInfoListAdapter.ViewHolder holder;
        if(convertView == null){
            holder=new PlatformGameInfoListAdapter.ViewHolder();
            convertView= LayoutInflater.from(context).inflate(this.item_layout_id,null);
            holder.img = (NetworkImageView) convertView.findViewById(this.item_image_id);
            convertView.setTag(holder);
        }else{
            holder=(PlatformGameInfoListAdapter.ViewHolder)convertView.getTag();
        }
        Game item = this.list.get(position);
        String imgUrl = item.icon;
        // String.valueOf turns a null URL into "null", so the log call always gets a message.
        Log.i("XYAPPTAG", String.valueOf(imgUrl));
        if(imgUrl!=null&&!imgUrl.equals("")) {
            holder.img.setImageUrl(imgUrl, imageLoader);
        }
        TextView name = (TextView)convertView.findViewById(R.id.game_item_name);
        name.setText(item.name);
        TextView discount = (TextView)convertView.findViewById(R.id.game_item_discount);
        // For example, a discount_first of "8" shows as "8折".
        discount.setText(item.discount_first+"折");
        TextView info = (TextView)convertView.findViewById(R.id.game_item_info);
        // The category part is fixed text and only size comes from the item, so a size of "120"
        // shows "角色扮演 | 120M".
        info.setText("角色扮演"+" | "+item.size+"M");
        TextView des = (TextView)convertView.findViewById(R.id.game_item_des);
        des.setText(item.platform_name);
        return convertView;
    }
    class ViewHolder
    {
        NetworkImageView img;
    }
}
