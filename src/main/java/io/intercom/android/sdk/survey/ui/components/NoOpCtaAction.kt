package io.intercom.android.sdk.survey.ui.components

/**
 * A no-op CTA click action.
 */
object NoOpCtaAction : () -> Unit {
    /**
     * Does nothing on click; pass it where a callback is required.
     */
    override fun invoke() = Unit
}
