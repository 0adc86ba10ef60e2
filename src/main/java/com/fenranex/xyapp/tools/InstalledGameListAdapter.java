/*
 * Feeds a ListView with DownloadTasksModel rows, reusing recycled row views and filling in an icon
 * and a name.
 */
package com.fenranex.xyapp.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenranex.xyapp.MyGameDownload.DownloadTasksModel;
import com.fenranex.xyapp.R;

import java.util.List;

/**
 * One row per installed game of the download list: its icon and name.
 */
public class InstalledGameListAdapter extends BaseAdapter {
    private Context context;
    private List<DownloadTasksModel> list;

    public InstalledGameListAdapter(Context context, List<DownloadTasksModel> list) {
        this.context = context;
        this.list = list;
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
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row view is inflated only when the ListView has none to recycle, and recycled
            // views are refilled below.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_installed_game, parent, false);
        }
        DownloadTasksModel item = list.get(position);

        ImageView img = (ImageView) convertView.findViewById(R.id.game_item_icon);
        String imgUrl = item.getIcon();
        // A null or empty icon starts no Glide load, and the image view is left as it is.
        if (!(imgUrl == null || imgUrl.equals(""))) {
            Glide.with(context).load(imgUrl).crossFade().into(img);
        }

        TextView tv_name = (TextView) convertView.findViewById(R.id.game_item_name);
        // Views are looked up on every call because no holder is kept on the row.
        tv_name.setText(item.getName());
        return convertView;
    }
}
