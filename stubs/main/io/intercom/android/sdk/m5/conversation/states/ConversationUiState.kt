// Stand-in for the Intercom Android SDK's conversation screen states (the SDK version these files call is not served):
// the members the conversation screen pieces use.
package io.intercom.android.sdk.m5.conversation.states

sealed class ConversationUiState {
    /** The conversation is shown; only this state has a bottom bar. */
    data class Content(val bottomBarUiState: BottomBarUiState) : ConversationUiState()

    /** The conversation is still being fetched. */
    object Loading : ConversationUiState()
}

/** The composer's state; the stand-in composer keeps its text itself. */
class BottomBarUiState

class PendingMessage {
    class FailedImageUploadData
}

class AttributeData
