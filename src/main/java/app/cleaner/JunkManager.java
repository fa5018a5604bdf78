/*
 * Walks device storage for downloads, files over 10 MB and APK archives, collecting them in a
 * shared list and passing running size totals to a listener. On Android Q and later, start uses
 * document-tree entries queued through addTask; on older versions it queues rootPath itself. It
 * then runs a cache scan on a fixed pool of four threads and starts a monitor thread. The monitor
 * takes queued entries one at a time and submits a scan task for each. Each task lists one
 * directory, queues its subdirectories back into the same static queues and classifies its files.
 * The active count rises before each hand-off and falls when a task ends, which lets the monitor
 * detect when the scan is done. Most state is static and shared, and getInstance rebuilds it
 * before a scan.
 */
package app.cleaner;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import app.device.AndroidVersion;
import app.device.Log2;
import app.device.SystemUtils;
import app.prefs.AppPrefs;

import com.soltavex.booster.data.NqFile;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JunkManager {
    /**
     * The most recently built manager; reset clears it only when called on this same object.
     */
    public static JunkManager instance;

    /**
     * Running sum of the sizes of installed APKs that are not whitelisted, passed to onProgress.
     */
    public static double progress =0.0D;
    public Context context;
    public CacheScanner cacheScanner;
    /**
     * Number of started but unfinished units of work: the cache scan plus each directory task. It
     * is volatile because the monitor thread reads it without taking the lock.
     */
    public volatile int activeCount = 0;
    /**
     * Set by cancel and read on every pass of the monitor loop.
     */
    public boolean cancelled = false;
    /**
     * Prefix compared against lowercased paths to recognise download files, so it matches only if
     * it has no upper-case letters.
     */
    public String rootPath = "";
    /**
     * Static, so every instance reports through whichever listener was set last; reportSize and
     * reportProgress call it directly.
     */
    public static ScanListener listener;
    /**
     * Directory paths waiting to be scanned before Android Q.
     */
    public static Vector<String> pendingPaths;
    /**
     * Document-tree directories waiting to be scanned on Android Q and later.
     */
    public static Vector<DocumentFile> pendingTasks;
    public static ExecutorService executor;
    /**
     * Results list; entries are added only inside the synchronized classify methods.
     */
    public static ArrayList<NqFile> files;
    /**
     * Number of subdirectories queued so far, shown to the listener with each scanned path.
     */
    public static int dirCount;
    /**
     * Directories counted by directoryFilter during the fallback in countDirectories.
     */
    public static int errorDirCount;
    /**
     * Running sum of the sizes of every matched file except installed APKs.
     */
    public static double sizeTotal =0.0D;

    // accepts only directories and counts each one it accepts
    public static FilenameFilter directoryFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name)
        {
            File file = new File(dir.getAbsolutePath()+"/"+name);
            if (file.isDirectory()) {
                // The filter counts as a side effect, so every call to listFiles with it adds to
                // errorDirCount.
                incrementErrorCount();
                return true;
            }
            return false;
        }
    };

    /**
     * Each construction replaces the static queues, pool and result list, so every instance from
     * then on shares the new ones. The four pool threads run the cache scan and directory tasks
     * side by side.
     */
    public JunkManager() {
        pendingPaths = new Vector<String>();
        pendingTasks = new Vector<DocumentFile>();
        executor = Executors.newFixedThreadPool(4);
        files = new ArrayList<>();
    }

    /**
     * Builds a fresh instance on every call rather than reusing one. Progress, the size total and
     * the directory count are reset here, so nothing carries over between scans.
     */
    public static JunkManager getInstance(){
        instance =new JunkManager();
        progress = 0.0;
        sizeTotal = 0.0;
        dirCount = 0;
        Log2.debugWithTag("test","getInstance -- scan queue");
        return instance;
    }

    /**
     * Entries queued here are picked up by the monitor loop in start. On Android Q and later this
     * is how a scan gets its roots, because start queues rootPath only on older versions.
     */
    public void addTask(DocumentFile item) {
        addPendingTask(item);
    }

    /**
     * Static synchronized methods lock on the class, so queue additions from several pool threads
     * are serialised.
     */
    public static synchronized boolean addPendingPath(String path) {
        return pendingPaths.add(path);
    }

    public static synchronized boolean addPendingTask(DocumentFile item) {
        return pendingTasks.add(item);
    }

    public static ScanListener getListener() {
        return listener;
    }

    /**
     * Returns the live shared queue, not a copy; the monitor reads its size directly.
     */
    public static Vector getPendingPaths() {
        return pendingPaths;
    }

    public static Vector getPendingTasks() {
        return pendingTasks;
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    public interface ScanListener {
        void onScanPath(String path, int count);

        void onFilesFound(ArrayList<NqFile> files);

        void onScanComplete(ArrayList<NqFile> files);

        void onProgress(double value);

        void onSizeUpdate(double value);
    }

    /**
     * Synchronized on the instance. Callers pass +1 when work is handed out and -1 when it ends,
     * and every change is logged.
     */
    public final synchronized void updateActiveCount(int value) {
        activeCount += value;
        Log.e("DocumentFile", activeCount + "_____");
    }

    public static ArrayList getFiles() {
        return files;
    }

    /**
     * Counts, breadth-first, every directory below directoryPath, not counting the directory
     * itself. For example, a root holding a/ and a/b/ gives 2. A directory whose listFiles returns
     * null adds nothing below it.
     */
    public static long countDirectories(String directoryPath)
    {

        long countDirectoryNum = 0;
        LinkedList<File> dirstack = new LinkedList<File>();
        dirstack.add(new File(directoryPath));
        try{
            while (!dirstack.isEmpty())
            {
                // Taking from the head while appending at the tail gives breadth-first order.
                File[] subfiles = dirstack.remove(0).listFiles();
                if (subfiles != null) {
                    for (int i = 0; i < subfiles.length; i++) {
                        if (subfiles[i].isDirectory()) {
                            countDirectoryNum++;
                            dirstack.add(subfiles[i]);
                        }

                    }
                }
            }


            Log2.debugWithTag("test", "get Direction Number" + "countDirectoryNum = "+countDirectoryNum);

            return countDirectoryNum;
        }catch(OutOfMemoryError e){
            Log2.debugWithTag("test", "get Direction Number " + "countDirectoryNum= error "+countDirectoryNum);
            // count the remaining directories through the filter, on top of those already counted
            errorDirCount=0;
            while (!dirstack.isEmpty())
            {

                File[] subfiles = dirstack.remove(0).listFiles(directoryFilter);
                if (subfiles != null) {
                    // The filter returns only directories, so every entry is queued without
                    // another check.
                    dirstack.addAll(Arrays.asList(subfiles));
                }

            }

            Log2.debugWithTag("test", "get Direction ERROR Number" + " = "+countDirectoryNum);

            // Directories counted before the error plus those the filter counted after it.
            return countDirectoryNum + errorDirCount;
        }

    }
    /**
     * Clears the shared listener and executor, so reportSize, reportProgress and submits after
     * this find nothing to call or run. An instance that a newer scan has replaced clears nothing.
     */
    public void reset() {
        if (instance != this) return;
        this.listener = null;
        this.instance = null;
        this.executor = null;
    }

    /**
     * Always returns true; when the task is null or the pool has been cleared, nothing runs.
     */
    public final boolean submitTask(final DocumentFile item){
        Runnable runnable = createTaskRunnable(item);
        if((runnable!=null)&&(executor!=null)){
            executor.execute(runnable);
        }
        return true;
    }

    public void start(Context context, String rootPath, ScanListener listener, CacheScanner cacheScanner){
        this.context=context;
        this.rootPath = rootPath;
        this.listener = listener;
        this.cacheScanner = cacheScanner;
        // Cleared so that a manager cancelled earlier can scan again.
        this.cancelled = false;
        if(!AndroidVersion.isAndroidQOrLater()){
            addPendingPath(rootPath);

        }
        if ((executor != null) && (!executor.isShutdown()))
        {
            executor.execute(createCacheScanRunnable(cacheScanner, listener));
            // The cache scan counts as active work, so the monitor cannot report completion while
            // it is still running.
            updateActiveCount(1);
        }
        // Polls until both queues are empty and no task is active, then reports completion once
        // and stops this scan's pool, not one that a newer scan has since made.
        final ExecutorService pool = executor;
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                // The loop never sleeps; each pass either hands one queued entry to the pool or
                // rechecks the completion condition.
                while (!isCancelled(JunkManager.this))
                {
                    if ((getPendingPaths().size() == 0) && (getPendingTasks().size() == 0) )
                    {

                        // The queues are read again after the count: a task queues its
                        // subfolders before it lowers the count.
                        if (getActiveTasks(JunkManager.this) == 0 && getPendingPaths().size() == 0 && getPendingTasks().size() == 0)
                        {
                            if ((!isCancelled(JunkManager.this)) && (getListener() != null)) {
                                getListener().onScanComplete(JunkManager.getFiles());
                            }
                            if (pool != null) {
                                pool.shutdownNow();
                            }

                            return;
                        }
                    }
                    else
                    {
                        // The count rises before the entry leaves its queue. This means the
                        // monitor never sees empty queues and a zero count while a task is between
                        // the two.
                        updateActiveCountFor(JunkManager.this, 1);
                        runNextTaskFor(JunkManager.this);
                    }
                }
                // After a cancel, the pool is stopped, the cache scan is cancelled, the files
                // found so far are reported as complete, and the shared state is cleared.
                Log2.infoWithTag("test","Start scan---- is Cancel");
                if (pool != null) {
                    pool.shutdownNow();
                }
                Log2.infoWithTag("test","cancel end");

                if (getCacheScanner(JunkManager.this) != null) {
                    getCacheScanner(JunkManager.this).cancel();
                }
                if (getListener() != null) {
                    getListener().onScanComplete(getFiles());
                }
                reset();
            }
        };
        new Thread(runnable).start();
    }

    public static void runNextTaskFor(JunkManager manager) {
        manager.runNextTask();
    }

    public static int getActiveTasks(JunkManager manager) {
        return manager.activeCount;
    }

    public static boolean isCancelled(JunkManager manager) {
        return manager.cancelled;
    }

    /**
     * Picks the queue that matches the platform: document-tree entries from Q on, plain paths
     * before. The catch covers the queue being emptied between the size check and the removal,
     * since Vector.remove throws ArrayIndexOutOfBoundsException on an empty vector.
     */
    public final synchronized void runNextTask() {
        if(AndroidVersion.isAndroidQOrLater()){
            if((pendingTasks!=null)&&(pendingTasks.size()>0)){
                try {
                    DocumentFile task = pendingTasks.remove(0);
                    submitTask(task);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }else{
            if((pendingPaths!=null)&&(pendingPaths.size()>0)){
                try {
                    String path = pendingPaths.remove(0);
                    submitPath(path);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * Builds the task for one plain directory path, or returns null for a null path.
     */
    public final Runnable createScanRunnable(String path) {
        if (path == null) {
            return null;
        }
        return new Runnable() {
            @Override
            public void run() {
                try {
                    // listFiles returns null for an unreadable directory; only onScanPath is then
                    // reported.
                    File[] subFiles = new File(path).listFiles();
                    getListener().onScanPath(path, getDirCount());
                    if (subFiles != null) {
                        for (int i = 0; i < subFiles.length; i++) {
                            boolean isDirectory = subFiles[i].isDirectory();
                            // A directory whose absolute path ends with this suffix is neither
                            // counted nor queued, so nothing below it is scanned.
                            if ((isDirectory) && (subFiles[i].getAbsolutePath().endsWith("SystemAndroid/Data"))) {
                                // this directory is skipped
                            }else if (isDirectory) {
                                incrementDirCount();
                                addPendingPath(subFiles[i].getAbsolutePath());
                            } else {
                                classifyFileFor(JunkManager.this, subFiles[i]);
                            }
                        }
                    }
                } catch (Exception e) {

                }

                // Runs after any Exception is swallowed, so a failing directory still lowers the
                // count. Otherwise the monitor would wait forever.
                updateActiveCount(-1);
            }
        };
    }

    /**
     * Returns the value before the increment; the callers here ignore it.
     */
    public static synchronized int incrementDirCount()
    {
        return dirCount++;
    }
    public static int incrementErrorCount(){
        return errorDirCount++;
    }
    public static int getDirCount()
    {
        return dirCount;
    }

    /**
     * Document-tree counterpart of createScanRunnable, with the same queue, skip and count rules.
     */
    public final Runnable createTaskRunnable(final DocumentFile task) {
        if (task == null) {
            return null;
        }
        return new Runnable() {
            @Override
            public void run() {
                try {
                    DocumentFile[] subFiles = task.listFiles();

                    getListener().onScanPath(getTaskPath(task), getDirCount());
                    for (DocumentFile child : subFiles) {
                        boolean isDirectory = child.isDirectory();
                        // For a tree document, the last segment has the form
                        // "volume:relative/path", so it is compared whole against the skipped
                        // folder.
                        String sdcardPath = child.getUri().getLastPathSegment();
                        if ((isDirectory) && (sdcardPath!=null)&&(sdcardPath.equals("primary:SystemAndroid/Data"))) {
                            // this directory is skipped
                        }else{
                            if (isDirectory) {
                                incrementDirCount();
                                addPendingTask(child);
                            } else {
                                classifyTaskFor(JunkManager.this, child);
                            }
                        }
                    }
                } catch (Exception e) {

                }

                updateActiveCount(-1);
            }
        };
    }

    public static void classifyTaskFor(JunkManager manager, DocumentFile file) {
        manager.classifyTask(file);
    }

    public static void classifyFileFor(JunkManager manager, File file) {
        manager.classifyFile(file);
    }

    /**
     * Maps the leading storage prefix to a file path, e.g. "primary:DCIM/a.jpg" becomes
     * "/storage/DCIM/a.jpg"; without a segment it falls back to task.getName().
     */
    public String getTaskPath(DocumentFile task) {
        String sdcardPath = task.getUri().getLastPathSegment();
        if (sdcardPath != null) {
            return sdcardPath.replace("primary:", "/storage/");
        }
        return task.getName();
    }

    /**
     * The checks run in order and a later match overwrites the type. For example, a 20 MB file
     * named x.apk under the download folder ends up as APKFILE. Only the APK branch decides the
     * checked and hidden flags by install state.
     */
    public final synchronized void classifyTask(DocumentFile task) {
        NqFile nqfile = null;
        String sdcardPath = task.getUri().getLastPathSegment();
        // With rootPath "primary:", the segment "primary:Download/a.zip" lowercases to
        // "primary:download/a.zip" and matches.
        if ((sdcardPath != null) && (sdcardPath.toLowerCase().startsWith(this.rootPath + "download"))) {
            nqfile = new NqFile(task);
            nqfile.setFileType(NqFile.FileType.DOWNLOADFILE);
            nqfile.setChecked(false);
        }
        // larger than 10 MB
        if (task.length() > 10485760L) {
            if (nqfile == null) {
                nqfile = new NqFile(task);
            }
            nqfile.setFileType(NqFile.FileType.LARGEFILE);
            nqfile.setChecked(false);
        }
        if ((task.getName() != null) && (task.getName().toLowerCase().endsWith(".apk"))){
            if (nqfile == null) {
                nqfile = new NqFile(task);
            }
            nqfile.setFileType(NqFile.FileType.APKFILE);
        }
        // Entries excluded by task.isVirtual() are still classified and still add to the totals; they are
        // only left out of the list.
        if (nqfile!= null) {
            if (!task.isVirtual()) {
                files.add(nqfile);
            }
            if (nqfile.getFileType() != NqFile.FileType.APKFILE) {
                reportSize(nqfile.getSize());
            }else {
                // An installed APK is marked hidden and checked, and its size goes to the progress
                // total unless it is whitelisted. Any other match goes to the size total. The
                // archive is read through a descriptor, as a document's URI path is no file path.
                boolean installed = false;
                // Try-with-resources closes the descriptor once the archive has been parsed. The
                // /proc/self/fd path lets getPackageArchiveInfo read the already open file.
                try (ParcelFileDescriptor apkFd = context.getContentResolver().openFileDescriptor(task.getUri(), "r")) {
                    installed = isApkInstalled("/proc/self/fd/" + apkFd.getFd());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (installed) {
                    nqfile.setHidden(true);
                    nqfile.setChecked(true);
                    // A whitelisted installed APK stays in the list but adds to neither total.
                    if(!AppPrefs.isApkInWhiteList(context, nqfile.getFileName())){
                    reportProgress(nqfile.getSize());}
                } else {
                    nqfile.setHidden(false);
                    nqfile.setChecked(false);
                    reportSize(nqfile.getSize());
                }
            }
        }
    }

    /**
     * Applies the same rules as classifyTask to a plain File. With rootPath "/storage/emulated/0",
     * "/storage/emulated/0/Download/a.zip" lowercases to a match. Files that isHidden reports,
     * such as names starting with a dot, are left out of the list but still added to the totals.
     */
    public final synchronized void classifyFile(File file) {
        NqFile nqfile = null;
        if (file.getPath().toLowerCase().startsWith(this.rootPath + "/download")) {
            nqfile = new NqFile(file);
            nqfile.setFileType(NqFile.FileType.DOWNLOADFILE);
            nqfile.setChecked(false);

        }
        // larger than 10 MB
        if (file.length() > 10485760L) {
            if (nqfile == null) {
                nqfile = new NqFile(file);
            }
            nqfile.setFileType(NqFile.FileType.LARGEFILE);
            nqfile.setChecked(false);
        }
        if (file.getName().toLowerCase().endsWith(".apk")) {
            if (nqfile == null) {
                nqfile = new NqFile(file);
            }
            nqfile.setFileType(NqFile.FileType.APKFILE);
        }
        if (nqfile != null) {
            if (!file.isHidden()) {
                files.add(nqfile);
            }
            if (nqfile.getFileType() != NqFile.FileType.APKFILE) {
                reportSize(nqfile.getSize());
            }else {
                if (isApkInstalled(file.getPath())) {
                    nqfile.setHidden(true);
                    nqfile.setChecked(true);
                    if(!AppPrefs.isApkInWhiteList(context, nqfile.getFileName())){
                        reportProgress(nqfile.getSize());
                    }
                } else {
                    nqfile.setHidden(false);
                    nqfile.setChecked(false);
                    reportSize(nqfile.getSize());
                }
            }
        }
    }

    public static void updateActiveCountFor(JunkManager manager, int delta) {
        manager.updateActiveCount(delta);
    }

    /**
     * Locks on the class, not the instance, and calls the listener with the running total on every
     * addition.
     */
    public static synchronized void reportSize(long size) {
        sizeTotal+=  size;

        listener.onSizeUpdate(sizeTotal);
    }
    /**
     * Same pattern as reportSize, but for the total of installed APKs.
     */
    public static synchronized void reportProgress(long size) {
        progress+=  size;
        listener.onProgress(progress);
    }

    public static CacheScanner getCacheScanner(JunkManager manager) {
        return manager.cacheScanner;
    }

    /**
     * Runs the cache scan on a pool thread, then lowers the count that start raised for it.
     */
    public final Runnable createCacheScanRunnable(final CacheScanner scanner, final ScanListener listener) {

        return new Runnable() {
            @Override
            public void run() {
                scanner.scanCache(listener);
                updateActiveCountFor(JunkManager.this,-1);
            }
        };
    }

    /**
     * Parses the archive at path to get its package name, then returns
     * SystemUtils.isPackageEnabled for that name. It returns false when there is no context or the
     * archive cannot be parsed.
     */
    public final boolean isApkInstalled(String path) {
        if (context != null) {
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(path,
                    PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                String packageName = packageInfo.applicationInfo.packageName;
                return SystemUtils.isPackageEnabled(context, packageName);
            }
        }

        return false;
    }

    public final boolean submitPath(String path) {
        Runnable runnable = createScanRunnable(path);
        if((runnable!=null)&&(executor!=null)){
            executor.execute(runnable);
        }
        return true;
    }

    /**
     * Cancels the cache scan at once and only raises the flag for the rest. The monitor thread
     * notices the flag on its next pass, shuts the pool down and sends the final onScanComplete.
     */
    public void cancel() {
        Log2.infoWithTag("test","-------------------------------cancel click-----------");
        if (this.cacheScanner != null) {
            this.cacheScanner.cancel();
        }
        cancelled = true;
    }

}
