/*
 * Shows the subheading sample inside a default Material Surface, which supplies the theme's
 * surface background.
 */
package io.intercom.android.sdk.survey.block

import androidx.compose.material.Surface
import androidx.compose.runtime.Composable

@Composable
private fun SurfaceWithSubheadingBlock() {
    Surface(
        content = { SubheadingBlockLambda() }
    )
}
