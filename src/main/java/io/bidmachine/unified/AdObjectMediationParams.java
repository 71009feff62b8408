/*
 * Exposes map-held mediation parameters through the typed getters of UnifiedMediationParams. Every
 * getter is a one-line forward to the matching static $default$ method of DataRetriever$_CC,
 * passing this object as the retriever. The per-type logic therefore lives in that one helper, and
 * a change there alters every method here at once.
 */
package io.bidmachine.unified;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.Function;
import io.bidmachine.utils.data.DataRetriever$_CC;
import io.bidmachine.utils.data.MapDataRetriever;

/**
 * Mediation params backed by a map; typed getters delegate to the desugared
 * default implementations of the data retriever interface.
 */
public class AdObjectMediationParams extends MapDataRetriever implements UnifiedMediationParams {
    /**
     * Primitive getters such as this one cannot return null, unlike their OrNull counterparts.
     * What they yield for an absent or mismatched key is decided by DataRetriever$_CC.
     */
    @Override
    public boolean getBoolean(@NonNull Object key) {
        return DataRetriever$_CC.$default$getBoolean(this, key);
    }

    @Override
    @Nullable
    public Boolean getBooleanOrNull(@NonNull Object key) {
        return DataRetriever$_CC.$default$getBooleanOrNull(this, key);
    }

    @Override
    public double getDouble(@NonNull Object key) {
        return DataRetriever$_CC.$default$getDouble(this, key);
    }

    @Override
    @Nullable
    public Double getDoubleOrNull(@NonNull Object key) {
        return DataRetriever$_CC.$default$getDoubleOrNull(this, key);
    }

    @Override
    public float getFloat(@NonNull Object key) {
        return DataRetriever$_CC.$default$getFloat(this, key);
    }

    @Override
    @Nullable
    public Float getFloatOrNull(@NonNull Object key) {
        return DataRetriever$_CC.$default$getFloatOrNull(this, key);
    }

    @Override
    public int getInteger(@NonNull Object key) {
        return DataRetriever$_CC.$default$getInteger(this, key);
    }

    @Override
    @Nullable
    public Integer getIntegerOrNull(@NonNull Object key) {
        return DataRetriever$_CC.$default$getIntegerOrNull(this, key);
    }

    /**
     * Unlike getOrNull below, this object getter declares no checked exception.
     */
    @Override
    @Nullable
    public Object getObjectOrNull(@NonNull Object key) {
        return DataRetriever$_CC.$default$getObjectOrNull(this, key);
    }

    /**
     * This is the only getter here that declares throws Exception, so callers must catch or
     * propagate whatever the helper raises.
     */
    @Override
    @Nullable
    public Object getOrNull(@NonNull Object key) throws Exception {
        return DataRetriever$_CC.$default$getOrNull(this, key);
    }

    @Override
    @Nullable
    public Object getOrNullSafely(@NonNull Object key, @NonNull Function function) {
        return DataRetriever$_CC.$default$getOrNullSafely(this, key, function);
    }

    /**
     * Works like the two-argument overload but also hands defaultValue to the helper, which
     * decides how it and the Function are applied.
     */
    @Override
    @Nullable
    public Object getOrNullSafely(@NonNull Object key, @Nullable Object defaultValue, @NonNull Function function) {
        return DataRetriever$_CC.$default$getOrNullSafely(this, key, defaultValue, function);
    }

    @Override
    @Nullable
    public String getStringOrNull(@NonNull Object key) {
        return DataRetriever$_CC.$default$getStringOrNull(this, key);
    }
}
