package com.android.vending;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Play's purchase screen: it answers at once with what BillingService put in its
 * intent, RESULT_OK for a paid purchase and RESULT_CANCELED otherwise.
 */
public class PurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        boolean paid = getIntent().hasExtra("INAPP_PURCHASE_DATA");
        setResult(paid ? RESULT_OK : RESULT_CANCELED, new Intent().putExtras(getIntent()));
        finish();
    }
}
