/*
 * Empties a cache subfolder on a background thread when it grows past a size limit, using
 * recursive helpers to total and delete its files.
 */
package app.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.soltavex.booster.MobileGuardApplication;

import java.io.File;

public class CacheCleaner {


    public static int cacheSize = MobileGuardApplication.getMemoryCacheSize();

    static {
        new LruCache<String, Bitmap>(cacheSize) {

            @Override
            public int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    /**
     * Empties the "xp" folder of the cache directory on a background thread once it holds more than 1 MB.
     */
    public static void clearOldCache(Context context) {
        // The thread keeps only the application context, not whatever context the caller passed.
        final Context appcontext = context.getApplicationContext();
        Thread thread = new Thread() {
            @Override
            public void run() {
                File mCacheDir = new File(appcontext.getCacheDir().getAbsolutePath() + "/xp/");
                try {
                    // The limit is 1024 * 1024 = 1048576 bytes; exceptions thrown by the helpers
                    // are caught and printed below.
                    if (mCacheDir.exists() && getFolderSize(mCacheDir) > (1024L * 1024L)) {
                        deleteFolder(mCacheDir);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        thread.start();
    }

    public static long getFolderSize(File f) throws Exception {

        // listFiles returns null for a non-directory or on an I/O error, and reading its length
        // then throws a NullPointerException, which clearOldCache catches.
        File[] flist = f.listFiles();
        long size = 0;
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFolderSize(flist[i]);
            } else {
                size = size + flist[i].length();
            }
        }
        return size;

    }

    /**
     * Returns the bytes freed, counting only files whose delete succeeded; directories, this one
     * included, are emptied but left in place.
     */
    public static long deleteFolder(File folder) {

        long size = 0;
        File[] files = folder.listFiles();
        if (files == null) {
            return 0;
        }

        for (File child : files) {
            if (child.isFile()) {
                long length = child.length();
                if (child.delete()) {
                    size += length;
                }
            } else {
                size += deleteFolder(child);
            }
        }
        return size;
    }

}
