/*
 * Stand-in for the Fabric SDK, which is not served: with() starts none of the kits it is given, so
 * no crash report leaves the phone.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
