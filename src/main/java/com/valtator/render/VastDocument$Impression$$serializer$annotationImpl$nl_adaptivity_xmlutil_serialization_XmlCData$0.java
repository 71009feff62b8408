/*
 * Runtime instance of the xmlutil XmlCData annotation, so the Impression serializer's metadata can
 * hold it as an object. A single boolean backs value(), and equals, hashCode and toString keep the
 * java.lang.annotation.Annotation contract.
 */
package com.valtator.render;

import java.lang.annotation.Annotation;

import kotlin.jvm.internal.DefaultConstructorMarker;

import nl.adaptivity.xmlutil.serialization.XmlCData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VastDocument$Impression$$serializer$annotationImpl$nl_adaptivity_xmlutil_serialization_XmlCData$0
        implements XmlCData {
    private final boolean enabled;

    public VastDocument$Impression$$serializer$annotationImpl$nl_adaptivity_xmlutil_serialization_XmlCData$0(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Defaults form: if bit 0 of defaultsMask is set, true replaces the given flag. For example,
     * (false, 1, null) still ends with value() true, while a mask of 0 keeps false.
     */
    public VastDocument$Impression$$serializer$annotationImpl$nl_adaptivity_xmlutil_serialization_XmlCData$0(boolean enabled,
            int defaultsMask, DefaultConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? true : enabled);
    }

    @Override
    public final Class<? extends Annotation> annotationType() {
        return XmlCData.class;
    }

    @Override
    public final boolean equals(@Nullable Object other) {
        // Equal to any XmlCData, reflected or not, whose value() matches; the class itself is not
        // compared.
        if (!(other instanceof XmlCData)) {
            return false;
        }
        XmlCData data = (XmlCData) other;
        return value() == data.value();
    }

    // Annotation contract: (127 * "value".hashCode()) ^ member hash
    @Override
    public final int hashCode() {
        return Boolean.hashCode(enabled) ^ 0x4f9c270f;
    }

    @Override
    @NotNull
    public final String toString() {
        return "@nl.adaptivity.xmlutil.serialization.XmlCData(value=" + enabled + ")";
    }

    @Override
    public final boolean value() {
        return enabled;
    }
}
