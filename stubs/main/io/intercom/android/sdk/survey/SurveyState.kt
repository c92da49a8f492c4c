// Stand-in for the Intercom Android SDK's survey state (the SDK version these files call is not served): the CTA type only.
package io.intercom.android.sdk.survey

sealed class SurveyState {
    class Content : SurveyState() {
        class SecondaryCta
    }
}
