/*
 * Builds a fixed subheading Block in code and renders it through TextBlock, wrapped in
 * BlockRenderData.
 */
package io.intercom.android.sdk.survey.block

import androidx.compose.runtime.Composable
import io.intercom.android.sdk.blocks.lib.BlockType
import io.intercom.android.sdk.blocks.lib.models.Block

@Composable
internal fun SubheadingBlockLambda() {
    val block = Block.Builder()
        .withType(BlockType.SUBHEADING.serializedName)
        .withText("Subheading")
        .build()
    TextBlock(blockRenderData = BlockRenderData(block))
}
