/* Stand-in for Google Maps' UiSettings (needs Google Play services); the drawn map has no controls. */
package com.google.android.gms.maps;

public class UiSettings {
    private boolean zoomControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
