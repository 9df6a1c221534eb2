/* Stand-in for Google Maps' BitmapDescriptorFactory (needs Google Play services). */
package com.google.android.gms.maps.model;

import android.graphics.Color;

public final class BitmapDescriptorFactory {
    public static final float HUE_MAGENTA = 300.0f;

    private BitmapDescriptorFactory() {
    }

    /** A marker of the given hue (0 to 360), at full saturation and brightness. */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(Color.HSVToColor(new float[] {hue, 1f, 1f}));
    }
}
