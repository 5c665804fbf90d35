/*
 * Static helpers for logging, short toasts, hiding the soft keyboard, reading the device ID, and
 * formatting dates and strings. Most of the class is save and load pairs over a single
 * SharedPreferences file. Each save is committed with apply(), and each load returns a fixed
 * default when its key is absent. Callers such as RESTClient read values back through these loads,
 * so clearPrefs changes what they see from then on.
 */
package com.taltavex.android.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Utils {

    public static void logger(String message) {
        // Every message is logged at error level under one fixed tag, whatever its severity.
        Log.e("JoharHost", message);
    }

    public static void toaster(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Activity activity) {
        // When no view has focus there is no window token, so nothing is hidden.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getIMEIKey(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Reading the device ID through TelephonyManager requires the phone state permission.
        return telephonyManager.getDeviceId();
    }

    /**
     * One private file, named after the app package, holds every key in this class. The fixed keys
     * and the keys that callers pass in therefore share one namespace.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void saveUserId(Context context, long userId) {
        getSharedPreferences(context).edit().putLong("UserId", userId).apply();
    }

    public static long loadUserId(Context context) {
        // -1 means no user ID has been saved yet.
        return getSharedPreferences(context).getLong("UserId", -1);
    }

    public static void saveIsAdmin(Context context, boolean isAdmin) {
        getSharedPreferences(context).edit().putBoolean("IsAdmin", isAdmin).apply();
    }

    public static boolean loadIsAdmin(Context context) {
        return getSharedPreferences(context).getBoolean("IsAdmin", false);
    }

    public static void saveMobileNumber(Context context, String mobileNumber) {
        getSharedPreferences(context).edit().putString("MobileNumber", mobileNumber).apply();
    }

    public static String loadMobileNumber(Context context) {
        return getSharedPreferences(context).getString("MobileNumber", null);
    }

    public static void saveName(Context context, String name) {
        getSharedPreferences(context).edit().putString("Name", name).apply();
    }

    public static String loadName(Context context) {
        return getSharedPreferences(context).getString("Name", null);
    }

    public static void saveDistance(Context context, int distance) {
        getSharedPreferences(context).edit().putInt("Distance", distance).apply();
    }

    public static int loadDistance(Context context) {
        // 15 is returned until a distance has been saved.
        return getSharedPreferences(context).getInt("Distance", 15);
    }

    /**
     * The key comes from the caller, so a caller key equal to a fixed key such as "UserId" would
     * overwrite that entry.
     */
    public static void saveJSONArray(Context context, String key, String jsonArray) {
        getSharedPreferences(context).edit().putString(key, jsonArray).apply();
    }

    public static String loadJSONArray(Context context, String key) {
        // Returns an empty string, not null, when the key is absent.
        return getSharedPreferences(context).getString(key, "");
    }

    public static void saveJSONObject(Context context, String key, String jsonObject) {
        getSharedPreferences(context).edit().putString(key, jsonObject).apply();
    }

    public static String loadJSONObject(Context context, String key) {
        return getSharedPreferences(context).getString(key, "");
    }

    public static void saveUserRoleName(Context context, String roleName) {
        getSharedPreferences(context).edit().putString("UserRoleName", roleName).apply();
    }

    public static String loadUserRoleName(Context context) {
        return getSharedPreferences(context).getString("UserRoleName", "");
    }

    public static void saveUserJurisdiction(Context context, String jurisdiction) {
        getSharedPreferences(context).edit().putString("UserJurisdiction", jurisdiction).apply();
    }

    public static String loadUserJurisdiction(Context context) {
        return getSharedPreferences(context).getString("UserJurisdiction", "");
    }

    public static void saveUserJurisdictionId(Context context, String jurisdictionId) {
        getSharedPreferences(context).edit().putString("UserJurisdictionId", jurisdictionId).apply();
    }

    public static String loadUserJurisdictionId(Context context) {
        return getSharedPreferences(context).getString("UserJurisdictionId", "");
    }

    public static void saveUserChildJurisdiction(Context context, String childJurisdiction) {
        getSharedPreferences(context).edit().putString("UserChildJurisdiction", childJurisdiction).apply();
    }

    public static String loadUserChildJurisdiction(Context context) {
        return getSharedPreferences(context).getString("UserChildJurisdiction", "");
    }

    public static void saveUserChildJurisdictionId(Context context, String childJurisdictionId) {
        getSharedPreferences(context).edit().putString("UserChildJurisdictionId", childJurisdictionId).apply();
    }

    public static String loadUserChildJurisdictionId(Context context) {
        return getSharedPreferences(context).getString("UserChildJurisdictionId", "");
    }

    public static void saveUserDesignation(Context context, String designation) {
        getSharedPreferences(context).edit().putString("UserDesignation", designation).apply();
    }

    public static String loadUserDesignation(Context context) {
        return getSharedPreferences(context).getString("UserDesignation", "");
    }

    /**
     * Takes yyyy-MM-dd text and rewrites it as day, short month name and year. Text in another
     * form is returned as it is.
     */
    public static String getFormattedDateString(String dateString) {

        // A null date means the text did not parse as yyyy-MM-dd.
        Date date = getDateFromStr(dateString);
        if (date == null) return dateString;
        String pattern = "dd MMM, yyyy";

        // The month abbreviation follows the device's default locale.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());

        return format.format(date);
    }

    public static void saveGeoFenceLocations(Context context, ArrayList<LatLng> geoFenceLocations) {

        // The list is stored as one JSON string, with each LatLng serialized by Gson reflection.
        Gson gson = new GsonBuilder().serializeNulls().create();
        String json = gson.toJson(geoFenceLocations);

        getSharedPreferences(context).edit().putString("GeoFence-Locations", json).apply();
    }

    public static ArrayList<LatLng> loadGeoFenceLocations(Context context) {

        // A null value means nothing has been saved yet, and the method then returns an empty
        // list.
        String json = getSharedPreferences(context).getString("GeoFence-Locations", null);

        ArrayList<LatLng> geoFenceLocations;
        if (json == null) {
            geoFenceLocations = new ArrayList<>();
        } else {
            Gson gson = new GsonBuilder().serializeNulls().create();
            // The TypeToken keeps the ArrayList<LatLng> element type, which would otherwise be
            // lost to erasure, so Gson builds LatLng elements.
            geoFenceLocations = gson.fromJson(json, new TypeToken<ArrayList<LatLng>>() {
            }.getType());
        }

        return geoFenceLocations;
    }

    public static void saveUserDisplayName(Context context, String displayName) {
        getSharedPreferences(context).edit().putString("UserDisplayName", displayName).apply();
    }

    public static String loadUserDisplayName(Context context) {
        return getSharedPreferences(context).getString("UserDisplayName", "");
    }

    public static void saveUserAvatar(Context context, String avatar) {
        getSharedPreferences(context).edit().putString("UserAvatar", avatar).apply();
    }

    public static String loadUserAvatar(Context context) {
        return getSharedPreferences(context).getString("UserAvatar", "");
    }

    public static void clearPrefs(Context context) {
        // Removes every key in the file, including the app key, the user ID and the geofence data.
        // After this call loadUserId returns -1 and RESTClient sends an empty appkey.
        getSharedPreferences(context).edit().clear().apply();
    }

    public static void saveAppKey(Context context, String appKey) {
        getSharedPreferences(context).edit().putString("AppKey", appKey).apply();
    }

    public static String loadAppKey(Context context) {
        return getSharedPreferences(context).getString("AppKey", "");
    }

    public static void saveGeoFenceRadius(Context context, long radius) {
        getSharedPreferences(context).edit().putLong("GeoFence-Radius", radius).apply();
    }

    public static long loadGeoFenceRadius(Context context) {
        // 5000 is returned until a radius has been saved.
        return getSharedPreferences(context).getLong("GeoFence-Radius", 5000);
    }

    public static Date getDateFromStr(String dateString) {

        String pattern = "yyyy-MM-dd";
        Date date = null;

        // SimpleDateFormat is lenient by default, and parse reads only from the start of the text.
        // A month of 13 therefore rolls into the next year, and trailing text after the day is
        // ignored.
        SimpleDateFormat format = new SimpleDateFormat( pattern, Locale.getDefault());

        try {
            date = format.parse(dateString);
        } catch (ParseException p) {
            // On failure the trace is printed and null is returned, which getFormattedDateString
            // relies on.
            p.printStackTrace();
        }

        return date;
    }

    public static String beautifyString(String s) {

        // For example, "first_name" splits into "first" and "name" and becomes "First Name" after
        // trim. With "a__b" the empty middle piece leaves two spaces in the result, and split
        // drops trailing empty pieces.
        String[] line = s.split("_");
        String result = "";

        for (String word : line) {
            result += capitalize(word) + " ";
        }

        return result.trim();
    }

    public static String capitalize(String s) {

        // The empty check avoids charAt(0) failing. Only the first character changes; the rest is
        // kept as it is.
        if (s.isEmpty()) {
            return "";
        } else {
            return Character.toUpperCase(s.charAt(0)) + s.substring(1);
        }
    }

    public static int getDpFromDimen(Context context, int dimen_id) {
        // getDimension returns pixels, and dividing by density converts them back to dp. For
        // example, 48 px at density 2.0 gives 24, and a fractional result is truncated by the int
        // cast.
        return (int) ((context.getResources().getDimension(dimen_id)) / context.getResources().getDisplayMetrics().density);
    }
}
