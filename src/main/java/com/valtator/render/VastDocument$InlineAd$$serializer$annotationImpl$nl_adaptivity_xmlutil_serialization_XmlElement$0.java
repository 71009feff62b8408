/*
 * Runtime instance of the xmlutil XmlElement annotation, letting the InlineAd serializer's
 * metadata carry it as an object. One boolean feeds value(), and equality, hashing and toString
 * follow the java.lang.annotation.Annotation rules, so it matches reflected copies.
 */
package com.valtator.render;

import java.lang.annotation.Annotation;

import kotlin.jvm.internal.DefaultConstructorMarker;

import nl.adaptivity.xmlutil.serialization.XmlElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VastDocument$InlineAd$$serializer$annotationImpl$nl_adaptivity_xmlutil_serialization_XmlElement$0
        implements XmlElement {
    private final boolean enabled;

    public VastDocument$InlineAd$$serializer$annotationImpl$nl_adaptivity_xmlutil_serialization_XmlElement$0(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Defaults form: bit 0 of defaultsMask set means the annotation default true is used instead
     * of the argument. For example, (false, 1, null) gives value() true.
     */
    public VastDocument$InlineAd$$serializer$annotationImpl$nl_adaptivity_xmlutil_serialization_XmlElement$0(boolean enabled,
            int defaultsMask, DefaultConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? true : enabled);
    }

    @Override
    public final Class<? extends Annotation> annotationType() {
        return XmlElement.class;
    }

    @Override
    public final boolean equals(@Nullable Object other) {
        // Any XmlElement implementation counts as equal when value() agrees; other types give
        // false.
        if (!(other instanceof XmlElement)) {
            return false;
        }
        XmlElement element = (XmlElement) other;
        return value() == element.value();
    }

    // Annotation contract: (127 * "value".hashCode()) ^ member hash
    @Override
    public final int hashCode() {
        return Boolean.hashCode(enabled) ^ 0x4f9c270f;
    }

    @Override
    @NotNull
    public final String toString() {
        return "@nl.adaptivity.xmlutil.serialization.XmlElement(value=" + enabled + ")";
    }

    @Override
    public final boolean value() {
        return enabled;
    }
}
