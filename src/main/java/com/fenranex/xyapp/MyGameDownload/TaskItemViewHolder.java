/*
 * Holds the views of one download row and switches them between three states: downloaded, not
 * downloaded and downloading. Each state sets the progress bar, the status text and the action
 * button's label. That label is what the adapter's click listener matches to choose pause, start,
 * install or open. The downloaded state also asks a DownloadTasksManagerDBController whether the
 * task's app is installed.
 */
package com.fenranex.xyapp.MyGameDownload;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.fenranex.xyapp.R;
import com.fenranex.xyapp.XyappApplication;
import com.makeramen.roundedimageview.RoundedImageView;

import java.math.BigDecimal;

public class TaskItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * The task id is set by update on each bind from the adapter.
     */
    public int id;

    public ProgressBar taskPb;
    public Button taskActionBtn;
    public Button taskActionBtnInstall;

    public Button taskActionBtnDelete;


    public TextView taskProgressTxt;
    public TextView tv_percent;
    public TextView taskNameTv;
    public TextView taskStatusTv;
    public RoundedImageView taskIconIv;
    private int position;

    public TaskItemViewHolder(View itemView) {
        super(itemView);
        assignViews();
    }

    private View findViewById(final int id) {
        return itemView.findViewById(id);
    }

    public void update(final int id, final int position) {
        this.id = id;
        this.position = position;
    }

    public void updateDownloaded(final int task_id) {
        // A max of 1 with progress 1 fills the bar without any percentage scale.
        taskPb.setMax(1);
        taskPb.setProgress(1);
        taskStatusTv.setText(R.string.tasks_manager_demo_status_completed);

        // A new controller is built on each call, and each one opens the database through the
        // helper.
        DownloadTasksManagerDBController dbc = new DownloadTasksManagerDBController();
        boolean installed=dbc.checkAppInstalled(task_id);

        if(installed){
            taskActionBtn.setText(R.string.open);
        } else{
            taskActionBtn.setText(R.string.install);
        }

        taskProgressTxt.setText("100%");
        tv_percent.setText("100%");
    }

    public void updateNotDownloaded(final int status, final long sofar, final long total) {
        // A percentage is shown only when both counts are positive; 25 of 100 bytes gives 0.25,
        // shown as 25 on a 0–100 bar. Otherwise the bar is empty with a max of 1.
        if (sofar > 0 && total > 0) {
            final float percent = sofar
                    / (float) total;
            taskPb.setMax(100);
            taskPb.setProgress((int) (percent * 100));
        } else {
            taskPb.setMax(1);
            taskPb.setProgress(0);
        }

        // Only error and paused get their own text; every other status shows "not downloaded". In
        // every case the button label becomes Start.
        switch (status) {
            case FileDownloadStatus.error:
                taskStatusTv.setText(R.string.tasks_manager_demo_status_error);
                break;
            case FileDownloadStatus.paused:
                taskStatusTv.setText(R.string.tasks_manager_demo_status_paused);
                break;
            default:
                taskStatusTv.setText(R.string.tasks_manager_demo_status_not_downloaded);
                break;
        }

        taskActionBtn.setText(R.string.start);
    }

    /**
     * Divides by 1,048,576 and rounds half up to two decimals: 5,242,880 bytes gives 5.0, and
     * 1,572,864 gives 1.5.
     */
    public double getSizeMbFormatTwoDigits(double bytes){
        double mb_prev = bytes / (1024*1024);
        return new BigDecimal(mb_prev).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public void updateDownloading(final int status, final long sofar, final long total) {
        // A total of 0 gives 0 percent, which avoids a NaN or infinite float from dividing by
        // zero.
        final float percent = total == 0 ? 0 : sofar
                / (float) total;


        taskPb.setMax(100);
        taskPb.setProgress((int) (percent * 100));//百分比

        double sofar_mb = getSizeMbFormatTwoDigits(sofar);
        double total_mb = getSizeMbFormatTwoDigits(total);

        //保留两位小数
        float prec_0_100=percent*100;
        // Rounds half up to two decimals; 1 of 3 bytes gives 33.333… and shows as 33.33%.
        double percent_2 = new BigDecimal(prec_0_100).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();

        taskProgressTxt.setText(sofar_mb+ "/" + total_mb+"M ");
        tv_percent.setText(percent_2+"%");

        switch (status) {
            case FileDownloadStatus.pending:
                taskStatusTv.setText(R.string.tasks_manager_demo_status_pending);
                break;
            case FileDownloadStatus.started:
                taskStatusTv.setText(R.string.tasks_manager_demo_status_started);
                break;
            case FileDownloadStatus.connected:
                taskStatusTv.setText(R.string.tasks_manager_demo_status_connected);
                break;
            case FileDownloadStatus.progress:
                taskStatusTv.setText(R.string.tasks_manager_demo_status_progress);
                break;
            default:
                taskStatusTv.setText(
                        XyappApplication.CONTEXT.getString(R.string.tasks_manager_demo_status_downloading, status));
                break;
        }

        // With the Pause label set, the next press makes the adapter call FileDownloader.pause.
        taskActionBtn.setText(R.string.pause);
    }

    private void assignViews() {

        tv_percent = (TextView) findViewById(R.id.percent);
        taskNameTv = (TextView) findViewById(R.id.task_name_tv);
        taskStatusTv = (TextView) findViewById(R.id.task_status_tv);

       this.taskPb = (ProgressBar) findViewById(R.id.task_pb);
        this.taskActionBtn = (Button) findViewById(R.id.task_action_btn);
        this.taskProgressTxt = (TextView) findViewById(R.id.task_progress_txt);

        //添加下载控制
        this.taskActionBtnInstall = (Button) findViewById(R.id.task_action_install_btn);
        this.taskActionBtnDelete = (Button) findViewById(R.id.task_action_delete_btn);

        this.taskIconIv = (RoundedImageView) findViewById(R.id.task_icon);
    }


}
