/*
 * Calls nine do-nothing callbacks, each with a freshly built argument of the type it takes, and
 * checks that every one of them just returns Unit.
 */
package io.intercom.android.sdk.m5.conversation.ui

import io.intercom.android.sdk.blocks.lib.models.TicketType
import io.intercom.android.sdk.m5.conversation.states.AttributeData
import io.intercom.android.sdk.m5.conversation.states.PendingMessage
import io.intercom.android.sdk.models.Part
import io.intercom.android.sdk.survey.SurveyState
import io.intercom.android.sdk.survey.ui.components.NoOpCtaAction
import io.intercom.android.sdk.survey.ui.components.SecondaryCtaHandler
import org.junit.Assert.assertEquals
import org.junit.Test

class DoNothingCallbacksTest {
    @Test
    fun callbacksDoNothingWhateverTheyAreGiven() {
        val results = listOf(
            ConversationScreenContent10(), ConversationScreenContent11(Part()),
            ConversationScreenContent12(PendingMessage.FailedImageUploadData()), ConversationScreenContent13(),
            ConversationScreenContent14(AttributeData()), ConversationScreenContent15(),
            ConversationScreenContent16(TicketType()), NoOpCtaAction(),
            SecondaryCtaHandler(SurveyState.Content.SecondaryCta())
        )
        // Nine Units in a row, so a callback returning anything else, or one entry too few, breaks
        // the equality.
        assertEquals(List(9) { Unit }, results)
    }
}
