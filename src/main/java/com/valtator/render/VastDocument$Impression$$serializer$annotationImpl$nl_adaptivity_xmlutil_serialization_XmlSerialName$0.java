package com.valtator.render;

import java.lang.annotation.Annotation;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import nl.adaptivity.xmlutil.serialization.XmlSerialName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VastDocument$Impression$$serializer$annotationImpl$nl_adaptivity_xmlutil_serialization_XmlSerialName$0
        implements XmlSerialName {
    private final String namespaceValue;
    private final String prefixValue;
    private final String valueValue;

    public VastDocument$Impression$$serializer$annotationImpl$nl_adaptivity_xmlutil_serialization_XmlSerialName$0(@NotNull String namespace,
            @NotNull String prefix, @NotNull String value) {
        Intrinsics.checkNotNullParameter(namespace, "namespace");
        Intrinsics.checkNotNullParameter(prefix, "prefix");
        Intrinsics.checkNotNullParameter(value, "value");
        namespaceValue = namespace;
        prefixValue = prefix;
        valueValue = value;
    }

    public VastDocument$Impression$$serializer$annotationImpl$nl_adaptivity_xmlutil_serialization_XmlSerialName$0(String namespace,
            String prefix, String value, int defaultsMask, DefaultConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? "ZXC\u0001VBNBVCXZ" : namespace, (defaultsMask & 2) != 0 ? "ZXC\u0001VBNBVCXZ" : prefix,
                (defaultsMask & 4) != 0 ? "ZXC\u0001VBNBVCXZ" : value);
    }

    @Override
    public final Class<? extends Annotation> annotationType() {
        return XmlSerialName.class;
    }

    @Override
    public final boolean equals(@Nullable Object other) {
        if (!(other instanceof XmlSerialName)) {
            return false;
        }
        XmlSerialName name = (XmlSerialName) other;
        if (!Intrinsics.areEqual(namespace(), name.namespace())) {
            return false;
        }
        if (!Intrinsics.areEqual(prefix(), name.prefix())) {
            return false;
        }
        if (!Intrinsics.areEqual(value(), name.value())) {
            return false;
        }
        return true;
    }

    // Annotation contract: sum over members of (127 * memberName.hashCode()) ^ member hash
    @Override
    public final int hashCode() {
        return (namespaceValue.hashCode() ^ 0x7075825) + (prefixValue.hashCode() ^ 0x4c4966e)
                + (valueValue.hashCode() ^ 0x4f9c270f);
    }

    @Override
    public final String namespace() {
        return namespaceValue;
    }

    @Override
    public final String prefix() {
        return prefixValue;
    }

    @Override
    @NotNull
    public final String toString() {
        return "@nl.adaptivity.xmlutil.serialization.XmlSerialName(namespace=" + namespaceValue + ", prefix="
                + prefixValue + ", value=" + valueValue + ")";
    }

    @Override
    public final String value() {
        return valueValue;
    }
}
