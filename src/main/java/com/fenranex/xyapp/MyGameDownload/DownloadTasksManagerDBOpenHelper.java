/*
 * Creates and migrates the SQLite file that holds the tasks2 table used by
 * DownloadTasksManagerDBController. A new file runs onCreate, which builds the table with all
 * seven columns at once. An existing file with a lower version runs onUpgrade instead, which adds
 * the columns that were introduced later.
 */
package com.fenranex.xyapp.MyGameDownload;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DownloadTasksManagerDBOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing files the next time
     * they are opened.
     */
    public static final int DATABASE_VERSION = 6;
    public static final String DATABASE_NAME = "tasks3.db";

    public DownloadTasksManagerDBOpenHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        final StringBuilder sql = new StringBuilder();

        // IF NOT EXISTS leaves an existing table untouched. The columns match what the controller
        // reads and writes.
        sql.append("CREATE TABLE IF NOT EXISTS " + DownloadTasksManagerDBController.TABLE_NAME + "(")
                .append(" id INTEGER PRIMARY KEY,")
                .append(" name VARCHAR,")
                .append(" url VARCHAR,")
                .append(" path VARCHAR,")
                .append(" pn VARCHAR,")
                .append(" installed VARCHAR,")
                .append(" icon VARCHAR")
                .append("  )");
        db.execSQL(sql.toString());

    }

    /**
     * Each branch runs when the upgrade passes its version, so a jump across several versions
     * runs every step in between.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.i("XYAPPTAG","upgrading sqlite database new="+newVersion+" old="+oldVersion);

        //early versions erase the table, later ones add columns
        if(oldVersion<=1 && newVersion>=2) {
            // db.delete removes every row but keeps the table and its columns.
            db.delete(DownloadTasksManagerDBController.TABLE_NAME,null,null);
        }

        if(oldVersion<=2 && newVersion>=3) {
            db.delete(DownloadTasksManagerDBController.TABLE_NAME,null,null);
        }

        if(oldVersion<=4 && newVersion>=5) {
            Log.i("XYAPPTAG","upgrading sqlite database");
            // Going from 2 to 6 empties the table, then adds pn and then installed. Going from 5
            // to 6 adds only installed.
            db.execSQL("ALTER TABLE "+ DownloadTasksManagerDBController.TABLE_NAME + " ADD pn VARCHAR;");
        }

        if(oldVersion<=5 && newVersion>=6) {
            Log.i("XYAPPTAG","upgrading sqlite database");
            db.execSQL("ALTER TABLE "+ DownloadTasksManagerDBController.TABLE_NAME + " ADD installed VARCHAR;");
        }

    }
}
