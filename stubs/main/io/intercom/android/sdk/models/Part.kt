// Stand-in for the Intercom Android SDK's conversation part (the SDK version these files call is not served): a type only.
package io.intercom.android.sdk.models

class Part
