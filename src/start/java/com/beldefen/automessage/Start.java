/*
 * Runs one launch of the app inside Robolectric's simulated device: main hands the class to
 * JUnitCore, and the single test plays the user's part. Each step reads what the previous one left
 * in Robolectric's shared application, activity shadows and paused main looper. The steps
 * therefore run in the order the class comment gives, and MainActivity is built from the very
 * intent the splash started.
 */
package com.beldefen.automessage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beldefen.automessage.activities.MainActivity;
import com.beldefen.automessage.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.concurrent.TimeUnit;

/**
 * The start (mvn -q test-compile exec:exec@start): Robolectric is the phone here, and this class
 * does only the phone's part. It launches SplashActivity from the launcher with one active SIM,
 * taps Allow on the permission request, lets the splash's timer run out, then prints what the
 * MainActivity that opens lists. JUnit's runner is only how Robolectric's host is started.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code is 0 only when the test passed, so the build step running this fails
        // otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws InterruptedException {
        Application phone = RuntimeEnvironment.getApplication();
        shadowOf((SubscriptionManager) phone.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setDisplayName("Carrier").buildSubscriptionInfo());

        Intent launcher = phone.getPackageManager().getLaunchIntentForPackage(phone.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        System.out.println("Permission request: " + String.join(", ", request.requestedPermissions) + " -> Allow");
        shadowOf(phone).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is answered as allowed.
        int[] allowed = new int[request.requestedPermissions.length];
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, allowed);
        // Takes one started intent off the queue without reading it, so the read after the timer
        // gets the one that follows.
        shadowOf(splash).getNextStartedActivity();

        // The main looper is paused under Robolectric; this advances its clock two seconds and
        // runs each task that falls due, including a delayed start posted within that span.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash opened " + next.getComponent().getShortClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView list = main.findViewById(R.id.main_message_listview);
        // Allows up to 500 rounds of 10 ms, about five seconds, for the load's background work to
        // finish and for its posted result to run and set the adapter.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        ListAdapter messages = list.getAdapter();
        System.out.println(main.getTitle() + ": " + messages.getCount() + " scheduled messages");
        for (int i = 0; i < messages.getCount(); i++) {
            // A null convert view makes the adapter inflate a fresh two-line row for each
            // position.
            View row = messages.getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(android.R.id.text1)).getText() + " | "
                    + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        System.out.println("Button: " + ((TextView) main.findViewById(R.id.main_add_button)).getText());
    }
}
