/*
 * Connects to the Google Play in-app billing service, runs the purchase flow for one-time "inapp"
 * products and has each purchase checked by a remote server. connectStore binds the service and
 * sets the shared static state (mService, mSetupDone, mVerifyURL) that every other method reads.
 * The public purchase and updateProducts calls only post messages (2001, 2002) to the handler from
 * getStoreHander. onPurchase launches the Play buy screen. handleActivityResult then checks the
 * returned signature against KEY, consumes the item and passes it to verifyTransaction, which
 * reports the outcome through transactionCompleted. connectStore must run before any purchase, and
 * destroy releases the binding.
 */
package com.lantenor.flame;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.google.firebase.perf.network.FirebasePerfHttpClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class GPStoreHelper extends StoreHelper {

	/**
	 * Set to true in connectStore once a service answers the bind intent, then cleared in
	 * onServiceConnected if isBillingSupported is not OK or throws; purchase and updateProducts
	 * refuse to queue work while it is false.
	 */
	private static boolean mSetupDone = false;

	/**
	 * Binder proxy set in onServiceConnected and cleared to null in onServiceDisconnected;
	 * onPurchase, onUpdateProducts and consume call it directly.
	 */
	private static IInAppBillingService mService;

	private static ServiceConnection mServiceConn;

	private static final String KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	/**
	 * Endpoint that verifyTransaction POSTs the purchase token to; assigned on each connectStore
	 * call.
	 */
	private static String mVerifyURL;

	public final static int IABHELPER_REMOTE_EXCEPTION=-1001;			//IAB:Remote exception during initialization
	public final static int IABHELPER_BAD_RESPONSE=-1002;				//IAB:Bad response received
	public final static int IABHELPER_VERIFICATION_FAILED=-1003;		//IAB:Purchase signature verification failed
	public final static int IABHELPER_SEND_INTENT_FAILED=-1004;			//IAB:Send intent failed
	public final static int IABHELPER_USER_CANCELLED=-1005;				//IAB:User cancelled
	public final static int IABHELPER_UNKNOWN_PURCHASE_RESPONSE=-1006; 	//IAB:Unknown purchase response
	public final static int IABHELPER_MISSING_TOKEN=-1007;				//IAB:Missing token
	public final static int IABHELPER_UNKNOWN_ERROR=-1008;				//IAB:Unknown error
	public final static int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE=-1009; //IAB:Subscriptions not available
	public final static int IABHELPER_INVALID_CONSUMPTION=-1010;		//IAB:Invalid consumption attempt
	
	/**
	 * Helper codes sit below this base, so getResponseDesc turns one into an array index as base
	 * minus code; for example, -1003 gives index 3.
	 */
	public final static int IABHELPER_ERROR_BASE = -1000;

	/*
	 * Request bundle key names
	 */
	// Used to request SKU details
	public final static String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
	public final static String GET_SKU_DETAILS_ITEM_TYPE_LIST = "ITEM_TYPE_LIST";

	public final static String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	/*
	 * Response bundle key names
	 */
	// Used to return the list of SKU details
	public final static String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	// Returns the response code (Integer)
	public final static String RESPONSE_CODE = "RESPONSE_CODE";
	// Returns the PendingIntent used to launch the purchase flow
	public final static String RESPONSE_BUY_INTENT = "BUY_INTENT";
	// InApp List of SKU
	public final static String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	// InApp Details for each item (string in JSON format)
	public final static String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	// InApp signature list (escaped)
	public final static String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	// InApp details of a single purchase
	public final static String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	// InApp signature for a single purchase
	public final static String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

	// In-app billing API version
	private static final int IAB_API_VERSION = 3;

	// InApp billing type
	private static final String IAB_TYPE = "inapp";

	/*
	 * Billing response codes
	 */
	// Unknown
	public static final int BILLING_RESPONSE_RESULT_UNKNOWN = -1;
	// Success
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	// User canceled the purchase
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	// Billing API version is not supported for the type requested
	// (InAppBillingService category).
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	// Requested product is not available for purchase (sold)
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	// Invalid arguments provided to the API (This error can also indicate that
	// the application was not correctly signed or properly set up for in-app
	// billing in Google Play, or does not have the necessary permissions in
	// its manifest)
	public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
	// Fatal error during the API action
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	// Failure to purchase since item is already owned
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	// Failure to consume since item is not owned
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	// Request code of the purchase flow
	private static final int RC_REQUEST = 10001;

	/**
	 * Codes at or below -1000 index iabhelper_msgs by -1000 - code. For example, -1005 gives index
	 * 5, "-1005:User cancelled". -1011 gives index 11, which equals the array length and so falls
	 * to "-1011:Unknown IAB Helper Error". Codes from -999 to -1 and from 9 upward return
	 * "code:Unknown". Codes 0 to 8 index iab_msgs directly, so 7 gives "7:Item Already Owned".
	 */
	public static String getResponseDesc(int code) {
		String[] iab_msgs = ("0:OK/1:User Canceled/2:Unknown/" + "3:Billing Unavailable/4:Item unavailable/"
				+ "5:Developer Error/6:Error/7:Item Already Owned/" + "8:Item not owned").split("/");
		String[] iabhelper_msgs = ("0:OK/-1001:Remote exception during initialization/" + "-1002:Bad response received/"
				+ "-1003:Purchase signature verification failed/" + "-1004:Send intent failed/"
				+ "-1005:User cancelled/" + "-1006:Unknown purchase response/" + "-1007:Missing token/"
				+ "-1008:Unknown error/" + "-1009:Subscriptions not available/" + "-1010:Invalid consumption attempt")
						.split("/");

		if (code <= IABHELPER_ERROR_BASE) {
			int index = IABHELPER_ERROR_BASE - code;
			if (index >= 0 && index < iabhelper_msgs.length)
				return iabhelper_msgs[index];
			else
				return String.valueOf(code) + ":Unknown IAB Helper Error";
		} else if (code < 0 || code >= iab_msgs.length)
			return String.valueOf(code) + ":Unknown";
		else
			return iab_msgs[code];
	}

	public static void connectStore(String url) {

		mVerifyURL = url;

		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				if (mSetupDone) {
					mService = IInAppBillingService.Stub.asInterface(service);
					int response = 0;
					Activity act = GetMainActivity();
					if (act == null)
						return;
					String packageName = act.getPackageName();
					try {
						response = mService.isBillingSupported(IAB_API_VERSION, packageName, IAB_TYPE);
						// The AND keeps the flag false once it is false, so setup counts as done
						// only if the bind succeeded and the API reports OK for version 3 "inapp".
						mSetupDone &= (BILLING_RESPONSE_RESULT_OK == response); // false if billing is not supported
					} catch (RemoteException e) {
						mSetupDone = false;
					}
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only the proxy is cleared; mSetupDone keeps its value.
				mService = null;
			}
		};

		boolean verifySuccess = false;
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Pinning the package makes the bind intent explicit, which Android requires for binding
		// to services from version 5 onward.
		serviceIntent.setPackage("com.android.vending");
		Context me = GetMainActivity();
		if (me == null)
			return;

		// check if billing is supported.
		PackageManager packageManager = me.getPackageManager();
		List<ResolveInfo> intentServices;
		// True only when at least one installed service resolves the bind intent; on a device
		// without the Play Store the list is empty and setup stays false.
		verifySuccess = (null != (intentServices = packageManager.queryIntentServices(serviceIntent, 0)))
				&& (!intentServices.isEmpty());

		if (verifySuccess) {
			mSetupDone = true;
			me.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		} else {
			mSetupDone = false;
		}
	}

	/**
	 * Builds the value the server must echo in "info": the MD5 of token + "_" + invite code. For
	 * example, token "abc" with code "X1" hashes "abc_X1".
	 */
	private static String checksumWithID(String transaction) {
		String code = transaction + "_" + getInviteCode();
		return HashUtils.md5(code);
	}

	// Trigger server verification transaction
	private static void verifyTransaction(final PurchaseData data) {
		// A purchase without a product id or token is reported as unverified at once, without any
		// network call.
		if (data.productId == null || data.token == null) {
			transactionCompleted(false, data.productId, data.token, false, 0);
				return;
		}

		if (GetMainActivity() == null) {
			transactionCompleted(false, data.productId, data.token, false, 0);
				return;
		}
		
		// The listener is told verification has started and the attempt is logged before the
		// request is sent.
		transactionVerifing(data.productId, data.token);
		logTransaction(data.token, data.productId);

		boolean verified = false;
		HttpClient httpclient = new DefaultHttpClient();
		boolean invited = false;
		int gain = 0;
		int error = 0;
		// Create a new HttpClient and Post Header
		try {
			HttpPost httppost = new HttpPost(mVerifyURL);

			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			String uid = getInviteCode();
			// With no invite code nothing is posted, and neither logVerified nor
			// transactionCompleted is called for this purchase.
			if (uid == null || uid.equals("")) {
				return;
			}
			nameValuePairs.add(new BasicNameValuePair("udid", uid));
			nameValuePairs.add(new BasicNameValuePair("receipt", data.token)); // Purchase token
			nameValuePairs.add(new BasicNameValuePair("product", data.productId)); 	// Get the ID of the purchased product
			String claiming = getClaimingCode();
			// The invite code and the product's amount as "gain" are sent only when a claiming
			// code is set.
			if (claiming != null && claiming.length() != 0) {
				nameValuePairs.add(new BasicNameValuePair("invite", getClaimingCode()));
				int amount = getProductAmount(data.productId);
				nameValuePairs.add(new BasicNameValuePair("gain", String.valueOf(amount)));
			}

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			// Execute HTTP Post Request
			HttpResponse response = FirebasePerfHttpClient.execute(httpclient, httppost);

			BasicResponseHandler h = new BasicResponseHandler();
			int code = response.getStatusLine().getStatusCode();
			// A 200 status only marks the purchase as provisionally verified; a non-zero "error"
			// or a wrong "info" checksum below clears it again.
			if (200 == code) {
				verified = true;
			}

			// BasicResponseHandler throws for statuses of 300 and above, so those land in the
			// catch and count as unverified.
			String str = h.handleResponse(response);
			str = new String(str.getBytes(), "UTF-8");
			JSONObject jobject = new JSONObject(str);
			error = jobject.getInt("error");
			if (error != 0) {
				verified = false;
			} else {
				// "gain" is read only when the server reports an invite; otherwise it stays 0.
				invited = jobject.getBoolean("invite");
				if (invited) {
					gain = jobject.getInt("gain");
				}

				if (!jobject.getString("info").equals(checksumWithID(data.token)))
					verified = false;
			}
		} catch (Exception e) {
			verified = false;
		}

		logVerified(data.token, error, invited, gain);
		transactionCompleted(verified, data.productId, data.token, invited, gain);
	}

	// Consumes the purchased item so that it can be bought again.
	private static void consume(PurchaseData itemInfo) {
		// Only "inapp" items are consumed, which lets the same product be bought again.
		if (itemInfo.itemType.equals(IAB_TYPE)) {
			Activity activity = GetMainActivity();
			String token = itemInfo.token;
			String sku = itemInfo.productId;

			if (token == null || token.equals("")) {
				transactionFailed("Can't consume " + sku + ". No token.");
			}
			try {
				mService.consumePurchase(IAB_API_VERSION, activity.getPackageName(), token);
			} catch (RemoteException e) {
				transactionFailed(e.getLocalizedMessage());
			}
		}
	}

	/**
	 * A missing RESPONSE_CODE is read as 0 (OK), a Long is narrowed to int, and any other type
	 * maps to -1 (BILLING_RESPONSE_RESULT_UNKNOWN).
	 */
	private static int getResponseCodeFromBundle(Bundle bundle) {
		Object code = bundle.get(RESPONSE_CODE);
		if (code == null) {
			return 0;
		} else if (code instanceof Integer) {
			return ((Integer) code).intValue();
		} else if (code instanceof Long) {
			return (int) ((Long) code).longValue();
		} else {
			return -1;
		}
	}

	/**
	 * Same rules as getResponseCodeFromBundle, but applied to the extras of the purchase result
	 * intent.
	 */
	private static int getResponseCodeFromIntent(Intent i) {
		Bundle extras = i.getExtras();
		Object code = extras.get(RESPONSE_CODE);

		if (code == null) {
			return 0;
		} else if (code instanceof Integer) {
			return ((Integer) code).intValue();
		} else if (code instanceof Long) {
			return (int) ((Long) code).longValue();
		} else {
			return -1;
		}
	}

	/**
	 * Only results carrying RC_REQUEST are handled. The order is signature check, then consume,
	 * then server verification, and every earlier failure returns through transactionFailed.
	 */
	public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_REQUEST) {
			if (data == null) {
				transactionFailed("Error!");
				return;
			}

			int responseCode = getResponseCodeFromIntent(data);
			String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
			// Success needs both the activity result RESULT_OK and a billing response of 0; in
			// that case the purchase JSON and its signature must also be present.
			if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
				if (purchaseData == null || dataSignature == null) {
					transactionFailed("IAB returned null purchaseData or dataSignature");
					return;
				}
			} else if (resultCode == Activity.RESULT_OK) {
				// result code was OK, but in-app billing response was not OK.
				transactionFailed("Problem purchashing item.");
				return;
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// user canceled.
				transactionFailed("User canceled.");
				return;
			} else {
				// Unknown interface error
				transactionFailed("Purchase failed. Result code: " + Integer.toString(resultCode)
						+ ". " + "Response: " + getResponseDesc(responseCode));
				return;
			}

			PurchaseData pdata = null;
			try {
				// Parsing the purchase JSON fills productId and token; malformed JSON is reported
				// as a parse failure.
				pdata = new PurchaseData(IAB_TYPE, purchaseData, dataSignature);
				String sku = pdata.productId;
				boolean verificationOK = true;
				// Verification needs the data, the signature and KEY all non-empty; if any is
				// missing, the purchase is rejected.
				if (!TextUtils.isEmpty(purchaseData) && !TextUtils.isEmpty(KEY) && !TextUtils.isEmpty(dataSignature)) {
					verificationOK = SignatureVerifier.verify(SignatureVerifier.decodePublicKey(KEY), purchaseData,
							dataSignature);
				} else {
					Log.e("IABUtil/Security", "Purchase verification failed: missing data.");
					verificationOK = false;
				}

				if (!verificationOK) {
					transactionFailed("Signature verification failed for sku " + sku);
					return;
				}
			} catch (JSONException e) {
				transactionFailed("Failed to parse purchase data.");
				e.printStackTrace();
				return;
			}

			// The item is consumed before the server check, so it becomes purchasable again
			// whatever verifyTransaction decides.
			consume(pdata);
			verifyTransaction(pdata);
		}
	}

	// Starts the purchase flow for the given product
	public static void onPurchase(String sku) {

		// The activity provides the package name and launches the buy screen; without it the
		// purchase fails with an empty message.
		Activity me = GetMainActivity();
		if (me == null) {
			transactionFailed("");
			return;
		}

		int response = 0;
		Bundle buyIntentBundle = null;
		try {
			// The developer payload is empty; the returned bundle carries a response code and, on
			// success, the BUY_INTENT.
			buyIntentBundle = mService.getBuyIntent(IAB_API_VERSION, me.getPackageName(), sku, IAB_TYPE, "");
			response = getResponseCodeFromBundle(buyIntentBundle);
		} catch (RemoteException e) {
			transactionFailed("Error!");
			e.printStackTrace();
			return;
		}

		if (response != BILLING_RESPONSE_RESULT_OK) {
			transactionFailed("Unable to buy item");
			return;
		}

		try {
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// The result comes back to the activity's onActivityResult with RC_REQUEST, which
			// handleActivityResult matches.
			me.startIntentSenderForResult(pendingIntent.getIntentSender(), RC_REQUEST, new Intent(), 0, 0, 0);

		} catch (IntentSender.SendIntentException e) {
			transactionFailed("Error!");
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Asks the service for details of each SKU and passes every returned JSON string to
	 * productUpdated, then signals completion. An absent key, an empty list or a RemoteException
	 * instead gives allProductUpdated(false).
	 */
	public static void onUpdateProducts(ArrayList<String> skuList) {
		Activity me = GetMainActivity();
		if (me == null) {
			allProductUpdated(false);
			return;
		}

		try {
			Bundle skuIndex = new Bundle();
			skuIndex.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
			Bundle skuDetails = mService.getSkuDetails(IAB_API_VERSION, me.getPackageName(), IAB_TYPE, skuIndex);
			if (!skuDetails.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {
				allProductUpdated(false);
				return;
			}

			ArrayList<String> detailsArray = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
			if (detailsArray == null || detailsArray.isEmpty()) {
				allProductUpdated(false);
				return;
			} else {
				for (String thisResponse : detailsArray) {
					productUpdated(thisResponse);
				}

				allProductUpdated(true);
			}
		} catch (RemoteException e) {
			allProductUpdated(false);
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Returns true only to show that the request was queued as message 2001; the purchase itself
	 * happens later on the handler. If setup is not done or no handler exists, the failure is
	 * reported and false is returned.
	 */
	public static boolean purchase(String productID) {
		boolean ret = true;
		if (!mSetupDone || getStoreHander() == null) {
			transactionFailed("Error!");
			ret = false;
		} else {
			Message m = new Message();
			m.what = 2001;
			m.obj = new PurchaseHandler.PurchaseInfo(productID);
			getStoreHander().sendMessage(m);
		}
		return ret;
	}

	public static void updateProducts(String allIDString) {
		if (!mSetupDone || getStoreHander() == null) {
			allProductUpdated(false);
		} else {
			// Splits a comma list such as "a,b" into ["a","b"]; trailing empty entries are dropped
			// by split, but an inner one, as in "a,,b", stays.
			String[] allIDs = allIDString.split(",");
			ArrayList<String> allIDsArray = new ArrayList<String>(Arrays.asList(allIDs));
			Message m = new Message();
			m.what = 2002;
			m.obj = new PurchaseHandler.ProductsUpdate(allIDsArray);
			getStoreHander().sendMessage(m);
		}
	}

	/**
	 * Unbinds only when a connection was created and an activity is available; mServiceConn and
	 * mSetupDone keep their values afterwards.
	 */
	public static void destroy() {
		Activity act = GetMainActivity();
		if (mServiceConn != null && act != null) {
			act.unbindService(mServiceConn);
		}
	}
}
