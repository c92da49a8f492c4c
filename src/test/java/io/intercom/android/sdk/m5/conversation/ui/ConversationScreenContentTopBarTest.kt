/*
 * Checks the order of what the top bar's Menu does: it hides the software keyboard while the
 * bottom sheet is still hidden, and only then shows the sheet. It also runs hideSheet and
 * showSheet, suspend helpers launched in the composition's scope, and shows that showSheet opens
 * the sheet even with no keyboard controller.
 */
package io.intercom.android.sdk.m5.conversation.ui

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Text
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.SoftwareKeyboardController
import host.ComposeHost
import host.click
import io.intercom.android.sdk.m5.conversation.states.ConversationUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalMaterialApi::class)
@RunWith(RobolectricTestRunner::class)
class ConversationScreenContentTopBarTest {
    @Test
    fun menuHidesTheKeyboardThenShowsTheSheet() {
        val steps = mutableListOf<String>()
        lateinit var sheet: ModalBottomSheetState
        lateinit var scope: CoroutineScope
        // Fake controller that logs, at the moment hide is called, whether the sheet is visible
        // yet. sheet is set by the composition before any click can reach it.
        val keyboard = object : SoftwareKeyboardController {
            override fun show() {}
            override fun hide() {
                steps += "keyboard hidden, sheet open: ${sheet.isVisible}"
            }
        }
        val view = ComposeHost.show {
            sheet = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden)
            scope = rememberCoroutineScope()
            ModalBottomSheetLayout(sheetContent = { Text("Options") }, sheetState = sheet) {
                ConversationScreenContentTopBar(ConversationUiState.Loading, {}, {}, scope, keyboard, sheet)
            }
        }
        // click idles the looper afterwards, so the sheet's opening animation has finished before
        // the checks.
        view.click("Menu")
        assertEquals(listOf("keyboard hidden, sheet open: false"), steps)
        assertTrue(sheet.isVisible)

        // The helpers suspend, so they are launched in the composition's scope, and idle lets the
        // coroutine and the sheet animation finish.
        scope.launch { hideSheet(sheet) }
        ComposeHost.idle()
        assertFalse(sheet.isVisible)
        // Without a keyboard controller the sheet still opens.
        scope.launch { showSheet(null, sheet) }
        ComposeHost.idle()
        assertTrue(sheet.isVisible)
    }
}
