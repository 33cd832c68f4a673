package com.lantenor.flame;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Static bridge that hands the signed-in Play Games account to native code. The native method
 * needs the "game" library that Main loads.
 */
public abstract class AccountHelper {
	public static void onSignedIn(GoogleSignInAccount account) {
		signedIn(account.getEmail());
	}

	public static native void signedIn(String email);
}
