package com.cydero.unity;

import android.annotation.TargetApi;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;

/**
 * Utility methods simplifying interoperability between PersistentBundle and
 * Bundle classes.
 */
@TargetApi(Build.VERSION_CODES.O)
public class BundleUtils {
    /**
     * Converts a PersistableBundle to a Bundle.
     * Returns null if the given PersistableBundle is null.
     */
    public static Bundle toBundle(PersistableBundle pBundle) {
        // Bundle.putAll accepts a PersistableBundle directly, so no per-key conversion is needed.
        if (pBundle == null) {
            return null;
        }

        Bundle nonTypedBundle = new Bundle();
        nonTypedBundle.putAll(pBundle);
        return nonTypedBundle;
    }

    /**
     * Converts a Bundle to a PersistableBundle object. Entries in the provided
     * bundle that are not of a compatible data type will be omitted. Returns null
     * if the given bundle is null.
     */
    public static PersistableBundle toPersistableBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        PersistableBundle persistentBundle = new PersistableBundle();

        // Values of unsupported types, including null, are dropped silently instead of failing the
        // conversion.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);

            if (isPersistableBundleType(value)) {
                putIntoBundle(persistentBundle, key, value);
            }
        }

        return persistentBundle;
    }

    /**
     * Returns true if the given object type is supported by a PersistableBundle and
     * false otherwise.
     */
    public static boolean isPersistableBundleType(Object value) {
        // Only these types can be stored in a PersistableBundle; a null value matches none of
        // them.
        return value instanceof PersistableBundle ||
                value instanceof Integer || value instanceof int[] ||
                value instanceof Long || value instanceof long[] ||
                value instanceof Double || value instanceof double[] ||
                value instanceof String || value instanceof String[] ||
                value instanceof Boolean || value instanceof boolean[];
    }

    /**
     * Dynamically determines the Object type and calls the correct put[Type]() method.
     */
    public static void putIntoBundle(BaseBundle bundle, String key, Object value) throws IllegalArgumentException {
        if (value == null) {
            throw new IllegalArgumentException("Unable to determine type of null values");
        }

        if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof int[]) {
            bundle.putIntArray(key, (int[]) value);
        } else if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
        } else if (value instanceof long[]) {
            bundle.putLongArray(key, (long[]) value);
        } else if (value instanceof Double) {
            bundle.putDouble(key, (Double) value);
        } else if (value instanceof double[]) {
            bundle.putDoubleArray(key, (double[]) value);
        } else if (value instanceof String) {
            bundle.putString(key, (String) value);
        } else if (value instanceof String[]) {
            bundle.putStringArray(key, (String[]) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else if (value instanceof boolean[]) {
            bundle.putBooleanArray(key, (boolean[]) value);
        } else if (value instanceof PersistableBundle) {
            // A nested bundle is stored under its key, whole.
            if (bundle instanceof PersistableBundle) {
                ((PersistableBundle) bundle).putPersistableBundle(key, (PersistableBundle) value);
            } else {
                ((Bundle) bundle).putParcelable(key, (PersistableBundle) value);
            }
        } else {
            throw new IllegalArgumentException("Objects of type " +
                    value.getClass().getSimpleName() + " can not be put into a " +
                    BaseBundle.class.getSimpleName());
        }
    }
}
