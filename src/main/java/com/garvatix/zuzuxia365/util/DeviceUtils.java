/*
 * Reads the hardware device id and derives a stable UUID from it. Both methods return an empty
 * string rather than null.
 */
package com.garvatix.zuzuxia365.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The phone's own id. Both methods return "" when the phone state permission is missing or the
 * system withholds the id; callers then fall back to an id of their own.
 */
public class DeviceUtils {

    /**
     * The telephony device id (IMEI/MEID).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        // Checked first, so reading the id without the permission never reaches TelephonyManager.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm.getDeviceId();
            // A phone without telephony can report null, which is turned into "" as well.
            return id == null ? "" : id;
        } catch (SecurityException e) {
            // Android 10 and later keep the id from ordinary apps even with the permission.
            return "";
        }
    }

    /**
     * A UUID made from the device id, so it stays the same across installs of the app.
     */
    public static String getDeviceUuid(Context context) {
        // Any empty id, whatever the cause, gives an empty UUID rather than a UUID made from no
        // bytes.
        String deviceId = getDeviceId(context);
        if (TextUtils.isEmpty(deviceId)) {
            return "";
        }
        // nameUUIDFromBytes is deterministic: the same device id always yields the same UUID
        // string.
        return UUID.nameUUIDFromBytes(deviceId.getBytes()).toString();
    }
}
