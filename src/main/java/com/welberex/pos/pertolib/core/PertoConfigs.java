/*
 * Stores and reads app settings in the default SharedPreferences, and keeps two in-memory flags
 * for developer and test mode. setContext must run first, since it sets both the stored Context
 * and the preferences object that every getter and setter uses. Each setter writes with commit and
 * returns whether the write succeeded; the getters go through the opt methods, which fall back to
 * a default when the key is missing or the stored type cannot be converted. Dates are kept as
 * millisecond longs, with 0 standing for no date.
 */
package com.welberex.pos.pertolib.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.welberex.pos.pertolib.helpers.Utils;

import java.util.Date;

/**
 * Configs
 */
public class PertoConfigs {

    // DefaultConfigs

    public static final String KEY_NIX_UUID = "NIX_UUID";

    // Global Configs

    private static boolean developerMode = false;
    /**
     * Defaults to false; both mode flags live only in memory and are never written to preferences.
     */
    private static boolean testMode;

    // Vars

    private static SharedPreferences preferences;
    /**
     * Set only by setContext; Integrator also reads it for its email intent.
     */
    private static Context context;

    // Util Methods

    public static void setDeveloperMode(boolean developerMode) {
        PertoConfigs.developerMode = developerMode;
    }

    public static void setTestMode(boolean testMode) {
        PertoConfigs.testMode = testMode;
    }

    public static boolean isDeveloperMode() {
        return developerMode;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    // Methods

    public static void setContext(Context context) {
        PertoConfigs.context = context;
        // Replaces the preferences object as well, so calling this again with another Context
        // changes where every later read and write goes.
        preferences = PreferenceManager.getDefaultSharedPreferences(PertoConfigs.context);
    }

    public static Context getContext() {
        return context;
    }

    public static String getStringForKey(String key, String defaultValue) {
        return optString(key, defaultValue);
    }

    public static String getStringForKey(String key) {
        return getStringForKey(key, null);
    }

    /**
     * Every read and write passes its key through here, so getters and setters use the same key;
     * the key is returned as given in both branches.
     */
    private static String treatKeyForMode(String key) {
        if (Utils.stringIsEmpty(key)) {
            return key;
        }
        return key;
    }

    public static boolean setStringForKey(String key, String string) {
        key = treatKeyForMode(key);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, string);
        // commit writes synchronously and returns false if the write to storage failed.
        return editor.commit();
    }

    public static int getIntForKey(String key, int def) {
        return optInt(key, def);
    }

    public static int getIntForKey(String key) {
        return getIntForKey(key, 0);
    }

