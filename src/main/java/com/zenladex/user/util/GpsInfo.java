/*
 * Reads a position once, in the constructor, and keeps it for the getters; it never listens for
 * updates. The GPS fix comes first and the network one is the fallback. Either may be null, so
 * callers check isGetLocation, otherwise both coordinates read 0. getAddress does not use the
 * stored location and reverse-geocodes any coordinates it is given.
 */
package com.zenladex.user.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The last known location from the GPS or network provider. Without a location permission it
 * asks for one and has no location this time.
 */
public class GpsInfo {
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private Location m_location = null;

    public GpsInfo(Context context) {
        // Either permission is enough; the request goes out only when both are missing.
        if (ContextCompat.checkSelfPermission(context, PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, PERMISSIONS[1]) != PackageManager.PERMISSION_GRANTED) {
            // The context must be an Activity here. The answer arrives later in that activity's
            // onRequestPermissionsResult, so this instance keeps no location.
            ActivityCompat.requestPermissions((Activity) context, PERMISSIONS, 0);
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the last known location is read, which may be old or null; no fresh fix is
        // requested.
        m_location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (m_location == null)
            m_location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    public boolean isGetLocation() {
        return m_location != null;
    }

    public double getLatitude() {
        // A missing location reads as 0, which looks the same as a real 0 coordinate, so callers
        // check isGetLocation.
        return m_location == null ? 0 : m_location.getLatitude();
    }

    public double getLongitude() {
        return m_location == null ? 0 : m_location.getLongitude();
    }

    public String getAddress(Context context, double latitude, double longitude) {
        try {
            // Asks for one match in the Korean locale and returns its first address line.
            List<Address> addresses = new Geocoder(context, Locale.KOREA).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty())
                return addresses.get(0).getAddressLine(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Empty when the geocoder finds nothing or throws IOException.
        return "";
    }
}
