package modifier.util

import androidx.compose.ui.CombinedModifier
import androidx.compose.ui.Modifier

// Combines both modifiers, skipping the empty Modifier companion.
public infix fun Modifier.chain(other: Modifier): Modifier =
    if (other === Modifier) this else CombinedModifier(this, other)

/**
 * Same as chain: the identity check drops only the Modifier companion.
 */
public fun Modifier.chainModifier(other: Modifier): Modifier = chain(other)
