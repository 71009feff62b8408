/*
 * Supplies the kotlinx.serialization serializer for VastDocument.TrackingEvent on demand: invoke
 * builds a simple enum serializer keyed by the enum's qualified name over all its constants. The
 * single INSTANCE serves as the zero-argument function.
 */
package com.valtator.render;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.internal.EnumsKt;

final class TrackingEventSerializerProvider extends Lambda<KSerializer<VastDocument.TrackingEvent>>
        implements Function0<KSerializer<VastDocument.TrackingEvent>> {
    public static final TrackingEventSerializerProvider INSTANCE = new TrackingEventSerializerProvider();

    @Override
    public final KSerializer<VastDocument.TrackingEvent> invoke() {
        return EnumsKt.createSimpleEnumSerializer("com.valtator.render.VastDocument.TrackingEvent",
                VastDocument.TrackingEvent.values());
    }

    TrackingEventSerializerProvider() {
        // super(0) sets the lambda arity, since invoke takes no arguments.
        super(0);
    }
}
