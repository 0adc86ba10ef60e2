/*
 * Binds a list of Game records to rows showing an icon, name, category-and-size line, platform,
 * preorder count and preorder status label. The caller supplies the row layout and the id of its
 * rounded icon view. getView inflates that layout only when the list offers no recycled row, keeps
 * the icon view in a ViewHolder stored as the row's tag, then fills every field from the Game at
 * the requested position. The caller's list is read directly, so changes to it appear once the
 * list is redrawn.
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

public class GamePreListAdapter extends BaseAdapter {
    private Context context;

    /**
     * The empty list is replaced by the constructor argument, so the list passed in must be
     * non-null and is shared with the caller.
     */
    private List<Game> list = new ArrayList<>();

    private int item_layout_id;
    private int item_image_id;


    public GamePreListAdapter(Context context, List<Game> list, int item_layout_id, int item_image_id){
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
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GamePreListAdapter.ViewHolder holder;


        if (convertView == null) {
            holder = new GamePreListAdapter.ViewHolder();
            // Inflating with a null parent ignores the layout root's own layout params.
            convertView = LayoutInflater.from(context).inflate(item_layout_id,null);

            // The result is cast to RoundedImageView, so item_image_id must name a view of that
            // type inside item_layout_id.
            holder.img = (RoundedImageView) convertView.findViewById(item_image_id);

            convertView.setTag(holder);
        }else {
            holder = (GamePreListAdapter.ViewHolder) convertView.getTag();
        }

        final Game item = list.get(position);

        String imgUrl = item.icon;
        Log.i("XYAPPTAG", String.valueOf(imgUrl));

        // Glide is started only for an icon that is neither null nor empty.
        if(!(imgUrl == null || imgUrl.equals(""))){
            Glide.with(context).load(imgUrl).crossFade().into(holder.img);
        }

        TextView tv_name = (TextView) convertView.findViewById(R.id.game_item_name);
        tv_name.setText(item.name);

        TextView tv_info = (TextView) convertView.findViewById(R.id.game_item_info);
        // A category of "RPG" and a size of 120 give "RPG | 120M".
        tv_info.setText(item.category_name + " | " + item.size + "M");

        TextView tv_des = (TextView) convertView.findViewById(R.id.game_item_time);
        tv_des.setText(item.platform_name);

        TextView tv_orderNum = (TextView) convertView.findViewById(R.id.game_item_preorder_num);
        tv_orderNum.setText(item.preorder_num);

        TextView tv_status = (TextView) convertView.findViewById(R.id.game_item_preorder);
        // Both branches set text, text color and background, so a recycled row never keeps the
        // previous item's look; the two states swap the accent and white colors between text and
        // background.
        if(item.pre_order_status){
            tv_status.setText("已预约");
            tv_status.setTextColor(context.getResources().getColor(R.color.colorAccent));
            tv_status.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
        }else{
            tv_status.setText("预约");
            tv_status.setTextColor(context.getResources().getColor(R.color.colorWhite));
            tv_status.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
        }

        return convertView;
    }

    class ViewHolder{
        ImageView img;
    }
}
