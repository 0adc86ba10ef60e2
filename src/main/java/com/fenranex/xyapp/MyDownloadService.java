/*
 * Downloads APK files with FileDownloader, broadcasts each task's state, keeps a task record
 * through DownloadTasksManagerDBController, and opens the system installer when a download
 * completes. Each command sent to onStartCommand runs on its own new thread and is dispatched by
 * its intent action to add, open, delete, start or install. onCreate stores the application
 * context in the static field and registers a package receiver through it. onDestroy unregisters
 * that receiver through the same field, so it relies on onCreate having run. Every task started
 * here reports through the single shared listener queueTarget.
 */
package com.fenranex.xyapp;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.WindowManager;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;
import com.fenranex.xyapp.MyGameDownload.DownloadTasksManagerDBController;
import com.fenranex.xyapp.bean.MyDownloadFileInfo;
import com.fenranex.xyapp.tools.ApkUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyDownloadService extends Service {

    /**
     * Application context set in onCreate and used by SetInstallReceiver and onDestroy, so the
     * receiver is registered and unregistered on the same context.
     */
    private static Context context;
    public static final String ACTION_UPDATE = "ACTION_UPDATE_2";
    public static final String ACTION_FINISHED = "ACTION_FINISHED_2";
    public static final String ACTION_START = "ACTION_START_2";
    public static final String ACTION_PAUSE = "ACTION_PAUSE_2";
    private String TAG = "MyDownloadService";
    /**
     * Created in SetInstallReceiver; onDestroy must unregister this exact instance.
     */
    private BroadcastReceiver receiver;

    /**
     * Read only by do_Download, which gives each entry the tag index + 1, so these four URLs are
     * tagged 1 to 4.
     */
    public static String[] BIG_FILE_URLS = {
            "http://down.games.example/sdkgame/fknsg2_150/fknsg2_150_884.apk"
            ,"http://down.games.example/sdkgame/rdzs_g_203/rdzs_g_203.apk"
            , "http://down.games.example/sdkgame/zjgh_j_207/zjgh_j_207.apk"
            , "http://admin.app.example/apk/app_v3_20170421.apk"
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; callers drive the service with startService intents carrying
        // one of the actions handled in onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be assigned before SetInstallReceiver, which registers through this field.
        context = getApplicationContext();
        SetInstallReceiver();
        Log.i(TAG,"download service started");
    }

    /*
    * 所有下载任务共用的监听器，把下载状态以广播发出
    * */
    final FileDownloadListener queueTarget = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Log.i(TAG,"pending  "+task.getUrl());
            // Every callback that broadcasts goes through sendSignals, so receivers tell states
            // apart by action string and read the library's status, id and byte counts from
            // extras.
            sendSignals("GAME_DOWNLOAD_SET_PENDING",task.getStatus(),task.getId(),soFarBytes,totalBytes);
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue,
                int soFarBytes, int totalBytes) {
            Log.i(TAG,"connected  "+task.getUrl());
            sendSignals("GAME_DOWNLOAD_SET_CONNECTED",task.getStatus(),task.getId(),soFarBytes,totalBytes);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Log.i(TAG,"progress " + soFarBytes + " / " +totalBytes+" " +task.getUrl());
            sendSignals("GAME_DOWNLOAD_UPDATE_PROGRESS",task.getStatus(),task.getId(),soFarBytes,totalBytes);
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {
            Log.i(TAG,"blockComplete");
        }

        @Override
        protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes,
                final int soFarBytes) {
            Log.i(TAG,"retry");
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            Log.i(TAG,"completed");
            // The byte counts are sent as 0, 0 here; receivers only learn that the task finished.
            sendSignals("GAME_DOWNLOAD_SET_COMPLETED",task.getStatus(),task.getId(),0,0);
            // getPath is where the library wrote the file; installApk updates the DB and then
            // launches the installer for it.
            installApk(task.getPath());
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Log.i(TAG,"paused  "+task.getUrl());
            // The action string is spelled GAME_DOWNLOAD_SET_PASUED, and receivers must match it
            // exactly.
            sendSignals("GAME_DOWNLOAD_SET_PASUED",task.getStatus(),task.getId(),soFarBytes,totalBytes);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            Log.i(TAG,"error  "+task.getUrl());
            // The Throwable is not forwarded; receivers get only the status and id, with zero
            // sizes.
            sendSignals("GAME_DOWNLOAD_SET_ERROR",task.getStatus(),task.getId(),0,0);
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            Log.i(TAG,"warn  "+task.getUrl());
        }
    };

    /**
     * Set in onDestroy; each worker thread checks it once at the start, so a thread already past
     * the check runs to the end.
     */
    private boolean threadDisable;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Final copy so the anonymous Runnable can read the intent.
        final Intent getin=intent;
        Log.i(TAG,"download service command started");
        // A new thread per command keeps DB and download calls off the main thread; commands may
        // overlap and have no guaranteed order.
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                if(threadDisable){return;}
                // After a START_STICKY restart the system can deliver a null intent, which is
                // ignored here.
                if(getin==null){return;}
                Bundle bundle = getin.getExtras();
                // Every action, even one that needs no data, is dropped when the intent has no
                // extras.
                if(bundle==null){return;}
                String  in_action = getin.getAction();
                if(in_action==null){return;}
                if(in_action.equals("GAME_DOWNLOAD_ADD")){
                    // Missing url or game_name become "", and that empty url still reaches the DB
                    // check and download_one.
                    String url = bundle.getString("url","");
                    String game_name = bundle.getString("game_name","");
                    MyDownloadFileInfo dfi = (MyDownloadFileInfo)bundle.getSerializable("download_info");
                    sendSignalsAdd(game_name,url,dfi);
                    Log.i(TAG,"download game add "+game_name+" "+url);
                }else if(in_action.equals("GAME_DOWNLOAD_PAUSE")){


                }else if(in_action.equals("OPEN_APP")){
                    // task_id defaults to 0 when the extra is absent.
                    int task_id= bundle.getInt("task_id",0);
                    DownloadTasksManagerDBController dbc = new DownloadTasksManagerDBController();
                    final  String pn = dbc.getPnFromTaskid(task_id);
                    ApkUtility au = new ApkUtility(MyDownloadService.this);
                    au.OpenApp(pn);
                } else if(in_action.equals("DELETE_DOWNLOAD"))
                {
                    int task_id= bundle.getInt("task_id",0);
                    // 先停止下载，否则任务会继续写回文件并在完成时请求安装
                    FileDownloader.getImpl().pause(task_id);
                    DownloadTasksManagerDBController dbc = new DownloadTasksManagerDBController();
                    // The DB record is removed before the file, after the pause above.
                    dbc.deleteRecordByTaskid(task_id);
                    String path = bundle.getString("path");
                    ApkUtility au = new ApkUtility(getApplicationContext());
                    au.deleteApk(path);
                    Log.i("XYAPPDOWNLOAD","deleting "+path);
                }else if(in_action.equals("GAME_DOWNLOAD_UPDATE_PROGRESS")){
                }
                else if(in_action.equals("START_TASK_ID_DOWNLOAD")){
                    int task_id = bundle.getInt("task_id",0);
                    final String url = bundle.getString("url");
                    final String path = bundle.getString("path");
                    Log.i(TAG,"about to start download task id "+task_id);
                    // Rebuilds a task from the url and path passed in rather than from the DB,
                    // with up to 100 progress callbacks and the shared listener.
                    final BaseDownloadTask task = FileDownloader.getImpl().create(url)
                            .setPath(path)
                            .setCallbackProgressTimes(100)
                            .setListener(queueTarget);
                    int new_id = task.start();
                    // The id returned by start is only logged; the DB row keeps the incoming
                    // task_id.
                    Log.i(TAG,"incoming_id= "+task_id+" new_id= "+new_id);
                } else if(in_action.equals("INSTALL_TASK_ID_DOWNLOAD")){
                    String path = bundle.getString("path");
                    installApk(path);
                }
            }
        });
        thread.start();
        // Asks the system to recreate the service after it is killed; onStartCommand may then see
        // a null intent, handled above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Raised first so worker threads that have not yet started return without touching the
        // downloader.
        threadDisable=true;
        context.unregisterReceiver(receiver);
        // Pauses every FileDownloader task, not only those started by this instance.
        FileDownloader.getImpl().pauseAll();
        Log.i(TAG,"download service destroyed");
        super.onDestroy();
    }

    /**
     * Sends no broadcast. If the DB marks the URL's app as installed, it opens that package;
     * otherwise it starts a download through download_one.
     */
    public void sendSignalsAdd(final String game_name, final String url, MyDownloadFileInfo dfi) {
        Log.i(TAG,"download game add step before"+game_name+" "+url);

                    DownloadTasksManagerDBController dbc = new DownloadTasksManagerDBController();
                    boolean ins = dbc.checkAppInstalledByUrl(url);
                    if(ins) {
                        ApkUtility au = new ApkUtility(MyDownloadService.this);
                        String pn = dbc.getPnFromUrl(url);
                        au.OpenApp(pn);

                    }
                    else {
                        download_one(game_name, url,dfi);
                    }

                    Log.i(TAG,"download game add step after"+game_name+" "+url);
    }
    /*功能：发射下载状态广播信号
    * */
    public void sendSignals(String action,int status,int task_id,int sofar,int total){
        Intent in = new Intent();
        in.putExtra("task_id",task_id);
        in.putExtra("status",status);
        in.putExtra("sofar",sofar);
        in.putExtra("total",total);
        in.setAction(action);
        sendBroadcast(in);
    }

    //安装apk
    public void installApk( String path) {
        DownloadTasksManagerDBController dbc = new DownloadTasksManagerDBController();
        dbc.UpdatePackageInfo(path);
        do_installApk(getApplicationContext(),path);
    }
    protected void do_installApk(Context context,String path) {
        /*  安装APK
            SDK版本为24以上时，使用FileProvider.getUriForFile(context,packageName + ".provider",file);
            获取到的uri是content://，低于24就是file://
         */
        File file = new File(path);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri fu;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
            // The authority is the app's package name plus ".provider" and must match a
            // FileProvider declared for this app, or getUriForFile throws.
            fu = FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName() + ".provider",file);
            intent.setDataAndType(fu, "application/vnd.android.package-archive");
            // setFlags replaces any flags, and the addFlags below then adds NEW_TASK, so on N and
            // later both flags are set.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fu = Uri.fromFile(file);
            intent.setDataAndType(fu, "application/vnd.android.package-archive");
        }
        // Needed because the installer is started from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts every URL in BIG_FILE_URLS in parallel on the shared listener, with no path set, so
     * the library chooses where each file goes.
     */
    public void do_Download() {
        ///////////////////////////////队列任务///////////////////////////////
        final FileDownloadQueueSet queueSet = new FileDownloadQueueSet(queueTarget);
        final List<BaseDownloadTask> tasks = new ArrayList<>();

        for (int i = 0, size = BIG_FILE_URLS.length; i < size; i++) {
            tasks.add(FileDownloader.getImpl().create(BIG_FILE_URLS[i]).setTag(i + 1));
        }
        queueSet.disableCallbackProgressTimes(); // 由于是队列任务, 这里是我们假设了现在不需要每个任务都回调`progress`, 我们只关系每个任务的状态.
        queueSet.setAutoRetryTimes(1);// 所有任务在下载失败的时候都自动重试1次
        // downloadTogether starts all tasks at once; downloadSequentially would run them one after
        // another.
        queueSet.downloadTogether(tasks);
        ///////////////////////////////队列任务///////////////////////////////
    }



    public void download_one(String name,String url,MyDownloadFileInfo dfi){
        DownloadTasksManagerDBController dbc = new DownloadTasksManagerDBController();
        // A URL already in the DB is only logged, so repeated add commands do not start duplicate
        // tasks.
        if(dbc.UrlAlreadyExist(url)){
            Log.i(TAG,"游戏已经在下载中");
        }
        else{

            // No setPath, so the library's default path is used; getPath below reads it back for
            // the DB.
            BaseDownloadTask task = FileDownloader.getImpl().create(url).setListener(queueTarget);
            task.start();

            int task_id= task.getId();
            String path = task.getPath();
            // The id and path are read after start, so the DB row matches the ids later reported
            // in broadcasts.
            dbc.addTask(task_id,name,url,path,dfi);//DB对下载队列进行缓存
            Log.i(TAG,"add new download, the id is  "+task_id);
        }

    }

    public void SetInstallReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Package broadcasts carry a package: URI, so without this scheme the filter matches none
        // of them.
        intentFilter.addDataScheme("package");
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Strips the 8-character "package:" prefix, so "package:com.a.b" gives "com.a.b".
                String packageName = intent.getDataString().substring(8);
                String ac = intent.getAction();
                if(ac==null){ac="";}
                Log.i(TAG, "from download service receiver just changed package" + packageName+" action is "+ac);
                boolean ac_ok=false;
                // Only ACTION_PACKAGE_ADDED acts; removed and replaced events are just logged.
                if(ac.equals(Intent.ACTION_PACKAGE_ADDED)){ac_ok=true;}
                if(ac_ok) {
                    DownloadTasksManagerDBController dbc = new DownloadTasksManagerDBController();
                    dbc.SetAppInstalled(packageName);
                    boolean exist = dbc.checkPnExist(packageName);
                    // DownloadActivity opens only for packages this app has a record of, not for
                    // every install on the device.
                    if(exist){gotoMyApp();}

                }
            }
        };
        // 注册广播
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * Starts DownloadActivity with the action "showAppAddedDialog"; NEW_TASK is required because a
     * service has no activity task.
     */
    public void gotoMyApp(){
        Intent in = new Intent();
        in.setAction("showAppAddedDialog");
        in.setClass(MyDownloadService.this,DownloadActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(in);
    }
    public void showAppAddedDialog(){
    }
    /**
     * Builds a notice dialog on the application context as a TYPE_SYSTEM_ALERT window, which needs
     * the overlay permission, and shows it after a delay.
     */
    public void showAppAddedDialog2(){

        final AlertDialog.Builder builder = new AlertDialog.Builder(XyappApplication.CONTEXT);
        builder.setTitle("温馨提示");
        builder.setMessage("为确保您的账号安全和游戏体验，建议通过\"APP内部→充值→已安装\"控件打开游戏。");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
        dialog.setCanceledOnTouchOutside(false);
        // The thread only posts; dialog.show runs on the main looper 1000 ms later.
        new Thread() {
            @Override
            public void run() {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                }, 1000);
            }
        }.start();

    }

}
