/*
 * Binds HomeGamesBean.DataBean entries to rows of item_home_game_simple, each showing icon, name,
 * info text, a one-line description and benefit text. Tapping a row opens SearchActivity with the
 * entry's id. The ViewHolder constructor resolves all five child views once, when a row is
 * inflated, so rebinding a recycled row only sets content. Entries are read by position straight
 * from the list given to the constructor.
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
import com.fenranex.xyapp.networkbeans.HomeGamesBean;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class HomeGameListAdapter extends BaseAdapter {
    private Context context;

    /**
     * Replaced by the constructor argument, so the list passed in must be non-null.
     */
    private List<HomeGamesBean.DataBean> list = new ArrayList<>();

    private int item_layout_id;

    public HomeGameListAdapter(Context context, List<HomeGamesBean.DataBean> list){
        this.context = context;
        this.list = list;
        this.item_layout_id = R.layout.item_home_game_simple;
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
            convertView = LayoutInflater.from(context).inflate(item_layout_id,null);

            // Child views are looked up only here; recycled rows reuse them through the tag.
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        final HomeGamesBean.DataBean item = list.get(position);

        Glide.with(context).load(item.getIcon()).crossFade().into(holder.icon);
        holder.name.setText(item.getName());

        holder.info_txt.setText(item.getInfo_txt());
        holder.one_des.setText(item.getOne_des());
        holder.benefit_txt.setText(item.getBenefit_txt());

        // A new listener is set on every bind and replaces the one left from the row's previous
        // entry, so a tap opens the entry now shown. item is final so the anonymous class can
        // capture it.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getId() must be non-null because toString is called on it; the id travels as a
                // string extra under "game_id".
                String Game_id = item.getId().toString();
                Intent in = new Intent();
                in.setClass(context, SearchActivity.class);
                in.putExtra("game_id",Game_id);
                context.startActivity(in);
            }
        });


        return convertView;
    }

    class ViewHolder{

        RoundedImageView icon;
        TextView name;
        TextView info_txt;
        TextView one_des;
        TextView benefit_txt;

        /**
         * Runs once per inflated row, so each lookup here must match an id in
         * item_home_game_simple.
         */
        public ViewHolder(View view){

            icon = (RoundedImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
            one_des = (TextView) view.findViewById(R.id.one_des);
            benefit_txt = (TextView) view.findViewById(R.id.benefit_txt);
            info_txt = (TextView) view.findViewById(R.id.info_txt);

        }

    }
}
