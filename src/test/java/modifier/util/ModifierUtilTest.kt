/*
 * Checks modifier.util's helpers on two bare Modifier.Element objects. chain, chainModifier and
 * combineWith keep elements in order and drop the empty Modifier, while the single-element folds,
 * any and all visit the element once. all, any, foldIn and foldOut are imported under aliases
 * because Kotlin lets a member win over an extension of the same name, and Modifier.Element has
 * such members.
 */
package modifier.util

import androidx.compose.ui.Modifier
import modifier.util.all as allOfElement
import modifier.util.any as anyOfElement
import modifier.util.foldIn as foldInElementOnce
import modifier.util.foldOut as foldOutElementOnce
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ModifierUtilTest {
    private object First : Modifier.Element
    private object Second : Modifier.Element

    /**
     * Flattens a modifier into its elements, outermost first, so the order can be compared.
     */
    private fun Modifier.elements() = foldIn(listOf<Modifier.Element>()) { acc, element -> acc + element }

    @Test
    fun chainDropsTheEmptyModifierAndCombinesTheRest() {
        // assertSame: chaining with the empty Modifier hands back the very same element, not a
        // wrapper.
        assertSame(First, First chain Modifier)
        assertSame(First, First.chainModifier(Modifier))
        assertSame(First, First combineWith Modifier)
        assertEquals(listOf(First, Second), (First chain Second).elements())
        assertEquals(listOf(First, Second), First.chainModifier(Second).elements())
        assertEquals(listOf(First, Second, First), (First combineWith (Second chain First)).elements())
    }

    @Test
    fun elementFoldsAnyAndAllVisitTheElementOnce() {
        assertEquals(listOf("start", First), First.foldInElementOnce(listOf<Any>("start")) { acc, e -> acc + e })
        assertEquals(listOf("start", First), First.foldInElement(listOf<Any>("start")) { acc, e -> acc + e })
        assertEquals(listOf(First, "end"), First.foldOutElementOnce(listOf<Any>("end")) { e, acc -> listOf(e) + acc })
        assertEquals(listOf(First, "end"), First.foldOutElement(listOf<Any>("end")) { e, acc -> listOf(e) + acc })
        for (visit in listOf(First::anyOfElement, First::anyElement, First::allOfElement, First::allElement)) {
            assertTrue(visit { it === First })
            assertFalse(visit { it === Second })
        }
    }
}
