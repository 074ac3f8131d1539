/*
 * Static helpers for on-device caching. They delete cache directories recursively and resolve
 * cache folders under a fixed subdirectory of external or internal cache storage. They also keep a
 * Java-serialized version id in a file and store cookie and crumb fields in a private preferences
 * file. Directory getters create their folders on demand, and the version-id file sits inside the
 * image cache directory.
 */
package com.yahoo.hkdeals.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import cn.pelsanex.core.net.http.TmpInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CacheHandler {

    /**
     * Empties a directory but keeps the directory itself. Returns false if the path does not exist
     * or if any direct file could not be deleted. A plain-file path gives listFiles null and
     * counts as success without being deleted. Subdirectories go through deleteDirAndFile, whose
     * result is not folded into the return value.
     */
    public static boolean deleteFileInDir(String path) {
        File file = new File(path);
        boolean isSuc = false;
        if (file.exists()) {
            File[] dirFiles = file.listFiles();
            if (dirFiles == null) {
                isSuc = true;
            } else {
                isSuc = true;
                for (File f : dirFiles) {
                    if (f.isDirectory()) {
                        deleteDirAndFile(f.getPath());
                    } else {
                        if (!f.delete()) {
                            isSuc = false;
                        }
                    }
                }
            }
        }
        return isSuc;
    }

    /**
     * Same walk as deleteFileInDir, but it also deletes the given path once its direct files are
     * gone, so a plain-file path is deleted directly. Example: a folder with two files and an
     * empty subfolder loses both files, then the subfolder through recursion, then itself.
     */
    public static boolean deleteDirAndFile(String path) {
        File file = new File(path);
        boolean isSuc = false;
        if (file.exists()) {
            File[] dirFiles = file.listFiles();
            if (dirFiles == null) {
                isSuc = true;
            } else {
                isSuc = true;
                for (File f : dirFiles) {
                    if (f.isDirectory()) {
                        deleteDirAndFile(f.getPath());
                    } else {
                        if (!f.delete()) {
                            isSuc = false;
                        }
                    }
                }
            }

        }
        if (isSuc) {
            file.delete();
        }
        return isSuc;
    }

    public static File getCacheDir(Context context) {
        File cacheRoot = new File(getCacheDirRoot(context), "HKDeals/cache");
        if (!cacheRoot.exists()) {
            cacheRoot.mkdirs();
        }
        return cacheRoot;
    }

    public static File getCacheDirRoot(Context context) {
        File cacheRoot;
        String state = Environment.getExternalStorageState();
        // Uses the external app cache only when external storage is mounted and falls back to
        // internal cache otherwise.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            cacheRoot = context.getExternalCacheDir();
        } else {
            cacheRoot = context.getCacheDir();
        }
        File file = new File(cacheRoot, "Yahoo");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getImageCacheDir(Context context) {
        File cacheRoot = new File(getCacheDirRoot(context), "HKDeals/cache/image");
        if (!cacheRoot.exists()) {
            cacheRoot.mkdirs();
        }
        return cacheRoot;
    }

    /**
     * Returns -1 when the file is absent. Otherwise it reads the Integer written by setVersionId,
     * so a file holding another object type throws ClassCastException.
     */
    public static int getStoredVersionId(Context context) throws Exception {
        int versionId = -1;
        File versionIdFile = getVersonIdCacheDir(context);
        if (versionIdFile.exists()) {
            try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(versionIdFile))) {
                versionId = (int) ois.readObject();
            }
        }
        return versionId;
    }

    public static TmpInfo getTmpInfo(Context context) throws Exception {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Deals_SaveItem",
                Context.MODE_PRIVATE);
        TmpInfo info = new TmpInfo();
        info.cookie = sharedPreferences.getString("cookie", null);
        info.yCookie = sharedPreferences.getString("yCookie", null);
        info.tCookie = sharedPreferences.getString("tCookie", null);
        info.crumb = sharedPreferences.getString("crumb", null);
        return info;
    }

    public static File getVersonIdCacheDir(Context context) {
        File cacheRoot = new File(getCacheDirRoot(context), "HKDeals/cache/image");
        if (!cacheRoot.exists()) {
            cacheRoot.mkdirs();
        }
        return new File(cacheRoot, "versonId");
    }

    public static void saveTmpInfo(Context context, TmpInfo tmpInfo) throws Exception {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Deals_SaveItem",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null argument wipes every key in this preferences file, not only the four cookie
        // fields.
        if (tmpInfo == null) {
            editor.clear();
            editor.commit();
        } else {
            editor.putString("cookie", tmpInfo.cookie);
            editor.putString("yCookie", tmpInfo.yCookie);
            editor.putString("tCookie", tmpInfo.tCookie);
            editor.putString("crumb", tmpInfo.crumb);
            editor.commit();
        }
    }

    public static void setVersionId(Context context, int versionId) throws Exception {
        File versionIdFile = getVersonIdCacheDir(context);
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(versionIdFile))) {
            oos.writeObject(versionId);
        }
    }

}
