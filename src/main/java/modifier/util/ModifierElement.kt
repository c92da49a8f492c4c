/*
 * Treats one Modifier.Element as a chain of length one. any, all, foldIn and foldOut each apply
 * their lambda exactly once, to the element itself. The *Element variants forward to those, and
 * combineWith joins through chain.
 */
package modifier.util

import androidx.compose.ui.Modifier

// Single-element variants: the element itself is the only one visited.
public fun Modifier.Element.any(predicate: (Modifier.Element) -> Boolean): Boolean = predicate(this)

public fun Modifier.Element.all(predicate: (Modifier.Element) -> Boolean): Boolean = predicate(this)

/**
 * For example, foldIn(0) { n, _ -> n + 1 } returns 1, since there is only one element to visit.
 */
public fun <R> Modifier.Element.foldIn(initial: R, operation: (R, Modifier.Element) -> R): R =
    operation(initial, this)

/**
 * With a single element, foldOut gives the same result as foldIn; only the argument order passed
 * to operation differs.
 */
public fun <R> Modifier.Element.foldOut(initial: R, operation: (Modifier.Element, R) -> R): R =
    operation(this, initial)

public fun Modifier.Element.anyElement(predicate: (Modifier.Element) -> Boolean): Boolean = any(predicate)

public fun Modifier.Element.allElement(predicate: (Modifier.Element) -> Boolean): Boolean = all(predicate)

public fun <R> Modifier.Element.foldInElement(initial: R, operation: (R, Modifier.Element) -> R): R =
    foldIn(initial, operation)

public fun <R> Modifier.Element.foldOutElement(initial: R, operation: (Modifier.Element, R) -> R): R =
    foldOut(initial, operation)

/**
 * If modifier is the empty Modifier companion, chain returns this element unchanged.
 */
public infix fun Modifier.Element.combineWith(modifier: Modifier): Modifier = this chain modifier
