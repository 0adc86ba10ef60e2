/*
 * Adapter that shows Game objects as information rows. Each row shows the Glide-loaded icon, the
 * name, a discount badge, a category and size line, and a one-line description. The badge text and
 * its background are chosen from the game's benefit fields, and the description falls back to
 * placeholder text. The layout and icon view ids come from the constructor, while the text views
 * use fixed R.id values. Only the icon view is cached in ViewHolder.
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

public class GameInfoListAdapter extends BaseAdapter {

    /**
     * The empty initial list is replaced by the constructor argument, so the adapter reads the
     * caller's list directly.
     */
    private List<Game> list=new ArrayList<>();
    private Context context;
    private int item_layout_id,item_image_id;
    //constructor


    public GameInfoListAdapter(Context c, List<Game> l,int item_layout,int i_image_id){

        this.context=c;
        this.list=l;
        this.item_layout_id=item_layout;
        this.item_image_id=i_image_id;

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
        ViewHolder holder=null;

        if(convertView==null){

            holder=new ViewHolder();

            convertView= LayoutInflater.from(context).inflate(this.item_layout_id,null);
            // The icon view must really be a RoundedImageView for this cast to work. It is stored
            // as an ImageView so Glide can load into it.
            holder.img=(RoundedImageView) convertView.findViewById(this.item_image_id);
            convertView.setTag(holder);

        }else{

            holder=(ViewHolder)convertView.getTag();

        }
        Game item = list.get(position);

        String imgUrl=item.icon;
        Log.i("XYAPPTAG",String.valueOf(imgUrl));
        // The icon is loaded only for a non-null, non-empty URL.
        if(imgUrl!=null && !imgUrl.equals("")) {
            Glide.with(context).load(imgUrl).crossFade().into(holder.img);
        }

        //设置游戏名称
        TextView gname = (TextView)convertView.findViewById(R.id.game_item_name);
        gname.setText(item.name);

        //设置折扣类型
        TextView gdiscount = (TextView)convertView.findViewById(R.id.game_item_discount);
        // The badge shows benefit_txt when it is non-empty; otherwise it shows discount_first plus
        // "折", for example "3折". benefit_txt has to be non-null here because equals is called on
        // it.
        if(item.benefit_txt.equals("")){
            gdiscount.setText(item.discount_first+"折");
        }else{
            gdiscount.setText(item.benefit_txt);
        }


        // benefit_type "2" gets the blue filled background and any other value gets btn_button.
        // Both branches set a background, so a recycled row never keeps the background of the row
        // it showed before.
        if(item.benefit_type.equals("2")){
            gdiscount.setBackgroundResource(R.drawable.btn_bg_blue_fill);
            Log.i("XYAPPMYGAME","game info is "+item.id+" "+item.name+" benefit_type="+item.benefit_type);
        }

        else{
            Log.i("XYAPPMYGAME","game info is "+item.id+" "+item.name);
            gdiscount.setBackgroundResource(R.drawable.btn_button);
        }


       //设置游戏信息
        TextView ginfo = (TextView)convertView.findViewById(R.id.game_item_info);
        // For example, category_name "角色扮演" with size 300 gives "角色扮演 | 300M".
        ginfo.setText(item.category_name+" | "+item.size+"M");

        //设置游戏描述
        TextView gdes = (TextView)convertView.findViewById(R.id.game_item_des);
        // This placeholder is shown when platform_name is null or empty; otherwise the platform
        // name is used as the description.
        String one_des = "一句话描述";
        if(item.platform_name!=null && !item.platform_name.equals("")){
            one_des = item.platform_name;
        }
        gdes.setText(one_des);





        return convertView;

    }

    class ViewHolder{

        ImageView img;


    }


}
