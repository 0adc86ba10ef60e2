/*
 * Lists the locally recorded game download tasks and keeps each row's state current from download
 * broadcasts. In onCreate a receiver is registered for six download actions; each broadcast
 * carries a task id, which is mapped to a list position and, when that row is on screen, to its
 * view holder's update method. The task list is loaded from the database controller and handed to
 * a fresh adapter, both in onCreate and again on every onResume. Extra actions pause all
 * downloads, check free storage, toggle per-row delete buttons, wipe the download folder and
 * database, and install an APK through the static application context.
 */
package com.fenranex.xyapp;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.fenranex.xyapp.MyGameDownload.DownloadTasksManagerDBController;
import com.fenranex.xyapp.MyGameDownload.DownloadTasksModel;
import com.fenranex.xyapp.MyGameDownload.GameDownloadListAdapter;
import com.fenranex.xyapp.MyGameDownload.TaskItemViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A back-button activity whose rows are driven by both database reads and live broadcasts.
 */
public class DownloadActivity extends BackBaseActivity {

    private RecyclerView mRecyclerView;
    private GameDownloadListAdapter mAdapter;
    /**
     * getAllTasks replaces this reference, and the adapter keeps whichever list it was given in
     * initView, so getAllTasks must run before initView for the adapter to show the current tasks.
     */
    List<DownloadTasksModel> tasks_list=new ArrayList<DownloadTasksModel>();
    private DownloadTasksManagerDBController dbc;
    public String LOG_TAG="DownloadActivity";
    /**
     * Set from getApplicationContext in onCreate; installApk depends on it, so it works only after
     * some instance of this activity has been created.
     */
    public static Context context;
    public ProgressDialog myDialog;
    /**
     * Registered in onCreate and unregistered in onDestroy, so broadcasts reach the list only
     * while the activity exists.
     */
    private updateDownloadTaskListReceiver updateDownloadTaskListReceiver;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            myDialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        func_close_this(R.id.back_btn);
        setTheTitle(R.id.page_title, "我的下载");
        context=getApplicationContext();


