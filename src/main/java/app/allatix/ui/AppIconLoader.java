/*
 * Loads the label and icon for one list row and draws them only if the row still shows the same
 * item. doInBackground stores the path or package name in key and chooses the work by fileType.
 * APKFILE reads an archive file into {label, icon}, and CACHEFILE looks up an installed package
 * and puts its icon in slot 0. Each load that produces a result puts it into the iconCache shared
 * with the adapter, under the same key, so later binds of that key skip the task. onPostExecute
 * compares key with the icon view's tag before drawing anything.
 */
package app.allatix.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltavex.booster.R;
import com.soltavex.booster.data.NqFile;
import com.soltavex.booster.util.AsyncTask;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;

@SuppressLint("NewApi")
public class AppIconLoader extends AsyncTask<String, Void, Object[]> {

    public ImageView iconView;
    public TextView labelView;
    public Context context;
    public PackageManager packageManager;
    /**
     * This is the adapter's map, and loaded results are added to it under the path or package
     * name.
     */
    public HashMap<String, Object[]> iconCache;
    /**
     * The type chooses both how the item is loaded and which result slots are drawn.
     */
    public NqFile.FileType fileType;
    // The path or package this task loads; the result is drawn only while the icon view still
    // carries it as its tag.
    public String key;

    public AppIconLoader(ImageView iconView, TextView labelView, Context context,
            HashMap<String, Object[]> iconCache, NqFile.FileType fileType) {
        this.iconView = iconView;
        this.labelView = labelView;
        this.context = context;
        this.iconCache = iconCache;
        this.fileType = fileType;
    }

    // returns {label, icon} of an apk file, falling back to the file name
    public final Object[] loadApkArchiveInfo(String path){
        // The File is used only to build the fallback label from its name.
        File file = new File(path);
        Object[] info = new Object[2];

        try{
            // Setting sourceDir and publicSourceDir to the archive path lets loadLabel and
            // loadIcon read resources from the apk file itself.
            if (android.os.Build.VERSION.SDK_INT > 20) {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageArchiveInfo(path, 0);
                pi.applicationInfo.sourceDir = path;
                pi.applicationInfo.publicSourceDir = path;

                CharSequence sequence = pi.applicationInfo.loadLabel(pm);
                if (sequence != null) {
                   info[0] = sequence.toString();
                }else{
                    info[0] = pi.applicationInfo.packageName;
                }

                if (null!=pi.applicationInfo.loadIcon(pm)) {
                    info[1] = pi.applicationInfo.loadIcon(pm);
                }else{
                    info[1] = null;
                }

            }else{
                // On older versions the package is parsed directly. A Resources object is built
                // over an AssetManager that points at the file through the reflective addAssetPath
                // call.
                PackageParser packageParser = new PackageParser();
                DisplayMetrics metrics = new DisplayMetrics();
                metrics.setToDefaults();
                AssetManager assmgr = AssetManager.class.newInstance();
                PackageParser.Package pack = null;
                Resources resources = null;

                try{
                    Method assetPathMethod;
                    assetPathMethod = AssetManager.class.getMethod("addAssetPath", String.class);
                    assetPathMethod.invoke(assmgr, path);
                    pack = packageParser.parsePackage(file, 0);
                }catch(Exception e){
                    e.printStackTrace();
                    // The fallback label is the file name without its last extension. For example,
                    // "game.apk" gives "game", while "game" and "game." are kept whole.
                    String name = file.getName();
                    int index = name.lastIndexOf('.');
                    if (index > -1 && index < (name.length() - 1))
                        info[0] = name.substring(0, index);
                    else
                        info[0] = name;
                    info[1] = null;
                }

                // If parsing failed above, pack is null and the lookups below throw a
                // NullPointerException. That exception is not caught here, so the outer catch sets
                // the file-name fallback again.
                resources = new Resources(assmgr, metrics, this.context.getResources().getConfiguration());

                try{
                    if(pack.applicationInfo.labelRes != 0){
                        info[0] = resources.getString(pack.applicationInfo.labelRes);
                    }else{
                        info[0] = pack.packageName;
                    }
                }catch(Resources.NotFoundException nfe){
                    info[0] = pack.packageName;
                }
                try{
                     if(pack.applicationInfo.icon != 0){
                         info[1] = resources.getDrawable(pack.applicationInfo.icon);
                     }else{
                         info[1] = null;
                     }
                }catch(OutOfMemoryError oe){
                    info[1] = null;
                }catch(Resources.NotFoundException nfe){
                    info[1] = null;
                }
            }

        }catch(Exception e){
            // Any other failure, such as getPackageArchiveInfo returning null for a file that is
            // not an apk, ends here and yields {name without extension, null}.
            String name  = file.getName();
            int index = name.lastIndexOf('.');
            if(index > -1 && index < (name.length()-1)){
                info[0] = name.substring(0, index);
            }else{
                info[0] = name;
            }
            info[1] = null;
        }

        // Fallback results are cached too, so a broken file is not read again while this map is
        // kept.
        iconCache.put(path, info);
        return info;
    }

