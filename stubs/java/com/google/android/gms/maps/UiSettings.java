// Stand-in for Play services' UiSettings: switches for the map's own controls. The stand-in map
// draws no controls, so the switches are only kept.
package com.google.android.gms.maps;

public final class UiSettings {

    boolean mapToolbarEnabled = true;
    boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
