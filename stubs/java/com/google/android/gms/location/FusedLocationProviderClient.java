// Stand-in for Play services' FusedLocationProviderClient: reads the last known location as a
// Task.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /**
     * A task whose result is the device's last known location, or null when there is none.
     */
    public Task<Location> getLastLocation() {
        return new Task<>(LocationServices.lastKnownLocation(context));
    }
}
