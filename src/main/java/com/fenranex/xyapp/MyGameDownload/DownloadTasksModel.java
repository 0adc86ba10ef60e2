/*
 * Holds one download task record in memory and turns it into ContentValues for the database. The
 * getters and setters only store and return fields, so the column mapping lives in toContentValues
 * alone.
 */
package com.fenranex.xyapp.MyGameDownload;

import android.content.ContentValues;

/**
 * One row of the tasks2 table: the FileDownloader task id, the game's name, url, file path, icon,
 * package name and install state.
 */
public class DownloadTasksModel {

    private int id;
    private String name;
    private String url;
    private String path;
    private String icon;
    private String pn;
    /**
     * Install state is kept as text, not a boolean, and its values come from callers.
     */
    private String installed;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPn() {
        return pn;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public String getInstalled() {
        return installed;
    }

    public void setInstalled(String installed) {
        this.installed = installed;
    }

    /**
     * Each key is a column name, and each field, id included, gets exactly one entry. A new field
     * needs its own put here, and unset String fields go in as null.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("name", name);
        cv.put("url", url);
        cv.put("path", path);
        cv.put("icon", icon);
        cv.put("pn", pn);
        cv.put("installed", installed);
        return cv;
    }
}
