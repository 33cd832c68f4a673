/*
 * Hosts the Cocos2d-x game activity and connects it to Android services. onCreate counts launches
 * in preferences and publishes the activity through a static instance that the static helpers use.
 * It then hands the activity to BOFHelper and StoreHelper, builds the Google API client and sets
 * up analytics on the shared GooglePlayHelper. Start and resume events go to the tenjin object.
 * Activity results go first to GPStoreHelper and then to the Google sign-in and error-resolution
 * handling. Static methods open an in-game web view and query or drive the Google client.
 */
package com.lantenor.flame;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.tenjin.android.c$3;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Main extends Cocos2dxActivity {
    /**
     * Assigned in onCreate; getActivity returns null before that, and the static helpers that
     * dereference it would then throw.
     */
    private static Main instance=null;
    public static Main getActivity() {
		return instance;
	}

	static
	{
		// Loads the native game library when the class is initialized, so it is loaded before
		// onCreate runs.
		System.loadLibrary("game");
	}
	
	@Override
	protected  void onCreate(Bundle state) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.lantenor.flame.Main");
        super.onCreate(state);
        
        // Launch counter: each onCreate reads times (0 when absent), writes times+1 and commits
        // synchronously, so the first launch stores 1.
        SharedPreferences sharedPreferences = getSharedPreferences("RecordNumber", Context.MODE_PRIVATE);
		int times = sharedPreferences.getInt("times", 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();	
		editor.putInt("times", times+1);
		editor.commit();
		
        // Must come before googleApiClientInit, which does nothing while instance is null, and
        // before the analytics setup, which uses instance as its context.
        Main.instance=this;
        BOFHelper.setDocumentPath(getFilesDir().getAbsolutePath());        
        BOFHelper.setMainActivity(this);  
		StoreHelper.setMainActivity(this);		
    	
    	// The helper must be stored first, because googleApiClientInit also requires it to be
    	// non-null.
    	mGooglePlayServices = GooglePlayHelper.getInstance();
    	googleApiClientInit();
    	
    	// analytics
    	GooglePlayHelper playHelper = mGooglePlayServices;
    	playHelper.sAnalytics = GoogleAnalytics.getInstance(instance);
    	// With dry run off, tracked hits are sent rather than discarded.
    	playHelper.sAnalytics.setDryRun(false);
    	playHelper.sAnalytics.getLogger().setLogLevel(1);
    	// The tracker is built from the global_tracker XML resource, then tagged with the
    	// installed version name and fixed app and screen names.
    	playHelper.mTracker = playHelper.sAnalytics.newTracker(R.xml.global_tracker);
    	playHelper.mTracker.setAppVersion(getAppVersionName());
    	playHelper.mTracker.setAppName("BOF(Android)");
    	playHelper.mTracker.setScreenName("Beginning Screen(Android)");
    	playHelper.mFirebaseAnalytics = FirebaseAnalytics.getInstance(instance);
    }
    
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) 
    {  
    	// After the state is restored, this schedules an alarm that relaunches Main about 100 ms
    	// later and then exits the process. A restored activity is therefore replaced by a fresh
    	// start instead of being resumed.
    	super.onRestoreInstanceState(savedInstanceState) ;   
    	// schedule a restart of the activity and end the current process
    	Intent intent = new Intent(this,Main.class);  
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 123456, so only
        // the newest restart stays armed.
        PendingIntent restartIntent = PendingIntent.getActivity(  
             this, 123456, intent,             
             PendingIntent.FLAG_CANCEL_CURRENT);   
        AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);  
        mgr.set(AlarmManager.RTC,System.currentTimeMillis()+100, restartIntent) ;  
        System.exit(0) ;      
    } 
    
	@Override
    protected void onStart()
    {
    	AppStartTrace.setLauncherActivityOnStartTime("com.lantenor.flame.Main");
    	super.onStart();    	
    	
        String eventName = "OnStart";
        // Each start builds the tenjin object from appKey, then runs c$3 with it and the event
        // name on a new thread, off the main thread.
        com.tenjin.android.c tenjin = com.tenjin.android.c.a(this, appKey);       
        if (!TextUtils.isEmpty(eventName)) {
            new Thread(new c$3(tenjin,eventName)).start();
        }
    }

	@Override
    protected void onStop() {
        super.onStop();
    }
	
	@Override
    protected void onResume()
    {
    	AppStartTrace.setLauncherActivityOnResumeTime("com.lantenor.flame.Main");
		super.onResume();
		
		// tenjin is final so the anonymous callback can capture it. On each resume the callback
		// passes it the link's a_4 as a string when a link is delivered, and null otherwise.
		final com.tenjin.android.c tenjin = com.tenjin.android.c.a(this, appKey);
		com.facebook.b.a.a(this, new com.facebook.b.a.a_2() {
            @Override
            public  void a(com.facebook.b.a link) {
                if (link != null) {
                    String appLinkUrl = link.a_4.toString();                   
                    tenjin.a(appLinkUrl);
                    return;
                }
                tenjin.a(null);
            }
        });		
		
    }
    
	@Override
	protected void onPause()
	{
		super.onPause();
    }
    
	@Override
    public void onBackPressed() {	
    	// Back never closes the activity directly. It asks for confirmation: the positive button
    	// kills the whole process at once, and the negative one only dismisses the dialog.
    	new AlertDialog.Builder(this)  
        .setTitle(getResources().getString(R.string.quit_title))  
        .setMessage(getResources().getString(R.string.quit_content))  
        .setPositiveButton(getResources().getString(R.string.quit_comfirm),   
        		new DialogInterface.OnClickListener() {   
            public void onClick(DialogInterface dialog, int which) {   
            	android.os.Process.killProcess(android.os.Process.myPid());   
                    
            }   
               
        })  
        .setNegativeButton(getResources().getString(R.string.quit_cancel),   
        		new DialogInterface.OnClickListener() {   
            public void onClick(DialogInterface dialog, int which) {          
            }   
        })  
        .create()  
        .show(); 
    }
	
	@Override
    protected void onDestroy() {
		// Store cleanup runs before the activity teardown in super.onDestroy.
		GPStoreHelper.destroy();
        super.onDestroy();        
    }
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result reaches GPStoreHelper first, whatever its request code. The Google handling
		// below runs only when services are available and the client was built.
		GPStoreHelper.handleActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		GooglePlayHelper playHelper = mGooglePlayServices;
		if (playHelper.isPlayServicesAvailable() && playHelper.apiClient != null) {
			// extras stays null when no result intent came back.
			Bundle extras = null;
			if (data != null) {
				extras = data.getExtras();
			}
			
			if (requestCode == GooglePlayHelper.RC_RESOLVE_ERROR) {
				// resolution of a connection error
				// Reconnect only when it succeeded and no connection is already in progress or up.
				playHelper.resolvingError = false;
				if (resultCode == RESULT_OK
						&& !playHelper.apiClient.isConnecting()
						&& !playHelper.apiClient.isConnected()) {
					playHelper.apiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
				}
			} else if (requestCode == GooglePlayHelper.RC_SIGN_IN) {
				// sign-in
				GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
				// The interactive sign-in returns under this code, a connection-failure resolution
				// under RC_RESOLVE_ERROR.
				if (result != null && result.isSuccess()) {
					playHelper.handleSignInResult(result);
				} else {
					Log.e(GooglePlayHelper.logTag, "onActivityResult " + resultCode);
				}
			} else if (requestCode == 1003) {
				// authorization
				playHelper.resolvingError = false;
				if (extras != null) {
					String authToken = extras.getString("authtoken");
				}
			}
		}
	}
	
    /**
     * Needs getActivity to be non-null. A failed lookup, or an empty or null version name, yields
     * an empty string, so callers never receive null.
     */
    public static String getAppVersionName() {
    	Context context = getActivity().getApplicationContext();
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo("com.lantenor.flame", 0);
            versionName = pi.versionName;
            if (TextUtils.isEmpty(versionName)) {
                versionName = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
    
    /**
     * Reads the current pixel height of the default display on each call; getWidth below does the
     * same for width.
     */
    public static int getHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
    
    
    /**
     * Reported by isOpenWebview; set when a new web view is created and cleared when the close
     * button tears it down.
     */
    private static boolean webviewOpen = false;
    public static boolean isOpenWebview()
    {
    	return webviewOpen;
    }
    private  WebView webView = null;
    private  Button closeButton = null;
    private  ImageView barImage = null;
    private FrameLayout webContainer;
    /**
     * Safe to call from any thread, because all view work is posted to the UI thread. A reopen
     * while a web view exists reuses it and reloads the page, but replaces the close button and
     * the background image.
     */
    public static void openZendeskWebView()
    {
    	getActivity().runOnUiThread(new Runnable() {
    		@Override
    		public void run() {    
    			if (getActivity() != null) {
    				if(getActivity().webView == null)
    				{
    					webviewOpen = true;
    					getActivity().webView = new WebView(getActivity());    	      			
    				}
    				WebSettings webSettings =  getActivity().webView.getSettings();    				
    				webSettings.setJavaScriptEnabled(true);
    				getActivity().webView.setHorizontalScrollBarEnabled(false);
    				getActivity().webView.setVerticalScrollBarEnabled(false);    				
    				webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    				webSettings.setUseWideViewPort(false);
    				webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    				getActivity().webView.loadUrl("https://forum.example");  				
    				getActivity().webView.setWebViewClient(new WebViewClient()
    				{
    					// ProgressDialog.show displays the dialog as soon as this client is
    					// constructed; each page start shows it again, and each page finish
    					// cancels it.
    					Dialog dialog = ProgressDialog.show(getActivity(), null, "Loading...");   					
    					
    					@Override    					
    					public boolean shouldOverrideUrlLoading(WebView view, String url) 
    					{  
    						// Loading every navigation in the same view and returning true keeps
    						// links inside this web view instead of handing them to another app.
    						view.loadUrl(url);    						
    						return true;    						
    					}   		              
    		            @Override  
    		            public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		            	super.onPageStarted(view, url, favicon);
    		            	dialog.show();
    		            } 
    		            
    		            @Override  
    		            public void onPageFinished(WebView view, String url) {
    		            	super.onPageFinished(view, url);
    		            	dialog.cancel();
    		            	
    		            }
    				});
     
    				int width = getWidth();
    				int height = getHeight();				
    				// The container takes 90% of the screen in each direction. On a 1920x1080
    				// screen that is 1728x972, and the background image below gets 1828x1072.
    				int webWidth = (int) (width * 0.9);
    				int webHeight = (int) (height * 0.9);				
    				
    				// The container is added to the content view once and then kept; later opens
    				// only give it new centered layout parameters for the current screen size.
    				if(getActivity().webContainer == null)
    				{    				
    					getActivity().webContainer = new FrameLayout(getActivity());  
    					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(webWidth, webHeight);    				
    					params.gravity = Gravity.CENTER;
    					getActivity().addContentView(getActivity().webContainer, params);
    				}
    				else
    				{
    					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(webWidth, webHeight);
    					params.gravity = Gravity.CENTER;
    					getActivity().webContainer.setLayoutParams(params);
    				}
    				// A reopen first drops the shown web view and close button from the container.
    				getActivity().webContainer.removeAllViews();
    				getActivity().webContainer.addView(getActivity().webView);
    				// A new close button is made on every open and pinned to the container's left
    				// edge, over the web view.
    				getActivity().closeButton = new Button(getActivity());
    				getActivity().closeButton.setBackgroundResource(R.drawable.close_button_off);
    				FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    				buttonParams.gravity = Gravity.LEFT;
    				getActivity().webContainer.addView(getActivity().closeButton, buttonParams);
    				
    				getActivity().closeButton.setOnClickListener(new View.OnClickListener() {		 
    					@Override
    					public void onClick(View view) {
    						// Teardown removes and destroys the web view, removes the button and
    						// the background image, and clears the flag. The empty container stays
    						// attached for the next open.
    						getActivity().runOnUiThread(new Runnable() {      	    		
    			    			@Override  
    			    			public void run() {
    			    				getActivity().webContainer.removeView(getActivity().webView);
    			    				getActivity().webView.destroy();    	    				
    			    				getActivity().webView = null;
    			    				getActivity().webContainer.removeView(getActivity().closeButton);
    			    				getActivity().closeButton = null;   
    			    				ViewGroup parent = (ViewGroup) getActivity().barImage.getParent();
    			                    parent.removeView(getActivity().barImage);
    			                    getActivity().barImage = null;
    			    				webviewOpen = false;    	    				
    			    			}
    						});			
    					}
    				});
    				
    				FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams(webWidth + 100 , webHeight + 100);
    				imageViewParams.gravity = Gravity.CENTER;
    				// Removes the image from an earlier open before making a new one, so only one
    				// background image is attached.
    				if(getActivity().barImage != null)
    				{
    					((ViewGroup) getActivity().barImage.getParent()).removeView(getActivity().barImage);
    				}
    				getActivity().barImage = new ImageView(getActivity());
    				// Screens up to 1280 pixels wide get bar_bg2, and wider ones get bar_bg.
    				if(getWidth() <= 1280)
    				{
    					getActivity().barImage.setBackgroundResource(R.drawable.bar_bg2);
    				}				
    				else {
    					getActivity().barImage.setBackgroundResource(R.drawable.bar_bg);
    				}
    				
    				getActivity().addContentView(getActivity().barImage, imageViewParams);
    			}
    		}
    	});
    }
    
    //////////////////////////GooglePlayGames/////////////////////////
    public static GooglePlayHelper mGooglePlayServices = null;
    
    /**
     * Needs both the helper and the activity. It builds a client with the games and sign-in APIs,
     * requesting email and profile, but does not connect it. Without Play services, apiClient
     * stays unset and the connect and result paths skip it.
     */
    public static void googleApiClientInit() 
    {  
    	if(mGooglePlayServices != null && instance != null)
    	{
    		mGooglePlayServices.ctx = instance;
    		if (mGooglePlayServices.isPlayServicesAvailable()) {
    			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
    					.requestEmail()
    					.requestProfile()
    					.build();
    			
    			mGooglePlayServices.apiClient = new GoogleApiClient.Builder(mGooglePlayServices.ctx)
    					.addConnectionCallbacks(mGooglePlayServices)
    					.addOnConnectionFailedListener(mGooglePlayServices)
    					.addApi(Games.API)
    					.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
    					.build();
    		}
    	}
    }   
    /**
     * Starts the connection that leads to GooglePlayHelper.onConnected and the sign-in flow; does
     * nothing when the client was never built.
     */
    public static void googleApiClientConnect() 
    {  
    	if(mGooglePlayServices != null && mGooglePlayServices.apiClient != null)
    	{
    		mGooglePlayServices.apiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
    	}
        
    } 
    /**
     * Reports sign-in state, not connection state: it becomes true only after a sign-in result has
     * been handled.
     */
    public static boolean isGoogleApiConnectSuccess()
    {
    	return (mGooglePlayServices != null) && (GooglePlayHelper.isSignedIn());
    }
    
    public static boolean isGooglePlayServicesAvailable()
    {
    	return (mGooglePlayServices != null) && (mGooglePlayServices.isPlayServicesAvailable());
    }
 
    /////////////////////////OnPurchasing//////////////////////////
    
    public static boolean PAID = false;
    
    /***********************TenjinSDK***********************/
    private static String appKey = "YOUR_TENJIN_API_KEY";
}
