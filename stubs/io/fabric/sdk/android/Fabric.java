/*
 * Stand-in for the Fabric SDK, which is not served: with() keeps the kits it is given and starts
 * nothing, so no crash report leaves the phone.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric(kits);
    }
}
