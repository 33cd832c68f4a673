/*
 * Checks Play Games sign-in through Main's static entry points. The first connect opens the
 * sign-in screen under request code 9001, an OK result passes the account email to native code
 * through signedIn, and the remembered account lets later connects skip the screen. Without Play
 * services, sign-in results are ignored. A connection failure starts a resolution under request
 * code 1002 at most once until its result arrives, and an OK result reconnects the client.
 */
package com.lantenor.flame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.common.ConnectionResult;
import com.lantenor.game.Device;
import com.lantenor.game.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayHelperTest {

	@Test
	public void signInThroughScreenThenSilently() {
		// Play services are installed before Main launches; the second test launches without them
		// and finds no services.
		Device.installPlayServices(RuntimeEnvironment.getApplication());
		Main main = MainTest.launch();
		assertTrue(Main.isGooglePlayServicesAvailable());
		NativeGame.calls.clear();

		// No account yet: the sign-in screen comes up, and a cancelled one signs nobody in.
		Main.googleApiClientConnect();
		assertEquals(9001, shadowOf(main).getNextStartedActivityForResult().requestCode);
		main.onActivityResult(9001, Activity.RESULT_CANCELED, null);
		// A cancelled screen leaves the client unconnected.
		assertFalse(Main.isGoogleApiConnectSuccess());

		Main.googleApiClientConnect();
		assertEquals(9001, shadowOf(main).getNextStartedActivityForResult().requestCode);
		main.onActivityResult(9001, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInApi.EXTRA_EMAIL, "player@example.com"));
		assertTrue(Main.isGoogleApiConnectSuccess());
		// This is the only call since the clear, so the cancelled attempt sent nothing to native
		// code.
		assertEquals("[signedIn[player@example.com]]", NativeGame.calls.toString());

		// The account is remembered: the next connect signs in without a screen.
		Main.googleApiClientConnect();
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		// No screen is started, yet a second signedIn is sent, so a silent sign-in still reports
		// the account.
		assertEquals(2, NativeGame.calls.size());
	}

	@Test
	public void withoutPlayServicesNothingConnects() {
		Main main = MainTest.launch();
		assertFalse(Main.isGooglePlayServicesAvailable());
		NativeGame.calls.clear();
		// A well-formed OK result for 9001 is dropped when services are missing.
		main.onActivityResult(9001, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInApi.EXTRA_EMAIL, "x@example.com"));
		assertTrue(NativeGame.calls.isEmpty());
	}

	@Test
	public void connectionTroubleIsResolvedOnceAndReconnects() {
		Device.installPlayServices(RuntimeEnvironment.getApplication());
		Main main = MainTest.launch();
		GooglePlayHelper helper = Main.mGooglePlayServices;
		// The flag is reset so the test starts with no resolution in progress.
		helper.resolvingError = false;
		ConnectionResult failure = new ConnectionResult(4,
				PendingIntent.getActivity(main, 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE));

		helper.onConnectionFailed(failure);
		ShadowActivity.IntentSenderRequest first = shadowOf(main).getLastIntentSenderRequest();
		assertEquals(1002, first.requestCode);
		helper.onConnectionFailed(failure);
		// A second failure while resolving starts nothing new, so the last request is still the
		// first one.
		assertSame(first, shadowOf(main).getLastIntentSenderRequest());

		main.onActivityResult(1002, Activity.RESULT_CANCELED, null);
		// Cancelling the resolution clears the flag without connecting, which lets the next
		// failure start a new one.
		assertFalse(helper.resolvingError);
		assertFalse(helper.apiClient.isConnected());
		helper.onConnectionFailed(failure);
		assertNotSame(first, shadowOf(main).getLastIntentSenderRequest());

		main.onActivityResult(1002, Activity.RESULT_OK, null);
		// An OK result for 1002 reconnects the client.
		assertTrue(helper.apiClient.isConnected());

		Main.googleApiClientInit();
		helper.onConnectionSuspended(1);
		// After googleApiClientInit, a suspension still leaves the client connected.
		assertTrue(helper.apiClient.isConnected());
	}
}
