/*
 * Static helpers that build storage and cache directory paths, delete directory trees and guess
 * MIME types. Both path builders use external storage when it is mounted and internal storage
 * otherwise. They append the folder and a trailing separator, then create the directory if it is
 * missing, so callers can append a file name directly.
 */
package com.garvatix.zuzuxia365.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.net.URLConnection;

public class FileUtils {

    public static String getStoragePath(String folder) {
        String path = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+folder+File.separator;
        } else {
            path = Environment.getDataDirectory().getAbsolutePath() + File.separator+folder+File.separator;
        }

        File fileFolder = new File(path);
        if(!fileFolder.exists()) {
            fileFolder.mkdirs();
        }
        return path;
    }

    /**
     * 如果SDK存在，返回SD卡上的地址
     * 不存在返回app的数据目录
     */
    public static String getCachePath(Context mContext,String folder) {
        String path = "";
        // A null or empty folder yields the cache root itself, for example the external cache dir
        // followed by a separator.
        if(folder == null||"".equals(folder)) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                path = mContext.getExternalCacheDir().getAbsolutePath() + File.separator;
            } else {
                path = mContext.getCacheDir().getAbsolutePath() + File.separator;
            }
        }else {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                path = mContext.getExternalCacheDir().getAbsolutePath() + File.separator + folder + File.separator;
            } else {
                path = mContext.getCacheDir().getAbsolutePath() + File.separator + folder + File.separator;
            }
        }

        File fileFolder = new File(path);
        if(!fileFolder.exists()) {
            fileFolder.mkdirs();
        }
        return path;
    }

    public static File getCacheFile(Context mContext,String folder) {
        // The directory has already been created by getCachePath.
        return new File(getCachePath(mContext, folder));
    }

    /**
     * 递归的删除文件目录以及下面的目录
     */
    public static boolean deleteRecursively(File f) {
        boolean [] result = new boolean[]{true};
        if (f.isDirectory()) {
            String[] subFiles = f.list();
            // Children are deleted depth first, and the first failure returns false at once,
            // leaving the remaining entries in place. A directory itself is deleted only after all
            // of its children have been removed.
            for (int i = 0;i<subFiles.length;i++) {
                result[0] = deleteRecursively(new File(f, subFiles[i]));
                if(!result[0]){
                    return result[0];
                }
            }
        }
        result[0] = f.delete();
        return result[0];
    }

    public static String getMimeType(String name) {
        String type = URLConnection.getFileNameMap().getContentTypeFor(name);
        // Names with an unknown extension fall back to the generic binary type.
        if(type == null) type = "application/octet-stream";
        return type;
    }

}
