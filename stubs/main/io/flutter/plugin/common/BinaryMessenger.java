// Stand-in for Flutter's embedding (io.flutter, not served by any registry): the members this app
// calls. Messages travel as Java objects; the standard codec's bytes are left out.
package io.flutter.plugin.common;

/** Carries messages between the platform side and the Dart side, one handler per channel. */
public interface BinaryMessenger {
    /** Sends a message to the other side; {@code callback} gets its reply, if any. */
    void send(String channel, Object message, BinaryReply callback);

    /** Sets the handler of messages arriving on {@code channel}; null removes it. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
