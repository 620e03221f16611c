// Stand-in for the StartObj utility library (not served): storage paths.
package com.startobj.util.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SOFileUtil {

    /** 外部存储根目录（inAppDir 为 true 时取应用专属目录），不可用时取应用内部 files 目录 */
    public static String getSDPath(Context context, boolean inAppDir) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = inAppDir ? context.getExternalFilesDir(null) : Environment.getExternalStorageDirectory();
            if (dir != null)
                return dir.getAbsolutePath();
        }
        return context.getFilesDir().getAbsolutePath();
    }

    public static boolean isFolderExist(String path) {
        return new File(path).isDirectory();
    }

    /** 在存储根目录下建 folder 目录，返回其中 file 的完整路径 */
    public static String obtainFilePath(Context context, String folder, String file) {
        File dir = new File(getSDPath(context, false), folder);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            dir = new File(context.getFilesDir(), folder);
            dir.mkdirs();
        }
        return new File(dir, file).getAbsolutePath();
    }
}
