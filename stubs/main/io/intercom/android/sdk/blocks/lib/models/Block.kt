// Stand-in for the Intercom Android SDK's content blocks (the SDK version these files call is not served):
// a block with its type and text, built by Block.Builder.
package io.intercom.android.sdk.blocks.lib.models

class Block private constructor(val type: String, val text: String) {
    class Builder {
        private var type = ""
        private var text = ""

        fun withType(type: String) = apply { this.type = type }

        fun withText(text: String) = apply { this.text = text }

        fun build() = Block(type, text)
    }
}

class TicketType
