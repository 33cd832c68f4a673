/*
 * Wraps the Google API client for Play Games sign-in and holds the analytics objects that Main
 * fills in. Main gets the single instance, sets ctx and builds apiClient with this object as its
 * connection and failure listener. Once connected, onConnected tries a silent sign-in and falls
 * back to an interactive sign-in activity, whose result Main.onActivityResult passes back to
 * handleSignInResult. A connection failure that has a resolution launches it under
 * RC_RESOLVE_ERROR, and Main's result handler clears resolvingError and reconnects.
 */
package com.lantenor.flame;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

public class GooglePlayHelper implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener
{	
	static final String  logTag = GooglePlayHelper.class.getSimpleName();
	/**
	 * Request codes that Main.onActivityResult matches to tell the interactive sign-in apart from
	 * a connection-error resolution.
	 */
	static final int RC_SIGN_IN = 9001;
	static final int RC_RESOLVE_ERROR = 1002;
	private static GooglePlayHelper  instance=null;
	/**
	 * Static, so isSignedIn works without the instance; handleSignInResult sets it to true.
	 */
	private static boolean  signedIn = false;
	private  String  accountEmail = null;
	
	/**
	 * Creates the shared instance on first use; Main keeps it in mGooglePlayServices.
	 */
	static public GooglePlayHelper  getInstance()
	{
    	if(instance == null)
    	{
    		instance = new GooglePlayHelper();
    	}
    	
    	return instance;
	}
	
	public static boolean isSignedIn() {
		return signedIn;
	}
    
    /**
     * Used to check availability and to launch intents; isPlayServicesAvailable reports false
     * until Main.googleApiClientInit sets it.
     */
    Activity ctx=null;
	Tracker mTracker=null;
	GoogleAnalytics sAnalytics=null;
	FirebaseAnalytics mFirebaseAnalytics=null;
	
    public final boolean isPlayServicesAvailable() {
    	if(ctx == null)
    	{
    		return false;
    	}
    	GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
    	int result = googleAPI.isGooglePlayServicesAvailable(ctx);
        if(result != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }
    
    /**
     * Built only when Play services are available, so it may stay null; the callers in Main check
     * it before use.
     */
    GoogleApiClient apiClient = null;
    boolean resolvingError = false;
	
	@Override  
	public void onConnected(Bundle bundle) 
	{
		// Runs after every successful connect, reconnects included, so each connection tries a
		// silent sign-in; the result arrives later on the callback.
		Auth.GoogleSignInApi.silentSignIn(apiClient).setResultCallback(
                new ResultCallback<GoogleSignInResult>() {
                    @Override
                    public void onResult(GoogleSignInResult result) {
                        Log.e(logTag, "slientsignresult");
                    	if(result != null && result.isSuccess()) 
                    	{
                    		handleSignInResult(result);
                    	}
                    	else
                    	{
                    		// The silent sign-in failed or gave no result, so the interactive flow
                    		// is started under RC_SIGN_IN and its outcome reaches
                    		// Main.onActivityResult.
                    		Intent intent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
                    		Log.e(logTag, "slientsignintent");
                            ctx.startActivityForResult(intent, RC_SIGN_IN);
                    	}
                    }
                }
        );

		
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// resolvingError keeps one resolution in flight at a time. Main.onActivityResult clears it
		// when the resolution returns under RC_RESOLVE_ERROR, as does a failed send below. When no
		// resolution exists the flag is still set, so later failures are ignored until it is cleared.
		if( !resolvingError ) {
			if (result.hasResolution()) {
				try {
					resolvingError = true;
					result.startResolutionForResult(ctx, RC_RESOLVE_ERROR);
				} catch (IntentSender.SendIntentException e) {
					// If the resolution intent cannot be sent, the flag is cleared and the client
					// reconnects.
					resolvingError = false;
					apiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
				}
			} else {
				resolvingError = true; 
			}
        }
	}
	
	
	/**
	 * Shared by the silent path and Main.onActivityResult: stores the account email, marks the
	 * user signed in, then notifies AccountHelper.
	 */
	final void handleSignInResult(GoogleSignInResult result)
	{		
	    GoogleSignInAccount acct = result.getSignInAccount();
	    accountEmail = acct.getEmail();
		signedIn = true;
		
		AccountHelper.onSignedIn(acct);
		
	}

	
	@Override
	public void onConnectionSuspended(int cause) {		
		 // The client is null when services were unavailable; otherwise a reconnect in optional
		 // sign-in mode leads back through onConnected.
		 if (apiClient != null) {
	    	apiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
	     }
	}
}
