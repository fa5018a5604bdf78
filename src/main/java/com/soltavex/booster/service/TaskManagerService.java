/*
 * Keeps a shared static list of running apps, runningTasks, for a task manager screen and
 * refreshes it from the system's process list. getRunningProcesses chooses a source by SDK level:
 * the ActivityManager list below 21, running services from 24, and the ActivityManager list plus
 * parsed ps output from a persistent shell in between. Each scan drops listed packages, prunes
 * entries whose uid has vanished, refreshes the pid of entries matched by uid, and builds new
 * AppInfo entries with a level from describeTask and memory from PSS. Scans come through startScan
 * intents handled on a background HandlerThread; filterTasks copies results out for callers and
 * sets their selected flags.
 */
package com.soltavex.booster.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import app.device.AppInfoUtils;
import app.device.FilterTarget;
import app.device.Log2;
import app.device.SystemUtils;
import app.item.AppInfo;
import app.prefs.AppPrefs;

import com.soltavex.booster.MobileGuardApplication;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class TaskManagerService extends Service {
	  /**
	   * Shared by every caller in the process; filterTasks, ignoreTask, pruneTasks and scanTasks
	   * lock on this list object while they read or change it.
	   */
	  public static ArrayList<AppInfo> runningTasks = new ArrayList();
	  /**
	   * Holds apps the user dismissed through ignoreTask. While SystemUtils reports a recent
	   * boost, they are hidden from UI results and removed by full scans; once that stops,
	   * ensureIgnoredTasks replaces the list with an empty one.
	   */
	  public static ArrayList<AppInfo> ignoredTasks = new ArrayList();
	  /**
	   * Level filter that pruneTasks counts against and that new entries must match in scanTasks;
	   * scanTasks sets its flags to 1 before every scan.
	   */
	  public static FilterTarget taskFilter = new FilterTarget();
	  /**
	   * Filled on the first getLauncherProcesses call and then returned as is, so launcher
	   * activities installed later are not seen while this process lives.
	   */
	  public static Hashtable<String, ResolveInfo> launcherProcesses = null;
	  
	  /**
	   * Set by onCreate, or lazily by refreshRunningTasks; sortRunningTasks and the pre-21 branch
	   * of getAllRunningProcesses read it without setting it.
	   */
	  public static ActivityManager activityManager;
	  
	  public PackageManager packageManager;
	  
	  public Looper looper;
	  
	  public TaskHandler handler;

	  public static ArrayList getIgnoredTasks()
	  {
	    return ignoredTasks;
	  }

	  public static ArrayList getRunningTasks()
	  {
	    return runningTasks;
	  }

	  /**
	   * The ignored list survives only while a recent boost is reported and the list exists.
	   * Otherwise a new empty list is installed, so dismissals lapse with the boost window.
	   */
	  public static void ensureIgnoredTasks(Context context)
	  {
	    if ((SystemUtils.isRecentlyBoosted(context)) && (ignoredTasks != null))
	      return;
	    ignoredTasks = new ArrayList();
	  }

	  /**
	   * Runs under the runningTasks lock and refreshes first when update is true. A null target
	   * returns a shallow copy of the whole list with selected flags untouched. Otherwise the copy
	   * is filtered by level, by the fixed package list and, for forUI during a boost, by the
	   * ignored list. The selected flag is written on the shared AppInfo objects themselves,
	   * because the clone copies references only.
	   */
	  @SuppressWarnings({ "rawtypes", "unchecked" })
	public static ArrayList<AppInfo> filterTasks(Context context, FilterTarget target, boolean update, boolean forUI)
	  {
	    ensureIgnoredTasks(context);
	    ArrayList<AppInfo> filteredTasks;

	    synchronized (runningTasks) {
	      if (update) {
	        refreshRunningTasks(context);
	      }
	      if (target == null)
	        return (ArrayList)runningTasks.clone();
	      filteredTasks = new ArrayList();

	      boolean recentlyBoosted = SystemUtils.isRecentlyBoosted(context);
	      for(AppInfo task : (ArrayList<AppInfo>)runningTasks.clone()) {
	        // Some names are tested with endsWith, so any package whose name ends with that text
	        // is dropped as well; indexOf on ignoredTasks matches through AppInfo.equals.
	        if (!task.appLevel.matches(target) || task.packageName.equals("com.netqin.mobileguard") || task.packageName.equals("com.netqin.aotkiller") || task.packageName.endsWith("com.cxzh.antivirus") || task.packageName.endsWith("com.zrgiu.antivirus") || task.packageName.equals("com.easyx.coolermaster") || task.packageName.equals("com.netqin.mm") || task.packageName.endsWith("com.picoo.launcher") || task.packageName.equals("com.netqin.ps") || task.packageName.equals("com.security.wifi.boost") || task.packageName.equals("com.picoo.antivirus") || (forUI) && (recentlyBoosted) && (ignoredTasks.indexOf(task) >= 0)) {
	          continue;
	        }

	        // whitelisted apps are not preselected
	        if ((AppInfoUtils.isWhitelisted(context, task)) || (AppPrefs.isInWhiteList(context, task.packageName)))
	          task.selected = false;
	        else
	          task.selected = true;
	        filteredTasks.add(task);
	      }
	    }
	    return filteredTasks;
	  }

	  /**
	   * Moves the app from the running list to the ignored list under the lock, then deletes its
	   * package from the stored whitelist; a null argument changes nothing.
	   */
	  public static void ignoreTask(Context context, AppInfo appInfo)
	  {
	    if (appInfo == null)
	      return;
	    synchronized (runningTasks) {
	      ignoredTasks.add(appInfo);
	      runningTasks.remove(appInfo);
	    }
	    AppPrefs.removeWhiteListEntry(context, appInfo.packageName);
	  }

	  /**
	   * Scans inline on the caller's thread: it prunes vanished uids, refreshes the pid of entries
	   * already present and appends new entries. Unlike scanTasks, it checks no level filter, sets
	   * no label and does not consult the ignored list.
	   */
	  @SuppressWarnings({ "rawtypes", "unchecked" })
	public static void refreshRunningTasks(Context context){
	    PackageManager packageManager = context.getPackageManager();
	    String pkg = context.getPackageName();

	    // getRunningProcesses returns an empty list rather than null on failure, and an empty list
	    // passed to pruneTasks removes every task.
	    List<ActivityManager.RunningAppProcessInfo> processes = getRunningProcesses();
	    if (processes == null) {
	    	return;
	    }
	    Hashtable<String, ResolveInfo> launchers = getLauncherProcesses(context);

	    pruneTasks(processes);
	    // One probe is reused for every process with only its uid changed, so contains and indexOf
	    // match existing entries through AppInfo.equals against that uid.
	    AppInfo taskProbe = new AppInfo(context);
	    for (ActivityManager.RunningAppProcessInfo info : processes) {
	      if ((info.processName == null) ||
	        (AppPrefs.isProcInList(context, info.processName)) ||
	        (info.processName.endsWith(".fm")) ||
	        (info.processName.equals("com.cxzh.antivirus")) ||
	        (info.processName.equals("com.zrgiu.antivirus")) ||
	        (info.processName.equals("com.picoo.launcher")) ||
	        (info.processName.equals("com.netqin.mobileguard")) ||
	        (info.processName.equals("com.netqin.aotkiller")) ||
	        (info.processName.equals("com.easyx.coolermaster")) ||
	        (info.processName.equals("com.netqin.mm")) ||
	        (info.processName.equals("com.netqin.ps")) ||
	        (info.processName.equals("com.nqmobile.antivirus20")) ||
	        (info.processName.equals("com.picoo.antivirus")) ||
	        (info.processName.equals("com.security.wifi.boost"))) {
	        continue;
	      }
	      taskProbe.uid = info.uid;
	      if (runningTasks.contains(taskProbe)) {
	        // A known uid keeps its stored label and level; only the pid is updated.
	        runningTasks.get(runningTasks.indexOf(taskProbe)).pid = info.pid;
	        continue;
	      }
	      
	      AppInfo entry = new AppInfo(context);
	      entry.processName = info.processName;
	      entry.uid = info.uid;
	      entry.pid = info.pid;
	      try {
	    	// From API 21 the process name is used as the package name, so a name with a ":suffix"
	    	// does not resolve as a package; below 21 the first pkgList entry is used.
	    	if (Build.VERSION.SDK_INT >= 21) {
	          entry.packageName = entry.processName;
	    	} else {
	    	  entry.packageName = info.pkgList[0];
	    	}
	        // A failed lookup is only logged, and the entry
	        // goes on without level or permissions.
	        ApplicationInfo appInfo = packageManager.getApplicationInfo(entry.packageName, PackageManager.GET_META_DATA);
	        describeTask(context, launchers, entry, appInfo);
	      } catch (Exception e) {
	        e.printStackTrace();
	      }
	      
	      if (activityManager == null) {
	    	  activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
	      }
	      // Memory is the total PSS of this one pid, and it is read before the exclusion check
	      // below.
	      entry.setMemory(activityManager.getProcessMemoryInfo(new int[] { info.pid })[0].getTotalPss());
	      // Entries with no package name, this app's own package, a listed package or pid 0 are
	      // built but never added.
	      if ((entry.packageName == null) || 
	    		  (entry.packageName.equals(pkg)) || 
	    		  (entry.packageName.equals("com.cxzh.antivirus")) || 
	    		  (entry.packageName.equals("com.zrgiu.antivirus")) || 
	    		  (entry.packageName.equals("com.netqin.mm")) || 
	    		  (entry.packageName.equals("com.easyx.coolermaster")) || 
	    		  (entry.packageName.equals("com.netqin.aotkiller")) || 
	    		  (entry.packageName.equals("com.netqin.ps")) || 
	    		  (entry.packageName.equals("com.picoo.antivirus")) || 
	    		  (entry.packageName.equals("com.security.wifi.boost")) || 
	    		  (entry.packageName.equals("com.picoo.launcher")) || 
	    		  (entry.pid == 0)) {
	        continue;
	      }
	      runningTasks.add(entry);
	    }
	  }

	  /**
	   * Removes tasks whose uid is absent from processes and returns how many remaining tasks match
	   * taskFilter. An empty task list returns 0 at once; an empty process list removes every task.
	   */
	  public static int pruneTasks(List<ActivityManager.RunningAppProcessInfo> processes)
	  {
	    int i;
	    synchronized (runningTasks) {
	      if (runningTasks.size() == 0) {
	    	  return 0;
	      }
	      i = 0;
	      Iterator<AppInfo> iterator = runningTasks.iterator();
	      // Each task is compared with every process until the first one with the same uid. For
	      // example, with tasks of uid 10050 and 10060 and processes of uid 10050 only, 10060 is
	      // removed and the count is 1 if 10050 matches taskFilter.
	      while (iterator.hasNext()) {
	        AppInfo candidate = iterator.next();
	        boolean found = false;
	        Iterator<ActivityManager.RunningAppProcessInfo> iterator2 = processes.iterator();
	        while (iterator2.hasNext()) {
	          ActivityManager.RunningAppProcessInfo process = iterator2.next();
	          if (candidate.uid != process.uid)
	            {
	        	  continue;
	            }
	          found = true;
	          if (candidate.appLevel.matches(taskFilter)) {
	            i++;
	          }
	          break;
	        }

	        // drop tasks whose process is no longer running
	        if (!found) {
	            // Removing through the iterator keeps the outer loop valid while the list shrinks.
	            iterator.remove();
	        }
	      }
	    }
	    return i;
	  }

	  /**
	   * Synchronized on the class, so the cache is built once. Maps the process name of each
	   * launcher activity to its ResolveInfo; when activities share a process name, the last one
	   * seen is kept.
	   */
	  public static synchronized Hashtable<String, ResolveInfo> getLauncherProcesses(Context context)
	  {
	    if (launcherProcesses != null)
	      return launcherProcesses;
	    Intent probe = new Intent(Intent.ACTION_MAIN, null);
	    probe.addCategory(Intent.CATEGORY_LAUNCHER);

	    List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(probe, 0);
	    launcherProcesses = new Hashtable();
	    for (ResolveInfo info : activities) {
	      if ((info.activityInfo == null) || (info.activityInfo.processName == null)) {
	        continue;
	      }
	      launcherProcesses.put(info.activityInfo.processName, info);
	    }
	    return launcherProcesses;
	  }
	  
	    @SuppressWarnings("deprecation")
		public static List<ActivityManager.RunningAppProcessInfo> getRunningProcesses() {
	        // Never returns null: exceptions from getAllRunningProcesses are logged and leave the
	        // list empty.
	        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
	        try {
	        	processes.addAll(getAllRunningProcesses());
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	        
	        return processes;
	    }

	    /**
	     * Starts from the ActivityManager list. Below 21 that list is fetched again through the
	     * static activityManager; from 24 it is replaced by one entry per running service; for 21
	     * to 23 the ps-derived entries are appended, so one uid can appear more than once.
	     */
	    public static List<ActivityManager.RunningAppProcessInfo> getAllRunningProcesses() {
	        Context ctx = MobileGuardApplication.getInstance();
	        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(ACTIVITY_SERVICE);
	        List<ActivityManager.RunningAppProcessInfo> total = activityManager.getRunningAppProcesses();
			if (Build.VERSION.SDK_INT < 21) {
	        	total = TaskManagerService.activityManager.getRunningAppProcesses();
	    	} else if (Build.VERSION.SDK_INT >= 24) {
	    		total = getServiceProcesses(ctx);
	        } else {
	        	try {
					total.addAll(getPsProcesses(ctx));
				} catch (IOException e1) {            
					e1.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        }

	        return total;
	    }
	    
	    /**
	     * Raw-typed pass-through to describeTask, used by scanTasks.
	     */
	    @SuppressWarnings({ "rawtypes", "unchecked" })
	    public static void populateTaskInfo(Context context, Hashtable launchers, AppInfo task, ApplicationInfo appInfo) {
	        describeTask(context, launchers, task, appInfo);
	    }
	    
	    /**
	     * Runs ps in the shared shell and skips the header row. Only rows with exactly nine
	     * whitespace-separated columns are used. Rows whose column 2 is 10 or less, or whose
	     * column 3 is 0, are skipped, while a parse failure there is only logged and the row goes
	     * on. Column 8 must name an installed package, or the row is dropped.
	     */
	    @SuppressWarnings({ "rawtypes", "unchecked" })
		public static List<ActivityManager.RunningAppProcessInfo> getPsProcesses(Context ctx) throws IOException, InterruptedException
	    {
	        List psProcesses = new ArrayList();

	        String[] lines = ShellExecutor.getInstance().execute("ps").toString().split("\n");
	        // the first line of the ps output is the header
	        for(int i = 1; i < lines.length; i++)
	        {
	        	String[] columns = lines[i].split("[\\s]+");

	        	if( columns.length == 9 )
	        	{
	        		try{
	        			if(Integer.parseInt(columns[2]) <= 10 )
	        			{   
	        				continue;
	        			}
	        			if(Integer.parseInt(columns[3]) == 0 )
	        			{
	        				continue;
	        			}
	        		}catch(Exception e){
	        			e.printStackTrace();
	        		}

	        		String packageName = columns[8];
	        		ActivityManager.RunningAppProcessInfo info = 
	        				new ActivityManager.RunningAppProcessInfo();
	        		
	        		PackageManager pm = ctx.getPackageManager();
	        		PackageInfo pi;
	        		
	        		try {
	        			pi = pm.getPackageInfo(packageName, 0);
	        			// The uid and process name come from the package's ApplicationInfo rather
	        			// than from the ps row.
	        			info.uid = pi.applicationInfo.uid;
	        			info.processName = pi.applicationInfo.processName;
	        			info.pid = Integer.parseInt(columns[1]);
	        		} catch (Exception e) {
	        			continue;
	        		}
	        		
	        		psProcesses.add(info);
	        	}
	        }
	        return psProcesses;	
	    }
	    
	    /**
	     * Builds one entry per running service, not per process, so a process hosting several
	     * services appears several times. The pid, uid and full process name are copied, and
	     * pkgList holds the process name cut at its first colon; for example,
	     * "com.example.app:sync" gives "com.example.app".
	     */
	    public static List<ActivityManager.RunningAppProcessInfo> getServiceProcesses(Context ctx) {
	        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(ctx.ACTIVITY_SERVICE);
	        final List<ActivityManager.RunningServiceInfo> runningServiceInfoList = activityManager.getRunningServices(Integer.MAX_VALUE);
	        List<ActivityManager.RunningAppProcessInfo> serviceProcessInfoList = new ArrayList<ActivityManager.RunningAppProcessInfo>();
	        String packageName = null;
	        for(ActivityManager.RunningServiceInfo rServiceInfo:runningServiceInfoList){	            	
	            packageName = rServiceInfo.process;
	            // strip the ":suffix" of a private process name
	            if (packageName.contains(":")){
	                packageName = packageName.substring(0, packageName.indexOf(":"));
	            }
	            
	            try {
	                ActivityManager.RunningAppProcessInfo serviceInfo = new ActivityManager.RunningAppProcessInfo();
	                serviceInfo.pkgList = new String[]{packageName};
	                serviceInfo.pid = rServiceInfo.pid;
	                serviceInfo.processName = rServiceInfo.process;
	                serviceInfo.uid = rServiceInfo.uid;
	                serviceProcessInfoList.add(serviceInfo);
	            } catch (Exception e) {
	            }
	        }
	        return serviceProcessInfoList;
	    }

	    /**
	     * One long-lived sh process shared by the app: commands go to its stdin and output is read
	     * line by line until an echoed "finish" marker. The synchronized methods keep command
	     * batches from interleaving.
	     */
	    public static class ShellExecutor
	    {
	        private static ShellExecutor sharedInstance = null;
	        public DataOutputStream stdin;
	        public DataInputStream stdout;
	        public Process shellProcess;
	        
	        public ShellExecutor()
	        {
	          ensureStarted();
	        }

	        public static synchronized ShellExecutor getInstance()
	        {
	          if (sharedInstance == null)
	            sharedInstance = new ShellExecutor();
	          return sharedInstance;
	        }

	        /**
	         * Starts sh only when a stream is missing, with stderr merged into stdout. It then
	         * echoes the marker and reads up to it, so startup output is consumed. If startup
	         * throws, the streams can stay null and execute returns empty output.
	         */
	        public synchronized void ensureStarted()
	        {	
	        	try {
					if ((this.stdin != null) && (this.stdout != null)) {
						return;
					}
					
					this.shellProcess = new ProcessBuilder().command(new String[] { "sh" }).redirectErrorStream(true).start();
					this.stdin = new DataOutputStream(this.shellProcess.getOutputStream());
					this.stdout = new DataInputStream(this.shellProcess.getInputStream());
					
					this.stdin.writeBytes("echo finish\n");
					this.stdin.flush();
					
					BufferedReader reader = new BufferedReader(new InputStreamReader(this.stdout));
					while(true){
						String str = reader.readLine();
						if(str == null) return;
						if(str.equals("finish")) return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	        
	        /**
	         * Writes each command on its own line, then the marker, and collects every line before
	         * the marker, each followed by a newline. End of stream also ends the read, and errors
	         * leave whatever was already collected.
	         */
	        public synchronized StringBuffer execute(String... commands) {
	        	StringBuffer showInfo = new StringBuffer();
	            ensureStarted();
	            if(stdin == null){
	                return showInfo;
	            }
	            
	            new Placeholder();
	            
	            try {
	                   for (String command : commands) {
	                           stdin.writeBytes(command + "\n");
	                   }
	                   stdin.writeBytes("echo finish\n");
	                   stdin.flush();
	                   
	                   BufferedReader reader = new BufferedReader(new InputStreamReader(stdout));
	                   String str;
	                   while(true) {
	                	   str = reader.readLine();
	                	   if ((str == null) || (str.equals("finish"))) break;
	                	   showInfo.append(str + "\n");
	                   }
	            } catch (NumberFormatException e) {
	                   e.printStackTrace();
	            } catch (IOException e) {
	                   e.printStackTrace();
	            } catch (Exception e) {
	                   e.printStackTrace();
	            }
	            return showInfo;
	        }

	        public static class Placeholder {
	        }
	    }
	    
    /**
     * Sets a level from launcher presence and system status. A launcher-listed system process gets
     * 2 and a launcher-listed other process gets 1. An unlisted system app gets 4, and an unlisted
     * other app gets 1 if its package has a launcher activity, else 4. Tags are then added for
     * granted INTERNET and RECEIVE_BOOT_COMPLETED permissions. launchers and appInfo must be
     * non-null.
     */
    @SuppressWarnings("rawtypes")
	public static void describeTask(Context context, Hashtable<String, ResolveInfo> launchers, AppInfo task, ApplicationInfo appInfo)
    {
        if (launchers.containsKey(appInfo.processName))
        {
          if (SystemUtils.isSystemApp(appInfo))
            task.appLevel.addLevel(2);
          else
            task.appLevel.addLevel(1);
        }
        else if (SystemUtils.isSystemApp(appInfo)) {
          task.appLevel.addLevel(4);
        } else {
          Intent appIntent = new Intent(Intent.ACTION_MAIN, null);
          appIntent.setPackage(appInfo.packageName);
          appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
          List packages = context.getPackageManager().queryIntentActivities(appIntent, 0);

          if ((packages == null) || (packages.size() <= 0))
        	  task.appLevel.addLevel(4);
          else {
            task.appLevel.addLevel(1);
          }
        }

        PackageManager pm = context.getPackageManager();
        if (pm.checkPermission("android.permission.INTERNET", appInfo.packageName) == PackageManager.PERMISSION_GRANTED) {
          task.appLevel.addTag("android.permission.INTERNET");
        }
        if (pm.checkPermission("android.permission.RECEIVE_BOOT_COMPLETED", appInfo.packageName) == PackageManager.PERMISSION_GRANTED)
          task.appLevel.addTag("android.permission.RECEIVE_BOOT_COMPLETED");
    }
    
	  /**
	   * Refreshes each task's PSS through the static activityManager without the lock, then sorts
	   * under the lock. An exception stops the refresh at that task, but the sort still runs.
	   */
	  public final void sortRunningTasks()
	  {
	    try {
	      Iterator iterator = runningTasks.iterator(); 
	      while (iterator.hasNext()) {  //刷新内存
	        AppInfo task = (AppInfo)iterator.next();
        	task.setMemory(activityManager.getProcessMemoryInfo(new int[] { task.pid })[0].getTotalPss());
	      }
	    }catch(Exception e) {
	    	e.printStackTrace();
	    }    

	    /*
	    runningTasks排序, 排序算法实现在AppInfo类中
	    */
	    synchronized(runningTasks){
	        try {
	        	Collections.sort(runningTasks);
	          } catch (Exception e3) {
	        	Log2.debug(e3.getMessage());
	            e3.printStackTrace();
	          }
	    }

	  }
	  
	  /**
	   * Static entry to sortRunningTasks for the scan handler.
	   */
	  public static void refreshTaskMemory(TaskManagerService s)
	  {
	    s.sortRunningTasks();
	  }
	  
	  /**
	   * Checks only the first pkgList entry; from API 24 that entry is the service process name
	   * cut at its colon.
	   */
	  public static boolean isProcessRunning(String packageName)
	  {
	    List<ActivityManager.RunningAppProcessInfo> processes = getRunningProcesses();
	    if(processes == null)
	    	return false;

	    for(ActivityManager.RunningAppProcessInfo info : processes){
	      // entries built from the ps output have no package list
	      if(info.pkgList != null && info.pkgList.length > 0 && info.pkgList[0].equals(packageName))
	        return true;
	    }
	    return false;
	  }
	  
	  public static PackageManager packageManagerOf(TaskManagerService taskManagerService) {
		    return taskManagerService.packageManager;
	  }

	  public static FilterTarget getTaskFilter() {
		    return taskFilter;
	  }
	  
	  /**
	   * scanFlag reaches scanTasks unchanged. 0 gives the full scan with memory refresh and
	   * sort.
	   */
	  public static void startScan(Context context, int scanFlag)
	  {
	    Intent intent = new Intent(context, TaskManagerService.class);
	    // handleMessage ignores intents whose action differs from this string.
	    intent.setAction("com.netqin.task_scan");
	    intent.putExtra("get_running_task_flag", scanFlag);
	    context.startService(intent);
	  }

	  @Override
	  public IBinder onBind(Intent intent) {
		  return null;
	  }

	  @Override
	  public void onCreate() {  
	    // activityManager is static, so this assignment is shared with the static scan helpers.
	    activityManager = ((ActivityManager)getSystemService(ACTIVITY_SERVICE));
	    this.packageManager = getPackageManager();
	    // Scans run off the main thread, at background priority.
	    HandlerThread handlerThread = new HandlerThread("TaskManagerService", android.os.Process.THREAD_PRIORITY_BACKGROUND);
	    handlerThread.start();
	    this.looper = handlerThread.getLooper();    
	    this.handler = new TaskHandler(this.looper);
	  }

	  @Override
	  public void onDestroy() {
	    // Quitting the looper ends the handler thread and drops any scans still queued.
	    this.looper.quit();
	  }

	  @Override
	  @SuppressWarnings("static-access")
	public int onStartCommand(Intent intent, int flags, int startId) {
	    // Each start is queued with its startId and scan flag, which is 0 when absent. The handler
	    // stops the service with that startId afterwards, and START_NOT_STICKY keeps a killed
	    // service from being restarted.
	    Message message = this.handler.obtainMessage();
	    message.obj = intent;
	    message.arg1 = startId;
	    message.arg2 = intent.getIntExtra("get_running_task_flag", 0);
	    this.handler.sendMessage(message);
	    return START_NOT_STICKY;
	  }

	  public final class TaskHandler extends Handler
	  {
	    public TaskHandler(Looper looper)
	    {
	      super(looper);
	    }

	    /**
	     * Full scan loop on the handler thread. An empty process list returns before any pruning,
	     * existing entries are matched by uid, and only new entries that match taskFilter and no
	     * exclusion are added.
	     */
	    public final void scanTasks(int scanFlag) {
	      getTaskFilter().flags = 1;
	      boolean isBoosted = SystemUtils.isRecentlyBoosted(getApplicationContext());
	      
	      List<ActivityManager.RunningAppProcessInfo> processes = getRunningProcesses();
	      if (processes == null) {
	    	  return;
	      }
	      if(processes.size() == 0){
	    	  return;
	      }
	      
	      pruneTasks(processes);  //processes与runningTasks比较，将多余的从runningTasks中删去

	      AppInfo entry = new AppInfo(TaskManagerService.this);      
	      Hashtable<String, ResolveInfo> launchers = getLauncherProcesses(getApplicationContext());
	      
	      String pkg = getPackageName();
	      // The runningTasks lock is held through the whole loop, including package manager
	      // lookups.
	      synchronized (getRunningTasks()) {
	      for (int j = 0; j < processes.size(); j++)
	      {
	        ActivityManager.RunningAppProcessInfo info = processes.get(j);
	        if ((info.processName == null) || 
	          (AppPrefs.isProcInList(getApplicationContext(), info.processName)) || 
	          (info.processName.endsWith(".fm")) || 
	          (info.processName.equals("com.cxzh.antivirus")) || 
	          (info.processName.equals("com.zrgiu.antivirus")) ||
	          (info.processName.equals("com.picoo.launcher")) ||
	          (info.processName.equals("com.netqin.mobileguard")) || 
	          (info.processName.equals("com.netqin.aotkiller")) ||
	          (info.processName.equals("com.easyx.coolermaster")) ||
	          (info.processName.equals("com.netqin.mm")) ||
	          (info.processName.equals("com.netqin.ps")) ||
	          (info.processName.equals("com.nqmobile.antivirus20")) ||         
	          (info.processName.equals("com.picoo.antivirus")) ||
	          (info.processName.equals("com.security.wifi.boost"))) {
	    	  continue;
	        }
	        entry.uid = info.uid;
	        int entryIdx = getRunningTasks().indexOf(entry);  //检查重复出现的进程,返回在runningTasks中的位置
	        
	        // During a boost, a full scan (flag 0) removes ignored apps from the running list
	        // instead of refreshing them.
	        if ((scanFlag == 0) && (isBoosted) && (getIgnoredTasks().indexOf(entry) >= 0)) {  
	          	if (entryIdx >= 0) {  
	        	  AppInfo task = (AppInfo) getRunningTasks().get(entryIdx);
	        	  task.appLevel.matches(getTaskFilter());  
	        	  getRunningTasks().remove(entryIdx);
	        	}   
	          continue;
	        }
	        boolean needInit = false;
	        if (entryIdx >= 0) {
	        	AppInfo task = (AppInfo) getRunningTasks().get(entryIdx);
	        	task.pid = info.pid;
	        	if ((Build.VERSION.SDK_INT >= 21) && (task.pid == 0)) {
	        		getRunningTasks().remove(entryIdx);
	        	}
	        	needInit = false;
	        } else {
	        	needInit = true;
	        }

	        if(needInit){
		        AppInfo newTask = new AppInfo(TaskManagerService.this);  //runningTasks列表不存，a.启动TaskManagerService扫描, b.未扫描过的新增的进程
		        newTask.pid = info.pid;
		        newTask.processName = info.processName;
		        newTask.uid = info.uid;
		        try {
		          ApplicationInfo ai;
		          if(Build.VERSION.SDK_INT >= 21){
		        	  newTask.packageName = newTask.processName;            
	        	  } else {
	        		  newTask.packageName = info.pkgList[0];
	        	  }
	          
		          // If the lookup fails, the new task keeps its package name but gets no label or
		          // level, and it must still pass the level filter below.
		          ai = packageManagerOf(TaskManagerService.this).getApplicationInfo(newTask.packageName, PackageManager.GET_META_DATA);  
	        	  newTask.setLabel(packageManagerOf(TaskManagerService.this).getApplicationLabel(ai).toString());  

	        	  populateTaskInfo(getApplicationContext(), launchers, newTask, ai); 
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }		        

		       if ((newTask.packageName == null) ||
		          (newTask.packageName.equals(pkg)) ||
		          (newTask.packageName.equals("com.cxzh.antivirus")) ||
		          (newTask.packageName.equals("com.zrgiu.antivirus")) ||
		          (newTask.packageName.equals("com.netqin.mm")) ||
		          (newTask.packageName.equals("com.easyx.coolermaster")) ||
		          (newTask.packageName.equals("com.netqin.aotkiller")) ||
		          (newTask.packageName.equals("com.netqin.ps")) ||
		          (newTask.packageName.equals("com.picoo.antivirus")) ||
		          (newTask.packageName.equals("com.security.wifi.boost")) ||
		          (newTask.packageName.equals("com.picoo.launcher"))||
		          (!newTask.appLevel.matches(getTaskFilter())) ||
		          (newTask.pid == 0)) { 
		         continue;
		       }
		       getRunningTasks().add(newTask);
		    }
	      }
	      }
	      // The memory refresh and sort run after the lock is released.
	      if(scanFlag == 0)
	          refreshTaskMemory(TaskManagerService.this);
	    }

	    @Override
	    public void handleMessage(Message message) {
	      Intent intent = (Intent)message.obj;
	      int startId = message.arg1;
	      // Messages without the scan action return before stopSelf, so only scan requests stop
	      // the service.
	      if ((intent == null) || (!"com.netqin.task_scan".equals(intent.getAction())))
	        return;
	      scanTasks(message.arg2);
	      TaskManagerService.this.stopSelf(startId);
	    }
	  }
}