        TextView tv_del_all=(TextView)findViewById(R.id.del_all_download_file);
        tv_del_all.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                change_item_btn();
            }
        });

        // Each registered action maps, in the receiver's switch, to a progress, finished or
        // not-finished update on the matching row.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GAME_DOWNLOAD_UPDATE_PROGRESS");
        intentFilter.addAction("GAME_DOWNLOAD_SET_PENDING");
        intentFilter.addAction("GAME_DOWNLOAD_SET_CONNECTED");
        intentFilter.addAction("GAME_DOWNLOAD_SET_COMPLETED");
        intentFilter.addAction("GAME_DOWNLOAD_SET_PASUED");
        intentFilter.addAction("GAME_DOWNLOAD_SET_ERROR");
        updateDownloadTaskListReceiver=new updateDownloadTaskListReceiver();
        registerReceiver(updateDownloadTaskListReceiver, intentFilter);

        // Loading before initView means the adapter is built over the database list rather than
        // the empty initial one.
        getAllTasks();
        initView();
        Intent in=getIntent();
        String action=in.getAction();
        Log.i("XYAPPTAG","about to show AppAddedDialog");
        // The tip dialog appears only when the launching intent carries this exact action; a null
        // action skips it.
        if(action!=null && action.equals("showAppAddedDialog")){
            Log.i("XYAPPTAG","show AppAddedDialog");
            SystemClock.sleep(1000);
            showAppAddedDialog();
        }

    }

    /**
     * Pauses every download, reports free external storage, and only above 100 MB toggles the
     * delete button on each row currently laid out.
     */
    public void change_item_btn(){

        FileDownloader.getImpl().pauseAll();
        long rs =getSdRemainSpace();
        Toast.makeText(this, "当前sd卡可用空间"+rs+"MB", Toast.LENGTH_LONG).show();
        // Space is whole megabytes after integer division, so 104,857,599 free bytes gives 99 and
        // takes this branch, while 105,906,176 bytes gives 101 and toggles the buttons.
        if(rs<=100){
            Toast.makeText(this, "当前sd卡可用空间小于100MB", Toast.LENGTH_LONG).show();
        }else{

            int n=mAdapter.getItemCount();
            for(int i=0;i<n;i++){
                // Adapter positions with no laid-out row return null here, so those rows keep
                // their current button state.
                RecyclerView.ViewHolder h=mRecyclerView.findViewHolderForAdapterPosition(i);
                View v= h==null ? null : h.itemView;
                // items scrolled off screen have no view holder
                if(v==null){
                    continue;
                }
                Button tv_btn=(Button) v.findViewById(R.id.task_action_delete_btn);
                // Each visible button flips independently, so rows end up in opposite states if
                // they started that way.
                int current_visibility=tv_btn.getVisibility();
                if(current_visibility==View.GONE){
                    tv_btn.setVisibility(View.VISIBLE);
                }else{
                    tv_btn.setVisibility(View.GONE);
                }

            }
        }

    }

    /**
     * Divides usable bytes by 1024 twice, truncating: 157,286,400 bytes becomes 150.
     */
    private long getSdRemainSpace() {
        File sdcard_filedir = Environment.getExternalStorageDirectory();//得到sdcard的目录作为一个文件对象
        long usableSpace = sdcard_filedir.getUsableSpace();//获取文件目录对象剩余空间
        return  usableSpace/1024/1024;
    }

    public void showAppAddedDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("为确保您的账号安全和游戏体验，建议通过\"APP内部→充值→已安装\"控件打开游戏。");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog=builder.create();
        // Touching outside does not close the tip; the confirm button dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.game_download_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new GameDownloadListAdapter(this, tasks_list);
        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * Creates a new controller on each call and stores it in dbc, which clearAppDbRecords later
     * uses.
     */
    public void getAllTasks(){

        dbc=new DownloadTasksManagerDBController();
        tasks_list=dbc.getAllTasks();
        Log.i(LOG_TAG, "共有"+tasks_list.size()+"个任务保存在数据库中 "+tasks_list.toString());

    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no update arrives for a torn-down list.
        unregisterReceiver(updateDownloadTaskListReceiver);
        super.onDestroy();
    }

    /**
     * On API 24 and above the file is exposed as a content URI from the FileProvider whose
     * authority is the package name plus ".provider", with read permission granted; older versions
     * use a plain file URI.
     */
    public static void installApk(String path) {
        File file = new File(path);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri fu= FileProvider.getUriForFile(context, context.getPackageName()+".provider", file);
            intent.setDataAndType(fu, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else{
            Uri fu = Uri.fromFile(file);
            intent.setDataAndType(fu, "application/vnd.android.package-archive");
        }
        // started from the application context, which has no task of its own
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    class updateDownloadTaskListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if(action!=null){
                // Bundle.getInt returns 0 for any absent key, so a broadcast without progress
                // extras reports zero.
                Bundle bundle = intent.getExtras();
                int sofar = bundle.getInt("sofar");
                int total= bundle.getInt("total");
                int task_id=bundle.getInt("task_id");
                int status= bundle.getInt("status");
                // A task id not in the current list yields -1 and the broadcast is ignored.
                int position=getPositionFromTaskid(task_id);
                if(position>-1){
                    TaskItemViewHolder vh = (TaskItemViewHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
                    // no view holder exists for an item that is not laid out
                    if(vh==null){
                        return;
                    }
                    // Pending, connected and progress updates show the downloading state,
                    // completion switches the row to downloaded, and pause or error show the
                    // not-downloaded state with the last counts.
                    switch (action) {
                        case "GAME_DOWNLOAD_SET_PENDING":
                            vh.updateDownloading(status,sofar,total);
                            break;
                        case "GAME_DOWNLOAD_SET_STARTED":
                            vh.updateDownloading(status,sofar,total);
                            break;
                        case "GAME_DOWNLOAD_SET_CONNECTED":
                            vh.updateDownloading(status,sofar,total);
                            break;
                        case "GAME_DOWNLOAD_SET_COMPLETED":
                            vh.updateDownloaded(task_id);
                            break;
                        case "GAME_DOWNLOAD_UPDATE_PROGRESS":
                            vh.updateDownloading(status,sofar,total);
                            break;
                        case "GAME_DOWNLOAD_SET_PASUED":
                            vh.updateNotDownloaded(status,sofar,total);
                            break;
                        case "GAME_DOWNLOAD_SET_ERROR":
                            vh.updateNotDownloaded(status,sofar,total);
                            break;

                    }
                    Log.i("XYAPPTAG","action= "+action+" task_id="+task_id+" sofar="+sofar+" total="+total);
                }
            }


        }
    }

    public void addTaskToExist(){

    }

    /**
     * Scans the whole list without stopping, so with duplicate ids the last match wins: ids [5, 7,
     * 5] and task 5 give 2.
     */
    public int getPositionFromTaskid(int task_id){
        int result=-1;
        for (int i=0;i<tasks_list.size();i++){
            if(tasks_list.get(i).getId()==task_id){
                result=i;
            }
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("XYAPTAG","download activity resume");
        // Runs after onCreate as well, so the first display loads the tasks and builds the adapter
        // twice; later resumes pick up tasks added elsewhere.
        getAllTasks();
        initView();
    }

    /**
     * Clears the list in place, and because the adapter holds this same list, the notify call
     * shows it empty.
     */
    public void clearAppDbRecords(){
        dbc.deleteAllRecord();
        tasks_list.clear();
        mAdapter.notifyDataSetChanged();
    }


    public void test_delete_all() {

        // Deletes each top-level entry of the default save root; File.delete does not remove a
        // directory that still has contents.
        File file = new File(FileDownloadUtils.getDefaultSaveRootPath());
        File[] files = file.listFiles();
        for (File file1 : files) {
            file1.delete();
            Log.i("XYAPPDELETE","已删除下载文件 name:"+file1.getName() + " path:"+ file1.getPath());
        }

    }

    /**
     * 删除所有下载文件
     */
    public void deleteALLDownloadFile(){


        // Downloads are paused first so no task keeps writing into the folder being emptied.
        FileDownloader.getImpl().pauseAll();

        final String TAG="xyappdel";
        final File file = new File(FileDownloadUtils.getDefaultSaveRootPath());
        if (!file.exists()) {
            Log.w(TAG, String.format("check file files not exists %s", file.getAbsolutePath()));
            return;
        }

        if (!file.isDirectory()) {
            Log.w(TAG, String.format("check file files not directory %s", file.getAbsolutePath()));
            return;
        }

        final File[] files = file.listFiles();
        // An empty task list also stops here, leaving any files on disk and the database
        // untouched.
        if(files==null || tasks_list.size()==0){
            Toast.makeText(getApplicationContext(), "暂无下载文件，无需清理", Toast.LENGTH_LONG).show();
            return;
        }
        for (File file1 : files) {
            file1.delete();

        }

        // Database rows and the list are cleared only after the files are deleted.
        clearAppDbRecords();

        String fp=FileDownloadUtils.getDefaultSaveRootPath();
        // The count is the number of entries listed, not the number actually deleted.
        String msg="清理完毕,共删除了【"+fp+"】文件夹下【"+files.length+"】个文件";
        // Not cancelable, so only one of the two buttons, which just let the dialog close,
        // dismisses it.
        new android.app.AlertDialog.Builder(this)
                .setTitle("系统提示")
                .setCancelable(false)
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton("返回", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                })
                .show();

    }
}
