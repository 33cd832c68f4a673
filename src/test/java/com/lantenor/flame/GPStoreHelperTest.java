/*
 * Drives GPStoreHelper end to end against a fake billing service and records the game callbacks it
 * triggers. Each test starts from a launched Main with billing bound to a catalogue of gem1 at
 * $0.99 and gem2 at $4.99. Store replies reach the game through NativeGame.calls, which
 * assertCalls checks and then empties. A purchase runs through the buy intent: the test replays
 * Play's screen and feeds its result back through Main.onActivityResult. The last test checks the
 * signature, purchase-parsing and MD5 helpers directly.
 */
package com.lantenor.flame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.BillingService;
import com.android.vending.PurchaseActivity;
import com.lantenor.game.Device;
import com.lantenor.game.NativeGame;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GPStoreHelperTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private BillingService billing;
	private ActivityController<Main> controller;
	private Main main;

	@Before
	public void launchWithBilling() {
		// The billing service is installed on the app first, so the bind made by connectStore
		// finds it.
		billing = Device.installBilling(app);
		billing.catalogue.put("gem1", "$0.99");
		billing.catalogue.put("gem2", "$4.99");
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		GPStoreHelper.connectStore("http://127.0.0.1:9/verify");
		// The bind completes on the main looper, and the calls it caused are then cleared, so each
		// test sees only its own.
		idle();
		NativeGame.calls.clear();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plays Play's purchase screen for the last buy intent and hands its answer to Main. */
	private void answerPurchase() {
		ShadowActivity.IntentSenderRequest request = shadowOf(main).getLastIntentSenderRequest();
		Intent screen = shadowOf(app).getNextStartedActivity();
		// The result comes from a real PurchaseActivity built from the started intent, so the
		// outcome follows what BillingService put in the buy intent: cancelled unless paid is set.
		Activity play = Robolectric.buildActivity(PurchaseActivity.class, screen).create().get();
		main.onActivityResult(request.requestCode, shadowOf(play).getResultCode(), shadowOf(play).getResultIntent());
	}

	private static void assertCalls(String... expected) {
		// Clearing after each check lets a test assert several steps in a row, and a call with no
		// arguments asserts that nothing reached the game.
		assertEquals(Arrays.asList(expected), NativeGame.calls);
		NativeGame.calls.clear();
	}

	@Test
	public void connectBindsBillingAndDestroyUnbinds() {
		// The list is copied before destroy so that it can be compared with the unbound list
		// afterwards; its one entry is the connection made in setup.
		List<ServiceConnection> bound = new ArrayList<>(shadowOf(app).getBoundServiceConnections());
		assertEquals(1, bound.size());
		// purchase returns true once the request is queued, and because the screen is never
		// answered here, the game hears nothing.
		assertTrue(GPStoreHelper.purchase("gem1"));
		idle();
		assertCalls();
		controller.destroy();
		// Destroying Main unbinds exactly the connections that were bound.
		assertEquals(bound, shadowOf(app).getUnboundServiceConnections());
	}

	@Test
	public void withoutBillingServiceSetupStaysUndone() {
		shadowOf(app.getPackageManager()).removeService(Device.BILLING);
		// With the service gone, reconnecting leaves setup undone. purchase then fails at once
		// with Error!, and updateProducts reports false without any looper run.
		GPStoreHelper.connectStore("http://127.0.0.1:9/verify");
		idle();
		assertFalse(GPStoreHelper.purchase("gem1"));
		GPStoreHelper.updateProducts("gem1");
		assertCalls("transactionFailed[Error!]", "allProductUpdated[false]");
	}

	@Test
	public void updateProductsReportsEachKnownProduct() {
		GPStoreHelper.updateProducts("gem1,gem2");
		idle();
		// Each catalogue id gets one productUpdated JSON, in the order requested, followed by
		// allProductUpdated true.
		assertCalls("productUpdated[{\"productId\":\"gem1\",\"type\":\"inapp\",\"price\":\"$0.99\"}]",
				"productUpdated[{\"productId\":\"gem2\",\"type\":\"inapp\",\"price\":\"$4.99\"}]",
				"allProductUpdated[true]");

		GPStoreHelper.updateProducts("sword,shield");
		idle();
		// When no id is known, no productUpdated is sent and the batch reports false.
		assertCalls("allProductUpdated[false]");
	}

	@Test
	public void unpaidPurchaseIsReportedCanceled() {
		assertTrue(GPStoreHelper.purchase("gem1"));
		idle();
		// Purchase screens are started with request code 10001, which the direct onActivityResult
		// calls in the next test reuse.
		assertEquals(10001, shadowOf(main).getLastIntentSenderRequest().requestCode);
		answerPurchase();
		// The screen answers RESULT_CANCELED with response 1, which is reported as User canceled.
		assertCalls("transactionFailed[User canceled.]");
	}

	@Test
	public void purchaseFailuresAreReported() {
		GPStoreHelper.purchase("sword");
		idle();
		// An id outside the catalogue gets response 4 from getBuyIntent, so no screen is started
		// and the failure is reported straight away.
		assertCalls("transactionFailed[Unable to buy item]");

		// Each result below takes one branch of the result handling: no intent, a non-zero
		// response, OK with no data, a result code other than OK, and data that is not JSON.
		main.onActivityResult(10001, Activity.RESULT_OK, null);
		assertCalls("transactionFailed[Error!]");
		main.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6));
		assertCalls("transactionFailed[Problem purchashing item.]");
		main.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0));
		assertCalls("transactionFailed[IAB returned null purchaseData or dataSignature]");
		main.onActivityResult(10001, 5, new Intent().putExtra("RESPONSE_CODE", 7));
		// The message carries both the activity result code 5 and response 7 with its description,
		// in the format of getResponseDesc.
		assertCalls("transactionFailed[Purchase failed. Result code: 5. Response: 7:Item Already Owned]");
		main.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "not json").putExtra("INAPP_DATA_SIGNATURE", "c2lnbg=="));
		assertCalls("transactionFailed[Failed to parse purchase data.]");

		// A paid purchase is signed with a key that is not the app's: nothing passes the check.
		billing.paid = true;
		GPStoreHelper.purchase("gem2");
		idle();
		answerPurchase();
		assertCalls("transactionFailed[Signature verification failed for sku gem2]");
	}

	@Test
	public void responseDescriptionsNameCodes() {
		// Each description is the code, a colon and text. The codes 9 and -2 read Unknown, while
		// -1011 has its own text.
		assertEquals("0:OK", GPStoreHelper.getResponseDesc(0));
		assertEquals("8:Item not owned", GPStoreHelper.getResponseDesc(8));
		assertEquals("9:Unknown", GPStoreHelper.getResponseDesc(9));
		assertEquals("-2:Unknown", GPStoreHelper.getResponseDesc(-2));
		assertEquals("-1003:Purchase signature verification failed", GPStoreHelper.getResponseDesc(-1003));
		assertEquals("-1010:Invalid consumption attempt", GPStoreHelper.getResponseDesc(-1010));
		assertEquals("-1011:Unknown IAB Helper Error", GPStoreHelper.getResponseDesc(-1011));
	}

	@Test
	public void signatureAndHashRules() throws Exception {
		// A freshly generated RSA pair signs the sample JSON as SignatureVerifier expects,
		// SHA1withRSA with NO_WRAP base64, so the verifier can be checked both ways.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair key = generator.generateKeyPair();
		String data = "{\"productId\":\"gem1\",\"purchaseToken\":\"t1\"}";
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(key.getPrivate());
		signer.update(data.getBytes("UTF-8"));
		String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		String publicKey = Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP);

		assertTrue(SignatureVerifier.verify(SignatureVerifier.decodePublicKey(publicKey), data, signature));
		// Changing one field of the signed data must break the match.
		assertFalse(SignatureVerifier.verify(SignatureVerifier.decodePublicKey(publicKey), data.replace("gem1", "gem2"), signature));
		assertFalse(SignatureVerifier.verify(SignatureVerifier.decodePublicKey(publicKey), data, "not base64!"));
		// Text that is not an X.509 key decodes to null, and verify rejects a null key.
		assertNull(SignatureVerifier.decodePublicKey("YOUR_BASE64_ENCODED_PUBLIC_KEY"));
		assertFalse(SignatureVerifier.verify(null, data, signature));

		PurchaseData purchase = new PurchaseData("inapp", data, signature);
		assertEquals("gem1", purchase.productId);
		assertEquals("t1", purchase.token);
		// optString with a null fallback gives null, not an empty string, when purchaseToken is
		// missing.
		assertNull(new PurchaseData("inapp", "{}", signature).token);

		// Two standard MD5 vectors pin the output format: 32 lowercase hex digits, leading zeros
		// kept.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", HashUtils.md5(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtils.md5("abc"));
	}
}
