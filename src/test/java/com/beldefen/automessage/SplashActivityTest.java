/*
 * Launches the splash screen and answers its permission request, checking that SIM subscription
 * ids are stored only when permission is granted and active SIMs exist. Whatever the answer, the
 * main screen opens after a timer and the splash finishes.
 */
package com.beldefen.automessage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.beldefen.automessage.activities.MainActivity;
import com.beldefen.automessage.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class SplashActivityTest extends AppTest {

    /**
     * Asserts the three permissions and their order, and removes the dialog's intent so that the
     * only started activity left to check is the main screen. A grant is also applied to the
     * application, so checks made after the result see the permissions. All three get the same
     * answer.
     */
    private SplashActivity launchAndAnswer(int answer) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_CONTACTS}, request.requestedPermissions);
        shadowOf(splash).getNextStartedActivity(); // the permission dialog
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer, answer, answer});
        return splash;
    }

    private void assertOpensMainAfterTimer(SplashActivity splash) {
        // Nothing has started at 1500 ms, but the main screen has by 2100 ms, so the timer fires
        // between those two times.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void grantedStoresBothSimIdsAndOpensMain() {
        activeSims("Carrier A", "Carrier B");
        SplashActivity splash = launchAndAnswer(PackageManager.PERMISSION_GRANTED);
        AppSharedPref pref = AppSharedPref.getInstance(app);
        // 11 and 22 are the ids activeSims gave slots 0 and 1.
        assertEquals(11, pref.getSim1SubsId());
        assertEquals(22, pref.getSim2SubsId());
        assertOpensMainAfterTimer(splash);
    }

    @Test
    public void refusedStillOpensMain() {
        activeSims("Carrier A", "Carrier B");
        SplashActivity splash = launchAndAnswer(PackageManager.PERMISSION_DENIED);
        // The first SIM id reads 1, not 11, so nothing from the active SIMs was stored after the
        // refusal.
        assertEquals(1, AppSharedPref.getInstance(app).getSim1SubsId());
        assertOpensMainAfterTimer(splash);
    }

    @Test
    public void grantedWithNoActiveSimStillOpensMain() {
        // Everything is granted before launch, so no request is made, yet the main screen still
        // opens. With no active SIM, the first id stays 1.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_CONTACTS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(1, AppSharedPref.getInstance(app).getSim1SubsId());
        assertOpensMainAfterTimer(splash);
    }
}
