/*
 * Binds Game records to rows of the fixed item_gpg layout, each with a rounded icon, name,
 * discount badge, category-and-size line and platform. getView inflates a row only when none is
 * recycled, keeps the icon view in a ViewHolder stored as the row tag, and looks up the text views
 * on each call. The badge shows the game's benefit text when it has one and otherwise its first
 * discount; its background depends on benefit_type.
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

public class GpgListAdapter extends BaseAdapter {
    private Context context;

    /**
     * Replaced by the constructor argument, so the list passed in must be non-null and is shared
     * with the caller.
     */
    private List<Game> list = new ArrayList<>();

    private int item_layout_id;
    private int item_image_id;

    public GpgListAdapter(Context context, List<Game> list){
        this.context = context;
        this.list = list;
        this.item_layout_id = R.layout.item_gpg;
        this.item_image_id = R.id.game_item_icon;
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

            // The cast requires the game_item_icon view in item_gpg to be a RoundedImageView.
            holder.img = (RoundedImageView) convertView.findViewById(item_image_id);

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

        TextView tv_name = (TextView) convertView.findViewById(R.id.game_item_name);
        tv_name.setText(item.name);

        TextView tv_discount = (TextView) convertView.findViewById(R.id.game_item_discount);
        // benefit_txt must be non-null because equals is called on it. An empty value falls back
        // to the discount, so a discount_first of 3.5 shows "3.5折".
        if(item.benefit_txt.equals("")){
            tv_discount.setText(item.discount_first + "折");
        }else{
            tv_discount.setText(item.benefit_txt);
        }


        TextView tv_info = (TextView) convertView.findViewById(R.id.game_item_info);
        // A category of "RPG" and a size of 120 give "RPG | 120M".
        tv_info.setText(item.category_name + " | " + item.size + "M");

        TextView tv_des = (TextView) convertView.findViewById(R.id.game_item_des);
        tv_des.setText(item.platform_name);

        // benefit_type "2" gets the blue filled background and any other value the default button
        // background. Each branch sets one, so a recycled row never keeps the previous item's
        // background. benefit_type must be non-null.
        if(item.benefit_type.equals("2")){
            tv_discount.setBackgroundResource(R.drawable.btn_bg_blue_fill);
        }else{
            tv_discount.setBackgroundResource(R.drawable.btn_button);
        }

        return convertView;
    }

    class ViewHolder{
        ImageView img;
    }
}