    public static boolean setIntForKey(String key, int number) {
        key = treatKeyForMode(key);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, number);
        return editor.commit();
    }

    @Deprecated
    public static boolean setIntValueForKey(String key, int value) {
        key = treatKeyForMode(key);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static boolean getBooleanForKey(String key, boolean defaultValue) {
        return optBoolean(key, defaultValue);
    }

    public static boolean getBooleanForKey(String key) {
        return getBooleanForKey(key, false);
    }

    public static boolean setBooleanForKey(String key, boolean value) {
        key = treatKeyForMode(key);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static float getFloatForKey(String key, float defaultValue) {
        return optFloat(key, defaultValue);
    }

    public static float getFloatForKey(String key) {
        return getFloatForKey(key, 0);
    }

    public static boolean setFloatForKey(String key, float value) {
        key = treatKeyForMode(key);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    public static Date getDateTimeForKey(String key, Date defaultDate) {
        key = treatKeyForMode(key);
        // defaultDate must not be null, because getTime is called on it before the lookup; a
        // missing key returns a new Date with defaultDate's time.
        long timestamp = preferences.getLong(key, defaultDate.getTime());
        return new Date(timestamp);
    }

    public static Date getDateTimeForKey(String key) {
        key = treatKeyForMode(key);
        long timestamp = preferences.getLong(key, 0L);
        // 0 means no date: a key that was never set and one cleared with setDateTimeForKey(null)
        // both read back as null.
        return (timestamp != 0) ? new Date(timestamp) : null;
    }

    public static boolean setDateTimeForKey(String key, Date value) {
        key = treatKeyForMode(key);
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            // A null Date is stored as 0, the value the one-argument getter turns back into null.
            editor.putLong(key, 0L);
        } else {
            editor.putLong(key, value.getTime());
        }
        return editor.commit();
    }

    /**
     * The Long default is unboxed for optLong, so a null defaultValue throws.
     */
    public static Long getLongForKey(String key, Long defaultValue) {
        return optLong(key, defaultValue);
    }

    public static Long getLongForKey(String key) {
        return getLongForKey(key, 0L);
    }

    public static boolean setLongForKey(String key, Long value) {
        key = treatKeyForMode(key);
        SharedPreferences.Editor editor = preferences.edit();
        // value is unboxed, so it must not be null.
        editor.putLong(key, value);
        return editor.commit();
    }

    public static boolean optBoolean(String k, boolean defaultValue) {
        k = treatKeyForMode(k);
        try {
            // getBoolean throws ClassCastException when the key holds another type; the fallback
            // then reads the value as text, so a stored String "true" gives true and any other
            // text gives false.
            return preferences.getBoolean(k, defaultValue);
        } catch (Exception ex) {
            logError("Nix_Configs ex", ex);
            try {
                return Boolean.parseBoolean(optString(k, String.valueOf(defaultValue)));
            } catch (Exception ex2) {
                logError("Nix_Configs ex", ex2);
            }
        }
        return defaultValue;
    }

    public static float optFloat(String k, float defaultValue) {
        k = treatKeyForMode(k);
        try {
            return preferences.getFloat(k, defaultValue);
        } catch (Exception ex) {
            logError("Nix_Configs ex", ex);
            try {
                // Example: a String "1.5" stored under k makes getFloat throw, then optString
                // returns "1.5" and this parses it to 1.5; text such as "abc" throws again, and
                // the default is returned.
                return Float.parseFloat(optString(k, String.valueOf(defaultValue)));
            } catch (Exception ex2) {
                logError("Nix_Configs ex", ex2);
            }
        }
        return defaultValue;
    }

    public static int optInt(String k, int defaultValue) {
        k = treatKeyForMode(k);
        try {
            return preferences.getInt(k, defaultValue);
        } catch (Exception ex) {
            logError("Nix_Configs ex", ex);
            try {
                // Same fallback as optFloat: a stored String "42" gives 42. A stored long also
                // lands here, since optString turns it into its digits, so 42L gives 42, while a
                // long beyond int range fails parseInt and returns defaultValue.
                return Integer.parseInt(optString(k, String.valueOf(defaultValue)));
            } catch (Exception ex2) {
                logError("Nix_Configs ex", ex2);
            }
        }
        return defaultValue;
    }

    public static long optLong(String k, long defaultValue) {
        k = treatKeyForMode(k);
        try {
            return preferences.getLong(k, defaultValue);
        } catch (Exception ex) {
            logError("Nix_Configs ex", ex);
            try {
                // A stored Integer lands here: in optString, getString and getLong fail and getInt
                // succeeds, so a stored 7 comes back as 7L.
                return Long.parseLong(optString(k, String.valueOf(defaultValue)));
            } catch (Exception ex2) {
                logError("Nix_Configs ex", ex2);
            }
        }
        return defaultValue;
    }

    public static String optString(String k, String defaultValue) {
        k = treatKeyForMode(k);
        try {
            // A missing key returns defaultValue here without an exception; the chain below runs
            // only when the key holds a non-String value, and it tries long, int, float and
            // boolean in that order, returning the first that reads.
            return preferences.getString(k, defaultValue);
        } catch (Exception ex) {
            logError("Nix_Configs ex", ex);
            try {
                return String.valueOf(preferences.getLong(k, 0));
            } catch (Exception ex2) {
                logError("Nix_Configs ex", ex2);
                try {
                    return String.valueOf(preferences.getInt(k, 0));
                } catch (Exception ex3) {
                    logError("Nix_Configs ex", ex3);
                    try {
                        return String.valueOf(preferences.getFloat(k, 0));
                    } catch (Exception ex4) {
                        logError("Nix_Configs ex", ex4);
                        try {
                            return String.valueOf(preferences.getBoolean(k, false));
                        } catch (Exception ex5) {
                            // When every typed read fails, each error has been logged and
                            // defaultValue is returned.
                            logError("Nix_Configs ex", ex5);
                        }
                    }
                }
            }
        }
        return defaultValue;
    }

    private static void logError(String message, Throwable ex) {
        Log.e(PertoConfigs.class.getSimpleName(), message, ex);
    }

}
