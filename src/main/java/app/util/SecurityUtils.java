/*
 * Reads an app's first signing certificate by uid or package name and compares it with a fixed hex
 * string. Also checks for su binaries under the system root and resolves a usable external storage
 * path. Storage lookups try the external storage directory first, then the default volume from the
 * fstab parser, then a fixed path.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.text.TextUtils;

import app.device.FstabParser;
import app.device.Log2;
import app.device.StorageVolume;

import java.io.File;

public class SecurityUtils {
	/**
	 * Compared against Signature.toCharsString output, which is the hex form of the signature
	 * bytes.
	 */
	public static final String TRUSTED_SIGNATURE = "3082023b308201a4a00302010202044921b851300d06092a864886f70d01010505003061310b300906035504061302524f310e300c060355040813054e65616d74310e300c060355040713054e65616d74310d300b060355040a13046e6f6e65310d300b060355040b13046e6f6e65311430120603550403130b416c696e612042616c616e3020170d3038313131373138333034315a180f32303633303832313138333034315a3061310b300906035504061302524f310e300c060355040813054e65616d74310e300c060355040713054e65616d74310d300b060355040a13046e6f6e65310d300b060355040b13046e6f6e65311430120603550403130b416c696e612042616c616e30819f300d06092a864886f70d010101050003818d0030818902818100dbd3e114ac3a6a6e5ba5f429127c4678ac89accd954d9b9cd796397b40aa65d301a2129cdfba25f0f3b3fdaadcb9843e0a2f09852b384ab63f1f4a92e2b264076d39e784634d8f7aea7392ff29e113add89529c6a61e1a44a2d4d0110225077967c278f38a95cefd7caee40722ad76e711d4aba48e535db872f5eedf5ee041eb0203010001300d06092a864886f70d010105050003818100937b9c74ceda1e2a1f87c3e2cde8afdb660a58149e8f3b8d69b9e6285ad8e868d59c5888d3a75f2796cda9c5ad99eea1eef3742406140c7848f1d72399d65879d7068f1a9d7c7bdac06ff4b4cf92938f35930275772f75578e5715a30d5ac3306b3b9acc24ccf38cc895c4aeeb51bbbca395fa0673cfd20455f928047db36dae";

	/**
	 * object is either an Integer uid, resolved to a package name with getNameForUid, or a package
	 * name string. Uid 0 yields null, as do a null or empty string and a null context in the
	 * string case, and so does any exception from the lookup.
	 */
	public static Signature getAppSignature(Context context,Object object){
		if(object instanceof Integer){
			if(((Integer) object) == 0){
				return null;
			}
		}else {
			if(object == null || context == null ||TextUtils.isEmpty((String)object)){
				return null;
			}	
		}

		Signature sig = null;
		PackageManager pm = context.getPackageManager();
		String pkgName = object instanceof Integer ? pm.getNameForUid(((Integer) object).intValue()) : (String) object;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(pkgName,PackageManager.GET_SIGNATURES);
			// only the first signature is used
			if(packageInfo.signatures !=null && packageInfo.signatures.length > 0){
				sig = packageInfo.signatures[0];
			}			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return sig;
	}

	public static boolean checkSignature(Context context, Object object){
		Signature sig = getAppSignature(context, object);
		boolean rst = false;
		if(sig != null){
			// Only an exact match of the whole hex string counts as true; a missing signature
			// gives false.
			rst =  TRUSTED_SIGNATURE.equals(sig.toCharsString());
		}

		return rst;
	}

	public static boolean hasSuBinary(){
		boolean flag = false;
		// All three paths are built under Environment.getRootDirectory(), and any one existing
		// file sets the result.
		String BinPath = Environment.getRootDirectory().getPath().trim() + "/bin/su";	 
		String Xbin = Environment.getRootDirectory().getPath().trim() + "/xbin/su";
		String Sbin = Environment.getRootDirectory().getPath().trim() + "/sbin/su";

		File file = new File(BinPath);
		File x_file = new File(Xbin);
		File s_file =new File(Sbin);
		if(file.exists() || x_file.exists() || s_file.exists()){
			flag = true;
		}

		return flag;
	}

	public static String	getRootSdcard(){ 	
		StorageVolume volume = null;
		String path = null;
		// Passing false accepts read-only mounted storage too.
		if(isExternalStorageAvailable(false)){
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
			Log2.debugWithTag("test", "getRootSdcard path=" + dir);
			path = dir.getAbsolutePath();
		}

		// fall back to the default volume from the fstab parser.
		if(TextUtils.isEmpty(path)){
			FstabParser ftabParser = FstabParser.getInstance();
			if(ftabParser != null ){
				volume = ftabParser.getVolumeDefault();
				if(volume != null){
					path =  volume.getMountPoint();
				}

				Log2.debugWithTag("test", "getRootSdcard path2=" + path );		
			}
		}
		
		// Last resort when neither source yields a path.
		if(TextUtils.isEmpty(path) ){	
			return "/mnt/sdcard";
		}

		return path;
	}

	/**
	 * Mounted storage returns true unless writeAccess is set, in which case the DCIM probe
	 * decides. Read-only mounted storage is true only when writeAccess is false, and every other
	 * state is false.
	 */
	public static  boolean isExternalStorageAvailable(boolean writeAccess) {
		String  state = Environment.getExternalStorageState();
		Log2.error("test", "storage state is " + state);
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (writeAccess) {
				boolean writable = isStorageWritable();
				Log2.error("test", "storage writable is " + writable);
				return writable;
			} else return true;
		} 

		// read-only storage is also fine when no write access is needed
		if(!writeAccess){
			return Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
		}

		return false;
	}

	public static  boolean isStorageWritable() {
		String path = Environment.getExternalStorageDirectory().toString() + "/DCIM";
		File file = new File(path);
		// Creates DCIM when it is missing. If it is not a directory and mkdirs fails, the result
		// is false.
		if (!file.isDirectory() && !file.mkdirs()) {
			return false;
		}

		return file.canWrite();
	}

}
