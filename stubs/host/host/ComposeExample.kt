// Example of the conversation and survey Compose pieces on one screen: the top bar and its menu sheet,
// the subheading block over a scrolled list, and the bottom bar, out of and in the Content state; the
// list's modifiers are joined with modifier.util's chain.
package host

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Text
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp
import io.intercom.android.sdk.m5.conversation.states.BottomBarUiState
import io.intercom.android.sdk.m5.conversation.states.ConversationUiState
import io.intercom.android.sdk.m5.conversation.ui.ConversationScreenContentBottomBar
import io.intercom.android.sdk.m5.conversation.ui.ConversationScreenContentTopBar
import io.intercom.android.sdk.m5.conversation.ui.hideSheet
import io.intercom.android.sdk.survey.block.SubheadingBlockLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import modifier.util.chain
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComposeExample {
    @OptIn(ExperimentalMaterialApi::class)
    @Test
    fun run() {
        var uiState by mutableStateOf<ConversationUiState>(ConversationUiState.Loading)
        lateinit var sheet: ModalBottomSheetState
        lateinit var list: ScrollState
        lateinit var scope: CoroutineScope
        // show does nothing and hide only prints whether the sheet is open, unlike Compose's
        // platform keyboard controller, which shows or hides the on-screen keyboard.
        val keyboard = object : SoftwareKeyboardController {
            override fun show() {}
            override fun hide() = println("keyboard hidden, sheet open: ${sheet.isVisible}")
        }
        val view = ComposeHost.show {
            sheet = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden)
            list = rememberScrollState()
            scope = rememberCoroutineScope()
            ModalBottomSheetLayout(sheetContent = { Text("Conversation options") }, sheetState = sheet) {
                Column {
                    ConversationScreenContentTopBar(uiState, { println("back") }, {}, scope, keyboard, sheet)
                    Column(Modifier.weight(1f) chain Modifier.verticalScroll(list)) {
                        SubheadingBlockLambda()
                        repeat(6) { Text("Message $it", Modifier.height(80.dp)) }
                    }
                    ConversationScreenContentBottomBar(uiState, {}, {}, {}, {}, {}, {}, scope,
                        { println("onSendMessage \"$it\", list at ${list.value}") }, list)
                }
            }
        }
        println("${uiState::class.simpleName}: shown ${view.texts()}")
        val tall = Modifier.height(80.dp)
        val padded = Modifier.padding(8.dp)
        println("chain: height with the empty Modifier is height itself: ${(tall chain Modifier) === tall}, " +
            "height with padding ${(tall chain padded).names()}, padding with height ${(padded chain tall).names()}")
        uiState = ConversationUiState.Content(BottomBarUiState())
        ComposeHost.idle()
        println("${uiState::class.simpleName}: shown ${view.texts()}")
        scope.launch { list.scrollTo(list.maxValue) }
        ComposeHost.idle()
        println("list scrolled to ${list.value}, shown ${view.texts()}; typing \"Hello\" and clicking Send")
        view.type("Hello")
        view.click("Send")
        println("clicking Menu")
        view.click("Menu")
        println("sheet open: ${sheet.isVisible}, shown ${view.texts()}")
        scope.launch { hideSheet(sheet) }
        ComposeHost.idle()
        println("after hideSheet, sheet open: ${sheet.isVisible}, shown ${view.texts()}")
    }

    private fun Modifier.names() = foldIn(listOf<String>()) { names, element -> names + element.javaClass.simpleName }
}
