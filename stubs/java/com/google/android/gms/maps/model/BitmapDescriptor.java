// Stand-in for Play services' BitmapDescriptor: a marker icon. The stand-in map shows every
// marker as its title text, so the icon is not drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
