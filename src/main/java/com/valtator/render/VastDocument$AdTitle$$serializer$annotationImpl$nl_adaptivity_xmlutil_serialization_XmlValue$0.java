/*
 * Runtime instance of the xmlutil XmlValue annotation, so serializer metadata for AdTitle can
 * carry the annotation as an object. It holds one boolean, reported by value(), and follows the
 * java.lang.annotation.Annotation contract for equality, hashing and text form.
 */
package com.valtator.render;

import java.lang.annotation.Annotation;

import kotlin.jvm.internal.DefaultConstructorMarker;

import nl.adaptivity.xmlutil.serialization.XmlValue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VastDocument$AdTitle$$serializer$annotationImpl$nl_adaptivity_xmlutil_serialization_XmlValue$0
        implements XmlValue {
    private final boolean enabled;

    public VastDocument$AdTitle$$serializer$annotationImpl$nl_adaptivity_xmlutil_serialization_XmlValue$0(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Defaults form: when bit 0 of defaultsMask is set, the passed flag is ignored and true is
     * used. For example, (false, 1, null) yields value() true.
     */
    public VastDocument$AdTitle$$serializer$annotationImpl$nl_adaptivity_xmlutil_serialization_XmlValue$0(boolean enabled,
            int defaultsMask, DefaultConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? true : enabled);
    }

    @Override
    public final Class<? extends Annotation> annotationType() {
        return XmlValue.class;
    }

    @Override
    public final boolean equals(@Nullable Object other) {
        // Matches any XmlValue implementation, including reflected annotations, by comparing
        // value() alone.
        if (!(other instanceof XmlValue)) {
            return false;
        }
        XmlValue value = (XmlValue) other;
        return value() == value.value();
    }

    // Annotation contract: (127 * "value".hashCode()) ^ member hash
    @Override
    public final int hashCode() {
        return Boolean.hashCode(enabled) ^ 0x4f9c270f;
    }

    @Override
    @NotNull
    public final String toString() {
        return "@nl.adaptivity.xmlutil.serialization.XmlValue(value=" + enabled + ")";
    }

    @Override
    public final boolean value() {
        return enabled;
    }
}
