/* Stand-in for Google Maps' MapsInitializer (needs Google Play services): nothing to load here. */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
