/*
 * Shows ConversationScreenContentBottomBar through ComposeHost and switches it by the conversation
 * ui state. The bar must render only in the Content state, and a send must scroll the list to the
 * top before it hands the typed text to the send callback.
 */
package io.intercom.android.sdk.m5.conversation.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import host.ComposeHost
import host.click
import host.texts
import host.type
import io.intercom.android.sdk.m5.conversation.states.BottomBarUiState
import io.intercom.android.sdk.m5.conversation.states.ConversationUiState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConversationScreenContentBottomBarTest {
    /**
     * Compose state, so setting it and then calling ComposeHost.idle recomposes the bar that is
     * already on screen.
     */
    private var uiState by mutableStateOf<ConversationUiState>(ConversationUiState.Loading)
    /**
     * Starts at 100, so a reading of 0 inside the callback proves that the bar scrolled the list.
     */
    private val list = ScrollState(initial = 100)
    private val sent = mutableListOf<String>()

    private fun show() = ComposeHost.show {
        // The send callback records the text together with the list position at the moment it
        // runs.
        ConversationScreenContentBottomBar(uiState, {}, {}, {}, {}, {}, {}, rememberCoroutineScope(),
            { sent += "$it, list at ${list.value}" }, list)
    }

    @Test
    fun barShownOnlyInTheContentState() {
        val view = show()
        assertFalse("Send" in view.texts())
        uiState = ConversationUiState.Content(BottomBarUiState())
        ComposeHost.idle()
        assertTrue("Send" in view.texts())
        uiState = ConversationUiState.Loading
        ComposeHost.idle()
        // Back in Loading, the bar leaves no text at all on screen.
        assertEquals(emptyList<String>(), view.texts())
    }

    @Test
    fun sendScrollsTheListToTheStartBeforePassingTheTextOn() {
        uiState = ConversationUiState.Content(BottomBarUiState())
        val view = show()
        view.type("Hello")
        view.click("Send")
        assertEquals(listOf("Hello, list at 0"), sent)
    }
}
