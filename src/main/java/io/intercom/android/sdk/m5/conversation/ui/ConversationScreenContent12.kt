/*
 * Provides one shared callback that receives failed image upload data and ignores it.
 */
package io.intercom.android.sdk.m5.conversation.ui

import io.intercom.android.sdk.m5.conversation.states.PendingMessage

internal object ConversationScreenContent12 : Function1<PendingMessage.FailedImageUploadData, Unit> {
    override fun invoke(failedImageUpload: PendingMessage.FailedImageUploadData) {}
}
