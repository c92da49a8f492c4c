/*
 * Provides one shared callback that accepts a Part and ignores it.
 */
package io.intercom.android.sdk.m5.conversation.ui

import io.intercom.android.sdk.models.Part

internal object ConversationScreenContent11 : Function1<Part, Unit> {
    override fun invoke(it: Part) {}
}
