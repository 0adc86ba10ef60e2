/*
 * Shows the downloaded games that are still installed on the device. setList reads every stored
 * download task and keeps those whose package name the device reports as installed. It then writes
 * the count into a TextView that belongs to the host activity. showList binds that filtered list
 * to a ListView, sets the list's height to the sum of its rows, and opens the app the user taps.
 * onActivityCreated calls setList before showList, because showList reads installed_list, which
 * setList fills.
 */
package com.fenranex.xyapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenranex.xyapp.MyGameDownload.DownloadTasksManagerDBController;
import com.fenranex.xyapp.MyGameDownload.DownloadTasksModel;
import com.fenranex.xyapp.tools.ApkUtility;
import com.fenranex.xyapp.tools.InstalledGameListAdapter;

import java.util.ArrayList;
import java.util.List;

public class InstalledGameFragment extends Fragment {

    private View the_view;
    private ListView lv;
    private List<DownloadTasksModel> list;
    private List<DownloadTasksModel> installed_list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout_ attributes on the XML root are not turned into
        // LayoutParams here.
        the_view=inflater.inflate(R.layout.fragment_installed_game,null);
        return the_view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because setList looks up a view in the activity
        // and showList uses getView(); both are available once the fragment's view exists.
        setList();
        showList();
    }

    //  查询已安装app列表
    public void setList(){

        DownloadTasksManagerDBController dbc = new DownloadTasksManagerDBController();
        list = dbc.getAllTasks();

        ApkUtility au = new ApkUtility(getActivity());
        installed_list = new ArrayList<>();

        // Keeps the order returned by getAllTasks and checks each task by its package name; for
        // example, three stored tasks with one uninstalled give an installed_list of two.
        for(int i=0;i<list.size();i++){
            DownloadTasksModel tmp = list.get(i);
            String pn = tmp.getPn();
            boolean ins = au.AppIsInstalled(pn);
            if(ins){
                installed_list.add(tmp);
            }
        }
        // 修改显示个数
        TextView game_count = (TextView)getActivity().findViewById(R.id.installed_game_count);
        // The label is the installed count followed by a fixed suffix, so two entries show "2个游戏".
        game_count.setText(installed_list.size()+"个游戏");
    }


    // 显示App列表
    public void showList(){
        lv = (ListView)getView().findViewById(R.id.installed_game_list);
        final InstalledGameListAdapter game_list_adapter = new InstalledGameListAdapter(getContext(),installed_list);

        int num_items = installed_list.size();
        lv.setAdapter(game_list_adapter);

        // set to wrap_content
        int total_h = 0;

        // Measures every row with measure(0, 0), which is an unspecified spec, so each row reports
        // its natural height. The ListView is then given a fixed height equal to all of its rows
        // together.
        for(int i = 0; i < num_items; i++)
        {
            View listItem = game_list_adapter.getView(i, null, lv);
            listItem.measure(0, 0);
            total_h += listItem.getMeasuredHeight();
        }

        // Adds one divider per item; for example, three 100px rows with 2px dividers give 300 + 6
        // = 306.
        total_h += (lv.getDividerHeight() * game_list_adapter.getCount());

        Log.i("XYAPPTAG"," height="+total_h+" total items count="+num_items);

        ViewGroup.LayoutParams lp = lv.getLayoutParams();
        lp.height = total_h;
        lv.setLayoutParams(lp);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("XYAPPTAG","about to open app ");
                // position can index installed_list directly because the adapter was built from
                // that same list.
                String pn =  installed_list.get(position).getPn();
                Log.i("XYAPPTAG","about to open app "+pn);
                ApkUtility au = new ApkUtility(getContext());
                au.OpenApp(pn);
            }
        });
    }
}
