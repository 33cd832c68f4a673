/*
 * Makes Robolectric's package manager report Play services as installed and routes the billing
 * bind intent to an in-process BillingService object.
 */
package com.lantenor.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.android.vending.BillingService;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Installs the stand-ins of stubs/ on the Robolectric device: the Play services package and
 * Play's billing service, found by its bind intent and handing over its binder.
 */
public final class Device {
    public static final ComponentName BILLING =
            new ComponentName("com.android.vending", "com.android.vending.BillingService");

    public static void installPlayServices(Application app) {
        PackageInfo gms = new PackageInfo();
        gms.packageName = GoogleApiAvailability.PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(gms);
    }

    public static BillingService installBilling(Application app) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        BillingService billing = new BillingService(app);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(BILLING);
        shadowOf(app.getPackageManager()).addIntentFilterForService(BILLING, new IntentFilter(bind.getAction()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, BILLING, billing);
        return billing;
    }
}
