/*
 * Shadows the native methods of the store and account helpers: each callback only appends its name
 * and arguments to calls, and each getter returns the static value set here, with 0 for a product
 * whose amount was never set.
 */
package com.lantenor.game;

import com.lantenor.flame.AccountHelper;
import com.lantenor.flame.StoreHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native "game" library that Main loads: Robolectric shadows (named in
 * robolectric.properties) that answer the native methods the Java side calls. Each callback is
 * kept in order in calls, as "name[arguments]"; getInviteCode, getClaimingCode and
 * getProductAmount answer with what the caller set.
 */
public final class NativeGame {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public static String inviteCode = "";
    public static String claimingCode = "";
    public static final Map<String, Integer> productAmounts = new HashMap<>();

    static void record(String name, Object... args) {
        calls.add(name + Arrays.toString(args));
    }

    @Implements(StoreHelper.class)
    public static class Store {
        @Implementation
        protected static void transactionCompleted(boolean ret, String productId, String price, boolean guarenteed, int amount) {
            record("transactionCompleted", ret, productId, price, guarenteed, amount);
        }

        @Implementation
        protected static void transactionVerifing(String productId, String price) {
            record("transactionVerifing", productId, price);
        }

        @Implementation
        protected static void transactionFailed(String productId) {
            record("transactionFailed", productId);
        }

        @Implementation
        protected static void logTransaction(String productId, String price) {
            record("logTransaction", productId, price);
        }

        @Implementation
        protected static void logVerified(String productId, int amount, boolean guarenteed, int status) {
            record("logVerified", productId, amount, guarenteed, status);
        }

        @Implementation
        protected static void productUpdated(String productId) {
            record("productUpdated", productId);
        }

        @Implementation
        protected static void allProductUpdated(boolean success) {
            record("allProductUpdated", success);
        }

        @Implementation
        protected static int getProductAmount(String productId) {
            return productAmounts.getOrDefault(productId, 0);
        }

        @Implementation
        protected static String getInviteCode() {
            return inviteCode;
        }

        @Implementation
        protected static String getClaimingCode() {
            return claimingCode;
        }
    }

    @Implements(AccountHelper.class)
    public static class Account {
        @Implementation
        protected static void signedIn(String email) {
            record("signedIn", email);
        }
    }
}
