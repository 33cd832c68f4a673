/*
 * Imitates Play's in-app billing binder over a catalogue that the test sets, keeping owned
 * purchase tokens in memory.
 */
package com.android.vending;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Play's in-app billing service (version 3, in-app items). It sells the items of
 * its catalogue (id to price), which its caller sets. Purchases come back unpaid: the buy intent
 * leads to PurchaseActivity, which answers "user canceled", unless a test sets paid. A paid
 * purchase is signed with this service's own key, which is not the app's.
 */
public class BillingService extends IInAppBillingService.Stub {
    public final Map<String, String> catalogue = new HashMap<>();
    public boolean paid = false;

    private final Context context;
    private final Set<String> owned = new HashSet<>();
    private KeyPair key = null;

    public BillingService(Context context) {
        this.context = context;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                if (catalogue.containsKey(sku)) {
                    // Details carry only productId, type and price, unlike Play's, which also
                    // include title, description and further price fields.
                    details.add(new JSONObject().put("productId", sku).put("type", type)
                            .put("price", catalogue.get(sku)).toString());
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", 0);
        response.putStringArrayList("DETAILS_LIST", details);
        return response;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle response = new Bundle();
        if (!catalogue.containsKey(sku)) {
            response.putInt("RESPONSE_CODE", 4); // item unavailable
            return response;
        }
        Intent screen = new Intent(context, PurchaseActivity.class);
        // An item already bought is sold again with a new token, unlike Play, which answers 7
        // (Item Already Owned) until it is consumed.
        if (paid) {
            String token = UUID.randomUUID().toString();
            String data = "{\"packageName\":" + JSONObject.quote(packageName) + ",\"productId\":"
                    + JSONObject.quote(sku) + ",\"purchaseToken\":" + JSONObject.quote(token) + "}";
            owned.add(token);
            screen.putExtra("RESPONSE_CODE", 0);
            screen.putExtra("INAPP_PURCHASE_DATA", data);
            screen.putExtra("INAPP_DATA_SIGNATURE", sign(data));
        } else {
            screen.putExtra("RESPONSE_CODE", 1); // user canceled
        }
        response.putInt("RESPONSE_CODE", 0);
        response.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return response;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // apiVersion and packageName are ignored in this stub.
        return owned.remove(purchaseToken) ? 0 : 8; // 8: item not owned
    }

    private String sign(String data) {
        try {
            if (key == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                key = generator.generateKeyPair();
            }
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(key.getPrivate());
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
