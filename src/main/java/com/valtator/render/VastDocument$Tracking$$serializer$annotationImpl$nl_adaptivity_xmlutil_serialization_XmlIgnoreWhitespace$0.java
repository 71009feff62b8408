/*
 * Runtime instance of the xmlutil XmlIgnoreWhitespace annotation, so the Tracking serializer's
 * metadata can carry it as an object. Its one boolean is returned by value(), and equals, hashCode
 * and toString follow the java.lang.annotation.Annotation contract.
 */
package com.valtator.render;

import java.lang.annotation.Annotation;

import kotlin.jvm.internal.DefaultConstructorMarker;

import nl.adaptivity.xmlutil.serialization.XmlIgnoreWhitespace;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VastDocument$Tracking$$serializer$annotationImpl$nl_adaptivity_xmlutil_serialization_XmlIgnoreWhitespace$0
        implements XmlIgnoreWhitespace {
    private final boolean enabled;

    public VastDocument$Tracking$$serializer$annotationImpl$nl_adaptivity_xmlutil_serialization_XmlIgnoreWhitespace$0(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Defaults form: when bit 0 of defaultsMask is set, true overrides the passed flag. For
     * example, (false, 1, null) gives value() true, and (false, 0, null) keeps false.
     */
    public VastDocument$Tracking$$serializer$annotationImpl$nl_adaptivity_xmlutil_serialization_XmlIgnoreWhitespace$0(boolean enabled,
            int defaultsMask, DefaultConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? true : enabled);
    }

    @Override
    public final Class<? extends Annotation> annotationType() {
        return XmlIgnoreWhitespace.class;
    }

    @Override
    public final boolean equals(@Nullable Object other) {
        // Compares only value() against any XmlIgnoreWhitespace implementation, so a reflected
        // annotation with the same flag is equal.
        if (!(other instanceof XmlIgnoreWhitespace)) {
            return false;
        }
        XmlIgnoreWhitespace whitespace = (XmlIgnoreWhitespace) other;
        return value() == whitespace.value();
    }

    // Annotation contract: (127 * "value".hashCode()) ^ member hash
    @Override
    public final int hashCode() {
        return Boolean.hashCode(enabled) ^ 0x4f9c270f;
    }

    @Override
    @NotNull
    public final String toString() {
        // Text mirrors the annotation's qualified name with its single member.
        return "@nl.adaptivity.xmlutil.serialization.XmlIgnoreWhitespace(value=" + enabled + ")";
    }

    @Override
    public final boolean value() {
        return enabled;
    }
}
