// Stand-in for the Intercom Android SDK's block types (the SDK version these files call is not served): the one type used.
package io.intercom.android.sdk.blocks.lib

enum class BlockType(val serializedName: String) {
    SUBHEADING("subheading")
}
