// Shows Compose content in a ComponentActivity under Robolectric, and reads and works it through the
// semantics tree, as a user would through the screen (for the examples and the tests).
package host

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

object ComposeHost {
    fun show(content: @Composable () -> Unit): ComposeView {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val view = ComposeView(activity).apply { setContent(content) }
        activity.setContentView(view)
        idle()
        return view
    }

    /** Lets the main thread run recompositions, launched coroutines and animations. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
}

/** The semantics nodes, after laying out what the last changes left unmeasured (no frame is drawn here). */
@OptIn(ExperimentalComposeUiApi::class)
private fun ComposeView.nodes(merged: Boolean) =
    (getChildAt(0) as RootForTest).apply { measureAndLayoutForTest() }.semanticsOwner.getAllSemanticsNodes(merged)

/** The texts on the screen, in order (those scrolled or slid out of it left out). */
fun ComposeView.texts(): List<String> =
    nodes(false).filter { it.boundsInRoot.overlaps(Rect(0f, 0f, width.toFloat(), height.toFloat())) }
        .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

/** Clicks the clickable that shows [label]. */
fun ComposeView.click(label: String) {
    val node = nodes(true).first { label in it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }
    node.config[SemanticsActions.OnClick].action!!()
    ComposeHost.idle()
}

/** Types [text] into the text field. */
fun ComposeView.type(text: String) {
    nodes(true).first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!(AnnotatedString(text))
    ComposeHost.idle()
}
