// Stand-in for Play services' LatLng: a latitude and longitude in degrees. It has only these two
// fields, as Gson stores it in Utils.saveGeoFenceLocations.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
