/*
 * Checks the server for a newer app version and walks the user through downloading and installing
 * it. doit records the local version and then runs CheckVersionTask on a new thread. That task
 * fetches version JSON, fills the fields through setUpdataInfo and posts a message code to
 * handler. The handler runs on the thread that created this AppInfo and turns UPDATA_CLIENT into
 * the update dialog, whose confirm button calls downLoadApk. downLoadApk downloads on another
 * thread, rejects an APK whose package name or signatures differ from the installed app and passes
 * the rest to installApk; failures come back as toasts.
 */
package com.fenranex.xyapp.tools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.fenranex.xyapp.bean.ServerApi;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

public class AppInfo {
    private Context context;
    private String gild_id;

    /**
     * These hold the remote values filled by setUpdataInfo. url is the download address that
     * downLoadApk passes to getFileFromServer, and des becomes the message of the update dialog.
     */
    private String version_code = "";
    private String version = "";
    private String url = "";
    private String des = "";
    private String update_file_path;
    /**
     * Only the exact string "on" lets a version mismatch open the update dialog. optString leaves
     * it as "" when the key is absent, which counts as off.
     */
    private String update_switch;


    /**
     * show_notice only decides whether the "already latest" toast appears; errors are toasted
     * regardless of it.
     */
    private boolean show_notice = false;// 是否提示当前为最新版本
    /**
     * These are the message codes posted to handler; each one maps to one case in handleMessage.
     */
    public static final int UPDATA_CLIENT=1;
    public static final int GET_UNDATAINFO_ERROR=2;
    public static final int DOWN_ERROR=3;
    public static final int VERSION_MATCH=4;

    private String local_version;
    private String local_version_code;

    public void doit(Context _c,boolean _show_notice){
        show_notice = _show_notice;
        // 获取当前软件版本
        context = _c;
        // If reading the local version fails, local_version_code stays null and is sent as "null"
        // in the query. No remote version_code string equals null, so the mismatch branch runs.
        try {
            getLocalVersionName();
        }catch (Exception e){
            e.printStackTrace();


        }
        // 后台检查服务器版本
        CheckVersionTask cvt=new CheckVersionTask();
        // The check runs off the calling thread because HttpURLConnection blocks; results come
        // back only through handler messages.
        Thread t = new Thread(cvt);
        t.start();

    }

    private String getLocalVersionName() throws Exception  {
        PackageManager packageManager=context.getPackageManager();
        PackageInfo packInfo=packageManager.getPackageInfo(context.getPackageName(), 0);
        local_version=packInfo.versionName;
        local_version_code=String.valueOf(packInfo.versionCode);
        return packInfo.versionName;
    }


    public class CheckVersionTask implements Runnable{

        public void run() {
            try {
                PreferenceUtility pu = new PreferenceUtility(context);
                String gild_id =pu.getGildId();
                // gild_id here comes from PreferenceUtility, not from the field of the same name.
                // The local version code is sent to the server as local_vc.
                String path = ServerApi.getCurrentVersion+"&gild_id="+ gild_id +"&local_vc="+local_version_code;
                //包装成url的对象
                URL url = new URL(path);
                HttpURLConnection conn=(HttpURLConnection) url.openConnection();
                // Only the connect timeout is set, at 5000 ms; reading the response body has no
                // timeout here.
                conn.setConnectTimeout(5000);
                InputStream is= conn.getInputStream();
                setUpdataInfo(is);
                Log.i("XYAPPTAG","request path: "+path+" 比较版本local: "+local_version_code+" remote: "+version_code);
                // Versions are compared as strings, not numbers. For example, a remote "11"
                // against a local "12" still counts as different, and with the switch on it
                // prompts an update.
                if(version_code.equals(local_version_code)){
                    //版本号相同无需升级
                    Log.i("XYAPPTAG","版本号相同无需升级");
                    if(show_notice==true){
                        Log.i("XYAPPTAG","give user notice");
                        Message msg= new Message();
                        msg.what= VERSION_MATCH;
                        handler.sendMessage(msg);
                    }
                }else{
                    if(update_switch.equals("on")){
                        //版本号不同
                        Log.i("XYAPPTAG","版本号不同 ,提示用户升级 ");
                        Message msg= new Message();
                        msg.what= UPDATA_CLIENT;
                        handler.sendMessage(msg);
                    }//开关关了
                    else{
                        if(show_notice==true){
                            Log.i("XYAPPTAG","give user notice");
                            Message msg= new Message();
                            msg.what= VERSION_MATCH;
                            handler.sendMessage(msg);
                        }
                    }

                }



            } catch (Exception e) {
                // Any failure in the check ends up here as GET_UNDATAINFO_ERROR, whether it comes
                // from the network, from JSON parsing or from a missing key.
                Message msg= new Message();
                msg.what=GET_UNDATAINFO_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            }
        }

    }


