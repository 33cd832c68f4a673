package com.lantenor.game;

import android.app.Application;

import com.lantenor.flame.BOFHelper;
import com.lantenor.flame.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches Main under Robolectric as Android's launcher does, on a device with the
 * Play services and billing stand-ins, and prints what came up. Surefire runs it only when it
 * is named: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void launch() {
        Application app = RuntimeEnvironment.getApplication();
        Device.installPlayServices(app);
        Device.installBilling(app);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        int times = main.getSharedPreferences("RecordNumber", 0).getInt("times", 0);
        System.out.println("Main is up: launch " + times + ", version " + Main.getAppVersionName()
                + ", documents in " + BOFHelper.getDocumentPath() + ", screen " + Main.getWidth() + "x"
                + Main.getHeight() + ", Play services " + Main.isGooglePlayServicesAvailable());
    }
}
