// Stand-in for the Intercom Android SDK's conversation top bar (the SDK version these files call is not served):
// a title, a back button and a menu button that runs sheetAction; ticket details are not offered.
package io.intercom.android.sdk.m5.conversation.ui.components

import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import io.intercom.android.sdk.m5.conversation.states.ConversationUiState

@Composable
fun ConversationTopAppBar(
    conversationUiState: ConversationUiState,
    onBackClick: () -> Unit,
    sheetAction: () -> Unit,
    navigateToTicketDetail: () -> Unit
) {
    // Ignores conversationUiState, so the title is fixed, while the SDK takes it from that state.
    TopAppBar(
        title = { Text("Conversation") },
        navigationIcon = { TextButton(onClick = onBackClick) { Text("Back") } },
        actions = { TextButton(onClick = sheetAction) { Text("Menu") } }
    )
}
