/*
 * Builds the string map that DalvevioApi sends as the clientInfo header of each request, and
 * offers a helper that copies a map into key order.
 */
package com.dalvevio.api.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;

import com.dalvevio.amap.DalvevioMap;
import com.dalvevio.liveguo.BuildConfig;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The client info sent with every API call (header clientInfo) and handed to the Flutter pages.
 */
public class ViiDeviceInfo {

    public static Map<String, String> getClientInfo(Context context) {
        // A HashMap, so the key order in the JSON is not fixed; sortMapByKey gives a stable order
        // when one is needed.
        Map<String, String> info = new HashMap<>();
        // BuildConfig's version name is kept when the package lookup fails or has no version name.
        String version = BuildConfig.VERSION_NAME;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo.versionName != null) {
                version = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        info.put("version", version);
        info.put("platform", "android");
        info.put("device", Build.MODEL);
        // lat and lng are left out until DalvevioMap holds a fix, for example before
        // startMapLocation has run or without location permission. The call also rebinds
        // DalvevioMap's context.
        Location location = DalvevioMap.getInstance(context).getLocation();
        if (location != null) {
            info.put("lat", String.valueOf(location.getLatitude()));
            info.put("lng", String.valueOf(location.getLongitude()));
        }
        return info;
    }

    /**
     * Returns a new TreeMap and leaves the input unchanged. Natural order compares UTF-16 codes,
     * so "B" sorts before "a". A null key in the input throws NullPointerException.
     */
    public static Map<String, String> sortMapByKey(Map<String, String> map, boolean ascending) {
        if (map == null) {
            return null;
        }
        Map<String, String> sorted = new TreeMap<>(ascending ? Comparator.<String>naturalOrder() : Comparator.<String>reverseOrder());
        sorted.putAll(map);
        return sorted;
    }
}
