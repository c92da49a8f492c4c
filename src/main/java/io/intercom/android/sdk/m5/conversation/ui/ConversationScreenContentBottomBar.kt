/*
 * Draws the conversation composer bar only when the screen state holds content. The input, GIF,
 * media, search, typing and new-conversation callbacks pass straight through. Message sending is
 * wrapped in a coroutine that first scrolls the given state back to offset zero and then forwards
 * the text.
 */
package io.intercom.android.sdk.m5.conversation.ui

import android.net.Uri

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import io.intercom.android.sdk.blocks.lib.models.Block
import io.intercom.android.sdk.m5.conversation.states.ConversationUiState
import io.intercom.android.sdk.m5.conversation.ui.components.composer.ComposerInputType
import io.intercom.android.sdk.m5.conversation.ui.components.composer.ConversationBottomBar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ConversationScreenContentBottomBar(
    uiState: ConversationUiState,
    onInputChange: (ComposerInputType) -> Unit,
    onGifClick: (Block) -> Unit,
    onMediaSelected: (List<Uri>) -> Unit,
    onGifSearchQueryChange: (String) -> Unit,
    onNewConversationClicked: () -> Unit,
    onTyping: () -> Unit,
    coroutineScope: CoroutineScope,
    onSendMessage: (String) -> Unit,
    scrollState: ScrollState
) {
    // Any other ConversationUiState draws nothing here, so no composer appears until the state
    // becomes Content.
    if (uiState is ConversationUiState.Content) {
        ConversationBottomBar(
            bottomBarUiState = uiState.bottomBarUiState,
            onSendMessage = {
                // Jump back to the start of the list before the message is sent
                coroutineScope.launch {
                    // scrollTo suspends until the scroll completes, so onSendMessage runs only
                    // after the position has reached 0.
                    scrollState.scrollTo(0)
                    onSendMessage(it)
                }
            },
            onInputChange = onInputChange,
            onGifClick = onGifClick,
            onMediaSelected = onMediaSelected,
            onGifSearchQueryChange = onGifSearchQueryChange,
            onNewConversationClicked = onNewConversationClicked,
            onTyping = onTyping,
            height = 56.dp
        )
    }
}
