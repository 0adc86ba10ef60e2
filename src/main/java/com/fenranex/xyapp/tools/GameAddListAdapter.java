/*
 * Adapter that shows Game objects as rows in an "add game" list. Each row shows the icon loaded
 * through Glide, the name, a size line, the platform name, the top discount and an add button
 * styled by whether the game is already the user's. The layout and icon view ids come from the
 * constructor, while the text views use fixed R.id values, so the layout passed in must contain
 * all of them. Only the icon view is cached in ViewHolder; the text views are looked up again on
 * every getView.
 */
package com.fenranex.xyapp.tools;

import android.content.Context;
import android.support.v4.content.ContextCompat;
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

public class GameAddListAdapter extends BaseAdapter {

    /**
     * The empty initial list is replaced by the constructor argument, so the adapter reads the
     * caller's list directly. Changes to that list show up after notifyDataSetChanged.
     */
    private List<Game> list=new ArrayList<>();
    private Context context;
    private int item_layout_id,item_image_id;
    //constructor


    public GameAddListAdapter(Context c, List<Game> l,int item_layout,int i_image_id){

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

        // The row id is simply the position.
        return position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;

        if(convertView==null){

            holder=new ViewHolder();

            // The row is inflated with no parent, so it is created without parent layout params.
            convertView= LayoutInflater.from(context).inflate(this.item_layout_id,null);
            holder.img=(ImageView)convertView.findViewById(this.item_image_id);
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

       //设置游戏信息
        TextView ginfo = (TextView)convertView.findViewById(R.id.game_item_info);
        // The category text is fixed, and the size is shown in M; for example, size 120 gives
        // "角色扮演 | 120M".
        ginfo.setText("角色扮演"+" | "+item.size+"M");

        //设置游戏平台
        TextView gp = (TextView)convertView.findViewById(R.id.game_item_time);
        gp.setText(item.platform_name);
        //设置游戏最高优惠
        TextView gdct = (TextView)convertView.findViewById(R.id.game_item_discount_top);
        // The discount is shown as the raw value plus "折"; for example, discount_first 5.5 gives
        // "5.5折".
        gdct.setText(item.discount_first+"折");

        //设置pre order
        TextView add_btn = (TextView)convertView.findViewById(R.id.game_item_preorder);

        //根据是否已添加设置按钮样式
        if (item.is_mine.equals("yes")){
            add_btn.setText("已添加");
            add_btn.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            add_btn.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
        }else {
            add_btn.setText("添加");
            add_btn.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            add_btn.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
        }




        return convertView;

    }

    class ViewHolder{

        ImageView img;


    }


}
