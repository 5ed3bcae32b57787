package com.a.sdkversion;

import android.os.Build;

import java.lang.reflect.Field;

/**
 * Provides method to determine Android Version
 * at runtime.
 *
 */
public class SdkVersion {
    /**
     * Determines if the current Android SDK version is the same or higher than the provided value.
     *
     * @param thisVersion Android SDK Version values to compared against.
     * <ul>
     *     <li>{@code Build.VERSION_CODES}</li>
     *     <li>{@code android.os.Build.VERSION_CODES}</li>
     * </ul>
     * @return True if current is the same or higher than that of {@code thisVersion}.
     */
    public static boolean isSdkAtLeast(int thisVersion) {
        // Compares against the API level of the device running the code, not the compile SDK. On
        // an API 21 device, isSdkAtLeast(23) is false.
        return Build.VERSION.SDK_INT >= thisVersion;
    }
    /**
     * Retrieve the Android SDK version code name
     * of a specific Android SDK version.
     *
     * @param version The value for which to get the SDK version code name
     * <ul>
     *     <li>{@code Build.VERSION_CODES}</li>
     *     <li>{@code android.os.Build.VERSION_CODES}</li>
     * </ul>
     * @return The string SDK version code name corresponding to {@code version}.
     * If no matching version is found an empty string is returned.
     */
    public static String getVersionCodeName(int version) {
        int currentVersion;
        String currentVersionName;
        String result = "";

        // This reads the VERSION_CODES class of the running platform, so names newer than the
        // device are never found. The getFields order is unspecified, so when two constants share
        // a value, the returned name is whichever comes first.
        Field[] fields = Build.VERSION_CODES.class.getFields();
        for (Field field : fields) {
            currentVersionName = field.getName();
            try {
                // The constants are static, so the receiver object is ignored.
                currentVersion = field.getInt(new Object());
            } catch (IllegalArgumentException e) {
                currentVersion = -1;
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                currentVersion = -1;
                e.printStackTrace();
            } catch (NullPointerException e) {
                currentVersion = -1;
                e.printStackTrace();
            }

            if (version == currentVersion) {
                result = currentVersionName;
                break;
            }

        }

        return result;
    }
}
