/* Stand-in for Google Maps' BitmapDescriptor (needs Google Play services): a marker's colour. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int color;

    BitmapDescriptor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
