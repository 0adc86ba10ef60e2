/*
 * Finds the distribution channel by opening the installed APK as a zip and scanning for an entry
 * whose name contains META-INF/channel_, then taking the rest of that name. A found value is
 * cached in the static field so later calls skip the scan.
 */
package com.fenranex.xyapp.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class GildPackUtility {
    /**
     * Shared cache; a null or empty value means the scan has to run.
     */
    public static String channel;

    public static String getGildId(Context context){
        return getChannel(context);
    }

    public static String getChannel(Context context) {

        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.contains("META-INF/channel_")) {
                    // An entry named "META-INF/channel_abc" yields "abc".
                    channel = entryName.replaceAll("META-INF/channel_", "");

                    // The finally block still closes the zip after this return.
                    return channel;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached when no entry matches or the APK can't be read; this fallback is not cached, so
        // the next call scans again.
        return "3";

    }
}
