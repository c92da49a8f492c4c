// Stand-in for the Intercom Android SDK's text block (the SDK version these files call is not served):
// shows the block's text, a subheading in the theme's subtitle style.
package io.intercom.android.sdk.survey.block

import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import io.intercom.android.sdk.blocks.lib.BlockType
import io.intercom.android.sdk.blocks.lib.models.Block

data class BlockRenderData(val block: Block)

@Composable
fun TextBlock(blockRenderData: BlockRenderData) {
    val block = blockRenderData.block
    Text(
        text = block.text,
        style = if (block.type == BlockType.SUBHEADING.serializedName) MaterialTheme.typography.subtitle1 else LocalTextStyle.current
    )
}
