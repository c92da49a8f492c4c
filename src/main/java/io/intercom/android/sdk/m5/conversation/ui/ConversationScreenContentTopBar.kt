/*
 * Draws the conversation top app bar from the current UI state and forwards back and ticket-detail
 * navigation unchanged. Its sheet action launches a coroutine in the caller's scope that hides the
 * keyboard and then shows the modal bottom sheet through showSheet.
 */
package io.intercom.android.sdk.m5.conversation.ui

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.SoftwareKeyboardController

import io.intercom.android.sdk.m5.conversation.states.ConversationUiState
import io.intercom.android.sdk.m5.conversation.ui.components.ConversationTopAppBar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun ConversationScreenContentTopBar(
    uiState: ConversationUiState,
    onBackClick: () -> Unit,
    navigateToTicketDetail: () -> Unit,
    coroutineScope: CoroutineScope,
    keyboardController: SoftwareKeyboardController?,
    modalBottomSheetState: ModalBottomSheetState
) {
    ConversationTopAppBar(
        conversationUiState = uiState,
        onBackClick = onBackClick,
        sheetAction = {
            coroutineScope.launch {
                showSheet(keyboardController, modalBottomSheetState)
            }
        },
        navigateToTicketDetail = navigateToTicketDetail
    )
}
