/*
 * Suspend helpers that hide or show a Material modal bottom sheet. Showing first hides the
 * software keyboard when a controller is present.
 */
package io.intercom.android.sdk.m5.conversation.ui

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.ui.platform.SoftwareKeyboardController

@OptIn(ExperimentalMaterialApi::class)
internal suspend fun hideSheet(
    modalBottomSheetState: ModalBottomSheetState
) {
    modalBottomSheetState.hide()
}

@OptIn(ExperimentalMaterialApi::class)
internal suspend fun showSheet(
    keyboardController: SoftwareKeyboardController?,
    modalBottomSheetState: ModalBottomSheetState
) {
    keyboardController?.hide()
    modalBottomSheetState.show()
}
