/*
 * Shows download tasks in a RecyclerView and turns button presses into downloader or service
 * calls. For each row, onBindViewHolder and setBind read the FileDownloader status and byte counts
 * for the task, then pick one of the holder's three display states. Pause goes straight to
 * FileDownloader, and install opens the system package installer on the saved file. Start, open
 * and delete become intents to MyDownloadService that carry task_id, url and path. The adapter
 * holds the caller's list itself, so a delete removes the item from that same list.
 */
package com.fenranex.xyapp.MyGameDownload;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.fenranex.xyapp.MyDownloadService;
import com.fenranex.xyapp.R;

import java.io.File;
import java.util.List;

/**
 * Binds download task rows. A row's action button carries its model in the tag; its delete button
 * removes the row at the holder's current position.
 */
public class GameDownloadListAdapter extends RecyclerView.Adapter<TaskItemViewHolder>{

    /**
     * This is the list object the caller passed in, not a copy; removals made here are visible to
     * the caller.
     */
    private List<DownloadTasksModel> mDatas;
    private String TAG="GameDownloadListAdapter";

    private Context mContext;
    private LayoutInflater inflater;

    public GameDownloadListAdapter(Context context, List<DownloadTasksModel> datas) {
        mContext = context;
        mDatas = datas;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(TaskItemViewHolder holder, int position) {


        final DownloadTasksModel m = mDatas.get(position);

        holder.taskActionBtn.setTag(m);
        // The delete listener only checks this tag for null.
        holder.taskActionBtnDelete.setTag(position);
        // A reused view may have been hidden by a delete.
        holder.itemView.setVisibility(View.VISIBLE);

        // Stores the task id and bind position on the holder.
        holder.update(m.getId(), position);

        setBind(holder,m);
    }

    public void setBind(TaskItemViewHolder holder,DownloadTasksModel model){
        final int task_id = model.getId();
        // sofar and total are read once and reused by whichever state branch runs below.
        final int status = FileDownloader.getImpl().getStatus(task_id, model.getPath());
        final long sofar = FileDownloader.getImpl().getSoFar(task_id);
        final long total = FileDownloader.getImpl().getTotal(task_id);

        // The order of tests matters. Active states win even before any file exists. After that, a
        // missing target file and a missing temp file mean "not downloaded" whatever the status
        // says, so a completed task whose apk was removed shows Start again.
        if (status == FileDownloadStatus.pending || status == FileDownloadStatus.started || status == FileDownloadStatus.connected) {
            // down
            Log.i(TAG, "FileDownloadStatus.pending started connected");

            holder.updateDownloading(status, sofar, total);

        } else if (!new File(model.getPath()).exists() &&
                !new File(FileDownloadUtils.getTempPath(model.getPath())).exists()) {
            // not exist file
            holder.updateNotDownloaded(status, 0, 0);

            Log.i(TAG, "FileDownloadStatus.updateNotDownloaded");

        } else if (status == FileDownloadStatus.completed) {
            // complete
            holder.updateDownloaded(task_id);

            Log.i(TAG, "FileDownloadStatus.updateDownloaded");

        } else if (status == FileDownloadStatus.progress) {
            // downloading
            holder.updateDownloading(status, sofar, total);

        } else {
            // not start
            holder.updateNotDownloaded(status, sofar, total);

            Log.i(TAG, "FileDownloadStatus.updateNotDownloaded");
        }

        holder.taskNameTv.setText(model.getName());

        // This runs after the state branch, so any size text set by updateDownloading is cleared,
        // and only tv_percent still shows progress.
        holder.taskProgressTxt.setText("");

        // Glide loads the stored icon string into the row image asynchronously.
        Glide.with(mContext).load(model.getIcon()).into(holder.taskIconIv);
    }

    @Override
    public TaskItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = inflater.inflate(R.layout.item_download_task, parent, false);

        final TaskItemViewHolder holder = new TaskItemViewHolder(item);
        // Every row shares one listener, which finds its model through the button tag set during
        // binding.
        holder.taskActionBtn.setOnClickListener(taskActionOnClickListener);
        holder.taskActionBtnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Object data = v.getTag();
                if (data != null) {
                    // Rows after an earlier delete have moved up, so the holder's position is used.
                    final int position = holder.getAdapterPosition();

                    //remove
                    final DownloadTasksModel m = mDatas.get(position);

                    int task_id=m.getId();

                    //隐藏
                    holder.itemView.setVisibility(View.GONE);

                    // The item is removed from the list before notifyItemRemoved, so getItemCount
                    // already reflects the removal when RecyclerView updates.
                    mDatas.remove(position);
                    notifyItemRemoved(position);

                    //从任务池移除
                    sendSignals(m,"DELETE_DOWNLOAD");
                    Toast.makeText(mContext, "删除成功", Toast.LENGTH_LONG).show();
                }
            }

        });

        return holder;

    }

    public View.OnClickListener taskActionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Log.i(TAG,"action button click step 1");

            final Object tag = v.getTag();
            if (tag != null) {
                Log.i(TAG,"action button click step 2");
                final DownloadTasksModel m = (DownloadTasksModel) tag;

                final int task_id = m.getId();
                // The button text picks the action. The label the holder last set (pause, start,
                // install or open) therefore decides what a press does.
                final CharSequence action = ((TextView) v).getText();

                if (action.equals(v.getResources().getString(R.string.pause))) {
                    // to pause
                    FileDownloader.getImpl().pause(task_id);

                } else if (action.equals(v.getResources().getString(R.string.start))) {
                    // to start
                    sendSignals(m,"START_TASK_ID_DOWNLOAD");

                } else if (action.equals(v.getResources().getString(R.string.delete))) {
                    // deleting is handled by the separate delete button

                } else if (action.equals(v.getResources().getString(R.string.install))) {
                    // to install

                    installApk(mContext,m.getPath());

                } else if (action.equals(v.getResources().getString(R.string.open))) {
                    // open the app

                    sendSignals(m,"OPEN_APP");

                }
            }
        }
    };

    /**
     * path must name the downloaded apk. The installer is started from the adapter's context.
     */
    protected void installApk(final Context context,final String path) {
        File file = new File(path);

        Intent it = new Intent();
        it.setAction(Intent.ACTION_VIEW);

        Uri fu;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fu = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
            it.setDataAndType(fu, "application/vnd.android.package-archive");
            it.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fu = Uri.fromFile(file);
            it.setDataAndType(fu, "application/vnd.android.package-archive");
        }

        context.startActivity(it);

    }

    protected void deleteApk(final Context context,final String path,final int task_id,final DownloadTasksModel m){
        sendSignals(m,"DELETE_DOWNLOAD");
    }

    /**
     * Builds an explicit intent to MyDownloadService, with the action string naming the command
     * and extras for task_id, url and path. startService delivers it to the service's
     * onStartCommand.
     */
    public void sendSignals(final DownloadTasksModel m,final String action){

        int task_id=m.getId();
        Log.i(TAG, "adapter task id=" + task_id + "action= " + action);

        Context context=mContext;

        Intent intent = new Intent();
        intent.setAction(action);

        intent.setClass(context, MyDownloadService.class);
        intent.putExtra("task_id", task_id);

        intent.putExtra("url", m.getUrl());
        intent.putExtra("path", m.getPath());

        context.startService(intent);
    }

}
