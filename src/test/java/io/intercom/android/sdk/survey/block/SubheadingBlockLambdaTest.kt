/*
 * Renders SubheadingBlockLambda alone and expects "Subheading" to be the only text on screen.
 */
package io.intercom.android.sdk.survey.block

import host.ComposeHost
import host.texts
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SubheadingBlockLambdaTest {
    @Test
    fun showsTheSubheadingBlock() {
        assertEquals(listOf("Subheading"), ComposeHost.show { SubheadingBlockLambda() }.texts())
    }
}
