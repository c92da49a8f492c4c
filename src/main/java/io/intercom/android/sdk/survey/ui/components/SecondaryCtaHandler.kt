package io.intercom.android.sdk.survey.ui.components

import io.intercom.android.sdk.survey.SurveyState

/**
 * A no-op handler for secondary CTA clicks.
 */
object SecondaryCtaHandler : (SurveyState.Content.SecondaryCta) -> Unit {
    /**
     * Ignores the given CTA, so secondary clicks never change survey state.
     */
    override fun invoke(it: SurveyState.Content.SecondaryCta) = Unit
}
