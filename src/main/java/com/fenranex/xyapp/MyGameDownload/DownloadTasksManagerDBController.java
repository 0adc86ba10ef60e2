/*
 * Stores download tasks as rows of one SQLite table and answers lookups on them. The constructor
 * opens a writable database through the open helper, and every method then runs a query or
 * statement on that shared handle. addTask writes a row with an empty package name and installed
 * set to "no". UpdatePackageInfo later fills pn from the downloaded file at that path, and
 * SetAppInstalled marks rows by pn. The pn column is what ties a row to the installed-app checks,
 * which read it back by task id or by url.
 */
package com.fenranex.xyapp.MyGameDownload;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.fenranex.xyapp.XyappApplication;
import com.fenranex.xyapp.bean.MyDownloadFileInfo;
import com.fenranex.xyapp.tools.ApkUtility;

import java.util.ArrayList;
import java.util.List;

public class DownloadTasksManagerDBController {

    /**
     * The open helper uses the same table name when it creates and alters the table, so both
     * classes must agree on it.
     */
    public static final String TABLE_NAME = "tasks2";

    private final SQLiteDatabase db;
    private String LOG_TAG = "dbcontroller";

    public DownloadTasksManagerDBController() {
        // 获得 database
        final DownloadTasksManagerDBOpenHelper openHelper = new DownloadTasksManagerDBOpenHelper(XyappApplication.CONTEXT);
        // getWritableDatabase creates or upgrades the file when it is first opened, so building a
        // controller may run the helper's onCreate or onUpgrade.
        db = openHelper.getWritableDatabase();

    }

    public List<DownloadTasksModel> getAllTasks() {
        final Cursor c = db.rawQuery("SELECT * FROM "+TABLE_NAME, null);

        final List<DownloadTasksModel> list = new ArrayList<>();
        try {
            // Rows are walked from last to first, so the list comes out in reverse cursor order:
            // rows stored as A, B, C give [C, B, A]. An empty table returns the empty list before
            // the loop runs.
            if (!c.moveToLast()) {
                return list;
            }
            do {

                DownloadTasksModel model = new DownloadTasksModel();
                // Columns are looked up by name, so their order in the table does not matter. The
                // installed column is not copied into the model here.
                model.setId(c.getInt(c.getColumnIndex("id")));
                model.setName(c.getString(c.getColumnIndex("name")));
                model.setUrl(c.getString(c.getColumnIndex("url")));
                model.setPath(c.getString(c.getColumnIndex("path")));
                model.setIcon(c.getString(c.getColumnIndex("icon")));

                String pn = c.getString(c.getColumnIndex("pn"));
                model.setPn(pn);
                Log.i(LOG_TAG,"list pn : "+pn);


                list.add(model);

            } while (c.moveToPrevious());

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Returns true when at least one row has exactly this url. Two rows with the same url still
     * give true.
     */
    public boolean UrlAlreadyExist(String url){
        boolean res=false;
        final Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME +" WHERE url=?",new String[]{url});
        int rows = c.getCount();
        if(rows>=1){
            res=true;
        }
        return res;
    }

    public DownloadTasksModel addTask(final int task_id, final String name, final String url, final String path, MyDownloadFileInfo dfi) {
        final DownloadTasksModel model;
        // An empty or null url or path returns null and writes nothing. Otherwise dfi must be
        // non-null, because its icon is read.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return null;
        } else {
            model = new DownloadTasksModel();
            model.setId(task_id);
            model.setName(name);
            model.setUrl(url);
            model.setPath(path);
            model.setIcon(dfi.icon);

            // The package name starts empty and installed starts as "no". UpdatePackageInfo and
            // SetAppInstalled fill these in later.
            String pn="";
            model.setPn(pn);
            model.setInstalled("no");
            Log.i(LOG_TAG,"package name is "+pn);
        }

        Log.i(LOG_TAG,"about to insert");
        // SQLiteDatabase.insert returns -1 on failure, for example when task_id already exists as
        // the INTEGER PRIMARY KEY. The caller then gets null instead of the model.
        final boolean succeed = db.insert(TABLE_NAME, null, model.toContentValues()) != -1;
        if(succeed){
            Log.i(LOG_TAG," insert ok");
        } else{
            Log.i(LOG_TAG," insert failed");
        }

        return succeed ? model : null;
    }

    /**
     * fp must match the stored path column. Every row with that path gets the package name that
     * ApkUtility reads from the file.
     */
    public void UpdatePackageInfo(String fp){
        //更新包名
        ApkUtility apk_u=new ApkUtility(XyappApplication.CONTEXT);
        String pn=apk_u.getPackageName(fp);
        Log.i(LOG_TAG,"package name is "+pn);

        db.execSQL("UPDATE "+TABLE_NAME+" SET `pn`=? WHERE `path`=?", new Object[]{pn, fp});
    }

