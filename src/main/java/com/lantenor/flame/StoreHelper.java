/*
 * Static-only base for store code. setMainActivity must be called first: it stores the activity
 * weakly and creates a fresh PurchaseHandler, which subclasses then reach through the protected
 * getters. The remaining members are native methods bound through JNI, so each throws
 * UnsatisfiedLinkError if its library has not been loaded.
 */
package com.lantenor.flame;

import android.app.Activity;

import java.lang.ref.WeakReference;

public abstract class StoreHelper 
{	
	private static WeakReference<Activity> mainActivity = null;	
	/**
	 * Throws NullPointerException before setMainActivity, and returns null once the activity has
	 * been collected.
	 */
	protected static Activity GetMainActivity() {return mainActivity.get();}
	public static void setMainActivity(Activity activity) 
	{
		mainActivity = new WeakReference<Activity>(activity);
		// Each call replaces the handler, so getStoreHander returns the one from the latest
		// setMainActivity, or null before the first call.
		storeHander = new PurchaseHandler();
	}	
	
	public static native int  getNextMMPurchaseTime();
	public static native void setNextMMPurchaseTime(int time);
	
	public static native void transactionCompleted(boolean ret,String productId,String price,boolean guarenteed,int amount);
	public static native void transactionVerifing(String productId,String price);
	
	public static native void transactionFailed(String productId);
	public static native void logTransaction(String productId,String price);
	public static native void logNotified(String productId);
	public static native void logVerified(String productId,int amount,boolean guarenteed,int status);
	public static native void productUpdated(String productId);
	public static native void allProductUpdated(boolean success);
	public static native String getVerifyURL();
	public static native int  getProductAmount(String productId);

	public static native String getInviteCode();
	public static native String getClaimingCode();
	
	private static PurchaseHandler storeHander =null;	
	protected static PurchaseHandler getStoreHander() {return storeHander;}
}
