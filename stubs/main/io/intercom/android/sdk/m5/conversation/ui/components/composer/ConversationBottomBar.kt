// Stand-in for the Intercom Android SDK's composer (the SDK version these files call is not served):
// a text field and a send button that hands the text to onSendMessage; GIFs and media are not offered.
package io.intercom.android.sdk.m5.conversation.ui.components.composer

import android.net.Uri
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import io.intercom.android.sdk.blocks.lib.models.Block
import io.intercom.android.sdk.m5.conversation.states.BottomBarUiState

enum class ComposerInputType { EMPTY, TEXT }

/**
 * bottomBarUiState and onNewConversationClicked are never used, so the bar looks and acts the same
 * whatever state the caller passes in.
 */
@Composable
fun ConversationBottomBar(
    bottomBarUiState: BottomBarUiState,
    onSendMessage: (String) -> Unit,
    onInputChange: (ComposerInputType) -> Unit,
    onGifClick: (Block) -> Unit,
    onMediaSelected: (List<Uri>) -> Unit,
    onGifSearchQueryChange: (String) -> Unit,
    onNewConversationClicked: () -> Unit,
    onTyping: () -> Unit,
    height: Dp
) {
    var text by remember { mutableStateOf("") }
    Row(Modifier.fillMaxWidth().heightIn(min = height), verticalAlignment = Alignment.CenterVertically) {
        TextField(
            value = text,
            onValueChange = {
                text = it
                onInputChange(if (it.isEmpty()) ComposerInputType.EMPTY else ComposerInputType.TEXT)
                onTyping()
            },
            modifier = Modifier.weight(1f),
            placeholder = { Text("Write a reply") }
        )
        TextButton(
            onClick = {
                onSendMessage(text)
                text = ""
                onInputChange(ComposerInputType.EMPTY)
            },
            enabled = text.isNotBlank()
        ) { Text("Send") }
    }
}