    public String getPnFromTaskid(final int task_id){
        //读取pn


        Cursor cursor=db.rawQuery("SELECT * FROM  "+TABLE_NAME+" WHERE `id`=?",new String[]{""+task_id});
        String pn="";
        // id is the primary key, so at most one row matches. With no match the empty string is
        // returned.
        while (cursor.moveToNext()){
            String installed = cursor.getString(cursor.getColumnIndex("installed"));
            pn=cursor.getString(cursor.getColumnIndex("pn"));
        }
        cursor.close();


        return pn;
    }

    public String getPnFromUrl(final String url){
        //读取pn
        Cursor cursor=db.rawQuery("SELECT * FROM  "+TABLE_NAME+" WHERE `url`=?",new String[]{url});
        String pn="";
        // Several rows may share a url; the loop keeps the pn of the last row read. With no match
        // it returns "".
        while (cursor.moveToNext()){
            String installed = cursor.getString(cursor.getColumnIndex("installed"));
            pn=cursor.getString(cursor.getColumnIndex("pn"));
        }
        cursor.close();

        return pn;
    }

    /**
     * The result comes from ApkUtility, which checks the stored package name against the device,
     * not from the installed column. The downloaded row state in the view holder uses this answer
     * to choose between Open and Install.
     */
    public boolean checkAppInstalled(final int task_id){
        //判断是否安装

        Cursor cursor=db.rawQuery("SELECT * FROM  "+TABLE_NAME+" WHERE `id`=?",new String[]{""+task_id});
        String pn="";
        while (cursor.moveToNext()){
            String installed = cursor.getString(cursor.getColumnIndex("installed"));
            pn=cursor.getString(cursor.getColumnIndex("pn"));
        }
        cursor.close();

        boolean res=true;
        ApkUtility au=new ApkUtility(XyappApplication.CONTEXT);
        if(au.AppIsInstalled(pn)) {
            Log.i(LOG_TAG,"the app "+pn+" is installed");
        }
        else{
            Log.i(LOG_TAG,"the app "+pn+" is not installed");
            res=false;
        }

        return res;
    }

    /**
     * Same check as checkAppInstalled, but the row is found by url, and the last matching row's pn
     * is used.
     */
    public boolean checkAppInstalledByUrl(final String url){
        //判断是否安装

        Cursor cursor=db.rawQuery("SELECT * FROM  "+TABLE_NAME+" WHERE `url`=?",new String[]{url});
        String pn="";
        while (cursor.moveToNext()){
            String installed = cursor.getString(cursor.getColumnIndex("installed"));
            pn=cursor.getString(cursor.getColumnIndex("pn"));
        }
        cursor.close();

        boolean res=true;
        ApkUtility au=new ApkUtility(XyappApplication.CONTEXT);
        if(au.AppIsInstalled(pn)) {
            Log.i(LOG_TAG,"the app "+pn+" is installed");
        }
        else{
            Log.i(LOG_TAG,"the app "+pn+" is not installed");
            res=false;
        }

        return res;
    }

    /**
     * Returns true when some row has the same name but a different url. With rows (Game, u1) and
     * (Game, u2), calling with (Game, u2) gives true; with only (Game, u1) stored, calling with
     * (Game, u1) gives false.
     */
    public boolean checkUpdateByUrlAndName(final String name,final String url){

        Cursor cursor=db.rawQuery("SELECT * FROM  "+TABLE_NAME+" WHERE `name`=? AND `url`!=?",new String[]{name,url});
        int count=0;
        while (cursor.moveToNext()){
            count++;
        }
        cursor.close();

        return count<1 ? false:true;
    }

    /**
     * Deletes exactly the rows that checkUpdateByUrlAndName counts, so only rows with this name
     * and this url remain.
     */
    public void deletePrevVersion(final String name,final String url){
        db.execSQL("DELETE FROM  "+TABLE_NAME+" WHERE `name`=? AND `url`!=?",new String[]{name,url});
    }

    public void SetAppInstalled(final String pn){
        //确定程序已经安装

        Log.i(LOG_TAG,"set app installed "+pn);

        // Every row whose pn matches is marked, whatever its id or url.
        db.execSQL("UPDATE "+TABLE_NAME+" SET `installed`='yes' WHERE `pn`=?", new Object[]{pn});

    }

    public boolean checkPnExist(String pn){
        //判断安装包是否存在

        boolean res = false;
        // Returns true when any row stores this package name.
        Cursor cursor=db.rawQuery("SELECT * FROM "+TABLE_NAME+" WHERE `pn`=?",new String[]{pn});
        int rows = cursor.getCount();
        if(rows>=1){
            res=true;
        }

        Log.i(LOG_TAG,"check pn : "+pn+" result is "+res);
        return res;
    }

    public void deleteAllRecord() {
        db.execSQL("DELETE FROM " + TABLE_NAME);
    }

    public void deleteRecordByTaskid(int task_id) {
        // Deletes the row whose primary key equals task_id; if no row matches, nothing changes.
        db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE `id`= ? ", new String[]{"" + task_id});
    }

}
