/*
 * Wraps PackageManager and file operations for downloaded APKs around one stored Context. It reads
 * package info from an archive path, deletes the archive along with its ".temp" companion, and
 * lists, checks and launches installed packages by name. It also starts the system installer.
 * getPackageName builds on getInfo, and AppIsInstalled builds on GetAllInstalledAppList.
 * installApk first records the archive in the download database and then fires an ACTION_VIEW
 * intent.
 */
package com.fenranex.xyapp.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.fenranex.xyapp.MyGameDownload.DownloadTasksManagerDBController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApkUtility {
    private Context context;
    public ApkUtility(Context _c){
        this.context = _c;
    }

    /**
     * 根据apk文件的路径，获取ApplicationInfo结构体，错误或者不能解析，将返回null
     * @param apkpath
     * @return
     */
    public ApplicationInfo getInfo(String apkpath){
        PackageManager packagemanager = this.context.getPackageManager();
        // The GET_ACTIVITIES flag only adds extra detail, since applicationInfo is read either
        // way. A file that cannot be parsed gives a null PackageInfo, and therefore a null result.
        PackageInfo packinfo = packagemanager.getPackageArchiveInfo(apkpath, PackageManager.GET_ACTIVITIES);
        ApplicationInfo appInfo = null;
        if(packinfo != null){
            appInfo = packinfo.applicationInfo;
        }
        return appInfo;
    }

    /**
     * 根据apk文件的路径，删除apk文件 以及 .temp文件
     * @param apkpath
     */
    public void deleteApk(String apkpath){
        File deletefile = new File(apkpath);
        // The ".temp" companion is deleted every time, even when the apk itself is missing. Only a
        // missing apk gets logged.
        File tempfile = new File(apkpath+".temp");
        tempfile.delete();
        if (deletefile.exists()) {
            deletefile.delete();
        }
        else {
            Log.i("XYAPPDELETE","文件不存在"+apkpath);
        }
    }


    /**
     * 解析包名
     * @param apkpath
     * @return
     */
    public String getPackageName(String apkpath){
        ApplicationInfo ai = this.getInfo(apkpath);
        // Returns "" rather than null when the archive cannot be parsed, so callers can call
        // equals on the result directly.
        String package_name="";
        if(ai!=null) {
            package_name = ai.packageName;
        }
        return package_name;
    }

    /**
     * 获取所有已经安装的app
     * @return
     */
    public ArrayList GetAllInstalledAppList(){
        ArrayList software_pn_list = new ArrayList();
        // Flags 0 asks only for basic PackageInfo. The list holds plain package-name strings, in
        // the order PackageManager returns them.
        List<PackageInfo> packagelist = this.context.getPackageManager().getInstalledPackages(0);
        for(int i = 0; i < packagelist.size();i++)
        {
            PackageInfo pak = packagelist.get(i);
            String pn = pak.packageName;
            software_pn_list.add(pn);
        }
        return software_pn_list;
    }

    /**
     * 判断某个packagename 是否已经安装  true 安装了    false 没有
     * @param pn
     * @return
     */
    public boolean AppIsInstalled(String pn){
        ArrayList list = this.GetAllInstalledAppList();
        // Each call rebuilds the whole installed list and does a linear contains on it, so every
        // check costs one full PackageManager query.
        return  list.contains(pn);
    }

    /**
     * 根据packagename 启动app
     * @param pn
     */
    public void OpenApp(String pn){
        PackageManager pm = this.context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(pn);
        this.context.startActivity(intent);
    }

    /**
     * 根据apk路径安装app
     */
    public void installApk(String apk_path) {
        DownloadTasksManagerDBController dbc= new DownloadTasksManagerDBController();
        // The database record is updated from the archive before the installer opens. This means
        // it changes even if the user then cancels the installation.
        dbc.UpdatePackageInfo(apk_path);

        File apkfile = new File(apk_path);

        apkfile.setExecutable(true);
        apkfile.setWritable(true);
        apkfile.setReadable(true);
        Log.i("XYAPPTAG", "install apk path is "+apk_path);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //android 7.0后就得这么写
            Uri fu = FileProvider.getUriForFile(context, context.getPackageName()+ ".provider", apkfile);
            intent.setDataAndType(fu, "application/vnd.android.package-archive");
            // setFlags replaces every existing flag, so it has to run before the addFlags call
            // below; in the reverse order FLAG_ACTIVITY_NEW_TASK would be lost.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else{
            Uri fu = Uri.fromFile(apkfile);
            intent.setDataAndType(fu, "application/vnd.android.package-archive");
        }
        // FLAG_ACTIVITY_NEW_TASK lets the installer start even when the stored context is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }



}
