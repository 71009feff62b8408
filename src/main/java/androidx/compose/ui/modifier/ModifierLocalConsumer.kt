package androidx.compose.ui.modifier

import androidx.compose.ui.Modifier

/**
 * A consumer for [ModifierLocal]s. A [Modifier.Element] that implements this interface will
 * receive a [ModifierLocalReadScope] that can be used to read ModifierLocal values.
 */
@JvmDefaultWithCompatibility
public fun interface ModifierLocalConsumer : Modifier.Element {
    /**
     * Called with a [ModifierLocalReadScope] when the ModifierLocals are updated.
     */
    public fun onModifierLocalsUpdated(scope: ModifierLocalReadScope)
}
