/*
 * Provides one shared callback that accepts a TicketType and does nothing.
 */
package io.intercom.android.sdk.m5.conversation.ui

import io.intercom.android.sdk.blocks.lib.models.TicketType

internal object ConversationScreenContent16 : Function1<TicketType, Unit> {
    override fun invoke(it: TicketType) {}
}