    // returns an array whose first element is the icon of an installed package
    public final Object[] loadInstalledAppInfo(String packageName){
        // Only slot 0 is filled. The adapter and onPostExecute read the icon from slot 0 for cache
        // rows.
        Object[] info = new Object[3];
        packageManager = context.getPackageManager();

        try {
            info[0] = packageManager.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES).loadIcon(packageManager);
            iconCache.put(packageName, info);
            return info;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Nothing is cached for an unknown package. The row keeps its placeholder, and a later
        // bind starts a new task.
        return null;
    }

    /**
     * APKFILE results draw icon slot 1 and label slot 0. CACHEFILE results draw only the icon from
     * slot 0 and leave the label alone. A null result, a missing view, or a row since bound to
     * another file changes nothing.
     */
    @Override
    public void onPostExecute(Object[] result) {
        if(result==null || iconView == null || labelView == null || !key.equals(iconView.getTag())){
            return;
        }

        if(result != null){
            if(fileType ==  NqFile.FileType.APKFILE){
                if(result[1] != null){
                    if (Build.VERSION.SDK_INT >= 16) {
                        iconView.setBackground((Drawable) result[1]);
                    }else{
                        iconView.setBackgroundDrawable((Drawable) result[1]);
                    }
                }else{
                    iconView.setBackgroundResource(R.drawable.mime_type_apk);
                }

                if(result[0] != null){
                    labelView.setText((String) result[0]);
                }else{
                    // A null label clears the text rather than leaving the name that was shown
                    // before.
                    labelView.setText("");
                }
            }else {
                if (fileType == NqFile.FileType.CACHEFILE){
                    if(result[0] != null){
                        if (Build.VERSION.SDK_INT >= 16) {
                            iconView.setBackground((Drawable) result[0]);
                        }else{
                            iconView.setBackgroundDrawable((Drawable) result[0]);
                        }
                    }else{
                        iconView.setBackgroundResource(R.drawable.mime_type_apk);
                    }
                }
            }
        }

        super.onPostExecute(result);
    }

    @Override
    public Object[] doInBackground(String... params) {
        // key is stored even when it is null. A null key gives a null result, so onPostExecute
        // returns at its null check before key.equals is reached.
        key = params[0];
        if(params[0] == null){
            return null;
        }

        if(fileType == NqFile.FileType.APKFILE){
            return loadApkArchiveInfo(params[0]);
        }else if(fileType == NqFile.FileType.CACHEFILE){
            return loadInstalledAppInfo(params[0]);
        }
        // Other file types give no result, so nothing is drawn or cached.
        return null;
    }

    @Override
    public void onPreExecute() {
        // Without an icon view, the base class's onPreExecute is skipped.
        if (iconView == null) {
            return;
        }

        super.onPreExecute();
    }
}