    public void setUpdataInfo(InputStream is) throws Exception {
        String json_str = this.inputStream2String(is);
        Log.i("XYAPPTAG","update info is "+json_str);
        JSONObject dataobj = new JSONObject(json_str);
        // get() throws JSONException when a key is missing. That makes version_name, url,
        // description and version_code required, while update_switch is optional.
        version=dataobj.get("version_name").toString();
        url=dataobj.get("url").toString();
        des=dataobj.get("description").toString();
        version_code=dataobj.get("version_code").toString();
        update_switch=dataobj.optString("update_switch");
    }


    /**
     * 文件下载
     */
    public File getFileFromServer(String path, ProgressDialog pd) throws Exception{
        Log.i("XYAPPTAG","download apk step 1");

        URL url = new URL(path);
        HttpURLConnection conn =  (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(50000);
        //获取到文件的大小
        pd.setMax(conn.getContentLength()/1000);
        InputStream is = conn.getInputStream();
        String folder = context.getFilesDir().toString();
        update_file_path=  folder+"xyapp_update.apk";

        Log.i("XYAPPTAG","download apk step 1.1 save path is "+update_file_path);
        // The file goes into the app's private files directory and overwrites any earlier
        // xyapp_update.apk.
        File file = new File(folder,"xyapp_update.apk");
        Log.i("XYAPPTAG","download apk step 1.2");
        FileOutputStream fos = new FileOutputStream(file);
        BufferedInputStream bis = new BufferedInputStream(is);
        byte[] buffer = new byte[8192];
        int len ;
        int total=0; 
        Log.i("XYAPPTAG","download apk step 2");
        try {
            while((len =bis.read(buffer))!=-1){
                fos.write(buffer, 0, len);
                total+= len;
                //获取当前下载量
                pd.setProgress(total/1000);
            }
            fos.flush();
            Log.i("XYAPPTAG","download apk finish "+file.getAbsolutePath());
        } finally {
            bis.close();
            is.close();
            fos.close();
            conn.disconnect();
        }

        //修改文件权限
        try
        {
            // chmod 644 makes the file readable by other processes. Its exit status is only
            // logged, and the File setters below run whatever the outcome.
            String command = "chmod 644 " + file.getAbsolutePath();
            Runtime runtime = Runtime.getRuntime();
            Process proc = runtime.exec(command);
            if(proc.waitFor() == 0){
                Log.i("XYAPPTAG","change file permission ok ");
            }else{
                Log.i("XYAPPTAG","change file permission fail ");
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        file.setExecutable(true);
        file.setReadable(true);
        file.setWritable(true);
        return file;
    }







    /*
     * 获取InputStream中的信息
     */
    public static String inputStream2String(InputStream is) throws IOException{
        // Reads one byte at a time. ByteArrayOutputStream.toString decodes the bytes with the
        // platform default charset.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i=-1;
        while((i=is.read())!=-1){
            baos.write(i);
        }
        return baos.toString();
    }

    /*
     * 弹出对话框
     * 通知用户更新
     */
    protected void showUpdataDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("版本升级");
        // The dialog cannot be cancelled and has only a confirm button, so the only way to close
        // it is to start the download.
        builder.setCancelable(false);
        builder.setMessage(des);
        //当点确定按钮时从服务器上下载新的apk然后安装
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.i("XYAPPTAG","下载apk,更新");
                downLoadApk();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /*
     * 从服务器中下载APK
     */
    protected void downLoadApk() {
        final ProgressDialog pd;    //进度条对话框
        // pd is final so the download thread can update and dismiss it. Because it is not
        // cancelable, it stays on screen until that thread finishes.
        pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.show();
        new Thread(){
            @Override
            public void run() {
                try {
                    File file = getFileFromServer(url, pd);
                    // The downloaded APK must have this app's package name and the same signatures
                    // as the installed app. Otherwise it is deleted, and the thrown exception
                    // lands in the catch as DOWN_ERROR.
                    if (!isSignedAsInstalledApp(file)) {
                        file.delete();
                        throw new Exception("update apk does not match installed app signature");
                    }
                    Log.i("XYAPPTAG","get file ok 1");
                    sleep(1000);
                    Log.i("XYAPPTAG","get file ok 2");
                    installApk(file);
                    Log.i("XYAPPTAG","get file ok 3");
                    pd.dismiss(); //结束掉进度条对话框
                } catch (Exception e) {
                    // The progress dialog is dismissed on the failure path too, before DOWN_ERROR
                    // is posted.
                    pd.dismiss();
                    Message msg = new Message();
                    msg.what = DOWN_ERROR;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }}.start();
    }

    //校验apk包名和签名与当前应用一致
    private boolean isSignedAsInstalledApp(File file) throws Exception {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // getPackageArchiveInfo returns null for a file it cannot parse, and an archive with no
        // signatures also fails the check.
        if (archive == null || !context.getPackageName().equals(archive.packageName)
                || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        // Arrays.equals compares element by element in order, so both arrays must hold the same
        // signatures in the same order.
        return Arrays.equals(archive.signatures, installed.signatures);
    }

    //安装apk
    protected void installApk(File file) {
        Log.i("XYAPPTAG","install apk step 1");
        Intent intent = new Intent();
        //执行动作
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Log.i("XYAPPTAG","当前安卓系统的api level "+Build.VERSION.SDK_INT+"android 7.0 api level is 24");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //android 7.0后就得这么写
            // The authority is the application context's package name plus ".provider", the same
            // scheme that ApkUtility.installApk uses.
            Uri fu= FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName()+ ".provider", file);
            intent.setDataAndType(fu, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else{
            Uri fu = Uri.fromFile(file);
            intent.setDataAndType(fu, "application/vnd.android.package-archive");
        }
        Log.i("XYAPPTAG","install apk step 2");
        context.startActivity(intent);
    }

    /**
     * The handler is created during field initialization, so it is bound to the looper of the
     * thread that constructs AppInfo. The background threads post here so that dialogs and toasts
     * are shown on that thread.
     */
    Handler handler= new Handler(){


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATA_CLIENT:
                    showUpdataDialog();
                    break;
                // On a failure the user stays on the screen that asked, with the toast.
                case GET_UNDATAINFO_ERROR:
                    //获取更新信息失败
                    Toast.makeText(context,"获取服务器更新信息失败",Toast.LENGTH_LONG).show();
                    break;
                case DOWN_ERROR:
                    //下载apk失败
                    Toast.makeText(context,"下载新版本失败",Toast.LENGTH_LONG).show();
                    break;
                case VERSION_MATCH:
                    //已是最新版本
                    Toast.makeText(context,"当前已是最新版本",Toast.LENGTH_LONG).show();
                    break;
            }
        }



    };

}
