/*
 * Another shared no-argument callback whose invoke has no effect at all.
 */
package io.intercom.android.sdk.m5.conversation.ui

internal object ConversationScreenContent13 : () -> Unit {
    override fun invoke() {}
}
