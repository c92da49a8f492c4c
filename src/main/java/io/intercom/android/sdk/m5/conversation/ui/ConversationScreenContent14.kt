/*
 * Provides one shared callback that accepts AttributeData and takes no action.
 */
package io.intercom.android.sdk.m5.conversation.ui

import io.intercom.android.sdk.m5.conversation.states.AttributeData

internal object ConversationScreenContent14 : Function1<AttributeData, Unit> {
    override fun invoke(it: AttributeData) {}
}
