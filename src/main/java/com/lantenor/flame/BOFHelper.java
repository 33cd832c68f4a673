/*
 * Static bridge that gives callers without an Activity the app version, cache directory and a
 * stored document path, posts UI requests, and declares two native key lookups. setMainActivity
 * must run first: it stores the Activity weakly and builds the SelectEffectHandler that the
 * tap-signal and activity-circle methods post to, and getVersion and getCacheDir dereference that
 * reference directly. setUpDataPath copies a bundled asset folder under the document path so it
 * can be read as ordinary files.
 */
package com.lantenor.flame;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class BOFHelper {
	private static String documentPath = null;
	/**
	 * Held weakly so this static field does not keep a destroyed Activity alive, so get() may
	 * return null and callers check for it.
	 */
	private static WeakReference<Activity> mainActivity;
	private static SelectEffectHandler bofHandler = null;
			 

    public static native String getFackbookAppID();
    public static native String getTalkingDataAppKey();
    
    public static String getVersion() {
        String version = "";
        Activity activity = mainActivity.get();
        if (activity != null) {
            try {
                PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                version = info.versionName;
            } catch(PackageManager.NameNotFoundException e) {
                // ignore
            }
        }
        return version;
    }
    
    public static String getAppVersionName() {
        String versionName = "";
        try {
            PackageInfo pi = Main.getActivity().getPackageManager().getPackageInfo(Main.getActivity().getPackageName(), 0);
            versionName = pi.versionName;
            // A null or empty versionName becomes an empty string, so this method never returns
            // null.
            if (versionName == null || versionName.length() <= 0) {
            	versionName = "";
            }
        } catch (Exception e) {
    		Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }
    
    public static String getCacheDir() {
    	String cacheDir = "";
    	Activity activity = mainActivity.get();
    	if (activity != null) 
    		cacheDir = activity.getCacheDir().getAbsolutePath();
    	return cacheDir;
    }
    
    public static String getDocumentPath() {
    	return documentPath;
    }
    
    public static void setDocumentPath(String path) {
    	documentPath = path;
    }
    
    public static void setMainActivity(Activity activity) {
    	mainActivity = new WeakReference<Activity>(activity);
    	// Each new Activity replaces the previous handler.
    	bofHandler = new SelectEffectHandler(activity);
    }
    
    public static void showTapSignal(int x, int y, float r) {
    	// Before setMainActivity has run, the request is dropped.
    	if (bofHandler != null) {
			Message msg = new Message();
			// Code 3 carries the tap position and radius as an ImagePlacement, while codes 1 and 2
			// below carry no payload.
			msg.what = 3;
			msg.obj = new SelectEffectHandler.ImagePlacement(x, y, r);
			bofHandler.sendMessage(msg);
    	}
    }
   
    /**
     * Copies each entry listed directly under asset folder filePath into documentPath/filePath and
     * returns that destination. For example, filePath "data" with documentPath "/d" writes
     * assets/data/x to /d/data/x and returns "/d/data". Without an activity or document path, or
     * after an IOException, filePath is returned unchanged and any files already written remain.
     */
    public static String setUpDataPath(String filePath) { 	
    	String assetPath = filePath;
    	if (mainActivity != null) {
    		String documentPath = getDocumentPath();
    		if (documentPath != null) {
    			String toPath = documentPath + File.separator + assetPath;

        		try {
    				//获得assets资源管理器  
    				Activity activity = mainActivity.get();
    				if (activity != null) {
	    				AssetManager assetManager = activity.getAssets();  
	    				String[] fileNames = assetManager.list(assetPath);
	    				for (int i = 0; i < fileNames.length; i++) {
	    					String fileName = fileNames[i];
	    					//1.读取
					        try (InputStream inputStream = activity.getAssets().open(assetPath + File.separator + fileName)) {
					            //2.写入到的地址  目录假设不存在则创建
					            File outDirectory = new File(toPath);
					            if(!outDirectory.exists()){
					                outDirectory.mkdirs();
					            }
					            // FileOutputStream truncates the target, so each call overwrites
					            // an existing copy.
					            try (OutputStream outputStream = new FileOutputStream(toPath  + File.separator + fileName)) {
					                byte[] byt = new byte[1024];
					                int len = 0 ;
					                // read returns -1 at end of stream, which ends the 1024-byte
					                // chunk copy.
					                while ((len = inputStream.read(byt))>0){
					                    //写入
					                    outputStream.write(byt,0,len);
					                }
					            }
					        }
	    				}
	    				// This is reached only after every listed entry has been copied.
	    				assetPath = toPath;

    				}
    			} catch (IOException e) {
    			}
    		}
    	}

    	return assetPath;
    }
   
    public static void showActivityCircle() {
    	if (bofHandler != null) { 
			Message msg = new Message();
			msg.what = 1;
			bofHandler.sendMessage(msg);
    	}
    }
    
    public static void hideActivityCircle() {
    	if (bofHandler != null) {
			Message msg = new Message();
			msg.what = 2;
			bofHandler.sendMessage(msg);
    	}
    }
    

}
